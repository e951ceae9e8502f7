/*
 * Lets the user pick a colour by touching drawn controls: hue, saturation and value are kept as
 * separate fields, and getColor joins them with alpha into one colour. onSizeChanged lays the
 * controls out from the bottom up, onDraw paints the gradients and trackers from the current
 * fields, and onTouchEvent turns a touch in one control into a fraction of that control's size.
 * Until init is called the picked colour is opaque black, since hue, saturation and value all
 * start at 0.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker with a saturation/value square, a hue bar beside it and, when shown, an alpha bar
 * and a colour panel below. The panel shows the starting colour next to the picked one; tapping
 * the panel confirms the picked colour to the listener given to init.
 */
public class ColorPickerView2 extends View implements ColorPicker {

	/**
	 * Hue stops from top to bottom; the bar is read with hue 360 at the top and 0 at the bottom,
	 * so each stop is 60 degrees below the one above it.
	 */
	private static final int[] HUES = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
			0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final RectF mSVRect = new RectF();
	private final RectF mHueRect = new RectF();
	private final RectF mAlphaRect = new RectF();
	private final RectF mPanelRect = new RectF();

	private float mHue;
	private float mSaturation;
	private float mValue;
	private int mAlpha = 255;
	private int mInitialColor;
	private boolean mAlphaSliderVisible;
	private boolean mColorPanelVisible;
	/**
	 * Points at the very rect the current drag began in and is compared by identity in
	 * onTouchEvent; null when the press began outside every control.
	 */
	private RectF mTracking;
	private OnColorChangedListener mListener;

	public ColorPickerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTrackerPaint.setStyle(Paint.Style.STROKE);
		mTrackerPaint.setStrokeWidth(2 * mDensity);
		mTrackerPaint.setColor(Color.DKGRAY);
	}

	@Override
	public void init(int color, OnColorChangedListener listener) {
		mListener = listener;
		mInitialColor = color;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSaturation = hsv[1];
		mValue = hsv[2];
		mAlpha = Color.alpha(color);
		invalidate();
	}

	@Override
	public int getColor() {
		// With the alpha bar hidden the result is always opaque, whatever alpha init read from the
		// starting colour.
		return Color.HSVToColor(mAlphaSliderVisible ? mAlpha : 255, new float[]{mHue, mSaturation, mValue});
	}

	public void setAlphaSliderVisible(boolean visible) {
		mAlphaSliderVisible = visible;
		requestLayout();
		invalidate();
	}

	public void setColorPanelVisible(boolean visible) {
		mColorPanelVisible = visible;
		requestLayout();
		invalidate();
	}

	private float barSize() {
		return 28 * mDensity;
	}

	private float spacing() {
		return 10 * mDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize((int) (260 * mDensity), widthMeasureSpec);
		float square = width - barSize() - spacing();
		float height = square;
		if (mAlphaSliderVisible) {
			height += spacing() + barSize();
		}
		if (mColorPanelVisible) {
			height += spacing() + 2 * barSize();
		}
		setMeasuredDimension(width, resolveSize((int) height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bars are stacked from the bottom up so the square gets the height left; e.g. at density
		// 1, w 260 and h 326 with both shown, the panel takes 270 to 326, the alpha bar 232 to
		// 260, and the square min(222, 222) = 222.
		float bottom = h;
		if (mColorPanelVisible) {
			mPanelRect.set(0, bottom - 2 * barSize(), w, bottom);
			bottom = mPanelRect.top - spacing();
		} else {
			mPanelRect.setEmpty();
		}
		if (mAlphaSliderVisible) {
			mAlphaRect.set(0, bottom - barSize(), w, bottom);
			bottom = mAlphaRect.top - spacing();
		} else {
			mAlphaRect.setEmpty();
		}
		// The square is bounded both by the width beside the hue bar and by the height above the
		// bars.
		float square = Math.min(w - barSize() - spacing(), bottom);
		mSVRect.set(0, 0, square, square);
		mHueRect.set(w - barSize(), 0, w, square);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lays out from the current size when no layout has been computed yet.
		if (mSVRect.width() <= 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
		int hueColor = Color.HSVToColor(new float[]{mHue, 1f, 1f});
		Shader value = new LinearGradient(0, mSVRect.top, 0, mSVRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(mSVRect.left, 0, mSVRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		// Multiplying the two gradients gives white at the top left, the pure hue at the top right
		// and black along the bottom.
		mPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(mSVRect, mPaint);
		// The tracker sits at saturation across and at value measured down from the top, so value
		// 1 is the top edge.
		canvas.drawCircle(mSVRect.left + mSaturation * mSVRect.width(),
				mSVRect.top + (1f - mValue) * mSVRect.height(), 6 * mDensity, mTrackerPaint);

		mPaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(mHueRect, mPaint);
		float hueY = mHueRect.top + (1f - mHue / 360f) * mHueRect.height();
		canvas.drawRect(mHueRect.left, hueY - 2 * mDensity, mHueRect.right, hueY + 2 * mDensity, mTrackerPaint);

		if (mAlphaSliderVisible) {
			int opaque = Color.HSVToColor(new float[]{mHue, mSaturation, mValue});
			// Runs from the current colour fully transparent at the left to fully opaque at the
			// right.
			mPaint.setShader(new LinearGradient(mAlphaRect.left, 0, mAlphaRect.right, 0,
					opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(mAlphaRect, mPaint);
			float alphaX = mAlphaRect.left + mAlpha / 255f * mAlphaRect.width();
			canvas.drawRect(alphaX - 2 * mDensity, mAlphaRect.top, alphaX + 2 * mDensity, mAlphaRect.bottom, mTrackerPaint);
		}
		mPaint.setShader(null);
		if (mColorPanelVisible) {
			mPaint.setColor(mInitialColor);
			canvas.drawRect(mPanelRect.left, mPanelRect.top, mPanelRect.centerX(), mPanelRect.bottom, mPaint);
			mPaint.setColor(getColor());
			canvas.drawRect(mPanelRect.centerX(), mPanelRect.top, mPanelRect.right, mPanelRect.bottom, mPaint);
			mPaint.setAlpha(255);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mColorPanelVisible && mPanelRect.contains(x, y)) {
					if (mListener != null) {
						mListener.onColorChanged(getColor());
					}
					return true;
				}
				// A press in the panel confirms and starts no drag; otherwise the control under
				// the press is remembered for the moves that follow.
				mTracking = mSVRect.contains(x, y) ? mSVRect : mHueRect.contains(x, y) ? mHueRect
						: (mAlphaSliderVisible && mAlphaRect.contains(x, y)) ? mAlphaRect : null;
				// fall through: a press picks at once
			case MotionEvent.ACTION_MOVE:
				// A drag that began outside every control is not consumed.
				if (mTracking == null) {
					return false;
				}
				// Clamping keeps the edge value when a drag leaves its control; e.g. fy 0.25 on
				// the hue bar gives hue 270, and fx 0.5 on the alpha bar gives round(127.5) = 128.
				float fx = Math.max(0f, Math.min(1f, (x - mTracking.left) / mTracking.width()));
				float fy = Math.max(0f, Math.min(1f, (y - mTracking.top) / mTracking.height()));
				if (mTracking == mSVRect) {
					mSaturation = fx;
					mValue = 1f - fy;
				} else if (mTracking == mHueRect) {
					mHue = (1f - fy) * 360f;
				} else {
					mAlpha = Math.round(fx * 255);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				mTracking = null;
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
