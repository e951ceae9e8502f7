package com.search.gurbani.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.search.gurbani.ui.fragments.SettingsPreferenceFragment;

/**
 * Settings screen: shows SettingsPreferenceFragment and opens the sub screens (view options,
 * experimental settings) that its preferences name.
 */
public class SettingsActivity extends BaseAppCompatActivity implements
		PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

	/**
	 * The tag lets onActivityResult find the main settings fragment again.
	 */
	private static final String SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_frame_layout);
		// Only on first creation; after a restart the fragment manager restores the shown screen
		// and back stack.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_frame, SettingsPreferenceFragment.newInstance(), SETTINGS_FRAGMENT)
					.commit();
		}
		onAfterCreate(savedInstanceState);
	}

	@Override
	public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller,
											 @NonNull Preference pref) {
		if (pref.getFragment() == null) {
			// Returning false leaves a preference that names no fragment unhandled here.
			return false;
		}
		// The sub screen is created by class name from the preference, with the preference's
		// extras as its arguments.
		Fragment fragment = getSupportFragmentManager().getFragmentFactory()
				.instantiate(getClassLoader(), pref.getFragment());
		fragment.setArguments(pref.getExtras());
		// On the back stack, so Back returns to the main settings list.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_frame, fragment)
				.addToBackStack(null)
				.commit();
		return true;
	}

	/**
	 * The settings fragment starts the backup folder picker through this activity, so its result
	 * is handed back to the fragment here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fragment tagged SETTINGS_FRAGMENT is given the result; if it is not found the
		// result is dropped.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
