/*
 * Shows one calendar event's time, repetition, title, place and description, and lets the user
 * edit, create or delete it. onCreate takes the data URI and extras from the intent, and when
 * there is a URI it fills the fields from the provider row. It then formats the time range and,
 * when the event has an rrule, a repetition text through EventRecurrenceFormatter. Save either
 * updates the existing event's text columns or inserts a new event into the own calendar, which
 * getOwnCalendarId finds or creates. Save and delete both then enqueue the alarm-check worker.
 */
package com.search.gurbani.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.calendar.EventRecurrence;
import com.search.gurbani.database.calendar.CalendarNextAlarmCheckWorker;
import com.search.gurbani.ui.BaseAppCompatActivity;
import com.search.gurbani.ui.R;

import java.util.Formatter;

/**
 * Shows one event and edits it. ACTION_EDIT with an event URI edits that event, ACTION_EDIT
 * without data makes a new event in the user's own calendar from the "beginTime", "endTime" and
 * "allDay" extras, ACTION_VIEW only shows the event. The time and repetition are shown as text;
 * title, place and description can be changed.
 */
public class EventActivity extends BaseAppCompatActivity {
    /**
     * onCreate reads the cursor by these positions (0 title, 1 location, 2 description, 3 dtstart,
     * 4 dtend, 5 allDay, 6 rrule), so a reorder must change those reads too.
     */
    static final String[] EVENT_PROJECTION = {
            "title",          // 0
            "eventLocation",  // 1
            "description",    // 2
            "dtstart",        // 3
            "dtend",          // 4
            "allDay",         // 5
            "rrule",          // 6
            "calendar_id",    // 7
    };

    /**
     * The event URI from the intent; it is null for a new event until saveEvent inserts one and
     * stores the returned URI here.
     */
    private Uri mUri;
    /**
     * Start and end of the shown range in epoch millis, taken from the extras or, when there is no
     * beginTime extra, from the event row.
     */
    private long mBegin;
    private long mEnd;
    /**
     * Picks UTC or the device zone, both for formatting and for the eventTimezone of a new event.
     */
    private boolean mAllDay;
    private EditText mTitle;
    private EditText mLocation;
    private EditText mDescription;

