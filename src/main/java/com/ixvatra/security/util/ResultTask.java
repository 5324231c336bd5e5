/*
 * Work unit that returns a value; TaskThread places it in Message.obj.
 */
package com.ixvatra.security.util;

public interface ResultTask {
    Object compute();
}
