/*
 * Final class that declares no members.
 */
package com.app.core.util;

public final class EmptyHolder {
}
