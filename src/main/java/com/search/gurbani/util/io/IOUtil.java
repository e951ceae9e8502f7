package com.search.gurbani.util.io;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Opens web resources, telling failures worth a retry (no network, time-outs, server errors)
 * from those that are not (bad address, refused request).
 */
public final class IOUtil
{
    /**
     * Connect allows 15 s; the read timeout of 30 s applies to each wait for data, not to the
     * whole body.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private IOUtil()
    {
    }

    /**
     * A failure to open a resource.
     */
    public static class OpenUriException extends Exception
    {
        private final boolean mRetryable;

        public OpenUriException(String message, Throwable cause, boolean retryable)
        {
            super(message, cause);
            mRetryable = retryable;
        }

        /**
         * True when the same request may succeed later.
         */
        public boolean isRetryable()
        {
            return mRetryable;
        }
    }

    /**
     * Opens the resource at uri with the given request headers (may be null) and returns its
     * body; the caller closes it.
     */
    public static InputStream openUri(Uri uri, Map<String, String> requestHeaders) throws OpenUriException
    {
        HttpURLConnection connection = null;
        try
        {
            // The cast fails for a scheme other than http or https; that failure is caught below
            // as not retryable.
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            if (requestHeaders != null)
            {
                for (Map.Entry<String, String> header : requestHeaders.entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This sends the request, so the headers must already be set.
            final int responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300)
            {
                // The connection stays open; closing the returned stream releases it.
                return connection.getInputStream();
            }
            connection.disconnect();
            // 5xx, 408 (request timeout) and 429 (too many requests) may pass later; other codes,
            // redirects left unfollowed included, will not.
            final boolean retryable = responseCode >= 500 || responseCode == 408 || responseCode == 429;
            throw new OpenUriException("HTTP " + responseCode + " for " + uri, null, retryable);
        }
        catch (UnknownHostException | SocketTimeoutException e)
        {
            // This catch stands before the IOException one that would cover these types, so they
            // count as retryable.
            disconnect(connection);
            throw new OpenUriException("Unable to reach " + uri, e, true);
        }
        catch (IOException | ClassCastException | IllegalArgumentException e)
        {
            disconnect(connection);
            // Other I/O errors may pass on retry; a bad cast or argument will fail the same way
            // again.
            throw new OpenUriException("Unable to open " + uri, e, e instanceof IOException);
        }
    }

    private static void disconnect(HttpURLConnection connection)
    {
        if (connection != null)
        {
            connection.disconnect();
        }
    }
}
