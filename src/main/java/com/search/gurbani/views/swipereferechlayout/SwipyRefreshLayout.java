/*
 * The first child that is not the spinner is the target. onInterceptTouchEvent watches vertical
 * drags and takes over the gesture once the finger has moved past the touch slop toward an edge
 * the target can no longer scroll to. On release, onTouchEvent starts a refresh if the whole drag
 * covered the trigger distance: it moves the spinner to that edge, shows it and calls the
 * listener. In the shown code only setRefreshing(false) clears the refreshing state, and until it
 * is called no touch is taken.
 */
package com.search.gurbani.views.swipereferechlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds one scrolling view (a list) and asks for a refresh when the user pulls past its start
 * (TOP) or past its end (BOTTOM). While refreshing a spinner shows at that edge.
 */
public class SwipyRefreshLayout extends FrameLayout {

    /**
     * Hears of refreshes the user pulled for.
     */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /**
     * This is converted to pixels once, in the constructor. At density 2 it becomes 128 px.
     */
    private static final float TRIGGER_DISTANCE_DP = 64;

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing = false;
    /**
     * The edge the spinner sits at. It changes only when a pull starts a refresh, so setRefreshing
     * called from outside reuses the last edge pulled, BOTTOM before any pull.
     */
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.BOTTOM;
    /**
     * Null means no drag has been claimed in the current gesture.
     */
    private SwipyRefreshLayoutDirection mDragDirection = null;
    /**
     * dy is always measured from this down point, not from the previous move.
     */
    private float mDownY;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIGGER_DISTANCE_DP,
                getResources().getDisplayMetrics());
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        // The spinner is added after the inflated children, so it comes last among them. getTarget
        // skips it by identity, whatever its position.
        super.onFinishInflate();
        // The spinner goes on top of the content.
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the spinner; it does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
        // Layout params are null until onFinishInflate has added the spinner. In that case the
        // gravity is left alone, but the visibility still changes.
        if (lp != null) {
            lp.gravity = Gravity.CENTER_HORIZONTAL
                    | (mDirection == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM);
            mProgress.setLayoutParams(lp);
        }
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // This keeps the spinner drawn above any child added after inflation.
        mProgress.bringToFront();
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, nothing is intercepted, so the list scrolls normally.
        if (!isEnabled() || mRefreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragDirection = dragDirection(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragDirection = null;
                break;
        }
        // Returning true makes the framework cancel the child's gesture and send the rest of it to
        // onTouchEvent.
        return mDragDirection != null;
    }

    /**
     * A negative dy means the finger moved up. With a slop of 16 px, dy = -20 at the end of the
     * list (canScrollVertically(1) false) gives BOTTOM. dy = 10 is inside the slop and gives null.
     */
    private SwipyRefreshLayoutDirection dragDirection(float dy) {
        View target = getTarget();
        if (dy < -mTouchSlop && !target.canScrollVertically(1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        if (dy > mTouchSlop && !target.canScrollVertically(-1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // Taking the down keeps the rest of the gesture coming here when no child used it.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed by the first move that claims one, and later moves do not
                // change it.
                if (mDragDirection == null) {
                    mDragDirection = dragDirection(ev.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - mDownY;
                SwipyRefreshLayoutDirection direction = mDragDirection;
                mDragDirection = null;
                // At density 2 the trigger is 128 px: a claimed BOTTOM drag released at dy = -100
                // does nothing, while one released at dy = -140 refreshes from BOTTOM.
                if (direction != null && Math.abs(dy) >= mTriggerDistance) {
                    // mDirection is set before setRefreshing so the spinner's gravity uses the
                    // edge just pulled.
                    mDirection = direction;
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh(direction);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mDragDirection = null;
                return true;
        }
        return false;
    }
}
