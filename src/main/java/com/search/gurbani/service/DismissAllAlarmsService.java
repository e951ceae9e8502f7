/*
 * Handles queued work for any intent by marking calendar alert rows that are in state 1 as state
 * 2, in one ContentResolver update.
 */
package com.search.gurbani.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.search.gurbani.calendar.Calendar;

public class DismissAllAlarmsService extends JobIntentService {
    /**
     * Only the first entry is used, as the column name written through ContentValues.
     */
    private static final String[] PROJECTION = new String[] {
        "state",
    };

    @Override
    protected void onHandleWork(Intent intent) {
        final Uri uri = Calendar.CalendarAlerts.CONTENT_URI;
        final ContentResolver resolver = getContentResolver();
        final ContentValues values = new ContentValues();

        // Mark every fired alert (state 1) as dismissed (state 2)
        values.put(PROJECTION[0], Integer.valueOf(2));
        String selection = "state=1";
        // The selection is a literal, so no selection arguments are passed. The count of updated
        // rows is not used.
        resolver.update(uri, values, selection, null);
    }
}
