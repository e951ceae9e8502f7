/*
 * Flat, serializable record of a favorited line that holds every text field any source may need,
 * plus a data source key. The three constructors chain toward the longest one, which is the only
 * one that assigns fields. Shorter ones pass empty strings for the values they lack.
 * getLineLineage and getSearchableLine both branch on exact, case-sensitive dataSource strings and
 * return null for any other value. getSearchableLine rebuilds a typed line through a static
 * factory in AbstractSearchableTranslatableLine, passing only the fields that source uses.
 */
package com.search.gurbani.lucene;

import java.io.Serializable;

public class FavoritesLine implements Serializable {
    private static final long serialVersionUID = 712629190901696181L;
    /**
     * Passed as the first argument to every factory in getSearchableLine.
     */
    public final long mLineId;
    public final String mLineNumber;
    public final String mFirstChars;
    public final String mShabadId;
    /**
     * Passed as the line content to every factory.
     */
    public final String mGurmukhi;
    public final String mEnglishTranslation;
    public final String mEnglishTransliteration;
    /**
     * Passed only for the sggs, dasamgranth, kabitBhaiGurdasJi and vaar sources; the prose and
     * Amrit Kirtan factories do not receive it.
     */
    public final String mPunjabiTranslation;
    /**
     * These teeka and Hindi fields reach a factory only on the sggs branch.
     */
    public final String mPunjabiTeekaShabadArth;
    public final String mPunjabiTeekaBhavArth;
    public final String mFaridkotTeeka;
    public final String mHindiTranslation;
    public final String mHindiTeekaShabadArth;
    public final String mHindiTeekaBhavArth;
    public final String mRaag;
    public final String mAuthor;
    public final String mPrevShabadId;
    public final String mNextShabadId;
    public final String mShabadIndex;
    public final String mPageNumber;
    /**
     * Vaar and pauri indexes are passed only for the vaar source.
     */
    public final String mVaarIndex;
    public final String mPauriIndex;
    /**
     * Passed only for the proseBhaiNandLalJi source.
     */
    public final String mProseIndex;
    /**
     * Passed only for the kabitBhaiGurdasJi source.
     */
    public final String mKabitIndex;
    /**
     * Passed only for the dasamgranth source.
     */
    public final String mBani;
    /**
     * Neither lineage lookup nor line rebuilding reads the tag label or tag language.
     */
    public final String mTagLabel;
    public final String mTagLanguage;
    /**
     * Selects the branch in both getLineLineage and getSearchableLine; must match one of their
     * keys exactly, case included.
     */
    public final String mDataSource;
    /**
     * These four values are passed only for the amritKirtan source.
     */
    public final String section;
    public final String sectionPageNumber;
    public final String shabadName;
    public final String shabadLineNumber;



    public FavoritesLine(long lineId,
                         String lineNumber,
                         String firstChars,
                         String shabadId,
                         String gurmukhi,
                         String englishTranslation,
                         String englishTransliteration,
                         String punjabiTranslation,
                         String punjabiTeekaShabadArth,
                         String punjabiTeekaBhavArth,
                         String faridkotTeeka,
                         String hindiTranslation,
                         String hindiTeekaShabadArth,
                         String hindiTeekaBhavArth,
                         String raag,
                         String author,
                         String prevShabadId,
                         String nextShabadId,
                         String shabadIndex,
                         String pageNumber,
                         String tagLabel,
                         String tagLanguage,
                         String dataSource) {
        // Fills vaar, pauri, prose and kabit index and bani with five empty strings between
        // pageNumber and tagLabel; the next constructor then adds four more empty strings, so none
        // of these fields end up null.
        this(lineId, lineNumber, firstChars, shabadId, gurmukhi, englishTranslation,
                englishTransliteration, punjabiTranslation, punjabiTeekaShabadArth,
                punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, hindiTeekaShabadArth,
                hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex,
                pageNumber, "", "", "", "", "", tagLabel, tagLanguage, dataSource);
    }

