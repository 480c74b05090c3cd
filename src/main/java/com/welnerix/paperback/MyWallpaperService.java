package com.welnerix.paperback;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service the manifest declares. Each engine it makes renders through WinManager.
 */
public class MyWallpaperService extends WallpaperService {
	/**
	 * Per-process counter; each PaperbackEngine takes the next id for its toString.
	 */
	static int nextEngineId = 0;

	@Override
	public Engine onCreateEngine() {
		return new PaperbackEngine(this);
	}
}
