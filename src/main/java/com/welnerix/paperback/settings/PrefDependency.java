/*
 * Rule tying a target preference to a trigger key, an expected value and a disable key; hide
 * selects HideIfInactive, otherwise DisableIfInactive.
 */
package com.welnerix.paperback.settings;

public class PrefDependency
{
	String triggerKey, targetKey, disableKey, expectedValue;
	VisibilityMode mode;

	public PrefDependency(String target, String trigger, String disable,
			boolean hide, String expected)
	{
		triggerKey = trigger;
		targetKey = target;
		disableKey = disable;
		mode = hide ? VisibilityMode.HideIfInactive
				: VisibilityMode.DisableIfInactive;
		expectedValue = expected;
	}
}