    public FavoritesLine(long lineId,
                         String lineNumber,
                         String firstChars,
                         String shabadId,
                         String gurmukhi,
                         String englishTranslation,
                         String englishTransliteration,
                         String punjabiTranslation,
                         String punjabiTeekaShabadArth,
                         String punjabiTeekaBhavArth,
                         String faridkotTeeka,
                         String hindiTranslation,
                         String hindiTeekaShabadArth,
                         String hindiTeekaBhavArth,
                         String raag,
                         String author,
                         String prevShabadId,
                         String nextShabadId,
                         String shabadIndex,
                         String pageNumber,
                         String vaarIndex,
                         String pauriIndex,
                         String proseIndex,
                         String kabitIndex,
                         String bani,
                         String tagLabel,
                         String tagLanguage,
                         String dataSource) {
        // Passes empty strings for section, section page number, shabad name and shabad line
        // number.
        this(lineId, lineNumber, firstChars, shabadId, gurmukhi, englishTranslation,
                englishTransliteration, punjabiTranslation, punjabiTeekaShabadArth,
                punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, hindiTeekaShabadArth,
                hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex,
                pageNumber, vaarIndex, pauriIndex, proseIndex, kabitIndex, bani, tagLabel, tagLanguage, dataSource,
                "", "", "", "");
    }

    public FavoritesLine(long lineId,
                         String lineNumber,
                         String firstChars,
                         String shabadId,
                         String gurmukhi,
                         String englishTranslation,
                         String englishTransliteration,
                         String punjabiTranslation,
                         String punjabiTeekaShabadArth,
                         String punjabiTeekaBhavArth,
                         String faridkotTeeka,
                         String hindiTranslation,
                         String hindiTeekaShabadArth,
                         String hindiTeekaBhavArth,
                         String raag,
                         String author,
                         String prevShabadId,
                         String nextShabadId,
                         String shabadIndex,
                         String pageNumber,
                         String vaarIndex,
                         String pauriIndex,
                         String proseIndex,
                         String kabitIndex,
                         String bani,
                         String tagLabel,
                         String tagLanguage,
                         String dataSource,
                         String section,
                         String sectionPageNumber,
                         String shabadName,
                         String shabadLineNumber) {



        // This constructor assigns every final field exactly once, and the other two reach it
        // through this(...).
        mLineId = lineId;
        mLineNumber = lineNumber;
        mFirstChars = firstChars;
        mShabadId = shabadId;
        mGurmukhi = gurmukhi;
        mEnglishTranslation = englishTranslation;
        mEnglishTransliteration = englishTransliteration;
        mPunjabiTranslation = punjabiTranslation;
        mPunjabiTeekaShabadArth = punjabiTeekaShabadArth;
        mPunjabiTeekaBhavArth = punjabiTeekaBhavArth;
        mFaridkotTeeka = faridkotTeeka;
        mHindiTranslation = hindiTranslation;
        mHindiTeekaShabadArth = hindiTeekaShabadArth;
        mHindiTeekaBhavArth = hindiTeekaBhavArth;
        mRaag = raag;
        mAuthor = author;
        mPrevShabadId = prevShabadId;
        mNextShabadId = nextShabadId;
        mShabadIndex = shabadIndex;
        mPageNumber = pageNumber;
        mVaarIndex = vaarIndex;
        mPauriIndex = pauriIndex;
        mProseIndex = proseIndex;
        mKabitIndex = kabitIndex;
        mBani = bani;
        mTagLabel = tagLabel;
        mTagLanguage = tagLanguage;
        mDataSource = dataSource;

        this.section = section;
        this.sectionPageNumber = sectionPageNumber;
        this.shabadName = shabadName;
        this.shabadLineNumber = shabadLineNumber;


    }

    /**
     * Maps the data source key to a lineage; "SGGS" in upper case matches no branch because the
     * comparison is case-sensitive, so the result is null.
     */
    public LineLineage getLineLineage() {
        LineLineage result = null;
        // Calling equals on the literal means a null mDataSource falls through to a null result
        // instead of throwing.
        if ("sggs".equals(mDataSource)) {
            result = LineLineage.SGGS;
        } else if ("dasamgranth".equals(mDataSource)) {
            result = LineLineage.DASAM_GRANTH;
        } else if ("kabitBhaiGurdasJi".equals(mDataSource)) {
            result = LineLineage.KABIT_BHAI_GURDASJI;
        } else if ("vaar".equals(mDataSource)) {
            result = LineLineage.VAAR;
        } else if ("proseBhaiNandLalJi".equals(mDataSource)) {
            result = LineLineage.PROSE_BHAI_NAND_LALJI;
        } else if ("amritKirtan".equals(mDataSource)) {
            result = LineLineage.AMRIT_KIRTAN;
        }
        return result;
    }

