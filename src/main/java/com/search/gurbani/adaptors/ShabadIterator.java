/*
 * Loads shabads one at a time and steps to the neighbouring shabad in one of two ways, chosen by
 * mItType. In id mode it follows the previous and next ids stored on the current shabad; in index
 * mode it adds or subtracts one from the shabad's numeric index. Every load goes through the
 * application's shared shabad cache, keyed by iteration type, data source and id, and on a miss it
 * runs a Lucene search on that source's index. After each load, background threads fetch the
 * previous and/or next shabad into the same cache, so the following step is usually a cache hit.
 * Calling next or prev without sneak also updates the shared current-load context and its anchor
 * line. When external storage is not mounted and a handler exists, storage failures post handler
 * message 5 instead of throwing.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.ShabadSourceMeta;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.store.Directory;

/**
 * Iterates over shabads either by shabad id or by shabad index, prefetching the neighbouring shabads into the cache.
 */
public class ShabadIterator extends AbstractLineGroupIterator
{
    /**
     * Wraps the plain home id string in an anonymous IEntity whose getId returns that string, then
     * delegates to the entity-based constructor, so both constructors end in the same state.
     */
    public ShabadIterator(final Context context,
                          final Handler handler,
                          final String homeId,
                          final Line anchorLine,
                          final DataSource dataSrc,
                          final LineGroupIterator.IterationType itType)
    {
        this(context, handler, new IEntity()
        {
            @Override
            public String getId()
            {
                return homeId;
            }
        }, anchorLine, dataSrc, itType);
    }

    /**
     * Passes SHABAD_WISE_ID to the superclass whatever itType is, and keeps the caller's itType in
     * mItType. The hasNext, hasPrev, next, prev and loadLineGroup methods in this class branch on
     * mItType, not on the value given to super. The anchor line, the true flag and the data source
     * are passed straight to the superclass constructor.
     */
    public ShabadIterator(final Context context,
                          final Handler handler,
                          final IEntity home,
                          final Line anchorLine,
                          final DataSource dataSrc,
                          final LineGroupIterator.IterationType itType)
    {
        super(context, handler, home, LineGroupIterator.IterationType.SHABAD_WISE_ID, anchorLine, true, dataSrc);
        mItType = itType;
    }

    /**
     * Copy constructor that deepCopy falls back on when clone() is refused; it only calls the
     * superclass copy constructor.
     */
    public ShabadIterator(final ShabadIterator refIt)
    {
        super(refIt);
    }

    /**
     * Returns a copy of this iterator, trying clone() first. If clone() throws
     * CloneNotSupportedException, the copy constructor is used instead, so either path returns a
     * new iterator.
     */
    @Override
    public LineGroupIterator deepCopy()
    {
        LineGroupIterator res = null;

        try
        {
            // The cast checks at run time that clone() produced a LineGroupIterator.
            res = LineGroupIterator.class.cast(clone());
        }
        catch (final CloneNotSupportedException cne)
        {
            res = new ShabadIterator(this);
        }

        return res;
    }

