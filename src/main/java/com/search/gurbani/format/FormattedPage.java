/*
 * Holds one laid-out page: the lines to draw, its index within a line group, whether it carries
 * the anchor line, and its size and padding. Dimension getters read through to the PageMetrics
 * passed in, so that argument must be non-null before any of them is called; the line list is kept
 * by reference, not copied.
 */
package com.search.gurbani.format;

import java.util.ArrayList;
import java.util.List;

public class FormattedPage<T> {

    // Id of the line group this page belongs to
    private final String mLineGroupId;

    // Index of the page
    private final long mPageIndex;

    // Lines on this page
    private final List<FormattedLine<T>> mLines;

    private final PageMetrics pageMetrics;

    // Tells whether this page has an anchor
    private final boolean mHasAnchor;

    public FormattedPage(String lineGroupId, long pageIndex, boolean hasAnchor, PageMetrics pageMetrics,
                         List<FormattedLine<T>> content) {
        this.mLineGroupId = lineGroupId;
        this.mPageIndex = pageIndex;
        this.mHasAnchor = hasAnchor;
        // A null content list becomes an empty list so getLines never returns null.
        this.mLines = content == null ? new ArrayList<>() : content;
        this.pageMetrics = pageMetrics;
    }

    public long getPageIndex() {
        return mPageIndex;
    }

    public List<FormattedLine<T>> getLines() {
        return mLines;
    }

    public int getWidth() {
        return pageMetrics.width;
    }

    public int getHeight() {
        return pageMetrics.height;
    }

    public int getHeaderTextHeight() {
        return pageMetrics.headerTextHeight;
    }

    public int getTopPadding() {
        return pageMetrics.topPadding;
    }

    public String getParentLineGroupId() {
        return mLineGroupId;
    }

    public boolean hasAnchor() {
        return mHasAnchor;
    }

    /**
     * Package-private final fields; FormattedPage exposes only width, height, headerTextHeight and
     * topPadding through getters.
     */
    public static class PageMetrics {
        final int width;
        final int height;
        final int headerTextHeight;
        final int leftPadding, rightPadding, topPadding, bottomPadding, headerHeight;

        /**
         * Argument order differs from field declaration: headerHeight comes fourth, before left,
         * right, top and bottom padding.
         */
        public PageMetrics(int width, int height, int headerTextHeight, int headerHeight, int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
            this.width = width;
            this.height = height;
            this.headerTextHeight = headerTextHeight;
            this.leftPadding = leftPadding;
            this.rightPadding = rightPadding;
            this.topPadding = topPadding;
            this.bottomPadding = bottomPadding;
            this.headerHeight = headerHeight;
        }
    }
}
