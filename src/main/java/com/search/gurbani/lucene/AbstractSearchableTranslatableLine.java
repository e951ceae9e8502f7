/*
 * Holds a line of text together with shared metadata (raag, author, neighbouring shabad ids,
 * shabad index, page number) and English and Punjabi translations, and converts it to and from
 * JSON. Metadata fields are strings defaulting to "", and setters return the object so calls
 * chain. toJSONObject adds these fields to Line's JSON; fromJSON reads them back, picks one of six
 * concrete subclasses from classType and fills shared fields through populateLine. The static
 * get...Line factories build each subclass from explicit values through newLine.
 */
package com.search.gurbani.lucene;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the line kinds that fromJSON and newLine create; it adds translation and metadata
 * fields on top of Line and supplies TranslatableLine's getters and setters.
 */
public abstract class AbstractSearchableTranslatableLine extends Line implements Serializable, TranslatableLine {

    /**
     * Java serialization rejects data written under a different id, so changing this value stops
     * existing serialized lines from being read.
     */
    private static final long serialVersionUID = -2722726356396246799L;

    /**
     * Key names shared by toJSONObject and fromJSON; renaming one makes JSON written under the old
     * name read back as "" for that field.
     */
    public static final String RAAG = "raag";
    public static final String AUTHOR = "author";
    public static final String PREV_SHABAD_ID = "prevShabadId";
    public static final String NEXT_SHABAD_ID = "nextShabadId";
    public static final String SHABAD_INDEX = "shabadIndex";
    public static final String PAGE_NUMBER = "pageNumber";
    public static final String ENGLISH_TRANSLATION = "englishTranslation";
    public static final String ENGLISH_TRANSLITERATION = "englishTransliteration";
    public static final String PUNJABI_TRANSLATION = "punjabiTranslation";

    /**
     * Starting at "" rather than null means a line built without these values still writes each
     * key in toJSONObject, since org.json drops a key whose value is null.
     */
    protected String mRaag = "";
    protected String mAuthor = "";
    protected String mPrevShabadId = "";
    protected String mNextShabadId = "";
    protected String mShabadIndex = "";
    protected String mPageNumber = "";
    protected String mEnglishTransliteration = "";
    protected String mPunjabiTranslation = "";
    /**
     * Set by both constructors, the two-argument one passing ""; a null stored here leaves the key
     * out of toJSONObject's output.
     */
    protected String mEnglishTranslation;

    public AbstractSearchableTranslatableLine(long id, String content, String englishTranslation) {

        super(id, content);

        mEnglishTranslation = englishTranslation;
    }

    /**
     * Same as the three-argument constructor with an empty English translation.
     */
    public AbstractSearchableTranslatableLine(long id, String content) {

        this(id, content, "");
    }

    /**
     * The shared getters and setters are final, so subclasses cannot change how these fields are
     * stored.
     */
    public final String getRaag() {

        return mRaag;
    }

    /**
     * Setters return this typed as AbstractSearchableTranslatableLine, so setAuthor(a).setRaag(r)
     * sets both on one object, but later calls in a chain see only this class's methods; the
     * factories below therefore open chains with subclass setters such as setVaarIndex.
     */
    public final AbstractSearchableTranslatableLine setRaag(String raag) {

        mRaag = raag;
        return this;
    }

    public final String getAuthor() {

        return mAuthor;
    }

    public final AbstractSearchableTranslatableLine setAuthor(String author) {

        mAuthor = author;
        return this;
    }

    public final String getPrevShabadId() {

        return mPrevShabadId;
    }

    public final AbstractSearchableTranslatableLine setPrevShabadId(String prevShabadId) {

        mPrevShabadId = prevShabadId;
        return this;
    }

    public final String getNextShabadId() {

        return mNextShabadId;
    }

    public final AbstractSearchableTranslatableLine setNextShabadId(String nextShabadId) {

        mNextShabadId = nextShabadId;
        return this;
    }

    public final String getPageNumber() {

        return mPageNumber;
    }

