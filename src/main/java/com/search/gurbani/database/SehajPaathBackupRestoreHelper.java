/*
 * Backs up the sehaj paath Room tables to XML and restores them from XML, using the Room schema
 * JSON files in assets to supply each table's create statement, index statements and column types.
 * backupDb builds table descriptions from the version 2 schema and hands them, inside a read
 * transaction, to the backup agent. restoreDb registers per-table metadata providers that read the
 * schema of the backup's own version, turns foreign keys off if they were on, and runs the
 * restorer agent in one transaction. restoreTempTablesDataToDb swaps the restored tables into
 * place and re-inserts sehaj paaths from before the swap whose start time the restored data lacks.
 * Every path shares the per-version schema cache.
 */
package com.search.gurbani.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.database.exchange.DataRestoreFromXML.TableMetaProvider;
import com.search.gurbani.database.exchange.DataType;
import com.search.gurbani.database.exchange.IndexData;
import com.search.gurbani.database.exchange.TableData;
import com.search.gurbani.database.room.Line;
import com.search.gurbani.database.room.LineDao;
import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDao;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathEntry;
import com.search.gurbani.database.room.SehajPaathEntryDao;
import com.search.gurbani.database.room.SehajPaathWithEntries;
import com.search.gurbani.database.room.schema.EntityBundle;
import com.search.gurbani.database.room.schema.FieldBundle;
import com.search.gurbani.database.room.schema.IndexBundle;
import com.search.gurbani.database.room.schema.SchemaBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import static java.util.Optional.ofNullable;

/**
 * Passed to the restorer agent as its helper, so the agent can call back into the upgrade and
 * temp-table methods below.
 */
public class SehajPaathBackupRestoreHelper implements DatabaseBackupRestoreHelper {
    private final Context context;
    /**
     * Filled lazily by getSchemaBundle, so each version's JSON is parsed at most once per helper
     * instance; a load that throws adds no entry, so a later call tries again.
     */
    private final Map<Integer, SchemaBundle> schemaBundleMap = new HashMap<>();
    private final SehajPaathDatabase sehajPaathDatabase;

