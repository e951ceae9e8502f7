package com.search.gurbani.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;
import android.util.SparseArray;

import com.search.gurbani.Pair;
import com.search.gurbani.calendar.Calendar;

import java.util.ArrayList;

/**
 * Reads the visible event instances of a range of days from the calendar provider.
 */
public class EventLoader {
    /**
     * loadEvents reads these columns by the index in each comment, so keep the order.
     */
    static final String[] PROJECTION = {
            "event_id",      // 0
            "title",         // 1
            "eventLocation", // 2
            "allDay",        // 3
            "color",         // 4
            "begin",         // 5
            "end",           // 6
            "startDay",      // 7
            "endDay",        // 8
    };

    /**
     * The events of a range of Julian days, filed under each day they cover.
     */
    public static class DaysEvents {
        public SparseArray<ArrayList<Event>> mDaysEvents = new SparseArray<>();
        /** First and last Julian day loaded. */
        public Pair<Integer, Integer> mDataRange;
    }

    private EventLoader() {
    }

    /**
     * Loads the instances of the visible calendars that overlap [begin, end] (epoch millis),
     * ordered by start.
     */
    public static ArrayList<Event> loadEvents(ContentResolver resolver, long begin, long end) {
        Uri.Builder builder = Calendar.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range as two path segments, begin first and then end, both
        // in epoch millis.
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);
        ArrayList<Event> events = new ArrayList<>();
        // Only visible calendars are included. The order matches constructOrderByString: by start,
        // longer events first, then by title.
        Cursor c = resolver.query(builder.build(), PROJECTION, "visible=1", null,
                "begin ASC, end DESC, title ASC");
        if (c == null) {
            return events;
        }
        try {
            String localZone = Time.getCurrentTimezone();
            while (c.moveToNext()) {
                Event e = new Event();
                e.id = c.getLong(0);
                e.title = c.getString(1);
                e.location = c.getString(2);
                e.isAllDay = c.getInt(3) != 0;
                // The stored color has no alpha, so it is made opaque. For example, 0x2e7d32
                // becomes 0xFF2e7d32.
                e.mColor = 0xFF000000 | c.getInt(4);
                e.startMillis = c.getLong(5);
                e.endMillis = c.getLong(6);
                e.startDay = c.getInt(7);
                e.endDay = c.getInt(8);
                // The zone follows the same rule as Event.mTimezone: UTC for all-day events, the
                // local zone otherwise.
                e.mTimezone = e.isAllDay ? "UTC" : localZone;
                events.add(e);
            }
        } finally {
            c.close();
        }
        return events;
    }

    /**
     * Loads the events of the Julian days startDay..endDay (local days) and files them by day.
     */
    public static DaysEvents loadDaysEvents(ContentResolver resolver, int startDay, int endDay) {
        Time time = new Time();
        // The Time object is in the local zone. For days 10..12, the range runs from local
        // midnight of day 10 to one millisecond before midnight of day 13.
        long begin = time.setJulianDay(startDay);
        long end = time.setJulianDay(endDay + 1) - 1;
        DaysEvents daysEvents = new DaysEvents();
        daysEvents.mDataRange = new Pair<>(startDay, endDay);
        for (Event e : loadEvents(resolver, begin, end)) {
            // Each event is clipped to the loaded range, and the same Event object is added to the
            // list of every day it covers.
            for (int day = Math.max(e.startDay, startDay); day <= Math.min(e.endDay, endDay); day++) {
                ArrayList<Event> list = daysEvents.mDaysEvents.get(day);
                if (list == null) {
                    list = new ArrayList<>();
                    daysEvents.mDaysEvents.put(day, list);
                }
                list.add(e);
            }
        }
        return daysEvents;
    }
}
