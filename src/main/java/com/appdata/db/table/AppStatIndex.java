package com.appdata.db.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.core.data.AppStatDao;
import com.ixvatra.security.database.AppDatabaseConfig;
import com.ixvatra.security.database.DatabaseCallback;
import com.ixvatra.security.database.DatabaseOpenHelper;

/**
 * The index of the app statistics by package.
 */
public final class AppStatIndex implements DatabaseCallback {

	private final Context context;

	public AppStatIndex(Context context) {
		this.context = context;
	}

	/** Opens the app database, which creates it, its table and this index on first use. */
	public void open() {
		DatabaseOpenHelper.getInstance(context, AppDatabaseConfig.getInstance()).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX app_stat_package ON " + AppStatDao.TABLE + " (package)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
