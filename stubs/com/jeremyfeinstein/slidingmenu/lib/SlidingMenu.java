// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library is not
// served by the registry): a layout holding a menu view behind the content; the menu is shown by
// a drag from the left edge (within the touch margin) or by toggle/showMenu, and hidden again by
// a drag back, a tap on the content or showContent. Only the members the app calls are here.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.Collections;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mTouchMarginThreshold;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private boolean mSelectorEnabled;
	private View mSelectedView;
	private Drawable mHandleDrawable;
	private int mHandleHeight;
	private CanvasTransformer mTransformer;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;
	private boolean mMenuShowing;
	private float mDownX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/** Puts this menu into the activity: around the whole window (action bar too) or only its content. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		parent.removeView(content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContent(content);
		if (slideStyle == SLIDING_WINDOW && content.getBackground() == null) {
			// the window background is no longer behind the content once the menu moves it
			content.setBackgroundColor(Color.BLACK);
		}
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mContent = view;
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Only LEFT is accepted in this stub, while the library also takes RIGHT and LEFT_RIGHT.
		if (mode != LEFT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT");
		}
		mMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	/** The part of the content that stays on screen while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		if (degree > 1.0f || degree < 0.0f) {
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		}
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		mTouchModeAbove = mode;
	}

	public void setTouchMarginThreshold(int touchMarginThreshold) {
		mTouchMarginThreshold = touchMarginThreshold;
	}

	/** A handle drawn on the left edge, and kept out of the system back gesture, of the given height. */
	public void setExclusionHandleAttributes(int drawableRes, int heightDp) {
		mHandleDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
		mHandleHeight = (int) (heightDp * getResources().getDisplayMetrics().density);
		requestLayout();
	}

	public void setSelectorEnabled(boolean enabled) {
		mSelectorEnabled = enabled;
		invalidate();
	}

	public void setSelectedView(View v) {
		mSelectedView = v;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	/**
	 * The animate flag is ignored here: the menu jumps fully open at once, where the library
	 * scrolls it open when animate is true. showContent below likewise jumps shut.
	 */
	public void showMenu(boolean animate) {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		mAbove.setTranslationX(getMenuWidth());
		invalidate();
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		mAbove.setTranslationX(0);
		mBehind.setVisibility(View.INVISIBLE);
		invalidate();
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mBehind.layout(0, 0, getMenuWidth(), bottom - top);
		if (mMenuShowing) {
			mAbove.setTranslationX(getMenuWidth());
		}
		if (mHandleDrawable != null && mHandleHeight > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setSystemGestureExclusionRects(Collections.singletonList(getHandleRect()));
		}
	}

	private Rect getHandleRect() {
		int top = (getHeight() - mHandleHeight) / 2;
		int width = Math.max(mTouchMarginThreshold, mHandleDrawable.getIntrinsicWidth());
		return new Rect(0, top, width, top + mHandleHeight);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mBehind && mTransformer != null) {
			canvas.save();
			// The transformer only ever gets 0 or 1 here, while the library passes the fraction
			// open as the menu moves.
			mTransformer.transformCanvas(canvas, mMenuShowing ? 1f : 0f);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int contentLeft = (int) mAbove.getTranslationX();
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
			mShadowDrawable.draw(canvas);
		}
		// The library fades the menu by the fade degree as it opens, whatever the selector. This
		// stub only dims the content, and only once the menu is fully open with the selector on
		// and a view selected. It draws no selector.
		if (mMenuShowing && mSelectorEnabled && mSelectedView != null && mFadeDegree > 0) {
			// dim the content by the fade degree while the menu is over it
			canvas.drawColor(Color.argb((int) (mFadeDegree * 255 * 0.5f), 0, 0, 0));
		}
		if (!mMenuShowing && mHandleDrawable != null && mHandleHeight > 0) {
			mHandleDrawable.setBounds(getHandleRect());
			mHandleDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDragging = false;
				if (mMenuShowing) {
					// a touch on the visible content part closes the menu
					return mDownX >= getMenuWidth();
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				mDragging = canStartDrag() && Math.abs(ev.getX() - mDownX) > mTouchMarginThreshold / 2f;
				return mDragging;
			default:
				return false;
		}
	}

	private boolean canStartDrag() {
		if (mMenuShowing) {
			return true;
		}
		switch (mTouchModeAbove) {
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				return mDownX <= mTouchMarginThreshold;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				return mMenuShowing || canStartDrag();
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - mDownX;
				// A drag never moves the content in this stub: the menu opens or closes in one
				// step on release, where the library lets the content follow the finger.
				if (!mMenuShowing && dx > mTouchMarginThreshold) {
					showMenu(true);
				} else if (mMenuShowing && (dx < -mTouchMarginThreshold || !mDragging)) {
					showContent(true);
				}
				mDragging = false;
				return true;
			default:
				return true;
		}
	}
}
