/*
 * Robolectric tests that drive the reader screen from end to end against a real search index. The
 * @Before method copies the index files from the app's assets into the directory the application
 * reports for the SGGS source. Each test then picks a bani view through the real settings screen
 * and builds GurbaniReaderActivity from an intent. It reads state back from the fragment tagged
 * "current_fragment". Lines arrive after setup() returns, so tests poll with waitFor until the
 * adapter's first line id matches, before they assert or press menu items.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.startup.InitializationProvider;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.cache.DiskLruImageCache;
import com.search.gurbani.drawable.RecyclingBitmapDrawable;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.fragments.GurbaniReadableBaniAutoScrollListViewFragment;
import com.search.gurbani.ui.fragments.GurbaniReadableBaniCurlViewFragment;
import com.search.gurbani.unicode.AsciiToUnicodeMapper;
import com.search.gurbani.util.ShareBani;
import com.search.gurbani.views.AutoScrollableListView;
import com.search.gurbani.views.ContinuousDoubleSideCurlView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The reader as the dashboard opens it: GurbaniReaderActivity with a ReadableBani in its intent
 * loads Ang 1 of Sri Guru Granth Sahib from the index the app ships (installed as the installer does),
 * moves to the next and previous Ang, shows the same Ang in book (curl) mode, and shares it; the list
 * auto-scrolls at the speed the user sets, and its lines show the translations the reader's options select.
 */
@RunWith(RobolectricTestRunner.class)
public class GurbaniReaderActivityTest {

    private GurbaniSearchApplication app;

