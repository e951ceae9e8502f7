/*
 * Drives the player screen under Robolectric against a loopback stream server and a real player
 * service. setUp clears the channels table, inserts one channel whose url points at the local
 * server, creates the service and registers its binder so the screen's bind receives it. Each test
 * builds the activity, opens the radio list through the dashboard button, and checks the started
 * service intents or the service's own state. Waiting mixes main-looper idling with real sleeps
 * because list loading and playback also run off the main thread. tearDown ends the activity
 * before the service and closes the server last.
 */
package com.search.gurbani.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.search.gurbani.database.Channel;
import com.search.gurbani.database.ChannelContentProvider;
import com.search.gurbani.database.ChannelDatabaseHelper;
import com.search.gurbani.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Radio from the player screen: the radio list of the sliding menu shows the channels, and the
 * channel the user taps is played by the player service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionMetadataShadows.Session.class, SessionMetadataShadows.Controller.class})
public class GurbaniStreamPlayerActivityTest {

	// Serves /live.mp3 for at most 20 seconds per connection, which is enough for the play test to
	// reach the Playing state before the stream ends.
	private LocalStreamServer server;
	private ServiceController<GurbaniStreamPlayerService> serviceController;
	private ActivityController<GurbaniStreamPlayerActivity> activityController;

	@Before
	public void setUp() throws Exception {
		server = new LocalStreamServer(20000, "/live.mp3");
		// Without this decoder the player would have no codec for the mp3 frames the server sends.
		TestAudio.installMp3Decoder();
		Robolectric.setupContentProvider(ChannelContentProvider.class, "com.search.gurbani.provider.channels");
		// The provider is registered on the line before so this clear reaches it; after it the
		// table holds only the channel inserted below, which is what the list's count of 1 relies
		// on.
		ChannelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAllChannelsInTransaction();
		ContentValues values = new ContentValues();
		values.put("channel_uid", 7);
		values.put("name", "Test Radio");
		values.put("description", "Kirtan");
		// The url carries the server's port, which is chosen when the server is constructed, so
		// the server must exist before this row is written.
		values.put("url", server.url("/live.mp3"));
		values.put("bitrate", "128");
		values.put("stream_type", "audio");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Channel.CHANNELS_CONTENT_URI, values);

		// The system binds the screen and its lists to the running player service.
		serviceController = Robolectric.buildService(GurbaniStreamPlayerService.class).create();
		ComponentName serviceName = new ComponentName(RuntimeEnvironment.getApplication(), GurbaniStreamPlayerService.class);
		ShadowApplication shadowApplication = shadowOf(RuntimeEnvironment.getApplication());
		// Without this, the screen's bind would not receive the service's binder; the eject test
		// overrides it by declaring the component unbindable.
		shadowApplication.setComponentNameAndServiceForBindService(serviceName,
				serviceController.get().onBind(new Intent()));
	}

	@After
	public void tearDown() throws Exception {
		// Null when a test failed before building its activity; the service and the server are
		// still torn down.
		if (activityController != null) {
			activityController.pause().stop().destroy();
		}
		serviceController.destroy();
		server.close();
	}

	// Fails after 15 seconds. Each round advances the main looper by 20 ms so posted work runs,
	// then sleeps 20 ms of real time for work on other threads.
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void tappedRadioChannelIsPlayed() {
		activityController = Robolectric.buildActivity(GurbaniStreamPlayerActivity.class).setup();
		GurbaniStreamPlayerActivity activity = activityController.get();
		shadowOf(Looper.getMainLooper()).idle();

		// The sliding menu's dashboard opens the radio list.
		activity.findViewById(R.id.radio_stations_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment radio = activity.getSupportFragmentManager().findFragmentByTag("radio");
		assertNotNull(radio);
		ListView list = radio.getView().findViewById(android.R.id.list);
		// The adapter appears only after the channels load, so the test waits both for it and for
		// its single row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The channel's name is carried as the item's album.
		MusicRetriever.Item channel = (MusicRetriever.Item) list.getAdapter().getItem(0);
		assertEquals("Test Radio", channel.getAlbum());

		shadowOf(list).performItemClick(0);

		// The screen asks the player service to play the channel.
		Intent play;
		// Other intents may be queued before the play request; they are skipped until the URL
		// action appears, and a null means it was never sent.
		do {
			play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(play);
		} while (!"com.search.gurbani.media.player.action.URL".equals(play.getAction()));
		assertEquals(channel, play.getParcelableExtra("com.search.gurbani.media.player.PLAYABLE_ITEM"));
		// Robolectric only records started intents and does not deliver them, so the test hands
		// this one to the service with a new startId.
		serviceController.withIntent(play).startCommand(0, 1);
		GurbaniStreamPlayerService service = serviceController.get();
		waitFor(() -> service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);
		assertEquals(channel, service.getMediaTrack());
		// A network stream goes through the service's proxy, so it must be set; the local-audio
		// test checks that a file leaves it null.
		assertTrue(service.mProxy != null);
	}

	@Test
	public void radioListSaysNoNetworkWhenTheDeviceIsOffline() {
		activityController = Robolectric.buildActivity(GurbaniStreamPlayerActivity.class).setup();
		GurbaniStreamPlayerActivity activity = activityController.get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.radio_stations_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getSupportFragmentManager().findFragmentByTag("radio").getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// The device loses its network; the channel's row tells so.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// getView with no view to reuse builds a new row, so the text reflects the network state
		// at this moment, after the connection was removed.
		TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.line2);
		assertEquals("No Network!", status.getText().toString());
	}

	@Test
	public void ejectBeforeTheServiceIsBoundStopsThePlayer() {
		ComponentName serviceName = new ComponentName(RuntimeEnvironment.getApplication(), GurbaniStreamPlayerService.class);
		// The screen's bind now fails, so the eject click has to act without a bound service and
		// ask for STOP through a started intent.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(serviceName);
		activityController = Robolectric.buildActivity(GurbaniStreamPlayerActivity.class).setup();
		GurbaniStreamPlayerActivity activity = activityController.get();
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.ejectbutton).performClick();

		Intent stop;
		// Same scan as in the play test: earlier intents are skipped until STOP, and a null means
		// STOP was never requested.
		do {
			stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(stop);
		} while (!"com.search.gurbani.media.player.action.STOP".equals(stop.getAction()));
	}
}
