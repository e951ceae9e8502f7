/*
 * Lets the user create, update or delete display themes, storing them through the themes content
 * provider. On first creation the activity shows an action fragment. The index it reports swaps an
 * empty create form or a theme chooser into main_frame, and the update callback swaps in a
 * prefilled form. Saving turns the form's ThemeData into ContentValues and either inserts or
 * updates according to the update flag. It then announces the change with a local broadcast
 * carrying the theme id, and finishes the activity. Each fragment is looked up by tag before it is
 * created, so a recreated activity reuses the ones the fragment manager restored.
 */
package com.search.gurbani.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.database.UITheme;
import com.search.gurbani.ui.fragments.ThemeActionFragment;
import com.search.gurbani.ui.fragments.ThemeCreateOrUpdateFragment;
import com.search.gurbani.ui.fragments.ThemeSelectorFragment;

/**
 * Implements the three fragment listener interfaces so that those fragments call back into this
 * activity, which does every content provider write and sends every broadcast.
 */
public class ThemeActivity extends BaseAppCompatActivity implements
        ThemeActionFragment.OnThemeFragmentListener,
        ThemeSelectorFragment.OnThemeSelectorFragmentListener,
        ThemeCreateOrUpdateFragment.OnThemeCreateOrUpdateFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);
        // The fragment manager restores fragments when the activity is recreated, so looking the
        // fragment up by tag first keeps a second copy from being shown, for example after a
        // rotation.
        ThemeActionFragment themeFragment = (ThemeActionFragment)
                getSupportFragmentManager().findFragmentByTag("SELECTOR_FRAGMENT");

        if (themeFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            themeFragment = ThemeActionFragment.newInstance();
            themeFragment.show(fragmentTransaction, "SELECTOR_FRAGMENT");
        }

        onAfterCreate(savedInstanceState);
    }

    @Override
    public void onFragmentLaunchClicked(int actionIndx) {
        // Index 0 opens an empty create form, 1 opens a chooser for the theme to edit, and 2 opens
        // a chooser for the theme to delete; any other index does nothing. Each branch skips its
        // work if a fragment with its tag is already present.
        switch (actionIndx) {
            case 0: {
                // Create a theme.
                ThemeCreateOrUpdateFragment createFragment = (ThemeCreateOrUpdateFragment)
                        getSupportFragmentManager().findFragmentByTag("CREATE_FRAGMENT");
                if (createFragment == null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // The arguments follow the same order as in onUpdateTheme: not an update, no
                    // row id (-1L), no name, and marked custom.
                    createFragment = ThemeCreateOrUpdateFragment.newInstance(false, -1L, null, true);
                    // replace removes whatever fragment is in main_frame. No back stack entry is
                    // added, so Back leaves the activity rather than returning to the previous
                    // fragment.
                    fragmentTransaction.replace(R.id.main_frame, createFragment, "CREATE_FRAGMENT");
                    fragmentTransaction.show(createFragment).commit();
                }

                break;
            }

            case 1: {
                // Update the theme.
                ThemeSelectorFragment chooserFragment = (ThemeSelectorFragment)
                        getSupportFragmentManager().findFragmentByTag("UPDATE_THEME_CHOOSER_FRAGMENT");
                if (chooserFragment == null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // The boolean sets the chooser's mode: false here, when picking a theme to
                    // update, and true in the delete branch below.
                    chooserFragment = ThemeSelectorFragment.newInstance(false);
                    fragmentTransaction.replace(R.id.main_frame, chooserFragment, "UPDATE_THEME_CHOOSER_FRAGMENT");
                    fragmentTransaction.show(chooserFragment).commit();
                }

                break;
            }

            case 2: {
                // Delete the theme.
                ThemeSelectorFragment deleteFragment = (ThemeSelectorFragment)
                        getSupportFragmentManager().findFragmentByTag("DELETE_FRAGMENT");
                if (deleteFragment == null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    deleteFragment = ThemeSelectorFragment.newInstance(true);
                    fragmentTransaction.replace(R.id.main_frame, deleteFragment, "DELETE_FRAGMENT");
                    fragmentTransaction.show(deleteFragment).commit();
                }

                break;
            }
        }
    }

    @Override
    public void onDeleteTheme(long id) {
        // The cast assumes the running Application is a GurbaniSearchApplication; if it is not,
        // this throws ClassCastException.
        GurbaniSearchApplication gurbaniSearchApplication =
                (GurbaniSearchApplication) this.getApplication();

        Uri uri = Uri.parse("content://com.search.gurbani.provider.themes" +
                "/themes/" + id);

        this.getContentResolver().delete(uri, null, null);

        // Receivers registered with the application's LocalBroadcastManager for this action get
        // the deleted id as a long extra under the theme id key.
        Intent intent = new Intent("com.search.gurbani.database.themeDeletedFilter");
        intent.putExtra("com.search.gurbani.database.themeIdKey", id);
        gurbaniSearchApplication.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onUpdateTheme(Long rowId, String themeName, boolean isCustom) {
        ThemeCreateOrUpdateFragment updateFragment = (ThemeCreateOrUpdateFragment)
                getSupportFragmentManager().findFragmentByTag("UPDATE_FRAGMENT");
        if (updateFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            updateFragment = ThemeCreateOrUpdateFragment.newInstance(
                    true, rowId, themeName, isCustom);
            fragmentTransaction.replace(R.id.main_frame, updateFragment, "UPDATE_FRAGMENT");
            fragmentTransaction.show(updateFragment).commit();
        }
    }

    /**
     * These overloads add a column only when its value is set, so an unset field is not written:
     * on update the stored value stays, and on insert the provider decides the value. For the
     * object types, null means unset.
     */
    private void checkAndPut(ContentValues contentValues, String col, Boolean val) {
        if (null != val) {
            contentValues.put(col, val);
        }
    }
    private void checkAndPut(ContentValues contentValues, String col, String val) {
        if (null != val) {
            contentValues.put(col, val);
        }
    }
    /**
     * For int, -1 stands for unset, so a field holding -1 is never written through this overload.
     */
    private void checkAndPut(ContentValues contentValues, String col, int val) {
        if (-1 != val) {
            contentValues.put(col, val);
        }
    }
    private void checkAndPut(ContentValues contentValues, String col, Float val) {
        if (null != val) {
            contentValues.put(col, val);
        }
    }

    @Override
    public void onSaveCurrentTheme(ThemeCreateOrUpdateFragment.ThemeData themeData, boolean update) {
        // Starts empty, so the keys present when the insert or update runs decide which columns
        // the provider touches.
        ContentValues content = new ContentValues();
        // The name and all font sizes are written for every theme, custom or not.
        checkAndPut(content, "name",
                themeData.mThemeName);
        // The presentation flag becomes 1 or 0, so it always passes the -1 check in the int
        // overload and is always written.
        checkAndPut(content, "is_presentataion_mode",
                themeData.mIsPresentationMode? 1: 0);
        checkAndPut(content, "gurmukhi_font_size",
                themeData.mGurmukhiFontSize);
        checkAndPut(content, "english_trans_font_size",
                themeData.mEnglishTransFontSize);
        checkAndPut(content, "english_translitration_font_size",
                themeData.mEnglishTransliterationFontSize);
        checkAndPut(content, "punjabi_trans_font_size",
                themeData.mPunjabiTransFontSize);
        checkAndPut(content, "punjabi_teeka_bhav_arth_font_size",
                themeData.mPunjabiTeekaBhavArthFontSize);
        checkAndPut(content, "punjabi_teeka_shabad_arth_font_size",
                themeData.mPunjabiTeekaShabadArthFontSize);
        checkAndPut(content, "faridkot_teeka_font_size",
                themeData.mFaridkotTeekaFontSize);
        checkAndPut(content, "hindi_font_size",
                themeData.mHindiFontSize);
        checkAndPut(content, "hindi_trans_font_size",
                themeData.mHindiTransFontSize);
        checkAndPut(content, "hindi_teeka_bhav_arth_font_size",
                themeData.mHindiTeekaBhavArthFontSize);
        checkAndPut(content, "hindi_teeka_shabad_arth_font_size",
                themeData.mHindiTeekaShabadArthFontSize);

        // Colours, font choices and font scale are written only for custom themes. Saving a
        // non-custom theme carries just the name, the presentation flag and the font sizes.
        if (themeData.mIsCustomTheme) {
            checkAndPut(content, "background_color",
                    themeData.mBackgroundColor);
            checkAndPut(content, "english_trans_font_color",
                    themeData.mEnglishTransFontColor);
            checkAndPut(content, "english_translitration_font_color",
                    themeData.mEnglishTransliterationFontColor);
            checkAndPut(content, "gurmukhi_font_color",
                    themeData.mGurmukhiFontColor);
            checkAndPut(content, "punjabi_trans_font_color",
                    themeData.mPunjabiTransFontColor);
            checkAndPut(content, "punjabi_teeka_bhav_arth_font_color",
                    themeData.mPunjabiTeekaBhavArthFontColor);
            checkAndPut(content, "punjabi_teeka_shabad_arth_font_color",
                    themeData.mPunjabiTeekaShabadArthFontColor);
            checkAndPut(content, "faridkot_teeka_font_color",
                    themeData.mFaridkotTeekaFontColor);
            checkAndPut(content, "kosh_word_title_font_color",
                    themeData.mKoshWordTitleFontColor);
            checkAndPut(content, "kosh_alternate_word_title_font_color",
                    themeData.mKoshAlternateWordTitleFontColor);
            checkAndPut(content, "kosh_word_detail_font_color",
                    themeData.mKoshWordDetailFontColor);
            checkAndPut(content, "kosh_word_illustration_font_color",
                    themeData.mKoshWordIllustrationFontColor);
            checkAndPut(content, "kosh_word_illustration_meta_font_color",
                    themeData.mKoshWordIllustrationMetaFontColor);
            checkAndPut(content, "hindi_font_color",
                    themeData.mHindiFontColor);
            checkAndPut(content, "hindi_trans_font_color",
                    themeData.mHindiTransFontColor);
            checkAndPut(content, "hindi_teeka_bhav_arth_font_color",
                    themeData.mHindiTeekaBhavArthFontColor);
            checkAndPut(content, "hindi_teeka_shabad_arth_font_color",
                    themeData.mHindiTeekaShabadArthFontColor);

            checkAndPut(content, "highlight_background_color",
                    themeData.mHighlightBackgroundColor);
            checkAndPut(content, "highlight_foreground_color",
                    themeData.mHighlightForegroundColor);

            checkAndPut(content, "gurmukhi_h1_font_color",
                    themeData.mGurmukhiH1FontColor);
            checkAndPut(content, "gurmukhi_h2_font_color",
                    themeData.mGurmukhiH2FontColor);
            checkAndPut(content, "gurmukhi_h3_font_color",
                    themeData.mGurmukhiH3FontColor);

            checkAndPut(content, "punjabi_trans_h1_font_color",
                    themeData.mPunjabiTransH1FontColor);
            checkAndPut(content, "punjabi_trans_h2_font_color",
                    themeData.mPunjabiTransH2FontColor);
            checkAndPut(content, "punjabi_trans_h3_font_color",
                    themeData.mPunjabiTransH3FontColor);

            checkAndPut(content, "punjabi_teeka_bhav_arth_h1_font_color",
                    themeData.mPunjabiTeekaBhavArthH1FontColor);
            checkAndPut(content, "punjabi_teeka_bhav_arth_h2_font_color",
                    themeData.mPunjabiTeekaBhavArthH2FontColor);
            checkAndPut(content, "punjabi_teeka_bhav_arth_h3_font_color",
                    themeData.mPunjabiTeekaBhavArthH3FontColor);

            checkAndPut(content, "punjabi_teeka_shabad_arth_h1_font_color",
                    themeData.mPunjabiTeekaShabadArthH1FontColor);
            checkAndPut(content, "punjabi_teeka_shabad_arth_h2_font_color",
                    themeData.mPunjabiTeekaShabadArthH2FontColor);
            checkAndPut(content, "punjabi_teeka_shabad_arth_h3_font_color",
                    themeData.mPunjabiTeekaShabadArthH3FontColor);

            checkAndPut(content, "faridkot_teeka_h1_font_color",
                    themeData.mFaridkotTeekaH1FontColor);
            checkAndPut(content, "faridkot_teeka_h2_font_color",
                    themeData.mFaridkotTeekaH2FontColor);
            checkAndPut(content, "faridkot_teeka_h3_font_color",
                    themeData.mFaridkotTeekaH3FontColor);

            checkAndPut(content, "hindi_h1_font_color",
                    themeData.mHindiH1FontColor);
            checkAndPut(content, "hindi_h2_font_color",
                    themeData.mHindiH2FontColor);
            checkAndPut(content, "hindi_h3_font_color",
                    themeData.mHindiH3FontColor);

            checkAndPut(content, "hindi_trans_h1_font_color",
                    themeData.mHindiTransH1FontColor);
            checkAndPut(content, "hindi_trans_h2_font_color",
                    themeData.mHindiTransH2FontColor);
            checkAndPut(content, "hindi_trans_h3_font_color",
                    themeData.mHindiTransH3FontColor);

            checkAndPut(content, "hindi_teeka_bhav_arth_h1_font_color",
                    themeData.mHindiTeekaBhavArthH1FontColor);
            checkAndPut(content, "hindi_teeka_bhav_arth_h2_font_color",
                    themeData.mHindiTeekaBhavArthH2FontColor);
            checkAndPut(content, "hindi_teeka_bhav_arth_h3_font_color",
                    themeData.mHindiTeekaBhavArthH3FontColor);

            checkAndPut(content, "hindi_teeka_shabad_arth_h1_font_color",
                    themeData.mHindiTeekaShabadArthH1FontColor);
            checkAndPut(content, "hindi_teeka_shabad_arth_h2_font_color",
                    themeData.mHindiTeekaShabadArthH2FontColor);
            checkAndPut(content, "hindi_teeka_shabad_arth_h3_font_color",
                    themeData.mHindiTeekaShabadArthH3FontColor);

            checkAndPut(content, "english_h1_font_color",
                    themeData.mEnglishH1FontColor);
            checkAndPut(content, "english_h2_font_color",
                    themeData.mEnglishH2FontColor);
            checkAndPut(content, "english_h3_font_color",
                    themeData.mEnglishH3FontColor);

            checkAndPut(content, "english_translitration_h1_font_color",
                    themeData.mEnglishTransliterationH1FontColor);
            checkAndPut(content, "english_translitration_h2_font_color",
                    themeData.mEnglishTransliterationH2FontColor);
            checkAndPut(content, "english_translitration_h3_font_color",
                    themeData.mEnglishTransliterationH3FontColor);

            checkAndPut(content, "granth_view_border_color",
                    themeData.mGranthViewBorderColor);

            checkAndPut(content, "selector_color",
                    themeData.mSelectorColor);
            checkAndPut(content, "nav_bar_tint_color",
                    themeData.mNavBarTintColor);
            checkAndPut(content, "status_bar_tint_color",
                    themeData.mStatusBarTintColor);

            checkAndPut(content, "long_vishraam_marker_color",
                    themeData.mLongVishraamMarkerColor);
            checkAndPut(content, "short_vishraam_marker_color",
                    themeData.mShortVishraamMarkerColor);

            checkAndPut(content, "gurmukhi_font",
                    themeData.mGurmukhiFontIndx);
            checkAndPut(content, "punjabi_trans_font",
                    themeData.mPunjabiTransFontIndx);
            checkAndPut(content, "punjabi_teeka_font",
                    themeData.mPunjabiTeekaFontIndx);
            checkAndPut(content, "faridkot_teeka_font",
                    themeData.mFaridkotTeekaFontIndx);
            checkAndPut(content, "kosh_word_illustration_font",
                    themeData.mKoshWordIllustrationFontIndx);
            checkAndPut(content, "hindi_font",
                    themeData.mHindiFontIndx);

            checkAndPut(content, "font_scale",
                    themeData.mFontScale);
        }

        try {
            // Chooses between changing the existing row identified by mThemeId and inserting a new
            // row.
            if (update) {
                Uri uri = Uri.parse("content://com.search.gurbani.provider.themes" + "/themes/" + themeData.mThemeId);
                // The id appears both in the URI path and as the single argument for the _id=?
                // selection, converted to a string by concatenation.
                String [] whereArgs =  {""+ themeData.mThemeId};

                // update returns the number of rows changed. Zero is treated as failure and
                // reported with a toast; only a nonzero count sends the theme-updated broadcast
                // carrying the same id.
                if (0 == this.getContentResolver().update(uri, content, "_id=?", whereArgs)) {
                    Toast.makeText(this, "Could not update the Theme, Please retry!! Check if the name is unique!!", Toast.LENGTH_LONG).show();
                } else {
                    GurbaniSearchApplication gurbaniSearchApplication =
                            (GurbaniSearchApplication) this.getApplication();

                    Intent intent = new Intent("com.search.gurbani.database.themeUpdatedFilter");
                    intent.putExtra("com.search.gurbani.database.themeIdKey", themeData.mThemeId);
                    gurbaniSearchApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
            } else {
                // is_custom_theme is written only on insert, so an update never changes whether a
                // theme is custom.
                checkAndPut(content, "is_custom_theme", themeData.mIsCustomTheme);
                // insert returns null when the provider did not create a row; otherwise the
                // returned URI ends in the new row's id.
                Uri resultUri = this.getContentResolver().insert(UITheme.THEMES_CONTENT_URI, content);
                if (null == resultUri) {
                    Toast.makeText(this, "Could not create the Theme, Please retry!! Check if the name is unique!!", Toast.LENGTH_LONG).show();
                } else {
                    GurbaniSearchApplication gurbaniSearchApplication =
                            (GurbaniSearchApplication) this.getApplication();

                    Intent intent =
                            new Intent("com.search.gurbani.database.themeInsertedFilter");
                    // ContentUris.parseId reads the last path segment as a long. A non-numeric
                    // segment throws NumberFormatException, which the generic catch below turns
                    // into a toast.
                    intent.putExtra("com.search.gurbani.database.themeIdKey",
                            ContentUris.parseId(resultUri));
                    gurbaniSearchApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
            }
        } catch (SQLiteConstraintException sqle) {
            // Constraint violations raised through the content resolver are shown with SQLite's
            // own localized message.
            Toast.makeText(this, sqle.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            // Any other failure from the provider calls or the broadcast ends here with a generic
            // message, so no error leaves this method.
            Toast.makeText(this, "Could not update/create the Theme, Please retry!!" , Toast.LENGTH_LONG).show();
        }

        // Runs after success and after every failure path, so the user leaves the theme screen
        // either way and must reopen it to try again.
        finish();
    }
}
