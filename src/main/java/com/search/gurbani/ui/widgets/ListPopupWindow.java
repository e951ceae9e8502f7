package com.search.gurbani.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * The drop-down list of the search popup: an appcompat ListPopupWindow that also gives back its
 * adapter, remembers the view it was opened for, and can cap how many rows it opens to.
 */
public class ListPopupWindow extends androidx.appcompat.widget.ListPopupWindow {
  private ListAdapter mAdapter;
  private View mParentView;
  private int mListItemExpandMax = Integer.MAX_VALUE;

  public ListPopupWindow(final Context context) {
    super(context);
  }

  @Override
  public void setAdapter(final ListAdapter adapter) {
    mAdapter = adapter;
    super.setAdapter(adapter);
  }

  public ListAdapter getAdapter() {
    return mAdapter;
  }

  public void setParentView(final View parentView) {
    mParentView = parentView;
  }

  public View getParentView() {
    return mParentView;
  }

  /**
   * At most this many rows are shown; more scroll.
   */
  public void setListItemExpandMax(final int max) {
    mListItemExpandMax = max;
  }

  @Override
  public void show() {
    // The height is fixed only when there are more rows than the cap; otherwise the popup keeps
    // its own height. A cap of 0 or less means no cap.
    if (mAdapter != null && mAdapter.getCount() > mListItemExpandMax && mListItemExpandMax > 0) {
      final View anchor = getAnchorView();
      // Without an anchor there is no context for a sample row, so the height is left as it is.
      final Context context = anchor != null ? anchor.getContext() : null;
      if (context != null) {
        final FrameLayout measureParent = new FrameLayout(context);
        // Row 0 is measured as a sample and every row is taken to be its height, e.g. 48px rows
        // and a cap of 5 give a 240px list.
        final View row = mAdapter.getView(0, null, measureParent);
        row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int rowHeight = row.getMeasuredHeight();
        if (rowHeight > 0) {
          setHeight(rowHeight * mListItemExpandMax);
        }
      }
    }
    super.show();
  }
}
