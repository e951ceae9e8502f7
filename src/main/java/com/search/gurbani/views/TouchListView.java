/*
 * Drags list rows by their grabber, either to a new place or off to the right to remove them. A
 * down touch on a visible grabber starts the drag in onInterceptTouchEvent and snapshots the row
 * into a bitmap. onTouchEvent then follows the finger and, on release, either removes the row or
 * drops it at the row under the finger. dispatchDraw paints the translucent snapshot above the
 * list. A valid mDragPos marks a drag in progress, and stopDrag clears it and frees the snapshot.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.search.gurbani.ui.R;

/**
 * A ListView whose rows can be reordered by dragging them by their grabber (the row's view with
 * id drag_grabber_view), and removed by dragging them off to the right. A drop reports the
 * original and the new position to the {@link DropListener}; a removal reports the position to
 * the {@link RemoveListener}.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private boolean mEnableDragging = true;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	/**
	 * INVALID_POSITION means no drag; onTouchEvent hands events to ListView only then.
	 */
	private int mDragPos = AdapterView.INVALID_POSITION;
	private Bitmap mDragBitmap;
	/**
	 * Distance from the row's top to the touch point, so the snapshot keeps the same offset under
	 * the finger.
	 */
	private int mDragPointOffset;
	private int mDragY;
	/**
	 * Horizontal shift of the snapshot; never negative.
	 */
	private int mDragX;
	private int mDownX;
	private final Paint mDragPaint = new Paint();

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 0xB0 (176 of 255) draws the snapshot at about 69% opacity.
		mDragPaint.setAlpha(0xB0);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	/**
	 * With dragging off, the rows are neither reordered nor removed by touch.
	 */
	public void setEnableDragging(boolean enableDragging) {
		mEnableDragging = enableDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag starts only when at least one listener is set.
		if (mEnableDragging && ev.getAction() == MotionEvent.ACTION_DOWN && (mDropListener != null || mRemoveListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION) {
				// The child index is the adapter position minus the first visible one; for
				// example, position 12 with 10 first visible is child 2.
				View item = getChildAt(position - getFirstVisiblePosition());
				View grabber = item.findViewById(R.id.drag_grabber_view);
				if (grabber != null && grabber.getVisibility() == View.VISIBLE && isInside(grabber, item, x, y)) {
					startDrag(item, position, x, y);
					// Does not intercept; the drag is already recorded in mDragPos, which
					// onTouchEvent checks.
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private static boolean isInside(View grabber, View item, int x, int y) {
		int left = item.getLeft();
		int top = item.getTop();
		// Adds the offsets of the grabber and of each parent below the row, giving the grabber's
		// place in list coordinates.
		for (View v = grabber; v != item && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + grabber.getWidth() && y >= top && y < top + grabber.getHeight();
	}

	private void startDrag(View item, int position, int x, int y) {
		item.setDrawingCacheEnabled(true);
		Bitmap cache = item.getDrawingCache();
		// A copy is kept because disabling caching on the next line frees the cache; with no cache
		// the drag runs without an image.
		mDragBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
		item.setDrawingCacheEnabled(false);
		mDragPos = position;
		mDragPointOffset = y - item.getTop();
		mDownX = x;
		mDragX = 0;
		mDragY = y;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mDragY = y;
				// The snapshot moves only rightwards, and only when removal is possible.
				mDragX = mRemoveListener != null ? Math.max(0, x - mDownX) : 0;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Saved before stopDrag resets mDragPos.
				int from = mDragPos;
				stopDrag();
				// Removes when the finger ends more than half the list's width right of where it
				// went down; on a 600 px list that is past 300 px.
				if (mRemoveListener != null && x - mDownX > getWidth() / 2) {
					mRemoveListener.remove(from);
				} else if (mDropListener != null) {
					// The target row is read at the list's horizontal centre; outside every row, a
					// point above the first child maps to the first visible position and any other
					// point to the last item.
					int to = pointToPosition(getWidth() / 2, y);
					if (to == AdapterView.INVALID_POSITION) {
						to = y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop()) ? getFirstVisiblePosition()
								: getCount() - 1;
					}
					mDropListener.drop(from, to);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
		}
		return true;
	}

	private void stopDrag() {
		mDragPos = AdapterView.INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn at the finger's y less the grab offset, so the row stays where it was grabbed.
			canvas.drawBitmap(mDragBitmap, mDragX, mDragY - mDragPointOffset, mDragPaint);
		}
	}
}
