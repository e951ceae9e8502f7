package com.search.gurbani.database.exchange;

import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;

import java.util.List;

public interface DataBackupRestoreConstants$DatabaseBackupRestoreHelper {
    /**
     * Used for schema changes that have to run outside a transaction.
     */
    void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Copies rows from temporary tables back into tableName during restore.
     */
    void restoreTempTablesDataToDb(GurbaniSearcherSQLiteDatabase db, String tableName, List<String> _temp_tablenames);
}
