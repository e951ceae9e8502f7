/*
 * Keeps the calendar reminders going. Each alarm marks the due scheduled alerts fired, posts one
 * summary notification and then arms the alarm for the next scheduled alert, so each firing sets
 * up the one after it. Swiping the notification away and tapping its action both send the dismiss
 * broadcast back to this receiver, which clears the notification and queues the intent as work for
 * DismissAllAlarmsService. Any other action queues a background worker instead. The alarm's
 * PendingIntent is built the same way each time, so there is only one alarm, and arming it again
 * replaces the earlier one.
 */
package com.search.gurbani.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.search.gurbani.Constants;
import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.calendar.CalendarNextAlarmCheckWorker;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.calendar.MonthActivity;

/**
 * Fires the calendar reminders: at an alarm it marks the due alerts fired and posts one
 * notification for them, whose "Dismiss all" hands on to {@link DismissAllAlarmsService}; after a
 * boot or a time change it has the alarms scheduled again.
 */
public class AlertReceiver extends BroadcastReceiver {
    /**
     * Action of the alarm broadcast; scheduleNextAlarm builds its PendingIntent with it, so the
     * alarm comes back to onReceive's first branch.
     */
    public static final String ACTION_EVENT_REMINDER = "com.search.gurbani.calendar.intent.action.EVENT_REMINDER";
    /**
     * Action of the notification's dismiss intent, used both for swiping the notification away and
     * for the Dismiss all action.
     */
    public static final String ACTION_DISMISS_ALL = "com.search.gurbani.calendar.intent.action.DISMISS_ALL_ALARMS";
    /**
     * On Oreo and later postNotification creates this channel before each post; creating a channel
     * that already exists keeps the user's settings for it.
     */
    static final String CHANNEL_ID = "calendar_alerts";
    /**
     * JobIntentService expects the same job id for every enqueue of one service class.
     */
    static final int DISMISS_ALL_JOB_ID = 1002;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Firing comes first because fired alerts leave the SCHEDULED state, so the MIN query in
        // scheduleNextAlarm no longer sees them and does not re-arm for them.
        if (ACTION_EVENT_REMINDER.equals(action)) {
            fireDueAlerts(context);
            scheduleNextAlarm(context);
        } else if (ACTION_DISMISS_ALL.equals(action)) {
            // The notification goes at once on the receiver's thread, and the same intent is then
            // passed to DismissAllAlarmsService as queued work.
            NotificationManagerCompat.from(context).cancel(Constants.CALENDAR_NOTIFICATION_ID);
            JobIntentService.enqueueWork(context, DismissAllAlarmsService.class, DISMISS_ALL_JOB_ID, intent);
        } else {
            // Boot, time or zone change: alarms set before are gone or wrong.
            WorkManager.getInstance(context).enqueue(
                    OneTimeWorkRequest.from(CalendarNextAlarmCheckWorker.class));
        }
    }

    /**
     * Marks the scheduled alerts that are due as fired and shows them in one notification.
     */
    static void fireDueAlerts(Context context) {
        // One time stamp serves the whole pass: an alert is due when it is still scheduled and its
        // alarm time is at or before it.
        long now = System.currentTimeMillis();
        StringBuilder text = new StringBuilder();
        int count = 0;
        // Due alerts come ordered by begin, so the notification lists them in that order; columns
        // 0, 1 and 2 are id, title and location.
        Cursor c = context.getContentResolver().query(Calendar.CalendarAlerts.CONTENT_URI,
                new String[]{"_id", "title", "eventLocation"}, "state=? AND alarmTime<=?",
                new String[]{Integer.toString(Calendar.CalendarAlerts.SCHEDULED), Long.toString(now)},
                "begin ASC");
        // A null cursor marks nothing and posts nothing.
        if (c == null) {
            return;
        }
        try {
            ContentValues fired = new ContentValues();
            fired.put("state", Calendar.CalendarAlerts.FIRED);
            while (c.moveToNext()) {
                // Each row is set to FIRED by its own URI, the content URI with its id appended,
                // one update per alert.
                Uri alert = Uri.withAppendedPath(Calendar.CalendarAlerts.CONTENT_URI, c.getString(0));
                context.getContentResolver().update(alert, fired, null, null);
                // count++ > 0 tests the old count, so a newline goes before every line but the
                // first; three alerts where only the second has a location give "A\nB (Hall)\nC".
                if (count++ > 0) {
                    text.append('\n');
                }
                text.append(c.getString(1));
                // The location is added in brackets only when it is neither null nor empty.
                if (!TextUtils.isEmpty(c.getString(2))) {
                    text.append(" (").append(c.getString(2)).append(')');
                }
            }
        } finally {
            c.close();
        }
        // With nothing due there is no post, so a notification already shown stays as it is.
        if (count > 0) {
            postNotification(context, count, text.toString());
        }
    }

    private static void postNotification(Context context, int count, String text) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (BackwardsCompatibility.isOreoOrLater()) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.calendar_alerts_channel), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        // FLAG_UPDATE_CURRENT reuses the PendingIntent that matches the same request code and
        // intent and refreshes its extras; FLAG_IMMUTABLE keeps the receiver from filling in the
        // intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent open = new Intent(Intent.ACTION_VIEW, Calendar.Events.CONTENT_URI, context, MonthActivity.class);
        // One PendingIntent serves as both delete intent and action, so swiping away and Dismiss
        // all take the same path through onReceive.
        Intent dismiss = new Intent(ACTION_DISMISS_ALL, null, context, AlertReceiver.class);
        PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 0, dismiss, flags);
        // The plural title uses count twice, once to pick the form and once to fill it in; 3
        // alerts take the "other" form with 3.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.calendar_alerts_title, count, count))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .setDeleteIntent(dismissIntent)
                .addAction(0, context.getString(R.string.calendar_dismiss_all), dismissIntent)
                .setAutoCancel(true);
        // From API 33 posting needs the runtime POST_NOTIFICATIONS permission; without it nothing
        // is shown, but the alerts are already marked fired.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A fixed id means each post replaces the earlier alert notification rather than adding
        // another.
        manager.notify(Constants.CALENDAR_NOTIFICATION_ID, builder.build());
    }

    /**
     * Sets the alarm for the earliest scheduled alert, or cancels it when none is left.
     */
    public static void scheduleNextAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same action, component and request code as before, so this PendingIntent matches the
        // armed one: setting it replaces that alarm, and cancelling it removes it.
        Intent intent = new Intent(ACTION_EVENT_REMINDER, null, context, AlertReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // -1 means no scheduled alert; it stays when the query fails, returns no row, or MIN over
        // no rows gives NULL.
        long next = -1;
        Cursor c = context.getContentResolver().query(Calendar.CalendarAlerts.CONTENT_URI,
                new String[]{"MIN(alarmTime)"}, "state=?",
                new String[]{Integer.toString(Calendar.CalendarAlerts.SCHEDULED)}, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    next = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        // With no alert left the alarm is cancelled. Otherwise it is exact before Android 12 or
        // when exact alarms are allowed, and inexact otherwise, so the system may deliver it
        // later. Both kinds wake the device and may fire while idle.
        if (next < 0) {
            alarmManager.cancel(operation);
        } else if (!BackwardsCompatibility.isSOrLater() || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation);
        }
    }

    /**
     * Tells the user that exact alarms are not allowed, so reminders may come late, and offers the
     * system page that allows them.
     *
     * @return whether the notice was shown
     */
    public static boolean notifyPermissionDenied(Activity activity) {
        // Before Android 12 exact alarms need no permission, so no dialog is shown; an activity
        // that is finishing gets none either.
        if (activity.isFinishing() || !BackwardsCompatibility.isSOrLater()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.calendar_exact_alarm_title)
                .setMessage(R.string.calendar_exact_alarm_message)
                .setPositiveButton(R.string.change_permissions, (dialog, which) -> {
                    // The package: URI opens the exact-alarm page for this app itself.
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
