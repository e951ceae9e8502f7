/*
 * Volley request that hands the raw response bytes, unparsed, to its listener, with cache metadata
 * taken from the response headers so volley's cache can keep the entry.
 */
package com.search.gurbani.http.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A volley request whose answer is the raw response body.
 */
public class InputStreamRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;

    public InputStreamRequest(int method, String url, Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // A null listener is allowed; the parsed bytes are then simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