    public final AbstractSearchableTranslatableLine setPageNumber(String pageNumber) {

        mPageNumber = pageNumber;
        return this;
    }

    public final String getShabadIndex() {

        return mShabadIndex;
    }

    public final AbstractSearchableTranslatableLine setShabadIndex(String shabadIndex) {

        mShabadIndex = shabadIndex;
        return this;
    }

    @Override
    public final String getEngTranslation() {

        return mEnglishTranslation;
    }

    /**
     * Returns the TranslatableLine view, so a chain after this call sees only that interface's
     * methods.
     */
    public final TranslatableLine setEngTranslation(String englishTranslation) {

        mEnglishTranslation = englishTranslation;
        return this;
    }

    /**
     * Unlike the translation getter, the transliteration and Punjabi accessors are not final and
     * may be overridden.
     */
    @Override
    public String getEngTransliteration() {

        return mEnglishTransliteration;
    }

    public TranslatableLine setEngTransliteration(String englishTransliteration) {

        mEnglishTransliteration = englishTransliteration;
        return this;
    }

    @Override
    public String getPunjabiTranslation() {

        return mPunjabiTranslation;
    }

    @Override
    public TranslatableLine setPunjabiTranslation(String punjabiTranslation) {

        mPunjabiTranslation = punjabiTranslation;
        return this;
    }

