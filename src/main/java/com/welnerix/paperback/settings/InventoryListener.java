/*
 * Re-grants owned products after a billing inventory query by checking each purchase's developer
 * payload against the one encoded from its product id. A failed query is only logged. For each
 * match it calls the activity's onPurchased and, if the native engine is initialised, sets that
 * product's pref_key_ flag to "1" in the engine.
 */
package com.welnerix.paperback.settings;

import android.util.Log;

import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Inventory;
import com.welnerix.paperback.billing.iab.InventoryCallback;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.util.PayloadEncoder;
import com.welnerix.paperback.nativeinterface.NativeInterface;

class InventoryListener implements InventoryCallback
{
	final BaseSettingsActivity activity;
	
	InventoryListener(BaseSettingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onInventoryQueried(BillingResult result, Inventory inv) {
		if (result.isFailure()) {
			Log.e("PaperbackIAB", "Inventory query failed");
		} else {
			Log.d("PaperbackIAB", "Query inventory was successful.");

			for (String productId : inv.getProductIds()) {
				// The test product is skipped here; PurchaseListener consumes it instead.
				if (!productId.equals("android.test.purchased")) {
					Purchase purchase = inv.getPurchase(productId);
					if (purchase != null) {
						String expected = PayloadEncoder.encode(productId);
						// A purchase whose payload differs is logged and not granted.
						if (expected.equals(purchase.getDeveloperPayload())) {
							activity.onPurchased(productId);

							if (NativeInterface.isEngineInitialised())
								NativeInterface.nativeOnPrefChanged("pref_key_" + productId, "1");
						} else {
							Log.e("PaperbackIAP", "payload mismatch " + purchase);
						}
					}
				}
			}
		}
	}

}
