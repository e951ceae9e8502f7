/*
 * A dialog preference with a two-level choice. The selected entry value is persisted under the
 * preference's own key. Each entry also has a sub-value, stored in SharedPreferences under that
 * entry's separate key from mKeysEntries. The constructor loads parallel per-entry arrays and
 * per-entry sub-arrays from styled attributes. getId, getIndex and getSubIndex define one integer
 * numbering for entries and their sub-entries. The dialog fragment uses these numbers as view ids
 * and calls setValues and persistSubValue on confirmation.
 */
package com.search.gurbani.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.search.gurbani.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RadioGroupListPreference extends DialogPreference {
    /**
     * Per entry, the SharedPreferences key holding its sub-value. All top-level arrays are indexed
     * by the same entry position.
     */
    private final CharSequence[] mKeysEntries;
    private final CharSequence[] mEntries;
    private final CharSequence[] mEntriesSummary;
    private final CharSequence[] mEntryValues;
    /**
     * Per entry, the sub-value used when nothing is stored under that entry's key.
     */
    private final CharSequence[] mDefaultValues;
    /**
     * One array per entry, in entry order, so list index i belongs to entry i.
     */
    private final List<CharSequence[]> mSubEntries;
    private final List<CharSequence[]> mSubEntryValues;
    private String mValue;
    /**
     * The sub-value of the entry in mValue. It stays null if the initial entry value matches no
     * entry.
     */
    private String mSubValue;

    public RadioGroupListPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);

        // Attribute indices within R.styleable.RadioListPreference
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioListPreference, 0, 0);
        try {
            // Attribute indices are 0 default values, 1 entries, 2 summaries, 3 values, 4 keys, 5
            // sub-entries, 6 sub-entry values. A missing attribute gives resource id 0, which
            // getTextArray cannot resolve.
            mKeysEntries = context.getResources().getTextArray(a.getResourceId(4, 0));
            mEntries = context.getResources().getTextArray(a.getResourceId(1, 0));
            mEntriesSummary = context.getResources().getTextArray(a.getResourceId(2, 0));
            mEntryValues = context.getResources().getTextArray(a.getResourceId(3, 0));
            mDefaultValues = context.getResources().getTextArray(a.getResourceId(0, 0));

            mSubEntries = obtainArrayOfArrays(context, a.getResourceId(5, 0));
            mSubEntryValues = obtainArrayOfArrays(context, a.getResourceId(6, 0));
        } finally {
            // Recycled in finally so the TypedArray is released even when a lookup throws.
            a.recycle();
        }
    }

    /**
     * Reads an array resource whose items reference string arrays, and resolves each item in order
     * into its CharSequence array.
     */
    private List<CharSequence[]> obtainArrayOfArrays(Context context, int resId) {
        List<CharSequence[]> arrays = new ArrayList<>();
        TypedArray arrayArrays = context.getResources().obtainTypedArray(resId);
        for (int i = 0; i < arrayArrays.length(); i++) {
            arrays.add(context.getResources().getTextArray(arrayArrays.getResourceId(i, 0)));
        }
        arrayArrays.recycle();
        return arrays;
    }

    /**
     * The android:defaultValue of the preference: the entry value used until one is stored.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The sub-value is only loaded when the stored entry value matches an entry. It is read
        // directly from SharedPreferences under that entry's key.
        mValue = getPersistedString((String) defaultValue);
        int index = findIndexOfValue(mValue);
        if (index >= 0) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            Objects.requireNonNull(sharedPreferences);
            mSubValue = sharedPreferences.getString(mKeysEntries[index].toString(),
                    mDefaultValues[index].toString());
        }
    }

    /**
     * entryValue must be one of mEntryValues; otherwise the index is -1 and the key lookup fails.
     * Both values are persisted before notifyChanged, so listeners see a consistent pair.
     */
    public void setValues(String entryValue, String subEntryValue) {
        mValue = entryValue;
        mSubValue = subEntryValue;
        int index = findIndexOfValue(entryValue);

        persistSubValue(mKeysEntries[index].toString(), subEntryValue);

        persistString(entryValue);
        notifyChanged();
    }

    public void persistSubValue(String key, String subValue) {
        // Skips the write when persistence is off or the stored value already equals subValue.
        if (shouldPersist() &&
                !Objects.equals(subValue, getPersistedString(key, null))) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            Objects.requireNonNull(sharedPreferences);
            sharedPreferences.edit().putString(key, subValue).apply();
        }
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = 0; i < mEntryValues.length; i++) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Entries take ids 0 to n-1, and each entry's sub-entries follow in one consecutive block. For
     * example, with 3 entries and sub-array lengths 2, 4, 1, getId(1, 3) is 3 + 2 + 3 = 8. A
     * negative sub_index returns the entry's own id, which equals its index.
     */
    public int getId(int index, int sub_index) {
        if (index < 0) {
            throw new IllegalArgumentException("Invalid Index:" + index);
        }

        if (sub_index >= 0) {
            int newIndex = mEntries.length;
            for (int i = 0; i < index; i++) {
                newIndex += mSubEntries.get(i).length;
            }
            return newIndex + sub_index;
        }

        return index;
    }

    /**
     * Inverse of getId for the entry part. With the lengths above, id 8 passes 3 + 2 = 5, stops
     * below 3 + 2 + 4 = 9, and yields entry 1. Ids of 10 or more throw.
     */
    public int getIndex(int id) {
        if (id < mEntries.length) {
            return id;
        }

        int newId = mEntries.length;
        for (int i = 0; i < mSubEntries.size(); i++) {
            newId += mSubEntries.get(i).length;
            if (id < newId) {
                return i;
            }
        }

        throw new IllegalArgumentException("Invalid Index:" + id);
    }

    /**
     * Same walk as getIndex but returns the offset within the block. Id 8 in the block starting at
     * 5 gives 3.
     */
    public int getSubIndex(int id) {
        if (id < mEntries.length) {
            throw new IllegalArgumentException("Invalid Index:" + id);
        }

        int curId = mEntries.length;
        for (int i = 0; i < mSubEntries.size(); i++) {
            if (id < curId + mSubEntries.get(i).length) {
                return id - curId;
            }

            curId += mSubEntries.get(i).length;
        }

        throw new IllegalArgumentException("Invalid Index:" + id);
    }

    /**
     * Exposes the entry value stored under the preference's own key.
     */
    public String getRawPersistedString(String defaultValue) {
        return getPersistedString(defaultValue);
    }

    /**
     * Reads any key from the preference's SharedPreferences, returning the default when
     * persistence is off. It throws if the preference has no SharedPreferences.
     */
    public String getPersistedString(String key, String defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        SharedPreferences sharedPreferences = getSharedPreferences();
        Objects.requireNonNull(sharedPreferences);
        return sharedPreferences.getString(key, defaultReturnValue);
    }

    /**
     * These getters return the internal arrays themselves, so callers share them.
     */
    public CharSequence[] getKeysEntries() {
        return mKeysEntries;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntriesSummary() {
        return mEntriesSummary;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public List<CharSequence[]> getSubEntries() {
        return mSubEntries;
    }

    public List<CharSequence[]> getSubEntryValues() {
        return mSubEntryValues;
    }

    public CharSequence[] getDefaultValues() {
        return mDefaultValues;
    }

    public String getValue() {
        return mValue;
    }

    public String getSubValue() {
        return mSubValue;
    }
}
