package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.search.gurbani.Constants;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants;

public class ThemeDatabaseHelper extends SQLiteOpenHelper
        implements DataBackupRestoreConstants.DatabaseBackupRestoreHelper {

    private DatabaseUtils.InsertHelper mThemeInserter;

    private final int mNewVersion;
    private static final String DATABASE_NAME = Constants.THEMES_DB_NAME.getValue();

    private static final String[] table_list = new String[] { "UIThemes" };

    public long themeInsert(ContentValues values) {
        // Returns the new row id, or -1 on failure as DatabaseUtils.InsertHelper does.
        return mThemeInserter.insert(values);
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    public void dropTables(GurbaniSearcherSQLiteDatabase database) {
        // Every table listed in table_list is dropped, and a missing table is not an error.
        for (String tableName : table_list) {
            String ddl = "DROP TABLE IF EXISTS " + tableName;
            database.execSQL(ddl);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The inserter is bound to the first table on every open, so themeInsert only works after
        // the database has been opened.
        mThemeInserter = new DatabaseUtils.InsertHelper(db, table_list[0]);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateDB(getGurbaniSearcherSQLiteDatabase(db));
    }

    private void onCreateDB(GurbaniSearcherSQLiteDatabase db) {
        db.execSQL(getCreateTableDDL(mNewVersion, table_list[0]));
        populateDefaultThemes(mNewVersion, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        GurbaniSearcherSQLiteDatabase database = getGurbaniSearcherSQLiteDatabase(db);
        // The whole upgrade chain shares one transaction, so a failing step rolls back together
        // with the steps before it.
        database.beginTransaction();
        try {
            onUpgradeWithoutTransactions(database, oldVersion, newVersion);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // A failed upgrade rebuilds the themes table from scratch
            dropTables(database);
            // The table is rebuilt with the mNewVersion schema and defaults, not with the schema
            // of the version the upgrade stopped at.
            onCreateDB(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase db,
                                             int oldVersion, int newVersion) {
        // Cases fall through on purpose, so an old version runs every later update in order, e.g.
        // version 5 runs update5, update6, update7 and update8. A new update step must be added at
        // the end of each chain that reaches it.
        switch(oldVersion) {
            case 1:
                update1(db);
                // no break
            case 2:
                update2(db);
                // no break
            case 3:
                // Version 3 has no fallthrough into case 4. It calls update3 to update8 itself and
                // returns, so those steps run exactly once.
                update3(db);
                update4(db);
                update5(db);
                update6(db);
                update7(db);
                update8(db);
                return;
            case 4:
                update4(db);
                // no break
            case 5:
                update5(db);
                // no break
            case 6:
                update6(db);
                // no break
            case 7:
                update7(db);
                // no break
            case 8:
                update8(db);
                return;
            // Versions not listed, including the current one, leave the table untouched.
            default:
                return;
        }

    }

    /**
     * Resets the font sizes of the built-in themes.
     * @param db database to be upgraded.
     * @throws RuntimeException exception.
     */
    private void update1(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        ContentValues values = new ContentValues();
        // GurmukhiFont size
        values.put("gurmukhi_font_size", 25);
        // English Translation Font Size
        values.put("english_trans_font_size", 12);
        // Punjabi Transliteration Font Size
        values.put("punjabi_trans_font_size", 18);
        // Punjabi Teeka Font Size
        values.put("punjabi_teeka_font_size", 18);
        // Hindi Font Size
        values.put("hindi_font_size", 25);

        // Only built-in themes (is_custom_theme = 0) are reset, so user-made themes keep their
        // sizes.
        db.update(table_list[0], values, "is_custom_theme=?", new String[]{"0"});
    }

    /**
     * Moves the themes to the version 3 table, where the Punjabi teeka colours
     * are split into bhav arth and shabad arth colours.
     * @param db database to be upgraded.
     * @throws RuntimeException exception.
     */
    private void update2(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        Cursor c = null;
        // The backup name is derived from the table name, so the rename cannot collide with the
        // live table.
        String backupTable = "temp_up_" + table_list[0];
        try {
            // Rename existing table
            String ddl = "ALTER table " + table_list[0] + " RENAME TO " + "'" + backupTable + "'";
            // The old table is renamed, not dropped, so its rows can still be read after the new
            // schema is created under the original name.
            db.execSQL(ddl);

            // Create new table
            ddl = getCreateTableDDL(3, table_list[0]);

            // The version 3 schema is hard-coded, because later updates expect exactly that layout
            // whatever mNewVersion is.
            db.execSQL(ddl);

            // The order of COLS defines the cursor indexes used below. Inserting or moving a name
            // shifts every later getString/getInt index.
            String COLS = "_id, is_custom_theme, name, background_color, english_trans_font_color, "
                    + "gurmukhi_font_color, punjabi_trans_font_color, punjabi_teeka_font_color, "
                    + "kosh_word_title_font_color, kosh_alternate_word_title_font_color, "
                    + "kosh_word_detail_font_color, kosh_word_illustration_font_color, "
                    + "kosh_word_illustration_meta_font_color, hindi_font_color, highlight_background_color, "
                    + "highlight_foreground_color, gurmukhi_h1_font_color, gurmukhi_h2_font_color, "
                    + "gurmukhi_h3_font_color, punjabi_trans_h1_font_color, "
                    + "punjabi_trans_h2_font_color, punjabi_trans_h3_font_color, punjabi_teeka_h1_font_color, "
                    + "punjabi_teeka_h2_font_color, punjabi_teeka_h3_font_color, "
                    + "hindi_h1_font_color, hindi_h2_font_color, hindi_h3_font_color, nav_bar_tint_color, "
                    + "status_bar_tint_color, font_scale, gurmukhi_font, punjabi_trans_font, "
                    + "punjabi_teeka_font, kosh_word_illustration_font, hindi_font, gurmukhi_font_size, "
                    + "punjabi_trans_font_size, punjabi_teeka_font_size, hindi_font_size, "
                    + "english_trans_font_size";
            // Copy existing data from the backup table to the table
            String query = "SELECT " +COLS +" FROM " +backupTable;

            c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                int id = c.getInt(0);
                // Only the stored value 1 counts as custom. Any other value is treated as
                // built-in.
                boolean customTheme = 1 == c.getInt(1);
                values.put("_id", id);
                values.put("is_custom_theme", customTheme);
                values.put("name", c.getString(2));
                values.put("background_color", c.getString(3));
                values.put("english_trans_font_color", c.getString(4));
                values.put("gurmukhi_font_color", c.getString(5));
                values.put("punjabi_trans_font_color", c.getString(6));
                // A custom theme copies its single old teeka colour into both new columns, so the
                // theme looks the same after the split.
                if (customTheme) { // custom theme
                    values.put("punjabi_teeka_bhav_arth_font_color", c.getString(7));
                    values.put("punjabi_teeka_shabad_arth_font_color", c.getString(7));
                } else if (id == 0){
                    values.put("punjabi_teeka_bhav_arth_font_color", "#990099");
                    values.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
                } else {
                    values.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
                    values.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
                }
                values.put("kosh_word_title_font_color", c.getString(8));
                values.put("kosh_alternate_word_title_font_color", c.getString(9));
                values.put("kosh_word_detail_font_color", c.getString(10));
                values.put("kosh_word_illustration_font_color", c.getString(11));
                values.put("kosh_word_illustration_meta_font_color", c.getString(12));
                values.put("hindi_font_color", c.getString(13));
                values.put("highlight_background_color", c.getString(14));
                values.put("highlight_foreground_color", c.getString(15));
                values.put("gurmukhi_h1_font_color", c.getString(16));
                values.put("gurmukhi_h2_font_color", c.getString(17));
                values.put("gurmukhi_h3_font_color", c.getString(18));
                values.put("punjabi_trans_h1_font_color", c.getString(19));
                values.put("punjabi_trans_h2_font_color", c.getString(20));
                values.put("punjabi_trans_h3_font_color", c.getString(21));
                if (customTheme) { // custom theme
                    // Indexes 22 to 24 are read twice, so both teeka headings keep the user's old
                    // h1 to h3 colours.
                    values.put("punjabi_teeka_bhav_arth_h1_font_color", c.getString(22));
                    values.put("punjabi_teeka_bhav_arth_h2_font_color", c.getString(23));
                    values.put("punjabi_teeka_bhav_arth_h3_font_color", c.getString(24));
                    values.put("punjabi_teeka_shabad_arth_h1_font_color", c.getString(22));
                    values.put("punjabi_teeka_shabad_arth_h2_font_color", c.getString(23));
                    values.put("punjabi_teeka_shabad_arth_h3_font_color", c.getString(24));
                } else if (id == 0){
                    values.put("punjabi_teeka_bhav_arth_h1_font_color", "#7E8D64");
                    values.put("punjabi_teeka_bhav_arth_h2_font_color", "#C1727B");
                    values.put("punjabi_teeka_bhav_arth_h3_font_color", "#D44EB5");
                    values.put("punjabi_teeka_shabad_arth_h1_font_color", "#465C22");
                    values.put("punjabi_teeka_shabad_arth_h2_font_color", "#A63543");
                    values.put("punjabi_teeka_shabad_arth_h3_font_color", "#C20295");
                } else {
                    values.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
                    values.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
                    values.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");
                    values.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
                    values.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
                    values.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
                }
                values.put("hindi_h1_font_color", c.getString(25));
                values.put("hindi_h2_font_color", c.getString(26));
                values.put("hindi_h3_font_color", c.getString(27));
                values.put("nav_bar_tint_color", c.getString(28));
                values.put("status_bar_tint_color", c.getString(29));
                values.put("font_scale", c.getFloat(30));
                values.put("gurmukhi_font", c.getInt(31));
                values.put("punjabi_trans_font", c.getInt(32));
                values.put("punjabi_teeka_font", c.getInt(33));
                values.put("kosh_word_illustration_font", c.getInt(34));
                values.put("hindi_font", c.getInt(35));
                values.put("gurmukhi_font_size", c.getInt(36));
                values.put("punjabi_trans_font_size", c.getInt(37));
                // The old single teeka size (index 38) seeds both new size columns.
                values.put("punjabi_teeka_bhav_arth_font_size", c.getInt(38));
                values.put("punjabi_teeka_shabad_arth_font_size", c.getInt(38));
                values.put("hindi_font_size", c.getInt(39));
                values.put("english_trans_font_size", c.getInt(40));
                // Rows keep their old _id, so references to a theme id stay valid after the copy.
                db.insert(table_list[0], values);
            }
        } catch (Exception e) {
            // Wrapping the error lets it reach onUpgrade's catch, which then rebuilds the table.
            // The finally block below still runs first.
            throw new RuntimeException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            // The backup table is dropped even on failure. Its rows survive only through the
            // transaction rollback.
            String ddl = "DROP table IF EXISTS " + "'" + backupTable + "'";
            db.execSQL(ddl);
        }
    }

    /**
     * Moves the themes to the version 4 table, which adds the English
     * transliteration font size and colour.
     * @param db database to be upgraded.
     * @throws RuntimeException exception.
     */
    private void update3(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        Cursor c = null;
        // This backup name is different from the one update2 uses, so a leftover from one step
        // cannot clash with the other.
        String backupTable = "temp_up_3" + table_list[0];
        try {
            // Rename existing table
            String ddl = "ALTER table " + table_list[0] + " RENAME TO " + "'" + backupTable + "'";
            db.execSQL(ddl);

            // Create new table
            ddl = getCreateTableDDL(4, table_list[0]);

            // The version 4 schema is hard-coded for the same reason as in update2.
            db.execSQL(ddl);

            // Index 7 onward differs from update2 because the teeka colour columns are already
            // split. The getters below must stay in step with this list.
            String COLS = "_id, is_custom_theme, name, background_color, english_trans_font_color, "
                    + "gurmukhi_font_color, punjabi_trans_font_color, punjabi_teeka_bhav_arth_font_color, "
                    + "punjabi_teeka_shabad_arth_font_color, kosh_word_title_font_color, "
                    + "kosh_alternate_word_title_font_color, "
                    + "kosh_word_detail_font_color, kosh_word_illustration_font_color, "
                    + "kosh_word_illustration_meta_font_color, hindi_font_color, highlight_background_color, "
                    + "highlight_foreground_color, gurmukhi_h1_font_color, gurmukhi_h2_font_color, "
                    + "gurmukhi_h3_font_color, punjabi_trans_h1_font_color, "
                    + "punjabi_trans_h2_font_color, punjabi_trans_h3_font_color, "
                    + "punjabi_teeka_bhav_arth_h1_font_color, punjabi_teeka_bhav_arth_h2_font_color, "
                    + "punjabi_teeka_bhav_arth_h3_font_color, "
                    + "punjabi_teeka_shabad_arth_h1_font_color, punjabi_teeka_shabad_arth_h2_font_color, "
                    + "punjabi_teeka_shabad_arth_h3_font_color, "
                    + "hindi_h1_font_color, hindi_h2_font_color, hindi_h3_font_color, nav_bar_tint_color, "
                    + "status_bar_tint_color, font_scale, gurmukhi_font, punjabi_trans_font, "
                    + "punjabi_teeka_font, kosh_word_illustration_font, hindi_font, gurmukhi_font_size, "
                    + "punjabi_trans_font_size, punjabi_teeka_bhav_arth_font_size, "
                    + "punjabi_teeka_shabad_arth_font_size, hindi_font_size, "
                    + "english_trans_font_size";
            // Copy existing data from the backup table to the table
            String query = "SELECT " +COLS +" FROM " +backupTable;
            c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                int id = c.getInt(0);
                boolean customTheme = 1 == c.getInt(1);
                values.put("_id", id);
                values.put("is_custom_theme", customTheme);
                values.put("name", c.getString(2));
                values.put("background_color", c.getString(3));
                values.put("english_trans_font_color", c.getString(4));
                values.put("gurmukhi_font_color", c.getString(5));
                values.put("punjabi_trans_font_color", c.getString(6));
                values.put("punjabi_teeka_bhav_arth_font_color", c.getString(7));
                values.put("punjabi_teeka_shabad_arth_font_color", c.getString(8));
                values.put("kosh_word_title_font_color", c.getString(9));
                values.put("kosh_alternate_word_title_font_color", c.getString(10));
                values.put("kosh_word_detail_font_color", c.getString(11));
                values.put("kosh_word_illustration_font_color", c.getString(12));
                values.put("kosh_word_illustration_meta_font_color", c.getString(13));
                values.put("hindi_font_color", c.getString(14));
                values.put("highlight_background_color", c.getString(15));
                values.put("highlight_foreground_color", c.getString(16));
                values.put("gurmukhi_h1_font_color", c.getString(17));
                values.put("gurmukhi_h2_font_color", c.getString(18));
                values.put("gurmukhi_h3_font_color", c.getString(19));
                values.put("punjabi_trans_h1_font_color", c.getString(20));
                values.put("punjabi_trans_h2_font_color", c.getString(21));
                values.put("punjabi_trans_h3_font_color", c.getString(22));
                values.put("punjabi_teeka_bhav_arth_h1_font_color", c.getString(23));
                values.put("punjabi_teeka_bhav_arth_h2_font_color", c.getString(24));
                values.put("punjabi_teeka_bhav_arth_h3_font_color", c.getString(25));
                values.put("punjabi_teeka_shabad_arth_h1_font_color", c.getString(26));
                values.put("punjabi_teeka_shabad_arth_h2_font_color", c.getString(27));
                values.put("punjabi_teeka_shabad_arth_h3_font_color", c.getString(28));
                values.put("hindi_h1_font_color", c.getString(29));
                values.put("hindi_h2_font_color", c.getString(30));
                values.put("hindi_h3_font_color", c.getString(31));
                values.put("nav_bar_tint_color", c.getString(32));
                values.put("status_bar_tint_color", c.getString(33));
                values.put("font_scale", c.getFloat(34));
                values.put("gurmukhi_font", c.getInt(35));
                values.put("punjabi_trans_font", c.getInt(36));
                values.put("punjabi_teeka_font", c.getInt(37));
                values.put("kosh_word_illustration_font", c.getInt(38));
                values.put("hindi_font", c.getInt(39));
                values.put("gurmukhi_font_size", c.getInt(40));
                values.put("punjabi_trans_font_size", c.getInt(41));
                values.put("punjabi_teeka_bhav_arth_font_size", c.getInt(42));
                values.put("punjabi_teeka_shabad_arth_font_size", c.getInt(43));
                values.put("hindi_font_size", c.getInt(44));
                values.put("english_trans_font_size", c.getInt(45));
                // The new transliteration size is fixed at 22 for every theme, custom or built-in.
                values.put("english_translitration_font_size", 22);
                // Custom themes and built-in themes other than id 0 share one default colour. Only
                // theme 0 gets a different one.
                if (customTheme) { // custom theme
                    values.put("english_translitration_font_color", "#FFDE5C");
                } else if (id == 0){
                    values.put("english_translitration_font_color", "#6E4A00");
                } else {
                    values.put("english_translitration_font_color", "#FFDE5C");
                }
                // The insert uses the live table name, which now refers to the newly created
                // version 4 table.
                db.insert(table_list[0], values);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            String ddl = "DROP table IF EXISTS " + "'" + backupTable + "'";
            db.execSQL(ddl);
        }
    }
}
