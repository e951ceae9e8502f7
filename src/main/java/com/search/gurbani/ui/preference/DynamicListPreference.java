/*
 * A ListPreference subclass that adds no behavior, providing only the code and XML inflation
 * constructors.
 */
package com.search.gurbani.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class DynamicListPreference extends ListPreference {
    public DynamicListPreference(Context context) {
        super(context);
    }

    public DynamicListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
