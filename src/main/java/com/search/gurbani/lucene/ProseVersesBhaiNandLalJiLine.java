package com.search.gurbani.lucene;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see {@link AbstractSearchableTranslatableLine}
 * Representation of Prose Verse Bhai Nand Lal Bani
 */
public class ProseVersesBhaiNandLalJiLine extends AbstractSearchableTranslatableLine implements Serializable {

    private static final long serialVersionUID = 2616568085208070785L;
    /**
     * JSON key under which toJSONObject writes the prose index.
     */
    static final String PROSE_INDEX = "proseIndex";

    /**
     * Starts empty, so getProseIndex and toJSONObject give a non-null value unless a caller sets
     * null.
     */
    private String mProseIndex = "";

    /**
     * @param lineId         Search Id
     * @param proseShabadId  Id for Searchable Bani
     * @param searchableLine The line to be searched upon
     */
    public ProseVersesBhaiNandLalJiLine(long lineId, String proseShabadId, String searchableLine) {
        super(lineId, proseShabadId, searchableLine);
    }

    public ProseVersesBhaiNandLalJiLine(long lineId, String proseShabadId) {
        this(lineId, proseShabadId, "");
    }

    public final String getProseIndex() {
        return mProseIndex;
    }

    public final AbstractSearchableTranslatableLine setProseIndex(String proseIndex) {
        this.mProseIndex = proseIndex;
        return this;
    }

    /**
     * Derived from the group id prefix; throws IllegalArgumentException when the id matches no
     * known prose type.
     */
    public final String getProseType() {
        return Shabad.getProseType(mGroupId);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject jsonObject = super.toJSONObject();
        jsonObject.put(PROSE_INDEX, mProseIndex);
        return jsonObject;
    }
}
