/*
 * Forwards GL renderer callbacks, plus offset and touch events, to a RenderEngine made by
 * EngineFactory and attached to the given context. Every forwarded call holds one lock, so the GL
 * thread's frame and surface calls never overlap the wallpaper's offset and touch calls.
 */
package com.welnerix.paperback;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineRenderer implements Renderer {

	/**
	 * Static, so a single lock is shared by every instance: two wallpaper windows also take turns
	 * running engine code.
	 */
	private static Object lock = new Object();

	public RenderEngine engine;

	public Context context;

	public EngineRenderer(Context context) {
		this.engine = EngineFactory.create();
		this.context = context;
		this.engine.attach(this.context);
	}

	/**
	 * Runs on the render thread through ReleaseTask and does not take the lock; it leaves engine
	 * null, so no callback may follow it.
	 */
	public void release() {
		engine.release();
		engine = null;
	}

	public void onOffsetsChanged(float x, float y, float dx, float dy, int px, int py) {
		synchronized (lock) {
			engine.onOffsetsChanged(x, y, dx, dy, px, py);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (lock) {
			engine.step();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		synchronized (lock) {
			engine.setSurfaceSize(w, h);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
		synchronized (lock) {
			engine.onSurfaceCreated(gl,cfg);
		}
	}

	public boolean onTouchEvent( MotionEvent motionEvent ) {
    	synchronized (lock) {
			return engine.onTouchEvent(motionEvent);
		}
	}

}
