/*
 * Shows a list of colour settings for a theme, one row per kind of text. Each row displays its
 * current colour as a swatch, and the fragment passes every colour the user picks on to a target
 * fragment. newInstance packs the starting colours into the arguments, and onCreateView inflates
 * the layout and has setSettingsListView build the rows, leaving out some rows depending on what
 * the application supports. Tapping a swatch opens ColorPickerDialogFragment with the row's
 * integer key as the request code. onActivityResult then records the choice in mData, redraws the
 * list and forwards an Intent holding that one colour under the key's string form.
 * getInitialColorForKey is the lookup used both when drawing a row and when opening the picker: a
 * colour picked here takes precedence over the argument value.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.adaptors.SimpleArrayAdaptor;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours chosen during the fragment's life are kept in mData, while the arguments are never
 * rewritten in this class. So the arguments keep the starting colours and serve as the fallback
 * when a setting has no pick.
 */
public class ThemeFontColorFragment extends Fragment {

    /**
     * Colour picks made in this fragment, one field per setting. A null field means no pick has
     * been recorded yet, and getInitialColorForKey then falls back to the matching argument.
     * Stored values are the same strings later handed to Color.parseColor when a swatch is drawn.
     */
    public static class ThemeFontColorData {
        public Boolean mIsCustomTheme = null;
        public String mGurmukhiFontColor = null;
        public String mEnglishTransFontColor = null;
        public String mEnglishTransliterationFontColor = null;
        public String mPunjabiTransFontColor = null;
        public String mPunjabiTeekaBhavArthFontColor = null;
        public String mPunjabiTeekaShabadArthFontColor = null;
        public String mFaridkotTeekaFontColor = null;
        public String mLongVishraamFontColor = null;
        public String mShortVishraamFontColor = null;
        public String mKoshWordTitleFontColor = null;
        public String mKoshAlternateWordTitleFontColor = null;
        public String mKoshWordDetailFontColor = null;
        public String mKoshWordIllustrationFontColor = null;
        public String mKoshWordIllustrationMetaFontColor = null;
        public String mHindiFontColor = null;
        public String mHindiTransFontColor = null;
        public String mHindiTeekaBhavArthFontColor = null;
        public String mHindiTeekaShabadArthFontColor = null;
        public long mThemeId = -1;

    }

    /**
     * Root of the inflated layout, assigned in onCreateView. setSettingsListView and
     * onActivityResult both find the list through it, so both need the view to have been created.
     */
    private View mView = null;
    /**
     * A single instance for the fragment's lifetime. Because onCreate retains the fragment
     * instance, picks stored here survive activity recreation.
     */
    private final ThemeFontColorData mData = new ThemeFontColorData();

    /**
     * Argument keys for the starting colour of each setting. newInstance writes them; they are
     * read when mData has no pick for a setting and when the picker returns no colour.
     */
    public static final String ARG_INITIAL_GURMUKHI_FONT_COLOR_SETTING = "gurmukhiFontColor";
    public static final String ARG_INITIAL_PUNJABI_TRANS_FONT_COLOR_SETTING = "punjabiTransFontColor";
    public static final String ARG_INITIAL_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = "punjabiTeekaBhavArthFontColor";
    public static final String ARG_INITIAL_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = "punjabiTeekaShabadArthFontColor";
    public static final String ARG_INITIAL_FARIDKOT_TEEKA_FONT_COLOR_SETTING = "faridkotTeekaFontColor";
    public static final String ARG_INITIAL_KOSH_WORD_HEADER_FONT_COLOR_SETTING = "koshWordHeaderFontColor";
    public static final String ARG_INITIAL_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING = "koshAlternateWordHeaderFontColor";
    public static final String ARG_INITIAL_KOSH_WORD_FONT_COLOR_SETTING = "koshWordDetailFontColor";
    public static final String ARG_INITIAL_WORD_ILLUSTRATION_FONT_COLOR_SETTING = "wordIllustrationFontColor";
    public static final String ARG_INITIAL_META_ILLUSTRATION_FONT_COLOR_SETTING = "metaIllustrationFontColor";
    public static final String ARG_INITIAL_HINDI_FONT_COLOR_SETTING = "hindiFontColor";
    public static final String ARG_INITIAL_HINDI_TRANS_FONT_COLOR_SETTING = "hindiTransFontColor";
    public static final String ARG_INITIAL_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = "hindiTeekaBhavArthFontColor";
    public static final String ARG_INITIAL_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = "hindiTeekaShabadArthFontColor";
    public static final String ARG_INITIAL_ENGLISH_FONT_COLOR_SETTING = "englishFontColor";
    public static final String ARG_INITIAL_ENGLISH_TRANSLITRATION_FONT_COLOR_SETTING = "englishTransliterationFontColor";

