/*
 * Keeps one helper per database name in a static map, so every caller opening the same database
 * shares one SQLiteOpenHelper. SQLiteOpenHelper calls onCreate on the first open and onUpgrade
 * when the stored version is below the config's version. Each of these builds fresh hook objects
 * from the config's entity classes and calls them in turn.
 */
package com.ixvatra.security.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens the database that a DatabaseConfig names, one helper per database. Creating or upgrading
 * it runs the hooks of the config's entity classes, each made with its (Context) constructor, in
 * the config's order.
 */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final HashMap<String, DatabaseOpenHelper> instances = new HashMap<String, DatabaseOpenHelper>();

	private final Context context;

	private final DatabaseConfig config;

	private DatabaseOpenHelper(Context context, DatabaseConfig config) {
		super(context, config.getName(), null, config.getVersion());
		this.context = context;
		this.config = config;
	}

	public static synchronized DatabaseOpenHelper getInstance(Context context, DatabaseConfig config) {
		// The map is keyed by name only, so a later config with the same name gets the helper
		// built from the first config, whatever its version.
		DatabaseOpenHelper helper = instances.get(config.getName());
		if (helper == null) {
			helper = new DatabaseOpenHelper(context.getApplicationContext(), config);
			instances.put(config.getName(), helper);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New hook objects are built for each create or upgrade and are not kept afterwards.
		for (DatabaseCallback callback : getCallbacks()) {
			callback.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (DatabaseCallback callback : getCallbacks()) {
			callback.onUpgrade(db, oldVersion, newVersion);
		}
	}

	private List<DatabaseCallback> getCallbacks() {
		List<DatabaseCallback> callbacks = new ArrayList<DatabaseCallback>();
		for (Object entity : config.getEntityClasses()) {
			try {
				// Each entity class needs a public constructor taking a Context. If it has none,
				// or that constructor throws, the create or upgrade stops with
				// IllegalStateException.
				callbacks.add((DatabaseCallback) ((Class<?>) entity).getConstructor(Context.class)
						.newInstance(context));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("entity class " + entity, e);
			}
		}
		return callbacks;
	}
}
