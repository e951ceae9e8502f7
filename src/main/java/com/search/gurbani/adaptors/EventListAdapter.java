/*
 * Binds calendar event rows from a cursor into list item views: the title, an optional repeat
 * description with an icon, and a formatted start-to-end range. The end time comes from DTEND when
 * present; otherwise an all-day event lasts one day, and a timed event adds its DURATION column.
 * Date formatting reuses one static StringBuilder and Formatter, which are emptied before each
 * use.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.search.gurbani.calendar.DateException;
import com.search.gurbani.calendar.Duration;
import com.search.gurbani.calendar.EventRecurrence;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.calendar.EventActivity;
import com.search.gurbani.ui.calendar.EventRecurrenceFormatter;

import java.util.Formatter;
import java.util.Locale;

public class EventListAdapter extends ResourceCursorAdapter {
    /**
     * Shared by every instance of the adapter; bindView empties it before each date range is
     * formatted, so text from an earlier row does not carry over.
     */
    private static StringBuilder mSB = new StringBuilder(50);
    private static Formatter mF = new Formatter(mSB, Locale.getDefault());
    protected Context mContext;

    /**
     * Starts with no cursor; rows appear only once a cursor is supplied to the adapter.
     */
    public EventListAdapter(Context context, int resource) {
        super(context, resource, null);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView repeatabilityText = ((TextView) view.findViewById(R.id.cal_item_repatability));
        // Only the RRULE index is checked for -1, so the other columns must be in the cursor's
        // projection.
        int startDateIndex = cursor.getColumnIndex(android.provider.CalendarContract.Events.DTSTART);
        int endDateIndex = cursor.getColumnIndex(android.provider.CalendarContract.Events.DTEND);
        int titleIndex = cursor.getColumnIndex(android.provider.CalendarContract.Events.TITLE);
        int allDayIndex = cursor.getColumnIndex(android.provider.CalendarContract.Events.ALL_DAY);
        int durationIndex = cursor.getColumnIndex(android.provider.CalendarContract.Events.DURATION);
        int rruleIndex = cursor.getColumnIndex(android.provider.CalendarContract.Events.RRULE);
        setTextCommon(view, R.id.event_title, cursor.getString(titleIndex));
        long startTime = cursor.getLong(startDateIndex);
        String rRule = (-1 != rruleIndex) ? cursor.getString(rruleIndex) : null;
        boolean allDay = (cursor.getInt(allDayIndex) != 0);
        // All-day times are read in UTC; timed events use the device's current time zone.
        String tz = allDay ? "UTC" : Time.getCurrentTimezone();
        // isEmpty treats both null and an empty rule as non-recurring.
        if (!TextUtils.isEmpty(rRule)) {
            EventRecurrence eventRecurrence = new EventRecurrence();
            eventRecurrence.parse(rRule);
            Time date = new Time(tz);
            date.set(startTime);
            eventRecurrence.setStartDate(date);
            String repeatString = EventRecurrenceFormatter.getRepeatString(mContext.getResources(), eventRecurrence);
            // Both branches set the row's visibility and icon explicitly, because bindView may
            // receive a recycled view that showed a different event.
            setVisibilityCommon(view, R.id.cal_item_repatability, View.VISIBLE);
            setTextCommon(view, R.id.cal_item_repatability, repeatString);
            repeatabilityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_repeat_white, 0, 0, 0);
        } else {
            setVisibilityCommon(view, R.id.cal_item_repatability, View.GONE);
            repeatabilityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        long endTime;
        int flags;
        if (allDay) {
            // Calendar stores all-day events in UTC -- setting the timezone to UTC will make
            // it display in the local timezone correctly
            flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
            // For example, a start of 0 with no end gives an end time of 86,400,000 ms.
            if (cursor.isNull(endDateIndex)) {
                // allDay without an end time set is defined to last 1 day
                endTime = startTime + DateUtils.DAY_IN_MILLIS;
            } else {
                endTime = cursor.getLong(endDateIndex);
            }
        } else {
            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
            // Follows the user's 12- or 24-hour clock setting.
            if (DateFormat.is24HourFormat(mContext)) {
                flags = flags | DateUtils.FORMAT_24HOUR;
            }
            if (cursor.isNull(endDateIndex)) {
                // no end time, so derive it from the event's duration
                Duration duration = new Duration();
                try {
                    String durationString = cursor.getString(durationIndex);
                    if (durationString != null) {
                        duration.parse(durationString);
                    }
                } catch (DateException e) {
                    // A malformed duration string is treated like a missing one, so the end time
                    // comes from an empty Duration.
                    duration = new Duration();
                }
                // If the duration parses to one hour (3,600,000 ms), the end time is one hour
                // after the start.
                endTime = startTime + duration.getMillis();
            } else {
                // event has a fixed end time
                endTime = cursor.getLong(endDateIndex);
            }
        }
        mSB.setLength(0);
        setTextCommon(view, R.id.event_time_details, EventActivity.formatDateRange(mContext, mF, startTime, endTime, flags, tz));
    }

    /**
     * Rows whose layout lacks the view are silently left unchanged.
     */
    private void setTextCommon(View view, int id, CharSequence text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView == null)
            return;
        textView.setText(text);
    }

    /**
     * Sets the visibility of a given view to the given visibility, does nothing
     * if the view is not found.
     * */
    private void setVisibilityCommon(View view, int id, int visibility) {
        View v = view.findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

}
