package com.welnerix.paperback.billing.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the billing service stand-in: the purchases a query found, by product id.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public Inventory(Purchase... owned) {
		for (Purchase purchase : owned) {
			purchases.put(purchase.getProductId(), purchase);
		}
	}

	public List<String> getProductIds() {
		return new ArrayList<String>(purchases.keySet());
	}

	public Purchase getPurchase(String productId) {
		return purchases.get(productId);
	}
}
