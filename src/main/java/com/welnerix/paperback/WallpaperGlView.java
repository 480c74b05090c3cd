package com.welnerix.paperback;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that WinManager drives directly; it is never attached to a window, so WinManager hands
 * it the holder to render to and calls its surface and visibility methods itself. setRenderer
 * starts a render thread that sets up EGL 1.0 for that holder and calls the Renderer: onSurfaceCreated
 * once per EGL context, onSurfaceChanged when the size or the EGL surface changes, onDrawFrame for
 * each frame. The thread runs queued events, frames and EGL changes one at a time under this view's
 * monitor, so once a caller holds the monitor no frame is in progress.
 */
public class WallpaperGlView extends SurfaceView {
	public static final int RENDERMODE_WHEN_DIRTY = 0;
	public static final int RENDERMODE_CONTINUOUSLY = 1;

	private final LogWriter logWriter = new LogWriter();
	private Object window;
	private SurfaceHolder holder;
	private Renderer renderer;
	private ComponentSizeChooser configChooser;
	private boolean preserveEGLContextOnPause;
	private int renderMode = RENDERMODE_CONTINUOUSLY;
	private Thread renderThread;

	// Guarded by this view's monitor.
	private final List<Runnable> events = new ArrayList<Runnable>();
	private boolean hasSurface;
	private boolean paused;
	private boolean renderRequested;
	private boolean sizeChanged;
	private boolean exiting;
	private int width;
	private int height;

	// Used by the render thread only, under the monitor.
	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	public WallpaperGlView(Context context) {
		super(context);
	}

	public void setWindow(Object window) {
		this.window = window;
	}

	public synchronized void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	public void setPreserveEGLContextOnPause(boolean preserve) {
		preserveEGLContextOnPause = preserve;
	}

	/** Starts the render thread, which asks EGL for RGB565 with a depth buffer. */
	public void setRenderer(Renderer renderer) {
		configChooser = new Rgb565ConfigChooser(this, true);
		this.renderer = renderer;
		renderThread = new Thread(new Runnable() {
			public void run() {
				renderLoop();
			}
		}, "GLThread " + window);
		renderThread.start();
	}

	/** RENDERMODE_WHEN_DIRTY draws only when requestRender is called. */
	public synchronized void setRenderMode(int mode) {
		renderMode = mode;
		notifyAll();
	}

	public synchronized void requestRender() {
		renderRequested = true;
		notifyAll();
	}

	/** Runs the event on the render thread, also while paused or without a surface. */
	public synchronized void queueEvent(Runnable event) {
		events.add(event);
		notifyAll();
	}

	public synchronized void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		hasSurface = true;
		notifyAll();
	}

	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		this.holder = holder;
		if (w != width || h != height) {
			width = w;
			height = h;
			sizeChanged = true;
		}
		renderRequested = true;
		notifyAll();
	}

	/** Returns once the render thread has let go of the EGL surface. */
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		notifyAll();
		while (surface != null && renderThread != null && renderThread.isAlive()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void onWindowShown(SurfaceHolder holder) {
		if (holder != null) {
			this.holder = holder;
		}
		paused = false;
		renderRequested = true;
		notifyAll();
	}

	/** Pauses rendering; the EGL context is kept when setPreserveEGLContextOnPause asked for it. */
	public synchronized void onWindowHidden(SurfaceHolder holder) {
		paused = true;
		notifyAll();
	}

	/** Ends the render thread, which releases its EGL objects, and waits for it. */
	@Override
	public void onDetachedFromWindow() {
		synchronized (this) {
			exiting = true;
			notifyAll();
		}
		if (renderThread != null && renderThread != Thread.currentThread()) {
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.onDetachedFromWindow();
	}

	private void renderLoop() {
		log("GLThread started for " + window);
		try {
			while (step()) {
			}
		} catch (InterruptedException e) {
			// ends the thread
		} finally {
			synchronized (this) {
				destroyContext();
				if (egl != null) {
					egl.eglTerminate(display);
					egl = null;
				}
			}
			log("GLThread ended for " + window);
		}
	}

	/** Does one thing: runs an event, draws a frame, or waits. False once the thread must end. */
	private synchronized boolean step() throws InterruptedException {
		if (exiting) {
			return false;
		}
		if (!events.isEmpty()) {
			events.remove(0).run();
			return true;
		}
		if (hasSurface && !paused && width > 0 && height > 0) {
			if (renderRequested || renderMode == RENDERMODE_CONTINUOUSLY) {
				renderRequested = false;
				drawFrame();
				return true;
			}
		} else {
			destroySurface();
			if (paused && !preserveEGLContextOnPause) {
				destroyContext();
			}
		}
		wait();
		return true;
	}

	private void drawFrame() {
		boolean newContext = false;
		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			check(display != EGL10.EGL_NO_DISPLAY && egl.eglInitialize(display, new int[2]), "eglInitialize");
			config = configChooser.chooseConfig(egl, display);
		}
		if (context == null) {
			context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			check(context != null && context != EGL10.EGL_NO_CONTEXT, "eglCreateContext");
			newContext = true;
		}
		if (surface == null) {
			surface = egl.eglCreateWindowSurface(display, config, holder, null);
			check(surface != null && surface != EGL10.EGL_NO_SURFACE, "eglCreateWindowSurface");
			check(egl.eglMakeCurrent(display, surface, surface, context), "eglMakeCurrent");
			sizeChanged = true;
		}
		GL10 gl = (GL10) context.getGL();
		if (newContext) {
			renderer.onSurfaceCreated(gl, config);
		}
		if (sizeChanged) {
			sizeChanged = false;
			renderer.onSurfaceChanged(gl, width, height);
		}
		renderer.onDrawFrame(gl);
		if (!egl.eglSwapBuffers(display, surface)) {
			log("eglSwapBuffers failed: " + egl.eglGetError());
		}
	}

	private void destroySurface() {
		if (surface != null) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
			notifyAll();
		}
	}

	private void destroyContext() {
		destroySurface();
		if (context != null) {
			egl.eglDestroyContext(display, context);
			context = null;
		}
	}

	private void check(boolean ok, String call) {
		if (!ok) {
			String message = call + " failed: " + egl.eglGetError();
			log(message);
			throw new RuntimeException(message);
		}
	}

	private void log(String message) {
		char[] line = (message + "\n").toCharArray();
		logWriter.write(line, 0, line.length);
	}
}
