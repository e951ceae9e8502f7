/*
 * Reads one HTTP request line and its headers from an input stream and reports a numeric status
 * for it. Only parseRequest reads the stream; it fills the method, url, query parameters, headers
 * and version. The getters return the empty defaults from the constructor until it has run. The
 * static table maps status codes to reason phrases for the proxy's response lines.
 */
package com.search.gurbani.media.player.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestParser {

    private final BufferedReader reader;
    private String method;
    private String url;
    private String urlWithQuery;
    private Map<String, String> headers;
    private Map<String, String> params;
    /**
     * Holds the major and minor version; stays {0, 0} until parseRequest reads a valid version
     * block.
     */
    private final int[] ver;

    public HttpRequestParser(InputStream is) {
        reader = new BufferedReader(new InputStreamReader(is), 8192);
        method = "";
        url = "";
        urlWithQuery = "";
        headers = new LinkedHashMap<>();
        params = new LinkedHashMap<>();
        ver = new int[2];
    }

    /**
     * Returns 0 when the stream ends or the first line is empty, 400 for a malformed request, 501
     * for methods it does not serve, and otherwise 200. Later checks may overwrite an earlier
     * status, so the order of the checks below decides the result.
     */
    public int parseRequest() throws IOException {
        int statusCode;

        String request = reader.readLine();
        if(request == null || request.length() == 0) {
            //End of stream
            return 0;
        }

        //Bad request (not starting with parmeter)
        if(Character.isWhitespace(request.charAt(0)))
            return 400;

        // The split is on single whitespace characters, so "GET /a HTTP/1.1" gives three parts,
        // while a doubled space adds an empty part and the request gets 400.
        String[] parts = request.split("\\s");
        if(parts.length != 3) {
            //Bad request (incorrect number of blocks)
            return 400;
        }

        // For "HTTP/1.1" the prefix is at index 0 and the first '.' is at index 6, so it passes;
        // "HTTP/.1" has '.' at index 5 and is rejected.
        if(parts[2].indexOf("HTTP/") != 0 || parts[2].indexOf('.') <= 5) {
            //Bad request (wrong http request structure; not getting version block)
            statusCode = 400;
        } else {
            //parsing HTTP version
            String vn = parts[2].substring(5);
            String []vers = vn.split("\\.");
            try {
                // For "HTTP/1.x", ver[0] is set to 1 before the second parse fails, so the version
                // stays partly filled in even though the status is 400.
                ver[0] = Integer.parseInt(vers[0]);
                ver[1] = Integer.parseInt(vers[1]);
                statusCode = 200;
            } catch(NumberFormatException e) {
                //Bad request (Unknown version)
                statusCode = 400;
            }
        }

        // The URL and headers are read only for GET and HEAD, even when the version check has
        // already set 400.
        if(parts[0].equals("GET") || parts[0].equals("HEAD")) {
            method = parts[0];
            urlWithQuery = parts[1];
            int qp = urlWithQuery.indexOf('?');
            if(qp < 0) {
                // Without a query the path is kept exactly as sent; only the part before '?' is
                // URL-decoded when a query exists.
                url = parts[1];
            } else {
                url = URLDecoder.decode(parts[1].substring(0, qp), "ISO-8859-1");
                String[] ppp = parts[1].substring(qp + 1).split("&");
                // The Hashtable replaces the ordered map, so the order of the parameters is not
                // kept.
                params = new Hashtable<>();
                for (int i = 0; i < ppp.length; i++) {
                    // "a=1" stores a -> "1"; "b=" splits to ["b"] with '=' as its last character
                    // and stores b -> ""; "c" and "d=1=2" are skipped.
                    String[] parm = ppp[i].split("=");
                    if (parm.length == 2) {
                        params.put(URLDecoder.decode(parm[0], "ISO-8859-1"), URLDecoder.decode(parm[1], "ISO-8859-1"));
                    } else if (parm.length == 1 && ppp[i].indexOf('=') == ppp[i].length() - 1) {
                        params.put(URLDecoder.decode(parm[0], "ISO-8859-1"), "");
                    }
                }
            }
            parseHeaders();
            // parseHeaders sets headers to null when it finds a header line without a colon.
            if(headers == null) {
                //Bad request (Error parsing headers)
                statusCode = 400;
            }
        } else if(parts[0].equals("POST")) {
            // POST gets 501 whatever version it carries.
            statusCode = 501; //Not Implemented
        } else if(ver[0] == 1 && ver[1] >= 1) {
            if(parts[0].equals("OPTIONS") || parts[0].equals("PUT") || parts[0].equals("DELETE") ||
                    parts[0].equals("TRACE") || parts[0].equals("CONNECT")) {
                statusCode = 501; //Not Implemented
            }
        } else {
            statusCode = 400; //Bad request
        }

        // HTTP/1.1 requires a Host header. Headers are read only for GET and HEAD, so "OPTIONS *
        // HTTP/1.1" first gets 501 and is then turned into 400 here.
        if( ver[0] == 1 && ver[1] >= 1 && getHeader("Host") == null ) {
            statusCode = 400; //Bad request
        }

        return statusCode;
    }

    /**
     * Reads lines until a blank line or the end of the stream. Names are stored in lower case and
     * values trimmed, and a repeated name keeps its last value.
     */
    private void parseHeaders() throws IOException {
        String hdr = reader.readLine();
        while(hdr != null && !hdr.equals("")) {
            int colon = hdr.indexOf(':');
            if(colon < 0) {
                headers = null;
                return;
            }
            headers.put(hdr.substring(0, colon).toLowerCase(), hdr.substring(colon + 1).trim());
            hdr = reader.readLine();
        }
    }

    /**
     * The lookup ignores case because stored names are lower-cased. It returns null when the
     * header is absent or the headers were malformed.
     */
    public String getHeader(String header) {
        String str = null;
        if(headers != null)
            str = headers.get(header.toLowerCase());
        return str;
    }

    /**
     * Returns the requested url with its query, without the leading slash.
     * @return String url
     */
    public String getRequestURLAndQuery() {
        String uri = urlWithQuery;
        if(uri.startsWith("/")){
            uri = uri.substring(1);
        }
        return uri;
    }

    /**
     * For 404 this gives "404 Not Found"; codes missing from the table, such as the 0 that
     * parseRequest returns at the end of the stream, give null.
     */
    public static String getHttpRequestMessage(int httpCode) {
        String result = httpRepliesTable.get(httpCode);
        if (result != null) {
            result = httpCode + " " + result;
        }

        return result;
    }

    private static final Map<Integer, String> httpRepliesTable = new HashMap<>();
    static {
        // [[Informational messages]]
        httpRepliesTable.put(100, "Continue");
        httpRepliesTable.put(101, "Switching Protocols");

        // [[Successful messages]]
        httpRepliesTable.put(HttpURLConnection.HTTP_OK, "OK");
        httpRepliesTable.put(HttpURLConnection.HTTP_CREATED, "Created");
        httpRepliesTable.put(HttpURLConnection.HTTP_ACCEPTED, "Accepted");
        httpRepliesTable.put(203, "Non-Authoritative Information");
        httpRepliesTable.put(HttpURLConnection.HTTP_NO_CONTENT, "No Content");
        httpRepliesTable.put(205, "Reset Content");
        httpRepliesTable.put(HttpURLConnection.HTTP_PARTIAL, "Partial Content");
        // [[Redirection messages]]
        httpRepliesTable.put(HttpURLConnection.HTTP_MULT_CHOICE, "Multiple Choices");
        httpRepliesTable.put(HttpURLConnection.HTTP_MOVED_PERM, "Moved Permanently");
        httpRepliesTable.put(HttpURLConnection.HTTP_MOVED_TEMP, "Found");
        httpRepliesTable.put(HttpURLConnection.HTTP_SEE_OTHER, "See Other");
        httpRepliesTable.put(HttpURLConnection.HTTP_NOT_MODIFIED, "Not Modified");
        httpRepliesTable.put(HttpURLConnection.HTTP_USE_PROXY, "Use Proxy");
        httpRepliesTable.put(306, "(Unused)");
        httpRepliesTable.put(307, "Temporary Redirect");
        // [[Client error]]
        httpRepliesTable.put(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
        httpRepliesTable.put(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized");
        httpRepliesTable.put(HttpURLConnection.HTTP_PAYMENT_REQUIRED, "Payment Required");
        httpRepliesTable.put(HttpURLConnection.HTTP_FORBIDDEN, "Forbidden");
        httpRepliesTable.put(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        httpRepliesTable.put(HttpURLConnection.HTTP_BAD_METHOD, "Method Not Allowed");
        httpRepliesTable.put(HttpURLConnection.HTTP_NOT_ACCEPTABLE, "Not Acceptable");
        httpRepliesTable.put(HttpURLConnection.HTTP_PROXY_AUTH, "Proxy Authentication Required");
        httpRepliesTable.put(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request Timeout");
        httpRepliesTable.put(HttpURLConnection.HTTP_CONFLICT, "Conflict");
        httpRepliesTable.put(HttpURLConnection.HTTP_GONE, "Gone");
        httpRepliesTable.put(HttpURLConnection.HTTP_LENGTH_REQUIRED, "Length Required");
        httpRepliesTable.put(HttpURLConnection.HTTP_PRECON_FAILED, "Precondition Failed");
        httpRepliesTable.put(HttpURLConnection.HTTP_ENTITY_TOO_LARGE, "Request Entity Too Large");
        httpRepliesTable.put(414, "Request-URI Too Long");
        httpRepliesTable.put(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, "Unsupported Media Type");
        httpRepliesTable.put(416, "Requested Range Not Satisfiable");
        httpRepliesTable.put(417, "Expectation Failed");
        // [[Server error]]
        httpRepliesTable.put(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error");
        httpRepliesTable.put(HttpURLConnection.HTTP_NOT_IMPLEMENTED, "Not Implemented");
        httpRepliesTable.put(HttpURLConnection.HTTP_BAD_GATEWAY, "Bad Gateway");
        httpRepliesTable.put(HttpURLConnection.HTTP_UNAVAILABLE, "Service Unavailable");
        httpRepliesTable.put(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "Gateway Timeout");
        httpRepliesTable.put(HttpURLConnection.HTTP_VERSION, "HTTP Version Not Supported");
    }

    public int getMajorVersion() {
        return ver[0];
    }

    public int getMinorVersion() {
        return ver[1];
    }

    /**
     * Getter for the version composed into one string
     * Example return value: '1.1'
     * @return version of the http protocol
     */
    public String getVersion() {
        // Gives "1.1" for HTTP/1.1, "0.0" before a successful parse, and "1.0" after the partial
        // parse of "HTTP/1.x".
        return ver[0] + "." + ver[1];
    }
}
