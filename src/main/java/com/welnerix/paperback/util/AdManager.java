package com.welnerix.paperback.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide ad state for both screens. Ads are on until a purchase turns them off; showing
 * makes a banner visible, hiding makes it gone. The ad calls accept a banner that is not there.
 */
public class AdManager {
	private static boolean adsEnabled = true;
	private static final Map<Integer, String> adUnits = new HashMap<Integer, String>();

	public static boolean adsEnabled() {
		return adsEnabled;
	}

	public static void setAdsEnabled(boolean enabled) {
		adsEnabled = enabled;
	}

	/** Remembers the ad unit id that the string resource resId names. */
	public static void registerAdUnit(int resId, String adUnitId) {
		adUnits.put(resId, adUnitId);
	}

	public static void showAd(Activity activity, AdView ad, String placement) {
		if (ad != null) {
			ad.setVisibility(View.VISIBLE);
			Log.d("AdManager", "showing " + placement + " in " + activity.getClass().getSimpleName());
		}
	}

	public static void hideAd(Activity activity, AdView ad) {
		if (ad != null) {
			ad.setVisibility(View.GONE);
		}
	}

	public static void pauseAd(AdView ad) {
		if (ad != null) {
			ad.pause();
		}
	}

	public static void resumeAd(AdView ad) {
		if (ad != null) {
			ad.resume();
		}
	}
}
