package com.search.gurbani.views.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The keyboard view: draws the keys of a Keyboard and reports key presses, with where the key was
 * touched, to its OnKeyboardActionListener.
 */
@SuppressWarnings("deprecation")
public class GurmukhiKeyboardBaseView extends KeyboardView {

    /**
     * The language the keys type: the system's own, Gurmukhi (Punjabi) or Hindi.
     */
    public enum KeyBoardLanguage {
        NATIVE_LANGUAGE, PUNJABI_LANGUAGE, HINDI_LANGUAGE
    }

    /**
     * Receives the keyboard's events.
     */
    public interface OnKeyboardActionListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        /**
         * A key was typed: its code, the codes of the key (its own first), and where it was
         * touched.
         */
        void onKey(int primaryCode, int[] keyCodes, int x, int y);

        void onText(CharSequence text);

        void swipeLeft();

        void swipeRight();

        void swipeDown();

        void swipeUp();

        void onCancel();
    }

    /**
     * Position of the latest touch event in view pixels; -1 until the first touch.
     */
    private int mLastTouchX = -1;
    private int mLastTouchY = -1;

    public GurmukhiKeyboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GurmukhiKeyboardBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardActionListener(final OnKeyboardActionListener listener) {
        // The platform listener gets no touch position, so it is wrapped to add the last one. Null
        // clears the listener. onCancel has no platform counterpart and is never called from here.
        super.setOnKeyboardActionListener(listener == null ? null : new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
                listener.onPress(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                listener.onRelease(primaryCode);
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // x and y come from the latest event seen. keyCodes can be null, as with the phone
                // pad's long press on 0.
                listener.onKey(primaryCode, keyCodes, mLastTouchX, mLastTouchY);
            }

            @Override
            public void onText(CharSequence text) {
                listener.onText(text);
            }

            @Override
            public void swipeLeft() {
                listener.swipeLeft();
            }

            @Override
            public void swipeRight() {
                listener.swipeRight();
            }

            @Override
            public void swipeDown() {
                listener.swipeDown();
            }

            @Override
            public void swipeUp() {
                listener.swipeUp();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Recorded before the platform view handles the event, so an onKey raised while handling
        // it sees this position.
        mLastTouchX = (int) me.getX();
        mLastTouchY = (int) me.getY();
        return super.onTouchEvent(me);
    }

    /**
     * Shift held on: the shift key shows locked and every letter types its shifted form.
     */
    public void setShiftLocked(boolean shiftLocked) {
        final Keyboard keyboard = getKeyboard();
        // Keyboards of other types have no lock and are left as they are.
        if (keyboard instanceof GurmukhiKeyboard) {
            ((GurmukhiKeyboard) keyboard).setShiftLocked(shiftLocked);
            invalidateAllKeys();
        }
    }

    /**
     * Whether touches on the keyboard are told apart per finger, so that shift can be held while
     * another key is typed. The platform keyboard view handles one key at a time.
     */
    public boolean hasDistinctMultitouch() {
        return false;
    }
}
