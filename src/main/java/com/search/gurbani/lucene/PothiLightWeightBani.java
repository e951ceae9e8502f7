/*
 * Describes a bani by id, title, format, primary bani id and the data sources it draws on, without
 * holding any lines. Adding a line throws, and navigation is switched off since previous and next
 * always report absent. The unique id is prefixed according to whether the bani is pre-canned,
 * keeping the two kinds apart in one id space.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.ui.BaniFlavour;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class PothiLightWeightBani
        extends LineGroup<PothiLine>
        implements Serializable, IEntity {

    private static final long serialVersionUID = 1L;

    public int mOrder;
    public boolean mIsVisible = true;
    public boolean mIsOutOfSync = false;

    public BaniFlavour.BaniFormat mFormat;

    public boolean mIsPreCannedBani = false;
    public boolean mIsActiveBaniFormat = true;

    public String mPrimaryBaniId;

    public String mDisplayTitle;

    /**
     * Insertion-ordered set: duplicates are dropped and getConstituteDataSources returns sources
     * in the order first appended.
     */
    protected Set<DataSource> mDataSources = new LinkedHashSet<>();

    public PothiLightWeightBani(String id, String primaryBaniId, String displayTitle) {
        this.mId = id;
        this.mDisplayTitle = displayTitle;
        this.mFormat = BaniFlavour.BaniFormat.STANDARD;
        this.mPrimaryBaniId = primaryBaniId;
    }


    public final void appendDataSource(DataSource ds) {
        mDataSources.add(ds);
    }


    @Override
    public final void appendLine(PothiLine line) {
        // Lines are never stored here, so the list inherited from LineGroup stays empty.
        throw new RuntimeException("Lightweight Pothi should not contain lines");
    }

    @Override
    public final String getId() {
        return this.mId;
    }

    @Override
    public final String getUniqueId() {
        // Example: id "12" gives "SunderGutkaPothi:12" when pre-canned and "Pothi:12" otherwise.
        return getUniqueId((this.mIsPreCannedBani ? "SunderGutkaPothi:" : "Pothi:"), this.mId);
    }

    public static String getUniqueId(String pothiPrefix, String id) {
        return pothiPrefix + id;
    }


    public String getDisplayName() {
        // A null title is shown as an empty string.
        return this.mDisplayTitle != null
                ? this.mDisplayTitle
                : "";
    }

    public DataSource[] getConstituteDataSources() {
        return mDataSources.toArray(new DataSource[mDataSources.size()]);
    }

    public BaniFlavour.BaniFormat getBaniFormat() {
        return mFormat;
    }

    public String getPrimaryBaniId() {
        return mPrimaryBaniId;
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public String prevId() {
        return null;
    }

    @Override
    public String nextId() {
        return null;
    }
}
