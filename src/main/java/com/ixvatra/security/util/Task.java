/*
 * Work unit with no result; TaskThread runs it before any ResultTask.
 */
package com.ixvatra.security.util;

public interface Task {
    void execute();
}
