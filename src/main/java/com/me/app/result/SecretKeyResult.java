/*
 * Result type that adds one secret string.
 */
package com.me.app.result;

public class SecretKeyResult extends MobileResult {

	private String secret;

	public String getSecret() {
		return secret;
	}
}
