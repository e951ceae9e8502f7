/*
 * Draws a centred row of outlined circles, one per page of the attached ViewFlow, plus a filled
 * circle whose position follows the flow's horizontal scroll. ViewFlow.setFlowIndicator calls
 * setViewFlow. After that, the flow's onScrollChanged passes each new scroll x to onScrolled,
 * which stores it together with the flow's current width so that onDraw can turn scroll pixels
 * into circle offsets.
 */
package com.search.gurbani.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewFlow, one per page, with a filled circle that follows the scroll
 * position.
 */
public class CircleFlowIndicator extends View {
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewFlow mViewFlow;
	private int mCurrentScroll;
	private int mFlowWidth;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels. Circle centres sit 4 radii apart, so each circle takes two
		// radii of diameter plus two radii of gap.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintInactive.setColor(Color.GRAY);
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(Color.WHITE);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		mFlowWidth = viewFlow.getWidth();
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		mFlowWidth = mViewFlow.getWidth();
		invalidate();
	}

	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no flow set, three circles are measured and drawn.
		final int count = mViewFlow != null ? mViewFlow.getViewsCount() : 3;
		final int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 4 * mRadius + 1);
		final int desiredHeight = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = mViewFlow != null ? mViewFlow.getViewsCount() : 3;
		final float circleSeparation = 4 * mRadius;
		// Centres the row by giving the left side half of the room left over after the circles'
		// total width, count × 4 radii.
		final float leftPadding = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * circleSeparation) / 2;
		final float y = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(leftPadding + mRadius + i * circleSeparation, y, mRadius, mPaintInactive);
		}
		// The scroll is scaled from flow pixels to circle spacing. A 1080 px flow scrolled to 2160
		// gives cx = 2160 × 4r / 1080 = 8r, two separations, so the dot sits over the third
		// circle. A zero width, before the flow is laid out, keeps the dot on the first circle.
		final float cx = mFlowWidth != 0 ? (mCurrentScroll * circleSeparation) / mFlowWidth : 0;
		canvas.drawCircle(leftPadding + mRadius + cx, y, mRadius, mPaintActive);
	}
}
