package com.search.gurbani.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.time.ZonedDateTime;
import java.util.List;

@Dao
public interface SehajPaathDao {

    /**
     * Returns the new row id; a paath whose id is 0 gets a fresh one.
     */
    @Insert
    long insert(SehajPaath SehajPaath);

    /**
     * Returns how many rows changed, 0 when no row has this id.
     */
    @Update
    int update(SehajPaath SehajPaath);

    /**
     * An id matches the read list only where no digit borders it, so id 1 does not match a list
     * that holds 12. page_number is cast to an integer for MAX.
     * Paaths with no entries are kept by the left joins.
     */
    @Transaction
    @Query("SELECT spp._id, spp.title, spp.description, spp.start_time, MAX(CAST(tr.page_number AS INTEGER)) as highestPageNumberRead " +
            "FROM sehaj_paaths AS spp " +
            "LEFT JOIN sehaj_paath_entries AS spte " +
            "ON spp._id = spte.sehaj_paath_id " +
            "LEFT JOIN lines AS tr " +
            "ON ',' || spte.lines_read_list || ',' GLOB '*[^0-9]' || tr._id || '[^0-9]*' GROUP BY spp._id")
    LiveData<List<SehajPaathWithLastEntry>> getAllSehajPaathsWithLastEntry();

    /**
     * Inner joins keep only a paath with at least one matched line, and MAX without GROUP BY folds
     * all its matches into one row.
     */
    @Transaction
    @Query("SELECT spp._id, spp.title, spp.description, spp.start_time, MAX(tr.page_number) as highestPageNumberRead " +
            "FROM sehaj_paaths AS spp " +
            "INNER JOIN sehaj_paath_entries AS spte " +
            "ON spp._id = spte.sehaj_paath_id " +
            "INNER JOIN lines AS tr " +
            "ON ',' || spte.lines_read_list || ',' GLOB '*[^0-9]' || tr._id || '[^0-9]*' AND spp._id = :id")
    SehajPaathWithLastEntry getSehajPaathWithLastEntryBlocking(long id);

    /**
     * LiveData form of the query above.
     */
    @Transaction
    @Query("SELECT spp._id, spp.title, spp.description, spp.start_time, MAX(tr.page_number) as highestPageNumberRead " +
            "FROM sehaj_paaths AS spp " +
            "INNER JOIN sehaj_paath_entries AS spte " +
            "ON spp._id = spte.sehaj_paath_id " +
            "INNER JOIN lines AS tr " +
            "ON ',' || spte.lines_read_list || ',' GLOB '*[^0-9]' || tr._id || '[^0-9]*' AND spp._id = :id")
    LiveData<SehajPaathWithLastEntry> getSehajPaathWithLastEntry(long id);

    @Query("SELECT * FROM sehaj_paaths WHERE _id = :id")
    SehajPaath getSehajPaathBlocking(long id);

    @Transaction
    @Query("SELECT * FROM sehaj_paaths")
    List<SehajPaathWithEntries> getSehajPaathsWithEntriesBlocking();

    @Transaction
    @Query("SELECT * FROM sehaj_paaths WHERE start_time = :startTime")
    SehajPaath getSehajPaathFromStartDateBlocking(ZonedDateTime startTime);

    /**
     * Counts finished paaths only; the boolean flag is stored as 1 for true.
     */
    @Query("SELECT COUNT(*) "
            + "FROM sehaj_paaths "
            + "WHERE completed = 1")
    LiveData<Integer> getSehajPaathsCount();

    // One histogram entry per reading session (sehaj paath entry) of the given sehaj paath.
    @Query("SELECT MIN(tr.time) AS time, COUNT(tr._id) AS frequency, " +
            "MIN(CAST(tr.page_number AS INTEGER)) AS startPageNumber, " +
            "MAX(CAST(tr.page_number AS INTEGER)) AS endPageNumber " +
            "FROM sehaj_paath_entries AS te " +
            "INNER JOIN lines AS tr ON ',' || te.lines_read_list || ',' GLOB '*[^0-9]' || tr._id || '[^0-9]*' " +
            "WHERE te.sehaj_paath_id = :sehajPaathId " +
            "GROUP BY te.rowid " +
            "ORDER BY time")
    LiveData<List<HistogramEntry>> linesReadHistogram(long sehajPaathId);
}
