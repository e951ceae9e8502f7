package com.search.gurbani;

import java.io.Serializable;

/**
 * Holds two values together, e.g. a value and its label or a width and a height. It can be put
 * into a Bundle when both values can.
 */
public class Pair<F, S> implements Serializable
{
    /**
     * There is no equals or hashCode, so two pairs compare by identity.
     */
    public final F first;
    public final S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second)
    {
        return new Pair<>(first, second);
    }
}
