/*
 * Abstract launcher screen that hosts a StandaloneView, an options menu, a banner ad and in-app
 * billing; subclasses supply only the settings activity class. onCreate loads the layout and shows
 * the latest-changes dialog when it is due. It then registers purchaseListener, starts billing
 * setup with inventoryListener, registers the ad unit and shows or hides the ad. Both listeners
 * call back into onPurchaseComplete, which turns ads off and refreshes the banner. Lifecycle
 * callbacks start and stop the StandaloneView, pause and resume the ad, and open and close the
 * analytics session, and onActivityResult re-enables menu launches that were blocked while their
 * activity was open.
 */
package com.welnerix.paperback.launcheractivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.welnerix.paperback.AppContext;
import com.welnerix.paperback.R;
import com.welnerix.paperback.analytics.Analytics;
import com.welnerix.paperback.billing.BillingHelper;
import com.welnerix.paperback.billing.iab.InventoryCallback;
import com.welnerix.paperback.billing.iab.PurchaseCallback;
import com.welnerix.paperback.util.AdManager;
import com.welnerix.paperback.settings.SettingsPrefsManager;

import java.lang.reflect.Field;

public abstract class BaseLauncherActivity extends Activity
{
	final int defaultRequestCode = 1;
	private final boolean adsEnabled = true;
	private AdView launcherAd;
	/**
	 * Shared with PurchaseListener, which reaches it through the launcher to consume the test
	 * product.
	 */
	BillingHelper billingHelper = new BillingHelper();
	/**
	 * Both request codes are final fields initialised with constants, so they are compile-time
	 * constants and can serve as case labels in onActivityResult.
	 */
	private final int wallpaperRequestCode = 1;
	private final int settingsRequestCode = 2;
	private SettingsPrefsManager preferencesHelper;
	private Analytics analyticsSession;
	private boolean legacyAndroid;
	/**
	 * These flags are cleared when the wallpaper or settings screen is launched and set again in
	 * onActivityResult, so repeated menu taps while that screen is open start it only once.
	 */
	private boolean canStartWallpaper = true;
	private boolean canOpenSettings = true;
	/**
	 * Holds the state last applied by setAdVisible; it starts false, so a first call with false
	 * does nothing.
	 */
	boolean adShown = false;
	InventoryCallback inventoryListener = new InventoryListener(this);
	PurchaseCallback purchaseListener = new PurchaseListener(this);
	
	/**
	 * Activity started by the wallpaper settings menu item, with request code settingsRequestCode.
	 */
	abstract public Class getSettingsActivityClass();
	
	private void applyWindowFlags(boolean isFullscreen)
	{
	}
	
	private void setAdVisible(boolean isVisible)
	{
		// Acts only on a change of state, so repeated refreshAds calls with the same answer leave
		// the ad alone.
		if(adShown != isVisible)
		{
			// The view reference is fetched only here, so launcherAd stays null until the first
			// change of state; disposeAdView checks for that.
			launcherAd = ((AdView)findViewById(R.id.launcherad));
			if(isVisible)
			{
				AdManager.showAd(this, launcherAd, "LauncherAd");
			}
			else
			{
				AdManager.hideAd(this, launcherAd);
			}
			
			adShown = isVisible;
		}
	}
	
	/**
	 * Turns the intent into a live-wallpaper change request that names this app's wallpaper
	 * service as the component to preselect. The service class is resolved by name at run time; if
	 * it can't be found, the stack trace is printed and null is returned, which the caller treats
	 * as nothing to launch.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Intent withWallpaperComponent(Intent intent)
	{
		// get the service class by name without having to import it
		String mywallpaperservice = "com.welnerix.paperback.MyWallpaperService";
		Class mywallpaperserviceclass;
		
		intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		try
		{
			mywallpaperserviceclass = Class.forName(mywallpaperservice);
			String packageName = BaseLauncherActivity.this.getPackageName();
			// The component is built from this app's package name and the class's canonical name.
			String className = mywallpaperserviceclass.getCanonicalName();
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			intent = null;
		}
		return intent;
	}
	
	private boolean isHoneycombOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean isPreHoneycomb()
	{
		return !isHoneycombOrLater();
	}

	/**
	 * Asks AdManager whether ads are enabled and applies the answer; after onPurchaseComplete
	 * turns ads off, this hides the banner.
	 */
	private void refreshAds()
	{
		final boolean shouldShowAd = AdManager.adsEnabled();
		setAdVisible(shouldShowAd);
	}
	
	private void disposeAdView()
	{
		if(launcherAd != null)
		{
			launcherAd.destroy();
		}
	}
	
	private void resumeAds()
	{
		AdManager.resumeAd(launcherAd);
	}
	
	private void pauseAds()
	{
		AdManager.pauseAd(launcherAd);
	}
	
	/**
	 * Looks the view up each time and does nothing when the layout has no such view; setRunning
	 * switches its window's visibility.
	 */
	private void startStandaloneView()
	{
		StandaloneView standaloneView = (StandaloneView)findViewById(R.id.mainStandaloneView);
		if(standaloneView != null)
		{
			standaloneView.setRunning(true);
		}
	}
	
