/*
 * Chooses an EGL config in two passes. eglChooseConfig first reports how many configs meet the
 * attribute list as minimums, then fills an array of that length. The first config whose colour
 * sizes equal the requested ones exactly, and whose depth and stencil are at least the requested
 * ones, is returned. If none qualifies, or the first query fails, the result is an
 * IllegalArgumentException. The view is used only in the message.
 */
package com.welnerix.paperback;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config whose colour component sizes match exactly, among those with at least the
 * given depth and stencil sizes.
 */
class ComponentSizeChooser {
	private final WallpaperGlView view;
	private final int red, green, blue, alpha, depth, stencil;

	public ComponentSizeChooser(WallpaperGlView view, int red, int green, int blue, int alpha, int depth,
			int stencil) {
		this.view = view;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.depth = depth;
		this.stencil = stencil;
	}

	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// EGL treats these sizes as lower bounds, so a request for 5/6/5 may also return 8/8/8
		// configs; the loop below keeps only exact colour matches.
		int[] spec = { EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
				EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
				EGL10.EGL_NONE };
		int[] count = new int[1];
		// A null array with size 0 makes this call fill only count.
		if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
			throw new IllegalArgumentException("No EGL config matches " + this);
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, spec, configs, configs.length, count);
		for (EGLConfig config : configs) {
			if (config != null && attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depth
					&& attribute(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencil
					&& attribute(egl, display, config, EGL10.EGL_RED_SIZE) == red
					&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == green
					&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blue
					&& attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alpha) {
				return config;
			}
		}
		throw new IllegalArgumentException("No EGL config matches " + this);
	}

	private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name) {
		int[] value = new int[1];
		// A failed attribute query reads as 0. That value passes only a colour test that asked for
		// 0, or a depth or stencil minimum of 0.
		return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : 0;
	}

	@Override
	public String toString() {
		// The colour sizes are joined with no separator, so red 5, green 6, blue 5 and alpha 0
		// read as "RGBA 5650".
		return "RGBA " + red + green + blue + alpha + " depth " + depth + " stencil " + stencil + " for " + view;
	}
}
