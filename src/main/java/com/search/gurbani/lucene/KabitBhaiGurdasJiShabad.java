/*
 * Kabit shabad type that adds only a serialVersionUID to Shabad; both constructors pass their
 * arguments straight to the parent.
 */
package com.search.gurbani.lucene;

import java.util.List;

public class KabitBhaiGurdasJiShabad extends Shabad {

    private static final long serialVersionUID = -3977623931411070621L;

    public KabitBhaiGurdasJiShabad(String mId, String prevId, String nextId, String mPageNumber) {
        super(mId, prevId, nextId, mPageNumber);
    }

    public KabitBhaiGurdasJiShabad(List<AbstractSearchableTranslatableLine> lines) {
        super(lines);
    }
}
