package com.drarivik.mguard.smarttv;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.Config;

/**
 * The process panel of the settings dialog: timed cleaning and its interval, read by
 * AccelerateService.
 */
public class ProPrefsFragment extends PreferenceFragment implements OnPreferenceChangeListener {

	private static final String KEY_INTERVAL = "set_accelerate_interval";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Config.PREFERENCES);
		addPreferencesFromResource(R.xml.settings_pro_prefs);
		// AccelerateService reads the interval with getInt: the list keeps no String of its own and
		// shows the stored int (units of two hours, default 1).
		ListPreference interval = (ListPreference) findPreference(KEY_INTERVAL);
		interval.setValue(String.valueOf(getPreferenceManager().getSharedPreferences().getInt(KEY_INTERVAL, 1)));
		interval.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		getPreferenceManager().getSharedPreferences().edit()
				.putInt(KEY_INTERVAL, Integer.parseInt((String) newValue)).commit();
		return true;
	}
}
