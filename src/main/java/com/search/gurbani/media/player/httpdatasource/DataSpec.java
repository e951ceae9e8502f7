/*
 * Describes the data to read and turns it into the media3 DataSpec that the wrappers in this
 * package pass to media3.
 */
package com.search.gurbani.media.player.httpdatasource;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Names the data to read: a URI, the position to start from and the number of bytes to read
 * (-1 for all of it).
 */
public final class DataSpec {
    public final Uri uri;
    public final long absoluteStreamPosition;
    public final long length;
    @Nullable
    public final String key;

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, @Nullable String key) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.length = length;
        this.key = key;
    }

    /**
     * A length of -1 is media3's value for an unknown length, so a spec with -1 reads to the end;
     * a null key is passed on as is.
     */
    androidx.media3.datasource.DataSpec toMedia3() {
        return new androidx.media3.datasource.DataSpec.Builder()
                .setUri(uri)
                .setPosition(absoluteStreamPosition)
                .setLength(length)
                .setKey(key)
                .build();
    }

    /**
     * Only the uri can be set here, so a built spec always starts at position 0 with length -1,
     * reading the whole resource.
     */
    public static final class Builder {
        private Uri uri;
        private long position = 0;
        private long length = -1;
        private String key;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public DataSpec build() {
            // Fails at build time rather than when a source is later opened with no uri.
            if (uri == null) {
                throw new IllegalStateException("The uri must be set.");
            }
            return new DataSpec(uri, position, length, key);
        }
    }
}
