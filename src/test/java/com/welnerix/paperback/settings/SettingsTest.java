/*
 * Robolectric tests of the settings activity: summaries, which watch colour entries are shown for
 * each watch type, saving values and passing them to a running engine, analytics flushing, links,
 * reset, ad purchase, image picking, and native gating by engine state. Before each test ad state
 * is reset and pending changes are flushed, so counts start at zero. After each test the
 * activities are closed, the engine if one was started is torn down, and the static power mode is
 * restored.
 */
package com.welnerix.paperback.settings;

import static com.welnerix.paperback.Host.assertTextDrawn;
import static com.welnerix.paperback.Host.await;
import static com.welnerix.paperback.Host.count;
import static com.welnerix.paperback.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.welnerix.paperback.AppContext;
import com.welnerix.paperback.MyWallpaperService;
import com.welnerix.paperback.PowerMode;
import com.welnerix.paperback.R;
import com.welnerix.paperback.WinManager;
import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.custompreferences.ActivityResultPreference;
import com.welnerix.paperback.custompreferences.SeekBarPreference;
import com.welnerix.paperback.nativeinterface.NativeInterface;
import com.welnerix.paperback.pocketwatch.SettingsActivity;
import com.welnerix.paperback.util.AdManager;
import com.welnerix.paperback.util.LibraryLoader;
import com.welnerix.paperback.util.PayloadEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Null unless a test calls startEngine; closeAll checks for that.
	 */
	private WallpaperService.Engine engine;
	private final List<ActivityController<SettingsActivity>> opened = new ArrayList<>();

	@Before
	public void freshState() {
		AdManager.setAdsEnabled(true);
		// Clears the pending changes that earlier tests left in the static list, so later
		// analytics counts start at zero.
		BaseSettingsActivity.flushChanges("earlier");
	}

	@After
	public void closeAll() {
		for (ActivityController<SettingsActivity> settings : opened) {
			settings.pause().stop().destroy();
		}
		if (engine != null) {
			engine.onSurfaceDestroyed(engine.getSurfaceHolder());
			engine.onDestroy();
		}
		// WinManager.powerMode is static, and setting level "0" would otherwise leave later tests
		// in low power.
		WinManager.setPowerMode(PowerMode.Performance);
	}

	private void startEngine() {
		// The engine is created without a surface, which is enough for it to apply and receive
		// preferences.
		engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	private BaseSettingsActivity open() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		opened.add(settings);
		return settings.get();
	}


	/** What a preference's editor does once the user has picked a value. */
	private static void change(BaseSettingsActivity settings, String key, Object value) {
		// The change listener must accept the value. The value is then set by preference type, as
		// an editor does after the listener approves, so that it is stored.
		Preference pref = settings.findPreference(key);
		assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
		if (pref instanceof ListPreference) ((ListPreference) pref).setValue((String) value);
		if (pref instanceof CheckBoxPreference) ((CheckBoxPreference) pref).setChecked((Boolean) value);
		if (pref instanceof EditTextPreference) ((EditTextPreference) pref).setText((String) value);
	}

	private static void click(BaseSettingsActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Finds the preference's position in the root adapter and clicks it as a tap would; a
		// preference that is not on the screen cannot be clicked.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
				return;
			}
		}
		throw new AssertionError(key + " not shown");
	}

	private static boolean shown(BaseSettingsActivity settings, String key) {
		// Null once a dependency has taken the preference off the screen.
		return settings.getPreferenceScreen().findPreference(key) != null;
	}

	/**
	 * Watch type 0 shows watch 1's colours and the keep-cover-open option, type 1 shows watch 2's
	 * and type 2 shows watch 3's.
	 */
	private static void assertWatchShown(BaseSettingsActivity settings, boolean watch1, boolean watch2, boolean watch3) {
		assertEquals(watch1, shown(settings, "pref_key_watch1casecolour"));
		assertEquals(watch1, shown(settings, "pref_key_watch1facecolour"));
		assertEquals(watch1, shown(settings, "pref_key_keepcoveropen"));
		assertEquals(watch2, shown(settings, "pref_key_watch2casecolour"));
		assertEquals(watch2, shown(settings, "pref_key_watch2facecolour"));
		assertEquals(watch3, shown(settings, "pref_key_watch3casecolour"));
		assertEquals(watch3, shown(settings, "pref_key_watch3facecolour"));
	}

	@Test
	public void opensWithSummariesDependenciesAndAd() {
		BaseSettingsActivity settings = open();
		// Default summaries come from the list entries: type "Hunter" and level "Performance".
		assertEquals("Hunter", settings.findPreference("pref_key_pocketwatchtype").getSummary());
		assertEquals("Performance", settings.findPreference("pref_key_performancelevel").getSummary());
		assertWatchShown(settings, true, false, false);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsad).getVisibility());
	}

	@Test
	public void changesAreSavedAndReachTheRunningEngine() {
		startEngine();
		BaseSettingsActivity settings = open();
		// Type "1" is stored, its summary becomes "Open face" and only watch 2's entries remain
		// shown.
		change(settings, "pref_key_pocketwatchtype", "1");
		assertEquals("1", prefs().getString("pref_key_pocketwatchtype", null));
		assertEquals("Open face", settings.findPreference("pref_key_pocketwatchtype").getSummary());
		assertWatchShown(settings, false, true, false);
		change(settings, "pref_key_pocketwatchtype", "2");
		assertWatchShown(settings, false, false, true);
		change(settings, "pref_key_pocketwatchtype", "0");
		assertWatchShown(settings, true, false, false);

		change(settings, "pref_key_keepcoveropen", true);
		assertTrue(prefs().getBoolean("pref_key_keepcoveropen", false));
		((SeekBarPreference) settings.findPreference("pref_key_chainlength")).setValue(7);
		assertEquals(7, prefs().getInt("pref_key_chainlength", 0));

		change(settings, "pref_key_performancelevel", "0");
		// Level "0" puts WinManager into LowPower at once.
		assertEquals(PowerMode.LowPower, WinManager.powerMode);
		change(settings, "pref_key_rendertext", "Tick");
		await("nativeOnPrefChanged pref_key_pocketwatchtype 1");
		await("nativeOnPrefChanged pref_key_chainlength 7");
		await("nativeOnPrefChanged pref_key_rendertext Tick");
		// The text is drawn into a 512x128 PNG named after the key, in the app's files directory.
		assertTextDrawn(new File(settings.getFilesDir(), "pref_key_rendertext.png"));
	}

	@Test
	public void pendingChangesAreFlushedOnceWhenTheLiveWallpaperShows() {
		startEngine();
		BaseSettingsActivity settings = open();
		change(settings, "pref_key_pocketwatchtype", "1");
		// A change is logged under prefchange, with the key shorn of "pref_key_" and the value's
		// summary.
		assertEquals(1, count("Analytics", "event prefchange/pocketwatchtype/Open face"));

		// The wallpaper becoming visible flushes pending changes as AppliedPrefs once; flushing
		// again finds nothing, so "again" is never logged.
		engine.onVisibilityChanged(true);
		assertEquals(1, count("Analytics", "event AppliedPrefs/pocketwatchtype/Open face"));
		BaseSettingsActivity.flushChanges("again");
		assertEquals(0, count("Analytics", "event again/"));
		engine.onVisibilityChanged(false);
	}

	@Test
	public void hyperlinkOpensItsPageAndResetRestoresDefaults() {
		// A stored image path, so the test can check that reset removes it.
		prefs().edit().putString("pref_key_backgroundimage", "/sdcard/Pictures/watch.png").commit();
		BaseSettingsActivity settings = open();
		ShadowActivity shadow = shadowOf(settings);
		// The website entry starts a view intent for its address.
		click(settings, "pref_key_website");
		Intent page = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.example.com/paperback", page.getDataString());

		change(settings, "pref_key_pocketwatchtype", "1");
		((SeekBarPreference) settings.findPreference("pref_key_chainlength")).setValue(9);
		// Reset restores type "0" and chain length 5, removes the image path, finishes the
		// activity and starts a fresh SettingsActivity.
		click(settings, "pref_key_reset");
		assertEquals("0", prefs().getString("pref_key_pocketwatchtype", null));
		assertEquals(5, prefs().getInt("pref_key_chainlength", 0));
		assertNull(prefs().getString("pref_key_backgroundimage", null));
		assertTrue(settings.isFinishing());
		assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyingGoesToTheStandInAndOnlyAMatchingPurchaseUnlocks() {
		startEngine();
		BaseSettingsActivity settings = open();
		// Clicking remove-ads asks for the purchase; billing is unavailable here, so ads stay on.
		click(settings, "pref_key_removeads");
		assertEquals(1, count("BillingHelper", "purchase of removeads asked"));
		assertEquals(1, count("PaperbackIAP", "Billing unavailable"));
		assertTrue(AdManager.adsEnabled());

		BillingResult ok = new BillingResult(BillingResult.OK, "ok");
		// A payload that does not match the product is refused and ads stay on.
		settings.purchaseListener.onPurchaseFinished(ok, new Purchase("removeads", "forged"));
		assertEquals(1, count("PaperbackIAP", "payload mismatch"));
		assertTrue(AdManager.adsEnabled());

		// The matching payload turns ads off, hides the banner and passes pref_key_removeads 1 to
		// the engine.
		settings.purchaseListener.onPurchaseFinished(ok, new Purchase("removeads", PayloadEncoder.encode("removeads")));
		assertFalse(AdManager.adsEnabled());
		assertEquals(View.GONE, settings.findViewById(R.id.settingsad).getVisibility());
		await("nativeOnPrefChanged pref_key_removeads 1");
	}

	@Test
	public void pickedImagePathIsStored() {
		BaseSettingsActivity settings = open();
		click(settings, "pref_key_backgroundimage");
		// The picker asks for an external image, with the preference's hashCode as request code,
		// so the result can be routed back to it.
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(settings.findPreference("pref_key_backgroundimage").hashCode(), pick.requestCode);

		Uri image = Uri.parse("content://com.welnerix.test.gallery/images/7");
		// The content resolver answers the returned URI with a cursor whose DATA column holds the
		// file path, and that path is what gets stored.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { "/sdcard/Pictures/watch.png" } });
		shadowOf(settings.getContentResolver()).setCursor(image, cursor);
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals("/sdcard/Pictures/watch.png", prefs().getString("pref_key_backgroundimage", null));
	}

	@Test
	public void preferenceChangesReachTheEngineOnlyOnceItIsUp() throws Exception {
		// The library is loaded before the private static engineState is read or set through
		// reflection.
		LibraryLoader.load();
		Field state = NativeInterface.class.getDeclaredField("engineState");
		state.setAccessible(true);
		Object before = state.get(null);
		// The context is set before the manager is built, and the manager listens for preference
		// changes.
		AppContext.setContext(RuntimeEnvironment.getApplication());
		SettingsPrefsManager manager = new SettingsPrefsManager(RuntimeEnvironment.getApplication());
		try {
			// With state 0 the change stays on the Java side; with state 1 the next change reaches
			// the native side exactly once.
			state.set(null, 0);
			prefs().edit().putString("pref_key_watch1casecolour", "2").commit();
			assertEquals(0, count("nativeOnPrefChanged pref_key_watch1casecolour"));
			state.set(null, 1);
			prefs().edit().putString("pref_key_watch1casecolour", "3").commit();
			assertEquals(1, count("nativeOnPrefChanged pref_key_watch1casecolour 3"));
		} finally {
			// The listener is unregistered and the earlier state restored, so neither carries into
			// later tests.
			manager.unregisterListener();
			state.set(null, before);
		}
	}
}
