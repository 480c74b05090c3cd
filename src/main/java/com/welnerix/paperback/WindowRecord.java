package com.welnerix.paperback;

import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicBoolean;

class WindowRecord {
	SurfaceHolder surfaceHolder;
	Object window;
	public EngineRenderer renderer;
	boolean visible;
	WallpaperGlView glView;
	boolean surfaceDestroyed;
	boolean destroyed;
	AtomicBoolean running = new AtomicBoolean(false);
	boolean pausedBySurface;

	AtomicBoolean renderRequested = new AtomicBoolean(false);
	RenderLoop loop = new RenderLoop(this);
	Thread thread = null;

	/**
	 * Blocks until the loop thread exits. Does nothing when the loop is not running.
	 */
	final void stop() {
		/* Mark as not running. The caller holds the winman lock so there will be
		 * no multithreaded access to running.
		 */
		if (running.compareAndSet(true, false) ) {
			loop.stop();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	final void requestRender() {
		glView.requestRender();
	}

	/**
	 * Each start makes a fresh loop and thread. Setting renderRequested lets the first frame be
	 * requested at once.
	 */
	final void start() {
		loop = new RenderLoop(this);
		
		thread = new Thread(loop);
		thread.start();
		running.set(true);
		renderRequested.set(true);
	}
}
