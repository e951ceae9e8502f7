package com.search.gurbani.lucene;

import java.util.List;

/**
 * @see {@link Shabad}
 * @see {@link LineGroup}
 * POJO to be used in creating searchable shabadID.
 */
public class SGGSShabad extends Shabad {

    private static final long serialVersionUID = -7836223570794918749L;

    public SGGSShabad(String shabadId, String shabadIndex, String raag, String author) {
        super(shabadId, shabadIndex, raag, author);
    }

    /**
     * Metadata is filled from the lines in order; the first non-empty value for each field wins.
     */
    public SGGSShabad(List<AbstractSearchableTranslatableLine> lines) {
        super(lines);
    }
}
