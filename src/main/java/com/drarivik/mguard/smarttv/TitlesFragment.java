package com.drarivik.mguard.smarttv;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.drarivik.mguardkktv.R;

/**
 * The tab column of the main screen: four radio buttons (virus scan, process manager, software
 * manager, APK manager). It hands them to MainActivity, shows tab 0 first, and a chosen tab's
 * content in the details pane.
 */
public class TitlesFragment extends Fragment implements View.OnClickListener {

	private RadioButton[] buttons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aaa_titles, container, false);
		buttons = new RadioButton[] {
				(RadioButton) view.findViewById(R.id.title_tab_scan),
				(RadioButton) view.findViewById(R.id.title_tab_process),
				(RadioButton) view.findViewById(R.id.title_tab_software),
				(RadioButton) view.findViewById(R.id.title_tab_apk) };
		for (RadioButton button : buttons) {
			button.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final MainActivity activity = (MainActivity) getActivity();
		activity.initbutton(buttons[0], buttons[1], buttons[2], buttons[3]);
		// Posted: the fragment manager cannot run the details transaction inside this state change.
		getView().post(new Runnable() {
			@Override
			public void run() {
				activity.showDetails(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttons.length; i++) {
			if (v == buttons[i]) {
				((MainActivity) getActivity()).showDetails(i);
			}
		}
	}
}
