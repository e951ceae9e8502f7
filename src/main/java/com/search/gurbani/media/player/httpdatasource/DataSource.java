package com.search.gurbani.media.player.httpdatasource;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Reads data named by a {@link DataSpec}.
 */
public interface DataSource {
    /**
     * Opens the source to read the given data.
     *
     * @return the number of bytes that can be read, or -1 when not known
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * @return the number of bytes read, or -1 at the end of the data
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * @return the response headers of an opened http source (empty for other sources)
     */
    Map<String, List<String>> getResponseHeaders();

    /**
     * Ends the read begun by open. Callers close the source when done with it.
     */
    void close() throws IOException;
}
