/*
 * Lets a reader jump around the curl view and keeps a reading session that is turned into a
 * bookmark whenever the position changes. The session's start line and time are recorded once, and
 * its end line, end time and last-page flag are refreshed before each save. It is then handed to a
 * bookmark strategy, which a subclass-supplied function looks up by unique id. The plugin
 * factories build the search popup's modes. Jumps by vaar, ang, kosh page and kosh word move the
 * shared LineGroupIterator in an AsyncTask and finish in the fragment's onPostExecute, which
 * reopens the bookmarked page or saves a new bookmark. Searches by page, first character and word
 * run at once on the SearchableView, then notify the listener and save a bookmark. onInitView must
 * run before any save, because readingSession is created there.
 */
package com.search.gurbani.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.arch.core.util.Function;

import com.search.gurbani.DataSource;
import com.search.gurbani.Pair;
import com.search.gurbani.SourceMeta;
import com.search.gurbani.VaarSourceMeta;
import com.search.gurbani.adaptors.ContinuousBitmapProvider;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.ReadingSession;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.ContinuousDoubleSideCurlView;
import com.search.gurbani.views.CurlablePageView;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.SearchableView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;

/**
 * Base for curl view fragments that persist a reading position and offer search plugins;
 * subclasses only supply the bookmark strategy lookup and the unique id that keys it.
 */
@SuppressWarnings("SameParameterValue")
public abstract class GurbaniCustomPluggingForCurlViewFragment extends GurbaniCurlViewFragment {

    /**
     * Written by onSaveInstanceState and set in onInitView; saveBookmark and
     * onStartReadingSessionLine dereference it, so both need onInitView to have run first.
     */
    private ReadingSession readingSession;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so one
     * must exist.
     */
    public GurbaniCustomPluggingForCurlViewFragment() {
        super();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key must match the one read in onInitView; putSerializable means ReadingSession must
        // be Serializable for the session to survive a configuration change.
        bundle.putSerializable("KEY_READING_SESSION", readingSession);
    }

    @Override
    protected void onInitView(CurlablePageView curlPageView, Bundle savedInstanceState) {

        // After recreation the saved session is reused, so its start line and start time carry
        // over; on a fresh start a new session is built around the bookmark currently stored for
        // this fragment's id.
        if (savedInstanceState != null) {

            // Bundle.getSerializable returns null when the key is absent, which leaves
            // readingSession null if the bundle did not come from onSaveInstanceState.
            readingSession = (ReadingSession) savedInstanceState.getSerializable(
                    "KEY_READING_SESSION");

        } else {

            readingSession = new ReadingSession(
                    getBookmarkStrategy().apply(getUniqueId()).getBookmark());
        }
    }

    /**
     * The function maps a unique id to its strategy and is applied again at every save and
     * bookmark read in this class, so a subclass may return a new strategy object on each call.
     */
    protected abstract Function<String, BookmarkStrategy> getBookmarkStrategy();

    /**
     * Key passed to the strategy function for saves made directly by the fragment; the async tasks
     * carry their own id, captured when the plugin was built.
     */
    protected abstract String getUniqueId();

    @Override
    protected boolean onBackPressed() {

        // The base result is returned unchanged; saving the bookmark is a side effect that does
        // not influence whether the back press is consumed.
        boolean retVal = super.onBackPressed();

        if (mGurbaniCurlView != null) {

            BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(getUniqueId());
            BookmarkedLine visibleTopLine =
                    mGurbaniCurlView.getTopBookmarkedLineInCurrentVisiblePage();

            // Objects.equals tolerates null on either side, so no save happens when both the
            // stored bookmark and the visible top line are null, or when the reader has not moved
            // since the last bookmark.
            if (!Objects.equals(bookmarkStrategy.getBookmark(), visibleTopLine)) {

                saveBookmark(
                        bookmarkStrategy,
                        visibleTopLine,
                        mGurbaniCurlView.isOnLastPage(visibleTopLine));
            }
        }
        return retVal;
    }

    /**
     * Fills in the end of the shared session and hands the whole session, including the start
     * recorded earlier, to the strategy; the strategy decides what is persisted.
     */
    protected final void saveBookmark(
            BookmarkStrategy bookmarkStrategy,
            BookmarkedLine visibleTopLine,
            boolean onLastPage) {

        /*
         * Update ending line of reading session to current visible top line and end
         * time to now.
         */
        readingSession.endLine(visibleTopLine);
        // The end time is stamped now on every save, so repeated saves overwrite the previous end
        // line, time and flag instead of accumulating them.
        readingSession.endTime(new Date());
        readingSession.onLastPage(onLastPage);

        /*
         * Now notify the book mark strategy to resolve the situation.
         */
        bookmarkStrategy.onSaveBookmark(readingSession);
    }