    public SehajPaathBackupRestoreHelper(Context context) {
        this.context = context;
        sehajPaathDatabase = SehajPaathDatabase.getInstance(context);
    }
    /**
     * Builds a new wrapper on every call; nothing is cached, so backup and restore each wrap the
     * database they opened.
     */
    public RoomGurbaniSearcherSQLiteDatabase getRoomGurbaniSearcherSQLiteDatabase(SupportSQLiteDatabase sQLiteDatabase) {
        return new RoomGurbaniSearcherSQLiteDatabase(sQLiteDatabase);
    }
    /**
     * The asset path is the database class's canonical name used as a folder, e.g. version 2 gives
     * "com.search.gurbani.database.room.SehajPaathDatabase/2.json"; a missing file surfaces as
     * IOException.
     */
    private SchemaBundle loadSchema(Context context, int version) throws IOException {
        String canonicalName = Objects.requireNonNull(SehajPaathDatabase.class.getCanonicalName());
        return SchemaBundle.deserialize(context.getAssets().open(canonicalName + "/" + version + ".json"));
    }
    /**
     * Bit 0x80 of ce selects the sehaj paath tables: ce = 0x81 includes all three, while ce = 0x01
     * leaves the map empty and the agent is still called with the database name.
     */
    public void backupDb(XmlSerializer xmlSerializer, long ce) throws IOException {
        RoomGurbaniSearcherSQLiteDatabase roomGurbaniSearcherSQLiteDatabase = getRoomGurbaniSearcherSQLiteDatabase(sehajPaathDatabase.getOpenHelper().getReadableDatabase());
        try {
            roomGurbaniSearcherSQLiteDatabase.beginTransaction();
            // Insertion order is kept, so the agent receives the tables in the order sehaj_paaths,
            // lines, sehaj_paath_entries.
            Map<String, TableData> tableDataMap = new LinkedHashMap<>();
            if ((ce & 0x80L) == 0x80L) {
                SchemaBundle schemaBundle = getSchemaBundle(2 /* latest version per sehajpaathDatabase */);
                tableDataMap.put("sehaj_paaths", getTableData("sehaj_paaths", schemaBundle));
                tableDataMap.put("lines", getTableData("lines", schemaBundle));
                tableDataMap.put("sehaj_paath_entries", getTableData("sehaj_paath_entries", schemaBundle));
            }
            new DataBackupAsXML.DataBackupAgent().onBackup(roomGurbaniSearcherSQLiteDatabase, xmlSerializer, tableDataMap, "sehaj_paath.db");
            roomGurbaniSearcherSQLiteDatabase.setTransactionSuccessful();
        }
        finally {
            // Runs in finally so the transaction is closed even when the agent throws; it is
            // marked successful only when onBackup returns.
            roomGurbaniSearcherSQLiteDatabase.endTransaction();
        }
    }
    /**
     * The schema is the table's create statement, or null when the schema has no such table; in
     * that case no indexes are added either, so the result carries only the name.
     */
    private TableData getTableData(String tableName, SchemaBundle schemaBundle) {
        TableData tableData = new TableData(tableName)
                .setSchema(ofNullable(schemaBundle.getDatabase().getEntitiesByTableName().get(tableName))
                    .map(EntityBundle::createTable).orElse(null));
        ofNullable(schemaBundle.getDatabase().getEntitiesByTableName().get(tableName))
                .map(EntityBundle::getIndices)
                .ifPresent(indexBundles -> indexBundles
                    .forEach(indexBundle ->
                        tableData.addIndex(new IndexData(indexBundle.getName(), indexBundle.create(tableName), indexBundle.isUnique()))));
        return tableData;
    }
    /**
     * The lambda cannot throw a checked exception, so an unreadable asset is rethrown as
     * RuntimeException wrapping the IOException.
     */
    final SchemaBundle getSchemaBundle(int version) {
        return schemaBundleMap.computeIfAbsent(version, schemaVersion -> {
            try {
                return loadSchema(context, schemaVersion);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }
    @SneakyThrows
    public void restoreDb(XmlPullParser xmlPullParser, int version, long ce, DataRestoreFromXML.onDataRestoreListener onDataRestoreListener) throws IOException, XmlPullParserException {
        // Receives this helper, which is how the agent reaches onUpgradeWithoutTransactions and
        // restoreTempTablesDataToDb.
        DataRestoreFromXML.DatabaseRestorerAgent databaseRestorerAgent = new DataRestoreFromXML.DatabaseRestorerAgent(this);
        if ((ce & 0x80L) == 0x80L) {
            // The providers answer for the dbVersion the agent passes in, not a fixed 2, so a
            // backup written with version 1 gets its DDL, indices and column types from 1.json.
            Function<String, TableMetaProvider> tableDataProvider = (tableName) -> new TableMetaProvider() {
                @Override
                public String getDDL(int dbVersion) {
                    String ddl = ofNullable(getSchemaBundle(dbVersion).getDatabase().getEntitiesByTableName()
                            .get(tableName)).map(EntityBundle::createTable).orElse(null);
                    // A table missing from that version's schema is an error here, not a null
                    // create statement.
                    if (ddl == null) {
                        throw new IllegalArgumentException(tableName + " is not supported in db version:" + dbVersion);
                    }
                    return ddl;
                }

                @Override
                public List<String> getIndices(int dbVersion) {
                    return SehajPaathBackupRestoreHelper.this.getIndices(dbVersion, tableName);
                }

                @Override
                public DataType getColumnDataType(int dbVersion, String column) {
                    // Looks up the column's affinity in that version's schema; an unknown table or
                    // column gives null to DataType.getDataType, and a null result falls back to
                    // TEXT.
                    DataType dataType = DataType.getDataType(ofNullable(getSchemaBundle(dbVersion).getDatabase()
                            .getEntitiesByTableName().get(tableName))
                            .map(EntityBundle::getFieldsByColumnName).map(fieldBundleMap -> fieldBundleMap.get(column))
                            .map(FieldBundle::getAffinity).orElse(null));
                    return ofNullable(dataType).orElse(DataType.TEXT);
                }
            };
            // The last argument is true only when the version 2 schema contains the table.
            databaseRestorerAgent
                    .addTableMetaProvider("sehaj_paaths", tableDataProvider.apply("sehaj_paaths"),
                            getSchemaBundle(2).getDatabase().getEntitiesByTableName().get("sehaj_paaths") != null);
            databaseRestorerAgent
                    .addTableMetaProvider("lines", tableDataProvider.apply("lines"),
                            getSchemaBundle(2).getDatabase().getEntitiesByTableName().get("lines") != null);
            databaseRestorerAgent
                    .addTableMetaProvider("sehaj_paath_entries", tableDataProvider.apply("sehaj_paath_entries")
                            , getSchemaBundle(2).getDatabase().getEntitiesByTableName().get("sehaj_paath_entries") != null);
        }
        // Restore needs the writable database, unlike backup.
        RoomGurbaniSearcherSQLiteDatabase roomGurbaniSearcherSQLiteDatabase = getRoomGurbaniSearcherSQLiteDatabase(sehajPaathDatabase.getOpenHelper().getWritableDatabase());
        boolean foreignKeysOn = false;
        try {
            try (Cursor cursor = roomGurbaniSearcherSQLiteDatabase.query("PRAGMA foreign_keys")) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    foreignKeysOn = 1 == cursor.getInt(0);
                }
                if(foreignKeysOn) {
                    roomGurbaniSearcherSQLiteDatabase.execSQL("PRAGMA foreign_keys = OFF");
                }
            }
            roomGurbaniSearcherSQLiteDatabase.beginTransaction();
            // Both restore steps share one transaction, so a failure in either leaves nothing
            // marked successful.
            databaseRestorerAgent.onRestore(roomGurbaniSearcherSQLiteDatabase, version, xmlPullParser);
            databaseRestorerAgent.onPostRestore(roomGurbaniSearcherSQLiteDatabase, version, onDataRestoreListener);
            roomGurbaniSearcherSQLiteDatabase.setTransactionSuccessful();
        } finally {
            roomGurbaniSearcherSQLiteDatabase.endTransaction();
            // Re-enabled only if it was on before, and only after endTransaction for the same
            // reason it was turned off first.
            if(foreignKeysOn) {
                roomGurbaniSearcherSQLiteDatabase.execSQL("PRAGMA foreign_keys = ON");
            }
        }
    }
    /**
     * Returns the index create statements for the table at that version, or an empty list (never
     * null) when the table or its indices are absent.
     */
    final List<String> getIndices(int version, String tableName) {
        List<String> indexList = new ArrayList<>();
        EntityBundle entityBundle = getSchemaBundle(version).getDatabase().getEntitiesByTableName().get(tableName);
        List<IndexBundle> indexBundleList = ofNullable(entityBundle).map(EntityBundle::getIndices).orElse(null);
        if(indexBundleList != null) {
            for(IndexBundle indexBundle : indexBundleList) {
                indexList.add(indexBundle.create(entityBundle.getTableName()));
            }
        }
        return indexList;
    }

    /**
     * Only a start at version 1 migrates, and it always runs MIGRATION_1_2 whatever toVersion is:
     * 1 to 2 migrates, while 2 to 2 or 2 to 3 does nothing.
     */
    @Override
    public void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase db, int fromVersion, int toVersion) {
        if (fromVersion < toVersion && fromVersion == 1) {
            SehajPaathDatabase.MIGRATION_1_2.migrate(db);
        }
    }

