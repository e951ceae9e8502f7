package com.search.gurbani.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.search.gurbani.adaptors.BaseInfiniteScrollListAdapter;
import com.search.gurbani.ui.R;


/**
 * ListView that accepts only InfiniteScrollListAdapter adapters and shows a loading footer while
 * more items load.
 */
public class InfiniteScrollListView extends ListView implements InfiniteScrollListPageListener{
    private View loadingView;
    private boolean loadingViewVisible = false;
    private ListAdapter mListAdapter;

    public InfiniteScrollListView(Context context) {
        super(context);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public interface InfiniteScrollListAdapter extends AbsListView.OnScrollListener {
        public void setInfiniteListPageListener(final InfiniteScrollListPageListener infiniteListPageListener);
    }

    /**
     * Set the activity's loading view for display at the bottom of the list
     * view
     * 
     * @param loadingView
     *            the activity's loading view
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Add the loading indicator to the bottom of the list view
     * 
     * @param listView
     *            the list activity's list view object
     * @param loadingView
     *            the default loading indicator of the application
     */
    private void addLoadingView(ListView listView, View loadingView) {
        if(listView != null && loadingView != null) {
            if (!loadingViewVisible) {
               // loadingViewVisible makes repeat calls harmless, so the footer is added only once.
               listView.addFooterView(loadingView);
               loadingViewVisible = true;
            }
        }
    }

    /**
     * Remove the loading indicator from the bottom of the list
     * 
     * @param listView
     *            the list activity's list view object
     * @param loadingView
     *            the default loading indicator of the application
     */
    private void removeLoadingView(ListView listView, View loadingView) {
        if (listView != null && loadingView != null) {
            if (loadingViewVisible) {
                listView.removeFooterView(loadingView);
                loadingViewVisible = false;
            }
        }
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
           // Rejected here, since the adapter must also act as the scroll listener that drives
           // paging.
           if (!(adapter instanceof InfiniteScrollListAdapter)) {
               throw new IllegalArgumentException(InfiniteScrollListAdapter.class.getSimpleName() + " expected");
           }

           InfiniteScrollListAdapter infiniteScrollListAdapter = (InfiniteScrollListAdapter) adapter;
           infiniteScrollListAdapter.setInfiniteListPageListener(this);

           setOnScrollListener(infiniteScrollListAdapter);
           // A placeholder footer is added before super.setAdapter and removed after it.
           View loadingView = new View(getContext());
           addLoadingView(this, loadingView);

           super.setAdapter(adapter);
           removeLoadingView(this, loadingView);
           mListAdapter=adapter;
    }
    
    @Override
        public ListAdapter getAdapter()
        {
                return super.getAdapter();
        }

    public ListAdapter getListAdapter() {
            return mListAdapter;
    }

    @Override
    public void endOfList(BaseInfiniteScrollListAdapter.ErrorCode errorCode) {
        // loadingView is the one given to setLoadingView; if none was set, both add and remove do
        // nothing.
        removeLoadingView(this, loadingView);

        /* Displays empty message in listview if view is empty */
        View empty = getEmptyView();
        if(empty instanceof TextView) {
            TextView emptyTextView = (TextView) empty;
            // The empty text is set only when the empty view is a TextView; SUCCESS with an empty
            // list shows the empty-listing message.
            if((mListAdapter.getCount() == 0) && (BaseInfiniteScrollListAdapter.ErrorCode.SUCCESS == errorCode))
                emptyTextView.setText(R.string.empty_playlist_listing);
            else if(BaseInfiniteScrollListAdapter.ErrorCode.NO_INTERNET_CONNECTIVITY == errorCode)
                emptyTextView.setText("No Internet Connectivity");
            else if(BaseInfiniteScrollListAdapter.ErrorCode.FAILURE == errorCode)
                emptyTextView.setText("Failed to get the items, Please check connectivity.");
        }
    }

    @Override
    public void hasMore() {
        addLoadingView(this, loadingView);
    }
}
