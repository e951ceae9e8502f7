/*
 * Shows one Sunder Gutka bani full screen in one of two fragments, chosen by the app's curl
 * setting: a page-curl fragment or an auto-scrolling list fragment. The title bar, info text and
 * flavour picker follow whichever bani is at the top of the view. The bani comes from saved state
 * or the launching intent before the base class builds the layout. The fragment is added once
 * under a fixed tag and found again by that tag after recreation. Search meta, reload and search
 * go to that fragment, while feature and translation checks read the data source of its line group
 * iterator.
 */
package com.search.gurbani.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.Pair;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.adaptors.ArrayWheelAdapter;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.fragments.GurbaniCurlViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSunderGutkaAutoScrollListViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSunderGutkaBaniCurlViewFragment;
import com.search.gurbani.ui.fragments.GurbaniViewFragment;
import com.search.gurbani.ui.fragments.SlidingMenuFragment;
import com.search.gurbani.ui.fragments.TitleFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;
import com.search.gurbani.views.AbstractWheel;

import java.util.ArrayList;

public class SunderGutkaPageViewActivity
		extends AbstractBaseSlidingMenuFullScreenFragmentActivity
		implements SlidingMenuFragment.OnBaniFlavourChangedListener,
		GurbaniViewFragment.OnGurbaniViewFragmentListener,
		GurbaniCurlViewFragment.OnGurbaniCurlViewFragmentListener {
	/**
	 * Holds either fragment type; it is null until onCreate adds a new fragment or finds the
	 * existing one by tag.
	 */
	private GurbaniViewFragment mCurrentFragment;
	/**
	 * The bani on screen; it is set in onCreate and replaced each time the top visible line group
	 * changes.
	 */
	private SunderGutkaBani mBani;
	/**
	 * Title font, created on the first title update and reused for later ones.
	 */
	private Font mFont;

	public SunderGutkaPageViewActivity() {
		super();

		mCurrentFragment = null;
		mBani = null;
		mFont = null;
	}

	@Override
	protected void requestGranthViewContentLayout(boolean runContentLayoutRequest) {
		// Only the curl fragment takes layout requests, and only while curl view is still enabled,
		// since the stored fragment may be the list type.
		if (mCurrentFragment instanceof GurbaniSunderGutkaBaniCurlViewFragment && isCurlViewEnabled()) {
			GurbaniSunderGutkaBaniCurlViewFragment sGutkaCurlFragment = (GurbaniSunderGutkaBaniCurlViewFragment)mCurrentFragment;
			sGutkaCurlFragment.requestContentLayout(runContentLayoutRequest);
		}
	}

	@Override
	protected boolean isCurlViewEnabled() {
		GurbaniSearchApplication mApp = (GurbaniSearchApplication) getApplicationContext();
		return mApp.isCurlViewEnabledForBani();
	}

	@Override
	protected int getContentLayoutResourceId() {
		// Curl view uses the base class layout; the list view needs a layout whose title overlaps
		// the content.
		if (isCurlViewEnabled()) {
			return super.getContentLayoutResourceId();
		} else {
			return R.layout.content_with_overlapping_title_layout;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bani must be known before the base class builds the content
		mBani = getBaniFromIntent(savedInstanceState);

		// mBani is already set here, so base class callbacks made during super.onCreate, such as
		// getRightTitle or getInfoText, see the bani rather than null.
		super.onCreate(savedInstanceState);

		CoordinatorLayout baniCoordinateLayout = findViewById(R.id.coordinateBaniLayout);
		// With no saved state this is a first launch, so a fragment is built; after recreation the
		// fragment manager restores the old one instead.
		if (savedInstanceState == null) {
			// Add the fragment on initial activity setup
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (isCurlViewEnabled()) {
				// Translation flags are computed before mCurrentFragment is assigned, so
				// getDataSource falls back to the precompiled Sunder Gutka source for them.
				mCurrentFragment = GurbaniSunderGutkaBaniCurlViewFragment
						.newInstance(mBani,
								"SunderGutkaBani:", "_sunder_gutka",
								isTranslationEnabled(Translation.ENGLISH_TRANSLITERATION, true),
								isTranslationEnabled(Translation.ENGLISH, true),
								isTranslationEnabled(Translation.PUNJABI_TRANSLATION, true),
								isTranslationEnabled(Translation.PUNJABI_TEEKA, true),
								isTranslationEnabled(Translation.FARIDKOT_TEEKA, true),
								isTranslationEnabled(Translation.HINDI_TRANSLATION, true),
								isTranslationEnabled(Translation.HINDI_TEEKA, true));
			} else {
				mCurrentFragment = GurbaniSunderGutkaAutoScrollListViewFragment
						.newInstance(mBani,
								"SunderGutkaBani:", "_sunder_gutka",
								isTranslationEnabled(Translation.ENGLISH_TRANSLITERATION, true),
								isTranslationEnabled(Translation.ENGLISH, true),
								isTranslationEnabled(Translation.PUNJABI_TRANSLATION, true),
								isTranslationEnabled(Translation.PUNJABI_TEEKA, true),
								isTranslationEnabled(Translation.FARIDKOT_TEEKA, true),
								isTranslationEnabled(Translation.HINDI_TRANSLATION, true),
								isTranslationEnabled(Translation.HINDI_TEEKA, true));
			}
			// The same tag is used by findFragmentByTag below, so the two must stay equal.
			transaction.replace(R.id.main_front_content_frame, mCurrentFragment, getFragmentPageViewTag());
			transaction.commit();
		} else {
			mCurrentFragment = (GurbaniViewFragment)getSupportFragmentManager().findFragmentByTag(getFragmentPageViewTag());
		}
		initCustomTitleBar(getString(R.string.app_name));
		showSnackBar(baniCoordinateLayout, "Recommended options menu \"up-arrow\" key, to go to first page. By default, the bani will open at last opened page.");
	}

	private void showSnackBar(View parentLayout, String message) {
		GurbaniSearchApplication mApp = (GurbaniSearchApplication) getApplicationContext();
		SharedPreferences preferences = mApp.getSharedPreferences();
		// The hint shows on each launch until the user taps the snackbar action, which stores
		// false under this key.
		if (preferences.getBoolean("key_show_sundergutka_interface_change_warning", true)) {
			Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG)
					.setAction("Don't show Again", (view) -> preferences.edit()
							.putBoolean("key_show_sundergutka_interface_change_warning", false).apply())
					.show();
		}
	}

	private void initCustomTitleBar(String leftTitleText) {
		//Custom Titlebar Settings
		ActionBar actionBar = getSupportActionBar();

		// Swaps the default title for a custom layout; the two text views looked up below exist
		// only after this call.
		actionBar.setCustomView(R.layout.custom_title_layout);
		actionBar.setDisplayShowCustomEnabled(true);

		TextView view1 = findViewById(R.id.title_main_text_view);
		view1.setText(leftTitleText);

		setTitleBarRightTitle(findViewById(R.id.custom_title_linearLayout), getRightTitle());
		// A value of 10000 hides the title progress bar.
		setTitleProgressBarProgress(10000);
	}

	private void setTitleBarRightTitle(View linearLayout, SpannableString rightTitleText) {
		TextView view2 = linearLayout.findViewById(R.id.title_sub_text_view);

		if (mFont == null) {
			mFont = new Font(this, "fonts/amrlipi_.ttf");
		}
		mFont.setFont(view2);
		mFont.setFontSize(view2, TypedValue.COMPLEX_UNIT_DIP, 16);
		view2.setText(rightTitleText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Refreshes the right title both in the action bar and in the title fragment, if one exists,
	 * so both show the same bani name.
	 */
	private void setTitleRight() {
		SpannableString rightTitleText = getRightTitle();
		setTitleBarRightTitle(findViewById(R.id.custom_title_linearLayout), rightTitleText);
		TitleFragment titleFragment = getTitleFragment();
		if (titleFragment != null) {
			titleFragment.setTitleRight(rightTitleText);
		}
	}

	private void setTitleProgressBarProgress(int progress) {
		if (getSupportActionBar() != null) {
			ProgressBar progressBar = findViewById(R.id.title_progress_bar);

			// A value of 10000 counts as complete: anything lower shows the bar and 10000 or more
			// hides it.
			if (progress < 10000) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String getLeftTitle() {
		return getString(R.string.app_name);
	}

	@Override
	public SpannableString getRightTitle() {
		SpannableString retVal;
		if (mBani != null) {
			String title = mBani.getDisplayName();
			retVal = new SpannableString(title);
			retVal.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Before KitKat the title is also made bold italic; on KitKat and later only the
			// yellow colour is applied.
			if (!BackwardsCompatibility.isKitKatOrLater()) {
				retVal.setSpan(new StyleSpan(Typeface.ITALIC), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				retVal.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		} else {
			retVal = new SpannableString("");
		}

		return retVal;
	}

	@Override
	protected SpannableString getInfoText() {
		return getInfoText(mBani);
	}

	/**
	 * Builds the info text piece by piece, recording a start and end offset for each piece as a
	 * pair, and then styles labels in serif and the bani title in the theme's Gurmukhi or Hindi
	 * font. For example, with a 20-character data source line, the pairs are (0,20) for that line,
	 * (20,34) for the 14-character "\nBani Title:- ", and for an 8-character title (34,42) in the
	 * unicode list.
	 */
	private SpannableString getInfoText(SunderGutkaBani bani) {
		SpannableString retVal;
		// Each list holds start and end offsets in turn, so entry i opens a span and entry i+1
		// closes it.
		final ArrayList<Integer> unicodeIndexes = new ArrayList<>(6);
		final ArrayList<Integer> nonUnicodeIndexes = new ArrayList<>(6);

		if (bani != null) {
			String infoText = "";
			int index;

			index = infoText.length();
			String dataSource = "Data Source:- " + DataSource.SUNDERGUTKA_PRECOMPILED_BANI.getDisplayName(this);
			infoText = infoText + dataSource;
			nonUnicodeIndexes.add(index);
			nonUnicodeIndexes.add(infoText.length());

			index = infoText.length();
			String baniTitle = "\nBani Title:- ";
			infoText = infoText + baniTitle;
			nonUnicodeIndexes.add(index);
			nonUnicodeIndexes.add(infoText.length());

			index = infoText.length();
			baniTitle = bani.getDisplayName();
			infoText = infoText + baniTitle;
			unicodeIndexes.add(index);
			unicodeIndexes.add(infoText.length());

			final GurbaniSearchApplication mApp = (GurbaniSearchApplication) getApplication();
			Theme theme = mApp.getAppearanceTheme();
			Typeface typeface;
			String typefacePath;
			Font font;
			// The title is drawn in the Hindi font when only Hindi text is enabled, otherwise in
			// the Gurmukhi font.
			if (mApp.isOnlyHindiTextEnabled()) {
				font = theme.getHindiFont();
			} else {
				font = theme.getGurmukhiFont();
			}

			typeface = font.getTypeface();
			typefacePath = font.getFontFullPath();

			final float largeTextPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
					getResources().getDisplayMetrics());
			// The pixel size is rounded up to a whole number for the spans; 16sp at a density
			// scale of 1.33 gives 21.28px, which becomes 22.
			final int largeTextPx2 = (int) Math.ceil(largeTextPx);

			retVal = new SpannableString(infoText);

			// Steps by two to read each start and end pair recorded above.
			for (int i = 0; i < nonUnicodeIndexes.size(); i += 2) {
				retVal.setSpan(
						new TextAppearanceSpan("serif", Typeface.NORMAL, largeTextPx2, null, null),
						nonUnicodeIndexes.get(i), nonUnicodeIndexes.get(i + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			for (int i = 0; i < unicodeIndexes.size(); i += 2) {
				retVal.setSpan(
						new CustomTypefaceSpan(typeface, typefacePath, Color.WHITE, largeTextPx2, null, null),
						unicodeIndexes.get(i), unicodeIndexes.get(i + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (!BackwardsCompatibility.isKitKatOrLater()) {
				retVal.setSpan(new StyleSpan(Typeface.ITALIC), 0, infoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				retVal.setSpan(new StyleSpan(Typeface.BOLD), 0, infoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		else {
			retVal = new SpannableString("");
		}
		return retVal;
	}

	@Override
	public boolean isRetainBaniViewFragment() {
		return true;
	}

	@Override
	protected long getShowcaseViewKey() {
		return 500;
	}

	@Override
	protected SearchMeta getSearchMetaForCurrentPosition(Line topVisibleLine) {
		if (mCurrentFragment != null) {
			return mCurrentFragment.getSearchMetaForCurrentPosition(topVisibleLine);
		}
		return null;
	}

	@Override
	protected TranslatableContentHandler getTranslatableContentHandler() {
		return null;
	}

	@Override
	protected boolean isAutoRejectSupported() {
		return true;
	}

	@Override
	public void setSoftwareLayerType() {
		setLayerTypeForContent(View.LAYER_TYPE_SOFTWARE);
	}

	@Override
	protected void reloadShabad(OnSearchMetaApplyListener l, long timeoutForLoadAnimationInMS) {
		mCurrentFragment.reloadShabad(l, timeoutForLoadAnimationInMS);
	}

	@Override
	public void onTopVisibleLineChanged(LineGroup<? extends Line> lineGroup, Line currentLine) {
		if (lineGroup != null) {
			// Each line group passed here is treated as a Sunder Gutka bani, so the title and
			// flavour list follow the bani being read.
			mBani = (SunderGutkaBani)lineGroup;

			// Passes this activity, which supplies getBaniFlavours, to mFrag so the flavour
			// choices reflect the new bani.
			mFrag.setBaniFlavours(this);
		}
		// Runs even when the line group is null, redrawing the title from the current mBani.
		setTitleRight();
	}

	private String getFragmentPageViewTag() {
		return "current_fragment";
	}

	/**
	 * Saved state is tried first so a recreated activity keeps the bani it was showing, then the
	 * launch intent extras. If neither has a bani it throws, so onCreate never continues with a
	 * null bani.
	 */
	private SunderGutkaBani getBaniFromIntent(Bundle savedInstanceState) {
		SunderGutkaBani newBani;
		if (savedInstanceState == null) {
			newBani = null;
		} else {
			newBani = (SunderGutkaBani) savedInstanceState.getSerializable(Constants.INTENT_DATA_BANI.getValue());
		}

		if (newBani == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				newBani = (SunderGutkaBani) extras.getSerializable(Constants.INTENT_DATA_BANI.getValue());
			}
			if (newBani == null) {
				throw new NullPointerException("Intent data passed to SunderGutkaPageViewActivity shouldn't be null");
			}
		}
		return newBani;
	}

	@Override
	public boolean onSearchRequested() {
		if (mCurrentFragment != null) {
			return mCurrentFragment.onSearchRequested();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
		// The home button opens or closes the sliding menu rather than going up.
		case android.R.id.home:
			// app icon in action bar clicked; toggle Slider.
			toggle();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onThrowFromCustomPluginWhileDoingLuceneSearchException(Throwable tr) {
		// No Op
		return false;
	}

	@Override
	protected boolean isSettingsEnabled() {
		return getDataSource().isSettingsEnabled();
	}

	@Override
	protected boolean isLarivaarTextSelectionEnabled() {
		return getDataSource().isLarivaarTextSelectionEnabled();
	}

	@Override
	protected boolean isVishraamsEnabled() {
		return getDataSource().haveVishraams();
	}

	@Override
	protected boolean isLanguageSelectionEnabled() {
		return getDataSource().isLanguageSelectionAvailable();
	}

	@Override
	protected boolean isTranslationPermitted(final Translation translation) {
		return false;
	}

	/**
	 * Asks the current data source whether a translation exists. The user-enabled flag is passed
	 * on only for the Punjabi translation, and any case not listed gives false.
	 */
	private boolean isTranslationEnabled(Translation translation, boolean checkIfEnabledByUser) {
		boolean retVal = false;

		switch (translation) {
		case ENGLISH:
			retVal = getDataSource().isEnglishTranslationAvailable();
			break;
		case ENGLISH_TRANSLITERATION:
			retVal = getDataSource().isEnglishTransliterationAvailable();
			break;
		case PUNJABI_TRANSLATION:
			retVal = getDataSource().isPunjabiTranslationAvailable(this, checkIfEnabledByUser);
			break;
        case PUNJABI_TEEKA:
			retVal = getDataSource().isPunjabiTeekaAvailable();
			break;
        case FARIDKOT_TEEKA:
			retVal = getDataSource().isFaridkotTeekaAvailable();
			break;
        case HINDI_TRANSLATION:
            retVal= getDataSource().isHindiTranslationAvailable();
            break;
		case HINDI_TEEKA:
			retVal= getDataSource().isHindiTeekaAvailable();
			break;
		default:
			break;
		}

		return retVal;
	}

	@Override
	public boolean isTransAvailable(Translation translation) {
		return isTranslationEnabled(translation, false);
	}

	@Override
	public String getPunjabiTeekaAuthor() {
		return getDataSource().getPunjabiTeekaAuthor();
	}

	@Override
	public String getPunjabiTranslationAuthor() {
		return getDataSource().getPunjabiTranslationAuthor();
	}

	@Override
	public String getFaridkotTeekaAuthor() {
		return getDataSource().getFaridkotTeekaAuthor();
	}

	@Override
	public String getHindiTeekaAuthor() {
		return getDataSource().getHindiTeekaAuthor();
	}

	@Override
	public String getHindiTranslationAuthor() {
		return getDataSource().getHindiTranslationAuthor();
	}

	@Override
	public void onBaniFlavourChanged(AbstractWheel wheel) {
		// Stores the chosen flavour under its primary bani ID, so that bani opens as this flavour
		// next time, then reloads with a 100 ms load animation timeout and no listener.
		LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(this);
		int selectorIndex = wheel.getCurrentItem();
		BaniFlavour baniFlavour = (BaniFlavour)((ArrayWheelAdapter)wheel.getViewAdapter()).getItem(selectorIndex);
		GurbaniSearchApplication mApp = (GurbaniSearchApplication) getApplicationContext();
		SQLiteDatabase db = mApp.getLineBookmarkDBSQLHelper().getReadableDatabase();
		dbManager.setOrUpdateBaniToOpen(db, SunderGutkaBani.getPrimaryBaniID(this, baniFlavour.mId), baniFlavour.mId);
		reloadShabad(null, 100);
	}

	@Override
	public Pair<Integer, ArrayList<BaniFlavour>> getBaniFlavours() {
		SunderGutkaBani primaryBani = SunderGutkaBani.getPrimaryBani(this, mBani.getId());
		ArrayList<SunderGutkaBani> baniArray = primaryBani.getAlternateBanis(this);
		int baniAdapterDefaultIndex = 0;
		ArrayList<BaniFlavour> baniFlavours = null;
		if (baniArray != null && baniArray.size() > 0) {
			baniFlavours = new ArrayList<>(baniArray.size());
			if (mBani.getId().contentEquals(primaryBani.getId())) {
				// Here the list is still empty, so this sets the index to 0, the primary's
				// position.
				baniAdapterDefaultIndex = baniFlavours.size();
			}
			baniFlavours.add(new BaniFlavour(primaryBani.getId(), primaryBani.getDisplayName(),
					primaryBani.getBaniFormat()));
			for (SunderGutkaBani baniFlavour : baniArray) {
				if (mBani.getId().contentEquals(baniFlavour.getId())) {
					baniAdapterDefaultIndex = baniFlavours.size();
				}
				baniFlavours.add(new BaniFlavour(baniFlavour.getId(), baniFlavour.getDisplayName(),
						baniFlavour.getBaniFormat()));
			}
		}

		if (baniFlavours != null) {
			//Default picker index and values
			return new Pair<>(baniAdapterDefaultIndex, baniFlavours);
		}
		return null;
	}

	/**
	 * Uses the precompiled Sunder Gutka source until the fragment has a line group iterator, then
	 * that iterator's source.
	 */
	private DataSource getDataSource() {
		DataSource baniDataSource = DataSource.SUNDERGUTKA_PRECOMPILED_BANI;
		if (mCurrentFragment != null) {
			LineGroupIterator iterator = mCurrentFragment.mLineGroupIterator;
			if (iterator != null) {
				baniDataSource = iterator.getDataSource();
			}
		}
		return baniDataSource;
	}
}
