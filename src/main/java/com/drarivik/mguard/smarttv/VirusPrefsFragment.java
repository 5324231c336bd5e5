package com.drarivik.mguard.smarttv;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.Config;

/**
 * The virus monitoring panel of the settings dialog: download, install and open watching, read by
 * FileWatchManager.loadPreferences.
 */
public class VirusPrefsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Config.PREFERENCES);
		addPreferencesFromResource(R.xml.settings_virus_prefs);
	}
}
