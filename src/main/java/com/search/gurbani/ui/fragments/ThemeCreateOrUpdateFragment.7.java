package com.search.gurbani.ui.fragments;
import android.database.Cursor;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

/**
 * Fragment that loads its data through a Cursor loader and reports the edited theme to its host
 * through OnThemeCreateOrUpdateFragmentListener.
 */
public class ThemeCreateOrUpdateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds only the theme values the user touched. Nulls and -1 sentinels separate "leave as is"
     * from real values, so a consumer has to test for them before applying anything.
     */
    public static class ThemeData {
        public ThemeData() {
            mGurmukhiFontColor = null; // null means the value was not modified
            mEnglishTransFontColor = null;
            mEnglishTransliterationFontColor = null;
            mPunjabiTransFontColor = null;
            mPunjabiTeekaBhavArthFontColor = null;
            mPunjabiTeekaShabadArthFontColor = null;
            mFaridkotTeekaFontColor = null;
            mKoshWordTitleFontColor = null;
            mKoshAlternateWordTitleFontColor = null;
            mKoshWordDetailFontColor = null;
            mKoshWordIllustrationFontColor = null;
            mKoshWordIllustrationMetaFontColor = null;
            mHindiFontColor = null;
            mHindiTransFontColor = null;
            mHindiTeekaBhavArthFontColor = null;
            mHindiTeekaShabadArthFontColor = null;
            mHighlightBackgroundColor = null;
            // The flag is reset separately from its color because a null color alone does not show
            // whether the user changed it.
            mIsHighlightBackgroundColorExplicitlyChanged = false;
            mHighlightForegroundColor = null;
            mIsHighlightForegroundColorExplicitlyChanged = false;
            mNavBarTintColor = null;
            mIsNavBarTintColorExplicitlyChanged = false;
            mStatusBarTintColor = null;
            mIsStatusBarTintColorExplicitlyChanged = false;
            mSelectorColor = null;
            mIsSelectorColorExplicitlyChanged = false;
            mGranthViewBorderColor = null;
            mIsGranthViewBorderColorExplicitlyChanged = false;
            // The vishraam marker colors, like the text font colors above, have no changed-flag,
            // so null is their only "unchanged" signal.
            mLongVishraamMarkerColor = null;
            mShortVishraamMarkerColor = null;

            // -1 means the font-size was not set explicitly
            mGurmukhiFontSize = -1;
            mPunjabiTransFontSize = -1;
            mPunjabiTeekaBhavArthFontSize = -1;
            mPunjabiTeekaShabadArthFontSize = -1;
            mFaridkotTeekaFontSize = -1;
            mHindiFontSize = -1;
            mHindiTransFontSize = -1;
            mHindiTeekaBhavArthFontSize = -1;
            mHindiTeekaShabadArthFontSize = -1;
            mEnglishTransFontSize = -1;
            mEnglishTransliterationFontSize = -1;
            // -1 means the font-Index was not set explicitly
            mGurmukhiFontIndx = -1;
            mPunjabiTransFontIndx = -1;
            // A single index covers both Punjabi teeka kinds, while their sizes and colors are
            // kept per kind.
            mPunjabiTeekaFontIndx = -1;
            mFaridkotTeekaFontIndx = -1;
            mKoshWordIllustrationFontIndx = -1;
            mHindiFontIndx = -1;

            // The heading colors H1 to H3 are optional per language, with null meaning unchanged,
            // like the base font colors.
            mGurmukhiH1FontColor = null;
            mGurmukhiH2FontColor = null;
            mGurmukhiH3FontColor = null;
            mPunjabiTransH1FontColor = null;
            mPunjabiTransH2FontColor = null;
            mPunjabiTransH3FontColor = null;
            mPunjabiTeekaBhavArthH1FontColor = null;
            mPunjabiTeekaBhavArthH2FontColor = null;
            mPunjabiTeekaBhavArthH3FontColor = null;
            mPunjabiTeekaShabadArthH1FontColor = null;
            mPunjabiTeekaShabadArthH2FontColor = null;
            mPunjabiTeekaShabadArthH3FontColor = null;
            mFaridkotTeekaH1FontColor = null;
            mFaridkotTeekaH2FontColor = null;
            mFaridkotTeekaH3FontColor = null;
            mHindiH1FontColor = null;
            mHindiH2FontColor = null;
            mHindiH3FontColor = null;
            mHindiTransH1FontColor = null;
            mHindiTransH2FontColor = null;
            mHindiTransH3FontColor = null;
            mHindiTeekaBhavArthH1FontColor = null;
            mHindiTeekaBhavArthH2FontColor = null;
            mHindiTeekaBhavArthH3FontColor = null;
            mHindiTeekaShabadArthH1FontColor = null;
            mHindiTeekaShabadArthH2FontColor = null;
            mHindiTeekaShabadArthH3FontColor = null;
            mEnglishH1FontColor = null;
            mEnglishH2FontColor = null;
            mEnglishH3FontColor = null;
            mEnglishTransliterationH1FontColor = null;
            mEnglishTransliterationH2FontColor = null;
            mEnglishTransliterationH3FontColor = null;

            // default scale is 1, instead of null
            mFontScale = 1f;
            // -1 marks a theme without a stored id. Since mThemeId is a primitive long, this is
            // the only way to express "none".
            mThemeId = -1;
        }

        public String mThemeName = null;
        /**
         * Left null rather than false, so "not specified" can be told apart from an explicit
         * false.
         */
        public Boolean mIsCustomTheme = null;
        /**
         * Same three-state use as mIsCustomTheme: null, true or false.
         */
        public Boolean mIsPresentationMode = null;

        public String mBackgroundColor = null;
        // whether mBackgroundColor was explicitly changed
        public Boolean mIsBackgroundColorExplicitlyChanged = false;

        public String mGurmukhiFontColor;
        public String mEnglishTransFontColor;
        public String mEnglishTransliterationFontColor;
        public String mPunjabiTransFontColor;
        public String mPunjabiTeekaBhavArthFontColor;
        public String mPunjabiTeekaShabadArthFontColor;
        public String mFaridkotTeekaFontColor;
        public String mKoshWordTitleFontColor;
        public String mKoshAlternateWordTitleFontColor;
        public String mKoshWordDetailFontColor;
        public String mKoshWordIllustrationFontColor;
        public String mKoshWordIllustrationMetaFontColor;
        public String mHindiFontColor;
        public String mHindiTransFontColor;
        public String mHindiTeekaBhavArthFontColor;
        public String mHindiTeekaShabadArthFontColor;

        public String mHighlightBackgroundColor;
        // whether mHighlightBackgroundColor was explicitly changed
        public Boolean mIsHighlightBackgroundColorExplicitlyChanged = false;

        public String mHighlightForegroundColor;
        // whether mHighlightForegroundColor was explicitly changed
        public Boolean mIsHighlightForegroundColorExplicitlyChanged = false;

        public String mNavBarTintColor;
        // whether mNavBarTintColor was explicitly changed
        public Boolean mIsNavBarTintColorExplicitlyChanged = false;

        public String mStatusBarTintColor;
        // whether mStatusBarTintColor was explicitly changed
        public Boolean mIsStatusBarTintColorExplicitlyChanged = false;

        public String mSelectorColor;
        // whether mSelectorColor was explicitly changed
        public Boolean mIsSelectorColorExplicitlyChanged = false;

        public String mGranthViewBorderColor;
        // whether mGranthViewBorderColor was explicitly changed
        public Boolean mIsGranthViewBorderColorExplicitlyChanged = false;

        public String mLongVishraamMarkerColor;
        public String mShortVishraamMarkerColor;

        /**
         * Read any size below 0 as "unset", not as a size to draw with.
         */
        public int mGurmukhiFontSize;
        public int mPunjabiTransFontSize;
        public int mPunjabiTeekaBhavArthFontSize;
        public int mPunjabiTeekaShabadArthFontSize;
        public int mFaridkotTeekaFontSize;
        public int mHindiFontSize;
        public int mHindiTransFontSize;
        public int mHindiTeekaBhavArthFontSize;
        public int mHindiTeekaShabadArthFontSize;
        public int mEnglishTransFontSize;
        public int mEnglishTransliterationFontSize;
        public int mGurmukhiFontIndx;
        public int mPunjabiTransFontIndx;
        public int mPunjabiTeekaFontIndx;
        public int mFaridkotTeekaFontIndx;
        public int mKoshWordIllustrationFontIndx;
        public int mHindiFontIndx;

        public String mGurmukhiH1FontColor;
        public String mGurmukhiH2FontColor;
        public String mGurmukhiH3FontColor;
        public String mPunjabiTransH1FontColor;
        public String mPunjabiTransH2FontColor;
        public String mPunjabiTransH3FontColor;
        public String mPunjabiTeekaBhavArthH1FontColor;
        public String mPunjabiTeekaBhavArthH2FontColor;
        public String mPunjabiTeekaBhavArthH3FontColor;
        public String mPunjabiTeekaShabadArthH1FontColor;
        public String mPunjabiTeekaShabadArthH2FontColor;
        public String mPunjabiTeekaShabadArthH3FontColor;
        public String mFaridkotTeekaH1FontColor;
        public String mFaridkotTeekaH2FontColor;
        public String mFaridkotTeekaH3FontColor;
        public String mHindiH1FontColor;
        public String mHindiH2FontColor;
        public String mHindiH3FontColor;
        public String mHindiTransH1FontColor;
        public String mHindiTransH2FontColor;
        public String mHindiTransH3FontColor;
        public String mHindiTeekaBhavArthH1FontColor;
        public String mHindiTeekaBhavArthH2FontColor;
        public String mHindiTeekaBhavArthH3FontColor;
        public String mHindiTeekaShabadArthH1FontColor;
        public String mHindiTeekaShabadArthH2FontColor;
        public String mHindiTeekaShabadArthH3FontColor;
        public String mEnglishH1FontColor;
        public String mEnglishH2FontColor;
        public String mEnglishH3FontColor;
        public String mEnglishTransliterationH1FontColor;
        public String mEnglishTransliterationH2FontColor;
        public String mEnglishTransliterationH3FontColor;

        /**
         * Boxed Float, yet never null after construction unless assigned null later.
         */
        public Float mFontScale;
        public long mThemeId;
    }

    public interface OnThemeCreateOrUpdateFragmentListener {
        /**
         * flipPresentationMode asks the receiver to toggle presentation mode as part of the same
         * save, rather than setting it to a fixed value.
         */
        void onSaveCurrentTheme(ThemeData themeData, boolean flipPresentationMode);
    }
}
