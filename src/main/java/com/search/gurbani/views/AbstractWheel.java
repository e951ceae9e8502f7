package com.search.gurbani.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.search.gurbani.adaptors.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the wheel (spinner) views: a list of items from a {@link WheelViewAdapter}, of which
 * {@link #getVisibleItems()} are shown around the current item, scrolled along one axis by drag
 * or fling and settling on an item. Subclasses give the axis (horizontal or vertical), lay the
 * items out in {@link #mItemsLayout} and draw them shifted by {@link #mScrollingOffset}.
 */
public abstract class AbstractWheel extends View {

	/**
	 * Four items visible by default, 400 ms per scroll, and offsets within 1px treated as settled.
	 */
	private static final int DEF_VISIBLE_ITEMS = 4;
	private static final int SCROLL_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	protected int mCurrentItem = 0;
	protected int mVisibleItems = DEF_VISIBLE_ITEMS;
	protected boolean mIsCyclic = false;
	protected WheelViewAdapter mViewAdapter;

	/** Shift of the items along the axis, in pixels, while scrolling. */
	protected int mScrollingOffset;
	protected boolean mIsScrollingPerformed;

	/** Holds the views of the items in range; laid out and drawn by the subclass. */
	protected LinearLayout mItemsLayout;
	/** Adapter index of the first view in {@link #mItemsLayout}. */
	protected int mFirstItemIdx;

	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<>();
	private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<>();

	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	/**
	 * Axis coordinate of the last touch that moved the wheel; each drag step is measured from it.
	 */
	private float mLastTouchedPosition;
	/**
	 * Scroller position at the previous frame; the difference is applied as the step.
	 */
	private int mLastScrollPosition;
	/**
	 * True while the scroller settles onto an item, so that scroll's end finishes rather than
	 * justifying again.
	 */
	private boolean mIsJustifying;

	/**
	 * A plain change keeps the scroll offset; invalidation also resets it.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItemsLayout(false);
		}

		@Override
		public void onInvalidated() {
			invalidateItemsLayout(true);
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are applied in onTouchEvent's ACTION_MOVE; the detector is used for flings
				// and to report whether ACTION_UP was consumed.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollPosition = 0;
				// Negated because computeScroll applies the previous minus the current scroller
				// position, so the wheel keeps moving the way the finger went.
				int velocity = (int) -getMotionEventVelocity(velocityX, velocityY);
				// Bounds of Integer.MAX_VALUE both ways, so only friction stops the fling.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				mIsJustifying = false;
				postInvalidateOnAnimation();
				return true;
			}
		});
		// Long press off so a touch held still before it moves can still end in a fling.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Size of one item along the scrolling axis, in pixels.
	 */
	protected abstract int getItemDimension();

	/**
	 * Size of the wheel along the scrolling axis, in pixels.
	 */
	protected abstract int getBaseDimension();

	/**
	 * The event's coordinate along the scrolling axis.
	 */
	protected abstract float getMotionEventPosition(MotionEvent event);

	/**
	 * The fling velocity along the scrolling axis.
	 */
	protected abstract float getMotionEventVelocity(float velocityX, float velocityY);

	/**
	 * Creates {@link #mItemsLayout} with the orientation of the axis.
	 */
	protected abstract void createItemsLayout();

	/**
	 * Measures and lays out {@link #mItemsLayout} for the current size.
	 */
	protected abstract void doItemsLayout();

	public int getVisibleItems() {
		return mVisibleItems;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
	}

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	/**
	 * The observer moves to the new adapter so the old one no longer rebuilds this wheel. The
	 * current index is kept.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		invalidateItemsLayout(true);
	}

	public boolean isCyclic() {
		return mIsCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		// Rebuilt because indexes past the ends switch between empty items and wrapped ones.
		invalidateItemsLayout(false);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects the item at index; out-of-range indexes wrap on a cyclic wheel and are ignored
	 * otherwise. Animated selection scrolls there.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = mViewAdapter.getItemsCount();
		if (index < 0 || index >= itemCount) {
			if (mIsCyclic) {
				while (index < 0) {
					index += itemCount;
				}
				// Example with 10 items: -3 becomes 7 and 12 becomes 2.
				index %= itemCount;
			} else {
				return;
			}
		}
		if (index != mCurrentItem) {
			if (animated) {
				int itemsToScroll = index - mCurrentItem;
				if (mIsCyclic) {
					// The way round the cycle. Example: 10 items, from 1 to 9: direct is 8, round
					// is 10 + 1 - 9 = 2, so it scrolls -2 through 0.
					int scroll = itemCount + Math.min(index, mCurrentItem) - Math.max(index, mCurrentItem);
					if (scroll < Math.abs(itemsToScroll)) {
						itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
					}
				}
				// A time of 0 means the default duration.
				scroll(itemsToScroll, 0);
			} else {
				// An instant jump drops any partial offset; only a redraw is asked for, no layout.
				mScrollingOffset = 0;
				int old = mCurrentItem;
				mCurrentItem = index;
				notifyChangingListeners(old, mCurrentItem);
				invalidate();
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	/**
	 * Called for every item the current index passes while scrolling, not only when it stops.
	 */
	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Scrolls the wheel by the given number of items.
	 */
	public void scroll(int itemsToScroll, int time) {
		// The current offset is taken off so the wheel lands on the item even mid-scroll. Example:
		// 40px items, offset 10, 2 items gives 70px.
		int distance = itemsToScroll * getItemDimension() - mScrollingOffset;
		// Any running fling or settle is dropped; the scroller restarts from 0, so the last
		// position is zeroed to match.
		mScroller.forceFinished(true);
		mLastScrollPosition = 0;
		mScroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLL_DURATION);
		// Marked as a settle so computeScroll finishes at its end instead of justifying again.
		mIsJustifying = true;
		startScrolling();
		postInvalidateOnAnimation();
	}

	/**
	 * Drops the item views so that they are rebuilt from the adapter on the next layout.
	 */
	public void invalidateItemsLayout(boolean clearCaches) {
		// Both branches drop the views; only clearCaches also resets the scroll offset.
		if (clearCaches) {
			if (mItemsLayout != null) {
				mItemsLayout.removeAllViews();
			}
			mScrollingOffset = 0;
		} else if (mItemsLayout != null) {
			mItemsLayout.removeAllViews();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Fills {@link #mItemsLayout} with the views of the items around the current one (half the
	 * visible count plus one on each side). Indexes outside the adapter give empty items, or wrap
	 * on a cyclic wheel.
	 */
	protected void rebuildItems() {
		if (mItemsLayout == null) {
			createItemsLayout();
		}
		mItemsLayout.removeAllViews();
		if (mViewAdapter == null) {
			return;
		}
		int itemDimension = getItemDimension();
		// Whole items the offset spans, truncated toward zero.
		int shift = itemDimension > 0 ? mScrollingOffset / itemDimension : 0;
		// Example: 4 visible, current 5, no offset: half is 3, so indexes 2 to 8, nine views,
		// covering partly scrolled items at both edges.
		int half = mVisibleItems / 2 + 1;
		mFirstItemIdx = mCurrentItem - shift - half;
		int last = mCurrentItem - shift + half;
		int itemCount = mViewAdapter.getItemsCount();
		for (int index = mFirstItemIdx; index <= last; index++) {
			View view;
			// itemCount > 0 keeps the modulo below from dividing by zero.
			if (itemCount > 0 && (mIsCyclic || (index >= 0 && index < itemCount))) {
				// The double modulo maps negatives into range: -1 with 10 items gives 9.
				int adapterIndex = ((index % itemCount) + itemCount) % itemCount;
				view = mViewAdapter.getItem(adapterIndex, null, mItemsLayout);
			} else {
				view = mViewAdapter.getEmptyItem(null, mItemsLayout);
			}
			// A null view is skipped, which shifts the following views by one slot.
			if (view != null) {
				mItemsLayout.addView(view);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rebuilt on every layout because doScroll requests a layout at each step.
		rebuildItems();
		doItemsLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mViewAdapter == null) {
			// The event is still consumed, but the wheel does not move.
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchedPosition = getMotionEventPosition(event);
				// A touch stops a running fling or settle.
				mScroller.forceFinished(true);
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				float position = getMotionEventPosition(event);
				// The cast drops fractions; the last position moves only when a whole pixel is
				// applied, so fractions add up rather than being lost.
				int distance = (int) (position - mLastTouchedPosition);
				if (distance != 0) {
					startScrolling();
					doScroll(distance);
					mLastTouchedPosition = position;
				}
				break;
			}
			default:
				break;
		}
		// The detector sees every event for velocity; an ACTION_UP it does not take as a fling
		// settles the wheel on the nearest item.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Scroller positions count from its start at 0; only the change since the last frame
			// is applied.
			int position = mScroller.getCurrY();
			int delta = mLastScrollPosition - position;
			mLastScrollPosition = position;
			if (delta != 0) {
				doScroll(delta);
			}
			// Stopped within a pixel of the end so rounding does not keep it animating.
			if (Math.abs(position - mScroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				mScroller.forceFinished(true);
			}
			if (!mScroller.isFinished()) {
				postInvalidateOnAnimation();
				return;
			}
		}
		if (mIsScrollingPerformed && mScroller.isFinished()) {
			// A drag or fling that ended off an item gets a settle scroll; a finished settle, or
			// an offset within 1px, ends the scrolling.
			if (!mIsJustifying && Math.abs(mScrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
				justify();
			} else {
				finishScrolling();
			}
		}
	}

	private void startScrolling() {
		// Listeners hear of the start once per scroll, not per step.
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void justify() {
		mLastScrollPosition = 0;
		int offset = mScrollingOffset;
		int itemDimension = getItemDimension();
		boolean needToIncrease = offset > 0 ? mCurrentItem < mViewAdapter.getItemsCount() : mCurrentItem > 0;
		// Past half an item the wheel settles onto the neighbour; the extra pixel makes doScroll
		// cross the boundary. Example with 40px items: offset 15 moves back 15px to 0; offset 25
		// moves on 16px to one item over.
		if ((mIsCyclic || needToIncrease) && Math.abs((float) offset) > (float) itemDimension / 2) {
			if (offset < 0) {
				offset += itemDimension + MIN_DELTA_FOR_SCROLLING;
			} else {
				offset -= itemDimension + MIN_DELTA_FOR_SCROLLING;
			}
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			mIsJustifying = true;
			mScroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
			postInvalidateOnAnimation();
		} else {
			// Already on an item, so it finishes at once.
			mIsJustifying = true;
			finishScrolling();
		}
	}

	private void finishScrolling() {
		if (mIsScrollingPerformed) {
			mIsScrollingPerformed = false;
			mIsJustifying = false;
			// Any leftover offset of at most 1px is dropped so the item sits exactly in place.
			mScrollingOffset = 0;
			notifyScrollingListenersAboutEnd();
			invalidate();
		}
	}

	/**
	 * Moves the items by delta pixels, stepping the current item for every whole item passed
	 * (clamped at the ends of a non-cyclic wheel).
	 */
	private void doScroll(int delta) {
		int itemDimension = getItemDimension();
		if (itemDimension <= 0 || mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		mScrollingOffset += delta;
		// Whole items in the offset, truncated toward zero.
		int count = mScrollingOffset / itemDimension;
		int pos = mCurrentItem - count;
		int itemCount = mViewAdapter.getItemsCount();
		int fixPos = mScrollingOffset % itemDimension;
		// A remainder over half an item makes the nearer neighbour current. Example: 40px items,
		// offset 70: count 1, remainder 30, so count 2 and the offset becomes -10.
		if (Math.abs(fixPos) <= itemDimension / 2) {
			fixPos = 0;
		}
		if (mIsCyclic && itemCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else {
			// Without cycling the index is clamped to the first or last item; count becomes the
			// items actually passed, so the offset keeps the rest.
			if (pos < 0) {
				count = mCurrentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = mCurrentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}
		int offset = mScrollingOffset;
		if (pos != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = pos;
			notifyChangingListeners(old, mCurrentItem);
		}
		mScrollingOffset = offset - count * itemDimension;
		if (mScrollingOffset > getBaseDimension()) {
			mScrollingOffset = mScrollingOffset % getBaseDimension() + getBaseDimension();
		}
		// The layout rebuilds the views around the new current item.
		requestLayout();
		invalidate();
	}
}
