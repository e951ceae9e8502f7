/*
 * Runs a local HTTP proxy on the loopback interface. run() binds a server socket to a
 * system-chosen port and serves one client connection at a time: it parses the request, fetches
 * the same URL with GET through the HTTP stack using Volley-style retry rules, then relays the
 * upstream status line, headers and body back over the socket. The volatile running flag is shared
 * between the proxy thread and release(), which clears it, interrupts the thread and joins it.
 * Both the accept loop and the body copy loop check that flag. run() must have started before
 * release() is called.
 */
package com.search.gurbani.media.player.proxy;

import android.os.SystemClock;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.search.gurbani.http.volley.HurlConnHttpResponse;
import com.search.gurbani.http.volley.HurlConnStack;
import com.search.gurbani.http.volley.InputStreamRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StreamProxyMarshMellow implements Runnable {
    private ServerSocket mServerSocket;
    /**
     * Zero lets the ServerSocket take any free port the system picks.
     */
    private int mPort = 0;
    /**
     * Set by run() to the thread it executes on; release() interrupts and joins it, and throws
     * while it is still null.
     */
    private Thread mThread;
    /**
     * Volatile because release() writes it from another thread while the accept and copy loops
     * read it. Nothing sets it back to true, so a released instance never serves again.
     */
    private volatile boolean mIsRunning = true;
    private FileOutputStream mOutputStream = null;

    /**
     * Stops the proxy and waits briefly for its thread to finish.
     */
    public void release() {
        // Cleared before anything else, so the loops stop at their next check even if the join
        // below times out.
        mIsRunning = false;
        if (mThread == null) {
            throw new IllegalStateException("Cannot stop proxy; it has not been started.");
        }

        // A plain ServerSocket.accept() is not broken by interrupt; the one-second socket timeout
        // is what lets the loop see the cleared flag.
        mThread.interrupt();
        try {
            // Waits at most 5000 ms. If the thread is still relaying a body, release() returns
            // without it having ended.
            mThread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts client connections and serves each request until the proxy is stopped.
     */
    @Override
    public void run() {
        Log.d("StreamProxy", "running");
        // Recorded here, so release() only works once run() has begun on some thread.
        mThread = Thread.currentThread();
        try {
            // Port 0 binds an ephemeral port on the loopback address, so only clients on this
            // device can connect. Backlog 0 lets the platform choose the queue length.
            mServerSocket = new ServerSocket(mPort, 0, InetAddress.getByName("127.0.0.1"));
            // accept() gives up now and then, so the loop sees release() clear mIsRunning.
            mServerSocket.setSoTimeout(1000);
        } catch (IOException e) {
            Log.e("StreamProxy", "Error initializing server", e);
            // If binding fails the thread ends at once; mThread is already set, so release() still
            // returns normally.
            return;
        }
        while (mIsRunning) {
            Socket clientSocket = null;
            try {
                // Each connection is served fully before the next accept, so a long stream holds
                // off other clients.
                clientSocket = this.mServerSocket.accept();
                if (clientSocket == null) {
                    continue;
                }
                Log.d("StreamProxy", "clientSocket connected");
                // A null from readRequest makes processRequest return at once; the finally block
                // then closes the socket, giving one response per connection.
                processRequest(readRequest(clientSocket), clientSocket);
            } catch (SocketTimeoutException ignored) {
            } catch (IOException e) {
                Log.e("StreamProxy", "Error connecting to clientSocket", e);
            } finally {
                if (clientSocket != null && !clientSocket.isClosed()) {
                    try {
                        clientSocket.close();
                    } catch (IOException e) {
                        Log.e("StreamProxy", "Error connecting to clientSocket", e);
                    }
                }
            }
        }
        Log.d("StreamProxy", "Proxy interrupted. Shutting down.");
    }

    /**
     * Parses the request line and headers from the client's stream. Returns null only when reading
     * throws; an empty first line is just logged and the parser is still returned.
     */
    private HttpRequestParser readRequest(Socket clientSocket) {
        HttpRequestParser request;
        InputStream is;
        String firstLine;
        try {
            is = clientSocket.getInputStream();
            request = new HttpRequestParser(is);
            firstLine = HttpRequestParser.getHttpRequestMessage(request.parseRequest());
            if (firstLine == null) {
                Log.e("StreamProxy", "Proxy clientSocket closed connection without a request.");
            } else {
                Log.i("StreamProxy", "Request Message: " + firstLine);
            }
        } catch (IOException e) {
            Log.e("StreamProxy", "Error parsing request", e);
            return null;
        }
        Log.d("StreamProxy", request.getRequestURLAndQuery());
        return request;
    }

    /**
     * Issues GET for the request's URL and query and loops until a 2xx response arrives or the
     * retry logic throws. Any other status is turned into an IOException, so it goes through the
     * same classification as a network failure. The listener lambdas do nothing; the response is
     * returned directly to the caller.
     */
    static HurlConnHttpResponse download(HttpRequestParser request) throws VolleyError {
        // Fixed before the first attempt, so durations recorded for error responses span all
        // attempts.
        long requestStart = SystemClock.elapsedRealtime();
        HurlConnStack mStack = new HurlConnStack();
        InputStreamRequest mRequest = new InputStreamRequest(Request.Method.GET, request.getRequestURLAndQuery(), response -> {
        }, error -> {
        });
        while (true) {
            HurlConnHttpResponse httpResponse = null;
            try {
                httpResponse = mStack.executeRequest(mRequest, Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusCode();
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException();
                }
                return httpResponse;
            } catch (IOException e) {
                // The empty array makes a failed response get classified by its status code. A
                // normal return means the policy allowed another attempt and the loop repeats;
                // exhaustion throws out of download().
                attemptRetryOnException(mRequest, shouldRetryException(mRequest, e, requestStart, httpResponse, new byte[0]));
            }
        }
    }

    /**
     * Pairs the marker prefix used in request markers with the error handed to the retry policy.
     */
    static class RetryInfo {
        private final String logPrefix;

        private final VolleyError errorToRetry;

        private RetryInfo(String logPrefix, VolleyError errorToRetry) {
            this.logPrefix = logPrefix;
            this.errorToRetry = errorToRetry;
        }
    }

    /**
     * Returns RetryInfo for retryable failures and throws the final error otherwise. With a
     * response present: 401 or 403 retries as auth; 503 retries only if the request allows
     * server-error retries, else throws ServerError; 404 throws ClientError; 302 throws
     * ServerError, being below 400 and not 5xx.
     */
    static RetryInfo shouldRetryException(Request<?> request, IOException e, long requestStart, HurlConnHttpResponse httpResponse, byte[] responseContents) throws VolleyError {
        String logPrefix;
        if (e instanceof SocketTimeoutException) {
            logPrefix = "socket";
            return new RetryInfo(logPrefix, new TimeoutError());
        } else if (e instanceof MalformedURLException) {
            throw new RuntimeException("Bad URL " + request.getUrl(), e);
        } else {
            // A null response means the attempt failed before any status was read.
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusCode();
                VolleyLog.e("Unexpected response code %d for %s", Integer.valueOf(statusCode), request.getUrl());
                VolleyError error;
                if (responseContents != null) {
                    List<Header> responseHeaders = httpResponse.getHeaders();
                    long requestDuration = SystemClock.elapsedRealtime() - requestStart;
                    NetworkResponse networkResponse2 = new NetworkResponse(statusCode, responseContents, false, requestDuration, responseHeaders);
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            String str = "auth";
                            return new RetryInfo(str, new AuthFailureError(networkResponse2));

                        default:
                            if (statusCode < 400 || statusCode > 499) {
                                if (statusCode >= 500 && statusCode <= 599 && request.shouldRetryServerErrors()) {
                                    logPrefix = "server";
                                    error = new ServerError(networkResponse2);
                                    return new RetryInfo(logPrefix, error);
                                }
                                throw new ServerError(networkResponse2);
                            }
                            throw new ClientError(networkResponse2);
                    }
                } else {
                    logPrefix = "network";
                    error = new NetworkError();
                    return new RetryInfo(logPrefix, error);
                }
            } else if (request.shouldRetryConnectionErrors()) {
                return new RetryInfo("connection", new NoConnectionError());
            } else {
                throw new NoConnectionError(e);
            }
        }
    }

    /**
     * Asks the request's policy for another attempt. The policy throws the passed error once it
     * allows no more, and that error is rethrown after a give-up marker. The timeout is read first
     * because retry() may change it, so both markers show the value the failed attempt used.
     */
    static void attemptRetryOnException(Request<?> request, RetryInfo info) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        int oldTimeout = request.getTimeoutMs();
        try {
            retryPolicy.retry(info.errorToRetry);
        } catch (VolleyError e) {
            request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", info.logPrefix, oldTimeout));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", info.logPrefix, oldTimeout));
    }

    /**
     * Relays one upstream response: a header block, then the body in chunks. If the download fails
     * the error is printed, the client receives no bytes, and run() then closes the socket.
     */
    private void processRequest(HttpRequestParser request, Socket clientSocket) throws IllegalStateException, IOException {
        if (request == null) {
            return;
        }
        Log.d("StreamProxy", "processing");
        HurlConnHttpResponse downloader = null;
        try {
            downloader = download(request);
        } catch (VolleyError error) {
            error.printStackTrace();
            return;
        }
        Log.d("StreamProxy", "downloading...");

        InputStream data = null;
        try {
            data = downloader.getContent();
            try {
                Log.d("StreamProxy", "reading headers");
                StringBuilder httpString = new StringBuilder();
                String statusLine = downloader.getStatusLine();
                // Without an upstream status line, one is built from the client's HTTP version and
                // a text form of the upstream status code.
                if (statusLine == null) {
                    statusLine = "HTTP/" + request.getVersion() + " " + HttpRequestParser.getHttpRequestMessage(downloader.getStatusCode());
                }
                // The Date value is Date.toString() of the proxy's clock; the upstream headers
                // follow in their given order.
                httpString.append(statusLine).append("\r\n")
                        .append("Date : ").append(new Date()).append("\r\n");
                for (Header header : downloader.getHeaders() ) {
                    httpString.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
                }
                // The blank line ends the header block, so everything written afterwards is the
                // body.
                httpString.append("\r\n");
                Log.d("StreamProxy", "headers done");
                // Encoded with the platform default charset.
                byte[] buffer = httpString.toString().getBytes();
                int readBytes;
                Log.d("StreamProxy", "writing to client");

                // Write the headers
                clientSocket.getOutputStream().write(buffer, 0, buffer.length);

                // The body is copied 51200 bytes at a time. A read may return fewer, and only
                // readBytes are written.
                buffer = new byte[51200];

                // Write the response
                while (mIsRunning && data != null && (readBytes = data.read(buffer, 0, buffer.length)) != -1) {
                    clientSocket.getOutputStream().write(buffer, 0, readBytes);

                    if (mOutputStream != null) {
                        mOutputStream.write(buffer, 0, readBytes);
                    }
                }
            } catch (Exception e) {
                Log.e("", e.getMessage(), e);
            } finally {
                // The nested finally blocks close the body stream and then the response, even when
                // relaying fails.
                if (data != null) {
                    data.close();
                }
            }
        } finally {
            downloader.close();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // On collection, stops a started proxy thread and closes the server socket if it is still
        // open.
        if (mThread != null) {
            release();
        }
        if (mServerSocket != null && !mServerSocket.isClosed()) {
            mServerSocket.close();
        }
        super.finalize();
    }
}
