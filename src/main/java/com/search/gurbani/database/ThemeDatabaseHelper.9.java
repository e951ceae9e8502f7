package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;

/**
 * SQLite helper for the UIThemes table. It also implements DatabaseBackupRestoreHelper, so theme
 * rows take part in data backup and restore.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DatabaseBackupRestoreHelper{


	
	// Inserts the built-in Classic, Dark and Dark Cursive themes
	private void populateDefaultThemes7(GurbaniSearcherSQLiteDatabase db) {
		
		// One ContentValues object is reused for all three rows. It is cleared after each insert
		// so that no key from one theme carries over into the next.
		final ContentValues values = new ContentValues();

		//Classic theme
		values.put("_id", 0);
		// All three built-in rows set is_custom_theme to 0. This flag is what separates them from
		// themes a user creates.
		values.put("is_custom_theme", 0);
		// The key is spelled "presentataion" on purpose. It must match the column name in the
		// UIThemes schema, so do not correct the spelling here alone.
		values.put("is_presentataion_mode", 0);
		values.put("name", "Classic");				
		// Colors without an alpha byte use six-digit #RRGGBB. A few keys further down use
		// eight-digit #AARRGGBB. Both forms must stay in a format the reading code can parse.
		values.put("background_color", "#FFFFFF");
		values.put("english_trans_font_color", "#000000");
		values.put("english_translitration_font_color", "#6E4A00");
		values.put("gurmukhi_font_color", "#4B0082");
		values.put("punjabi_trans_font_color", "#3F523A");
		values.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
		values.put("punjabi_teeka_bhav_arth_font_color", "#990099");
		values.put("faridkot_teeka_font_color", "#5F7321");
		
		values.put("kosh_word_title_font_color", "#2D004E");
		values.put("kosh_alternate_word_title_font_color", "#612F01");
		values.put("kosh_word_detail_font_color", "#4B0082");
		values.put("kosh_word_illustration_font_color", "#6B0000");
		values.put("kosh_word_illustration_meta_font_color", "#806600");
		
		values.put("hindi_font_color", "#800000");
		
		values.put("highlight_background_color", "#DBDBDB");
		values.put("highlight_foreground_color", "#464630");
		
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
		
		values.put("faridkot_teeka_h1_font_color", "#736821");
		values.put("faridkot_teeka_h2_font_color", "#087672");
		values.put("faridkot_teeka_h3_font_color", "#9D8EA6");
		
		values.put("hindi_h1_font_color", "#9A767C");
		values.put("hindi_h2_font_color", "#FF9628");
		values.put("hindi_h3_font_color", "#C78599");
		
		values.put("english_h1_font_color", "#4C6680");
		values.put("english_h2_font_color", "#474724");
		values.put("english_h3_font_color", "#557200");
		
		values.put("english_translitration_h1_font_color", "#620021");
		values.put("english_translitration_h2_font_color", "#753B00");
		values.put("english_translitration_h3_font_color", "#CC4040");

		// These keys carry an alpha byte. For example, #88A6A6A6 has alpha 0x88 (136 of 255), so
		// the bars are tinted about half transparent.
		values.put("granth_view_border_color", "#FF444444");
		values.put("selector_color", "#ff33b5e5");
		values.put("nav_bar_tint_color", "#88A6A6A6");
		values.put("status_bar_tint_color", "#88A6A6A6");
		values.put("long_vishraam_marker_color", "#E40D92");
		values.put("short_vishraam_marker_color", "#06A2A7");
		
		// Font columns hold integer indexes, not names. The same index must mean the same font
		// wherever the theme is read.
		values.put("gurmukhi_font", 0);
		values.put("punjabi_trans_font", 0);
		values.put("punjabi_teeka_font", 0);
		values.put("faridkot_teeka_font", 0);
		values.put("kosh_word_illustration_font", 3);
		values.put("hindi_font", 0);
		
		// font_scale is stored as a double, and 1.0 leaves the per-field sizes below unchanged.
		// All three built-in themes share these sizes, so a change here should be copied to each
		// block.
		values.put("font_scale", 1.0);
		values.put("gurmukhi_font_size", 25);
		values.put("english_trans_font_size", 12);
		values.put("english_translitration_font_size", 22); 
		values.put("punjabi_trans_font_size", 18);
		values.put("punjabi_teeka_shabad_arth_font_size", 18);
		values.put("punjabi_teeka_bhav_arth_font_size", 18);
		values.put("faridkot_teeka_font_size", 18);
		values.put("hindi_font_size", 25);
		
		// Classic is stored with the fixed _id 0. Each built-in theme has its own hard-coded _id
		// (0, 1, 2), so the ids must stay distinct across the three inserts.
		db.insert("UIThemes", values);
		
		// The clear is required because every put below would otherwise be merged into the Classic
		// values still in the object.
		values.clear();
		
		//Dark theme
		values.put("_id", 1);
		values.put("is_custom_theme", 0);
		values.put("is_presentataion_mode", 0);
		values.put("name", "Dark");			
		values.put("background_color", "#000000");
		values.put("english_trans_font_color", "#D3D3D3");
		values.put("english_translitration_font_color", "#FFDE5C");
		values.put("gurmukhi_font_color", "#FFF8DC");
		values.put("punjabi_trans_font_color", "#ACB507");
		values.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
		values.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
		values.put("faridkot_teeka_font_color", "#DCB55C");
		
		values.put("kosh_word_title_font_color", "#D68533");
		values.put("kosh_alternate_word_title_font_color", "#FF8080");
		values.put("kosh_word_detail_font_color", "#FFE994");
		values.put("kosh_word_illustration_font_color", "#CCCC00");
		values.put("kosh_word_illustration_meta_font_color", "#525200");
		
		values.put("hindi_font_color", "#D2B48C");
		
		values.put("highlight_background_color", "#585858");
		values.put("highlight_foreground_color", "#D6D6C8");
		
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
		
		values.put("faridkot_teeka_h1_font_color", "#D7BCF9");
		values.put("faridkot_teeka_h2_font_color", "#BCF3F9");
		values.put("faridkot_teeka_h3_font_color", "#F5CDBC");
		
		// The Hindi heading colors are identical to those in Classic.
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
		// The selector uses a low alpha (0x33, about 20% opacity) so it shows faintly over the
		// black background.
		values.put("selector_color", "#33999999");
		values.put("nav_bar_tint_color", "#88262626");
		values.put("status_bar_tint_color", "#88262626");	
		values.put("long_vishraam_marker_color", "#F06022");
		values.put("short_vishraam_marker_color", "#BAF22A");
		
		values.put("gurmukhi_font", 0);
		values.put("punjabi_trans_font", 0);
		values.put("punjabi_teeka_font", 0);
		values.put("faridkot_teeka_font", 0);
		values.put("kosh_word_illustration_font", 3);
		values.put("hindi_font", 0);
		
		values.put("font_scale", 1.0);
		values.put("gurmukhi_font_size", 25);
		values.put("english_trans_font_size", 12);
		values.put("english_translitration_font_size", 22); 
		values.put("punjabi_trans_font_size", 18);
		values.put("punjabi_teeka_shabad_arth_font_size", 18);
		values.put("punjabi_teeka_bhav_arth_font_size", 18);
		values.put("faridkot_teeka_font_size", 18);
		values.put("hindi_font_size", 25);
		
		db.insert("UIThemes", values);
		
		values.clear();
		
		//Dark Cursive theme
		values.put("_id", 2);
		values.put("is_custom_theme", 0);
		values.put("is_presentataion_mode", 0);
		values.put("name", "Dark Cursive");						
		values.put("background_color", "#000000");
		values.put("english_trans_font_color", "#D3D3D3");
		values.put("english_translitration_font_color", "#FFDE5C");
		values.put("gurmukhi_font_color", "#FFF8DC");
		values.put("punjabi_trans_font_color", "#ACB507");
		values.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
		values.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
		values.put("faridkot_teeka_font_color", "#DCB55C");
		
		values.put("kosh_word_title_font_color", "#D68533");
		values.put("kosh_alternate_word_title_font_color", "#FF8080");
		values.put("kosh_word_detail_font_color", "#FFE994");
		values.put("kosh_word_illustration_font_color", "#CCCC00");
		values.put("kosh_word_illustration_meta_font_color", "#525200");
		
		values.put("hindi_font_color", "#D2B48C");
		
		values.put("highlight_background_color", "#585858");
		values.put("highlight_foreground_color", "#D6D6C8");
		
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
		
		values.put("faridkot_teeka_h1_font_color", "#D7BCF9");
		values.put("faridkot_teeka_h2_font_color", "#BCF3F9");
		values.put("faridkot_teeka_h3_font_color", "#F5CDBC");
		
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
		// Unlike the other two themes, these tints are six-digit colors with no alpha byte.
		values.put("nav_bar_tint_color", "#802A2A");
		values.put("status_bar_tint_color", "#802A2A");	
		values.put("long_vishraam_marker_color", "#F06022");
		values.put("short_vishraam_marker_color", "#BAF22A");
		
		// This font index is the only font column that differs from the other built-in themes.
		values.put("gurmukhi_font", 5);
		values.put("punjabi_trans_font", 0);
		values.put("punjabi_teeka_font", 0);
		values.put("faridkot_teeka_font", 0);
		values.put("kosh_word_illustration_font", 3);
		values.put("hindi_font", 0);
		
		values.put("font_scale", 1.0);
		values.put("gurmukhi_font_size", 25);
		values.put("english_trans_font_size", 12);
		values.put("english_translitration_font_size", 22); 
		values.put("punjabi_trans_font_size", 18);
		values.put("punjabi_teeka_shabad_arth_font_size", 18);
		values.put("punjabi_teeka_bhav_arth_font_size", 18);
		values.put("faridkot_teeka_font_size", 18);
		values.put("hindi_font_size", 25);
		
		db.insert("UIThemes", values);
		
		// This final clear leaves the shared ContentValues empty once all three rows have been
		// inserted.
		values.clear();		
	}

}
