/*
 * Keeps a SQLite database of compiled banis in four tables: the banis, their order and visibility,
 * the shabad entries in each bani, and the lines of each entry. For each schema version,
 * subclasses supply the table DDL, the two joined views, the triggers and table recreation, and
 * they can reuse the default DDL and view SQL defined here. An upgrade runs inside one
 * transaction, and if it fails the tables are recreated instead. Backup writes the four tables to
 * XML through DataBackupAsXML. Restore reads them back through DataRestoreFromXML, waits for any
 * running regeneration, then rebuilds every bani through PothiBani. restoreTempTablesDataToDb
 * merges banis from prefixed temp tables into the live tables and skips banis that already exist.
 */
package com.search.gurbani.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Pair;
import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.database.exchange.DataType;
import com.search.gurbani.database.exchange.TableData;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.lucene.RegenerationManager;
import com.search.gurbani.ui.BaniFlavour;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * restoreDbInTransaction hands this object to DatabaseRestorerAgent, which is how the agent
 * reaches the restoreTempTablesDataToDb override.
 */
public abstract class AbstractPothiDatabaseHelper extends SQLiteOpenHelper implements DataBackupRestoreConstants.DatabaseBackupRestoreHelper {
    /**
     * Used to build CompiledBaniDatabaseManager and to resolve the pothi.db path in
     * regenBanisSync.
     */
    protected final Context mContext;

    /**
     * Rebuilds every bani listed in pothi_shabads_view, of every type, against the given database.
     * Any Throwable from the lookup or the rebuild is caught and dropped, so a failed rebuild
     * never aborts the restore that triggered it. regenBanisSync runs this while the regenerating
     * flag is set.
     */
    private final BiConsumer<Context, GurbaniSearcherSQLiteDatabase> execRegeneration = (context, gurbaniSearcherSQLiteDatabase) -> {
        try {
            CompiledBaniDatabaseManager compiledBaniDatabaseManager = new CompiledBaniDatabaseManager(context);

            // Reads the live view name that restoreTempTablesDataToDb creates as
            // pothi_shabads_view, so the subclass view must exist under that exact name for this
            // list to be filled.
            List<PothiLightWeightBani> allBanis = compiledBaniDatabaseManager.getPothiCompiledBaniList(gurbaniSearcherSQLiteDatabase,
                    "pothi_shabads_view", CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL);

            PothiBani.regenerateBanis(context, gurbaniSearcherSQLiteDatabase, allBanis);
        } catch (Throwable ignored) {
        }
    };
    /**
     * Schema version passed to SQLiteOpenHelper. It is reused as the version for the DDL written
     * into backups and for the views and triggers built while merging temp tables.
     */
    final int mNewVersion;

    /**
     * Live table names, all read from Constants. Temp copies use the same names with
     * tempTablesSuffix put in front of them.
     */
    public interface Tables {
        String POTHI_COMPILED_BANIS_TABLE = Constants.POTHI_COMPILED_BANIS_DB_TABLE.getValue();
        String POTHI_SHABAD_ENTRY_TABLE = Constants.POTHI_SHABAD_ENTRY_DB_TABLE.getValue();
        String POTHI_LINES_DETAILS_TABLE = Constants.POTHI_LINES_DETAILS_DB_TABLE.getValue();
        String POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE = Constants.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE.getValue();
    }

    /**
     * Passing null as the cursor factory makes the framework use its default one.
     */
    AbstractPothiDatabaseHelper(Context context, String databaseName, int newVersion) {
        super(context, databaseName, null, newVersion);
        mContext = context;
        mNewVersion = newVersion;
    }

    /**
     * Wraps the framework database in the interface taken by the rest of this class and by
     * subclasses. A new wrapper is made on each call, so nothing is shared between calls.
     */
    public GurbaniSearcherSQLiteDatabase getGurbaniSearcherSQLiteDatabase(SQLiteDatabase db) {
        return new FrameworkGurbaniSearcherSQLiteDatabase(db);
    }

    /**
     * Versioned hooks: for the given version, each subclass chooses the SQL and may delegate to
     * the non-versioned defaults below.
     */
    protected abstract void createPothiCompiledBanisLineView(int newVersion, GurbaniSearcherSQLiteDatabase db, String viewName,
                                                             String pothiCompiledBanisTable, String pothiCompiledBanisOrderVisibilityTable,
                                                             String pothiShabadEntryTable, String pothiLinesDetailsTable);

