/*
 * Renders pages of line groups as bitmaps for a curlable page view and tracks which page is
 * current. A shared LineGroupIterator picks the current line group; getFormattedPageList lays that
 * group out into pages through PageFormatter, and the private getBitmap draws one page. Page lists
 * and bitmaps are kept in application-wide caches keyed by iteration type, data source, group id
 * and page index. Paging by a delta can run past the ends of the current group into neighbouring
 * groups, which positionCurrentPageList walks with the iterator. Short-lived BitmapCacheThread
 * instances format the page next to the one just shown, on a copy of the iterator. setView must be
 * called before most queries, because page size comes from the view.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.Pair;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.LineGroupIterator.AsyncProcessingType;
import com.search.gurbani.adaptors.LineGroupIterator.SearchSeekDirection;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.drawable.RecyclingBitmapDrawable;
import com.search.gurbani.exceptions.TooBigLineException;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.format.FormattedLine.LineMeta;
import com.search.gurbani.format.FormattedLine.PaintAttributes;
import com.search.gurbani.format.FormattedLine.TagType;
import com.search.gurbani.format.FormattedPage;
import com.search.gurbani.format.PageFormatter;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.Vishraam;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.ui.fragments.SlidingMenuFragment;
import com.search.gurbani.util.ColorUtils;
import com.search.gurbani.util.StringUtils;
import com.search.gurbani.views.CurlablePageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public class ContinuousBitmapProvider implements CurlablePageView.BitmapProvider
{

	/**
	 * Keys of warm-up jobs now running, built from group id, direction and start position; shared
	 * by every provider instance so two threads never run the same job at once, and each key is
	 * removed when its job finishes.
	 */
	private final static ConcurrentSkipListSet<String> mSearchStringList = new ConcurrentSkipListSet<String>();

	/**
	 * Result of positionCurrentPageList: the page list of the group that was reached, and the page
	 * index inside it.
	 */
	private static class PageListPositionHolder
	{
		List<FormattedPage<LineMeta<Line>>> _pageList;
		int _currentPosition;
	}

	/**
	 * Background job that formats, and so caches, the page one step from a given start page in a
	 * given direction, loading the adjacent line group when the step crosses a group edge. It
	 * moves a deep copy of the shared iterator, never the shared one.
	 */
	private class BitmapCacheThread extends Thread
	{
		private final Theme mTheme;
		private final CurlablePageView mCurlView;
		private final List<FormattedPage<LineMeta<Line>>> mCurFPageList;
		private final int mStartPosInPageList;
		private final LineGroup<? extends Line> mCurLineGrp;
		private final Line mAnchor;
		private final int mWidth;
		private final int mHeight;
		private final SearchSeekDirection mDirection;
		/**
		 * When true, the start page's bitmap is also drawn into the bitmap cache; every
		 * construction in this class passes false.
		 */
		final boolean mWarmBitmapCache;

		public BitmapCacheThread(final Theme theme, final CurlablePageView curlView,
				final List<FormattedPage<LineMeta<Line>>> curFPageList, final int startPosInPageList,
				final LineGroup<? extends Line> curLineGrp, final Line anchor, final int width, final int height,
				final DataSource dataSrc, final SearchSeekDirection direction, final boolean warmBitmapCache)
		{
			super("BitmapCacheThread DataSource: " + dataSrc.name() + " Direction: " + direction.name() + " id: "
					+ curLineGrp.getId());

			this.mTheme = theme;
			this.mCurlView = curlView;
			this.mCurFPageList = curFPageList;
			this.mStartPosInPageList = startPosInPageList;
			this.mCurLineGrp = curLineGrp;
			this.mAnchor = anchor;
			this.mWidth = width;
			this.mHeight = height;
			this.mDirection = direction;
			this.mWarmBitmapCache = warmBitmapCache;
		}

		@Override
		@SuppressWarnings("unused")
		public void run()
		{
			// Identifies this job; e.g. group "12", NEXT, start 0 gives "12NEXT0".
			final String searchString = mCurLineGrp.getId() + mDirection.name() + mStartPosInPageList;
			if (mSearchStringList.contains(searchString))
			{
				return;
			}

			mSearchStringList.add(searchString);
			try
			{
				List<FormattedPage<LineMeta<Line>>> curFPageList = mCurFPageList;
				int startPosInPageList = mStartPosInPageList;
				LineGroup<? extends Line> curLineGrp = mCurLineGrp;
				Line anchor = mAnchor;

				// Start position lies outside the given page list; format the line group afresh
				if (startPosInPageList < 0 || startPosInPageList >= curFPageList.size())
				{
					// A start position of -1 marks "no page list given"; the short-circuit in the
					// test above means the null list passed with it is never touched before it is
					// replaced here.
					curFPageList = getFormattedPageList(curLineGrp, anchor, mWidth, mHeight);
					if (SearchSeekDirection.NEXT == mDirection)
					{
						startPosInPageList = 0;
					}
					else
					{
						startPosInPageList = curFPageList.size() - 1;
					}
				}

				// For a group with no lines, getFormattedPageList returns an empty list, so there is
				// no page to warm.
				if (curFPageList.isEmpty())
				{
					return;
				}

				FormattedPage<LineMeta<Line>> page = curFPageList
						.get(startPosInPageList);

				// Work on a deep copy so that cache warming does not move the
				// shared iterator.
				final LineGroupIterator iterator = mIterator.deepCopy();

				// Holds whenever the group id is not blank, or whenever the start position lies
				// inside the page list.
				if (!"".equals(curLineGrp.getId().trim()) || startPosInPageList >= 0
						&& startPosInPageList < curFPageList.size())
				{
					if (mWarmBitmapCache)
					{
						// Check if bitmap exists in cache, if not create one.
						getBitmap(mTheme, mCurlView, page, curFPageList.size(), true, true);
					}

					// Stays -1 when the step leaves the current group, which makes the range check
					// below load the adjacent group's pages.
					int position = -1;

					// For PREV the step goes to the page before the start page, or to the previous
					// group when the start page is the first one; with no previous group there is
					// nothing to warm.
					if (SearchSeekDirection.PREV == mDirection)
					{
						if (startPosInPageList > 0)
						{
							position = startPosInPageList - 1;
						}
						else if (iterator.hasPrev())
						{
							curLineGrp = iterator.prev(false, AsyncProcessingType.PREV);
							anchor = iterator.getAnchor();
						}
						else
						{
							return;
						}
					}
					else if (SearchSeekDirection.NEXT == mDirection)
					{
						// Mirror of the PREV case: the next page in this list, else the next
						// group, else stop.
						if (startPosInPageList < curFPageList.size() - 1)
						{
							position = startPosInPageList + 1;
						}
						else if (iterator.hasNext())
						{
							curLineGrp = iterator.next(false, AsyncProcessingType.NEXT);
							anchor = iterator.getAnchor();
						}
						else
						{
							return;
						}
					}
					else
					{
						throw new RuntimeException("Seek Direction " + mDirection.name() + " not supported");
					}

					// Loading a neighbouring group puts its page list into the page-list cache; a
					// step forward lands on its first page, a step back on its last.
					if (position < 0 || position >= curFPageList.size())
					{
						curFPageList = getFormattedPageList(curLineGrp, anchor, mWidth, mHeight);
						if (SearchSeekDirection.NEXT == mDirection)
						{
							position = 0;
						}
						else
						{
							position = curFPageList.size() - 1;
						}
					}

					if (curFPageList.isEmpty())
					{
						return;
					}

					final FormattedPage<LineMeta<Line>> nextOrPrevFormattedPage = curFPageList
							.get(position);
				}
			}
			catch (Throwable t)
			{
				// Any failure, including errors, is rethrown unchecked so it ends this thread
				// rather than being swallowed.
				throw new RuntimeException(t);
			}
			finally
			{
				// Runs on every exit, including early returns, so a job with the same key can
				// start again later.
				mSearchStringList.remove(searchString);
			}
		}
	}

	private final Context mContext;
	private final TranslationContext mTranslationContext;
	private final Handler mHandler;
	private final DataSource mDataSrc;
	private final boolean mIsShowHiddenLines;
	private boolean mIsHighlightAnchor = false;
	/**
	 * Index of the shown page within the current line group's page list; only a full curl or an
	 * explicit positioning call changes it.
	 */
	private int mCurrentIndex = 0;
	/**
	 * When false, paging may not cross into another line group (see hasMorePages and isLastPage).
	 */
	private boolean mIsContinuousCurl = true;
	private CurlablePageView mCurlView = null;
	private Font mFont = null;
	/**
	 * The shared cursor over line groups; mIterator.get() is the group whose pages are shown.
	 */
	private final LineGroupIterator mIterator;

	private final float LEFT_PADDING;
	private final float RIGHT_PADDING;
	private final float BOTTOM_PADDING;
	private final float TOP_PADDING;
	public final int PADDING_X_FOR_PAGE_INDEX_LINE;
	private final float HEADER_HEIGHT;

	/**
	 * Paddings are given in dp and turned into pixels once, with a floor so they never drop below
	 * about 2 px (1.33 px at the top); e.g. at a density of 1.5, 2 dp becomes 3 px, while at 0.75
	 * it would be 1.5 px and is raised to 2.
	 */
	public ContinuousBitmapProvider(final Context context, final TranslationContext translationContext,
			final Handler handler, final boolean isHighlightAnchor, final DataSource dataSrc,
			final LineGroupIterator iterator)
	{
		this.mContext = context;
		this.mTranslationContext = translationContext;
		this.mHandler = handler;
		this.mDataSrc = dataSrc;
		this.mIsHighlightAnchor = isHighlightAnchor;
		mIterator = iterator;
		mIsShowHiddenLines = false;

		LEFT_PADDING = Math.max(2.0f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics()));
		RIGHT_PADDING = Math
				.max(2.0f,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources()
								.getDisplayMetrics()));
		BOTTOM_PADDING = Math.max(2.0f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext
				.getResources().getDisplayMetrics()));
		TOP_PADDING = Math.max(1.33333f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.33333f,
				mContext.getResources().getDisplayMetrics()));
		PADDING_X_FOR_PAGE_INDEX_LINE = Math.max(2, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, mContext.getResources().getDisplayMetrics())));
		// Header band height in pixels, passed to PageFormatter rounded to the nearest integer.
		HEADER_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.33333f, mContext.getResources()
				.getDisplayMetrics());
	}

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * Builds the cache key for a page list (page index null) or for one page bitmap.
	 */
	private String getKey(final String lineGrpId, final String fmtdPageIndex, final DataSource dataSrc,
			final LineGroupIterator.IterationType iterationType)
	{
		// Both shabad-wise iteration types map to one suffix, so they share cached entries; e.g.
		// group "7", page index null gives "SHABADWISE$<source name>$7$".
		final String iterTypeSuffix = LineGroupIterator.IterationType.SHABAD_WISE_ID == iterationType
				|| LineGroupIterator.IterationType.SHABAD_WISE_INDEX == iterationType ? "SHABADWISE" : iterationType
				.name();
		return iterTypeSuffix + "$" + dataSrc.name() + "$" + lineGrpId + "$" + (fmtdPageIndex == null ? "" : fmtdPageIndex);
	}

	/**
	 * Returns the pages of a line group at the given size, from the page-list cache when present,
	 * otherwise by formatting and caching them. An empty group yields a new empty list that is not
	 * cached.
	 */
	private List<FormattedPage<LineMeta<Line>>> getFormattedPageList(final LineGroup<? extends Line> lineGroup,
			final Line anchor, final int width, final int height)
	{
		List<FormattedPage<LineMeta<Line>>> fpageList = null;
		// if lineGroup is empty, an empty collection is returned.
		if (lineGroup.getLineCount() > 0)
		{
			final String cacheKey = getKey(lineGroup.getId(), null, mDataSrc, mIterator.getIteratorType());
			final GurbaniSearchApplication application = (GurbaniSearchApplication) getContext().getApplicationContext();
			final CachePool<String, List<FormattedPage<LineMeta<Line>>>> fPageCache = application.getFPageListCache();

			boolean retry = true;
			// The cache key holds no width or height, so a cached list stays in use until the
			// cache is evicted, even if the page size has changed.
			fpageList = fPageCache.get(cacheKey);

			if (fpageList == null)
			{
				final Theme theme = application.getAppearanceTheme();
				// The formatter is built once and reused across retries, so each retry sees the
				// scaled fonts of the same theme object.
				final PageFormatter pageFormatter = new PageFormatter(getContext(), mTranslationContext, theme, width,
						height, (int) LEFT_PADDING, (int) RIGHT_PADDING, (int) TOP_PADDING, (int) BOTTOM_PADDING,
						(int) (HEADER_HEIGHT + 0.5f), Paint.Align.CENTER, mIsShowHiddenLines);
				// Repeats until formatting succeeds or the font scale is no longer above 1.0, at
				// which point the exception is rethrown.
				while (retry)
				{
					try
					{
						fpageList = pageFormatter.getFormattedPages(lineGroup, anchor);
						fPageCache.putIfAbsent(cacheKey, fpageList);
						retry = false;
					}
					catch (TooBigLineException tblE)
					{
						if ((theme.getFontScale()) > 1.0f)
						{
							// Reduce scaleFactor by 30% and retry.
							final float scaleFactor = theme.getFontScale() * 0.70f;
							// The new scale is 70% of the current one, e.g. 2.0 becomes 1.4; it
							// changes the application theme, so the smaller fonts stay for later
							// pages too.
							theme.scaleOtherFontsWithRespectToPrimaryFonts(scaleFactor);
							if (mHandler != null)
							{
								// The toast is posted to the handler rather than shown here, since
								// this method also runs on BitmapCacheThread; with no handler the
								// user is not told.
								mHandler.post(() -> Toast.makeText(
										getContext(),
										"Font Scale: " + application.getFontScale()
												+ "is too large for the font size, Setting it to: " + scaleFactor
												+ " for this session", Toast.LENGTH_LONG).show());
							}
						}
						else
						{
							// At scale 1.0 or below there is nothing left to shrink, so the
							// failure goes to the caller.
							retry = false;
							throw tblE;
						}
					}
				}
			}
		}

		// Callers always get a list, never null.
		return fpageList == null ? new ArrayList<FormattedPage<LineMeta<Line>>>() : fpageList;
	}

	/**
	 * Returns -1 when there is no anchor or the page size is not known yet; otherwise the index of
	 * the first page flagged as holding the anchor.
	 */
	@Override
	public int indexOfAnchor()
	{
		final Line anchor = getAnchor();
		if (anchor == null)
		{
			return -1;
		}

		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return -1;
		}

		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		int idx = -1;

		for (final FormattedPage<LineMeta<Line>> fPage : fPageList)
		{
			idx++;
			if (fPage.hasAnchor())
			{
				break;
			}
		}
		return idx;
	}

	@Override
	public Line getAnchor()
	{
		return mIterator.getAnchor();
	}

	/**
	 * Scans pages from last to first, so a line split over several pages gives the index of the
	 * last page that holds part of it; -1 if no page has it.
	 */
	@Override
	public int indexOfLine(final long lineId)
	{
		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return -1;
		}

		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		for (int i = fPageList.size() - 1; i >= 0; --i)
		{
			List<FormattedLine<LineMeta<Line>>> fLines = fPageList.get(i).getLines();
			for (FormattedLine<LineMeta<Line>> fLine : fLines)
			{
				Line line = FormattedLine.getParentLine(fLine);
				if (line.getLineId() == lineId)
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Finds the page on which a given piece of a line's formatted text appears; empty text falls
	 * back to indexOfLine.
	 */
	@Override
	public int indexOfFormattedLine(final long lineId, CharSequence formattedLineText)
	{
		if ("".contentEquals(formattedLineText))
		{
			return indexOfLine(lineId);
		}

		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return -1;
		}

		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		int idx = -1;
		boolean found = false;
		String foundText = "";

		// The outer loop ends once found is set, either by a match or by running past the line's
		// last formatted piece.
		for (int i = 0, len = fPageList.size(); i < len && !found; ++i)
		{
			List<FormattedLine<LineMeta<Line>>> fLineList = fPageList.get(i).getLines();
			for (FormattedLine<LineMeta<Line>> fLine : fLineList)
			{
				Line line = FormattedLine.getParentLine(fLine);
				if (line.getLineId() == lineId)
				{
					if (-1 == idx)
					{
						idx = i;
					}

					// Pieces of the line are joined in order, so text that wraps across formatted
					// lines or pages is still matched; e.g. a line split over pages 2 and 3 whose
					// searched text spans the break returns 3.
					foundText += fLine.getContent();
					if (foundText.contains(formattedLineText))
					{
						found = true;
						idx = i; // Confirm that idx is set correctly.
						break;
					}
				}
				else if (-1 != idx)
				{
					// For this lineId, all the formatted lines were exhausted.
					// Text was probably not found.
					found = true;
					break;
				}
			}
		}

		return idx;
	}

	@Override
	public int indexOfLine(final Line line)
	{
		return indexOfLine(line.getLineId());
	}

	/**
	 * Looks only in the current line group, by id; null if the view is not set or no line matches.
	 */
	@Override
	public Line getLine(final long lineId)
	{
		if (mCurlView == null)
		{
			return null;
		}

		final Collection<? extends Line> lines = mIterator.get().getLines();
		for (Line line : lines)
		{
			if (line.getLineId() == lineId)
			{
				return line;
			}
		}

		return null;
	}

	/**
	 * Returns the distinct parent lines drawn on a page, in first-seen order, since one line may
	 * be split into several formatted lines; null for an unset view, unknown page size or
	 * out-of-range index.
	 */
	@Override
	public List<Line> getLinesInPage(final int pageIndex)
	{
		if (null == mCurlView)
		{
			return null;
		}

		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return null;
		}

		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		final int numPagesInLines = fPageList.size();

		if (pageIndex < 0 || pageIndex >= numPagesInLines)
		{
			return null;
		}

		final List<FormattedLine<LineMeta<Line>>> fLineList = fPageList.get(pageIndex).getLines();
		final List<Line> lineList = new ArrayList<Line>(fLineList.size());
		for (FormattedLine<LineMeta<Line>> fLine : fLineList)
		{
			Line parentLine = FormattedLine.getParentLine(fLine);
			if (!lineList.contains(parentLine))
			{
				lineList.add(parentLine);
			}
		}

		return lineList;
	}

	@Override
	public Line getLastLineInCurrentVisiblePage()
	{
		return getLastLineInPage(mCurrentIndex);
	}

	/**
	 * Parent line of the bottom formatted line of the given page in the current group, or null on
	 * the same conditions as getLinesInPage or when the page has no lines.
	 */
	public Line getLastLineInPage(final int pageIndex)
	{
		if (null == mCurlView)
		{
			return null;
		}

		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return null;
		}

		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		final int numPagesInLines = fPageList.size();

		if (pageIndex < 0 || pageIndex >= numPagesInLines)
		{
			return null;
		}

		final List<FormattedLine<LineMeta<Line>>> fLineList = fPageList.get(pageIndex).getLines();
		final int numLines = fLineList.size();

		if (numLines <= 0)
		{
			return null;
		}

		return FormattedLine.getParentLine(fLineList.get(numLines - 1));
	}

	@Override
	public Line getTopLineInCurrentVisiblePage()
	{
		return getTopLineInPage(mCurrentIndex);
	}

	public Line getTopLineInPage(final int pageIndex)
	{
		final FormattedLine<LineMeta<Line>> formattedLine = getTopFormattedLineInPage(pageIndex);
		return (formattedLine != null) ? FormattedLine.getParentLine(formattedLine) : null;
	}

	/**
	 * First formatted line of the given page, or null when the view or its size is not ready, the
	 * index is out of range, or the page is empty.
	 */
	public FormattedLine<LineMeta<Line>> getTopFormattedLineInPage(final int pageIndex)
	{
		if (null == mCurlView)
		{
			return null;
		}

		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return null;
		}

		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		final int numPagesInLines = fPageList.size();

		if (pageIndex < 0 || pageIndex >= numPagesInLines)
		{
			return null;
		}

		final List<FormattedLine<LineMeta<Line>>> fLineList = fPageList.get(pageIndex).getLines();
		final int numLines = fLineList.size();
		if (numLines <= 0)
		{
			return null;
		}

		return fLineList.get(0);
	}

	@Override
	public FormattedLine<LineMeta<Line>> getTopFormattedLineInCurrentVisiblePage()
	{
		return getTopFormattedLineInPage(mCurrentIndex);
	}

	/**
	 * Moves from a page of a group by delta pages, loading neighbouring groups through the given
	 * iterator as needed; the iterator is moved, so callers pass a copy when the move must not
	 * stick. A delta of 0 returns the input unchanged.
	 */
	private PageListPositionHolder positionCurrentPageList(final List<FormattedPage<LineMeta<Line>>> fPageListIn,
			final int currentIndexIn, final int delta, final int width, final int height,
			final LineGroupIterator lineGrpIterator)
	{
		PageListPositionHolder holder = new PageListPositionHolder();
		holder._pageList = fPageListIn;
		holder._currentPosition = currentIndexIn;

		// Number of Pages Left in Current PageList
		int numRightChunks = holder._pageList.size() - holder._currentPosition - 1;

		if (delta < 0)
		{
			final int numPagesGoingLeft = Math.abs(delta);
			// Starts with the pages to the left inside the current list; each previous group
			// loaded adds all of its pages. E.g. position 1, delta -3, a previous group of 4
			// pages: 1 + 4 = 5, and the result is position 5 - 3 = 2 of that group.
			int pagingLeftSoFar = holder._currentPosition;

			while ((pagingLeftSoFar < numPagesGoingLeft) && lineGrpIterator.hasPrev())
			{
				holder._pageList = getFormattedPageList(lineGrpIterator.prev(false, LineGroupIterator.AsyncProcessingType.NONE),
						lineGrpIterator.getAnchor(), width, height);
				pagingLeftSoFar += holder._pageList.size();
			}

			// Too few pages before: stop on the first page of the earliest group reached.
			if (pagingLeftSoFar < numPagesGoingLeft)
			{
				holder._currentPosition = 0;
			}
			else
			{
				holder._currentPosition = pagingLeftSoFar - numPagesGoingLeft;
			}
		}
		else if (delta > 0)
		{
			// E.g. 3 pages at position 1 (1 on the right), delta 4, a next group of 5 pages: 1 + 5
			// = 6, and the result is 5 - 1 - (6 - 4) = 2 of that group.
			int pagingRightSoFar = numRightChunks;

			while (pagingRightSoFar < delta && lineGrpIterator.hasNext())
			{
				holder._pageList = getFormattedPageList(lineGrpIterator.next(false, LineGroupIterator.AsyncProcessingType.NONE),
						lineGrpIterator.getAnchor(), width, height);
				pagingRightSoFar += holder._pageList.size();
			}

			// Too few pages after: stop on the last page of the furthest group reached.
			if (pagingRightSoFar < delta)
			{
				holder._currentPosition = holder._pageList.size() - 1;
			}
			else
			{
				holder._currentPosition = holder._pageList.size() - 1 - (pagingRightSoFar - delta);
			}
		}

		return holder;
	}

	/**
	 * Returns the bitmap for the page delta pages away from the current one. A partial curl works
	 * on an iterator copy and leaves the current group and index alone; a full curl moves the
	 * shared iterator and stores the new index. A background warm-up is then started for the page
	 * one beyond, in the direction of travel.
	 */
	@Override
	public RecyclingBitmapDrawable getBitmap(final int delta, final boolean isPartialCurl)
	{
		if (mCurlView == null)
		{
			return null;
		}

		// Unlike most queries here, a missing page size is an error in this method, not a null
		// result.
		final Pair<Integer, Integer> dimensions = mCurlView.getPageDimension();
		if (dimensions == null)
		{
			throw new NullPointerException("CurlView dimensions not yet initialized");
		}

		final int width = dimensions.first;
		final int height = dimensions.second;
		final GurbaniSearchApplication application = (GurbaniSearchApplication) getContext().getApplicationContext();
		final Theme theme = application.getAppearanceTheme();
		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPageList(mIterator.get(),
				mIterator.getAnchor(), width, height);

		int curFPosition = mCurrentIndex;
		final RecyclingBitmapDrawable bitmap;
		final LineGroupIterator lineGrpIterator = isPartialCurl ? mIterator.deepCopy() : mIterator;
		final PageListPositionHolder holder = positionCurrentPageList(fPageList, curFPosition, delta, width, height,
				lineGrpIterator);
		final List<FormattedPage<LineMeta<Line>>> finalFPageList = holder._pageList;
		curFPosition = holder._currentPosition;

		// An empty result list happens when the group has no lines; a placeholder page is drawn in
		// its place.
		if (finalFPageList.size() > 0 && curFPosition < finalFPageList.size())
		{
			bitmap = getBitmap(theme, mCurlView, finalFPageList.get(curFPosition), finalFPageList.size(), true, false);
		}
		else
		{
			// There are no lines to show from this line group.
			final Context context = getContext();
			final Resources r = context.getResources();
			bitmap = createBitmap(theme, mCurlView, width, height, null);
			final Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap.getBitmap());

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics()));
			paint.setColor(Color.LTGRAY);
			paint.setTypeface(Typeface.DEFAULT);
			Path oval = new Path();
			int minDimension = Math.min(width - 40, height - 40);
			oval.addArc(new RectF((width - minDimension) / 2, (height - minDimension) / 2, minDimension,
					minDimension), 180, 180);
			// The message is drawn along the upper half of an arc sized from the smaller page side
			// less 40 px.
			canvas.drawTextOnPath("No Data To Show", oval, 0, 0, paint);
		}

		// Warm the next page only when moving forward and a next page exists here or in a
		// following group.
		if ((curFPosition < (finalFPageList.size() - 1) || lineGrpIterator.hasNext()) && delta > 0)
		{
			// On the group's last page the warm-up must start from the next group, so its thread
			// is given no page list and a start of -1.
			if (curFPosition == finalFPageList.size() - 1)
			{
				// we need to warm the bitmap cache for the next Offset,
				// in advance, so that the user does not get a delay
				if (lineGrpIterator.hasNext())
				{
					final LineGroup<? extends Line> nextLine = lineGrpIterator.next(true,
							LineGroupIterator.AsyncProcessingType.NEXT);
					final BitmapCacheThread cacheThread = new BitmapCacheThread(theme, mCurlView, null, -1, nextLine,
							lineGrpIterator.getAnchor(nextLine), width, height, mDataSrc, SearchSeekDirection.NEXT,
							false);
					cacheThread.start();
				}
			}
			else
			{
				// we need to warm bitmap cache for the next page in line
				final BitmapCacheThread cacheThread = new BitmapCacheThread(theme, mCurlView, finalFPageList,
						(curFPosition + 1), lineGrpIterator.get(), lineGrpIterator.getAnchor(), width, height,
						mDataSrc, SearchSeekDirection.NEXT, false);
				cacheThread.start();
			}
		}

		// Same as above for backward moves: warm the previous page or, from the first page, the
		// previous group.
		if ((curFPosition > 0 || lineGrpIterator.hasPrev()) && delta < 0)
		{
			if (curFPosition == 0)
			{
				// we need to warm bitmap cache for the previous offset
				if (lineGrpIterator.hasPrev())
				{
					final LineGroup<? extends Line> prevLine = lineGrpIterator.prev(true,
							LineGroupIterator.AsyncProcessingType.PREV);
					final BitmapCacheThread cacheThread = new BitmapCacheThread(theme, mCurlView, null, -1, prevLine,
							lineGrpIterator.getAnchor(prevLine), width, height, mDataSrc, SearchSeekDirection.PREV,
							false);
					cacheThread.start();
				}
			}
			else
			{
				// we need to warm the cache for the previous page in line
				final BitmapCacheThread cacheThread = new BitmapCacheThread(theme, mCurlView, finalFPageList,
						(curFPosition - 1), lineGrpIterator.get(), lineGrpIterator.getAnchor(), width, height,
						mDataSrc, SearchSeekDirection.PREV, false);
				cacheThread.start();
			}
		}

		// Only a full curl commits the index; a partial curl is a preview.
		if (!isPartialCurl)
		{
			mCurrentIndex = curFPosition;
		}

		return bitmap;
	}

	/**
	 * Clears every application cache, not only the drawing caches; also used on out-of-memory.
	 */
	public void invalidateCache()
	{
		final GurbaniSearchApplication application = (GurbaniSearchApplication) getContext().getApplicationContext();
		application.clearCache();
	}

	/**
	 * Drops cached page lists and page bitmaps so both are rebuilt on the next request, e.g. after
	 * a theme change.
	 */
	@Override
	public void invalidateDrawingCache()
	{
		final GurbaniSearchApplication application = (GurbaniSearchApplication) getContext().getApplicationContext();
		application.getFPageListCache().evictAll();
		application.getBitmapCache().evictAll();
	}

	/**
	 * Makes a page-sized bitmap filled with the theme background. With no config given, one is
	 * chosen from the view: RGB_565 when its background is opaque or a drawing-cache background
	 * colour is set, ARGB_4444 at low drawing-cache quality, ARGB_8888 otherwise.
	 */
	private RecyclingBitmapDrawable createBitmap(final Theme theme, final View view, final int width, final int height,
			final Bitmap.Config config)
	{
		Bitmap.Config pconfig = config;

		if (pconfig == null)
		{
			int quality = view.getDrawingCacheQuality();
			final Drawable bg = view.getBackground();
			if (view.getDrawingCacheBackgroundColor() != 0 || (bg != null && bg.getOpacity() == PixelFormat.OPAQUE))
			{
				pconfig = Bitmap.Config.RGB_565;
			}
			else
			{
				if (quality != View.DRAWING_CACHE_QUALITY_LOW)
				{
					pconfig = Bitmap.Config.ARGB_8888;
				}
				else
				{
					pconfig = Bitmap.Config.ARGB_4444;
				}
			}
		}

		final Bitmap bitmap = Bitmap.createBitmap(width, height, pconfig);
		bitmap.eraseColor(theme.getIntBackgroundColor());

		return new RecyclingBitmapDrawable(getContext().getResources(), bitmap, true);
	}

	/**
	 * Header text for a page: a fixed prefix plus the page number of the page's first line, or
	 * null when the page is empty or that line has no page number.
	 */
	private String getHeaderPrefix(final FormattedPage<LineMeta<Line>> formattedPage)
	{
		final List<FormattedLine<LineMeta<Line>>> fLines = formattedPage.getLines();
		if (fLines.size() > 0)
		{
			Line firstLine = FormattedLine.getParentLine(fLines.get(0));
			if (firstLine instanceof AbstractSearchableTranslatableLine)
			{
				return "AMg:" + ((AbstractSearchableTranslatableLine) firstLine).getPageNumber();
			}
		}

		return null;
	}

	/**
	 * Caching logic
	 */

	private RecyclingBitmapDrawable getBitmap(final Theme theme, final CurlablePageView curlView,
			final FormattedPage<LineMeta<Line>> formattedPage, final int pagesInLines, final boolean retryOnOutOfMemory,
			final boolean useCache)
	{

		// Draws one formatted page: header, then each formatted line with anchor highlight,
		// assist-mode colouring or vishraam colouring. When useCache is set, a cached bitmap that
		// is not recycled is returned as is, and a new one is stored under the group id and page
		// index.
		final GurbaniSearchApplication application = (GurbaniSearchApplication) getContext().getApplicationContext();
		final CachePool<String, RecyclingBitmapDrawable> bitmapCache = application.getBitmapCache();
		final Canvas canvas = new Canvas();
		final String cacheKey = getKey(formattedPage.getParentLineGroupId(),
				Long.toString(formattedPage.getPageIndex()), mDataSrc, mIterator.getIteratorType());

		if (useCache)
		{
			final RecyclingBitmapDrawable drawingCache = bitmapCache.get(cacheKey);
			if (drawingCache != null)
			{
				// A recycled bitmap can't be drawn, so it is treated as a miss and redrawn.
				if (!drawingCache.getBitmap().isRecycled())
				{
					return drawingCache;
				}
			}
		}

		try
		{
			final int pageWidth = formattedPage.getWidth();
			final int pageHeight = formattedPage.getHeight();
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			// A fixed config is passed, so the view-based choice in createBitmap is skipped here.
			final RecyclingBitmapDrawable drawingCache = createBitmap(theme, curlView, pageWidth, pageHeight, config);
			final Bitmap bitmap = drawingCache.getBitmap();
			canvas.setBitmap(bitmap);

			final Resources res = getContext().getResources();
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(formattedPage.getHeaderTextHeight());
			if (bitmap.getConfig() != config)
			{
				paint.setDither(true);
			}

			// Header stuff
			if (!theme.isCustomTheme())
			{
				paint.setColor(Color.LTGRAY);
			}
			else
			{
				paint.setColor(ColorUtils.getInvertedColor(theme.getIntBackgroundColor()));
			}

			// The header font is loaded on first use and kept for later pages.
			if (null == mFont)
			{
				mFont = new Font(mContext, "fonts/amrlipi_.ttf");
			}

			paint.setTypeface(mFont.getTypeface());

			final String headerPrefix = getHeaderPrefix(formattedPage);
			// The prefix is drawn at the top left only when paging by page iterator.
			if (null != headerPrefix && mIterator instanceof PageIterator)
			{
				final Rect bounds = new Rect();
				paint.getTextBounds(headerPrefix, 0, headerPrefix.length(), bounds);
				Paint.FontMetricsInt fm = paint.getFontMetricsInt();
				int left = PADDING_X_FOR_PAGE_INDEX_LINE;
				int top = formattedPage.getTopPadding() + Math.abs(fm.top);
				int adjustedLeft = PageFormatter.getLeftForAlignment(Paint.Align.CENTER, new Rect(left, top, left
						+ bounds.width(), top + bounds.height()));
				canvas.drawText(headerPrefix, 0, headerPrefix.length(), adjustedLeft, top, paint);
			}

			// Page number text, e.g. page index 3 of 10 pages gives "3/10", drawn at the top
			// right.
			final String pageNumberString = formattedPage.getPageIndex() + "/" + Long.toString(pagesInLines);
			paint.setTypeface(Typeface.DEFAULT);

			final Rect bounds = new Rect();
			paint.getTextBounds(pageNumberString, 0, pageNumberString.length(), bounds);
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			int left = formattedPage.getWidth() - (PADDING_X_FOR_PAGE_INDEX_LINE + bounds.width());
			int top = formattedPage.getTopPadding() + Math.abs(fm.top);

			int adjustedLeft = PageFormatter.getLeftForAlignment(Paint.Align.CENTER, new Rect(left, top, left
					+ bounds.width(), top + bounds.height()));
			canvas.drawText(pageNumberString, 0, pageNumberString.length(), adjustedLeft, top, paint);

			// Base Gurmukhi size; each line's own paint attributes below replace it.
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, theme.getGurmukhiFontSize(),
					res.getDisplayMetrics()));
			final List<FormattedLine<LineMeta<Line>>> fLines = formattedPage.getLines();

			long lastLineId = -1;
			// Start colour for the next assist-mode chunk; it carries across formatted lines of
			// one parent line so alternation runs on when a line wraps.
			boolean reset = true;

			for (int fldx = 0; fldx < fLines.size(); fldx++)
			{

				FormattedLine<LineMeta<Line>> formattedLine = fLines.get(fldx);
				Line parentLine = FormattedLine.getParentLine(formattedLine);
				FormattedLine.ContentType contentType = FormattedLine.getContentType(formattedLine);

				// Sets the line's colour and typeface; the flags, skew, alignment and size set
				// further down override the matching settings, while the colour stays.
				if (parentLine instanceof KoshLine)
				{
					PageFormatter.preparePaintForKoshLine(mContext, theme, paint, (KoshLine) parentLine);
				}
				else
				{
					PageFormatter.preparePaintForContent(mContext, theme, paint, contentType,
							FormattedLine.getTagType(formattedLine), formattedLine.getPaintAttributes().mAlign);
				}

				if (mIsShowHiddenLines)
				{
					if (!parentLine.isVisible())
					{
						paint.setColor(mContext.getResources().getColor(R.color.holo_red_dark));
					}
				}

				// Fills behind an anchor line; if the next formatted line is also an anchor, the
				// fill reaches that line's bottom so the gap between them is covered too.
				if (formattedLine.isAnchor() && mIsHighlightAnchor)
				{
					final float lineTop = formattedLine.getLineTopY();
					final float width = formattedPage.getWidth();
					final float bottom;
					if (fldx + 1 < fLines.size() && fLines.get(fldx + 1).isAnchor())
					{
						bottom = fLines.get(fldx + 1).getLineBottomY();
					}
					else
					{
						bottom = formattedLine.getLineBottomY();
					}

					final RectF anchorRectangle = new RectF(0, lineTop, width, bottom);
					// Style and colour are saved and restored so the text is not drawn in the
					// highlight fill.
					final Paint.Style origStyle = paint.getStyle();
					final int origColor = paint.getColor();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(theme.getIntHighlightBackgroundColor());
					canvas.drawRect(anchorRectangle, paint);
					paint.setStyle(origStyle);
					paint.setColor(origColor);
				}

				PaintAttributes pa = formattedLine.getPaintAttributes();
				paint.setFlags(pa.mPaintFlags);
				paint.setTextSkewX(pa.mPaintTextSkew);
				paint.setTextAlign(pa.mAlign);
				paint.setTextSize(pa.mPaintTextSize);

				// In larivaar assist mode, Gurmukhi text is split into chunks drawn in alternating
				// colours.
				if (application.isLarivaarTextEnabled() && FormattedLine.ContentType.GURMUKHI == contentType
						&& application.isAssistModeEnabled())
				{
					long lineId = parentLine.getLineId();
					// A new parent line starts again from the primary colour.
					if (lineId != lastLineId)
					{
						lastLineId = lineId;
						reset = true;
					}

					final CharSequence[] subChunks = StringUtils.tokenizeOnZLSP(formattedLine.getContent());
					float startXCoordinate = formattedLine.getOriginX();
					final float startYCoordinate = formattedLine.getOriginY();
					// Chunks are drawn left-aligned at an advancing x, so the start is shifted to
					// keep the line's alignment; e.g. origin 200 and width 100 centred start at
					// 150.
					float totalWidth = paint.measureText(formattedLine.getContent().toString());
					if (Paint.Align.CENTER == pa.mAlign)
					{
						startXCoordinate -= (totalWidth / 2);
					}
					else if (Paint.Align.RIGHT == pa.mAlign)
					{
						startXCoordinate -= totalWidth;
					}

					paint.setTextAlign(Paint.Align.LEFT);
					final TagType tagType = FormattedLine.getTagType(formattedLine);
					int gColor2 = theme.getIntGurmukhiFontColor();
					if (TagType.H1 == tagType)
					{
						gColor2 = theme.getIntGurmukhiH1FontColor();
					}
					else if (TagType.H2 == tagType)
					{
						gColor2 = theme.getIntGurmukhiH2FontColor();
					}
					else if (TagType.H3 == tagType)
					{
						gColor2 = theme.getIntGurmukhiH3FontColor();
					}

					int bgColor = theme.getIntBackgroundColor();
					if (formattedLine.isAnchor() && mIsHighlightAnchor)
					{
						bgColor = theme.getIntHighlightBackgroundColor();
					}

					// Second colour is worked out against the actual background, which is the
					// highlight colour on anchor lines.
					int alternateColor = SlidingMenuFragment.getAssistColor(gColor2, bgColor,
							application.getAssistModeColorIndex());

					boolean colorSwap = reset;
					for (final CharSequence subChunk : subChunks)
					{
						if (colorSwap)
						{
							paint.setColor(gColor2);
						}
						else
						{
							paint.setColor(alternateColor);
						}

						colorSwap = !colorSwap;
						canvas.drawText(subChunk, 0, subChunk.length(), startXCoordinate, startYCoordinate, paint);
						startXCoordinate += paint.measureText(subChunk.toString());
					}

					// E.g. 3 chunks drawn primary, alternate, primary leave colorSwap false, so
					// the next wrapped piece of the same line starts with the alternate colour.
					reset = colorSwap;
				}
				else
				{
					final CharSequence chunk = formattedLine.getContent();
					float startXCoordinate = formattedLine.getOriginX();

					// Index up to which the chunk has been drawn; stays 0 when there are no
					// vishraams, so the whole line is drawn below with its own alignment.
					int lastPos = 0;
					ArrayList<Vishraam> vishraams = formattedLine.getVishraams();

					if (vishraams != null && vishraams.size() > 0)
					{
						final int longVishraamColor = theme.getIntLongVishraamColor();
						final int shortVishraamColor = theme.getIntShortVishraamColor();
						final int originalColor = paint.getColor();
						// Pieces are drawn left-aligned at an advancing x, so the start X is shifted
						// by the total width to keep the line's original alignment.
						final float totalWidth = paint.measureText(chunk, 0, chunk.length());
						if (Paint.Align.CENTER == pa.mAlign)
						{
							startXCoordinate -= (totalWidth / 2);
						}
						else if (Paint.Align.RIGHT == pa.mAlign)
						{
							startXCoordinate -= totalWidth;
						}

						paint.setTextAlign(Paint.Align.LEFT);

						for (final Vishraam vishraam : vishraams)
						{
							// Plain text before the vishraam, in the line's colour.
							if (lastPos < vishraam.mStartIndex)
							{
								paint.setColor(originalColor);
								canvas.drawText(chunk, lastPos, vishraam.mStartIndex, startXCoordinate,
										formattedLine.getOriginY(), paint);
								startXCoordinate += paint.measureText(chunk, lastPos, vishraam.mStartIndex);
							}

							if (Vishraam.VishraamType.LONG == vishraam.mType)
							{
								paint.setColor(longVishraamColor);
							}
							else
							{
								paint.setColor(shortVishraamColor);
							}

							// Vishraam end indices are inclusive, hence the +1; e.g. a vishraam
							// over 3..4 in a 10-character chunk draws 0-3 plain, 3-5 coloured, and
							// leaves 5-10 for the tail below.
							canvas.drawText(chunk, vishraam.mStartIndex, vishraam.mEndIndex + 1, startXCoordinate,
									formattedLine.getOriginY(), paint);
							startXCoordinate += paint.measureText(chunk, vishraam.mStartIndex, vishraam.mEndIndex + 1);
							paint.setColor(originalColor);
							lastPos = vishraam.mEndIndex + 1;
						}
					}

					// Draws what follows the last vishraam, or the whole line when there were
					// none.
					if (lastPos < chunk.length())
					{
						canvas.drawText(formattedLine.getContent(), lastPos, chunk.length(), startXCoordinate,
								formattedLine.getOriginY(), paint);
					}
				}
			}

			// putIfAbsent keeps any bitmap another thread stored first; this call still returns
			// its own bitmap.
			if (useCache)
			{
				bitmapCache.putIfAbsent(cacheKey, drawingCache);
			}

			return drawingCache;
		}
		catch (final OutOfMemoryError e)
		{
			// On memory exhaustion all caches are cleared and the page is drawn once more; a
			// second failure is rethrown.
			invalidateCache();
			if (retryOnOutOfMemory)
			{
				return getBitmap(theme, curlView, formattedPage, pagesInLines, false, useCache);
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Number of pages in the current group, or 0 while the page size is unknown.
	 */
	@Override
	public int getPageCountInCurrentLineGroup()
	{
		if (mCurlView.getPageDimension() == null)
		{
			// Page dimensions are not known yet
			return 0;
		}
		else
		{
			return getFormattedPages_().size();
		}
	}

	/**
	 * Pages of the current group at the view's size; throws if the view or its size is not ready.
	 */
	private List<FormattedPage<LineMeta<Line>>> getFormattedPages_()
	{
		return getFormattedPages(mIterator.get(), mIterator.getAnchor());
	}

	private List<FormattedPage<LineMeta<Line>>> getFormattedPages(final LineGroup<? extends Line> lineGroup,
			final Line anchor)
	{
		if (mCurlView == null)
		{
			// This will only be hit if this method is being called before the
			// CurlView is created; That is, too early in the lifecycle of this
			// app activity.
			throw new NullPointerException("CurlView not yet initialized");
		}

		final Pair<Integer, Integer> dimensions = mCurlView.getPageDimension();
		if (dimensions == null)
		{
			throw new NullPointerException("CurlView dimensions not yet initialized");
		}

		return getFormattedPageList(lineGroup, anchor, dimensions.first, dimensions.second);
	}

	/**
	 * Read-only view, since the list is the one held in the shared page-list cache.
	 */
	@Override
	public List<FormattedPage<LineMeta<Line>>> getFormattedPages()
	{
		return Collections.unmodifiableList(getFormattedPages_());
	}

	@Override
	public boolean hasNextLineGroup()
	{
		return mIterator.hasNext();
	}

	@Override
	public boolean hasPreviousLineGroup()
	{
		return mIterator.hasPrev();
	}

	/**
	 * True only for the last page of the current group's list; an empty list has none.
	 */
	private boolean isLastPageOfCurrentLineGroup(final int pageIndex)
	{
		return pageIndex == (getFormattedPages_().size() - 1);
	}

	/**
	 * The last page overall: the group's last page when no further group may be reached, either
	 * because none exists or continuous curl is off.
	 */
	@Override
	public boolean isLastPage(final int pageIndex)
	{
		return isLastPageOfCurrentLineGroup(pageIndex) && (!hasNextLineGroup() || !isContinuousCurl());
	}

	@Override
	public boolean isCurrentPageTheLastPage()
	{
		return (isLastPageOfCurrentLineGroup(mCurrentIndex) && (!hasNextLineGroup() || !isContinuousCurl()));
	}

	/**
	 * Checks whether there are enough pages to move by the given delta.
	 */
	@Override
	public boolean hasMorePages(final int delta)
	{
		// Counts pages ahead without moving anything: later groups are walked on an iterator copy.
		// A delta of 0 is always allowed.
		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPages_();
		if (delta > 0)
		{
			// E.g. 5 pages at index 2 leave 2 on the right, so a delta of 2 fits here and 3 needs
			// the next group.
			int numRightChunks = fPageList.size() - mCurrentIndex - 1;
			if (numRightChunks >= delta)
			{
				// We have enough right pages
				return true;
			}
			else
			{
				// We will need more pages than what we currently have
				if (hasNextLineGroup() && isContinuousCurl())
				{
					// We have a line next, and we are in continuous mode

					final LineGroupIterator lineIterator = mIterator.deepCopy();
					int rightSoFar = numRightChunks;

					// Stops as soon as enough pages are counted, so only as many groups as needed
					// are formatted.
					while (lineIterator.hasNext())
					{
						final LineGroup<? extends Line> nextLine = lineIterator.next(false,
								LineGroupIterator.AsyncProcessingType.NEXT);
						final List<FormattedPage<LineMeta<Line>>> nextFPageList = getFormattedPages(nextLine,
								lineIterator.getAnchor());
						rightSoFar += nextFPageList.size();

						if (rightSoFar >= delta)
						{
							break;
						}
					}

					if (rightSoFar >= delta)
					{
						return true;
					}
				}
			}
		}
		else if (delta < 0)
		{
			final int numPagesGoingLeft = Math.abs(delta);
			// Pages to the left in the current group equal the current index.
			int pagingLeftSoFar = mCurrentIndex;

			if (pagingLeftSoFar >= numPagesGoingLeft)
			{
				// We have enough left pages
				return true;
			}
			else
			{
				// We will need more pages than what we currently have
				if (hasPreviousLineGroup() && isContinuousCurl())
				{
					// We have a line prev, and we are in continuous mode

					final LineGroupIterator lineIterator = mIterator.deepCopy();

					while (lineIterator.hasPrev())
					{
						final LineGroup<? extends Line> previousLine = lineIterator.prev(false,
								LineGroupIterator.AsyncProcessingType.PREV);
						final List<FormattedPage<LineMeta<Line>>> nextFPageList = getFormattedPages(previousLine,
								lineIterator.getAnchor());
						pagingLeftSoFar += nextFPageList.size();
						if (pagingLeftSoFar >= numPagesGoingLeft)
						{
							break;
						}
					}

					if (pagingLeftSoFar >= numPagesGoingLeft)
					{
						return true;
					}
				}
			}
		}
		else
		{
			return true;
		}

		return false;
	}

	/**
	 * Moves the shared iterator to the group holding the line and formats its pages into the
	 * cache; the page index is left as it was.
	 */
	public void positionGivenLine(final Line line)
	{
		getFormattedPages(mIterator.get(line), mIterator.getAnchor());
	}

	/**
	 * Same as positionGivenLine, for a group id.
	 */
	public void positionGivenGroupId(final String id)
	{
		getFormattedPages(mIterator.get(id), mIterator.getAnchor());
	}

	/**
	 * Puts the iterator back at its starting group and formats that group's pages.
	 */
	public void positionHome()
	{
		mIterator.inlineReset();
		getFormattedPages_();
	}

	/**
	 * Moves the iterator to the next group and formats its pages; the page index is not changed.
	 */
	public void positionNext()
	{
		getFormattedPages(mIterator.next(false, LineGroupIterator.AsyncProcessingType.NONE), mIterator.getAnchor());
	}

	public void positionPrevious()
	{
		getFormattedPages(mIterator.prev(false, LineGroupIterator.AsyncProcessingType.NONE), mIterator.getAnchor());
	}

	/**
	 * Must be set before page queries; it gives the page size used for formatting.
	 */
	@Override
	public void setView(final CurlablePageView view)
	{
		mCurlView = view;
	}

	@Override
	public int getCurrentPageIndex()
	{
		if (mCurlView == null)
		{
			// This will only be hit if this method is being called before the
			// CurlView is created; That is, too early in the lifecycle of this
			// app activity.
			throw new NullPointerException("CurlView not yet initialized");
		}

		final Pair<Integer, Integer> dimensions = mCurlView.getPageDimension();
		if (dimensions == null)
		{
			throw new NullPointerException("CurlView dimensions not yet initialized");
		}

		return mCurrentIndex;
	}

	/**
	 * Clamps the index into the current group's pages; e.g. 7 with 5 pages gives 4, and any index
	 * with no pages gives 0.
	 */
	@Override
	public void setCurrentPageIndex(int fileIndex)
	{
		if (mCurlView == null)
		{
			throw new NullPointerException("CurlView not yet initialized");
		}

		if (fileIndex <= 0)
		{
			mCurrentIndex = 0;
		}
		else
		{
			mCurrentIndex = Math.max(0, Math.min(fileIndex, getFormattedPages_().size() - 1));
		}
	}

	/**
	 * Position allows lineGrpIterator to move to the given delta of pages; Note
	 * that pages can move across line groups if current fPageList does not
	 * contain the required number of pages. Whether or not lineGrpIterator
	 * moves across linegroups depends on mIsContinuousCurl.
	 */
	@Override
	public void positionCurrentPage(int delta)
	{
		// Refuses the move when there aren't enough pages, which is also where continuous curl is
		// enforced: positionCurrentPageList itself crosses groups freely.
		boolean hasMorePages = hasMorePages(delta);
		if (!hasMorePages)
		{
			// Curl not allowed.
			return;
		}

		Pair<Integer, Integer> dimensions = mCurlView.getPageDimension();
		final List<FormattedPage<LineMeta<Line>>> fPageList = getFormattedPageList(mIterator.get(),
				mIterator.getAnchor(), dimensions.first, dimensions.second);

		// Uses the shared iterator, so the move to another group sticks together with the new
		// index.
		PageListPositionHolder holder = positionCurrentPageList(fPageList, mCurrentIndex, delta, dimensions.first,
				dimensions.second, mIterator);

		mCurrentIndex = holder._currentPosition;
	}

	private boolean isContinuousCurl()
	{
		return mIsContinuousCurl;
	}

	@Override
	public void setContinuousCurl(final boolean isContinuousCurl)
	{
		this.mIsContinuousCurl = isContinuousCurl;
	}
}
