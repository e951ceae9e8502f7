/*
 * Wraps media3's DefaultDataSource behind this package's DataSource interface; each call is handed
 * straight to media3, except that open translates media3's bad-response exception into this
 * package's own. Instances come only from Factory, which builds on the media3 factory held by a
 * DefaultHttpDataSource.Factory.
 */
package com.search.gurbani.media.player.httpdatasource;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A {@link DataSource} for every scheme (file, content, asset, http(s) ...): the served media3
 * default data source picks the source by the URI's scheme, and http goes through the given
 * {@link DefaultHttpDataSource.Factory}.
 */
public class DefaultDataSource implements DataSource {
    private final androidx.media3.datasource.DefaultDataSource dataSource;

    /**
     * Package-private: callers get instances through Factory.
     */
    DefaultDataSource(androidx.media3.datasource.DefaultDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            return dataSource.open(dataSpec.toMedia3());
        } catch (IOException e) {
            // A media3 InvalidResponseCodeException becomes this package's one, keeping code and
            // headers; any other IOException is rethrown unchanged.
            throw HttpDataSource.InvalidResponseCodeException.from(e);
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

    public static final class Factory {
        private final androidx.media3.datasource.DefaultDataSource.Factory factory;

        public Factory(Context context, DefaultHttpDataSource.Factory httpDataSourceFactory) {
            // Http(s) URIs are read through the media3 factory inside the given http factory, so
            // its user agent, redirect and request-property settings apply.
            factory = new androidx.media3.datasource.DefaultDataSource.Factory(context, httpDataSourceFactory.factory);
        }

        public DataSource createDataSource() {
            // Each call gives a new, unopened source.
            return new DefaultDataSource(factory.createDataSource());
        }
    }
}
