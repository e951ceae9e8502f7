/*
 * Shows the user's favorite lines in an expandable list grouped by tag, shabad, author or raag,
 * and lets the user add, edit and delete tags. onCreate hosts or restores the list fragment,
 * starts a grouping loader chosen from the application's settings, starts loader 4 for the tag
 * list, and registers a local receiver that reloads every existing loader when favorites or
 * language change. onLoadFinished turns the grouping loader's cursor into a new adapter for the
 * fragment and hands loader 4's cursor to the tag adapter. Tag edits run as database transactions
 * through loader 4's execRunnable. Expanded group positions come from fragment callbacks and are
 * kept across recreation in the saved state.
 */
package com.search.gurbani.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.Pair;
import com.search.gurbani.adaptors.FavoritesLinesExpandableListAdaptor;
import com.search.gurbani.adaptors.TagsListAdapter;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.database.loaderframework.acl.SQLiteCursorLoader;
import com.search.gurbani.ui.fragments.AddTagDialogFragment;
import com.search.gurbani.ui.fragments.FavoritesExpandableListFragment;
import com.search.gurbani.ui.fragments.FavoritesGroupByDialogFragment;
import com.search.gurbani.ui.fragments.ManageTagDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoritesExpandableListActivity extends BaseAppCompatActivity implements
        FavoritesExpandableListFragment.OnFragmentListener, LoaderManager.LoaderCallbacks<Cursor>,
        AddTagDialogFragment.OnAddTagDialogFragmentListener,
        ManageTagDialogFragment.OnManageTagDialogFragmentListener,
        FavoritesGroupByDialogFragment.OnGroupByDialogFragment,
        FavoritesExpandableListFragment.OnGroupExpandListener,
        FavoritesExpandableListFragment.OnGroupCollapseListener
{
    /**
     * List fragment in R.id.main_frame, found or created in onCreate; every grouping result is
     * installed into it as a new adapter.
     */
    private FavoritesExpandableListFragment mFragment = null;

    /**
     * Adapter for the manage-tags list, fed by loader 4's cursor; onDeteleTag also uses it to map
     * checked positions back to tag rows.
     */
    private TagsListAdapter mTagListAdapter = null;

    /**
     * Positions of currently expanded groups, kept up to date by onGroupExpand and
     * onGroupCollapse, saved in onSaveInstanceState and given to the fragment so it can re-expand
     * them.
     */
    private ArrayList<Integer> openGroupPositions = new ArrayList<>();

    /**
     * Listens only on LocalBroadcastManager, using the filter built in onCreate, and reloads the
     * lists when either of the two actions arrives.
     */
    private BroadcastReceiver mFavoritesChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED".equals(intent.getAction()) ||
                "com.search.gurbani.database.intent.action.ACTION_LANGUAGE_CHANGED".equals(intent.getAction())) {
                refreshLoaders();
            }
        }
    };

    /**
     * List view handed over by the fragment in onListViewInit.
     */
    ListView mListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        // After a configuration change the FragmentManager restores the fragment itself, so a
        // lookup comes first and a new fragment is created only when none is found.
        mFragment = (FavoritesExpandableListFragment)
                getSupportFragmentManager().findFragmentById(R.id.main_frame);
        mTagListAdapter = new TagsListAdapter(this, R.layout.manage_tag_row, R.id.manageCheckList);

        // On recreation the saved list replaces the empty one, so expanded groups survive
        // rotation.
        if(savedInstanceState != null)
        {
            openGroupPositions = savedInstanceState.getIntegerArrayList("OPEN_GROUP_POSITIONS_STATE");
        }
        // A new fragment gets the positions through newInstance, while a restored one receives
        // them through setOpenGroupPositions.
        if(mFragment == null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mFragment = FavoritesExpandableListFragment.newInstance(openGroupPositions);
            transaction.replace(R.id.main_frame, mFragment);
            transaction.show(mFragment).commit();
        }
        else
        {
            mFragment.setOpenGroupPositions(openGroupPositions);
        }

        GurbaniSearchApplication appContext = (GurbaniSearchApplication)getApplication();
        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // At most one grouping loader is started, checking tag, shabad, author, then raag; if none
        // of these settings is enabled, no grouping loader starts here.
        if( appContext.isTagASGroupFieldEnabled() ) {
            loaderManager.initLoader(0, null, this);
        } else if ( appContext.isShabadASGroupFieldEnabled()) {
            loaderManager.initLoader(1, null, this);
        } else if ( appContext.isAuthorASGroupFieldEnabled()) {
            loaderManager.initLoader(3, null, this);
        } else if ( appContext.isRaagASGroupFieldEnabled() ) {
            loaderManager.initLoader(2, null, this);
        }
        // this loader is for the tag list
        loaderManager.initLoader(4, null, this);

        // The same two actions are tested again in the receiver's onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
        filter.addAction("com.search.gurbani.database.intent.action.ACTION_LANGUAGE_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mFavoritesChangedReceiver, filter);
        // Forces the loaders just initialised to reload, so a reopened activity does not show
        // stale cached cursors.
        refreshLoaders();
        this.onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFavoritesChangedReceiver);
    }

    /**
     * Picks the column the fragment groups rows by, defaulting to the tag column and checking
     * raag, then author, then shabad, with the first enabled setting winning; for example, with
     * only the shabad setting on, the result is GURMUKHI_CONTENT.
     */
    private String getAnchorColumn() {
        GurbaniSearchApplication appContext = (GurbaniSearchApplication)getApplication();
        String anchor = FavoritesDatabaseHelper.TagsColumns.TAG;
        if (appContext.isRaagASGroupFieldEnabled()) {
            anchor = FavoritesDatabaseHelper.LineColumns.RAAG;
        } else if (appContext.isAuthorASGroupFieldEnabled()) {
            anchor = FavoritesDatabaseHelper.LineColumns.AUTHOR;
        } else if (appContext.isShabadASGroupFieldEnabled()) {
            anchor = FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT;
        }
        return anchor;
    }

    /**
     * Calls onContentChanged on each of loaders 0 to 4 that exists; a started loader then reloads,
     * and a stopped one reloads when next started. Ids never initialised return null and are
     * skipped.
     */
    private void refreshLoaders() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);

        {
            final Loader manageLoader = loaderManager.getLoader(4);
            
            if(manageLoader != null) {
                manageLoader.onContentChanged();
            }
        }

        {
            final Loader tagLoader = loaderManager.getLoader(0);
            if(tagLoader != null) {
                tagLoader.onContentChanged();
            }
        }

        {
            final Loader raagLoader = loaderManager.getLoader(2);
            if(raagLoader != null) {
                raagLoader.onContentChanged();
            }
        }

        {
            final Loader authorLoader = loaderManager.getLoader(3);
            if(authorLoader != null) {
                authorLoader.onContentChanged();
            }
        }

        {
            final Loader gurmukhiLoader = loaderManager.getLoader(1);
            if(gurmukhiLoader != null) {
                gurmukhiLoader.onContentChanged();
            }
        }
    }

    /**
     * Maps the anchor column to the loader id whose query sorts by it: GURMUKHI_CONTENT gives 1,
     * RAAG 2, AUTHOR 3 and anything else 0. With the author setting on, getAnchorColumn returns
     * AUTHOR and this returns 3, matching the author query in onCreateLoader.
     */
    private int getCurrentLoaderId() {
        int loaderId = 0;
        String currentView = getAnchorColumn();
        if(FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT.equals(currentView)) {
            loaderId = 1;
        } else if (FavoritesDatabaseHelper.LineColumns.RAAG.equals(currentView)) {
            loaderId = 2;
        } else if (FavoritesDatabaseHelper.LineColumns.AUTHOR.equals(currentView)) {
            loaderId = 3;
        }
        return loaderId;
    }

    /**
     * Creates a tag, or renames one when isEdit is set, inside a database transaction run by
     * loader 4's execRunnable; a false result shows a toast. If loader 4 does not exist, nothing
     * is run.
     */
    @Override
    public void onPositiveAddTagClick(final String originalTag, final String origLanguage,
                                      final String tag, final String language, final boolean isEdit) {
        final FavoritesManager favMgr = new FavoritesManager(this);
        final FavoritesExpandableListActivity activity = this;
        // The transaction is marked successful only when the operation reports success, so
        // endTransaction in the finally block rolls back every other case, including a thrown
        // exception.
        SQLiteCursorLoader.DBRunnable<Boolean> addTagRunnableTask = dbSQLHelper -> {
            boolean success = true;
            SQLiteDatabase db = dbSQLHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                if (!isEdit) {
                    long result = -1;
                    // An empty tag name skips creation and leaves result at -1, so it is reported
                    // as a failure.
                    if (!TextUtils.isEmpty(tag)) {
                        result = favMgr.createTagWithoutTransactions(db, tag, language);
                    }

                    if (-1 != result) {
                        success = true;
                        db.setTransactionSuccessful();
                    } else {
                        success = false;
                    }
                } else {
                    // An update counts as success only when it reports at least one affected row;
                    // a result of 0 rolls back and shows the toast.
                    long result = favMgr.updateTag(originalTag, origLanguage, tag, language);
                    if (result > 0) {
                        success = true;
                        db.setTransactionSuccessful();
                    } else {
                        success = false;
                    }
                }
            } finally {
                db.endTransaction();
            }
            return success;
        };
        final Loader manageLoader = LoaderManager.getInstance(this).getLoader(4);
        if(manageLoader != null) {
            SQLiteCursorLoader loader = (SQLiteCursorLoader) manageLoader;
            // The callback receives the Boolean the task returned and reacts only to failure.
            loader.execRunnable(addTagRunnableTask, true, bool -> {
                if(!bool) {
                    // An edit failure names the tag being edited, while an add failure names the
                    // new tag.
                    if (isEdit) {
                        Toast.makeText(activity, "Couldn't add the tag" + ":" + originalTag, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Couldn't add the tag" + ":" + tag, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Ids 0 to 3 query view_favorites sorted by their grouping column, then by time. Ids 1 to 3
     * group by shabad id, so each shabad yields one row, whose other column values SQLite takes
     * from one of the grouped rows. Id 4 reads the tag table. Any other id throws.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        String rawQuery;
        Loader<Cursor> loader;
        GurbaniSearchApplication appContext = (GurbaniSearchApplication)getApplication();
        FavoritesDatabaseHelper favoritesDatabaseHelper = appContext.getFavoritesDBSQLHelper();
        if (0 == loaderID) {
            // No GROUP BY here, so every row of the view is kept, sorted by tag name and then by
            // time.
            rawQuery = "SELECT * FROM view_favorites" + " ORDER BY " + FavoritesDatabaseHelper.TagsColumns.TAG + " ASC, " + FavoritesDatabaseHelper.FavViewColumns.TIME + " ASC";
            loader = new SQLiteCursorLoader(this, favoritesDatabaseHelper, rawQuery, null);
        } else if(1 == loaderID) {
            rawQuery = "SELECT DISTINCT * FROM view_favorites" + " GROUP BY " + FavoritesDatabaseHelper.LineColumns.SHABAD_ID + " ORDER BY " + FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT + " ASC, " + FavoritesDatabaseHelper.FavViewColumns.TIME + " ASC";
            loader = new SQLiteCursorLoader(this, favoritesDatabaseHelper, rawQuery, null);
        } else if(3 == loaderID) {
            rawQuery = "SELECT DISTINCT * FROM view_favorites" + " GROUP BY " + FavoritesDatabaseHelper.LineColumns.SHABAD_ID + " ORDER BY " + FavoritesDatabaseHelper.LineColumns.AUTHOR + " ASC, " + FavoritesDatabaseHelper.FavViewColumns.TIME + " ASC";
            loader = new SQLiteCursorLoader(this, favoritesDatabaseHelper, rawQuery, null);
        } else if(2 == loaderID) {
            rawQuery = "SELECT DISTINCT * FROM view_favorites" + " GROUP BY " + FavoritesDatabaseHelper.LineColumns.SHABAD_ID + " ORDER BY " + FavoritesDatabaseHelper.LineColumns.RAAG + " ASC, " + FavoritesDatabaseHelper.FavViewColumns.TIME + " ASC";
            loader = new SQLiteCursorLoader(this, favoritesDatabaseHelper, rawQuery, null);
        } else if(4 == loaderID) {
            final String[] projection = {"_id", FavoritesDatabaseHelper.TagsColumns.TAG, "language"};
            String selection = FavoritesDatabaseHelper.TagsColumns.TAG + "!=?";
            // The empty string is bound to the placeholder, so only tags whose name is not empty
            // are listed.
            String[] selectionArgs = {""};
            String sqlQuery = "SELECT " + projection[0] + ", " + projection[1] + ", " + projection[2] + " FROM "
                    + "FavoritesTags" + " WHERE " + selection;
            loader = new SQLiteCursorLoader(this, favoritesDatabaseHelper, sqlQuery, selectionArgs);
        } else {
            throw new RuntimeException("Loader " + loaderID + " not supported.");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        // Rewinds the cursor, because a cursor delivered again may still sit where an earlier
        // reader left it, and the fragment's conversion walks it from the first row.
        data.moveToPosition(-1);
        // Only the loader matching the current grouping settings updates the list; results from
        // any other grouping loader are ignored.
        if(loaderId == getCurrentLoaderId())
        {
            String anchor = getAnchorColumn();

            // The fragment splits the cursor into group and child maps keyed by the anchor column;
            // a new adapter is built on each delivery, not updated in place.
            FavoritesExpandableListFragment.ExpandableListData listData = mFragment.getDataForExpandableList(data, anchor);
            FavoritesLinesExpandableListAdaptor expListAdapter =
                    new FavoritesLinesExpandableListAdaptor(
                            this,
                            listData.groupData,
                            R.layout.favorites_group_layout,
                            listData.groupFrom,
                            listData.groupTo,
                            listData.childData,
                            R.layout.favorites_child_layout,
                            listData.childFrom,
                            listData.childTo);

            mFragment.setListAdapter(expListAdapter);
            mFragment.onContentChanged();
        } else if (4 == loaderId) {
            if(mTagListAdapter != null) {
                mTagListAdapter.swapCursor(data);
            }
        }
    }

    /**
     * The loader's cursor is about to become invalid, so the list gets an adapter over empty data
     * and the tag adapter drops its cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        if(loaderId == getCurrentLoaderId()) {
            FavoritesExpandableListFragment.ExpandableListData listData = new FavoritesExpandableListFragment.ExpandableListData();
            FavoritesLinesExpandableListAdaptor expListAdapter
                    = new FavoritesLinesExpandableListAdaptor(
                    this,
                    listData.groupData,
                    R.layout.favorites_group_layout,
                    listData.groupFrom,
                    listData.groupTo,
                    listData.childData,
                    R.layout.favorites_child_layout,
                    listData.childFrom,
                    listData.childTo);
            mFragment.setListAdapter(expListAdapter);
        } else if (4 == loaderId) {
            if(mTagListAdapter != null) {
                mTagListAdapter.swapCursor(null);
            }
        }
    }

    @Override
    public void onAddTagClicked(ImageButton btn) {
        // Added to the back stack so that pressing back pops the transaction and removes the
        // dialog.
        DialogFragment addTagDialog = AddTagDialogFragment.newInstance(false,"gurmukhi",null);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        addTagDialog.show(ft, null);
    }

    /**
     * Collects the _id of every checked row in the tag list and deletes them in one transaction.
     * It commits only if deleteTags reports as many deletions as ids given: with 3 checked and 2
     * deleted, it rolls back and shows a message. With nothing checked, it fails without a
     * message, so nothing is shown or reloaded.
     */
    @Override
    public void onDeteleTag(final ListView mListView, ImageButton mDeleteBtn) {
        final FavoritesManager favMgr = new FavoritesManager(this);
        final FavoritesExpandableListActivity activity = this;
        SQLiteCursorLoader.DBRunnable<Pair<Boolean, String>> deleteRunnableTask = dbSQLHelper -> {
            boolean success = true;
            String message = null;
            SQLiteDatabase db = dbSQLHelper.getWritableDatabase();

            db.beginTransaction();
            // The checked states are read from the list view passed in, inside the task, and
            // positions are matched against the tag adapter's rows.
            SparseBooleanArray mCheckStates = mListView.getCheckedItemPositions();
            int count = mTagListAdapter.getCount();
            try {
                List<Long> intTagsToDelete = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {

                    // SparseBooleanArray.get returns false for positions never checked, so
                    // unchecked rows are skipped.
                    if (mCheckStates.get(i)) {
                        // The item is treated as a Cursor positioned on row i, from which the _id
                        // column is read.
                        Cursor rowCursor = (Cursor) mTagListAdapter.getItem(i);
                        intTagsToDelete.add(rowCursor.getLong(rowCursor.getColumnIndex("_id")));
                    }
                }

                if ((intTagsToDelete.size() > 0) &&
                        (favMgr.deleteTags(db, intTagsToDelete) == intTagsToDelete.size())) {
                    db.setTransactionSuccessful();
                    success = true;
                } else {
                    success = false;
                    if(intTagsToDelete.size() > 0) {
                        message = "Couldn't delete selected tag(s)";
                    }
                }
            } finally {
                db.endTransaction();
            }
            return new Pair<>(success, message);
        };
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Loader manageLoader = loaderManager.getLoader(4);
        if(manageLoader != null) {
            SQLiteCursorLoader loader = (SQLiteCursorLoader) manageLoader;
            loader.execRunnable(deleteRunnableTask, true, result -> {
                boolean success = result.first;
                if(success)
                {
                    // On success the current grouping list is reloaded so entries for the deleted
                    // tags disappear.
                    final Loader currentLoader = loaderManager.getLoader(activity.getCurrentLoaderId());
                    if(currentLoader != null) {
                        currentLoader.onContentChanged();
                    }
                } else if(result.second != null) {
                    Toast.makeText(activity, (CharSequence) result.second, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Binds the tag adapter to the fragment's list view, and opens the add-tag dialog with the
     * long-pressed row's values, passed as second then first with true as the first argument.
     */
    @Override
    public void onListViewInit(final ListView mListView) {
        mListView.setAdapter(mTagListAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Pair tag = mTagListAdapter.getItemRow(position);

                DialogFragment addTagDialog = AddTagDialogFragment.newInstance(true, (String) tag.second, (String) tag.first);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(null);
                addTagDialog.show(ft, null);
                return true;
            }
        });
        this.mListView = mListView;
    }

    /**
     * initLoader reuses an existing loader with that id and its last data, creating one only when
     * none exists. onLoadFinished installs results only when the id matches getCurrentLoaderId,
     * which reads the application's grouping settings.
     */
    @Override
    public void groupBy(FavoritesGroupByDialogFragment.GroupBy groupBy) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        switch (groupBy) {
            case AUTHOR:
                loaderManager.initLoader(3, null, this);
                break;
            case RAAG:
                loaderManager.initLoader(2, null, this);
                break;
            case SHABAD:
                loaderManager.initLoader(1, null, this);
                break;
            case TAG:
                loaderManager.initLoader(0, null, this);
                break;
        }
    }

    /**
     * Code 0 opens the manage-tags dialog, code 1 the group-by dialog; any other code does
     * nothing.
     */
    @Override
    public void onDialogLaunchClicked(int code) {
        switch (code) {
            case 0:
                {
                    DialogFragment groupByTagDialogFrag = ManageTagDialogFragment.newInstance();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack(null);
                    groupByTagDialogFrag.show(ft, null);
                }
                break;
            case 1:
                {
                    DialogFragment groupByTagDialogFrag = FavoritesGroupByDialogFragment.newInstance();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack(null);
                    groupByTagDialogFrag.show(ft, null);
                }
                break;
        }

    }

    /**
     * Cancelling the add-tag dialog needs no action in this activity.
     */
    @Override
    public void onNegativeAddTagClick() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putIntegerArrayList("OPEN_GROUP_POSITIONS_STATE", this.openGroupPositions);
    }

    @Override
    public void onGroupExpand(int groupPosition, String key) {
        openGroupPositions.add(groupPosition);
    }

    @Override
    public void onGroupCollapse(int groupPosition, String key) {
        // Integer.valueOf makes remove() delete by value, not by index. With [5, 2], collapsing
        // group 2 leaves [5], whereas remove(2) as an index would throw.
        openGroupPositions.remove(Integer.valueOf(groupPosition));
    }
}
