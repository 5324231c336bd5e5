/*
 * Empty final class with only a public no-argument constructor.
 */
package com.ixvatra.security.service;

public final class Placeholder {

	public Placeholder() {
		
	}
	
}
