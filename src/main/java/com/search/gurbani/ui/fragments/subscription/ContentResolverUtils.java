/*
 * Reads a display name and a size in megabytes for a URI. Only "content" URIs are queried through
 * the resolver; for anything else, the name falls back to the URI's last path segment.
 */
package com.search.gurbani.ui.fragments.subscription;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import com.search.gurbani.Pair;

import java.util.Objects;

public class ContentResolverUtils {
    /**
     * return {@link Pair} object of File name and File size in MB.
     */
    @NonNull
    public static Pair<String, Double> getFileMeta(@NonNull ContentResolver resolver, @NonNull Uri uri) {
        Double fileSize = null;
        String fileName = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            // Try-with-resources closes the cursor. A null cursor or an empty result leaves both
            // values unset.
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int locationIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (locationIndex > -1) {
                        fileName = cursor.getString(locationIndex);
                    }
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex > -1) {
                        // The size is read as an int and divided by 1,048,576, so 5,242,880 bytes
                        // gives 5.0. The size stays null when the column is absent.
                        int sizeInBytesInInt = cursor.getInt(sizeIndex);
                        fileSize = Double.valueOf(sizeInBytesInInt / (1024.0 * 1024.0));
                    }

                }
            }
        }
        // This fallback also covers content URIs whose query returned no name. Either part of the
        // returned pair may still be null.
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
            if (fileName != null) {
                int cut = fileName.lastIndexOf('/');
                if (cut != -1) {
                    fileName = fileName.substring(cut + 1);
                }
            }
        }
        return new Pair<>(fileName, fileSize);
    }
}
