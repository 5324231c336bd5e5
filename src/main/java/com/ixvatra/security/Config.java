package com.ixvatra.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the app: the network timeout, and the addresses and device commands that the
 * preferences named com.drarivik.mguard_preferences may point elsewhere.
 */
public final class Config {

	public static final long TIMEOUT_MILLIS = 15000;

	public static final String PREFERENCES = "com.drarivik.mguard_preferences";

	/** The update, cloud query and report server; this machine unless set. */
	public static String getServerUrl(Context context) {
		return prefs(context).getString("server_url", "http://127.0.0.1:8686");
	}

	/** The root shell of the device. */
	public static String getSuCommand(Context context) {
		return prefs(context).getString("su_command", "su");
	}

	/** The system log reader of the device. */
	public static String getLogcatCommand(Context context) {
		return prefs(context).getString("logcat_command", "logcat -v brief ActivityManager:I *:S");
	}

	/** The process table tool of the device. */
	public static String getTopCommand(Context context) {
		return prefs(context).getString("top_command", "top -n 1 -d 1");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
