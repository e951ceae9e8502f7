/*
 * Checks that DataBackupAsXML writes the favourites table into XML with a meta_data header naming
 * the database and its version, and that DataRestoreFromXML reads the header back and restores the
 * rows. The same flags value picks the databases for both backup and restore. A document cut off
 * inside its header fails the restore with the XML parser's exception.
 */
package com.search.gurbani.database.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.search.gurbani.database.FavoritesDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * DataBackupAsXML writes a helper's tables into an XML document with a meta_contents header, and
 * DataRestoreFromXML reads such a document back into the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBackupRestoreTest {

    /** Favourites (bit 1) from a fresh helper instance (bit 0x100). */
    private static final long FAVORITES_FRESH_HELPER = 0x101L;

    /**
     * The tags joined with ';' in _id order, or an empty string when there are none.
     */
    private static String storedTags(SQLiteDatabase db) {
        StringBuilder tags = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT " + FavoritesDatabaseHelper.TAG + " FROM FavoritesTags ORDER BY _id", new String[0])) {
            while (cursor.moveToNext()) {
                tags.append(cursor.getString(0)).append(';');
            }
        }
        return tags.toString();
    }

    @Test
    public void backupWritesXmlThatRestoreReadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A helper opened at version 16, which the backup header must record.
        SQLiteDatabase db = new FavoritesDatabaseHelper(context, 16).getWritableDatabase();
        db.execSQL("INSERT INTO FavoritesTags (" + FavoritesDatabaseHelper.TAG + ", language) VALUES (?, ?)",
                new Object[]{"Nitnem", "en"});
        // The backup goes under the app's files folder.
        File backupFile = new File(context.getFilesDir(), "backup/gs_data_backup.gs");

        new DataBackupAsXML(context, backupFile.getPath()).doBackup(FAVORITES_FRESH_HELPER);

        String xml = new String(Files.readAllBytes(backupFile.toPath()), StandardCharsets.UTF_8);
        // The header names the database file and its schema version.
        assertTrue(xml, xml.contains("<meta_data name=\"favorites.db\" version=\"16\""));
        assertTrue(xml, xml.contains("<table name=\"FavoritesTags\""));
        assertTrue(xml, xml.contains(">Nitnem</col>"));

        DataRestoreFromXML restore = new DataRestoreFromXML(context);
        try (FileInputStream in = new FileInputStream(backupFile)) {
            // getMeta reads the header only: favourites were backed up and themes were not.
            DataRestoreFromXML.RestoreMeta meta = restore.getMeta(in);
            assertTrue(meta.isFavoritesDbAvailable);
            assertFalse(meta.isThemeDataAvailable);
        }
        // The tag is removed, so only the restore can bring it back.
        db.execSQL("DELETE FROM FavoritesTags");
        // A new stream, because getMeta consumed the first one.
        try (FileInputStream in = new FileInputStream(backupFile)) {
            restore.doRestore(in, FAVORITES_FRESH_HELPER);
        }
        // A fresh helper reads back exactly the one restored tag.
        assertEquals("Nitnem;", storedTags(new FavoritesDatabaseHelper(context, 16).getReadableDatabase()));
    }

    @Test(expected = XmlPullParserException.class)
    public void malformedBackupFileTakesTheErrorPath() throws Exception {
        // The document stops inside a meta_data start tag, so the parser cannot finish the header.
        byte[] truncated = "<root_data><meta_contents version=\"1\"><meta_data name=\"favorites.db\"".getBytes(StandardCharsets.UTF_8);
        new DataRestoreFromXML(RuntimeEnvironment.getApplication()).doRestore(new ByteArrayInputStream(truncated), 1L);
    }
}
