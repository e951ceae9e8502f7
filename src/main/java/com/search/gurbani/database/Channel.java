/*
 * Holds the provider's content URIs: the authority root, used for change notifications, and its
 * channels collection.
 */
package com.search.gurbani.database;

import android.net.Uri;

public class Channel {

    public static final Uri CONTENT_URI = Uri.parse("content://com.search.gurbani.provider.channels");

    public static final Uri CHANNELS_CONTENT_URI = Uri.parse("content://com.search.gurbani.provider.channels/channels");

}
