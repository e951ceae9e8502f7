/*
 * Loads one page of lines from a data source's Lucene index. It serves the page from the
 * application's shared page cache when present, and otherwise searches the index and caches the
 * result. After a load, neighbouring pages are fetched on background LineGroupCacheThread
 * instances that use the same cache keys, so a later step to the previous or next page can be
 * served from the cache. A static set of key-plus-direction strings stops two threads from
 * fetching the same neighbour in the same direction at once. Storage failures become a handler
 * message when external storage is not mounted, and a RuntimeException otherwise.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.Page;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.lucene.store.Directory;

public class PageIterator extends AbstractLineGroupIterator {

	/**
	 * Shared by every instance. Holds the page key plus the direction name, e.g.
	 * "PAGEWISE$SGGS$12NEXT", for each fetch in progress, and is cleared in run's finally block.
	 */
	private static final ConcurrentSkipListSet<String> mSearchStringList
		= new ConcurrentSkipListSet<String>();

	public PageIterator (Context context, Handler handler, 
	    IEntity entity, DataSource src) {
		super (context, handler, entity, IterationType.PAGE_WISE, null, 
		    false, src);
	}
	
	public PageIterator(PageIterator aCopyFrom) {
		super (aCopyFrom);
	}
	
	@Override
	public LineGroupIterator deepCopy() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
		} 
		return new PageIterator (this);
	}

	/**
	 * asyncFlag picks which neighbours are fetched in the background: AUTO starts both, PREV or
	 * NEXT starts only that side, and any other value starts none.
	 */
	protected LineGroup<? extends Line> loadLineGroup(IEntity entity,
			DataSource src, AsyncProcessingType asyncFlag)
	{
	  LineGroup<? extends Line> result = null;
		
		// Only these six sources have a page index; any other source throws before anything is
		// read.
		if (DataSource.SGGS == src || DataSource.VAAR == src || 
		    DataSource.KABIT_BHAIGURDASJI == src || DataSource.DASAM_GRANTH == src || 
		    DataSource.PROSE_BHAINANDLALJI == src || DataSource.AMRIT_KIRTAN == src) {
  		try {
			    final GurbaniSearchApplication gurbaniSearchApplication = 
			        (GurbaniSearchApplication)mContext.getApplicationContext ();
      	final LuceneSearch.CompositeDirectory compositeDirectory = 
              gurbaniSearchApplication.getCompositeDirectory (src);
        final CachePool pageCache = gurbaniSearchApplication.getPageCache ();
        final Directory index = compositeDirectory.getDirectory (src);
				// The key includes the source name, so the same id in two sources maps to two
				// separate cache entries.
				String cacheKey = getKey(entity.getId(), src);
				// Entries under page keys are cast to Page, so anything stored under these keys
				// must be a Page.
				LineGroup<? extends Line> result2 = (Page)pageCache.get(cacheKey);
				if (null == result2 ) {
          LuceneSearch loader = new LuceneSearch ();
          result2 = loader.performPageSearch (entity.getId(), index, src);
          pageCache.putIfAbsent (cacheKey, result2);
				}
				// A neighbour is fetched only when the loaded page reports one, so the first and
				// last pages start at most one thread.
				if (result2.hasPrev() && (AsyncProcessingType.AUTO == asyncFlag ||
						AsyncProcessingType.PREV == asyncFlag)) {
					populateLineGroupCache (result2.prevId (), index, src, SearchSeekDirection.PREV);
				}
				if (result2.hasNext() && (AsyncProcessingType.AUTO == asyncFlag ||
						AsyncProcessingType.NEXT == asyncFlag)) {
					populateLineGroupCache (result2.nextId (), index, src, SearchSeekDirection.NEXT);
				}
				result = result2;
			} catch (Throwable io) {
				if (io instanceof RuntimeException && 
				    !(io instanceof MediaNotMountedException)) throw (RuntimeException)io;
				else if (io instanceof IOException || io instanceof MediaNotMountedException) {
				  final String lState = Environment.getExternalStorageState();
					// When storage is mounted, the IO failure has some other cause, so it is
					// rethrown rather than reported as missing storage.
					if (Environment.MEDIA_MOUNTED.equals (lState)) {
						throw new RuntimeException (io);
					} else {
					  final Handler handler = mHandler;
				  	if (null != handler) {
				  	  // message 5: external storage is not available
				  	  handler.removeMessages (5);
				  	  // Removing pending copies first keeps at most one such message queued when
				  	  // several loads fail together.
				  	  handler.sendEmptyMessage (5);
				  	} else throw new MediaNotMountedException (io);
				  	// Once the failure is reported, an empty Page with empty strings is returned
				  	// so callers get a result instead of an exception.
				  	result = 
			  	    new Page (new ArrayList<> (0), entity.getId(), "", "");
				  }
				} else {
			    throw new RuntimeException (io);
				}
			} 
		} else {
		  throw new RuntimeException ("DataSource " + src.name () + " not supported");
		}
		return result;
	}

	
	/**
	 * Example: id "12" with SGGS gives "PAGEWISE$SGGS$12"; the cache thread appends the direction
	 * name to this to build its dedup string.
	 */
	protected String getKey (String id, DataSource t) {
		StringBuilder keyBuilder = new StringBuilder ("PAGEWISE");
			  		 keyBuilder.append ('$')
			  		           .append(t.name())
			  		           .append('$')
			  		           .append(id);
		return keyBuilder.toString ();
	}
	
	/**
	 * A searchable translatable line is located by its page number, and any other line by its
	 * group id; both go to the inherited get.
	 */
	public LineGroup<? extends Line> get(Line aLine) {
		LineGroup<? extends Line> result = null;
		if (aLine instanceof AbstractSearchableTranslatableLine) {
			result = get (((AbstractSearchableTranslatableLine)aLine).getPageNumber());
		} else {
			result = get(aLine.getGroupId());
		}
		return result;
	}

	private class LineGroupCacheThread extends Thread {
		private final String mId;
		private final Directory mIndex;
		private final DataSource mDataSrc;
		private final SearchSeekDirection mDirection;
		
	    public LineGroupCacheThread (String id, Directory dataSourceIndex, 
	        DataSource src, SearchSeekDirection direction) {
			super("LineGroupCacheThread DataSource: " + src.name() + " Direction: " 
			    + direction.name() + " id: " + id);
			
			mId = id;
			mIndex = dataSourceIndex;
			mDataSrc = src;
			mDirection = direction;
			// Repeats loadLineGroup's source check at construction, so an unsupported source fails
			// on the caller's thread rather than inside run.
			if (DataSource.SGGS != mDataSrc && DataSource.VAAR != mDataSrc && 
			    DataSource.KABIT_BHAIGURDASJI != mDataSrc && 
			    DataSource.DASAM_GRANTH != mDataSrc && DataSource.PROSE_BHAINANDLALJI != mDataSrc && 
			    DataSource.AMRIT_KIRTAN != mDataSrc) {
				throw new RuntimeException ("DataSource " + mDataSrc.name () + " not supported");
			}
		}

		@Override
		public void run() {
		  final String searchString = getKey(mId, mDataSrc) + mDirection.name();
			// If a thread for the same key and direction is already running, this one returns
			// without loading. The return comes before the try, so the entry stays for that thread
			// to remove.
			if (mSearchStringList.contains(searchString)) return;
			else mSearchStringList.add(searchString);
			
			try {
				final GurbaniSearchApplication gurbaniSearchApplication = 
				    (GurbaniSearchApplication)mContext.getApplicationContext ();
	        final CachePool pageCache = gurbaniSearchApplication.getPageCache ();
	        // A null or blank id means there is no page to load, so the thread ends; the finally
	        // block still clears its entry.
	        if (mId == null || "".equals(mId.trim())) return;
	        final String key = getKey(mId, mDataSrc);
	        LineGroup<? extends Line> result = (Page)pageCache.get(key);
	        if (null == result) {
	          LuceneSearch loader = new LuceneSearch ();
	          result = loader.performPageSearch (mId, mIndex, mDataSrc);
	          pageCache.putIfAbsent (key, result);
	        }
				if (SearchSeekDirection.PREV == mDirection) {
					if (result.hasPrev()) {
						result.prevId ();
					}
				} else if (SearchSeekDirection.NEXT == mDirection) {
					if (result.hasNext()) {
						result.nextId ();
					}
				} else {
					throw new RuntimeException ("Seek Direction " + mDirection.name() + " not supported");
				}
			} catch (Throwable io) {
				if (io instanceof RuntimeException && 
				    !(io instanceof MediaNotMountedException)) throw (RuntimeException)io;
				else if (io instanceof IOException || io instanceof MediaNotMountedException) {
				  final String lState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals (lState)) {
						throw new RuntimeException (io);
					} else {
					  final Handler handler = mHandler;
				  	if (null != handler) {
				  	  // message 5: external storage is not available
				  	  handler.removeMessages (5);
				  	  handler.sendEmptyMessage (5);
				  	} else throw new MediaNotMountedException (io);
				  }
				} else {
			    throw new RuntimeException(io);
				}
			} finally {
				// Clearing the entry in every case lets a later request for the same neighbour
				// start again, even after a failure.
				mSearchStringList.remove(searchString);
			}
		}	
	}
	
	/**
	 * Checks the source, then starts one new thread per call and returns at once without waiting
	 * for the load.
	 */
	private void populateLineGroupCache (String id, Directory dataSourceIndex, 
	    DataSource src, SearchSeekDirection direction) {
		if (DataSource.SGGS != src && DataSource.VAAR != src && 
		    DataSource.KABIT_BHAIGURDASJI != src && DataSource.DASAM_GRANTH != src && 
		    DataSource.PROSE_BHAINANDLALJI != src && DataSource.AMRIT_KIRTAN != src) {
			throw new RuntimeException ("DataSource " + src.name () + " not supported");
		}
		LineGroupCacheThread thread = new LineGroupCacheThread 
				(id, dataSourceIndex, src, direction);
		thread.start();
	}
	
}