    public static final String ARG_INITIAL_LONG_VISHRAAM_MARKER_COLOR_SETTING = "longVishraamMarkerColor";
    public static final String ARG_INITIAL_SHORT_VISHRAAM_MARKER_COLOR_SETTING = "shortVishraamMarkerColor";

    /**
     * Setting identifiers. Each one is stored in a row's SettingsData, sent to the colour picker
     * as the request code, and switched on in getInitialColorForKey and onActivityResult, so the
     * values must stay distinct. On-screen order is set separately in setSettingsListView and does
     * not follow these numbers.
     */
    public static final int KEY_GURMUKHI_FONT_COLOR_SETTING = 0;
    public static final int KEY_PUNJABI_TRANS_FONT_COLOR_SETTING = 1;
    public static final int KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = 2;
    public static final int KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = 3;
    public static final int KEY_KOSH_WORD_HEADER_FONT_COLOR_SETTING = 4;
    public static final int KEY_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING = 5;
    public static final int KEY_KOSH_WORD_FONT_COLOR_SETTING = 6;
    public static final int KEY_WORD_ILLUSTRATION_FONT_COLOR_SETTING = 7;
    public static final int KEY_META_ILLUSTRATION_FONT_COLOR_SETTING = 8;
    public static final int KEY_HINDI_FONT_COLOR_SETTING = 9;
    public static final int KEY_ENGLISH_FONT_COLOR_SETTING = 10;
    public static final int KEY_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING = 11;
    public static final int KEY_FARIDKOT_TEEKA_FONT_COLOR_SETTING = 12;

    public static final int KEY_LONG_VISHRAAM_MARKER_COLOR_SETTING = 13;
    public static final int KEY_SHORT_VISHRAAM_MARKER_COLOR_SETTING = 14;
    public static final int KEY_HINDI_TRANS_FONT_COLOR_SETTING = 15;
    public static final int KEY_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = 16;
    public static final int KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = 17;

