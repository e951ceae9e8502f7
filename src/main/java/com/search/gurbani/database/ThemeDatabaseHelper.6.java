package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants$DatabaseBackupRestoreHelper;

/**
 * Holds the built-in UI themes for the UIThemes table and takes part in data backup and restore
 * through the interface it implements. Rows with is_custom_theme 0 are the shipped themes written
 * here, with fixed _id values 0, 1 and 2.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DataBackupRestoreConstants$DatabaseBackupRestoreHelper{
    
    /**
     * Inserts the three built-in themes using the older column set, where each teeka text has a
     * single colour, a single h1 to h3 set and a single size. These keys must match columns that
     * exist in the table being filled, or the inserts cannot store the rows.
     */
    private void populateDefaultThemes1(GurbaniSearcherSQLiteDatabase db){
        // One ContentValues is reused for all three rows. It is cleared after each insert so that
        // no key from one theme carries over into the next.
        ContentValues themeCV = new ContentValues();
        
        // The _id is set explicitly rather than left to the database, so the three built-in themes
        // always get the same ids, 0, 1 and 2, in both populate methods. Inserting into a table
        // that already holds these ids would collide on _id.
        themeCV.put("_id", 0);
        // A 0 here marks the row as a shipped theme rather than one the user made.
        themeCV.put("is_custom_theme", 0);
        themeCV.put("name", "Classic");
        themeCV.put("background_color", "#FFFFFF");
        themeCV.put("english_trans_font_color", "#000000");
        themeCV.put("gurmukhi_font_color", "#4B0082");
        themeCV.put("punjabi_trans_font_color", "#3F523A");
        themeCV.put("punjabi_teeka_font_color", "#612F01");
        
        themeCV.put("kosh_word_title_font_color", "#2D004E");
        themeCV.put("kosh_alternate_word_title_font_color", "#612F01");
        themeCV.put("kosh_word_detail_font_color", "#4B0082");
        themeCV.put("kosh_word_illustration_font_color", "#6B0000");
        themeCV.put("kosh_word_illustration_meta_font_color", "#806600");
        
        themeCV.put("hindi_font_color", "#800000");
        
        themeCV.put("highlight_background_color", "#FFF5EE");
        themeCV.put("highlight_foreground_color", "#808000");

        themeCV.put("gurmukhi_h1_font_color", "#265BED");
        themeCV.put("gurmukhi_h2_font_color", "#78867E");
        themeCV.put("gurmukhi_h3_font_color", "#054C57");

        themeCV.put("punjabi_trans_h1_font_color", "#5C2730");
        themeCV.put("punjabi_trans_h2_font_color", "#5B5E05");
        themeCV.put("punjabi_trans_h3_font_color", "#916904");

        themeCV.put("punjabi_teeka_h1_font_color", "#7E8D64");
        themeCV.put("punjabi_teeka_h2_font_color", "#C1727B");
        themeCV.put("punjabi_teeka_h3_font_color", "#D44EB5");

        themeCV.put("hindi_h1_font_color", "#9A767C");
        themeCV.put("hindi_h2_font_color", "#FF9628");
        themeCV.put("hindi_h3_font_color", "#C78599");
        
        // This is an eight-digit colour with alpha first. 88 is hex for 136, so the bar tint is
        // about 53 percent opaque over the A6 grey.
        themeCV.put("nav_bar_tint_color", "#88A6A6A6");
        themeCV.put("status_bar_tint_color", "#88A6A6A6");
        
        // These are integer font choices, not colours. 0 is used for most text, 3 for the kosh
        // illustration, and Dark Cursive differs only by putting 5 for gurmukhi.
        themeCV.put("gurmukhi_font", 0);
        themeCV.put("punjabi_trans_font", 0);
        themeCV.put("punjabi_teeka_font", 0);
        themeCV.put("kosh_word_illustration_font", 3);
        themeCV.put("hindi_font", 0);

        // The scale is stored as a real while the per-text sizes below are integers. It is 1.0 in
        // every built-in theme.
        themeCV.put("font_scale", 1.0);
        themeCV.put("gurmukhi_font_size", 25);
        themeCV.put("english_trans_font_size", 12);
        themeCV.put("punjabi_trans_font_size", 18);
        themeCV.put("punjabi_teeka_font_size", 18);
        themeCV.put("hindi_font_size", 25);
        
        // Nothing in this method checks the result of insert, so a row that fails to insert is
        // passed over silently.
        db.insert("UIThemes", themeCV);
        // Clearing here keeps the next row from inheriting any key this row set.
        themeCV.clear();
        
        // Dark has the same set of keys as Classic, with only the values changed.
        themeCV.put("_id", 1);
        themeCV.put("is_custom_theme", 0);
        themeCV.put("name", "Dark");
        themeCV.put("background_color", "#000000");
        themeCV.put("english_trans_font_color", "#D3D3D3");
        themeCV.put("gurmukhi_font_color", "#FFF8DC");
        themeCV.put("punjabi_trans_font_color", "#ACB507");
        themeCV.put("punjabi_teeka_font_color", "#EBD4FA");
        
        themeCV.put("kosh_word_title_font_color", "#D68533");
        themeCV.put("kosh_alternate_word_title_font_color", "#FF8080");
        themeCV.put("kosh_word_detail_font_color", "#FFE994");
        themeCV.put("kosh_word_illustration_font_color", "#CCCC00");
        themeCV.put("kosh_word_illustration_meta_font_color", "#525200");

        themeCV.put("hindi_font_color", "#D2B48C");
        
        themeCV.put("highlight_background_color", "#F0FFFF");
        themeCV.put("highlight_foreground_color", "#666633");
        
        themeCV.put("gurmukhi_h1_font_color", "#95B1FF");
        themeCV.put("gurmukhi_h2_font_color", "#FFB0BA");
        themeCV.put("gurmukhi_h3_font_color", "#C7A85B");

        themeCV.put("punjabi_trans_h1_font_color", "#D5CCED");
        themeCV.put("punjabi_trans_h2_font_color", "#C413F0");
        themeCV.put("punjabi_trans_h3_font_color", "#E3A409");

        themeCV.put("punjabi_teeka_h1_font_color", "#BCB1F6");
        themeCV.put("punjabi_teeka_h2_font_color", "#DC71F6");
        themeCV.put("punjabi_teeka_h3_font_color", "#B6A068");

        // The hindi heading colours are the same as in Classic.
        themeCV.put("hindi_h1_font_color", "#9A767C");
        themeCV.put("hindi_h2_font_color", "#FF9628");
        themeCV.put("hindi_h3_font_color", "#C78599");

        // The alpha is again 88, over a dark grey of 26 in each channel.
        themeCV.put("nav_bar_tint_color", "#88262626");
        themeCV.put("status_bar_tint_color", "#88262626");
        
        themeCV.put("gurmukhi_font", 0);
        themeCV.put("punjabi_trans_font", 0);
        themeCV.put("punjabi_teeka_font", 0);
        themeCV.put("kosh_word_illustration_font", 3);
        themeCV.put("hindi_font", 0);

        themeCV.put("font_scale", 1.0);
        themeCV.put("gurmukhi_font_size", 25);
        themeCV.put("english_trans_font_size", 12);
        themeCV.put("punjabi_trans_font_size", 18);
        themeCV.put("punjabi_teeka_font_size", 18);
        themeCV.put("hindi_font_size", 25);
        
        db.insert("UIThemes", themeCV);
        themeCV.clear();
        
        // Dark Cursive copies every Dark colour except the bar tints. Its only other difference is
        // gurmukhi_font 5 instead of 0.
        themeCV.put("_id", 2);
        themeCV.put("is_custom_theme", 0);
        themeCV.put("name", "Dark Cursive");
        themeCV.put("background_color", "#000000");
        themeCV.put("english_trans_font_color", "#D3D3D3");
        themeCV.put("gurmukhi_font_color", "#FFF8DC");
        themeCV.put("punjabi_trans_font_color", "#ACB507");
        themeCV.put("punjabi_teeka_font_color", "#EBD4FA");
        
        themeCV.put("kosh_word_title_font_color", "#D68533");
        themeCV.put("kosh_alternate_word_title_font_color", "#FF8080");
        themeCV.put("kosh_word_detail_font_color", "#FFE994");
        themeCV.put("kosh_word_illustration_font_color", "#CCCC00");
        themeCV.put("kosh_word_illustration_meta_font_color", "#525200");

        themeCV.put("hindi_font_color", "#D2B48C");
        
        themeCV.put("highlight_background_color", "#F0FFFF");
        themeCV.put("highlight_foreground_color", "#666633");
        
        themeCV.put("gurmukhi_h1_font_color", "#95B1FF");
        themeCV.put("gurmukhi_h2_font_color", "#FFB0BA");
        themeCV.put("gurmukhi_h3_font_color", "#C7A85B");

        themeCV.put("punjabi_trans_h1_font_color", "#D5CCED");
        themeCV.put("punjabi_trans_h2_font_color", "#C413F0");
        themeCV.put("punjabi_trans_h3_font_color", "#E3A409");

        themeCV.put("punjabi_teeka_h1_font_color", "#BCB1F6");
        themeCV.put("punjabi_teeka_h2_font_color", "#DC71F6");
        themeCV.put("punjabi_teeka_h3_font_color", "#B6A068");

        themeCV.put("hindi_h1_font_color", "#9A767C");
        themeCV.put("hindi_h2_font_color", "#FF9628");
        themeCV.put("hindi_h3_font_color", "#C78599");
        
        // Unlike the other themes, this tint has six digits, so it has no alpha channel and is
        // opaque.
        themeCV.put("nav_bar_tint_color", "#802A2A");
        themeCV.put("status_bar_tint_color", "#802A2A");
        
        // This single value is what makes the theme cursive.
        themeCV.put("gurmukhi_font", 5);
        themeCV.put("punjabi_trans_font", 0);
        themeCV.put("punjabi_teeka_font", 0);
        themeCV.put("kosh_word_illustration_font", 3);
        themeCV.put("hindi_font", 0);

        themeCV.put("font_scale", 1.0);
        themeCV.put("gurmukhi_font_size", 25);
        themeCV.put("english_trans_font_size", 12);
        themeCV.put("punjabi_trans_font_size", 18);
        themeCV.put("punjabi_teeka_font_size", 18);
        themeCV.put("hindi_font_size", 25);
        
        db.insert("UIThemes", themeCV);
        themeCV.clear();
    }

    /**
     * Fills the same three themes with the same ids, but for the layout where the punjabi teeka is
     * split into shabad_arth and bhav_arth. Each part has its own colour, its own h1 to h3 colours
     * and its own size. The punjabi_teeka_font key stays single, so both parts share one font
     * choice.
     */
    private void populateDefaultThemes3(GurbaniSearcherSQLiteDatabase db){
        ContentValues themeCV = new ContentValues();
        
        themeCV.put("_id", 0);
        themeCV.put("is_custom_theme", 0);
        themeCV.put("name", "Classic");
        themeCV.put("background_color", "#FFFFFF");
        themeCV.put("english_trans_font_color", "#000000");
        themeCV.put("gurmukhi_font_color", "#4B0082");
        themeCV.put("punjabi_trans_font_color", "#3F523A");
        // These two keys replace the single punjabi_teeka_font_color used in
        // populateDefaultThemes1. Shabad arth keeps the old teeka colour.
        themeCV.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
        themeCV.put("punjabi_teeka_bhav_arth_font_color", "#990099");
        
        themeCV.put("kosh_word_title_font_color", "#2D004E");
        themeCV.put("kosh_alternate_word_title_font_color", "#612F01");
        themeCV.put("kosh_word_detail_font_color", "#4B0082");
        themeCV.put("kosh_word_illustration_font_color", "#6B0000");
        themeCV.put("kosh_word_illustration_meta_font_color", "#806600");
        
        themeCV.put("hindi_font_color", "#800000");
        
        themeCV.put("highlight_background_color", "#FFF5EE");
        themeCV.put("highlight_foreground_color", "#808000");

        themeCV.put("gurmukhi_h1_font_color", "#265BED");
        themeCV.put("gurmukhi_h2_font_color", "#78867E");
        themeCV.put("gurmukhi_h3_font_color", "#054C57");
        
        themeCV.put("punjabi_trans_h1_font_color", "#5C2730");
        themeCV.put("punjabi_trans_h2_font_color", "#5B5E05");
        themeCV.put("punjabi_trans_h3_font_color", "#916904");
        
        // The bhav arth headings reuse the teeka heading colours from populateDefaultThemes1. The
        // shabad arth headings below are new values.
        themeCV.put("punjabi_teeka_bhav_arth_h1_font_color", "#7E8D64");
        themeCV.put("punjabi_teeka_bhav_arth_h2_font_color", "#C1727B");
        themeCV.put("punjabi_teeka_bhav_arth_h3_font_color", "#D44EB5");
        
        themeCV.put("punjabi_teeka_shabad_arth_h1_font_color", "#465C22");
        themeCV.put("punjabi_teeka_shabad_arth_h2_font_color", "#A63543");
        themeCV.put("punjabi_teeka_shabad_arth_h3_font_color", "#C20295");
        
        themeCV.put("hindi_h1_font_color", "#9A767C");
        themeCV.put("hindi_h2_font_color", "#FF9628");
        themeCV.put("hindi_h3_font_color", "#C78599");
        
        themeCV.put("nav_bar_tint_color", "#88A6A6A6");
        themeCV.put("status_bar_tint_color", "#88A6A6A6");
        
        themeCV.put("gurmukhi_font", 0);
        themeCV.put("punjabi_trans_font", 0);
        // There is still only one teeka font key in this layout, while the colour and size are
        // given per part.
        themeCV.put("punjabi_teeka_font", 0);
        themeCV.put("kosh_word_illustration_font", 3);
        themeCV.put("hindi_font", 0);

        themeCV.put("font_scale", 1.0);
        themeCV.put("gurmukhi_font_size", 25);
        themeCV.put("english_trans_font_size", 12);
        themeCV.put("punjabi_trans_font_size", 18);
        // The old single teeka size of 18 is given to both parts.
        themeCV.put("punjabi_teeka_shabad_arth_font_size", 18);
        themeCV.put("punjabi_teeka_bhav_arth_font_size", 18);
        themeCV.put("hindi_font_size", 25);
        
        db.insert("UIThemes", themeCV);
        themeCV.clear();
        
        themeCV.put("_id", 1);
        themeCV.put("is_custom_theme", 0);
        themeCV.put("name", "Dark");
        themeCV.put("background_color", "#000000");
        themeCV.put("english_trans_font_color", "#D3D3D3");
        themeCV.put("gurmukhi_font_color", "#FFF8DC");
        themeCV.put("punjabi_trans_font_color", "#ACB507");
        themeCV.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
        // This is the Dark bhav arth colour. Shabad arth keeps the old Dark teeka colour.
        themeCV.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
        
        themeCV.put("kosh_word_title_font_color", "#D68533");
        themeCV.put("kosh_alternate_word_title_font_color", "#FF8080");
        themeCV.put("kosh_word_detail_font_color", "#FFE994");
        themeCV.put("kosh_word_illustration_font_color", "#CCCC00");
        themeCV.put("kosh_word_illustration_meta_font_color", "#525200");

        themeCV.put("hindi_font_color", "#D2B48C");
        
        themeCV.put("highlight_background_color", "#F0FFFF");
        themeCV.put("highlight_foreground_color", "#666633");
        
        themeCV.put("gurmukhi_h1_font_color", "#95B1FF");
        themeCV.put("gurmukhi_h2_font_color", "#FFB0BA");
        themeCV.put("gurmukhi_h3_font_color", "#C7A85B");

        themeCV.put("punjabi_trans_h1_font_color", "#D5CCED");
        themeCV.put("punjabi_trans_h2_font_color", "#C413F0");
        themeCV.put("punjabi_trans_h3_font_color", "#E3A409");

        themeCV.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
        themeCV.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
        themeCV.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");

        themeCV.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
        // This is the same value as punjabi_trans_h2_font_color in this theme.
        themeCV.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
        themeCV.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
        
        themeCV.put("hindi_h1_font_color", "#9A767C");
        themeCV.put("hindi_h2_font_color", "#FF9628");
        themeCV.put("hindi_h3_font_color", "#C78599");

        themeCV.put("nav_bar_tint_color", "#88262626");
        themeCV.put("status_bar_tint_color", "#88262626");
        
        themeCV.put("gurmukhi_font", 0);
        themeCV.put("punjabi_trans_font", 0);
        themeCV.put("punjabi_teeka_font", 0);
        themeCV.put("kosh_word_illustration_font", 3);
        themeCV.put("hindi_font", 0);

        themeCV.put("font_scale", 1.0);
        themeCV.put("gurmukhi_font_size", 25);
        themeCV.put("english_trans_font_size", 12);
        themeCV.put("punjabi_trans_font_size", 18);
        themeCV.put("punjabi_teeka_shabad_arth_font_size", 18);
        themeCV.put("punjabi_teeka_bhav_arth_font_size", 18);
        themeCV.put("hindi_font_size", 25);
        
        db.insert("UIThemes", themeCV);
        themeCV.clear();
        
        // As in populateDefaultThemes1, Dark Cursive is Dark with a 5 for gurmukhi_font and an
        // opaque 802A2A bar tint.
        themeCV.put("_id", 2);
        themeCV.put("is_custom_theme", 0);
        themeCV.put("name", "Dark Cursive");
        themeCV.put("background_color", "#000000");
        themeCV.put("english_trans_font_color", "#D3D3D3");
        themeCV.put("gurmukhi_font_color", "#FFF8DC");
        themeCV.put("punjabi_trans_font_color", "#ACB507");
        themeCV.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
        themeCV.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
        
        themeCV.put("kosh_word_title_font_color", "#D68533");
        themeCV.put("kosh_alternate_word_title_font_color", "#FF8080");
        themeCV.put("kosh_word_detail_font_color", "#FFE994");
        themeCV.put("kosh_word_illustration_font_color", "#CCCC00");
        themeCV.put("kosh_word_illustration_meta_font_color", "#525200");

        themeCV.put("hindi_font_color", "#D2B48C");
        
        themeCV.put("highlight_background_color", "#F0FFFF");
        themeCV.put("highlight_foreground_color", "#666633");
        
        themeCV.put("gurmukhi_h1_font_color", "#95B1FF");
        themeCV.put("gurmukhi_h2_font_color", "#FFB0BA");
        themeCV.put("gurmukhi_h3_font_color", "#C7A85B");

        themeCV.put("punjabi_trans_h1_font_color", "#D5CCED");
        themeCV.put("punjabi_trans_h2_font_color", "#C413F0");
        themeCV.put("punjabi_trans_h3_font_color", "#E3A409");

        themeCV.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
        themeCV.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
        themeCV.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");

        themeCV.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
        themeCV.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
        themeCV.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");
        
        themeCV.put("hindi_h1_font_color", "#9A767C");
        themeCV.put("hindi_h2_font_color", "#FF9628");
        themeCV.put("hindi_h3_font_color", "#C78599");
        
        themeCV.put("nav_bar_tint_color", "#802A2A");
        themeCV.put("status_bar_tint_color", "#802A2A");
        
        themeCV.put("gurmukhi_font", 5);
        themeCV.put("punjabi_trans_font", 0);
        themeCV.put("punjabi_teeka_font", 0);
        themeCV.put("kosh_word_illustration_font", 3);
        themeCV.put("hindi_font", 0);

        themeCV.put("font_scale", 1.0);
        themeCV.put("gurmukhi_font_size", 25);
        themeCV.put("english_trans_font_size", 12);
        themeCV.put("punjabi_trans_font_size", 18);
        themeCV.put("punjabi_teeka_shabad_arth_font_size", 18);
        themeCV.put("punjabi_teeka_bhav_arth_font_size", 18);
        themeCV.put("hindi_font_size", 25);
        
        db.insert("UIThemes", themeCV);
        themeCV.clear();
    }
    
}
