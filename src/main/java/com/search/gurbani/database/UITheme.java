/*
 * Holds the content URIs: the provider authority and its "themes" collection path.
 */
package com.search.gurbani.database;

import android.net.Uri;

public class UITheme {
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + "com.search.gurbani.provider.themes");
    public static final Uri THEMES_CONTENT_URI = Uri.parse("content://"
            + "com.search.gurbani.provider.themes/themes");
}
