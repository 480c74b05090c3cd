package com.welnerix.paperback.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The developer payload a purchase of a product carries: the same for the same product, different
 * for different ones.
 */
public class PayloadEncoder {
	public static String encode(String productId) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(("com.welnerix.paperback:" + productId).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