    /**
     * Starts from Line's JSON and adds the nine keys declared above, replacing any same-named key
     * already there; a null field is left out, and fromJSON then reads it back as "".
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {

        JSONObject returnObject = super.toJSONObject();
        returnObject.put(RAAG, mRaag);
        returnObject.put(AUTHOR, mAuthor);
        returnObject.put(PREV_SHABAD_ID, mPrevShabadId);
        returnObject.put(NEXT_SHABAD_ID, mNextShabadId);
        returnObject.put(SHABAD_INDEX, mShabadIndex);
        returnObject.put(PAGE_NUMBER, mPageNumber);
        returnObject.put(ENGLISH_TRANSLATION, mEnglishTranslation);
        returnObject.put(ENGLISH_TRANSLITERATION, mEnglishTransliteration);
        returnObject.put(PUNJABI_TRANSLATION, mPunjabiTranslation);
        return returnObject;
    }

    /**
     * Rebuilds a line from JSON: reads shared keys with defaults (lineId -1, isVisible true, the
     * rest ""), creates the subclass for classType with its own extra fields, then applies the
     * shared values through populateLine. Returns null for malformed JSON or a type not handled
     * below.
     */
    public static AbstractSearchableTranslatableLine fromJSON(String json) {

        AbstractSearchableTranslatableLine returnLine = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
            // A missing classType falls back to the value of LineType.NONE before mapping.
            LineType lineType = LineType.getLineType(jsonObject.optInt("classType", LineType.NONE.getValue()));
            String lineNumber = jsonObject.optString("lineNumber", "");
            String firstChars = jsonObject.optString("firstChars", "");
            long lineId = jsonObject.optLong("lineId", -1);
            String groupId = jsonObject.optString("groupId", "");
            String content = jsonObject.optString("lineContent", "");
            // A line whose JSON has no isVisible flag stays visible.
            boolean isVisible = jsonObject.optBoolean("isVisible", true);
            String raag = jsonObject.optString(RAAG, "");
            String author = jsonObject.optString(AUTHOR, "");
            String prevShabadId = jsonObject.optString(PREV_SHABAD_ID, "");
            String nextShabadId = jsonObject.optString(NEXT_SHABAD_ID, "");
            String shabadIndex = jsonObject.optString(SHABAD_INDEX, "");
            String pageNumber = jsonObject.optString(PAGE_NUMBER, "");
            String englishTranslation = jsonObject.optString(ENGLISH_TRANSLATION, "");
            String englishTransliteration = jsonObject.optString(ENGLISH_TRANSLITERATION, "");
            String punjabiTranslation = jsonObject.optString(PUNJABI_TRANSLATION, "");

            // Only these six types create a line; for any other, returnLine stays null and the
            // method returns null.
            if (LineType.SGGS == lineType) {

                String punjabiTeekaBhavArth = getString(jsonObject, "punjabiTeekaBhavArth");
                String punjabiTeekaShabadArth = getString(jsonObject, "punjabiTeekaShabadArth");
                String faridkotTeeka = getString(jsonObject, "faridkotTeeka");
                String hindiTranslation = getString(jsonObject, "hindiTranslation");
                String hindiTeekaBhavArth = getString(jsonObject, "hindiTeekaBhavArth");
                String hindiTeekaShabadArth = getString(jsonObject, "hindiTeekaShabadArth");
                // The English translation goes into the constructor here and in every branch
                // below, which is why populateLine does not set it.
                SGGSLine sggsLine = new SGGSLine(lineId, content, englishTranslation);
                returnLine = sggsLine;

                sggsLine.setPunjabiTeekaBhavArth(punjabiTeekaBhavArth);
                sggsLine.setPunjabiTeekaShabadArth(punjabiTeekaShabadArth);
                sggsLine.setFaridkotTeeka(faridkotTeeka);
                sggsLine.setHindiTranslation(hindiTranslation);
                sggsLine.setHindiTeekaBhavArth(hindiTeekaBhavArth);
                sggsLine.setHindiTeekaShabadArth(hindiTeekaShabadArth);
            } else if (LineType.VAAR == lineType) {

                // Vaar lines read their pauri and vaar indexes as plain strings with "" as the
                // default.
                String pauriIndex = jsonObject.optString("pauriIndex", "");
                String vaarIndex = jsonObject.optString("vaarIndex", "");
                VaarLine vaarLine = new VaarLine(lineId, content, englishTranslation);
                returnLine = vaarLine;

                vaarLine.setVaarIndex(vaarIndex);
                vaarLine.setPauriIndex(pauriIndex);
            } else if (LineType.DASAM_GRANTH == lineType) {

                String bani = jsonObject.optString("bani", "");
                DasamGranthLine dasamGranthLine = new DasamGranthLine(lineId, content, englishTranslation);
                returnLine = dasamGranthLine;

                dasamGranthLine.setBani(bani);
            } else if (LineType.KABIT_BHAI_GURDASJI == lineType) {

                String kabitIndex = jsonObject.optString("kabitIndex", "");
                KabitBhaiGurdasJiLine kabitBhaiGurdasJiLine = new KabitBhaiGurdasJiLine(lineId, content, englishTranslation);
                returnLine = kabitBhaiGurdasJiLine;

                kabitBhaiGurdasJiLine.setKabitIndex(kabitIndex);
            } else if (LineType.PROSE_BHAI_NAND_LALJI == lineType) {

                String proseIndex = jsonObject.optString("proseIndex", "");
                ProseVersesBhaiNandLalJiLine proseVersesBhaiNandLalJiLine = new ProseVersesBhaiNandLalJiLine(lineId, content,
                        englishTranslation);
                returnLine = proseVersesBhaiNandLalJiLine;

                proseVersesBhaiNandLalJiLine.setProseIndex(proseIndex);
            } else if (LineType.AMRIT_KIRTAN == lineType) {

                String shabadName = jsonObject.optString("shabadName", "");
                String shabadLineNumber = jsonObject.optString("shabadLineNumber", "");
                String section = jsonObject.optString("section", "");
                String sectionPageNumber = jsonObject.optString("sectionPageNumber", "");
                AmritKirtanLine amritKirtanLine = new AmritKirtanLine(lineId, content, englishTranslation);
                returnLine = amritKirtanLine;

                amritKirtanLine.setShabadName(shabadName).setLineNumberInShabad(shabadLineNumber);
                // The section name and its page number are combined into one Chapter value.
                amritKirtanLine.setChapter(new Chapter(section, sectionPageNumber));
            }

            // Runs after every branch with the shared values; when no branch matched it does
            // nothing, as returnLine is null.
            populateLine(returnLine, lineNumber, firstChars, groupId, isVisible, raag, author, prevShabadId, nextShabadId,
                    shabadIndex, pageNumber, englishTransliteration, punjabiTranslation);
        } catch (JSONException ignored) {
            return null;
        }

