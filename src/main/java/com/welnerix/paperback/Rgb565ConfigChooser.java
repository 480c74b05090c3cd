/*
 * Requests 5-6-5 colour sizes, with a depth size of 16 when withDepthBuffer is true and 0
 * otherwise.
 */
package com.welnerix.paperback;

class Rgb565ConfigChooser extends ComponentSizeChooser {
	final WallpaperGlView glView;

	public Rgb565ConfigChooser(WallpaperGlView glView, boolean withDepthBuffer) {
		super(glView, 5, 6, 5, 0, withDepthBuffer ? 16 : 0, 0);
		this.glView = glView;
	}
}
