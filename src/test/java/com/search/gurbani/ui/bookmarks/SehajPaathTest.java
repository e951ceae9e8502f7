/*
 * These tests run two readings end to end through the real screens and make four direct checks of
 * SehajPaathBookmarkStrategy against the Room dao. The end-to-end path goes from the dashboard
 * popup, through SehajPaathActivity's new-reading dialog, to GurbaniReaderActivity. The reader
 * shows either the book, a curl view whose GL renderer the test drives by hand, or the scrolling
 * list. Back finishes the reader and restarts the stopped list, whose row then shows the stored
 * progress. The helpers must run in order: startReadingFromTheDashboard sets sehajPaaths,
 * openReader sets reader and openBook sets renderer.
 */
package com.search.gurbani.ui.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDao;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.search.PackagedIndexes;
import com.search.gurbani.ui.GurbaniMainActivity;
import com.search.gurbani.ui.GurbaniReaderActivity;
import com.search.gurbani.ui.GurbaniReaderActivityTest;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.SehajPaathActivity;
import com.search.gurbani.views.ContinuousDoubleSideCurlView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sehaj Paath: a reading started from the main screen's dashboard is read in the book or the
 * scrolling list reader on the sample SGGS index; each sitting is recorded as an entry by
 * SehajPaathBookmarkStrategy, the Sehaj Paath list shows the reading's progress (its last entry's
 * end line), and the reader goes on from that line.
 */
@RunWith(RobolectricTestRunner.class)
public class SehajPaathTest {

    /** The GL calls the renderer makes go nowhere: Robolectric has no GL. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    private Context context;
    private SehajPaathDao dao;
    /**
     * Set by startReadingFromTheDashboard, or directly by the trend test; openFromTheList,
     * openReader and back all need it set first.
     */
    private ActivityController<SehajPaathActivity> sehajPaaths;
    /**
     * Set by openReader; back presses back on it and checks that it finishes.
     */
    private GurbaniReaderActivity reader;
    /**
     * Read out of the book view by openBook; turnThePage draws a frame with it.
     */
    private GLSurfaceView.Renderer renderer;

    private static BookmarkedLine lineOnAng(long id, String ang) {
        SGGSLine line = AbstractSearchableTranslatableLine.getSGGSLine(id, "gurmukhi " + id, "english " + id, "", "", "",
                "", "", "", "", "", "author", "raag", "" + id, "abc", "" + id, "0", "0", "1", ang);
        // The formatted content is the same "gurmukhi <id>" text as the line, and the last
        // argument to getSGGSLine is the Ang.
        return new BookmarkedLine(line, "gurmukhi " + id);
    }

    private SehajPaath start(String title) {
        SehajPaath paath = new SehajPaath(title);
        // The generated row id is kept on the object because the dao lookups in the tests go by
        // paath.id.
        paath.id = dao.insert(paath);
        return paath;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The database is a process-wide singleton: the one an earlier test's application opened is dropped.
        Field instance = SehajPaathDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        dao = SehajPaathDatabase.getInstance(context).getSehajPaathDao();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This allows at most 400 passes of idle plus a 25 ms sleep, about ten seconds. It does
        // not assert, so callers check the outcome themselves, as openFromTheList and showing do.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop runs whatever the last check left posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main screen, "Sri Guru Granth Sahib" → "Sehaj Paaths", the new reading's dialog → OK. */
    private Intent startReadingFromTheDashboard(String title) throws Exception {
        // The sample indexes must be installed into the application before any screen reads lines
        // from them.
        PackagedIndexes.install((GurbaniSearchApplication) context);
        // The startup provider is set up by hand so its initializers have run before the main
        // activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.search.gurbani.ui.androidx-startup");
        GurbaniMainActivity main = Robolectric.buildActivity(GurbaniMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.sggs_button).performClick();
        // The SGGS button shows a popup menu whose content view is a ListView, which is clicked by
        // its item text.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(menu).clickFirstItemContainingText("Sehaj Paaths");
        // The list activity starts after posted work runs, so the test waits for a queued intent;
        // peek leaves it in place for getNextStartedActivity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        sehajPaaths = Robolectric.buildActivity(SehajPaathActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is the one that asks for the reading's title; OK on it leads to the
        // reader's intent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.sehaj_paath_title_view)).setText(title);
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> shadowOf(sehajPaaths.get()).peekNextStartedActivity() != null);
        return shadowOf(sehajPaaths.get()).getNextStartedActivity();
    }

