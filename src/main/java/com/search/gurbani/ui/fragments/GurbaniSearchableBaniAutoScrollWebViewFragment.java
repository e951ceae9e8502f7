/*
 * Shows one shabad at a time as generated HTML in a WebView and moves between shabads through the
 * home, previous and next menu items or a horizontal fling, while it records and restores the
 * reading position. Every load goes through loadShabadInViewAndUpdateDependentViews, which starts
 * WebViewShabadLoaderAsyncTask. That task moves the shared LineGroupIterator in the background and
 * returns a Supplier that builds the HTML on the UI thread. The page is then loaded, and the
 * WebViewClient scrolls it to a saved offset, to an auxiliary anchor or to the highlighted anchor.
 * The fields mSearchMetaForResume and mSearchMetaForReload hold the pending position from the
 * request until onPageFinished, which clears each one after using it. Page script calls back
 * through JavaJSInterface, either to share the visible lines as an HTML file rebuilt by
 * pull-parsing their markup or to report anchor offsets into the activity's UI-state LiveData.
 */
package com.search.gurbani.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.core.util.Supplier;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.SearchMeta.SerializableJSON;
import com.search.gurbani.SearchMeta.UserScrollableDataType;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineGroupIterator.IterationType;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.Vishraam;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.ui.fragments.interfaces.SearchableViewFragment;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.unicode.AsciiToDevnagariUnicodeMapper;
import com.search.gurbani.unicode.AsciiToUnicodeMapper;
import com.search.gurbani.util.HtmlUtil;
import com.search.gurbani.util.ShareBani;
import com.search.gurbani.views.AutoScrollWebView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import static com.search.gurbani.adaptors.LineGroupIterator.AsyncProcessingType.AUTO;

/**
 * The hosting activity must implement OnGurbaniSearchableAutoScrollWebViewFragmentListener, and
 * onAttach throws a ClassCastException when it does not. The display toggles come back from the
 * arguments bundle that newInstance writes, so create the fragment through newInstance rather than
 * through the empty constructor.
 */
public class GurbaniSearchableBaniAutoScrollWebViewFragment extends GurbaniViewFragment implements SearchableViewFragment {

    /**
     * Swipe thresholds in pixels. These defaults apply only until onAttach replaces all three with
     * values scaled by the screen density.
     */
    protected int SWIPE_MIN_DISTANCE = 200;
    protected int SWIPE_MAX_OFF_PATH = 100;
    protected int SWIPE_THRESHOLD_VELOCITY = 600;
    /**
     * Read by the loader task and by JavaJSInterface as well as here. Scroll restore, fling
     * navigation, auto-scroll controls and the scroll ratio apply only when this is an
     * AutoScrollWebView; a plain WebView still loads pages but skips those steps.
     */
    public WebView mWebView;
    /**
     * When non-null, getSearchMetaForCurrentPosition looks up the line with this id instead of
     * estimating the visible line from the scroll fraction.
     */
    public String mFirstVisibleLineId = null;
    private OnGurbaniSearchableAutoScrollWebViewFragmentListener mListener;
    private View mView;
    private ImageView mFavoritesView;
    /**
     * Bundle key under which onSaveInstanceState stores the current SearchMeta and
     * initSearchMetaForResume reads it back; both sides must use this same key.
     */
    private final String SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE =
            "com.search.gurbani.ui.data.GurbaniSearchableBaniAutoScrollWebViewFragment.lastOpenStateMeta";
    /**
     * Position to restore on the next page load. It is filled from history or from saved state,
     * cleared in onPageFinished once an absolute offset has been applied, and cleared by each
     * listener's onApply.
     */
    private SearchMeta mSearchMetaForResume = null;
    /**
     * Set by reloadShabad. When no absolute resume position applies, onPageFinished uses it to
     * have the page move its auxiliary anchor to the top, and then clears it.
     */
    private SearchMeta mSearchMetaForReload = null;

    public GurbaniSearchableBaniAutoScrollWebViewFragment() {
    }

