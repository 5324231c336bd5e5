package com.ixvatra.security.lookup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvatra.security.model.RiskItem;

import java.io.File;

/**
 * Local store of scan verdicts keyed by the file MD5: the malware database (malware.db) or the
 * white (clean) database (white.db), both SQLite files in the app's database folder. A data
 * update replaces these files; ScanEng then reopens them.
 */
public class VirusDb {

	private static final String TABLE = "virus";

	private SQLiteDatabase mDb;

	public VirusDb(Context context, boolean white) {
		File file = context.getDatabasePath(white ? "white.db" : "malware.db");
		file.getParentFile().mkdirs();
		mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (md5 TEXT PRIMARY KEY, score INTEGER,"
				+ " level INTEGER, summary TEXT, detail TEXT, extra TEXT)");
	}

	/** The stored verdict of the file with this MD5, or null. */
	public synchronized RiskItem findByMd5(String md5) {
		Cursor c = mDb.query(TABLE, new String[] { "score", "level", "summary", "detail", "extra" },
				"md5 = ?", new String[] { md5 }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			RiskItem item = new RiskItem();
			item.title = md5;
			item.score = c.getInt(0);
			item.level = c.getInt(1);
			item.summary = c.getString(2);
			item.detail = c.getString(3);
			item.extra = c.getString(4);
			return item;
		} finally {
			c.close();
		}
	}

	/** Stores the verdict under item.title (the MD5), replacing an earlier one. */
	public synchronized void save(RiskItem item) {
		ContentValues values = new ContentValues();
		values.put("md5", item.title);
		values.put("score", item.score);
		values.put("level", item.level);
		values.put("summary", item.summary);
		values.put("detail", item.detail);
		values.put("extra", item.extra);
		mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void close() {
		mDb.close();
	}
}
