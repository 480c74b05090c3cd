/*
 * A JUnit test, also runnable through main, that drives the launcher, the settings screen and one
 * wallpaper engine under Robolectric in a single fixed sequence. Before each phase, run calls
 * step, which prints the filtered log items recorded since the previous call and then the phase
 * title. The printed index is the only state kept between step calls. pause lets both real threads
 * and main-looper work advance by the same amount. Surface callbacks always come after their owner
 * is created and before it is destroyed.
 */
package com.welnerix.paperback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welnerix.paperback.host.ShadowWallpaperEngine;
import com.welnerix.paperback.launcheractivity.StandaloneView;
import com.welnerix.paperback.pocketwatch.LauncherActivity;
import com.welnerix.paperback.pocketwatch.SettingsActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, doing only the host's part. It opens the
 * launcher (and gives its preview view a surface, as a SurfaceView's holder would), opens the
 * settings screen from the menu and changes a setting, then binds the wallpaper service and drives
 * one engine as the system does. It prints each step and the app's log lines, the Engine stand-in's
 * among them (repeated lines counted once).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Only log items with one of these tags are printed; everything else in ShadowLog is skipped.
	 */
	private static final List<String> TAGS = List.of("Engine", "Analytics", "AdManager", "AdView", "BillingHelper",
			"PaperbackIAB", "PaperbackIAP", "GLSurfaceView");
	/**
	 * Index into ShadowLog.getLogs() of the first item not yet examined; it carries over between
	 * step calls, so each item is printed at most once.
	 */
	private int printed;

	/**
	 * Runs this class through JUnitCore, prints each failure's trace, and exits with 0 on success
	 * and 1 otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		step("Launcher: create, start, resume");
		// setup() takes the activity through create, start, post-create and resume, and makes it
		// visible.
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity activity = launcher.get();
		System.out.println("  dialog shown: " + (ShadowDialog.getLatestDialog() != null));
		StandaloneView preview = activity.findViewById(R.id.mainStandaloneView);
		step("Launcher: the preview view's surface is created and sized 480x640");
		// Nothing gives this view a real surface under Robolectric, so its holder callbacks are
		// called directly, created before changed.
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGB_565, 480, 640);
		pause(300);

		step("Launcher menu: Wallpaper settings");
		shadowOf(activity).clickMenuItem(R.id.options_id_wallpapersettings);
		// The menu click only records the intent it started; the settings activity is then built
		// from that same intent.
		Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("  started " + settingsIntent.getComponent().getClassName());
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
				settingsIntent).setup();
		PreferenceActivity screen = settings.get();
		for (String key : new String[] { "pref_key_pocketwatchtype", "pref_key_performancelevel" }) {
			Preference pref = screen.findPreference(key);
			System.out.println("  " + pref.getTitle() + ": " + pref.getSummary());
		}
		step("Settings: watch type -> Open face, performance -> Low power");
		// These are the stored list values, not the entry labels shown to the user.
		choose(screen, "pref_key_pocketwatchtype", "1");
		choose(screen, "pref_key_performancelevel", "0");
		System.out.println("  power mode now " + WinManager.powerMode);
		pause(300);
		settings.pause().stop().destroy();
		// Delivers RESULT_OK to the launcher for the intent it started, as a finished settings
		// activity would.
		shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, null);

		step("Launcher: stop (the preview's surface goes) and destroy");
		launcher.pause().stop();
		// The surface goes after stop and before destroy, the order a real view's holder would
		// report it in.
		preview.surfaceDestroyed(preview.getHolder());
		launcher.destroy();

		step("Wallpaper: bind MyWallpaperService, create an engine");
		WallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		((ShadowWallpaperEngine) Shadow.extract(engine)).setPreview(false);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		step("Wallpaper: surface created, changed to 480x800, visible for a second");
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		engine.onVisibilityChanged(true);
		pause(1000);
		step("Wallpaper: home screen scrolled, then a tap");
		// The offsets put the wallpaper one step into a five-page home screen: xStep 0.25 gives
		// five pages, and xOffset 0.25 is the second of them.
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -120, 0);
		long now = SystemClock.uptimeMillis();
		// The down and the up are at the same point, 50 ms apart, so GestureDetector sees a tap.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 300f, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200f, 300f, 0));
		// Idling 500 ms lets delayed gesture messages fire, such as a single-tap confirmation
		// after the double-tap timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		step("Wallpaper: hidden, surface destroyed, engine destroyed");
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		step("Done");
	}

	/** Chooses a list entry as the list's dialog does: the change listener first, then the value. */
	private static void choose(PreferenceActivity screen, String key, String value) {
		ListPreference pref = (ListPreference) screen.findPreference(key);
		// The value is kept only if the listener accepts it.
		if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
			pref.setValue(value);
		}
		System.out.println("  " + pref.getTitle() + ": " + pref.getSummary());
	}

	/**
	 * The real sleep gives other threads time to work, and idleFor then runs the main-looper tasks
	 * that fall due in the same span.
	 */
	private void pause(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Prints the app's log lines since the last step, then the next step's title. */
	private void step(String title) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		String last = null;
		int repeats = 0;
		for (; printed < logs.size(); printed++) {
			ShadowLog.LogItem item = logs.get(printed);
			if (!TAGS.contains(item.tag)) {
				continue;
			}
			String line = "  " + item.tag + ": " + item.msg;
			// A line equal to the one before it is counted and not printed.
			if (line.equals(last)) {
				repeats++;
				continue;
			}
			// A new distinct line prints the previous run and starts a fresh count.
			flush(last, repeats);
			last = line;
			repeats = 0;
		}
		// Prints the last run, which the loop never flushes itself.
		flush(last, repeats);
		System.out.println("== " + title);
	}

	private static void flush(String line, int repeats) {
		if (line != null) {
			// For example, a line seen three times in a row leaves repeats at 2 and prints with
			// "(x3)".
			System.out.println(repeats == 0 ? line : line + "   (x" + (repeats + 1) + ")");
		}
	}
}
