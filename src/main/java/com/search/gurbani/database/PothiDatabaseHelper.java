/*
 * Builds and migrates the SQLite schema for pothi data, which has four tables: compiled banis, an
 * order and visibility table keyed by primary bani id, shabad entries that belong to a bani, and
 * line details that belong to a shabad entry. On top of these it creates two join views and the
 * triggers that clean up child rows. Each piece has a builder keyed by schema version, where
 * versions 1 to 3 carry their SQL inline and version 4 delegates to the parent's overloads that
 * take no version. createDb builds everything for one version, in this order: tables, line view,
 * shabad view, then triggers. onUpgradeWithoutTransactions chains the per-version upgrade steps by
 * switch fall-through, and getInstance hands out one weakly held helper built for version 4.
 */
package com.search.gurbani.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.search.gurbani.database.exchange.DataBackupRestoreConstants;
import com.search.gurbani.ui.BaniFlavour;

import java.lang.ref.WeakReference;

/**
 * Supplies the parent, for schema versions 1 to 4, with the table DDL, the view creation and the
 * trigger setup it asks for; the table and view builders throw RuntimeException for any other
 * version.
 */
public class PothiDatabaseHelper extends AbstractPothiDatabaseHelper implements DataBackupRestoreConstants.DatabaseBackupRestoreHelper {

    /**
     * Because only a weak reference is kept, the helper can be garbage collected once no caller
     * holds it, and getInstance then builds a fresh one.
     */
    private static WeakReference<PothiDatabaseHelper> sSingleton = null;

    /**
     * Fixes the file name and version 4, the highest version that any switch in this class
     * handles.
     */
    private PothiDatabaseHelper(Context context) {
        super(context, "pothi.db", 4);
    }

    /**
     * Builds a separate helper at a caller-chosen version, outside the shared instance; createDb
     * only succeeds for versions 1 to 4, because the table builders throw for any other value.
     */
    public PothiDatabaseHelper(Context context, int version) {
        super(context, "pothi.db", version);
    }

