/*
 * Declares the Room database at schema version 7 holding cached lines, sehaj paaths and their
 * entries. It applies the listed type converters to all of them and hands out one process-wide
 * instance whose DAOs callers use.
 */
package com.search.gurbani.database.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.search.gurbani.database.room.converters.DataSourceConverter;
import com.search.gurbani.database.room.converters.DateTypeConverter;
import com.search.gurbani.database.room.converters.IntIdsTypeConverter;
import com.search.gurbani.database.room.converters.LineLineageConverter;
import com.search.gurbani.database.room.converters.SetOfIntTypeConverter;
import com.search.gurbani.database.room.converters.ZonedDateTimeTypeConverter;

@Database(entities = {Line.class, SehajPaath.class, SehajPaathEntry.class}, version = 7, exportSchema = false)
@TypeConverters({DataSourceConverter.class, DateTypeConverter.class, ZonedDateTimeTypeConverter.class, IntIdsTypeConverter.class, SetOfIntTypeConverter.class, LineLineageConverter.class})
public abstract class SehajPaathDatabase extends RoomDatabase {

    // Holds the first database built; later calls return it whatever context they pass.
    private static SehajPaathDatabase sInstance;

    public abstract SehajPaathDao getSehajPaathDao();

    public abstract LineDao getLineDao();

    public abstract SehajPaathEntryDao getSehajPaathEntryDao();

    public static SehajPaathDatabase getInstance(final Context context) {
        // Built on first call only, from the application context so no activity is kept. Queries
        // may run on the main thread, and any upgrade with no registered migration path to version
        // 7 makes Room drop and recreate the tables, losing stored lines and paaths.
        if (sInstance == null) {
            sInstance = Room
                    .databaseBuilder(context.getApplicationContext(), SehajPaathDatabase.class, "sehaj_paath.db")
                    // Allow main thread queries.
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return sInstance;
    }

    // Adds four text columns to lines, each defaulting to empty text so existing rows get an empty
    // value; it is the only registered step, from version 1 to 2.
    public static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add the new columns with default values
            database.execSQL("ALTER TABLE lines ADD COLUMN `faridkot_teeka` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE lines ADD COLUMN `hindi_teeka_bhav_arth` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE lines ADD COLUMN `hindi_teeka_shabad_arth` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE lines ADD COLUMN `hindi_translation` TEXT NOT NULL DEFAULT ''");
        }
    };
}
