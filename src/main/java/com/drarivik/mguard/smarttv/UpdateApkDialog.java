/*
 * Runs one APK download with a progress dialog. startUpdate builds the dialog using the expected
 * size from the check result, registers this object with MonitorManager and hands the DownloadTask
 * to UpdateSource. monitorNotify turns task stages into handler messages that set the maximum,
 * update the progress or signal completion. Cancel and dismiss both set stop and cancel the task,
 * and dismiss also unregisters. So stopUpdate, called from MainActivity, ends the monitoring too.
 */
package com.drarivik.mguard.smarttv;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.hoi.widget.ProgressBarDialog;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.download.DownloadTask;
import com.ixvatra.security.download.UpdateSource;
import com.ixvatra.security.download.UpdateTask;
import com.ixvatra.security.monitor.MonitorListener;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.util.SizeFormatter;

/**
 * Shows APK download progress and forwards completion to MainActivity.upDateHandler with what
 * UPDATE_UPDATE_APK.
 * Monitor callbacks go through updateApkHandler, so dialog changes happen on the thread that built
 * this object.
 */
class UpdateApkDialog implements MonitorListener {
	/**
	 * Message codes for updateApkHandler only; they are separate from MainActivity's codes.
	 */
	private static final int INIT_MAX = 0;
	private static final int SET_PROGRESS = 1;
	private static final int COMPLETED = 2;
	
	final MainActivity activity;
	public DownloadTask   updateApk;
	ProgressBarDialog progressDialog;
	/**
	 * Set by cancel or dismiss. It is checked before COMPLETED is posted and again when it is
	 * handled, so a cancel between the two still suppresses the result.
	 */
	boolean stop;
	private Handler updateApkHandler;
	
	/**
	 * progressDialog is null until startUpdate runs. Handler messages arrive only after
	 * startUpdate registers the listener, and by then the dialog exists.
	 */
	UpdateApkDialog(final MainActivity activity) {
		super();
		this.activity = activity;
		this.updateApk = new DownloadTask();
		this.stop = false;
		updateApkHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case INIT_MAX: 
				{
					// Replaces the maximum taken from result.size with the task's own totalBytes.
					int max = (Integer) msg.obj;
					progressDialog.setMaxProgress(max);
				}
					break;
				case SET_PROGRESS:
				{
					int progress = (Integer)msg.obj;
					progressDialog.setCurrentProgress(progress);
				}
					break;
				case COMPLETED:
				{
					if(!stop)
					{
						Message.obtain(activity.upDateHandler, MainActivity.UPDATE_UPDATE_APK, UpdateApkDialog.this).sendToTarget();
					}
				}
					break;
				}
			}
		};
	}
	
	/**
	 * updateCheck must hold a result; its size sets the initial maximum and the total size text.
	 */
	public void startUpdate(UpdateTask updateCheck) {
		progressDialog = ProgressBarDialog.create(activity);
		progressDialog.addButton(DialogInterface.BUTTON2, activity.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stop = true;
				updateApk.cancel();
			}
		});
		
		progressDialog.show();
		progressDialog.setTitle(R.string.update_apk_wait);
		
		int size = updateCheck.getResult().size;
		progressDialog.setMaxProgress(size);
		progressDialog.setCurrentProgress(0);
		String totalSize = activity.getString(R.string.update_total_file, SizeFormatter.format(size));
		progressDialog.setProgressText(totalSize);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stop = true;
				updateApk.cancel();
				MonitorManager manager = MonitorManager.getInstance();
				manager.removeListener(MonitorManager.TYPE_DOWNLOAD_TASK, UpdateApkDialog.this);
			}
		});
		
		MonitorManager manager = MonitorManager.getInstance();
		manager.addListener(MonitorManager.TYPE_DOWNLOAD_TASK, this);
		
		UpdateSource source = UpdateSource.getInstance();
		// Download sources are the app cache and app info from UpdateTask.
		updateApk.setSources(UpdateTask.getAppCache(), UpdateTask.getAppInfo());
		source.execute(updateApk);
	}
	
	/**
	 * Requires startUpdate to have run, since progressDialog is used without a null check.
	 */
	public void stopUpdate() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}		
	}

	@Override
	public int monitorNotify(int what, Object object, Object result) {
		// Only events for this dialog's own task are handled. Stage 4 sends totalBytes, stage 5
		// sends receivedBytes and stage 8 signals completion; other stages are ignored.
		if ((what == MonitorManager.TYPE_DOWNLOAD_TASK) && (result == updateApk)) {
			switch (updateApk.getStage()) {
			case 4:
			{
				ApkProgressData data = new ApkProgressData(this);
				synchronized (data) {
					data.totalBytes = updateApk.getProgress().totalBytes;
					Message msg = Message.obtain(updateApkHandler, INIT_MAX, Integer.valueOf(data.totalBytes));
					msg.sendToTarget();	
				}
			}
				break;
			case 5:
			{
				ApkProgressData data = new ApkProgressData(this);
				synchronized (data) {
					data.recvedBytes = updateApk.getProgress().receivedBytes;
					Message msg = Message.obtain(updateApkHandler, SET_PROGRESS, Integer.valueOf(data.recvedBytes));
					msg.sendToTarget();	
				}
			}
				break;
			case 8:
				if (!stop) {
					updateApkHandler.sendEmptyMessage(COMPLETED);
				}
				break;
			}				
		}		
		// Returns 1 for every call.
		return 1;
	}	
}
