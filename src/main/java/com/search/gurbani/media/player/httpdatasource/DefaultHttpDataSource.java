/*
 * Wraps media3's DefaultHttpDataSource behind this package's HttpDataSource interface, translating
 * its bad-response exception on open. getInputStream adapts the opened source to a java.io
 * InputStream. The Factory only forwards its settings to the media3 factory, which
 * DefaultDataSource.Factory also reuses for http reads.
 */
package com.search.gurbani.media.player.httpdatasource;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * An {@link HttpDataSource} that reads with the served media3 http data source.
 */
public class DefaultHttpDataSource implements HttpDataSource {
    private final androidx.media3.datasource.DefaultHttpDataSource dataSource;

    DefaultHttpDataSource(androidx.media3.datasource.DefaultHttpDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            return dataSource.open(dataSpec.toMedia3());
        } catch (IOException e) {
            // Lets callers catch this package's InvalidResponseCodeException instead of media3's.
            throw InvalidResponseCodeException.from(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return dataSource.read(buffer, offset, length);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return dataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        dataSource.close();
    }

    /**
     * @return a stream over the body of the opened response; closing it closes this source
     */
    public InputStream getInputStream() {
        // The stream has no state of its own beyond a one-byte buffer; it must be used only after
        // open has succeeded.
        return new InputStream() {
            private final byte[] single = new byte[1];

            @Override
            public int read() throws IOException {
                int n;
                do {
                    // A source read may return 0 bytes without being at the end, while
                    // InputStream.read() must give a byte or -1, so it reads again until one of
                    // these comes.
                    n = DefaultHttpDataSource.this.read(single, 0, 1);
                } while (n == 0);
                // Masking makes the byte unsigned: a byte of 0xff (-1) is returned as 255 and is
                // not mistaken for the end of the stream.
                return n == -1 ? -1 : (single[0] & 0xff);
            }

            @Override
            public int read(@NonNull byte[] b, int off, int len) throws IOException {
                // A zero-length request returns 0 without touching the source, as InputStream
                // requires.
                if (len == 0) return 0;
                // The source's -1 at the end is also InputStream's end-of-stream value, so it is
                // passed on as is.
                return DefaultHttpDataSource.this.read(b, off, len);
            }

            @Override
            public void close() throws IOException {
                DefaultHttpDataSource.this.close();
            }
        };
    }

    public static final class Factory {
        /**
         * Package-private so that DefaultDataSource.Factory can pass this media3 factory to
         * media3.
         */
        final androidx.media3.datasource.DefaultHttpDataSource.Factory factory =
                new androidx.media3.datasource.DefaultHttpDataSource.Factory();

        /**
         * Each setter returns this so that calls can be chained.
         */
        public Factory setUserAgent(String userAgent) {
            factory.setUserAgent(userAgent);
            return this;
        }

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            factory.setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
            return this;
        }

        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            factory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        public DefaultHttpDataSource createDataSource() {
            return new DefaultHttpDataSource(factory.createDataSource());
        }
    }
}
