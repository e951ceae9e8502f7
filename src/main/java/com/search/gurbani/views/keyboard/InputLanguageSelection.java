package com.search.gurbani.views.keyboard;

import java.util.Locale;

/**
 * Input languages as the keyboard stores them: language and country joined, e.g. "pa_IN".
 */
public final class InputLanguageSelection {

    private InputLanguageSelection() {
    }

    public static String get5Code(Locale locale) {
        final String country = locale.getCountry();
        // An empty country leaves the language code alone: "pa" stays "pa", while pa with IN gives
        // "pa_IN".
        return locale.getLanguage() + (country.length() > 0 ? "_" + country : "");
    }
}
