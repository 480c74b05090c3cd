/*
 * Robolectric tests that drive a wallpaper engine's lifecycle callbacks by hand and check, through
 * Host's log counts, which native calls follow. create, show and destroy stand for the system's
 * order of events. Every engine is kept in a list so that tearDown can end any engine a test left
 * running. WinManager's power mode is static, so tearDown puts it back after each test.
 */
package com.welnerix.paperback;

import static com.welnerix.paperback.Host.await;
import static com.welnerix.paperback.Host.count;
import static com.welnerix.paperback.Host.prefs;
import static com.welnerix.paperback.Host.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.welnerix.paperback.host.ShadowWallpaperEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Holds every engine a test made, including ones the test destroyed itself.
	 */
	private final List<WallpaperService.Engine> engines = new ArrayList<>();

	@After
	public void tearDown() {
		for (WallpaperService.Engine engine : engines) {
			// Destroying an engine twice throws IllegalStateException, so engines a test already
			// ended are skipped by swallowing it.
			try {
				destroy(engine);
			} catch (IllegalStateException alreadyRemoved) {
			}
		}
		// WinManager.powerMode outlives a test, so a low-power test would otherwise slow the next
		// one's frame counts.
		WinManager.setPowerMode(PowerMode.Performance);
	}

	private WallpaperService.Engine create(boolean preview) {
		// The preview flag is set before onCreate because creation already depends on it: the
		// analytics event differs for previews.
		WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
		((ShadowWallpaperEngine) Shadow.extract(engine)).setPreview(preview);
		engine.onCreate(engine.getSurfaceHolder());
		engines.add(engine);
		return engine;
	}

	private WallpaperService.Engine show(boolean preview) {
		WallpaperService.Engine engine = create(preview);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Surface, then size, then visibility is the state in which the engine renders; 480x800 at
		// rotation 0 gives the log line "nativeResize 480 800 0".
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void destroy(WallpaperService.Engine engine) {
		// The reverse of show, so an engine torn down here has had both a surface loss and
		// onDestroy.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}

	private static void touch(WallpaperService.Engine engine, long downTime, long time, int action, float x, float y) {
		// Each event is built with meta state 0 and handed straight to the engine, with times
		// chosen by the caller.
		engine.onTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	@Test
	public void createAppliesEveryStoredPreference() {
		Context context = RuntimeEnvironment.getApplication();
		// commit is synchronous, so both values are stored before the engine reads them on
		// creation.
		prefs().edit().putString("pref_key_performancelevel", "0").putString("pref_key_rendertext", "Hi").commit();

		create(false);

		assertEquals(1, Host.count("Analytics", "event Wallpaper!"));
		await("nativeCreateClient");
		await("nativeOnPrefChanged pref_key_performancelevel 0");
		await("nativeOnPrefChanged pref_key_rendertext Hi");
		// Level "0" selects LowPower as soon as the engine applies stored preferences.
		assertEquals(PowerMode.LowPower, WinManager.powerMode);
		Host.assertTextDrawn(new File(context.getFilesDir(), "pref_key_rendertext.png"));

		create(true);
		assertEquals(1, Host.count("Analytics", "event Wallpaper Preview!"));
	}

	@Test
	public void visibleSurfaceRendersAndFollowsRotation() {
		show(false);
		await("nativeCreateGL");
		// The last number is the display rotation: 0 here, and 1 after the switch to ROTATION_90
		// below.
		await("nativeResize 480 800 0");
		await("nativeRender", 3);

		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// The clock is advanced before waiting for the new size. The check that follows shows that
		// a rotation resizes the existing GL context rather than creating a second one.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		await("nativeResize 480 800 1");
		assertEquals(1, count("nativeCreateGL"));
	}

	@Test
	public void hiddenPausesAndRepeatedEventsAreIgnored() {
		WallpaperService.Engine engine = show(false);
		// A second "visible" event while already visible must not resume again, so the resume
		// count stays at 1.
		engine.onVisibilityChanged(true);
		await("nativeRender", 2);
		assertEquals(1, count("nativeResume"));

		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(false);
		assertEquals(1, count("nativePause"));
		int frames = count("nativeRender");
		// Real time and looper time both pass for 300 ms with no new frames, which shows rendering
		// stops while hidden.
		pass(300);
		assertEquals(frames, count("nativeRender"));

		engine.onVisibilityChanged(true);
		assertEquals(2, count("nativeResume"));
		await("nativeRender", frames + 2);
	}

	@Test
	public void offsetsReachTheEngineWithXCentredInPreview() {
		// Outside preview the offsets reach the native side unchanged. In preview x becomes 0.50
		// while the other values stay as given.
		show(false).onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -120, 0);
		await("nativeOnOffsetsChanged 0.25 0.00 0.25 0.00 -120 0");

		show(true).onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -120, 0);
		await("nativeOnOffsetsChanged 0.50 0.00 0.25 0.00 -120 0");
	}

	@Test
	public void touchesBecomeGestures() {
		WallpaperService.Engine engine = show(false);
		long t = SystemClock.uptimeMillis();
		// A down and an up at one spot 50 ms apart, followed by a 500 ms wait, yield a tap-up and
		// then a confirmed single tap.
		touch(engine, t, t, MotionEvent.ACTION_DOWN, 100f, 200f);
		touch(engine, t, t + 50, MotionEvent.ACTION_UP, 100f, 200f);
		pass(500);
		await("nativeOnGestureDown 100.0 200.0");
		await("nativeOnGestureSingleTapUp 100.0 200.0");
		await("nativeOnGestureSingleTapConfirmed 100.0 200.0");

		t = SystemClock.uptimeMillis();
		touch(engine, t, t, MotionEvent.ACTION_DOWN, 50f, 60f);
		touch(engine, t, t + 50, MotionEvent.ACTION_UP, 50f, 60f);
		// A second down 100 ms after the first is reported as a double tap, which is awaited
		// before the final up is sent.
		touch(engine, t + 100, t + 100, MotionEvent.ACTION_DOWN, 50f, 60f);
		await("nativeOnGestureDoubleTap 50.0 60.0");
		touch(engine, t + 100, t + 150, MotionEvent.ACTION_UP, 50f, 60f);

		t = SystemClock.uptimeMillis();
		touch(engine, t, t, MotionEvent.ACTION_DOWN, 10f, 10f);
		// Moving 20 ms after the down to a distant point is reported as a scroll at the new
		// position.
		touch(engine, t, t + 20, MotionEvent.ACTION_MOVE, 300f, 400f);
		await("nativeOnGestureScroll 300.0 400.0");
		touch(engine, t, t + 40, MotionEvent.ACTION_UP, 300f, 400f);

		t = SystemClock.uptimeMillis();
		touch(engine, t, t, MotionEvent.ACTION_DOWN, 70f, 80f);
		// A down held for a second with no up is reported as a long press.
		pass(1000);
		await("nativeOnGestureLongPress 70.0 80.0");
	}

	@Test
	public void surfaceLossPausesAndResumesOnlyWhatItPaused() {
		WallpaperService.Engine engine = show(false);
		await("nativeRender");
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Losing the surface while visible pauses the native side.
		engine.onSurfaceDestroyed(holder);
		assertEquals(1, count("nativePause"));

		engine.onSurfaceCreated(holder);
		// The second resume comes from the new surface; the first came from show.
		assertEquals(2, count("nativeResume"));
		int frames = count("nativeRender");
		await("nativeRender", frames + 2);

		// Here the pause comes from visibility, so recreating the surface resumes nothing and the
		// count stays at 2.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onSurfaceCreated(holder);
		assertEquals(2, count("nativeResume"));
	}

	@Test
	public void teardownNeedsBothDestroyEventsInEitherOrder() {
		WallpaperService.Engine first = show(false);
		await("nativeRender");
		first.onVisibilityChanged(false);
		first.onSurfaceDestroyed(first.getSurfaceHolder());
		// One destroy event alone does not end the native client; it ends only when the second one
		// arrives.
		assertEquals(0, count("nativeDestroyClient"));
		first.onDestroy();
		assertEquals(1, count("nativeDestroyClient"));
		// The render thread logs its end together with the engine that owned it.
		assertEquals(1, Host.count("GLSurfaceView", "GLThread ended for " + first));
		// A destroyed engine rejects further callbacks.
		assertThrows(IllegalStateException.class, () -> first.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0));

		WallpaperService.Engine second = show(false);
		second.onVisibilityChanged(false);
		// onDestroy before onSurfaceDestroyed also ends the client only on the second event.
		second.onDestroy();
		assertEquals(1, count("nativeDestroyClient"));
		second.onSurfaceDestroyed(second.getSurfaceHolder());
		assertEquals(2, count("nativeDestroyClient"));

		// Once every engine is gone, preference changes no longer reach the native side.
		prefs().edit().putString("pref_key_rendertext", "after").commit();
		assertEquals(0, count("nativeOnPrefChanged pref_key_rendertext after"));
	}

	@Test
	public void unknownWindowIsRefused() {
		// WinManager refuses an object it has never registered as a window.
		assertThrows(IllegalStateException.class, () -> WinManager.setWindowVisibility(new Object(), true));
	}

	@Test
	public void powerModeSetsTheFrameRate() {
		show(false);
		// "0" switches to low power at once; "4" further down lifts the limit.
		prefs().edit().putString("pref_key_performancelevel", "0").commit();
		assertEquals(PowerMode.LowPower, WinManager.powerMode);
		int before = count("nativeRender");
		pass(1000);
		int low = count("nativeRender") - before;

		prefs().edit().putString("pref_key_performancelevel", "4").commit();
		before = count("nativeRender");
		pass(1000);
		int unrestricted = count("nativeRender") - before;
		// Low power allows at most 12 frames in a second, and unrestricted must produce more than
		// three times as many.
		assertTrue(low + " frames at low power, " + unrestricted + " unrestricted", low <= 12 && unrestricted > 3 * low);
	}
}
