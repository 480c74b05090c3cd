package com.welnerix.paperback.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: every call writes its event to the log (tag "Analytics")
 * instead of sending it.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void startSession(Context context, Activity activity) {
		Log.i(TAG, "session start " + activity.getClass().getSimpleName());
	}

	public static void endSession(Activity activity) {
		Log.i(TAG, "session end " + activity.getClass().getSimpleName());
	}

	public static void trackScreen(String screen) {
		Log.i(TAG, "screen " + screen);
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static void logEvent(String category, String action) {
		Log.i(TAG, "event " + category + "/" + action);
	}

	public static void logEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + (value == null ? "" : "/" + value));
	}
}
