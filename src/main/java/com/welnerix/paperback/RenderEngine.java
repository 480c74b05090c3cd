package com.welnerix.paperback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welnerix.paperback.util.LibraryLoader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for the wallpaper rendering engine. Subclasses draw the wallpaper
 * and react to offset, size, visibility and touch events.
 */

public abstract class RenderEngine {

	private WindowManager windowManager;

	private int rotation;
	private int width;
	private int height;
	private Display display;
	/**
	 * Milliseconds accumulated since the rotation was last checked.
	 */
	private long rotationTimer;
	private final long rotationIntervalMs = 500L;
	/**
	 * 0 means no frame has run yet.
	 */
	private long lastTimeMs = 0;


	protected Context context;

	public RenderEngine() {
	}
	
	/**
	 * Returns 0 until attach has looked up the display.
	 */
	private int currentRotation()
	{
		if (display != null) {
			return display.getRotation();
		}
		return 0;
	}
	
	protected final long elapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Implement this method to draw the contents of the wallpaper each frame.
	 *
	 * @param dt seconds since the previous frame.
	 */
	public abstract void onUpdate(float dt);

	/**
	 * Implement this method to handle wallpaper offset changes.
     * 
     * When running in preview mode, x is always given as 0.5.
	 */
	public abstract void onOffsetsChanged(float x, float y, float dx, float dy, int px, int py);
	
	/**
	 * Reads the rotation fresh, so onSizeChanged always receives three current values.
	 */
	protected final void setSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.rotation = currentRotation();
		onSizeChanged(this.width, this.height, this.rotation);
		
	}
	public abstract void onSizeChanged( int width, int height, int rotation );

	/**
	 * Initialises the engine with the given context and looks up the default display.
	 */
	public void attach(Context context) {
		
		// Runs on every attach, once per EngineRenderer created.
		LibraryLoader.load();
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Called when the GL surface has been created.
	 */
	public abstract void onSurfaceCreated(GL10 gl, EGLConfig cfg);

	/**
	 * Called when the wallpaper's visibility changes.
	 * @param visible True If it is visible, otherwise false.
	 */
	public abstract void onVisibilityChanged( boolean visible );
	
	public abstract boolean onTouchEvent( MotionEvent motionEvent );
	
	/**
	 * Called when a preference has been changed. Does nothing by default.
	 * @param sharedPrefs The current preferences.
	 * @param key The key of the changed preference.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
	}

	/** Advances the engine by one frame. */
	protected final void step() {
		long currentTimeMs = elapsedRealtime();

		// On the first frame the interval is 0, not the whole time since boot.
		if (lastTimeMs == 0)
			lastTimeMs = currentTimeMs;

		// how long since last tick in milliseconds.
		long elapsedMs = currentTimeMs - lastTimeMs;
		lastTimeMs = currentTimeMs;

		// For example, 16 ms between frames gives dt = 0.016 seconds.
		float dt = 0.001f * elapsedMs;
		
		// Rotation is polled, not signalled. With 16 ms frames the timer reaches 512 ms after 32
		// frames, so the check runs every 32nd frame.
		if (rotationTimer > rotationIntervalMs) {
			// re-check the display rotation at most every rotationIntervalMs
			int currentRotation = currentRotation();
			if (currentRotation != rotation) {
				// Width and height are unchanged here. Only the rotation differs from the last
				// notification.
				onSizeChanged(width, height, currentRotation);
				rotation = currentRotation;
			}
			this.rotationTimer = 0L;
		}
		
		this.rotationTimer += elapsedMs;

		// draw the next frame
		onUpdate(dt);
	}


	/**
	 * Null out anything that's needed to prevent leaks.
	 * This gets called on the render thread
	 */
	public abstract void release();

}
