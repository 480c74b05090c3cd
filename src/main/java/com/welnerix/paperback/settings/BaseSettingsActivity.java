/*
 * Base of the settings screens. onCreate inflates xml/settings into the named preferences file,
 * and registerPreference walks the tree. It indexes each preference by key together with its
 * parent group and attaches the shared click and change listeners. refreshDependencies then
 * applies the enable and visibility rules from getDependencies, and billing and the settings ad
 * are started. Changes are tracked by diffing a snapshot of the current values against the static
 * changedPrefs baseline. onPause and onDestroy recompute pendingChanges, and the static
 * flushChanges sends them to Analytics and clears both. Activity results go first to billing, then
 * to the image-pick preference whose hash code matches the request code.
 */
package com.welnerix.paperback.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdView;
import com.welnerix.paperback.R;
import com.welnerix.paperback.analytics.Analytics;
import com.welnerix.paperback.billing.BillingHelper;
import com.welnerix.paperback.billing.iab.InventoryCallback;
import com.welnerix.paperback.billing.iab.PurchaseCallback;
import com.welnerix.paperback.util.AdManager;
import com.welnerix.paperback.custompreferences.ActionPreference;
import com.welnerix.paperback.custompreferences.ActivityResultPreference;
import com.welnerix.paperback.custompreferences.HyperlinkPreference;
import com.welnerix.paperback.custompreferences.LinkPreference;
import com.welnerix.paperback.custompreferences.SeekBarPreference;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class BaseSettingsActivity extends PreferenceActivity {
	private int requestCodeBase = 0x2000;
	int nextRequestCode = requestCodeBase;
	/**
	 * Baseline values by key, static so they outlive this activity; diffPreferences compares
	 * against them, and flushChanges clears them.
	 */
	static Map<String, String> changedPrefs = new HashMap<String, String>();
	/**
	 * Key and new-value pairs, replaced as a whole by recomputePendingChanges.
	 */
	private static List<Map.Entry<String, String>> pendingChanges = new ArrayList<Map.Entry<String, String>>();

	/**
	 * Keyed by hashCode(), the same number ActivityResultPreference.onClick passes as its request
	 * code.
	 */
	private Map<Integer, ActivityResultPreference> pickerPreferences = new HashMap<Integer, ActivityResultPreference>();
	/**
	 * The registry findPreference reads instead of the screen tree. A preference removed from its
	 * group is still found here and can be added back.
	 */
	private Map<String, PreferenceInfo> preferenceInfo = new HashMap<String, PreferenceInfo>();
	/**
	 * Product ids bought while this activity lives; a LinkPreference counts as on when its
	 * productId is here.
	 */
	private HashSet<String> checkedKeys = new HashSet<String>();

	SharedPreferences prefs;

	BillingHelper billing = new BillingHelper();
	Preference.OnPreferenceChangeListener preferenceChangeListener = new PrefChangeListener(
			this);
	Preference.OnPreferenceClickListener preferenceClickListener = new PrefClickListener(
			this);
	PurchaseCallback purchaseListener = new PurchaseListener(this);
	InventoryCallback inventoryListener = new InventoryListener(this);

	/**
	 * Recursive. The first registration of a key keeps its group, and top-level entries are
	 * registered with a null group.
	 */
	private void registerPreference(Preference pref, PreferenceGroup category) {
		if (!preferenceInfo.containsKey(pref.getKey())) {
			PreferenceInfo pInfo = new PreferenceInfo(this);
			pInfo.preference = pref;
			pInfo.category = category;
			preferenceInfo.put(pref.getKey(), pInfo);
		}

		// Activity results are routed back by the preference's hash code
		if (pref instanceof ActivityResultPreference) {
			ActivityResultPreference actPref = (ActivityResultPreference) pref;
			pickerPreferences.put(actPref.hashCode(), actPref);
		}

		// Groups are only recursed into and get no listeners of their own.
		if ((pref instanceof PreferenceCategory)
				|| (pref instanceof PreferenceScreen)) {
			PreferenceGroup group = (PreferenceGroup) pref;
			int count = group.getPreferenceCount();
			for (int i = 0; i < count; ++i) {
				registerPreference(group.getPreference(i), group);
			}
		} else {
			if ((pref instanceof HyperlinkPreference)
					|| (pref instanceof LinkPreference)
					|| (pref instanceof ActionPreference)) {
				pref.setOnPreferenceClickListener(preferenceClickListener);
			}

			if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) pref;
				// The summary is set to the label of the current entry, which currentValue later
				// reads back.
				listPref.setSummary(listPref.getEntry());
			}
			pref.setOnPreferenceChangeListener(preferenceChangeListener);
		}
	}

	PreferenceGroup getCategoryFor(Preference pref) {
		PreferenceInfo pInfo = preferenceInfo.get(pref.getKey());
		return pInfo != null ? pInfo.category : null;
	}

	private void setPreferenceHidden(Preference pref, boolean hide) {
		PreferenceGroup category = getCategoryFor(pref);
		if (hide) {
			category.removePreference(pref);
		} else {
			category.addPreference(pref);
		}
	}

	/**
	 * For example, with triggerKey "a", expectedValue "x" and HideIfInactive, setting "a" to "x"
	 * enables and shows the target, and any other value disables and hides it. A change to
	 * disableKey works the opposite way. Other keys leave the target alone.
	 */
	private void applyDependency(String key, boolean triggerValue,
			PrefDependency dep) {
		boolean hide = dep.mode == VisibilityMode.HideIfInactive;
		Preference target = findPreference(dep.targetKey);
		if (dep.triggerKey.equals(key)) {
			target.setEnabled(triggerValue);
			setPreferenceHidden(target, hide ? !triggerValue : false);
		} else if (dep.disableKey.equals(key)) {
			target.setEnabled(!triggerValue);
			setPreferenceHidden(target, hide ? triggerValue : false);
		}
	}

	public static void flushChanges(String category) {
		logAllChanges(category, pendingChanges);
		pendingChanges.clear();
		changedPrefs.clear();
	}

	protected static void logPreferenceChange(String category, String key,
			String value) {
		// Drops the key prefix, so "pref_key_performancelevel" is logged as "performancelevel".
		Analytics.logEvent(category, key.replace("pref_key_", ""), value, null);
	}

	private static void logAllChanges(String category, List<Map.Entry<String, String>> changes) {
		for (Map.Entry<String, String> e : changes) {
			logPreferenceChange(category, e.getKey(), e.getValue());
		}
	}

	/**
	 * Returns each baseline key whose current value differs, paired with the current value, which
	 * is null if the key is missing from the snapshot. Keys that are not in the baseline are
	 * ignored.
	 */
	private List<Map.Entry<String, String>> diffPreferences(Map<String, String> checkPrefs) {
		List<Map.Entry<String, String>> changes = new ArrayList<Map.Entry<String, String>>();
		for (Map.Entry<String, String> e : changedPrefs.entrySet()) {
			String k = e.getKey();
			String v = checkPrefs.get(k);
			if (!e.getValue().equals(v)) {
				changes.add(new AbstractMap.SimpleEntry<String, String>(k, v));
			}
		}
		return changes;
	}

	protected void onValueChanged(String key, String value) {
		PrefDependency[] deps = getDependencies();
		if (deps != null) {
			for (PrefDependency dep : deps) {
				// The match ignores case, so an expected "true" matches "TRUE".
				boolean matches = dep.expectedValue.equalsIgnoreCase(value);
				applyDependency(key, matches, dep);
			}
		}
	}

	protected void onFlagChanged(String key, boolean value) {
		PrefDependency[] deps = getDependencies();
		if (deps != null) {
			for (PrefDependency dep : deps) {
				applyDependency(key, value, dep);
			}
		}
	}

	protected PrefDependency[] getDependencies() {
		return null;
	}

	/**
	 * Prefers the value as the user sees it: a ListPreference's summary label, or a
	 * SeekBarPreference's text. Other types give the stored value's string, and keys with no
	 * registered preference give null and are left out of the snapshot. The test is on the exact
	 * class, so subclasses fall through to the stored value.
	 */
	private String currentValue(String key) {
		String prefValue = prefs.getAll().get(key).toString();
		Preference pref = findPreference(key);
		if (pref == null) {
			prefValue = null;
		} else {
			Class type = pref.getClass();
			if (type == ListPreference.class) {
				prefValue = pref.getSummary().toString();
			} else if (type == SeekBarPreference.class) {
				prefValue = ((SeekBarPreference) pref).getValueText();
			}
		}
		return prefValue;
	}

	final Map<String, String> snapshotPreferences() {
		Map<String, String> result = new HashMap<String, String>();
		Map<String, ?> allPrefs = prefs.getAll();
		for (String k : allPrefs.keySet()) {
			String v = currentValue(k);

			if (v != null) {
				result.put(k, v);
			}
		}
		return result;
	}

	/**
	 * Looks keys up in the registry, so only registered keys are found.
	 */
	public Preference findPreference(String key) {
		PreferenceInfo pInfo = preferenceInfo.get(key);
		return pInfo != null ? pInfo.preference : null;
	}

	public void onSettingsReady(boolean create) {
	}

	public void recomputePendingChanges() {
		pendingChanges = diffPreferences(snapshotPreferences());
	}

	boolean handleOtherClick(Preference pref) {
		return false;
	}

	/**
	 * Reapplies the rules so entries gated by a LinkPreference update, turns ads off through
	 * AdManager, and hides this screen's ad.
	 */
	protected void onPurchased(String productId) {
		checkedKeys.add(productId);
		refreshDependencies();
		AdManager.setAdsEnabled(false);
		updateAds();
	}

	private void refreshDependencies() {
		PrefDependency[] deps;
		if ((deps = getDependencies()) != null) {
			for (PrefDependency dep : deps) {
				Preference pref = findPreference(dep.targetKey);
				// With this set, disabling a target also greys out its view.
				pref.setShouldDisableView(true);
			}
		}

		// Reapplies every rule from the current state of each checkbox, link and list. HashMap
		// order is unspecified, so when two sources govern one target, the one applied last
		// decides.
		for (PreferenceInfo pInfo : preferenceInfo.values()) {
			Preference pref = pInfo.preference;

			if (pref instanceof CheckBoxPreference) {
				CheckBoxPreference flagPref = (CheckBoxPreference) pref;
				onFlagChanged(flagPref.getKey(), flagPref.isChecked());
			} else if (pref instanceof LinkPreference) {
				LinkPreference linkPref = (LinkPreference) pref;
				onFlagChanged(pref.getKey(),
						checkedKeys.contains(linkPref.productId));
			} else if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) pref;
				onValueChanged(pref.getKey(), listPref.getValue());
			}
		}
	}

	/**
	 * Clears every stored value and rewrites the defaults from xml/settings; readAgain true
	 * applies them even if they were applied before. The activity is then restarted with its own
	 * intent.
	 */
	boolean resetSettings() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

		int prefId = getResources().getIdentifier("xml/settings", "xml",
				getPackageName());
		PreferenceManager.setDefaultValues(this,
				SettingsPrefsManager.getPreferencesName(),
				Context.MODE_PRIVATE, prefId, true);
		editor.commit();

		SharedPreferences allPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		allPrefs.getAll();
		prefs.getAll();

		Intent intent = getIntent();
		finish();
		startActivity(intent);
		recomputePendingChanges();
		return true;
	}

	private void updateAds() {
		AdView ad = (AdView) findViewById(R.id.settingsad);

		if (AdManager.adsEnabled())
			AdManager.showAd(this, ad, "SettingsAd");
		else
			AdManager.hideAd(this, ad);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Billing looks at the result first, and a request it claims goes no further.
		if (billing.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		ActivityResultPreference actPref = pickerPreferences.get(requestCode);
		if (actPref != null) {
			switch (actPref.getRequestType()) {
			case DRT_IMAGE:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					String[] projection = { MediaStore.Images.Media.DATA };

					// Reads the DATA column for the picked URI to turn it into a file path.
					Cursor cursor = getContentResolver().query(uri, projection,
							null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor
							.getColumnIndex(projection[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close();
					actPref.handleResult(filePath);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so at this point no preference has been inflated or
		// registered.
		onSettingsReady(true);
		super.onCreate(savedInstanceState);
		preferenceInfo.clear();

		int prefId = getResources().getIdentifier("xml/settings", "xml",
				getPackageName());
		// The name must be set before inflation, so the inflated preferences read and write this
		// file and not the default one.
		getPreferenceManager().setSharedPreferencesName(
				SettingsPrefsManager.getPreferencesName());
		addPreferencesFromResource(prefId);
		int prefCount = getPreferenceScreen().getPreferenceCount();
		for (int prefIdx = 0; prefIdx < prefCount; prefIdx++) {
			registerPreference(getPreferenceScreen().getPreference(prefIdx),
					null);
		}

		prefs = getSharedPreferences(
				SettingsPrefsManager.getPreferencesName(),
				Context.MODE_PRIVATE);
		refreshDependencies();
		// Registered statically; onDestroy removes it again.
		BillingHelper.addPurchaseListener(purchaseListener);
		billing.startSetup(this, inventoryListener);
		// The layout is set before updateAds, which looks up R.id.settingsad in it.
		setContentView(R.layout.settings_activity);
		Analytics.startSession(getApplicationContext(), this);
		Analytics.trackScreen("Settings!");
		// The ad unit id is a string resource looked up by name.
		int adId = getResources().getIdentifier(
				"string_id_settings_ad_id", "string", getPackageName());
		AdManager.registerAdUnit(adId, getResources().getString(adId));
		updateAds();
	}

	@Override
	protected void onDestroy() {
		AdView ad = (AdView) findViewById(R.id.settingsad);
		ad.destroy();
		recomputePendingChanges();
		BillingHelper.removePurchaseListener(purchaseListener);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AdManager.pauseAd((AdView) findViewById(R.id.settingsad));
		// Recomputed on every pause, so pendingChanges reflects the values at the last time the
		// screen was left.
		recomputePendingChanges();
		super.onPause();
	}

	@Override
	protected void onResume() {
		AdManager.resumeAd((AdView) findViewById(R.id.settingsad));
		super.onResume();
	}
}