    /**
     * Convenience overload for callers that use the fragment's own unique id rather than one
     * captured by a plugin.
     */
    protected final void saveBookmark(BookmarkedLine visibleTopLine, boolean onLastPage) {

        /*
         * Delegate call to the other overload with appropriate bookmark strategy
         */
        saveBookmark(getBookmarkStrategy().apply(getUniqueId()), visibleTopLine, onLastPage);
    }

    /**
     * Only the first call in a session records anything: called with line A and then line B, the
     * start stays A, because the start line is no longer null when B arrives.
     */
    protected final void onStartReadingSessionLine(BookmarkedLine startLine) {

        /*
         * Record our starting line and start time if not already set.
         */
        if (readingSession.getStartLine() == null) {

            readingSession.startLine(startLine);

            /*
             * And now our start time
             */
            readingSession.startTime(new Date());
        }
    }

    /**
     * Shared by both task types' onPreExecute; passes the searching text and a fixed 100L to the
     * base class overload.
     */
    private void showProgressDialog() {

        showProgressDialog(getResources().getText(R.string.searching), 100L);
    }

    /**
     * Static nested class with weak references, so a running search does not hold the fragment or
     * view in memory; the iterator is held strongly and is repositioned on the background thread.
     */
    private static class VaarPluginAsyncSearchTask
        extends AsyncTask<VaarSourceMeta, Integer, LineGroup<? extends Line>> {

        /**
         * Cleared once the fragment is collected, after which onPreExecute and onPostExecute do
         * nothing.
         */
        private final WeakReference<GurbaniCustomPluggingForCurlViewFragment> fragmentWeakReference;
        final WeakReference<ContinuousDoubleSideCurlView> curlViewWeakReference;
        private final String queryString;
        private final String uniqueId;
        /**
         * Same iterator the fragment reads from, so moving it here changes what
         * mLineGroupIterator.get() later returns on the UI thread.
         */
        private final LineGroupIterator iterator;

        public VaarPluginAsyncSearchTask(
                final GurbaniCustomPluggingForCurlViewFragment fragment,
                final ContinuousDoubleSideCurlView curlView,
                final String queryString,
                final String uniqueId,
                final LineGroupIterator iterator) {
            super();
            fragmentWeakReference = new WeakReference<>(fragment);
            curlViewWeakReference = new WeakReference<>(curlView);
            this.queryString = queryString;
            this.uniqueId = uniqueId;
            this.iterator = iterator;
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only while the fragment is still reachable.
            GurbaniCustomPluggingForCurlViewFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.showProgressDialog();
            }
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param vaarSourceMetas The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected LineGroup<? extends Line> doInBackground(VaarSourceMeta... vaarSourceMetas) {
            // Tries three ways to find the vaar: a lookup table of starting pages, then the
            // currently loaded group, then a forward scan followed by a backward scan from the
            // same start. The query is trimmed for every comparison, so " 3 " is looked up as "3".
            boolean found = false;
            LineGroup<? extends Line> retValGroup;

            String startPageForVaar = null;
            // The single parameter is the source meta passed by executeTask; null or empty varargs
            // skip the table lookup and fall through to scanning.
            if (vaarSourceMetas != null && vaarSourceMetas.length > 0) {
                if (vaarSourceMetas[0] != null) {
                    startPageForVaar = vaarSourceMetas[0]
                        .mStartingPageIndicesOfVaars.get(queryString.trim());
                }
            }

            // A mapped starting page jumps straight to it; found is set without checking which
            // group the iterator ended on.
            if (startPageForVaar != null) {
                /*
                 * Ask existing iterator to set its internal state corresponding
                 * to a group which may include our vaar starting point
                 */
                iterator.get(startPageForVaar);
                found = true;

            } else {

                {
                    /*
                     * Check if the current loaded group contains the sought vaar.
                     */
                    VaarLine vaarLine = (VaarLine) iterator.getSampleLineOfCurrentLoadedLineGroup();
                    // The match uses exact text comparison of the vaar index, so a spelling such
                    // as "03" does not match an index of "3".
                    if (vaarLine != null && queryString.trim().contentEquals(
                            vaarLine.getVaarIndex())) {
                        found = true;
                    }
                }

                // The save point lets the backward pass start from the original position rather
                // than from wherever the forward pass stopped.
                if (!found) {
                    /*
                     * Current loaded group was not what we are after, let's
                     * store our iterator's current position so that we can
                     * restore it if required.
                     */
                    iterator.save();

                    /*
                     * Iterate forward till we find a line group with the given vaar index
                     */
                    while (!found && iterator.hasNext()) {
                        // Each step loads the next group and samples one of its lines; the loop
                        // ends on the first match or when hasNext reports no more groups.
                        iterator.next(false, LineGroupIterator.AsyncProcessingType.NONE);
                        // The cast to VaarLine relies on the data source being vaar, which the
                        // plugin checks before starting this task.
                        VaarLine vaarLine = (VaarLine) iterator.getSampleLineOfCurrentLoadedLineGroup();
                        if (vaarLine != null && queryString.trim().contentEquals(
                                vaarLine.getVaarIndex())) {
                            found = true;
                            break;
                        }
                    }

                    // The backward pass starts from the saved position, so the groups before it
                    // are checked, nearest first; on a forward match the save point is dropped
                    // instead, and the iterator stays on the matching group.
                    if (!found) {
                        /*
                         * didn't find it, revert to last save point and iterate
                         * backward till we find a line group with the given vaar index
                         */
                        iterator.resumeFromLastSavePoint();
                        // If neither pass matches, the iterator is left wherever the backward loop
                        // stopped, and that group is returned as the result.
                        while (!found && iterator.hasPrev()) {
                            iterator.prev(false, LineGroupIterator.AsyncProcessingType.NONE);
                            VaarLine vaarLine = (VaarLine) iterator.getSampleLineOfCurrentLoadedLineGroup();
                            if (vaarLine != null && queryString.trim().contentEquals(
                                    vaarLine.getVaarIndex())) {
                                found = true;
                                break;
                            }
                        }
                    } else {
                        /*
                         * Okay, got it on the forward pass, so let's just discard the
                         * last save point and proceed with normal processing.
                         */
                        iterator.discardLastSavePoint();
                    }
                }
            }

            /*
             * Now get current (possibly new) position group.
             */
            retValGroup = iterator.get();
            // When found, the provider is told the id of the group the iterator actually landed
            // on, which may differ from the table's starting page string.
            if (found) {

                /*
                 * Let the bitmap provider know that user has made an explicit jump
                 * in location, this allows the provider to reset its internal cache
                 * etc and perform any update on its bitmaps which may need to be done.
                 */
                ContinuousDoubleSideCurlView gurbaniCurlView = curlViewWeakReference.get();
                // If the view has been collected, the provider is not told, but the group is still
                // returned to onPostExecute.
                if (gurbaniCurlView != null) {
                    ((ContinuousBitmapProvider) gurbaniCurlView.getBitmapProvider())
                            .positionGivenGroupId(
                                    retValGroup.getId());
                }
                return retValGroup;
            }

            /*
             * Sought vaar not found, return the current group as is.
             */
            return retValGroup;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         *
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param lineGroup The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(LineGroup<? extends Line> lineGroup) {
            // Delegates to the fragment only while both the fragment and the view are reachable;
            // the shared fragment method finishes the jump on the UI thread.
            GurbaniCustomPluggingForCurlViewFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                ContinuousDoubleSideCurlView curlView = curlViewWeakReference.get();
                if (curlView != null) {
                    fragment.onPostExecute(curlView, uniqueId, lineGroup);
                }
            }
        }

    }

