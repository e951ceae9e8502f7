/*
 * Draws a vertically scrollable month grid: day tiles, event-count badges, day numbers and a
 * rotated month-name watermark. It turns touches and D-pad keys into day highlights, week-row
 * selections, horizontal-fling callbacks and vertical scrolling. The outer view holds the shared
 * state (displayed month, top-left grid date, vertical pixel offset, highlight and selection), the
 * inner MonthRenderer computes geometry and paints it, and the gesture, touch and key listeners
 * change that state and call invalidate. Vertical motion runs frame by frame from onDraw: a
 * decelerating fling, then a snap toward the nearest month's first row, which ends by calling
 * setMonth and zeroing the offset. Event data arrives through the synchronized setEvents, which
 * repaints with postInvalidate.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.search.gurbani.Pair;
import com.search.gurbani.calendar.CalendarTheme;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.calendar.Event;
import com.search.gurbani.ui.calendar.EventLoader;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CalendarMonthView extends View implements SharedPreferences
		.OnSharedPreferenceChangeListener {
	private static final StringBuilder mSB = new StringBuilder(50);
	private final Formatter mF = new Formatter(mSB, Locale.getDefault());
	/**
	 * Formats the full month name shown as the watermark, in the default locale.
	 */
	private final SimpleDateFormat FULL_MONTH_NAME_FORMATTER = new
			SimpleDateFormat(
			"MMMM", Locale.getDefault());

	/**
	 * Pixels the grid is shifted down from its resting position; positive values reveal earlier
	 * weeks above the displayed month, negative values later ones. setMonth zeroes it, so every
	 * scroll is measured relative to the current month's top-left date.
	 */
	float mVerticalOffset = 0F;
	/**
	 * Date of the top-left cell when the offset is zero: the first of the displayed month rewound
	 * to the start of its week. The same Date instance is updated in place by setMonth.
	 */
	Date mActiveMonthNorthWestCornerDate = new Date(); //For tracking the
	// offsets in Vertical scrolling direction
	Calendar mCalendar = null;
	/**
	 * Number of week rows the displayed month touches, from calcSpannedWeeksForMonth; the view's
	 * inner height is divided among this many rows.
	 */
	int mMonthWeeksSpan;
	/**
	 * Day under the last touch-down, tap or D-pad move, compared with Date.equals against each
	 * tile's start-of-day date to choose the selected state; setMonth clears it.
	 */
	Date mHighlightedDay = null;
	/**
	 * Per-day event lists keyed by Julian day, plus the Julian-day range they cover; read through
	 * the synchronized getters.
	 */
	EventLoader.DaysEvents mDaysSortedEvents;
	/**
	 * Dates of a horizontal drag across one week row, built by the touch listener and cleared on
	 * each new move, on vertical scroll and on lift.
	 */
	private Set<Date> mSelectionDates = null;
	OnDateUpdateListener mDayClickCallback;
	OnDateUpdateListener mDayTouchCallback;
	OnDateUpdateListener mScrollCallback;
	OnHorizontalFlingListener mHorizontalFlingCallback;
	MonthUpdateCallback mMonthUpdateCallback = null;
	/**
	 * True from touch-down until the press becomes a scroll, a long press or a lift; while set,
	 * every frame redraws so the highlighted tile can fade toward the long-press color.
	 */
	boolean mIsHoldingLongpress = false;
	/**
	 * uptimeMillis of the last touch-down, the reference point for the long-press fade.
	 */
	long mLongpressStartTime;

	/**
	 * These thresholds are written in density-independent units and converted to pixels once in
	 * the constructor.
	 */
	float VERTICAL_SCROLL_TOLERANCE = 50.0f;
	// Define some constants
	private int FLING_MIN_DISTANCE = 50;
	private int FLING_MAX_OFF_HORIZONTAL_PATH = 200;
	private int FLING_MAX_OFF_VERTICAL_PATH = 200;
	private int FLING_THRESHOLD_VELOCITY = 330;
	private float MINIMUM_SUSTAINED_FLINGING_VELOCITY = 50.0f; //PIXELS PER SECOND
	private float FLINGING_DECELERATION = 500.0f; //PIXELS PER SECOND PER SECOND
	private float SNAPPING_ACCELERATION = 500.0f; //PIXELS PER SECOND PER SECOND

	/**
	 * Reached directly by the gesture and touch listeners for geometry and animation fields.
	 */
	public MonthRenderer mMonthRenderer;

	public CalendarMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each threshold is multiplied by the screen density and rounded by adding 0.5 before
		// truncating; at density 2, FLING_MIN_DISTANCE becomes 100 px and FLING_THRESHOLD_VELOCITY
		// 660 px/s.
		float scaleFactor = getContext().getResources().getDisplayMetrics()
				.density;
		VERTICAL_SCROLL_TOLERANCE *= scaleFactor;
		FLING_MIN_DISTANCE = (int) (FLING_MIN_DISTANCE * scaleFactor + 0.5f);
		FLING_MAX_OFF_HORIZONTAL_PATH =
				(int) (FLING_MAX_OFF_HORIZONTAL_PATH * scaleFactor + 0.5f);
		FLING_MAX_OFF_VERTICAL_PATH =
				(int) (FLING_MAX_OFF_VERTICAL_PATH * scaleFactor + 0.5f);
		FLING_THRESHOLD_VELOCITY = (int) (FLING_THRESHOLD_VELOCITY * scaleFactor + 0.5f);
		// The float speeds are rounded to whole pixels the same way, so at density 1.5 a
		// deceleration of 500 becomes 750 px/s².
		MINIMUM_SUSTAINED_FLINGING_VELOCITY *= scaleFactor;
		MINIMUM_SUSTAINED_FLINGING_VELOCITY =
				(int) (MINIMUM_SUSTAINED_FLINGING_VELOCITY + 0.5f);
		FLINGING_DECELERATION *= scaleFactor;
		FLINGING_DECELERATION = (int) (FLINGING_DECELERATION + 0.5f);
		SNAPPING_ACCELERATION *= scaleFactor;
		SNAPPING_ACCELERATION = (int) (SNAPPING_ACCELERATION + 0.5f);

		// The renderer must exist before the styled attributes are read, because the spacing
		// values are stored in its fields.
		mMonthRenderer = new MonthRenderer(context);

		// Missing attributes fall back to 1 px of spacing between columns and between rows.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable
				.CalendarMonthView);
		mMonthRenderer.mHorizontalSpacing =
				a.getDimensionPixelOffset(R.styleable
						.CalendarMonthView_horizontalSpacing, 1);
		mMonthRenderer.mVerticalSpacing = a.getDimensionPixelOffset(R
				.styleable.CalendarMonthView_verticalSpacing, 1);
		a.recycle();

		setFocusable(true);
		// The gesture detector receives every event from MyOnTouchListener after that listener's
		// own handling of it.
		GestureDetector gestures = new GestureDetector(new MonthGestureDetector
				());
		setOnTouchListener(new MyOnTouchListener(gestures));
		setOnKeyListener(new MyOnKeyListener());

		// The view listens to the same preferences file the renderer reads transparency from, so a
		// change to either display key repaints the grid; the watermark flag is read here because
		// the renderer now exists.
		SharedPreferences prefs = context.getSharedPreferences("com.search" +
				".gurbani.calendar_display_prefs", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		mMonthRenderer.mDarkWatermark = prefs.getBoolean("mDarkWatermark", false);
	}

	/**
	 * The day of month is saved before the calendar is truncated to day 1, and setMonth runs only
	 * when the truncated calendar differs from mCalendar by Calendar.equals. Because setMonth
	 * clears the highlight, the highlight is set afterwards, never before.
	 */
	public void setMonthAndHighlight(Date month) {
		Calendar wantedMonth = new
				GregorianCalendar();
		wantedMonth.setTime(month);
		int dayOfMonth = wantedMonth.get(Calendar.DAY_OF_MONTH);
		setCalendarToFirstDayOfMonth(wantedMonth);
		if (!wantedMonth.equals(mCalendar)) {
			setMonth(wantedMonth);
		}
		// The day is restored on a copy; since truncation cleared the time fields, the highlighted
		// date is midnight of the requested day.
		wantedMonth = (Calendar) wantedMonth.clone();
		wantedMonth.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mHighlightedDay = wantedMonth.getTime();
		if (null != mDayTouchCallback) {
			mDayTouchCallback.updateDate(wantedMonth.getTime());
		}
		invalidate();
	}

	/**
	 * Returns the live calendar rather than a copy, so changing it alters the displayed month
	 * without the resets setMonth performs.
	 */
	public Calendar getCalendar() {
		return mCalendar;
	}

	public void setOnDayClickListener(OnDateUpdateListener callback) {
		mDayClickCallback = callback;
	}

	public void setOnScrollListener(OnDateUpdateListener callback) {
		mScrollCallback = callback;
	}

	public void setOnHorizontalFlingListener(OnHorizontalFlingListener
			callback) {
		mHorizontalFlingCallback = callback;
	}

	public void setOnDayTouchListener(OnDateUpdateListener callback) {
		mDayTouchCallback = callback;
	}

	public void setMonthUpdateCallback(MonthUpdateCallback callback) {
		mMonthUpdateCallback = callback;
	}

	/**
	 * firstDayOfWeek is copied from targetMonth only when mCalendar is first created; later calls
	 * keep the existing week start.
	 */
	public void setMonth(Calendar targetMonth) {
		mHighlightedDay = null;
		if (null == mCalendar) {
			mCalendar = new
					GregorianCalendar();
			mCalendar.setFirstDayOfWeek(targetMonth.getFirstDayOfWeek());
		}
		mCalendar.setTime(targetMonth.getTime());
		setCalendarToFirstDayOfMonth(mCalendar);
		// The top-left date is a fresh calendar at the first of the month with the same week
		// start, rewound to that week's first day; with Sunday-first weeks and a month starting on
		// Wednesday, the corner is the Sunday three days earlier.
		Calendar northWestDate = new GregorianCalendar(mCalendar.get(Calendar
				.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar
				.DATE));
		northWestDate.setFirstDayOfWeek(mCalendar.getFirstDayOfWeek());
		setMonthWeekBeginning(northWestDate);
		mActiveMonthNorthWestCornerDate.setTime(northWestDate
				.getTimeInMillis());
		// Clearing the offset, both velocities and the snap flag stops any fling or snap;
		// processSnapState relies on this when it ends a snap by calling setMonth.
		mVerticalOffset = 0F;
		mMonthRenderer.mCurrentFlingingVelocity = 0F;
		mMonthRenderer.mCurrentSnappingVelocity = 0F;
		mMonthRenderer.mIsSnapping = false;

		// The row count must be updated before prepareForMonth, which derives box size, triangle
		// paths and day-number font size from it.
		mMonthWeeksSpan = calcSpannedWeeksForMonth(mCalendar);
		mMonthRenderer.prepareForMonth();

		// Listeners learn the new month, and the day-touch listener receives null because the
		// highlight was just cleared.
		if (null != mMonthUpdateCallback) {
			mMonthUpdateCallback.updateMonth(mCalendar);
		}
		if (null != mDayTouchCallback) {
			mDayTouchCallback.updateDate(null);
		}
		// Starts a 500 ms fade of the watermark from black or white toward its theme color.
		mMonthRenderer.month_text_fader = new
				TimedAnimation(SystemClock.uptimeMillis(), 500);

		invalidate();
	}

	/**
	 * Shares the lock with setEvents, so the holder is read as a whole; returns null until events
	 * have been set.
	 */
	private synchronized SparseArray<ArrayList<Event>> getEvents() {
		if (mDaysSortedEvents != null) {
			return mDaysSortedEvents.mDaysEvents;
		}
		return null;
	}

	private synchronized Pair<Integer, Integer> getDataRange() {
		if (mDaysSortedEvents != null) {
			return mDaysSortedEvents.mDataRange;
		}
		return null;
	}

	/**
	 * Swaps in new event data and repaints with postInvalidate, which unlike invalidate may be
	 * called from a thread other than the UI thread.
	 */
	public synchronized void setEvents(EventLoader.DaysEvents
			sortedEvents) {
		mDaysSortedEvents = sortedEvents;
		postInvalidate();
	}

	/**
	 * Events are stored first, so the repaint triggered by setMonthAndHighlight already draws
	 * them.
	 */
	public void setMonthAndEvents(Calendar targetMonth, EventLoader
			.DaysEvents sortedEvents) {
		mDaysSortedEvents = sortedEvents;
		setMonthAndHighlight(targetMonth.getTime());
	}

	/**
	 * True only when julianDay lies inside the loaded range, inclusive at both ends, and its list
	 * is non-empty; days outside the range report false even if the array holds an entry.
	 */
	public boolean hasEvents(int julianDay) {
		Pair<Integer, Integer> dataRange = getDataRange();
		if (dataRange == null || julianDay < dataRange.first ||
				julianDay > dataRange.second) {
			return false;
		}
		SparseArray<ArrayList<Event>> events = getEvents();
		if (events != null) {
			ArrayList<Event> e = events.get(julianDay);
			if (e != null && e.size() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMonthRenderer.draw(canvas);
	}

	/**
	 * Rewinds the calendar in place, one day at a time, to the nearest day on or before it that
	 * falls on its firstDayOfWeek; at most six steps, and a date already on that weekday is left
	 * unchanged.
	 */
	public static void setMonthWeekBeginning(Calendar initialMonth) {
		while (initialMonth.get(Calendar.DAY_OF_WEEK) != initialMonth
				.getFirstDayOfWeek()) {
			initialMonth.add(Calendar.DATE, -1);
		}
	}

	/**
	 * Returns the index of the month after toCalendar's, using placeholderCal as scratch; December
	 * gives 0 because add rolls the year over.
	 */
	private int getNextMonthIndex(Calendar toCalendar, Calendar
			placeholderCal) {
		placeholderCal.setTime(toCalendar.getTime());
		placeholderCal.add(Calendar.MONTH, 1);
		return placeholderCal.get(Calendar.MONTH);
	}

	/**
	 * Truncates in place to midnight of day 1: clear() unsets every field, including the time of
	 * day, and then year, month and the minimum day of month are set back.
	 */
	public static void setCalendarToFirstDayOfMonth(Calendar
			                                                initialMonth) {
		int month = initialMonth.get(Calendar.MONTH);
		int year = initialMonth.get(Calendar.YEAR);
		initialMonth.clear();
		initialMonth.set(year, month, initialMonth.getMinimum(Calendar
				.DAY_OF_MONTH));
	}

	/**
	 * Counts rows by stepping a week at a time from the first row's start until the step lands in
	 * the following month. With Sunday-first weeks, a 30-day month starting on Saturday begins its
	 * first row 6 days earlier and needs 6 steps, giving 6 rows; a 28-day month starting on Sunday
	 * gives 4. Expects fromCalendar to be on day 1.
	 */
	private int calcSpannedWeeksForMonth(Calendar fromCalendar) {
		int weeksSpanned = 0;
		Calendar weekBeginningCalendar = (Calendar) fromCalendar.clone();
		setMonthWeekBeginning(weekBeginningCalendar);
		Calendar placeholder = new GregorianCalendar();
		int nextMonthIndex = getNextMonthIndex(fromCalendar, placeholder);
		while (weekBeginningCalendar.get(Calendar.MONTH) != nextMonthIndex) {
			weekBeginningCalendar.add(Calendar.DATE, 7);
			weeksSpanned += 1;
		}
		return weeksSpanned;
	}

	/**
	 * Signed month distance that ignores days: from November to February of the next year gives 12
	 * + (1 - 10) = 3, and the result is negative when toCalendar is the earlier one.
	 */
	private int getMonthDifference(Calendar fromCalendar, Calendar toCalendar) {
		int fromYear = fromCalendar.get(Calendar.YEAR);
		int toYear = toCalendar.get(Calendar.YEAR);
		int fromMonth = fromCalendar.get(Calendar.MONTH);
		int toMonth = toCalendar.get(Calendar.MONTH);

		int yearDiff = toYear - fromYear;
		yearDiff *= 12;

		int monthDiff = toMonth - fromMonth;

		return yearDiff + monthDiff;
	}

	/**
	 * Blends two colors channel by channel, where amount 0 gives color1 and 1 gives color2. The
	 * local names are rotated (a1 holds red, b1 holds alpha), but each pair covers the same
	 * channel, and Color.argb(b, a, r, g) reassembles them as alpha, red, green, blue.
	 */
	public int interpolateColor(int color1, int color2, float amount) {
		int a1 = Color.red(color1), r1 = Color.green(color1), g1 = Color.blue
				(color1), b1 = Color.alpha(color1);
		int a2 = Color.red(color2), r2 = Color.green(color2), g2 = Color.blue
				(color2), b2 = Color.alpha(color2);

		int a = interpolateInt(a1, a2, amount);
		int r = interpolateInt(r1, r2, amount);
		int g = interpolateInt(g1, g2, amount);
		int b = interpolateInt(b1, b2, amount);

		return Color.argb(b, a, r, g);
	}

	/**
	 * Linear interpolation truncated toward zero: from 0 to 255 at 0.5 gives 127.
	 */
	static int interpolateInt(int v1, int v2, float amount) {
		return (int) (((v2 - v1) * amount) + v1);
	}

	/**
	 * Resolves view coordinates to a date through the renderer, which accounts for padding and the
	 * current vertical offset.
	 */
	public Date getDateFromPoint(float verticalTrackingX, float
			verticalTrackingY) {
		return mMonthRenderer.getDayFromPoint(verticalTrackingX,
				verticalTrackingY);
	}

	/**
	 * Passes a horizontal swipe's start and end points to the listener; with no listener set, the
	 * fling is not consumed.
	 */
	boolean onHorizontalFling(final float e1x, final float e1y, final float
			e2x, final float e2y) {
		if (null != mHorizontalFlingCallback) {
			return mHorizontalFlingCallback.onFling(CalendarMonthView.this, e1x,
					e1y, e2x, e2y);
		}
		return false;
	}

	/**
	 * Callback interface for the month update
	 *
	 */
	public interface MonthUpdateCallback {
		/**
		 * Gets called when the displayed month gets changed.
		 *
		 * @param monthDate the newly set month
		 */
		public void updateMonth(Calendar monthDate);
	}

	/**
	 * The context menu carries the highlighted day, which is null when no day is highlighted.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new MonthContextMenuInfo(mHighlightedDay);
	}

	/**
	 * Rebuilds size-dependent geometry from the view's current size; the passed sizes are not
	 * used.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mMonthRenderer.onSizeChanged();
	}

	/**
	 * Turns detector callbacks into highlight, click, long-click, scroll and fling actions on the
	 * outer view's state.
	 */
	class MonthGestureDetector extends GestureDetector
			.SimpleOnGestureListener {

		/**
		 * Set on each touch-down. It is false when the touch began during a fling or snap, so that
		 * touch only stops the motion and never acts as a tap or long press.
		 */
		private boolean _mPerformClicks = false;

		@Override
		public boolean onFling(MotionEvent e1,
		                       MotionEvent e2,
		                       float velocityX,
		                       float velocityY) {
			try {
				float dX, dY;
				float e1x = e1.getX();
				float e1y = e1.getY();
				float e2x = e2.getX();
				float e2y = e2.getY();
				// Deltas are start minus end, so positive dX means the finger moved left and
				// positive dY means it moved up.
				dX = e1x - e2x;
				dY = e1y - e2y;
				// A fling counts as horizontal when its vertical drift stays within
				// FLING_MAX_OFF_HORIZONTAL_PATH, and is tested as vertical only otherwise; at
				// density 1, a swipe 300 px across and 150 px down is horizontal.
				boolean xMove = Math.abs(dY) <= FLING_MAX_OFF_HORIZONTAL_PATH;
				boolean yMove = Math.abs(dX) <= FLING_MAX_OFF_VERTICAL_PATH;
				if (xMove) {
					if ((dX > FLING_MIN_DISTANCE || (-dX) >
							FLING_MIN_DISTANCE)
							&& Math.abs(velocityX) > FLING_THRESHOLD_VELOCITY) {
						// Horizontal swipe in either direction
						return onHorizontalFling(e1x, e1y, e2x,
								e2y);
					}
				} else if (yMove) {
					Log.d("CalendarMonthView", "Flung with vertical " +
							"velocity: " + velocityY);
					// Both vertical directions start the same fling: the detector's signed
					// velocity is stored, and the frame loop in handleViewAnimation moves the
					// offset by it.
					if ((dY > FLING_MIN_DISTANCE) && Math.abs(velocityY) >
							FLING_THRESHOLD_VELOCITY) {
						Log.d("CalendarMonthView", "Achieved vertical swipe " +
								"DOWN");
						mMonthRenderer.mCurrentFlingingVelocity = velocityY;
						mMonthRenderer.mLastFrameTimeForFling =
								SystemClock
										.uptimeMillis();
						invalidate();
					} else if ((-dY > FLING_MIN_DISTANCE)
							&& Math.abs(velocityY) > FLING_THRESHOLD_VELOCITY) {
						Log.d("CalendarMonthView", "Achieved vertical swipe UP");
						mMonthRenderer.mCurrentFlingingVelocity = velocityY;
						mMonthRenderer.mLastFrameTimeForFling =
								SystemClock
										.uptimeMillis();
						invalidate();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false unless a horizontal listener consumed the fling.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			// A tap resolves the date under the finger, stores it as the highlight and reports it
			// to the click listener; with no click listener the highlight is left as onDown set it
			// and only a redraw happens.
			if (_mPerformClicks) {
				if (null != mDayClickCallback) {
					mHighlightedDay = mMonthRenderer.getDayFromPoint
							(new PointF(e.getX(), e.getY()));
					if (null != mHighlightedDay && null != mDayClickCallback) {
						mDayClickCallback.updateDate(mHighlightedDay);
					}
				}
				invalidate();
			}
			return true;
		}

		@Override
		public void onLongPress(final MotionEvent e) {
			// Runs the view's long-click handling only when onDown found a day under the finger.
			if (_mPerformClicks) {
				// Clearing the flag stops the per-frame redraw that animates the long-press fade.
				mIsHoldingLongpress = false;
				if (mHighlightedDay != null) {
					performLongClick();
				}
			}
		}

		@Override
		public boolean onDown(final MotionEvent e) {
			// Every touch-down starts the long-press fade, highlights the day under the finger and
			// halts a fling by zeroing its velocity.
			mIsHoldingLongpress = true;
			// isScrolling is checked before the fling velocity is zeroed. A touch that interrupts
			// a snap still counts as scrolling: ACTION_DOWN clears mIsSnapping, but the snapping
			// velocity stays nonzero.
			if (mMonthRenderer.isScrolling()) {
				_mPerformClicks = false;
			} else {
				_mPerformClicks = true;
			}
			mLongpressStartTime = SystemClock.uptimeMillis();
			mMonthRenderer.mCurrentFlingingVelocity = 0.0f;

			mHighlightedDay = mMonthRenderer.getDayFromPoint(e.getX(), e.getY
					());

			if (null != mDayTouchCallback) {
				mDayTouchCallback.updateDate(mHighlightedDay);
			}

			invalidate();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1,
		                        MotionEvent e2,
		                        float distanceX,
		                        float distanceY) {
			// Any scroll ends the long-press fade.
			mIsHoldingLongpress = false;
			float verticalTrackingX = e1.getX();
			float verticalTrackingY = e1.getY();
			// Debug-only logging of the date under the scroll's start point and of the grid's
			// top-left date.
			if (Log.isLoggable("CalendarMonthView", Log.DEBUG)) {
				SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yy",
						Locale.getDefault());
				String strDt = fmt.format(mMonthRenderer.getDayFromPoint
						(verticalTrackingX, verticalTrackingY));
				Log.d("CalendarMonthView", "Ev Coord: X=" + verticalTrackingX
						+ ", Y=" + verticalTrackingY + " Dt: " + strDt + " " +
						"Corner Dt:" + fmt.format(mActiveMonthNorthWestCornerDate));
			}
			// Vertical scrolling begins only once the finger is VERTICAL_SCROLL_TOLERANCE pixels
			// above or below its down point, so shorter drags leave the offset unchanged for
			// horizontal week selection. Each later callback subtracts the detector's incremental
			// distanceY, so dragging down 10 px adds 10 to the offset.
			if (Math.abs(e2.getY() - verticalTrackingY) >=
					VERTICAL_SCROLL_TOLERANCE) {
				// We've now scrolled vertically, so remove any multiday day
				// selections (eg. for week selections)
				mSelectionDates = null;
				mHighlightedDay = null;
				mVerticalOffset -= distanceY;
				// The scroll listener receives the date at the left of the top visible row.
				if (null != mScrollCallback) {
					mScrollCallback.updateDate(mMonthRenderer
							.getLeftOffsetDateFromVerticalOffsetPixels(-mVerticalOffset));
				}
				invalidate();
			}
			return true;
		}
	}

	/**
	 * Holds the paints, cached geometry and animation state used for drawing, and converts between
	 * pixels, grid rows and dates. Its date arithmetic reuses scratch Calendar, Date and Time
	 * fields, so its methods must not run concurrently.
	 */
	public class MonthRenderer {

		Resources mResources;
		CalendarTheme mCalTheme;
		Paint mDayTilePaint, mWatermarkTextPaint, mEventPaint, mTrianglePaint;

		Paint.FontMetrics mDayTilePaintFmi;
		/**
		 * Padding and the ellipsis width are given in dp, and the theme converts them to pixels in
		 * the constructor.
		 */
		private float DAY_TEXT_PADDING = 3.5f;
		private float ELLIPSIZE_WIDTH = 5f;
		private Shader day_highlighter_gradient;
		float mHorizontalSpacing = 1.0f;
		float mVerticalSpacing = 1.0f;
		/**
		 * When false, tiles are drawn without the event-count badge.
		 */
		public boolean enable_event_count = true;
		/**
		 * Watermark fade started by setMonth; handleViewAnimation keeps redrawing until it
		 * finishes, then drops it.
		 */
		TimedAnimation month_text_fader = null;
		float mMonthDrawingFontTextSize;
		/**
		 * uptimeMillis of the last fling frame; each frame moves by velocity times the time
		 * elapsed since then.
		 */
		long mLastFrameTimeForFling;
		float mCurrentFlingingVelocity = 0F;
		float mCurrentSnappingVelocity = 0F;
		/**
		 * True while a snap toward mSnapTargetOffset runs; a nonzero fling velocity takes
		 * precedence over it in handleViewAnimation.
		 */
		boolean mIsSnapping = false;
		long mLastFrameTimeForSnap;
		/**
		 * Month that becomes the displayed one when the snap finishes.
		 */
		Calendar mSnapTargetMonth = new GregorianCalendar();
		/**
		 * Start date of the row that will sit at the top once the snap ends.
		 */
		Calendar mSnapTargetDay = new GregorianCalendar();
		/**
		 * Offset at which that row sits at the top, from getOffsetPixelsForDate.
		 */
		float mSnapTargetOffset = 0F;
		private Calendar mCalendarPlaceholder = new
				GregorianCalendar();
		private Date mDatePlaceholder = new Date();
		private Time mTimePlaceholder = new Time();
		private PointF mDayBoxDimensions = new PointF();
		private DrawFilter mFastDF = null;
		private Shader mShader1 = null;

		/**
		 * Selects the dark watermark colors; reread by onSharedPreferenceChanged.
		 */
		boolean mDarkWatermark = false;
		/**
		 * When true, event badges are drawn at alpha 127.
		 */
		boolean mIsTransparencyEnabled = true;

		/**
		 * Width of the widest localized month name at the watermark paint's base size; the
		 * watermark is scaled so that this width matches the view height.
		 */
		float mMaxMonthDrawingWidth;

		/**
		 * Reused results of getNearestMonthBeginningDate; the Date it returns is one of these and
		 * is overwritten by the next call.
		 */
		private Date mDummyEarlierFirstOfMonth = new Date();
		private Date mDummyLaterFirstOfMonth = new Date();
		private Path northwest_triangle = new Path();
		private Path southeast_triangle = new Path();

		MonthRenderer(Context context) {
			mResources = context.getResources();
			DAY_TEXT_PADDING = CalendarTheme.getNormalizedDIPFontSize
					(mResources.getDisplayMetrics(), DAY_TEXT_PADDING);
			ELLIPSIZE_WIDTH = CalendarTheme.getNormalizedDIPFontSize
					(mResources.getDisplayMetrics(), ELLIPSIZE_WIDTH);
			SharedPreferences prefs = context.getSharedPreferences("com.search" +
					".gurbani.calendar_display_prefs", Context.MODE_PRIVATE);
			mIsTransparencyEnabled = prefs.getBoolean("enable_transparency", true);
			mCalTheme = new CalendarTheme(context, mResources, 20f, 14f, 14f);
			mDayTilePaint = new TextPaint();
			mDayTilePaint.setAntiAlias(true);
			mDayTilePaint.setColor(0xFFFFFFFF);
			mEventPaint = new Paint();
			mEventPaint.setAntiAlias(true);
			mEventPaint.setColor(0xFFFFFFFF);
			mWatermarkTextPaint = new TextPaint();
			Typeface tFontType = Typeface.createFromAsset(context.getAssets(),
					"fonts/BerlinSmallCaps.ttf");
			mWatermarkTextPaint.setTypeface(tFontType);
			mWatermarkTextPaint.setAntiAlias(true);
			mWatermarkTextPaint.setColor(mCalTheme
					.mColorWatermarkTextDark);
			mWatermarkTextPaint.setTextAlign(Paint.Align.RIGHT);
			// Draw filter that clears bitmap filtering and dithering for cheaper drawing.
			mFastDF = new PaintFlagsDrawFilter(Paint
					.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0);

			mShader1 = new BitmapShader(makeCheckeredBitmap(), Shader.TileMode.REPEAT, Shader
					.TileMode.REPEAT);
			mTrianglePaint = new Paint();
			mTrianglePaint.setShader(mShader1);
			// The widest month name and the base text size are measured before any scaling,
			// because drawMonthWatermarkText scales from them on every frame.
			mMaxMonthDrawingWidth = getMaxMonthWidth(mWatermarkTextPaint);
			mMonthDrawingFontTextSize = mWatermarkTextPaint.getTextSize();

			northwest_triangle.setFillType(Path.FillType.EVEN_ODD);
			southeast_triangle.setFillType(Path.FillType.EVEN_ODD);
		}

		/**
		 * Builds a 16x16 tile that is transparent apart from two black 8x8 squares on its main
		 * diagonal; tiled by the repeating shader, it forms a checkerboard.
		 */
		private Bitmap makeCheckeredBitmap() {
			final Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config
					.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0x00000000);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF000000);

			for (int i = 0; i < 2; i++) {
				float left = i * 8;
				float top = left;
				float right = left + 8;
				float bottom = top + 8;

				canvas.drawRect(left, top, right, bottom, paint);
			}

			return bitmap;
		}

		/**
		 * Returns the first of either the given date's month or the next month, whichever month's
		 * first grid row starts closer to the date; ties go to the later month.
		 */
		public Date getNearestMonthBeginningDate(Date mActualVerticalOffsetCornerDate) {
			mCalendarPlaceholder.setTime(mActualVerticalOffsetCornerDate);
			setCalendarToFirstDayOfMonth(mCalendarPlaceholder);
			mDummyEarlierFirstOfMonth.setTime(mCalendarPlaceholder
					.getTimeInMillis());
			setMonthWeekBeginning(mCalendarPlaceholder);
			long msDbegin = (mActualVerticalOffsetCornerDate.getTime() -
					mCalendarPlaceholder.getTimeInMillis());
			mCalendarPlaceholder.setTime(mDummyEarlierFirstOfMonth);
			mCalendarPlaceholder.add(Calendar.MONTH, 1);
			mDummyLaterFirstOfMonth.setTime(mCalendarPlaceholder
					.getTimeInMillis());
			setMonthWeekBeginning(mCalendarPlaceholder);
			long msDend = (mCalendarPlaceholder.getTimeInMillis() -
					mActualVerticalOffsetCornerDate.getTime());
			if (msDbegin < msDend) {
				return mDummyEarlierFirstOfMonth;
			} else {
				return mDummyLaterFirstOfMonth;
			}
		}

		/**
		 * Starts snapping from the current offset toward the nearest month boundary. It takes the
		 * date at the left of the top visible row, measures how far it is from the first row of
		 * its own month and of the next month, and aims for the closer one; the starting velocity
		 * is carried over from the fling.
		 */
		void beginSnappingBackAnimation(float lastFlingingVelocityY) {
			mIsSnapping = true;
			mCurrentSnappingVelocity = lastFlingingVelocityY;
			mLastFrameTimeForSnap = SystemClock.uptimeMillis();
			Date mActualVerticalOffsetCornerDate = getLeftOffsetDateFromVerticalOffsetPixels(-mVerticalOffset);
			mCalendarPlaceholder.setTime(mActualVerticalOffsetCornerDate);
			setCalendarToFirstDayOfMonth(mCalendarPlaceholder);
			Date mDummyEarlierFirstOfMonth = mCalendarPlaceholder.getTime();
			setMonthWeekBeginning(mCalendarPlaceholder);
			Date weekBeginningEarlierDate = mCalendarPlaceholder.getTime();
			long msDbegin = (mActualVerticalOffsetCornerDate.getTime() -
					weekBeginningEarlierDate.getTime());
			mCalendarPlaceholder.setTime(mDummyEarlierFirstOfMonth);
			mCalendarPlaceholder.add(Calendar.MONTH, 1);
			Date mDummyLaterFirstOfMonth = mCalendarPlaceholder.getTime();
			setMonthWeekBeginning(mCalendarPlaceholder);
			Date weekBeginningLaterDate = mCalendarPlaceholder.getTime();
			long msDend = (weekBeginningLaterDate.getTime() -
					mActualVerticalOffsetCornerDate.getTime());
			// If the top row starts one week after the earlier month's first row and three weeks
			// before the later month's, the earlier month wins; equal distances choose the later
			// month.
			if (msDbegin < msDend) {
				mSnapTargetMonth.setTime(mDummyEarlierFirstOfMonth);
				mSnapTargetDay.setTime(weekBeginningEarlierDate);
			} else {
				mSnapTargetMonth.setTime(mDummyLaterFirstOfMonth);
				mSnapTargetDay.setTime(weekBeginningLaterDate);
			}
			// The target offset is measured from the current top-left date, so a target row one
			// week earlier gives one row pitch of positive offset.
			mSnapTargetOffset = getOffsetPixelsForDate(mSnapTargetDay.getTime
					());

			invalidate();
		}

		/**
		 * Measures every localized month name with the given paint and returns the largest
		 * bounding-box width.
		 */
		private float getMaxMonthWidth(Paint widthCalculator) {
			DateFormatSymbols sym = new DateFormatSymbols();
			Rect hugeStringBounds = new Rect();
			float currentMaxMonthWidthSoFar = Float.MIN_VALUE;
			for (String month : sym.getMonths()) {
				widthCalculator.getTextBounds(month, 0, month.length(),
						hugeStringBounds);
				if (hugeStringBounds.width() > currentMaxMonthWidthSoFar) {
					currentMaxMonthWidthSoFar = hugeStringBounds.width();
				}
			}
			return currentMaxMonthWidthSoFar;
		}

		private Date getDayFromPoint(PointF point) {
			return getDayFromPoint(point.x, point.y);
		}

		/**
		 * The column is x * 7 / inner width, truncated; the row is floor((y - top padding -
		 * offset) / (row height + spacing)); the date is the top-left date plus column + 7 * row
		 * days. With a 700 px inner width, 120 px rows, 1 px spacing, no padding and no offset,
		 * the point (250, 250) gives column 2, row 2 and the date 16 days after the corner.
		 */
		private Date getDayFromPoint(float verticalTrackingX, float
				verticalTrackingY) {
			float x = verticalTrackingX - getPaddingLeft();
			int w = getWidth() - (getPaddingLeft() + getPaddingRight());
			float probableDat = x * 7.0f / w;
			int weeksOffset = (int) (Math.floor((-mVerticalOffset +
					verticalTrackingY - getPaddingTop()) / (getDayBoxHeight() +
					mVerticalSpacing)));
			int daysOffset = 7 * weeksOffset;

			int offset = (int) probableDat + daysOffset;

			mCalendarPlaceholder.setTime(mActiveMonthNorthWestCornerDate);
			mCalendarPlaceholder.add(Calendar.DAY_OF_MONTH, offset);
			int day = mCalendarPlaceholder.get(Calendar.DAY_OF_MONTH);
			mCalendarPlaceholder.set(Calendar.DAY_OF_MONTH, day);

			return mCalendarPlaceholder.getTime();
		}

		/**
		 * Returns the start date of the row at the given pixel distance below the top-left row;
		 * flooring rounds partial rows toward earlier weeks, so -1 px gives the previous week. The
		 * result is a reused Date.
		 */
		private Date getLeftOffsetDateFromVerticalOffsetPixels(float
				                                                       verticalOffset) {
			int weeksOffset = (int) (Math.floor(verticalOffset / (getDayBoxHeight
					() + mVerticalSpacing)));
			int daysOffset = 7 * weeksOffset;

			mDatePlaceholder.setTime(mActiveMonthNorthWestCornerDate
					.getTime() + TimeUnit.DAYS.toMillis(daysOffset));
			return mDatePlaceholder;
		}

		/**
		 * Inverse of the conversion above: weeks from weekDate to the top-left date, times the row
		 * pitch. A date two weeks before the corner gives two row pitches of positive offset.
		 */
		private float getOffsetPixelsForDate(Date weekDate) {
			// 6.048E8 milliseconds per week
			float weeksOffset = (mActiveMonthNorthWestCornerDate.getTime() - weekDate
					.getTime()) / 6.048E8f;
			return weeksOffset * (getDayBoxHeight() + mVerticalSpacing);
		}

		/**
		 * Row height is the inner height minus the gaps between rows, shared among the rows: 600
		 * px with 5 rows and 1 px spacing gives (600 - 4) / 5 = 119.2 px.
		 */
		private float getDayBoxHeight() {
			float h = getHeight() - (getPaddingTop() + getPaddingBottom());
			return (h - (mMonthWeeksSpan - 1) * mVerticalSpacing) / mMonthWeeksSpan;
		}

		/**
		 * Seven columns share the inner width minus six gaps.
		 */
		private float getDayBoxWidth() {
			float w = getWidth() - (getPaddingLeft() + getPaddingRight());
			return (w - 6 * mHorizontalSpacing) / 7;
		}

		private void prepareForMonth() {
			onSizeChanged();
		}

		/**
		 * Recomputes everything that depends on box size: two triangle paths that split a box
		 * along its anti-diagonal, a radial gradient centered in the box that reaches its corners,
		 * and a day-number font size of 1/2.5 of the smaller box side. The gradient is skipped for
		 * a zero-size box, since RadialGradient needs a positive radius.
		 */
		private void onSizeChanged() {
			mDayBoxDimensions.set(getDayBoxWidth(), getDayBoxHeight());
			float smallestDim = Math.min(mDayBoxDimensions.x, mDayBoxDimensions
					.y);
			northwest_triangle.reset();
			northwest_triangle.moveTo(0, 0);
			northwest_triangle.lineTo(mDayBoxDimensions.x, 0);
			northwest_triangle.lineTo(0, mDayBoxDimensions.y);
			northwest_triangle.close();
			southeast_triangle.reset();
			southeast_triangle.moveTo(mDayBoxDimensions.x, mDayBoxDimensions
					.y);
			southeast_triangle.lineTo(mDayBoxDimensions.x, 0);
			southeast_triangle.lineTo(0, mDayBoxDimensions.y);
			southeast_triangle.close();
			float fromRectWithCenter = mDayBoxDimensions.x / 2;
			float fromRectHeightCenter = mDayBoxDimensions.y / 2;
			float radius = (float) Math.sqrt(fromRectWithCenter *
					fromRectWithCenter + fromRectHeightCenter *
					fromRectHeightCenter);
			if (radius > 0) {
				day_highlighter_gradient = new RadialGradient
						(fromRectWithCenter, fromRectHeightCenter,
								radius,
								new int[]{0x00000000, 0x00000000, 0xFFFFFFFF,
										0xFF000000}, null,
								Shader.TileMode.CLAMP);
			}
			mCalTheme.setNormalizedDIPCalendarDayNumberFontSize(smallestDim / 2.5f);
			mDayTilePaint.setTextSize(mCalTheme
					.getNormalizedDIPCalendarDayNumberFontSize());
			mDayTilePaintFmi = mDayTilePaint.getFontMetrics();
		}

		/**
		 * Draws three passes under the vertical offset: tile backgrounds, then the watermark, then
		 * badges and day numbers, so the watermark sits between the tiles and the text. The offset
		 * is removed before handleViewAnimation, which may schedule the next frame.
		 */
		private void draw(final Canvas canvas) {
			canvas.setDrawFilter(mFastDF);
			canvas.save();
			canvas.translate(0, mVerticalOffset);
			visitDayViewports(new CalendarWeekView.ViewportVisitor() {
				@Override
				public void visitViewport(CalendarWeekView.CalendarCell cell, Integer
						julianDay) {
					canvas.save();
					canvas.translate(cell.mBonds.left, cell.mBonds.top);
					drawDayHolder(canvas, cell, julianDay);
					canvas.restore();
				}
			});
			drawMonthWatermarkText(canvas);
			visitDayViewports(new CalendarWeekView.ViewportVisitor() {
				@Override
				public void visitViewport(CalendarWeekView.CalendarCell cell, Integer
						julianDay) {
					canvas.save();
					canvas.translate(cell.mBonds.left, cell.mBonds.top);
					drawDayEvents(canvas, cell, julianDay);
					canvas.restore();
				}
			});
			canvas.restore();
			handleViewAnimation(canvas);
		}

		/**
		 * Schedules another frame while anything is animating: the long-press fade, a fling (which
		 * takes precedence over a snap), a snap, or the watermark fade, which is dropped once it
		 * has finished.
		 */
		private void handleViewAnimation(Canvas canvas) {

			if (mIsHoldingLongpress) {
				invalidate();
			}
			if (Math.abs(mCurrentFlingingVelocity) > 0.0f) {
				processFlingState();
			} else if (mIsSnapping) {
				processSnapState();
			}
			if (month_text_fader != null) {
				long currentTime = SystemClock.uptimeMillis();
				if (month_text_fader.isFinished(currentTime)) {
					month_text_fader = null;
				}
				invalidate();
			}
		}

		/**
		 * One snap frame: the velocity gains SNAPPING_ACCELERATION times the elapsed seconds
		 * toward the target, so at 500 px/s² over 20 ms it changes by 10 px/s, and a carried-over
		 * velocity pointing away from the target is first slowed, then reversed. When the step
		 * would pass the remaining distance, the snap ends and setMonth switches to the target
		 * month, resetting the offset to zero.
		 */
		private void processSnapState() {
			long currentFrameTime = SystemClock
					.uptimeMillis();
			long millisecondsDelta = currentFrameTime -
					mLastFrameTimeForSnap;
			mLastFrameTimeForSnap = currentFrameTime;

			float accelerationDeltaY = SNAPPING_ACCELERATION * millisecondsDelta / 1000;

			float snapDistanceRequired = mSnapTargetOffset - mVerticalOffset;
			accelerationDeltaY = (snapDistanceRequired < 0) ? -accelerationDeltaY

					: accelerationDeltaY;
			mCurrentSnappingVelocity += accelerationDeltaY;

			//Evaluate position adjustment step
			float distanceDeltaY = mCurrentSnappingVelocity * millisecondsDelta / 1000;
			if (Math.abs(distanceDeltaY) > Math.abs(snapDistanceRequired)) {
				// Should complete the snapping here, evidently we've gone too far
				// Skip further animation and just set the month
				mIsSnapping = false;
				mCurrentSnappingVelocity = 0F;
				setMonth(mSnapTargetMonth);
			} else {
				mVerticalOffset += distanceDeltaY;
				invalidate();
			}
		}

		/**
		 * Scrolling means a fling is running, a snap is flagged, or snap velocity is left over.
		 */
		private boolean isScrolling() {
			if (mCurrentFlingingVelocity != 0.0f) {
				return true;
			} else return mIsSnapping || mCurrentSnappingVelocity != 0.0f;
		}

		/**
		 * One fling frame: the speed drops by FLINGING_DECELERATION times the elapsed seconds,
		 * capped at the current speed so the sign never flips. At 1000 px/s and 500 px/s² over 16
		 * ms, it drops by 8 to 992 px/s and the offset moves 15.9 px. Below
		 * MINIMUM_SUSTAINED_FLINGING_VELOCITY, the remaining velocity seeds a snap and the fling
		 * stops.
		 */
		private void processFlingState() {
			long currentFrameTime = SystemClock
					.uptimeMillis();
			long millisecondsDelta = currentFrameTime -
					mLastFrameTimeForFling;
			mLastFrameTimeForFling = currentFrameTime;

			float deccelaDeltaY = Math.min(FLINGING_DECELERATION *
					millisecondsDelta / 1000, Math.abs(
					mCurrentFlingingVelocity));
			deccelaDeltaY = (mCurrentFlingingVelocity > 0) ? -deccelaDeltaY :
					deccelaDeltaY;

			mCurrentFlingingVelocity += deccelaDeltaY;

			if (Math.abs(mCurrentFlingingVelocity) < MINIMUM_SUSTAINED_FLINGING_VELOCITY) {
				beginSnappingBackAnimation(mCurrentFlingingVelocity);
				mCurrentFlingingVelocity = 0F;
			} else {
				float distanceDeltaY = mCurrentFlingingVelocity * millisecondsDelta / 1000;
				mVerticalOffset += distanceDeltaY;
				if (null != mScrollCallback) {
					mScrollCallback.updateDate(getLeftOffsetDateFromVerticalOffsetPixels(-mVerticalOffset));
				}
				invalidate();
			}
		}

		/**
		 * Draws the month name turned a quarter turn counterclockwise about the top-right corner,
		 * so it reads upward along the right edge, and right alignment ends the text at the top.
		 * The text size is scaled by view height over mMaxMonthDrawingWidth, so the widest month
		 * name spans about the full height.
		 */
		private void drawMonthWatermarkText(final Canvas canvas) {
			float scaleMultiplyBy = (float) CalendarMonthView.this.getHeight() / mMaxMonthDrawingWidth;
			String monthName = FULL_MONTH_NAME_FORMATTER.format(mCalendar
					.getTime());
			monthName = monthName.intern();
			long currentTime = SystemClock.uptimeMillis();
			float mCurrentFraction = 1.0f;
			if (null != month_text_fader) {
				mCurrentFraction = month_text_fader.getFraction(currentTime);
			}
			// During the fade, the color moves from black (dark watermark) or white toward the
			// theme color; without a fader the fraction is 1 and the theme color is used directly.
			int mWatermarkTextColor = (mDarkWatermark) ? interpolateColor
					(0xFF000000, mCalTheme.mColorWatermarkTextDark, mCurrentFraction)
					: interpolateColor(0xFFFFFFFF, mCalTheme
					                       .mColorWatermarkTextLight,
							mCurrentFraction);
			mWatermarkTextPaint.setColor(mWatermarkTextColor);
			mWatermarkTextPaint.setTextSize(mMonthDrawingFontTextSize *
					scaleMultiplyBy);
			canvas.save();
			canvas.translate(CalendarMonthView.this.getWidth(), 0);
			canvas.rotate(-90.0f);
			canvas.drawText(monthName, 0, 0, mWatermarkTextPaint);
			canvas.restore();
		}

		/**
		 * Draws the badge when enabled, then the day number, using the passive color when the
		 * tile's month index differs from the displayed month's.
		 */
		protected void drawDayEvents
				(Canvas canvas, CalendarWeekView.CalendarCell cell, Integer julianDay) {
			if (enable_event_count) {
				drawEventCount(canvas, cell, julianDay);
			}
			//get the month from julian day ...
			long dateInMillis = mTimePlaceholder.setJulianDay(julianDay);
			mCalendarPlaceholder.setTimeInMillis(dateInMillis);
			mCalendarPlaceholder.setFirstDayOfWeek(mCalendar
					.getFirstDayOfWeek());
			int month = mCalendarPlaceholder.get(Calendar.MONTH);
			boolean mCurrentMonthDisplayed = (mCalendar.get(Calendar.MONTH) ==
					month);
			drawCornerBox(canvas, julianDay, mCurrentMonthDisplayed);
		}

		/**
		 * Chooses the state set used to look up the tile color. In the displayed month, selection
		 * wins over today; in other months, those an odd number of months away use the ENABLED
		 * states and even ones the plain states, so neighboring months alternate shades.
		 */
		int[] getProperViewState(boolean mCurrentMonthDisplayed, boolean
				isOddMonthOffset, boolean isSelected, boolean isToday) {
			if (mCurrentMonthDisplayed) {
				if (isSelected) // overrides everything.
					return View.ENABLED_FOCUSED_SELECTED_STATE_SET;
				else if (isToday)
					return View.PRESSED_ENABLED_FOCUSED_STATE_SET;
				else return View.ENABLED_FOCUSED_STATE_SET;
			} else {
				if (isOddMonthOffset) {
					if (isSelected)
						return View.ENABLED_SELECTED_STATE_SET;
					else
						return View.ENABLED_STATE_SET;
				} else {
					if (isSelected)
						return View.SELECTED_STATE_SET;
					else return View.EMPTY_STATE_SET;
				}
			}
		}

		/**
		 * Fills the tile with its state color. The month offset from the displayed month sets the
		 * in-month and alternating-month flags, and today is found by matching year and day of
		 * year against the current time.
		 */
		protected void drawDayHolder
				(Canvas canvas, CalendarWeekView.CalendarCell cell, Integer julianDay) {

			//get the month from julian day ...
			long dateInMillis = mTimePlaceholder.setJulianDay(julianDay);
			mCalendarPlaceholder.setTimeInMillis(dateInMillis);

			int monthOffset = getMonthDifference(mCalendar,
					mCalendarPlaceholder);
			boolean mCurrentMonthDisplayed = (monthOffset == 0) ? true : false;
			boolean isOddMonthOffset = (monthOffset % 2 != 0) ? true : false;
			// The tile date is the start of its day, so it matches highlight and selection dates
			// built at day start.
			final Date theDate = new Date(dateInMillis);
			boolean isSelected = theDate.equals(mHighlightedDay) ||
					(mSelectionDates != null && mSelectionDates.contains(theDate));

			final int year = mCalendarPlaceholder.get(Calendar.YEAR);
			final int julianDayOfYear = mCalendarPlaceholder.get(Calendar
					.DAY_OF_YEAR);
			mCalendarPlaceholder.setTimeInMillis(System.currentTimeMillis());
			boolean isToday = ((year == mCalendarPlaceholder.get
					(Calendar.YEAR))
					&& (julianDayOfYear == mCalendarPlaceholder.get(Calendar
					.DAY_OF_YEAR)));
			int dayTileColorVal = mCalTheme.mDayTileColorStates.getColorForState(
					getProperViewState(mCurrentMonthDisplayed, isOddMonthOffset,
							isSelected, isToday), mCalTheme.mColorToday);
			// The long-press fade runs only on the highlighted tile while the grid is unscrolled,
			// and starts after the tap timeout. With a 100 ms tap timeout and a 500 ms long-press
			// timeout, 350 ms after touch-down the fraction is 250 / 500 = 0.5; it stays at 1 once
			// the long-press timeout has passed.
			if (mIsHoldingLongpress && theDate.equals(mHighlightedDay) && Math
					.abs(mVerticalOffset) == 0.0f) {
				long currentTime = SystemClock.uptimeMillis();
				long mCurrentLongpressDuration = currentTime -
						(mLongpressStartTime + ViewConfiguration
								.getTapTimeout());
				if (currentTime > (mLongpressStartTime +
						ViewConfiguration
								.getTapTimeout())) {
					float mCurrentFraction = Math.min(1.0f,
							((float) mCurrentLongpressDuration)
									/ ((float) ViewConfiguration.getLongPressTimeout()));
					dayTileColorVal = interpolateColor(dayTileColorVal,
							mCalTheme
									.mColorBackgroundLongpress, mCurrentFraction);
				}
			}
			mDayTilePaint.setColor(dayTileColorVal);
			canvas.drawRect(0, 0, cell.mBonds.width(), cell.mBonds.height(),
					mDayTilePaint);
		}

		/**
		 * Draws a circle of radius a quarter of the smaller tile side at the tile center, with the
		 * event count inside; days without events draw nothing. Shifting the baseline by half of
		 * ascent plus descent centers the digits vertically.
		 */
		private void drawEventCount(Canvas canvas, CalendarWeekView.CalendarCell cell, Integer
				julianDay) {
			float cellWidth = Math.min(cell.mBonds.width(), cell.mBonds
					.height());
			canvas.save();
			canvas.translate(cell.mBonds.width() / 2.0f, cell.mBonds.height()
					/ 2.0f);
			SparseArray<ArrayList<Event>> eventsArray = getEvents();
			if (eventsArray != null) {
				ArrayList<Event> e = eventsArray.get(julianDay);
				int eventCount = (e != null ? e.size() : 0);
				if (eventCount > 0) {
					mDayTilePaint.setColor(mCalTheme
							.mColorEventCountBackground);
					if (mIsTransparencyEnabled)
						mDayTilePaint.setAlpha(127);
					canvas.drawCircle(0f, 0f, cellWidth / 4f, mDayTilePaint);
					mDayTilePaint.setTextSize(cellWidth / 2.5f);
					float textOffsetY = mDayTilePaintFmi.ascent +
							mDayTilePaintFmi.descent;
					mDayTilePaint.setColor(mCalTheme
							.mColorEventCountNumber);
					String vDrawnText = Integer.toString(eventCount);
					mDayTilePaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(vDrawnText, 0, -textOffsetY / 2f, mDayTilePaint);
				}
			}
			canvas.restore();
		}

		/**
		 * Draws the day-of-month number centered on a point a quarter of the smaller box side in
		 * from the top-left corner, in the active or passive number color.
		 */
		protected void drawCornerBox(Canvas canvas, int julianDay, boolean
				mCurrentMonthDisplayed) {

			float cellWidth = Math.min(mDayBoxDimensions.x, mDayBoxDimensions
					.y) / 2.0f;
			mDayTilePaint.setColor(mCalTheme
					.mColorCornerboxBackgroundColor); // 50% transparent
			if (mIsTransparencyEnabled)
				mDayTilePaint.setAlpha(127);
			canvas.save();
			canvas.translate(cellWidth / 2.0f, cellWidth / 2.0f);
			long dateInMillis = mTimePlaceholder.setJulianDay(julianDay);
			mCalendarPlaceholder.setTimeInMillis(dateInMillis);
			String vDrawnText = Integer.toString(mCalendarPlaceholder.get(Calendar.DAY_OF_MONTH));
			float textOffsetY = mDayTilePaintFmi.ascent +
					mDayTilePaintFmi.descent;
			int vDrawnTextColor = mCurrentMonthDisplayed ?
					mCalTheme.mColorDateNumber : mCalTheme.mColorDateNumberPassive;
			mDayTilePaint.setColor(vDrawnTextColor);
			mDayTilePaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(vDrawnText, 0, -textOffsetY / 2f, mDayTilePaint);
			canvas.restore();
		}

		/**
		 * Visits mMonthWeeksSpan + 1 rows of seven cells from the first visible row down, so a
		 * partially scrolled extra row is covered too. The first row comes from flooring the
		 * offset, so a 1 px downward scroll already starts one week earlier and exposes the row
		 * above.
		 */
		void visitDayViewports(CalendarWeekView.ViewportVisitor
				                       viewportVisitor) {
			// A single cell object is overwritten for each visit, so a visitor must not keep it.
			CalendarWeekView.CalendarCell cell = new CalendarWeekView.CalendarCell();
			Calendar placeholderCal = (Calendar) mCalendar.clone();
			setMonthWeekBeginning(placeholderCal);
			float bRectWidth = getDayBoxWidth();
			float bRectWidthWithPadding = mHorizontalSpacing + bRectWidth;
			float bRectHeight = getDayBoxHeight();
			float bRectHeightWithPadding = mVerticalSpacing + bRectHeight;
			int weekOffset = (int) Math.floor(-mVerticalOffset / bRectHeightWithPadding);
			placeholderCal.add(Calendar.DAY_OF_MONTH, weekOffset * 7);
			for (int w = 0; w <= mMonthWeeksSpan; w++) {
				float heightBH = getPaddingTop() + (w + weekOffset) *
						bRectHeightWithPadding;
				for (int i = 0; i < 7; i++) {
					float x = getPaddingLeft() + i * bRectWidthWithPadding;
					cell.mBonds.set(x, heightBH, x + bRectWidth, heightBH +
							bRectHeight);
					// Header, body and footer divide the cell by the day-number line height and
					// DAY_TEXT_PADDING.
					cell.mHeader.set(x, heightBH, x + bRectWidth, heightBH +
							mDayTilePaintFmi.bottom - mDayTilePaintFmi.top +
							DAY_TEXT_PADDING);
					cell.mBody.set(x, heightBH + mDayTilePaintFmi.bottom -
									mDayTilePaintFmi.top + DAY_TEXT_PADDING, x +
									bRectWidth,
							heightBH + bRectHeight - DAY_TEXT_PADDING * 2.0f);
					cell.mFooter.set(x, heightBH + bRectHeight -
							DAY_TEXT_PADDING * 2.0f, x + bRectWidth, heightBH +
							bRectHeight);
					if (mTimePlaceholder == null) {
						mTimePlaceholder = new Time();
					}
					// The Julian day uses the local GMT offset in effect on that date; the
					// calendar moves to the next day before the visit.
					mTimePlaceholder.set(placeholderCal.getTimeInMillis());
					long mCurrentDate = placeholderCal.getTimeInMillis();
					int julianDay = Time.getJulianDay(mCurrentDate,
							mTimePlaceholder.gmtoff);
					placeholderCal.add(Calendar.DATE, 1);
					viewportVisitor.visitViewport(cell, julianDay);
				}
			}
		}
	}

	/**
	 * Handles raw touches before handing each one to the gesture detector: builds drag selections
	 * across a week row, stops snaps on touch-down and starts a snap back on lift.
	 */
	class MyOnTouchListener implements OnTouchListener {
		private GestureDetector mGestureDetector;
		private MotionEvent mCurrentDownEvent;
		private final Calendar mCalendarPlaceholder1;
		private final Calendar mCalendarPlaceholder2;
		/**
		 * This is recomputed on each ACTION_DOWN, so it reflects the view size at the time of
		 * the touch.
		 */
		private float multiSelectXThreshold = 0.4f *
				mMonthRenderer.getDayBoxWidth();

		public MyOnTouchListener(GestureDetector gestures) {
			this.mGestureDetector = gestures;
			mCalendarPlaceholder1 = new GregorianCalendar();
			mCalendarPlaceholder2 = new GregorianCalendar();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					// A horizontal drag longer than 40% of a day box, with the grid unscrolled,
					// selects from the touch-down day to the day under the current x in the same
					// row; the end point reuses the down y so the selection stays within one row.
					float startDownX = mCurrentDownEvent.getX();
					float startDownY = mCurrentDownEvent.getY();
					float endDownX = event.getX();
					mSelectionDates = null;

					if (Math.abs(endDownX - startDownX) > multiSelectXThreshold
							&& Math.abs(mVerticalOffset) == 0.0f) {
						mSelectionDates = new HashSet<Date>(7);
						mHighlightedDay = mMonthRenderer.getDayFromPoint
								(startDownX, startDownY);
						mCalendarPlaceholder1.setTime(mHighlightedDay);
						mCalendarPlaceholder2.setTime(mMonthRenderer
								.getDayFromPoint(endDownX, startDownY));
						// Weekday positions are counted from the week start; with Monday first, a
						// Sunday gives (1 - 2 + 7) % 7 = 6. The end day is then placed in the
						// start day's own week at that position.
						int dayOfWeekStart = (mCalendarPlaceholder1
								.get(Calendar.DAY_OF_WEEK) - mCalendarPlaceholder1
								.getFirstDayOfWeek() + 7) % 7;
						int dayOfWeekEnd = (mCalendarPlaceholder2
								.get(Calendar.DAY_OF_WEEK) - mCalendarPlaceholder2
								.getFirstDayOfWeek() + 7) % 7;
						int dayOfWeekDiff = dayOfWeekEnd - dayOfWeekStart;
						mCalendarPlaceholder2.setTime(mCalendarPlaceholder1
								.getTime());
						mCalendarPlaceholder2.add(Calendar.DAY_OF_WEEK,
								dayOfWeekDiff);
						// Dates are added one at a time walking toward the end, and the end itself
						// is added after the loop; once 29 dates are held, the set is emptied and
						// the walk stops.
						int incrementMode = (mCalendarPlaceholder1
								.before(mCalendarPlaceholder2)) ? 1 : -1;
						while (mCalendarPlaceholder1.compareTo
								(mCalendarPlaceholder2) != 0) {
							if (mSelectionDates.size() <= 28) {
								mSelectionDates.add(mCalendarPlaceholder1
										.getTime());
								mCalendarPlaceholder1.add(Calendar.DAY_OF_MONTH,
										incrementMode);
							} else {
								if (Log.isLoggable("CalendarMonthView", Log.DEBUG)) {
									Log.d("CalendarMonthView", "Size Of " +
											"Selection: " + mSelectionDates.size());
								}
								mSelectionDates.clear();
								break;
							}
						}
						mSelectionDates.add(mCalendarPlaceholder2.getTime());
						invalidate();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// A new touch cancels any snap. The down event is copied because the framework
					// may reuse the original, and the drag threshold and week start are refreshed
					// from the current size and calendar.
					mMonthRenderer.mIsSnapping = false;
					if (mCurrentDownEvent != null) {
						mCurrentDownEvent.recycle();
					}
					mCurrentDownEvent = MotionEvent.obtain(event);
					multiSelectXThreshold = 0.4f * mMonthRenderer.getDayBoxWidth();
					mCalendarPlaceholder1.setFirstDayOfWeek(mCalendar.getFirstDayOfWeek());
					mCalendarPlaceholder2.setFirstDayOfWeek(mCalendar
							.getFirstDayOfWeek());
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Lift or cancel ends the selection and the long-press fade, and a grid left
					// scrolled starts snapping from rest. If the lift also yields a fling, the
					// detector sets a fling velocity afterwards; the frame loop runs that fling
					// first and snaps again once it slows.
					boolean isStateModifyEnabled = (mSelectionDates != null
							&& mSelectionDates.size() > 0) || mIsHoldingLongpress;
					mSelectionDates = null; // Clear the multi-selection
					// selectionData
					mIsHoldingLongpress = false;
					if (Math.abs(mVerticalOffset) > 0.0f) {
						mMonthRenderer.beginSnappingBackAnimation(0);
					}
					if (isStateModifyEnabled) {
						invalidate();
					}
					break;
			}
			// The detector receives every event, including those handled above, and its result is
			// returned.
			return mGestureDetector != null && mGestureDetector
					.onTouchEvent(event);
		}
	}

	/**
	 * D-pad arrows move the highlight by a week or a day, starting from the highlighted day or,
	 * when there is none, from the first of the month; setMonthAndHighlight switches months when
	 * needed. Center reports the highlight to the click listener.
	 */
	class MyOnKeyListener implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				boolean handled = true;
				Calendar tempCal = new
						GregorianCalendar();
				tempCal.setFirstDayOfWeek(mCalendar.getFirstDayOfWeek());
				tempCal.setTime(mHighlightedDay == null ? mCalendar.getTime() :
						mHighlightedDay);

				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						tempCal.add(Calendar.DAY_OF_MONTH, -7);
						setMonthAndHighlight(tempCal.getTime());
						break;

					case KeyEvent.KEYCODE_DPAD_DOWN:
						tempCal.add(Calendar.DAY_OF_MONTH, 7);
						setMonthAndHighlight(tempCal.getTime());
						break;

					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// Adding to DAY_OF_WEEK moves by whole days and crosses week and month
						// boundaries.
						tempCal.add(Calendar.DAY_OF_WEEK, 1);
						setMonthAndHighlight(tempCal.getTime());
						break;

					case KeyEvent.KEYCODE_DPAD_LEFT:
						tempCal.add(Calendar.DAY_OF_WEEK, -1);
						setMonthAndHighlight(tempCal.getTime());
						break;

					case KeyEvent.KEYCODE_DPAD_CENTER:
						// when some day has the focus the center key forces
						// the transition
						if (mHighlightedDay != null &&
								null != mDayClickCallback) {
							mDayClickCallback
									.updateDate(mHighlightedDay);
						}
						break;

					default:
						handled = false;
						break;
				}
				// Only key-down events of the five handled keys are consumed.
				return handled;
			}

			return false;
		}
	}

	/**
	 * Rereads both display keys whichever key changed, then repaints.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	                                      String key) {
		mMonthRenderer.mIsTransparencyEnabled = sharedPreferences.getBoolean
				("enable_transparency", true);
		mMonthRenderer.mDarkWatermark = sharedPreferences.getBoolean("mDarkWatermark", false);
		invalidate();
	}

	/**
	 * Context-menu payload carrying the day highlighted when the menu was requested.
	 */
	public static class MonthContextMenuInfo implements ContextMenu.ContextMenuInfo {

		MonthContextMenuInfo(Date date) {
			this.date = date;
		}

		/**
		 * The date that this context menu was invoked on.
		 */
		Date date;

		/**
		 * Get the date of the long press
		 *
		 * @return Date of the long press
		 */
		public Date getDate() {
			return date;
		}
	}

}
