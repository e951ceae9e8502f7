package com.search.gurbani.media.player.proxy;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.search.gurbani.media.player.httpdatasource.DataSource;
import com.search.gurbani.media.player.httpdatasource.DataSpec;
import com.search.gurbani.media.player.httpdatasource.DefaultDataSource;
import com.search.gurbani.media.player.httpdatasource.DefaultHttpDataSource;
import com.search.gurbani.media.player.httpdatasource.HttpDataSource.InvalidResponseCodeException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads one HTTP request from the player's socket, fetches the target URL, and relays the status
 * line, headers and body back, copying the body to a file while one is set.
 */
public class DefaultConnectionHandler implements ConnectionHandler {

    private static final String TAG_DCH = "DefaultConnectionHand..";
    /**
     * Each read and write moves at most 51200 bytes (50 × 1024).
     */
    private static final int HTTP_DATA_CHUNK_SIZE = 51200;

    /**
     * Nothing sets this back to true, so after requestStopImmediately no later body copy runs on
     * this instance.
     */
    private boolean mIsRunning = true;
    private FileOutputStream mOutputStream = null;
    private final String userAgent = String.format(Locale.getDefault(),
            "StreamProxy %s (%d) / Android %s / %s",
            "13.1.20",
            166,
            Build.VERSION.RELEASE,
            Build.MODEL);

    @Override
    public void requestStopImmediately() {
        mIsRunning = false;
    }

    @Override
    public void setFileOutputStream(FileOutputStream fileOutputStream) {
        mOutputStream = fileOutputStream;
    }

    @Override
    public boolean isWritingToOutputStream() {
        // True only while a file stream is set and no stop has been requested.
        return  (mOutputStream != null && mIsRunning);
    }

