/*
 * A dialog that lets the user pick a color, starting from a color string passed in the arguments.
 * newInstance stores that string, and onCreateDialog inflates the picker, attaches the SV and
 * opacity bars when the view supports them, and starts the picker on the parsed color. A confirm
 * from the Set button, or from the picker itself, reads mColorMixerView and sends the color as an
 * int and as a "#aarrggbb" string to the target fragment through onActivityResult. Cancel sends
 * RESULT_CANCELED with -1 and an empty string.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.search.gurbani.ui.R;
import com.search.gurbani.views.ColorPicker;
import com.search.gurbani.views.ColorPickerView2;
import com.search.gurbani.views.colorpicker.ColorPickerHoloView;
import com.search.gurbani.views.colorpicker.OpacityBar;
import com.search.gurbani.views.colorpicker.SVBar;

public class ColorPickerDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * Extra keys for the result Intent delivered to the target fragment.
     */
    public static final String KEY_INTENT_DATA_SELECTED_COLOR_IN_INT = "selectedColorInt";
    public static final String KEY_INTENT_DATA_SELECTED_COLOR_IN_STRING = "selectedColorString";

    /**
     * Argument key for the color string that Color.parseColor reads in onCreateDialog.
     */
    private static final String ARG_CURRENT_COLOR = "initialColor";

    /**
     * Set in onCreateDialog and read whenever a choice is confirmed, so confirmations depend on
     * the dialog having been created.
     */
    private ColorPicker mColorMixerView;

    public interface OnColorPickerDialogFragmentListener {

    }

    public static ColorPickerDialogFragment newInstance(String currentColor) {

        ColorPickerDialogFragment frag = new ColorPickerDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_COLOR, currentColor);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = requireActivity();
        final String initialColor = requireArguments().getString(ARG_CURRENT_COLOR);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.color_edit_dialog_layout, null);

        mColorMixerView = inflatedView.findViewById(R.id.color_picker_view_id);

        SVBar svBar = inflatedView.findViewById(R.id.svbar);
        OpacityBar opacityBar = inflatedView.findViewById(R.id.opacitybar);

        // The bars are attached only when the inflated picker is a ColorPickerHoloView; otherwise
        // they keep the visibility given in the layout.
        if (svBar != null && mColorMixerView instanceof ColorPickerHoloView) {
            svBar.setVisibility(View.VISIBLE);
            ((ColorPickerHoloView) mColorMixerView).addSVBar(svBar);
        }

        if (opacityBar != null && mColorMixerView instanceof ColorPickerHoloView) {
            opacityBar.setVisibility(View.VISIBLE);
            ((ColorPickerHoloView) mColorMixerView).addOpacityBar(opacityBar);
        }

        // A ColorPickerView2 gets no Set or Cancel buttons, so its choice arrives only through the
        // listener below.
        if (mColorMixerView instanceof ColorPickerView2) {
            ((ColorPickerView2) mColorMixerView).setAlphaSliderVisible(true);
            ((ColorPickerView2) mColorMixerView).setColorPanelVisible(true);
        } else {
            builder.setNegativeButton("Cancel", (dialog, which) -> onNegativeClick());
            builder.setPositiveButton("Set", (dialog, which) -> {
                int selectedColor = mColorMixerView.getColor();
                // %08x writes the int as eight hex digits, alpha first; for example, 0xFF3366CC
                // becomes "#ff3366cc".
                onPositiveClick(selectedColor, String.format("#%08x", selectedColor));
            });
        }

        // Confirming on the picker routes through onClick as a positive press and then closes the
        // dialog.
        ColorPicker.OnColorChangedListener listener = currentColor -> {
            // Fires when the user confirms a colour on the picker view itself.
            onClick(getDialog(), AlertDialog.BUTTON_POSITIVE);
            getDialog().dismiss();
        };

        // Color.parseColor throws on a string it cannot parse, and that failure is rethrown
        // unchecked here.
        try {
            mColorMixerView.init(Color.parseColor(initialColor), listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        builder.setView(inflatedView);
        builder.setTitle("Pick Color")
                .setIcon(R.drawable.ic_color_picker);
        builder.setCustomTitle(inflater.inflate(R.layout.color_picker_custom_title, null));

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive is handled as a cancel.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            int selectedColor = mColorMixerView.getColor();
            onPositiveClick(selectedColor, String.format("#%08x", selectedColor));
        } else {
            onNegativeClick();
        }
    }

    private void onPositiveClick(int selectedColorInInt, String selectedColorInString) {
        // Without a target fragment, the choice is dropped without notice.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = new Intent();

            intent.putExtra(KEY_INTENT_DATA_SELECTED_COLOR_IN_INT, selectedColorInInt);
            intent.putExtra(KEY_INTENT_DATA_SELECTED_COLOR_IN_STRING, selectedColorInString);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    private void onNegativeClick() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_INTENT_DATA_SELECTED_COLOR_IN_INT, -1);
            intent.putExtra(KEY_INTENT_DATA_SELECTED_COLOR_IN_STRING, "");
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the dialog's dismiss message so tearing down the view of this retained fragment
        // does not deliver a dismiss for the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setDialogFragmentListener(OnColorPickerDialogFragmentListener listener) {

    }

}
