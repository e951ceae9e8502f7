/*
 * Represents a line inside a pothi, extending the sunder gutka line with raag, ang, author, index
 * fields, a composition title, a shabad entry id, a stored lineage and a vishraam flag. Two static
 * factories build it: the string-tag form maps the tag and detects vishraams from the content,
 * then calls the typed form, which runs the setters in turn. toJSONObject adds these fields to the
 * parent's JSON, and Line.fromJSON reads them back through the typed factory. deepCompareTo
 * extends the base ordering with visibility and tag type.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.Constants;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.util.ContextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PothiLine
        extends SunderGutkaLine
        implements VishraamableLine {

    public static final String AUTHOR = "author";
    public static final String RAAG = "raag";
    public static final String ANG = "ang";

    public static final String VAAR_INDEX = "vaarIndex";
    public static final String PAURI_INDEX = "pauriIndex";

    public static final String KABIT_INDEX = "kabitIndex";
    public static final String PROSE_INDEX = "proseIndex";

    public static final String DASAM_GRANTH_COMPOSITION_TITLE = "dasamGranthCompositionTitle";

    public static final String LINE_LINEAGE = "lineLineage";
    public static final String SHABAD_ENTRY_LINE_ID = "shabadEntryLineId";
    public static final String HAVE_VISHRAAMS = "haveVishraams";

    /**
     * Set through setLineLineage and returned by getLineLineage in place of the instanceof chain
     * in Line; toJSONObject needs it non-null.
     */
    private LineLineage mLineLineage;

    /**
     * Read by haveVishraams, which makes getContent strip vishraam marks when true.
     */
    public boolean mHaveVishraams;

    public String mRaag;
    public String mAng;
    public String mAuthor;

    public String mVaarIndex;
    public String mPauriIndex;

    public String mKabitIndex;
    public String mProseIndex;

    public String mDasamGranthCompositionTitle;

    /**
     * Written under shabadEntryLineId; fromJSON defaults it to 0 when absent.
     */
    public long mShabadEntryLineId;

    public PothiLine(long lid, String content, String englishTranslation, boolean haveVishraams) {
        super(lid, content, englishTranslation);
        this.mHaveVishraams = haveVishraams;
    }


    public static PothiLine getPothiLine(long lineId,
                                         LineLineage lineLineage,
                                         long shabadEntryLineId,
                                         String content,
                                         boolean haveVishraams,
                                         String punjabiTranslation,
                                         String punjabiTeekaShabadArth,
                                         String punjabiTeekaBhavArth,
                                         String faridkotTeeka,
                                         String hindiTranslation,
                                         String hindiTeekaShabadArth,
                                         String hindiTeekaBhavArth,
                                         String englishTranslation,
                                         String engTransliteration,
                                         String lineNumber,
                                         String firstChars,
                                         String groupId,
                                         boolean isTitle,
                                         FormattedLine.TagType tagType,
                                         String raag,
                                         String author,
                                         String ang,
                                         String vaarIndex,
                                         String pauriIndex,
                                         String kabitIndex,
                                         String proseIndex,
                                         String dasamGranthCompositionTitle,
                                         boolean isVisible) {
        // The lineage is set straight after construction, so getLineLineage and toJSONObject work
        // on any line this factory returns.
        PothiLine pothiLine = new PothiLine(lineId, content, englishTranslation, haveVishraams);

        pothiLine.setLineLineage(lineLineage);

        pothiLine.setVisibility(isVisible);
        pothiLine.setLineNumber(lineNumber);
        pothiLine.setFirstChars(firstChars);
        pothiLine.setIsTitle(isTitle);
        pothiLine.setGroupId(groupId);

        pothiLine.setPunjabiTranslation(punjabiTranslation);

        pothiLine.setPunjabiTeekaBhavArth(punjabiTeekaBhavArth);
        pothiLine.setPunjabiTeekaShabadArth(punjabiTeekaShabadArth);
        pothiLine.setFaridkotTeeka(faridkotTeeka);

        pothiLine.setHindiTranslation(hindiTranslation);
        pothiLine.setHindiTeekaBhavArth(hindiTeekaBhavArth);
        pothiLine.setHindiTeekaShabadArth(hindiTeekaShabadArth);

        pothiLine.setEngTransliteration(engTransliteration);
        pothiLine.setTagType(tagType);

        // The pothi-specific fields are assigned directly and may stay null; toJSONObject then
        // leaves their keys out.
        pothiLine.mRaag = raag;
        pothiLine.mAng = ang;
        pothiLine.mAuthor = author;

        pothiLine.mVaarIndex = vaarIndex;
        pothiLine.mPauriIndex = pauriIndex;

        pothiLine.mKabitIndex = kabitIndex;
        pothiLine.mProseIndex = proseIndex;

        pothiLine.mDasamGranthCompositionTitle = dasamGranthCompositionTitle;

        pothiLine.mShabadEntryLineId = shabadEntryLineId;

        return pothiLine;
    }

    public static PothiLine getPothiLine(long lineId,
                                         LineLineage lineLineage,
                                         long shabadEntryLineId,
                                         String content,
                                         String punjabiTranslation,
                                         String punjabiTeekaShabadArth,
                                         String punjabiTeekaBhavArth,
                                         String faridkotTeeka,
                                         String hindiTranslation,
                                         String hindiTeekaShabadArth,
                                         String hindiTeekaBhavArth,
                                         String englishTranslation,
                                         String engTransliteration,
                                         String lineNumber,
                                         String firstChars,
                                         String groupId,
                                         boolean isTitle,
                                         String tagType,
                                         String raag,
                                         String author,
                                         String ang,
                                         String vaarIndex,
                                         String pauriIndex,
                                         String kabitIndex,
                                         String proseIndex,
                                         String dasamGranthCompositionTitle,
                                         boolean isVisible) {
        // Tag type starts at NONE and stays there for null or any string that, after trimming,
        // matches none of the three title constants.
        FormattedLine.TagType ttype = FormattedLine.TagType.NONE;

        if (tagType != null) {
            if (Constants.TITLE_TYPE_H1.getValue().equals(tagType.trim())) {
                ttype = FormattedLine.TagType.H1;
            } else if (Constants.TITLE_TYPE_H2.getValue().equals(tagType.trim())) {
                ttype = FormattedLine.TagType.H2;
            } else if (Constants.TITLE_TYPE_H3.getValue().equals(tagType.trim())) {
                ttype = FormattedLine.TagType.H3;
            }
        }

        // A line counts as having vishraams when either mark occurs at an index above 0, that is
        // after the first character.
        boolean haveVishrams = content.indexOf(Vishraam.LONG_VISHRAAM_TYPE.toString()) > 0
                || content.indexOf(Vishraam.SHORT_VISHRAAM_TYPE.toString()) > 0;

        return getPothiLine(lineId,
                lineLineage,
                shabadEntryLineId,
                content,
                haveVishrams,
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
                ttype,
                raag,
                author,
                ang,
                vaarIndex,
                pauriIndex,
                kabitIndex,
                proseIndex,
                dasamGranthCompositionTitle,
                isVisible);
    }

    /*
     * Deep comparison: besides class, group id and line id, visibility
     * and tag type are considered as well.
     */
    public int deepCompareTo(Line another) {
        // A null argument sorts after this line, as in compareTo.
        if (another == null) {
            return -1;
        }
        //different class and do not match
        if (!another.getClass().equals(this.getClass())) {
            // Unlike compareTo, a different class always returns -1 whichever side it is on,
            // rather than ordering by class name.
            return -1;
        }

        if (!this.mGroupId.equals(another.getGroupId())) {
            return this.mGroupId.compareTo(another.getGroupId());
        }

        // With equal groups, a hidden line sorts before a visible one; ids decide only when group,
        // visibility and tag type all match.
        if (this.mIsVisible != another.mIsVisible) {
            return this.mIsVisible
                    ? 1
                    : -1;
        }

        // Tag types compare in enum declaration order; the cast is reached only after the class
        // check proved another is a PothiLine.
        if (this.getTagType().compareTo(((PothiLine) another).getTagType()) != 0) {
            return this.getTagType().compareTo(((PothiLine) another).getTagType());
        }

        // done
        return Long.compare(this.getLineId(), another.getLineId());
    }


    @Override
    public boolean haveVishraams() {
        return this.mHaveVishraams;
    }

    @Override
    public String getVishraamDecoratedLine() {
        // When ContextUtil reports vishraams-as-gap enabled, marks become spaces; otherwise the
        // raw content, marks included, is returned.
        if (ContextUtil.isVishraamsAsGapEnabled()) {
            return Vishraam.replaceVishraamsWithSpace(this.mLineContent);
        } else {
            return this.mLineContent;
        }
    }

    @Override
    public String getVishraamDecoratedLine(String replaceWith) {
        // Same switch as above, but marks are replaced with the caller's string.
        if (ContextUtil.isVishraamsAsGapEnabled()) {
            return Vishraam.replaceVishraamsWith(this.mLineContent, replaceWith);
        } else {
            return this.mLineContent;
        }
    }

    /**
     * Returns this so it can be chained like the setters in Line.
     */
    public PothiLine setLineLineage(LineLineage ll) {
        this.mLineLineage = ll;

        return this;
    }

    @Override
    public LineLineage getLineLineage() {
        // Returns null if setLineLineage was never called.
        return this.mLineLineage;
    }

    @Override
    public JSONObject toJSONObject()
            throws JSONException {
        // The parent's JSON is extended, so the class tag and base fields come from there.
        JSONObject json = super.toJSONObject();

        put(json, RAAG, this.mRaag);
        put(json, ANG, this.mAng);
        put(json, AUTHOR, this.mAuthor);

        put(json, VAAR_INDEX, this.mVaarIndex);
        put(json, PAURI_INDEX, this.mPauriIndex);
        put(json, KABIT_INDEX, this.mKabitIndex);
        put(json, PROSE_INDEX, this.mProseIndex);
        put(json, DASAM_GRANTH_COMPOSITION_TITLE, this.mDasamGranthCompositionTitle);

        // Lineage is written as its LineLineage code, which fromJSON looks up again.
        json.put(LINE_LINEAGE, this.mLineLineage.getValue());
        json.put(SHABAD_ENTRY_LINE_ID, this.mShabadEntryLineId);
        json.put(HAVE_VISHRAAMS, this.mHaveVishraams);

        return json;
    }

    private void put(JSONObject json, String key, String value)
            throws JSONException {
        // Skipping nulls lets Line.getString return null for these keys on the way back.
        if (value != null) {
            json.put(key, value);
        }
    }


}
