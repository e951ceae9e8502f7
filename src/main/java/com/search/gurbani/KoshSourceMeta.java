/*
 * Kosh metadata adding a word count to SourceMeta; the three-argument constructor fills the page
 * and word counts in one call.
 */
package com.search.gurbani;

public class KoshSourceMeta extends SourceMeta {
    public long mNumberOfWords = 0L;
    public DataSource mSourceType = DataSource.KOSH;

    public KoshSourceMeta(DataSource sourceType) {
        super(sourceType);
    }

    public KoshSourceMeta(DataSource koshSourceType, long numberOfPages, long numberOfWords) {
        this(koshSourceType);
        this.mNumberOfWords = numberOfWords;
        this.mNumberOfPages = numberOfPages;
    }
}
