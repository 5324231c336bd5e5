/*
 * Runs one data download with a progress dialog. startUpdate registers with MonitorManager and
 * runs the DataDownloadTask through UpdateSource. monitorNotify forwards the stage 5 byte counts
 * and the stage 8 completion to updateDataHandler. That handler moves the bar or, unless stop is
 * set, hands this object to MainActivity's upDateHandler. Cancel and dismiss set stop and cancel
 * the task; dismiss also removes the monitor listener.
 */
package com.drarivik.mguard.smarttv;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.hoi.widget.ProgressBarDialog;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.download.DataDownloadTask;
import com.ixvatra.security.download.UpdateSource;
import com.ixvatra.security.download.UpdateTask;
import com.ixvatra.security.monitor.MonitorListener;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.util.SizeFormatter;

/**
 * Data counterpart of UpdateApkDialog; posts itself to upDateHandler with what UPDATE_UPDATE_DATA
 * when done. Unlike the APK dialog, the maximum stays fixed at the totalSize set at start.
 */
class UpdateDataDialog implements MonitorListener {
	/**
	 * These codes go only to this dialog's own handler, so SET_PROGRESS being 0 here does not
	 * clash with the APK dialog.
	 */
	private static final int SET_PROGRESS = 0;
	private static final int COMPLETED = 2;
	
	final MainActivity activity;
	public DataDownloadTask updateData;
	ProgressBarDialog progressDialog;
	boolean stop;
	/**
	 * Last received byte count shown on the bar.
	 */
	int progress_db = 0;
	private Handler updateDataHandler;
	
	
	UpdateDataDialog(final MainActivity activity) {
		super();
		this.activity = activity;
		this.updateData = new DataDownloadTask();
		this.stop = false;
		this.progress_db = 0;
		updateDataHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SET_PROGRESS:
				{
					// The value is the task's dataReceivedBytes from its progress.
					progress_db = (Integer)msg.obj;
					progressDialog.setCurrentProgress(progress_db);
				}
					break;
				case COMPLETED:
				{
					if(!stop)
					{
						Message.obtain(activity.upDateHandler, MainActivity.UPDATE_UPDATE_DATA, UpdateDataDialog.this).sendToTarget();
					}
				}
					break;
				}
			}
		};
	}
	
	/**
	 * updateCheck must hold a result; its totalSize sets the maximum and the total-file text.
	 */
	public void startUpdate(UpdateTask updateCheck) {
		progressDialog = ProgressBarDialog.create(activity);
		progressDialog.addButton(DialogInterface.BUTTON2, activity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stop = true;
				updateData.cancel();
			}
		});
		
		progressDialog.show();
		progressDialog.setTitle(R.string.update_data_wait);
		
		int totalSize = updateCheck.getResult().totalSize;
		progressDialog.setMaxProgress(totalSize);
		progressDialog.setCurrentProgress(0);
		String totalFile = activity.getString(R.string.update_total_file, SizeFormatter.format(totalSize));
		progressDialog.setProgressText(totalFile);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stop = true;
				updateData.cancel();
				MonitorManager manager = MonitorManager.getInstance();
				manager.removeListener(MonitorManager.TYPE_DOWNLOAD_TASK, UpdateDataDialog.this);
			}
		});

		MonitorManager manager = MonitorManager.getInstance();
		manager.addListener(MonitorManager.TYPE_DOWNLOAD_TASK, this);
		
		UpdateSource updateSource = UpdateSource.getInstance();
		// Download sources are the data cache and data info from UpdateTask.
		updateData.setSources(UpdateTask.getDataCache(), UpdateTask.getDataInfo());
		updateSource.execute(updateData);
	}

	public void stopUpdate() {
		// The null check lets this run even if startUpdate never created the dialog.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public int monitorNotify(int what, Object object, Object result) {
		// Only events for this dialog's own task are handled. Stage 5 sends progress and stage 8
		// signals completion; other stages are ignored.
		if ((what == MonitorManager.TYPE_DOWNLOAD_TASK) && (result == updateData)) {
			switch (updateData.getStage()) {
			case 5:
			{
				DataProgressData data = new DataProgressData(this);
				synchronized (data) {
					data.recvedBytes = updateData.getProgress().dataReceivedBytes;
					Message msg = Message.obtain(updateDataHandler, SET_PROGRESS, Integer.valueOf(data.recvedBytes));
					msg.sendToTarget();
				}			
			}
				break;
			case 8:
				if (!stop) {
					updateDataHandler.sendEmptyMessage(COMPLETED);
				}
				break;
			}
		}
		// Returns 1 for every call.
		return 1;
	}

}
