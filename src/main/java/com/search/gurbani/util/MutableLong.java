/*
 * Wraps one public long that callers read and change in place.
 */
package com.search.gurbani.util;

public final class MutableLong
{
    public long value;

    public MutableLong(long value)
    {
        this.value = value;
    }
}
