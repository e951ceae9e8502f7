/*
 * A preference screen whose entries come from the experimental_preferences XML, added in onCreate
 * rather than in onCreatePreferences.
 */
package com.search.gurbani.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.search.gurbani.ui.R;

public class ExperimentalSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, which sets up the preference manager this call uses.
        addPreferencesFromResource(R.xml.experimental_preferences);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // let the list draw into its padding
        final ViewGroup listView = getListView();
        // Lets rows scroll under the list's padding instead of being clipped at it.
        if (listView != null)
            listView.setClipToPadding(false);
    }
}
