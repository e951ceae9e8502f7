package com.search.gurbani.ui.bookmarks;

import com.search.gurbani.lucene.BookmarkedLine;

/**
 * Contract for loading, clearing and saving a reading bookmark, where each save is driven by a
 * ReadingSession.
 */
public interface BookmarkStrategy {

    BookmarkedLine getBookmark();

    void onClearBookmark();

    void onSaveBookmark(ReadingSession session);

}
