/*
 * Adds public line and shabad counts to SourceMeta; both stay 0 when only the data source is
 * passed in.
 */
package com.search.gurbani;

public class ShabadSourceMeta extends SourceMeta {
    public long mNumberOfLines = 0L;
    public long mNumberOfShabads = 0L;

    public ShabadSourceMeta(DataSource source) {
        super(source);
    }

    public ShabadSourceMeta(DataSource source, long numberOfLines, long numberOfPages, long numberOfShabads) {
        super(source, numberOfPages);
        this.mNumberOfLines = numberOfLines;
        this.mNumberOfShabads = numberOfShabads;
    }

}
