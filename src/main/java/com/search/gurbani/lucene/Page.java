package com.search.gurbani.lucene;

import com.search.gurbani.IEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The class Page. It holds AbstractSearchableTranslatableLine(s) which represent all data
 * corresponding to a page, i.e. a list of lines which are to be shown on a page.
 */
public class Page
        extends LineGroup<AbstractSearchableTranslatableLine>
        implements Serializable, IEntity {

    private static final long serialVersionUID = 4017263051629816060L;

    /**
     * Instantiates a new page.
     *
     * @param lines
     *            the lines
     */
    private Page(List<AbstractSearchableTranslatableLine> lines) {
        super(lines);
    }

    /**
     * Page id comes from the first appended line's page number when available; the passed pid is
     * only used, and then required non-empty, when no line set it.
     */
    public Page(List<AbstractSearchableTranslatableLine> lines, String pid, String prev, String next) {
        this(lines);
        if (!isSet(this.mId) ) {
            if (pid == null || pid.equals(""))
                throw new IllegalArgumentException("Page.java: PageNumber can't be null");
            this.mId = pid;
        }
        // Neighbour ids are set from the arguments only while still empty.
        if (!isSet(this.mNextId))
            this.mNextId = next;
        if (!isSet(this.mPrevId))
            this.mPrevId = prev;
    }

    /**
     * Gets the page number.
     *
     * @return the page number
     */
    public int getPageNumber() {
        // Throws NumberFormatException if the id is not numeric.
        return Integer.parseInt(getId());
    }

    @Override
    public void appendLine(com.search.gurbani.lucene.AbstractSearchableTranslatableLine line) {
        this.lines.add(line);
        // Only the first line's page number becomes the id; later lines do not change it.
        if (!isSet(mId))
            mId = line.mPageNumber;
    }

    private boolean isSet(String str) {
        // Null counts as set, since only the empty string is treated as unset.
        return !"".equals(str);
    }
}
