package com.welnerix.paperback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Reads what reached the Engine stand-in (log tag "Engine") and lets time pass for the app's threads. */
public final class EngineLog {
	public static int count(String prefix) {
		return count("Engine", prefix);
	}

	public static int count(String tag, String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) n++;
		}
		return n;
	}

	/** Waits up to two seconds until at least n Engine lines start with prefix. */
	public static void await(String prefix, int n) {
		for (int i = 0; i < 200 && count(prefix) < n; i++) {
			pass(10);
		}
		if (count(prefix) < n) fail("expected " + n + " x '" + prefix + "' in " + ShadowLog.getLogsForTag("Engine"));
	}

	public static void await(String prefix) {
		await(prefix, 1);
	}

	/** Real time for the render threads, looper time for the main thread's handlers. */
	public static void pass(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
