/*
 * Handles the end of a purchase flow. If the result is not a failure and the payload matches the
 * product id, it marks the product bought in the activity and, if the engine is initialised, sets
 * its pref_key_ flag to "1".
 */
package com.welnerix.paperback.settings;

import android.util.Log;

import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.billing.iab.PurchaseCallback;
import com.welnerix.paperback.util.PayloadEncoder;
import com.welnerix.paperback.nativeinterface.NativeInterface;

class PurchaseListener implements PurchaseCallback
{
	final BaseSettingsActivity activity;
	
	PurchaseListener(BaseSettingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// A null purchase means there is nothing to grant, so only the result message is logged.
		if (purchase == null) {
			Log.i("PaperbackIAP", result.getMessage());
			return;
		}

		String key = purchase.getProductId();
		// The test product is consumed whenever a purchase object arrives, before the result is
		// checked.
		if (purchase.getProductId().equals("android.test.purchased")) {
			activity.billing.consume(purchase);
		}

		if (!result.isFailure()) {
			Log.i("PaperbackIAP", purchase.toString());
			if (PayloadEncoder.encode(key).equals(
					purchase.getDeveloperPayload())) {
				activity.onPurchased(key);

				if (NativeInterface.isEngineInitialised())
					NativeInterface.nativeOnPrefChanged("pref_key_" + key, "1");

			} else {
				Log.e("PaperbackIAP", "payload mismatch " + purchase);
			}
		}
	}
}
