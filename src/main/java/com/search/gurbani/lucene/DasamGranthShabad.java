/*
 * A Dasam Granth shabad that carries a bani name, given to the constructor or taken from an
 * appended line. appendLine accepts only DasamGranthLine and throws IllegalArgumentException for
 * any other type. The type check runs after super.appendLine, so the parent has already handled
 * the line when the exception is thrown.
 */
package com.search.gurbani.lucene;

import java.util.List;

public class DasamGranthShabad extends SGGSShabad {
    private static final long serialVersionUID = 8361948619892630202L;

    protected String mBani = "";

    public DasamGranthShabad(List<AbstractSearchableTranslatableLine> lines) {
        super(lines);
    }

    public DasamGranthShabad(String mId, String prevId, String bani, String nextId, String mPageNumber) {
        super(mId, prevId, nextId, mPageNumber);
        mBani = bani;
    }

    public final String getBani() {
        return mBani;
    }

    @Override
    public void appendLine(AbstractSearchableTranslatableLine line) {
        super.appendLine(line);

        if (line instanceof DasamGranthLine) {
            setBani((DasamGranthLine) line);
        } else {
            throw new IllegalArgumentException("Illegal Argument: Line type:- " + line.getClass().getName() + " is not supported.");
        }
    }

    private void setBani(DasamGranthLine dasamGranthLine) {
        // A bani that isSet already reports as set, whether from the constructor or an earlier
        // line, is kept; later lines cannot overwrite it.
        if (!isSet(mBani)) {
            mBani = dasamGranthLine.getBani();
        }
    }
}