    /**
     * In id mode the answer comes from the currently loaded shabad's own hasNext. In every other
     * mode it reads the source's metadata and compares the current index with the last valid
     * index, which is the shabad count minus one. For example, with 100 shabads, index 98 gives
     * true and index 99 gives false. Storage failures become false or an exception, as the catch
     * below decides.
     */
    @Override
    public boolean hasNext()
    {
        boolean hasNext = true;

        // Any type other than SHABAD_WISE_ID, not only SHABAD_WISE_INDEX, takes the index-based
        // path below.
        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mItType)
        {
            hasNext = get().hasNext();
        }
        else
        {
            try
            {
                LuceneSearch luceneSearch = new LuceneSearch();
                // The metadata comes from the composite directory the application holds for this
                // iterator's data source, and the cast expects a ShabadSourceMeta. A new
                // LuceneSearch is made on each call.
                ShabadSourceMeta srcMeta = (ShabadSourceMeta)
                        luceneSearch.getSourceMeta(((GurbaniSearchApplication) mContext.getApplicationContext())
                                .getCompositeDirectory(getDataSource()));

                // The shabad index is stored as text and is trimmed before parsing. A non-numeric
                // value raises NumberFormatException, which is unchecked, so the catch rethrows it
                // unchanged.
                int currentShabadIndex = Integer.parseInt(Shabad.class.cast(get()).getShabadIndex().trim());
                hasNext = currentShabadIndex < (srcMeta.mNumberOfShabads - 1);
            }
            catch (Throwable t)
            {
                // Unchecked exceptions pass through untouched, except MediaNotMountedException,
                // which is held back so it reaches the storage check together with IOException.
                if (t instanceof RuntimeException && !(t instanceof MediaNotMountedException))
                {
                    throw (RuntimeException) t;
                }
                else
                {
                    if (t instanceof IOException || t instanceof MediaNotMountedException)
                    {
                        // The handler is used only when the external storage state is not
                        // MEDIA_MOUNTED. If storage is mounted, the IOException is wrapped in a
                        // RuntimeException like any other failure.
                        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                        {
                            if (this.mHandler != null)
                            {
                                // Removing pending messages with code 5 before sending a new one
                                // stops repeated failures from queueing several copies of it. The
                                // iterator then reports that there is no next shabad.
                                this.mHandler.removeMessages(5);
                                this.mHandler.sendEmptyMessage(5);
                                hasNext = false;
                            }
                            else
                            {
                                // Without a handler there is no one to notify, so the failure is
                                // thrown as a MediaNotMountedException wrapping the original
                                // cause.
                                throw new MediaNotMountedException(t);
                            }
                        }
                        else
                        {
                            throw new RuntimeException(t);
                        }
                    }
                    else
                    {
                        // Any other checked throwable, or an Error, is wrapped in a
                        // RuntimeException.
                        throw new RuntimeException(t);
                    }
                }
            }
        }

