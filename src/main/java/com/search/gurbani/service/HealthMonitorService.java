/*
 * Keeps six file observers on the search index directories and opens the main screen whenever any
 * of them sees a change. onCreate and onStartCommand both put the service in the foreground with
 * an ongoing notification. onHandleIntent then runs each queued request on the worker thread. It
 * builds the shared static observer array on the first request, then starts or stops every
 * observer depending on the "START_MONITOR" extra. It finally drops the foreground notification.
 * onBind returns null, so clients can only start the service and never bind to it.
 */
package com.search.gurbani.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.search.gurbani.DataSource;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.GurbaniMainActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.SettingsActivity;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
@Deprecated
public class HealthMonitorService extends IntentService {
    /**
     * Id passed to startForeground. Reusing the same id on every call replaces the earlier
     * notification rather than adding another.
     */
    final int NOTIFICATION_ID = 1073;

    /**
     * Public no-argument constructor, which the system needs to create the service. It also names
     * the worker thread.
     */
    public HealthMonitorService() {
        this("HealthMonitorService");
    }

    public HealthMonitorService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        // Puts the service in the foreground as soon as the instance exists, before the base class
        // sets up its worker thread.
        setUpAsForeground();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated for every start because onHandleIntent's finally block leaves the foreground
        // after each request. The super call then queues the intent for the worker thread.
        setUpAsForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    void setUpAsForeground() {
        CharSequence tickertext = getText(R.string.health_monitor_service_started);

        // From Android S on, a PendingIntent must declare its mutability. Older releases get 0
        // here, so only FLAG_UPDATE_CURRENT is passed.
        int mutableFlag = BackwardsCompatibility.isSOrLater() ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent.
        // Tapping the notification opens SettingsActivity.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), SettingsActivity.class), mutableFlag | PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from Oreo. Creating a channel that already exists does
        // not add a second one, so calling this on every start is harmless.
        if(BackwardsCompatibility.isOreoOrLater()) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            String channel = "DB_HEALTH";
            NotificationChannel notificationChannel = new NotificationChannel(channel, "DB Clean Up", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("The DB Clean up Notifications.");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // This channel id must match the id registered above. On releases before Oreo,
        // NotificationCompat ignores it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                "DB_HEALTH");

        notificationBuilder.setTicker(tickertext);
        notificationBuilder.setSmallIcon(R.drawable.app_icon);
        // Ongoing, so the user cannot swipe the notification away while the service is in the
        // foreground.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle(getText(R.string.health_monitor_service_label));
        notificationBuilder.setContentText(tickertext);
        notificationBuilder.setContentIntent(intent).setCategory(NotificationCompat.CATEGORY_PROGRESS);
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Six observers, one for each index directory, in the order built below. Null until the first
     * intent arrives; after that it is reused for the life of the process, so a stop request
     * reaches the observers an earlier instance, since stopped, set watching.
     */
    private static FileObserver[] mFileObserver = null;
    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent the incoming Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra leaves this false, which sends the request down the
        // stop path.
        boolean startFileMonitor = false;

        try {
            if(null != intent) {
                startFileMonitor = intent.getBooleanExtra("START_MONITOR", false);
            }

            // Built only once per process. Because isIndexInMainMemory is read only here, a later
            // change to that setting leaves the observers watching the directories chosen at build
            // time.
            if (null == mFileObserver) {
                mFileObserver = new FileObserver[6];
                GurbaniSearchApplication gursearchApp = (GurbaniSearchApplication) getApplication();
                File dir = gursearchApp.getIndexDir(gursearchApp.isIndexInMainMemory(), DataSource.SGGS);
                // The mask covers changes to files, entries moved in or out, deletions, and
                // deletion of the watched directory itself. FileObserver delivers events on its
                // own thread.
                mFileObserver[0] = new FileObserver(dir.getAbsolutePath(), FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                    @Override
                    public void onEvent(int event, @Nullable String file) {
                        // Any event, whatever its type or file, opens GurbaniMainActivity. The
                        // observer holds the service instance that built it and starts the
                        // activity from that instance.
                        Intent mainIntent = new Intent(HealthMonitorService.this, GurbaniMainActivity.class);
                        // Needed because the activity is started from a service context rather
                        // than from an activity.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HealthMonitorService.this.startActivity(mainIntent);
                    }
                };

                // Slot 1 repeats slot 0's mask and handler; only the DataSource passed to
                // getIndexDir differs.
                dir = gursearchApp.getIndexDir(gursearchApp.isIndexInMainMemory(), DataSource.DASAM_GRANTH);
                mFileObserver[1] = new FileObserver(dir.getAbsolutePath(), FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                    @Override
                    public void onEvent(int event, @Nullable String file) {
                        Intent mainIntent = new Intent(HealthMonitorService.this, GurbaniMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HealthMonitorService.this.startActivity(mainIntent);
                    }
                };

                // Slot 2, same mask and handler, for the DataSource used here.
                dir = gursearchApp.getIndexDir(gursearchApp.isIndexInMainMemory(), DataSource.KABIT_BHAIGURDASJI);
                mFileObserver[2] = new FileObserver(dir.getAbsolutePath(), FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                    @Override
                    public void onEvent(int event, @Nullable String file) {
                        Intent mainIntent = new Intent(HealthMonitorService.this, GurbaniMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HealthMonitorService.this.startActivity(mainIntent);
                    }
                };

                // Slot 3, same mask and handler.
                dir = gursearchApp.getIndexDir(gursearchApp.isIndexInMainMemory(), DataSource.VAAR);
                mFileObserver[3] = new FileObserver(dir.getAbsolutePath(), FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                    @Override
                    public void onEvent(int event, @Nullable String file) {
                        Intent mainIntent = new Intent(HealthMonitorService.this, GurbaniMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HealthMonitorService.this.startActivity(mainIntent);
                    }
                };

                // Slot 4, same mask and handler.
                dir = gursearchApp.getIndexDir(gursearchApp.isIndexInMainMemory(), DataSource.PROSE_BHAINANDLALJI);
                mFileObserver[4] = new FileObserver(dir.getAbsolutePath(), FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                    @Override
                    public void onEvent(int event, @Nullable String file) {
                        Intent mainIntent = new Intent(HealthMonitorService.this, GurbaniMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HealthMonitorService.this.startActivity(mainIntent);
                    }
                };

                // Slot 5, the last of the six slots; the loop below relies on every slot being
                // filled.
                dir = gursearchApp.getIndexDir(gursearchApp.isIndexInMainMemory(), DataSource.AMRIT_KIRTAN);
                mFileObserver[5] = new FileObserver(dir.getAbsolutePath(), FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                    @Override
                    public void onEvent(int event, @Nullable String file) {
                        Intent mainIntent = new Intent(HealthMonitorService.this, GurbaniMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HealthMonitorService.this.startActivity(mainIntent);
                    }
                };

            }

            // Applies one action to all six observers. Since they live in the static array,
            // observers started here keep watching after this request and this instance end.
            for(FileObserver observer : mFileObserver) {
                if(startFileMonitor)
                    observer.startWatching();
                else
                    observer.stopWatching();
            }
        } finally {
            // Runs even when building the observers throws. Passing true also removes the
            // notification that setUpAsForeground posted.
            stopForeground(true);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
