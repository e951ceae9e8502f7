/*
 * Reads and writes compiled banis, which are ordered collections of shabad entries and their
 * lines, pre-canned or added by the user, through a GurbaniSearcherSQLiteDatabase. Light-weight
 * banis are built from pothi_shabads_view, which can return several rows per bani; rows with the
 * same _id are folded into one object, and each row adds its data source and can mark the bani out
 * of sync against the index version the app holds for that source. A full PothiBani runs a second
 * query per shabad entry to load its lines. Order and visibility are kept in a separate table
 * keyed by the primary bani id, so alternative formats share them with their primary, and
 * navigation and reordering work through that table. Public writers open a transaction, call the
 * InTransaction helpers, commit only when they report success, and then call
 * BackupManager.dataChanged.
 */
package com.search.gurbani.database;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.search.gurbani.DataSource;
import com.search.gurbani.Pair;
import com.search.gurbani.Version;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.lucene.PothiLine;
import com.search.gurbani.ui.BaniFlavour;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Handles operations on tables related to Compiled Banis.
 * Exposes fetching, adding, updating & deleting all compiled Banis.
 *
 */
public class CompiledBaniDatabaseManager {

    /**
     * Each constant picks one WHERE clause in getPothiCompiledBaniList, or a raw query for
     * ALL_PRIMARY_BANIS_FOLLOWED_BY_ALTERNATIVE_BANIS. ALL has no branch of its own and falls
     * through to the unfiltered default query, as does a null type.
     */
    public enum PothiCompiledBaniType {
      /**
       * Banis fetched corresponds to All banis from DB
       */
    	ALL,
        /**
         * Banis fetched are sorted by Bani order, with the primary Bani placed ahead of its alternative Banis
         */
        ALL_PRIMARY_BANIS_FOLLOWED_BY_ALTERNATIVE_BANIS,
        /**
         * Banis fetched are all Primary banis
         */
        ALL_PRIMARY_BANIS,
        /**
         * Banis fetched correspond to all pre-canned banis
         */
        ALL_PRE_CANNED_BANIS,
        /**
         * Banis fetched correspond to mPrimaryBaniId.equals(_id) for pre-canned banis(all pre-canned primary Banis)
         */
        ALL_PRE_CANNED_PRIMARY_BANIS,
        /**
         * Banis fetched correspond to !mPrimaryBaniId.equals(_id) for pre-canned banis(all pre-canned alternative Banis)
         */
        ALL_PRE_CANNED_ALTERNATIVE_BANIS,
        /**
         * Banis fetched are all custom Banis(i.e. add by user)
         */
        ALL_CUSTOM_BANIS,
        /**
         * Banis fetched are all Custom primary banis
         */
        ALL_CUSTOM_PRIMARY_BANIS,
        /**
         * Banis fetched are all Custom alternative banis
         */
        ALL_CUSTOM_ALTERNATIVE_BANIS,
        /**
         * Banis fetched are every row whose pothiBaniVisibility is 1, pre-canned and custom alike,
         * with no test on primary id or active format.
         */
        VISIBLE_ALL_BANIS,
        /**
         * Banis fetched corresponds to visible pre-canned primary Banis
         */
        VISIBLE_PRE_CANNED_PRIMARY_BANIS,
        /**
         * Banis fetched corresponds to visible pre-canned Active Format Banis
         */
        VISIBLE_PRE_CANNED_ACTIVE_FORMAT_BANIS,
        /**
         * Banis fetched corresponds to visible custom Banis
         */
        VISIBLE_CUSTOM_BANIS,
        /**
         * Banis fetched corresponds to hidden custom Banis
         */
        HIDDEN_CUSTOM_BANIS
    }

    /**
     * Used to read the index version for each data source through Version and, in deletePothiBani,
     * to reach the application object that owns the line bookmark database.
     */
    private final Context mContext;

