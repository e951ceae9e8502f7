/*
 * Checks SunderGutkaBani's bani list and lookup, its parser, its format-name mapping, and an
 * upgrade of the line bookmark database, each in its own test. To open a bani,
 * SunderGutkaBani.getBani first supplies the name, id, file path and format. SunderGutkaBaniParser
 * then reads that file into lines. The upgrade test writes a row at an old schema version, then
 * reopens the helper at its default version.
 */
package com.search.gurbani.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.search.gurbani.database.LineBookmarkDatabaseHelper;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.index.SunderGutkaBaniParser;
import com.search.gurbani.ui.BaniFlavour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Sunder Gutka: the prayer-book banis are listed from the bani details the app keeps, and a bani
 * opens from its text shipped in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SunderGutkaTest {

    @Test
    public void listsTheBanisAndOpensOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The test only requires a non-empty list for this flag value.
        List<SunderGutkaBani> banis = SunderGutkaBani.getBaniList(context, false);
        assertFalse(banis.isEmpty());

        SunderGutkaBani japji = SunderGutkaBani.getBani(context, SunderGutkaBani.JAPJI_SAHIB_ID);
        assertNotNull(japji);
        // The parser is built from the bani's own metadata, so the file path and format are
        // whatever getBani reported; null is passed as parseFile's second argument.
        SunderGutkaBani opened = new SunderGutkaBaniParser(japji.getDisplayName(), japji.getId(), japji.getFilePath(),
                japji.getBaniFormat()).parseFile(context, null);

        List<SunderGutkaLine> lines = opened.getLines();
        // The packaged Japji text parses to exactly five lines here, the first a title and the
        // second not.
        assertEquals(5, lines.size());
        assertTrue(lines.get(0).isTitle());
        assertFalse(lines.get(1).isTitle());
    }

    @Test
    public void onlyTheExactFormatNamesSelectAShortOrLongBani() {
        assertEquals(BaniFlavour.BaniFormat.SHORT, SunderGutkaBani.getBaniFormat("SHORT"));
        assertEquals(BaniFlavour.BaniFormat.LONG, SunderGutkaBani.getBaniFormat("LONG"));
        // Matching is case-sensitive: "long" falls back to STANDARD, and so does null from the
        // database.
        assertEquals(BaniFlavour.BaniFormat.STANDARD, SunderGutkaBani.getBaniFormat("long"));
        assertEquals(BaniFlavour.BaniFormat.STANDARD, BaniFlavour.BaniFormat.getBaniFormatfromDBString(null));
    }

    @Test
    public void anUpgradeKeepsTheStandardFormatChosenBeforeIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Opening the helper at version 13 creates the older schema, and the row holding 5 in both
        // columns is written there before closing.
        LineBookmarkDatabaseHelper old = new LineBookmarkDatabaseHelper(context, 13);
        old.getWritableDatabase().execSQL("INSERT INTO " + LineBookmarkDatabaseHelper.BANI_TO_OPEN_TABLE + " VALUES (5, 5)");
        old.close();

        // The default constructor opens the current version, which upgrades from 13; bani 5 must
        // still map to the stored "5".
        SQLiteDatabase db = new LineBookmarkDatabaseHelper(context).getWritableDatabase();
        assertEquals("5", new LineBookmarkDatabaseManager(context).getBaniToOpen(db, "5"));
    }
}
