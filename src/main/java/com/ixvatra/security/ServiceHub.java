package com.ixvatra.security;

import android.content.Context;
import android.content.Intent;

import com.drarivik.mguard.smarttv.ScanEng;
import com.ixvatra.security.monitor.MonitorListener;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.monitor.MonitorNetworkConnectivity;
import com.ixvatra.security.service.ReportService;
import com.ixvatra.security.service.StatService;
import com.ixvatra.security.util.NetworkUtils;

/**
 * Holds the one started ScanEng that the scan screen, the net query and the real-time protection
 * share. init runs on a thread with a Looper (the main thread), which ScanEng.startup needs.
 * init also registers the network and screen receiver: a network that comes up starts
 * ReportService (the startup report, unless already sent), the screen turning on starts
 * StatService (app statistics).
 */
public final class ServiceHub implements MonitorListener {

	private static final ServiceHub INSTANCE = new ServiceHub();

	private ScanEng mScanEng;

	private Context mContext;

	public static ServiceHub getInstance() {
		return INSTANCE;
	}

	/**
	 * Once per application; a later call with the same application does nothing. An engine of
	 * another application (an earlier one in the same process) is shut down and replaced.
	 */
	public synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		if (mContext == appContext) {
			return;
		}
		if (mScanEng != null) {
			mScanEng.shutdown();
		}
		mContext = appContext;
		mScanEng = new ScanEng();
		mScanEng.startup(appContext);
		MonitorNetworkConnectivity.register(appContext);
		MonitorManager.getInstance().addListener(MonitorManager.TYPE_CONNECTIVITY, this);
		MonitorManager.getInstance().addListener(MonitorManager.TYPE_SCREEN_ON, this);
	}

	/** The shared engine; init must have run. */
	public ScanEng getScanEng() {
		return mScanEng;
	}

	/** param1 is the receiver's Context. Later listeners are always notified too (1, CONTINUE). */
	@Override
	public int monitorNotify(int type, Object param1, Object param2) {
		Context context = (Context) param1;
		if (type == MonitorManager.TYPE_CONNECTIVITY && NetworkUtils.hasActiveNetwork(context)) {
			context.startService(new Intent(context, ReportService.class));
		} else if (type == MonitorManager.TYPE_SCREEN_ON) {
			context.startService(new Intent(context, StatService.class));
		}
		return 1;
	}
}
