package com.appdata.db.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.core.data.AppStatDao;
import com.ixvatra.security.database.DatabaseCallback;

/**
 * The first entity of the app database: an upgrade drops the tables of the old version (with
 * their indexes), so that the entities after it create theirs anew.
 */
public final class AppDbHelper implements DatabaseCallback {

	public AppDbHelper(Context context) {
	}

	/** A new database holds no old tables. */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + AppStatDao.TABLE);
	}
}
