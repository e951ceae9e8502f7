/*
 * Shows a list of compiled banis loaded in the background from one of two databases, in a reading
 * mode or a manage mode chosen by the fragment arguments. A loader fills the list adapter. In
 * manage mode the list allows several checked rows and dragging, and the checked rows drive a
 * contextual action mode whose edit, delete and regenerate actions go to the host's listener. Drag
 * reorders and deletes are announced through a local broadcast, and every attached instance, this
 * one included, reacts by marking its loader's content as changed so the list reloads. The
 * receiver is registered in onActivityCreated and unregistered in onDetach, and the loader uses id
 * 1, which refreshLoaders looks up again.
 */
package com.search.gurbani.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.adaptors.PothiBanisArrayAdapter;
import com.search.gurbani.database.AbstractPothiDatabaseHelper;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.CompiledBaniDatabaseManager.PothiCompiledBaniType;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.views.TouchListView;

import java.util.ArrayList;
import java.util.List;

public class PothiBaniListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<PothiLightWeightBani>> {

    /**
     * Action string used both to send and to filter the local broadcast; sending it makes every
     * attached list fragment reload its data.
     */
    public static final String DATA_CHANGED_FILTER_ACTION =
            "com.search.gurbani.ui.fragments.pothiBaniListChangedFilter";

    public static final String KEY_DATA_CHANGED_BANI =
            "com.search.gurbani.ui.fragments.pothiBaniListChangedFilter.baniKey";


    /**
     * Stores the three flags in the argument bundle. Nearly every callback reads them back with
     * requireArguments, which throws when no arguments were set, so the fragment needs this bundle
     * or an equivalent one.
     */
    public static PothiBaniListFragment newInstance(boolean isManageMode, boolean showPreCannedBanis,
                                                    boolean enableEditForPreCannedBanis) {
        final Bundle args = new Bundle();
        final PothiBaniListFragment fragment = new PothiBaniListFragment();
        args.putBoolean("isManageMode", isManageMode);
        args.putBoolean("isPreCannedBanisMode", showPreCannedBanis);
        args.putBoolean("enableEditForPreCannedBanis", enableEditForPreCannedBanis);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the three-flag factory, with editing of pre-canned banis left off.
     */
    public static PothiBaniListFragment newInstance(boolean isManageMode, boolean showPreCannedBanis) {
        return newInstance(isManageMode, showPreCannedBanis, false);
    }

    /**
     * Host callbacks. The fragment only reports actions through them; it does not write to the
     * database itself.
     */
    public interface OnPothiBaniListSelectedListener {
        void onOpenBani(PothiLightWeightBani bani);

        boolean onEditBani(PothiLightWeightBani bani);

        void onAddBani();

        void onRegenBanis(List<PothiLightWeightBani> banisList);

        void onDeleteBanis(List<PothiLightWeightBani> banisList);
    }

    /**
     * Null until onAttach takes the host activity; every use checks for null first.
     */
    private OnPothiBaniListSelectedListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is adopted as listener only when none is set yet. A host that does not
        // implement the interface gets a ClassCastException with a clearer message.
        try {
            if (mListener == null) {
                setFragmentListener((OnPothiBaniListSelectedListener) context);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnPothiBaniListSelectedListener or an Explicit Listener needs to be supplied");
        }
    }

    private void setFragmentListener(@Nullable OnPothiBaniListSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Static, so it is shared by all instances and fetched only once, from the first activity that
     * reaches onActivityCreated; onDataChanged relies on it being set by then.
     */
    private static LocalBroadcastManager mBroadcastManager = null;
    private BroadcastReceiver mDataChangedReceiver;

    @Override
    public void onDetach() {
        super.onDetach();

        // After detaching, this instance no longer reloads on data-change broadcasts.
        if (mBroadcastManager != null) {
            mBroadcastManager.unregisterReceiver(mDataChangedReceiver);
            mDataChangedReceiver = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mBroadcastManager == null) {
            mBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        }

        // A new receiver is built on each onActivityCreated. It also catches the broadcasts this
        // fragment sends itself, so a local delete or reorder reloads this list too.
        mDataChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PothiBaniListFragment.DATA_CHANGED_FILTER_ACTION.contentEquals(intent.getAction())) {
                    refreshLoaders();
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter(PothiBaniListFragment.DATA_CHANGED_FILTER_ACTION);
        mBroadcastManager.registerReceiver(mDataChangedReceiver, intentFilter);

        // The cast relies on the layout from onCreateView putting a TouchListView at
        // android.R.id.list.
        final TouchListView touchListView = (TouchListView) getListView();

        // Starts with an empty adapter so the list has one before the loader delivers;
        // onLoadFinished replaces it.
        final List<PothiLightWeightBani> banisList = new ArrayList<>();
        final PothiBanisArrayAdapter<PothiLightWeightBani> adapter = new PothiBanisArrayAdapter<PothiLightWeightBani>(
                requireActivity(), R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout,
                R.id.line_item_gurmukhi_text_view, R.id.line_item_hindi_text_view, R.id.line_item_check_box_view,
                requireArguments().getBoolean("isPreCannedBanisMode"), requireArguments().getBoolean("isManageMode"),
                R.id.drag_grabber_view, banisList, 22F, 18F);
        this.setListAdapter(adapter);

        touchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final PothiBanisArrayAdapter<PothiLightWeightBani> adapter =
                        (PothiBanisArrayAdapter<PothiLightWeightBani>) parent.getAdapter();

                // A long press opens the editor only in manage mode over custom banis with a
                // listener present, and the listener's result decides whether the press is
                // consumed; otherwise false leaves default handling in place.
                return (mListener == null || !requireArguments().getBoolean("isManageMode") ||
                        requireArguments().getBoolean("isPreCannedBanisMode")) ? false
                        : mListener.onEditBani(adapter.getItem(position));
            }
        });

