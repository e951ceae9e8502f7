package com.search.gurbani.views.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import java.util.List;

/**
 * A keyboard layout (from an xml resource) of the in-app keyboard: shift that can be held
 * (locked), an enter key labelled for the field's action and a space key that names the input
 * language.
 */
@SuppressWarnings("deprecation")
public class GurmukhiKeyboard extends Keyboard {
    /**
     * Key codes are the characters the keys type: enter is '\n' (10), space is ' ' (32).
     */
    private static final int KEYCODE_ENTER = '\n';
    private static final int KEYCODE_SPACE = ' ';

    private Key mEnterKey;
    private Key mSpaceKey;
    private Key mShiftKey;
    /**
     * Stays -1 when the layout has no space key.
     */
    private int mSpaceKeyIndex = -1;
    private boolean mShiftLocked;
    private LanguageSwitcher mLanguageSwitcher;
    private boolean mHasVoiceButton;
    private boolean mIsAutoCompletionActive;
    private boolean mIsBlackSymbols;

    public GurmukhiKeyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    public GurmukhiKeyboard(Context context, int xmlLayoutResId, int mode) {
        super(context, xmlLayoutResId, mode);
        final List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            final Key key = keys.get(i);
            // Keys with no codes are skipped, so codes[0] can be read below.
            if (key.codes.length == 0) {
                continue;
            }
            // When several keys share a code, the last one in the layout wins.
            if (key.codes[0] == KEYCODE_ENTER) {
                mEnterKey = key;
            } else if (key.codes[0] == KEYCODE_SPACE) {
                mSpaceKey = key;
                mSpaceKeyIndex = i;
            } else if (key.codes[0] == KEYCODE_SHIFT) {
                mShiftKey = key;
            }
        }
    }

    /**
     * Called when a touched key is let go: no key stays drawn pressed.
     */
    public void keyReleased() {
        for (Key key : getKeys()) {
            key.pressed = false;
        }
    }

    /**
     * Lets the shift key stay on (caps lock) instead of applying to one key only.
     */
    public void enableShiftLock() {
        if (mShiftKey != null) {
            mShiftKey.sticky = true;
        }
    }

    public void setShiftLocked(boolean shiftLocked) {
        mShiftLocked = shiftLocked;
        if (mShiftKey != null) {
            mShiftKey.on = shiftLocked;
        }
        // Locking also shifts. Unlocking does not unshift; that is left to setShifted(false).
        if (shiftLocked) {
            setShifted(true);
        }
    }

    public boolean isShiftLocked() {
        return mShiftLocked;
    }

    @Override
    public boolean setShifted(boolean shiftState) {
        // Leaving shift drops the lock too, so a lock never outlives the shift.
        if (!shiftState) {
            mShiftLocked = false;
            if (mShiftKey != null) {
                mShiftKey.on = false;
            }
        }
        return super.setShifted(shiftState);
    }

    /**
     * Labels the enter key with the field's action (Go, Next, Done, Search, Send).
     */
    public void setImeOptions(Context context, Resources resources, int mode, int imeOptions) {
        if (mEnterKey == null) {
            return;
        }
        final String label;
        // IME_FLAG_NO_ENTER_ACTION stays in the mask, so a field that sets it matches no case and
        // gets "Enter". For example, IME_ACTION_DONE with that flag shows "Enter".
        switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                label = "Go";
                break;
            case EditorInfo.IME_ACTION_NEXT:
                label = "Next";
                break;
            case EditorInfo.IME_ACTION_DONE:
                label = "Done";
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                label = "Search";
                break;
            case EditorInfo.IME_ACTION_SEND:
                label = "Send";
                break;
            default:
                label = "Enter";
                break;
        }
        mEnterKey.label = label;
        // The icon is dropped so that only the label shows.
        mEnterKey.icon = null;
    }

    public void setVoiceMode(boolean hasVoiceButton, boolean hasVoice) {
        // Both must hold: the voice button counts only when voice input is available.
        mHasVoiceButton = hasVoiceButton && hasVoice;
    }

    public void setColorOfSymbolIcons(boolean isAutoCompletion, boolean isBlack) {
        mIsAutoCompletionActive = isAutoCompletion;
        mIsBlackSymbols = isBlack;
    }

    /**
     * The space key names the language that is typed.
     */
    public void setLanguageSwitcher(LanguageSwitcher switcher, boolean isAutoCompletion, boolean isBlackSymbol) {
        mLanguageSwitcher = switcher;
        setColorOfSymbolIcons(isAutoCompletion, isBlackSymbol);
        // The space label depends on the switcher, so it is set again whenever the switcher
        // changes.
        updateSpaceKeyLabel();
    }

    private void updateSpaceKeyLabel() {
        if (mSpaceKey == null || mLanguageSwitcher == null) {
            return;
        }
        // Punjabi and Hindi get fixed labels. Any other language shows its locale's display name,
        // written in the device's default language.
        switch (mLanguageSwitcher.getCurrentLanguageType()) {
            case PUNJABI_LANGUAGE:
                mSpaceKey.label = "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40";
                break;
            case HINDI_LANGUAGE:
                mSpaceKey.label = "\u0939\u093f\u0928\u094d\u0926\u0940";
                break;
            default:
                mSpaceKey.label = mLanguageSwitcher.getInputLocale().getDisplayLanguage();
                break;
        }
    }

    /**
     * Records whether completions are being offered; returns the index of the key to redraw (the
     * space key), or -1.
     */
    public int onAutoCompletionStateChanged(boolean isAutoCompletion) {
        mIsAutoCompletionActive = isAutoCompletion;
        updateSpaceKeyLabel();
        // Returns the index even when the label did not change.
        return mSpaceKeyIndex;
    }
}