    protected abstract void createPothiCompiledBanisShabadsView(int dbVersion, GurbaniSearcherSQLiteDatabase db, String viewName,
                                                                String pothiCompiledBanisTable, String pothiCompiledBanisOrderVisibilityTable,
                                                                String pothiShabadEntryTable);

    /**
     * A DDL hook returns null for a version where the table does not exist. In
     * restoreDbInTransaction, each of the four providers turns that null into an
     * IllegalArgumentException.
     */
    @SuppressWarnings("SpellCheckingInspection")
    protected abstract String getPothiCompiledBanisTableDDL(int version, String tableName);

    protected abstract String getPothiCompiledBaniOrderVisibilityTableDDL(int version, String tableName);

    @SuppressWarnings("SpellCheckingInspection")
    protected abstract String getPothiShabadEntryTableDDL(int version, String tableName);

    protected abstract String getPothiLinesDetailsTableDDL(int version, String tableName);

    /**
     * Default banis table. pothiBaniPrimaryBaniID has no default, so every insert must supply it.
     * pothiBaniFormat defaults to the STANDARD flavour's format string, and both flag columns
     * default to 0.
     */
    protected String getPothiCompiledBanisTableDDL(String tableName) {
        return "create table " + tableName + "(" +
                " _id INTEGER NOT NULL PRIMARY KEY, pothiBaniDisplayName text not null DEFAULT '', " +
                "pothiBaniIsPreCanned integer not null DEFAULT 0, pothiBaniFormat text not null DEFAULT '" +
                BaniFlavour.BaniFormat.STANDARD.getPothiBaniFormat() + "', " +
                "pothiBaniPrimaryBaniID integer not null, pothiBaniIsActiveBaniFormat integer not null DEFAULT 0" +
                ");";
    }

    /**
     * One order/visibility row per id, looked up by the views through a bani's
     * pothiBaniPrimaryBaniID. Visibility defaults to 1, while pothiBaniOrder must be supplied.
     */
    protected String getPothiCompiledBaniOrderVisibilityTableDDL(String tableName) {
        return "create table " + tableName + "(" +
                " _id INTEGER NOT NULL PRIMARY KEY, pothiBaniOrder integer not null, " +
                "pothiBaniVisibility integer not null DEFAULT 1 " +
                ");";
    }

    /**
     * One row per shabad placed in a bani. baniId points at the banis table _id, pothiShabadOrder
     * orders the entries, and pothiSearchDataSource holds the int from
     * getPothiShabadEntryDataSource. No column has a default, so an insert must fill all eight.
     */
    protected String getPothiShabadEntryTableDDL(String tableName) {
        return "create table " + tableName + "(" +
                " _id INTEGER NOT NULL PRIMARY KEY, baniId INTEGER NOT NULL, shabadId TEXT NOT NULL, shabadIndex TEXT NOT NULL, firstChars TEXT NOT NULL, " +
                "searchedLine TEXT NOT NULL, pothiSearchDataSource INTEGER NOT NULL, pothiShabadOrder INTEGER NOT NULL, indexVersion TEXT NOT NULL" +
                ");";
    }

    /**
     * One row per line of a shabad entry, linked by pothiShabadEntryId. Most text columns default
     * to '', but lineFirstChars, gurmukhiContents, engTranslation and the integer ids have no
     * default and must be given. pothiTagType holds the 0 to 3 code from getTagTypeForPothiLine.
     */
    protected String getPothiLinesDetailsTableDDL(String tableName) {
        return "create table " + tableName + "(" +
                " _id INTEGER NOT NULL PRIMARY KEY, pothiShabadEntryId INTEGER NOT NULL, shabadEntrylineId INTEGER NOT NULL," +
                " lineId INTEGER NOT NULL, lineNumber INTEGER NOT NULL, lineFirstChars TEXT NOT NULL, " +
                "gurmukhiContents TEXT NOT NULL, " +
                "punjabiTeekaShabadArth TEXT NOT NULL DEFAULT '', punjabiTeekaBhavArth TEXT NOT NULL DEFAULT '', " +
                "punjabiTranslation TEXT NOT NULL DEFAULT '', faridkotTeeka TEXT NOT NULL DEFAULT '', " +
                "hindiTeekaShabadArth TEXT NOT NULL DEFAULT '', hindiTeekaBhavArth TEXT NOT NULL DEFAULT '', " +
                "hindiTranslation TEXT NOT NULL DEFAULT '', engTranslation TEXT NOT NULL, " +
                "engTranslitration TEXT NOT NULL DEFAULT '', " +
                "angNumber TEXT NOT NULL DEFAULT '', author TEXT NOT NULL DEFAULT '', raag TEXT NOT NULL DEFAULT '', " +
                "vaarIndex TEXT NOT NULL DEFAULT '', pauriIndex TEXT NOT NULL DEFAULT '', kabitIndex TEXT NOT NULL DEFAULT '', " +
                "proseIndex TEXT NOT NULL DEFAULT '', dasamGranthCompositionTitle TEXT NOT NULL DEFAULT '', " +
                "pothiTagType INTEGER NOT NULL, pothiLineVisibility INTEGER NOT NULL DEFAULT 1" +
                ");";
    }