    @Override
    public void restoreTempTablesDataToDb(GurbaniSearcherSQLiteDatabase database, String tableNamePrefix, @NonNull List<String> tempTables) {
        int mask = 0;
        for(String table : tempTables) {
            if(table.equals("sehaj_paaths")) {
                mask |= (1);
            }
            if(table.equals("sehaj_paath_entries")) {
                mask |= (1 << 1);
            }
            if(table.equals("lines")) {
                mask |= (1 << 2);
            }
        }
        if((mask & 0x7) != 0x7) {
            throw new RuntimeException("Destination tables do not contain desired tables");
        }
        SehajPaathDao sehajPaathDao = SehajPaathDatabase.getInstance(context).getSehajPaathDao();
        // Read before any rename, while the DAO still sees the pre-restore tables; afterwards its
        // queries hit the restored data.
        final Optional<List<SehajPaathWithEntries>> currentSehajPaathWithEntries = ofNullable(sehajPaathDao.getSehajPaathsWithEntriesBlocking());
        for(String table : tempTables) {
            // Current tables are moved aside under a __temp_ prefix, then each prefixed restored
            // table takes the real name and gets the version 2 index statements.
            database.execSQL("ALTER table " + table + " RENAME TO '" + "__temp_" + table + "'");
        }
        for(String table : tempTables) {
            database.execSQL("ALTER table " + tableNamePrefix + table + " RENAME TO '" + table + "'");
            List<String> indices = getIndices(2 /* latest version per sehajpaathDatabase */, table);
            if(indices != null) {
                for(String indexCreate : indices) {
                    database.execSQL(indexCreate);
                }
            }
        }
        final LineDao lineDao = sehajPaathDatabase.getLineDao();
        final SehajPaathEntryDao sehajPaathEntryDao = sehajPaathDatabase.getSehajPaathEntryDao();
        // Merges old data into the restored tables: a previous sehaj paath is skipped, along with
        // its entries, when a restored one has the same startTime; otherwise it is inserted and
        // each entry is re-inserted under the new id.
        currentSehajPaathWithEntries.ifPresent((sp) -> sp.stream().forEach(sehajPaathWithEntries -> {
            // A fresh object without the old id; its id comes from the insert result, so it cannot
            // clash with restored ids.
            SehajPaath currentSehajPaath = new SehajPaath(sehajPaathWithEntries.sehajPaath.title);
            currentSehajPaath.description = sehajPaathWithEntries.sehajPaath.description;
            currentSehajPaath.isCompleted = sehajPaathWithEntries.sehajPaath.isCompleted;
            currentSehajPaath.completionTime = sehajPaathWithEntries.sehajPaath.completionTime;
            currentSehajPaath.startTime = sehajPaathWithEntries.sehajPaath.startTime;
            if (sehajPaathDao.getSehajPaathFromStartDateBlocking(currentSehajPaath.startTime) == null) {
                long spId = sehajPaathDao.insert(currentSehajPaath);
                currentSehajPaath.id = spId;
                ofNullable(sehajPaathWithEntries.entries).ifPresent(entries -> {
                    entries.stream().forEach(sehajPaathEntryWithStartAndEndLines -> {
                        SehajPaathEntry sehajPaathEntry = new SehajPaathEntry();
                        sehajPaathEntry.sehajPaathId = spId;
                        sehajPaathEntry.startTime = sehajPaathEntryWithStartAndEndLines.sehajPaathEntry.startTime;
                        sehajPaathEntry.endTime = sehajPaathEntryWithStartAndEndLines.sehajPaathEntry.endTime;
                        // Start and end lines are copied and inserted as new rows for every entry,
                        // and the entry then points at the new line ids rather than the old ones.
                        Line startLine = getLine(sehajPaathEntryWithStartAndEndLines.startLine);
                        startLine.id = lineDao.insert(startLine);
                        sehajPaathEntry.startLineId = startLine.id;
                        Line endLine = getLine(sehajPaathEntryWithStartAndEndLines.endLine);
                        endLine.id = lineDao.insert(endLine);
                        sehajPaathEntry.endLineId = endLine.id;
                        long entryId = sehajPaathEntryDao.insert(sehajPaathEntry);
                        sehajPaathEntry.id = entryId;
                    });
                });
            }
        }));

        // The moved-aside tables are dropped only after the merge has read from them through the
        // DAOs, entries first and sehaj_paaths last.
        database.execSQL("DROP TABLE IF EXISTS '" + "__temp_" + "sehaj_paath_entries" + "'");
        database.execSQL("DROP TABLE IF EXISTS '" + "__temp_" + "lines" + "'");
        database.execSQL("DROP TABLE IF EXISTS '" + "__temp_" + "sehaj_paaths" + "'");
    }

