/*
 * Shows one shabad at a time as curlable pages and lets the reader move to the home, next or
 * previous shabad from the options menu. The base fragment builds the line iterator through
 * initLineGroupIterator and calls the onPreInitialized and onPostInitialized hooks around its
 * first load. Each later load runs in ListViewShabadLoaderAsyncTask, which moves the bitmap
 * provider off the UI thread and hands back to onListViewShabadLoaderPostExecute.
 * mSearchMetaForResume carries a pending page position across history opens, saved state and
 * pause/resume, and the load listeners clear it once it has been applied.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.adaptors.ContinuousBitmapProvider;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.interfaces.SearchableViewFragment;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.CurlablePageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;

public class GurbaniSearchableBaniCurlViewFragment extends GurbaniCurlViewFragment implements SearchableViewFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the SearchMeta for the current position
     * and initSearchMetaForResume reads it back.
     */
    private final String SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE =
            "com.search.gurbani.ui.data.GurbaniSearchableBaniCurlViewFragment.lastOpenStateMeta";

    private CurlablePageView mGurbaniCurlView;
    private ImageView mFavoritesView;
    /**
     * Pending position to restore, or null. It is set from history, from saved state or in
     * onPause, read by onPostInitialized and the RELOAD_CURRENT load, and cleared through the
     * listeners' onApply.
     */
    private SearchMeta mSearchMetaForResume = null;

    /**
     * Packs the searched line and every translation flag into the arguments Bundle. The
     * is...EnabledForCurrentUser getters later read them back under the same string keys, so a key
     * renamed here must also be renamed there.
     */
    public static GurbaniSearchableBaniCurlViewFragment newInstance(final AbstractSearchableTranslatableLine searchableLine,
                                                                    boolean isOpenFromLastPositionInHistory,
                                                                    final boolean isEngTransliterationEnabled,
                                                                    final boolean isEngTransEnabled,
                                                                    final boolean isPunjabiTransEnabled,
                                                                    final boolean isPunjabiTeekaEnabled,
                                                                    final boolean isFaridkotTeekaEnabled,
                                                                    final boolean isHindiTransEnabled,
                                                                    final boolean isHindiTeekaEnabled) {
        final Bundle args = new Bundle();
        final GurbaniSearchableBaniCurlViewFragment listViewFragment =
                new GurbaniSearchableBaniCurlViewFragment();

        args.putSerializable("inputData", searchableLine);
        args.putBoolean("isOpenFromLastPositionInHistory", isOpenFromLastPositionInHistory);
        args.putBoolean("isEngTransliterationEnabled", isEngTransliterationEnabled);
        args.putBoolean("isEngTransEnabled", isEngTransEnabled);
        args.putBoolean("isPunjabiTransEnabled", isPunjabiTransEnabled);
        args.putBoolean("isPunjabiTeekaEnabled", isPunjabiTeekaEnabled);
        args.putBoolean("isFaridkotTeekaEnabled", isFaridkotTeekaEnabled);
        args.putBoolean("isHindiTransEnabled", isHindiTransEnabled);
        args.putBoolean("isHindiTeekaEnabled", isHindiTeekaEnabled);

        listViewFragment.setArguments(args);
        return listViewFragment;
    }

    /**
     * Left empty, so this fragment runs no animation clean-up of its own.
     */
    @Override
    protected void clearAnimation() {
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        mFavoritesView = view.findViewById(R.id.FavoritesView);
        mGurbaniCurlView = view.findViewById(R.id.curl_view);
    }

    /**
     * Resolves the resume position before anything is drawn, because onPostInitialized reads
     * mSearchMetaForResume once the first load completes.
     */
    @Override
    protected void onInitView(CurlablePageView curlView, Bundle savedInstanceState) {
        initSearchMetaForResume(savedInstanceState);
        mFavoritesView.setVisibility(View.VISIBLE);
        initFavoritesView(mFavoritesView, getSearchableLineFromInput());
    }

    /**
     * Opening from history takes precedence: the application's stored meta for the input line is
     * used, and any saved instance state is then ignored. Otherwise the meta comes from saved
     * state, and stays null on a fresh open.
     */
    private void initSearchMetaForResume(final Bundle savedInstanceState) {
        if (isOpenFromLastPositionInHistory()) {
            final AbstractSearchableTranslatableLine lineDataFromInput = getSearchableLineFromInput();
            final GurbaniSearchApplication searchApplication = (GurbaniSearchApplication) requireActivity()
                    .getApplicationContext();

            mSearchMetaForResume = searchApplication.getSearchMeta(lineDataFromInput);
            return;
        }

        if (savedInstanceState != null) {
            mSearchMetaForResume = (SearchMeta) savedInstanceState.getSerializable(
                    SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE);
        }
    }

    /**
     * Left empty; only the end of a curl is reported.
     */
    @Override
    protected void onCurlStart(CurlablePageView curlView, CurlablePageView.CurlTarget curlTarget) {
    }

    /**
     * After a page turn the listener gets the iterator's current group and the new top line,
     * posted to the UI thread because this callback is not guaranteed to arrive there.
     */
    @Override
    protected void onCurlFinish(CurlablePageView curlView) {
        final GurbaniSearchableBaniCurlViewFragment thisFragment = this;
        requireActivity().runOnUiThread(
                () -> mListener.onTopVisibleLineChanged(thisFragment.mLineGroupIterator.get(),
                        curlView.getTopLineInCurrentVisiblePage()));
    }

    /**
     * No extra search plugins; the search pop-up is switched off below anyway.
     */
    @Override
    protected List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins() {
        return null;
    }

    @Override
    protected boolean isSearchPopUpEnabled() {
        return false;
    }

    /**
     * Shows the "searching" dialog with no delay on the UI thread. Returning null gives the base
     * class no bookmarked line to anchor on.
     */
    @Override
    protected BookmarkedLine onPreInitialized() {
        GurbaniSearchableBaniCurlViewFragment thisFragment = this;
        requireActivity().runOnUiThread(
                () -> thisFragment.showProgressDialog(thisFragment.getResources().getText(R.string.searching), 0));
        return null;
    }

    @Override
    protected void onPostInitialized(BookmarkedLine lineStoredForAnchor, boolean keepCurrentPosition) {
        final CurlablePageView finalView = mGurbaniCurlView;
        final GurbaniSearchableBaniCurlViewFragment thisFragment = this;
        requireActivity().runOnUiThread(() -> {
            thisFragment.mListener.onTopVisibleLineChanged(thisFragment.mLineGroupIterator.get(),
                    finalView.getTopLineInCurrentVisiblePage());
            dismissProgressDialog();
        });

        // A pending resume position wins over the anchor. If the view has not been measured yet,
        // or no page holds the stored top line, the view falls back to page index 0 rather than
        // the anchor.
        if (mSearchMetaForResume != null) {
            if (!finalView.isViewSizeInitialized() || !finalView.setCurrentPageContainingLine(
                    mSearchMetaForResume.getTopLineInVisiblePage())) {
                finalView.setCurrentIndex(0);
            }
        } else if (!keepCurrentPosition) {
            finalView.setAnchorPageAsCurrent();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The current position is taken from the iterator's anchor; before the iterator exists a
        // null line is passed in.
        final AbstractSearchableTranslatableLine currentLine = mLineGroupIterator != null ?
                (AbstractSearchableTranslatableLine) mLineGroupIterator.getAnchor() : null;
        outState.putSerializable(
                SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE, getSearchMetaForCurrentPosition(currentLine));
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause() {
        // The position is captured only when there is both an iterator and a visible top line, so
        // a pause before the first render keeps any earlier value. onResume then restores the
        // captured position through a RELOAD_CURRENT load.
        if (mLineGroupIterator != null && getTopLineInVisibleRange() != null) {
            mSearchMetaForResume = getSearchMetaForCurrentPosition(
                    (AbstractSearchableTranslatableLine) mLineGroupIterator.getAnchor());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        final CurlablePageView finalView = mGurbaniCurlView;
        final GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
        final CurlablePageView.BitmapProvider bitmapProvider = new ContinuousBitmapProvider(
                getActivity(),
                getTranslationContext(application),
                mPrivateHandler, true,
                mLineGroupIterator.getDataSource(),
                mLineGroupIterator);

        ((ContinuousBitmapProvider) bitmapProvider).setContinuousCurl(false);
        finalView.setBitmapProvider(bitmapProvider);

        AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener searchMetaApplyListener =
                new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };
        // The favorites view argument is null, so this load leaves the favourites icon untouched.
        // Because the provider is non-null, the task installs it on the view again.
        loadShabadInCurlViewAndUpdateDependentViews(
                bitmapProvider, finalView, null, SearchSeekDirection.RELOAD_CURRENT,
                searchMetaApplyListener, 0);
    }

    /**
     * favoritesView is used only as a flag for whether the task refreshes the icon. A null
     * bitmapProvider makes the task reuse the provider already on the view.
     */
    private void loadShabadInCurlViewAndUpdateDependentViews(final CurlablePageView.BitmapProvider bitmapProvider,
                                                             final CurlablePageView finalView,
                                                             final ImageView favoritesView,
                                                             final SearchSeekDirection direction,
                                                             final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener searchMetaApplyListener,
                                                             long showProgressWithDelay) {
        // No page dimension means the view has not been laid out yet, so the load is skipped
        // silently and nothing is queued for later.
        if (finalView.getPageDimension() == null) {
            return;
        }
        executeTask(new ListViewShabadLoaderAsyncTask(this,
                bitmapProvider,
                direction,
                searchMetaApplyListener, favoritesView != null, showProgressWithDelay));
    }

    private void showProgressDialog(long delay) {
        showProgressDialog(getResources().getText(R.string.searching), delay);
    }

    /**
     * Reloads the current shabad with the caller's listener, which decides which position is
     * applied.
     */
    @Override
    public void reloadShabad(AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener meta, long progressDialogDelay) {
        loadShabadInCurlViewAndUpdateDependentViews(
                null, mGurbaniCurlView, mFavoritesView,
                SearchSeekDirection.RELOAD_CURRENT, meta, progressDialogDelay);
    }

    /**
     * Goes back to the input shabad, with a 100 ms progress delay so quick loads do not flash the
     * dialog. The task consults the listener only for RELOAD_CURRENT, so for HOME it is passed
     * along but not read.
     */
    private void loadHomeShabad() {
        AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener searchMetaApplyListener =
                new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };

        loadShabadInCurlViewAndUpdateDependentViews(
                null, mGurbaniCurlView, mFavoritesView, SearchSeekDirection.HOME,
                searchMetaApplyListener, 100);
    }

    /**
     * Does nothing when the provider reports no earlier line group, so no task or dialog is
     * started at the first shabad.
     */
    private void loadPrevShabad() {
        AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener searchMetaApplyListener =
                new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };
        final CurlablePageView finalView = mGurbaniCurlView;
        if (finalView.getBitmapProvider().hasPreviousLineGroup()) {
            loadShabadInCurlViewAndUpdateDependentViews(
                    null, finalView, mFavoritesView, SearchSeekDirection.PREV,
                    searchMetaApplyListener, 100);
        }
    }

    /**
     * Mirrors loadPrevShabad, guarded by hasNextLineGroup, so nothing happens at the last shabad.
     */
    private void loadNextShabad() {
        AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener searchMetaApplyListener =
                new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
                    @Override
                    public void onApply() {
                        mSearchMetaForResume = null;
                    }

                    @Override
                    public SearchMeta getSearchMetaToApply() {
                        return mSearchMetaForResume;
                    }
                };

        final CurlablePageView finalView = mGurbaniCurlView;
        if (finalView.getBitmapProvider().hasNextLineGroup()) {
            loadShabadInCurlViewAndUpdateDependentViews(
                    null, finalView, mFavoritesView, SearchSeekDirection.NEXT,
                    searchMetaApplyListener, 100);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu optionMenu, final MenuInflater inflater) {
        inflater.inflate(R.menu.shabad_options_menu, optionMenu);
    }

    /**
     * The base class gets the first chance at the item. Ids other than home, next and prev return
     * false so the event keeps propagating.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (super.onOptionsItemSelected(menuItem)) {
            return true;
        }
        final int item = menuItem.getItemId();
        if (item == R.id.browse_home) {
            loadHomeShabad();
        } else if (item == R.id.browse_next) {
            loadNextShabad();
        } else if (item == R.id.browse_prev) {
            loadPrevShabad();
        } else {
            return false;
        }
        return true;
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

    @Override
    protected boolean isNextAndPrevSupported() {
        return true;
    }

    /**
     * Search pop-up ids are scoped by the input line's group id.
     */
    @Override
    protected String getSearchPopUpPrefixId() {
        return getSearchableLineFromInput().getGroupId();
    }

    @Override
    public void setFavouritesViewState(boolean isFav) {
        setFavouritesViewState(mFavoritesView, isFav);
    }

    /**
     * Runs a navigation or reload step on a background thread and then refreshes the fragment's
     * dependent views. The fragment is held only weakly, so a finished fragment can be collected
     * while the task is still running.
     */
    private static class ListViewShabadLoaderAsyncTask
            extends AsyncTask<Void, Integer, Void> {
        private final WeakReference<GurbaniSearchableBaniCurlViewFragment> fragmentWeakReference;
        private final ContinuousBitmapProvider bitmapProvider;
        private final boolean updateBitmapProvider;
        private final boolean updateFavoritesView;
        private final SearchSeekDirection direction;
        private final long showProgressWithDelayMillis;
        private final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;

        public ListViewShabadLoaderAsyncTask(final GurbaniSearchableBaniCurlViewFragment fragment,
                                             final CurlablePageView.BitmapProvider bitmapProvider,
                                             SearchSeekDirection direction,
                                             final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                                             boolean updateFavoritesView,
                                             long showProgressWithDelayMillis) {
            fragmentWeakReference = new WeakReference<>(fragment);
            // Without a supplied provider the task works on the one the curl view already holds.
            // This requires the view to be bound when the task is constructed.
            this.bitmapProvider = bitmapProvider != null ?
                    (ContinuousBitmapProvider) bitmapProvider :
                    (ContinuousBitmapProvider) fragment.mGurbaniCurlView.getBitmapProvider();
            this.direction = direction;
            this.srcMetaApplyListener = srcMetaApplyListener;
            // The provider is reinstalled on the view only when the caller supplied one, as
            // onResume does.
            this.updateBitmapProvider = bitmapProvider != null;
            this.updateFavoritesView = updateFavoritesView;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
        }

        /**
         * The fragment counts as usable only if it is still referenced, has a view, and that
         * view's lifecycle is at least STARTED. Otherwise every view update below is skipped while
         * the provider is still repositioned.
         */
        private Optional<GurbaniSearchableBaniCurlViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get())
                    .map(fragment -> fragment.getView() != null &&
                            fragment.getViewLifecycleOwner().getLifecycle().getCurrentState()
                                    .isAtLeast(Lifecycle.State.STARTED) ? fragment : null);
        }

        private Optional<CurlablePageView> getView() {
            return getFragment().map(fragment -> fragment.mGurbaniCurlView);
        }

        /**
         * Shows the dialog with the caller's delay: 0 from onResume, 100 from the menu actions.
         */
        @Override
        protected void onPreExecute() {
            getFragment().ifPresent(fragment -> fragment.showProgressDialog(showProgressWithDelayMillis));
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (updateBitmapProvider) {
                getView().ifPresent(view -> view.setBitmapProvider(bitmapProvider));
            }
            SearchMeta meta;
            Line topToUseForAnchor;
            // HOME, NEXT and PREV move the provider and then show the anchor page of the group it
            // has moved to.
            switch (direction) {
                case HOME:
                    bitmapProvider.positionHome();
                    getView().ifPresent(CurlablePageView::setAnchorPageAsCurrent);
                    break;
                case NEXT:
                    bitmapProvider.positionNext();
                    getView().ifPresent(CurlablePageView::setAnchorPageAsCurrent);
                    break;
                case PREV:
                    bitmapProvider.positionPrevious();
                    getView().ifPresent(CurlablePageView::setAnchorPageAsCurrent);
                    break;
                // For example, a pending meta whose top line is a given line positions the
                // provider on that line and turns to the page holding it. onApply then clears
                // mSearchMetaForResume so the same position is not applied again, and with no meta
                // the load behaves like HOME.
                case RELOAD_CURRENT:
                    meta = srcMetaApplyListener != null ? srcMetaApplyListener.getSearchMetaToApply() : null;
                    topToUseForAnchor = meta != null ? meta.getTopLineInVisiblePage() : null;
                    if (topToUseForAnchor != null) {
                        bitmapProvider.positionGivenLine(topToUseForAnchor);
                        getView().ifPresent(view -> view.setCurrentPageContainingLine(topToUseForAnchor));
                        srcMetaApplyListener.onApply();
                    } else {
                        bitmapProvider.positionHome();
                        getView().ifPresent(CurlablePageView::setAnchorPageAsCurrent);
                    }
                default:
                    break;
            }

            return null;
        }

        /**
         * Runs on the UI thread, and only while getFragment still finds a started view.
         */
        @Override
        protected void onPostExecute(Void result) {
            getFragment().ifPresent(fragment ->
                    fragment.onListViewShabadLoaderPostExecute(bitmapProvider, updateFavoritesView));
        }
    }

    /**
     * Refreshes the favourites icon, the top-line listener and the options menu after a load, but
     * only while the fragment is resumed.
     */
    private void onListViewShabadLoaderPostExecute(final CurlablePageView.BitmapProvider bitmapProvider,
                                                   boolean updateFavoritesView) {
        boolean isResumed = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        if (!isResumed) {
            return;
        }
        try {
            if (updateFavoritesView) {
                final Line screenLineDetail = bitmapProvider.getAnchor();
                // Sync the favourites icon with the newly loaded anchor line.
                if (screenLineDetail instanceof AbstractSearchableTranslatableLine || screenLineDetail == null) {
                    setFavouritesViewState(mFavoritesView, (AbstractSearchableTranslatableLine) screenLineDetail);
                }
            }
            final Activity activity = getActivity();
            mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), mGurbaniCurlView.getTopLineInCurrentVisiblePage());
            // Rebuilding the options menu lets it reflect the newly loaded group.
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        } finally {
            // The finally block closes the dialog even if the listener or the favourites update
            // throws.
            dismissProgressDialog();
        }
    }

    @Override
    protected LineGroupIterator initLineGroupIterator(final Context context) {
        final AbstractSearchableTranslatableLine lineDataFromInput = getSearchableLineFromInput();
        final DataSource dataSource = DataSource.getDataSource(lineDataFromInput);
        String identifier;
        LineGroupIterator.IterationType iterationType;

        if (DataSource.AMRIT_KIRTAN == dataSource) {
            identifier = lineDataFromInput.getShabadIndex();
            iterationType = LineGroupIterator.IterationType.SHABAD_WISE_INDEX;
        } else {
            identifier = lineDataFromInput.getGroupId();
            iterationType = LineGroupIterator.IterationType.SHABAD_WISE_ID;
        }

        return new ShabadIterator(context, mPrivateHandler, identifier, lineDataFromInput, dataSource, iterationType);
    }

    @Override
    public Line getTopLineInVisibleRange() {
        return mGurbaniCurlView != null ? mGurbaniCurlView.getTopLineInCurrentVisiblePage() : null;
    }

    /**
     * The line passed to newInstance under "inputData"; every iterator and favourites lookup
     * starts from it.
     */
    private AbstractSearchableTranslatableLine getSearchableLineFromInput() {
        return (AbstractSearchableTranslatableLine) requireArguments().getSerializable("inputData");
    }

    private boolean isOpenFromLastPositionInHistory() {
        return requireArguments().getBoolean("isOpenFromLastPositionInHistory");
    }
}
