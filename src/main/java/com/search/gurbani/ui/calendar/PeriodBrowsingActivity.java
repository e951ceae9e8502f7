/*
 * Base activity for calendar screens that either hands a picked date back to the caller or opens
 * the event editor for a date. finishWithDate puts the date into a result intent twice, once as
 * epoch milliseconds and once as a yyyy-MM-dd string, then finishes. launchEventActivity turns a
 * menu item id into a begin and end time and starts EventActivity with them. Each instance has its
 * own formatters, both built with the device's default locale.
 */
package com.search.gurbani.ui.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;

import com.search.gurbani.calendar.CalendarPickerConstants.CalendarDatePicker.IntentExtras;
import com.search.gurbani.ui.BaseAppCompatActivity;
import com.search.gurbani.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Activity enabling the picking of a calendar date
 */
@SuppressLint("Registered")
public class PeriodBrowsingActivity extends BaseAppCompatActivity {

    /**
     * Produces the INTENT_EXTRA_DATETIME string in the default time zone, so near midnight its day
     * can differ from the UTC day of the epoch value sent alongside it.
     */
    final SimpleDateFormat HYPEHENATED_ISO_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    final SimpleDateFormat DAY_OF_WEEK_FORMATTER = new SimpleDateFormat("EEE", Locale.getDefault());

    /**
     * A null date still returns RESULT_OK, but the result intent then carries no extras, so
     * callers must check that the extras are present rather than rely on the result code.
     */
    void finishWithDate(Date date) {
        Intent intentResult = new Intent();
        if (date != null) {
            intentResult.putExtra(IntentExtras.INTENT_EXTRA_CALENDAR_EPOCH, date.getTime());
            intentResult.putExtra(IntentExtras.INTENT_EXTRA_DATETIME, HYPEHENATED_ISO_DATE_FORMATTER.format(date));
        }
        setResult(RESULT_OK, intentResult);
        finish();
    }



    /**
     * Opens the event editor for the given date, starting at the hour chosen from the menu
     * (or as an all-day event) and lasting one hour (or one day).
     */
    protected static void launchEventActivity(final Activity activity, final int selectedItemId,
                                               Date date) {
        // The intent has no data URI; setClass further down makes it explicit, so ACTION_EDIT
        // alone does not pick the target.
        Intent intentEvent = new Intent(Intent.ACTION_EDIT, null);

        // Both Calendar and Time count months from 0, so the fields below can be copied across
        // unchanged.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        Time time = new Time();
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH);
        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Zeroing first means an item id that matches no branch yields midnight, the same result
        // as the 12 am item.
        time.minute = 0;
        time.second = 0;
        time.hour = 0;
        // All-day events take midnight in UTC of the local calendar date, because the editor
        // treats all-day ranges as UTC days.
        if (selectedItemId == R.id.menu_event_time_all_day) {
            intentEvent.putExtra("allDay", true);
            time.allDay = true;
            time.timezone = "UTC";
            time.hour = 0;
        } else if (selectedItemId == R.id.menu_event_time_12_am) {
            time.hour = 0;
        } else if (selectedItemId == R.id.menu_event_time_1_am) {
            time.hour = 1;
        } else if (selectedItemId == R.id.menu_event_time_2_am) {
            time.hour = 2;
        } else if (selectedItemId == R.id.menu_event_time_3_am) {
            time.hour = 3;
        } else if (selectedItemId == R.id.menu_event_time_4_am) {
            time.hour = 4;
        } else if (selectedItemId == R.id.menu_event_time_5_am) {
            time.hour = 5;
        } else if (selectedItemId == R.id.menu_event_time_6_am) {
            time.hour = 6;
        } else if (selectedItemId == R.id.menu_event_time_7_am) {
            time.hour = 7;
        } else if (selectedItemId == R.id.menu_event_time_8_am) {
            time.hour = 8;
        } else if (selectedItemId == R.id.menu_event_time_9_am) {
            time.hour = 9;
        } else if (selectedItemId == R.id.menu_event_time_10_am) {
            time.hour = 10;
        } else if (selectedItemId == R.id.menu_event_time_11_am) {
            time.hour = 11;
        } else if (selectedItemId == R.id.menu_event_time_12_pm) {
            time.hour = 12;
        } else if (selectedItemId == R.id.menu_event_time_1_pm) {
            time.hour = 13;
        } else if (selectedItemId == R.id.menu_event_time_2_pm) {
            time.hour = 14;
        } else if (selectedItemId == R.id.menu_event_time_3_pm) {
            time.hour = 15;
        } else if (selectedItemId == R.id.menu_event_time_4_pm) {
            time.hour = 16;
        } else if (selectedItemId == R.id.menu_event_time_5_pm) {
            time.hour = 17;
        } else if (selectedItemId == R.id.menu_event_time_6_pm) {
            time.hour = 18;
        } else if (selectedItemId == R.id.menu_event_time_7_pm) {
            time.hour = 19;
        } else if (selectedItemId == R.id.menu_event_time_8_pm) {
            time.hour = 20;
        } else if (selectedItemId == R.id.menu_event_time_9_pm) {
            time.hour = 21;
        } else if (selectedItemId == R.id.menu_event_time_10_pm) {
            time.hour = 22;
        } else if (selectedItemId == R.id.menu_event_time_11_pm) {
            time.hour = 23;
        }
        // Passing true makes normalize work out daylight saving itself instead of trusting the
        // isDst field.
        time.normalize(true);

        long begin = time.toMillis(true);
        // All-day events span one day and timed events span one hour. Normalizing afterwards
        // carries any overflow forward: hour 23 becomes hour 24 and rolls to 0 on the next day,
        // and day 31 of a 31-day month rolls to day 1 of the next month.
        if (R.id.menu_event_time_all_day == selectedItemId) {
            time.monthDay++;
        } else {
            time.hour++;
        }

        time.normalize(true);

        long end = time.toMillis(true);

        // The caller's extras are copied before beginTime and endTime are set, so the computed
        // range overwrites any same-named extras. An "allDay" extra from the caller would,
        // however, replace the one set above.
        intentEvent.putExtras(activity.getIntent());
        intentEvent.putExtra("beginTime", begin);
        intentEvent.putExtra("endTime", end);
        intentEvent.setClass(activity, EventActivity.class);
        activity.startActivity(intentEvent);
    }

}