    /**
     * Called by onDowngrade, and by onUpgrade as the fallback when migration throws.
     */
    protected abstract void recreateTables(int dbVersion, GurbaniSearcherSQLiteDatabase db);

    /**
     * In restoreTempTablesDataToDb this runs after the live views are recreated and before any
     * bani is inserted.
     */
    @SuppressWarnings("SpellCheckingInspection")
    protected abstract void recreateTriggers(int newVersion, GurbaniSearcherSQLiteDatabase db);

    /**
     * Builds a view with one row per shabad entry of a bani. Each bani row joins the
     * order/visibility row whose _id equals its pothiBaniPrimaryBaniID, so banis sharing a primary
     * id share one order and visibility. Because the joins are inner, a bani with no shabad
     * entries is absent. The bani id stays _id and the entry id becomes pothiViewEntryId, so both
     * survive the join.
     */
    @SuppressWarnings("SpellCheckingInspection")
    protected void createPothiCompiledBanisShabadsView(GurbaniSearcherSQLiteDatabase db, String viewName,
                                                    String pothiCompiledBanisTable, String pothiCompiledBanisOrderVisibilityTable,
                                                    String pothiShabadEntryTable) {
        // Dropping first lets the view be rebuilt under the same name on every call without a
        // "view already exists" error.
        db.execSQL("DROP VIEW IF EXISTS " + viewName + ";");

        String pothiShabadsViewQuery = "SELECT " + pothiCompiledBanisTable + "._id AS _id, pothiBaniDisplayName, " +
                "pothiBaniIsPreCanned, pothiBaniFormat, pothiBaniPrimaryBaniID, pothiBaniIsActiveBaniFormat, pothiBaniOrder, " +
                "pothiBaniVisibility, "+pothiShabadEntryTable+"._id AS pothiViewEntryId," +
                " "+pothiShabadEntryTable+".shabadId, firstChars, searchedLine, pothiShabadOrder, " +
                "pothiSearchDataSource, shabadIndex, indexVersion FROM " + pothiCompiledBanisTable + " JOIN " +
                pothiCompiledBanisOrderVisibilityTable + " ON (" + pothiCompiledBanisTable + ".pothiBaniPrimaryBaniID=" + pothiCompiledBanisOrderVisibilityTable + "._id) JOIN " +
                pothiShabadEntryTable + " ON (" + pothiCompiledBanisTable + "._id=" + pothiShabadEntryTable + ".baniId)";

        String query = "CREATE VIEW " + viewName + " AS " + pothiShabadsViewQuery;
        db.execSQL(query);
    }