    /**
     * Shared finish step for both task types. For a non-empty group it tries to reopen the page
     * holding the stored bookmark. If there is no bookmark, or that fails, it saves the current
     * top line as the new bookmark. It then reports the top line to the listener.
     */
    private void onPostExecute(
            final ContinuousDoubleSideCurlView curlView,
            final String uniqueId,
            final LineGroup<? extends Line> lineGroup) {
        // A null or empty group skips the bookmark and listener work, but the progress dialog is
        // still dismissed below.
        if (lineGroup != null) {
            if (lineGroup.getLineCount() > 0) {
                BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(uniqueId);
                BookmarkedLine bookmarkedLine = bookmarkStrategy.getBookmark();
                boolean success = false;
                // The strategy is looked up with the id captured by the plugin, not with
                // getUniqueId().
                if (bookmarkedLine != null) {
                    success = curlView.setCurrentPageContainingBookmark(
                            bookmarkedLine
                    );
                }
                // The view is reset with setCurrentIndex(-1) before its top line is read, so the
                // saved bookmark and last-page flag describe the view after that reset.
                if (!success) {
                    /*
                     * There is no book mark or we could not place the view at its
                     * origin point, so let's just persist the book mark from
                     * the current top line of our current curl view state.
                     */
                    curlView.setCurrentIndex(-1);
                    bookmarkedLine = curlView.getTopBookmarkedLineInCurrentVisiblePage();
                    saveBookmark(
                            bookmarkStrategy,
                            bookmarkedLine,
                            curlView.isOnLastPage(bookmarkedLine));
                }
                /*
                 * Invoke our listener that the top visible line has changed
                 */
                mListener.onTopVisibleLineChanged(
                        lineGroup, curlView.getTopLineInCurrentVisiblePage());
            }
        }
        // Runs on every path through this method, so the dialog shown in onPreExecute is closed
        // even when nothing was found.
        dismissProgressDialog();
    }

