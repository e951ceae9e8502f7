/*
 * Wraps a Line with its display-formatted content, a numeric type, a title and the title's
 * language. The id and group id are read from the wrapped line. The two-argument constructor fills
 * in type 0, the title "Last Opened Page" and the language "default".
 */
package com.search.gurbani.lucene;

import java.io.Serializable;
import java.util.Objects;

public class BookmarkedLine implements Bookmark, Serializable {
    private static final long serialVersionUID = -8939924937816324399L;

    /**
     * The fields are public and mutable, and three of them feed hashCode: changing mLine,
     * mFormattedLineContent or mType while the bookmark sits in a hash-based collection changes
     * its hash.
     */
    public int mType;
    public CharSequence mTitle;
    public CharSequence mTitleLanguage;
    public Line mLine;
    public CharSequence mFormattedLineContent;

    public BookmarkedLine(Line line, CharSequence formattedLineContent) {
        mLine = line;
        mFormattedLineContent = formattedLineContent;
        mType = 0;
        mTitle = "Last Opened Page";
        mTitleLanguage = "default";
    }

    public BookmarkedLine(Line line, CharSequence formattedLineContent,
                          int type,
                          CharSequence title,
                          CharSequence titleLang) {
        mLine = line;
        mFormattedLineContent = formattedLineContent;
        mType = type;
        mTitle = title;
        mTitleLanguage = titleLang;
    }

    /**
     * Delegates to the wrapped line, so mLine must be non-null for this method and getLineId.
     */
    public String getLineGroupId() {
        return mLine.getGroupId();
    }

    @Override
    public long getLineId() {
        return mLine.getLineId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BookmarkedLine that = (BookmarkedLine) o;
        return mType == that.mType &&
                Objects.equals(mLine, that.mLine) &&
                Objects.equals(mFormattedLineContent, that.mFormattedLineContent);
        //mTitle and mTitleLanguage should not be used for comparison
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so the title can change without
        // altering equality or the hash.
        return Objects.hash(mLine, mFormattedLineContent, mType);
    }

    @Override
    public CharSequence getFormattedContent() {
        return mFormattedLineContent;
    }
}
