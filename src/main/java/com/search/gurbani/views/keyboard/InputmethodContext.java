package com.search.gurbani.views.keyboard;

import android.app.Activity;

/**
 * Provides support to talk back to softkeyboard methods
 */
public interface InputmethodContext {
    /**
     * Lets the input method hold the keyboard view that is now active.
     */
    void setKeyboardView(GurmukhiKeyboardView gurmukhiKeyboardView);

    GurmukhiKeyboardBaseView.OnKeyboardActionListener getOnKeyboardActionListener();

    Activity getActivity();

    /**
     * Tells whether key preview pop-ups should be shown.
     */
    boolean isPopUpEnabled();
}
