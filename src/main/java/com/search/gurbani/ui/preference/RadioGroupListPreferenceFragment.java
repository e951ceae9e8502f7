/*
 * Builds the dialog view for RadioGroupListPreference entirely in code. A scroll view holds one
 * RadioGroup, and each entry adds three consecutive children to it: its radio button, a clickable
 * italic summary, and an indented block with a sub-RadioGroup of the entry's sub-choices. All
 * button ids come from the preference's getId numbering, so a checked id maps back to an entry and
 * sub-entry. Checking an entry records mClickedEntryIndex and expands and enables only that
 * entry's block. Checking a sub-choice records it per entry in mClickedSubEntryIndices. On a
 * positive close, onDialogClosed combines these clicks with the persisted values and saves them
 * once the change listener approves.
 */
package com.search.gurbani.ui.preference;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.search.gurbani.ui.R;

import java.util.Arrays;
import java.util.List;

public class RadioGroupListPreferenceFragment extends PreferenceDialogFragmentCompat{
    /**
     * One slot per entry, holding the sub-choice index the user clicked in this dialog, or -1 if
     * none.
     */
    private int[] mClickedSubEntryIndices;
    /**
     * Entry index the user checked in this dialog, or -1 if the top-level selection was not
     * touched.
     */
    private int mClickedEntryIndex = -1;

    public static RadioGroupListPreferenceFragment newInstance(String key) {
        final RadioGroupListPreferenceFragment fragment = new RadioGroupListPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        RadioGroupListPreference preference = (RadioGroupListPreference) getPreference();
        // Recreated and filled with -1 each time the view is built, so clicks from an earlier
        // dialog are not carried over.
        mClickedSubEntryIndices = new int[preference.getKeysEntries().length];

        Arrays.fill(mClickedSubEntryIndices, -1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(params);

        LinearLayout dialogView = new LinearLayout(context);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.setLayoutParams(params);

        LinearLayout.LayoutParams rg_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RadioGroup group = new RadioGroup(getContext());
        group.setLayoutParams(rg_params);

        CharSequence[] keys = preference.getKeysEntries();
        CharSequence[] defaultValues = preference.getDefaultValues();
        CharSequence[] names = preference.getEntries();
        List<CharSequence[]> subNames = preference.getSubEntries();
        List<CharSequence[]> subValues = preference.getSubEntryValues();
        CharSequence[] summaries = preference.getEntriesSummary();
        for (int i = 0; i < keys.length; i++) {
            // Each entry's stored sub-value is looked up in its sub-values to find the sub-button
            // id to pre-check.
            String raw_value = preference.getPersistedString(keys[i].toString(), defaultValues[i].toString());
            int rg_checked_id = preference.getId(i, findIndex(subValues.get(i), raw_value));
            String name = names[i].toString();
            String summary = summaries[i].toString();
            CharSequence[] names2 = subNames.get(i);
            // With sub_index -1, getId returns i, so each entry's radio button id equals its entry
            // index.
            int index = preference.getId(i, -1);

            // Both boolean arguments are true only for the currently stored entry, so only that
            // entry starts checked, expanded and enabled.
            addRadioButton(group, name, summary, names2, index, getValueIndex() == i, rg_checked_id, getValueIndex() == i);
        }

        // The stored entry value must match an entry, since a -1 index makes getId throw. This
        // check runs before the listener is attached, so it is not recorded as a user click.
        group.check(preference.getId(getValueIndex(), -1));
        group.setOnCheckedChangeListener((g, checkedId) -> {
            if (-1 != checkedId) {
                mClickedEntryIndex = preference.getIndex(checkedId);
            }

            // Expand current view, collapse others
            for (int i = 0; i < g.getChildCount(); i++) {
                // Relies on the order set by addRadioButton: each radio button is directly
                // followed by its summary at i + 1 and its sub-choice block at i + 2.
                if (g.getChildAt(i) instanceof RadioButton) {
                    RadioButton radio_button = (RadioButton) g.getChildAt(i);
                    View summary_view = g.getChildAt(i + 1);
                    View group_view = g.getChildAt(i + 2);

                    if (radio_button.getId() == checkedId) {
                        if (summary_view instanceof TextView) {
                            expandView(group_view, (TextView) summary_view, true);
                        }
                        setEnabledStateOnViews(group_view, true);
                    } else {
                        setEnabledStateOnViews(group_view, false);
                        if (summary_view instanceof TextView) {
                            expandView(group_view, (TextView) summary_view, false);
                        }
                    }
                }
            }
        });

        // Pads the top and bottom with the system bar insets, keeping the existing left and right
        // padding.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(view.getPaddingLeft(), systemBars.top, view.getPaddingRight(), systemBars.bottom);
            return insets;
        });


