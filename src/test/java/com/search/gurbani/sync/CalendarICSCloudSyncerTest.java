/*
 * Tests CalendarICSCloudSyncer against the app's calendar provider. setUp installs a WorkManager
 * whose executors run work inline, so work that the syncer schedules completes within the test.
 * sync() runs performSync on its own thread and keeps pumping the main looper until that thread
 * ends. countEvents then counts the imported events by title. The tests check which copy of each
 * calendar was imported, the versions and sync time saved afterwards, that a second sync soon
 * after the first imports nothing, and that a parse failure leaves the stored events alone.
 */
package com.search.gurbani.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.search.gurbani.Version;
import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.calendar.ImportICS;
import com.search.gurbani.ui.GurbaniSearchApplication;

import net.fortuna.ical4j.data.ParserException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 2: the jantri calendars are imported, from the cloud storage when it holds a newer version
 * than the app, else from the app's own copy; a malformed calendar changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarICSCloudSyncerTest {
    private GurbaniSearchApplication app;

    @Before
    public void setUp() {
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Runnable::run for both executors makes WorkManager run each task on the thread that
        // submits it.
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Setting the delegate makes this instance the one that code asking for WorkManager
        // receives, in place of one initialized from the manifest.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Syncs on a worker thread, as the app does, while the main thread delivers the downloads. */
    private void sync() throws InterruptedException {
        // The account is built from the sync worker's own name and type constants.
        CalendarICSCloudSyncer syncer = new CalendarICSCloudSyncer(app, null,
                new Account(CalendarSyncWorker.ACCOUNT_NAME, CalendarSyncWorker.ACCOUNT_TYPE));
        Thread thread = new Thread(syncer::performSync);
        thread.start();
        // join(10) waits at most 10 ms between idles of the main looper. Without those idles, work
        // posted to the main thread would never run, and a sync waiting on it would not finish.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
    }

    private int countEvents(String title) {
        ContentResolver resolver = app.getContentResolver();
        // The try-with-resources closes the cursor, and the count covers every event with exactly
        // this title.
        try (Cursor c = resolver.query(Calendar.Events.CONTENT_URI, new String[]{"_id"}, "title=?",
                new String[]{title}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aNewerCloudCalendarIsDownloadedAndImported() throws Exception {
        Map<String, Object> published = new HashMap<>();
        // These defaults stand in for the published versions that the syncer reads, with no fetch.
        published.put(Version.NANAKSHAI_CALENDAR_VERSION_KEY, 2.0f);
        published.put(Version.SIKHI_CALENDAR_VERSION_KEY, 1.1f);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(published);

        sync();

        // Only the cloud copy of the Nanakshahi jantri has this event; the Sikh jantri came from
        // the app's own copy.
        assertEquals(1, countEvents("Prakash Purab Guru Gobind Singh Ji"));
        assertEquals(1, countEvents("Vaisakhi (Khalsa Sajna Diwas)"));
        assertEquals(1, countEvents("Maghi (Chali Muktian da Shaheedi Jor Mela)"));
        // Each saved version matches what was published, whichever copy was imported.
        assertEquals(2.0f, app.getSavedVersion(Version.NANAKSHAI_CALENDAR_VERSION_KEY), 0.001f);
        assertEquals(1.1f, app.getSavedVersion(Version.SIKHI_CALENDAR_VERSION_KEY), 0.001f);
        assertTrue(app.getSharedPreferences().getLong("keyCalendarLastSyncTime", 0) > 0);
    }

    @Test
    public void aSyncWithinTheWeekImportsNothingAgain() throws Exception {
        // The first sync imports the events and records the sync time; the second one, straight
        // after the deletion, re-imports nothing, so the count stays at zero.
        sync();
        app.getContentResolver().delete(Calendar.Events.CONTENT_URI, null, null);
        sync();
        assertEquals(0, countEvents("Vaisakhi (Khalsa Sajna Diwas)"));
    }

    @Test
    public void aMalformedCalendarIsRefusedAndLeavesTheEventsAsTheyWere() throws Exception {
        sync();
        // The event's date has seven digits and its VEVENT is never closed; importICal must reject
        // this with ParserException.
        String broken = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nDTSTART;VALUE=DATE:2025041\r\n"
                + "SUMMARY:Broken\r\nEND:VCALENDAR\r\n";
        assertThrows(ParserException.class, () -> ImportICS.importICal(app, "SGPC NanakShahi Calendar",
                "Asia/Calcutta", new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8)),
                "#ab9176", true, true));
        // The event from the earlier sync is still there and no "Broken" event was added, so the
        // failed parse wrote nothing.
        assertEquals(1, countEvents("Vaisakhi (Khalsa Sajna Diwas)"));
        assertEquals(0, countEvents("Broken"));
    }
}
