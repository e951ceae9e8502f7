/*
 * Groups the KoshLine entries of one dictionary word and takes the word's id from the first
 * appended line's group id. The id is parsed to a long, which drives navigation: the previous and
 * next ids are the id minus one and plus one, kept within 0 to total minus 1. At either end the id
 * returned is an empty string. Equality, hash and ordering all use the string id.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.IEntity;

import java.io.Serializable;
import java.util.Objects;

public class KoshWord extends LineGroup<KoshLine> implements Serializable, IEntity, Comparable<KoshWord> {
    final private long mKoshWordTotalCount;
    /**
     * Stays -1 until the first line is appended, so hasPrev is false and, with a positive total,
     * hasNext is true.
     */
    private long mIdLong = -1;

    private static final long serialVersionUID = 8662908564347958576L;

    public KoshWord(long koshWordTotalCount) {
        mKoshWordTotalCount = koshWordTotalCount;
    }

    @Override
    public void appendLine(KoshLine koshLine) {
        lines.add(koshLine);
        // Only the first line sets the id, and a group id that is not a number makes parseLong
        // throw NumberFormatException.
        if (!isSet(mId)) {
            mId = koshLine.mGroupId;
            mIdLong = Long.parseLong(mId);
        }
    }

    @Override
    public String prevId() {
        String result = "";
        // An id of 0 gives "" and an id of 5 gives "4"; the result is also cached in mPrevId.
        if (mIdLong > 0) {
            result += mIdLong - 1;
        }

        mPrevId = result;
        return result;
    }

    @Override
    public String nextId() {
        String result = "";
        // With a total of 10, an id of 9 gives "" and an id of 3 gives "4"; the result is also
        // cached in mNextId.
        if (mIdLong < mKoshWordTotalCount - 1) {
            result += mIdLong + 1;
        }

        mNextId = result;
        return result;
    }

    @Override
    public boolean hasPrev() {
        return (mIdLong > 0);
    }

    @Override
    public boolean hasNext() {
        return (mIdLong < mKoshWordTotalCount-1);
    }

    private boolean isSet(String value) {
        return !"".equals(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KoshWord)) return false;
        KoshWord koshWord = (KoshWord) o;
        return mId.equals(koshWord.mId);
    }

    @Override
    public int compareTo(KoshWord o) {
        if (o == null) {
            return -1;
        }
        // Compares ids as strings, so "10" sorts before "9".
        return this.mId.compareTo(o.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }
}
