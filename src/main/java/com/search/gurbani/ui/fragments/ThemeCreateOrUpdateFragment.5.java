package com.search.gurbani.ui.fragments;

import android.database.Cursor;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.util.ColorUtils;

/**
 * Screen for creating a new theme or editing a saved one, loading the saved row through a Cursor
 * loader. Values the user has already changed live in mData and take priority over anything loaded
 * later.
 */
public class ThemeCreateOrUpdateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds every value shown on screen and is never replaced, only filled in and edited. A field
     * left null, or -1 for integer fields, means nothing has set it yet.
     */
    private final ThemeData mData = new ThemeData();

    /**
     * Source of defaults when there is no cursor. It may stay null, and then the fill step leaves
     * mData untouched.
     */
    private Theme mTheme = null;
    /**
     * The saved theme row, present only when an existing theme is being edited. While it is set,
     * mTheme is not consulted at all.
     */
    private Cursor mCursor;

    /*
     * Fills every theme value that is still unset in the data holder, taking it from the
     * loaded cursor when there is one, or from the current theme otherwise.
     */
    private void updateDataToReflectInitValue() {
        // A loaded cursor always wins over the current theme, so an existing saved theme is edited
        // from its stored values even when another theme is active. The cursor is read at its
        // current row only and is never moved here, so it must already sit on the row being
        // edited.
        if(mCursor != null) {
            // Every field in both branches is filled only while it is still null, so this method
            // can run again after the user has edited some fields without losing those edits. Each
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing, so
            // every name here must match the table schema exactly as spelled.
            if(mData.mThemeName == null) mData.mThemeName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
            // The flag is stored as an integer column. Any positive value reads as true, and 0 or
            // a negative value reads as false.
            if(mData.mIsPresentationMode == null) mData.mIsPresentationMode = mCursor.getInt(mCursor.getColumnIndexOrThrow("is_presentataion_mode")) > 0;
            if(mData.mBackgroundColor == null) mData.mBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("background_color"));
            if(mData.mEnglishTransFontColor == null) mData.mEnglishTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_trans_font_color"));
            // This column name is spelled "translitration", unlike the field name, and it must
            // stay that way to match the schema. The same spelling appears in the other
            // transliteration columns below.
            if(mData.mEnglishTransliterationFontColor == null) mData.mEnglishTransliterationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_font_color"));
            if(mData.mGurmukhiFontColor == null) mData.mGurmukhiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_font_color"));
            if(mData.mPunjabiTransFontColor == null) mData.mPunjabiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_font_color"));
            if(mData.mPunjabiTeekaBhavArthFontColor == null) mData.mPunjabiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"));
            if(mData.mPunjabiTeekaShabadArthFontColor == null) mData.mPunjabiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"));
            if(mData.mFaridkotTeekaFontColor == null) mData.mFaridkotTeekaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_color"));
            if(mData.mKoshWordTitleFontColor == null) mData.mKoshWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_title_font_color"));
            if(mData.mKoshAlternateWordTitleFontColor == null) mData.mKoshAlternateWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_alternate_word_title_font_color"));
            if(mData.mKoshWordDetailFontColor == null) mData.mKoshWordDetailFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_detail_font_color"));
            if(mData.mKoshWordIllustrationFontColor == null) mData.mKoshWordIllustrationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_font_color"));
            if(mData.mKoshWordIllustrationMetaFontColor == null) mData.mKoshWordIllustrationMetaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_meta_font_color"));
            if(mData.mHindiFontColor == null) mData.mHindiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_font_color"));
            if(mData.mHindiTransFontColor == null) mData.mHindiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_font_color"));
            if(mData.mHindiTeekaBhavArthFontColor == null) mData.mHindiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"));
            if(mData.mHindiTeekaShabadArthFontColor == null) mData.mHindiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"));
            if(mData.mHighlightBackgroundColor == null) mData.mHighlightBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_background_color"));
            if(mData.mHighlightForegroundColor == null) mData.mHighlightForegroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_foreground_color"));
            if(mData.mGurmukhiH1FontColor == null) mData.mGurmukhiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h1_font_color"));
            if(mData.mGurmukhiH2FontColor == null) mData.mGurmukhiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h2_font_color"));
            if(mData.mGurmukhiH3FontColor == null) mData.mGurmukhiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h3_font_color"));
            if(mData.mPunjabiTransH1FontColor == null) mData.mPunjabiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h1_font_color"));
            if(mData.mPunjabiTransH2FontColor == null) mData.mPunjabiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h2_font_color"));
            if(mData.mPunjabiTransH3FontColor == null) mData.mPunjabiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h3_font_color"));
            if(mData.mPunjabiTeekaBhavArthH1FontColor == null) mData.mPunjabiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h1_font_color"));
            if(mData.mPunjabiTeekaBhavArthH2FontColor == null) mData.mPunjabiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h2_font_color"));
            if(mData.mPunjabiTeekaBhavArthH3FontColor == null) mData.mPunjabiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h3_font_color"));
            if(mData.mPunjabiTeekaShabadArthH1FontColor == null) mData.mPunjabiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h1_font_color"));
            if(mData.mPunjabiTeekaShabadArthH2FontColor == null) mData.mPunjabiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h2_font_color"));
            if(mData.mPunjabiTeekaShabadArthH3FontColor == null) mData.mPunjabiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h3_font_color"));
            if(mData.mFaridkotTeekaH1FontColor == null) mData.mFaridkotTeekaH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h1_font_color"));
            if(mData.mFaridkotTeekaH2FontColor == null) mData.mFaridkotTeekaH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h2_font_color"));
            if(mData.mFaridkotTeekaH3FontColor == null) mData.mFaridkotTeekaH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h3_font_color"));
            if(mData.mHindiH1FontColor == null) mData.mHindiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h1_font_color"));
            if(mData.mHindiH2FontColor == null) mData.mHindiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h2_font_color"));
            if(mData.mHindiH3FontColor == null) mData.mHindiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h3_font_color"));
            if(mData.mHindiTransH1FontColor == null) mData.mHindiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h1_font_color"));
            if(mData.mHindiTransH2FontColor == null) mData.mHindiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h2_font_color"));
            if(mData.mHindiTransH3FontColor == null) mData.mHindiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h3_font_color"));
            if(mData.mHindiTeekaBhavArthH1FontColor == null) mData.mHindiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h1_font_color"));
            if(mData.mHindiTeekaBhavArthH2FontColor == null) mData.mHindiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h2_font_color"));
            if(mData.mHindiTeekaBhavArthH3FontColor == null) mData.mHindiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h3_font_color"));
            if(mData.mHindiTeekaShabadArthH1FontColor == null) mData.mHindiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h1_font_color"));
            if(mData.mHindiTeekaShabadArthH2FontColor == null) mData.mHindiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h2_font_color"));
            if(mData.mHindiTeekaShabadArthH3FontColor == null) mData.mHindiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h3_font_color"));
            if(mData.mEnglishH1FontColor == null) mData.mEnglishH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h1_font_color"));
            if(mData.mEnglishH2FontColor == null) mData.mEnglishH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h2_font_color"));
            if(mData.mEnglishH3FontColor == null) mData.mEnglishH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h3_font_color"));
            if(mData.mEnglishTransliterationH1FontColor == null) mData.mEnglishTransliterationH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h1_font_color"));
            if(mData.mEnglishTransliterationH2FontColor == null) mData.mEnglishTransliterationH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h2_font_color"));
            if(mData.mEnglishTransliterationH3FontColor == null) mData.mEnglishTransliterationH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h3_font_color"));
            if(mData.mGranthViewBorderColor == null) mData.mGranthViewBorderColor = mCursor.getString(mCursor.getColumnIndexOrThrow("granth_view_border_color"));
            if(mData.mSelectorColor == null) mData.mSelectorColor = mCursor.getString(mCursor.getColumnIndexOrThrow("selector_color"));
            if(mData.mNavBarTintColor == null) mData.mNavBarTintColor = mCursor.getString(mCursor.getColumnIndexOrThrow("nav_bar_tint_color"));
            if(mData.mStatusBarTintColor == null) mData.mStatusBarTintColor = mCursor.getString(mCursor.getColumnIndexOrThrow("status_bar_tint_color"));
            if(mData.mLongVishraamMarkerColor == null) mData.mLongVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("long_vishraam_marker_color"));
            if(mData.mShortVishraamMarkerColor == null) mData.mShortVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("short_vishraam_marker_color"));
            // Integer settings use -1 as their unset marker instead of null, so 0 is a real stored
            // value and gets kept. A value put here by the user before the cursor arrived is never
            // overwritten.
            if(-1 == mData.mGurmukhiFontIndx) mData.mGurmukhiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font"));
            if(-1 == mData.mPunjabiTransFontIndx) mData.mPunjabiTransFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font"));
            if(-1 == mData.mPunjabiTeekaFontIndx) mData.mPunjabiTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_font"));
            if(-1 == mData.mFaridkotTeekaFontIndx) mData.mFaridkotTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font"));
            if(-1 == mData.mKoshWordIllustrationFontIndx) mData.mKoshWordIllustrationFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("kosh_word_illustration_font"));
            if(-1 == mData.mHindiFontIndx) mData.mHindiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font"));
            if(-1 == mData.mGurmukhiFontSize) mData.mGurmukhiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font_size"));
            if(-1 == mData.mPunjabiTransFontSize) mData.mPunjabiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font_size"));
            if(-1 == mData.mPunjabiTeekaBhavArthFontSize) mData.mPunjabiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_size"));
            if(-1 == mData.mPunjabiTeekaShabadArthFontSize) mData.mPunjabiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_size"));
            if(-1 == mData.mFaridkotTeekaFontSize) mData.mFaridkotTeekaFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_size"));
            if(-1 == mData.mEnglishTransFontSize) mData.mEnglishTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_trans_font_size"));
            if(-1 == mData.mEnglishTransliterationFontSize) mData.mEnglishTransliterationFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_translitration_font_size"));
            if(-1 == mData.mHindiFontSize) mData.mHindiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font_size"));
            if(-1 == mData.mHindiTransFontSize) mData.mHindiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_trans_font_size"));
            if(-1 == mData.mHindiTeekaBhavArthFontSize) mData.mHindiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_size"));
            if(-1 == mData.mHindiTeekaShabadArthFontSize) mData.mHindiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_size"));
            // Font scale is a boxed Float, so it uses null as its unset marker instead of -1.
            // getFloat reads it as a floating point value, where the other numeric columns are
            // read as integers.
            if(mData.mFontScale == null) mData.mFontScale = mCursor.getFloat(mCursor.getColumnIndexOrThrow("font_scale"));
        } else if (mTheme != null) {
            // This branch never sets mThemeName, so a theme started from the current theme keeps
            // whatever name is already in mData, or null if none has been set.
            if(mData.mBackgroundColor == null) mData.mBackgroundColor = mTheme.getBackgroundColor();
            // Presentation mode is copied as is. Nothing else in this branch reads it, so the
            // order of these assignments does not matter.
            if(mData.mIsPresentationMode == null) mData.mIsPresentationMode = mTheme.isPresentationMode();
            if(mData.mEnglishTransFontColor == null) mData.mEnglishTransFontColor = mTheme.getEnglishTransFontColor();
            if(mData.mEnglishTransliterationFontColor == null) mData.mEnglishTransliterationFontColor = mTheme.getEnglishTransliterationFontColor();
            if(mData.mGurmukhiFontColor == null) mData.mGurmukhiFontColor = mTheme.getGurmukhiFontColor();

            if(mData.mPunjabiTransFontColor == null) mData.mPunjabiTransFontColor = mTheme.getPunjabiTransFontColor();
            if(mData.mPunjabiTeekaBhavArthFontColor == null) mData.mPunjabiTeekaBhavArthFontColor = mTheme.getPunjabiTeekaBhavArthFontColor();
            if(mData.mPunjabiTeekaShabadArthFontColor == null) mData.mPunjabiTeekaShabadArthFontColor = mTheme.getPunjabiTeekaShabadArthFontColor();
            if(mData.mFaridkotTeekaFontColor == null) mData.mFaridkotTeekaFontColor = mTheme.getFaridkotTeekaFontColor();
            if(mData.mKoshWordTitleFontColor == null) mData.mKoshWordTitleFontColor = mTheme.getKoshWordTitleFontColor();
            if(mData.mKoshAlternateWordTitleFontColor == null) mData.mKoshAlternateWordTitleFontColor = mTheme.getKoshAlternateWordTitleFontColor();
            if(mData.mKoshWordDetailFontColor == null) mData.mKoshWordDetailFontColor = mTheme.getKoshWordDetailFontColor();
            if(mData.mKoshWordIllustrationFontColor == null) mData.mKoshWordIllustrationFontColor = mTheme.getKoshWordIllustrationFontColor();
            if(mData.mKoshWordIllustrationMetaFontColor == null) mData.mKoshWordIllustrationMetaFontColor = mTheme.getKoshWordIllustrationMetaFontColor();
            if(mData.mHindiFontColor == null) mData.mHindiFontColor = mTheme.getHindiFontColor();
            if(mData.mHindiTransFontColor == null) mData.mHindiTransFontColor = mTheme.getHindiTransFontColor();
            if(mData.mHindiTeekaBhavArthFontColor == null) mData.mHindiTeekaBhavArthFontColor = mTheme.getHindiTeekaBhavArthFontColor();
            if(mData.mHindiTeekaShabadArthFontColor == null) mData.mHindiTeekaShabadArthFontColor = mTheme.getHindiTeekaShabadArthFontColor();

            // custom themes derive this color from their background
            if(mData.mHighlightBackgroundColor == null) mData.mHighlightBackgroundColor = mData.mIsCustomTheme ? ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(mTheme.getIntBackgroundColor())) : mTheme.getHighlightBackgroundColor();
            if(mData.mHighlightForegroundColor == null) mData.mHighlightForegroundColor = mTheme.getHighlightForegroundColor();

            if(mData.mGurmukhiH1FontColor == null) mData.mGurmukhiH1FontColor = mTheme.getGurmukhiH1FontColor();
            if(mData.mGurmukhiH2FontColor == null) mData.mGurmukhiH2FontColor = mTheme.getGurmukhiH2FontColor();
            if(mData.mGurmukhiH3FontColor == null) mData.mGurmukhiH3FontColor = mTheme.getGurmukhiH3FontColor();

            if(mData.mPunjabiTransH1FontColor == null) mData.mPunjabiTransH1FontColor = mTheme.getPunjabiTransH1FontColor();
            if(mData.mPunjabiTransH2FontColor == null) mData.mPunjabiTransH2FontColor = mTheme.getPunjabiTransH2FontColor();
            if(mData.mPunjabiTransH3FontColor == null) mData.mPunjabiTransH3FontColor = mTheme.getPunjabiTransH3FontColor();

            if(mData.mPunjabiTeekaBhavArthH1FontColor == null) mData.mPunjabiTeekaBhavArthH1FontColor = mTheme.getPunjabiTeekaBhavArthH1FontColor();
            if(mData.mPunjabiTeekaBhavArthH2FontColor == null) mData.mPunjabiTeekaBhavArthH2FontColor = mTheme.getPunjabiTeekaBhavArthH2FontColor();
            if(mData.mPunjabiTeekaBhavArthH3FontColor == null) mData.mPunjabiTeekaBhavArthH3FontColor = mTheme.getPunjabiTeekaBhavArthH3FontColor();

            if(mData.mPunjabiTeekaShabadArthH1FontColor == null) mData.mPunjabiTeekaShabadArthH1FontColor = mTheme.getPunjabiTeekaShabadArthH1FontColor();
            if(mData.mPunjabiTeekaShabadArthH2FontColor == null) mData.mPunjabiTeekaShabadArthH2FontColor = mTheme.getPunjabiTeekaShabadArthH2FontColor();
            if(mData.mPunjabiTeekaShabadArthH3FontColor == null) mData.mPunjabiTeekaShabadArthH3FontColor = mTheme.getPunjabiTeekaShabadArthH3FontColor();

            if(mData.mFaridkotTeekaH1FontColor == null) mData.mFaridkotTeekaH1FontColor = mTheme.getFaridkotTeekaH1FontColor();
            if(mData.mFaridkotTeekaH2FontColor == null) mData.mFaridkotTeekaH2FontColor = mTheme.getFaridkotTeekaH2FontColor();
            if(mData.mFaridkotTeekaH3FontColor == null) mData.mFaridkotTeekaH3FontColor = mTheme.getFaridkotTeekaH3FontColor();

            if(mData.mHindiH1FontColor == null) mData.mHindiH1FontColor = mTheme.getHindiH1FontColor();
            if(mData.mHindiH2FontColor == null) mData.mHindiH2FontColor = mTheme.getHindiH2FontColor();
            if(mData.mHindiH3FontColor == null) mData.mHindiH3FontColor = mTheme.getHindiH3FontColor();

            if(mData.mHindiTransH1FontColor == null) mData.mHindiTransH1FontColor = mTheme.getHindiTransH1FontColor();
            if(mData.mHindiTransH2FontColor == null) mData.mHindiTransH2FontColor = mTheme.getHindiTransH2FontColor();
            if(mData.mHindiTransH3FontColor == null) mData.mHindiTransH3FontColor = mTheme.getHindiTransH3FontColor();

            if(mData.mHindiTeekaBhavArthH1FontColor == null) mData.mHindiTeekaBhavArthH1FontColor = mTheme.getHindiTeekaBhavArthH1FontColor();
            if(mData.mHindiTeekaBhavArthH2FontColor == null) mData.mHindiTeekaBhavArthH2FontColor = mTheme.getHindiTeekaBhavArthH2FontColor();
            if(mData.mHindiTeekaBhavArthH3FontColor == null) mData.mHindiTeekaBhavArthH3FontColor = mTheme.getHindiTeekaBhavArthH3FontColor();

            if(mData.mHindiTeekaShabadArthH1FontColor == null) mData.mHindiTeekaShabadArthH1FontColor = mTheme.getHindiTeekaShabadArthH1FontColor();
            if(mData.mHindiTeekaShabadArthH2FontColor == null) mData.mHindiTeekaShabadArthH2FontColor = mTheme.getHindiTeekaShabadArthH2FontColor();
            if(mData.mHindiTeekaShabadArthH3FontColor == null) mData.mHindiTeekaShabadArthH3FontColor = mTheme.getHindiTeekaShabadArthH3FontColor();

            if(mData.mEnglishH1FontColor == null) mData.mEnglishH1FontColor = mTheme.getEnglishH1FontColor();
            if(mData.mEnglishH2FontColor == null) mData.mEnglishH2FontColor = mTheme.getEnglishH2FontColor();
            if(mData.mEnglishH3FontColor == null) mData.mEnglishH3FontColor = mTheme.getEnglishH3FontColor();

            if(mData.mEnglishTransliterationH1FontColor == null) mData.mEnglishTransliterationH1FontColor = mTheme.getEnglishTransliterationH1FontColor();
            if(mData.mEnglishTransliterationH2FontColor == null) mData.mEnglishTransliterationH2FontColor = mTheme.getEnglishTransliterationH2FontColor();
            if(mData.mEnglishTransliterationH3FontColor == null) mData.mEnglishTransliterationH3FontColor = mTheme.getEnglishTransliterationH3FontColor();

            // Like the highlight background above, a custom theme gets its border from a shade of
            // its own background instead of the theme's stored border color. mIsCustomTheme must
            // be set before this method runs, or the stored color is used instead.
            if(mData.mGranthViewBorderColor == null) mData.mGranthViewBorderColor = mData.mIsCustomTheme ? ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(mTheme.getIntBackgroundColor())) : mTheme.getGranthViewBorderColor();
            if(mData.mSelectorColor == null) mData.mSelectorColor = mTheme.getSelectorColor();
            if(mData.mNavBarTintColor == null) mData.mNavBarTintColor = mTheme.getNavBarTintColor();
            // The status bar tint for a custom theme is the same derived shade used for the
            // highlight background and the border, so all three match once filled. A non-custom
            // theme keeps its own stored tint.
            if(mData.mStatusBarTintColor == null) mData.mStatusBarTintColor = mData.mIsCustomTheme ? ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(mTheme.getIntBackgroundColor())) : mTheme.getStatusBarTintColor();
            if(mData.mLongVishraamMarkerColor == null) mData.mLongVishraamMarkerColor = mTheme.getLongVishraamColor();
            if(mData.mShortVishraamMarkerColor == null) mData.mShortVishraamMarkerColor = mTheme.getShortVishraamColor();

            // When no saved row exists, font choices come from these fixed indexes rather than
            // from the theme, while the font sizes below still come from the theme.
            if(-1 == mData.mGurmukhiFontIndx) mData.mGurmukhiFontIndx = 0;
            if(-1 == mData.mPunjabiTransFontIndx) mData.mPunjabiTransFontIndx = 0;
            if(-1 == mData.mPunjabiTeekaFontIndx) mData.mPunjabiTeekaFontIndx = 0;
            if(-1 == mData.mFaridkotTeekaFontIndx) mData.mFaridkotTeekaFontIndx = 0;
            // This field starts from index 3, not 0 like the other font indexes.
            if(-1 == mData.mKoshWordIllustrationFontIndx) mData.mKoshWordIllustrationFontIndx = 3;
            if(-1 == mData.mHindiFontIndx) mData.mHindiFontIndx = 0;
            // Sizes are checked against -1 like the indexes above, so a size of 0 that is already
            // set is kept and is not replaced by the theme's value.
            if(-1 == mData.mGurmukhiFontSize) mData.mGurmukhiFontSize = mTheme.getGurmukhiFontSize();
            if(-1 == mData.mPunjabiTransFontSize) mData.mPunjabiTransFontSize = mTheme.getPunjabiTransFontSize();
            if(-1 == mData.mPunjabiTeekaBhavArthFontSize) mData.mPunjabiTeekaBhavArthFontSize = mTheme.getPunjabiTeekaBhavArthFontSize();
            if(-1 == mData.mPunjabiTeekaShabadArthFontSize) mData.mPunjabiTeekaShabadArthFontSize = mTheme.getPunjabiTeekaShabadArthFontSize();
            if(-1 == mData.mFaridkotTeekaFontSize) mData.mFaridkotTeekaFontSize = mTheme.getFaridkotTeekaFontSize();
            if(-1 == mData.mEnglishTransFontSize) mData.mEnglishTransFontSize = mTheme.getEnglishTransFontSize();
            if(-1 == mData.mEnglishTransliterationFontSize) mData.mEnglishTransliterationFontSize = mTheme.getEnglishTransliterationFontSize();
            if(-1 == mData.mHindiFontSize) mData.mHindiFontSize = mTheme.getHindiFontSize();
            if(-1 == mData.mHindiTransFontSize) mData.mHindiTransFontSize = mTheme.getHindiTransFontSize();
            if(-1 == mData.mHindiTeekaBhavArthFontSize) mData.mHindiTeekaBhavArthFontSize = mTheme.getHindiTeekaBhavArthFontSize();
            if(-1 == mData.mHindiTeekaShabadArthFontSize) mData.mHindiTeekaShabadArthFontSize = mTheme.getHindiTeekaShabadArthFontSize();
            // Left null only when the theme itself returns null. Later reads of mFontScale must
            // therefore handle null.
            if(mData.mFontScale == null) mData.mFontScale = mTheme.getFontScale();
        }
    }
}