        return hasNext;
    }

    /**
     * Id mode asks the current shabad. Any other mode checks that the numeric index is above zero,
     * since index 0 is the first shabad. Unlike hasNext, it needs no metadata. Every failure,
     * unchecked ones and storage errors included, is wrapped in a new RuntimeException without the
     * media-mount handling.
     */
    @Override
    public boolean hasPrev()
    {
        boolean hasPrev = true;

        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mItType)
        {
            hasPrev = get().hasPrev();
        }
        else
        {
            try
            {
                int currentShabadIndex = Integer.parseInt(Shabad.class.cast(get()).getShabadIndex().trim());
                hasPrev = currentShabadIndex > 0;
            }
            catch (Throwable t)
            {
                throw new RuntimeException(t);
            }
        }

        return hasPrev;
    }

    /**
     * Loads the shabad after the current one and, unless sneak is true, makes it current. With
     * sneak the shabad is only loaded, which still caches it and may start prefetch threads, but
     * the current-load context is left as it was. asyncType is passed on to loadLineGroup to
     * choose which neighbours get prefetched.
     */
    @Override
    public LineGroup<? extends Line> next(final boolean sneak, final AsyncProcessingType asyncType)
    {
        LineGroup<? extends Line> currentlyLoadedShabad = get();
        // Stays null if mItType is neither SHABAD_WISE_ID nor SHABAD_WISE_INDEX.
        String nextId = null;

        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mItType)
        {
            nextId = currentlyLoadedShabad.nextId();
        }
        else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == mItType)
        {
            // In index mode the next id is the current index plus one as decimal text, so "41"
            // becomes "42". The upper bound is not checked here; hasNext reports it.
            int currentShabadIndex = Integer.parseInt(Shabad.class.cast(currentlyLoadedShabad).getShabadIndex().trim());
            int nextShabadIndex = ++currentShabadIndex;
            nextId = Integer.toString(nextShabadIndex);
        }

        // A final copy is needed because the anonymous IEntity below captures it.
        final String tmpId = nextId;

        // The id is wrapped in an IEntity because loadLineGroup takes an entity, not a string.
        LineGroup<? extends Line> shabad = loadLineGroup(new IEntity()
        {
            @Override
            public String getId()
            {
                return tmpId;
            }
        }, getDataSource(), asyncType);

        // The context is updated only after the load returns, so a sneak call or a load that
        // throws leaves the current shabad unchanged.
        if (!sneak)
        {
            mCurrentLoadedContext.mCurrentLoadedLineGroup = shabad;
            // The loaded shabad object is stored both as the current group and as the current id.
            mCurrentLoadedContext.mCurrentLoadedId = mCurrentLoadedContext.mCurrentLoadedLineGroup;

            // Away from the home shabad, the anchor line is recomputed for every shabad. On the
            // home shabad, the anchor line given to the constructor takes priority. Failing that,
            // a computed line is kept in mComputedHomeAnchorLine so every return home shows the
            // same anchor.
            if (!mCurrentLoadedContext.mCurrentLoadedLineGroup.getId().equals(mHomeId.getId()))
            {
                mCurrentLoadedContext.mCurrentAnchorLine = computeAnchorLine(mCurrentLoadedContext.mCurrentLoadedLineGroup);
            }
            else if (mHomeAnchorLine != null)
            {
                mCurrentLoadedContext.mCurrentAnchorLine = mHomeAnchorLine;
            }
            else
            {
                // Computed only on the first arrival at the home shabad without a given anchor;
                // later arrivals reuse the stored line.
                if (mComputedHomeAnchorLine == null)
                {
                    mComputedHomeAnchorLine = computeAnchorLine(mCurrentLoadedContext.mCurrentLoadedLineGroup);
                }

                mCurrentLoadedContext.mCurrentAnchorLine = mComputedHomeAnchorLine;
            }
        }

        return shabad;
    }

    /**
     * Mirrors next. It steps back through prevId in id mode, or through the index minus one in
     * index mode, so "42" becomes "41". The lower bound is not checked here; hasPrev reports it.
     * The sneak handling and anchor-line choice are the same as in next.
     */
    @Override
    public LineGroup<? extends Line> prev(final boolean sneak, final AsyncProcessingType asyncType)
    {
        LineGroup<? extends Line> currentlyLoadedShabad = get();
        String prevId = null;

        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mItType)
        {
            prevId = currentlyLoadedShabad.prevId();
        }
        else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == mItType)
        {
            int currentShabadIndex = Integer.parseInt(Shabad.class.cast(currentlyLoadedShabad).getShabadIndex().trim());
            int prevShabadIndex = --currentShabadIndex;
            prevId = Integer.toString(prevShabadIndex);
        }

        // A final copy for capture by the anonymous IEntity, as in next.
        final String tmpId = prevId;

        LineGroup<? extends Line> shabad = loadLineGroup(new IEntity()
        {
            @Override
            public String getId()
            {
                return tmpId;
            }
        }, getDataSource(), asyncType);

        if (!sneak)
        {
            // As in next, the context changes only when sneak is false, and it then holds the
            // loaded shabad as both group and id.
            mCurrentLoadedContext.mCurrentLoadedLineGroup = shabad;
            mCurrentLoadedContext.mCurrentLoadedId = mCurrentLoadedContext.mCurrentLoadedLineGroup;

            // The same three-way anchor choice as next: recompute away from home, otherwise use
            // the given home anchor or the stored computed one.
            if (!mCurrentLoadedContext.mCurrentLoadedLineGroup.getId().equals(mHomeId.getId()))
            {
                mCurrentLoadedContext.mCurrentAnchorLine = computeAnchorLine(mCurrentLoadedContext.mCurrentLoadedLineGroup);
            }
            else if (mHomeAnchorLine != null)
            {
                mCurrentLoadedContext.mCurrentAnchorLine = mHomeAnchorLine;
            }
            else
            {
                if (mComputedHomeAnchorLine == null)
                {
                    mComputedHomeAnchorLine = computeAnchorLine(mCurrentLoadedContext.mCurrentLoadedLineGroup);
                }

                mCurrentLoadedContext.mCurrentAnchorLine = mComputedHomeAnchorLine;
            }
        }

        return shabad;
    }

    /**
     * Supplies the iterator's own mItType, so a call through the superclass signature loads in the
     * current mode.
     */
    @Override
    protected LineGroup<? extends Line> loadLineGroup(final IEntity lineGroupId,
                                                      final DataSource dataSrc,
                                                      final AsyncProcessingType asyncProcessingType)
    {
        return loadLineGroup(lineGroupId, dataSrc, mItType, asyncProcessingType);
    }

    /**
     * Returns the shabad for lineGroupId from the shared cache, searching the source's Lucene
     * index on a miss, then starts background prefetches of its neighbours. Each of the six
     * supported data sources runs the same steps against its own index; any other source throws.
     * asyncProcessingType picks the prefetch direction: AUTO fetches both neighbours, PREV or NEXT
     * fetches only that one, and any other value fetches none. On a storage failure with a handler
     * present, it returns an empty shabad instead of throwing.
     */
    private LineGroup<? extends Line> loadLineGroup(final IEntity lineGroupId,
                                                    final DataSource dataSrc,
                                                    final LineGroupIterator.IterationType itType,
                                                    final AsyncProcessingType asyncProcessingType)
    {
        LineGroup<? extends Line> shabad = null;

        try
        {
            if (DataSource.SGGS == dataSrc)
            {
                // The cache and the directories come from the application object, so every
                // iterator and every prefetch thread shares them.
                GurbaniSearchApplication app = GurbaniSearchApplication.class.cast(mContext.getApplicationContext());
                CachePool<String, Shabad> cache = app.getShabadCache();
                LuceneSearch.CompositeDirectory compositeDirectory = app.getCompositeDirectory(dataSrc);
                Directory index = compositeDirectory.getDirectory(dataSrc);
                LuceneSearch luceneSearch = new LuceneSearch();

                // For example, id "123" in id mode for SGGS gives the key
                // "SHABAD_WISE_ID$SGGS$123".
                String key = ShabadIterator.getKey(lineGroupId.getId(), dataSrc, itType);
                shabad = cache.get(key);

                // A cache hit skips the search entirely, including for shabads that a prefetch
                // thread stored earlier.
                if (shabad == null)
                {
                    if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                    {
                        // Id mode looks the shabad up by its id; index mode, below, looks it up by
                        // its position in the source.
                        shabad = luceneSearch.performShabadSearch(lineGroupId.getId(), index, dataSrc);
                    }
                    else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                    {
                        shabad = luceneSearch.performShabadIndexSearch(lineGroupId.getId(), index, dataSrc);
                    }

                    // Prefetch threads write to the same cache with the same keys, so the entry is
                    // stored with putIfAbsent. The shabad returned is the one found by this
                    // search.
                    cache.putIfAbsent(key, (Shabad) shabad);
                }

                boolean seek = false;

                if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                {
                    // The previous shabad is prefetched only if one exists and the requested
                    // direction allows it. The same test is repeated for the next shabad below, so
                    // AUTO can start two threads from one load.
                    seek = shabad.hasPrev() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.prevId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = shabad.hasNext() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.nextId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
                else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                {
                    // Index mode needs the shabad count from the metadata to know the last valid
                    // index, which is the count minus one.
                    ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                    int currentShabadIndex = Integer.parseInt(Shabad.class.cast(shabad).getShabadIndex().trim());

                    // For example, at index 0 no previous fetch starts, and with 100 shabads no
                    // next fetch starts at index 99.
                    seek = currentShabadIndex > 0
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        // The neighbour's id in index mode is just the index plus or minus one as
                        // decimal text, the same form next and prev build.
                        populateLineGroupCache(Integer.toString(currentShabadIndex - 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = currentShabadIndex < (srcMeta.mNumberOfShabads - 1)
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT== asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex + 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
            }
            else if (DataSource.VAAR == dataSrc)
            {
                // Same steps as the SGGS branch, run against the VAAR index and with VAAR in the
                // cache keys.
                GurbaniSearchApplication app =
                        GurbaniSearchApplication.class.cast(mContext.getApplicationContext());

                CachePool<String, Shabad> cache = app.getShabadCache();
                LuceneSearch.CompositeDirectory compositeDirectory = app.getCompositeDirectory(dataSrc);
                Directory index = compositeDirectory.getDirectory(dataSrc);
                LuceneSearch luceneSearch = new LuceneSearch();

                String key = ShabadIterator.getKey(lineGroupId.getId(), dataSrc, itType);
                shabad = cache.get(key);

                if (shabad == null)
                {
                    if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                    {
                        shabad = luceneSearch.performShabadSearch(lineGroupId.getId(), index, dataSrc);
                    }
                    else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                    {
                        shabad = luceneSearch.performShabadIndexSearch(lineGroupId.getId(), index, dataSrc);
                    }

                    cache.putIfAbsent(key, (Shabad) shabad);
                }

                boolean seek = false;

                if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                {
                    seek = shabad.hasPrev() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.prevId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = shabad.hasNext() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.nextId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
                else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                {
                    ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                    int currentShabadIndex = Integer.parseInt(Shabad.class.cast(shabad).getShabadIndex().trim());

                    seek = currentShabadIndex > 0
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex - 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = currentShabadIndex < (srcMeta.mNumberOfShabads - 1)
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex + 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
            }
            else if (DataSource.KABIT_BHAIGURDASJI == dataSrc)
            {
                // Same steps as the SGGS branch, run against the KABIT_BHAIGURDASJI index and
                // cache keys.
                GurbaniSearchApplication app =
                        GurbaniSearchApplication.class.cast(mContext.getApplicationContext());

                CachePool<String, Shabad> cache = app.getShabadCache();
                LuceneSearch.CompositeDirectory compositeDirectory = app.getCompositeDirectory(dataSrc);
                Directory index = compositeDirectory.getDirectory(dataSrc);
                LuceneSearch luceneSearch = new LuceneSearch();

                String key = ShabadIterator.getKey(lineGroupId.getId(), dataSrc, itType);
                shabad = cache.get(key);

                if (shabad == null)
                {
                    if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                    {
                        shabad = luceneSearch.performShabadSearch(lineGroupId.getId(), index, dataSrc);
                    }
                    else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                    {
                        shabad = luceneSearch.performShabadIndexSearch(lineGroupId.getId(), index, dataSrc);
                    }

                    cache.putIfAbsent(key, (Shabad) shabad);
                }

                boolean seek = false;

                if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                {
                    seek = shabad.hasPrev() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.prevId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = shabad.hasNext() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.nextId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
                else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                {
                    ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                    int currentShabadIndex = Integer.parseInt(Shabad.class.cast(shabad).getShabadIndex().trim());

                    seek = currentShabadIndex > 0
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex - 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = currentShabadIndex < (srcMeta.mNumberOfShabads - 1)
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex + 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
            }
            else if (DataSource.DASAM_GRANTH == dataSrc)
            {
                // Same steps as the SGGS branch, run against the DASAM_GRANTH index and cache
                // keys.
                GurbaniSearchApplication app =
                        GurbaniSearchApplication.class.cast(mContext.getApplicationContext());

                CachePool<String, Shabad> cache = app.getShabadCache();
                LuceneSearch.CompositeDirectory compositeDirectory = app.getCompositeDirectory(dataSrc);
                Directory index = compositeDirectory.getDirectory(dataSrc);
                LuceneSearch luceneSearch = new LuceneSearch();

                String key = ShabadIterator.getKey(lineGroupId.getId(), dataSrc, itType);
                shabad = cache.get(key);

                if (shabad == null)
                {
                    if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                    {
                        shabad = luceneSearch.performShabadSearch(lineGroupId.getId(), index, dataSrc);
                    }
                    else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                    {
                        shabad = luceneSearch.performShabadIndexSearch(lineGroupId.getId(), index, dataSrc);
                    }

                    cache.putIfAbsent(key, (Shabad) shabad);
                }

                boolean seek = false;

                if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                {
                    seek = shabad.hasPrev() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.prevId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = shabad.hasNext() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.nextId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
                else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                {
                    ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                    int currentShabadIndex = Integer.parseInt(Shabad.class.cast(shabad).getShabadIndex().trim());

                    seek = currentShabadIndex > 0
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex - 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = currentShabadIndex < (srcMeta.mNumberOfShabads - 1)
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex + 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
            }
            else if (DataSource.PROSE_BHAINANDLALJI == dataSrc)
            {
                // Same steps as the SGGS branch, run against the PROSE_BHAINANDLALJI index and
                // cache keys.
                GurbaniSearchApplication app =
                        GurbaniSearchApplication.class.cast(mContext.getApplicationContext());

                CachePool<String, Shabad> cache = app.getShabadCache();
                LuceneSearch.CompositeDirectory compositeDirectory = app.getCompositeDirectory(dataSrc);
                Directory index = compositeDirectory.getDirectory(dataSrc);
                LuceneSearch luceneSearch = new LuceneSearch();

                String key = ShabadIterator.getKey(lineGroupId.getId(), dataSrc, itType);
                shabad = cache.get(key);

                if (shabad == null)
                {
                    if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                    {
                        shabad = luceneSearch.performShabadSearch(lineGroupId.getId(), index, dataSrc);
                    }
                    else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                    {
                        shabad = luceneSearch.performShabadIndexSearch(lineGroupId.getId(), index, dataSrc);
                    }

                    cache.putIfAbsent(key, (Shabad) shabad);
                }

                boolean seek = false;

                if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                {
                    seek = shabad.hasPrev() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.prevId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = shabad.hasNext() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.nextId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
                else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                {
                    ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                    int currentShabadIndex = Integer.parseInt(Shabad.class.cast(shabad).getShabadIndex().trim());

                    seek = currentShabadIndex > 0
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex - 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = currentShabadIndex < (srcMeta.mNumberOfShabads - 1)
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex + 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
            }
            else if (DataSource.AMRIT_KIRTAN == dataSrc)
            {
                // Same steps as the SGGS branch, run against the AMRIT_KIRTAN index and cache
                // keys.
                GurbaniSearchApplication app =
                        GurbaniSearchApplication.class.cast(mContext.getApplicationContext());

                CachePool<String, Shabad> cache = app.getShabadCache();
                LuceneSearch.CompositeDirectory compositeDirectory = app.getCompositeDirectory(dataSrc);
                Directory index = compositeDirectory.getDirectory(dataSrc);
                LuceneSearch luceneSearch = new LuceneSearch();

                String key = ShabadIterator.getKey(lineGroupId.getId(), dataSrc, itType);
                shabad = cache.get(key);

                if (shabad == null)
                {
                    if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                    {
                        shabad = luceneSearch.performShabadSearch(lineGroupId.getId(), index, dataSrc);
                    }
                    else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                    {
                        shabad = luceneSearch.performShabadIndexSearch(lineGroupId.getId(), index, dataSrc);
                    }

                    cache.putIfAbsent(key, (Shabad) shabad);
                }

                boolean seek = false;

                if (LineGroupIterator.IterationType.SHABAD_WISE_ID == itType)
                {
                    seek = shabad.hasPrev() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.prevId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = shabad.hasNext() &&
                            (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(shabad.nextId(), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
                else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == itType)
                {
                    ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                    int currentShabadIndex = Integer.parseInt(Shabad.class.cast(shabad).getShabadIndex().trim());

                    seek = currentShabadIndex > 0
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.PREV == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex - 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.PREV);
                    }

                    seek = currentShabadIndex < (srcMeta.mNumberOfShabads - 1)
                            && (AsyncProcessingType.AUTO == asyncProcessingType || AsyncProcessingType.NEXT == asyncProcessingType);

                    if (seek)
                    {
                        populateLineGroupCache(Integer.toString(currentShabadIndex + 1), index, dataSrc, itType, LineGroupIterator.SearchSeekDirection.NEXT);
                    }
                }
            }
            else
            {
                // Any other source ends here, and the catch below rethrows this RuntimeException
                // unchanged.
                throw new RuntimeException("DataSource " + dataSrc.name() + " not supported");
            }
        }
        catch (Throwable t)
        {
            // Follows the same failure rules as hasNext. Unchecked exceptions other than
            // MediaNotMountedException pass through. Storage errors on an unmounted card post
            // message 5 when a handler exists, and are thrown otherwise.
            if (t instanceof RuntimeException && !(t instanceof MediaNotMountedException))
            {
                throw (RuntimeException) t;
            }
            else
            {
                if (t instanceof IOException || t instanceof MediaNotMountedException)
                {
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    {
                        if (this.mHandler != null)
                        {
                            this.mHandler.removeMessages(5);
                            this.mHandler.sendEmptyMessage(5);
                            // Instead of false, the result is a shabad built by
                            // LuceneSearch.getShabad from an empty line list, so the caller gets a
                            // group rather than an exception while message 5 reports the storage
                            // state.
                            shabad = LuceneSearch.getShabad(dataSrc, new ArrayList<>(0));
                        }
                        else
                        {
                            throw new MediaNotMountedException(t);
                        }
                    }
                    else
                    {
                        throw new RuntimeException(t);
                    }
                }
                else
                {
                    throw new RuntimeException(t);
                }
            }
        }

        return shabad;
    }

    /**
     * Builds the cache key as iteration type, data source and id joined by "$". For example,
     * SHABAD_WISE_INDEX, DASAM_GRANTH and "7" give "SHABAD_WISE_INDEX$DASAM_GRANTH$7". Because the
     * type is part of the key, the same text id in id mode and in index mode names separate
     * entries. The prefetch thread builds keys here too, so it finds what loadLineGroup stored.
     */
    public static String getKey(final String id,
                                final DataSource dataSrc,
                                final LineGroupIterator.IterationType itType)
    {
        StringBuilder builder = new StringBuilder(itType.name());
        builder.append("$").append(dataSrc.name()).
                append("$").append(id);
        return builder.toString();
    }

    /**
     * Starts one new LineGroupCacheThread per call and returns at once without waiting. The thread
     * writes into the application cache, and nothing here keeps a reference to it. Sources outside
     * the six listed throw in the caller's thread before any thread starts.
     */
    private void populateLineGroupCache(final String lineGroupId,
                                        final Directory index,
                                        final DataSource dataSrc,
                                        final LineGroupIterator.IterationType itType,
                                        final LineGroupIterator.SearchSeekDirection seekDir)
    {
        if (DataSource.SGGS == dataSrc ||
                DataSource.VAAR == dataSrc ||
                DataSource.KABIT_BHAIGURDASJI == dataSrc ||
                DataSource.DASAM_GRANTH == dataSrc ||
                DataSource.AMRIT_KIRTAN == dataSrc ||
                DataSource.PROSE_BHAINANDLALJI == dataSrc)
        {
            LineGroupCacheThread lineGroupCc = new LineGroupCacheThread(lineGroupId, index, dataSrc, itType, seekDir);
            lineGroupCc.start();
        }
        else
        {
            throw new RuntimeException("DataSource " + dataSrc.name() + " not supported");
        }
    }

    /**
     * Background worker that holds one neighbour id, the index to search and the direction of
     * travel. Being an inner class, it reads the outer iterator's mContext and mHandler.
     */
    private class LineGroupCacheThread extends Thread
    {
        private final String mId;
        private final Directory mIndex;
        private final DataSource mDataSrc;
        private final LineGroupIterator.IterationType mIterationType;
        private final LineGroupIterator.SearchSeekDirection mDirection;

        public LineGroupCacheThread(final String id,
                                    final Directory index,
                                    final DataSource dataSrc,
                                    final LineGroupIterator.IterationType itType,
                                    final LineGroupIterator.SearchSeekDirection seekDir)
        {
            // The thread name records the source, direction and id, so each worker can be told
            // apart in a thread dump.
            super(new String("LineGroupCacheThread DataSource: " + dataSrc.name() +
                    " Direction: " + seekDir.name() + " id: " + id));

            mId = id;
            mIndex = index;
            mDataSrc = dataSrc;
            mIterationType = itType;
            mDirection = seekDir;

            // The check runs in the constructor, so an unsupported source fails in the thread that
            // creates the worker, not inside run.
            if (DataSource.SGGS != mDataSrc &&
                    DataSource.VAAR != mDataSrc &&
                    DataSource.KABIT_BHAIGURDASJI != mDataSrc &&
                    DataSource.DASAM_GRANTH != mDataSrc &&
                    DataSource.PROSE_BHAINANDLALJI != mDataSrc &&
                    DataSource.AMRIT_KIRTAN != mDataSrc)
            {
                throw new RuntimeException("DataSource " + mDataSrc.name() + " not supported");
            }
        }

        /**
         * Loads the neighbour shabad for mId into the shared cache if it is not already there,
         * searching by id or by index as loadLineGroup does. It then looks one step further in
         * mDirection. It returns early when there is no further shabad that way, and otherwise
         * works out the further id. Exceptions thrown from run end this thread and go to its
         * uncaught-exception handler, never back to the code that called start.
         */
        @Override
        public void run()
        {
            try
            {
                GurbaniSearchApplication app =
                        GurbaniSearchApplication.class.cast(mContext.getApplicationContext());

                CachePool<String, Shabad> cache = app.getShabadCache();
                String id = mId;
                LuceneSearch luceneSearch = new LuceneSearch();

                // A null or blank id means there is nothing to fetch, so the thread ends without
                // touching the cache.
                if (id != null && !"".equals(id.trim()))
                {
                    String key = ShabadIterator.getKey(mId, mDataSrc, mIterationType);
                    Shabad prevNextShabad = cache.get(key);

                    if (prevNextShabad == null)
                    {
                        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mIterationType)
                        {
                            prevNextShabad = luceneSearch.performShabadSearch(id, mIndex, mDataSrc);
                        }
                        else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == mIterationType)
                        {
                            prevNextShabad = luceneSearch.performShabadIndexSearch(id, mIndex, mDataSrc);
                        }

                        // The foreground load and other workers write the same keys, so the entry
                        // is stored with putIfAbsent.
                        cache.putIfAbsent(key, prevNextShabad);
                    }

                    if (LineGroupIterator.SearchSeekDirection.PREV == mDirection)
                    {
                        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mIterationType)
                        {
                            // In id mode the cached or fetched shabad's own links decide whether a
                            // further neighbour exists.
                            if (!prevNextShabad.hasPrev())
                            {
                                return;
                            }

                            id = prevNextShabad.prevId();
                        }
                        else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == mIterationType)
                        {
                            int currentShabadIndex = Integer.parseInt(Shabad.class.cast(prevNextShabad).getShabadIndex().trim());

                            // At index 0 there is nothing earlier, so the worker stops.
                            if (currentShabadIndex <= 0)
                            {
                                return;
                            }

                            id = Integer.toString(--currentShabadIndex);
                        }
                    }
                    else if (LineGroupIterator.SearchSeekDirection.NEXT == mDirection)
                    {
                        if (LineGroupIterator.IterationType.SHABAD_WISE_ID == mIterationType)
                        {
                            if (!prevNextShabad.hasNext())
                            {
                                return;
                            }

                            id = prevNextShabad.nextId();
                        }
                        else if (LineGroupIterator.IterationType.SHABAD_WISE_INDEX == mIterationType)
                        {
                            // The worker holds only a Directory, not the application's composite
                            // directory, so it wraps mIndex in a one-entry CompositeDirectory to
                            // read the shabad count.
                            Map<DataSource, Directory> dataSourceDirectoryMap =
                                    new HashMap<DataSource, Directory>(1);

                            dataSourceDirectoryMap.put(mDataSrc, mIndex);
                            LuceneSearch.CompositeDirectory compositeDirectory = new LuceneSearch.CompositeDirectory(dataSourceDirectoryMap, mDataSrc);
                            ShabadSourceMeta srcMeta = (ShabadSourceMeta) luceneSearch.getSourceMeta(compositeDirectory);
                            int currentShabadIndex = Integer.parseInt(Shabad.class.cast(prevNextShabad).getShabadIndex().trim());

                            // With 100 shabads, index 99 or higher returns here, since 99 is the
                            // last valid index.
                            if (currentShabadIndex >= (srcMeta.mNumberOfShabads - 1))
                            {
                                return;
                            }

                            id = Integer.toString(++currentShabadIndex);
                        }
                    }
                    else
                    {
                        // Only PREV and NEXT are handled; any other direction is a
                        // RuntimeException, which the catch rethrows unchanged.
                        throw new RuntimeException("Seek Direction " + mDirection.name() + " not supported");
                    }
                }
                else
                {
                    return;
                }
            }
            catch (Throwable t)
            {
                // Same failure handling as hasNext and loadLineGroup, but there is no result to
                // return. On an unmounted card with a handler it only posts message 5. Anything
                // thrown goes to the thread's uncaught-exception handler.
                if (t instanceof RuntimeException && !(t instanceof MediaNotMountedException))
                {
                    throw (RuntimeException) t;
                }
                else
                {
                    if (t instanceof IOException || t instanceof MediaNotMountedException)
                    {
                        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                        {
                            // ShabadIterator.this reaches the outer iterator's handler, the same
                            // one the foreground methods use, so its pending message 5 is cleared
                            // before a new one is sent.
                            if (ShabadIterator.this.mHandler != null)
                            {
                                ShabadIterator.this.mHandler.removeMessages(5);
                                ShabadIterator.this.mHandler.sendEmptyMessage(5);
                            }
                            else
                            {
                                throw new MediaNotMountedException(t);
                            }
                        }
                        else
                        {
                            throw new RuntimeException(t);
                        }
                    }
                    else
                    {
                        throw new RuntimeException(t);
                    }
                }
            }
        }
    }
}
