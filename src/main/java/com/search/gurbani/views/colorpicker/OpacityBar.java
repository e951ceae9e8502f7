/*
 * Draws a band running from the picker's colour fully transparent to fully opaque, with a ring
 * pointer at the chosen alpha. Any touch along the band becomes an alpha from 0 to 255, which is
 * reported to the linked ColorPickerHoloView through onBarChanged.
 */
package com.search.gurbani.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar for the opacity of the colour of a ColorPickerHoloView, from transparent on the left to
 * opaque on the right.
 */
public class OpacityBar extends View {

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private ColorPickerHoloView mPicker;
	private int mOpaqueColor = Color.BLACK;
	private int mOpacity = 255;

	public OpacityBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPointerPaint.setStyle(Paint.Style.STROKE);
		mPointerPaint.setStrokeWidth(2 * mDensity);
		mPointerPaint.setColor(Color.DKGRAY);
	}

	void setColorPicker(ColorPickerHoloView picker) {
		mPicker = picker;
	}

	/**
	 * Shows the colour's opaque form along the bar and puts the pointer at its alpha.
	 */
	void setColor(int color) {
		// Splits the colour: 0x80FF0000 shows red along the bar and puts the pointer at opacity
		// 128.
		mOpaqueColor = color | 0xFF000000;
		mOpacity = Color.alpha(color);
		invalidate();
	}

	/**
	 * Changes the colour shown along the bar but keeps the chosen opacity.
	 */
	void setOpaqueColor(int color) {
		mOpaqueColor = color | 0xFF000000;
		invalidate();
	}

	int getOpacity() {
		return mOpacity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize((int) (240 * mDensity), widthMeasureSpec),
				resolveSize((int) (32 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the height is left free at each end, so the pointer circle, whose radius is a third
		// of the height, stays inside the view.
		float pad = getHeight() / 2f;
		mBarPaint.setShader(new LinearGradient(pad, 0, getWidth() - pad, 0,
				new int[]{mOpaqueColor & 0x00FFFFFF, mOpaqueColor}, null, Shader.TileMode.CLAMP));
		canvas.drawRect(pad, getHeight() / 4f, getWidth() - pad, getHeight() * 3 / 4f, mBarPaint);
		// At 480 by 64 px the track runs from 32 to 448, and opacity 128 puts the pointer near 32
		// + 0.502 × 416 ≈ 241.
		float x = pad + mOpacity / 255f * (getWidth() - 2 * pad);
		canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, mPointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pad = getHeight() / 2f;
		float width = getWidth() - 2 * pad;
		if (width <= 0) {
			return false;
		}
		// Touches past either end clamp to 0 or 1, so x = 20 in that view gives opacity 0.
		float position = Math.max(0f, Math.min(1f, (event.getX() - pad) / width));
		mOpacity = Math.round(position * 255);
		if (mPicker != null) {
			mPicker.onBarChanged();
		}
		invalidate();
		return true;
	}
}