    /**
     * Same joins as the shabads view plus an inner join to the line details, giving one row per
     * line. An entry that has no lines contributes no rows here.
     */
    protected void createPothiCompiledBanisLineView(GurbaniSearcherSQLiteDatabase db, String viewName,
                                                    String pothiCompiledBanisTable, String pothiCompiledBanisOrderVisibilityTable,
                                                    String pothiShabadEntryTable, String pothiLinesDetailsTable) {

        db.execSQL("DROP VIEW IF EXISTS " + viewName + ";");

        String pothiLineViewQuery = "SELECT " + pothiCompiledBanisTable + "._id AS _id, pothiBaniDisplayName, " +
                "pothiBaniIsPreCanned, pothiBaniFormat, pothiBaniPrimaryBaniID, pothiBaniIsActiveBaniFormat, pothiBaniOrder, " +
                "pothiBaniVisibility, "+pothiShabadEntryTable+"._id AS pothiViewEntryId," +
                " "+pothiShabadEntryTable+".shabadId, firstChars, searchedLine, pothiShabadOrder, " +
                "pothiSearchDataSource, shabadIndex, indexVersion, " +
                "shabadEntrylineId, lineId, lineNumber, " +
                "lineFirstChars, gurmukhiContents, punjabiTeekaShabadArth, punjabiTeekaBhavArth, " +
                "punjabiTranslation, faridkotTeeka, hindiTeekaShabadArth, " +
                "hindiTeekaBhavArth, hindiTranslation, engTranslation, engTranslitration, " +
                "angNumber, author, raag, vaarIndex, pauriIndex, kabitIndex, proseIndex, " +
                "dasamGranthCompositionTitle, pothiTagType, pothiLineVisibility " +
                "FROM " + pothiCompiledBanisTable + " JOIN " +
                pothiCompiledBanisOrderVisibilityTable + " ON (" + pothiCompiledBanisTable + ".pothiBaniPrimaryBaniID=" + pothiCompiledBanisOrderVisibilityTable + "._id) JOIN " +
                pothiShabadEntryTable + " ON (" + pothiCompiledBanisTable + "._id=" + pothiShabadEntryTable + ".baniId)" +
                " JOIN " + pothiLinesDetailsTable + " ON (" + pothiShabadEntryTable + "._id=" + pothiLinesDetailsTable + ".pothiShabadEntryId)";

        String query = "CREATE VIEW " + viewName + " AS " + pothiLineViewQuery;
        db.execSQL(query);
    }

