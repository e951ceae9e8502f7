/*
 * Runs the app's radio channel import on the packaged channel list and checks the rows it writes.
 * The import helper is subclassed only to capture its completion result; the test polls with real
 * sleeps and main-looper idling until that callback has run, then reads the channels table through
 * its content provider sorted by channel and flavour, and finally clears the table.
 */
package com.search.gurbani.media.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.search.gurbani.Constants;
import com.search.gurbani.database.Channel;
import com.search.gurbani.database.ChannelContentProvider;
import com.search.gurbani.database.ChannelDatabaseHelper;
import com.search.gurbani.service.AsyncExecutorServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio channels: the app's import reads the packaged channel list (assets radio/channels.xml) and
 * fills the channels table with one row per channel url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioChannelsImportTest {

	@Test
	public void packagedChannelListFillsChannelsTable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registered before the import so both its writes and the query below reach the provider.
		Robolectric.setupContentProvider(ChannelContentProvider.class, "com.search.gurbani.provider.channels");
		final List<Integer> results = new ArrayList<>();
		// Collecting results in a list lets the assert check both that the callback ran and that
		// it ran exactly once.
		AsyncExecutorServiceHelper helper = new AsyncExecutorServiceHelper(app) {
			@Override
			protected void onImportComplete(int token, int res, Context appContext, String[] assetPaths, Throwable t) {
				results.add(res);
			}
		};
		helper.startRadioChannelImport(helper.getNextToken(), Constants.RADIO_CHANNELS_XML.getValue());
		// Gives up after 10 seconds, so a callback that never comes fails the assert with an empty
		// list rather than hanging.
		for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of(AsyncExecutorServiceHelper.RESULT_OK), results);

		List<String> rows = new ArrayList<>();
		// Sorting by channel_uid and then flavour fixes the order: channel 1's two urls come out
		// flavour 1 before flavour 2.
		try (Cursor c = app.getContentResolver().query(Channel.CHANNELS_CONTENT_URI,
				new String[]{"channel_uid", "name", "url", "flavour", "bitrate", "recording_permitted", "stream_type"},
				null, null, "channel_uid, flavour")) {
			while (c.moveToNext()) {
				rows.add(c.getLong(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getInt(3) + "|"
						+ c.getString(4) + "|" + c.getInt(5) + "|" + c.getString(6));
			}
		}
		// Channel 1 has two urls and so yields two rows sharing uid and name but differing in url,
		// flavour (1 and 2) and bitrate (128 and 64).
		assertEquals(List.of(
				"1|Live Kirtan|http://127.0.0.1:8800/live-kirtan|1|128|1|audio",
				"1|Live Kirtan|http://127.0.0.1:8800/live-kirtan-low|2|64|1|audio",
				"2|Gurbani Katha|http://127.0.0.1:8800/katha|1|96|0|audio",
				"3|Kirtan Video|http://127.0.0.1:8800/kirtan-video|1|512|1|video"), rows);
		// Removes the imported rows once the checks are done.
		ChannelDatabaseHelper.getInstance(app).deleteAllChannelsInTransaction();
	}
}
