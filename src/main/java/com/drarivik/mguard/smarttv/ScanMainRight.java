/*
 * Shows a fragment panel with the number of whole days since a stored preference timestamp and
 * three counts read from ProtectionStats. onCreateView inflates the layout, and onActivityCreated
 * then stores the activity and calls init, which finds the four TextViews and fills them from
 * formatted string resources. init depends on that order, because it reads mFragmentSubView and
 * mTopActivity.
 */
package com.drarivik.mguard.smarttv;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.ProtectionStats;

public class ScanMainRight  extends Fragment{
	BaseFragment  details;
	 
	protected View mFragmentSubView;
	protected Activity mTopActivity;
	
	private int wetcherdays = 0;
    private int downwetcher = 0;
    private int installwetcher = 0;
    private int openwetcher = 0;
    
    private TextView WetcherDays;
    private TextView DownWetcher;
    private TextView InstallWetcher;
    private TextView OpenWetcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTopActivity = getActivity();
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	mFragmentSubView = inflater.inflate(R.layout.scan_main_right, container, false);
    	return mFragmentSubView;
    }
	
	private void init() {
		WetcherDays =  (TextView) mFragmentSubView.findViewById(R.id.wetcherdays);
		DownWetcher =  (TextView) mFragmentSubView.findViewById(R.id.downwetcher);
		InstallWetcher =  (TextView) mFragmentSubView.findViewById(R.id.installwetcher);
		OpenWetcher =  (TextView) mFragmentSubView.findViewById(R.id.openwetcher);
		
		SharedPreferences deviceinfo = PreferenceManager.getDefaultSharedPreferences(mTopActivity);				
		// Elapsed seconds divided by 86400 give whole days, so 200,000 seconds shows 2 and
		// anything under one day shows 0; a missing preference counts from time 0.
		int monitoredSeconds = (int)((System.currentTimeMillis() - deviceinfo.getLong(getString(R.string.scan_apk_jiankong_day_key), 0))/1000);
		if (monitoredSeconds < 86400)
		{			
			wetcherdays = 0;
		} else {
			wetcherdays = monitoredSeconds/86400;
		}
		
		// The three counts are read once when the fragment is set up, so the panel shows them as
		// they were at that moment.
		ProtectionStats ps = ProtectionStats.getInstance(mTopActivity);
		downwetcher = ps.getDownloadCount();
        installwetcher = ps.getInstallCount();
        openwetcher = ps.getOpenCount();
		
		WetcherDays.setText(String.format(getString(R.string.scan_apk_jiankong_day), wetcherdays));
		DownWetcher.setText(String.format(getString(R.string.scan_apk_software), downwetcher));
		InstallWetcher.setText(String.format(getString(R.string.scan_apk_software_install), installwetcher));
		OpenWetcher.setText(String.format(getString(R.string.scan_apk_software_start), openwetcher));
	}
	
	/**
	 * Stores index in the arguments Bundle under the "index" key.
	 */
	public static  Fragment newInstance(int index)
	{
		Fragment newFragment = new ScanMainRight();
		Bundle args = new Bundle();
		args.putInt("index", index);
		newFragment.setArguments(args);
		return newFragment;
	}
	
	/**
	 * Reads "index" from the given Bundle, using 0 if it is missing, and builds a new fragment
	 * with it.
	 */
	public static Fragment newInstance(Bundle arguments)
	{
		return newInstance(arguments.getInt("index", 0));
	}
}
