package com.welnerix.paperback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer interface used by WallpaperGlView.
 */
public interface Renderer {

	/**
	 * Called when the surface is created or recreated.
	 * 
	 * @param gl
	 *            the GL interface.
	 * @param config
	 *            the EGLConfig of the created surface.
	 */
	void onSurfaceCreated(GL10 gl, EGLConfig config);

	/**
	 * Called when the surface changed size.
	 * 
	 * @param gl
	 *            the GL interface.
	 * @param width
	 * @param height
	 */
	void onSurfaceChanged(GL10 gl, int width, int height);
	
	/**
	 * Called to draw the current frame.
	 * 
	 * @param gl
	 *            the GL interface.
	 */
	void onDrawFrame(GL10 gl);

	
}
