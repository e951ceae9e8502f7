package com.search.gurbani.ui.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDao;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.SGGSLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sehaj Paath: a reading is started as a row of SehajPaathDatabase, each sitting is recorded as an
 * entry by SehajPaathBookmarkStrategy, the reading's progress is its last entry's end line, and
 * the reader goes on from that line.
 */
@RunWith(RobolectricTestRunner.class)
public class SehajPaathTest {

    private Context context;
    private SehajPaathDao dao;

    private static BookmarkedLine lineOnAng(long id, String ang) {
        SGGSLine line = AbstractSearchableTranslatableLine.getSGGSLine(id, "gurmukhi " + id, "english " + id, "", "", "",
                "", "", "", "", "", "author", "raag", "" + id, "abc", "" + id, "0", "0", "1", ang);
        return new BookmarkedLine(line, "gurmukhi " + id);
    }

    private SehajPaath start(String title) {
        SehajPaath paath = new SehajPaath(title);
        paath.id = dao.insert(paath);
        return paath;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dao = SehajPaathDatabase.getInstance(context).getSehajPaathDao();
    }

    @Test
    public void startRecordListAndContinue() {
        SehajPaath paath = start("First reading");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        assertNull(strategy.getBookmark());

        ReadingSession sitting = new ReadingSession(lineOnAng(1, "1"));
        sitting.endLine(lineOnAng(250, "12"));
        strategy.onSaveBookmark(sitting);

        SehajPaathWithLastEntry progress = dao.getSehajPaathWithLastEntryBlocking(paath.id);
        assertEquals("First reading", progress.sehajPaath.title);
        assertEquals("12", progress.endLine.pageNumber);
        assertFalse(progress.sehajPaath.isCompleted);

        BookmarkedLine goOnFrom = new SehajPaathBookmarkStrategy(context, progress.sehajPaath).getBookmark();
        assertEquals(250L, goOnFrom.mLine.getLineId());
    }

    @Test
    public void laterSavesOfOneSittingMoveItsEndInsteadOfAddingEntries() {
        SehajPaath paath = start("One sitting");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        ReadingSession sitting = new ReadingSession(lineOnAng(1, "1"));
        sitting.endLine(lineOnAng(20, "2"));
        strategy.onSaveBookmark(sitting);
        long entryId = sitting.getSehajPaathEntryId();

        sitting.endLine(lineOnAng(40, "3"));
        strategy.onSaveBookmark(sitting);

        SehajPaathWithLastEntry progress = dao.getSehajPaathWithLastEntryBlocking(paath.id);
        assertEquals(entryId, progress.lastEntry.id);
        assertEquals("3", progress.endLine.pageNumber);
    }

    @Test
    public void reachingTheLastPageCompletesTheReadingAndReadingOnReopensIt() {
        SehajPaath paath = start("To the end");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        ReadingSession sitting = new ReadingSession(lineOnAng(1, "1430"));
        sitting.onLastPage(true);
        strategy.onSaveBookmark(sitting);
        assertTrue(dao.getSehajPaathBlocking(paath.id).isCompleted);

        ReadingSession again = new ReadingSession(lineOnAng(2, "1"));
        strategy.onSaveBookmark(again);
        assertFalse(dao.getSehajPaathBlocking(paath.id).isCompleted);
    }
}
