package com.search.gurbani.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.search.gurbani.Constants;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants;
import java.lang.ref.WeakReference;

/**
 * SQLite helper for the UI themes database.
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

}
