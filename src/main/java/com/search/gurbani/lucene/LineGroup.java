package com.search.gurbani.lucene;

import com.search.gurbani.IEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <T>
 *            the line type
 *
 */
public abstract class LineGroup<T extends Line> implements Serializable,
        IEntity {

    private static final long serialVersionUID = -69018629557047565L;
    /**
     * Subclasses add to this list only through appendLine; callers receive a read-only view.
     */
    protected List<T> lines = new ArrayList<T>(20);
    protected String mId = "";
    protected String mPrevId = "";
    protected String mNextId = "";

    /**
     * Instantiates a new line group.
     */
    public LineGroup() {

    }

    /**
     * Instantiates a new line group.
     *
     * @param l
     *            the lines
     */
    public LineGroup(List<T> l) {
        // Each line goes through the subclass appendLine so its own rules apply; a subclass that
        // rejects lines will throw here for a non-empty list.
        for (T line : l) {
            this.appendLine(line);
        }
    }

    /**
     * Gets the lines.
     *
     * @return the lines
     */
    public final List<T> getLines() {
        // Read-only view backed by the live list, so later appends are visible through it.
        return Collections.unmodifiableList(lines);
    }

    /**
     * Gets the line count.
     *
     * @return the line count
     */
    public final int getLineCount() {
        return lines.size();
    }


    @Override
    public String getId() {
        return mId;
    }

    public String getUniqueId() {
        return getId();
    }

    public String prevId() {
        return mPrevId;
    };

    public String nextId() {
        return mNextId;
    }

    public boolean hasPrev() {
        // Both null and empty string mean there is no neighbouring group.
        return (mPrevId != null && !"".equals(mPrevId));
    }

    public boolean hasNext() {
        return (mNextId != null && !"".equals(mNextId));
    }

    public abstract void appendLine(T line);
}
