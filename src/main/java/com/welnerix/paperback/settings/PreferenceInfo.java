/*
 * Pairs a preference with the group holding it, for the owning settings activity.
 */
package com.welnerix.paperback.settings;

import android.preference.Preference;
import android.preference.PreferenceGroup;

class PreferenceInfo {
	final BaseSettingsActivity activity;
	Preference preference;
	PreferenceGroup category;

	PreferenceInfo(BaseSettingsActivity activity) {
		this.activity = activity;
	}
}
