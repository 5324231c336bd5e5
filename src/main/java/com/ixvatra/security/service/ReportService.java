package com.ixvatra.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when a network comes up (ServiceHub): runs ReportTask off the main thread, then stops
 * itself.
 */
public final class ReportService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ReportTask(ReportService.this).run();
				stopSelf(startId);
			}
		}, "MoSecurity.ReportService").start();
		return START_NOT_STICKY;
	}
}
