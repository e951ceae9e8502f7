/*
 * Polls the metadata of a non-local stream on a background timer and reports changes. start()
 * schedules a task that, on each run, opens a fresh retriever on the item's URI, reads a field
 * map, and compares five keys with the cached map while holding the wrapper's monitor. Each
 * changed field, and then the whole map, goes as a message to mHandler, which calls the listener
 * on the handler's thread. Changes also update the item's title, artist, info and bitrate and post
 * an OnMusicItemsStateChangedEvent. Set the listener before start(); stop() or another start()
 * cancels the timer and clears the cache.
 */
package com.search.gurbani.media.player.visualizer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.common.util.concurrent.ListenableFuture;
import com.search.gurbani.media.player.MusicRetriever;
import com.search.gurbani.media.player.events.OnMusicItemsStateChangedEvent;
import com.search.gurbani.util.MutableBoolean;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

public class MediaMetadataRetrieverWrapper {
    // metadata keys, same values as in android.media.MediaMetadataRetriever
    private static final int METADATA_KEY_ALBUM = 1;
    private static final int METADATA_KEY_ARTIST = 2;
    private static final int METADATA_KEY_GENRE = 6;
    private static final int METADATA_KEY_TITLE = 7;
    private static final int METADATA_KEY_BITRATE = 20;

    /**
     * Message what codes: one for the full snapshot and one per field, so pending messages of each
     * type can be removed on their own.
     */
    private static final int MESSAGE_TYPE_ALL = 1;
    private static final int MESSAGE_TYPE_ALBUM = 2;
    private static final int MESSAGE_TYPE_TITLE = 3;
    private static final int MESSAGE_TYPE_ARTIST = 4;
    private static final int MESSAGE_TYPE_GENRE = 5;
    private static final int MESSAGE_TYPE_BITRATE = 6;

    /**
     * Cached result of the class lookup, where null means not yet checked; being static, it is
     * shared by every instance.
     */
    private static Boolean isNativeMediaRetrieverSupported;
    /**
     * Last value seen for each of the five polled keys. It is read and written only while holding
     * the wrapper's monitor, and it is cleared on stop, on restart and on retrieval failure, so
     * the next pass reports every field as new.
     */
    @SuppressLint("UseSparseArrays")
    final Map<Integer, String> mMetaDataSparseArray = new HashMap<>();
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the wrapper, so listener callbacks run on that thread.
     */
    final Handler mHandler = new MyHandler(this);
    /**
     * Non-null only while polling. The task checks it before posting, so once stop() nulls it
     * under the same monitor no further messages are sent.
     */
    Timer mCTimer = null;
    private TimerTask mTimerTask = null;
    private OnDataCaptureListener mListener;
    /**
     * Initial delay and period in milliseconds, passed to Timer.schedule by start().
     */
    private long mDelay;
    private long mCountDownInterval;

    public MediaMetadataRetrieverWrapper(long delay, long countDownInterval) {
        // Every construction clears the shared static flag, so the next support check repeats
        // the class lookup.
        isNativeMediaRetrieverSupported = null;
        this.mDelay = delay;
        this.mCountDownInterval = countDownInterval;
    }

    /**
     * Looks up the platform class once and caches the answer. A failed lookup stores false, so
     * later calls return false without retrying until a new wrapper resets the flag.
     */
    public static boolean isNativeMediaRetrieverSupported() {
        try {
            if (isNativeMediaRetrieverSupported == null) {
                Class.forName("android.media.MediaMetadataRetriever");
                isNativeMediaRetrieverSupported = true;
            }
        } catch (Exception e) {
            isNativeMediaRetrieverSupported = false;
        }
        return isNativeMediaRetrieverSupported;
    }

    /**
     * Returns the Old implementation when the platform class is missing, when the caller forces
     * it, or when constructing the New one throws; otherwise it returns the New one.
     */
    static IMediaMetadataRetriever initRetrieverIfNeeded(boolean ignoreNativeSupport) {
        if (!isNativeMediaRetrieverSupported() || ignoreNativeSupport) {
            return new MediaMetadataRetrieverOld();
        }
        try {
            return new MediaMetadataRetrieverNew();
        } catch (Exception e) {
            return new MediaMetadataRetrieverOld();
        }
    }

    /**
     * One-shot read used outside the timer. The retriever is pointed at the item's URI on the
     * calling thread with an empty header map, and the field map comes back as a future from its
     * executor-based read.
     */
    public static ListenableFuture<Map<Integer, String>> retrieveMetadata(MusicRetriever.Item item, ExecutorService executor) {
        IMediaMetadataRetriever metaDatRetriever = initRetrieverIfNeeded(false);
        metaDatRetriever.setDataSource(item.getURI().toString(), new HashMap<>());
        return metaDatRetriever.retrieveMetadata(executor);
    }

