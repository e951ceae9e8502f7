/*
 * Builds and drives a lazily created search popup over the host's content layout, offering six
 * data sources with two to four search modes each. Public entry points call requireSearchWindow,
 * pick a data-source and mode id pair, then ask the window to show. getSearchPluginsMap wires each
 * mode to one filter that runs the actual query. The mode in use is kept in mCurrentSearchMode: it
 * is set from the window's toggle callback, read by every filter through a SearchModeProvider, and
 * cleared on dismiss so lookups fall back to the application's stored mode. onSaveInstanceState
 * and onPostCreate must be called in that order to carry an open popup and its query across
 * activity recreation.
 */
package com.search.gurbani.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.Pair;
import com.search.gurbani.R;
import com.search.gurbani.SearchMode;
import com.search.gurbani.adaptors.SuggestAdapter;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.search.GurbaniSearchUtil;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns at most one SearchPopupWindow per instance and tracks the mode the user toggled to. Nothing
 * here is synchronized, so calls are expected on one thread; the Runnable posted in onPostCreate
 * runs on the content layout's handler.
 */
public class SearchPopUpWidget {

    //View's
    private ViewGroup mContentLayout = null;
    /**
     * Supplies the dropdown click listener given to every search mode and the action bar that is
     * reset on dismiss.
     */
    private SearchWidgetHost mHost = null;

    //Context's
    private Activity mContext = null;

    //Data Context/Mode
    private Map<SearchPopupWindow.CustomSearchContextPlugin, Collection<SearchPopupWindow.CustomSearchPlugin>> mPluginMap = null;
    /**
     * Null until the first requireSearchWindow call, then kept for the life of this object. Every
     * method that touches it either checks for null or calls requireSearchWindow first.
     */
    private SearchPopupWindow mSearchPopupWindow = null;
    /**
     * Shared by the single popup window. For the keyboard's search action it asks the window to
     * run the search and returns true so the event counts as handled. Any other action returns
     * false and is left to the TextView's default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // The null check covers an IME event that arrives before requireSearchWindow has built
            // the window.
            if(EditorInfo.IME_ACTION_SEARCH == i) {
                if(mSearchPopupWindow != null) {
                    mSearchPopupWindow.onSearchRequested(false);
                    return true;
                }
            }
            // Returning false for non-search actions keeps Enter, Next and similar actions working
            // as usual.
            return false;
        }
    };
    /**
     * Null means no mode has been toggled since the window was built or last dismissed.
     * SearchModeProvider and getCurrentSearchMode report it as is, and the provider falls back to
     * the application's mode while it is null.
     */
    private SearchMode mCurrentSearchMode = null;

    /**
     * Only stores the references. No window or plugin map is built until a show method or a
     * restore in onPostCreate needs one, so construction is cheap and safe before the layout is
     * attached.
     */
    public SearchPopUpWidget(Activity context,
                             ViewGroup contentLayout,
                             SearchWidgetHost host) {
        mContext = context;
        mContentLayout = contentLayout;
        mHost = host;
    }

    /**
     * Opens the popup in the mode saved on the application, mapped to its data source and mode id
     * strings by getDataSourceAndSearchModePluginId.
     */
    public void showSearch() {
        requireSearchWindow();
        Pair<String,String> dataSourceAndSearchModePluginId = getDataSourceAndSearchModePluginId();
        // The mode is toggled before onSearchRequested so the popup opens with the right mode
        // already selected.
        mSearchPopupWindow.toggleSearchMode(dataSourceAndSearchModePluginId.first, dataSourceAndSearchModePluginId.second, true);
        mSearchPopupWindow.onSearchRequested(false);
    }

    /**
     * Opens the popup in an explicit data source and mode, for callers that already hold the id
     * strings.
     */
    public void showSearch(String dataSource, String searchModeId, String queryString) {
        requireSearchWindow();
        mSearchPopupWindow.toggleSearchMode(dataSource, searchModeId, true);
        // A null or empty query leaves whatever text the window already holds, so reopening keeps
        // the last query.
        if(!TextUtils.isEmpty(queryString)) {
            mSearchPopupWindow.setQueryString(queryString);
        }
        mSearchPopupWindow.onSearchRequested(false);
    }

