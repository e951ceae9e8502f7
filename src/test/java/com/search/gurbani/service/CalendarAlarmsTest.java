/*
 * Exercises calendar reminders end to end under Robolectric. setUp installs a WorkManager that
 * runs work inline and writes the calendar settings defaults; addEvent stores a calendar, an event
 * and its reminder through the calendar provider; runAlarmCheck runs CalendarNextAlarmCheckWorker
 * directly, which schedules the next alarm and records its alert. The first test follows one alert
 * through SCHEDULED, FIRED and DISMISSED, firing the alarm and the notification action by hand;
 * the second turns reminders off in the settings screen and checks that both the alarm and the
 * alert row are gone.
 */
package com.search.gurbani.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.search.gurbani.Constants;
import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.database.calendar.CalendarNextAlarmCheckWorker;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.calendar.MonthActivity;
import com.search.gurbani.ui.fragments.CalendarPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Job 3: an event's reminder is scheduled as an alarm, fires a notification, and "Dismiss all"
 * dismisses it; the calendar settings turn the reminders off.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAlarmsTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Both executors run tasks on the calling thread, so any work the code under test enqueues
        // has finished when that call returns.
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Becomes the instance the app's code gets from WorkManager, so its enqueued work runs
        // with this inline configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // The defaults include reminders being on; the second test depends on that when one click
        // turns them off.
        CalendarPreferenceFragment.setDefaultValues(context);
    }

    /** Adds an event of the user's, starting at begin, with a reminder so many minutes before. */
    private void addEvent(String title, long begin, int reminderMinutes) {
        ContentValues calendar = new ContentValues();
        calendar.put("displayName", "My Events");
        calendar.put("visible", 1);
        // The new row's id is the last segment of the returned uri and becomes the event's
        // calendar_id; the event's id links the reminder the same way.
        Uri calendarUri = resolver.insert(Calendar.Calendars.CONTENT_URI, calendar);
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarUri.getLastPathSegment());
        event.put("title", title);
        event.put("dtstart", begin);
        // Every event lasts one hour.
        event.put("dtend", begin + 3600000L);
        Uri eventUri = resolver.insert(Calendar.Events.CONTENT_URI, event);
        ContentValues reminder = new ContentValues();
        reminder.put("event_id", eventUri.getLastPathSegment());
        reminder.put("minutes", reminderMinutes);
        resolver.insert(Calendar.Reminders.CONTENT_URI, reminder);
    }

    private void runAlarmCheck(boolean removeAlarms) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putBoolean("removeAlarms", removeAlarms).build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        assertEquals(ListenableWorker.Result.success(),
                new CalendarNextAlarmCheckWorker(context, params).startWork().get(10, TimeUnit.SECONDS));
    }

    /**
     * Expects one matching alert row; with none, reading the first row of an empty cursor throws.
     */
    private int alertState(String title) {
        try (Cursor c = resolver.query(Calendar.CalendarAlerts.CONTENT_URI, new String[]{"state"}, "title=?",
                new String[]{title}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aReminderIsSetFiresANotificationAndIsDismissed() throws Exception {
        // begin is now + 60300 ms, so a one-minute reminder lands at now + 300 ms: still ahead
        // when the check runs and is scheduled.
        long begin = System.currentTimeMillis() + 60000L + 300L;
        addEvent("Sukhmani Sahib Paath", begin, 1);

        runAlarmCheck(false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Trigger time is the start less the reminder: 1 minute is 60000 ms, so now + 60300 −
        // 60000 = now + 300.
        assertEquals(begin - 60000L, alarm.getTriggerAtMs());
        assertEquals(Calendar.CalendarAlerts.SCHEDULED, alertState("Sukhmani Sahib Paath"));

        // The user allowed notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Lets the 300 ms lead pass, so the alert is due when its intent is sent.
        Thread.sleep(400);
        // Robolectric never fires scheduled alarms itself, so the alarm's PendingIntent is sent by
        // hand.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Calendar.CalendarAlerts.FIRED, alertState("Sukhmani Sahib Paath"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(Constants.CALENDAR_NOTIFICATION_ID);
        assertEquals("Sukhmani Sahib Paath", shadowOf(notification).getContentText().toString());

        // The first action is "Dismiss all"; sending it cancels the notification, and the job it
        // queues is run by hand just below.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(Constants.CALENDAR_NOTIFICATION_ID));
        // The job the receiver queued: the service dismisses every fired alert.
        Robolectric.setupService(DismissAllAlarmsService.class).onHandleWork(
                new Intent(AlertReceiver.ACTION_DISMISS_ALL));
        assertEquals(Calendar.CalendarAlerts.DISMISSED, alertState("Sukhmani Sahib Paath"));
    }

    @Test
    public void turningRemindersOffInTheCalendarSettingsDropsTheScheduledAlarm() throws Exception {
        // Starts in three hours with a 60-minute reminder, so the alarm is two hours ahead and is
        // scheduled.
        addEvent("Kirtan Darbar", System.currentTimeMillis() + 3 * 3600000L, 60);
        runAlarmCheck(false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.getNextScheduledAlarm());

        // Calendar > Calendar settings > Reminders: off.
        MonthActivity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
        // The settings open as a fragment in the month screen's container, looked up next.
        shadowOf(month).clickMenuItem(R.id.menu_calendar_settings);
        shadowOf(Looper.getMainLooper()).idle();
        CalendarPreferenceFragment settings = (CalendarPreferenceFragment) month.getSupportFragmentManager()
                .findFragmentById(R.id.month_container);
        CheckBoxPreference reminders = settings.findPreference(CalendarPreferenceFragment.KEY_ALERTS);
        // One click turns the checkbox, on by default, off; the assertions below expect that
        // change to remove the alarm and the alert rows.
        reminders.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(reminders.isChecked());
        assertNull(alarms.getNextScheduledAlarm());
        try (Cursor c = resolver.query(Calendar.CalendarAlerts.CONTENT_URI, null, "title=?",
                new String[]{"Kirtan Darbar"}, null)) {
            // The alert row is deleted outright, not kept with another state.
            assertEquals(0, c.getCount());
        }
    }
}
