/*
 * A settings screen built from the view options preference XML. It listens for changes to the
 * shabad granth view border checkbox so that the application's bitmap cache is emptied when that
 * setting changes.
 */
package com.search.gurbani.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import java.util.Objects;

public class ViewOptionsSettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener
{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource( R.xml.view_options );

        Preference viewBorderPref = (CheckBoxPreference) findPreference( getResources().getString(R.string.key_settings_shabad_granth_view_border) );
        // requireNonNull makes a key missing from the XML fail here, when the preferences are
        // created, with a NullPointerException.
        Objects.requireNonNull(viewBorderPref).setOnPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup listView = getListView();
        if (listView != null) {
            // Turning off padding clipping lets list items scroll into the list's padding area
            // instead of being cut off at its edge.
            listView.setClipToPadding(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        String shabadGranthViewBorder = getResources().getString( R.string.key_settings_shabad_granth_view_border );
        // Only a change to the border setting clears every cached bitmap. Changes to any other key
        // leave the cache untouched.
        if (preference.getKey().equals( shabadGranthViewBorder )) {
            ((GurbaniSearchApplication) requireActivity().getApplicationContext()).getBitmapCache().evictAll();
        }

        // Returning true accepts every new value, so the preference always saves it.
        return true;
    }
}
