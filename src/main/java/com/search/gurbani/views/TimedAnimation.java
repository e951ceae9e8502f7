package com.search.gurbani.views;

/**
 * A fixed-length animation clock for the calendar views: started at a time (uptime millis), it
 * gives how far it has run as a fraction from 0 to 1.
 */
class TimedAnimation {
    private final long mStartTime;
    private final float mDuration;

    TimedAnimation(long startTime, float duration) {
        mStartTime = startTime;
        mDuration = duration;
    }

    float getFraction(long currentTime) {
        // A zero or negative duration counts as done at once, which also avoids dividing by zero.
        if (mDuration <= 0) {
            return 1f;
        }
        // Example: start 1000 and duration 300 at time 1150 give 0.5. Times before the start give
        // 0.
        return Math.max(0f, Math.min(1f, (currentTime - mStartTime) / mDuration));
    }

    boolean isFinished(long currentTime) {
        return currentTime - mStartTime >= mDuration;
    }
}
