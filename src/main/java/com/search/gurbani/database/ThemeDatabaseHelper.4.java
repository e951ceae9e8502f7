package com.search.gurbani.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;
import com.search.gurbani.util.ColorUtils;

/**
 * 
 * 
 * SQLiteDatabase to open UIThemes Database
 *
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper implements DatabaseBackupRestoreHelper{
	
	
	/**
	 * Upgrades UIThemes from the version 6 layout to version 7. It renames the old table aside,
	 * creates the new table, copies each row column by column, and fills the new presentation,
	 * faridkot teeka and vishraam marker columns. Any failure is rethrown as a RuntimeException.
	 */
	private void update6(GurbaniSearcherSQLiteDatabase database) throws RuntimeException
	{
		/*
		 * Add new columns for presentation mode, faridkot teeka font and colors,
		 * and long/short vishraam marker colors
		 */
		
		String uiThemesTableName = "UIThemes";
		// The old table is parked under "temp_up_6UIThemes". A leftover table with that name from
		// an earlier failed run would make the RENAME fail.
		String v6UiThemesTableName = "temp_up_6"+ uiThemesTableName;
		
		Cursor cursor = null;
		try {
			/*
			 * Rename old table to temp
			 */
			database.execSQL("ALTER table " +uiThemesTableName+
					" RENAME TO \'"+v6UiThemesTableName+"\'");
			
			/*
			 * Make the new table
			 */
			database.execSQL(getCreateTableDDL(7, uiThemesTableName));
			
			/*
			 * Copy data from old table to new one
			 */
			StringBuilder columns = new StringBuilder("");
			String columnsStr = "";
		
			
			columns.append("_id" + ", ");
			columns.append("is_custom_theme" + ", ");
			columns.append("name" + ", ");
			columns.append("background_color" + ", ");
			columns.append("english_trans_font_color" + ", ");
			columns.append("gurmukhi_font_color" + ", ");
			columns.append("punjabi_trans_font_color" + ", ");
			columns.append("punjabi_teeka_bhav_arth_font_color" + ", ");
			columns.append("punjabi_teeka_shabad_arth_font_color" + ", ");
			columns.append("kosh_word_title_font_color" + ", ");
			columns.append("kosh_alternate_word_title_font_color" + ", ");
			columns.append("kosh_word_detail_font_color" + ", ");
			columns.append("kosh_word_illustration_font_color" + ", ");
			columns.append("kosh_word_illustration_meta_font_color" + ", ");
			columns.append("hindi_font_color"+ ", ");
			columns.append("highlight_background_color" + ", ");
			columns.append("highlight_foreground_color" + ", ");
			columns.append("gurmukhi_h1_font_color" + ", ");
			columns.append("gurmukhi_h2_font_color" + ", ");
			columns.append("gurmukhi_h3_font_color" + ", ");
			columns.append("punjabi_trans_h1_font_color"+ ", ");
			columns.append("punjabi_trans_h2_font_color" + ", ");
			columns.append("punjabi_trans_h3_font_color" + ", ");
			columns.append("punjabi_teeka_bhav_arth_h1_font_color" + ", ");
			columns.append("punjabi_teeka_bhav_arth_h2_font_color" + ", ");
			columns.append("punjabi_teeka_bhav_arth_h3_font_color"+ ", ");
			columns.append("punjabi_teeka_shabad_arth_h1_font_color"+ ", ");
			columns.append("punjabi_teeka_shabad_arth_h2_font_color" + ", ");
			columns.append("punjabi_teeka_shabad_arth_h3_font_color" + ", ");
			columns.append("hindi_h1_font_color" + ", ");
			columns.append("hindi_h2_font_color" + ", ");
			columns.append("hindi_h3_font_color" + ", ");
			columns.append("nav_bar_tint_color"+ ", ");
			columns.append("status_bar_tint_color" + ", ");
			columns.append("font_scale" + ", ");
			
			columns.append("gurmukhi_font" + ", ");
			columns.append("punjabi_trans_font" + ", ");
			columns.append("punjabi_teeka_font" + ", ");
			columns.append("kosh_word_illustration_font" + ", ");
			columns.append("hindi_font" + ", ");
			
			
			columns.append("gurmukhi_font_size"+ ", ");
			columns.append("punjabi_trans_font_size" + ", ");
			columns.append("punjabi_teeka_bhav_arth_font_size" + ", ");
			columns.append("punjabi_teeka_shabad_arth_font_size" + ", ");
			columns.append("hindi_font_size" + ", ");
			columns.append("english_trans_font_size" + ", ");
			columns.append("english_translitration_font_size" + ", ");
			columns.append("english_translitration_font_color" + ", ");
			columns.append("english_h1_font_color" + ", ");
			columns.append("english_h2_font_color" + ", ");
			columns.append("english_h3_font_color" + ", ");
			columns.append("selector_color"+ ", ");
			columns.append("english_translitration_h1_font_color" + ", ");
			columns.append("english_translitration_h2_font_color" + ", ");
			columns.append("english_translitration_h3_font_color" + ", ");
			columns.append("granth_view_border_color");
			
			columnsStr = columns.toString();

			
			
			// The SELECT column order is the contract for every cursor.getX(index) below. Column 0
			// is _id, 15 is highlight_background_color, 16 is highlight_foreground_color and 55 is
			// granth_view_border_color. Adding, removing or reordering an append above shifts
			// every later index.
			String copyAllData = "SELECT "+ columnsStr +" FROM "+v6UiThemesTableName;
			cursor=database.rawQuery(copyAllData, null);
			while (cursor.moveToNext()) {
				
				ContentValues cvs = new ContentValues();
				
				final int _id = cursor.getInt(0);
				// Only the stored value 1 counts as custom; 0, any other number or NULL (read as 0
				// by getInt) is treated as built-in.
				final boolean isCustomTheme = (1==cursor.getInt(1))? true:false;
				final String name = cursor.getString(2);
				
				final String background_color = cursor.getString(3);
				final String english_trans_font_color = cursor.getString(4);
				final String gurmukhi_font_color = cursor.getString(5);
				final String punjabi_trans_font_color = cursor.getString(6);
				final String punjabiteeka_bhavarth_font_color = cursor.getString(7);
				final String punjabiteeka_shabadarth_font_color = cursor.getString(8);
				final String kosh_word_title_font_color = cursor.getString(9);
				final String kosh_alt_word_title_font_color = cursor.getString(10);
				final String kosh_word_details_font_color = cursor.getString(11);
				final String kosh_word_illustration_font_color = cursor.getString(12);
				final String kosh_word_illustration_meta_font_color = cursor.getString(13);
				final String hindi_font_color = cursor.getString(14);
				
				
				
				final String gurmukhi_h1_font_color = cursor.getString(17);
				final String gurmukhi_h2_font_color = cursor.getString(18);
				final String gurmukhi_h3_font_color = cursor.getString(19);
				
				final String punjabi_trans_h1_font_color = cursor.getString(20);
				final String punjabi_trans_h2_font_color = cursor.getString(21);
				final String punjabi_trans_h3_font_color = cursor.getString(22);
				
				final String punjabiteeka_bhavarth_h1_font_color = cursor.getString(23);
				final String punjabiteeka_bhavarth_h2_font_color = cursor.getString(24);
				final String punjabiteeka_bhavarth_h3_font_color = cursor.getString(25);
				
				final String punjabiteeka_shabadarth_h1_font_color = cursor.getString(26);
				final String punjabiteeka_shabadarth_h2_font_color = cursor.getString(27);
				final String punjabiteeka_shabadarth_h3_font_color = cursor.getString(28);
				
				final String  hindi_h1_font_color = cursor.getString(29);
				final String  hindi_h2_font_color = cursor.getString(30);
				final String hindi_h3_font_color = cursor.getString(31);
				
				final String nav_bar_tint_color = cursor.getString(32);
				final String status_bar_tint_color = cursor.getString(33);
				// font_scale is the only REAL column; the font and size columns are read as
				// integers, so fractional sizes would be truncated here.
				final float fontScale = cursor.getFloat(34);
				
				final int gurmukhiFont = cursor.getInt(35);
				final int punjabiTransFont = cursor.getInt(36);
				final int punjabiTeekaFont = cursor.getInt(37);
				final int wordIllustrationFont = cursor.getInt(38);
				
				final int hindiFont = cursor.getInt(39);
				
				final int gurmukhiFontSize = cursor.getInt(40);
				final int punjabiTransFontSize = cursor.getInt(41);
				final int punjabiTeekaBhavarthFontSize = cursor.getInt(42);
				final int punjabiTeekaShabadarthFontSize = cursor.getInt(43);
				
				final int hindiFontSize = cursor.getInt(44);
				final int englishTransFontSize = cursor.getInt(45);
				final int englishTranslitrationFontSize = cursor.getInt(46);
			
				final String ENGLISH_TRANSLITERATION_FONT_COLOR = cursor.getString(47);
				final String ENGLISH_H1_FONT_COLOR = cursor.getString(48);
				final String ENGLISH_H2_FONT_COLOR = cursor.getString(49);
				final String ENGLISH_H3_FONT_COLOR = cursor.getString(50);
				
				final String SELECTOR_COLOR = cursor.getString(51);
				final String ENGLISH_TRANSLITERATION_H1_FONT_COLOR = cursor.getString(52);
				final String ENGLISH_TRANSLITERATION_H2_FONT_COLOR = cursor.getString(53);
				final String ENGLISH_TRANSLITERATION_H3_FONT_COLOR = cursor.getString(54);
				final String GRANTH_VIEW_BORDER_COLOR = cursor.getString(55);
				
				
				// New columns have no source in the old table. Presentation mode starts off, and
				// the faridkot font starts at index 0 with size 18 for every theme.
				final int isPresentationMode = 0;
				final int faridkotFont = 0;
				final int faridkotFontSize = 18;
		
				
				
				// _id is copied explicitly so theme ids stay stable across the upgrade. Code that
				// compares against id 0 (the light theme) depends on this.
				cvs.put("_id", _id);
				cvs.put("is_custom_theme", isCustomTheme);
				cvs.put("name", name);
				
				cvs.put("background_color",  background_color);
				cvs.put("english_trans_font_color", english_trans_font_color);
				cvs.put("gurmukhi_font_color",  gurmukhi_font_color);
				cvs.put("punjabi_trans_font_color",  punjabi_trans_font_color);
				cvs.put("punjabi_teeka_bhav_arth_font_color",  punjabiteeka_bhavarth_font_color);
				
				cvs.put("punjabi_teeka_shabad_arth_font_color",  punjabiteeka_shabadarth_font_color);
				cvs.put("kosh_word_title_font_color",  kosh_word_title_font_color);
				cvs.put("kosh_alternate_word_title_font_color",  kosh_alt_word_title_font_color);
				cvs.put("kosh_word_detail_font_color",  kosh_word_details_font_color);
				
				cvs.put("kosh_word_illustration_font_color",  kosh_word_illustration_font_color);
				cvs.put("kosh_word_illustration_meta_font_color",  kosh_word_illustration_meta_font_color);
				cvs.put("hindi_font_color", hindi_font_color);
			
				cvs.put("gurmukhi_h1_font_color",  gurmukhi_h1_font_color);
				cvs.put("gurmukhi_h2_font_color",  gurmukhi_h2_font_color);
				cvs.put("gurmukhi_h3_font_color",  gurmukhi_h3_font_color);
				
				cvs.put("punjabi_trans_h1_font_color",   punjabi_trans_h1_font_color);
				cvs.put("punjabi_trans_h2_font_color",   punjabi_trans_h2_font_color);
				cvs.put("punjabi_trans_h3_font_color",   punjabi_trans_h3_font_color);
				
				cvs.put("punjabi_teeka_bhav_arth_h1_font_color",   punjabiteeka_bhavarth_h1_font_color);
				cvs.put("punjabi_teeka_bhav_arth_h2_font_color",   punjabiteeka_bhavarth_h2_font_color);
				cvs.put("punjabi_teeka_bhav_arth_h3_font_color",   punjabiteeka_bhavarth_h3_font_color);
			
				cvs.put("punjabi_teeka_shabad_arth_h1_font_color",   punjabiteeka_shabadarth_h1_font_color);
				cvs.put("punjabi_teeka_shabad_arth_h2_font_color",   punjabiteeka_shabadarth_h2_font_color);
				cvs.put("punjabi_teeka_shabad_arth_h3_font_color",   punjabiteeka_shabadarth_h3_font_color);
				
				cvs.put("hindi_h1_font_color",   hindi_h1_font_color);
				cvs.put("hindi_h2_font_color",   hindi_h2_font_color);
				cvs.put("hindi_h3_font_color",   hindi_h3_font_color);
				
				cvs.put("nav_bar_tint_color",   nav_bar_tint_color);
				cvs.put("status_bar_tint_color",   status_bar_tint_color);
				
				cvs.put("font_scale",   fontScale);
		
				
				cvs.put("gurmukhi_font",   gurmukhiFont);
				cvs.put("punjabi_trans_font",   punjabiTransFont);
				cvs.put("punjabi_teeka_font",   punjabiTeekaFont);
				cvs.put("kosh_word_illustration_font",   wordIllustrationFont);
				cvs.put("hindi_font",   hindiFont);
				
				
				cvs.put("gurmukhi_font_size",   gurmukhiFontSize);
				cvs.put("punjabi_trans_font_size",   punjabiTransFontSize);
				cvs.put("punjabi_teeka_bhav_arth_font_size",   punjabiTeekaBhavarthFontSize);
				cvs.put("punjabi_teeka_shabad_arth_font_size",  punjabiTeekaShabadarthFontSize);
				cvs.put("hindi_font_size",   hindiFontSize);
				cvs.put("english_trans_font_size",   englishTransFontSize);
				cvs.put("english_translitration_font_size",   englishTranslitrationFontSize);
			
				cvs.put("english_translitration_font_color",  ENGLISH_TRANSLITERATION_FONT_COLOR);
				cvs.put("english_h1_font_color",  ENGLISH_H1_FONT_COLOR);
				cvs.put("english_h2_font_color",  ENGLISH_H2_FONT_COLOR);
				cvs.put("english_h3_font_color",  ENGLISH_H3_FONT_COLOR);
				
				cvs.put("selector_color", SELECTOR_COLOR);
				cvs.put("english_translitration_h1_font_color", ENGLISH_TRANSLITERATION_H1_FONT_COLOR);
				cvs.put("english_translitration_h2_font_color", ENGLISH_TRANSLITERATION_H2_FONT_COLOR);
				cvs.put("english_translitration_h3_font_color", ENGLISH_TRANSLITERATION_H3_FONT_COLOR);

				
				cvs.put("granth_view_border_color", GRANTH_VIEW_BORDER_COLOR);
				cvs.put("is_presentataion_mode", isPresentationMode);
				cvs.put("faridkot_teeka_font", faridkotFont);//faridkot font
				cvs.put("faridkot_teeka_font_size", faridkotFontSize);//faridkot font size
				
				// For custom themes the highlight background is recomputed from the theme's own
				// background rather than copied. Color.parseColor throws IllegalArgumentException
				// for an unparseable string. The catch below turns that into a RuntimeException,
				// so one bad custom row aborts the whole upgrade.
				if(isCustomTheme)
				{
					/*
					 * Lighten or darken the color based on current background color
					 * and set the highlight background color
					 */
					cvs.put("highlight_background_color",
							ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(background_color))));
					// Only custom themes carry over their stored highlight foreground, read by
					// position 16. Built-in themes get fixed values instead, so index 15 (the old
					// highlight background) is never read.
					cvs.put("highlight_foreground_color",  cursor.getString(16));
					
					
					// Custom themes get the same faridkot and vishraam colors as the dark built-in
					// theme, whatever their background.
					cvs.put("faridkot_teeka_font_color",   "#DCB55C");
					cvs.put("faridkot_teeka_h1_font_color",   "#D7BCF9");
					cvs.put("faridkot_teeka_h2_font_color",   "#BCF3F9");
					cvs.put("faridkot_teeka_h3_font_color",   "#F5CDBC");
					
					cvs.put("long_vishraam_marker_color", "#F06022");
					cvs.put("short_vishraam_marker_color", "#BAF22A");
					
					
				}else{
					
					// Among built-in themes, only _id 0 gets the light palette. Every other
					// non-custom id, not just one "dark" id, falls into the dark branch.
					if(_id==0)//light
					{
						cvs.put("highlight_background_color",  "#DBDBDB");
						cvs.put("highlight_foreground_color",  "#464630");
						
						cvs.put("faridkot_teeka_font_color",   "#5F7321");
						cvs.put("faridkot_teeka_h1_font_color",   "#736821");
						cvs.put("faridkot_teeka_h2_font_color",   "#087672");
						cvs.put("faridkot_teeka_h3_font_color",   "#9D8EA6");
						
						cvs.put("long_vishraam_marker_color", "#E40D92");
						cvs.put("short_vishraam_marker_color", "#06A2A7");
						

						
					}else{//dark
						cvs.put("highlight_background_color",  "#585858");
						cvs.put("highlight_foreground_color",  "#D6D6C8");
						
						cvs.put("faridkot_teeka_font_color",   "#DCB55C");
						cvs.put("faridkot_teeka_h1_font_color",   "#D7BCF9");
						cvs.put("faridkot_teeka_h2_font_color",   "#BCF3F9");
						cvs.put("faridkot_teeka_h3_font_color",   "#F5CDBC");
						
						cvs.put("long_vishraam_marker_color", "#F06022");
						cvs.put("short_vishraam_marker_color", "#BAF22A");
						
					}

					
				}
				// Each row is inserted with its original values plus the defaults above. The copy
				// runs one insert per row, inside whatever transaction the caller holds.
				database.insert(uiThemesTableName, cvs);
				
			}
			cursor.close();
		} catch (Exception e) {
			// Wrapping keeps the method's declared RuntimeException contract, so checked failures
			// from the cursor or inserts also stop the upgrade.
			throw new RuntimeException(e);
		}finally{
			if(cursor!=null)
				cursor.close();
			// The temp table is dropped in every case, including after an exception. If the copy
			// fails partway, the rows not yet inserted are not kept anywhere else, so any change
			// to this block must keep that in mind.
			database.execSQL("DROP table IF EXISTS \'"+v6UiThemesTableName+"\'");
		}
	}
}
