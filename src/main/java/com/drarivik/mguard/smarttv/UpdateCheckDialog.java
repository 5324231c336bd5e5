/*
 * Runs one update check. startCheck creates an UpdateTask, shows a wait dialog that can be
 * cancelled, registers with MonitorManager and runs the task through UpdateSource. When
 * monitorNotify sees stage 2 for that task, it posts CHECK_COMPLETED to its own handler. The
 * handler passes this object to MainActivity unless stop was set in the meantime. MainActivity
 * then calls stopCheck and reads updateCheck for the result.
 */
package com.drarivik.mguard.smarttv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.download.UpdateSource;
import com.ixvatra.security.download.UpdateTask;
import com.ixvatra.security.monitor.MonitorListener;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.util.TextColor;
import com.ixvatra.security.util.TextColorizer;

/**
 * Shows a wait dialog while an UpdateTask runs, then posts itself to upDateHandler with what
 * UPDATE_CHECK_COMPLETED unless cancelled.
 */
class UpdateCheckDialog implements MonitorListener  {
	private static final int CHECK_COMPLETED = 1;
	
	final MainActivity activity;
	public UpdateTask updateCheck;
	/**
	 * Set by cancel or dismiss; after that no completion reaches MainActivity.
	 */
	boolean stop;
	private ProgressDialog progressDialog;
	private Handler handler;
	
	@SuppressLint("HandlerLeak")
	UpdateCheckDialog(final MainActivity activity) {
		super();
		this.activity = activity;
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ((msg.what == CHECK_COMPLETED) && !stop) {
					Message.obtain(activity.upDateHandler, MainActivity.UPDATE_CHECK_COMPLETED, UpdateCheckDialog.this).sendToTarget();
				}
			}
		};
		this.stop = false;
		// The dialog is only built here; startCheck fills it in and shows it.
		this.progressDialog = new ProgressDialog(activity);
	}
		
	public void startCheck(boolean forceCheck) {
		// A new UpdateTask is made for each call, with forceCheck passed to it.
		updateCheck = new UpdateTask(forceCheck);
		String content = TextColorizer.colorize(activity.getString(R.string.update_progress_title), TextColor.White);
		progressDialog.setTitle(null);
		progressDialog.setMessage(Html.fromHtml(content));
		// BUTTON2 is the older constant for the negative button.
		progressDialog.setButton(DialogInterface.BUTTON2, activity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stop = true;
				updateCheck.cancel();
			}
		});
		// Runs on any dismissal, including stopCheck, so the monitor listener is removed whenever
		// the dialog closes.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stop = true;
				updateCheck.cancel();
				MonitorManager manager = MonitorManager.getInstance();
				manager.removeListener(MonitorManager.TYPE_DOWNLOAD_TASK, UpdateCheckDialog.this);
			}
		});
		progressDialog.show();
		
		// Registered before execute, so the task's stage events reach this listener.
		MonitorManager manager = MonitorManager.getInstance();
		manager.addListener(MonitorManager.TYPE_DOWNLOAD_TASK, this);
		
		UpdateSource source = UpdateSource.getInstance();
		source.execute(updateCheck);
		
	}
	
	public void stopCheck() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}		
	}

	@Override
	public int monitorNotify(int what, Object object, Object result) {
		if ((what == MonitorManager.TYPE_DOWNLOAD_TASK) && (result == updateCheck)) {
			// Stage 2 counts as done; other stages are ignored.
			if ((updateCheck.getStage() == 2) && !stop) {
				handler.sendEmptyMessage(CHECK_COMPLETED);
			}
		}
		// Returns 1 for every call.
		return 1;
	}

}
