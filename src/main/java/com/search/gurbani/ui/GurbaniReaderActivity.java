/*
 * Hosts a reader screen for one ReadableBani, taken from the restored state or the launch intent.
 * Depending on an application setting, it places either a page-curl fragment or an auto-scrolling
 * list fragment in the main content frame. The fragment reports its top visible line through
 * onTopVisibleLineChanged. The activity turns that line into a coloured right title and a
 * multi-line info text, in which labels and values get different fonts. Most base-class hooks
 * delegate either to the current fragment or to the DataSource that the nested ReadableBani enum
 * maps the bani to. The enum also supplies ids, display names, toast texts, line iterators and
 * translation support for each readable text.
 */
package com.search.gurbani.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.KoshSourceMeta;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.adaptors.BaniIterator;
import com.search.gurbani.adaptors.KoshWordIterator;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.PageIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.AmritKirtanLine;
import com.search.gurbani.lucene.DasamGranthLine;
import com.search.gurbani.lucene.KabitBhaiGurdasJiLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.fragments.GurbaniCurlViewFragment;
import com.search.gurbani.ui.fragments.GurbaniReadableBaniAutoScrollListViewFragment;
import com.search.gurbani.ui.fragments.GurbaniReadableBaniCurlViewFragment;
import com.search.gurbani.ui.fragments.GurbaniViewFragment;
import com.search.gurbani.ui.fragments.TitleFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;

import java.util.ArrayList;

/**
 * Implements both fragment listener interfaces, so either fragment type chosen in onCreate can
 * call back into this activity.
 */
