/*
 * Each test builds a BookmarkStrategy through the builder and checks only what getBookmark
 * returns. It is null before any save, the session's end line after a save, and the newer line
 * after a later save. It is null again after onClearBookmark, or after a last-page session when
 * auto-remove is on. All strategies here share the unique id "sggs", and the database manager
 * queried directly with that id sees the same line.
 */
package com.search.gurbani.ui.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.SGGSLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Line bookmarks as the reader keeps them: the strategy the builder makes for a bani stores the
 * line a reading session ended on in the app's line bookmark database and reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class LineBookmarkStrategyTest {

    /**
     * The Robolectric application, shared by the strategies and by the database manager the first
     * test opens itself.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the id and the page number differ between the lines made here; every other field is the
     * same fixed sample text.
     */
    private static SGGSLine line(long id, String pageNumber) {
        return AbstractSearchableTranslatableLine.getSGGSLine(id, "socY soic n hoveI; jy socI lK vwr ]",
                "By thinking, He cannot be reduced to thought.", "sochai soch na hovaee", "", "", "", "", "", "", "",
                "mhlw 1", "jpu", "1", "ssnhjslv", "2", "1", "3", "2", pageNumber);
    }

    /**
     * All strategies get the unique id "sggs", so two built in one test read and write the same
     * stored bookmark; the flag only matters for a session marked as ending on the last page.
     */
    private BookmarkStrategy strategy(boolean autoRemoveOnLastPage) {
        return BookmarkStrategyBuilder.newBuilder()
                .context(context)
                .uniqueId("sggs")
                .autoRemoveBookmarkOnLastPage(autoRemoveOnLastPage)
                .build();
    }

    @Test
    public void bookmarkedLineIsStoredAndReadBack() {
        BookmarkStrategy strategy = strategy(false);
        // The test relies on the database holding no bookmark for "sggs" when it starts, so the
        // first read is null.
        assertNull(strategy.getBookmark());

        strategy.onSaveBookmark(new ReadingSession(new BookmarkedLine(line(5, "2"), "socY soic")));

        BookmarkedLine read = strategy.getBookmark();
        assertNotNull(read);
        assertEquals(5, read.getLineId());
        assertEquals("2", read.getLineGroupId());
        // The formatted content returned is the short text handed to the BookmarkedLine, not the
        // line's full text.
        assertEquals("socY soic", read.getFormattedContent().toString());
        // The database manager answers the same for the bani's id.
        assertEquals(5, new LineBookmarkDatabaseManager(context).getBookmarkLine("sggs").getLineId());
    }

    @Test
    public void laterSessionMovesTheOneBookmarkAndClearRemovesIt() {
        BookmarkStrategy strategy = strategy(false);
        strategy.onSaveBookmark(new ReadingSession(new BookmarkedLine(line(5, "2"), "first")));
        ReadingSession session = new ReadingSession(new BookmarkedLine(line(5, "2"), "first"));
        session.endLine(new BookmarkedLine(line(6, "2"), "second"));
        strategy.onSaveBookmark(session);

        assertEquals(6, strategy.getBookmark().getLineId());

        strategy.onClearBookmark();
        assertNull(strategy.getBookmark());
    }

    @Test
    public void finishingTheLastPageDropsTheBookmarkWhenAutoRemoveIsOn() {
        BookmarkStrategy strategy = strategy(true);
        strategy.onSaveBookmark(new ReadingSession(new BookmarkedLine(line(5, "2"), "first")));
        ReadingSession last = new ReadingSession(new BookmarkedLine(line(9, "3"), "last"));
        last.onLastPage(true);

        strategy.onSaveBookmark(last);

        assertNull(strategy.getBookmark());
    }

    @Test
    public void builderRefusesAReadingBookmarkWithoutItsBani() {
        BookmarkStrategyBuilder builder = BookmarkStrategyBuilder.newBuilder().context(context);
        // The builder has a context but no uniqueId; build must throw, and any RuntimeException
        // subtype passes.
        assertThrows(RuntimeException.class, builder::build);
    }
}
