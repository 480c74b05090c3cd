package com.welnerix.paperback;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps a record per wallpaper window and forwards window and surface events
 * to its GL view and renderer.
 */
public class WinManager {
	static String logTag = "Paperback winman:";

	public static PowerMode powerMode = PowerMode.Performance;

	/**
	 * Indexed by PowerMode ordinal, so this needs one entry per mode in enum order. LowPower is
	 * 100 ms (10 fps), Performance is 33 ms (about 30 fps) and Unrestricted is 10 ms (100 fps).
	 */
	static final int[] frameIntervalsMs = new int[] { 100, 50, 33, 16, 10 };

	/**
	 * Every public method locks this list, which also serialises all changes to record state.
	 */
	private static List<WindowRecord> windows = new ArrayList<WindowRecord>();

	/**
	 * How many msec to sleep for.
	 */
	public static void sleep(long msec) {
		// On interruption the sleep just ends early, and the interrupt flag is left cleared.
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Only windows whose loop is running are restarted. Stopped ones pick up the mode when next
	 * started.
	 */
	public static void setPowerMode(PowerMode pm) {
		synchronized (windows) {
			powerMode = pm;
			for (WindowRecord w : windows) {
				if (w.running.get()) {
					w.stop();
					w.start();
				}
			}
		}
	}

	private static void log(WindowRecord w, String msg) {
	}

	/**
	 * The window is destroyed, so no more onSurfaceDestroyed's will be called.
	 * We need to destroy windows if onSurfaceDestroyed was called immediately
	 * before onWindowDestroyed.
	 */
	public static void destroyWindow(Object window) {
		// Throws if the window was never created or has already been removed.
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			log(w, "IN - onWindowDestroyed");
			w.destroyed = true;
			w.stop();

			// Returns null only if the surface was already destroyed. Otherwise the record stays
			// until destroySurface.
			w = removeWindow(w);
			log(w, "OUT - onWindowDestroyed");
		}
	}

