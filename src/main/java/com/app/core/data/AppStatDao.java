package com.app.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.model.BlockItem;

/**
 * The app statistics table: one row a package with its label and how often it was seen running.
 * A BlockItem carries the package in phone, the label in sortKey and the count in rowId.
 */
public final class AppStatDao extends BaseDao {

	public static final String TABLE = "app_stat";

	private static final String[] COLUMNS = { "package", "label", "count" };

	public AppStatDao(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " package TEXT NOT NULL, label TEXT, count INTEGER NOT NULL DEFAULT 0)");
	}

	/** AppDbHelper has dropped the old table by now. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** The package's record, or null when it has none. */
	public BlockItem findByPackage(String pkgName) {
		Cursor cursor = openDatabase().query(TABLE, COLUMNS, "package = ?", new String[] { pkgName },
				null, null, null);
		try {
			return cursor.moveToFirst() ? (BlockItem) mapRow(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public void insert(BlockItem appStat) {
		openDatabase().insert(TABLE, null, toValues(appStat));
	}

	public void update(BlockItem appStat) {
		openDatabase().update(TABLE, toValues(appStat), "package = ?", new String[] { appStat.getPhone() });
	}

	@Override
	protected Object mapRow(Cursor cursor) {
		BlockItem appStat = new BlockItem();
		appStat.setPhone(cursor.getString(0));
		appStat.setSortKey(cursor.getString(1));
		appStat.setRowId(cursor.getLong(2));
		return appStat;
	}

	private static ContentValues toValues(BlockItem appStat) {
		ContentValues values = new ContentValues();
		values.put("package", appStat.getPhone());
		values.put("label", appStat.getSortKey());
		values.put("count", appStat.getRowId());
		return values;
	}
}
