/*
 * Drives GurbaniStreamPlayerService under Robolectric against a LocalStreamServer. Each test
 * stores channels through ChannelContentProvider, creates the service and loads its
 * URL_AUDIO_STREAM playlist. It then sends action intents through the ServiceController and waits
 * for the player state to change. Because the player works off the main thread, waitFor polls a
 * condition while moving the main looper's clock in 20 ms steps and gives up after 15 seconds. The
 * server's recorded requests show whether a stream was fetched through the proxy. The last three
 * tests use the metadata retriever and the stream proxy directly, without the service.
 */
package com.search.gurbani.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.search.gurbani.database.ChannelContentProvider;
import com.search.gurbani.database.ChannelDatabaseHelper;
import com.search.gurbani.id3.audio.AudioFileIO;
import com.search.gurbani.id3.tag.FieldKey;
import com.search.gurbani.id3.tag.Tag;
import com.search.gurbani.database.Channel;
import com.search.gurbani.media.player.proxy.StreamProxyMarshMellow;
import com.search.gurbani.media.player.visualizer.MediaMetadataRetrieverOld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Radio: channels stored through the channel provider are listed by the service, and a picked channel is
 * played through the local stream proxy; play, pause, next and stop act on it, and a stream that
 * fails takes the player's error path. A recording of the stream is saved under the given name and
 * tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionMetadataShadows.Session.class, SessionMetadataShadows.Controller.class})
public class GurbaniStreamPlayerServiceTest {

	// Closed in tearDown; its requests list holds each request the tests inspect through
	// requestFor.
	private LocalStreamServer server;
	private ServiceController<GurbaniStreamPlayerService> controller;
	private GurbaniStreamPlayerService service;
	// Each startCommand gets a fresh id counting up from 1, as successive starts from the system
	// would.
	private int startId = 1;

	@Before
	public void setUp() throws Exception {
		// The tests point channels at /live.mp3 on this server; the failure test uses /gone.mp3
		// instead.
		server = new LocalStreamServer(20000, "/live.mp3");
		TestAudio.installMp3Decoder();
		// Registers the channel provider under its authority, so importChannels can insert through
		// the content resolver.
		Robolectric.setupContentProvider(ChannelContentProvider.class, "com.search.gurbani.provider.channels");
		// The channel database is a process-wide singleton: start every test without channels.
		ChannelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAllChannelsInTransaction();
	}

	@After
	public void tearDown() throws Exception {
		// A test that never calls startService leaves controller null.
		if (controller != null) {
			controller.destroy();
		}
		server.close();
	}

	// Inserts one channel per url. Channel i gets uid 100 + i and the name "Channel i", so the
	// first is "Channel 0", which getAlbum returns later. Every channel permits recording.
	private void importChannels(String... urls) {
		Context context = RuntimeEnvironment.getApplication();
		for (int i = 0; i < urls.length; i++) {
			ContentValues values = new ContentValues();
			values.put("channel_uid", 100 + i);
			values.put("name", "Channel " + i);
			values.put("description", "Kirtan " + i);
			values.put("url", urls[i]);
			values.put("flavour", 1);
			values.put("bitrate", "128");
			values.put("recording_permitted", 1);
			values.put("stream_type", "audio");
			context.getContentResolver().insert(Channel.CHANNELS_CONTENT_URI, values);
		}
	}

	private void startService() {
		// Only create() runs here; commands are delivered one at a time through send.
		controller = Robolectric.buildService(GurbaniStreamPlayerService.class).create();
		service = controller.get();
	}

	private List<MusicRetriever.Item> radioChannels() {
		// The playlist fills after this call returns, so switchPlayList is polled until it lists
		// the channels.
		service.retrievePlayListOffline(true);
		waitFor(() -> !service.switchPlayList(MusicRetriever.MusicType.URL_AUDIO_STREAM).isEmpty());
		return service.switchPlayList(MusicRetriever.MusicType.URL_AUDIO_STREAM);
	}

