/*
 * Holds one SehajPaath with every sehaj_paath_entries row whose sehaj_paath_id equals its _id. The
 * entity attribute names SehajPaathEntry as the queried table, and each entry also carries its
 * start and end lines.
 */
package com.search.gurbani.database.room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

@SuppressWarnings("unused")
public class SehajPaathWithEntries {

  @Embedded
  public SehajPaath sehajPaath;

  @Relation(entity = SehajPaathEntry.class,
            parentColumn = "_id",
            entityColumn = "sehaj_paath_id")
  public List<SehajPaathEntryWithStartAndEndLines> entries;

}
