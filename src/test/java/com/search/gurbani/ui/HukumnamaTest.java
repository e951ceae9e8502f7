/*
 * Starts an HTTP server for each test and passes its base URL through the system property
 * "gurbani.hukumnama.server". Tests serve saved pages from test resources at the request paths.
 * Two tests open HukumnamaDisplayActivity and wait for its progress bar to disappear before
 * reading the Gurmukhi text view. The other two call DailyHukumnama.getHukumnana directly and
 * check the parsed fields: the first source's page, or the feed read when only that path is
 * served. With nothing served, the activity shows its loading error text.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.search.gurbani.util.DailyHukumnama;

import net.sgpc.old.HukumnamaWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

/**
 * Job 4: today's Hukumnama is read from its web sources (here the stand-in server, answering
 * with saved copies of the sources' pages) and shown; with no source answering, the screen says
 * so.
 */
@RunWith(RobolectricTestRunner.class)
public class HukumnamaTest {
    /**
     * A new server per test, created in setUp and closed in tearDown.
     */
    private HukumnamaWebServer server;

    @Before
    public void setUp() throws IOException {
        server = new HukumnamaWebServer();
        // Must be set before any activity or getHukumnana call reads the property.
        System.setProperty("gurbani.hukumnama.server", server.getBaseUrl());
    }

    @After
    public void tearDown() throws IOException {
        // Clearing the property first keeps later tests from being sent to a closed server.
        System.clearProperty("gurbani.hukumnama.server");
        server.close();
    }

    private static byte[] page(String name) throws IOException {
        // Reads a saved page from the test classpath under /hukumnama/. A missing file gives a
        // null stream, which fails at readAllBytes.
        try (InputStream in = HukumnamaTest.class.getResourceAsStream("/hukumnama/" + name)) {
            return in.readAllBytes();
        }
    }

    private static TextView shownText(HukumnamaDisplayActivity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progress_bar);
        // Loading happens in the background. The loop polls up to 500 times at 10 ms while the bar
        // is visible, and the GONE assertion fails a hung load here rather than reading half-set
        // text.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, progress.getVisibility());
        return activity.findViewById(R.id.hukumnama_display_gurmukhi_text_view);
    }

    @Test
    public void theSgpcHukumnamaIsParsedAndShown() throws Exception {
        server.serve("/hukumnama/sgpconlinehukamnama.asp", page("sgpconlinehukamnama.asp"));

        HukumnamaDisplayActivity activity = Robolectric.buildActivity(HukumnamaDisplayActivity.class).setup().get();
        TextView gurmukhi = shownText(activity);

        String text = gurmukhi.getText().toString();
        // The first line is a header with the date and Ang number, followed by a newline and the
        // lines themselves.
        assertTrue(text, text.startsWith("Sunday, 14 December 2025, Ang: 622\n"));
        assertTrue(text, text.contains("soriT mhlw 5 ]\nguru pUrw ByitE vfBwgI mnih BieAw prgwsw ]"));

        // Its search option hands the lines to the shabad search service.
        shadowOf(activity).clickMenuItem(R.id.search_option);
        // The search option starts a service, not an activity; getNextStartedService removes and
        // returns that intent.
        Intent search = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.search.gurbani.api.search.SEARCH_SHABAD", search.getAction());
        Bundle extras = search.getBundleExtra("com.search.gurbani.api.extra.SEARCH_EXTRA_BUNDLE");
        // The Ang number from the header is passed as a page hint. The first line is passed as
        // parsed, with its trailing space.
        assertEquals(622, extras.getInt("com.search.gurbani.api.search.extra.PAGE_HINT_FOR_SEARCH"));
        assertEquals("soriT mhlw 5 ", extras.getStringArray("com.search.gurbani.api.search.extra.LINES_TO_SEARCH")[0]);
    }

    @Test
    public void withNoSourceAnsweringTheLoadingErrorIsShown() throws Exception {
        HukumnamaDisplayActivity activity = Robolectric.buildActivity(HukumnamaDisplayActivity.class).setup().get();
        TextView gurmukhi = shownText(activity);
        assertEquals(activity.getString(R.string.hukumnama_error_loading), gurmukhi.getText().toString());
    }

    @Test
    public void theSgpcPageGivesWaakMeaningsPageAndDate() throws Exception {
        server.serve("/hukumnama/sgpconlinehukamnama.asp", page("sgpconlinehukamnama.asp"));
        // Parses without any UI, reading the same served page.
        DailyHukumnama.Hukumnama hukumnama = DailyHukumnama.getHukumnana();
        assertNotNull(hukumnama);
        assertEquals(622, hukumnama.mPage);
        assertEquals("soriT pMjvIN pwqSwhI ]", hukumnama.mPunMeaning);
        assertTrue(hukumnama.mEngMeaning.startsWith("Sorat'h, Fifth Mehl:"));
        // Index 2 is the third parsed line, trailing space included.
        assertEquals("guru pUrw ByitE vfBwgI mnih BieAw prgwsw ", hukumnama.getLines()[2]);
    }

    @Test
    public void withoutTheSgpcPageTheGurmatSagarFeedIsRead() throws Exception {
        // Only the feed path is served, so the first source's request fails and the result must
        // come from this feed.
        server.serve("/api/Hukam.php", page("Hukam.php"));
        DailyHukumnama.Hukumnama hukumnama = DailyHukumnama.getHukumnana();
        assertNotNull(hukumnama);
        assertEquals("Sorat'h, Fifth Mehl:", hukumnama.mEngMeaning);
        assertEquals("14-12-2025", hukumnama.mTimeStamp);
        assertTrue(hukumnama.mGurmukhiWaak.length() > 0);
    }
}
