/*
 * Builds the font page of a theme editor: one spinner and one sample text view per text class
 * (Gurmukhi, Punjabi translation, Punjabi teeka, Faridkot teeka, kosh word illustration, Hindi).
 * newInstance packs the starting font indexes into the arguments bundle, onCreateView inflates the
 * layout into mView, and onActivityCreated reads each index back, preselects its spinner, renders
 * the sample in that font and attaches a selection listener. Every selection is reported straight
 * to the target fragment as an Intent extra keyed by the text class, and the sample view is
 * restyled in the chosen font. The setup helpers read mView, so they only work after onCreateView
 * has run.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.search.gurbani.Font;
import com.search.gurbani.ui.R;

public class ThemeFontFragment extends Fragment
{
	/**
	 * Root of the inflated layout, set in onCreateView; the setup helpers look up every spinner
	 * and sample view through it.
	 */
	private View mView = null;

	/**
	 * Extra names in the result Intent, one per text class; each string is the decimal form of the
	 * matching KEY_* int below.
	 */
	public static final String KEY_INTENT_DATA_GURMUKHI_FONT = "0";
	public static final String KEY_INTENT_DATA_PUNJABI_TRANS_FONT = "1";
	public static final String KEY_INTENT_DATA_PUNJABI_TEEKA_FONT = "2";
	public static final String KEY_INTENT_DATA_KOSH_WORD_ILLUSTRATION_FONT = "3";
	public static final String KEY_INTENT_DATA_HINDI_FONT = "4";
	public static final String KEY_INTENT_DATA_FARIDKOT_TEEKA_FONT = "5";

	/**
	 * Internal class ids passed to setUpSpinnerActionListener and mapped to the extra names above
	 * by its switch.
	 */
	public static final int KEY_GURMUKHI_FONT = 0;
	public static final int KEY_PUNJABI_TRANS_FONT = 1;
	public static final int KEY_PUNJABI_TEEKA_FONT = 2;
	public static final int KEY_KOSH_WORD_ILLUSTRATION_FONT = 3;
	public static final int KEY_HINDI_FONT = 4;
	public static final int KEY_FARIDKOT_TEEKA_FONT = 5;

	public ThemeFontFragment()
	{
		super();
	}

	/**
	 * Stores every value under a fixed string key; onActivityCreated reads back the six font
	 * indexes under the same keys, so renaming a key here means renaming it there too.
	 */
	public static ThemeFontFragment newInstance(int gurmukhiFont,
												int punjabiTransFont,
												int punjabiTeekaFont,
												int faridkotTeekaFont,
												int koshFont,
												int hindiFont,
												boolean isUpdate,
												long updatedThemeID,
												boolean isCustomTheme)
	{
		ThemeFontFragment themeFontFragment = new ThemeFontFragment();

		Bundle args = new Bundle();
		args.putBoolean ("isCustomTheme", isCustomTheme);
		args.putBoolean ("isUpdate", isUpdate);
		args.putLong ("themeIdForUpdate", updatedThemeID);
		args.putInt ("gurmukhiFontIndx", gurmukhiFont);
		args.putInt ("punjabiTransFontIndx", punjabiTransFont);
		args.putInt ("punjabiTeekaFontIndx", punjabiTeekaFont);
		args.putInt ("faridkotTeekaFontIndx", faridkotTeekaFont);
		args.putInt ("koshFontIndx", koshFont);
		args.putInt ("hindiFontIndx", hindiFont);

		themeFontFragment.setArguments(args);
		return themeFontFragment;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);

		// The application context feeds the adapters and Font objects, so they are not tied to the
		// activity instance.
		Context context = requireActivity ().getApplicationContext ();

		// Setup values for Gurmukhi font
		int gurmukhiFontIndx = getArguments ().getInt ("gurmukhiFontIndx");
		// An index of -1 falls back to the first entry, 0, so the spinner selection and Font never
		// get a negative position; the same fallback is repeated for each class below.
		gurmukhiFontIndx = (-1 != gurmukhiFontIndx ? gurmukhiFontIndx : 0);
		setUpSpinnerAndSampleView (context, R.id.gurmukhi_font_spinner, R.id.gurmukhi_font_sample_view, R.array.entries_gurmukhi_fonts, R.string.font_class_gurmukhi, gurmukhiFontIndx);
		setUpSpinnerActionListener (context, R.id.gurmukhi_font_spinner, R.id.gurmukhi_font_sample_view, R.string.font_class_gurmukhi, KEY_GURMUKHI_FONT);

		// Setup values for Punjabi Trans Font
		int punjabiTransFontIndx = getArguments ().getInt ("punjabiTransFontIndx");
		punjabiTransFontIndx = (-1 != punjabiTransFontIndx ? punjabiTransFontIndx : 0);
		setUpSpinnerAndSampleView (context, R.id.punjabi_trans_font_spinner, R.id.punjabi_trans_font_sample_view, R.array.entries_gurmukhi_fonts, R.string.font_class_punjabi_translation, punjabiTransFontIndx);
		setUpSpinnerActionListener (context, R.id.punjabi_trans_font_spinner, R.id.punjabi_trans_font_sample_view, R.string.font_class_punjabi_translation, KEY_PUNJABI_TRANS_FONT);

		// Setup values for Punjabi Teeka Font
		int punjabiTeekaFontIndx = getArguments ().getInt ("punjabiTeekaFontIndx");
		punjabiTeekaFontIndx = (-1 != punjabiTeekaFontIndx ? punjabiTeekaFontIndx : 0);
		setUpSpinnerAndSampleView (context, R.id.punjabi_teeka_font_spinner, R.id.punjabi_teeka_font_sample_view, R.array.entries_gurmukhi_fonts, R.string.font_class_punjabi_teeka, punjabiTeekaFontIndx);
		setUpSpinnerActionListener (context, R.id.punjabi_teeka_font_spinner, R.id.punjabi_teeka_font_sample_view, R.string.font_class_punjabi_teeka, KEY_PUNJABI_TEEKA_FONT);

		// Setup values for Faridkot Teeka Font
		int faridkotTeekaFontIndx = getArguments ().getInt ("faridkotTeekaFontIndx");
		faridkotTeekaFontIndx = (-1 != faridkotTeekaFontIndx ? faridkotTeekaFontIndx : 0);
		setUpSpinnerAndSampleView (context, R.id.faridkot_teeka_font_spinner, R.id.faridkot_teeka_font_sample_view, R.array.entries_gurmukhi_fonts, R.string.font_class_faridkot_teeka, faridkotTeekaFontIndx);
		setUpSpinnerActionListener (context, R.id.faridkot_teeka_font_spinner, R.id.faridkot_teeka_font_sample_view, R.string.font_class_faridkot_teeka, KEY_FARIDKOT_TEEKA_FONT);

		// Setup values for Kosh Word Illustration Font
		int koshWordIllutsrationFontIndx = getArguments ().getInt ("koshFontIndx");
		koshWordIllutsrationFontIndx = (-1 != koshWordIllutsrationFontIndx ? koshWordIllutsrationFontIndx : 0);
		setUpSpinnerAndSampleView (context, R.id.kosh_word_illustration_font_spinner, R.id.kosh_word_illustration_font_sample_view, R.array.entries_gurmukhi_fonts, R.string.font_class_kosh_word_illustration, koshWordIllutsrationFontIndx);
		setUpSpinnerActionListener (context, R.id.kosh_word_illustration_font_spinner, R.id.kosh_word_illustration_font_sample_view, R.string.font_class_kosh_word_illustration, KEY_KOSH_WORD_ILLUSTRATION_FONT);

		// Setup Values for Hindi Font
		int hindiFontIndx = getArguments ().getInt ("hindiFontIndx");
		hindiFontIndx = (-1 != hindiFontIndx ? hindiFontIndx : 0);
		setUpSpinnerAndSampleView (context, R.id.hindi_font_spinner, R.id.hindi_font_sample_view, R.array.entries_hindi_fonts, R.string.font_class_hindi, hindiFontIndx);
		setUpSpinnerActionListener (context, R.id.hindi_font_spinner, R.id.hindi_font_sample_view, R.string.font_class_hindi, KEY_HINDI_FONT);
	}

	/**
	 * The inflated view is kept in mView because onActivityCreated, which runs later, finds the
	 * spinners through it.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView (inflater, container, savedInstanceState);
		mView = inflater.inflate (R.layout.theme_font_layout, container, false);
		return mView;
	}

	/**
	 * Fills one spinner from a string-array resource, selects currentValueId and draws the sample
	 * text in that font; Hindi uses its own array, while all other classes share the Gurmukhi font
	 * list.
	 */
	private Spinner setUpSpinnerAndSampleView (final Context context, int spinnerId, int sampleViewId, int entriesResourceId, final int fontclass, int currentValueId)
	{
		Spinner spinner = mView.findViewById (spinnerId);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource (context, entriesResourceId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter (adapter);
		// currentValueId must be a valid position in the resource array, since the same number
		// also picks the Font below.
		spinner.setSelection (currentValueId);

		TextView sampleView = mView.findViewById (sampleViewId);
		// Font is built from the class resource id plus the list position, so the spinner order
		// must match the order Font expects for that class.
		Font font = new Font (context, fontclass, currentValueId);
		font.setFont (sampleView);
		// The single-argument setTextSize is in scaled pixels, so the sample follows the user's
		// text-size setting.
		sampleView.setTextSize (18);
		sampleView.setText (context.getResources ().getString (R.string.font_text_sample));

		return spinner;
	}

	/**
	 * Attaches the listener that reports each choice and refreshes the sample; key picks the extra
	 * name and fontclass the Font family.
	 */
	private void setUpSpinnerActionListener (final Context context, int spinnerid, int sampleviewid, final int fontclass, final int key)
	{
		final Spinner spinner = mView.findViewById (spinnerid);
		final TextView sampleview = mView.findViewById (sampleviewid);
		spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
			{
				Intent i = new Intent();
				String intentData = "";

				// Maps the int class to its extra name; for example, the Hindi spinner (key 4)
				// choosing position 2 produces extra "4" holding 2.
				switch (key)
				{
					case KEY_GURMUKHI_FONT:
						intentData = KEY_INTENT_DATA_GURMUKHI_FONT;
						break;
					case KEY_PUNJABI_TRANS_FONT:
						intentData = KEY_INTENT_DATA_PUNJABI_TRANS_FONT;
						break;
					case KEY_PUNJABI_TEEKA_FONT:
						intentData = KEY_INTENT_DATA_PUNJABI_TEEKA_FONT;
						break;
					case KEY_KOSH_WORD_ILLUSTRATION_FONT:
						intentData = KEY_INTENT_DATA_KOSH_WORD_ILLUSTRATION_FONT;
						break;
					case KEY_FARIDKOT_TEEKA_FONT:
						intentData = KEY_INTENT_DATA_FARIDKOT_TEEKA_FONT;
						break;
					case KEY_HINDI_FONT:
						intentData = KEY_INTENT_DATA_HINDI_FONT;
						break;
				}

				// Only the class just changed is sent, so the receiver must merge these one-class
				// results into its own theme state.
				i.putExtra (intentData, position);
				// The result goes to the fragment set with setTargetFragment, under its request
				// code, as RESULT_OK, not through the activity.
				ThemeFontFragment.this.getTargetFragment ().onActivityResult (ThemeFontFragment.this.getTargetRequestCode (), Activity.RESULT_OK, i);

				// Redraws only the font of the sample view; its text and size stay as set during
				// setup.
				Font font = new Font (context, fontclass, position);
				font.setFont (sampleview);
			}
			@Override
			public void onNothingSelected (AdapterView<?> parent)
			{
			}
		});
	}
}
