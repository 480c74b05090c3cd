/*
 * Wallpaper engine that hands each lifecycle, surface, offset, touch and visibility callback to
 * WinManager, keyed by this engine object. WinManager keeps one record per engine and runs the GL
 * view and renderer from it. onCreate must register that record first, because every later
 * WinManager call looks it up and throws IllegalStateException if it is absent.
 */
package com.welnerix.paperback;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welnerix.paperback.analytics.Analytics;
import com.welnerix.paperback.settings.BaseSettingsActivity;
import com.welnerix.paperback.settings.SettingsPrefsManager;

class PaperbackEngine extends WallpaperService.Engine {
	
	private int engineId = -1;
	
	final MyWallpaperService service;
	
	SettingsPrefsManager helper;
	
	public PaperbackEngine(MyWallpaperService service) {
		// Engine is an inner class of WallpaperService, so its constructor needs the enclosing
		// service instance.
		service.super();
		this.service = service;
		// Must be set before createWindow, which builds the GL view and renderer from
		// AppContext.getContext().
		AppContext.setContext(service.getApplicationContext());
		this.engineId = MyWallpaperService.nextEngineId++;
	}
	
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		
		setTouchEventsEnabled(true);
		
		if (isPreview()) {
			Analytics.logEvent("Wallpaper Preview!");
		} else {
			Analytics.logEvent("Wallpaper!");
		}
		
		WinManager.createWindow(this, surfaceHolder);
		
		helper = new SettingsPrefsManager(service.getApplicationContext());
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The renderer is released only once the surface has also been destroyed; otherwise
		// destroySurface does it later.
		WinManager.destroyWindow(this);
		
		helper.unregisterListener();
	}

	@Override
	public void onOffsetsChanged(float x, float y, float dx, float dy, int px, int py) {
		
		// A preview pins x at 0.5, as RenderEngine documents for its offsets.
		WinManager.dispatchOffsetsChanged(this, isPreview() ? 0.5f : x, y, dx, dy, px, py);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
		super.onSurfaceChanged(surfaceHolder, format, w, h);
		
		WinManager.changeWindowSurface(this, surfaceHolder, format, w, h);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		
		WinManager.createSurface(this, holder);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		
		WinManager.destroySurface(this, holder);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		WinManager.dispatchTouchEvent(this, event);
		super.onTouchEvent(event);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		
		// Only a visible, non-preview wallpaper flushes the "AppliedPrefs" changes.
		if (visible && !isPreview())
			BaseSettingsActivity.flushChanges("AppliedPrefs");
		
		WinManager.setWindowVisibility(this, visible);
	}


	@Override
	public String toString() {
		
		String engineTag = "WallpaperEngine";
		
		// Any exception from isPreview gives the "[not known]" tag; a preview engine with id 3
		// prints "WallpaperEngine [p] - ID(3)".
		try {
			if (this.isPreview())
				engineTag = engineTag + " [p]";
		} catch(Exception e) {
			engineTag = engineTag + " [not known]";
		}
		
		engineTag += " - ID(" + this.engineId + ")";
		
	    return engineTag;
	}
	
}
