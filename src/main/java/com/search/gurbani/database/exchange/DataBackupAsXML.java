/*
 * Writes the chosen app data sets into one indented UTF-8 XML document at a content URI or a file
 * path. doBackup opens a root_data element and first writes a meta_contents block that names each
 * chosen data set with a version. It then has each matching database or preference helper
 * serialize its own contents through the shared XmlSerializer, and finally ends the document and
 * closes the stream. DataBackupAgent does not use the outer instance's state: it reads
 * sqlite_master to gather the schema and indices of each requested table, then writes every row as
 * col elements tagged with a data type.
 */
package com.search.gurbani.database.exchange;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import androidx.core.util.Supplier;
import androidx.documentfile.provider.DocumentFile;

import com.search.gurbani.Constants;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.LineBookmarkDatabaseHelper;
import com.search.gurbani.database.PothiDatabaseHelper;
import com.search.gurbani.database.SehajPaathBackupRestoreHelper;
import com.search.gurbani.database.SharedPreferenceHelper;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.database.ThemeDatabaseHelper;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class DataBackupAsXML {
    /**
     * Opened in init and owned by this object; close() releases it, and doBackup calls close() at
     * its end.
     */
    private OutputStream _outStream;
    /**
     * Bound to _outStream; every element of the backup goes through it, including those the
     * helpers write.
     */
    private XmlSerializer _xmlSerializer;
    private Context mContext;

    /**
     * The URI must be writable through the context's ContentResolver.
     */
    public DataBackupAsXML(Context context, Uri uri) throws IOException {
        init(context, uri);
    }

    /**
     * Creates the parent directories and the file before opening it, so a path such as
     * a/b/backup.xml works even when a/b does not exist yet.
     */
    public DataBackupAsXML(Context context, String outfile) throws IOException {
        // The check i > 0 skips directory creation for a bare file name (-1) and for a path whose
        // only separator is the leading one (0).
        int i = outfile.lastIndexOf(File.separatorChar);
        if(i > 0) {
            File newDir = new File(outfile.substring(0, i));
            // mkdirs returns false when the directory already exists, so the isDirectory check
            // keeps that case from failing.
            if(!newDir.mkdirs() && !newDir.isDirectory())
                throw new IOException("Could not create the directory " + newDir.getPath());
        }
        File newFile = new File(outfile);
        // createNewFile returns false for an existing file, which is accepted as long as the path
        // is a regular file.
        if(!newFile.createNewFile() && !newFile.isFile())
            throw new IOException("Could not create the file " + newFile.getName());
        // Wrapping the File as a file URI lets both constructors open the stream the same way in
        // init.
        init(context, DocumentFile.fromFile(newFile).getUri());
    }

    private void init(Context context, Uri uri) throws IOException {
        this.mContext = context;
        this._outStream = this.mContext.getContentResolver().openOutputStream(uri);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(_outStream, Constants.UTF8.getValue());
        // Turns on newlines and indentation through the XmlPull indent-output feature.
        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        _xmlSerializer = xmlSerializer;
    }

    public void close() throws IOException {
        _outStream.close();
    }

    /**
     * databaseFlag is a bit mask of the data sets to back up; bit 0x100 makes the
     * helpers open fresh database instances instead of the shared ones.
     */
    public void doBackup(long databaseFlag) throws IOException {
        Context c = this.mContext;
        int versionCode = 0;
        try {
            // The installed version code becomes the meta_contents version and is passed to the
            // shared-preference backup; a missing own package is rethrown as an unchecked
            // exception.
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Declares the document standalone; the encoding was already set in init.
        _xmlSerializer.startDocument(null, Boolean.valueOf(true));
        {
            _xmlSerializer.startTag(null, "root_data");
            {
                _xmlSerializer.startTag(null, "meta_contents");
                _xmlSerializer.attribute(null, "version", Integer.toString(versionCode));

                // Each block tests one bit and writes only a meta_data entry; the data itself
                // follows once meta_contents is closed. For example, databaseFlag 0x105 lists
                // favorites.db at version 16 and sundergutka.db at version 2, and the 0x100 bit
                // adds no entry.
                long flag = databaseFlag & 1L;
                if(flag == 1L) {
                    // These version strings match the versions given to the helper constructors
                    // below when fresh instances are built, e.g. 16 for favorites.
                    addMetaDatabase("favorites.db", Integer.toString(16));
                }

                flag = databaseFlag & 8L;
                if(flag == 8L) {
                    addMetaDatabase("linesbookmark.db", Integer.toString(19));
                }

                flag = databaseFlag & 0x80L;
                if(flag == 0x80L) {
                    addMetaDatabase("sehaj_paath.db", Integer.toString(2));
                }

                flag = databaseFlag & 0x10L;
                if(flag == 0x10L) {
                    // Bit 0x10 has its own meta entry, but its data is written by the
                    // line-bookmark helper, which also serves bit 8.
                    addMetaDatabase("baniOrderAndVisibility.meta", Integer.toString(19));
                }

                flag = databaseFlag & 0x20L;
                if(flag == 0x20L) {
                    addMetaDatabase("themes.db", Integer.toString(9));
                }

                flag = databaseFlag & 2L;
                // The nested conditional reduces to flag == 2L: below 2 it gives false, at 2 true,
                // above 2 false.
                if(flag < 2L ? 0 < 0 : flag == 2L ? 0 == 0 : 0 > 0) {
                    addMetaDatabase("pothi.db", Integer.toString(4));
                }

                flag = databaseFlag & 4L;
                if(flag == 4L) {
                    addMetaDatabase("sundergutka.db", Integer.toString(2));
                }

                flag = databaseFlag & 0x40L;
                if(flag == 0x40L) {
                    // Unlike the database entries, this entry carries the app's version code and
                    // uses its own element name.
                    addMetaSharedPreference("sharedPreference.meta", Integer.toString(versionCode));
                }
                _xmlSerializer.endTag(null, "meta_contents");
            }

            // Data sections follow a fixed order that differs from the meta list: favorites, line
            // bookmarks, sehaj paath, themes, pothi, sunder gutka, shared preferences.
            long flag = databaseFlag & 1L;
            if(flag == 1L) {
                flag = databaseFlag & 0x100L;
                // With bit 0x100 set, a new helper is built at a fixed version instead of the
                // shared instance being used; for 0x105 this is new
                // FavoritesDatabaseHelper(mContext, 16).
                FavoritesDatabaseHelper help = flag == 0x100L ?
                        new FavoritesDatabaseHelper(mContext, 16) :
                        FavoritesDatabaseHelper.getInstance(mContext.getApplicationContext());
                // Favorites receives the constant 1L rather than the whole databaseFlag.
                help.backupDb(_xmlSerializer, 1L);
            }

            flag = databaseFlag & 8L;
            // Runs once when bit 8, bit 0x10 or both are set, and passes the full databaseFlag, so
            // both bits reach the helper. The value assigned to flag inside the condition is
            // overwritten on the next line.
            if(flag == 8L || (flag = databaseFlag & 0x10L) == 0x10L) {
                flag = databaseFlag & 0x100L;
                LineBookmarkDatabaseHelper help = flag == 0x100L ?
                        new LineBookmarkDatabaseHelper(mContext, 19) :
                        ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
                help.backupDb(_xmlSerializer, databaseFlag);
            }

            flag = databaseFlag & 0x80L;
            if(flag == 0x80L) {
                // This helper has no shared-instance branch, so bit 0x100 does not change which
                // helper is used.
                SehajPaathBackupRestoreHelper help = new SehajPaathBackupRestoreHelper(this.mContext);
                help.backupDb(_xmlSerializer, databaseFlag);
            }


            flag = databaseFlag & 0x20L;
            if(flag == 0x20L) {
                flag = databaseFlag & 0x100L;
                ThemeDatabaseHelper help = flag == 0x100L ?
                        new ThemeDatabaseHelper(mContext, 9) :
                        ((GurbaniSearchApplication) mContext.getApplicationContext()).getThemeDBSQLHelper();
                help.backupDb(_xmlSerializer, databaseFlag);
            }

            flag = databaseFlag & 2L;
            // Same reduction to flag == 2L as in the meta block.
            if(flag < 2L ? 0 < 0 : flag == 2L ? 0 == 0 : 0 > 0) {
                flag = databaseFlag & 0x100L;
                PothiDatabaseHelper help = flag == 0x100L ?
                        new PothiDatabaseHelper(mContext, 4) :
                        ((GurbaniSearchApplication) mContext.getApplicationContext()).getPothiDBSQLHelper();
                help.backupDb(_xmlSerializer, databaseFlag);
            }

            flag = databaseFlag & 4L;
            if(flag == 4L) {
                flag = databaseFlag & 0x100L;
                SunderGutkaDatabaseHelper help = flag == 0x100L ?
                        new SunderGutkaDatabaseHelper(mContext, 2) :
                        ((GurbaniSearchApplication) mContext.getApplicationContext()).getSunderGutkaDBSQLHelper();
                help.backupDb(_xmlSerializer, databaseFlag);
            }

            flag = databaseFlag & 0x40L;
            if(flag == 0x40L) {
                // Receives the same version code string as the meta_sharedpreference entry.
                SharedPreferenceHelper help = new SharedPreferenceHelper(this.mContext);
                help.backupSharedPreference(_xmlSerializer, Integer.toString(versionCode));
            }

            _xmlSerializer.endTag(null, "root_data");
        }
        _xmlSerializer.endDocument();
        // Pushes the serializer's buffered output into the stream before close() releases it.
        _xmlSerializer.flush();
        // The stream cannot be written after this, so each backup needs a new DataBackupAsXML.
        close();
    }

    /**
     * Writes an empty meta_data element; a null version becomes an empty attribute.
     */
    private void addMetaDatabase(String name, String version) throws IOException {
        _xmlSerializer.startTag(null, "meta_data");
        _xmlSerializer.attribute(null, "name", name);
        _xmlSerializer.attribute(null, "version", version == null ? "" : version);
        _xmlSerializer.endTag(null, "meta_data");
    }

    private void addMetaSharedPreference(String name, String version) throws IOException {
        _xmlSerializer.startTag(null, "meta_sharedpreference");
        _xmlSerializer.attribute(null, "name", name);
        _xmlSerializer.attribute(null, "version", version == null ? "" : version);
        _xmlSerializer.endTag(null, "meta_sharedpreference");
    }

    /**
     * Exports named SQLite tables into a serializer supplied by the caller. onBackup is the entry
     * point, and it collects all schemas and indices before any row is written.
     */
    public static class DataBackupAgent {
        /**
         * Each start call must be paired with its end call: startDbExport with endDbExport,
         * startTable with end("table"), and startRow with end("row").
         */
        static class XMLExporter {
            private final XmlSerializer _xmlSerializer;

            XMLExporter(XmlSerializer xs) {
                _xmlSerializer = xs;
            }

            void startDbExport(String name, int version) throws IOException {
                _xmlSerializer.startTag(null, "export-database");
                _xmlSerializer.attribute(null, "name", name);
                _xmlSerializer.attribute(null, "version", Integer.toString(version));
            }

            void endDbExport() throws IOException {
                _xmlSerializer.endTag(null, "export-database");
            }

            void startTable(String name, String schema) throws IOException {
                _xmlSerializer.startTag(null, "table");
                _xmlSerializer.attribute(null, "name", name);
                _xmlSerializer.attribute(null, "schema", schema);
            }

            /**
             * The index element's text, not an attribute, holds the uniqueness as true or false.
             */
            void addIndex(String name, String schema, boolean isUnique) throws IOException {
                _xmlSerializer.startTag(null, "index");
                _xmlSerializer.attribute(null, "name", name);
                _xmlSerializer.attribute(null, "schema", schema);
                _xmlSerializer.text(isUnique ? "true" : "false");
                _xmlSerializer.endTag(null, "index");
            }

            public void end(String tag) throws IOException {
                _xmlSerializer.endTag(null, tag);
            }

            void startRow() throws IOException {
                _xmlSerializer.startTag(null, "row");
            }

            /**
             * A null value is written as the text NULL, and data_type is left out when no type was
             * found.
             */
            void addColumn(String name, String col, DataType dataType) throws IOException {
                _xmlSerializer.startTag(null, "col");
                _xmlSerializer.attribute(null, "name", name);
                if(dataType != null)
                    _xmlSerializer.attribute(null, "data_type", dataType.getValue());
                _xmlSerializer.text(col == null ? "NULL" : col);
                _xmlSerializer.endTag(null, "col");
            }

            /**
             * Holds nothing to release, because the serializer and its stream belong to the
             * caller.
             */
            public void close() throws IOException {
            }
        }

        /**
         * Writes the table element, then its index elements, then one row per result row with one
         * col per column in cursor order.
         */
        private void exportTable(GurbaniSearcherSQLiteDatabase db, XMLExporter xmlExporter, final String table, TableData tableData) throws IOException {
            if(xmlExporter == null)
                throw new IllegalStateException("XMLExporter is not set, Please set it up first");
            xmlExporter.startTable(table, tableData.getSchema());
            if(tableData.hasIndices()) {
                for(IndexData ind : tableData.indices()) {
                    xmlExporter.addIndex(ind.getName(), ind.getCreateSql(), ind.isUnique());
                }
            }
            final Map<String, Map<String, DataType>> column_type = new HashMap<>();
            try(Cursor cursor = db.rawQuery("select * from " + table, new String[0])) {
                final int col_count = cursor.getColumnCount();
                while(cursor.moveToNext()) {
                    xmlExporter.startRow();
                    for(int i = 0; i < col_count; i++) {
                        final String col_name = cursor.getColumnName(i);
                        final String textOrError = cursor.getString(i);
                        final DataType dataType;
                        // NULL values carry no runtime type, so fall back to the declared column type
                        dataType = getColumnDataType(cursor.getType(i),
                                () -> {
                                    column_type.computeIfAbsent(table, key -> getColumnData(db, table));
                                    return column_type.get(table).get(col_name);
                                });
                        xmlExporter.addColumn(col_name, textOrError, dataType);
                    }
                    xmlExporter.end("row");
                }
            }
            xmlExporter.end("table");
        }

        /**
         * Maps the storage class of the current cell. Only the default branch, reached for
         * FIELD_TYPE_NULL, calls the supplier, which keeps the declared-type lookup lazy.
         */
        private DataType getColumnDataType(int type, Supplier<DataType> supplier) {
            switch(type){
                case Cursor.FIELD_TYPE_FLOAT:
                    return DataType.REAL;
                case Cursor.FIELD_TYPE_BLOB:
                    return DataType.BLOB;
                case Cursor.FIELD_TYPE_STRING:
                    return DataType.TEXT;
                case Cursor.FIELD_TYPE_INTEGER:
                    return DataType.INTEGER;
                default:
                    return supplier.get();
            }
        }

        private Map<String, DataType> getColumnData(GurbaniSearcherSQLiteDatabase db, String table) {
            final Cursor cursor = db.query("PRAGMA TABLE_INFO('" + table + "')");
            Map<String, DataType> columnData = new HashMap<>();
            try {
                int nameColIdx = cursor.getColumnIndex("name");
                int typeColIdx = cursor.getColumnIndex("type");
                while(cursor.moveToNext()) {
                    columnData.put(cursor.getString(nameColIdx),
                            DataType.getDataType(cursor.getString(typeColIdx)));
                }
            } finally {
                // Closing in finally releases the cursor even when getDataType throws.
                cursor.close();
            }

            return columnData;
        }

        public void onBackup(GurbaniSearcherSQLiteDatabase db, XmlSerializer xmlserializer,
                             final Map<String, TableData> tables, String filename) throws IOException {
            if(xmlserializer == null)
                throw new IllegalStateException("XmlSerializer is not set, Please set it up first");
            XMLExporter backupManager = new XMLExporter(xmlserializer);
            String file = null;
            {
                // The exported name joins the database's directory with filename. For db path
                // /x/databases/app.db and filename a.db this gives /x/databases/a.db. With no
                // separator past index 0 the whole path is kept, so app.db gives app.db/a.db.
                String dbPath = db.getPath();
                int i = dbPath.lastIndexOf(File.separatorChar);
                file = dbPath.substring(0, i <= 0 ? dbPath.length() : i) + File.separator + filename;
            }
            backupManager.startDbExport(file, db.getVersion());
            // The keys of tables alone decide what is exported; tablesInDb gathers schemas and
            // indices without changing the caller's map.
            Set<String> tableList = tables.keySet();
            final Map<String, TableData> tablesInDb = new HashMap<>(tables);
            final Map<String, Map<String, Boolean>> indices = new HashMap<>();
            try(Cursor cur = db.rawQuery("SELECT * FROM sqlite_master", new String[0])) {
                int col_type, col_name, col_tbl_name, col_sql;
                col_type = cur.getColumnIndex("type");
                col_name = cur.getColumnIndex("name");
                col_tbl_name = cur.getColumnIndex("tbl_name");
                col_sql = cur.getColumnIndex("sql");
                while(cur.moveToNext()) {
                    final String type = cur.getString(col_type), name = cur.getString(col_name);
                    final String tbl_name = cur.getString(col_tbl_name), sql = cur.getString(col_sql);

                    // sqlite_master lists tables, indices, views and triggers; only rows whose
                    // tbl_name is requested are used.
                    if(tableList.contains(tbl_name)) {
                        TableData tableData = tablesInDb.get(tbl_name);
                        if(tableData == null) {
                            tableData = new TableData(tbl_name);
                            tablesInDb.put(tbl_name, tableData);
                        }
                        // A table row, or any row named like a requested table, supplies the
                        // schema when its sql is present.
                        if("table".equalsIgnoreCase(type) || tableList.contains(name)) {
                            Optional.ofNullable(sql).ifPresent(tableData::setSchema);
                        } else if("index".equalsIgnoreCase(type) && sql != null) {
                            indices.computeIfAbsent(tbl_name, key -> getIndexData(db, key));
                            boolean isUnique = Optional.ofNullable(indices.get(tbl_name))
                                    .map(index -> index.get(name)).orElse(Boolean.FALSE);
                            tableData.addIndex(new IndexData(name, sql, isUnique));
                        }
                    }
                }
            }

            // Rows are written only after the sqlite_master scan, so each table element already
            // carries its full schema and indices.
            for(String table : tableList)
                exportTable(db, backupManager, table, tablesInDb.get(table));

            backupManager.endDbExport();
            // Does nothing; the caller's serializer stays open for further sections.
            backupManager.close();
        }

        private Map<String, Boolean> getIndexData(GurbaniSearcherSQLiteDatabase db, String table) {
            Map<String, Boolean> indexData = null;
            try(Cursor cursor = db.query("PRAGMA INDEX_LIST('" + table + "')")) {
                int nameColIdx = cursor.getColumnIndex("name");
                int isUniqueColIdx = cursor.getColumnIndex("unique");
                while(cursor.moveToNext()) {
                    String indexName = cursor.getString(nameColIdx);
                    boolean isUnique = cursor.getInt(isUniqueColIdx) != 0;
                    if(indexData == null) {
                        indexData = new HashMap<>();
                    }
                    indexData.put(indexName, isUnique);
                }
            }
            return indexData;
        }
    }
}
