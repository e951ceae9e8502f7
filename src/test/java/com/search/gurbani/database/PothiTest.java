/*
 * Exercises CompiledBaniDatabaseManager against the Pothi database that the application's
 * PothiDatabaseHelper opens, and the edit and list activities built on it. The static helpers
 * shabad and pothi build in-memory PothiBani objects with one SGGS line per shabad. Tests hand
 * these to the add or update calls, and shabadIds reads a saved pothi back as its ordered list of
 * shabad ids. setUp fetches the shared helper's writable database and empties it before every
 * test, so each test can count pothis from zero and take the first listed one as its own. Two
 * tests drive real activities under Robolectric and pump the main looper until their views settle.
 */
package com.search.gurbani.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioGroup;

import com.search.gurbani.DataSource;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.lucene.PothiLine;
import com.search.gurbani.lucene.RegenerationManager;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.PothiBanisEditActivity;
import com.search.gurbani.ui.PothiBanisListActivity;
import com.search.gurbani.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Pothi: a named collection of shabads is created, edited (entries added, reordered, removed) and
 * listed through CompiledBaniDatabaseManager on the Pothi database, as PothiBanisEditActivity and
 * PothiBaniListFragment do.
 */
@RunWith(RobolectricTestRunner.class)
public class PothiTest {

    /**
     * Rebuilt in setUp for each test from the application context; every call below is handed db
     * explicitly.
     */
    private CompiledBaniDatabaseManager manager;
    private GurbaniSearcherSQLiteDatabase db;

    /**
     * Builds one entry holding a single SGGS line. Only the shabad id varies, and it is folded
     * into mSearchedLine and the line text: shabad("10") gives "gurmukhi 10". Every other field is
     * the same for all entries.
     */
    private static PothiBani.PothiShabadEntry shabad(String shabadId) {
        PothiBani.PothiShabadEntry entry = new PothiBani.PothiShabadEntry();
        entry.mPothiLightWeightShabadEntry = new PothiBani.PothiLightWeightShabadEntry();
        entry.mPothiLightWeightShabadEntry.mDataSource = DataSource.SGGS;
        entry.mPothiLightWeightShabadEntry.mShabadId = shabadId;
        entry.mPothiLightWeightShabadEntry.mFirstCharacters = "abc";
        entry.mPothiLightWeightShabadEntry.mSearchedLine = "gurmukhi " + shabadId;
        entry.mPothiLightWeightShabadEntry.mShabadIndex = "1";
        entry.mLines = new ArrayList<>();
        entry.mLines.add(PothiLine.getPothiLine(1, LineLineage.SGGS, 1, "gurmukhi " + shabadId, false, "", "", "", "",
                "", "", "", "english", "", "1", "abc", shabadId, false, FormattedLine.TagType.NONE, "raag", "author",
                "5", "", "", "", "", "", true));
        return entry;
    }

    /**
     * Appends entries in argument order, so pothi(id, name, "30", "10") describes the order the
     * saved pothi should come back in. The tests pass "-1" for a pothi not yet saved and read the
     * stored id back from the list.
     */
    private static PothiBani pothi(String id, String name, String... shabadIds) {
        PothiBani bani = new PothiBani(id, id, name);
        for (String shabadId : shabadIds) {
            bani.appendShabadEntry(shabad(shabadId));
        }
        return bani;
    }

