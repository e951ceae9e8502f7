package com.search.gurbani.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.ui.R;

import java.util.function.Supplier;

/**
 * A ListView that can scroll itself at a speed the user sets through small on-screen controls
 * (slower, play/pause, faster), and that offers zoom controls scaling the lines' font.
 */
public class AutoScrollableListView extends ListView {

    public enum ScrollState {
        READY, SCROLLING, PAUSED
    }

    private GestureDetector mGestureDetector;
    private final AutoScrollControls mAutoScrollControls;
    private View mAutoScrollControlsView;
    private ZoomControls mZoomControls;
    private boolean mAutoScrollControllerEnabled = true;

    public AutoScrollableListView(Context context) {
        this(context, null);
    }

    public AutoScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // canScrollList(1) is false at the bottom of the list, and that ends the auto-scroll.
        mAutoScrollControls = new AutoScrollControls(this, pixels -> {
            if (!canScrollList(1)) {
                return false;
            }
            scrollListBy(pixels);
            return true;
        });
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        mGestureDetector = (listener == null) ? null : new GestureDetector(getContext(), listener);
    }

    public ScrollState getScrollingState() {
        return mAutoScrollControls.getState();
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
     * Adds the auto-scroll controls to the container given, placed by the layout params given.
     */
    public View setupAutoScrollControls(Supplier<ViewGroup> container, Supplier<ViewGroup.LayoutParams> layoutParams) {
        if (mAutoScrollControlsView == null) {
            mAutoScrollControlsView = mAutoScrollControls.createView(getContext());
        }
        // The suppliers are called on every call; addTo moves the controls out of any earlier
        // container.
        addTo(container.get(), mAutoScrollControlsView, layoutParams.get());
        mAutoScrollControlsView.setVisibility(mAutoScrollControllerEnabled ? View.VISIBLE : View.GONE);
        return mAutoScrollControlsView;
    }

    /**
     * Adds zoom controls to the container given; zooming scales the font of the lines shown.
     */
    public ZoomControls setupZoomController(Supplier<ViewGroup> container, Supplier<ViewGroup.LayoutParams> layoutParams) {
        if (mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setId(R.id.zoomControls);
            // 1.1 and 10/11 are reciprocals, so zooming in and then out returns to the same scale
            // unless a limit was hit. Example: 1.0 x 1.1 = 1.1, and 1.1 x 10/11 = 1.0.
            mZoomControls.setOnZoomInClickListener(v -> zoomBy(1.1f));
            mZoomControls.setOnZoomOutClickListener(v -> zoomBy(10.0f / 11.0f));
        }
        addTo(container.get(), mZoomControls, layoutParams.get());
        return mZoomControls;
    }

    private void zoomBy(float factor) {
        final ListAdapter adapter = getAdapter();
        if (adapter instanceof LineListViewAdaptor) {
            final LineListViewAdaptor<?> lineAdapter = (LineListViewAdaptor<?>) adapter;
            // The first visible row and its top offset are saved before the text is resized and
            // restored afterwards, so the reader keeps their place.
            final int position = getFirstVisiblePosition();
            final View first = getChildAt(0);
            final int top = (first == null) ? 0 : first.getTop();
            // The scale is held between 0.5 and 10.
            lineAdapter.setFontScale(Math.max(0.5f, Math.min(lineAdapter.getFontScale() * factor, 10.0f)));
            lineAdapter.notifyDataSetChanged();
            setSelectionFromTop(position, top);
        }
    }

    private static void addTo(ViewGroup container, View view, ViewGroup.LayoutParams params) {
        // A view can have only one parent, so it is removed from any other container before it is
        // added here.
        if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Calling this again for the same container does not add the view twice.
        if (container.indexOfChild(view) < 0) {
            container.addView(view, params);
        }
    }

    /**
     * Brings the item at the position given to the top of the screen once the list is laid out.
     */
    public void requestPositionToScreen(final int position, final boolean smooth) {
        requestPositionToScreenWithOffset(position, 0, smooth);
    }

    /**
     * Brings the item at the position given to the offset (in pixels) from the top of the list.
     */
    public void requestPositionToScreenWithOffset(final int position, final int offset, final boolean smooth) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        // Posted so that it runs after any pending layout, when the items have positions.
        post(() -> {
            if (smooth) {
                smoothScrollToPositionFromTop(position, offset);
            } else {
                setSelectionFromTop(position, offset);
            }
        });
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
        mAutoScrollControls.pause();
        super.onDetachedFromWindow();
    }

    /**
     * Scrolls a view step by step at a user-set speed; holds the state and the control buttons.
     * Shared by the auto-scrolling list and web views.
     */
    static class AutoScrollControls implements Runnable {

        interface ScrollStep {
            /**
             * @return false once nothing is left to scroll
             */
            boolean scrollBy(int pixels);
        }

        static final int MIN_SPEED = 1;
        static final int MAX_SPEED = 10;
        private static final long FRAME_DELAY_MS = 30;

        private final View mView;
        private final ScrollStep mScrollStep;
        private ScrollState mState = ScrollState.READY;
        private int mSpeed = 2;
        private float mPendingPixels;
        private Button mPlayPauseButton;

        AutoScrollControls(View view, ScrollStep scrollStep) {
            mView = view;
            mScrollStep = scrollStep;
        }

        ScrollState getState() {
            return mState;
        }

        int getSpeed() {
            return mSpeed;
        }

        void setSpeed(int speed) {
            mSpeed = Math.max(MIN_SPEED, Math.min(speed, MAX_SPEED));
        }

        void start() {
            mState = ScrollState.SCROLLING;
            // Removing the queued frame first keeps repeated starts from running two frame chains,
            // which would double the speed.
            mView.removeCallbacks(this);
            mView.postDelayed(this, FRAME_DELAY_MS);
            updateButton();
        }

        void pause() {
            // Only a running scroll is paused; READY stays READY, so the button text and state are
            // left alone.
            if (mState == ScrollState.SCROLLING) {
                mState = ScrollState.PAUSED;
                mView.removeCallbacks(this);
                updateButton();
            }
        }

        void toggle() {
            if (mState == ScrollState.SCROLLING) {
                pause();
            } else {
                start();
            }
        }

        @Override
        public void run() {
            if (mState != ScrollState.SCROLLING) {
                return;
            }
            // The density makes one speed step the same distance on every screen; the part of a
            // pixel a frame leaves is carried to the next, so each speed step keeps its own pace.
            mPendingPixels += mSpeed * mView.getResources().getDisplayMetrics().density / 2;
            final int pixels = (int) mPendingPixels;
            mPendingPixels -= pixels;
            // A frame with no whole pixel skips the step, so it cannot be taken for the end of the
            // content.
            if (pixels == 0 || mScrollStep.scrollBy(pixels)) {
                mView.postDelayed(this, FRAME_DELAY_MS);
            } else {
                // The end is reached: ready to start again.
                mState = ScrollState.READY;
                updateButton();
            }
        }

        View createView(Context context) {
            final LinearLayout layout = new LinearLayout(context);
            layout.setId(R.id.auto_scroll_controls_view_id);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            final Button slower = new Button(context);
            slower.setText("-");
            // setSpeed keeps the speed between 1 and 10, so extra presses at either end do
            // nothing.
            slower.setOnClickListener(v -> setSpeed(mSpeed - 1));
            mPlayPauseButton = new Button(context);
            mPlayPauseButton.setOnClickListener(v -> toggle());
            final Button faster = new Button(context);
            faster.setText("+");
            faster.setOnClickListener(v -> setSpeed(mSpeed + 1));
            layout.addView(slower);
            layout.addView(mPlayPauseButton);
            layout.addView(faster);
            // Sets the first label to match the current state.
            updateButton();
            return layout;
        }

        private void updateButton() {
            if (mPlayPauseButton != null) {
                mPlayPauseButton.setText(mState == ScrollState.SCROLLING ? "Pause" : "Play");
            }
        }
    }
}
