/*
 * Runs as a foreground service that takes SEARCH_SHABAD intents, with either recognised text lines
 * or first-character strings plus a page hint, finds the best matching shabad in a Lucene index,
 * and opens it in ShabadViewActivity. onStartCommand posts each intent to one HandlerThread, so
 * requests run one at a time in arrival order. onHandleIntent reads the extras, maps the data
 * source to a first-character search mode, and then either votes across lines with a Histogram or
 * takes a first-character match. loadInBackground resolves each hit to its full group through the
 * application's shabad cache. mHistogram is shared state, reset for each request and touched only
 * on the handler thread.
 */
package com.search.gurbani.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMode;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.index.LineParser;
import com.search.gurbani.lucene.search.GurbaniSearchUtil;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.ShabadViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.store.Directory;

public class GurbaniHukumnamaService extends Service {
    /**
     * Holds the vote counts for the current search_lines request. It is recreated at the start of
     * every SEARCH_SHABAD intent.
     */
    private Histogram<LineGroup<? extends Line>> mHistogram;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // stopSelf(startId) stops the service only when this is the most recent start id, so
            // later queued intents still run.
            onHandleIntent((Intent) msg.obj);
            stopSelf(msg.arg1);
        }
    }

    public GurbaniHukumnamaService() {
    }

    /**
     * Called from both onCreate and onStartCommand because a service started with
     * startForegroundService must enter the foreground soon after start. Every call uses id 101,
     * so repeated calls reuse one notification.
     */
    private void startForeground() {
        final NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);
        final String mChannelId = createNotificationChannel(mNotificationManager);
        final Notification notification = new NotificationCompat.Builder(this, mChannelId)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.app_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Android 14 and later
        if (BackwardsCompatibility.isUpsideDownCakeOrLater()) {
            // On Android 14 and later, the short-service type is used. It lets the system time the
            // service out, and that timeout is handled by onTimeout.
            startForeground(101, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else {
            startForeground(101, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String createNotificationChannel(NotificationManagerCompat notificationManager) {
        String channelId = "gurbani_hukumnama_service_channelid";
        String channelName = "Gurbani Hukumnama Service";
        // The channel is built with IMPORTANCE_HIGH and then set to IMPORTANCE_NONE before
        // registration, so the value set afterwards is the one passed to the manager.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManagerCompat.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManagerCompat.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    @Override
    public void onCreate() {
        // startForeground runs before the worker thread is created, so the foreground requirement
        // is met even if setup takes time.
        startForeground();
        super.onCreate();

        HandlerThread thread = new HandlerThread("GurbaniHukumnamaService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);

        // If we get killed after returning from here, don't restart
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due finish, then stops the worker thread's loop.
        mServiceLooper.quitSafely();
    }

    @Override
    public void onTimeout(int startId) {
        // When the short-service time limit ends, the system calls this. Stopping with the given
        // id ends that start.
        stopSelf(startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same GurbaniHukumnamaService, but it will not hold up anything else.
     * When all requests have been handled, the GurbaniHukumnamaService stops itself,
     * so you should not call stopSelf().
     *
     * @param intent the value passed to {@link
     *               Context#startService(Intent)}.
     */
    protected void onHandleIntent(Intent intent) {
        try {
            final String action = intent.getAction();
            // Any other action is ignored. The finally block still calls stopForeground.
            if ("com.search.gurbani.api.search.SEARCH_SHABAD".equals(action)) {
                mHistogram = new Histogram<>();
                final Bundle extras = intent.getBundleExtra("com.search.gurbani.api.extra.SEARCH_EXTRA_BUNDLE");
                if (extras == null) {
                    return;
                }

                final String[] lines = extras.getStringArray("com.search.gurbani.api.search.extra.LINES_TO_SEARCH");
                final String first_chars = extras.getString("com.search.gurbani.api.search.extra.FIRST_CHARS_TO_SEARCH");
                // When the page hint is missing it defaults to -1, so a hit matches only if its
                // page number is the string "-1".
                final int pageNo = extras.getInt("com.search.gurbani.api.search.extra.PAGE_HINT_FOR_SEARCH", -1);

                final String dataSourceStr = extras.getString("com.search.gurbani.api.search.extra.DATA_SOURCE");
                DataSource dataSource = DataSource.CONTEXTUAL;
                // valueOf throws for an unknown name, so an unrecognised data source leaves
                // CONTEXTUAL in place.
                try {
                    dataSource = DataSource.valueOf(dataSourceStr != null ? dataSourceStr : dataSource.name());
                } catch (Throwable ignore) {}

                if (lines != null || first_chars != null) {
                    SearchMode searchMode;
                    switch (dataSource) {
                        case SGGS: searchMode = SearchMode.SEARCH_SGGS_BY_FIRST_CHAR; break;
                        case VAAR: searchMode = SearchMode.SEARCH_VAAR_BY_FIRST_CHAR; break;
                        case KABIT_BHAIGURDASJI: searchMode = SearchMode.SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR; break;
                        case PROSE_BHAINANDLALJI: searchMode = SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR; break;
                        case DASAM_GRANTH: searchMode = SearchMode.SEARCH_DASAMGRANTH_BY_FIRST_CHAR; break;
                        default: searchMode = SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR;
                    }
                    // Lines take precedence. The first-character string is used only when no line
                    // array is supplied.
                    if (lines != null) {
                        search_lines(lines, pageNo, searchMode, dataSource);
                    } else {
                        search_first_characters(first_chars, pageNo, searchMode, dataSource);
                    }
                }
            }
        } catch (MediaNotMountedException ignore) {
            // External storage is unavailable; the request ends without opening a shabad.
        } finally {
            // Runs after every request, including early returns and exceptions, and removes the
            // notification. A later onStartCommand calls startForeground again.
            stopForeground(true);
        }
    }

    private void search_first_characters(String first_chars, int pageNo, SearchMode searchMode, DataSource dataSource) {
        // Starts as the group of the first hit, and is replaced by the group of the first hit on
        // the requested page. For example, if hits are on pages 12, 40 and 40 with pageNo 40, the
        // second hit's group is chosen.
        LineGroup<? extends Line> map = null;

        final String query = GurbaniSearchUtil.buildQuery(this,
                first_chars, GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, searchMode);
        for (AbstractSearchableTranslatableLine line : GurbaniSearchUtil.getResults(this, null,
                query, dataSource, searchMode, 10).list) {
            // Every hit before the page match is loaded through the cache, so up to 10 groups may
            // be fetched.
            LineGroup<? extends Line>  lineGroup =
                    loadInBackground(this, null, line);
            if (map == null) {
                map = lineGroup;
            }
            if (line.getPageNumber().contentEquals("" + pageNo)) {
                map = lineGroup;
                break;
            }
        }
        if (map != null) {
            if (!map.getLines().isEmpty()) {
                GurbaniSearchApplication application = (GurbaniSearchApplication) this.getApplication();
                GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> queue
                        = application.getSearchHistoryQueue();

                final Intent intent = new Intent(this, ShabadViewActivity.class);
                // The line opened is at index min(size, 5) - 1. For example, a group of 2 lines
                // opens index 1, and a group of 9 lines opens index 4.
                AbstractSearchableTranslatableLine line = (AbstractSearchableTranslatableLine) map.getLines().get(0);
                int size = map.getLines().size();
                if (size >= 5) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(4);
                } else if (size == 4) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(3);
                } else if (size == 3) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(2);
                } else if (size == 2) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(1);
                }
                intent.putExtra(Constants.INTENT_DATA_LINE.getValue(), line);
                // Tells the activity whether this line is already in the search history queue.
                intent.putExtra(Constants.INTENT_RESUME_FROM_META.getValue(), queue.contains(line));
                // NEW_TASK is needed because the activity is started from a service, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Each usable line votes for the group of its first hit on pageNo. Voting stops as soon as one
     * group has 2 votes, and the group with the most votes is opened. The first group to reach the
     * top count wins ties.
     */
    private void search_lines(String[] lines, int pageNo, SearchMode searchMode, DataSource dataSource) {
        int count = 0;
        for (int i=0; i < lines.length; ++i) {
            String line = lines[i];
            // Computed before the empty check, so the last array position counts as "last" even if
            // that entry is empty.
            boolean hasMoreLines = i < lines.length - 1;
            if (!TextUtils.isEmpty(line)) {
                // A line ending in digits is only searched as the last line when nothing was searched yet
                if (line.matches(".*\\d+")
                        && (hasMoreLines || count > 0)) {
                    continue;
                }
                String first_chars = LineParser.generateFirstCharIndex(line);
                // Lines yielding fewer than 4 first characters are skipped and do not add to
                // count.
                if (first_chars.length() < 4) {
                    continue;
                }
                ++count;
                final String query = GurbaniSearchUtil.buildQuery(this,
                        first_chars, GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, searchMode);
                for (AbstractSearchableTranslatableLine mline : GurbaniSearchUtil.getResults(this, null,
                        query, dataSource, searchMode, 10).list) {
                    LineGroup<? extends Line>  lineGroup =
                            loadInBackground(this, null, mline);
                    // At most one vote per line: the first hit on the requested page. A line with
                    // no hit on that page adds nothing.
                    if (mline.getPageNumber().contentEquals("" + pageNo)) {
                        mHistogram.addDataPoint(lineGroup);
                        break;
                    }
                }

                // A single vote is not enough to stop, since another line could still pick a
                // different group.
                if (mHistogram.getMaxFreq() >1) {
                    break; // break from for i loop
                }
            }
        }

        // getMax returns null when no line voted, and then nothing is opened.
        LineGroup<? extends Line> map = mHistogram.getMax();
        if (map != null) {
            if (!map.getLines().isEmpty()) {
                GurbaniSearchApplication application = (GurbaniSearchApplication) this.getApplication();
                GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> queue
                        = application.getSearchHistoryQueue();

                final Intent intent = new Intent(this, ShabadViewActivity.class);
                AbstractSearchableTranslatableLine line = (AbstractSearchableTranslatableLine) map.getLines().get(0);
                int size = map.getLines().size();
                if (size >= 5) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(4);
                } else if (size == 4) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(3);
                } else if (size == 3) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(2);
                } else if (size == 2) {
                    line = (AbstractSearchableTranslatableLine) map.getLines().get(1);
                }
                intent.putExtra(Constants.INTENT_DATA_LINE.getValue(), line);
                intent.putExtra(Constants.INTENT_RESUME_FROM_META.getValue(), queue.contains(line));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Nullable
    public LineGroup<? extends Line> loadInBackground(Context context, Handler handler, AbstractSearchableTranslatableLine line) {
        DataSource dataSource = DataSource.getDataSource(line);

        LineGroup<? extends Line> shabad;
        try {
            GurbaniSearchApplication application = (GurbaniSearchApplication) context.getApplicationContext();
            CachePool<String, Shabad> shabadMap = application.getShabadCache();

            Directory directory = application.getCompositeDirectory(dataSource).getDirectory(dataSource);
            LuceneSearch source = new LuceneSearch();
            final String shabadId = line.getGroupId();

            final String key = ShabadIterator.getKey(shabadId, dataSource, LineGroupIterator.IterationType.SHABAD_WISE_ID);
            shabad = shabadMap.get(key);

            if(shabad == null){
                Shabad result = source.performShabadSearch(shabadId, directory, dataSource);
                shabadMap.putIfAbsent(key, result);
                shabad = result;
            }
        } catch (Throwable e) {
            // Runtime exceptions other than MediaNotMountedException are rethrown unchanged.
            if ((e instanceof RuntimeException) && !(e instanceof MediaNotMountedException)) {
                throw (RuntimeException)e;
            } else {
                // Storage errors count only while external storage is not in the "mounted" state.
                // With a handler, message 5 is sent, with any pending one replaced, and an empty
                // shabad is returned. Both callers here pass null, so a MediaNotMountedException
                // reaches onHandleIntent instead.
                if (((e instanceof IOException) || (e instanceof MediaNotMountedException)) && !"mounted".equals(Environment.getExternalStorageState())) {
                    if (handler != null) {
                        handler.removeMessages(5);
                        handler.sendEmptyMessage(5);
                        shabad = LuceneSearch.getShabad(dataSource, new ArrayList<>(0));
                    } else {
                        throw new MediaNotMountedException(e);
                    }
                } else {
                    // Every other checked exception, including an IOException while storage is
                    // mounted, is wrapped in a RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }

        return shabad;
    }

    /**
     * Counts how often each key is added and tracks the key with the highest count. Keys are
     * compared with their own equals and hashCode.
     */
    public static class Histogram<K> {
        private final Map<K, Integer> mData = new HashMap<>();
        private K max;
        private int maxFreq;

        void addDataPoint(K key) {
            addDataPoint(key, 1);
        }

        public void addDataPoint(K key, int freq) {
            Integer dp = mData.get(key);
            if (dp != null) {
                dp += freq;
            } else {
                dp = freq;
            }

            mData.put(key, dp);

            // A strict comparison means a key that only ties the current maximum does not replace
            // it. For example, adding A, B, B, A leaves max B with maxFreq 2.
            if (dp > maxFreq) {
                maxFreq = dp;
                max = key;
            }
        }

        public K getMax() {
            return max;
        }

        public int getMaxFreq() {
            return maxFreq;
        }

        /**
         * Returns the live map, so changes made through it bypass the max tracking.
         */
        public Map<K, Integer> getData() {
            return mData;
        }
    }
}
