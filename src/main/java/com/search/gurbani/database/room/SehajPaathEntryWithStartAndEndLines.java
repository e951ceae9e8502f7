/*
 * Pairs a stored SehajPaathEntry with the two lines rows that its start_line_id and end_line_id
 * point to, each loaded through a Relation on lines._id.
 */
package com.search.gurbani.database.room;

import androidx.room.Embedded;
import androidx.room.Relation;

@SuppressWarnings("unused")
public class SehajPaathEntryWithStartAndEndLines {

  @Embedded
  public SehajPaathEntry sehajPaathEntry;

  @Relation(parentColumn = "start_line_id",
      entityColumn = "_id")
  public Line startLine;

  @Relation(parentColumn = "end_line_id",
      entityColumn = "_id")
  public Line endLine;
}