    /**
     * Rather than migrating down, the tables are rebuilt at the target version through the
     * subclass's recreateTables.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTables(newVersion, getGurbaniSearcherSQLiteDatabase(db));
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Guards against a call with a non-increasing version, e.g. 5 to 5 or 6 to 5, where
        // nothing is done.
        if (oldVersion >= newVersion) {
            return;
        }
        Log.d("LineBookMarkDat...", "onUpgrade");
        GurbaniSearcherSQLiteDatabase pothiSQLiteDatabase = getGurbaniSearcherSQLiteDatabase(db);

        // A migration exception is not rethrown. recreateTables then runs in the same transaction,
        // and the transaction is still marked successful, so whatever both steps wrote is
        // committed.
        pothiSQLiteDatabase.beginTransaction();
        try {
            onUpgradeWithoutTransactions(pothiSQLiteDatabase, oldVersion, newVersion);
            pothiSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // upgrade failed, start over with fresh tables
            recreateTables(newVersion, pothiSQLiteDatabase);
            pothiSQLiteDatabase.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. An exception
            // thrown by recreateTables itself skips that call, so everything rolls back and the
            // exception propagates.
            pothiSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Merges banis from the temp tables into the live tables, then drops the temp tables and their
     * views. The temp names are the live names with tempTablesSuffix put in front. saveTables must
     * name all four live tables, or an exception is thrown before anything changes.
     */
    @Override
    public void restoreTempTablesDataToDb(GurbaniSearcherSQLiteDatabase db, String tempTablesSuffix, List<String> saveTables) {
        // Each recognised table sets one bit. For example, all four give 0x1|0x2|0x4|0x8 = 0xF,
        // while a list missing the lines table gives 0x7 and fails the check below. Unknown names
        // are ignored, and a duplicate name sets the same bit again.
        int tableFlag = 0;
        for (String table: saveTables) {
            if (table.equals(Tables.POTHI_COMPILED_BANIS_TABLE)) {
                tableFlag |= 0x0001;
            } else if (table.equals(Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE)) {
                tableFlag |= 0x0002;
            } else if (table.equals(Tables.POTHI_SHABAD_ENTRY_TABLE)) {
                tableFlag |= 0x0004;
            } else if (table.equals(Tables.POTHI_LINES_DETAILS_TABLE)) {
                tableFlag |= 0x0008;
            }
        }

        if (tableFlag != 0x000F) {
            throw new RuntimeException("Destination tables do not contain all tables");
        }

        // The live views are recreated first under fixed names, because the existing-bani lookup
        // below and execRegeneration both query pothi_shabads_view.
        String pothiLinesViewTempName = "pothi_shabad_line_view";
        createPothiCompiledBanisLineView(mNewVersion, db, pothiLinesViewTempName,
                Tables.POTHI_COMPILED_BANIS_TABLE, Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                Tables.POTHI_SHABAD_ENTRY_TABLE, Tables.POTHI_LINES_DETAILS_TABLE);

        String pothiShabadsViewTempName = "pothi_shabads_view";
        createPothiCompiledBanisShabadsView(mNewVersion, db, pothiShabadsViewTempName,
                Tables.POTHI_COMPILED_BANIS_TABLE, Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                Tables.POTHI_SHABAD_ENTRY_TABLE);

        // Triggers are rebuilt before the merge, so they are in place for the inserts it makes.
        recreateTriggers(mNewVersion, db);

        // Matching views over the temp tables, carrying the same prefix, let the backup be read
        // with the same queries used for live data.
        createPothiCompiledBanisLineView(mNewVersion, db, tempTablesSuffix+pothiLinesViewTempName,
                tempTablesSuffix+Tables.POTHI_COMPILED_BANIS_TABLE,
                tempTablesSuffix+Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                tempTablesSuffix+Tables.POTHI_SHABAD_ENTRY_TABLE,
                tempTablesSuffix+Tables.POTHI_LINES_DETAILS_TABLE);

        createPothiCompiledBanisShabadsView(mNewVersion, db, tempTablesSuffix+pothiShabadsViewTempName,
                tempTablesSuffix+Tables.POTHI_COMPILED_BANIS_TABLE,
                tempTablesSuffix+Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                tempTablesSuffix+Tables.POTHI_SHABAD_ENTRY_TABLE);

        CompiledBaniDatabaseManager compiledBaniDatabaseManager = new CompiledBaniDatabaseManager(mContext);

        // Only primary banis are taken from the backup. Their alternates are fetched per primary
        // in the loop below, so each alternate can be linked to the id its primary gets in the
        // live tables.
        List<PothiLightWeightBani> backupPrimaryBanis = compiledBaniDatabaseManager.getPothiCompiledBaniList(db,
                tempTablesSuffix+pothiShabadsViewTempName, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL_PRIMARY_BANIS);

        List<PothiLightWeightBani> allExistingBanis = compiledBaniDatabaseManager.getPothiCompiledBaniList(db, pothiShabadsViewTempName,
                CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL);

        // Two banis count as equal when display name, pre-canned flag and number of constituent
        // data sources all match. With equal names, a non-pre-canned bani sorts before a
        // pre-canned one, e.g. a user "Japji" comes before a pre-canned "Japji". After that, the
        // bani with fewer sources sorts first.
        Comparator<PothiLightWeightBani> lightBaniComparator = (lhs, rhs) -> {
            int result = lhs.getDisplayName().compareTo(rhs.getDisplayName());
            if (result == 0) {
                if (lhs.mIsPreCannedBani != rhs.mIsPreCannedBani){
                    return lhs.mIsPreCannedBani ? 1 : -1;
                }
                return (lhs.getConstituteDataSources().length - rhs.getConstituteDataSources().length);
            }

            return result;
        };

        // binarySearch below needs the list sorted by this same comparator, otherwise its result
        // is undefined.
        Collections.sort(allExistingBanis, lightBaniComparator);

        for (PothiLightWeightBani pothiLightWeightBani: backupPrimaryBanis) {
            // A negative index means no existing bani equals this one under the comparator, so it
            // is imported. A match on name, flag and source count skips it even if its shabads
            // differ.
            int searchIndex = Collections.binarySearch(allExistingBanis, pothiLightWeightBani, lightBaniComparator);
            // skip same banis
            if (searchIndex < 0) {
                // Loads the full bani, with its shabads and lines, from the temp entry and lines
                // tables.
                PothiBani backupPothiBani = compiledBaniDatabaseManager.getPothiCompiledBani(db, pothiLightWeightBani,
                        false, tempTablesSuffix+ Tables.POTHI_SHABAD_ENTRY_TABLE,
                        tempTablesSuffix+ Tables.POTHI_LINES_DETAILS_TABLE);

                // The primary id carried over from the backup is replaced before insert. Only the
                // alternates below are given the new live id.
                backupPothiBani.mPrimaryBaniId = "-1";

                // Alternates are imported only when result.first is true. result.second is then
                // used as their primary id.
                Pair<Boolean, Long> result = compiledBaniDatabaseManager.addPothiCompiledBaniInTransaction(db, backupPothiBani);
                if (result.first) {
                    // Alternates are looked up in the temp shabads view, using the id of the bani
                    // loaded from the backup.
                    List<PothiLightWeightBani> alternateBanis = compiledBaniDatabaseManager.getAlternateBanis(db,
                            backupPothiBani.getId(), tempTablesSuffix+pothiShabadsViewTempName);

                    for (PothiLightWeightBani lightWeightBani: alternateBanis) {
                        searchIndex = Collections.binarySearch(allExistingBanis, lightWeightBani, lightBaniComparator);

                        if (searchIndex < 0) {
                            PothiBani backupPothiAlternateBani = compiledBaniDatabaseManager.getPothiCompiledBani(db, lightWeightBani,
                                    false, tempTablesSuffix+Tables.POTHI_SHABAD_ENTRY_TABLE,
                                    tempTablesSuffix+Tables.POTHI_LINES_DETAILS_TABLE);

                            // Links the alternate to the id its primary received in the live
                            // tables. For example, a primary inserted as row 42 gives its
                            // alternates mPrimaryBaniId "42".
                            backupPothiAlternateBani.mPrimaryBaniId = result.second+"";

                            compiledBaniDatabaseManager.addPothiCompiledBaniInTransaction(db, backupPothiAlternateBani);
                        }
                    }
                }
            }
        }

        // The views over the temp tables are dropped first, then the four temp tables themselves.
        db.execSQL("DROP VIEW IF EXISTS "+tempTablesSuffix+pothiLinesViewTempName+";");
        db.execSQL("DROP VIEW IF EXISTS "+tempTablesSuffix+pothiShabadsViewTempName+";");
        db.execSQL("DROP TABLE IF EXISTS '" + tempTablesSuffix+Tables.POTHI_COMPILED_BANIS_TABLE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + tempTablesSuffix+Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + tempTablesSuffix+Tables.POTHI_SHABAD_ENTRY_TABLE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + tempTablesSuffix+Tables.POTHI_LINES_DETAILS_TABLE  + "'");
    }