public class GurbaniReaderActivity extends AbstractBaseSlidingMenuFullScreenFragmentActivity
		implements GurbaniCurlViewFragment.OnGurbaniCurlViewFragmentListener,GurbaniViewFragment.OnGurbaniViewFragmentListener {
	/**
	 * The fragment in main_front_content_frame. It is set in onCreate, either freshly built or
	 * found by tag after recreation, and most delegating hooks forward to it; only some of them
	 * check it for null.
	 */
	private GurbaniViewFragment mCurrentFragment = null;
	private ReadableBani mReadableBani = null;
	/**
	 * Created on the first non-null right title and reused for every later title update.
	 */
	private Font mFont = null;
    @Override
    protected long getShowcaseViewKey() {
        // Each bani gets its own key. The string hash is widened to long before 10 is added, so a
        // hash of Integer.MAX_VALUE gives 2147483657 instead of wrapping. With no bani the key is
        // plainly 10.
        if (mReadableBani != null) {
            return ("gurbani_reader_view_" + mReadableBani.getUniqueId()).hashCode() + 10L;
        }
        return 10L;
    }
    @Override
	protected void requestGranthViewContentLayout(boolean requested) {
		// Forwards only when the fragment is the curl type and curl view is still enabled; with
		// the list fragment the request is dropped.
		if (mCurrentFragment instanceof GurbaniReadableBaniCurlViewFragment && isCurlViewEnabled()) {
			((GurbaniReadableBaniCurlViewFragment) mCurrentFragment).requestContentLayout(requested);
		}
	}
	
	@Override
	protected boolean isCurlViewEnabled() {
		return ((GurbaniSearchApplication)getApplication()).isCurlViewEnabledForBani();
	}
	@Override
	protected int getContentLayoutResourceId() {
		// The same application flag picks the layout here and the fragment type in onCreate, so
		// the two stay consistent.
		if (isCurlViewEnabled()) {
			return super.getContentLayoutResourceId();
		}
		return R.layout.content_with_overlapping_title_layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Resolved before super.onCreate so the field is already set if an overridden hook runs
		// during base setup; isAutoRejectSupported and the DataSource hooks below dereference it
		// without a null check.
		mReadableBani = getReadableBaniFromIntent(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		// Only a fresh start builds and commits a fragment; after recreation the fragment manager
		// already holds the one added under "current_fragment", so it is looked up instead.
		if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    if (isCurlViewEnabled()) {
		    	// Both factories take the same arguments: the bani, the sehaj paath id (-1 when
		    	// absent), a key suffix and seven flags, each computed through
		    	// isTranslationPermitted, which runs the support check with permission checking
		    	// on.
		    	mCurrentFragment = GurbaniReadableBaniCurlViewFragment.newInstance(mReadableBani, getSehajPaathIdFromIntent(), "_readable_bani" , isTranslationPermitted(Translation.ENGLISH_TRANSLITERATION), isTranslationPermitted(Translation.ENGLISH), 
		            isTranslationPermitted(Translation.PUNJABI_TRANSLATION), isTranslationPermitted(Translation.PUNJABI_TEEKA), isTranslationPermitted(Translation.FARIDKOT_TEEKA),
		            isTranslationPermitted(Translation.HINDI_TRANSLATION), isTranslationPermitted(Translation.HINDI_TEEKA));
		    } else {
			    mCurrentFragment = GurbaniReadableBaniAutoScrollListViewFragment.newInstance(mReadableBani, getSehajPaathIdFromIntent(), "_readable_bani" , isTranslationPermitted(Translation.ENGLISH_TRANSLITERATION), isTranslationPermitted(Translation.ENGLISH), 
			            isTranslationPermitted(Translation.PUNJABI_TRANSLATION), isTranslationPermitted(Translation.PUNJABI_TEEKA), isTranslationPermitted(Translation.FARIDKOT_TEEKA),
			            isTranslationPermitted(Translation.HINDI_TRANSLATION), isTranslationPermitted(Translation.HINDI_TEEKA));
		    }
			
            // This tag must match the findFragmentByTag lookup in the else branch, or the fragment
            // is lost after recreation.
            ft.replace(R.id.main_front_content_frame, mCurrentFragment, "current_fragment");
	        ft.commit();
		} else {
			mCurrentFragment = (GurbaniViewFragment)getSupportFragmentManager().findFragmentByTag("current_fragment");
		}
		
		// Runs after either branch, so the bani name is the first right title before any line has
		// been reported.
		initCustomTitleBar(getString(R.string.app_name), mReadableBani.getDisplayName(this));
	}

	@Override
	protected boolean isAutoRejectSupported() {
		// Dereferences mReadableBani directly; the result is false only for SHABAD_KOSH.
		return mReadableBani.isAutoRejectSupported();
	}
	
	@Override
	public String getLeftTitle() {
		return getString(R.string.app_name);
	}

	/**
	 * Returns null while no fragment exists, and callers then fall back to the bani name.
	 */
	private Line getTopLineInVisibleRange() {
		if (mCurrentFragment != null) {
			return mCurrentFragment.getTopLineInVisibleRange();
		}
		return null;
	}
	
	@Override
    protected TranslatableContentHandler getTranslatableContentHandler() {
        return mCurrentFragment;
    }

	private void initCustomTitleBar(String leftTitle, String rightTitle) {
		ActionBar actionBar = getSupportActionBar();
		// The custom view must be set before the findViewById calls below, because the title text
		// views come from that layout.
		actionBar.setCustomView(R.layout.custom_title_layout); 
	 		 
		actionBar.setDisplayShowCustomEnabled(true);
		
		TextView textView = (TextView)findViewById(R.id.title_main_text_view);
		textView.setText(leftTitle);
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.custom_title_linearLayout);
		SpannableString rightSpannaleString = new SpannableString(rightTitle);
		rightSpannaleString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, rightTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Bold is added only when BackwardsCompatibility reports a release older than KitKat;
		// newer releases keep just the yellow colour.
		if (!BackwardsCompatibility.isKitKatOrLater()) { 
			rightSpannaleString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, rightTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}	
		setTitleBarRightTitle(linearLayout, rightSpannaleString);
		// A value of 10000 hides the title progress bar.
		setTitleProgressBarProgress(10000);
	}
	
	/**
	 * Shows the spannable in title_sub_text_view with the shared mFont at 16 dip; a null spannable
	 * hides that view instead.
	 */
	private void setTitleBarRightTitle(View view, SpannableString rightSpannaleString) {
		TextView textView = (TextView)view.findViewById(R.id.title_sub_text_view);
		if (rightSpannaleString != null) {
			if (mFont == null) {
				mFont = new Font(this, "fonts/amrlipi_".concat(".ttf")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			mFont.setFont(textView);
			mFont.setFontSize(textView, TypedValue.COMPLEX_UNIT_DIP, 16f);
			textView.setText(rightSpannaleString, TextView.BufferType.SPANNABLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public SpannableString getRightTitle() {
		return getRightTitle(getTopLineInVisibleRange());
	}
	
	/**
	 * Picks a short locator for the line's data source. It uses the page number for SGGS and Amrit
	 * Kirtan, the bani for Dasam Granth, the vaar and pauri indices for Vaar, the kabit index, a
	 * prose title for Bhai Nand Lal Ji prose, and the bani name for Kosh. A line from any other
	 * data source leaves the empty string.
	 */
	private SpannableString getRightTitle(Line topLineInVisibleRange) {
		String rightTitle = ""; //$NON-NLS-1$
		if (topLineInVisibleRange != null) {
			DataSource dataSource = DataSource.getDataSource(topLineInVisibleRange);
			if (DataSource.SGGS == dataSource) {
			    rightTitle = "AMg: " + ((SGGSLine)topLineInVisibleRange).getPageNumber(); //$NON-NLS-1$
			} else if (DataSource.DASAM_GRANTH == dataSource) {
				rightTitle = ((DasamGranthLine)topLineInVisibleRange).getBani();
			} else if (DataSource.VAAR == dataSource) {
				final VaarLine vaarLine = (VaarLine)topLineInVisibleRange;
				rightTitle = "vwr: " + vaarLine.getVaarIndex() + ", pauVI: " + vaarLine.getPauriIndex(); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (DataSource.KABIT_BHAIGURDASJI == dataSource) {
				rightTitle = "kibq: " + ((KabitBhaiGurdasJiLine)topLineInVisibleRange).getKabitIndex(); //$NON-NLS-1$
			} else if (DataSource.PROSE_BHAINANDLALJI == dataSource) {
				final String proseGroupId = topLineInVisibleRange.getGroupId(); 
				final String proseId = ((ProseVersesBhaiNandLalJiLine)topLineInVisibleRange).getProseIndex();
				// Rahitnama prose shows only the group's title; other prose types append the prose
				// index after a colon.
				if (Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue().equals(Shabad.getProseType(proseGroupId))) {
				    rightTitle = Shabad.getProseTitleGurmukhi(proseGroupId, false);
				} else {
				    rightTitle = Shabad.getProseTitleGurmukhi(proseGroupId, false) + ": " + proseId; //$NON-NLS-1$
				}
			} else if (DataSource.KOSH == dataSource) {
				rightTitle = mReadableBani.getDisplayName(this);
			} else if (DataSource.AMRIT_KIRTAN == dataSource) {
				rightTitle = "AMimRq kIrqn AMg: " + ((AmritKirtanLine)topLineInVisibleRange).getPageNumber();
			}
		} else if (mReadableBani != null) {
		    rightTitle = mReadableBani.getDisplayName(this);
		}
		SpannableString spannable = new SpannableString(rightTitle);
		// Spans over 0..length are valid even on an empty string, so every path returns a usable
		// spannable.
		spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, rightTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!BackwardsCompatibility.isKitKatOrLater()) { 
			spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, rightTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
	/**
	 * Pushes the same spannable to both the action bar title and the title fragment, when one
	 * exists, so the two never show different locators.
	 */
	private void setTitleRight(Line lineInVisibleRange) {
		SpannableString titleRightSpannableString = getRightTitle(lineInVisibleRange);
		setTitleBarRightTitle((LinearLayout)findViewById(R.id.custom_title_linearLayout), titleRightSpannableString);
		TitleFragment titleFragment = getTitleFragment();
		if (titleFragment != null) {
			titleFragment.setTitleRight(titleRightSpannableString);
		}
	}
	/**
	 * Only the 10000 threshold matters: 9999 shows the bar and 10000 hides it. A layout without
	 * the bar view is ignored.
	 */
	private void setTitleProgressBarProgress(final int progress) {
		final ProgressBar titleProgressBar = (ProgressBar)findViewById(R.id.title_progress_bar);
		if (titleProgressBar != null) {
			if (progress < 10000) {
				titleProgressBar.setVisibility(View.VISIBLE);
			} else {
				titleProgressBar.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected SpannableString getInfoText() {
		return getInfoText(getTopLineInVisibleRange());
	}
	
	/**
	 * Builds a newline-separated label/value text for the top line while recording which character
	 * ranges are English labels and which are script values. The two ranges are then styled with
	 * different fonts. With no line it falls back to the yellow bani name, and with neither it
	 * returns an empty spannable.
	 */
	private SpannableString getInfoText(Line topLineInVisibleRange) {
		// Each list holds start and end offset pairs appended by updateSpan, so their sizes are
		// always even; 6 is only an initial capacity.
		final ArrayList<Integer> gurmukhiRanges = new ArrayList<Integer>(6);
		final ArrayList<Integer> englishRanges = new ArrayList<Integer>(6);
		String displayStr = "";
		if (topLineInVisibleRange != null) {
			DataSource dataSource = DataSource.getDataSource(topLineInVisibleRange);
			if (DataSource.SGGS == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				// Starting from an empty string, adding "Data Source:- " (14 characters) records
				// the pair 0,14. The next value then starts at offset 14.
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				displayStr = updateSpan(displayStr,
						dataSource.getDisplayName(this), gurmukhiRanges);
				final SGGSLine sggsLine  = ((SGGSLine)topLineInVisibleRange);
				displayStr = updateSpan(displayStr, "\nAng:- ", englishRanges);
				displayStr = updateSpan(displayStr, sggsLine.getPageNumber(), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nAuthor:- ", englishRanges);
				displayStr = updateSpan(displayStr, sggsLine.getAuthor(), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nRaag:- ", englishRanges);
				displayStr = updateSpan(displayStr, sggsLine.getRaag(), gurmukhiRanges);
			} else if (DataSource.DASAM_GRANTH == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				displayStr = updateSpan(displayStr,
						dataSource.getDisplayName(this), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nBani:- ", englishRanges);
				final DasamGranthLine dasamGranthLine  = ((DasamGranthLine)topLineInVisibleRange);
				final String baniName = dasamGranthLine.getBani();
				displayStr = updateSpan(displayStr, baniName, gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nAuthor:- ", englishRanges);
				displayStr = updateSpan(displayStr, dasamGranthLine.getAuthor(), gurmukhiRanges);
				
				// The raag line is skipped when it is empty; otherwise its label would appear with
				// no value.
				if (!TextUtils.isEmpty(dasamGranthLine.getRaag())) {
				    displayStr = updateSpan(displayStr, "\nPorse Type:- ", englishRanges);
				    displayStr = updateSpan(displayStr, dasamGranthLine.getRaag(), gurmukhiRanges);
				}
			} else if (DataSource.VAAR == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				displayStr = updateSpan(displayStr,
						dataSource.getDisplayName(this), gurmukhiRanges);
				
				final VaarLine vaarLine  = ((VaarLine)topLineInVisibleRange);
				final String vaarIndex = vaarLine.getVaarIndex();
				final String pauriNo = vaarLine.getPauriIndex();
				
				// The vaar and pauri numbers are joined into the label text, so they are styled as
				// English.
				displayStr = updateSpan(displayStr, "\nVaar:- " + vaarIndex + ", Pauri:- " + pauriNo, englishRanges); //$NON-NLS-1$ //$NON-NLS-2$
				
				displayStr = updateSpan(displayStr, "\nAuthor:- ", englishRanges);
				displayStr = updateSpan(displayStr, vaarLine.getAuthor(), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nRaag:- ", englishRanges);
				displayStr = updateSpan(displayStr, vaarLine.getRaag(), gurmukhiRanges);
			} else if (DataSource.KABIT_BHAIGURDASJI == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				displayStr = updateSpan(displayStr,
						dataSource.getDisplayName(this), gurmukhiRanges);
				
				final KabitBhaiGurdasJiLine kabitBhaiGurdasJiLine  = ((KabitBhaiGurdasJiLine)topLineInVisibleRange);
				final String kabitNo = kabitBhaiGurdasJiLine.getKabitIndex();
				
				displayStr = updateSpan(displayStr, "\nKabit:- " + kabitNo, englishRanges); //$NON-NLS-1$ //$NON-NLS-2$
				
				displayStr = updateSpan(displayStr, "\nAuthor:- ", englishRanges);
				displayStr = updateSpan(displayStr, kabitBhaiGurdasJiLine.getAuthor(), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nRaag:- ", englishRanges);
				displayStr = updateSpan(displayStr, kabitBhaiGurdasJiLine.getRaag(), gurmukhiRanges);
			} else if (DataSource.PROSE_BHAINANDLALJI == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				// Prose uses the bani display name instead of the data source name, which tells
				// the five prose types apart.
				displayStr = updateSpan(displayStr,
						mReadableBani.getDisplayName(this), gurmukhiRanges);
				
				final String proseGroupId = topLineInVisibleRange.getGroupId(); 
				final ProseVersesBhaiNandLalJiLine proseBhaiNandLalJiLine  = ((ProseVersesBhaiNandLalJiLine)topLineInVisibleRange);
				final String proseNo = proseBhaiNandLalJiLine.getProseIndex();
				
				// Only gazal prose gets a numbered line; other prose types go straight to author
				// and raag.
				if (Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue().equals(Shabad.getProseType(proseGroupId))) {
					displayStr = updateSpan(displayStr, "\nGazal:- " + proseNo, englishRanges); //$NON-NLS-1$
				}
				
				displayStr = updateSpan(displayStr, "\nAuthor:- ", englishRanges);
				displayStr = updateSpan(displayStr, proseBhaiNandLalJiLine.getAuthor(), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nRaag:- ", englishRanges);
				displayStr = updateSpan(displayStr, proseBhaiNandLalJiLine.getRaag(), gurmukhiRanges);
			} else if (DataSource.KOSH == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				displayStr = updateSpan(displayStr,
						dataSource.getDisplayName(this), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nAuthor:- ", englishRanges);
				// The Kosh author is added to the English ranges, unlike the other sources, which
				// use the script font for authors.
				displayStr = updateSpan(displayStr, ((KoshLine)topLineInVisibleRange).getAuthor(), englishRanges);
				
				KoshSourceMeta koshSourceMeta = (KoshSourceMeta)LuceneSearch.getStaticSourceMeta(DataSource.KOSH);
				displayStr = updateSpan(displayStr, "\nWord Index:- ", englishRanges);
				// The group id is a zero-based word number, shown one-based over the total. For
				// example, group "0" with 500 words reads "1/500". A non-numeric id throws
				// NumberFormatException.
				displayStr = updateSpan(displayStr, ((Long.parseLong(topLineInVisibleRange.getGroupId())) + 1) + "/" + koshSourceMeta.mNumberOfWords, englishRanges); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (DataSource.AMRIT_KIRTAN == dataSource) {
				final String DATA_SOURCE_NAME = "Data Source:- ";
				displayStr = updateSpan(displayStr, DATA_SOURCE_NAME, englishRanges);
				displayStr = updateSpan(displayStr,
						dataSource.getDisplayName(this), gurmukhiRanges);
				final AmritKirtanLine amritKirtanLine  = ((AmritKirtanLine)topLineInVisibleRange);
				
				displayStr = updateSpan(displayStr, "\nAng:- ", englishRanges);
				displayStr = updateSpan(displayStr, amritKirtanLine.getPageNumber(), gurmukhiRanges);
				
				displayStr = updateSpan(displayStr, "\nSection:- ", englishRanges);
				// The section name is styled as English text.
				displayStr = updateSpan(displayStr, amritKirtanLine.getChapter().getSection(), englishRanges);
			}

			final GurbaniSearchApplication application = (GurbaniSearchApplication)getApplication();
			final Theme appearanceTheme = application.getAppearanceTheme();
			final Font gurmukhiFont;
			// Values use the theme's Hindi font when only Hindi text is enabled, and its Gurmukhi
			// font otherwise.
			if (application.isOnlyHindiTextEnabled()) {
				gurmukhiFont = appearanceTheme.getHindiFont();
			} else {
			    gurmukhiFont = appearanceTheme.getGurmukhiFont();
			}
			
			// 16sp is converted to pixels and rounded up; at a scaled density of 1.5 this gives
			// 24.
			int defaultItemTextSize = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

			SpannableString spannableString = new SpannableString(displayStr);
			// Steps by two, reading each start and end pair recorded by updateSpan.
			for (int index = 0; index < englishRanges.size(); index=index+2) {
				spannableString.setSpan( new TextAppearanceSpan("serif",
						android.graphics.Typeface.NORMAL, defaultItemTextSize, null, null),
						englishRanges.get(index),englishRanges.get(index+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			for (int index = 0; index < gurmukhiRanges.size(); index=index+2) {
				spannableString.setSpan( new CustomTypefaceSpan(gurmukhiFont.getTypeface(), gurmukhiFont.getFontFullPath(), Color.WHITE,
						defaultItemTextSize, null, null), gurmukhiRanges.get(index),gurmukhiRanges.get(index+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Before KitKat, the whole text is also made italic and bold.
			if (!BackwardsCompatibility.isKitKatOrLater()) { 
				spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, displayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, displayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannableString;
		}
		// This is reached only when there is no top line.
		if (mReadableBani != null) {
			displayStr = mReadableBani.getDisplayName(this);
			SpannableString spannable = new SpannableString(displayStr);
			spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, displayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!BackwardsCompatibility.isKitKatOrLater()) { 
			    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, displayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannable;
		}
		return new SpannableString("");
	}
	/**
	 * Appends textToAdd and records its start and end offsets as one pair. Empty text adds neither
	 * text nor offsets, which keeps the pairs aligned. The text must not be null, because its
	 * length is read first.
	 */
	private String updateSpan(String source, String textToAdd, ArrayList<Integer> spanRanges) {
		if (textToAdd.length() > 0) {
			spanRanges.add(source.length());
			source += textToAdd;
			spanRanges.add(source.length());
		}
		return source;
	}
	
	@Override
	protected SearchMeta getSearchMetaForCurrentPosition(Line topLine) {
		if (mCurrentFragment != null) {
			return mCurrentFragment.getSearchMetaForCurrentPosition(topLine);
		}
		return null;
	}
	
	@Override
	public void setSoftwareLayerType() {
		setLayerTypeForContent(View.LAYER_TYPE_SOFTWARE);
	}

	/**
	 * Returns -1 when there are no extras or the id key is missing.
	 */
	private long getSehajPaathIdFromIntent() {
		final Bundle extras = getIntent().getExtras();
		long sehajPaathId = -1;
		if (extras != null) {
			sehajPaathId = extras.getLong("com.search.gurbani.ui.GurbaniReaderActivity.INTENT_DATA_SEHAJ_PAATH.ID", -1);
		}
		return sehajPaathId;
	}
	
	/**
	 * Prefers the restored bundle, then the launching intent's extras, both under the
	 * INTENT_DATA_BANI key.
	 */
	private ReadableBani getReadableBaniFromIntent(Bundle savedInstanceState) {
	    ReadableBani readableBani = (savedInstanceState == null) ? null : (ReadableBani)savedInstanceState.getSerializable(Constants.INTENT_DATA_BANI.getValue());
        
	    if (readableBani == null) {
	        final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                readableBani = ((ReadableBani)extras.getSerializable(Constants.INTENT_DATA_BANI.getValue()));
            }
            if (readableBani == null) {
                // Neither source held a bani. Failing here stops onCreate before the many
                // unchecked uses of mReadableBani.
                throw new NullPointerException("Intent data passed to " + GurbaniReaderActivity.class.getSimpleName() + " shouldn't be null");
            }
        }
        return readableBani;
	}
	
	@Override
	public boolean onSearchRequested() {
		if (mCurrentFragment != null) {
			return mCurrentFragment.onSearchRequested();
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button calls the inherited toggle() and consumes the event; other items are
		// left unhandled.
		case android.R.id.home: 
			toggle();
			return true;
		default:
			return false;
		}
	}
	
	@Override
	protected void reloadShabad(OnSearchMetaApplyListener searchMetaApplyListener, long highlightedLineOrPageId) {
		// Unlike the other delegating hooks, this dereferences mCurrentFragment without a null
		// check.
		mCurrentFragment.reloadShabad(searchMetaApplyListener, highlightedLineOrPageId);
	}
	
	 @Override
     public void onTopVisibleLineChanged(LineGroup<? extends Line> page, Line topLineInVisibleRange) {
	     // Refreshes the right title each time the fragment reports a new top visible line.
	     setTitleRight(topLineInVisibleRange);
	 }
	 
	@Override
	public boolean onThrowFromCustomPluginWhileDoingLuceneSearchException(Throwable search) {
		if (search instanceof java.lang.NumberFormatException) {
			Toast.makeText(this, "Please enter integer", Toast.LENGTH_SHORT).show();
			return true;
		}
		// Other runtime exceptions are rethrown unchanged, except MediaNotMountedException, which
		// goes to the storage check below.
		if ((search instanceof java.lang.RuntimeException && !(search instanceof MediaNotMountedException))) {
			throw (java.lang.RuntimeException)search;
		}
		if (((search instanceof java.io.IOException) || (search instanceof MediaNotMountedException))) {
			// If storage is not mounted, message 5 is posted to the inherited handler, after
			// removing any pending one so that only one stays queued. If storage is mounted, the
			// I/O failure is wrapped and rethrown.
			if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) == false) {
				mPrivateHandler.removeMessages(5);
				mPrivateHandler.sendEmptyMessage(5);
			} else {
				throw new java.lang.RuntimeException(search);
			}
			return true;
		}
		// Any remaining throwable, checked or Error, is wrapped in a RuntimeException.
		throw new java.lang.RuntimeException(search);
	}
	
	@Override
    public void onOpen() {
        super.onOpen();
    }
    
    /**
     * Lists each text this screen can read. Each constant maps to a DataSource, a line iterator,
     * an entity id for that iterator, a display name and its translation support.
     */
    public static enum ReadableBani {
    	SGGS(com.search.gurbani.Constants.SRI_GURU_GRANTH_SAHIB.getValue()), VAARAN(com.search.gurbani.Constants.VAARAN.getValue()), KABIT_BHAI_GURDAS_JI(com.search.gurbani.Constants.KABIT_BHAI_GURDAS_JI.getValue()),
    	SRI_DASAM_GRANTH(com.search.gurbani.Constants.SRI_DASAM_GRANTH.getValue()), ZAFARNAMA(com.search.gurbani.Constants.ZAFARNAMA.getValue()), AKAL_USTAT(com.search.gurbani.Constants.AKAL_USTAT.getValue()), 
    	GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI(com.search.gurbani.Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue()),
    	RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI(com.search.gurbani.Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue()),
    	TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI(com.search.gurbani.Constants.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue()),
    	GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI(com.search.gurbani.Constants.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue()),
    	ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI(com.search.gurbani.Constants.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue()),
	    SHABAD_KOSH(com.search.gurbani.Constants.SHABAD_KOSH.getValue());
    	
    	/**
    	 * The Constants value passed in, returned as both id and unique id.
    	 */
    	String value;
    	private ReadableBani(String value) {
    		this.value = value;
    	}

    	/**
    	 * Same as getId; the activity uses it to build a per-bani showcase key.
    	 */
    	public String getUniqueId() {
		    return getId();
    	}
        public String getId() {
			return value;
		}
        
        /**
         * Supplies the entity id that iterators read through a method reference: "1" for the four
         * paged sources, "0" for SHABAD_KOSH, the Constants value for each prose type, and a fixed
         * string for ZAFARNAMA and AKAL_USTAT.
         */
        private String getSearchedEntityId() {
        	switch (this) {
        	case SGGS: return "1";
        	case VAARAN: return "1";
        	case KABIT_BHAI_GURDAS_JI: return "1";
        	case SRI_DASAM_GRANTH: return "1";
        	case ZAFARNAMA: return "z&rnwmw";
        	case AKAL_USTAT: return "Akwl ausqq";
        	case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI: return com.search.gurbani.Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        	case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return com.search.gurbani.Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        	case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return com.search.gurbani.Constants.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        	case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return com.search.gurbani.Constants.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        	case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return com.search.gurbani.Constants.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        	case SHABAD_KOSH: return "0";
        	default: return "1";
        	}
        }
        
        /**
         * The five whole-source constants take their DataSource's name; the seven single-bani
         * constants use their own string resources.
         */
        public String getDisplayName(Context context) {
        	switch (this) {
        	case SGGS:
        	case VAARAN:
        	case KABIT_BHAI_GURDAS_JI:
        	case SRI_DASAM_GRANTH:
        	case SHABAD_KOSH:
        		return getDataSource().getDisplayName(context);
        	case ZAFARNAMA: return context.getString(R.string.zafarnama_gurmukhi);
        	case AKAL_USTAT: return context.getString(R.string.akal_ustat_gurmukhi);
        	case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI: return context.getString(R.string.gazal_bhai_nand_lalji_gurmukhi);
        	case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return context.getString(R.string.rahitnama_bhai_nand_lalji_gurmukhi);
        	case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return context.getString(R.string.tankahnama_bhai_nand_lalji_gurmukhi);
        	case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return context.getString(R.string.ganjnama_bhai_nand_lalji_gurmukhi);
        	case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return context.getString(R.string.zindageenama_bhai_nand_lalji_gurmukhi);
        	// Every current constant has a case, so this is reached only by a constant added
        	// without one.
        	default: return "...";
        	}
        }
        
        /**
         * Builds the scoped-search hint. Every current constant has a case, so the empty string is
         * returned only for a constant added without one.
         */
        public String getToastMessage(String searchText) {
        	String toast = "";
        	switch (this) {
        	case SGGS: toast = "Search By " + searchText + " in currently loaded SGGS Ang.\nFor full search, use search screen.";
        	    break;
        	case VAARAN: toast = "Search By " + searchText + " in currently loaded Vaaran.\nFor full search, use search screen.";
        	    break;
        	case KABIT_BHAI_GURDAS_JI: toast = "Search By " + searchText + " in currently loaded Kabit.\nFor full search, use search screen.";
        	    break;
        	case SRI_DASAM_GRANTH: toast = "Search By " + searchText + " in currently loaded Sri Dasam Granth Ang.\nFor full search, use search screen.";
        	    break;
        	case ZAFARNAMA:
        	case AKAL_USTAT:
        	case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI:
        	case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
        	case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
        	case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
        	case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: toast = "Search By " + searchText + " in currently loaded Bani";
        	    break;
        	case SHABAD_KOSH: toast = "Search By " + searchText + " in Shabad Kosh";
        		break;
        	}
        	return toast;
        }
        /**
         * Paged sources get a PageIterator and single banis a BaniIterator, both with the mapped
         * DataSource. SHABAD_KOSH gets a KoshWordIterator that takes no DataSource. Null is
         * returned only for an unlisted constant.
         */
        public LineGroupIterator getIterator(Context context, Handler privateHandler) {
		    switch (this) {
		    case SGGS:
		    case VAARAN: 
		    case KABIT_BHAI_GURDAS_JI: 
		    case SRI_DASAM_GRANTH: 
		        return new PageIterator(context, privateHandler, this::getSearchedEntityId, getDataSource());
		    case ZAFARNAMA: 
		    case AKAL_USTAT: 
		    case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI: 
		    case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
		    case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
		    case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
		    case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
		        return new BaniIterator(context, privateHandler, this::getSearchedEntityId, getDataSource());
		    case SHABAD_KOSH: 
		    	return new KoshWordIterator(context, privateHandler, this::getSearchedEntityId);
		    default: 
		        return null;
		    }
		}
        
        /**
         * ZAFARNAMA and AKAL_USTAT share DASAM_GRANTH, and all five prose types share
         * PROSE_BHAINANDLALJI. Null follows only for an unlisted constant, and callers dereference
         * the result directly.
         */
        private DataSource getDataSource() {
        	switch (this) {
        	case SGGS: return DataSource.SGGS;
        	case VAARAN: return DataSource.VAAR;
        	case KABIT_BHAI_GURDAS_JI: return DataSource.KABIT_BHAIGURDASJI;
        	case SRI_DASAM_GRANTH: 
        	case ZAFARNAMA: 
        	case AKAL_USTAT: return DataSource.DASAM_GRANTH;
        	case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI: 
        	case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
        	case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
        	case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: 
        	case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return DataSource.PROSE_BHAINANDLALJI;
        	case SHABAD_KOSH: return DataSource.KOSH;
        	}
        	return null;
        }
	    
	    public boolean isTranslationSupported(Activity activity, Translation translation) {
	        return isTranslationSupported(activity, translation, false);
	    }
        
        /**
         * Transliteration is decided per constant here; every other translation is decided by the
         * mapped DataSource. Only the Punjabi translation check uses the activity and
         * checkForPermission.
         */
        public boolean isTranslationSupported(Activity activity, Translation translation, boolean checkForPermission) {
            switch (translation) {
            case ENGLISH: return getDataSource().isEnglishTranslationAvailable();
            case ENGLISH_TRANSLITERATION:
                switch (this) {
                case SGGS:
                case VAARAN:
                case SRI_DASAM_GRANTH:
                case ZAFARNAMA:
                case AKAL_USTAT:
                case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
                case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
                case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
                // KABIT_BHAI_GURDAS_JI, GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI and SHABAD_KOSH fall to
                // the default and report no transliteration.
                case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI: return true;
                default: return false;
                }
            case PUNJABI_TRANSLATION: return getDataSource().isPunjabiTranslationAvailable(activity, checkForPermission);
            case PUNJABI_TEEKA: return getDataSource().isPunjabiTeekaAvailable();
            case FARIDKOT_TEEKA: return getDataSource().isFaridkotTeekaAvailable();
            case HINDI_TRANSLATION: return getDataSource().isHindiTranslationAvailable();
            case HINDI_TEEKA: return getDataSource().isHindiTeekaAvailable();
            default: return false;
            }
        }
        /**
         * Differs from isTranslationSupported only in passing checkForPermission as true.
         */
        public boolean isTranslationPermitted(Activity activity, Translation translation) {
            return isTranslationSupported(activity, translation, true);
        }
		/**
		 * Auto-reject is turned off only for SHABAD_KOSH.
		 */
		private boolean isAutoRejectSupported() {
			return (SHABAD_KOSH != this);
		}
    }

	@Override
	protected boolean isSettingsEnabled() {
		// These settings and author hooks read the bani's DataSource without a null check, so they
		// rely on onCreate having set mReadableBani.
		return mReadableBani.getDataSource().isSettingsEnabled();
	}
	@Override
	protected boolean isLarivaarTextSelectionEnabled() {
	    return mReadableBani.getDataSource().isLarivaarTextSelectionEnabled();
	}
	@Override
    protected boolean isVishraamsEnabled() {
        return mReadableBani.getDataSource().haveVishraams();
    }
	@Override
	protected boolean isLanguageSelectionEnabled() {
		return mReadableBani.getDataSource().isLanguageSelectionAvailable();
	}
	/**
	 * Null-guarded support check that skips permission checking.
	 */
	@Override
	public boolean isTransAvailable(Translation translation) {
		return mReadableBani != null && mReadableBani.isTranslationSupported(this, translation);
	}
	/**
	 * Null-guarded check with permission checking; onCreate uses it to build the fragment's flags.
	 */
	@Override
	protected boolean isTranslationPermitted(Translation translation)
	{
	    return mReadableBani != null && mReadableBani.isTranslationPermitted(this, translation);
	}
	@Override
	public String getPunjabiTeekaAuthor() {
		return mReadableBani.getDataSource().getPunjabiTeekaAuthor();
	}
	@Override
	public String getPunjabiTranslationAuthor() {
		return mReadableBani.getDataSource().getPunjabiTranslationAuthor();
	}
	@Override
	public String getFaridkotTeekaAuthor() {
		return mReadableBani.getDataSource().getFaridkotTeekaAuthor();
	}
	@Override
	public String getHindiTeekaAuthor() {
		return mReadableBani.getDataSource().getHindiTeekaAuthor();
	}
	@Override
	public String getHindiTranslationAuthor() {
		return mReadableBani.getDataSource().getHindiTranslationAuthor();
	}
	/**
	 * Always true for this screen.
	 */
	@Override
	public boolean isRetainBaniViewFragment() {
		return true;
	}
}
