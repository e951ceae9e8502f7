/*
 * Decides whether each jantri calendar needs reimporting, at most once per randomized
 * one-to-two-week window. It compares three versions: the one published in Firebase Remote Config,
 * the one hard-coded for the bundled assets, and the one the application has saved. performSync
 * walks the parallel per-calendar arrays by index. When the cloud version is newest, it downloads
 * the ICS through Firebase Storage, falling back to an HTTP stream. Otherwise, if the bundled
 * version beats the saved one, it reads the asset. In both cases it imports, saves the new
 * version, broadcasts and notifies. Every call ends by enqueuing the daily alarm-check worker.
 */
package com.search.gurbani.sync;

import android.Manifest;
import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.search.gurbani.Constants;
import com.search.gurbani.calendar.ImportICS;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.calendar.CalendarNextAlarmCheckWorker;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.FirebaseRemoteConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Imports the jantri calendars, either from the bundled assets or from the cloud,
 * whenever a newer version than the stored one is available.
 */
public class CalendarICSCloudSyncer {
    /**
     * These keys serve both as Remote Config keys and as saved-version keys. Every key lookup
     * below compares against these two.
     */
    private static final String SIKHI_CALENDAR_VERSION_KEY = Constants.SIKHI_CALENDAR_VERSION.getValue();
    private static final String NANAKSHAI_CALENDAR_VERSION_KEY = Constants.NANAKSHAI_CALENDAR_VERSION.getValue();
    private static final String JANTRI_IMPORT_CALENDAR_OVERRIDE_STORED_VERSION =
            Constants.JANTRI_IMPORT_CALENDAR_OVERRIDE_STORED_VERSION.getValue();

    /**
     * Shared by all instances; it supplies the random extra delay added to the sync interval.
     */
    private static final Random random = new Random();
    /**
     * Used here only in the log messages.
     */
    private final Account mAccount;
    // Keys from Remote Config
    private final String[] mKeys = {
            CalendarICSCloudSyncer.NANAKSHAI_CALENDAR_VERSION_KEY,
            CalendarICSCloudSyncer.SIKHI_CALENDAR_VERSION_KEY,
    };
    // File name to use from assets
    private final String[] mFileNames = {
            Constants.SGPC_NANAKSHAI_JANTRI_ICS.getValue(),
            Constants.SIKHI_JANTRI_ICS.getValue(),
    };
    // Display names for calendars
    private final String[] mCalDisplayNames = {
            Constants.SGPC_JANTRI_CAL_NAME.getValue(),
            Constants.SIKH_JANTRI_CAL_NAME.getValue(),
    };
    // Calendar colors
    private final String[] mColors = {
            "#ab9176",
            "#9B5106",
    };
    /**
     * Per-calendar visibility passed to ImportICS. Like every array from mKeys through
     * mCalTimeZones, it is indexed in step with mKeys, so the entries must keep the same order and
     * length.
     */
    private final Boolean[] mVisibility = {
            true,
            false,
    };
    // Time zones
    private final String[] mCalTimeZones = {
            "Asia/Calcutta",
            "America/New_York",
    };
    private final Context mContext;
    private final ContentProviderClient mContentProviderClient;
    /**
     * Written by the storage success listener and read after the latch is released. It is reset to
     * null before each download and in every finally block, so bytes from one calendar never reach
     * the next.
     */
    private byte[] calIcsBytes = null;

    CalendarICSCloudSyncer(Context context, ContentProviderClient contentProviderClient, final Account account) {
        mContext = context;
        mAccount = account;
        mContentProviderClient = contentProviderClient;
    }

