package com.app.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixvatra.security.ProtectionStats;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores and checks the safe password and the dummy password in the default {@link SharedPreferences}.
 */
public final class PasswordManager {
	private static int RESULT_NONE = 0;
	private static int RESULT_SAFE = 1;// Safe password
	private static int RESULT_DUMMY = 2;// Dummy password

	private final Context context;

	private PasswordManager(final Context context) {
		this.context = context;
	}

	/**
	 * Migrates the plain {@link #KEY_PASSWORD} in {@link SharedPreferences} to the hashed {@link #KEY_SAFE_PASSWORD}
	 * and creates a password manager.
	 * 
	 * The plain password is always removed; it is only stored hashed if no hashed password exists yet.
	 * 
	 * @param context
	 * @return A new password manager.
	 */
	private static PasswordManager create(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String pwd = prefs.getString(KEY_PASSWORD, null);
		// Automatically migrate any single-version-1 passwords to hashed passwords.
		if (pwd != null) {
			final SharedPreferences.Editor editor = prefs.edit();// need to call commit or apply to save change.
			// Remove version 1 pass.
			editor.remove(KEY_PASSWORD);
			final String hashedpass = prefs.getString(KEY_SAFE_PASSWORD, null);
			if (hashedpass == null) {
				editor.putString(KEY_SAFE_PASSWORD, PasswordManager.hashPassword(pwd));
			}
			editor.commit();
		}
		return new PasswordManager(context);
	}

	/**
	 * Migrates the plain {@link #KEY_PASSWORD} in {@link SharedPreferences} to the hashed {@link #KEY_SAFE_PASSWORD}.
	 * 
	 * The plain password is always removed; it is only stored hashed if no hashed password exists yet.
	 * 
	 * @param context
	 */
	private static void migrateLegacyPassword(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String pwd = prefs.getString(KEY_PASSWORD, null);
		// Automatically migrate any single-version-1 passwords to hashed passwords.
		if (pwd != null) {
			final SharedPreferences.Editor editor = prefs.edit();// need to call commit or apply to save change.
			// Remove version 1 pass.
			editor.remove(KEY_PASSWORD);
			final String hashedpass = prefs.getString(KEY_SAFE_PASSWORD, null);
			if (hashedpass == null) {
				editor.putString(KEY_SAFE_PASSWORD, PasswordManager.hashPassword(pwd));
			}
			editor.commit();
		}
	}

	/**
	 * Checks a given password against the stored safe password and, if enabled, the dummy password.
	 * 
	 * @param pwd
	 *            The password to match with the existing password
	 * @return {@link #RESULT_SAFE}, {@link #RESULT_DUMMY} or {@link #RESULT_NONE}
	 */
	private int checkPassword(final String pwd) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int result = RESULT_NONE;
		if (PasswordManager.hashPassword(pwd).equals(
			prefs.getString(KEY_SAFE_PASSWORD, PasswordManager.hashPassword("")))) {
			result = RESULT_SAFE;
		} else {
			if (ProtectionStats.getInstance(context).isDummyPasswordEnabled()) {
				if (pwd.equals(prefs.getString(KEY_DUMMY_PASSWORD, ""))) {
					result = RESULT_DUMMY; // Dummy password matched
				}
			}
		}
		return result;
	}

	/**
	 * Check Password
	 * 
	 * @param pwd
	 *            The password to match with the existing password
	 * @param isDummy
	 *            True if checking the dummy password
	 * @return {@link #RESULT_SAFE}, {@link #RESULT_DUMMY} or {@link #RESULT_NONE}
	 */
	private int checkPasswordType(final String pwd, final boolean isDummy) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int result = RESULT_NONE;
		if (isDummy) {
			if (pwd.equals(prefs.getString(KEY_DUMMY_PASSWORD, PasswordManager.hashPassword("")))) {
				result = RESULT_DUMMY;
			}
		} else {
			if (PasswordManager.hashPassword(pwd).equals(prefs.getString(KEY_SAFE_PASSWORD, ""))) {
				result = RESULT_SAFE;
			}
		}
		return result;
	}

	/**
	 * Sets a password.
	 * 
	 * @param oldpwd
	 *            The old password; only checked if a password of this type is already set
	 * @param pwd
	 *            The new password
	 * @param confpwd
	 *            The confirmed password
	 * @param isDummy
	 *            Setting or modifying the dummy password
	 * @return True if the new password was set successfully
	 */
	private boolean setPassword(final String oldpwd, final String pwd, final String confpwd, final boolean isDummy) {
		if (!pwd.equals(confpwd)) {
			return false;
		} else if (TextUtils.isEmpty(pwd)) {
			return false;
		} else {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String key = isDummy ? KEY_DUMMY_PASSWORD : KEY_SAFE_PASSWORD;
			// Verify old password
			final boolean isPwdSet = PreferenceManager.getDefaultSharedPreferences(context).getString(
				(isDummy ? KEY_DUMMY_PASSWORD : KEY_SAFE_PASSWORD), null) != null;
			if (isPwdSet && checkPasswordType(oldpwd, isDummy) == RESULT_NONE) {
				return false;
			}
			final SharedPreferences.Editor editor = prefs.edit();
			if (pwd.length() == 0) {
				editor.remove(key);
			} else {
				final String pwString = isDummy ? pwd : PasswordManager.hashPassword(pwd);
				editor.putString(key, pwString);
			}
			editor.commit();
			return true;
		}
	}

	/**
	 * Sets the dummy password in {@link SharedPreferences} to the new value specified, or removes it if empty.
	 * 
	 * @param pwd
	 *            The new password
	 * @return True if the new password was saved successfully
	 */
	private boolean setDummyPassword(final String pwd) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (pwd.length() == 0) {
			editor.remove(KEY_DUMMY_PASSWORD);
		} else {
			editor.putString(KEY_DUMMY_PASSWORD, pwd);
		}
		return editor.commit();
	}

	/**
	 * Checks whether a password exists and is set in the default {@link SharedPreferences}.
	 * 
	 * @return <code>true</code> if there is any password; otherwise <code>false</code>
	 */
	private boolean hasAnyPassword() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SAFE_PASSWORD, null) != null
			|| ProtectionStats.getInstance(context).isDummyPasswordEnabled();
	}

	private boolean hasPasswordType(final boolean isDummy) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
			(isDummy ? KEY_DUMMY_PASSWORD : KEY_SAFE_PASSWORD), null) != null;
	}

	/**
	 * Hashes a password with SHA-1 and URL-encodes the result.
	 * 
	 * @param pwd
	 *            The password to hash
	 * @return The hashed password
	 */
	private static String hashPassword(final String pwd) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("sha-1");
			return URLEncoder.encode(new String(digest.digest(pwd.getBytes())));
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private static final String KEY_PASSWORD = "password";
	private static String KEY_SAFE_PASSWORD = "safe_password";
	private static String KEY_DUMMY_PASSWORD = "dummy_password";

}
