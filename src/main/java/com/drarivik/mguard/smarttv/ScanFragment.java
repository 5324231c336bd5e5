package com.drarivik.mguard.smarttv;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.mguardkktv.R;

/**
 * Tab 0, virus scan: the protection figures (ScanMainRight) in scan_titles and the scan screen
 * (ScanMainLeft, later the result list, a threat's detail and the clean result) in scan_details.
 */
public class ScanFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIndex = getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.scan_fragment, container, false);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTopActivity = (MainActivity) getActivity();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.scan_titles, ScanMainRight.newInstance(0));
		transaction.replace(R.id.scan_details, ScanMainLeft.newInstance(0));
		transaction.commit();
	}

	/** The scan tab shows its dialogs itself; it has none for MainActivity.showDialog. */
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	public static BaseFragment newInstance(int index) {
		BaseFragment f = new ScanFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
}
