/*
 * Base for data-access classes that read rows from the app database and turn each row into an
 * object through the subclass's mapRow. openDatabase asks DatabaseOpenHelper.getInstance, given
 * the context and the app config, for a writable database. queryAll runs an unfiltered query on
 * one table, maps every row in order, then closes the cursor but leaves the database open.
 */
package com.app.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvatra.security.database.AppDatabaseConfig;
import com.ixvatra.security.database.DatabaseCallback;
import com.ixvatra.security.database.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao implements DatabaseCallback {

	private final Context context;

	public BaseDao(final Context context) {
		this.context = context;
	}

	/**
	 * A helper is fetched and asked for a writable database on each call; nothing here closes that
	 * database.
	 */
	protected SQLiteDatabase openDatabase() {
		final SQLiteOpenHelper helper = DatabaseOpenHelper.getInstance(context, AppDatabaseConfig.getInstance());
		return helper.getWritableDatabase();
	}

	private List readAll(final Cursor cursor) {
		final int num = cursor.getCount();
		final List result = new ArrayList();
		cursor.moveToFirst();
		for (int at = 0; !cursor.isAfterLast() && at < num; at++) {
			result.add(mapRow(cursor));
			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Maps at most max rows, starting from the first row; a max of zero or less gives an empty
	 * list.
	 */
	private List readUpTo(final Cursor cursor, final int max) {
		final List result = new ArrayList();
		cursor.moveToFirst();
		for (int at = 0; !cursor.isAfterLast() && at < max; at++) {
			result.add(mapRow(cursor));
			cursor.moveToNext();
		}
		return result;
	}

	protected final List queryAll(final String tablename, final String sortColumn, final String... columns) {
		final Cursor cursor = openDatabase().query(tablename, columns, null, null, null, null, sortColumn);
		final int num = cursor.getCount();
		final List result = new ArrayList();
		cursor.moveToFirst();
		// The loop ends at the cursor's end or at the row count read before it, whichever comes
		// first. For an empty table, moveToFirst fails and isAfterLast is already true, so the
		// list stays empty.
		for (int at = 0; !cursor.isAfterLast() && at < num; at++) {
			result.add(mapRow(cursor));
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Maps the cursor's current row to an object.
	 */
	protected abstract Object mapRow(final Cursor cursor);
}
