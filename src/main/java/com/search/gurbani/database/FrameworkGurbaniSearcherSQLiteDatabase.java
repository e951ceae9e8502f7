package com.search.gurbani.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * A {@link GurbaniSearcherSQLiteDatabase} over a framework SQLiteDatabase (the one a
 * SQLiteOpenHelper hands out), through androidx's FrameworkSQLiteDatabase adapter.
 */
public class FrameworkGurbaniSearcherSQLiteDatabase extends RoomGurbaniSearcherSQLiteDatabase {

	/**
	 * Each call wraps the given database in a new adapter. Nothing is kept between calls.
	 */
	public FrameworkGurbaniSearcherSQLiteDatabase(SQLiteDatabase database) {
		super(new FrameworkSQLiteDatabase(database));
	}
}
