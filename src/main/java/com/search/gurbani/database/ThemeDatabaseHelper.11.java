package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants$DatabaseBackupRestoreHelper;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.database.exchange.DataType;
import com.search.gurbani.database.exchange.TableData;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Backs up and restores the UIThemes table as XML. Built-in themes come from
 * populateDefaultThemes, and only custom themes are carried across.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DataBackupRestoreConstants$DatabaseBackupRestoreHelper {

    /**
     * This schema version drives both the default theme rows and the CREATE TABLE text used for
     * backup.
     */
    private final int mNewVersion;

    @Override
    public void restoreTempTablesDataToDb(
            GurbaniSearcherSQLiteDatabase db,
            String args_prefix,
            List<String> backupTablesList) {
        Cursor cursor = null;
        try {
            // Built-in rows are deleted and rebuilt for mNewVersion before custom rows are copied,
            // so the name check below compares against the current built-in set. A custom theme
            // named like a built-in one is therefore skipped.
            db.delete("UIThemes", "is_custom_theme=?", new String[]{"0"});
            // This must run before the copy loop. If it ran after, the built-in themes would be
            // inserted after the custom ones.
            populateDefaultThemes(mNewVersion,db);
            // The order of this list fixes the cursor indices read below: index 0 is _id, 3 is
            // name, and 79 is hindi_trans_h3_font_color. Adding, removing or moving a column here
            // means renumbering every getString/getInt/getFloat call in the loop.
            String columns = "_id, is_custom_theme, is_presentataion_mode, name, background_color, english_trans_font_color, " +
                             "english_translitration_font_color, gurmukhi_font_color, punjabi_trans_font_color, punjabi_teeka_bhav_arth_font_color, punjabi_teeka_shabad_arth_font_color, ";

            columns += "faridkot_teeka_font_color, kosh_word_title_font_color, kosh_alternate_word_title_font_color, " +
            "kosh_word_detail_font_color, kosh_word_illustration_font_color, kosh_word_illustration_meta_font_color, hindi_font_color, highlight_background_color, " +
            "highlight_foreground_color, gurmukhi_h1_font_color, gurmukhi_h2_font_color, gurmukhi_h3_font_color, " +
            "punjabi_trans_h1_font_color, punjabi_trans_h2_font_color, punjabi_trans_h3_font_color, punjabi_teeka_bhav_arth_h1_font_color, " +
            "punjabi_teeka_bhav_arth_h2_font_color, punjabi_teeka_bhav_arth_h3_font_color, punjabi_teeka_shabad_arth_h1_font_color, punjabi_teeka_shabad_arth_h2_font_color, " +
            "punjabi_teeka_shabad_arth_h3_font_color, faridkot_teeka_h1_font_color, faridkot_teeka_h2_font_color, faridkot_teeka_h3_font_color, " +
            "hindi_h1_font_color, hindi_h2_font_color, hindi_h3_font_color, english_h1_font_color, english_h2_font_color, english_h3_font_color, " +
            "english_translitration_h1_font_color, english_translitration_h2_font_color, english_translitration_h3_font_color, " +
                    "font_scale, gurmukhi_font, punjabi_trans_font, punjabi_teeka_font, faridkot_teeka_font, kosh_word_illustration_font, hindi_font, " +
                    "gurmukhi_font_size, punjabi_trans_font_size, punjabi_teeka_bhav_arth_font_size, punjabi_teeka_shabad_arth_font_size, " +
                    "faridkot_teeka_font_size, hindi_font_size, english_trans_font_size, english_translitration_font_size, " +
                    "nav_bar_tint_color, status_bar_tint_color, selector_color, granth_view_border_color, long_vishraam_marker_color, short_vishraam_marker_color, " +
                    "hindi_trans_font_size, hindi_teeka_shabad_arth_font_size, hindi_teeka_bhav_arth_font_size, " +

                    "hindi_teeka_shabad_arth_font_color, " +
                    "hindi_teeka_shabad_arth_h1_font_color, hindi_teeka_shabad_arth_h2_font_color, hindi_teeka_shabad_arth_h3_font_color, " +

                    "hindi_teeka_bhav_arth_font_color, " +
                    "hindi_teeka_bhav_arth_h1_font_color, hindi_teeka_bhav_arth_h2_font_color, hindi_teeka_bhav_arth_h3_font_color, " +
                    "hindi_trans_font_color, " +
                    "hindi_trans_h1_font_color, hindi_trans_h2_font_color, hindi_trans_h3_font_color";
            // The temp table is read through args_prefix, so the caller must have created it under
            // that prefix. If that table is missing, rawQuery fails and nothing below runs.
            String sqlCommand = "SELECT " + columns + " FROM " + args_prefix + "UIThemes" + " WHERE _id NOT IN (?, ?, ?) AND is_custom_theme = ?";
            // skip the built-in themes (ids 0, 1 and 2), take only custom ones
            String[] args = {String.valueOf(0), String.valueOf(1), String.valueOf(2), "1"};
            cursor = db.rawQuery(sqlCommand, args);

            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // The name is read before the existence check because the same value is used for
                // the lookup and for the insert.
                String theme_name = cursor.getString(3);
                String[] selectionArgs = {theme_name};
                // a theme with the same name already exists: keep the current one
                Cursor select_query = db.query("UIThemes", new String[]{"_id", "name"}, "name" + "=? ", selectionArgs, null, null, null);
                boolean IsThemeExist;
                try {
                    IsThemeExist = select_query.getCount() > 0;
                } finally {
                    select_query.close();
                }
                if (IsThemeExist)
                    continue;
                // _id (index 0) is never copied, so each restored custom theme gets a new id in
                // UIThemes rather than keeping its id from the temp table.
                values.put("is_custom_theme", cursor.getInt(1));
                values.put("is_presentataion_mode", cursor.getInt(2));
                values.put("name", theme_name);
                values.put("background_color", cursor.getString(4));
                values.put("english_trans_font_color", cursor.getString(5));
                values.put("english_translitration_font_color", cursor.getString(6));
                values.put("gurmukhi_font_color", cursor.getString(7));
                values.put("punjabi_trans_font_color", cursor.getString(8));
                values.put("punjabi_teeka_bhav_arth_font_color", cursor.getString(9));
                values.put("punjabi_teeka_shabad_arth_font_color", cursor.getString(10));
                values.put("faridkot_teeka_font_color", cursor.getString(11));

                values.put("kosh_word_title_font_color", cursor.getString(12));
                values.put("kosh_alternate_word_title_font_color", cursor.getString(13));
                values.put("kosh_word_detail_font_color", cursor.getString(14));
                values.put("kosh_word_illustration_font_color", cursor.getString(15));
                values.put("kosh_word_illustration_meta_font_color", cursor.getString(16));
                values.put("hindi_font_color", cursor.getString(17));
                values.put("highlight_background_color", cursor.getString(18));
                values.put("highlight_foreground_color", cursor.getString(19));
                values.put("gurmukhi_h1_font_color", cursor.getString(20));
                values.put("gurmukhi_h2_font_color", cursor.getString(21));
                values.put("gurmukhi_h3_font_color", cursor.getString(22));
                values.put("punjabi_trans_h1_font_color", cursor.getString(23));
                values.put("punjabi_trans_h2_font_color", cursor.getString(24));
                values.put("punjabi_trans_h3_font_color", cursor.getString(25));
                values.put("punjabi_teeka_bhav_arth_h1_font_color", cursor.getString(26));
                values.put("punjabi_teeka_bhav_arth_h2_font_color", cursor.getString(27));
                values.put("punjabi_teeka_bhav_arth_h3_font_color", cursor.getString(28));
                values.put("punjabi_teeka_shabad_arth_h1_font_color", cursor.getString(29));
                values.put("punjabi_teeka_shabad_arth_h2_font_color", cursor.getString(30));
                values.put("punjabi_teeka_shabad_arth_h3_font_color", cursor.getString(31));
                values.put("faridkot_teeka_h1_font_color", cursor.getString(32));
                values.put("faridkot_teeka_h2_font_color", cursor.getString(33));
                values.put("faridkot_teeka_h3_font_color", cursor.getString(34));
                values.put("hindi_h1_font_color", cursor.getString(35));
                values.put("hindi_h2_font_color", cursor.getString(36));
                values.put("hindi_h3_font_color", cursor.getString(37));
                values.put("english_h1_font_color", cursor.getString(38));
                values.put("english_h2_font_color", cursor.getString(39));
                values.put("english_h3_font_color", cursor.getString(40));
                values.put("english_translitration_h1_font_color", cursor.getString(41));
                values.put("english_translitration_h2_font_color", cursor.getString(42));
                values.put("english_translitration_h3_font_color", cursor.getString(43));

                // font_scale is the only column read as a float. The integer columns are read with
                // getInt, so a non-numeric stored value would not survive the copy as written.
                values.put("font_scale", cursor.getFloat(44));
                values.put("gurmukhi_font", cursor.getInt(45));
                values.put("punjabi_trans_font", cursor.getInt(46));
                values.put("punjabi_teeka_font", cursor.getInt(47));
                values.put("faridkot_teeka_font", cursor.getInt(48));
                values.put("kosh_word_illustration_font", cursor.getInt(49));
                values.put("hindi_font", cursor.getInt(50));
                values.put("gurmukhi_font_size", cursor.getInt(51));
                values.put("punjabi_trans_font_size", cursor.getInt(52));
                values.put("punjabi_teeka_bhav_arth_font_size", cursor.getInt(53));
                values.put("punjabi_teeka_shabad_arth_font_size", cursor.getInt(54));
                values.put("faridkot_teeka_font_size", cursor.getInt(55));
                values.put("hindi_font_size", cursor.getInt(56));
                values.put("english_trans_font_size", cursor.getInt(57));
                values.put("english_translitration_font_size", cursor.getInt(58));
                values.put("nav_bar_tint_color", cursor.getString(59));
                values.put("status_bar_tint_color", cursor.getString(60));
                values.put("selector_color", cursor.getString(61));
                values.put("granth_view_border_color", cursor.getString(62));
                values.put("long_vishraam_marker_color", cursor.getString(63));
                values.put("short_vishraam_marker_color", cursor.getString(64));
                values.put("hindi_trans_font_size", cursor.getInt(65));
                values.put("hindi_teeka_shabad_arth_font_size", cursor.getInt(66));
                values.put("hindi_teeka_bhav_arth_font_size", cursor.getInt(67));

                values.put("hindi_teeka_shabad_arth_font_color", cursor.getString(68));
                values.put("hindi_teeka_shabad_arth_h1_font_color", cursor.getString(69));
                values.put("hindi_teeka_shabad_arth_h2_font_color", cursor.getString(70));
                values.put("hindi_teeka_shabad_arth_h3_font_color", cursor.getString(71));

                values.put("hindi_teeka_bhav_arth_font_color", cursor.getString(72));
                values.put("hindi_teeka_bhav_arth_h1_font_color", cursor.getString(73));
                values.put("hindi_teeka_bhav_arth_h2_font_color", cursor.getString(74));
                values.put("hindi_teeka_bhav_arth_h3_font_color", cursor.getString(75));

                values.put("hindi_trans_font_color", cursor.getString(76));
                values.put("hindi_trans_h1_font_color", cursor.getString(77));
                values.put("hindi_trans_h2_font_color", cursor.getString(78));
                values.put("hindi_trans_h3_font_color", cursor.getString(79));
                db.insert("UIThemes", values);
            }
            // The temp table is dropped only after every row has been copied. If any step above
            // throws, the finally block still closes the cursor but the prefixed table is left in
            // place.
            String command = "DROP table '" + args_prefix + "UIThemes" + "'";
            db.execSQL(command);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * modifiedDate is not passed to the backup agent.
     */
    public void backupDb(XmlSerializer serializer, long modifiedDate) throws IOException {
        GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase = getGurbaniSearcherSQLiteDatabase(getReadableDatabase());
        try {
            // The read happens inside a transaction so the rows and schema are written from one
            // consistent view of the table.
            gurbaniSearcherSQLiteDatabase.beginTransaction();
            // LinkedHashMap keeps the tables in insertion order, which is the order they are
            // written to the XML.
            Map<String, TableData> tables =
                    new LinkedHashMap<>();
            tables.put("UIThemes", new TableData("UIThemes")
                    .setSchema(getCreateTableDDL(mNewVersion, "UIThemes")));

            DataBackupAsXML.DataBackupAgent backupAgent = new DataBackupAsXML.DataBackupAgent();
            // The backup is labelled "themes.db".
            backupAgent.onBackup(gurbaniSearcherSQLiteDatabase, serializer, tables, "themes.db");
            gurbaniSearcherSQLiteDatabase.setTransactionSuccessful();
        }
        finally {
            gurbaniSearcherSQLiteDatabase.endTransaction();
        }
    }

    public void restoreDb(XmlPullParser parser, int dbVersion, long longDateModifiedOfStream, DataRestoreFromXML.onDataRestoreListener restoreListener) throws IOException, XmlPullParserException {
        DataRestoreFromXML.TableMetaProvider provider = new DataRestoreFromXML.TableMetaProvider() {
            @Override
            public DataType getColumnDataType(int dbVersion, String columnName) {
                // The restore agent uses this to type each XML column. Any column not listed here,
                // including font_scale and every color, is handled as TEXT. A new integer column
                // must be added here, or it will be restored as text.
                if (columnName.equals("_id")
                        || columnName.equals("is_custom_theme")
                        || columnName.equals("is_presentataion_mode")

                        || columnName.equals("faridkot_teeka_font")
                        || columnName.equals("gurmukhi_font")
                        || columnName.equals("punjabi_trans_font")
                        || columnName.equals("punjabi_teeka_font")
                        || columnName.equals("kosh_word_illustration_font")
                        || columnName.equals("hindi_font")

                        || columnName.equals("english_trans_font_size")
                        || columnName.equals("punjabi_teeka_bhav_arth_font_size")
                        || columnName.equals("punjabi_teeka_font_size")
                        || columnName.equals("punjabi_teeka_shabad_arth_font_size")
                        || columnName.equals("english_translitration_font_size")

                        || columnName.equals("faridkot_teeka_font_size")
                        || columnName.equals("hindi_trans_font_size")

                        || columnName.equals("hindi_teeka_shabad_arth_font_size")
                        || columnName.equals("hindi_teeka_bhav_arth_font_size")) {

                    return DataType.INTEGER;

                } else {
                    return DataType.TEXT;
                }
            }

            @Override
            public String getDDL(int newDbVersion) {
                // A null DDL means UIThemes has no schema for that version. Failing here stops the
                // restore rather than creating the table without a schema.
                String ddl = getCreateTableDDL(newDbVersion, "UIThemes");
                if (ddl == null) {
                    throw new IllegalArgumentException("UIThemes is not supported in db version:" + newDbVersion);
                }
                return ddl;
            }
        };
        DataRestoreFromXML.DatabaseRestorerAgent databaseRestorerAgent
                = new DataRestoreFromXML.DatabaseRestorerAgent(this);
        // UIThemes is the only table registered, so any other table data in the stream has no meta
        // provider here.
        databaseRestorerAgent.addTableMetaProvider("UIThemes", provider, true);
        GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase = getGurbaniSearcherSQLiteDatabase(getWritableDatabase());
        try {
            // onRestore and onPostRestore share one transaction. If either throws, endTransaction
            // runs without setTransactionSuccessful and rolls back both, so a partial restore is
            // not kept.
            gurbaniSearcherSQLiteDatabase.beginTransaction();
            //restore contents
            databaseRestorerAgent.onRestore(
                    gurbaniSearcherSQLiteDatabase,
                    dbVersion,
                    parser);

            // This runs after the contents are in place, and still inside the same transaction.
            databaseRestorerAgent.onPostRestore(gurbaniSearcherSQLiteDatabase,
                    dbVersion, restoreListener);
            gurbaniSearcherSQLiteDatabase.setTransactionSuccessful();
        }
        finally {
            gurbaniSearcherSQLiteDatabase.endTransaction();
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Erasure turns this cast into a no-op, so checked exceptions pass through without a
        // throws clause. The declared RuntimeException return type is never produced; it lets
        // callers write "throw rethrow$(e)".
        throw (T) thrown;
    }
}
