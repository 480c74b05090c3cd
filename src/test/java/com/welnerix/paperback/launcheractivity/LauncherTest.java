/*
 * Robolectric tests of the launcher activity: its live preview, its ad, its menu items, the
 * "Latest changes" prompt, and billing callbacks that turn ads off. Each activity opened is
 * recorded so that closeAll can pause, stop and destroy it and drop its preview surface. Ad state
 * lives in AdManager statics, so it is switched back on before each test. Native effects are read
 * as Engine log lines through Host.
 */
package com.welnerix.paperback.launcheractivity;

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
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.View;

import com.welnerix.paperback.MyWallpaperService;
import com.welnerix.paperback.R;
import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Inventory;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.pocketwatch.LauncherActivity;
import com.welnerix.paperback.pocketwatch.SettingsActivity;
import com.welnerix.paperback.util.AdManager;
import com.welnerix.paperback.util.PayloadEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * A successful billing result, reused for every callback that should succeed.
	 */
	private static final BillingResult OK = new BillingResult(BillingResult.OK, "ok");
	private final List<ActivityController<LauncherActivity>> opened = new ArrayList<>();

	@Before
	public void adsOn() {
		// AdManager's flag is process-wide, so a test that bought ad removal would otherwise hide
		// the next test's ad.
		AdManager.setAdsEnabled(true);
	}

	@After
	public void closeAll() {
		for (ActivityController<LauncherActivity> launcher : opened) {
			StandaloneView preview = launcher.get().findViewById(R.id.mainStandaloneView);
			// The preview's surface is dropped by hand, between stop and destroy, because the
			// tests also create it by hand.
			launcher.pause().stop();
			preview.surfaceDestroyed(preview.getHolder());
			launcher.destroy();
		}
	}

	private BaseLauncherActivity open() {
		// setup takes the activity through create, start and resume.
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		opened.add(launcher);
		return launcher.get();
	}


	private static String lastAlertTitle() {
		// Title of the most recently shown alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void opensWithLivePreviewAndAd() {
		BaseLauncherActivity launcher = open();
		assertNotNull(launcher.getActionBar());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.launcherad).getVisibility());
		assertEquals(View.GONE, launcher.findViewById(R.id.launcher_old_android_menu_prompt_text).getVisibility());
		// Resuming the activity resumes the native side before any surface exists.
		await("nativeResume");

		StandaloneView preview = launcher.findViewById(R.id.mainStandaloneView);
		preview.surfaceCreated(preview.getHolder());
		// A 480x640 surface at rotation 0 gives "nativeResize 480 640 0", and frames follow.
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGB_565, 480, 640);
		await("nativeResize 480 640 0");
		await("nativeRender", 2);
		// Pausing and stopping the activity pauses the native side once.
		opened.get(0).pause().stop();
		assertEquals(1, count("nativePause"));
	}

	@Test
	public void menuItemsLaunchOnceUntilTheirOwnResult() {
		BaseLauncherActivity launcher = open();
		ShadowActivity shadow = shadowOf(launcher);

		// The wallpaper item asks to change the live wallpaper and names MyWallpaperService as the
		// component.
		shadow.clickMenuItem(R.id.options_id_setwallpaper);
		Intent wallpaper = shadow.getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
		ComponentName service = wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(new ComponentName(launcher, MyWallpaperService.class), service);
		shadow.clickMenuItem(R.id.options_id_wallpapersettings);
		Intent settings = shadow.getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

		// While their first launches are pending, both items start nothing.
		shadow.clickMenuItem(R.id.options_id_setwallpaper);
		shadow.clickMenuItem(R.id.options_id_wallpapersettings);
		assertNull(shadow.getNextStartedActivityForResult());

		// A result for settings unblocks only settings; the wallpaper item stays blocked until its
		// own result arrives at 607.
		shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
		shadow.clickMenuItem(R.id.options_id_setwallpaper);
		assertNull(shadow.getNextStartedActivityForResult());
		shadow.clickMenuItem(R.id.options_id_wallpapersettings);
		assertNotNull(shadow.getNextStartedActivityForResult());
		shadow.receiveResult(wallpaper, Activity.RESULT_OK, null);
		shadow.clickMenuItem(R.id.options_id_setwallpaper);
		assertNotNull(shadow.getNextStartedActivityForResult());
	}

	@Test
	public void otherMenuItems() {
		BaseLauncherActivity launcher = open();
		ShadowActivity shadow = shadowOf(launcher);
		// With nothing able to handle the store link, rating starts no activity; once a store
		// resolves the intent, the same item opens it.
		shadow.clickMenuItem(R.id.options_id_rate);
		assertNull(shadow.getNextStartedActivity());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + launcher.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(market, store);
		shadow.clickMenuItem(R.id.options_id_rate);
		assertEquals(market.getData(), shadow.getNextStartedActivity().getData());

		// About shows a dialog, more stuff opens a market link and the last item opens a page on
		// its web host.
		shadow.clickMenuItem(R.id.options_id_about);
		assertEquals("About", lastAlertTitle());
		shadow.clickMenuItem(R.id.options_id_morestuff);
		assertEquals("market", shadow.getNextStartedActivity().getData().getScheme());
		shadow.clickMenuItem(R.id.options_id_facebook);
		assertEquals("www.facebook.com", shadow.getNextStartedActivity().getData().getHost());
	}

	@Test
	public void latestChangesShowOnFirstRunNewVersionOrAfterAWeek() {
		// First run shows the prompt and stores version 1 and the current time.
		open();
		assertEquals("Latest changes", lastAlertTitle());
		assertEquals(1, prefs().getInt("lastPromptVersion", -1));
		assertTrue(prefs().getLong("lastPromptTime", 0) > 0);
		int shown = ShadowDialog.getShownDialogs().size();

		// The same version within a week shows no new dialog.
		open();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// An older stored version shows the prompt again.
		prefs().edit().putInt("lastPromptVersion", 0).commit();
		open();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

		// 8 * 24 * 60 * 60 * 1000 = 691,200,000 ms is eight days, one more than a week, so the
		// prompt shows again.
		prefs().edit().putLong("lastPromptTime", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		open();
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void ownedProductWithMatchingPayloadTurnsAdsOff() {
		BaseLauncherActivity launcher = open();
		// Opening queries the inventory once, and it finds nothing owned.
		assertEquals(1, count("BillingHelper", "inventory queried: nothing owned"));
		View ad = launcher.findViewById(R.id.launcherad);

		// A forged payload is logged as a mismatch. The test product, although its payload
		// matches, does not turn ads off.
		launcher.inventoryListener.onInventoryQueried(OK, new Inventory(new Purchase("removeads", "forged"),
				new Purchase("android.test.purchased", PayloadEncoder.encode("android.test.purchased"))));
		assertEquals(1, count("PaperbackIAP", "payload mismatch"));
		assertTrue(AdManager.adsEnabled());
		assertEquals(View.VISIBLE, ad.getVisibility());

		// removeads with its own encoded payload turns ads off, hides the banner and passes
		// pref_key_removeads 1 to the native side.
		launcher.inventoryListener.onInventoryQueried(OK,
				new Inventory(new Purchase("removeads", PayloadEncoder.encode("removeads"))));
		assertFalse(AdManager.adsEnabled());
		assertEquals(View.GONE, ad.getVisibility());
		await("nativeOnPrefChanged pref_key_removeads 1");
	}

	@Test
	public void purchaseResultsCheckThePayloadAndConsumeTheTestProduct() {
		BaseLauncherActivity launcher = open();
		// Even a failed result consumes the test product, and ads stay on.
		launcher.purchaseListener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "no"),
				new Purchase("android.test.purchased", PayloadEncoder.encode("android.test.purchased")));
		assertEquals(1, count("BillingHelper", "consumed"));
		assertTrue(AdManager.adsEnabled());

		// A payload encoded for a different product does not match removeads.
		launcher.purchaseListener.onPurchaseFinished(OK, new Purchase("removeads", PayloadEncoder.encode("other")));
		assertEquals(1, count("PaperbackIAP", "payload mismatch"));
		assertTrue(AdManager.adsEnabled());

		launcher.purchaseListener.onPurchaseFinished(OK, new Purchase("removeads", PayloadEncoder.encode("removeads")));
		assertFalse(AdManager.adsEnabled());
		assertEquals(View.GONE, launcher.findViewById(R.id.launcherad).getVisibility());
	}
}
