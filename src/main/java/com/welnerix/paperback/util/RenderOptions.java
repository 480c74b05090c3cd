package com.welnerix.paperback.util;

/**
 * What TextRenderer draws: the text, its colour components (0-255) and the image size in pixels.
 */
public class RenderOptions {
	public int alpha;
	public int red;
	public int green;
	public int blue;
	public String text;
	public int width;
	public int height;
}
