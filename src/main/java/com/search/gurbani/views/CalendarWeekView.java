package com.search.gurbani.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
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
import com.search.gurbani.ui.calendar.EventActivity;
import com.search.gurbani.ui.calendar.EventLoader;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarWeekView extends View {

	private final Formatter mF;
	/**
	 * The builder is static and shared by every instance through mF; each use clears it with
	 * setLength(0) before formatting.
	 */
	private static final StringBuilder mSB = new StringBuilder(50);
	/**
	 * the calendar instance of the current month, all other calendar
	 * instances are derived from this instance
	 */
	Calendar mCalendar;

	OnDaySelectionListener mDayClickCallback;
	OnDaySelectionListener mDayTouchCallback;
	OnDaySelectionListener mScrollCallback;
	/**
	 * this is the date that is a result of touch and is visually highlighted
	 */
	Date mHighlightedDay = null;

	MonthUpdateCallback mMonthUpdateCallback = null;

	/**
	 * for longpress events
	 */
	long mLongpressStartTime;

	float MONTH_TEXT_FADER_MILLISECONDS = 500;

	TimedAnimation mMonthTextFader = null;

	/** are we holding a longpress? */
	boolean mIsHoldingLongpress = false;

	/**
	 * Read once at construction; drawing reads the long-press timeout again directly.
	 */
	int LONGPRESS_DURATION = ViewConfiguration.getLongPressTimeout();

	float SNAP_BACK_MILLISECONDS = 500;

	/**
	 * this dp value is used for some touch events tolerance and scaled by
	 * the display density
	 **/
	float VERTICAL_SCROLL_TOLERANCE = 50;

	private int FLING_MIN_DISTANCE = 50;
	private int FLING_MAX_OFF_HORIZONTAL_PATH = 200;
	private int FLING_MAX_OFF_VERTICAL_PATH = 200;
	private int FLING_THRESHOLD_VELOCITY = 330; // pixels per second

	/** this one is important */
	private float MINIMUM_SUSTAINED_FLINGING_VELOCITY = 50;

	/** as in 1000px / 1s dt/dt **/
	private float FLINGING_DECELERATION = 500f;

	/** as in 1000px / 1s dt/dt **/
	private float SNAPPING_ACCELERATION = 500;

	private int WEEK_COLUMNS = 2;
	/**
	 * Rows needed to hold one 7-day week: ceil(7 / 2) = 4.
	 */
	private int WEEK_ROWS = (int) Math.ceil(7f / WEEK_COLUMNS);

	/**
	 * the vertical offset of drawing the days, this is used for the scroll operation
	 */
	float mVerticalOffset = 0;

	private final Calendar mCalendarPlaceholder = new GregorianCalendar();


	/**
	 * an object of all the events, in this view, sorted in a hierarchy: all
	 * events are hashed by their JulianDay value, days that have no events are
	 * omitted
	 */

	EventLoader.DaysEvents mDaysSortedEvents;
	private final WeekRenderer mWeekRenderer;

	public CalendarWeekView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);

		this.mF = new Formatter(mSB,
				Locale.getDefault());

		float mScale = getContext().getResources().getDisplayMetrics().density; // scaling
																				// factor
																				// to
																				// normalize
																				// against
																				// dp

		VERTICAL_SCROLL_TOLERANCE *= mScale;
		// dp values are turned into pixels with rounding: 50dp at density 1.5 gives (int)(75 +
		// 0.5) = 75.
		FLING_MIN_DISTANCE = (int) (FLING_MIN_DISTANCE * mScale + 0.5f);
		FLING_MAX_OFF_HORIZONTAL_PATH = (int) (FLING_MAX_OFF_HORIZONTAL_PATH * mScale + 0.5f);
		FLING_MAX_OFF_VERTICAL_PATH = (int) (FLING_MAX_OFF_VERTICAL_PATH * mScale + 0.5f);
		FLING_THRESHOLD_VELOCITY = (int) (FLING_THRESHOLD_VELOCITY * mScale + 0.5f);
		MINIMUM_SUSTAINED_FLINGING_VELOCITY = (int) (MINIMUM_SUSTAINED_FLINGING_VELOCITY
				* mScale + 0.5f);
		FLINGING_DECELERATION = (int) (FLINGING_DECELERATION * mScale + 0.5f);
		SNAPPING_ACCELERATION = (int) (SNAPPING_ACCELERATION * mScale + 0.5f);

		Resources mResources = context.getResources();
		final int ori = mResources.getConfiguration().orientation;

		if (Configuration.ORIENTATION_LANDSCAPE == ori) {
		  	WEEK_COLUMNS = 4;
		  	WEEK_ROWS = (int) Math.ceil(7f / WEEK_COLUMNS);
		}

		this.mHighlightedDay = null;
		mDaysSortedEvents = new EventLoader.DaysEvents();
		mWeekRenderer = new WeekRenderer(context);
		TypedArray a = context.obtainStyledAttributes(paramAttributeSet,
				R.styleable.CalendarWeekView);
		// Attributes are read by index 0 and 1, so they depend on the order declared in the
		// CalendarWeekView styleable.
		mWeekRenderer.mHorizontalSpacing = a.getDimensionPixelOffset(0, 1);
		mWeekRenderer.mVerticalSpacing = a.getDimensionPixelOffset(1, 1);
		a.recycle();
		// Called after the renderer exists, since setCalendarDate resets renderer fields.
		this.setCalendarDate(new GregorianCalendar());
		this.setFocusable(true);
		final GestureDetector gestureDetector = new GestureDetector(
				new WeekGestureListener());
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					mIsHoldingLongpress = false;

					// Lifting the finger with any leftover offset starts a snap back, so the grid
					// never stays between weeks.
					if (Math.abs(mVerticalOffset) > 0) {
						// first check what is dragged more (the left offset of
						// the top visible week)
						// start snapping...
						mWeekRenderer.beginSnappingBackAnimation(0.f);
					}

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A new touch stops any running snap so the finger takes over the offset.
					mWeekRenderer.mIsSnapping = false;
				}

				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}

				return false;
			}
		});

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}

				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP: {
						if (null != CalendarWeekView.this.mHighlightedDay) {
							/** move up by one row */
							CalendarWeekView.this.mCalendarPlaceholder
									.setTime(CalendarWeekView.this.mHighlightedDay);
							final int firstDay = mCalendar.getFirstDayOfWeek();
							// lastDay is the day after the first day of the week, wrapping 7 to 1;
							// for a first day of Sunday (1) this is Monday (2).
							final int lastDay = firstDay % 7 + 1;
							CalendarWeekView.this.mCalendarPlaceholder.setFirstDayOfWeek(firstDay);
							// Up moves one grid row back within the week's layout. The first day
							// of the week and the day after it get other steps, which let the row
							// move cross the boundary into the previous week.
							if (CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.DAY_OF_WEEK) == firstDay) {
							  	CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, -1);
							} else if (CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.DAY_OF_WEEK) == lastDay) {
							  	CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, -WEEK_COLUMNS - 1);
							} else {
							  	CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, -WEEK_COLUMNS);
							}
							CalendarWeekView.this.mHighlightedDay = CalendarWeekView.this.mCalendarPlaceholder
									.getTime();
							/** update the date */
							CalendarWeekView.this.setCalendarDate(CalendarWeekView.this.mCalendarPlaceholder);
						}
					}
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN: {
						if (null != CalendarWeekView.this.mHighlightedDay) {
							/** move down by one row */
							CalendarWeekView.this.mCalendarPlaceholder
									.setTime(CalendarWeekView.this.mHighlightedDay);
							final int startDay = mCalendar
									.getFirstDayOfWeek();
							// endDay is the last day of the week, the day before the first day,
							// with Sunday (1) wrapping to Saturday (7).
							final int endDay = startDay == 1 ? 7 : startDay - 1;
							// (startDay + 4) % 7 + 1 is the weekday six days... five positions
							// after startDay, wrapping within 1..7. Example with startDay 1: 5 % 7
							// + 1 = 6.
							final int lastDay = (startDay + 4) % 7 + 1;
							CalendarWeekView.this.mCalendarPlaceholder.setFirstDayOfWeek(startDay);
							if (CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.DAY_OF_WEEK) == endDay) {
							  	CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, 1);
							} else if (CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.DAY_OF_WEEK) == lastDay) {
							  	CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, WEEK_COLUMNS + 1);
							} else {
							  	CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, WEEK_COLUMNS);
							}
							CalendarWeekView.this.mHighlightedDay = CalendarWeekView.this.mCalendarPlaceholder
									.getTime();
							/** update the date */
							CalendarWeekView.this.setCalendarDate(CalendarWeekView.this.mCalendarPlaceholder);
						}
					}
						return true;
					case KeyEvent.KEYCODE_DPAD_LEFT: {
						if (null != CalendarWeekView.this.mHighlightedDay) {
							/** decrement by one day */
							CalendarWeekView.this.mCalendarPlaceholder
									.setTime(CalendarWeekView.this.mHighlightedDay);
							CalendarWeekView.this.mCalendarPlaceholder
									.setFirstDayOfWeek(mCalendar
											.getFirstDayOfWeek());
							CalendarWeekView.this.mCalendarPlaceholder.add(
									Calendar.DATE, -1);
							CalendarWeekView.this.mHighlightedDay = CalendarWeekView.this.mCalendarPlaceholder
									.getTime();
							/** update the date */
							CalendarWeekView.this
									.setCalendarDate(CalendarWeekView.this.mCalendarPlaceholder);
						}
					}
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT: {
						if (null != CalendarWeekView.this.mHighlightedDay) {
							/** increment by one day */
							CalendarWeekView.this.mCalendarPlaceholder
									.setTime(CalendarWeekView.this.mHighlightedDay);
							CalendarWeekView.this.mCalendarPlaceholder
									.setFirstDayOfWeek(mCalendar
											.getFirstDayOfWeek());
							CalendarWeekView.this.mCalendarPlaceholder.add(
									Calendar.DATE, 1);
							CalendarWeekView.this.mHighlightedDay = CalendarWeekView.this.mCalendarPlaceholder
									.getTime();
							/** update the date */
							CalendarWeekView.this
									.setCalendarDate(CalendarWeekView.this.mCalendarPlaceholder);
						}
					}
						return true;
					case KeyEvent.KEYCODE_DPAD_CENTER: {
						final Date day = CalendarWeekView.this.mHighlightedDay;
						if (null != day
								&& null != CalendarWeekView.this.mDayClickCallback) {
							/** update the date */
							CalendarWeekView.this.mDayClickCallback
									.updateDate(day);
						}
					}
						return true;

				}
				return false;
			}
		});

	}

	public Calendar getCalendar() {
		return this.mCalendar;
	}

	public void setOnDayClickListener(
			OnDaySelectionListener mOnDateChangeListener) {
		this.mDayClickCallback = mOnDateChangeListener;
	}

	public void setOnScrollListener(OnDaySelectionListener mOnDateChangeListener) {
		this.mScrollCallback = mOnDateChangeListener;
	}

	public void setOnDayTouchListener(
			OnDaySelectionListener mOnDateChangeListener) {
		this.mDayTouchCallback = mOnDateChangeListener;
	}

	public void setMonthUpdateCallback(MonthUpdateCallback mCallback) {
		this.mMonthUpdateCallback = mCallback;
	}

	public void setAndHighlightDate(Calendar date) {
		Date d = date.getTime();
		mCalendarPlaceholder.setTimeInMillis(d.getTime());
		mCalendarPlaceholder.setFirstDayOfWeek(date.getFirstDayOfWeek());
		this.mHighlightedDay = d;
		setCalendarDate(mCalendarPlaceholder);
	}

	public void setCalendarDate(Calendar date) {
		if (null == this.mCalendar) {
			this.mCalendar = new GregorianCalendar();
			mCalendar.setFirstDayOfWeek(date.getFirstDayOfWeek());
		}
		Time t = new Time();
		// Time.set takes day, month, year in that order; normalize(true) ignores DST so toMillis
		// gives local midnight of that date.
		t.set(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
		t.normalize(true);
		mCalendar.setTimeInMillis(t.toMillis(true));
		// mCalendar is always kept on the first day of its week; every offset computation counts
		// rows from that date.
		CalendarWeekView.setWeekBeginning(mCalendar);
		// Setting a date discards any scroll, fling or snap in progress, so drawing restarts at
		// the top of the new week.
		this.mVerticalOffset = 0;
		this.mWeekRenderer.mCurrentFlingingVelocity = 0;
		this.mWeekRenderer.mCurrentSnappingVelocity = 0;
		this.mWeekRenderer.mIsSnapping = false;
		if (null != this.mMonthUpdateCallback) {
			this.mMonthUpdateCallback.updateMonth(mCalendar);
		}
		if (null != this.mDayTouchCallback) {
			this.mDayTouchCallback.updateDate(null);
		}
		this.invalidate();
	}

	/**
	 * this function will return all events that for the currently visible data
	 * uses synchronize in order to prevent the array from being replaced when
	 * one function is in mid access
	 * 
	 * @return array of all events
	 */
	private synchronized SparseArray<ArrayList<Event>> getEvents() {
		SparseArray<ArrayList<Event>> array = null;

		if (null != this.mDaysSortedEvents) {
			array = this.mDaysSortedEvents.mDaysEvents;
		}

		return array;
	}

	private synchronized Pair<Integer, Integer> getDataRange() {
		// Both getters are synchronized with setEvents so a reader never sees the field while it
		// is being swapped.
		Pair<Integer, Integer> range = null;

		if (null != this.mDaysSortedEvents) {
			range = this.mDaysSortedEvents.mDataRange;
		}

		return range;
	}

	public synchronized void setEvents(EventLoader.DaysEvents events) {
		this.mDaysSortedEvents = events;
		this.postInvalidate();
	}

	public boolean hasEvents(int julianDayID) {
		boolean found = false;
		Pair<Integer, Integer> range = this.getDataRange();
		if (null != range) {
			// Days outside the loaded range report no events without looking up the array.
			if (julianDayID >= range.first
					&& julianDayID <= range.second) {
				SparseArray<ArrayList<Event>> ev = this.getEvents();
				if (null != ev) {
					ArrayList<Event> events = ev.get(julianDayID);
					if (null != events && events.size() > 0) {
						found = true;
					}

				}
			}
		}
		return found;
	}

	/**
	 * this function makes sure the calendar variable points to the first day of
	 * the week for the current marker month
	 * 
	 * @param calendar
	 *            the calendar to use
	 */
	public static void setWeekBeginning(Calendar calendar) {
		// The loop walks back at most six days; it stops only on the calendar's own first day of
		// week, so that value must be set before the call.
		while (calendar.get(Calendar.DAY_OF_WEEK) != calendar
				.getFirstDayOfWeek()) {
			calendar.add(Calendar.DATE, -1);
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		this.mWeekRenderer.draw(canvas);
	}

	class WeekGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean _mPerformClicks = false;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
				float vY) {

			try {
				// A fling counts as horizontal when its vertical drift stays within the limit;
				// horizontal is checked first, so a short diagonal fling changes month instead of
				// scrolling.
				final boolean isHorizontal = Math.abs(e1.getY() - e2.getY()) <= FLING_MAX_OFF_HORIZONTAL_PATH;
				final boolean isVertical = Math.abs(e1.getX() - e2.getX()) <= FLING_MAX_OFF_VERTICAL_PATH;

				if (isHorizontal) { // hit horizontal boundaries
					if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
							&& Math.abs(vX) > FLING_THRESHOLD_VELOCITY) {
						// Right to left
						moveMonth(true);
					} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
							&& Math.abs(vX) > FLING_THRESHOLD_VELOCITY) {
						// Left to right
						moveMonth(false);
					}
				} else if (isVertical) {
					if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
							&& Math.abs(vY) > FLING_THRESHOLD_VELOCITY) {
						// bottom to top
						mWeekRenderer.mCurrentFlingingVelocity = vY;
						mWeekRenderer.mLastFrameTimeForFling = SystemClock
								.uptimeMillis();
						invalidate();
					} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
							&& Math.abs(vY) > FLING_THRESHOLD_VELOCITY) {
						// from top to bottom
						mWeekRenderer.mCurrentFlingingVelocity = vY;
						mWeekRenderer.mLastFrameTimeForFling = SystemClock
								.uptimeMillis();
						invalidate();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false leaves the fling unconsumed; the animation itself is driven through
			// onDraw by the velocity set here.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mIsHoldingLongpress = false;
			if(_mPerformClicks) {
				if (null != mDayClickCallback) {
					/** check if any day has been hit */
					CalendarWeekView.this.mHighlightedDay = mWeekRenderer
							.getDayFromPoint(new PointF(e.getX(), e.getY()));
					/** update the date */
					if (null != CalendarWeekView.this.mHighlightedDay
							&& null != CalendarWeekView.this.mDayClickCallback) {
						/** update the date */
						CalendarWeekView.this.mDayClickCallback
								.updateDate(CalendarWeekView.this.mHighlightedDay);
					}
				}
				invalidate();
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
			if(_mPerformClicks) {
				mIsHoldingLongpress = false;
				if (null != CalendarWeekView.this.mHighlightedDay) {
					/** perform long click */
					CalendarWeekView.this.performLongClick();
				}
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			mIsHoldingLongpress = true;
			// A touch that stops a running fling or snap only halts it and does not count as a tap
			// or long press.
			if (mWeekRenderer.isScrolling()) {
				_mPerformClicks = false;
			} else {
				_mPerformClicks = true;
			}

			mLongpressStartTime = SystemClock.uptimeMillis();
			// start listening and handling all touch events here
			// we want to consume all events coming in
			mWeekRenderer.mCurrentFlingingVelocity = 0;
			CalendarWeekView.this.mHighlightedDay = mWeekRenderer
					.getDayFromPoint(new PointF(e.getX(), e.getY()));
			/** update the date */
			if (null != CalendarWeekView.this.mHighlightedDay
					&& null != CalendarWeekView.this.mDayTouchCallback) {
				/** update the date */
				CalendarWeekView.this.mDayTouchCallback
						.updateDate(CalendarWeekView.this.mHighlightedDay);
			}

			invalidate();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			mIsHoldingLongpress = false;
			// Vertical movement under VERTICAL_SCROLL_TOLERANCE is ignored, so small wobble during
			// a tap does not shift the grid or clear the highlight.
			if (Math.abs(e2.getY() - e1.getY()) >= VERTICAL_SCROLL_TOLERANCE) {
				mVerticalOffset -= distanceY;
				CalendarWeekView.this.mHighlightedDay = null;
				if (null != CalendarWeekView.this.mScrollCallback) {
					/** update the date */
					CalendarWeekView.this.mCalendarPlaceholder
							.setTimeInMillis(CalendarWeekView.this.mCalendar
									.getTimeInMillis());
					CalendarWeekView.this.mCalendarPlaceholder
							.setFirstDayOfWeek(mCalendar
									.getFirstDayOfWeek());
					CalendarWeekView.this.mScrollCallback
							.updateDate(mWeekRenderer
									.getLeftOffsetDateFromVerticalOffsetPixels(CalendarWeekView.this.mCalendarPlaceholder,
							-CalendarWeekView.this.mVerticalOffset));
				}
				invalidate();
			}
			return true;
		}

	}

	public static class WeekContextMenuInfo implements
			ContextMenu.ContextMenuInfo {
		Date date;

		WeekContextMenuInfo(Date day) {
			this.date = day;
		}

		/**
		 * @return the date
		 */
		public Date getDate() {
			return date;
		}
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new WeekContextMenuInfo(this.mHighlightedDay);
	}

	/**
	 * used for callbacks when months change, this is mainly used to retrieve
	 * events
	 */
	public interface MonthUpdateCallback {
		void updateMonth(Calendar toDate);
	}

	/** callback to send events */
	public interface OnDaySelectionListener {
		/**
		 * whenever a specific date has been selected
		 * 
		 * @param mDay
		 *            the day
		 */
		void updateDate(Date mDay);
	}

	/** holds a cell/box/view-port a single day is drawn in */
	public static class CalendarCell {
		RectF mBonds;
		RectF mHeader;
		RectF mBody;
		RectF mFooter;

		CalendarCell() {
			this.mBonds = new RectF();
			this.mHeader = new RectF();
			this.mBody = new RectF();
			this.mFooter = new RectF();
		}
	}

	/** used when weeks are drawn */
	public interface ViewportVisitor {
		void visitViewport(final CalendarCell mCell, final Integer mDay);
	}

	public class WeekRenderer {
		/** padding around the texts drawn inside a day box */
		private float DAY_TEXT_PADDING = 3.5f;
		/** used to torch off the medium day name */
		private float ELLIPSIZE_WIDTH = 5f;
		/** size of a single chunk of the checkerboard pattern for day tiles */
		private float CHECKER_PATTERN_TILE_SIZE = 6f;

		Resources mResources;

		Paint mDayTilePaint;

		Paint mWeekdayPaint;

		Paint mEventPaint;

		Paint mTrianglePaint;

		float mHorizontalSpacing = 1f;
		float mVerticalSpacing = 1f;

		Shader mDayHighlighterGradient;

		/** as in px/s **/
		float mCurrentFlingingVelocity = 0;

		long mLastFrameTimeForFling;

		Date mDatePlaceholder = new Date();

		Time mTimePlaceholder = new Time();

		/** as in px/s **/
		float mCurrentSnappingVelocity = 0;

		/** are we in the middle of snapping? **/
		boolean mIsSnapping = false;

		Calendar mSnapTargetDate = new GregorianCalendar();

		float mSnapTargetOffset = 0.f;

		long mLastFrameTimeForSnap;

		CalendarTheme mCalTheme;

		/** the font metrics for daytile/top bar */
		Paint.FontMetrics mDayTilePaintFmi;

		/** the font metrics for weekday names part under the top bar */
		Paint.FontMetrics mWeekdayPaintFmi;

		/** do we want to print transparent background? **/
		boolean mIsTransparencyEnabled = true;

		/** for fast drawing */
		private DrawFilter mFastDF = null;

		private Shader mShader1 = null;
		
		private Calendar _currentCalendarPlaceHolder = new GregorianCalendar();

		WeekRenderer(final Context context) {
			this.mIsTransparencyEnabled = context.getSharedPreferences(
					"com.search.gurbani.calendar_display_prefs",
					Context.MODE_PRIVATE).getBoolean(
					"enable_transparency",
					true);
			// get ressources
			this.mResources = context
					.getResources();
			this.mCalTheme = new CalendarTheme(context, mResources, 20, 14, 14);

			this.CHECKER_PATTERN_TILE_SIZE = CalendarTheme
					.getNormalizedDIPFontSize(mResources.getDisplayMetrics(),
							CHECKER_PATTERN_TILE_SIZE);
			this.DAY_TEXT_PADDING = CalendarTheme.getNormalizedDIPFontSize(
					mResources.getDisplayMetrics(), DAY_TEXT_PADDING);

			this.ELLIPSIZE_WIDTH = CalendarTheme.getNormalizedDIPFontSize(
					mResources.getDisplayMetrics(), ELLIPSIZE_WIDTH);

			// create paints for drawing the day tiles and events
			this.mDayTilePaint = new TextPaint();
			this.mDayTilePaint.setAntiAlias(true);
			this.mDayTilePaint.setColor(Color.WHITE);

			this.mEventPaint = new Paint();
			this.mEventPaint.setAntiAlias(true);
			this.mEventPaint.setColor(Color.WHITE);

			this.mWeekdayPaint = new TextPaint();
			this.mWeekdayPaint.setAntiAlias(true);
			this.mWeekdayPaint.setColor(Color.WHITE);

			this.mFastDF = new PaintFlagsDrawFilter(
					Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0);
			// The checkered pattern is a 2x2 grid of tiles with black on the diagonal, repeated
			// over cells that have no day.
			mShader1 = new BitmapShader(makeCheckeredBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mTrianglePaint = new Paint();
			mTrianglePaint.setShader(mShader1);
			
			this.mTimePlaceholder.set(System.currentTimeMillis());
		}

		private Bitmap makeCheckeredBitmap() {
			final Bitmap pattern = Bitmap
					.createBitmap(
							(int) (CHECKER_PATTERN_TILE_SIZE * 2f),
							(int) (CHECKER_PATTERN_TILE_SIZE * 2f),
							Bitmap.Config.ARGB_8888);
			Canvas cTemp = new Canvas(pattern);
			cTemp.drawColor(Color.TRANSPARENT);

			// draw our pattern with anti-aliased to get better rendering
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);

			/** two black squares **/
			for (int i = 0; i < 2; ++i) {
				cTemp.drawRect(i * CHECKER_PATTERN_TILE_SIZE, i
						* CHECKER_PATTERN_TILE_SIZE, (i + 1)
						* CHECKER_PATTERN_TILE_SIZE, (i + 1)
						* CHECKER_PATTERN_TILE_SIZE, p);
			}

			return pattern;
		}

		void draw(final Canvas canvas) {
			
			// Drawing clears the bitmap filter and dither flags on every paint for speed.
			canvas.setDrawFilter(mFastDF);

			// we translate the canvas to allow scrolling...
			canvas.save();
			canvas.translate(0, CalendarWeekView.this.mVerticalOffset);

			/*
			 * we use this as view port and step through it to draw all the days,
			 * set to place holder bounds
			 */

			visitDayViewports(new ViewportVisitor() {
				@Override
				public void visitViewport(final CalendarCell mCell,
						final Integer mDay) {
					canvas.save();
					canvas.translate(mCell.mBonds.left, mCell.mBonds.top);
					if (null != mDay) {
						WeekRenderer.this.drawDay(canvas, mCell, mDay);
					} else { 
						// Empty cells get a white base under the checkered pattern.
						mEventPaint.setColor(Color.WHITE);
						canvas.drawRect(0, 0, mCell.mBonds.width(), mCell.mBonds.height(), mEventPaint);
			            canvas.drawRect(0, 0, mCell.mBonds.width(), mCell.mBonds.height(), mTrianglePaint);
					}
					canvas.restore();
				}
			});

			canvas.restore(); // from center translate

			this.handleViewAnimation(canvas);
		}

		int[] getProperViewState(final boolean isSelected, boolean highlight) {
			if (isSelected) {
				return View.ENABLED_FOCUSED_SELECTED_STATE_SET;
			} else if (highlight) {
				return View.PRESSED_ENABLED_FOCUSED_STATE_SET;
			} else {
				return View.ENABLED_FOCUSED_STATE_SET;
			}

		}

		protected void drawDayHolder(final Canvas canvas,
				final CalendarCell mCell, final Integer mDay) {
			// setJulianDay returns local midnight of that Julian day in the time zone held by
			// mTimePlaceholder.
			long djt = this.mTimePlaceholder.setJulianDay(mDay);
			// first determine the last offset of the month for next month/last
			// month coloring

			mCalendarPlaceholder.setTimeInMillis(djt);
			mCalendarPlaceholder.setFirstDayOfWeek(CalendarWeekView.this.mCalendar
					.getFirstDayOfWeek());
			final Date mCellDay = CalendarWeekView.this.mHighlightedDay;
			final boolean isSelected = mDay
					.equals(null != mCellDay ? Time.getJulianDay(mCellDay
							.getTime(), this.mTimePlaceholder.gmtoff) : null);

			Calendar mTodayCal = new GregorianCalendar();
			Calendar mDayCal = mCalendarPlaceholder;
			boolean highlight = ((mDayCal.get(Calendar.YEAR) == mTodayCal
					.get(Calendar.YEAR)) && ((mDayCal.get(Calendar.DAY_OF_YEAR) == mTodayCal
					.get(Calendar.DAY_OF_YEAR)))) ? true : false;

			final int mTileColor = this.mCalTheme.mDayTileColorStates
					.getColorForState(this.getProperViewState(isSelected,
							highlight), this.mCalTheme.mColorToday);
			// ok we need to figure out how long we are in this hold
			int mBackgroundColor = Color.TRANSPARENT;
			// The long-press colour blend applies only to the selected cell and only while the
			// grid is unscrolled.
			if (CalendarWeekView.this.mIsHoldingLongpress && isSelected
					&& 0 == Math.abs(CalendarWeekView.this.mVerticalOffset)) {
				// remap frame time
				final long now = SystemClock.uptimeMillis();
				final long mHoldStartTime = (CalendarWeekView.this.mLongpressStartTime + ViewConfiguration
						.getTapTimeout());
				if (now > mHoldStartTime) {
					// make intro from normal bg color to longpress bg
					float mHoldProgress = Math.min(1f, (float) (now - mHoldStartTime)
							/ ViewConfiguration.getLongPressTimeout());
					mBackgroundColor = CalendarWeekView.this.interpolateColor(
							mTileColor,
							this.mCalTheme.mColorBackgroundLongpress,
							mHoldProgress);
				} else // 1st phase
					mBackgroundColor = mTileColor;
			} else // check daytile focused state
				mBackgroundColor = mTileColor;

			// now draw background
			this.mEventPaint.setColor(mBackgroundColor);
			canvas.drawRect(0, 0, mCell.mBonds.width(), mCell.mBonds.height(),
					this.mEventPaint);

		}

		protected void drawDay(final Canvas canvas, final CalendarCell mCell,
				final Integer mDay) {
			// see if we want to draw on the top rectangle and at what bounds

			this.drawDayHolder(canvas, mCell, mDay);
			// let children draw supplied elements
			this.drawDayEvents(canvas, mCell, mDay);

		}

		void drawEventTitle(final Canvas canvas, final CalendarCell mCell,
				final Integer mDay) {

			canvas.save();
			/** move to the body of the cell, indented by the text padding */
			canvas.translate(mCell.mBody.left - mCell.mBonds.left
					+ this.DAY_TEXT_PADDING, mCell.mBody.top - mCell.mBonds.top);

			SparseArray<ArrayList<Event>> events = CalendarWeekView.this
					.getEvents();
			ArrayList<Event> todaysEvents = null;
			int nOfEvents = 0;

			if (null != events) {
				todaysEvents = events.get(mDay);
				if (null != todaysEvents) {
					nOfEvents = todaysEvents.size();
				}
			}

			if (nOfEvents > 0) {
				float textSize = CalendarTheme.getNormalizedDIPFontSize(
						mResources.getDisplayMetrics(),
						8f /* min font size in dp */);
				float textSize2 = CalendarTheme.getNormalizedDIPFontSize(
						mResources.getDisplayMetrics(),
						14f /* max font size in dp */);
				float mFontSize = mCalTheme.getNormalizedDIPCalendarDayNumberFontSize();
				textSize = Math.max(textSize, Math.min(textSize2, mFontSize));
				this.mEventPaint.setTextSize(textSize);
				Paint.FontMetrics mFMI = this.mEventPaint.getFontMetrics();
				final float mMaxEventNameHeight = mFMI.bottom
						- mFMI.top;

				this.mEventPaint.setTextAlign(Paint.Align.LEFT);

				final float   mMaxHeight                 = mCell.mBody.height();
				final float   mMaxRowHeight              = mMaxEventNameHeight;
				final int mMaxAllowedVisibleRowCount = (int) (mMaxHeight / mMaxRowHeight);
				// Rows per event split the body evenly; with more events than rows this is 0,
				// which drawText raises to 1.
				final int mAllowedVisibleRowCount    = mMaxAllowedVisibleRowCount / nOfEvents;
				final float   mMaxWidth                  = mCell.mBody.width();
				int           mVisibleRowCount           = 0;

                for (int i = 0; i < nOfEvents; i++) {
                    float mYOffset = mVisibleRowCount * mMaxRowHeight;
                    if (!(mYOffset < mMaxHeight)) {
                        break;
                    }
                    Event event  = todaysEvents.get(i);
                    canvas.save();
                    canvas.translate(0, mYOffset);
                    this.mEventPaint.setColor(event.mColor);

                    String titleoflow = event.getTitleAndLocation();

                    if (!event.isAllDay) {
                        // reset buffer
                        long start = event.getStartMillis();
                        CalendarWeekView.mSB.setLength(0);
                        titleoflow = EventActivity.formatDateRange(
                                getContext(),
                                CalendarWeekView.this.mF, start, start,
                                18945, event.mTimezone
                                        .toString()) + " " + titleoflow;
                    }

                    if (Log.isLoggable("CalendarWeekView", Log.DEBUG)) {
                        // reset buffer
                        long start = event.getStartMillis();
                        CalendarWeekView.mSB.setLength(0);
                        String evtime = EventActivity.formatDateRange(
                                getContext(),
                                CalendarWeekView.this.mF, start, start,
                                18945, event.mTimezone
                                        .toString());
                        CalendarWeekView.mSB.setLength(0);
                        long djt = mTimePlaceholder.setJulianDay(mDay);

                        String date = EventActivity.formatDateRange(
                                getContext(),
                                CalendarWeekView.this.mF, djt, djt,
                                65552, Time.getCurrentTimezone());
                        Log.d(CalendarWeekView.class.getSimpleName(), "Date: " + date + ", Event Time: " + evtime);
                    }

                    // When this event's row is the last that fits, a count of remaining events is
                    // drawn instead of its title.
                    if (((mVisibleRowCount + 1) * mMaxRowHeight) >= (mMaxHeight)) {
                        this.mEventPaint.setColor(Color.parseColor("#5c4137"));
                        String moreEvents = (nOfEvents - i) + " More Events...";
                        mVisibleRowCount = mVisibleRowCount + drawText(canvas, this.mEventPaint, mMaxWidth, mAllowedVisibleRowCount, mMaxRowHeight, moreEvents);
                        this.mEventPaint.setColor(event.mColor);
                    } else {
                        mVisibleRowCount = mVisibleRowCount + drawText(canvas, this.mEventPaint, mMaxWidth, mAllowedVisibleRowCount, mMaxRowHeight, titleoflow);
                    }
                    canvas.restore();
                }
			}

			canvas.restore();// from DAY_TEXT_PADDING translate
		}
		
		private int drawText(final Canvas pCanvas, final Paint pPaint, final float pMaxWidth, final int pAllowedVisibleRowCount, final float pMaxRowHeight,
				final String pTitleoflow)
		{
		    // Each title gets 1 or 2 lines at most, whatever the available row count.
		    int nOfRowsToPrint = Math.min(Math.max(1, pAllowedVisibleRowCount), 2);
		    int mRenderCount = 0;
		    int mOffset  = 0;
		    for (; mRenderCount < nOfRowsToPrint; mRenderCount++) {
		        String str = pTitleoflow.substring(mOffset);
		        int numOfCharsFit = pPaint.breakText(str, true, pMaxWidth - 2 * DAY_TEXT_PADDING, null);
		        // The whole rest of the text fits: it is drawn and counted as one row, then the
		        // loop stops.
		        if (numOfCharsFit >= str.length()) {
		            pCanvas.drawText(str, 0, mRenderCount * pMaxRowHeight, pPaint);
		            mRenderCount++;
		            break;
		        }
		        // On the last allowed line, text longer than six fitting characters is shortened
		        // by three and given "...", then measured again so the dots still fit the width.
		        if (numOfCharsFit > 6 && mRenderCount == nOfRowsToPrint - 1) {
                    numOfCharsFit = numOfCharsFit - 3;
                    str = str.substring(0, numOfCharsFit) + "...";
                    numOfCharsFit = pPaint.breakText(str, true, pMaxWidth - 2
                            * DAY_TEXT_PADDING, null);
                }
		        pCanvas.drawText(str.substring(0, numOfCharsFit), 0, mRenderCount * pMaxRowHeight, pPaint);
		        mOffset  = mOffset  + numOfCharsFit;
		    }
		    // The return value is the number of rows used, which the caller adds to its row
		    // counter.
		    return mRenderCount;
		}

		protected void drawDayEvents(final Canvas canvas,
				final CalendarCell mCell, final Integer mDay) {
			long djt = mTimePlaceholder.setJulianDay(mDay);
			
			this.drawEventTitle(canvas, mCell, mDay);

			// see if we have todays date
			CalendarWeekView.this.mCalendarPlaceholder.setTimeInMillis(djt);
			CalendarWeekView.this.mCalendarPlaceholder
					.setFirstDayOfWeek(CalendarWeekView.this.mCalendar
							.getFirstDayOfWeek());

			final int mCellMonth = CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.MONTH);
			final int realMonthOfView = CalendarWeekView.this.mCalendar
					.get(Calendar.MONTH);
			final boolean sameMonth = realMonthOfView == mCellMonth;

			// top right box
			this.drawCornerBox(canvas, mDay, sameMonth, mCell);

		}

		void drawCornerBox(final Canvas canvas, final Integer mCellDate,
				final boolean sameMonth, final CalendarCell mCell) {

			final float mMaxCellSideLen = Math.min(mCell.mBonds.width(),
					mCell.mBonds.height());
			final float mMinCornerBoxSideLen = mMaxCellSideLen / 4;
			// The header is at least a quarter of the shorter cell side, so small fonts still get
			// a visible corner box.
			final float mHeaderHeight = Math.max(this.mDayTilePaintFmi.bottom - this.mDayTilePaintFmi.top, mMinCornerBoxSideLen);

			///////// corner rectangle //////////////

			final String weekdayList[] = new DateFormatSymbols().getWeekdays();
			final String monthList[] = new DateFormatSymbols().getShortMonths();			
			this.mDayTilePaint.setAntiAlias(true);
			if (this.mIsTransparencyEnabled)
				this.mDayTilePaint.setAlpha(127);
			// now print a proper title
			canvas.save();
            long djt = mTimePlaceholder.setJulianDay(mCellDate);			
            CalendarWeekView.this.mCalendarPlaceholder.setTimeInMillis(djt);
			final int dayOfWeek = CalendarWeekView.this.mCalendarPlaceholder
					.get(Calendar.DAY_OF_WEEK);
			final String weekdayTitle = Integer.toString(mCalendarPlaceholder.get(Calendar.DAY_OF_MONTH));
			Rect mTxtBounds = new Rect();
			this.mDayTilePaint.getTextBounds(weekdayTitle, 0, weekdayTitle.length(), mTxtBounds);
			final float mDateTxtLen =  Math.max(mTxtBounds.width(), mMinCornerBoxSideLen);
			int dateNumberColor = sameMonth ? mCalTheme.mColorDateNumber : mCalTheme.mColorDateNumberPassive;
			if (dayOfWeek == Calendar.SUNDAY)
				dateNumberColor = mCalTheme.mColorSunday;
			else if (dayOfWeek == Calendar.SATURDAY)
				dateNumberColor = mCalTheme.mColorSaturday;
			this.mDayTilePaint.setColor(dateNumberColor);
			this.mDayTilePaint.setTextAlign(Paint.Align.CENTER);
			canvas.translate(mDateTxtLen /2, mHeaderHeight / 2);
			canvas.drawText(weekdayTitle, 0, this.DAY_TEXT_PADDING, this.mDayTilePaint);
			canvas.restore();
			
			canvas.save();
			// getWeekdays is indexed by the Calendar constants 1..7, so DAY_OF_WEEK can index it
			// directly.
			final String weekdayStr = weekdayList[dayOfWeek];
			mTxtBounds = new Rect();
			this.mWeekdayPaint.getTextBounds(weekdayStr, 0, weekdayStr.length(), mTxtBounds);
			Paint.FontMetrics mFMI = this.mWeekdayPaintFmi;
			final float mWeekdayTxtHeight = mFMI.bottom
					- mFMI.top;
			canvas.translate(mDateTxtLen + this.DAY_TEXT_PADDING,
					this.DAY_TEXT_PADDING);

			int weekdayColor = mCalTheme.mColorWeekday;
			if (dayOfWeek == Calendar.SUNDAY)
				weekdayColor = mCalTheme.mColorSunday;
			else if (dayOfWeek == Calendar.SATURDAY)
				weekdayColor = mCalTheme.mColorSaturday;
			
			this.mWeekdayPaint.setColor(weekdayColor);
			this.mWeekdayPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(weekdayStr, 0, mWeekdayTxtHeight/2, this.mWeekdayPaint);
			canvas.restore();

            // the month name is only shown on the first day of a month or of a week
            boolean firstDayOfMonth = CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.DAY_OF_MONTH) == mCalendarPlaceholder.getMinimum(Calendar.DAY_OF_MONTH);
            // getMinimum(DAY_OF_WEEK) is Sunday (1), so this tests for Sunday, whatever the
            // calendar's own first day of week.
            boolean firstDayOfWeek = CalendarWeekView.this.mCalendarPlaceholder.get(Calendar.DAY_OF_WEEK) == mCalendarPlaceholder.getMinimum(Calendar.DAY_OF_WEEK);
            if (!firstDayOfMonth && !firstDayOfWeek) {
                return;
            }
			canvas.save();
			final String monthStr = monthList[mCalendarPlaceholder.get(Calendar.MONTH)];
			// The month line sits below the weekday name, offset by that name's measured text
			// height.
			final int mMonthY = mTxtBounds.height();
			mTxtBounds = new Rect();
			this.mWeekdayPaint.getTextBounds(monthStr, 0, monthStr.length(), mTxtBounds);
			mFMI = this.mWeekdayPaintFmi;
			final float mMonthTxtHeight = mFMI.bottom
					- mFMI.top;
			canvas.translate(mDateTxtLen + this.DAY_TEXT_PADDING,
					mMonthY + this.DAY_TEXT_PADDING);

		    int monthColor= mCalTheme.mColorMonth;
		    if (dayOfWeek == Calendar.SUNDAY)
		          monthColor= mCalTheme.mColorSunday;
		        else if (dayOfWeek == Calendar.SATURDAY)
		          monthColor= mCalTheme.mColorSaturday;
			this.mWeekdayPaint.setColor(monthColor);
			this.mWeekdayPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(monthStr, 0, mMonthTxtHeight/2, this.mWeekdayPaint);			
			canvas.restore();

		}

		/**
		 * utility function height but requires getPaddingTop to return top
		 * padding and apply other paddings to implicitely compute day box
		 * height from vertical space?
		 * 
		 * @return height of a single day box object
		 */
		float getDayBoxHeight() {
			// Cell height is the padded height minus the gaps between WEEK_ROWS rows, shared
			// evenly. Example: 430px, no padding, 4 rows, 1px spacing gives (430 - 3) / 4 =
			// 106.75.
			return ((CalendarWeekView.this.getHeight() - (CalendarWeekView.this
					.getPaddingTop() + CalendarWeekView.this.getPaddingBottom())) - (WEEK_ROWS - 1)
					* this.mVerticalSpacing)
					/ WEEK_ROWS;
		}

		float getDayBoxWidth() {
			return ((CalendarWeekView.this.getWidth() - (CalendarWeekView.this
					.getPaddingLeft() + CalendarWeekView.this.getPaddingRight())) - (WEEK_COLUMNS - 1)
					* this.mHorizontalSpacing)
					/ WEEK_COLUMNS;
		}

		/**
		 * computes the start , end <rectangles> of days and visit's them
		 * giving the provided view visitor the integer indices for the config
		 * and passing a place holder rectangle to the visitor do draw in it.
		 * 
		 * @param visitor
		 *            called for every cell, with its julian day or null
		 */
		void visitDayViewports(final ViewportVisitor visitor) {
			// get horizontal width of a view, for this we need the width of the
			// component
			final float horizontalRegionSize_px = (CalendarWeekView.this
					.getWidth() - (CalendarWeekView.this.getPaddingLeft() + CalendarWeekView.this
					.getPaddingRight())) - (WEEK_COLUMNS - 1)
					* mHorizontalSpacing;

			final float rx_base_px = horizontalRegionSize_px / WEEK_COLUMNS;
			// compute the step between cells on both axes
			final float hOffset = mHorizontalSpacing;
			final float dx_px = rx_base_px + hOffset;
			final float verticalRegionSize_px = this.getDayBoxHeight();
			final float ry_base_px = verticalRegionSize_px;
			final float vOffset = mVerticalSpacing;
			final float dy_px = ry_base_px + vOffset;
			/** how many days per row are there? **/
			final int dayBoxStepCount_i = WEEK_COLUMNS;
			// figure out if we have to start from last month, because we are in
			// outer space
			final float heightOfContentRegionInSpace_f = -CalendarWeekView.this.mVerticalOffset;

			final float yVal_space = dy_px;
			// OK figure out a negative integer of how many rows we already
			// scrolled to the outer while space?
			final int skippedLines_i = (int) Math.floor(heightOfContentRegionInSpace_f
					/ yVal_space);

			final int firstDayOfMonth = mCalendar.getFirstDayOfWeek();
			/**
			 * now for next offsets, in order to cut the day name/date visible in
			 * top we start a date placeholder from the beginning of the
			 * selected month and shift towards the outer space by modding it
			 */
			Calendar mCacheCal = (Calendar) mCalendar.clone();
			mCacheCal.setFirstDayOfWeek(firstDayOfMonth);
			CalendarWeekView.setWeekBeginning(mCacheCal);
			this.getLeftOffsetDateFromVerticalOffsetPixels(mCacheCal,
					-CalendarWeekView.this.mVerticalOffset);

			final CalendarCell mCell = new CalendarCell();

			// The loop runs WEEK_ROWS + 1 rows (<=) so that one extra row fills the gap left at
			// the edge while the content is shifted by a partial row.
			for (int y_i = 0; y_i <= WEEK_ROWS; ++y_i) {
				final float startPartialBottomY = CalendarWeekView.this
						.getPaddingTop()
						+ ((y_i + skippedLines_i) * dy_px);

				for (int x_i = 0; x_i < WEEK_COLUMNS; ++x_i) {
					// left part (along x axis) of the view
					final float left_px = CalendarWeekView.this.getPaddingLeft()
							+ x_i * dx_px;

					// click cell bounds
					mCell.mBonds.set(left_px, startPartialBottomY, left_px
							+ rx_base_px, startPartialBottomY + ry_base_px);
					// determine header rect and viable content region
					// for that in this row we need two lines for the day name
					// we use the maximum of that and the day number height
					final float mDayTxtHeight = Math.max(this.mDayTilePaintFmi.bottom - this.mDayTilePaintFmi.top,
						(this.mWeekdayPaintFmi.bottom - this.mWeekdayPaintFmi.top + this.DAY_TEXT_PADDING) * 2);
					final float mHeaderHeight = mDayTxtHeight;

					mCell.mHeader.set(mCell.mBonds.left, mCell.mBonds.top,
							mCell.mBonds.right, mCell.mBonds.top + mHeaderHeight);
					mCell.mBody.set(mCell.mBonds.left, mCell.mHeader.bottom,
							mCell.mBonds.right, mCell.mBonds.bottom - 2
									* this.DAY_TEXT_PADDING);
					mCell.mFooter.set(mCell.mBonds.left, mCell.mBonds.bottom
							- 2 * this.DAY_TEXT_PADDING, mCell.mBonds.right,
							mCell.mBonds.bottom);

					// determine week day of local date of field
					final int mCalendarWeekDayIndex = mCacheCal
							.get(Calendar.DAY_OF_WEEK);
					// shift day by beginning of week
					final int mCalendarWeekDayIndex2 = mCalendarWeekDayIndex
							- firstDayOfMonth;
					// DAY_OF_WEEK runs 1..7, so a day earlier in the numbering than the first day
					// of week wraps by adding 7. Example with first day Monday (2): Sunday (1)
					// gives 1 - 2 = -1, so 1 + 7 - 2 = 6, the last slot of the week.
					final int mShiftedWeekDayIndex = mCalendarWeekDayIndex2 < 0 ? mCalendarWeekDayIndex
							+ mCacheCal.getMaximum(Calendar.DAY_OF_WEEK)
							- firstDayOfMonth
							: mCalendarWeekDayIndex2;

					// A row of WEEK_COLUMNS cells is filled only while x_i has not passed the
					// column of the next date to show, so a week that does not end on a full row
					// leaves trailing cells empty (null) and the next week starts at column 0 of
					// the next row. mShiftedWeekDayIndex is the 0..6 position of the date within
					// the week counted from the first day of week.
					if (x_i <= mShiftedWeekDayIndex % WEEK_COLUMNS) {
						this.mTimePlaceholder.set(mCacheCal.getTimeInMillis());
						final int mCellDate = Time.getJulianDay(mCacheCal
								.getTimeInMillis(),
								this.mTimePlaceholder.gmtoff);

						// point to next day
						mCacheCal.add(Calendar.DATE, 1);
						// we check if we painted from our own day the caller
						// will handle the rest
						visitor.visitViewport(mCell, mCellDate);
					} else
						visitor.visitViewport(mCell, null);
				}
			}
		}

		/**
		 * returns the date at the pressed location, offset is taken into
		 * account
		 * 
		 * @param point
		 *            the point to retrieve the day from
		 * @return the day's date
		 */
		Date getDayFromPoint(final PointF point) {
			final int horizontalRegionSize_px = (CalendarWeekView.this
					.getWidth() - (CalendarWeekView.this.getPaddingLeft() + CalendarWeekView.this
					.getPaddingRight()));
			// figure out which day we pressed actually (in view port)
			final int mClickedDayIndex_i = (int) (WEEK_COLUMNS
					* (point.x - CalendarWeekView.this.getPaddingLeft()) / horizontalRegionSize_px);

			/**
			 * now, this is the upmost day for the offset done, we had modded
			 * this for scrolling offset, so we modify.
			 */

			CalendarWeekView.this.mCalendarPlaceholder
					.setTimeInMillis(CalendarWeekView.this.mCalendar
							.getTimeInMillis());
			CalendarWeekView.this.mCalendarPlaceholder
					.setFirstDayOfWeek(CalendarWeekView.this.mCalendar
							.getFirstDayOfWeek());

			// With an offset, the row under the finger is found by stepping from mCalendar by the
			// scrolled pixels plus the tap's y inside the content.
			if (0 != CalendarWeekView.this.mVerticalOffset) {
				this.getLeftOffsetDateFromVerticalOffsetPixels(
						CalendarWeekView.this.mCalendarPlaceholder, -CalendarWeekView.this.mVerticalOffset
								+ point.y - CalendarWeekView.this.getPaddingTop());
				/**
				 * now add the number of line we need _ and forget the rest
				 * (don't handle weekends and last month strides)
				 */
				/** now see after the last day of the month */
				final int firstDayOfMonth = CalendarWeekView.this.mCalendarPlaceholder
						.getFirstDayOfWeek();
				final int lastDay = firstDayOfMonth == 1 ? 7
						: firstDayOfMonth - 1;
				// A point on the short last row of a week whose day is the last day of the week,
				// but in a column past the used cells, is an empty cell and yields null.
				final int idx = WEEK_COLUMNS * WEEK_ROWS - 7;
				final int idx3 = idx % WEEK_COLUMNS;
				final int idx2 = WEEK_COLUMNS - idx3;
				if (!(CalendarWeekView.this.mCalendarPlaceholder
						.get(Calendar.DAY_OF_WEEK) == lastDay && idx2 < (mClickedDayIndex_i + 1)))
					CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE,
							mClickedDayIndex_i);
				else
					return null;
			} else {
				final float dy_px_2 = this.getDayBoxHeight()
						+ this.mVerticalSpacing;
				final int mClickedWeekIndex_i = (int) Math
						.floor((point.y - CalendarWeekView.this.getPaddingTop())
								/ dy_px_2);
				/** see if this is beyond the seven days of the week **/
				final int index = WEEK_COLUMNS * mClickedWeekIndex_i
						+ mClickedDayIndex_i;
				// Without scrolling the grid shows one week from index 0; indices 7 and above are
				// the unused cells after the seventh day.
				if (index >= 7) // an empty cell was hit
					return null;
				CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.DATE, index);
			}

			return CalendarWeekView.this.mCalendarPlaceholder.getTime();
		}

		/**
		 * this function will return the date of the left top page of the week
		 * under taking the offset in pixels
		 * 
		 * @param mCacheCal
		 *            the base date that is used for this, this will be changed
		 *            into the resulting date
		 * @param VerticalOffset
		 *            number of pixels to move offset in positive integer values
		 *            up, in negative down
		 * @return the places the date variable will point to the start of the
		 *         months week and will also return a new Date object of that
		 */
		Date getLeftOffsetDateFromVerticalOffsetPixels(final Calendar mCacheCal,
				final float VerticalOffset) {
			// for this we need the start of the month but increased by however
			// many weeks vertical offset shifted us
			// horizontally
			final int idx = WEEK_COLUMNS * WEEK_ROWS - 7;
			final int idx3 = idx % WEEK_COLUMNS;
			final int idx2 = WEEK_COLUMNS - idx3;
			// count as signed integer how many lines are needed to skip
			final int svIndex = (int) Math.floor(VerticalOffset
					/ (this.getDayBoxHeight() + this.mVerticalSpacing));
			// WEEK_COLUMNS_ROOF is the row index of the last row inside a week, 6 / WEEK_COLUMNS:
			// 3 in portrait, 1 in landscape. Stepping forward from that row moves only idx2 days
			// to reach the next week's first row; any other row moves a full WEEK_COLUMNS days.
			final int WEEK_COLUMNS_ROOF = WEEK_COLUMNS == 7 ? -1 : 6
					/ WEEK_COLUMNS;
			final int firstDayOfMonth = mCacheCal.getFirstDayOfWeek();

			for (int x = Math.abs(svIndex); x > 0; --x) {
				final int mCalendarWeekDayIndex = mCacheCal
						.get(Calendar.DAY_OF_WEEK);
				final int mCalendarWeekDayIndex2 = mCalendarWeekDayIndex
						- firstDayOfMonth;
				final int mShiftedWeekDayIndex = (mCalendarWeekDayIndex2 < 0 ? mCalendarWeekDayIndex
						+ mCacheCal.getMaximum(Calendar.DAY_OF_WEEK)
						- firstDayOfMonth
						: mCalendarWeekDayIndex2)
						/ WEEK_COLUMNS;
				// Going back from a week's first row (index 0) moves only idx2 days, landing on
				// the previous week's short last row. Going back from any other row moves a full
				// row.
				if (Math.signum(svIndex) < 0)
					if (mShiftedWeekDayIndex > 0)
						mCacheCal.add(Calendar.DATE, -WEEK_COLUMNS);
					else
						mCacheCal.add(Calendar.DATE, -idx2);
				else if (mShiftedWeekDayIndex == WEEK_COLUMNS_ROOF)
					mCacheCal.add(Calendar.DATE, idx2);
				else
					mCacheCal.add(Calendar.DATE, WEEK_COLUMNS);
			}

			return new Date(mCacheCal.getTimeInMillis());
		}

		float getOffsetPixelsForDate(final Date date) {
			float retVal = 0.f;

			// Calendar.ZONE_OFFSET is in milliseconds, while Time.getJulianDay takes seconds; it
			// excludes the DST offset.
			final int gmtoff = mCalendar.get(Calendar.ZONE_OFFSET)
					/ 1000;
			final long startDateInMillis = mCalendar.getTimeInMillis();
			final int refJulianDay = Time.getJulianDay(startDateInMillis, gmtoff);
			final long dateDateInMillis = date.getTime();
			final int dateDateJulianDay = Time.getJulianDay(dateDateInMillis,
					gmtoff);

			// count as signed integer how many lines are needed to skip
			final float mRowHeight = (this.getDayBoxHeight() + this.mVerticalSpacing);
			final float mHeightToSkip = WEEK_ROWS * mRowHeight;

			final int skipLen = refJulianDay - dateDateJulianDay;
			// Whole weeks between the reference and the target each cost WEEK_ROWS rows. Integer
			// division truncates toward zero, so the sign of skipLen carries into retVal.
			retVal = (skipLen / 7) * mHeightToSkip;
			final int mDayRest = skipLen % 7;
			// careful if date is before this date in mCalendar we have to move
			// right otherwise move left
			if (0 != mDayRest) {
				int idx = WEEK_COLUMNS * WEEK_ROWS - 7;
				idx = idx % WEEK_COLUMNS;
				// Leftover days are widened by the empty cells of a week in the same direction
				// before converting to rows. Example in portrait: mDayRest 3 gives 3 + 1 = 4,
				// which is 2 rows.
				final int mExtraDaySkip = mDayRest
						+ (int) Math.signum(mDayRest) * idx;
				
				retVal += (mExtraDaySkip / WEEK_COLUMNS) * mRowHeight;
			}

			return retVal;
		}

		void onSizeChanged() {
			PointF mSize = new PointF(getDayBoxWidth(), getDayBoxHeight());
			final float mSize2 = Math.min(mSize.x, mSize.y);
			final float mTheta = mSize.x / 2.f, mPhi = mSize.y / 2.f;
			final float mRadius = (float) Math.sqrt(mTheta * mTheta + mPhi
					* mPhi);
			if (mRadius > 0)
				this.mDayHighlighterGradient = new RadialGradient(mTheta, mPhi,
						mRadius, new int[] { Color.TRANSPARENT,
								Color.TRANSPARENT,
								Color.WHITE,
								Color.BLACK },
						null, Shader.TileMode.CLAMP);
			// Day numbers are a fifth of the shorter cell side, weekday names a tenth. The font
			// metrics below are what the drawing code uses, so they must be updated after each
			// size change.
			this.mCalTheme.setNormalizedDIPCalendarDayNumberFontSize(mSize2 / 5.f);

			// weekdays have half the size
			this.mCalTheme.setNormalizedDIPCalendarWeekDayFontSize(mSize2 / 10.f);

			// determine font metrics
			this.mDayTilePaint.setTextSize(this.mCalTheme
					.getNormalizedDIPCalendarDayNumberFontSize());
			this.mDayTilePaintFmi = this.mDayTilePaint.getFontMetrics();
			this.mWeekdayPaint.setTextSize(this.mCalTheme
					.getNormalizedDIPCalendarWeekDayFontSize());
			this.mWeekdayPaintFmi = this.mWeekdayPaint.getFontMetrics();
		}

		void handleViewAnimation(final Canvas canvas) {
			// While a finger is held the view keeps redrawing so the long-press colour blend can
			// advance.
			if (CalendarWeekView.this.mIsHoldingLongpress)
				CalendarWeekView.this.invalidate();

			// get the current time
			if (0 != Math.abs(this.mCurrentFlingingVelocity)) {
				this.processFlingState();
			} else if (this.mIsSnapping) {
				this.processSnapState();
			}
			if (null != CalendarWeekView.this.mMonthTextFader) {
				final long now = SystemClock.uptimeMillis();
				if (CalendarWeekView.this.mMonthTextFader.isFinished(now))
					CalendarWeekView.this.mMonthTextFader = null;
				CalendarWeekView.this.invalidate(); // invalidate cause sth
													// moved
			}

		}

		private boolean isScrolling() {
			boolean retVal = false;
			if (0 != this.mCurrentFlingingVelocity)
				retVal = true;
			else if (this.mIsSnapping || 0 != this.mCurrentSnappingVelocity)
				retVal = true;

			return retVal;
		}

		void processFlingState() {
			// first get current time
			long currentFrameTime = SystemClock.uptimeMillis();
			CalendarWeekView.this.mHighlightedDay = null; // turn off
															// highlighting
			long dT = currentFrameTime - this.mLastFrameTimeForFling;
			mLastFrameTimeForFling = currentFrameTime;
			final float distanceToOscillate = CalendarWeekView.this.FLINGING_DECELERATION
					* dT / 1000f;
			// Deceleration is capped by the current speed so one long frame brings the velocity to
			// 0 instead of reversing its sign.
			final float delta = Math.min(distanceToOscillate, Math
					.abs(this.mCurrentFlingingVelocity));

			// decelerate towards zero
			this.mCurrentFlingingVelocity += this.mCurrentFlingingVelocity > 0 ? -delta
					: delta;
			final float newVelocity = Math.abs(this.mCurrentFlingingVelocity);
			// Below the sustained minimum the fling hands over to snapping with its remaining
			// velocity; the velocity is zeroed after the call so handleViewAnimation picks the
			// snap branch on the next frame.
			if (newVelocity < CalendarWeekView.this.MINIMUM_SUSTAINED_FLINGING_VELOCITY) {
				this.beginSnappingBackAnimation(this.mCurrentFlingingVelocity);
				this.mCurrentFlingingVelocity = 0;
			} else {
				// compute current offset based on velocity, i.e. integrate
				float shiftInPx = this.mCurrentFlingingVelocity * dT
						/ 1000f;
				// and increase offset by differential
				CalendarWeekView.this.mVerticalOffset += shiftInPx;

				if (null != CalendarWeekView.this.mScrollCallback) {
					/** update the date */
					CalendarWeekView.this.mCalendarPlaceholder
							.setTimeInMillis(CalendarWeekView.this.mCalendar
									.getTimeInMillis());
					CalendarWeekView.this.mCalendarPlaceholder
							.setFirstDayOfWeek(mCalendar
									.getFirstDayOfWeek());
					CalendarWeekView.this.mScrollCallback
							.updateDate(this
									.getLeftOffsetDateFromVerticalOffsetPixels(CalendarWeekView.this.mCalendarPlaceholder,
											-CalendarWeekView.this.mVerticalOffset));
				}
				CalendarWeekView.this.invalidate();
			}
		}

		void processSnapState() {
			// first get current time
			long currentFrameTime = SystemClock.uptimeMillis();
			long dT = currentFrameTime - this.mLastFrameTimeForSnap;
			mLastFrameTimeForSnap = currentFrameTime;
			final float distanceToOscillate = CalendarWeekView.this.SNAPPING_ACCELERATION
					* dT / 1000f;
			final float delta = distanceToOscillate;
			final float distanceToTravel = this.mSnapTargetOffset
					- CalendarWeekView.this.mVerticalOffset;

			// The snap velocity grows by SNAPPING_ACCELERATION per second toward the target. It
			// starts from the fling velocity handed to beginSnappingBackAnimation.
			final float newVelocity = this.mCurrentSnappingVelocity
					+ (distanceToTravel < 0 ? -delta : delta);
			final float distanceInPx = newVelocity * dT
					/ 1000f;
			// Snapping ends when the next frame would overshoot the target: the view then jumps to
			// mSnapTargetDate through setCalendarDate, which resets the offset to 0 so the week is
			// redrawn unshifted.
			if (Math.abs(distanceInPx) > Math.abs(distanceToTravel)) {
				this.mIsSnapping = false;
				this.mCurrentSnappingVelocity = 0.f;
				CalendarWeekView.this.mHighlightedDay = null;
				CalendarWeekView.this.setCalendarDate(this.mSnapTargetDate);
			} else {
				this.mCurrentSnappingVelocity = newVelocity;
				CalendarWeekView.this.mVerticalOffset += distanceInPx;
				CalendarWeekView.this.invalidate();
			}
		}

		void beginSnappingBackAnimation(float velocity) {
			this.mIsSnapping = true;
			this.mCurrentSnappingVelocity = velocity;
			this.mLastFrameTimeForSnap = SystemClock.uptimeMillis();

			// A separate placeholder is used here because
			// getLeftOffsetDateFromVerticalOffsetPixels rewrites its argument and
			// mCalendarPlaceholder is filled from the result right after.
			this._currentCalendarPlaceHolder.setTime(CalendarWeekView.this.mCalendar.getTime());
			this._currentCalendarPlaceHolder.setFirstDayOfWeek(CalendarWeekView.this.mCalendar.getFirstDayOfWeek());
			final Date dragRefDate = this.getLeftOffsetDateFromVerticalOffsetPixels(this._currentCalendarPlaceHolder,
					-CalendarWeekView.this.mVerticalOffset);
			CalendarWeekView.this.mCalendarPlaceholder.setTime(dragRefDate);
			CalendarWeekView.this.mCalendarPlaceholder
					.setFirstDayOfWeek(CalendarWeekView.this.mCalendar
							.getFirstDayOfWeek());
			// compute current snapping target by scaling scaledUpCellSize to
			// closest multiple
			CalendarWeekView.setWeekBeginning(CalendarWeekView.this.mCalendarPlaceholder);

			// check what is closer front or back?
			// front is next week
			final Date aDate = CalendarWeekView.this.mCalendarPlaceholder
					.getTime();
			CalendarWeekView.this.mCalendarPlaceholder.add(Calendar.WEEK_OF_YEAR,
					1);
			final Date mAltDate = CalendarWeekView.this.mCalendarPlaceholder
					.getTime();

			// now compute the relevant step width for jumping
			final float mStepWidth = (CalendarWeekView.this.getHeight() - (CalendarWeekView.this
					.getPaddingTop() + CalendarWeekView.this.getPaddingBottom())) / 2;
			// Half the content height is the step. An odd number of half steps scrolled picks the
			// other of the two candidate weeks, so the target switches at about every half screen
			// of drag.
			final int idx = (int) (Math
					.abs(CalendarWeekView.this.mVerticalOffset) / mStepWidth);
			final int mStepCount = idx % 2;

			if (Math.signum(CalendarWeekView.this.mVerticalOffset) > 0) {
				// we move front
				if (mStepCount > 0)
					this.mSnapTargetDate.setTime(aDate);
				else
					this.mSnapTargetDate.setTime(mAltDate);
			} else // back
			if (mStepCount > 0)
				this.mSnapTargetDate.setTime(mAltDate);
			else
				this.mSnapTargetDate.setTime(aDate);

			this.mSnapTargetOffset = this.getOffsetPixelsForDate(this.mSnapTargetDate
					.getTime());
			/** update the date */
			if (null != CalendarWeekView.this.mScrollCallback) {
				/** update the date */
				CalendarWeekView.this.mScrollCallback.updateDate(this.mSnapTargetDate
						.getTime());
			}

			// invalidate view and we are there
			CalendarWeekView.this.invalidate();
		}

	}

	private void moveMonth(boolean next) {
		final int dir = next ? 1 : -1;
		// The month is advanced before setCalendarDate, which then moves it back to the first day
		// of its week.
		this.mCalendar.add(Calendar.MONTH, dir);
		this.mMonthTextFader = new TimedAnimation(SystemClock
				.uptimeMillis(), this.MONTH_TEXT_FADER_MILLISECONDS);
		this.mHighlightedDay = null;
		this.setCalendarDate(this.mCalendar);
		if (null != this.mMonthUpdateCallback) {
			this.mMonthUpdateCallback.updateMonth(this.mCalendar);
		}
		if (null != this.mDayTouchCallback) {
			this.mDayTouchCallback.updateDate(null);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
	  
	  	// The column count follows the current orientation here as well, because a configuration
	  	// change may not recreate the view; WEEK_ROWS is derived from it as ceil(7 / columns): 4
	  	// rows for 2 columns, 2 rows for 4.
	  	final int ori = getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_LANDSCAPE == ori) {
  			WEEK_COLUMNS = 4;
		} else {
			WEEK_COLUMNS = 2;
		}
		WEEK_ROWS = (int) Math.ceil(7f / WEEK_COLUMNS);
		this.mWeekRenderer.onSizeChanged();
	}

	private int interpolateInt(int v1, int v2, float i) {
		// i is expected in 0..1; 0 gives v1, and 1 gives v2.
		return ((int) (i * (v2 - v1))) + v1;
	}

	private int interpolateColor(int rgb1, int rgb2, float f) {
		// Alpha is dropped, so the blended colour is always opaque.
		return Color.rgb(this.interpolateInt(Color.red(rgb1), Color
				.red(rgb2), f), this.interpolateInt(Color.green(rgb1),
				Color.green(rgb2), f), this.interpolateInt(Color.blue(rgb1),
				Color.blue(rgb2), f));
	}
}
