package com.search.gurbani.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A Fragment showing an ExpandableListView, as ListFragment does for a ListView. The subclass's
 * layout must hold an ExpandableListView with the id android.R.id.list, and may hold a view with
 * the id android.R.id.empty that shows while the list is empty. Group expand and collapse and
 * child clicks arrive at the overridable callbacks of this class.
 */
public class ExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    private ExpandableListAdapter mAdapter;
    private ExpandableListView mList;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is bound as soon as the view exists, so an adapter set earlier shows at once.
        onContentChanged();
    }

    @Override
    public void onDestroyView() {
        // With mList cleared, setListAdapter after the view is gone only keeps the adapter. The
        // next view picks it up in onContentChanged.
        mList = null;
        super.onDestroyView();
    }

    /**
     * Binds the list (and its empty view) of the current view, and shows the adapter in it.
     */
    public void onContentChanged() {
        final View root = getView();
        if (root == null) {
            // Without a view this does nothing, and mList keeps its last value, which may be null.
            return;
        }
        final View list = root.findViewById(android.R.id.list);
        // instanceof is false for null, so a missing list throws as well.
        if (!(list instanceof ExpandableListView)) {
            throw new RuntimeException("Your content must have an ExpandableListView whose id attribute is 'android.R.id.list'");
        }
        mList = (ExpandableListView) list;
        final View emptyView = root.findViewById(android.R.id.empty);
        if (emptyView != null) {
            mList.setEmptyView(emptyView);
        }
        mList.setOnChildClickListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnGroupCollapseListener(this);
        // The adapter is set again only when the list shows a different one, so rebinding leaves
        // an adapter already in place untouched.
        if (mAdapter != null && mList.getExpandableListAdapter() != mAdapter) {
            mList.setAdapter(mAdapter);
        }
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
        }
    }

    public ExpandableListView getExpandableListView() {
        if (mList == null) {
            // Still returns null when there is no view.
            onContentChanged();
        }
        return mList;
    }

    public ExpandableListAdapter getExpandableListAdapter() {
        return mAdapter;
    }

    /**
     * Returns the same adapter as getExpandableListAdapter.
     */
    public ExpandableListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // false leaves the click unhandled; a subclass returns true when it consumes the click.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }
}
