/*
 * Stores Sehaj Paath progress in the Room SehajPaathDatabase. getBookmark loads the paath with its
 * last entry and rebuilds a BookmarkedLine from the stored end line. onSaveBookmark converts the
 * session's lines into Line entities and, in one transaction, either inserts a new entry and
 * records its id in the session or updates that entry's end line and time. It also sets or clears
 * the paath's completion flag from the session's last-page flag. Only SGGS lines work in either
 * direction: saving casts to SGGSLine, and loading throws for any other lineage. All database
 * calls here are synchronous.
 */
package com.search.gurbani.ui.bookmarks;

import android.annotation.SuppressLint;
import android.content.Context;

import com.search.gurbani.DataSource;
import com.search.gurbani.database.room.Line;
import com.search.gurbani.database.room.LineDao;
import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDao;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathEntry;
import com.search.gurbani.database.room.SehajPaathEntryDao;
import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.SGGSLine;

@SuppressWarnings("ClassCanBeRecord")
public class SehajPaathBookmarkStrategy implements BookmarkStrategy {

    private final Context context;
    private final SehajPaath sehajPaath;

    public SehajPaathBookmarkStrategy(Context context, SehajPaath sehajPaath) {
        this.context = context;
        this.sehajPaath = sehajPaath;
    }

    @SuppressLint("NewApi")
    @Override
    public BookmarkedLine getBookmark() {
        SehajPaathDatabase db = SehajPaathDatabase.getInstance(context);
        SehajPaathDao sehajPaathDao = db.getSehajPaathDao();
        SehajPaathWithLastEntry result = sehajPaathDao.getSehajPaathWithLastEntryBlocking(sehajPaath.id);

        // Null when the paath has no row or no entry yet; callers then get null, meaning there is
        // no bookmark.
        if (result != null && result.endLine != null) {
            return new BookmarkedLine(getLine(result.endLine), result.endLine.formattedLineContent);
        }

        return null;
    }

    @Override
    public void onClearBookmark() {
        // no-op
    }

