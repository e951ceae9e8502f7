/*
 * Checks the themes database: a new one holds three built-in themes with ids 0 to 2, and
 * ThemeContentProvider inserts, updates, reads and deletes a custom theme by its row URI. The
 * provider refuses a theme whose name already exists. A database made at schema version 1 is
 * upgraded to version 9, keeping its custom theme and filling the newer columns. customCopyOf
 * builds every insert from a built-in row, so each inserted theme carries a full set of columns.
 * The last test checks Theme's font scaling with worked numbers.
 */
package com.search.gurbani.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.ui.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Themes database: the built-in themes, the schema upgrades and the create, update and delete of
 * a theme through ThemeContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** The values of built-in theme `id` with a new name, marked custom. */
    private static ContentValues customCopyOf(SQLiteDatabase db, long id, String name) {
        // Reads the whole row of theme id; the test fails here if it does not exist.
        try (Cursor c = db.query("UIThemes", null, "_id=?", new String[]{"" + id}, null, null, null)) {
            assertTrue(c.moveToFirst());
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            // Without _id the insert gets a new row id instead of clashing with the built-in row.
            values.remove("_id");
            values.put("name", name);
            values.put("is_custom_theme", 1);
            return values;
        }
    }

    @Test
    public void newDatabaseHoldsTheThreeBuiltInThemes() {
        // A helper of its own, not the shared instance the provider uses.
        ThemeDatabaseHelper helper = new ThemeDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.query("UIThemes", new String[]{"_id", "name", "is_custom_theme"}, null, null,
                null, null, "_id")) {
            assertEquals(3, c.getCount());
            String[] names = {"Classic", "Dark", "Dark Cursive"};
            for (int i = 0; i < 3; i++) {
                assertTrue(c.moveToNext());
                // Ids run 0, 1, 2 in the order Classic, Dark, Dark Cursive, and none is marked
                // custom.
                assertEquals(i, c.getInt(0));
                assertEquals(names[i], c.getString(1));
                assertEquals(0, c.getInt(2));
            }
        }
        helper.close();
    }

    @Test
    public void createUpdateAndDeleteAThemeThroughTheProvider() {
        // Registers the provider under its authority so the resolver can reach it.
        Robolectric.setupContentProvider(ThemeContentProvider.class, "com.search.gurbani.provider.themes");
        ContentResolver resolver = context.getContentResolver();
        SQLiteDatabase db = ThemeDatabaseHelper.getInstance(context).getReadableDatabase();

        // A copy of built-in theme 1 under a new name; the provider answers with the new row's
        // URI.
        Uri uri = resolver.insert(UITheme.THEMES_CONTENT_URI, customCopyOf(db, 1, "Provided"));
        assertNotNull(uri);

        ContentValues change = new ContentValues();
        change.put("name", "Provided too");
        change.put("background_color", "#123456");
        // An update on the row URI changes just that one row.
        assertEquals(1, resolver.update(uri, change, null, null));
        try (Cursor c = resolver.query(uri, new String[]{"name", "background_color", "is_custom_theme"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Provided too", c.getString(0));
            assertEquals("#123456", c.getString(1));
            // is_custom_theme was not in the update and keeps the inserted 1.
            assertEquals(1, c.getInt(2));
        }

        assertEquals(1, resolver.delete(uri, null, null));
        // After the delete, a query on the same URI finds no row.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aThemeNameMustBeUnique() {
        Robolectric.setupContentProvider(ThemeContentProvider.class, "com.search.gurbani.provider.themes");
        SQLiteDatabase db = ThemeDatabaseHelper.getInstance(context).getReadableDatabase();
        // A copy of theme 0 renamed Dark clashes with the built-in Dark, and the provider returns
        // null instead of a URI.
        assertNull(context.getContentResolver().insert(UITheme.THEMES_CONTENT_URI, customCopyOf(db, 0, "Dark")));
    }

    @Test
    public void upgradeFromVersionOneKeepsCustomThemesAndFillsNewColumns() {
        // A helper opened at version 1 builds the old schema, which still has a single
        // punjabi_teeka_font_color column.
        SQLiteDatabase v1 = new ThemeDatabaseHelper(context, 1).getWritableDatabase();
        ContentValues mine = customCopyOf(v1, 0, "Mine");
        mine.put("punjabi_teeka_font_color", "#ABCDEF");
        v1.insert("UIThemes", null, mine);
        // Closed so the next helper reopens the file and runs the upgrades.
        v1.close();

        ThemeDatabaseHelper helper = new ThemeDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Opening with the current helper runs the upgrades up to version 9.
        assertEquals(9, db.getVersion());
        try (Cursor c = db.query("UIThemes", null, "name=?", new String[]{"Mine"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // update2 copies a custom theme's single teeka colour into both teeka colours.
            assertEquals("#ABCDEF", c.getString(c.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color")));
            assertEquals("#ABCDEF", c.getString(c.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("is_custom_theme")));
            // A column added by an upgrade is filled for the existing custom row, here with 22.
            assertEquals(22, c.getInt(c.getColumnIndexOrThrow("english_translitration_font_size")));
        }
        // Three built-ins plus Mine: the upgrades add no second copy of a built-in theme.
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "UIThemes"));
        helper.close();
    }

    @Test
    public void aScaledThemesHeadingsAreScaledOnce() {
        Theme theme = new Theme(9, "Scaled", true);
        // The first size, 26, scaled by the factor 1.5 gives the Gurmukhi size 26 × 1.5 = 39.
        theme.scaleOtherFontsWithRespectToPrimaryFonts(26, 20, 20, 20, 20, 26, 20, 20, 20, 18, 18, 1.5f);
        assertEquals(39, theme.getGurmukhiFontSize());
        // H1 is 1.4 times the scaled base: 39 * 1.4 = 54.6 gives 54.
        assertEquals(54, theme.getTagFontSize(FormattedLine.ContentType.GURMUKHI, FormattedLine.TagType.H1));
    }
}
