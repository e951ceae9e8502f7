/*
 * All callers share one static State for the whole process, so every call moves the same machine.
 * newSession and reset set START, endSession sets UNKNOWN, and acceptedDefault, backspace and
 * typedCharacter make the transitions between words. Nothing in the class reads the text itself,
 * so a caller must report each typed character and delete in order.
 */
package com.search.gurbani.views.keyboard;

import android.content.Context;

/**
 * Follows what the user is typing, word by word, to decide how punctuation and spaces are placed:
 * e.g. punctuation typed after an accepted word swaps with the space before it.
 */
public final class TextEntryState {

    public enum State {
        UNKNOWN,
        START,
        IN_WORD,
        ACCEPTED_DEFAULT,
        SPACE_AFTER_ACCEPTED,
        PUNCTUATION_AFTER_ACCEPTED,
        UNDO_COMMIT
    }

    private static State sState = State.UNKNOWN;

    private TextEntryState() {
    }

    public static void newSession(Context context) {
        sState = State.START;
    }

    public static void endSession() {
        sState = State.UNKNOWN;
    }

    public static void reset() {
        sState = State.START;
    }

    public static State getState() {
        return sState;
    }

    /**
     * A word was completed with the default choice.
     */
    public static void acceptedDefault() {
        sState = State.ACCEPTED_DEFAULT;
    }

    /**
     * Two deletes undo an accepted word one step at a time: ACCEPTED_DEFAULT goes to UNDO_COMMIT,
     * then to IN_WORD. In every other state a backspace leaves the state alone.
     */
    public static void backspace() {
        if (sState == State.ACCEPTED_DEFAULT) {
            sState = State.UNDO_COMMIT;
        } else if (sState == State.UNDO_COMMIT) {
            sState = State.IN_WORD;
        }
    }

    /**
     * Space is tested before the separator flag, so a space also flagged as a separator after an
     * accepted word gives SPACE_AFTER_ACCEPTED. For example, ACCEPTED_DEFAULT and then '.' with
     * isSeparator true gives PUNCTUATION_AFTER_ACCEPTED, and a following 'a' falls to the default
     * case and gives IN_WORD.
     */
    public static void typedCharacter(char c, boolean isSeparator) {
        final boolean isSpace = c == ' ';
        switch (sState) {
            case IN_WORD:
                if (isSpace || isSeparator) {
                    sState = State.START;
                }
                break;
            case ACCEPTED_DEFAULT:
                if (isSpace) {
                    sState = State.SPACE_AFTER_ACCEPTED;
                } else if (isSeparator) {
                    sState = State.PUNCTUATION_AFTER_ACCEPTED;
                } else {
                    sState = State.IN_WORD;
                }
                break;
            case UNDO_COMMIT:
                // A separator right after an undo puts back ACCEPTED_DEFAULT, so the next
                // character is handled as if it followed an accepted word.
                sState = (isSpace || isSeparator) ? State.ACCEPTED_DEFAULT : State.IN_WORD;
                break;
            case UNKNOWN:
            case START:
            case SPACE_AFTER_ACCEPTED:
            case PUNCTUATION_AFTER_ACCEPTED:
            default:
                sState = (isSpace || isSeparator) ? State.START : State.IN_WORD;
                break;
        }
    }
}
