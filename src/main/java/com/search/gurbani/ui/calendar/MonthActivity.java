/*
 * A calendar screen with a month grid and a week strip that share one data load. When either view
 * reports a new month, it is stored in mMonth and loadEvents runs. loadEvents reads the range on a
 * background thread and gives the per-day lists to both views on the main thread. A content
 * observer, registered only while resumed, reloads on provider changes. Day taps either return a
 * date to the caller or open that day's event list. Long presses open a context menu whose choice
 * goes to launchEventActivity with the pressed date.
 */
package com.search.gurbani.ui.calendar;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.calendar.CalendarPickerConstants;
import com.search.gurbani.sync.CalendarSyncWorker;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.CalendarPreferenceFragment;
import com.search.gurbani.views.CalendarMonthView;
import com.search.gurbani.views.CalendarWeekView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The calendar: a month (or week) of days with their event counts. Flinging sideways changes the
 * month; tapping a day lists its events (or, when a date was asked for, returns it); a long
 * press offers to add an event at a chosen hour.
 */
public class MonthActivity extends PeriodBrowsingActivity {
    /**
     * Month name and year in the default locale, used for the title on month changes and while
     * scrolling.
     */
    private final SimpleDateFormat MONTH_TITLE_FORMATTER = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CalendarMonthView mMonthView;
    private CalendarWeekView mWeekView;
    private TextView mTitle;
    /**
     * Shown month as cloned from the views' callback; it stays null until the first callback, and
     * loadEvents does nothing before then.
     */
    private java.util.Calendar mMonth;
    /**
     * Fields initialize in declaration order, so mHandler already exists when this observer is
     * built with it.
     */
    private final ContentObserver mObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            loadEvents();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.month_activity);
        mTitle = findViewById(R.id.month_title);
        mMonthView = findViewById(R.id.month_view);
        mWeekView = findViewById(R.id.week_view);

        mMonthView.setMonthUpdateCallback(this::onMonthChanged);
        mMonthView.setOnDayClickListener(this::onDayClicked);
        mMonthView.setOnScrollListener(date -> mTitle.setText(MONTH_TITLE_FORMATTER.format(date)));
        // A fling toward the left (start x greater than end x) moves one month ahead, any other
        // one moves back. The clone keeps the view's own calendar unchanged until setMonth.
        mMonthView.setOnHorizontalFlingListener((view, e1x, e1y, e2x, e2y) -> {
            java.util.Calendar month = (java.util.Calendar) mMonthView.getCalendar().clone();
            month.add(java.util.Calendar.MONTH, e1x > e2x ? 1 : -1);
            mMonthView.setMonth(month);
            return true;
        });
        registerForContextMenu(mMonthView);
        final View content = findViewById(R.id.month_content);
        // Hides the month content while a fragment such as the settings sits on the back stack,
        // and shows it again once the stack is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> content.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE));

        mWeekView.setMonthUpdateCallback(this::onMonthChanged);
        mWeekView.setOnDayClickListener(this::onDayClicked);
        // A long press in the week view hands over the week's date; the month view follows it.
        mWeekView.setOnScrollListener(mMonthView::setMonthAndHighlight);

        java.util.Calendar today = new GregorianCalendar();
        mMonthView.setMonth(today);
        mWeekView.setCalendarDate(today);
        // Schedules the sync worker on every creation of this activity.
        CalendarSyncWorker.schedule(this);
        onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is active only between onResume and onPause; changes made while paused are
        // picked up by the load that follows here.
        getContentResolver().registerContentObserver(Calendar.CONTENT_URI, true, mObserver);
        loadEvents();
    }

    @Override
    protected void onPause() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops queued loads and interrupts a running one when the activity goes away.
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    private void onMonthChanged(java.util.Calendar month) {
        mMonth = (java.util.Calendar) month.clone();
        mTitle.setText(MONTH_TITLE_FORMATTER.format(month.getTime()));
        loadEvents();
    }

    /**
     * A tapped day returns to the caller that asked for a date, otherwise its events are listed.
     */
    void onDayClicked(Date date) {
        // getCallingActivity is non-null only when this was started for a result, so the tapped
        // date is handed back instead of opening the list.
        if (getCallingActivity() != null) {
            finishWithDate(date);
            return;
        }
        Intent intent = new Intent(this, DayEventsListActivity.class);
        intent.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_CALENDAR_EPOCH, date.getTime());
        startActivity(intent);
    }

    /**
     * Loads the events from two weeks before the shown month to six weeks after its start, which
     * covers the weeks the views can scroll to.
     */
    private void loadEvents() {
        if (mMonth == null) {
            return;
        }
        Time time = new Time();
        time.set(mMonth.getTimeInMillis());
        // Starts 14 Julian days before mMonth's day in the local zone and ends 56 days after that
        // start, e.g. mMonth on day 2460000 loads 2459986 to 2460042.
        final int firstDay = Time.getJulianDay(mMonth.getTimeInMillis(), time.gmtoff) - 14;
        final int lastDay = firstDay + 14 + 42;
        mExecutor.execute(() -> {
            EventLoader.DaysEvents events = EventLoader.loadDaysEvents(getContentResolver(), firstDay, lastDay);
            // Both views are updated only on the main thread, through the handler.
            mHandler.post(() -> {
                mMonthView.setEvents(events);
                mWeekView.setEvents(events);
            });
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.month_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_today) {
            java.util.Calendar today = new GregorianCalendar();
            mMonthView.setMonthAndHighlight(today.getTime());
            mWeekView.setAndHighlightDate(today);
            return true;
        } else if (id == R.id.menu_week_view) {
            // Shows the week view and hides the month view, or the reverse; the item's title then
            // names the view the next tap switches to.
            boolean showWeek = mWeekView.getVisibility() != View.VISIBLE;
            mWeekView.setVisibility(showWeek ? View.VISIBLE : View.GONE);
            mMonthView.setVisibility(showWeek ? View.GONE : View.VISIBLE);
            item.setTitle(showWeek ? R.string.calendar_month_view : R.string.calendar_week_view);
            return true;
        } else if (id == R.id.menu_calendar_settings) {
            // The settings fragment goes on the back stack so Back removes it, and the listener in
            // onCreate hides the month content meanwhile.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.month_container, new CalendarPreferenceFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The time menu is offered only when the long press landed on a date.
        if (menuInfo instanceof CalendarMonthView.MonthContextMenuInfo
                && ((CalendarMonthView.MonthContextMenuInfo) menuInfo).getDate() != null) {
            getMenuInflater().inflate(R.menu.event_time_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo info = item.getMenuInfo();
        if (info instanceof CalendarMonthView.MonthContextMenuInfo) {
            // The chosen item's id and the pressed date go to launchEventActivity.
            launchEventActivity(this, item.getItemId(), ((CalendarMonthView.MonthContextMenuInfo) info).getDate());
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
