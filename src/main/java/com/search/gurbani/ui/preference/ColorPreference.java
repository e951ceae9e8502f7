/*
 * Holds a color as a string preference edited through a dialog whose layout and button labels the
 * constructor sets. setValue stores the string, persists it and notifies the preference framework.
 * The initial value is the persisted string, falling back to the XML default, which is read as a
 * string.
 */
package com.search.gurbani.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.search.gurbani.ui.R;

public class ColorPreference extends DialogPreference {
    private String mValue;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.color_edit_dialog_layout);
        setPositiveButtonText(context.getResources().getString(R.string.button_set));
        setNegativeButtonText(context.getResources().getString(R.string.button_cancel));
    }

    public void setValue(String value) {
        mValue = value;
        persistString(mValue);
        notifyChanged();
    }

    public String getValue() {
        return mValue;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

}
