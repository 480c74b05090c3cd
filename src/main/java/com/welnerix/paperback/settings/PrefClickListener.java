/*
 * Routes preference clicks by type. Hyperlink preferences open their URL, link preferences start a
 * purchase of their product with a payload encoded from its id, and action preferences reset
 * settings. Anything else goes to the activity's handleOtherClick. The returned boolean tells the
 * framework whether the click was handled.
 */
package com.welnerix.paperback.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.welnerix.paperback.custompreferences.ActionPreference;
import com.welnerix.paperback.custompreferences.HyperlinkPreference;
import com.welnerix.paperback.custompreferences.LinkPreference;
import com.welnerix.paperback.util.PayloadEncoder;

class PrefClickListener implements Preference.OnPreferenceClickListener
{
	final BaseSettingsActivity activity;
	
	PrefClickListener(BaseSettingsActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference pref)
	{
		boolean handled = true;
		if (pref instanceof HyperlinkPreference) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(((HyperlinkPreference) pref).url));
			activity.startActivity(intent);
		} else if (pref instanceof LinkPreference) {
			String productId = ((LinkPreference) pref).productId;
			String payload = PayloadEncoder.encode(productId);
			// Each purchase takes a fresh request code from the activity's counter, which is then
			// incremented.
			activity.billing.launchPurchaseFlow(productId, payload, activity.nextRequestCode++);
		} else if (pref instanceof ActionPreference) {
			handled = activity.resetSettings();
		} else {
			handled = activity.handleOtherClick(pref);
		}
		return handled;
	}
}
