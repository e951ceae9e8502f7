/*
 * Checks the favourites store: FavoritesManager links SGGS lines to tags, and a line is keyed by
 * its shabad id and lineage. Links are read back through the view_favorites view, grouped by tag
 * or by raag, and tags are listed through FavoritesContentProvider with a flag for tags that hold
 * lines. The tests also check that a repeated link is stored once, and that a line goes when its
 * last tag link is removed or its only tag is deleted. The manager and the tests share the app's
 * favourites database, which setUp empties before each test.
 */
package com.search.gurbani.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.ui.GurbaniSearchApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Favourites: lines are marked under tags through FavoritesManager, grouped and browsed through
 * view_favorites and the tags through FavoritesContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The app, which must be a GurbaniSearchApplication for its favourites helper.
     */
    private Context context;
    private FavoritesManager manager;
    /**
     * The writable favourites database, shared with the manager through the app's helper.
     */
    private SQLiteDatabase db;

    /**
     * An SGGS line whose texts are built from its id; only the id, shabad id and raag vary, so
     * lines can differ by shabad or by raag.
     */
    private static SGGSLine line(long id, String shabadId, String raag) {
        return AbstractSearchableTranslatableLine.getSGGSLine(id, "gurmukhi " + id, "english " + id, null, null, null,
                null, null, null, null, null, "author", raag, "1", "abc", shabadId, "0", "0", "1", "5");
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new FavoritesManager(context);
        db = ((GurbaniSearchApplication) context).getFavoritesDBSQLHelper().getWritableDatabase();
        // The helper is a process-wide singleton, so rows of earlier tests are cleared.
        db.delete("FavoritesTaggedLines", null, null);
        // Links are removed before the tags and lines they point to.
        db.delete("FavoritesTags", null, null);
        db.delete("FavoritesLines", null, null);
    }

    @Test
    public void marksTagsGroupsAndBrowsesFavourites() {
        assertTrue(manager.addShabadToFavorites(line(1, "10", "Asa"), "morning", true));
        assertTrue(manager.addShabadToFavorites(line(1, "10", "Asa"), "evening", true));
        // Shabad 10 now has two tag links and shabad 20 one.
        assertTrue(manager.addShabadToFavorites(line(2, "20", "Sorath"), "morning", true));
        assertTrue(manager.checkIfInFavorites(line(1, "10", "Asa")));
        // Shabad 30 was never added.
        assertFalse(manager.checkIfInFavorites(line(3, "30", "Asa")));

        // Grouped by tag: the children of the tag "morning" are its two shabads.
        long morning = manager.getTagId("morning", "default");
        // One view row per tag link, ordered by the time the link was made.
        try (Cursor children = db.query(false, "view_favorites", null, "TagId=?", new String[]{"" + morning},
                null, null, FavoritesDatabaseHelper.TIME + " ASC", null)) {
            List<Long> lineIds = new ArrayList<>();
            while (children.moveToNext()) {
                // getFavoritesLine builds the favourite from the current cursor row.
                lineIds.add(FavoritesManager.getFavoritesLine(children).getSearchableLine().getLineId());
            }
            // Sorted so the result does not rest on the order of links made in the same instant.
            Collections.sort(lineIds);
            assertEquals("[1, 2]", lineIds.toString());
        }
        // Grouped by raag: one group per raag.
        try (Cursor groups = db.rawQuery("SELECT DISTINCT * FROM view_favorites GROUP BY "
                + FavoritesDatabaseHelper.LineColumns.RAAG, null)) {
            // Three links but only the raags Asa and Sorath, so two groups.
            assertEquals(2, groups.getCount());
        }

        // Browsing the tag list through the provider flags the tags that hold lines.
        Robolectric.setupContentProvider(FavoritesContentProvider.class, "com.search.gurbani.provider.favorites");
        // A tag with no lines, which the listing must flag 0.
        manager.createTagWithoutTransactions(db, "unused", "default");
        List<String> tagged = new ArrayList<>();
        try (Cursor tags = context.getContentResolver().query(
                FavoritesDatabaseHelper.TagsColumns.CONTENT_ALL_WITH_SELECTION_URI,
                new String[]{"_id", FavoritesDatabaseHelper.TagsColumns.TAG, FavoritesManager.IS_TAGGED}, null, null,
                FavoritesDatabaseHelper.TagsColumns.TAG + " ASC")) {
            while (tags.moveToNext()) {
                tagged.add(tags.getString(1) + "=" + tags.getInt(2));
            }
        }
        // Sorted by tag name: evening and morning hold shabad 10, unused holds nothing.
        assertEquals("[evening=1, morning=1, unused=0]", tagged.toString());
    }

    @Test
    public void addingTheSameLineAndTagTwiceKeepsOneLink() {
        assertTrue(manager.addShabadToFavorites(line(1, "10", "Asa"), "morning", false));
        // The second add of the same line and tag still reports success.
        assertTrue(manager.addShabadToFavorites(line(1, "10", "Asa"), "morning", false));
        try (Cursor links = db.rawQuery("SELECT * FROM FavoritesTaggedLines", null)) {
            assertEquals(1, links.getCount());
        }
    }

    @Test
    public void removingTheLastTagOfALineRemovesTheLine() {
        manager.addShabadToFavorites(line(1, "10", "Asa"), "morning", false);
        manager.addShabadToFavorites(line(1, "10", "Asa"), "evening", false);

        // Shabad 10 keeps its evening link, so it stays a favourite.
        manager.removeTaggedLine(db, "10", LineLineage.SGGS, "morning", "default", false);
        assertTrue(manager.checkIfInFavorites(line(1, "10", "Asa")));

        manager.removeTaggedLine(db, "10", LineLineage.SGGS, "evening", "default", false);
        assertFalse(manager.checkIfInFavorites(line(1, "10", "Asa")));
        // getLineId returns -1 once the line's row has gone.
        assertEquals(-1, manager.getLineId(db, "10", LineLineage.SGGS));
    }

    @Test
    public void deletingATagDropsItsLinksAndTheLinesLeftWithoutTags() {
        manager.addShabadToFavorites(line(1, "10", "Asa"), "morning", false);
        manager.addShabadToFavorites(line(2, "20", "Asa"), "morning", false);
        manager.addShabadToFavorites(line(2, "20", "Asa"), "evening", false);

        // One tag deleted; shabad 10 had only morning and loses its line row, shabad 20 keeps
        // evening.
        assertEquals(1, manager.deleteTags(db, Collections.singletonList(manager.getTagId("morning", "default"))));

        assertEquals(-1, manager.getLineId(db, "10", LineLineage.SGGS));
        assertTrue(manager.checkIfInFavorites(line(2, "20", "Asa")));
    }
}
