package com.search.gurbani.database.loaderframework.acl;

import android.os.AsyncTask;

import androidx.loader.content.Loader;

import com.search.gurbani.compatibility.BackwardsCompatibility;

/**
 * This Class is responsible for running a background task in the thread pool.
 * When the task is complete, it notifies the associated Loader
 * that its content has changed.
 *
 */

public abstract class ContentChangingTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	@SuppressWarnings("rawtypes")
	private Loader mLoader;

	ContentChangingTask(@SuppressWarnings("rawtypes") Loader loader) {
		mLoader = loader;
	}

	/**
	 * Runs on the main thread once the background work ends. The result itself is dropped, and the
	 * Loader only learns that it should reload.
	 */
	@Override
	protected void onPostExecute(Result data) {
		// once processing is completed, tell the loader
		// that its content has changed
		mLoader.onContentChanged();
	}

	public AsyncTask<Params, Progress, Result> executeTask(
		Params... params) {
		if (BackwardsCompatibility.isHoneycombOrLater()) {
			// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
			// executor. The thread pool lets this task run alongside others.
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}

}
