/*
 * Checks that the player service lists local audio from the media store and plays it in order. A
 * content provider registered under the media authority answers every query with two fixed rows
 * and opens files by row id from a static array that setUp fills with short silent mp3 files. The
 * service is created directly, with no activity. The test loads the offline playlist, waits for
 * the local list, plays the first item through a URL intent and then skips to the second.
 */
package com.search.gurbani.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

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
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Local audio: the audio files the device's media store knows are listed with their tags, and the
 * player plays them one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionMetadataShadows.Session.class, SessionMetadataShadows.Controller.class})
public class LocalAudioPlayListTest {

	/** The device's media store, as it has indexed two audio files. */
	public static class DeviceMediaStore extends ContentProvider {
		/**
		 * Must be set before the provider is registered; row _ID 1 opens files[0] and _ID 2 opens
		 * files[1].
		 */
		static File[] files;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The uri, projection, selection and sort order are ignored, so every query gets both
			// rows in this order, and the playlist's order follows from it.
			MatrixCursor cursor = new MatrixCursor(new String[] {
					MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME});
			// 1040 ms matches the files setUp writes: 40 frames of 26 ms each.
			cursor.addRow(new Object[] {1L, "Bhai Harjinder Singh", "Asa di Vaar", "Nitnem", 1040L, "asa.mp3"});
			cursor.addRow(new Object[] {2L, "Bhai Nirmal Singh", "Anand Sahib", "Nitnem", 1040L, "anand.mp3"});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The uri's last segment is the row id, so id 1 opens files[0]; an id outside 1 and 2
			// throws ArrayIndexOutOfBoundsException rather than FileNotFoundException.
			return ParcelFileDescriptor.open(files[(int) android.content.ContentUris.parseId(uri) - 1],
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports mp3, the type the decoder from setUp handles.
			return "audio/mpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private ServiceController<GurbaniStreamPlayerService> controller;
	private GurbaniStreamPlayerService service;

	@Before
	public void setUp() throws Exception {
		TestAudio.installMp3Decoder();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		DeviceMediaStore.files = new File[] {
				TestAudio.mp3File(new File(dir, "asa.mp3"), 40),
				TestAudio.mp3File(new File(dir, "anand.mp3"), 40)};
		// The authority MediaStore's audio uris use, so the service's media queries and file opens
		// reach this provider.
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		controller = Robolectric.buildService(GurbaniStreamPlayerService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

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
	public void localAudioIsListedWithItsTagsAndPlayedInOrder() {
		// The list fills asynchronously, so the next line polls the local list until it is no
		// longer empty.
		service.retrievePlayListOffline(true);
		waitFor(() -> !service.switchPlayList(MusicRetriever.MusicType.LOCAL_CONTENT).isEmpty());
		List<MusicRetriever.Item> items = service.switchPlayList(MusicRetriever.MusicType.LOCAL_CONTENT);

		assertEquals(2, items.size());
		MusicRetriever.Item first = items.get(0);
		assertEquals("Asa di Vaar", first.getTitle());
		assertEquals("Bhai Harjinder Singh", first.getArtist());
		assertEquals("Nitnem", first.getAlbum());
		assertEquals(1040L, first.getDuration());
		// The info line is built from the row's display name.
		assertEquals("File: asa.mp3", first.getInfo());
		// The row id ends the uri, and openFile maps that id back to files[0].
		assertEquals(Uri.parse("content://media/external/audio/media/1"), first.getURI());

		Intent play = new Intent("com.search.gurbani.media.player.action.URL");
		play.putExtra("com.search.gurbani.media.player.PLAYABLE_ITEM", first);
		// No activity starts the service here, so the intent is delivered directly, with startId 1
		// here and 2 for the skip.
		controller.withIntent(play).startCommand(0, 1);
		waitFor(() -> service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);
		assertEquals(first, service.getMediaTrack());
		// A local file is not a stream: no proxy.
		assertEquals(null, service.mProxy);

		// Next plays the following file of the list.
		MusicRetriever.Item second = items.get(1);
		// The wait needs both the second track and the Playing state, since the track changes
		// before playback of it has started.
		controller.withIntent(new Intent("com.search.gurbani.media.player.action.SKIP")).startCommand(0, 2);
		waitFor(() -> second.equals(service.getMediaTrack())
				&& service.getPlayerState() == GurbaniStreamPlayerService.State.Playing);
		assertNotEquals(first, service.getMediaTrack());
	}
}
