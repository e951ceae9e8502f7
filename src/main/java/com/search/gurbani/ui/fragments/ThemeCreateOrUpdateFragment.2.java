package com.search.gurbani.ui.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.util.ColorUtils;

/**
 * Fragment that creates a new theme or edits an existing one.
 */
public class ThemeCreateOrUpdateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private OnThemeCreateOrUpdateFragmentListener mListener;
    private View mView = null;
    private Cursor mCursor;
    private final ThemeData mData = new ThemeData();
    private Theme mTheme = null;

    /**
     * Registers the click handler that opens the font color screen, pre-filled with one color per
     * text kind. Each color is resolved the same way: when editing a theme that has a cursor
     * (mCursor set and isForTheme true), an unsaved edit in mData wins, else the cursor row's
     * column is used. Otherwise an edit in mData wins over the mTheme default. Requires mView and
     * mTheme to be non-null when the click happens, since both are dereferenced without a check.
     */
    private void setFontsColorSettingsCallback(final long themeId, final boolean isForTheme, final boolean isCustomTheme) {
        ImageView launchColorSettingsImageView = mView.findViewById(R.id.launchColorSettingsImageView);
        launchColorSettingsImageView.setOnClickListener((view) -> {
            // With no listener attached the click does nothing at all; no colors are resolved and
            // no screen is opened.
            if (mListener != null) {
                String gurmukhiFontColor = mTheme.getGurmukhiFontColor();
                // In the cursor branch the mTheme value is always discarded, so a null column
                // value reaches the color screen as null rather than falling back to the theme
                // default.
                if (mCursor != null && isForTheme) {
                    String tempGurmukhiFontColor = mData.mGurmukhiFontColor;
                    if (tempGurmukhiFontColor == null) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the query did
                        // not select this column, so the loader projection must include every
                        // column name read here.
                        tempGurmukhiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_font_color"));
                    }
                    gurmukhiFontColor = tempGurmukhiFontColor;
                } else if (mData.mGurmukhiFontColor != null) {
                    gurmukhiFontColor = mData.mGurmukhiFontColor;
                }

                String longVishraamMarkerColor = mTheme.getLongVishraamColor();
                if (mCursor != null && isForTheme) {
                    String tempLongVishraamMarkerColor = mData.mLongVishraamMarkerColor;
                    if (tempLongVishraamMarkerColor == null) {
                        tempLongVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("long_vishraam_marker_color"));
                    }
                    longVishraamMarkerColor = tempLongVishraamMarkerColor;
                } else if (mData.mLongVishraamMarkerColor != null) {
                    longVishraamMarkerColor = mData.mLongVishraamMarkerColor;
                }

                String shortVishraamMarkerColor = mTheme.getShortVishraamColor();
                if (mCursor != null && isForTheme) {
                    String tempShortVishraamMarkerColor = mData.mShortVishraamMarkerColor;
                    if (tempShortVishraamMarkerColor == null) {
                        tempShortVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("short_vishraam_marker_color"));
                    }
                    shortVishraamMarkerColor = tempShortVishraamMarkerColor;
                } else if (mData.mShortVishraamMarkerColor != null) {
                    shortVishraamMarkerColor = mData.mShortVishraamMarkerColor;
                }

                String punjabiTransFontColor = mTheme.getPunjabiTransFontColor();
                if (mCursor != null && isForTheme) {
                    String tempPunjabiTransFontColor = mData.mPunjabiTransFontColor;
                    if (tempPunjabiTransFontColor == null) {
                        tempPunjabiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_font_color"));
                    }
                    punjabiTransFontColor = tempPunjabiTransFontColor;
                } else if (mData.mPunjabiTransFontColor != null) {
                    punjabiTransFontColor = mData.mPunjabiTransFontColor;
                }

                String punjabiTeekaBhavArthFontColor = mTheme.getPunjabiTeekaBhavArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempPunjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                    if (tempPunjabiTeekaBhavArthFontColor == null) {
                        tempPunjabiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"));
                    }
                    punjabiTeekaBhavArthFontColor = tempPunjabiTeekaBhavArthFontColor;
                } else if (mData.mPunjabiTeekaBhavArthFontColor != null) {
                    punjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                }

                String punjabiTeekaShabadArthFontColor = mTheme.getPunjabiTeekaShabadArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempPunjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                    if (tempPunjabiTeekaShabadArthFontColor == null) {
                        tempPunjabiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"));
                    }
                    punjabiTeekaShabadArthFontColor = tempPunjabiTeekaShabadArthFontColor;
                } else if (mData.mPunjabiTeekaShabadArthFontColor != null) {
                    punjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                }

                String faridkotTeekaFontColor = mTheme.getFaridkotTeekaFontColor();
                if (mCursor != null && isForTheme) {
                    String tempFaridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                    if (tempFaridkotTeekaFontColor == null) {
                        tempFaridkotTeekaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_color"));
                    }
                    faridkotTeekaFontColor = tempFaridkotTeekaFontColor;
                } else if (mData.mFaridkotTeekaFontColor != null) {
                    faridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                }

                String koshWordTitleFontColor = mTheme.getKoshWordTitleFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordTitleFontColor = mData.mKoshWordTitleFontColor;
                    if (tempKoshWordTitleFontColor == null) {
                        tempKoshWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_title_font_color"));
                    }
                    koshWordTitleFontColor = tempKoshWordTitleFontColor;
                } else if (mData.mKoshWordTitleFontColor != null) {
                    koshWordTitleFontColor = mData.mKoshWordTitleFontColor;
                }

                String koshAlternateWordTitleFontColor = mTheme.getKoshAlternateWordTitleFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshAlternateWordTitleFontColor = mData.mKoshAlternateWordTitleFontColor;
                    if (tempKoshAlternateWordTitleFontColor == null) {
                        tempKoshAlternateWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_alternate_word_title_font_color"));
                    }
                    koshAlternateWordTitleFontColor = tempKoshAlternateWordTitleFontColor;
                } else if (mData.mKoshAlternateWordTitleFontColor != null) {
                    koshAlternateWordTitleFontColor = mData.mKoshAlternateWordTitleFontColor;
                }

                String koshWordDetailFontColor = mTheme.getKoshWordDetailFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordDetailFontColor = mData.mKoshWordDetailFontColor;
                    if (tempKoshWordDetailFontColor == null) {
                        tempKoshWordDetailFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_detail_font_color"));
                    }
                    koshWordDetailFontColor = tempKoshWordDetailFontColor;
                } else if (mData.mKoshWordDetailFontColor != null) {
                    koshWordDetailFontColor = mData.mKoshWordDetailFontColor;
                }

                String koshWordIllustrationFontColor = mTheme.getKoshWordIllustrationFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordIllustrationFontColor = mData.mKoshWordIllustrationFontColor;
                    if (tempKoshWordIllustrationFontColor == null) {
                        tempKoshWordIllustrationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_font_color"));
                    }
                    koshWordIllustrationFontColor = tempKoshWordIllustrationFontColor;
                } else if (mData.mKoshWordIllustrationFontColor != null) {
                    koshWordIllustrationFontColor = mData.mKoshWordIllustrationFontColor;
                }

                String koshWordIllustrationMetaFontColor = mTheme.getKoshWordIllustrationMetaFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordIllustrationMetaFontColor = mData.mKoshWordIllustrationMetaFontColor;
                    if (tempKoshWordIllustrationMetaFontColor == null) {
                        tempKoshWordIllustrationMetaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_meta_font_color"));
                    }
                    koshWordIllustrationMetaFontColor = tempKoshWordIllustrationMetaFontColor;
                } else if (mData.mKoshWordIllustrationMetaFontColor != null) {
                    koshWordIllustrationMetaFontColor = mData.mKoshWordIllustrationMetaFontColor;
                }

                String hindiFontColor = mTheme.getHindiFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiFontColor = mData.mHindiFontColor;
                    if (tempHindiFontColor == null) {
                        tempHindiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_font_color"));
                    }
                    hindiFontColor = tempHindiFontColor;
                } else if (mData.mHindiFontColor != null) {
                    hindiFontColor = mData.mHindiFontColor;
                }

                String hindiTransFontColor = mTheme.getHindiTransFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiTransFontColor = mData.mHindiTransFontColor;
                    if (tempHindiTransFontColor == null) {
                        tempHindiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_font_color"));
                    }
                    hindiTransFontColor = tempHindiTransFontColor;
                } else if (mData.mHindiTransFontColor != null) {
                    hindiTransFontColor = mData.mHindiTransFontColor;
                }

                String hindiTeekaBhavArthFontColor = mTheme.getHindiTeekaBhavArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                    if (tempHindiTeekaBhavArthFontColor == null) {
                        tempHindiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"));
                    }
                    hindiTeekaBhavArthFontColor = tempHindiTeekaBhavArthFontColor;
                } else if (mData.mHindiTeekaBhavArthFontColor != null) {
                    hindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                }

                String hindiTeekaShabadArthFontColor = mTheme.getHindiTeekaShabadArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                    if (tempHindiTeekaShabadArthFontColor == null) {
                        tempHindiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"));
                    }
                    hindiTeekaShabadArthFontColor = tempHindiTeekaShabadArthFontColor;
                } else if (mData.mHindiTeekaShabadArthFontColor != null) {
                    hindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                }

                String englishTransFontColor = mTheme.getEnglishTransFontColor();
                if (mCursor != null && isForTheme) {
                    String tempEnglishTransFontColor = mData.mEnglishTransFontColor;
                    if (tempEnglishTransFontColor == null) {
                        tempEnglishTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_trans_font_color"));
                    }
                    englishTransFontColor = tempEnglishTransFontColor;
                } else if (mData.mEnglishTransFontColor != null) {
                    englishTransFontColor = mData.mEnglishTransFontColor;
                }

                String englishTransliterationFontColor = mTheme.getEnglishTransliterationFontColor();
                if (mCursor != null && isForTheme) {
                    String tempEnglishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                    if (tempEnglishTransliterationFontColor == null) {
                        // The column name is spelled "translitration" here and must match the
                        // column name the cursor returns, not the field name.
                        tempEnglishTransliterationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_font_color"));
                    }
                    englishTransliterationFontColor = tempEnglishTransliterationFontColor;
                } else if (mData.mEnglishTransliterationFontColor != null) {
                    englishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                }

                // The argument order must match the parameter order of
                // ThemeFontColorFragment.newInstance; every color is a String, so a swap compiles
                // silently and shows the wrong color for a text kind.
                Fragment themeFontColorFragment =
                    ThemeFontColorFragment.newInstance(
                        isForTheme,
                        themeId,
                        isCustomTheme,
                        gurmukhiFontColor,
                        punjabiTransFontColor,
                        punjabiTeekaBhavArthFontColor,
                        punjabiTeekaShabadArthFontColor,
                        faridkotTeekaFontColor,
                        koshWordTitleFontColor,
                        koshAlternateWordTitleFontColor,
                        koshWordDetailFontColor,
                        koshWordIllustrationFontColor,
                        koshWordIllustrationMetaFontColor,
                        hindiFontColor,
                        hindiTransFontColor,
                        hindiTeekaBhavArthFontColor,
                        hindiTeekaShabadArthFontColor,
                        englishTransFontColor,
                        englishTransliterationFontColor,
                        longVishraamMarkerColor,
                        shortVishraamMarkerColor
                    );

                // Skips the transaction when the fragment is detached, because
                // getParentFragmentManager throws IllegalStateException if there is no manager.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    // Put on the back stack so that Back returns to this screen instead of leaving
                    // it.
                    transaction.addToBackStack(null);
                    // Request code 2 marks results from the font color screen; the window color
                    // screen uses 3, so the two must stay distinct.
                    themeFontColorFragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 2);
                    transaction.replace(R.id.main_frame, themeFontColorFragment);
                    transaction.show(themeFontColorFragment).commit();
                }
            }

        });
    }

    /**
     * Registers the click handler that opens the window color screen. It follows the same
     * precedence as the font colors, with one difference: outside the cursor branch, an mData
     * value is used only if its explicitly-changed flag is also set, so values the user did not
     * pick themselves stay at the theme or derived default. changedFlags tells the opened screen
     * which colors the user set.
     */
    private void setWindowColorSettingsCallback(final long themeId, final boolean isForTheme, final boolean isCustomTheme) {
        ImageView launchColorSettingsImageView = mView.findViewById(R.id.launchWindowColorSettingsImageView);
        launchColorSettingsImageView.setOnClickListener((view) -> {
            if (mListener != null) {
                // Bit set of the window colors the user has changed explicitly
                long changedFlags = 0;
                String backgroundColor = mTheme.getBackgroundColor();
                if (mCursor != null && isForTheme) {
                    String tempBackgroundColor = mData.mBackgroundColor;
                    if (tempBackgroundColor == null) {
                        tempBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("background_color"));
                    }
                    backgroundColor = tempBackgroundColor;
                } else if (mData.mBackgroundColor != null && mData.mIsBackgroundColorExplicitlyChanged) {
                    backgroundColor = mData.mBackgroundColor;
                }
                // The flag is set from mIsBackgroundColorExplicitlyChanged even in the cursor
                // branch, so the bits reflect user edits regardless of which source supplied the
                // color.
                if (mData.mIsBackgroundColorExplicitlyChanged) {
                    // Each color owns one distinct power-of-two bit: background 2, highlight
                    // background 8, highlight foreground 32, nav bar 128, status bar 512, selector
                    // 2048, border 8192. A user who changed only background and selector gives 2 |
                    // 2048 = 2050. New colors need an unused bit, and the receiver must decode the
                    // same values.
                    changedFlags |= 2L;
                }

                // The default highlight is derived from the background already resolved above, so
                // that step must come first. Color.parseColor throws IllegalArgumentException on a
                // null or unparseable string, which includes a null background_color column value.
                // The derivation runs even when the cursor branch then replaces it.
                String highlightedBackgroundColor = ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(backgroundColor)));
                if (mCursor != null && isForTheme) {
                    String tempHightlightedBackgroundColor = mData.mHighlightBackgroundColor;
                    if (tempHightlightedBackgroundColor == null) {
                        tempHightlightedBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_background_color"));
                    }
                    highlightedBackgroundColor = tempHightlightedBackgroundColor;
                } else if (mData.mHighlightBackgroundColor != null && mData.mIsHighlightBackgroundColorExplicitlyChanged) {
                    highlightedBackgroundColor = mData.mHighlightBackgroundColor;
                }
                if (mData.mIsHighlightBackgroundColorExplicitlyChanged) {
                    changedFlags |= 8L;
                }

                String highlightedForegroundColor = mTheme.getHighlightForegroundColor();
                if (mCursor != null && isForTheme) {
                    String tempHightlightedForegroundColor = mData.mHighlightForegroundColor;
                    if (tempHightlightedForegroundColor == null) {
                        tempHightlightedForegroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_foreground_color"));
                    }
                    highlightedForegroundColor = tempHightlightedForegroundColor;
                } else if (mData.mHighlightForegroundColor != null && mData.mIsHighlightForegroundColorExplicitlyChanged) {
                    highlightedForegroundColor = mData.mHighlightForegroundColor;
                }
                if (mData.mIsHighlightForegroundColorExplicitlyChanged) {
                    changedFlags |= 32L;
                }

                // The border default uses a 0.25f adjustment, while the highlight and selector
                // defaults use the one-argument overload. This makes the border differ from them
                // even though all three start from the same background.
                String borderColor = ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(backgroundColor), 0.25f));
                if (mCursor != null && isForTheme) {
                    String tempBorderColor = mData.mGranthViewBorderColor;
                    if (tempBorderColor == null) {
                        tempBorderColor = mCursor.getString(mCursor.getColumnIndexOrThrow("granth_view_border_color"));
                    }
                    borderColor = tempBorderColor;
                } else if (mData.mGranthViewBorderColor != null && mData.mIsGranthViewBorderColorExplicitlyChanged) {
                    borderColor = mData.mGranthViewBorderColor;
                }
                if (mData.mIsGranthViewBorderColorExplicitlyChanged) {
                    changedFlags |= 8192L;
                }

                // Computed the same way as the highlight default, so until either color is edited
                // the selector and highlight background start out equal.
                String selectorColor = ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(backgroundColor)));
                if (mCursor != null && isForTheme) {
                    String tempSelectorColor = mData.mSelectorColor;
                    if (tempSelectorColor == null) {
                        tempSelectorColor = mCursor.getString(mCursor.getColumnIndexOrThrow("selector_color"));
                    }
                    selectorColor = tempSelectorColor;
                } else if (mData.mSelectorColor != null && mData.mIsSelectorColorExplicitlyChanged) {
                    selectorColor = mData.mSelectorColor;
                }
                if (mData.mIsSelectorColorExplicitlyChanged) {
                    changedFlags |= 2048L;
                }

                String navbarTintColor = mTheme.getNavBarTintColor();
                if (mCursor != null && isForTheme) {
                    String tempNavbarColor = mData.mNavBarTintColor;
                    if (tempNavbarColor == null) {
                        tempNavbarColor = mCursor.getString(mCursor.getColumnIndexOrThrow("nav_bar_tint_color"));
                    }
                    navbarTintColor = tempNavbarColor;
                } else if (mData.mNavBarTintColor != null && mData.mIsNavBarTintColorExplicitlyChanged) {
                    navbarTintColor = mData.mNavBarTintColor;
                }
                if (mData.mIsNavBarTintColorExplicitlyChanged) {
                    changedFlags |= 128L;
                }

                String statusBarTintColor = mTheme.getStatusBarTintColor();
                if (mCursor != null && isForTheme) {
                    String tempStatusbarColor = mData.mStatusBarTintColor;
                    if (tempStatusbarColor == null) {
                        tempStatusbarColor = mCursor.getString(mCursor.getColumnIndexOrThrow("status_bar_tint_color"));
                    }
                    statusBarTintColor = tempStatusbarColor;
                } else if (mData.mStatusBarTintColor != null && mData.mIsStatusBarTintColorExplicitlyChanged) {
                    statusBarTintColor = mData.mStatusBarTintColor;
                }
                if (mData.mIsStatusBarTintColorExplicitlyChanged) {
                    changedFlags |= 512L;
                }

                // The argument order must match ThemeWindowColorFragment.newInstance. The order
                // here (nav bar, status bar, selector, border) differs from the order the colors
                // were resolved in above, so take it from the callee's parameter list when
                // editing.
                Fragment windowColorFragment =
                    ThemeWindowColorFragment.newInstance(
                        isForTheme,
                        themeId,
                        isCustomTheme,
                        changedFlags,
                        backgroundColor,
                        highlightedBackgroundColor,
                        highlightedForegroundColor,
                        navbarTintColor,
                        statusBarTintColor,
                        selectorColor,
                        borderColor
                    );

                // Same detach guard as for the font colors; the resolved colors are discarded if
                // the fragment is no longer added.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                    // Request code 3 identifies results from the window color screen.
                    windowColorFragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 3);
                    transaction.replace(R.id.main_frame, windowColorFragment);
                    transaction.show(windowColorFragment).commit();
                }
            }

        });
    }

}
