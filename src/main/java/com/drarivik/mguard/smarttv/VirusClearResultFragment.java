/*
 * Shows the outcome of a cleaning run from the hosting MainActivity's virusCount and
 * mMalwareFiles, counting the files still listed as uncleaned. onCreateView inflates the layout,
 * and onActivityCreated then binds the views and fills the text, so the view exists before
 * findCtrls runs. The return button swaps the scan_details container back to ScanMainLeft page 0.
 */
package com.drarivik.mguard.smarttv;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

public class VirusClearResultFragment extends Fragment {

    protected View mFragmentView;
    protected MainActivity mTopActivity;

    private TextView mTxtScanResult;
    private TextView mTxtScanResultTitle;
    private Button mBtnReturnBack;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle aSavedState) {
        super.onActivityCreated(aSavedState);
        // Casts the host, so this fragment works only inside MainActivity; any other host throws
        // ClassCastException.
        mTopActivity = (MainActivity) getActivity();
        findCtrls();
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        super.onCreateView(aInflater, aContainer, aSavedInstanceState);
        mFragmentView = aInflater.inflate(R.layout.kn_malware_clear_result, aContainer, false);
        mTopActivity = (MainActivity) getActivity();
        return mFragmentView;
    }

    private void findCtrls() {
        mTxtScanResult = (TextView) mFragmentView.findViewById(R.id.security_main_text_scanning_result);
        mTxtScanResultTitle = (TextView) mFragmentView.findViewById(R.id.security_main_text_scanning_result_title);
        mBtnReturnBack = (Button) mFragmentView.findViewById(R.id.security_return_scan_button);

        mTxtScanResultTitle.setText(R.string.security_cleaning_result_title);
        // With virusCount 5 and 2 files left, the text reports 3 cleaned and 2 uncleaned; with no
        // files left, it reports that all were cleaned.
        if (mTopActivity.mMalwareFiles.size() == 0) {
            // 全部威胁已清除
            mTxtScanResult.setText(getString(R.string.security_trojan_param, mTopActivity.virusCount) + "，"
                    + getString(R.string.security_result_cleaned));
        } else {
            // 已清除与未清除的威胁数
            mTxtScanResult.setText(getString(R.string.security_trojan_param, mTopActivity.virusCount)
                    + getString(R.string.security_result_cleaned_and_uncleaned, mTopActivity.virusCount
                            - mTopActivity.mMalwareFiles.size(), mTopActivity.mMalwareFiles.size()));

        }
        mBtnReturnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ScanMainLeft.newInstance(0);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.scan_details, fragment);

                transaction.commit();
                // Runs the replace at once instead of waiting for the main thread to process the
                // queue, so this fragment is already replaced when onClick returns.
                getFragmentManager().executePendingTransactions();
            }
        });
    }

    public static Fragment newInstance(int aPageIndex) {
        Fragment fragment = new VirusClearResultFragment();

        Bundle args = new Bundle();
        // The page index is kept in the arguments under "index"; nothing in this class reads it
        // back.
        args.putInt("index", aPageIndex);
        fragment.setArguments(args);

        return fragment;
    }

    public static Fragment newInstance(Bundle aInfoBundle) {
        // A bundle without "index" yields page 0.
        int index = aInfoBundle.getInt("index", 0);
        return newInstance(index);
    }

}
