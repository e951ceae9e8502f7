/*
 * Declares the contract for stepping backwards and forwards through the line groups of one data
 * source, with save and resume points, anchors, and lookups by line or id. The nested enums name
 * the stepping unit, which neighbours to prefetch asynchronously, and a seek direction.
 */
package com.search.gurbani.adaptors;

import com.search.gurbani.DataSource;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;

public interface LineGroupIterator extends Cloneable {
	public enum IterationType {
		PAGE_WISE, SHABAD_WISE_INDEX, SHABAD_WISE_ID, BANI_WISE, KOSH_WORD_WISE_ID, LINE_WISE;
	};

	public enum AsyncProcessingType {
		/**
		 * KoshWordIterator prefetches the previous neighbour for PREV or AUTO and the next one for
		 * NEXT or AUTO; with NONE it starts no prefetch.
		 */
		NONE, PREV/* Only enable PrevCache */, NEXT/* Only enable NextCache */, AUTO/* Enable PrevCache && NextCache */;
	};

	public enum SearchSeekDirection {
		PREV, NEXT;
	};

	public IterationType getIteratorType();

	public void save();

	public void resumeFromLastSavePoint();

	public void inlineReset();

	public Line getAnchor();

	public Line getAnchor(LineGroup<? extends Line> lPage);

	public void discardLastSavePoint();

	public LineGroup<? extends Line> next(boolean populatePrevCache, AsyncProcessingType pro);

	public LineGroup<? extends Line> prev(boolean populateNextCache, AsyncProcessingType pro);

	public boolean hasNext();

	public boolean hasPrev();

	public LineGroup<? extends Line> get();

	public LineGroup<? extends Line> get(Line source);

	public LineGroup<? extends Line> get(String strId);

	public LineGroupIterator deepCopy();

	public Line getSampleLineOfCurrentLoadedLineGroup();

	public DataSource getDataSource();

	public Line getHomeAnchorLine();

	public boolean isIteratorLoaded();

}
