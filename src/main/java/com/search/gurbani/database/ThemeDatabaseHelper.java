package com.search.gurbani.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.search.gurbani.Constants;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants;
import java.lang.ref.WeakReference;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import com.search.gurbani.util.ColorUtils;
import com.search.gurbani.database.exchange.DataBackupAsXML;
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
 * SQLite helper for the UI themes database.
 * Helper for the UI theme database; the update methods below migrate the UIThemes table one schema
 * version at a time.
 * 
 * 
 * SQLiteDatabase to open UIThemes Database
 *
 * Holds the built-in UI themes for the UIThemes table and takes part in data backup and restore
 * through the interface it implements. Rows with is_custom_theme 0 are the shipped themes written
 * here, with fixed _id values 0, 1 and 2.
 * This class extends upon SQLiteOpenHelper for easy database creation, etc.
 * 
 * This stores information about themes, including fonts, background colour, etc.
 * Creates and seeds the app's UI theme storage and takes part in data backup and restore through
 * the implemented helper interface.
 * SQLite helper for the UIThemes table. It also implements DatabaseBackupRestoreHelper, so theme
 * rows take part in data backup and restore.
 * Backs up and restores the UIThemes table as XML. Built-in themes come from
 * populateDefaultThemes, and only custom themes are carried across.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper
        implements DataBackupRestoreConstants.DatabaseBackupRestoreHelper {

    /**
     * The file name comes from Constants, so every helper in the process, shared or not, opens the
     * same database file.
     */
    private static final String DATABASE_NAME =
            Constants.THEMES_DB_NAME.getValue();

    /**
     * Holds the version this helper was built for. It can be the fixed 9 or the caller's value, so
     * it is not always the current schema.
     * This schema version drives both the default theme rows and the CREATE TABLE text used for
     * backup.
     */
    private final int mNewVersion;
    /**
     * Shared instance handed out by getInstance. It is guarded by the class lock because
     * getInstance is synchronized.
     */
    private static ThemeDatabaseHelper sSingleton = null;
    /**
     * The context is held weakly so that the cached helper does not keep it alive. Once it is
     * cleared, getInstance builds a fresh helper.
     */
    private final WeakReference<Context> contextWeakReference;
    private DatabaseUtils.InsertHelper mThemeInserter;

    /**
     * Names every table this helper owns. Only UIThemes is listed, and the name is passed to
     * getCreateTableDDL as tableName.
     */
    private static final String[] table_list = new String[]{"UIThemes"};
    // @formatter:off
    public ThemeDatabaseHelper(Context context) {
        // The version passed to SQLiteOpenHelper and the one stored in mNewVersion are both 9. If
        // one changes without the other, the schema version the helper opens with and the one this
        // object reports would disagree.
        super(context, DATABASE_NAME, null,
              9);
        contextWeakReference = new WeakReference<>(context);
        // This must equal the version given to super above. getCreateTableDDL with this value
        // resolves to the default branch.
        mNewVersion =
                9;
    }

    /**
     * The caller chooses the schema version. SQLiteOpenHelper rejects a version below 1, so the
     * fall-through to default for 0 or a negative number is never reached through this
     * constructor.
     */
    public ThemeDatabaseHelper(Context context, int version) {
        // Each instance made here is separate from the shared one returned by getInstance. It
        // opens the same named file, possibly under a different version.
        super(context, DATABASE_NAME, null, version);
        contextWeakReference = new WeakReference<>(context);
        mNewVersion = version;
    }
    
    // Returns the CREATE TABLE statement of the themes table for the given schema version.
    private String getCreateTableDDL(final int version, final String tableName) {
        // Each case returns the full schema for one stored version, not the change from the
        // previous version. Versions 1 and 2 share one layout. Every version above 7, including
        // the current 9, falls to the default branch. So does any value not listed, including 0 or
        // a negative number. Adding a version whose layout differs needs its own case above
        // default.
        switch(version){         
        // Versions 1 and 2 fall through to the same statement, so the table layout did not change
        // between them.
        case 1:
        case 2:
            // The text columns are NOT NULL with no default, so an insert must supply every colour
            // or the row is rejected. The font, size and scale columns have defaults and may be
            // omitted.
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append
                    (" is_custom_theme INTEGER NOT NULL DEFAULT 1,")
// Unique text identifier for theme.
                    .append(" name TEXT NOT NULL,")
// Color for the theme background.
                    .append(" background_color TEXT NOT NULL,")
// Color for english font.
                    .append(" english_trans_font_color TEXT NOT NULL,")
// Color for gurmukhi font.
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
// Color for punjabi font.
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
// Color for punjabi teeka font
                    .append(" punjabi_teeka_font_color TEXT NOT NULL,")
// Color for Kosh word title
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
// Color for Kosh alternate word title
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
// Color for Kosh word detail
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
// Color for Kosh word illustration
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
// Color for Kosh word illustration meta
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
// Hindi font color
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
// Color for gurmukhi H1 font.
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
// Color for gurmukhi H2 font.
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
// Color for gurmukhi H3 font.
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
// Color for punjabi H1 font.
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
// Color for punjabi H2 font.
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
// Color for punjabi H3 font.
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
// Color for punjabi teeka H1 font.
                    .append(" punjabi_teeka_h1_font_color TEXT NOT NULL,")
// Color for punjabi teeka H2 font.
                    .append(" punjabi_teeka_h2_font_color TEXT NOT NULL,")
// Color for punjabi teeka H3 font.
                    .append(" punjabi_teeka_h3_font_color TEXT NOT NULL,")
// Color for Hindi H1 font.
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
// Color for Hindi H2 font.
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
// Color for Hindi H3 font.
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
// Color for nav bar tint.
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
// Color for status bar tint.
                    .append(" status_bar_tint_color TEXT NOT NULL,")
// Font scaling factor
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
// Gurmukhi Font
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
// Punjabi Font
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
// Punjabi Teeka Font
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
// Kosh Word Illustration Font
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
// Hindi Font
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
// Gurmukhi Font Size
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
// Punjabi Font Size
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 18,")
// Punjabi Teeka Font Size
                    .append(" punjabi_teeka_font_size INTEGER NOT NULL DEFAULT 18,")
// Hindi Font Size
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
// English Font Size
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
                    .append(" UNIQUE (name));").toString();
        
        // Version 3 replaces the single punjabi_teeka colour, heading colours and size with
        // separate bhav_arth and shabad_arth columns. No punjabi_teeka_font_color column exists
        // from here on, while punjabi_teeka_font is kept as one shared column.
        case 3:
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    " is_custom_theme INTEGER NOT NULL DEFAULT 1,")
// Unique text identifier for theme.
                    .append(" name TEXT NOT NULL,")
                    .append(" background_color TEXT NOT NULL,")
                    .append(" english_trans_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
// Color for punjabi teeka H1 font.
                    .append(" punjabi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
// Color for punjabi teeka H2 font.
                    .append(" punjabi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
// Color for punjabi teeka H3 font.
                    .append(" punjabi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
                    .append(" status_bar_tint_color TEXT NOT NULL,")
// Font scaling factor
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
// Punjabi Teeka Font
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
// Kosh Word Illustration Font
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
// Hindi Font
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
// Gurmukhi Font Size
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
// Punjabi Font Size
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 18,")
// Punjabi Teeka Font Size
                    .append(" punjabi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 18,")
// Punjabi Teeka Font Size
                    .append(" punjabi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 18,")
// Hindi Font Size
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
// English Font Size
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
                    .append(" UNIQUE (name));").toString();

        // Version 4 adds english_translitration_font_color and english_translitration_font_size,
        // whose default is 22. The rest matches version 3.
        case 4:
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    " is_custom_theme INTEGER NOT NULL DEFAULT 1,")
// Unique text identifier for theme.
                    .append(" name TEXT NOT NULL,")
                    .append(" background_color TEXT NOT NULL,")
                    .append(" english_trans_font_color TEXT NOT NULL,")
                    .append(" english_translitration_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
// Color for punjabi teeka H1 font.
                    .append(" punjabi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
// Color for punjabi teeka H2 font.
                    .append(" punjabi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
// Color for punjabi teeka H3 font.
                    .append(" punjabi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
                    .append(" status_bar_tint_color TEXT NOT NULL,")
// Font scaling factor
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
// Punjabi Teeka Font
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
// Kosh Word Illustration Font
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
// Hindi Font
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
// Gurmukhi Font Size
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
// Punjabi Font Size
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 18,")
// Punjabi Teeka Font Size
                    .append(" punjabi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 18,")
// Punjabi Teeka Font Size
                    .append(" punjabi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 18,")
// Hindi Font Size
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
// English Font Size
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
// English Transliteration Font Size
                    .append(" english_translitration_font_size INTEGER NOT NULL DEFAULT 22,")
                    .append(" UNIQUE (name));").toString();
        
        // Version 5 adds the three english heading colours and selector_color. Both are NOT NULL,
        // so rows built for version 4 no longer satisfy this table without values for them.
        case 5:
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    " is_custom_theme INTEGER NOT NULL DEFAULT 1,")
                    .append(" name TEXT NOT NULL,")
                    .append(" background_color TEXT NOT NULL,")
                    .append(" english_trans_font_color TEXT NOT NULL,")
                    .append(" english_translitration_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
// English Color Header H1
                    .append(" english_h1_font_color TEXT NOT NULL,")
// English Color Header H2
                    .append(" english_h2_font_color TEXT NOT NULL,")
// English Color Header H3
                    .append(" english_h3_font_color TEXT NOT NULL,")
// Selector color
                    .append(" selector_color TEXT NOT NULL,")
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
                    .append(" status_bar_tint_color TEXT NOT NULL,")
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" punjabi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" punjabi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
                    .append(" english_translitration_font_size INTEGER NOT NULL DEFAULT 22,")
                    .append(" UNIQUE (name));").toString();

        // Version 6 adds the three english_translitration heading colours and
        // granth_view_border_color on top of version 5.
        case 6:
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    " is_custom_theme INTEGER NOT NULL DEFAULT 1,")
                    .append(" name TEXT NOT NULL,")
                    .append(" background_color TEXT NOT NULL,")
                    .append(" english_trans_font_color TEXT NOT NULL,")
                    .append(" english_translitration_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
                    .append(" english_h1_font_color TEXT NOT NULL,")
                    .append(" english_h2_font_color TEXT NOT NULL,")
                    .append(" english_h3_font_color TEXT NOT NULL,")
// Selector color
                    .append(" selector_color TEXT NOT NULL,")
                    .append(" english_translitration_h1_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h2_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h3_font_color TEXT NOT NULL,")
                    .append(" granth_view_border_color TEXT NOT NULL,")
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
                    .append(" status_bar_tint_color TEXT NOT NULL,")
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" punjabi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" punjabi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
                    .append(" english_translitration_font_size INTEGER NOT NULL DEFAULT 22,")
                    .append(" UNIQUE (name));").toString();
        
        // Version 7 adds is_presentataion_mode, which defaults to 0. It also adds the
        // faridkot_teeka colour, heading colours, font and size, and the two vishraam marker
        // colours. The column names keep their spelling exactly as written, so code that reads or
        // writes them must use the same spelling.
        case 7:
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    " is_custom_theme INTEGER NOT NULL DEFAULT 1,")
                    .append(" is_presentataion_mode INTEGER NOT NULL DEFAULT 0,")
                    .append(" name TEXT NOT NULL,")
                    .append(" background_color TEXT NOT NULL,")
                    .append(" english_trans_font_color TEXT NOT NULL,")
                    .append(" english_translitration_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_font_color TEXT NOT NULL,")
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_h1_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_h2_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
                    .append(" english_h1_font_color TEXT NOT NULL,")
                    .append(" english_h2_font_color TEXT NOT NULL,")
                    .append(" english_h3_font_color TEXT NOT NULL,")
// Selector color
                    .append(" selector_color TEXT NOT NULL,")
                    .append(" english_translitration_h1_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h2_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h3_font_color TEXT NOT NULL,")
                    .append(" granth_view_border_color TEXT NOT NULL,")
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
                    .append(" status_bar_tint_color TEXT NOT NULL,")
                    .append(" long_vishraam_marker_color TEXT NOT NULL,")
                    .append(" short_vishraam_marker_color TEXT NOT NULL,")
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" faridkot_teeka_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" punjabi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" punjabi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" faridkot_teeka_font_size INTEGER NOT NULL DEFAULT 18,")
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
                    .append(" english_translitration_font_size INTEGER NOT NULL DEFAULT 22,")
                    .append(" UNIQUE (name));").toString();
        
        // The default layout adds the hindi_trans and hindi_teeka colour, heading and size
        // columns. It also moves nav_bar_tint_color, status_bar_tint_color, selector_color,
        // granth_view_border_color and the vishraam marker colours to the end. Column positions
        // therefore differ from version 7, so any copy that relies on position rather than column
        // names would misalign values. The default sizes of punjabi_trans (17) and the teeka
        // columns (16) are lower here than the 18 used in earlier versions.
        default:
            return new StringBuilder(
                    "CREATE TABLE ").append(tableName).append(
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    " is_custom_theme INTEGER NOT NULL DEFAULT 1,")
                    .append(" is_presentataion_mode INTEGER NOT NULL DEFAULT 0,")
                    .append(" name TEXT NOT NULL,")
                    .append(" background_color TEXT NOT NULL,")
                    .append(" english_trans_font_color TEXT NOT NULL,")
                    .append(" english_translitration_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_font_color TEXT NOT NULL,")
                    .append(" kosh_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_alternate_word_title_font_color TEXT NOT NULL,")
                    .append(" kosh_word_detail_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_font_color TEXT NOT NULL,")
                    .append(" kosh_word_illustration_meta_font_color TEXT NOT NULL,")
                    .append(" hindi_font_color TEXT NOT NULL,")
                    .append(" hindi_trans_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_shabad_arth_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_bhav_arth_font_color TEXT NOT NULL,")
                    .append(" highlight_background_color TEXT NOT NULL,")
                    .append(" highlight_foreground_color TEXT NOT NULL,")
                    .append(" gurmukhi_h1_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h2_font_color TEXT NOT NULL,")
                    .append(" gurmukhi_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
                    .append(" punjabi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_h1_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_h2_font_color TEXT NOT NULL,")
                    .append(" faridkot_teeka_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_trans_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_trans_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_trans_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_shabad_arth_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_shabad_arth_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_shabad_arth_h3_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_bhav_arth_h1_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_bhav_arth_h2_font_color TEXT NOT NULL,")
                    .append(" hindi_teeka_bhav_arth_h3_font_color TEXT NOT NULL,")
                    .append(" english_h1_font_color TEXT NOT NULL,")
                    .append(" english_h2_font_color TEXT NOT NULL,")
                    .append(" english_h3_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h1_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h2_font_color TEXT NOT NULL,")
                    .append(" english_translitration_h3_font_color TEXT NOT NULL,")
                    .append(" font_scale REAL NOT NULL DEFAULT 1.0,")
                    .append(" gurmukhi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_trans_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" punjabi_teeka_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" faridkot_teeka_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" kosh_word_illustration_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" hindi_font INTEGER NOT NULL DEFAULT 0,")
                    .append(" gurmukhi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" punjabi_trans_font_size INTEGER NOT NULL DEFAULT 17,")
                    .append(" punjabi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 16,")
                    .append(" punjabi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 16,")
                    .append(" faridkot_teeka_font_size INTEGER NOT NULL DEFAULT 16,")
                    .append(" hindi_font_size INTEGER NOT NULL DEFAULT 25,")
                    .append(" hindi_trans_font_size INTEGER NOT NULL DEFAULT 16,")
                    .append(" hindi_teeka_shabad_arth_font_size INTEGER NOT NULL DEFAULT 16,")
                    .append(" hindi_teeka_bhav_arth_font_size INTEGER NOT NULL DEFAULT 16,")
                    .append(" english_trans_font_size INTEGER NOT NULL DEFAULT 12,")
                    .append(" english_translitration_font_size INTEGER NOT NULL DEFAULT 22,")
                    .append(" nav_bar_tint_color TEXT NOT NULL,")
// Color for status bar tint.
                    .append(" status_bar_tint_color TEXT NOT NULL,")
// Color for selection.
                    .append(" selector_color TEXT NOT NULL,")
// Color for granth view border.
                    .append(" granth_view_border_color TEXT NOT NULL,")
// Color for long vishraam marker.
                    .append(" long_vishraam_marker_color TEXT NOT NULL,")
// Color for short vishraam marker.
                    .append(" short_vishraam_marker_color TEXT NOT NULL,")
                    .append(" UNIQUE (name));").toString();
        }
    }
    // @formatter:on

    @SuppressWarnings("ConstantConditions")
    public static synchronized ThemeDatabaseHelper getInstance(Context context) {
        // A new helper is built on the first call. It is also rebuilt when the context the cached
        // one was made with has been collected, so a stale context is not reused. The old helper
        // is simply replaced here and is not closed.
        if ((sSingleton == null) ||
            (sSingleton.contextWeakReference.get() == null)) {
            // The context of the first caller after a reset is the one kept, and later callers'
            // contexts are ignored while it stays reachable. The fixed version 9 constructor is
            // used, so the shared helper always opens at version 9.
            sSingleton = new ThemeDatabaseHelper(context);
        }

        // Returns the same object to every caller while its context is alive. Because the method
        // is synchronized, two threads cannot each create their own shared helper.
        return sSingleton;
    }

    /**
     * Wraps the given database for callers that expect the GurbaniSearcherSQLiteDatabase type. The
     * database passed in is the one used, and this helper does not open it.
     */
    public GurbaniSearcherSQLiteDatabase getGurbaniSearcherSQLiteDatabase(
            SQLiteDatabase database) {
        // A new wrapper is created on every call, so wrappers are not shared between calls.
        return new FrameworkGurbaniSearcherSQLiteDatabase(database);
    }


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
