/*
 * Callbacks to set up a new SQLite database and to move an existing one from oldVersion to
 * newVersion.
 */
package com.ixvatra.security.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback {
    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion);

}
