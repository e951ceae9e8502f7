/*
 * Picks one of three view fragments for the line passed in and adds it under the tag
 * "current_fragment". From then on the class acts as a relay: the base sliding-menu activity asks
 * it for titles, search positions and translation options. Each answer comes either from the
 * current fragment or from the DataSource derived from the line. The line and data source are set
 * before the base onCreate runs and stay fixed for the life of the activity. Fragment callbacks
 * about the top visible line keep the right-hand title in step, both in the action bar and in the
 * title fragment.
 */
package com.search.gurbani.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.ui.fragments.GurbaniCurlViewFragment;
import com.search.gurbani.ui.fragments.GurbaniPresentationViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSearchableAutoScrollListViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSearchableBaniCurlViewFragment;
import com.search.gurbani.ui.fragments.GurbaniViewFragment;
import com.search.gurbani.ui.fragments.TitleFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;

/**
 * Shows the shabad of one line (a search result, a favourite, the Hukumnama): the line comes in
 * the extra Constants.INTENT_DATA_LINE, and Constants.INTENT_RESUME_FROM_META asks the view to go
 * back to where the reader was the last time. As a book (curl view) or as a scrolling list, after
 * the view option for search results; line by line (presentation) when the appearance theme is a
 * presentation theme.
 */
public class ShabadViewActivity extends AbstractBaseSlidingMenuFullScreenFragmentActivity
		implements GurbaniCurlViewFragment.OnGurbaniCurlViewFragmentListener,
		GurbaniSearchableAutoScrollListViewFragment.OnGurbaniSearchableAutoScrollListViewFragmentListener,
		GurbaniPresentationViewFragment.OnGurbaniPresentationViewFragmentListener {

	/**
	 * Set in onCreate, either newly built or found again by its tag after a restart; the methods
	 * that call into it check it for null first.
	 */
	private GurbaniViewFragment mCurrentFragment = null;
	private AbstractSearchableTranslatableLine mLine = null;
	/**
	 * Derived once from mLine; the capability checks and author getters below all read it.
	 */
	private DataSource mDataSource = null;
	/**
	 * Built on the first right-title update and reused after that.
	 */
	private Font mFont = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The line is read before super.onCreate, because the base class asks for the translations
		// and settings of its data source while it builds the content.
		mLine = (AbstractSearchableTranslatableLine) getIntent().getSerializableExtra(Constants.INTENT_DATA_LINE.getValue());
		// A missing extra stops the screen before the base class runs, since everything after this
		// needs the line.
		if (mLine == null) {
			throw new NullPointerException("Intent data passed to " + ShabadViewActivity.class.getSimpleName() + " shouldn't be null");
		}
		mDataSource = DataSource.getDataSource(mLine);
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// The resume flag is handed to whichever fragment is built, so the view itself, not
			// this activity, restores the last position.
			final boolean resume = getIntent().getBooleanExtra(Constants.INTENT_RESUME_FROM_META.getValue(), false);
			// The presentation theme is checked first, so it wins even when curl view is on for
			// search; each factory gets the same seven permission flags in the same order.
			if (isPresentationModeEnabled()) {
				mCurrentFragment = GurbaniPresentationViewFragment.newInstance(mLine, resume,
						isTranslationPermitted(Translation.ENGLISH_TRANSLITERATION), isTranslationPermitted(Translation.ENGLISH),
						isTranslationPermitted(Translation.PUNJABI_TRANSLATION), isTranslationPermitted(Translation.PUNJABI_TEEKA),
						isTranslationPermitted(Translation.FARIDKOT_TEEKA), isTranslationPermitted(Translation.HINDI_TRANSLATION),
						isTranslationPermitted(Translation.HINDI_TEEKA));
			} else if (isCurlViewEnabled()) {
				mCurrentFragment = GurbaniSearchableBaniCurlViewFragment.newInstance(mLine, resume,
						isTranslationPermitted(Translation.ENGLISH_TRANSLITERATION), isTranslationPermitted(Translation.ENGLISH),
						isTranslationPermitted(Translation.PUNJABI_TRANSLATION), isTranslationPermitted(Translation.PUNJABI_TEEKA),
						isTranslationPermitted(Translation.FARIDKOT_TEEKA), isTranslationPermitted(Translation.HINDI_TRANSLATION),
						isTranslationPermitted(Translation.HINDI_TEEKA));
			} else {
				mCurrentFragment = GurbaniSearchableAutoScrollListViewFragment.newInstance(mLine, resume,
						isTranslationPermitted(Translation.ENGLISH_TRANSLITERATION), isTranslationPermitted(Translation.ENGLISH),
						isTranslationPermitted(Translation.PUNJABI_TRANSLATION), isTranslationPermitted(Translation.PUNJABI_TEEKA),
						isTranslationPermitted(Translation.FARIDKOT_TEEKA), isTranslationPermitted(Translation.HINDI_TRANSLATION),
						isTranslationPermitted(Translation.HINDI_TEEKA));
			}
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// This tag must match the lookup in the restore branch below.
			ft.replace(R.id.main_front_content_frame, mCurrentFragment, "current_fragment");
			ft.commit();
		} else {
			// After a restart the fragment manager has already restored the fragment, so only the
			// reference is fetched again.
			mCurrentFragment = (GurbaniViewFragment) getSupportFragmentManager().findFragmentByTag("current_fragment");
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.custom_title_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		((TextView) findViewById(R.id.title_main_text_view)).setText(getLeftTitle());
		// Passing a null top line makes the right title fall back to mLine, since no fragment has
		// reported a visible line yet.
		setTitleBarRightTitle(findViewById(R.id.custom_title_linearLayout), getRightTitle(null));
	}

	@Override
	protected long getShowcaseViewKey() {
		// hashCode gives an int that is widened by the long addition, so the sum cannot wrap; each
		// data source name gives its own string and so usually its own key.
		return ("shabad_view_" + mDataSource.name()).hashCode() + 20L;
	}

	/**
	 * An appearance theme made for presentation shows the shabad line by line, full screen.
	 */
	@Override
	protected boolean isPresentationModeEnabled() {
		return ((GurbaniSearchApplication) getApplication()).getAppearanceTheme().isPresentationMode();
	}

	@Override
	protected boolean isCurlViewEnabled() {
		return ((GurbaniSearchApplication) getApplication()).isCurlViewEnabledForSearch();
	}

	@Override
	protected int getContentLayoutResourceId() {
		// Chosen by the curl-view setting alone, not by the presentation theme, so a presentation
		// view gets the base layout whenever curl view is on.
		return isCurlViewEnabled() ? super.getContentLayoutResourceId() : R.layout.content_with_overlapping_title_layout;
	}

	@Override
	protected void requestGranthViewContentLayout(boolean requested) {
		// Only the book view lays its content out on request.
	}

	@Override
	protected boolean isAutoRejectSupported() {
		// Every data source except KOSH supports auto reject.
		return DataSource.KOSH != mDataSource;
	}

	@Override
	public String getLeftTitle() {
		return getString(R.string.app_name);
	}

	@Override
	protected TranslatableContentHandler getTranslatableContentHandler() {
		// The current fragment handles translation changes; it is null until onCreate has set it.
		return mCurrentFragment;
	}

	private Line getTopLineInVisibleRange() {
		return mCurrentFragment != null ? mCurrentFragment.getTopLineInVisibleRange() : null;
	}

	@Override
	public SpannableString getRightTitle() {
		return getRightTitle(getTopLineInVisibleRange());
	}

	/**
	 * The Ang of the line on top for the Guru Granth Sahib, the data source's name otherwise.
	 */
	private SpannableString getRightTitle(Line topLine) {
		// Example: an SGGSLine on page 123 gives the text "AMg: 123", while a line from any other
		// source gives that source's display name.
		final Line line = topLine != null ? topLine : mLine;
		final String rightTitle = line instanceof SGGSLine
				? "AMg: " + ((SGGSLine) line).getPageNumber()
				: mDataSource.getDisplayName(this);
		final SpannableString spannable = new SpannableString(rightTitle);
		// The yellow span covers the whole text, from index 0 to its length.
		spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, rightTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private void setTitleBarRightTitle(View titleLayout, SpannableString rightTitle) {
		// Returns quietly when the custom title is not in the layout.
		if (titleLayout == null) {
			return;
		}
		final TextView textView = titleLayout.findViewById(R.id.title_sub_text_view);
		if (mFont == null) {
			mFont = new Font(this, "fonts/amrlipi_.ttf");
		}
		mFont.setFont(textView);
		// The size is given in dip, so it scales with screen density.
		mFont.setFontSize(textView, TypedValue.COMPLEX_UNIT_DIP, 16f);
		textView.setText(rightTitle, TextView.BufferType.SPANNABLE);
	}

	@Override
	protected SpannableString getInfoText() {
		return getRightTitle(getTopLineInVisibleRange());
	}

	@Override
	protected SearchMeta getSearchMetaForCurrentPosition(Line topLine) {
		return mCurrentFragment != null ? mCurrentFragment.getSearchMetaForCurrentPosition(topLine) : null;
	}

	/**
	 * Leaving the shabad puts its line, with the position shown, in the search history.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing is true only when the activity is leaving for good, so a rotation or a trip
		// to the background adds nothing to the history.
		if (isFinishing()) {
			((GurbaniSearchApplication) getApplication()).getSearchHistoryQueue().add(mLine, getSearchMetaForCurrentPosition(mLine));
		}
	}

	@Override
	public void setSoftwareLayerType() {
		setLayerTypeForContent(View.LAYER_TYPE_SOFTWARE);
	}

	@Override
	public boolean onSearchRequested() {
		// Without a fragment, the search request is declined.
		return mCurrentFragment != null && mCurrentFragment.onSearchRequested();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home opens or closes the sliding menu; every other item is reported as not handled.
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return false;
	}

	@Override
	protected void reloadShabad(OnSearchMetaApplyListener searchMetaApplyListener, long highlightedLineOrPageId) {
		if (mCurrentFragment != null) {
			mCurrentFragment.reloadShabad(searchMetaApplyListener, highlightedLineOrPageId);
		}
	}

	@Override
	public void onTopVisibleLineChanged(LineGroup<? extends Line> lineGroup, Line topVisibleLine) {
		// Both title places get the same span object.
		final SpannableString rightTitle = getRightTitle(topVisibleLine);
		setTitleBarRightTitle((LinearLayout) findViewById(R.id.custom_title_linearLayout), rightTitle);
		final TitleFragment titleFragment = getTitleFragment();
		if (titleFragment != null) {
			titleFragment.setTitleRight(rightTitle);
		}
	}

	/**
	 * A non-integer typed where a number is wanted is reported; anything else is not handled here.
	 */
	@Override
	public boolean onThrowFromCustomPluginWhileDoingLuceneSearchException(Throwable throwable) {
		// Returning true tells the caller the error has been shown; false leaves any other
		// throwable for the caller to handle.
		if (throwable instanceof NumberFormatException) {
			Toast.makeText(this, "Please enter integer", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public MutableLiveData<SearchMeta.SerializableJSON> getUiStateLiveData() {
		// The provider is scoped to this activity, so every call gets the same view model and live
		// data, and both outlive a configuration change.
		return new ViewModelProvider(this).get(UiStateViewModel.class).getLiveData();
	}

	@Override
	public boolean isRetainBaniViewFragment() {
		return true;
	}

	@Override
	protected boolean isSettingsEnabled() {
		return mDataSource.isSettingsEnabled();
	}

	@Override
	protected boolean isLarivaarTextSelectionEnabled() {
		return mDataSource.isLarivaarTextSelectionEnabled();
	}

	@Override
	protected boolean isVishraamsEnabled() {
		return mDataSource.haveVishraams();
	}

	@Override
	protected boolean isLanguageSelectionEnabled() {
		return mDataSource.isLanguageSelectionAvailable();
	}

	@Override
	public boolean isTransAvailable(Translation translation) {
		// Availability ignores permission; only the Punjabi translation case reads the flag, so
		// for the other languages "available" and "permitted" give the same answer.
		return isTranslationSupported(translation, false);
	}

	@Override
	protected boolean isTranslationPermitted(Translation translation) {
		return isTranslationSupported(translation, true);
	}

	private boolean isTranslationSupported(Translation translation, boolean checkForPermission) {
		switch (translation) {
			case ENGLISH: return mDataSource.isEnglishTranslationAvailable();
			case ENGLISH_TRANSLITERATION: return mDataSource.isEnglishTransliterationAvailable();
			case PUNJABI_TRANSLATION: return mDataSource.isPunjabiTranslationAvailable(this, checkForPermission);
			case PUNJABI_TEEKA: return mDataSource.isPunjabiTeekaAvailable();
			case FARIDKOT_TEEKA: return mDataSource.isFaridkotTeekaAvailable();
			case HINDI_TRANSLATION: return mDataSource.isHindiTranslationAvailable();
			case HINDI_TEEKA: return mDataSource.isHindiTeekaAvailable();
			// Any translation not listed counts as unsupported.
			default: return false;
		}
	}

	@Override
	public String getPunjabiTeekaAuthor() {
		// The author names, like the capability checks above, come straight from the data source.
		return mDataSource.getPunjabiTeekaAuthor();
	}

	@Override
	public String getPunjabiTranslationAuthor() {
		return mDataSource.getPunjabiTranslationAuthor();
	}

	@Override
	public String getFaridkotTeekaAuthor() {
		return mDataSource.getFaridkotTeekaAuthor();
	}

	@Override
	public String getHindiTeekaAuthor() {
		return mDataSource.getHindiTeekaAuthor();
	}

	@Override
	public String getHindiTranslationAuthor() {
		return mDataSource.getHindiTranslationAuthor();
	}
}
