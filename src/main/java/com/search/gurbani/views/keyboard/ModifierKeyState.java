package com.search.gurbani.views.keyboard;

/**
 * The state of a modifier key (shift, symbols) on a keyboard that tells touches apart: released,
 * pressed alone, or held while another key was pressed (momentary use).
 */
class ModifierKeyState {
    private static final int RELEASING = 0;
    private static final int PRESSING = 1;
    private static final int MOMENTARY = 2;

    private int mState = RELEASING;

    public void onPress() {
        mState = PRESSING;
    }

    /**
     * Release resets the state, so isMomentary() must be read before onRelease().
     */
    public void onRelease() {
        mState = RELEASING;
    }

    /**
     * Another key pressed while this one is held makes its use momentary.
     */
    public void onOtherKeyPressed() {
        // Only a press seen while this key is held counts. A key pressed after release leaves the
        // state as released.
        if (mState == PRESSING) {
            mState = MOMENTARY;
        }
    }

    public boolean isMomentary() {
        return mState == MOMENTARY;
    }
}
