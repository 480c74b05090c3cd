package com.welnerix.paperback.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Inventory;
import com.welnerix.paperback.billing.iab.InventoryCallback;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.billing.iab.PurchaseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service. It answers unpaid: an inventory query succeeds
 * with nothing owned, and every purchase flow fails as billing unavailable, with no purchase.
 */
public class BillingHelper {
	private static final String TAG = "BillingHelper";
	private static final List<PurchaseCallback> purchaseListeners = new ArrayList<PurchaseCallback>();

	public static synchronized void addPurchaseListener(PurchaseCallback listener) {
		if (!purchaseListeners.contains(listener)) {
			purchaseListeners.add(listener);
		}
	}

	public static synchronized void removePurchaseListener(PurchaseCallback listener) {
		purchaseListeners.remove(listener);
	}

	public void startSetup(Activity activity, InventoryCallback callback) {
		Log.d(TAG, "inventory queried: nothing owned");
		callback.onInventoryQueried(new BillingResult(BillingResult.OK, "Inventory refresh successful."),
				new Inventory());
	}

	public void launchPurchaseFlow(String productId, String payload, int requestCode) {
		Log.d(TAG, "purchase of " + productId + " asked (request " + requestCode + ")");
		BillingResult unavailable = new BillingResult(BillingResult.BILLING_UNAVAILABLE,
				"Billing unavailable: " + productId + " not bought");
		List<PurchaseCallback> listeners;
		synchronized (BillingHelper.class) {
			listeners = new ArrayList<PurchaseCallback>(purchaseListeners);
		}
		for (PurchaseCallback listener : listeners) {
			listener.onPurchaseFinished(unavailable, null);
		}
	}

	public void consume(Purchase purchase) {
		Log.d(TAG, "consumed " + purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
