/*
 * Shows a readable bani in a ListView one line group at a time, loading each group off the main
 * thread with ListViewBaniLoaderAsyncTask. newInstance packs the bani, a preference key postfix,
 * seven translation flags and an optional sehaj paath id into the fragment arguments. onPreCreate
 * then loads the sehaj paath record and the bani, and onInitView wires the fling and scroll
 * listeners and queues the first HOME load. Every home, reload, next or previous load goes through
 * loadViewWithBani, whose task result reaches onListViewBaniLoaderPostExecute to build the
 * adaptor, restore position or bookmark, and report the top line. Translation visibility joins the
 * argument flags with shared preferences keyed by getKey and is cached in a lazily built
 * TranslationContext.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.arch.core.util.Function;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.SearchMeta;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.GurbaniReaderActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.BookmarkStrategyBuilder;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.AutoScrollableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Fragment for displaying readable baani using ListView
 */
public class GurbaniReadableBaniAutoScrollListViewFragment
        extends GurbaniCustomPluggingForAutoScrollListViewFragment
{
    /**
     * Bundle key under which onSaveInstanceState stores the SearchMeta of the current position and
     * onInitView reads it back, so a recreated fragment reopens at the same line and offset.
     */
    private final String SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE =
            "com.search.gurbani.ui.data.GurbaniReadableBaniAutoScrollListViewFragment.lastOpenStateMeta";

    /**
     * Record looked up in onPreCreate for the sehaj paath id in the arguments, or for -1 when none
     * was given; handed unchanged to every BookmarkStrategy that getBookmarkStrategy builds.
     */
    private SehajPaath sehajPaath;
    /**
     * Bani read from the arguments in onPreCreate; it supplies the line group iterator and the
     * unique id used for bookmark strategies, preference keys and the adaptor.
     */
    private GurbaniReaderActivity.ReadableBani readableBani;
    /**
     * Created on the first getTranslationContext call and returned on every later call, so its
     * per-translation caches and onChanged updates survive reloads of the list.
     */
    private TranslationContext translationContext;

    /**
     * Public no-argument constructor lets the framework recreate the fragment; all inputs come
     * only through the arguments bundle that newInstance fills.
     */
    public GurbaniReadableBaniAutoScrollListViewFragment(
    ) {
    }

    /**
     * @param inputData            input data
     * @param inputSehajPaathId    input sehaj paath id, or -1 if there is none
     * @param prefKeyPostFix       pref key post fix
     * @param enableEngTransLit    if Eng Trans liter is to be displayed
     * @param enableEngTrans       if Eng Trans is to be displayed
     * @param enablePunjabiRegTrns if Punj Regular Trans is to be displayed
     * @param enablePunjabiTeeka   if Punjabi Teeka is to be displayed
     * @return created fragment instance
     */
    public static GurbaniReadableBaniAutoScrollListViewFragment newInstance(
            GurbaniReaderActivity.ReadableBani inputData,
            long inputSehajPaathId,
            String prefKeyPostFix,
            boolean enableEngTransLit,
            boolean enableEngTrans,
            boolean enablePunjabiRegTrns,
            boolean enablePunjabiTeeka,
            boolean enableFaridkotTeeka,
            boolean enableHindiRegTrns,
            boolean enableHindiTeeka
    )
    {
        GurbaniReadableBaniAutoScrollListViewFragment frag = new GurbaniReadableBaniAutoScrollListViewFragment();
        Bundle args = new Bundle();
        // Stored as Serializable and cast back to ReadableBani by getReadableBaniFromInput, getKey
        // and getCustomSearchPlugins.
        args.putSerializable("inputData", inputData);
        args.putString("preference_key_postfix", prefKeyPostFix);
        args.putBoolean("isEngTransliterationEnabled", enableEngTransLit);
        args.putBoolean("isEngTransEnabled", enableEngTrans);
        args.putBoolean("isPunjabiTransEnabled", enablePunjabiRegTrns);
        args.putBoolean("isPunjabiTeekaEnabled", enablePunjabiTeeka);
        args.putBoolean("isFaridkotTeekaEnabled", enableFaridkotTeeka);
        args.putBoolean("isHindiTransEnabled", enableHindiRegTrns);
        args.putBoolean("isHindiTeekaEnabled", enableHindiTeeka);
        // The id is written only when it is not -1, and onPreCreate reads it with a default of -1,
        // so an absent id and an explicit -1 read back the same.
        if (-1 != inputSehajPaathId) {
            args.putLong("inputSehajPaathId", inputSehajPaathId);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState)
    {
        // Superclass setup runs first, then the two fields below are filled; getBookmarkStrategy
        // and loadViewWithBani read both, so no load may start before this returns.
        super.onPreCreate(savedInstanceState);
        // do synchronously
        long inputSehajPaathId = requireArguments()
                .getLong("inputSehajPaathId", -1);
        // Blocking DAO call on the calling thread; when no id was supplied the lookup uses -1 and
        // whatever it returns is passed on as is.
        sehajPaath = SehajPaathDatabase
                .getInstance(requireContext())
                .getSehajPaathDao()
                .getSehajPaathBlocking(inputSehajPaathId);
        this.readableBani = getReadableBaniFromInput();
    }

    @Override
    protected void onInitView(ListView baseListView, Bundle savedInstanceState) {
        // Only an AutoScrollableListView gets swipe navigation and top-line reporting; a plain
        // ListView still gets the queued initial load below.
        if (baseListView instanceof AutoScrollableListView) {
            AutoScrollableListView listView = (AutoScrollableListView) baseListView;
            listView.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A fling counts as horizontal only when vertical drift stays under
                    // SWIPE_MAX_OFF_PATH, horizontal travel exceeds SWIPE_MIN_DISTANCE and
                    // horizontal speed exceeds SWIPE_THRESHOLD_VELOCITY; start x greater than end
                    // x means the finger moved left, which loads the next group.
                    if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH &&
                            e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                            Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // right to left swipe
                        loadNextShabad();
                    } else if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH &&
                            e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                            Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // left to right swipe
                        loadPrevShabad();
                    }
                    // Returns true whether or not either swipe matched, so every fling is reported
                    // as consumed.
                    return true;
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    ListAdapter adapter = view.getAdapter();
                    // The count check keeps getItem off an empty list; on each scroll the listener
                    // receives the iterator's current line group together with the first visible
                    // line.
                    if (adapter instanceof LineListViewAdaptor && totalItemCount > 0) {
                        LineListViewAdaptor<?> lineAdaptor = (LineListViewAdaptor<?>) adapter;
                        mListener.onTopVisibleLineChanged(
                                mLineGroupIterator.get(),
                                lineAdaptor.getItem(firstVisibleItem)
                        );
                    }
                }
            });
        }
        // Saved meta is present only when the fragment is being recreated; on first creation it
        // stays null and the load falls back to bookmark positioning.
        SearchMeta tempMeta = null;
        if (null != savedInstanceState) {
            tempMeta = (SearchMeta) savedInstanceState.getSerializable(
                    SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE);
        }
        // Copied into a final local so the queued lambda and the anonymous listener can capture
        // it.
        final SearchMeta tempMetaFinal = tempMeta;
        // enqueue loadViewWithBani as a pending runnable
        enqueuePendingRunnable(() -> {
            // The listener only carries the saved meta through the task to
            // onListViewBaniLoaderPostExecute; its onApply does nothing here, and no listener is
            // passed when nothing was saved.
            AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener listener =
                    tempMetaFinal != null ?
                            new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
                                @Override
                                public SearchMeta getSearchMetaToApply() {
                                    return tempMetaFinal;
                                }

                                @Override
                                public void onApply() {

                                }
                            }
                            : null;
            // HOME makes the task open at the bookmarked line when a bookmark exists, otherwise at
            // the iterator's reset start; a delay of 0 is passed for the progress dialog.
            loadViewWithBani(SearchSeekDirection.HOME, listener, 0);
        });
    }

    /**
     * Captures the current reading position: the given target line, the first visible line, the
     * adaptor's font scale and the first child's top offset; returns null when there is no list or
     * no adaptor yet.
     */
    @Override
    public SearchMeta getSearchMetaForCurrentPosition(Line targetLine) {
        ListView listView = mListView;
        ListAdapter listAdapter = null;
        if (null != listView) {
            listAdapter = listView.getAdapter();
        }
        if (null != listAdapter) {
            // Stays at 1.0 unless the adaptor is a LineListViewAdaptor that reports its own scale.
            float fontScale = 1.0f;
            if (listAdapter instanceof LineListViewAdaptor) {
                LineListViewAdaptor<?> lineListViewAdaptor = (LineListViewAdaptor<?>) listAdapter;
                fontScale = lineListViewAdaptor.getFontScale();
            }
            int firstVisBlockPosition = mListView.getFirstVisiblePosition();
            Line topLine = (Line) listAdapter.getItem(firstVisBlockPosition);
            // The first child's top is zero or negative when the top row is partly scrolled off;
            // for example -40 records that the row starts 40 px above the list top, and a missing
            // child gives 0.
            int offSet = mListView.getChildAt(0) != null ? mListView.getChildAt(0).getTop() : 0;
            return new SearchMeta(targetLine, topLine, fontScale, 0, offSet, false, null);
        }
        return null;
    }

    @Override
    protected Function<String, BookmarkStrategy> getBookmarkStrategy()
    {
        // Returns a factory rather than a strategy, so each caller builds a fresh one for the
        // given id with the current sehajPaath; bookmarks are kept even on the last page.
        return bookId -> BookmarkStrategyBuilder.newBuilder()
                .context(requireContext())
                .uniqueId(bookId)
                .sehajPaath(sehajPaath)
                .autoRemoveBookmarkOnLastPage(false)
                .build();
    }

    private GurbaniReaderActivity.ReadableBani getReadableBaniFromInput() {
        // Reads the bani from the arguments on each call instead of using the readableBani field.
        return (GurbaniReaderActivity.ReadableBani) requireArguments()
                .getSerializable("inputData");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Passes no target line; when no adaptor is set yet this stores null, which onInitView
        // then treats as no saved state.
        outState.putSerializable(
                SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE, getSearchMetaForCurrentPosition(null)
        );
        super.onSaveInstanceState(outState);
    }

    /**
     * Reload current shabad
     *
     * @param optionalMetaApplyListener meta apply listener, if you want to apply current page meta after loading
     * @param showProgressWithDelayMillis if you want to show progress after a specific delay, provide the millis
     */
    @Override
    public void reloadShabad(
            final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener optionalMetaApplyListener,
            long showProgressWithDelayMillis
    ) {
        // RELOAD_CURRENT makes the task return the iterator's current group without moving it.
        loadViewWithBani(
                SearchSeekDirection.RELOAD_CURRENT,
                optionalMetaApplyListener,
                showProgressWithDelayMillis
        );
    }

    /**
     * Nothing happens when the iterator has no previous group, so a swipe or menu tap at the start
     * starts no task.
     */
    private void loadPrevShabad() {
        if (mLineGroupIterator.hasPrev()) {
            loadViewWithBani(
                    SearchSeekDirection.PREV,
                    null,
                    100 // show progress after 100 millis
            );
        }
    }

    /**
     * Nothing happens when the iterator has no next group, so a swipe or menu tap at the end
     * starts no task.
     */
    private void loadNextShabad() {
        if (mLineGroupIterator.hasNext()) {
            loadViewWithBani(
                    SearchSeekDirection.NEXT,
                    null,
                    100 // show progress after 100 millis
            );
        }
    }

    /**
     * Single entry point for every load; a new task is built per call with a fresh bookmark
     * strategy and handed to executeTask, and it requires readableBani to be set already.
     */
    private void loadViewWithBani(
            SearchSeekDirection direction,
            AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener optionalMetaApplyListener,
            long showProgressWithDelayMillis
    ) {
        executeTask(
                new ListViewBaniLoaderAsyncTask(
                        this,
                        direction,
                        optionalMetaApplyListener,
                        getBookmarkStrategy().apply(
                                readableBani.getUniqueId()
                        ),
                        showProgressWithDelayMillis
                )
        );
    }

    @Override
    protected LineGroupIterator initLineGroupIterator(Context context)
    {
        // The task copies this iterator from the fragment when it is built, so background work
        // moves the same iterator that the scroll listener and search plugins read.
        return readableBani.getIterator(context, mPrivateHandler);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(
                R.menu.gurbani_reader_options_menu,
                menu
        );
    }

    /**
     * The superclass gets the item first; only items it does not consume reach the ids below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == R.id.search_option) {
                onSearchRequested();
                return true;
            } else if (itemId == R.id.open_from_begin) {
                // scroll to home
                if (mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
                    mListView.setSelection(0);
                }
                return true;
            } else if (itemId == R.id.browse_next) {
                loadNextShabad();
                return true;
            } else if (itemId == R.id.browse_prev) {
                loadPrevShabad();
                return true;
            }
            // Unhandled ids return false so default menu handling can run.
            return false;
        }
        return true;
    }

    /**
     * Picks search plugins by bani type; the integer passed to each plugin counts up from 0 in the
     * order added within its case, and a bani matching no case gets an empty list.
     */
    @Override
    protected List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins() {
        GurbaniReaderActivity.ReadableBani readableBaniFromInput = getReadableBaniFromInput();
        // Initial capacity only; the VAARAN case adds four plugins and the list grows.
        List<SearchPopupWindow.CustomSearchPlugin> customSearchPlugins = new ArrayList<>(
                3
        );
        switch (readableBaniFromInput) {
            case SGGS:
            case SRI_DASAM_GRANTH:
            case KABIT_BHAI_GURDAS_JI:
                customSearchPlugins.add(
                        getAngSearchCustomPlugin(readableBaniFromInput.getUniqueId(), mLineGroupIterator, 0)
                );
                customSearchPlugins.add(
                        getFirstCharSearchCustomPlugin(1, readableBaniFromInput.getToastMessage("First Char"))
                );
                customSearchPlugins.add(
                        getWordSearchCustomPlugin(2, readableBaniFromInput.getToastMessage("Word"))
                );
                break;
            case VAARAN:
                customSearchPlugins.add(
                        getVaarSearchCustomPlugin(readableBaniFromInput.getUniqueId(), mLineGroupIterator, 0)
                );
                customSearchPlugins.add(
                        getAngSearchCustomPlugin(readableBaniFromInput.getUniqueId(), mLineGroupIterator, 1)
                );
                customSearchPlugins.add(
                        getFirstCharSearchCustomPlugin(2, readableBaniFromInput.getToastMessage("First Char"))
                );
                customSearchPlugins.add(
                        getWordSearchCustomPlugin(3, readableBaniFromInput.getToastMessage("Word"))
                );
                break;
            case AKAL_USTAT:
            case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI:
            case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
            case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
            case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
            case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
            case ZAFARNAMA:
                customSearchPlugins.add(
                        getFirstCharSearchCustomPlugin(0, readableBaniFromInput.getToastMessage("First Char"))
                );
                customSearchPlugins.add(
                        getWordSearchCustomPlugin(1, readableBaniFromInput.getToastMessage("Word"))
                );
                break;
            case SHABAD_KOSH:
                customSearchPlugins.add(
                        getKoshWordSearchCustomPlugin(
                                readableBaniFromInput.getUniqueId(), mLineGroupIterator, 0,
                                readableBaniFromInput.getToastMessage("Word")
                        )
                );
                customSearchPlugins.add(
                        getKoshPageSearchCustomPlugin(
                                readableBaniFromInput.getUniqueId(), mLineGroupIterator, 1
                        )
                );
                break;
        }
        return customSearchPlugins;
    }

    @Override
    public Line getTopLineInVisibleRange() {
        // Returns null when there is no list or no adaptor; otherwise the adaptor row at the first
        // visible position, cast to Line.
        ListView listView = mListView;
        Line topLine = null;
        if (null != listView) {
            ListAdapter listAdapter = mListView.getAdapter();
            if (null != listAdapter) {
                topLine = (Line) mListView.getAdapter()
                        .getItem(mListView.getFirstVisiblePosition());
            }
        }
        return topLine;
    }

    @Override
    protected boolean isNextAndPrevSupported()
    {
        // Always true, which enables the next and previous navigation for this fragment.
        return true;
    }

    @Override
    protected String getSearchPopUpPrefixId()
    {
        // Prefix for the search pop-up is the bani's id from the arguments.
        return getReadableBaniFromInput().getId();
    }

    @Override
    public boolean isEngTransliterationEnabledForCurrentUser()
    {
        // Each of these flags is read from the arguments on every call; a missing key reads as
        // false.
        return requireArguments().getBoolean("isEngTransliterationEnabled");
    }

    @Override
    protected boolean isSearchPopUpEnabled()
    {
        return true;
    }

    @Override
    public boolean isEngTranslationEnabledForCurrentUser()
    {
        return requireArguments().getBoolean("isEngTransEnabled");
    }

    @Override
    public boolean isPunjabiRegularTranslationEnabledForCurrentUser()
    {
        return requireArguments().getBoolean("isPunjabiTransEnabled");
    }

    @Override
    public boolean isPunjabiTeekaEnabledForCurrentUser()
    {
        return requireArguments().getBoolean("isPunjabiTeekaEnabled");
    }

    @Override
    public boolean isFaridkotTeekaEnabledForCurrentUser()
    {
        return requireArguments().getBoolean("isFaridkotTeekaEnabled");
    }

    @Override
    public boolean isHindiRegularTranslationEnabledForCurrentUser()
    {
        return requireArguments().getBoolean("isHindiTransEnabled");
    }

    @Override
    public boolean isHindiTeekaEnabledForCurrentUser()
    {
        return requireArguments().getBoolean("isHindiTeekaEnabled");
    }

    /**
     * Builds a per-bani preference key: the translation's settings key string, then the postfix
     * (empty if absent), then "_" and the bani's unique id; for example base key K, postfix P and
     * id 7 give "KP_7".
     */
    @Override
    public String getKey(
            Resources resources,
            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation
    ) {
        GurbaniReaderActivity.ReadableBani readableBani = (GurbaniReaderActivity.ReadableBani)
                requireArguments().getSerializable("inputData");
        if (readableBani != null) {
            switch (translation) {
                case ENGLISH:
                    return resources.getString(R.string.key_settings_eng_translation) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
                case ENGLISH_TRANSLITERATION:
                    return resources.getString(R.string.key_settings_eng_transliteration) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
                case PUNJABI_TRANSLATION:
                    return resources.getString(R.string.key_settings_punjabi_regular_translation) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
                case PUNJABI_TEEKA:
                    return resources.getString(R.string.key_settings_punjabi_teeka) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
                case FARIDKOT_TEEKA:
                     return resources.getString(R.string.key_settings_faridkot_teeka) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
                case HINDI_TRANSLATION:
                    return resources.getString(R.string.key_settings_hindi_regular_translation) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
                case HINDI_TEEKA:
                    return resources.getString(R.string.key_settings_hindi_teeka) +
                            requireArguments().getString("preference_key_postfix", "") + "_"
                            + readableBani.getUniqueId();
            }
        }
        // Reached when the bani argument is null or the translation matches none of the seven
        // cases; the exception is unchecked, so callers get no compile-time warning.
        throw new RuntimeException("Translation Type " + translation + " not supported");
    }

    @Override
    public TranslationContext getTranslationContext(GurbaniSearchApplication application)
    {
        // The application passed on the first call is captured by the context below, and later
        // calls return the cached context and ignore their argument.
        if (null != translationContext) {
            return translationContext;
        }
        final GurbaniReaderActivity.ReadableBani bani = getReadableBaniFromInput();
        // Each flag stays null until first read and is then cached; onChanged overwrites the
        // cache, so later reads skip the preference lookup.
        translationContext = new TranslationContext() {
            private Boolean isEnglishTranslationEnabled = null;
            private Boolean isEnglishTransliterationEnabled = null;
            private Boolean isPunjabiRegularTranslationEnabled = null;
            private Boolean isPunjabiTeekaEnabled = null;
            private Boolean isFaridkotTeekaEnabled = null;
            private Boolean isHindiRegularTranslationEnabled = null;
            private Boolean isHindiTeekaEnabled = null;

            @Override
            public boolean isEnglishTranslationEnabled()
            {
                if (null == isEnglishTranslationEnabled) {
                    // Since && binds tighter than ?:, the test is (bani not null and argument flag
                    // on); only then is the preference read, with default true for English
                    // translation, else the value is false.
                    isEnglishTranslationEnabled = bani != null
                            && isEngTranslationEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH
                                    ),
                                    true
                            ) : false;
                }
                return isEnglishTranslationEnabled;
            }

            @Override
            public boolean isEnglishTransliterationEnabled()
            {
                if (null == isEnglishTransliterationEnabled) {
                    // Same pattern as above, but a missing preference defaults to false.
                    isEnglishTransliterationEnabled = bani != null
                            && isEngTransliterationEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH_TRANSLITERATION
                                    ),
                                    false
                            ) : false;
                }
                return isEnglishTransliterationEnabled;
            }

            @Override
            public boolean isPunjabiRegularTranslationEnabled() {
                if (null == isPunjabiRegularTranslationEnabled) {
                    // Punjabi regular translation is the other flag whose missing preference
                    // defaults to true.
                    isPunjabiRegularTranslationEnabled = bani != null
                            && isPunjabiRegularTranslationEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TRANSLATION
                                    ),
                                    true
                            ) : false;
                }
                return isPunjabiRegularTranslationEnabled;
            }

            @Override
            public boolean isPunjabiTeekaEnabled() {
                if (null == isPunjabiTeekaEnabled) {
                    // Punjabi teeka and all flags below default to false when the preference is
                    // missing.
                    isPunjabiTeekaEnabled = bani != null
                            && isPunjabiTeekaEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TEEKA
                                    ),
                                    false
                            ) : false;
                }
                return isPunjabiTeekaEnabled;
            }

            @Override
            public boolean isFaridkotTeekaEnabled() {
                if (null == isFaridkotTeekaEnabled) {
                    isFaridkotTeekaEnabled = bani != null
                            && isFaridkotTeekaEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.FARIDKOT_TEEKA
                                    ),
                                    false
                            ) : false;
                }
                return isFaridkotTeekaEnabled;
            }

            @Override
            public boolean isHindiRegularTranslationEnabled() {
                if (null == isHindiRegularTranslationEnabled) {
                    isHindiRegularTranslationEnabled = bani != null
                            && isHindiRegularTranslationEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TRANSLATION
                                    ),
                                    false
                            ) : false;
                }
                return isHindiRegularTranslationEnabled;
            }

            @Override
            public boolean isHindiTeekaEnabled() {
                if (null == isHindiTeekaEnabled) {
                    isHindiTeekaEnabled = bani != null
                            && isHindiTeekaEnabledForCurrentUser() ? application
                            .getSharedPreferences()
                            .getBoolean(
                                    getKey(
                                            application.getResources(),
                                            AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TEEKA
                                    ),
                                    false
                            ) : false;
                }
                return isHindiTeekaEnabled;
            }

            @Override
            public void onChanged(
                    AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation type,
                    boolean isEnabled
            ) {
                // Updates only the in-memory cache for the given type; nothing is written to
                // shared preferences here.
                switch (type) {
                    case ENGLISH:
                        isEnglishTranslationEnabled = isEnabled;
                        break;
                    case ENGLISH_TRANSLITERATION:
                        isEnglishTransliterationEnabled = isEnabled;
                        break;
                    case PUNJABI_TRANSLATION:
                        isPunjabiRegularTranslationEnabled = isEnabled;
                        break;
                    case PUNJABI_TEEKA:
                        isPunjabiTeekaEnabled = isEnabled;
                        break;
                    case FARIDKOT_TEEKA:
                        isFaridkotTeekaEnabled = isEnabled;
                        break;
                    case HINDI_TRANSLATION:
                        isHindiRegularTranslationEnabled = isEnabled;
                        break;
                    case HINDI_TEEKA:
                        isHindiTeekaEnabled = isEnabled;
                        break;
                }
            }
        };
        return translationContext;
    }

    private void showProgressDialog(long showProgressWithDelayMillis)
    {
        // Shows the shared progress dialog with the searching text, after the given delay.
        showProgressDialog(getResources().getText(R.string.searching), showProgressWithDelayMillis);
    }

    /**
     * Async Task to load the line group for the given seek direction
     */
    private static class ListViewBaniLoaderAsyncTask
            extends AsyncTask<Void, Integer, LineGroup<? extends Line>>
    {
        /**
         * Copied from the fragment at construction so doInBackground reads the iterator without
         * touching the fragment off the main thread.
         */
        private final LineGroupIterator lineGroupIterator;
        private final SearchSeekDirection direction;
        private final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
        /**
         * Held weakly so a running task does not keep a destroyed fragment alive; each main-thread
         * callback does nothing when the fragment is gone.
         */
        private final WeakReference<GurbaniReadableBaniAutoScrollListViewFragment> fragmentWeakReference;
        private final long showProgressWithDelayMillis;
        private final BookmarkStrategy bookmarkStrategy;

        public ListViewBaniLoaderAsyncTask(
                GurbaniReadableBaniAutoScrollListViewFragment fragment,
                SearchSeekDirection direction,
                AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                BookmarkStrategy bookmarkStrategy,
                long showProgressWithDelayMillis
                )
        {
            this.direction = direction;
            this.bookmarkStrategy = bookmarkStrategy;
            this.srcMetaApplyListener = srcMetaApplyListener;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
            this.fragmentWeakReference = new WeakReference<>(fragment);
            // Read during construction, so the fragment must already hold an iterator when
            // loadViewWithBani builds the task.
            this.lineGroupIterator = fragment.mLineGroupIterator;
        }

        private Optional<GurbaniReadableBaniAutoScrollListViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get());
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before the background work; skipped when the fragment has
            // been collected.
            getFragment().ifPresent(
                    fragment -> fragment.showProgressDialog(showProgressWithDelayMillis)
            );
        }

        @Override
        protected LineGroup<? extends Line> doInBackground(Void... params)
        {
            // HOME with a bookmark returns the group holding the bookmarked line; without one the
            // iterator is reset first so the group returned is the starting group.
            if (SearchSeekDirection.HOME == direction) {
                BookmarkedLine bookmarkedLine = bookmarkStrategy.getBookmark();
                if (bookmarkedLine != null) {
                    // need to load last read data
                    return lineGroupIterator.get(bookmarkedLine.mLine);
                } else {
                    // need to load home
                    lineGroupIterator.inlineReset();
                    return lineGroupIterator.get();
                }
            } else if (SearchSeekDirection.RELOAD_CURRENT == direction) {
                return lineGroupIterator.get();
            } else if (SearchSeekDirection.PREV == direction) {
                // PREV and NEXT move the shared iterator one group; loadPrevShabad and
                // loadNextShabad check hasPrev and hasNext before a task is created.
                return lineGroupIterator.prev(
                        false,
                        LineGroupIterator.AsyncProcessingType.AUTO
                );
            } else if (SearchSeekDirection.NEXT == direction) {
                return lineGroupIterator.next(false, LineGroupIterator.AsyncProcessingType.AUTO);
            } else {
                // Any other direction throws on the background thread instead of returning a
                // group.
                throw new RuntimeException("Seek Direction " + direction.name() + " not supported");
            }
        }

        @Override
        protected void onPostExecute(LineGroup<? extends Line> lineGroup)
        {
            // Hands the loaded group and the listener's meta, or null without a listener, to the
            // fragment; when the fragment is gone nothing runs, including dismissing the progress
            // dialog.
            getFragment().ifPresent(
                    fragment -> fragment.onListViewBaniLoaderPostExecute(
                            lineGroup,
                            srcMetaApplyListener != null
                                    ? srcMetaApplyListener.getSearchMetaToApply() : null
                    )
            );
        }
    }

    /**
     * Called when loading of shabad is completed
     *
     * @param lineGroup     loaded line group
     * @param srcMeta search meta
     */
    private void onListViewBaniLoaderPostExecute(
            LineGroup<? extends Line> lineGroup,
            final SearchMeta srcMeta
    ) {
        // The adaptor is built only while the fragment is at least resumed; otherwise the loaded
        // group is dropped, though the dialog is still dismissed at the end.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            final Context ctx = requireActivity()
                    .getApplicationContext();
            final GurbaniSearchApplication application = (GurbaniSearchApplication)
                    requireActivity().getApplication();
            // Bookmark is read again on the main thread through a fresh strategy rather than
            // reused from the background task.
            BookmarkedLine bookmarkedLine = getBookmarkStrategy()
                    .apply(readableBani.getUniqueId())
                    .getBookmark();
            // The session is first started with the bookmark, which may be null; a non-null line
            // is passed again below once the list has rows.
            onStartReadingSessionLine(bookmarkedLine);
            // Each line is cast to Line so the list matches the adaptor's element type.
            List<Line> lines = lineGroup.getLines().stream()
                    .map(line -> (Line) line)
                    .collect(Collectors.toList());

            ViewCompat.setNestedScrollingEnabled(mListView, true);
            LineListViewAdaptor<Line> shabadAdaptor =
                    getListViewAdaptor(
                            ctx,
                            getTranslationContext(application),
                            lines,
                            readableBani.getUniqueId()
                            );
            // Bookmarks are enabled before the adaptor is attached, so setBookMarkPosition calls
            // below apply to an active adaptor.
            shabadAdaptor.enableBookmark(true); // enable bookmark
            mListView.setAdapter(shabadAdaptor);
            Line topPermanentLine = null;
            if (null != srcMeta) {
                topPermanentLine = srcMeta.getTopLineInVisiblePage();
            }
            // Saved meta wins for scrolling, and the bookmark is then only marked; without meta
            // the bookmark is both marked and scrolled to.
            if (null != topPermanentLine) {
                // A position of -1 means the saved top line is not in this group, so the list
                // keeps its default position.
                int position = shabadAdaptor.getPosition(topPermanentLine);
                if (position > -1) {
                    // A relative offset restores the row plus its pixel offset, e.g. row 12 at -40
                    // px; an absolute one only selects the row.
                    if (!srcMeta.isScrollOffsetAbsolute()) {
                        mListView.setSelectionFromTop(position, srcMeta.getScrollY());
                    } else {
                        mListView.setSelection(position);
                    }
                }
                // place bookmark
                Line line = null;
                if (null != bookmarkedLine) {
                    line = bookmarkedLine.mLine;
                }
                if (null != line) {
                    // Marks the bookmark only when its line belongs to the group just loaded.
                    if (shabadAdaptor.getPosition(line) > -1) {
                        shabadAdaptor.setBookMarkPosition(line);
                    }
                }
            } else {
                Line line = null;
                if (null != bookmarkedLine) {
                    line = bookmarkedLine.mLine;
                }
                if (null != line) {
                    // Bookmarks from other groups are skipped, leaving the list at its first row.
                    int position = shabadAdaptor.getPosition(line);
                    if (position > -1) {
                        // place bookmark
                        shabadAdaptor.setBookMarkPosition(line);
                        // scroll to bookMark
                        mListView.setSelection(position);
                    }
                }
            }
            // Skipped for an empty group; otherwise the first visible line is reported and used as
            // the session line, wrapped with an empty string when there is no bookmark.
            if (shabadAdaptor.getCount() > 0) {
                Line visibleLine = shabadAdaptor.getItem(
                        mListView.getFirstVisiblePosition()
                );
                onStartReadingSessionLine(
                    null == bookmarkedLine ?
                        new BookmarkedLine(
                                visibleLine,
                                ""
                        ) : bookmarkedLine
                );
                mListener.onTopVisibleLineChanged(
                        lineGroup,
                        visibleLine
                );
            }
            // Activity may already be detached, so the nullable getter is used; rebuilding the
            // menu lets it reflect the newly loaded group.
            Activity activity = getActivity();
            if (null != activity) {
                activity.invalidateOptionsMenu();
            }
        }
        // dismiss dialog if displayed
        dismissProgressDialog();
    }
}
