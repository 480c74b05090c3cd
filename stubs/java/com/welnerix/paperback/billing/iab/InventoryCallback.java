package com.welnerix.paperback.billing.iab;

/**
 * Part of the billing service stand-in: told when an inventory query has finished.
 */
public interface InventoryCallback {
	void onInventoryQueried(BillingResult result, Inventory inventory);
}
