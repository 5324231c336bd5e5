/*
 * Keeps one shared instance each of a database helper, two VirusDb variants (built with true and
 * false), an AppStatDao and an AppStatIndex for the whole process, each built on first request
 * from the caller's Context. Each getter reads its volatile field and, only when it is null, takes
 * that field's own lock and checks again before constructing, so racing first calls build a single
 * object and later calls never lock. Loading the class runs DatabaseHelper.bumpVersion() once,
 * before any getter can be called.
 */
package com.ixvatra.security.database;

import android.content.Context;
import android.os.Build;

import com.app.core.util.DatabaseHelper;
import com.appdata.db.table.AppDbHelper;
import com.app.core.data.AppStatDao;
import com.appdata.db.table.AppStatIndex;
import com.ixvatra.security.lookup.VirusDb;

public final class DatabaseHolder {
    private static volatile AppDbHelper dbHelper = null;
    private static volatile VirusDb syncCache = null;
    private static volatile VirusDb nonSyncCache = null;
    private static volatile AppStatDao store = null;
    private static volatile AppStatIndex index = null;

    static {
        DatabaseHelper.bumpVersion();
    }

    // Each instance is created lazily with double-checked locking.
    private static AppDbHelper getDbHelper(Context context) {
        if (dbHelper == null) {
            synchronized (dbHelperLock) {
                if (dbHelper == null) {
                    dbHelper = new AppDbHelper(context);
                }
            }
        }
        return dbHelper;
    }

    private static VirusDb getSyncCache(Context context) {
        if (syncCache == null) {
            synchronized (syncCacheLock) {
                if (syncCache == null) {
                    syncCache = new VirusDb(context, true);
                }
            }
        }
        return syncCache;
    }

    private static VirusDb getNonSyncCache(Context context) {
        if (nonSyncCache == null) {
            synchronized (nonSyncCacheLock) {
                if (nonSyncCache == null) {
                    nonSyncCache = new VirusDb(context, false);
                }
            }
        }
        return nonSyncCache;
    }

    /**
     * Each lazily built field has its own monitor, so building one object never waits on the
     * construction of another.
     */
    private static Object dbHelperLock = new Object();

    private static Object nonSyncCacheLock = new Object();

    private static Object syncCacheLock = new Object();

    private static Object storeLock = new Object();

    private static Object indexLock = new Object();

    private static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);



	/**
	 * The Context given on the first call is the one the store is built with; later calls return
	 * that same object and ignore their argument.
	 */
	public static AppStatDao getStore(Context context) {
		if (store == null) {
			synchronized (storeLock) {
				if (store == null) {
					store = new AppStatDao(context);
				}
			}
		}
		return store;
	}

	public static AppStatIndex getIndex(Context context) {
		if (index == null) {
			synchronized (indexLock) {
				if (index == null) {
					index = new AppStatIndex(context);
				}
			}
		}
		return index;
	}

}
