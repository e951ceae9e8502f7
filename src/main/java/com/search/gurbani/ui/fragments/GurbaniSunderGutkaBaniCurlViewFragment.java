/*
 * Shows one Sunder Gutka bani as curlable pages, with translation layers switched by per-user
 * flags and saved preferences. Fragment arguments hold the requested bani under "inputData", an
 * optional override under "currentBani" set when the user jumps to a neighbouring bani, and the
 * translation flags; getSunderGutkaBaniFromInput prefers the override. Each load builds a
 * BaniIterator that feeds a ContinuousBitmapProvider on the curl view, then moves to the bani's
 * saved bookmark or falls back to index -1. On the last page a tap-bar menu offers the previous
 * and next bani. Page curls and search jumps call saveBookmark and report the top visible line to
 * mListener.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.BaniIterator;
import com.search.gurbani.adaptors.ContinuousBitmapProvider;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.BookmarkStrategyBuilder;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.CurlablePageView;
import com.search.gurbani.views.tabviewmenu.TapBarMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Curl-view fragment for a single Sunder Gutka bani. Continuous curl is switched off on every
 * provider it builds, and the base class's next/prev support is disabled in favour of the tap-bar
 * menu.
 */
public class GurbaniSunderGutkaBaniCurlViewFragment extends GurbaniCustomPluggingForCurlViewFragment {
    /**
     * Page view found in onCreateView; the bani loaders, bookmark positioning and
     * getTopLineInVisibleRange all act on it.
     */
    private CurlablePageView mGurbaniCurlView;

    /**
     * Optional tap-bar menu; it is null when the layout lacks R.id.tapBarMenu, so every use checks
     * for null first.
     */
    private TapBarMenu mTapBarMenu;