    @Before
    public void installShippedIndex() throws Exception {
        // External storage is marked mounted before the application is asked where the index
        // lives, so that answer does not rest on Robolectric's default storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // The files of the index the app ships in its assets, copied where the index installer
        // puts them for this data source.
        String assetDir = Constants.INDEX.getValue() + "/" + Constants.LUCENE_SGGS_INDEX_PATH.getValue();
        // The directory depends on isIndexInMainMemory, so the files land wherever the app will
        // later open the SGGS index.
        File indexDir = app.getIndexDir(app.isIndexInMainMemory(), DataSource.SGGS);
        // Every file listed under the asset folder is copied under its own name; an empty listing
        // leaves the index directory as it was.
        for (String name : app.getAssets().list(assetDir)) {
            try (InputStream in = app.getAssets().open(assetDir + "/" + name);
                 OutputStream out = new FileOutputStream(new File(indexDir, name))) {
                // read returns -1 at the end of the stream, which ends the loop; only the n bytes
                // just read are written, so a last chunk of, say, 1000 bytes is not padded to
                // 8192.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    /** Settings → View options → the key's list preference → the value's entry, as a user picks it. */
    public static void chooseViewOption(int key, String value) {
        // setup() takes SettingsActivity through create, start and resume, so its preference
        // fragment is attached in main_frame before it is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        PreferenceGroup general = fragment.findPreference(settings.getString(R.string.key_general_preference_category));
        // The general category's children are matched by title, and every child titled "View
        // options" is clicked, which opens that screen.
        for (int i = 0; i < general.getPreferenceCount(); i++) {
            if ("View options".contentEquals(general.getPreference(i).getTitle())) {
                general.getPreference(i).performClick();
            }
        }
        // Idling commits the fragment transaction the click started, so main_frame now holds the
        // view options fragment; that is why the fragment is looked up a second time.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        ListPreference option = fragment.findPreference(settings.getString(key));
        // Clicking a ListPreference opens its entries dialog; the idle lets it show before
        // getLatestDialog reads it.
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // findIndexOfValue turns the stored value, such as "list", into the row position of its
        // entry, and the row is clicked as a user's tap would be.
        entries.performItemClick(null, option.findIndexOfValue(value), 0);
        // Lets the dialog close and the preference change go through before the caller opens the
        // reader.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the reader in the view picked for banis in the view options: the book value selects
     * the curl pages, the list value the scrolling list.
     */
    private Activity openReader(String baniViewOption) {
        chooseViewOption(R.string.key_settings_view_options_bani, baniViewOption);
        Intent intent = new Intent(app, GurbaniReaderActivity.class);
        // The intent carries the ReadableBani enum under the key GurbaniReaderActivity reads, here
        // SGGS.
        intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SGGS);
        // setup() runs create through resume, so the fragment is attached on return, though its
        // lines may not be loaded yet.
        return Robolectric.buildActivity(GurbaniReaderActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, and idles the main looper each
     * round so results posted to it are delivered. On timeout it returns without error and leaves
     * the caller's asserts to fail. The last idle flushes work posted after the condition turned
     * true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns -1 while the adapter is unset, is another type, or is empty, so conditions like "==
     * 1" stay false until real lines arrive.
     */
    private static long firstLineId(GurbaniReadableBaniAutoScrollListViewFragment fragment) {
        ListAdapter adapter = fragment.mListView.getAdapter();
        if (!(adapter instanceof LineListViewAdaptor) || adapter.getCount() == 0) {
            return -1;
        }
        return ((Line) adapter.getItem(0)).getLineId();
    }

    @Test
    public void opensAngOneAndMovesToTheNextAndPreviousAng() throws Exception {
        Activity activity = openReader("list");
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        // In the shipped index Ang 1 starts at line id 1 and holds four lines, which is why the
        // count is 4 and the next Ang starts at id 5.
        waitFor(() -> firstLineId(fragment) == 1);
        assertEquals(1, firstLineId(fragment));
        assertEquals(4, fragment.mListView.getAdapter().getCount());
        // No group comes before the first Ang.
        assertFalse(fragment.mLineGroupIterator.hasPrev());

        // Menu items go straight to the fragment; true means it handled the id.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_next)));
        waitFor(() -> firstLineId(fragment) == 5);
        assertEquals(5, firstLineId(fragment));
        assertTrue(fragment.mLineGroupIterator.hasPrev());

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_prev)));
        waitFor(() -> firstLineId(fragment) == 1);
        assertEquals(1, firstLineId(fragment));
    }

    /** After a rotation the kept list reports the Ang moved to in the new screen's title. */
    @Test
    public void afterARotationTheTitleFollowsTheAngMovedTo() throws Exception {
        chooseViewOption(R.string.key_settings_view_options_bani, "list");
        Intent intent = new Intent(app, GurbaniReaderActivity.class);
        intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SGGS);
        // The controller is kept so the same activity can be recreated, as on a configuration
        // change.
        ActivityController<GurbaniReaderActivity> controller = Robolectric.buildActivity(GurbaniReaderActivity.class, intent).setup();
        waitFor(() -> firstLineId((GurbaniReadableBaniAutoScrollListViewFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("current_fragment")) == 1);

        // recreate destroys and rebuilds the activity, so the fragment is looked up again through
        // the new activity's fragment manager.
        controller.recreate();
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("current_fragment");
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_next)));
        waitFor(() -> firstLineId(fragment) == 5);
        // The title is read from the recreated activity, so the check covers the update reaching
        // the new screen and not the destroyed one.
        TextView title = controller.get().findViewById(R.id.title_sub_text_view);
        assertEquals("AMg: 2", title.getText().toString());
    }

    @Test
    public void listPickedForBanisInViewOptionsOpensSggsFromTheMainScreenAsTheAutoScrollList() {
        chooseViewOption(R.string.key_settings_view_options_bani, "list");
        // Registers androidx startup's InitializationProvider under the app's authority, so the
        // initializers it runs are in place before the main activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.search.gurbani.ui.androidx-startup");
        GurbaniMainActivity main = Robolectric.buildActivity(GurbaniMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A long press on the dashboard's button opens the reader at once.
        main.findViewById(R.id.sggs_button).performLongClick();
        // Robolectric records the started intent instead of launching it, so the reader is built
        // from that recorded intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        GurbaniReaderActivity reader = Robolectric.buildActivity(GurbaniReaderActivity.class, started).setup().get();

        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("current_fragment") instanceof GurbaniReadableBaniAutoScrollListViewFragment);
        // The visible auto-scroll controls show that the list view was chosen.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.auto_scroll_controls_view_id).getVisibility());
    }

    @Test
    public void bookModeShowsTheSameAngOnItsPages() throws Exception {
        // value_view_options_bani_book is the stored value that selects book mode.
        Activity activity = openReader(app.getString(R.string.value_view_options_bani_book));
        Object fragment = ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        assertTrue(fragment instanceof GurbaniReadableBaniCurlViewFragment);

        // The renderer's calls, as the GL thread makes them once the surface has its size.
        ContinuousDoubleSideCurlView curlView = activity.findViewById(R.id.curl_view);
        // The bookmark returned before initialization is handed back after the page size is set,
        // keeping the order the renderer uses.
        BookmarkedLine bookmark = curlView.onSurfaceBeforeInitialized();
        curlView.onPageSizeChanged(480, 800);
        curlView.onSurfaceAfterInitialized(bookmark);
        shadowOf(Looper.getMainLooper()).idle();

        // Once the page is sized, the top line of the first page should be Ang 1's first line, id
        // 1.
        Line top = curlView.getTopLineInCurrentVisiblePage();
        assertNotNull(top);
        assertEquals(1, top.getLineId());
    }

    /**
     * Returns the first journal line starting with "CLEAN " and the hash, or "" when there is none
     * or the file can't be read, so callers can poll on emptiness.
     */
    private static String cleanJournalLine(File journal, String hash) {
        try {
            return Files.readAllLines(journal.toPath()).stream().filter(line -> line.startsWith("CLEAN " + hash)).findFirst().orElse("");
        } catch (IOException e) {
            return "";
        }
    }

    /** A page bitmap dropped from memory on low memory is kept on disk, its size recorded whole. */
    @Test
    // The platform's encoder, which leaves the tail of a small image in the caller's buffer.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageDroppedOnLowMemoryIsRecordedOnDiskAtItsFullSize() throws Exception {
        File dir = new File(app.getExternalCacheDir(), "RecyclingBitmapDrawable");
        File journal = new File(dir, "journal");
        // The first call creates the cache; the journal file appears once its disk part has
        // opened, and the test waits for that.
        app.getBitmapCache();
        waitFor(journal::exists);
        String key = "SGGS page 1";
        // A 48 by 80 ARGB_8888 bitmap takes 48 × 80 × 4 = 15360 bytes in memory; putIfAbsent
        // stores it only if the key is new.
        app.getBitmapCache().putIfAbsent(key, new RecyclingBitmapDrawable(app.getResources(),
                Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888), true));

        app.onLowMemory();

        // The disk entry's file is the hashed key with ".0", the first value file of that entry.
        String hash = DiskLruImageCache.hashKeyForDisk(key);
        File entry = new File(dir, hash + ".0");
        // Waits for both the CLEAN record and a non-empty entry file, since either may appear
        // first.
        waitFor(() -> !cleanJournalLine(journal, hash).isEmpty() && entry.length() > 0);
        // The CLEAN line must end with the file's exact byte length; for example, 1234 bytes
        // written must read "CLEAN <hash> 1234".
        assertEquals("CLEAN " + hash + " " + entry.length(), cleanJournalLine(journal, hash));
    }

    @Test
    public void shareSendsTheAngAsAPage() throws Exception {
        Activity activity = openReader("list");
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);

        // Sharing starts a chooser that wraps an ACTION_SEND_MULTIPLE intent carrying stream URIs.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.share_bani)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertFalse(streams.isEmpty());
        // The shared page holds the Ang's text, its Gurmukhi in Unicode.
        String html = new String(Files.readAllBytes(ShareBani.getFile(app, "sharedBani.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains(AsciiToUnicodeMapper.convertInternal("siq", null)));
    }

    /** On a short screen the Ang's four lines run past the list's foot, so there is room to scroll. */
    @Test
    @Config(qualifiers = "h240dp")
    public void autoScrollAdvancesTheAngFasterAtAHigherUserSpeed() throws Exception {
        Activity activity = openReader("list");
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);
        // The controls the list puts on the screen: slower, play/pause, faster.
        ViewGroup controls = activity.findViewById(R.id.auto_scroll_controls_view_id);
        ListView list = fragment.mListView;

        controls.getChildAt(1).performClick();
        // idleFor moves Robolectric's paused clock on 600 ms, running the scroll steps scheduled
        // in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The first line is still the top row, so how far it has moved up is how far the list went.
        int atFirstSpeed = -list.getChildAt(0).getTop();
        controls.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Subtracting the first distance leaves only what the second 600 ms window added.
        int atHigherSpeed = -list.getChildAt(0).getTop() - atFirstSpeed;

        // Position 0 still being first shows that getChildAt(0) was the same row in both readings,
        // so the two distances are comparable.
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(AutoScrollableListView.ScrollState.SCROLLING, ((AutoScrollableListView) list).getScrollingState());
        assertTrue(atFirstSpeed > 0);
        assertTrue(atFirstSpeed + " then " + atHigherSpeed, atHigherSpeed > atFirstSpeed);
    }

    @Test
    public void turningTheEnglishTranslationOffTakesItOffTheAngsLines() throws Exception {
        Activity activity = openReader("list");
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);
        // English is shown before any change.
        assertEquals(View.VISIBLE, fragment.mListView.getChildAt(0).findViewById(R.id.english_text_view_id).getVisibility());

        // The side menu's translations chooser reports the English translation unticked.
        ((GurbaniReaderActivity) activity).onTranslationStateChanged(
                Collections.singletonMap(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH, false));
        waitFor(() -> fragment.mListView.getChildAt(0).findViewById(R.id.english_text_view_id).getVisibility() == View.GONE);

        // The default true is returned when the key is missing, so reading false shows that false
        // was stored under the fragment's key for English.
        assertFalse(app.getSharedPreferences().getBoolean(fragment.getKey(app.getResources(),
                AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH), true));
        View row = fragment.mListView.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.english_text_view_id).getVisibility());
        // Gurmukhi stays visible and the Ang does not change.
        assertEquals(View.VISIBLE, row.findViewById(R.id.gurmukhi_text_view_id).getVisibility());
        assertEquals(1, firstLineId(fragment));
    }
}
