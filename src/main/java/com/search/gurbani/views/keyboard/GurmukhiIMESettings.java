/*
 * Builds a preference screen in code with three check boxes, for vibration, sound and a popup on
 * key press, each stored under its key in the default shared preferences.
 */
package com.search.gurbani.views.keyboard;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.search.gurbani.ui.R;

/**
 * Settings of the in-app keyboard: vibrate and sound on key press, and the key preview popup
 * (the preferences the keyboard reads when it is shown).
 */
@SuppressWarnings("deprecation")
public class GurmukhiIMESettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is created empty and only appears once setPreferenceScreen is called.
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.addPreference(checkBox("vibrate_on", "Vibrate on keypress", R.bool.default_vibrate_off));
        screen.addPreference(checkBox("sound_on", "Sound on keypress", R.bool.default_sound_on));
        screen.addPreference(checkBox("popup_on", "Popup on keypress", R.bool.default_popup_preview));
        setPreferenceScreen(screen);
    }

    private CheckBoxPreference checkBox(String key, String title, int defaultResId) {
        final CheckBoxPreference preference = new CheckBoxPreference(this);
        preference.setKey(key);
        preference.setTitle(title);
        // Each default comes from a boolean resource and applies while the key has no stored value
        // yet.
        preference.setDefaultValue(getResources().getBoolean(defaultResId));
        return preference;
    }
}