    /**
     * Like the vaar task, but it does no scanning: the query string is already a group id, and its
     * trimmed form is used both to reposition the iterator and to tell the bitmap provider.
     */
    private static class PluginAsyncSearchTask
        extends AsyncTask<Void, Integer, LineGroup<? extends Line>> {

        private final WeakReference<GurbaniCustomPluggingForCurlViewFragment> fragmentWeakReference;
        final WeakReference<ContinuousDoubleSideCurlView> curlViewWeakReference;
        private final String queryString;
        private final String uniqueId;
        private final LineGroupIterator iterator;

        public PluginAsyncSearchTask(
                final GurbaniCustomPluggingForCurlViewFragment fragment,
                final ContinuousDoubleSideCurlView curlView,
                final String queryString,
                final String uniqueId,
                final LineGroupIterator iterator) {
            super();
            fragmentWeakReference = new WeakReference<>(fragment);
            curlViewWeakReference = new WeakReference<>(curlView);
            this.queryString = queryString;
            this.uniqueId = uniqueId;
            this.iterator = iterator;
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            GurbaniCustomPluggingForCurlViewFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.showProgressDialog();
            }
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param voids The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected LineGroup<? extends Line> doInBackground(Void... voids) {
            // Unlike the vaar task, the provider here receives the requested id rather than the id
            // of the group the iterator returned.
            LineGroup<? extends Line> retValGroup;

            /*
             * Ask existing iterator to set its internal state corresponding
             * to a group which may include our word.
             *
             * When doing a normal search in lucene, the query string will
             * be word to be searched. However, in case of custom search
             * plug-ins, the actual value passed to lineGroupIterator.get() and hence
             * to the line-group set's getLineGroup() method is the unique id
             * of the line group in which this word is located.
             *
             */
            retValGroup = iterator.get(queryString.trim());

            /*
             * Let the bitmap provider know that user has made an explicit jump
             * in location, this allows the provider to reset its internal cache
             * etc and perform any update on its bitmaps which may need to be done.
             */
            ContinuousDoubleSideCurlView gurbaniCurlView = curlViewWeakReference.get();
            // A collected view only skips the provider notice; the group is still returned.
            if (gurbaniCurlView != null) {
                ((ContinuousBitmapProvider) gurbaniCurlView.getBitmapProvider())
                        .positionGivenGroupId(queryString.trim());
            }

            return retValGroup;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         *
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param lineGroup The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(LineGroup<? extends Line> lineGroup) {
            // Same hand-off as the vaar task: the shared fragment method runs only if both
            // references are still alive.
            GurbaniCustomPluggingForCurlViewFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                ContinuousDoubleSideCurlView curlView = curlViewWeakReference.get();
                if (curlView != null) {
                    fragment.onPostExecute(curlView, uniqueId, lineGroup);
                }
            }
        }
    }