        dialogView.addView(group);
        scrollView.addView(dialogView);
        return scrollView;
    }

    private int getValueIndex() {
        RadioGroupListPreference preference = (RadioGroupListPreference) getPreference();
        return preference.findIndexOfValue(preference.getValue());
    }

    /**
     * Searches from the end, so the last match wins when a value repeats.
     */
    private int findIndex(CharSequence[] values, String value) {
        if (value != null && values != null) {
            for (int i = values.length - 1; i >= 0; i--) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            RadioGroupListPreference preference = (RadioGroupListPreference) getPreference();
            CharSequence[] entryValues = preference.getEntryValues();
            CharSequence[] keysEntries = preference.getKeysEntries();
            CharSequence[] defaultValues = preference.getDefaultValues();
            List<CharSequence[]> subEntryValues = preference.getSubEntryValues();

            if (entryValues == null || subEntryValues == null) {
                return;
            }

            // Handles a changed entry with no sub-choice clicks: the entry is switched and keeps
            // its own stored or default sub-value. With neither kind of click, nothing is saved.
            if (mClickedEntryIndex >= 0 && !checkValidSubIndex()) {
                String newEntryValue = entryValues[mClickedEntryIndex].toString();
                String persistedValue = preference.getPersistedString(keysEntries[mClickedEntryIndex].toString(),
                        defaultValues[mClickedEntryIndex].toString());
                // The change listener receives a two-element String array of entry value and
                // sub-value.
                if (preference.callChangeListener(new String[]{newEntryValue, persistedValue})) {
                    preference.setValues(newEntryValue, persistedValue);
                }
            } else if (mClickedEntryIndex < 0 && checkValidSubIndex()) {
                String newEntryValue = preference.getRawPersistedString(null);
                int entryIndex = preference.findIndexOfValue(newEntryValue);
                int subEntryIndex = mClickedSubEntryIndices[entryIndex];
                String newSubEntryValue = subEntryValues.get(entryIndex)[subEntryIndex].toString();
                if (preference.callChangeListener(new String[]{newEntryValue, newSubEntryValue })) {
                    for (int i = 0; i < mClickedSubEntryIndices.length; i++) {
                        int subIndex = mClickedSubEntryIndices[i];
                        if (subIndex >= 0) {
                            String subValue = subEntryValues.get(i)[subIndex].toString();
                            if (i != entryIndex) {
                                preference.persistSubValue(keysEntries[i].toString(), subValue);
                            }
                        }
                    }
                    // The current entry's sub-value is written here through setValues, which is
                    // why the loop skips entryIndex.
                    preference.setValues(newEntryValue, newSubEntryValue);
                }
            } else if (mClickedEntryIndex >= 0 && checkValidSubIndex()) {
                String newEntryValue = entryValues[mClickedEntryIndex].toString();
                String newSubValue;
                if (mClickedSubEntryIndices[mClickedEntryIndex] < 0) {
                    newSubValue = preference.getPersistedString(keysEntries[mClickedEntryIndex].toString(),
                            defaultValues[mClickedEntryIndex].toString());
                } else {
                    newSubValue = subEntryValues.get(mClickedEntryIndex)[mClickedSubEntryIndices[mClickedEntryIndex]].toString();
                }

                if (preference.callChangeListener(new String[]{newEntryValue, newSubValue })) {
                    for (int i = 0; i < mClickedSubEntryIndices.length; i++) {
                        int subIndex = mClickedSubEntryIndices[i];
                        if (mClickedEntryIndex == i || subIndex < 0) {
                            continue;
                        }
                        String subValue = subEntryValues.get(i)[subIndex].toString();
                        preference.persistSubValue(keysEntries[i].toString(), subValue);
                    }
                    preference.setValues(newEntryValue, newSubValue);
                }
            }
        }
    }

    /**
     * The parameter id is the entry's id, which equals its index. This is why it can be passed to
     * getId as an entry index for the sub-buttons.
     */
    private void addRadioButton(RadioGroup rg, String name, String summary, CharSequence[] names, int id, boolean first, int rg_checked_id, boolean name_checked) {

        RadioGroupListPreference preference = (RadioGroupListPreference) getPreference();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        AppCompatRadioButton radioButton = new AppCompatRadioButton(requireContext());
        radioButton.setLayoutParams(params);
        radioButton.setText(name);
        radioButton.setId(id);
        radioButton.setChecked(name_checked);

        LinearLayout.LayoutParams rg_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout radioGroup = new LinearLayout(getContext());
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setLayoutParams(rg_params);
        // Indents the sub-choice block by 30 raw pixels.
        radioGroup.setPadding(30,0,0,0);

        RadioGroup subgroup = new RadioGroup(getContext());
        LinearLayout.LayoutParams rg_params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        subgroup.setLayoutParams(rg_params2);

        for (int i = 0; i < names.length; ++i) {

            AppCompatRadioButton subbutton = new AppCompatRadioButton(requireContext());
            subbutton.setLayoutParams(params);
            subbutton.setText(names[i]);
            // Makes sub-choices 3 pixels smaller than the default text size.
            subbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX,  subbutton.getTextSize() - 3);
            subbutton.setId(preference.getId(id, i));

            subgroup.addView(subbutton);
        }

        // Pre-checks the stored sub-choice before attaching the listener, so only user clicks are
        // recorded.
        subgroup.check(rg_checked_id);
        subgroup.setOnCheckedChangeListener((sg, checkedId) -> {
            if (-1 != checkedId) {
                int index = preference.getIndex(checkedId);
                // The checked id is split back into an entry and an offset, for example id 8
                // becomes entry 1 and sub-choice 3.
                mClickedSubEntryIndices[index] = preference.getSubIndex(checkedId);
            }
        });

        LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(getContext());
        textView.setClickable(true);
        textView.setLayoutParams(params_text);
        textView.setPadding(25,0, 0,0);
        textView.setCompoundDrawablePadding(7);
        textView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        textView.setText(summary);
        textView.setOnClickListener(v -> {
            // Toggle expansion of this view
            TextView sv = (TextView) v;
            // The tag holds the block's expanded state. expandView always sets it at the end of
            // this method, before any click can happen.
            boolean expand = (boolean) sv.getTag();
            expandView(radioGroup, sv, !expand);
        });

        radioGroup.addView(subgroup);

        rg.addView(radioButton);
        rg.addView(textView);
        rg.addView(radioGroup);

        // True only for the currently stored entry, which is expanded and enabled; all other
        // entries are collapsed and disabled.
        if (first) {
            expandView(radioGroup, textView, true);
            setEnabledStateOnViews(radioGroup, true);
        } else {
            setEnabledStateOnViews(radioGroup, false);
            expandView(radioGroup, textView, false);
        }
    }

    /**
     * True as soon as any entry has a recorded sub-choice click.
     */
    private boolean checkValidSubIndex() {
        for (int i : mClickedSubEntryIndices) {
            if (i >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the state recursively to every descendant. Disabled views get a light gray
     * background, and enabled views get a transparent one.
     */
    private void setEnabledStateOnViews(View v, boolean enabled) {
        v.setEnabled(enabled);
        v.setBackgroundColor(enabled ? 0x00000000 : 0xFFCCCCCC);

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            for(int i = vg.getChildCount() - 1; i >= 0; i--) {
                setEnabledStateOnViews(vg.getChildAt(i), enabled);
            }
        }
    }

    private void setVisibleStateOnViews(View v, int visibility) {
        v.setVisibility(visibility);

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            for(int i = vg.getChildCount() - 1; i >= 0; i--) {
                setVisibleStateOnViews(vg.getChildAt(i), visibility);
            }
        }
    }

    /**
     * Expanding shows the down arrow and makes the block visible. Collapsing shows the side arrow
     * and sets it GONE. Either way the new state is stored in the summary's tag, which the summary
     * click reads to toggle.
     */
    private void expandView(View v, TextView sv, boolean expand)
            throws Resources.NotFoundException {
        if (expand) {
            sv.setCompoundDrawablesWithIntrinsicBounds(getDrawableCompat(R.drawable.arrow_down_float),
                    null, null, null);
            setVisibleStateOnViews(v, View.VISIBLE);
            sv.setTag(true);
        } else {
            sv.setCompoundDrawablesWithIntrinsicBounds(getDrawableCompat(R.drawable.arrow_side_float),
                    null, null, null);
            setVisibleStateOnViews(v, View.GONE);
            sv.setTag(false);
        }
    }

    /**
     * Resolves the drawable against the dialog's current theme.
     */
    private Drawable getDrawableCompat(int which) {
        Context context = requireContext();
        return ResourcesCompat.getDrawable(context.getResources(), which, context.getTheme());
    }
}
