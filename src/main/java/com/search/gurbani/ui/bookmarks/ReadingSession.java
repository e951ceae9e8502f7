package com.search.gurbani.ui.bookmarks;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.search.gurbani.lucene.BookmarkedLine;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

/**
 * Mutable, serializable record of one reading stretch: start and end lines, start and end times,
 * an optional Sehaj Paath entry id and a last-page flag. Strategies read it in onSaveBookmark, and
 * SehajPaathBookmarkStrategy writes the entry id back after its first save so that later saves
 * update that entry. Serialization succeeds only if the BookmarkedLine values are serializable
 * too.
 */
public class ReadingSession implements Serializable {

    private BookmarkedLine startLine;
    private BookmarkedLine endLine;
    private Date startTime;
    private Date endTime;
    /**
     * Boxed so that null can mean no entry has been stored yet; it stays null until the first
     * Sehaj Paath save.
     */
    private Long sehajPaathEntryId;
    private boolean isOnLastPage = false;

    public ReadingSession(BookmarkedLine startLine) {
        // start & end begin the same
        this.startLine = startLine;
        this.endLine = startLine;
        this.startTime = Calendar.getInstance().getTime();
        // The end time starts at the same instant as the start time, so a session saved
        // immediately has zero duration.
        this.endTime = this.startTime;
    }

    public void startLine(BookmarkedLine startLine) {
        this.startLine = startLine;
    }

    public void endLine(BookmarkedLine endLine) {
        this.endLine = endLine;
    }

    public void startTime(Date startTime) {
        this.startTime = startTime;
    }

    public void endTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Takes a primitive, so once set the id can never be reset to null through this method.
     */
    public void sehajPaathEntryId(long sehajPaathEntryId) {
        this.sehajPaathEntryId = sehajPaathEntryId;
    }

    public void onLastPage(boolean isOnLastPage) {
        this.isOnLastPage = isOnLastPage;
    }

    public BookmarkedLine getStartLine() {
        return startLine;
    }

    public BookmarkedLine getEndLine() {
        return endLine;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public ZonedDateTime getStartTime() {
        // Converts the stored Date through epoch milliseconds into the device's default time zone.
        // It needs API 26 for java.time and throws NullPointerException if startTime(null) was
        // called.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(startTime.getTime()), ZoneId.systemDefault());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public ZonedDateTime getEndTime() {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(endTime.getTime()), ZoneId.systemDefault());
    }

    public Long getSehajPaathEntryId() {
        return sehajPaathEntryId;
    }

    public boolean isOnLastPage() {
        return isOnLastPage;
    }
}
