package com.welnerix.paperback.custompreferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A clickable entry that stores nothing; its click listener does the action.
 */
public class ActionPreference extends Preference {
	public ActionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(false);
	}
}