    /**
     * Keeps only each stored entry's shabad id, in stored order, so assertions can compare against
     * strings such as "[30, 10]".
     */
    private List<String> shabadIds(String baniId) {
        List<String> ids = new ArrayList<>();
        for (PothiBani.PothiShabadEntry entry : manager.getPothiCompiledBani(db, baniId, true).getShabadEntries()) {
            ids.add(entry.mPothiLightWeightShabadEntry.mShabadId);
        }
        return ids;
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PothiDatabaseHelper helper = ((GurbaniSearchApplication) context).getPothiDBSQLHelper();
        // Wraps the platform writable database in the app's own database type, which every manager
        // call below expects.
        db = helper.getGurbaniSearcherSQLiteDatabase(helper.getWritableDatabase());
        manager = new CompiledBaniDatabaseManager(context);
        // The helper is a process-wide singleton, so the pothis of earlier tests are removed.
        manager.deletePothiBani(db, manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL), false);
    }

    @Test
    public void createEditAndListAPothi() {
        // setUp emptied the database, so this is the only pothi and list index 0 is it.
        manager.addPothiCompiledBani(db, pothi("-1", "Evening", "10", "20", "30"));
        List<PothiLightWeightBani> list = manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL);
        assertEquals(1, list.size());
        String id = list.get(0).getId();
        assertEquals("Evening", list.get(0).getDisplayName());
        // Entries come back in the order they were appended: 10, 20, 30.
        assertEquals("[10, 20, 30]", shabadIds(id).toString());

        // Reorder (30 first) and remove 20, then save as the edit screen does.
        assertTrue(manager.updatePothiCompiledBani(db, pothi(id, "Evening", "30", "10")));
        // The update replaced the entry list rather than merging into it: 20 is gone and 30 now
        // precedes 10.
        assertEquals("[30, 10]", shabadIds(id).toString());

        // This is the same whole-list delete that setUp makes; the list read afterwards must be
        // empty.
        assertTrue(manager.deletePothiBani(db, manager.getPothiCompiledBaniList(db,
                CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL), false));
        assertTrue(manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL).isEmpty());
    }

    @Test
    public void newPothisAreListedInTheOrderTheyWereCreatedUntilMoved() {
        // Two pothis are added back to back; with no move yet, the list returns them in creation
        // order, First then Second.
        manager.addPothiCompiledBani(db, pothi("-1", "First", "10"));
        manager.addPothiCompiledBani(db, pothi("-1", "Second", "20"));
        List<PothiLightWeightBani> list = manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL);
        assertEquals("First", list.get(0).getDisplayName());

        List<PothiLightWeightBani> moved = new ArrayList<>(list);
        // Moves the element at index 1 to index 0, so [First, Second] becomes [Second, First].
        moved.add(0, moved.remove(1));
        // saveOrder is given the moved list together with 0 and 1; reading the list again
        // afterwards shows whether the new order was stored.
        manager.saveOrder(db, moved, 0, 1);

        list = manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL);
        assertEquals("Second", list.get(0).getDisplayName());
    }

    @Test
    public void everyAlternateFormatOfABaniIsListed() {
        manager.addPothiCompiledBani(db, pothi("-1", "Japji", "10"));
        String primaryId = manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL).get(0).getId();
        // Each alternate is a separate pothi whose mPrimaryBaniId points at Japji. Three pothis
        // exist, but only the two alternates are expected from getAlternateBanis.
        for (String name : new String[] {"Japji (larivaar)", "Japji (padched)"}) {
            PothiBani alternate = pothi("-1", name, "20");
            alternate.mPrimaryBaniId = primaryId;
            manager.addPothiCompiledBani(db, alternate);
        }
        assertEquals(2, manager.getAlternateBanis(db, primaryId).size());
    }

    /** A regeneration that waits, as the Pothi list's does, for a running one is told when that one finishes. */
    @Test
    public void aRegenerationWaitingForARunningOneIsToldWhenItFinishes() throws Exception {
        // RegenerationManager.of with POTHI_BANI picks the manager for Pothi regeneration.
        RegenerationManager regenerationManager = RegenerationManager.of(RegenerationManager.RegenerationSource.POTHI_BANI);
        CountDownLatch latch = new CountDownLatch(1);
        // Marks a regeneration as running before the conditional call below inspects the manager's
        // event.
        regenerationManager.setRegenerating(true);
        // This call receives a predicate on REGENERATING, an action that registers a FINISHED
        // listener, and latch::countDown. Whichever action runs, it brings the latch count to
        // zero.
        regenerationManager.conditionalAtomicExecute(RegenerationManager.RegenerationEvent.REGENERATING::equals,
                () -> regenerationManager.registerRegenerationEventListener(new RegenerationManager.RegenerationEventListener() {
                    @Override
                    public void onRegenerationEvent(RegenerationManager.RegenerationEvent event) {
                        // The listener removes itself on first delivery, so it does not stay on
                        // the manager for later events or tests.
                        regenerationManager.unregisterRegenerationEventListener(this);
                        latch.countDown();
                    }
                }, RegenerationManager.RegenerationEvent.FINISHED), latch::countDown);

        // A collection runs between registering and finishing. The latch falls through the
        // listener only if the manager still delivers to that listener after the collection.
        System.gc();
        // Ending the regeneration is what must fire FINISHED to the waiting listener.
        regenerationManager.setRegenerating(false);
        // Five seconds bounds the wait; false means no event reached the latch.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void okOnAPothiOpenedWithHindiShownKeepsItsGurmukhiName() {
        // The name is stored as given; the test checks that the same string survives a save from
        // the edit screen.
        manager.addPothiCompiledBani(db, pothi("-1", "AYsw kIrqnu", "10"));
        String id = manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL).get(0).getId();
        Context context = RuntimeEnvironment.getApplication();
        ((GurbaniSearchApplication) context).getSharedPreferences().edit().putString(
                context.getString(R.string.key_settings_shabad_language), context.getString(R.string.value_enable_hindi)).commit();
        // Opens the edit screen on the saved pothi, after Hindi was chosen as the shabad language
        // in the app's shared preferences.
        PothiBanisEditActivity activity = Robolectric.buildActivity(PothiBanisEditActivity.class,
                new Intent(context, PothiBanisEditActivity.class).putExtra("intentDataBaniId", id)).setup().get();
        // The screen fills its lines asynchronously. Polling up to 100 times at 50 ms each, about
        // five seconds, until a line item view exists means OK acts on a loaded pothi.
        for (int i = 0; i < 100 && activity.findViewById(R.id.pothi_line_item_layout) == null; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // OK saves the pothi; the name read back must still be the one it was stored with.
        activity.findViewById(R.id.okButton).performClick();
        assertEquals("AYsw kIrqnu", manager.getPothiCompiledBaniList(db, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL).get(0).getDisplayName());
    }

    @Test
    public void aLanguageChangeAfterBackFromManageModeRedrawsTheShownList() {
        // Opens the Pothi list, enters manage mode through the menu, then backs out of it, idling
        // the looper after each step so the pending UI work completes.
        PothiBanisListActivity activity = Robolectric.buildActivity(PothiBanisListActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.manage_banis));
        shadowOf(Looper.getMainLooper()).idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The language change that follows has no assertion; the test passes as long as it throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();

        // The popped manage list has no view left to redraw.
        ((RadioGroup) activity.findViewById(R.id.language_rgroup_view)).check(R.id.language_rgroup_hindi_view);
    }
}
