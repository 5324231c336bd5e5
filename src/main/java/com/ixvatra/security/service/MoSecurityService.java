/*
 * Background service whose onBind returns null and whose onCreate brings up the app's parts in
 * order: the service hub, a startup report when a network is active, the monitor singleton, the
 * security controller and the file watcher, then the acceleration service if a stored preference
 * asks for it. onDestroy releases the file watcher set up in onCreate. The private helpers each
 * repeat one of these steps on their own.
 */
package com.ixvatra.security.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drarivik.mguard.smarttv.AccelerateService;
import com.app.data.report.StartupHelper;
import com.ixvatra.security.Config;
import com.ixvatra.security.ServiceHub;
import com.ixvatra.security.download.SecurityController;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.util.NetworkUtils;
import com.ixvatra.security.watcher.FileWatchManager;

public final class MoSecurityService extends Service {

	private final static String TAG = "MoSecurity.MoSecurityService";
	private final long timeoutMillis = Config.TIMEOUT_MILLIS;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public MoSecurityService() {
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		Log.d(TAG, "startService");

		ServiceHub.getInstance().init(this);
		
		Context context = getApplicationContext();
		
		if(NetworkUtils.hasActiveNetwork(context)){
			StartupHelper.report(context);
		}
		
		// Called only for its side effect of creating the MonitorManager singleton and its
		// per-type lists.
		MonitorManager.getInstance();
		
        SecurityController.getInstance().init();
        
        FileWatchManager.getInstance().init(this);
        
        context = getApplicationContext();
		
		// The flag is read from a private preferences file and defaults to false, so the
		// acceleration service starts only when true was stored.
		boolean isTimingAccelerate = context.getSharedPreferences("com.drarivik.mguard_preferences", Context.MODE_PRIVATE).getBoolean("isTimingAccelerate", false);
		if(isTimingAccelerate){
			Intent timigngAccelerateIntent = new Intent(context, AccelerateService.class);
			context.startService(timigngAccelerateIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileWatchManager.getInstance().release();
	}

	private static void initSecurityManager() {
        SecurityController.getInstance().init();
	}
	
	private void startTimingAccelerate() {
		Context context = getApplicationContext();
		boolean isTimingAccelerate = context.getSharedPreferences("com.drarivik.mguard_preferences", Context.MODE_PRIVATE).getBoolean("isTimingAccelerate", false);
		if(isTimingAccelerate){
			Intent timigngAccelerateIntent = new Intent(context, AccelerateService.class);
			context.startService(timigngAccelerateIntent);
		}
		
	}

	private void initMonitor() {
		Context context = getApplicationContext();
		
		if(NetworkUtils.hasActiveNetwork(context)){
			StartupHelper.report(context);
		}
		
		MonitorManager.getInstance();
	}

	/**
	 * Pairs with unregisterCallback: the file watcher is set up with this service here and
	 * released there.
	 */
	private void registerCallback() {
		FileWatchManager.getInstance().init(this);
	}

	private static void unregisterCallback() {
		FileWatchManager.getInstance().release();
	}
}
