/*
 * Defines the shared base for every kind of line: an id, group id, line number, first characters,
 * content and a visibility flag, plus equality, ordering and JSON conversion. toJSONObject writes
 * these fields along with a numeric class tag taken from LineType. The static fromJSON reads that
 * tag back to choose which concrete factory rebuilds the object, handing absent or unmatched tags
 * to AbstractSearchableTranslatableLine.fromJSON. Subclasses decide whether content carries
 * vishraam marks by overriding haveVishraams, which getContent consults before stripping them.
 * Identity for equals, hashCode and compareTo rests on the line id and group id.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.IEntity;
import com.search.gurbani.common.JSONConvertable;
import com.search.gurbani.format.FormattedLine;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Line implements Serializable, Comparable<Line>, IEntity, JSONConvertable {
    /**
     * These key constants are the JSON property names shared by toJSONObject and fromJSON, so both
     * methods must keep agreeing on them.
     */
    public static final String LINE_ID = "lineId";
    public static final String LINE_NUMBER = "lineNumber";
    public static final String FIRST_CHARS = "firstChars";
    public static final String LINE_CONTENT = "lineContent";
    public static final String LINE_CLASS_TYPE = "classType";
    public static final String GROUP_ID = "groupId";
    public static final String IS_VISIBLE = "isVisible";
    /**
     * Fixed so that serialized lines stay readable while the class changes compatibly.
     */
    private static final long serialVersionUID = -7340582521689440994L;
    /**
     * Line number, first characters and group id default to empty strings, so an unset value
     * serializes as "" and compareTo can call equals on mGroupId unless a caller passes null to
     * setGroupId.
     */
    protected String mLineNumber = "";
    protected String mFirstChars = "";
    protected long mLineId;
    protected String mGroupId = "";
    protected String mLineContent;
    /**
     * Lines are visible unless setVisibility(false) is called; fromJSON also defaults a missing
     * isVisible to true.
     */
    protected boolean mIsVisible = true;

    /**
     * Only id and content are required; the other fields are filled through the chained setters,
     * which return this so a factory can set several in one expression.
     */
    public Line(long id, String lineContent) {
        this.mLineContent = lineContent;
        this.mLineId = id;
    }

    /**
     * Gets the line identifier which is unique across single DataSource.
     * @return line identifier
     */
    @Override
    public String getId() {
        // The numeric id is rendered in decimal, e.g. 42 becomes "42", to meet the string id of
        // IEntity.
        return Long.toString(mLineId);
    }

    /**
     * @return the mLineId
     */
    public final long getLineId() {
        return mLineId;
    }

    public final String getGroupId() {
        return mGroupId;
    }

    public final Line setGroupId(String gid) {
        this.mGroupId = gid;
        return this;
    }


    /**
     * @return the mLineNumber
     */
    public final String getLineNumber() {
        return mLineNumber;
    }

    /**
     * @param lineNumber the mLineNumber to set
     */
    public final Line setLineNumber(String lineNumber) {
        this.mLineNumber = lineNumber;
        return this;
    }

    /**
     * @return the mFirstChars
     */
    public final String getFirstChars() {
        return mFirstChars;
    }

    /**
     * @param firstChars the mFirstChars to set
     */
    public final Line setFirstChars(String firstChars) {
        this.mFirstChars = firstChars;
        return this;
    }

    /**
     * Gets the line content which is formatted text e.g. trimmed
     * vishraams and etc. -- as needed.
     *
     * @return content
     */
    public final String getContent() {
        // Base lines report no vishraams, so only subclasses that override haveVishraams, such as
        // PothiLine, get their marks stripped here.
        if (haveVishraams()) {
            return Vishraam.trimVishraams(mLineContent);
        }
        return mLineContent;
    }

    /**
     * Gets the line content as is, no formatting e.g. trimming vishraams required.
     *
     * @return raw content
     */
    public final String getRawContent() {
        return mLineContent;
    }


    public final void setVisibility(boolean isVisible) {
        this.mIsVisible = isVisible;
    }

    /**
     *
     * @return the mIsVisible
     */
    public final boolean isVisible() {
        return mIsVisible;
    }

    /**
     * ``Line Lineage'' is accurate source of the line and not merely
     * data holder's source.
     *
     * @return the lineage of this line
     */
    public LineLineage getLineLineage() {
        // The checks run in a fixed order; DasamGranthLine is a subtype of SGGSLine, so it is
        // tested inside the SGGSLine branch before falling back to SGGS.
        if (this instanceof VaarLine) {
            return LineLineage.VAAR;
        }
        if (this instanceof KabitBhaiGurdasJiLine) {
            return LineLineage.KABIT_BHAI_GURDASJI;
        }
        if (this instanceof ProseVersesBhaiNandLalJiLine) {
            return LineLineage.PROSE_BHAI_NAND_LALJI;
        }
        if (this instanceof SGGSLine) {
            if (this instanceof DasamGranthLine) {
                return LineLineage.DASAM_GRANTH;
            }
            return LineLineage.SGGS;
        }
        if (this instanceof KoshLine) {
            return LineLineage.KOSH;
        }
        if (this instanceof AmritKirtanLine) {
            return LineLineage.AMRIT_KIRTAN;
        }
        // PothiLine is itself a SunderGutkaLine, so it is excluded here; PothiLine overrides this
        // method and returns its stored lineage instead. Any other class reaches the exception.
        if ((this instanceof SunderGutkaLine) && !(this instanceof PothiLine)) {
            return LineLineage.ASSET_FILE_BASED_BANI;
        }
        throw new IllegalArgumentException("Line Type not supported: " + this.getClass());
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Uses the formatted content, so a line with vishraams prints without them.
        return getContent();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Line)) {
            return false;
        }

        Line line = (Line) o;

        // Only id and group id decide equality, matching hashCode; class, content and visibility
        // are ignored, so lines of two subclasses with the same id and group are equal.
        if (this.mLineId == line.mLineId
                && Objects.equals(this.mGroupId, line.mGroupId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hash(mLineId, mGroupId);
    }

    /*
     * Shallow comparison: only the class, group id and line id are considered.
     */
    @Override
    public int compareTo(Line another) {
        // Lines of different classes never compare as 0; they are ordered by class name.
        if (another == null) {
            // A null argument sorts after this line.
            return -1;
        }
        //different class and do not match
        if (!another.getClass().equals(this.getClass())) {
            return this.getClass().getName().compareTo(another.getClass().getName());
        }

        // Within one class, group ids are compared lexically first, e.g. "A" before "B"; only
        // equal groups fall through to the numeric id, so id 5 precedes id 9.
        if (!this.mGroupId.equals(another.getGroupId())) {
            return this.mGroupId.compareTo(another.getGroupId());
        }

        // done
        return Long.compare(this.getLineId(), another.getLineId());
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();

        // The numeric LineType value is what fromJSON reads back to pick a factory; getLineType
        // throws for an unsupported subclass, and that exception leaves this method.
        json.put(LINE_CLASS_TYPE, LineType.getLineType(this).getValue());

        json.put(LINE_NUMBER, mLineNumber);
        json.put(FIRST_CHARS, mFirstChars);
        json.put(LINE_ID, mLineId);
        json.put(GROUP_ID, mGroupId);

        // The raw content is stored, not getContent's trimmed form, so vishraam marks survive the
        // round trip.
        json.put(LINE_CONTENT, mLineContent);
        json.put(IS_VISIBLE, mIsVisible);

        return json;
    }

    @Override
    public String toJSONString() {
        // A JSONException yields an empty string rather than an exception, so callers must treat
        // "" as a failed conversion.
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static Line fromJSON(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            // A missing classType defaults to NONE (-1), which matches none of the branches below
            // and is delegated at the end; a number matching no LineType makes getLineType throw a
            // RuntimeException that the JSONException handler does not catch.
            LineType lineType = LineType.getLineType(json.optInt(LINE_CLASS_TYPE, LineType.NONE.getValue()));

            String lineNumber = json.optString(LINE_NUMBER, "");
            String firstChars = json.optString(FIRST_CHARS, "");
            // A missing id becomes -1 and missing strings become empty strings.
            long lineId = json.optLong(LINE_ID, -1);
            String groupId = json.optString(GROUP_ID, "");

            String lineContent = json.optString(LINE_CONTENT, "");

            boolean isVisible = json.optBoolean(IS_VISIBLE, true);

            if (LineType.KOSH == lineType) {
                // Unlike the other fields, the kosh "lineType" key is read with getString, so its
                // absence throws JSONException and the method returns null; an unknown name makes
                // valueOf throw IllegalArgumentException.
                return KoshLine.getKoshLine(lineId,
                        lineContent,
                        lineNumber,
                        firstChars,
                        groupId,
                        KoshLine.LineType.valueOf(json.getString("lineType")));
            } else if (LineType.POTHI_LINE == lineType) {
                // tagType falls back to NONE when absent; an unknown name makes valueOf throw
                // IllegalArgumentException.
                boolean isTitle = json.optBoolean("isTitle", false);
                FormattedLine.TagType tagType = FormattedLine.TagType.valueOf(json.optString("tagType",
                        FormattedLine.TagType.NONE.name()));

                String englishTranslation = json.optString("englishTranslation", "");
                String engTransliteration = json.optString("englishTransliteration", "");
                String punjabiTranslation = json.optString("punjabiTranslation", "");
                // Fields read through getString stay null when the key is absent, whereas the
                // three read through optString above become empty strings; PothiLine.toJSONObject
                // omits null fields, so this keeps null distinct from "" across a round trip.
                String punjabiTeekaBhavArth = getString(json, "punjabiTeekaBhavArth");
                String punjabiTeekaShabadArth = getString(json, "punjabiTeekaShabadArth");
                String faridkotTeeka = getString(json, "faridkotTeeka");
                String hindiTranslation = getString(json, "hindiTranslation");
                String hindiTeekaBhavArth = getString(json, "hindiTeekaBhavArth");
                String hindiTeekaShabadArth = getString(json, "hindiTeekaShabadArth");

                String raag = getString(json, PothiLine.RAAG);
                String ang = getString(json, PothiLine.ANG);
                String author = getString(json, PothiLine.AUTHOR);
                String vaarIndex = getString(json, PothiLine.VAAR_INDEX);
                String pauriIndex = getString(json, PothiLine.PAURI_INDEX);
                String kabitIndex = getString(json, PothiLine.KABIT_INDEX);
                String proseIndex = getString(json, PothiLine.PROSE_INDEX);
                String dasamGranthCompositionTitle = getString(json, PothiLine.DASAM_GRANTH_COMPOSITION_TITLE);

                // A missing lineLineage reaches LineLineage.getLineLineage as -1, which matches no
                // constant and throws a RuntimeException; a missing shabad entry id becomes 0 and
                // a missing vishraam flag false.
                return PothiLine.getPothiLine(lineId,
                        LineLineage.getLineLineage(json.optInt(PothiLine.LINE_LINEAGE, -1)),
                        json.optLong(PothiLine.SHABAD_ENTRY_LINE_ID, 0),
                        lineContent,
                        json.optBoolean(PothiLine.HAVE_VISHRAAMS, false),
                        punjabiTranslation,
                        punjabiTeekaShabadArth,
                        punjabiTeekaBhavArth,
                        faridkotTeeka,
                        hindiTranslation,
                        hindiTeekaShabadArth,
                        hindiTeekaBhavArth,
                        englishTranslation,
                        engTransliteration,
                        lineNumber,
                        firstChars,
                        groupId,
                        isTitle,
                        tagType,
                        raag,
                        author,
                        ang,
                        vaarIndex,
                        pauriIndex,
                        kabitIndex,
                        proseIndex,
                        dasamGranthCompositionTitle,
                        isVisible);
            } else if (LineType.SUNDER_GUTKA_LINE == lineType) {
                boolean isTitle = json.optBoolean("isTitle", false);
                FormattedLine.TagType tagType = FormattedLine.TagType.valueOf(json.optString("tagType",
                        FormattedLine.TagType.NONE.name()));

                String englishTranslation = json.optString("englishTranslation", "");
                String engTransliteration = json.optString("englishTransliteration", "");
                String punjabiTranslation = json.optString("punjabiTranslation", "");
                String punjabiTeekaBhavArth = getString(json, "punjabiTeekaBhavArth");
                String punjabiTeekaShabadArth = getString(json, "punjabiTeekaShabadArth");
                String faridkotTeeka = getString(json, "faridkotTeeka");
                String hindiTranslation = getString(json, "hindiTranslation");
                String hindiTeekaBhavArth = getString(json, "hindiTeekaBhavArth");
                String hindiTeekaShabadArth = getString(json, "hindiTeekaShabadArth");

                // The tag type is passed by its enum name to this factory.
                Line sunderGutkaLine = SunderGutkaLine.getSunderGutkaLine(lineId,
                        lineContent,
                        punjabiTranslation,
                        punjabiTeekaShabadArth,
                        punjabiTeekaBhavArth,
                        faridkotTeeka,
                        hindiTranslation,
                        hindiTeekaShabadArth,
                        hindiTeekaBhavArth,
                        englishTranslation,
                        engTransliteration,
                        lineNumber,
                        firstChars,
                        groupId,
                        isTitle,
                        tagType.name());
                // Visibility is applied after construction because this factory takes no
                // visibility argument.
                sunderGutkaLine.setVisibility(isVisible);
                return sunderGutkaLine;
            } else {
                // Every other tag, including NONE, is parsed by the searchable-line parser from
                // the same input string.
                return AbstractSearchableTranslatableLine.fromJSON(jsonString);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a JSONException raised by any read above, yields null rather than
            // an exception.
            return null;
        }
    }

    /**
     * Returns null for an absent key and otherwise optString's value, letting callers tell a
     * missing field from an empty one.
     */
    protected static String getString(JSONObject json, String key) {
        if (!json.has(key)) {
            return null;
        }

        return json.optString(key);
    }

    /**
     * If @link {@link VishraamableLine} this will be called, and sub-class should
     * override this behavior and provide decision logic about vishraam availability.
     *
     * @return true if vishraams are present
     */
    public boolean haveVishraams() {
        // Default for lines without vishraams; getContent relies on this to decide whether to
        // strip marks.
        return false;
    }
}
