/*
 * A Kabit line is the common searchable line plus a kabit index. The two-argument constructor uses
 * an empty translation, and the JSON output always includes the index.
 */
package com.search.gurbani.lucene;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KabitBhaiGurdasJiLine extends AbstractSearchableTranslatableLine implements Serializable {

    private static final long serialVersionUID = 2324386204316482560L;

    public KabitBhaiGurdasJiLine(long mId, String mLineContent, String mEnglishTranslation) {
        super(mId, mLineContent, mEnglishTranslation);
    }

    public KabitBhaiGurdasJiLine(long mId, String mLineContent) {
        this(mId, mLineContent, "");
    }

    public static final String KABIT_INDEX = "kabitIndex";
    private String mKabitIndex = "";

    public final String getKabitIndex() {
        return mKabitIndex;
    }

    /**
     * The declared return type is the base class, so a chained call after this setter cannot reach
     * getKabitIndex without a cast.
     */
    public final AbstractSearchableTranslatableLine setKabitIndex(String kabitIndex) {
        this.mKabitIndex = kabitIndex;
        return this;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = super.toJSONObject();
        object.put(KABIT_INDEX, mKabitIndex);
        return object;
    }
}