    /**
     * Packs the input line, the history flag and seven display flags into the arguments bundle.
     * The keys must match the strings read by the getters below, because getBoolean returns false
     * for a missing key, so renaming only one side quietly turns that option off.
     */
    public static GurbaniSearchableBaniAutoScrollWebViewFragment newInstance(AbstractSearchableTranslatableLine data,
                                                                             boolean isOpenFromLastPositionInHistory,
                                                                             boolean isEngTransliterationEnabledForCurrentUser,
                                                                             boolean isEngTransEnabledForCurrentUser,
                                                                             boolean isPunjabiTransEnabledForCurrentUser,
                                                                             boolean isPunjabiTeekaEnabledForCurrentUser,
                                                                             boolean isFaridkotTeekaEnabledForCurrentUser,
                                                                             boolean isHindiTransEnabledForCurrentUser,
                                                                             boolean isHindiTeekaEnabledForCurrentUser) {
        Bundle args = new Bundle();
        GurbaniSearchableBaniAutoScrollWebViewFragment fragment = new GurbaniSearchableBaniAutoScrollWebViewFragment();
        args.putSerializable("inputData", data);
        args.putBoolean("isOpenFromLastPositionInHistory", isOpenFromLastPositionInHistory);
        args.putBoolean("isEngTransliterationEnabled", isEngTransliterationEnabledForCurrentUser);
        args.putBoolean("isEngTransEnabled", isEngTransEnabledForCurrentUser);
        args.putBoolean("isPunjabiTransEnabled", isPunjabiTransEnabledForCurrentUser);
        args.putBoolean("isPunjabiTeekaEnabled", isPunjabiTeekaEnabledForCurrentUser);
        args.putBoolean("isFaridkotTeekaEnabled", isFaridkotTeekaEnabledForCurrentUser);
        args.putBoolean("isHindiTransEnabled", isHindiTransEnabledForCurrentUser);
        args.putBoolean("isHindiTeekaEnabled", isHindiTeekaEnabledForCurrentUser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Converts the thresholds to pixels with the display density; at density 2.0 they become 160,
     * 132 and 700. The listener is taken from the context only when none is set yet, and a context
     * that does not implement the interface makes attaching fail at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        float scale = getResources().getDisplayMetrics().density;
        SWIPE_MIN_DISTANCE = (int) (80 * scale);
        SWIPE_MAX_OFF_PATH = (int) (66 * scale);
        SWIPE_THRESHOLD_VELOCITY = (int) (350 * scale);
        try {
            if (mListener == null)
                mListener = (OnGurbaniSearchableAutoScrollWebViewFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnGurbaniSearchableAutoScrollWebViewFragmentListener");
        }
    }

    @Override
    public void setFavouritesViewState(boolean isFavourite) {
        setFavouritesViewState(mFavoritesView, isFavourite);
    }

    /**
     * Only caches the views. onActivityCreated configures mWebView and mFavoritesView without null
     * checks, so it depends on these lookups having run first.
     */
    @Override
    protected void onCreateView(View view) {
        mView = view;
        mWebView = view.findViewById(R.id.page_web_view);
        mFavoritesView = view.findViewById(R.id.FavoritesView);
    }

    /**
     * Resolves the resume position first, so that the WebViewClient installed below can see it
     * when the first page finishes. It then turns on JavaScript, zoom and UTF-8 decoding, and
     * registers JavaJSInterface under the name myInterface for page script to call. For an
     * AutoScrollWebView it also attaches the auto-scroll controls, the fling navigation and the
     * scroll callback.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSearchMetaForResume(savedInstanceState);
        mFavoritesView.setVisibility(View.VISIBLE);
        initFavoritesView(mFavoritesView, getSearchableLineFromInput());
        // enable javascript in webView
        mWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // create a JavaScriptInterface class object for shareVisibleHtml and  getAnchorPositionHtml html
        mWebView.addJavascriptInterface(new JavaJSInterface(), "myInterface");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100. Multiplying by 100 maps it onto the 0 to
                // 10000 scale that onPageFinished also uses, so 100 percent becomes 10000.
                super.onProgressChanged(view, newProgress);
                //To notify the Client that the progress has changed. 100 indicates that the page has loaded.
                mListener.onProgressChanged(newProgress*100);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            // Runs one positioning step for each finished page, in priority order. An absolute
            // resume meta restores scale and scroll Y; the scale is stored as a factor and passed
            // as a percentage, so 1.5 becomes 150. Otherwise a pending reload meta runs the page's
            // positionAuxAnchorAtTop function. Otherwise the view scrolls to its anchor and runs
            // positionAnchorAtTop when that animation ends. Each meta is cleared after use so that
            // later next or previous loads do not apply it again.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports completion as the top of the 0 to 10000 scale, whatever value the chrome
                // client sent last.
                mListener.onProgressChanged(10000);
                if (mWebView instanceof AutoScrollWebView) {
                    final AutoScrollWebView webView = (AutoScrollWebView) mWebView;
                    if (mSearchMetaForResume != null && mSearchMetaForResume.isScrollOffsetAbsolute()) {
                        webView.setInitialScale((int) (mSearchMetaForResume.getScale() * 100));
                        webView.verticalScrollTo(mSearchMetaForResume.getScrollY());
                        mSearchMetaForResume = null;
                    } else if (mSearchMetaForReload != null) {
                        webView.loadUrl("javascript:positionAuxAnchorAtTop()");
                        mSearchMetaForReload = null;
                    }
                    else
                        webView.verticalScrollToAnchor(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                webView.loadUrl("javascript:positionAnchorAtTop()");
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                }
            }
        });
        // set text and background color in app theme
        final GurbaniSearchApplication context = ((GurbaniSearchApplication) requireActivity().getApplication());
        // The WebView background follows the current app theme. The same theme object is also
        // passed to the HTML generator for each load.
        final Theme appearanceTheme = context.getAppearanceTheme();
        mWebView.setBackgroundColor(appearanceTheme.getIntBackgroundColor());
        // set api dependent webview gesture listener
        if (mWebView instanceof AutoScrollWebView) {
            final AutoScrollWebView webView = (AutoScrollWebView) mWebView;
            final View myAutoScrollControls = webView.getAutoScrollControls();
            // Turning auto-scroll control off only disables the controller; the controls view is
            // still attached to the layout below.
            if (!context.isAutoScrollControlEnabled())
                webView.setEnableAutoScrollController(false);
            final ViewGroup autoScrollControlsContainer = mView.findViewById(R.id.baniLayout);
            // Places the controls at the bottom-left corner of the bani layout, with margins of 10
            // pixels.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.bottomMargin = 10;
            params.leftMargin = 10;
            // A View can have only one parent, so the controls are added only when this container
            // does not already hold them, which keeps a repeated onActivityCreated from adding
            // them twice.
            if (autoScrollControlsContainer.indexOfChild(myAutoScrollControls) < 0)
                autoScrollControlsContainer.addView(myAutoScrollControls, params);

            // A fling counts as horizontal when the vertical drift stays under SWIPE_MAX_OFF_PATH,
            // the horizontal travel exceeds SWIPE_MIN_DISTANCE and the horizontal speed exceeds
            // SWIPE_THRESHOLD_VELOCITY. Moving the finger left loads the next shabad and moving it
            // right loads the previous one. At density 2.0, a fling from x 500 to x 300 with 20 px
            // of drift at 900 px/s goes to the next shabad. Returning false leaves the event
            // unconsumed.
            webView.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH
                            && (e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Next
                        loadNextShabad();
                    } else if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH
                            && (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Prev
                        loadPrevShabad();
                    }
                    return false;
                }
            });
            // On every scroll change, the new and old positions are passed into the page's
            // getAnchorPositionHtml script function.
            webView.setOnScrollChangedCallback(
                    (x, y, oldX, oldY) -> webView.loadUrl("javascript:getAnchorPositionHtml(" + x + "," + y + "," + oldX + "," + oldY + ");"));
        }
    }

    /**
     * Stores a SearchMeta for the current position so that initSearchMetaForResume can restore it
     * after recreation when the fragment is not opened from history. Before an iterator exists,
     * the top line passed in is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LineGroupIterator iterator = mLineGroupIterator;
        outState.putSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE,
                getSearchMetaForCurrentPosition((iterator != null) ? (AbstractSearchableTranslatableLine) iterator.getAnchor() : null));
        super.onSaveInstanceState(outState);
    }

    /**
     * Every resume reloads from the home position with no progress delay. The listener offers
     * mSearchMetaForResume as the meta to apply, so a position from history or saved state reaches
     * both the loader and the HTML generator.
     */
    @Override
    public void onResume() {
        super.onResume();
        OnSearchMetaApplyListener searchMetaApplyListener =
                new OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };
        loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.HOME, searchMetaApplyListener, 0L);
    }

