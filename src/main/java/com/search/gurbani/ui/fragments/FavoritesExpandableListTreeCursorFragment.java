/*
 * Shows favorite lines in an expandable list fed straight from the favorites database, with one
 * group row for each distinct value of the chosen group column and the lines as children.
 * getAnchorColumn takes that column from the application's group-field flags. The query runs on
 * view_favorites, ordered by time. The options menu opens dialogs built in launchDialog: one lists
 * tags, and the other saves a new grouping preference, requeries the database and installs a fresh
 * FavoritesLinesCursorTreeAdapter. Tapping a child reads its cursor row as a FavoritesLine and
 * opens ShabadViewActivity.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.search.gurbani.Constants;
import com.search.gurbani.adaptors.FavoritesLinesCursorTreeAdapter;
import com.search.gurbani.adaptors.TagsListAdapter;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.FavoritesLine;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.ShabadViewActivity;

public class FavoritesExpandableListTreeCursorFragment extends ExpandableListFragment {
    /**
     * Replaced each time the manage-tags dialog is built, and null until then.
     */
    private TagsListAdapter mTagListAdapter = null;
    /**
     * Columns read for each group row. "_id" is present because Android cursor adapters need that
     * column, and every column that getAnchorColumn or the group-by dialog can choose is included,
     * along with TIME for the date view.
     */
    public final static String[] GROUP_PROJECTION = new String[] {
            "_id", "TagId", FavoritesDatabaseHelper.TagsColumns.TAG, "language", FavoritesDatabaseHelper.FavViewColumns.TIME,
            FavoritesDatabaseHelper.LineColumns.AUTHOR, FavoritesDatabaseHelper.LineColumns.RAAG,
            FavoritesDatabaseHelper.LineColumns.SHABAD_ID,
            FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public interface OnFragmentListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast only checks that the host implements the empty OnFragmentListener, because
            // setFragmentListener keeps nothing.
            setFragmentListener((OnFragmentListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement OnFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.favorites_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context activity = requireActivity();
        final ExpandableListView expandableListView = getExpandableListView();

        final String anchorColumn = getAnchorColumn();
        // groupFrom and groupTo pair by index: the anchor column fills the description view and
        // TIME fills the date view, while each child shows its Gurmukhi content.
        final String[] groupFrom = {anchorColumn, FavoritesDatabaseHelper.FavViewColumns.TIME};
        final int[] groupTo = {R.id.favorites_tag_desc_view, R.id.favorites_tag_date_view};
        final String[] childFrom = {FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT};
        final int[] childTo = {R.id.favorites_child_shabad_view};

        // A distinct query grouped by the anchor column returns one row for each value, oldest
        // first by TIME; for example, three favorites under two tags give two group rows.
        final Cursor cursor = ((GurbaniSearchApplication) activity.getApplicationContext())
                .getFavoritesDBSQLHelper().getReadableDatabase().query(true, "view_favorites",
                GROUP_PROJECTION, null, null, anchorColumn, null,
                FavoritesDatabaseHelper.TIME + " ASC", null);

        FavoritesLinesCursorTreeAdapter mAdapter = new FavoritesLinesCursorTreeAdapter(activity, cursor, R.layout.favorites_group_layout,
                groupFrom, groupTo, R.layout.favorites_child_layout, childFrom, childTo);
        setListAdapter(mAdapter);

        // Returning false lets the list view expand or collapse the group itself.
        expandableListView.setOnGroupClickListener((listview, v, groupPosition, id) -> false);

        onContentChanged();

        // Register the ListView for Context menu
        registerForContextMenu(expandableListView);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        final FavoritesLinesCursorTreeAdapter adapter = (FavoritesLinesCursorTreeAdapter) getExpandableListAdapter();
        // The child cursor comes back positioned on the tapped row, so FavoritesManager reads the
        // line from that position.
        final Cursor cursor = adapter.getChild(groupPosition, childPosition);
        final FavoritesLine favoritesLine = FavoritesManager.getFavoritesLine(cursor);
        final Intent intent = new Intent(getActivity(), ShabadViewActivity.class);
        intent.putExtra(Constants.INTENT_DATA_LINE.getValue(), favoritesLine.getSearchableLine());
        startActivity(intent);
        return true;
    }

    /**
     * Checks raag, then author, then shabad content, and falls back to the tag column when none of
     * those flags is set, so the starting LINE_ID value is always replaced.
     */
    private String getAnchorColumn() {
        String groupColumn = FavoritesDatabaseHelper.LineColumns.LINE_ID;
        final FragmentActivity activity = requireActivity();
        final GurbaniSearchApplication application = (GurbaniSearchApplication) activity.getApplicationContext();

        if (application.isRaagASGroupFieldEnabled()) {
            groupColumn = FavoritesDatabaseHelper.LineColumns.RAAG;
        } else if (application.isAuthorASGroupFieldEnabled()) {
            groupColumn = FavoritesDatabaseHelper.LineColumns.AUTHOR;
        } else if (application.isShabadASGroupFieldEnabled()) {
            groupColumn = FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT;
        } else {
            groupColumn = FavoritesDatabaseHelper.TagsColumns.TAG;
        }

        return groupColumn;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorites_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Each item builds its dialog here and shows it at once, using the codes defined in
        // FavoritesExpandableListFragment.
        if (id == R.id.manage_tags) {
            final Dialog dialog = launchDialog(FavoritesExpandableListFragment.MANAGE_TAGS_DIALOG_FRAGMENT);
            dialog.show();
            return true;
        } else if (id == R.id.group_by) {
            final Dialog dialog = launchDialog(FavoritesExpandableListFragment.GROUP_BY_DIALOG_FRAGMENT);
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    protected Dialog launchDialog(int whichDialog) {
        final Activity activity = requireActivity();
        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = null;

        switch(whichDialog) {
            // Lists the tags, with the layout's empty view shown when the adapter has no rows; the
            // adapter is kept in mTagListAdapter.
            case FavoritesExpandableListFragment.MANAGE_TAGS_DIALOG_FRAGMENT: {
                dialogView = inflater.inflate(R.layout.manage_favorites_tags_layout, null);
                final ListView list = dialogView.findViewById(android.R.id.list);
                list.setEmptyView(dialogView.findViewById(android.R.id.empty));
                mTagListAdapter = new TagsListAdapter(activity, R.layout.manage_tag_row, R.id.manageCheckList);
                list.setAdapter(mTagListAdapter);
                break;
            }

            case FavoritesExpandableListFragment.GROUP_BY_DIALOG_FRAGMENT: {
                final GurbaniSearchApplication application = (GurbaniSearchApplication) activity.getApplication();

                final Resources res  = getResources();
                final String[] entries = {
                        res.getString(R.string.entry_group_field1_shabad),
                        res.getString(R.string.entry_group_field1_raag),
                        res.getString(R.string.entry_group_field1_author),
                        res.getString(R.string.entry_group_field1_custom),
                };

                // set the selected item based on preferrece
                int selectedEntry;
                // The checked index follows the order of entries, 0 for shabad through 3 for
                // custom tag; -1 leaves nothing checked when no flag is set.
                if (application.isShabadASGroupFieldEnabled())
                    selectedEntry = 0;
                else if (application.isRaagASGroupFieldEnabled())
                    selectedEntry = 1;
                else if (application.isAuthorASGroupFieldEnabled())
                    selectedEntry = 2;
                else if (application.isTagASGroupFieldEnabled())
                    selectedEntry = 3;
                else
                    selectedEntry = -1;

                builder2.setSingleChoiceItems(entries, selectedEntry,
                        (dialog, which) -> {
                            String groupColumn = null;

                            // There are four entries, so which is always 0 to 3. Each case picks
                            // the column to group by now and saves the matching preference value
                            // through the application.
                            switch(which) {
                                case 0:
                                    groupColumn = FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT;
                                    application.setGroupFieldPreference(getResources().getString(R.string.value_group_field1_shabad));
                                    break;

                                case 1:
                                    groupColumn = FavoritesDatabaseHelper.LineColumns.RAAG;
                                    application.setGroupFieldPreference(getResources().getString(R.string.value_group_field1_raag));
                                    break;

                                case 2:
                                    groupColumn = FavoritesDatabaseHelper.LineColumns.AUTHOR;
                                    application.setGroupFieldPreference(getResources().getString(R.string.value_group_field1_author));
                                    break;

                                case 3:
                                    groupColumn = FavoritesDatabaseHelper.TagsColumns.TAG;
                                    application.setGroupFieldPreference(getResources().getString(R.string.value_group_field1_custom));
                                    break;

                                default:
                                    break;
                            }

                            final FavoritesLinesCursorTreeAdapter adapter = (FavoritesLinesCursorTreeAdapter) getExpandableListAdapter();
                            // The old group cursor is detached from the adapter first. A new query
                            // grouped by the chosen column then feeds a replacement adapter that
                            // uses the same view mapping as onViewCreated.
                            adapter.setGroupCursor(null);
                            final Cursor cursor = application.getFavoritesDBSQLHelper().getReadableDatabase()
                                    .query(true, "view_favorites", GROUP_PROJECTION, null,
                                            null, groupColumn, null, FavoritesDatabaseHelper.TIME + " ASC",
                                            null);

                            final String[] groupFrom = {groupColumn, FavoritesDatabaseHelper.FavViewColumns.TIME};
                            final int[] groupTo = {R.id.favorites_tag_desc_view, R.id.favorites_tag_date_view};
                            final String[] childFrom = {FavoritesDatabaseHelper.LineColumns.GURMUKHI_CONTENT};
                            final int[] childTo = {R.id.favorites_child_shabad_view};
                            final FavoritesLinesCursorTreeAdapter mAdapter = new FavoritesLinesCursorTreeAdapter(getActivity(),
                                    cursor, R.layout.favorites_group_layout,
                                    groupFrom, groupTo, R.layout.favorites_child_layout, childFrom, childTo);
                            setListAdapter(mAdapter);

                            dialog.dismiss();  //Dismisses The popup window once action taken
                        });

                break;
            }
        }

        return builder2.create();
    }

    /**
     * Always returns null, because no listener is held.
     */
    public OnFragmentListener getFragmentListener() {
        return null;
    }

    public void setFragmentListener(OnFragmentListener fragmentListener) {
    }
}
