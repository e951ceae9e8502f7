package com.search.gurbani.views.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Input method helpers.
 */
public final class GurmukhiIMEUtil {

    private GurmukhiIMEUtil() {
    }

    /**
     * Whether the user has more than one input method enabled (so that a picker makes sense).
     */
    public static boolean hasMultipleEnabledIMEs(Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input service counts as a single method, so no picker is offered.
        return imm != null && imm.getEnabledInputMethodList().size() > 1;
    }

    /**
     * The last characters typed, with where on the keyboard each was touched.
     */
    public static final class RingCharBuffer {
        /**
         * Holds at most 64 characters; once full, each push overwrites the oldest entry.
         */
        private static final int BUFFER_SIZE = 64;
        private static final RingCharBuffer sInstance = new RingCharBuffer();

        private final char[] mChars = new char[BUFFER_SIZE];
        private final int[] mXs = new int[BUFFER_SIZE];
        private final int[] mYs = new int[BUFFER_SIZE];
        /**
         * mEnd is the slot the next push writes; mLength counts filled slots and never exceeds
         * BUFFER_SIZE.
         */
        private int mEnd;
        private int mLength;

        private RingCharBuffer() {
        }

        public static RingCharBuffer getInstance() {
            return sInstance;
        }

        public synchronized void push(char c, int x, int y) {
            mChars[mEnd] = c;
            mXs[mEnd] = x;
            mYs[mEnd] = y;
            // Wraps: after slot 63 the next push goes to slot 0.
            mEnd = (mEnd + 1) % BUFFER_SIZE;
            if (mLength < BUFFER_SIZE) {
                mLength++;
            }
        }
    }

    /**
     * Retries for allocations that ran out of memory: collects garbage, then waits a little before
     * each further try, and gives up after a few.
     */
    public static final class GCUtils {
        private static final String TAG = "GCUtils";
        private static final int GC_TRY_COUNT = 2;
        private static final long GC_INTERVAL = 1000;
        private static final GCUtils sInstance = new GCUtils();

        private int mGCTryCount;

        private GCUtils() {
        }

        public static GCUtils getInstance() {
            return sInstance;
        }

        public synchronized void reset() {
            mGCTryCount = 0;
        }

        /**
         * True when the allocation should be tried again.
         */
        public synchronized boolean tryGCOrWait(String metaData, Throwable t) {
            // Garbage is collected only on the first try after a reset; later tries just wait.
            if (mGCTryCount == 0) {
                System.gc();
            }
            // With GC_TRY_COUNT 2, the first two calls return true after a one second wait and the
            // third gives up. The count only goes back to zero through reset().
            if (++mGCTryCount > GC_TRY_COUNT) {
                GurmukhiImeLogger.logOnException(metaData, t);
                return false;
            }
            try {
                // The lock on this object is held while sleeping, so other callers wait behind it.
                Thread.sleep(GC_INTERVAL);
                return true;
            } catch (InterruptedException e) {
                android.util.Log.e(TAG, "Sleep was interrupted.");
                GurmukhiImeLogger.logOnException(metaData, t);
                return false;
            }
        }
    }
}
