package com.search.gurbani.database.exchange;

import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;

import java.util.List;

/**
 * Holds what the backup and restore of the app's databases share.
 */
public class DataBackupRestoreConstants {

    /**
     * Implemented by each database helper whose data DataRestoreFromXML restores through
     * DataRestoreFromXML.DatabaseRestorerAgent.
     */
    public interface DatabaseBackupRestoreHelper {
    /**
     * Used for schema changes that have to run outside a transaction.
     */
    void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Copies rows from temporary tables back into tableName during restore.
     */
    void restoreTempTablesDataToDb(GurbaniSearcherSQLiteDatabase db, String tableName, List<String> _temp_tablenames);
    }
}
