/*
 * Loads Kosh word line groups by id from a Lucene index and caches each result in the
 * application-wide KoshWord cache under a source-qualified key. After a word is loaded, its
 * previous and/or next neighbours, chosen by the AsyncProcessingType, are prefetched into the same
 * cache on background threads. A static set of in-flight keys lets a thread skip a neighbour and
 * direction that another thread is already fetching. Only the KOSH data source is accepted.
 * Storage errors are either reported through the handler or rethrown.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.KoshSourceMeta;
import com.search.gurbani.SourceMeta;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.lucene.KoshWord;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.IOException;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.lucene.store.Directory;

public class KoshWordIterator extends AbstractLineGroupIterator {

	/**
	 * Shared by all instances and all prefetch threads; it holds the keys of prefetches in
	 * progress, and each thread removes its own key in its finally block.
	 */
	private static final ConcurrentSkipListSet<String> mSearchStringList = new ConcurrentSkipListSet<String>();

	public KoshWordIterator(Context context, Handler handler, IEntity target) {
		super(context, handler, target, IterationType.KOSH_WORD_WISE_ID, null, false, DataSource.KOSH);
	}

	public KoshWordIterator(KoshWordIterator source) {
		super(source);
	}

	@Override
	public LineGroupIterator deepCopy() {
		try {
			return this.clone();
		} catch (java.lang.CloneNotSupportedException cns) {
			return new KoshWordIterator(this);
		}
	}

	@Override
	protected LineGroup<? extends Line> loadLineGroup(IEntity sourceLine, DataSource dataSrc,
			AsyncProcessingType pro) {
		KoshWord curKoshWord = null;
		try {

			if (DataSource.KOSH == dataSrc) {

				GurbaniSearchApplication gsApp = (GurbaniSearchApplication) mContext.getApplicationContext();

				LuceneSearch.CompositeDirectory compositeDirectory = gsApp.getCompositeDirectory(dataSrc);
				CachePool<String, KoshWord> cachePool = gsApp.getKoshWordCache();
				Directory iDir = compositeDirectory.getDirectory(dataSrc);
				String key = getKey(sourceLine.getId(), dataSrc);

				// On a cache hit the stored word is used without touching the index. On a miss the
				// word is searched by id and offered to the cache with putIfAbsent, and the
				// locally found word is returned either way.
				curKoshWord = cachePool.get(key);
				if (curKoshWord == null) {

					LuceneSearch search = new LuceneSearch();
					curKoshWord = search.performKoshWordIdSearch(sourceLine.getId(), iDir, dataSrc);
					cachePool.putIfAbsent(key, curKoshWord);
				}

				// AUTO prefetches both neighbours, PREV or NEXT only the matching one, and NONE
				// neither. Each prefetch runs on its own thread, so this call returns without
				// waiting for them.
				if (curKoshWord.hasPrev()
						&& (AsyncProcessingType.AUTO == pro || AsyncProcessingType.PREV == pro)) {
					// Populate for negative offset
					String processingWordId = curKoshWord.prevId();
					populateLineGroupCache(processingWordId, iDir, dataSrc,
							SearchSeekDirection.PREV);
				}

				if (curKoshWord.hasNext()
						&& (AsyncProcessingType.AUTO == pro || AsyncProcessingType.NEXT == pro)) {
					// Populate for positive offset
					String processingWordId = curKoshWord.nextId();
					populateLineGroupCache(processingWordId, iDir, dataSrc,
							SearchSeekDirection.NEXT);
				}

			} else {
				throw new RuntimeException("DataSource " + dataSrc.name() + " not supported");
			}

		} catch (Throwable err) {

			// Runtime exceptions other than MediaNotMountedException are rethrown unchanged. I/O
			// or not-mounted errors are wrapped if external storage is in fact mounted. Otherwise,
			// with a handler, any pending message 5 is replaced by one fresh message and a
			// placeholder KoshWord sized from the source's page count is returned; without a
			// handler, a MediaNotMountedException is thrown. Anything else is wrapped in a
			// RuntimeException.
			if (err instanceof RuntimeException && !(err instanceof MediaNotMountedException)) {
				throw (RuntimeException) err;
			} else if (err instanceof IOException || err instanceof MediaNotMountedException) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					throw new RuntimeException(err);
				} else if (mHandler != null) {
					// 5: media not mounted message
					mHandler.removeMessages(5);
					mHandler.sendEmptyMessage(5);
					if (DataSource.KOSH == dataSrc) {
						SourceMeta sourceMeta = (KoshSourceMeta) new LuceneSearch().getStaticSourceMeta(dataSrc);
						curKoshWord = new KoshWord(sourceMeta.mNumberOfPages);
					} else {
						throw new RuntimeException("DataSource " + dataSrc.name() + " not supported");
					}
				} else {
					throw new MediaNotMountedException(err);
				}
			} else {
				throw new RuntimeException(err);
			}
		}
		return curKoshWord;
	}

	protected String getKey(String strId, DataSource dataSrc) {
		// For example, id "42" from KOSH gives "KOSHWORD$KOSH$42"; the prefetch threads build the
		// same form, so both paths share cache entries.
		return "KOSHWORD" + "$" + dataSrc.name() + "$" + strId;
	}

	private void populateLineGroupCache(final String id, final Directory index, final DataSource kSource,
			final SearchSeekDirection direc) {
		if (DataSource.KOSH == kSource) {
			// Each call starts a new, unpooled thread; repeated requests for the same id and
			// direction are filtered inside run, not here.
			Thread popCacheThread = new LineGroupCacheThread(id, index, kSource, direc);
			popCacheThread.start();
		} else {
			throw new RuntimeException("DataSource " + kSource.name() + " not supported");
		}
	}

	private class LineGroupCacheThread extends Thread {
		private final String mId;
		private final Directory mIndex;
		private final DataSource mDataSrc;
		private final SearchSeekDirection mDirection;

		public LineGroupCacheThread(String id, final Directory index, final DataSource kSource,
				final SearchSeekDirection direc) {
			super("LineGroupCacheThread" + " DataSource: " + kSource.name() + " Direction: " + direc.name()
					+ " id: " + id);
			mId = id;
			mIndex = index;
			mDataSrc = kSource;
			mDirection = direc;
			// The source check comes after the super call because Java requires that call first.
			if (!(DataSource.KOSH == kSource)) {
				throw new RuntimeException("DataSource " + kSource.name() + " not supported");
			}
		}

		@Override
		public void run() {
			KoshWord curKoshWord = null;
			// The direction is appended so that PREV and NEXT prefetches of the same id, such as
			// "KOSHWORD$KOSH$42PREV" and "KOSHWORD$KOSH$42NEXT", are tracked separately.
			String _key = getKey(mId, mDataSrc) + mDirection.name();
			if (mSearchStringList.contains(_key)) {
				// Search request already in queue
				return;
			}
			mSearchStringList.add(_key);

			try {
				CachePool<String, KoshWord> cachePool = ((GurbaniSearchApplication) mContext
						.getApplicationContext()).getKoshWordCache();
				// A null or blank id does no lookup, and the finally block still clears the
				// in-flight key.
				if (mId != null && !"".equals(mId.trim())) {
					String key = getKey(mId, mDataSrc);

					curKoshWord = cachePool.get(key);
					if (curKoshWord == null) {

						LuceneSearch search = new LuceneSearch();
						curKoshWord = search.performKoshWordIdSearch(mId, mIndex, mDataSrc);
						cachePool.putIfAbsent(key, curKoshWord);
					}

					if (SearchSeekDirection.PREV == mDirection) {
						// Populate for negative offset
						if (curKoshWord.hasPrev()) {
							curKoshWord.prevId();
						}
					} else if (SearchSeekDirection.NEXT == mDirection) {
						// Populate for positive offset
						if (curKoshWord.hasNext()) {
							curKoshWord.nextId();
						}
					} else {
						throw new RuntimeException("Seek Direction " + mDirection.name()
								+ " not supported");
					}

				}
			} catch (Throwable err) {

				// Follows the same error policy as loadLineGroup, except that with a handler
				// nothing is returned and the thread simply ends after posting message 5.
				if (err instanceof RuntimeException && !(err instanceof MediaNotMountedException)) {
					throw (RuntimeException) err;
				} else if (err instanceof IOException || err instanceof MediaNotMountedException) {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						throw new RuntimeException(err);
					} else if (mHandler != null) {
						// 5: media not mounted message
						mHandler.removeMessages(5);
						mHandler.sendEmptyMessage(5);
					} else {
						throw new MediaNotMountedException(err);
					}
				} else {
					throw new RuntimeException(err);
				}
			} finally {
				mSearchStringList.remove(_key);
			}
		}
	}

}
