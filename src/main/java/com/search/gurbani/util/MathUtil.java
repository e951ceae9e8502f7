package com.search.gurbani.util;

/**
 * Small numeric helpers.
 */
public final class MathUtil
{
    private MathUtil()
    {
    }

    /**
     * The value held within min and max.
     */
    public static float constrain(float min, float max, float value)
    {
        // When min is greater than max, min is returned.
        return Math.max(min, Math.min(max, value));
    }
}
