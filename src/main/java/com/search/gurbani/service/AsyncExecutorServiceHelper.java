package com.search.gurbani.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.search.gurbani.Constants;
import com.search.gurbani.calendar.ImportICS;
import com.search.gurbani.database.ChannelDatabaseHelper;
import com.search.gurbani.media.player.MusicRetriever;
import com.search.gurbani.media.player.RadioChannelsProvider;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the imports of the data packaged with the app (the jantri calendars and the radio channels)
 * one after another on a background thread, and reports each back on the main thread through
 * onImportComplete with the token it was started with.
 */
public class AsyncExecutorServiceHelper {
	private static final String TAG = "AsyncExecutorService";
	/** onImportComplete's result: the import finished. */
	public static final int RESULT_OK = 0;
	/** onImportComplete's result: the import failed with the given throwable. */
	public static final int RESULT_FAILED = 1;

	/**
	 * One thread is shared by every helper, so imports run one at a time in the order they were
	 * started. A channel replace never overlaps another import.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Tokens are shared by all instances and start at 1.
	 */
	private static final AtomicInteger sTokens = new AtomicInteger();

	private final Context mAppContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public AsyncExecutorServiceHelper(Context context) {
		// The application context is kept, so a running import holds no activity.
		mAppContext = context.getApplicationContext();
	}

	public int getNextToken() {
		return sTokens.incrementAndGet();
	}

	/**
	 * Imports each packaged calendar (assets calender/&lt;path&gt;); the arrays line up by index.
	 */
	public void startCalendarImport(final int token, final String[] calendarNames, final String[] jantriAssetPaths,
									final String[] zoneIds, final String[] colors, final Boolean[] visibilities) {
		sExecutor.execute(() -> {
			Throwable throwable = null;
			try {
				// The other arrays are read at the same index, so each must be at least as long as
				// jantriAssetPaths. Otherwise the import fails at that calendar, and the calendars
				// before it stay imported.
				for (int i = 0; i < jantriAssetPaths.length; i++) {
					try (InputStream stream = mAppContext.getAssets().open(Constants.CALENDAR.getValue() + "/" + jantriAssetPaths[i],
							AssetManager.ACCESS_STREAMING)) {
						ImportICS.importICal(mAppContext, calendarNames[i], zoneIds[i], stream, colors[i], visibilities[i], true);
					}
				}
				final Intent intent = new Intent("com.search.gurbani.database.calendar.intent.action.SIKHI_JANTRI_IMPORTED");
				// The package set here keeps the broadcast inside this app.
				intent.setPackage(mAppContext.getPackageName());
				mAppContext.sendBroadcast(intent);
			} catch (Throwable t) {
				Log.e(TAG, "Calendar import failed.", t);
				throwable = t;
			}
			// The broadcast goes out only on success, but completion is reported either way.
			postComplete(token, throwable, jantriAssetPaths);
		});
	}

	/**
	 * Replaces the stored radio channels with those of the packaged channel list (assets
	 * radio/&lt;path&gt;), read by RadioChannelsProvider.
	 */
	public void startRadioChannelImport(final int token, final String channelsAssetPath) {
		sExecutor.execute(() -> {
			Throwable throwable = null;
			try (InputStream stream = mAppContext.getAssets().open(Constants.RADIO.getValue() + "/" + channelsAssetPath)) {
				// The list is parsed before anything is deleted, so an unreadable list leaves the
				// stored channels as they were.
				final List<MusicRetriever.Item> items = new RadioChannelsProvider(stream, Constants.UTF8.getValue()).loadChannels();
				final ChannelDatabaseHelper helper = ChannelDatabaseHelper.getInstance(mAppContext);
				helper.deleteAllChannelsInTransaction();
				helper.insertChannelsInTransaction(items);
				final Intent intent = new Intent("com.search.gurbani.database.channel.intent.action.RADIO_CHANNELS_IMPORTED");
				intent.setPackage(mAppContext.getPackageName());
				mAppContext.sendBroadcast(intent);
			} catch (Throwable t) {
				Log.e(TAG, "Radio channel import failed.", t);
				throwable = t;
			}
			postComplete(token, throwable, new String[]{channelsAssetPath});
		});
	}

	private void postComplete(final int token, final Throwable throwable, final String[] assetPaths) {
		final int result = throwable == null ? RESULT_OK : RESULT_FAILED;
		// onImportComplete always runs on the main thread, after the import's work is done.
		mMainHandler.post(() -> onImportComplete(token, result, mAppContext, assetPaths, throwable));
	}

	/**
	 * Called on the main thread when an import is done; res is RESULT_OK or RESULT_FAILED (then t
	 * tells why).
	 */
	protected void onImportComplete(int token, int res, Context appContext, String[] assetPaths, Throwable t) {
		if (t != null) {
			Log.w(TAG, "Import " + token + " ended with result " + res, t);
		}
	}
}
