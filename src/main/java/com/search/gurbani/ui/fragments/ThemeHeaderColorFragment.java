/*
 * Shows a list of header-level colour settings for a theme, with three levels for each kind of
 * text, and passes each colour the user picks on to a target fragment. newInstance packs the
 * starting colours into the fragment's arguments, and onCreateView inflates the layout and calls
 * setSettingsListView to fill a ListView with one row per setting, each with a swatch in its
 * current colour. Tapping a swatch opens ColorPickerDialogFragment with this fragment as target
 * and the row's int key as request code. onActivityResult then stores the pick in mData, redraws
 * the list and forwards a one-extra Intent to this fragment's own target. Picks in mData take
 * precedence over the arguments, and the instance is retained so those picks survive configuration
 * changes.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.adaptors.SimpleArrayAdaptor;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The int keys run from 0 to 32 with no gaps and no repeats, and both switch statements and the
 * picker request codes depend on that numbering. A new setting therefore needs a fresh int,
 * matching ARG_ and KEY_INTENT_DATA_ constants, a case in getInitialColorForKey, a case in
 * onActivityResult, a field in ThemeHeaderColorData and a row in setSettingsListView.
 */
public class ThemeHeaderColorFragment extends Fragment{
    /**
     * Each setting has three parallel identifiers. The ARG_ string names its starting colour in
     * the arguments Bundle. The int KEY_ is both the row key and the picker request code. The
     * KEY_INTENT_DATA_ string is that int in decimal and names the extra in the Intent sent to the
     * target fragment.
     */
    public static final String ARG_INITIAL_DATA_GURMUKHI_H1_COLOR = "gh1color";
    public static final String ARG_INITIAL_DATA_GURMUKHI_H2_COLOR = "gh2color";
    public static final String ARG_INITIAL_DATA_GURMUKHI_H3_COLOR = "gh3color";

    /**
     * Keys 0 to 2 cover the three Gurmukhi levels, and each later group of three continues the
     * count, so group n uses 3n, 3n+1 and 3n+2. For example, the Hindi group is n = 4, giving 12,
     * 13 and 14.
     */
    public static final int KEY_GURMUKHI_H1_COLOR = 0;
    public static final int KEY_GURMUKHI_H2_COLOR = 1;
    public static final int KEY_GURMUKHI_H3_COLOR = 2;

    /**
     * String.valueOf turns the int key into the extra name, so this constant is "0" and
     * KEY_INTENT_DATA_FARIDKOT_TEEKA_H3_COLOR further down is "32". A receiver reads the picked
     * colour under that decimal string.
     */
    public static final String KEY_INTENT_DATA_GURMUKHI_H1_COLOR = String.valueOf(KEY_GURMUKHI_H1_COLOR);
    public static final String KEY_INTENT_DATA_GURMUKHI_H2_COLOR = String.valueOf(KEY_GURMUKHI_H2_COLOR);
    public static final String KEY_INTENT_DATA_GURMUKHI_H3_COLOR = String.valueOf(KEY_GURMUKHI_H3_COLOR);

    public static final String ARG_INITIAL_DATA_PUNJABI_TRANS_H1_COLOR = "ptransh1color";
    public static final String ARG_INITIAL_DATA_PUNJABI_TRANS_H2_COLOR = "ptransh2color";
    public static final String ARG_INITIAL_DATA_PUNJABI_TRANS_H3_COLOR = "ptransh3color";

    /**
     * Keys 3 to 5 follow Gurmukhi directly and keep the three-per-group numbering.
     */
    public static final int KEY_PUNJABI_TRANS_H1_COLOR = 3;
    public static final int KEY_PUNJABI_TRANS_H2_COLOR = 4;
    public static final int KEY_PUNJABI_TRANS_H3_COLOR = 5;

    public static final String KEY_INTENT_DATA_PUNJABI_TRANS_H1_COLOR = String.valueOf(KEY_PUNJABI_TRANS_H1_COLOR);
    public static final String KEY_INTENT_DATA_PUNJABI_TRANS_H2_COLOR = String.valueOf(KEY_PUNJABI_TRANS_H2_COLOR);
    public static final String KEY_INTENT_DATA_PUNJABI_TRANS_H3_COLOR = String.valueOf(KEY_PUNJABI_TRANS_H3_COLOR);

    public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR = "pteekabhavarthh1color";
    public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR = "pteekabhavarthh2color";
    public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR = "pteekabhavarthh3color";

    public static final int KEY_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR = 6;
    public static final int KEY_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR = 7;
    public static final int KEY_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR = 8;

    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR = String.valueOf(KEY_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR);
    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR = String.valueOf(KEY_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR);
    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR = String.valueOf(KEY_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR);

    public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR = "pteekasbdarthh1color";
    public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR = "pteekasbdarthh2color";
    public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR = "pteekasbdarthh3color";

    public static final int KEY_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR = 9;
    public static final int KEY_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR = 10;
    public static final int KEY_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR = 11;

    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR = String.valueOf(KEY_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR);
    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR = String.valueOf(KEY_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR);
    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR = String.valueOf(KEY_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR);

    public static final String ARG_INITIAL_DATA_HINDI_H1_COLOR = "hindih1color";
    public static final String ARG_INITIAL_DATA_HINDI_H2_COLOR = "hindih2color";
    public static final String ARG_INITIAL_DATA_HINDI_H3_COLOR = "hindih3color";

    /**
     * Keys 12 to 14 are for plain Hindi text, whose rows are always listed, unlike the Hindi
     * translation and teeka groups that follow.
     */
    public static final int KEY_HINDI_H1_COLOR = 12;
    public static final int KEY_HINDI_H2_COLOR = 13;
    public static final int KEY_HINDI_H3_COLOR = 14;

