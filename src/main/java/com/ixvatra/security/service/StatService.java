package com.ixvatra.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started on screen-on (ServiceHub): runs AppStatTask off the main thread, then stops itself.
 */
public final class StatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new AppStatTask(StatService.this).run();
				stopSelf(startId);
			}
		}, "MoSecurity.StatService").start();
		return START_NOT_STICKY;
	}
}
