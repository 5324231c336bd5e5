package com.app.core.util;

/**
 * A database user that registers with DatabaseHelper, so that the helper's create and upgrade
 * steps reach it.
 */
public interface Session {
}