    /**
     * Packs the bani and the seven translation flags into a Bundle. The string keys must match the
     * ones the getters below read back, since those getters call requireArguments() under the same
     * names.
     */
    public static GurbaniCurlViewFragment newInstance(SunderGutkaBani input, String prefixSearchPopUpId,
                                                      String preferenceKeyPostFix,
                                                      boolean engTransliterationEnabled, boolean engTranslationEnabled, boolean punjabiTransEnabled,
                                                      boolean regularPunjabiTeekaEnabled, boolean faridkotTeekaEnabled,
                                                      boolean hindiTransEnabled, boolean hindiTeekaEnabled) {
        Bundle args = new Bundle();
        GurbaniCurlViewFragment fragment = new GurbaniSunderGutkaBaniCurlViewFragment();
        args.putSerializable("inputData", input);
        args.putString("prefix", prefixSearchPopUpId);
        args.putString("preference_key_postfix", preferenceKeyPostFix);
        args.putBoolean("isEngTransliterationEnabled", engTransliterationEnabled);
        args.putBoolean("isEngTransEnabled", engTranslationEnabled);
        args.putBoolean("isPunjabiTransEnabled", punjabiTransEnabled);
        args.putBoolean("isPunjabiTeekaEnabled", regularPunjabiTeekaEnabled);
        args.putBoolean("isFaridkotTeekaEnabled", faridkotTeekaEnabled);
        args.putBoolean("isHindiTransEnabled", hindiTransEnabled);
        args.putBoolean("isHindiTeekaEnabled", hindiTeekaEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(View inflatedView) {
        super.onCreateView(inflatedView);
        mGurbaniCurlView = inflatedView.findViewById(R.id.curl_view);
        mTapBarMenu = inflatedView.findViewById(R.id.tapBarMenu);
        // The menu is wired up only when it exists and the platform check passes. It starts hidden
        // and closed, so it first appears when onPostInitialized or onCurlFinish finds the view on
        // its last page.
        if (mTapBarMenu != null && BackwardsCompatibility.isIceCreamSandwitchOrLater()) {
            mTapBarMenu.setVisibility(View.GONE);
            if (mTapBarMenu.isOpened()) {
                mTapBarMenu.close();
            }
            // toggle() runs first, so the labels and handlers below are rebuilt each time the menu
            // opens and left alone when it closes.
            mTapBarMenu.setOnClickListener(tapMenuView -> {
                mTapBarMenu.toggle();
                if (mTapBarMenu.isOpened()) {
                    Activity activity = requireActivity();
                    // Neighbours are looked up from getSunderGutkaBaniFromInput, which returns the
                    // "currentBani" override after a jump, so repeated jumps step on from the bani
                    // now shown.
                    SunderGutkaBani prevBani = SunderGutkaBani.getPrevBani(activity, false, getSunderGutkaBaniFromInput());
                    SunderGutkaBani nextBani = SunderGutkaBani.getNextBani(requireActivity(), false, getSunderGutkaBaniFromInput());
                    Resources resources = activity.getResources();
                    TextView viewByIdInflatedTapBarMenu = mTapBarMenu.findViewById(R.id.prev);
                    // With no neighbour the button is disabled and its label is empty; the click
                    // handler also checks for null.
                    viewByIdInflatedTapBarMenu.setEnabled(prevBani != null);
                    viewByIdInflatedTapBarMenu.setText(prevBani != null ? prevBani.getDisplayName() : "");
                    viewByIdInflatedTapBarMenu.setTextColor(resources.getColor(R.color.holo_orange_dark));
                    // The Gurmukhi font is created once and cached in mFont, then reused for both
                    // buttons.
                    Font font = getGurmukhiAmarLipiFont(activity);
                    font.setFont(viewByIdInflatedTapBarMenu);
                    font.setFontSize(viewByIdInflatedTapBarMenu, TypedValue.COMPLEX_UNIT_DIP, 16);
                    viewByIdInflatedTapBarMenu.setOnClickListener(v -> {
                        // Maps the neighbour to its primary bani ID and asks the bookmark database
                        // which variant to open. The ID opened, prevBaniToOpen, can therefore
                        // differ from prevBani.getId().
                        if (prevBani != null) {
                            Activity activity1 = requireActivity();
                            Context context = activity1.getApplicationContext();
                            GurbaniSearchApplication application = (GurbaniSearchApplication) activity1.getApplication();
                            LineBookmarkDatabaseManager settings = new LineBookmarkDatabaseManager(context);
                            SQLiteDatabase sqLiteDatabase = application.getLineBookmarkDBSQLHelper().getReadableDatabase();
                            String prevBaniToOpen = settings.getBaniToOpen(sqLiteDatabase, SunderGutkaBani.getPrimaryBaniID(context, prevBani.getId()));
                            SunderGutkaBani inputData = settings.getBani(sqLiteDatabase, prevBaniToOpen);
                            // The menu is closed and hidden before the reload; it comes back only
                            // when a later curl lands on the last page.
                            mTapBarMenu.close();
                            mTapBarMenu.setVisibility(View.GONE);
                            // Writes the jump target as "currentBani" so getUniqueId,
                            // getSearchPopUpPrefixId and the next menu refresh use it. "inputData"
                            // is left unchanged, so getKey and the translation preferences still
                            // refer to the originally opened bani.
                            requireArguments().putSerializable("currentBani", inputData);
                            // Replaces the shared iterator field. Later calls to
                            // mLineGroupIterator.get(), including the one in the callback below,
                            // read this new iterator.
                            mLineGroupIterator = new BaniIterator(context, mPrivateHandler, () -> prevBaniToOpen, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
                            ContinuousBitmapProvider continuousBitmapProvider = new ContinuousBitmapProvider(context,
                                    getTranslationContext(application), mPrivateHandler, false, DataSource.SUNDERGUTKA_PRECOMPILED_BANI, mLineGroupIterator);
                            continuousBitmapProvider.setContinuousCurl(false);
                            // Attaches the provider asynchronously. The callback reads the
                            // bookmark for the resolved ID, then posts the page change to the UI
                            // thread, skipping it if the fragment has lost its activity.
                            mGurbaniCurlView.setBitmapProviderAsync(continuousBitmapProvider, (curlView) -> {
                                BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(prevBaniToOpen);
                                BookmarkedLine bookmark = bookmarkStrategy.getBookmark();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        // If there is no saved bookmark, or no page contains it,
                                        // the view falls back to index -1, the same position the
                                        // "open from begin" menu item uses.
                                        if (bookmark == null || !curlView.setCurrentPageContainingBookmark(bookmark))
                                            curlView.setCurrentIndex(-1);
                                        // Tells the listener which iterator and top line are now
                                        // visible, so outside UI follows the bani just switched
                                        // to.
                                        mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), curlView.getTopLineInCurrentVisiblePage());
                                    });
                                }
                            });
                        }
                    });
                    // The next button mirrors the previous one: same colour and font handling,
                    // with the next neighbour and its own colour.
                    TextView nextViewItem = mTapBarMenu.findViewById(R.id.next);
                    nextViewItem.setEnabled(nextBani != null);
                    nextViewItem.setText(nextBani != null ? nextBani.getDisplayName() : "");
                    nextViewItem.setTextColor(resources.getColor(R.color.holo_green_dark));
                    font.setFont(nextViewItem);
                    font.setFontSize(nextViewItem, TypedValue.COMPLEX_UNIT_DIP, 16);
                    nextViewItem.setOnClickListener(v -> {
                        if (nextBani != null) {
                            Activity activity1 = requireActivity();
                            Context context = activity1.getApplicationContext();
                            GurbaniSearchApplication application = (GurbaniSearchApplication) activity1.getApplication();
                            LineBookmarkDatabaseManager settings = new LineBookmarkDatabaseManager(context);
                            SQLiteDatabase sqLiteDatabase = application.getLineBookmarkDBSQLHelper().getReadableDatabase();
                            // Same resolution as for the previous bani: neighbour, then primary
                            // ID, then the variant the bookmark database says to open.
                            String nextBaniToOpen = settings.getBaniToOpen(sqLiteDatabase, SunderGutkaBani.getPrimaryBaniID(context, nextBani.getId()));
                            SunderGutkaBani inputData = settings.getBani(sqLiteDatabase, nextBaniToOpen);
                            mTapBarMenu.close();
                            mTapBarMenu.setVisibility(View.GONE);
                            // Same override as above; "inputData" still names the bani the
                            // fragment was created with.
                            requireArguments().putSerializable("currentBani", inputData);
                            mLineGroupIterator = new BaniIterator(context, mPrivateHandler, () -> nextBaniToOpen, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
                            ContinuousBitmapProvider continuousBitmapProvider = new ContinuousBitmapProvider(context,
                                    getTranslationContext(application), mPrivateHandler, false, DataSource.SUNDERGUTKA_PRECOMPILED_BANI, mLineGroupIterator);
                            continuousBitmapProvider.setContinuousCurl(false);
                            mGurbaniCurlView.setBitmapProviderAsync(continuousBitmapProvider, (curlView) -> {
                                BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(nextBaniToOpen);
                                BookmarkedLine bookmark = bookmarkStrategy.getBookmark();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        if (bookmark == null || !curlView.setCurrentPageContainingBookmark(bookmark))
                                            curlView.setCurrentIndex(-1);
                                        mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), curlView.getTopLineInCurrentVisiblePage());
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Lazily created font shared by both tap-bar buttons; it stays null until the menu is first
     * opened.
     */
    private Font mFont = null;

    private Font getGurmukhiAmarLipiFont(Activity activity) {
        if (mFont == null) {
            mFont = new Font(activity, "fonts/amrlipi_.ttf");
        }
        return mFont;
    }

    /**
     * Returns a factory, not a strategy. Each apply(key) builds a new strategy for that key, with
     * autoRemoveBookmarkOnLastPage set, and calls requireContext(), so apply must only run while
     * the fragment is attached.
     */
    @Override
    protected Function<String, BookmarkStrategy> getBookmarkStrategy() {
        return (key) -> BookmarkStrategyBuilder.newBuilder()
                .context(requireContext())
                .uniqueId(key)
                .autoRemoveBookmarkOnLastPage(true)
                .build();
    }

    /**
     * Follows the "currentBani" override when present, so bookmarks saved after a tap-bar jump are
     * keyed to the new bani.
     */
    @Override
    protected String getUniqueId() {
        return getSunderGutkaBaniFromInput().getUniqueId();
    }

    /**
     * Attaches the provider synchronously. It is built on the mLineGroupIterator field as it
     * stands when this runs, after super.onInitView.
     */
    @Override
    protected void onInitView(CurlablePageView gurbaniCurlView, Bundle bundle) {
        super.onInitView(gurbaniCurlView, bundle);
        GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
        ContinuousBitmapProvider continuousBitmapProvider = new ContinuousBitmapProvider(requireActivity(),
                getTranslationContext(application), mPrivateHandler, false, DataSource.SUNDERGUTKA_PRECOMPILED_BANI, mLineGroupIterator);
        continuousBitmapProvider.setContinuousCurl(false);
        gurbaniCurlView.setBitmapProvider(continuousBitmapProvider);
    }

    /**
     * Shows the searching dialog with no delay and returns null, so this hook supplies no
     * bookmark; onPostInitialized looks the bookmark up itself.
     */
    @Override
    public BookmarkedLine onPreInitialized() {
        requireActivity().runOnUiThread(() -> showProgressDialog(getResources().getText(R.string.searching), 0));
        return null;
    }

    /**
     * The bookmark parameter is ignored. The bookmark is read again for getUniqueId on the calling
     * thread, while all view and menu changes are posted to the UI thread.
     */
    @Override
    public void onPostInitialized(BookmarkedLine nullBookmarkLine, boolean showMessage) {
        CurlablePageView view = mGurbaniCurlView;
        String uniqueId = getUniqueId();
        BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(uniqueId);
        BookmarkedLine bookmark = bookmarkStrategy.getBookmark();
        requireActivity().runOnUiThread(() -> {
            if (bookmark == null || !view.setCurrentPageContainingBookmark(bookmark))
                view.setCurrentIndex(-1);
            // The tap-bar menu is shown only on the last page. Elsewhere it is hidden and, if
            // open, closed, so stale prev/next labels are never left on screen.
            if (mTapBarMenu != null) {
                if (!view.isCurrentPageTheLastPage()) {
                    mTapBarMenu.setVisibility(View.GONE);
                    if (mTapBarMenu.isOpened()) {
                        mTapBarMenu.close();
                    }
                } else {
                    mTapBarMenu.setVisibility(View.VISIBLE);
                }
            }
            // Starts the reading session from the top bookmarked line on the page just chosen,
            // before the listener is told and the dialog dismissed.
            super.onStartReadingSessionLine(mGurbaniCurlView.getTopBookmarkedLineInCurrentVisiblePage());
            mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), view.getTopLineInCurrentVisiblePage());
            dismissProgressDialog();
        });
    }

    /**
     * Resolves the shown bani. The "currentBani" override set by tap-bar jumps wins; otherwise it
     * returns the "inputData" from newInstance or reloadShabad. It returns null if neither key is
     * set.
     */
    private SunderGutkaBani getSunderGutkaBaniFromInput() {
        SunderGutkaBani currentBani = (SunderGutkaBani) requireArguments().getSerializable("currentBani");
        if (currentBani != null) {
            return currentBani;
        }
        return (SunderGutkaBani) requireArguments().getSerializable("inputData");
    }

    /**
     * Any running animation is cleared on the UI thread as soon as a curl begins.
     */
    @Override
    public void onCurlStart(CurlablePageView view, CurlablePageView.CurlTarget curlTarget) {
        requireActivity().runOnUiThread(this::clearAnimation);
    }

    /**
     * Saves the top bookmarked line of the page just reached, with a flag saying whether it is on
     * the last page. This ties in with the strategy's autoRemoveBookmarkOnLastPage setting.
     */
    @Override
    public void onCurlFinish(CurlablePageView view) {
        BookmarkedLine bookmarkedLine = view.getTopBookmarkedLineInCurrentVisiblePage();
        saveBookmark(bookmarkedLine, view.isOnLastPage(bookmarkedLine));
        requireActivity().runOnUiThread(() -> {
            if (mTapBarMenu != null) {
                // Same last-page rule as onPostInitialized: show the menu on the final page,
                // otherwise hide it and close it.
                if (!view.isCurrentPageTheLastPage()) {
                    mTapBarMenu.setVisibility(View.GONE);
                    if (mTapBarMenu.isOpened()) {
                        mTapBarMenu.close();
                    }
                } else {
                    mTapBarMenu.setVisibility(View.VISIBLE);
                }
            }
            // Reports the bookmarked line's mLine when one exists, and otherwise the top line of
            // the page as the view sees it.
            mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), bookmarkedLine != null ? bookmarkedLine.mLine : view.getTopLineInCurrentVisiblePage());
        });
    }

    /**
     * The bani is read once and captured, so the iterator's ID supplier keeps returning that
     * bani's ID even if the arguments change later.
     */
    @Override
    protected LineGroupIterator initLineGroupIterator(Context context) {
        SunderGutkaBani inputData = getSunderGutkaBaniFromInput();
        return new BaniIterator(context, mPrivateHandler, () -> inputData.getId(), DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
    }

    /**
     * Builds three search plugins with indexes 0 to 2, all scoped to the current bani's unique ID.
     * After each jump, every callback applies the last-page menu rule and saves a bookmark, just
     * as a curl does, but it does not close an open menu.
     */
    @Override
    public List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins() {
        LineGroup inputData = getSunderGutkaBaniFromInput();
        List<SearchPopupWindow.CustomSearchPlugin> plugins = new ArrayList<>(3);
        plugins.add(getFirstCharSearchCustomPlugin(
                inputData.getUniqueId(), 0, "Search By First Char in current view",
                (view) -> {
                    if (view instanceof CurlablePageView) {
                        CurlablePageView curlablePageView = (CurlablePageView) view;
                        if (mTapBarMenu != null) {
                            if (!curlablePageView.isCurrentPageTheLastPage()) {
                                mTapBarMenu.setVisibility(View.GONE);
                            } else {
                                mTapBarMenu.setVisibility(View.VISIBLE);
                            }
                        }
                        BookmarkedLine bookmarkedLine = curlablePageView.getTopBookmarkedLineInCurrentVisiblePage();
                        saveBookmark(bookmarkedLine, curlablePageView.isOnLastPage(bookmarkedLine));
                    }
                }
        ));
        plugins.add(getWordSearchCustomPlugin(
                inputData.getUniqueId(), 1, "Search By Word in current view",
                (view) -> {
                    if (view instanceof CurlablePageView) {
                        CurlablePageView curlablePageView = (CurlablePageView) view;
                        if (mTapBarMenu != null) {
                            if (!curlablePageView.isCurrentPageTheLastPage()) {
                                mTapBarMenu.setVisibility(View.GONE);
                            } else {
                                mTapBarMenu.setVisibility(View.VISIBLE);
                            }
                        }
                        BookmarkedLine bookmarkedLine = curlablePageView.getTopBookmarkedLineInCurrentVisiblePage();
                        saveBookmark(bookmarkedLine, curlablePageView.isOnLastPage(bookmarkedLine));
                    }
                }
        ));
        plugins.add(getPageSearchCustomPlugin(inputData.getUniqueId(), 2,
                (view) -> {
                    if (view instanceof CurlablePageView) {
                        CurlablePageView curlablePageView = (CurlablePageView) view;
                        if (mTapBarMenu != null) {
                            if (!curlablePageView.isCurrentPageTheLastPage()) {
                                mTapBarMenu.setVisibility(View.GONE);
                            } else {
                                mTapBarMenu.setVisibility(View.VISIBLE);
                            }
                        }
                        BookmarkedLine bookmarkedLine = curlablePageView.getTopBookmarkedLineInCurrentVisiblePage();
                        saveBookmark(bookmarkedLine, curlablePageView.isOnLastPage(bookmarkedLine));
                    }
                }
        ));
        return plugins;
    }

    /**
     * Returns null before onCreateView has found the curl view.
     */
    @Override
    public Line getTopLineInVisibleRange() {
        return mGurbaniCurlView != null ? mGurbaniCurlView.getTopLineInCurrentVisiblePage() : null;
    }

    /**
     * Repositions the existing provider in the background instead of building a new one. The bani
     * ID only selects the bookmark key the task reads.
     */
    private void loadCurlViewWithBani(@NonNull CurlablePageView curlView, String baniId,
                                      AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onSearchMetaApplyListener,
                                      long showProgressWithDelayMillis) {
        // It means curl view is yet to be measured
        if (curlView.getPageDimension() == null) {
            return;
        }
        executeTask(new CurlViewLoaderAsyncTask(
                this,
                curlView,
                baniId,
                onSearchMetaApplyListener,
                showProgressWithDelayMillis
        ));
    }

    /**
     * Asks the bookmark database which variant of the input bani's primary ID to open. If it names
     * a different bani (input "X", answer "Y"), "Y" becomes the new "inputData", the override is
     * cleared, and a new iterator and provider are attached. Otherwise, including when the answer
     * is null, the current provider is repositioned through the async task.
     */
    @Override
    public void reloadShabad(AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onSearchMetaApplyListener,
                             long showProgressWithDelayMillis) {
        SunderGutkaBani fromInput = getSunderGutkaBaniFromInput();
        Activity activity1 = requireActivity();
        GurbaniSearchApplication application = (GurbaniSearchApplication) activity1.getApplication();
        LineBookmarkDatabaseManager settings = new LineBookmarkDatabaseManager(activity1);
        SQLiteDatabase sqLiteDatabase = application.getLineBookmarkDBSQLHelper().getReadableDatabase();
        String baniIdFromInput = settings.getBaniToOpen(sqLiteDatabase, SunderGutkaBani.getPrimaryBaniID(activity1, fromInput.getId()));
        // contentEquals compares text, so a matching ID leads to a reposition and not a rebuild.
        if (baniIdFromInput != null && !baniIdFromInput.contentEquals(fromInput.getId())) {
            SunderGutkaBani inputData = settings.getBani(sqLiteDatabase, baniIdFromInput);
            requireArguments().putSerializable("inputData", inputData);
            // Removing "currentBani" makes getSunderGutkaBaniFromInput fall back to the new
            // "inputData".
            requireArguments().remove("currentBani");
            // This iterator is built from the SunderGutkaBani object itself, unlike the other call
            // sites, which pass an ID supplier.
            mLineGroupIterator = new BaniIterator(activity1, mPrivateHandler, inputData, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
            ContinuousBitmapProvider continuousBitmapProvider = new ContinuousBitmapProvider(requireActivity(),
                    getTranslationContext(application), mPrivateHandler, false, DataSource.SUNDERGUTKA_PRECOMPILED_BANI, mLineGroupIterator);
            continuousBitmapProvider.setContinuousCurl(false);
            mGurbaniCurlView.setBitmapProviderAsync(continuousBitmapProvider, (curlView) -> {
                // Here the bookmark key is the bani's unique ID; the tap-bar loaders key on the
                // resolved ID string instead.
                BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(inputData.getUniqueId());
                BookmarkedLine bookmark = bookmarkStrategy.getBookmark();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (bookmark == null || !curlView.setCurrentPageContainingBookmark(bookmark))
                            curlView.setCurrentIndex(-1);
                        mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), curlView.getTopLineInCurrentVisiblePage());
                    });
                }
            });
        } else {
            loadCurlViewWithBani(mGurbaniCurlView, baniIdFromInput, onSearchMetaApplyListener, showProgressWithDelayMillis);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates only the Sunder Gutka menu; the items handled below come from it.
        inflater.inflate(R.menu.sunder_gutka_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The superclass gets first claim on every item; only items it declines reach the checks
        // below.
        if (super.onOptionsItemSelected(menuItem)) {
            return true;
        } else {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.search_option) {
                onSearchRequested();
                return true;
            } else if (itemId == R.id.open_from_begin) {
                ((ContinuousBitmapProvider) mGurbaniCurlView.getBitmapProvider()).positionHome();
                mGurbaniCurlView.setCurrentIndex(-1);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The prefix argument plus the shown bani's ID, so each bani, including one reached by a
     * tap-bar jump, gets its own search pop-up ID.
     */
    @Override
    protected String getSearchPopUpPrefixId() {
        SunderGutkaBani inputData = getSunderGutkaBaniFromInput();
        return requireArguments().getString("prefix") + inputData.getId();
    }

    /**
     * Per-user permission flag from newInstance. When it is false, the translation context reports
     * the layer off whatever the stored preference says.
     */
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
     * Builds the SharedPreferences key as the resource key, then the postfix argument (empty if
     * absent), then "_" and the unique ID of "inputData". For example, postfix "_sg" and ID "U"
     * give the resource key followed by "_sg_U". It throws when "inputData" is missing or the
     * translation is not listed.
     */
    @Override
    public String getKey(Resources resources, AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation) {
        SunderGutkaBani object = (SunderGutkaBani) requireArguments().getSerializable("inputData");
        if (object != null) {
            switch (translation) {
                case ENGLISH:
                    return resources.getString(R.string.key_settings_eng_translation) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
                case ENGLISH_TRANSLITERATION:
                    return resources.getString(R.string.key_settings_eng_transliteration) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
                case PUNJABI_TRANSLATION:
                    return resources.getString(R.string.key_settings_punjabi_regular_translation) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
                case PUNJABI_TEEKA:
                    return resources.getString(R.string.key_settings_punjabi_teeka) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
                case FARIDKOT_TEEKA:
                    return resources.getString(R.string.key_settings_faridkot_teeka) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
                case HINDI_TRANSLATION:
                    return resources.getString(R.string.key_settings_hindi_regular_translation) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
                case HINDI_TEEKA:
                    return resources.getString(R.string.key_settings_hindi_teeka) + requireArguments().getString("preference_key_postfix", "") + "_" + object.getUniqueId();
            }
        }
        throw new RuntimeException("Translation Key Type " + translation + " not supported");
    }

    /**
     * Created on the first call and reused afterwards; the application passed in that first call
     * is the one captured.
     */
    private TranslationContext translationContext = null;

    @Override
    public TranslationContext getTranslationContext(GurbaniSearchApplication application) {
        if (translationContext != null) {
            return translationContext;
        }
        // Each flag is a nullable Boolean: null means not yet read. The first getter call reads
        // and caches it, and only onChanged updates it after that.
        translationContext = new TranslationContext() {
            private Boolean isEnglishTranslationEnabled = null;
            private Boolean isEnglishTransliterationEnabled = null;
            private Boolean isPunjabiRegularTranslationEnabled = null;
            private Boolean isPunjabiTeekaEnabled = null;
            private Boolean isFaridkotTeekaEnabled = null;
            private Boolean isHindiRegularTranslationEnabled = null;
            private Boolean isHindiTeekaEnabled = null;

            @Override
            public boolean isEnglishTranslationEnabled() {
                if (isEnglishTranslationEnabled == null) {
                    // Preferences are consulted only when "inputData" is present and the user flag
                    // allows the layer; otherwise the cached answer is false.
                    if (requireArguments().getSerializable("inputData") != null
                            && isEngTranslationEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        isEnglishTranslationEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.ENGLISH), false);
                    } else {
                        isEnglishTranslationEnabled = false;
                    }
                }
                return isEnglishTranslationEnabled;
            }

            @Override
            public boolean isEnglishTransliterationEnabled() {
                if (isEnglishTransliterationEnabled == null) {
                    if (requireArguments().getSerializable("inputData") != null
                            && isEngTransliterationEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        isEnglishTransliterationEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.ENGLISH_TRANSLITERATION), false);
                    } else {
                        isEnglishTransliterationEnabled = false;
                    }
                }
                return isEnglishTransliterationEnabled;
            }

            @Override
            public boolean isPunjabiRegularTranslationEnabled() {
                if (isPunjabiRegularTranslationEnabled == null) {
                    if (requireArguments().getSerializable("inputData") != null
                            && isPunjabiRegularTranslationEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        // Punjabi regular translation defaults to on when no preference is stored;
                        // every other layer defaults to off.
                        isPunjabiRegularTranslationEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.PUNJABI_TRANSLATION), true);
                    } else {
                        isPunjabiRegularTranslationEnabled = false;
                    }
                }
                return isPunjabiRegularTranslationEnabled;
            }

