package com.search.gurbani.media.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 *  This class abstract away common functionality for managing batch of information.
 *  Concrete implementations specify how each batch is fetched.
 *
 */
public abstract class BatchLoader {
    public Context mContext;
    private final Handler mHandler;
    private final int mBatchSize;
    private volatile String mNextPageToken = null;
    /*
     * Whether the last fetch succeeded; after a failure we try to load again.
     */
    private volatile boolean isLastFetchSuccessful = false;

    /**
     * Guards mNextPageToken and isLastFetchSuccessful as a pair; subclasses can see it because the
     * field is protected.
     */
    protected ReentrantLock mLock = new ReentrantLock();

    /**
     * Constructor using the default batch size.
     * @param context The execution context in which this BatchLoader runs. Expected to be
     *                initialized by calling activity.
     * @param handler The handler which will be used for sending the message back to the caller.
     */
    public BatchLoader(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mBatchSize = 25;

        // Called from the constructor, so a subclass override runs before the subclass's own
        // fields are initialized.
        init();
    }

    /**
     * A constructor with an explicitly defined batch size.
     * @param context The execution context in which this BatchLoader runs. Expected to be
     *                initialized by calling activity.
     * @param handler The handler which will be used for sending the message back to the caller.
     * @param batchSize The size of the batch. Values <= 0 fall back to the default size.
     */
   public BatchLoader(Context context, Handler handler, int batchSize) {
        mContext = context;
        mHandler = handler;
        // Zero or a negative size would make fetchBatch's positive-size rule fail, so it falls
        // back to 25.
        mBatchSize = (batchSize <= 0 ? 25 : batchSize);

        init();
    }

    /**
     * Initialize the loader before using it.
     */
    public void init() {
        mLock.lock();
        try {
            mNextPageToken = null;
            isLastFetchSuccessful = false;
        }
        finally {
            mLock.unlock();
        }
    }

    /**
     * Check if more pages are available.
     * @return true if more pages can be fetched. False if there is no more page left to fetch.
     */
    public boolean hasMore() {
         boolean hasMore = false;
         mLock.lock();
         try {
             hasMore = (mNextPageToken != null);
         }
         finally {
             mLock.unlock();
         }

         // After a successful fetch only a next page token means more data;
         // an unsuccessful fetch is always tried again.
         return isLastFetchSuccessful ? hasMore : true;
    }

    /**
     * Fetch the next batch of information.
     * @param eTags previously used etags.
     */
    public void fetchNextBatch(final String[] eTags) {
        if (hasMore()) {
            // Each call gets its own counter starting at 1, so a failed fetch is retried exactly
            // once before BATCH_FAILED is sent.
            final AtomicInteger retryOnErrorCount = new AtomicInteger(1);

            // Runs on whatever thread fetchBatch calls back on; the result reaches the caller only
            // through mHandler's looper.
            OnSuccessListener successListener = batch -> {
                Bundle data = new Bundle();
                Message msg = mHandler.obtainMessage();
                data.putSerializable(BATCH_RESULTS_KEY, batch);
                msg.what = BATCH_COMPLETED;

                // The flag and token are updated together under the lock so hasMore() never sees a
                // new token paired with a stale success flag.
                mLock.lock();
                try {
                    isLastFetchSuccessful = true;
                    // A null token from the last page makes hasMore() false from now on, until
                    // init() resets the loader.
                    mNextPageToken = batch.nextPageToken;
                } finally {
                    mLock.unlock();
                }

                msg.setData(data);
                msg.sendToTarget();
            };

            OnErrorListener errorListener =
                new OnErrorListener() {
                @Override
                public void onError(int errorCode, Throwable t) {

                    // The counter goes 1 to 0 on the first error, so it retries; the second error
                    // takes it to -1 and reports failure.
                    if (retryOnErrorCount.decrementAndGet() >= 0) {
                        /* We have to retry. */
                        fetchBatch(mBatchSize, mNextPageToken, eTags,
                                successListener, this);
                    }
                    else {
                        mLock.lock();
                        try {
                            // Leaving the flag false makes hasMore() return true, so the next
                            // fetchNextBatch call tries the same page again.
                            isLastFetchSuccessful = false;
                        }
                        finally {
                            mLock.unlock();
                        }
                        Bundle data = new Bundle();
                        Message msg = mHandler.obtainMessage();
                        data.putSerializable(BATCH_FETCH_THROWABLE_KEY, t);
                        msg.what = BATCH_FAILED;
                        msg.setData(data);
                        msg.sendToTarget();
                    }
                }
            };

            fetchBatch(mBatchSize, mNextPageToken, eTags,
                    successListener, errorListener);
        }
        else {
            // hasMore() is false only after a success with a null token, so this check always
            // passes here and NO_MORE_DATA_FETCH is sent on every call past the end.
            if (mNextPageToken == null) {
                Message msg = mHandler.obtainMessage();
                msg.what = NO_MORE_DATA_FETCH;
                msg.sendToTarget();
            }
        }
    }

    /**************************************** PLUGGABLE METHODS ****************************************/

    /**
     * Load the next batch of information.
     * @param batchSize The batch size. Must be always positive.
     * @param pageToken The pageToken or null if first page request.
     * @param eTags The etags if any.
     * @param successListener The listener for successful fetch.
     * @param errorListener The listener for fetch failure.
     */
    abstract protected void fetchBatch(final int batchSize, final String pageToken,
                                    final String[] eTags,
                                    OnSuccessListener successListener,
                                    OnErrorListener errorListener);

    /*
     * A generic batch class supplied by this BatchLoader.
     * V is the serializable type of the items in the batch.
     */
    public static class Batch<V extends Serializable> implements Serializable {
        /**
         * This field is marked non-final so that the concrete implementations can lazily read
         *    and update them.
         */
        public List<V> lazilyLoadedItems;

        /**
         * A null nextPageToken marks this batch as the last one.
         */
        public String nextPageToken = null;
        public String prevPageToken = null;
        public int fetchedCount = 0;
        public int totalCount = 0;
    }

    /**
     * The interface to be implemented by all the callers for this BatchLoader on maintaining
     *    the listeners.
     */
    public interface OnSuccessListener {
        /**
         * Called on successfully fetching a batch.
         *
         * @param batch The lazily loaded batch.
         */
        void onSuccess(Batch<? extends Serializable> batch);
    }

    /**
     * The interface to be implemented by all the callers for this BatchLoader for maintaining
     *    listeners for the failures encountered.
     */
    public interface OnErrorListener {
        /**
         * Called when there is an error.
         * @param errorCode The error code of the failure.
         * @param e  The actual exception causing the failure.
         */
        void onError(int errorCode, Throwable e);
    }

    /* Message codes sent to the handler. */
    final public static int BATCH_COMPLETED = 0x00000000;
    final public static int BATCH_FAILED  = 0x00000001;
    final public static int NO_MORE_DATA_FETCH = 0x00000002;

    /* Common datum for the message data keys used in the message. */
    final public static String BATCH_RESULTS_KEY = "BatchResultsKey";
    final public static String BATCH_FETCH_THROWABLE_KEY = "BatchFetchThrowableKey";
}
