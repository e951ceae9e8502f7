package com.search.gurbani.ui.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;

/**
 * Edits a theme with data from a Cursor delivered through the loader callbacks. Pending edits are
 * held in mData until they are saved.
 */
public class ThemeCreateOrUpdateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /*
     * Wires the header color settings button: on click, each header font color is taken from the
     * edited data, else from the cursor (when editing from quick tools), else from the theme, and
     * the header color screen is opened with them.
     */
    private void setHeaderColorSettingsCallback(final long id, final boolean fromQuickTools, final boolean launchRequestFromThemeList) {
        // The view must already be inflated into mView before this wiring runs, otherwise
        // findViewById is called on null.
        ImageView launchHeaderColorSettingsImageView = mView.findViewById(R.id.launchHeaderColorSettingsImageView);
        launchHeaderColorSettingsImageView.setOnClickListener(v -> {
            // The whole click is ignored while no listener is attached. In that case no colors are
            // gathered and no screen is opened.
            if (mListener != null) {
                // mTheme must be non-null here, because it is dereferenced for every color even
                // when the quick-tools branch overwrites the value.
                String gurmukhiH1FontColor = mTheme.getGurmukhiH1FontColor();
                // In the quick-tools case the theme value read above is always overwritten. An
                // edited value in mData wins, otherwise the cursor column is used. The result can
                // still be null, because Cursor.getString returns null for an SQL NULL column.
                // This rule repeats for every header color below.
                if (mCursor != null && fromQuickTools) {
                    gurmukhiH1FontColor = mData.mGurmukhiH1FontColor;
                    if (gurmukhiH1FontColor == null) {
                        // This needs mCursor positioned on a valid row. getColumnIndexOrThrow
                        // throws IllegalArgumentException if the column is absent, so the literal
                        // must match the query's column name exactly.
                        gurmukhiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h1_font_color"));
                    }
                } else {
                    if (mData.mGurmukhiH1FontColor != null) {
                        gurmukhiH1FontColor = mData.mGurmukhiH1FontColor;
                    }
                }
                String gurmukhiH2FontColor = mTheme.getGurmukhiH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    gurmukhiH2FontColor = mData.mGurmukhiH2FontColor;
                    if (gurmukhiH2FontColor == null) {
                        gurmukhiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h2_font_color"));
                    }
                } else {
                    if (mData.mGurmukhiH2FontColor != null) {
                        gurmukhiH2FontColor = mData.mGurmukhiH2FontColor;
                    }
                }
                String gurmukhiH3FontColor = mTheme.getGurmukhiH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    gurmukhiH3FontColor = mData.mGurmukhiH3FontColor;
                    if (gurmukhiH3FontColor == null) {
                        gurmukhiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h3_font_color"));
                    }
                } else {
                    if (mData.mGurmukhiH3FontColor != null) {
                        gurmukhiH3FontColor = mData.mGurmukhiH3FontColor;
                    }
                }
                String punjabiTransH1FontColor = mTheme.getPunjabiTransH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTransH1FontColor = mData.mPunjabiTransH1FontColor;
                    if (punjabiTransH1FontColor == null) {
                        punjabiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h1_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTransH1FontColor != null) {
                        punjabiTransH1FontColor = mData.mPunjabiTransH1FontColor;
                    }
                }
                String punjabiTransH2FontColor = mTheme.getPunjabiTransH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTransH2FontColor = mData.mPunjabiTransH2FontColor;
                    if (punjabiTransH2FontColor == null) {
                        punjabiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h2_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTransH2FontColor != null) {
                        punjabiTransH2FontColor = mData.mPunjabiTransH2FontColor;
                    }
                }
                String punjabiTransH3FontColor = mTheme.getPunjabiTransH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTransH3FontColor = mData.mPunjabiTransH3FontColor;
                    if (punjabiTransH3FontColor == null) {
                        punjabiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h3_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTransH3FontColor != null) {
                        punjabiTransH3FontColor = mData.mPunjabiTransH3FontColor;
                    }
                }
                String punjabiTeekaBhavArthH1FontColor = mTheme.getPunjabiTeekaBhavArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaBhavArthH1FontColor = mData.mPunjabiTeekaBhavArthH1FontColor;
                    if (punjabiTeekaBhavArthH1FontColor == null) {
                        punjabiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaBhavArthH1FontColor != null) {
                        punjabiTeekaBhavArthH1FontColor = mData.mPunjabiTeekaBhavArthH1FontColor;
                    }
                }
                String punjabiTeekaBhavArthH2FontColor = mTheme.getPunjabiTeekaBhavArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaBhavArthH2FontColor = mData.mPunjabiTeekaBhavArthH2FontColor;
                    if (punjabiTeekaBhavArthH2FontColor == null) {
                        punjabiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaBhavArthH2FontColor != null) {
                        punjabiTeekaBhavArthH2FontColor = mData.mPunjabiTeekaBhavArthH2FontColor;
                    }
                }
                String punjabiTeekaBhavArthH3FontColor = mTheme.getPunjabiTeekaBhavArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaBhavArthH3FontColor = mData.mPunjabiTeekaBhavArthH3FontColor;
                    if (punjabiTeekaBhavArthH3FontColor == null) {
                        punjabiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaBhavArthH3FontColor != null) {
                        punjabiTeekaBhavArthH3FontColor = mData.mPunjabiTeekaBhavArthH3FontColor;
                    }
                }
                String punjabiTeekaShabadArthH1FontColor = mTheme.getPunjabiTeekaShabadArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaShabadArthH1FontColor = mData.mPunjabiTeekaShabadArthH1FontColor;
                    if (punjabiTeekaShabadArthH1FontColor == null) {
                        punjabiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaShabadArthH1FontColor != null) {
                        punjabiTeekaShabadArthH1FontColor = mData.mPunjabiTeekaShabadArthH1FontColor;
                    }
                }
                String punjabiTeekaShabadArthH2FontColor = mTheme.getPunjabiTeekaShabadArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaShabadArthH2FontColor = mData.mPunjabiTeekaShabadArthH2FontColor;
                    if (punjabiTeekaShabadArthH2FontColor == null) {
                        punjabiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaShabadArthH2FontColor != null) {
                        punjabiTeekaShabadArthH2FontColor = mData.mPunjabiTeekaShabadArthH2FontColor;
                    }
                }
                String punjabiTeekaShabadArthH3FontColor = mTheme.getPunjabiTeekaShabadArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaShabadArthH3FontColor = mData.mPunjabiTeekaShabadArthH3FontColor;
                    if (punjabiTeekaShabadArthH3FontColor == null) {
                        punjabiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaShabadArthH3FontColor != null) {
                        punjabiTeekaShabadArthH3FontColor = mData.mPunjabiTeekaShabadArthH3FontColor;
                    }
                }
                String faridkotTeekaH1FontColor = mTheme.getFaridkotTeekaH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    faridkotTeekaH1FontColor = mData.mFaridkotTeekaH1FontColor;
                    if (faridkotTeekaH1FontColor == null) {
                        faridkotTeekaH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h1_font_color"));
                    }
                } else {
                    if (mData.mFaridkotTeekaH1FontColor != null) {
                        faridkotTeekaH1FontColor = mData.mFaridkotTeekaH1FontColor;
                    }
                }
                String faridkotTeekaH2FontColor = mTheme.getFaridkotTeekaH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    faridkotTeekaH2FontColor = mData.mFaridkotTeekaH2FontColor;
                    if (faridkotTeekaH2FontColor == null) {
                        faridkotTeekaH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h2_font_color"));
                    }
                } else {
                    if (mData.mFaridkotTeekaH2FontColor != null) {
                        faridkotTeekaH2FontColor = mData.mFaridkotTeekaH2FontColor;
                    }
                }
                String faridkotTeekaH3FontColor = mTheme.getFaridkotTeekaH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    faridkotTeekaH3FontColor = mData.mFaridkotTeekaH3FontColor;
                    if (faridkotTeekaH3FontColor == null) {
                        faridkotTeekaH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h3_font_color"));
                    }
                } else {
                    if (mData.mFaridkotTeekaH3FontColor != null) {
                        faridkotTeekaH3FontColor = mData.mFaridkotTeekaH3FontColor;
                    }
                }
                String hindiH1FontColor = mTheme.getHindiH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiH1FontColor = mData.mHindiH1FontColor;
                    if (hindiH1FontColor == null) {
                        hindiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiH1FontColor != null) {
                        hindiH1FontColor = mData.mHindiH1FontColor;
                    }
                }
                String hindiH2FontColor = mTheme.getHindiH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiH2FontColor = mData.mHindiH2FontColor;
                    if (hindiH2FontColor == null) {
                        hindiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiH2FontColor != null) {
                        hindiH2FontColor = mData.mHindiH2FontColor;
                    }
                }
                String hindiH3FontColor = mTheme.getHindiH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiH3FontColor = mData.mHindiH3FontColor;
                    if (hindiH3FontColor == null) {
                        hindiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiH3FontColor != null) {
                        hindiH3FontColor = mData.mHindiH3FontColor;
                    }
                }
                String hindiTransH1FontColor = mTheme.getHindiTransH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTransH1FontColor = mData.mHindiTransH1FontColor;
                    if (hindiTransH1FontColor == null) {
                        hindiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiTransH1FontColor != null) {
                        hindiTransH1FontColor = mData.mHindiTransH1FontColor;
                    }
                }
                String hindiTransH2FontColor = mTheme.getHindiTransH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTransH2FontColor = mData.mHindiTransH2FontColor;
                    if (hindiTransH2FontColor == null) {
                        hindiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiTransH2FontColor != null) {
                        hindiTransH2FontColor = mData.mHindiTransH2FontColor;
                    }
                }
                String hindiTransH3FontColor = mTheme.getHindiTransH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTransH3FontColor = mData.mHindiTransH3FontColor;
                    if (hindiTransH3FontColor == null) {
                        hindiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiTransH3FontColor != null) {
                        hindiTransH3FontColor = mData.mHindiTransH3FontColor;
                    }
                }
                String hindiTeekaBhavArthH1FontColor = mTheme.getHindiTeekaBhavArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaBhavArthH1FontColor = mData.mHindiTeekaBhavArthH1FontColor;
                    if (hindiTeekaBhavArthH1FontColor == null) {
                        hindiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaBhavArthH1FontColor != null) {
                        hindiTeekaBhavArthH1FontColor = mData.mHindiTeekaBhavArthH1FontColor;
                    }
                }
                String hindiTeekaBhavArthH2FontColor = mTheme.getHindiTeekaBhavArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaBhavArthH2FontColor = mData.mHindiTeekaBhavArthH2FontColor;
                    if (hindiTeekaBhavArthH2FontColor == null) {
                        hindiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaBhavArthH2FontColor != null) {
                        hindiTeekaBhavArthH2FontColor = mData.mHindiTeekaBhavArthH2FontColor;
                    }
                }
                String hindiTeekaBhavArthH3FontColor = mTheme.getHindiTeekaBhavArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaBhavArthH3FontColor = mData.mHindiTeekaBhavArthH3FontColor;
                    if (hindiTeekaBhavArthH3FontColor == null) {
                        hindiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaBhavArthH3FontColor != null) {
                        hindiTeekaBhavArthH3FontColor = mData.mHindiTeekaBhavArthH3FontColor;
                    }
                }
                String hindiTeekaShabadArthH1FontColor = mTheme.getHindiTeekaShabadArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaShabadArthH1FontColor = mData.mHindiTeekaShabadArthH1FontColor;
                    if (hindiTeekaShabadArthH1FontColor == null) {
                        hindiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaShabadArthH1FontColor != null) {
                        hindiTeekaShabadArthH1FontColor = mData.mHindiTeekaShabadArthH1FontColor;
                    }
                }
                String hindiTeekaShabadArthH2FontColor = mTheme.getHindiTeekaShabadArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaShabadArthH2FontColor = mData.mHindiTeekaShabadArthH2FontColor;
                    if (hindiTeekaShabadArthH2FontColor == null) {
                        hindiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaShabadArthH2FontColor != null) {
                        hindiTeekaShabadArthH2FontColor = mData.mHindiTeekaShabadArthH2FontColor;
                    }
                }
                String hindiTeekaShabadArthH3FontColor = mTheme.getHindiTeekaShabadArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaShabadArthH3FontColor = mData.mHindiTeekaShabadArthH3FontColor;
                    if (hindiTeekaShabadArthH3FontColor == null) {
                        hindiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaShabadArthH3FontColor != null) {
                        hindiTeekaShabadArthH3FontColor = mData.mHindiTeekaShabadArthH3FontColor;
                    }
                }
                String englishH1FontColor = mTheme.getEnglishH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishH1FontColor = mData.mEnglishH1FontColor;
                    if (englishH1FontColor == null) {
                        englishH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h1_font_color"));
                    }
                } else {
                    if (mData.mEnglishH1FontColor != null) {
                        englishH1FontColor = mData.mEnglishH1FontColor;
                    }
                }
                String englishH2FontColor = mTheme.getEnglishH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishH2FontColor = mData.mEnglishH2FontColor;
                    if (englishH2FontColor == null) {
                        englishH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h2_font_color"));
                    }
                } else {
                    if (mData.mEnglishH2FontColor != null) {
                        englishH2FontColor = mData.mEnglishH2FontColor;
                    }
                }
                String englishH3FontColor = mTheme.getEnglishH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishH3FontColor = mData.mEnglishH3FontColor;
                    if (englishH3FontColor == null) {
                        englishH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h3_font_color"));
                    }
                } else {
                    if (mData.mEnglishH3FontColor != null) {
                        englishH3FontColor = mData.mEnglishH3FontColor;
                    }
                }
                String englishTransliterationH1FontColor = mTheme.getEnglishTransliterationH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishTransliterationH1FontColor = mData.mEnglishTransliterationH1FontColor;
                    if (englishTransliterationH1FontColor == null) {
                        // The column names for the transliteration colors are spelled
                        // "translitration". They must stay that way to match the cursor's columns,
                        // even though the field and getter names differ.
                        englishTransliterationH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h1_font_color"));
                    }
                } else {
                    if (mData.mEnglishTransliterationH1FontColor != null) {
                        englishTransliterationH1FontColor = mData.mEnglishTransliterationH1FontColor;
                    }
                }
                String englishTransliterationH2FontColor = mTheme.getEnglishTransliterationH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishTransliterationH2FontColor = mData.mEnglishTransliterationH2FontColor;
                    if (englishTransliterationH2FontColor == null) {
                        englishTransliterationH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h2_font_color"));
                    }
                } else {
                    if (mData.mEnglishTransliterationH2FontColor != null) {
                        englishTransliterationH2FontColor = mData.mEnglishTransliterationH2FontColor;
                    }
                }
                String englishTransliterationH3FontColor = mTheme.getEnglishTransliterationH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishTransliterationH3FontColor = mData.mEnglishTransliterationH3FontColor;
                    if (englishTransliterationH3FontColor == null) {
                        englishTransliterationH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h3_font_color"));
                    }
                } else {
                    if (mData.mEnglishTransliterationH3FontColor != null) {
                        englishTransliterationH3FontColor = mData.mEnglishTransliterationH3FontColor;
                    }
                }
                // Arguments are positional Strings, so swapping two of them compiles but opens the
                // screen with the wrong colors. The order here must match the parameter order of
                // ThemeHeaderColorFragment.newInstance exactly: language, then variant, then H1 to
                // H3.
                Fragment fragment = ThemeHeaderColorFragment.newInstance(fromQuickTools, id, launchRequestFromThemeList,
                        gurmukhiH1FontColor, gurmukhiH2FontColor, gurmukhiH3FontColor, punjabiTransH1FontColor,
                        punjabiTransH2FontColor, punjabiTransH3FontColor, punjabiTeekaBhavArthH1FontColor,
                        punjabiTeekaBhavArthH2FontColor, punjabiTeekaBhavArthH3FontColor,
                        punjabiTeekaShabadArthH1FontColor, punjabiTeekaShabadArthH2FontColor,
                        punjabiTeekaShabadArthH3FontColor, faridkotTeekaH1FontColor, faridkotTeekaH2FontColor,
                        faridkotTeekaH3FontColor, hindiH1FontColor, hindiH2FontColor, hindiH3FontColor,
                        hindiTransH1FontColor, hindiTransH2FontColor, hindiTransH3FontColor, hindiTeekaBhavArthH1FontColor,
                        hindiTeekaBhavArthH2FontColor, hindiTeekaBhavArthH3FontColor, hindiTeekaShabadArthH1FontColor,
                        hindiTeekaShabadArthH2FontColor, hindiTeekaShabadArthH3FontColor, englishH1FontColor,
                        englishH2FontColor, englishH3FontColor, englishTransliterationH1FontColor,
                        englishTransliterationH2FontColor, englishTransliterationH3FontColor);
                // getParentFragmentManager throws IllegalStateException when the fragment is not
                // attached. The click may arrive after detachment, in which case nothing is
                // opened.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    // With this on the back stack, Back returns to this edit screen instead of
                    // leaving the host.
                    transaction.addToBackStack(null);
                    // Results come back to this fragment under request code 4. The receiving
                    // handler must check the same code, so change both together.
                    fragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 4);
                    // The replacement takes the main_frame container, and this fragment's view is
                    // torn down while the color screen is shown. State must therefore survive in
                    // mData rather than only in the views.
                    transaction.replace(R.id.main_frame, fragment);
                    transaction.show(fragment).commit();
                }
            }
        });
    }

    private OnThemeCreateOrUpdateFragmentListener mListener;
    private Theme mTheme = null;

    /**
     * mData keeps user edits across the header color round trip. A null field means "not edited",
     * and the click handler then falls back to the cursor or theme value.
     */
    private final ThemeData mData = new ThemeData();
    private View mView = null;
    /**
     * mCursor is set by the loader and may be null before loading finishes. In that case even the
     * quick-tools path falls back to theme values merged with mData.
     */
    private Cursor mCursor;
}
