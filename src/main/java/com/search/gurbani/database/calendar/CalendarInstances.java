/*
 * Fills the Instances table that the calendar views read. expand clears the table, walks every
 * event starting no later than the range end, works out each event's length with eventLength and
 * passes each candidate start to addInstance. addInstance keeps only the starts that overlap the
 * range and stores them with Julian start and end days from julianDay. One ContentValues object is
 * reused for all inserts and cleared before each. An RRULE that fails to parse or expand is
 * logged, and that event falls back to a single instance at dtstart.
 */
package com.search.gurbani.database.calendar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.search.gurbani.calendar.DateException;
import com.search.gurbani.calendar.Duration;

import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * Expands the events into the Instances table for a time range: a plain event gives one
 * instance, a recurring one an instance per occurrence of its RRULE (through ical4j) that overlaps
 * the range. All-day events are kept at UTC midnight and counted in UTC days.
 */
final class CalendarInstances {
    /** Julian day of 1970-01-01. */
    static final int EPOCH_JULIAN_DAY = 2440588;

    private CalendarInstances() {
    }

    /**
     * Adds the default time zone's offset at that instant for timed events, and none for all-day
     * ones, then counts whole days from the epoch. floorDiv keeps times before 1970 on the right
     * day: -3600000 ms all-day gives -1, so Julian day 2440587, where plain division would give 0.
     * A timed 0 ms in a zone 19800000 ms ahead gives day 0, so 2440588.
     */
    static int julianDay(long millis, boolean allDay) {
        long offset = allDay ? 0 : TimeZone.getDefault().getOffset(millis);
        return (int) Math.floorDiv(millis + offset, DateUtils.DAY_IN_MILLIS) + EPOCH_JULIAN_DAY;
    }

    /**
     * Replaces the Instances rows with those of the events overlapping [begin, end].
     */
    static void expand(SQLiteDatabase db, long begin, long end) {
        // All rows are deleted first, so the table only ever holds the range of the latest call.
        // The query filters out events starting after end, which cannot overlap; earlier ones are
        // kept because a recurrence or a long event may still reach into the range.
        db.delete(CalendarDatabaseHelper.TABLE_INSTANCES, null, null);
        Cursor c = db.query(CalendarDatabaseHelper.TABLE_EVENTS,
                new String[]{"_id", "dtstart", "dtend", "duration", "rrule", "allDay"},
                "dtstart <= ?", new String[]{Long.toString(end)}, null, null, null);
        try {
            ContentValues values = new ContentValues();
            while (c.moveToNext()) {
                long eventId = c.getLong(0);
                long dtstart = c.getLong(1);
                boolean allDay = c.getInt(5) != 0;
                // A NULL dtend is passed as null, so eventLength falls back to the duration or the
                // all-day default.
                long length = eventLength(dtstart, c.isNull(2) ? null : c.getLong(2), c.getString(3), allDay);
                String rrule = c.getString(4);
                if (TextUtils.isEmpty(rrule)) {
                    addInstance(db, values, eventId, dtstart, length, allDay, begin, end);
                    continue;
                }
                try {
                    Recur recur = new Recur(rrule);
                    DateTime seed = new DateTime(dtstart);
                    seed.setUtc(true);
                    // Occurrences are sought from length before begin, so one that starts before
                    // the range but is still running inside it is generated. With begin 1000 and
                    // length 300 the period starts at 700, and an occurrence at 800 ending at 1100
                    // is then kept by addInstance. The period never starts before dtstart.
                    DateTime periodStart = new DateTime(Math.max(dtstart, begin - length));
                    periodStart.setUtc(true);
                    DateTime periodEnd = new DateTime(end + 1);
                    periodEnd.setUtc(true);
                    DateList dates = recur.getDates(seed, periodStart, periodEnd, Value.DATE_TIME);
                    for (net.fortuna.ical4j.model.Date date : dates) {
                        addInstance(db, values, eventId, date.getTime(), length, allDay, begin, end);
                    }
                } catch (ParseException | RuntimeException e) {
                    Log.w("CalendarInstances", "Bad RRULE of event " + eventId + ": " + rrule, e);
                    addInstance(db, values, eventId, dtstart, length, allDay, begin, end);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * An event lasts until dtend, else for its DURATION, else one day when all-day and no time
     * otherwise.
     */
    static long eventLength(long dtstart, Long dtend, String duration, boolean allDay) {
        // A dtend before dtstart is ignored rather than giving a negative length. A duration that
        // parses to a negative value is clamped to 0, and one that fails to parse falls through to
        // the default: DAY_IN_MILLIS for an all-day event, 0 for a timed one.
        if (dtend != null && dtend >= dtstart) {
            return dtend - dtstart;
        }
        if (!TextUtils.isEmpty(duration)) {
            Duration d = new Duration();
            try {
                d.parse(duration);
                return Math.max(0, d.getMillis());
            } catch (DateException e) {
                Log.w("CalendarInstances", "Bad duration " + duration, e);
            }
        }
        return allDay ? DateUtils.DAY_IN_MILLIS : 0;
    }

    private static void addInstance(SQLiteDatabase db, ContentValues values, long eventId,
                                     long instanceBegin, long length, boolean allDay, long begin, long end) {
        // instanceEnd is exclusive for events with length: with range 1000 to 2000, an instance
        // starting at 800 with length 200 ends at 1000, which is not after begin, so it is left
        // out.
        long instanceEnd = instanceBegin + length;
        // An instance without length counts when it starts inside the range.
        boolean overlaps = length > 0 ? (instanceBegin <= end && instanceEnd > begin)
                : (instanceBegin >= begin && instanceBegin <= end);
        if (!overlaps) {
            return;
        }
        values.clear();
        values.put("event_id", eventId);
        values.put("begin", instanceBegin);
        values.put("end", instanceEnd);
        values.put("startDay", julianDay(instanceBegin, allDay));
        // One millisecond is taken off a non-zero end so an event ending exactly at midnight stays
        // on its last day. An all-day event at 0 with length DAY_IN_MILLIS gets endDay from
        // 86399999, Julian day 2440588, the same as its startDay.
        values.put("endDay", julianDay(length > 0 ? instanceEnd - 1 : instanceEnd, allDay));
        // CONFLICT_IGNORE skips an occurrence already stored under the same event_id and begin
        // instead of failing.
        db.insertWithOnConflict(CalendarDatabaseHelper.TABLE_INSTANCES, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }
}
