package com.search.gurbani.views.keyboard;

import android.util.Log;

/**
 * Counts what is typed on the in-app keyboard during a session (characters, deletes) and logs the
 * counts when the session is committed, with any error the keyboard ran into.
 */
public final class GurmukhiImeLogger {
    private static final String TAG = "GurmukhiIme";

    /**
     * The counts are static and shared by every keyboard. The increments and commit() synchronize
     * on the class, so no count is lost.
     */
    private static int sInputChars;
    private static int sDeletes;

    private GurmukhiImeLogger() {
    }

    public static synchronized void logOnInputChar() {
        sInputChars++;
    }

    public static synchronized void logOnDelete() {
        sDeletes++;
    }

    public static void logOnException(String metaData, Throwable e) {
        Log.e(TAG, "Exception: " + metaData, e);
    }

    public static void logOnWarning(String warning) {
        Log.w(TAG, warning);
    }

    /**
     * Logs the counts of the session and starts new ones.
     */
    public static synchronized void commit() {
        // A session with nothing typed logs nothing, but its counts are still cleared.
        if (sInputChars > 0 || sDeletes > 0) {
            Log.i(TAG, "Session: " + sInputChars + " characters typed, " + sDeletes + " deleted");
        }
        sInputChars = 0;
        sDeletes = 0;
    }
}
