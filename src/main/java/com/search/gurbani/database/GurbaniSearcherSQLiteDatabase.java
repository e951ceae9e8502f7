/*
 * Restates SQLiteDatabase-style calls as default methods over SupportSQLiteDatabase, so callers
 * written against the older signatures work with this interface. Each method either forwards to a
 * Support call or builds SQL text and routes it through rawQuery.
 */
package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Minimal definition of a SQLite database.
 *
 */
@SuppressWarnings("deprecation")
public interface GurbaniSearcherSQLiteDatabase extends SupportSQLiteDatabase {

	default Cursor rawQuery(String query, String[] selectionArgs) {
		return query(query, selectionArgs);
	}

	default long insert(String table, ContentValues values) {
		// Passes conflict algorithm 0, which is SQLiteDatabase.CONFLICT_NONE.
		return insert(table, 0, values);
	}

	default int update(String table, ContentValues values, String whereClause, Object[] whereArgs) {
		return update(table, 0, values, whereClause, whereArgs);
	}

	default Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
	                             String groupBy, String having, String orderBy) {
		// DISTINCT is off and no LIMIT is set; selectionArgs are bound by rawQuery rather than
		// inlined into the SQL.
		return rawQuery(SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy,
				having, orderBy, null), selectionArgs);
	}

	default Cursor query(boolean distinct, String table, String[] columns, String selection,
	                             String[] selectionArgs, String groupBy, String having, String orderBy,
	                             String limit) {
		// Same path as above, but distinct and limit come from the caller.
		return rawQuery(SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy,
				having, orderBy, limit), selectionArgs);
	}
}
