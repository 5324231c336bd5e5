/*
 * Shows one app's icon, label, package, version, description and size, each through a format
 * string that takes the value. newInstance keeps the activity and the item in plain fields and
 * puts only the title into the arguments. onCreateView builds the whole view from those fields,
 * and its OK button dismisses the dialog.
 */
package com.drarivik.mguard.smarttv;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.BlockItem;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.util.SizeFormatter;

/**
 * Shows one installed app's details from the BlockItem that SoftwareFrag's scan filled: sortKey
 * the label, phone the package, location the version, region the description, time the size.
 */
public class ApplicationDetilsDialogFragment extends DialogFragment {

	/**
	 * Set only by newInstance and read in onCreateView and setText, so the fragment has to be made
	 * through newInstance.
	 */
	private MainActivity mTopActivity;
	private BlockItem mItem;

	public static ApplicationDetilsDialogFragment newInstance(String title, MainActivity activity,
			BlockItem item) {
		ApplicationDetilsDialogFragment fragment = new ApplicationDetilsDialogFragment();
		fragment.mTopActivity = activity;
		fragment.mItem = item;
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE drops the dialog's title bar; theme 0 keeps the default theme for that
		// style.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.software_app_details, container, false);
		((ImageView) view.findViewById(R.id.software_detail_icon)).setImageDrawable(mItem.getIcon());
		setText(view, R.id.software_detail_label, R.string.software_detail_label, mItem.getSortKey());
		setText(view, R.id.software_detail_package, R.string.software_detail_package, mItem.getPhone());
		setText(view, R.id.software_detail_version, R.string.software_detail_version, mItem.getLocation());
		setText(view, R.id.software_detail_desc, R.string.software_detail_desc, mItem.getRegion());
		// SizeFormatter turns the size held in time into readable text before it is put into the
		// format string.
		setText(view, R.id.software_detail_size, R.string.software_detail_size,
				SizeFormatter.formatSize(mItem.getTime()));
		view.findViewById(R.id.software_detail_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * format is a string resource that takes one argument; the activity's getString fills it with
	 * value before the text is shown.
	 */
	private void setText(View view, int id, int format, String value) {
		((TextView) view.findViewById(id)).setText(mTopActivity.getString(format, value));
	}
}
