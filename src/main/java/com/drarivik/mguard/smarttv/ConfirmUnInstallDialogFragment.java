/*
 * Asks the user to confirm uninstalling one package and reports the answer to a listener. The
 * dialog names the package by its application label when that package is installed, and by the raw
 * package name otherwise. newInstance keeps the listener in a field and the package name in the
 * arguments, and onClick passes those same arguments on, so the listener reads PKG_NAME from the
 * Bundle it gets.
 */
package com.drarivik.mguard.smarttv;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

/**
 * Asks whether to uninstall a package. OK hands the arguments (holding PKG_NAME) to the
 * listener's doConfirm, Cancel to its doCancel; both close the dialog.
 */
public class ConfirmUnInstallDialogFragment extends DialogFragment implements OnClickListener {

	/**
	 * Bundle key of the package name, read both here and by the listener.
	 */
	public static final String PKG_NAME = "PKG_NAME";

	private OnConfirmDialogButtonClickListener mListener;

	public static ConfirmUnInstallDialogFragment newInstance(String packageName,
			OnConfirmDialogButtonClickListener listener) {
		ConfirmUnInstallDialogFragment fragment = new ConfirmUnInstallDialogFragment();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putString(PKG_NAME, packageName);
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
		View view = inflater.inflate(R.layout.software_confirm_uninstall, container, false);
		String packageName = getArguments().getString(PKG_NAME);
		// Fallback label: the package name stays when the lookup below fails.
		CharSequence label = packageName;
		PackageManager pm = getActivity().getPackageManager();
		try {
			// A package that is not installed throws NameNotFoundException, which is caught and
			// ignored, leaving the fallback.
			label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) view.findViewById(R.id.software_confirm_message))
				.setText(getString(R.string.software_confirm_uninstall, label));
		view.findViewById(R.id.software_confirm_ok).setOnClickListener(this);
		view.findViewById(R.id.software_confirm_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs; getArguments still returns the bundle
		// afterwards.
		dismiss();
		// Any view other than the OK button, here only the cancel button, counts as a cancel.
		if (v.getId() == R.id.software_confirm_ok) {
			mListener.doConfirm(getArguments());
		} else {
			mListener.doCancel(getArguments());
		}
	}
}
