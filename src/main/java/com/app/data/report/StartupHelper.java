package com.app.data.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixvatra.security.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the startup report (the app and the device it runs on) to the report server,
 * Config.getServerUrl + "/report", as a form POST.
 */
public final class StartupHelper {

	private static final String TAG = "MoSecurity.StartupHelper";

	/** The application whose start was reported. */
	private static Context sReported;

	/**
	 * Once per start of the app: a later call with the same application sends nothing. The post
	 * runs on a thread of its own, so callers on the main thread are not held up.
	 */
	public static synchronized void report(Context context) {
		if (sReported == context.getApplicationContext()) {
			return;
		}
		sReported = context.getApplicationContext();
		final String url = Config.getServerUrl(context) + "/report";
		final String body = buildReport(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(url, body);
			}
		}, TAG).start();
	}

	private static String buildReport(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.getMessage());
		}
		return "package=" + encode(context.getPackageName()) + "&version=" + encode(version)
				+ "&model=" + encode(Build.MODEL) + "&sdk=" + Build.VERSION.SDK_INT;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static void post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((int) Config.TIMEOUT_MILLIS);
			conn.setReadTimeout((int) Config.TIMEOUT_MILLIS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			Log.d(TAG, "report: " + conn.getResponseCode());
		} catch (IOException e) {
			Log.d(TAG, "report failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