            @Override
            public boolean isPunjabiTeekaEnabled() {
                if (isPunjabiTeekaEnabled == null) {
                    if (requireArguments().getSerializable("inputData") != null
                            && isPunjabiTeekaEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        isPunjabiTeekaEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.PUNJABI_TEEKA), false);
                    } else {
                        isPunjabiTeekaEnabled = false;
                    }
                }
                return isPunjabiTeekaEnabled;
            }

            @Override
            public boolean isFaridkotTeekaEnabled() {
                if (isFaridkotTeekaEnabled == null) {
                    if (requireArguments().getSerializable("inputData") != null &&
                            isFaridkotTeekaEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        isFaridkotTeekaEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.FARIDKOT_TEEKA), false);
                    } else {
                        isFaridkotTeekaEnabled = false;
                    }
                }
                return isFaridkotTeekaEnabled;
            }

            @Override
            public boolean isHindiRegularTranslationEnabled() {
                if (isHindiRegularTranslationEnabled == null) {
                    if (requireArguments().getSerializable("inputData") != null
                            && isHindiRegularTranslationEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        isHindiRegularTranslationEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.HINDI_TRANSLATION), false);
                    } else {
                        isHindiRegularTranslationEnabled = false;
                    }
                }
                return isHindiRegularTranslationEnabled;
            }

            @Override
            public boolean isHindiTeekaEnabled() {
                if (isHindiTeekaEnabled == null) {
                    if (requireArguments().getSerializable("inputData") != null
                            && isHindiTeekaEnabledForCurrentUser()) {
                        SharedPreferences sharedPref = application.getSharedPreferences();
                        isHindiTeekaEnabled = sharedPref.getBoolean(getKey(application.getResources(),
                                Translation.HINDI_TEEKA), false);
                    } else {
                        isHindiTeekaEnabled = false;
                    }
                }
                return isHindiTeekaEnabled;
            }

            // Overwrites only the in-memory cache; this method writes nothing to
            // SharedPreferences.
            @Override
            public void onChanged(Translation translation, boolean value) {
                switch (translation) {
                    case ENGLISH:
                        isEnglishTranslationEnabled = value;
                        break;
                    case ENGLISH_TRANSLITERATION:
                        isEnglishTransliterationEnabled = value;
                        break;
                    case PUNJABI_TRANSLATION:
                        isPunjabiRegularTranslationEnabled = value;
                        break;
                    case PUNJABI_TEEKA:
                        isPunjabiTeekaEnabled = value;
                        break;
                    case FARIDKOT_TEEKA:
                        isFaridkotTeekaEnabled = value;
                        break;
                    case HINDI_TRANSLATION:
                        isHindiRegularTranslationEnabled = value;
                        break;
                    case HINDI_TEEKA:
                        isHindiTeekaEnabled = value;
                        break;
                }
            }
        };
        return translationContext;
    }

    /**
     * Uses the searching text with a caller-chosen delay; the async loader calls it before it
     * starts work.
     */
    private void showProgressDialog(long showProgressWithDelayMillis) {
        showProgressDialog(getResources().getText(R.string.searching), showProgressWithDelayMillis);
    }

    /**
     * Moves the current provider to a starting line off the UI thread, then sets the matching page
     * on it. Weak references keep the task from holding the fragment or view alive. The bookmark
     * strategy and provider are captured in the constructor, on the calling thread.
     */
    private static class CurlViewLoaderAsyncTask extends AsyncTask<Void, Integer, Consumer<FragmentActivity>> {
        final WeakReference<GurbaniSunderGutkaBaniCurlViewFragment> fragmentWeakReference;
        final WeakReference<CurlablePageView> curlPageViewWeakReference;
        final String baniId;
        final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
        private final long showProgressWithDelayMillis;
        final BookmarkStrategy bookmarkStrategy;
        final ContinuousBitmapProvider bitmapProvider;

        private Optional<GurbaniSunderGutkaBaniCurlViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get());
        }

        private Optional<CurlablePageView> getView() {
            return Optional.ofNullable(curlPageViewWeakReference.get());
        }

        public CurlViewLoaderAsyncTask(GurbaniSunderGutkaBaniCurlViewFragment fragment,
                                       CurlablePageView pageView, String bId,
                                       AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener inputData,
                                       long showProgressWithDelayMillis) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
            this.curlPageViewWeakReference = new WeakReference<>(pageView);
            this.baniId = bId;
            this.srcMetaApplyListener = inputData;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
            // The strategy is created here, while the fragment is attached, because
            // getBookmarkStrategy's factory calls requireContext().
            this.bookmarkStrategy = fragment.getBookmarkStrategy().apply(bId);
            // The cast requires the view's current provider to be a ContinuousBitmapProvider, as
            // loadCurlViewWithBani's callers ensure.
            this.bitmapProvider = (ContinuousBitmapProvider) pageView.getBitmapProvider();
        }

        @Override
        protected void onPreExecute() {
            // If the fragment has already been collected, no dialog is shown.
            getFragment().ifPresent(fragment -> fragment.showProgressDialog(showProgressWithDelayMillis));
        }

        @Override
        protected Consumer<FragmentActivity> doInBackground(Void... args) {
            // Chooses a start in priority order: first the search meta's top line, then the saved
            // bookmark, then home. The provider moves in the background, and the returned Consumer
            // makes the matching view change later.
            SearchMeta meta = this.srcMetaApplyListener != null ? this.srcMetaApplyListener.getSearchMetaToApply() : null;
            Line initialLine = meta != null ? meta.getTopLineInVisiblePage() : null;
            if (initialLine != null) {
                bitmapProvider.positionGivenLine(initialLine);
                return (activity) -> {
                    if (activity != null) {
                        // The view may be gone by the time this runs, so getView() is checked
                        // again on the UI thread.
                        activity.runOnUiThread(() -> getView().ifPresent(view -> view.setCurrentPageContainingLine(initialLine)));
                    }
                };
            } else {
                BookmarkedLine bookmark = bookmarkStrategy.getBookmark();
                if (bookmark != null) {
                    bitmapProvider.positionGivenLine(bookmark.mLine);
                    return (activity) -> {
                        if (activity != null) {
                            activity.runOnUiThread(() -> getView().ifPresent(view -> {
                                view.setCurrentPageContainingBookmark(bookmark);
                                view.setCurrentPageContainingBookmark(bookmark);
                            }));
                        }
                    };
                } else {
                    // With no search line and no bookmark, the provider goes home and the view is
                    // set to index -1.
                    bitmapProvider.positionHome();
                    return (activity) -> {
                        if (activity != null) {
                            activity.runOnUiThread(() -> getView().ifPresent(view -> view.setCurrentIndex(-1)));
                        }
                    };
                }
            }
        }

        @Override
        protected void onPostExecute(Consumer<FragmentActivity> runOnUiThread) {
            getFragment().ifPresent(fragment -> {
                // The result is applied only while the fragment is at least RESUMED; otherwise
                // nothing is applied and the progress dialog is not dismissed here.
                if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    FragmentActivity fragmentActivity = fragment.getActivity();
                    runOnUiThread.accept(fragmentActivity);
                    // The listener is told about the new top line only if the curl view is still
                    // reachable.
                    getView().ifPresent(view -> fragment.mListener.onTopVisibleLineChanged(fragment.mLineGroupIterator.get(),
                            view.getTopLineInCurrentVisiblePage()));
                    if (fragmentActivity != null) {
                        // Rebuilds the options menu after a reload, when there is an activity to
                        // rebuild it on.
                        fragmentActivity.invalidateOptionsMenu();
                    }
                    fragment.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    protected boolean isNextAndPrevSupported() {
        // Switching between banis is done by the last-page tap-bar menu instead.
        return false;
    }

    @Override
    protected boolean isSearchPopUpEnabled() {
        // Enables the search pop-up, which uses the three plugins from getCustomSearchPlugins.
        return true;
    }

}