    /**
     * Does nothing for a null or LOCAL_CONTENT item, leaving any running timer untouched.
     * Otherwise it cancels any previous timer and task and clears the cache before creating a new
     * daemon timer, so one wrapper never runs two pollers at once.
     */
    public synchronized void start(MusicRetriever.Item item) {
        if (item != null && MusicRetriever.MusicType.LOCAL_CONTENT != item.getItemContentType()) {
            if (null != mCTimer) {
                mTimerTask.cancel();
                mCTimer.cancel();
                mTimerTask = null;
                mCTimer = null;
                mMetaDataSparseArray.clear();
            }
            mCTimer = new Timer("MetaDataCollectionTimer", true);
            mTimerTask = new TimerTask() {
                // Set after the first failure, so every later run of this task uses the Old
                // implementation.
                boolean ignoreNativeSupport = false;

                private void retrieveMetadata(final MusicRetriever.Item item, IMediaMetadataRetriever metaDatRetriever) {
                    Map<Integer, String> metaDataMap = metaDatRetriever.retrieveMetadata();
                    MutableBoolean isNewDataSet = new MutableBoolean(false);

                    // Held across the whole comparison so that stop() or start() cannot clear the
                    // cache or null the timer partway through.
                    synchronized (MediaMetadataRetrieverWrapper.this) {
                        Stream.of(METADATA_KEY_ALBUM, METADATA_KEY_TITLE, METADATA_KEY_BITRATE,
                                        METADATA_KEY_ARTIST, METADATA_KEY_GENRE)
                                .forEach(metaDataKey -> {

                                    final String metaValue = metaDataMap.get(metaDataKey);
                                    final String value = mMetaDataSparseArray.get(metaDataKey);

                                    // A key counts as changed when the cached value is null or
                                    // differs, so a key missing from the stream reports as changed
                                    // on every pass. Example: cached title "A" and new title "B"
                                    // stores "B" and queues a title message.
                                    if (value == null || !value.equals(metaValue)) {
                                        mMetaDataSparseArray.put(metaDataKey, metaValue);
                                        isNewDataSet.setValue(true);
                                        switch (metaDataKey) {
                                            case METADATA_KEY_BITRATE:
                                                // Removing pending messages of the same type leaves
                                                // at most one queued per field, and it holds the
                                                // newest value.
                                                mHandler.removeMessages(MESSAGE_TYPE_BITRATE);
                                                // Bitrate is the only field copied onto the item
                                                // inside this loop; title and artist are applied
                                                // after it.
                                                item.setBitrate(metaValue);
                                                if (null != mCTimer) {
                                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_BITRATE,
                                                            metaDataKey, -1, metaValue));
                                                }
                                                break;
                                            case METADATA_KEY_GENRE:
                                                mHandler.removeMessages(MESSAGE_TYPE_GENRE);
                                                if (null != mCTimer) {
                                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_GENRE,
                                                            metaDataKey, -1, metaValue));
                                                }
                                                break;
                                            case METADATA_KEY_TITLE:
                                                mHandler.removeMessages(MESSAGE_TYPE_TITLE);
                                                if (null != mCTimer) {
                                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_TITLE,
                                                            metaDataKey, -1, metaValue));
                                                }
                                                break;
                                            case METADATA_KEY_ARTIST:
                                                mHandler.removeMessages(MESSAGE_TYPE_ARTIST);
                                                if (null != mCTimer) {
                                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_ARTIST,
                                                            metaDataKey, -1, metaValue));
                                                }
                                                break;
                                            case METADATA_KEY_ALBUM:
                                                mHandler.removeMessages(MESSAGE_TYPE_ALBUM);
                                                if (null != mCTimer) {
                                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_ALBUM,
                                                            metaDataKey, -1, metaValue));
                                                }
                                                break;
                                        }
                                    }
                                });
                        if (isNewDataSet.booleanValue()) {
                            // The same replace-pending rule applies to the full map. The payload
                            // is an unmodifiable copy, so the handler's thread sees a snapshot
                            // that the timer thread cannot change later.
                            mHandler.removeMessages(MESSAGE_TYPE_ALL);
                            if (null != mCTimer) {
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_ALL, -1, -1,
                                        Collections.unmodifiableMap(new HashMap<>(mMetaDataSparseArray))));
                            }
                            // Builds the display info from the trimmed title and artist. Example:
                            // title " Song " with artist "Band" gives info "Song - Band"; artist
                            // "Band" with no title gives "Band"; a blank artist leaves title,
                            // artist and info as they were.
                            final String serverTitle = mMetaDataSparseArray.get(METADATA_KEY_TITLE);
                            String currSongName = "";
                            String serverName = "";
                            if (serverTitle != null) {
                                serverName = serverTitle.trim();
                            }
                            String currentArtist = null;
                            final String songArtist = mMetaDataSparseArray.get(METADATA_KEY_ARTIST);
                            if (songArtist != null) {
                                currentArtist = songArtist.trim();
                            }
                            if (currentArtist != null && currentArtist.length() > 0) {
                                if (serverName.length() > 0) {
                                    currSongName = serverName + " - " + currentArtist;
                                    item.setTitle(serverName);
                                    item.setArtist(currentArtist);
                                } else {
                                    item.setArtist(currentArtist);
                                    currSongName = currentArtist;
                                }
                            }
                            if (currSongName.length() > 0) {
                                item.setInfo(currSongName);
                            }

                            // Posted on the timer thread, still inside the monitor, whenever any
                            // field changed.
                            EventBus.getDefault().post(new OnMusicItemsStateChangedEvent(item));
                        }

                    }
                }

                @Override
                public void run() {
                    // Each run uses a new retriever and releases it on both the success and the
                    // failure path.
                    final IMediaMetadataRetriever metaDatRetriever = initRetrieverIfNeeded(ignoreNativeSupport);
                    try {
                        metaDatRetriever.setDataSource(item.getURI().toString(), new HashMap<>());
                        retrieveMetadata(item, metaDatRetriever);
                    } catch (final Throwable e) {
                        try {
                            synchronized (MediaMetadataRetrieverWrapper.this) {
                                mMetaDataSparseArray.clear();
                            }
                            ignoreNativeSupport = true;
                        } finally {
                            metaDatRetriever.release();
                        }
                        return;
                    }

                    metaDatRetriever.release();
                }
            };
            // Fixed-delay repetition: the first run comes after mDelay ms, and each later run
            // comes mCountDownInterval ms after the previous one actually ran.
            mCTimer.schedule(mTimerTask, mDelay, mCountDownInterval);
        }
    }

    /**
     * Cancels the task and timer, purges cancelled tasks and clears the cache; messages already
     * queued on mHandler are still delivered.
     */
    public synchronized void stop() {

        if (null != mCTimer) {
            mTimerTask.cancel();
            mCTimer.cancel();
            mCTimer.purge();
            mTimerTask = null;
            mCTimer = null;
            mMetaDataSparseArray.clear();
        }
    }

    /**
     * Runs on the handler's thread. For single-field messages arg1 carries the metadata key; with
     * no listener set, messages are dropped.
     */
    private void handleMessage(Message msg) {
        if (null != mListener && MESSAGE_TYPE_ALL == msg.what) {
            mListener.onMetaChanged((Map<Integer, String>) msg.obj);
        } else if (null != mListener &&
                (MESSAGE_TYPE_ALBUM == msg.what || MESSAGE_TYPE_ARTIST == msg.what || MESSAGE_TYPE_BITRATE == msg.what ||
                        MESSAGE_TYPE_GENRE == msg.what || MESSAGE_TYPE_TITLE == msg.what)) {
            mListener.onMetaChanged(msg.arg1, (String) msg.obj);
        }
    }

    public void setOnDataChangedListener(OnDataCaptureListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives metadata on the handler's thread. Only the full-map method must be implemented,
     * because the per-field one defaults to doing nothing.
     */
    public interface OnDataCaptureListener {
        /**
         * Method called on getting a single metadata field.
         */
        default void onMetaChanged(int fieldKey, String value) {
        }

        /**
         * Method called on getting the full set of metadata.
         */
        void onMetaChanged(Map<Integer, String> metaData);
    }

    /**
     * Holds the wrapper through a WeakReference so queued messages do not keep it reachable; once
     * it is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MediaMetadataRetrieverWrapper> mParentClass;

        MyHandler(MediaMetadataRetrieverWrapper parentClass) {
            mParentClass = new WeakReference<>(parentClass);
        }

        @Override
        public void handleMessage(Message msg) {
            final MediaMetadataRetrieverWrapper parentClass = mParentClass.get();
            if (parentClass != null) {
                parentClass.handleMessage(msg);
            }

        }
    }

}