    public static final String KEY_INTENT_DATA_HINDI_H1_COLOR = String.valueOf(KEY_HINDI_H1_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_H2_COLOR = String.valueOf(KEY_HINDI_H2_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_H3_COLOR = String.valueOf(KEY_HINDI_H3_COLOR);

    public static final String ARG_INITIAL_DATA_HINDI_TRANS_H1_COLOR = "htransh1color";
    public static final String ARG_INITIAL_DATA_HINDI_TRANS_H2_COLOR = "htransh2color";
    public static final String ARG_INITIAL_DATA_HINDI_TRANS_H3_COLOR = "htransh3color";

    /**
     * Keys 15 to 17 are listed only when the application reports Hindi translation support, and
     * keys 18 to 23 only when it reports Hindi teeka support.
     */
    public static final int KEY_HINDI_TRANS_H1_COLOR = 15;
    public static final int KEY_HINDI_TRANS_H2_COLOR = 16;
    public static final int KEY_HINDI_TRANS_H3_COLOR = 17;

    public static final String KEY_INTENT_DATA_HINDI_TRANS_H1_COLOR = String.valueOf(KEY_HINDI_TRANS_H1_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_TRANS_H2_COLOR = String.valueOf(KEY_HINDI_TRANS_H2_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_TRANS_H3_COLOR = String.valueOf(KEY_HINDI_TRANS_H3_COLOR);

    public static final String ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H1_COLOR = "hteekabhavarthh1color";
    public static final String ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H2_COLOR = "hteekabhavarthh2color";
    public static final String ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H3_COLOR = "hteekabhavarthh3color";

    public static final int KEY_HINDI_TEEKA_BHAV_ARTH_H1_COLOR = 18;
    public static final int KEY_HINDI_TEEKA_BHAV_ARTH_H2_COLOR = 19;
    public static final int KEY_HINDI_TEEKA_BHAV_ARTH_H3_COLOR = 20;

    public static final String KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_H1_COLOR = String.valueOf(KEY_HINDI_TEEKA_BHAV_ARTH_H1_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_H2_COLOR = String.valueOf(KEY_HINDI_TEEKA_BHAV_ARTH_H2_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_H3_COLOR = String.valueOf(KEY_HINDI_TEEKA_BHAV_ARTH_H3_COLOR);

    public static final String ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR = "hteekasbdarthh1color";
    public static final String ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR = "hteekasbdarthh2color";
    public static final String ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR = "hteekasbdarthh3color";

    public static final int KEY_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR = 21;
    public static final int KEY_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR = 22;
    public static final int KEY_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR = 23;

    public static final String KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR = String.valueOf(KEY_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR = String.valueOf(KEY_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR);
    public static final String KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR = String.valueOf(KEY_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR);

    public static final String ARG_INITIAL_DATA_ENGLISH_H1_COLOR = "englishh1color";
    public static final String ARG_INITIAL_DATA_ENGLISH_H2_COLOR = "englishh2color";
    public static final String ARG_INITIAL_DATA_ENGLISH_H3_COLOR = "englishh3color";

    public static final int KEY_ENGLISH_H1_COLOR = 24;
    public static final int KEY_ENGLISH_H2_COLOR = 25;
    public static final int KEY_ENGLISH_H3_COLOR = 26;

    public static final String KEY_INTENT_DATA_ENGLISH_H1_COLOR = String.valueOf(KEY_ENGLISH_H1_COLOR);
    public static final String KEY_INTENT_DATA_ENGLISH_H2_COLOR = String.valueOf(KEY_ENGLISH_H2_COLOR);
    public static final String KEY_INTENT_DATA_ENGLISH_H3_COLOR = String.valueOf(KEY_ENGLISH_H3_COLOR);

    public static final String ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H1_COLOR = "englishtranslitrationh1color";
    public static final String ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H2_COLOR = "englishtranslitrationh2color";
    public static final String ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H3_COLOR = "englishtranslitrationh3color";

    public static final int KEY_ENGLISH_TRANSLITERATION_H1_COLOR = 27;
    public static final int KEY_ENGLISH_TRANSLITERATION_H2_COLOR = 28;
    public static final int KEY_ENGLISH_TRANSLITERATION_H3_COLOR = 29;

    public static final String KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_H1_COLOR = String.valueOf(KEY_ENGLISH_TRANSLITERATION_H1_COLOR);
    public static final String KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_H2_COLOR = String.valueOf(KEY_ENGLISH_TRANSLITERATION_H2_COLOR);
    public static final String KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_H3_COLOR = String.valueOf(KEY_ENGLISH_TRANSLITERATION_H3_COLOR);

    /**
     * The Faridkot teeka group takes the last keys, 30 to 32, and its rows are listed only when
     * the application reports Faridkot teeka support.
     */
    public static final String ARG_INITIAL_DATA_FARIDKOT_TEEKA_H1_COLOR = "faridkotTeekah1color";
    public static final String ARG_INITIAL_DATA_FARIDKOT_TEEKA_H2_COLOR = "faridkotTeekah2color";
    public static final String ARG_INITIAL_DATA_FARIDKOT_TEEKA_H3_COLOR = "faridkotTeekah3color";

    public static final int KEY_FARIDKOT_TEEKA_H1_COLOR = 30;
    public static final int KEY_FARIDKOT_TEEKA_H2_COLOR = 31;
    public static final int KEY_FARIDKOT_TEEKA_H3_COLOR = 32;

    public static final String KEY_INTENT_DATA_FARIDKOT_TEEKA_H1_COLOR = String.valueOf(KEY_FARIDKOT_TEEKA_H1_COLOR);
    public static final String KEY_INTENT_DATA_FARIDKOT_TEEKA_H2_COLOR = String.valueOf(KEY_FARIDKOT_TEEKA_H2_COLOR);
    public static final String KEY_INTENT_DATA_FARIDKOT_TEEKA_H3_COLOR = String.valueOf(KEY_FARIDKOT_TEEKA_H3_COLOR);

    /**
     * Root view inflated in onCreateView. setSettingsListView and onActivityResult both find the
     * ListView through it, so neither may run before onCreateView has assigned it.
     */
    private View mView;

    /**
     * Colours picked while this instance lives, where a null field means no pick yet and
     * getInitialColorForKey falls back to the matching argument. The field is final and belongs to
     * a retained instance, so it outlives view recreation.
     */
    private final ThemeHeaderColorData mData = new ThemeHeaderColorData();

    /**
     * Public no-argument constructor, which the framework uses to recreate fragments. Setup data
     * therefore travels through the arguments Bundle set in newInstance, not through constructor
     * parameters.
     */
    public ThemeHeaderColorFragment() {
        mView = null;
    }

    /**
     * Builds the fragment and stores each starting colour under its ARG_ key, plus the
     * isCustomTheme, isUpdate and themeIdForUpdate values. A null colour is stored as null, so a
     * later getString for that key returns null. The parameters run Gurmukhi, Punjabi, Faridkot,
     * Hindi, then English, which differs from the key numbering. Callers passing colours by
     * position must follow this parameter list, not the key order.
     */
    public static ThemeHeaderColorFragment newInstance(final boolean isUpdate, final long themeId, final boolean isCustomTheme,
                                                       @Nullable final String gurmukhiH1Color, @Nullable final String gurmukhiH2Color, @Nullable final String gurmukhiH3Color,
                                                       @Nullable final String ptransH1Color, @Nullable final String ptransH2Color, @Nullable final String ptransH3Color,
                                                       @Nullable final String pTBAH1Color, @Nullable final String pTBAH2Color, @Nullable final String pTBAH3Color,
                                                       @Nullable final String pTSAH1Color, @Nullable final String pTSAH2Color, @Nullable final String pTSAH3Color,
                                                       @Nullable final String faridkotTeekaH1Color, @Nullable final String faridkotTeekaH2Color, @Nullable final String faridkotTeekaH3Color,
                                                       @Nullable final String hindiH1Color, @Nullable final String hindiH2Color, @Nullable final String hindiH3Color,
                                                       @Nullable final String hindiTransH1Color, @Nullable final String hindiTransH2Color, @Nullable final String hindiTransH3Color,
                                                       @Nullable final String hBAH1Color, @Nullable final String hBAH2Color, @Nullable final String hBAH3Color,
                                                       @Nullable final String hSAH1Color, @Nullable final String hSAH2Color, @Nullable final String hSAH3Color,
                                                       @Nullable final String englishH1Color, @Nullable final String englishH2Color, @Nullable final String englishH3Color,
                                                       @Nullable final String etransH1Color, @Nullable final String etransH2Color, @Nullable final String etransH3Color) {
        final ThemeHeaderColorFragment fragment = new ThemeHeaderColorFragment();

        final Bundle args = new Bundle();
        // The theme flags and id sit beside the colours under plain string literals rather than
        // constants, so anything reading them must use these exact names.
        args.putBoolean("isCustomTheme", isCustomTheme);
        args.putBoolean("isUpdate", isUpdate);
        args.putLong("themeIdForUpdate", themeId);
        // The Gurmukhi and Punjabi colours go in first. Because every argument goes through its
        // ARG_ constant, the order of these puts calls has no effect on lookups.
        args.putString(ARG_INITIAL_DATA_GURMUKHI_H1_COLOR, gurmukhiH1Color);
        args.putString(ARG_INITIAL_DATA_GURMUKHI_H2_COLOR, gurmukhiH2Color);
        args.putString(ARG_INITIAL_DATA_GURMUKHI_H3_COLOR, gurmukhiH3Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TRANS_H1_COLOR, ptransH1Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TRANS_H2_COLOR, ptransH2Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TRANS_H3_COLOR, ptransH3Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR, pTBAH1Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR, pTBAH2Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR, pTBAH3Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR, pTSAH1Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR, pTSAH2Color);
        args.putString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR, pTSAH3Color);

        args.putString(ARG_INITIAL_DATA_HINDI_H1_COLOR, hindiH1Color);
        args.putString(ARG_INITIAL_DATA_HINDI_H2_COLOR, hindiH2Color);
        args.putString(ARG_INITIAL_DATA_HINDI_H3_COLOR, hindiH3Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TRANS_H1_COLOR, hindiTransH1Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TRANS_H2_COLOR, hindiTransH2Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TRANS_H3_COLOR, hindiTransH3Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H1_COLOR, hBAH1Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H2_COLOR, hBAH2Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H3_COLOR, hBAH3Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR, hSAH1Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR, hSAH2Color);
        args.putString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR, hSAH3Color);

        args.putString(ARG_INITIAL_DATA_ENGLISH_H1_COLOR, englishH1Color);
        args.putString(ARG_INITIAL_DATA_ENGLISH_H2_COLOR, englishH2Color);
        args.putString(ARG_INITIAL_DATA_ENGLISH_H3_COLOR, englishH3Color);
        args.putString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H1_COLOR, etransH1Color);
        args.putString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H2_COLOR, etransH2Color);
        args.putString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H3_COLOR, etransH3Color);

        // The Faridkot colours are stored under their own ARG_ keys, so it does not matter that
        // they arrive mid-list in the parameters and are written last here.
        args.putString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H1_COLOR, faridkotTeekaH1Color);
        args.putString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H2_COLOR, faridkotTeekaH2Color);
        args.putString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H3_COLOR, faridkotTeekaH3Color);

