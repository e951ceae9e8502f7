/*
 * Builds the left sliding drawer that shows translation, language, larivaar, vishraam, border and
 * title-bar controls, and reports user choices back to a host listener. newInstance packs the
 * feature flags into the arguments Bundle. onCreateView inflates the layout into mView, and
 * onViewCreated calls initUI, which reads those flags back and passes them to setupDrawerSettings
 * to configure every control. Initial checked and selected states come from the listener's
 * TranslationContext and from GurbaniSearchApplication. Each change handler calls back into
 * mListener, and some also write shared preferences or send a local broadcast. The static
 * assist-colour helpers build the five-entry palette that the larivaar assist wheel indexes into.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.search.gurbani.Pair;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.ArrayWheelAdapter;
import com.search.gurbani.adaptors.NumericWheelAdapter;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.BaniFlavour;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.ColorUtils;
import com.search.gurbani.views.AbstractWheel;
import com.search.gurbani.views.AbstractWheelView;
import com.search.gurbani.views.OnWheelScrollListener;
import com.search.gurbani.views.WheelHorizontalView;
import com.search.gurbani.views.WheelVerticalView;
import com.search.gurbani.views.multiselectspinner.MultiSelectSpinner;
import com.search.gurbani.views.multiselectspinner.SpinnerData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlidingMenuFragment extends Fragment {


    /**
     * Host callback target, taken from the attaching context in onAttach when not already set.
     * Most handlers check it for null before use, so a missing listener turns those handlers into
     * no-ops.
     */
    private OnSlidingMenuFragmentListener mListener;
    /**
     * Root of the inflated drawer layout. Every findViewById in this class goes through it, so no
     * helper here may run before onCreateView has assigned it.
     */
    private View mView;

    /**
     * Each flag decides whether its control is shown or active. The key strings written here must
     * match the ones initUI reads back exactly, including the doubled "SelectionSelection" keys
     * used for the border and vishraam flags.
     */
    public static SlidingMenuFragment newInstance(boolean isEngTransEnabled,
                                                          boolean isEngTranslitrationEnabled,
                                                          boolean isPunjabiTransEnabled,
                                                          boolean isPunjabiTeekaEnabled,
                                                          boolean isFaridkotTeekaEnabled,
                                                          boolean isHindiTransEnabled,
							  boolean isHindiTeekaEnabled,
                                                          boolean isLanguageSelectionEnabled,
                                                          boolean isSettingsEnabled,
                                                          boolean isLarivaarSelectionEnabled,
                                                          boolean isGranthViewBorderSelectionEnabled,
                                                          boolean isVishraamsSelectionEnabled,
                                                          boolean isTitleBarInLandscapeEnabled,
                                                          boolean isTitleBarControlEnabled) {
        SlidingMenuFragment fragment = new SlidingMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEngTranslitrationEnabled", isEngTranslitrationEnabled);
        args.putBoolean("isEngTransEnabled", isEngTransEnabled);
        args.putBoolean("isPunjabiTransEnabled", isPunjabiTransEnabled);
        args.putBoolean("isPunjabiTeekaEnabled", isPunjabiTeekaEnabled);
        args.putBoolean("isFaridkotTeekaEnabled", isFaridkotTeekaEnabled);
        args.putBoolean("isHindiTransEnabled", isHindiTransEnabled);
	args.putBoolean("isHindiTeekaEnabled", isHindiTeekaEnabled);
        args.putBoolean("isLanguageSelectionEnabled", isLanguageSelectionEnabled);
        args.putBoolean("isSettingsEnabled", isSettingsEnabled);
        args.putBoolean("isLarivaarSelectionEnabled", isLarivaarSelectionEnabled);
        args.putBoolean("isGranthViewBorderSelectionSelectionEnabled", isGranthViewBorderSelectionEnabled);
        args.putBoolean("isVishraamsSelectionSelectionEnabled", isVishraamsSelectionEnabled);
        args.putBoolean("isTitleBarInLandscapeEnabled", isTitleBarInLandscapeEnabled);
        args.putBoolean("isTitleBarControlEnabled", isTitleBarControlEnabled);
        // Storing the flags as arguments rather than fields lets them survive fragment recreation,
        // because the framework restores the arguments Bundle.
        fragment.setArguments(args);
        return fragment;
    }

    public SlidingMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the inflated view in mView so the later setup and public setters can look up child
     * views without a view parameter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return mView = inflater.inflate(R.layout.sliding_drawer_left_layout, container, false);
    }

    /**
     * Adopts the host context as the listener only when none is set yet. A context that does not
     * implement the interface produces a ClassCastException with a more descriptive message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if(mListener == null) {
                setFragmentListener((OnSlidingMenuFragmentListener) context);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement OnSlidingMenuFragmentListener" + " or an Explicit Listener needs to be supplied");
        }
    }

    /**
     * Only onAttach calls this, so the listener is always the attaching context.
     */
    private void setFragmentListener(OnSlidingMenuFragmentListener listener) {
    	mListener = listener;
    }
    
    /**
     * Setup runs here rather than in onCreateView so that mView is already assigned and the
     * arguments are available.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI();
    }

    /**
     * Shows the "translation options" header. setupDrawerSettings shows it when transliteration or
     * any translation flag is on.
     */
    private void setTranslationHeaderLabelVisibility(boolean isVisible) {
        TextView headerTextView = mView.findViewById(R.id.translation_options_textview);
        if (isVisible) {
            headerTextView.setVisibility(View.VISIBLE);
        } else {
            headerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden checkbox takes up no layout space.
     */
    private void setEngTransliterationButtonVisibility(boolean isVisible) {
        CheckBox transliterationCheckbox = mView.findViewById(R.id.translitration_eng_chkbx_view);
        transliterationCheckbox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the local setVisibility helper, so the container and each of its direct children get
     * the same visibility.
     */
    private void setTranslationsContainerVisibility(boolean isVisible) {
        LinearLayout translationsLayout = mView.findViewById(R.id.translation_options_container);
        setVisibility(translationsLayout, isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the listener for the bani flavours only when it also implements
     * OnBaniFlavourChangedListener. The pair's first value is the index to select and its second
     * is the list. A null pair, or a listener without that interface, becomes index -1 with no
     * list, which hides the wheel.
     */
    public WheelVerticalView setBaniFlavours(Context context) {
        if (mListener != null && mListener instanceof OnBaniFlavourChangedListener) {
            Pair<Integer, ArrayList<BaniFlavour>> baniFlavours = ((OnBaniFlavourChangedListener)mListener).getBaniFlavours();
            return setBaniFlavours(context, baniFlavours != null ? baniFlavours.first : -1, baniFlavours != null ? baniFlavours.second : null);
        }
        return setBaniFlavours(context, -1, null);
    }

    /**
     * Fills and shows the flavour wheel only when the list is non-empty and the listener can
     * receive flavour changes; otherwise the wheel and its label are hidden. The wheel is returned
     * either way, so the caller can always attach a scroll listener to it.
     */
    private WheelVerticalView setBaniFlavours(Context context, int indexToSelect, ArrayList<BaniFlavour> baniFlavours) {
        WheelVerticalView baniFlavourSelectorWheel = mView.findViewById(R.id.bani_flavour_selector_wheel);
        baniFlavourSelectorWheel.setVisibleItems(2);
        TextView baniSelectorTextView = mView.findViewById(R.id.bani_flavour_selection_label_view);
        if (baniFlavours != null && baniFlavours.size() > 0 && mListener instanceof OnBaniFlavourChangedListener) {
            baniSelectorTextView.setVisibility(View.VISIBLE);
            baniFlavourSelectorWheel.setVisibility(View.VISIBLE);
            // Converts the list to an array because ArrayWheelAdapter takes an array of items.
            ArrayWheelAdapter<BaniFlavour> baniFlavourArrayAdapter = new ArrayWheelAdapter<>(context, baniFlavours.toArray(new BaniFlavour[0]));
            baniFlavourSelectorWheel.setViewAdapter(baniFlavourArrayAdapter);
            baniFlavourSelectorWheel.setCurrentItem(indexToSelect);
        } else {
            baniSelectorTextView.setVisibility(View.GONE);
            baniFlavourSelectorWheel.setVisibility(View.GONE);
        }
        return baniFlavourSelectorWheel;
    }

    /**
     * Public so the host can replace the "no information" placeholder that initUI sets. SPANNABLE
     * keeps the spans of the given text editable in the view.
     */
    public void setInfoLabel(SpannableString labelToSet) {
        TextView labelView = mView.findViewById(R.id.info_content_view);
        labelView.setText(labelToSet, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets the info text to its placeholder, then forwards all fourteen argument flags to
     * setupDrawerSettings. requireArguments throws if the fragment was created without arguments,
     * so instances must come from newInstance.
     */
    private void initUI() {
        TextView mInfoContentView = mView.findViewById(R.id.info_content_view);
        mInfoContentView.setText(R.string.no_information);
        Bundle arguments = requireArguments();
        boolean isEngTransEnabled = arguments.getBoolean("isEngTransEnabled");
        boolean isEngTranslitrationEnabled = arguments.getBoolean("isEngTranslitrationEnabled");
        boolean isPunjabiTransEnabled = arguments.getBoolean("isPunjabiTransEnabled");
        boolean isPunjabiTeekaEnabled = arguments.getBoolean("isPunjabiTeekaEnabled");
        boolean isFaridkotTeekaEnabled = arguments.getBoolean("isFaridkotTeekaEnabled");
        boolean isHindiTransEnabled = arguments.getBoolean("isHindiTransEnabled");
	boolean isHindiTeekaEnabled = arguments.getBoolean("isHindiTeekaEnabled");
        boolean isLanguageSelectionEnabled = arguments.getBoolean("isLanguageSelectionEnabled");
        boolean isSettingsEnabled = arguments.getBoolean("isSettingsEnabled");
        boolean isLarivaarSelectionEnabled = arguments.getBoolean("isLarivaarSelectionEnabled");
        boolean isGranthViewBorderSelectionEnabled = arguments.getBoolean("isGranthViewBorderSelectionSelectionEnabled");
        boolean isVishraamsSelectionEnabled = arguments.getBoolean("isVishraamsSelectionSelectionEnabled");
        boolean isTitleBarInLandscapeEnabled = arguments.getBoolean("isTitleBarInLandscapeEnabled");
        boolean isTitleBarControlEnabled = arguments.getBoolean("isTitleBarControlEnabled");
        setupDrawerSettings(isEngTransEnabled, isEngTranslitrationEnabled,
                            isPunjabiTransEnabled, isPunjabiTeekaEnabled, isFaridkotTeekaEnabled, isHindiTransEnabled, isHindiTeekaEnabled,
                            isLanguageSelectionEnabled, isSettingsEnabled, isLarivaarSelectionEnabled,
                            isGranthViewBorderSelectionEnabled, isVishraamsSelectionEnabled,
                            isTitleBarInLandscapeEnabled, isTitleBarControlEnabled);
    }

    /**
     * Builds a two-line label: the title string, a newline, then the description string with its
     * last character removed. When descriptionExtra is not null, " by ", that extra text and "."
     * are appended. For example, title "Larivaar" with description "Shows text." and extra "X"
     * becomes "Larivaar\nShows text by X.".
     */
    private SpannableString getCheckboxLabel(int title, int description, String descriptionExtra,
                                             int descriptionSize, int textSize, ColorStateList textColors) {
        CharSequence displayName = getResources().getString(title);
        int titleLength = displayName.length();
        CharSequence entryDescription = getResources().getString(description);
        // The description is assumed to have at least one character. An empty description string
        // would make the end index -1 and subSequence would throw.
        entryDescription = (entryDescription.subSequence(0, entryDescription.length() - 1)) +
                          (descriptionExtra != null ? " by " + descriptionExtra + "." : "");
        displayName = displayName + "\n" + entryDescription;
        SpannableString ss = new SpannableString(displayName);
        // A non-positive textSize leaves the title with its default appearance. Every caller in
        // this class passes -1, so only the description span is ever applied.
        if (textSize > 0) {
            ss.setSpan(new TextAppearanceSpan(null, -1, textSize, null, null), 0,
                    titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The description part, from the end of the title through the end of the text (newline
        // included), is drawn in italic serif at descriptionSize pixels with the given colour
        // states.
        TextAppearanceSpan textAppearanceSpanItalic = new TextAppearanceSpan("serif", Typeface.ITALIC, descriptionSize, textColors, null);
        ss.setSpan(textAppearanceSpanItalic, titleLength, displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Finds the checkbox, gives it the two-line spanned label and sets its initial state. Callers
     * attach change listeners only after this returns, so the initial setChecked never fires a
     * callback.
     */
    private CheckBox setUpCheckBoxView(int viewId, int displayName, int description, String descriptionExtra,
                                       int descriptionSize, int textSize, ColorStateList textColors, boolean isChecked) {
        CheckBox checkbox = mView.findViewById(viewId);
        // Turns off the parent's save and restore for this view. The checked state therefore
        // always comes from the value passed in rather than from a stale saved state after
        // recreation.
        checkbox.setSaveFromParentEnabled(false);
        checkbox.setText(getCheckboxLabel(displayName, description, descriptionExtra, descriptionSize, textSize, textColors),
                TextView.BufferType.SPANNABLE);
        checkbox.setChecked(isChecked);
        return checkbox;
    }

    /**
     * Sets up the horizontal assist-mode wheel next to the larivaar checkbox. isVisible shows or
     * hides the checkbox, the wheel's label and the wheel. enable grays out the label and wheel
     * without hiding them. mode is the stored colour index to preselect.
     */
    private WheelHorizontalView setLarivaarAssistMode(CheckBox larivaarTextCheckbox, boolean isVisible,
                                                      boolean enable, int mode) {
        WheelHorizontalView larivaarAssistModeWheel = mView.findViewById(R.id.larivar_assist_mode_selector_wheel);
        larivaarAssistModeWheel.setVisibleItems(3);
        TextView larivaarAssistModeLabel = mView.findViewById(R.id.larivar_assist_mode_label_view);
        // The palette always has five entries, so size is 5 here.
        int size = getAssistModeColorsSize(requireContext());
        // Clamps an out-of-range stored index to 0. For example, mode -1 or mode 7 becomes 0,
        // while 3 stays 3.
        mode = mode < 0 || size <= mode ? 0 : mode;
        if (isVisible) {
            Context context = requireContext();
            larivaarTextCheckbox.setVisibility(View.VISIBLE);
            larivaarAssistModeLabel.setVisibility(View.VISIBLE);
            larivaarAssistModeWheel.setVisibility(View.VISIBLE);
            larivaarAssistModeLabel.setEnabled(enable);
            larivaarAssistModeWheel.setEnabled(enable);
            // The pre-decrement makes the adapter range 0 to size-1, for example 0 to 4, matching
            // the palette indices.
            NumericWheelAdapter larivaarAssistModeArrayAdapter = new NumericWheelAdapter(context, 0, --size);
            larivaarAssistModeArrayAdapter.setItemResource(R.layout.wheel_horizontal_fixed_width_layout);
            larivaarAssistModeArrayAdapter.setItemTextResource(R.id.text);
            larivaarAssistModeWheel.setViewAdapter(larivaarAssistModeArrayAdapter);
            // Converts the stored value to an adapter position before selecting it, because the
            // wheel selects by position.
            larivaarAssistModeWheel.setCurrentItem(larivaarAssistModeArrayAdapter.getPosition(mode));
            // Attached only when the controls are visible, so a hidden wheel never writes the
            // preference.
            larivaarAssistModeWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    // No Operation
                }

                // Acts only when scrolling ends, not on each step. It reads the number shown on
                // the chosen item instead of using the position directly, saves it under the
                // assist-mode colour key with apply(), and then tells the listener to refresh.
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    int colorIndex = wheel.getCurrentItem();
                    colorIndex = Integer.parseInt(((NumericWheelAdapter) wheel.getViewAdapter()).getItemText(colorIndex).toString());
                    String key = getResources().getString(R.string.key_settings_larivaar_assist_mode_color_index);
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putInt(key, colorIndex).apply();
                    if (mListener != null) {
                        mListener.onAssistModeChanged();
                    }
                }
            });
        } else {
            larivaarTextCheckbox.setVisibility(View.GONE);
            larivaarAssistModeLabel.setVisibility(View.GONE);
            larivaarAssistModeWheel.setVisibility(View.GONE);
        }
        return larivaarAssistModeWheel;
    }

    /**
     * Configures every drawer control in a fixed order. Views that later handlers refer to
     * (larivaar checkbox, assist wheel, larivaar label, vishraam checkbox) are created before the
     * lambdas that capture them. Handlers read some settings again from gbApplication when they
     * fire instead of using the values captured here.
     */
    private void setupDrawerSettings(boolean isEngTransEnabled, boolean isEngTranslitrationEnabled,
                                     boolean isPunjabiTransEnabled, boolean isPunjabiTeekaEnabled, boolean isFaridkotTeekaEnabled,
                                     boolean isHindiTransEnabled, boolean isHindiTeekaEnabled,
                                     boolean isLanguageSelectionEnabled, boolean isSettingsEnabled,
                                     boolean isLarivaarSelectionEnabled, boolean isGranthViewBorderSelectionEnabled,
                                     boolean isVishraamsSelectionEnabled, boolean isTitleBarInLandscapeEnabled,
                                     boolean isTitleBarControlEnabled) {
        // ColorStateList uses the first state set that matches: pressed, then focused, then the
        // empty set as the fallback for all other states.
        int[][] states = new int[][] {
                new int [] { android.R.attr.state_pressed},
                new int [] { android.R.attr.state_focused },
                new int[] { }
        };
        int[] colorStates = new int[] {
                Color.rgb(255, 128, 192),
                Color.rgb(100, 200, 192),
                Color.LTGRAY
        };
        ColorStateList colorStateList = new ColorStateList(states, colorStates);
        // Converts 12sp to pixels and rounds up. For example, at a scaled density of 2.0 this
        // gives 24 pixels. It is reused for every checkbox description and for the "no
        // translations" text.
        int defaultDescriptionSize = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                GurbaniSearchApplication gbApplication = (GurbaniSearchApplication) requireContext().getApplicationContext();

        // Without a listener, the transliteration box starts unchecked.
        boolean isEngTranslitrationChecked = mListener != null && mListener.getTranslationContext().isEnglishTransliterationEnabled();
        CheckBox engTransliterationCheckbox = setUpCheckBoxView(R.id.translitration_eng_chkbx_view,
                R.string.title_settings_english_transliteration,
                R.string.summary_settings_eng_transliteration_settings,
                null, defaultDescriptionSize, -1, colorStateList, isEngTranslitrationChecked);
        // The callback fires only when transliteration is offered. A hidden box that changes state
        // programmatically reports nothing.
        engTransliterationCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mListener != null && isEngTranslitrationEnabled) {
                mListener.onEngTransliterationCheckedChanged(isChecked);
            }
        });
        setEngTransliterationButtonVisibility(isEngTranslitrationEnabled);

        LinearLayout translationsLayout = mView.findViewById(R.id.translation_options_container);
        // The translation section counts as active when any translation or transliteration flag is
        // set. When none is set, setEnabled disables the container and all its descendants.
        boolean isTranslationEnabled = isEngTransEnabled || isEngTranslitrationEnabled ||
                                       isPunjabiTransEnabled || isPunjabiTeekaEnabled ||
                                       isFaridkotTeekaEnabled || isHindiTransEnabled ||
				       isHindiTeekaEnabled;
        setEnabled(translationsLayout, isTranslationEnabled);

        MultiSelectSpinner<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation> translationSelectorView = mView.findViewById(R.id.translation_types_spinner_view);
        translationSelectorView.setSearchable(false);
        // Builds an ordered map from each selected entry's translation to its selected flag, and
        // lets the listener decide which translations end up on. It returns only the entries whose
        // translation is in the set the listener gave back, so the spinner shows what was
        // accepted. With no listener or an empty selection, it returns an empty set.
        translationSelectorView.setSpinnerListener((allDataSet, selectedDataSet) -> {
            if (mListener != null && selectedDataSet.size() > 0) {
                Map<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation, Boolean> translationStateMap = new LinkedHashMap<>();
                for (SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation> spinnerData : selectedDataSet) {
                    translationStateMap.put(spinnerData.getData(), spinnerData.isSelected());
                }
                Set<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation> result = mListener.onTranslationStateChanged(translationStateMap);
                Set<SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>> updatedSet = new LinkedHashSet<>();
                for (SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation> spinnerData : selectedDataSet) {
                    if (result.contains(spinnerData.getData())) {
                        updatedSet.add(spinnerData);
                    }
                }
                return updatedSet;
            }
            return new LinkedHashSet<>();
        });
        // Renders the spinner's closed-state text: one line per selected entry, each starting with
        // a check mark and four spaces before its short name, in 14sp serif. When no entry is
        // selected, or the list is null or empty, it shows a bold-italic fallback message instead.
        translationSelectorView.setSpinnerTitleProvider(valueToDisplay -> {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int itemSize = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            if (valueToDisplay != null && valueToDisplay.size() > 0) {
                for (Iterator<SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>> iter = valueToDisplay.iterator(); iter.hasNext();) {
                    SpinnerData next = iter.next();
                    if (next.isSelected()) {
                        // Adds the newline only between entries, so there is no leading or
                        // trailing blank line.
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        int start = builder.length();
                        builder.append("✔" + "    ");
                        builder.append(next.getShortName());
                        int end = builder.length();
                        builder.setSpan(new TextAppearanceSpan("serif", Typeface.NORMAL, itemSize, null, null),
                                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (TextUtils.isEmpty(builder)) {
                builder.append("No Translations Selected!");
                builder.setSpan(new TextAppearanceSpan(null, Typeface.BOLD_ITALIC, defaultDescriptionSize, null, null),
                        0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        });

        final boolean isHindiAvailable = gbApplication.isHindiTextEnabled();
        final boolean isGurMukhiAvailable = gbApplication.isGurmukhiTextEnabled();

        // The first spinner build uses the application's current Gurmukhi and Hindi availability.
        // The language handler rebuilds it from the radio choice instead.
        translationSelectorView.setItems(getSpinnerData(isGurMukhiAvailable, isHindiAvailable, isEngTransEnabled,
                isPunjabiTransEnabled, isPunjabiTeekaEnabled, isFaridkotTeekaEnabled, isHindiTransEnabled, isHindiTeekaEnabled,
                colorStateList, defaultDescriptionSize));
        // The header stays visible for transliteration alone, while the translation container
        // follows only isTranslationEnabled.
        setTranslationHeaderLabelVisibility(isEngTranslitrationEnabled || isTranslationEnabled);
        setTranslationsContainerVisibility(isTranslationEnabled);

        RadioGroup langSelector = mView.findViewById(R.id.language_rgroup_view);
        // As with the checkboxes, the radio choice comes from application state below rather than
        // from saved view state.
        langSelector.setSaveFromParentEnabled(false);
        TextView langSelectorLabel = mView.findViewById(R.id.language_rgroup_title_view);
        if (isLanguageSelectionEnabled) {
            langSelectorLabel.setVisibility(View.VISIBLE);
            langSelector.setVisibility(View.VISIBLE);
        } else {
            langSelectorLabel.setVisibility(View.GONE);
            langSelector.setVisibility(View.GONE);
        }
        final boolean isOnlyGurmukhi = gbApplication.isOnlyGurmukhiTextEnabled();
        final boolean isOnlyHindi = gbApplication.isOnlyHindiTextEnabled();
        // Gurmukhi-only takes priority over Hindi-only, and "both" is the default. check() runs
        // before the change listener is set, so this first selection does not notify the host or
        // send a broadcast.
        if (isOnlyGurmukhi) {
            langSelector.check(R.id.language_rgroup_gurmukhi_view);
        } else if (isOnlyHindi) {
            langSelector.check(R.id.language_rgroup_hindi_view);
        } else {
            langSelector.check(R.id.language_rgroup_both_view);
        }
        final boolean isLarivaarTextEnabled = gbApplication.isLarivaarTextEnabled();
        TextView larivaarBoxLabelView = mView.findViewById(R.id.larivaar_title_view);
        final boolean isVishraamsEnabled = gbApplication.isVishraamsEnabled();
        CheckBox larivaarTextCheckbox = setUpCheckBoxView(R.id.larivar_chkbx_settings_view,
                R.string.title_settings_larivaar,
                R.string.summary_settings_larivaar_settings,
                null, defaultDescriptionSize, -1, colorStateList, isLarivaarTextEnabled);
        // The stored index is clamped later in setLarivaarAssistMode, so an out-of-range stored
        // value is tolerated.
        int assistModeColorIndex = gbApplication.getAssistModeColorIndex();
        // The assist wheel starts enabled only when larivaar is on, Gurmukhi text is enabled, and
        // vishraams are either off or not offered as an option.
        boolean isLarivaarRendererEnabled = isLarivaarTextEnabled &&
                                            (!isVishraamsEnabled || !isVishraamsSelectionEnabled) &&
                                            gbApplication.isGurmukhiTextEnabled();
        WheelHorizontalView larivaarAssistModeSelectorView = setLarivaarAssistMode(larivaarTextCheckbox,
                                                                                   isLarivaarSelectionEnabled, isLarivaarRendererEnabled,
                                                                                   assistModeColorIndex);
        // Does nothing unless language selection is offered. Gurmukhi or "both" rebuilds the
        // spinner with Gurmukhi entries, and with Hindi entries only for "both". It then
        // re-enables the larivaar controls unless vishraams are on and selectable, and the wheel
        // additionally needs larivaar checked. Hindi rebuilds with Hindi entries only and disables
        // all larivaar controls.
        RadioGroup.OnCheckedChangeListener langChangeListener = (group, checkedId) -> {
            if (isLanguageSelectionEnabled) {
                if (checkedId == R.id.language_rgroup_gurmukhi_view ||
                    checkedId == R.id.language_rgroup_both_view) {

                    boolean both = checkedId == R.id.language_rgroup_both_view;
                    translationSelectorView.setItems(getSpinnerData(true, both,
                            isEngTransEnabled, isPunjabiTransEnabled, isPunjabiTeekaEnabled,
                            isFaridkotTeekaEnabled, isHindiTransEnabled, isHindiTeekaEnabled,
                            colorStateList, defaultDescriptionSize));
                    // Reads the vishraam setting from the application at the moment of the change,
                    // so a toggle made after setup is respected.
                    larivaarTextCheckbox.setEnabled((!gbApplication.isVishraamsEnabled() ||
                                                    !isVishraamsSelectionEnabled));
                    larivaarAssistModeSelectorView.setEnabled(larivaarTextCheckbox.isChecked() &&
                                                              (!gbApplication.isVishraamsEnabled() ||
                                                              !isVishraamsSelectionEnabled));
                    larivaarBoxLabelView.setEnabled((!gbApplication.isVishraamsEnabled() ||
                                                    !isVishraamsSelectionEnabled));
                } else if (checkedId == R.id.language_rgroup_hindi_view){
                    translationSelectorView.setItems(getSpinnerData(false, true,
                            isEngTransEnabled, isPunjabiTransEnabled, isPunjabiTeekaEnabled,
                            isFaridkotTeekaEnabled, isHindiTransEnabled, isHindiTeekaEnabled,
                            colorStateList, defaultDescriptionSize));
                    larivaarTextCheckbox.setEnabled(false);
                    larivaarAssistModeSelectorView.setEnabled(false);
                    larivaarBoxLabelView.setEnabled(false);
                }
                // The host is notified after the local controls are updated, and the broadcast
                // goes out even when there is no listener.
                if (mListener != null) {
                    mListener.onLangCheckedChanged(group, checkedId);
                }
                Intent broadcastIntent = new Intent("com.search.gurbani.database.intent.action.ACTION_LANGUAGE_CHANGED");
                LocalBroadcastManager.getInstance(requireContext().getApplicationContext()).sendBroadcast(broadcastIntent);
            }
        };
        langSelector.setOnCheckedChangeListener(langChangeListener);

        // The scroll listener goes on the returned wheel even when it is hidden. A hidden wheel
        // gets no scrolls, so the cast to OnBaniFlavourChangedListener runs only when
        // setBaniFlavours made the wheel visible, which requires the listener to implement that
        // interface.
        this.setBaniFlavours(requireContext()).addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                ((OnBaniFlavourChangedListener)mListener).onBaniFlavourChanged(wheel);
            }
        });

        // Hiding the settings container hides whatever settings views it contains, regardless of
        // their individual visibility.
        LinearLayout settingsContainerView = mView.findViewById(R.id.settings_container_View);
        if (isSettingsEnabled) {
            settingsContainerView.setVisibility(View.VISIBLE);
        } else {
            settingsContainerView.setVisibility(View.GONE);
        }

        // Created here, before the larivaar change handler, because that handler captures this
        // checkbox to keep the two options exclusive.
        CheckBox vishraamsTextCheckbox = setUpCheckBoxView(R.id.vishraam_chkbx_settings_view,
                R.string.title_settings_bani_vishraams,
                R.string.summary_settings_bani_vishraams,
                null, defaultDescriptionSize, -1, colorStateList, isVishraamsEnabled);
        if (isLarivaarSelectionEnabled) {
            larivaarBoxLabelView.setVisibility(View.VISIBLE);
        } else {
            larivaarBoxLabelView.setVisibility(View.GONE);
        }
        // The larivaar label and checkbox are enabled only when Gurmukhi text is enabled and
        // vishraams are either off or not offered.
        larivaarBoxLabelView.setEnabled(((!isVishraamsEnabled || !isVishraamsSelectionEnabled) && gbApplication.isGurmukhiTextEnabled()));
        larivaarTextCheckbox.setEnabled(((!isVishraamsEnabled || !isVishraamsSelectionEnabled) && gbApplication.isGurmukhiTextEnabled()));
        // When larivaar selection is offered, checking larivaar enables the assist label and wheel
        // and disables the vishraam checkbox; unchecking reverses this. The host is notified
        // afterwards. The views are looked up again here rather than taken from the locals above.
        larivaarTextCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isLarivaarSelectionEnabled) {
                AbstractWheelView larivaarAssistModeSelectorWheel = mView.findViewById(R.id.larivar_assist_mode_selector_wheel);
                TextView larivaarAssistModeLabel = mView.findViewById(R.id.larivar_assist_mode_label_view);
                larivaarAssistModeLabel.setEnabled(isChecked);
                larivaarAssistModeSelectorWheel.setEnabled(isChecked);
                vishraamsTextCheckbox.setEnabled(!isChecked);
                if (mListener != null) {
                    mListener.onLarrivarTextCheckedChanged(buttonView, isChecked);
                }
            }
        });

        TextView viewAppearanceTitleView = mView.findViewById(R.id.view_appearance_title_view);
        // The appearance header appears when at least one of the border or vishraam options is
        // offered.
        viewAppearanceTitleView.setVisibility((isVishraamsSelectionEnabled || isGranthViewBorderSelectionEnabled) ? View.VISIBLE : View.GONE);

        final boolean isGranthViewBorderEnabled = gbApplication.isGranthViewBorderEnabled();
        CheckBox moolGuiruGranthViewBorderCheckbox = setUpCheckBoxView(R.id.granthview_border_chkbx_settings_view,
                R.string.title_settings_granth_view_border,
                R.string.summary_settings_granth_view_border,
                null, defaultDescriptionSize, -1, colorStateList, isGranthViewBorderEnabled);
        moolGuiruGranthViewBorderCheckbox.setVisibility(isGranthViewBorderSelectionEnabled ? View.VISIBLE : View.GONE);
        // Reports changes only when the border option is offered.
        moolGuiruGranthViewBorderCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mListener != null && isGranthViewBorderSelectionEnabled) {
                mListener.onGranthViewBorderCheckedChanged(buttonView, isChecked);
            }
        });

        vishraamsTextCheckbox.setVisibility(isVishraamsSelectionEnabled ? View.VISIBLE : View.GONE);
        // Vishraams start disabled while larivaar is on, mirroring the larivaar handler's
        // exclusion.
        vishraamsTextCheckbox.setEnabled(!isLarivaarTextEnabled);
        // When checking with the disclaimer setting on, the host is told only after the user
        // presses OK or "Do Not Show Again". The dialog cannot be cancelled, so it ends with one
        // of those two. Every other change is reported at once. In all cases the larivaar controls
        // are disabled right away while vishraams are checked, and only re-enabled when unchecked
        // with Gurmukhi text on.
        vishraamsTextCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isVishraamsSelectionEnabled) {
                if (isChecked && gbApplication.isShowDisclaimerEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                           .setTitle("Disclaimer!")
                           .setMessage("You are about to enable the Vishraams in the Gur-Bani." +
                                       " Vishraams in this software are subject to the interpretation of an individual's understanding of bani " +
                                       "and should not be considered as the golden definition or defacto standard. " +
                                       "It is highly recommended to develop one's own understanding by practicing larivaar version of Sri Guru Granth Sahib Ji." +
                                       " This is provided for reference to assist the beginners!")
                           .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                                if (mListener != null) {
                                    mListener.onVishraamsCheckedChanged(buttonView, true);
                                }
                            })
                           .setNeutralButton("Do Not Show Again", (dialog, which) -> {
                                // Turns off the disclaimer setting so later checks go straight to
                                // the direct callback branch.
                                gbApplication.setShowDisclaimerEnabled(false);
                                if (mListener != null) {
                                    mListener.onVishraamsCheckedChanged(buttonView, true);
                                }
                            })
                           .setCancelable(false)
                           .show();
                } else if (mListener != null) {
                    mListener.onVishraamsCheckedChanged(buttonView, isChecked);
                }
                boolean isGurmukhiEnabled = gbApplication.isGurmukhiTextEnabled();
                larivaarTextCheckbox.setEnabled(!isChecked && isGurmukhiEnabled);
                larivaarAssistModeSelectorView.setEnabled(!isChecked && isGurmukhiEnabled);
                larivaarBoxLabelView.setEnabled(!isChecked && isGurmukhiEnabled);
            }
        });

        CheckBox titleBarInLandscapeCheckbox = setUpCheckBoxView(R.id.titlebar_settings_view,
                R.string.title_settings_enable_titlebar_in_landscape,
                R.string.summary_settings_enable_titlebar_in_landscape,
                null, defaultDescriptionSize, -1, colorStateList, isTitleBarInLandscapeEnabled);
        // The checkbox is shown only when title bar control is allowed. Its initial state comes
        // from the separate isTitleBarInLandscapeEnabled flag.
        titleBarInLandscapeCheckbox.setVisibility(isTitleBarControlEnabled? View.VISIBLE : View.GONE);
        titleBarInLandscapeCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mListener != null) {
                mListener.onTitleInLandscapeEnabled(buttonView, isChecked);
            }
        });
    }

    /**
     * Builds up to six spinner entries in a fixed order with ids 0 to 5. English depends only on
     * its flag. The Punjabi and Faridkot entries also need Gurmukhi to be available, and the Hindi
     * entries need Hindi. Each entry's selected state comes from the listener's TranslationContext
     * and is false with no listener. For example, with only the Punjabi flags on and Gurmukhi
     * unavailable, the list is empty.
     */
    private List<SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>> getSpinnerData(
            boolean isGurmukhiAvailable, boolean isHindiAvailable, boolean isEngTransEnabled,
            boolean isPunjabiTransEnabled, boolean isPunjabiTeekaEnabled, boolean isFaridkotTeekaEnabled,
            boolean isHindiTransEnabled, boolean isHindiTeekaEnabled,
            ColorStateList colorStateList, int defaultDescriptionSize)  {
        // Read on every rebuild, so the spinner reflects the context's current state after a
        // language switch.
        boolean isTranslationChecked = mListener != null && mListener.getTranslationContext().isEnglishTranslationEnabled();
        boolean isTranslationPunjabiChecked = mListener != null && mListener.getTranslationContext().isPunjabiRegularTranslationEnabled();
        boolean isTeekaPunjabiChecked = mListener != null && mListener.getTranslationContext().isPunjabiTeekaEnabled();
        boolean isFaridkotTeekaChecked = mListener != null && mListener.getTranslationContext().isFaridkotTeekaEnabled();
        boolean isTranslationHindiChecked = mListener != null && mListener.getTranslationContext().isHindiRegularTranslationEnabled();
        boolean isTeekaHindiChecked = mListener != null && mListener.getTranslationContext().isHindiTeekaEnabled();

        String englishTransLabel = getResources().getString(R.string.english_translation_short_label);
        String punjabiTransLabel = getResources().getString(R.string.punjabi_translation_short_label);
        String punjabiTeekaLabel = getResources().getString(R.string.punjabi_teeka_short_label);
        String faridkotTeekaLabel = getResources().getString(R.string.faridkot_teeka_short_label);
        String hindiTransLabel = getResources().getString(R.string.hindi_translation_short_label);
        String hindiTeekaLabel = getResources().getString(R.string.hindi_teeka_short_label);

        // Six is the initial capacity, matching the number of possible entries.
        List<SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>> dataSet = new ArrayList<>(6);
        if (isEngTransEnabled) {
            // The long name is the two-line checkbox-style label. The author text comes from the
            // listener, or is empty with no listener.
            dataSet.add(new SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>().setShortName(englishTransLabel)
                    .setId(0).setSelected(isTranslationChecked)
                    .setName(getCheckboxLabel(R.string.title_settings_english_translations,
                            R.string.summary_settings_eng_translation_settings,
                            (mListener != null ? mListener.getEnglishTranslationAuthor() : ""),
                            defaultDescriptionSize, -1, colorStateList))
                    .setData(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH));
        }
        if (isPunjabiTransEnabled && isGurmukhiAvailable) {
            dataSet.add(new SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>().setShortName(punjabiTransLabel)
                    .setId(1).setSelected(isTranslationPunjabiChecked)
                    .setName(getCheckboxLabel(R.string.title_settings_punjabi_translations,
                            R.string.summary_settings_punjabi_translation_settings,
                            (mListener != null ? mListener.getPunjabiTranslationAuthor() : ""),
                             defaultDescriptionSize, -1, colorStateList))
                    .setData(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TRANSLATION));
        }
        if (isPunjabiTeekaEnabled && isGurmukhiAvailable) {
            dataSet.add(new SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>().setShortName(punjabiTeekaLabel)
                    .setId(2).setSelected(isTeekaPunjabiChecked)
                    .setName(getCheckboxLabel(R.string.title_settings_punjabi_teeka,
                            R.string.summary_settings_punjabi_teeka_settings,
                            (mListener != null ? mListener.getPunjabiTeekaAuthor() : ""),
                             defaultDescriptionSize, -1, colorStateList))
                    .setData(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TEEKA));
        }
        if (isFaridkotTeekaEnabled && isGurmukhiAvailable) {
            dataSet.add(new SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>().setShortName(faridkotTeekaLabel)
                    .setId(3).setSelected(isFaridkotTeekaChecked)
                    .setName(getCheckboxLabel(R.string.title_settings_faridkot_teeka,
                            R.string.summary_settings_faridkot_teeka_settings,
                            (mListener != null ? mListener.getFaridkotTeekaAuthor() : ""),
                             defaultDescriptionSize, -1, colorStateList))
                    .setData(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.FARIDKOT_TEEKA));
        }
        if (isHindiTransEnabled && isHindiAvailable) {
            dataSet.add(new SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>().setShortName(hindiTransLabel)
                    .setId(4).setSelected(isTranslationHindiChecked)
                    .setName(getCheckboxLabel(R.string.title_settings_hindi_translations,
                            R.string.summary_settings_hindi_translation_settings,
                            (mListener != null ? mListener.getHindiTranslationAuthor() : ""),
                             defaultDescriptionSize, -1, colorStateList))
                    .setData(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TRANSLATION));
        }
        if (isHindiTeekaEnabled && isHindiAvailable) {
            dataSet.add(new SpinnerData<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation>().setShortName(hindiTeekaLabel)
                    .setId(5).setSelected(isTeekaHindiChecked)
                    .setName(getCheckboxLabel(R.string.title_settings_hindi_teeka,
                            R.string.summary_settings_hindi_teeka_settings,
                            (mListener != null ? mListener.getHindiTeekaAuthor() : ""),
                             defaultDescriptionSize, -1, colorStateList))
                    .setData(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TEEKA));
        }
        return dataSet;
    }

    /**
     * Walks the whole view tree depth-first. Leaves are set directly, and each nested group is set
     * after its own children, so every descendant ends up in the same enabled state.
     */
    private void setEnabled(ViewGroup viewGroup, boolean enabled) {
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if( view instanceof ViewGroup)
                setEnabled((ViewGroup) view, enabled);
            else
                view.setEnabled(enabled);
        }
        viewGroup.setEnabled(enabled);
    }

    /**
     * Unlike setEnabled this does not recurse. Only direct children and the group itself change,
     * and deeper descendants follow through their parent.
     */
    private void setVisibility(LinearLayout viewGroup, int visibility) {
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setVisibility(visibility);
        }
        viewGroup.setVisibility(visibility);
    }

    /**
     * Builds a palette only to count it. The colour passed does not affect the length, which is
     * five in both branches of getAssistModeColors.
     */
    private static int getAssistModeColorsSize(Context context) {
        int defaultColor = Color.GREEN;
        return getAssistModeColors(defaultColor,
                ((GurbaniSearchApplication)context.getApplicationContext()).getAppearanceTheme().getIntBackgroundColor()).length;
    }

    /**
     * Returns five colours: the base colour, three graded variants and its complement. When the
     * background's contrast colour is black, the variants are lightened by factors of 0.3, 0.6 and
     * 0.8. Otherwise they are darkened by factors of 0.9, 0.7 and 0.5.
     */
    private static int[] getAssistModeColors(int color, int backgroundColor) {
        int complementaryColor = ColorUtils.getComplementaryColor(color);
        int backColor = ColorUtils.getContrastColor(backgroundColor);
        if (Color.BLACK == backColor) {
            return new int[] {color,
                              ColorUtils.lightenColor(color, 0.3f),
                              ColorUtils.lightenColor(color, 0.6f),
                              ColorUtils.lightenColor(color, 0.8f),
                              complementaryColor};
        } else {
            return new int[] {color,
                              ColorUtils.darkenColor(color, 0.9f),
                              ColorUtils.darkenColor(color, 0.7f),
                              ColorUtils.darkenColor(color, 0.5f),
                              complementaryColor};
        }
    }

    /**
     * index must be between 0 and 4. Values outside that range throw
     * ArrayIndexOutOfBoundsException. The assist wheel only stores values from 0 to 4.
     */
    public static int getAssistColor(int color, int backgroundColor, int index) {
        return getAssistModeColors(color, backgroundColor)[index];
    }

    /**
     * Implemented by the host to supply the current translation state and receive drawer changes.
     * The title-bar, assist-mode and author methods have defaults, so hosts need only implement
     * the rest.
     */
    public interface OnSlidingMenuFragmentListener {
        TranslationContext getTranslationContext();
        /**
         * Receives each selected translation mapped to its selected flag, and returns the set that
         * is actually on. The drawer keeps only entries in that set, so returning null would make
         * the spinner handler throw.
         */
        Set<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation> onTranslationStateChanged(Map<AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation, Boolean> translationStateMap);
        void onEngTransliterationCheckedChanged(boolean isChecked);
        void onLarrivarTextCheckedChanged(CompoundButton buttonView, boolean isChecked);
        void onVishraamsCheckedChanged(CompoundButton buttonView, boolean isChecked);
        void onGranthViewBorderCheckedChanged(CompoundButton buttonView, boolean isChecked);
        void onLangCheckedChanged(RadioGroup group, int checkedId);
        default void onTitleInLandscapeEnabled(CompoundButton buttonView, boolean isChecked) {}
        default void onAssistModeChanged() { }
        /**
         * The English default returns a fixed author name. All other author defaults are empty
         * strings, which getCheckboxLabel still turns into a " by ." suffix because only null
         * skips it.
         */
        default String getEnglishTranslationAuthor() {
            return "Dr. Sant Singh Khalsa";
        }
        default String getPunjabiTranslationAuthor() {
            return "";
        }
        default String getPunjabiTeekaAuthor() {
            return "";
        }
        default String getFaridkotTeekaAuthor() {
            return "";
        }
        default String getHindiTranslationAuthor() {
            return "";
        }
	default String getHindiTeekaAuthor() {
            return "";
        }
    }

    /**
     * Optional second interface for the host. The drawer shows the flavour wheel only when the
     * listener implements it.
     */
    public interface OnBaniFlavourChangedListener {
        /**
         * The first value is the index to select and the second is the flavour list. Returning
         * null, or an empty list, hides the wheel.
         */
        Pair<Integer, ArrayList<BaniFlavour>> getBaniFlavours();
        /**
         * Called once scrolling of the flavour wheel finishes, with that wheel so the host can
         * read its current item.
         */
        void onBaniFlavourChanged(AbstractWheel wheel);
    }
}
