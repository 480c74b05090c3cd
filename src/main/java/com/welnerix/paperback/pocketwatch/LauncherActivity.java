/*
 * Makes this package's SettingsActivity the settings screen of the shared launcher base.
 */
package com.welnerix.paperback.pocketwatch;

import com.welnerix.paperback.launcheractivity.BaseLauncherActivity;

public class LauncherActivity extends BaseLauncherActivity
{
    @Override
    public Class getSettingsActivityClass()
    {
        return SettingsActivity.class;
    }
}
