/*
 * Broadcast receiver that turns connectivity changes and screen on and off broadcasts into
 * MonitorManager notifications, passing the receiving Context and Intent as the two parameters.
 */
package com.ixvatra.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

// 网络状态及屏幕开关监视器。
public class MonitorNetworkConnectivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MonitorManager mm = MonitorManager.getInstance();
		// compareTo returning 0 means the strings are equal; any action other than these three is
		// ignored.
		if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
			// 网络变化。
			mm.notifyListeners(MonitorManager.TYPE_CONNECTIVITY, context, intent);
		} else if (action.compareTo(Intent.ACTION_SCREEN_ON) == 0) {
			// 屏幕打开。
			mm.notifyListeners(MonitorManager.TYPE_SCREEN_ON, context, intent);
		} else if (action.compareTo(Intent.ACTION_SCREEN_OFF) == 0) {
			// 屏幕关闭。
			mm.notifyListeners(MonitorManager.TYPE_SCREEN_OFF, context, intent);
		}
	}

	/**
	 * Each call registers a new receiver instance for the three actions, so repeated calls add
	 * further receivers.
	 */
	public static void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(new MonitorNetworkConnectivity(), filter);
	}
	
}
