/*
 * Shows one compiled bani either as a scrolling list of lines or as book pages turned with a
 * page-curl effect; the host listener picks which view is used. The arguments bundle carries the
 * bani (or its id), the data source, a preference key postfix and per-translation flags, and it is
 * rewritten as banis load or change. PreviewBaniIterator loads the bani from the shared cache or
 * the database, and background loader tasks then fill the list adapter or move the curl view to a
 * saved search position, a saved bookmark or the start. Page turns, in-view searches and bookmark
 * taps save bookmarks through a BookmarkStrategy, which also records the ReadingSession. Progress
 * dialogs are shown and dismissed through the pausable MyHandler, and the list load is queued in
 * initView and run in onStart.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.util.Function;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.IEntity;
import com.search.gurbani.Pair;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.BaniIterator;
import com.search.gurbani.adaptors.ContinuousBitmapProvider;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.AbstractPothiDatabaseHelper;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.lucene.PothiLine;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.BookmarkStrategyBuilder;
import com.search.gurbani.ui.bookmarks.ReadingSession;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.util.ShareBani;
import com.search.gurbani.views.AutoScrollableListView;
import com.search.gurbani.views.CurlablePageView;
import com.search.gurbani.views.SearchableView;
import com.search.gurbani.views.tabviewmenu.TapBarMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A fragment representing a single Pothi Bani view screen.
 */
public class PothiBaniViewFragment extends Fragment implements TranslatableContentHandler {

    /** The real view */
    private View mView;

    /** The list View which shows the lines of the bani */
    private ListView mListView;

    /** The curl view which shows the lines of the bani in a the pages of a book */
    private CurlablePageView mCurlView;

    /** The frame which hosts the contents of a given Bani */
    private FrameLayout mContentLayout;
    /**
     * Previous/next bani menu; stays null in preview mode, and it is made visible only when the
     * end of a pre-canned bani is showing.
     */
    private TapBarMenu mTapBarMenu;
    /**
     * Created on the first search request and rebuilt on later requests and on configuration
     * changes while showing, so it always wraps whichever content view is current.
     */
    private SearchPopupWindow mSearchPopupWindow = null;
    /**
     * Search plugins built in initView; the page plugin is only added to a popup when the curl
     * view is active, while the first-char and word plugins are added for both views.
     */
    private SearchPopupWindow.CustomSearchPlugin mPageSearchPlugin = null;
    private SearchPopupWindow.CustomSearchPlugin mFirstCharSearchPlugin = null;
    private SearchPopupWindow.CustomSearchPlugin mWordSearchPlugin = null;

    /**
     * Marker image pulsed over a search hit; its parent frame is re-added to the content layout
     * with margins equal to the hit coordinates.
     */
    private ImageView mSearchMarkerView = null;
    private FrameLayout mAnimationHoldingFrame = null;
    private Animation mFadeInFadeOutAnim = null;
    /**
     * Host callbacks, taken from the attaching context in onAttach unless already set, and cleared
     * in onDetach; isCurlViewEnabled reads through it, so it must be set for most methods here.
     */
    private OnPothiBaniViewListener mListener;
    /**
     * Receiver for bani-list change broadcasts; replaced on each onActivityCreated and
     * unregistered in onDetach.
     */
    private BroadcastReceiver mDataChangedReceiver;
    /**
     * Static, so every instance shares one LocalBroadcastManager obtained the first time
     * onActivityCreated runs.
     */
    private static LocalBroadcastManager mBroadcastManager;
    /**
     * Loads and holds the bani lines for both views; created in onCreate and shared with the curl
     * view's bitmap provider.
     */
    private PreviewBaniIterator mBaniIterator;
    private Font mFont = null;

    /**
     * Work that must wait until the fragment has started; initView adds the list-view load here
     * and onStart runs every entry and then empties the list.
     */
    private final List<Runnable> mDeferredActionsQueue =  Collections.synchronizedList(new ArrayList<>());

    /**
     * Id meaning no specific bani: getKey adds no id suffix for it, and loadLineGroup returns an
     * empty placeholder bani for the matching "-1" id.
     */
    public static final String EMPTY_ID = "-1";

    /**
     * Shabad entry waiting to be brought to front once a searchable view exists; kept only in
     * preview mode, since bookmarks take precedence otherwise.
     */
    PothiBani.PothiShabadEntry mBaniEntryToSync = null;

    /**
     * Editor action id 3 reruns the popup search and consumes the event; any other action, or no
     * popup, returns false so the editor handles it.
     */
    private final TextView.OnEditorActionListener mEditorActionListener = (v, actionId, event) -> {
        if (3 == actionId) {
            if (mSearchPopupWindow != null) {
                mSearchPopupWindow.onSearchRequested(false);
                return true;
            }
            return false;
        }
        return false;
    };

    /**
     * Built once by getTranslationContext and reused, so flag values cached inside it live as long
     * as the fragment.
     */
    private TranslationContext translationContext = null;
    /**
     * Reading progress saved with each bookmark; restored from saved state or created in
     * onPreCreate and written back in onSaveInstanceState.
     */
    private ReadingSession readingSession;

    /**
     * Handler for progress and alert messages, paused along with the fragment
     */
    protected final MyHandler mPrivateHandler;

