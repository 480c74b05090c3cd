/*
 * Writes each preference edit to the activity's SharedPreferences, then notifies the activity and
 * logs the change with a readable value. The first change made while the shared changedPrefs map
 * is empty records a snapshot of all preferences. recomputePendingChanges runs after every edit.
 */
package com.welnerix.paperback.settings;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.welnerix.paperback.custompreferences.SeekBarPreference;

class PrefChangeListener implements Preference.OnPreferenceChangeListener {
	final BaseSettingsActivity activity;

	PrefChangeListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The snapshot is taken before the new value is written, so it holds the values from
		// before this edit.
		if (BaseSettingsActivity.changedPrefs.isEmpty()) {
			BaseSettingsActivity.changedPrefs = activity.snapshotPreferences();
		}
		SharedPreferences.Editor editor = activity.prefs.edit();
		// Only Integer, Boolean and String values are written; other types skip storage but are
		// still reported and logged below.
		Class valType = newValue.getClass();
		if (valType == Integer.class) {
			editor.putInt(preference.getKey(), ((Integer) newValue).intValue());
		} else if (valType == Boolean.class) {
			editor.putBoolean(preference.getKey(),
					((Boolean) newValue).booleanValue());
		} else if (valType == String.class) {
			editor.putString(preference.getKey(), (String) newValue);
		}

		editor.apply();

		String flagName = preference.getKey();
		String flagValueStr = newValue.toString();
		Class type = preference.getClass();
		if (type == ListPreference.class) {
			ListPreference listPref = (ListPreference) preference;
			String value = (String) newValue;
			// List values are stored as index strings: "2" selects the third entry, which becomes
			// both the summary and the logged value. A value that is not a number, or is out of
			// range, throws here.
			int selectedIndex = Integer.parseInt(value);
			CharSequence entry = listPref.getEntries()[selectedIndex];
			preference.setSummary(entry);
			activity.onValueChanged(preference.getKey(), value);
			flagValueStr = entry.toString();
		} else if (type == CheckBoxPreference.class) {
			activity.onFlagChanged(preference.getKey(),
					((Boolean) newValue).booleanValue());
		} else if (type == SeekBarPreference.class) {
			flagValueStr = ((SeekBarPreference) preference).getValueText();
		}

		activity.recomputePendingChanges();
		BaseSettingsActivity.logPreferenceChange("prefchange", flagName,
				flagValueStr);
		// Returning true lets the framework also accept and store the new value.
		return true;
	}
}