    /** Taps the reading's row in the Sehaj Paath list once the row shows the given text. */
    private Intent openFromTheList(String shown) throws InterruptedException {
        ListView list = sehajPaaths.get().findViewById(android.R.id.list);
        // The row's text can appear only after the list's data loads, so the test waits until the
        // first row holds it; the assert below fails the test if it never does.
        waitFor(() -> shadowOf(list).findIndexOfItemContainingText(shown) == 0);
        assertEquals(0, shadowOf(list).findIndexOfItemContainingText(shown));
        // The shadow ListView has no row views until populateItems creates them; without it
        // getChildAt(0) would be null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.sehaj_paath_text_views_container).performClick();
        return shadowOf(sehajPaaths.get()).getNextStartedActivity();
    }

    /** The reader comes over the Sehaj Paath list, which is stopped under it. */
    private GurbaniReaderActivity openReader(Intent intent) {
        // Pausing and stopping the list follows the lifecycle of an activity covered by another;
        // back restarts and resumes it.
        sehajPaaths.pause().stop();
        return reader = Robolectric.buildActivity(GurbaniReaderActivity.class, intent).setup().get();
    }

    /** The book reader, its surface laid out by the GL renderer (here on a thread of its own). */
    private ContinuousDoubleSideCurlView openBook(Intent intent) throws Exception {
        ContinuousDoubleSideCurlView book = openReader(intent).findViewById(R.id.curl_view);
        // The renderer is a private field and nothing in Robolectric calls it, so it is read by
        // reflection and driven by the test.
        Field field = ContinuousDoubleSideCurlView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (GLSurfaceView.Renderer) field.get(book);
        // The surface is given a size of 480 by 800, off the main thread, and the GL proxy answers
        // every call with null; the idle that follows runs anything posted to the main thread.
        onGlThread(() -> renderer.onSurfaceChanged(GL, 480, 800));
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    private static void onGlThread(Runnable call) throws InterruptedException {
        // The thread is joined, so the call has finished before the test goes on; an exception
        // thrown in it ends only that thread and does not fail the test here.
        Thread glThread = new Thread(call);
        glThread.start();
        glThread.join();
    }

    /** Drags the page from its right edge to its left and lets the renderer draw the turn's end. */
    private void turnThePage(ContinuousDoubleSideCurlView book) throws InterruptedException {
        // This is a drag from x 460, near the right edge of the 480-wide surface, to 200 and then
        // released at 20, all at y 400 and 50 ms apart: a right-to-left swipe.
        book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 460, 400, 0));
        book.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 400, 0));
        book.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 400, 0));
        // The 350 ms sleep is real time before one frame is drawn on its own thread; the idle then
        // delivers the result to the view.
        Thread.sleep(350);
        onGlThread(() -> renderer.onDrawFrame(GL));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must finish the reader; the reading is then checked as stored once the list is
        // restarted and resumed.
        assertTrue(reader.isFinishing());
        sehajPaaths.restart().resume();
    }

    @Test
    public void aReadingInTheBookIsStoredAtEachBackAndGoesOnFromItsLastLine() throws Exception {
        ContinuousDoubleSideCurlView book = openBook(startReadingFromTheDashboard("Vaisakhi Paath"));
        assertEquals(1, book.getTopLineInCurrentVisiblePage().getLineId());
        back();

        // After the first back, the row shows Ang 1, where the reading was left.
        book = openBook(openFromTheList("At Ang: 1,"));
        assertEquals(1, book.getTopLineInCurrentVisiblePage().getLineId());
        turnThePage(book);
        long readTo = book.getTopLineInCurrentVisiblePage().getLineId();
        assertTrue(readTo > 1);
        back();

        // This time the row is found by the reading's title; it is row 0 either way.
        book = openBook(openFromTheList("Vaisakhi Paath"));
        assertEquals(readTo, book.getTopLineInCurrentVisiblePage().getLineId());
    }

    private ListView openList(Intent intent) {
        return openReader(intent).findViewById(R.id.page_list_view);
    }

    /** The scrolling list, once it shows the Ang whose first line is given. */
    private static ListView showing(long firstLineId, ListView list) throws InterruptedException {
        // The list's items are SGGSLine objects, and the wait ends once the first one is the
        // expected line.
        waitFor(() -> list.getChildCount() > 0 && ((SGGSLine) list.getItemAtPosition(0)).getLineId() == firstLineId);
        assertEquals(firstLineId, ((SGGSLine) list.getItemAtPosition(0)).getLineId());
        return list;
    }

    /** A long press on a line marks it as the place read to. */
    private static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper clock moves on one second between down and up, long enough for the
        // list's long-press to fire; up is stamped 1000 ms to match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReadingInTheListIsStoredWhereALineIsMarkedAndGoesOnFromIt() throws Exception {
        // The reader's view option is set to the scrolling list through the reader test's settings
        // helper before any reader opens.
        GurbaniReaderActivityTest.chooseViewOption(R.string.key_settings_view_options_bani, "list");
        // Row 2 of Ang 1 is marked as the place read to.
        longPress(showing(1, openList(startReadingFromTheDashboard("Vaisakhi Paath"))), 2);
        back();

        ListView list = showing(1, openList(openFromTheList("At Ang: 1,")));
        // The next-Ang menu item moves the list to the Ang whose first line is 5, and its first
        // row is marked.
        shadowOf(reader).clickMenuItem(R.id.browse_next);
        longPress(showing(5, list), 0);
        back();

        showing(5, openList(openFromTheList("Vaisakhi Paath")));
    }

    @Test
    public void laterSavesOfOneSittingMoveItsEndInsteadOfAddingEntries() {
        SehajPaath paath = start("One sitting");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        ReadingSession sitting = new ReadingSession(lineOnAng(1, "1"));
        sitting.endLine(lineOnAng(20, "2"));
        strategy.onSaveBookmark(sitting);
        // The first save gives the session an entry id; the second save of the same session must
        // reuse that entry.
        long entryId = sitting.getSehajPaathEntryId();

        sitting.endLine(lineOnAng(40, "3"));
        strategy.onSaveBookmark(sitting);

        SehajPaathWithLastEntry progress = dao.getSehajPaathWithLastEntryBlocking(paath.id);
        assertEquals(entryId, progress.lastEntry.id);
        // The last entry is still that one entry, and its end line is now on Ang 3 instead of Ang
        // 2.
        assertEquals("3", progress.endLine.pageNumber);
    }

    @Test
    public void reachingTheLastPageCompletesTheReadingAndReadingOnReopensIt() {
        SehajPaath paath = start("To the end");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        ReadingSession sitting = new ReadingSession(lineOnAng(1, "1430"));
        // The session begins on Ang 1430 and is flagged as on the last page; saving it marks the
        // reading completed.
        sitting.onLastPage(true);
        strategy.onSaveBookmark(sitting);
        assertTrue(dao.getSehajPaathBlocking(paath.id).isCompleted);

        ReadingSession again = new ReadingSession(lineOnAng(2, "1"));
        // A later sitting without the last-page flag, starting at Ang 1, clears the completed
        // flag.
        strategy.onSaveBookmark(again);
        assertFalse(dao.getSehajPaathBlocking(paath.id).isCompleted);
    }

    @Test
    public void theListShowsTheAngOfTheLatestSitting() throws Exception {
        SehajPaath paath = start("Two sittings");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        ReadingSession first = new ReadingSession(lineOnAng(1, "1"));
        first.endLine(lineOnAng(20, "2"));
        strategy.onSaveBookmark(first);
        ReadingSession second = new ReadingSession(lineOnAng(20, "2"));
        // The second sitting starts a minute later, making it the latest; the list row must show
        // its end Ang 3, not the first sitting's Ang 2.
        second.startTime(new Date(System.currentTimeMillis() + 60_000));
        second.endLine(lineOnAng(40, "3"));
        strategy.onSaveBookmark(second);

        List<List<SehajPaathWithLastEntry>> shown = new ArrayList<>();
        // observeForever needs no lifecycle owner; each emission is collected, and only the first
        // one is checked.
        dao.getAllSehajPaathsWithLastEntry().observeForever(shown::add);
        waitFor(() -> !shown.isEmpty());
        assertEquals("3", shown.get(0).get(0).endLine.pageNumber);
    }

    @Test
    public void theTrendIsShownOnceAndALaterSittingShowsItNoMore() throws Exception {
        SehajPaath paath = start("Trend");
        SehajPaathBookmarkStrategy strategy = new SehajPaathBookmarkStrategy(context, paath);
        ReadingSession sitting = new ReadingSession(lineOnAng(1, "1"));
        sitting.endLine(lineOnAng(20, "2"));
        strategy.onSaveBookmark(sitting);
        // The list activity is built with no intent, and onShowTrend is called directly instead of
        // through a row.
        sehajPaaths = Robolectric.buildActivity(SehajPaathActivity.class).setup();
        sehajPaaths.get().onShowTrend(dao.getSehajPaathWithLastEntryBlocking(paath.id));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();

        ReadingSession next = new ReadingSession(lineOnAng(21, "2"));
        next.endLine(lineOnAng(40, "3"));
        strategy.onSaveBookmark(next);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);
        // The wait can only end by timing out, about ten seconds, since a second dialog is not
        // expected; the count stays at the one dismissed earlier.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