	// Wraps the action in an intent and attaches the item under the extra the service reads. It
	// then runs startCommand and idles the main looper so posted work finishes before the caller
	// asserts.
	private void send(String action, MusicRetriever.Item item) {
		Intent intent = new Intent(action);
		if (item != null) {
			intent.putExtra("com.search.gurbani.media.player.PLAYABLE_ITEM", item);
		}
		controller.withIntent(intent).startCommand(0, startId++);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Polls with a 15 second deadline, throwing AssertionError when it passes.
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The player's own thread runs on the clock that idling moves on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep lets the player and server threads run between looper steps; an
			// interrupt fails the test.
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// Matches the method and the exact path followed by a space. Proxied requests are told apart
	// from direct ones by whether the recorded request contains "StreamProxy".
	private boolean requestFor(String path, boolean throughProxy) {
		for (String request : server.requests) {
			if (request.startsWith("GET " + path + " ") && request.contains("StreamProxy") == throughProxy) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pickedChannelPlaysThroughTheProxyAndObeysTheControls() throws Exception {
		importChannels(server.url("/live.mp3"));
		startService();

		List<MusicRetriever.Item> channels = radioChannels();
		assertEquals(1, channels.size());
		MusicRetriever.Item channel = channels.get(0);
		assertEquals("Channel 0", channel.getAlbum());

		send("com.search.gurbani.media.player.action.URL", channel);
		// Preparing the stream takes time on the player's side, so the state is awaited rather
		// than checked at once.
		waitFor(() -> service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);
		assertTrue("the stream is fetched through the proxy", requestFor("/live.mp3", true));
		assertEquals(channel, service.getMediaTrack());
		// mProxy is set once playback goes through the proxy.
		assertTrue(service.mProxy != null);

		send("com.search.gurbani.media.player.action.PAUSE", null);
		// Pause takes effect within send's idle, so no waiting is needed here.
		assertEquals(GurbaniStreamPlayerService.State.Paused, service.getPlayerState());
		assertFalse(service.mPlayer.isPlaying());

		send("com.search.gurbani.media.player.action.PLAY", null);
		assertEquals(GurbaniStreamPlayerService.State.Playing, service.getPlayerState());

		// The only channel is also the next one: it is loaded again.
		send("com.search.gurbani.media.player.action.SKIP", null);
		waitFor(() -> service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);
		assertEquals(channel, service.getMediaTrack());

		send("com.search.gurbani.media.player.action.STOP", null);
		assertEquals(GurbaniStreamPlayerService.State.Stopped, service.getPlayerState());
		// STOP drops the player object as well as setting the state.
		assertEquals(null, service.mPlayer);
	}

	/** Fires the posted notification's action of that title as the system would, up to the service. */
	private void pressNotificationAction(String title) throws Exception {
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification the service posted under NOTIFICATION_ID from the shadow
		// notification manager.
		Notification notification = shadowOf(manager).getNotification(service.NOTIFICATION_ID);
		for (Notification.Action action : notification.actions) {
			if (title.contentEquals(action.title)) {
				// Sends every action whose title equals the given one; the broadcast it triggers
				// runs during the idle below.
				action.actionIntent.send();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The media button receiver hands the key on by starting the player service with it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric records service starts without running them, so the media button intent is
		// checked here and then delivered to the service by hand.
		assertEquals(Intent.ACTION_MEDIA_BUTTON, started.getAction());
		controller.withIntent(started).startCommand(0, startId++);
		// A play/pause key waits out the double-tap time before it acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void notificationActionsPauseResumeSkipAndStopThePlayer() throws Exception {
		importChannels(server.url("/live.mp3"));
		startService();
		MusicRetriever.Item channel = radioChannels().get(0);
		send("com.search.gurbani.media.player.action.URL", channel);
		waitFor(() -> service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);

		pressNotificationAction("Pause");
		assertEquals(GurbaniStreamPlayerService.State.Paused, service.getPlayerState());
		pressNotificationAction("Play");
		assertEquals(GurbaniStreamPlayerService.State.Playing, service.getPlayerState());

		// The only channel is also the next one: its stream is fetched anew.
		int fetched = server.requests.size();
		// fetched is the request count before Skip, so a larger count shows the stream was
		// requested again.
		pressNotificationAction("Skip");
		waitFor(() -> server.requests.size() > fetched && service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);

		pressNotificationAction("Stop");
		assertEquals(GurbaniStreamPlayerService.State.Stopped, service.getPlayerState());
		assertEquals(null, service.mPlayer);
	}

	@Test
	public void failingStreamMarksTheChannelOffline() throws Exception {
		// The channel's url uses /gone.mp3 rather than /live.mp3.
		importChannels(server.url("/gone.mp3"));
		startService();
		MusicRetriever.Item channel = radioChannels().get(0);

		send("com.search.gurbani.media.player.action.URL", channel);
		// The proxied stream fails, the direct url is tried, and when that fails too the channel is
		// marked offline.
		waitFor(() -> requestFor("/gone.mp3", true));
		// After the failure the channel stops permitting recording and its status becomes OFFLINE;
		// each is awaited in turn.
		waitFor(() -> !service.getMediaTrack().isRecordingPermitted());
		waitFor(() -> service.getMediaTrack().getChannelStatus() == MusicRetriever.Item.ChannelStatus.OFFLINE);
		// After the failure the player stays in Preparing rather than going to Stopped.
		assertEquals(GurbaniStreamPlayerService.State.Preparing, service.getPlayerState());
	}

	@Test
	public void recordedStreamIsSavedUnderTheGivenNameWithItsTags() throws Exception {
		importChannels(server.url("/live.mp3"));
		startService();
		MusicRetriever.Item channel = radioChannels().get(0);
		send("com.search.gurbani.media.player.action.URL", channel);
		waitFor(() -> service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);

		// Starting a recording opens a temporary file, which isTempFileFromLastSessionActive
		// reports.
		send("com.search.gurbani.media.player.action.START_RECORDING", null);
		assertTrue(service.isRecording());
		assertTrue(GurbaniStreamPlayerService.isTempFileFromLastSessionActive(service));
		// Let some of the stream go into the recording.
		long until = System.currentTimeMillis() + 1500;
		// Waits 1.5 seconds of wall time while the looper keeps moving, so stream data reaches the
		// recording.
		waitFor(() -> System.currentTimeMillis() > until);
		send("com.search.gurbani.media.player.action.STOP_RECORDING", null);
		assertFalse(service.isRecording());

		// The saved file goes under the app's files directory, and its full path travels in the
		// save intent.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings/kirtan.mp3");
		Intent save = new Intent("com.search.gurbani.media.player.action.SAVE_RECORDING");
		save.putExtra("RECORDING_TITLE_INTENT_DATA", "Morning Kirtan");
		save.putExtra("RECORDING_ALBUM_INTENT_DATA", "Channel 0");
		save.putExtra("RECORDING_FILENAME_INTENT_DATA", saved.getPath());
		controller.withIntent(save).startCommand(0, startId++);
		shadowOf(Looper.getMainLooper()).idle();

		// The file must exceed 10 * 417 = 4170 bytes.
		assertTrue(saved.length() > 10 * 417);
		// Saving consumes the temporary recording, so no temp file is reported afterwards.
		assertFalse(GurbaniStreamPlayerService.isTempFileFromLastSessionActive(service));
		// Reads the tags back with the app's id3 classes, checking that the intent's title and
		// album were written.
		Tag tag = AudioFileIO.read(saved).getTag();
		assertEquals("Morning Kirtan", tag.getFirst(FieldKey.TITLE));
		assertEquals("Channel 0", tag.getFirst(FieldKey.ALBUM));
	}

	@Test
	public void streamNameIsReadFromTheStreamHeaders() {
		// The server's root is no stream, so the name comes from the stream's own response.
		MediaMetadataRetrieverOld retriever = new MediaMetadataRetrieverOld();
		retriever.setDataSource(server.url("/live.mp3"));
		// The album key carries the stream's name, read from its response headers.
		assertEquals("Test Radio", retriever.retrieveMetadata().get(MediaMetadataRetriever.METADATA_KEY_ALBUM));
	}

	@Test
	public void serverThatNeverAnswersDoesNotHangTheMetadataRead() throws Exception {
		// The socket accepts connections but never replies; port 0 picks a free port, with a
		// backlog of 8.
		try (ServerSocket silent = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))) {
			// The read runs on its own daemon thread so a hang cannot keep the JVM alive, and a
			// RuntimeException from a timeout is accepted.
			Thread read = new Thread(() -> {
				try {
					new MediaMetadataRetrieverOld().setDataSource("http://127.0.0.1:" + silent.getLocalPort() + "/live.mp3");
				} catch (RuntimeException expected) {
					// the read timed out
				}
			});
			read.setDaemon(true);
			read.start();
			// Thirty seconds bounds the wait, and the thread must have ended by then.
			read.join(30000);
			assertFalse(read.isAlive());
		}
	}

	@Test
	public void proxyRunOnAThreadServesUntilReleased() throws Exception {
		StreamProxyMarshMellow proxy = new StreamProxyMarshMellow();
		Thread thread = new Thread(proxy);
		thread.start();
		// A second lets the proxy start up before the thread is checked to be alive.
		Thread.sleep(1000);
		assertTrue("the proxy is accepting", thread.isAlive());
		// release() must end run(), and the thread is checked right after.
		proxy.release();
		assertFalse(thread.isAlive());
	}
}
