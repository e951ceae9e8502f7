/*
 * Shows one Sunder Gutka bani as a scrolling list of lines, loading it off the main thread and
 * then positioning the list from saved state or from the reader's bookmark. Every setting arrives
 * through the arguments bundle built by newInstance. The bani shown is read from "currentBani"
 * when set and otherwise from "inputData", while translation preference keys always use
 * "inputData". A tap bar appears when the list is scrolled to its end; its previous and next
 * buttons swap in a new line group iterator and reload. Translation toggles come from the
 * arguments and shared preferences, cached in one lazily built TranslationContext.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.BaniIterator;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.lucene.SunderGutkaLine;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.BookmarkStrategyBuilder;
import com.search.gurbani.ui.widgets.SearchPopupWindow.CustomSearchPlugin;
import com.search.gurbani.views.tabviewmenu.TapBarMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class GurbaniSunderGutkaAutoScrollListViewFragment extends GurbaniCustomPluggingForAutoScrollListViewFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the current SearchMeta and onInitView
     * reads it back, so a recreated fragment resumes at the same line.
     */
    private final String SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE = "com.search.gurbani.ui.data.GurbaniSunderGutkaAutoScrollListViewFragment.lastOpenStateMeta";
    /**
     * Built on the first getTranslationContext call and then reused, so the cached Boolean toggles
     * and any onChanged updates last for the fragment's lifetime.
     */
    private TranslationContext translationContext;

    /**
     * Everything is stored in the arguments bundle so it survives fragment recreation; the getters
     * below read the same keys. "currentBani" is not set here and stays absent until a previous or
     * next button is used.
     */
    public static GurbaniSunderGutkaAutoScrollListViewFragment newInstance(
            SunderGutkaBani inputData,
            String prefixCacheKey,
            String preference_key_postfix,
            boolean isEngTransliterationEnabled,
            boolean isEngTransEnabled,
            boolean isPunjabiTransEnabled,
            boolean isPunjabiTeekaEnabled,
            boolean isFaridkotTeekaEnabled,
            boolean isHindiTransEnabled,
            boolean isHindiTeekaEnabled) {

        Bundle args = new Bundle();

        GurbaniSunderGutkaAutoScrollListViewFragment fragment = new GurbaniSunderGutkaAutoScrollListViewFragment();
        // "inputData" is the bani first requested; getKey and the translation context always read
        // this key, even after navigation has stored a different bani under "currentBani".
        args.putSerializable("inputData", inputData);
        // Concatenated with the bani id in getSearchPopUpPrefixId.
        args.putString("prefix", prefixCacheKey);
        // Placed between the resource preference key and the bani unique id in getKey; when
        // missing, getKey uses "".
        args.putString("preference_key_postfix", preference_key_postfix);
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

    /**
     * Null when the layout has no tapBarMenu view or the platform check in onCreateView fails; the
     * scroll listener and onConfigurationChanged both test for null before use.
     */
    private TapBarMenu mTapBarMenu;

    @Override
    protected void onCreateView(View view) {
        // The base class sets up the view first, so mListView and the rest of the layout exist
        // before the tap bar is wired.
        super.onCreateView(view);

        mTapBarMenu = view.findViewById(R.id.tapBarMenu);
        if (mTapBarMenu != null && BackwardsCompatibility.isIceCreamSandwitchOrLater()) {
            // Starts hidden and closed; the scroll listener shows it only once the list's last
            // item is visible.
            mTapBarMenu.setVisibility(View.GONE);

            if (mTapBarMenu.isOpened()) {
                mTapBarMenu.close();
            }

            // Captured so the nested lambdas reach the fragment's fields through a named
            // reference.
            GurbaniSunderGutkaAutoScrollListViewFragment that = this;
            mTapBarMenu.setOnClickListener(v1 -> {
                // Toggle runs first and isOpened is checked afterwards, so the buttons are
                // refreshed only on the tap that opens the menu; a closing tap does nothing more.
                that.mTapBarMenu.toggle();

                if (that.mTapBarMenu.isOpened()) {
                    // Neighbours are worked out on every opening from the bani currently shown, so
                    // after a prev or next jump the buttons describe the new bani rather than the
                    // one first passed in.
                    SunderGutkaBani currentBani = getSunderGutkaBaniFromInput();
                    SunderGutkaBani prevBani = SunderGutkaBani.getPrevBani(getActivity(), false, currentBani);
                    SunderGutkaBani nextBani = SunderGutkaBani.getNextBani(getActivity(), false, getSunderGutkaBaniFromInput());

                    Activity activity = requireActivity();

                    TextView prevButton = mTapBarMenu.findViewById(R.id.prev);
                    // With no neighbour the button is disabled and its text is blank, and its
                    // click handler also ignores a null bani.
                    prevButton.setEnabled(prevBani != null);
                    prevButton.setText((prevBani != null ? prevBani.getDisplayName() : ""));
                    prevButton.setTextColor(ContextCompat.getColor(activity, R.color.holo_orange_dark));
                    // The same cached font object is applied to both buttons at 16 dip.
                    Font gurmukhiFont = getGurmukhiAmarLipiFont(activity);
                    gurmukhiFont.setFont(prevButton);
                    gurmukhiFont.setFontSize(prevButton, TypedValue.COMPLEX_UNIT_DIP, 16);
                    // The bani to open comes from the bookmark database, given the primary id of
                    // the previous bani, so the result may differ from prevBani itself.
                    prevButton.setOnClickListener(v2 -> {
                        if (prevBani != null) {
                            final Activity activity1 = requireActivity();
                            GurbaniSearchApplication application = (GurbaniSearchApplication) activity1.getApplication();
                            LineBookmarkDatabaseManager lineBookmarkDatabaseManager = new LineBookmarkDatabaseManager(activity1);
                            SQLiteDatabase database = application.getLineBookmarkDBSQLHelper().getReadableDatabase();

                            String baniToOpen = lineBookmarkDatabaseManager.getBaniToOpen(database, SunderGutkaBani.getPrimaryBaniID(activity1, prevBani.getId()));
                            // Closed before being hidden so the next time it becomes visible it
                            // starts closed again.
                            that.mTapBarMenu.close();
                            that.mTapBarMenu.setVisibility(View.GONE);
                            // Stored under "currentBani" so getSunderGutkaBaniFromInput, and with
                            // it the next menu opening, sees the new bani; "inputData" is left
                            // unchanged.
                            requireArguments().putSerializable("currentBani", lineBookmarkDatabaseManager.getBani(database, baniToOpen));
                            // The iterator must be replaced before loadViewWithBani, because the
                            // loader task copies mLineGroupIterator in its constructor. The
                            // supplier returns the chosen bani id.
                            that.mLineGroupIterator = new BaniIterator(getActivity(), mPrivateHandler, () -> baniToOpen, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
                            // A null listener means no saved position is applied, so the list is
                            // placed by the new bani's bookmark if one exists; 100 is the delay in
                            // milliseconds passed on to the progress dialog.
                            loadViewWithBani(null, 100);
                        }
                    });

                    TextView nextButton = mTapBarMenu.findViewById(R.id.next);
                    nextButton.setEnabled(nextBani != null);
                    nextButton.setText((nextBani != null ? nextBani.getDisplayName() : ""));
                    nextButton.setTextColor(ContextCompat.getColor(activity, R.color.holo_green_dark));
                    gurmukhiFont.setFont(nextButton);
                    gurmukhiFont.setFontSize(nextButton, TypedValue.COMPLEX_UNIT_DIP, 16);
                    // Same steps as the previous button, using the next bani's primary id.
                    nextButton.setOnClickListener(v2 -> {
                        if (nextBani != null) {
                            final Activity activity1 = requireActivity();
                            GurbaniSearchApplication application = (GurbaniSearchApplication) activity1.getApplication();
                            LineBookmarkDatabaseManager lineBookmarkDatabaseManager = new LineBookmarkDatabaseManager(activity1);
                            SQLiteDatabase database = application.getLineBookmarkDBSQLHelper().getReadableDatabase();

                            // As with the previous button, the bani actually opened is whatever
                            // the bookmark database returns for the primary id.
                            String baniToOpen = lineBookmarkDatabaseManager.getBaniToOpen(database, SunderGutkaBani.getPrimaryBaniID(activity1, nextBani.getId()));
                            that.mTapBarMenu.close();
                            that.mTapBarMenu.setVisibility(View.GONE);
                            requireArguments().putSerializable("currentBani", lineBookmarkDatabaseManager.getBani(database, baniToOpen));
                            that.mLineGroupIterator = new BaniIterator(getActivity(), mPrivateHandler, () -> baniToOpen, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
                            loadViewWithBani(null, 100);
                        }
                    });
                }
            });
        }
    }

    /**
     * Created once on first use and reused for both tap bar buttons and every later menu opening.
     */
    private Font mFont = null;
    private Font getGurmukhiAmarLipiFont(Activity activity) {
        if (mFont == null) {
            mFont = new Font(activity, "fonts/amrlipi_.ttf");
        }
        return mFont;
    }

    /**
     * Reads any saved SearchMeta, installs the scroll listener that shows or hides the tap bar,
     * and hands the first load to enqueuePendingRunnable instead of loading directly.
     */
    @Override
    protected void onInitView(ListView lv, Bundle savedInstanceState) {
        SearchMeta lastOpenStateMeta = null;
        if (savedInstanceState != null) {
            lastOpenStateMeta = (SearchMeta) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE);
        }

        lv.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //do nothing now
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mTapBarMenu != null) {
                    // True only when the last item is on screen, e.g. first 40, visible 10, total
                    // 50 gives 50 == 50 and shows the bar; with first 30 it stays hidden. An empty
                    // list gives 0 + 0 == 0 and also shows it.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        mTapBarMenu.setVisibility(View.VISIBLE);
                    } else {
                        mTapBarMenu.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Copied into an effectively final local so the lambda below can capture it.
        SearchMeta finalLastOpenStateMeta = lastOpenStateMeta;
        // With saved state the load gets a listener that returns that SearchMeta, so
        // onListViewBaniLoaderPostExecute restores the old top line; without it the listener is
        // null and bookmark positioning is used. The progress delay is 0.
        enqueuePendingRunnable(() -> loadViewWithBani((finalLastOpenStateMeta != null ? new OnSearchMetaApplyListener() {
            SearchMeta sMeta = finalLastOpenStateMeta;

            @Override
            public SearchMeta getSearchMetaToApply() {
                return sMeta;
            }

            @Override
            public void onApply() {
                //do nothing
            }
        } : null), 0));
    }

    /**
     * Saves the current position before the base class saves its own state, so recreation can
     * resume at the same line and pixel offset.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Passes null because no line is selected when only the scroll position is being saved.
        outState.putSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE, getSearchMetaForCurrentPosition(null));
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null when there is no list or no adapter. The font scale defaults to 1.0 and is read
     * from the adapter only when it is a LineListViewAdaptor.
     */
    @Override
    public SearchMeta getSearchMetaForCurrentPosition(Line selectedLine) {
        ListView lv = mListView;
        Adapter adapter = (lv != null ? lv.getAdapter() : null);
        if (adapter != null) {
            float smallestFontScale = 1.0f;
            if (adapter instanceof LineListViewAdaptor) {
                smallestFontScale = ((LineListViewAdaptor) adapter).getFontScale();
            }
            // The adapter item at the first visible position becomes the line to bring back to the
            // top later.
            Line topVisibleLine = (Line) adapter.getItem(mListView.getFirstVisiblePosition());
            // Pixel top of the first visible row; e.g. -30 when that row is scrolled 30 px above
            // the list's top edge, which lets setSelectionFromTop restore a partly scrolled line.
            int firstItemOffset = mListView.getChildAt(0).getTop();

            return new SearchMeta(selectedLine, topVisibleLine, smallestFontScale, 0, firstItemOffset, false, null);
        }
        return null;
    }

    /**
     * Asks the bookmark database which bani should open for the primary id of the bani now shown;
     * only when that answer is non-null and differs from the current id are "inputData" and the
     * iterator replaced before reloading.
     */
    @Override
    public void reloadShabad(OnSearchMetaApplyListener listener, long showProgressWithDelayMillis) {
        SunderGutkaBani inputBani = getSunderGutkaBaniFromInput();
        Activity activity = requireActivity();
        GurbaniSearchApplication application = (GurbaniSearchApplication) activity.getApplication();
        SQLiteDatabase lineBookmarkDatabase = application.getLineBookmarkDBSQLHelper().getReadableDatabase();

        LineBookmarkDatabaseManager lineBookmarkDatabaseManager = new LineBookmarkDatabaseManager(activity);

        String baniToOpen = lineBookmarkDatabaseManager.getBaniToOpen(lineBookmarkDatabase, SunderGutkaBani.getPrimaryBaniID(activity, inputBani.getId()));
        // A null answer, or one equal to the current id, keeps the current bani and iterator
        // unchanged.
        boolean isSetInputDataToReset = (baniToOpen != null && !baniToOpen.contentEquals(inputBani.getId()));
        if (isSetInputDataToReset) {
            inputBani = SunderGutkaBani.getBani(activity, baniToOpen);

            Bundle arguments = requireArguments();
            // Written to "inputData", which also changes the bani used for translation preference
            // keys.
            arguments.putSerializable("inputData", inputBani);

            // Built before loadViewWithBani so the loader task picks up this iterator when it is
            // constructed.
            mLineGroupIterator = new BaniIterator(activity, mPrivateHandler, inputBani, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
        }
        loadViewWithBani(listener, showProgressWithDelayMillis);
    }

    /**
     * The iterator is built from "currentBani" when set and otherwise from "inputData", using the
     * precompiled Sunder Gutka source.
     */
    @Override
    protected LineGroupIterator initLineGroupIterator(Context context) {
        SunderGutkaBani inputBani = getSunderGutkaBaniFromInput();

        return new BaniIterator(context, mPrivateHandler, inputBani, DataSource.SUNDERGUTKA_PRECOMPILED_BANI);
    }

    @Override
    protected boolean isNextAndPrevSupported() {
        return false;
    }

    @Override
    protected boolean isSearchPopUpEnabled() {
        return true;
    }

    /**
     * Prefix and bani id are joined with no separator, so each bani gets its own pop-up id; a
     * missing prefix is joined as the text "null".
     */
    @Override
    protected String getSearchPopUpPrefixId() {
        SunderGutkaBani inputBani = getSunderGutkaBaniFromInput();

        return requireArguments().getString("prefix") + inputBani.getId();
    }

    /**
     * Two plugins, first character search with id 0 and word search with id 1, in that order.
     */
    @Override
    public List<CustomSearchPlugin> getCustomSearchPlugins() {
        List<CustomSearchPlugin> customSearchPluginList = new ArrayList<>(3);
        customSearchPluginList.add(getFirstCharSearchCustomPlugin(0, "Search By First Char in current view"));
        customSearchPluginList.add(getWordSearchCustomPlugin(1, "Search By Word in current view"));

        return customSearchPluginList;
    }

    /**
     * Returns null when there is no list or adapter; otherwise the adapter item at the first
     * visible position.
     */
    @Override
    public Line getTopLineInVisibleRange() {
        Adapter adapter = (mListView != null ? mListView.getAdapter() : null);
        if (adapter != null) {
            return (Line) adapter.getItem(mListView.getFirstVisiblePosition());
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sunder_gutka_options_menu, menu);
    }

    /**
     * The base class handles the item first and a true from it ends handling here; only unclaimed
     * items reach the two local options.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == R.id.search_option) {
                // Opens the search pop-up and consumes the item.
                onSearchRequested();

                return true;
            }
            if (itemId == R.id.open_from_begin) {
                // The count check avoids calling setSelection on an empty list. Nothing happens
                // until an adapter is set.
                if (mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
                    mListView.setSelection(0);
                }
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    //override base method
    @Override
    protected Function<String, BookmarkStrategy> getBookmarkStrategy() {
        GurbaniSunderGutkaAutoScrollListViewFragment that = this;

        return (uniqueId) -> BookmarkStrategyBuilder.newBuilder()
                .context(that.requireContext())
                .uniqueId(uniqueId)
                .autoRemoveBookmarkOnLastPage(false)
                .build();
    }

    /**
     * Loading always goes through the async task, which reads mLineGroupIterator as it is at this
     * call.
     */
    private void loadViewWithBani(OnSearchMetaApplyListener listener, long showProgressWithDelayMillis) {
        executeTask(new ListViewBaniLoaderAsyncTask(this, listener, showProgressWithDelayMillis));
    }

    /**
     * "currentBani" wins over "inputData", so after a prev or next jump every caller of this
     * method sees the bani chosen there.
     */
    private SunderGutkaBani getSunderGutkaBaniFromInput() {
        Bundle arguments = requireArguments();

        SunderGutkaBani inputBaniCandidate = (SunderGutkaBani) arguments.getSerializable("currentBani");
        if (inputBaniCandidate != null) {
            return inputBaniCandidate;
        }
        return (SunderGutkaBani) arguments.getSerializable("inputData");
    }

    /**
     * An open tap bar is closed and opened again after the change, so it stays open while going
     * through both steps under the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mTapBarMenu != null && mTapBarMenu.isOpened()) {
            mTapBarMenu.close();
            mTapBarMenu.open();
        }
    }

    /**
     * Reads the flag stored by newInstance; Bundle.getBoolean returns false when the key is
     * missing.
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
     * Builds a per-bani preference key as resource key + postfix + "_" + unique id of "inputData".
     * Throws when "inputData" is missing or the translation type matches no case.
     */
    @Override
    public String getKey(Resources resources, Translation translationType) {
        SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

        if (inputBani != null) {
            switch (translationType) {
                case ENGLISH:
                    // Every case follows the same pattern and differs only in the resource key
                    // used.
                    return resources.getString(R.string.key_settings_eng_translation) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();

                case ENGLISH_TRANSLITERATION:
                    return resources.getString(R.string.key_settings_eng_transliteration) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();

                case PUNJABI_TRANSLATION:
                    return resources.getString(R.string.key_settings_punjabi_regular_translation) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();

                case PUNJABI_TEEKA:
                    return resources.getString(R.string.key_settings_punjabi_teeka) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();

                case FARIDKOT_TEEKA:
                    return resources.getString(R.string.key_settings_faridkot_teeka) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();

                case HINDI_TRANSLATION:
                    return resources.getString(R.string.key_settings_hindi_regular_translation) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();

                case HINDI_TEEKA:
                    return resources.getString(R.string.key_settings_hindi_teeka) + requireArguments().getString("preference_key_postfix", "") + "_" + inputBani.getUniqueId();
            }
        }

        throw new RuntimeException("Translation Type " + translationType + " not supported");
    }

    /**
     * Created once; each toggle is a Boolean where null means not yet loaded. On first read it is
     * false when "inputData" is absent or the user flag is off, and otherwise comes from shared
     * preferences under getKey. The application passed on the first call is the one kept for later
     * reads.
     */
    @Override
    public TranslationContext getTranslationContext(GurbaniSearchApplication application) {
        return (translationContext != null ? translationContext : (translationContext = new TranslationContext() {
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
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isEngTranslationEnabledForCurrentUser()) {
                        // Preference default is false for every toggle except Punjabi translation.
                        isEnglishTranslationEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.ENGLISH), false);
                    } else {
                        isEnglishTranslationEnabled = false;
                    }
                }

                return isEnglishTranslationEnabled;
            }

            @Override
            public boolean isEnglishTransliterationEnabled() {
                if (isEnglishTransliterationEnabled == null) {
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isEngTransliterationEnabledForCurrentUser()) {
                        isEnglishTransliterationEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.ENGLISH_TRANSLITERATION), false);
                    } else {
                        isEnglishTransliterationEnabled = false;
                    }
                }

                return isEnglishTransliterationEnabled;
            }

            @Override
            public boolean isPunjabiRegularTranslationEnabled() {
                if (isPunjabiRegularTranslationEnabled == null) {
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isPunjabiRegularTranslationEnabledForCurrentUser()) {
                        // Punjabi translation defaults to true when no preference has been saved,
                        // unlike the other toggles.
                        isPunjabiRegularTranslationEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.PUNJABI_TRANSLATION), true);
                    } else {
                        isPunjabiRegularTranslationEnabled = false;
                    }
                }

                return isPunjabiRegularTranslationEnabled;
            }

            @Override
            public boolean isPunjabiTeekaEnabled() {
                if (isPunjabiTeekaEnabled == null) {
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isPunjabiTeekaEnabledForCurrentUser()) {
                        isPunjabiTeekaEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.PUNJABI_TEEKA), false);
                    } else {
                        isPunjabiTeekaEnabled = false;
                    }
                }

                return isPunjabiTeekaEnabled;
            }

            @Override
            public boolean isFaridkotTeekaEnabled() {
                if (isFaridkotTeekaEnabled == null) {
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isFaridkotTeekaEnabledForCurrentUser()) {
                        isFaridkotTeekaEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.FARIDKOT_TEEKA), false);
                    } else {
                        isFaridkotTeekaEnabled = false;
                    }
                }

                return isFaridkotTeekaEnabled;
            }

            @Override
            public boolean isHindiRegularTranslationEnabled() {
                if (isHindiRegularTranslationEnabled == null) {
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isHindiRegularTranslationEnabledForCurrentUser()) {
                        isHindiRegularTranslationEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.HINDI_TRANSLATION), false);
                    } else {
                        isHindiRegularTranslationEnabled = false;
                    }
                }

                return isHindiRegularTranslationEnabled;
            }

            @Override
            public boolean isHindiTeekaEnabled() {
                if (isHindiTeekaEnabled == null) {
                    SunderGutkaBani inputBani = (SunderGutkaBani) requireArguments().getSerializable("inputData");

                    if (inputBani != null && isHindiTeekaEnabledForCurrentUser()) {
                        isHindiTeekaEnabled = application.getSharedPreferences().getBoolean(getKey(application.getResources(), Translation.HINDI_TEEKA), false);
                    } else {
                        isHindiTeekaEnabled = false;
                    }
                }

                return isHindiTeekaEnabled;
            }

            // Updates only the cached value, so the next read returns it without touching shared
            // preferences.
            @Override
            public void onChanged(Translation translationType, boolean isEnabled) {
                switch (translationType) {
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
        }));
    }

    /**
     * Holds the fragment through a weak reference so a pending task does not keep a destroyed
     * fragment alive; results are delivered only if it is still reachable.
     */
    private static class ListViewBaniLoaderAsyncTask extends AsyncTask<Void, Integer, SunderGutkaBani> {
        private final WeakReference<GurbaniSunderGutkaAutoScrollListViewFragment> fragmentWeakReference;
        private final OnSearchMetaApplyListener srcMetaApplyListener;
        private final long showProgressWithDelayMillis;
        private final LineGroupIterator lineGroupIterator;

        public ListViewBaniLoaderAsyncTask(GurbaniSunderGutkaAutoScrollListViewFragment fragment, OnSearchMetaApplyListener srcMetaApplyListener, long showProgressWithDelayMillis) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
            this.srcMetaApplyListener = srcMetaApplyListener;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
            // The iterator is captured at construction, so replacing mLineGroupIterator afterwards
            // does not affect this task.
            this.lineGroupIterator = fragment.mLineGroupIterator;
        }

        private Optional<GurbaniSunderGutkaAutoScrollListViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get());
        }

        @Override
        protected void onPreExecute() {
            ListViewBaniLoaderAsyncTask task = this;
            // Shows the progress dialog after the given delay, if the fragment still exists.
            getFragment().ifPresent(fragment -> fragment.showProgressDialog(task.showProgressWithDelayMillis));
        }

        @Override
        protected SunderGutkaBani doInBackground(Void... params) {
            // Runs on a background thread; the iterator's result is cast to SunderGutkaBani, which
            // holds for the BaniIterator instances this fragment builds.
            return (SunderGutkaBani) lineGroupIterator.get();
        }

        @Override
        protected void onPostExecute(SunderGutkaBani bani) {
            ListViewBaniLoaderAsyncTask task = this;

            // Skipped when the fragment has been collected meanwhile.
            getFragment().ifPresent(fragment -> {
                OnSearchMetaApplyListener listener = task.srcMetaApplyListener;

                fragment.onListViewBaniLoaderPostExecute(bani, listener);
            });
        }
    }

    /**
     * Uses the "searching" string resource as the dialog text.
     */
    private void showProgressDialog(long showWithDelayMillis) {
        showProgressDialog(getResources().getText(R.string.searching), showWithDelayMillis);
    }

    /**
     * Only acts while the fragment is at least RESUMED; otherwise the loaded bani is not put into
     * the list.
     */
    private void onListViewBaniLoaderPostExecute(SunderGutkaBani bani, OnSearchMetaApplyListener listener) {
        //only update the views while the fragment is at least resumed
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            final Context appContext = requireActivity().getApplicationContext();
            GurbaniSearchApplication that = (GurbaniSearchApplication) requireActivity().getApplication();
            SearchMeta srcSearchMeta = (listener != null ? listener.getSearchMetaToApply() : null);

            // The bookmark for this bani's id is looked up first because it both starts the
            // reading session and positions the list when no saved state exists.
            BookmarkedLine bookmarkedLine = getBookmarkStrategy().apply(bani.getId()).getBookmark();
            onStartReadingSessionLine(bookmarkedLine);
            ViewCompat.setNestedScrollingEnabled(mListView, true);
            // Lines are given the translation context, so translations shown follow the cached
            // toggles.
            LineListViewAdaptor<SunderGutkaLine> adaptor = new LineListViewAdaptor<>(appContext, getTranslationContext(that), bani.getLines(), bani.getUniqueId());
            adaptor.enableBookmark(true);
            mListView.setAdapter(adaptor);

            // Saved state takes priority over the bookmark for choosing the top line.
            SunderGutkaLine topVisibleLineBasedOnLastOpenedState = (srcSearchMeta != null ? (SunderGutkaLine) srcSearchMeta.getTopLineInVisiblePage() : null);
            if (topVisibleLineBasedOnLastOpenedState != null) {
                int lineSelectionPosition = adaptor.getPosition(topVisibleLineBasedOnLastOpenedState);
                // -1 means the saved line is not in this bani, and then the list stays at its
                // start.
                if (lineSelectionPosition > -1) {
                    // A relative offset restores the exact pixel position, e.g. row 12 placed at
                    // -30 px; an absolute offset only selects the row.
                    if (!srcSearchMeta.isScrollOffsetAbsolute()) {
                        //bring the top line in visible page based by scrolling that number of pixels where it was in last opened screen
                        mListView.setSelectionFromTop(lineSelectionPosition, srcSearchMeta.getScrollY());
                    } else {
                        mListView.setSelection(lineSelectionPosition);
                    }
                }
                // With saved state the bookmark is only highlighted, never scrolled to, and only
                // when its line is present.
                SunderGutkaLine bookMarkedLine = (bookmarkedLine != null ? (SunderGutkaLine) bookmarkedLine.mLine : null);

                if (bookMarkedLine != null && adaptor.getPosition(bookMarkedLine) > -1) {
                    adaptor.setBookMarkPosition(bookMarkedLine);
                }
            } else {
                // Without saved state the bookmark is highlighted and, when found in the list,
                // scrolled to.
                SunderGutkaLine bookMarkedLine = (bookmarkedLine != null ? (SunderGutkaLine) bookmarkedLine.mLine : null);

                if (bookMarkedLine != null) {
                    adaptor.setBookMarkPosition(bookMarkedLine);
                    int lineSelectionPosition = adaptor.getPosition(bookMarkedLine);
                    if (lineSelectionPosition > -1) {
                        mListView.setSelection(lineSelectionPosition);
                    }
                }
            }
            // Restarts the reading session with the bookmark when there is one, otherwise with the
            // line now at the top and an empty second value; an empty list skips this.
            if (adaptor.getCount() > 0) {
                BookmarkedLine topVisibleLine = (bookmarkedLine != null ? bookmarkedLine : new BookmarkedLine(adaptor.getItem(mListView.getFirstVisiblePosition()), ""));
                onStartReadingSessionLine(topVisibleLine);
            }

            // Tells the listener which bani is loaded, with a sample line from the iterator's
            // current line group.
            mListener.onTopVisibleLineChanged(bani, mLineGroupIterator.getSampleLineOfCurrentLoadedLineGroup());

            Activity activity = getActivity();
            if (activity != null) {
                // Rebuilds the options menu now that the list has content.
                activity.invalidateOptionsMenu();
            }

            // Dismissed last, after the adapter and position are in place.
            dismissProgressDialog();
        }
    }
}
