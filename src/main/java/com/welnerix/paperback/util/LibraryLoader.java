package com.welnerix.paperback.util;

/**
 * Loads the native Engine library once per process, however often it is asked.
 */
public class LibraryLoader {
	private static boolean loaded;

	public static synchronized void load() {
		if (!loaded) {
			System.loadLibrary("Engine");
			loaded = true;
		}
	}
}
