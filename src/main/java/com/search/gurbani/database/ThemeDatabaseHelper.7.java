package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;

/**
 * This class extends upon SQLiteOpenHelper for easy database creation, etc.
 * 
 * This stores information about themes, including fonts, background colour, etc.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DatabaseBackupRestoreHelper {

	/**
	 * Inserts the three built-in themes into UIThemes with fixed ids 0 (Classic), 1 (Dark) and 2
	 * (Dark Cursive). It writes only the columns listed here, so it fits a UIThemes table without
	 * english_h1/h2/h3_font_color or selector_color; populateDefaultThemes5 is the variant that
	 * also fills those.
	 */
	private void populateDefaultThemes4(GurbaniSearcherSQLiteDatabase database) {
		// Classic theme: this corresponds to id 0.

		ContentValues contentValues = new ContentValues();

		// The id is set explicitly rather than left to the database, so each built-in theme gets
		// the same id every time these rows are created.
		contentValues.put("_id",0);
		// 0 marks these rows as built-in themes rather than custom ones.
		contentValues.put("is_custom_theme",0);
		contentValues.put("name", "Classic");

		// Colours are stored as "#RRGGBB" strings. A few later values use the eight-digit form,
		// where the first two hex digits are alpha.
		contentValues.put("background_color", "#FFFFFF");

		contentValues.put("english_trans_font_color", "#000000");
		contentValues.put("english_translitration_font_color", "#6E4A00");
		contentValues.put("gurmukhi_font_color", "#4B0082");
		contentValues.put("punjabi_trans_font_color", "#3F523A");
		contentValues.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
		contentValues.put("punjabi_teeka_bhav_arth_font_color", "#990099");
		contentValues.put("kosh_word_title_font_color", "#2D004E");
		contentValues.put("kosh_alternate_word_title_font_color", "#612F01");
		contentValues.put("kosh_word_detail_font_color", "#4B0082");
		contentValues.put("kosh_word_illustration_font_color", "#6B0000");
		contentValues.put("kosh_word_illustration_meta_font_color", "#806600");
		contentValues.put("hindi_font_color", "#800000");

		contentValues.put("highlight_background_color", "#FFF5EE");
		contentValues.put("highlight_foreground_color", "#808000");
		contentValues.put("gurmukhi_h1_font_color", "#265BED");
		contentValues.put("gurmukhi_h2_font_color", "#78867E");
		contentValues.put("gurmukhi_h3_font_color", "#054C57");

		contentValues.put("punjabi_trans_h1_font_color", "#5C2730");
		contentValues.put("punjabi_trans_h2_font_color", "#5B5E05");
		contentValues.put("punjabi_trans_h3_font_color", "#916904");

		contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#7E8D64");
		contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#C1727B");
		contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#D44EB5");

		contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#465C22");
		contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#A63543");
		contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#C20295");

		contentValues.put("hindi_h1_font_color", "#9A767C");
		contentValues.put("hindi_h2_font_color", "#FF9628");
		contentValues.put("hindi_h3_font_color", "#C78599");

		// The eight-digit form puts alpha first, so 0x88 out of 0xFF (136 of 255) makes this grey
		// bar tint roughly half transparent.
		contentValues.put("nav_bar_tint_color","#88A6A6A6");
		contentValues.put("status_bar_tint_color","#88A6A6A6");

		// Font columns hold integer codes, not names. Classic, Dark and Dark Cursive use the same
		// codes everywhere except gurmukhi_font, which is 5 in Dark Cursive.
		contentValues.put("gurmukhi_font",0);
		contentValues.put("punjabi_trans_font", 0);
		contentValues.put("punjabi_teeka_font", 0);
		contentValues.put("kosh_word_illustration_font",3);
		contentValues.put("hindi_font",0);

		// The font scale is stored as a floating-point factor, and 1.0 means no scaling. The sizes
		// below are the same in all three built-in themes.
		contentValues.put("font_scale",1.0);
		contentValues.put("gurmukhi_font_size", 25);
		contentValues.put("english_trans_font_size", 12);
		contentValues.put("english_translitration_font_size", 22);
		contentValues.put("punjabi_trans_font_size", 18);
		contentValues.put("punjabi_teeka_shabad_arth_font_size", 18);
		contentValues.put("punjabi_teeka_bhav_arth_font_size", 18);
		contentValues.put("hindi_font_size", 25);

		database.insert("UIThemes", contentValues);

		// The same ContentValues object is reused for each row. Clearing it makes each insert
		// carry only the keys put after the clear, so a key dropped from a later theme is not
		// copied from the previous one.
		contentValues.clear();

		// Dark differs from Classic in its colours only. Its fonts and sizes repeat Classic's
		// values.
		contentValues.put("_id", 1);
		contentValues.put("is_custom_theme",0);
		contentValues.put("name", "Dark");
		contentValues.put("background_color", "#000000");

		contentValues.put("english_trans_font_color", "#D3D3D3");
		contentValues.put("english_translitration_font_color", "#FFDE5C");
		contentValues.put("gurmukhi_font_color", "#FFF8DC");
		contentValues.put("punjabi_trans_font_color", "#ACB507");
		contentValues.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
		contentValues.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
		contentValues.put("kosh_word_title_font_color", "#D68533");
		contentValues.put("kosh_alternate_word_title_font_color", "#FF8080");
		contentValues.put("kosh_word_detail_font_color", "#FFE994");
		contentValues.put("kosh_word_illustration_font_color", "#CCCC00");
		contentValues.put("kosh_word_illustration_meta_font_color", "#525200");
		contentValues.put("hindi_font_color", "#D2B48C");

		contentValues.put("highlight_background_color", "#F0FFFF");
		contentValues.put("highlight_foreground_color", "#666633");
		contentValues.put("gurmukhi_h1_font_color", "#95B1FF");
		contentValues.put("gurmukhi_h2_font_color", "#FFB0BA");
		contentValues.put("gurmukhi_h3_font_color", "#C7A85B");

		contentValues.put("punjabi_trans_h1_font_color", "#D5CCED");
		contentValues.put("punjabi_trans_h2_font_color", "#C413F0");
		contentValues.put("punjabi_trans_h3_font_color", "#E3A409");

		contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
		contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
		contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");

		contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
		contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
		contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");

		contentValues.put("hindi_h1_font_color", "#9A767C");
		contentValues.put("hindi_h2_font_color", "#FF9628");
		contentValues.put("hindi_h3_font_color", "#C78599");

		// Same alpha (0x88) as Classic's bar tint, over a darker grey.
		contentValues.put("nav_bar_tint_color","#88262626");
		contentValues.put("status_bar_tint_color","#88262626");

		contentValues.put("gurmukhi_font",0);
		contentValues.put("punjabi_trans_font", 0);
		contentValues.put("punjabi_teeka_font", 0);
		contentValues.put("kosh_word_illustration_font",3);
		contentValues.put("hindi_font",0);

		contentValues.put("font_scale",1.0);
		contentValues.put("gurmukhi_font_size", 25);
		contentValues.put("english_trans_font_size", 12);
		contentValues.put("english_translitration_font_size", 22);
		contentValues.put("punjabi_trans_font_size", 18);
		contentValues.put("punjabi_teeka_shabad_arth_font_size", 18);
		contentValues.put("punjabi_teeka_bhav_arth_font_size", 18);
		contentValues.put("hindi_font_size", 25);

		database.insert("UIThemes", contentValues);

		// Dark Cursive repeats every Dark colour. It changes only the bar tints and gurmukhi_font,
		// so a change to Dark's colours has to be copied here to keep the two themes matching.
		contentValues.clear();
		contentValues.put("_id", 2);
		contentValues.put("is_custom_theme",0);
		contentValues.put("name", "Dark Cursive");
		contentValues.put("background_color", "#000000");

		contentValues.put("english_trans_font_color", "#D3D3D3");
		contentValues.put("english_translitration_font_color", "#FFDE5C");
		contentValues.put("gurmukhi_font_color", "#FFF8DC");
		contentValues.put("punjabi_trans_font_color", "#ACB507");
		contentValues.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
		contentValues.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
		contentValues.put("kosh_word_title_font_color", "#D68533");
		contentValues.put("kosh_alternate_word_title_font_color", "#FF8080");
		contentValues.put("kosh_word_detail_font_color", "#FFE994");
		contentValues.put("kosh_word_illustration_font_color", "#CCCC00");
		contentValues.put("kosh_word_illustration_meta_font_color", "#525200");
		contentValues.put("hindi_font_color", "#D2B48C");

		contentValues.put("highlight_background_color", "#F0FFFF");
		contentValues.put("highlight_foreground_color", "#666633");
		contentValues.put("gurmukhi_h1_font_color", "#95B1FF");
		contentValues.put("gurmukhi_h2_font_color", "#FFB0BA");
		contentValues.put("gurmukhi_h3_font_color", "#C7A85B");

		contentValues.put("punjabi_trans_h1_font_color", "#D5CCED");
		contentValues.put("punjabi_trans_h2_font_color", "#C413F0");
		contentValues.put("punjabi_trans_h3_font_color", "#E3A409");

		contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
		contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
		contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");

		contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
		contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
		contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");

		contentValues.put("hindi_h1_font_color", "#9A767C");
		contentValues.put("hindi_h2_font_color", "#FF9628");
		contentValues.put("hindi_h3_font_color", "#C78599");

		// This is the six-digit form with no alpha byte, so unlike the tints of Classic and Dark
		// it carries no transparency.
		contentValues.put("nav_bar_tint_color","#802A2A");
		contentValues.put("status_bar_tint_color","#802A2A");

		// This is the one font code that separates Dark Cursive from Dark.
		contentValues.put("gurmukhi_font",5);
		contentValues.put("punjabi_trans_font", 0);
		contentValues.put("punjabi_teeka_font", 0);
		contentValues.put("kosh_word_illustration_font",3);
		contentValues.put("hindi_font",0);

		contentValues.put("font_scale",1.0);
		contentValues.put("gurmukhi_font_size", 25);
		contentValues.put("english_trans_font_size", 12);
		contentValues.put("english_translitration_font_size", 22);
		contentValues.put("punjabi_trans_font_size", 18);
		contentValues.put("punjabi_teeka_shabad_arth_font_size", 18);
		contentValues.put("punjabi_teeka_bhav_arth_font_size", 18);
		contentValues.put("hindi_font_size", 25);

		database.insert("UIThemes", contentValues);

		contentValues.clear();
	}

	/**
	 * Inserts the same three built-in themes as populateDefaultThemes4 with the same ids and
	 * values. It also writes english_h1/h2/h3_font_color and selector_color, so the UIThemes table
	 * must already have those columns. Any colour change to a theme in one method has to be
	 * mirrored in the other, or the themes will differ depending on which method populated the
	 * table.
	 */
	private void populateDefaultThemes5(GurbaniSearcherSQLiteDatabase database) {
		// Classic theme: this corresponds to id 0.

		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",0);
		contentValues.put("is_custom_theme",0);
		contentValues.put("name", "Classic");

		contentValues.put("background_color", "#FFFFFF");

		contentValues.put("english_trans_font_color", "#000000");
		contentValues.put("english_translitration_font_color", "#6E4A00");
		contentValues.put("gurmukhi_font_color", "#4B0082");
		contentValues.put("punjabi_trans_font_color", "#3F523A");
		contentValues.put("punjabi_teeka_shabad_arth_font_color", "#612F01");
		contentValues.put("punjabi_teeka_bhav_arth_font_color", "#990099");
		contentValues.put("kosh_word_title_font_color", "#2D004E");
		contentValues.put("kosh_alternate_word_title_font_color", "#612F01");
		contentValues.put("kosh_word_detail_font_color", "#4B0082");
		contentValues.put("kosh_word_illustration_font_color", "#6B0000");
		contentValues.put("kosh_word_illustration_meta_font_color", "#806600");
		contentValues.put("hindi_font_color", "#800000");

		contentValues.put("highlight_background_color", "#FFF5EE");
		contentValues.put("highlight_foreground_color", "#808000");
		contentValues.put("gurmukhi_h1_font_color", "#265BED");
		contentValues.put("gurmukhi_h2_font_color", "#78867E");
		contentValues.put("gurmukhi_h3_font_color", "#054C57");

		contentValues.put("punjabi_trans_h1_font_color", "#5C2730");
		contentValues.put("punjabi_trans_h2_font_color", "#5B5E05");
		contentValues.put("punjabi_trans_h3_font_color", "#916904");

		contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#7E8D64");
		contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#C1727B");
		contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#D44EB5");

		contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#465C22");
		contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#A63543");
		contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#C20295");

		contentValues.put("hindi_h1_font_color", "#9A767C");
		contentValues.put("hindi_h2_font_color", "#FF9628");
		contentValues.put("hindi_h3_font_color", "#C78599");

		// These English heading colours are one of the column groups that exist only in this
		// method.
		contentValues.put("english_h1_font_color", "#4C6680");
		contentValues.put("english_h2_font_color", "#474724");
		contentValues.put("english_h3_font_color", "#557200");

		// The selector colour uses the eight-digit form with alpha 0xff, so it is fully opaque.
		// The Dark themes use alpha 0x33 instead.
		contentValues.put("selector_color", "#ff33b5e5");

		contentValues.put("nav_bar_tint_color","#88A6A6A6");
		contentValues.put("status_bar_tint_color","#88A6A6A6");

		contentValues.put("gurmukhi_font",0);
		contentValues.put("punjabi_trans_font", 0);
		contentValues.put("punjabi_teeka_font", 0);
		contentValues.put("kosh_word_illustration_font",3);
		contentValues.put("hindi_font",0);

		contentValues.put("font_scale",1.0);
		contentValues.put("gurmukhi_font_size", 25);
		contentValues.put("english_trans_font_size", 12);
		contentValues.put("english_translitration_font_size", 22);
		contentValues.put("punjabi_trans_font_size", 18);
		contentValues.put("punjabi_teeka_shabad_arth_font_size", 18);
		contentValues.put("punjabi_teeka_bhav_arth_font_size", 18);
		contentValues.put("hindi_font_size", 25);

		database.insert("UIThemes", contentValues);

		// Clearing between rows keeps each insert limited to the keys put for that theme.
		contentValues.clear();

		contentValues.put("_id", 1);
		contentValues.put("is_custom_theme",0);
		contentValues.put("name", "Dark");
		contentValues.put("background_color", "#000000");

		contentValues.put("english_trans_font_color", "#D3D3D3");
		contentValues.put("english_translitration_font_color", "#FFDE5C");
		contentValues.put("gurmukhi_font_color", "#FFF8DC");
		contentValues.put("punjabi_trans_font_color", "#ACB507");
		contentValues.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
		contentValues.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
		contentValues.put("kosh_word_title_font_color", "#D68533");
		contentValues.put("kosh_alternate_word_title_font_color", "#FF8080");
		contentValues.put("kosh_word_detail_font_color", "#FFE994");
		contentValues.put("kosh_word_illustration_font_color", "#CCCC00");
		contentValues.put("kosh_word_illustration_meta_font_color", "#525200");
		contentValues.put("hindi_font_color", "#D2B48C");

		contentValues.put("highlight_background_color", "#F0FFFF");
		contentValues.put("highlight_foreground_color", "#666633");
		contentValues.put("gurmukhi_h1_font_color", "#95B1FF");
		contentValues.put("gurmukhi_h2_font_color", "#FFB0BA");
		contentValues.put("gurmukhi_h3_font_color", "#C7A85B");

		contentValues.put("punjabi_trans_h1_font_color", "#D5CCED");
		contentValues.put("punjabi_trans_h2_font_color", "#C413F0");
		contentValues.put("punjabi_trans_h3_font_color", "#E3A409");

		contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
		contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
		contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");

		contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
		contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
		contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");

		contentValues.put("hindi_h1_font_color", "#9A767C");
		contentValues.put("hindi_h2_font_color", "#FF9628");
		contentValues.put("hindi_h3_font_color", "#C78599");

		// In the Dark themes the English heading colours are light tints, while Classic uses dark
		// ones.
		contentValues.put("english_h1_font_color", "#F5F5FF");
		contentValues.put("english_h2_font_color", "#EBD6FF");
		contentValues.put("english_h3_font_color", "#DFFFDF");

		// Alpha 0x33 is 51 of 255, about 20% opacity, which makes this grey selector mostly
		// transparent over the black background.
		contentValues.put("selector_color", "#33999999");

		contentValues.put("nav_bar_tint_color","#88262626");
		contentValues.put("status_bar_tint_color","#88262626");

		contentValues.put("gurmukhi_font",0);
		contentValues.put("punjabi_trans_font", 0);
		contentValues.put("punjabi_teeka_font", 0);
		contentValues.put("kosh_word_illustration_font",3);
		contentValues.put("hindi_font",0);

		contentValues.put("font_scale",1.0);
		contentValues.put("gurmukhi_font_size", 25);
		contentValues.put("english_trans_font_size", 12);
		contentValues.put("english_translitration_font_size", 22);
		contentValues.put("punjabi_trans_font_size", 18);
		contentValues.put("punjabi_teeka_shabad_arth_font_size", 18);
		contentValues.put("punjabi_teeka_bhav_arth_font_size", 18);
		contentValues.put("hindi_font_size", 25);

		database.insert("UIThemes", contentValues);

		// Dark Cursive again repeats Dark's colours. It differs only in the bar tints and
		// gurmukhi_font.
		contentValues.clear();
		contentValues.put("_id", 2);
		contentValues.put("is_custom_theme",0);
		contentValues.put("name", "Dark Cursive");
		contentValues.put("background_color", "#000000");

		contentValues.put("english_trans_font_color", "#D3D3D3");
		contentValues.put("english_translitration_font_color", "#FFDE5C");
		contentValues.put("gurmukhi_font_color", "#FFF8DC");
		contentValues.put("punjabi_trans_font_color", "#ACB507");
		contentValues.put("punjabi_teeka_shabad_arth_font_color", "#EBD4FA");
		contentValues.put("punjabi_teeka_bhav_arth_font_color", "#D6FFC2");
		contentValues.put("kosh_word_title_font_color", "#D68533");
		contentValues.put("kosh_alternate_word_title_font_color", "#FF8080");
		contentValues.put("kosh_word_detail_font_color", "#FFE994");
		contentValues.put("kosh_word_illustration_font_color", "#CCCC00");
		contentValues.put("kosh_word_illustration_meta_font_color", "#525200");
		contentValues.put("hindi_font_color", "#D2B48C");

		contentValues.put("highlight_background_color", "#F0FFFF");
		contentValues.put("highlight_foreground_color", "#666633");
		contentValues.put("gurmukhi_h1_font_color", "#95B1FF");
		contentValues.put("gurmukhi_h2_font_color", "#FFB0BA");
		contentValues.put("gurmukhi_h3_font_color", "#C7A85B");

		contentValues.put("punjabi_trans_h1_font_color", "#D5CCED");
		contentValues.put("punjabi_trans_h2_font_color", "#C413F0");
		contentValues.put("punjabi_trans_h3_font_color", "#E3A409");

		contentValues.put("punjabi_teeka_bhav_arth_h1_font_color", "#BCB1F6");
		contentValues.put("punjabi_teeka_bhav_arth_h2_font_color", "#DC71F6");
		contentValues.put("punjabi_teeka_bhav_arth_h3_font_color", "#B6A068");

		contentValues.put("punjabi_teeka_shabad_arth_h1_font_color", "#907DF0");
		contentValues.put("punjabi_teeka_shabad_arth_h2_font_color", "#C413F0");
		contentValues.put("punjabi_teeka_shabad_arth_h3_font_color", "#856004");

		contentValues.put("hindi_h1_font_color", "#9A767C");
		contentValues.put("hindi_h2_font_color", "#FF9628");
		contentValues.put("hindi_h3_font_color", "#C78599");

		contentValues.put("english_h1_font_color", "#F5F5FF");
		contentValues.put("english_h2_font_color", "#EBD6FF");
		contentValues.put("english_h3_font_color", "#DFFFDF");

		contentValues.put("selector_color", "#33999999");

		// This six-digit tint has no alpha byte, unlike the 0x88 tints of the other two themes.
		contentValues.put("nav_bar_tint_color","#802A2A");
		contentValues.put("status_bar_tint_color","#802A2A");

		// As in populateDefaultThemes4, this is the only font code that differs from Dark.
		contentValues.put("gurmukhi_font",5);
		contentValues.put("punjabi_trans_font", 0);
		contentValues.put("punjabi_teeka_font", 0);
		contentValues.put("kosh_word_illustration_font",3);
		contentValues.put("hindi_font",0);

		contentValues.put("font_scale",1.0);
		contentValues.put("gurmukhi_font_size", 25);
		contentValues.put("english_trans_font_size", 12);
		contentValues.put("english_translitration_font_size", 22);
		contentValues.put("punjabi_trans_font_size", 18);
		contentValues.put("punjabi_teeka_shabad_arth_font_size", 18);
		contentValues.put("punjabi_teeka_bhav_arth_font_size", 18);
		contentValues.put("hindi_font_size", 25);

		database.insert("UIThemes", contentValues);

		contentValues.clear();
	}

}
