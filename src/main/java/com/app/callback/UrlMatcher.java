/*
 * Declares a test of a URL together with a timestamp and nonce, plus a reset.
 */
package com.app.callback;

public interface UrlMatcher {

	boolean matches(String url, String timestamp, String nonce);

	void reset();

}
