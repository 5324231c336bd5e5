/*
 * Holds one private static method whose body is an empty statement.
 */
package com.app.core.util;

public final class NoOpHelper {
	/**
	 * Do nothing.
	 * 
	 */
	private static void doNothing() {
		;
	}
}
