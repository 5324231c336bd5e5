package com.ixvatra.security.watcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.drarivik.mguard.smarttv.ScanEng;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.ProtectionStats;
import com.ixvatra.security.ServiceHub;
import com.ixvatra.security.model.RiskItem;
import com.ixvatra.security.ui.WarningDialog;
import com.ixvatra.security.util.NetworkUtils;

import java.io.File;

/**
 * Handles the watchers' events off the UI thread: counts a download or an app open, scans the
 * file or the package's file once with the shared ScanEng, and shows the warning for a threat.
 */
final class EventThread extends HandlerThread implements Handler.Callback {

	private final FileWatchManager manager;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private Handler handler;

	EventThread(FileWatchManager manager) {
		super("MoSecurity.EventThread");
		this.manager = manager;
	}

	@Override
	public synchronized void start() {
		super.start();
		handler = new Handler(getLooper(), this);
	}

	/** Drops the queued events and returns only once the one being handled, if any, is done. */
	@Override
	public boolean quit() {
		boolean quit = super.quit();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return quit;
	}

	void postEvent(Object obj, int event, String path) {
		handler.obtainMessage(event, new Object[] { obj, path }).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Object[] args = (Object[]) msg.obj;
		handleEvent(args[0], (String) args[1]);
		return true;
	}

	/**
	 * A download event carries the file path; the package and process events carry a package
	 * name, whose installed file is scanned. Installs are counted by PackageReceiver.
	 */
	private void handleEvent(Object source, String path) {
		Context context = manager.context;
		ProtectionStats stats = ProtectionStats.getInstance(context);
		String packageName = null;
		String filePath = path;
		String name = new File(path).getName();
		if (source instanceof SdCardWatcher) {
			stats.setDownloadCount(stats.getDownloadCount() + 1);
		} else {
			if (source instanceof ProcessWatcher) {
				stats.setOpenCount(stats.getOpenCount() + 1);
			}
			try {
				ApplicationInfo appInfo = manager.packageManager.getApplicationInfo(path, 0);
				packageName = path;
				filePath = appInfo.publicSourceDir;
				name = manager.packageManager.getApplicationLabel(appInfo).toString();
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}
		}
		if (filePath == null || !manager.storage.record(new File(filePath))) {
			return;
		}
		int flags = ScanEng.ENG_LOCAL;
		if (NetworkUtils.hasActiveNetwork(context)) {
			flags |= ScanEng.ENG_CLOUND;
		}
		RiskItem risk = ServiceHub.getInstance().getScanEng().scanFile(filePath, flags, null);
		if (risk.isMax()) {
			showWarning(context, packageName, filePath, name);
		}
	}

	/**
	 * OK uninstalls the app through the system uninstall screen, or deletes the downloaded file.
	 */
	private void showWarning(final Context context, final String packageName, final String filePath,
			final String name) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				final WarningDialog dialog = new WarningDialog(context);
				if (packageName != null) {
					dialog.setTextValues(context.getString(R.string.bg_warning_install, name),
							context.getString(R.string.fm_opr_uninstall), null);
				} else {
					dialog.setTextValues(context.getString(R.string.bg_warning_download, name),
							context.getString(R.string.bg_warning_delete), null);
				}
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (packageName != null) {
							Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							new File(filePath).delete();
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
}