    /**
     * Numeric-input mode registered as "search_by_vaar". A click is checked against the vaar count
     * of the iterator's data source, and only then is the vaar task started with that source meta.
     */
    protected SearchPopupWindow.CustomSearchPlugin getVaarSearchCustomPlugin(String uniqueId,
                                                                             LineGroupIterator iterator,
                                                                             int index) {

        return SearchPopupWindow.getCustomSearchPlugin(
                "search_by_vaar",
                R.string.entry_vaar_search_mode_vaar,
                R.drawable.search_by_varran,
                index,
                "Search By Vaar",
                InputType.TYPE_CLASS_NUMBER,
                false,
                SearchPopupWindow.getHintResourceListener(
                        R.string.search_mode_vaar_hint, R.string.search_mode_vaar_hint),
                new SearchPopupWindow.OnSearchRequested() {
                    @Override
                    public boolean onSearchClicked(
                            SearchPopupWindow.CustomEntity customEntity,
                            String queryString,
                            View curlView,
                            GurmukhiIndexedAutoCompleteTextView gurmukhiIndexedAutoCompleteTextView) {

                        // The View handed to the click callback is assumed to be the continuous
                        // curl view; a different view type would make this cast throw.
                        ContinuousDoubleSideCurlView gurbaniCurlView =
                                (ContinuousDoubleSideCurlView) curlView;

                        // Returning true consumes the request even though no search runs on a
                        // non-vaar source.
                        if (DataSource.VAAR != iterator.getDataSource()) {
                            /*
                             * Vaar search only applies to a vaar data source,
                             * ignore the request otherwise.
                             */
                            return true;
                        }

                        /*
                         * No validation required here, unless it is greater than num of vaar
                         * in the given data source
                         */
                        VaarSourceMeta vaarSourceMeta;
                        // Any failure here, including a non-numeric query, is passed to the
                        // listener, whose return value becomes the click result.
                        try {
                            android.app.Application application =
                                    requireActivity().getApplication();
                            LuceneSearch.CompositeDirectory directory =
                                    ((GurbaniSearchApplication) application)
                                            .getCompositeDirectory(iterator.getDataSource());
                            vaarSourceMeta = (VaarSourceMeta)
                                    new LuceneSearch().getSourceMeta(directory);
                            // Integer.parseInt does not trim, so " 3" throws NumberFormatException
                            // here even though the task would trim it.
                            int pageNumber = Integer.parseInt(queryString, 10);
                            // With 40 vaars, "0" and "41" are swallowed as handled while "40"
                            // passes; the parsed number is only checked, and the task receives the
                            // raw query string.
                            if (pageNumber < 1 || pageNumber > vaarSourceMeta.mNumberOfVaars) {
                                return true;
                            }
                        } catch (Throwable throwable) {
                            return mListener.onThrowFromCustomPluginWhileDoingLuceneSearchException(
                                    throwable);
                        }

                        /*
                         * execute the async task
                         */
                        executeTask(
                                new VaarPluginAsyncSearchTask(
                                        GurbaniCustomPluggingForCurlViewFragment.this,
                                        gurbaniCurlView,
                                        queryString,
                                        uniqueId,
                                        iterator
                                ),
                                vaarSourceMeta);

                        return true;
                    }

                    // On Honeycomb or later the task runs on the shared thread pool, otherwise on
                    // plain execute; the meta becomes vaarSourceMetas[0] in doInBackground.
                    private void executeTask(AsyncTask<VaarSourceMeta,
                            Integer,
                            LineGroup<? extends Line>> task,
                                             VaarSourceMeta arg) {
                        if (BackwardsCompatibility.isHoneycombOrLater()) {
                            //noinspection unchecked
                            task.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    arg);
                        } else {
                            //noinspection unchecked
                            task.execute(
                                    arg);
                        }
                    }

                },
                null,
                null);
    }

    /**
     * Ang numbers are checked against the page count and then passed as the group id as they
     * stand, so "12" becomes iterator.get("12"); the kosh page plugin, by contrast, subtracts one.
     */
    protected SearchPopupWindow.CustomSearchPlugin getAngSearchCustomPlugin(String uniqueBaniId,
                                                                      LineGroupIterator curlPagesIterator,
                                                                      int index) {

        return SearchPopupWindow.getCustomSearchPlugin(
                "search_by_ang",
                R.string.entry_sggs_search_mode_ang,
                R.drawable.search_by_ang,
                index,
                "Search By Ang",
                InputType.TYPE_CLASS_NUMBER,
                false,
                SearchPopupWindow.getHintResourceListener(R.string.search_mode_ang_hint, R.string.search_mode_ang_hint),
                new SearchPopupWindow.OnSearchRequested() {
                    @Override
                    public boolean onSearchClicked(
                            SearchPopupWindow.CustomEntity customEntity,
                            String queryString,
                            View curlView,
                            GurmukhiIndexedAutoCompleteTextView gurmukhiIndexedAutoCompleteTextView) {

                        // Uses the fragment's mGurbaniCurlView field rather than the View argument
                        // of the callback.
                        ContinuousDoubleSideCurlView gurbaniCurlView =
                                (ContinuousDoubleSideCurlView) mGurbaniCurlView;

                        /*
                         * No validation required here, unless it is greater than
                         * number of ang count in our data source.
                         */
                        SourceMeta sourceMeta;
                        // Same failure routing as the vaar plugin: a parse or lookup error goes to
                        // the listener, and an out-of-range number returns true with no jump.
                        try {
                            android.app.Application application = requireActivity().getApplication();
                            LuceneSearch.CompositeDirectory directory =
                                    ((GurbaniSearchApplication) application).getCompositeDirectory(
                                            curlPagesIterator.getDataSource());
                            sourceMeta = new LuceneSearch().getSourceMeta(directory);
                            int pageNumber = Integer.parseInt(queryString, 10);
                            if (pageNumber < 1 || pageNumber > sourceMeta.mNumberOfPages) {
                                return true;
                            }
                        } catch (Throwable throwable) {
                            return mListener.onThrowFromCustomPluginWhileDoingLuceneSearchException(
                                    throwable);
                        }

                        /*
                         * execute the async task
                         */
                        executeTask(new PluginAsyncSearchTask(
                                GurbaniCustomPluggingForCurlViewFragment.this,
                                gurbaniCurlView,
                                queryString,
                                uniqueBaniId,
                                curlPagesIterator));

                        return true;
                    }

                    // The task takes no parameters, so a null varargs array is passed and
                    // doInBackground ignores it.
                    private void executeTask(AsyncTask<Void,
                            Integer,
                            LineGroup<? extends Line>> task) {
                        if (BackwardsCompatibility.isHoneycombOrLater()) {
                            //noinspection unchecked
                            task.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    null /* no args */);
                        } else {
                            //noinspection unchecked
                            task.execute(
                                    (Void[]) null /* no args */);
                        }
                    }

                },
                null,
                null);
    }

    /**
     * Searches the current view by page number synchronously on the UI thread, with no range check
     * here, and returns true whatever the outcome.
     */
    protected SearchPopupWindow.CustomSearchPlugin getPageSearchCustomPlugin(
            final String uniqueId,
            int index,
            final GurbaniViewFragment.OnSearchListener listener) {
        return SearchPopupWindow.getCustomSearchPlugin(
                "search_by_page",
                R.string.sggs_search_mode_page,
                R.drawable.search_by_page,
                index,
                "Search By Page in current view",
                InputType.TYPE_CLASS_NUMBER,
                false,
                SearchPopupWindow.getHintResourceListener(R.string.search_mode_page_hindi_hint,
                        R.string.search_mode_page_hint),
                (customEntity, queryString, curlView, gurmukhiIndexedAutoCompleteTextView) -> {
                    // For a view that is not a SearchableView the click does nothing but is still
                    // reported as handled.
                    if (curlView instanceof SearchableView) {
                        SearchableView searchableView = (SearchableView) curlView;
                        searchableView.findText(
                                queryString,
                                SearchableView.SearchType.SEARCH_BY_PAGE_NUMBER);
                        // Only a CurlablePageView reports a top line, so the listener notice and
                        // the bookmark save happen just for that type; the listener is given the
                        // iterator's current group.
                        if (searchableView instanceof CurlablePageView) {
                            CurlablePageView currentView = (CurlablePageView) searchableView;
                            //noinspection ConstantConditions
                            mListener.onTopVisibleLineChanged(
                                mLineGroupIterator.get(),
                                    currentView.getTopLineInCurrentVisiblePage());

                            BookmarkedLine visibleTopLine =
                                    currentView.getTopBookmarkedLineInCurrentVisiblePage();
                            saveBookmark(
                                getBookmarkStrategy().apply(uniqueId),
                                visibleTopLine,
                                currentView.isOnLastPage(
                                visibleTopLine));
                        }
                        // The optional after-search listener is called for any SearchableView,
                        // whether or not a bookmark was saved.
                        if (listener != null) {
                            listener.onAfterSearch(searchableView);
                        }
                    }
                    return true;
                },
                null,
                null);
    }

    /**
     * Same plugin without an after-search listener.
     */
    protected SearchPopupWindow.CustomSearchPlugin getPageSearchCustomPlugin(final String uniqueId,
                                                                             int index) {
        return getPageSearchCustomPlugin(uniqueId, index, null);
    }

    /**
     * In-view search by first character. findText returns the x and y of the match, which are used
     * to place an animated marker over the content.
     */
    protected SearchPopupWindow.CustomSearchPlugin getFirstCharSearchCustomPlugin(
            final String uniqueId,
            int index,
            String title,
            final GurbaniViewFragment.OnSearchListener listener) {
        return SearchPopupWindow.getCustomSearchPlugin(
                "search_by_first_char",
                R.string.entry_sggs_search_mode_first_char,
                R.drawable.search_by_first_char,
                index,
                title,
                InputType.TYPE_CLASS_TEXT,
                false,
                SearchPopupWindow.getHintResourceListener(
                        R.string.search_mode_first_char_hindi_hint,
                        R.string.search_mode_first_char_hint),
                (customEntity, queryString, curlView, gurmukhiIndexedAutoCompleteTextView) -> {
                    if (curlView instanceof SearchableView) {
                        SearchableView searchableView = (SearchableView) curlView;
                        // A null result means no marker position is available; navigation, notice
                        // and bookmark still run.
                        Pair<Integer, Integer> rv =
                                searchableView.findText(
                                        queryString, SearchableView.SearchType.SEARCH_BY_FIRST_CHAR
                                );
                        if (searchableView instanceof CurlablePageView) {
                            CurlablePageView currentView = (CurlablePageView) searchableView;
                            //noinspection ConstantConditions
                            mListener.onTopVisibleLineChanged(
                                mLineGroupIterator.get(),
                                    currentView.getTopLineInCurrentVisiblePage());
                            BookmarkedLine visibleTopLine =
                                    currentView.getTopBookmarkedLineInCurrentVisiblePage();
                            saveBookmark(
                                getBookmarkStrategy().apply(uniqueId),
                                visibleTopLine,
                                currentView.isOnLastPage(
                                visibleTopLine));
                            // The pair is used as (left, top): a result of (120, 340) places the
                            // marker frame 120 px from the start edge and 340 px below the top of
                            // the content layout.
                            if (null != rv) {
                                int u = rv.first;
                                int v = rv.second;
                                FrameLayout contentLayout = mView.findViewById(R.id.bani_content_layout);
                                //noinspection ConstantConditions
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.TOP | Gravity.START;
                                layoutParams.topMargin = v;
                                layoutParams.leftMargin = u;
                                // A view may have only one parent, so the frame is detached before
                                // being added again with the new margins; adding it while still
                                // attached would throw.
                                contentLayout.removeView(mAnimationHoldingFrame);
                                contentLayout.addView(
                                        mAnimationHoldingFrame,
                                        layoutParams);
                                // The holding frame is made visible before the marker animation
                                // starts, so the fade can be seen.
                                mAnimationHoldingFrame.setVisibility(View.VISIBLE);
                                mSearchMarkerView.startAnimation(mFadeInFadeOutAnim);
                            }
                        }
                        if (listener != null) {
                            listener.onAfterSearch(searchableView);
                        }
                    }
                    return true;
                },
                null,
                null);
    }

    /**
     * Same plugin without an after-search listener.
     */
    protected SearchPopupWindow.CustomSearchPlugin getFirstCharSearchCustomPlugin(final String uniqueId,
                                                                                  int index,
                                                                                  String title) {
        return getFirstCharSearchCustomPlugin(
                uniqueId,
                index,
                title,
                null);
    }

    /**
     * Same flow as the first-character plugin, but it matches a phrase; the marker is placed the
     * same way from the returned coordinates.
     */
    protected SearchPopupWindow.CustomSearchPlugin getWordSearchCustomPlugin(final String uniqueId,
                                                                             int index,
                                                                             String title,
                                                                             final GurbaniViewFragment.OnSearchListener listener) {
        return SearchPopupWindow.getCustomSearchPlugin(
                "search_by_word",
                R.string.entry_sggs_search_mode_word,
                R.drawable.search_by_word,
                index,
                title,
                InputType.TYPE_CLASS_TEXT,
                false,
                SearchPopupWindow.getHintResourceListener(
                        R.string.search_mode_word_hint, R.string.search_mode_word_hint),
                (customEntity, queryString, curlView, gurmukhiIndexedAutoCompleteTextView) -> {
                    if (curlView instanceof SearchableView) {
                        SearchableView searchableView = (SearchableView) curlView;
                        // A null pair skips only the marker; the top-line notice and bookmark save
                        // above it still happen.
                        Pair<Integer, Integer> rv =
                                searchableView.findText(
                                        queryString, SearchableView.SearchType.SEARCH_BY_PHRASE);
                        if (searchableView instanceof CurlablePageView) {
                            CurlablePageView currentView = (CurlablePageView) searchableView;
                            //noinspection ConstantConditions
                            mListener.onTopVisibleLineChanged(
                                mLineGroupIterator.get(),
                                    currentView.getTopLineInCurrentVisiblePage());
                            BookmarkedLine visibleTopLine =
                                    currentView.getTopBookmarkedLineInCurrentVisiblePage();
                            saveBookmark(
                                getBookmarkStrategy().apply(uniqueId),
                                visibleTopLine,
                                currentView.isOnLastPage(
                                visibleTopLine));
                            if (null != rv) {
                                int u = rv.first;
                                int v = rv.second;
                                FrameLayout contentLayout = mView.findViewById(R.id.bani_content_layout);
                                //noinspection ConstantConditions
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.TOP | Gravity.START;
                                layoutParams.topMargin = v;
                                layoutParams.leftMargin = u;
                                contentLayout.removeView(mAnimationHoldingFrame);
                                contentLayout.addView(
                                        mAnimationHoldingFrame,
                                        layoutParams);
                                mAnimationHoldingFrame.setVisibility(View.VISIBLE);
                                mSearchMarkerView.startAnimation(mFadeInFadeOutAnim);
                            }
                        }
                        if (listener != null) {
                            listener.onAfterSearch(searchableView);
                        }
                    }
                    return true;
                },
                null,
                null);
    }

    /**
     * Same plugin without an after-search listener.
     */
    protected SearchPopupWindow.CustomSearchPlugin getWordSearchCustomPlugin(final String uniqueId,
                                                                             int index,
                                                                             String title) {
        return getWordSearchCustomPlugin(
                uniqueId, index, title, null);
    }

    /**
     * Kosh word lookup: text typed into the popup is matched by the filter listener, and picking a
     * result starts a group-id jump with the picked line's group id.
     */
    protected SearchPopupWindow.CustomSearchPlugin getKoshWordSearchCustomPlugin(final String uniqueId,
                                                                                 LineGroupIterator iterator,
                                                                                 int index,
                                                                                 String title) {
        return
                SearchPopupWindow.getCustomSearchPlugin(
                        "search_kosh_by_word",
                        R.string.kosh_word_search_mode_word,
                        R.drawable.search_by_word,
                        index,
                        title,
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        true,
                        SearchPopupWindow.getHintResourceListener(
                                R.string.search_mode_word_hint, R.string.search_mode_word_hint),
                        (customEntity, queryString, curlView, gurmukhiIndexedAutoCompleteTextView) -> {
                            // The search button does no work and returns false; all navigation in
                            // this mode comes from picking a filtered item below.
                            return false;
                        },
                        getKoshWordSearchOnPerformFilterListener(iterator),
                        new AdapterView.OnItemClickListener() {

                            // Read once when the listener object is built, so the task gets the
                            // view that was current when the plugin was created; a later change to
                            // the field is not seen.
                            final ContinuousDoubleSideCurlView curlView =
                                    (ContinuousDoubleSideCurlView) mGurbaniCurlView;

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                String groupId;
                                Object selectedItem;

                                // A negative position falls back to the adapter's selected item
                                // instead of reading a position.
                                if (i < 0) {
                                    selectedItem = adapterView.getSelectedItem();
                                } else {
                                    selectedItem = adapterView.getItemAtPosition(i);
                                }
                                // Items are assumed to be KoshLine; the chosen line's group id
                                // becomes the query of the plugin task, which loads that group
                                // directly.
                                if (selectedItem == null) {
                                    /*
                                     * Nothing to do here
                                     */
                                    return;
                                }

                                /*
                                 * Get the group id of the selected item.
                                 */
                                groupId = ((KoshLine) selectedItem).getGroupId();

                                /*
                                 * execute the async task
                                 */
                                executeTask(
                                        new PluginAsyncSearchTask(
                                                GurbaniCustomPluggingForCurlViewFragment.this,
                                                curlView,
                                                groupId,
                                                uniqueId,
                                                iterator
                                        ));
                            }

                            // Runs the group-id task on the thread pool where available; the
                            // varargs are null because doInBackground takes no parameters.
                            private void executeTask(AsyncTask<Void,
                                    Integer,
                                    LineGroup<? extends Line>> task) {
                                if (BackwardsCompatibility.isHoneycombOrLater()) {
                                    //noinspection unchecked
                                    task.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            null /* no args */);
                                } else {
                                    //noinspection unchecked
                                    task.execute(
                                            (Void[]) null /* no args */);
                                }
                            }

                        }
                );
    }

    /**
     * Kosh page jump: a 1-based page number is checked against the page count, converted to a
     * 0-based group id string and loaded by the plugin task.
     */
    SearchPopupWindow.CustomSearchPlugin getKoshPageSearchCustomPlugin(String uniqueId,
                                                                       LineGroupIterator iterator,
                                                                       int index) {
        return SearchPopupWindow.getCustomSearchPlugin(
                "search_by_kosh_page",
                R.string.kosh_word_search_mode_page,
                R.drawable.search_by_page,
                index,
                "Search By Kosh Page",
                InputType.TYPE_CLASS_NUMBER,
                false,
                SearchPopupWindow.getHintResourceListener(R.string.search_mode_page_hint,
                        R.string.search_mode_page_hint),
                new SearchPopupWindow.OnSearchRequested() {
                    @Override
                    public boolean onSearchClicked(
                            SearchPopupWindow.CustomEntity customEntity,
                            String queryString,
                            View curlView,
                            GurmukhiIndexedAutoCompleteTextView gurmukhiIndexedAutoCompleteTextView) {

                        int pageNumber;
                        requireActivity().getApplicationContext();
                        ContinuousDoubleSideCurlView gurbaniCurlView =
                                (ContinuousDoubleSideCurlView) curlView;

                        /*
                         * No validation required here, unless it is greater than
                         * number of pages in our data source.
                         */
                        SourceMeta sourceMeta;
                        // A parse or lookup failure goes to the listener; an out-of-range number
                        // returns true with no jump.
                        try {
                            android.app.Application application = requireActivity().getApplication();
                            LuceneSearch.CompositeDirectory directory =
                                    ((GurbaniSearchApplication) application).getCompositeDirectory(
                                            iterator.getDataSource());
                            sourceMeta = new LuceneSearch().getSourceMeta(directory);
                            // With 500 pages, "1" becomes group id "0" and "500" becomes "499",
                            // while "0" and "501" are rejected.
                            pageNumber = Integer.parseInt(queryString, 10);
                            if (pageNumber < 1 || pageNumber > sourceMeta.mNumberOfPages) {
                                return true;
                            }

                        } catch (Throwable throwable) {
                            return mListener.onThrowFromCustomPluginWhileDoingLuceneSearchException(
                                throwable);
                        }

                        /*
                         * Convert the 1-based page number into the group id used by the iterator.
                         */
                        String pageIndex = "" + (pageNumber - 1);

                        /*
                         * execute the async task
                         */
                        executeTask(
                                new PluginAsyncSearchTask(
                                        GurbaniCustomPluggingForCurlViewFragment.this,
                                        gurbaniCurlView,
                                        pageIndex,
                                        uniqueId,
                                        iterator
                                ));

                        return true;
                    }

                    // The wildcard result type lets this helper accept the plugin task without
                    // naming its LineGroup result.
                    private void executeTask(AsyncTask<Void, Integer, ?> task) {
                        if (BackwardsCompatibility.isHoneycombOrLater()) {
                            //noinspection unchecked
                            task.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    null /* no args */);
                        } else {
                            //noinspection unchecked
                            task.execute(
                                    (Void[]) null /* no args */);
                        }
                    }

                },
                null,
                null);
    }

}
