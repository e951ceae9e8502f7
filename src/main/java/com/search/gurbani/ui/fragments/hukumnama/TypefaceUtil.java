/*
 * Adjusts hukumnama text for the chosen font. For every font family except the three names listed,
 * each ">" character is removed before display.
 */
package com.search.gurbani.ui.fragments.hukumnama;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {
    private static final Map<String, Typeface> sTypefaceCache = new HashMap<>();

    /**
     * The comparison is exact and case-sensitive, so "Anmol" would still count as needing
     * correction.
     */
    public static boolean isFontNeedsCorrectionForIkOnkar(@NonNull String fontFamily) {
        return !(fontFamily.contentEquals("amarlipi")
                || fontFamily.contentEquals("anmol")
                || fontFamily.contentEquals("prabhki"));
    }

    public static String correctTextForFont(@Nullable String text, @NonNull String fontFamily) {
        String finalText = text;
        if (text != null) {
            if (isFontNeedsCorrectionForIkOnkar(fontFamily)) {
                // Strip the Ik Onkar marker for fonts that need correction.
                finalText = text.replace(">", "");
            }
        }
        // Null text comes back unchanged as null.
        return finalText;
    }
}
