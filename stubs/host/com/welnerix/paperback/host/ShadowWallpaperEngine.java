package com.welnerix.paperback.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Wallpaper host stand-in: under Robolectric no system attaches a WallpaperService.Engine, so its
 * isPreview() has nothing to read. This shadow (registered in robolectric.properties) answers what
 * the host part set with setPreview.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	private boolean preview;

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	@Implementation
	protected boolean isPreview() {
		return preview;
	}
}
