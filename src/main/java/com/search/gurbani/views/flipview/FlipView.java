/*
 * Holds at most one child, the adapter's view for the current page, and swaps it in showPage,
 * which every flip, rebind and data change goes through. Touches reach a GestureDetector both
 * while intercepting and in onTouchEvent. A mostly vertical fling calls flipBy, which either shows
 * the neighbouring page or, past an end in GLOW mode, records a glow time. dispatchDraw paints
 * that as a band over the top or bottom edge until it expires. The adapter's observer re-runs
 * dataSetChanged, which clamps the page and toggles the empty view.
 */
package com.search.gurbani.views.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page (one adapter view) at a time and flips vertically between pages: a fling up
 * shows the next page, a fling down the previous one. A flip past either end is marked with a
 * short glow (or ignored in RUBBER_BAND mode).
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    private static final int GLOW_DURATION_MS = 300;

    private ListAdapter mAdapter;
    /**
     * -1 while no page is shown; otherwise it lies between 0 and the page count less one.
     */
    private int mCurrentPage = -1;
    private View mCurrentView;
    private View mEmptyView;
    private OnFlipListener mOnFlipListener;
    private OverFlipMode mOverFlipMode = OverFlipMode.GLOW;
    private final GestureDetector mGestureDetector;
    private final Paint mGlowPaint = new Paint();
    /**
     * 0 puts the glow's start far in the past, so no band is drawn until the first over-flip.
     */
    private long mGlowStart = 0;
    private boolean mGlowAtTop;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGlowPaint.setColor(Color.argb(80, 51, 181, 229));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the press keeps the gesture's later events coming; without them no
                // fling would be seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly vertical flings flip: a velocity of (300, -500) is an upward fling
                // and shows the next page.
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                flipBy(velocityY < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        mOverFlipMode = overFlipMode;
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        mOnFlipListener = onFlipListener;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyStatus();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        // With no page shown, dataSetChanged goes to page 0 and tells the listener.
        mCurrentPage = -1;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        dataSetChanged();
    }

    public int getPageCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void flipTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        showPage(page, page != mCurrentPage);
    }

    public void flipBy(int delta) {
        final int target = mCurrentPage + delta;
        if (target < 0 || target >= getPageCount()) {
            // Flipping back from page 0 gives a target of -1, which marks the top edge.
            overFlip(target < 0);
            return;
        }
        flipTo(target);
    }

    /**
     * Rebinds the page on show, e.g. after the adapter's content or scale changed.
     */
    public void invalidateViews() {
        if (mCurrentPage >= 0 && mCurrentPage < getPageCount()) {
            showPage(mCurrentPage, false);
        }
    }

    public void invalidateAndFlipTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            invalidateViews();
        } else {
            showPage(page, page != mCurrentPage);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Watches the children's touches for flings but never takes the events away from them.
        mGestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final long elapsed = System.currentTimeMillis() - mGlowStart;
        if (mOverFlipMode == OverFlipMode.GLOW && elapsed < GLOW_DURATION_MS) {
            final float glowHeight = getHeight() / 10f;
            if (mGlowAtTop) {
                canvas.drawRect(0, 0, getWidth(), glowHeight, mGlowPaint);
            } else {
                canvas.drawRect(0, getHeight() - glowHeight, getWidth(), getHeight(), mGlowPaint);
            }
            // Redraws once the time is up so the band gets cleared.
            postInvalidateDelayed(GLOW_DURATION_MS - elapsed);
        }
    }

    private void overFlip(boolean atTop) {
        if (mOverFlipMode == OverFlipMode.GLOW) {
            mGlowAtTop = atTop;
            mGlowStart = System.currentTimeMillis();
            invalidate();
        }
    }

    private void dataSetChanged() {
        final int count = getPageCount();
        if (count == 0) {
            removeCurrentView();
            mCurrentPage = -1;
        } else {
            // Keeps the page in range: page 7 with 5 pages left shows page 4, and the listener
            // hears of it only when no page was shown before.
            showPage(Math.min(Math.max(mCurrentPage, 0), count - 1), mCurrentPage < 0);
        }
        updateEmptyStatus();
    }

    private void showPage(int page, boolean notify) {
        final View convertView = mCurrentView;
        final View view = mAdapter.getView(page, convertView, this);
        // The adapter may rebind the old view it was given; only a different view replaces the
        // child.
        if (view != convertView) {
            removeCurrentView();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mCurrentView = view;
        }
        mCurrentPage = page;
        view.requestLayout();
        invalidate();
        if (notify && mOnFlipListener != null) {
            mOnFlipListener.onFlippedToPage(this, page, mAdapter.getItemId(page));
        }
    }

    private void removeCurrentView() {
        if (mCurrentView != null) {
            removeView(mCurrentView);
            mCurrentView = null;
        }
    }

    private void updateEmptyStatus() {
        if (mEmptyView != null) {
            // With an empty view set, zero pages shows it and hides this view, and any pages do
            // the reverse.
            final boolean empty = getPageCount() == 0;
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
