/*
 * Shows favorite lines in an expandable list and passes its menu actions to the host activity.
 * getDataForExpandableList turns cursor rows into ExpandableListData, which a
 * FavoritesLinesExpandableListAdaptor renders. Each group in that data carries a label and a
 * formatted date, and each child carries one FavoritesLine. When an adapter is installed,
 * setListAdapter reopens the group positions that newInstance saved in the arguments. The host
 * must implement OnFragmentListener, and if it also implements OnGroupExpandListener or
 * OnGroupCollapseListener it hears of expansions and collapses along with the group's label.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.search.gurbani.Constants;
import com.search.gurbani.Pair;
import com.search.gurbani.adaptors.FavoritesLinesExpandableListAdaptor;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.FavoritesLine;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.ShabadViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesExpandableListFragment extends ExpandableListFragment {
    /**
     * Map keys shared by getDataForExpandableList, ExpandableListData, onChildClick and
     * getAnchorLabel: KEY_GROUP_FIELD_1 holds the group label pair and KEY_GROUP_FIELD_2 the
     * formatted date.
     */
    public final static String KEY_CHILD_FIELD_1 = "child_field1";
    public final static String KEY_GROUP_FIELD_1 = "group_field1";
    public final static String KEY_GROUP_FIELD_2 = "group_field2";
    /**
     * Codes passed to OnFragmentListener.onDialogLaunchClicked to say which dialog to open; the
     * tree-cursor fragment reuses them in its own launchDialog.
     */
    public final static int MANAGE_TAGS_DIALOG_FRAGMENT = 0;
    public final static int GROUP_BY_DIALOG_FRAGMENT = 1;

    private OnFragmentListener mFragmentListener;

    public interface OnFragmentListener {
        void onDialogLaunchClicked(int whichDialog);
    }

    /**
     * The positions go into the arguments before the fragment is attached so that setListAdapter
     * can reopen them; a null or empty list leaves the arguments untouched.
     */
    public static FavoritesExpandableListFragment newInstance(ArrayList<Integer> openGroupPositions) {
        FavoritesExpandableListFragment fragment = new FavoritesExpandableListFragment();
        fragment.setOpenGroupPositions(openGroupPositions);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without OnFragmentListener fails at attach time, and the rethrown exception names
        // the host.
        try {
            setFragmentListener((OnFragmentListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.favorites_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ExpandableListView expandableListView = getExpandableListView();

        // Returning false leaves the click unhandled, so the list view does its own expand or
        // collapse and then calls onGroupExpand or onGroupCollapse.
        expandableListView.setOnGroupClickListener((listview, v, groupPosition, id) -> false);

        // Register the ListView for Context menu
        registerForContextMenu(expandableListView);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        final FavoritesLinesExpandableListAdaptor adapter = (FavoritesLinesExpandableListAdaptor) getExpandableListAdapter();
        // Each child is a map holding a single FavoritesLine under KEY_CHILD_FIELD_1, as built by
        // getDataForExpandableList.
        final Map<String, FavoritesLine> childData = (Map<String, FavoritesLine>) adapter.getChild(groupPosition, childPosition);
        final FavoritesLine favoritesLine = childData.get(KEY_CHILD_FIELD_1);
        final Intent intent = new Intent(getActivity(), ShabadViewActivity.class);
        intent.putExtra(Constants.INTENT_DATA_LINE.getValue(), favoritesLine.getSearchableLine());
        startActivity(intent);
        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);

        // The host is told only when it also implements OnGroupExpandListener; collapses use the
        // same check against OnGroupCollapseListener.
        if (mFragmentListener != null
                && OnGroupExpandListener.class.isInstance(mFragmentListener)) {
            ((OnGroupExpandListener) mFragmentListener).onGroupExpand(groupPosition, getAnchorLabel(groupPosition));
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        super.onGroupCollapse(groupPosition);

        if (mFragmentListener != null
                && OnGroupCollapseListener.class.isInstance(mFragmentListener)) {
            ((OnGroupCollapseListener) mFragmentListener).onGroupCollapse(groupPosition, getAnchorLabel(groupPosition));
        }
    }

    /**
     * Returns the first half of the group's KEY_GROUP_FIELD_1 pair, which is the label text, or
     * the Default string when the group value was empty.
     */
    public String getAnchorLabel(int groupPosition) {
        Map<String, Pair<String, String>> hashMap = (Map<String, Pair<String, String>>) getListAdapter().getGroup(groupPosition);
        Pair<String, String> groupData = hashMap.get(KEY_GROUP_FIELD_1);
        return groupData.first;
    }

    private String getLanguage(Cursor cursor, String column) {
        // Only tag groupings carry a language, read from the row's language column; any other
        // group column yields null.
        if (column.equals(FavoritesDatabaseHelper.TAG)) return cursor.getString(cursor.getColumnIndexOrThrow("language"));
        return null;
    }

    @Override
    public void setListAdapter(ExpandableListAdapter adapter) {
        super.setListAdapter(adapter);

        // Open previously expanded groups
        Bundle args = getArguments();

        if (null != args) {
            // Positions beyond the new adapter's group count are skipped; for example, saved
            // positions 0 and 5 with three groups expand only group 0.
            ArrayList<Integer> groupPositionsArray = args.getIntegerArrayList("OPEN_GROUP_POSITIONS_ARRAY_ARG");

            if (null != groupPositionsArray) {
                for (int groupPosition : groupPositionsArray) {
                    if (groupPosition < adapter.getGroupCount()) {
                        getExpandableListView().expandGroup(groupPosition);
                    }
                }
            }
        }
    }

    public void setOpenGroupPositions(ArrayList<Integer> openGroupPositions) {
        if (null != openGroupPositions && openGroupPositions.size() > 0) {
            Bundle args = getArguments();

            if (null == args) {
                args = new Bundle();
                setArguments(args);
            }

            args.putIntegerArrayList("OPEN_GROUP_POSITIONS_ARRAY_ARG", openGroupPositions);
        }
    }

    /**
     * Creates the group list out of the cursor.
     */
    public ExpandableListData getDataForExpandableList(Cursor cursor, String groupColumn) {
        final ExpandableListData expListData = new ExpandableListData();

        // A group starts whenever a row's value differs from the previous row's, so equal values
        // must be adjacent in the cursor: tags A, A, B give two groups with the first holding two
        // children, while A, B, A give three groups.
        String previousGroupText = "";

        List<Map<String, FavoritesLine>> childList = null;

        while (cursor.moveToNext()) {
            Map<String, Pair<String, String>> groupMap = new HashMap<String, Pair<String, String>>();

            // Create a new group map when we come across a new group
            String groupKey = expListData.groupFrom[0];
            String groupValue = cursor.getString(cursor.getColumnIndexOrThrow(groupColumn));
            String language = getLanguage(cursor, groupColumn);

            // An empty value is shown under the Default string and drops its language, so
            // empty-valued rows that are adjacent share one group.
            if ("".equals(groupValue)) {
                groupValue = getResources().getString(R.string.Default);
                language = null;
            }

            // Opening a group stores the label pair and this first row's TIME, in milliseconds,
            // formatted as month name, day and year. It then starts a fresh child list for the
            // rows that follow.
            if (!previousGroupText.equals(groupValue)) {
                Pair<String, String> pair = new Pair<>(groupValue, language);
                groupMap.put(groupKey, pair);
                String timeColumn = expListData.groupFrom[1];
                long time = cursor.getLong(cursor.getColumnIndexOrThrow(FavoritesDatabaseHelper.TIME));
                String timeValue = DateFormat.format("MMMM dd, yyyy", time).toString();
                Pair<String, String> pair2 = new Pair<>(timeValue, null);
                groupMap.put(timeColumn, pair2);
                expListData.groupData.add(groupMap);

                childList = new ArrayList<>();
                expListData.childData.add(childList);
                previousGroupText = groupValue;
            }

            // Each row, including the one that opened a group, becomes one child in the current
            // group's list.
            Map<String, FavoritesLine> childMap = new HashMap<>();

            final FavoritesLine favoritesLine = FavoritesManager.getFavoritesLine(cursor);
            childMap.put(expListData.childFrom[0], favoritesLine);
            childList.add(childMap);
        }

        return expListData;
    }

    public void setFragmentListener(OnFragmentListener fragmentListener) {
        mFragmentListener = fragmentListener;
    }

    /**
     * Parallel arrays map each key in groupFrom and childFrom to the view id at the same index in
     * groupTo and childTo. groupData and childData grow together, so child list i belongs to group
     * i.
     */
    public static class ExpandableListData {
        public List<Map<String, Pair<String, String>>> groupData = new ArrayList<>();
        public List<List<Map<String, FavoritesLine>>> childData = new ArrayList<>();
        public String[] groupFrom = new String[] { KEY_GROUP_FIELD_1, KEY_GROUP_FIELD_2 };
        public int[] groupTo = new int[]{R.id.favorites_tag_desc_view, R.id.favorites_tag_date_view};
        public String[] childFrom = new String[]{KEY_CHILD_FIELD_1};
        public int[] childTo = new int[]{R.id.favorites_child_shabad_view};
    }

    public interface OnGroupCollapseListener {
        void onGroupCollapse(int groupPosition, String anchorLabel);
    }

    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition, String anchorLabel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorites_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Menu choices are passed to the host with the matching dialog code rather than handled
        // here; any other item returns false so that it can be handled elsewhere.
        if (id == R.id.manage_tags) {
            mFragmentListener.onDialogLaunchClicked(FavoritesExpandableListFragment.MANAGE_TAGS_DIALOG_FRAGMENT);
            return true;
        } else if (id == R.id.group_by) {
            mFragmentListener.onDialogLaunchClicked(FavoritesExpandableListFragment.GROUP_BY_DIALOG_FRAGMENT);
            return true;
        } else {
            return false;
        }
    }
}
