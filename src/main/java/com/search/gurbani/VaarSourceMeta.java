/*
 * Extends the shabad counts with a vaar count and a map from vaar number to starting page index,
 * both filled from one comma-separated string.
 */
package com.search.gurbani;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class VaarSourceMeta extends ShabadSourceMeta {
    public static final Pattern COMMA_REGX = Pattern.compile(",", Pattern.MULTILINE);
    /**
     * Hides SourceMeta.mSourceType. Through a VaarSourceMeta reference it reads VAAR; through a
     * SourceMeta or ShabadSourceMeta reference it reads the constructor's source.
     */
    public DataSource mSourceType = DataSource.VAAR;
    public long mNumberOfVaars = 0;
    public Map<String, String> mStartingPageIndicesOfVaars = new HashMap<String, String>();
    public VaarSourceMeta(DataSource source) {
        super(source);
    }

    /**
     * The numberOfVaars argument is overwritten at once by setStartingPageIndicesOfVaars, which
     * derives the count from the string or sets 41 when the string is null.
     */
    public VaarSourceMeta(DataSource source, long numberOfLines, long numberOfPages, long numberOfShabads, long numberOfVaars, String startingPageIndicesOfVaars) {
        this(source);
        this.mNumberOfLines = numberOfLines;
        this.mNumberOfPages = numberOfPages;
        this.mNumberOfShabads = numberOfShabads;
        this.mNumberOfVaars = numberOfVaars;
        setStartingPageIndicesOfVaars(startingPageIndicesOfVaars);
    }

    /**
     * Splits on commas and keys entries "1", "2" and so on, so "1,15,30" maps 1 to "1", 2 to "15",
     * 3 to "30" and sets mNumberOfVaars to 3. An empty string yields one entry with an empty
     * value. The map is never cleared, so entries from an earlier call remain.
     */
    public void setStartingPageIndicesOfVaars(String str) {
        if (str != null) {
            String[] indices = COMMA_REGX.split(str);
            int vaarCounter = 1;
            for (String index : indices) {
                mStartingPageIndicesOfVaars.put(Long.toString(vaarCounter++), index);
            }
            this.mNumberOfVaars = vaarCounter - 1;
        } else {
            // Null input leaves the map untouched and sets the count to 41.
            this.mNumberOfVaars = 41;
        }
    }
}