	private void stopStandaloneView()
	{
		StandaloneView standaloneView = (StandaloneView)findViewById(R.id.mainStandaloneView);
		if(standaloneView != null)
		{
			standaloneView.setRunning(false);
		}
	}
	
	/**
	 * Called by both billing listeners once a purchase's payload checks out; the item name isn't
	 * used, so any verified purchase disables ads.
	 */
	protected void onPurchaseComplete(String item)
	{
		AdManager.setAdsEnabled(false);
		refreshAds();
	}

	/**
	 * Builds a non-cancelable dialog whose body is a centred TextView with web URLs made
	 * clickable, so links in the message open when tapped. Its only button cancels the dialog
	 * through CancelClickListener. Always returns true.
	 */
	protected boolean showMessageDialog(int title, int message, int positiveButtonText)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		TextView textView = new TextView(this);
		SpannableString s = new SpannableString(getText(message));
		Linkify.addLinks(s, Linkify.WEB_URLS);
		textView.setText(s);
		textView.setGravity(Gravity.CENTER);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		alertBuilder.setTitle(title);
		alertBuilder.setCancelable(false)
				.setView(textView)
				.setPositiveButton(positiveButtonText, new CancelClickListener(this));

		AlertDialog alert = alertBuilder.create();
		alert.show();

