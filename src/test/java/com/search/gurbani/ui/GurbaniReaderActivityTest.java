package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.index.SampleIndexGenerator;
import com.search.gurbani.ui.fragments.GurbaniReadableBaniAutoScrollListViewFragment;
import com.search.gurbani.ui.fragments.GurbaniReadableBaniCurlViewFragment;
import com.search.gurbani.views.ContinuousDoubleSideCurlView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The reader as the dashboard opens it: GurbaniReaderActivity with a ReadableBani in its intent
 * loads Ang 1 of Sri Guru Granth Sahib from the installed index (the sample index the app ships),
 * moves to the next and previous Ang, shows the same Ang in book (curl) mode, and shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class GurbaniReaderActivityTest {

    private GurbaniSearchApplication app;

    @Before
    public void installSampleIndex() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // The index of each data source lives under one root, as the installer lays it out.
        File sggsDir = app.getIndexDir(app.isIndexInMainMemory(), DataSource.SGGS);
        String path = sggsDir.getPath();
        File root = new File(path.substring(0, path.length() - Constants.LUCENE_SGGS_INDEX_PATH.getValue().length()));
        SampleIndexGenerator.main(new String[] {root.getPath()});
    }

    private Activity openReader() {
        Intent intent = new Intent(app, GurbaniReaderActivity.class);
        intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SGGS);
        return Robolectric.buildActivity(GurbaniReaderActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long firstLineId(GurbaniReadableBaniAutoScrollListViewFragment fragment) {
        ListAdapter adapter = fragment.mListView.getAdapter();
        if (!(adapter instanceof LineListViewAdaptor) || adapter.getCount() == 0) {
            return -1;
        }
        return ((Line) adapter.getItem(0)).getLineId();
    }

    @Test
    public void opensAngOneAndMovesToTheNextAndPreviousAng() throws Exception {
        Activity activity = openReader();
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);
        assertEquals(1, firstLineId(fragment));
        assertEquals(4, fragment.mListView.getAdapter().getCount());
        assertFalse(fragment.mLineGroupIterator.hasPrev());

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_next)));
        waitFor(() -> firstLineId(fragment) == 5);
        assertEquals(5, firstLineId(fragment));
        assertTrue(fragment.mLineGroupIterator.hasPrev());

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_prev)));
        waitFor(() -> firstLineId(fragment) == 1);
        assertEquals(1, firstLineId(fragment));
    }

    @Test
    public void bookModeShowsTheSameAngOnItsPages() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_settings_view_options_bani), app.getString(R.string.value_view_options_bani_book))
                .commit();
        Activity activity = openReader();
        Object fragment = ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        assertTrue(fragment instanceof GurbaniReadableBaniCurlViewFragment);

        // The renderer's calls, as the GL thread makes them once the surface has its size.
        ContinuousDoubleSideCurlView curlView = activity.findViewById(R.id.curl_view);
        BookmarkedLine bookmark = curlView.onSurfaceBeforeInitialized();
        curlView.onPageSizeChanged(480, 800);
        curlView.onSurfaceAfterInitialized(bookmark);
        shadowOf(Looper.getMainLooper()).idle();

        Line top = curlView.getTopLineInCurrentVisiblePage();
        assertNotNull(top);
        assertEquals(1, top.getLineId());
    }

    @Test
    public void shareSendsTheAngAsText() throws Exception {
        Activity activity = openReader();
        GurbaniReadableBaniAutoScrollListViewFragment fragment = (GurbaniReadableBaniAutoScrollListViewFragment)
                ((GurbaniReaderActivity) activity).getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.share_bani)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        CharSequence text = send.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertNotNull(text);
        assertFalse(text.toString().trim().isEmpty());
    }
}