    /**
     * Used by the browse_home menu item. The listener works as in onResume, but the progress delay
     * passed is 100 instead of 0.
     */
    private void loadHomeShabad() {
        OnSearchMetaApplyListener searchMetaApplyListener =
                new OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };
        loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.HOME, searchMetaApplyListener, 100L);
    }

    /**
     * Reached from a rightward fling or from browse_prev. hasPrev makes it do nothing at the first
     * shabad, and mLineGroupIterator must already be initialised when it is called.
     */
    private void loadPrevShabad() {
        OnSearchMetaApplyListener searchMetaApplyListener =
                new OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };
        if (mLineGroupIterator.hasPrev())
            loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.PREV, searchMetaApplyListener, 100L);
    }

    /**
     * Reached from a leftward fling or from browse_next. hasNext makes it do nothing at the last
     * shabad.
     */
    private void loadNextShabad() {
        OnSearchMetaApplyListener searchMetaApplyListener =
                new OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };
        if (mLineGroupIterator.hasNext())
            loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.NEXT, searchMetaApplyListener, 100L);
    }

    /**
     * Lines from the AMRIT_KIRTAN source are grouped by their shabad index and iterated with
     * SHABAD_WISE_INDEX. Lines from any other source use their group id with SHABAD_WISE_ID. The
     * input line also becomes the iterator's starting line.
     */
    @Override
    protected LineGroupIterator initLineGroupIterator(Context context) {
        AbstractSearchableTranslatableLine aLine = getSearchableLineFromInput();
        DataSource dataSource = DataSource.getDataSource(aLine);
        String groupId = (DataSource.AMRIT_KIRTAN == dataSource) ? aLine.getShabadIndex() : aLine.getGroupId();
        IterationType iterationType = (DataSource.AMRIT_KIRTAN == dataSource) ? IterationType.SHABAD_WISE_INDEX :
                IterationType.SHABAD_WISE_ID;
        return new ShabadIterator(context, mPrivateHandler, groupId,
                aLine, dataSource, iterationType);
    }

    @Override
    protected List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins(){
        return null;
    }

    /**
     * requireArguments throws when the fragment has no arguments, so a fragment built without
     * newInstance fails on its first call here.
     */
    private AbstractSearchableTranslatableLine getSearchableLineFromInput() {
        return (AbstractSearchableTranslatableLine) requireArguments().getSerializable("inputData");
    }

    private boolean isOpenFromLastPositionInHistory() {
        return requireArguments().getBoolean("isOpenFromLastPositionInHistory");
    }

    /**
     * Opening from history takes priority: the application's stored meta for the input line is
     * used even when saved state exists. Otherwise, after recreation, the meta written by
     * onSaveInstanceState is restored. With neither one, the field keeps its current value.
     */
    protected void initSearchMetaForResume(Bundle state) {
        if (isOpenFromLastPositionInHistory()) {
            AbstractSearchableTranslatableLine inputParameter = getSearchableLineFromInput();
            mSearchMetaForResume = ((GurbaniSearchApplication) requireActivity().getApplicationContext()).getSearchMeta(inputParameter);
        }
        // Restore UI state from the savedInstanceState.
        else if (state != null) {
            mSearchMetaForResume = (SearchMeta) state.getSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE);
        }
    }

    @Override
    protected boolean isSearchPopUpEnabled() {
        return false;
    }

    @Override
    protected boolean isNextAndPrevSupported() {
        return true;
    }

    /**
     * The meta is read now and is also passed on to the loader. Storing it in mSearchMetaForReload
     * is what later makes onPageFinished call positionAuxAnchorAtTop instead of scrolling to the
     * highlighted anchor.
     */
    @Override
    public void reloadShabad(OnSearchMetaApplyListener onShowApplyListener, long progressDelay) {
        mSearchMetaForReload = (onShowApplyListener != null) ? onShowApplyListener.getSearchMetaToApply() : null;
        loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.RELOAD_CURRENT, onShowApplyListener, progressDelay);
    }

    /**
     * The theme is read here on the UI thread and carried in the InputHolder, so doInBackground
     * takes it from the holder instead of from the application.
     */
    private void loadShabadInViewAndUpdateDependentViews(final SearchSeekDirection input,
                                                         final OnSearchMetaApplyListener onWebViewShabadLoadApplyListener, long progressDelay) {
        final GurbaniSearchApplication context = ((GurbaniSearchApplication) requireActivity().getApplicationContext());
        final Theme appearanceTheme = context.getAppearanceTheme();
        executeTask(new WebViewShabadLoaderAsyncTask(this, onWebViewShabadLoadApplyListener, progressDelay), new InputHolder(input, appearanceTheme));
    }

    /**
     * From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial executor;
     * THREAD_POOL_EXECUTOR lets this load run alongside other tasks.
     */
    private void executeTask(AsyncTask<InputHolder, Integer, ?> asyncTask, InputHolder params) {
        if (BackwardsCompatibility.isHoneycombOrLater()) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else
            asyncTask.execute(params);
    }

    /**
     * Hides the WebView after the base class unbinds its drawables, provided the view was created.
     */
    @Override
    protected void onUnbindDrawables() {
        super.onUnbindDrawables();
        if(mWebView != null)
            mWebView.setVisibility(View.GONE);
    }

    @Override
    View getAnchorViewForSearchPopUp() {
        return mWebView;
    }

    @Override
    protected String getSearchPopUpPrefixId() {
        return getSearchableLineFromInput().getGroupId();
    }

    @Override
    int getContentLayoutId() {
        return R.layout.gurbani_web_view_layout;
    }

    /**
     * Returns the iterator's anchor line, not a line measured from the current scroll position.
     */
    @Override
    public Line getTopLineInVisibleRange() {
        return mLineGroupIterator.getAnchor();
    }

    /**
     * Starts from the passed top line and the raw scale and scroll values. For an
     * AutoScrollWebView, the visible line is replaced either by the line whose id equals
     * mFirstVisibleLineId or by one estimated from how far the view has scrolled through its
     * range.
     */
    @Override
    public SearchMeta getSearchMetaForCurrentPosition(Line topVisibleLine) {
        AbstractSearchableTranslatableLine webViewPageVisibleLine = (AbstractSearchableTranslatableLine) topVisibleLine;
        float scale = mWebView.getScale();
        int scrollX = mWebView.getScrollX();
        int scrollY = mWebView.getScrollY();
        if (mWebView instanceof AutoScrollWebView) {
            AutoScrollWebView webView = (AutoScrollWebView) mWebView;
            float unscaledScrollRange = webView.getVerticalScrollRange();
            float currentScrollOffset = webView.getVerticalScrollOffset();
            // Fraction of the vertical scroll range already passed, capped at 1 and made
            // non-negative. With a range of 1000 and an offset of 450 it is 0.45.
            float relativeScrollOffset = Math.abs(Math.min(currentScrollOffset / unscaledScrollRange, 1F));
            // Maps the fraction onto a line index, clamped to the last line. For 20 lines, 0.45
            // gives index 9, while a fraction of 1 gives 20, which is clamped to 19.
            int indexForCurrentScroll = Math.min((int) (mLineGroupIterator.get().getLineCount() * relativeScrollOffset),
                    mLineGroupIterator.get().getLineCount() - 1);
            // An explicit first visible id takes precedence. If no line in the group has that id,
            // the passed top line stays the visible line.
            if (null != mFirstVisibleLineId) {
                for (final Line element : mLineGroupIterator.get().getLines()) {
                    if (element.getId().equals(mFirstVisibleLineId)) {
                        webViewPageVisibleLine = (AbstractSearchableTranslatableLine) element;
                        break;
                    }
                }
            } else
                webViewPageVisibleLine = (AbstractSearchableTranslatableLine) mLineGroupIterator.get().getLines().get(indexForCurrentScroll);
        }
        return new SearchMeta(topVisibleLine, webViewPageVisibleLine,
                scale, scrollX, scrollY, true, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shabad_options_menu, menu);
    }

    /**
     * The base class handles the item first. Only items it leaves unhandled are matched here, and
     * any other id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            // Passes the current line group and the WebView to ShareBani, whereas shareVisibleHtml
            // packages only the fragments that the page sends.
            if (itemId == R.id.share_bani) {
                // share html file
                ShareBani.shareBani(requireActivity(), getTranslationContext((GurbaniSearchApplication)requireActivity().getApplication()),
                        mWebView, mLineGroupIterator.get());
                return true;
            } else if (itemId == R.id.browse_home) {
                loadHomeShabad();
                return true;
            } else if (itemId == R.id.browse_next) {
                loadNextShabad();
                return true;
            } else if (itemId == R.id.browse_prev) {
                loadPrevShabad();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean isEngTransliterationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isEngTransliterationEnabled");
    }

    @Override
    public boolean isEngTranslationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isEngTransEnabled");
    }

    @Override
    public boolean isPunjabiRegularTranslationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isPunjabiTransEnabled");
    }

    @Override
    public boolean isPunjabiTeekaEnabledForCurrentUser() {
        return requireArguments().getBoolean("isPunjabiTeekaEnabled");
    }

    @Override
    public boolean isFaridkotTeekaEnabledForCurrentUser() {
        return requireArguments().getBoolean("isFaridkotTeekaEnabled");
    }

    @Override
    public boolean isHindiRegularTranslationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isHindiTransEnabled");
    }

    @Override
    public boolean isHindiTeekaEnabledForCurrentUser() {
        return requireArguments().getBoolean("isHindiTeekaEnabled");
    }

    /**
     * Shows the progress dialog with the searching text after the given delay.
     */
    private void showProgressDialog(long showProgressWithDelayMillis) {
        showProgressDialog(getResources().getText(R.string.searching), showProgressWithDelayMillis);
    }

    /**
     * Scroll data kept in the activity's UI-state LiveData. Either field may be null, meaning it
     * has not been reported yet. The JSON form is tagged with the SEARCHABLE_AUTO_SCROLL_WEB_VIEW
     * classType value.
     */
    public static class UserScrollDataForWebView implements Serializable, SerializableJSON {
        static final String LAST_VISITED_VIEW_POSITION = "lastVisitedViewPosition";
        static final String ANCHOR_LINE_OFFSET = "anchorLineOffset";
        public Integer lastVisitedViewPosition = null;
        public Integer anchorLineOffset = null;

        /**
         * Any JSONException is caught here, and an empty string is returned in place of the JSON
         * text.
         */
        @Override
        public String toJSONString() {
            try {
                return toJSONObject().toString();
            } catch (JSONException e) {
                return "";
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("classType",
                    UserScrollableDataType.SEARCHABLE_AUTO_SCROLL_WEB_VIEW.getValue());
            put(json, LAST_VISITED_VIEW_POSITION, lastVisitedViewPosition);
            put(json, ANCHOR_LINE_OFFSET, anchorLineOffset);
            return json;
        }

        /**
         * Null fields are left out of the JSON instead of being written as null, so the has checks
         * in fromJSONString read them back as null.
         */
        private void put(JSONObject json, String name, Integer value) throws JSONException {
            if (value != null) {
                json.put(name, value);
            }
        }

        /**
         * Fills this instance in place and returns it. For example,
         * {"lastVisitedViewPosition":120} sets 120 and leaves anchorLineOffset null. Input that
         * cannot be parsed leaves both fields as they were, and a failure on the second key keeps
         * the first value already read.
         */
        @Override
        public UserScrollDataForWebView fromJSONString(String json) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                lastVisitedViewPosition = (jsonObject.has(LAST_VISITED_VIEW_POSITION)) ?
                        jsonObject.getInt(LAST_VISITED_VIEW_POSITION) : null;
                anchorLineOffset = (jsonObject.has(ANCHOR_LINE_OFFSET)) ?
                        jsonObject.getInt(ANCHOR_LINE_OFFSET) : null;
            } catch (JSONException e) {
                // ignore
            }
            return this;
        }
    }

    /**
     * Input for one load task: the seek direction, and the theme read on the UI thread.
     */
    private static final class InputHolder {
        private final SearchSeekDirection mDirection;
        private final Theme mTheme;

        InputHolder(SearchSeekDirection direction, Theme theme) {
            mDirection = direction;
            mTheme = theme;
        }

    }

    /**
     * Result of one load: the generated HTML, the line group and anchor, and the indices that
     * onWebViewShabadLoaderPostExecute uses to preset the scroll ratio. In the fallback holder
     * built without a fragment, the HTML is null and an index is -1 when the line is not in the
     * group or no meta applied.
     */
    private static final class ResultHolder {
        private final String mHtml;
        private final Line mAnchorLine;
        private final LineGroup<? extends Line> mLineGroup;
        private final int mIndxOfHighlightedLine;
        private final int mIndexOfAuxAnchorLine;

        /**
         * The scroll-to index is stored as the auxiliary anchor index, which is the one used
         * whenever a meta was applied.
         */
        public ResultHolder(String html, int indxOfHighlightedLine,
                            int indxOfScrollToLine, LineGroup<? extends Line> lineGroup, Line anchorLine) {
            mHtml = html;
            mIndxOfHighlightedLine = indxOfHighlightedLine;
            mIndexOfAuxAnchorLine = indxOfScrollToLine;
            mLineGroup = lineGroup;
            mAnchorLine = anchorLine;
        }

        int getIndxOfAuxAnchorLine() {
            return mIndexOfAuxAnchorLine;
        }

        int getIndxOfHighlightedLine() {
            return mIndxOfHighlightedLine;
        }

        public String getHtml() {
            return mHtml;
        }

        LineGroup<? extends Line> getLineGroup() {
            return mLineGroup;
        }
    }

    /**
     * onProgressChanged receives values on a 0 to 10000 scale from this fragment's chrome and view
     * clients. getTitleFragment may return null, and getAnchorPositionHtml allows for that.
     */
    public interface OnGurbaniSearchableAutoScrollWebViewFragmentListener extends OnGurbaniViewFragmentListener {
        TitleFragment getTitleFragment();
        MutableLiveData<SerializableJSON> getUiStateLiveData();
        public void onProgressChanged(int progress);
    }

    public class JavaJSInterface {

        /**
         * Builds an html file from the given visible html fragments and shares it through a chooser
         */
        @JavascriptInterface
        public void shareVisibleHtml(final String[] value) {
            // Does nothing unless HTML sharing is enabled. Each array entry is the markup of one
            // visible line. The pull parser walks a div holding an optional em header wrapper and
            // then a span of typed divs, and appends themed divs to msg.
            final GurbaniSearchApplication context = ((GurbaniSearchApplication) requireActivity().getApplicationContext());
            if (context.isHTMLShareEnabled()) {
                // The starting capacity grows with the fragment count: 10 fragments give 45 × 20 =
                // 900 characters.
                StringBuilder msg = new StringBuilder(45 * (value.length + 10));
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    // Namespace processing is off, so tag names are compared as plain strings such
                    // as div, em and span.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    for (String aValue : value) {
                        // Feeds the parser from a fresh copy of the fragment's characters.
                        String copyValueOf = String.copyValueOf(aValue.toCharArray());
                        parser.setInput(new StringReader(
                                copyValueOf));
                        // Moves to the first start tag. A fragment whose outer element is not a
                        // div produces no output.
                        parser.nextTag();
                        if (parser.getName().equals("div")) {
                            parser.nextTag();
                            String lineType = parser.getName();
                            // An em directly inside the div marks a header line. The while loop
                            // ends in break, so it runs at most once and steps from the em start
                            // tag to the span.
                            boolean isTypeHeader = lineType.equals("em");
                            while (isTypeHeader) {
                                parser.nextTag();
                                break;
                            }
                            parseAndAppendParentSpanContents(msg, isTypeHeader, parser);
                            // Once the span has been consumed, a header line also has its closing
                            // em to step over before the div's own end tag.
                            isTypeHeader = lineType.equals("em");
                            while (isTypeHeader) {
                                parser.nextTag();
                                break;
                            }
                            parser.nextTag(); // shabad indexType
                        }
                        // Detaches the reader before the parser is pointed at the next fragment.
                        parser.setInput(null);
                    }
                } catch (XmlPullParserException | IOException e) {
                    // Any parse failure throws away the partial output and rebuilds every fragment
                    // with the regex fallback, so the shared file never mixes output from the two
                    // methods.
                    msg = new StringBuilder(45 * (value.length + 10));
                    appendContentAlternate(value, msg);
                }
                // Wraps the body, with the theme and translation context, into a full HTML
                // document and writes it to exportedBaniFile.html. The share chooser is offered
                // only when that write succeeds.
                final String packagedContent = HtmlUtil.generateHTML(GurbaniSearchableBaniAutoScrollWebViewFragment.this.getActivity(),
                        getTranslationContext(context), context.getAppearanceTheme(), msg.toString());
                File file = ShareBani.getFile(context, "exportedBaniFile.html");
                if (ShareBani.outputToFile(file, packagedContent)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Gurbani Searcher Share");
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_TEXT, "Html file attached for selected Bani. " + "\n" +
                            "Please note that html file can be viewed on browsers which has complex Script rendering capability else you will see boxes for Gurmukhi text.");
                    // The file is exposed through the app's FileProvider authority, and
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that content URI.
                    intent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(context,
                                    "com.search.gurbani.provider.fileprovider",
                                    file));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    GurbaniSearchableBaniAutoScrollWebViewFragment.this.getActivity().startActivity(Intent.createChooser(intent, "Share via:"));
                }
            }
        }

        /**
         * Fallback used when pull parsing fails. Regexes detect which typed divs a fragment holds,
         * its plain text is split on blank lines, and the segments are assigned to the detected
         * types in a fixed order, each one appended as a themed div.
         */
        private void appendContentAlternate(String[] value, StringBuilder msg) {
            final GurbaniSearchApplication applicationContext = ((GurbaniSearchApplication) GurbaniSearchableBaniAutoScrollWebViewFragment.this.requireActivity().getApplicationContext());
            final Theme appearanceTheme = applicationContext.getAppearanceTheme();
            for (String aValue : value) {
                String copyValueOf = String.copyValueOf(aValue.toCharArray());
                // matches must cover the whole fragment, so every pattern starts with .* and ends
                // with .*?>; the class patterns accept either single or double quotes.
                boolean isTypeHeader = copyValueOf.matches(".*<\\s*/?\\s*em\\s*.*?>");
                boolean containsGurmukhi = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])gurmukhi(['\"]).*?>");
                boolean containsHindi = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])hindi(['\"]).*?>");
                boolean containsPunjabiTranslation = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])punjabi_translation(['\"]).*?>");
                boolean containsPunjabiTeekaShabadArth = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])punjabi_teeka_shabad_arth(['\"]).*?>");
                boolean containsPunjabiTeekaBhavArth = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])punjabi_teeka_bhav_arth(['\"]).*?>");
                boolean containsTransliterations = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])translitration(['\"]).*?>");
                boolean containsTranslations = copyValueOf.matches(".*<\\s*/?\\s*div\\s*class=\\s*(['\"])translation(['\"]).*?>");
                // Tags are stripped and the segments are taken by splitting the plain text on
                // blank lines; each segment is matched to a div type in the order below.
                final String plainText = Html.fromHtml(copyValueOf).toString();
                String gurmukhiLine;
                String hindiLine;
                String transliterationLine;
                String translationLine;
                String punjabiTransLine;
                String punjabiTeekaShabadArthLine;
                String punjabiTeekaBhavArthLine;
                String[] splits = plainText.split("\n\n");
                int index = 0;
                // Each while loop ends in break, so it acts as an if. Segments are used in a fixed
                // order: gurmukhi, hindi, transliteration, bhav arth, shabad arth, Punjabi
                // translation, then English translation, and index moves past each type that is
                // present. With only the gurmukhi and translation classes, splits[0] is the
                // gurmukhi and splits[1] the translation.
                while (containsGurmukhi) {
                    // Gurmukhi and the Punjabi teeka and translation segments go through
                    // AsciiToUnicodeMapper and Hindi through the Devanagari mapper, while
                    // transliteration and English translation are used as they are.
                    gurmukhiLine = AsciiToUnicodeMapper.convertInternal(splits[index], null);
                    HtmlUtil.appendDiv(msg, isTypeHeader, "gurmukhi",
                            appearanceTheme.getRGBGurmukhiFontColor(), gurmukhiLine, false,
                            null, null);
                    index++;
                    break;
                }
                while (containsHindi) {
                    hindiLine = AsciiToDevnagariUnicodeMapper.convertInternal(splits[index], null);
                    HtmlUtil.appendDiv(msg, isTypeHeader, "hindi",
                            appearanceTheme.getRGBHindiFontColor(), hindiLine, false, null,
                            null);
                    index++;
                    break;
                }
                while (containsTransliterations) {
                    transliterationLine = splits[index];
                    HtmlUtil.appendDiv(msg, isTypeHeader, "translitration",
                            appearanceTheme.getRGBEnglishTransliterationFontColor(),
                            transliterationLine, true, null, null);
                    index++;
                    break;
                }
                while (containsPunjabiTeekaBhavArth) {
                    punjabiTeekaBhavArthLine = AsciiToUnicodeMapper.convertInternal(splits[index], null);
                    HtmlUtil.appendDiv(msg, isTypeHeader, "punjabi_teeka_bhav_arth",
                            appearanceTheme.getRGBPunjabiTeekaBhavArthFontColor(),
                            punjabiTeekaBhavArthLine, true, null, null);
                    index++;
                    break;
                }
                while (containsPunjabiTeekaShabadArth) {
                    punjabiTeekaShabadArthLine = AsciiToUnicodeMapper.convertInternal(splits[index], null);
                    HtmlUtil.appendDiv(msg, isTypeHeader, "punjabi_teeka_shabad_arth",
                            appearanceTheme.getRGBPunjabiTeekaShabadArthFontColor(),
                            punjabiTeekaShabadArthLine, true, null, null);
                    index++;
                    break;
                }
                while (containsPunjabiTranslation) {
                    punjabiTransLine = AsciiToUnicodeMapper.convertInternal(splits[index], null);
                    HtmlUtil.appendDiv(msg, isTypeHeader, "punjabi_translation",
                            appearanceTheme.getRGBPunjabiTransFontColor(), punjabiTransLine,
                            true, null, null);
                    index++;
                    break;
                }
                // English translation comes last in the order, so index is not advanced after it.
                while (containsTranslations) {
                    translationLine = splits[index];
                    HtmlUtil.appendDiv(msg, isTypeHeader, "translation",
                            appearanceTheme.getRGBEnglishTransFontColor(), translationLine,
                            true, null, null);
                    break;
                }
            }
        }

        /**
         * Must start on a span start tag, or require throws. It advances with next(), skips text
         * and other events that are not start tags, and hands each child start tag to
         * parseAndAppendDivContents. It stops at the first END_TAG that next() returns, which is
         * the span's own end tag once every child has consumed its own. The outer while runs once,
         * because require already guarantees a span.
         */
        private void parseAndAppendParentSpanContents(StringBuilder msg, boolean isEM,
                                                      XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "span");
            String name = parser.getName();
            while (name.equals("span")) {
                while (true) {
                    if (parser.next() == XmlPullParser.END_TAG) {
                        break;
                    }
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    parseAndAppendDivContents(msg, isEM, parser);
                }
                break;
            }
        }

        /**
         * Must start on a div start tag. The class attribute decides the content type; the switch
         * runs for every attribute but changes a flag only once spanName has been set from class.
         * An em that follows marks a header: parsing steps inside it to the span, passes isType as
         * true, and then steps over the em end tag. A span that follows directly is parsed with
         * the caller's isEM. The final nextTag moves to the end tag of the div.
         */
        private void parseAndAppendDivContents(StringBuilder msg, boolean isEM, XmlPullParser parser)
                throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "div");
            String name = parser.getName();
            while (name.equals("div")) {
                int count = parser.getAttributeCount();
                String spanName = "";
                boolean isGurmukhi = false;
                boolean isTransliteration = false;
                boolean isHindi = false;
                boolean isTranslation = false;
                boolean isPunjabiTranslation = false;
                boolean isPunjabiTeekaShabadAarth = false;
                boolean isPunjabiTeekaBhavArth = false;
                for (int i = 0; i < count; i++) {
                    if ("class".equals(parser.getAttributeName(i))) {
                        spanName = parser.getAttributeValue(i);
                    }
                    switch (spanName) {
                        case "gurmukhi":
                            isGurmukhi = true;
                            break;
                        case "hindi":
                            isHindi = true;
                            break;
                        case "translitration":
                            isTransliteration = true;
                            break;
                        case "translation":
                            isTranslation = true;
                            break;
                        case "punjabi_teeka_bhav_arth":
                            isPunjabiTeekaBhavArth = true;
                            break;
                        case "punjabi_teeka_shabad_arth":
                            isPunjabiTeekaShabadAarth = true;
                            break;
                        case "punjabi_translation":
                            isPunjabiTranslation = true;
                            break;
                    }
                }
                parser.nextTag();
                String name1 = parser.getName();
                boolean isType = name1.equals("em");
                while (isType) {
                    parser.nextTag();
                    parseAndAppendSpanContent(msg, true, isGurmukhi, isHindi, isPunjabiTranslation,
                            isPunjabiTeekaShabadAarth, isPunjabiTeekaBhavArth, isTransliteration,
                            isTranslation, parser, spanName);
                    parser.nextTag();
                    break;
                }
                while (name1.equals("span")) {
                    parseAndAppendSpanContent(msg, isEM, isGurmukhi, isHindi, isPunjabiTranslation,
                            isPunjabiTeekaShabadAarth, isPunjabiTeekaBhavArth, isTransliteration,
                            isTranslation, parser, spanName);
                    break;
                }
                parser.nextTag();
                break;
            }
        }

        /**
         * Must start on a span start tag. A style attribute of the form name:value sets the
         * colour, so "color: #aa0000" gives "#aa0000". Without one, the theme colour is taken for
         * the first true flag in the order gurmukhi, hindi, transliteration, bhav arth, shabad
         * arth, Punjabi translation, English translation. The outer while runs once.
         */
        private void parseAndAppendSpanContent(final StringBuilder msg, boolean isType,
                                               boolean containsGurmukhi, boolean containsHindi, boolean containsPunjabiTranslation,
                                               boolean containsPunjabiTeekaShabadArth, boolean containsPunjabiTeekaBhavArth,
                                               boolean containsTransliteration, boolean containsTranslationType,
                                               XmlPullParser parser, String lineType) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "span");
            final StringBuilder spanText = new StringBuilder();
            final Theme appearanceTheme = ((GurbaniSearchApplication) GurbaniSearchableBaniAutoScrollWebViewFragment.this.getActivity().getApplicationContext()).getAppearanceTheme();
            boolean containsVishraam = false;
            int count = parser.getAttributeCount();
            String style = null;
            for (int i = 0; i < count; i++) {
                String name = parser.getAttributeName(i);
                if ("style".equals(name)) {
                    String attributeValue = parser.getAttributeValue(i);
                    String[] styleInfo = attributeValue.split(":");
                    if (styleInfo.length == 2) {
                        style = styleInfo[1].trim();
                    }
                }
            }
            if (style == null) {
                if (containsGurmukhi) {
                    style = appearanceTheme.getRGBGurmukhiFontColor();
                } else if (containsHindi) {
                    style = appearanceTheme.getRGBHindiFontColor();
                } else if (containsTransliteration) {
                    style = appearanceTheme.getRGBEnglishTransliterationFontColor();
                } else if (containsPunjabiTeekaBhavArth) {
                    style = appearanceTheme.getRGBPunjabiTeekaBhavArthFontColor();
                } else if (containsPunjabiTeekaShabadArth) {
                    style = appearanceTheme.getRGBPunjabiTeekaShabadArthFontColor();
                } else if (containsPunjabiTranslation) {
                    style = appearanceTheme.getRGBPunjabiTransFontColor();
                } else if (containsTranslationType) {
                    style = appearanceTheme.getRGBEnglishTransFontColor();
                }
            }

            while (parser.getName().equals("span")) {
                // Gurmukhi and Hindi spans hold nested spans. A title attribute marks a vishraam:
                // LONG adds the long marker and any other value the short one, each followed by a
                // space and then the nested text.
                if (containsGurmukhi || containsHindi) {
                    parser.nextTag();
                    // depth counts the open nested spans. For <span><span
                    // title="LONG">abc</span><span>def</span></span>, the first inner span adds
                    // its marker and abc and drops depth to 0, nextTag reaches the second start
                    // tag and raises it to 1, def drops it to 0 again, and the outer end tag ends
                    // the loop.
                    int depth = 1;
                    while (depth > 0) {
                        if (parser.getName().equals("span")) {
                            int vishraamNameAttrsCount = parser.getAttributeCount();
                            String vishraamType = null;
                            for (int j = 0; j < vishraamNameAttrsCount; j++) {
                                String name = parser.getAttributeName(j);
                                switch (name) {
                                    case "style":
                                        break;
                                    case "title":
                                        vishraamType = parser.getAttributeValue(j);
                                        break;
                                }
                            }
                            if (vishraamType != null) {
                                containsVishraam = true;
                                if (vishraamType.contentEquals("LONG")) {
                                    spanText.append(Vishraam.LONG_VISHRAAM_TYPE)
                                            .append(" ");
                                } else {
                                    spanText.append(Vishraam.SHORT_VISHRAAM_TYPE).append(" ");
                                }
                            }
                            String VishraamDetails = parser.nextText();
                            spanText.append(VishraamDetails);
                            if (parser.getEventType() != XmlPullParser.END_TAG)
                                parser.next();
                            depth--;
                            // We are now at the position of VishraamDetails EndTag </span>
                        }
                        if (parser.nextTag() == XmlPullParser.START_TAG) {
                            depth++;
                        }
                    }
                    // We are now at the position of VishraamDetails EndTag </span> or GurbaniDetails EndTag
                } else {
                    // Text of any other type is read as a whole, and the parser is left on its end
                    // tag.
                    spanText.append(parser.nextText());
                    if (parser.getEventType() != XmlPullParser.END_TAG)
                        parser.next(); // We are now at the position of GurbaniDetails EndTag
                }
                // Gurmukhi and the three Punjabi text types share the ASCII to Unicode conversion;
                // convertedUnicode is true only for the Punjabi types, not for gurmukhi. Except in
                // header lines, vishraam markers are pulled out into a sorted list and trimmed
                // from the text, and that list is then passed to getSpannedTextContent along with
                // the text.
                if (containsGurmukhi || containsPunjabiTranslation || containsPunjabiTeekaShabadArth ||
                        containsPunjabiTeekaBhavArth) {
                    StringBuilder gurbaniText = new StringBuilder(AsciiToUnicodeMapper.convertInternal(spanText.toString(), null));
                    ArrayList<Vishraam> spanVishraams = null;
                    boolean convertedUnicode = containsPunjabiTranslation || containsPunjabiTeekaShabadArth ||
                            containsPunjabiTeekaBhavArth;
                    if (containsVishraam && !isType) {
                        spanVishraams = Vishraam.getSortedVishraams(gurbaniText.toString());
                        gurbaniText = new StringBuilder(Vishraam.trimVishraams(gurbaniText.toString()));
                    }
                    String trimmedText = HtmlUtil.getSpannedTextContent(appearanceTheme, gurbaniText.toString(), spanVishraams);
                    HtmlUtil.appendDiv(msg, isType, lineType, style, new StringBuilder(trimmedText).toString(),
                            convertedUnicode, null, null);
                } else if (containsHindi) {
                    // Hindi goes through the Devanagari mapper, with the same vishraam handling,
                    // and is appended with convertedUnicode false.
                    StringBuilder hindiText = new StringBuilder(AsciiToDevnagariUnicodeMapper.convertInternal(spanText.toString(), null));
                    ArrayList<Vishraam> spanVishraams = null;
                    if (containsVishraam && !isType) {
                        spanVishraams = Vishraam.getSortedVishraams(hindiText.toString());
                        hindiText = new StringBuilder(Vishraam.trimVishraams(hindiText.toString()));
                    }
                    String trimmedDevText = HtmlUtil.getSpannedTextContent(appearanceTheme, hindiText.toString(), spanVishraams);
                    HtmlUtil.appendDiv(msg, isType, lineType, style, new StringBuilder(trimmedDevText).toString(),
                            false, null, null);
                } else if (containsTranslationType || containsTransliteration) {
                    // English translation and transliteration are appended unconverted, with the
                    // flag set to true.
                    HtmlUtil.appendDiv(msg, isType, lineType, style, spanText.toString(),
                            true, null, null);
                }
                break;
            }
            // We are now at the position of SpanAttr EndTag or GurbaniDetails EndTag
        }

        /**
         * Runs its body on the UI thread, because LiveData.setValue must be called on the main
         * thread. A report is recorded only while auto-scroll is READY or PAUSED. An offset of 0
         * stores oldY as anchorLineOffset and shows the current-anchor icon. Any other offset
         * stores oldY as lastVisitedViewPosition and shows the up icon for -1 or the down icon
         * otherwise. An existing UserScrollDataForWebView value is updated in place, which keeps
         * the other field across reports; any other value is replaced.
         */
        @JavascriptInterface
        public void getAnchorPositionHtml(int x, int y, int oldX, int oldY, int offset) {
            GurbaniSearchableBaniAutoScrollWebViewFragment.this.getActivity().runOnUiThread(
                    () -> {
                        final AutoScrollWebView.ScrollState scrollingState = ((AutoScrollWebView) mWebView).getScrollingState();
                        TitleFragment titleFragment = mListener.getTitleFragment();
                        MutableLiveData<SerializableJSON> uiStateLiveData = mListener.getUiStateLiveData();
                        if(AutoScrollWebView.ScrollState.READY == scrollingState || AutoScrollWebView.ScrollState.PAUSED == scrollingState) {
                            if (offset == 0) {
                                SerializableJSON newUserScrollData = uiStateLiveData.getValue();
                                if(!(newUserScrollData instanceof UserScrollDataForWebView))
                                    newUserScrollData = new UserScrollDataForWebView();
                                ((UserScrollDataForWebView) newUserScrollData).anchorLineOffset = oldY;
                                uiStateLiveData.setValue(newUserScrollData);
                                if (null != titleFragment) {
                                    titleFragment.setTitleLeftIcon(R.drawable.anchor_location_current);
                                }
                            } else {
                                SerializableJSON newUserScrollData = uiStateLiveData.getValue();
                                if(!(newUserScrollData instanceof UserScrollDataForWebView))
                                    newUserScrollData = new UserScrollDataForWebView();
                                ((UserScrollDataForWebView) newUserScrollData).lastVisitedViewPosition = oldY;
                                uiStateLiveData.setValue(newUserScrollData);
                                if (null != titleFragment) {
                                    if (-1 == offset) {
                                        titleFragment.setTitleLeftIcon(R.drawable.anchor_location_up);
                                    } else {
                                        titleFragment.setTitleLeftIcon(R.drawable.anchor_location_down);
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * <code>WebViewShabadLoaderAsyncTask</code> is used to load  StringBuilder html
     * into webView asynchronously.
     */
    private static class WebViewShabadLoaderAsyncTask extends AsyncTask<InputHolder, Integer, Supplier<ResultHolder>> {

        /**
         * The listener, the progress delay, the favourites flag and the iterator are captured when
         * the task is built on the UI thread. The fragment is held only weakly, so a pending task
         * does not keep it reachable.
         */
        private final OnSearchMetaApplyListener srcMetaApplyListener;
        private final WeakReference<GurbaniSearchableBaniAutoScrollWebViewFragment> fragmentWeakReference;
        private final boolean updateFavoritesView;
        private final LineGroupIterator lineGroupIterator;
        private final long showProgressWithDelayMillis;

        public WebViewShabadLoaderAsyncTask(final GurbaniSearchableBaniAutoScrollWebViewFragment aWebView,
                                            OnSearchMetaApplyListener srcMetaApplyListener, long showProgressWithDelayMillis) {
            fragmentWeakReference =
                    new WeakReference<>(aWebView);
            this.srcMetaApplyListener = srcMetaApplyListener;
            this.updateFavoritesView = (aWebView.mFavoritesView != null);
            this.lineGroupIterator = aWebView.mLineGroupIterator;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
        }

        /**
         * Yields the fragment only while it is still reachable, has a view, and that view's
         * lifecycle is at least STARTED. map turns the null from the else branch into an empty
         * Optional.
         */
        private Optional<GurbaniSearchableBaniAutoScrollWebViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get()).map(gurbaniSearchableBaniAutoScrollWebViewFragment -> {
                if(gurbaniSearchableBaniAutoScrollWebViewFragment.getView() != null
                        && gurbaniSearchableBaniAutoScrollWebViewFragment.getViewLifecycleOwner().getLifecycle().getCurrentState()
                        .isAtLeast(Lifecycle.State.STARTED))
                    return gurbaniSearchableBaniAutoScrollWebViewFragment;
                else
                    return null;
            });
        }

        private Optional<WebView> getView() {
            return getFragment().map(gurbaniSearchableBaniAutoScrollWebViewFragment -> gurbaniSearchableBaniAutoScrollWebViewFragment.mWebView);
        }

        /**
         * Shows the progress dialog with this task's delay, provided the fragment is still
         * available.
         */
        @Override
        protected void onPreExecute() {
            getFragment().ifPresent(gurbaniSearchableBaniAutoScrollWebViewFragment -> gurbaniSearchableBaniAutoScrollWebViewFragment.showProgressDialog(WebViewShabadLoaderAsyncTask.this.showProgressWithDelayMillis));
        }

        /**
         * Runs off the UI thread and only moves the shared iterator. HOME resets it inline and
         * takes the current group, RELOAD_CURRENT takes the current group unchanged, and PREV and
         * NEXT step once; any other direction throws. HTML generation is put off into the returned
         * Supplier, which onWebViewShabadLoaderPostExecute evaluates on the UI thread.
         */
        @Override
        protected Supplier<ResultHolder> doInBackground(final InputHolder... inputHolder) {
            SearchMeta userMetaAtApply;
            if (this.srcMetaApplyListener != null) {
                userMetaAtApply = this.srcMetaApplyListener.getSearchMetaToApply();
            } else {
                userMetaAtApply = null;
            }
            // Exactly one InputHolder is expected, and executeTask passes exactly one.
            if (inputHolder.length != 1)
                throw new IllegalArgumentException();
            final Theme theme = inputHolder[0].mTheme;
            final SearchSeekDirection seekDirection = inputHolder[0].mDirection;
            final LineGroup<? extends Line> lineGroup;
            if (SearchSeekDirection.HOME == seekDirection) {
                lineGroupIterator.inlineReset();
                lineGroup = lineGroupIterator.get();
            } else if (SearchSeekDirection.RELOAD_CURRENT == seekDirection) {
                lineGroup = lineGroupIterator.get();
            } else if (SearchSeekDirection.PREV == seekDirection) {
                lineGroup = lineGroupIterator.prev(false, AUTO);
            } else if (SearchSeekDirection.NEXT == seekDirection) {
                lineGroup = lineGroupIterator.next(false, AUTO);
            } else {
                throw new RuntimeException("Seek Direction " + seekDirection.name() + " not supported");
            }
            // The anchor is read after the move, so it belongs to the group that was just
            // selected.
            Line anchor = lineGroupIterator.getAnchor();
            final SearchMeta searchMetaToUseAfterApply = userMetaAtApply;
            // While the fragment and its WebView are available, the Supplier builds HTML that
            // highlights the anchor line and marks the meta's top visible line as the auxiliary
            // anchor. Otherwise it returns a fallback holder with no HTML, whose indices come from
            // indexOf. orElse evaluates that fallback every time the supplier runs.
            return () ->
                    getFragment().flatMap(searchableBaniAutoScrollWebViewFragment -> {
                        final GurbaniSearchApplication context = ((GurbaniSearchApplication) searchableBaniAutoScrollWebViewFragment.requireActivity().getApplicationContext());

                        return getView().map(view -> {
                            if (view instanceof AutoScrollWebView) {
                                return view;
                            }
                            return view;
                        }).map(webView -> {
                            // The flag passed to generateHTML comes from
                            // BackwardsCompatibility.isUseCufon.
                            boolean isHoneycombOrLater = BackwardsCompatibility.isUseCufon();
                            Long userPageVisibleLineId = (null != searchMetaToUseAfterApply)
                                    ? searchMetaToUseAfterApply.getTopLineInVisiblePage().getLineId() : null;

                            ResultHolder resultHolder;
                            HtmlUtil.ResultHolder result = HtmlUtil.generateHTML(context, searchableBaniAutoScrollWebViewFragment.getTranslationContext(context), theme,
                                    ((null != anchor) ? anchor.getLineId() : null),
                                    userPageVisibleLineId, lineGroup, isHoneycombOrLater, false);
                            resultHolder = new ResultHolder(
                                    result.getHtml(), result.getIndxOfHighlightedLine(),
                                    result.getIndxOfAuxAnchorLine(), lineGroup, anchor);
                            return resultHolder;
                        });
                    }).orElse(new ResultHolder(null, lineGroup.getLines().indexOf(anchor),
                            (searchMetaToUseAfterApply != null) ? lineGroup.getLines().indexOf(searchMetaToUseAfterApply.getTopLineInVisiblePage())
                                    : -1, lineGroup, anchor));
        }

        /**
         * Hands the Supplier to the fragment only when getFragment still yields it.
         */
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Supplier<ResultHolder> resultHolder) {
            getFragment()
                    .ifPresent(searchableBaniAutoScrollWebViewFragment -> searchableBaniAutoScrollWebViewFragment.onWebViewShabadLoaderPostExecute(resultHolder,
                            WebViewShabadLoaderAsyncTask.this.srcMetaApplyListener,
                            WebViewShabadLoaderAsyncTask.this.updateFavoritesView));
        }
    }

    /**
     * Acts only while the fragment is at least RESUMED. Calling get on the Supplier here runs the
     * HTML generation on the UI thread.
     */
    private void onWebViewShabadLoaderPostExecute(Supplier<ResultHolder> resultHolderFuture,
                                                  OnSearchMetaApplyListener requestMetaApplyListener,
                                                  boolean updateFavoritesView) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SearchMeta requestMetaToApply = (null != requestMetaApplyListener) ?
                    requestMetaApplyListener.getSearchMetaToApply()
                    : null;
            final ResultHolder resultHolder = resultHolderFuture.get();
            if (resultHolder != null) {
                // Favourites are updated when the anchor is a searchable translatable line or
                // null; any other line type leaves the view as it is.
                if (updateFavoritesView && ((resultHolder.mAnchorLine instanceof AbstractSearchableTranslatableLine) ||
                        (resultHolder.mAnchorLine == null))) {
                    setFavouritesViewState(mFavoritesView, (AbstractSearchableTranslatableLine) resultHolder.mAnchorLine);
                }
                if (mWebView != null) {
                    if (mWebView instanceof AutoScrollWebView) {
                        // With a meta to apply, the auxiliary anchor index is used, and otherwise
                        // the highlighted one; -1 is clamped to 0. Index 5 in a 20-line group
                        // gives a ratio of 0.25, which is set before the page loads.
                        int refScrollToIndex = (null != requestMetaToApply) ?
                                resultHolder.getIndxOfAuxAnchorLine() : resultHolder.getIndxOfHighlightedLine();
                        refScrollToIndex = Math.max(refScrollToIndex, 0);
                        float initialScrollPercent = (float) refScrollToIndex / resultHolder.getLineGroup().getLineCount();
                        ((AutoScrollWebView) mWebView).setScrollRatio(initialScrollPercent);
                    }
                    // Loads the HTML with an empty base URL as UTF-8 text. When it finishes,
                    // onPageFinished above does the final positioning.
                    mWebView.loadDataWithBaseURL("", resultHolder.getHtml(), "text/html", "utf-8", null);
                }
                final Activity activity = this.getActivity();
                // Tells the listener which group is now showing, and invalidates the options menu
                // so that it is recreated for that group.
                mListener.onTopVisibleLineChanged(resultHolder.getLineGroup(), mLineGroupIterator.getSampleLineOfCurrentLoadedLineGroup());
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
            // Closes the progress dialog that onPreExecute requested.
            dismissProgressDialog();
        }
    }
}
