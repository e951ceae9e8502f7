/*
 * Shows a compiled pothi bani inside a PothiBaniViewFragment hosted by the sliding-menu
 * full-screen base activity. The bani to open is read from saved state or intent extras before the
 * base onCreate runs. The fragment is created on first launch and found again by its tag after
 * recreation. getLoadedBani prefers the bani the fragment has loaded and falls back to the
 * requested one; the title text, info text, vishraam and translation flags and author lists are
 * all built from that bani and its constituent data sources. Search, reload and translation hooks
 * are passed straight to the fragment.
 */
package com.search.gurbani.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.fragments.PothiBaniViewFragment;
import com.search.gurbani.ui.fragments.TitleFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;

import java.util.ArrayList;
import java.util.function.Function;

public class PothiPageViewActivity extends AbstractBaseSlidingMenuFullScreenFragmentActivity implements
        PothiBaniViewFragment.OnPothiBaniViewListener {
    /**
     * Assigned only in onCreate. getSearchMetaForCurrentPosition, reloadShabad, onSearchRequested
     * and getTranslatableContentHandler use it without a null check, so they depend on onCreate
     * having run.
     */
    protected PothiBaniViewFragment mPageViewFragment = null;
    /**
     * Bani requested through saved state or the intent; getLoadedBani uses it whenever the
     * fragment has no loaded bani of its own.
     */
    protected PothiLightWeightBani mBaniToOpen = null;
    /**
     * Created lazily on the first title refresh and reused after that, so the font is built only
     * once.
     */
    private Font mFont = null;

    @Override
    protected void requestGranthViewContentLayout(boolean isOverlap) {
        // Only the curl view of an existing fragment can be asked to lay out; before onCreate
        // assigns the fragment, the request is dropped.
        if (null != mPageViewFragment) {
            mPageViewFragment.getCurlView().requestContentLayout(isOverlap);
        }
    }

    @Override
    public boolean isCurlViewEnabled() {
        return ((GurbaniSearchApplication) getApplication()).isCurlViewEnabledForPothiCompiledBani();
    }

    @Override
    protected int getContentLayoutResourceId() {
        // Without the curl view, the layout with an overlapping title is used instead of the base
        // default.
        return isCurlViewEnabled() ? super.getContentLayoutResourceId() : R.layout.content_with_overlapping_title_layout;
    }

    @Override
    public void onCreate(Bundle state) {
        // Read before super.onCreate so that getLoadedBani already has a fallback bani if the base
        // class calls any of the overridden hooks while it is being created.
        mBaniToOpen = getBaniFromIntent(state);
        super.onCreate(state);

        if (null == state) {
            // This transaction is needed only for the first time. Later, Android will automatically attempt to load
            // any pre-existing fragments from the FragmentManager.
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            // The isTranslationPermitted arguments are evaluated before mPageViewFragment is
            // assigned, so at this point they are worked out from mBaniToOpen through
            // getLoadedBani.
            fm.replace(R.id.main_front_content_frame,
                    mPageViewFragment = PothiBaniViewFragment.newInstance(mBaniToOpen,
                            getDataSource(),
                            "_pothi_bani",
                            isTranslationPermitted(Translation.ENGLISH_TRANSLITERATION),
                            isTranslationPermitted(Translation.ENGLISH),
                            isTranslationPermitted(Translation.PUNJABI_TRANSLATION),
                            isTranslationPermitted(Translation.PUNJABI_TEEKA),
                            isTranslationPermitted(Translation.FARIDKOT_TEEKA),
                            isTranslationPermitted(Translation.HINDI_TRANSLATION),
                            isTranslationPermitted(Translation.HINDI_TEEKA)),
                    "current_fragment"
            );
            fm.commit();
        } else {
            // After recreation the framework has already restored the fragment, so it is found by
            // the same tag used in replace above.
            mPageViewFragment = (PothiBaniViewFragment) getSupportFragmentManager().findFragmentByTag(
                    "current_fragment");
        }
        // Until the fragment reports a loaded bani, the right-hand title comes from mBaniToOpen.
        initCustomTitleBar(getString(R.string.app_name));
    }

    /**
     * Used both to build the fragment and in the info text, so a subclass that overrides it
     * changes both.
     */
    protected DataSource getDataSource() {
        return DataSource.POTHI_COMPILED_BANI;
    }

    private void initCustomTitleBar(String text) {
        ActionBar ab = getSupportActionBar();
        ab.setCustomView(R.layout.custom_title_layout);
        ab.setDisplayShowCustomEnabled(true);

        TextView title = findViewById(R.id.title_main_text_view);
        title.setText(text);
        setTitleBarRightTitle((LinearLayout) findViewById(R.id.custom_title_linearLayout));
        // 10000 is not below the threshold in setTitleProgressBarProgress, so this call hides the
        // title progress bar.
        setTitleProgressBarProgress(10000);
    }

    private void setTitleBarRightTitle(View customTitleLayout) {
        TextView title = customTitleLayout.findViewById(R.id.title_sub_text_view);

        if (null == mFont) {
            mFont = new Font(this, "fonts/amrlipi_.ttf");
        }

        mFont.setFont(title);
        mFont.setFontSize(title, TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        // SPANNABLE buffer type keeps the colour and style spans set by getRightTitle.
        title.setText(getRightTitle(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Refreshes the action bar subtitle and, when a TitleFragment exists, its right-hand title
     * too.
     */
    protected void setTitleRight() {
        setTitleBarRightTitle((LinearLayout) findViewById(R.id.custom_title_linearLayout));

        TitleFragment fragment = getTitleFragment();
        if (null != fragment) {
            fragment.setTitleRight(getRightTitle());
        }
    }

    private void setTitleProgressBarProgress(int progress) {
        if (getSupportActionBar() != null) {
            ProgressBar progressBar = findViewById(R.id.title_progress_bar);
            // Any value below 10000 shows the bar, and 10000 or more hides it.
            if (progress < 10000) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPothiBaniChanged(PothiBani newBani) {
        // newBani is not used directly; setTitleRight reads the current bani back from the
        // fragment through getLoadedBani.
        setTitleRight();
    }

    @Override
    public String getLeftTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public SpannableString getRightTitle() {
        SpannableString spannable;

        PothiLightWeightBani bani = getLoadedBani();
        if (null != bani) {
            String rightText = bani.getDisplayName();

            spannable = new SpannableString(rightText);
            // The whole display name is shown in yellow.
            spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, rightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Before KitKat the name is also made bold and italic; on later versions a NORMAL
            // style span is used instead.
            if (!BackwardsCompatibility.isKitKatOrLater()) {
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, rightText.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, rightText.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, rightText.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // With no bani the title is empty instead of null.
            spannable = new SpannableString("");
        }
        return spannable;
    }

    @Override
    protected SpannableString getInfoText() {
        return getInfoText(getLoadedBani());
    }

    private SpannableString getInfoText(PothiLightWeightBani bani) {
        SpannableString spannable;

        // Each list holds start and end offsets in pairs. Room is reserved for three pairs, but
        // engStartEnd ends up with two and pbStartEnd with one.
        ArrayList<Integer> engStartEnd = new ArrayList<>(2 * 3);
        ArrayList<Integer> pbStartEnd = new ArrayList<>(2 * 3);

        if (null != bani) {
            String infoText = "";
            // Example: "Data Source:- " is 14 characters, so a 10-character source name records
            // the pair 0 and 24. The 14-character "\nBani Title:- " then records 24 and 38, and a
            // 12-character bani name records 38 and 50 in pbStartEnd.
            infoText = updateSpan(infoText, "Data Source:- " +
                    getDataSource().getDisplayName(this), engStartEnd);
            infoText = updateSpan(infoText, "\nBani Title:- ", engStartEnd);
            infoText = updateSpan(infoText, bani.getDisplayName(), pbStartEnd);

            GurbaniSearchApplication application = (GurbaniSearchApplication) getApplication();
            Theme appearanceTheme = application.getAppearanceTheme();
            Font hindiFont;

            // In Hindi-only mode the bani name uses the theme's Hindi font; otherwise it uses the
            // Gurmukhi font.
            if (application.isOnlyHindiTextEnabled()) {
                hindiFont = appearanceTheme.getHindiFont();
            } else {
                hindiFont = appearanceTheme.getGurmukhiFont();
            }

            // Text for bani info texts is displayed in 16 sp
            int textSize = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0F, getResources()
                    .getDisplayMetrics()));

            spannable = new SpannableString(infoText);
            // The loop steps by 2 so that i and i + 1 are always one start/end pair. The English
            // labels are drawn in serif at the 16 sp size converted to pixels.
            for (int i = 0; i < engStartEnd.size(); i += 2) {
                spannable.setSpan(new TextAppearanceSpan("serif", 0, textSize, null, null),
                        engStartEnd.get(i), engStartEnd.get(i + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The bani name gets the chosen font's typeface in white at the same pixel size.
            for (int i = 0; i < pbStartEnd.size(); i += 2) {
                spannable.setSpan(new CustomTypefaceSpan(hindiFont.getTypeface(), hindiFont.getFontFullPath(),
                                Color.WHITE, textSize, null, null),
                        pbStartEnd.get(i), pbStartEnd.get(i + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Before KitKat the whole info text is also made bold and italic, on top of the
            // per-range spans.
            if (!BackwardsCompatibility.isKitKatOrLater()) {
                spannable.setSpan(
                        new StyleSpan(android.graphics.Typeface.ITALIC),
                        0,
                        infoText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(
                        new StyleSpan(android.graphics.Typeface.BOLD),
                        0,
                        infoText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            spannable = new SpannableString("");
        }
        return spannable;
    }

    /**
     * Records the current length as the start, appends, then records the new length as the end.
     * Strings are immutable, so the caller must use the returned text.
     */
    private String updateSpan(String infoText, String appendition, ArrayList<Integer> startEnd) {
        startEnd.add(infoText.length());
        infoText += appendition;
        startEnd.add(infoText.length());
        return infoText;
    }

    @Override
    protected SearchMeta getSearchMetaForCurrentPosition(Line line) {
        // Passes the request to the fragment, which holds the current reading position.
        return mPageViewFragment.getSearchMetaForCurrentPosition(line);
    }

    @Override
    protected void reloadShabad(OnSearchMetaApplyListener listener, long lineReadDbIdx) {
        mPageViewFragment.reloadShabad(listener, lineReadDbIdx);
    }

    /**
     * Saved state is checked first; intent extras are read only if saved state gives no bani.
     */
    private PothiLightWeightBani getBaniFromIntent(Bundle savedInstanceState) {
        PothiLightWeightBani bani = null;
        if (null != savedInstanceState) {
            bani = (PothiLightWeightBani) savedInstanceState.getSerializable(Constants.INTENT_DATA_BANI.getValue());
        }

        if (null == bani) {
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                bani = (PothiLightWeightBani) extras.getSerializable(Constants.INTENT_DATA_BANI.getValue());
            }
        }

        if (null == bani) {
            // With no bani from either place, onCreate fails here, before super.onCreate runs.
            throw new NullPointerException("Intent data passed to PothiPageViewActivity shouldn't be null");
        } else {
            return bani;
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Delegate the onSearchRequested event to the currently loaded PothiBaniViewFragment.
        return mPageViewFragment.onSearchRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button is passed to toggle(); any other item returns false and stays
        // unhandled here.
        if (item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, drawables in the fragment's bani layout are unbound and a
        // garbage collection is requested. System.gc is only a hint to the runtime.
        super.onDestroy();

        if (null != mPageViewFragment) {
            View baniLayout = mPageViewFragment.getBaniLayout();
            if (null != baniLayout) {
                unbindDrawables(baniLayout);
                System.gc();
            }
        }
    }

    @Override
    public void onOpen() {
        // Adds nothing to the base behaviour.
        super.onOpen();
    }

    @Override
    protected boolean isVishraamsEnabled() {
        // Vishraams are on if at least one constituent data source has them; with no bani they are
        // off.
        PothiLightWeightBani bani = getLoadedBani();
        if (null != bani) {
            for (DataSource source : bani.getConstituteDataSources()) {
                if (source.haveVishraams()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any constituent source offers the requested translation.
     * isUserPermitted matters only for the Punjabi translation check. A type with no case here
     * returns false at the first source.
     */
    private boolean isTranslationEnabled(Translation translationType, boolean isUserPermitted) {
        PothiLightWeightBani bani = getLoadedBani();
        if (null != bani) {
            for (DataSource source : bani.getConstituteDataSources()) {
                switch (translationType) {
                    case ENGLISH:
                        if (source.isEnglishTranslationAvailable()) {
                            return true;
                        }
                        break;
                    case FARIDKOT_TEEKA:
                        if (source.isFaridkotTeekaAvailable()) {
                            return true;
                        }
                        break;
                    case ENGLISH_TRANSLITERATION:
                        if (source.isEnglishTransliterationAvailable()) {
                            return true;
                        }
                        break;
                    case HINDI_TEEKA:
                        if (source.isHindiTeekaAvailable()) {
                            return true;
                        }
                        break;
                    case HINDI_TRANSLATION:
                        if (source.isHindiTranslationAvailable()) {
                            return true;
                        }
                        break;
                    case PUNJABI_TRANSLATION:
                        if (source.isPunjabiTranslationAvailable(this, isUserPermitted)) {
                            return true;
                        }
                        break;
                    case PUNJABI_TEEKA:
                        if (source.isPunjabiTeekaAvailable()) {
                            return true;
                        }
                        break;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isTranslationPermitted(Translation translationType) {
        // Differs from isTransAvailable only in the isUserPermitted flag passed down, which
        // affects only the Punjabi translation check.
        return isTranslationEnabled(translationType, true);
    }

    @Override
    protected boolean isTransAvailable(Translation translationType) {
        return isTranslationEnabled(translationType, false);
    }

    @Override
    protected TranslatableContentHandler getTranslatableContentHandler() {
        // The fragment also serves as the handler for translatable content.
        return mPageViewFragment;
    }

    /**
     * Applies func to each constituent source in order and joins the results with ", ", without a
     * trailing separator. For example, sources giving A and B produce "A, B", and no bani produces
     * "".
     */
    private String getAuthor(Function<DataSource, String> func) {
        StringBuilder builder = new StringBuilder();
        PothiLightWeightBani bani = getLoadedBani();
        if (null != bani) {
            DataSource[] constituteSources = bani.getConstituteDataSources();
            for (int i = 0; i < constituteSources.length; i++) {
                DataSource source = constituteSources[i];
                if (i < constituteSources.length - 1) {
                    builder.append(func.apply(source))
                            .append(", ");
                } else {
                    builder.append(func.apply(source));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Each author getter below lists that author for every constituent source through getAuthor.
     */
    @Override
    public String getPunjabiTeekaAuthor() {
        return getAuthor(DataSource::getPunjabiTeekaAuthor);
    }

    @Override
    public String getPunjabiTranslationAuthor() {
        return getAuthor(DataSource::getPunjabiTranslationAuthor);
    }

    @Override
    public String getFaridkotTeekaAuthor() {
        return getAuthor(DataSource::getFaridkotTeekaAuthor);
    }

    @Override
    public String getHindiTeekaAuthor() {
        return getAuthor(DataSource::getHindiTeekaAuthor);
    }

    @Override
    public String getHindiTranslationAuthor() {
        return getAuthor(DataSource::getHindiTranslationAuthor);
    }

    @Override
    public void setSoftwareLayerType() {
        // Asks the base class to render the content with a software layer.
        setLayerTypeForContent(View.LAYER_TYPE_SOFTWARE);
    }

    /**
     * The bani loaded in the fragment comes first; mBaniToOpen is used while the fragment is
     * missing or has not loaded one.
     */
    private PothiLightWeightBani getLoadedBani() {
        PothiLightWeightBani bani = null;
        if (null != mPageViewFragment) {
            bani = mPageViewFragment.getLoadedLightWeightBani();
        }

        if (null == bani) {
            bani = mBaniToOpen;
        }
        return bani;
    }

    @Override
    protected long getShowcaseViewKey() {
        // Fixed key returned to the base class for this screen's showcase view.
        return 100L;
    }

    /**
     * This override and the ones that follow switch on base-class features for this screen without
     * any condition.
     */
    @Override
    protected boolean isAutoRejectSupported() {
        return true;
    }

    @Override
    protected boolean isLanguageSelectionEnabled() {
        return true;
    }

    @Override
    protected boolean isLarivaarTextSelectionEnabled() {
        return true;
    }

    @Override
    public boolean isRetainBaniViewFragment() {
        return true;
    }

    @Override
    protected boolean isSettingsEnabled() {
        return true;
    }
}
