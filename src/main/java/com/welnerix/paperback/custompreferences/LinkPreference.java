package com.welnerix.paperback.custompreferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * An entry that buys a product; its id is the productId attribute in the settings XML.
 */
public class LinkPreference extends Preference {
	public final String productId;

	public LinkPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		productId = attrs.getAttributeValue(null, "productId");
	}
}
