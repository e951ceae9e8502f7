package com.search.gurbani.util;

/**
 * A holder for an int value that a called method can change.
 */
public final class MutableInteger
{
    private int value;

    public MutableInteger(int value)
    {
        // Holds its own copy; a change is read back through getValue.
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
