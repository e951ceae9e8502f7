package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;

public class ThemeDatabaseHelper extends SQLiteOpenHelper
        implements DatabaseBackupRestoreHelper
{
    @Override
    public void onDowngrade(SQLiteDatabase existingDB,
                            int existingVersion,
                            int newVersion)
    {
        // A downgrade does not migrate anything. Every table is dropped and recreated from
        // scratch, so all stored themes, custom ones included, are replaced by the current
        // defaults.
        GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase =
                getGurbaniSearcherSQLiteDatabase(existingDB);

        // The drop has to come before onCreateDB, because creating tables that already exist would
        // clash with the old schema.
        dropTables(gurbaniSearcherSQLiteDatabase);
        onCreateDB(gurbaniSearcherSQLiteDatabase);
    }

    /**
     * Moves the UIThemes table to the version-8 layout. Each old row is copied across, and the
     * Hindi columns that are new in that layout are filled in.
     */
    private void update7(GurbaniSearcherSQLiteDatabase sqLiteDatabase) throws RuntimeException
    {
        // The old rows are copied into a rebuilt table rather than altered in place. The old table
        // is renamed to this temp name, so the new one can take the "UIThemes" name.
        final String tempTable = "temp_up_7UIThemes";
        Cursor cursor = null;
        // The whole migration runs inside one try so any failure surfaces as a RuntimeException,
        // and the finally block always closes the cursor and drops the temp table, even after a
        // failed insert.
        try
        {
            // rename existing table with temp table name
            sqLiteDatabase.execSQL("ALTER table " + "UIThemes"
                    + " RENAME TO '" + tempTable + "'");

            // create new table with new table structure
            sqLiteDatabase.execSQL(getCreateTableDDL(8, "UIThemes"));

            // Read the existing rows from the renamed table
            String query = "SELECT _id, is_custom_theme, is_presentataion_mode, name, background_color, english_trans_font_color, ";
            query += "english_translitration_font_color, gurmukhi_font_color, punjabi_trans_font_color, punjabi_teeka_bhav_arth_font_color, punjabi_teeka_shabad_arth_font_color, ";
            query += "faridkot_teeka_font_color, kosh_word_title_font_color, kosh_alternate_word_title_font_color, ";
            query += "kosh_word_detail_font_color, kosh_word_illustration_font_color, kosh_word_illustration_meta_font_color, hindi_font_color, highlight_background_color, ";
            query += "highlight_foreground_color, gurmukhi_h1_font_color, gurmukhi_h2_font_color, gurmukhi_h3_font_color, punjabi_trans_h1_font_color, ";
            query += "punjabi_trans_h2_font_color, punjabi_trans_h3_font_color, punjabi_teeka_bhav_arth_h1_font_color, punjabi_teeka_bhav_arth_h2_font_color, ";
            query += "punjabi_teeka_bhav_arth_h3_font_color, punjabi_teeka_shabad_arth_h1_font_color, punjabi_teeka_shabad_arth_h2_font_color, punjabi_teeka_shabad_arth_h3_font_color, ";
            query += "faridkot_teeka_h1_font_color, faridkot_teeka_h2_font_color, faridkot_teeka_h3_font_color, ";
            query += "hindi_h1_font_color, hindi_h2_font_color, hindi_h3_font_color, english_h1_font_color, english_h2_font_color, english_h3_font_color, ";
            query += "english_translitration_h1_font_color, english_translitration_h2_font_color, english_translitration_h3_font_color, ";
            query += "font_scale, gurmukhi_font, punjabi_trans_font, punjabi_teeka_font, faridkot_teeka_font, kosh_word_illustration_font, hindi_font, ";
            query += "gurmukhi_font_size, punjabi_trans_font_size, punjabi_teeka_bhav_arth_font_size, punjabi_teeka_shabad_arth_font_size, ";
            query += "faridkot_teeka_font_size, hindi_font_size, english_trans_font_size, english_translitration_font_size, ";
            query += "nav_bar_tint_color, status_bar_tint_color, selector_color, granth_view_border_color, long_vishraam_marker_color, short_vishraam_marker_color";

            query += " FROM " + tempTable;

            // Each getXxx index below matches a column's position in this select list, from _id at
            // 0 to short_vishraam_marker_color at 64. Adding or reordering a column here means
            // shifting every later index.
            cursor = sqLiteDatabase.rawQuery(query, null);
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();

                int oldThemeId = cursor.getInt(0);

                boolean isCustomTheme = false;
                // Only a stored value of exactly 1 counts as a custom theme, so any other value,
                // including 0 or 2, takes the non-custom branches below.
                if(1 == cursor.getInt(1))
                {
                    isCustomTheme = true;
                }

                // The old _id is carried over unchanged, so the check on oldThemeId below and any
                // other reference to a theme by id still line up after the rebuild.
                values.put("_id", oldThemeId);
                values.put("is_custom_theme", isCustomTheme);

                values.put("is_presentataion_mode", cursor.getInt(2));
                values.put("name", cursor.getString(3));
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

                // The version-8 table has Hindi translation and teeka columns that the old table
                // lacks. They get fixed values here instead of being read from the cursor. Every
                // migrated row gets size 18.
                values.put("hindi_trans_font_size", 18);
                values.put("hindi_teeka_shabad_arth_font_size", 18);
                values.put("hindi_teeka_bhav_arth_font_size", 18);

                // Custom themes and theme id 0 get one set of Hindi colors; every other built-in
                // theme gets the second set. The two upper branches are identical, so a change to
                // one should be copied to the other.
                if(isCustomTheme)
                {
                    values.put("hindi_teeka_shabad_arth_font_color", "#ba8400");
                    values.put("hindi_teeka_shabad_arth_h1_font_color", "#9A767C");
                    values.put("hindi_teeka_shabad_arth_h2_font_color", "#FF9628");
                    values.put("hindi_teeka_shabad_arth_h3_font_color", "#C78599");

                    values.put("hindi_teeka_bhav_arth_font_color", "#4d81ba");
                    values.put("hindi_teeka_bhav_arth_h1_font_color", "#9f3e4e");
                    values.put("hindi_teeka_bhav_arth_h2_font_color", "#FF9628");
                    values.put("hindi_teeka_bhav_arth_h3_font_color", "#648d8c");

                    values.put("hindi_trans_font_color", "#6ab486");
                    values.put("hindi_trans_h1_font_color", "#9A767C");
                    values.put("hindi_trans_h2_font_color", "#FF9628");
                    values.put("hindi_trans_h3_font_color", "#C78599");
                }
                else if(0 == oldThemeId)
                {
                    values.put("hindi_teeka_shabad_arth_font_color", "#ba8400");
                    values.put("hindi_teeka_shabad_arth_h1_font_color", "#9A767C");
                    values.put("hindi_teeka_shabad_arth_h2_font_color", "#FF9628");
                    values.put("hindi_teeka_shabad_arth_h3_font_color", "#C78599");

                    values.put("hindi_teeka_bhav_arth_font_color", "#4d81ba");
                    values.put("hindi_teeka_bhav_arth_h1_font_color", "#9f3e4e");
                    values.put("hindi_teeka_bhav_arth_h2_font_color", "#FF9628");
                    values.put("hindi_teeka_bhav_arth_h3_font_color", "#648d8c");

                    values.put("hindi_trans_font_color", "#6ab486");
                    values.put("hindi_trans_h1_font_color", "#9A767C");
                    values.put("hindi_trans_h2_font_color", "#FF9628");
                    values.put("hindi_trans_h3_font_color", "#C78599");
                }
                else
                {
                    values.put("hindi_teeka_shabad_arth_font_color", "#fafb6c");
                    values.put("hindi_teeka_shabad_arth_h1_font_color", "#caf0f6");
                    values.put("hindi_teeka_shabad_arth_h2_font_color", "#fbd9b6");
                    values.put("hindi_teeka_shabad_arth_h3_font_color", "#eff9dc");

                    values.put("hindi_teeka_bhav_arth_font_color", "#f4c770");
                    values.put("hindi_teeka_bhav_arth_h1_font_color", "#e9caf6");
                    values.put("hindi_teeka_bhav_arth_h2_font_color", "#e0e58b");
                    values.put("hindi_teeka_bhav_arth_h3_font_color", "#cddfe3");

                    values.put("hindi_trans_font_color", "#d9eb1a");
                    values.put("hindi_trans_h1_font_color", "#e9caf6");
                    values.put("hindi_trans_h2_font_color", "#FF9628");
                    values.put("hindi_trans_h3_font_color", "#dcf9f1");
                }

                // The insert goes into the newly created UIThemes table, not the renamed temp
                // table the cursor is reading.
                sqLiteDatabase.insert("UIThemes", values);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }

            // Dropping the temp table here means a failure after the rename leaves no
            // "temp_up_7UIThemes" behind, but any rows not yet copied into the new UIThemes table
            // are lost with it.
            sqLiteDatabase.execSQL("DROP table IF EXISTS '" + tempTable + "'");
        }
    }

    /**
     * Sets the Faridkot teeka font color to "#DCB55C" for custom themes whose stored
     * color is "0".
     *
     * @param sqLiteDatabase the database to perform the update on
     * @throws RuntimeException on error
     */
    private void update8(GurbaniSearcherSQLiteDatabase sqLiteDatabase) throws RuntimeException
    {
        try
        {
            ContentValues faridkotTeekaFontColorValuesUpdate = new ContentValues();
            faridkotTeekaFontColorValuesUpdate.put("faridkot_teeka_font_color", "#DCB55C");

            // The match is on the text "0", so only custom rows whose Faridkot color is stored as
            // exactly that value change. Rows already holding a real color are left alone, which
            // means running this twice does no harm.
            sqLiteDatabase.update("UIThemes",
                    faridkotTeekaFontColorValuesUpdate,
                    "is_custom_theme = ? AND faridkot_teeka_font_color = ?",
                    new String[] {"1", "0"});
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses the default-theme set that goes with the schema version being created. Versions 1
     * and 2 share one set, and 8 and 9 share another. Any other value has no case, so no default
     * themes are inserted.
     */
    private void populateDefaultThemes(int createOldVersion, GurbaniSearcherSQLiteDatabase sqLiteDatabase)
    {
        switch (createOldVersion)
        {
            case 1:
            case 2:
                populateDefaultThemes1(sqLiteDatabase);
                break;
            case 3:
                populateDefaultThemes3(sqLiteDatabase);
                break;
            case 4:
                populateDefaultThemes4(sqLiteDatabase);
                break;
            case 5:
                populateDefaultThemes5(sqLiteDatabase);
                break;
            case 6:
                populateDefaultThemes6(sqLiteDatabase);
                break;
            case 7:
                populateDefaultThemes7(sqLiteDatabase);
                break;
            case 8:
            case 9:
                populateDefaultThemes8and9(sqLiteDatabase);
                break;
        }
    }
}
