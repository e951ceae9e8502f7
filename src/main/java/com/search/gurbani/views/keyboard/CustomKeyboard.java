/*
 * Runs an in-app soft keyboard inside a host Activity in place of the system input method, writing
 * text straight into the focused EditText's Editable. registerEditText hooks focus, click and
 * touch events so that showCustomKeyboard picks a keyboard mode from the field's input type,
 * applies the language preferences and shows the view, while hideCustomKeyboard ends the typing
 * session. Both are skipped whenever the system default input method matches the Gurmukhi IME
 * check. Key events arrive through the anonymous OnKeyboardActionListener, which sends each one to
 * shift, mode change, delete, language switching, the option dialogs or character and separator
 * insertion, and can map key codes through the Punjabi or Hindi mappers. Shift state is shared
 * between the listener, updateShiftKeyState and a weakly held Handler, and language changes go
 * through toggleLanguage, which rebuilds the keyboards through KeyboardSwitcher while keeping the
 * current keyboard mode.
 */
package com.search.gurbani.views.keyboard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.unicode.AsciiToDevnagariUnicodeMapper;
import com.search.gurbani.unicode.AsciiToUnicodeMapper;
import com.search.gurbani.util.SharedPreferencesCompat;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CustomKeyboard implements InputmethodContext {

    /**
     * Owns the input view, the keyboard mode and the alphabet, symbol and shift state. It is
     * created near the end of the constructor, and the listener methods dereference it without
     * null checks, so keys must not arrive before construction finishes.
     */
    KeyboardSwitcher mKeyboardSwitcher;
    /**
     * Set to true only by a second shift press on an already shifted alphabet keyboard, and
     * cleared by the next shift press or by resetShift. changeKeyboardMode reapplies it when the
     * keyboard returns from symbols to the alphabet.
     */
    private boolean mCapsLock;
    /**
     * Used only on keyboards with distinct multitouch: onPress records the press,
     * onOtherKeyPressed marks that other keys were typed meanwhile, and onRelease asks isMomentary
     * to decide whether shift should be dropped again.
     */
    private ModifierKeyState mShiftKeyState = new ModifierKeyState();
    /**
     * Plays the same press and release role as mShiftKeyState, but for the mode-change key; on
     * release, a momentary state switches the keyboard back.
     */
    private ModifierKeyState mSymbolKeyState = new ModifierKeyState();
    /**
     * Fetched lazily by updateRingerMode the first time a click sound is needed and an input view
     * exists; it stays null until then.
     */
    private AudioManager mAudioManager;
    /**
     * Read from the "vibrate_on" preference in loadSettings; vibrate returns early when this is
     * false.
     */
    private boolean mVibrateOn;
    private boolean mSoundOn;
    /**
     * Read from "popup_on"; it turns the key preview on or off in the constructor and in
     * setKeyboardView, and isPopUpEnabled reports it.
     */
    private boolean mPopupOn;
    /**
     * True when the ringer mode is anything other than normal; playKeyClick plays no sound while
     * it is set.
     */
    private boolean mSilentMode;
    /* Automatic capitalisation from the cursor caps mode; always off. */
    private boolean mAutoCap=false;
    /**
     * Set from the constructor argument. While it is false,
     * isExplicitFontsSetThroughPrivateImeOptions returns true and key codes are inserted
     * unchanged; while it is true, non-native layouts go through tranformKeyCodeToUnicode.
     */
    private boolean mIsEmitUnicode = false;
    /* Characters which are word separators */
    String mWordSeparators;
    /* Characters which are sentence separators */
    private String mSentenceSeparators;
    /**
     * Holds the class only through a WeakReference inside MyHandler, so a pending delayed shift
     * refresh does not keep this keyboard from being garbage collected.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Counts consecutive delete presses; onKey resets it to zero, and handleBackspace reads it to
     * decide whether to remove one character or two.
     */
    private int mDeleteCount;
    private ViewGroup mParentViewGroup;
    /**
     * Uptime in milliseconds of the last key handled by onKey, used to tell whether a delete came
     * within 200 ms of the previous key.
     */
    private long mLastKeyTime;
    private Activity mHostActivity;
    private LanguageSwitcher mLanguageSwitcher;
    private GurmukhiKeyboardView mKeyboardView;
    /*
     Maintains the orientation of the phone.
     */
    private int mOrientation;
    private boolean mRefreshKeyboardRequired;
    /*
     Flag to track if configuration is changing.
     */
    private boolean mConfigurationChanging = false;
    /**
     * Set by swapPunctuationAndSpace after it moves a space behind punctuation. Any key other than
     * Enter clears it, and an Enter that still sees it set removes that trailing space first.
     */
    private boolean mJustAddedAutoSpace;
    /**
     * Single listener shared by every keyboard view that this class installs. It turns presses
     * into edits of the focused EditText and keeps the shift, symbol and language state in step
     * with KeyboardSwitcher.
     */
    private GurmukhiKeyboardBaseView.OnKeyboardActionListener mOnKeyboardActionListener = new GurmukhiKeyboardBaseView.OnKeyboardActionListener() {

        /**
         * Handles a key sent by the custom keyboard.
         *
         * @param primaryCode the code of the key being pressed
         * @param keyCodes    the codes for all the possible alternative keys with the primary code being first
         */
        @Override
        public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
            long when = SystemClock.uptimeMillis();
            // A delete pressed within 200 ms of the previous key keeps the count running. For
            // example, deletes at 0, 150 and 300 ms count 1, 2 and 3, while a delete at 600 ms
            // starts again from 1, because mDeleteCount is reset here and then incremented in the
            // delete case.
            if (primaryCode != Keyboard.KEYCODE_DELETE || when > mLastKeyTime + 200) {
                mDeleteCount = 0;
            }
            mLastKeyTime = when;
            // With distinct multitouch, shift and mode change are handled in onPress and onRelease
            // instead, so the cases below skip them to avoid toggling twice.
            final boolean distinctMultiTouch = mKeyboardSwitcher.hasDistinctMultitouch();
            switch (primaryCode) {
                case Keyboard.KEYCODE_SHIFT: // shift
                    if (!distinctMultiTouch) {
                        handleShift();
                    }
                    break;
                case Keyboard.KEYCODE_CANCEL: // close
                    handleClose();
                    break;
                case Keyboard.KEYCODE_MODE_CHANGE: // mode change
                    if (!distinctMultiTouch) {
                        changeKeyboardMode();
                    }
                    break;
                case Keyboard.KEYCODE_DELETE: // delete
                    mDeleteCount++;
                    handleBackspace(); //backTrack
                    GurmukhiImeLogger.logOnDelete();
                    break;
                case -100: // options
                    onOptionKeyPressed();
                    break;
                case -101: // options long press
                    onOptionKeyLongPressed();
                    break;
                case -104: // next language
                    toggleLanguage(KeyboardState.NEXT, true);
                    break;
                case -105: // previous language
                    toggleLanguage(KeyboardState.PREV, true);
                    break;
                default:
                    // Enter leaves the auto-space flag alone so that handleSeparator can still see
                    // it and strip the space added after punctuation.
                    if (primaryCode != '\n') {
                        mJustAddedAutoSpace = false;
                    }
                    EditText currentTextView = getCurrentTextView();
                    int imeOptions = currentTextView != null ? currentTextView.getImeOptions() : 0;
                    // Enter fires the field's editor action, such as search or done, instead of
                    // inserting a newline, unless the field sets IME_FLAG_NO_ENTER_ACTION or has
                    // no action. In those cases Enter falls through and is inserted as a
                    // separator.
                    if (primaryCode == '\n'
                            && currentTextView != null
                            && (imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                            && (imeOptions & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_NONE) {
                        currentTextView.onEditorAction(imeOptions & EditorInfo.IME_MASK_ACTION);
                    } else {
                        // The raw key code and touch coordinates are recorded before any Unicode
                        // mapping, and the cast keeps only the low 16 bits of the code.
                        GurmukhiIMEUtil.RingCharBuffer.getInstance().push((char) primaryCode, x, y);
                        GurmukhiImeLogger.logOnInputChar();
                        if (isWordSeparator(primaryCode)) {
                            handleSeparator(primaryCode);
                        } else {
                            handleCharacter(primaryCode, keyCodes);
                        }
                    }
                    break;
            }
            // Runs after every key, including shift and delete; when KeyboardSwitcher returns
            // true, the symbol toggle is flipped back, for example to return to the alphabet
            // automatically.
            if (mKeyboardSwitcher.onKey(primaryCode)) {
                changeKeyboardMode();
            }
        }


        /*
         * Deletes the character(s) before the cursor
         * */
        private void handleBackspace() {
            EditText currentTextView = getCurrentTextView();
            if (currentTextView != null) {
                Editable editable = currentTextView.getText();
                int cursorPosition = currentTextView.getSelectionStart();
                /*
                 * Schedule a refresh of the shift state after the backspace.
                 * */
                postUpdateShiftKeyState();
                TextEntryState.backspace();
                if (editable != null) {

                    // There is nothing before the cursor to delete. The shift refresh and
                    // TextEntryState.backspace have already run at this point.
                    if (cursorPosition <= 0) {
                        return;
                    }
                    /*After more than twenty consecutive deletes, remove two characters at a time. */
                    if (mDeleteCount > 20 && cursorPosition > 1) {
                        // For example, on the 21st quick delete with the cursor at 10, characters
                        // 8 and 9 are removed. With the cursor at 1 the second condition fails,
                        // and only character 0 is removed.
                        editable.delete(cursorPosition - 2, cursorPosition);
                    } else {
                        editable.delete(cursorPosition - 1, cursorPosition);
                    }
                }
            }
        }

        private void changeKeyboardMode() {
            // Flips between alphabet and symbols. Caps lock is applied again only on arriving back
            // at the alphabet, and the shift key then picks up any momentary state.
            mKeyboardSwitcher.toggleSymbols();
            /*Restore caps lock when back on the alphabet keyboard*/
            if (mCapsLock && mKeyboardSwitcher.isAlphabetMode()) {
                mKeyboardSwitcher.setShiftLocked(mCapsLock);
            }
            updateShiftKeyState();
        }

        private void resetShift() {
            handleShiftInternal(true);
        }

        /**
         * Handles the shift state upon pressing shift key
         * User has touched the shift key.
         */
        private void handleShift() {
            handleShiftInternal(false);
        }

        // On the alphabet keyboard, repeated presses cycle from unshifted to shifted, then to caps
        // lock (mCapsLock set), then back to unshifted. With forceNormal set, shift and caps lock
        // are cleared whatever the state. Any delayed refresh is cancelled first so it cannot
        // overwrite the state chosen here.
        private void handleShiftInternal(boolean forceNormal) {
            mHandler.removeMessages(MyHandler.MSG_UPDATE_SHIFT_STATE);
            KeyboardSwitcher switcher = mKeyboardSwitcher;
            GurmukhiKeyboardBaseView currentKeyboard = switcher.getInputView();
            // On symbol keyboards shift only switches between the symbol pages and never touches
            // mCapsLock.
            if (!switcher.isAlphabetMode()) {
                switcher.toggleShift();
                return;
            }
            boolean wasShiftLocked = mCapsLock;
            if (wasShiftLocked || forceNormal) {
                mCapsLock = false;
                switcher.setShifted(false);
            } else {
                if (currentKeyboard != null) {
                    if (currentKeyboard.isShifted()) {
                        mCapsLock = true;
                        switcher.setShiftLocked(true);
                    } else {
                        switcher.setShifted(true);
                    }

                }
            }
        }

        private boolean isExplicitFontsSetThroughPrivateImeOptions() {
            return !mIsEmitUnicode;
        }

        // Returns the text for one key code. Mapped output from AsciiToUnicodeMapper or
        // AsciiToDevnagariUnicodeMapper may differ in length from the single input character.
        private String tranformKeyCodeToUnicode(int primaryCode) {
            String codeToKey = null;
            int[] codes = null;
            // Because && binds tighter than ||, this reads as a non-negative code and either
            // Punjabi with a code other than 247, or Hindi with any code. Punjabi 247 and all
            // other languages take the else branch unchanged.
            if (primaryCode > -1 && (primaryCode != 247
                    && mLanguageSwitcher.getCurrentLanguageType() == GurmukhiKeyboardBaseView.KeyBoardLanguage.PUNJABI_LANGUAGE
                    || mLanguageSwitcher.getCurrentLanguageType() == GurmukhiKeyboardBaseView.KeyBoardLanguage.HINDI_LANGUAGE)) {
                // Only on the Punjabi layout, code 62 is replaced by 0x00C7 before mapping; Hindi
                // passes code 62 through to its mapper as it is.
                int toUTF16 = (primaryCode == 62 && mLanguageSwitcher.getCurrentLanguageType() == GurmukhiKeyboardBaseView.KeyBoardLanguage.PUNJABI_LANGUAGE) ? 0x00C7 : primaryCode;
                codes = new int[]{toUTF16};
                codeToKey = new String(codes, 0, 1);
                if (mLanguageSwitcher.getCurrentLanguageType() == GurmukhiKeyboardBaseView.KeyBoardLanguage.HINDI_LANGUAGE) {
                    codeToKey = AsciiToDevnagariUnicodeMapper.convertInternal(codeToKey, null);
                } else {
                    codeToKey = AsciiToUnicodeMapper.convertInternal(codeToKey, null);
                }
            } else {
                codes = new int[]{primaryCode};
                codeToKey = new String(codes, 0, 1);
            }
            return codeToKey;
        }

        // Inserts one typed key at the cursor, applying shift and the optional Unicode mapping,
        // then refreshes shift and reports the last inserted code point to TextEntryState.
        private void handleCharacter(int primaryCode, int[] keyCodes) {
            EditText currentTextView = getCurrentTextView();
            if (currentTextView != null) {
                boolean isShifted = mKeyboardSwitcher.getInputView().isShifted();
                String codeToKey = null;
                int[] codes = null;
                boolean isAlphaCode = false;
                // When shifted, the first alternative code is used instead of primaryCode; a key
                // with no alternatives inserts nothing.
                if (isShifted) {
                    if (keyCodes == null) {
                        return;
                    }
                    primaryCode = keyCodes[0];
                    // 1114111 is Character.MAX_CODE_POINT, so a code outside the Unicode range
                    // inserts nothing instead of reaching the String constructor.
                    if (primaryCode < 0 || primaryCode > 1114111) {
                        return;
                    }
                    if (mKeyboardSwitcher.isAlphabetMode()
                            && Character.isLowerCase(primaryCode)) {
                        int upcaseCode = Character.toUpperCase(primaryCode);
                        // For a lowercase letter with no single-character upper case, such as 'ß',
                        // String.toUpperCase is used and may widen it, giving "SS". isAlphaCode
                        // then keeps that insertion out of TextEntryState.
                        if (upcaseCode == primaryCode) {
                            codes = new int[]{primaryCode};
                            codeToKey = new String(codes, 0, 1).toUpperCase();
                            isAlphaCode = true;
                        } else {
                            primaryCode = upcaseCode;
                        }
                    }
                }
                if (codeToKey == null) {
                    codes = new int[]{primaryCode};
                    codeToKey = new String(codes, 0, 1);
                }
                // The empty branch keeps codeToKey as built above; only Unicode-emitting mode on a
                // non-native layout maps the code. The mapping uses the possibly shifted
                // primaryCode, and an 'ß' expansion is discarded here.
                if (isExplicitFontsSetThroughPrivateImeOptions()
                        || mLanguageSwitcher.getCurrentLanguageType() == GurmukhiKeyboardBaseView.KeyBoardLanguage.NATIVE_LANGUAGE) {
                } else {
                    /*
                     * Map the key code to Unicode for the Gurmukhi or Hindi layout.
                     */
                    codeToKey = tranformKeyCodeToUnicode(primaryCode);
                }
                sendKeyedString(currentTextView, codeToKey);
                updateShiftKeyState();
                // Records the last code point actually inserted, so that a mapped multi-character
                // result is reported by its final character.
                if (!isAlphaCode) {
                    if (codeToKey != null && codeToKey.length() > 0) {
                        primaryCode = codeToKey.codePointAt(codeToKey.length() - 1);
                    }
                    TextEntryState.typedCharacter((char) primaryCode, isWordSeparator(primaryCode));
                }
            }
        }

        // Inserts at the selection start without removing a selected range; a null EditText is
        // ignored.
        private void sendKeyedString(EditText editText, String text) {
            if (editText == null) {
                return;
            }
            Editable editable = editText.getText();
            editable.insert(getCurrentCursorPosition(editText), text);
        }

        // Compares the code as a char against the word_separators resource string; a separator
        // goes to handleSeparator instead of handleCharacter.
        public boolean isWordSeparator(int code) {
            return mWordSeparators.contains(String.valueOf((char) code));
        }

        private boolean isSentenceSeparator(int code) {
            return mSentenceSeparators.contains(String.valueOf((char) code));
        }

        /**
         * Inserts a separator and adjusts the spacing around punctuation.
         */
        private void handleSeparator(int primaryCode) {
            // Handle separator
            String codeToKey = new String(new int[]{primaryCode}, 0, 1);
            // Every step below works inside one batch edit on the focused field, so that the
            // separator insert and any space swap happen together.
            EditText currentTextView = getCurrentTextView();
            if (currentTextView == null) {
                return;
            }
            currentTextView.beginBatchEdit();
            // Enter right after an auto-inserted space first removes that space, so "hi. "
            // followed by Enter becomes "hi." and then the newline.
            if (mJustAddedAutoSpace && primaryCode == '\n') {
                removeTrailingSpace(currentTextView);
                mJustAddedAutoSpace = false;
            }
            if (isExplicitFontsSetThroughPrivateImeOptions()
                    || mLanguageSwitcher.getCurrentLanguageType() == GurmukhiKeyboardBaseView.KeyBoardLanguage.NATIVE_LANGUAGE) {
            } else {
                codeToKey = tranformKeyCodeToUnicode(primaryCode);
            }
            sendKeyedString(currentTextView, codeToKey);
            // This is checked before the new period is recorded, using the state left by the
            // previous character.
            if (TextEntryState.getState() == TextEntryState.State.PUNCTUATION_AFTER_ACCEPTED && primaryCode == '.') {
                reswapPeriodAndSpace(currentTextView);
            }
            // TextEntryState receives the last mapped code point, or the raw code if mapping
            // produced nothing.
            int typedCode = primaryCode;
            if (codeToKey != null && codeToKey.length() > 0) {
                typedCode = codeToKey.codePointAt(codeToKey.length() - 1);
            }
            TextEntryState.typedCharacter((char) typedCode, true);
            // The state is read again after typedCharacter has updated it, and Enter never moves
            // spaces.
            if (TextEntryState.getState() == TextEntryState.State.PUNCTUATION_AFTER_ACCEPTED && primaryCode != '\n') {
                swapPunctuationAndSpace(currentTextView);
            }
            updateShiftKeyState();
            currentTextView.endBatchEdit();
        }

        // Closes the input view before hiding it, and ends the TextEntryState session here as well
        // as in hideCustomKeyboard.
        private void handleClose() {
            KeyboardSwitcher switcher = mKeyboardSwitcher;
            if (switcher != null) {
                GurmukhiKeyboardBaseView inputView = switcher.getInputView();
                if (inputView != null) {
                    inputView.closing();
                }
            }
            hideCustomKeyboard();
            TextEntryState.endSession();
        }

        /**
         * Shows the system input method picker
         */
        private void showInputMethodPicker() {
            ((InputMethodManager) mHostActivity.getSystemService
                    (Activity.INPUT_METHOD_SERVICE)).showInputMethodPicker();
        }

        // With more than one enabled IME it shows the options dialog; otherwise it goes straight
        // to the settings screen. Nothing happens while the dialog is already open.
        private void onOptionKeyPressed() {
            if (!isShowingOptionDialog()) {
                if (GurmukhiIMEUtil.hasMultipleEnabledIMEs(mHostActivity)) {
                    showOptionsMenu();
                } else {
                    launchSettings();
                }
            }
        }

        // A long press goes straight to the system IME picker when there is a choice, and
        // otherwise falls back to settings.
        private void onOptionKeyLongPressed() {
            if (!isShowingOptionDialog()) {
                if (GurmukhiIMEUtil.hasMultipleEnabledIMEs(mHostActivity)) {
                    showInputMethodPicker();
                } else {
                    launchSettings();
                }
            }
        }

        private boolean isShowingOptionDialog() {
            return mOptionsDialog != null && mOptionsDialog.isShowing();
        }

        // The item order must match POS_METHOD (0, the select-input-method entry) and POS_SETTINGS
        // (1, the settings entry), because the click handler dispatches on the list position.
        private void showOptionsMenu() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity);
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_dialog_keyboard);
            builder.setNegativeButton(android.R.string.cancel, null);
            CharSequence itemSettings = mHostActivity.getResources().getString(R.string.english_ime_settings);
            builder.setItems(new CharSequence[]{
                            mHostActivity.getResources().getString(R.string.selectInputMethod),
                            itemSettings},
                    (di, position) -> {
                        di.dismiss();
                        if (position == POS_SETTINGS) {
                            launchSettings();
                        } else if (position == POS_METHOD) {
                            showInputMethodPicker();
                        }
                    });
            builder.setTitle(mHostActivity.getResources().getString(R.string.english_ime_input_options));
            mOptionsDialog = builder.create();
            Window window = mOptionsDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is attached to the keyboard view's window token, so the input view must
            // exist and be attached when this runs.
            lp.token = mKeyboardSwitcher.getInputView().getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            // FLAG_ALT_FOCUSABLE_IM keeps the dialog from taking input-method focus away from the
            // edited field.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mOptionsDialog.show();
        }

        // onText and the four swipe callbacks are deliberately empty; text entry, swipes and
        // cancel have no effect on this keyboard.
        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }

        // Removing pending messages before posting coalesces rapid backspaces into a single shift
        // refresh, 100 ms after the last one.
        private void postUpdateShiftKeyState() {
            mHandler.removeMessages(MyHandler.MSG_UPDATE_SHIFT_STATE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_UPDATE_SHIFT_STATE), 100);
        }

        // Feedback comes first. On distinct-multitouch keyboards, shift and mode change act on the
        // press itself; any other key tells both modifier states that something else was typed
        // while they were held.
        @Override
        public void onPress(int primaryCode) {

            vibrate();
            playKeyClick(primaryCode);
            final boolean distinctMultiTouch = mKeyboardSwitcher.hasDistinctMultitouch();
            if (distinctMultiTouch && primaryCode == Keyboard.KEYCODE_SHIFT) {
                mShiftKeyState.onPress();
                handleShift();
            } else if (distinctMultiTouch && primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                mSymbolKeyState.onPress();
                changeKeyboardMode();
            } else {
                mShiftKeyState.onOtherKeyPressed();
                mSymbolKeyState.onOtherKeyPressed();
            }
        }

        // Casts the keyboard to GurmukhiKeyboard, so every keyboard set on the view must be of
        // that type.
        @Override
        public void onRelease(int primaryCode) {
            ((GurmukhiKeyboard) mKeyboardSwitcher.getInputView().getKeyboard()).keyReleased();
            final boolean distinctMultiTouch = mKeyboardSwitcher.hasDistinctMultitouch();
            if (distinctMultiTouch && primaryCode == Keyboard.KEYCODE_SHIFT) {
                // A shift held while other keys were typed is treated as momentary and dropped on
                // release; a plain tap keeps the state set in onPress.
                if (mShiftKeyState.isMomentary())
                    resetShift();
                mShiftKeyState.onRelease();
            } else if (distinctMultiTouch && primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                if (mSymbolKeyState.isMomentary())
                    changeKeyboardMode();
                mSymbolKeyState.onRelease();
            }
        }

        @Override
        public void onCancel() {
        }

        /**
         * Opens the IME settings screen.
         */
        protected void launchSettings() {
            launchSettings(GurmukhiIMESettings.class);
        }

        // Closes the keyboard first and starts the activity in a new task, as
        // FLAG_ACTIVITY_NEW_TASK requires.
        protected void launchSettings(Class<? extends PreferenceActivity> settingsClass) {
            handleClose();
            Intent intent = new Intent();
            intent.setClass(mHostActivity, settingsClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mHostActivity.startActivity(intent);
        }

        // Removes one space immediately before the cursor, and only when that character really is
        // a space.
        private void removeTrailingSpace(EditText editText) {
            if (editText != null) {
                CharSequence lastOne = getTextBeforeCursor(editText, 1, 0);
                if (lastOne != null && lastOne.length() == 1
                        && lastOne.charAt(0) == ' ') {
                    deleteSurroundingText(editText, 1, 0);
                }
            }
        }

        // Moves a space that sits before a sentence separator to after it; for example, "hi ."
        // with the cursor at 4 becomes "hi. ". It then sets mJustAddedAutoSpace so that a
        // following Enter can drop the space again.
        private void swapPunctuationAndSpace(EditText editText) {
            if (editText != null) {
                Editable editable = editText.getText();
                int currentCursor = getCurrentCursorPosition(editText);
                CharSequence lastTwo = getTextBeforeCursor(editText, 2, 0);
                if (lastTwo != null && lastTwo.length() == 2
                        && lastTwo.charAt(0) == ' ' && isSentenceSeparator(lastTwo.charAt(1))) {
                    editText.beginBatchEdit();
                    // The range covers the two chars just before the cursor; Editable.replace
                    // clamps nothing, so the bound must stay valid.
                    editable.replace(currentCursor - 2, currentCursor, lastTwo.charAt(1) + " ");
                    editText.endBatchEdit();
                    updateShiftKeyState();
                    mJustAddedAutoSpace = true;
                }
            }
        }

        // Called from handleSeparator only when a period follows an accepted punctuation; for
        // example, "hi. ." with the cursor at 5 becomes "hi ..".
        private void reswapPeriodAndSpace(EditText editText) {
            if (editText != null) {
                Editable editable = editText.getText();
                int currentCursor = getCurrentCursorPosition(editText);
                CharSequence lastThree = getTextBeforeCursor(editText, 3, 0);
                if (lastThree != null && lastThree.length() == 3
                        && lastThree.charAt(0) == '.' && lastThree.charAt(1) == ' '
                        && lastThree.charAt(2) == '.') {
                    editText.beginBatchEdit();
                    // Three characters before the cursor, ". .", become " ..": the period is
                    // pulled back next to the earlier one.
                    editable.replace(currentCursor - 3, currentCursor, " ..");
                    editText.endBatchEdit();
                    updateShiftKeyState();
                }
            }
        }


        /**
         * Deletes text around the cursor position.
         *
         * @param editText Edit Text view
         * @param before   how many characters up to the cursor to delete
         * @param after    how many characters after the cursor to delete
         */
        public void deleteSurroundingText(EditText editText, int before, int after) {
            // The only caller in this class passes after=0, so it only removes characters before
            // the cursor.
            int cursor = getCurrentCursorPosition(editText);
            Editable editable = editText.getText();
            if (before > 0 && cursor > 0) {
                // Deletion follows the same window as getTextBeforeCursor: with before=1 it
                // removes the char just before the cursor, clipped to the text length.
                int beforeCursorStart = Math.max(cursor - before, 0);
                int deleteEnd = Math.min(cursor, editable.length());
                int deleteStart = Math.min(beforeCursorStart, deleteEnd);
                editable.delete(deleteStart, deleteEnd);
            }
            if (after > 0 && (cursor != editable.length() - 1)) {
                int deleteEnd = Math.min(after + cursor, editable.length());
                int currentPosition = cursor + 1;
                int start = Math.min(currentPosition, deleteEnd);
                editable.delete(start, deleteEnd);
            }
        }

        /**
         * Get <var>n</var> characters ending at the current cursor.
         *
         * @param editText Edit Text view
         * @param n        how many characters to get
         * @param flags    either 0 or InputConnection#GET_TEXT_WITH_STYLES
         * @return the characters found, or an empty string if there are none
         */
        private CharSequence getTextBeforeCursor(EditText editText, int n, int flags) {
            // Returns "" rather than null when n is 0 or less, when the cursor is at 0 or earlier,
            // or when the field is empty.
            CharSequence textBeforeCursor = "";
            int cursor = getCurrentCursorPosition(editText);
            Editable editable = editText.getText();
            // For example, with text "ab c", cursor 4 and n=2, this returns " c": the window is
            // cursor-n .. cursor-1, so it ends just before the cursor index. The window is
            // clipped at the start of text when cursor < n.
            if (n > 0 && cursor > 0 && editable.length() != 0) {
                if (cursor >= n) {
                    CharSequence before = editable.subSequence(cursor - n, cursor);
                    // With GET_TEXT_WITH_STYLES the raw subsequence, spans included, is returned;
                    // any other flag returns a plain String copy.
                    if (InputConnection.GET_TEXT_WITH_STYLES == flags) {
                        return before;
                    } else {
                        return before.toString();
                    }
                } else {
                    CharSequence before = editable.subSequence(0, cursor);
                    if (InputConnection.GET_TEXT_WITH_STYLES == flags) {
                        return before;
                    } else {
                        return before.toString();
                    }
                }
            }
            return textBeforeCursor;
        }


        // The cursor position is the selection start, which is also where sendKeyedString inserts;
        // a selection's end is ignored throughout this class.
        private int getCurrentCursorPosition(EditText editText) {
            return editText.getSelectionStart();
        }


        // Fetches the AudioManager only once, and silent mode is worked out at that moment from
        // the ringer mode. Vibrate and silent both count as silent.
        private void updateRingerMode() {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) mHostActivity.getSystemService(Context.AUDIO_SERVICE);
            }
            if (mAudioManager != null) {
                mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
            }
        }

        private void playKeyClick(int primaryCode) {
            // if mAudioManager is null, we don't have the ringer state yet
            // mAudioManager will be set by updateRingerMode
            if (mAudioManager == null) {
                // The first fetch waits until an input view exists, so early presses play no
                // sound.
                if (mKeyboardSwitcher.getInputView() != null) {
                    updateRingerMode();
                }
            }
            // Delete, Enter and space get their own system click sounds, and every other code
            // plays the standard key sound. A volume of -1 uses the system default.
            if (mSoundOn && !mSilentMode) {
                int sound = AudioManager.FX_KEYPRESS_STANDARD;
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        sound = AudioManager.FX_KEYPRESS_DELETE;
                        break;
                    case '\n':
                        sound = AudioManager.FX_KEYPRESS_RETURN;
                        break;
                    case ' ':
                        sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                        break;
                }
                mAudioManager.playSoundEffect(sound, -1);
            }
        }

        private void vibrate() {

            if (!mVibrateOn) {
                return;
            }
            GurmukhiKeyboardBaseView inputView = mKeyboardSwitcher.getInputView();
            if (inputView != null) {
                // FLAG_IGNORE_GLOBAL_SETTING makes the vibration follow only this keyboard's
                // vibrate_on preference, even when system haptic feedback is off.
                inputView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }

        // Kept so that isShowingOptionDialog can stop a second options dialog from opening over
        // one still on screen.
        private AlertDialog mOptionsDialog;

        private static final int POS_SETTINGS = 1;
        private static final int POS_METHOD = 0;
    };

    /**
     * Reads the system's default input method id. When it contains the Gurmukhi IME package text,
     * registerEditText, invalidate and onConfigurationChanged keep this in-app keyboard hidden.
     */
    public boolean isGurmukhiKeyboardEanbled() {
        ContentResolver resolver = mHostActivity.getContentResolver();
        boolean isEnabled = false;
        // Settings.Secure may return null for DEFAULT_INPUT_METHOD, which counts as not enabled.
        String inputMethodName = Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD);

        if (inputMethodName != null && inputMethodName.contains("com.inputmethod.gurmukhi")) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /*
       Handler that refreshes the shift key state on MSG_UPDATE_SHIFT_STATE
    */
    private static class MyHandler extends Handler {
        /**
         * Message code for the delayed shift refresh; other message codes are ignored.
         */
        static final int MSG_UPDATE_SHIFT_STATE = 2;
        WeakReference<CustomKeyboard> keyboardWeakReference;

        public MyHandler(CustomKeyboard customKeyboard) {
            this.keyboardWeakReference = new WeakReference<>(customKeyboard);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the keyboard has already been collected, the message is dropped.
            CustomKeyboard customKeyboard = keyboardWeakReference.get();
            switch (msg.what) {
                case MSG_UPDATE_SHIFT_STATE:
                    if (customKeyboard != null) {
                        customKeyboard.updateShiftKeyState();
                    }
                    break;
            }
        }
    }

    @Override
    public GurmukhiKeyboardBaseView.OnKeyboardActionListener getOnKeyboardActionListener() {
        return mOnKeyboardActionListener;
    }

    @Override
    public Activity getActivity() {
        return mHostActivity;
    }

    @Override
    public boolean isPopUpEnabled() {
        return mPopupOn;
    }


    /**
     * The order matters: the view must exist before its keyboard and listener are set,
     * mLanguageSwitcher must exist before loadSettings loads its locales, and KeyboardSwitcher is
     * built last with this object as its context.
     */
    public CustomKeyboard(Activity hostActivity, ViewGroup parent, int keyboardViewID, int layoutId, boolean isUnicodeEnabled) {
        mParentViewGroup = parent;
        //Save the host activity
        this.mHostActivity = hostActivity;
        // keyboardViewID must name a GurmukhiKeyboardView in the host's layout; that view is later
        // swapped in the parent by setKeyboardView.
        mKeyboardView = this.mHostActivity.findViewById(keyboardViewID);
        mKeyboardView.setKeyboard(new GurmukhiKeyboard(this.mHostActivity.getApplicationContext(), layoutId));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(getOnKeyboardActionListener()); //listen for custom keyboard events

        // Keeps the system soft keyboard hidden for the whole Activity window, so it does not
        // cover this one.
        hostActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /*Init the Words Separator*/
        mWordSeparators = mHostActivity.getResources().getString(R.string.word_separators);
        mSentenceSeparators = mHostActivity.getResources().getString(R.string.sentence_separators);
        mIsEmitUnicode = isUnicodeEnabled;
        mLanguageSwitcher = new LanguageSwitcher(mHostActivity);
        loadSettings();
        mKeyboardView.setPreviewEnabled(mPopupOn);
        ViewCompat.setElevation(mKeyboardView, 2.0f);
        ViewCompat.setTranslationZ(mKeyboardView, 2.0f);

        mLanguageSwitcher.loadLocales(PreferenceManager.getDefaultSharedPreferences(mHostActivity));
        mKeyboardSwitcher = new KeyboardSwitcher(this);
        mKeyboardSwitcher.setLanguageSwitcher(mLanguageSwitcher);
        mLanguageSwitcher.setSystemLocale(Locale.US);

        // The starting orientation is stored so that onConfigurationChanged rebuilds the keyboards
        // only when it really changes.
        mOrientation = mHostActivity.getResources().getConfiguration().orientation;
    }

    @Override
    public void setKeyboardView(GurmukhiKeyboardView gurmukhiKeyboardView) {

        // The new view takes the old view's index and layout params in the parent, so the layout
        // around it stays the same. Preview and listener are then set again on the new view.
        int position = mParentViewGroup.indexOfChild(mKeyboardView);
        ViewGroup.LayoutParams layoutParams = mKeyboardView.getLayoutParams();
        mParentViewGroup.removeView(mKeyboardView);
        mParentViewGroup.addView(gurmukhiKeyboardView, position, layoutParams);

        mKeyboardView = gurmukhiKeyboardView;
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setPreviewEnabled(mPopupOn);
        mKeyboardView.setOnKeyboardActionListener(getOnKeyboardActionListener()); //listen for custom keyboard events

    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the larger of the space below and above the view, minus the keyboard height unless
     * isScreenFullOfWindows. For example, with a 2000 px display, a view top of 300, a height of
     * 100, a toolbar of 0 and a 700 px keyboard: max(1600, 300) - 700 = 900. Any result of 0 or
     * less becomes MATCH_PARENT.
     */
    private int getMaxHeightAvailable(View view, int toolbarHeight, boolean isScreenFullOfWindows) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Resources resources = getActivity().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int displayMetricsHeight = displayMetrics.heightPixels;
        int maxY = Math.max(displayMetricsHeight - (location[1] + view.getHeight()) - toolbarHeight, location[1] + toolbarHeight);
        int maxHeight = maxY - (isScreenFullOfWindows ? 0 : getHeight());


        String className = CustomKeyboard.class.getSimpleName();
        Log.i(className, "Setting dropdown height to " + maxHeight);

        if (maxHeight > 0) {
            return maxHeight;
        } else {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * The keyboard counts toward the height only while it is visible; when hidden it counts as 0.
     */
    private int getHeight() {
        KeyboardSwitcher switcher = mKeyboardSwitcher;
        View keyboardHostView = switcher.getInputView();
        if (keyboardHostView != null && isCustomKeyboardVisible()) {
            return keyboardHostView.getHeight();
        } else {
            return 0;
        }
    }
   /*
    Limits the dropdown height to the space left beside the keyboard.
    */
    private void adjustHostViewDropdownHeight(AutoCompleteTextView autoCompleteTextView) {
        // The height is measured in a one-shot pre-draw listener that removes itself, so it runs
        // after the keyboard has been laid out and its height is known.
        GurmukhiKeyboardView inputView = mKeyboardSwitcher.getInputView();
        ViewTreeObserver viewTreeObserver = inputView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                inputView.getViewTreeObserver().removeOnPreDrawListener(this);

                int height = getMaxHeightAvailable(autoCompleteTextView, 0, false);
                autoCompleteTextView.setDropDownHeight(height);
                return true;
            }
        });
    }

    /*
     Shows the custom keyboard
     */
    private void showCustomKeyboard(View v) {
        // Anything that is not an EditText, including null from getCurrentTextView, is ignored.
        if (v != null && v instanceof EditText) {
            EditText editText = ((EditText) v);
            boolean isGurmukhiTextEnabled =
                    ((GurbaniSearchApplication) mHostActivity.getApplication()).isGurmukhiTextEnabled();
            String languageType = isGurmukhiTextEnabled ? Constants.IME_PUNJABI_LANGUAGE.getValue() :
                    Constants.IME_HINDI_LANGUAGE.getValue();
            //Tell the EditText which languages the keyboard supports
            Bundle bundle = new Bundle();
            // Tells the field which languages the keyboard offers, through a private IME command
            // with a Bundle.
            bundle.putString(Constants.IME_SUPORTED_LANGUAGES.getValue(), "l:pa_IN, l:hi_IN");
            editText.onPrivateIMECommand(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue(), bundle);
            // A new TextEntryState session and fresh keyboards are created every time the keyboard
            // is shown, before any mode is chosen.
            TextEntryState.newSession(mHostActivity);
            mKeyboardSwitcher.recreateInputView();
            mKeyboardSwitcher.makeKeyboards(true);
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardView.bringToFront();

            mKeyboardView.setEnabled(true);
            int inputType = editText.getInputType();
            int imeOptions = editText.getImeOptions();
            int inputClass = inputType & InputType.TYPE_MASK_CLASS;
            int variations = inputType & InputType.TYPE_MASK_VARIATION;

            // Number, date and phone fields get mode 3; text fields get mode 1 unless a listed
            // variation below overrides it; any other class falls back to mode 1.
            switch (inputClass) {
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_DATETIME:
                case InputType.TYPE_CLASS_PHONE:
                    mKeyboardSwitcher.setKeyboardMode(3,
                            imeOptions, false);
                    break;
                case InputType.TYPE_CLASS_TEXT:
                    mKeyboardSwitcher.setKeyboardMode(1,
                            imeOptions, false);
                    switch (variations) {
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                            mKeyboardSwitcher.setKeyboardMode(5,
                                    imeOptions, false);
                            break;
                        case InputType.TYPE_TEXT_VARIATION_URI:
                            mKeyboardSwitcher.setKeyboardMode(4,
                                    imeOptions, false);
                            break;
                        case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                            mKeyboardSwitcher.setKeyboardMode(6,
                                    imeOptions, false);
                            break;
                        case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                            mKeyboardSwitcher.setKeyboardMode(7,
                                    imeOptions, false);
                            break;
                    }
                    break;
                default:
                    mKeyboardSwitcher.setKeyboardMode(1,
                            imeOptions, false);
            }

            // languageType comes from Constants. handlePrivateIMEOptions acts on it only when it
            // equals one of the literal strings it tests, and the toggleLanguage after it then
            // resets to the language chosen by the app setting.
            handlePrivateIMEOptions(inputType, languageType);
            toggleLanguage(isGurmukhiTextEnabled ? KeyboardState.RESET_TO_GURMUKHI : KeyboardState.RESET_TO_HINDI, false);

            // Closing resets the view's transient key state after the rebuild, and the shift key
            // then follows the new field.
            mKeyboardView.closing();
            updateShiftKeyState();
            // Before Pie the system keyboard may already be up from the touch, so it is hidden
            // explicitly here.
            if (!BackwardsCompatibility.isPieOrLater()) {
                InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            // Autocomplete dropdowns are limited so that they do not sit behind the keyboard.
            if (editText instanceof AutoCompleteTextView) {
                adjustHostViewDropdownHeight((AutoCompleteTextView) editText);
            }
        }
    }

    /**
     * Ends the session, commits the logger, turns off auto-completion and closes the input view,
     * then hides the view and disables it so it stops taking touches.
     */
    private void hideCustomKeyboard() {
        TextEntryState.endSession();
        GurmukhiImeLogger.commit();
        mKeyboardSwitcher.onAutoCompletionStateChanged(false);
        if (mKeyboardSwitcher.getInputView() != null) {
            mKeyboardSwitcher.getInputView().closing();
        }
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Hides the keyboard only when it is visible; the caller still decides whether to handle the
     * back press itself.
     */
    public void onBackPressed() {
        if (isCustomKeyboardVisible()) hideCustomKeyboard();
    }


    /**
     * The id must name an EditText in the host Activity. Focus shows or hides the keyboard, and a
     * click shows it again for a field that is already focused. When the Gurmukhi IME is the
     * default, the in-app view stays hidden instead.
     */
    public void registerEditText(int resourceid) {
        // Find the EditText 'resid'
        final EditText editText = mHostActivity.findViewById(resourceid);
        // Make the custom keyboard appear
        CustomKeyboard keyboard = CustomKeyboard.this;
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!keyboard.isGurmukhiKeyboardEanbled()) {
                // make the custom keyboard appear
                if (hasFocus) {
                    keyboard.showCustomKeyboard(v);
                }
                // make the custom keyboard disappear
                else {
                    keyboard.hideCustomKeyboard();
                }
            } else {
                keyboard.mKeyboardView.setVisibility(View.GONE);
                keyboard.mKeyboardView.setEnabled(false);
            }
        });

        editText.setOnClickListener(v -> {
            if (!keyboard.isGurmukhiKeyboardEanbled()) {
                keyboard.showCustomKeyboard(v);
            } else {
                keyboard.mKeyboardView.setVisibility(View.GONE);
                keyboard.mKeyboardView.setEnabled(false);
            }
        });

        if (BackwardsCompatibility.isPieOrLater()) {
            editText.requestFocus();
            // On Pie and later, the system keyboard is allowed on focus only while the Gurmukhi
            // IME is the default, and the field takes focus at once.
            editText.setShowSoftInputOnFocus(isGurmukhiKeyboardEanbled());
        } else {
            // Disable standard keyboard hard way
            editText.setOnTouchListener((view, event) -> {
                EditText edittext = ((EditText) view);
                // The type is set to TYPE_NULL only for this one touch so that the field's own
                // handler does not raise the system keyboard. It is then restored, including the
                // no-suggestions flag added below.
                int inType = edittext.getInputType();       // Backup the input type
                if (!keyboard.isGurmukhiKeyboardEanbled()) {
                    edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                    edittext.onTouchEvent(event);               // Call native handler
                    edittext.setInputType(inType);                                // Restore input type
                } else {
                    edittext.onTouchEvent(event);               // Call native handler

                }
                // Consuming the event means no other touch listener runs; the field still handles
                // the touch through onTouchEvent above.
                return true; // Consume touch event
            });

        }
        // Disable suggestions
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }


    /**
     * Rebuilds a visible keyboard for the currently focused field, for example after settings
     * change.
     */
    public void invalidate() {
        if (!isGurmukhiKeyboardEanbled() && isCustomKeyboardVisible()) {
            showCustomKeyboard(getCurrentTextView());
        }
    }

    private EditText getCurrentTextView() {
        View currentFocus = mHostActivity.getWindow().getCurrentFocus();
        // Accepts EditText and any subclass. A null result makes most listener methods quietly do
        // nothing.
        if (currentFocus != null && EditText.class.isAssignableFrom(currentFocus.getClass())) {
            return (EditText) currentFocus;
        }
        return null;
    }

    /**
     * Because mAutoCap is false from declaration and from loadSettings, this returns 0, and
     * shifting depends only on the momentary and caps-lock state.
     */
    private int getCursorCapsMode(EditText editText) {
        if (mAutoCap) {
            Editable editable = editText.getText();
            int inputType = editText.getInputType();
            if (editText.length() >= 1) {
                int cursorStart = Selection.getSelectionStart(editable);
                int cursorEnd = Selection.getSelectionEnd(editable);
                int twoKursor = cursorStart > cursorEnd ? cursorEnd : cursorStart;
                return TextUtils.getCapsMode(editable, twoKursor, inputType);
            }
        }
        return 0;
    }

    /*Updates the shift state from the momentary shift key, caps lock and the cursor caps mode
     * of the focused {@link EditText}.
     * */

    public void updateShiftKeyState() {
        EditText editText = getCurrentTextView();
        // Runs only with a focused EditText on the alphabet keyboard; symbol keyboards keep the
        // shift state they had.
        if (editText != null && mKeyboardSwitcher.isAlphabetMode()) {
            mKeyboardSwitcher.setShifted(mShiftKeyState.isMomentary()
                    || mCapsLock
                    || getCursorCapsMode(editText) != 0);
        }
    }


    /**
     * Preference values fall back to resource defaults, and the saved input languages are loaded
     * into mLanguageSwitcher, so that switcher must already exist.
     */
    private void loadSettings() {
        Resources resources = mHostActivity.getResources();
        // Get the settings preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mHostActivity);
        mVibrateOn = sp.getBoolean("vibrate_on", resources.getBoolean(R.bool.default_vibrate_off));
        mSoundOn = sp.getBoolean("sound_on", resources.getBoolean(R.bool.default_sound_on));
        mPopupOn = sp.getBoolean("popup_on", resources.getBoolean(R.bool.default_popup_preview));
        mAutoCap = false;
        //Load the saved input languages
        mLanguageSwitcher.loadLocales(sp);
    }

    // Call this in the activity's onConfigurationChanged
    public void onConfigurationChanged(Configuration configuration) {
        // With the system Gurmukhi IME as default, only the orientation is recorded and the view
        // stays hidden.
        if (!isGurmukhiKeyboardEanbled()) {
            // Rebuild the keyboards when the orientation changes
            if (configuration.orientation != mOrientation) {
                mOrientation = configuration.orientation;
                reloadKeyboards();
            }
            // The flag is on only while the keyboard is hidden and shown again, so
            // handlePrivateIMEOptions skips its language reset during this rebuild.
            mConfigurationChanging = true;
            if (mKeyboardView.getVisibility() == View.VISIBLE) {
                hideCustomKeyboard();
                showCustomKeyboard(getCurrentTextView());
            }
            mConfigurationChanging = false;
        } else {
            mOrientation = configuration.orientation;
            mKeyboardView.setVisibility(View.GONE);
            mKeyboardView.setEnabled(false);
        }
    }

    /**
     * First, until "perf_modified" is set, it writes "selected_languages" each time as two
     * get5Code values joined by a comma. Second, outside configuration changes, it writes or
     * clears "selected_languages_via_direct_connection", reloads the locales and resets the
     * language.
     */
    private void handlePrivateIMEOptions(int inputType, final String defaultTextViewLanguageWhenNothingIsSet) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mHostActivity);
        // For Punjabi the list is pa_IN first, then the device locale; otherwise it is the device
        // locale first, then hi_IN.
        if (!defaultPrefs.getBoolean("perf_modified", false)) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            String selectedLanguagesViaDefaultImeApp = null;
            if ("ime_gurmukhi_font".equals(defaultTextViewLanguageWhenNothingIsSet)
                    || "l:pa_IN".equals(defaultTextViewLanguageWhenNothingIsSet)) {
                selectedLanguagesViaDefaultImeApp = (InputLanguageSelection.get5Code(new Locale("pa", "IN")) + ",");
                selectedLanguagesViaDefaultImeApp += InputLanguageSelection.get5Code(mHostActivity.getResources().getConfiguration().locale);
            } else {
                selectedLanguagesViaDefaultImeApp = (InputLanguageSelection.get5Code(mHostActivity.getResources().getConfiguration().locale) + ",");
                selectedLanguagesViaDefaultImeApp += InputLanguageSelection.get5Code(new Locale("hi", "IN"));
            }

            editor.putString("selected_languages",
                    selectedLanguagesViaDefaultImeApp);
            SharedPreferencesCompat.apply(editor);
        }

        //Handle the private ime options to toggle the language support
        if (!mConfigurationChanging) {
            // A Punjabi field stores only pa_IN plus a comma when "selected_languages" already
            // exists; otherwise it appends the device locale and a trailing comma. The Hindi
            // branch below does the same with hi_IN.
            if ("l:pa_IN".equals(defaultTextViewLanguageWhenNothingIsSet)) {
                String languages = defaultPrefs.getString("selected_languages", null);
                SharedPreferences.Editor editor = defaultPrefs.edit();
                String selectedLanguagesViaHostTextView = (InputLanguageSelection.get5Code(new Locale("pa", "IN")) + ",");
                editor.putString("selected_languages_via_direct_connection",
                        (languages == null ? selectedLanguagesViaHostTextView + InputLanguageSelection.get5Code(mHostActivity.getResources().getConfiguration().locale) + ","
                                : selectedLanguagesViaHostTextView));
                SharedPreferencesCompat.apply(editor);
                mLanguageSwitcher.loadLocales(PreferenceManager.getDefaultSharedPreferences(mHostActivity));
                mLanguageSwitcher.setGurmukhiLocale();
                mRefreshKeyboardRequired = false;
                // The inputType argument is handed on to toggleLanguage, which passes it into
                // setKeyboardMode while keeping the current mode; no persist happens because reset
                // is false.
                toggleLanguage(inputType, KeyboardState.RESET_TO_GURMUKHI, false);
            } else if ("l:hi_IN".equals(defaultTextViewLanguageWhenNothingIsSet)) {
                String languages = defaultPrefs.getString("selected_languages", null);
                SharedPreferences.Editor editor = defaultPrefs.edit();
                String selectedLanguagesViaHostTextView = (InputLanguageSelection.get5Code(new Locale("hi", "IN")) + ",");
                editor.putString("selected_languages_via_direct_connection",
                        (languages == null ? selectedLanguagesViaHostTextView + InputLanguageSelection.get5Code(mHostActivity.getResources().getConfiguration().locale) + ","
                                : selectedLanguagesViaHostTextView));
                SharedPreferencesCompat.apply(editor);
                mLanguageSwitcher.loadLocales(PreferenceManager.getDefaultSharedPreferences(mHostActivity));
                mLanguageSwitcher.setHindiLocale();
                mRefreshKeyboardRequired = false;
                toggleLanguage(inputType, KeyboardState.RESET_TO_HINDI, false);
            } else if (defaultPrefs.getString("selected_languages_via_direct_connection", null) != null) {
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.remove("selected_languages_via_direct_connection");
                SharedPreferencesCompat.apply(editor);
                mLanguageSwitcher.loadLocales(PreferenceManager.getDefaultSharedPreferences(mHostActivity));
                mRefreshKeyboardRequired = false;
                toggleLanguage(inputType, KeyboardState.RESET, false);
            }
        }
    }

    private enum KeyboardState {
        RESET, RESET_TO_GURMUKHI, RESET_TO_HINDI, NEXT, PREV
    }

    /**
     * Used by key presses and showCustomKeyboard; it passes the switcher's current IME options
     * through to the three-argument form.
     */
    private void toggleLanguage(KeyboardState state, boolean reset) {
        toggleLanguage(mKeyboardSwitcher.getImeOptions(), state, reset);
    }

    /**
     * Chooses the language for the state, rebuilds the keyboards, restores the mode saved before
     * the rebuild and refreshes shift. Only calls with reset true, which come from the next and
     * previous language keys, persist the choice.
     */
    private void toggleLanguage(int inputType, KeyboardState state, boolean reset) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mHostActivity);
        switch (state) {
            case RESET:
                mLanguageSwitcher.setCurrentLanguage(defaultPrefs.getString("input_language", null));
                break;
            case RESET_TO_GURMUKHI:
                mLanguageSwitcher.setGurmukhiLocale();
                break;
            case RESET_TO_HINDI:
                mLanguageSwitcher.setHindiLocale();
                break;
            // Switching language ends any open batch edit on the focused field and resets
            // TextEntryState before moving to the next locale.
            case NEXT:
                TextEntryState.reset();
                TextView view = getCurrentTextView();
                if (view != null)
                    view.endBatchEdit();
                mLanguageSwitcher.next();

                break;
            case PREV:
                TextEntryState.reset();
                TextView view1 = getCurrentTextView();
                if (view1 != null)
                    view1.endBatchEdit();
                mLanguageSwitcher.prev();

                break;
        }
        // The mode is read before reloadKeyboards, because rebuilding the keyboards may change it.
        int currentKeyboardMode = mKeyboardSwitcher.getKeyboardMode();
        KeyboardSwitcher switcher = mKeyboardSwitcher;
        reloadKeyboards();
        switcher.makeKeyboards(true);
        switcher.setKeyboardMode(currentKeyboardMode, inputType, false);
        if (reset) {
            mLanguageSwitcher.persist();
        }
        updateShiftKeyState();
    }

    /**
     * Gives the switcher the current LanguageSwitcher and rebuilds every keyboard, first turning
     * voice mode off when an input view exists and the mode is not 0.
     */
    private void reloadKeyboards() {
        KeyboardSwitcher switcher = mKeyboardSwitcher;
        switcher.setLanguageSwitcher(mLanguageSwitcher);
        if (switcher.getInputView() != null && switcher.getKeyboardMode()
                != 0) {
            switcher.setVoiceMode(false, false);
        }
        switcher.makeKeyboards(true);
    }



}
