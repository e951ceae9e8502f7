package com.search.gurbani.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Wheel that shows its items as views laid out in a row or column: the current item sits in the
 * middle between two selector lines, its neighbours on either side, all shifted by the scrolling
 * offset while the wheel moves. Subclasses give the axis.
 */
public abstract class AbstractWheelView extends AbstractWheel {

	/**
	 * Items are 40dp along the axis until the wheel has a size.
	 */
	private static final int DEF_ITEM_DIMENSION_DP = 40;

	protected final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Current item and offset the item views were last built for. */
	private int mBuiltCurrentItem = -1;
	/**
	 * Starting values no real state matches, so the first draw always builds the views.
	 */
	private int mBuiltShift = Integer.MIN_VALUE;

	public AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSelectorPaint.setColor(0xFF33B5E5);
		// A 2dp line, converted to pixels.
		mSelectorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Size of one item along the axis when the wheel has no size yet.
	 */
	protected int getDefaultItemDimension() {
		return (int) (DEF_ITEM_DIMENSION_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected int getItemDimension() {
		int base = getBaseDimension();
		if (base > 0 && mVisibleItems > 0) {
			// Example: 200px along the axis with 4 visible gives 50px per item.
			return base / mVisibleItems;
		}
		return getDefaultItemDimension();
	}

	/**
	 * Orientation of the item layout: LinearLayout.VERTICAL or LinearLayout.HORIZONTAL.
	 */
	protected abstract int getOrientation();

	@Override
	protected void createItemsLayout() {
		if (mItemsLayout == null) {
			mItemsLayout = new LinearLayout(getContext());
			mItemsLayout.setOrientation(getOrientation());
		}
	}

	@Override
	protected void doItemsLayout() {
		if (mItemsLayout == null) {
			return;
		}
		int itemDimension = getItemDimension();
		boolean vertical = getOrientation() == LinearLayout.VERTICAL;
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			View child = mItemsLayout.getChildAt(i);
			// Each child gets exactly one item's length along the axis and the full size across
			// it.
			child.setLayoutParams(vertical
					? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemDimension)
					: new LinearLayout.LayoutParams(itemDimension, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		int count = mItemsLayout.getChildCount();
		int width = vertical ? getWidth() : itemDimension * count;
		int height = vertical ? itemDimension * count : getHeight();
		// Measured exactly at the full strip, such as 9 views of 50px giving 450px, so it is not
		// clipped to the wheel; max stops a negative size before this view is sized.
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
		mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
		// Recorded so onDraw can tell whether the views still match the current item and shift.
		mBuiltCurrentItem = mCurrentItem;
		int itemDim = getItemDimension();
		mBuiltShift = itemDim > 0 ? mScrollingOffset / itemDim : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: density 2 and 4 visible items ask for 80 * 4 = 320px; resolveSize lets an exact
		// or at-most parent size win.
		int wanted = getDefaultItemDimension() * mVisibleItems;
		boolean vertical = getOrientation() == LinearLayout.VERTICAL;
		int width = vertical ? getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)
				: resolveSize(wanted, widthMeasureSpec);
		int height = vertical ? resolveSize(wanted, heightMeasureSpec)
				: resolveSize(getDefaultItemDimension(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemDimension = getItemDimension();
		int shift = itemDimension > 0 ? mScrollingOffset / itemDimension : 0;
		// setCurrentItem only invalidates, so the item views are rebuilt here when they no longer
		// belong to the current item.
		if (mItemsLayout == null || mItemsLayout.getChildCount() == 0
				|| mBuiltCurrentItem != mCurrentItem || mBuiltShift != shift) {
			rebuildItems();
			doItemsLayout();
		}
		// Places the current item's view in the middle slot. Example: base 200, item 50, current
		// 5, first 2: 75 - 150 = -75 plus the offset.
		int start = (getBaseDimension() - itemDimension) / 2
				- (mCurrentItem - mFirstItemIdx) * itemDimension + mScrollingOffset;
		// Saved and restored so the translation does not move the selector lines.
		canvas.save();
		if (getOrientation() == LinearLayout.VERTICAL) {
			canvas.translate(0, start);
		} else {
			canvas.translate(start, 0);
		}
		mItemsLayout.draw(canvas);
		canvas.restore();
		drawSelector(canvas, itemDimension);
	}

	/**
	 * Draws the two lines that frame the current item.
	 */
	private void drawSelector(Canvas canvas, int itemDimension) {
		// The edges of the middle slot: 75 and 125 for a 200px wheel with 50px items.
		int first = (getBaseDimension() - itemDimension) / 2;
		int second = first + itemDimension;
		if (getOrientation() == LinearLayout.VERTICAL) {
			canvas.drawLine(0, first, getWidth(), first, mSelectorPaint);
			canvas.drawLine(0, second, getWidth(), second, mSelectorPaint);
		} else {
			canvas.drawLine(first, 0, first, getHeight(), mSelectorPaint);
			canvas.drawLine(second, 0, second, getHeight(), mSelectorPaint);
		}
	}
}
