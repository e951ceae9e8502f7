/*
 * A dictionary line tagged with a LineType that says which part of an entry it holds. The static
 * factory builds a line with its line number, group id and first characters, and the JSON output
 * adds the type by its enum name. getAuthor returns one fixed name for every line, regardless of
 * content.
 */
package com.search.gurbani.lucene;

import org.json.JSONException;
import org.json.JSONObject;

public class KoshLine extends Line {

    private static final long serialVersionUID = 5295001970857344611L;

    /**
     * The ALTERNATE_WORD_ values parallel most of the WORD_ values; WORD_HOR_RUP has no alternate
     * counterpart.
     */
    public static enum LineType {
        WORD,
        WORD_HOR_RUP,
        WORD_ENGLISH_MEANING,
        WORD_ALSO_SEE,
        WORD_ADDITIONAL_INFO,
        WORD_MEANING,
        WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH,
        WORD_MEANING_ADDITIONAL_INFO,
        WORD_ILLUSTRATION,
        WORD_ILLUSTRATION_META,
        WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE,
        WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META,

        ALTERNATE_WORD,
        ALTERNATE_WORD_ENGLISH_MEANING,
        ALTERNATE_WORD_ALSO_SEE,
        ALTERNATE_WORD_ADDITIONAL_INFO,
        ALTERNATE_WORD_MEANING,
        ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH,
        ALTERNATE_WORD_MEANING_ADDITIONAL_INFO,
        ALTERNATE_WORD_ILLUSTRATION,
        ALTERNATE_WORD_ILLUSTRATION_META,
        ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE,
        ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META,
    }

    /**
     * Must be non-null, because toJSONObject calls name() on it.
     */
    final public LineType mLineType;

    public KoshLine(long id, String lineContent, LineType lineType) {
        super(id, lineContent);
        mLineType = lineType;
    }

    public String getAuthor() {
        return "Dr. Gurcharan Singh";
    }

    static final String LINE_TYPE = "lineType";

    public static KoshLine getKoshLine(long mId, String lineContent, String lineNo, String firstChars, String mGroupId, LineType lineType) {
        KoshLine koshLine = new KoshLine(mId, lineContent, lineType);
        koshLine.setLineNumber(lineNo);
        // KoshWord.appendLine later takes this group id as the word's id and parses it with
        // Long.parseLong, so it needs to be a numeric string.
        koshLine.setGroupId(mGroupId).setFirstChars(firstChars);
        return koshLine;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = super.toJSONObject();
        // Uses the constant's name, so renaming an enum value changes the JSON output.
        object.put(LINE_TYPE, mLineType.name());
        return object;
    }
}
