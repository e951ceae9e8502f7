package com.search.gurbani.util;

/**
 * A holder for a byte value (e.g. a set of flag bits) that can be changed in place.
 */
public final class MutableByte
{
    private byte value;

    public MutableByte(Number value)
    {
        // Any Number is narrowed to its low eight bits, so 200 becomes -56 and 256 becomes 0.
        this.value = value.byteValue();
    }

    public byte byteValue()
    {
        return value;
    }

    public void setValue(byte value)
    {
        this.value = value;
    }
}
