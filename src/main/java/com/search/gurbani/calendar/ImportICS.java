/*
 * Works in two phases. The first parses every VEVENT into event ContentValues plus a parallel list
 * of reminder minutes, where index i of one list matches index i of the other. The second runs
 * inside one database transaction: it finds or creates the calendar, optionally deletes its old
 * events and their child rows, then inserts the events and their reminders. Observers of the
 * provider's root URI are notified only after the commit.
 */
package com.search.gurbani.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.search.gurbani.database.calendar.CalendarDatabaseHelper;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Trigger;

import java.io.IOException;
import java.io.InputStream;
import java.time.Period;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an iCalendar (.ics) stream with ical4j into a calendar of the calendar database: the
 * calendar is found by its display name or made, and each VEVENT becomes an event, its VALARMs
 * its reminders. The whole stream is parsed before anything is written, so a malformed file
 * leaves the database as it was.
 */
public class ImportICS {
    private ImportICS() {
    }

    /**
     * @param replaceEvents whether the calendar's earlier events are removed first
     * @return the number of events imported
     * @throws ParserException when the stream is not a valid iCalendar
     */
    public static int importICal(Context context, String calDisplayName, String calTimeZone,
                                 InputStream stream, String color, Boolean visible,
                                 boolean replaceEvents) throws IOException, ParserException {
        net.fortuna.ical4j.model.Calendar ical = new CalendarBuilder().build(stream);

        List<ContentValues> events = new ArrayList<>();
        List<List<Integer>> reminders = new ArrayList<>();
        for (Object o : ical.getComponents(Component.VEVENT)) {
            VEvent vEvent = (VEvent) o;
            DtStart dtStart = vEvent.getStartDate();
            // Events without a start are skipped and not counted in the result.
            if (dtStart == null || dtStart.getDate() == null) {
                continue;
            }
            // A DATE value, as opposed to a DateTime, marks an all-day event.
            boolean allDay = !(dtStart.getDate() instanceof DateTime);
            ContentValues values = new ContentValues();
            values.put("uid", vEvent.getUid() != null ? vEvent.getUid().getValue() : null);
            // A missing summary is stored as an empty title, while other missing text fields are
            // stored as null.
            values.put("title", vEvent.getSummary() != null ? vEvent.getSummary().getValue() : "");
            values.put("eventLocation", vEvent.getLocation() != null ? vEvent.getLocation().getValue() : null);
            values.put("description", vEvent.getDescription() != null ? vEvent.getDescription().getValue() : null);
            values.put("dtstart", dtStart.getDate().getTime());
            values.put("allDay", allDay ? 1 : 0);
            // All-day events are kept in UTC. Timed events use their start's zone when ical4j
            // gives one, otherwise the calendar's zone.
            values.put("eventTimezone", allDay ? "UTC" : (dtStart.getTimeZone() != null
                    ? dtStart.getTimeZone().getID() : calTimeZone));
            Property rrule = vEvent.getProperty(Property.RRULE);
            values.put("rrule", rrule != null ? rrule.getValue() : null);
            // Passing false stops ical4j from deriving an end from DURATION, so DURATION is
            // handled in its own branch below.
            DtEnd dtEnd = vEvent.getEndDate(false);
            if (rrule == null && dtEnd != null) {
                values.put("dtend", dtEnd.getDate().getTime());
            } else if (dtEnd != null) {
                // Recurring events keep their length as a duration, as RFC 2445 orders.
                long seconds = (dtEnd.getDate().getTime() - dtStart.getDate().getTime()) / 1000;
                // Example: a timed event ending 90 minutes after its start gives 5400 seconds, so
                // "P5400S". An all-day event spanning two days gives 172800 / 86400 = 2, so "P2D";
                // integer division drops any partial day.
                values.put("duration", allDay ? "P" + (seconds / 86400) + "D" : "P" + seconds + "S");
            } else if (vEvent.getDuration() != null) {
                values.put("duration", vEvent.getDuration().getValue());
            } else if (allDay) {
                // An all-day event with neither end nor duration lasts one day; a timed one gets
                // neither column.
                values.put("duration", "P1D");
            }
            List<Integer> minutes = new ArrayList<>();
            for (Object a : vEvent.getAlarms()) {
                Trigger trigger = ((VAlarm) a).getTrigger();
                // Triggers given as an absolute date-time have no duration and add no reminder.
                if (trigger != null && trigger.getDuration() != null) {
                    minutes.add(minutesBefore(trigger.getDuration()));
                }
            }
            values.put("hasAlarm", minutes.isEmpty() ? 0 : 1);
            events.add(values);
            reminders.add(minutes);
        }

        SQLiteDatabase db = CalendarDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Done inside the transaction, so a calendar created here is rolled back along with
            // the events if a later step throws.
            long calendarId = findOrCreateCalendar(db, calDisplayName, calTimeZone, color, visible);
            if (replaceEvents) {
                // Child rows are found through a subquery on Events, so they must be deleted
                // before the Events rows they refer to.
                String byCalendar = "event_id IN (SELECT _id FROM Events WHERE calendar_id=?)";
                String[] args = {Long.toString(calendarId)};
                db.delete(CalendarDatabaseHelper.TABLE_REMINDERS, byCalendar, args);
                db.delete(CalendarDatabaseHelper.TABLE_CALENDAR_ALERTS, byCalendar, args);
                db.delete(CalendarDatabaseHelper.TABLE_INSTANCES, byCalendar, args);
                db.delete(CalendarDatabaseHelper.TABLE_EVENTS, "calendar_id=?", args);
            }
            for (int i = 0; i < events.size(); i++) {
                ContentValues values = events.get(i);
                // The calendar id is known only once the transaction has found or created the
                // calendar, so it is added here rather than during parsing.
                values.put("calendar_id", calendarId);
                // The new row id links each of this event's reminders to it.
                long eventId = db.insert(CalendarDatabaseHelper.TABLE_EVENTS, null, values);
                for (Integer minutes : reminders.get(i)) {
                    ContentValues reminder = new ContentValues();
                    reminder.put("event_id", eventId);
                    reminder.put("minutes", minutes);
                    db.insert(CalendarDatabaseHelper.TABLE_REMINDERS, null, reminder);
                }
            }
            // Without this call, endTransaction rolls back every insert and delete above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The false argument asks for no network sync.
        context.getContentResolver().notifyChange(Calendar.CONTENT_URI, null, false);
        Log.d("ImportICS", "Imported " + events.size() + " events into " + calDisplayName);
        return events.size();
    }

