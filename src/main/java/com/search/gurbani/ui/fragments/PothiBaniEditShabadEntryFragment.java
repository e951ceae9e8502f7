package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.util.Supplier;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.DataSource;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.Version;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLine;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.util.MutableLong;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.store.Directory;

/**
 * A fragment for managing the UI interactions for a Pothi Bani Shabad Entry Editor. Activities
 * using this fragment need to implement {@link OnPothiBaniEditShabadEntryListener} or some sort
 * of listener needs to be supplied by the user.
 */
public class PothiBaniEditShabadEntryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<PothiLine>> {

    ////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////

    private OnPothiBaniEditShabadEntryListener mListener;
    private ActionMode mMode;

    ////////////////////////////////////////////////////////////
    // Listener Interface
    ////////////////////////////////////////////////////////////

    /**
     * Enumeration listing possible compound operations on a line of PothiBani.
     */
    public enum Operation {
        EDIT, NEW, REGENERATE
    }

    /**
     * Implement this when using this fragment.
     */
    public interface OnPothiBaniEditShabadEntryListener {

        /**
         * Tells the caller if views need to be retained, so that they dont have
         * to be regenerated.
         *
         * @return true, if the views have to be retained, otherwise false.
         */
        public boolean isRetainBaniViewFragment();

        /**
         * Called by the fragment once a shabad entry has been selected in edit mode.
         *
         * @param shabadEntry the new/edited shabad entry, NEVER NULL.
         * @param op the operation done on the shabad entry
         * @param shabadOrder order at which shabad was selected
         */
        public void onOkSESelection(PothiBani.PothiShabadEntry shabadEntry, Operation op, int shabadOrder);

        /**
         * Called by the fragment when the user cancels the selection of a shabad entry in edit mode.
         */
        public void onCancelSESelection();
    }

    ////////////////////////////////////////////////////////////
    // Factory Methods
    ////////////////////////////////////////////////////////////

    /**
     * Factory method, creates a new instance of the fragment using the provided parameters to
     * make a modal, single entry version of the {@link PothiBaniOutputFragment}.
     *
     * @param lineToSearch a line in a shabad whose shabad entry will be added as a row in
     *                     the {@link PothiBaniOutputFragment}.
     * @param isRegenMode true if operation we're about to perform is a regeneration operation.
     *                    This decides the {@link Operation} passed back to the
     *                    {@link OnPothiBaniEditShabadEntryListener}.
     * @return a new instance of PothiBaniEditShabadEntryFragment.
     */
    public static PothiBaniEditShabadEntryFragment newInstance(
            AbstractSearchableTranslatableLine lineToSearch,
            boolean isRegenMode,
            long lineId,
            int shabadOrder) {

        final Bundle b = new Bundle();
        final PothiBaniEditShabadEntryFragment pothiBaniSingleEntryFragmentRef =
                new PothiBaniEditShabadEntryFragment();

        // "lineId" seeds the IDs given to the loaded lines. "shabadOrder" is stored as a long and
        // cast back to int on every read.
        b.putSerializable("searchableBaniLine", lineToSearch);
        b.putLong("lineId", lineId);
        b.putLong("shabadOrder", shabadOrder);
        b.putBoolean("isRegenMode", isRegenMode);
        // Non-edit mode searches by line. isRegenMode only chooses REGENERATE over NEW when OK is
        // pressed.
        b.putBoolean("isEditMode", false);

        pothiBaniSingleEntryFragmentRef.setArguments(b);

        return pothiBaniSingleEntryFragmentRef;
    }

