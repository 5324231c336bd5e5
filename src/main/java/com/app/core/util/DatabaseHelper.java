package com.app.core.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final Set sessions = new HashSet();

	private static int version = 1;

	private DatabaseHelper(final Context context, final String dbname) {
		super(context, dbname, null, version);
	}

	private static SQLiteDatabase openDatabase(final Context context, final String dbname) {
		final SQLiteOpenHelper helper = new DatabaseHelper(context, dbname);
		return helper.getWritableDatabase();
	}

	/**
	 * Closes the {@link Cursor} and then the {@link SQLiteDatabase}, each only if it is not null.
	 * 
	 * @param db
	 * @param cursor
	 */
	private static void closeQuietly(final SQLiteDatabase db, final Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * @return the version
	 */
	private static int getVersion() {
		return version;
	}

	/**
	 * Sets the database version to 4.
	 */
	public static void bumpVersion() {
		version = 4;
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		for (final Object session : sessions) {
		}
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		for (final Object session : sessions) {
		}
	}

	private static void register(final Session session) {
		DatabaseHelper.sessions.add(session);
	}

	/**
	 * Removes the sessions of the given class name from the registered sessions.
	 */
	private static void unregister(final String className) {
		for (final Iterator it = DatabaseHelper.sessions.iterator(); it.hasNext();) {
			if (it.next().getClass().getName().equals(className)) {
				it.remove();
			}
		}
	}
}
