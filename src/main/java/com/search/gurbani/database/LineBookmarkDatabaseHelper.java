/*
 * Creates, migrates, backs up and restores a local SQLite database holding line bookmarks, two
 * bani tables (per-bani order and visibility, and per-format bani details) and a view that joins
 * those two. Three DDL builders and one view builder return schema text for versions 1 to 19.
 * Fresh creation in onCreateDB, the fall-through migration chain update1 to update18, and the XML
 * backup and restore providers all share these builders. onUpgrade runs the chain inside one
 * transaction and, if any step throws, drops everything and rebuilds empty tables. Restore
 * registers per-table metadata providers with an agent, and restoreTempTablesDataToDb then merges
 * the restored prefixed tables into the main ones.
 */
package com.search.gurbani.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.database.exchange.DataType;
import com.search.gurbani.database.exchange.TableData;
import com.search.gurbani.lucene.LineLineage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Because it extends SQLiteOpenHelper, the framework calls onCreate, onUpgrade or onDowngrade the
 * first time getReadableDatabase or getWritableDatabase opens the file, comparing the stored
 * version with the one passed to super. It implements DatabaseBackupRestoreHelper, and restoreDb
 * hands this same instance to the restore agent.
 */
public class LineBookmarkDatabaseHelper extends SQLiteOpenHelper implements DatabaseBackupRestoreHelper {
    /**
     * The database file name, the table names and the column names all come from Constants values.
     * The DDL strings, the migration copy lists and the cursor reads are all built from these
     * fields. Changing a value here therefore changes new tables only, while databases already on
     * disk keep the old name.
     */
    private static final String DATABASE_NAME = Constants.LINE_BOOKMARK_DB_NAME.getValue();
    /**
     * Four table names are used. BANI_TO_OPEN_TABLE exists only in schemas 8 to 13, and
     * BANI_DETAILS_TABLE only from 14 on. The view joining details and order is always named by
     * the literal bani_details_order_visibility_view.
     */
    public static final String LINE_BOOKMARK_TABLE = Constants.LINE_BOOKMARK_DB_TABLE.getValue();
    public static final String BANI_ORDER_VISIBILITY_TABLE = Constants.BANI_ORDER_VISIBILITY_DB_TABLE.getValue();
    public static final String BANI_TO_OPEN_TABLE = Constants.BANI_TO_OPEN_DB_TABLE.getValue();
    public static final String BANI_DETAILS_TABLE = Constants.BANI_DETAILS_DB_TABLE.getValue();
    /**
     * Column names shared by every bookmark DDL version. Some columns (lineGroupId, dataSource,
     * formatedLineContent, columnKoshLineType, the bookmark tag columns and later additions) are
     * written as literals in the DDL and migrations rather than taken from constants, so a rename
     * must touch both.
     */
    public static final String LINE_ID = Constants.FIELD_LINE_ID.getValue();
    public static final String TIME = Constants.FAVORITES_DB_FIELD_TIME.getValue();
    public static final String GURMUKHI_CONTENT = Constants.FIELD_DESCRIPTION_GURMUKHI.getValue();
    public static final String PUNJABI_TEEKA_SHABAD_ARTH = Constants.FIELD_DESCRIPTION_PUNJABI_TEEKA_SHABAD_ARTH.getValue();
    public static final String PUNJABI_TEEKA_BHAV_ARTH = Constants.FIELD_DESCRIPTION_PUNJABI_TEEKA_BHAV_ARTH.getValue();
    public static final String PUNJABI_TRANSLATION = Constants.FIELD_DESCRIPTION_PUNJABI_TRANS.getValue();
    public static final String ENGLISH_CONTENT = Constants.FIELD_DESCRIPTION_ENG_TRANS.getValue();
    public static final String ENGLISH_TRANSLITERATION_CONTENT = Constants.FIELD_DESCRIPTION_ENG_TRANSLITERATION.getValue();
    public static final String RAAG = Constants.FIELD_RAAG.getValue();
    public static final String BANI_TITLE = Constants.FIELD_BANI.getValue();
    public static final String AUTHOR = Constants.FIELD_AUTHOR.getValue();
    public static final String LINE_NUMBER = Constants.FIELD_LINE_NUMBER.getValue();
    public static final String PAGE_NUMBER = Constants.FIELD_PAGE.getValue();
    public static final String VAAR_INDEX = Constants.FIELD_VAAR_INDEX.getValue();
    public static final String PAURI_INDEX = Constants.FIELD_PAURI_INDEX.getValue();
    public static final String SHABAD_ID = Constants.FIELD_SHABAD_ID.getValue();
    public static final String KABIT_INDEX = Constants.FIELD_KABIT_INDEX.getValue();
    public static final String PROSE_INDEX = Constants.FIELD_PROSE_INDEX.getValue();
    public static final String PREV_SHABAD_ID = Constants.FIELD_PREV_SHABAD_ID.getValue();
    public static final String NEXT_SHABAD_ID = Constants.FIELD_NEXT_SHABAD_ID.getValue();
    public static final String SHABAD_INDEX = Constants.FIELD_SHABAD_INDEX.getValue();
    public static final String FIRST_CHARS = Constants.FIELD_INITIAL_LETTERS.getValue();
    public static final String TITLE_TYPE = Constants.LINE_BOOKMARK_DB_FIELD_TITLE_TYPE.getValue();

    /**
     * Process-wide instance, created lazily by getInstance with the default schema version 19.
     */
    private static LineBookmarkDatabaseHelper sSingleton = null;

