package com.search.gurbani.views.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

/**
 * The in-app Gurmukhi keyboard view: a keyboard view that knows the language it types and the
 * phone pad it shows for number fields.
 */
@SuppressWarnings("deprecation")
public class GurmukhiKeyboardView extends GurmukhiKeyboardBaseView {

    /** Symbol keys drawn in the regular colours. */
    private static final int SYMBOL_COLOR_SCHEME_REGULAR = 0;

    private KeyBoardLanguage mLanguage = KeyBoardLanguage.NATIVE_LANGUAGE;
    private GurmukhiKeyboard mPhoneKeyboard;

    public GurmukhiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GurmukhiKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the language the keys type, and redraws them.
     */
    public void setFont(KeyBoardLanguage language) {
        mLanguage = language;
        invalidateAllKeys();
    }

    public void setPhoneKeyboard(GurmukhiKeyboard phoneKeyboard) {
        mPhoneKeyboard = phoneKeyboard;
    }

    /**
     * On the phone pad a long press on 0 types '+'.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // The keyboard is compared by identity, so only the instance given to setPhoneKeyboard
        // counts. key.codes[0] requires the key to have at least one code.
        if (getKeyboard() == mPhoneKeyboard && key.codes[0] == '0' && getOnKeyboardActionListener() != null) {
            // keyCodes is null here, so listeners must accept a null array.
            getOnKeyboardActionListener().onKey('+', null);
            // Returning true marks the long press as handled, so the platform view opens no popup
            // for it.
            return true;
        }
        return super.onLongPress(key);
    }

    public int getSymbolColorScheme() {
        return SYMBOL_COLOR_SCHEME_REGULAR;
    }
}
