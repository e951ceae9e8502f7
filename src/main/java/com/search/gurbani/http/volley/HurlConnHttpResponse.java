package com.search.gurbani.http.volley;

import com.android.volley.Header;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * An http response read from an open {@link HttpURLConnection}: status, headers and a body stream
 * that stays readable until {@link #close()} lets the connection go.
 */
public class HurlConnHttpResponse {
    private final HttpURLConnection mConnection;
    private final int mStatusCode;
    private final String mStatusLine;
    private final List<Header> mHeaders;
    private final InputStream mContent;

    HurlConnHttpResponse(HttpURLConnection connection, int statusCode, String statusLine,
                         List<Header> headers, InputStream content) {
        mConnection = connection;
        mStatusCode = statusCode;
        mStatusLine = statusLine;
        mHeaders = headers;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @return the response's status line (e.g. "HTTP/1.1 200 OK"), or null when it has none
     */
    public String getStatusLine() {
        return mStatusLine;
    }

    /**
     * Callers get a read-only view of the header list, so they cannot change it.
     */
    public List<Header> getHeaders() {
        return Collections.unmodifiableList(mHeaders);
    }

    /**
     * @return the body, or null when the response has none
     */
    public InputStream getContent() {
        return mContent;
    }

    /**
     * A failed close of the body is ignored so that the connection is still let go. After this
     * call the stream from getContent can no longer be read.
     */
    public void close() {
        if (mContent != null) {
            try {
                mContent.close();
            } catch (IOException ignored) {
            }
        }
        mConnection.disconnect();
    }
}
