package com.welnerix.paperback.settings;

import android.preference.Preference;
import android.preference.PreferenceCategory;

class PreferenceInfo {
	final SettingsActivity activity;
	Preference preference;
	PreferenceCategory category;

	PreferenceInfo(SettingsActivity activity) {
		this.activity = activity;
	}
}
