/*
 * A value-less preference that can only be created in code, since it has no AttributeSet
 * constructor. It swaps its row layout for a loading placeholder.
 */
package com.search.gurbani.ui.preference;

import android.content.Context;

import androidx.preference.Preference;

import com.search.gurbani.ui.R;

/**
 * A simple placeholder preference shown while loading.
 */
public class LoadingPreference extends Preference {
    public LoadingPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_loading_placeholder);
    }
}