    /**
     * Returns true only when a showing popup was dismissed, letting the caller decide whether it
     * handled the event itself. With isOnPause set, the suggestion dropdown is closed first,
     * before the popup.
     */
    public boolean dismiss(boolean isOnPause) {
        if (mSearchPopupWindow == null ||
                !mSearchPopupWindow.isShowing()) {
            return false;
        }
        if (isOnPause) {
            mSearchPopupWindow.dismissDropDown();
        }
        mSearchPopupWindow.dismiss();
        return true;
    }

    /**
     * Null while no mode has been toggled or after the popup is dismissed; see SearchModeProvider
     * for the value the filters actually use.
     */
    public SearchMode getCurrentSearchMode() {
        return mCurrentSearchMode;
    }

    /**
     * Saves whether the popup is showing and, if so, its query text, then dismisses it so the
     * popup is not left attached to a window that is about to be torn down. The key strings must
     * stay identical to those read in onPostCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mSearchPopupWindow != null &&
                mSearchPopupWindow.isShowing()) {
            String srcStr = mSearchPopupWindow.getQueryString();
            // Animation style 0 is set before this dismiss so the save path closes the popup
            // without an animation.
            mSearchPopupWindow.setAnimStyle(0);
            mSearchPopupWindow.dismiss();
            // The query string is written only in this branch; onPostCreate reads it only when the
            // flag is true, so a missing string is never looked up.
            outState.putBoolean("saveStateSearchPopUpWindowIsShowing", true);
            outState.putString("saveStateSearchPopUpWindowSrcString", srcStr);

        } else {
            outState.putBoolean("saveStateSearchPopUpWindowIsShowing", false);
        }
    }

    /**
     * Reopens the popup after recreation when onSaveInstanceState recorded it as showing. A null
     * bundle, such as on first launch, does nothing.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            boolean isShowing = savedInstanceState.getBoolean("saveStateSearchPopUpWindowIsShowing");
            if(isShowing) {
                String srcStr = savedInstanceState.getString("saveStateSearchPopUpWindowSrcString");
                // Builds the window eagerly so the saved query can be written into it before it is
                // shown.
                requireSearchWindow();
                if(srcStr != null) {
                    mSearchPopupWindow.setQueryString(srcStr);
                }
                // Showing is deferred to a posted Runnable because a popup needs the layout's
                // window token, which may not exist yet during onPostCreate.
                mContentLayout.post(new Runnable() {
                    // Counts the runs that found no token, and belongs to this one Runnable
                    // instance.
                    private int retryCnt = 0;

                    @Override
                    public void run() {
                        // Trace with no token: the first run has retryCnt 0 and reposts after 50
                        // ms; the second has 1 and reposts again; the third has 2, stops reposting
                        // and returns. That gives three attempts within about 100 ms, after which
                        // the popup stays hidden but keeps its restored query.
                        if (mContentLayout.getWindowToken() == null) {
                            if (retryCnt < 2) {
                                mContentLayout.postDelayed(this, 50);
                            }
                            // Incremented even on the last failed run, so after giving up the
                            // counter holds 3 and no repost happens.
                            retryCnt++;
                            return;
                        }
                        mSearchPopupWindow.onSearchRequested(false);
                    }
                });
            }
        }

    }

    /**
     * Maps the application's stored SearchMode to the data-source value and mode value resource
     * strings that toggleSearchMode expects. For example, SEARCH_SGGS_BY_ANG yields the sggs
     * data-source value paired with the sggs ang mode value.
     */
    private Pair<String,String> getDataSourceAndSearchModePluginId() {
        Resources res = mContext.getResources();
        // The default is contextual search by first character. A mode with no case below returns
        // this pair unchanged.
        Pair<String, String> dataSourceAndSearchModePluginId = new Pair<String, String>(
                res.getString(R.string.value_data_source_contextual),
                res.getString(R.string.value_contextual_search_mode_first_char)
        );

        // Reads the application's mode, not mCurrentSearchMode, so showSearch() opens in the saved
        // preference rather than the last toggled mode.
        SearchMode sm = ((GurbaniSearchApplication) mContext.getApplication()).getSearchMode();
        switch(sm) {
            case SEARCH_CONTEXT_BY_FIRST_CHAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_contextual),
                        res.getString(R.string.value_contextual_search_mode_first_char)
                );
                break;
            case SEARCH_CONTEXT_BY_WORD:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_contextual),
                        res.getString(R.string.value_contextual_search_mode_word)
                );
                break;
            case SEARCH_SGGS_BY_FIRST_CHAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_sggs),
                        res.getString(R.string.value_sggs_search_mode_first_char)
                );
                break;
            case SEARCH_SGGS_BY_WORD:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_sggs),
                        res.getString(R.string.value_sggs_search_mode_word)
                );
                break;
            case SEARCH_SGGS_BY_ANG:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_sggs),
                        res.getString(R.string.value_sggs_search_mode_ang)
                );
                break;
            case SEARCH_SGGS_BY_RAAG:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_sggs),
                        res.getString(R.string.value_sggs_search_mode_raag)
                );
                break;
            case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_dasamgranth),
                        res.getString(R.string.value_dasamgranth_search_mode_first_char)
                );
                break;
            case SEARCH_DASAMGRANTH_BY_BANI:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_dasamgranth),
                        res.getString(R.string.value_dasamgranth_search_mode_bani)
                );
                break;
            case SEARCH_DASAMGRANTH_BY_RAAG:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_dasamgranth),
                        res.getString(R.string.value_dasamgranth_search_mode_raag)
                );
                break;
            case SEARCH_DASAMGRANTH_BY_WORD:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_dasamgranth),
                        res.getString(R.string.value_dasamgranth_search_mode_word)
                );
                break;
            case SEARCH_VAAR_BY_FIRST_CHAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_vaar),
                        res.getString(R.string.value_vaar_search_mode_first_char)
                );
                break;
            case SEARCH_VAAR_BY_VAAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_vaar),
                        res.getString(R.string.value_vaar_search_mode_vaar)
                );
                break;
            case SEARCH_VAAR_BY_WORD:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_vaar),
                        res.getString(R.string.value_vaar_search_mode_word)
                );
                break;
            case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_kabitbhaigurdasji),
                        res.getString(R.string.value_kabitbhaigurdasji_search_mode_first_char)
                );
                break;
            case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_kabitbhaigurdasji),
                        res.getString(R.string.value_kabitbhaigurdasji_search_mode_kabit)
                );
                break;
            case SEARCH_KABITBHAIGURDASJI_BY_WORD:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_kabitbhaigurdasji),
                        res.getString(R.string.value_kabitbhaigurdasji_search_mode_word)
                );
                break;
            case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_prosebhainandlalji),
                        res.getString(R.string.value_prosebhainandlalji_search_mode_first_char)
                );
                break;
            case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
                dataSourceAndSearchModePluginId = new Pair<String, String>(
                        res.getString(R.string.value_data_source_prosebhainandlalji),
                        res.getString(R.string.value_prosebhainandlalji_search_mode_word)
                );
                break;
        }
        // Each case replaces the default pair outright, and break keeps a case from falling into
        // the next one.
        return dataSourceAndSearchModePluginId;
    }

    /**
     * Idempotent lazy setup: the plugin map is built once, then the window is built once from it.
     * Any later call only reuses them, so the map and listeners chosen on the first call stay in
     * effect.
     */
    private void requireSearchWindow() {
        // The map is built first because the window's constructor takes it.
        if(mPluginMap == null) {
            mPluginMap = getSearchPluginsMap();
        }
        // The content layout is passed for both of the first two constructor parameters.
        if(mSearchPopupWindow == null) {
            // The settings key for the data source is passed together with the mode listener and a
            // dismiss listener that resets this widget's state.
            mSearchPopupWindow = new SearchPopupWindow(
                    mContentLayout,
                    mContentLayout,
                    mEditorActionListener,
                    mPluginMap,
                    mContext.getResources().getString(R.string.key_settings_data_source),
                    getOnSearchModeChangedListener(),
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the mode makes every filter's SearchModeProvider fall back
                            // to the application's mode until the user toggles again.
                            mCurrentSearchMode = null;
                            // The host may return null when there is no support action bar, hence
                            // the check before the title is restored and the subtitle cleared.
                            ActionBar actionBar = mHost.getSupportActionBar();
                            if(actionBar != null) {
                                actionBar.setTitle(mContext.getResources().getString(R.string.app_name));
                                actionBar.setSubtitle(null);
                            }
                        }
                    }
            );
            // Turns off toast messages for this window right after creation, before it is first
            // shown.
            mSearchPopupWindow.setShowToast(false);
        }
    }

    /**
     * Builds the menu of six data sources, each paired with an ordered list of its search modes.
     * Each entry gets its identifying resource value, the settings key under which its chosen mode
     * is stored, a label, an icon, an index starting from 0, and a descriptive string.
     */
    private Map<SearchPopupWindow.CustomSearchContextPlugin, Collection<SearchPopupWindow.CustomSearchPlugin>> getSearchPluginsMap() {
        // Capacity 6 matches the six data sources put below. A HashMap keeps no insertion order,
        // so any ordering must come from the index passed with each plugin.
        Map<SearchPopupWindow.CustomSearchContextPlugin, Collection<SearchPopupWindow.CustomSearchPlugin>> pluginMap =
                new HashMap<SearchPopupWindow.CustomSearchContextPlugin, Collection<SearchPopupWindow.CustomSearchPlugin>>(6);

        Resources res = mContext.getResources();

        // The contextual source takes index 0, with two modes.
        SearchPopupWindow.CustomSearchContextPlugin contextualPlugin = SearchPopupWindow.getCustomSearchContextPlugin(
                res.getString(R.string.value_data_source_contextual),
                res.getString(R.string.key_settings_contextual_search_mode),
                R.string.entry_data_source_contextual, R.drawable.datasource, 0, "Data Source: Query Context"
        );
        Collection<SearchPopupWindow.CustomSearchPlugin> contextualPlugins = new ArrayList<SearchPopupWindow.CustomSearchPlugin>(2);
        // First-character modes across every source use TYPE_TEXT_FLAG_NO_SUGGESTIONS, so the
        // keyboard offers no word completions on single-letter input. Each mode gets its own new
        // filter and search listener, but all filters read the one shared mCurrentSearchMode
        // through their providers.
        contextualPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_contextual_search_mode_first_char),
                R.string.entry_contextual_search_mode_first_char, R.drawable.search_by_first_char,
                0, "Search Mode: By First Char", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
                true, SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        // Word modes across every source allow keyboard autocorrect instead.
        contextualPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_contextual_search_mode_word),
                R.string.entry_contextual_search_mode_word, R.drawable.search_by_word,
                1, "Search Mode : By Word",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_CONTEXT_BY_WORD),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        pluginMap.put(contextualPlugin,contextualPlugins);


        SearchPopupWindow.CustomSearchContextPlugin sggsPlugin = SearchPopupWindow.getCustomSearchContextPlugin(
                res.getString(R.string.value_data_source_sggs),
                res.getString(R.string.key_settings_sggs_search_mode),
                R.string.entry_data_source_sggs, R.drawable.datasource, 1, "Data Source: Sri Guru Granth Shaib Ji"
        );
        Collection<SearchPopupWindow.CustomSearchPlugin> sggsPlugins = new ArrayList<SearchPopupWindow.CustomSearchPlugin>(4);
        sggsPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_sggs_search_mode_first_char),
                R.string.entry_sggs_search_mode_first_char, R.drawable.search_by_first_char,
                0, "Search Mode: By First Char", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
                true, SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_SGGS_BY_FIRST_CHAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        sggsPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_sggs_search_mode_word),
                R.string.entry_sggs_search_mode_word, R.drawable.search_by_word,
                1, "Search Mode : By Word",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_SGGS_BY_WORD),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        sggsPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_sggs_search_mode_raag),
                R.string.entry_sggs_search_mode_raag, R.drawable.search_by_raag,
                2, "Search Mode : By Raag",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_SGGS_BY_RAAG),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        // Ang search uses a numeric keyboard. Each list's ArrayList capacity matches the number of
        // modes added to it, four here.
        sggsPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_sggs_search_mode_ang),
                R.string.entry_sggs_search_mode_ang, R.drawable.search_by_ang,
                3, "Search Mode : By Ang",
                InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_SGGS_BY_ANG),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        pluginMap.put(sggsPlugin, sggsPlugins);

        SearchPopupWindow.CustomSearchContextPlugin vaarPlugin = SearchPopupWindow.getCustomSearchContextPlugin(
                res.getString(R.string.value_data_source_vaar),
                res.getString(R.string.key_settings_vaar_search_mode),
                R.string.entry_data_source_vaar, R.drawable.datasource, 2, "Data Source: Vaar By Bhai Gurdas Ji"
        );
        Collection<SearchPopupWindow.CustomSearchPlugin> vaarPlugins = new ArrayList<SearchPopupWindow.CustomSearchPlugin>(3);
        vaarPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_vaar_search_mode_first_char),
                R.string.entry_vaar_search_mode_first_char, R.drawable.search_by_first_char,
                0, "Search Mode: By First Char", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
                true, SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_VAAR_BY_FIRST_CHAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        vaarPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_vaar_search_mode_word),
                R.string.entry_vaar_search_mode_word, R.drawable.search_by_word,
                1, "Search Mode : By Word",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_VAAR_BY_WORD),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        // Vaar search takes numeric input with the decimal flag, while Kabit search below uses a
        // plain number class.
        vaarPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_vaar_search_mode_vaar),
                R.string.entry_vaar_search_mode_vaar, R.drawable.search_by_varran,
                2, "Search Mode : By Vaar",
                InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_VAAR_BY_VAAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        pluginMap.put(vaarPlugin, vaarPlugins);


        SearchPopupWindow.CustomSearchContextPlugin kabitPlugin = SearchPopupWindow.getCustomSearchContextPlugin(
                res.getString(R.string.value_data_source_kabitbhaigurdasji),
                res.getString(R.string.key_settings_kabitbhaigurdasji_search_mode),
                R.string.entry_data_source_kabitbhaigurdasji, R.drawable.datasource, 3, "Data Source: Kabit By Bhai Gurdas Ji"
        );
        Collection<SearchPopupWindow.CustomSearchPlugin> kabitPlugins = new ArrayList<SearchPopupWindow.CustomSearchPlugin>(3);
        kabitPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_kabitbhaigurdasji_search_mode_first_char),
                R.string.entry_kabitbhaigurdasji_search_mode_first_char, R.drawable.search_by_first_char,
                0, "Search Mode: By First Char", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
                true, SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        kabitPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_kabitbhaigurdasji_search_mode_word),
                R.string.entry_kabitbhaigurdasji_search_mode_word, R.drawable.search_by_word,
                1, "Search Mode : By Word",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_KABITBHAIGURDASJI_BY_WORD),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        // Shares the same icon resource as the Vaar mode above.
        kabitPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_kabitbhaigurdasji_search_mode_kabit),
                R.string.entry_kabitbhaigurdasji_search_mode_kabit, R.drawable.search_by_varran,
                2, "Search Mode : By Kabit",
                InputType.TYPE_CLASS_NUMBER,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_KABITBHAIGURDASJI_BY_KABIT),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        pluginMap.put(kabitPlugin, kabitPlugins);

        SearchPopupWindow.CustomSearchContextPlugin dasamPlugin = SearchPopupWindow.getCustomSearchContextPlugin(
                res.getString(R.string.value_data_source_dasamgranth),
                res.getString(R.string.key_settings_dasamgranth_search_mode),
                R.string.entry_data_source_dasamgranth, R.drawable.datasource, 4, "Data Source: Sri Dasam Granth"
        );
        Collection<SearchPopupWindow.CustomSearchPlugin> dasamPlugins = new ArrayList<SearchPopupWindow.CustomSearchPlugin>(4);
        // The Dasam Granth source has the same first-character and word modes as the others, plus
        // Raag and Bani modes that both take free text.
        dasamPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_dasamgranth_search_mode_first_char),
                R.string.entry_dasamgranth_search_mode_first_char, R.drawable.search_by_first_char,
                0, "Search Mode: By First Char", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
                true, SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_DASAMGRANTH_BY_FIRST_CHAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        dasamPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_dasamgranth_search_mode_word),
                R.string.entry_dasamgranth_search_mode_word, R.drawable.search_by_word,
                1, "Search Mode : By Word",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_DASAMGRANTH_BY_WORD),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        dasamPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_dasamgranth_search_mode_raag),
                R.string.entry_dasamgranth_search_mode_raag, R.drawable.search_by_raag,
                2, "Search Mode : By Raag",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_DASAMGRANTH_BY_RAAG),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        // Bani is the fourth Dasam Granth mode, index 3.
        dasamPlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_dasamgranth_search_mode_bani),
                R.string.entry_dasamgranth_search_mode_bani, R.drawable.search_by_bani,
                3, "Search Mode : By Bani",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_DASAMGRANTH_BY_BANI),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        pluginMap.put(dasamPlugin, dasamPlugins);

        SearchPopupWindow.CustomSearchContextPlugin prosePlugin = SearchPopupWindow.getCustomSearchContextPlugin(
                res.getString(R.string.value_data_source_prosebhainandlalji),
                res.getString(R.string.key_settings_prosebhainandlalji_search_mode),
                R.string.entry_data_source_prosebhainandlalji, R.drawable.datasource, 5, "Data Source: Prose By Bhai Nand Lal Ji"
        );
        Collection<SearchPopupWindow.CustomSearchPlugin> prosePlugins = new ArrayList<SearchPopupWindow.CustomSearchPlugin>(2);
        prosePlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_prosebhainandlalji_search_mode_first_char),
                R.string.entry_prosebhainandlalji_search_mode_first_char, R.drawable.search_by_first_char,
                0, "Search Mode: By First Char", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
                true, SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        prosePlugins.add(SearchPopupWindow.getCustomSearchPlugin(
                res.getString(R.string.value_prosebhainandlalji_search_mode_word),
                R.string.entry_prosebhainandlalji_search_mode_word, R.drawable.search_by_word,
                1, "Search Mode : By Word",
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT,
                true,
                SearchPopupWindow.getHintResourceListener(SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_WORD),
                getSearchRequestedListener(), getPerformFilter(getSearchModeProvider(), true), getDropdownItemClickListener()
        ));
        // The prose source is the last of the six, index 5, with only first-character and word
        // modes.
        pluginMap.put(prosePlugin,prosePlugins);

        // The caller stores this map in mPluginMap, so it is built at most once per widget.
        return pluginMap;
    }

    /**
     * Bridges the window's toggle event to setCurrentSearchMode by passing the ids of the chosen
     * data-source plugin and mode plugin.
     */
    SearchPopupWindow.OnSearchModeChanged getOnSearchModeChangedListener() {
        return new SearchPopupWindow.OnSearchModeChanged() {
            @Override
            public void onSearchModeToggle(SearchPopupWindow.CustomSearchContextPlugin customSearchContextPlugin, SearchPopupWindow.CustomSearchPlugin customSearchPlugin) {
                setCurrentSearchMode(customSearchContextPlugin.getCustomSearchIdentifier().getId(), customSearchPlugin.getCustomSearchIdentifier().getId());
            }
        };
    }

    /**
     * Turns a pair of data-source and mode id strings back into a SearchMode by comparing them
     * with the same value resource strings used to build the plugins. Within a known data source,
     * an unknown mode id falls back to that source's first-character mode. An unknown data source
     * leaves sm null, and the application's stored mode is used instead.
     */
    private void setCurrentSearchMode(String dataSourceValue, String searchModeValue) {
        Resources res = mContext.getResources();
        SearchMode sm = null;
        // contentEquals compares the characters exactly, so the ids must match the resource values
        // character for character, including case.
        if(dataSourceValue.contentEquals(res.getString(R.string.value_data_source_contextual))) {
            if (searchModeValue.contentEquals(res.getString(R.string.value_contextual_search_mode_first_char))) {
                sm = SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR;
            } else if (searchModeValue.contentEquals(res.getString(R.string.value_contextual_search_mode_word))) {
                sm = SearchMode.SEARCH_CONTEXT_BY_WORD;
            } else {
                // For example, a contextual source with an unrecognized mode id still resolves to
                // contextual search by first character.
                sm = SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR;
            }
        } else if(dataSourceValue.contentEquals(res.getString(R.string.value_data_source_sggs))) {
            if (searchModeValue.contentEquals(res.getString(R.string.value_sggs_search_mode_first_char))) {
                sm = SearchMode.SEARCH_SGGS_BY_FIRST_CHAR;
            } else if (searchModeValue.contentEquals(res.getString(R.string.value_sggs_search_mode_word))) {
                sm = SearchMode.SEARCH_SGGS_BY_WORD;
            } else if(searchModeValue.contentEquals(res.getString(R.string.value_sggs_search_mode_ang))) {
                sm = SearchMode.SEARCH_SGGS_BY_ANG;
            } else if(searchModeValue.contentEquals(res.getString(R.string.value_sggs_search_mode_raag))) {
                sm = SearchMode.SEARCH_SGGS_BY_RAAG;
            } else {
                sm = SearchMode.SEARCH_SGGS_BY_FIRST_CHAR;
            }
        } else if(dataSourceValue.contentEquals(res.getString(R.string.value_data_source_dasamgranth))) {
            if (searchModeValue.contentEquals(res.getString(R.string.value_dasamgranth_search_mode_first_char))) {
                sm = SearchMode.SEARCH_DASAMGRANTH_BY_FIRST_CHAR;
            } else if (searchModeValue.contentEquals(res.getString(R.string.value_dasamgranth_search_mode_word))) {
                sm = SearchMode.SEARCH_DASAMGRANTH_BY_WORD;
            } else if(searchModeValue.contentEquals(res.getString(R.string.value_dasamgranth_search_mode_bani))) {
                sm = SearchMode.SEARCH_DASAMGRANTH_BY_BANI;
            } else if(searchModeValue.contentEquals(res.getString(R.string.value_dasamgranth_search_mode_raag))) {
                sm = SearchMode.SEARCH_DASAMGRANTH_BY_RAAG;
            } else {
                sm = SearchMode.SEARCH_DASAMGRANTH_BY_FIRST_CHAR;
            }
        } else if(dataSourceValue.contentEquals(res.getString(R.string.value_data_source_vaar))) {
            if (searchModeValue.contentEquals(res.getString(R.string.value_vaar_search_mode_first_char))) {
                sm = SearchMode.SEARCH_VAAR_BY_FIRST_CHAR;
            } else if (searchModeValue.contentEquals(res.getString(R.string.value_vaar_search_mode_vaar))) {
                sm = SearchMode.SEARCH_VAAR_BY_VAAR;
            } else if(searchModeValue.contentEquals(res.getString(R.string.value_vaar_search_mode_word))) {
                sm = SearchMode.SEARCH_VAAR_BY_WORD;
            } else {
                sm = SearchMode.SEARCH_VAAR_BY_FIRST_CHAR;
            }
        } else if(dataSourceValue.contentEquals(res.getString(R.string.value_data_source_kabitbhaigurdasji))) {
            if (searchModeValue.contentEquals(res.getString(R.string.value_kabitbhaigurdasji_search_mode_first_char))) {
                sm = SearchMode.SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR;
            } else if (searchModeValue.contentEquals(res.getString(R.string.value_kabitbhaigurdasji_search_mode_kabit))) {
                sm = SearchMode.SEARCH_KABITBHAIGURDASJI_BY_KABIT;
            } else if(searchModeValue.contentEquals(res.getString(R.string.value_kabitbhaigurdasji_search_mode_word))) {
                sm = SearchMode.SEARCH_KABITBHAIGURDASJI_BY_WORD;
            } else {
                sm = SearchMode.SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR;
            }
        } else if(dataSourceValue.contentEquals(res.getString(R.string.value_data_source_prosebhainandlalji))) {
            if (searchModeValue.contentEquals(res.getString(R.string.value_prosebhainandlalji_search_mode_first_char))) {
                sm = SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR;
            } else if (searchModeValue.contentEquals(res.getString(R.string.value_prosebhainandlalji_search_mode_word))) {
                sm = SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_WORD;
            } else {
                sm = SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR;
            }
        }
        // sm is null only when no data-source branch matched, since each branch assigns it in its
        // final else.
        if(sm != null) {
            mCurrentSearchMode = sm;
        } else {
            // Falling back to the stored mode keeps mCurrentSearchMode non-null after any toggle.
            mCurrentSearchMode = ((GurbaniSearchApplication) mContext.getApplication()).getSearchMode();
        }
    }

    /**
     * Each call returns a new provider, but every provider reads the field at query time rather
     * than copying it. A filter built once in getSearchPluginsMap therefore follows later toggles
     * and the reset on dismiss.
     */
    SearchModeProvider getSearchModeProvider() {
        return new SearchModeProvider() {
            @Override
            public SearchMode getSearchMode() {
                GurbaniSearchApplication app = ((GurbaniSearchApplication) mContext.getApplication());
                // A toggled mode takes precedence; after a dismiss clears it, the application's
                // saved mode is used.
                if(mCurrentSearchMode != null) {
                    return mCurrentSearchMode;
                }
                return app.getSearchMode();
            }
        };
    }


    /**
     * Creates the filter that each search mode's suggestion adapter calls. With isAutoQueryFormat
     * true, which every call site passes, an empty exact or trailing-wildcard result triggers a
     * second, broader query.
     */
    private SuggestAdapter.OnPerformFilter getPerformFilter(final SearchModeProvider searchModeProvider, final boolean isAutoQueryFormat) {
        return new SuggestAdapter.OnPerformFilter() {

            /**
             * Runs the query for the constraint; when an exact or trailing-wildcard
             * query finds nothing, retries with leading and trailing wildcards.
             * A failed search yields an empty result set.
             */

            @Override
            public SuggestAdapter.ResultsOfFilter performFiltering(Context context, Object adapter, GurbaniSearchUtil.QueryFormat format, CharSequence constraint, int needed) {
                // count and values are filled at the end on every path, including the failure
                // path.
                SuggestAdapter.ResultsOfFilter filterResults = new SuggestAdapter.ResultsOfFilter();
                List<AbstractSearchableTranslatableLine> resultValues = null;
                try {
                    GurbaniSearchUtil.ResultHolder rh;
                    // The search mode is read from the provider at each call, so a mode toggled
                    // while typing applies to the next keystroke's query. The needed argument is
                    // forwarded as the result limit for both queries.
                    rh = GurbaniSearchUtil.getResults(context, null, GurbaniSearchUtil.buildQuery(context, constraint.toString(), format, searchModeProvider.getSearchMode()), searchModeProvider.getSearchMode(), needed);
                    List<AbstractSearchableTranslatableLine> currentResultSet = rh.list;
                    // When the helper reports an exception it caught itself, its list is passed
                    // through as is and no retry is made. Because || short-circuits, size() is
                    // read only when no exception was reported.
                    if(rh.consumedException  != null || currentResultSet.size() > 0) {
                        resultValues = currentResultSet;
                    } else {
                        // Only these two formats are widened. A query already in another format,
                        // such as LEADING_TRAILING_WILDCARD, returns its empty list without a
                        // second search.
                        if((GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD == format) ||
                                (GurbaniSearchUtil.QueryFormat.EXACT == format)) {
                            // Example: constraint "ab" in EXACT format finds nothing, so the same
                            // text is rebuilt as a LEADING_TRAILING_WILDCARD query for the same
                            // mode and limit, and its list replaces the empty one.
                            if(isAutoQueryFormat) {
                                rh = GurbaniSearchUtil.getResults(context, null, GurbaniSearchUtil.buildQuery(context, constraint.toString(), GurbaniSearchUtil.QueryFormat.LEADING_TRAILING_WILDCARD, searchModeProvider.getSearchMode()), searchModeProvider.getSearchMode(), needed);
                                resultValues = rh.list;
                            } else {
                                resultValues = currentResultSet;
                            }
                        }
                        else {
                            resultValues = currentResultSet;
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable also absorbs errors such as a failed query build, so the
                    // dropdown gets an empty list instead of crashing the filter.
                    resultValues = new ArrayList<AbstractSearchableTranslatableLine>();
                }
                filterResults.values = resultValues;
                // A null list yields a count of 0, matching an empty result.
                filterResults.count = resultValues != null ? resultValues.size() : 0;
                return filterResults;
            }
        };
    }

    /**
     * Returns a listener whose onSearchClicked answers false for every mode, query and view it is
     * given.
     */
    private SearchPopupWindow.OnSearchRequested getSearchRequestedListener() {
        return new SearchPopupWindow.OnSearchRequested() {

            @Override
            public boolean onSearchClicked(SearchPopupWindow.CustomEntity customSearch, String queryText, View inputView, GurmukhiIndexedAutoCompleteTextView autoCompleteTextView) {
                // The same false is returned whatever customSearch, queryText or views are passed.
                return false;
            }
        };
    }

    /**
     * Asks the host at each call, so every mode plugin built in getSearchPluginsMap receives
     * whatever listener the host returns at that moment, eighteen calls in all.
     */
    private AdapterView.OnItemClickListener getDropdownItemClickListener() {
        return mHost.getDropdownItemClickListener();
    }

    /**
     * Implemented by the activity that embeds the widget. getSupportActionBar may return null, and
     * the dismiss listener allows for that.
     */
    public interface SearchWidgetHost {
        public AdapterView.OnItemClickListener getDropdownItemClickListener();
        public ActionBar getSupportActionBar();
    }

    /**
     * Lets each filter look up the current search mode at query time rather than fixing it when
     * the filter is created.
     */
    public interface SearchModeProvider {
        public SearchMode getSearchMode();
    }
}