    /**
     * Copies every listed field except id, so the copy's id is left unset and is then taken from
     * lineDao.insert.
     */
    private Line getLine(Line currentLine) {
        Line currentLineCopy = new Line(
                currentLine.lineId,
                currentLine.lineGroupId,
                currentLine.firstCharacters,
                currentLine.gurmukhiContent,
                currentLine.englishContent,
                currentLine.lineNumber,
                currentLine.dataSource,
                currentLine.lineLineage);
        currentLineCopy.author = currentLine.author;
        currentLineCopy.baniTitle = currentLine.baniTitle;
        currentLineCopy.englishTransliteration = currentLine.englishTransliteration;
        currentLineCopy.formattedLineContent = currentLine.formattedLineContent;
        currentLineCopy.nextShabadId = currentLine.nextShabadId;
        currentLineCopy.prevShabadId = currentLine.prevShabadId;
        currentLineCopy.pageNumber = currentLine.pageNumber;
        currentLineCopy.punjabiTeekaBhavArth = currentLine.punjabiTeekaBhavArth;
        currentLineCopy.punjabiTeekaShabadArth = currentLine.punjabiTeekaShabadArth;
        currentLineCopy.punjabiTranslation = currentLine.punjabiTranslation;
        currentLineCopy.faridkotTeeka = currentLine.faridkotTeeka;
        currentLineCopy.hindiTeekaBhavArth = currentLine.hindiTeekaBhavArth;
        currentLineCopy.hindiTeekaShabadArth = currentLine.hindiTeekaShabadArth;
        currentLineCopy.hindiTranslation = currentLine.hindiTranslation;
        currentLineCopy.raag = currentLine.raag;
        currentLineCopy.shabadIndex = currentLine.shabadIndex;
        currentLineCopy.time = currentLine.time;
        return currentLineCopy;
    }
}