    /**
     * Extra names for the Intent that onActivityResult forwards: each is the decimal string of its
     * integer key. For example, the Hindi translation colour, key 15, travels under the extra
     * "15", and the Gurmukhi colour, key 0, travels under "0".
     */
    public static final String KEY_INTENT_DATA_GURMUKHI_FONT_COLOR_SETTING = String.valueOf(KEY_GURMUKHI_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_PUNJABI_TRANS_FONT_COLOR_SETTING = String.valueOf(KEY_PUNJABI_TRANS_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = String.valueOf(KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = String.valueOf(KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_KOSH_WORD_HEADER_FONT_COLOR_SETTING = String.valueOf(KEY_KOSH_WORD_HEADER_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING = String.valueOf(KEY_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_KOSH_WORD_FONT_COLOR_SETTING = String.valueOf(KEY_KOSH_WORD_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_WORD_ILLUSTRATION_FONT_COLOR_SETTING = String.valueOf(KEY_WORD_ILLUSTRATION_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_META_ILLUSTRATION_FONT_COLOR_SETTING = String.valueOf(KEY_META_ILLUSTRATION_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_HINDI_FONT_COLOR_SETTING = String.valueOf(KEY_HINDI_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_ENGLISH_FONT_COLOR_SETTING = String.valueOf(KEY_ENGLISH_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING = String.valueOf(KEY_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING);

    public static final String KEY_INTENT_DATA_FARIDKOT_TEEKA_FONT_COLOR_SETTING = String.valueOf(KEY_FARIDKOT_TEEKA_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_LONG_VISHRAAM_MARKER_COLOR_SETTING = String.valueOf(KEY_LONG_VISHRAAM_MARKER_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_SHORT_VISHRAAM_MARKER_COLOR_SETTING = String.valueOf(KEY_SHORT_VISHRAAM_MARKER_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_HINDI_TRANS_FONT_COLOR_SETTING = String.valueOf(KEY_HINDI_TRANS_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = String.valueOf(KEY_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING);
    public static final String KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = String.valueOf(KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING);

    /**
     * Creates the fragment and puts every given value into its arguments Bundle. The flags
     * isCustomTheme and isUpdate and the id themeIdForUpdate go under literal names, and the
     * colours go under the ARG_ constants. Every colour string should be accepted by
     * Color.parseColor, because rows are drawn from these values until the user picks something.
     */
    public static ThemeFontColorFragment newInstance(
            boolean isUpdate,
            long themeIdForUpdate,
            boolean isCustomTheme,
            String gurmukhiFontColor,
            String punjabiTransFontColor,
            String punjabiTeekaBhavArthFontColor,
            String punjabiTeekaShabadArthFontColor,
            String faridkotTeekaFontColor,
            String koshWordHeaderFontColor,
            String koshAlternateWordHeaderFontColor,
            String koshWordDetailFontColor,
            String wordIllustrationFontColor,
            String metaIllustrationFontColor,
            String hindiFontColor,
            String hindiTransFontColor,
            String hindiTeekaBhavArthFontColor,
            String hindiTeekaShabadArthFontColor,
            String englishFontColor,
            String englishTransliterationFontColor,
            String longVishraamMarkerColor,
            String shortVishraamMarkerColor) {

        ThemeFontColorFragment fragment = new ThemeFontColorFragment();
        Bundle args = new Bundle();

        args.putBoolean("isCustomTheme",isCustomTheme);
        args.putBoolean("isUpdate",isUpdate);
        args.putLong("themeIdForUpdate",themeIdForUpdate);

        args.putString(ARG_INITIAL_GURMUKHI_FONT_COLOR_SETTING, gurmukhiFontColor);
        args.putString(ARG_INITIAL_PUNJABI_TRANS_FONT_COLOR_SETTING, punjabiTransFontColor);
        args.putString(ARG_INITIAL_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, punjabiTeekaBhavArthFontColor);
        args.putString(ARG_INITIAL_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, punjabiTeekaShabadArthFontColor);

        args.putString(ARG_INITIAL_KOSH_WORD_HEADER_FONT_COLOR_SETTING, koshWordHeaderFontColor);
        args.putString(ARG_INITIAL_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING, koshAlternateWordHeaderFontColor);
        args.putString(ARG_INITIAL_KOSH_WORD_FONT_COLOR_SETTING, koshWordDetailFontColor);
        args.putString(ARG_INITIAL_WORD_ILLUSTRATION_FONT_COLOR_SETTING, wordIllustrationFontColor);
        args.putString(ARG_INITIAL_META_ILLUSTRATION_FONT_COLOR_SETTING, metaIllustrationFontColor);

        args.putString(ARG_INITIAL_HINDI_FONT_COLOR_SETTING, hindiFontColor);
        args.putString(ARG_INITIAL_HINDI_TRANS_FONT_COLOR_SETTING, hindiTransFontColor);
        args.putString(ARG_INITIAL_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, hindiTeekaBhavArthFontColor);
        args.putString(ARG_INITIAL_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, hindiTeekaShabadArthFontColor);

        args.putString(ARG_INITIAL_ENGLISH_FONT_COLOR_SETTING, englishFontColor);
        args.putString(ARG_INITIAL_ENGLISH_TRANSLITRATION_FONT_COLOR_SETTING, englishTransliterationFontColor);

        args.putString(ARG_INITIAL_FARIDKOT_TEEKA_FONT_COLOR_SETTING, faridkotTeekaFontColor);
        args.putString(ARG_INITIAL_LONG_VISHRAAM_MARKER_COLOR_SETTING, longVishraamMarkerColor);
        args.putString(ARG_INITIAL_SHORT_VISHRAAM_MARKER_COLOR_SETTING, shortVishraamMarkerColor);
        // Arguments are attached before the fragment is returned, so requireArguments in
        // getInitialColorForKey and onActivityResult finds them.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it mData, across activity recreation such as rotation.
        // Colours picked before the change therefore still show once the list is rebuilt.
        setRetainInstance(true);

    }

    /**
     * Inflates the row list and fills it before returning the view. mView has to be assigned first
     * because setSettingsListView finds the list through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The last argument, false, leaves attaching the view to the container to the framework,
        // which adds the returned view itself.
        mView = inflater.inflate(R.layout.theme_font_color_layout, container, false);

        setSettingsListView();
        return mView;
    }

    /**
     * Returns the colour string to show for a setting key: the value picked in this fragment if
     * there is one, otherwise the starting value from the arguments. Example: if the Gurmukhi
     * argument is "#000000" and nothing has been picked, key 0 yields "#000000". After the picker
     * returns "#FF0000" for key 0, it yields "#FF0000".
     */
    private String getInitialColorForKey(int key) {
        // Throws IllegalStateException when the fragment has no arguments, so instances must come
        // from newInstance or otherwise be given arguments.
        Bundle args = requireArguments();
        String color;
        switch (key) {
            case KEY_GURMUKHI_FONT_COLOR_SETTING:
                // Every case follows the same pattern: a non-null field in mData overrides the
                // argument. The argument itself is null if newInstance was given null for that
                // colour.
                if (mData.mGurmukhiFontColor != null)
                    color = mData.mGurmukhiFontColor;
                else
                    color = args.getString(ARG_INITIAL_GURMUKHI_FONT_COLOR_SETTING);
                break;
            case KEY_PUNJABI_TRANS_FONT_COLOR_SETTING:
                if (mData.mPunjabiTransFontColor != null)
                    color = mData.mPunjabiTransFontColor;
                else
                    color = args.getString(ARG_INITIAL_PUNJABI_TRANS_FONT_COLOR_SETTING);
                break;
            case KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING:
                if (mData.mPunjabiTeekaBhavArthFontColor != null)
                    color = mData.mPunjabiTeekaBhavArthFontColor;
                else
                    color = args.getString(ARG_INITIAL_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING);
                break;
            case KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING:
                if (mData.mPunjabiTeekaShabadArthFontColor != null)
                    color = mData.mPunjabiTeekaShabadArthFontColor;
                else
                    color = args.getString(ARG_INITIAL_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING);
                break;
            case KEY_KOSH_WORD_HEADER_FONT_COLOR_SETTING:
                if (mData.mKoshWordTitleFontColor != null)
                    color = mData.mKoshWordTitleFontColor;
                else
                    color = args.getString(ARG_INITIAL_KOSH_WORD_HEADER_FONT_COLOR_SETTING);
                break;
            case KEY_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING:
                if (mData.mKoshAlternateWordTitleFontColor != null)
                    color = mData.mKoshAlternateWordTitleFontColor;
                else
                    color = args.getString(ARG_INITIAL_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING);
                break;
            case KEY_KOSH_WORD_FONT_COLOR_SETTING:
                if (mData.mKoshWordDetailFontColor != null)
                    color = mData.mKoshWordDetailFontColor;
                else
                    color = args.getString(ARG_INITIAL_KOSH_WORD_FONT_COLOR_SETTING);
                break;
            case KEY_WORD_ILLUSTRATION_FONT_COLOR_SETTING:
                if (mData.mKoshWordIllustrationFontColor != null)
                    color = mData.mKoshWordIllustrationFontColor;
                else
                    color = args.getString(ARG_INITIAL_WORD_ILLUSTRATION_FONT_COLOR_SETTING);
                break;
            case KEY_META_ILLUSTRATION_FONT_COLOR_SETTING:
                if (mData.mKoshWordIllustrationMetaFontColor != null)
                    color = mData.mKoshWordIllustrationMetaFontColor;
                else
                    color = args.getString(ARG_INITIAL_META_ILLUSTRATION_FONT_COLOR_SETTING);
                break;
            case KEY_HINDI_FONT_COLOR_SETTING:
                if (mData.mHindiFontColor != null)
                    color = mData.mHindiFontColor;
                else
                    color = args.getString(ARG_INITIAL_HINDI_FONT_COLOR_SETTING);
                break;
            case KEY_ENGLISH_FONT_COLOR_SETTING:
                if (mData.mEnglishTransFontColor != null)
                    color = mData.mEnglishTransFontColor;
                else
                    color = args.getString(ARG_INITIAL_ENGLISH_FONT_COLOR_SETTING);
                break;
            case KEY_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING:
                if (mData.mEnglishTransliterationFontColor != null)
                    color = mData.mEnglishTransliterationFontColor;
                else
                    color = args.getString(ARG_INITIAL_ENGLISH_TRANSLITRATION_FONT_COLOR_SETTING);
                break;
            case KEY_FARIDKOT_TEEKA_FONT_COLOR_SETTING:
                if (mData.mFaridkotTeekaFontColor != null)
                    color = mData.mFaridkotTeekaFontColor;
                else
                    color = args.getString(ARG_INITIAL_FARIDKOT_TEEKA_FONT_COLOR_SETTING);
                break;
            case KEY_LONG_VISHRAAM_MARKER_COLOR_SETTING:
                if (mData.mLongVishraamFontColor != null)
                    color = mData.mLongVishraamFontColor;
                else
                    color = args.getString(ARG_INITIAL_LONG_VISHRAAM_MARKER_COLOR_SETTING);
                break;
            case KEY_SHORT_VISHRAAM_MARKER_COLOR_SETTING:
                if (mData.mShortVishraamFontColor != null)
                    color = mData.mShortVishraamFontColor;
                else
                    color = args.getString(ARG_INITIAL_SHORT_VISHRAAM_MARKER_COLOR_SETTING);
                break;
            case KEY_HINDI_TRANS_FONT_COLOR_SETTING:
                if (mData.mHindiTransFontColor != null)
                    color = mData.mHindiTransFontColor;
                else
                    color = args.getString(ARG_INITIAL_HINDI_TRANS_FONT_COLOR_SETTING);
                break;
            case KEY_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING:
                if (mData.mHindiTeekaBhavArthFontColor != null)
                    color = mData.mHindiTeekaBhavArthFontColor;
                else
                    color = args.getString(ARG_INITIAL_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING);
                break;
            case KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING:
                if (mData.mHindiTeekaShabadArthFontColor != null)
                    color = mData.mHindiTeekaShabadArthFontColor;
                else
                    color = args.getString(ARG_INITIAL_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING);
                break;
            // Reached only for a key that no case above handles; it then returns white, "#FFFFFF",
            // instead of null.
            default:
                color = "#FFFFFF";
                break;
        }
        return color;
    }

    /**
     * Builds the row descriptions in display order and attaches an adaptor. The adaptor's binder
     * fills in each row and makes its swatch open the colour picker.
     */
    private void setSettingsListView() {
        final ListView listView = mView.findViewById(R.id.color_settings_listView);

        // Rows appear in the order they are added here, independent of the key numbers. Each row's
        // key is what ties it to its colour in mData and the arguments.
        List<SettingsData> font_colors_data_list = new ArrayList<>();
        font_colors_data_list.add(new SettingsData(KEY_GURMUKHI_FONT_COLOR_SETTING, R.string.title_settings_appearance_gurmukhi_font_color, R.string.summary_settings_appearance_gurmukhi_font_color));
        font_colors_data_list.add(new SettingsData(KEY_LONG_VISHRAAM_MARKER_COLOR_SETTING, R.string.title_settings_appearance_long_vishraam_marker_color, R.string.summary_settings_appearance_long_vishraam_marker_color));
        font_colors_data_list.add(new SettingsData(KEY_SHORT_VISHRAAM_MARKER_COLOR_SETTING, R.string.title_settings_appearance_short_vishraam_marker_color, R.string.summary_settings_appearance_short_vishraam_marker_color));
        font_colors_data_list.add(new SettingsData(KEY_PUNJABI_TRANS_FONT_COLOR_SETTING, R.string.title_settings_appearance_punjabi_translation_font_color, R.string.summary_settings_appearance_punjabi_translation_font_color));
        font_colors_data_list.add(new SettingsData(KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, R.string.title_settings_appearance_punjabi_teeka_bhav_arth_font_color, R.string.summary_settings_appearance_punjabi_teeka_bhav_arth_font_color));
        font_colors_data_list.add(new SettingsData(KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, R.string.title_settings_appearance_punjabi_teeka_shabad_arth_font_color, R.string.summary_settings_appearance_punjabi_teeka_shabad_arth_font_color));

        // Feature flags on the application decide which optional rows exist. The cast requires the
        // hosting activity's Application to be a GurbaniSearchApplication.
        GurbaniSearchApplication app = (GurbaniSearchApplication) requireActivity().getApplication();

        // When Faridkot teeka is not supported, its row is left out, so that colour cannot be
        // changed here but still sits unchanged in the arguments.
        if (app.isFaridkotTeekaSupported())
            font_colors_data_list.add(new SettingsData(KEY_FARIDKOT_TEEKA_FONT_COLOR_SETTING, R.string.title_settings_appearance_faridkot_teeka_font_color, R.string.summary_settings_appearance_faridkot_teeka_font_color));

        // The Hindi font row is always shown. The Hindi translation row depends on its own flag,
        // and both Hindi teeka rows share one flag, so they appear or disappear together.
        font_colors_data_list.add(new SettingsData(KEY_HINDI_FONT_COLOR_SETTING, R.string.title_settings_appearance_hindi_font_color, R.string.summary_settings_appearance_hindi_font_color));
        if (app.isHindiTranslationSupported())
            font_colors_data_list.add(new SettingsData(KEY_HINDI_TRANS_FONT_COLOR_SETTING, R.string.title_settings_appearance_hindi_translation_font_color, R.string.summary_settings_appearance_hindi_translation_font_color));

        if (app.isHindiTeekaSupported()) {
            font_colors_data_list.add(new SettingsData(KEY_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, R.string.title_settings_appearance_hindi_teeka_bhav_arth_font_color, R.string.summary_settings_appearance_hindi_teeka_bhav_arth_font_color));
            font_colors_data_list.add(new SettingsData(KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, R.string.title_settings_appearance_hindi_teeka_shabad_arth_font_color, R.string.summary_settings_appearance_hindi_teeka_shabad_arth_font_color));
        }

        font_colors_data_list.add(new SettingsData(KEY_ENGLISH_FONT_COLOR_SETTING, R.string.title_settings_appearance_english_font_color, R.string.summary_settings_appearance_english_font_color));
        font_colors_data_list.add(new SettingsData(KEY_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING, R.string.title_settings_appearance_english_translitration_font_color, R.string.summary_settings_appearance_english_translitration_font_color));

        font_colors_data_list.add(new SettingsData(KEY_KOSH_WORD_HEADER_FONT_COLOR_SETTING, R.string.title_settings_appearance_kosh_word_header_font_color, R.string.summary_settings_appearance_kosh_word_header_font_color));
        font_colors_data_list.add(new SettingsData(KEY_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING, R.string.title_settings_appearance_kosh_alternate_word_header_font_color, R.string.summary_settings_appearance_kosh_alternate_word_header_font_color));
        font_colors_data_list.add(new SettingsData(KEY_KOSH_WORD_FONT_COLOR_SETTING, R.string.title_settings_appearance_kosh_word_detail_font_color, R.string.summary_settings_appearance_kosh_word_detail_font_color));
        font_colors_data_list.add(new SettingsData(KEY_WORD_ILLUSTRATION_FONT_COLOR_SETTING, R.string.title_settings_appearance_kosh_word_illustration_font_color, R.string.summary_settings_appearance_kosh_word_illustration_font_color));
        font_colors_data_list.add(new SettingsData(KEY_META_ILLUSTRATION_FONT_COLOR_SETTING, R.string.title_settings_appearance_kosh_word_illustration_meta_font_color, R.string.summary_settings_appearance_kosh_word_illustration_meta_font_color));

        // The binder lambda is handed a row view and one element of font_colors_data_list, which
        // it treats as SettingsData.
        SimpleArrayAdaptor adaptor = new SimpleArrayAdaptor(
                requireContext(),
                R.layout.theme_font_color_item_layout,
                font_colors_data_list,
                (view, o) -> {
                    ThemeFontColorFragment.ListViewHolder listViewHolder;
                    // Reuses a holder if the row's tag already carries one; otherwise it looks up
                    // the three views in the row by id.
                    if (view.getTag() != null) {
                        listViewHolder = (ThemeFontColorFragment.ListViewHolder) view.getTag();
                    } else {
                        // Need to create a ListViewHolder
                        listViewHolder = new ThemeFontColorFragment.ListViewHolder();
                        listViewHolder.titleView = view.findViewById(R.id.font_color);
                        listViewHolder.summaryView = view.findViewById(R.id.summary_font);
                        listViewHolder.launcherView = view.findViewById(R.id.launch_font);
                    }

                    TextView titleView = listViewHolder.titleView;
                    TextView summaryView = listViewHolder.summaryView;
                    View launcherView = listViewHolder.launcherView;

                    // title and summary hold string resource ids, so setText(int) resolves them to
                    // the localized text.
                    titleView.setText(((ThemeFontColorFragment.SettingsData) o).title);
                    summaryView.setText(((ThemeFontColorFragment.SettingsData) o).summary);
                    // The swatch background is the current colour from getInitialColorForKey.
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so every stored colour must be in a form such as "#RRGGBB" or
                    // "#AARRGGBB".
                    launcherView.setBackgroundColor(Color.parseColor(getInitialColorForKey(((ThemeFontColorFragment.SettingsData) o).key)));

                    launcherView.setOnClickListener(v -> {
                        // The colour is looked up again at click time rather than captured during
                        // binding, so the picker opens on the latest pick even if the row has not
                        // been re-bound since.
                        String oColor = getInitialColorForKey(((ThemeFontColorFragment.SettingsData) o).key);

                        ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(oColor);

                        // getParentFragmentManager throws when the fragment is not attached, so a
                        // tap arriving after detachment does nothing.
                        if (isAdded()) {
                            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                            // The row's key becomes the picker's target request code. It returns
                            // as requestCode in onActivityResult and selects which setting to
                            // update there.
                            colorPickerDialogFragment.setTargetFragment(ThemeFontColorFragment.this, ((ThemeFontColorFragment.SettingsData) o).key);
                            colorPickerDialogFragment.show(ft, "ColorPickerFrag");
                        }
                    });

                });

        // Binding happens lazily as rows become visible, and each bind reads
        // getInitialColorForKey, so a later change to mData shows once the rows bind again.
        listView.setAdapter(adaptor);

    }

    /**
     * Handles the picker's result for the setting whose key is requestCode: it stores the colour
     * in mData, refreshes the list and passes the colour on to this fragment's own target. Any
     * result code other than RESULT_OK is ignored, leaving both mData and the target untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            Bundle args = requireArguments();
            // data must be non-null whenever the result is RESULT_OK. A missing
            // "selectedColorString" extra means falling back to the starting value.
            String selectedColorString = data.getStringExtra("selectedColorString");
            String oColor;
            Intent intent = new Intent();

            // A request code matching none of these cases leaves the Intent without extras, yet
            // that empty Intent is still forwarded below.
            switch(requestCode){
                case KEY_GURMUKHI_FONT_COLOR_SETTING:
                    // A null pick falls back to the argument, not to an earlier pick in mData.
                    // Example: start "#000000", pick "#FF0000", then a result with no colour
                    // stores "#000000" again.
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_GURMUKHI_FONT_COLOR_SETTING):selectedColorString;
                    mData.mGurmukhiFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_GURMUKHI_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_PUNJABI_TRANS_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_PUNJABI_TRANS_FONT_COLOR_SETTING):selectedColorString;
                    mData.mPunjabiTransFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_PUNJABI_TRANS_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING):selectedColorString;
                    mData.mPunjabiTeekaBhavArthFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING):selectedColorString;
                    mData.mPunjabiTeekaShabadArthFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_KOSH_WORD_HEADER_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_KOSH_WORD_HEADER_FONT_COLOR_SETTING):selectedColorString;
                    mData.mKoshWordTitleFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_KOSH_WORD_HEADER_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING):selectedColorString;
                    mData.mKoshAlternateWordTitleFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_KOSH_HOOR_ROOP_WORD_HEADER_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_KOSH_WORD_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_KOSH_WORD_FONT_COLOR_SETTING):selectedColorString;
                    mData.mKoshWordDetailFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_KOSH_WORD_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_WORD_ILLUSTRATION_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_WORD_ILLUSTRATION_FONT_COLOR_SETTING):selectedColorString;
                    mData.mKoshWordIllustrationFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_WORD_ILLUSTRATION_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_META_ILLUSTRATION_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_META_ILLUSTRATION_FONT_COLOR_SETTING):selectedColorString;
                    mData.mKoshWordIllustrationMetaFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_META_ILLUSTRATION_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_HINDI_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_HINDI_FONT_COLOR_SETTING):selectedColorString;
                    mData.mHindiFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_HINDI_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_ENGLISH_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_ENGLISH_FONT_COLOR_SETTING):selectedColorString;
                    mData.mEnglishTransFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_ENGLISH_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_ENGLISH_TRANSLITRATION_FONT_COLOR_SETTING):selectedColorString;
                    mData.mEnglishTransliterationFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_FARIDKOT_TEEKA_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_FARIDKOT_TEEKA_FONT_COLOR_SETTING):selectedColorString;
                    mData.mFaridkotTeekaFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_FARIDKOT_TEEKA_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_LONG_VISHRAAM_MARKER_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_LONG_VISHRAAM_MARKER_COLOR_SETTING):selectedColorString;
                    mData.mLongVishraamFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_LONG_VISHRAAM_MARKER_COLOR_SETTING, oColor);
                    break;
                case KEY_SHORT_VISHRAAM_MARKER_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_SHORT_VISHRAAM_MARKER_COLOR_SETTING):selectedColorString;
                    mData.mShortVishraamFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_SHORT_VISHRAAM_MARKER_COLOR_SETTING, oColor);
                    break;
                case KEY_HINDI_TRANS_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_HINDI_TRANS_FONT_COLOR_SETTING):selectedColorString;
                    mData.mHindiTransFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_HINDI_TRANS_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING):selectedColorString;
                    mData.mHindiTeekaBhavArthFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, oColor);
                    break;
                case KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING:
                    oColor = selectedColorString == null?args.getString(ARG_INITIAL_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING):selectedColorString;
                    mData.mHindiTeekaShabadArthFontColor = oColor;
                    intent.putExtra(KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, oColor);
                    break;
            }

            // Found through mView, so the view must still exist when the result arrives.
            final ListView listView = mView.findViewById(R.id.color_settings_listView);
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter instanceof SimpleArrayAdaptor) {
                SimpleArrayAdaptor listViewAdaptor = (SimpleArrayAdaptor) listAdapter;
                // Together with invalidateViews below, this makes the visible rows bind again.
                // Rebinding re-reads getInitialColorForKey and repaints each swatch with the new
                // pick.
                listViewAdaptor.notifyDataSetChanged();
            }

            listView.invalidateViews();
            // Forwards the single-colour Intent under this fragment's own target request code.
            // Whoever shows this fragment must have set a target on it, because
            // getTargetFragment's result is used without a null check.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }

    }

    /**
     * Fixed description of one row: the setting key, plus string resource ids for the title and
     * summary.
     */
    private static class SettingsData {
        private final int key;
        private final int title;
        private final int summary;

        public SettingsData(int key, int title, int summary) {
            this.key = key;
            this.title = title;
            this.summary = summary;
        }
    }

    /**
     * The three looked-up views of one row. launcherView is the swatch: its background shows the
     * current colour, and clicking it opens the picker.
     */
    private static class ListViewHolder {
        private TextView titleView;
        private TextView summaryView;
        private ImageView launcherView;
    }

}
