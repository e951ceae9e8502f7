/*
 * Adapts the platform MediaMetadataRetriever to the retriever interface. setDataSource passes the
 * URL and headers to one shared platform instance. retrieveMetadata reads album, artist, genre,
 * title and bitrate from it into a map. The asynchronous form submits that same read to a
 * listening decorator of the caller's executor. Because every call uses the same instance, the
 * data source must be set before reading, and release() must come last.
 */
package com.search.gurbani.media.player.visualizer;

import android.media.MediaMetadataRetriever;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.search.gurbani.compatibility.BackwardsCompatibility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class MediaMetadataRetrieverNew implements IMediaMetadataRetriever {

    /**
     * One platform retriever per object, used by every method, including tasks run on other
     * threads.
     */
    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    @Override
    public ListenableFuture<Map<Integer, String>> retrieveMetadata(ExecutorService service) {
        ListeningExecutorService listeningExecutorService = MoreExecutors.listeningDecorator(service);
        // The Callable cast selects the submit overload that returns the map. The read runs on the
        // executor's thread against the shared retriever.
        return listeningExecutorService.submit((Callable<Map<Integer, String>>) this::retrieveMetadata);
    }

    @Override
    public Map<Integer, String> retrieveMetadata() {
        // Values can be null when the source lacks a field; bitrate is never null and becomes an
        // empty string instead.
        Map<Integer, String> metadata = new HashMap<>();

        metadata.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_GENRE, extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_TITLE, extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

        return metadata;
    }

    private String extractMetadata(int keyCode) {
        // Bitrate is converted from bits per second with integer division: "128000" gives "128"
        // and "127999" gives "127". A missing value, a non-numeric value, or a failed
        // compatibility check gives "".
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_BITRATE)  {
            if(BackwardsCompatibility.isIceCreamSandwitchOrLater()) {
                try {
                    // Reported in bits per second; returned in kbps
                    String bitrate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    return bitrate != null ? Integer.parseInt(bitrate) / 1000 + "" : "";
                }
                catch (NumberFormatException e){
                    return "";
                }
            } else {
                return "";
            }
        }
        // Every other key goes through getKeyCode before reaching the platform retriever.
        return mRetriever.extractMetadata(getKeyCode(keyCode));
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        // Must be called before either retrieveMetadata form, since both read from this source.
        mRetriever.setDataSource(url, headers);
    }

    @Override
    public void release() {
        try {
            mRetriever.release();
        } catch (IOException e) {
            // Wraps the checked IOException so release() keeps the interface's signature without a
            // throws clause.
            throw new RuntimeException(e);
        }
    }


    /**
     * Each listed key maps to the same constant, and any other key is returned unchanged.
     */
    private int getKeyCode(int keyCode) {
        int newKeyCode = keyCode;
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                newKeyCode = MediaMetadataRetriever.METADATA_KEY_ALBUM;
                break;
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                newKeyCode = MediaMetadataRetriever.METADATA_KEY_ARTIST;
                break;
            case MediaMetadataRetriever.METADATA_KEY_GENRE:
                newKeyCode = MediaMetadataRetriever.METADATA_KEY_GENRE;
                break;
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                newKeyCode = MediaMetadataRetriever.METADATA_KEY_TITLE;
                break;
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                newKeyCode = MediaMetadataRetriever.METADATA_KEY_BITRATE;
                break;
        }
        return newKeyCode;
    }
}
