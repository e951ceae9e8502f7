/*
 * Amrit Kirtan shabad type that adds nothing to Shabad except its serialVersionUID; both
 * constructors pass their arguments straight to the parent.
 */
package com.search.gurbani.lucene;

import java.util.List;

public class AmritKirtanShabad extends Shabad {
    private static final long serialVersionUID = 5251415821965248905L;

    public AmritKirtanShabad(String mId, String prevId, String nextId, String mPageNumber) {
        super(mId, prevId, nextId, mPageNumber);
    }

    public AmritKirtanShabad(List<AbstractSearchableTranslatableLine> lines) {
        super(lines);
    }
}
