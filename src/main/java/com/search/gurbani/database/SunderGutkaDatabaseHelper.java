/*
 * Manages the SQLite schema for the Sunder Gutka pothi store. There are four tables: compiled
 * banis, their order and visibility, shabad entries, and line details. Two views join these
 * tables, and delete triggers cascade cleanup down the same hierarchy. The schema builders take a
 * version and accept only 1 and 2; they delegate to the parent's unversioned builders, except for
 * the version 1 line table and line view, which are written out here. createDb builds tables
 * before the views and triggers that name them, and onUpgrade and importFromXML each run their
 * work inside one transaction.
 */
package com.search.gurbani.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SunderGutkaDatabaseHelper extends AbstractPothiDatabaseHelper implements DatabaseBackupRestoreHelper {
  /**
   * Holds the one shared helper, and with it the Context it was built from, for the life of the
   * process; getInstance fills it lazily on first use.
   */
  @SuppressLint("StaticFieldLeak")
  private static SunderGutkaDatabaseHelper sSingleton;

  /**
   * Only getInstance calls this, so the shared instance always opens sundergutka.db at schema
   * version 2.
   */
  private SunderGutkaDatabaseHelper(Context context) {
    super(context, "sundergutka.db", 2 /* db version*/);
  }
  /**
   * Opens the same file at a caller-chosen version; instances made here are separate from the
   * singleton, and any version other than 1 or 2 makes the schema builders throw.
   */
  public SunderGutkaDatabaseHelper(Context context, int version) {
    super(context, "sundergutka.db", version /* db version*/);
  }

  /**
   * Synchronized so two threads racing on the first call cannot each build a helper; later calls
   * ignore the context passed in and return the first instance.
   */
  public static synchronized SunderGutkaDatabaseHelper getInstance(Context context) {
    if (sSingleton == null) {
      sSingleton = new SunderGutkaDatabaseHelper(context);
    }
    return sSingleton;
  }

  @Override
  protected String getPothiCompiledBanisTableDDL(int version, String tableName) {
    // Versions 1 and 2 share one banis table layout, so both fall through to the parent builder;
    // any other version is rejected with a RuntimeException.
    switch (version) {
      case 1:
      case 2:
        return getPothiCompiledBanisTableDDL(tableName);
      default:
        throw new RuntimeException("Version: " + version + " not supported");
    }
  }

  @Override
  protected String getPothiCompiledBaniOrderVisibilityTableDDL(
          int version, String tableName) {
    // Same rule as the banis table: versions 1 and 2 share the parent's order-visibility layout.
    switch (version) {
      case 1:
      case 2:
        return getPothiCompiledBaniOrderVisibilityTableDDL(tableName);
      default:
        throw new RuntimeException("Version: " + version + " not supported");
    }
  }

  @Override
  protected String getPothiShabadEntryTableDDL(int version, String tableName) {
    // Shabad entries also share one layout across versions 1 and 2.
    switch (version) {
      case 1:
      case 2:
        return getPothiShabadEntryTableDDL(tableName);
      default:
        throw new RuntimeException("Version: " + version + " not supported");
    }
  }

  @Override
  protected String getPothiLinesDetailsTableDDL(int version, String tableName) {
    // Version 1 builds the line table inline. _id, pothiShabadEntryId, shabadEntrylineId, lineId,
    // lineNumber, lineFirstChars, gurmukhiContents, engTranslation and pothiTagType have no
    // default, so every insert must supply them. The other text columns default to an empty
    // string, and pothiLineVisibility defaults to 1.
    switch (version) {
      case 1:
        return "create table " + tableName + "( "
            + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY, "
            + "pothiShabadEntryId INTEGER NOT NULL, " /*4*/
            + "shabadEntrylineId INTEGER NOT NULL, "
            + "lineId INTEGER NOT NULL, "
            + "lineNumber INTEGER NOT NULL, "
            + "lineFirstChars TEXT NOT NULL, " /*8*/
            + "gurmukhiContents TEXT NOT NULL, "
            + "punjabiTeekaShabadArth TEXT NOT NULL DEFAULT '', "
            + "punjabiTeekaBhavArth TEXT NOT NULL DEFAULT '', "
            + "punjabiTranslation TEXT NOT NULL DEFAULT '', " /*12*/
            + "engTranslation TEXT NOT NULL, "
            + "engTranslitration TEXT NOT NULL DEFAULT '', "
            + "angNumber TEXT NOT NULL DEFAULT '', "
            + "author TEXT NOT NULL DEFAULT '', " /*16*/
            + "raag TEXT NOT NULL DEFAULT '', "
            + "vaarIndex TEXT NOT NULL DEFAULT '', "
            + "pauriIndex TEXT NOT NULL DEFAULT '', "
            + "kabitIndex TEXT NOT NULL DEFAULT '', "
            + "proseIndex TEXT NOT NULL DEFAULT '', " /*20*/
            + "dasamGranthCompositionTitle TEXT NOT NULL DEFAULT '', "
            + "pothiTagType INTEGER NOT NULL, "
            + "pothiLineVisibility INTEGER NOT NULL DEFAULT 1"
            + ");";

      // Version 2 takes the parent's layout; tables already built by the version 1 case are not
      // rebuilt on upgrade but extended in place by onUpgradeFromVersion1.
      case 2:
        return getPothiLinesDetailsTableDDL(tableName);
      default:
        throw new RuntimeException("Version: " + version + " not supported");
    }
  }

  @Override
  protected void createPothiCompiledBanisShabadsView(
      int version,
      GurbaniSearcherSQLiteDatabase db,
      String viewName,
      String compiledBanisTableName,
      String compiledBanisOrderVisibilityTableName,
      String shabadEntryTableName) {
    // The drop runs before the version check, so an unsupported version still removes an existing
    // view before the exception is thrown.
    db.execSQL("DROP VIEW IF EXISTS " + viewName + ";");
    switch (version) {
      case 1:
      case 2:
        createPothiCompiledBanisShabadsView(
            db, viewName, compiledBanisTableName, compiledBanisOrderVisibilityTableName,
            shabadEntryTableName);
        break;
      default:
        throw new RuntimeException("Version: " + version + " not supported");
    }
  }

  @Override
  protected void createPothiCompiledBanisLineView(
      int version,
      GurbaniSearcherSQLiteDatabase db,
      String viewName,
      String compiledBanisTableName,
      String compiledBanisOrderVisibilityTableName,
      String shabadEntryTableName,
      String linesDetailsTableName
  ) {
    switch (version) {
      case 1: {
        // In this method the drop happens only in the version 1 case, not before the switch as in
        // the shabads view.
        db.execSQL("DROP VIEW IF EXISTS " + viewName + ";");
        // Inner joins link each bani to its order-visibility row by pothiBaniPrimaryBaniID, to its
        // shabad entries by baniId, and each entry to its lines by pothiShabadEntryId, giving one
        // row per line. A bani with no visibility row, no entries or no lines yields no rows. The
        // bani _id keeps the name _id, and the entry _id is renamed pothiViewEntryId so the two
        // ids do not clash.
        String viewContents =
            "SELECT "
                + compiledBanisTableName + "." + BaseColumns._ID + " AS " + BaseColumns._ID + ", "
                + "pothiBaniDisplayName, "
                + "pothiBaniIsPreCanned, "
                + "pothiBaniFormat, "
                + "pothiBaniPrimaryBaniID, "
                + "pothiBaniIsActiveBaniFormat, "
                + "pothiBaniOrder, "
                + "pothiBaniVisibility, "
                + shabadEntryTableName + "." + BaseColumns._ID + " AS pothiViewEntryId, "
                + shabadEntryTableName + ".shabadId, "
                + "firstChars, "
                + "searchedLine, "
                + "pothiShabadOrder, "
                + "pothiSearchDataSource, "
                + "shabadIndex, "
                + "indexVersion, "
                + "shabadEntrylineId, "
                + "lineId, "
                + "lineNumber, "
                + "lineFirstChars, "
                + "gurmukhiContents, "
                + "punjabiTeekaShabadArth, "
                + "punjabiTeekaBhavArth, "
                + "punjabiTranslation, "
                + "engTranslation, "
                + "engTranslitration, "
                + "angNumber, "
                + "author, "
                + "raag, "
                + "vaarIndex, "
                + "pauriIndex, "
                + "kabitIndex, "
                + "proseIndex, "
                + "dasamGranthCompositionTitle, "
                + "pothiTagType, "
                + "pothiLineVisibility FROM "
                + compiledBanisTableName + " JOIN " + compiledBanisOrderVisibilityTableName +
                " ON (" + compiledBanisTableName + ".pothiBaniPrimaryBaniID="
                + compiledBanisOrderVisibilityTableName + "." + BaseColumns._ID  + ") JOIN "
                + shabadEntryTableName + " ON (" + compiledBanisTableName + "." + BaseColumns._ID  + "="
                + shabadEntryTableName + ".baniId) JOIN "
                + linesDetailsTableName + " ON (" + shabadEntryTableName + "." + BaseColumns._ID  + "="
                + linesDetailsTableName + ".pothiShabadEntryId)";
        db.execSQL("CREATE VIEW " + viewName + " AS " + viewContents);
      } break;
      case 2: {
        createPothiCompiledBanisLineView(
            db, viewName, compiledBanisTableName, compiledBanisOrderVisibilityTableName,
            shabadEntryTableName, linesDetailsTableName);
      } break;
      default:
        throw new RuntimeException("Version: " + version + " not supported");
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Builds the full schema at mNewVersion through createDb, the same path recreateTables takes
    // after a failed upgrade.
    createDb(mNewVersion, getGurbaniSearcherSQLiteDatabase(db));
  }

  protected void createDb(int currentVersion, GurbaniSearcherSQLiteDatabase db) {
    String currentCompiledBanisTable = Tables.POTHI_COMPILED_BANIS_TABLE;
    String currentCompiledBanisTableDDL =
        getPothiCompiledBanisTableDDL(currentVersion, currentCompiledBanisTable);
    // A null DDL skips that table; for versions 1 and 2 the builders here return the parent's SQL,
    // and other versions throw before reaching this check.
    if (currentCompiledBanisTableDDL != null) {
      db.execSQL(currentCompiledBanisTableDDL);
    }
    String currentCompiledBanisOrderVisibilityTable = Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE;
    String currentCompiledBanisOrderVisibilityDDL =
        getPothiCompiledBaniOrderVisibilityTableDDL(
            currentVersion, currentCompiledBanisOrderVisibilityTable);
    if (currentCompiledBanisOrderVisibilityDDL != null) {
      db.execSQL(currentCompiledBanisOrderVisibilityDDL);
    }
    String currentShabadEntryTable = Tables.POTHI_SHABAD_ENTRY_TABLE;
    // The shabad entry and line DDLs run without a null check, so their builders must return SQL
    // for every version passed in.
    db.execSQL(getPothiShabadEntryTableDDL(currentVersion, currentShabadEntryTable));

    String currentLineDetailsTable = Tables.POTHI_LINES_DETAILS_TABLE;
    db.execSQL(getPothiLinesDetailsTableDDL(currentVersion, currentLineDetailsTable));

    // Views are built after all four tables because they join them, and triggers come last since
    // they name the banis and entry tables.
    createPothiCompiledBanisLineView(
        currentVersion,
        db,
        "pothi_shabad_line_view",
        currentCompiledBanisTable,
        currentCompiledBanisOrderVisibilityTable,
        currentShabadEntryTable,
        currentLineDetailsTable);
    createPothiCompiledBanisShabadsView(
        currentVersion,
        db,
        "pothi_shabads_view",
        currentCompiledBanisTable,
        currentCompiledBanisOrderVisibilityTable,
        currentShabadEntryTable);
    recreateTriggers(currentVersion, db);
  }

  /**
   * Expects a root_data element holding an optional meta_contents element, then an export-database
   * element whose version attribute picks the restore format. Any other root name makes the method
   * return without touching the database.
   */
  public void importFromXML(InputStream input, GurbaniSearcherSQLiteDatabase db)
      throws XmlPullParserException, IOException {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    // With namespace processing off, element names are matched as plain text such as root_data.
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    parser.setInput(input, null);
    parser.nextTag();
    parser.require(XmlPullParser.START_TAG, null, null);
    String root = parser.getName();
    if (root.equals("root_data")) {
      // If meta_contents is present it is skipped whole and the parser moves to the next start
      // tag, which must be export-database or require throws.
      parser.nextTag();
      String metaContents = parser.getName();
      if (metaContents.equals("meta_contents")) {
        skip(parser);
        parser.nextTag();
      }
      parser.require(XmlPullParser.START_TAG, null, "export-database");
      int count = parser.getAttributeCount();
      String dbVersion = null;
      // The name attribute is read but its value is discarded; only version is kept, and it stays
      // null if the attribute is absent.
      for (int i = 0; i < count; i++) {
        String attr = parser.getAttributeName(i);
        switch (attr) {
          case "name":
            parser.getAttributeValue(i);
            break;
          case "version":
            dbVersion = parser.getAttributeValue(i);
            break;
        }
      }
      try {
        db.beginTransaction();
        // parseInt runs after beginTransaction, so a missing or non-numeric version throws
        // NumberFormatException inside the try. The transaction then ends without being marked
        // successful and its changes roll back, as they do for any exception from
        // restoreDbInTransaction.
        restoreDbInTransaction(parser, Integer.parseInt(dbVersion), db, null);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Consumes the element the parser is on, with all its children, by counting nested start and end
   * tags and ignoring text. For <a><b/></a> the depth goes 1, 2, 1, 0 and the parser stops on
   * </a>, so callers must call nextTag to reach the following element.
   */
  public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

  @Override
  protected void recreateTriggers(int version, GurbaniSearcherSQLiteDatabase db) {
    // Only versions 1 and 2 get triggers; any other version returns without dropping or creating
    // any.
    switch(version) {
      case 1:
      case 2:
        break;
      default:
        return;
    }
    // Each trigger is dropped before its CREATE IF NOT EXISTS, because that clause alone would
    // keep an older definition in place.
    db.execSQL("DROP TRIGGER IF EXISTS shabad_order_visibility_cleanup_on_pothi_bani_delete");
    String banisTable = Tables.POTHI_COMPILED_BANIS_TABLE;
    // Fires after a bani row is deleted and removes its order-visibility row only when no
    // remaining bani shares the same pothiBaniPrimaryBaniID. Several bani rows pointing to one
    // primary id therefore keep the shared row until the last of them is deleted.
    db.execSQL("CREATE TRIGGER IF NOT EXISTS shabad_order_visibility_cleanup_on_pothi_bani_delete AFTER DELETE ON "
        + banisTable
        + " WHEN 0 = (SELECT COUNT() FROM " + banisTable + " WHERE pothiBaniPrimaryBaniID=old.pothiBaniPrimaryBaniID)"
        + " BEGIN DELETE FROM " + Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE
        + " WHERE _id=old.pothiBaniPrimaryBaniID;"
        + "END");
    db.execSQL("DROP TRIGGER IF EXISTS shabad_entry_cleanup_on_pothi_bani_delete");
    String shabadEntryTable = Tables.POTHI_SHABAD_ENTRY_TABLE;
    // Deleting a bani deletes its shabad entries, and those deletes fire the next trigger, so one
    // bani delete clears its entries and their lines.
    db.execSQL("CREATE TRIGGER IF NOT EXISTS shabad_entry_cleanup_on_pothi_bani_delete DELETE ON "
        + banisTable
        + " BEGIN DELETE FROM " + shabadEntryTable + " WHERE baniId=old._id;"
        + "END");
    db.execSQL("DROP TRIGGER IF EXISTS lines_cleanup_on_shabad_entry_delete");
    db.execSQL("CREATE TRIGGER IF NOT EXISTS lines_cleanup_on_shabad_entry_delete DELETE ON "
        + shabadEntryTable
        + " BEGIN DELETE FROM " + Tables.POTHI_LINES_DETAILS_TABLE + " WHERE pothiShabadEntryId=old._id;"
        + "END");
  }

  @Override
  protected void recreateTables(int newVersion, GurbaniSearcherSQLiteDatabase db) {
    // Dropping the tables also drops the triggers defined on them, so createDb starts from an
    // empty schema; all stored rows are lost.
    db.execSQL("DROP table if exists '" + Tables.POTHI_COMPILED_BANIS_TABLE + "'");
    db.execSQL("DROP table if exists '" + Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE + "'");
    db.execSQL("DROP table if exists '" + Tables.POTHI_SHABAD_ENTRY_TABLE + "'");
    db.execSQL("DROP table if exists '" + Tables.POTHI_LINES_DETAILS_TABLE + "'");
    createDb(newVersion, db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Equal or lower old versions leave the database as it is.
    if (oldVersion >= newVersion) {
      return;
    }
    Log.d("SunderGutkaDbHe...", "onUpgrade");
    GurbaniSearcherSQLiteDatabase sunderGutkaDatabase = getGurbaniSearcherSQLiteDatabase(db);
    sunderGutkaDatabase.beginTransaction();
    try {
      onUpgradeWithoutTransactions(sunderGutkaDatabase, oldVersion, newVersion);
      sunderGutkaDatabase.setTransactionSuccessful();
    } catch (Exception e) {
      // Upgrade failed: rebuild the tables from scratch at the new version.
      recreateTables(newVersion, sunderGutkaDatabase);
      // The transaction is still marked successful so the drop-and-rebuild commits, and the caller
      // gets an empty schema at newVersion instead of an exception.
      sunderGutkaDatabase.setTransactionSuccessful();
    } finally {
      sunderGutkaDatabase.endTransaction();
    }
  }

  @Override
  public void onUpgradeWithoutTransactions(
      GurbaniSearcherSQLiteDatabase db, int oldVersion, int newVersion) {
    // Only an old version of 1 has migration steps; case 1 falls through into default after
    // migrating, and newVersion plays no part in choosing the steps.
    switch(oldVersion) {
      case 1:
        onUpgradeFromVersion1(db);
      default:
        return;
    }
  }

  /**
   * Migrates a version 1 database in place without dropping data: it adds four text columns, then
   * rebuilds both views and the triggers at version 2 over the existing tables.
   */
  private void onUpgradeFromVersion1(GurbaniSearcherSQLiteDatabase db) {
    String pothiLinesTableName = Tables.POTHI_LINES_DETAILS_TABLE;
    // Update pothi_lines_details table to add new columns
    db.execSQL("ALTER TABLE " + pothiLinesTableName + " ADD COLUMN faridkotTeeka TEXT NOT NULL DEFAULT ''");
    // Each added column is NOT NULL with an empty-string default, which SQLite requires to add
    // such a column to a table that may already hold rows.
    db.execSQL("ALTER TABLE " + pothiLinesTableName + " ADD COLUMN hindiTeekaBhavArth TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE " + pothiLinesTableName + " ADD COLUMN hindiTeekaShabadArth TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE " + pothiLinesTableName + " ADD COLUMN hindiTranslation TEXT NOT NULL DEFAULT ''");

    // Recreate view and triggers. Don't recreate the DB tables unless needed
    String currentCompiledBanisTable = Tables.POTHI_COMPILED_BANIS_TABLE;
    String currentCompiledBanisOrderVisibilityTable = Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE;
    String currentShabadEntryTable = Tables.POTHI_SHABAD_ENTRY_TABLE;
    // The view builders and recreateTriggers receive a literal 2 rather than newVersion, so this
    // step always targets the version 2 layout.
    createPothiCompiledBanisLineView(
        2,
        db,
        "pothi_shabad_line_view",
        currentCompiledBanisTable,
        currentCompiledBanisOrderVisibilityTable,
        currentShabadEntryTable,
        pothiLinesTableName);
    createPothiCompiledBanisShabadsView(
        2,
        db,
        "pothi_shabads_view",
        currentCompiledBanisTable,
        currentCompiledBanisOrderVisibilityTable,
        currentShabadEntryTable);
    recreateTriggers(2, db);
  }
}
