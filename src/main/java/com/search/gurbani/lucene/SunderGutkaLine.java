/*
 * Holds one line of a bani: its text and ids through the Line superclass, a title flag and heading
 * tag, and translations, a transliteration and teekas in English, Punjabi and Hindi. The setters
 * return this so calls can be chained, and getSunderGutkaLine uses them to build a complete line
 * from a flat set of column values. toJSONObject extends the superclass JSON with these fields and
 * leaves out any optional teeka that is null. hasPunjabiTranslation lets Dasam Granth lines depend
 * on the user's subscription rather than on the stored text.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.Constants;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.license.api.Feature;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SunderGutkaLine extends Line implements Serializable, TranslatableLine {

    private static final long serialVersionUID = 7572686482731337054L;

    /**
     * These are the JSON keys written by toJSONObject; renaming one changes the serialized form
     * that any reader of that JSON depends on.
     */
    public static final String IS_TITLE = "isTitle";
    public static final String TAG_TYPE = "tagType";
    public static final String ENGLISH_TRANSLATION = "englishTranslation";
    public static final String ENGLISH_TRANSLITERATION = "englishTransliteration";
    public static final String PUNJABI_TRANSLATION = "punjabiTranslation";
    public static final String PUNJABI_TEEKA_BHAV_ARTH = "punjabiTeekaBhavArth";
    public static final String PUNJABI_TEEKA_SHABAD_ARTH = "punjabiTeekaShabadArth";
    public static final String FARIDKOT_TEEKA = "faridkotTeeka";
    public static final String HINDI_TRANSLATION = "hindiTranslation";
    public static final String HINDI_TEEKA_BHAV_ARTH = "hindiTeekaBhavArth";
    public static final String HINDI_TEEKA_SHABAD_ARTH = "hindiTeekaShabadArth";

    /**
     * Translation fields default to "" while teeka fields default to null. The difference matters
     * in toJSONObject, where null teekas are omitted.
     */
    protected boolean mIsTitle = false;
    protected FormattedLine.TagType mTagType = FormattedLine.TagType.NONE;
    protected String mEnglishTranslation = "";
    protected String mEnglishTransliteration = "";
    protected String mPunjabiTranslation = "";
    protected String mPunjabiTeekaBhavArth = null;
    protected String mPunjabiTeekaShabadArth = null;
    protected String mFaridkotTeeka = null;
    protected String mHindiTranslation = "";
    protected String mHindiTeekaBhavArth = null;
    protected String mHindiTeekaShabadArth = null;

    /**
     * Creates a line with an empty English translation.
     */
    public SunderGutkaLine(long lineId, String firstChars) {
        this(lineId, firstChars, "");
    }

    public SunderGutkaLine(long lineId, String firstChars, String englishTranslation) {
        super(lineId, firstChars);
        mEnglishTranslation = englishTranslation;
    }

    public final boolean isTitle() {
        return this.mIsTitle;
    }

    /**
     * Returns this so calls can be chained. The translation setters below return TranslatableLine,
     * so a chain that passes through them loses the SunderGutkaLine type.
     */
    public final SunderGutkaLine setIsTitle(boolean isTitle) {
        this.mIsTitle = isTitle;
        return this;
    }

    public final FormattedLine.TagType getTagType() {
        return mTagType;
    }

    public final SunderGutkaLine setTagType(FormattedLine.TagType tagType) {
        mTagType = tagType;
        return this;
    }

    /**
     * True for the end-of-bani marker line: id -1 with the EOF content.
     */
    public final boolean isEOF() {
        // Both conditions are needed: the id must be -1 and the content must equal the EOF
        // constant. Comparing from the constant side means null content gives false instead of
        // throwing.
        return this.mLineId == -1 && Constants.EOF.getValue().equals(mLineContent);
    }

    public final String getEngTranslation() {
        return mEnglishTranslation;
    }

    public final TranslatableLine setEngTranslation(String engTranslation) {
        mEnglishTranslation = engTranslation;
        return this;
    }

    public String getEngTransliteration() {
        return mEnglishTransliteration;
    }

    public TranslatableLine setEngTransliteration(String englishTransliteration) {
        mEnglishTransliteration = englishTransliteration;
        return this;
    }

    /**
     * For a Dasam Granth line with a live application, the answer comes only from the paid or free
     * subscription check, whatever text is stored. If there is no application instance, or the
     * line has any other lineage, the interface's default decides.
     */
    public boolean hasPunjabiTranslation() {
        if (LineLineage.DASAM_GRANTH == getLineLineage()) {
            GurbaniSearchApplication application = GurbaniSearchApplication.getApplication();
            if (application != null) {
                return application.hasSubscription() ||
                        GurbaniSearchApplication.hasFreeSubscription(Feature.DASAMGRANTH_PUNJABI_TRANSLATION);
            }
        }
        return TranslatableLine.super.hasPunjabiTranslation();
    }

    public String getPunjabiTranslation() {
        return mPunjabiTranslation;
    }

    public TranslatableLine setPunjabiTranslation(String punjabiTranslation) {
        mPunjabiTranslation = punjabiTranslation;
        return this;
    }

    public String getPunjabiTeekaBhavArth() {
        return mPunjabiTeekaBhavArth;
    }

    public TranslatableLine setPunjabiTeekaBhavArth(String punjabiTeekaBhavArth) {
        mPunjabiTeekaBhavArth = punjabiTeekaBhavArth;
        return this;
    }

    public String getPunjabiTeekaShabadArth() {
        return mPunjabiTeekaShabadArth;
    }

    public TranslatableLine setPunjabiTeekaShabadArth(String punjabiTeekaShabadArth) {
        mPunjabiTeekaShabadArth = punjabiTeekaShabadArth;
        return this;
    }

    public String getFaridkotTeeka() {
        return mFaridkotTeeka;
    }

    public TranslatableLine setFaridkotTeeka(String faridkotTeeka) {
        mFaridkotTeeka = faridkotTeeka;
        return this;
    }

    public String getHindiTranslation() {
        return mHindiTranslation;
    }

    public TranslatableLine setHindiTranslation(String hindiTranslation) {
        mHindiTranslation = hindiTranslation;
        return this;
    }

    public String getHindiTeekaBhavArth() {
        return mHindiTeekaBhavArth;
    }

    public TranslatableLine setHindiTeekaBhavArth(String hindiTeekaBhavArth) {
        mHindiTeekaBhavArth = hindiTeekaBhavArth;
        return this;
    }

    public String getHindiTeekaShabadArth() {
        return mHindiTeekaShabadArth;
    }

    public TranslatableLine setHindiTeekaShabadArth(String hindiTeekaShabadArth) {
        mHindiTeekaShabadArth = hindiTeekaShabadArth;
        return this;
    }


    /**
     * Starts from the superclass JSON and adds this class's fields. The first five are always
     * written; the tag type is written by name, for example "H1".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jslineObj = super.toJSONObject();
        jslineObj.put(IS_TITLE, mIsTitle);
        jslineObj.put(TAG_TYPE, mTagType.name());
        jslineObj.put(ENGLISH_TRANSLATION, mEnglishTranslation);
        jslineObj.put(ENGLISH_TRANSLITERATION, mEnglishTransliteration);
        jslineObj.put(PUNJABI_TRANSLATION, mPunjabiTranslation);
        // These go through put, which skips null values, so an unset teeka is absent from the JSON
        // rather than stored as null. The Hindi translation defaults to "" and so is written
        // unless it was set to null.
        put(jslineObj, PUNJABI_TEEKA_BHAV_ARTH, mPunjabiTeekaBhavArth);
        put(jslineObj, PUNJABI_TEEKA_SHABAD_ARTH, mPunjabiTeekaShabadArth);
        put(jslineObj, FARIDKOT_TEEKA, mFaridkotTeeka);
        put(jslineObj, HINDI_TRANSLATION, mHindiTranslation);
        put(jslineObj, HINDI_TEEKA_BHAV_ARTH, mHindiTeekaBhavArth);
        put(jslineObj, HINDI_TEEKA_SHABAD_ARTH, mHindiTeekaShabadArth);
        return jslineObj;
    }

    /**
     * Writes the key only when val is non-null; otherwise the object is left unchanged.
     */
    private void put(JSONObject jsObj, String attr, String val) throws JSONException {
        if (val != null) {
            jsObj.put(attr, val);
        }
    }


    /**
     * Note the parameter order: the shabad arth comes before the bhav arth, which is the reverse
     * of the setter calls below, so callers must pass the columns in this exact order. firstChar
     * goes to the constructor, and setFirstChars is then called with theShabad.
     */
    public static SunderGutkaLine getSunderGutkaLine(long lineId, String firstChar,
                                                     String punjabiTranslation,
                                                     String punjabiTeekaShabadArth,
                                                     String punjabiTeekaBhavArth,
                                                     String faridkotTeeka,
                                                     String hindiTranslation,
                                                     String hindiTeekaShabadArth,
                                                     String hindiTeekaBhavArth,
                                                     String englishTranslation,
                                                     String englishTransliteration,
                                                     String lineNumber,
                                                     String theShabad,
                                                     String groupId,
                                                     boolean isTitle,
                                                     String titleType) {
        SunderGutkaLine bde = new SunderGutkaLine(lineId, firstChar, englishTranslation);
        bde.setLineNumber(lineNumber);
        bde.setFirstChars(theShabad);
        bde.setIsTitle(isTitle);
        bde.setGroupId(groupId);
        bde.setPunjabiTranslation(punjabiTranslation);
        bde.setPunjabiTeekaBhavArth(punjabiTeekaBhavArth);
        bde.setPunjabiTeekaShabadArth(punjabiTeekaShabadArth);
        bde.setFaridkotTeeka(faridkotTeeka);
        bde.setHindiTranslation(hindiTranslation);
        bde.setHindiTeekaBhavArth(hindiTeekaBhavArth);
        bde.setHindiTeekaShabadArth(hindiTeekaShabadArth);
        bde.setEngTransliteration(englishTransliteration);
        // The tag is reset to NONE first, so a null or unrecognised titleType leaves the line with
        // no heading tag.
        bde.setTagType(FormattedLine.TagType.NONE);
        if (titleType != null) {
            // titleType is trimmed but compared case-sensitively, so "H1" with spaces around it
            // still matches if the constant's value is "H1", but a different case does not.
            if (Constants.TITLE_TYPE_H1.getValue().equals(titleType.trim())) {
                bde.setTagType(FormattedLine.TagType.H1);
            } else if (Constants.TITLE_TYPE_H2.getValue().equals(titleType.trim())) {
                bde.setTagType(FormattedLine.TagType.H2);
            } else if (Constants.TITLE_TYPE_H3.getValue().equals(titleType.trim())) {
                bde.setTagType(FormattedLine.TagType.H3);
            }
        }

        return bde;
    }

}
