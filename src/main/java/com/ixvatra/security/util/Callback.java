/*
 * Single no-argument completion hook; TaskThread holds one only to decide whether a caught
 * exception is printed.
 */
package com.ixvatra.security.util;

public interface Callback {
    void onComplete();
}
