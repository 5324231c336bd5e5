/*
 * Contract for a component that can be started and stopped.
 */
package com.app.core.data.api;

public interface Lifecycle {
	void start();

	void stop();
}
