/*
 * Dialog fragment that edits a ColorPreference with a color picker view taken from the dialog
 * layout. onBindDialogView attaches optional saturation/value and opacity bars or alpha and panel
 * controls, depending on the picker's concrete type. It then seeds the picker from the
 * preference's stored color string. When the user picks a color, the picker's callback closes the
 * dialog as a positive result. onDialogClosed then writes the picker's color back as a hex string
 * if the change listener accepts it.
 */
package com.search.gurbani.ui.preference;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.search.gurbani.ui.R;
import com.search.gurbani.views.ColorPicker;
import com.search.gurbani.views.ColorPickerView2;
import com.search.gurbani.views.colorpicker.ColorPickerHoloView;
import com.search.gurbani.views.colorpicker.OpacityBar;
import com.search.gurbani.views.colorpicker.SVBar;

public class ColorPreferenceFragment extends PreferenceDialogFragmentCompat {
    private ColorPicker mColorMixerView;


    /**
     * The key under ARG_KEY is how the base dialog fragment finds its preference through
     * getPreference().
     */
    public static ColorPreferenceFragment newInstance(String key) {
        final ColorPreferenceFragment fragment = new ColorPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View root) {
        super.onBindDialogView(root);
        
        mColorMixerView = root.findViewById(R.id.color_picker_view_id);
        final SVBar svBar = root.findViewById(R.id.svbar);
        final OpacityBar opacityBar = root.findViewById(R.id.opacitybar);
        
        // The bars are only shown when they can be attached, which requires the holo picker
        // variant.
        if (svBar != null && mColorMixerView instanceof ColorPickerHoloView) {
            svBar.setVisibility(View.VISIBLE);
            ((ColorPickerHoloView) mColorMixerView).addSVBar(svBar);
        }

        if (opacityBar != null && mColorMixerView instanceof ColorPickerHoloView) {
            opacityBar.setVisibility(View.VISIBLE);
            ((ColorPickerHoloView) mColorMixerView).addOpacityBar(opacityBar);
        }

        if (mColorMixerView instanceof ColorPickerView2) {
            ((ColorPickerView2) mColorMixerView).setAlphaSliderVisible(true);
            ((ColorPickerView2) mColorMixerView).setColorPanelVisible(true);
        }

        try {
            final ColorPreference pref = (ColorPreference) getPreference();
            // Reporting BUTTON_POSITIVE before dismissing makes the base class treat the close as
            // positive, so onDialogClosed saves the color.
            final ColorPicker.OnColorChangedListener colorChangeListener = i -> {
                if (ColorPreferenceFragment.this.getDialog() != null) {
                    ColorPreferenceFragment.this.onClick(ColorPreferenceFragment.this.getDialog(), DialogInterface.BUTTON_POSITIVE);
                    ColorPreferenceFragment.this.getDialog().dismiss();
                }
            };
            // Color.parseColor must accept the stored string. Any failure here, including a
            // rejected color, is rethrown unchecked.
            mColorMixerView.init(Color.parseColor(pref.getValue()), colorChangeListener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final ColorPreference preference = (ColorPreference) getPreference();
            // The change listener receives the int color, while the stored value is its hex
            // string.
            if (preference.callChangeListener(mColorMixerView.getColor())) {
                // The ARGB int is written as eight hex digits, e.g. 0xFF336699 becomes
                // "#ff336699" and 0x0A336699 becomes "#0a336699".
                preference.setValue(String.format("#%08x", mColorMixerView.getColor()));
            }
        }
    }
}
