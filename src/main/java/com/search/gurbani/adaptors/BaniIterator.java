/*
 * Loads one whole bani as a single line group and caches it in the application's bani cache pool,
 * keyed by data source and bani id. It never steps between groups: hasPrev and hasNext are false,
 * and next and prev return null, so callers reach content through get(Line) or the inherited
 * loading path, which ends in loadLineGroup. loadLineGroup picks a loader by data source: it
 * parses a precompiled file, reads a compiled bani through a SQLite helper, or runs a Lucene line
 * search on one field. If an IO or media error happens while external storage is not mounted, it
 * either throws or posts message 5 to the handler and returns a placeholder group that is not
 * cached.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.PothiDatabaseHelper;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.DasamGranthLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine;
import com.search.gurbani.lucene.SearchableBani;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.lucene.index.SunderGutkaBaniParser;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.queryparser.classic.QueryParserBase;

public class BaniIterator extends AbstractLineGroupIterator {

   
    /**
     * Fixes the iteration type to BANI_WISE and passes the other fixed arguments to the superclass
     * unchanged.
     */
    public BaniIterator(Context context, Handler handler, IEntity bani, DataSource baniSrc) {
        super(context, handler, bani, IterationType.BANI_WISE, null, false, baniSrc);
    }

    public BaniIterator(BaniIterator baniIterator) { // "copy constructor"
        super(baniIterator);
    }

    @Override
    public LineGroupIterator deepCopy() {
        // Tries clone() first and falls back to the copy constructor only when cloning throws
        // CloneNotSupportedException.
        LineGroupIterator lgi = null;

        try {
            lgi = this.clone();

        } catch (CloneNotSupportedException cnse) {

            lgi = new BaniIterator(this);

        }

        return lgi;

    }

    /**
     * The whole bani is a single group, so there is never a previous group to move to.
     */
    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public boolean hasNext() {

        return false;
    }

    @Override
    public LineGroup<? extends Line> get(Line line) {

        LineGroup<? extends Line> lineGroup = null;
        // Picks the grouping key by line type: Dasam Granth lines use their bani, Bhai Nand Lal
        // prose lines use their prose type, and every other line uses its group id. The result
        // comes from the matching get overload.
        if (line instanceof DasamGranthLine) {
            lineGroup = get(((DasamGranthLine) line).getBani());
        } else if (line instanceof ProseVersesBhaiNandLalJiLine) {
            lineGroup = get(((ProseVersesBhaiNandLalJiLine)line).getProseType());
        } else {
            lineGroup = get(line.getGroupId());
        }

        return lineGroup;

    }

    /**
     * Always returns null, which matches hasNext being false.
     */
    @Override
    public LineGroup<? extends Line> next(boolean rapidIteration, AsyncProcessingType asyncProcessing) {

        return null;
    }

    @Override
    public LineGroup<? extends Line> prev(boolean rapidIteration, AsyncProcessingType asyncProcessing) {

        return null;
    }

    /**
     * Every branch follows the same cache-aside pattern: build the key with getKey, look it up in
     * the cache pool, and only on a miss build the group and store it with putIfAbsent. A cache
     * hit skips all parsing and querying.
     */
    @Override
    protected LineGroup<? extends Line> loadLineGroup(IEntity bani, DataSource src, AsyncProcessingType asyncProcessing) {
        LineGroup<? extends Line> loadLineGroup = null;
        try {

            GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) mContext.getApplicationContext();
            CachePool cachePool = gurbaniSearchApplication.getBaniCache();
            
            // On a miss, looks up the bani's display name, file path and format, then parses the
            // whole file with SunderGutkaBaniParser.
            if (DataSource.SUNDERGUTKA_PRECOMPILED_BANI == src) {
                String key = getKey((bani.getId()), src);
                loadLineGroup = (LineGroup<? extends Line>) cachePool.get(key);
                if (loadLineGroup == null) {
                    SunderGutkaBani completeBani = SunderGutkaBani.getBani(mContext, bani.getId());
                    SunderGutkaBaniParser parser = new SunderGutkaBaniParser(completeBani.getDisplayName(), bani.getId(), completeBani.getFilePath(), completeBani.getBaniFormat());
                    SunderGutkaBani sunderGutkaBani = parser.parseFile(mContext, null);
                    cachePool.putIfAbsent(key, sunderGutkaBani);
                    loadLineGroup = sunderGutkaBani;
                }
            } else if (DataSource.SUNDERGUTKA_PRECOMPILED_POTHI_BANI == src) {
                String key = getKey((bani.getId()), src);
                loadLineGroup = (LineGroup<? extends Line>) cachePool.get(key);
                if (loadLineGroup == null) {
                    SunderGutkaDatabaseHelper dbSQLHelper = gurbaniSearchApplication.getSunderGutkaDBSQLHelper();
                    final GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase = dbSQLHelper.getGurbaniSearcherSQLiteDatabase(dbSQLHelper.getReadableDatabase());
                    PothiBani compileBani = new CompiledBaniDatabaseManager(gurbaniSearchApplication).getPothiCompiledBani(gurbaniSearcherSQLiteDatabase, (bani.getId()), true);

                    cachePool.putIfAbsent(key, compileBani);
                    loadLineGroup = compileBani;
                }

            } else if (DataSource.POTHI_COMPILED_BANI == src) {
                String key = getKey((bani.getId()), src);
                loadLineGroup = (LineGroup<? extends Line>) cachePool.get(key);
                if (loadLineGroup == null) {
                    PothiDatabaseHelper pothiDatabaseHelper = gurbaniSearchApplication.getPothiDBSQLHelper();
                    final GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase = pothiDatabaseHelper.getGurbaniSearcherSQLiteDatabase(pothiDatabaseHelper.getReadableDatabase());
                    PothiBani compileBani = new CompiledBaniDatabaseManager(gurbaniSearchApplication).getPothiCompiledBani(gurbaniSearcherSQLiteDatabase, (bani.getId()), true);
                    cachePool.putIfAbsent(key, compileBani);
                    loadLineGroup = compileBani;
                }
            }

            else if (DataSource.DASAM_GRANTH == src) {
                // The composite directory and searcher are created before the cache check, so they
                // are fetched even on a cache hit. On a miss, the lines are those matching the
                // bani id in the bani field.
                LuceneSearch.CompositeDirectory dasamGranth = gurbaniSearchApplication.getCompositeDirectory(src);
                LuceneSearch luceneSearch = new LuceneSearch();
                String key = getKey((bani.getId()), src);
                loadLineGroup = (LineGroup<? extends Line>) cachePool.get(key);
                if (loadLineGroup == null) {
                    List<AbstractSearchableTranslatableLine> baniLines = luceneSearch.performLineSearch((bani.getId()), Constants.FIELD_BANI.getValue(), dasamGranth, 4000, QueryParserBase.OR_OPERATOR);
                    SearchableBani searchableBani = new SearchableBani((bani.getId()), baniLines);
                    cachePool.putIfAbsent(key, searchableBani);
                    loadLineGroup = searchableBani;
                }
            } else {
                // Works like the Dasam Granth branch, but matches the bani id against the prose
                // type field.
                if (DataSource.PROSE_BHAINANDLALJI == src) {
                    LuceneSearch.CompositeDirectory dasamGranth = gurbaniSearchApplication.getCompositeDirectory(src);
                    LuceneSearch luceneSearch = new LuceneSearch();
                    String key = getKey((bani.getId()), src);
                    loadLineGroup = (LineGroup<? extends Line>) cachePool.get(key);
                    if (loadLineGroup == null) {
                        List<AbstractSearchableTranslatableLine> baniLines = luceneSearch.performLineSearch((bani.getId()), Constants.FIELD_PROSE_TYPE.getValue(), dasamGranth, 4000, QueryParserBase.OR_OPERATOR);
                        SearchableBani searchableBani = new SearchableBani((bani.getId()), baniLines);
                        cachePool.putIfAbsent(key, searchableBani);
                        loadLineGroup = searchableBani;
                    }
                }

                else {
                    // Any other data source throws here. The catch block rethrows this unchanged
                    // because it is a RuntimeException.
                    throw new RuntimeException("DataSource " + src.name() + " not supported");
                }
            }
            
            
        } catch (Throwable t) {
            // Runtime exceptions pass through unwrapped, except MediaNotMountedException, which
            // goes on to the storage check below.
            if (t instanceof RuntimeException && ! (t instanceof MediaNotMountedException)) {
                throw (RuntimeException)t;
            }
            // IO and media errors get special handling only while external storage is not in the
            // MEDIA_MOUNTED state. Otherwise they fall through to the final else and are wrapped
            // in a RuntimeException.
            if ((t instanceof IOException || t instanceof MediaNotMountedException) && (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
                // With no handler to notify, the caller must deal with the media error itself.
                if (mHandler == null) {
                    throw new MediaNotMountedException(t);
                } else {
                    // 5 is the media-not-mounted message
                    mHandler.removeMessages(5);
                    mHandler.sendEmptyMessage(5);
                    // Placeholders are returned but not stored in the cache, so a later call
                    // retries the real load. The Sunder Gutka placeholder is built from the
                    // primary bani's metadata without parsing its file; the search-based sources
                    // get a SearchableBani with no lines. Both pothi sources throw here, and that
                    // exception escapes the method.
                    if (DataSource.SUNDERGUTKA_PRECOMPILED_BANI == src) {
                        SunderGutkaBani completeBani = SunderGutkaBani.getPrimaryBani(mContext, bani.getId());
                        SunderGutkaBani sunderGutkaBani = new SunderGutkaBani(completeBani.getDisplayName(), (bani.getId()), completeBani.getFilePath(), completeBani.getBaniFormat());
                        loadLineGroup = sunderGutkaBani;
                    }else if (DataSource.DASAM_GRANTH == src || DataSource.PROSE_BHAINANDLALJI == src) {
                        SearchableBani searchableBani = new SearchableBani((bani.getId()), new ArrayList<AbstractSearchableTranslatableLine>(0));
                        loadLineGroup = searchableBani;
                    } else {
                        throw new RuntimeException("DataSource " + src.name() + " not supported");
                    }
                }
            } else {
                throw new RuntimeException(t);
            }
        }

        return loadLineGroup;
    }

    /**
     * Builds a key such as "BANI$DASAM_GRANTH$42" for id "42". Because the source name is part of
     * the key, the same id from two sources never shares a cache entry.
     */
    protected String getKey(String id, DataSource src) {
        StringBuilder strBuilder = new StringBuilder("BANI");
        strBuilder.append("$").append(src.name()).append("$").append(id);
        return strBuilder.toString();
    }

}
