package com.ixvatra.security;

import android.content.Context;

import com.drarivik.mguard.smarttv.ScanEng;

/**
 * Holds the one started ScanEng that the scan screen, the net query and the real-time protection
 * share. init runs on a thread with a Looper (the main thread), which ScanEng.startup needs.
 */
public final class ServiceHub {

	private static final ServiceHub INSTANCE = new ServiceHub();

	private ScanEng mScanEng;

	public static ServiceHub getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context) {
		if (mScanEng != null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		mScanEng = new ScanEng();
		mScanEng.startup(appContext);
	}

	/** The shared engine; init must have run. */
	public ScanEng getScanEng() {
		return mScanEng;
	}
}
