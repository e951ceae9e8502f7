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
 * Screen for creating a theme or editing an existing one. Unsaved edits are kept in mData, the
 * stored row comes through the loader as mCursor, and mTheme supplies the values used when neither
 * of those applies.
 */
public class ThemeCreateOrUpdateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private OnThemeCreateOrUpdateFragmentListener mListener;

    private View mView = null;
    /**
     * Set from the loader. While it is null, the click handler ignores the stored row and uses
     * only mTheme and mData.
     */
    private Cursor mCursor;
    /**
     * Holds the user's unsaved edits. A null string or Float, or -1 in an int field, means that
     * value has not been changed, so -1 can never be kept as a real font index or size.
     */
    private final ThemeData mData = new ThemeData();

    private Theme mTheme = null;

    /**
     * Opens the font size screen when the text size settings button is clicked. Each value starts
     * from the current theme; when a loaded theme is being modified, the user's unsaved change is
     * used, falling back to the stored row, otherwise only an unsaved change overrides the theme.
     */
    private void setTextSizeSettingsCallback(long themeId, boolean modifyDefault, boolean previewTheme) {
        // mView must already be inflated before this method is called, or findViewById throws
        // NullPointerException.
        ImageView textSizeSettingsImageView = mView.findViewById(R.id.launchTextSizeSettingsImageView);
        // Every value is read when the button is clicked, not when the listener is set. Edits made
        // after setup and a cursor delivered later by the loader are both picked up.
        textSizeSettingsImageView.setOnClickListener(view -> {
            // With no listener attached, the click does nothing and no screen is opened.
            if (mListener != null) {
                // mTheme must be non-null by the time of any click. It is dereferenced for every
                // value, even those that the row or an edit then overrides.
                String backgroundColor = mTheme.getBackgroundColor();
                // With a loaded row and modifyDefault, the mTheme value read just above is always
                // replaced, by the unsaved edit or else by the stored column. The cursor must then
                // sit on a valid row, or the read throws. Every block below follows this same
                // rule.
                if (mCursor != null && modifyDefault) {
                    backgroundColor = mData.mBackgroundColor;
                    // A null here means no unsaved colour edit, so the stored row is used. If that
                    // column is NULL in the row, null is passed on.
                    if (backgroundColor == null)
                        backgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("background_color"));
                } else {
                    // With no row or no modifyDefault, only an actual edit replaces the theme
                    // value; a null edit keeps mTheme's colour.
                    if (mData.mBackgroundColor != null)
                        backgroundColor = mData.mBackgroundColor;
                }
                String gurmukhiFontColor = mTheme.getGurmukhiFontColor();
                if (mCursor != null && modifyDefault) {
                    gurmukhiFontColor = mData.mGurmukhiFontColor;
                    if (gurmukhiFontColor == null)
                        gurmukhiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_font_color"));
                } else {
                    if (mData.mGurmukhiFontColor != null)
                        gurmukhiFontColor = mData.mGurmukhiFontColor;
                }
                String punjabiTransFontColor = mTheme.getPunjabiTransFontColor();
                if (mCursor != null && modifyDefault) {
                    punjabiTransFontColor = mData.mPunjabiTransFontColor;
                    if (punjabiTransFontColor == null)
                        punjabiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_font_color"));
                } else {
                    if (mData.mPunjabiTransFontColor != null)
                        punjabiTransFontColor = mData.mPunjabiTransFontColor;
                }
                // The Bhav Arth and Shabad Arth colours are separate values, while the Punjabi
                // teeka has a single font index below. Sizes and colours are per field, but font
                // indexes are per language group.
                String punjabiTeekaBhavArthFontColor = mTheme.getPunjabiTeekaBhavArthFontColor();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                    if (punjabiTeekaBhavArthFontColor == null)
                        punjabiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"));
                } else {
                    if (mData.mPunjabiTeekaBhavArthFontColor != null)
                        punjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                }
                String punjabiTeekaShabadArthFontColor = mTheme.getPunjabiTeekaShabadArthFontColor();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                    if (punjabiTeekaShabadArthFontColor == null)
                        punjabiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"));
                } else {
                    if (mData.mPunjabiTeekaShabadArthFontColor != null)
                        punjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                }
                String faridkotTeekaFontColor = mTheme.getFaridkotTeekaFontColor();
                if (mCursor != null && modifyDefault) {
                    faridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                    if (faridkotTeekaFontColor == null)
                        faridkotTeekaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_color"));
                } else {
                    if (mData.mFaridkotTeekaFontColor != null)
                        faridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                }
                String hindiFontColor = mTheme.getHindiFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiFontColor = mData.mHindiFontColor;
                    if (hindiFontColor == null)
                        hindiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_font_color"));
                } else {
                    if (mData.mHindiFontColor != null)
                        hindiFontColor = mData.mHindiFontColor;
                }
                String hindiTransFontColor = mTheme.getHindiTransFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiTransFontColor = mData.mHindiTransFontColor;
                    if (hindiTransFontColor == null)
                        hindiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_font_color"));
                } else {
                    if (mData.mHindiTransFontColor != null)
                        hindiTransFontColor = mData.mHindiTransFontColor;
                }
                String hindiTeekaBhavArthFontColor = mTheme.getHindiTeekaBhavArthFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                    if (hindiTeekaBhavArthFontColor == null)
                        hindiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"));
                } else {
                    if (mData.mHindiTeekaBhavArthFontColor != null)
                        hindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                }
                String hindiTeekaShabadArthFontColor = mTheme.getHindiTeekaShabadArthFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                    if (hindiTeekaShabadArthFontColor == null)
                        hindiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"));
                } else {
                    if (mData.mHindiTeekaShabadArthFontColor != null)
                        hindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                }
                String englishTransFontColor = mTheme.getEnglishTransFontColor();
                if (mCursor != null && modifyDefault) {
                    englishTransFontColor = mData.mEnglishTransFontColor;
                    if (englishTransFontColor == null)
                        englishTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_trans_font_color"));
                } else {
                    if (mData.mEnglishTransFontColor != null)
                        englishTransFontColor = mData.mEnglishTransFontColor;
                }
                String englishTransliterationFontColor = mTheme.getEnglishTransliterationFontColor();
                if (mCursor != null && modifyDefault) {
                    englishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                    // The column name is spelled this way and must match the stored column
                    // exactly. getColumnIndexOrThrow throws IllegalArgumentException for a missing
                    // column instead of returning -1.
                    if (englishTransliterationFontColor == null)
                        englishTransliterationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_font_color"));
                } else {
                    if (mData.mEnglishTransliterationFontColor != null)
                        englishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                }
                // getGurmukhiFont() and the other font getters below must return non-null objects,
                // since getFontIndx() is called on each of them unconditionally.
                int gurmukhiFontIndx = mTheme.getGurmukhiFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    gurmukhiFontIndx = mData.mGurmukhiFontIndx;
                    // For ints, -1 means untouched. With modifyDefault and a row present, the
                    // stored column is used; for example an untouched size of -1 with a stored 28
                    // sends 28.
                    if (-1 == gurmukhiFontIndx)
                        gurmukhiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font"));
                } else {
                    // Outside the row case an untouched -1 keeps the theme's font index, so -1 is
                    // never forwarded from this branch.
                    if (-1 != mData.mGurmukhiFontIndx)
                        gurmukhiFontIndx = mData.mGurmukhiFontIndx;
                }
                int punjabiTransFontIndx = mTheme.getPunjabiTransFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    punjabiTransFontIndx = mData.mPunjabiTransFontIndx;
                    if (-1 == punjabiTransFontIndx)
                        punjabiTransFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font"));
                } else {
                    if (-1 != mData.mPunjabiTransFontIndx)
                        punjabiTransFontIndx = mData.mPunjabiTransFontIndx;
                }
                // There is one shared font index for both Punjabi teeka fields, read from the
                // punjabi_teeka_font column.
                int punjabiTeekaFontIndx = mTheme.getPunjabiTeekaFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaFontIndx = mData.mPunjabiTeekaFontIndx;
                    if (-1 == punjabiTeekaFontIndx)
                        punjabiTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_font"));
                } else {
                    if (-1 != mData.mPunjabiTeekaFontIndx)
                        punjabiTeekaFontIndx = mData.mPunjabiTeekaFontIndx;
                }
                int faridkotTeekaFontIndx = mTheme.getFaridkotTeekaFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    faridkotTeekaFontIndx = mData.mFaridkotTeekaFontIndx;
                    if (-1 == faridkotTeekaFontIndx)
                        faridkotTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font"));
                } else {
                    if (-1 != mData.mFaridkotTeekaFontIndx)
                        faridkotTeekaFontIndx = mData.mFaridkotTeekaFontIndx;
                }
                int hindiFontIndx = mTheme.getHindiFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    hindiFontIndx = mData.mHindiFontIndx;
                    if (-1 == hindiFontIndx)
                        hindiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font"));
                } else {
                    if (-1 != mData.mHindiFontIndx)
                        hindiFontIndx = mData.mHindiFontIndx;
                }
                // Font sizes follow the same -1 convention as the font indexes. A size of 0 counts
                // as a real edit and is passed on.
                int gurmukhiFontSize = mTheme.getGurmukhiFontSize();
                if (mCursor != null && modifyDefault) {
                    gurmukhiFontSize = mData.mGurmukhiFontSize;
                    if (-1 == gurmukhiFontSize)
                        gurmukhiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font_size"));
                } else {
                    if (-1 != mData.mGurmukhiFontSize)
                        gurmukhiFontSize = mData.mGurmukhiFontSize;
                }
                int punjabiTransFontSize = mTheme.getPunjabiTransFontSize();
                if (mCursor != null && modifyDefault) {
                    punjabiTransFontSize = mData.mPunjabiTransFontSize;
                    if (-1 == punjabiTransFontSize)
                        punjabiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font_size"));
                } else {
                    if (-1 != mData.mPunjabiTransFontSize)
                        punjabiTransFontSize = mData.mPunjabiTransFontSize;
                }
                int punjabiTeekaBhavArthFontSize = mTheme.getPunjabiTeekaBhavArthFontSize();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaBhavArthFontSize = mData.mPunjabiTeekaBhavArthFontSize;
                    if (-1 == punjabiTeekaBhavArthFontSize)
                        punjabiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_size"));
                } else {
                    if (-1 != mData.mPunjabiTeekaBhavArthFontSize)
                        punjabiTeekaBhavArthFontSize = mData.mPunjabiTeekaBhavArthFontSize;
                }
                int punjabiTeekaShabadArthFontSize = mTheme.getPunjabiTeekaShabadArthFontSize();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaShabadArthFontSize = mData.mPunjabiTeekaShabadArthFontSize;
                    if (-1 == punjabiTeekaShabadArthFontSize)
                        punjabiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_size"));
                } else {
                    if (-1 != mData.mPunjabiTeekaShabadArthFontSize)
                        punjabiTeekaShabadArthFontSize = mData.mPunjabiTeekaShabadArthFontSize;
                }
                int faridkotTeekaFontSize = mTheme.getFaridkotTeekaFontSize();
                if (mCursor != null && modifyDefault) {
                    faridkotTeekaFontSize = mData.mFaridkotTeekaFontSize;
                    if (-1 == faridkotTeekaFontSize)
                        faridkotTeekaFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_size"));
                } else {
                    if (-1 != mData.mFaridkotTeekaFontSize)
                        faridkotTeekaFontSize = mData.mFaridkotTeekaFontSize;
                }
                int hindiFontSize = mTheme.getHindiFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiFontSize = mData.mHindiFontSize;
                    if (-1 == hindiFontSize)
                        hindiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font_size"));
                } else {
                    if (-1 != mData.mHindiFontSize)
                        hindiFontSize = mData.mHindiFontSize;
                }
                int hindiTransFontSize = mTheme.getHindiTransFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiTransFontSize = mData.mHindiTransFontSize;
                    if (-1 == hindiTransFontSize)
                        hindiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_trans_font_size"));
                } else {
                    if (-1 != mData.mHindiTransFontSize)
                        hindiTransFontSize = mData.mHindiTransFontSize;
                }
                int hindiTeekaBhavArthFontSize = mTheme.getHindiTeekaBhavArthFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaBhavArthFontSize = mData.mHindiTeekaBhavArthFontSize;
                    if (-1 == hindiTeekaBhavArthFontSize)
                        hindiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_size"));
                } else {
                    if (-1 != mData.mHindiTeekaBhavArthFontSize)
                        hindiTeekaBhavArthFontSize = mData.mHindiTeekaBhavArthFontSize;
                }
                int hindiTeekaShabadArthFontSize = mTheme.getHindiTeekaShabadArthFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaShabadArthFontSize = mData.mHindiTeekaShabadArthFontSize;
                    if (-1 == hindiTeekaShabadArthFontSize)
                        hindiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_size"));
                } else {
                    if (-1 != mData.mHindiTeekaShabadArthFontSize)
                        hindiTeekaShabadArthFontSize = mData.mHindiTeekaShabadArthFontSize;
                }
                int englishTransFontSize = mTheme.getEnglishTransFontSize();
                if (mCursor != null && modifyDefault) {
                    englishTransFontSize = mData.mEnglishTransFontSize;
                    if (-1 == englishTransFontSize)
                        englishTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_trans_font_size"));
                } else {
                    if (-1 != mData.mEnglishTransFontSize)
                        englishTransFontSize = mData.mEnglishTransFontSize;
                }
                int englishTransliterationFontSize = mTheme.getEnglishTransliterationFontSize();
                if (mCursor != null && modifyDefault) {
                    englishTransliterationFontSize = mData.mEnglishTransliterationFontSize;
                    // Uses the same spelling as the colour column above. Correcting it in only one
                    // place would make the lookup throw.
                    if (-1 == englishTransliterationFontSize)
                        englishTransliterationFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_translitration_font_size"));
                } else {
                    if (-1 != mData.mEnglishTransliterationFontSize)
                        englishTransliterationFontSize = mData.mEnglishTransliterationFontSize;
                }
                // fontScale uses a boxed Float, so null rather than -1 marks "unchanged". A float
                // scale can never safely carry -1 as a sentinel.
                float fontScale = mTheme.getFontScale();
                if (mCursor != null && modifyDefault) {
                    Float fontScaleData = mData.mFontScale;
                    // The Float is checked before assigning, so it is never unboxed while null.
                    // Unboxing a null would throw NullPointerException.
                    if (fontScaleData == null)
                        fontScale = mCursor.getFloat(mCursor.getColumnIndexOrThrow("font_scale"));
                    else
                        fontScale = fontScaleData;
                } else {
                    Float fontScaleData = mData.mFontScale;
                    if (fontScaleData != null)
                        fontScale = fontScaleData;
                }

                // The arguments are positional, and many neighbours share a type: eleven int
                // sizes, then twelve colour strings, then five int font indexes. Swapping two of
                // them still compiles but sends the wrong value, so this order must match
                // newInstance exactly.
                Fragment nextFragment = ThemeFontSizeFragment.newInstance(
                        modifyDefault,
                        themeId,
                        previewTheme,
                        gurmukhiFontSize,
                        punjabiTransFontSize,
                        punjabiTeekaBhavArthFontSize,
                        punjabiTeekaShabadArthFontSize,
                        faridkotTeekaFontSize,
                        hindiFontSize,
                        hindiTransFontSize,
                        hindiTeekaBhavArthFontSize,
                        hindiTeekaShabadArthFontSize,
                        englishTransFontSize,
                        englishTransliterationFontSize,
                        gurmukhiFontColor,
                        punjabiTransFontColor,
                        punjabiTeekaBhavArthFontColor,
                        punjabiTeekaShabadArthFontColor,
                        faridkotTeekaFontColor,
                        hindiFontColor,
                        hindiTransFontColor,
                        hindiTeekaBhavArthFontColor,
                        hindiTeekaShabadArthFontColor,
                        englishTransFontColor,
                        englishTransliterationFontColor,
                        backgroundColor,
                        gurmukhiFontIndx,
                        punjabiTransFontIndx,
                        punjabiTeekaFontIndx,
                        faridkotTeekaFontIndx,
                        hindiFontIndx,
                        fontScale,
                        mTheme.getIntSelectorColor());
                // A click can arrive while the fragment is detached, and getParentFragmentManager
                // would then throw IllegalStateException. In that case the click is dropped.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    // Adding the transaction to the back stack lets Back return to this screen
                    // with mData intact, instead of leaving the flow.
                    transaction.addToBackStack(null);
                    // Request code 5 marks this fragment as the target, so results from the font
                    // size screen can be routed back here. Any handler on this side has to check
                    // for the same code.
                    nextFragment.setTargetFragment(this, 5);
                    // Replacing the main_frame container puts the font size screen in place of
                    // this one. The view is torn down, so mView must be looked up again when the
                    // fragment returns.
                    transaction.replace(R.id.main_frame, nextFragment);
                    // The new fragment is shown explicitly and the transaction is committed in the
                    // same chain. Committing after state is saved would throw, which the isAdded
                    // check does not prevent.
                    transaction.show(nextFragment)
                            .commit();
                }
            }
        });
    }
}
