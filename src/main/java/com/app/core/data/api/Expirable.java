/*
 * Contract for a value with a timestamp that can report expiry and be refreshed.
 */
package com.app.core.data.api;

public interface Expirable {
	long getTimestamp();

	boolean isExpired();

	void refresh();
}
