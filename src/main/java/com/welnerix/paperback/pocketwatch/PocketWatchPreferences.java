/*
 * Holds the pocket watch settings that depend on the chosen watch type.
 */
package com.welnerix.paperback.pocketwatch;

import com.welnerix.paperback.settings.PrefDependency;

public class PocketWatchPreferences
{

    /**
     * Each entry pairs a setting key with pref_key_pocketwatchtype and one of the values "0", "1"
     * or "2". The case and face colour settings come in pairs, one pair per value, and the
     * keep-cover-open setting shares "0" with watch 1.
     */
    public static PrefDependency[] preferenceItems
            = {
			new PrefDependency("pref_key_watch1casecolour","pref_key_pocketwatchtype","",true,"0"),
			new PrefDependency("pref_key_watch1facecolour","pref_key_pocketwatchtype","",true,"0"),
			new PrefDependency("pref_key_watch2casecolour","pref_key_pocketwatchtype","",true,"1"),
			new PrefDependency("pref_key_watch2facecolour","pref_key_pocketwatchtype","",true,"1"),
			new PrefDependency("pref_key_watch3casecolour","pref_key_pocketwatchtype","",true,"2"),
			new PrefDependency("pref_key_watch3facecolour","pref_key_pocketwatchtype","",true,"2"),
			new PrefDependency("pref_key_keepcoveropen","pref_key_pocketwatchtype","",true,"0"),
    };


}
