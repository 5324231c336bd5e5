package com.ixvatra.security;

import android.app.Application;
import android.content.Context;

/**
 * The application object: keeps the running instance so that code without a Context of its own
 * (download tasks, the native loader) can reach the application.
 */
public class MoSecurityApplication extends Application {

	private static MoSecurityApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MoSecurityApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}
}
