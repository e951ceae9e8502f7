/*
 * Holds a data source and its page count as public mutable fields; the page count stays 0 unless
 * the two-argument constructor sets it.
 */
package com.search.gurbani;

public class SourceMeta {
    public DataSource mSourceType = DataSource.SGGS;
    public long mNumberOfPages = 0;

    public SourceMeta(DataSource source) {
        this.mSourceType = source;
    }

    public SourceMeta(DataSource source, long numberOfPages) {
        this(source);
        this.mNumberOfPages = numberOfPages;
    }
}
