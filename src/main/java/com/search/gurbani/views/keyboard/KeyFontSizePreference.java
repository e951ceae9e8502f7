/*
 * A dialog preference that lets the user pick three keyboard metrics on three horizontal wheels:
 * key text size, key height and key bottom gap. All three are stored together as one
 * comma-separated string in the order font,height,gap. The constructor derives each wheel's
 * numeric range from the dimension resources, and onCreateDialogView builds the wheels with those
 * ranges. onBindDialogView parses the current string to position the wheels, and onDialogClosed
 * reads them back and persists a new string when the change listener accepts it.
 */
package com.search.gurbani.views.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.search.gurbani.adaptors.NumericWheelAdapter;
import com.search.gurbani.ui.R;
import com.search.gurbani.views.WheelHorizontalView;

public class KeyFontSizePreference extends DialogPreference {
    /**
     * The constructor overwrites this literal with the resource-derived middle values, and
     * onBindDialogView depends on its three-part font,height,gap order.
     */
    private String mValue = "42,90,8";
    private WheelHorizontalView mFontSizeView = null;
    private WheelHorizontalView mKeyHeightView = null;
    private WheelHorizontalView mKeyGapView = null;

    // range = {mMinFontSize, mMaxFontSize, mMinKeyHeight, mMaxKeyHeight, mMinKeyGap, mMaxKeyGap};
    private final int[] mRange = {24, 48, 48, 97, 5, 14};

    public KeyFontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int mid_font_size = getContext().getResources().getDimensionPixelOffset(R.dimen.key_text_size);
        final int mid_key_height = getContext().getResources().getDimensionPixelOffset(R.dimen.key_height);
        final int mid_key_bottom_gap = getContext().getResources().getDimensionPixelOffset(R.dimen.key_bottom_gap);
        // The integer casts truncate, so the range ends round down. For a key_text_size of 33 the
        // font wheel spans 24 to 49, since 33*0.75 is 24.75 and 33*1.5 is 49.5.
        mRange[0] = (int)(mid_font_size * 0.75f);
        mRange[1] = (int)(mid_font_size * 1.5f);
        mRange[2] = (int)(mid_key_height * 0.75f);
        mRange[3] = (int)(mid_key_height * 1.5f);
        mRange[4] = (int)(mid_key_bottom_gap * 0.5f);
        mRange[5] = (int)(mid_key_bottom_gap * 1.6f);
        // Each unscaled resource value lies inside its own range, because the low factor is at
        // most 1 and the high factor at least 1. The wheels therefore start on the resource
        // defaults.
        mValue = mid_font_size + "," + mid_key_height + "," + mid_key_bottom_gap;

        setPositiveButtonText(context.getResources().getString(R.string.ok));
        setNegativeButtonText(context.getResources().getString(R.string.cancel));
    }

    @Override
    protected View onCreateDialogView() {
        View root = null;
        // The built-in layout is used only when no dialog layout is declared. Either layout must
        // contain the three wheel ids, or findViewById returns null and the next calls fail.
        if (getDialogLayoutResource() == 0) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = inflater.inflate(R.layout.keyboard_key_font_metrics_preference_layout, null);
        } else {
            root = super.onCreateDialogView();
        }

        mFontSizeView = (WheelHorizontalView) root.findViewById(R.id.font_size_tracker_wheel);
        mKeyHeightView = (WheelHorizontalView) root.findViewById(R.id.key_height_tracker_wheel);
        mKeyGapView = (WheelHorizontalView) root.findViewById(R.id.key_gap_tracker_wheel);

        // initAdapter for fontSize
        NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), mRange[0], mRange[1]);
        // Every wheel uses the same wrap-text item layout, and each number is written into the
        // view with the given text id.
        adapter.setItemResource(R.layout.wheel_horizontal_wrap_text_layout);
        adapter.setItemTextResource(com.karumi.dexter.R.id.text);
        mFontSizeView.setViewAdapter(adapter);

        // initAdapter for keyHeight
        adapter = new NumericWheelAdapter(getContext(), mRange[2], mRange[3]);
        adapter.setItemResource(R.layout.wheel_horizontal_wrap_text_layout);
        adapter.setItemTextResource(com.karumi.dexter.R.id.text);
        mKeyHeightView.setViewAdapter(adapter);

        // initAdapter for keyGap
        adapter = new NumericWheelAdapter(getContext(), mRange[4], mRange[5]);
        adapter.setItemResource(R.layout.wheel_horizontal_wrap_text_layout);
        adapter.setItemTextResource(com.karumi.dexter.R.id.text);
        mKeyGapView.setViewAdapter(adapter);

        return root;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // initialize keyFontSize
        String[] tmp = mValue.split(",");
        // The string must split into exactly three parts; any other count throws here. A part that
        // is not an integer makes parseInt throw NumberFormatException.
        if (tmp.length != 3) {
            throw new RuntimeException("KeyFontSize not initialized correctly");
        }
        int fontSize = Integer.parseInt(tmp[0].trim());
        int keyHeight = Integer.parseInt(tmp[1].trim());
        int keyGap = Integer.parseInt(tmp[2].trim());

        // Each wheel is moved to the position that holds the stored number, so the dialog opens on
        // the current value.
        mFontSizeView.setCurrentItem(mFontSizeView.getViewAdapter().getPosition(fontSize));
        mKeyHeightView.setCurrentItem(mKeyHeightView.getViewAdapter().getPosition(keyHeight));
        mKeyGapView.setCurrentItem(mKeyGapView.getViewAdapter().getPosition(keyGap));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Cancelling leaves both mValue and the stored preference unchanged.
        if (positiveResult) {
            String fontSize = ((NumericWheelAdapter)(mFontSizeView.getViewAdapter())).
                    getItemText(mFontSizeView.getCurrentItem()).toString();
            String keyHeight = ((NumericWheelAdapter)(mKeyHeightView.getViewAdapter())).
                    getItemText(mKeyHeightView.getCurrentItem()).toString();
            String keyGap = ((NumericWheelAdapter)(mKeyGapView.getViewAdapter())).
                    getItemText(mKeyGapView.getCurrentItem()).toString();
            // If the listener rejects the new string, mValue keeps its old content and nothing is
            // persisted, so the next opening shows the previous values.
            if (callChangeListener(fontSize + "," + keyHeight + "," + keyGap)) {
                mValue = fontSize + "," + keyHeight + "," + keyGap;
                persistString(mValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is built from the same unscaled dimensions as the constructor's mValue, so
        // the default and the wheels' starting point agree.
        return "" + getContext().getResources().getDimensionPixelOffset(R.dimen.key_text_size)
                + "," + getContext().getResources().getDimensionPixelOffset(R.dimen.key_height)
                + "," + getContext().getResources().getDimensionPixelOffset(R.dimen.key_bottom_gap);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, mValue is passed as the fallback, so the resource values are used when
        // nothing is stored yet. Otherwise the declared default is used, which must be a String
        // for this cast.
        mValue = restoreValue ? getPersistedString(mValue) : (String)defaultValue;
    }
}
