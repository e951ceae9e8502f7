/*
 * Shows one shabad as pages in a FlipView, where each page is one line of the group, and remembers
 * where the reader was. Every resume or reload starts a FlipViewShabadLoaderAsyncTask, which
 * fetches the current line group from a ShabadIterator on a worker thread. It hands the group to
 * onFlipViewShabadLoaderPostExecute, which builds a PresentationFlipViewAdapter and flips to
 * either a saved resume page or the anchor line. The pending resume position lives in
 * mSearchMetaForResume, which is set from history, saved state or onPause and cleared once it has
 * been applied. The host's UI-state LiveData holds the last page browsed away from the anchor, and
 * the flip listener, the toggle method and the title icon all compare the current page with the
 * anchor's page.
 */
package com.search.gurbani.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.PresentationFlipViewAdapter;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.flipview.FlipView;
import com.search.gurbani.views.flipview.OverFlipMode;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement OnGurbaniPresentationViewFragmentListener, and every setting is
 * read back from the arguments bundle that newInstance fills.
 */
public class GurbaniPresentationViewFragment extends GurbaniViewFragment {

    /**
     * Host activity cast in onAttach; it supplies the title fragment and the UI-state LiveData,
     * and it receives top-visible-line callbacks.
     */
    private OnGurbaniPresentationViewFragmentListener mListener;

    /**
     * Assigned in onCreateView and null before then, so the public entry points check it before
     * use.
     */
    private FlipView mFlipView = null;