    /**
     * Writes all four tables to the XML serializer, each with the current-version DDL as its
     * schema. The LinkedHashMap keeps insertion order, so DataBackupAgent receives banis,
     * order/visibility, shabad entries, then lines. The transaction keeps all four reads on one
     * database state.
     */
    public void backupDb(XmlSerializer serializer, long pfdLength) throws IOException {
        SQLiteDatabase productTemplateDatabase = getReadableDatabase();

        try {
            productTemplateDatabase.beginTransaction();

            Map<String, TableData> tableDataMap = new LinkedHashMap<>();
            tableDataMap.put(Tables.POTHI_COMPILED_BANIS_TABLE,
                    new TableData(Tables.POTHI_COMPILED_BANIS_TABLE).setSchema(getPothiCompiledBanisTableDDL(mNewVersion, Tables.POTHI_COMPILED_BANIS_TABLE)));

            tableDataMap.put(Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                    new TableData(Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE)
                            .setSchema(getPothiCompiledBaniOrderVisibilityTableDDL(mNewVersion, Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE)));

            tableDataMap.put(Tables.POTHI_SHABAD_ENTRY_TABLE,
                    new TableData(Tables.POTHI_SHABAD_ENTRY_TABLE)
                            .setSchema(getPothiShabadEntryTableDDL(mNewVersion, Tables.POTHI_SHABAD_ENTRY_TABLE)));

            tableDataMap.put(Tables.POTHI_LINES_DETAILS_TABLE,
                    new TableData(Tables.POTHI_LINES_DETAILS_TABLE)
                            .setSchema(getPothiLinesDetailsTableDDL(mNewVersion, Tables.POTHI_LINES_DETAILS_TABLE)));

            new DataBackupAsXML.DataBackupAgent().onBackup(getGurbaniSearcherSQLiteDatabase(productTemplateDatabase),
                    serializer, tableDataMap, getDatabaseName());

            productTemplateDatabase.setTransactionSuccessful();

        } finally {
            productTemplateDatabase.endTransaction();
        }

    }

