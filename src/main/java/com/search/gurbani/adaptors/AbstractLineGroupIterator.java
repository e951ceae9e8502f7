/*
 * Walks a sequence of line groups one at a time, loading each one through the subclass's
 * loadLineGroup and tracking, in a CurrentIteratorContext, which group is current and which line
 * in it serves as the anchor. The home group uses the supplied anchor, or else one computed once
 * and cached. Other groups get a freshly computed anchor when computing is enabled, or null
 * otherwise. get() reloads lazily whenever no group is held or the held group differs from the
 * current id, so offlineReset can clear the group and defer the home anchor to that next load.
 * save and resumeFromLastSavePoint push and pop copies of the context so a caller can explore and
 * then backtrack.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Handler;

import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.search.LuceneSearch;

import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;

public abstract class AbstractLineGroupIterator implements LineGroupIterator {

	/**
	 * Identity of the group the iterator starts from and returns to on reset; comparing against
	 * its id decides which anchor rules next, prev, get and getAnchor apply.
	 */
	protected IEntity mHomeId = null;
	protected CurrentIteratorContext mCurrentLoadedContext = null;
	protected Context mContext = null;
	protected DataSource mDataSrc = null;
	protected Line mHomeAnchorLine = null;
	/**
	 * Cache for the home group's anchor when none was supplied; it is filled at most once unless
	 * the deferred flag forces a recompute.
	 */
	protected Line mComputedHomeAnchorLine = null;
	protected boolean mIsComputeAnchor = true; // by default enabled computing
												// anchors
	protected IterationType mItType = IterationType.SHABAD_WISE_ID;
	protected Stack<CurrentIteratorContext> mSavePointStack = null;
	private boolean mIsAnchorLineComputationDeferred = false; // set by
																// offlineReset()
	private Matcher mRahaauRegXMatcher = LuceneSearch.RAHAAU_REGX.matcher("");
	protected Handler mHandler;

	/**
	 * Snapshot of a position: the id, the loaded group and the anchor. The copy constructor copies
	 * references only, so saved points share the same LineGroup and Line objects.
	 */
	static class CurrentIteratorContext {

		protected IEntity mCurrentLoadedId = null;
		protected volatile LineGroup<? extends Line> mCurrentLoadedLineGroup = null;
		protected Line mCurrentAnchorLine = null;

		public CurrentIteratorContext(IEntity currId,
				LineGroup<? extends Line> currLineGroup, Line anchorLine) {
			super();
			this.mCurrentLoadedId = currId;
			this.mCurrentLoadedLineGroup = currLineGroup;
			this.mCurrentAnchorLine = anchorLine;
		}

		public CurrentIteratorContext(CurrentIteratorContext iteratorContext) {
			super();
			this.mCurrentLoadedId = iteratorContext.mCurrentLoadedId;
			this.mCurrentLoadedLineGroup = iteratorContext.mCurrentLoadedLineGroup;
			this.mCurrentAnchorLine = iteratorContext.mCurrentAnchorLine;

		}
	}

	public AbstractLineGroupIterator(Context ctx, Handler mainThreadHandler,
			IEntity homeItemId, IterationType type, Line homeAnchor,
			boolean localComputeAnchor, DataSource datasrc) {
		this.mContext = ctx;
		this.mCurrentLoadedContext = new CurrentIteratorContext(homeItemId,
				null, homeAnchor);
		this.mHomeId = homeItemId;
		this.mHomeAnchorLine = homeAnchor;
		this.mComputedHomeAnchorLine = null;
		this.mDataSrc = datasrc;
		this.mIsComputeAnchor = localComputeAnchor;
		this.mItType = type;
		this.mHandler = mainThreadHandler;

		this.mSavePointStack = new Stack<CurrentIteratorContext>();

	}

	/**
	 * Each saved context is copied into a new stack in the same bottom-to-top order, so popping on
	 * the copy leaves the source's save points untouched.
	 */
	public AbstractLineGroupIterator(AbstractLineGroupIterator src) {
		this.mContext = src.mContext;
		this.mCurrentLoadedContext = new CurrentIteratorContext(
				src.mCurrentLoadedContext);
		this.mHomeId = src.mHomeId;
		this.mHomeAnchorLine = src.mHomeAnchorLine;
		this.mComputedHomeAnchorLine = src.mComputedHomeAnchorLine;
		this.mDataSrc = src.mDataSrc;
		this.mIsComputeAnchor = src.mIsComputeAnchor;
		this.mItType = src.mItType;
		this.mHandler = src.mHandler;

		this.mSavePointStack = new Stack<CurrentIteratorContext>();
		CurrentIteratorContext itcontext = null;
		for (CurrentIteratorContext tmpItcontext : src.mSavePointStack) {
			itcontext = new CurrentIteratorContext(tmpItcontext);
			this.mSavePointStack.push(itcontext);

		}
	}

	@Override
	protected LineGroupIterator clone() throws CloneNotSupportedException {

		AbstractLineGroupIterator srcClone = (AbstractLineGroupIterator) super
				.clone();
		srcClone.mContext = this.mContext;
		// The current context is copied as well; a shared one would make moving the clone also
		// move this iterator.
		srcClone.mCurrentLoadedContext = new CurrentIteratorContext(
				this.mCurrentLoadedContext);
		srcClone.mHomeId = this.mHomeId;
		srcClone.mHomeAnchorLine = this.mHomeAnchorLine;
		srcClone.mComputedHomeAnchorLine = this.mComputedHomeAnchorLine;
		srcClone.mDataSrc = this.mDataSrc;
		srcClone.mIsComputeAnchor = this.mIsComputeAnchor;
		srcClone.mItType = this.mItType;
		srcClone.mHandler = this.mHandler;

		// the shallow copy shares the stack, so the clone needs its own
		srcClone.mSavePointStack = new Stack<CurrentIteratorContext>();
		CurrentIteratorContext savePoint = null;
		for (CurrentIteratorContext tmpItcontext : this.mSavePointStack) {
			savePoint = new CurrentIteratorContext(tmpItcontext);
			srcClone.mSavePointStack.push(savePoint);

		}

		return srcClone;

	}

	@Override
	public DataSource getDataSource() {
		return this.mDataSrc;
	}

	@Override
	public void save() {
		CurrentIteratorContext currentContext = new CurrentIteratorContext(
				this.mCurrentLoadedContext);
		this.mSavePointStack.push(currentContext);
	}

	@Override
	public void resumeFromLastSavePoint() {
		// Restores the fields into the existing context object rather than replacing it; pop
		// throws EmptyStackException if no save point was pushed.
		CurrentIteratorContext previousContext = this.mSavePointStack.pop();
		this.mCurrentLoadedContext.mCurrentLoadedLineGroup = previousContext.mCurrentLoadedLineGroup;
		this.mCurrentLoadedContext.mCurrentLoadedId = previousContext.mCurrentLoadedId;
		this.mCurrentLoadedContext.mCurrentAnchorLine = previousContext.mCurrentAnchorLine;

	}

	@Override
	public void discardLastSavePoint() {
		// Drops the newest save point without restoring it, closing an earlier save().
		this.mSavePointStack.pop();

	}

	protected abstract LineGroup<? extends Line> loadLineGroup(IEntity itemId,
			DataSource dataSrc, AsyncProcessingType asyncType);

	@Override
	public void inlineReset() {
		// Loads the home group immediately; the home anchor is computed at most once and cached,
		// so later resets reuse it.
		this.mCurrentLoadedContext.mCurrentLoadedLineGroup = this
				.loadLineGroup(this.mHomeId, this.mDataSrc, AsyncProcessingType.AUTO);
		this.mCurrentLoadedContext.mCurrentLoadedId = this.mHomeId;
		if (this.mHomeAnchorLine != null) {
			this.mCurrentLoadedContext.mCurrentAnchorLine = this.mHomeAnchorLine;
		} else {
			if (this.mComputedHomeAnchorLine == null && this.mIsComputeAnchor) {
				this.mComputedHomeAnchorLine = this
						.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);

			}
			this.mCurrentLoadedContext.mCurrentAnchorLine = this.mComputedHomeAnchorLine;
		}

	}

	/**
	 * Like inlineReset but without loading: the group is left null so the next get() loads it, and
	 * if the home anchor still needs computing, the flag defers that work to the load. Until then
	 * getAnchor() returns the cached value, which may be null.
	 */
	public void offlineReset() {
		this.mCurrentLoadedContext.mCurrentLoadedLineGroup = null;
		this.mCurrentLoadedContext.mCurrentLoadedId = this.mHomeId;
		if (this.mHomeAnchorLine != null) {
			this.mCurrentLoadedContext.mCurrentAnchorLine = this.mHomeAnchorLine;
		} else {
			if (this.mComputedHomeAnchorLine == null && this.mIsComputeAnchor) {
				this.mIsAnchorLineComputationDeferred = true;

			}
			this.mCurrentLoadedContext.mCurrentAnchorLine = this.mComputedHomeAnchorLine;
		}

	}

	@Override
	public boolean hasNext() {
		// Goes through get(), which first loads the current group if none is held.
		return this.get().hasNext();
	}

	@Override
	public boolean hasPrev() {
		return this.get().hasPrev();
	}

	@Override
	public LineGroup<? extends Line> next(boolean doLoadOffline,
			final AsyncProcessingType asyncType) {

		// The neighbour id comes from the current group and is wrapped in an anonymous IEntity
		// just for the load call.
		final String nextId = this.get().nextId();
		LineGroup<? extends Line> iterLineGroup = null;

		iterLineGroup = this.loadLineGroup(new IEntity() {

			@Override
			public String getId() {
				return nextId;
			}
		}, this.mDataSrc, asyncType);

		// With doLoadOffline true the group is only returned and the iterator stays where it was;
		// otherwise the loaded group becomes current and also stands as mCurrentLoadedId.
		if (!doLoadOffline) {
			this.mCurrentLoadedContext.mCurrentLoadedLineGroup = iterLineGroup;
			this.mCurrentLoadedContext.mCurrentLoadedId = iterLineGroup;

			if (!this.mCurrentLoadedContext.mCurrentLoadedLineGroup.getId()
					.equals(this.mHomeId.getId())) {
				if (this.mIsComputeAnchor) {
					this.mCurrentLoadedContext.mCurrentAnchorLine = this
							.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);
				} else {
					this.mCurrentLoadedContext.mCurrentAnchorLine = null;
				}
			} else {
				if (this.mHomeAnchorLine != null) {
					this.mCurrentLoadedContext.mCurrentAnchorLine = this.mHomeAnchorLine;
				} else {
					// The deferred flag set by offlineReset forces the computation here even when
					// a value is already cached, and clears itself afterwards.
					if ((this.mComputedHomeAnchorLine == null && this.mIsComputeAnchor)
							|| this.mIsAnchorLineComputationDeferred) {
						this.mComputedHomeAnchorLine = this
								.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);
						this.mIsAnchorLineComputationDeferred = false;

					}
					this.mCurrentLoadedContext.mCurrentAnchorLine = this.mComputedHomeAnchorLine;
				}
			}

		}

		return iterLineGroup;

	}

	@Override
	public LineGroup<? extends Line> prev(boolean doLoadOffline,
			final AsyncProcessingType asyncType) {
		// Mirror of next() in the backward direction, with the same offline and anchor rules.
		final String prevId = this.get().prevId();
		LineGroup<? extends Line> iterLineGroup = null;

		iterLineGroup = this.loadLineGroup(new IEntity() {

			@Override
			public String getId() {
				return prevId;
			}
		}, this.mDataSrc, asyncType);

		if (!doLoadOffline) {
			this.mCurrentLoadedContext.mCurrentLoadedLineGroup = iterLineGroup;
			this.mCurrentLoadedContext.mCurrentLoadedId = iterLineGroup;

			if (!this.mCurrentLoadedContext.mCurrentLoadedLineGroup.getId()
					.equals(this.mHomeId.getId())) {
				if (this.mIsComputeAnchor) {
					this.mCurrentLoadedContext.mCurrentAnchorLine = this
							.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);
				} else {
					this.mCurrentLoadedContext.mCurrentAnchorLine = null;
				}
			} else {
				if (this.mHomeAnchorLine != null) {
					this.mCurrentLoadedContext.mCurrentAnchorLine = this.mHomeAnchorLine;
				} else {
					if ((this.mComputedHomeAnchorLine == null && this.mIsComputeAnchor)
							|| this.mIsAnchorLineComputationDeferred) {
						this.mComputedHomeAnchorLine = this
								.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);
						this.mIsAnchorLineComputationDeferred = false;

					}
					this.mCurrentLoadedContext.mCurrentAnchorLine = this.mComputedHomeAnchorLine;
				}
			}

		}

		return iterLineGroup;

	}

	@Override
	public LineGroup<? extends Line> get(final String id) {
		return this.get(new IEntity() {

			@Override
			public String getId() {
				return id;
			}
		});
	}

	@Override
	public LineGroup<? extends Line> get(Line aLine) {
		// Fetches the group that contains aLine, by its group id.
		return this.get(aLine.getGroupId());
	}

	protected LineGroup<? extends Line> get(IEntity lineGroupId) {
		// Loads only when nothing is held or the held group's id differs from the one asked for; a
		// matching id returns the held group without touching the anchor.
		if (this.mCurrentLoadedContext.mCurrentLoadedLineGroup == null
				|| !this.mCurrentLoadedContext.mCurrentLoadedLineGroup.getId()
						.equals(lineGroupId.getId())) {
			this.mCurrentLoadedContext.mCurrentLoadedLineGroup = this
					.loadLineGroup(lineGroupId, this.mDataSrc, AsyncProcessingType.AUTO);
			this.mCurrentLoadedContext.mCurrentLoadedId = lineGroupId;

			if (!lineGroupId.getId().equals(this.mHomeId.getId())) {
				if (this.mIsComputeAnchor) {
					this.mCurrentLoadedContext.mCurrentAnchorLine = this
							.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);
				} else {
					this.mCurrentLoadedContext.mCurrentAnchorLine = null;
				}
			} else {
				if (this.mHomeAnchorLine != null) {
					this.mCurrentLoadedContext.mCurrentAnchorLine = this.mHomeAnchorLine;
				} else {
					if ((this.mComputedHomeAnchorLine == null && this.mIsComputeAnchor)
							|| this.mIsAnchorLineComputationDeferred) {
						this.mComputedHomeAnchorLine = this
								.computeAnchorLine(this.mCurrentLoadedContext.mCurrentLoadedLineGroup);
						this.mIsAnchorLineComputationDeferred = false;

					}
					this.mCurrentLoadedContext.mCurrentAnchorLine = this.mComputedHomeAnchorLine;
				}
			}

		}

		return this.mCurrentLoadedContext.mCurrentLoadedLineGroup;
	}

	@Override
	public LineGroup<? extends Line> get() {
		return this.get(this.mCurrentLoadedContext.mCurrentLoadedId);
	}

	@Override
	public boolean isIteratorLoaded() {
		return this.mCurrentLoadedContext.mCurrentLoadedLineGroup != null;
	}

	@Override
	public Line getHomeAnchorLine() {
		return this.mHomeAnchorLine;
	}

	@Override
	public Line getAnchor() {
		return this.mCurrentLoadedContext.mCurrentAnchorLine;
	}

	@Override
	public Line getSampleLineOfCurrentLoadedLineGroup() {
		// Prefers the current anchor; without one it takes the last line of the current group,
		// loading it if needed, and returns null for an empty group.
		Line anchorLine = this.mCurrentLoadedContext.mCurrentAnchorLine;
		if (anchorLine != null) {
			return anchorLine;
		}
		LineGroup<? extends Line> iterLineGroup = this.get();
		List<? extends Line> lines = iterLineGroup.getLines();
		int size = lines.size();

		if (size > 0) {
			return lines.get(size - 1);
		}
		return null;
	}

	@Override
	public Line getAnchor(LineGroup<? extends Line> aLineGroup) {

		// A group matching the current id reuses the current anchor when one is set. Otherwise a
		// non-home group is computed on every call, and the home group uses the supplied anchor,
		// then the cache, then a computation that is cached only when computing is enabled.
		if (aLineGroup.getId().equals(
				this.mCurrentLoadedContext.mCurrentLoadedId.getId())) {
			if (this.mCurrentLoadedContext.mCurrentAnchorLine != null) {
				return this.mCurrentLoadedContext.mCurrentAnchorLine;
			}
		}
		if (!aLineGroup.getId().equals(this.mHomeId.getId())) {
			return this.computeAnchorLine(aLineGroup);
		} else {
			if (this.mHomeAnchorLine != null) {
				return this.mHomeAnchorLine;
			} else {
				if (this.mComputedHomeAnchorLine != null) {
					return this.mComputedHomeAnchorLine;
				} else {
					if (this.mIsComputeAnchor) {
						this.mComputedHomeAnchorLine = this
								.computeAnchorLine(aLineGroup);
						return this.mComputedHomeAnchorLine;
					}

					return this.computeAnchorLine(aLineGroup);

				}
			}
		}

	}

	@Override
	public IterationType getIteratorType() {
		return this.mItType;
	}

	/**
	 * Never returns a null
	 * 
	 * @param aLineGroup
	 * @return the first line matching the "rahaau" pattern, otherwise the 5th
	 *         line (or the last one when there are fewer)
	 */
	protected Line computeAnchorLine(LineGroup<? extends Line> aLineGroup) {
		// try to look for "rahaau" line. When found, return that line.
		List<? extends Line> lines = aLineGroup.getLines();
		int iLineCount = aLineGroup.getLineCount();

		for (Line line : lines) {
			mRahaauRegXMatcher.reset(line.getContent());
			// matches() requires the whole content to fit the pattern, not just part of it.
			if (mRahaauRegXMatcher.matches()) {
				return line;
			}

		}

		// Rahaau line was not found
		// Lets fallback on a "best guess"
		if (iLineCount > 4) {
			// The fallback picks index min(count, 5) - 1: a group of 7 lines gives lines.get(4),
			// and one of 3 lines gives lines.get(2).
			return lines.get(4);
		} else if (iLineCount > 3) {
			return lines.get(3);
		} else if (iLineCount > 2) {
			return lines.get(2);
		} else if (iLineCount > 1) {
			return lines.get(1);
		} else if (iLineCount > 0) {
			return lines.get(0);
		} else {
			throw new RuntimeException("LineGroup " + aLineGroup.getId()
					+ " contains 0 lines.");
		}

	}

}
