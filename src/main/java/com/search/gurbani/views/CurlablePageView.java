/*
 * Declares the abstract contract for an OpenGL surface view that shows pages which can be curled,
 * along with the callback types around it. Page bitmaps, line lookups and page positioning come
 * from a BitmapProvider, which subclasses receive through setBitmapProvider or
 * setBitmapProviderAsync. Curl progress, initialization and size changes are reported through
 * observer interfaces registered on the view. The only concrete behaviour forwards the
 * continuous-curl flag to the provider, so a provider has to be in place first.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.search.gurbani.Pair;
import com.search.gurbani.drawable.RecyclingBitmapDrawable;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.format.FormattedPage;
import com.search.gurbani.lucene.Bookmark;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;

import java.util.List;

public abstract class CurlablePageView extends GLSurfaceView {

    public CurlablePageView(Context context) {
        super(context);
    }

    public CurlablePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Source of page content for the view: bitmaps by page index, the lines and formatted pages
     * behind them, and the current page position; setView links it back to the view that draws it.
     */
    public static interface BitmapProvider {
        public RecyclingBitmapDrawable getBitmap(int pageIndex, boolean imageOnly);
        void setView(CurlablePageView imageView);
        // Invalidate the drawing cache
        void invalidateDrawingCache();
        void setCurrentPageIndex(int currentIndex);
        int getPageCountInCurrentLineGroup();
        FormattedLine<FormattedLine.LineMeta<Line>> getTopFormattedLineInCurrentVisiblePage();
        boolean isCurrentPageTheLastPage();
        boolean isLastPage(int page);
        Line getTopLineInCurrentVisiblePage();
        Line getLastLineInCurrentVisiblePage();
        Line getAnchor();
        int indexOfAnchor();
        int getCurrentPageIndex();
        int indexOfLine(final long lineId);
        int indexOfLine(Line line);
        int indexOfFormattedLine(long lineId, CharSequence limitUnicode);
        Line getLine(long lineId);
        List<Line> getLinesInPage(int pageNumber);
        void positionCurrentPage(int pageIndex);
        boolean hasNextLineGroup();
        boolean hasPreviousLineGroup();
        boolean hasMorePages(int numberOfPages);

        // return formatted line items
        List<FormattedPage<FormattedLine.LineMeta<Line>>> getFormattedPages();

        void setContinuousCurl(boolean continuousCurl);
    }

    /**
     * Direction of a curl, passed to PageCurlObserver.onCurlStart; CURL_NONE stands for no curl.
     */
    public static enum CurlTarget {
        CURL_NONE,
        CURL_LEFT,
        CURL_RIGHT
    }

    /**
     * Callback handed to setBitmapProviderAsync; its single method receives the page view.
     */
    public static interface OnExecute {
        public void onPostExecute(CurlablePageView pageView);
    }

    public static interface PageCurlObserver {
        public void onCurlStart(CurlablePageView pageView, CurlTarget targetCurl);
        public void onCurlFinish(CurlablePageView pageView);
    }


    /**
     * Generic over the value carried from onPreInitialized to onPostInitialized, which also gets a
     * status flag; setOnViewInitializedObserver fixes T to BookmarkedLine.
     */
    public interface OnViewInitializedObserver<T> {
        T onPreInitialized();
        void onPostInitialized(T value, boolean initializationStatus);
    }

    /**
     * Has no methods; it is only a type accepted by setSizeChangedObserver.
     */
    public static interface SizeChangedObserver {
    }

    /**
     * Has no methods; it is only a type accepted by setOnLongPressListener.
     */
    public static interface OnLongPressListener {
    }

    public abstract void setBitmapProvider(BitmapProvider provider);

    public abstract  BitmapProvider getBitmapProvider();

    public abstract void setBitmapProviderAsync(BitmapProvider bitmapProvider, OnExecute onExecute);
    abstract public void setCurrentIndex(int currentIndex);
    abstract public void setAnchorPageAsCurrent();
    abstract public boolean setCurrentPageContainingLine(Line line);
    abstract public boolean setCurrentPageContainingBookmark(Bookmark bookmark);
    abstract public Line getTopLineInCurrentVisiblePage();
    abstract public Line getLastLineInCurrentVisiblePage();
    abstract public BookmarkedLine getTopBookmarkedLineInCurrentVisiblePage();
    abstract public boolean isCurrentPageTheLastPage();
    abstract public boolean isOnLastPage(Bookmark bookmark);
    abstract public Pair<Integer, Integer> getPageDimension();
    abstract public RectF getRightPageRectangle();
    abstract public RectF getLeftPageRectangle();
    abstract public boolean isViewSizeInitialized();
    abstract public void setSizeChangedObserver(SizeChangedObserver observer);
    abstract public void setOnViewInitializedObserver(OnViewInitializedObserver<BookmarkedLine> linePosObserver);
    abstract public void setAllowLastPageCurl(boolean allowLastPageCurl);
    abstract public void setRenderLeftPage(boolean renderLeftPage);
    /**
     * Keeps no flag in the view itself: it forwards the value to whatever getBitmapProvider()
     * returns, so the outcome before a provider is set depends on that method.
     */
    public void setContinousCurl(boolean continousCurl) {
        getBitmapProvider().setContinuousCurl(continousCurl);
    }
    abstract public void requestContentLayout(final boolean delayed);

    abstract public void setEnableTouchPressure(boolean touchToSpeed);
    abstract public void setPageCurlObserver(PageCurlObserver pageCurlObserver);
    abstract public void setOnLongPressListener(OnLongPressListener onLongPressListener);
    abstract public void  setMargins(float left, float top, float right, float bottom, float overallHeight);
    abstract public void  setMargins(float left, float top, float right, float bottom);
    abstract public void setAutoMargins(Resources theme, boolean allowAutoMargin);
    public abstract int getViewMode();
}