    /**
     * Uses the same keys as getLineLineage and returns null when none matches, so callers must
     * handle a missing line.
     */
    public AbstractSearchableTranslatableLine getSearchableLine() {
        AbstractSearchableTranslatableLine result = null;
        long lineId = mLineId;
        if ("sggs".equals(mDataSource)) {
            // Only this branch passes the teeka and Hindi fields; the BhavArth teeka goes before
            // the ShabadArth teeka here, the reverse of the constructor's order.
            result = AbstractSearchableTranslatableLine.getSGGSLine(lineId, mGurmukhi, mEnglishTranslation,
                    mEnglishTransliteration, mPunjabiTranslation, mPunjabiTeekaBhavArth, mPunjabiTeekaShabadArth,
                    mFaridkotTeeka, mHindiTranslation, mHindiTeekaBhavArth, mHindiTeekaShabadArth, mAuthor,
                    mRaag, mLineNumber, mFirstChars, mShabadId, mPrevShabadId, mNextShabadId, mShabadIndex, mPageNumber);
        } else if ("dasamgranth".equals(mDataSource)) {
            // Passes the bani immediately after the author, and no teekas.
            result = AbstractSearchableTranslatableLine.getDasamGranthLine(lineId, mGurmukhi, mEnglishTranslation, mEnglishTransliteration,
                    mPunjabiTranslation, mAuthor, mBani, mRaag, mLineNumber, mFirstChars, mShabadId, mPrevShabadId,
                    mNextShabadId, mShabadIndex, mPageNumber);
        } else if ("kabitBhaiGurdasJi".equals(mDataSource)) {
            // The kabit index goes before the shabad index.
            result = AbstractSearchableTranslatableLine.getKabitBhaiGurdasJiLine(lineId, mGurmukhi, mEnglishTranslation,
                    mEnglishTransliteration, mPunjabiTranslation, mAuthor, mRaag, mLineNumber, mFirstChars, mShabadId, mPrevShabadId,
                    mNextShabadId, mKabitIndex, mShabadIndex, mPageNumber);
        } else if ("proseBhaiNandLalJi".equals(mDataSource)) {
            // No Punjabi translation is passed for prose lines.
            result = AbstractSearchableTranslatableLine.getProseBhaiNandLalJiLine(lineId, mGurmukhi, mEnglishTranslation,
                    mEnglishTransliteration, mAuthor, mRaag, mLineNumber, mFirstChars,
                    mShabadId, mPrevShabadId, mNextShabadId, mProseIndex, mShabadIndex, mPageNumber);
        } else if ("vaar".equals(mDataSource)) {
            // The pauri index goes before the vaar index.
            result = AbstractSearchableTranslatableLine.getVaarLine(lineId, mGurmukhi, mEnglishTranslation, mEnglishTransliteration,
                    mPunjabiTranslation, mAuthor, mRaag, mLineNumber, mFirstChars, mShabadId, mPrevShabadId, mNextShabadId, mPauriIndex,
                    mVaarIndex, mShabadIndex, mPageNumber);
        } else if ("amritKirtan".equals(mDataSource)) {
            // The four Amrit Kirtan values go last, ordered shabad name, shabad line number,
            // section, section page number, which differs from the order the fields are declared.
            result = AbstractSearchableTranslatableLine.getAmritKirtanLine(lineId,
                    mGurmukhi,
                    mEnglishTranslation,
                    mEnglishTransliteration,
                    mAuthor,
                    mRaag,
                    mLineNumber,
                    mFirstChars,
                    mShabadId,
                    mPrevShabadId,
                    mNextShabadId,
                    mShabadIndex,
                    mPageNumber,
                    shabadName, shabadLineNumber, section, sectionPageNumber);
        }
        return result;
    }
}
