/*
 * Drives the app's YouTube listing adapters and player screens against a volley Network that
 * returns fixed JSON for search, playlistItems and videos URLs and records every URL it is asked
 * for. setUp builds a one-thread RequestQueue over that network. The queue delivers results on the
 * main looper, and setUp sets it by reflection into the VolleyRequestQueue singleton, so the
 * adapters' requests all land in YouTubeDataApi. Responses reach the adapters only when the main
 * looper runs, so each test polls with waitFor, which idles the looper and sleeps until its
 * condition holds or ten seconds pass. The last test goes from the playlist list through a
 * playlist's videos into YoutubePlayerActivity and follows the player page's bridge to the call
 * that loads the picked video.
 */
package com.search.gurbani.adaptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.NoCache;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.squareup.picasso.PicassoProvider;
import com.search.gurbani.media.player.GurbaniYouTubeActivity;
import com.search.gurbani.media.player.YoutubePlayerActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.VolleyRequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * YouTube: the channel's playlists and a playlist's videos are listed from the YouTube Data API's
 * answers, fetched with volley through the app's own request queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YouTubePlaylistsTest {

	/** The YouTube Data API, answering as it does for the three kinds of request the app makes. */
	static class YouTubeDataApi implements Network {
		/**
		 * URLs in the order requests arrive; performRequest runs on the queue's network thread
		 * while the tests read the list on their own thread, hence a copy-on-write list.
		 */
		final List<String> urls = new CopyOnWriteArrayList<>();

		@Override
		public NetworkResponse performRequest(Request<?> request) throws ServerError {
			String url = request.getUrl();
			urls.add(url);
			String body;
			// Matched by prefix, because each request carries its own query string after the
			// endpoint.
			if (url.startsWith("https://www.googleapis.com/youtube/v3/search?")) {
				// Two playlists: the first has a description and a high thumbnail, the second only
				// a title, so the adapter's handling of a missing description can be checked.
				body = "{\"etag\":\"e1\",\"pageInfo\":{\"totalResults\":2},\"items\":["
						+ "{\"id\":{\"playlistId\":\"PL1\"},\"snippet\":{\"title\":\"hhbrriGGuuntaaS Asa di Vaar\",\"description\":\"Morning\","
						+ "\"thumbnails\":{\"high\":{\"url\":\"http://127.0.0.1/pl1.jpg\"}}}},"
						+ "{\"id\":{\"playlistId\":\"PL2\"},\"snippet\":{\"title\":\"Rehras Sahib\"}}]}";
			} else if (url.startsWith("https://www.googleapis.com/youtube/v3/playlistItems?")) {
				// Two videos, v1 and v2, and a nextPageToken.
				body = "{\"etag\":\"e2\",\"pageInfo\":{\"totalResults\":2},\"nextPageToken\":\"N2\",\"items\":["
						+ "{\"snippet\":{\"title\":\"Shabad one\",\"resourceId\":{\"videoId\":\"v1\"}}},"
						+ "{\"snippet\":{\"title\":\"Shabad two\",\"resourceId\":{\"videoId\":\"v2\"}}}]}";
			} else if (url.startsWith("https://www.googleapis.com/youtube/v3/videos?")) {
				// Durations and embed HTML for both videos, keyed by their ids.
				body = "{\"etag\":\"e3\",\"items\":["
						+ "{\"id\":\"v1\",\"contentDetails\":{\"duration\":\"PT4M7S\"},\"player\":{\"embedHtml\":\"<iframe v1>\"}},"
						+ "{\"id\":\"v2\",\"contentDetails\":{\"duration\":\"PT1H5M3S\"},\"player\":{\"embedHtml\":\"<iframe v2>\"}}]}";
			} else {
				// Any other URL fails with a 404, which volley reports to the request as an error
				// instead of a response.
				throw new ServerError(new NetworkResponse(404, new byte[0], false, 0, Collections.emptyList()));
			}
			// The Content-Type charset tells volley to decode the body as UTF-8.
			return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), false, 0,
					Collections.singletonList(new Header("Content-Type", "application/json; charset=utf-8")));
		}
	}

	private final YouTubeDataApi api = new YouTubeDataApi();
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// NoCache sends every request to api; one network thread; ExecutorDelivery posts every
		// response and error to the main looper, where they run only when a test idles it.
		RequestQueue queue = new RequestQueue(new NoCache(), api, 1,
				new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		queue.start();
		// The app's queue goes to the network above instead of the internet.
		Field field = VolleyRequestQueue.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		// Done before any test builds an adapter, so the requests those adapters make go to api.
		field.set(VolleyRequestQueue.getInstance(context), queue);
	}

	private static void waitFor(BooleanSupplier condition) {
		// Ten-second deadline, after which the test fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the main-looper tasks due in the next 10 ms, which is where delivered responses
			// reach the adapter; the sleep below gives the network thread time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void channelPlaylistsAreListed() {
		YouTubeVideoPlaylistListingAdapter<YouTubeVideoPlaylistListingAdapter.PlaylistItem> adapter =
				new YouTubeVideoPlaylistListingAdapter<>(context, "hhbrriGGuuntaaS");
		// Two rows means the search answer has been parsed and handed to the adapter.
		waitFor(() -> adapter.getCount() == 2);

		// The first request is the channel search: its query, playlists only, at most 40 results.
		assertTrue(api.urls.get(0).contains("q=hhbrriGGuuntaaS&type=playlist&maxResults=40"));
		YouTubeVideoPlaylistListingAdapter.PlaylistItem first = adapter.getItem(0);
		assertEquals("PL1", first.id);
		// The channel's tag is taken out of the shown title.
		assertEquals("Asa di Vaar", first.title);
		assertEquals("Morning", first.description);
		assertEquals("Rehras Sahib", adapter.getItem(1).title);
		// The second playlist has no description in the answer and shows as an empty string.
		assertEquals("", adapter.getItem(1).description);
	}

	@Test
	public void listedPlaylistsStayShownWhenTheNetworkDrops() {
		// what the manifest's Picasso provider does on a device: gives Picasso its context
		Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
		YouTubeVideoPlaylistListingAdapter<YouTubeVideoPlaylistListingAdapter.PlaylistItem> adapter =
				new YouTubeVideoPlaylistListingAdapter<>(context, "hhbrriGGuuntaaS");
		waitFor(() -> adapter.getCount() == 2);
		// Measuring and laying out the list at 480 by 800 makes it call the adapter's getView for
		// the rows it shows.
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		// The network drops, and the list is laid out again before it hears of that.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// A second layout, at a new height, after the active network info is set to null; both
		// rows must still be there.
		list.layout(0, 0, 480, 700);
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void playlistVideosAreListedWithTheirDurations() {
		YouTubeVideoPlayListAdapter<YouTubeVideoPlayListAdapter.YouTubeVideo> adapter =
				new YouTubeVideoPlayListAdapter<>(context, "Asa di Vaar", "PL1", null, null);
		waitFor(() -> adapter.getCount() == 2);

		// The playlist's items are fetched first, for playlist PL1.
		assertTrue(api.urls.get(0).contains("playlistId=PL1"));
		// One request asks for the details of all the page's videos.
		assertTrue(api.urls.get(1).contains("id=v1%2Cv2"));
		YouTubeVideoPlayListAdapter.YouTubeVideo first = adapter.getItem(0);
		assertEquals("v1", first.videoId);
		assertEquals("Shabad one", first.title);
		assertEquals("04:07", first.duration);
		// The url field holds the embed HTML from the videos answer, not a link.
		assertEquals("<iframe v1>", first.url);
		// Hours are counted into the minutes.
		assertEquals("65:03", adapter.getItem(1).duration);
	}

	@Test
	@Config(application = GurbaniSearchApplication.class)
	public void aPickedVideoIsLoadedIntoThePlayer() {
		// what the manifest's Picasso provider does on a device: gives Picasso its context
		Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
		// setup runs the activity through create, start and resume; its main_frame holds the
		// playlist ListFragment.
		GurbaniYouTubeActivity activity = Robolectric.buildActivity(GurbaniYouTubeActivity.class).setup().get();
		// The user opens the first playlist, then picks its first video.
		pickFirstRow(activity);
		// The first pick replaced main_frame with the video list, so this pick is on a video.
		pickFirstRow(activity);
		// The second pick starts YoutubePlayerActivity with the picked video's id as an extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("v1", intent.getStringExtra(YoutubePlayerActivity.INTENT_DATA_VIDEO_ID_KEY));

		YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
		// Once the device's network is reported, the player view loads the IFrame player page.
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		// Each registered network callback hears the active network as available.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
			callback.onAvailable(connectivity.getActiveNetwork());
		}
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		ShadowWebView web = shadowOf(findWebView(player.getWindow().getDecorView()));
		// The player page was loaded as data with a base URL, and its HTML names the bridge.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("YouTubePlayerBridge"));
		// The page reports the player ready: the fragment has it load the picked video.
		YouTubePlayerBridge bridge = (YouTubePlayerBridge) web.getJavascriptInterface("YouTubePlayerBridge");
		// The IFrame API ready signal comes before the player ready signal.
		bridge.sendYouTubeIFrameAPIReady();
		bridge.sendReady();
		List<String> calls = new ArrayList<>();
		// Tasks run one at a time and the last loaded URL is recorded after each one, because a
		// later javascript: load would overwrite the loadVideo call.
		while (!looper.isIdle()) {
			looper.runOneTask();
			calls.add(web.getLastLoadedUrl());
		}
		assertTrue(calls.toString(), calls.contains("javascript:loadVideo('v1',0.0)"));
	}

	private static void pickFirstRow(FragmentActivity activity) {
		// Whichever ListFragment main_frame holds at this point: the playlists first, then a
		// playlist's videos.
		ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		// The list is read only once its adapter exists and holds both rows.
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		// A click at position 0 with no row view goes to the fragment's item click handling.
		list.getListView().performItemClick(null, 0, 0);
		// Runs what the click posted, such as a fragment transaction or the start of an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView findWebView(View view) {
		// Depth-first search that returns the first WebView in child order, or null when the tree
		// has none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof test in the loop condition makes a view without children end the loop at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