    /**
     * Formats a date/time range in the given zone into the formatter's buffer and returns it.
     */
    public static String formatDateRange(Context context, Formatter formatter, long startMillis,
                                         long endMillis, int flags, String timeZone) {
        // DateUtils appends to the Formatter's buffer, so each call needs a fresh StringBuilder,
        // as onCreate passes, or earlier text would be repeated.
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, timeZone).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);
        mTitle = findViewById(R.id.event_title_edit);
        mLocation = findViewById(R.id.event_location_edit);
        mDescription = findViewById(R.id.event_description_edit);
        TextView repeatView = findViewById(R.id.event_repeat);
        Button save = findViewById(R.id.save_event);
        Button delete = findViewById(R.id.delete_event);

        Intent intent = getIntent();
        mUri = intent.getData();
        // Without extras a new event runs from now to one hour later, e.g. 10:00 to 11:00.
        mBegin = intent.getLongExtra("beginTime", System.currentTimeMillis());
        mEnd = intent.getLongExtra("endTime", mBegin + DateUtils.HOUR_IN_MILLIS);
        mAllDay = intent.getBooleanExtra("allDay", false);
        String rrule = null;
        if (mUri != null) {
            // A null or empty result means there is no event to show, so the screen closes at
            // once, after closing any cursor it got.
            Cursor c = getContentResolver().query(mUri, EVENT_PROJECTION, null, null, null);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                finish();
                return;
            }
            try {
                // Only a fresh start copies the stored text, so text the EditTexts restore after a
                // recreate is not overwritten.
                if (savedInstanceState == null) {
                    mTitle.setText(c.getString(0));
                    mLocation.setText(c.getString(1));
                    mDescription.setText(c.getString(2));
                }
                mAllDay = c.getInt(5) != 0;
                rrule = c.getString(6);
                // An instance opened with beginTime keeps its own times. Otherwise dtstart and
                // dtend are used, and a null dtend becomes start plus one day for all-day events,
                // or start itself for other events.
                if (!intent.hasExtra("beginTime")) {
                    mBegin = c.getLong(3);
                    mEnd = c.isNull(4) ? mBegin + (mAllDay ? DateUtils.DAY_IN_MILLIS : 0) : c.getLong(4);
                }
            } finally {
                c.close();
            }
        }

        // All-day times are formatted in UTC, the zone a new all-day event is saved with, so the
        // shown date does not shift by a day in the device's zone.
        String tz = mAllDay ? "UTC" : Time.getCurrentTimezone();
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
        if (mAllDay) {
            flags |= DateUtils.FORMAT_UTC;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
            if (DateFormat.is24HourFormat(this)) {
                flags |= DateUtils.FORMAT_24HOUR;
            }
        }
        StringBuilder sb = new StringBuilder();
        ((TextView) findViewById(R.id.event_when)).setText(
                formatDateRange(this, new Formatter(sb), mBegin, mEnd, flags, tz));

        // The start date set on the recurrence lets a weekly rule without BYDAY be worded with the
        // start's weekday.
        if (!TextUtils.isEmpty(rrule)) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rrule);
            Time start = new Time(tz);
            start.set(mBegin);
            recurrence.setStartDate(start);
            repeatView.setText(EventRecurrenceFormatter.getRepeatString(getResources(), recurrence));
            repeatView.setVisibility(View.VISIBLE);
        } else {
            repeatView.setVisibility(View.GONE);
        }

        // Only ACTION_EDIT enables the fields and the save button; delete also needs an existing
        // event URI, so mUri is non-null whenever delete can be tapped.
        boolean editable = Intent.ACTION_EDIT.equals(intent.getAction());
        mTitle.setEnabled(editable);
        mLocation.setEnabled(editable);
        mDescription.setEnabled(editable);
        save.setVisibility(editable ? View.VISIBLE : View.GONE);
        delete.setVisibility(editable && mUri != null ? View.VISIBLE : View.GONE);
        save.setOnClickListener(v -> {
            saveEvent();
            finish();
        });
        delete.setOnClickListener(v -> {
            getContentResolver().delete(mUri, null, null);
            rescheduleAlarms();
            finish();
        });
        onAfterCreate(savedInstanceState);
    }

    /**
     * An existing event gets only its three text columns updated. A new event also gets calendar,
     * times, all-day flag and zone, and mUri takes the inserted row's URI.
     */
    private void saveEvent() {
        ContentValues values = new ContentValues();
        values.put("title", mTitle.getText().toString());
        values.put("eventLocation", mLocation.getText().toString());
        values.put("description", mDescription.getText().toString());
        ContentResolver resolver = getContentResolver();
        if (mUri != null) {
            // Title, place and description belong to the whole event, every instance included.
            resolver.update(mUri, values, null, null);
        } else {
            values.put("calendar_id", getOwnCalendarId(resolver));
            values.put("dtstart", mBegin);
            values.put("dtend", mEnd);
            values.put("allDay", mAllDay ? 1 : 0);
            values.put("eventTimezone", mAllDay ? "UTC" : Time.getCurrentTimezone());
            mUri = resolver.insert(Calendar.Events.CONTENT_URI, values);
        }
        rescheduleAlarms();
    }

    private void rescheduleAlarms() {
        // Every save and delete queues one background run of CalendarNextAlarmCheckWorker with the
        // input flag removeAlarms set to true.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(CalendarNextAlarmCheckWorker.class)
                .setInputData(new Data.Builder().putBoolean("removeAlarms", true).build()).build());
    }

    /** The calendar of the user's own events, made on first use. */
    private long getOwnCalendarId(ContentResolver resolver) {
        // Looks for a calendar whose displayName equals the calendar_my_events string and returns
        // the first match's _id.
        String name = getString(R.string.calendar_my_events);
        Cursor c = resolver.query(Calendar.Calendars.CONTENT_URI, new String[]{"_id"},
                "displayName=?", new String[]{name}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        // With no match or a null cursor, inserts a visible calendar with that name, a fixed color
        // and the device zone, and returns the id parsed from the inserted row's URI.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("displayName", name);
        values.put("color", Color.parseColor("#2e7d32"));
        values.put("timezone", Time.getCurrentTimezone());
        values.put("visible", 1);
        return ContentUris.parseId(resolver.insert(Calendar.Calendars.CONTENT_URI, values));
    }
}
