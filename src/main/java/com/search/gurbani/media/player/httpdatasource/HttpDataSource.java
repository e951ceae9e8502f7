/*
 * Defines the http data source and the exception that carries the server's response code and
 * headers, plus the translation from media3's exception of the same kind.
 */
package com.search.gurbani.media.player.httpdatasource;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A {@link DataSource} that reads over http(s).
 */
public interface HttpDataSource extends DataSource {

    /**
     * Thrown when the server answers with a response code outside 2xx.
     */
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;
        public final Map<String, List<String>> headerFields;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, IOException cause) {
            // The message carries the code, e.g. "Response code: 404".
            super("Response code: " + responseCode, cause);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }

        /**
         * Returns rather than throws, so callers write throw from(e); the media3 exception is kept
         * as the cause, and other IOExceptions come back unchanged.
         */
        static IOException from(IOException e) {
            if (e instanceof androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException) {
                androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException ice =
                        (androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException) e;
                return new InvalidResponseCodeException(ice.responseCode, ice.headerFields, e);
            }
            return e;
        }
    }
}
