/*
 * Holds one sehaj paath as a row of sehaj_paaths: title, description, start and completion times
 * and a completed flag; the name constants give code the same table and column strings the
 * annotations use.
 */
package com.search.gurbani.database.room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.time.ZonedDateTime;

// Caches a sehaj paath in the database.
@Entity(tableName = SehajPaath.TABLE_NAME)
public class SehajPaath implements Serializable {
    @Ignore
    public static final String TABLE_NAME = "sehaj_paaths";

    @Ignore
    public static final String COL_NAME_ID = "_id";

    @ColumnInfo(name = COL_NAME_ID)
    @PrimaryKey(autoGenerate = true)
    public long id;

    @Ignore
    public static final String COL_NAME_TITLE = "title";

    @ColumnInfo(name = COL_NAME_TITLE)
    public String title;

    @Ignore
    public static final String COL_NAME_DESCRIPTION = "description";

    @ColumnInfo(name = COL_NAME_DESCRIPTION)
    public String description;

    @Ignore
    public static final String COL_NAME_START_TIME = "start_time";

    /**
     * Defaults to construction time; getSehajPaathFromStartDateBlocking finds a paath by exact
     * equality on this stored value.
     */
    @ColumnInfo(name = COL_NAME_START_TIME)
    public ZonedDateTime startTime = ZonedDateTime.now();

    @Ignore
    public static final String COL_NAME_COMPLETED = "completed";

    @ColumnInfo(name = COL_NAME_COMPLETED)
    public boolean isCompleted = false;

    @Ignore
    public static final String COL_NAME_COMPLETION_TIME = "completion_time";

    /**
     * Also defaults to construction time, so it holds a value even while isCompleted is false.
     */
    @ColumnInfo(name = COL_NAME_COMPLETION_TIME)
    public ZonedDateTime completionTime = ZonedDateTime.now();


    public SehajPaath(String title) {
        this.title = title;
    }
}
