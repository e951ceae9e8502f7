/*
 * Vertical wheel: each hook the abstract wheel asks for is answered along the y axis, with
 * LinearLayout.VERTICAL as the orientation, the view's height as the base dimension, the touch's y
 * as its position and only the y part of a fling's velocity.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Wheel whose items stand in a column and scroll up and down.
 */
public class WheelVerticalView extends AbstractWheelView {

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getOrientation() {
		return LinearLayout.VERTICAL;
	}

	@Override
	protected int getBaseDimension() {
		return getHeight();
	}

	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected float getMotionEventVelocity(float velocityX, float velocityY) {
		return velocityY;
	}
}