    /**
     * Told through dataChanged whenever a write method reaches its success path, so the platform
     * backup service knows the stored banis changed.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final BackupManager mBackupManager;

    public CompiledBaniDatabaseManager(final Context context) {
        mBackupManager = new BackupManager(context);
        mContext = context;
    }

    /**
     * Returns the pothiBaniPrimaryBaniID of the compiled banis row with this _id, or null when no
     * row has that id. A primary bani stores its own id in that column, so for a primary the
     * result equals the input.
     */
    public String getPrimaryBaniId(final GurbaniSearcherSQLiteDatabase db, final String baniId) {
        final String query = "SELECT * FROM " + AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE +
                " WHERE " + BaseColumns._ID + " =?";
        Cursor cursor = null;
        String primaryBaniId = null;

        try {
            cursor = db.rawQuery(query,
                    new String[]{baniId});
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                primaryBaniId = cursor.getString(cursor.getColumnIndexOrThrow(
                                        "pothiBaniPrimaryBaniID"));
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
            // because a column is missing.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return primaryBaniId;
    }

    /**
     * Maps any bani, primary or alternative, to the light-weight form of its primary in two
     * lookups: the primary id from the compiled banis table, then that bani from
     * pothi_shabads_view. It never returns null; a failure in either step ends in a
     * NullPointerException that names the requested id.
     */
    public PothiLightWeightBani getPrimaryBani(final GurbaniSearcherSQLiteDatabase db, final String baniId) {
        final String primaryBaniId = getPrimaryBaniId(db, baniId);
        if (primaryBaniId != null) {
            // This lookup reads the view, so a primary whose table row exists but which has no
            // rows in pothi_shabads_view still counts as not found.
            final PothiLightWeightBani primaryBani = getPothiCompiledLightWeightBani(db, primaryBaniId);
            if (primaryBani != null) {
                return primaryBani;
            }
        }
        throw new NullPointerException("Bani with id:" + baniId + " not found");
    }

    /**
     * Builds a light-weight object for each bani in the group of primaryBaniId and leaves out the
     * primary itself. The list follows the query's sort, by pothiBaniFormat and then by shabad
     * order. Each object starts with an empty display name, which is then overwritten from
     * pothiBaniDisplayName.
     */
    public ArrayList<PothiLightWeightBani> getAlternateBanis(final GurbaniSearcherSQLiteDatabase db, final String primaryBaniId,
                                                             final String shabadsTable) {
        final ArrayList<PothiLightWeightBani> alternateBanis = new ArrayList<>();
        Cursor cursor = null;
        String baniId = "";
        String primary;
        PothiLightWeightBani alternateBani = null;
        DataSource dataSource;
        String indexVersion;

        try {
            // Because this query is distinct and grouped by the Bani id, it
            // returns one row per Bani in the group.
            cursor = db.query(true,
                    shabadsTable, null,
                    "pothiBaniPrimaryBaniID" + " =? ",
                    new String[]{primaryBaniId},
                    BaseColumns._ID, null,
                    "pothiBaniFormat" + " ASC, " +
                            "pothiShabadOrder" + " ASC",
                            null);

            while (cursor.moveToNext()) {
                baniId = cursor.getString(cursor.getColumnIndexOrThrow(
                                        BaseColumns._ID));
                // The primary carries its own id as pothiBaniPrimaryBaniID, so it matches the
                // WHERE clause and has to be dropped here. contentEquals compares the text of the
                // two ids, not the String references.
                if (baniId.contentEquals(primaryBaniId)) {
                    continue;
                }

                primary = cursor.getString(cursor.getColumnIndexOrThrow(
                                            "pothiBaniPrimaryBaniID"));
                alternateBani = new PothiLightWeightBani(baniId, primary, "");
                alternateBani.mDisplayTitle = cursor.getString(cursor.getColumnIndexOrThrow(
                        "pothiBaniDisplayName"));
                alternateBani.mOrder = cursor.getInt(cursor.getColumnIndexOrThrow(
                            "pothiBaniOrder"));
                alternateBani.mIsVisible = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "pothiBaniVisibility")) == 1;
                alternateBani.mIsPreCannedBani = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "pothiBaniIsPreCanned")) != 0;
                alternateBani.mIsActiveBaniFormat = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "pothiBaniIsActiveBaniFormat")) != 0;
                // The stored format string is turned back into a BaniFormat;
                // addPothiCompiledBaniInTransaction writes it through getPothiBaniFormat.
                alternateBani.mFormat = BaniFlavour.BaniFormat.getBaniFormatfromDBString(
                        cursor.getString(cursor.getColumnIndexOrThrow(
                                "pothiBaniFormat")));
                // The object is added before its data source and sync state are set. The list
                // holds the same reference, so those later changes still appear in the result.
                alternateBanis.add(alternateBani);
                dataSource = AbstractPothiDatabaseHelper.getPothiShabadEntryDataSource
                        (cursor.getInt(cursor.getColumnIndexOrThrow("pothiSearchDataSource")));
                alternateBani.appendDataSource(dataSource);

                // indexVersion is stored as text and parsed as a float. It is compared with what
                // Version.getApplicationPreferenceIndexVersion returns for the same data source: a
                // stored "3.0" against 3.1 makes Float.compare non-zero and marks the bani out of
                // sync.
                indexVersion = cursor.getString(cursor.getColumnIndexOrThrow("indexVersion"));
                final Float clientIndexVersion = Version.getApplicationPreferenceIndexVersion(mContext, dataSource);
                alternateBani.mIsOutOfSync = alternateBani.mIsOutOfSync | (Float.compare(Float.parseFloat(indexVersion), clientIndexVersion) != 0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return alternateBanis;
    }

    /**
     * Reads alternatives from pothi_shabads_view. The three-argument form accepts any table or
     * view that has the same columns.
     */
    public ArrayList<PothiLightWeightBani> getAlternateBanis(
            final GurbaniSearcherSQLiteDatabase db, final String primaryBaniId) {
        return getAlternateBanis(db, primaryBaniId,
                "pothi_shabads_view");
    }

    /**
     * Returns the bani shown before currentBani in the user's order, or null when none comes
     * earlier. Orders are stored per primary, so the current bani is first mapped to its primary
     * and that primary's pothiBaniOrder is read. An alternative therefore moves through the list
     * exactly as its primary does.
     */
    public PothiLightWeightBani getPrevBani(
            final GurbaniSearcherSQLiteDatabase db, final boolean showHiddenBanis, final PothiLightWeightBani currentBani) {
        // If either lookup finds nothing the flag is -1; with non-negative stored orders nothing
        // is below -1, so the result is null.
        final int currentBaniFlag = getOrderFlagForBani(db, getPrimaryBaniId(db, currentBani.getId()));
        Cursor cursor = null;
        PothiLightWeightBani prevBani = null;
        try {
            // With showHiddenBanis false, only rows whose visibility is 1 are candidates, so
            // hidden banis are skipped over rather than returned.
            if (showHiddenBanis) {
                cursor = db.query(
                    AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                    null,
                     "pothiBaniOrder" + "< ?",
                     new String[]{currentBaniFlag + ""},
                     null, null, "pothiBaniOrder" + " ASC");
            } else {
                cursor = db.query(
                    AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                    null,
                     "pothiBaniOrder" + "< ?" + " AND " +
                            "pothiBaniVisibility" + " =? ",
                    new String[]{currentBaniFlag + "", "1"},
                    null, null, "pothiBaniOrder" + " ASC");
            }

            // Rows are sorted ascending, so the last row has the largest order still below the
            // current one: with orders 0, 3 and 5 and a current order of 5, moveToLast lands on 3.
            if (cursor.moveToLast()) {
                // The _id from the order table goes through getPrimaryBaniId again before loading,
                // so the result is the primary of whatever group that row names.
                final String primaryBaniId = getPrimaryBaniId(db, cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                BaseColumns._ID)));
                prevBani = getPothiCompiledLightWeightBani(db, primaryBaniId);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return prevBani;
    }

    /**
     * Mirrors getPrevBani. It takes the smallest pothiBaniOrder above the current primary's, loads
     * that primary, and returns null when the current bani is last.
     */
    public PothiLightWeightBani getNextBani(
            final GurbaniSearcherSQLiteDatabase db, final boolean showHiddenBanis, final PothiLightWeightBani currentBani) {
        // An unknown bani gives -1 here. Every non-negative stored order is then greater, so the
        // first bani in the list is returned.
        final int currentBaniFlag = getOrderFlagForBani(db, getPrimaryBaniId(db, currentBani.getId()));
        Cursor cursor = null;

        PothiLightWeightBani nextBani = null;

        try {
            if (showHiddenBanis) {
                cursor = db.query(
                    AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, null,
                    "pothiBaniOrder" + "> ?",
                    new String[]{currentBaniFlag + ""},
                    null, null,
                    "pothiBaniOrder" + " ASC");
            } else {
                cursor = db.query(
                     AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                    null,
                    "pothiBaniOrder" + "> ?" + " AND " +
                        "pothiBaniVisibility" + " =? ",
                    new String[]{currentBaniFlag + "", "1"},
                    null, null, "pothiBaniOrder" + " ASC");
            }

            // The ascending sort makes the first row the nearest following bani: with orders 0, 3
            // and 5 and a current order of 0, this picks 3.
            if (cursor.moveToNext()) {
                final String primaryBaniId = getPrimaryBaniId(db, cursor.getString(
                                             cursor.getColumnIndexOrThrow(BaseColumns._ID)));
                nextBani = getPothiCompiledLightWeightBani(db, primaryBaniId);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return nextBani;
    }

    /**
     * Returns the _id of the group member whose pothiBaniIsActiveBaniFormat is 1, which is the
     * format to open for this primary. Returns null when no member is flagged. If several rows
     * were flagged, the row SQLite returns first is used.
     */
    public String getBaniToOpen(GurbaniSearcherSQLiteDatabase db, String primaryBaniId) {
        Cursor cursor = null;
        String baniId = null;

        try {
            String query = "SELECT * FROM " +
                    AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE
                    + " WHERE " + "pothiBaniPrimaryBaniID"
                    + " = ? AND " + "pothiBaniIsActiveBaniFormat" +
                    " = ?";
            cursor = db.rawQuery(query,
                    new String[]{primaryBaniId, "1"});
            if (cursor.moveToNext()) {
                baniId = cursor.getString(cursor.getColumnIndexOrThrow(
                        BaseColumns._ID));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return baniId;
    }

    /**
     * Makes formatBaniId the active format of its primary's group in one transaction. The first
     * update sets the flag on the chosen row, and the second clears it on every other row of the
     * group that still has it. If formatBaniId is not in the group, the first update changes
     * nothing and the second clears the flag from all members.
     */
    public boolean setOrUpdateBaniToOpen(final GurbaniSearcherSQLiteDatabase writableDatabase,
                                         final String primaryBaniId, final String formatBaniId) {
        writableDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(
                "pothiBaniIsActiveBaniFormat", 1);
            writableDatabase.update(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE,
                    values,
                    "pothiBaniPrimaryBaniID" + "=?" + " AND " +
                        BaseColumns._ID + "=?",
                new String[]{primaryBaniId, formatBaniId});

            values.clear();
            values.put(
                "pothiBaniIsActiveBaniFormat", 0);
            // Restricting this update to rows that currently hold 1 leaves rows that are already 0
            // untouched.
            writableDatabase.update(
                AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE, values,
                "pothiBaniPrimaryBaniID" + "=?" + " AND " +
                        BaseColumns._ID + "!=?" + " AND " +
                        "pothiBaniIsActiveBaniFormat" + "=?",
                new String[]{primaryBaniId, formatBaniId, "1"});

            // Both updates become permanent together when endTransaction runs in finally after the
            // transaction is marked successful.
            mBackupManager.dataChanged();
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }

        return false;
    }

    /**
     * the method is intended to be used during order update
     * and insert(add) bani
     * @param db database
     * @param id which needs to get updated using passed flag
     * @param flag which needs to be updated for passed id of bani
     * @return true if flag for bani order is updated successfully
     */
    private boolean setOrUpdateOrderFlagForBaniInTransaction(final GurbaniSearcherSQLiteDatabase db,
                                                             final String id, final int flag) {
        // Works as an upsert on the order/visibility table: it tries an update by _id first and
        // inserts only when no row changed. The result is false only when that insert fails. The
        // caller must already have a transaction open.
        boolean updatedFlag = true;
        ContentValues values = new ContentValues();
        values.put("pothiBaniOrder", flag);

        if (db.update(
            AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
            values, BaseColumns._ID + "=?", new String[]{id}) <= 0) {
            //If no rows got updated, let's try to add the given id and the flag
            values.put(BaseColumns._ID, id);
            values.put("pothiBaniOrder", flag);
            // A bani that first gets an order through reordering is made visible by default.
            values.put("pothiBaniVisibility", 1);

            if (db.insert(
                AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                values) == -1) {
                updatedFlag = false;
            }
        }

        return updatedFlag;
    }

    /**
     * Returns the pothiBaniOrder stored for baniId in the order/visibility table, or -1 when that
     * table has no row for the id.
     */
    private int getOrderFlagForBani(final GurbaniSearcherSQLiteDatabase readableDatabase, final String baniId) {
        Cursor cursor = null;
        int currentFlag = -1;

        try {
            String[] projection = new String[]{BaseColumns._ID,
                                               "pothiBaniOrder"};
            String query = BaseColumns._ID + " = ?";
            String[] queryParams = new String[]{baniId};
            cursor = readableDatabase.query(
                AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                projection, query, queryParams, null, null, null);

            if (cursor.moveToNext()) {
                currentFlag = cursor.getInt(cursor.getColumnIndexOrThrow(
                                        "pothiBaniOrder"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return currentFlag;
    }

    /**
     * Saves a drag-and-drop move within baniList. The list must already be in its new order. Only
     * positions from the smaller to the larger of fromIndex and toIndex, both ends included, are
     * rewritten, and each bani there gets its list index as pothiBaniOrder. Moving an item from 5
     * to 2 rewrites positions 2, 3, 4 and 5; the others keep their stored orders.
     */
    public void saveOrder(final GurbaniSearcherSQLiteDatabase db,
                          final List<? extends PothiLightWeightBani> baniList,
                          final int fromIndex, final int toIndex) {
        int startFromIndex = Math.min(fromIndex, toIndex);
        final int endBeforeIndex = Math.max(fromIndex, toIndex);
        boolean updateComplete = true;
        // A span that reaches past the end of the list is ignored, and nothing is written.
        if (endBeforeIndex < baniList.size()) {
            //All checks pass
            db.beginTransaction();
            try {
                // The loop stops at the first failed upsert. The transaction is then never marked
                // successful, so every order written during this call is rolled back.
                while (updateComplete && startFromIndex <= endBeforeIndex) {
                    updateComplete = setOrUpdateOrderFlagForBaniInTransaction(
                            db, baniList.get(startFromIndex).getId(), startFromIndex);
                    startFromIndex++;
                }

                if (updateComplete) {
                    db.setTransactionSuccessful();
                    mBackupManager.dataChanged();
                }
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads the list from pothi_shabads_view.
     */
    public List<PothiLightWeightBani> getPothiCompiledBaniList(GurbaniSearcherSQLiteDatabase db,
                                             PothiCompiledBaniType type) {
    	return getPothiCompiledBaniList(db, "pothi_shabads_view", type);
    }

    /**
     * Returns one PothiLightWeightBani per bani selected by type, sorted by pothiBaniOrder and
     * then by display name. The query can yield several rows per bani in shabad order. The loop
     * folds consecutive rows with the same _id into one object and collects each row's data source
     * and sync state.
     */
    public List<PothiLightWeightBani> getPothiCompiledBaniList(GurbaniSearcherSQLiteDatabase db,
                                             final String shabadsTable,
                                             PothiCompiledBaniType type) {
        Cursor cursor = null;
        // bani starts as null, so the first row always creates an object. From then on it holds
        // the bani whose rows are being folded.
        String baniId = "";
        String baniDisplayTitle;
        String primary;
        PothiLightWeightBani bani = null;
        DataSource dataSource;
        String indexVersion;
        final ArrayList<PothiLightWeightBani> compiledBaniList = new ArrayList<>();
        try {
            // The branches differ only in their WHERE clause, and all but one share this ORDER BY.
            // The sort keeps a bani's rows next to each other as long as no two banis share both
            // order and display name, and the folding loop depends on that.
            if (PothiCompiledBaniType.ALL_CUSTOM_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniIsPreCanned" + " =? ",
                        new String[]{"0"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.VISIBLE_CUSTOM_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniVisibility" + " =? AND "
                                + "pothiBaniIsPreCanned"
                                + " =? ",
                        new String[]{"1", "0"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.VISIBLE_PRE_CANNED_PRIMARY_BANIS == type) {
                // A primary is recognised by pothiBaniPrimaryBaniID equal to its own _id. That
                // comparison is written directly into the SQL, so no argument is bound for it.
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniVisibility" + " =? AND "
                                + "pothiBaniIsPreCanned"
                                + " =? AND "
                                + "pothiBaniPrimaryBaniID" + "="
                                + BaseColumns._ID,
                        new String[]{"1", "1"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.VISIBLE_PRE_CANNED_ACTIVE_FORMAT_BANIS == type) {
                // Keeps only visible pre-canned rows whose format is flagged active, so each group
                // appears through the format chosen with setOrUpdateBaniToOpen.
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniVisibility" + " =? AND "
                                + "pothiBaniIsPreCanned"
                                + " =? AND "
                                + "pothiBaniIsActiveBaniFormat"
                                + " =? ",
                        new String[]{"1", "1", "1"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.ALL_PRE_CANNED_BANIS == type) {
                // The test is != 0 rather than = 1, so any non-zero value counts as pre-canned,
                // the same way mIsPreCannedBani is read in the loop below.
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniIsPreCanned" + " !=? ",
                        new String[]{"0"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.ALL_PRE_CANNED_PRIMARY_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniIsPreCanned" + " =? AND "
                                + "pothiBaniPrimaryBaniID" + "="
                                + BaseColumns._ID,
                        new String[]{"1"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.ALL_PRE_CANNED_ALTERNATIVE_BANIS == type) {
                // Alternatives are rows whose primary id points at a bani other than themselves.
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniIsPreCanned" + " =? AND "
                                + "pothiBaniPrimaryBaniID" + "!="
                                + BaseColumns._ID,
                        new String[]{"1"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.ALL_CUSTOM_PRIMARY_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniIsPreCanned" + " =? AND "
                                + "pothiBaniPrimaryBaniID" + "="
                                + BaseColumns._ID,
                        new String[]{"0"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.ALL_CUSTOM_ALTERNATIVE_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniIsPreCanned" + " =? AND "
                                + "pothiBaniPrimaryBaniID" + "!="
                                + BaseColumns._ID,
                        new String[]{"0"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.HIDDEN_CUSTOM_BANIS == type) {
                // Hidden means a visibility of exactly 0. A value other than 0 or 1 would fall in
                // neither the visible list nor the hidden one.
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniVisibility" + " =? AND "
                                + "pothiBaniIsPreCanned"
                                + " =? ",
                        new String[]{"0", "0"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.ALL_PRIMARY_BANIS_FOLLOWED_BY_ALTERNATIVE_BANIS == type) {
                // The computed column isPrimaryBani is 1 for a primary and 0 otherwise. Sorting it
                // DESC straight after pothiBaniOrder puts a primary ahead of any alternatives with
                // the same order value: a primary and two alternatives all at order 4 come out
                // primary first.
                String query = "SELECT *, " + "pothiBaniPrimaryBaniID" + "="
                                + BaseColumns._ID + " AS isPrimaryBani FROM " + shabadsTable
                                + " ORDER BY "
                                + "pothiBaniOrder" + " ASC, "
                                + "isPrimaryBani" + " DESC, "
                                + "pothiBaniDisplayName" + " ASC, "
                                + "pothiShabadOrder" + " ASC";
                // The raw query has no bound arguments; every value it uses is a column name.
                cursor = db.rawQuery(query, null);
            } else if (PothiCompiledBaniType.ALL_PRIMARY_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniPrimaryBaniID" + "="
                                + BaseColumns._ID,
                        null,
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else if (PothiCompiledBaniType.VISIBLE_ALL_BANIS == type) {
                cursor = db.query(
                        shabadsTable,
                        null,
                        "pothiBaniVisibility" + " =? ",
                        new String[]{"1"},
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName"
                                + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            } else {
                // This default branch serves ALL and any type without a branch above, and returns
                // every row unfiltered.
                cursor = db.query(shabadsTable,
                        null,
                        null,
                        null,
                        null, null,
                        "pothiBaniOrder"
                                + " ASC, "
                                + "pothiBaniDisplayName" + " ASC, "
                                + "pothiShabadOrder" + " ASC");
            }

            while (cursor.moveToNext()) {
            	baniId = cursor.getString(cursor.getColumnIndexOrThrow(
                            BaseColumns._ID));
            	primary = cursor.getString(cursor.getColumnIndexOrThrow(
                            "pothiBaniPrimaryBaniID"));
            	baniDisplayTitle = cursor.getString(cursor.getColumnIndexOrThrow(
                                   "pothiBaniDisplayName"));
                // A new object starts only when _id differs from the previous row's. Later rows of
                // the same bani only add a data source and may set the out-of-sync flag.
                if (bani == null || !bani.getId().contentEquals(baniId)) {
                    bani = new PothiLightWeightBani(baniId, primary, baniDisplayTitle);
                    bani.mOrder = cursor.getInt(cursor.getColumnIndexOrThrow(
                                        "pothiBaniOrder"));
                    bani.mIsVisible = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "pothiBaniVisibility")) == 1;
                    bani.mIsPreCannedBani = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "pothiBaniIsPreCanned")) != 0;
                    bani.mIsActiveBaniFormat = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "pothiBaniIsActiveBaniFormat")) != 0;
                    bani.mFormat = BaniFlavour.BaniFormat.getBaniFormatfromDBString(
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    "pothiBaniFormat")));
                    // The object goes into the list when it is created. Later rows change that
                    // same object, so the list entry stays current.
                    compiledBaniList.add(bani);
                }

                //add shabad data source
                dataSource = AbstractPothiDatabaseHelper.getPothiShabadEntryDataSource
                        (cursor.getInt(cursor.getColumnIndexOrThrow("pothiSearchDataSource")));
                bani.appendDataSource(dataSource);

                //check if Bani is out of sync
                indexVersion = cursor.getString(cursor.getColumnIndexOrThrow("indexVersion"));
                final Float clientIndexVersion = Version.getApplicationPreferenceIndexVersion(mContext, dataSource);
                // The OR keeps the flag set once any row differs: if the first two rows match the
                // client version but the third does not, the bani is still out of sync.
                bani.mIsOutOfSync = bani.mIsOutOfSync | (Float.compare(Float.parseFloat(indexVersion), clientIndexVersion) != 0);
    
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return compiledBaniList;
    }

    /**
     * Loads one bani from shabadsTable and folds all its rows into a single object in shabad
     * order. Returns null when the table has no rows for baniId; getPrimaryBani turns that null
     * into an exception, and getPrevBani and getNextBani pass it on to their callers.
     */
    public PothiLightWeightBani getPothiCompiledLightWeightBani(final GurbaniSearcherSQLiteDatabase db,
                                                      final String baniId, String shabadsTable) {
        Cursor cursor = null;
        PothiLightWeightBani bani = null;
        DataSource dataSource;
        String indexVersion;
        try {
            cursor = db.query(shabadsTable,
                    null,
                    BaseColumns._ID + " =? ",
                    new String[]{baniId},
                    null, null,
                    "pothiShabadOrder" + " ASC");
            boolean fetchedOnce = false;
            while (cursor.moveToNext()) {
                // Bani-level columns repeat on every row, so they are read from the first row
                // only. Later rows supply only their data source and index version.
                if (!fetchedOnce) {
                    //Once we fetched this bani schema we need not fetch it again
                    bani = new PothiLightWeightBani(baniId, cursor.getString(
                                        cursor.getColumnIndexOrThrow(
                                                "pothiBaniPrimaryBaniID")),
                                        cursor.getString(cursor.getColumnIndexOrThrow(
                                                "pothiBaniDisplayName")));
                    bani.mOrder = cursor.getInt(cursor.getColumnIndexOrThrow(
                                        "pothiBaniOrder"));
                    bani.mIsVisible = cursor.getInt(cursor.getColumnIndexOrThrow(
                                           "pothiBaniVisibility")) == 1;
                    bani.mIsPreCannedBani = cursor.getInt(cursor.getColumnIndexOrThrow(
                                            "pothiBaniIsPreCanned")) != 0;
                    bani.mIsActiveBaniFormat = cursor.getInt(cursor.getColumnIndexOrThrow(
                                               "pothiBaniIsActiveBaniFormat")) != 0;
                    bani.mFormat = BaniFlavour.BaniFormat.getBaniFormatfromDBString(
                                                cursor.getString(cursor.getColumnIndexOrThrow(
                                                        "pothiBaniFormat")));
                    fetchedOnce = true;
                }

                //add shabad data source
                dataSource = AbstractPothiDatabaseHelper.getPothiShabadEntryDataSource
                                (cursor.getInt(cursor.getColumnIndexOrThrow("pothiSearchDataSource")));
                // bani is already set at this point, because the first pass through the loop
                // created it.
                bani.appendDataSource(dataSource);

                //check if Bani is out of sync
                indexVersion = cursor.getString(cursor.getColumnIndexOrThrow("indexVersion"));
                final Float clientIndexVersion = Version.getApplicationPreferenceIndexVersion(mContext, dataSource);
                bani.mIsOutOfSync = bani.mIsOutOfSync | Float.compare(Float.parseFloat(indexVersion), clientIndexVersion) != 0;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bani;
    }

    /**
     * Reads the bani from pothi_shabads_view.
     */
    public PothiLightWeightBani getPothiCompiledLightWeightBani(final GurbaniSearcherSQLiteDatabase db,
                                                      final String baniId) {
        return getPothiCompiledLightWeightBani(db, baniId,
                "pothi_shabads_view");
    }

    /**
     * Builds the full bani, with its shabad entries and lines, from the shabad entry table and the
     * line details table. bani must not be null, because its fields are copied before any query
     * runs.
     */
    public PothiBani getPothiCompiledBani(GurbaniSearcherSQLiteDatabase db,
                                                      final PothiLightWeightBani bani,
                                                      boolean showVisibleLinesOnly) {
        return getPothiCompiledBani(db, bani, showVisibleLinesOnly,
                AbstractPothiDatabaseHelper.Tables.POTHI_SHABAD_ENTRY_TABLE,
                AbstractPothiDatabaseHelper.Tables.POTHI_LINES_DETAILS_TABLE);
    }

    @SuppressWarnings("ConstantConditions")
    PothiBani getPothiCompiledBani(GurbaniSearcherSQLiteDatabase db,
                                                      final PothiLightWeightBani bani,
                                                      boolean showVisibleLinesOnly,
                                                      String shabadsTable, String linesDetailsTable) {
        
        // Bani-level fields are taken from the light-weight object, not re-read from the database,
        // so the result carries whatever the caller passes in. The out-of-sync flag is not copied;
        // it is rebuilt from each shabad entry further down.
        final PothiBani fullCompiledBani = new PothiBani(bani.getId(), bani.mPrimaryBaniId, bani.mDisplayTitle);
	    fullCompiledBani.mOrder = bani.mOrder;
	    fullCompiledBani.mIsVisible = bani.mIsVisible;
        fullCompiledBani.mFormat = bani.mFormat;
        fullCompiledBani.mIsPreCannedBani = bani.mIsPreCannedBani;
        fullCompiledBani.mIsActiveBaniFormat = bani.mIsActiveBaniFormat;

        Cursor shabadCursor = null;
        Cursor lineCursor = null;

        PothiBani.PothiShabadEntry shabad = null;
        PothiLine pothiLine = null;
        
	    try {
	        // Shabad entries are selected by their baniId column and sorted by pothiShabadOrder,
	        // which gives the order in which the bani's shabads are shown.
	        shabadCursor = db.query(shabadsTable,
                    null,
                    "baniId" + " =? ",
                    new String[]{fullCompiledBani.getId()},
                    null, null, "pothiShabadOrder" + " ASC");

	        while (shabadCursor.moveToNext()) {
	            shabad = new PothiBani.PothiShabadEntry();
	            shabad.mPothiLightWeightShabadEntry = new PothiBani.PothiLightWeightShabadEntry();
	            shabad.mLines = new ArrayList<>();

	            shabad.mPothiLightWeightShabadEntry.mId = shabadCursor.getInt(
                                                       shabadCursor.getColumnIndexOrThrow(
                                                           BaseColumns._ID));
	            shabad.mPothiLightWeightShabadEntry.mShabadId = shabadCursor.getString(
                                                            shabadCursor.getColumnIndexOrThrow(
                                                                "shabadId"));
	            shabad.mPothiLightWeightShabadEntry.mShabadIndex = shabadCursor.getString(
                                                               shabadCursor.getColumnIndexOrThrow(
                                                                   "shabadIndex"));
	            shabad.mPothiLightWeightShabadEntry.mFirstCharacters = shabadCursor.getString(
                                                              shabadCursor.getColumnIndexOrThrow(
                                                                  "firstChars"));
	            shabad.mPothiLightWeightShabadEntry.mSearchedLine = shabadCursor.getString(
                                                                shabadCursor.getColumnIndexOrThrow(
                                                                    "searchedLine"));
	            shabad.mPothiLightWeightShabadEntry.mShabadOrder = shabadCursor.getInt(
                                                               shabadCursor.getColumnIndexOrThrow(
                                                                   "pothiShabadOrder"));
	            shabad.mPothiLightWeightShabadEntry.mDataSource = AbstractPothiDatabaseHelper.getPothiShabadEntryDataSource
	                                               (shabadCursor.getInt(shabadCursor.getColumnIndexOrThrow(
                                                                "pothiSearchDataSource")));
	            // Here the index version is read as a double and narrowed to float for the
	            // comparison, whereas the light-weight readers parse it from text.
	            shabad.mPothiLightWeightShabadEntry.mDataSourceIndexVersion =
                     shabadCursor.getDouble(
                         shabadCursor.getColumnIndexOrThrow(
                         "indexVersion"));
	            fullCompiledBani.mIsOutOfSync = fullCompiledBani.mIsOutOfSync |
                        Float.compare((float) shabad.mPothiLightWeightShabadEntry.mDataSourceIndexVersion,
                        Version.getApplicationPreferenceIndexVersion(mContext, shabad.mPothiLightWeightShabadEntry.mDataSource)) != 0;
	            // The inner try closes each shabad's line cursor before the next shabad opens a
	            // new one.
	            try {
	                // With showVisibleLinesOnly set, lines whose pothiLineVisibility is not 1 are
	                // left out of the shabad altogether.
	                if (showVisibleLinesOnly) {
	                    lineCursor = db.query(linesDetailsTable,
                                null,
                                "pothiShabadEntryId" +
                                        "=? AND " + "pothiLineVisibility" + "=?",
                                new String[]{shabad.mPothiLightWeightShabadEntry.mId +
                                "", "1"},
                                null, null, "lineId" + " ASC");
	                } else {
	                    lineCursor = db.query(linesDetailsTable,
                                null,
                                "pothiShabadEntryId" +
                                        " =? ",
                                new String[]{shabad.mPothiLightWeightShabadEntry.mId +
                                ""},
                                null, null, "lineId" + " ASC");
	                }

	                // Lines arrive in ascending lineId order. Each line gets the bani id as its
	                // group id and the lineage of its shabad's data source.
	                while (lineCursor.moveToNext()) {
	                    // The vishraam setting passed here comes from the shabad's data source
	                    // through haveVishraams, not from any column of the line.
	                    pothiLine = new PothiLine(lineCursor.getInt(
                                                  lineCursor.getColumnIndexOrThrow(
                                                      "lineId")),
                                              lineCursor.getString(
                                                  lineCursor.getColumnIndexOrThrow(
                                                      "gurmukhiContents")),
                                              lineCursor.getString(
                                                  lineCursor.getColumnIndexOrThrow(
                                                      "engTranslation")),
                                              shabad.mPothiLightWeightShabadEntry.mDataSource.
                                                    haveVishraams());
	                    pothiLine.setGroupId(fullCompiledBani.getId());
	                    pothiLine.setFirstChars(
                                lineCursor.getString(
                                    lineCursor.getColumnIndexOrThrow(
	                                "lineFirstChars")));
	                    // lineNumber is stored as an integer but kept on the line as text;
	                    // appending "" turns 12 into "12".
	                    pothiLine.setLineNumber(lineCursor.getInt(
                                lineCursor.getColumnIndexOrThrow(
                                "lineNumber")) +
                                "");
	                    pothiLine.setTagType(AbstractPothiDatabaseHelper.getTagTypeForPothiLine
	                             (lineCursor.getInt(
                                 lineCursor.getColumnIndexOrThrow(
                                 "pothiTagType"))));
                            
                        // getValue keeps SQL NULL separate from text in these optional columns.
                        // This matches the insert path, which leaves null values out of the row.
                        pothiLine.setPunjabiTeekaShabadArth(getValue(lineCursor, "punjabiTeekaShabadArth"));
                        pothiLine.setPunjabiTeekaBhavArth(getValue(lineCursor, "punjabiTeekaBhavArth"));
                        pothiLine.setPunjabiTranslation(getValue(lineCursor, "punjabiTranslation"));
                        pothiLine.setFaridkotTeeka(getValue(lineCursor, "faridkotTeeka"));
                        pothiLine.setHindiTeekaShabadArth(getValue(lineCursor, "hindiTeekaShabadArth"));
                        pothiLine.setHindiTeekaBhavArth(getValue(lineCursor, "hindiTeekaBhavArth"));
                        pothiLine.setHindiTranslation(getValue(lineCursor, "hindiTranslation"));
			pothiLine.setEngTransliteration(getValue(lineCursor, "engTranslitration"));
                        pothiLine.mRaag = getValue(lineCursor, "raag");
                        pothiLine.mAng = getValue(lineCursor, "angNumber");
                        pothiLine.mAuthor = getValue(lineCursor, "author");
                        pothiLine.mVaarIndex = getValue(lineCursor, "vaarIndex");
                        pothiLine.mPauriIndex = getValue(lineCursor, "pauriIndex");
                        pothiLine.mKabitIndex = getValue(lineCursor, "kabitIndex");
                        pothiLine.mProseIndex = getValue(lineCursor, "proseIndex");
                        pothiLine.mDasamGranthCompositionTitle = getValue(lineCursor, "dasamGranthCompositionTitle");
			            // Any non-zero visibility counts as visible.
			            pothiLine.setVisibility(lineCursor.getInt(lineCursor.getColumnIndexOrThrow("pothiLineVisibility")) != 0);

                        // shabadEntrylineId is kept on the line so that
                        // addShabadsInGivenPothiInTransaction can write the same value back when
                        // the bani is rewritten.
                        pothiLine.mShabadEntryLineId = lineCursor.getInt(lineCursor.getColumnIndexOrThrow("shabadEntrylineId"));
                        pothiLine.setLineLineage(LineLineage.getLineLineage(shabad.mPothiLightWeightShabadEntry.mDataSource));

	                    shabad.mLines.add(pothiLine);
	                }
	            } finally {
	                if (lineCursor != null && !lineCursor.isClosed()) {
	                    lineCursor.close();
	                }
	            }

	            // The shabad is appended only after all of its lines have been read.
	            fullCompiledBani.appendShabadEntry(shabad);
	        }
	    }
	    finally {
	        if (shabadCursor != null && !shabadCursor.isClosed())
	            shabadCursor.close();
	    }
	    
        return fullCompiledBani;
    
    }

    /**
     * Returns null for a SQL NULL and the column's text otherwise. Through getColumnIndexOrThrow,
     * an absent column raises IllegalArgumentException instead of yielding null.
     */
    private String getValue(Cursor cursor, String fieldName) {
        int index = cursor.getColumnIndexOrThrow(fieldName);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Loads the light-weight bani from pothi_shabads_view and then its shabads and lines, so
     * baniId must exist in that view.
     */
    public PothiBani getPothiCompiledBani(GurbaniSearcherSQLiteDatabase db, 
                                                      final String baniId, boolean showVisibleLinesOnly) {
        return getPothiCompiledBani(db, getPothiCompiledLightWeightBani(db, baniId), showVisibleLinesOnly);
    }

    /**
     * Returns one more than the highest pothiBaniOrder in the order/visibility table, or 0 when
     * the table is empty: with orders 0 to 7 stored, the answer is 8. A new primary bani is placed
     * at this position.
     */
    public int getPothiCompiledBaniNextSequence(final GurbaniSearcherSQLiteDatabase db) {
        Cursor cursor = null;
        int order = -1;

        try {
            // The selection "1" is always true and needs no arguments. The LIMIT is appended to
            // the ORDER BY string, so only the top row is fetched.
            cursor = db.
                    query(
                    AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE,
                    null,
                    "1",
                    new String[]{},
                    null, null, "pothiBaniOrder" + " DESC " +
                    "LIMIT 1");
            if (cursor.moveToNext()) {
                order = cursor.getInt(cursor.getColumnIndexOrThrow("pothiBaniOrder"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ++order;
    }

    /**
     * Returns the next free pothiShabadOrder among this bani's shabad entries, or 0 when it has
     * none; after entries ordered 0, 1 and 2 it returns 3.
     */
    private int getNextSequenceShabadEntry(final GurbaniSearcherSQLiteDatabase db,
                                           final String baniId) {
        Cursor cursor = null;
        int order = -1;

        try {
            cursor = db.query(AbstractPothiDatabaseHelper.Tables.POTHI_SHABAD_ENTRY_TABLE,
                    null,
                    "baniId" + "=?",
                    new String[] {baniId},
                    null, null,
                    "pothiShabadOrder" + " DESC LIMIT 1");
            if (cursor.moveToNext()) {
                order = cursor.getInt(cursor.getColumnIndexOrThrow(
                                      "pothiShabadOrder"));
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ++order;
    }

    /**
     * Returns the highest lineId among the lines of pothiBaniId as seen through
     * pothi_shabad_line_view, or -1 when the bani has no lines there.
     */
    public int getMaxLineId(final GurbaniSearcherSQLiteDatabase db, final String pothiBaniId) {
        Cursor cursor = null;
        int maxLineId = -1;

        try {
            cursor = db.query("pothi_shabad_line_view",
                    null,
                    BaseColumns._ID + "=?",
                    new String[]{pothiBaniId},
                    null, null,
                    "lineId" + " DESC LIMIT 1");
            if (cursor.moveToNext()) {
                maxLineId = cursor.getInt(cursor.getColumnIndexOrThrow("lineId"));
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return maxLineId;
    }

    /**
     * Deletes the listed banis from the compiled banis table in one statement; the caller owns the
     * transaction. The WHERE clause joins one bound "_id =?" per bani with OR, so three banis give
     * "_id =? OR _id =? OR _id =?". Returns true only when the number of deleted rows equals the
     * list size, so an id listed twice or already gone gives false.
     */
    public boolean deletePothiBaniInTransaction(final GurbaniSearcherSQLiteDatabase db, final List<PothiLightWeightBani> compiledBani) {
        int totalRowsDeleted = 0;
        if (compiledBani.size() > 0) {
            StringBuilder whereQuery = new StringBuilder();
            String[] ids = new String[compiledBani.size()]; 
            for (int i = 0; i < compiledBani.size(); i++) {
                String id = compiledBani.get(i).getId();
                if (i == 0)
                    whereQuery.append(BaseColumns._ID + " =?");
                else
                    whereQuery.append(" OR " + BaseColumns._ID + " =?");
                ids[i] = id + "";
            }

            totalRowsDeleted = db.delete(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE, whereQuery.toString(), ids);
        }
        // An empty list deletes nothing and returns true, because 0 equals 0.
        return totalRowsDeleted == compiledBani.size();     
    }

    /**
     * Deletes the banis and, if asked, their line bookmarks. The transaction is committed only
     * when every listed bani was deleted.
     */
    public boolean deletePothiBani(final GurbaniSearcherSQLiteDatabase db, final List<PothiLightWeightBani> compiledBani,
                                   final boolean deleteLineBookmarks) {
        boolean status = false;
        db.beginTransaction();
        try {
            if (deletePothiBaniInTransaction(db, compiledBani)) {
                // Bookmarks are kept in a separate database reached through the application
                // object, so removing them is not covered by db's transaction.
                if (deleteLineBookmarks) {
                    //remove bookmarks
                    final SQLiteDatabase lineBookmarkDB = ((GurbaniSearchApplication)
                            (mContext.getApplicationContext())).getLineBookmarkDBSQLHelper().getWritableDatabase();
                    new LineBookmarkDatabaseManager(mContext).removeBookmarks(lineBookmarkDB, compiledBani);
                }
                status = true;
            }

            if (status) {
                db.setTransactionSuccessful();
                mBackupManager.dataChanged();
            }
        } finally {
            db.endTransaction();
        }
        return status;
    }

    /**
     * Rewrites a bani completely in one transaction: its row, its group's visibility, and all of
     * its shabad entries. The transaction commits only when every step reports success.
     */
    public boolean updatePothiCompiledBani(final GurbaniSearcherSQLiteDatabase db, final PothiBani compiledBani) {
        boolean status = false;
        db.beginTransaction();
        try {
            // compiledBani is a PothiBani, so overload resolution picks the helper that also
            // replaces the shabad entries.
            status = updatePothiCompiledBaniInTransaction(db, compiledBani);

            if (status) {
                db.setTransactionSuccessful();
                mBackupManager.dataChanged();
            }
        } finally {
            db.endTransaction();
        }


        return status;
    }

    /**
     * Writes the bani-level columns by _id, then the visibility row keyed by the primary id,
     * because visibility is stored once per group. Changing the visibility of an alternative
     * therefore changes it for the whole group. Succeeds only when both updates change at least
     * one row.
     */
    private boolean updatePothiCompiledBaniInTransaction(final GurbaniSearcherSQLiteDatabase db, final PothiLightWeightBani compiledBani) {
        boolean status = false;
        final ContentValues values = new ContentValues();
        int count;
        int visibilityCount;
        values.put("pothiBaniDisplayName", compiledBani.mDisplayTitle);
        values.put("pothiBaniFormat", compiledBani.mFormat.getPothiBaniFormat());
        values.put("pothiBaniPrimaryBaniID", compiledBani.mPrimaryBaniId);
        values.put("pothiBaniIsActiveBaniFormat", compiledBani.mIsActiveBaniFormat ? 1 : 0);
        values.put("pothiBaniIsPreCanned", compiledBani.mIsPreCannedBani ? 1 : 0);
        count = db.update(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE, values, BaseColumns._ID + "=?", new String[]{compiledBani.getId()});
        values.clear();
        values.put("pothiBaniVisibility", compiledBani.mIsVisible);
        visibilityCount = db.update(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, values, BaseColumns._ID + "=?", new String[] {compiledBani.mPrimaryBaniId});

        status = count > 0 && visibilityCount > 0;

        return status;
    }

    /**
     * Replaces a bani's content by deleting every shabad entry with its baniId and inserting the
     * current entry list again.
     */
    private boolean updatePothiCompiledBaniInTransaction(final GurbaniSearcherSQLiteDatabase db, final PothiBani compiledBani) {
        boolean status = false;
        // The cast selects the light-weight overload; without it, the call would resolve to this
        // same method and recurse.
        status = updatePothiCompiledBaniInTransaction(db, (PothiLightWeightBani) compiledBani);
        if (status) {
            // If the bani has no stored shabad entries, this delete returns 0, the update fails
            // and the caller rolls back.
            status = db.delete(AbstractPothiDatabaseHelper.Tables.POTHI_SHABAD_ENTRY_TABLE, "baniId" + "=?", new String[]{compiledBani.getId()}) > 0;
            if (status) {
                // The re-inserted entries are numbered in list order, starting from
                // compiledBani.mOrder.
                status = addShabadsInGivenPothiInTransaction(db, compiledBani.getId(), 
                        compiledBani.mOrder, compiledBani.getShabadEntries());
            }
        }
        return status;
    }

    /**
     * A null value is skipped, so the column is left out of the insert and receives the table's
     * default rather than an explicit value.
     */
    private void putIfNotNull(ContentValues values, String fieldName, String value) {
        if (value != null) {
            values.put(fieldName, value);
        }
    }

    /**
     * Inserts one shabad entry with pothiShabadOrder set to startFromOrder, then inserts each of
     * its lines linked to the new entry's row id. Returns false at the first failed insert; the
     * rows written before it stay for the caller's transaction to roll back.
     */
    private boolean addShabadsInGivenPothiInTransaction(final GurbaniSearcherSQLiteDatabase db,
                                                        final String pothiId, final int startFromOrder,
                                                        final PothiBani.PothiShabadEntry shabadEntry) {
        boolean status = true;
        final ContentValues values = new ContentValues();

        values.put("baniId", pothiId);
        values.put("firstChars", shabadEntry.mPothiLightWeightShabadEntry.mFirstCharacters);
        values.put("searchedLine", shabadEntry.mPothiLightWeightShabadEntry.mSearchedLine);
        values.put("shabadId", shabadEntry.mPothiLightWeightShabadEntry.mShabadId);
        values.put("pothiSearchDataSource", AbstractPothiDatabaseHelper.getPothiShabadEntryDataSource(shabadEntry.mPothiLightWeightShabadEntry.mDataSource));
        values.put("shabadIndex", shabadEntry.mPothiLightWeightShabadEntry.mShabadIndex);
        values.put("indexVersion", shabadEntry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion);
        values.put("pothiShabadOrder", startFromOrder);

        // The generated row id is written as pothiShabadEntryId on every line below, and that
        // column is what ties the lines to this entry.
        long shabadEntryId = db.insert(AbstractPothiDatabaseHelper.Tables.POTHI_SHABAD_ENTRY_TABLE, values);
        status = -1 != shabadEntryId;

        if (status) {
            for (PothiLine pothiLine : shabadEntry.mLines) {
                values.clear();
                values.put("shabadEntrylineId", pothiLine.mShabadEntryLineId);
                values.put("lineId", pothiLine.getLineId());
                values.put("lineNumber", pothiLine.getLineNumber());
                values.put("pothiShabadEntryId", shabadEntryId);
                values.put("lineFirstChars", pothiLine.getFirstChars());
                values.put("gurmukhiContents", pothiLine.getRawContent());

                // optional fields that can be null.
                putIfNotNull(values, "punjabiTeekaShabadArth", pothiLine.getPunjabiTeekaShabadArth());
                putIfNotNull(values, "punjabiTeekaBhavArth", pothiLine.getPunjabiTeekaBhavArth());
                putIfNotNull(values, "punjabiTranslation", pothiLine.getPunjabiTranslation());
                putIfNotNull(values, "faridkotTeeka", pothiLine.getFaridkotTeeka());
                putIfNotNull(values, "hindiTeekaShabadArth", pothiLine.getHindiTeekaShabadArth());
                putIfNotNull(values, "hindiTeekaBhavArth", pothiLine.getHindiTeekaBhavArth());
                putIfNotNull(values, "hindiTranslation", pothiLine.getHindiTranslation());
                // engTranslation is put even when it is null, unlike the optional columns handled
                // through putIfNotNull.
                values.put("engTranslation", pothiLine.getEngTranslation());
                putIfNotNull(values, "engTranslitration", pothiLine.getEngTransliteration());
                putIfNotNull(values, "angNumber", pothiLine.mAng);
                putIfNotNull(values, "raag", pothiLine.mRaag);
                putIfNotNull(values, "author", pothiLine.mAuthor);
                putIfNotNull(values, "dasamGranthCompositionTitle", pothiLine.mDasamGranthCompositionTitle);
                putIfNotNull(values, "vaarIndex", pothiLine.mVaarIndex);
                putIfNotNull(values, "pauriIndex", pothiLine.mPauriIndex);
                putIfNotNull(values, "kabitIndex", pothiLine.mKabitIndex);
                putIfNotNull(values, "proseIndex", pothiLine.mProseIndex);

                values.put("pothiTagType", AbstractPothiDatabaseHelper.getTagTypeForPothiLine(pothiLine.getTagType()));
                values.put("pothiLineVisibility", pothiLine.isVisible() ? 1 : 0);

                long rowId = db.insert(AbstractPothiDatabaseHelper.Tables.POTHI_LINES_DETAILS_TABLE, values);
                if (-1 == rowId)  {
                    status = false;
                    break;
                }
            }
        }
        return status;
    }


    /**
     * Inserts the entries in list order with consecutive orders from startFromOrder: a start of 3
     * with three entries gives orders 3, 4 and 5. Stops at the first entry that fails.
     */
    private boolean addShabadsInGivenPothiInTransaction(final GurbaniSearcherSQLiteDatabase db,
                                final String pothiId, final int startFromOrder,
                                final List<PothiBani.PothiShabadEntry> shabadEntries) {
        boolean status = true;

        for (int shabadOrder = 0; shabadOrder < shabadEntries.size(); shabadOrder++) {
            if (!addShabadsInGivenPothiInTransaction(db, pothiId, startFromOrder + shabadOrder,
                    shabadEntries.get(shabadOrder))) {
                status = false;
                break;
            }
        }
        return status;
    }

    /**
     * Appends the entries after the bani's existing ones, starting from the next free shabad
     * order; for a newly inserted bani that order is 0.
     */
    private boolean addShabadsInGivenPothiInTransaction(final GurbaniSearcherSQLiteDatabase db,
                                final String pothiId, final List<PothiBani.PothiShabadEntry> shabadEntries) {
        boolean status = false;

        final int maxOrder = getNextSequenceShabadEntry(db, pothiId);
        status = addShabadsInGivenPothiInTransaction(db, pothiId, maxOrder, shabadEntries);
        return status;
    }

    /**
     * Runs the insert helper in a transaction and commits only on success. The new row id is
     * discarded; callers that need it use addPothiCompiledBaniInTransaction.
     */
    public void addPothiCompiledBani(final GurbaniSearcherSQLiteDatabase db, final PothiBani compiledBani) {
        db.beginTransaction();
        try {
            boolean status = addPothiCompiledBaniInTransaction(db, compiledBani).first;
        
            if (status) {
                db.setTransactionSuccessful();
                mBackupManager.dataChanged();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a bani, links it to its primary, makes sure the primary has an order/visibility row,
     * and adds the bani's shabads. Returns the success flag together with the inserted row id,
     * which is -1 when the first insert fails. The caller must hold the transaction.
     */
    Pair<Boolean, Long> addPothiCompiledBaniInTransaction(final GurbaniSearcherSQLiteDatabase db,
                                               final PothiBani compiledBani) {
        boolean status = false;
        long rowId = -1;
        final ContentValues values = new ContentValues();

        values.put("pothiBaniDisplayName", compiledBani.mDisplayTitle);
        values.put("pothiBaniFormat", compiledBani.mFormat.getPothiBaniFormat());
        // An empty or "-1" primary id means the bani is its own primary. -1 is written for now
        // because the real row id is known only after the insert.
        if (TextUtils.isEmpty(compiledBani.mPrimaryBaniId) ||
            "-1".contentEquals(compiledBani.mPrimaryBaniId)) {
            values.put("pothiBaniPrimaryBaniID", -1);
        } else
         values.put("pothiBaniPrimaryBaniID", compiledBani.mPrimaryBaniId);
        values.put("pothiBaniIsActiveBaniFormat", compiledBani.mIsActiveBaniFormat ? 1 : 0);
        values.put("pothiBaniIsPreCanned", compiledBani.mIsPreCannedBani ? 1 : 0);
        rowId = db.insert(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE,
                values);
        status = -1 != rowId;

        if (status) {
            String primaryBani = compiledBani.mPrimaryBaniId;
            if (TextUtils.isEmpty(primaryBani) || "-1".contentEquals(compiledBani.mPrimaryBaniId)) {
                // If the insert returned row 42, pothiBaniPrimaryBaniID becomes "42". The row then
                // passes the primary-equals-_id test that the list queries use.
                primaryBani = String.valueOf(rowId);
                values.clear();
                values.put("pothiBaniPrimaryBaniID", primaryBani);
                status = db.update(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_TABLE,
                    values,
                    BaseColumns._ID + "= ?",
                    new String[]{String.valueOf(rowId)}) > 0;
            }

            if (status) {
                // the primary Bani should have a valid entry in POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE
                try (Cursor cursor = db.query(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, null,
                        BaseColumns._ID + "= ?", new String[]{primaryBani}, null, null, null)) {
                    // Only a primary that has no order/visibility row yet gets one, placed after
                    // every existing bani. An alternative added to an existing group keeps the
                    // primary's order and visibility, and its own mIsVisible is not used.
                    if (cursor.getCount() == 0) {
                        values.clear();
                        values.put(BaseColumns._ID, primaryBani);
                        values.put("pothiBaniVisibility", compiledBani.mIsVisible ? 1 : 0);
                        values.put("pothiBaniOrder", getPothiCompiledBaniNextSequence(db));
                        status = -1 != db.insert(AbstractPothiDatabaseHelper.Tables.POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE, values);
                    }
                }
            }

            if (status) {
                // The shabads are attached to the new row id, not to the primary's id.
                status = addShabadsInGivenPothiInTransaction(db, String.valueOf(rowId), compiledBani.getShabadEntries());
            }
        }

        return new Pair<>(status, rowId);
    }
}
