/*
 * A Dasam Granth line is an SGGS line that also carries a bani name. It reports vishraams only
 * when the data source supports them and a marker appears in the content. The Punjabi translation
 * can be gated by a subscription check. The teeka and Hindi getters all return null, and the JSON
 * output adds the bani.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.DataSource;
import com.search.gurbani.license.api.Feature;
import com.search.gurbani.ui.GurbaniSearchApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DasamGranthLine extends SGGSLine {

    public static final String BANI = "bani";
    private static final long serialVersionUID = 554198267745623003L;
    protected String mBani = "";

    public DasamGranthLine(long mId, String mLineContent, String mEnglishTranslation) {
        super(mId, mLineContent, mEnglishTranslation);
    }

    public DasamGranthLine(long mId, String mLineContent) {
        this(mId, mLineContent, "");
    }

    public final String getBani() {
        return mBani;
    }

    public final DasamGranthLine setBani(String bani) {
        this.mBani = bani;
        return this;
    }

    @Override
    public boolean haveVishraams() {
        // indexOf must be greater than 0, so a marker at the very first character does not count;
        // content whose only marker is at index 0 gives false.
        return DataSource.DASAM_GRANTH.haveVishraams() &&
                (mLineContent.indexOf(Vishraam.LONG_VISHRAAM_TYPE.toString()) > 0 ||
                        mLineContent.indexOf(Vishraam.SHORT_VISHRAAM_TYPE.toString()) > 0);
    }

    @Override
    public boolean hasPunjabiTranslation() {
        // The application can be absent, in which case the method falls back to the parent's
        // answer with no subscription check.
        GurbaniSearchApplication app = GurbaniSearchApplication.getApplication();
        if (app != null) {
            // A translation is reported only if the parent has one and the user either has a
            // subscription or the Dasam Granth Punjabi translation feature is free.
            return super.hasPunjabiTranslation() &&
                    (app.hasSubscription() || GurbaniSearchApplication.hasFreeSubscription(Feature.DASAMGRANTH_PUNJABI_TRANSLATION));
        }
        return super.hasPunjabiTranslation();
    }

    @Override
    public String getPunjabiTeekaBhavArth() {
        // Returns null rather than empty text, so callers must check for null before using these
        // teekas.
        return null;
    }

    @Override
    public String getPunjabiTeekaShabadArth() {
        return null;
    }

    @Override
    public String getFaridkotTeeka() {
        return null;
    }

    @Override
    public String getHindiTeekaBhavArth() {
        return null;
    }

    @Override
    public String getHindiTeekaShabadArth() {
        return null;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = super.toJSONObject();
        // Always written, even when the bani is still the empty default.
        object.put(BANI, mBani);
        return object;
    }
}
