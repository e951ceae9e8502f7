/*
 * Chooses, builds and caches the keyboard layouts shown in a GurmukhiKeyboardView, and swaps them
 * as the input mode, symbol state, shift, voice option and theme change. A KeyboardId (layout XML,
 * mode id, shift-lock flag and voice flag) keys a map of soft references. getKeyboard therefore
 * builds a layout only when it was never built or has been reclaimed. setKeyboardMode is the main
 * path: it maps a mode number to an id, fetches that keyboard and installs it in the view, while
 * toggleShift and toggleSymbols move between the letter and symbol sheets. The view itself is
 * inflated by changeGurmukhiKeyboardView, reached from recreateInputView or from a change to the
 * "pref_keyboard_layout" preference.
 */
package com.search.gurbani.views.keyboard;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.InflateException;

import androidx.preference.PreferenceManager;

import com.search.gurbani.ui.R;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class KeyboardSwitcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Indexed by mLayoutId. With a single entry, any stored layout id of 1 or more falls back to
     * index 0.
     */
    private static final int[] THEMES = {
        R.layout.keyboard_input_default
    };

    /**
     * Each layout array pairs a regular sheet at index 0 with a black-background sheet at index 1,
     * and getCharColorId picks between them.
     */
    private static final int[] KBD_PHONE = {
        R.xml.kbd_phone,
        R.xml.kbd_phone_black
    };
    private static final int[] KBD_PHONE_SYMBOLS = {
        R.xml.kbd_phone_symbols,
        R.xml.kbd_phone_symbols_black
    };
    private static final int[] KBD_SYMBOLS = {
        R.xml.kbd_symbols,
        R.xml.kbd_symbols_black
    };
    private static final int[] KBD_SYMBOLS_SHIFT = {
        R.xml.kbd_symbols_shift,
        R.xml.kbd_symbols_shift_black
    };
    private static final int[] KBD_QWERTY = {
        R.xml.kbd_qwerty,
        R.xml.kbd_qwerty_black
    };

    private LanguageSwitcher mLanguageSwitcher;
    /**
     * The two symbol sheet ids that toggleShift compares mCurrentId against. They are rebuilt in
     * makeKeyboards so they follow the current voice and color settings.
     */
    private KeyboardId mSymbolsId;
    private KeyboardId mSymbolsShiftedId;

    private boolean mHasVoice;
    private boolean mVoiceOnPrimary;

    private Locale mInputLocale;
    private boolean mIsAutoCompletionActive;

    /**
     * The mode ids that isAlphabetMode treats as letter keyboards. The symbol mode ids are not
     * listed, so symbol sheets count as non-alphabet.
     */
    private static final int[] ALPHABET_MODES = {
        R.id.mode_normal,
        R.id.mode_url,
        R.id.mode_email,
        R.id.mode_im,
        R.id.mode_webentry,

        R.id.mode_normal_with_settings_key,
        R.id.mode_url_with_settings_key,
        R.id.mode_email_with_settings_key,
        R.id.mode_im_with_settings_key,
        R.id.mode_webentry_with_settings_key
    };

    /**
     * Holds the last mode given to setKeyboardMode, after mode 2 has been folded into mode 1.
     */
    private int mMode = 0;
    private boolean mIsSymbols;
    /**
     * Set when the caller asked for mode 2, so the symbol sheet is the requested one rather than a
     * temporary switch.
     */
    private boolean mPreferSymbols;
    private int mImeOptions = 0;
    /**
     * Symbol-sheet state: 0 is idle, 1 means symbols were opened by toggleSymbols and nothing has
     * been typed yet, and 2 means a non-space, non-enter key has been typed since. onKey reads
     * this state.
     */
    private int mSymbolsModeState = 0;
    private boolean mHasSettingsKey = true;

    private KeyboardId mCurrentId;
    private GurmukhiKeyboardView mInputView;
    private final InputmethodContext mInputMethodContext;
    /**
     * Soft references let the garbage collector drop cached keyboards under memory pressure.
     * getKeyboard then rebuilds them on demand.
     */
    private final HashMap<KeyboardId, SoftReference<GurmukhiKeyboard>> mKeyboards;

    private int mLayoutId = 0;
    /**
     * The decor view width seen when the cache was last flushed. makeKeyboards compares against it
     * to detect a width change.
     */
    private int mLastDisplayWidth = 0;

    public KeyboardSwitcher(InputmethodContext context) {
        mInputMethodContext = context;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getActivity().getApplicationContext());
        // The layout preference is stored as a string. A value that is not an integer makes this
        // constructor throw NumberFormatException.
        mLayoutId = Integer.valueOf(prefs.getString("pref_keyboard_layout", "0"));
        mHasSettingsKey = true;
        // Registering the listener lets onSharedPreferenceChanged re-inflate the view when the
        // layout preference changes.
        prefs.registerOnSharedPreferenceChangeListener(this);

        mKeyboards = new HashMap<KeyboardId, SoftReference<GurmukhiKeyboard>>();
        // These ids are built before any view exists, so isBlackSym is false and they name the
        // regular sheets. makeKeyboards rebuilds them later.
        mSymbolsId = makeSymbolsId(false);
        mSymbolsShiftedId = makeSymbolsShiftedId(false);
    }

    public void setLanguageSwitcher(LanguageSwitcher switcher) {
        mLanguageSwitcher = switcher;
        // The locale is kept for getKeyboard, which builds layouts under it. The font is applied
        // here only if a view already exists; otherwise changeGurmukhiKeyboardView applies it at
        // inflation.
        mInputLocale = mLanguageSwitcher.getInputLocale();

        // setCurrent font
        if(mInputView != null)
            mInputView.setFont(mLanguageSwitcher.getCurrentLanguageType());
    }

    private KeyboardId makeSymbolsId(boolean hasVoice) {
        final int charColorId = getCharColorId();
        return new KeyboardId(KBD_SYMBOLS[charColorId],
                mHasSettingsKey ? R.id.mode_symbols_with_settings_key : R.id.mode_symbols,
                false, hasVoice);
    }

    private KeyboardId makeSymbolsShiftedId(boolean hasVoice) {
        final int charColorId = getCharColorId();
        return new KeyboardId(KBD_SYMBOLS_SHIFT[charColorId],
                mHasSettingsKey ? R.id.mode_symbols_with_settings_key : R.id.mode_symbols,
                false, hasVoice);
    }

    public void makeKeyboards(boolean forceCreate) {
        // The voice flag on the symbol ids is true only when voice is available and its button is
        // not on the primary sheet.
        mSymbolsId = makeSymbolsId(mHasVoice && !mVoiceOnPrimary);
        mSymbolsShiftedId = makeSymbolsShiftedId(mHasVoice && !mVoiceOnPrimary);

        // forceCreate always empties the cache. Without it, the cache is emptied only when the
        // width changes, for example from 720 to 1280 on rotation.
        if (forceCreate) mKeyboards.clear();
        // Drop the cached keyboards when the screen width has changed.
        int displayWidth = mInputMethodContext.getActivity().getWindow().getDecorView().getWidth();
        // The first call that sees a width of 0 matches the initial mLastDisplayWidth and returns
        // without flushing.
        if (displayWidth == mLastDisplayWidth) return;
        mLastDisplayWidth = displayWidth;
        if (!forceCreate) mKeyboards.clear();
    }

    public void setVoiceMode(boolean hasVoice, boolean hasVoiceButtonOnPrimary) {
        // Cached keyboards were built with the old voice settings, so they are dropped whenever
        // either flag changes.
        if (hasVoice != mHasVoice || hasVoiceButtonOnPrimary != mVoiceOnPrimary) {
            mKeyboards.clear();
        }
        mHasVoice = hasVoice;
        mVoiceOnPrimary = hasVoiceButtonOnPrimary;

        // The flags are already updated, so hasVoice now equals mHasVoice. The inner
        // setKeyboardMode therefore does not call back into setVoiceMode.
        setKeyboardMode(mMode, mImeOptions, hasVoice, mIsSymbols);
    }

    private boolean hasVoiceButton(boolean isSymbols) {
        // The button belongs on the symbol sheet when it is not on the primary sheet, and on the
        // letter sheet when it is. For example, mVoiceOnPrimary false with isSymbols true gives
        // true.
        return mHasVoice && isSymbols != mVoiceOnPrimary;
    }

    public void setKeyboardMode(int mode, int imeOptions, boolean hasVoiceButton) {
        mSymbolsModeState = 0;
        // mode 2 is the symbols mode, shown on top of the text mode (1)
        mPreferSymbols = mode == 2;
        // Mode 2 becomes mode 1 with isSymbols true, so the symbol sheet opens over the text
        // keyboard.
        if (mode == 2) mode = 1;
        try {
            setKeyboardMode(mode, imeOptions, hasVoiceButton, mPreferSymbols);
        } catch (RuntimeException e) {
            // A runtime failure is logged with the mode, the options and the symbol flag instead
            // of propagating to the caller.
            GurmukhiImeLogger.logOnException(mode + "," + imeOptions + "," + mPreferSymbols, e);
        }
    }

    private void setKeyboardMode(int mode, int imeOptions, boolean hasVoiceButton,
            boolean isSymbols) {
        // Before a view exists nothing is recorded, so mMode and the other fields keep their
        // earlier values.
        if(mInputView == null) return;

        mMode = mode;
        mImeOptions = imeOptions;
        if (hasVoiceButton != mHasVoice) {
            setVoiceMode(hasVoiceButton, mVoiceOnPrimary);
        }
        mIsSymbols = isSymbols;
        mInputView.setPreviewEnabled(mInputMethodContext.isPopUpEnabled());
        // The id depends on the view's color scheme and the voice flags, so the same mode can map
        // to different cached keyboards.
        KeyboardId id = getKeyboardId(mode, imeOptions, isSymbols);

        GurmukhiKeyboard lastKeyboard = (GurmukhiKeyboard)mInputView.getKeyboard();
        GurmukhiKeyboard keyboard = getKeyboard(id);

        // release the keys of the keyboard that is being replaced
        if (keyboard != lastKeyboard && lastKeyboard != null) {
            lastKeyboard.keyReleased();
        }

        // mode 3 is the phone mode
        if (mode == 3) {
            mInputView.setPhoneKeyboard(keyboard);
        }

        mCurrentId = id;

        mInputView.setKeyboard(keyboard);
        // Every mode change starts unshifted. The shift-lock line then sets the lock to the
        // keyboard's own current lock state.
        keyboard.setShifted(false);
        keyboard.setShiftLocked(keyboard.isShiftLocked());
        keyboard.setImeOptions(mInputMethodContext.getActivity().getApplicationContext(),
                mInputMethodContext.getActivity().getApplicationContext().getResources(),
                mMode, imeOptions);
        // reset key icon based on current symbol state and auto completion state
        keyboard.setColorOfSymbolIcons(mIsAutoCompletionActive, isBlackSym());
    }

    private GurmukhiKeyboard getKeyboard(KeyboardId id) {
        // Get back the SoftReference to GurmukhiKeyboard
        // If it is dereferenced, create a new GurmukhiKeyboard and put it in mKeyboards
        GurmukhiKeyboard keyboard = null;
        SoftReference<GurmukhiKeyboard> ref = mKeyboards.get(id);
        if (ref != null) {
            keyboard = ref.get();
        }

        // Builds the keyboard under the input locale. The application configuration's locale is
        // swapped to mInputLocale while the layout is parsed, then restored.
        if (keyboard == null) {
            final Resources res = mInputMethodContext.getActivity().getApplicationContext().getResources();
            final Configuration conf = res.getConfiguration();
            final Locale savedLocale = conf.locale;
            conf.locale = mInputLocale;
            res.updateConfiguration(conf, null);
            keyboard = new GurmukhiKeyboard(mInputMethodContext.getActivity().getApplicationContext(), id.mXml, id.mKeyboardMode);

            int xmlId = id.mXml;
            // Only the plain regular and black symbol sheets count as symbol sheets for the voice
            // button. The shifted and phone sheets are treated like letter sheets.
            boolean hasVoiceButton = hasVoiceButton(xmlId == R.xml.kbd_symbols || xmlId == R.xml.kbd_symbols_black);
            keyboard.setVoiceMode(hasVoiceButton, mHasVoice);
            keyboard.setLanguageSwitcher(mLanguageSwitcher, mIsAutoCompletionActive, isBlackSym());

            // Only ids created with the shift-lock flag, which are the qwerty ones from
            // getKeyboardId, get shift lock enabled at build time.
            if (id.mEnableShiftLock) {
                keyboard.enableShiftLock();
            }

            mKeyboards.put(id, new SoftReference<GurmukhiKeyboard>(keyboard));
            conf.locale = savedLocale;
            res.updateConfiguration(conf, null);
        }
        return keyboard;
    }

    private KeyboardId getKeyboardId(int mode, int imeOptions, boolean isSymbols) {
        boolean hasVoice = hasVoiceButton(isSymbols);
        final int charColorId = getCharColorId();

        // On symbols, phone mode 3 uses the phone symbol sheet, whose id has mode 0 and no shift
        // lock. Every other mode uses the regular symbol sheet.
        if (isSymbols) {
            if (mode == 3) {
                return new KeyboardId(KBD_PHONE_SYMBOLS[charColorId], hasVoice);
            } else {
                return new KeyboardId(KBD_SYMBOLS[charColorId],
                        mHasSettingsKey ? R.id.mode_symbols_with_settings_key : R.id.mode_symbols,
                        false, hasVoice);
            }
        }

        // Mode 0 is logged as a warning and then treated like mode 1. Mode 2 gives symbols and
        // mode 3 the phone pad. Modes 4 to 7 give qwerty with the url, email, im and webentry mode
        // ids.
        switch (mode) {
            case 0:
                GurmukhiImeLogger.logOnWarning("getKeyboardId:" + mode + "," + imeOptions + "," + isSymbols);
                // fall through
            case 1:
                return new KeyboardId(KBD_QWERTY[charColorId],
                        mHasSettingsKey ? R.id.mode_normal_with_settings_key : R.id.mode_normal,
                        true, hasVoice);
            case 2:
                return new KeyboardId(KBD_SYMBOLS[charColorId],
                        mHasSettingsKey ? R.id.mode_symbols_with_settings_key : R.id.mode_symbols,
                        false, hasVoice);
            case 3:
                return new KeyboardId(KBD_PHONE[charColorId], hasVoice);
            case 4:
                return new KeyboardId(KBD_QWERTY[charColorId],
                        mHasSettingsKey ? R.id.mode_url_with_settings_key : R.id.mode_url,
                        true, hasVoice);
            case 5:
                return new KeyboardId(KBD_QWERTY[charColorId],
                        mHasSettingsKey ? R.id.mode_email_with_settings_key : R.id.mode_email,
                        true, hasVoice);
            case 6:
                return new KeyboardId(KBD_QWERTY[charColorId],
                        mHasSettingsKey ? R.id.mode_im_with_settings_key : R.id.mode_im,
                        true, hasVoice);
            case 7:
                return new KeyboardId(KBD_QWERTY[charColorId],
                        mHasSettingsKey ? R.id.mode_webentry_with_settings_key : R.id.mode_webentry,
                        true, hasVoice);
            default:
                break;
        }
        // Any mode number outside 0 to 7 yields no id.
        return null;
    }
    
    public int getImeOptions() {
        return mImeOptions;
    }

    public int getKeyboardMode() {
        return mMode;
    }

    public boolean isAlphabetMode() {
        // No keyboard has been shown yet, so nothing counts as alphabet.
        if (mCurrentId == null) {
            return false;
        }
        final int currentMode = mCurrentId.mKeyboardMode;
        for (int mode : ALPHABET_MODES) {
            if (currentMode == mode) {
                return true;
            }
        }
        return false;
    }

    public void setShifted(boolean shiftState) {
        if(mInputView != null) {
            mInputView.setShifted(shiftState);
        }
    }
    
    public void setShiftLocked(boolean shiftLocked) {
        if(mInputView != null) {
            mInputView.setShiftLocked(shiftLocked);
        }
    }

    /**
     * Shift acts only on non-alphabet sheets. The shifted symbol sheet goes back to plain symbols;
     * any other sheet, including the plain or phone symbol sheets, goes to shifted symbols.
     */
    public void toggleShift() {
        if (isAlphabetMode()) {
            return;
        }

        if (!mCurrentId.equals(mSymbolsId) && mCurrentId.equals(mSymbolsShiftedId)) { // from symbolsShifted to symbols
            GurmukhiKeyboard keyboard = getKeyboard(mSymbolsId);
            mCurrentId = mSymbolsId;
            mInputView.setKeyboard(keyboard);
            keyboard.enableShiftLock();
            keyboard.setShifted(false);
            keyboard.setImeOptions(mInputMethodContext.getActivity().getApplicationContext(),
                    mInputMethodContext.getActivity().getApplicationContext().getResources(),
                    mMode, mImeOptions);
        } else { // from symbols to symbolsShifted
            GurmukhiKeyboard keyboard = getKeyboard(mSymbolsShiftedId);
            mCurrentId = mSymbolsShiftedId;
            mInputView.setKeyboard(keyboard);
            keyboard.enableShiftLock();
            // The shifted sheet is shown shift-locked, while the plain sheet in the branch above
            // is shown unshifted.
            keyboard.setShiftLocked(true);
            keyboard.setImeOptions(mInputMethodContext.getActivity().getApplicationContext(),
                    mInputMethodContext.getActivity().getApplicationContext().getResources(),
                    mMode, mImeOptions);
        }
    }

    public void toggleSymbols() {
        // Flips between the symbol and letter sheets at the current mode, keeping the current
        // voice flag.
        setKeyboardMode(mMode, mImeOptions, mHasVoice, !mIsSymbols);
        // State 1 is armed only when symbols were opened by the toggle and the mode did not ask
        // for symbols itself.
        if (mIsSymbols && !mPreferSymbols) {
            mSymbolsModeState = 1;
        } else {
            mSymbolsModeState = 0;
        }
    }

    public boolean hasDistinctMultitouch() {
        return mInputView != null && mInputView.hasDistinctMultitouch();
    }

    public boolean onKey(int key) {
        // 32 is space, 10 is enter
        switch (mSymbolsModeState) {
            case 1:
                // For example, in state 1 typing '5' (code 53) moves to state 2, and a following
                // space then returns true. A space typed in state 1 leaves the state at 1, and key
                // codes of 0 or below are ignored.
                if (key != 32 && key != 10 && key > 0) {
                    mSymbolsModeState = 2;
                }
                break;
            case 2:
                if (key == 10 || key == 32) return true;
                break;
        }
        return false;
    }

    public GurmukhiKeyboardView getInputView() {
        return mInputView;
    }

    public void recreateInputView() {
        // Forces a new view with the current layout even if one already exists.
        changeGurmukhiKeyboardView(mLayoutId, true);
    }

    private void changeGurmukhiKeyboardView(int newLayout, boolean forceReset) {
        // Change Keyboard Theme only if newLayout != current layout or forceReset == true
        if (mLayoutId != newLayout || mInputView == null || forceReset) {
            if (mInputView != null) {
                // The outgoing view is told it is closing before it is replaced.
                mInputView.closing();
            }

            // check ThemeId
            if (THEMES.length <= newLayout) {
                newLayout = Integer.valueOf("0");
            }

            // force GC before major memory allocation
            GurmukhiIMEUtil.GCUtils.getInstance().reset();

            boolean retry = true;
            // Inflation is tried at most five times. After an OutOfMemoryError or
            // InflateException, GCUtils decides whether another attempt is made.
            for (int i = 0; i < 5 && retry; ++i) {
                try {
                    mInputView = (GurmukhiKeyboardView) mInputMethodContext.getActivity().getLayoutInflater().inflate(THEMES[newLayout], null);
                    retry = false;
                } catch (OutOfMemoryError | InflateException e) {
                    retry = GurmukhiIMEUtil.GCUtils.getInstance().tryGCOrWait(mLayoutId + "," + newLayout, e);
                }
            }

            // set Font
            if (mLanguageSwitcher != null) {
                // The new view gets the font of the current language when a language switcher has
                // been set.
                mInputView.setFont(mLanguageSwitcher.getCurrentLanguageType());
            }

            mInputView.setOnKeyboardActionListener(mInputMethodContext.getOnKeyboardActionListener());
            // The adjusted index is stored, so mLayoutId always points into THEMES after an
            // inflation.
            mLayoutId = newLayout;
        }

        // Runs in both branches, so the context always receives the view currently in use.
        mInputMethodContext.setKeyboardView(mInputView);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_keyboard_layout".equals(key)) {
            // The new value only leads to re-inflation when it differs from mLayoutId, because
            // forceReset is false.
            changeGurmukhiKeyboardView(Integer.parseInt(
                sharedPreferences.getString(key, "0")), false);
        }
    }

    public boolean isBlackSym() {
        // Scheme 1 is the black-background symbol scheme; with no view this is false.
        return mInputView != null && mInputView.getSymbolColorScheme() == 1;
    }

    // Symbol color: regular: 0, black background: 1
    private int getCharColorId() {
        // The result is the index into the paired layout arrays: 0 is regular and 1 is black.
        return (isBlackSym() ? 1 : 0);
    }

    public void onAutoCompletionStateChanged(boolean isAutoCompletion) {
        // Only a real change is handled. The keyboard updates for the new state, and its result is
        // passed to invalidateKey so the view redraws it. This requires a view with a keyboard
        // already set.
        if (isAutoCompletion != mIsAutoCompletionActive) {
            GurmukhiKeyboardView keyboardView = getInputView();
            mIsAutoCompletionActive = isAutoCompletion;
            keyboardView.invalidateKey(((GurmukhiKeyboard)keyboardView.getKeyboard()).onAutoCompletionStateChanged(isAutoCompletion));
        }
    }

    /**
     * A value key for the cache. Equality compares all four fields, and the hash is computed once
     * from the same four fields, so equal ids always share a hash.
     */
    private static class KeyboardId {
        public final int mXml;
        public final int mKeyboardMode;
        public final boolean mEnableShiftLock;
        public final boolean mHasVoice;
        private final int mHashCode;

        public KeyboardId(int xml, int mode, boolean enableShiftLock, boolean hasVoice) {
            mXml = xml;
            mKeyboardMode = mode;
            mEnableShiftLock = enableShiftLock;
            mHasVoice = hasVoice;
            mHashCode = Arrays.hashCode(new Object[] {
                    xml, mode, enableShiftLock, hasVoice });
        }

        public KeyboardId(int xml, boolean hasVoice) {
            // The short form is used for the phone sheets. It gives mode 0 with no shift lock, so
            // phone ids never match ALPHABET_MODES unless a mode id there equals 0.
            this(xml, 0, false, hasVoice);
        }

        @Override
        public boolean equals(Object other) {
            // Anything that is not a KeyboardId, including null, is unequal.
            return other instanceof KeyboardId && equals((KeyboardId) other);
        }

        private boolean equals(KeyboardId other) {
            return other.mXml == mXml
                    && other.mKeyboardMode == mKeyboardMode
                    && other.mEnableShiftLock == mEnableShiftLock
                    && other.mHasVoice == mHasVoice;
        }

        @Override
        public int hashCode() {
            return mHashCode;
        }
    }
}
