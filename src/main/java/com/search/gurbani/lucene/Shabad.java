/*
 * Groups searchable lines into a shabad and fills its index, raag, author, id and previous and
 * next ids from the lines appended to it. Each attribute is taken from the first appended line
 * that offers it and is never overwritten later, with "set" meaning any value other than the empty
 * string. The static helpers map a prose shabad id to its prose type and to Gurmukhi and English
 * titles. They test the id against the prose-type constants' values as prefixes, in one fixed
 * order shared by all three.
 */
package com.search.gurbani.lucene;

import android.content.Context;
import android.content.res.Resources;

import com.search.gurbani.Constants;
import com.search.gurbani.ui.R;

import java.util.List;

/**
 * @see {@link AbstractSearchableTranslatableLine}
 * @see {@link LineGroup}
 * POJO to be used in creating searchable shabadID.
 */
public abstract class Shabad extends LineGroup<AbstractSearchableTranslatableLine> {

    private static final long serialVersionUID = 3411441254627533401L;

    /**
     * The empty string means not yet known; appendLine fills a field only while it still holds the
     * empty string.
     */
    protected String mShabadIndex, mRaag, mAuthor;

    public Shabad(List<AbstractSearchableTranslatableLine> lines) {
        // Starting all three at the empty string lets the first appended line supply them. The
        // list must be non-null, since the loop iterates it directly.
        mRaag = mAuthor = mShabadIndex = "";
        for (AbstractSearchableTranslatableLine eachLine : lines) {
            appendLine(eachLine);
        }
    }

    /**
     * Values given here win over those of later appended lines, because appendLine only fills
     * fields that are still empty; passing "" leaves a field open to be filled.
     */
    public Shabad(String shabadId, String shabadIndex, String raag, String author) {
        mId = shabadId;
        mShabadIndex = shabadIndex;
        mRaag = raag;
        mAuthor = author;
    }

    /**
     * Append line to Shabad. Sets the shabadId to the line's group id if not already set.
     *
     * @param targetLine on which to execute transaction
     */
    @Override
    public void appendLine(AbstractSearchableTranslatableLine targetLine) {
        // Every line is added, and only the metadata copies are conditional: for example,
        // appending lines with raag "A" and then "B" leaves mRaag as "A".
        lines.add(targetLine);
        setShabadIndex(targetLine);
        setAuthor(targetLine);
        setShabadId(targetLine);  /* Set only those details which are not previously/already set */
        setRaag(targetLine);
        // Previous and next ids go through the public setters, which follow the same
        // first-non-empty rule, so the shabad keeps the neighbours of its first line that has
        // them.
        setPrevShabadId(targetLine.getPrevShabadId());
        setNextShabadId(targetLine.getNextShabadId());
    }

    public final String getShabadId() {
        return super.getId();
    }

    public final String getShabadIndex() {
        return mShabadIndex;
    }

    public final String getRaag() {
        return mRaag;
    }

    public final String getAuthor() {
        return mAuthor;
    }

    private void setShabadId(AbstractSearchableTranslatableLine line) {
        if (!isSet(mId)) {
            mId = line.getGroupId();
        }
    }

    private void setShabadIndex(AbstractSearchableTranslatableLine line) {
        if (!isSet(mShabadIndex)) {
            mShabadIndex = line.getShabadIndex();
        }
    }

    /**
     * Although public, it only fills an empty previous id; an id that is already set is kept.
     */
    public final void setPrevShabadId(String shabadID) {
        if (!isSet(super.mPrevId)) {
            super.mPrevId = shabadID;
        }
    }

    public final void setNextShabadId(String shabadID) {
        if (!isSet(super.mNextId)) {
            super.mNextId = shabadID;
        }
    }

    private void setRaag(AbstractSearchableTranslatableLine line) {
        if (!isSet(mRaag)) {
            mRaag = line.getRaag();
        }
    }

    private void setAuthor(AbstractSearchableTranslatableLine line) {
        if (!isSet(mAuthor)) {
            mAuthor = line.getAuthor();
        }
    }

    protected boolean isSet(String attribute) {
        // A null attribute counts as set, so a line that supplies null blocks every later line
        // from filling that field.
        return !"".equals(attribute);
    }

    /**
     * Tests the prefixes in order and returns the first matching constant value. An id that
     * matches none throws IllegalArgumentException, and a null id fails at startsWith. Prose verse
     * lines get their type by passing their group id here.
     */
    public static String getProseType(String proseShabadId) {
        if (proseShabadId.startsWith(Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.RUBAAYEE_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.RUBAAYEE_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.JOT_BIKAS_PUNJABI_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.JOT_BIKAS_PUNJABI_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.JOT_BIKAS_PERSIAN_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.JOT_BIKAS_PERSIAN_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else if (proseShabadId.startsWith(Constants.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return Constants.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue();
        } else {
            throw new IllegalArgumentException("UnRecogonized Shabad's Prose type");
        }
    }

    /**
     * Returns a fixed Gurmukhi-font string for each type. isWideTitle chooses between two forms
     * only for the first two types and is ignored for the rest.
     */
    public static String getProseTitleGurmukhi(String proseShabadId, boolean isWideTitle) {
        if (proseShabadId.startsWith(Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return isWideTitle ? "ZzlW" : "Zzl";
        } else if (proseShabadId.startsWith(Constants.RUBAAYEE_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return isWideTitle ? "rubweIW" : "rubweI";
        } else if (proseShabadId.startsWith(Constants.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "izMdgI nwmW";
        } else if (proseShabadId.startsWith(Constants.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "gMj nwmw";
        } else if (proseShabadId.startsWith(Constants.JOT_BIKAS_PUNJABI_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "joiq ibgws pMjwbI";
        } else if (proseShabadId.startsWith(Constants.JOT_BIKAS_PERSIAN_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "joiq ibgws PwrsI";
        } else if (proseShabadId.startsWith(Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "rihq nwmw";
        } else if (proseShabadId.startsWith(Constants.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "qn^wh nwmw";
        } else {
            throw new IllegalArgumentException("UnRecogonized Shabad's Prose type");
        }
    }

    public static String getProseTitleEnglish(Context context, String proseShabadId) {
        // Some titles come from string resources, so they follow the app's resource configuration,
        // while others are fixed literals. The context is used only for its resources.
        final Resources resources = context.getResources();
        if (proseShabadId.startsWith(Constants.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return resources.getString(R.string.gazals);
        } else if (proseShabadId.startsWith(Constants.RUBAAYEE_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "Rubayee";
        } else if (proseShabadId.startsWith(Constants.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return resources.getString(R.string.zindageenama_bhai_nandlalji);
        } else if (proseShabadId.startsWith(Constants.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "Ganjnama";
        } else if (proseShabadId.startsWith(Constants.JOT_BIKAS_PUNJABI_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "Jot Bikas Punjabi";
        } else if (proseShabadId.startsWith(Constants.JOT_BIKAS_PERSIAN_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return "Jot Bikas Parsi";
        } else if (proseShabadId.startsWith(Constants.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return resources.getString(R.string.rahitnama);
        } else if (proseShabadId.startsWith(Constants.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI.getValue())) {
            return resources.getString(R.string.tankhanama_bhai_nandlalji);
        } else {
            throw new IllegalArgumentException("UnRecogonized Shabad's Prose type");
        }
    }
}
