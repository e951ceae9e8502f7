package com.search.gurbani.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

/**
 * A WebView that can scroll itself at a speed the user sets through small on-screen controls,
 * scroll to a relative position (the anchor) with an animation, and report its scrolling.
 */
public class AutoScrollWebView extends WebView {

    public enum ScrollState {
        READY, SCROLLING, PAUSED
    }

    public interface OnScrollChangedCallback {
        void onScroll(int x, int y, int oldX, int oldY);
    }

    private static final long SCROLL_TO_ANCHOR_DURATION_MS = 500;

    private GestureDetector mGestureDetector;
    private OnScrollChangedCallback mOnScrollChangedCallback;
    private final AutoScrollableListView.AutoScrollControls mAutoScrollControls;
    private View mAutoScrollControlsView;
    private boolean mAutoScrollControllerEnabled = true;
    private float mScrollRatio = 0;

    public AutoScrollWebView(Context context) {
        this(context, null);
    }

    public AutoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The step fails once the content cannot move further down, which ends the run and returns
        // the controls to READY.
        mAutoScrollControls = new AutoScrollableListView.AutoScrollControls(this, pixels -> {
            if (!canScrollVertically(1)) {
                return false;
            }
            scrollBy(0, pixels);
            return true;
        });
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        // A null listener removes the detector, so touches are no longer inspected.
        mGestureDetector = (listener == null) ? null : new GestureDetector(getContext(), listener);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    public ScrollState getScrollingState() {
        // Maps the shared controls' state to this class's enum by name; both enums must keep the
        // same constant names, or valueOf throws.
        return ScrollState.valueOf(mAutoScrollControls.getState().name());
    }

    /**
     * The controls view (slower, play/pause, faster); the caller places it on screen.
     */
    public View getAutoScrollControls() {
        if (mAutoScrollControlsView == null) {
            mAutoScrollControlsView = mAutoScrollControls.createView(getContext());
            // Visibility follows the enable flag at creation; later changes go through
            // setEnableAutoScrollController.
            mAutoScrollControlsView.setVisibility(mAutoScrollControllerEnabled ? View.VISIBLE : View.GONE);
        }
        return mAutoScrollControlsView;
    }

    public void setEnableAutoScrollController(boolean enable) {
        mAutoScrollControllerEnabled = enable;
        if (!enable) {
            mAutoScrollControls.pause();
        }
        if (mAutoScrollControlsView != null) {
            mAutoScrollControlsView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets where the anchor lies, as a fraction (0 to 1) of the content's height.
     */
    public void setScrollRatio(float scrollRatio) {
        mScrollRatio = scrollRatio;
    }

    public void verticalScrollTo(int y) {
        scrollTo(getScrollX(), y);
    }

    /**
     * Scrolls, animated, to the anchor set by setScrollRatio; the listener hears of the animation.
     */
    public void verticalScrollToAnchor(Animation.AnimationListener listener) {
        final int startY = getScrollY();
        // Example: ratio 0.25 with a scroll range of 4000 px gives 1000. A negative ratio is held
        // at 0.
        final int targetY = Math.max(0, (int) (mScrollRatio * getVerticalScrollRange()));
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Moves linearly from the position at the time of the call; the transformation
                // itself is left untouched, so only the scroll moves.
                scrollTo(getScrollX(), (int) (startY + (targetY - startY) * interpolatedTime));
            }
        };
        animation.setDuration(SCROLL_TO_ANCHOR_DURATION_MS);
        animation.setAnimationListener(listener);
        startAnimation(animation);
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch by the user pauses a running auto-scroll.
            mAutoScrollControls.pause();
        }
        // The view still gets every event, so its own scrolling stays whole; a gesture the
        // listener consumed (e.g. a sideways swipe to the next shabad) counts as handled.
        final boolean handled = mGestureDetector != null && mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the queued frame so that no scrolling runs for a detached view.
        mAutoScrollControls.pause();
        super.onDetachedFromWindow();
    }
}
