package com.welnerix.paperback.custompreferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * An entry that opens a web page; its address is the url attribute in the settings XML.
 */
public class HyperlinkPreference extends Preference {
	public final String url;

	public HyperlinkPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		url = attrs.getAttributeValue(null, "url");
	}
}
