/*
 * Shows the check boxes from R.xml.settings_layout; the file name is set before they load, so each
 * change lands in the file the engine reads.
 */
package com.selvero.futuristic.network.globe;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class LVDE_SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine reads the file named after the package, not "<package>_preferences".
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		addPreferencesFromResource(R.xml.settings_layout);
	}
}
