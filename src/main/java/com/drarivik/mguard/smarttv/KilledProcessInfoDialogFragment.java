/*
 * Shows a ready-made message with a single OK button. The text goes into the arguments under
 * MESSAGE, while newInstance keeps the listener in a plain field. onClick dismisses the dialog and
 * then passes the arguments to doConfirm, so the listener can read the message back from the
 * Bundle.
 */
package com.drarivik.mguard.smarttv;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

/**
 * Tells how many processes a clear-all ended and how much memory it freed. OK closes the dialog
 * and hands its arguments to the listener's doConfirm.
 */
public class KilledProcessInfoDialogFragment extends DialogFragment implements OnClickListener {

	/**
	 * Bundle key of the message, read back in onCreateView.
	 */
	private static final String MESSAGE = "message";

	private OnConfirmDialogButtonClickListener mListener;

	public static KilledProcessInfoDialogFragment newInstance(String message,
			OnConfirmDialogButtonClickListener listener) {
		KilledProcessInfoDialogFragment fragment = new KilledProcessInfoDialogFragment();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pm_killed_process_info, container, false);
		((TextView) view.findViewById(R.id.pm_killed_message)).setText(getArguments().getString(MESSAGE));
		// Only the OK button is wired to onClick, so each click ends in doConfirm.
		view.findViewById(R.id.pm_killed_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		mListener.doConfirm(getArguments());
	}
}