	/**
	 * Forwards changed wallpaper offsets to the window's renderer.
	 */
	public static void dispatchOffsetsChanged(Object window, float xOffset, float yOffset, float xStep, float yStep,
			int xPixels, int yPixels) {
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			w.renderer.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
		}
	}

	/** Creates the GL view, renderer and record for a new window. */
	public static void createWindow(Object window, SurfaceHolder surfaceHolder) {
		synchronized (windows) {
			WindowRecord w = new WindowRecord();
			WallpaperGlView glView = new WallpaperGlView(AppContext.getContext());

			glView.setWindow(window);
			glView.setHolder(surfaceHolder);
			glView.setPreserveEGLContextOnPause(true);

			EngineRenderer renderer = new EngineRenderer(AppContext.getContext());
			glView.setRenderer(renderer);
			glView.setRenderMode(WallpaperGlView.RENDERMODE_WHEN_DIRTY);
			
			// A null holder falls back to the view's own holder.
			SurfaceHolder sfh = surfaceHolder == null ? glView.getHolder() : surfaceHolder;

			w.renderer = renderer;
			w.glView = glView;
			w.window = window;
			w.surfaceHolder = sfh;

			// New windows start hidden with no loop running. Rendering starts on the first change
			// to visible.
			w.visible = false;
			w.surfaceDestroyed = false;
			w.destroyed = false;

			windows.add(w);
			log(w, "WindowCreated");
		}
	}

	/**
	 * The window's surface has changed.
	 */
	public static void changeWindowSurface(Object window, SurfaceHolder holder, int format, int width, int height) {
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			WallpaperGlView glView = w.glView;

			log(w, "IN - onWindowSurfaceChange(" + width + ", " + height + ")");
			w.surfaceHolder = holder;
			glView.surfaceChanged(holder, format, width, height);

			log(w, "OUT - onWindowSurfaceChange");
		}
	}

	public static void setWindowVisibility(Object window, boolean visible) {
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			// Repeated events are ignored, so start and stop run only on real transitions and
			// never launch a second loop.
			if ( w.visible == visible) {
				log(w, "IGNORING - onWindowVisibilityChange(" + visible + ")");
			} else {
				WallpaperGlView glView = w.glView;
				if (visible) {
					w.start();
					glView.onWindowShown(w.surfaceHolder);
				} else {
					w.stop();
					glView.onWindowHidden(w.surfaceHolder);
				}
				w.visible = visible;
				
				// Also the render engine propagates the visibility event to its receivers.
				w.renderer.engine.onVisibilityChanged(visible);
				
				log(w, "OUT - onWindowVisibilityChange(" + visible + ")");
			}
		}
	}

	private static boolean isVisible(WindowRecord w) {
		return w.visible;
	}

	public static boolean dispatchTouchEvent(Object window, MotionEvent event) {
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			return w.renderer.onTouchEvent(event);
		}
	}

	/**
	 * remove a window.
	 *
	 * If both onSurfaceDestroyed and onWindowDestroyed have been called then The
	 * engine is destroyed.
	 */
	private static WindowRecord removeWindow(WindowRecord w) {
		// Teardown needs both the window and its surface destroyed. Whichever event arrives last
		// performs it.
		if (!w.destroyed || !w.surfaceDestroyed)
			return w;
		log(w, "removeFromWinMan");
		final WallpaperGlView g = w.glView;
		final AtomicBoolean released = new AtomicBoolean(false);
		// The release runs on the render thread. This thread spins, still holding the lock, until
		// released is set.
		g.queueEvent( new ReleaseTask(w, released) );
		// Wait until the render thread has released the renderer.
		while ( ! released.get() ) {
			sleep(0);
		} 
		
		// Detached only after the renderer has been released.
		g.onDetachedFromWindow();
		windows.remove(w);
		return null;
	}

	/**
	 * Matches by identity. Throws rather than returning null, so any event for an unknown or
	 * removed window fails at once.
	 */
	private static WindowRecord findRecord(Object window) {
		for (WindowRecord r : windows) {
			if (r.window == window) {
				return r;
			}
		}
		throw new IllegalStateException("Cant find window record " + window.toString());
	}

	// ///////////////////////////////////////////////////////////////////////////
	// A surface has been destroyed.
	// ///////////////////////////////////////////////////////////////////////////
	public static void destroySurface(Object window, SurfaceHolder holder) {
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			w.stop();
			WallpaperGlView glView = w.glView;

			log(w, "IN - onSurfaceDestroyed");
			// Records whether losing the surface hid a visible window, so createSurface can show
			// it again.
			w.pausedBySurface = isVisible(w);
			if (w.pausedBySurface) {
				log(w, "Force pausing..");
				// Nested call on the same thread. Java monitors are reentrant, so the lock already
				// held on windows is taken again.
				WinManager.setWindowVisibility(window, false);
			}
			glView.surfaceDestroyed(holder);

			// It is now safe to destroy the window if was already destroyed.
			w.surfaceDestroyed = true;
			w = removeWindow(w);

			log(w, "OUT - onSurfaceDestroyed");
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// A surface has been created
	// ///////////////////////////////////////////////////////////////////////////
	public static void createSurface(Object window, SurfaceHolder holder) {
		synchronized (windows) {
			WindowRecord w = findRecord(window);
			WallpaperGlView glView = w.glView;

			log(w, "IN - onSurfaceCreated");

			// Only a window hidden by surface loss is resumed. One the system hid stays hidden.
			if (w.pausedBySurface) {
				if (!isVisible(w)) {
					log(w, "Force resuming..");
					WinManager.setWindowVisibility(window, true);
					w.pausedBySurface = false;
				}
			}
			w.surfaceDestroyed = false;
			// Uses the holder stored at creation or at the last surface change, not the one passed
			// in.
			glView.surfaceCreated(w.surfaceHolder);

			log(w, "OUT - onSurfaceCreated");
		}
	}
}