    /**
     * Synchronized, so concurrent first calls build only one helper. The Context of the first call
     * is the one kept; contexts passed on later calls are ignored.
     */
    public static synchronized LineBookmarkDatabaseHelper getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new LineBookmarkDatabaseHelper(context);
        }
        return sSingleton;
    }

    /**
     * Kept for reading the default SharedPreferences during update13 and for building a
     * LineBookmarkDatabaseManager during restore.
     */
    private final Context mContext;
    /**
     * The schema version used for fresh creation in onCreateDB, for the rebuild after a failed
     * upgrade, for backup schemas and for the view rebuilt after a restore.
     */
    private final int mNewVersion;

    /**
     * Passes 19 both to SQLiteOpenHelper and to mNewVersion. Raising the schema means changing
     * both literals, adding a case to each DDL builder and to the view builder (each throws for
     * unknown versions), and adding an updateN step at the end of the fall-through chain.
     */
    public LineBookmarkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 19);
        mContext = context;
        mNewVersion = 19;
    }

    /**
     * Lets a caller open the database at another schema version. SQLiteOpenHelper will then
     * create, upgrade or downgrade toward that number, and onCreateDB uses that version's DDL.
     */
    public LineBookmarkDatabaseHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
        mContext = context;
        mNewVersion = version;
    }

    /**
     * Wraps the framework database in a new FrameworkGurbaniSearcherSQLiteDatabase on every call.
     * This lets the migration, backup and restore code work against the
     * GurbaniSearcherSQLiteDatabase interface rather than SQLiteDatabase.
     */
    public GurbaniSearcherSQLiteDatabase getGurbaniSearcherSQLiteDatabase(SQLiteDatabase sqLiteDatabase) {
        return new FrameworkGurbaniSearcherSQLiteDatabase(sqLiteDatabase);
    }

    /**
     * Returns the full create statement for the bookmark table at a given schema version, under
     * any table name. update16 uses that to build the new table under a temporary name. Each case
     * lists every column of that version, so rebuild-style migrations create the target schema
     * here and then copy rows across.
     */
    private String getLineBookmarkDDL(String tableName, int version) {
        String schema = null;
        // Versions that share a case (5 and 6, 7 to 10, 15 and 16) have identical bookmark
        // columns. Their differences lie only in the bani tables.
        switch (version) {
            case 1:
                // Schema 1 has no BANI_TITLE, KABIT_INDEX or prose column. Rows inserted without
                // dataSource get the default 'banis'.
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '');";
                break;
            case 2:
                // Schema 2 adds BANI_TITLE between RAAG and AUTHOR. Migrated databases get the
                // same column from update1's ALTER TABLE, appended at the end instead.
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '');";
                break;
            case 3:
                // Schema 3 spells its last column "fieldProseIndextext" rather than PROSE_INDEX.
                // Only databases created fresh at version 3 have it, and update3 detects that
                // column and copies it into PROSE_INDEX.
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + "fieldProseIndextext" + " text not null DEFAULT '');";
                break;
            case 4:
                // Schema 4 matches schema 3 with the prose column named by PROSE_INDEX.
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '');";
                break;
            // Schema 5 adds lineGroupId as not null with no default. Every insert must therefore
            // supply it; update4 fills it from SHABAD_ID for existing rows.
            case 5:
            case 6:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '');";
                break;
            // Schema 7 adds fieldDesPunjabiTeeka, PUNJABI_TRANSLATION and formatedLineContent, all
            // defaulting to an empty string so copied rows need no values for them.
            case 7:
            case 8:
            case 9:
            case 10:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + "fieldDesPunjabiTeeka" + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '');";
                break;
            // Schema 11 appends columnKoshLineType, defaulting to an empty string.
            case 11:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + "fieldDesPunjabiTeeka" + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '');";
                break;
            // Schema 12 adds bookmarkType (default 0) and the tag title and tag language columns
            // with literal defaults. Rows copied from schema 11 take those defaults.
            case 12:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + "fieldDesPunjabiTeeka" + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Schema 13 replaces fieldDesPunjabiTeeka with the two PUNJABI_TEEKA columns. update12
            // moves the old teeka text into PUNJABI_TEEKA_SHABAD_ARTH and leaves
            // PUNJABI_TEEKA_BHAV_ARTH empty.
            case 13:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + PUNJABI_TEEKA_BHAV_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TEEKA_SHABAD_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Schema 14 adds ENGLISH_TRANSLITERATION_CONTENT right after ENGLISH_CONTENT.
            case 14:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + PUNJABI_TEEKA_BHAV_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TEEKA_SHABAD_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + ENGLISH_TRANSLITERATION_CONTENT + " text not null DEFAULT '', "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Schemas 15 and 16 add shabadEntryLineId as a nullable long. update16 turns a null
            // there into -1 when it rebuilds the table.
            case 15:
            case 16:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + "shabadEntryLineId" + " long, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + PUNJABI_TEEKA_BHAV_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TEEKA_SHABAD_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + ENGLISH_TRANSLITERATION_CONTENT + " text not null DEFAULT '', "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Schema 17 adds lineLineage. Its default is the integer value of LineLineage.SGGS,
            // concatenated into the DDL inside quotes.
            case 17:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + "shabadEntryLineId" + " long, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + PUNJABI_TEEKA_BHAV_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TEEKA_SHABAD_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + ENGLISH_TRANSLITERATION_CONTENT + " text not null DEFAULT '', "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + "lineLineage integer not null DEFAULT '" + LineLineage.SGGS.getValue() + "', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Schema 18 adds four more teeka and translation columns, all defaulting to an empty
            // string.
            case 18:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + "shabadEntryLineId" + " long, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + PUNJABI_TEEKA_BHAV_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TEEKA_SHABAD_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "faridkotTeeka text not null DEFAULT '', "
                        + "hindiTeekaBhavArth text not null DEFAULT '', "
                        + "hindiTeekaShabadArth text not null DEFAULT '', "
                        + "hindiTranslation text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + ENGLISH_TRANSLITERATION_CONTENT + " text not null DEFAULT '', "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + "lineLineage integer not null DEFAULT '" + LineLineage.SGGS.getValue() + "', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Schema 19 adds section, sectionPageNumber, shabadName and shabadLineNumber before
            // the bookmark columns. update18 appends them at the end, so fresh and upgraded tables
            // order their columns differently, and reads go by column name.
            case 19:
                schema = "create table " + tableName + "( "
                        + "_id integer primary key autoincrement, "
                        + LINE_ID + " long not null, "
                        + "shabadEntryLineId" + " long, "
                        + TIME + " long, "
                        + SHABAD_ID + " text not null, "
                        + "lineGroupId text not null, "
                        + PREV_SHABAD_ID + " text not null DEFAULT '', "
                        + NEXT_SHABAD_ID + " text not null DEFAULT '', "
                        + SHABAD_INDEX + " text not null DEFAULT '', "
                        + FIRST_CHARS + " text not null, "
                        + GURMUKHI_CONTENT + " text not null, "
                        + PUNJABI_TEEKA_BHAV_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TEEKA_SHABAD_ARTH + " text not null DEFAULT '', "
                        + PUNJABI_TRANSLATION + " text not null DEFAULT '', "
                        + "faridkotTeeka text not null DEFAULT '', "
                        + "hindiTeekaBhavArth text not null DEFAULT '', "
                        + "hindiTeekaShabadArth text not null DEFAULT '', "
                        + "hindiTranslation text not null DEFAULT '', "
                        + "formatedLineContent" + " text not null DEFAULT '', "
                        + ENGLISH_CONTENT + " text not null, "
                        + ENGLISH_TRANSLITERATION_CONTENT + " text not null DEFAULT '', "
                        + RAAG + " text not null DEFAULT '', "
                        + BANI_TITLE + " text not null DEFAULT '', "
                        + AUTHOR + " text not null DEFAULT '', "
                        + LINE_NUMBER + " text not null, "
                        + PAGE_NUMBER + " text not null DEFAULT '', "
                        + "dataSource text not null DEFAULT 'banis', "
                        + "lineLineage integer not null DEFAULT '" + LineLineage.SGGS.getValue() + "', "
                        + TITLE_TYPE + " text not null DEFAULT '', "
                        + VAAR_INDEX + " text not null DEFAULT '', "
                        + PAURI_INDEX + " text not null DEFAULT '', "
                        + KABIT_INDEX + " text not null DEFAULT '', "
                        + PROSE_INDEX + " text not null DEFAULT '', "
                        + "columnKoshLineType" + " text not null DEFAULT '', "
                        + "section" + " text not null DEFAULT '', "
                        + "sectionPageNumber" + " text not null DEFAULT '', "
                        + "shabadName" + " text not null DEFAULT '', "
                        + "shabadLineNumber" + " text not null DEFAULT '', "
                        + "bookmarkType integer not null DEFAULT '0', "
                        + "bookmarkTagTitle text not null DEFAULT 'Last Opened Page', "
                        + "bookmarkTagTitleLanguage text not null DEFAULT 'default');";
                break;
            // Versions outside 1 to 19 throw, so this builder never returns null; callers such as
            // onCreateDB rely on always getting a statement.
            default:
                throw new RuntimeException("Version: " + version + " not supported");
        }
        return schema;
    }

    /**
     * Shortcut for the real bookmark table name.
     */
    private String getLineBookmarkDDL(int version) {
        return getLineBookmarkDDL(LINE_BOOKMARK_TABLE, version);
    }

    /**
     * Returns null for schemas 1 to 5, which have no order table; onCreateDB and the restore
     * provider check for that null. From version 6 on, rows are keyed by the bani id in _id, with
     * an integer sort position and a visibility flag.
     */
    private String getBaniOrderVisibilityTableDDL(int version) {
        String schema = null;
        switch (version) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // No order table before version 6, so schema stays null.
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Schemas 6 to 13 hold only _id, baniOrder and baniVisibility.
                schema = "create table " + BANI_ORDER_VISIBILITY_TABLE
                        + "( _id integer not null primary key, " +
                        "baniOrder integer not null, baniVisibility integer not null);";
                break;
            case 14:
            case 15:
                // Schemas 14 and 15 add baniOverrideBookmark, which update13 fills from
                // preferences.
                schema = "create table " + BANI_ORDER_VISIBILITY_TABLE
                        + "( _id integer not null primary key, " +
                        "baniOrder integer not null, baniVisibility integer not null, baniOverrideBookmark integer not null DEFAULT '0');";
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                // From schema 16 the override column is gone again; update15 rebuilds the table
                // without it.
                schema = "create table " + BANI_ORDER_VISIBILITY_TABLE
                        + "( _id integer not null primary key, " +
                        "baniOrder integer not null, baniVisibility integer not null );";
                break;
            default:
                throw new RuntimeException("Version: " + version + " not supported");
        }
        return schema;
    }

    /**
     * Despite its name, for versions 8 to 13 this returns DDL for BANI_TO_OPEN_TABLE, and from
     * version 14 for BANI_DETAILS_TABLE. It returns null for 1 to 7. The restore providers for
     * both tables reuse it with their own version ranges.
     */
    private String getBaniDetailsTableDDL(int version) {
        String schema = null;
        switch (version) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // One row per primary bani whose chosen format is stored in currentBani. The
                // unique constraint rejects two rows that point at the same format.
                schema = "create table " + BANI_TO_OPEN_TABLE + "( _id integer not null primary key, currentBani integer not null unique);";
                break;
            case 14:
                // Schema 14 details rows carry a display name, an asset file path, a format label
                // and the primary bani they belong to. isActiveFormat marks which row of a primary
                // is in use, plus two search columns.
                schema = "create table " + BANI_DETAILS_TABLE + "( "
                        + "_id integer not null primary key, "
                        + "baniDisplayName text not null DEFAULT '', "
                        + "baniFilePath text not null DEFAULT '', "
                        + "baniFormat text not null DEFAULT 'STANDARD', "
                        + "primaryBaniID integer not null, "
                        + "isActiveFormat integer not null, "
                        + "baniSearchContext text, "
                        + "baniSearchDataSource text );";
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // From schema 15 the two search columns are dropped; update14 rebuilds the table
                // to match.
                schema = "create table " + BANI_DETAILS_TABLE + "( "
                        + "_id integer not null primary key, "
                        + "baniDisplayName text not null DEFAULT '', "
                        + "baniFilePath text not null DEFAULT '', "
                        + "baniFormat text not null DEFAULT 'STANDARD', "
                        + "primaryBaniID integer not null, "
                        + "isActiveFormat integer not null );";
                break;
            default:
                throw new RuntimeException("Version: " + version + " not supported");
        }
        return schema;
    }

    /**
     * Always drops the view first, so calling it again, or after a table rebuild, leaves at most
     * one current definition. For schemas 1 to 13 no view is created. Later schemas inner-join
     * every details row to the order row of its primary bani. For example, format row 23 (primary
     * 5) shows the baniOrder and baniVisibility stored under _id 5, and a details row whose
     * primary has no order row is left out.
     */
    private static void createBaniDetailOrderVisibilityView(int dbVersion, GurbaniSearcherSQLiteDatabase db, String viewName, String table_bani_details, String table_bani_order_visibility) {
        db.execSQL("DROP VIEW IF EXISTS " + viewName + ";");
        String query;
        switch (dbVersion) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Schemas up to 13 have no details table, so the view only stays dropped.
                break;
            case 14:
                // Version 14 exposes baniSearchContext, which exists only in the schema 14 details
                // table.
                query = "SELECT "
                        + table_bani_details + "._id AS _id, "
                        + "baniDisplayName, baniFilePath, baniFormat, isActiveFormat, primaryBaniID, "
                        + "baniSearchContext, "
                        + "baniOrder, baniVisibility "
                        + "FROM " + table_bani_details + " JOIN " + table_bani_order_visibility + " ON " + "(" + table_bani_details + ".primaryBaniID=" + table_bani_order_visibility + "._id)";
                db.execSQL("CREATE VIEW " + viewName + " AS " + query);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // From 15 on, the select matches the details columns left after update14.
                query = "SELECT "
                        + table_bani_details + "._id AS _id, "
                        + "baniDisplayName, baniFilePath, baniFormat, isActiveFormat, primaryBaniID, "
                        + "baniOrder, baniVisibility "
                        + "FROM " + table_bani_details + " JOIN " + table_bani_order_visibility + " ON " + "(" + table_bani_details + ".primaryBaniID=" + table_bani_order_visibility + "._id)";
                db.execSQL("CREATE VIEW " + viewName + " AS " + query);
                break;
            default:
                throw new RuntimeException("Version: " + dbVersion + " not supported");

        }
    }

    /**
     * Called by SQLiteOpenHelper when the file has no tables yet; it delegates to the
     * wrapper-based builder shared with the upgrade-failure path.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        onCreateDB(getGurbaniSearcherSQLiteDatabase(sqLiteDatabase));
    }

    /**
     * Builds every table for mNewVersion and seeds the bani tables. For 19 that means the bookmark
     * table, the order table with 27 rows, the details table with 30 rows, and then the view. The
     * view must come after both bani tables and their rows exist.
     */
    private void onCreateDB(GurbaniSearcherSQLiteDatabase db) {
        String createTable = getLineBookmarkDDL(mNewVersion);
        Log.d("LineBookMarkDbHelper", "onCreate: " + createTable);
        // The bookmark table exists at every version, so it is created unconditionally.
        db.execSQL(createTable);

        String createOrderlessTable = getBaniOrderVisibilityTableDDL(mNewVersion);
        // A null DDL means the order table does not exist at this version (1 to 5), so seeding is
        // skipped as well.
        if (null != createOrderlessTable) {
            Log.d("LineBookMarkDbHelper", "onCreate: " + createOrderlessTable);
            db.execSQL(createOrderlessTable);
            // Seeds rows matching the same version, so the bani ids present agree with what the
            // migrations would produce.
            initializeBaniOrderVisibility(mNewVersion, db);
        }
        String createBaniToOpenTable = getBaniDetailsTableDDL(mNewVersion);
        // For 8 to 13 this creates BANI_TO_OPEN_TABLE. initializeBani then inserts nothing, and
        // the view builder only drops the view.
        if (null != createBaniToOpenTable) {
            Log.d("LineBookMarkDbHelper", "onCreate: " + createBaniToOpenTable);
            db.execSQL(createBaniToOpenTable);
            initializeBani(mNewVersion, db);
            // Created last because the view selects from both the details and the order tables.
            createBaniDetailOrderVisibilityView(mNewVersion, db, "bani_details_order_visibility_view", BANI_DETAILS_TABLE, BANI_ORDER_VISIBILITY_TABLE);
        }
    }

    /**
     * Any open at a higher stored version than requested discards every bookmark and bani setting.
     * It drops the four tables and the view and recreates them at mNewVersion.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP table if exists '" + LINE_BOOKMARK_TABLE + "'");
        sqLiteDatabase.execSQL("DROP table if exists '" + BANI_ORDER_VISIBILITY_TABLE + "'");
        sqLiteDatabase.execSQL("DROP table if exists '" + BANI_TO_OPEN_TABLE + "'");
        sqLiteDatabase.execSQL("DROP table if exists '" + BANI_DETAILS_TABLE + "'");
        sqLiteDatabase.execSQL("DROP VIEW IF EXISTS bani_details_order_visibility_view;");
        // onCreate rebuilds from mNewVersion, not from the newVersion argument.
        onCreate(sqLiteDatabase);
    }

    /**
     * Runs the whole migration chain as a single transaction on a wrapped database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Ignores calls that would not raise the version, so a direct call with equal or lower
        // versions changes nothing.
        if (oldVersion >= newVersion) {
            return;
        }
        Log.d("LineBookMarkDbHelper", "onUpgrade");
        GurbaniSearcherSQLiteDatabase db = getGurbaniSearcherSQLiteDatabase(sqLiteDatabase);
        // Every updateN step runs inside this transaction, including the nested ones that update13
        // opens per row.
        db.beginTransaction();
        try {
            // Any exception from any step, including the RuntimeExceptions the steps wrap around
            // SQL errors, lands in the catch below.
            onUpgradeWithoutTransactions(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            /*
             * The upgrade failed: drop all tables and the view
             * and create them again from scratch
             * */
            db.execSQL("DROP table if exists '" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL("DROP table if exists '" + BANI_ORDER_VISIBILITY_TABLE + "'");
            db.execSQL("DROP table if exists '" + BANI_TO_OPEN_TABLE + "'");
            db.execSQL("DROP table if exists '" + BANI_DETAILS_TABLE + "'");
            db.execSQL("DROP VIEW IF EXISTS bani_details_order_visibility_view;");
            // Recreates and reseeds all tables at mNewVersion, so the user keeps a working but
            // empty bookmark store.
            onCreateDB(db);
            // Marked successful so that the drops and the fresh tables are committed rather than
            // rolled back. If onCreateDB itself throws, this line is skipped and the transaction
            // rolls back.
            db.setTransactionSuccessful();
            return;
        } finally {
            // Ends the transaction on every path: it commits if it was marked successful and rolls
            // back otherwise.
            db.endTransaction();
        }
    }

    /**
     * Applies the steps in order without its own transaction; onUpgrade supplies one.
     */
    @Override
    public void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // The cases deliberately have no break, so execution falls through from the stored
            // version to the end. For example, oldVersion 16 runs update16, update17 and update18.
            // Each updateN turns schema N into N+1, and newVersion is not consulted: any start
            // from 1 to 18 ends at the schema 19 layout. Starts of 19 or above match no case.
            switch (oldVersion) {
                case 1:
                    update1(db);
                case 2:
                    update2(db);
                case 3:
                    update3(db);
                case 4:
                    update4(db);
                case 5:
                    update5(db);
                case 6:
                    update6(db);
                case 7:
                    update7(db);
                case 8:
                    update8(db);
                case 9:
                    update9(db);
                case 10:
                    update10(db);
                case 11:
                    update11(db);
                case 12:
                    update12(db);
                case 13:
                    update13(db);
                case 14:
                    update14(db);
                case 15:
                    update15(db);
                case 16:
                    update16(db);
                case 17:
                    update17(db);
                case 18:
                    update18(db);
            }
        }
    }

    /**
     * Schema 1 to 2: appends BANI_TITLE with an empty default so existing rows satisfy not null.
     * The exception is wrapped so onUpgrade sees a failure.
     */
    private void update1(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN " + BANI_TITLE + " TEXT not NULL DEFAULT ''");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Schema 2 to 3: appends KABIT_INDEX and PROSE_INDEX. Because this uses the PROSE_INDEX name,
     * databases upgraded this way never have the "fieldProseIndextext" column that update3 looks
     * for.
     */
    private void update2(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN " + KABIT_INDEX + " TEXT not NULL DEFAULT ''");
            db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN " + PROSE_INDEX + " TEXT not NULL DEFAULT ''");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the bookmark table's column names as a mutable list. Reading the names needs no
     * rows: a cursor over an empty table still reports its columns. Failures are rethrown
     * unchecked.
     */
    private static List<String> getColumns(GurbaniSearcherSQLiteDatabase db, String tableName) {
        try {
            // limit 1 avoids reading the table's rows just to learn its column names.
            String query = "select * from " + tableName + " limit 1";
            List<String> columns = null;
            try (Cursor cursor = db.rawQuery(query, null)) {
                if (cursor != null) {
                    columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
                }
            }
            return columns;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 3 to 4: only databases created fresh at version 3 hold the "fieldProseIndextext"
     * column. Those tables are rebuilt so the value moves into PROSE_INDEX; others are left
     * unchanged.
     */
    private void update3(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            List<String> columns = getColumns(db, LINE_BOOKMARK_TABLE);
            // The same rename, create, copy and drop pattern is used by later steps. The old table
            // is renamed to a temp_upN_ name, the new DDL is created under the real name, rows are
            // copied by explicit column lists, and the temp table is dropped.
            if (columns.contains("fieldProseIndextext")) {
                db.execSQL("ALTER table " + LINE_BOOKMARK_TABLE + " RENAME TO 'temp_up3_" + LINE_BOOKMARK_TABLE + "'");
                db.execSQL(getLineBookmarkDDL(4));
                String PREVIOUS_COLUMNS_QUERY = "_id, " + LINE_ID + ", " + TIME + ", " +
                        SHABAD_ID + ", " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " + FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + ENGLISH_CONTENT + ", "
                        + RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " + PAURI_INDEX + ", " + KABIT_INDEX + ", " + "fieldProseIndextext";
                String NEW_COLUMNS_QUERY = "_id, " + LINE_ID + ", " + TIME + ", " +
                        SHABAD_ID + ", " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " + FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + ENGLISH_CONTENT + ", "
                        + RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " + PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX;
                // The two lists pair up by position, so the old prose column feeds PROSE_INDEX;
                // _id is copied too, which keeps existing row ids.
                db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up3_%s", LINE_BOOKMARK_TABLE, NEW_COLUMNS_QUERY, PREVIOUS_COLUMNS_QUERY, LINE_BOOKMARK_TABLE));
                db.execSQL("DROP table 'temp_up3_" + LINE_BOOKMARK_TABLE + "'");
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 4 to 5: rebuilds the table to add lineGroupId, which is not null without a default
     * and so cannot be added by ALTER TABLE here.
     */
    private void update4(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER table " + LINE_BOOKMARK_TABLE + " RENAME TO 'temp_up4_" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL(getLineBookmarkDDL(5));
            // Each row's SHABAD_ID is selected a second time, aliased as lineGroupId, so after
            // migration every old bookmark's group id equals its shabad id.
            String PREVIOUS_COLUMNS_QUERY = "_id, " + LINE_ID + ", " + TIME + ", " +
                    SHABAD_ID + ", " + SHABAD_ID + " AS " + "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " + FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + ENGLISH_CONTENT + ", "
                    + RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " + PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX;
            String NEW_COLUMNS_QUERY = "_id, " + LINE_ID + ", " + TIME + ", " +
                    SHABAD_ID + ", " + "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " + FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + ENGLISH_CONTENT + ", "
                    + RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " + PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX;
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up4_%s", LINE_BOOKMARK_TABLE, NEW_COLUMNS_QUERY, PREVIOUS_COLUMNS_QUERY, LINE_BOOKMARK_TABLE));
            db.execSQL("DROP table 'temp_up4_" + LINE_BOOKMARK_TABLE + "'");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 5 to 6: adds the order table if absent and seeds it with the version 6 row set.
     */
    private void update5(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            String create_table_bani_order_visibility = "CREATE TABLE IF NOT EXISTS " + BANI_ORDER_VISIBILITY_TABLE + "( "
                    + "_id integer not null primary key, "
                    + "baniOrder integer not null, baniVisibility integer not null);";
            db.execSQL(create_table_bani_order_visibility);

            // With version 6, seeding yields 23 rows: ids 0 to 5, 22, 6 to 10 and 21 take orders 0
            // to 12, and ids 11 to 20 take 13 to 22. Ids 24, 25, 27 and 29 are not included.
            initializeBaniOrderVisibility(6, db);

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 6 to 7: rebuilds the bookmark table so it gains the three teeka and translation
     * columns. The columns absent from the copy list take their empty defaults.
     */
    private void update6(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER table " + LINE_BOOKMARK_TABLE + " RENAME TO 'temp_up6_" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL(getLineBookmarkDDL(7));
            String COLUMNS_QUERY = "_id, " + LINE_ID + ", " + TIME + ", " +
                    SHABAD_ID + ", " + "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", "
                    + FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + ENGLISH_CONTENT + ", "
                    + RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", "
                    + "dataSource, " + TITLE_TYPE + ", "
                    + VAAR_INDEX + ", " + PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX;
            // The same list serves as target and source because every listed column keeps its
            // name.
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up6_%s", LINE_BOOKMARK_TABLE, COLUMNS_QUERY, COLUMNS_QUERY, LINE_BOOKMARK_TABLE));
            db.execSQL("DROP table 'temp_up6_" + LINE_BOOKMARK_TABLE + "'");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 7 to 8: adds order rows and creates BANI_TO_OPEN_TABLE, the table that update13 later
     * reads to mark active formats.
     */
    private void update7(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        ContentValues cv = new ContentValues();
        cv.put("_id", "24");
        cv.put("baniOrder", 23);
        cv.put("baniVisibility", 1);
        cv.put("_id", "25");
        cv.put("baniOrder", 24);
        cv.put("baniVisibility", 1);
        long insert = db.insert(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, cv);
        // An insert result of -1 is treated as failure and raised, so onUpgrade drops and rebuilds
        // everything.
        if (insert == -1) {
            throw new RuntimeException("Upgrade to version " + 19 + " failed");
        }
        // Matches the schema 8 to 13 DDL from getBaniDetailsTableDDL. Since this statement has no
        // IF NOT EXISTS, an existing table makes the step throw.
        db.execSQL("create table " + BANI_TO_OPEN_TABLE + "( _id integer not null primary key, currentBani integer not null unique);");
    }

    /**
     * Schema 8 to 9: adds bani 27 at order 25. A duplicate _id makes the insert fail, which
     * triggers the full rebuild.
     */
    private void update8(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        ContentValues cv = new ContentValues();
        cv.put("_id", "27");
        cv.put("baniOrder", 25);
        cv.put("baniVisibility", 1);
        long insert = db.insert(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, cv);
        if (insert == -1) {
            throw new RuntimeException("Upgrade to version " + 19 + " failed");
        }
    }

    /**
     * Schema 9 to 10: deletes any row with _id 24 and inserts it again with order 23 and visible.
     * The delete is a no-op when the row is absent, so the insert succeeds in both cases.
     */
    private void update9(GurbaniSearcherSQLiteDatabase db) throws java.lang.RuntimeException {
        db.delete(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, "_id=?", new String[]{"24"});
        ContentValues cv = new ContentValues();
        cv.put("_id", "24");
        cv.put("baniOrder", 23);
        cv.put("baniVisibility", 1);
        long insert = db.insert(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, cv);
        if (insert == -1) {
            throw new RuntimeException("Upgrade to version " + 19 + " failed");
        }
    }

    /**
     * Schema 10 to 11: rebuilds to add columnKoshLineType. The column is not in the copy list, so
     * every migrated row gets an empty string.
     */
    private void update10(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER table " + LINE_BOOKMARK_TABLE + " RENAME TO 'temp_up10_" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL(getLineBookmarkDDL(11));
            String COLUMNS_QUERY =
                    "_id, " + LINE_ID + ", " + TIME + ", " + SHABAD_ID + ", " +
                            "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " +
                            FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + "fieldDesPunjabiTeeka" + ", " + PUNJABI_TRANSLATION + ", " + "formatedLineContent" + ", " + ENGLISH_CONTENT + ", " +
                            RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " +
                            PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX;
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up10_%s", LINE_BOOKMARK_TABLE, COLUMNS_QUERY, COLUMNS_QUERY, LINE_BOOKMARK_TABLE));
            db.execSQL("DROP table 'temp_up10_" + LINE_BOOKMARK_TABLE + "'");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 11 to 12: rebuilds to add bookmarkType and the tag columns. Copied rows take the
     * defaults: type 0 and the literal title and language defaults.
     */
    private void update11(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER table " + LINE_BOOKMARK_TABLE + " RENAME TO 'temp_up11_" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL(getLineBookmarkDDL(12));
            String COLUMNS_QUERY =
                    "_id, " + LINE_ID + ", " + TIME + ", " + SHABAD_ID + ", " +
                            "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " +
                            FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + "fieldDesPunjabiTeeka" + ", " + PUNJABI_TRANSLATION + ", " + "formatedLineContent" + ", " + ENGLISH_CONTENT + ", " +
                            RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " +
                            PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX + ", " + "columnKoshLineType";
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up11_%s", LINE_BOOKMARK_TABLE, COLUMNS_QUERY, COLUMNS_QUERY, LINE_BOOKMARK_TABLE));
            db.execSQL("DROP TABLE 'temp_up11_" + LINE_BOOKMARK_TABLE + "'");

            // remove a temp table that an earlier upgrade may have left behind
            db.execSQL("DROP TABLE IF EXISTS 'temp_up6_" + LINE_BOOKMARK_TABLE + "'");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 12 to 13: rebuilds to split the single teeka column into two.
     */
    private void update12(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        try {
            db.execSQL("ALTER table " + LINE_BOOKMARK_TABLE + " RENAME TO 'temp_up12_" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL(getLineBookmarkDDL(13));
            // The lists pair up by position, so the old fieldDesPunjabiTeeka value lands in
            // PUNJABI_TEEKA_SHABAD_ARTH. PUNJABI_TEEKA_BHAV_ARTH is not listed and stays empty.
            String PREVIOUS_COLUMNS_QUERY =
                    "_id, " + LINE_ID + ", " + TIME + ", " + SHABAD_ID + ", " +
                            "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " +
                            FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + "fieldDesPunjabiTeeka" + ", " + PUNJABI_TRANSLATION + ", " + "formatedLineContent" + ", " + ENGLISH_CONTENT + ", " +
                            RAAG + ", " + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " +
                            PAURI_INDEX + ", " + KABIT_INDEX + ", " + PROSE_INDEX + ", " + "columnKoshLineType, bookmarkType, " + "bookmarkTagTitle, bookmarkTagTitleLanguage";
            String NEW_COLUMNS_QUERY = "_id, " + LINE_ID + ", " + TIME + ", " +
                    SHABAD_ID + ", " + "lineGroupId, " + PREV_SHABAD_ID + ", " + NEXT_SHABAD_ID + ", " + SHABAD_INDEX + ", " + FIRST_CHARS + ", " + GURMUKHI_CONTENT + ", " + PUNJABI_TEEKA_SHABAD_ARTH + ", "
                    + PUNJABI_TRANSLATION + ", " + "formatedLineContent" + ", " + ENGLISH_CONTENT + ", " + RAAG + ", "
                    + BANI_TITLE + ", " + AUTHOR + ", " + LINE_NUMBER + ", " + PAGE_NUMBER + ", " + "dataSource, " + TITLE_TYPE + ", " + VAAR_INDEX + ", " + PAURI_INDEX + ", "
                    + KABIT_INDEX + ", " + PROSE_INDEX + ", " + "columnKoshLineType, bookmarkType, " + "bookmarkTagTitle, bookmarkTagTitleLanguage";
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up12_%s", LINE_BOOKMARK_TABLE, NEW_COLUMNS_QUERY, PREVIOUS_COLUMNS_QUERY, LINE_BOOKMARK_TABLE));
            db.execSQL("DROP TABLE 'temp_up12_" + LINE_BOOKMARK_TABLE + "'");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Schema 13 to 14: the largest step. It adds transliteration and override columns, copies each
     * bani's bookmark override from preferences, creates and seeds the details table, and adds
     * bani 29. It also turns the per-primary choices in BANI_TO_OPEN_TABLE into isActiveFormat
     * flags, then drops that table and creates the view.
     */
    private void update13(GurbaniSearcherSQLiteDatabase db) throws RuntimeException {
        Cursor cursor = null;
        try {
            // Both ALTERs supply defaults so existing rows satisfy not null.
            db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN " + ENGLISH_TRANSLITERATION_CONTENT + " TEXT not NULL DEFAULT ''");
            db.execSQL("ALTER TABLE " + BANI_ORDER_VISIBILITY_TABLE + " ADD COLUMN baniOverrideBookmark integer not null DEFAULT '0'");

            // Reads every order row; the WHERE 1 clause matches all rows.
            cursor = db.rawQuery("SELECT * FROM " + BANI_ORDER_VISIBILITY_TABLE + " WHERE 1", new String[]{});
            while (cursor.moveToNext()) {
                String baniId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                // Preference values are read per bani id. Ids without a case in the preference
                // lookup get 1, and rows whose flag is 0 keep the column default of 0.
                int flag = getOverRideBookmarkFlagForBaniFromPref(baniId);
                if (flag != 0) {
                    // A nested transaction per row, marked successful only when the update changed
                    // a row. Nested transactions commit or roll back with the outer onUpgrade
                    // transaction.
                    db.beginTransaction();
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("baniOverrideBookmark", flag);
                        int rowsAffected = db.update(BANI_ORDER_VISIBILITY_TABLE, cv, "_id=?", new String[]{baniId});
                        if (rowsAffected > 0) {
                            db.setTransactionSuccessful();
                        }
                    } finally {
                        db.endTransaction();
                    }
                }
            }
            cursor.close();

            // Same columns as getBaniDetailsTableDDL(14), written out inline.
            db.execSQL("create table " + BANI_DETAILS_TABLE + "( "
                    + "_id integer not null primary key, "
                    + "baniDisplayName text not null DEFAULT '', "
                    + "baniFilePath text not null DEFAULT '', "
                    + "baniFormat text not null DEFAULT 'STANDARD', "
                    + "primaryBaniID integer not null, "
                    + "isActiveFormat integer not null, "
                    + "baniSearchContext text, "
                    + "baniSearchDataSource text );");
            // Inserts all 30 details rows at the version 14 layout. Each primary row starts active
            // and each alternate format (23, 26, 28) starts inactive.
            initializeBani(14, db);

            // Adds bani 29 at order 26, the same position initializeBaniOrderVisibility gives it
            // for versions 14 and above. Fresh and migrated databases therefore agree.
            ContentValues cv = new ContentValues();
            cv.put("_id", "29");
            cv.put("baniOrder", 26);
            cv.put("baniVisibility", 1);
            long insert = db.insert(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, cv);
            if (insert == -1) {
                throw new RuntimeException("Upgrade to version " + 19 + " failed");
            }

            //To copy data from old bani_to_open table
            cursor = db.rawQuery("SELECT * FROM " + BANI_TO_OPEN_TABLE + " WHERE _id = ?", new String[]{String.valueOf(5)});
            String currentBaniID;
            if (cursor.moveToNext()) {
                currentBaniID = cursor.getString(cursor.getColumnIndexOrThrow("currentBani"));
            } else {
                currentBaniID = null;
            }
            cursor.close();
            // Example: a row with _id 5 and currentBani 23 sets row 23 active and row 5 inactive.
            // A currentBani of 5 sets row 5 active and the second update matches nothing. If there
            // is no stored row, nothing changes and the defaults from initializeBani stay.
            if (currentBaniID != null) {
                cv.clear();
                cv.put("isActiveFormat", 1);
                db.update(BANI_DETAILS_TABLE, cv, "_id = ?", new String[]{currentBaniID});
                // The cv map is reused: this put replaces the value 1 set above, so the second
                // update writes 0, to the primary row only when it is not the chosen format.
                cv.put("isActiveFormat", 0);
                db.update(BANI_DETAILS_TABLE, cv, "_id = ? AND _id != ?", new String[]{String.valueOf(5), currentBaniID});
            }

            // Same handling for primary 4. cv is cleared first so only isActiveFormat is written.
            cursor = db.rawQuery("SELECT * FROM " + BANI_TO_OPEN_TABLE + " WHERE _id = ?", new String[]{String.valueOf(4)});
            if (cursor.moveToNext()) {
                currentBaniID = cursor.getString(cursor.getColumnIndexOrThrow("currentBani"));
            } else {
                currentBaniID = null;
            }
            cursor.close();
            if (currentBaniID != null) {
                cv.clear();
                cv.put("isActiveFormat", 1);
                db.update(BANI_DETAILS_TABLE, cv, "_id = ?", new String[]{currentBaniID});
                cv.put("isActiveFormat", 0);
                db.update(BANI_DETAILS_TABLE, cv, "_id = ? AND _id != ?", new String[]{String.valueOf(4), currentBaniID});
            }

            // Same handling for primary 3.
            cursor = db.rawQuery("SELECT * FROM " + BANI_TO_OPEN_TABLE + " WHERE _id = ?", new String[]{String.valueOf(3)});
            if (cursor.moveToNext()) {
                currentBaniID = cursor.getString(cursor.getColumnIndexOrThrow("currentBani"));
            } else {
                currentBaniID = null;
            }
            cursor.close();
            if (currentBaniID != null) {
                cv.clear();
                cv.put("isActiveFormat", 1);
                db.update(BANI_DETAILS_TABLE, cv, "_id = ?", new String[]{currentBaniID});
                cv.put("isActiveFormat", 0);
                db.update(BANI_DETAILS_TABLE, cv, "_id = ? AND _id != ?", new String[]{String.valueOf(3), currentBaniID});
            }
            // The choices now live in isActiveFormat, so the old table is removed.
            db.execSQL("DROP table if exists '" + BANI_TO_OPEN_TABLE + "'");
            // Created only now, after both tables and their rows exist, using the version 14
            // select with baniSearchContext.
            createBaniDetailOrderVisibilityView(14, db, "bani_details_order_visibility_view", BANI_DETAILS_TABLE, BANI_ORDER_VISIBILITY_TABLE);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Schema 14 to 15: adds the nullable shabadEntryLineId to bookmarks, rebuilds the details
     * table without the two search columns, and recreates the view. Unlike earlier steps, SQL
     * errors here propagate unwrapped to onUpgrade.
     */
    private void update14(GurbaniSearcherSQLiteDatabase db) throws SQLException {
        // No default is given, so existing bookmarks get NULL, which update16 later maps to -1.
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN shabadEntryLineId LONG");

        String bani_details_temp = BANI_DETAILS_TABLE;
        db.execSQL("ALTER table " + bani_details_temp + " RENAME TO 'temp_up14_" + bani_details_temp + "'");
        // The copy lists below name only the columns kept in schema 15, so the search columns are
        // dropped with the temp table.
        db.execSQL(getBaniDetailsTableDDL(15));
        String PREVIOUS_COLUMNS_QUERY = "_id, baniDisplayName, baniFilePath, baniFormat, primaryBaniID, isActiveFormat";
        String NEW_COLUMNS_QUERY = "_id, baniDisplayName, baniFilePath, baniFormat, primaryBaniID, isActiveFormat";
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up14_%s", bani_details_temp, NEW_COLUMNS_QUERY, PREVIOUS_COLUMNS_QUERY, bani_details_temp));
        db.execSQL("DROP TABLE 'temp_up14_" + bani_details_temp + "'");

        // Rebuilt because the schema 14 view selects baniSearchContext, which no longer exists.
        createBaniDetailOrderVisibilityView(15, db, "bani_details_order_visibility_view", BANI_DETAILS_TABLE, BANI_ORDER_VISIBILITY_TABLE);
    }

    /**
     * Schema 15 to 16: rebuilds the order table without baniOverrideBookmark, so the preference
     * flags copied by update13 are discarded. Then it recreates the view over the rebuilt table.
     */
    private void update15(GurbaniSearcherSQLiteDatabase db) throws SQLException {
        String bani_order_temp = BANI_ORDER_VISIBILITY_TABLE;
        db.execSQL("ALTER table " + bani_order_temp + " RENAME TO 'temp_up15_" + bani_order_temp + "'");
        // The version 16 DDL has only the three original columns, which are exactly the ones
        // copied below.
        db.execSQL(getBaniOrderVisibilityTableDDL(16));
        String PREVIOUS_COLUMNS_QUERY = "_id, baniOrder, baniVisibility";
        String NEW_COLUMNS_QUERY = "_id, baniOrder, baniVisibility";
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_up15_%s", bani_order_temp, NEW_COLUMNS_QUERY, PREVIOUS_COLUMNS_QUERY, bani_order_temp));
        db.execSQL("DROP TABLE 'temp_up15_" + bani_order_temp + "'");

        String VIEW_NAME = "bani_details_order_visibility_view";
        // The view is rebuilt so it refers to the new order table.
        createBaniDetailOrderVisibilityView(16, db, VIEW_NAME, BANI_DETAILS_TABLE, BANI_ORDER_VISIBILITY_TABLE);
    }

    /**
     * Schema 16 to 17: builds a version 17 table under a temporary name and copies rows one by one
     * in Java. This computes lineLineage per row, which plain SQL could not do here. Then it swaps
     * the tables.
     */
    private void update16(GurbaniSearcherSQLiteDatabase db) throws SQLException {
        // The temporary name lets the old table stay readable while the new one is filled.
        db.execSQL(getLineBookmarkDDL("temp_up16_" + LINE_BOOKMARK_TABLE, 17));
        Cursor cursor = null;
        try {
            // Every column read below must exist in the schema 16 table; getColumnIndexOrThrow
            // throws otherwise, which aborts the upgrade into the full rebuild.
            cursor = db.rawQuery("Select * from " + LINE_BOOKMARK_TABLE, new String[]{});
            while (cursor.moveToNext()) {
                Long lineId = cursor.getLong(cursor.getColumnIndexOrThrow(LINE_ID));
                Long shabadEntryLineId;
                int shabadEntryLineIdColumnIndex = cursor.getColumnIndexOrThrow("shabadEntryLineId");
                // A NULL shabadEntryLineId, for example on rows that existed before update14, is
                // stored as -1.
                if (cursor.isNull(shabadEntryLineIdColumnIndex)) {
                    shabadEntryLineId = -1L;
                } else {
                    shabadEntryLineId = cursor.getLong(shabadEntryLineIdColumnIndex);
                }
                Long time;
                int timeColumnIndex = cursor.getColumnIndexOrThrow(TIME);
                // A NULL time is replaced by the moment of migration, so every copied row has a
                // time.
                if (cursor.isNull(timeColumnIndex)) {
                    time = System.currentTimeMillis();
                } else {
                    time = cursor.getLong(timeColumnIndex);
                }
                String shabadId = cursor.getString(cursor.getColumnIndexOrThrow(SHABAD_ID));
                String lineGroupId = cursor.getString(cursor.getColumnIndexOrThrow("lineGroupId"));
                String prevShabadId = cursor.getString(cursor.getColumnIndexOrThrow(PREV_SHABAD_ID));
                String nextShabadId = cursor.getString(cursor.getColumnIndexOrThrow(NEXT_SHABAD_ID));
                String shabadIndex = cursor.getString(cursor.getColumnIndexOrThrow(SHABAD_INDEX));
                String firstChars = cursor.getString(cursor.getColumnIndexOrThrow(FIRST_CHARS));
                String gurmukhi = cursor.getString(cursor.getColumnIndexOrThrow(GURMUKHI_CONTENT));
                String punjabiTeekaBhavArth = cursor.getString(cursor.getColumnIndexOrThrow(PUNJABI_TEEKA_BHAV_ARTH));
                String punjabiTeekaShabadArth = cursor.getString(cursor.getColumnIndexOrThrow(PUNJABI_TEEKA_SHABAD_ARTH));
                String punjabiTranslation = cursor.getString(cursor.getColumnIndexOrThrow(PUNJABI_TRANSLATION));
                String formatedLineContent = cursor.getString(cursor.getColumnIndexOrThrow("formatedLineContent"));
                String englishTranslation = cursor.getString(cursor.getColumnIndexOrThrow(ENGLISH_CONTENT));
                String englishTransliteration = cursor.getString(cursor.getColumnIndexOrThrow(ENGLISH_TRANSLITERATION_CONTENT));
                String raag = cursor.getString(cursor.getColumnIndexOrThrow(RAAG));
                String baniTitle = cursor.getString(cursor.getColumnIndexOrThrow(BANI_TITLE));
                String author = cursor.getString(cursor.getColumnIndexOrThrow(AUTHOR));
                String lineNumber = cursor.getString(cursor.getColumnIndexOrThrow(LINE_NUMBER));
                String pageNumber = cursor.getString(cursor.getColumnIndexOrThrow(PAGE_NUMBER));
                String dataSource = cursor.getString(cursor.getColumnIndexOrThrow("dataSource"));
                String titleType = cursor.getString(cursor.getColumnIndexOrThrow(TITLE_TYPE));
                String vaarIndex = cursor.getString(cursor.getColumnIndexOrThrow(VAAR_INDEX));
                String pauriIndex = cursor.getString(cursor.getColumnIndexOrThrow(PAURI_INDEX));
                String kabitIndex = cursor.getString(cursor.getColumnIndexOrThrow(KABIT_INDEX));
                String proseIndex = cursor.getString(cursor.getColumnIndexOrThrow(PROSE_INDEX));
                String columnKoshLineType = cursor.getString(cursor.getColumnIndexOrThrow("columnKoshLineType"));
                // getInt reads bookmarkType as an int, so a stored NULL becomes 0.
                Integer bookmarkType = cursor.getInt(cursor.getColumnIndexOrThrow("bookmarkType"));
                String bookmarkTagTitle = cursor.getString(cursor.getColumnIndexOrThrow("bookmarkTagTitle"));
                String bookmarkTagTitleLanguage = cursor.getString(cursor.getColumnIndexOrThrow("bookmarkTagTitleLanguage"));

                ContentValues contentValues = new ContentValues();

                // _id is not put, so the new table assigns fresh autoincrement ids and row ids
                // change across this step.
                contentValues.put(LINE_ID, lineId);
                contentValues.put("shabadEntryLineId", shabadEntryLineId);
                contentValues.put(TIME, time);
                contentValues.put(SHABAD_ID, shabadId);
                contentValues.put("lineGroupId", lineGroupId);
                contentValues.put(PREV_SHABAD_ID, prevShabadId);

                contentValues.put(NEXT_SHABAD_ID, nextShabadId);
                contentValues.put(SHABAD_INDEX, shabadIndex);
                contentValues.put(FIRST_CHARS, firstChars);
                contentValues.put(GURMUKHI_CONTENT, gurmukhi);

                contentValues.put(PUNJABI_TEEKA_BHAV_ARTH, punjabiTeekaBhavArth);
                contentValues.put(PUNJABI_TEEKA_SHABAD_ARTH, punjabiTeekaShabadArth);
                contentValues.put(PUNJABI_TRANSLATION, punjabiTranslation);
                contentValues.put("formatedLineContent", formatedLineContent);
                contentValues.put(ENGLISH_CONTENT, englishTranslation);
                contentValues.put(ENGLISH_TRANSLITERATION_CONTENT, englishTransliteration);

                contentValues.put(RAAG, raag);
                contentValues.put(BANI_TITLE, baniTitle);
                contentValues.put(AUTHOR, author);
                contentValues.put(LINE_NUMBER, lineNumber);
                contentValues.put(PAGE_NUMBER, pageNumber);
                contentValues.put("dataSource", dataSource);

                contentValues.put(TITLE_TYPE, titleType);
                contentValues.put(VAAR_INDEX, vaarIndex);
                contentValues.put(PAURI_INDEX, pauriIndex);
                contentValues.put(KABIT_INDEX, kabitIndex);
                contentValues.put(PROSE_INDEX, proseIndex);
                contentValues.put("columnKoshLineType", columnKoshLineType);

                contentValues.put("bookmarkType", bookmarkType);
                contentValues.put("bookmarkTagTitle", bookmarkTagTitle);
                contentValues.put("bookmarkTagTitleLanguage", bookmarkTagTitleLanguage);

                // getLineLineage throws for an unknown dataSource, so one such row aborts the
                // whole upgrade into the rebuild path.
                contentValues.put("lineLineage", getLineLineage(dataSource, baniTitle, author, vaarIndex, kabitIndex, proseIndex).getValue());

                if (LineLineage.DASAM_GRANTH != getLineLineage(dataSource, baniTitle, author, vaarIndex, kabitIndex, proseIndex)) {//ignore Dasam Granth bookmarks
                    db.insert("temp_up16_" + LINE_BOOKMARK_TABLE, contentValues);
                }
            }

            // The old table is dropped only after every row has been copied; the temporary table
            // then takes over the real name.
            db.execSQL("DROP TABLE '" + LINE_BOOKMARK_TABLE + "'");
            db.execSQL("ALTER table temp_up16_" + LINE_BOOKMARK_TABLE + " RENAME TO '" + LINE_BOOKMARK_TABLE + "'");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Maps a bookmark's stored data source and index fields to a LineLineage. For most sources the
     * dataSource string alone decides. Only "pothiBanis" inspects the other fields, and any other
     * value, including null, throws IllegalArgumentException.
     */
    private LineLineage getLineLineage(String dataSource, String baniTitle, String author, String vaarIndex, String kabitIndex, String proseIndex) {
        LineLineage lineLineage;
        if ("sggs".equals(dataSource)) {
            lineLineage = LineLineage.SGGS;
        } else if ("vaar".equals(dataSource)) {
            lineLineage = LineLineage.VAAR;
        } else if ("dasamgranth".equals(dataSource)) {
            lineLineage = LineLineage.DASAM_GRANTH;
        } else if ("kabitBhaiGurdasJi".equals(dataSource)) {
            lineLineage = LineLineage.KABIT_BHAI_GURDASJI;
        } else if ("proseBhaiNandLalJi".equals(dataSource)) {
            lineLineage = LineLineage.PROSE_BHAI_NAND_LALJI;
        } else if ("kosh".equals(dataSource)) {
            lineLineage = LineLineage.KOSH;
        } else if ("banis".equals(dataSource)) {
            lineLineage = LineLineage.ASSET_FILE_BASED_BANI;
        } else if ("pothiBanis".equals(dataSource)) {
            // For "pothiBanis" the checks run in a fixed order and the first non-empty field wins.
            // For example, a vaarIndex of "3" gives VAAR even if kabitIndex or baniTitle are also
            // set.
            if (!TextUtils.isEmpty(vaarIndex)) {
                lineLineage = LineLineage.VAAR;
            } else if (!TextUtils.isEmpty(kabitIndex)) {
                lineLineage = LineLineage.KABIT_BHAI_GURDASJI;
            } else if (!TextUtils.isEmpty(proseIndex)) {
                lineLineage = LineLineage.PROSE_BHAI_NAND_LALJI;
            } else if (!TextUtils.isEmpty(baniTitle) || (!TextUtils.isEmpty(author) && author.equals("pwiqswhI 10"))) {
                lineLineage = LineLineage.DASAM_GRANTH;
            } else {
                lineLineage = LineLineage.SGGS;
            }
        } else {
            // Caught in update16 and rethrown unchecked, so onUpgrade rebuilds the database.
            throw new IllegalArgumentException("DataSource " + dataSource + " not supported");
        }
        return lineLineage;
    }

    /**
     * Returns the stored bookmark-type preference for a bani id string, defaulting to 0 when the
     * key is absent. update13 copies the non-zero results into baniOverrideBookmark.
     */
    private int getOverRideBookmarkFlagForBaniFromPref(String baniId) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        switch (baniId) {
            case "0":
                return defaultSharedPreferences.getInt("key_bookmark_type_japji_sahib", 0);
            case "1":
                return defaultSharedPreferences.getInt("key_bookmark_type_jaap_sahib", 0);
            case "2":
                return defaultSharedPreferences.getInt("key_bookmark_type_tav_prasad_svayeae", 0);
            case "3":
                return defaultSharedPreferences.getInt("key_bookmark_type_kabyo_bach_baynti", 0);
            case "4":
                return defaultSharedPreferences.getInt("key_bookmark_type_anand_sahib", 0);
            case "5":
                return defaultSharedPreferences.getInt("key_bookmark_type_rehras_sahib", 0);
            case "6":
                return defaultSharedPreferences.getInt("key_bookmark_type_sohila_sahib", 0);
            case "7":
                return defaultSharedPreferences.getInt("key_bookmark_type_sukhmani_sahib", 0);
            case "8":
                return defaultSharedPreferences.getInt("key_bookmark_type_asa_di_vaar", 0);
            case "9":
                return defaultSharedPreferences.getInt("key_bookmark_type_shabad_hazare", 0);
            case "10":
                return defaultSharedPreferences.getInt("key_bookmark_type_dukh_bhanjani_sahib", 0);
            case "11":
                return defaultSharedPreferences.getInt("key_bookmark_type_baavan_akhree", 0);
            case "12":
                return defaultSharedPreferences.getInt("key_bookmark_type_baraah_maah", 0);
            case "13":
                return defaultSharedPreferences.getInt("key_bookmark_type_dhakanee_oankaar", 0);
            case "14":
                return defaultSharedPreferences.getInt("key_bookmark_type_ramkali_sadh", 0);
            case "15":
                return defaultSharedPreferences.getInt("key_bookmark_type_salok_fareed_jee", 0);
            case "16":
                return defaultSharedPreferences.getInt("key_bookmark_type_salok_kabeer_jee", 0);
            case "17":
                return defaultSharedPreferences.getInt("key_bookmark_type_salok_mehalla_nauva", 0);
            case "18":
                return defaultSharedPreferences.getInt("key_bookmark_type_salok_sehskrithee", 0);
            case "19":
                return defaultSharedPreferences.getInt("key_bookmark_type_sidh_gosht", 0);
            case "20":
                return defaultSharedPreferences.getInt("key_bookmark_type_sukhmana_sahib", 0);
            case "21":
                return defaultSharedPreferences.getInt("key_bookmark_type_aartee", 0);
            case "22":
                return defaultSharedPreferences.getInt("key_bookmark_type_ardas", 0);
            case "24":
                return defaultSharedPreferences.getInt("key_bookmark_type_tav_prasad_svayeae_deenan", 0);
            case "25":
                return defaultSharedPreferences.getInt("key_bookmark_type_lavaa", 0);
            case "27":
                return defaultSharedPreferences.getInt("key_bookmark_type_shabad_hazare_pathshai_10", 0);
            // Ids with no case return 1 instead of a preference lookup.
            default:
                return 1;
        }
    }

    /**
     * Schema 17 to 18: appends four text columns. Their empty defaults let existing rows satisfy
     * not null.
     */
    private void update17(GurbaniSearcherSQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN faridkotTeeka TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN hindiTeekaBhavArth TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN hindiTeekaShabadArth TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN hindiTranslation TEXT NOT NULL DEFAULT ''");
    }

    /**
     * Schema 18 to 19: appends the four section and shabad columns, the last step of the chain.
     */
    private void update18(GurbaniSearcherSQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN section TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN sectionPageNumber TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN shabadName TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE " + LINE_BOOKMARK_TABLE + " ADD COLUMN shabadLineNumber TEXT NOT NULL DEFAULT ''");
    }

    /**
     * Seeds the order table for a schema version, inserting rows in their display order. For
     * version 19 the final row set is ids 0 to 5 at orders 0 to 5, then 22 at 6, 6 to 10 at 7 to
     * 11, 21 at 12 and 24 at 13. It continues with 11 to 20 at 14 to 23, 25 at 24, 27 at 25 and 29
     * at 26. Insert results are not checked.
     */
    private void initializeBaniOrderVisibility(int version, GurbaniSearcherSQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("_id", "0");
        cv.put("baniOrder", 0);
        cv.put("baniVisibility", 1);

        // cv is reused: every later row puts the same three keys again, so no value carries over
        // from the previous row.
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "1");
        cv.put("baniOrder", 1);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "2");
        cv.put("baniOrder", 2);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "3");
        cv.put("baniOrder", 3);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "4");
        cv.put("baniOrder", 4);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "5");
        cv.put("baniOrder", 5);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        // Bani 22 is placed between 5 and 6 in display order.
        cv.put("_id", "22");
        cv.put("baniOrder", 6);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "6");
        cv.put("baniOrder", 7);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "7");
        cv.put("baniOrder", 8);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "8");
        cv.put("baniOrder", 9);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "9");
        cv.put("baniOrder", 10);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "10");
        cv.put("baniOrder", 11);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "21");
        cv.put("baniOrder", 12);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        // orderCount is the position where ids 11 to 20 start; it moves by one when bani 24 is
        // placed earlier.
        int orderCount = 13;
        // For versions above 10, bani 24 sits at 13, ahead of ids 11 to 20.
        if (version > 10) {
            cv.put("_id", "24");
            cv.put("baniOrder", orderCount);
            cv.put("baniVisibility", 1);
            db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);
            orderCount++;
        }

        cv.put("_id", "11");
        cv.put("baniOrder", orderCount);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "12");
        cv.put("baniOrder", orderCount + 1);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "13");
        cv.put("baniOrder", orderCount + 2);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "14");
        cv.put("baniOrder", orderCount + 3);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "15");
        cv.put("baniOrder", orderCount + 4);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "16");
        cv.put("baniOrder", orderCount + 5);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "17");
        cv.put("baniOrder", orderCount + 6);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "18");
        cv.put("baniOrder", orderCount + 7);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "19");
        cv.put("baniOrder", orderCount + 8);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        cv.put("_id", "20");
        cv.put("baniOrder", orderCount + 9);
        cv.put("baniVisibility", 1);
        db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);

        // the remaining banis follow the last one in order
        int nextOrder = orderCount + 10;

        // For versions 8 to 10, bani 24 goes after id 20 instead. For example, version 9 gives 11
        // to 20 orders 13 to 22, 24 order 23, 25 order 24 and 27 order 25.
        if (version > 7 && version <= 10) {
            cv.put("_id", "24");
            cv.put("baniOrder", nextOrder++);
            cv.put("baniVisibility", 1);
            db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);
        }

        // Bani 25 exists from version 8 on and always follows the block that ends with id 20.
        if (version > 7) {
            cv.put("_id", "25");
            cv.put("baniOrder", nextOrder++);
            cv.put("baniVisibility", 1);
            db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);
        }

        // Bani 27 exists from version 9 on, matching the row update8 adds.
        if (version >= 9) {
            cv.put("_id", "27");
            cv.put("baniOrder", nextOrder++);
            cv.put("baniVisibility", 1);
            db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);
        }

        // Bani 29 from version 14 on, at the same order 26 that update13 inserts for version 19.
        if (version >= 14) {
            cv.put("_id", "29");
            cv.put("baniOrder", nextOrder);
            cv.put("baniVisibility", 1);
            db.insert(BANI_ORDER_VISIBILITY_TABLE, cv);
        }

    }

    /**
     * Seeds the details table with one STANDARD row per primary bani, plus inactive alternate
     * formats for primaries 3, 4 and 5. Below version 14 there is no details table, so nothing is
     * inserted. Every row sets all five columns, so reusing cv never leaks a previous row's
     * values.
     */
    private void initializeBani(int version, GurbaniSearcherSQLiteDatabase db) {
        // onCreateDB also calls this for versions 8 to 13, when the builder has just created
        // BANI_TO_OPEN_TABLE; the guard keeps those calls from inserting anything.
        if (version >= 14) {
            ContentValues cv = new ContentValues();
            //0
            cv.put("_id", "0");
            cv.put("baniDisplayName", "jpujI swihb");
            cv.put("baniFilePath", "gutka_data/japjiSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "0");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //1
            cv.put("_id", "1");
            cv.put("baniDisplayName", "jwpu swihb");
            cv.put("baniFilePath", "gutka_data/jaapSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "1");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //2
            cv.put("_id", "2");
            cv.put("baniDisplayName", "q\u00cd p\u00aeswid sv`Xy (s\u00aewvg su`D)");
            cv.put("baniFilePath", "gutka_data/tavPrasadSvayeae.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "2");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //3
            cv.put("_id", "3");
            cv.put("baniDisplayName", "kibXobwc bynqI cOpeI");
            cv.put("baniFilePath", "gutka_data/kabyo_bach_baynti.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "3");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            // Alternate format 26 belongs to primary 3 and starts inactive. update13 and the view
            // both link it to primary 3 through primaryBaniID.
            cv.put("_id", "26");
            cv.put("baniDisplayName", "kibXobwc bynqI cOpeI smpUrn");
            cv.put("baniFilePath", "gutka_data/kabyo_bach_baynti_long_format.txt");
            cv.put("baniFormat", "LONG");
            cv.put("primaryBaniID", "3");
            cv.put("isActiveFormat", 0);
            db.insert(BANI_DETAILS_TABLE, cv);
            //4
            cv.put("_id", "4");
            cv.put("baniDisplayName", "AnMdu swihb");
            cv.put("baniFilePath", "gutka_data/anandSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "4");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            // Alternate format 28 belongs to primary 4, uses the SHORT format label and starts
            // inactive.
            cv.put("_id", "28");
            cv.put("baniDisplayName", "AnMdu swihb 6 pauVI");
            cv.put("baniFilePath", "gutka_data/anandSahibLongFormat.txt");
            cv.put("baniFormat", "SHORT");
            cv.put("primaryBaniID", "4");
            cv.put("isActiveFormat", 0);
            db.insert(BANI_DETAILS_TABLE, cv);
            //5
            cv.put("_id", "5");
            cv.put("baniDisplayName", "rhrwis swihb");
            cv.put("baniFilePath", "gutka_data/rehraasSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "5");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            // Alternate format 23 belongs to primary 5 and starts inactive; update13 may switch it
            // on from the old stored choice.
            cv.put("_id", "23");
            cv.put("baniDisplayName", "rhrwis swihb smpUrn");
            cv.put("baniFilePath", "gutka_data/rehraasSahibLongFormat.txt");
            cv.put("baniFormat", "LONG");
            cv.put("primaryBaniID", "5");
            cv.put("isActiveFormat", 0);
            db.insert(BANI_DETAILS_TABLE, cv);
            //22
            cv.put("_id", "22");
            cv.put("baniDisplayName", "Ardws");
            cv.put("baniFilePath", "gutka_data/ardas.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "22");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //6
            cv.put("_id", "6");
            cv.put("baniDisplayName", "soihlw swihb");
            cv.put("baniFilePath", "gutka_data/sohilaSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "6");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //7
            cv.put("_id", "7");
            cv.put("baniDisplayName", "suKmnI swihb");
            cv.put("baniFilePath", "gutka_data/sukhmaniSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "7");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //8
            cv.put("_id", "8");
            cv.put("baniDisplayName", "Awsw dI vwr");
            cv.put("baniFilePath", "gutka_data/asaDiVaar.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "8");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //9
            cv.put("_id", "9");
            cv.put("baniDisplayName", "Sbd hzwry");
            cv.put("baniFilePath", "gutka_data/shabadHazare.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "9");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //10
            cv.put("_id", "10");
            cv.put("baniDisplayName", "duK BMjnI swihb");
            cv.put("baniFilePath", "gutka_data/dukhBhanjniSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "10");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //21
            cv.put("_id", "21");
            cv.put("baniDisplayName", "AwrqI");
            cv.put("baniFilePath", "gutka_data/aartee.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "21");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //24
            cv.put("_id", "24");
            cv.put("baniDisplayName", "q\u00cd p\u00aeswid sv`Xy (dIinn kI)");
            cv.put("baniFilePath", "gutka_data/tavPrasadSvayeaeDeenan.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "24");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //11
            cv.put("_id", "11");
            cv.put("baniDisplayName", "bwvn AKrI");
            cv.put("baniFilePath", "gutka_data/baavanAkhree.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "11");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //12
            cv.put("_id", "12");
            cv.put("baniDisplayName", "bwrh mwhw");
            cv.put("baniFilePath", "gutka_data/baraahMaah.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "12");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //13
            cv.put("_id", "13");
            cv.put("baniDisplayName", "dKxI EAMkwru");
            cv.put("baniFilePath", "gutka_data/dhakaneeOankaar.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "13");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //14
            cv.put("_id", "14");
            cv.put("baniDisplayName", "rwmklI sdu");
            cv.put("baniFilePath", "gutka_data/ramkaliSadh.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "14");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //15
            cv.put("_id", "15");
            cv.put("baniDisplayName", "slok syK PrId ky");
            cv.put("baniFilePath", "gutka_data/salokFareedJee.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "15");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //16
            cv.put("_id", "16");
            cv.put("baniDisplayName", "slok Bgq kbIr jIau ky");
            cv.put("baniFilePath", "gutka_data/salokKabeerJee.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "16");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //17
            cv.put("_id", "17");
            cv.put("baniDisplayName", "slok mhlw 9");
            cv.put("baniFilePath", "gutka_data/salokMehallaNauva.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "17");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //18
            cv.put("_id", "18");
            cv.put("baniDisplayName", "slok shsik\u00aeqI");
            cv.put("baniFilePath", "gutka_data/salokSehskrithee.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "18");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //19
            cv.put("_id", "19");
            cv.put("baniDisplayName", "isD gosit");
            cv.put("baniFilePath", "gutka_data/sidhGosht.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "19");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //20
            cv.put("_id", "20");
            cv.put("baniDisplayName", "suKmnw swihb");
            cv.put("baniFilePath", "gutka_data/sukhmanaSahib.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "20");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //25
            cv.put("_id", "25");
            cv.put("baniDisplayName", "lwvW");
            cv.put("baniFilePath", "gutka_data/lavaa.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "25");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            //27
            cv.put("_id", "27");
            cv.put("baniDisplayName", "Sbd hzwry pwiqSwhI 10");
            cv.put("baniFilePath", "gutka_data/shabadHazarePathshai10.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "27");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
            cv.put("_id", "29");
            cv.put("baniDisplayName", "rwmklI kI vwr (rwie blvMif qQw sqY)");
            cv.put("baniFilePath", "gutka_data/ramkaliKiVaarRaiBlawandAndSatte.txt");
            cv.put("baniFormat", "STANDARD");
            cv.put("primaryBaniID", "29");
            cv.put("isActiveFormat", 1);
            db.insert(BANI_DETAILS_TABLE, cv);
        }
    }

    /**
     * Writes the selected tables as XML through DataBackupAgent. Bit 8 of tablesToBackup selects
     * the bookmark table and bit 16 the details and order tables together. Each entry carries the
     * mNewVersion create statement as its schema.
     */
    public void backupDb(XmlSerializer xmlSerializer, long tablesToBackup) throws IOException {
        // A readable database suffices because backup only reads rows. The transaction gives the
        // agent one consistent snapshot across tables.
        GurbaniSearcherSQLiteDatabase db = getGurbaniSearcherSQLiteDatabase(getReadableDatabase());
        try {
            db.beginTransaction();
            // LinkedHashMap keeps insertion order, so the agent sees bookmarks first, then
            // details, then order.
            Map<String, TableData> tableToDataMap = new LinkedHashMap<>();
            // Example: a mask of 24 (8 plus 16) backs up all three tables, while 8 backs up
            // bookmarks only.
            if ((tablesToBackup & 8L) == 8L) {
                tableToDataMap.put(LINE_BOOKMARK_TABLE, new TableData(LINE_BOOKMARK_TABLE).setSchema(getLineBookmarkDDL(mNewVersion)));
            }
            // Both bani tables are tied to one bit because the view needs both.
            if ((tablesToBackup & 16L) == 16L) {
                tableToDataMap.put(BANI_DETAILS_TABLE, new TableData(BANI_DETAILS_TABLE).setSchema(getBaniDetailsTableDDL(mNewVersion)));
                tableToDataMap.put(BANI_ORDER_VISIBILITY_TABLE, new TableData(BANI_ORDER_VISIBILITY_TABLE).setSchema(getBaniOrderVisibilityTableDDL(mNewVersion)));
            }
            DataBackupAsXML.DataBackupAgent backupAgent = new DataBackupAsXML.DataBackupAgent();
            // Any exception from the agent skips setTransactionSuccessful, and the finally block
            // rolls back.
            backupAgent.onBackup(db, xmlSerializer, tableToDataMap, "linesbookmark.db");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Registers one TableMetaProvider per table chosen by tablesMask, using the same bits as
     * backupDb. Each provider reports column types and create statements for the version the
     * backup was written with. Then it runs the agent's restore and post-restore in one write
     * transaction.
     */
    public void restoreDb(XmlPullParser xmlPullParser, int version, long tablesMask, DataRestoreFromXML.onDataRestoreListener onDataRestoreListener) throws IOException, XmlPullParserException {
        // The agent receives this helper as its DatabaseBackupRestoreHelper.
        DataRestoreFromXML.DatabaseRestorerAgent agent = new DataRestoreFromXML.DatabaseRestorerAgent(this);

        // Bookmark rows are accepted for every version the DDL builder knows, which is 1 to 19.
        if ((tablesMask & 8L) == 8L) {
            agent.addTableMetaProvider(LINE_BOOKMARK_TABLE, new DataRestoreFromXML.TableMetaProvider() {
                @Override
                public DataType getColumnDataType(int version, String attrib) {
                    // Only _id is restored as an integer; every other column, including longs such
                    // as the line id and time, is treated as text.
                    return attrib.equals("_id") ? DataType.INTEGER : DataType.TEXT;
                }

                @Override
                public String getDDL(int version) {
                    String ddl = getLineBookmarkDDL(version);
                    if (ddl == null) {
                        throw new IllegalArgumentException(LINE_BOOKMARK_TABLE + " is not supported in db version:" + version);
                    } else {
                        return ddl;
                    }
                }
            }, true);
        }
        if ((tablesMask & 16L) == 16L) {
            // Backups from versions 8 to 13 contain BANI_TO_OPEN_TABLE. Its provider accepts only
            // that range, and the DDL builder returns that table's create statement for exactly
            // those versions.
            agent.addTableMetaProvider(BANI_TO_OPEN_TABLE, new DataRestoreFromXML.TableMetaProvider() {
                @Override
                public DataType getColumnDataType(int version, String attrib) {
                    // Any other version throws, which aborts the restore and rolls back its
                    // transaction.
                    if (version > 7 && version <= 13) {
                        return attrib.equals("_id") ? DataType.INTEGER : DataType.TEXT;
                    }
                    throw new IllegalArgumentException(BANI_TO_OPEN_TABLE + " is not supported in db version:" + version);
                }

                @Override
                public String getDDL(int version) {
                    if (version > 7 && version <= 13) {
                        // getBaniDetailsTableDDL yields the BANI_TO_OPEN_TABLE statement for
                        // versions 8 to 13.
                        String ddl = getBaniDetailsTableDDL(version);
                        if (ddl != null) {
                            return ddl;
                        }
                    }
                    throw new IllegalArgumentException(BANI_TO_OPEN_TABLE + " is not supported in db version:" + version);
                }
            }, false);
            // The details table exists only from version 14. Older backups that contain it are
            // rejected by both methods.
            agent.addTableMetaProvider(BANI_DETAILS_TABLE, new DataRestoreFromXML.TableMetaProvider() {
                @Override
                public DataType getColumnDataType(int version, String attrib) {
                    if (version >= 14) {
                        return attrib.equals("_id") ? DataType.INTEGER : DataType.TEXT;
                    }
                    throw new IllegalArgumentException(BANI_DETAILS_TABLE + " is not supported in db version:" + version);
                }

                @Override
                public String getDDL(int version) {
                    if (version >= 14) {
                        String ddl = getBaniDetailsTableDDL(version);
                        if (ddl != null) {
                            return ddl;
                        }
                    }
                    throw new IllegalArgumentException(BANI_DETAILS_TABLE + " is not supported in db version:" + version);
                }
            }, true);
            // The order table exists from version 6. For 1 to 5 both methods throw, getDDL because
            // the builder returns null.
            agent.addTableMetaProvider(BANI_ORDER_VISIBILITY_TABLE, new DataRestoreFromXML.TableMetaProvider() {
                @Override
                public DataType getColumnDataType(int version, String attrib) {
                    // Same typing rule as the other tables: _id is an integer and the rest is
                    // text.
                    if (version > 5) {
                        return attrib.equals("_id") ? DataType.INTEGER : DataType.TEXT;
                    }
                    throw new IllegalArgumentException(BANI_ORDER_VISIBILITY_TABLE + " is not supported in db version:" + version);
                }

                @Override
                public String getDDL(int version) {
                    String ddl = getBaniOrderVisibilityTableDDL(version);
                    if (ddl == null) {
                        throw new IllegalArgumentException(BANI_ORDER_VISIBILITY_TABLE + " is not supported in db version:" + version);
                    } else {
                        return ddl;
                    }
                }
            }, true);
        }
        // Restore needs a writable database. Both agent calls share one transaction, so a failure
        // in either leaves the database as it was.
        GurbaniSearcherSQLiteDatabase db = getGurbaniSearcherSQLiteDatabase(getWritableDatabase());
        try {
            db.beginTransaction();
            // Post-restore runs only after every table has been read from the parser.
            agent.onRestore(db, version, xmlPullParser);
            agent.onPostRestore(db, version, onDataRestoreListener);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Copies the data of the prefixed temporary tables into the main tables
     * and drops the temporary tables afterwards.
     *
     * @param db
     * @param srcBaniDetailsTablePrefix
     * @param mainTables
     */
    @Override
    public void restoreTempTablesDataToDb(GurbaniSearcherSQLiteDatabase db, String srcBaniDetailsTablePrefix, List<String> mainTables) {
        // Turns the list of restored main tables into a bit mask: 1 for bookmarks, 2 for details
        // and 4 for order. Duplicate names in the list set the same bit and do not change the
        // result.
        int mask = 0;
        for (String table : mainTables) {
            if (table.equals(LINE_BOOKMARK_TABLE)) {
                mask |= 1;
            }
            if (table.equals(BANI_DETAILS_TABLE)) {
                mask |= 2;
            }
            if (table.equals(BANI_ORDER_VISIBILITY_TABLE)) {
                mask |= 4;
            }
        }
        // Only three combinations are allowed: all three tables (7), bookmarks alone (1) or both
        // bani tables (6). For example, details alone gives mask 2 and falls through to the
        // exception below.
        if (mask == 7 || mask == 1 || mask == 6) {
            Cursor cursor = null;
            // Bookmarks are merged rather than replaced: each prefixed row is added only when
            // checkIfLineGroupIsBookmarkedOfGivenType returns false for its lineGroupId and
            // bookmarkType. Existing bookmarks stay and matches are not duplicated.
            if ((mask & 1) == 1) {
                try {
                    // The manager is built from the stored context, but each call below receives
                    // the same db, so the reads and inserts stay in the caller's transaction.
                    LineBookmarkDatabaseManager lineBookmarkDatabaseManager = new LineBookmarkDatabaseManager(mContext);
                    cursor = db.rawQuery("Select * from " + srcBaniDetailsTablePrefix + LINE_BOOKMARK_TABLE, null);
                    while (cursor.moveToNext()) {
                        String lineGroupId = cursor.getString(cursor.getColumnIndexOrThrow("lineGroupId"));
                        // The lineGroupId and bookmarkType of the row under the cursor decide
                        // whether it is new.
                        if (!lineBookmarkDatabaseManager.checkIfLineGroupIsBookmarkedOfGivenType(db, lineGroupId, cursor.getInt(cursor.getColumnIndexOrThrow("bookmarkType")))) {
                            lineBookmarkDatabaseManager.addBookmark(db, lineGroupId, lineBookmarkDatabaseManager.getBookmarkLine(cursor));
                        }
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
            // The prefixed bookmark table is dropped on every accepted mask, including 6; IF
            // EXISTS keeps that harmless when it was never restored.
            db.execSQL("DROP TABLE IF EXISTS '" + srcBaniDetailsTablePrefix + LINE_BOOKMARK_TABLE + "'");
            // No rows are copied for the bani tables here. When both are present, the view is
            // rebuilt at mNewVersion over the main tables and their prefixed copies are dropped.
            if ((mask & 6) == 6) {
                // The view is dropped and recreated so it refers to the current main tables.
                createBaniDetailOrderVisibilityView(mNewVersion, db, "bani_details_order_visibility_view", BANI_DETAILS_TABLE, BANI_ORDER_VISIBILITY_TABLE);
                db.execSQL("DROP TABLE IF EXISTS '" + srcBaniDetailsTablePrefix + BANI_DETAILS_TABLE + "'");
                db.execSQL("DROP TABLE IF EXISTS '" + srcBaniDetailsTablePrefix + BANI_ORDER_VISIBILITY_TABLE + "'");
            }
            // Accepted masks return here; every other combination reaches the throw.
            return;
        }
        //Error case
        throw new RuntimeException("Destination tables do not contain desired tables");
    }

}