    /**
     * Computes subsequent sequence of events: get request from
     * MediaPlayer class, download response and send it back.
     *
     * @param context Context used to create the data source
     * @param clientSocket Socket on the client side (MediaPlayer)
     * @throws IOException If Input/Output failure
     */
    @Override
    public void handleConnection(Context context, Socket clientSocket) throws IOException {
        // A null socket returns at once, with nothing read or written.
        if (clientSocket != null) {
            Log.d(TAG_DCH, "Connected to clientSocket. Handling the input request!");

            //Output stream of the requesting socket [MediaPlayer]
            OutputStream clientOutput = clientSocket.getOutputStream();

            //Create HttpDataSourceFactory for a connection and pass responding data to us
            DefaultHttpDataSource.Factory primarayDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)
                    .setAllowCrossProtocolRedirects(true);

            //Create new DataSource for connection. Pass it to the factory we created above
            DataSource dataSource = new DefaultDataSource.Factory(context, primarayDataSourceFactory).createDataSource();

            // The status code from parsing is only logged. A request whose method is not GET or
            // HEAD, or whose line could not be split, leaves the URL empty, and its null scheme
            // leads to the 404 reply below.
            HttpRequestParser requestParser = readRequest(clientSocket);
            Uri requestUri = Uri.parse(requestParser.getRequestURLAndQuery());
            // Always fetches from byte 0; no Range header from the client is passed on.
            DataSpec dataSpec = new DataSpec(requestUri, 0L, -1L, null);

            try {
                //Only network streams are proxied
                String scheme = requestUri.getScheme();
                // Only http and https are fetched; any other or missing scheme is sent the 404
                // reply through the catch below.
                if (scheme == null
                        || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                    throw new IOException("Unsupported scheme: " + scheme);
                }
                //Open new data source connection with pre-build data specification
                dataSource.open(dataSpec);

            } catch (InvalidResponseCodeException ice) {
                // On a bad upstream status, the upstream status line and headers are relayed, with
                // no body, so the client sees the real error. The exception is rethrown after the
                // source is closed.
                StringBuilder httpHeader = getHeaderString(requestParser, ice.headerFields);
                //Response headers on invalid response
                Log.d(TAG_DCH, "headers: " + httpHeader);
                byte[] headerBuffer = httpHeader.toString().getBytes();
                //Write headers to the client
                Log.d(TAG_DCH, "writing to clientSocket");
                clientOutput.write(headerBuffer, 0, headerBuffer.length);
                dataSource.close();
                throw ice;
            } catch (Exception e) {
                // For any other failure, the reply is 404 with the request's HTTP version and a
                // Date line.
                StringBuilder httpHeader = new StringBuilder();
                httpHeader.append("HTTP/").append(requestParser.getVersion())
                        .append(" ").append(HttpRequestParser.getHttpRequestMessage(HttpURLConnection.HTTP_NOT_FOUND)).append("\r\n")
                        .append("Date : ").append(new Date()).append("\r\n");
                Log.d(TAG_DCH, "headers: " + httpHeader);
                byte[] byteArrHttpHeader = httpHeader.toString().getBytes();
                //Write headers to the client
                Log.d(TAG_DCH, "writing to clientSocket");
                clientOutput.write(byteArrHttpHeader, 0, byteArrHttpHeader.length);
                dataSource.close();
                // The socket is never closed in this method; that is left to the caller, even
                // after a failure.
                throw e;
            }

            // Headers are built only after a successful open, from the live response.
            StringBuilder httpHeader = getHeaderString(requestParser, dataSource.getResponseHeaders());
            try {
                //Convert response headers from open data source to the byte array and write it to the client
                byte[] headerBuffer = httpHeader.toString().getBytes();
                //Write headers to the client
                Log.d(TAG_DCH, "writing to clientSocket");
                clientOutput.write(headerBuffer, 0, headerBuffer.length);

                byte[] buffer = new byte[HTTP_DATA_CHUNK_SIZE];
                int n;

                // The stop flag is checked once per chunk, so a read that is already blocked is
                // not cut short.
                while (mIsRunning) {
                    n = dataSource.read(buffer, 0, HTTP_DATA_CHUNK_SIZE);
                    // End of data; the finally block still closes the source.
                    if (n == -1) return;
                    //Write data to the MediaPlayer socket and, if set, to the file output
                    clientOutput.write(buffer, 0, n);
                    clientOutput.flush();
                    // Rechecked so a stop that arrives during the client write does not add that
                    // chunk to the file. If the client write throws, the chunk never reaches the
                    // file.
                    if(mIsRunning && mOutputStream != null) {
                        mOutputStream.write(buffer, 0, n);
                        mOutputStream.flush();
                    }
                }
            } catch (Exception e) {
                // A SocketException, as when the client closes its end, is logged at debug level
                // and other errors at error level. Neither is rethrown.
                if (e instanceof SocketException) {
                    Log.d(TAG_DCH, e.getMessage(), e);
                } else {
                    Log.e(TAG_DCH, e.getMessage(), e);
                }
            } finally {
                dataSource.close();
            }
        }
    }


    /**
     * Builds the HTTP response header block from the given header fields.
     * Response example:
     *      HTTP/1.1 200 OK<CRLF>
     *          Content-Type: audio/mpeg<CRLF>
     *          Connection: keep-alive<CRLF>
     *          <CRLF>
     * @param requestParser Parsed request, used for the HTTP version
     * @param headerFields Headers paired as key-value pair
     * @return 'ready to send' string builder with filled in response headers
     */
    @NonNull
    private StringBuilder getHeaderString(HttpRequestParser requestParser, Map<String, List<String>> headerFields) {
        //Get headers of the connection
        StringBuilder builder;
        Log.d(TAG_DCH, "reading headers");
        //Status line values from response header
        List<String> vals = headerFields.get(null);

        //Composing HTTP protocol
        if(vals != null && vals.size() > 0) {
            // In the HttpURLConnection header convention, the null key holds the status line, and
            // each of its values is written as its own line.
            builder = new StringBuilder();
            //Example: HTTP/1.1 501 Not Implemented
            for (int i = 0; i < vals.size(); i++) {
                builder.append(vals.get(i)).append("\r\n");
            }
        } else { //if Response Message is null OR vals == 0
            builder = new StringBuilder();
            // With no upstream status line, a 200 with the request's version is made up, e.g.
            // "HTTP/1.1 200 OK" plus a Date line.
            builder.append("HTTP/").append(requestParser.getVersion())
                    .append(" ").append(HttpRequestParser.getHttpRequestMessage(HttpURLConnection.HTTP_OK)).append("\r\n")
                    .append("Date : ").append(new Date()).append("\r\n");
        }

        //Composing current header parameters with pair values
        //Example: Content-Type: application/javascript; charset=utf-8<CRLF>
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            // Transfer-Encoding is dropped because the body is written as plain bytes with no
            // chunk framing. Null keys were already used for the status line.
            if (entry.getKey() != null && !"Transfer-Encoding".equalsIgnoreCase(entry.getKey())) {
                builder.append(entry.getKey()).append(": ");

                List<String> headerValList = entry.getValue();
                // Repeated values are joined on one line: "no-cache" and "no-store" give
                // "Cache-Control: no-cache, no-store".
                for (int i = 0; i < headerValList.size(); i++) {
                    builder.append(headerValList.get(i));
                    if (i < headerValList.size() - 1) {
                        builder.append(", ");
                    }
                }
                builder.append("\r\n");
            }
        }
        //End of the headers. Apply closing CRLF
        builder.append("\r\n");
        Log.d(TAG_DCH, "Header:- " + builder);
        return builder;
    }

    /**
     *
     * @param clientSocket Socket of the http data request [from the MediaPlayer]
     * @return Request parser class filled with the parsed request
     * @throws IOException If reading the request fails
     */
    private HttpRequestParser readRequest(Socket clientSocket) throws IOException {
        try {
            InputStream is = clientSocket.getInputStream();
            HttpRequestParser requestParser = new HttpRequestParser(is);

            //Requested state code for error handling
            int statusCode = requestParser.parseRequest();
            //Status message for the parsed request
            String response = HttpRequestParser.getHttpRequestMessage(statusCode);

            // Null means a code missing from the table, including 0 for an empty line or end of
            // stream.
            if (response == null) {
                Log.e(TAG_DCH, "Proxy clientSocket closed connection without a request.");
            } else {
                Log.i(TAG_DCH, "Request Message: " + response);
            }

            Log.d(TAG_DCH, requestParser.getRequestURLAndQuery());
            return requestParser;
        } catch (IOException e) {
            Log.e(TAG_DCH, "Error parsing request", e);
            throw e;
        }
    }

}
