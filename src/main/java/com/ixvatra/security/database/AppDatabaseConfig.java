/*
 * Describes one database to code that reads a DatabaseConfig: a fixed file name, a schema version
 * and the three table classes it holds, handed out through one lazily created instance.
 */
package com.ixvatra.security.database;

import com.appdata.db.table.AppDbHelper;
import com.app.core.data.AppStatDao;
import com.appdata.db.table.AppStatIndex;

import java.util.ArrayList;
import java.util.List;

public final class AppDatabaseConfig implements DatabaseConfig {
    private static final int version = 112;

    private static AppDatabaseConfig instance = null;

    private static int priority = 100;

    public static AppDatabaseConfig getInstance() {
        if (AppDatabaseConfig.instance == null) {
            AppDatabaseConfig.instance = new AppDatabaseConfig();
        }

        return AppDatabaseConfig.instance;
    }

    public String getName() {
        return "mosecurity_app.db";
    }

    public int getVersion() {
        return AppDatabaseConfig.version;
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting later calls; the
     * classes always come in this order.
     */
    public List getEntityClasses() {
        List list = new ArrayList();
        list.add(AppDbHelper.class);

        list.add(AppStatDao.class);
        list.add(AppStatIndex.class);

        return list;
    }
}