    /**
     * Factory method use to create a view Fragment for a given Pothi Bani with the given
     * translation settings
     * @param baniToRender the wrapped bani to display lines of
     *
     * @return A PothiBaniViewFragment object with the given bani
     */
    public static PothiBaniViewFragment newInstance(@NonNull PothiLightWeightBani baniToRender,
                                                    @NonNull DataSource dataSource,
                                                    @Nullable String preferenceKeyPostfix,
                                                    boolean isEngTransliterationEnabled,
                                                    boolean isEngTransEnabled, boolean isPunjabiTransEnabled,
                                                    boolean isPunjabiTeekaEnabled, boolean isFaridkotTeekaEnabled,
                                                    boolean isHindiTransEnabled, boolean isHindiTeekaEnabled) {

        // Both factories write the same set of keys, so every later getBoolean or getString finds
        // a value; this one stores the serialized bani and the caller's translation flags, and
        // never starts in preview mode.
        final Bundle args = new Bundle();
        final PothiBaniViewFragment fragment = new PothiBaniViewFragment();
        // getBaniIdFromInput prefers this object's id over the plain string id.
        args.putSerializable("baniToRender", baniToRender);
        args.putBoolean("isPreviewMode", false);
        // Stored as its int code and turned back into a DataSource with DataSource.getDataSource
        // wherever it is read.
        args.putInt("dataSource", dataSource.getDataSource());
        args.putString("preference_key_postfix", preferenceKeyPostfix);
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
     * Factory method use to create a view Fragment for a given Compiled Bani Id
     *
     * @param baniIdToRender the bani id to render the view of
     */
    public static PothiBaniViewFragment newInstance(@NonNull String baniIdToRender,
                                                    boolean isPreviewMode,
                                                    @NonNull DataSource dataSource,
                                                    @Nullable String preferenceKeyPostfix) {

        // Only the string id is stored here; "baniToRender" stays absent until loadLineGroup or
        // setBaniToOpen writes it.
        final Bundle args = new Bundle();
        final PothiBaniViewFragment fragment = new PothiBaniViewFragment();
        args.putString("baniIdToRender", baniIdToRender);
        args.putBoolean("isPreviewMode", isPreviewMode);
        args.putInt("dataSource", dataSource.getDataSource());
        args.putString("preference_key_postfix", preferenceKeyPostfix);
        // With every flag false, each translation check in the translation context returns false
        // for fragments made this way, whatever the shared preferences hold.
        args.putBoolean("isEngTransliterationEnabled", false);
        args.putBoolean("isEngTransEnabled", false);
        args.putBoolean("isPunjabiTransEnabled", false);
        args.putBoolean("isPunjabiTeekaEnabled", false);
        args.putBoolean("isFaridkotTeekaEnabled", false);
        args.putBoolean("isHindiTransEnabled", false);
        args.putBoolean("isHindiTeekaEnabled", false);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PothiBaniViewFragment() {
        // Made in the constructor so it already exists when onCreate hands it to the bani
        // iterator; it holds the fragment only weakly.
        mPrivateHandler = new MyHandler(this);
    }

    /**
     * Callbacks the host must provide: bani change notices, whether to retain the fragment, which
     * view to use, and layer-type setup for the curl view.
     */
    public interface OnPothiBaniViewListener {

        /**
         * Callback mechanism  when the Pothi Bani has changed
         */
        void onPothiBaniChanged(PothiBani pothiBani);

        /**
         * Whether the Fragment should be retained during configuration
         * changes
         */
        boolean isRetainBaniViewFragment();

        /**
         * Whether Curl View for rendering Banis is enabled
         */
        boolean isCurlViewEnabled();

        /**
         * Sets software layer type on views created if required
         */
        void setSoftwareLayerType();
    }

    /**
     * An explicitly set listener is kept; otherwise the context must implement the interface, and
     * a failing cast is rethrown with a clearer message.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            if (mListener == null) {
                mListener = (OnPothiBaniViewListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPothiBaniViewListener or an Explicit Listener needs to be supplied");
        }
    }

    /**
     * Saved state wins and replaces the session with whatever is stored under the session key;
     * without saved state an existing session (as on a retained instance) is kept and only a
     * missing one is created.
     */
    private void onPreCreate(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            readingSession = (ReadingSession) savedInstanceState.getSerializable("com.search.gurbani.ui.intent_data.PothiBaniViewFragment.KEY_READING_SESSION");
        } else {
            if (readingSession == null)
                readingSession = new ReadingSession(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs first so readingSession is in place before the rest of onCreate and any later
        // callback touches it.
        onPreCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        // We have options menu to show
        setHasOptionsMenu(true);

        // The same int code is decoded again wherever the data source is needed.
        final DataSource dataSource = DataSource.getDataSource(requireArguments().getInt("dataSource"));

        // Manages all bani access and navigation accordingly
        mBaniIterator = new PreviewBaniIterator(getActivity(), mPrivateHandler, this::getBaniIdFromInput,
                                                dataSource, requireArguments().getBoolean("isPreviewMode"));

        // Should we retain this fragment throughout?
        setRetainInstance(mListener.isRetainBaniViewFragment());
    }

    /**
     * Inflates the layout and caches its views; all content views start hidden until
     * onActivityCreated shows the one the listener asks for.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.pothi_view_layout, container, false);
        mContentLayout = mView.findViewById(R.id.bani_content_layout);
        mListView = mView.findViewById(R.id.page_list_view);
        mCurlView = mView.findViewById(R.id.curl_view);
        mSearchMarkerView = mView.findViewById(R.id.search_marker_view);
        mAnimationHoldingFrame = mView.findViewById(R.id.animationHoldingFrame);

        final NestedScrollView nestedScrollListView = mView.findViewById(R.id.nested_scroll_page_list_view);
        // Hidden here because the choice between list and curl view needs the listener, which
        // onActivityCreated reads before showing one of them.
        nestedScrollListView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mCurlView.setVisibility(View.GONE);
        mAnimationHoldingFrame.setVisibility(View.GONE);

        // The tap bar is only wired outside preview mode; in preview it is hidden and the field
        // stays null, which every tap bar check relies on.
        if (!requireArguments().getBoolean("isPreviewMode")) {
            mTapBarMenu = mView.findViewById(R.id.tapBarMenu);
            setupTapView();
        }
        else {
            mTapBarMenu = null;
            mView.findViewById(R.id.tapBarMenu).setVisibility(View.GONE);
        }

        return mView;
    }

    /**
     * Gives "Pothi:" for the compiled-bani source and "SunderGutkaPothi:" for any other; combined
     * with the bani id it forms unique ids for bookmarks and search popups.
     */
    private String getUniquePrefix() {
        final DataSource dataSource = DataSource.getDataSource(requireArguments().getInt("dataSource"));
        return DataSource.POTHI_COMPILED_BANI == dataSource ? "Pothi:" : "SunderGutkaPothi:";
    }

    /**
     * Created on first use and kept, so opening the tap bar repeatedly reuses one Font.
     */
    private Font getGurmukhiAmarLipiFont(final Activity activity) {
        if (mFont == null)
            mFont = new Font(activity,"fonts/amrlipi_.ttf");

        return mFont;
    }

    /**
     * Returns without wiring when there is no menu or the version check fails; otherwise the bar
     * starts hidden and closed, and each tap toggles it.
     */
    private void setupTapView() {
        if (mTapBarMenu == null || !BackwardsCompatibility.isIceCreamSandwitchOrLater())
            return;

        mTapBarMenu.setVisibility(View.GONE);

        if (mTapBarMenu.isOpened())
            mTapBarMenu.close();

        mTapBarMenu.setOnClickListener(v -> {
            mTapBarMenu.toggle();

            // Neighbours are looked up each time the menu opens, so the labels follow whichever
            // bani is loaded at that moment.
            if (mTapBarMenu.isOpened()) {
                final Activity activity = requireActivity();
                final GurbaniSearchApplication application = (GurbaniSearchApplication) activity.getApplicationContext();
                final DataSource dataSource = DataSource.getDataSource(requireArguments().getInt("dataSource"));
                // Same helper choice as loadLineGroup: the pothi helper for the compiled-bani
                // source, the Sunder Gutka helper for any other.
                final AbstractPothiDatabaseHelper dbHelper =
                        DataSource.POTHI_COMPILED_BANI == dataSource ?
                                application.getPothiDBSQLHelper()
                                : application.getSunderGutkaDBSQLHelper();
                final GurbaniSearcherSQLiteDatabase database = dbHelper.getGurbaniSearcherSQLiteDatabase(dbHelper.getReadableDatabase());
                final CompiledBaniDatabaseManager compiledBaniDatabaseManager = new CompiledBaniDatabaseManager(activity);
                // Both lookups are relative to the current lightweight bani from the arguments;
                // the second argument false is passed as is to both.
                final PothiLightWeightBani prevBani = compiledBaniDatabaseManager.getPrevBani(database, false, getLoadedLightWeightBani());
                final PothiLightWeightBani nextBani = compiledBaniDatabaseManager.getNextBani(database, false, getLoadedLightWeightBani());

                final TextView prev = mTapBarMenu.findViewById(R.id.prev);
                // With no neighbour the button is disabled and its label set to an empty string,
                // so a tap on it does nothing.
                prev.setEnabled(prevBani != null);
                prev.setText(prevBani != null ? prevBani.getDisplayName() : "");
                prev.setTextColor(ContextCompat.getColor(activity, R.color.holo_orange_dark));

                final Font font = getGurmukhiAmarLipiFont(activity);

                font.setFont(prev);
                font.setFontSize(prev, TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                // The neighbour is turned into its primary id, then into the bani to open, then
                // into a full compiled bani; the menu is closed and hidden before that bani
                // replaces the current one.
                prev.setOnClickListener(it -> {
                    PothiBani pothiBani = null;
                    if (prevBani != null) {
                        pothiBani = compiledBaniDatabaseManager.getPothiCompiledBani(database,
                                                                                    compiledBaniDatabaseManager
                                                                                            .getBaniToOpen(database,
                                                                                                           compiledBaniDatabaseManager.
                                                                                                                   getPrimaryBaniId(database,
                                                                                                                                    prevBani.getId())),
                                                                                                           true);

                        mTapBarMenu.close();
                        mTapBarMenu.setVisibility(View.GONE);

                        // Rewrites the arguments and reloads, so the next menu open looks up
                        // neighbours of this new bani.
                        setBaniToOpen(pothiBani);
                    }
                } );

                // Mirrors the previous button, in green, for the following bani.
                final TextView next = mTapBarMenu.findViewById(R.id.next);
                next.setEnabled(nextBani != null);
                next.setText(nextBani != null ? nextBani.getDisplayName() : "");
                next.setTextColor(ContextCompat.getColor(activity, R.color.holo_green_dark));
                font.setFont(next);
                font.setFontSize(next, TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                next.setOnClickListener(it -> {
                    PothiBani pothiBani = null;

                    if (nextBani != null) {
                        pothiBani = compiledBaniDatabaseManager.getPothiCompiledBani(database,
                                                                                    compiledBaniDatabaseManager
                                                                                            .getBaniToOpen(database,
                                                                                                           compiledBaniDatabaseManager
                                                                                                                   .getPrimaryBaniId(database,
                                                                                                                                      nextBani.getId())),
                                                                                                           true);
                        mTapBarMenu.close();
                        mTapBarMenu.setVisibility(View.GONE);
                        setBaniToOpen(pothiBani);
                    }
                });
            }
        } );
    }

    /**
     * Sets up broadcast handling, the search-marker animation and the visible content view, then
     * calls initView for that view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (mBroadcastManager == null) {
            mBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        }

        // Unregisters a receiver left from an earlier call, so repeated calls never leave two
        // receivers reacting to one broadcast.
        if (mDataChangedReceiver != null) {
            mBroadcastManager.unregisterReceiver(mDataChangedReceiver);
        }

        mDataChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                final String action = intent.getAction();
                // Reacts only to the bani-list-changed action and only when the broadcast bani's
                // id equals this fragment's bani id; the reload gets no saved position, so it
                // falls back to the bookmark or the start.
                if (action != null &&
                    "com.search.gurbani.ui.fragments.pothiBaniListChangedFilter".contentEquals
                            (action)) {
                    PothiBani pbani = (PothiBani)intent.getSerializableExtra("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter.baniKey");

                    if (pbani != null) {
                        if (pbani.getId().contentEquals(getBaniIdFromInput())) {
                            reloadShabad(null);
                        }
                    }
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter");
        mBroadcastManager.registerReceiver(mDataChangedReceiver, intentFilter);

        // Starting the animation shows the holding frame and its end hides it again through
        // clearAnimation.
        mFadeInFadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_fadeout_repeat);
        mFadeInFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationHoldingFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The nested scroll container and the list are shown together for list mode; curl mode
        // shows only the curl view.
        if (!isCurlViewEnabled()) {
            final NestedScrollView nestedScrollListView = mView.findViewById(R.id.nested_scroll_page_list_view);
            nestedScrollListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
        else {
            mCurlView.setVisibility(View.VISIBLE);
        }

        // Passes the saved state so the list view can restore its last scroll position.
        initView(isCurlViewEnabled() ? mCurlView : mListView, savedInstanceState);
    }

    /**
     * The receiver is unregistered with the shared manager before the field is cleared; after this
     * the listener is null.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        if (mBroadcastManager != null) {
            mBroadcastManager.unregisterReceiver(mDataChangedReceiver);
            mDataChangedReceiver = null;
        }

        mListener = null;
    }

    /**
     * Returns the lightweight bani's id when one is stored, else the plain id; for a fragment made
     * by id, the plain id is used until the first load writes "baniToRender".
     */
    private String getBaniIdFromInput() {
        final PothiLightWeightBani baniToRender = (PothiLightWeightBani) requireArguments().
                getSerializable("baniToRender");
        final String baniIdToRender = requireArguments().getString("baniIdToRender");

        return baniToRender != null ? baniToRender.getId() : baniIdToRender;
    }

    /**
     * Combines the data-source prefix with the bani id through PothiLightWeightBani.getUniqueId;
     * bookmarks and search popups are keyed by it.
     */
    final String getUniqueIdFromInput() {
        return PothiLightWeightBani.getUniqueId(getUniquePrefix(), getBaniIdFromInput());
    }

    /**
     * Pauses the curl view and the message handler after the fragment itself, and onResume resumes
     * both in the same order.
     */
    @Override
    public void onPause() {
        super.onPause();
        mCurlView.onPause();
        mPrivateHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurlView.onResume();
        mPrivateHandler.resume();
    }

    /**
     * Return the Retained/Last loaded Light Weight Bani instance
     */
    public PothiLightWeightBani getLoadedLightWeightBani() {
        // Reads the bundle entry that loadLineGroup and setBaniToOpen overwrite, so it tracks the
        // last loaded bani; it is null before the first load of a fragment made by id.
        PothiLightWeightBani bani = (PothiLightWeightBani)requireArguments().getSerializable("baniToRender");

        return bani;
    }

    /**
     * Gets the retained loaded bani lines
     */
    private LineGroup<? extends  Line> getLoadedBani() {
        // Returns whatever the iterator currently holds.
        return mBaniIterator.get();
    }

    /**
     * Returns the curl view if the view was created else it returns null
     */
    public CurlablePageView getCurlView() {
        // Looks the view up again in the inflated layout instead of using the cached field, and
        // gives null before onCreateView.
        if (mView != null)
            return mView.findViewById(R.id.curl_view);

        return null;
    }

    /**
     * Returns the bani layout if the view was created else it returns null
     */
    public View getBaniLayout() {

        // Same lookup pattern for the coordinator layout that also hosts the auto-scroll and zoom
        // controls.
        if (mView != null)
            return mView.findViewById(R.id.baniLayout);

        return null;
    }

    /**
     * Both argument keys are rewritten before the reload, because id lookups, unique ids and
     * translation keys read them; the iterator then serves this bani directly instead of querying
     * the database.
     */
    public void setBaniToOpen(@NonNull final PothiBani baniToOpen) {
        requireArguments().putSerializable("baniToRender", baniToOpen.getLightWeightBani());
        requireArguments().putString("baniIdToRender", baniToOpen.getId());

        mBaniIterator.setPreviewBani(baniToOpen);
        reloadShabad(null);
        mListener.onPothiBaniChanged(baniToOpen);
    }

    /**
     * Without an activity, or when the active view is not searchable, the entry is stored as
     * pending; otherwise the pending entry is cleared and the view searches for the entry's first
     * line id.
     */
    public void bringShabadEntryToFront(final PothiBani.PothiShabadEntry pothiShabadEntry) {
        final View viewToOperateOn = (getActivity() != null) ? (isCurlViewEnabled() ? mCurlView : mListView) : null;

        if (viewToOperateOn instanceof SearchableView) {
            mBaniEntryToSync = null;

            final SearchableView searchableView = (SearchableView) viewToOperateOn;

            // An entry without lines does nothing, and the pending entry stays cleared.
            if (pothiShabadEntry.mLines.size() > 0) {
                final Pair findResult = searchableView.findText("" + pothiShabadEntry.mLines.get(0).getLineId(),
                                                                SearchableView.SearchType.SEARCH_BY_LINE_ID);

                // Only the curl view's result is used as x and y coordinates; a list view search
                // is left to the view itself.
                if (searchableView instanceof  CurlablePageView && findResult != null) {
                    final int xPos = ((Integer) findResult.first).intValue();
                    final int yPos = ((Integer) findResult.second).intValue();

                    final FrameLayout layout = mView.findViewById(R.id.bani_content_layout);
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                         FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.TOP | Gravity.START;
                    params.topMargin = yPos;
                    params.leftMargin = xPos;

                    // Removing and re-adding the frame is how it moves: the new layout params put
                    // its top-left at the hit, so x 120 and y 300 become a left margin of 120 and
                    // a top margin of 300.
                    layout.removeView(mAnimationHoldingFrame);
                    layout.addView(mAnimationHoldingFrame, params);

                    mAnimationHoldingFrame.setVisibility(View.VISIBLE);
                    mSearchMarkerView.startAnimation(mFadeInFadeOutAnim);
                }
            }
        }
        else {
            mBaniEntryToSync  = pothiShabadEntry;
        }
    }

    /**
     * Set up various interactions
     */
    private void initView(final View viewToOperateOn, final Bundle savedInstanceState) {
        // Builds the three in-view search plugins, then configures either the list view (with its
        // load queued for onStart) or the curl view (with its bitmap provider and observers).
        final GurbaniSearchApplication application =
                (GurbaniSearchApplication) requireActivity().getApplicationContext();
        final Theme theme = application.getAppearanceTheme();

        /**
         * Page search
         */
        mPageSearchPlugin = SearchPopupWindow.getCustomSearchPlugin("search_by_page",
                                R.string.sggs_search_mode_page,
                                R.drawable.search_by_page,
                                2,
                                "Search By Page in current view",
                                2,
                                false,
                                SearchPopupWindow.getHintResourceListener(R.string.search_mode_page_hindi_hint,
                                                             R.string.search_mode_page_hint),
                                (hint, searchQuery, wrappedView, metaData) -> {
                                    // Jumps by page number; in curl mode outside preview it then
                                    // saves a bookmark at the new top line and updates the tap
                                    // bar. The lambda returns true whether or not the search was
                                    // run.
                                    if (wrappedView instanceof SearchableView) {
                                        final SearchableView searchableView = (SearchableView) wrappedView;

                                        searchableView.findText(searchQuery,
                                                SearchableView.SearchType.SEARCH_BY_PAGE_NUMBER);

                                        if (searchableView instanceof CurlablePageView &&
                                            !requireArguments().getBoolean("isPreviewMode")) {
                                            final CurlablePageView curlPageView = ((CurlablePageView) searchableView);
                                            final BookmarkedLine topBookmarkedLine =
                                                    curlPageView.getTopBookmarkedLineInCurrentVisiblePage();
                                            final boolean onLastPage = curlPageView.isOnLastPage(topBookmarkedLine);
                                            final PothiLightWeightBani lwPothiBani = getLoadedLightWeightBani();
                                            final String uniqueid = lwPothiBani.getUniqueId();
                                            // The last-page flag is passed only for a pre-canned
                                            // bani, so a non-pre-canned bani never saves a
                                            // bookmark marked as finished.
                                            saveBookmark(getBookmarkStrategy().apply(uniqueid), topBookmarkedLine,
                                                         onLastPage && lwPothiBani.mIsPreCannedBani);

                                            manageTapViewState(curlPageView);
                                        }
                                    }

                                    return true;
                                },
                                null, null);

        /**
         * Smart search using first letter of words starting from start of line
         */
        mFirstCharSearchPlugin =
                    SearchPopupWindow.getCustomSearchPlugin("search_by_first_char",
                                                           R.string.entry_sggs_search_mode_first_char,
                                    R.drawable.search_by_first_char, /* searchModeIcon */
                                    0,
                                    "Search By First Char in current view",
                                    1,
                                    false,
                                    SearchPopupWindow.getHintResourceListener(R.string.search_mode_first_char_hindi_hint,
                                                                              R.string.search_mode_first_char_hint),
                                (hint, searchQuery, wrappedView, metaData) -> {
                                    // Searches by the first letters of words from the start of a
                                    // line; in curl mode it saves a bookmark outside preview and
                                    // then pulses the marker at the hit.
                                    if (wrappedView instanceof SearchableView) {
                                        final SearchableView searchableView = (SearchableView) wrappedView;

                                        final Pair findResult = searchableView.findText(searchQuery,
                                                                                    SearchableView.SearchType.SEARCH_BY_FIRST_CHAR);
                                        // The list view gets no bookmark save or marker here, only
                                        // the view's own search result.
                                        if (searchableView instanceof CurlablePageView) {
                                            final CurlablePageView curlPageView = ((CurlablePageView) searchableView);

                                            if (!requireArguments().getBoolean("isPreviewMode")) {
                                                final BookmarkedLine topBookmarkedLine =
                                                        curlPageView.getTopBookmarkedLineInCurrentVisiblePage();
                                                final boolean onLastPage = curlPageView.isOnLastPage(topBookmarkedLine);
                                                final PothiLightWeightBani lwPothiBani = getLoadedLightWeightBani();
                                                final String uniqueid = lwPothiBani.getUniqueId();
                                                saveBookmark(getBookmarkStrategy().apply(uniqueid),
                                                             topBookmarkedLine,
                                                             onLastPage && lwPothiBani.mIsPreCannedBani);

                                                manageTapViewState(curlPageView);
                                            }

                                            // A null result means no hit, and the marker is left
                                            // hidden.
                                            if (findResult != null) {
                                                final int xPos = ((Integer) findResult.first).intValue();
                                                final int yPos = ((Integer) findResult.second).intValue();

                                                final FrameLayout layout = mView.findViewById(R.id.bani_content_layout);
                                                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                                                     FrameLayout.LayoutParams.WRAP_CONTENT);
                                                params.gravity = Gravity.TOP | Gravity.START;
                                                params.topMargin = yPos;
                                                params.leftMargin = xPos;

                                                layout.removeView(mAnimationHoldingFrame);
                                                layout.addView(mAnimationHoldingFrame, params);

                                                mAnimationHoldingFrame.setVisibility(View.VISIBLE);
                                                mSearchMarkerView.startAnimation(mFadeInFadeOutAnim);
                                            }
                                        }
                                    }
                                    return true;
                                },
                                null, null);

        /**
         * Word Search
         */
        mWordSearchPlugin =
            SearchPopupWindow.getCustomSearchPlugin("search_by_word",
                                    R.string.entry_sggs_search_mode_word,
                                    R.drawable.search_by_word, /* searchModeIcon */
                                    1,
                                    "Search By Word in current view",
                                    1,
                                    false,
                                    SearchPopupWindow.getHintResourceListener(R.string.search_mode_word_hint,
                                                                              R.string.search_mode_word_hint),
                                (hint, searchQuery, wrappedView, metaData) -> {
                                    // Searches by phrase and, in curl mode, saves a bookmark and
                                    // shows the marker just like the first-char plugin.
                                    if (wrappedView instanceof SearchableView) {
                                        final SearchableView searchableView = (SearchableView) wrappedView;
                                        final Pair findResult = searchableView.findText(searchQuery,
                                                                                    SearchableView.SearchType.SEARCH_BY_PHRASE);
                                        if (searchableView instanceof CurlablePageView) {
                                            final CurlablePageView curlPageView = ((CurlablePageView) searchableView);

                                            // This check also treats a missing arguments bundle as
                                            // not in preview mode.
                                            if (getArguments() == null || !getArguments().getBoolean("isPreviewMode")) {
                                                final BookmarkedLine topBookmarkedLine =
                                                        curlPageView.getTopBookmarkedLineInCurrentVisiblePage();
                                                final boolean onLastPage = curlPageView.isOnLastPage(topBookmarkedLine);
                                                final PothiLightWeightBani lwPothiBani = getLoadedLightWeightBani();
                                                final String uniqueid = lwPothiBani.getUniqueId();
                                                saveBookmark(getBookmarkStrategy().apply(uniqueid),
                                                             topBookmarkedLine,
                                                             onLastPage && lwPothiBani.mIsPreCannedBani);

                                                manageTapViewState(curlPageView);
                                            }

                                            if (findResult != null) {
                                                final int xPos = ((Integer) findResult.first).intValue();
                                                final int yPos = ((Integer) findResult.second).intValue();

                                                final FrameLayout layout = mView.findViewById(R.id.bani_content_layout);
                                                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                                                     FrameLayout.LayoutParams.WRAP_CONTENT);
                                                params.gravity = Gravity.TOP | Gravity.START;
                                                params.topMargin = yPos;
                                                params.leftMargin = xPos;

                                                layout.removeView(mAnimationHoldingFrame);
                                                layout.addView(mAnimationHoldingFrame, params);

                                                mAnimationHoldingFrame.setVisibility(View.VISIBLE);
                                                mSearchMarkerView.startAnimation(mFadeInFadeOutAnim);
                                            }
                                        }
                                    }
                                    return true;
                                },
                                null, null);

        // Colors come from the app theme; dividers, clicks and focus are turned off, so the list
        // only displays lines and long presses still mark bookmarks.
        if (viewToOperateOn instanceof ListView) {
            final ListView listView = (ListView) viewToOperateOn;
            listView.setBackgroundColor(theme.getIntBackgroundColor());
            listView.setCacheColorHint(theme.getIntBackgroundColor());
            listView.setDividerHeight(0);
            listView.setClickable(false);
            listView.setLongClickable(false);
            listView.setItemsCanFocus(false);
            listView.setFocusable(false);

            // Outside preview a scroll listener shows the tap bar when the end of the list is
            // reached.
            if (!requireArguments().getBoolean("isPreviewMode")) {
                manageTapViewState(listView);
            }

            /**
             * Enable zoom if need be
             */
            if (listView instanceof AutoScrollableListView) {
                // Auto-scroll controls are created even when the app setting is off, but the
                // controller is disabled first; both control sets are placed in the coordinator
                // layout with 10-pixel margins.
                final AutoScrollableListView autoScrollListView = (AutoScrollableListView) listView;
                if (!application.isAutoScrollControlEnabled()) {
                    autoScrollListView.setEnableAutoScrollController(false);
                }

                final CoordinatorLayout layout = mView.findViewById(R.id.baniLayout);
                final View controllerView = autoScrollListView.setupAutoScrollControls(() -> layout,
                                                                                       () -> {
                                                                                           final CoordinatorLayout.
                                                                                               LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                                                                                                                           CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                                                                                           params.gravity = Gravity.BOTTOM | Gravity.START;
                                                                                           params.bottomMargin = 10;
                                                                                           params.leftMargin = 10;
                                                                                           return params;
                                                                                       });
                final ZoomControls controller = autoScrollListView.setupZoomController(() -> layout,
                                                                                       () -> {
                                                                                           final CoordinatorLayout.
                                                                                               LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                                                                                                                           CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                                                                                           params.gravity = Gravity.BOTTOM | Gravity.END;
                                                                                           params.bottomMargin = 10;
                                                                                           params.leftMargin = 10;
                                                                                           return params;
                                                                                       });

                // Uses the root window's gesture insets: left and right insets become side
                // padding, and the bottom inset is used only when all three are positive, e.g.
                // left 30, right 30, bottom 50 gives padding 30, 0, 30, 50, while left 0 gives
                // bottom 0.
                ViewCompat.setOnApplyWindowInsetsListener(controllerView, (view, windowInsets) -> {
                    final WindowInsetsCompat combinedInsets = ViewCompat.getRootWindowInsets(view);
                    if (combinedInsets != null) {
                        final Insets gestureInsets = combinedInsets.getInsets(WindowInsetsCompat.Type.systemGestures());

                        final int paddingBottom = (gestureInsets.left > 0 && gestureInsets.bottom > 0 && gestureInsets.right > 0) ? gestureInsets.bottom : 0;
                        view.setPadding(gestureInsets.left, 0, gestureInsets.right, paddingBottom);
                        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                        // The 10-pixel margins set at creation are dropped once insets are known,
                        // since the padding now keeps the controls clear of the gesture areas.
                        mlp.bottomMargin = 0;
                        mlp.leftMargin = 0;
                        view.setLayoutParams(mlp);
                    }
                    return ViewCompat.onApplyWindowInsets(view, windowInsets);
                });

                // Same inset handling for the zoom controls, except it clears the right margin and
                // leaves the left margin at 10.
                ViewCompat.setOnApplyWindowInsetsListener(controller, (view, windowInsets) -> {
                    final WindowInsetsCompat combinedInsets = ViewCompat.getRootWindowInsets(view);
                    if (combinedInsets != null) {
                        final Insets gestureInsets = combinedInsets.getInsets(WindowInsetsCompat.Type.systemGestures());

                        final int paddingBottom = (gestureInsets.left > 0 && gestureInsets.bottom > 0 && gestureInsets.right > 0) ? gestureInsets.bottom : 0;
                        view.setPadding(gestureInsets.left, 0, gestureInsets.right, paddingBottom);
                        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                        mlp.bottomMargin = 0;
                        mlp.rightMargin = 0;
                        view.setLayoutParams(mlp);
                    }
                    return ViewCompat.onApplyWindowInsets(view, windowInsets);
                });
            }

            // A long press marks the pressed row in the adapter; returning false leaves the event
            // unconsumed.
            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                final ListAdapter adapter = listView.getAdapter();

                if (adapter instanceof LineListViewAdaptor) {
                    ((LineListViewAdaptor<Line>) adapter).setBookMarkPosition(position);
                }

                return false;
            });

            // After recreation the scroll position saved in onSaveInstanceState is wrapped as an
            // apply listener, so the list loader positions the view at it; onApply does nothing.
            AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener registeredSavedMeta = null;

            if (savedInstanceState != null) {
                final SearchMeta lastRegisteredSavedSrcMeta =
                        (SearchMeta) savedInstanceState.getSerializable("com.search.gurbani.ui.intent_data.PothiBaniViewFragment.lastOpenStateMeta");
                if (lastRegisteredSavedSrcMeta != null) {
                    registeredSavedMeta = new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
                        final SearchMeta sMeta = lastRegisteredSavedSrcMeta;

                        @Override
                        public SearchMeta getSearchMetaToApply() {
                            return sMeta;
                        }
                        @Override
                        public void onApply() {}
                    };
                }
            }

            // A final copy is needed for the lambda; the queued load runs in onStart with no
            // progress delay.
            AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener finalRegisteredSavedMeta = registeredSavedMeta;
            mDeferredActionsQueue.add(() -> loadViewWithBani(listView, finalRegisteredSavedMeta, 0L));
        }
        else if (viewToOperateOn instanceof CurlablePageView) {
            // The listener sets the software layer type; the last page cannot be curled, touch
            // pressure is off and automatic margins are on.
            final CurlablePageView curlPageView = (CurlablePageView) viewToOperateOn;
            mListener.setSoftwareLayerType();

            curlPageView.setAllowLastPageCurl(false);
            curlPageView.setEnableTouchPressure(false);
            curlPageView.setAutoMargins(getResources(), /* enable */ true);

            // The provider draws pages from the same iterator as the fragment, with the
            // translation context and handler, and continuous curl turned off.
            final ContinuousBitmapProvider bitmapProvider =
                    new ContinuousBitmapProvider(getActivity(),
                                                 getTranslationContext(application),
                                                 mPrivateHandler,
                                                 false,
                                                 mBaniIterator.getDataSource(),
                                                 mBaniIterator);
            bitmapProvider.setContinuousCurl(/*enable*/false);
            curlPageView.setBitmapProvider(bitmapProvider);
            // pre-initialization shows the progress dialog at once on the UI thread;
            // post-initialization chooses where the pages open.
            curlPageView.setOnViewInitializedObserver( new CurlablePageView.OnViewInitializedObserver<BookmarkedLine>() {
                final Context context = requireActivity();

                @Override
                public BookmarkedLine onPreInitialized() {
                    final Activity activity = requireActivity();
                    activity.runOnUiThread(() -> showProgressDialog(0));
                    return null;
                }

                @Override
                public void onPostInitialized(BookmarkedLine bookmark, boolean initFailed) {
                    final boolean isPreviewMode = requireArguments().getBoolean("isPreviewMode");
                    BookmarkedLine savedBookmark = null;

                    // Outside preview the saved bookmark is read and any pending entry dropped; in
                    // preview no bookmark is read and the pending entry is kept.
                    if (!isPreviewMode) {
                        final String uniqueId = getUniqueIdFromInput();
                        savedBookmark = getBookmarkStrategy().apply(uniqueId).getBookmark();

                        /**
                         * The saved bookmark takes precedence over any pending shabad entry
                         */
                        mBaniEntryToSync = null;
                    }

                    final BookmarkedLine finalBookmark = savedBookmark;
                    final Activity activity = requireActivity();
                    activity.runOnUiThread(() -> {
                            try {
                                /**
                                 * In preview mode a pending shabad entry is brought to front first,
                                 * otherwise browse to the saved bookmark if any
                                 */
                                if (isPreviewMode) {
                                    // Returning here still runs the finally block, so the progress
                                    // dialog is dismissed in this case too.
                                    if (mBaniEntryToSync != null)  {
                                        bringShabadEntryToFront(mBaniEntryToSync);
                                        return;
                                    }
                                }

                                // A missing bookmark, or one the view cannot find on any page,
                                // falls back to index -1, the same call the open-from-begin menu
                                // item makes.
                                if (finalBookmark == null || !curlPageView.setCurrentPageContainingBookmark(finalBookmark)) {
                                    curlPageView.setCurrentIndex(-1);
                                }
                            } finally {
                                if (!isPreviewMode) {
                                    // Uses the bookmark, or the top line now showing; the session
                                    // only records the first start line it is given.
                                    onStartReadingSessionLine(finalBookmark == null ?
                                                              curlPageView.getTopBookmarkedLineInCurrentVisiblePage() : finalBookmark);
                                }

                                dismissProgressDialog();
                            }
                    });
                }
            });
            // Starting a curl clears any search marker; finishing one outside preview saves a
            // bookmark at the new top line and updates the tap bar.
            curlPageView.setPageCurlObserver(new CurlablePageView.PageCurlObserver() {
                @Override
                public void onCurlStart(final CurlablePageView pageView, final CurlablePageView.CurlTarget target) {
                    final Activity activity = requireActivity();
                    activity.runOnUiThread(() -> clearAnimation());
                }

                @Override
                public void onCurlFinish(final CurlablePageView pageView) {
                    if (!requireArguments().getBoolean("isPreviewMode")) {
                        final BookmarkedLine topBookmarkedLine =
                                pageView.getTopBookmarkedLineInCurrentVisiblePage();
                        final boolean onLastPage = pageView.isOnLastPage(topBookmarkedLine);
                        final PothiLightWeightBani lwPothiBani = getLoadedLightWeightBani();
                        final String uniqueid = lwPothiBani.getUniqueId();

                        saveBookmark(getBookmarkStrategy().apply(uniqueid),
                                     topBookmarkedLine,
                                     onLastPage && lwPothiBani.mIsPreCannedBani);
                        manageTapViewState(pageView);
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread because curl callbacks can arrive elsewhere; the bar is shown on the
     * last page of a pre-canned bani, and otherwise hidden and closed.
     */
    private void manageTapViewState(final CurlablePageView curlPageView) {
        final Activity activity = requireActivity();
        activity.runOnUiThread(() -> {
            if (mTapBarMenu != null) {
                if (curlPageView.isCurrentPageTheLastPage() && getLoadedLightWeightBani().mIsPreCannedBani) {
                    mTapBarMenu.setVisibility(View.VISIBLE);
                } else {
                    mTapBarMenu.setVisibility(View.GONE);

                    if (mTapBarMenu.isOpened())
                        mTapBarMenu.close();
                }
            }
        });

    }

    /**
     * Visibility depends on whether the last row is on screen: first 40, visible 10, total 50
     * gives 50, so the bar shows for a pre-canned bani; an empty list gives 0 equal to 0 as well.
     */
    private void manageTapViewState(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mTapBarMenu != null) {
                    final int lastItem = firstVisibleItem + visibleItemCount;

                    if (lastItem == totalItemCount && getLoadedLightWeightBani() != null && getLoadedLightWeightBani().mIsPreCannedBani) {
                        mTapBarMenu.setVisibility(View.VISIBLE);
                    } else {
                        mTapBarMenu.setVisibility(View.GONE);

                        if (mTapBarMenu.isOpened())
                            mTapBarMenu.close();
                    }
                }
            }
        });
    }

    /**
     * Runs queued loads once the fragment has started, then clears them so a restart does not load
     * twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        for(final Runnable action : mDeferredActionsQueue) {
            action.run();
        }

        mDeferredActionsQueue.clear();
    }

    /**
     * Sets up the view to a given page and selects a given bookmark if need be
     */
    private void loadCurlViewWithBani(final CurlablePageView pageView,
                                      final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener metaApplyListener,
                                      final long showProgressWithDelayMillis) {
        // Without page dimensions the curl view cannot lay out pages yet, so nothing is loaded.
        if (pageView.getPageDimension() == null) {
            return;
        }

        // On newer versions the thread pool lets this load run beside other tasks; older versions
        // use the default executor.
        AsyncTask<Void,Integer,Void> CurlViewLoaderAsyncTask =
                new CurlViewLoaderAsyncTask(this, pageView, metaApplyListener, showProgressWithDelayMillis);

        if (BackwardsCompatibility.isHoneycombOrLater()) {
            CurlViewLoaderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            CurlViewLoaderAsyncTask.execute();
        }
    }

    /**
     * Holds the fragment and view weakly so a running load does not keep them alive; the provider
     * and unique id are captured at construction, so a later argument change does not alter which
     * bookmark is read.
     */
    private static class CurlViewLoaderAsyncTask extends AsyncTask<Void, Integer, Void> {
        private final WeakReference<PothiBaniViewFragment> fragmentWeakReference;
        private final WeakReference<CurlablePageView>      curlPageViewWeakReference;
        private final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
        private final long                                 showProgressWithDelayMillis;
        private final ContinuousBitmapProvider bitmapProvider;
        private final String uniqueBaniId;

        public CurlViewLoaderAsyncTask(final PothiBaniViewFragment fragment,
                                              final CurlablePageView curlPageView,
                                              final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener listener,
                                              final long showProgressWithDelayMillis) {
            fragmentWeakReference       = new WeakReference<>(fragment);
            curlPageViewWeakReference   = new WeakReference<>(curlPageView);

            this.srcMetaApplyListener       = listener;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
            this.bitmapProvider = (ContinuousBitmapProvider)curlPageView.getBitmapProvider();
            this.uniqueBaniId = fragment.getUniqueIdFromInput();
        }

        private Optional<PothiBaniViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get());
        }

        private Optional<CurlablePageView> getView() {
            return Optional.ofNullable(curlPageViewWeakReference.get());
        }

        @Override
        protected void onPreExecute() {
            // The delay lets a fast load finish before the dialog appears.
            getFragment().ifPresent(fragment -> fragment.showProgressDialog(showProgressWithDelayMillis));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Position priority: a saved top line, then the saved bookmark outside preview, then
            // the start; preview mode, no bookmark or a collected fragment all end in the start.
            final SearchMeta meta = (srcMetaApplyListener != null) ? srcMetaApplyListener.getSearchMetaToApply() : null;
            final PothiLine topLine = (meta != null) ? (PothiLine) meta.getTopLineInVisiblePage() : null;

            if (topLine != null) {
                bitmapProvider.positionGivenLine(topLine);
                getView().ifPresent(view -> view.setCurrentPageContainingLine(topLine));
            }
            else {
                getFragment()
                    .map(fragment -> !fragment.requireArguments().getBoolean("isPreviewMode") ?
                                    fragment.getBookmarkStrategy().apply(uniqueBaniId).getBookmark() : null)
                    .map(bookmark -> {
                        // The provider is positioned before the view so the pages the view asks
                        // for already contain the bookmarked line.
                        bitmapProvider.positionGivenLine(bookmark.mLine);
                        getView().ifPresent(view -> view.setCurrentPageContainingBookmark(bookmark));
                        return bookmark;
                    })
                    .orElseGet(() -> {
                        bitmapProvider.positionHome();
                        getView().ifPresent(view -> view.setCurrentIndex(-1));
                        return null;
                    });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread and only if the fragment is still referenced.
            getFragment().ifPresent(fragment -> fragment.onPostCurlViewLoaderExecute());
        }
    }

    /**
     * Loads the bani through the fragment's iterator off the UI thread; the search meta is read in
     * the constructor on the calling thread.
     */
    private static class ListViewLoaderAsyncTask extends AsyncTask<Void, Integer, PothiBani> {
        final WeakReference<PothiBaniViewFragment> fragmentWeakReference;
        final WeakReference<ListView>        listViewWeakReference;
        final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
        final SearchMeta searchMeta;
        private final long showProgressWithDelayMillis;

        public ListViewLoaderAsyncTask(final PothiBaniViewFragment fragment,
                                              final ListView listView,
                                              final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener listener,
                                              final long showProgressWithDelayMillis) {
            fragmentWeakReference        = new WeakReference<>(fragment);
            listViewWeakReference        = new WeakReference<>(listView);

            this.srcMetaApplyListener    = listener;
            this.showProgressWithDelayMillis = showProgressWithDelayMillis;
            this.searchMeta = (srcMetaApplyListener != null) ? srcMetaApplyListener.getSearchMetaToApply() : null;
        }

        private Optional<PothiBaniViewFragment> getFragment() {
            return Optional.ofNullable(fragmentWeakReference.get());
        }

        private Optional<ListView> getView() {
            return Optional.ofNullable(listViewWeakReference.get());
        }


        @Override
        protected void onPreExecute() {
            getFragment().ifPresent(fragment -> fragment.showProgressDialog(showProgressWithDelayMillis));
        }

        @Override
        protected PothiBani doInBackground(Void... params) {
            // Gives null when the fragment is gone; the iterator result is cast to PothiBani.
            return getFragment()
                    .map(fragment -> (PothiBani) fragment.mBaniIterator.get())
                    .orElse(null);
        }
        @Override
        protected void  onPostExecute(final PothiBani loadedBani) {
            // A null bani skips the whole post-load step, including the dialog dismissal that step
            // performs.
            if (loadedBani != null) {
                getFragment().ifPresent(fragment -> getView().ifPresent(view -> fragment.onPostListViewLoaderExecute(view,
                        loadedBani, searchMeta)));
            }
        }
    }

    /**
     * Finishes the view load to a given page and selects a given bookmark if need be
     */
    private void onPostListViewLoaderExecute(final ListView listView, final PothiBani loadedBani, final SearchMeta srcMeta) {

        // Views are only updated while the fragment is resumed; in any state the progress dialog
        // is dismissed at the end.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            final Context context = requireActivity().getApplicationContext();
            final GurbaniSearchApplication application = (GurbaniSearchApplication) context;

            ViewCompat.setNestedScrollingEnabled(listView, true);

            final LineListViewAdaptor<PothiLine> listViewAdaptor = getListViewAdaptor(context,
                    getTranslationContext(application),
                    loadedBani.getLines(), loadedBani.getUniqueId());

            final boolean isPreviewMode = requireArguments().getBoolean("isPreviewMode");

            // Bookmarking in the adapter is off in preview mode.
            listViewAdaptor.enableBookmark(!isPreviewMode);

            listView.setAdapter(listViewAdaptor);

            // Outside preview any pending entry is dropped so the bookmark wins.
            mBaniEntryToSync = isPreviewMode ? mBaniEntryToSync : null;

            final PothiLine topLine = (PothiLine) ((srcMeta != null) ? srcMeta.getTopLineInVisiblePage() : null);
            // Priority: a pending entry, then a saved top line, then the bookmark; the first two
            // skip the bookmark scroll.
            if (mBaniEntryToSync != null) {
                bringShabadEntryToFront(mBaniEntryToSync);
            } else if (topLine != null) {
                int pos = listViewAdaptor.getPosition(topLine);
                if (pos > -1) {
                    // A relative offset restores a partly scrolled row, e.g. a saved offset of
                    // -120 puts the row 120 pixels above the list top; an absolute flag just
                    // selects the row.
                    if (!srcMeta.isScrollOffsetAbsolute())
                        listView.setSelectionFromTop(pos, srcMeta.getScrollY());
                    else
                        listView.setSelection(pos);
                }

                if (!isPreviewMode) {
                    final BookmarkedLine bookmark = getBookmarkStrategy()
                            .apply(loadedBani.getUniqueId()).getBookmark();

                    onStartReadingSessionLine(bookmark);

                    final PothiLine bookmarkedLine = bookmark == null ? null : (PothiLine) bookmark.mLine;

                    // The bookmark is only highlighted when its line is in this list, since the
                    // adapter gives -1 for an unknown line.
                    if (bookmarkedLine != null && listViewAdaptor.getPosition(bookmarkedLine) > -1) {
                        listViewAdaptor.setBookMarkPosition(bookmarkedLine);
                    }
                }
            } else if (!isPreviewMode) {
                final BookmarkedLine bookmark = getBookmarkStrategy()
                        .apply(loadedBani.getUniqueId()).getBookmark();

                onStartReadingSessionLine(bookmark);

                final PothiLine bookmarkedLine = bookmark == null ? null : (PothiLine) bookmark.mLine;
                // With no bookmark the list stays at its first row.
                if (bookmarkedLine != null) {
                    listViewAdaptor.setBookMarkPosition(bookmarkedLine);

                    final int pos = listViewAdaptor.getPosition(bookmarkedLine);
                    if (pos > -1)
                        listView.setSelection(pos);
                }
            }

            // Records the first visible line as the session start; when a bookmark was given
            // earlier, the session keeps that earlier line.
            if (listViewAdaptor.getCount() > 0 && !isPreviewMode) {
                final Line topLineInList = (Line) listViewAdaptor.getItem(mListView.getFirstVisiblePosition()
                );
                onStartReadingSessionLine(new BookmarkedLine(topLineInList, "")
                );
            }

            final Activity activity = getActivity();
            if (activity != null) {
                // Lets the host rebuild its menu now that the loaded content is known.
                activity.invalidateOptionsMenu();
            }
        }

        dismissProgressDialog();
    }

