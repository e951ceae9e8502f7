/*
 * Lays out every adapter view side by side, each as wide as the flow, and changes page by
 * scrolling the flow itself. A touch drag scrolls directly. On release, the velocity chooses the
 * previous, next or nearest page, and snapToScreen animates there through the Scroller that
 * computeScroll steps frame by frame. mCurrentScreen is the page the flow is on or heading to.
 * Each scroll change goes to the CircleFlowIndicator, and notifySwitched reports a page once
 * scrolling has settled.
 */
package com.search.gurbani.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows the views of its adapter as pages side by side, one screen wide each, and pages between
 * them with a horizontal swipe; a flow indicator is told of the scroll position and the page.
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Horizontal speed in pixels per second (the velocity is computed with units of 1000) above
	 * which a release moves one page in the fling's direction, even if less than half a page was
	 * dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;
	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private int mCurrentScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private int mLastScrollX;

	/**
	 * Any data change or invalidation rebuilds every page and keeps the current page index,
	 * clamped to the new count.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews(mCurrentScreen);
		}

		@Override
		public void onInvalidated() {
			resetViews(mCurrentScreen);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Sets the adapter and shows the page at initialPosition first.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		// The old adapter's observer is removed so that its later changes no longer rebuild this
		// flow.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		resetViews(initialPosition);
	}

	/**
	 * One child is created per adapter item, all at once, each with a null convertView. A child
	 * without layout params is made to fill the flow.
	 */
	private void resetViews(int position) {
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			requestLayout();
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		// The page is clamped into 0..count−1: position 7 with 5 items gives page 4, and −1 gives
		// page 0.
		mCurrentScreen = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		// Returns null while the children do not yet reach the current index.
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrentScreen = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mScroller.forceFinished(true);
		scrollTo(mCurrentScreen * getWidth(), 0);
		notifySwitched();
	}

	public int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Each child is measured at exactly the flow's width, so page i starts at i × width in
		// onLayout. Its height is exact unless the flow's own height is unspecified.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
							? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}
		// Jumps to the current page when the size changed, where the old scroll x would point
		// between pages, or when no animation runs. A snap in progress is therefore not cut off by
		// a layout pass.
		if (changed || mScroller.isFinished()) {
			scrollTo(mCurrentScreen * (r - l), 0);
			notifySwitched();
		}
	}

	/** Keeps the shown page in place when the screen turns. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stopping the animation makes the next onLayout see a finished scroller and jump to
		// mCurrentScreen × the new width.
		mScroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = ev.getX();
				// A touch that lands while an animation runs is taken at once, so the moving page
				// can be caught.
				mDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves within the touch slop leave the events to the children. Past the slop the
				// flow takes the gesture and restarts the delta from this point, so the page does
				// not jump by the slop.
				if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
					mDragging = true;
					mLastMotionX = ev.getX();
				}
				break;
			default:
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The delta is the finger's movement reversed: moving the finger 30 px left
				// scrolls 30 px right. The scroll is held between the first page (0) and the last
				// ((count−1) × width).
				final int deltaX = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				final int maxScroll = (getChildCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScroll)), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				final int velocityX = (int) mVelocityTracker.getXVelocity();
				// A positive velocity is a rightward fling, which reveals the previous page. A
				// slower release snaps to whichever page the scroll is nearest.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mDragging = false;
				return true;
			default:
				return true;
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page. With a width of 1000, a scroll of 1600 gives (1600 + 500) /
		// 1000 = 2, and 1400 gives 1. A zero width keeps the current page.
		snapToScreen(screenWidth == 0 ? mCurrentScreen : (getScrollX() + (screenWidth / 2)) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// The duration is 2 ms per pixel of travel, so a 500 px snap takes one second.
		// mCurrentScreen takes the target at once, before the animation ends.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		mCurrentScreen = whichScreen;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame moves the scroll and asks for another frame. Once it
		// ends and no drag is in progress, the indicator is told of the page.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (!mDragging) {
			notifySwitched();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void notifySwitched() {
		// Only a scroll position that differs from the last one reported leads to onSwitched.
		// computeScroll calls this on every redraw after scrolling ends.
		if (mIndicator != null && getScrollX() != mLastScrollX) {
			mLastScrollX = getScrollX();
			mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
		}
	}
}
