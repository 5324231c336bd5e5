/*
 * Shows a cancelable horizontal progress dialog while a scan runs and passes scan events to it.
 * onResult sets the maximum from the result's "size" entry, each onStart moves the bar forward by
 * one, and onFinish dismisses the dialog. The owner's handler gets a message with what set to 1
 * just before the dialog shows, and what set to 2 after it is dismissed. The cancel button sets
 * the cancelled flag, which isCancelled returns.
 */
package com.app.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.callback.ScanCallback;
import com.drarivik.mguardkktv.R;

import java.util.Map;

public final class ProgressDialogCallback implements ScanCallback {

	private static int STYLE_HORIZONTAL = 1;
	private static int STYLE_SPINNER = 2;
	private ProgressDialog dialog;
	private Handler handler;
	/**
	 * Only the cancel button's listener sets this flag; cancelling the dialog with the back key
	 * leaves it false.
	 */
	boolean cancelled;
	
	private ProgressDialogCallback(final Context context, final int titleResource, final Handler handler) {
		this.handler = handler;
		Log.e("ProgressDialogCallback", ">>>>new ProgressDialog()");
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(STYLE_HORIZONTAL);
		dialog.setTitle(titleResource);
		dialog.setCancelable(true);
		final String cancel = context.getString(R.string.negative_btn_text);
		dialog.setButton(cancel, new CancelClickListener(this));
		Message msg = new Message();
		msg.what = 1;
		// handleMessage is called directly, so the owner handles the message on this thread before
		// show runs, not through the message queue.
		handler.handleMessage(msg);
		dialog.show();
	}

	private ProgressDialog getDialog() {
		return dialog;
	}

	@Override
	public final void onResult(final Map result) {
		// A missing "size" entry throws NullPointerException on unboxing, and a value that is not
		// an Integer throws ClassCastException.
		dialog.setMax((Integer) result.get("size"));
	}

	@Override
	public final void onStart() {
		dialog.incrementProgressBy(1);
	}

	@Override
	public final boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final void onFinish() {
		// hide progress ui, with or without progress
		dialog.dismiss();
		Message msg = new Message();
		msg.what = 2;
		handler.handleMessage(msg);
	}
}
