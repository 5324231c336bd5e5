/*
 * Single no-argument callback for telling a listener that something changed.
 */
package com.ixvatra.security.event;

public interface ChangeListener {
	
    void onChanged();
}