    /**
     * Curl loads only refresh the menu while resumed, and always dismiss the progress dialog.
     */
    private void onPostCurlViewLoaderExecute() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            requireActivity().invalidateOptionsMenu();
        }

        dismissProgressDialog();
    }

    /**
     * Uses the searching text as the progress message.
     */
    final void showProgressDialog(final long showProgressWithDelayMillis) {
        final Context context = requireContext();
        showProgressDialog(context.getResources().getText(R.string.searching), showProgressWithDelayMillis);
    }

    /**
     * A delay of zero puts the show message at the front of the queue; any other delay, e.g. 500,
     * shows the dialog after 500 ms unless dismissProgressDialog runs first.
     */
    protected final void showProgressDialog(final CharSequence message, final long showProgressWithDelayMillis) {

        // Message 1 shows the progress dialog
        if (0 != showProgressWithDelayMillis) {
            mPrivateHandler.sendMessageDelayed(mPrivateHandler.obtainMessage(1,
                    message),
                    showProgressWithDelayMillis);
        } else {
            mPrivateHandler.sendMessageAtFrontOfQueue(mPrivateHandler.obtainMessage(1,
                                                                                    message));
        }
    }

    /**
     * Removing pending show messages means a load that ends before its delay never flashes a
     * dialog.
     */
    protected final void dismissProgressDialog() {
        // Drop any pending show request (1) and dismiss (2)
        mPrivateHandler.removeMessages(1);
        mPrivateHandler.sendMessageAtFrontOfQueue(mPrivateHandler.obtainMessage(2));
    }

    /**
     * Reloads with no progress delay.
     */
    public void reloadShabad(final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener) {
        reloadShabad(srcMetaApplyListener, 0);
    }

    /**
     * Reloads the content of the view by using the shared cache mechanism
     */
    public void reloadShabad(final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                             final long showProgressWithDelayMillis) {

        // Each path re-runs the loader task for the active view, and the iterator serves the
        // content it holds.
        if (isCurlViewEnabled()) {
            loadCurlViewWithBani(mCurlView, srcMetaApplyListener, showProgressWithDelayMillis);
        } else {
            loadViewWithBani(mListView, srcMetaApplyListener, showProgressWithDelayMillis);
        }
    }

    /**
     * Sets up the view to a given page and selects a given bookmark if need be
     */
    private void loadViewWithBani(final ListView listView,
            final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener metaApplyListener,
                                  final long showProgressWithDelayMillis) {


        // Same executor choice as the curl loader.
        AsyncTask<Void,Integer,PothiBani> listViewLoadAsyncTask =
                new ListViewLoaderAsyncTask(this, listView, metaApplyListener, showProgressWithDelayMillis);

        if (BackwardsCompatibility.isHoneycombOrLater()) {
            listViewLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            listViewLoadAsyncTask.execute();
        }
    }

    /**
     * Captures the current position so it can be restored later; the curl view saves only its top
     * line, while the list also saves font scale and the first row's top offset.
     */
    public SearchMeta getSearchMetaForCurrentPosition(final Line startingLine) {

        int scrollY = 0;
        float srcScale = 1.0f;
        PothiLine topLineInVisiblePage = null;

        if (isCurlViewEnabled()) {
            topLineInVisiblePage = (PothiLine) mCurlView.getTopLineInCurrentVisiblePage();
        } else {
            final ListView listView = mListView;
            final Adapter adapter = listView.getAdapter();

            if (adapter != null) {
                if (adapter instanceof LineListViewAdaptor<?>) {
                    srcScale = ((LineListViewAdaptor<PothiLine>) adapter).getFontScale();
                }

                topLineInVisiblePage = (PothiLine) adapter.getItem(listView.
                        getFirstVisiblePosition());
            }

            // The first child's top is zero or negative when the row is partly scrolled off, and
            // becomes the offset passed to setSelectionFromTop on restore.
            scrollY = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
        }

        // When no top line is found the starting line is used instead; the offset is saved as
        // relative.
        return new SearchMeta(startingLine,
                              topLineInVisiblePage != null ? topLineInVisiblePage : startingLine,
                              srcScale, 0, scrollY, false, null);
    }

    /**
     * An open popup is dismissed without animation and rebuilt on the same content view, then
     * reopened so the search stays on screen; the marker is cleared in every case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mSearchPopupWindow != null && mSearchPopupWindow.isShowing() && getLoadedLightWeightBani() != null) {
            mSearchPopupWindow.setAnimStyle(0);
            mSearchPopupWindow.dismiss();

            Set<SearchPopupWindow.CustomSearchPlugin> customSearches = new HashSet<>();

            customSearches.add(mFirstCharSearchPlugin);
            customSearches.add(mWordSearchPlugin);

            if (isCurlViewEnabled()) {
                customSearches.add(mPageSearchPlugin);
            }

            // This popup is keyed by the prefix plus the loaded bani's id, while onSearchRequested
            // keys it by getUniqueIdFromInput.
            mSearchPopupWindow = new SearchPopupWindow(mContentLayout,
                    isCurlViewEnabled() ? mCurlView : mListView,
                    mEditorActionListener,
                    customSearches,
                    getUniquePrefix() + getLoadedLightWeightBani().getId(),
                    null, null);


            mSearchPopupWindow.onSearchRequested(false);
        }

        clearAnimation();
    }

    /**
     * Stops the pulse and hides the holding frame so the marker no longer covers the page.
     */
    final void clearAnimation() {
        mSearchMarkerView.clearAnimation();
        mAnimationHoldingFrame.setVisibility(View.GONE);
    }

    /**
     * Saves the current position with no starting line, plus the reading session; initView and
     * onPreCreate read them back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        final SearchMeta  savedSearchMeta = getSearchMetaForCurrentPosition(null);

        savedInstanceState.putSerializable("com.search.gurbani.ui.intent_data.PothiBaniViewFragment.lastOpenStateMeta", savedSearchMeta);
        savedInstanceState.putSerializable("com.search.gurbani.ui.intent_data.PothiBaniViewFragment.KEY_READING_SESSION", readingSession);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Starts a new search
     */
    public boolean onSearchRequested() {
        // In preview mode search is refused and false is returned; otherwise a new popup is built
        // each time, carrying over the previous query when one existed.
        if (!requireArguments().getBoolean("isPreviewMode")) {
            final View viewToOperateOn = isCurlViewEnabled() ? mCurlView : mListView;

            if (mSearchPopupWindow == null) {
                Set<SearchPopupWindow.CustomSearchPlugin> customSearches = new HashSet<>();

                customSearches.add(mFirstCharSearchPlugin);
                customSearches.add(mWordSearchPlugin);

                if (isCurlViewEnabled()) {
                    customSearches.add(mPageSearchPlugin);
                }

                mSearchPopupWindow = new SearchPopupWindow(mContentLayout, viewToOperateOn, mEditorActionListener, customSearches, getUniqueIdFromInput(), null, null);
            } else {
                final String oldQuery = mSearchPopupWindow.getQueryString();
                Set<SearchPopupWindow.CustomSearchPlugin> customSearches = new HashSet<>();

                customSearches.add(mFirstCharSearchPlugin);
                customSearches.add(mWordSearchPlugin);

                if (isCurlViewEnabled()) {
                    customSearches.add(mPageSearchPlugin);
                }

                mSearchPopupWindow = new SearchPopupWindow(mContentLayout, viewToOperateOn, mEditorActionListener, customSearches, getUniqueIdFromInput(), null, null);

                mSearchPopupWindow.setQueryString(oldQuery);
            }

            mSearchPopupWindow.onSearchRequested(false);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Preview mode shows no options menu.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (!requireArguments().getBoolean("isPreviewMode"))
            inflater.inflate(R.menu.sunder_gutka_options_menu, menu);
    }

    /**
     * Handles search, sharing the loaded bani from the active view, and returning to the start;
     * any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
        boolean result = false;
        int i = item.getItemId();
        if (i == R.id.search_option) {
            onSearchRequested();
            result = true;
        } else if (i == R.id.share_bani) {
            final View viewToShare = isCurlViewEnabled() ? mCurlView : mListView;
            ShareBani.shareBani(requireActivity(), getTranslationContext(application), viewToShare, getLoadedBani());
            result = true;
        } else if (i == R.id.open_from_begin) {
            // Curl mode moves the provider home and then resets the view index, the same pair used
            // when the loader finds no bookmark.
            if (isCurlViewEnabled()) {
                ((ContinuousBitmapProvider) mCurlView.getBitmapProvider()).positionHome();
                mCurlView.setCurrentIndex(-1);
            } else {
                final ListAdapter adapter = mListView.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    mListView.setSelection(0);
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Delegates to the listener, so it fails if called before onAttach or after onDetach.
     */
    private boolean isCurlViewEnabled() {
        return mListener.isCurlViewEnabled();
    }

    /**
     * Forwards handler messages to the fragment while it is still referenced, and returns true
     * from storeMessage for every message.
     */
    private static class MyHandler extends PauseHandler {
        private final WeakReference<PothiBaniViewFragment> mFragment;

        MyHandler(final PothiBaniViewFragment frag) {
            super();
            mFragment = new WeakReference<>(frag);
        }

        @Override
        public void processMessage(Message msg) {
            final PothiBaniViewFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }


    }


    /**
     * Message 1 shows the progress dialog with the text in obj, 2 dismisses it, 5 shows the media
     * alert; any other value is ignored.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Dismiss progress dialog
            case 2:
                ProgressDialogFragment.dismissProgressDialog(getChildFragmentManager());
                break;

            // Show progress dialog
            case 1:
                final CharSequence charSequence = (CharSequence) msg.obj;
                ProgressDialogFragment.showProgressDialog(getChildFragmentManager(), charSequence);
                break;

            // Media not mounted
            case 5: {
                final Resources resources = getResources();
                final String message = resources.getString(R.string.alert_message_media_not_mounted);
                showAlert(message);

                break;
            }

            default:
                break;
        }
    }

    /**
     * Show a dialog box with Alert message
     */
    protected void showAlert(final String message) {
        // The alert cannot be cancelled; its only button finishes the hosting activity.
        final AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_title_incorrect_input));
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok),
                (DialogInterface.OnClickListener) (dialog, which) -> requireActivity().finish());
        alertDialog.show();
    }


    /**
     * Inner class so loading can write the loaded bani back into the fragment arguments.
     */
    private class PreviewBaniIterator extends BaniIterator {

        private PothiBani mPreviewBani;
        private boolean mIsPreviewMode;

        PreviewBaniIterator(final Context context,
                                   final Handler privateHandler,
                                   final IEntity entityProvider,
                                   final DataSource dataSource,
                                   final boolean isPreviewMode) {
            super(context, privateHandler, entityProvider, dataSource);
            mIsPreviewMode = isPreviewMode;
        }

        /**
         * Copies the preview bani and flag onto the base class copy so the copy loads the same
         * content.
         */
        @Override
        public LineGroupIterator deepCopy() {
            PreviewBaniIterator copy = (PreviewBaniIterator) super.deepCopy();

            copy.mPreviewBani = mPreviewBani;
            copy.mIsPreviewMode = mIsPreviewMode;

            return copy;
        }

        /**
         * For the two pothi data sources the bani comes from the preview bani, an empty
         * placeholder, the shared cache, or the database; other sources use the base loading.
         */
        @Override
        protected @NonNull
        LineGroup<? extends Line> loadLineGroup(final IEntity provider, final DataSource dataSource, LineGroupIterator.AsyncProcessingType asyncProcessingType) {
            if (DataSource.POTHI_COMPILED_BANI == dataSource || DataSource.SUNDERGUTKA_PRECOMPILED_POTHI_BANI ==
                                                                dataSource) {
                final IEntity lwBaniIdProvider = (mPreviewBani != null) ? mPreviewBani : provider;

                final PothiBani bani;
                // A preview bani is returned as is; the "-1" id without one gives an empty
                // PothiBani, so no database query runs.
                if ("-1".contentEquals(lwBaniIdProvider.getId()) || mPreviewBani != null) {
                    bani = (mPreviewBani != null) ?  mPreviewBani : new PothiBani("-1", "-1", "");
                } else {
                    final GurbaniSearchApplication application = (GurbaniSearchApplication) mContext.getApplicationContext();
                    final CachePool pothiBaniCache = application.getBaniCache();

                    // The cache key comes from getKey for the id and data source, so the two
                    // sources never share an entry.
                    final String uniqueCacheKey = getKey(lwBaniIdProvider.getId(), dataSource);

                    PothiBani cachedBani = (PothiBani) pothiBaniCache.get(uniqueCacheKey);
                    if (cachedBani == null) {
                        final AbstractPothiDatabaseHelper dbSQLHelper = (DataSource.POTHI_COMPILED_BANI == dataSource) ?
                                application
                                        .getPothiDBSQLHelper() : application.getSunderGutkaDBSQLHelper();
                        final GurbaniSearcherSQLiteDatabase database = dbSQLHelper.getGurbaniSearcherSQLiteDatabase(dbSQLHelper.getReadableDatabase());
                        final CompiledBaniDatabaseManager compiledBaniDatabaseManager = new
                                CompiledBaniDatabaseManager(mContext);
                        // On a cache miss the bani is read from the database, passing the negated
                        // preview flag, and stored with putIfAbsent so an entry added meanwhile is
                        // kept.
                        cachedBani = compiledBaniDatabaseManager.getPothiCompiledBani(database, lwBaniIdProvider
                                .getId(), !mIsPreviewMode);

                        pothiBaniCache.putIfAbsent(uniqueCacheKey, cachedBani);
                    }
                    bani = cachedBani;
                }
                // Writing the lightweight bani back lets getLoadedLightWeightBani and
                // getBaniIdFromInput follow what was loaded.
                requireArguments().putSerializable("baniToRender", bani.getLightWeightBani());
                return bani;
            }

            return super.loadLineGroup(provider, dataSource, asyncProcessingType);
        }

        /**
         * Resets the base iterator before storing the bani, so the next load returns this bani.
         */
        void setPreviewBani(final PothiBani baniToRender) {
            offlineReset();

            mPreviewBani = baniToRender;
        }
    }

    /**
     * Each translation builds its preference key as the setting key, then the postfix (empty when
     * absent), then "_" and the bani id unless the id is EMPTY_ID; e.g. postfix "_g" and id "42"
     * add "_g_42".
     */
    @Override
    public String getKey(Resources r, AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation) {
        final String baniId = getBaniIdFromInput();

        if (baniId != null) {

            String key;

            switch (translation) {
                case ENGLISH_TRANSLITERATION:
                    key = r
                            .getString(R.string.key_settings_eng_transliteration) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                case ENGLISH:
                    key = r
                            .getString(R.string.key_settings_eng_translation) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                case PUNJABI_TRANSLATION:
                    key = r
                            .getString(R.string.key_settings_punjabi_regular_translation) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                case PUNJABI_TEEKA:
                    key = r
                            .getString(R.string.key_settings_punjabi_teeka) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                case FARIDKOT_TEEKA:
                    key = r
                            .getString(R.string.key_settings_faridkot_teeka) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                case HINDI_TRANSLATION:
                    key = r
                            .getString(R.string.key_settings_hindi_regular_translation) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                case HINDI_TEEKA:
                    key = r
                            .getString(R.string.key_settings_hindi_teeka) +
                            requireArguments().getString("preference_key_postfix", "");

                    if (!EMPTY_ID.equals(baniId))
                        key = key + "_" + baniId;

                    return key;

                // Unlisted translations, and a null bani id, end in a RuntimeException.
                default:
                    throw new RuntimeException("Translation Type " + translation + " not supported");

            }
        }

        throw new RuntimeException("Translation Type " + translation + " not supported");
    }

    /**
     * Returns the cached context when one exists; each flag inside is computed on first use and
     * then kept.
     */
    @Override
    public TranslationContext getTranslationContext(final GurbaniSearchApplication application) {
        if (translationContext != null) {
            return translationContext;
        }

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
                // Enabled only when a bani id exists, the argument flag allows it and the shared
                // preference under getKey is true; the result is cached in the Boolean field.
                if (isEnglishTranslationEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isEngTranslationEnabledForCurrentUser()) {
                        isEnglishTranslationEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH),
                                        false);
                    } else {
                        isEnglishTranslationEnabled = Boolean.valueOf(false);
                    }
                }
                return isEnglishTranslationEnabled.booleanValue();
            }

            @Override
            public boolean isEnglishTransliterationEnabled() {
                if (isEnglishTransliterationEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isEngTransliterationEnabledForCurrentUser()) {
                        isEnglishTransliterationEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH_TRANSLITERATION),
                                        false);
                    } else {
                        isEnglishTransliterationEnabled = Boolean.valueOf(false);
                    }
                }
                return isEnglishTransliterationEnabled.booleanValue();
            }

            @Override
            public boolean isPunjabiRegularTranslationEnabled() {
                if (isPunjabiRegularTranslationEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isPunjabiRegularTranslationEnabledForCurrentUser()) {
                        isPunjabiRegularTranslationEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TRANSLATION),
                                        false);
                    } else {
                        isPunjabiRegularTranslationEnabled = Boolean.valueOf(false);
                    }
                }

                return isPunjabiRegularTranslationEnabled.booleanValue();
            }

            @Override
            public boolean isPunjabiTeekaEnabled() {
                if (isPunjabiTeekaEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isPunjabiTeekaEnabledForCurrentUser()) {
                        isPunjabiTeekaEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TEEKA),
                                        false);
                    } else {
                        isPunjabiTeekaEnabled = Boolean.valueOf(false);
                    }
                }

                return isPunjabiTeekaEnabled.booleanValue();
            }

            @Override
            public boolean isFaridkotTeekaEnabled() {
                if (isFaridkotTeekaEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isFaridkotTeekaEnabledForCurrentUser()) {
                        isFaridkotTeekaEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.FARIDKOT_TEEKA),
                                        false);
                    } else {
                        isFaridkotTeekaEnabled = Boolean.valueOf(false);
                    }
                }

                return isFaridkotTeekaEnabled.booleanValue();
            }

            @Override
            public boolean isHindiRegularTranslationEnabled() {
                if (isHindiRegularTranslationEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isHindiRegularTranslationEnabledForCurrentUser()) {
                        isHindiRegularTranslationEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TRANSLATION),
                                        false);
                    } else {
                        isHindiRegularTranslationEnabled = Boolean.valueOf(false);
                    }
                }

                return isHindiRegularTranslationEnabled.booleanValue();
            }

            @Override
            public boolean isHindiTeekaEnabled() {
                if (isHindiTeekaEnabled == null) {
                    final String baniId = getBaniIdFromInput();
                    if (baniId != null && isHindiTeekaEnabledForCurrentUser()) {
                        isHindiTeekaEnabled = application.getSharedPreferences()
                                .getBoolean(getKey(application.getResources(), AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TEEKA),
                                        false);
                    } else {
                        isHindiTeekaEnabled = Boolean.valueOf(false);
                    }
                }

                return isHindiTeekaEnabled.booleanValue();
            }

            // Overwrites the cached flag in memory only, without writing shared preferences;
            // unlisted translations are ignored.
            @Override
            public void onChanged(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation, boolean enabled) {
                switch (translation) {
                    case ENGLISH_TRANSLITERATION:
                        isEnglishTransliterationEnabled = enabled;
                        break;

                    case ENGLISH:
                        isEnglishTranslationEnabled = enabled;
                        break;

                    case PUNJABI_TRANSLATION:
                        isPunjabiRegularTranslationEnabled = enabled;
                        break;

                    case PUNJABI_TEEKA:
                        isPunjabiTeekaEnabled = enabled;
                        break;

                    case FARIDKOT_TEEKA:
                        isFaridkotTeekaEnabled = enabled;
                        break;

                    case HINDI_TRANSLATION:
                        isHindiRegularTranslationEnabled = enabled;
                        break;

                    case HINDI_TEEKA:
                        isHindiTeekaEnabled = enabled;
                        break;

                    default:
                        break;
                }
            }
        };

        return translationContext;
    }

    /**
     * Argument flags set by the factories; a missing key reads as false.
     */
    public boolean isEngTransliterationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isEngTransliterationEnabled", false);
    }

    public boolean isEngTranslationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isEngTransEnabled", false);
    }

    public boolean isPunjabiRegularTranslationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isPunjabiTransEnabled", false);
    }

    public boolean isPunjabiTeekaEnabledForCurrentUser() {
        return requireArguments().getBoolean("isPunjabiTeekaEnabled", false);
    }

    /**
     * These three read without an explicit default, which Bundle also treats as false.
     */
    public boolean isFaridkotTeekaEnabledForCurrentUser() {
        return requireArguments().getBoolean("isFaridkotTeekaEnabled");
    }

    public boolean isHindiRegularTranslationEnabledForCurrentUser() {
        return requireArguments().getBoolean("isHindiTransEnabled");
    }

    public boolean isHindiTeekaEnabledForCurrentUser() {
        return requireArguments().getBoolean("isHindiTeekaEnabled");
    }

    /**
     * Only the first line reported after the session starts is kept, together with the time it was
     * recorded.
     */
    final void onStartReadingSessionLine(final BookmarkedLine uiLine) {

        if (readingSession.getStartLine() == null) {
            readingSession.startLine(uiLine);
            readingSession.startTime(new Date());
        }
    }

    /**
     * Updates the session end line, time and last-page flag, then hands the whole session to the
     * strategy.
     */
    final void saveBookmark(final BookmarkStrategy strategy,
                                         final BookmarkedLine uiLine,
                                         final boolean onLastPage) {

        readingSession.endLine(uiLine);
        readingSession.endTime(new Date());
        readingSession.onLastPage(onLastPage);

        strategy.onSaveBookmark(readingSession);
    }

    /**
     * Factory method to return the correct list view display for a given screen
     */

    private @NonNull
    LineListViewAdaptor<PothiLine> getListViewAdaptor(final Context context,
                                                        final TranslationContext translationContext,
                                                        final List<PothiLine> lines,
                                                        final String lineGroupUniqueId) {

        // Both bookmark callbacks build their strategy for the line group id given when the
        // adapter was created.
        return new LineListViewAdaptor<PothiLine>(context, translationContext, lines, lineGroupUniqueId, new LineListViewAdaptor.OnBookmarkedListener<PothiLine>() {
            @Override
            public void onClearBookmark(final Context context, final String uniqueId) {
                getBookmarkStrategy().apply(lineGroupUniqueId).onClearBookmark();
            }
            @Override
            public void onSaveBookmark(final Context context, final String uniqueId, final PothiLine pothiLine, final boolean onLastPage) {
                saveBookmark(getBookmarkStrategy().apply(lineGroupUniqueId), new BookmarkedLine(pothiLine, ""), onLastPage);
            }
        });
    }

    /**
     * Factory for getting correct STrategy instance
     */
    final Function<String, BookmarkStrategy> getBookmarkStrategy() {
        // Each apply builds a new strategy for the given id; bookmarks are removed automatically
        // on the last page only in curl mode.
        return (uniqueId) -> BookmarkStrategyBuilder.newBuilder()
                                .context(requireContext())
                                .uniqueId(uniqueId)
                                .autoRemoveBookmarkOnLastPage(isCurlViewEnabled())
                                .build();
    }
}
