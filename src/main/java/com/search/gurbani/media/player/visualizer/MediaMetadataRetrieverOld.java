/*
 * Fetches now-playing and station details for an internet radio stream URL and maps them onto
 * MediaMetadataRetriever keys. Setting a data source clears the cache and fetches at once. A raw
 * socket request asking for inline metadata is tried first, and the nested MessageHeader parses
 * its reply headers; the HTTP stack is used instead when that reply yields no metadata interval.
 * Chosen reply headers and one inline metadata block go into a single string map, which the
 * getters read under the instance lock and refill lazily while it is null. retrieveMetadata runs
 * that fetch on a given executor only while nothing is cached.
 */
package com.search.gurbani.media.player.visualizer;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.search.gurbani.Pair;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.media.player.httpdatasource.DataSpec;
import com.search.gurbani.media.player.httpdatasource.DefaultHttpDataSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaMetadataRetrieverOld implements IMediaMetadataRetriever {
    protected URL mStreamUrl;
    /**
     * Cache keyed by header name or inline key, such as icy-name or StreamTitle. Null means no
     * fetch has stored anything yet, which makes getMetadata fetch again.
     */
    private Map<String, String> mMetadata;

    private synchronized String getName() throws IOException {
        Map<String, String> icyHeaders = getMetadata();

        if (icyHeaders == null)
            return "";

        String name = icyHeaders.get("icy-name");

        if (name == null)
            return "";

        return name;
    }

    private synchronized String getArtist() throws IOException {
        Map<String, String> icyHeaders = getMetadata();

        if (icyHeaders == null) {
            return "";
        }

        String streamTitle = icyHeaders.get("StreamTitle");

        if (streamTitle == null)
            return "";

        // Takes the text before the first dash, so "Artist - Song" gives "Artist". A title without
        // a dash gives "" here and in getStreamTitle.
        String streamArtist = streamTitle.indexOf("-") != -1 ? streamTitle.substring(0, streamTitle.indexOf("-")) : "";

        return streamArtist.trim();
    }

    private synchronized String getStreamTitle() throws IOException {
        Map<String, String> icyHeaders = getMetadata();

        if (icyHeaders == null) {
            return "";
        }

        String streamTitle = icyHeaders.get("StreamTitle");

        if (streamTitle == null)
            return "";

        // Takes the text after the first dash, so "A - B - C" yields "B - C" here while getArtist
        // yields "A".
        String streamName = streamTitle.indexOf("-") != -1 ? streamTitle.substring(streamTitle.indexOf("-") + 1) : "";
        return streamName.trim();
    }

    /**
     * Falls back in order: the part of StreamTitle after the dash, then icy-description, then the
     * station name. For example, a stream sending "Live" with no dash and no description is titled
     * by its icy-name.
     */
    private synchronized String getTitle() throws IOException {
        Map<String, String> metadata = getMetadata();

        if (metadata == null)
            return "";

        String title = getStreamTitle();

        if (title.length() <= 0) {
            title = metadata.get("icy-description");

            if (title == null || title.length() <= 0) {
                title = getName();
            }
        }

        if (title == null)
            return "";

        return title.trim();
    }

    private synchronized String getGenre() throws IOException {
        Map<String, String> metadata = getMetadata();

        if (metadata == null)
            return "";

        String genre = metadata.get("icy-genre");

        if (genre == null)
            return "";

        return genre;
    }

    private synchronized String getBitrate() throws IOException {
        Map<String, String> metadata = getMetadata();

        if (metadata == null)
            return "";

        String iceBitrate = metadata.get("ice-bitrate");
        String icyBitrate = metadata.get("icy-br");

        if (icyBitrate == null && iceBitrate == null)
            return "";

        // ice-bitrate is only set from the ice-audio-info header, and it wins over icy-br when
        // both are present.
        if (iceBitrate != null)
            return iceBitrate;

        return icyBitrate;
    }

    /**
     * True once any fetch has created the cache, even if the stream sent no usable headers, so
     * retrieveMetadata then answers without network access.
     */
    private synchronized boolean isMetadataAvailable() {
        return this.mMetadata != null;
    }

    /**
     * If a fetch throws before the cache is created, the next getter call tries again. One
     * retrieveMetadata call can therefore attempt up to five fetches, one per key.
     */
    private synchronized Map<String, String> getMetadata() throws IOException {

        if (this.mMetadata == null)
            fetchMetadata();

        return mMetadata;
    }

    /**
     * Holds the instance lock for the whole exchange, so concurrent getters wait instead of
     * fetching in parallel. The stream chosen for metadata reading is closed in the finally block.
     */
    private synchronized void fetchMetadata() throws IOException {
        disableConnectionReuseIfNecessary();
        Map<String, List<String>> responseHeaders = null;
        int metadataIntervalBytes = 0;
        InputStream in = null;
        InputStream socketIn = null;

        try {
            final Socket socket = new Socket(mStreamUrl.getHost(), (-1 == mStreamUrl.getPort() ? ("https".equals(mStreamUrl.getProtocol()) ? 443 : 80) : mStreamUrl.getPort()));
            // The same read timeout as the HTTP stack below, so a server that never answers
            // cannot hold the lock for good.
            socket.setSoTimeout(8000);

            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio and to
            // announce their spacing in the icy-metaint header.
            socket.getOutputStream().write((
                "GET / HTTP/1.0\r\n" +
                "user-agent: " + "WinampMPEG/5.09" + "\r\n" +
                "Icy-MetaData: 1\r\n" +
                "Connection: keep-alive\r\n\r\n").getBytes());

            // Closing this wrapper also closes the socket, so one close on the stream releases the
            // connection.
            socketIn = new BufferedInputStream(socket.getInputStream()) {
                @Override
                public void close() throws IOException {
                    super.close();
                    socket.close();
                }
            };
        } catch (Throwable ignored) {
            // Raw socket unusable, the HTTP stack is tried below
        }

        if (socketIn != null) {
            try {
                // Parsing stops just after the blank line that ends the headers, leaving the
                // buffered stream at the first body byte. This same stream object must be read
                // later, because its buffer may already hold body bytes.
                MessageHeader httpHeader = new MessageHeader(socketIn);

                responseHeaders = httpHeader.getHeaders();

                // Looked up by this exact lowercase name, while the map built by MessageHeader
                // keeps header names as the server spelled them.
                List<String> metadataIntervalBytesList = responseHeaders.get("icy-metaint");

                // A non-numeric value throws here and is swallowed. The interval stays 0, so the
                // socket stream is closed and the HTTP stack is tried.
                if (metadataIntervalBytesList != null && metadataIntervalBytesList.size() > 0)
                    metadataIntervalBytes = Integer.parseInt(metadataIntervalBytesList.get(0));
            } catch (Throwable ignored) {
            }

            // Keep the socket stream only when it announces inline metadata
            if (metadataIntervalBytes != 0)
                in = socketIn;
            else
                socketIn.close();
        }

        try {
            if (metadataIntervalBytes == 0) {
                Pair<Integer, InputStream> connResult = tryHttpConnHttpStack();
                metadataIntervalBytes = connResult.first;
                in = connResult.second;
            }

            // When both paths ran, the socket reply's headers are applied after those from the
            // HTTP stack, so for plain header keys the socket value is kept. A null map only makes
            // sure the cache exists.
            extractMetadataFromResponseHeaders(responseHeaders);
            // Must follow the header step, which creates the cache that inline pairs are stored
            // into. With an interval of 0 nothing is read.
            parseMetadata(metadataIntervalBytes, in);
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Reads one audio block and the metadata block after it, one byte at a time. With icy-metaint
     * 16000, bytes 1–16000 are audio and byte 16001 is the length byte L. For L = 2, bytes
     * 16002–16033 are metadata, and the loop condition stays true through byte 16032, so byte
     * 16033 is the last one read. L = 0 ends the loop right after byte 16001.
     */
    private void parseMetadata(int metadataIntervalBytes, InputStream in) throws IOException {
        if (metadataIntervalBytes == 0)
            return;

        StringBuilder icyData = new StringBuilder();
        boolean insideIcyData;
        int bytesReadCount = 0;
        // 1-based position of the length byte within the bytes read.
        int icyDataStartIndex = metadataIntervalBytes + 1;
        // The largest block a length byte can describe (255 units of 16). It is used until the
        // real length is read, so the loop runs through the whole audio block.
        int icyDataLength = 16 * 255;

        int data;

        do {
            data = in.read();

            // End of stream, break reading
            if (data == -1)
                break;

            bytesReadCount++;

            // The first byte after the audio block holds the metadata length in 16-byte units
            if (bytesReadCount == icyDataStartIndex) {
                icyDataLength = data * 16;
            }

            // Append metadata bytes, skipping the zero padding
            if ((bytesReadCount > icyDataStartIndex) && (bytesReadCount <= (metadataIntervalBytes + 1 + icyDataLength))
                && data != 0) {
                // Each byte becomes one char in the range 0–255, so a multi-byte UTF-8 character
                // in a title becomes several chars.
                icyData.append((char) data);
            }

            // Check that we're still inside metadata block
            insideIcyData = bytesReadCount <= (metadataIntervalBytes + icyDataLength);
        } while (insideIcyData);

        // An empty block gives "", which matches no pair and leaves the cache unchanged.
        parseMetadata(icyData.toString());
    }

    /**
     * Returns the interval, 0 when icy-metaint is missing, together with the body stream, which
     * the caller closes. Headers found here are copied into the cache at once, before the caller
     * applies the socket headers.
     */
    private Pair<Integer, InputStream> tryHttpConnHttpStack() throws IOException {
        int metadataIntervalBytes;
        Map<String, String> headers = new HashMap<>();
        headers.put("Icy-MetaData", "1");
        headers.put("Connection", "close");

        // Cross-protocol redirects are allowed, so an http URL redirecting to https is followed.
        DefaultHttpDataSource mediaDataSource = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setDefaultRequestProperties(headers).createDataSource();

        mediaDataSource.open(new DataSpec.Builder().setUri(Uri.parse(mStreamUrl.toString())).build());

        Map<String, List<String>> responseHeaders = mediaDataSource.getResponseHeaders();
        extractMetadataFromResponseHeaders(responseHeaders);

        List<String> metadataIntervalBytesList = responseHeaders.get("icy-metaint");

        metadataIntervalBytes = 0;

        // A non-numeric value throws NumberFormatException. It is not an IOException, so it passes
        // through fetchMetadata and the handlers in extractMetadata to the caller.
        if (metadataIntervalBytesList != null && metadataIntervalBytesList.size() > 0)
            metadataIntervalBytes = Integer.parseInt(metadataIntervalBytesList.get(0));

        return new Pair<>(metadataIntervalBytes, mediaDataSource.getInputStream());
    }

    /**
     * Copies the first value of each known header into the cache and splits ice-audio-info into
     * separate entries. Plain headers overwrite earlier values. From ice-audio-info, sample rate
     * and channels are taken only when no value exists yet, while the bitrate always overwrites.
     */
    private void extractMetadataFromResponseHeaders(Map<String, List<String>> responseHeaders) {
        synchronized (this) {
            // Created even when headers are null, so isMetadataAvailable turns true and inline
            // pairs have a map to go into.
            if (mMetadata == null) {
                mMetadata = new HashMap<>();
            }

            // No headers when the raw socket could not be used
            if (responseHeaders == null) {
                return;
            }

            // icy-name header
            List<String> icyNameList = responseHeaders.get("icy-name");
            if (icyNameList != null && icyNameList.size() > 0) {
                mMetadata.put("icy-name", icyNameList.get(0));
            }

            // icy-description header
            List<String> icyDescriptionList = responseHeaders.get("icy-description");
            if (icyDescriptionList != null && icyDescriptionList.size() > 0) {
                mMetadata.put("icy-description", icyDescriptionList.get(0));
            }

            // icy-br header
            List<String> icyBitrateList = responseHeaders.get("icy-br");
            if (icyBitrateList != null && icyBitrateList.size() > 0) {
                mMetadata.put("icy-br", icyBitrateList.get(0));
            }

            // icy-genre header
            List<String> icyGenreList = responseHeaders.get("icy-genre");
            if (icyGenreList != null && icyGenreList.size() > 0) {
                mMetadata.put("icy-genre", icyGenreList.get(0));
            }

            // ice-channels header
            List<String> iceChannelsList = responseHeaders.get("ice-channels");
            if (iceChannelsList != null && iceChannelsList.size() > 0) {
                mMetadata.put("ice-channels", iceChannelsList.get(0));
            }

            // ice-samplerate header
            List<String> iceSampleRateList = responseHeaders.get("ice-samplerate");
            if (iceSampleRateList != null && iceSampleRateList.size() > 0) {
                mMetadata.put("ice-samplerate", iceSampleRateList.get(0));
            }

            // ice-audio-info header
            List<String> iceAudioInfoList = responseHeaders.get("ice-audio-info");
            if (iceAudioInfoList != null && iceAudioInfoList.size() > 0) {

                String iceAudioInfo = iceAudioInfoList.get(0);
                mMetadata.put("ice-audio-info", iceAudioInfo);

                if (iceAudioInfo != null) {
                    // Parse the value contained in the ice audio info header and extract individual bits
                    // of information.
                    // Example: ice-samplerate=44100;ice-bitrate=192;ice-channels=2

                    String[] iceAudioInfoPairs = iceAudioInfo.split(";");

                    for (String pair : iceAudioInfoPairs) {
                        // Pairs such as "a=b=c" or "bitrate=" split into other than two parts and
                        // are skipped.
                        String[] keyValue = pair.split("=");

                        if (keyValue.length == 2) {
                            String key = keyValue[0].trim();

                            switch (key) {
                                case "samplerate":
                                case "ice-samplerate":
                                    // Extract samplerate information
                                    if (!mMetadata.containsKey("ice-samplerate")) {
                                        mMetadata.put("ice-samplerate", keyValue[1].trim());
                                    }
                                    break;
                                case "bitrate":
                                case "ice-bitrate":
                                    // Extract bitrate information
                                    mMetadata.put("ice-bitrate", keyValue[1].trim());
                                    break;
                                case "channels":
                                case "ice-channels":
                                    // Extract channels information.
                                    if (!mMetadata.containsKey("ice-channels")) {
                                        mMetadata.put("ice-channels", keyValue[1].trim());
                                    }
                                // The channels case falls through to here; continue only moves to
                                // the next pair, just as break would.
                                default:
                                    continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Before Froyo, sets the process-wide http.keepAlive property to false. This stops
     * HttpURLConnection from reusing connections anywhere in the app, not only in this class.
     */
    private void disableConnectionReuseIfNecessary() {
        if (!BackwardsCompatibility.isFroyoOrLater()) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Clears the cache before fetching, so a failed fetch leaves no values from the previous URL.
     * The fetch runs on the calling thread.
     */
    private void setDataSource(URL streamUrl) throws IOException {
        this.mMetadata = null;
        this.mStreamUrl = streamUrl;
        fetchMetadata();
    }

    /**
     * "StreamTitle='Artist - Song';StreamUrl='';" stores StreamTitle = "Artist - Song" and
     * StreamUrl = "". Each part must be a letters-only key followed by a quoted value, so a title
     * containing an apostrophe or a semicolon matches no pattern and is dropped.
     */
    private void parseMetadata(String streamMetadata) {
        String[] metadataParts = streamMetadata.split(";");

        Pattern p = Pattern.compile("^([a-zA-Z]+)='([^']*)'$");

        for (String part : metadataParts) {
            Matcher m = p.matcher(part);
            if (m.find()) {
                // Inline values overwrite header values of the same key. getArtist, getStreamTitle
                // and getTitle later read them through the StreamTitle key.
                mMetadata.put(m.group(1), m.group(2));
            }
        }
    }

    /**
     * Returns a completed future when the cache is filled. Otherwise the network fetch runs on the
     * executor, and the future completes with the same map retrieveMetadata() builds.
     */
    @Override
    public ListenableFuture<Map<Integer, String>> retrieveMetadata(ExecutorService executorService) {
        if (!isMetadataAvailable())
            return MoreExecutors.listeningDecorator(executorService).submit((Callable<Map<Integer, String>>) this::retrieveMetadata);
        else
            return Futures.immediateFuture(retrieveMetadata());
    }

    /**
     * Returns these five keys. When a fetch fails with an IOException, each key maps to "".
     */
    @Override
    public Map<Integer, String> retrieveMetadata() {
        Map<Integer, String> metadata = new HashMap<>();

        metadata.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_GENRE, extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_TITLE, extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        metadata.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        return metadata;
    }

    /**
     * ALBUM is filled with the station name from icy-name. Keys other than the five handled here
     * give null.
     */
    private String extractMetadata(int key) {
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_ARTIST: {
                try {
                    return getArtist();
                } catch (IOException ignored) {}

                return "";
            }
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                try {
                    return getName();
                } catch (IOException ignored) {}

                return "";
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                try {
                    return getTitle();
                } catch (IOException ignored) {}

                return "";
            case MediaMetadataRetriever.METADATA_KEY_GENRE: {
                try {
                    return getGenre();
                } catch (IOException ignored) {}

                return "";
            }
            case MediaMetadataRetriever.METADATA_KEY_BITRATE: {
                try {
                    return getBitrate();
                } catch (IOException ignored) {}

                return "";
            }
            default:
                break;
        }

        return null;
    }

    /**
     * MalformedURLException must be caught before IOException because it is a subclass of it.
     * Other I/O failures during the fetch come out as RuntimeException.
     */
    public void setDataSource(String dataSource) throws IllegalArgumentException {
        try {
            setDataSource(new URL(dataSource));
        } catch (MalformedURLException iurl) {
            throw new IllegalArgumentException(iurl.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The headers map is not used; requests carry only their fixed headers.
     */
    @Override
    public void setDataSource(String dataSource, Map<String, String> headers) {
        setDataSource(dataSource);
    }

    /**
     * Nothing to free, because fetchMetadata closes its stream before returning.
     */
    @Override
    public void release() {}

    /**
     * Ordered list of header lines kept in two parallel arrays, with nKeys entries in use. A line
     * without a key, such as the status line "ICY 200 OK", is stored with a null key.
     */
    public static class MessageHeader {
        private String[] keys;
        private String[] values;
        private int nKeys;

        public MessageHeader() {
            grow();
        }

        public MessageHeader(InputStream is) throws IOException {
            parseHeader(is);
        }

        /*
         * Returns all the headers
         */
        public synchronized Map<String, List<String>> getHeaders() {
            return getHeaders(null);
        }

        /*
         * Returns all the headers with matching keys removed
         */
        public synchronized Map<String, List<String>> getHeaders(String[] excludeKeys) {
            return filterAndAddHeaders(excludeKeys, null);
        }

        /*
         * Returns an unmodifiable filtered copy of the headers
         *
         * If excludeKeys is not null the returned headers will exclude any
         * headers whose key matches (case-insensitive) one of excludeKeys.
         *
         * If the newValues is not null all its elements are added to the returned
         * headers
         */
        public synchronized Map<String, List<String>> filterAndAddHeaders(String[] excludeKeys, Map<String, List<String>> newValues) {
            Map<String, List<String>> m = new HashMap<>();

            // Walks the entries from last to first, so each key's list holds values in reverse
            // order of arrival. As a result get(0) returns the last duplicate; two icy-name lines
            // give the second one's value.
            for (int i = nKeys; --i >= 0;) {
                boolean skipIt = false;
                if (excludeKeys != null) {
                    for (String excludeKey : excludeKeys) {
                        if (excludeKey != null && excludeKey.equalsIgnoreCase(keys[i])) {
                            skipIt = true;
                            break;
                        }
                    }
                }
                if (skipIt) {
                    continue;
                }
                // Save this header
                List<String> vals = m.get(keys[i]);
                if (vals == null) {
                    vals = new ArrayList<String>();
                    m.put(keys[i], vals);
                }
                vals.add(values[i]);
            }
            if (newValues != null) {
                for (Map.Entry<String, List<String>> entry : newValues.entrySet()) {
                    List<String> vals = m.get(entry.getKey());
                    if (vals == null) {
                        vals = new ArrayList<String>();
                        m.put(entry.getKey(), vals);
                    }
                    vals.addAll(entry.getValue());
                }
            }

            // Replacing the value of an existing key is not a structural change, so putting during
            // the key-set loop does not disturb iteration.
            for (String key : m.keySet()) {
                List<String> vals = m.get(key);
                vals = vals != null ? Collections.unmodifiableList(vals) : new ArrayList<String>();
                m.put(key, vals);
            }
            return Collections.unmodifiableMap(m);
        }

        /*
         * add a key-value pair to existing headers.
         */
        public synchronized void add(String key, String value) {
            // Growing before the write makes sure a free slot exists at index nKeys.
            grow();
            keys[nKeys] = key;
            values[nKeys] = value;
            nKeys++;
        }

        /**
         * When the arrays are full or not yet allocated, both grow to nKeys + 4 slots (4, 8, 12,
         * ...) and keep the first nKeys entries.
         */
        private void grow() {
            if (keys == null || nKeys >= keys.length) {
                String[] nk = new String[nKeys + 4];
                String[] nv = new String[nKeys + 4];
                if (keys != null) {
                    System.arraycopy(keys, 0, nk, 0, nKeys);
                }
                if (values != null) {
                    System.arraycopy(values, 0, nv, 0, nKeys);
                }
                keys = nk;
                values = nv;
            }
        }

        /**
         * Keeps the arrays but resets the count, so earlier entries are dropped before the new
         * header block is merged.
         */
        public void parseHeader(InputStream is) throws IOException {
            synchronized (this) {
                nKeys = 0;
            }
            mergeHeader(is);
        }

        /**
         * Reads lines until an empty line or end of stream and adds one entry per header. It
         * accepts \r\n, \n or \r endings, and a line starting with a space or tab continues the
         * previous value, joined by a single space. For example, "icy-metaint: 16000" gives key
         * "icy-metaint" and value "16000".
         */
        public void mergeHeader(InputStream is) throws IOException {
            if (is == null) {
                return;
            }
            // Line buffer; it starts at 10 chars and doubles when full.
            char s[] = new char[10];
            int firstc = is.read();
            while ((firstc != '\n') && (firstc != '\r') && (firstc >= 0)) {
                int len = 0;
                int keyend = -1;
                int c;
                boolean inKey = firstc > ' ';
                s[len++] = (char) firstc;
                parseloop: {
                    while ((c = is.read()) >= 0) {
                        switch (c) {
                            case ':':
                                // A colon only ends a key while no space or tab has been seen, so
                                // neither "ICY 200 OK" nor "a b: c" gets a key.
                                if (inKey && len > 0) {
                                    keyend = len;
                                }
                                inKey = false;
                                break;
                            case '\t':
                                c = ' ';
                            case ' ':
                                inKey = false;
                                break;
                            case '\r':
                            case '\n':
                                // One more char is read to decide whether the next line continues
                                // this header. After \r\n, a following \r is consumed too, so a
                                // blank line ends the block on the next check.
                                firstc = is.read();
                                if (c == '\r' && firstc == '\n') {
                                    firstc = is.read();
                                    if (firstc == '\r')
                                        firstc = is.read();
                                }
                                // A blank line or a printable char starts a new header or ends the
                                // block; only a space or tab continues the current one.
                                if (firstc == '\n' || firstc == '\r' || firstc > ' ')
                                    break parseloop;
                                /* continuation */
                                c = ' ';
                                break;
                        }
                        if (len >= s.length) {
                            char ns[] = new char[s.length * 2];
                            System.arraycopy(s, 0, ns, 0, len);
                            s = ns;
                        }
                        s[len++] = (char) c;
                    }
                    firstc = -1;
                }
                // Trims trailing spaces and control chars from the line.
                while (len > 0 && s[len - 1] <= ' ')
                    len--;
                String k;
                if (keyend <= 0) {
                    k = null;
                    keyend = 0;
                } else {
                    k = String.copyValueOf(s, 0, keyend);
                    // The key stops before the colon; the colon and the spaces after it are
                    // skipped, so the value starts at its first printable char.
                    if (keyend < len && s[keyend] == ':')
                        keyend++;
                    while (keyend < len && s[keyend] <= ' ')
                        keyend++;
                }
                String v;
                if (keyend >= len)
                    v = "";
                else
                    v = String.copyValueOf(s, keyend, len - keyend);
                add(k, v);
            }
        }

        /**
         * Lists the pair count, then each pair as {key: value} in arrival order.
         */
        public synchronized String toString() {
            StringBuilder result = new StringBuilder(super.toString() + nKeys + " pairs: ");
            for (int i = 0; i < keys.length && i < nKeys; i++) {
                result.append("{").append(keys[i]).append(": ").append(values[i]).append("}");
            }
            return result.toString();
        }
    }
}
