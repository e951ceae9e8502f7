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
 * Bar for the saturation and value of the colour of a ColorPickerHoloView: its left half runs
 * from white to the full hue (saturation 0 to 1), its right half from the full hue to black
 * (value 1 to 0).
 */
public class SVBar extends View {

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private ColorPickerHoloView mPicker;
	private float mHue;
	/** Position of the pointer, 0 (white) to 1 (black); 0.5 is the full hue. */
	private float mPosition = 0.5f;

	public SVBar(Context context, AttributeSet attrs) {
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
	 * Takes the hue of the picker and puts the pointer where the colour's saturation and value are.
	 */
	void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		// Only one of saturation and value can be below 1 on this bar. Saturation s sits at s/2,
		// and at full saturation value v sits at 1 − v/2: s 1 with v 0.5 gives 0.75.
		if (hsv[1] < 1f) {
			mPosition = hsv[1] / 2f;
		} else {
			mPosition = 1f - hsv[2] / 2f;
		}
		invalidate();
	}

	float getSaturation() {
		// This inverts setColor's mapping: position 0.25 gives saturation 0.5.
		return mPosition <= 0.5f ? mPosition * 2f : 1f;
	}

	float getValue() {
		// Position 0.75 gives value 0.5; the left half always has value 1.
		return mPosition <= 0.5f ? 1f : (1f - mPosition) * 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize((int) (240 * mDensity), widthMeasureSpec),
				resolveSize((int) (32 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar shows the full hue whatever the chosen saturation and value.
		int hueColor = Color.HSVToColor(new float[]{mHue, 1f, 1f});
		float pad = getHeight() / 2f;
		mBarPaint.setShader(new LinearGradient(pad, 0, getWidth() - pad, 0,
				new int[]{Color.WHITE, hueColor, Color.BLACK}, null, Shader.TileMode.CLAMP));
		canvas.drawRect(pad, getHeight() / 4f, getWidth() - pad, getHeight() * 3 / 4f, mBarPaint);
		float x = pad + mPosition * (getWidth() - 2 * pad);
		canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, mPointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pad = getHeight() / 2f;
		float width = getWidth() - 2 * pad;
		// With no bar length, no position can be computed.
		if (width <= 0) {
			return false;
		}
		// This is clamped, so drags past either end give 0 or 1.
		mPosition = Math.max(0f, Math.min(1f, (event.getX() - pad) / width));
		if (mPicker != null) {
			mPicker.onBarChanged();
		}
		invalidate();
		return true;
	}
}