    /**
     * Position waiting to be restored by the next load. It is filled from the application's
     * history or from saved state, overwritten in onPause, and set back to null by the apply
     * listener's onApply.
     */
    private SearchMeta mSearchMetaForResume = null;
    /**
     * Bundle key used by onSaveInstanceState to write the SearchMeta and by
     * initSearchMetaForResume to read it back.
     */
    private final String SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE =
            "com.search.gurbani.ui.data.GurbaniPresentationViewFragment.lastOpenStateMeta";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GurbaniPresentationViewFragment.
     */
    public static GurbaniPresentationViewFragment newInstance(AbstractSearchableTranslatableLine searchableLine,
                                                              boolean isOpenFromLastPositionInHistory,
                                                              boolean isEngTransliterationEnabled,
                                                              boolean isEngTransEnabled,
                                                              boolean isPunjabiTransEnabled,
                                                              boolean isPunjabiTeekaEnabled,
                                                              boolean isFaridkotTeekaEnabled,
                                                              boolean isHindiTransEnabled,
                                                              boolean isHindiTeekaEnabled) {
        // Every value goes into the arguments bundle so it survives fragment recreation; the
        // getters below read it back by the same literal keys, and a mismatched key would silently
        // read as false.
        final Bundle args = new Bundle();
        final GurbaniPresentationViewFragment fragment = new GurbaniPresentationViewFragment();
        args.putSerializable("inputData", searchableLine);
        args.putBoolean("isOpenFromLastPositionInHistory", isOpenFromLastPositionInHistory);
        args.putBoolean("isEngTransliterationEnabled", isEngTransliterationEnabled);
        args.putBoolean("isEngTransEnabled", isEngTransEnabled);
        args.putBoolean("isPunjabiTransEnabled", isPunjabiTransEnabled);
        args.putBoolean("isPunjabiTeekaEnabled", isPunjabiTeekaEnabled);
        args.putBoolean("isFaridkotTeekaEnabled", isFaridkotTeekaEnabled);
        args.putBoolean("isHindiTransEnabled", isHindiTransEnabled);
        args.putBoolean("isHindiTeekaEnabled", isHindiTeekaEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    public GurbaniPresentationViewFragment() {
        //Required empty constructor to allow fragment framework to automatically
        //create this fragment using Reflection
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A listener already set is kept; onDetach drops the old host, so a later attach takes
            // the new one.
            if (mListener == null) {
                mListener = (OnGurbaniPresentationViewFragmentListener) context;
            }
        } catch (ClassCastException e) {
            // Rethrown with a message naming the context, so a host that does not implement the
            // listener fails right at attach time.
            throw new ClassCastException(context
                    + " must implement OnGurbaniPresentationViewFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared only when it is the same object as the current context, so the
        // next onAttach assigns the new host.
        if (mListener == getContext()) {
            mListener = null;
        }
    }

    private boolean isOpenFromLastPositionInHistory() {
        return requireArguments().getBoolean("isOpenFromLastPositionInHistory");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point onCreateView has assigned mFlipView, so it can be configured here; at the
        // first and last pages an over-flip shows a glow instead of moving.
        super.onActivityCreated(savedInstanceState);

        //also note we do not implement search functionality here
        final OverFlipMode flipViewOverFlipMode = OverFlipMode.GLOW;
        mFlipView.setOverFlipMode(flipViewOverFlipMode);
        // Reads the resume position before the flip listener is installed.
        onInitView(mFlipView, savedInstanceState);
    }

    /**
     * History takes priority over saved state. When neither applies, the field keeps its current
     * value, which is null on a fresh instance.
     */
    private void initSearchMetaForResume(Bundle savedInstanceState) {
        if (isOpenFromLastPositionInHistory()) {
            AbstractSearchableTranslatableLine searchableLine = getSearchableLineFromInput();
            mSearchMetaForResume = ((GurbaniSearchApplication) requireActivity().getApplicationContext())
                    .getSearchMeta(searchableLine);
        } else if (savedInstanceState != null) {
            mSearchMetaForResume = (SearchMeta) savedInstanceState
                    .getSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE);
        }

    }

    /**
     * Installs the listener that updates the title icon and records the browsed page after each
     * flip.
     */
    private void onInitView(FlipView flipView, Bundle savedInstanceState) {
        initSearchMetaForResume(savedInstanceState);

        flipView.setOnFlipListener((v, position, id) -> {
            final ListAdapter adapter1 = v.getAdapter();

            if (adapter1 instanceof PresentationFlipViewAdapter) {
                final PresentationFlipViewAdapter flipViewAdapter = (PresentationFlipViewAdapter) adapter1;
                // The anchor's page is looked up again on every flip because the iterator's anchor
                // can change between loads.
                final int anchorViewPosition = flipViewAdapter.getPosition(mLineGroupIterator.getAnchor());


                final TitleFragment titleFragment = mListener.getTitleFragment();

                final MutableLiveData<SearchMeta.SerializableJSON> uiStateLiveData = mListener.getUiStateLiveData();

                // On the anchor page the LiveData is not touched, so the last browsed position
                // survives a visit back to the anchor.
                if (anchorViewPosition == position) {
                    if (titleFragment != null) {
                        titleFragment.setTitleLeftIcon(R.drawable.anchor_location_current);
                    }
                } else {
                    SearchMeta.SerializableJSON contextData = uiStateLiveData.getValue();
                    // Any other scratch-data type, or null, is replaced by a fresh
                    // UserScrollDataForFlipView before the page index is stored.
                    if (!(contextData instanceof UserScrollDataForFlipView)) {
                        contextData = new UserScrollDataForFlipView();
                    }
                    ((UserScrollDataForFlipView) contextData).lastVisitedViewPosition = position;
                    //set browsed view position so that when user clicks on left icon, he can go back to last browsed position
                    uiStateLiveData.setValue(contextData);
                    if (titleFragment != null) {
                        // Example: with the anchor on page 3, flipping to page 7 shows the "up"
                        // icon because the anchor is above, while flipping to page 1 shows "down".
                        if (anchorViewPosition < position) {
                            titleFragment.setTitleLeftIcon(R.drawable.anchor_location_up);
                        } else {
                            titleFragment.setTitleLeftIcon(R.drawable.anchor_location_down);
                        }
                    }
                }

            }
        });
    }

    /**
     * Jumps between the anchor and the last browsed page. With the anchor on page 3 and the last
     * visit on page 7, being on page 3 flips to 7, and being anywhere else flips to 3. Without a
     * recorded position it always goes to the anchor.
     */
    public void toggleBetweenAnchorAndLastBrowsedPosition(Object pageScrollData, Line initLineIfReqBasedOnPageScrollData) {
        if (mFlipView != null) {
            final ListAdapter adapter1 = mFlipView.getAdapter();
            if (adapter1 instanceof PresentationFlipViewAdapter) {
                final PresentationFlipViewAdapter flipViewAdapter = (PresentationFlipViewAdapter) adapter1;

                // The caller's line is the fallback when no iterator has been created yet.
                final int anchorViewPosition = flipViewAdapter.getPosition(mLineGroupIterator != null ? mLineGroupIterator.getAnchor() : initLineIfReqBasedOnPageScrollData);
                final int currentPosition = mFlipView.getCurrentPage();
                if (pageScrollData instanceof UserScrollDataForFlipView) {
                    final Integer lastVisitedViewPosition = ((UserScrollDataForFlipView) pageScrollData).lastVisitedViewPosition;
                    if (anchorViewPosition == currentPosition && lastVisitedViewPosition != null) {
                        mFlipView.flipTo(lastVisitedViewPosition);
                    } else {
                        mFlipView.flipTo(anchorViewPosition);
                    }
                } else {
                    mFlipView.flipTo(anchorViewPosition);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save current meaning for resuming from last state later
        AbstractSearchableTranslatableLine anchoLine = mLineGroupIterator != null ? (AbstractSearchableTranslatableLine) mLineGroupIterator.getAnchor() : null;
        // Writes a SearchMeta built from the current page before calling super, so that it is in
        // the bundle the framework keeps.
        outState.putSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE, getSearchMetaForCurrentPosition(anchoLine));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Taken while the adapter still holds the pages, so that the reload in onResume can return
        // to this exact page and font scale.
        mSearchMetaForResume = getSearchMetaForCurrentPosition(mLineGroupIterator.getAnchor());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSearchMetaToApply reads the field when the load finishes, not when the listener is
        // made, and onApply clears it so a later reload without a pause does not apply it again.
        final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onSearchMetaApplyListener = new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
            @Override
            public void onApply() {
                mSearchMetaForResume = null;
            }

            @Override
            public SearchMeta getSearchMetaToApply() {
                return mSearchMetaForResume;
            }
        };
        // Every resume reloads the current group; the listener hands over mSearchMetaForResume,
        // which onPause sets to the page shown, so the load can restore the saved page and scale.
        loadShabadInView(SearchSeekDirection.RELOAD_CURRENT, onSearchMetaApplyListener, 0);
    }

    @Override
    View getAnchorViewForSearchPopUp() {
        return mFlipView;
    }

    @Override
    public void reloadShabad(AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener, long showProgressWithDelayMillis) {
        // Follows the same path as resume, but with the caller's listener and progress delay.
        loadShabadInView(SearchSeekDirection.RELOAD_CURRENT, srcMetaApplyListener, showProgressWithDelayMillis);
    }

    @Override
    protected LineGroupIterator initLineGroupIterator(Context context) {
        // The anchor is the line this fragment was opened with.
        AbstractSearchableTranslatableLine anchor = getSearchableLineFromInput();
        DataSource dataSource = DataSource.getDataSource(anchor);
        // Amrit Kirtan data is filtered by shabad index and other sources by group id; the
        // iteration type chosen below matches the filter.
        String filterHeader = (DataSource.AMRIT_KIRTAN == dataSource)
                ? anchor.getShabadIndex() : anchor.getGroupId();


        //Amrit Kirtan shabads are iterated by shabad index, everything else by shabad id
        LineGroupIterator.IterationType type = (DataSource.AMRIT_KIRTAN == dataSource) ?
                LineGroupIterator.IterationType.SHABAD_WISE_INDEX : LineGroupIterator.IterationType.SHABAD_WISE_ID;

        // The handler comes from the base fragment and is passed through to the iterator.
        return new ShabadIterator(context, mPrivateHandler, filterHeader, anchor, dataSource, type);
    }

    private AbstractSearchableTranslatableLine getSearchableLineFromInput() {
        final Bundle arguments = requireArguments();
        // Returns whatever was stored under "inputData" by newInstance.
        return (AbstractSearchableTranslatableLine) arguments.getSerializable("inputData");
    }

    @Override
    int getContentLayoutId() {
        // This layout must contain the presentation_flipview and empty_view ids that onCreateView
        // looks up.
        return R.layout.gurbani_presentation_view_layout;
    }

    @Override
    protected List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins() {
        return null;
    }

    @Override
    protected String getSearchPopUpPrefixId() {
        // The popup prefix is the group id of the input line.
        AbstractSearchableTranslatableLine searchableLine = getSearchableLineFromInput();
        return searchableLine.getGroupId();
    }

    @Override
    protected void onCreateView(final View v) {
        View presentationFlipView = v.findViewById(R.id.presentation_flipview);
        mFlipView = (FlipView) (presentationFlipView);
        // The empty view is shown while the adapter has no pages, for example before the first
        // load completes.
        mFlipView.setEmptyView(v.findViewById(R.id.empty_view));
    }

    //if loadFrom Home is true, ignore AnchorId if provided as we want to load data from beginning within same db segment
    //otherwise load from last position if anchor Is available
    private void loadShabadInView(final @NonNull SearchSeekDirection direction,
                                  AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                                  long showProgressWithDelayMillis) {
        // A new task is created for each load because an AsyncTask instance can be executed only
        // once.
        final AsyncTask<InputHolder, Integer, ResultHolder> flipViewShabadLoaderAsyncTask = new FlipViewShabadLoaderAsyncTask(this, srcMetaApplyListener, showProgressWithDelayMillis);
        executeTask(flipViewShabadLoaderAsyncTask, new InputHolder(direction));
    }

    private void executeTask(AsyncTask<InputHolder, Integer, ResultHolder> flipViewShabadLoaderAsyncTask, InputHolder inputHolder) {
        // From Honeycomb on, the thread pool is requested explicitly, because plain execute runs
        // tasks serially there.
        if (BackwardsCompatibility.isHoneycombOrLater()) {
            flipViewShabadLoaderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputHolder);
        } else {
            flipViewShabadLoaderAsyncTask.execute(inputHolder);
        }
    }


    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_UP == keyCode && mFlipView != null &&
                mFlipView.getCurrentPage() > 0) {
            mFlipView.flipBy(-1);
            return true;
        }
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && mFlipView != null &&
                mFlipView.getCurrentPage() < mFlipView.getPageCount() - 1) {
            mFlipView.flipBy(1);
            return true;
        }
        if ((KeyEvent.KEYCODE_EQUALS == keyCode && event.isShiftPressed()) ||
                (KeyEvent.KEYCODE_PLUS == keyCode) || (KeyEvent.KEYCODE_MINUS == keyCode)) {
            if (mFlipView != null) {
                int keyCodeToUse = keyCode;
                // Shift plus '=' produces the EQUALS key code, so it is mapped to PLUS before the
                // adapter sees it.
                if (KeyEvent.KEYCODE_EQUALS == keyCode) {
                    //shift + '=' is treated as '+'
                    keyCodeToUse = KeyEvent.KEYCODE_PLUS;
                }
                // The views are redrawn only when the adapter reports that the scale actually
                // changed.
                if (((PresentationFlipViewAdapter) mFlipView.getAdapter()).modifyTextViewScale(keyCodeToUse)) {
                    mFlipView.invalidateViews();
                }
                // A scale key is consumed even when the scale is already at its limit.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEngTransliterationEnabledForCurrentUser() {
        // These getters return the translation flags passed to newInstance.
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
        // This fragment offers no next or previous group navigation; its own loads use
        // RELOAD_CURRENT.
        return false;
    }

    @Override
    protected boolean isSearchPopUpEnabled() {
        return false;
    }

    /**
     * Carries the seek direction into doInBackground.
     */
    private static final class InputHolder {
        private final SearchSeekDirection mDirection;

        InputHolder(SearchSeekDirection direction) {
            mDirection = direction;
        }
    }

    /**
     * Result handed to the main thread: the anchor's index in the group's lines (-1 when the
     * anchor is absent), the group itself, and the anchor line.
     */
    private static final class ResultHolder {
        private final int mIndxOfHighlightedLine;
        private final LineGroup<? extends Line> mLineGroup;
        private final Line mAnchorLine;

        ResultHolder(int indxOfHighlightedLine,
                     LineGroup<? extends Line> lineGroup,
                     Line anchorLine) {
            mIndxOfHighlightedLine = indxOfHighlightedLine;
            mLineGroup = lineGroup;
            mAnchorLine = anchorLine;
        }

        int getIndxOfHighlightedLine() {
            return mIndxOfHighlightedLine;
        }
    }

    @Override
    public SearchMeta getSearchMetaForCurrentPosition(Line anchorLine) {
        final MutableLiveData<SearchMeta.SerializableJSON> uiStateLiveData = mListener.getUiStateLiveData();

        SearchMeta.SerializableJSON contextData= uiStateLiveData.getValue();
        android.widget.Adapter adapter = mFlipView != null ? mFlipView.getAdapter() : null;
        float fontScale = 1.0f;

        AbstractSearchableTranslatableLine mTopLineInVisiblePage;
        int mYScrollPercentForCurrentLine = 0;
        int mXScrollPercentForCurrentLine = 0;

        // The child count confirms that pages are actually laid out, not just that an adapter has
        // been set.
        final boolean isFlipViewDataLoadedAndVisible = adapter != null && mFlipView.getChildCount() > 0;
        if (isFlipViewDataLoadedAndVisible) {
            if (adapter instanceof PresentationFlipViewAdapter) {
                fontScale = ((PresentationFlipViewAdapter) adapter).getFontScale();
            }
            mTopLineInVisiblePage = (AbstractSearchableTranslatableLine) adapter.getItem(mFlipView.getCurrentPage());
        } else {
            if (mSearchMetaForResume != null) {
                fontScale = mSearchMetaForResume.getScale();
                mTopLineInVisiblePage = (AbstractSearchableTranslatableLine)mSearchMetaForResume.getTopLineInVisiblePage();
                mYScrollPercentForCurrentLine = mSearchMetaForResume.getScrollY();
                mXScrollPercentForCurrentLine = mSearchMetaForResume.getScrollX();

                //right now assuming this meta data is transferrable
                contextData = mSearchMetaForResume.getScratchData();
            } else {
                mTopLineInVisiblePage = (AbstractSearchableTranslatableLine) mLineGroupIterator.getAnchor();
            }

        }

        // The boolean passed here is always false for this view.
        return new SearchMeta(anchorLine,
                mTopLineInVisiblePage,
                fontScale,
                mXScrollPercentForCurrentLine, //will be 0... needed for scroll view
                mYScrollPercentForCurrentLine,
                false,
                contextData);
    }

    @Override
    public Line getTopLineInVisibleRange() {
        // Returns the line on the current page, or null when there is no view or no adapter yet.
        if (mFlipView != null) {
            final android.widget.Adapter adapter = mFlipView.getAdapter();
            return adapter != null ? (Line) adapter.getItem(mFlipView.getCurrentPage()) : null;
        }
        return null;
    }


    private void showProgressDialog(long showProgressWithDelayMillis) {
        // Uses the "searching" text and shows it only after the given delay.
        showProgressDialog(getResources().getText(R.string.searching), showProgressWithDelayMillis);
    }

    private void onFlipViewShabadLoaderPostExecute(ResultHolder output,
                                                   AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener) {
        // A result that arrives when the fragment is not resumed is dropped.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (output != null) {
                final @NonNull Context appContext = requireActivity().getApplicationContext();
                final GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) appContext;
                SearchMeta searchMetaToApply= null;
                if (srcMetaApplyListener != null) {
                    searchMetaToApply =srcMetaApplyListener.getSearchMetaToApply();
                }
                final PresentationFlipViewAdapter presentationFlipViewAdapter = new PresentationFlipViewAdapter(appContext,
                        getTranslationContext(gurbaniSearchApplication), output.mAnchorLine, output.mLineGroup.getLines(),
                        output.mLineGroup.getUniqueId(), false);
                // Every fresh display starts at scale 1.5; a resumed scale then overrides it, so a
                // saved 2.0 ends up at 2.0.
                presentationFlipViewAdapter.setFontScale(1.5f);
                mFlipView.setAdapter(presentationFlipViewAdapter);

                //if resuming, restore the scale.. basically scale local variables and if the page which is being resumed is not current page
                if (searchMetaToApply != null) {
                    presentationFlipViewAdapter.setFontScale(searchMetaToApply.getScale());

                    // Restores the last-browsed data into the LiveData so the toggle still works
                    // after a resume.
                    mListener.getUiStateLiveData().setValue(searchMetaToApply.getScratchData());

                    //since we are sure that highlighted line is always latest what we have read, so
                    //we can flip to index only and no need to scroll by x and y values within that index
                    int indexOfLineForResume = presentationFlipViewAdapter.getPosition(searchMetaToApply.getTopLineInVisiblePage());
                    // Flips to the saved top line rather than restoring scroll offsets, because
                    // each page holds a single line.
                    mFlipView.invalidateAndFlipTo(indexOfLineForResume);
                    // Marks the pending meta as used, which clears it when the listener is the one
                    // made in onResume.
                    srcMetaApplyListener.onApply();
                } else if (output.getIndxOfHighlightedLine() >= 0) {
                    mFlipView.flipTo(output.getIndxOfHighlightedLine());
                }

                final Activity activity = getActivity();
                // Reports the group and the line on the current page to the host, or null when the
                // group has no lines.
                mListener.onTopVisibleLineChanged(output.mLineGroup,
                        presentationFlipViewAdapter.getCount() > 0 ? presentationFlipViewAdapter.getItem(this.mFlipView.getCurrentPage()) : null);
                //so that sliding menu list item can show off translation or text only
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
            dismissProgressDialog();
        }
    }

    //loads the shabad in background; holds the fragment weakly
    private static class FlipViewShabadLoaderAsyncTask extends AsyncTask<InputHolder, Integer, ResultHolder> {

        /**
         * A weak reference, so that a pending task does not keep a destroyed fragment alive.
         */
        private final WeakReference<GurbaniPresentationViewFragment> fragmentWeakReference;
        private final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
        private final long showProgressWithDelayMillis;
        private final LineGroupIterator lineGroupIterator;

        public FlipViewShabadLoaderAsyncTask(GurbaniPresentationViewFragment gurbaniPresentationViewFragment,
                                             AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                                             long showProgressWithDelayMillis) {
            fragmentWeakReference = new WeakReference<>(gurbaniPresentationViewFragment);
            this.srcMetaApplyListener = srcMetaApplyListener;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
            // Captured on the main thread; doInBackground uses this iterator and never touches the
            // fragment itself.
            this.lineGroupIterator = gurbaniPresentationViewFragment.mLineGroupIterator;
        }

        /**
         * Returns empty when the fragment has been collected or its view is gone or below STARTED,
         * so callbacks never touch a stopped view.
         */
        private Optional<GurbaniPresentationViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get())
                    .map(gurbaniPresentationViewFragment -> {
                        final LifecycleOwner viewOwner = gurbaniPresentationViewFragment.getViewLifecycleOwnerLiveData().getValue();
                        return viewOwner != null && viewOwner.getLifecycle().getCurrentState()
                                .isAtLeast(Lifecycle.State.STARTED) ? gurbaniPresentationViewFragment : null;
                    });

        }

        @Override
        protected void onPreExecute() {
            getFragment().ifPresent(gurbaniPresentationViewFragment ->
                    gurbaniPresentationViewFragment.showProgressDialog(showProgressWithDelayMillis));
        }

        @Override
        protected ResultHolder doInBackground(final InputHolder... inputHolder) {
            // Exactly one input holder is expected.
            if (inputHolder.length != 1) {
                throw new IllegalArgumentException();
            }
            final SearchSeekDirection direction = inputHolder[0].mDirection;
            LineGroup<? extends Line> group = null;

            // HOME resets the iterator to its start before reading, RELOAD_CURRENT rereads the
            // current group, and PREV or NEXT move the iterator first.
            if (SearchSeekDirection.HOME == direction) {
                lineGroupIterator.inlineReset();
                group = lineGroupIterator.get();
            } else if (SearchSeekDirection.RELOAD_CURRENT == direction) {
                group = lineGroupIterator.get();
            } else if (SearchSeekDirection.PREV == direction) {
                group = lineGroupIterator.prev(false, LineGroupIterator.AsyncProcessingType.AUTO);
            } else if (SearchSeekDirection.NEXT == direction) {
                group = lineGroupIterator.next(false, LineGroupIterator.AsyncProcessingType.AUTO);
            } else {
                throw new RuntimeException("Seek Direction " + direction.name() + " not supported");
            }
            final Line anchor = lineGroupIterator.getAnchor();
            // Gives -1 when the group's lines do not contain the anchor; postExecute then skips
            // the flip.
            int indexOfHighlightedLine = group.getLines().indexOf(anchor);
            return new ResultHolder(indexOfHighlightedLine,
                    group, anchor);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final ResultHolder output) {
            // The result is delivered only if the fragment still exists and its view is at least
            // STARTED.
            getFragment().ifPresent(gurbaniPresentationViewFragment ->
                    gurbaniPresentationViewFragment.onFlipViewShabadLoaderPostExecute(output, srcMetaApplyListener));

        }


    }

    /**
     * The host supplies the title fragment, which may be null and is null-checked by callers. It
     * also supplies the LiveData whose scratch state is shared by the flip listener, the toggle,
     * saving and resume.
     */
    public interface OnGurbaniPresentationViewFragmentListener extends GurbaniViewFragment.OnGurbaniViewFragmentListener {

        TitleFragment getTitleFragment();

        MutableLiveData<SearchMeta.SerializableJSON> getUiStateLiveData();
    }

    /**
     * Scratch state for this view, holding the last page the user flipped to away from the anchor;
     * it is both Java-serializable and JSON-convertible.
     */
    public static class UserScrollDataForFlipView implements Serializable, SearchMeta.SerializableJSON {

        static final String LAST_VISITED_VIEW_POSITION = "lastVisitedViewPosition";
        /**
         * Stays null until the user has flipped to a page other than the anchor's.
         */
        Integer lastVisitedViewPosition = null;

        public UserScrollDataForFlipView() {
        }

        @Override
        public String toJSONString() {
            try {
                // A JSONException yields the fallback string instead of propagating.
                return toJSONObject().toString();
            } catch (JSONException e) {
                return "";
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            final JSONObject jsonObject = new JSONObject();
            // With no position stored, the object is left empty and has no classType. With
            // position 7 it holds the FLIP_VIEW type value and lastVisitedViewPosition 7.
            if (lastVisitedViewPosition != null) {
                jsonObject.put("classType", SearchMeta.UserScrollableDataType.FLIP_VIEW.getValue());
                jsonObject.put(LAST_VISITED_VIEW_POSITION, lastVisitedViewPosition);
            }
            return jsonObject;
        }

        @Override
        public UserScrollDataForFlipView fromJSONString(String jsonMetaInfo) {
            try {
                // Updates this instance in place and returns it. A missing key sets the position
                // to null, while malformed JSON leaves the previous value unchanged.
                final JSONObject jsonObject = new JSONObject(jsonMetaInfo);
                lastVisitedViewPosition = jsonObject.has(LAST_VISITED_VIEW_POSITION)
                        ? jsonObject.getInt(LAST_VISITED_VIEW_POSITION) : null;
            } catch (JSONException e) {
                //do nothing
            }
            return this;
        }
    }
}
