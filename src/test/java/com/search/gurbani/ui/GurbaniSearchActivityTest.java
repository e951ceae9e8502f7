/*
 * Installs the packaged indexes into the Robolectric application and opens the search screen, with
 * a non-Gurmukhi system keyboard set as the default. Background work is awaited by waitFor, which
 * alternates draining the main looper with short sleeps. Tests type into the query box, press
 * search, read the results and open ShabadViewActivity from the intent the search screen started.
 * They leave it with back and check the history list. One test rebuilds the application on the
 * same base context so the history is read from its database. Keyboard tests tap
 * GurmukhiKeyboardView keys by sending touch events at key centres.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.search.gurbani.database.SearchHistoryDatabaseHelper;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.search.PackagedIndexes;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.keyboard.GurmukhiKeyboardView;
import com.veltelin.LuceneIndexInstallViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

/**
 * The search screen: a query typed in the box (here on the app's own Gurmukhi keyboard) is searched
 * in the installed indexes and the lines found are listed; a shabad opened from them and left is
 * offered in its history, and opened from there resumes where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class GurbaniSearchActivityTest {

    /**
     * Kept so the restart test can attach a fresh application and compare the stored history.
     */
    private GurbaniSearchApplication app;
    /**
     * Held so the tests can drive the search screen's lifecycle when a shabad opens over it and
     * closes; replaced when the app is restarted.
     */
    private ActivityController<GurbaniSearchActivity> search;
    /**
     * The search activity under test; reassigned together with the controller on restart.
     */
    private GurbaniSearchActivity activity;

    @Before
    public void openSearchScreen() throws Exception {
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Searches read the installed indexes, so installation must succeed before the screen is
        // built.
        assertEquals(LuceneIndexInstallViewModel.OverallInstallState.SUCCEEDED, PackagedIndexes.install(app));
        // A system keyboard other than the Gurmukhi one is the default, so the app shows its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        search = Robolectric.buildActivity(GurbaniSearchActivity.class).setup();
        activity = search.get();
    }

    private ListView waitForResults() throws InterruptedException {
        final ListView results = activity.findViewById(R.id.search_results);
        // Results fill in asynchronously; an adapter with at least one row marks the search as
        // finished.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        return results;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. It returns quietly if the condition never
        // holds, so every caller asserts afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void typedQueryIsSearchedAndTheLinesFoundAreListed() throws Exception {
        final GurmukhiIndexedAutoCompleteTextView query = activity.findViewById(R.id.query_text);
        query.setText("snkp");

        activity.findViewById(R.id.search_button).performClick();

        final ListView results = waitForResults();
        // The query must match exactly one line.
        assertEquals(1, results.getAdapter().getCount());
        final AbstractSearchableTranslatableLine line = (AbstractSearchableTranslatableLine) results.getAdapter().getItem(0);
        assertTrue(line.getContent(), line.getContent().startsWith("<> siq nwmu"));
    }

    @Test
    @Config(qualifiers = "h200dp") // a screen on which a shabad of four lines scrolls
    public void shabadsLeftAreOfferedInTheHistoryLastFirstAndResumeWhereLeft() throws Exception {
        // Selects the "list" view option for shabads opened from search, so the shabad screen
        // shows the page_list_view read below.
        GurbaniReaderActivityTest.chooseViewOption(R.string.key_settings_view_options_search, "list");
        readAndLeave("snkp", 1);
        readAndLeave("hvjs", 10);
        assertHistory(10, 1);

        // A new start of the app, once the history is stored, reads it back from the database.
        waitFor(() -> new SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager()
                .getSearchHistory(app.getSearchHistoryDatabaseHelper().getReadableDatabase()).size() == 2);
        final GurbaniSearchApplication restarted = new GurbaniSearchApplication();
        // Attaches a new Application to the same base context through reflection, so it sees the
        // same files and databases; its onCreate then runs as at a cold start.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        // Activities built after this point obtain the new application instance.
        RuntimeEnvironment.application = restarted;
        search = Robolectric.buildActivity(GurbaniSearchActivity.class).setup();
        activity = search.get();
        assertHistory(10, 1).performItemClick(null, 1, 0);
        final ListView lines = openShabad().get().findViewById(R.id.page_list_view);
        // The position is restored asynchronously. pointToPosition(1, 1) gives the adapter
        // position of the row under the top-left pixel, so 1 means the second line is at the top.
        waitFor(() -> lines.pointToPosition(1, 1) == 1);
        assertEquals(1, lines.pointToPosition(1, 1)); // its second line on top, as it was left
    }

    private void readAndLeave(String typed, long lineId) throws InterruptedException {
        final GurmukhiIndexedAutoCompleteTextView query = activity.findViewById(R.id.query_text);
        query.setText(typed);
        activity.findViewById(R.id.search_button).performClick();
        final ListView results = activity.findViewById(R.id.search_results);
        // Waits until the first row is this query's line, so a stale list from the previous query
        // is never clicked.
        waitFor(() -> results.getCount() > 0 && ((Line) results.getItemAtPosition(0)).getLineId() == lineId);
        results.performItemClick(null, 0, 0);
        final ActivityController<ShabadViewActivity> shabad = openShabad();
        final ListView lines = shabad.get().findViewById(R.id.page_list_view);
        waitFor(() -> lines.getChildCount() > 0);
        lines.setSelection(3); // scrolled to the end as far as it goes
        shadowOf(Looper.getMainLooper()).idle();
        // Back, then destroy the shabad screen and bring the search screen back to resumed, as
        // when a user returns to it.
        shabad.get().getOnBackPressedDispatcher().onBackPressed();
        shabad.pause().stop().destroy();
        search.restart().resume();
    }

    private ActivityController<ShabadViewActivity> openShabad() {
        search.pause().stop();
        // getNextStartedActivity removes and returns the intent the search screen sent, so the
        // shabad screen is built with the clicked line's extras.
        return Robolectric.buildActivity(ShabadViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /**
     * Expects exactly these line ids in this order, with no extra rows. It returns the list so the
     * caller can click a row.
     */
    private ListView assertHistory(long... lineIds) {
        final ListView history = activity.findViewById(R.id.search_history_list);
        assertEquals(lineIds.length, history.getCount());
        for (int i = 0; i < lineIds.length; i++) {
            assertEquals(lineIds[i], ((Line) history.getItemAtPosition(i)).getLineId());
        }
        return history;
    }

    @Test
    public void gurmukhiKeyboardTypesIntoTheSearchBox() {
        final GurmukhiIndexedAutoCompleteTextView query = activity.findViewById(R.id.query_text);
        query.requestFocus();
        query.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final GurmukhiKeyboardView keyboard = activity.findViewById(R.id.keyboardview);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Robolectric does no real layout pass, so the view is laid out at its keyboard's minimum
        // width and full height for touch coordinates to land on keys.
        keyboard.layout(0, 0, keyboard.getKeyboard().getMinWidth(), keyboard.getKeyboard().getHeight());
        for (char c : "siq".toCharArray()) {
            tap(keyboard, c);
        }

        // The keys type the app's ASCII Gurmukhi encoding, which its Gurmukhi font shows as letters.
        assertEquals("siq", query.getText().toString());
    }

    @Test
    public void appKeyboardShowsWhenNoDefaultKeyboardIsSet() {
        // With no default input method set, the app must still show its own keyboard.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, null);
        final GurbaniSearchActivity opened = Robolectric.buildActivity(GurbaniSearchActivity.class).setup().get();
        opened.findViewById(R.id.query_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, opened.findViewById(R.id.keyboardview).getVisibility());
    }

    /**
     * Finds the first key whose primary code equals the character and presses it at its centre:
     * down, then up 50 ms later. It drains the looper so the typed text reaches the box. A missing
     * key throws an AssertionError naming the character.
     */
    private static void tap(GurmukhiKeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                final float x = key.x + key.width / 2f;
                final float y = key.y + key.height / 2f;
                final long now = SystemClock.uptimeMillis();
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no key " + (char) code);
    }
}
