package com.search.gurbani.lucene;

import java.util.List;

/**
 * @see {@link Shabad}
 * @see {@link LineGroup}
 * POJO to be used in creating searchable shabadID.
 */
public class ProseVersesBhaiNandLalJiShabad extends Shabad {

    private static final long serialVersionUID = 5251415821965248905L;

    public ProseVersesBhaiNandLalJiShabad(String shabadId, String shabadIndex, String raag, String author) {
        super(shabadId, shabadIndex, raag, author);
    }

    /**
     * Shabad id, index, raag and author come from the first lines that carry non-empty values.
     */
    public ProseVersesBhaiNandLalJiShabad(List<AbstractSearchableTranslatableLine> lines) {
        super(lines);
    }
}
