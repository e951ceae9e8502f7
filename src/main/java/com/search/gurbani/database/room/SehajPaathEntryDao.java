/*
 * Declares the insert, update and single-row lookup for sehaj_paath_entries, which
 * SehajPaathEntryDao_Impl carries out as blocking calls.
 */
package com.search.gurbani.database.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface SehajPaathEntryDao {

  @Insert
  long insert(SehajPaathEntry entry);

  @Update
  int update(SehajPaathEntry entry);

  @Query("SELECT * FROM sehaj_paath_entries where sehaj_paath_id = :sehajPaathId AND _id = :id")
  SehajPaathEntry getSehajPaathEntryBlocking(long sehajPaathId, long id);
}