    /**
     * Registers one metadata provider per table, restores rows from the parser, runs the
     * post-restore step, then rebuilds the banis. The caller must already hold a transaction on
     * db, which restoreDb provides.
     */
    void restoreDbInTransaction(XmlPullParser parser, int dbVersion, GurbaniSearcherSQLiteDatabase db,
                                DataRestoreFromXML.onDataRestoreListener dataRestoreListener) throws IOException, XmlPullParserException {
        DataRestoreFromXML.DatabaseRestorerAgent databaseRestorerAgent = new DataRestoreFromXML.DatabaseRestorerAgent(this);

        databaseRestorerAgent.addTableMetaProvider(Tables.POTHI_COMPILED_BANIS_TABLE, new DataRestoreFromXML.TableMetaProvider() {
            @Override
            public String getDDL(int dbVersion) {
                // dbVersion comes from the agent. A null DDL means the subclass defines no such
                // table for that version.
                String str = getPothiCompiledBanisTableDDL(dbVersion, Tables.POTHI_COMPILED_BANIS_TABLE);

                if (str == null) {
                    throw new IllegalArgumentException(Tables.POTHI_COMPILED_BANIS_TABLE + " is not supported in db version:"+ dbVersion);
                }

                return str;
            }

            @Override
            public DataType getColumnDataType(int dbVersion, String columnName) {
                // In all four providers, only _id is typed as INTEGER. Every other column,
                // including integer ones such as pothiBaniPrimaryBaniID or pothiTagType, is handed
                // over as TEXT.
                if (columnName.equals("_id")) {
                    return DataType.INTEGER;
                }

                return DataType.TEXT;
            }
        }, true);

        databaseRestorerAgent.addTableMetaProvider(Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, new DataRestoreFromXML.TableMetaProvider(){
            @Override
            public String getDDL(int dbVersion) {
                String str = getPothiCompiledBaniOrderVisibilityTableDDL(dbVersion, Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE);

                if (str == null) {
                    throw new IllegalArgumentException(Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE + " is not supported in db version:"+ dbVersion);
                }

                return str;
            }

            @Override
            public DataType getColumnDataType(int dbVersion, String columnName) {
                if (columnName.equals("_id")) {
                    return DataType.INTEGER;
                }

                return DataType.TEXT;
            }
        }, true);

        databaseRestorerAgent.addTableMetaProvider(Tables.POTHI_SHABAD_ENTRY_TABLE, new DataRestoreFromXML.TableMetaProvider(){
            @Override
            public String getDDL(int dbVersion) {
                String str = getPothiShabadEntryTableDDL(dbVersion, Tables.POTHI_SHABAD_ENTRY_TABLE);

                if (str == null) {
                    throw new IllegalArgumentException(Tables.POTHI_SHABAD_ENTRY_TABLE + " is not supported in db version:"+ dbVersion);
                }

                return str;
            }

            @Override
            public DataType getColumnDataType(int dbVersion, String columnName) {
                if (columnName.equals("_id")) {
                    return DataType.INTEGER;
                }

                return DataType.TEXT;
            }
        }, true);

        databaseRestorerAgent.addTableMetaProvider(Tables.POTHI_LINES_DETAILS_TABLE, new DataRestoreFromXML.TableMetaProvider(){
            @Override
            public String getDDL(int dbVersion) {
                String str = getPothiLinesDetailsTableDDL(dbVersion, Tables.POTHI_LINES_DETAILS_TABLE);

                if (str == null) {
                    throw new IllegalArgumentException(Tables.POTHI_LINES_DETAILS_TABLE + " is not supported in db version:"+ dbVersion);
                }

                return str;
            }

            @Override
            public DataType getColumnDataType(int dbVersion, String columnName) {
                if (columnName.equals("_id")) {
                    return DataType.INTEGER;
                }

                return DataType.TEXT;
            }
        }, true);

        // Rows are restored before the post-restore listener runs, and banis are regenerated last,
        // so they are rebuilt from the restored data.
        databaseRestorerAgent.onRestore(db, dbVersion, parser);
        databaseRestorerAgent.onPostRestore(db, dbVersion, dataRestoreListener);

        regenOutOfSyncBanis(db);
    }

