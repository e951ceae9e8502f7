/*
 * Immutable value pairing a section with its page number, both held as strings. Equality and hash
 * use both values, and AmritKirtanLine relies on this when it compares chapters.
 */
package com.search.gurbani.lucene;

import java.io.Serializable;
import java.util.Objects;

public class Chapter implements Serializable {
    private final String section;
    private final String pageNo;

    public Chapter(String section, String pageNo) {
        this.section = section;
        this.pageNo = pageNo;
    }

    public String getSection() {
        return section;
    }

    public String getPageNo() {
        return pageNo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Chapter chapter = (Chapter) o;
        return Objects.equals(section, chapter.section) && Objects.equals(pageNo, chapter.pageNo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(section, pageNo);
    }

    @Override
    public String toString() {
        return "Chapter{" +
                ", section='" + section + '\'' +
                ", pageNo='" + pageNo + '\'' +
                '}';
    }
}