        // Arguments must be attached before the fragment is added. getInitialColorForKey and
        // onActivityResult call requireArguments, which throws IllegalStateException if no Bundle
        // was ever set.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps mData, the user's picks, when the activity is recreated by
        // a configuration change such as rotation. Without it the framework would build a new
        // fragment from the arguments, and the swatches would go back to the starting colours.
        super.onCreate(savedInstanceState);
        // to retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base implementation's return value is discarded; the layout inflated below is the
        // view this method returns.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would hand the manager a view that already
        // has a parent.
        mView = inflater.inflate(R.layout.theme_header_color_layout, container, false);

        // Must come after mView is assigned, because setSettingsListView finds the ListView
        // through mView.
        setSettingsListView();
        // Return the user interface.
        return mView;
    }

    /**
     * Gives the colour string used to paint a swatch and to seed the picker: the mData value if
     * the user has picked one, otherwise the starting colour from the arguments, which is null if
     * none was passed. A key outside 0 to 32 matches no case and gets white. Example: for key 4
     * with no pick and "#112233" stored under ptransh2color, it returns "#112233"; after a pick of
     * "#445566" it returns "#445566".
     */
    private String getInitialColorForKey(final int key) {
        // Runs before the switch, so even an unmatched key throws if the fragment has no
        // arguments.
        final Bundle args = requireArguments();

        // Each case pairs one mData field with one ARG_ key. Both must name the same setting, or a
        // row would show another setting's colour and the picker would open on it.
        switch (key) {
            case ThemeHeaderColorFragment.KEY_GURMUKHI_H1_COLOR: {
                final String color = mData.mGurmukhiH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_GURMUKHI_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_GURMUKHI_H2_COLOR: {
                final String color = mData.mGurmukhiH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_GURMUKHI_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_GURMUKHI_H3_COLOR: {
                final String color = mData.mGurmukhiH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_GURMUKHI_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TRANS_H1_COLOR: {
                final String color = mData.mPunjabiTransH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TRANS_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TRANS_H2_COLOR: {
                final String color = mData.mPunjabiTransH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TRANS_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TRANS_H3_COLOR: {
                final String color = mData.mPunjabiTransH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TRANS_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR: {
                final String color = mData.mPunjabiTeekaBhavArthH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR: {
                final String color = mData.mPunjabiTeekaBhavArthH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR: {
                final String color = mData.mPunjabiTeekaBhavArthH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR: {
                final String color = mData.mPunjabiTeekaShabadArthH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR: {
                final String color = mData.mPunjabiTeekaShabadArthH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR: {
                final String color = mData.mPunjabiTeekaShabadArthH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR);
            }
            // The Hindi cases use the same lookup. Keys 15 to 23 are handled here even when their
            // rows are not listed.
            case ThemeHeaderColorFragment.KEY_HINDI_H1_COLOR: {
                final String color = mData.mHindiH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_H2_COLOR: {
                final String color = mData.mHindiH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_H3_COLOR: {
                final String color = mData.mHindiH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TRANS_H1_COLOR: {
                final String color = mData.mHindiTransH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TRANS_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TRANS_H2_COLOR: {
                final String color = mData.mHindiTransH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TRANS_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TRANS_H3_COLOR: {
                final String color = mData.mHindiTransH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TRANS_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TEEKA_BHAV_ARTH_H1_COLOR: {
                final String color = mData.mHindiTeekaBhavArthH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TEEKA_BHAV_ARTH_H2_COLOR: {
                final String color = mData.mHindiTeekaBhavArthH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TEEKA_BHAV_ARTH_H3_COLOR: {
                final String color = mData.mHindiTeekaBhavArthH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR: {
                final String color = mData.mHindiTeekaShabadArthH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR: {
                final String color = mData.mHindiTeekaShabadArthH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR: {
                final String color = mData.mHindiTeekaShabadArthH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_ENGLISH_H1_COLOR: {
                final String color = mData.mEnglishH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_ENGLISH_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_ENGLISH_H2_COLOR: {
                final String color = mData.mEnglishH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_ENGLISH_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_ENGLISH_H3_COLOR: {
                final String color = mData.mEnglishH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_ENGLISH_H3_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_ENGLISH_TRANSLITERATION_H1_COLOR: {
                final String color = mData.mEnglishTransliterationH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_ENGLISH_TRANSLITERATION_H2_COLOR: {
                final String color = mData.mEnglishTransliterationH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_ENGLISH_TRANSLITERATION_H3_COLOR: {
                final String color = mData.mEnglishTransliterationH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H3_COLOR);
            }
            // The Faridkot cases come last, matching keys 30 to 32.
            case ThemeHeaderColorFragment.KEY_FARIDKOT_TEEKA_H1_COLOR: {
                final String color = mData.mFaridkotTeekaH1FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H1_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_FARIDKOT_TEEKA_H2_COLOR: {
                final String color = mData.mFaridkotTeekaH2FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H2_COLOR);
            }
            case ThemeHeaderColorFragment.KEY_FARIDKOT_TEEKA_H3_COLOR: {
                final String color = mData.mFaridkotTeekaH3FontColor;
                return color != null ? color : args.getString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H3_COLOR);
            }
        }

        // Fallback for a key with no case. It is a string Color.parseColor accepts, so a row with
        // such a key still draws a white swatch.
        return "#FFFFFF";
    }

    /**
     * Builds the row list in display order and installs an adapter that fills each row's texts and
     * swatch. Rows are added in a fixed sequence, and three groups depend on flags from the
     * application object. The list therefore holds between 21 rows (all flags false) and 33 rows
     * (all true), one per key at most.
     */
    private void setSettingsListView() {
        // requireContext throws IllegalStateException when the fragment is not attached. It is
        // safe to call here because this method runs from onCreateView.
        final Context context = requireContext();
        // The cast throws ClassCastException unless the application object is a
        // GurbaniSearchApplication. Its three support flags decide which optional groups are
        // listed.
        final GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) context.getApplicationContext();

        // Found through mView, so this method must run after inflation.
        final ListView listView = mView.findViewById(R.id.color_settings_listView);

        // Each SettingsData pairs a key with title and summary string resources. The key later
        // selects the row's colour and becomes the picker's request code.
        final List<SettingsData> data = new ArrayList<>();
        // Always-listed rows start here: three Gurmukhi levels, then the Punjabi translation,
        // Punjabi teeka bhav arth and Punjabi teeka shabad arth groups, twelve rows in all.
        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_GURMUKHI_H1_COLOR,
                R.string.title_settings_appearance_shabad_gurmukhi_title_h1_color,
                R.string.summary_settings_appearance_shabad_gurmukhi_title_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_GURMUKHI_H2_COLOR,
                R.string.title_settings_appearance_shabad_gurmukhi_title_h2_color,
                R.string.summary_settings_appearance_shabad_gurmukhi_title_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_GURMUKHI_H3_COLOR,
                R.string.title_settings_appearance_shabad_gurmukhi_title_h3_color,
                R.string.summary_settings_appearance_shabad_gurmukhi_title_h3_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TRANS_H1_COLOR,
                R.string.title_settings_appearance_punjabi_translation_h1_color,
                R.string.summary_settings_appearance_punjabi_translation_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TRANS_H2_COLOR,
                R.string.title_settings_appearance_punjabi_translation_h2_color,
                R.string.summary_settings_appearance_punjabi_translation_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TRANS_H3_COLOR,
                R.string.title_settings_appearance_punjabi_translation_h3_color,
                R.string.summary_settings_appearance_punjabi_translation_h3_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR,
                R.string.title_settings_appearance_punjabi_teeka_bhav_arth_h1_color,
                R.string.summary_settings_appearance_punjabi_teeka_bhav_arth_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR,
                R.string.title_settings_appearance_punjabi_teeka_bhav_arth_h2_color,
                R.string.summary_settings_appearance_punjabi_teeka_bhav_arth_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR,
                R.string.title_settings_appearance_punjabi_teeka_bhav_arth_h3_color,
                R.string.summary_settings_appearance_punjabi_teeka_bhav_arth_h3_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR,
                R.string.title_settings_appearance_punjabi_teeka_shabad_arth_h1_color,
                R.string.summary_settings_appearance_punjabi_teeka_shabad_arth_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR,
                R.string.title_settings_appearance_punjabi_teeka_shabad_arth_h2_color,
                R.string.summary_settings_appearance_punjabi_teeka_shabad_arth_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR,
                R.string.title_settings_appearance_punjabi_teeka_shabad_arth_h3_color,
                R.string.summary_settings_appearance_punjabi_teeka_shabad_arth_h3_color));

        // Plain Hindi rows are always listed, bringing the unconditional count to fifteen before
        // the optional Hindi groups.
        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_H1_COLOR,
                R.string.title_settings_appearance_hindi_h1_color,
                R.string.summary_settings_appearance_hindi_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_H2_COLOR,
                R.string.title_settings_appearance_hindi_h2_color,
                R.string.summary_settings_appearance_hindi_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_H3_COLOR,
                R.string.title_settings_appearance_hindi_h3_color,
                R.string.summary_settings_appearance_hindi_h3_color));

        // Adds three rows, keys 15 to 17, only when Hindi translation is supported.
        if(gurbaniSearchApplication.isHindiTranslationSupported()) {
            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TRANS_H1_COLOR,
                    R.string.title_settings_appearance_hindi_translation_h1_color,
                    R.string.summary_settings_appearance_hindi_translation_h1_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TRANS_H2_COLOR,
                    R.string.title_settings_appearance_hindi_translation_h2_color,
                    R.string.summary_settings_appearance_hindi_translation_h2_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TRANS_H3_COLOR,
                    R.string.title_settings_appearance_hindi_translation_h3_color,
                    R.string.summary_settings_appearance_hindi_translation_h3_color));
        }

        // One flag governs both Hindi teeka groups, so this branch adds six rows, keys 18 to 23,
        // or none.
        if(gurbaniSearchApplication.isHindiTeekaSupported()) {
            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TEEKA_BHAV_ARTH_H1_COLOR,
                    R.string.title_settings_appearance_hindi_teeka_bhav_arth_h1_color,
                    R.string.summary_settings_appearance_hindi_teeka_bhav_arth_h1_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TEEKA_BHAV_ARTH_H2_COLOR,
                    R.string.title_settings_appearance_hindi_teeka_bhav_arth_h2_color,
                    R.string.summary_settings_appearance_hindi_teeka_bhav_arth_h2_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TEEKA_BHAV_ARTH_H3_COLOR,
                    R.string.title_settings_appearance_hindi_teeka_bhav_arth_h3_color,
                    R.string.summary_settings_appearance_hindi_teeka_bhav_arth_h3_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR,
                    R.string.title_settings_appearance_hindi_teeka_shabad_arth_h1_color,
                    R.string.summary_settings_appearance_hindi_teeka_shabad_arth_h1_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR,
                    R.string.title_settings_appearance_hindi_teeka_shabad_arth_h2_color,
                    R.string.summary_settings_appearance_hindi_teeka_shabad_arth_h2_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR,
                    R.string.title_settings_appearance_hindi_teeka_shabad_arth_h3_color,
                    R.string.summary_settings_appearance_hindi_teeka_shabad_arth_h3_color));
        }

        // The English and English transliteration rows, keys 24 to 29, are always listed and bring
        // the unconditional total to 21.
        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_ENGLISH_H1_COLOR,
                R.string.title_settings_appearance_english_h1_color,
                R.string.summary_settings_appearance_english_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_ENGLISH_H2_COLOR,
                R.string.title_settings_appearance_english_h2_color,
                R.string.summary_settings_appearance_english_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_ENGLISH_H3_COLOR,
                R.string.title_settings_appearance_english_h3_color,
                R.string.summary_settings_appearance_english_h3_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_ENGLISH_TRANSLITERATION_H1_COLOR,
                R.string.title_settings_appearance_english_translitration_h1_color,
                R.string.summary_settings_appearance_english_translitration_h1_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_ENGLISH_TRANSLITERATION_H2_COLOR,
                R.string.title_settings_appearance_english_translitration_h2_color,
                R.string.summary_settings_appearance_english_translitration_h2_color));

        data.add(new SettingsData(ThemeHeaderColorFragment.KEY_ENGLISH_TRANSLITERATION_H3_COLOR,
                R.string.title_settings_appearance_english_translitration_h3_color,
                R.string.summary_settings_appearance_english_translitration_h3_color));

        // The Faridkot rows come last and only when supported. Example: with both Hindi flags
        // false and this flag true, the list holds 21 + 3 = 24 rows.
        if(gurbaniSearchApplication.isFaridkotTeekaSupported()) {
            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_FARIDKOT_TEEKA_H1_COLOR,
                    R.string.title_settings_appearance_faridkot_teeka_h1_color,
                    R.string.summary_settings_appearance_faridkot_teeka_h1_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_FARIDKOT_TEEKA_H2_COLOR,
                    R.string.title_settings_appearance_faridkot_teeka_h2_color,
                    R.string.summary_settings_appearance_faridkot_teeka_h2_color));

            data.add(new SettingsData(ThemeHeaderColorFragment.KEY_FARIDKOT_TEEKA_H3_COLOR,
                    R.string.title_settings_appearance_faridkot_teeka_h3_color,
                    R.string.summary_settings_appearance_faridkot_teeka_h3_color));
        }

        // SimpleArrayAdaptor receives the item layout, the data list and a lambda that gets a row
        // view and its SettingsData and fills that view. The lambda reads the colour through
        // getInitialColorForKey each time it runs, so a rebind after a pick shows the new colour.
        listView.setAdapter(new SimpleArrayAdaptor<>(requireContext(), R.layout.theme_font_color_item_layout, data,
                (view, dataObj) -> {
                    final ListViewHolder holder;

                    // A holder already stored as the view's tag is reused; otherwise the three
                    // child views are found by id.
                    if (view.getTag() != null) {
                        holder = (ListViewHolder) view.getTag();
                    } else {
                        holder = new ListViewHolder();
                        holder.titleView = view.findViewById(R.id.font_color);
                        holder.summaryView = view.findViewById(R.id.summary_font);
                        holder.launcherView = view.findViewById(R.id.launch_font);
                    }

                    final TextView titleView = holder.titleView;
                    final TextView summaryView = holder.summaryView;
                    final View launcherView = holder.launcherView;

                    // title and summary are resource ids, so the int overload of setText loads
                    // them as string resources.
                    titleView.setText(dataObj.title);
                    summaryView.setText(dataObj.summary);
                    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; for
                    // example "#FF0000" paints an opaque red swatch. It throws
                    // IllegalArgumentException for strings it cannot parse, so stored colours must
                    // be in a form it accepts.
                    launcherView.setBackgroundColor(Color.parseColor(getInitialColorForKey(dataObj.key)));
                    // The handler calls getInitialColorForKey again at click time rather than
                    // keeping a value from bind time, so the picker opens on the colour current at
                    // the moment of the tap.
                    launcherView.setOnClickListener(v -> {
                        final ColorPickerDialogFragment pickerFragment = ColorPickerDialogFragment
                                .newInstance(getInitialColorForKey(dataObj.key));

                        // isAdded keeps the dialog from being shown after this fragment has left
                        // its manager, where getParentFragmentManager would throw
                        // IllegalStateException.
                        if (isAdded()) {
                            // The dialog goes into the manager that holds this fragment, not into
                            // a child manager of it.
                            final FragmentManager ft = getParentFragmentManager();
                            final FragmentTransaction fragmentTransaction = ft.beginTransaction();
                            // Registers this fragment as the picker's target with the row key as
                            // request code, and onActivityResult below treats requestCode as that
                            // key. Example: tapping the Hindi H2 row (key 13) arrives later as
                            // requestCode 13.
                            pickerFragment.setTargetFragment(this, dataObj.key);
                            // show commits the transaction itself, and the tag names the dialog
                            // within the parent manager.
                            pickerFragment.show(fragmentTransaction, "ColorPickerFrag");
                        }
                    });
                }));
    }

    /**
     * Respond to the user action and perform the corresponding operation.
     *
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent Data) {
        // Only RESULT_OK is handled. Any other result code leaves mData, the list and the target
        // fragment untouched, so a cancelled pick changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            // Supplies the fallback colour for a result that lacks the selectedColorString extra.
            final Bundle args = requireArguments();

            // We received the picked color.
            final String  colStr = Data.getStringExtra("selectedColorString");
            // A fresh Intent that carries only the single changed colour, keyed by the decimal
            // request code. A request code matching no case leaves it with no extras, but it is
            // still forwarded below.
            final Intent resultIntent = new Intent();

            // Each case takes the colour from the extra, or from the starting argument when the
            // extra is missing. It writes the colour into mData so later getInitialColorForKey
            // calls return it, and copies it into the result. Example: requestCode 7 with
            // "#00AA00" sets mPunjabiTeekaBhavArthH2FontColor and puts "#00AA00" under the extra
            // "7".
            switch(requestCode) {
                case KEY_GURMUKHI_H1_COLOR: {
                    // The fallback reads the argument, not an earlier pick in mData, so a result
                    // without the extra resets this setting to its starting colour.
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_GURMUKHI_H1_COLOR);
                    // Storing into mData is what lets the swatch keep the pick after the list
                    // refresh below and across configuration changes.
                    mData.mGurmukhiH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_GURMUKHI_H1_COLOR, val);
                    break;
                }
                case KEY_GURMUKHI_H2_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_GURMUKHI_H2_COLOR);
                    mData.mGurmukhiH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_GURMUKHI_H2_COLOR, val);
                    break;
                }
                case KEY_GURMUKHI_H3_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_GURMUKHI_H3_COLOR);
                    mData.mGurmukhiH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_GURMUKHI_H3_COLOR, val);

                    break;
                }
                case KEY_PUNJABI_TRANS_H1_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TRANS_H1_COLOR);
                    mData.mPunjabiTransH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TRANS_H1_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TRANS_H2_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TRANS_H2_COLOR);
                    mData.mPunjabiTransH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TRANS_H2_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TRANS_H3_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TRANS_H3_COLOR);
                    mData.mPunjabiTransH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TRANS_H3_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR);
                    mData.mPunjabiTeekaBhavArthH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_H1_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR);
                    mData.mPunjabiTeekaBhavArthH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_H2_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR);
                    mData.mPunjabiTeekaBhavArthH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_H3_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR);
                    mData.mPunjabiTeekaShabadArthH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H1_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR);
                    mData.mPunjabiTeekaShabadArthH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H2_COLOR, val);
                    break;
                }
                case KEY_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR: {
                    final String val = colStr != null?colStr:args.getString(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR);
                    mData.mPunjabiTeekaShabadArthH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_H3_COLOR, val);
                    break;
                }
                // The Hindi, Hindi translation and Hindi teeka cases follow the same pattern: the
                // pick or else the starting argument, stored in mData and in the result under the
                // decimal key.
                case KEY_HINDI_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_H1_COLOR);
                    mData.mHindiH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_H1_COLOR, val);
                    break;
                }
                case KEY_HINDI_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_H2_COLOR);
                    mData.mHindiH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_H2_COLOR, val);
                    break;
                }
                case KEY_HINDI_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_H3_COLOR);
                    mData.mHindiH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_H3_COLOR, val);
                    break;
                }
                case KEY_HINDI_TRANS_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TRANS_H1_COLOR);
                    mData.mHindiTransH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TRANS_H1_COLOR, val);
                    break;
                }
                case KEY_HINDI_TRANS_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TRANS_H2_COLOR);
                    mData.mHindiTransH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TRANS_H2_COLOR, val);
                    break;
                }
                case KEY_HINDI_TRANS_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TRANS_H3_COLOR);
                    mData.mHindiTransH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TRANS_H3_COLOR, val);
                    break;
                }
                case KEY_HINDI_TEEKA_BHAV_ARTH_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H1_COLOR);
                    mData.mHindiTeekaBhavArthH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_H1_COLOR, val);
                    break;
                }
                case KEY_HINDI_TEEKA_BHAV_ARTH_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H2_COLOR);
                    mData.mHindiTeekaBhavArthH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_H2_COLOR, val);
                    break;
                }
                case KEY_HINDI_TEEKA_BHAV_ARTH_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_H3_COLOR);
                    mData.mHindiTeekaBhavArthH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_H3_COLOR, val);
                    break;
                }
                case KEY_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR);
                    mData.mHindiTeekaShabadArthH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_H1_COLOR, val);
                    break;
                }
                case KEY_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR);
                    mData.mHindiTeekaShabadArthH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_H2_COLOR, val);
                    break;
                }
                case KEY_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR);
                    mData.mHindiTeekaShabadArthH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_H3_COLOR, val);
                    break;
                }
                // The English and transliteration cases map keys 24 to 29. Their fallbacks read
                // the ARG_ constants for those settings, whatever their spelling.
                case KEY_ENGLISH_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_ENGLISH_H1_COLOR);
                    mData.mEnglishH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_ENGLISH_H1_COLOR, val);
                    break;
                }
                case KEY_ENGLISH_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_ENGLISH_H2_COLOR);
                    mData.mEnglishH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_ENGLISH_H2_COLOR, val);
                    break;
                }
                case KEY_ENGLISH_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_ENGLISH_H3_COLOR);
                    mData.mEnglishH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_ENGLISH_H3_COLOR, val);
                    break;
                }
                case KEY_ENGLISH_TRANSLITERATION_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H1_COLOR);
                    mData.mEnglishTransliterationH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_H1_COLOR, val);
                    break;
                }
                case KEY_ENGLISH_TRANSLITERATION_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H2_COLOR);
                    mData.mEnglishTransliterationH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_H2_COLOR, val);
                    break;
                }
                case KEY_ENGLISH_TRANSLITERATION_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_ENGLISH_TRANSLITRATION_H3_COLOR);
                    mData.mEnglishTransliterationH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_H3_COLOR, val);
                    break;
                }
                // The Faridkot cases close the switch with keys 30 to 32.
                case KEY_FARIDKOT_TEEKA_H1_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H1_COLOR);
                    mData.mFaridkotTeekaH1FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_FARIDKOT_TEEKA_H1_COLOR, val);
                    break;
                }
                case KEY_FARIDKOT_TEEKA_H2_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H2_COLOR);
                    mData.mFaridkotTeekaH2FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_FARIDKOT_TEEKA_H2_COLOR, val);
                    break;
                }
                case KEY_FARIDKOT_TEEKA_H3_COLOR: {
                    final String val = colStr != null? colStr : args.getString(ARG_INITIAL_DATA_FARIDKOT_TEEKA_H3_COLOR);
                    mData.mFaridkotTeekaH3FontColor = val;
                    resultIntent.putExtra(KEY_INTENT_DATA_FARIDKOT_TEEKA_H3_COLOR, val);
                    break;
                }
            }

            // The list is refreshed only after mData has been written, so the rebind reads the new
            // colour. The ListView is found again through mView, which assumes onCreateView has
            // run.
            final ListView listView = mView.findViewById(R.id.color_settings_listView);

            final ListAdapter adaptor = listView.getAdapter();
            // The instanceof check guards the unchecked cast. With any other adapter,
            // notifyDataSetChanged is skipped and only invalidateViews below redraws the rows.
            if(adaptor instanceof SimpleArrayAdaptor) {
                @SuppressWarnings ("unchecked")
                final SimpleArrayAdaptor<SettingsData> genericAdapter = (SimpleArrayAdaptor<SettingsData>) adaptor;
                genericAdapter.notifyDataSetChanged();
            }

            // Also forces the visible rows to redraw, so their swatches repaint from mData.
            listView.invalidateViews();

            // The target and its request code are whatever the code that created this fragment set
            // with setTargetFragment. This fragment only forwards the result and does not store
            // the colours itself.
            final Fragment fragment = getTargetFragment();

            // Forwards with RESULT_OK and this fragment's own target request code, not the row
            // key, so the receiver tells settings apart by the decimal extra name in resultIntent.
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * The user's picks, one nullable String per setting, where null means not yet picked.
     * getInitialColorForKey reads the colour fields and onActivityResult writes them, and values
     * are passed unchanged to Color.parseColor when a row is bound.
     */
    public static class ThemeHeaderColorData {
        public Boolean mIsCustomTheme = null;
        /**
         * Gurmukhi levels for keys 0 to 2, in the same H1, H2, H3 order as the keys.
         */
        public String mGurmukhiH1FontColor = null;
        public String mGurmukhiH2FontColor = null;
        public String mGurmukhiH3FontColor = null;
        public String mPunjabiTransH1FontColor = null;
        public String mPunjabiTransH2FontColor = null;
        public String mPunjabiTransH3FontColor = null;
        public String mPunjabiTeekaBhavArthH1FontColor = null;
        public String mPunjabiTeekaBhavArthH2FontColor = null;
        public String mPunjabiTeekaBhavArthH3FontColor = null;
        public String mPunjabiTeekaShabadArthH1FontColor = null;
        public String mPunjabiTeekaShabadArthH2FontColor = null;
        public String mPunjabiTeekaShabadArthH3FontColor = null;
        /**
         * The Faridkot fields appear here in declaration order, but their keys are 30 to 32; the
         * switches name each field explicitly, so field order has no effect.
         */
        public String mFaridkotTeekaH1FontColor = null;
        public String mFaridkotTeekaH2FontColor = null;
        public String mFaridkotTeekaH3FontColor = null;
        public String mHindiH1FontColor = null;
        public String mHindiH2FontColor = null;
        public String mHindiH3FontColor = null;
        public String mHindiTransH1FontColor = null;
        public String mHindiTransH2FontColor = null;
        public String mHindiTransH3FontColor = null;
        public String mHindiTeekaBhavArthH1FontColor = null;
        public String mHindiTeekaBhavArthH2FontColor = null;
        public String mHindiTeekaBhavArthH3FontColor = null;
        public String mHindiTeekaShabadArthH1FontColor = null;
        public String mHindiTeekaShabadArthH2FontColor = null;
        public String mHindiTeekaShabadArthH3FontColor = null;
        public String mEnglishH1FontColor = null;
        public String mEnglishH2FontColor = null;
        public String mEnglishH3FontColor = null;
        public String mEnglishTransliterationH1FontColor = null;
        public String mEnglishTransliterationH2FontColor = null;
        public String mEnglishTransliterationH3FontColor = null;
        public long mThemeId = -1L;
    }

    /**
     * One list row: the setting key plus title and summary string resource ids, fixed at
     * construction.
     */
    public static class SettingsData {
        /**
         * Setting key from 0 to 32. It chooses the colour through getInitialColorForKey and
         * becomes the picker's request code.
         */
        private final int key;
        /**
         * String resource id shown as the row title.
         */
        private final int title;
        /**
         * String resource id shown under the title.
         */
        private final int summary;

        public SettingsData(final int key, final int title, final int summary) {
            this.key = key;
            this.title = title;
            this.summary = summary;
        }
    }
    /**
     * Caches a row's child views so they need not be found by id again when the holder is stored
     * as the view's tag.
     */
    public static class ListViewHolder {
        /**
         * The TextView with id font_color, which shows the setting title.
         */
        private TextView   titleView;
        /**
         * The TextView with id summary_font, which shows the setting summary.
         */
        private TextView summaryView;
        /**
         * The swatch with id launch_font. Its background shows the current colour and a click on
         * it opens the picker.
         */
        private ImageView launcherView;
    }
}