        touchListView.setDropListener(new TouchListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                final PothiBanisArrayAdapter<PothiLightWeightBani> adapter =
                        (PothiBanisArrayAdapter<PothiLightWeightBani>) touchListView.getAdapter();

                // Moves the dragged item. For a drag from 2 to 0, the item is removed at 2 and
                // inserted at 0, and the old rows 0 and 1 shift down to 1 and 2.
                final PothiLightWeightBani item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);

                adapter.saveOrder(from, to);
                // A drop back onto its own position sends no broadcast and so causes no reload.
                if (from != to) {
                    final Intent intent = new Intent(PothiBaniListFragment.DATA_CHANGED_FILTER_ACTION);
                    mBroadcastManager.sendBroadcast(intent);
                }
            }
        });

        // Id 1 is the id refreshLoaders fetches. The bundle passed here goes unused, because
        // onCreateLoader reads requireArguments directly.
        LoaderManager.getInstance(this).initLoader(1, getArguments(), this);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        final PothiBanisArrayAdapter<PothiLightWeightBani> adapter =
                (PothiBanisArrayAdapter<PothiLightWeightBani>) getListAdapter();

        // In reading mode a tap opens the bani. In manage mode the list, in multiple-choice mode,
        // has already toggled the row's check before this runs.
        if (mListener != null && !requireArguments().getBoolean("isManageMode")) {
            mListener.onOpenBani(adapter.getItem(position));
        } else if (requireArguments().getBoolean("isManageMode")) {
            // The array can hold false entries for rows that were unchecked, so the loop tests
            // values and stops at the first true one.
            final SparseBooleanArray checkedAny = listView.getCheckedItemPositions();
            boolean aItemSelected = false;
            for (int i = 0; (checkedAny != null) && (i < checkedAny.size()) && !aItemSelected; i++) {
                aItemSelected = checkedAny.valueAt(i);
            }

            final PothiLightWeightBani item = adapter.getItem(position);
            // An action mode is shown when some row is checked and either the list holds custom
            // banis or the tapped item is out of sync, or always when pre-canned editing is
            // enabled. For example, on a pre-canned list without that flag, checking an in-sync
            // row ends the mode, while checking an out-of-sync row keeps it so regenerate can be
            // offered.
            if ((aItemSelected && (!requireArguments().getBoolean("isPreCannedBanisMode") || item.mIsOutOfSync)) ||
                    this.requireArguments().getBoolean("enableEditForPreCannedBanis")) {
                // startSupportActionMode may return null, hence the second check below.
                if (mMode == null) {
                    mMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(
                            new ActionModeCallback());
                }

                if (mMode != null) {
                    // Invalidating reruns onPrepareActionMode so the menu items match the new
                    // selection.
                    mMode.invalidate();
                }
            } else {
                if (mMode != null) {
                    mMode.finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu change the host's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final View rootView = layoutInflater.inflate(R.layout.pothi_main_list_layout, viewGroup, false);

        final TextView headerText = (TextView) rootView.findViewById(R.id.header_text_view);
        final ImageView headerImage = rootView.findViewById(R.id.header_image_view);

        // A pre-canned list shows a header image; a custom list shows header text.
        if (requireArguments().getBoolean("isPreCannedBanisMode")) {
            headerText.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.GONE);
        }
        final TouchListView touchListView = (TouchListView) rootView.findViewById(android.R.id.list);
        final TextView emptyTextView = (TextView) rootView.findViewById(android.R.id.empty);

        touchListView.setEmptyView(emptyTextView);
        touchListView.setVisibility(View.VISIBLE);
        // Manage mode hides the whole header container and enables multiple checks and dragging.
        // Reading mode styles the header text and disables both.
        if (requireArguments().getBoolean("isManageMode")) {
            final LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.header_container_view);
            headerLayout.setVisibility(View.GONE);
            touchListView.setChoiceMode(TouchListView.CHOICE_MODE_MULTIPLE);
            touchListView.setEnableDragging(true);
        } else {
            // The Gurmukhi font is applied before the text is set, because the header string is
            // written for that font.
            Theme.getDefaultGurmukhiFont(requireActivity().getApplicationContext(), 1).setFont(headerText);
            headerText.setText("gurbwxI poQI");
            headerText.setTextSize(40F);
            headerText.setTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.bright_foreground_disabled_holo_dark));
            headerText.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.holo_orange_dark));

            touchListView.setChoiceMode(TouchListView.CHOICE_MODE_NONE);
            touchListView.setEnableDragging(false);
            emptyTextView.setText("Please press Edit button from Menubar (Top Right Corner) to enter Edit Mode!");
        }

        // The divider is a horizontal gradient, transparent at both ends and grey in the middle,
        // one pixel high.
        final int[] colors = {0, 0xFFCCCCCC, 0};
        final GradientDrawable dividerDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        touchListView.setDivider(dividerDrawable);
        touchListView.setDividerHeight(1);

        // Keeps this instance, with mMode and mListener, across configuration changes.
        setRetainInstance(true);

        return rootView;
    }

    /**
     * The current contextual action mode, or null; onDestroyActionMode clears it.
     */
    private ActionMode mMode;

    /**
     * Builds and updates the contextual menu for checked rows and turns its items into listener
     * calls.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            requireActivity().getMenuInflater().inflate(R.menu.pothi_edit_bani_context_menu, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            final MenuItem editItem = menu.findItem(R.id.edit_bani);
            final MenuItem regenItem = menu.findItem(R.id.regenerate_compiled_bani);
            final MenuItem deleteItem = menu.findItem(R.id.delete_compiled_bani);

            if (editItem != null) {
                final SparseBooleanArray checkedItemPositions = PothiBaniListFragment.this.getListView()
                        .getCheckedItemPositions();
                final PothiBanisArrayAdapter<PothiLightWeightBani> banisAdapter =
                        (PothiBanisArrayAdapter<PothiLightWeightBani>) PothiBaniListFragment.this.requireListAdapter();

                // Counting stops once more than one row is found, since edit only needs to know
                // whether exactly one row is checked. The out-of-sync flag therefore covers only
                // the rows scanned up to that point: with rows 0, 3 and 5 checked, the scan ends
                // after row 3.
                int countSelected = 0;
                boolean banisNeedingRegen = false;
                for (int index = 0; (index < banisAdapter.getCount()) && (countSelected <= 1); ++index) {
                    if ((checkedItemPositions != null) && checkedItemPositions.get(index)) {
                        ++countSelected;
                        if (banisAdapter.getItem(index).mIsOutOfSync) {
                            banisNeedingRegen = true;
                        }
                    }
                }

                // With nothing checked, all three items are hidden.
                if (countSelected <= 0) {
                    editItem.setVisible(false);
                    deleteItem.setVisible(false);
                    regenItem.setVisible(false);

                    return false;
                }

                editItem.setVisible(true);
                deleteItem.setVisible(true);
                regenItem.setVisible(true);

                // Regenerate shows only when a scanned checked item is out of sync. A pre-canned
                // list without edit enabled then hides edit and delete, which can leave regenerate
                // alone. Otherwise edit stays visible only for a single selection. Visibility
                // changes apply even though false is returned.
                regenItem.setVisible(banisNeedingRegen);
                if (PothiBaniListFragment.this.requireArguments().getBoolean("isPreCannedBanisMode") &&
                        !PothiBaniListFragment.this.requireArguments().getBoolean("enableEditForPreCannedBanis")) {
                    editItem.setVisible(false);
                    deleteItem.setVisible(false);

                    return false;
                } else {
                    editItem.setVisible((countSelected == 1) ? true : false);
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Unchecks every row, so leaving the action mode also clears the selection. mMode is
            // cleared only when the mode ending is the current one.
            final ListView listView = PothiBaniListFragment.this.getListView();
            for (int i = 0; i < listView.getAdapter().getCount(); ++i) {
                listView.setItemChecked(i, false);
            }

            if (mode == mMode) {
                mMode = null;
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete gathers all checked items, hands them to the listener, removes them from the
            // adapter and, if any were removed, broadcasts the change so every list reloads.
            if (item.getItemId() == R.id.delete_compiled_bani) {
                if ((PothiBaniListFragment.this.mListener != null) &&
                        PothiBaniListFragment.this.requireArguments().getBoolean("isManageMode")) {
                    final SparseBooleanArray checkedItemPositions =
                            PothiBaniListFragment.this.getListView().getCheckedItemPositions();
                    final PothiBanisArrayAdapter<PothiLightWeightBani> banisAdapter =
                            (PothiBanisArrayAdapter<PothiLightWeightBani>) PothiBaniListFragment.this.requireListAdapter();

                    final List<PothiLightWeightBani> banisToDelete = new ArrayList<PothiLightWeightBani>();
                    for (int index = 0; index < banisAdapter.getCount(); ++index) {
                        if ((checkedItemPositions != null) && checkedItemPositions.get(index)) {
                            banisToDelete.add(banisAdapter.getItem(index));
                        }
                    }
                    PothiBaniListFragment.this.mListener.onDeleteBanis(banisToDelete);
                    banisAdapter.removeAll(banisToDelete);
                    if (banisToDelete.size() > 0) {
                        PothiBaniListFragment.this.onDataChanged();
                    }
                }
            } else if (item.getItemId() == R.id.edit_bani) {
                // Edit forwards only the first checked item, in list order.
                if ((PothiBaniListFragment.this.mListener != null) &&
                        PothiBaniListFragment.this.requireArguments().getBoolean("isManageMode")) {
                    final SparseBooleanArray checkedItemPositions =
                            PothiBaniListFragment.this.getListView().getCheckedItemPositions();
                    final PothiBanisArrayAdapter<PothiLightWeightBani> banisAdapter =
                            (PothiBanisArrayAdapter<PothiLightWeightBani>) PothiBaniListFragment.this.requireListAdapter();

                    for (int index = 0; index < banisAdapter.getCount(); ++index) {
                        if ((checkedItemPositions != null) && checkedItemPositions.get(index)) {
                            PothiBaniListFragment.this.mListener.onEditBani(banisAdapter.getItem(index));

                            break;
                        }
                    }
                }
            } else if (item.getItemId() == R.id.regenerate_compiled_bani) {
                // Regenerate forwards every checked item and sends no broadcast here.
                if ((PothiBaniListFragment.this.mListener != null) &&
                        PothiBaniListFragment.this.requireArguments().getBoolean("isManageMode")) {
                    final SparseBooleanArray checkedItemPositions =
                            PothiBaniListFragment.this.getListView().getCheckedItemPositions();
                    final PothiBanisArrayAdapter<PothiLightWeightBani> banisAdapter =
                            (PothiBanisArrayAdapter<PothiLightWeightBani>) PothiBaniListFragment.this.requireListAdapter();

                    final List<PothiLightWeightBani> banisToRegen = new ArrayList<PothiLightWeightBani>();
                    for (int index = 0; index < banisAdapter.getCount(); ++index) {
                        if ((checkedItemPositions != null) && checkedItemPositions.get(index)) {
                            banisToRegen.add(banisAdapter.getItem(index));
                        }
                    }
                    PothiBaniListFragment.this.mListener.onRegenBanis(banisToRegen);
                }
            }

            // After any action, rows are redrawn and the mode is finished, which clears the checks
            // through onDestroyActionMode.
            PothiBaniListFragment.this.getListView().invalidateViews();
            mode.finish();
            return true;
        }
    }

    /**
     * Does nothing while detached from an activity. Otherwise onContentChanged reloads at once if
     * the loader is started; if not, it sets a flag that onStartLoading picks up with
     * takeContentChanged.
     */
    private void refreshLoaders() {
        if (this.getActivity() == null) {
            return;
        } else {
            final Loader<List<PothiLightWeightBani>> loader =
                    LoaderManager.getInstance(this).getLoader(1);

            if (loader != null) {
                loader.onContentChanged();
            }
        }
    }

    /**
     * Caches the last result in mBaniList. On start it redelivers the cache at once and reloads
     * only when content changed or nothing is cached. A reset cancels any load and drops the
     * cache.
     */
    private static class PothiLightWeightBaniListLoader extends AsyncTaskLoader<List<PothiLightWeightBani>> {
        private Context mContext;
        private boolean isPreCannedBaniMode;
        private PothiCompiledBaniType mPothiCompiledBaniType = PothiCompiledBaniType.ALL;

        List<PothiLightWeightBani> mBaniList;

        PothiLightWeightBaniListLoader(@NonNull Context context, @NonNull PothiCompiledBaniType pothiCompiledBaniType,
                                       boolean isPreCannedBaniMode) {
            super(context);
            mContext = context;
            mPothiCompiledBaniType = pothiCompiledBaniType;
            this.isPreCannedBaniMode = isPreCannedBaniMode;
        }

        /**
         * Pre-canned mode reads the Sunder Gutka helper's database; otherwise it reads the Pothi
         * helper's database. Both helpers come from the application object.
         */
        private @NonNull
        GurbaniSearcherSQLiteDatabase getReadableDatabase(boolean isPreCannedBani) {
            final GurbaniSearchApplication application = (GurbaniSearchApplication) mContext.getApplicationContext();

            final AbstractPothiDatabaseHelper databaseSQLHelper = isPreCannedBani ?
                    application.getSunderGutkaDBSQLHelper() : application.getPothiDBSQLHelper();

            return databaseSQLHelper.getGurbaniSearcherSQLiteDatabase(databaseSQLHelper.getReadableDatabase());
        }

        @Override
        public List<PothiLightWeightBani> loadInBackground() {
            return new CompiledBaniDatabaseManager(mContext).getPothiCompiledBaniList(
                    getReadableDatabase(isPreCannedBaniMode), mPothiCompiledBaniType);
        }

        @Override
        public void deliverResult(List<PothiLightWeightBani> data) {
            mBaniList = data;

            // The result is cached even while stopped and delivered on the next start.
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mBaniList != null) {
                deliverResult(mBaniList);
            }

            if (takeContentChanged() || (mBaniList == null)) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            mBaniList = null;
        }
    }

    @Override
    public Loader<List<PothiLightWeightBani>> onCreateLoader(int id, Bundle args) {
        // Pre-canned mode loads visible pre-canned banis in the active format, whatever the manage
        // flag. Manage mode over custom banis loads all custom banis, and reading mode loads only
        // the visible custom ones.
        return new PothiLightWeightBaniListLoader(getActivity(),
                requireArguments().getBoolean("isPreCannedBanisMode") ?
                        PothiCompiledBaniType.VISIBLE_PRE_CANNED_ACTIVE_FORMAT_BANIS :
                        requireArguments().getBoolean("isManageMode") ?
                                PothiCompiledBaniType.ALL_CUSTOM_BANIS :
                                PothiCompiledBaniType.VISIBLE_CUSTOM_BANIS,
                requireArguments().getBoolean("isPreCannedBanisMode"));
    }

    @Override
    public void onLoadFinished(Loader<List<PothiLightWeightBani>> loader, List<PothiLightWeightBani> data) {
        // Each delivery builds a new adapter over the loaded list instead of updating the current
        // one.
        final PothiBanisArrayAdapter<PothiLightWeightBani> newAdapter = new PothiBanisArrayAdapter<PothiLightWeightBani>(
                requireActivity(), R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout,
                R.id.line_item_gurmukhi_text_view, R.id.line_item_hindi_text_view,
                R.id.line_item_check_box_view, requireArguments().getBoolean("isPreCannedBanisMode"),
                requireArguments().getBoolean("isManageMode"), R.id.drag_grabber_view, data, 22F, 18F);
        this.setListAdapter(newAdapter);
    }

    @Override
    public void onLoaderReset(Loader<List<PothiLightWeightBani>> loader) {
        // Swaps in an empty adapter so the list stops showing the reset loader's data.
        final List<PothiLightWeightBani> banisList = new ArrayList<>();
        final PothiBanisArrayAdapter<PothiLightWeightBani> adapter = new PothiBanisArrayAdapter<PothiLightWeightBani>(
                requireActivity(), R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout,
                R.id.line_item_gurmukhi_text_view, R.id.line_item_hindi_text_view, R.id.line_item_check_box_view,
                requireArguments().getBoolean("isPreCannedBanisMode"),
                requireArguments().getBoolean("isManageMode"), R.id.drag_grabber_view, banisList, 22F, 18F);
        this.setListAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Expects the host to have already inflated a menu holding manage_banis. Manage mode hides
        // it and adds the edit menu, except for pre-canned lists without editing; reading mode
        // shows it.
        final MenuItem manageBanisItem = menu.findItem(R.id.manage_banis);
        if (requireArguments().getBoolean("isManageMode")) {
            manageBanisItem.setVisible(false);
            if (requireArguments().getBoolean("isPreCannedBanisMode") &&
                    !requireArguments().getBoolean("enableEditForPreCannedBanis")) {
                return;
            }
            inflater.inflate(R.menu.pothi_edit_bani_menu, menu);
        } else {
            manageBanisItem.setVisible(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action counts as handled even when there is no listener or the list is not in
        // manage mode.
        if (item.getItemId() == R.id.add_compiled_bani) {
            if ((mListener != null) && requireArguments().getBoolean("isManageMode")) {
                mListener.onAddBani();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Redraws the visible rows without reloading data.
     */
    public void invalidateList() {
        getListView().invalidateViews();
    }

    /**
     * The broadcast makes every registered list fragment reload, while invalidateViews redraws
     * this list at once with its current data.
     */
    public void onDataChanged() {
        final Intent intent = new Intent(PothiBaniListFragment.DATA_CHANGED_FILTER_ACTION);
        mBroadcastManager.sendBroadcast(intent);
        getListView().invalidateViews();
    }
}
