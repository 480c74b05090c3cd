package com.google.b.a.a;

import android.util.Log;

/**
 * Stand-in for the analytics library's logger: b(String) writes the line to the log.
 */
public class ar {
	public static void b(String line) {
		Log.v("Analytics", line);
	}
}
