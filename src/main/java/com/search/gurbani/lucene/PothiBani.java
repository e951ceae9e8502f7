/*
 * Rebuilds user-compiled banis so their shabad entries match the current search index, and holds
 * one such bani as an ordered list of shabad entries whose lines are also folded into the
 * inherited line list. regenerateBanis loads each out-of-sync bani, then for every entry either
 * keeps its stored lines or looks the shabad up again through Lucene and rebuilds its lines with
 * appendPothiLines. Entries that cannot be matched keep their old lines and are reported by entry
 * id. All saves share one database transaction, and one line-id counter per bani renumbers every
 * line from 0 in entry order.
 */
package com.search.gurbani.lucene;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Version;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.lucene.search.GurbaniSearchUtil;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.MutableLong;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryparser.classic.QueryParser;

/**
 * A recreation of a bani. This bani would have traversed through some user
 * customizations and can be the Pothi compiled version of some pre-canned bani.
 */
public class PothiBani extends PothiLightWeightBani implements
        Comparable<PothiBani> {


    /**
     * Shabad entries of this bani.
     */
    private final List<PothiShabadEntry> mShabads;

    //==============================//
    //        Constructors          //
    //==============================//

    public PothiBani(String id, String primaryBaniId, String displayName) {
        super(id, primaryBaniId, displayName);
        // Starts empty; entries are added only through appendShabadEntry, which keeps this list
        // and the inherited line list in step.
        mShabads = new ArrayList<>();
    }

    //==============================//
    //         Shabad                   //
    //==============================//

    /**
     * Appends new <code>Shabad</code> to this <code>Bani</code>. By
     * side-effect it appends the entry's lines and its data source to
     * <code>mConstituteDataSources</code>.
     *
     * @param newEntry new shabad entry to append
     */
    public void appendShabadEntry(PothiShabadEntry newEntry) {
        mShabads.add(newEntry);
        // The entry's lines are added as they stand at this moment, so any replacement of mLines
        // must happen before this call; regenerateBanis assigns the copied or rebuilt list first
        // for that reason.
        lines.addAll(newEntry.mLines);
        // Requires the entry's metadata to be set, since its data source is read here.
        appendDataSource(newEntry.mPothiLightWeightShabadEntry.mDataSource);
    }

    public final List<PothiShabadEntry> getShabadEntries() {
        // Read-only view backed by mShabads, so it reflects later appends but cannot be used to
        // change the bani.
        return Collections.unmodifiableList(mShabads);
    }

    /**
     * Copies identity and flags into a lighter object and re-adds each constituent data source;
     * shabad entries and their lines are not carried over.
     */
    public PothiLightWeightBani getLightWeightBani() {
        PothiLightWeightBani lightWeightPothiBani = new PothiLightWeightBani(getId(), getPrimaryBaniId(), getDisplayName());
        lightWeightPothiBani.mOrder = mOrder;
        lightWeightPothiBani.mIsVisible = mIsVisible;
        lightWeightPothiBani.mIsOutOfSync = mIsOutOfSync;
        lightWeightPothiBani.mIsPreCannedBani = mIsPreCannedBani;
        lightWeightPothiBani.mFormat = mFormat;
        lightWeightPothiBani.mIsActiveBaniFormat = mIsActiveBaniFormat;

        for (DataSource dataSource : getConstituteDataSources()) {
            lightWeightPothiBani.appendDataSource(dataSource);
        }
        return lightWeightPothiBani;
    }

    @Override
    public int compareTo(PothiBani rhs) {
        // A null or different-class argument sorts this bani first; otherwise the display title
        // decides, then the entries.
        if (rhs == null) return -1;
        if (!rhs.getClass().equals(getClass())) return -1;
        if (!mDisplayTitle.equals(rhs.mDisplayTitle)) return mDisplayTitle.compareTo(rhs.mDisplayTitle);

        // Differing entry counts return -1 whichever side has more, so equal titles with unequal
        // counts never yield a positive result.
        if (mShabads.size() != rhs.mShabads.size()) return -1;
        for (int i = 0; i < mShabads.size(); i++) {
            // The first pair of entries that differ decides the order; 0 means the titles match
            // and every entry compares equal.
            final int ret = mShabads.get(i).compareTo(rhs.mShabads.get(i));
            if (ret != 0) return ret;
        }

        return 0;
    }


    /**
     * Pairs one shabad's metadata with the lines it contributes to the bani; it is Serializable,
     * so field changes affect stored forms.
     */
    public static class PothiShabadEntry implements
            Comparable<PothiShabadEntry>, Serializable {


        public PothiLightWeightShabadEntry mPothiLightWeightShabadEntry;
        /**
         * Lines of this shabad entry.
         */
        public List<PothiLine> mLines;

        @Override
        public int compareTo(PothiShabadEntry rhs) {
            if (rhs == null) return -1;
            if (!rhs.getClass().equals(getClass())) return -1;

            // Metadata order comes first; then line count, where 5 lines against 3 returns 2; then
            // a deep comparison of each line pair in position order.
            if (mPothiLightWeightShabadEntry != null && rhs.mPothiLightWeightShabadEntry != null) {
                //For relative ordering.
                final int ret = mPothiLightWeightShabadEntry.compareTo(rhs.mPothiLightWeightShabadEntry);
                if (ret != 0) return ret;

                if (mLines.size() != rhs.mLines.size()) return mLines.size() - rhs.mLines.size();
                for (int i = 0; i < mLines.size(); i++) {
                    final int retLineCompare = mLines.get(i).deepCompareTo(rhs.mLines.get(i));
                    if (retLineCompare != 0) return retLineCompare;
                }
                return 0;
            } else if (mPothiLightWeightShabadEntry == null && rhs.mPothiLightWeightShabadEntry != null) {
                // When this entry lacks metadata and the other has it, this one sorts first; every
                // other case with a null here, including both null, returns 1.
                return -1;
            } else {
                return 1;
            }
        }
    }


    /**
     * Lookup key for a shabad entry: mFirstCharacters is the query used on the initial-letters
     * field, mSearchedLine is the content of the line the entry was found by, and
     * mDataSourceIndexVersion is compared with the app's preference version to decide whether the
     * entry must be regenerated.
     */
    public static class PothiLightWeightShabadEntry implements Comparable<PothiLightWeightShabadEntry>, Serializable {
        public long mId;
        public DataSource mDataSource;
        public String mFirstCharacters;
        public String mSearchedLine;
        public String mShabadId;
        public double mDataSourceIndexVersion;
        public String mShabadIndex;
        public int mShabadOrder;

        @Override
        public int compareTo(PothiLightWeightShabadEntry rhs) {
            if (rhs == null) return -1;
            if (!rhs.getClass().equals(getClass())) return -1;

            // Sort keys in order: index version, data source, shabad order, searched line text,
            // then shabad id; with equal first keys, orders 3 and 7 give -4.
            final int dsiComp = Double.compare(mDataSourceIndexVersion, rhs.mDataSourceIndexVersion);
            if (dsiComp != 0) return dsiComp;
            if (mDataSource.compareTo(rhs.mDataSource) != 0) return mDataSource.compareTo(rhs.mDataSource);

            if (mShabadOrder != rhs.mShabadOrder) return mShabadOrder - rhs.mShabadOrder;
            if (!mSearchedLine.equals(rhs.mSearchedLine)) return mSearchedLine.compareTo(rhs.mSearchedLine);
            return mShabadId.compareTo(rhs.mShabadId);
        }
    }

    /**
     * Returns bani id mapped to (entry id mapped to failure); banis with no failures are left out,
     * and banis not flagged out of sync are skipped and left unchanged.
     */
    public static Map<String, Map<Long, Throwable>> regenerateBanis(
            Context context,
            GurbaniSearcherSQLiteDatabase db,
            List<PothiLightWeightBani> lightWeightBanis) {

        final Map<String, Map<Long, Throwable>> outOfSyncBanies = new HashMap<>();
        final GurbaniSearchApplication mGApp = (GurbaniSearchApplication) context.getApplicationContext();

        final CompiledBaniDatabaseManager baniPothiManager = new CompiledBaniDatabaseManager(context);
        // If any exception escapes the loop, setTransactionSuccessful is skipped and
        // endTransaction rolls back every bani saved so far.
        db.beginTransaction();
        try {
            for (PothiLightWeightBani lightWeightBani : lightWeightBanis) {
                // New per bani, so line ids restart at 0 for each bani and run on across all of
                // its entries; appendPothiLines relies on ids 0 and 1 to choose heading defaults.
                final MutableLong lineIdCounter = new MutableLong(0);
                final Map<Long, Throwable> outOfSyncShabads = new HashMap<>();
                if (!lightWeightBani.mIsOutOfSync) continue;

                PothiBani genuineBani = baniPothiManager.getPothiCompiledBani(db, lightWeightBani, false);
                // The clone copies the bani's metadata but no entries; each entry is appended
                // again below, either reused or rebuilt.
                final PothiBani clonedBani = new PothiBani(genuineBani.getId(), genuineBani.mPrimaryBaniId, genuineBani.getDisplayName());
                clonedBani.mOrder = genuineBani.mOrder;
                clonedBani.mDisplayTitle = genuineBani.mDisplayTitle;
                clonedBani.mIsVisible = genuineBani.mIsVisible;
                clonedBani.mFormat = genuineBani.mFormat;
                clonedBani.mIsPreCannedBani = genuineBani.mIsPreCannedBani;
                clonedBani.mIsActiveBaniFormat = genuineBani.mIsActiveBaniFormat;
                // Cleared even when some entries later fail, so the saved bani counts as in sync
                // and the failures are reported only through the returned map.
                clonedBani.mIsOutOfSync = false;

                for (PothiShabadEntry pothiShabadEntry : genuineBani.getShabadEntries()) {
                    final DataSource dsr = pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSource;
                    final Float appPreferenceIndexVersion = Version.getApplicationPreferenceIndexVersion(context, dsr);

                    // The stored double is cast to float, so versions equal at float precision
                    // count as unchanged; asset-file banis are never searched again.
                    if (Float.compare(appPreferenceIndexVersion.floatValue(), (float) (pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion)) == 0 ||
                            dsr.compareTo(DataSource.ASSET_FILE_BASED_BANI) == 0) {
                        //Same version no mismatch, append without search.
                        pothiShabadEntry.mLines = deepCopyPothiLines(pothiShabadEntry.mLines, lineIdCounter);
                        clonedBani.appendShabadEntry(pothiShabadEntry);
                        continue;
                    }

                    final LuceneSearch.CompositeDirectory compositeDirectory = mGApp.getCompositeDirectory(dsr);
                    // With OR, a hit needs to match only one term of the built query.
                    final QueryParser.Operator defaultOperator = QueryParser.Operator.OR;

                    final LuceneSearch shabadsearcher = new LuceneSearch();
                    final SparseArray<AbstractSearchableTranslatableLine> linesMap = new SparseArray<>();
                    Shabad shabad = null;
                    AbstractSearchableTranslatableLine searchedLine = null;

                    RegenFailureException regenFailureException = null;
                    try {
                        String searchString = pothiShabadEntry.mPothiLightWeightShabadEntry.mFirstCharacters;
                        // Searches the initial-letters field of the current index with the entry's
                        // stored first characters.
                        final List<AbstractSearchableTranslatableLine> lines = shabadsearcher.performLineSearch(
                                GurbaniSearchUtil.buildQuery(searchString),
                                Constants.FIELD_INITIAL_LETTERS.getValue(),
                                compositeDirectory,
                                10,
                                defaultOperator);

                        if (lines.size() >= 1) {

                            // Each hit is compared against the stored line whose content equals
                            // the entry's searched line; if no stored line matches,
                            // isStringMatches sees null and every hit falls into slot 2.
                            for (AbstractSearchableTranslatableLine foundLine : lines) {
                                searchString = pothiShabadEntry.mPothiLightWeightShabadEntry.mSearchedLine;
                                final PothiLine pothiLineDB = getLine(searchString, pothiShabadEntry.mLines);
                                // Slots record how far a hit matched: 2 content differs, 4 content
                                // matches but ang differs, 8 ang matches but shabad id differs, 16
                                // only the line id differs, 1 all match. A later hit overwrites an
                                // earlier one in the same slot.
                                if (isStringMatches(0, foundLine.getContent(), pothiLineDB)) {
                                    if (isStringMatches(9, foundLine.getPageNumber(), pothiLineDB)) {
                                        if (TextUtils.equals(foundLine.getGroupId(), pothiShabadEntry.mPothiLightWeightShabadEntry.mShabadId)) {
                                            if (isStringMatches(11, foundLine.getLineId() + "", pothiLineDB)) {
                                                //match complete.
                                                linesMap.put(1, foundLine);
                                                // A full match ends the scan at once, so later hits
                                                // are not examined.
                                                break;
                                            } else {
                                                linesMap.put(16, foundLine);
                                            }
                                        } else {
                                            linesMap.put(8, foundLine);
                                        }
                                    } else {
                                        linesMap.put(4, foundLine);
                                    }
                                } else {
                                    //Not even the ak.
                                    linesMap.put(2, foundLine);
                                }
                            }
                        }
                        // A full match is accepted as it is; its shabad's lines are not checked
                        // one by one.
                        if (linesMap.get(1) != null) {
                            searchedLine = linesMap.get(1);
                            final CachePool<String, Shabad> cache = mGApp.getShabadCache();

                            // The shabad is looked up in the shared cache by group id, data source
                            // and iteration type, and on a miss it is searched in the directory of
                            // the hit's own data source and cached with putIfAbsent.
                            String withKey = ShabadIterator.getKey(searchedLine.getGroupId(),
                                    dsr, LineGroupIterator.IterationType.SHABAD_WISE_ID);
                            shabad = cache.get(withKey);
                            if (shabad == null) {
                                shabad = shabadsearcher.performShabadSearch(
                                        searchedLine.getGroupId(),
                                        compositeDirectory.getDirectory(DataSource.getDataSource(searchedLine)),
                                        dsr);
                                cache.putIfAbsent(withKey, shabad);
                            }
                        } else {
                            // Fallback preference is 16, then 8, then 4; a hit that only reached
                            // slot 2 is never used, so such entries end in failure.
                            searchedLine = (linesMap.get(16) != null) ? linesMap.get(16) :
                                    (linesMap.get(8) != null) ? linesMap.get(8) :
                                            (linesMap.get(4));
                            if (searchedLine != null) {
                                final CachePool<String, Shabad> cache = mGApp.getShabadCache();
                                String withKey = ShabadIterator.getKey(searchedLine.getGroupId(),
                                        dsr, LineGroupIterator.IterationType.SHABAD_WISE_ID);
                                shabad = cache.get(withKey);
                                if (shabad == null) {
                                    shabad = shabadsearcher.performShabadSearch(
                                            searchedLine.getGroupId(),
                                            compositeDirectory.getDirectory(DataSource.getDataSource(searchedLine)),
                                            dsr);
                                    cache.putIfAbsent(withKey, shabad);
                                }

                                // The label lets the non-translatable branch leave both the loop
                                // and the block in one step.
                                lineMatch:
                                {
                                    // A partial match passes only if the shabad has exactly as
                                    // many lines as the stored entry and each pair at the same
                                    // position agrees on content or on one non-empty translation
                                    // or teeka field.
                                    if (shabad.getLines() != null && shabad.getLines().size() == pothiShabadEntry.mLines.size()) {

                                        for (int i = 0; i < shabad.getLines().size(); i++) {
                                            final Line mshabadLine = shabad.getLines().get(i);
                                            final PothiLine poLine = pothiShabadEntry.mLines.get(i);
                                            if (isStringMatches(0, mshabadLine.getContent(), poLine)) continue;
                                            // A line whose content differs and that carries no
                                            // translations cannot be checked any further, so the
                                            // entry fails.
                                            if (!(mshabadLine instanceof TranslatableLine)) {
                                                regenFailureException = new RegenFailureException(pothiShabadEntry.mPothiLightWeightShabadEntry.mSearchedLine,
                                                        dsr, pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion, lines);
                                                break lineMatch;
                                            }
                                            final TranslatableLine translatableLine = (TranslatableLine) mshabadLine;
                                            final String englishTrans = translatableLine.getEngTranslation();
                                            final String farkhotTeeka = translatableLine.getFaridkotTeeka();
                                            final String punTeekaShabadArth = translatableLine.getPunjabiTeekaShabadArth();
                                            final String punTrans = translatableLine.getPunjabiTranslation();
                                            final String hindiTeekaShabadArth = translatableLine.getHindiTeekaShabadArth();
                                            final String hindiTrans = translatableLine.getHindiTranslation();
                                            // Fields are tried in order: English, Faridkot teeka,
                                            // Punjabi shabad arth, Punjabi translation, Hindi
                                            // shabad arth, Hindi translation; the first agreement
                                            // accepts the line.
                                            if (isStringNonEmptyMatches(1, englishTrans, poLine)) continue;
                                            if (isStringNonEmptyMatches(5, farkhotTeeka, poLine)) continue;
                                            if (isStringNonEmptyMatches(4, punTeekaShabadArth, poLine)) continue;
                                            if (isStringNonEmptyMatches(2, punTrans, poLine)) continue;
                                            if (isStringNonEmptyMatches(8, hindiTeekaShabadArth, poLine)) continue;
                                            if (isStringNonEmptyMatches(6, hindiTrans, poLine)) continue;

                                            //Fail. Create a failure object.
                                            regenFailureException = new RegenFailureException(pothiShabadEntry.mPothiLightWeightShabadEntry.mSearchedLine,
                                                    dsr, pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion, lines);
                                            // The first line that agrees on nothing fails the
                                            // whole entry and stops the check.
                                            break;
                                        }
                                    } else {
                                        // A missing line list or a different line count fails the
                                        // entry without comparing any lines.
                                        regenFailureException = new RegenFailureException(pothiShabadEntry.mPothiLightWeightShabadEntry.mSearchedLine,
                                                dsr, pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion, lines);
                                    }
                                }
                            } else {
                                //No candidate line found at all.
                                regenFailureException = new RegenFailureException(pothiShabadEntry.mPothiLightWeightShabadEntry.mSearchedLine,
                                        dsr, pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion, lines);
                            }
                        }

                    } catch (Throwable throwable) {
                        // Any Throwable raised while matching, such as a search error, is recorded
                        // for this entry only, so the loop goes on to the next entry and the
                        // transaction is not aborted.
                        regenFailureException = new RegenFailureException(throwable,
                                pothiShabadEntry.mPothiLightWeightShabadEntry.mSearchedLine,
                                dsr, pothiShabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion);
                    }

                    // On success a fresh entry keeps the old id, first characters and shabad
                    // order, and takes the searched line, shabad id and shabad index from the
                    // matched hit.
                    if (regenFailureException == null) {
                        //Create a new entry. and use the new pothi line construction
                        final PothiShabadEntry newEntry = new PothiShabadEntry();
                        newEntry.mPothiLightWeightShabadEntry = new PothiLightWeightShabadEntry();

                        //Just copy.
                        newEntry.mPothiLightWeightShabadEntry.mId = pothiShabadEntry.mPothiLightWeightShabadEntry.mId;
                        newEntry.mPothiLightWeightShabadEntry.mDataSource = dsr;
                        newEntry.mPothiLightWeightShabadEntry.mFirstCharacters = pothiShabadEntry.mPothiLightWeightShabadEntry.mFirstCharacters;
                        newEntry.mPothiLightWeightShabadEntry.mSearchedLine = searchedLine.getContent();

                        BigDecimal bigDecimal = BigDecimal.valueOf(Version.getApplicationPreferenceIndexVersion(context, dsr).floatValue());

                        // Float-to-BigDecimal rounding: 1.1f becomes 1.100000023841858, is rounded
                        // to 1.100000 and returns as 1.1f, so the float cast in the version check
                        // above finds it equal next time.
                        newEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).floatValue();
                        newEntry.mPothiLightWeightShabadEntry.mShabadId = searchedLine.getGroupId();
                        newEntry.mPothiLightWeightShabadEntry.mShabadIndex = searchedLine.getShabadIndex();
                        newEntry.mPothiLightWeightShabadEntry.mShabadOrder = pothiShabadEntry.mPothiLightWeightShabadEntry.mShabadOrder;

                        final List<AbstractSearchableTranslatableLine> thatBaniLines = shabad.getLines();
                        // Lines are rebuilt from the index shabad, with title, tag and visibility
                        // carried over from the old lines where they can be matched.
                        newEntry.mLines = appendPothiLines(pothiShabadEntry.mLines, thatBaniLines, lineIdCounter);
                        clonedBani.appendShabadEntry(newEntry);
                    } else {
                        // Failures are keyed by entry id, so two entries with the same id keep
                        // only the later failure.
                        outOfSyncShabads.put(pothiShabadEntry.mPothiLightWeightShabadEntry.mId, regenFailureException);
                        // nothing match preserve the old pothi line.
                        pothiShabadEntry.mLines = deepCopyPothiLines(pothiShabadEntry.mLines, lineIdCounter);
                        clonedBani.appendShabadEntry(pothiShabadEntry);
                    }
                }

                // The clone is saved even when some entries failed, with those entries holding
                // their old, renumbered lines.
                baniPothiManager.updatePothiCompiledBani(db, clonedBani);
                if (outOfSyncShabads.size() > 0) outOfSyncBanies.put(genuineBani.getId(), outOfSyncShabads);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return outOfSyncBanies;
    }

    private static PothiLine getLine(String searchString, List<PothiLine> pothiLines) {
        for (PothiLine line : pothiLines) {
            // Returns the first line whose content equals the text exactly, or null; later
            // duplicates are ignored.
            if (searchString.contentEquals(line.getContent())) return line;
        }

        return null;
    }

    private static boolean isStringNonEmptyMatches(int key, String value, PothiLine line) {
        // An empty or null value never counts as a match, so two blank fields cannot make a line
        // pass.
        if (TextUtils.isEmpty(value)) return false;
        else return isStringMatches(key, value, line);
    }

    private static boolean isStringMatches(int key, String value, PothiLine line) {
        // The key picks which stored field to compare; 0 and any unlisted key compare content, 9
        // the ang, 11 the shabad-entry line id.
        if (line != null) {
            String matcher = line.getContent();
            if (key == 1)
                matcher = line.getEngTranslation();
            else if (key == 2)
                matcher = line.getPunjabiTranslation();
            else if (key == 3)
                matcher = line.getPunjabiTeekaBhavArth();
            else if (key == 4)
                matcher = line.getPunjabiTeekaShabadArth();
            else if (key == 9)
                matcher = line.mAng;
            else if (key == 10)
                matcher = line.getLineNumber();
            else if (key == 11)
                matcher = line.mShabadEntryLineId + "";
            else if (key == 5)
                matcher = line.getFaridkotTeeka();
            else if (key == 6)
                matcher = line.getHindiTranslation();
            else if (key == 7)
                matcher = line.getHindiTeekaBhavArth();
            else if (key == 8)
                matcher = line.getHindiTeekaShabadArth();

            // TextUtils.equals treats two nulls as equal; a null line is never a match.
            return TextUtils.equals(value, matcher);
        }

        return false;
    }

    public static List<PothiLine> deepCopyPothiLines(List<PothiLine> lines, MutableLong lineId) {
        List<PothiLine> copiedLines = new ArrayList<>(lines.size());
        for (PothiLine line : lines) {
            final long copyThis;
            // With a counter, ids are assigned in sequence: counter at 5 with three lines gives
            // ids 5, 6, 7 and leaves 8; without one, each line keeps its own id.
            if (lineId != null) {
                copyThis = lineId.value;
                lineId.value++;
            } else
                copyThis = line.getLineId();

            // Every other field is passed through unchanged, including the shabad-entry line id
            // that appendPothiLines later matches on.
            final PothiLine copiedLine = PothiLine.getPothiLine(
                    copyThis,
                    line.getLineLineage(),
                    line.mShabadEntryLineId,
                    line.getRawContent(),
                    line.haveVishraams(),
                    line.getPunjabiTranslation(),
                    line.getPunjabiTeekaShabadArth(),
                    line.getPunjabiTeekaBhavArth(),
                    line.getFaridkotTeeka(),
                    line.getHindiTranslation(),
                    line.getHindiTeekaShabadArth(),
                    line.getHindiTeekaBhavArth(),
                    line.getEngTranslation(),
                    line.getEngTransliteration(),
                    line.getLineNumber(),
                    line.getFirstChars(),
                    line.getGroupId(),
                    line.isTitle(),
                    line.getTagType(),
                    line.mRaag,
                    line.mAuthor,
                    line.mAng,
                    line.mVaarIndex,
                    line.mPauriIndex,
                    line.mKabitIndex,
                    line.mProseIndex,
                    line.mDasamGranthCompositionTitle,
                    line.isVisible()
            );
            copiedLines.add(copiedLine);
        }

        return copiedLines;
    }

    public static List<PothiLine> appendPothiLines(List<PothiLine> pothiLines, List<AbstractSearchableTranslatableLine> lines, MutableLong lineId) {
        List<PothiLine> createdPothiLines = new ArrayList<>(lines.size());
        PothiLine pothiLine;
        for (int i = 0; i < lines.size(); i++) {
            final AbstractSearchableTranslatableLine searchedLine = lines.get(i);
            // Type-specific indexes are read only when the line is the matching subtype (kabit,
            // vaar and pauri, prose, Dasam Granth title); otherwise they stay null.
            final String kabitIndex = (searchedLine instanceof KabitBhaiGurdasJiLine) ? ((KabitBhaiGurdasJiLine) searchedLine).getKabitIndex() : null;
            String vaarIndex = null;
            String pauriIndex = null;
            if (searchedLine instanceof VaarLine) {
                final VaarLine vLine = (VaarLine) searchedLine;
                vaarIndex = vLine.getVaarIndex();
                pauriIndex = vLine.getPauriIndex();
            }
            final String proseIndex = (searchedLine instanceof ProseVersesBhaiNandLalJiLine) ? ((ProseVersesBhaiNandLalJiLine) searchedLine).getProseIndex() : null;
            final String dsrTitle = (searchedLine instanceof DasamGranthLine) ? ((DasamGranthLine) searchedLine).getBani() : null;

            // Unlike deepCopyPothiLines, a counter is required here; each new line takes the next
            // id.
            final long copyThis = lineId.value;
            lineId.value++;

            // The source line's id becomes the shabad-entry line id and its page number becomes
            // the ang; lines start as non-title, tag NONE, visible, until formatting is restored
            // below.
            pothiLine = PothiLine.getPothiLine(
                    copyThis,
                    searchedLine.getLineLineage(),
                    searchedLine.getLineId(),
                    searchedLine.getRawContent(),
                    searchedLine.haveVishraams(),
                    searchedLine.getPunjabiTranslation(),
                    searchedLine.getPunjabiTeekaShabadArth(),
                    searchedLine.getPunjabiTeekaBhavArth(),
                    searchedLine.getFaridkotTeeka(),
                    searchedLine.getHindiTranslation(),
                    searchedLine.getHindiTeekaShabadArth(),
                    searchedLine.getHindiTeekaBhavArth(),
                    searchedLine.getEngTranslation(),
                    searchedLine.getEngTransliteration(),
                    searchedLine.getLineNumber(),
                    searchedLine.getFirstChars(),
                    searchedLine.getGroupId(),
                    false,
                    FormattedLine.TagType.NONE,
                    searchedLine.getRaag(),
                    searchedLine.getAuthor(),
                    searchedLine.getPageNumber(),
                    vaarIndex,
                    pauriIndex,
                    kabitIndex,
                    proseIndex,
                    dsrTitle,
                    true
            );

            boolean found = false;
            if (pothiLines != null)
                for (PothiLine pt : pothiLines) {
                    // First choice: the old line with the same shabad-entry line id supplies
                    // title, tag and visibility.
                    if (pt.mShabadEntryLineId != pothiLine.mShabadEntryLineId) continue;
                    pothiLine.setIsTitle(pt.isTitle());
                    pothiLine.setTagType(pt.getTagType());
                    pothiLine.setVisibility(pt.isVisible());
                    found = true;
                    break;
                }

            // Second choice: the old line at the same position, used when no id matched.
            if (!found && pothiLines != null && pothiLines.size() > i) {
                final PothiLine oldInstance = pothiLines.get(i);
                pothiLine.setIsTitle(oldInstance.isTitle());
                pothiLine.setTagType(oldInstance.getTagType());
                pothiLine.setVisibility(oldInstance.isVisible());
                found = true;
            }

            if (!found) {
                // Defaults apply only when neither source matched: id 0 becomes an H1 title, id 1
                // an H2 title, and any other first line of the entry an H2 title. With no old
                // lines, a bani's first entry gets ids 0, 1, 2 as H1, H2, plain, and a later entry
                // starting at id 12 gets H2 on its first line.
                if (copyThis == 0) {
                    pothiLine.setIsTitle(true);
                    pothiLine.setTagType(FormattedLine.TagType.H1);
                } else if (copyThis == 1) {
                    pothiLine.setIsTitle(true);
                    pothiLine.setTagType(FormattedLine.TagType.H2);
                } else if (i == 0) {
                    pothiLine.setIsTitle(true);
                    pothiLine.setTagType(FormattedLine.TagType.H2);
                }
                pothiLine.setVisibility(true);
            }

            createdPothiLines.add(pothiLine);

        }

        return createdPothiLines;
    }


    /**
     * Failure record kept in the result map rather than thrown here: the data source, the stored
     * index version, the searched line, and either the caught throwable or the hits that failed to
     * match.
     */
    public static class RegenFailureException extends Throwable {
        DataSource mDsrc;
        double mOrgDataVersion;
        Throwable mThrowable;
        String mSearchedLine;
        List<AbstractSearchableTranslatableLine> mLinesFound;

        /**
         * Used when matching threw; there is no hit list in this case.
         */
        RegenFailureException(Throwable throwable, String searchedLine, DataSource dsrc, double orgDataVersion) {
            mThrowable = throwable;
            mSearchedLine = searchedLine;
            mDsrc = dsrc;
            mOrgDataVersion = orgDataVersion;
            mLinesFound = null;
        }

        /**
         * Used when matching ran but found no acceptable shabad; the hit list is kept for
         * inspection, and it can be empty.
         */
        RegenFailureException(String searchedLine, DataSource dsrc, double orgDataVersion, List<AbstractSearchableTranslatableLine> linesFound) {
            mThrowable = null;
            mSearchedLine = searchedLine;
            mDsrc = dsrc;
            mOrgDataVersion = orgDataVersion;
            mLinesFound = linesFound;
        }

    }

}
