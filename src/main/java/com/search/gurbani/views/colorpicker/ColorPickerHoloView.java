/*
 * Keeps one colour as hue, saturation, value and alpha, and draws a hue ring with a pointer at the
 * hue and a centre disc in the full colour. Dragging on the ring sets the hue and pushes the new
 * colour to any added SVBar and OpacityBar. Moving a bar calls back onBarChanged, which reads
 * saturation, value and alpha from the bars. A tap on the centre disc hands getColor to the
 * listener given to init.
 */
package com.search.gurbani.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.search.gurbani.views.ColorPicker;

/**
 * Colour wheel: the hue is picked on a ring, saturation and value on an SVBar and the opacity on
 * an OpacityBar when those are added. The centre circle shows the colour; tapping it confirms the
 * colour to the listener given to init.
 */
public class ColorPickerHoloView extends View implements ColorPicker {

	/**
	 * Red stands at both ends so the sweep closes into a ring without a seam.
	 */
	private static final int[] HUES = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
			0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	/**
	 * In degrees, from 0 up to but not including 360, whether it comes from colorToHSV or from a
	 * touch on the ring.
	 */
	private float mHue;
	private float mSaturation = 1f;
	private float mValue = 1f;
	private int mAlpha = 255;
	/**
	 * Set on each press to whether it landed on the ring, so only drags that begin there change
	 * the hue.
	 */
	private boolean mTrackingRing;
	private OnColorChangedListener mListener;
	private SVBar mSVBar;
	private OpacityBar mOpacityBar;

	public ColorPickerHoloView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mPointerPaint.setStyle(Paint.Style.STROKE);
		mPointerPaint.setStrokeWidth(3 * mDensity);
		mPointerPaint.setColor(Color.DKGRAY);
	}

	@Override
	public void init(int color, OnColorChangedListener listener) {
		mListener = listener;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSaturation = hsv[1];
		mValue = hsv[2];
		mAlpha = Color.alpha(color);
		updateBars();
		invalidate();
	}

	@Override
	public int getColor() {
		return Color.HSVToColor(mAlpha, new float[]{mHue, mSaturation, mValue});
	}

	public void addSVBar(SVBar bar) {
		mSVBar = bar;
		bar.setColorPicker(this);
		bar.setColor(getColor());
	}

	public void addOpacityBar(OpacityBar bar) {
		mOpacityBar = bar;
		bar.setColorPicker(this);
		bar.setColor(getColor());
	}

	/**
	 * A bar was moved: take its saturation, value or opacity.
	 */
	void onBarChanged() {
		if (mSVBar != null) {
			mSaturation = mSVBar.getSaturation();
			mValue = mSVBar.getValue();
		}
		if (mOpacityBar != null) {
			mAlpha = mOpacityBar.getOpacity();
			mOpacityBar.setOpaqueColor(getColor());
		}
		invalidate();
	}

	private void updateBars() {
		if (mSVBar != null) {
			mSVBar.setColor(getColor());
		}
		if (mOpacityBar != null) {
			mOpacityBar.setColor(getColor());
		}
	}

	private float ringWidth() {
		return 16 * mDensity;
	}

	private float ringRadius() {
		// Radius of the ring's centre line, a full ring width in from the edge so the pointer
		// still fits: a 440 px square at density 2 gives 220 - 32 = 188, and the pointer reaches
		// 188 + 20 = 208.
		return Math.min(getWidth(), getHeight()) / 2f - ringWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (220 * mDensity);
		int width = resolveSize(size, widthMeasureSpec);
		int height = resolveSize(size, heightMeasureSpec);
		// The height is never more than the width, so the view is square or wider.
		setMeasuredDimension(width, Math.min(width, height));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = ringRadius();
		mRingPaint.setStrokeWidth(ringWidth());
		mRingPaint.setShader(new SweepGradient(cx, cy, HUES, null));
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		// Hue 0 is at the right and grows counter clockwise, as the ring's colours do.
		double angle = Math.toRadians(-mHue);
		float px = cx + (float) (radius * Math.cos(angle));
		// Screen y grows downward, hence the negated angle: hue 90 gives sin(-90°) = -1, which
		// puts the pointer straight above the centre.
		float py = cy + (float) (radius * Math.sin(angle));
		canvas.drawCircle(px, py, ringWidth() / 2f + 2 * mDensity, mPointerPaint);
		mCenterPaint.setColor(getColor());
		canvas.drawCircle(cx, cy, radius / 2f, mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double distance = Math.hypot(dx, dy);
		float radius = ringRadius();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press counts as on the ring within a full ring width on either side of its
				// centre line, a band twice as wide as the drawn one.
				mTrackingRing = Math.abs(distance - radius) <= ringWidth();
				if (!mTrackingRing && distance <= radius / 2f) {
					if (mListener != null) {
						mListener.onColorChanged(getColor());
					}
					return true;
				}
				// Returning false to the press means no further events of this gesture come here.
				if (!mTrackingRing) {
					return false;
				}
				// fall through: a press on the ring picks a hue at once
			case MotionEvent.ACTION_MOVE:
				if (mTrackingRing) {
					// Negating dy turns screen y upward to match the drawing: a touch straight
					// above the centre gives atan2(100, 0) = 90, and one straight below gives -90,
					// which becomes 270.
					float hue = (float) Math.toDegrees(Math.atan2(-dy, dx));
					mHue = hue < 0 ? hue + 360f : hue;
					updateBars();
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				mTrackingRing = false;
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
