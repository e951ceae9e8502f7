package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants;

/**
 * Helper for the UI theme database; the update methods below migrate the UIThemes table one schema
 * version at a time.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DataBackupRestoreConstants.DatabaseBackupRestoreHelper {

    // Moves the UIThemes table aside, recreates it with the version 5 layout and copies every row back,
    // filling the new English heading and selector colors with defaults.
    private void update4(GurbaniSearcherSQLiteDatabase pDatabase) throws RuntimeException {
        // Evaluates to "temp_up_4UIThemes". The name is unique per step, so the update5 copy never
        // clashes with this one.
        final String tmpTblName = "temp_up_" + 4 + "UIThemes";

        Cursor cursor = null;
        try {
            // The rename must come before the create below, because the new table reuses the name
            // UIThemes.
            pDatabase.execSQL("ALTER table UIThemes" +
                    " RENAME TO " +
                    "'" + tmpTblName + "'");

            // Creates the empty version 5 table. The rows are copied in by the loop; they are not
            // moved by SQL.
            pDatabase.execSQL(getCreateTableDDL(5, "UIThemes"));

            // The order of names here fixes the cursor indexes read below (0 is _id, 47 is
            // english_translitration_font_color). Adding, removing or reordering a name means
            // shifting every getX index after it.
            String columnNames =
                    "_id, is_custom_theme, name, background_color, english_trans_font_color, " +
                    "gurmukhi_font_color, punjabi_trans_font_color, punjabi_teeka_bhav_arth_font_color, punjabi_teeka_shabad_arth_font_color, kosh_word_title_font_color, kosh_alternate_word_title_font_color, "+
                    "kosh_word_detail_font_color, kosh_word_illustration_font_color, kosh_word_illustration_meta_font_color, hindi_font_color, highlight_background_color, " +
                    "highlight_foreground_color, gurmukhi_h1_font_color, gurmukhi_h2_font_color, gurmukhi_h3_font_color, punjabi_trans_h1_font_color, " +
                    "punjabi_trans_h2_font_color, punjabi_trans_h3_font_color, punjabi_teeka_bhav_arth_h1_font_color, punjabi_teeka_bhav_arth_h2_font_color, punjabi_teeka_bhav_arth_h3_font_color, "+
                    "punjabi_teeka_shabad_arth_h1_font_color, punjabi_teeka_shabad_arth_h2_font_color, punjabi_teeka_shabad_arth_h3_font_color, " +
                    "hindi_h1_font_color, hindi_h2_font_color, hindi_h3_font_color, nav_bar_tint_color, status_bar_tint_color, font_scale, gurmukhi_font, punjabi_trans_font, " +
                    "punjabi_teeka_font, kosh_word_illustration_font, hindi_font, gurmukhi_font_size, punjabi_trans_font_size, punjabi_teeka_bhav_arth_font_size, punjabi_teeka_shabad_arth_font_size, hindi_font_size, " +
                    "english_trans_font_size, english_translitration_font_size, english_translitration_font_color";

            // Columns are named explicitly, so only those that exist in the version 4 layout are
            // read. The columns new in version 5 get their values from the defaults set in the
            // loop.
            cursor = pDatabase.rawQuery("SELECT " + columnNames + " FROM " + tmpTblName, null);

            ContentValues contentValues;
            int id;
            boolean isCustomTheme;
            while (cursor.moveToNext()){
                contentValues = new ContentValues();
                id = cursor.getInt(0);
                // Only a stored value of exactly 1 counts as custom. Any other integer is treated
                // as a built-in theme.
                isCustomTheme = 1 == cursor.getInt(1);
                contentValues.put("_id", id);
                contentValues.put("is_custom_theme", isCustomTheme);
                contentValues.put("name", cursor.getString(2));
                contentValues.put("background_color", cursor.getString(3));
                contentValues.put("english_trans_font_color", cursor.getString(4));
                contentValues.put("gurmukhi_font_color", cursor.getString(5));
                contentValues.put("punjabi_trans_font_color", cursor.getString(6));
                contentValues.put("punjabi_teeka_bhav_arth_font_color", cursor.getString(7));
                contentValues.put("punjabi_teeka_shabad_arth_font_color", cursor.getString(8));
                contentValues.put("kosh_word_title_font_color", cursor.getString(9));
                contentValues.put("kosh_alternate_word_title_font_color", cursor.getString(10));
                contentValues.put("kosh_word_detail_font_color", cursor.getString(11));
                contentValues.put("kosh_word_illustration_font_color", cursor.getString(12));
                contentValues.put("kosh_word_illustration_meta_font_color", cursor.getString(13));
                contentValues.put("hindi_font_color", cursor.getString(14));
                contentValues.put("highlight_background_color", cursor.getString(15));
                contentValues.put("highlight_foreground_color", cursor.getString(16));
                contentValues.put("gurmukhi_h1_font_color", cursor.getString(17));
                contentValues.put("gurmukhi_h2_font_color", cursor.getString(18));
                contentValues.put("gurmukhi_h3_font_color", cursor.getString(19));
                contentValues.put("punjabi_trans_h1_font_color", cursor.getString(20));
                contentValues.put("punjabi_trans_h2_font_color", cursor.getString(21));
                contentValues.put("punjabi_trans_h3_font_color", cursor.getString(22));
                contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", cursor.getString(23));
                contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", cursor.getString(24));
                contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", cursor.getString(25));
                contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", cursor.getString(26));
                contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", cursor.getString(27));
                contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", cursor.getString(28));
                contentValues.put("hindi_h1_font_color", cursor.getString(29));
                contentValues.put("hindi_h2_font_color", cursor.getString(30));
                contentValues.put("hindi_h3_font_color", cursor.getString(31));
                contentValues.put("nav_bar_tint_color", cursor.getString(32));
                contentValues.put("status_bar_tint_color", cursor.getString(33));
                // font_scale is the only real-valued column. The font and size columns that follow
                // are read as integers.
                contentValues.put("font_scale", cursor.getFloat(34));
                contentValues.put("gurmukhi_font", cursor.getInt(35));
                contentValues.put("punjabi_trans_font", cursor.getInt(36));
                contentValues.put("punjabi_teeka_font", cursor.getInt(37));
                contentValues.put("kosh_word_illustration_font", cursor.getInt(38));
                contentValues.put("hindi_font", cursor.getInt(39));
                contentValues.put("gurmukhi_font_size", cursor.getInt(40));
                contentValues.put("punjabi_trans_font_size", cursor.getInt(41));
                contentValues.put("punjabi_teeka_bhav_arth_font_size", cursor.getInt(42));
                contentValues.put("punjabi_teeka_shabad_arth_font_size", cursor.getInt(43));
                contentValues.put("hindi_font_size", cursor.getInt(44));
                contentValues.put("english_trans_font_size", cursor.getInt(45));
                contentValues.put("english_translitration_font_size", cursor.getInt(46));
                contentValues.put("english_translitration_font_color", cursor.getString(47));
                if (isCustomTheme) {
                    contentValues.put("english_h1_font_color", "#F5F5FF");
                    contentValues.put("english_h2_font_color", "#EBD6FF");
                    contentValues.put("english_h3_font_color", "#DFFFDF");
                    contentValues.put("selector_color", "#33999999");
                } else {
                    // Only the built-in row with _id 0 gets its own palette. Custom themes and
                    // every other built-in row share the same defaults, so the custom branch and
                    // this else branch must be kept in step.
                    if (0 == id) {
                        contentValues.put("english_h1_font_color", "#4C6680");
                        contentValues.put("english_h2_font_color", "#474724");
                        contentValues.put("english_h3_font_color", "#557200");
                        contentValues.put("selector_color", "#ff33b5e5");
                    } else {
                        contentValues.put("english_h1_font_color", "#F5F5FF");
                        contentValues.put("english_h2_font_color", "#EBD6FF");
                        contentValues.put("english_h3_font_color", "#DFFFDF");
                        contentValues.put("selector_color", "#33999999");
                    }
                }

                // _id is inserted explicitly, so each theme keeps its id. This keeps the id 0
                // check meaningful for later steps.
                pDatabase.insert("UIThemes", contentValues);
            }
        } catch (Exception ex) {
            // Any failure is rethrown unchecked, with the original as the cause. The finally block
            // still runs first.
            throw new RuntimeException(ex);
        } finally {
            // The cursor stays null if the rename, create or query failed before it was assigned.
            if (null != cursor) {
                cursor.close();
            }
            // This runs whether the copy finished or threw, so the old-layout table is gone once
            // this method returns either way. Any row not yet inserted into the new UIThemes table
            // is not kept anywhere else.
            pDatabase.execSQL("DROP table IF EXISTS " +
                    "'" + tmpTblName + "'");
        }
    }

    // Moves the UIThemes table aside, recreates it with the version 6 layout and copies every row back,
    // filling the new English transliteration heading and border colors with defaults.
    private void update5(GurbaniSearcherSQLiteDatabase pDatabase) throws RuntimeException {
        // Evaluates to "temp_up_5UIThemes", which is separate from the name used by update4.
        final String tmpTblName = "temp_up_" + 5 + "UIThemes";

        Cursor cursor = null;
        try {
            pDatabase.execSQL("ALTER table UIThemes" +
                    " RENAME TO " +
                    "'" + tmpTblName + "'");

            // Creates the empty version 6 table under the freed name UIThemes.
            pDatabase.execSQL(getCreateTableDDL(6, "UIThemes"));

            // Reads the four columns that update4 added (english_h1..h3_font_color and
            // selector_color) at indexes 48 to 51. The source table must therefore already have
            // the version 5 layout, so this step only works after update4 on older data.
            String columnNames =
                    "_id, is_custom_theme, name, background_color, english_trans_font_color, " +
                            "gurmukhi_font_color, punjabi_trans_font_color, punjabi_teeka_bhav_arth_font_color, punjabi_teeka_shabad_arth_font_color, kosh_word_title_font_color, kosh_alternate_word_title_font_color, "+
                            "kosh_word_detail_font_color, kosh_word_illustration_font_color, kosh_word_illustration_meta_font_color, hindi_font_color, highlight_background_color, " +
                            "highlight_foreground_color, gurmukhi_h1_font_color, gurmukhi_h2_font_color, gurmukhi_h3_font_color, punjabi_trans_h1_font_color, " +
                            "punjabi_trans_h2_font_color, punjabi_trans_h3_font_color, punjabi_teeka_bhav_arth_h1_font_color, punjabi_teeka_bhav_arth_h2_font_color, punjabi_teeka_bhav_arth_h3_font_color, "+
                            "punjabi_teeka_shabad_arth_h1_font_color, punjabi_teeka_shabad_arth_h2_font_color, punjabi_teeka_shabad_arth_h3_font_color, " +
                            "hindi_h1_font_color, hindi_h2_font_color, hindi_h3_font_color, nav_bar_tint_color, status_bar_tint_color, font_scale, gurmukhi_font, punjabi_trans_font, " +
                            "punjabi_teeka_font, kosh_word_illustration_font, hindi_font, gurmukhi_font_size, punjabi_trans_font_size, punjabi_teeka_bhav_arth_font_size, punjabi_teeka_shabad_arth_font_size, hindi_font_size, " +
                            "english_trans_font_size, english_translitration_font_size, english_translitration_font_color, english_h1_font_color, english_h2_font_color, english_h3_font_color, selector_color";

            // Only version 5 columns are selected. The version 6 additions come from the defaults
            // below.
            cursor = pDatabase.rawQuery("SELECT " + columnNames + " FROM " + tmpTblName, null);

            ContentValues contentValues;
            int id;
            boolean isCustomTheme;
            while (cursor.moveToNext()){
                contentValues = new ContentValues();
                id = cursor.getInt(0);
                // As in update4, only a stored 1 marks a custom theme.
                isCustomTheme = 1 == cursor.getInt(1);
                contentValues.put("_id", id);
                contentValues.put("is_custom_theme", isCustomTheme);
                contentValues.put("name", cursor.getString(2));
                contentValues.put("background_color", cursor.getString(3));
                contentValues.put("english_trans_font_color", cursor.getString(4));
                contentValues.put("gurmukhi_font_color", cursor.getString(5));
                contentValues.put("punjabi_trans_font_color", cursor.getString(6));
                contentValues.put("punjabi_teeka_bhav_arth_font_color", cursor.getString(7));
                contentValues.put("punjabi_teeka_shabad_arth_font_color", cursor.getString(8));
                contentValues.put("kosh_word_title_font_color", cursor.getString(9));
                contentValues.put("kosh_alternate_word_title_font_color", cursor.getString(10));
                contentValues.put("kosh_word_detail_font_color", cursor.getString(11));
                contentValues.put("kosh_word_illustration_font_color", cursor.getString(12));
                contentValues.put("kosh_word_illustration_meta_font_color", cursor.getString(13));
                contentValues.put("hindi_font_color", cursor.getString(14));
                contentValues.put("highlight_background_color", cursor.getString(15));
                contentValues.put("highlight_foreground_color", cursor.getString(16));
                contentValues.put("gurmukhi_h1_font_color", cursor.getString(17));
                contentValues.put("gurmukhi_h2_font_color", cursor.getString(18));
                contentValues.put("gurmukhi_h3_font_color", cursor.getString(19));
                contentValues.put("punjabi_trans_h1_font_color", cursor.getString(20));
                contentValues.put("punjabi_trans_h2_font_color", cursor.getString(21));
                contentValues.put("punjabi_trans_h3_font_color", cursor.getString(22));
                contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", cursor.getString(23));
                contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", cursor.getString(24));
                contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", cursor.getString(25));
                contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", cursor.getString(26));
                contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", cursor.getString(27));
                contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", cursor.getString(28));
                contentValues.put("hindi_h1_font_color", cursor.getString(29));
                contentValues.put("hindi_h2_font_color", cursor.getString(30));
                contentValues.put("hindi_h3_font_color", cursor.getString(31));
                contentValues.put("nav_bar_tint_color", cursor.getString(32));
                contentValues.put("status_bar_tint_color", cursor.getString(33));
                contentValues.put("font_scale", cursor.getFloat(34));
                contentValues.put("gurmukhi_font", cursor.getInt(35));
                contentValues.put("punjabi_trans_font", cursor.getInt(36));
                contentValues.put("punjabi_teeka_font", cursor.getInt(37));
                contentValues.put("kosh_word_illustration_font", cursor.getInt(38));
                contentValues.put("hindi_font", cursor.getInt(39));
                contentValues.put("gurmukhi_font_size", cursor.getInt(40));
                contentValues.put("punjabi_trans_font_size", cursor.getInt(41));
                contentValues.put("punjabi_teeka_bhav_arth_font_size", cursor.getInt(42));
                contentValues.put("punjabi_teeka_shabad_arth_font_size", cursor.getInt(43));
                contentValues.put("hindi_font_size", cursor.getInt(44));
                contentValues.put("english_trans_font_size", cursor.getInt(45));
                contentValues.put("english_translitration_font_size", cursor.getInt(46));
                contentValues.put("english_translitration_font_color", cursor.getString(47));
                // Values written by update4 or edited since are carried over unchanged. They are
                // not reset to defaults.
                contentValues.put("english_h1_font_color", cursor.getString(48));
                contentValues.put("english_h2_font_color", cursor.getString(49));
                contentValues.put("english_h3_font_color", cursor.getString(50));
                contentValues.put("selector_color", cursor.getString(51));
                if (isCustomTheme) {
                    contentValues.put("english_translitration_h1_font_color", "#FFF3C4");
                    contentValues.put("english_translitration_h2_font_color", "#FFCC00");
                    contentValues.put("english_translitration_h3_font_color", "#FFD175");
                    // The border color is the same in every branch; only the heading colors differ
                    // by theme.
                    contentValues.put("granth_view_border_color", "#FF444444");
                } else {
                    // Again only the built-in row with _id 0 gets a distinct transliteration
                    // heading palette.
                    if (0 == id) {
                        contentValues.put("english_translitration_h1_font_color", "#620021");
                        contentValues.put("english_translitration_h2_font_color", "#753B00");
                        contentValues.put("english_translitration_h3_font_color", "#CC4040");
                        contentValues.put("granth_view_border_color", "#FF444444");
                    } else {
                        contentValues.put("english_translitration_h1_font_color", "#FFF3C4");
                        contentValues.put("english_translitration_h2_font_color", "#FFCC00");
                        contentValues.put("english_translitration_h3_font_color", "#FFD175");
                        contentValues.put("granth_view_border_color", "#FF444444");
                    }
                }

                // The original _id is kept, so the row with id 0 keeps its special defaults in any
                // later migration.
                pDatabase.insert("UIThemes", contentValues);
            }
        } catch (Exception ex) {
            // Wrapped as unchecked; the cursor is closed and the temporary table dropped before
            // this reaches the caller.
            throw new RuntimeException(ex);
        } finally {
            // The cursor is null when the failure happened before the query ran.
            if (null != cursor) {
                cursor.close();
            }
            // Like update4, this drops the renamed table on success and on failure alike.
            pDatabase.execSQL("DROP table IF EXISTS " +
                    "'" + tmpTblName + "'");
        }
    }

}