        return returnLine;
    }

    /**
     * Copies the values shared by every line kind onto an already built line; a null line is
     * ignored so fromJSON can call this without its own check.
     */
    private static void populateLine(AbstractSearchableTranslatableLine line,
                                     String lineNumber,
                                     String firstChars,
                                     String groupId,
                                     boolean isVisible,
                                     String raag,
                                     String author,
                                     String prevShabadId,
                                     String nextShabadId,
                                     String shabadIndex,
                                     String pageNumber,
                                     String englishTransliteration,
                                     String punjabiTranslation) {

        if (null == line) {
            return;
        }

        line.setVisibility(isVisible);
        line.setLineNumber(lineNumber);
        line.setFirstChars(firstChars);
        line.setGroupId(groupId);
        line.setRaag(raag);
        line.setAuthor(author);
        line.setPrevShabadId(prevShabadId);
        line.setNextShabadId(nextShabadId);
        line.setShabadIndex(shabadIndex);
        line.setPageNumber(pageNumber);
        line.setEngTransliteration(englishTransliteration);
        line.setPunjabiTranslation(punjabiTranslation);
    }

    /**
     * Maps each LineLineage constant, an enum separate from the LineType used by fromJSON, to its
     * concrete class; any other constant throws IllegalArgumentException naming it. The casts in
     * the factories below depend on each constant here creating its matching class.
     */
    private static AbstractSearchableTranslatableLine newLine(LineLineage lineType, long id, String content, String translation) {

        switch (lineType) {
            case SGGS:
                return new SGGSLine(id, content, translation);
            case VAAR:
                return new VaarLine(id, content, translation);
            case DASAM_GRANTH:
                return new DasamGranthLine(id, content, translation);
            case KABIT_BHAI_GURDASJI:
                return new KabitBhaiGurdasJiLine(id, content, translation);
            case PROSE_BHAI_NAND_LALJI:
                return new ProseVersesBhaiNandLalJiLine(id, content, translation);
            case AMRIT_KIRTAN:
                return new AmritKirtanLine(id, content, translation);
            default:
                throw new IllegalArgumentException("Type " + lineType.name() + " not supported");
        }
    }

    /**
     * Builds an SGGS line with every field supplied, including the six SGGS commentary texts; all
     * parameters but id are Strings, so swapping two arguments still compiles and silently stores
     * values in the wrong fields.
     */
    public static SGGSLine getSGGSLine(long id,
                                       String content,
                                       String englishTranslation,
                                       String englishTransliteration,
                                       String punjabiTranslation,
                                       String punjabiTeekaBhavArth,
                                       String punjabiTeekaShabadArth,
                                       String faridkotTeeka,
                                       String hindiTranslation,
                                       String hindiTeekaBhavArth,
                                       String hindiTeekaShabadArth,
                                       String author,
                                       String raag,
                                       String lineNumber,
                                       String firstChars,
                                       String groupId,
                                       String prevShabadId,
                                       String nextShabadId,
                                       String shabadIndex,
                                       String pageNumber) {

        // The cast relies on newLine returning SGGSLine for LineLineage.SGGS, as each factory
        // below relies on its own constant.
        SGGSLine sggsLine = (SGGSLine) newLine(LineLineage.SGGS, id, content, englishTranslation);
        sggsLine.setAuthor(author).setRaag(raag).setLineNumber(lineNumber);
        sggsLine.setPageNumber(pageNumber).setFirstChars(firstChars);
        sggsLine.setShabadIndex(shabadIndex).setPrevShabadId(prevShabadId).setNextShabadId(nextShabadId);
        sggsLine.setGroupId(groupId);
        // setEngTransliteration and setPunjabiTranslation return TranslatableLine, so they stand
        // alone or end a chain.
        sggsLine.setEngTransliteration(englishTransliteration);
        sggsLine.setPunjabiTeekaBhavArth(punjabiTeekaBhavArth);
        sggsLine.setPunjabiTeekaShabadArth(punjabiTeekaShabadArth).setPunjabiTranslation(punjabiTranslation);
        sggsLine.setFaridkotTeeka(faridkotTeeka);
        sggsLine.setHindiTeekaBhavArth(hindiTeekaBhavArth);
        sggsLine.setHindiTeekaShabadArth(hindiTeekaShabadArth).setHindiTranslation(hindiTranslation);
        return sggsLine;
    }

    /**
     * Builds a Vaar line with the shared fields plus its pauri and vaar indexes; translation is
     * the English translation given to the constructor.
     */
    public static VaarLine getVaarLine(long id,
                                       String content,
                                       String translation,
                                       String englishTransliteration,
                                       String punjabiTranslation,
                                       String author,
                                       String raag,
                                       String lineNumber,
                                       String firstChars,
                                       String groupId,
                                       String prevShabadId,
                                       String nextShabadId,
                                       String pauriIndex,
                                       String vaarIndex,
                                       String shabadIndex,
                                       String pageNumber) {

        VaarLine vaarLine = (VaarLine) newLine(LineLineage.VAAR, id, content, translation);
        vaarLine.setVaarIndex(vaarIndex).setAuthor(author).setRaag(raag).setLineNumber(lineNumber);
        vaarLine.setPauriIndex(pauriIndex).setShabadIndex(shabadIndex).setPageNumber(pageNumber);
        vaarLine.setPrevShabadId(prevShabadId).setNextShabadId(nextShabadId).setPunjabiTranslation(punjabiTranslation);
        vaarLine.setGroupId(groupId).setFirstChars(firstChars);
        vaarLine.setEngTransliteration(englishTransliteration);
        return vaarLine;
    }

    /**
     * Like getVaarLine, but with kabitIndex in place of the pauri and vaar indexes.
     */
    public static KabitBhaiGurdasJiLine getKabitBhaiGurdasJiLine(long id,
                                                                 String content,
                                                                 String translation,
                                                                 String englishTransliteration,
                                                                 String punjabiTranslation,
                                                                 String author,
                                                                 String raag,
                                                                 String lineNumber,
                                                                 String firstChars,
                                                                 String groupId,
                                                                 String prevShabadId,
                                                                 String nextShabadId,
                                                                 String kabitIndex,
                                                                 String shabadIndex,
                                                                 String pageNumber) {

        KabitBhaiGurdasJiLine kabitBhaiGurdasJiLine = (KabitBhaiGurdasJiLine) newLine(LineLineage.KABIT_BHAI_GURDASJI, id, content, translation);
        kabitBhaiGurdasJiLine.setKabitIndex(kabitIndex).setAuthor(author).setRaag(raag).setLineNumber(lineNumber);
        kabitBhaiGurdasJiLine.setShabadIndex(shabadIndex).setPageNumber(pageNumber).setFirstChars(firstChars);
        kabitBhaiGurdasJiLine.setPrevShabadId(prevShabadId).setNextShabadId(nextShabadId).setPunjabiTranslation(punjabiTranslation);
        kabitBhaiGurdasJiLine.setEngTransliteration(englishTransliteration);
        kabitBhaiGurdasJiLine.setGroupId(groupId);
        return kabitBhaiGurdasJiLine;
    }

    /**
     * Builds a Dasam Granth line; its own bani parameter sits between author and raag, not after
     * nextShabadId as in the Vaar, Kabit and prose factories.
     */
    public static DasamGranthLine getDasamGranthLine(long id,
                                                     String content,
                                                     String translation,
                                                     String englishTransliteration,
                                                     String punjabiTranslation,
                                                     String author,
                                                     String bani,
                                                     String raag,
                                                     String lineNumber,
                                                     String firstChars,
                                                     String groupId,
                                                     String prevShabadId,
                                                     String nextShabadId,
                                                     String shabadIndex,
                                                     String pageNumber) {

        DasamGranthLine dasamGranthLine = (DasamGranthLine) newLine(LineLineage.DASAM_GRANTH, id, content, translation);
        dasamGranthLine.setBani(bani).setAuthor(author).setRaag(raag).setLineNumber(lineNumber);
        dasamGranthLine.setPageNumber(pageNumber).setFirstChars(firstChars);
        dasamGranthLine.setShabadIndex(shabadIndex).setPrevShabadId(prevShabadId).setNextShabadId(nextShabadId);
        dasamGranthLine.setGroupId(groupId);
        dasamGranthLine.setEngTransliteration(englishTransliteration);
        dasamGranthLine.setPunjabiTranslation(punjabiTranslation);
        return dasamGranthLine;
    }

    /**
     * Builds a prose line; there is no Punjabi translation parameter, so that field keeps "",
     * although fromJSON does set it.
     */
    public static ProseVersesBhaiNandLalJiLine getProseBhaiNandLalJiLine(long id,
                                                                         String content,
                                                                         String translation,
                                                                         String englishTransliteration,
                                                                         String author,
                                                                         String raag,
                                                                         String lineNumber,
                                                                         String firstChars,
                                                                         String groupId,
                                                                         String prevShabadId,
                                                                         String nextShabadId,
                                                                         String proseIndex,
                                                                         String shabadIndex,
                                                                         String pageNumber) {

        ProseVersesBhaiNandLalJiLine proseVersesBhaiNandLalJiLine = (ProseVersesBhaiNandLalJiLine)
                newLine(LineLineage.PROSE_BHAI_NAND_LALJI, id, content, translation);
        proseVersesBhaiNandLalJiLine.setProseIndex(proseIndex).setAuthor(author).setRaag(raag).setLineNumber(lineNumber);
        proseVersesBhaiNandLalJiLine.setShabadIndex(shabadIndex).setPageNumber(pageNumber);
        proseVersesBhaiNandLalJiLine.setPrevShabadId(prevShabadId).setNextShabadId(nextShabadId);
        proseVersesBhaiNandLalJiLine.setGroupId(groupId).setFirstChars(firstChars);
        proseVersesBhaiNandLalJiLine.setEngTransliteration(englishTransliteration);
        return proseVersesBhaiNandLalJiLine;
    }

    /**
     * Builds an Amrit Kirtan line with its shabad name, line number within the shabad and a
     * Chapter made from section and sectionPageNumber; it takes no Punjabi translation, so that
     * field stays "".
     */
    public static AmritKirtanLine getAmritKirtanLine(long id,
                                                     String content,
                                                     String translation,
                                                     String englishTransliteration,
                                                     String author,
                                                     String raag,
                                                     String lineNumber,
                                                     String firstChars,
                                                     String groupId,
                                                     String prevShabadId,
                                                     String nextShabadId,
                                                     String shabadIndex,
                                                     String pageNumber,
                                                     String shabadName,
                                                     String shabadLineNumber,
                                                     String section,
                                                     String sectionPageNumber) {

        AmritKirtanLine amritKirtanLine = (AmritKirtanLine) newLine(LineLineage.AMRIT_KIRTAN, id, content, translation);
        amritKirtanLine.setShabadName(shabadName).setLineNumberInShabad(shabadLineNumber);
        amritKirtanLine.setChapter(new Chapter(section, sectionPageNumber));
        amritKirtanLine.setAuthor(author).setRaag(raag).setLineNumber(lineNumber);
        amritKirtanLine.setShabadIndex(shabadIndex).setPageNumber(pageNumber);
        amritKirtanLine.setPrevShabadId(prevShabadId).setNextShabadId(nextShabadId);
        amritKirtanLine.setGroupId(groupId).setFirstChars(firstChars);
        amritKirtanLine.setEngTransliteration(englishTransliteration);
        return amritKirtanLine;
    }
}