    /**
     * getStartTime and getEndTime require API 26; this suppression hides that lint check, so
     * callers must already be on API 26 or higher.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSaveBookmark(ReadingSession session) {
        BookmarkedLine start = session.getStartLine();
        BookmarkedLine end = session.getEndLine();
        // If either line is null, nothing is written.
        if (start != null && end != null) {
            final SehajPaathDatabase db = SehajPaathDatabase.getInstance(context);
            final SehajPaathDao sehajPaathDao = db.getSehajPaathDao();
            final SehajPaathEntryDao sehajPaathEntryDao = db.getSehajPaathEntryDao();
            final LineDao lineDao = db.getLineDao();
            // Entities are built before the transaction, so a non-SGGS line fails with
            // ClassCastException before any row is written.
            final Line startLine = getLineEntity(start);
            final Line endLine = getLineEntity(end);

            db.runInTransaction(() -> {
                // On the first save of a session, both lines are inserted as new rows and an entry
                // referencing them is inserted. The entry id is written back into the session so
                // the next save takes the update branch.
                if (session.getSehajPaathEntryId() == null) {
                    startLine.id = lineDao.insert(startLine);
                    endLine.id = lineDao.insert(endLine);

                    SehajPaathEntry entry = new SehajPaathEntry();
                    entry.sehajPaathId = sehajPaath.id;
                    entry.startLineId = startLine.id;
                    entry.startTime = session.getStartTime();
                    entry.endLineId = endLine.id;
                    entry.endTime = session.getEndTime();

                    entry.id = sehajPaathEntryDao.insert(entry);
                    session.sehajPaathEntryId(entry.id);

                } else {
                    // Later saves overwrite the entry's existing end Line row in place by reusing
                    // its id, so the stored start line and start time stay as first saved.
                    SehajPaathEntry entry = sehajPaathEntryDao.getSehajPaathEntryBlocking(sehajPaath.id, session.getSehajPaathEntryId());
                    endLine.id = entry.endLineId;
                    lineDao.update(endLine);

                    entry.endLineId = endLine.id;
                    entry.endTime = session.getEndTime();

                    sehajPaathEntryDao.update(entry);
                }
                // Reaching the last page marks the paath complete with the session end time.
                // Saving away from the last page after completion clears the flag but leaves
                // completionTime unchanged; the paath row is written only when the flag changes or
                // is set.
                if (session.isOnLastPage()) {
                    sehajPaath.completionTime = session.getEndTime();
                    sehajPaath.isCompleted = true;
                    sehajPaathDao.update(sehajPaath);
                } else if (sehajPaath.isCompleted) {
                    sehajPaath.isCompleted = false;
                    sehajPaathDao.update(sehajPaath);
                }
            });
        }
    }

    private Line getLineEntity(BookmarkedLine bookmarkedLine) {
        // The cast requires the bookmarked line to be an SGGSLine.
        SGGSLine sggsLine = (SGGSLine) bookmarkedLine.mLine;
        Line line = new Line(sggsLine.getLineId(), sggsLine.getGroupId(), sggsLine.getFirstChars(),
                sggsLine.getRawContent(), sggsLine.getEngTranslation(), sggsLine.getLineNumber(),
                DataSource.SGGS, sggsLine.getLineLineage());

        line.pageNumber = sggsLine.getPageNumber();
        line.author = sggsLine.getAuthor();
        line.raag = sggsLine.getRaag();
        line.nextShabadId = sggsLine.getNextShabadId();
        line.prevShabadId = sggsLine.getPrevShabadId();
        line.englishTransliteration = sggsLine.getEngTransliteration();
        // Missing translations and teekas are stored as empty strings rather than null; the other
        // fields are copied as they are.
        line.punjabiTeekaBhavArth = checkNull(sggsLine.getPunjabiTeekaBhavArth(), "");
        line.punjabiTeekaShabadArth = checkNull(sggsLine.getPunjabiTeekaShabadArth(), "");
        line.punjabiTranslation = checkNull(sggsLine.getPunjabiTranslation(), "");
        line.faridkotTeeka = checkNull(sggsLine.getFaridkotTeeka(), "");
        line.hindiTeekaBhavArth = checkNull(sggsLine.getHindiTeekaBhavArth(), "");
        line.hindiTeekaShabadArth = checkNull(sggsLine.getHindiTeekaShabadArth(), "");
        line.hindiTranslation = checkNull(sggsLine.getHindiTranslation(), "");
        line.shabadIndex = sggsLine.getShabadIndex();
        // Stored in string form; getBookmark passes this string back as the BookmarkedLine's
        // formatted content.
        line.formattedLineContent = bookmarkedLine.mFormattedLineContent.toString();

        return line;
    }

    private com.search.gurbani.lucene.Line getLine(Line line) {
        // Rebuilds the search-layer line from the stored columns; any other lineage throws a
        // RuntimeException that names the lineage.
        if (LineLineage.SGGS == line.lineLineage) {
            return AbstractSearchableTranslatableLine.getSGGSLine(line.lineId, line.gurmukhiContent,
                    line.englishContent, line.englishTransliteration, line.punjabiTranslation,
                    line.punjabiTeekaBhavArth, line.punjabiTeekaShabadArth, line.faridkotTeeka,
                    line.hindiTranslation, line.hindiTeekaBhavArth, line.hindiTeekaShabadArth,
                    line.author, line.raag, line.lineNumber, line.firstCharacters,
                    line.lineGroupId, line.prevShabadId, line.nextShabadId, line.shabadIndex,
                    line.pageNumber);
        } else {
            throw new RuntimeException("Line Type " + line.lineLineage.name() + " not supported for Sehaj Paath");
        }
    }

    private String checkNull(String check, String replace) {
        return check == null ? replace : check;
    }
}
