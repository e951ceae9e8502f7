/*
 * Adapter for a list that grows in batches. initiateFetch resets the loader and asks for the first
 * batch; scrolling to the last row asks for the next one, and the mCanScroll flag blocks repeat
 * requests while a batch is pending. Results arrive as messages on mPrivateHandler. A ready batch
 * appends its items and unlocks or locks scrolling depending on whether the loader has more, and
 * the outcome goes to the page listener and the refresh listener. Each instance also owns a thread
 * pool and a serial executor that feeds the pool one task at a time; release or finalize shuts the
 * pool down.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.search.gurbani.media.player.BatchLoader;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.views.InfiniteScrollListPageListener;
import com.search.gurbani.views.InfiniteScrollListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseInfiniteScrollListAdapter<E extends Serializable> extends BaseAdapter
        implements InfiniteScrollListView.InfiniteScrollListAdapter {
    /**
     * An interface for a listener to be notified when a data set is changed.
     */
    public interface OnDataRefreshListener {
        /**
         * Notify listeners that the data set has been changed.
         */
        void onRefreshDone(ErrorCode errorCode, boolean hasMore);
    }

    /**
     * Outcome reported to both listeners after each batch message.
     */
    public enum ErrorCode {FAILURE, NO_INTERNET_CONNECTIVITY, SUCCESS};


    protected Context mContext;

    protected InfiniteScrollListPageListener mInfiniteListPageListener;

    protected OnDataRefreshListener mOnDataRefreshListener;

    private final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Pool bounds scale with processor count; for example, 4 processors give 5 core threads and at
     * most 9 threads.
     */
    private final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private final int KEEP_ALIVE = 1;

    /**
     * Private and only appended to, in handleMessage case 0, so neither the loader nor
     * initiateFetch clears items already shown.
     */
    private final ArrayList<E> mLazilyLoadedItems = new ArrayList<E>();

    protected final Handler mPrivateHandler = new MyHandler(this);

    /**
     * Starts false, so scrolling requests nothing until a batch arrives while the loader still has
     * more and unlock is called.
     */
    protected boolean mCanScroll = false;
    
    public BaseInfiniteScrollListAdapter (Context context)  {
        mContext = context;
    }

    /**
     * Always returns 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public int getCount() {
        return mLazilyLoadedItems.size();
    }

    @Override
    public E getItem(int index) {
        return mLazilyLoadedItems.get(index);
    }

    protected abstract BatchLoader getLoader();

    /**
     * The loader is initialised before the first request, and only this first request carries
     * params; later batches from scrolling pass null.
     */
    public void initiateFetch(String[] params) {
        getLoader().init();
        getLoader().fetchNextBatch(params);
    }

    /**
     * Tells the page listener more items are expected, then requests the next batch.
     */
    public void onScrollNext(int totalItemsLoaded) {

        notifyHasMore();
        getLoader().fetchNextBatch(null);
    }

    @Override
    public void setInfiniteListPageListener(InfiniteScrollListPageListener listener) {
        mInfiniteListPageListener = listener;
    }

    public void setOnDataRefreshListener(OnDataRefreshListener onDataRefreshListener) {

        mOnDataRefreshListener = onDataRefreshListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first row 10, 5 rows visible and 15 items, 10 + 5 >= 15 triggers a fetch. lock()
        // runs first so the scroll events that follow cannot issue duplicate requests before the
        // batch message arrives.
        if (view instanceof InfiniteScrollListView) {
            // Check if the last view is visible
            if ((firstVisibleItem + visibleItemCount) >= getCount()) {
                if (mCanScroll) {
                    lock();
                    onScrollNext((firstVisibleItem + visibleItemCount));
                }

            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void notifyEndOfList(ErrorCode errorCode) {

        if (mInfiniteListPageListener != null) {
            mInfiniteListPageListener.endOfList(errorCode);
        }
    }

    public void notifyHasMore() {

        if (mInfiniteListPageListener != null) {
            mInfiniteListPageListener.hasMore();
        }
    }

    public void notifyDataChanged(ErrorCode errorCode, boolean hasMore) {

        if (mOnDataRefreshListener != null) {
            mOnDataRefreshListener.onRefreshDone(errorCode, hasMore);
        }

    }

    public void lock() {
        mCanScroll = false;
    }

    public void unlock() {
        mCanScroll = true;
    }

    public abstract void releaseLoaders();

    private static class MyHandler extends Handler {

        // the adapter is held as a weak reference so that the handler
        // does not keep it from being garbage collected
        private final WeakReference<? extends BaseInfiniteScrollListAdapter< ? >> mAdapter;

        MyHandler(BaseInfiniteScrollListAdapter< ? > view) {
            mAdapter = new WeakReference<BaseInfiniteScrollListAdapter< ? >>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseInfiniteScrollListAdapter< ? > adapter = mAdapter.get();
            if (adapter != null) {
                adapter.handleMessage(msg);
            }
        }
    }
    
    
    /**
     * Runs on the handler's thread. It reads results from the message bundle under fixed keys.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
        // A null batch or null item list is tolerated; the list is left as is, and the listeners
        // are still notified.
        case 0: {
            // batch ready
            final BatchLoader.Batch batch = (BatchLoader.Batch) msg.getData().getSerializable("BatchResultsKey");
            if (batch != null && batch.lazilyLoadedItems != null) {
                mLazilyLoadedItems.addAll(batch.lazilyLoadedItems);
            }
           
            // With nothing left, scrolling stays locked for good and the end of the list is
            // reported as SUCCESS. Otherwise unlocking allows the next scroll to fetch.
            if (!getLoader().hasMore()) {
                lock();
                notifyEndOfList(ErrorCode.SUCCESS);
            } else {
                unlock();
            }
            // notifyDataSetChanged refreshes the list view itself; notifyDataChanged informs the
            // separate refresh listener.
            notifyDataSetChanged();
            notifyDataChanged(ErrorCode.SUCCESS, getLoader().hasMore());
            break;
        }
        // Reports FAILURE to both listeners. The scroll lock set before the request is not
        // released here, so scrolling does not retry until unlock is called.
        case 1: {
            // fetch failed
            final Throwable throwable = (Throwable) msg.getData().getSerializable("BatchFetchThrowableKey");
            notifyEndOfList(ErrorCode.FAILURE);
            notifyDataChanged(ErrorCode.FAILURE, getLoader().hasMore());
            break;
        }
        // Reports success with no more items, without touching the list or the scroll lock.
        case 2: {
            notifyDataChanged(ErrorCode.SUCCESS, false);
            break;
        }

        default:
            break;
        }

    }
    
    /**
     * Each task is wrapped so that, when it finishes, even by throwing, the next queued task is
     * submitted. So at most one task from this executor runs on the pool at a time.
     */
    private class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            final SerialExecutor executor = this;
            mTasks.offer(new Runnable() {

                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        executor.scheduleNext();
                    }

                }
            });
            // If nothing is active, the chain is idle and must be restarted here; otherwise the
            // running task's finally block picks this one up.
            if (mActive == null) {
                scheduleNext();
            }
        }

        /**
         * mActive becomes null when the queue is empty, which lets the next execute call restart
         * the chain.
         */
        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }

        /**
         * Shuts down the whole pool, not just this queue. Tasks submitted afterwards are rejected
         * by the pool.
         */
        public void shutdown() {
            THREAD_POOL_EXECUTOR.shutdown();
        }
    }

    private final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "BatchDownloader #" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded to 128 tasks. ThreadPoolExecutor adds threads beyond the core size only once this
     * queue is full, and rejects work when both the queue and the maximum thread count are used
     * up.
     */
    private final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * A separate pool per adapter instance. Threads above the core size exit after one idle
     * second.
     */
    public final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    private final SerialExecutor mExecutor = new SerialExecutor();

    public void release() {
        mExecutor.shutdown();
    }

    /**
     * Shuts the pool down again during finalisation, in case release was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mExecutor.shutdown();
    }

    
    
}
