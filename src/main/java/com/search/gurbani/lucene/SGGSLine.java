/*
 * Carries one line of SGGS bani together with its Punjabi and Hindi teeka texts, Hindi translation
 * and Faridkot teeka, on top of the base searchable line. Setters store each text and return the
 * line for chaining. toJSONObject adds the stored texts to the base object under the key
 * constants. The vishraam methods read the raw line content and rewrite vishraam marks only when
 * the gap setting in ContextUtil is enabled.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.DataSource;
import com.search.gurbani.util.ContextUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see {@link AbstractSearchableTranslatableLine}
 * Representation of Sri Guru Granth Sahib Bani
 */
public class SGGSLine extends AbstractSearchableTranslatableLine implements Serializable, VishraamableLine {

    /**
     * Keys under which toJSONObject writes the teeka and translation texts.
     */
    public static final String PUNJABI_TEEKA_BHAV_ARTH = "punjabiTeekaBhavArth";
    public static final String PUNJABI_TEEKA_SHABAD_ARTH = "punjabiTeekaShabadArth";
    public static final String FARIDKOT_TEEKA = "faridkotTeeka";
    public static final String HINDI_TRANSLATION = "hindiTranslation";
    @SuppressWarnings("WeakerAccess")
    public static final String HINDI_TEEKA_BHAV_ARTH = "hindiTeekaBhavArth";
    public static final String HINDI_TEEKA_SHABAD_ARTH = "hindiTeekaShabadArth";

    private static final long serialVersionUID = 776997980183870380L;
    /**
     * Bhaav Arth of Sri Guru Granth Sahib Bani. Can be null.
     */
    protected String punjabiTeekaBhavArth = "", punjabiTeekaShabadArth = "";

    /**
     * Starts empty like the other text fields, so toJSONObject writes an empty string unless a
     * caller stored null.
     */
    private String faridkotTeeka = "";

    protected String hindiTranslation = "", hindiTeekaBhavArth = "", hindiTeekaShabadArth = "";

    /**
     * @param lineId         Search Id
     * @param shabadId       Id for Searchable Shabad
     * @param searchableLine The line to be searched upon
     */
    protected SGGSLine(long lineId, String shabadId, String searchableLine) {
        // Protected, so lines are created only through subclasses or from within this package.
        super(lineId, shabadId, searchableLine);
    }

    @Override
    public String getPunjabiTeekaBhavArth() {
        return punjabiTeekaBhavArth;
    }

    /**
     * Returns TranslatableLine rather than SGGSLine, as does the Shabad Arth setter, so a chain
     * continuing after it only sees that interface's methods.
     */
    public TranslatableLine setPunjabiTeekaBhavArth(String bhavArth) {
        this.punjabiTeekaBhavArth = bhavArth;
        return this;
    }

    @Override
    public String getPunjabiTeekaShabadArth() {
        return punjabiTeekaShabadArth;
    }

    public TranslatableLine setPunjabiTeekaShabadArth(String shabadArth) {
        punjabiTeekaShabadArth = shabadArth;
        return this;
    }

    @Override
    public String getFaridkotTeeka() {
        return faridkotTeeka;
    }

    public SGGSLine setFaridkotTeeka(String faridkotTeeka) {
        this.faridkotTeeka = faridkotTeeka;
        return this;
    }

    @Override
    public String getHindiTranslation() {
        return hindiTranslation;
    }

    public SGGSLine setHindiTranslation(String hindiTranslation) {
        this.hindiTranslation = hindiTranslation;
        return this;
    }

    @Override
    public String getHindiTeekaBhavArth() {
        return hindiTeekaBhavArth;
    }

    public SGGSLine setHindiTeekaBhavArth(String hindiTeekaBhavArth) {
        this.hindiTeekaBhavArth = hindiTeekaBhavArth;
        return this;
    }

    @Override
    public String getHindiTeekaShabadArth() {
        return hindiTeekaShabadArth;
    }

    public SGGSLine setHindiTeekaShabadArth(String hindiTeekaShabadArth) {
        this.hindiTeekaShabadArth = hindiTeekaShabadArth;
        return this;
    }

    @Override
    public String getVishraamDecoratedLine() {
        if (ContextUtil.isVishraamsAsGapEnabled()) {
            // With gaps enabled, every vishraam mark in the raw content becomes a space; otherwise
            // the content is returned unchanged, marks included.
            return Vishraam.replaceVishraamsWithSpace(this.mLineContent);
        }
        return this.mLineContent;
    }

    @Override
    public String getVishraamDecoratedLine(String gap) {
        if (ContextUtil.isVishraamsAsGapEnabled()) {
            // Same rule as the no-argument form, but each mark is replaced with the caller's gap
            // string.
            return Vishraam.replaceVishraamsWith(this.mLineContent, gap);
        }
        return this.mLineContent;
    }

    @Override
    public boolean haveVishraams() {
        // Needs both that the SGGS data source carries vishraams and that a long or short mark
        // appears in the content. Because the test is indexOf > 0, a mark at position 0 is
        // ignored, so a line whose only mark is its first character reports false.
        return DataSource.SGGS.haveVishraams() &&
                ((mLineContent.indexOf(Vishraam.LONG_VISHRAAM_TYPE.toString()) > 0) ||
                        (mLineContent.indexOf(Vishraam.SHORT_VISHRAAM_TYPE.toString()) > 0));
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject jsonObject = super.toJSONObject();
        this.put(jsonObject, PUNJABI_TEEKA_BHAV_ARTH, this.punjabiTeekaBhavArth);
        this.put(jsonObject, PUNJABI_TEEKA_SHABAD_ARTH, this.punjabiTeekaShabadArth);
        this.put(jsonObject, FARIDKOT_TEEKA, this.faridkotTeeka);
        this.put(jsonObject, HINDI_TRANSLATION, this.hindiTranslation);
        this.put(jsonObject, HINDI_TEEKA_BHAV_ARTH, this.hindiTeekaBhavArth);
        this.put(jsonObject, HINDI_TEEKA_SHABAD_ARTH, this.hindiTeekaShabadArth);
        return jsonObject;
    }

    /**
     * Null values are left out of the object, while empty strings are still written.
     */
    private void put(JSONObject jsonObject, String key, String value) throws JSONException {
        if (null != value) {
            jsonObject.put(key, value);
        }
    }
}
