/*
 * Receives one row of the per-session reading histogram: earliest line time, lines read, and first
 * and last page numbers.
 */
package com.search.gurbani.database.room;

import java.util.Date;

public class HistogramEntry {
    public long frequency;
    public Date time;
    public long startPageNumber;
    public long endPageNumber;

    public long getFrequency() {
        return frequency;
    }


    public Date getTime() {
        return time;
    }

    public long getEndPageNumber() {
        return endPageNumber;
    }
}
