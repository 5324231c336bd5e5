package com.ixvatra.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The protection figures kept in the shared preferences: first install, last update check, and
 * the counts of watched downloads, installs and app opens. The install count and the package
 * event count are one value.
 */
public final class ProtectionStats {

	private static final String KEY_FIRST_INSTALL = "first_install_time";
	private static final String KEY_LAST_UPDATE = "last_update_time";
	private static final String KEY_DOWNLOAD_COUNT = "download_count";
	private static final String KEY_PACKAGE_EVENT_COUNT = "package_event_count";
	private static final String KEY_OPEN_COUNT = "open_count";
	private static final String KEY_DUMMY_PASSWORD = "dummy_password";

	private static ProtectionStats instance;

	private final Context context;
	private final SharedPreferences prefs;

	private ProtectionStats(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized ProtectionStats getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new ProtectionStats(appContext);
		}
		return instance;
	}

	/**
	 * True only on the first call after the app is installed; that call records the install time.
	 */
	public synchronized boolean isFirstInstall() {
		if (prefs.contains(KEY_FIRST_INSTALL)) {
			return false;
		}
		prefs.edit().putLong(KEY_FIRST_INSTALL, System.currentTimeMillis()).commit();
		return true;
	}

	public void setLastUpdateTime(long time) {
		prefs.edit().putLong(KEY_LAST_UPDATE, time).commit();
	}

	/** The dummy password is on while one is stored (PasswordManager keeps it). */
	public boolean isDummyPasswordEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DUMMY_PASSWORD, null) != null;
	}

	public int getDownloadCount() {
		return prefs.getInt(KEY_DOWNLOAD_COUNT, 0);
	}

	public void setDownloadCount(int count) {
		prefs.edit().putInt(KEY_DOWNLOAD_COUNT, count).commit();
	}

	public int getInstallCount() {
		return getPackageEventCount();
	}

	public int getPackageEventCount() {
		return prefs.getInt(KEY_PACKAGE_EVENT_COUNT, 0);
	}

	public void setPackageEventCount(int count) {
		prefs.edit().putInt(KEY_PACKAGE_EVENT_COUNT, count).commit();
	}

	public int getOpenCount() {
		return prefs.getInt(KEY_OPEN_COUNT, 0);
	}

	public void setOpenCount(int count) {
		prefs.edit().putInt(KEY_OPEN_COUNT, count).commit();
	}
}
