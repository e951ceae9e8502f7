/*
 * Horizontal wheel: each hook the abstract wheel asks for is answered along the x axis, with
 * LinearLayout.HORIZONTAL as the orientation, the view's width as the base dimension, the touch's
 * x as its position and only the x part of a fling's velocity.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Wheel whose items stand in a row and scroll left and right.
 */
public class WheelHorizontalView extends AbstractWheelView {

	public WheelHorizontalView(Context context) {
		this(context, null);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getOrientation() {
		return LinearLayout.HORIZONTAL;
	}

	@Override
	protected int getBaseDimension() {
		return getWidth();
	}

	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getX();
	}

	@Override
	protected float getMotionEventVelocity(float velocityX, float velocityY) {
		return velocityX;
	}
}
