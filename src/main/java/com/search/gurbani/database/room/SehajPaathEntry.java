/*
 * Maps one row of sehaj_paath_entries, which belongs to one sehaj_paaths row and records start and
 * end times and a start and an end row of lines. The three foreign keys cascade deletes from
 * either parent table. Each foreign key column has its own index, so lookups and cascades by those
 * columns need no full table scan.
 */
package com.search.gurbani.database.room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.time.ZonedDateTime;

@Entity(tableName = "sehaj_paath_entries",
    foreignKeys = {
        @ForeignKey(entity = SehajPaath.class,
                    parentColumns = "_id",
                    childColumns = "sehaj_paath_id",
                    onDelete = ForeignKey.CASCADE),
        @ForeignKey(entity = Line.class,
                    parentColumns = "_id",
                    childColumns = "start_line_id",
                    onDelete = ForeignKey.CASCADE),
        @ForeignKey(entity = Line.class,
                parentColumns = "_id",
                childColumns = "end_line_id",
                onDelete = ForeignKey.CASCADE)
    },
    indices = {
        @Index(value = "sehaj_paath_id"),
        @Index(value = "start_line_id"),
        @Index(value = "end_line_id")
    })
public class SehajPaathEntry {

  // Zero means not yet stored: the insert binds it through nullif(?, 0), so SQLite assigns the
  // next id.
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "_id")
  public long id;

  @ColumnInfo(name = "sehaj_paath_id")
  public long sehajPaathId;

  // Both times default to the moment the object is constructed. The DAO stores them as INTEGER
  // through ZonedDateTimeTypeConverter.
  @ColumnInfo(name = "start_time")
  public ZonedDateTime startTime = ZonedDateTime.now();

  @ColumnInfo(name = "end_time")
  public ZonedDateTime endTime = ZonedDateTime.now();

  // With enforcement on, both line ids must name existing lines rows when the entry is inserted or
  // updated, or the statement fails.
  @ColumnInfo(name = "start_line_id")
  public long startLineId = -1;

  @ColumnInfo(name = "end_line_id")
  public long endLineId = -1;

}
