/*
 * Callbacks reporting that a paged list ended, with an error code, or has more.
 */
package com.search.gurbani.views;

import com.search.gurbani.adaptors.BaseInfiniteScrollListAdapter;

public interface InfiniteScrollListPageListener {
    public void endOfList(BaseInfiniteScrollListAdapter.ErrorCode errorCode);
    void hasMore();
}
