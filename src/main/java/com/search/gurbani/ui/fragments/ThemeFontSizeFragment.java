/*
 * Lets the user pick a font size for each kind of text (Gurmukhi, Punjabi and Hindi translations
 * and teekas, Faridkot teeka, Hindi, English, English transliteration), using one vertical number
 * wheel per kind and a live preview row. newInstance packs starting sizes, colour strings, font
 * indexes, a font scale and a selector colour into the arguments. onViewCreated builds the eleven
 * wheels with their ranges, reads those arguments, and calls setUpWheel once per preview row.
 * setUpWheel picks the starting size, makes tapping a row show only that row's wheel, and attaches
 * two listeners. One listener resizes the preview while the wheel turns; the other reports a
 * changed size to the target fragment's onActivityResult once scrolling stops. The arguments must
 * exist before the view is created, and a target fragment must be set before the first report.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.search.gurbani.Font;
import com.search.gurbani.adaptors.NumericWheelAdapter;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.views.AbstractWheel;
import com.search.gurbani.views.CheckableLinearLayout;
import com.search.gurbani.views.OnWheelChangedListener;
import com.search.gurbani.views.OnWheelScrollListener;
import com.search.gurbani.views.WheelVerticalView;

public class ThemeFontSizeFragment extends Fragment {
	/**
	 * Extra keys for the result Intent sent to the target fragment. Each string equals its int
	 * selector below: "0" for Gurmukhi through "10" for Faridkot teeka, even though Faridkot is
	 * fifth in the wheel arrays.
	 */
	public static final String KEY_INTENT_DATA_GURMUKHI_FONT_SIZE = "0";
	public static final String KEY_INTENT_DATA_PUNJABI_TRANS_FONT_SIZE = "1";
	public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE = "2";
	public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE = "3";
	public static final String KEY_INTENT_DATA_HINDI_FONT_SIZE = "4";
	public static final String KEY_INTENT_DATA_HINDI_TRANS_FONT_SIZE = "5";
	public static final String KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE = "6";
	public static final String KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE = "7";
	public static final String KEY_INTENT_DATA_ENGLISH_FONT_SIZE = "8";
	public static final String KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_FONT_SIZE = "9";
	public static final String KEY_INTENT_DATA_FARIDKOT_TEEKA_FONT_SIZE = "10";

	/**
	 * Argument keys for each wheel's starting size. newInstance writes them, and setUpWheel reads
	 * them only when the matching mData field is still -1.
	 */
	public static final String ARG_INITIAL_DATA_GURMUKHI_FONT_SIZE = "gFontSize";
	public static final String ARG_INITIAL_DATA_PUNJABI_TRANS_FONT_SIZE = "pTransFontSize";
	public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE = "pTeekaBhavArthFontSize";
	public static final String ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE = "pTeekaShabadArthFontSize";
	public static final String ARG_INITIAL_DATA_HINDI_FONT_SIZE = "hFontSize";
	public static final String ARG_INITIAL_DATA_HINDI_TRANS_FONT_SIZE = "hTransFontSize";
	public static final String ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE = "hTeekaBhavArthFontSize";
	public static final String ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE = "hTeekaShabadArthFontSize";
	public static final String ARG_INITIAL_DATA_ENGLISH_FONT_SIZE = "engFontSize";
	public static final String ARG_INITIAL_DATA_ENGLISH_TRANSLITERATION_FONT_SIZE = "engTransliterationFontSize";
	public static final String ARG_INITIAL_DATA_FARIDKOT_TEEKA_FONT_SIZE = "faridkotTeekaFontSize";

	/**
	 * Argument keys for colour strings that are later passed to Color.parseColor, so each must be
	 * in a form it accepts, such as "#RRGGBB". The selector colour is the exception: it is stored
	 * and read as a packed int.
	 */
	public static final String ARG_INPUT_GURMUKHI_FONT_COLOR_SETTING = "gurmukhiFontColor";
	public static final String ARG_INPUT_PUNJABI_TRANS_FONT_COLOR_SETTING = "punjabiTransFontColor";
	public static final String ARG_INPUT_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = "punjabiTeekaBhavArthFontColor";
	public static final String ARG_INPUT_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = "punjabiTeekaShabadArthFontColor";
	public static final String ARG_INPUT_FARIDKOT_TEEKA_FONT_COLOR_SETTING = "faridkotTeekaFontColor";
	public static final String ARG_INPUT_HINDI_FONT_COLOR_SETTING = "hindiFontColor";
	public static final String ARG_INPUT_HINDI_TRANS_FONT_COLOR_SETTING = "hindiTransFontColor";
	public static final String ARG_INPUT_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING = "hindiTeekaBhavArthFontColor";
	public static final String ARG_INPUT_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING = "hindiTeekaShabadArthFontColor";
	public static final String ARG_INPUT_ENGLISH_FONT_COLOR_SETTING = "englishFontColor";
	public static final String ARG_INPUT_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING = "englishTransliterationFontColor";
	public static final String ARG_INPUT_BACKGROUND_COLOR_SETTING = "backgroundColor";
	public static final String ARG_INPUT_SELECTOR_COLOR_SETTING = "selectorColor";

	/**
	 * Selectors passed to setUpWheel to choose which mData field, argument key and result key
	 * apply. Their values match the KEY_INTENT_DATA strings one for one.
	 */
	public static final int KEY_GURMUKHI_FONT_SIZE = 0;
	public static final int KEY_PUNJABI_TRANS_FONT_SIZE = 1;
	public static final int KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE = 2;
	public static final int KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE = 3;
	public static final int KEY_HINDI_FONT_SIZE = 4;
	public static final int KEY_HINDI_TRANS_FONT_SIZE = 5;
	public static final int KEY_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE = 6;
	public static final int KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE = 7;
	public static final int KEY_ENGLISH_FONT_SIZE = 8;
	public static final int KEY_ENGLISH_TRANSLITERATION_FONT_SIZE = 9;
	public static final int KEY_FARIDKOT_TEEKA_FONT_SIZE = 10;

	/**
	 * Bounds handed to each wheel's NumericWheelAdapter: 14 to 60 for Gurmukhi and Hindi, 8 to 40
	 * for both English kinds, and 12 to 40 for every translation and teeka. A starting size is
	 * found on its wheel by its text in setUpWheel, so a size outside these bounds depends on how
	 * the adapter answers getPosition.
	 */
	private final int mMinGurmukhiFontSize = 14;
	private final int mMaxGurmukhiFontSize = 60;
	private final int mMinPunjabiTransFontSize = 12;
	private final int mMaxPunjabiTransFontSize = 40;
	private final int mMinPunjabiTeekaBhavArthFontSize = 12;
	private final int mMaxPunjabiTeekaBhavArthFontSize = 40;
	private final int mMinPunjabiTeekaShabadArthFontSize = 12;
	private final int mMaxPunjabiTeekaShabadArthFontSize = 40;
	private final int mMinFaridkotTeekaFontSize = 12;
	private final int mMaxFaridkotTeekaFontSize = 40;
	private final int mMinHindiFontSize = 14;
	private final int mMaxHindiFontSize = 60;
	private final int mMinHindiTransFontSize = 12;
	private final int mMaxHindiTransFontSize = 40;
	private final int mMinHindiTeekaBhavArthFontSize = 12;
	private final int mMaxHindiTeekaBhavArthFontSize = 40;
	private final int mMinHindiTeekaShabadArthFontSize = 12;
	private final int mMaxHindiTeekaShabadArthFontSize = 40;
	private final int mMinEnglishFontSize = 8;
	private final int mMaxEnglishFontSize = 40;
	private final int mMinEnglishTransliterationFontSize = 8;
	private final int mMaxEnglishTransliterationFontSize = 40;

	/**
	 * One wheel per text kind, looked up in onViewCreated. Row taps hide every wheel except the
	 * tapped row's own.
	 */
	private WheelVerticalView mGurmukhiFontWheelView;
	private WheelVerticalView mPunjabiTransFontWheelView;
	private WheelVerticalView mPunjabiTeekaBhavArthFontWheelView;
	private WheelVerticalView mPunjabiTeekaShabadArthFontWheelView;
	private WheelVerticalView mFaridkotTeekaFontWheelView;
	private WheelVerticalView mHindiFontWheelView;
	private WheelVerticalView mHindiTransFontWheelView;
	private WheelVerticalView mHindiTeekaBhavArthFontWheelView;
	private WheelVerticalView mHindiTeekaShabadArthFontWheelView;
	private WheelVerticalView mEnglishFontWheelView;
	private WheelVerticalView mEnglishTransliterationFontWheelView;

	/**
	 * Root view inflated in onCreateView; onViewCreated does all its lookups through this field
	 * rather than through its view parameter.
	 */
	private View mView = null;
	/**
	 * Preview texts loaded from resources in onViewCreated and handed to setUpWheel as each row's
	 * sample text.
	 */
	private String mSampleGurmukhiText;
	private String mSamplePunjabiTransText;
	private String mSamplePunjabiTeekaBhavArthText;
	private String mSamplePunjabiTeekaShabadArthText;
	private String mSampleFaridkotTeekaText;
	private String mSampleEnglishText;
	private String mSampleEnglishTransliterationText;
	private String mSampleHindiTransText;
	private String mSampleHindiTeekaBhavArthText;
	private String mSampleHindiTeekaShabadArthText;

	/**
	 * Holds sizes that take priority over the arguments. Here -1 (or null for mFontScale) means
	 * "not set", and then the argument value is used. The English size is held in
	 * mEnglishTransFontSize; transliteration has its own field.
	 */
	public static class ThemeFontSizeData {
		public int mGurmukhiFontSize = -1;
		public int mPunjabiTransFontSize = -1;
		public int mPunjabiTeekaBhavArthFontSize = -1;
		public int mPunjabiTeekaShabadArthFontSize = -1;
		public int mFaridkotTeekaFontSize = -1;
		public int mHindiFontSize = -1;
		public int mHindiTransFontSize = -1;
		public int mHindiTeekaBhavArthFontSize = -1;
		public int mHindiTeekaShabadArthFontSize = -1;
		public int mEnglishTransFontSize = -1;
		public int mEnglishTransliterationFontSize = -1;
		public Float mFontScale = null;
	}

	/**
	 * A single final holder. Because onCreate retains the instance, this object lives as long as
	 * the fragment object, across views being rebuilt.
	 */
	private final ThemeFontSizeData mData = new ThemeFontSizeData();
	/**
	 * Multiplier applied to every size shown in a preview but never to the size reported. For
	 * example, a wheel value of 20 with a scale of 1.5 draws 30 dip.
	 */
	private float mFontScale = 1.0f;

	/**
	 * Builds the argument bundle that onViewCreated and setUpWheel read back. Colour strings must
	 * parse, and the font indexes choose which typeface Font loads for each script class.
	 */
	public static ThemeFontSizeFragment newInstance(boolean isUpdate, long themeId, boolean isCustomTheme,
			int initialGurmukhiFontSize, int initialPunjabiTransFontSize, int initialPunjabiTeekaBhavArthFontSize,
			int initialPunjabiTeekaShabadArthFontSize, int initialFaridkotTeekaFontSize, int initialHindiFontSize,
			int initialHindiTransFontSize, int initialHindiTeekaBhavArthFontSize,
			int initialHindiTeekaShabadArthFontSize, int initialEnglishFontSize,
			int initialEnglishTransliterationFontSize, String gurmukhiFontColor, String punjabiTransFontColor,
			String punjabiTeekaBhavArthFontColor, String punjabiTeekaShabadArthFontColor, String faridkotTeekaFontColor,
			String hindiFontColor, String hindiTransFontColor, String hindiTeekaBhavArthFontColor,
			String hindiTeekaShabadArthFontColor, String englishFontColor, String englishTransliterationFontColor,
			String backgroundColor, int gurmukhiFontIndex, int punjabiTransFontIndex, int punjabiTeekaFontIndex,
			int faridkotTeekaFontIndex, int hindiFontIndex, float fontScale, int selectorColor) {
		ThemeFontSizeFragment fragment = new ThemeFontSizeFragment();
		Bundle args = new Bundle();
		args.putBoolean("isCustomTheme", isCustomTheme);
		args.putBoolean("isUpdate", isUpdate);
		args.putLong("themeIdForUpdate", themeId);
		args.putInt(ARG_INITIAL_DATA_GURMUKHI_FONT_SIZE, initialGurmukhiFontSize);
		args.putInt(ARG_INITIAL_DATA_PUNJABI_TRANS_FONT_SIZE, initialPunjabiTransFontSize);
		args.putInt(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE, initialPunjabiTeekaBhavArthFontSize);
		args.putInt(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE, initialPunjabiTeekaShabadArthFontSize);
		args.putInt(ARG_INITIAL_DATA_FARIDKOT_TEEKA_FONT_SIZE, initialFaridkotTeekaFontSize);
		args.putInt(ARG_INITIAL_DATA_HINDI_FONT_SIZE, initialHindiFontSize);
		args.putInt(ARG_INITIAL_DATA_HINDI_TRANS_FONT_SIZE, initialHindiTransFontSize);
		args.putInt(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE, initialHindiTeekaBhavArthFontSize);
		args.putInt(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE, initialHindiTeekaShabadArthFontSize);
		args.putInt(ARG_INITIAL_DATA_ENGLISH_FONT_SIZE, initialEnglishFontSize);
		args.putInt(ARG_INITIAL_DATA_ENGLISH_TRANSLITERATION_FONT_SIZE, initialEnglishTransliterationFontSize);
		args.putString(ARG_INPUT_GURMUKHI_FONT_COLOR_SETTING, gurmukhiFontColor);
		args.putString(ARG_INPUT_PUNJABI_TRANS_FONT_COLOR_SETTING, punjabiTransFontColor);
		args.putString(ARG_INPUT_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, punjabiTeekaBhavArthFontColor);
		args.putString(ARG_INPUT_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, punjabiTeekaShabadArthFontColor);
		args.putString(ARG_INPUT_FARIDKOT_TEEKA_FONT_COLOR_SETTING, faridkotTeekaFontColor);
		args.putString(ARG_INPUT_HINDI_FONT_COLOR_SETTING, hindiFontColor);
		args.putString(ARG_INPUT_HINDI_TRANS_FONT_COLOR_SETTING, hindiTransFontColor);
		args.putString(ARG_INPUT_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING, hindiTeekaBhavArthFontColor);
		args.putString(ARG_INPUT_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING, hindiTeekaShabadArthFontColor);
		args.putString(ARG_INPUT_ENGLISH_FONT_COLOR_SETTING, englishFontColor);
		args.putString(ARG_INPUT_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING, englishTransliterationFontColor);
		args.putString(ARG_INPUT_BACKGROUND_COLOR_SETTING, backgroundColor);
		// The font index keys are literal strings, not constants, so they must match the reads in
		// onViewCreated exactly, including the "Indx" spelling.
		args.putInt("gurmukhiFontIndx", gurmukhiFontIndex);
		args.putInt("punjabiTransFontIndx", punjabiTransFontIndex);
		args.putInt("punjabiTeekaFontIndx", punjabiTeekaFontIndex);
		args.putInt("faridkotTeekaFontIndx", faridkotTeekaFontIndex);
		args.putInt("hindiFontIndx", hindiFontIndex);
		// Used only when mData.mFontScale is null.
		args.putFloat("fontScale", fontScale);
		// Stored as an int colour and used directly as the checked-state ColorDrawable, unlike the
		// string colours that are parsed.
		args.putInt(ARG_INPUT_SELECTOR_COLOR_SETTING, selectorColor);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view itself. It
		// is kept in mView for the lookups in onViewCreated.
		mView = inflater.inflate(R.layout.font_size_preference_layout, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The application context is used for the wheel adapters and for loading Font typefaces.
		Context ctx = requireActivity().getApplicationContext();

		// Sample strings are loaded here, not in the constructor, because getString needs the
		// fragment to be attached.
		mSampleGurmukhiText = getString(R.string.sample_gurmukhi_text);
		mSamplePunjabiTransText = getString(R.string.sample_punjabi_translation_text);
		mSamplePunjabiTeekaBhavArthText = getString(R.string.sample_punjabi_teeka_bhav_arth_text);
		mSamplePunjabiTeekaShabadArthText = getString(R.string.sample_punjabi_teeka_shabad_arth_text);
		mSampleFaridkotTeekaText = getString(R.string.sample_faridkot_teeka_text);
		mSampleEnglishText = getString(R.string.sample_english_text);
		mSampleEnglishTransliterationText = getString(R.string.sample_english_transliteration_text);
		mSampleHindiTransText = getString(R.string.sample_hindi_translation_text);
		mSampleHindiTeekaBhavArthText = getString(R.string.sample_hindi_teeka_bhav_arth_text);
		mSampleHindiTeekaShabadArthText = getString(R.string.sample_hindi_teeka_shabad_arth_text);

		// Gurmukhi font wheel widget
		mGurmukhiFontWheelView = mView.findViewById(R.id.gurmukhiFontWheelView);
		// Each wheel gets its own adapter over its own range. Both listener classes cast
		// getViewAdapter() back to NumericWheelAdapter, so a different adapter type would break
		// them.
		NumericWheelAdapter gurmukhiFontNumWheelAdapter = new NumericWheelAdapter(ctx, mMinGurmukhiFontSize,
				mMaxGurmukhiFontSize);
		mGurmukhiFontWheelView.setViewAdapter(gurmukhiFontNumWheelAdapter);

		// Punjabi translation font wheel widget
		mPunjabiTransFontWheelView = mView.findViewById(R.id.punjabiTranslationFontWheelView);
		NumericWheelAdapter punjabiTransFontNumWheelAdapter = new NumericWheelAdapter(ctx, mMinPunjabiTransFontSize,
				mMaxPunjabiTransFontSize);
		mPunjabiTransFontWheelView.setViewAdapter(punjabiTransFontNumWheelAdapter);

		// Punjabi teeka Bhav Arth font wheel widget
		mPunjabiTeekaBhavArthFontWheelView = mView.findViewById(R.id.punjabiTeekaBhavArthFontWheelView);
		NumericWheelAdapter punjabiTeekaBhavArthFontNumWheelAdapter = new NumericWheelAdapter(ctx,
				mMinPunjabiTeekaBhavArthFontSize, mMaxPunjabiTeekaBhavArthFontSize);
		mPunjabiTeekaBhavArthFontWheelView.setViewAdapter(punjabiTeekaBhavArthFontNumWheelAdapter);

		// Punjabi teeka Shabad Arth font wheel widget
		mPunjabiTeekaShabadArthFontWheelView = mView.findViewById(R.id.punjabiTeekaShabadArthFontWheelView);
		NumericWheelAdapter punjabiTeekaShabadArthFontNumWheelAdapter = new NumericWheelAdapter(ctx,
				mMinPunjabiTeekaShabadArthFontSize, mMaxPunjabiTeekaShabadArthFontSize);
		mPunjabiTeekaShabadArthFontWheelView.setViewAdapter(punjabiTeekaShabadArthFontNumWheelAdapter);

		// Faridkot teeka font wheel widget
		mFaridkotTeekaFontWheelView = mView.findViewById(R.id.faridkotTeekaFontWheelView);
		NumericWheelAdapter faridkotTeekaFontNumWheelAdapter = new NumericWheelAdapter(ctx, mMinFaridkotTeekaFontSize,
				mMaxFaridkotTeekaFontSize);
		mFaridkotTeekaFontWheelView.setViewAdapter(faridkotTeekaFontNumWheelAdapter);

		// Hindi font wheel widget
		mHindiFontWheelView = mView.findViewById(R.id.hindiFontWheelView);
		NumericWheelAdapter hindiFontNumWheelAdapter = new NumericWheelAdapter(ctx, mMinHindiFontSize,
				mMaxHindiFontSize);
		mHindiFontWheelView.setViewAdapter(hindiFontNumWheelAdapter);

		// Hindi translation font wheel widget
		mHindiTransFontWheelView = mView.findViewById(R.id.hindiTranslationFontWheelView);
		NumericWheelAdapter hindiTransFontNumWheelAdapter = new NumericWheelAdapter(ctx, mMinHindiTransFontSize,
				mMaxHindiTransFontSize);
		mHindiTransFontWheelView.setViewAdapter(hindiTransFontNumWheelAdapter);

		// Hindi teeka Bhav Arth font wheel widget
		mHindiTeekaBhavArthFontWheelView = mView.findViewById(R.id.hindiTeekaBhavArthFontWheelView);
		NumericWheelAdapter hindiTeekaBhavArthFontNumWheelAdapter = new NumericWheelAdapter(ctx,
				mMinHindiTeekaBhavArthFontSize, mMaxHindiTeekaBhavArthFontSize);
		mHindiTeekaBhavArthFontWheelView.setViewAdapter(hindiTeekaBhavArthFontNumWheelAdapter);

		// Hindi teeka Shabad Arth font wheel widget
		mHindiTeekaShabadArthFontWheelView = mView.findViewById(R.id.hindiTeekaShabadArthFontWheelView);
		NumericWheelAdapter hindiTeekaShabadArthFontNumWheelAdapter = new NumericWheelAdapter(ctx,
				mMinHindiTeekaShabadArthFontSize, mMaxHindiTeekaShabadArthFontSize);
		mHindiTeekaShabadArthFontWheelView.setViewAdapter(hindiTeekaShabadArthFontNumWheelAdapter);

		// English font wheel widget
		mEnglishFontWheelView = mView.findViewById(R.id.englishFontWheelView);
		NumericWheelAdapter englishFontNumWheelAdapter = new NumericWheelAdapter(ctx, mMinEnglishFontSize,
				mMaxEnglishFontSize);
		mEnglishFontWheelView.setViewAdapter(englishFontNumWheelAdapter);

		// English transliteration font wheel widget
		mEnglishTransliterationFontWheelView = mView.findViewById(R.id.englishTransliterationFontWheelView);
		NumericWheelAdapter englishTransliterationFontNumWheelAdapter = new NumericWheelAdapter(ctx,
				mMinEnglishTransliterationFontSize, mMaxEnglishTransliterationFontSize);
		mEnglishTransliterationFontWheelView.setViewAdapter(englishTransliterationFontNumWheelAdapter);

		// Throws IllegalStateException if the fragment was created without arguments, for example
		// without going through newInstance.
		Bundle args = requireArguments();

		// A scale held in mData takes priority over the argument; otherwise the "fontScale"
		// argument is used.
		Float temp = mData.mFontScale;
		mFontScale = (temp != null) ? temp : args.getFloat("fontScale");

		// Preview container - The holder of preview views
		ViewGroup previewContainer = mView.findViewById(R.id.preview_container);
		// Throws IllegalArgumentException if the background string is not a colour
		// Color.parseColor understands. setUpWheel parses the same string again for each row's
		// unchecked state.
		previewContainer.setBackgroundColor(Color.parseColor(args.getString(ARG_INPUT_BACKGROUND_COLOR_SETTING)));

		// TextView holding text to preview for Gurmukhi font
		TextView gurmukhiTextPreview = mView.findViewById(R.id.gurmukhiTextPreview);

		// TextView holding text to preview for Punjabi translation font
		TextView punjabiTransTextPreview = mView.findViewById(R.id.punjabiTranslationTextPreview);

		// TextView holding text to preview for Punjabi teeka Bhav Arth font
		TextView punjabiTeekaBhavArthTextPreview = mView.findViewById(R.id.punjabiTeekaBhavArthTextPreview);

		// TextView holding text to preview for Punjabi teeka Shabad Arth font
		TextView punjabiTeekaShabadArthTextPreview = mView.findViewById(R.id.punjabiTeekaShabadArthTextPreview);

		// TextView holding text to preview for Faridkot teeka font
		TextView faridkotTeekaTextPreview = mView.findViewById(R.id.faridkotTeekaTextPreview);

		// TextView holding text to preview for Hindi font
		TextView hindiTextPreview = mView.findViewById(R.id.hindiTextPreview);

		// TextView holding text to preview for Hindi translation font
		TextView hindiTransTextPreview = mView.findViewById(R.id.hindiTranslationTextPreview);

		// TextView holding text to preview for Hindi teeka Bhav Arth font
		TextView hindiTeekaBhavArthTextPreview = mView.findViewById(R.id.hindiTeekaBhavArthTextPreview);

		// TextView holding text to preview for Hindi teeka Shabad Arth font
		TextView hindiTeekaShabadArthTextPreview = mView.findViewById(R.id.hindiTeekaShabadArthTextPreview);

		// TextView holding text to preview for English transliteration
		TextView englishTransliterationTextPreview = mView.findViewById(R.id.englishTransliterationTextPreview);

		// TextView holding text to preview for English
		TextView englishTextpreview = mView.findViewById(R.id.englishTextpreview);

		// Container layouts for each TextView holding selectable region (based on
		// container checked state)
		CheckableLinearLayout gurmukhiTextPreviewContainer = mView.findViewById(R.id.gurmukhiTextPreviewContainer);
		CheckableLinearLayout punjabiTranslationTextPreviewContainer = mView
				.findViewById(R.id.punjabiTranslationTextPreviewContainer);
		CheckableLinearLayout punjabiTeekaBhavArthTextPreviewContainer = mView
				.findViewById(R.id.punjabiTeekaBhavArthTextPreviewContainer);
		CheckableLinearLayout punjabiTeekaShabadArthTextPreviewContainer = mView
				.findViewById(R.id.punjabiTeekaShabadArthTextPreviewContainer);
		CheckableLinearLayout faridkotTeekaTextPreviewContainer = mView
				.findViewById(R.id.faridkotTeekaTextPreviewContainer);
		CheckableLinearLayout hindiTextPreviewContainer = mView.findViewById(R.id.hindiTextPreviewContainer);
		CheckableLinearLayout hindiTranslationTextPreviewContainer = mView
				.findViewById(R.id.hindiTranslationTextPreviewContainer);
		CheckableLinearLayout hindiTeekaBhavArthTextPreviewContainer = mView
				.findViewById(R.id.hindiTeekaBhavArthTextPreviewContainer);
		CheckableLinearLayout hindiTeekaShabadArthTextPreviewContainer = mView
				.findViewById(R.id.hindiTeekaShabadArthTextPreviewContainer);
		CheckableLinearLayout englishTransliterationTextPreviewContainer = mView
				.findViewById(R.id.englishTransliterationTextPreviewContainer);
		CheckableLinearLayout englishTextPreviewContainer = mView.findViewById(R.id.englishTextPreviewContainer);

		// The cast requires the application class to be GurbaniSearchApplication; the feature
		// flags read from it decide which rows appear.
		GurbaniSearchApplication app = (GurbaniSearchApplication) requireContext().getApplicationContext();

		// When Faridkot teeka is unsupported, both its row and its text are removed from layout.
		// Its wheel is still configured below, but a gone row cannot be tapped to reveal it.
		faridkotTeekaTextPreviewContainer.setVisibility(app.isFaridkotTeekaSupported() ? View.VISIBLE : View.GONE);
		faridkotTeekaTextPreview.setVisibility(app.isFaridkotTeekaSupported() ? View.VISIBLE : View.GONE);

		// Hindi translation follows its own flag, while both Hindi teeka rows share the single
		// isHindiTeekaSupported flag.
		hindiTransTextPreview.setVisibility(app.isHindiTranslationSupported() ? View.VISIBLE : View.GONE);
		hindiTranslationTextPreviewContainer.setVisibility(app.isHindiTranslationSupported() ? View.VISIBLE : View.GONE);

		hindiTeekaBhavArthTextPreview.setVisibility(app.isHindiTeekaSupported() ? View.VISIBLE : View.GONE);
		hindiTeekaBhavArthTextPreviewContainer.setVisibility(app.isHindiTeekaSupported() ? View.VISIBLE : View.GONE);

		hindiTeekaShabadArthTextPreview.setVisibility(app.isHindiTeekaSupported() ? View.VISIBLE : View.GONE);
		hindiTeekaShabadArthTextPreviewContainer
				.setVisibility(app.isHindiTeekaSupported() ? View.VISIBLE : View.GONE);

		// These arrays must contain every row and every wheel, because the tap handler loops over
		// them to uncheck other rows and hide other wheels. The handler matches a wheel by
		// identity, so the order of the two arrays does not need to line up.
		final CheckableLinearLayout[] allCheckableLayouts = new CheckableLinearLayout[]{
				gurmukhiTextPreviewContainer, punjabiTranslationTextPreviewContainer,
				punjabiTeekaBhavArthTextPreviewContainer, punjabiTeekaShabadArthTextPreviewContainer,
				faridkotTeekaTextPreviewContainer, hindiTextPreviewContainer, hindiTranslationTextPreviewContainer,
				hindiTeekaBhavArthTextPreviewContainer, hindiTeekaShabadArthTextPreviewContainer,
				englishTransliterationTextPreviewContainer, englishTextPreviewContainer};

		final WheelVerticalView[] allWheelViews = new WheelVerticalView[]{mGurmukhiFontWheelView,
				mPunjabiTransFontWheelView, mPunjabiTeekaBhavArthFontWheelView, mPunjabiTeekaShabadArthFontWheelView,
				mFaridkotTeekaFontWheelView, mHindiFontWheelView, mHindiTransFontWheelView,
				mHindiTeekaBhavArthFontWheelView, mHindiTeekaShabadArthFontWheelView, mEnglishFontWheelView,
				mEnglishTransliterationFontWheelView};

		// Gurmukhi is the default selection: its wheel is made visible and its row checked before
		// setUpWheel runs, so on first display it is the open row.
		int gurmukhiTextPreviewColor = Color.parseColor(args.getString(ARG_INPUT_GURMUKHI_FONT_COLOR_SETTING));
		int gurmukhiTextPreviewFontIndex = args.getInt("gurmukhiFontIndx");
		Typeface gurmukhiTextPreviewTf = new Font(ctx, R.string.font_class_gurmukhi, gurmukhiTextPreviewFontIndex)
				.getTypeface();
		mGurmukhiFontWheelView.setVisibility(View.VISIBLE); // by default
		gurmukhiTextPreviewContainer.setChecked(true); // Set as checked by default
		setUpWheel(KEY_GURMUKHI_FONT_SIZE, allWheelViews, mGurmukhiFontWheelView, allCheckableLayouts,
				gurmukhiTextPreviewContainer, gurmukhiTextPreview, gurmukhiTextPreviewColor,
				gurmukhiTextPreviewTf, Typeface.NORMAL, mSampleGurmukhiText);

		int punjabiTransTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_PUNJABI_TRANS_FONT_COLOR_SETTING));
		int punjabiTransTextPreviewFontIndex = args.getInt("punjabiTransFontIndx");
		Typeface punjabiTranslationTf = new Font(ctx, R.string.font_class_punjabi_translation,
				punjabiTransTextPreviewFontIndex).getTypeface();
		// Rows passed Typeface.ITALIC get the italic style applied in setUpWheel, whereas
		// Typeface.NORMAL (0) sets the typeface with no style.
		setUpWheel(KEY_PUNJABI_TRANS_FONT_SIZE, allWheelViews, mPunjabiTransFontWheelView,
				allCheckableLayouts, punjabiTranslationTextPreviewContainer, punjabiTransTextPreview,
				punjabiTransTextPreviewColor, punjabiTranslationTf, Typeface.ITALIC, mSamplePunjabiTransText);

		int punjabiTeekaBhavArthTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_PUNJABI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING));
		int punjabiTeekaTextPreviewFontIndex = args.getInt("punjabiTeekaFontIndx");
		// The Punjabi teeka typeface is created once and reused for the Shabad Arth row, because
		// both rows share the "punjabiTeekaFontIndx" argument.
		Typeface punjabiTeekaTf = new Font(ctx, R.string.font_class_punjabi_teeka, punjabiTeekaTextPreviewFontIndex)
				.getTypeface();
		setUpWheel(KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE, allWheelViews, mPunjabiTeekaBhavArthFontWheelView,
				allCheckableLayouts, punjabiTeekaBhavArthTextPreviewContainer, punjabiTeekaBhavArthTextPreview,
				punjabiTeekaBhavArthTextPreviewColor, punjabiTeekaTf, Typeface.ITALIC,
				mSamplePunjabiTeekaBhavArthText);

		// Only the colour differs from the Bhav Arth row; the typeface and style are the same.
		int punjabiTeekaShabadArthTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_PUNJABI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING));
		setUpWheel(KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE, allWheelViews, mPunjabiTeekaShabadArthFontWheelView,
				allCheckableLayouts, punjabiTeekaShabadArthTextPreviewContainer, punjabiTeekaShabadArthTextPreview,
				punjabiTeekaShabadArthTextPreviewColor, punjabiTeekaTf, Typeface.ITALIC,
				mSamplePunjabiTeekaShabadArthText);

		int faridkotTeekaTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_FARIDKOT_TEEKA_FONT_COLOR_SETTING));
		int faridkotTeekaTextPreviewFontIndex = args.getInt("faridkotTeekaFontIndx");
		Typeface faridkotTeekaTf = new Font(ctx, R.string.font_class_faridkot_teeka,
				faridkotTeekaTextPreviewFontIndex).getTypeface();
		setUpWheel(KEY_FARIDKOT_TEEKA_FONT_SIZE, allWheelViews, mFaridkotTeekaFontWheelView,
				allCheckableLayouts, faridkotTeekaTextPreviewContainer, faridkotTeekaTextPreview,
				faridkotTeekaTextPreviewColor, faridkotTeekaTf, Typeface.ITALIC, mSampleFaridkotTeekaText);

		int hindiTextPreviewColor = Color.parseColor(args.getString(ARG_INPUT_HINDI_FONT_COLOR_SETTING));
		int hindiTextPreviewFontIndex = args.getInt("hindiFontIndx");
		// The Hindi typeface comes from Font with its own class and index, unlike the three Hindi
		// rows that follow.
		Typeface hindiFontTf = new Font(ctx, R.string.font_class_hindi, hindiTextPreviewFontIndex).getTypeface();
		setUpWheel(KEY_HINDI_FONT_SIZE, allWheelViews, mHindiFontWheelView, allCheckableLayouts,
				hindiTextPreviewContainer, hindiTextPreview, hindiTextPreviewColor, hindiFontTf, Typeface.NORMAL,
				mSampleGurmukhiText);

		int hindiTransTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_HINDI_TRANS_FONT_COLOR_SETTING));
		// The Hindi translation and both Hindi teeka rows use Theme.getUtf8HindiFontTypeface()
		// rather than an indexed Font.
		setUpWheel(KEY_HINDI_TRANS_FONT_SIZE, allWheelViews, mHindiTransFontWheelView, allCheckableLayouts,
				hindiTranslationTextPreviewContainer, hindiTransTextPreview, hindiTransTextPreviewColor,
				Theme.getUtf8HindiFontTypeface(), Typeface.ITALIC, mSampleHindiTransText);

		int hindiTeekaBhavArthTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_HINDI_TEEKA_BHAV_ARTH_FONT_COLOR_SETTING));
		setUpWheel(KEY_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE, allWheelViews, mHindiTeekaBhavArthFontWheelView,
				allCheckableLayouts, hindiTeekaBhavArthTextPreviewContainer, hindiTeekaBhavArthTextPreview,
				hindiTeekaBhavArthTextPreviewColor, Theme.getUtf8HindiFontTypeface(), Typeface.ITALIC,
				mSampleHindiTeekaBhavArthText);

		int hindiTeekaShabadArthTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_HINDI_TEEKA_SHABAD_ARTH_FONT_COLOR_SETTING));
		setUpWheel(KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE, allWheelViews, mHindiTeekaShabadArthFontWheelView,
				allCheckableLayouts, hindiTeekaShabadArthTextPreviewContainer, hindiTeekaShabadArthTextPreview,
				hindiTeekaShabadArthTextPreviewColor, Theme.getUtf8HindiFontTypeface(), Typeface.ITALIC,
				mSampleHindiTeekaShabadArthText);

		int englishTextPreviewColor = Color.parseColor(args.getString(ARG_INPUT_ENGLISH_FONT_COLOR_SETTING));
		// Both English rows use the platform sans-serif family in italic; no font index argument
		// exists for them.
		setUpWheel(KEY_ENGLISH_FONT_SIZE, allWheelViews, mEnglishFontWheelView, allCheckableLayouts,
				englishTextPreviewContainer, englishTextpreview, englishTextPreviewColor,
				Typeface.SANS_SERIF, Typeface.ITALIC, mSampleEnglishText);

		int englishTransliterationTextPreviewColor = Color
				.parseColor(args.getString(ARG_INPUT_ENGLISH_TRANSLITERATION_FONT_COLOR_SETTING));
		setUpWheel(KEY_ENGLISH_TRANSLITERATION_FONT_SIZE, allWheelViews, mEnglishTransliterationFontWheelView,
				allCheckableLayouts, englishTransliterationTextPreviewContainer,
				englishTransliterationTextPreview, englishTransliterationTextPreviewColor, Typeface.SANS_SERIF,
				Typeface.ITALIC, mSampleEnglishTransliterationText);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps this instance, and so mData and mFontScale, across activity recreation.
		// The view callbacks still run again each time, building fresh wheels and rows.
		setRetainInstance(true);
	}

	/**
	 * Runs on every wheel change, including during a scroll, and resizes only the preview; nothing
	 * is reported from here.
	 */
	private class OnFontWheelChangedListener implements OnWheelChangedListener {

		private final TextView mSampleTextView;

		public OnFontWheelChangedListener(TextView sampleTextView) {
			mSampleTextView = sampleTextView;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// The wheel's item text is parsed as an int, so an adapter whose text is not a plain
			// integer would throw NumberFormatException. With text "22" and a scale of 1.0 the
			// preview becomes 22 dip.
			NumericWheelAdapter adapter = (NumericWheelAdapter) wheel.getViewAdapter();
			CharSequence fontSizeTxt = adapter.getItemText(newValue);
			mSampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					Integer.parseInt(fontSizeTxt.toString()) * mFontScale);
		}
	}

	/**
	 * Reports the final size once scrolling stops, but only when it differs from the size last
	 * reported, or the size the wheel started at if none was reported yet.
	 */
	private class OnFontWheelScrollingListener implements OnWheelScrollListener {

		private final TextView mSampleTextView;
		/**
		 * The size last reported for this wheel. It starts as the wheel's starting size and is
		 * updated after each report.
		 */
		private int mInitVal;
		/**
		 * The result extra key, one of the KEY_INTENT_DATA strings.
		 */
		private final String mKey;

		public OnFontWheelScrollingListener(String key, TextView sampleTextView, int initVal) {
			mSampleTextView = sampleTextView;
			mInitVal = initVal;
			mKey = key;
		}

		@Override
		public void onScrollingStarted(AbstractWheel wheel) {
			// not used
		}

		@Override
		public void onScrollingFinished(AbstractWheel wheel) {
			// Reads the wheel's current item instead of a passed value, then applies the size
			// again so the preview matches where the wheel settled.
			int newValue = wheel.getCurrentItem();
			NumericWheelAdapter adapter = (NumericWheelAdapter) wheel.getViewAdapter();
			CharSequence fontSizeTxt = adapter.getItemText(newValue);
			mSampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					Integer.parseInt(fontSizeTxt.toString()) * mFontScale);
			// The reported size is the raw wheel value, not multiplied by mFontScale. With a scale
			// of 1.5 and a wheel value of 20, the preview shows 30 dip but the Intent carries 20.
			int resFontSize = Integer.parseInt(fontSizeTxt.toString());
			// The comparison is against the size last sent, or the size the wheel started with
			// when setUpWheel ran if nothing was sent yet.
			if (resFontSize != mInitVal) // don't do anything if there is no change from initial val
			{
				// The Intent only carries the extra. It is delivered by calling the target
				// fragment's onActivityResult directly with the stored request code, so a target
				// must have been set with setTargetFragment.
				Intent data = new Intent();
				data.putExtra(mKey, resFontSize);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				// Moving the baseline means scrolling back to the starting size is reported too.
				// Starting at 18, settling on 22 sends 22; settling back on 18 then sends 18.
				mInitVal = resFontSize;
			}
		}
	}

	/**
	 * Configures one preview row and its wheel. It resolves the starting size and result key,
	 * builds the checked/unchecked background, wires the tap toggle, styles the preview, positions
	 * the wheel, and then attaches both listeners. onViewCreated calls it once per wheel on
	 * freshly built views.
	 */
	private void setUpWheel(int fontTypeKey, final WheelVerticalView[] allWheelViews,
			WheelVerticalView fontWheelView, final CheckableLinearLayout[] allCheckableLayouts,
			final CheckableLinearLayout fontCheckableLayout, TextView previewTextView, int textPreviewColor,
			Typeface textPreviewTf, int typefaceStyle, final String sampleText) {
		// These defaults survive only if fontTypeKey matches no case; every call in onViewCreated
		// passes one of the eleven selectors.
		String fontKey = "";
		int fontSize = 10;
		Bundle args = requireArguments();
		switch (fontTypeKey) {
			case KEY_GURMUKHI_FONT_SIZE:
				// A value other than -1 in mData wins; otherwise the argument is used, and
				// Bundle.getInt gives 0 for a missing key. For example, with mGurmukhiFontSize at
				// -1 and an argument of 24, the wheel starts at 24.
				fontSize = (-1 != mData.mGurmukhiFontSize) ? mData.mGurmukhiFontSize
						: args.getInt(ARG_INITIAL_DATA_GURMUKHI_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_GURMUKHI_FONT_SIZE;
				break;
			case KEY_PUNJABI_TRANS_FONT_SIZE:
				fontSize = (-1 != mData.mPunjabiTransFontSize) ? mData.mPunjabiTransFontSize
						: args.getInt(ARG_INITIAL_DATA_PUNJABI_TRANS_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_PUNJABI_TRANS_FONT_SIZE;
				break;
			case KEY_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE:
				fontSize = (-1 != mData.mPunjabiTeekaBhavArthFontSize) ? mData.mPunjabiTeekaBhavArthFontSize
						: args.getInt(ARG_INITIAL_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_PUNJABI_TEEKA_BHAV_ARTH_FONT_SIZE;
				break;
			case KEY_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE:
				fontSize = (-1 != mData.mPunjabiTeekaShabadArthFontSize) ? mData.mPunjabiTeekaShabadArthFontSize
						: args.getInt(ARG_INITIAL_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_PUNJABI_TEEKA_SHABAD_ARTH_FONT_SIZE;
				break;
			case KEY_HINDI_FONT_SIZE:
				fontSize = (-1 != mData.mHindiFontSize) ? mData.mHindiFontSize
						: args.getInt(ARG_INITIAL_DATA_HINDI_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_HINDI_FONT_SIZE;
				break;
			case KEY_HINDI_TRANS_FONT_SIZE:
				fontSize = (-1 != mData.mHindiTransFontSize) ? mData.mHindiTransFontSize
						: args.getInt(ARG_INITIAL_DATA_HINDI_TRANS_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_HINDI_TRANS_FONT_SIZE;
				break;
			case KEY_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE:
				fontSize = (-1 != mData.mHindiTeekaBhavArthFontSize) ? mData.mHindiTeekaBhavArthFontSize
						: args.getInt(ARG_INITIAL_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_HINDI_TEEKA_BHAV_ARTH_FONT_SIZE;
				break;
			case KEY_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE:
				fontSize = (-1 != mData.mHindiTeekaShabadArthFontSize) ? mData.mHindiTeekaShabadArthFontSize
						: args.getInt(ARG_INITIAL_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_HINDI_TEEKA_SHABAD_ARTH_FONT_SIZE;
				break;
			// The English size is read from mEnglishTransFontSize, the field ThemeFontSizeData
			// uses for English.
			case KEY_ENGLISH_FONT_SIZE:
				fontSize = (-1 != mData.mEnglishTransFontSize) ? mData.mEnglishTransFontSize
						: args.getInt(ARG_INITIAL_DATA_ENGLISH_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_ENGLISH_FONT_SIZE;
				break;
			case KEY_ENGLISH_TRANSLITERATION_FONT_SIZE:
				fontSize = (-1 != mData.mEnglishTransliterationFontSize) ? mData.mEnglishTransliterationFontSize
						: args.getInt(ARG_INITIAL_DATA_ENGLISH_TRANSLITERATION_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_ENGLISH_TRANSLITERATION_FONT_SIZE;
				break;
			case KEY_FARIDKOT_TEEKA_FONT_SIZE:
				fontSize = (-1 != mData.mFaridkotTeekaFontSize) ? mData.mFaridkotTeekaFontSize
						: args.getInt(ARG_INITIAL_DATA_FARIDKOT_TEEKA_FONT_SIZE);
				fontKey = KEY_INTENT_DATA_FARIDKOT_TEEKA_FONT_SIZE;
				break;
		}

		// Final copies of the resolved size and key, used below for positioning and for the
		// scrolling listener's baseline.
		final int resFontSize = fontSize;
		final String resKey = fontKey;

		// Preview selector based on checked state
		StateListDrawable selector = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches. WILD_CARD matches every
		// state, so it has to come after the checked entry or the highlight would never show.
		selector.addState(new int[]{android.R.attr.state_checked},
				new ColorDrawable(args.getInt(ARG_INPUT_SELECTOR_COLOR_SETTING)));
		selector.addState(StateSet.WILD_CARD, new ColorDrawable(
				Color.parseColor(args.getString(ARG_INPUT_BACKGROUND_COLOR_SETTING))));
		fontCheckableLayout.setBackgroundDrawable(selector);

		// Lets the preview text take on the row's checked state instead of keeping its own.
		previewTextView.setDuplicateParentStateEnabled(true);
		// Tapping an unchecked row unchecks every other row and checks this one; tapping the
		// checked row unchecks it, leaving no row checked and, after the loop below, no wheel
		// visible.
		fontCheckableLayout.setOnClickListener(view -> {
			// uncheck any others which are checked before checking this
			CheckableLinearLayout ll = (CheckableLinearLayout) view;
			if (!ll.isChecked()) {
				// uncheck all others
				for (CheckableLinearLayout cll : allCheckableLayouts) {
					if (cll.isChecked()) {
						cll.setChecked(false);
					}
				}
				// Check this container
				ll.setChecked(true);
			}
			// no one is checked
			else {
				ll.setChecked(false);
			}

			// Only the tapped row's wheel can stay visible, and only while its row is checked;
			// every other wheel is set to GONE.
			for (WheelVerticalView wvv : allWheelViews) {
				if (wvv == fontWheelView) {
					wvv.setVisibility(ll.isChecked() ? View.VISIBLE : View.GONE);
				} else {
					wvv.setVisibility(View.GONE);
				}

			}
		});
		previewTextView.setTextColor(textPreviewColor);
		// Resets to no extra spacing and a multiplier of 1.
		previewTextView.setLineSpacing(0.0f, 1.0f); // default line spacing and scale
		// Typeface.NORMAL is 0, so NORMAL rows use the plain one-argument setter, while ITALIC
		// rows ask for the italic style of the given typeface.
		if (typefaceStyle > 0) {
			previewTextView.setTypeface(textPreviewTf, typefaceStyle);
		} else {
			previewTextView.setTypeface(textPreviewTf);
		}

		// Make it transparent as the container's selector will have the
		// highlight color
		previewTextView.setBackgroundColor(Color.TRANSPARENT);
		previewTextView.setHorizontallyScrolling(false); // Allow to wrap text

		// The wheel is positioned by finding the size's text in its adapter, which assumes the
		// adapter lists each value as Integer.toString of it. This runs before this call adds its
		// listeners, so positioning does not trigger them.
		fontWheelView.setCurrentItem(
				fontWheelView.getViewAdapter().getPosition(Integer.toString(resFontSize)));
		// The preview is sized here directly because the change listener is not attached yet.
		previewTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resFontSize * mFontScale);
		previewTextView.setText(sampleText);
		fontWheelView.addChangingListener(new OnFontWheelChangedListener(previewTextView));
		// The scrolling listener's baseline is the starting size, so a first scroll that settles
		// back on the same value sends nothing.
		fontWheelView.addScrollingListener(
				new OnFontWheelScrollingListener(resKey, previewTextView, resFontSize));
	}
}
