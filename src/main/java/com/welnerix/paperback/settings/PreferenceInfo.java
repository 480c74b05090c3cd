package com.welnerix.paperback.settings;

import android.preference.Preference;
import android.preference.PreferenceCategory;

class PreferenceInfo {
	final BaseSettingsActivity activity;
	Preference preference;
	PreferenceCategory category;

	PreferenceInfo(BaseSettingsActivity activity) {
		this.activity = activity;
	}
}
