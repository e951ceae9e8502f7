/*
 * Extends the AppCompat auto-complete field so that outside listeners see filtering start and
 * finish, private IME commands and Back-key events. performFiltering remembers the last input and
 * can report zero results instead of filtering. It skips the filter when the new text only extends
 * an earlier input that ended in a space and left the adapter empty. Choosing a suggestion leaves
 * the typed text in place rather than inserting the suggestion. Each listener is optional; with
 * none set, the base class behaviour runs.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class GurmukhiIndexedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private FilterListener mFilterListener = null;
    private OnPrivateIMECommandListener mPrivateIMECommandListener = null;
    private OnKeyIMEListener mKeyIMEListener;
    private String mLastInputText = null;

    public interface FilterListener {
        void onFilterComplete(int count);
        void onFilterStart(CharSequence text, int keyCode);
    }

    public interface OnKeyIMEListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
        boolean onKeyUp(int keyCode, KeyEvent event);
        boolean onKeyDown(int keyCode, KeyEvent event);
    }


    public GurmukhiIndexedAutoCompleteTextView(Context context) {
        super(context, null);
    }

    public GurmukhiIndexedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GurmukhiIndexedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void replaceText(CharSequence text) {

        String content = getText().toString();
        clearComposingText();
        setText(content);
        Editable spannable = getText();
        Selection.setSelection(spannable, spannable.length());
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        if(null != mFilterListener) {
            mFilterListener.onFilterStart(text, keyCode);
        }

        // When the text only grew from a previous input that ended with a space and had no matches,
        // skip filtering and report completion directly.
        if((null != mLastInputText) && (text.length() > mLastInputText.length()) && (getAdapter().getCount() == 0)  && text.subSequence(0, mLastInputText.length()).toString().equals(mLastInputText)) {
            // Example: with last input "ab " and an empty adapter, typing "ab c" matches the
            // prefix and the last char is a space, so onFilterComplete(0) runs without filtering;
            // after "ab" the filter runs normally.
            if(mLastInputText.charAt(mLastInputText.length() - 1) == ' ')
                onFilterComplete(0);
            else
                super.performFiltering(text, keyCode);
        } else if((null != mLastInputText) && (text.length() > mLastInputText.length()))
            super.performFiltering(text, keyCode);
        else
            super.performFiltering(text, keyCode);


        // Stored after every call, including skipped ones, so the next call compares against this
        // text.
        mLastInputText = text.toString();

    }

    public static interface OnPrivateIMECommandListener {
        boolean onPrivateIMECommand(String action, Bundle data);
    }

    public void setOnPrivateIMECommandListener(OnPrivateIMECommandListener onPrivateIMECommandListener) {
        mPrivateIMECommandListener = onPrivateIMECommandListener;
    }

    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {

        // A set listener's answer replaces the base handling entirely; super runs only when none
        // is set.
        if(null != mPrivateIMECommandListener)
            return mPrivateIMECommandListener.onPrivateIMECommand(action, data);
        else
            return super.onPrivateIMECommand(action, data);
    }

    @Override
    public void onFilterComplete(int count) {
        // The listener hears the count after the base class handles it; the skipped filtering in
        // performFiltering also ends here.
        super.onFilterComplete(count);
        if(null != mFilterListener) {
            mFilterListener.onFilterComplete(count);
        }
    }

   public void setOnKeyImeListener(OnKeyIMEListener keyIMEListener) {
        mKeyIMEListener = keyIMEListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean catched = false;
        // Only the Back key goes to the listener; true consumes the event and skips super, as in
        // onKeyUp and onKeyDown.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (null != mKeyIMEListener)) {
            catched = mKeyIMEListener.onKeyPreIme(keyCode, event);
        }
        return catched || super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean catched = false;
        if((keyCode == KeyEvent.KEYCODE_BACK) && (null != mKeyIMEListener))
            catched = mKeyIMEListener.onKeyUp(keyCode, event);
        return catched || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean catched = false;
        if((keyCode == KeyEvent.KEYCODE_BACK) && (null != mKeyIMEListener))
            catched = mKeyIMEListener.onKeyDown(keyCode, event);

        return catched || super.onKeyDown(keyCode, event);
    }

    public void setFilterListener(final FilterListener listener) {
        mFilterListener = listener;
    }
}
