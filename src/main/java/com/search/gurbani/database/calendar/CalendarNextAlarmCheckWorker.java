/*
 * Runs as a WorkManager job. doWork reads the alert switch and the default reminder from the
 * calendar preferences and calls scheduleAlerts, which fills CalendarAlerts through the content
 * resolver. It always finishes by calling AlertReceiver.scheduleNextAlarm, even when alerts are
 * switched off. scheduleAlerts reads the instances of a two-day window and asks reminderMinutes
 * for each event's reminder times. It writes one SCHEDULED alert per time that is not in the past,
 * and alertExists keeps it from adding a row whose event, begin and alarm time are already
 * present.
 */
package com.search.gurbani.database.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.service.AlertReceiver;
import com.search.gurbani.ui.fragments.CalendarPreferenceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules the calendar reminders of the next two days: each event instance gets an alert per
 * reminder of its event (or the default reminder of the calendar preferences when it has none),
 * and the alarm is set for the earliest one. With "removeAlarms" the alerts not yet fired are
 * dropped first, so changed events and preferences take effect.
 */
public class CalendarNextAlarmCheckWorker extends Worker {
    /**
     * Two days, 172800000 ms: the width of the window whose instances get alerts.
     */
    static final long SCHEDULE_AHEAD_MILLIS = 2 * DateUtils.DAY_IN_MILLIS;

    public CalendarNextAlarmCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        String scheduled = Integer.toString(Calendar.CalendarAlerts.SCHEDULED);
        // Only rows still in the SCHEDULED state are deleted. Alerts already in another state are
        // kept, and because alertExists matches any state, they are not recreated below.
        if (getInputData().getBoolean("removeAlarms", false)) {
            resolver.delete(Calendar.CalendarAlerts.CONTENT_URI, "state=?", new String[]{scheduled});
        }
        SharedPreferences prefs = CalendarPreferenceFragment.getSharedPreferences(context);
        if (prefs.getBoolean(CalendarPreferenceFragment.KEY_ALERTS, true)) {
            // The stored default reminder must parse as an int or parseInt throws
            // NumberFormatException; the same rule applies to the default string used when nothing
            // is stored.
            int defaultMinutes = Integer.parseInt(prefs.getString(
                    CalendarPreferenceFragment.KEY_DEFAULT_REMINDER, CalendarPreferenceFragment.NO_REMINDER));
            scheduleAlerts(resolver, System.currentTimeMillis(), defaultMinutes);
        } else {
            // With alerts switched off, the pending alerts are removed and none are added, but
            // scheduleNextAlarm still runs below.
            resolver.delete(Calendar.CalendarAlerts.CONTENT_URI, "state=?", new String[]{scheduled});
        }
        AlertReceiver.scheduleNextAlarm(context);
        return Result.success();
    }

    /**
     * Adds an alert for every reminder of the visible instances starting in the next two days
     * whose alarm time has not passed.
     */
    static void scheduleAlerts(ContentResolver resolver, long now, int defaultMinutes) {
        // The window's start and end are carried as two path segments of the Instances URI. The
        // selection also drops invisible calendars and instances that began before now, and begin
        // ASC orders the rest.
        Uri.Builder builder = Calendar.Instances.CONTENT_URI.buildUpon();
        builder.appendPath(Long.toString(now));
        builder.appendPath(Long.toString(now + SCHEDULE_AHEAD_MILLIS));
        Cursor instances = resolver.query(builder.build(),
                new String[]{"event_id", "begin", "end"}, "visible=1 AND begin>=?",
                new String[]{Long.toString(now)}, "begin ASC");
        // A null cursor from the resolver leaves nothing to schedule in this run.
        if (instances == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            while (instances.moveToNext()) {
                long eventId = instances.getLong(0);
                long begin = instances.getLong(1);
                for (int minutes : reminderMinutes(resolver, eventId, defaultMinutes)) {
                    // An instance beginning 30 minutes from now with a 10-minute reminder gets an
                    // alarm 20 minutes from now; a 60-minute reminder would fall 30 minutes in the
                    // past and is skipped.
                    long alarmTime = begin - minutes * DateUtils.MINUTE_IN_MILLIS;
                    if (alarmTime < now) {
                        continue;
                    }
                    values.clear();
                    values.put("event_id", eventId);
                    values.put("begin", begin);
                    values.put("end", instances.getLong(2));
                    values.put("alarmTime", alarmTime);
                    values.put("minutes", minutes);
                    values.put("state", Calendar.CalendarAlerts.SCHEDULED);
                    // Checked before inserting because CalendarAlerts is unique on event, begin
                    // and alarm time. This also keeps two equal reminders of one event from giving
                    // two rows, since the first is inserted before the second is checked.
                    if (!alertExists(resolver, eventId, begin, alarmTime)) {
                        resolver.insert(Calendar.CalendarAlerts.CONTENT_URI, values);
                    }
                }
            }
        } finally {
            instances.close();
        }
    }

    /**
     * Returns the event's own reminder minutes in cursor order, or only defaultMinutes when it has
     * none and defaultMinutes is zero or more; a negative default leaves the list empty, so that
     * instance gets no alert.
     */
    private static List<Integer> reminderMinutes(ContentResolver resolver, long eventId, int defaultMinutes) {
        List<Integer> minutes = new ArrayList<>();
        Cursor c = resolver.query(Calendar.Reminders.CONTENT_URI, new String[]{"minutes"},
                "event_id=?", new String[]{Long.toString(eventId)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    minutes.add(c.getInt(0));
                }
            } finally {
                c.close();
            }
        }
        if (minutes.isEmpty() && defaultMinutes >= 0) {
            minutes.add(defaultMinutes);
        }
        return minutes;
    }

    /**
     * Any row for the triple counts, whatever its state; a null cursor is taken as no match, so
     * the insert is still tried.
     */
    private static boolean alertExists(ContentResolver resolver, long eventId, long begin, long alarmTime) {
        Cursor c = resolver.query(Calendar.CalendarAlerts.CONTENT_URI, new String[]{"_id"},
                "event_id=? AND begin=? AND alarmTime=?",
                new String[]{Long.toString(eventId), Long.toString(begin), Long.toString(alarmTime)}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }
}
