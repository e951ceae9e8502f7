package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants$DatabaseBackupRestoreHelper;

/**
 * Creates and seeds the app's UI theme storage and takes part in data backup and restore through
 * the implemented helper interface.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DataBackupRestoreConstants$DatabaseBackupRestoreHelper {

    /**
     * Inserts the built-in UI themes (Classic, Dark and Dark Cursive) into the UIThemes table.
     */
  private void populateDefaultThemes6(final GurbaniSearcherSQLiteDatabase database) {
        // One ContentValues is reused for all three rows; clear() after each insert keeps keys
        // from one theme leaking into the next, so every theme must put every column itself.
        ContentValues values = new ContentValues();
         // Zero doubles as "false" for is_custom_theme and as the font index for the fonts a theme
         // leaves unset, so changing it changes both meanings at once.
         int UNSET_INT = 0;
         // A float literal widened to double; 1.0f is exactly representable, so the stored
         // font_scale is exactly 1.0 and acts as an unscaled multiplier.
         double UNSET_DOUBLE = 1.0f;

        // Theme 1.
        values.put("_id", 0);
        // Built-in themes are stored as non-custom (0), which keeps them apart from themes a user
        // creates later.
        values.put("is_custom_theme", UNSET_INT);
        values.put("name", "Classic");
        values.put("background_color", "#FFFFFF");
        values.put("english_trans_font_color", "#000000");
        values.put("english_translitration_font_color", "#6E4A00");
        values.put("gurmukhi_font_color", "#4B0082");
        values.put("punjabi_trans_font_color", "#3F523A");
        values.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
        values.put("punjabi_teeka_bhav_arth_font_color", "#990099");
        values.put("kosh_word_title_font_color", "#2D004E");
        values.put("kosh_alternate_word_title_font_color", "#612F01");
        values.put("kosh_word_detail_font_color", "#4B0082");
        values.put("kosh_word_illustration_font_color", "#6B0000");
        values.put("kosh_word_illustration_meta_font_color", "#806600");
        values.put("hindi_font_color", "#800000");
        values.put("highlight_background_color", "#FFF5EE");
        values.put("highlight_foreground_color", "#808000");
        values.put("gurmukhi_h1_font_color", "#265BED");
        values.put("gurmukhi_h2_font_color", "#78867E");
        values.put("gurmukhi_h3_font_color", "#054C57");
        values.put("punjabi_trans_h1_font_color", "#5C2730");
        values.put("punjabi_trans_h2_font_color", "#5B5E05");
        values.put("punjabi_trans_h3_font_color", "#916904");
        values.put("punjabi_teeka_bhav_arth_h1_font_color", "#7E8D64");
        values.put("punjabi_teeka_bhav_arth_h2_font_color", "#C1727B");
        values.put("punjabi_teeka_bhav_arth_h3_font_color", "#D44EB5");
        values.put("punjabi_teeka_shabad_arth_h1_font_color", "#465C22");
        values.put("punjabi_teeka_shabad_arth_h2_font_color", "#A63543");
        values.put("punjabi_teeka_shabad_arth_h3_font_color", "#C20295");
        values.put("hindi_h1_font_color", "#9A767C");
        values.put("hindi_h2_font_color", "#FF9628");
        values.put("hindi_h3_font_color", "#C78599");
        values.put("english_h1_font_color", "#4C6680");
        values.put("english_h2_font_color", "#474724");
        values.put("english_h3_font_color", "#557200");
        values.put("english_translitration_h1_font_color", "#620021");
        values.put("english_translitration_h2_font_color", "#753B00");
        values.put("english_translitration_h3_font_color", "#CC4040");
        // Colors are either six-digit RGB or eight-digit strings whose first byte, in Android's
        // ARGB color format, is alpha; the border here has alpha FF and is fully opaque.
        values.put("granth_view_border_color", "#FF444444");
        values.put("selector_color", "#ff33b5e5");
        // Alpha 88 makes the navigation and status bar tints partly transparent.
        values.put("nav_bar_tint_color", "#88A6A6A6");
        values.put("status_bar_tint_color", "#88A6A6A6");
        values.put("gurmukhi_font", UNSET_INT);
        values.put("punjabi_trans_font", UNSET_INT);
        values.put("punjabi_teeka_font", UNSET_INT);
        // Every built-in theme sets this illustration font to index 3 rather than the unset value
        // used for the other fonts.
        values.put("kosh_word_illustration_font", 3);
        values.put("hindi_font", UNSET_INT);
        // Sizes below are stored as whole numbers and font_scale applies on top of them; at 1.0 a
        // Gurmukhi size of 25 stays 25.
        values.put("font_scale", UNSET_DOUBLE);
        values.put("gurmukhi_font_size", 25);
        values.put("english_trans_font_size", 12);
        values.put("english_translitration_font_size", 22);
        values.put("punjabi_trans_font_size", 18);
        values.put("punjabi_teeka_shabad_arth_font_size", 18);
        values.put("punjabi_teeka_bhav_arth_font_size", 18);
        values.put("hindi_font_size", 25);
        // The explicit _id values 0, 1 and 2 mean a second run against a table that already holds
        // these rows would clash on the key, so this seeding suits only a fresh table.
        database.insert("UIThemes", values);
        values.clear();


        // Theme 2.
        values.put("_id", 1);
        values.put("is_custom_theme", UNSET_INT);
        values.put("name", "Dark");
        values.put("background_color", "#000000");
        values.put("english_trans_font_color", "#D3D3D3");
        values.put("english_translitration_font_color", "#FFDE5C");
        values.put("gurmukhi_font_color", "#FFF8DC");
        values.put("punjabi_trans_font_color", "#ACB507");
        values.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
        values.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
        values.put("kosh_word_title_font_color", "#D68533");
        values.put("kosh_alternate_word_title_font_color", "#FF8080");
        values.put("kosh_word_detail_font_color", "#FFE994");
        values.put("kosh_word_illustration_font_color", "#CCCC00");
        values.put("kosh_word_illustration_meta_font_color", "#525200");
        values.put("hindi_font_color", "#D2B48C");
        values.put("highlight_background_color", "#F0FFFF");
        values.put("highlight_foreground_color", "#666633");
        values.put("gurmukhi_h1_font_color", "#95B1FF");
        values.put("gurmukhi_h2_font_color", "#FFB0BA");
        values.put("gurmukhi_h3_font_color", "#C7A85B");
        values.put("punjabi_trans_h1_font_color", "#D5CCED");
        values.put("punjabi_trans_h2_font_color", "#C413F0");
        values.put("punjabi_trans_h3_font_color", "#E3A409");
        values.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
        values.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
        values.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");
        values.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
        values.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
        values.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
        values.put("hindi_h1_font_color", "#9A767C");
        values.put("hindi_h2_font_color", "#FF9628");
        values.put("hindi_h3_font_color", "#C78599");
        values.put("english_h1_font_color", "#F5F5FF");
        values.put("english_h2_font_color", "#EBD6FF");
        values.put("english_h3_font_color", "#DFFFDF");
        values.put("english_translitration_h1_font_color", "#FFF3C4");
        values.put("english_translitration_h2_font_color", "#FFCC00");
        values.put("english_translitration_h3_font_color", "#FFD175");
        values.put("granth_view_border_color", "#FF444444");
        // The Dark themes use a translucent grey selector (alpha 33) instead of Classic's opaque
        // blue.
        values.put("selector_color", "#33999999");
        values.put("nav_bar_tint_color", "#88262626");
        values.put("status_bar_tint_color", "#88262626");
        values.put("gurmukhi_font", UNSET_INT);
        values.put("punjabi_trans_font", UNSET_INT);
        values.put("punjabi_teeka_font", UNSET_INT);
        values.put("kosh_word_illustration_font", 3);
        values.put("hindi_font", UNSET_INT);
        values.put("font_scale", UNSET_DOUBLE);
        values.put("gurmukhi_font_size", 25);
        values.put("english_trans_font_size", 12);
        values.put("english_translitration_font_size", 22);
        values.put("punjabi_trans_font_size", 18);
        values.put("punjabi_teeka_shabad_arth_font_size", 18);
        values.put("punjabi_teeka_bhav_arth_font_size", 18);
        values.put("hindi_font_size", 25);
        database.insert("UIThemes", values);
        values.clear();

        // Theme 3.
        values.put("_id", 2);
        values.put("is_custom_theme", UNSET_INT);
        // Dark Cursive copies Dark's colors and sizes and differs only in the bar tints and the
        // Gurmukhi font, so a color change meant for both dark themes has to be made in both
        // blocks.
        values.put("name", "Dark Cursive");
        values.put("background_color", "#000000");
        values.put("english_trans_font_color", "#D3D3D3");
        values.put("english_translitration_font_color", "#FFDE5C");
        values.put("gurmukhi_font_color", "#FFF8DC");
        values.put("punjabi_trans_font_color", "#ACB507");
        values.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
        values.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
        values.put("kosh_word_title_font_color", "#D68533");
        values.put("kosh_alternate_word_title_font_color", "#FF8080");
        values.put("kosh_word_detail_font_color", "#FFE994");
        values.put("kosh_word_illustration_font_color", "#CCCC00");
        values.put("kosh_word_illustration_meta_font_color", "#525200");
        values.put("hindi_font_color", "#D2B48C");
        values.put("highlight_background_color", "#F0FFFF");
        values.put("highlight_foreground_color", "#666633");
        values.put("gurmukhi_h1_font_color", "#95B1FF");
        values.put("gurmukhi_h2_font_color", "#FFB0BA");
        values.put("gurmukhi_h3_font_color", "#C7A85B");
        values.put("punjabi_trans_h1_font_color", "#D5CCED");
        values.put("punjabi_trans_h2_font_color", "#C413F0");
        values.put("punjabi_trans_h3_font_color", "#E3A409");
        values.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
        values.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
        values.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");
        values.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
        values.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
        values.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
        values.put("hindi_h1_font_color", "#9A767C");
        values.put("hindi_h2_font_color", "#FF9628");
        values.put("hindi_h3_font_color", "#C78599");
        values.put("english_h1_font_color", "#F5F5FF");
        values.put("english_h2_font_color", "#EBD6FF");
        values.put("english_h3_font_color", "#DFFFDF");
        values.put("english_translitration_h1_font_color", "#FFF3C4");
        values.put("english_translitration_h2_font_color", "#FFCC00");
        values.put("english_translitration_h3_font_color", "#FFD175");
        values.put("granth_view_border_color", "#FF444444");
        values.put("selector_color", "#33999999");
        // Unlike the other themes, these tints are six-digit strings with no alpha byte, so they
        // are drawn fully opaque.
        values.put("nav_bar_tint_color", "#802A2A");
        values.put("status_bar_tint_color", "#802A2A");
        // The Gurmukhi font index 5 is what makes this theme the cursive variant; all other fonts
        // keep the unset value.
        values.put("gurmukhi_font", 5);
        values.put("punjabi_trans_font", UNSET_INT);
        values.put("punjabi_teeka_font", UNSET_INT);
        values.put("kosh_word_illustration_font", 3);
        values.put("hindi_font", UNSET_INT);
        values.put("font_scale", UNSET_DOUBLE);
        values.put("gurmukhi_font_size", 25);
        values.put("english_trans_font_size", 12);
        values.put("english_translitration_font_size", 22);
        values.put("punjabi_trans_font_size", 18);
        values.put("punjabi_teeka_shabad_arth_font_size", 18);
        values.put("punjabi_teeka_bhav_arth_font_size", 18);
        values.put("hindi_font_size", 25);
        database.insert("UIThemes", values);
        values.clear();
  }

}
