/*
 * Holds one SehajPaath with a single SehajPaathEntry matched on sehaj_paath_id, plus two Line
 * fields declared through Relation annotations on start_line_id and end_line_id.
 */
package com.search.gurbani.database.room;

import androidx.room.Embedded;
import androidx.room.Relation;

public class SehajPaathWithLastEntry {

  @Embedded
  public SehajPaath sehajPaath;

  @Relation(entity = SehajPaathEntry.class,
      parentColumn = "_id",
      entityColumn = "sehaj_paath_id")
  public SehajPaathEntry lastEntry;

  @Relation(parentColumn = "start_line_id",
      entityColumn = "_id",
      entity = Line.class)
  public Line startLine;

  @Relation(parentColumn = "end_line_id",
      entityColumn = "_id",
      entity = Line.class)
  public Line endLine;
}
