package com.search.gurbani.ui.fragments;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

// Handles the results returned by other screens and copies the chosen colours,
// sizes and font indexes into the theme data.
public class ThemeCreateOrUpdateFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Create update fragment UI data
     */
    private final ThemeData mData = new ThemeData();

    /**
     * Listener interface for this fragment
     */
    public interface OnThemeCreateOrUpdateFragmentListener {
        /**
         * Receives the theme to save; the flag tells the host whether to show the preference
         * screen afterwards.
         */
        public void onSaveCurrentTheme(ThemeData themeData, boolean showPreferenceFragment);
    }

    /*
     * Request codes: 1 font indexes, 2 font colors, 3 background colors,
     * 4 header font colors, 5 font sizes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This must equal the code the font colour screen was started with; the other codes are
        // written as bare numbers.
        final int color_request_code = 2;
        // A cancelled or failed screen returns here before the intent is read, so the theme keeps
        // every value it had; only RESULT_OK results are applied.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // Extra keys are per request code: "0" is the Gurmukhi font index here, the Gurmukhi font
        // colour for code 2, the background colour for code 3 and so on, so a key must be read
        // under the code of the screen that sent it.
        if (1 == requestCode) {
            // -1 marks "not sent". A missing extra leaves the current index alone, and an index of
            // -1 can never be stored through this path.
            int gurbaniFontIndxKey = -1;
            gurbaniFontIndxKey = data.getIntExtra("0", gurbaniFontIndxKey);
            if (-1 != gurbaniFontIndxKey) {
                mData.mGurmukhiFontIndx = gurbaniFontIndxKey;
            }

            // Keys are read out of numeric order; "5" (Faridkot teeka) comes before "3" and "4",
            // and each key maps to exactly one field, so the order of these blocks does not
            // matter.
            gurbaniFontIndxKey = data.getIntExtra("1", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mPunjabiTransFontIndx = gurbaniFontIndxKey;
            }

            gurbaniFontIndxKey = data.getIntExtra("2", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mPunjabiTeekaFontIndx = gurbaniFontIndxKey;
            }

            gurbaniFontIndxKey = data.getIntExtra("5", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mFaridkotTeekaFontIndx = gurbaniFontIndxKey;
            }

            gurbaniFontIndxKey = data.getIntExtra("3", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mKoshWordIllustrationFontIndx = gurbaniFontIndxKey;
            }
            gurbaniFontIndxKey = data.getIntExtra("4", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mHindiFontIndx = gurbaniFontIndxKey;
            }

        } else if (color_request_code == requestCode) {
            // A null string means the colour was not returned, and the field keeps its value. Any
            // non-null string, including an empty one, replaces it unchanged.
            String colorKey = null;
            colorKey = data.getStringExtra("0");
            if (null != colorKey) {
                mData.mGurmukhiFontColor = colorKey;
            }

            // Keys "13" and "14" set the vishraam marker colours, which sit beside the Gurmukhi
            // colour in the theme although their numbers come last.
            colorKey = data.getStringExtra("13");
            if (null != colorKey) {
                mData.mLongVishraamMarkerColor = colorKey;
            }

            colorKey = data.getStringExtra("14");
            if (null != colorKey) {
                mData.mShortVishraamMarkerColor = colorKey;
            }

            colorKey = data.getStringExtra("1");
            if (null != colorKey) {
                mData.mPunjabiTransFontColor = colorKey;
            }

            colorKey = data.getStringExtra("2");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("3");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("12");
            if (null != colorKey) {
                mData.mFaridkotTeekaFontColor = colorKey;
            }

            colorKey = data.getStringExtra("4");
            if (null != colorKey) {
                mData.mKoshWordTitleFontColor = colorKey;
            }

            colorKey = data.getStringExtra("5");
            if (null != colorKey) {
                mData.mKoshAlternateWordTitleFontColor = colorKey;
            }

            colorKey = data.getStringExtra("6");
            if (null != colorKey) {
                mData.mKoshWordDetailFontColor = colorKey;
            }

            colorKey = data.getStringExtra("7");
            if (null != colorKey) {
                mData.mKoshWordIllustrationFontColor = colorKey;
            }

            colorKey = data.getStringExtra("8");
            if (null != colorKey) {
                mData.mKoshWordIllustrationMetaFontColor = colorKey;
            }

            colorKey = data.getStringExtra("9");
            if (null != colorKey) {
                mData.mHindiFontColor = colorKey;
            }

            colorKey = data.getStringExtra("15");
            if (null != colorKey) {
                mData.mHindiTransFontColor = colorKey;
            }

            colorKey = data.getStringExtra("16");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("17");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("10");
            if (null != colorKey) {
                mData.mEnglishTransFontColor = colorKey;
            }

            colorKey = data.getStringExtra("11");
            if (null != colorKey) {
                mData.mEnglishTransliterationFontColor = colorKey;
            }

        } else if (3 == requestCode) {
            String colorKey = null;
            colorKey = data.getStringExtra("0");
            if (null != colorKey) {
                mData.mBackgroundColor = colorKey;
            }
            // colorKey is reused here to hold the extra name, not a colour value.
            colorKey = "1";
            // The flag defaults to its current value, so a missing extra keeps it. A sent false
            // clears it even if the matching colour string was absent.
            boolean isBackgroundColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsBackgroundColorExplicitlyChanged);
            mData.mIsBackgroundColorExplicitlyChanged = isBackgroundColorExplicitlyChanged;

            // The colour and its flag are read independently; a result may change one without the
            // other.
            colorKey = data.getStringExtra("2");
            if (null != colorKey) {
                mData.mHighlightBackgroundColor = colorKey;
            }
            colorKey = "3";
            boolean highlightBackgroundColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsHighlightBackgroundColorExplicitlyChanged);
            mData.mIsHighlightBackgroundColorExplicitlyChanged = highlightBackgroundColorExplicitlyChanged;

            colorKey = data.getStringExtra("4");
            if (null != colorKey) {
                mData.mHighlightForegroundColor = colorKey;
            }
            colorKey = "5";
            boolean highlightForegroundColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsHighlightForegroundColorExplicitlyChanged);
            mData.mIsHighlightForegroundColorExplicitlyChanged = highlightForegroundColorExplicitlyChanged;

            // Granth view border uses keys "12"/"13" but is read before selector ("10"/"11") and
            // the bar tints ("6"/"7", "8"/"9"); each pair is still matched by number, not by
            // position.
            colorKey = data.getStringExtra("12");
            if (null != colorKey) {
                mData.mGranthViewBorderColor = colorKey;
            }
            colorKey = "13";
            boolean granthViewBorderColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsGranthViewBorderColorExplicitlyChanged);
            mData.mIsGranthViewBorderColorExplicitlyChanged = granthViewBorderColorExplicitlyChanged;

            colorKey = data.getStringExtra("10");
            if (null != colorKey) {
                mData.mSelectorColor = colorKey;
            }
            colorKey = "11";
            boolean selectorColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsSelectorColorExplicitlyChanged);
            mData.mIsSelectorColorExplicitlyChanged = selectorColorExplicitlyChanged;

            colorKey = data.getStringExtra("6");
            if (null != colorKey) {
                mData.mNavBarTintColor = colorKey;
            }
            colorKey = "7";
            boolean navBarTintColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsNavBarTintColorExplicitlyChanged);
            mData.mIsNavBarTintColorExplicitlyChanged = navBarTintColorExplicitlyChanged;

            colorKey = data.getStringExtra("8");
            if (null != colorKey) {
                mData.mStatusBarTintColor = colorKey;
            }
            colorKey = "9";
            boolean statusBarTintColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsStatusBarTintColorExplicitlyChanged);
            mData.mIsStatusBarTintColorExplicitlyChanged = statusBarTintColorExplicitlyChanged;

        } else if (4 == requestCode) {
            String colorKey = null;
            colorKey = data.getStringExtra("0");
            if (null != colorKey) {
                mData.mGurmukhiH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("1");
            if (null != colorKey) {
                mData.mGurmukhiH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("2");
            if (null != colorKey) {
                mData.mGurmukhiH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("3");
            if (null != colorKey) {
                mData.mPunjabiTransH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("4");
            if (null != colorKey) {
                mData.mPunjabiTransH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("5");
            if (null != colorKey) {
                mData.mPunjabiTransH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("6");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("7");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("8");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("9");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("10");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("11");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthH3FontColor = colorKey;
            }

            // Faridkot keys sit at the end of the numbering, so inserting a new triple before "30"
            // would shift the keys the sending screen uses.
            colorKey = data.getStringExtra("30");
            if (null != colorKey) {
                mData.mFaridkotTeekaH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("31");
            if (null != colorKey) {
                mData.mFaridkotTeekaH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("32");
            if (null != colorKey) {
                mData.mFaridkotTeekaH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("12");
            if (null != colorKey) {
                mData.mHindiH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("13");
            if (null != colorKey) {
                mData.mHindiH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("14");
            if (null != colorKey) {
                mData.mHindiH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("15");
            if (null != colorKey) {
                mData.mHindiTransH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("16");
            if (null != colorKey) {
                mData.mHindiTransH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("17");
            if (null != colorKey) {
                mData.mHindiTransH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("18");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("19");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("20");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("21");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("22");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("23");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("24");
            if (null != colorKey) {
                mData.mEnglishH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("25");
            if (null != colorKey) {
                mData.mEnglishH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("26");
            if (null != colorKey) {
                mData.mEnglishH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("27");
            if (null != colorKey) {
                mData.mEnglishTransliterationH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("28");
            if (null != colorKey) {
                mData.mEnglishTransliterationH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("29");
            if (null != colorKey) {
                mData.mEnglishTransliterationH3FontColor = colorKey;
            }

        } else if (5 == requestCode) {
            int fontSizeKey = -1;
            fontSizeKey = data.getIntExtra("0", -1);
            if (-1 != fontSizeKey) {
                mData.mGurmukhiFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("1", -1);
            if (-1 != fontSizeKey) {
                mData.mPunjabiTransFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("2", -1);
            if (-1 != fontSizeKey) {
                mData.mPunjabiTeekaBhavArthFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("3", -1);
            if (-1 != fontSizeKey) {
                mData.mPunjabiTeekaShabadArthFontSize = fontSizeKey;
            }

            // Faridkot teeka size is key "10", after the English keys "8" and "9", though it is
            // read before the Hindi ones.
            fontSizeKey = data.getIntExtra("10", -1);
            if (-1 != fontSizeKey) {
                mData.mFaridkotTeekaFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("4", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("5", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiTransFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("6", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiTeekaBhavArthFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("7", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiTeekaShabadArthFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("8", -1);
            if (-1 != fontSizeKey) {
                mData.mEnglishTransFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("9", -1);
            if (-1 != fontSizeKey) {
                mData.mEnglishTransliterationFontSize = fontSizeKey;
            }
        }
    }

    /**
     * Replaces any previous listener; only one is held at a time.
     */
    private void setDialogFragmentListener(OnThemeCreateOrUpdateFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Listeners
     */
    private OnThemeCreateOrUpdateFragmentListener mListener;

    /**
     * The class keeps no reference to a loaded cursor, so there is nothing to clear when the
     * loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