    /**
     * Versions of the ICS files bundled in the assets, hard-coded per key: NANAKSHAI gives 1.94
     * and SIKHI gives 1.1. Any other key gets 0.
     */
    private float[] getLargestChangedIdsFromPackage(String[] keys) {
        float[] result = new float[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key.contentEquals(CalendarICSCloudSyncer.NANAKSHAI_CALENDAR_VERSION_KEY)) {
                result[i] = 1.94f;
            } else if (key.contentEquals(CalendarICSCloudSyncer.SIKHI_CALENDAR_VERSION_KEY)) {
                result[i] = 1.1f;
            } else {
                result[i] = 0;
            }
        }
        return result;
    }


    /**
     * Reads each key's published version from Remote Config as a double narrowed to float, aligned
     * index for index with keys. Unknown keys yield 0.
     */
    private float[] getLargestChangedIdsFromCloud(FirebaseRemoteConfigUtil remoteConfigUtil, String[] keys) {
        float[] result = new float[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key.contentEquals(CalendarICSCloudSyncer.NANAKSHAI_CALENDAR_VERSION_KEY)) {
                result[i] = (float) remoteConfigUtil.getDouble(CalendarICSCloudSyncer.NANAKSHAI_CALENDAR_VERSION_KEY);
            } else if (key.contentEquals(CalendarICSCloudSyncer.SIKHI_CALENDAR_VERSION_KEY)) {
                result[i] = (float) remoteConfigUtil.getDouble(CalendarICSCloudSyncer.SIKHI_CALENDAR_VERSION_KEY);
            } else {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * Maps a key to its object path in the default Firebase Storage bucket. It returns null for
     * any other key, and performSync then skips the storage download.
     */
    private StorageReference getStorageRef(String key) {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference rootRef = firebaseStorage.getReference();
        if (key.contentEquals(CalendarICSCloudSyncer.NANAKSHAI_CALENDAR_VERSION_KEY)) {
            return rootRef.child("configs/nanakshaijantri.ics");
        } else if (key.contentEquals(CalendarICSCloudSyncer.SIKHI_CALENDAR_VERSION_KEY)) {
            return rootRef.child("configs/sikhijantri.ics");
        }
        return null;
    }

    /**
     * Creates an unconnected GET connection to the same ICS file. The request is only sent if
     * performSync later calls getInputStream. A null result for an unknown key makes performSync
     * skip that calendar.
     */
    private HttpURLConnection getConnection(String key) throws IOException {
        HttpURLConnection connection = null;
        if (key.contentEquals(CalendarICSCloudSyncer.NANAKSHAI_CALENDAR_VERSION_KEY)) {
            URL my_url = new URL("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/configs%2Fnanakshaijantri.ics?alt=media&token=YOUR_DOWNLOAD_TOKEN");
            connection = (HttpURLConnection) my_url.openConnection();
        } else if (key.contentEquals(CalendarICSCloudSyncer.SIKHI_CALENDAR_VERSION_KEY)) {
            URL my_url = new URL("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/configs%2Fsikhijantri.ics?alt=media&token=YOUR_DOWNLOAD_TOKEN");
            connection = (HttpURLConnection) my_url.openConnection();
        }
        if (connection != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
        }
        return connection;
    }

    /**
     * Blocks the calling thread while a storage download completes. Errors thrown inside the sync
     * are caught and logged rather than propagated.
     */
    void performSync() {
        // Stays true unless an import attempt throws. A false value keeps the old last-sync time,
        // so the next call retries.
        boolean receivedOne = true;

        try {
            GurbaniSearchApplication application = ((GurbaniSearchApplication) mContext.getApplicationContext());
            FirebaseRemoteConfigUtil firebaseRemoteConfigUtil = new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder().setContext(mContext).setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance()).build();
            SharedPreferences sharedPreferences = application.getSharedPreferences();
            // Defaults to 0 when no sync has been recorded, so the first call always passes the
            // interval check.
            long lastSyncTime = sharedPreferences.getLong("keyCalendarLastSyncTime", 0);
            long now = System.currentTimeMillis();
            // One week plus up to another week of random delay
            long duration = 604800000L + (long) (random.nextDouble() * 604800000L);
            // Example: if the last sync was 10 days ago and the drawn duration is 8 days, then 8 ≤
            // 10 and this run syncs; a 12-day draw would skip it. The delay is redrawn on every
            // call.
            boolean shouldSync = lastSyncTime + duration <= now;
            if (shouldSync) {
                Log.d("CalendarICSCloudSyncer", "Performing sync for " + mAccount.name);
                // Three arrays aligned with mKeys: the cloud, bundled and saved versions.
                float[] largestChangeIdsFromCloud = getLargestChangedIdsFromCloud(firebaseRemoteConfigUtil, mKeys);
                float[] largestChangeIdsFromPackage = getLargestChangedIdsFromPackage(mKeys);
                float[] largestStoredChangeIds = getLargestChangeIds(mKeys);
                //Calendar Jantris
                for (int i = 0; i < largestStoredChangeIds.length; i++) {
                    float largestStoredChangeId = largestStoredChangeIds[i];
                    InputStream stream = null;
                    HttpURLConnection connection = null;
                    // The cloud version wins only when it exceeds both the saved and the bundled
                    // version. Example: cloud 2.0, saved 1.94 and bundled 1.94 downloads. Cloud
                    // 1.9 with bundled 1.94 and saved 1.1 falls through to importing the 1.94
                    // asset.
                    if (largestChangeIdsFromCloud[i] > -1 && largestChangeIdsFromCloud[i] > largestStoredChangeId && largestChangeIdsFromCloud[i] > largestChangeIdsFromPackage[i]) {
                        try {
                            connection = getConnection(mKeys[i]);
                            if (connection != null) {
                                // Clears any bytes left from an earlier calendar before starting
                                // this download.
                                calIcsBytes = null;
                                StorageReference storageRef = getStorageRef(mKeys[i]);
                                if(storageRef != null) {
                                    // Both listeners count down, so await returns after either
                                    // outcome. Without the latch, the bytes would be checked
                                    // before the asynchronous download had finished.
                                    CountDownLatch mCountDownLatch = new CountDownLatch(1);
                                    storageRef.getBytes(Long.MAX_VALUE).addOnSuccessListener(bytes -> {
                                        calIcsBytes = bytes;
                                        mCountDownLatch.countDown();
                                    }).addOnFailureListener(exception -> {
                                        mCountDownLatch.countDown();
                                    });
                                    mCountDownLatch.await();
                                }
                                // Missing or empty storage bytes fall back to reading the HTTP
                                // connection directly.
                                if (calIcsBytes != null && calIcsBytes.length > 0) {
                                    // Read from the byte array here
                                    stream = new ByteArrayInputStream(calIcsBytes);
                                } else {
                                    stream = connection.getInputStream();
                                }
                                if(stream != null) {
                                    // The version is saved only after importICal returns, so an
                                    // import that throws leaves the calendar eligible on the next
                                    // sync.
                                    ImportICS.importICal(mContext, mCalDisplayNames[i], mCalTimeZones[i], stream, mColors[i], mVisibility[i], true);
                                    storeLargestChangeId(mKeys[i], largestChangeIdsFromCloud[i]);
                                    // Restricted to this app's package, so only its own receivers
                                    // get the import notice.
                                    Intent intent = new Intent("com.search.gurbani.database.calendar.intent.action.SIKHI_JANTRI_IMPORTED");
                                    intent.setPackage(mContext.getPackageName());
                                    mContext.sendBroadcast(intent);
                                    notifySync(largestChangeIdsFromCloud[i]);
                                }
                            }
                        } catch (Throwable e) {
                            Log.e("CalendarICSCloudSyncer", "performSync: ", e);
                            receivedOne = false;
                        } finally {
                            calIcsBytes = null;
                            if (stream != null) {
                                stream.close();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    } else if (largestChangeIdsFromPackage[i] > largestStoredChangeId) {
                        try {
                            // Opens the asset under the CALENDAR folder by this calendar's file
                            // name, in streaming mode.
                            stream = this.mContext.getAssets().open(Constants.CALENDAR.getValue() + "/" + mFileNames[i], AssetManager.ACCESS_STREAMING);
                            ImportICS.importICal(mContext, mCalDisplayNames[i], mCalTimeZones[i], stream, mColors[i], mVisibility[i], true);
                            storeLargestChangeId(mKeys[i], largestChangeIdsFromPackage[i]);
                            Intent intent = new Intent("com.search.gurbani.database.calendar.intent.action.SIKHI_JANTRI_IMPORTED");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                            notifySync(largestChangeIdsFromPackage[i]);
                        } catch (Throwable e) {
                            Log.e("CalendarICSCloudSyncer", "performSync: ", e);
                            receivedOne = false;
                        } finally {
                            calIcsBytes = null;
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    }
                }
                // Also true when no calendar needed importing, so an up-to-date check still pushes
                // the next sync out by the full window.
                if (receivedOne) {
                    sharedPreferences.edit().putLong("keyCalendarLastSyncTime", now).apply();
                }
            }
        } catch (Throwable e) {
            Log.e("CalendarICSCloudSyncer", "performSync: ", e);
        } finally {
            // Runs whether or not the interval allowed a sync and whether or not it failed, so the
            // alarm check is always scheduled.
            Constraints mConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .build();
            // Input flag handed to each run of the worker.
            Data data = new Data.Builder()
                    .putBoolean("removeAlarms", true)
                    .build();
            // Repeats every 24 hours, starts one second after enqueue, and retries with
            // exponential backoff from 10 seconds.
            PeriodicWorkRequest nextAlarmCheckRequest =
                    new PeriodicWorkRequest.Builder(CalendarNextAlarmCheckWorker.class, 24, TimeUnit.HOURS)
                            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                            .setConstraints(mConstraints)
                            .setInitialDelay(1, TimeUnit.SECONDS).setInputData(data)
                            .build();

            // KEEP leaves an already enqueued work of this name untouched, so repeated syncs do
            // not reset its schedule.
            WorkManager.getInstance(mContext)
                    .enqueueUniquePeriodicWork(
                            "calendar-alarm-scheduler",
                            ExistingPeriodicWorkPolicy.KEEP,
                            nextAlarmCheckRequest);
        }
        Log.d("CalendarICSCloudSyncer", "Done performing sync for " + mAccount.name);
    }

    /**
     * On Oreo and later, creates the UPDATE_STATUS channel first. It then builds a status
     * notification naming the new version and posts it under a fixed ID, so a later update
     * replaces the earlier notice.
     */
    private void notifySync(float changedVesion) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        String CHANNEL_ID = "UPDATE_STATUS";
        if (BackwardsCompatibility.isOreoOrLater()) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Update", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("The Updates Related Notifications.");
            notificationManagerCompat.createNotificationChannel(channel);
        }
        String notifTitle = "Gurbani Searcher: Calendar Updated";
        String notifText = "Calendar Data Updated From server. The New Version is:" + changedVesion;
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder langNotification = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        Notification langObj = langNotification.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notifTitle)
                .setContentText(notifText)
                .setSound(alarmSound)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build();
        // Adds the default light pattern on top of the explicit notification sound.
        langObj.defaults |= Notification.DEFAULT_LIGHTS;
        // From API 33, posting needs the POST_NOTIFICATIONS runtime permission. Without it, the
        // method returns quietly, after the import has already been saved.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) return;
        }
        notificationManagerCompat.notify(Constants.RADIO_CHANNELS_UPDATE_NOTIFICATION_ID, langObj);
    }

    /**
     * Goes through the application, so getLargestChangeIds reads back from the same store.
     */
    private void storeLargestChangeId(String key, float changeId) {
        GurbaniSearchApplication application = ((GurbaniSearchApplication) mContext.getApplicationContext());
        application.saveVersion(key, changeId);
    }

    /**
     * Saved versions per key, returned in the same order as keys.
     */
    private float[] getLargestChangeIds(String[] keys) {
        GurbaniSearchApplication application = ((GurbaniSearchApplication) mContext.getApplicationContext());
        float[] answer = new float[keys.length];
        for (int i = 0; i < keys.length; i++) {
            answer[i] = application.getSavedVersion(keys[i]);
        }
        return answer;
    }
}
