/*
 * Gives the base settings screen the pocket watch dependency table from PocketWatchPreferences.
 */
package com.welnerix.paperback.pocketwatch;

import com.welnerix.paperback.settings.BaseSettingsActivity;
import com.welnerix.paperback.settings.PrefDependency;

public class SettingsActivity extends BaseSettingsActivity
{
    @Override
    protected PrefDependency[] getDependencies() {
        return PocketWatchPreferences.preferenceItems;
    }
}
