package com.drarivik.mguard.smarttv;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;

/**
 * A tab of the main screen: it knows its tab index, the hosting MainActivity and its own view,
 * and builds the dialogs that MainActivity.onCreateDialog asks it for.
 */
public abstract class BaseFragment extends Fragment {

	protected int mIndex;
	protected MainActivity mTopActivity;
	protected View mFragmentView;

	public int getShownIndex() {
		return mIndex;
	}

	protected abstract Dialog onCreateDialog(int id);
}
