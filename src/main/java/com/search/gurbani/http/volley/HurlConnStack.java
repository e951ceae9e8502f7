/*
 * Turns a volley request into an HttpURLConnection call: it merges the request's headers with the
 * extra ones, configures and opens the connection, reads the status and headers, then picks a body
 * stream. The connection is handed to HurlConnHttpResponse still open, so the caller must call
 * close on that response when done with the body. The connection is disconnected here only when no
 * response code can be read.
 */
package com.search.gurbani.http.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a volley {@link Request} on an {@link HttpURLConnection} and returns the response with its
 * connection still open, so that a (live) body can be streamed.
 */
public class HurlConnStack {

    public HurlConnHttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        Map<String, String> headers = new HashMap<>();
        try {
            // getHeaders is declared to throw AuthFailureError, which is wrapped so callers see
            // only IOException.
            headers.putAll(request.getHeaders());
        } catch (AuthFailureError e) {
            throw new IOException(e);
        }
        // These are put in after the request's own headers, so an extra header replaces a request
        // header of the same name.
        headers.putAll(additionalHeaders);

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Every method other than HEAD is sent as GET, and no request body is ever written.
        connection.setRequestMethod(request.getMethod() == Request.Method.HEAD ? "HEAD" : "GET");

        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            connection.disconnect();
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        List<Header> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // getHeaderFields lists the status line under a null key, so it is skipped here and
            // read through getHeaderField(0) instead.
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    responseHeaders.add(new Header(entry.getKey(), value));
                }
            }
        }

        InputStream content = null;
        // HEAD, 1xx, 204 and 304 responses carry no body, so content stays null for them; a 404,
        // for example, still gets its body read.
        boolean hasBody = request.getMethod() != Request.Method.HEAD
                && !(100 <= responseCode && responseCode < 200)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
        if (hasBody) {
            try {
                // getInputStream throws for error statuses such as 4xx and 5xx, and the error
                // stream then supplies that body.
                content = connection.getInputStream();
            } catch (IOException e) {
                content = connection.getErrorStream();
            }
        }
        return new HurlConnHttpResponse(connection, responseCode, connection.getHeaderField(0),
                responseHeaders, content);
    }
}
