package com.welnerix.paperback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.welnerix.paperback.settings.SettingsPrefsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * What the tests share: what reached the Engine stand-in (log tag "Engine") or another log tag, the app's
 * preference file, and time passing for the app's threads.
 */
public final class Host {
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

	/** Waits up to five seconds until at least n Engine lines start with prefix. */
	public static void await(String prefix, int n) {
		for (int i = 0; i < 500 && count(prefix) < n; i++) {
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

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SettingsPrefsManager.getPreferencesName(),
				Context.MODE_PRIVATE);
	}

	/** Fails unless the PNG is 512x128 and some of its pixels are not transparent, so that the text was drawn. */
	public static void assertTextDrawn(File png) {
		Bitmap bitmap;
		try (FileInputStream in = new FileInputStream(png)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		if (bitmap == null) fail("no image in " + png);
		assertEquals(512, bitmap.getWidth());
		assertEquals(128, bitmap.getHeight());
		int[] pixels = new int[512 * 128];
		bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 128);
		for (int pixel : pixels) {
			if (pixel >>> 24 != 0) return;
		}
		fail("every pixel of " + png + " is transparent");
	}
}
