package com.search.gurbani.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.search.gurbani.calendar.Calendar;

/**
 * Runs the jantri calendar sync ({@link CalendarICSCloudSyncer}) in the background; the syncer
 * itself decides whether a week has passed and which calendars are newer.
 */
public class CalendarSyncWorker extends Worker {
    static final String ACCOUNT_NAME = "Jantri";
    static final String ACCOUNT_TYPE = "com.search.gurbani.calendar";

    public CalendarSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** Queues one sync unless one is already waiting. */
    public static void schedule(Context context) {
        // With KEEP, a request is dropped while work under this name is still pending or running.
        WorkManager.getInstance(context).enqueueUniqueWork("calendar-ics-sync",
                ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(CalendarSyncWorker.class));
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // This is null when no provider answers for the authority, and the syncer is then given
        // null.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(Calendar.AUTHORITY);
        try {
            new CalendarICSCloudSyncer(context, client, new Account(ACCOUNT_NAME, ACCOUNT_TYPE)).performSync();
        } finally {
            if (client != null) {
                client.close();
            }
        }
        // Success is returned whatever the sync found. An exception from performSync passes to
        // WorkManager as a failure.
        return Result.success();
    }
}
