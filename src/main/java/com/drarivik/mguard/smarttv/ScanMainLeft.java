/*
 * Runs a scan of the installed apps, and of the external storage when chosen, and shows its
 * outcome in the scan_details pane. startScan resets MainActivity's scan state and runs ScanEng on
 * a worker thread. The thread's observer posts each step as MSG_PROGRESS and sorts each verdict
 * into malware, unknown and safe lists, and a single MSG_DONE then brings all three lists to
 * showResults on the main thread. showResults fills MainActivity's shared threat lists and counts.
 * mStopped, set in onDestroy, goes to the engine through the observer's return value and makes the
 * handler drop any late messages.
 */
package com.drarivik.mguard.smarttv;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.ServiceHub;
import com.ixvatra.security.model.RiskItem;
import com.ixvatra.security.util.NetworkUtils;

import java.util.ArrayList;

/**
 * The scan screen: starts a scan of the installed apps (and of the external storage when the
 * SD-card option is on) on a worker thread, shows its progress, then the apps grouped by verdict.
 * A child opens MyAppDetailActivity; with threats, a button opens ScanResultList.
 */
public class ScanMainLeft extends Fragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * MSG_PROGRESS carries the percent in arg1 and the current path in obj.
	 */
	private static final int MSG_PROGRESS = 1;
	/**
	 * MSG_DONE carries an array of the malware, unknown and safe lists, in that order.
	 */
	private static final int MSG_DONE = 2;

	protected View mFragmentView;
	protected MainActivity mTopActivity;

	private Button mScanButton;
	private Button mHandleButton;
	private CheckBox mSdcardCheck;
	private ProgressBar mProgress;
	private TextView mStatusText;
	private ExpandableListView mResultList;
	private MyExpandableListAdapter mAdapter;
	/**
	 * volatile because the scan thread reads it in the observer while onDestroy writes it on the
	 * main thread.
	 */
	private volatile boolean mStopped = false;

	/**
	 * Bound to the main looper explicitly, so messages from the scan thread always update the
	 * views on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Once onDestroy has run, late progress and results are ignored.
			if (mStopped) {
				return;
			}
			if (msg.what == MSG_PROGRESS) {
				// arg1 is fRatio times 100, cut to an int: a ratio of 0.375 gives 37.
				mProgress.setProgress(msg.arg1);
				mStatusText.setText(getString(R.string.scan_left_scanning, msg.obj));
			} else if (msg.what == MSG_DONE) {
				showResults((ArrayList[]) msg.obj);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.scan_main_left, container, false);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTopActivity = (MainActivity) getActivity();
		// ServiceHub is set up here, before startScan asks it for the scan engine.
		ServiceHub.getInstance().init(mTopActivity);
		mScanButton = (Button) mFragmentView.findViewById(R.id.scan_start_button);
		mScanButton.setOnClickListener(this);
		mHandleButton = (Button) mFragmentView.findViewById(R.id.scan_handle_button);
		mHandleButton.setOnClickListener(this);
		mSdcardCheck = (CheckBox) mFragmentView.findViewById(R.id.scan_sdcard_check);
		// The checkbox shows and writes MainActivity's SD-card setting, which startScan reads
		// back.
		mSdcardCheck.setChecked(mTopActivity.isScanSdcard());
		mSdcardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTopActivity.setScanSdcard(isChecked);
			}
		});
		mProgress = (ProgressBar) mFragmentView.findViewById(R.id.scan_progress);
		mStatusText = (TextView) mFragmentView.findViewById(R.id.scan_status_text);
		mResultList = (ExpandableListView) mFragmentView.findViewById(R.id.scan_result_list);
		mResultList.setOnChildClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// From now on the observer returns false to the engine and the handler drops its messages.
		mStopped = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scan_start_button) {
			startScan();
		} else if (v.getId() == R.id.scan_handle_button) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.scan_details, ScanResultList.newInstance(0));
			transaction.commit();
			// Runs the replacement at once instead of on a later pass of the main loop; replace
			// also takes this fragment out of scan_details.
			getFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(mTopActivity, MyAppDetailActivity.class);
		// The child goes in as a Parcelable extra keyed by AppMettle's class name, so getChild
		// must return a Parcelable object.
		intent.putExtra(AppMettle.class.getName(), (Parcelable) mAdapter.getChild(groupPosition, childPosition));
		startActivity(intent);
		return true;
	}

	/**
	 * Installed apps first, then the external storage when the option is on. Local databases
	 * always, the cloud too when a network is up.
	 */
	private void startScan() {
		// Clears MainActivity's previous scan state before this scan adds to it.
		mTopActivity.resetScanInfo();
		mScanButton.setEnabled(false);
		mHandleButton.setVisibility(View.GONE);
		// Detaching the adapter empties the shown results; mAdapter keeps its old value until
		// showResults replaces it.
		mResultList.setAdapter((MyExpandableListAdapter) null);
		mProgress.setProgress(0);
		final ScanEng engine = ServiceHub.getInstance().getScanEng();
		final boolean sdcard = mTopActivity.isScanSdcard();
		int flag = ScanEng.ENG_LOCAL;
		if (NetworkUtils.hasActiveNetwork(mTopActivity)) {
			flag |= ScanEng.ENG_CLOUND;
		}
		// A final copy, so that the anonymous thread can capture it.
		final int scanFlag = flag;
		new Thread("ScanMainLeft") {
			@Override
			public void run() {
				// Only the scan thread touches these lists until they are posted with MSG_DONE.
				final ArrayList<AppMettle> malware = new ArrayList<AppMettle>();
				final ArrayList<AppMettle> unknown = new ArrayList<AppMettle>();
				final ArrayList<AppMettle> safe = new ArrayList<AppMettle>();
				ScanEng.Observer observer = new ScanEng.Observer() {
					@Override
					public boolean Notify(float fRatio, String path, RiskItem risk, ApplicationInfo appInfo) {
						// Each callback posts progress, including callbacks that bring no verdict.
						mHandler.obtainMessage(MSG_PROGRESS, (int) (fRatio * 100), 0, path).sendToTarget();
						// A callback without both an app and a risk item only moves the progress
						// bar.
						if (appInfo != null && risk != null) {
							AppMettle am = new AppMettle(appInfo, risk);
							// isMax is tested first, so a risk that is both max and valid counts
							// as malware.
							if (risk.isMax()) {
								malware.add(am);
							} else if (risk.isValid()) {
								unknown.add(am);
							} else {
								safe.add(am);
							}
						}
						// The engine receives false once onDestroy has run.
						return !mStopped;
					}
				};
				// The SD-card pass runs only when scanInstalled returns true and the option was on
				// when the scan started; the option is read once, before the thread starts.
				if (engine.scanInstalled(observer, scanFlag) && sdcard) {
					engine.scanSDCard(observer, scanFlag);
				}
				// Posted whether or not the scan ran to its end, with whatever was collected until
				// then.
				mHandler.obtainMessage(MSG_DONE, new ArrayList[] { malware, unknown, safe }).sendToTarget();
			}
		}.start();
	}

	private void showResults(ArrayList[] lists) {
		// Malware and unknown apps are appended to MainActivity's lists; safe apps are kept only
		// in this adapter.
		mTopActivity.mMalwareFiles.addAll(lists[0]);
		mTopActivity.mUnknownFiles.addAll(lists[1]);
		// Every app with a verdict is counted: 2 malware, 3 unknown and 40 safe give 45.
		mTopActivity.apkCount = lists[0].size() + lists[1].size() + lists[2].size();
		mTopActivity.virusCount = mTopActivity.mMalwareFiles.size();
		mAdapter = new MyExpandableListAdapter(mTopActivity, mTopActivity.mMalwareFiles,
				mTopActivity.mUnknownFiles, lists[2]);
		mResultList.setAdapter(mAdapter);
		// Every group is expanded, so all results are visible without a click.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mResultList.expandGroup(i);
		}
		mProgress.setProgress(100);
		// The app count and the virus count are joined with a full-width comma into a single
		// status line.
		mStatusText.setText(getString(R.string.virus_result_scan_apk_count, mTopActivity.apkCount) + "，"
				+ getString(R.string.virus_result_virus_count, mTopActivity.virusCount));
		mScanButton.setEnabled(true);
		// The handle button shows only when MainActivity holds at least one malware app.
		mHandleButton.setVisibility(mTopActivity.virusCount > 0 ? View.VISIBLE : View.GONE);
	}

	public static Fragment newInstance(int index) {
		Fragment f = new ScanMainLeft();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
}
