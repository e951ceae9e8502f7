package com.search.gurbani.util;

/**
 * A holder for an object that can be set after it has been passed to another method, e.g. from a
 * callback.
 */
public final class MutableObject<T>
{
    private T value;

    /**
     * Holds null until setValue is called.
     */
    public MutableObject()
    {
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