    /**
     * Factory method, creates a new instance of the fragment using the provided parameters to
     * make a modal, single entry version of the {@link PothiBaniOutputFragment}.
     *
     * @param shabadEntry the shabad to search in and render in the
     *                    {@link PothiBaniOutputFragment}.
     * @return a new instance of PothiBaniEditShabadEntryFragment.
     */
    public static PothiBaniEditShabadEntryFragment newInstance(
            PothiBani.PothiShabadEntry shabadEntry, int shabadOrder) {

        final Bundle b = new Bundle();
        final PothiBaniEditShabadEntryFragment pothiBaniSingleEntryFragmentRef =
                new PothiBaniEditShabadEntryFragment();

        b.putSerializable("shabadEntryToEdit", shabadEntry);
        b.putLong("shabadOrder", shabadOrder);
        // Edit mode loads the lines of this entry instead of searching. isRegenMode is forced
        // false, so OK always reports EDIT.
        b.putBoolean("isEditMode", true);
        b.putBoolean("isRegenMode", false);
        pothiBaniSingleEntryFragmentRef.setArguments(b);

        return pothiBaniSingleEntryFragmentRef;
    }

    ////////////////////////////////////////////////////////////
    // Fragment Methods
    ////////////////////////////////////////////////////////////

    @Override
    public void onAttach(@NonNull final Context activity) {
        super.onAttach(activity);

        try {
            // A listener that is already set is kept across re-attachment. Only when none is set
            // must the host context implement the interface, or a ClassCastException with a
            // clearer message is thrown.
            if (mListener == null) {
                this.setFragmentListener((OnPothiBaniEditShabadEntryListener)activity);
            }
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPothiBaniEditShabadEntryListener or an Explicit Listener needs to be supplied");
        }
    }