    /**
     * Runs the whole restore, regeneration included, in one transaction on the writable database.
     * Any exception skips setTransactionSuccessful, so every restored row is rolled back.
     */
    public void restoreDb(XmlPullParser parser, int dbVersion, long pfdLength, DataRestoreFromXML.onDataRestoreListener dataRestoreListener) throws IOException, XmlPullParserException {
        SQLiteDatabase productTemplateDatabase = getWritableDatabase();
        try {
            productTemplateDatabase.beginTransaction();
            restoreDbInTransaction(parser, dbVersion, getGurbaniSearcherSQLiteDatabase(productTemplateDatabase), dataRestoreListener);
            productTemplateDatabase.setTransactionSuccessful();
        } finally {
            productTemplateDatabase.endTransaction();
        }
    }



    /**
     * Blocks the calling thread until any running regeneration for the same source ends, then runs
     * execRegeneration with the regenerating flag set.
     */
    private void regenBanisSync(GurbaniSearcherSQLiteDatabase db) throws InterruptedException {
        RegenerationManager.RegenerationSource regenerationSource = RegenerationManager.RegenerationSource.SUNDER_GUTKA_BANI;
        // Only the database file named pothi.db selects POTHI_BANI. Any other path, e.g. another
        // helper's file, keeps SUNDER_GUTKA_BANI.
        if (db.getPath().equals(mContext.getDatabasePath("pothi.db").getPath())) {
            regenerationSource = RegenerationManager.RegenerationSource.POTHI_BANI;
        }

        final RegenerationManager regenerationManager = RegenerationManager.of(regenerationSource);
        // Counted down either by the listener on FINISHED or directly when no regeneration is
        // running. The await below returns once either happens.
        final CountDownLatch latch = new CountDownLatch(1);

        // if a regeneration is already running, wait for it to finish; otherwise release the latch right away
        regenerationManager.conditionalAtomicExecute(event -> RegenerationManager.RegenerationEvent.REGENERATING == event,
                () -> regenerationManager.registerRegenerationEventListener(new RegenerationManager.RegenerationEventListener() {
                    @Override
                    public void onRegenerationEvent(RegenerationManager.RegenerationEvent event) {
                        // Removes itself on its first event, so the listener counts the latch down
                        // only once.
                        regenerationManager.unregisterRegenerationEventListener(this);
                        latch.countDown();
                    }
                }, RegenerationManager.RegenerationEvent.FINISHED), latch::countDown);


        latch.await();

        // The finally block clears the flag even if execRegeneration throws, so later callers
        // waiting on this source are not held.
        regenerationManager.setRegenerating(true);
        try {
            execRegeneration.accept(mContext, db);
        } finally {
            regenerationManager.setRegenerating(false);
        }
    }

    /**
     * An interrupt while waiting is swallowed. Regeneration is skipped and the restore still
     * completes.
     */
    private void regenOutOfSyncBanis(final GurbaniSearcherSQLiteDatabase db) {
        try {
            regenBanisSync(db);
        } catch (InterruptedException ignored) {
        }
    }


    /**
     * Converts between the int stored in pothiSearchDataSource and DataSource, delegating to
     * DataSource in both directions.
     */
    static DataSource getPothiShabadEntryDataSource(int dataSource) {
        return DataSource.getDataSource(dataSource);
    }

    static int getPothiShabadEntryDataSource(DataSource dataSource) {
        return dataSource.getDataSource();
    }

    /**
     * Maps the pothiTagType column code to a tag: 0 NONE, 1 H1, 2 H2, 3 H3. Any other code, e.g.
     * 4, throws a RuntimeException.
     */
    static FormattedLine.TagType getTagTypeForPothiLine(int tagType) {
        switch (tagType) {
            case 0:
                return FormattedLine.TagType.NONE;
            case 1:
                return FormattedLine.TagType.H1;
            case 2:
                return FormattedLine.TagType.H2;
            case 3:
                return FormattedLine.TagType.H3;
            default:
                throw new RuntimeException("TagType corresponding to "+tagType+" is not supported");
        }
    }

    /**
     * Inverse of the method above, so a tag written with this method reads back unchanged. A
     * TagType outside these four throws.
     */
    static int getTagTypeForPothiLine(FormattedLine.TagType tagType) {
        switch (tagType) {
            case NONE:
                return 0;
            case H1:
                return 1;
            case H2:
                return 2;
            case H3:
                return 3;
            default:
                throw new RuntimeException("TagType corresponding to "+tagType+" is not supported");
        }
    }
}
