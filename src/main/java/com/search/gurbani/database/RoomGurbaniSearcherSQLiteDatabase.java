/*
 * Adapts an androidx SupportSQLiteDatabase to the GurbaniSearcherSQLiteDatabase interface by
 * forwarding each call to the one delegate given at construction. Code written against the
 * interface, such as the favourites create, upgrade, backup and restore paths, can therefore run
 * on a Room database or, through FrameworkGurbaniSearcherSQLiteDatabase, on a framework one. The
 * one call that alters its arguments is query with bind arguments, which turns null into an empty
 * array. All state, including transactions and the open connection, lives in the delegate.
 */
package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A {@link GurbaniSearcherSQLiteDatabase} over a Room (SupportSQLiteDatabase) database: every call
 * is handed on to the wrapped database.
 */
public class RoomGurbaniSearcherSQLiteDatabase implements GurbaniSearcherSQLiteDatabase {
	/**
	 * The wrapper keeps no state of its own; transactions, version, settings and the open
	 * connection all belong to this delegate.
	 */
	private final SupportSQLiteDatabase mDelegate;

	public RoomGurbaniSearcherSQLiteDatabase(SupportSQLiteDatabase delegate) {
		mDelegate = delegate;
	}

	@Override
	public SupportSQLiteStatement compileStatement(String sql) {
		return mDelegate.compileStatement(sql);
	}

	@Override
	public void beginTransaction() {
		mDelegate.beginTransaction();
	}

	@Override
	public void beginTransactionNonExclusive() {
		// Passed through as the non-exclusive form, which under write-ahead logging lets readers
		// on other connections carry on during the transaction.
		mDelegate.beginTransactionNonExclusive();
	}

	@Override
	public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
		mDelegate.beginTransactionWithListener(transactionListener);
	}

	@Override
	public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener transactionListener) {
		mDelegate.beginTransactionWithListenerNonExclusive(transactionListener);
	}

	@Override
	public void endTransaction() {
		mDelegate.endTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		// Marks the innermost open transaction for commit; any statement run after this and before
		// endTransaction is still part of it.
		mDelegate.setTransactionSuccessful();
	}

	@Override
	public boolean inTransaction() {
		return mDelegate.inTransaction();
	}

	@Override
	public boolean isDbLockedByCurrentThread() {
		return mDelegate.isDbLockedByCurrentThread();
	}

	@Override
	public boolean yieldIfContendedSafely() {
		return mDelegate.yieldIfContendedSafely();
	}

	@Override
	public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
		return mDelegate.yieldIfContendedSafely(sleepAfterYieldDelay);
	}

	@Override
	public int getVersion() {
		return mDelegate.getVersion();
	}

	@Override
	public void setVersion(int version) {
		mDelegate.setVersion(version);
	}

	@Override
	public long getMaximumSize() {
		return mDelegate.getMaximumSize();
	}

	@Override
	public long setMaximumSize(long numBytes) {
		return mDelegate.setMaximumSize(numBytes);
	}

	@Override
	public long getPageSize() {
		return mDelegate.getPageSize();
	}

	@Override
	public void setPageSize(long numBytes) {
		mDelegate.setPageSize(numBytes);
	}

	@Override
	public Cursor query(String query) {
		return mDelegate.query(query);
	}

	@Override
	public Cursor query(String query, Object[] bindArgs) {
		// The delegate gets an empty array in place of null, so a caller with no arguments may
		// pass null here; the single-argument query(String) needs no such step.
		return mDelegate.query(query, bindArgs != null ? bindArgs : new Object[0]);
	}

	@Override
	public Cursor query(SupportSQLiteQuery query) {
		return mDelegate.query(query);
	}

	@Override
	public Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal) {
		return mDelegate.query(query, cancellationSignal);
	}

	@Override
	public long insert(String table, int conflictAlgorithm, ContentValues values) throws SQLException {
		// conflictAlgorithm is one of the SQLiteDatabase CONFLICT_ constants and is passed through
		// untouched, as is the row id the delegate returns.
		return mDelegate.insert(table, conflictAlgorithm, values);
	}

	@Override
	public int delete(String table, String whereClause, Object[] whereArgs) {
		// Returns the delegate's count of deleted rows; a null whereClause is passed on too, which
		// removes every row of the table.
		return mDelegate.delete(table, whereClause, whereArgs);
	}

	@Override
	public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs) {
		return mDelegate.update(table, conflictAlgorithm, values, whereClause, whereArgs);
	}

	@Override
	public void execSQL(String sql) throws SQLException {
		// Runs one statement that returns no data; a failure surfaces as the delegate's
		// SQLException.
		mDelegate.execSQL(sql);
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		mDelegate.execSQL(sql, bindArgs);
	}

	@Override
	public boolean isReadOnly() {
		return mDelegate.isReadOnly();
	}

	@Override
	public boolean isOpen() {
		return mDelegate.isOpen();
	}

	@Override
	public boolean needUpgrade(int newVersion) {
		return mDelegate.needUpgrade(newVersion);
	}

	@Override
	public String getPath() {
		return mDelegate.getPath();
	}

	@Override
	public void setLocale(Locale locale) {
		mDelegate.setLocale(locale);
	}

	@Override
	public void setMaxSqlCacheSize(int cacheSize) {
		mDelegate.setMaxSqlCacheSize(cacheSize);
	}

	@Override
	public void setForeignKeyConstraintsEnabled(boolean enabled) {
		mDelegate.setForeignKeyConstraintsEnabled(enabled);
	}

	@Override
	public boolean enableWriteAheadLogging() {
		return mDelegate.enableWriteAheadLogging();
	}

	@Override
	public void disableWriteAheadLogging() {
		mDelegate.disableWriteAheadLogging();
	}

	@Override
	public boolean isWriteAheadLoggingEnabled() {
		return mDelegate.isWriteAheadLoggingEnabled();
	}

	@Override
	public List<Pair<String, String>> getAttachedDbs() {
		return mDelegate.getAttachedDbs();
	}

	@Override
	public boolean isDatabaseIntegrityOk() {
		return mDelegate.isDatabaseIntegrityOk();
	}

	@Override
	public void close() throws IOException {
		// Closes the delegate itself, so the underlying database is closed for anything else
		// holding it as well.
		mDelegate.close();
	}
}