    /**
     * Sets this object's listener.
     *
     * @param listener explicit listener to be used by this fragment.
     */
    private void setFragmentListener(@NonNull final OnPothiBaniEditShabadEntryListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mListener is set in onAttach, which runs before onCreate, so it is non-null here.
        // Otherwise onAttach would already have thrown.
        setRetainInstance(mListener.isRetainBaniViewFragment());
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final boolean saveStateIsContextualMenuActiveShabadChooserFragment =
                    savedInstanceState
                            .getBoolean("saveStateIsContextualMenuActiveShabadChooserFragment");
            if (saveStateIsContextualMenuActiveShabadChooserFragment) {
                startActionMode(getListView());
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pothi_edit_shabad_entry_layout,
                container, false /*attachToRoot*/);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = requireActivity();

        final GurbaniSearchApplication application =
                (GurbaniSearchApplication)context.getApplicationContext();
        final ListView listView = getListView();
        final Theme appearanceTheme = application.getAppearanceTheme();

        // Theme setup.
        {
            final int colors[] = { 0, 0xFFCCCCCC, 0 };
            listView.setDivider(
                    new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
            listView.setDividerHeight(1);
            listView.setBackgroundColor(appearanceTheme.getIntBackgroundColor());
            listView.setCacheColorHint(appearanceTheme.getIntBackgroundColor());
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            final LinearLayout mainLayout = getView()
                    .findViewById(R.id.shabad_entry_content_layout);
            mainLayout.setBackgroundColor(appearanceTheme.getIntBackgroundColor());
        }

        // Lines saved in the instance state are restored directly, which skips the loader and its
        // progress dialog. Any edits made to the lines also survive recreation.
        final ArrayList<PothiLine> shabadLinesState;
        if (savedInstanceState != null) {
            //noinspection unchecked
            shabadLinesState =
                    (ArrayList<PothiLine>)savedInstanceState
                    .getSerializable("shabadLinesState");
        } else {
            shabadLinesState = null;
        }

        if (shabadLinesState != null) {
            setListAdapter(
                    new LineListViewAdaptor<>(
                            context,
                            getTranslationContext().get(),
                            shabadLinesState,
                            null /*listener*/,
                            true /*showFirstLetters*/,
                            true /*showRaags*/));
        } else {
            // Loader ID 1 with the fragment arguments. onCreateLoader reads the mode, line and
            // entry keys from this bundle.
            LoaderManager.getInstance(this).initLoader(1, getArguments(), this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        startActionMode(l);
    }

    /**
     * Starts the contextual action bar only if at least one row is checked and none is active yet.
     * Otherwise it refreshes the existing one, or finishes it when the checks are all cleared. It
     * is also called from onViewStateRestored to bring back a mode that was active before
     * recreation.
     */
    private void startActionMode(final ListView l) {
        // Fire actionMode.
        final SparseBooleanArray checkedItemPositionsTemp = l.getCheckedItemPositions();
        boolean bChecked = false;
        // The loop stops at the first checked entry. A null SparseBooleanArray counts as nothing
        // checked.
        for (int i = 0;
             (checkedItemPositionsTemp != null)
                     && (i < checkedItemPositionsTemp.size()) && !bChecked; i++) {

            bChecked = checkedItemPositionsTemp.valueAt(i);
        }

        // Fire a new checked items changed event.
        if (bChecked) {
            if (this.mMode == null) {
                // Start the CAB using the ActionMode.Callback defined below
                this.mMode = ((AppCompatActivity)requireActivity())
                        .startSupportActionMode(new ActionModeCallback());
            }
            // mMode can still be null if the activity refused to start the action mode, hence the
            // separate check.
            if (mMode != null) {
                // Grab previous selection if user deselected all entries earlier.
                mMode.invalidate();
            }
        } else {
            // Finish if nothing is checked.
            if (mMode != null) {
                mMode.finish();
            }
        }

    }

    @NonNull
    @Override
    public Loader<List<PothiLine>> onCreateLoader(int i, Bundle bundle) {
        final AbstractSearchableTranslatableLine lineToSearch =
                (AbstractSearchableTranslatableLine)bundle.getSerializable("searchableBaniLine");
        final long nextUniqueLineId = bundle.getLong("lineId");
        final PothiBani.PothiShabadEntry shabadEntryToEdit =
                (PothiBani.PothiShabadEntry)bundle.getSerializable("shabadEntryToEdit");
        final boolean isEditMode = bundle.getBoolean("isEditMode");

        // The dialog shown here is dismissed in onLoadFinished or onLoaderReset, and also on save
        // state, so it is not left over a recreated fragment.
        ProgressDialogFragment.showProgressDialog(getChildFragmentManager(),
                      getResources().getText(R.string.searching));

        return new PothiBaniLoader(
                getActivity(), mPrivateHandler, lineToSearch, nextUniqueLineId,
                isEditMode, shabadEntryToEdit);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<PothiLine>> listLoader, List<PothiLine> pothiLines) {
        setListAdapter(new LineListViewAdaptor<>(
                getActivity(),
                getTranslationContext().get(),
                pothiLines,
                null,
                /*showFirstLetters*/true,
                /*showRaags*/true));
        ProgressDialogFragment.dismissProgressDialog(getChildFragmentManager());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<PothiLine>> listLoader) {
        setListAdapter(new LineListViewAdaptor<>(
                getActivity(),
                getTranslationContext().get(),
                new ArrayList<>(),
                null,
                /*showFirstLetters*/true,
                /*showRaags*/true));
        ProgressDialogFragment.dismissProgressDialog(getChildFragmentManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dismissed before saving so a half-finished search dialog is not restored with the
        // fragment.
        ProgressDialogFragment.dismissProgressDialog(getChildFragmentManager());

        final LineListViewAdaptor mShabadLinesAdaptor = (LineListViewAdaptor)getListAdapter();
        outState.putBoolean(
                "saveStateIsContextualMenuActiveShabadChooserFragment",
                this.mMode != null);
        if (mShabadLinesAdaptor != null) {
            // The adapter's items hold the current edits, including hidden and highlighted lines.
            // onActivityCreated rebuilds the list from them.
            outState.putSerializable("shabadLinesState", mShabadLinesAdaptor.getItems());
        }

        super.onSaveInstanceState(outState);
    }

    ////////////////////////////////////////////////////////////////
    /// Menu Methods
    ////////////////////////////////////////////////////////////////

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items contributed by the host before inflating, so only OK and cancel show while
        // this editor is up.
        menu.clear();
        inflater.inflate(R.menu.pothi_edit_shabad_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.ok) {
            PothiBani.PothiShabadEntry ret = null;
            Operation operation = null;

            if (mListener != null) {

                if (requireArguments().getBoolean("isEditMode")) {
                    final PothiBani.PothiShabadEntry shabadEntryOriginal =
                            (PothiBani.PothiShabadEntry)requireArguments()
                                    .getSerializable("shabadEntryToEdit");

                    // Create a copy.
                    operation = Operation.EDIT;

                    final PothiBani.PothiShabadEntry shabadEntryCopy =
                            new PothiBani.PothiShabadEntry();
                    // The copy keeps every lightweight field of the original, including mId and
                    // mShabadOrder. Only mLines is replaced below, from the adapter.
                    shabadEntryCopy.mPothiLightWeightShabadEntry =
                            new PothiBani.PothiLightWeightShabadEntry();

                    // Copy these pointers.
                    // SHABAD ID StAYS THE SAME; THIS IS INTENTIONAL.
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mId =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mId;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mDataSource =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mDataSource;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mFirstCharacters =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mFirstCharacters;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mSearchedLine =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mSearchedLine;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mDataSourceIndexVersion =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mDataSourceIndexVersion;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mShabadId =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mShabadId;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mShabadIndex =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mShabadIndex;
                    shabadEntryCopy.mPothiLightWeightShabadEntry.mShabadOrder =
                            shabadEntryOriginal.mPothiLightWeightShabadEntry.mShabadOrder;

                    ret = shabadEntryCopy;

                } else /* non-edit mode */ {
                    final AbstractSearchableTranslatableLine lineToSearch =
                            (AbstractSearchableTranslatableLine)requireArguments()
                                    .getSerializable("searchableBaniLine");

                    operation = (requireArguments().getBoolean("isRegenMode")
                            ? Operation.REGENERATE
                            : Operation.NEW);

                    // Create a delta.
                    final PothiBani.PothiShabadEntry shabadEntryDelta = new PothiBani.PothiShabadEntry();
                    shabadEntryDelta.mPothiLightWeightShabadEntry = new PothiBani.PothiLightWeightShabadEntry();


                    // -1 marks an entry not yet given an ID. The receiver is expected to assign
                    // one on NEW or REGENERATE.
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mId = -1;

                    shabadEntryDelta.mPothiLightWeightShabadEntry.mDataSource
                            = DataSource.getDataSource(lineToSearch);
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mFirstCharacters
                            = lineToSearch.getFirstChars();
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mSearchedLine
                            = lineToSearch.getContent();
                    // Records the index version currently preferred for this data source, so the
                    // entry is tied to the index the shabad was read from.
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mDataSourceIndexVersion =
                            Version.getApplicationPreferenceIndexVersion(
                                    requireActivity(),
                                    shabadEntryDelta.mPothiLightWeightShabadEntry.mDataSource).floatValue();
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mShabadId =
                            lineToSearch.getGroupId();
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mShabadIndex =
                            lineToSearch.getShabadIndex();
                    // The shabadOrder argument is written into both the entry and the callback
                    // argument. In edit mode the entry instead keeps the original's order.
                    shabadEntryDelta.mPothiLightWeightShabadEntry.mShabadOrder =
                            (int)requireArguments().getLong("shabadOrder");

                    ret = shabadEntryDelta;
                }

                final LineListViewAdaptor lineListViewAdaptor =
                        (LineListViewAdaptor)requireListAdapter();

                // Lines are copied into a fresh list sized to the adapter, so later adapter
                // changes do not alter the list handed to the listener.
                ret.mLines = new ArrayList<PothiLine>(lineListViewAdaptor.getCount());
                ret.mLines.addAll(lineListViewAdaptor.getItems());

                mListener.onOkSESelection(
                        ret,
                        operation,
                        (int)requireArguments().getLong("shabadOrder"));
            }

            // Make sure we return back. (Backstack may have more entries)
            requireActivity().getSupportFragmentManager().popBackStackImmediate();

            return true;
        } else if (id == R.id.cancel) {
            if (mListener != null) {
                mListener.onCancelSESelection();
            }

            // Make sure we return back. (Backstack may have more entries)
            requireActivity().getSupportFragmentManager().popBackStackImmediate();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //////////////////////////////////////
    // Action Mode Callback Implementation.
    //////////////////////////////////////

    // Callback for the multi-selection mode.
    private final class ActionModeCallback implements ActionMode.Callback {

        // Called when the action mode is created; startActionMode() was called.
        @Override
        public boolean onCreateActionMode(final ActionMode mode,
                                          final Menu menu) {
            // Inflate a menu resource providing context menu items.
            final MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.pothi_edit_shabad_details_context_menu, menu);

            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but may be called multiple times if the mode is
        // invalidated.
        @Override
        public boolean onPrepareActionMode(final ActionMode mode,
                                           final Menu menu) {

            final ListView l = getListView();
            final SparseBooleanArray checkedItemPositions = l.getCheckedItemPositions();
            final LineListViewAdaptor lineListViewAdaptor =
                    (LineListViewAdaptor) requireListAdapter();

            boolean hasHiddenLines = false;
            boolean hasUnHiddenLines = false;
            boolean canHighlightH1 = false;
            boolean canHighlightH2 = false;
            boolean canHighlightH3 = false;
            boolean canUnHighlight = false;

            // Collects which actions apply to at least one checked line. A line with tag H1 offers
            // H2, H3 and un-highlight but not H1 again. NONE offers all three highlights but not
            // un-highlight.
            for (int i = 0; i < lineListViewAdaptor.getCount(); i++) {
                if ((checkedItemPositions == null) || !checkedItemPositions.get(i)) {
                    continue;
                }

                final PothiLine line = (PothiLine)lineListViewAdaptor.getItem(i);
                final boolean isVisible =
                        line.isVisible();

                if (isVisible) {
                    hasUnHiddenLines = true;
                } else {
                    hasHiddenLines = true;
                }

                switch(line.getTagType()) {
                case NONE:
                    canHighlightH1 = true;
                    canHighlightH2 = true;
                    canHighlightH3 = true;
                    break;
                case H1:
                    canHighlightH2 = true;
                    canHighlightH3 = true;
                    canUnHighlight = true;
                    break;
                case H2:
                    canHighlightH1 = true;
                    canHighlightH3 = true;
                    canUnHighlight = true;
                    break;
                case H3:
                    canHighlightH1 = true;
                    canHighlightH2 = true;
                    canUnHighlight = true;
                    break;
                default:
                    break;
                }

                // Stops scanning early once every menu item is already known to be visible,
                // because further lines cannot hide any of them.
                if (hasHiddenLines && hasUnHiddenLines
                        && canHighlightH1 && canHighlightH2 && canHighlightH3
                        && canUnHighlight) {
                    // Break out of loop if all actions were deemed possible to
                    // do.
                    break;
                }
            }

            final MenuItem showItem = menu.findItem(R.id.show_line);
            if (showItem != null) {
                showItem.setVisible(hasHiddenLines);
            }
            final MenuItem hideItem = menu.findItem(R.id.hide_line);
            if (hideItem != null) {
                hideItem.setVisible(hasUnHiddenLines);
            }

            // Highlighting.
            final MenuItem highlightItemH1 = menu.findItem(R.id.highlight_line_h1);
            if (highlightItemH1 != null) {
                highlightItemH1.setVisible(canHighlightH1);
            }
            final MenuItem highlightItemH2 = menu.findItem(R.id.highlight_line_h2);
            if (highlightItemH2 != null) {
                highlightItemH2.setVisible(canHighlightH2);
            }
            final MenuItem highlightItemH3 = menu.findItem(R.id.highlight_line_h3);
            if (highlightItemH3 != null) {
                highlightItemH3.setVisible(canHighlightH3);
            }
            final MenuItem unHighlightItem = menu.findItem(R.id.highlight_line_none);
            if (unHighlightItem != null) {
                unHighlightItem.setVisible(canUnHighlight);
            }

            // Returns false even though item visibility was changed above.
            return false;
        }

        // Called when the user exits the action mode.
        @Override
        public void onDestroyActionMode(final ActionMode mode) {

            final ListView l = getListView();

            // Unchecking every row on exit means a later tap starts from an empty selection, and
            // onSaveInstanceState then records that no contextual menu is active.
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                l.setItemChecked(i, false);
            }

            // Only clears mMode when the destroyed mode is the current one, so finishing an older
            // mode cannot drop a reference to a newer one.
            if (mode == mMode) {
                mMode = null;
            }
        }

        // Called when the user selects a contextual menu item.
        @Override
        public boolean onActionItemClicked(final ActionMode mode,
                                           final MenuItem item) {
            final ListView l = getListView();
            final SparseBooleanArray checkedItemPositions = l.getCheckedItemPositions();
            final LineListViewAdaptor lineListViewAdaptor =
                    (LineListViewAdaptor) requireListAdapter();

            // Toggle flips every row's checked state and keeps the mode open. Flipping an
            // all-checked list leaves nothing checked, and the refreshed menu then shows no
            // actions.
            if (item.getItemId() == R.id.toggle_selection) {
                if (checkedItemPositions != null) {
                    for (int i = 0; i < lineListViewAdaptor.getCount(); i++) {
                        l.setItemChecked(i, !checkedItemPositions.get(i));
                    }
                    getListView().invalidateViews();

                    mode.invalidate();

                    // Returning here skips the per-line loop below, so toggling never applies a
                    // show, hide or highlight action.
                    return false;
                }
            }

                // Applies the chosen action to every checked line. An unknown item ID leaves lines
                // untouched but still finishes the mode below.
                for (int i = 0; i < lineListViewAdaptor.getCount(); i++) {
                    if ((checkedItemPositions == null) || !checkedItemPositions.get(i)) {
                        continue;
                    }

                    final PothiLine line = (PothiLine)lineListViewAdaptor.getItem(i);
                    boolean isVisible;
                    final int id = item.getItemId();

                    if (id == R.id.show_line) {
                        isVisible = true;
                        line.setVisibility(isVisible);
                    } else if (id == R.id.hide_line) { /* hide */
                        isVisible = false;
                        line.setVisibility(isVisible);
                    } else if (id == R.id.highlight_line_h1) {
                        line.setIsTitle(true);
                        line.setTagType(FormattedLine.TagType.H1);
                    } else if (id == R.id.highlight_line_h2) {
                        line.setIsTitle(true);
                        line.setTagType(FormattedLine.TagType.H2);
                    } else if (id == R.id.highlight_line_h3) {
                        line.setIsTitle(true);
                        line.setTagType(FormattedLine.TagType.H3);
                    } else if (id == R.id.highlight_line_none) {
                        line.setIsTitle(false);
                        line.setTagType(FormattedLine.TagType.NONE);
                    }
                }
                // The lines are changed in place through the adapter's items, so the views are
                // redrawn here to show the new visibility and tags.
                getListView().invalidateViews();

                // Finishing the mode runs onDestroyActionMode, which unchecks all rows and clears
                // mMode.
                mode.finish();

                return true;
        }
    }

    ////////////////////////////////////////////////////////////
    // Handlers
    ////////////////////////////////////////////////////////////

    /**
     * A handler object, used for deferring UI operations when the
     * asynchronous search finishes task is referenced.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PothiBaniEditShabadEntryFragment> mFragment;

        MyHandler(PothiBaniEditShabadEntryFragment frag) {
            this.mFragment = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PothiBaniEditShabadEntryFragment fragment = this.mFragment.get();

            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    /**
     * The handler holds the fragment weakly, so a pending message cannot keep a destroyed fragment
     * alive. Messages arriving after collection are dropped.
     */
    protected final Handler mPrivateHandler = new MyHandler(this);

    /**
     * Message corresponding to an action required to be done by the private handler.
     *
     * @param msg message corresponding to an action required to be done by the private handler
     */
    protected void handleMessage(Message msg) {

        // Only 5 (media not mounted) is handled. Other message codes are ignored.
        switch (msg.what) {

            //////////////////////////////////////
            // Media not mounted alert
            //////////////////////////////////////
            case 5:
                this.showAlert(this.getResources().getString(R.string.alert_message_media_not_mounted));
                break;
        }
    }

    /**
     * Method used for showing alert windows for various reasons.
     *
     * @param message the warning or error message that has to be shown to the user.
     */
    protected void showAlert(final String message) {
        final AlertDialog alert = new AlertDialog.Builder(requireActivity()).create();

        alert.setTitle(getResources().getString(R.string.alert_title_incorrect_input));

        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        alert.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.button_ok),
                (dialog, which) -> requireActivity().finish());

        alert.show();
    }

    ////////////////////////////////////////////////////////////
    // Getters / Setters
    ////////////////////////////////////////////////////////////

    /**
     * Returns the translation context that dictates the preferred translations to be used when
     * displaying results or source lines.
     *
     * @return translation context supplier
     */
    public Supplier<TranslationContext> getTranslationContext() {
        // Each call builds a new empty TranslationContext that only uses the interface defaults,
        // so no preferred translations are kept between calls.
        return () -> {
            return new TranslationContext() {};
        };
    }

    /**
     * Loader class used to perform a search operation for a Gurbani line and then
     * deliver the shabad which the this line bookmarks.
     */
    public static class PothiBaniLoader extends AsyncTaskLoader<List<PothiLine>> {

        ////////////////////////////////////////////////////////////
        // Member Variables
        ////////////////////////////////////////////////////////////

        Context mContext;
        List<PothiLine> mResult;
        Handler mPrivateHandler = null;
        AbstractSearchableTranslatableLine mBaniLineToSearch = null;
        MutableLong mNextUniqueLineId = new MutableLong(0);
        boolean mIsEditMode;
        PothiBani.PothiShabadEntry mShabadEntryToEdit;

        /**
         * Constructor for PothiBaniLoader.
         *  @param context context
         * @param privateHandler handler notified when the media isn't mounted.
         * @param baniLineToSearch a line from a shabad to search lucene with.
         * @param nextUniqueLineId the starting ID which Pothi Lines should continue with as
         *                         an initial ID for the first line in the shabad.
         */
        PothiBaniLoader(
                final Context context,
                final Handler privateHandler,
                final AbstractSearchableTranslatableLine baniLineToSearch,
                final long nextUniqueLineId,
                final boolean isEditMode,
                final PothiBani.PothiShabadEntry shabadEntryToEdit) {

            super(context);

            this.mContext = context;
            this.mPrivateHandler = privateHandler;
            this.mBaniLineToSearch = baniLineToSearch;
            this.mNextUniqueLineId.value = nextUniqueLineId;
            this.mIsEditMode = isEditMode;
            this.mShabadEntryToEdit = shabadEntryToEdit;
        }

        @Override
        public List<PothiLine> loadInBackground() {

            if (this.mIsEditMode) {
                // In edit mode the entry's lines are deep-copied, so highlighting or hiding lines
                // in this editor cannot change the entry that was passed in until OK builds a new
                // one.
                return PothiBani.deepCopyPothiLines(mShabadEntryToEdit.mLines, null /*ret*/);
            }

            final Line baniLine = mBaniLineToSearch;
            final DataSource dataSource = DataSource.getDataSource(baniLine);
            LineGroup shabad = null;

            try {
                /**
                 * Get the SearchResults from LuceneSearch and assign the list of types as
                 * specified in the parameters of the constructor.
                 */
                final Directory indexDirectory =
                        ((GurbaniSearchApplication) mContext.getApplicationContext())
                                .getCompositeDirectory(dataSource)
                                .getDirectory(dataSource);
                final LuceneSearch searchObject = new LuceneSearch();
                final CachePool lruShabadCache =
                        ((GurbaniSearchApplication)mContext.getApplicationContext())
                                .getShabadCache();
                final String keyExact =
                        ShabadIterator.getKey(
                                baniLine.getGroupId(),
                                dataSource,
                                LineGroupIterator.IterationType.SHABAD_WISE_ID);

                // The cache is keyed by group ID, data source and SHABAD_WISE_ID iteration, so a
                // shabad cached by another screen under the same key is reused without a Lucene
                // search.
                shabad = (LineGroup) lruShabadCache.get(keyExact);

                // Only perform search if data isn't already cached.
                if (shabad == null) {
                    shabad = searchObject.performShabadSearch(
                            baniLine.getGroupId(),
                            indexDirectory,
                            dataSource);

                    // putIfAbsent keeps whichever entry got into the cache first, if another
                    // loader stored the same key in the meantime.
                    lruShabadCache.putIfAbsent(keyExact, shabad);
                }
            } catch (final Throwable e) {
                // RuntimeExceptions other than MediaNotMountedException propagate unchanged.
                // IOExceptions and MediaNotMountedException go to the branch below. Any other
                // checked Throwable is wrapped in a RuntimeException.
                if ((e instanceof RuntimeException)
                        && !(e instanceof MediaNotMountedException)) {

                    /**
                     * Rethrow any runtime exception that wasn't due to IOException (caused by
                     * device storage being set to unmounted) by us.
                     */
                    throw (RuntimeException)e;

                } else if ((e instanceof IOException)
                        || (e instanceof MediaNotMountedException)) {

                    // An IO failure while external storage still reports mounted is treated as
                    // fatal. Only the unmounted case falls through to the recoverable path below.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                        /**
                         * If the environment is mounted, but we're thrown an IOException,
                         * something's wrong. Almost unrecoverable.
                         */
                        throw new RuntimeException(e);
                    }

                    /**
                     * The case when the environment is not mounted. Very recoverable,
                     * just display an appropriate error message and return back to the
                     * previous activity.
                     */
                    // Notify the fragment through its handler.
                    if (mPrivateHandler == null) {
                        // With no handler to notify, the fragment cannot show the alert, so the
                        // failure is rethrown as MediaNotMountedException instead of being
                        // swallowed.
                        throw new MediaNotMountedException(e);
                    }

                    // 5: media not mounted alert.
                    mPrivateHandler.removeMessages(5);
                    // removeMessages(5) just before this keeps at most one pending "media not
                    // mounted" message, so repeated loads queue a single alert, not several.
                    mPrivateHandler.sendEmptyMessage(5);
                    // An empty shabad lets the loader still deliver a list, here an empty one, so
                    // the UI shows no lines rather than crashing while the alert is pending.
                    shabad = LuceneSearch.getShabad(dataSource, new ArrayList<>(0));
                } else {
                    throw new RuntimeException(e);
                }
            }

            // Both paths meet here with a non-null shabad: the cache hit, the fresh search, or the
            // empty shabad built for unmounted media. Any other failure has already thrown. IDs
            // for the new lines continue from mNextUniqueLineId, which is a MutableLong so the
            // append step can advance it across lines.
            return PothiBani.appendPothiLines(
                    null /*existingShabad*/,
                    shabad.getLines(),
                    this.mNextUniqueLineId);
        }

        /* Runs on the UI thread */
        @Override
        public void deliverResult(List<PothiLine> data) {
            mResult = data;

            // The result is cached even while stopped. onStartLoading delivers it when the loader
            // is started again.
            if (this.isStarted()) {
                // If the Loader is in a started state, deliver the results to the
                // client. The superclass method does this for us.
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mResult != null) {
                // Deliver any previously loaded data immediately.
                this.deliverResult(mResult);
            }

            // Reloads only when content changed or nothing is cached yet. A cached result alone is
            // just redelivered, with no new search.
            if (takeContentChanged() || (mResult == null)) {
                // Call forceLoad() to get the new data.
                this.forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            this.cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader is stopped.
            this.onStopLoading();

            // Drops the cached lines so the next start performs a fresh load.
            this.mResult = null;
        }
    }
}
