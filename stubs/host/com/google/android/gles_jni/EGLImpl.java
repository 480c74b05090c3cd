package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL 1.0 (the GPU): under Robolectric android-all's EGLImpl is native
 * only. This class comes ahead of android-all on the class path, so EGLContext.getEGL() gives it.
 * Every call succeeds; the one config on offer reports the sizes it was chosen with; nothing is
 * drawn.
 */
public class EGLImpl implements EGL10 {
	private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
	private static final EGLSurface SURFACE = new EGLSurfaceImpl(1);
	private static final EGLContext CONTEXT = new EGLContextImpl(1);

	private static final class Config extends EGLConfig {
		final int[] spec;

		Config(int[] spec) {
			this.spec = spec == null ? new int[] { EGL_NONE } : spec.clone();
		}
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
		if (configs != null && size > 0) configs[0] = new Config(spec);
		// Count is always 1 whatever the spec asks for, where a device EGL may report no match or
		// several.
		if (count != null) count[0] = 1;
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		int[] spec = ((Config) config).spec;
		value[0] = 0;
		// A device EGL reports the config's real value; here an attribute the chosen spec does not
		// list reads as 0.
		for (int i = 0; i + 1 < spec.length && spec[i] != EGL_NONE; i += 2) {
			if (spec[i] == attribute) value[0] = spec[i + 1];
		}
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return eglChooseConfig(display, null, configs, size, count);
	}

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		if (version != null) {
			version[0] = 1;
			version[1] = 4;
		}
		return true;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return new EGLContextImpl(2); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return SURFACE; }
	public EGLContext eglGetCurrentContext() { return CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
	/**
	 * Unlike a device EGL, these leave value unwritten.
	 */
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
	/**
	 * A device EGL gives vendor, version or extension text here, not an empty string.
	 */
	public String eglQueryString(EGLDisplay d, int name) { return ""; }
	public boolean eglTerminate(EGLDisplay d) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	public int eglGetError() { return EGL_SUCCESS; }
}
