package com.welnerix.paperback.billing.iab;

/**
 * Part of the billing service stand-in: the outcome of a billing call, 0 meaning success.
 */
public class BillingResult {
	public static final int OK = 0;
	public static final int BILLING_UNAVAILABLE = 3;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isFailure() {
		return response != OK;
	}

	public String getMessage() {
		return message;
	}
}
