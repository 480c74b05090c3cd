package com.welnerix.paperback.billing.iab;

/**
 * Part of the billing service stand-in: told when a purchase flow has finished; purchase is null
 * when nothing was bought.
 */
public interface PurchaseCallback {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
