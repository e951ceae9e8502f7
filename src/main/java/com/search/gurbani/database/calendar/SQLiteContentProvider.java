package com.search.gurbani.database.calendar;

import android.app.backup.BackupManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A ContentProvider over one SQLiteOpenHelper whose writes run in a transaction. Subclasses write
 * through {@link #mDb} in insertInTransaction, updateInTransaction and deleteInTransaction; after a
 * write that changed something is committed, {@link #notifyChange()} runs and the backup manager
 * (if the subclass supplies one) is told that the data changed. A batch (applyBatch, bulkInsert)
 * runs in one transaction and notifies once at its end.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Set by any write that changed rows and cleared in onEndTransaction. It is volatile because
	 * the provider's writers run on binder threads.
	 */
	private volatile boolean mNotifyChange;
	/**
	 * Kept per thread so that a batch on one thread does not make another thread's single write
	 * skip its own transaction.
	 */
	private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<>();

	/** The database of the write transaction in progress. */
	protected SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		mOpenHelper = getDatabaseHelper(context);
		return true;
	}

	/**
	 * Returns the helper of this provider's database; called once from onCreate.
	 */
	protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

	public SQLiteOpenHelper getDatabaseHelper() {
		return mOpenHelper;
	}

	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

	/**
	 * Tells observers that the data changed; called after a committed write that changed rows.
	 */
	protected abstract void notifyChange();

	/**
	 * The backup manager to tell about changes, or null for none.
	 */
	protected BackupManager getBackupManager() {
		return null;
	}

	private boolean applyingBatch() {
		// The ThreadLocal is null until this thread has run a batch.
		return mApplyingBatch.get() != null && mApplyingBatch.get();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;
		// Inside a batch, the write joins the batch's transaction and the notification waits for
		// the batch's end.
		boolean applyingBatch = applyingBatch();
		if (!applyingBatch) {
			mDb = mOpenHelper.getWritableDatabase();
			mDb.beginTransaction();
			try {
				result = insertInTransaction(uri, values);
				if (result != null) {
					mNotifyChange = true;
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
			// Runs after endTransaction so observers read committed data. If the write throws,
			// this line is not reached.
			onEndTransaction();
		} else {
			result = insertInTransaction(uri, values);
			if (result != null) {
				mNotifyChange = true;
			}
		}
		return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// bulkInsert does not check applyingBatch. It always begins its own transaction.
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (insertInTransaction(uri, value) != null) {
					mNotifyChange = true;
				}
				// Yielding ends the transaction and begins a new one when another thread waits.
				// Rows inserted before a yield are then already committed.
				mDb.yieldIfContendedSafely();
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		onEndTransaction();
		// The count is values.length even when some inserts returned null.
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		boolean applyingBatch = applyingBatch();
		if (!applyingBatch) {
			mDb = mOpenHelper.getWritableDatabase();
			mDb.beginTransaction();
			try {
				count = updateInTransaction(uri, values, selection, selectionArgs);
				if (count > 0) {
					mNotifyChange = true;
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
			onEndTransaction();
		} else {
			count = updateInTransaction(uri, values, selection, selectionArgs);
			if (count > 0) {
				mNotifyChange = true;
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		boolean applyingBatch = applyingBatch();
		if (!applyingBatch) {
			mDb = mOpenHelper.getWritableDatabase();
			mDb.beginTransaction();
			try {
				count = deleteInTransaction(uri, selection, selectionArgs);
				if (count > 0) {
					mNotifyChange = true;
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
			onEndTransaction();
		} else {
			count = deleteInTransaction(uri, selection, selectionArgs);
			if (count > 0) {
				mNotifyChange = true;
			}
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			mApplyingBatch.set(true);
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				final ContentProviderOperation operation = operations.get(i);
				// The first operation never yields, and later ones yield only where the operation
				// allows it.
				if (i > 0 && operation.isYieldAllowed()) {
					mDb.yieldIfContendedSafely();
				}
				// apply calls back into this provider's insert, update and delete. With
				// mApplyingBatch set, those calls join this transaction. results is passed so
				// operations can use back-references to earlier results.
				results[i] = operation.apply(this, results, i);
			}
			mDb.setTransactionSuccessful();
			return results;
		} finally {
			// The flag is cleared before the transaction ends. Notification runs last, also when
			// an operation threw.
			mApplyingBatch.set(false);
			mDb.endTransaction();
			onEndTransaction();
		}
	}

	protected void onEndTransaction() {
		if (mNotifyChange) {
			// Cleared before notifyChange, so a write made by an observer sets the flag anew.
			mNotifyChange = false;
			notifyChange();
			BackupManager backupManager = getBackupManager();
			if (backupManager != null) {
				backupManager.dataChanged();
			}
		}
	}
}
