package com.search.gurbani.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} that does nothing, so that a listener overrides only the callbacks it
 * needs.
 */
public class TextWatcherAdapter implements TextWatcher
{
    /**
     * Every callback is empty, so a subclass overrides only what it uses and need not call super.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