    /** Minutes before the start that a (negative) alarm trigger names. */
    private static int minutesBefore(TemporalAmount amount) {
        if (amount instanceof Period) {
            Period period = (Period) amount;
            // Months count as 30 days. Example: a trigger of -P1D has days -1, so (0 + -1) * 24 *
            // 60 = -1440, and negating gives 1440 minutes before.
            return -(int) ((period.toTotalMonths() * 30 + period.getDays()) * 24 * 60);
        }
        // A trigger of -PT15M gives toMinutes() = -15, so 15. A positive trigger, one after the
        // start, yields negative minutes.
        return -(int) ((java.time.Duration) amount).toMinutes();
    }

    private static long findOrCreateCalendar(SQLiteDatabase db, String displayName, String timeZone,
                                             String color, Boolean visible) {
        Cursor c = db.query(CalendarDatabaseHelper.TABLE_CALENDARS, new String[]{"_id"},
                "displayName=?", new String[]{displayName}, null, null, null);
        try {
            // The first calendar with a matching display name is reused, and the color, visible
            // and time zone arguments are then ignored.
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", displayName);
        values.put("displayName", displayName);
        // Color.parseColor throws IllegalArgumentException for unknown colour text; this runs
        // inside the caller's transaction, so that transaction is rolled back.
        values.put("color", Color.parseColor(color));
        values.put("timezone", timeZone);
        // A null visible counts as hidden.
        values.put("visible", Boolean.TRUE.equals(visible) ? 1 : 0);
        return db.insert(CalendarDatabaseHelper.TABLE_CALENDARS, null, values);
    }
}
