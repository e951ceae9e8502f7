package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants;

public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DataBackupRestoreConstants.DatabaseBackupRestoreHelper {
    /**
     * Fills the UIThemes table with the built-in "Classic", "Dark" and "Dark Cursive" theme rows,
     * reusing one ContentValues object for each row.
     */
    private void populateDefaultThemes8and9(GurbaniSearcherSQLiteDatabase settingsDatabase) {
        // One ContentValues object is reused for all three rows. Each row is inserted, then
        // cleared, before the next row's keys are put, so no value from an earlier theme can carry
        // into a later one.
        ContentValues themeValues = new ContentValues();

        // _id is set explicitly, so the built-in themes always get ids 0, 1 and 2 in this order
        // rather than ids picked by the database. Changing these numbers changes which row each
        // built-in theme occupies.
        themeValues.put("_id", 0);
        // All three rows set is_custom_theme to 0, which marks them as built-in entries rather
        // than user-made ones.
        themeValues.put("is_custom_theme", 0);
        // Every key is matched against a UIThemes column name, so spellings must stay exactly as
        // written here, including "is_presentataion_mode" and "translitration". A corrected
        // spelling here would not match the existing column.
        themeValues.put("is_presentataion_mode", 0);
        themeValues.put("name", "Classic");
        // Colours are stored as text, not as ints. Six-digit values are #RRGGBB. Eight-digit
        // values such as "#88A6A6A6" put an alpha byte first, as #AARRGGBB does with Android's
        // Color.parseColor, so 0x88 gives a partly transparent tint.
        themeValues.put("background_color", "#FFFFFF");
        themeValues.put("english_trans_font_color", "#000000");
        themeValues.put("english_translitration_font_color", "#6E4A00");
        themeValues.put("gurmukhi_font_color", "#4B0082");
        themeValues.put("punjabi_trans_font_color", "#3F523A");
        themeValues.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
        themeValues.put("punjabi_teeka_bhav_arth_font_color", "#990099");
        themeValues.put("faridkot_teeka_font_color", "#5F7321");
        themeValues.put("kosh_word_title_font_color", "#2D004E");
        themeValues.put("kosh_alternate_word_title_font_color", "#612F01");
        themeValues.put("kosh_word_detail_font_color", "#4B0082");
        themeValues.put("kosh_word_illustration_font_color", "#6B0000");
        themeValues.put("kosh_word_illustration_meta_font_color", "#806600");
        themeValues.put("hindi_font_color", "#800000");
        themeValues.put("highlight_background_color", "#DBDBDB");
        themeValues.put("highlight_foreground_color", "#464630");

        // The h1, h2 and h3 keys give each text kind its own set of three extra colours, kept next
        // to its base colour. Hindi headings reuse the same three values in all three themes.
        themeValues.put("gurmukhi_h1_font_color", "#265BED");
        themeValues.put("gurmukhi_h2_font_color", "#78867E");
        themeValues.put("gurmukhi_h3_font_color", "#054C57");
        themeValues.put("punjabi_trans_h1_font_color", "#5C2730");
        themeValues.put("punjabi_trans_h2_font_color", "#5B5E05");
        themeValues.put("punjabi_trans_h3_font_color", "#916904");
        themeValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#7E8D64");
        themeValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#C1727B");
        themeValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#D44EB5");
        themeValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#465C22");
        themeValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#A63543");
        themeValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#C20295");
        themeValues.put("faridkot_teeka_h1_font_color", "#736821");
        themeValues.put("faridkot_teeka_h2_font_color", "#087672");
        themeValues.put("faridkot_teeka_h3_font_color", "#9D8EA6");
        themeValues.put("hindi_h1_font_color", "#9A767C");
        themeValues.put("hindi_h2_font_color", "#FF9628");
        themeValues.put("hindi_h3_font_color", "#C78599");

        themeValues.put("english_h1_font_color", "#4C6680");
        themeValues.put("english_h2_font_color", "#474724");
        themeValues.put("english_h3_font_color", "#557200");
        themeValues.put("english_translitration_h1_font_color", "#620021");
        themeValues.put("english_translitration_h2_font_color", "#753B00");
        themeValues.put("english_translitration_h3_font_color", "#CC4040");

        // font_scale is stored as a double. 1.0 leaves the sizes below unchanged.
        themeValues.put("font_scale", 1.0);
        // Font columns hold small integer indexes, not font names. Only the values used in these
        // rows appear here: 0 for most kinds, 3 for kosh_word_illustration_font, and 5 for
        // gurmukhi_font in Dark Cursive.
        themeValues.put("gurmukhi_font", 0);
        themeValues.put("punjabi_trans_font", 0);
        themeValues.put("punjabi_teeka_font", 0);
        themeValues.put("faridkot_teeka_font", 0);
        themeValues.put("kosh_word_illustration_font", 3);
        themeValues.put("hindi_font", 0);
        // Sizes are plain integers, set per text kind. Gurmukhi and Hindi use 25, most
        // translations and teekas use 16, English translation uses 12 and transliteration uses 22.
        themeValues.put("gurmukhi_font_size", 25);
        themeValues.put("punjabi_trans_font_size", 16);
        themeValues.put("punjabi_teeka_shabad_arth_font_size", 16);
        themeValues.put("punjabi_teeka_bhav_arth_font_size", 16);
        themeValues.put("faridkot_teeka_font_size", 16);
        themeValues.put("english_trans_font_size", 12);
        themeValues.put("english_translitration_font_size", 22);
        themeValues.put("nav_bar_tint_color", "#88A6A6A6");
        themeValues.put("status_bar_tint_color", "#88A6A6A6");
        themeValues.put("selector_color", "#ff33b5e5");
        themeValues.put("granth_view_border_color", "#FF444444");
        themeValues.put("long_vishraam_marker_color", "#E40D92");
        themeValues.put("short_vishraam_marker_color", "#06A2A7");

        themeValues.put("hindi_font_size", 25);
        themeValues.put("hindi_trans_font_size", 16);
        themeValues.put("hindi_teeka_shabad_arth_font_size", 16);
        themeValues.put("hindi_teeka_bhav_arth_font_size", 16);
        themeValues.put("hindi_teeka_shabad_arth_font_color", "#ba8400");
        themeValues.put("hindi_teeka_shabad_arth_h1_font_color", "#9A767C");
        themeValues.put("hindi_teeka_shabad_arth_h2_font_color", "#FF9628");
        themeValues.put("hindi_teeka_shabad_arth_h3_font_color", "#C78599");
        themeValues.put("hindi_teeka_bhav_arth_font_color", "#4d81ba");
        themeValues.put("hindi_teeka_bhav_arth_h1_font_color", "#9f3e4e");
        themeValues.put("hindi_teeka_bhav_arth_h2_font_color", "#FF9628");
        themeValues.put("hindi_teeka_bhav_arth_h3_font_color", "#648d8c");
        themeValues.put("hindi_trans_font_color", "#6ab486");
        themeValues.put("hindi_trans_h1_font_color", "#9A767C");
        themeValues.put("hindi_trans_h2_font_color", "#FF9628");
        themeValues.put("hindi_trans_h3_font_color", "#C78599");

        // The first insert writes the light theme. Every key put above goes into this row, so the
        // set of keys must match columns that exist in UIThemes.
        settingsDatabase.insert("UIThemes", themeValues);

        // Clearing here keeps the Dark row from inheriting any Classic value. If a key were later
        // dropped from the Dark block, that column would be left to the table's default instead of
        // silently taking the Classic colour.
        themeValues.clear();
        // Dark is stored with id 1, directly after Classic.
        themeValues.put("_id", 1);
        themeValues.put("is_custom_theme", 0);
        themeValues.put("is_presentataion_mode", 0);
        themeValues.put("name", "Dark");
        themeValues.put("background_color", "#000000");
        themeValues.put("english_trans_font_color", "#D3D3D3");
        themeValues.put("english_translitration_font_color", "#FFDE5C");
        themeValues.put("gurmukhi_font_color", "#FFF8DC");
        themeValues.put("punjabi_trans_font_color", "#ACB507");
        themeValues.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
        themeValues.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
        themeValues.put("faridkot_teeka_font_color", "#DCB55C");
        themeValues.put("kosh_word_title_font_color", "#D68533");
        themeValues.put("kosh_alternate_word_title_font_color", "#FF8080");
        themeValues.put("kosh_word_detail_font_color", "#FFE994");
        themeValues.put("kosh_word_illustration_font_color", "#CCCC00");
        themeValues.put("kosh_word_illustration_meta_font_color", "#525200");
        themeValues.put("hindi_font_color", "#D2B48C");
        themeValues.put("highlight_background_color", "#585858");
        themeValues.put("highlight_foreground_color", "#D6D6C8");

        themeValues.put("gurmukhi_h1_font_color", "#95B1FF");
        themeValues.put("gurmukhi_h2_font_color", "#FFB0BA");
        themeValues.put("gurmukhi_h3_font_color", "#C7A85B");
        themeValues.put("punjabi_trans_h1_font_color", "#D5CCED");
        themeValues.put("punjabi_trans_h2_font_color", "#C413F0");
        themeValues.put("punjabi_trans_h3_font_color", "#E3A409");
        themeValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
        themeValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
        themeValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");
        themeValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
        themeValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
        themeValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
        themeValues.put("faridkot_teeka_h1_font_color", "#D7BCF9");
        themeValues.put("faridkot_teeka_h2_font_color", "#BCF3F9");
        themeValues.put("faridkot_teeka_h3_font_color", "#F5CDBC");
        themeValues.put("hindi_h1_font_color", "#9A767C");
        themeValues.put("hindi_h2_font_color", "#FF9628");
        themeValues.put("hindi_h3_font_color", "#C78599");

        themeValues.put("english_h1_font_color", "#F5F5FF");
        themeValues.put("english_h2_font_color", "#EBD6FF");
        themeValues.put("english_h3_font_color", "#DFFFDF");
        themeValues.put("english_translitration_h1_font_color", "#A3C0D4");
        themeValues.put("english_translitration_h2_font_color", "#E88BC0");
        themeValues.put("english_translitration_h3_font_color", "#A38437");

        themeValues.put("font_scale", 1.0);
        themeValues.put("gurmukhi_font", 0);
        themeValues.put("punjabi_trans_font", 0);
        themeValues.put("punjabi_teeka_font", 0);
        themeValues.put("faridkot_teeka_font", 0);
        themeValues.put("kosh_word_illustration_font", 3);
        themeValues.put("hindi_font", 0);
        themeValues.put("gurmukhi_font_size", 25);
        // Dark is the only built-in theme with punjabi_trans_font_size 17. Classic and Dark
        // Cursive both use 16.
        themeValues.put("punjabi_trans_font_size", 17);
        themeValues.put("punjabi_teeka_shabad_arth_font_size", 16);
        themeValues.put("punjabi_teeka_bhav_arth_font_size", 16);
        themeValues.put("faridkot_teeka_font_size", 16);
        themeValues.put("english_trans_font_size", 12);
        themeValues.put("english_translitration_font_size", 22);
        // The Dark bar tints use the eight-digit form with alpha 0x88, matching the partly
        // transparent tint in Classic.
        themeValues.put("nav_bar_tint_color", "#88262626");
        themeValues.put("status_bar_tint_color", "#88262626");
        themeValues.put("selector_color", "#33999999");
        themeValues.put("granth_view_border_color", "#FF444444");
        themeValues.put("long_vishraam_marker_color", "#F06022");
        themeValues.put("short_vishraam_marker_color", "#BAF22A");

        themeValues.put("hindi_font_size", 25);
        themeValues.put("hindi_trans_font_size", 16);
        themeValues.put("hindi_teeka_shabad_arth_font_size", 16);
        themeValues.put("hindi_teeka_bhav_arth_font_size", 16);
        themeValues.put("hindi_teeka_shabad_arth_font_color", "#fafb6c");
        themeValues.put("hindi_teeka_shabad_arth_h1_font_color", "#caf0f6");
        themeValues.put("hindi_teeka_shabad_arth_h2_font_color", "#fbd9b6");
        themeValues.put("hindi_teeka_shabad_arth_h3_font_color", "#eff9dc");
        themeValues.put("hindi_teeka_bhav_arth_font_color", "#f4c770");
        themeValues.put("hindi_teeka_bhav_arth_h1_font_color", "#e9caf6");
        themeValues.put("hindi_teeka_bhav_arth_h2_font_color", "#e0e58b");
        themeValues.put("hindi_teeka_bhav_arth_h3_font_color", "#cddfe3");
        themeValues.put("hindi_trans_font_color", "#d9eb1a");
        themeValues.put("hindi_trans_h1_font_color", "#e9caf6");
        themeValues.put("hindi_trans_h2_font_color", "#FF9628");
        themeValues.put("hindi_trans_h3_font_color", "#dcf9f1");

        // The second insert writes the Dark row, using only the keys put since the last clear.
        settingsDatabase.insert("UIThemes", themeValues);

        // Clearing again stops Dark values from reaching the Dark Cursive row through any key that
        // block leaves out.
        themeValues.clear();
        // Dark Cursive is stored with id 2. Its colours repeat the Dark theme's, so a colour
        // change meant for both dark themes has to be made in both blocks.
        themeValues.put("_id", 2);
        themeValues.put("is_custom_theme", 0);
        themeValues.put("is_presentataion_mode", 0);
        themeValues.put("name", "Dark Cursive");
        themeValues.put("background_color", "#000000");
        themeValues.put("english_trans_font_color", "#D3D3D3");
        themeValues.put("english_translitration_font_color", "#FFDE5C");
        themeValues.put("gurmukhi_font_color", "#FFF8DC");
        themeValues.put("punjabi_trans_font_color", "#ACB507");
        themeValues.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
        themeValues.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
        themeValues.put("faridkot_teeka_font_color", "#DCB55C");
        themeValues.put("kosh_word_title_font_color", "#D68533");
        themeValues.put("kosh_alternate_word_title_font_color", "#FF8080");
        themeValues.put("kosh_word_detail_font_color", "#FFE994");
        themeValues.put("kosh_word_illustration_font_color", "#CCCC00");
        themeValues.put("kosh_word_illustration_meta_font_color", "#525200");
        themeValues.put("hindi_font_color", "#D2B48C");
        themeValues.put("highlight_background_color", "#585858");
        themeValues.put("highlight_foreground_color", "#D6D6C8");

        themeValues.put("gurmukhi_h1_font_color", "#95B1FF");
        themeValues.put("gurmukhi_h2_font_color", "#FFB0BA");
        themeValues.put("gurmukhi_h3_font_color", "#C7A85B");
        themeValues.put("punjabi_trans_h1_font_color", "#D5CCED");
        themeValues.put("punjabi_trans_h2_font_color", "#C413F0");
        themeValues.put("punjabi_trans_h3_font_color", "#E3A409");
        themeValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
        themeValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
        themeValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");
        themeValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
        themeValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
        themeValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
        themeValues.put("faridkot_teeka_h1_font_color", "#D7BCF9");
        themeValues.put("faridkot_teeka_h2_font_color", "#BCF3F9");
        themeValues.put("faridkot_teeka_h3_font_color", "#F5CDBC");
        themeValues.put("hindi_h1_font_color", "#9A767C");
        themeValues.put("hindi_h2_font_color", "#FF9628");
        themeValues.put("hindi_h3_font_color", "#C78599");

        themeValues.put("english_h1_font_color", "#F5F5FF");
        themeValues.put("english_h2_font_color", "#EBD6FF");
        themeValues.put("english_h3_font_color", "#DFFFDF");
        themeValues.put("english_translitration_h1_font_color", "#A3C0D4");
        themeValues.put("english_translitration_h2_font_color", "#E88BC0");
        themeValues.put("english_translitration_h3_font_color", "#A38437");

        themeValues.put("font_scale", 1.0);
        // This is the main setting that separates Dark Cursive from Dark: gurmukhi_font is 5 here
        // and 0 in Dark.
        themeValues.put("gurmukhi_font", 5);
        themeValues.put("punjabi_trans_font", 0);
        themeValues.put("punjabi_teeka_font", 0);
        themeValues.put("faridkot_teeka_font", 0);
        themeValues.put("kosh_word_illustration_font", 3);
        themeValues.put("hindi_font", 0);
        themeValues.put("gurmukhi_font_size", 25);
        // Dark Cursive keeps punjabi_trans_font_size at 16, the Classic value, not the 17 used in
        // Dark.
        themeValues.put("punjabi_trans_font_size", 16);
        themeValues.put("punjabi_teeka_shabad_arth_font_size", 16);
        themeValues.put("punjabi_teeka_bhav_arth_font_size", 16);
        themeValues.put("faridkot_teeka_font_size", 16);
        themeValues.put("english_trans_font_size", 12);
        themeValues.put("english_translitration_font_size", 22);
        // These tints are six digits, with no alpha byte, unlike the "#88262626" tints in Dark. If
        // the colour is parsed as #RRGGBB, the bars are drawn fully opaque.
        themeValues.put("nav_bar_tint_color", "#802A2A");
        themeValues.put("status_bar_tint_color", "#802A2A");
        themeValues.put("selector_color", "#33999999");
        themeValues.put("granth_view_border_color", "#FF444444");
        themeValues.put("long_vishraam_marker_color", "#F06022");
        themeValues.put("short_vishraam_marker_color", "#BAF22A");

        themeValues.put("hindi_font_size", 25);
        themeValues.put("hindi_trans_font_size", 16);
        themeValues.put("hindi_teeka_shabad_arth_font_size", 16);
        themeValues.put("hindi_teeka_bhav_arth_font_size", 16);
        themeValues.put("hindi_teeka_shabad_arth_font_color", "#fafb6c");
        themeValues.put("hindi_teeka_shabad_arth_h1_font_color", "#caf0f6");
        themeValues.put("hindi_teeka_shabad_arth_h2_font_color", "#fbd9b6");
        themeValues.put("hindi_teeka_shabad_arth_h3_font_color", "#eff9dc");
        themeValues.put("hindi_teeka_bhav_arth_font_color", "#f4c770");
        themeValues.put("hindi_teeka_bhav_arth_h1_font_color", "#e9caf6");
        themeValues.put("hindi_teeka_bhav_arth_h2_font_color", "#e0e58b");
        themeValues.put("hindi_teeka_bhav_arth_h3_font_color", "#cddfe3");
        themeValues.put("hindi_trans_font_color", "#d9eb1a");
        themeValues.put("hindi_trans_h1_font_color", "#e9caf6");
        themeValues.put("hindi_trans_h2_font_color", "#FF9628");
        themeValues.put("hindi_trans_h3_font_color", "#dcf9f1");

        // The third insert writes the Dark Cursive row. A failed insert here, or in either earlier
        // insert, is not checked, so the method goes on to the next step regardless.
        settingsDatabase.insert("UIThemes", themeValues);

        // Clearing after the last insert leaves the shared object empty once the method returns.
        themeValues.clear();
    }
}