    /**
     * Synchronizing on the class stops two threads from both seeing an empty reference and
     * creating two helpers at once.
     */
    public static synchronized PothiDatabaseHelper getInstance(Context context) {
        // the weakly held helper may have been collected; create a new one in that case
        PothiDatabaseHelper instance = sSingleton == null ? null : sSingleton.get();
        if (instance == null) {
            instance = new PothiDatabaseHelper(context);
            sSingleton = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    protected String getPothiCompiledBanisTableDDL(int version, String tableName) {
        // Version 1 keeps order and visibility inside each bani row; from version 2 onward,
        // upgradeFromVersion1 moves those two values into the order and visibility table.
        switch (version) {
            case 1: return "create table " + tableName + "( _id INTEGER NOT NULL PRIMARY KEY, "+
                    "pothiBaniDisplayName text not null DEFAULT '', pothiBaniOrder integer not null, "+
                    "pothiBaniIsPreCanned integer not null DEFAULT 0, "+
                    "pothiBaniVisibility integer not null DEFAULT 1 );";
            case 2:
            case 3:
            case 4:
                return getPothiCompiledBanisTableDDL(tableName);
            default:
                throw new RuntimeException("Version: "+ version+" not supported");
        }
    }

    @Override
    protected String getPothiCompiledBaniOrderVisibilityTableDDL(int version, String tableName) {
        // This table first appears in version 2, so version 1 returns null and any unknown
        // version throws instead of returning DDL.
        switch (version) {
            case 1:
                return null;
            case 2:
            case 3:
            case 4:
                return getPothiCompiledBaniOrderVisibilityTableDDL(tableName);
            default:
                throw new RuntimeException("Version: "+ version+" not supported");
        }
    }

    @Override
    protected String getPothiShabadEntryTableDDL(int version, String tableName) {
        // The shabad entry table has one definition for every supported version, taken from the
        // overload without a version.
        switch (version) {
            case 1:
            case 2:
            case 3:
            case 4:
                return getPothiShabadEntryTableDDL(tableName);
            default:
                throw new RuntimeException("Version: "+ version+" not supported");
        }
    }

    @Override
    protected String getPothiLinesDetailsTableDDL(int version, String tableName) {
        // Versions 1 to 3 share this inline definition. A database that reaches version 4 by
        // upgrade gets four extra text columns from upgradeFromVersion3 instead.
        switch (version) {
            case 1:
            case 2:
            case 3:
                return "create table " + tableName + "( _id INTEGER NOT NULL PRIMARY KEY, "+
                        "pothiShabadEntryId INTEGER NOT NULL, "+
                        "shabadEntrylineId INTEGER NOT NULL, "+
                        "lineId INTEGER NOT NULL, "+
                        "lineNumber INTEGER NOT NULL, "+
                        "lineFirstChars TEXT NOT NULL, "+
                        "gurmukhiContents TEXT NOT NULL, "+
                        "punjabiTeekaShabadArth TEXT NOT NULL DEFAULT '', "+
                        "punjabiTeekaBhavArth TEXT NOT NULL DEFAULT '', "+
                        "punjabiTranslation TEXT NOT NULL DEFAULT '', "+
                        "engTranslation TEXT NOT NULL, "+
                        "engTranslitration TEXT NOT NULL DEFAULT '', "+
                        "angNumber TEXT NOT NULL DEFAULT '', "+
                        "author TEXT NOT NULL DEFAULT '', "+
                        "raag TEXT NOT NULL DEFAULT '', "+
                        "vaarIndex TEXT NOT NULL DEFAULT '', "+
                        "pauriIndex TEXT NOT NULL DEFAULT '', "+
                        "kabitIndex TEXT NOT NULL DEFAULT '', "+
                        "proseIndex TEXT NOT NULL DEFAULT '', "+
                        "dasamGranthCompositionTitle TEXT NOT NULL DEFAULT '', "+
                        "pothiTagType INTEGER NOT NULL, "+
                        "pothiLineVisibility INTEGER NOT NULL DEFAULT 1);";
            case 4:
                return getPothiLinesDetailsTableDDL(tableName);
        }
        // Any version not handled above, such as 0 or 5, leaves the switch without returning and
        // ends up at this throw.
        throw new RuntimeException("Version: "+ version+" not supported");
    }

    @Override
    protected void createPothiCompiledBanisShabadsView(int version, GurbaniSearcherSQLiteDatabase database,
                                                       String viewName, String primaryTable, String secondaryTable,
                                                       String fullySpecifiedTable) {
        switch (version) {
            case 1: {
                // Dropping the view first lets this run on a database that already has the view,
                // as the upgrade steps need, without CREATE VIEW failing.
                database.execSQL("DROP VIEW IF EXISTS " + viewName + ";");
                // Only the two _id columns are qualified, and the entry id is renamed
                // pothiViewEntryId so it does not clash with the bani _id. Every other listed
                // column must exist in only one joined table, or SQLite rejects the view as
                // ambiguous. The inner join leaves out any bani that has no shabad entries.
                String viewDDL =
                        "SELECT " + primaryTable + "._id AS _id, " +
                                "pothiBaniDisplayName, " +
                                "pothiBaniOrder, " +
                                "pothiBaniVisibility, " +
                                "pothiBaniIsPreCanned" +
                                ", " + fullySpecifiedTable + "._id" +
                                " AS pothiViewEntryId" +
                                ", " +
                                fullySpecifiedTable + ".shabadId, " +
                                "firstChars, " +
                                "searchedLine, " +
                                "pothiShabadOrder, " +
                                "pothiSearchDataSource, " +
                                "shabadIndex, " +
                                "indexVersion" +
                                " FROM " + primaryTable + " JOIN " + fullySpecifiedTable +
                                " ON (" + primaryTable + "._id=" + fullySpecifiedTable + ".baniId)";
                database.execSQL("CREATE VIEW " + viewName + " AS " + viewDDL);
                break;
            }
            case 2:
            case 3: {
                database.execSQL("DROP VIEW IF EXISTS " + viewName + ";");
                // Order and visibility now come from the secondary table row matched through
                // pothiBaniPrimaryBaniID. For example, two bani rows that both have primary id 7
                // show the same order and visibility, taken from secondary row 7.
                String viewDDL =
                        "SELECT " + primaryTable + "._id AS _id, " +
                                "pothiBaniDisplayName, " +
                                "pothiBaniIsPreCanned, " +
                                "pothiBaniFormat, " +
                                "pothiBaniPrimaryBaniID, " +
                                "pothiBaniIsActiveBaniFormat, " +
                                "pothiBaniOrder, " +
                                "pothiBaniVisibility, " +
                                fullySpecifiedTable + "._id" +
                                " AS pothiViewEntryId" +
                                ", " +
                                fullySpecifiedTable + ".shabadId, " +
                                "firstChars, " +
                                "searchedLine, " +
                                "pothiShabadOrder, " +
                                "pothiSearchDataSource, " +
                                "shabadIndex, " +
                                "indexVersion" +
                                " FROM " + primaryTable + " JOIN " + secondaryTable +
                                " ON (" + primaryTable + ".pothiBaniPrimaryBaniID="+secondaryTable+"._id)" +
                                " JOIN " + fullySpecifiedTable +
                                " ON (" + primaryTable + "._id="+fullySpecifiedTable+".baniId)";
                database.execSQL("CREATE VIEW " + viewName + " AS " + viewDDL);
                break;
            }
            case 4: {
                // Version 4 defers entirely to the parent's overload that takes no version.
                createPothiCompiledBanisShabadsView(database, viewName, primaryTable, secondaryTable, fullySpecifiedTable);
                break;
            }
            default:
                throw new RuntimeException("Version: "+ version+" not supported");
        }
    }

    @Override
    protected void createPothiCompiledBanisLineView(int version, GurbaniSearcherSQLiteDatabase database,
                                                    String viewName, String primaryTable, String secondaryTable,
                                                    String fullySpecifiedTable, String lineDetailsTable) {
        switch (version) {
            case 1:{
                database.execSQL("DROP VIEW IF EXISTS "+viewName+";");
                // Adds a third inner join onto line details, so the view yields one row per line,
                // and shabad entries with no lines do not appear.
                final String viewDDL =
                        "SELECT " + primaryTable + "._id AS _id, " +
                                "pothiBaniDisplayName, " +
                                "pothiBaniOrder, " +
                                "pothiBaniVisibility, " +
                                "pothiBaniIsPreCanned" +
                                ", " + fullySpecifiedTable + "._id" +
                                " AS pothiViewEntryId" +
                                ", " +
                                fullySpecifiedTable + ".shabadId, " +
                                "firstChars, " +
                                "searchedLine, " +
                                "pothiShabadOrder, " +
                                "pothiSearchDataSource, " +
                                "shabadIndex, " +
                                "indexVersion, " +
                                "shabadEntrylineId, " +
                                "lineId, " +
                                "lineNumber, " +
                                "lineFirstChars, " +
                                "gurmukhiContents, " +
                                "punjabiTeekaShabadArth, " +
                                "punjabiTeekaBhavArth, " +
                                "punjabiTranslation, " +
                                "engTranslation, " +
                                "engTranslitration, " +
                                "angNumber, " +
                                "author, " +
                                "raag, " +
                                "vaarIndex, " +
                                "pauriIndex, " +
                                "kabitIndex, " +
                                "proseIndex, " +
                                "dasamGranthCompositionTitle, " +
                                "pothiTagType, " +
                                "pothiLineVisibility" +
                                " FROM " + primaryTable + " JOIN " + fullySpecifiedTable +
                                " ON (" + primaryTable + "._id=" + fullySpecifiedTable + ".baniId)" +
                                " JOIN " + lineDetailsTable +
                                " ON (" + fullySpecifiedTable + "._id=" + lineDetailsTable + ".pothiShabadEntryId)";
                database.execSQL("CREATE VIEW " + viewName + " AS " + viewDDL);
                break;
            }
            case 2:
            case 3: {
                database.execSQL("DROP VIEW IF EXISTS " + viewName + ";");
                // Same join chain as the version 2 shabad view, plus line details joined on
                // pothiShabadEntryId.
                final String viewDDL =
                        "SELECT " + primaryTable + "._id AS _id, " +
                                "pothiBaniDisplayName, " +
                                "pothiBaniIsPreCanned, "+
                                "pothiBaniFormat, "+
                                "pothiBaniPrimaryBaniID, "+
                                "pothiBaniIsActiveBaniFormat, "+
                                "pothiBaniOrder, " +
                                "pothiBaniVisibility, " +
                                fullySpecifiedTable + "._id" +
                                " AS pothiViewEntryId" +
                                ", " +
                                fullySpecifiedTable + ".shabadId, " +
                                "firstChars, " +
                                "searchedLine, " +
                                "pothiShabadOrder, " +
                                "pothiSearchDataSource, " +
                                "shabadIndex, " +
                                "indexVersion, " +
                                "shabadEntrylineId, " +
                                "lineId, " +
                                "lineNumber, " +
                                "lineFirstChars, " +
                                "gurmukhiContents, " +
                                "punjabiTeekaShabadArth, " +
                                "punjabiTeekaBhavArth, " +
                                "punjabiTranslation, " +
                                "engTranslation, " +
                                "engTranslitration, " +
                                "angNumber, " +
                                "author, " +
                                "raag, " +
                                "vaarIndex, " +
                                "pauriIndex, " +
                                "kabitIndex, " +
                                "proseIndex, " +
                                "dasamGranthCompositionTitle, " +
                                "pothiTagType, " +
                                "pothiLineVisibility" +
                                " FROM " + primaryTable + " JOIN " + secondaryTable +
                                " ON (" + primaryTable + ".pothiBaniPrimaryBaniID="+secondaryTable+"._id)" +
                                " JOIN " + fullySpecifiedTable +
                                " ON (" + primaryTable + "._id="+fullySpecifiedTable+".baniId)" +
                                " JOIN " + lineDetailsTable +
                                " ON (" + fullySpecifiedTable + "._id=" + lineDetailsTable + ".pothiShabadEntryId)";
                database.execSQL("CREATE VIEW " + viewName + " AS " + viewDDL);
                break;
            }
            case 4: {
                createPothiCompiledBanisLineView(database, viewName, primaryTable, secondaryTable, fullySpecifiedTable, lineDetailsTable);
                break;
            }
            default:
                throw new RuntimeException("Version: "+ version+" not supported");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Wraps the raw database so that the version-aware builders can run their SQL through the
        // wrapper's execSQL.
        GurbaniSearcherSQLiteDatabase gdb = getGurbaniSearcherSQLiteDatabase(db);
        // A fresh database is built straight at mNewVersion, so no upgrade steps run on first
        // creation.
        createDb(mNewVersion, gdb);
    }

    /**
     * Tables are created before the views and triggers that refer to them. The same sequence
     * serves onCreate and recreateTables.
     */
    protected void createDb(int version, GurbaniSearcherSQLiteDatabase database) {
        String primaryTable = Tables.POTHI_COMPILED_BANIS_TABLE;
        String createTableDDL = getPothiCompiledBanisTableDDL(version, primaryTable);
        // A null DDL means the table does not exist at this version; for example, the order and
        // visibility table returns null for version 1.
        if (createTableDDL != null) {
            database.execSQL(createTableDDL);
        }
        String secondaryTable = Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE;
        createTableDDL = getPothiCompiledBaniOrderVisibilityTableDDL(version, secondaryTable);
        if (createTableDDL != null) {
            database.execSQL(createTableDDL);
        }
        String fullySpecifiedTable = Tables.POTHI_SHABAD_ENTRY_TABLE;
        // No null check here, because for versions 1 to 4 these builders either return DDL or
        // throw.
        database.execSQL(getPothiShabadEntryTableDDL(version, fullySpecifiedTable));
        String lineTable = Tables.POTHI_LINES_DETAILS_TABLE;
        database.execSQL(getPothiLinesDetailsTableDDL(version, lineTable));

        //create lines view
        String viewName = "pothi_shabad_line_view";
        // Both views and the triggers use the table names gathered above, so a change to a name
        // must stay consistent across all these calls.
        createPothiCompiledBanisLineView(version, database, viewName, primaryTable, secondaryTable, fullySpecifiedTable, lineTable);

        //create shabad view
        viewName = "pothi_shabads_view";
        createPothiCompiledBanisShabadsView(version, database, viewName, primaryTable, secondaryTable, fullySpecifiedTable);

        //recreate triggers
        recreateTriggers(version, database);
    }

    @Override
    protected void recreateTriggers(int version, GurbaniSearcherSQLiteDatabase database) {
        // Cases 2 to 4 have no break and fall into case 1, so those versions get all three
        // triggers. Version 1 gets only the two cascade triggers, and any other version gets none.
        switch (version) {
            case 2:
            case 3:
            case 4: {
                // After a bani row is deleted, this trigger removes the order and visibility row
                // only when no remaining bani shares the deleted row's primary id. For example, if
                // two rows share primary id 7, deleting one leaves a count of 1 and nothing
                // happens; deleting the second brings the count to 0 and removes row 7.
                final String pothiCompiledBaniOrderVisibilityCleanupTrigger = "shabad_order_visibility_cleanup_on_pothi_bani_delete";
                // Dropping the trigger before CREATE IF NOT EXISTS makes the current definition
                // replace any older trigger with the same name, instead of the old one being kept.
                database.execSQL("DROP TRIGGER IF EXISTS "+ pothiCompiledBaniOrderVisibilityCleanupTrigger);
                final String pothiCompiledBaniTableName = Tables.POTHI_COMPILED_BANIS_TABLE;
                //noinspection StringConcatenationMissingWhitespace
                database.execSQL("CREATE TRIGGER IF NOT EXISTS "+pothiCompiledBaniOrderVisibilityCleanupTrigger
                        +" AFTER DELETE ON "+pothiCompiledBaniTableName+
                        " WHEN 0 = (SELECT COUNT() FROM "+pothiCompiledBaniTableName+" WHERE "+
                        "pothiBaniPrimaryBaniID=old.pothiBaniPrimaryBaniID"+
                        ") BEGIN DELETE FROM "+Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE+
                        " WHERE _id=old.pothiBaniPrimaryBaniID"+
                        ";END");
            }
            case 1: {
                // Deleting a bani deletes its shabad entries. Each of those deletions then fires
                // the lines trigger below, so the entries' lines are removed too. The trigger
                // gives no timing, so SQLite's default BEFORE applies.
                final String potiShabadEntryTableCleanupTrigger = "shabad_entry_cleanup_on_pothi_bani_delete";
                database.execSQL("DROP TRIGGER IF EXISTS "+potiShabadEntryTableCleanupTrigger);
                final String pothiCompiledBaniTableName = Tables.POTHI_COMPILED_BANIS_TABLE;
                final String potiShabadEntryTableName = Tables.POTHI_SHABAD_ENTRY_TABLE;
                //noinspection StringConcatenationMissingWhitespace
                database.execSQL("CREATE TRIGGER IF NOT EXISTS "+potiShabadEntryTableCleanupTrigger+
                        " DELETE ON "+pothiCompiledBaniTableName+" BEGIN DELETE FROM "+potiShabadEntryTableName+
                        " WHERE baniId=old._id;END");
                final String potiShabadEntryLinesCleanupTrigger = "lines_cleanup_on_shabad_entry_delete";
                database.execSQL("DROP TRIGGER IF EXISTS "+potiShabadEntryLinesCleanupTrigger);
                database.execSQL("CREATE TRIGGER IF NOT EXISTS "+potiShabadEntryLinesCleanupTrigger+
                        " DELETE ON "+potiShabadEntryTableName+" BEGIN DELETE FROM "+Tables.POTHI_LINES_DETAILS_TABLE+
                        " WHERE pothiShabadEntryId=old._id;END");
                // Only version 1 reaches this case directly; versions 2 to 4 arrive here by
                // falling through.
                break;
            }
        }
    }

    @Override
    protected void recreateTables(int version, GurbaniSearcherSQLiteDatabase database) {
        // All four tables are dropped with their data and then rebuilt at the given version.
        // SQLite drops a table's triggers along with the table, and createDb creates them again.
        database.execSQL("DROP table if exists '"+Tables.POTHI_COMPILED_BANIS_TABLE+"'");
        database.execSQL("DROP table if exists '"+Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE+"'");
        database.execSQL("DROP table if exists '"+Tables.POTHI_SHABAD_ENTRY_TABLE+"'");
        database.execSQL("DROP table if exists '"+Tables.POTHI_LINES_DETAILS_TABLE+"'");
        createDb(version, database);
    }

    @Override
    public void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase database, int oldVersion, int newVersion) {
        // Cases fall through, so each step runs in sequence up to version 4. For example,
        // oldVersion 1 runs all three steps and oldVersion 2 runs the last two.
        switch (oldVersion) {
            case 1: {
                upgradeFromVersion1(database);
            }
            case 2: {
                upgradeFromVersion2(database);
            }
            case 3: {
                upgradeFromVersion3(database);
                // oldVersion 4, or any value not listed, matches no case and leaves the schema
                // unchanged.
                break;
            }
        }
    }

    private void upgradeFromVersion1(GurbaniSearcherSQLiteDatabase database) {
        final String table = Tables.POTHI_COMPILED_BANIS_TABLE;
        // Renaming keeps the version 1 rows available while the version 2 table is created under
        // the original name.
        database.execSQL("ALTER table " + table + " RENAME TO " + "'temp_up1_" + table + "'");
        String ddl = getPothiCompiledBanisTableDDL(2, table);
        if (ddl != null) {
            database.execSQL(ddl);
        }
        final String orderAndVisibilityTable = Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE;
        ddl = getPothiCompiledBaniOrderVisibilityTableDDL(2, orderAndVisibilityTable);
        if (ddl != null) {
            database.execSQL(ddl);
        }
        //copy data from temp table to required tables
        final String insertOrderVisibilitySql = "INSERT INTO " + orderAndVisibilityTable + " SELECT " +
                "_id, " +
                "pothiBaniOrder, " +
                "pothiBaniVisibility FROM temp_up1_" +
                table;
        // Each old bani's order and visibility become a row of the new table that reuses the
        // bani's _id as its key.
        database.execSQL(insertOrderVisibilitySql);
        // INSERT without a column list fills columns by position, so this SELECT order must match
        // the version 2 bani table's column order.
        final String insertBanisSql = "INSERT INTO " + table+" SELECT "+
                "_id, "+
                "pothiBaniDisplayName, "+
                "pothiBaniIsPreCanned, "+
                "'"+ BaniFlavour.BaniFormat.STANDARD.getPothiBaniFormat()+"' AS pothiBaniFormat, "+
                "_id AS pothiBaniPrimaryBaniID, "+
                "1 AS pothiBaniIsActiveBaniFormat"+
                " FROM temp_up1_"+table;
        // For example, an old row with _id 5 becomes a bani with the standard format,
        // pothiBaniPrimaryBaniID 5 and active flag 1, so it links to order and visibility row 5.
        database.execSQL(insertBanisSql);
        // The temporary table is dropped only after both copies have run, since they read from it.
        database.execSQL("DROP TABLE IF EXISTS "+"'temp_up1_"+table+"'");
        //create lines view
        String viewName = "pothi_shabad_line_view";
        // The version 1 views read order and visibility from the bani table, which no longer holds
        // those columns, so both views are rebuilt with the version 2 join.
        createPothiCompiledBanisLineView(2, database, viewName, table, orderAndVisibilityTable,
                Tables.POTHI_SHABAD_ENTRY_TABLE, Tables.POTHI_LINES_DETAILS_TABLE);
        //create shabad view
        viewName = "pothi_shabads_view";
        createPothiCompiledBanisShabadsView(2, database, viewName, table, orderAndVisibilityTable, Tables.POTHI_SHABAD_ENTRY_TABLE);
        // Re-attaches the cleanup triggers and adds the order and visibility cleanup trigger,
        // which first exists at version 2.
        recreateTriggers(2, database);
    }

    /**
     * No table changes here; only the views and triggers are rebuilt with their version 3
     * definitions, which in this class match version 2.
     */
    private void upgradeFromVersion2(GurbaniSearcherSQLiteDatabase database) {
        //create lines view
        String viewName = "pothi_shabad_line_view";
        createPothiCompiledBanisLineView(3, database, viewName, Tables.POTHI_COMPILED_BANIS_TABLE,
                Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, Tables.POTHI_SHABAD_ENTRY_TABLE,
                Tables.POTHI_LINES_DETAILS_TABLE);
        //create shabad view
        viewName = "pothi_shabads_view";
        createPothiCompiledBanisShabadsView(3, database, viewName, Tables.POTHI_COMPILED_BANIS_TABLE,
                Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, Tables.POTHI_SHABAD_ENTRY_TABLE);
        recreateTriggers(3, database);
    }

    private void upgradeFromVersion3(GurbaniSearcherSQLiteDatabase database) {
        //add next pothi line attributes
        final String table = Tables.POTHI_LINES_DETAILS_TABLE;
        // SQLite requires a non-null default when adding a NOT NULL column, and existing line rows
        // receive an empty string in each of the four new columns.
        database.execSQL("ALTER TABLE "+table+" ADD COLUMN faridkotTeeka TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE "+table+" ADD COLUMN hindiTeekaBhavArth TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE "+table+" ADD COLUMN hindiTeekaShabadArth TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE "+table+" ADD COLUMN hindiTranslation TEXT NOT NULL DEFAULT ''");
        final String primaryTable = Tables.POTHI_COMPILED_BANIS_TABLE;
        final String secondaryTable = Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE;
        final String fullySpecifiedTable = Tables.POTHI_SHABAD_ENTRY_TABLE;
        final String lineTable = Tables.POTHI_LINES_DETAILS_TABLE;
        //create lines view
        String viewName = "pothi_shabad_line_view";
        // The views are rebuilt after the columns are added, using the version 4 definitions from
        // the parent.
        createPothiCompiledBanisLineView(4, database, viewName, primaryTable, secondaryTable, fullySpecifiedTable, lineTable);
        //create shabad view
        viewName = "pothi_shabads_view";
        createPothiCompiledBanisShabadsView(4, database, viewName, primaryTable, secondaryTable, fullySpecifiedTable);
        //recreate triggers
        recreateTriggers(4, database);
    }

}
