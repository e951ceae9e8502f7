/*
 * Shows the calendar settings screen and re-schedules reminder alarms whenever the reminder
 * settings change. The preference manager is pointed at a separate named file before the XML is
 * loaded, so these values never mix with the app's default preferences. Other code reads the same
 * file through the static helpers. The change listener is only registered between onResume and
 * onPause, so changes made while the screen is hidden enqueue no work from here.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.search.gurbani.database.calendar.CalendarNextAlarmCheckWorker;
import com.search.gurbani.ui.R;

/**
 * The calendar's own settings (reminders on or off, the default reminder, the home time zone),
 * kept in their own preference file. A change to the reminders has the alarms scheduled again.
 */
public class CalendarPreferenceFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared with getSharedPreferences and setDefaultValues; renaming it moves every calendar
     * setting to a new, empty file.
     */
    public static final String SHARED_PREFS_NAME = "com.search.gurbani.calendar_preferences";
    public static final String KEY_ALERTS = "preferences_alerts";
    public static final String KEY_DEFAULT_REMINDER = "preferences_default_reminder";
    /** Default reminder value meaning "no reminder". */
    public static final String NO_REMINDER = "-1";

    /**
     * Gives other code the same file this screen edits, without a fragment instance.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With readAgain false the XML defaults are applied only the first time, so values the user
     * already changed are not reset by later calls.
     */
    public static void setDefaultValues(Context context) {
        PreferenceManager.setDefaultValues(context, SHARED_PREFS_NAME, Context.MODE_PRIVATE,
                R.xml.calendar_preferences, false);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before setPreferencesFromResource, or the preferences would bind to the default
        // preference file.
        getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
        setPreferencesFromResource(R.xml.calendar_preferences, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the reminder switch and the default reminder trigger work; other keys, such as the
        // time zone, are ignored.
        if (KEY_ALERTS.equals(key) || KEY_DEFAULT_REMINDER.equals(key)) {
            // Each qualifying change enqueues a new one-time request, so several quick changes run
            // the worker several times, each asked to remove alarms.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CalendarNextAlarmCheckWorker.class)
                    .setInputData(new Data.Builder().putBoolean("removeAlarms", true).build())
                    .build();
            WorkManager.getInstance(requireContext()).enqueue(request);
        }
    }
}