		return true;
	}

	/**
	 * Shows the latest-changes dialog when both string resources exist and either more than seven
	 * days have passed since it was last shown or the installed version code differs from the one
	 * stored then.
	 */
	public void showLatestChangesPrompt()
	{
		String promptTitleKey = "string_id_latestchangesbutton_title";
		String promptBodyKey = "string_id_latestchangesbutton_body";
		int buttonTitle = getResources().getIdentifier(promptTitleKey, "string", getPackageName());
		int buttonBody = getResources().getIdentifier(promptBodyKey, "string", getPackageName());

		// getIdentifier returns 0 for a missing resource, so without both strings the prompt is
		// never shown.
		if (buttonTitle != 0 && buttonBody != 0)
		{
			SharedPreferences prefs = getSharedPreferences(SettingsPrefsManager.getPreferencesName(), Context.MODE_PRIVATE);
			// Seven days is 7 × 86,400,000 = 604,800,000 ms; with lastPromptTime defaulting to 0,
			// the first launch is far past that and the prompt is due.
			final long MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000;
			final long lastPromptTimeMs = prefs.getLong("lastPromptTime", 0);
			final long now = System.currentTimeMillis();
			boolean newVersion = false;

			// If the package lookup throws, versionCode stays 0, newVersion stays false and 0 is
			// what gets stored.
			int versionCode = 0;
			try
			{
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = packageInfo.versionCode;
				// The stored default of -1 makes the first check count as a new version.
				newVersion = versionCode != prefs.getInt("lastPromptVersion", -1);
			} catch (Exception ignored)
			{
			}

			// Math.abs makes a clock set back by more than seven days also count as due.
			boolean promptDue = Math.abs(now - lastPromptTimeMs) > MILLISECONDS_IN_DAY * 7;
			if (promptDue || newVersion)
			{
				showMessageDialog(buttonTitle, buttonBody, R.string.ok);
				// Time and version are saved together, so the dialog won't appear again until a
				// week passes or the version changes; apply writes asynchronously.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastPromptTime", now);
				editor.putInt("lastPromptVersion", versionCode);
				editor.apply();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only the two request codes above are handled; any other code goes straight to super.
		switch(requestCode)
		{
			case wallpaperRequestCode:
			{
				canStartWallpaper = true;
			}
			break;

			case settingsRequestCode:
			{
				canOpenSettings = true;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Computed before super.onCreate; the lifecycle methods use it to decide where the
		// StandaloneView starts and stops.
		legacyAndroid = isPreHoneycomb();
		super.onCreate(savedInstanceState);

		AppContext.setContext(getApplicationContext());
		
		applyWindowFlags(false);
		
		// The layout must be set before any findViewById below or in the ad and view helpers.
		setContentView(R.layout.launcher_layout);

		TextView menuPrompt = (TextView)findViewById(R.id.launcher_old_android_menu_prompt_text);
		// The prompt to use the menu key is kept only on pre-Honeycomb devices, which have no
		// action bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			menuPrompt.setVisibility(View.GONE);
		}
		
		preferencesHelper = new SettingsPrefsManager(this);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			configureActionBar();
		}
		
		showLatestChangesPrompt();

		// The purchase listener is registered before setup begins, and onDestroy removes it again.
		BillingHelper.addPurchaseListener(purchaseListener);
		billingHelper.startSetup(this, inventoryListener);
		
    	// The ad unit id comes from a string resource found by name, and it is registered before
    	// refreshAds shows the ad.
    	int identifier = getResources().getIdentifier("string_id_launcher_ad_id", "string", getPackageName());
    	AdManager.registerAdUnit(identifier, getResources().getString(identifier));
    	
		refreshAds();
	}
	
	/**
	 * Hides the action bar title and sets the private ViewConfiguration field sHasPermanentMenuKey
	 * to false, so the system treats the device as having no hardware menu key and shows the
	 * overflow menu in the action bar. Any exception, such as the field being absent, is swallowed
	 * and the default behaviour stays.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void configureActionBar()
	{	
		try
		{		
			ActionBar ab = getActionBar();
			if(ab != null)
			{
				ab.setDisplayShowTitleEnabled(false);
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				
				// clear the permanent menu key flag so the overflow menu is shown
				ViewConfiguration config = ViewConfiguration.get(this);
		        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		        if(menuKeyField != null)
		        {
		            menuKeyField.setAccessible(true);
		            menuKeyField.setBoolean(config, false);
		        }	
			}
		}
		catch(Exception e)
		{
    	
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		// Tear-down mirrors onCreate: release the view's window, unregister the preferences
		// listener, destroy the ad and remove the purchase listener, all before super.onDestroy.
		final StandaloneView standaloneView = (StandaloneView)findViewById(R.id.mainStandaloneView);
		if(standaloneView != null)
		{
			standaloneView.release();
		}

		preferencesHelper.unregisterListener();
		
		disposeAdView();
        BillingHelper.removePurchaseListener(purchaseListener);

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every recognised item reports handled; unknown items, and the settings item while
		// settings is already open, defer to super.
		boolean menuActionHandled = true;
		
		switch(item.getItemId())
		{			
			case R.id.options_id_rate:
			{			
				Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
				Intent market = new Intent(Intent.ACTION_VIEW, uri);
				
				// The store page opens only when some activity resolves the market URI, so devices
				// without a store ignore the tap instead of throwing ActivityNotFoundException.
				if(getPackageManager().queryIntentActivities(market, 0).size() > 0)
				{
					startActivity(market);
				}
			}
			break;
			case R.id.options_id_about:
			{
				int title = getResources().getIdentifier("string_id_aboutbutton_title", "string", getPackageName());
				int body = getResources().getIdentifier("string_id_aboutbutton_body", "string", getPackageName());
				showMessageDialog(title, body, R.string.ok);
				Analytics.logEvent("Launcher", "about");
			}
			break;
			case R.id.options_id_morestuff:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
				startActivity(myIntent);
				Analytics.logEvent("Launcher", "morestuff");
			}
			break;
			case R.id.options_id_facebook:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("https://www.facebook.com/examplestudio"));
				startActivity(myIntent);
				Analytics.logEvent("Launcher", "facebook");
			}
			break;
			case R.id.options_id_setwallpaper:
			{
				Intent intent = new Intent();
				// Jelly Bean and later can open this app's wallpaper directly. Older versions open
				// the general chooser, and a toast names the entry to pick, read from the
				// service_label string.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					intent = withWallpaperComponent(intent);
				}
				else
				{
					intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					
					int label = getResources().getIdentifier("service_label", "string", getPackageName());
					String service = getResources().getString(label);
					Toast.makeText(this, "Select '" + service + "' from the menu!", Toast.LENGTH_LONG).show();
				}

				// A null intent means the wallpaper service class was missing; nothing is launched
				// then, yet the event is still logged.
				if(intent != null && canStartWallpaper)
				{
					canStartWallpaper = false;

					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					startActivityForResult(intent, wallpaperRequestCode);
				}
				
				Analytics.logEvent("Launcher", "setwallpaper");
			}
			break;
			
			case R.id.options_id_wallpapersettings:
			{
				if(canOpenSettings)
				{
					Intent myIntent = new Intent(this, getSettingsActivityClass());
					startActivityForResult(myIntent, settingsRequestCode);
					canOpenSettings = false;

					Analytics.logEvent("Launcher", "settings");
				}
				else
				{
					menuActionHandled = super.onOptionsItemSelected(item);
				}
			}
			break;
			
			default:
			{
				menuActionHandled = super.onOptionsItemSelected(item);
			}
		}
		
		return menuActionHandled;
	}

	@Override
	protected void onPause()
	{
		// Pre-Honeycomb devices run the view between onResume and onPause; newer ones run it
		// between onStart and onStop.
		if(legacyAndroid)
		{
			stopStandaloneView();
		}
		pauseAds();
		
		super.onPause();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		if(legacyAndroid)
		{
			startStandaloneView();
		}
		
		resumeAds();
		// The banner is re-evaluated on each resume, so it follows AdManager's current setting
		// whenever the screen returns.
		refreshAds();
		
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();

        // Each onStart opens an analytics session that onStop ends.
        Analytics.startSession(this.getApplicationContext(), this);
        Analytics.trackScreen("Launcher!");
		
		if(!legacyAndroid)
		{
			startStandaloneView();
		}
	}
	
	@Override
	public void onStop()
	{		
		if(!legacyAndroid)
		{
			stopStandaloneView();
		}
		
        Analytics.endSession(this);
        analyticsSession = null;
        
		super.onStop();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return super.onTouchEvent(ev);
	}
}
