package com.search.gurbani.util;

import android.content.SharedPreferences;

/**
 * Saves shared preference changes without blocking the calling (UI) thread.
 */
public final class SharedPreferencesCompat
{
    private SharedPreferencesCompat()
    {
    }

    public static void apply(SharedPreferences.Editor editor)
    {
        // apply writes the change to memory at once and to disk in the background, so no success
        // result comes back.
        editor.apply();
    }
}
