package com.search.gurbani.database.loaderframework.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads a Cursor from a raw SQL query on a SQLiteOpenHelper's database on a background thread,
 * and runs database work ({@link DBRunnable}) off the main thread, reloading afterwards if asked.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

	/**
	 * Work on the database, run on a background thread; its result goes to the
	 * {@link OnRunnableFinishedListener} on the main thread.
	 */
	public interface DBRunnable<T> {
		T run(SQLiteOpenHelper dbSQLHelper);
	}

	public interface OnRunnableFinishedListener<T> {
		void onFinished(T result);
	}

	private final SQLiteOpenHelper mDbHelper;
	private final String mRawQuery;
	private final String[] mArgs;
	/**
	 * The last delivered cursor. The loader closes it when it is replaced or on reset.
	 */
	private Cursor mLastCursor;

	public SQLiteCursorLoader(Context context, SQLiteOpenHelper dbHelper, String rawQuery, String[] args) {
		super(context);
		mDbHelper = dbHelper;
		mRawQuery = rawQuery;
		mArgs = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = mDbHelper.getReadableDatabase().rawQuery(mRawQuery, mArgs);
		if (cursor != null) {
			// Fills the window now, on this thread, instead of on the main thread later.
			cursor.getCount();
		}
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// A result that arrives after reset has no receiver, so it is closed here.
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor oldCursor = mLastCursor;
		mLastCursor = cursor;
		if (isStarted()) {
			// The new cursor is delivered before the old one is closed, so the receiver never
			// holds a closed cursor.
			super.deliverResult(cursor);
		}
		// A re-delivery of the same cursor from onStartLoading must not close it.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (mLastCursor != null) {
			deliverResult(mLastCursor);
		}
		// Reloads when content changed while stopped, or when nothing has been loaded yet.
		if (takeContentChanged() || mLastCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		// A cancelled load's cursor is never delivered, so it is closed here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mLastCursor != null && !mLastCursor.isClosed()) {
			mLastCursor.close();
		}
		mLastCursor = null;
	}

	/**
	 * Runs the work on a background thread, then hands its result to the listener on the main
	 * thread and, if reload is true, reloads this loader's cursor.
	 */
	public <T> void execRunnable(final DBRunnable<T> runnable, final boolean reload, final OnRunnableFinishedListener<T> listener) {
		new ContentChangingTask<Void, Void, T>(this) {
			@Override
			protected T doInBackground(Void... params) {
				return runnable.run(mDbHelper);
			}

			@Override
			protected void onPostExecute(T result) {
				// The listener gets the result before the reload is started.
				if (listener != null) {
					listener.onFinished(result);
				}
				if (reload) {
					super.onPostExecute(result);
				}
			}
		}.executeTask();
	}
}
