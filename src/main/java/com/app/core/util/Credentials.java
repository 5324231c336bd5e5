package com.app.core.util;

import android.text.TextUtils;

public final class Credentials {

	private static String user;
	private static String secret;
	private static volatile String cachedToken;

	private static void setCredentials(final String user, final String secret) {
		Credentials.user = user;
		Credentials.secret = secret;
	}

	/**
	 * Returns whether both stored values are set and equal the given ones; the user ignores case.
	 */
	private static boolean matchesCredentials(final String user, final String secret) {
		return !TextUtils.isEmpty(Credentials.user) && !TextUtils.isEmpty(Credentials.secret)
			&& Credentials.user.equalsIgnoreCase(user) && Credentials.secret.equals(secret);
	}
}
