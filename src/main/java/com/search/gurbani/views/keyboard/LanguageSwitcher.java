package com.search.gurbani.views.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The input languages the keyboard cycles through and which one is current. The languages come
 * from the preferences: "selected_languages_via_direct_connection" (set for a field that asks for
 * a language) or else "selected_languages", each a comma separated list of codes like "pa_IN"; the
 * current one is kept as "input_language".
 */
public class LanguageSwitcher {
    private static final String KEY_SELECTED_LANGUAGES = "selected_languages";
    private static final String KEY_DIRECT_LANGUAGES = "selected_languages_via_direct_connection";
    private static final String KEY_INPUT_LANGUAGE = "input_language";

    private static final Locale GURMUKHI = new Locale("pa", "IN");
    private static final Locale HINDI = new Locale("hi", "IN");

    private final Context mContext;
    private final List<Locale> mLocales = new ArrayList<Locale>();
    private int mCurrentIndex;
    private Locale mSystemLocale = Locale.getDefault();

    public LanguageSwitcher(Context context) {
        mContext = context;
    }

    /**
     * Reads the selected languages; the current one stays when it is still among them.
     */
    public void loadLocales(SharedPreferences prefs) {
        // Taken before the list is cleared, so the same language can be made current again after
        // reloading.
        final Locale current = mLocales.isEmpty() ? null : mLocales.get(mCurrentIndex);
        // When the direct-connection list is present, it replaces the user's selection rather than
        // being merged with it.
        String languages = prefs.getString(KEY_DIRECT_LANGUAGES, null);
        if (languages == null) {
            languages = prefs.getString(KEY_SELECTED_LANGUAGES, null);
        }
        mLocales.clear();
        if (languages != null) {
            // Blank entries and repeats are dropped: " pa_IN, ,pa_IN,hi_IN" gives [pa_IN, hi_IN].
            for (String code : languages.split(",")) {
                final String trimmed = code.trim();
                if (trimmed.length() > 0) {
                    final Locale locale = toLocale(trimmed);
                    if (!mLocales.contains(locale)) {
                        mLocales.add(locale);
                    }
                }
            }
        }
        // Index 0 unless the previous or the stored language is found. With an empty list,
        // getInputLocale() ignores the index.
        mCurrentIndex = 0;
        if (current != null && mLocales.contains(current)) {
            mCurrentIndex = mLocales.indexOf(current);
        } else {
            setCurrentLanguage(prefs.getString(KEY_INPUT_LANGUAGE, null));
        }
    }

    private static Locale toLocale(String code) {
        final int sep = code.indexOf('_');
        // Splits at the first '_': "pa_IN" gives language pa and country IN; "pa" has no country.
        return sep < 0 ? new Locale(code) : new Locale(code.substring(0, sep), code.substring(sep + 1));
    }

    public void setSystemLocale(Locale locale) {
        mSystemLocale = locale;
    }

    /**
     * The language typed in; the system's when none is selected.
     */
    public Locale getInputLocale() {
        // mCurrentIndex stays within the list: it is only ever set to a found index, to 0, or to a
        // value taken modulo the size.
        return mLocales.isEmpty() ? mSystemLocale : mLocales.get(mCurrentIndex);
    }

    public GurmukhiKeyboardBaseView.KeyBoardLanguage getCurrentLanguageType() {
        final String language = getInputLocale().getLanguage();
        // Only the language part is compared, so a Punjabi locale with any country counts as
        // Punjabi.
        if (GURMUKHI.getLanguage().equals(language)) {
            return GurmukhiKeyboardBaseView.KeyBoardLanguage.PUNJABI_LANGUAGE;
        } else if (HINDI.getLanguage().equals(language)) {
            return GurmukhiKeyboardBaseView.KeyBoardLanguage.HINDI_LANGUAGE;
        }
        return GurmukhiKeyboardBaseView.KeyBoardLanguage.NATIVE_LANGUAGE;
    }

    public void setGurmukhiLocale() {
        select(GURMUKHI);
    }

    public void setHindiLocale() {
        select(HINDI);
    }

    private void select(Locale locale) {
        int index = mLocales.indexOf(locale);
        if (index < 0) {
            // A language not yet in the list is put first and made current. It is not written back
            // to the selected-languages preferences.
            mLocales.add(0, locale);
            index = 0;
        }
        mCurrentIndex = index;
    }

    /**
     * Makes the language with the given code (e.g. "pa_IN") current, when it is selected.
     */
    public void setCurrentLanguage(String code) {
        if (code == null) {
            return;
        }
        final int index = mLocales.indexOf(toLocale(code));
        if (index >= 0) {
            mCurrentIndex = index;
        }
    }

    public void next() {
        if (!mLocales.isEmpty()) {
            mCurrentIndex = (mCurrentIndex + 1) % mLocales.size();
        }
    }

    public void prev() {
        if (!mLocales.isEmpty()) {
            // The size is added before the modulo so that index 0 goes back to size - 1 rather
            // than -1. With 3 languages, prev from 0 gives 2 and next from 2 gives 0.
            mCurrentIndex = (mCurrentIndex - 1 + mLocales.size()) % mLocales.size();
        }
    }

    /**
     * Saves the current language.
     */
    public void persist() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // With no languages selected, this saves the system locale's code.
        editor.putString(KEY_INPUT_LANGUAGE, InputLanguageSelection.get5Code(getInputLocale()));
        editor.apply();
    }
}
