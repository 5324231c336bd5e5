/*
 * Three kinds of change: an item added, removed or updated.
 */
package com.ixvatra.security.event;

public enum ChangeType {
	
    ADD, REMOVE, UPDATE
}
