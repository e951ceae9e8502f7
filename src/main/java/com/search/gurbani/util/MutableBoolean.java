package com.search.gurbani.util;

/**
 * A holder for a boolean value that can be changed from a callback.
 */
public final class MutableBoolean
{
    private boolean value;

    public MutableBoolean(boolean value)
    {
        // Holds its own copy of the flag; a change is read back through booleanValue.
        this.value = value;
    }

    public boolean booleanValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }
}
