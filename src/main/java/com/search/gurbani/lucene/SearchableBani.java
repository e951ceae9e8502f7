package com.search.gurbani.lucene;

import com.search.gurbani.IEntity;

import java.io.Serializable;
import java.util.List;

/**
 * @see {@link LineGroup}
 * Manages the mapping from AbstractSearchableLine to its constituent parent.
 */
public class SearchableBani extends LineGroup<AbstractSearchableTranslatableLine> implements Serializable, IEntity {

    private static final long serialVersionUID = 4017263051629816060L;

    /**
     * A null line list gives an empty bani with only the id set.
     */
    public SearchableBani(String baniId, List<AbstractSearchableTranslatableLine> lines) {
        mId = baniId;
        if (null != lines) {
            for (AbstractSearchableTranslatableLine aSearchableLine : lines) {
                appendLine(aSearchableLine);
            }
        }
    }

    /**
     * Accepts searchable line to be mapped to its parent bani
     *
     * @param targetLine on which to execute transaction
     */
    @Override
    public void appendLine(AbstractSearchableTranslatableLine targetLine) {
        // Lines are kept in insertion order, and no metadata is copied from the line.
        super.lines.add(targetLine);
    }
}
