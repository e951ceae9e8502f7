/*
 * Keeps a per-entity search history in a SQLite file, with one row per entity id holding a JSON
 * string. The open helper creates the table at version 2. Upgrading from version 1 rewrites each
 * row's JSON, replacing stored fully qualified class names under "classType" with LineType or
 * UserScrollableDataType values, and deletes any row that cannot be converted. The nested manager
 * adds, removes and lists rows on a database handle supplied by the caller, using the same
 * ENTITY_ID column name taken from Constants.
 */
package com.search.gurbani.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.search.gurbani.Constants;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.lucene.LineType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column name for the entity key, shared with SearchHistoryTable.ENTITY_ID and used directly
     * in addSearchHistory's delete clause.
     */
    private static final String ENTITY_ID = Constants.FIELD_LINE_ID.getValue();
    private final int mNewVersion;

    public SearchHistoryDatabaseHelper(Context context) {
        super(context, "searchHistory.db", null, 2);
        // Must equal the version passed to super, because getSearchHistoryTableDDL accepts only 1
        // or 2 and throws for anything else.
        mNewVersion = 2;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Versions 1 and 2 return the same DDL, so a fresh install and a migrated version 1 file
        // end up with the same table layout.
        String sql = getSearchHistoryTableDDL(mNewVersion);
        Log.d("HistoryDatabaseHelper", "onCreate: " + sql);
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Equal or lower versions are not migrated here.
        if (oldVersion >= newVersion) {
            return;
        }
        // The whole migration runs in one transaction, so it either commits fully or goes through
        // the reset in the catch block.
        database.beginTransaction();
        try {
            onUpgradeWithoutTransactions(database, oldVersion, newVersion);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            //In case of any exception we drop and recreate the table
            database.execSQL("DROP table if exists 'searchHistory'");
            // This also catches the RuntimeException from getLineType or getUserScrollableDataType
            // for an unknown name. Marking the reset successful commits an empty table, so one
            // unmapped row wipes all history rather than leaving half-converted rows.
            onCreate(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Starts no transaction of its own, so a caller must wrap it as onUpgrade does. Only a start
     * at version 1 has a step. A start at version 2 or higher does nothing.
     */
    public void onUpgradeWithoutTransactions(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }

        if (oldVersion == 1) {
            upgrade1(database);
        }
    }

    /**
     * Unknown names throw, and during an upgrade that throw leads to the table being dropped and
     * recreated.
     */
    private SearchMeta.UserScrollableDataType getUserScrollableDataType(String userScrollableDataType) {
        switch (userScrollableDataType) {
            case "com.search.gurbani.ui.fragments.GurbaniPresentationViewFragment$UserScrollDataForFlipView":
                return SearchMeta.UserScrollableDataType.FLIP_VIEW;
            case "com.search.gurbani.ui.fragments.GurbaniSearchableAutoScrollListViewFragment$UserScrollDataForList":
                return SearchMeta.UserScrollableDataType.SEARCHABLE_AUTO_SCROLL_LIST_VIEW;
            case "com.search.gurbani.ui.fragments.GurbaniSearchableBaniAutoScrollWebViewFragment$UserScrollDataForWebView":
                return SearchMeta.UserScrollableDataType.SEARCHABLE_AUTO_SCROLL_WEB_VIEW;
            default:
                throw new RuntimeException(userScrollableDataType + " Not Supported for UserScrollableDataType. " + "Please file a defect with developer.");

        }
    }

    /**
     * Maps the stored class name to a LineType. As with the scrollable mapping, any name not
     * listed throws.
     */
    private LineType getLineType(String lineClassName) {
        switch (lineClassName) {
            case "com.search.gurbani.lucene.SGGSLine":
                return LineType.SGGS;
            case "com.search.gurbani.lucene.DasamGranthLine":
                return LineType.DASAM_GRANTH;
            case "com.search.gurbani.lucene.SunderGutkaLine":
                return LineType.SUNDER_GUTKA_LINE;
            case "com.search.gurbani.lucene.KabitBhaiGurdasJiLine":
                return LineType.KABIT_BHAI_GURDASJI;
            case "com.search.gurbani.lucene.VaarLine":
                return LineType.VAAR;
            case "com.search.gurbani.lucene.KoshLine":
                return LineType.KOSH;
            case "com.search.gurbani.lucene.PothiLine":
                return LineType.POTHI_LINE;
            case "com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine":
                return LineType.PROSE_BHAI_NAND_LALJI;
            default:
                throw new RuntimeException(lineClassName + " Not Supported for LineType. " + "Please file a defect with developer.");

        }
    }

    /**
     * Works in two phases. It first reads every row and sorts it into update or delete lists,
     * closing the cursor. It then writes, so the table is never changed while the cursor is open.
     */
    private void upgrade1(SQLiteDatabase database) {
        Cursor cursor = null;
        List<ResultHolder> resultsToBeRemovedFromDatabase = new ArrayList<>();
        List<ResultHolder> resultsToBeUpdated = new ArrayList<>();
        try {
            cursor = database.rawQuery("Select * from searchHistory order by " + SearchHistoryDatabaseManager.SearchHistoryTable._ID + " ASC", new String[]{});
            while (cursor.moveToNext()) {
                ResultHolder resultHolder = new ResultHolder();
                resultHolder.id = cursor.getLong(cursor.getColumnIndexOrThrow(SearchHistoryDatabaseManager.SearchHistoryTable._ID));
                resultHolder.entityId = cursor.getString(cursor.getColumnIndexOrThrow(SearchHistoryDatabaseManager.SearchHistoryTable.ENTITY_ID));
                resultHolder.json = cursor.getString(cursor.getColumnIndexOrThrow(SearchHistoryDatabaseManager.SearchHistoryTable.JSON_STRING_TUPLE));

                /*
                  Old entries stored fully qualified class names under "classType". Replace them with the
                  line type / scrollable data type values; entries without a class type or with invalid
                  json are removed.
                 */
                //Step:1-> we will convert JSON string tuple to JSON Object
                try {
                    // "entity" and "searchMeta" hold nested JSON stored as strings, not objects.
                    // Each level is parsed from a string, edited, and written back with
                    // toString(). A missing key or malformed text throws JSONException, and the
                    // row is marked for deletion.
                    JSONObject jsonStringTupleObject = new JSONObject(resultHolder.json);
                    JSONObject entityAsJsonObject = new JSONObject(jsonStringTupleObject.getString("entity"));
                    // optString with an empty default treats a missing or empty classType the same
                    // way. Either one marks the row for removal, and continue skips the rest of
                    // its conversion.
                    String lineType = entityAsJsonObject.optString("classType", "");
                    if (lineType.length() < 1) {
                        resultsToBeRemovedFromDatabase.add(resultHolder);
                        continue;
                    }
                    entityAsJsonObject.remove("classType");
                    // For example, "com.search.gurbani.lucene.SGGSLine" becomes
                    // LineType.SGGS.getValue().
                    entityAsJsonObject.put("classType", getLineType(lineType).getValue());
                    jsonStringTupleObject.remove("entity");
                    jsonStringTupleObject.put("entity", entityAsJsonObject.toString());

                    // Inside searchMeta, three nested objects are converted in turn: anchorLine,
                    // then topLineInVisiblePage, then scratchData. Each returns early to the
                    // delete list if its classType is empty.
                    JSONObject searchMetaAsJsonObject = new JSONObject(jsonStringTupleObject.getString("searchMeta"));
                    JSONObject anchorLineJsonObject = new JSONObject(searchMetaAsJsonObject.getString("anchorLine"));
                    lineType = anchorLineJsonObject.optString("classType", "");
                    if (lineType.length() < 1) {
                        resultsToBeRemovedFromDatabase.add(resultHolder);
                        continue;
                    }
                    anchorLineJsonObject.remove("classType");
                    anchorLineJsonObject.put("classType", getLineType(lineType).getValue());
                    searchMetaAsJsonObject.remove("anchorLine");
                    searchMetaAsJsonObject.put("anchorLine", anchorLineJsonObject.toString());

                    JSONObject topLineJsonObject = new JSONObject(searchMetaAsJsonObject.getString("topLineInVisiblePage"));
                    lineType = topLineJsonObject.optString("classType", "");
                    if (lineType.length() < 1) {
                        resultsToBeRemovedFromDatabase.add(resultHolder);
                        continue;
                    }
                    topLineJsonObject.remove("classType");
                    topLineJsonObject.put("classType", getLineType(lineType).getValue());
                    searchMetaAsJsonObject.remove("topLineInVisiblePage");
                    searchMetaAsJsonObject.put("topLineInVisiblePage", topLineJsonObject.toString());

                    JSONObject scratchJson = new JSONObject(searchMetaAsJsonObject.getString("scratchData"));
                    lineType = scratchJson.optString("classType", "");
                    if (lineType.length() < 1) {
                        resultsToBeRemovedFromDatabase.add(resultHolder);
                        continue;
                    }
                    scratchJson.remove("classType");
                    // scratchData is mapped through getUserScrollableDataType instead of
                    // getLineType, since it names a scroll data class rather than a line class.
                    scratchJson.put("classType", getUserScrollableDataType(lineType).getValue());
                    searchMetaAsJsonObject.remove("scratchData");
                    searchMetaAsJsonObject.put("scratchData", scratchJson.toString());

                    jsonStringTupleObject.remove("searchMeta");
                    jsonStringTupleObject.put("searchMeta", searchMetaAsJsonObject.toString());

                    // Only rows that passed all four conversions reach the update list. Every
                    // other row is already in the delete list.
                    resultHolder.json = jsonStringTupleObject.toString();
                    resultsToBeUpdated.add(resultHolder);
                } catch (JSONException e) {
                    resultsToBeRemovedFromDatabase.add(resultHolder);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        /*
         * Now we have the list of entities that need update
         */
        StringBuilder whereClause;
        String whereArgs[];
        ContentValues contentValues;
        {
            // each row gets its own json, so update one row at a time
            for (int i = 0; i < resultsToBeUpdated.size(); i++) {
                contentValues = new ContentValues();
                contentValues.put(SearchHistoryDatabaseManager.SearchHistoryTable.JSON_STRING_TUPLE, resultsToBeUpdated.get(i).json);
                // Matches on the primary key read in the first phase, so only that row's JSON
                // column changes.
                database.update(SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME, contentValues,
                        SearchHistoryDatabaseManager.SearchHistoryTable._ID + "=?",
                        new String[]{String.valueOf(resultsToBeUpdated.get(i).id)});
            }
        }
        {
            // Builds one placeholder per row joined by OR. For example, three rows with ids 4, 7
            // and 9 give "_id=? OR _id=? OR _id=?" with args {"4","7","9"}.
            whereClause = new StringBuilder();
            whereArgs = new String[resultsToBeRemovedFromDatabase.size()];
            for (int i = 0; i < resultsToBeRemovedFromDatabase.size(); i++) {
                if (i != resultsToBeRemovedFromDatabase.size() - 1) {
                    whereClause.append(SearchHistoryDatabaseManager.SearchHistoryTable._ID);
                    whereClause.append("=? OR ");
                } else {
                    whereClause.append(SearchHistoryDatabaseManager.SearchHistoryTable._ID);
                    whereClause.append("=?");
                }
                whereArgs[i] = String.valueOf(resultsToBeRemovedFromDatabase.get(i).id);
            }
            // This guard matters, because SQLiteDatabase.delete with an empty where clause matches
            // every row.
            if (resultsToBeRemovedFromDatabase.size() > 0) {
                database.delete(SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME, whereClause.toString(), whereArgs);
            }
        }
    }

    /**
     * Carries a row's id and rewritten JSON from the read phase to the write phase.
     */
    private class ResultHolder {
        String entityId;
        String json;
        long id;
    }

    /**
     * The autoincrement _ID records insertion order, which getSearchHistory sorts by. The unique
     * ENTITY_ID allows only one row per entity.
     */
    private String getSearchHistoryTableDDL(int version) {
        switch (version) {
            case 2:
            case 1: {
                return "create table " +
                        SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME + "( " +
                        SearchHistoryDatabaseManager.SearchHistoryTable._ID +
                        " integer not null primary key autoincrement, " +
                        SearchHistoryDatabaseManager.SearchHistoryTable.ENTITY_ID +
                        " text not null unique, " +
                        SearchHistoryDatabaseManager.SearchHistoryTable.JSON_STRING_TUPLE +
                        " text not null DEFAULT '' );";
            }
            default: {
                throw new RuntimeException("Version: " + version + " not supported");
            }
        }
    }

    /**
     * Holds no state. Every method works on the open database passed in, and constructing it needs
     * nothing from the outer helper.
     */
    public static class SearchHistoryDatabaseManager {
        /**
         * Deleting before inserting avoids the unique constraint on ENTITY_ID. It also gives a
         * re-added entity a new, higher _ID, which moves it to the end of the ordered history.
         * Both steps share one transaction, so the old row is never lost without the new one.
         * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
         */
        public long addSearchHistory(SQLiteDatabase database, String entityId, String jsonStringTuple) {
            long id;
            database.beginTransaction();
            try {
                database.delete(SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME, ENTITY_ID + "=?", new String[]{entityId});
                ContentValues cv = new ContentValues();
                cv.put(SearchHistoryTable.ENTITY_ID, entityId);
                cv.put(SearchHistoryTable.JSON_STRING_TUPLE, jsonStringTuple);
                id = database.insert(SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME, null, cv);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return id;
        }

        /**
         * An empty list returns 0 without touching the database. For example, two ids give
         * "ENTITY_ID=? OR ENTITY_ID=?" with the ids as args. The result is the number of rows
         * matched, and duplicate ids count only once.
         */
        public long removeSearchHistory(SQLiteDatabase database, List<String> entityIds) {
            long numberOfRowsDeleted = 0;
            if (entityIds.size() > 0) {
                StringBuilder whereClause = new StringBuilder();
                String[] whereArgs = new String[entityIds.size()];
                for (int i = 0; i < entityIds.size(); i++) {
                    if (i != entityIds.size() - 1) {
                        whereClause.append(SearchHistoryDatabaseManager.SearchHistoryTable.ENTITY_ID);
                        whereClause.append("=? OR ");
                    } else {
                        whereClause.append(SearchHistoryDatabaseManager.SearchHistoryTable.ENTITY_ID);
                        whereClause.append("=?");
                    }
                    whereArgs[i] = entityIds.get(i);
                }
                numberOfRowsDeleted = database.delete(SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME, whereClause.toString(), whereArgs);
            }
            return numberOfRowsDeleted;
        }

        public long removeAllSearchHistory(SQLiteDatabase database) {
            long numberOfRowsDeleted = 0;
            // A null where clause deletes every row and returns how many were removed.
            numberOfRowsDeleted = database.delete(SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME, null, null);
            return numberOfRowsDeleted;
        }

        public List<String> getSearchHistory(SQLiteDatabase database) {
            List<String> searchHistory = new ArrayList<String>();
            Cursor cursor = null;
            try {
                // Ascending _ID returns JSON strings oldest first. Because addSearchHistory
                // re-inserts on repeat, the most recently added entity is last.
                cursor = database.rawQuery("Select * from " + SearchHistoryDatabaseManager.SearchHistoryTable.TABLE_NAME + " order by " + SearchHistoryDatabaseManager.SearchHistoryTable._ID + " ASC", new String[]{});
                while (cursor.moveToNext()) {
                    searchHistory.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchHistoryTable.JSON_STRING_TUPLE)));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return searchHistory;
        }

        /**
         * These names appear in the DDL and in every query and migration statement. Changing one
         * would make queries miss the columns of tables that were already created.
         */
        private static class SearchHistoryTable {
            private static final String TABLE_NAME = "searchHistory";
            private static final String ENTITY_ID = SearchHistoryDatabaseHelper.ENTITY_ID;
            private static final String _ID = BaseColumns._ID;
            private static final String JSON_STRING_TUPLE = "jasonStringTuple";
        }
    }
}
