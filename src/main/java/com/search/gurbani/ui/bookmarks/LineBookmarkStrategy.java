/*
 * Keeps one last-opened-line bookmark per uniqueId through LineBookmarkDatabaseManager. Saving
 * either removes the bookmark when the session ends on the last page and auto-removal is enabled,
 * or inserts or updates it with the session's end line.
 */
package com.search.gurbani.ui.bookmarks;

import android.content.Context;

import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.BookmarkedLine;

public class LineBookmarkStrategy implements BookmarkStrategy {

    private final LineBookmarkDatabaseManager dbManager;
    private final String uniqueId;
    private final boolean autoRemoveBookmarkOnLastPage;

    public LineBookmarkStrategy(Context context, String uniqueId, boolean autoRemoveBookmarkOnLastPage) {
        dbManager = new LineBookmarkDatabaseManager(context);
        this.uniqueId = uniqueId;
        this.autoRemoveBookmarkOnLastPage = autoRemoveBookmarkOnLastPage;
    }

    @Override
    public BookmarkedLine getBookmark() {
        return dbManager.getBookmarkLine(uniqueId);
    }

    @Override
    public void onClearBookmark() {
        dbManager.removeLastOpenedLineBookmark(uniqueId);
    }

    @Override
    public void onSaveBookmark(ReadingSession session) {
        final BookmarkedLine endLine = session.getEndLine();
        // The removal check comes first, so finishing on the last page with the flag set clears
        // the bookmark instead of storing it.
        if (autoRemoveBookmarkOnLastPage && session.isOnLastPage()) {
            dbManager.removeLastOpenedLineBookmark(uniqueId);
        } else if (!dbManager.checkIfBaniBookmarkedOfTypeLastOpenedPage(uniqueId)) {
            dbManager.addBookmark(uniqueId, endLine);
        } else {
            dbManager.updateLastBookmarkedLine(uniqueId, endLine);
        }

    }
}
