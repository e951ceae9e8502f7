/*
 * Copies the SGGS index from the app's assets into the application's index directory before each
 * test. It finds the second line of Ang 1 with LuceneSearch, and each test passes that line in the
 * intent that opens ShabadViewActivity. Tests then check the fragment tagged "current_fragment":
 * the list fragment for browse next and previous and for restoring after stop and restart, the
 * curl book after its GL callbacks are called by hand, the flip view under presentation mode, and
 * a long press on the favourites star that shows AttachTagDialogFragment and stores the typed tag.
 * Waits poll the main looper; the book test also watches the AsyncTask pool.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.fragments.AttachTagDialogFragment;
import com.search.gurbani.ui.fragments.GurbaniPresentationViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSearchableAutoScrollListViewFragment;
import com.search.gurbani.views.ContinuousDoubleSideCurlView;
import com.search.gurbani.views.flipview.FlipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A line found by the search opens its shabad in the shabad view: as a scrolling list that moves on
 * to the next shabad and back, and line by line (presentation) under a presentation theme; a long
 * press on its favourites star files it under a tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ShabadViewFromSearchTest {

    /**
     * Up to 200 rounds of 25 ms, about 5 seconds, without failing. The extra idle after the loop
     * runs callbacks posted by the last background step, even when the condition held at once.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives -1 until the adapter is a LineListViewAdaptor with rows, so it works as a polling
     * condition before the shabad loads; after that it gives the first row's line id.
     */
    private static long firstLineId(GurbaniSearchableAutoScrollListViewFragment fragment) {
        ListAdapter adapter = fragment.mListView.getAdapter();
        if (!(adapter instanceof LineListViewAdaptor) || adapter.getCount() == 0) {
            return -1;
        }
        return ((Line) adapter.getItem(0)).getLineId();
    }

    private GurbaniSearchApplication app;
    private AbstractSearchableTranslatableLine result;

    @Before
    public void installShippedIndexAndFindALine() throws Exception {
        // External storage is reported mounted before the application picks its index directory
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // The index the app ships in its assets, copied where the index installer puts it.
        String assetDir = Constants.INDEX.getValue() + "/" + Constants.LUCENE_SGGS_INDEX_PATH.getValue();
        File indexDir = app.getIndexDir(app.isIndexInMainMemory(), DataSource.SGGS);
        // Each asset file is copied in 8 KB chunks; the loop ends when read returns -1 at end of
        // stream.
        for (String name : app.getAssets().list(assetDir)) {
            try (InputStream in = app.getAssets().open(assetDir + "/" + name);
                 OutputStream out = new FileOutputStream(new File(indexDir, name))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // A result line as the search finds it: the second line of Ang 1.
        result = new LuceneSearch()
                .performPageSearch("1", app.getCompositeDirectory(DataSource.SGGS).getDirectory(DataSource.SGGS), DataSource.SGGS)
                .getLines().get(1);
    }

    private ShabadViewActivity openShabad() {
        // The found line travels as an extra under the INTENT_DATA_LINE key.
        Intent intent = new Intent(app, ShabadViewActivity.class).putExtra(Constants.INTENT_DATA_LINE.getValue(), result);
        return Robolectric.buildActivity(ShabadViewActivity.class, intent).setup().get();
    }

    @Test
    public void searchResultOpensItsShabadAndMovesToTheNextShabad() throws Exception {
        GurbaniReaderActivityTest.chooseViewOption(R.string.key_settings_view_options_search, "list");

        ShabadViewActivity activity = openShabad();
        GurbaniSearchableAutoScrollListViewFragment fragment = (GurbaniSearchableAutoScrollListViewFragment)
                activity.getSupportFragmentManager().findFragmentByTag("current_fragment");
        // The found line's shabad starts at line id 1 and is shown as four rows.
        waitFor(() -> firstLineId(fragment) == 1);
        assertEquals(1, firstLineId(fragment));
        assertEquals(4, fragment.mListView.getAdapter().getCount());

        // onOptionsItemSelected returns true when the item is handled; the next shabad's first
        // line has id 5, and browsing back returns to id 1.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_next)));
        waitFor(() -> firstLineId(fragment) == 5);
        assertEquals(5, firstLineId(fragment));

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_prev)));
        waitFor(() -> firstLineId(fragment) == 1);
        assertEquals(1, firstLineId(fragment));
    }

    /** The user moves to the next shabad, leaves the app and comes back to it. */
    @Test
    public void theListComesBackAtTheShabadMovedTo() throws Exception {
        GurbaniReaderActivityTest.chooseViewOption(R.string.key_settings_view_options_search, "list");
        Intent intent = new Intent(app, ShabadViewActivity.class).putExtra(Constants.INTENT_DATA_LINE.getValue(), result);
        ActivityController<ShabadViewActivity> controller = Robolectric.buildActivity(ShabadViewActivity.class, intent).setup();
        GurbaniSearchableAutoScrollListViewFragment fragment = (GurbaniSearchableAutoScrollListViewFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_next)));
        waitFor(() -> firstLineId(fragment) == 5);

        // After restart the fragment installs a new adapter. Waiting for a different instance
        // makes sure the restored list is checked, not the one still on screen.
        ListAdapter shown = fragment.mListView.getAdapter();
        controller.pause().stop().restart().resume();
        waitFor(() -> fragment.mListView.getAdapter() != shown);
        assertEquals(5, firstLineId(fragment));
    }

    /** The same in the book, its pages laid out as the GL renderer lays them out. */
    @Test
    public void theBookComesBackAtTheShabadMovedTo() throws Exception {
        GurbaniReaderActivityTest.chooseViewOption(R.string.key_settings_view_options_search, app.getString(R.string.value_view_options_search_book));
        Intent intent = new Intent(app, ShabadViewActivity.class).putExtra(Constants.INTENT_DATA_LINE.getValue(), result);
        ActivityController<ShabadViewActivity> controller = Robolectric.buildActivity(ShabadViewActivity.class, intent).setup();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("current_fragment");
        ContinuousDoubleSideCurlView book = controller.get().findViewById(R.id.curl_view);
        // Robolectric runs no GL surface, so the renderer's callbacks are made in its order: the
        // bookmark is taken before initialisation, the page size is set to 480x800, and the
        // bookmark is handed back after.
        BookmarkedLine bookmark = book.onSurfaceBeforeInitialized();
        book.onPageSizeChanged(480, 800);
        book.onSurfaceAfterInitialized(bookmark);
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.browse_next)));
        // Book pages load as AsyncTasks on the shared pool. Waiting for no active task as well as
        // the top line avoids reading a page still being built.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> loads.getActiveCount() == 0 && topLineId(book) == 5);

        // Snapshot of completed tasks. After the restart the wait needs at least one more to
        // finish, so the reload has happened before the assertion.
        long done = loads.getCompletedTaskCount();
        controller.pause().stop().restart().resume();
        waitFor(() -> loads.getCompletedTaskCount() > done && loads.getActiveCount() == 0);
        assertEquals(5, topLineId(book));
    }

    private static long topLineId(ContinuousDoubleSideCurlView book) {
        // No visible top line yet gives -1.
        Line top = book.getTopLineInCurrentVisiblePage();
        return top != null ? top.getLineId() : -1;
    }

    @Test
    public void presentationThemeShowsTheSameShabadLineByLineFromTheFoundLine() throws Exception {
        // The appearance theme in use is a presentation theme.
        app.getAppearanceTheme().setPresentationMode(true);

        ShabadViewActivity activity = openShabad();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("current_fragment") instanceof GurbaniPresentationViewFragment);
        FlipView flipView = activity.findViewById(R.id.presentation_flipview);
        waitFor(() -> flipView.getPageCount() > 0);

        assertEquals(4, flipView.getPageCount());
        // One page per line, four in all, and the current page is the found line rather than the
        // shabad's first line.
        assertEquals(result.getLineId(), ((Line) flipView.getAdapter().getItem(flipView.getCurrentPage())).getLineId());
    }

    @Test
    public void longPressOnTheStarFilesTheShabadUnderATypedTag() throws Exception {
        GurbaniReaderActivityTest.chooseViewOption(R.string.key_settings_view_options_search, "list");
        ShabadViewActivity activity = openShabad();
        GurbaniSearchableAutoScrollListViewFragment fragment = (GurbaniSearchableAutoScrollListViewFragment)
                activity.getSupportFragmentManager().findFragmentByTag("current_fragment");
        waitFor(() -> firstLineId(fragment) == 1);

        // performLongClick returns true only if a long-click listener handled it.
        assertTrue(activity.findViewById(R.id.FavoritesView).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        // Scans all fragments for the tag dialog; if several match, the last one is used.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof AttachTagDialogFragment) {
                dialog = (AlertDialog) ((AttachTagDialogFragment) shown).getDialog();
            }
        }
        assertNotNull(dialog);
        // The tag field is found by searching the dialog's decor view, since no view id is used
        // here.
        findEditText(dialog.getWindow().getDecorView()).setText("Morning");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FavoritesManager favorites = new FavoritesManager(app);
        // getTagId gives -1 for an unknown tag; the typed tag must exist in the "default" group
        // and the found line must now be a favourite.
        assertNotEquals(-1, favorites.getTagId("Morning", "default"));
        assertTrue(favorites.checkIfInFavorites(result));
    }

    /**
     * Depth-first search in child order that returns the first EditText, or null when the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
