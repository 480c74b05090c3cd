package com.welnerix.paperback.billing.iab;

/**
 * Part of the billing service stand-in: one owned product and the developer payload it was bought
 * with. The stand-in itself never makes one; only a test's own call does.
 */
public class Purchase {
	private final String productId;
	private final String developerPayload;

	public Purchase(String productId, String developerPayload) {
		this.productId = productId;
		this.developerPayload = developerPayload;
	}

	public String getProductId() {
		return productId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase(" + productId + ", payload " + developerPayload + ")";
	}
}
