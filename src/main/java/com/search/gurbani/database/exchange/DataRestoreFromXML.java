package com.search.gurbani.database.exchange;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.net.Uri;

import com.search.gurbani.Pair;
import com.search.gurbani.core.Optional;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.LineBookmarkDatabaseHelper;
import com.search.gurbani.database.PothiDatabaseHelper;
import com.search.gurbani.database.SehajPaathBackupRestoreHelper;
import com.search.gurbani.database.SharedPreferenceHelper;
import com.search.gurbani.database.ThemeDatabaseHelper;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataRestoreFromXML {

    private final Context mContext;
    public DataRestoreFromXML(final Context context) {
        super();
        mContext = context;
    }

	/**
	 * Start Restore.
	 *
	 * @param iStream the stream from which data is to be restored
	 * @param bitMask
	 * @param isToBeBroadCasted whether the BackupManager is to be notified
	 *
	 * @throws XmlPullParserException if parsing of backup file goes wrong
	 * @throws IOException if reading of file goes wrong
	 */
	private void doRestore(final InputStream iStream,
                           final long bitMask,
                           final boolean isToBeBroadCasted) throws XmlPullParserException, IOException{
		// The BackupManager is notified only after doRestore returns normally. A parse or IO
		// exception skips the notification.
		doRestore(iStream,
                  bitMask);
        if( isToBeBroadCasted ) {
			//Once the restore is done notify the BackUpManager.
			BackupManager bmgr_ = new BackupManager(mContext);
			bmgr_.dataChanged();
		}
	}


	/**
	 * Start Restore.
	 *
	 * @param uri the Uri with which data to be restored is tied up.
	 * @param bitMask
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void doRestore(final Uri uri,
                          final long bitMask,
                          final boolean isToBeBroadCasted) throws XmlPullParserException, IOException{
		// try-with-resources closes the stream on both success and failure.
		try(final InputStream iStream = mContext.getContentResolver().openInputStream(uri)){
			doRestore(iStream,
                      bitMask,
                      isToBeBroadCasted);
		}
	}


	/**Start Restore from the given xml stream
	 *
	 * @param xmlDataInputStream the data source to be restored from
	 * @param bitMask Mask to give choice what should be restored {@link com.search.gurbani.database.exchange.DataBackupRestoreConstants}
	 *
	 * @throws XmlPullParserException if parsing goes wrong
	 * @throws IOException if reading goes wrong
	 */
	public void doRestore(final InputStream xmlDataInputStream, long bitMask) throws XmlPullParserException, IOException {
		final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		final XmlPullParser parser = xmlPullParserFactory.newPullParser();
		// With namespace processing off, tag names are matched exactly as written, prefixes
		// included.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(xmlDataInputStream, null);
		// Moves to the root element. The require rejects a document that does not start with an
		// element.
		parser.nextTag();
	    parser.require(XmlPullParser.START_TAG, null, null);
	    String startTag = parser.getName();

	    // A new-format file wraps everything in root_data, with meta_contents as its first child.
	    // Any other root element is read as the old single-database format, in which the root
	    // element is the export-database itself.
	    if(startTag.equals("root_data")) {//New Version XML
            parser.nextTag();
            final RestoreMeta mRestoreMeta = readMeta(parser);

            // A null meta means the first child was not meta_contents. The mask is then kept as
            // given, and restoring starts at that child.
            if (mRestoreMeta != null) {
                parser.nextTag();

                //If any Meta Db is Absent, we have to ignore that database proactively
                //Favorites Db
                if ((bitMask & 1L) == 1L
                        && !mRestoreMeta.isFavoritesDbAvailable)
                    bitMask ^= 1L;

                //Pothi Db
                if ((bitMask & 2L) == 2L
                        && !mRestoreMeta.isPothiDbAvailable)
                    bitMask ^= 2L;

                //Sunder Gutka Db
                if ((bitMask & 4L) == 4L
                        && !mRestoreMeta.isSunderGutkaDbAvailable)
                    bitMask ^= 4L;

                //Lines Bookmark Db
                if ((bitMask & 8L) == 8L
                        && !mRestoreMeta.isLineBookmarkDbAvailable)
                    bitMask ^= 8L;

                //Sehaj Paath Db
                if ((bitMask & 0x80L) == 0x80L
                        && !mRestoreMeta.isSehajPaathDbAvailable)
                    bitMask ^= 0x80L;

                //Bani Order & Visibility
                if ((bitMask & 0x10L) == 0x10L
                        && !mRestoreMeta.isBaniOrderAndVisibilityDataAvailable)
                    bitMask ^= 0x10L;

                //Theme Db
                if ((bitMask & 0x20L) == 0x20L
                        && !mRestoreMeta.isThemeDataAvailable)
                    bitMask ^= 0x20L;

                //Shared Preference
                if ((bitMask & 0x40L) == 0x40L
                        && !mRestoreMeta.isSharedPrefAvailable)
                    bitMask ^= 0x40L;

                // Nothing requested is present in the file, so the restore returns before any
                // database is touched. For example, a mask of 0x21 against a file that lists
                // neither favorites.db nor themes.db ends here.
                if (0L == bitMask)
                    return;
            }

            restoreData(parser, bitMask, "root_data");
        }
        else {//Old Version Xml
            restoreData(parser, bitMask, "export-database");
        }
	}


	/**
	 * @param inputStream
	 *
	 * @return A new instance of RestoreMeta
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public RestoreMeta getMeta(final InputStream inputStream) throws XmlPullParserException, IOException {
        final RestoreMeta mRestoreMeta = new RestoreMeta();
        mRestoreMeta.mMetaDatabaseList = new ArrayList<Pair<String, String>>();
        mRestoreMeta.isSharedPrefAvailable = false;
        mRestoreMeta.isFavoritesDbAvailable = false;
        mRestoreMeta.isPothiDbAvailable = false;
        mRestoreMeta.isSunderGutkaDbAvailable = false;
        mRestoreMeta.isLineBookmarkDbAvailable = false;
        mRestoreMeta.isSehajPaathDbAvailable = false;
        mRestoreMeta.isBaniOrderAndVisibilityDataAvailable = false;
        mRestoreMeta.isThemeDataAvailable = false;
        final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        final XmlPullParser parser = xmlPullParserFactory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);
        String name = parser.getName();

        // For a new-format file whose first child is not meta_contents, this returns null.
        if(name.equals("root_data")) {//New Version XML
            parser.nextTag();
            return readMeta(parser);
        }
        else if (name.equals("export-database") ){
            final int numAttributes = parser.getAttributeCount();

            String dbName = null;
            for (int i = 0; i < numAttributes; i++) {
                String attrName = parser.getAttributeName(i);
                switch (attrName) {
                    case "name":
                        dbName = parser.getAttributeValue(i);
                        break;
                }
            }
            //Set the Availability Flags
            if( null != dbName ){
                //Get The File Name
                final int startsFromIndex = dbName.lastIndexOf(File.separatorChar);
                // Same file-name stripping as in restoreDB. For example, "/x/favorites.db" becomes
                // "favorites.db".
                dbName = (startsFromIndex > 0 && startsFromIndex < dbName.length()-1) ? dbName.substring(startsFromIndex+1): dbName;
                if("favorites.db".contentEquals(dbName))
                    mRestoreMeta.isFavoritesDbAvailable = true;
            }
        }
        return mRestoreMeta;
    }


	/**
	 * Get The Meta
	 *
	 * @param uri
	 *
	 * @return the RestoreMeta object with populated data
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public RestoreMeta getMeta(final Uri uri) throws IOException, XmlPullParserException {
		// The stream is closed once the meta has been read.
		try(final InputStream iStream = mContext.getContentResolver().openInputStream(uri)){
			return getMeta(iStream);
		}
	}


    /**
     * Reads meta_contents and its children into a new RestoreMeta. The parser must be on a
     * START_TAG. It returns null, without moving the parser, when that tag is not meta_contents.
     * On success the parser ends on the meta_contents END_TAG.
     */
    private RestoreMeta readMeta(XmlPullParser parser) throws IOException, XmlPullParserException {
        final RestoreMeta mRestoreMeta = new RestoreMeta();
        mRestoreMeta.mMetaDatabaseList = new ArrayList<>();
        mRestoreMeta.isSharedPrefAvailable = false;
        mRestoreMeta.isFavoritesDbAvailable = false;
        mRestoreMeta.isPothiDbAvailable = false;
        mRestoreMeta.isLineBookmarkDbAvailable = false;
        mRestoreMeta.isSehajPaathDbAvailable = false;
        mRestoreMeta.isBaniOrderAndVisibilityDataAvailable = false;
        mRestoreMeta.isThemeDataAvailable = false;

        parser.require(XmlPullParser.START_TAG, null, null);
        final String META_CONTENTS_TAG = "meta_contents";
        final String tag = parser.getName();
        if (!tag.equals(META_CONTENTS_TAG)) {
            return null;
        }
        final int numAttributes1 = parser.getAttributeCount();
        for (int i = 0; i < numAttributes1; i++){
            final String attrName = parser.getAttributeName(i);
            if (attrName.contentEquals("version")) {
                final String attrValue = parser.getAttributeValue(i);
                mRestoreMeta.mAppVersion = attrValue;
            }
        }

        // Each child handler consumes up to its own END_TAG, so the next END_TAG seen here is the
        // one closing meta_contents. Only meta_data and meta_sharedpreference children are
        // expected.
        while (parser.next() != XmlPullParser.END_TAG) {
            final int eventType = parser.getEventType();
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();

            switch( name ){
                case "meta_data":
                    Pair<String, String> metaDatabaseData = readMetaDatabase(parser);
                    mRestoreMeta.mMetaDatabaseList.add(metaDatabaseData);

                    //Set the Availability Flags
                    switch (metaDatabaseData.first) {
                        case "favorites.db":
                            mRestoreMeta.isFavoritesDbAvailable = true;
                            break;
                        case "pothi.db":
                            mRestoreMeta.isPothiDbAvailable = true;
                            break;
                        case "sundergutka.db":
                            mRestoreMeta.isSunderGutkaDbAvailable = true;
                            break;
                        case "linesbookmark.db":
                            mRestoreMeta.isLineBookmarkDbAvailable = true;
                            break;
                        case "sehaj_paath.db":
                            mRestoreMeta.isSehajPaathDbAvailable = true;
                            break;
                        case "baniOrderAndVisibility.meta":
                            mRestoreMeta.isBaniOrderAndVisibilityDataAvailable = true;
                            break;
                        case "themes.db":
                            mRestoreMeta.isThemeDataAvailable = true;
                            break;
                    }
                    break;

                case "meta_sharedpreference":
                    mRestoreMeta.isSharedPrefAvailable = true;
                    // meta_sharedpreference must be empty: the very next tag has to be its
                    // END_TAG.
                    parser.nextTag();
                    // With namespace processing off, the parser's namespace is the empty string,
                    // so "" matches.
                    parser.require(XmlPullParser.END_TAG, "", "meta_sharedpreference");
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, "", "meta_contents");
        return mRestoreMeta;
    }


    /**
     * Reads one empty meta_data element into a pair of name and version. Either one is null when
     * its attribute is missing. The parser ends on the element's END_TAG.
     */
    private Pair<String, String> readMetaDatabase(XmlPullParser parser) throws IOException, XmlPullParserException {
        String metaDatabaseName = null, metaDatabaseVersion = null;
        parser.require(XmlPullParser.START_TAG, "", "meta_data");
        final int numAttributes = parser.getAttributeCount();
        for (int i = 0; i < numAttributes; i++){
            final String attrName = parser.getAttributeName(i);
            switch (attrName) {
                case "name":
                    metaDatabaseName = parser.getAttributeValue(i);
                    break;
                case "version":
                    metaDatabaseVersion = parser.getAttributeValue(i);
                    break;
            }
        }
        // meta_data must have no child elements, or this require fails.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, "", "meta_data");
        return new Pair<>(metaDatabaseName,metaDatabaseVersion);
    }


	/**
	 * Walks the children of the root and hands each element to its handler. Every handler must
	 * leave the parser on that element's own END_TAG, which the require after the switch checks.
	 * The loop stops at the END_TAG named endTag, or at END_DOCUMENT. For an old-format file the
	 * root is the export-database element itself, so restoreDB consumes its end tag and the loop
	 * then runs out at END_DOCUMENT.
	 */
	private void restoreData(final XmlPullParser parser,
                             final long bitMask,
                             final String endTag)
                                throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, null);
		String name;
		do{
			name = parser.getName();
			if(parser.getEventType() == XmlPullParser.START_TAG){
				switch (name){
                    case "export-database":
                        restoreDB(parser, bitMask);
                        break;
                    case "sharedpreference":
                        //Shared Preference
                        if ((bitMask & 0x40L) == 0x40L) {
                            restoreSharedPreference(parser, bitMask);
                        }
                        else {
                            skip(parser);
                        }
                        break;
                    default:
                        skip(parser);
				}
				parser.require(XmlPullParser.END_TAG, null, null);
			}else if(parser.getEventType() == XmlPullParser.END_TAG && endTag.equals(parser.getName())){
				break;
			}
		}while(parser.next() != XmlPullParser.END_DOCUMENT);
	}


	private void restoreDB(final XmlPullParser parser, final long bitMask) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, null, "export-database");
		final int numAttributes = parser.getAttributeCount();
		String dbName = null;
		String dbVersion = null;
		for (int i = 0; i < numAttributes; i++){
			final String attrName = parser.getAttributeName(i);
			switch (attrName) {
		        case "name":
		        		dbName = parser.getAttributeValue(i);
		        		break;
		        case "version":
		        		dbVersion = parser.getAttributeValue(i);
		        		break;
			}
		}

        //Get The File Name
        final int startsFromIndex = dbName.lastIndexOf(File.separatorChar);
        // Keeps only the file name. For example, "/data/db/favorites.db" becomes "favorites.db". A
        // separator at index 0, or one at the very end, leaves the name unchanged.
        dbName = (startsFromIndex > 0 && startsFromIndex < dbName.length()-1) ? dbName.substring(startsFromIndex+1): dbName;

        //0x100 marks a legacy backup
        switch (dbName) {
            case "favorites.db":
                if ((bitMask & 1L) == 1L) {
                    final FavoritesDatabaseHelper favoritesDatabaseHelper;
                    // Bit 0x100 marks a legacy backup. A fresh helper is then built with a fixed
                    // version argument instead of the shared application instance.
                    if (( bitMask & 0x100L ) == 0x100L){
                        favoritesDatabaseHelper = new FavoritesDatabaseHelper(mContext, 16);
                    }
                    else{
                        //get DatabaseHelper instance through AppContext
                        favoritesDatabaseHelper = FavoritesDatabaseHelper.getInstance(mContext.getApplicationContext());
                    }
                    favoritesDatabaseHelper.restoreDb(parser,
                            Integer.parseInt(dbVersion),
                            1L,
                            null);
                }
                else {
                    skip(parser);
                }
                break;
            case "pothi.db":
                if ((bitMask & 2L) == 2L) {
                    final PothiDatabaseHelper pothiDatabaseHelper;
                    if (( bitMask & 0x100L ) == 0x100L) {
                        pothiDatabaseHelper = new PothiDatabaseHelper(mContext, 4);
                    }
                    else{
                        //get DatabaseHelper instance through AppContext
                        pothiDatabaseHelper = PothiDatabaseHelper.getInstance(mContext.getApplicationContext());
                    }
                    // Pothi receives only its own bit. Its listener deletes all pre-canned
                    // compiled banis before the temp tables are copied back.
                    pothiDatabaseHelper.restoreDb(parser,
                            Integer.parseInt(dbVersion),
                            2L,
                            new onDataRestoreListener() {
                                @Override
                                public void onPreTempTablesRestore(GurbaniSearcherSQLiteDatabase db) {
                                    CompiledBaniDatabaseManager compiledBaniDatabaseManager = new CompiledBaniDatabaseManager(mContext);
                                    compiledBaniDatabaseManager.deletePothiBaniInTransaction(db,
                                            compiledBaniDatabaseManager.getPothiCompiledBaniList(db,
                                                    CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL_PRE_CANNED_BANIS));

                                }

                                @Override
                                public void onDataRestore(GurbaniSearcherSQLiteDatabase db) {

                                }
                            });
                }
                else {
                    skip(parser);
                }
                break;
            case "linesbookmark.db":
                // Bookmarks are restored when either the bookmark bit or the bani order bit is
                // set. The helper receives the whole mask so that it can tell which of the two was
                // asked for.
                if ((bitMask & 8L) == 8L
                        || (bitMask & 0x10L) == 0x10L) {
                    final LineBookmarkDatabaseHelper lineBookmarkDatabaseHelper;
                    if (( bitMask & 0x100L ) == 0x100L) {
                        lineBookmarkDatabaseHelper = new LineBookmarkDatabaseHelper(mContext, 19);
                    }
                    else{
                        //get DatabaseHelper instance through AppContext
                        lineBookmarkDatabaseHelper = ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
                    }
                    lineBookmarkDatabaseHelper.restoreDb(parser,
                            Integer.parseInt(dbVersion),
                            bitMask,
                            null);
                }
                else {
                    skip(parser);
                }
                break;
            case "sehaj_paath.db":
                if ((bitMask & 0x80L) == 0x80L) {
                    final SehajPaathBackupRestoreHelper sehajPaathBackupRestoreHelper;
                    sehajPaathBackupRestoreHelper = new SehajPaathBackupRestoreHelper(mContext);
                    sehajPaathBackupRestoreHelper.restoreDb(parser,
                            Integer.parseInt(dbVersion),
                            bitMask,
                            null);
                }
                else {
                    skip(parser);
                }
                break;
            case "themes.db":
                if ((bitMask & 0x20L) == 0x20L) {
                    final ThemeDatabaseHelper themeDatabaseHelper;
                    if (( bitMask & 0x100L ) == 0x100L){
                        themeDatabaseHelper = new ThemeDatabaseHelper(mContext, 9);
                    }
                    else{
                        //get DatabaseHelper instance through AppContext
                        themeDatabaseHelper = ThemeDatabaseHelper.getInstance(mContext.getApplicationContext());
                    }
                    themeDatabaseHelper.restoreDb(parser,
                            Integer.parseInt(dbVersion),
                            0x20L,
                            null);
                }
                else {
                    skip(parser);
                }
                break;
            // Sunder gutka data is always skipped, even when bit 4 is set.
            case "sundergutka.db":

                skip(parser);
                break;
        }
		// Each case above must stop on this element's END_TAG: either the helper has consumed the
		// subtree, or skip has.
		parser.require(XmlPullParser.END_TAG, null, "export-database");
	}

	private void restoreSharedPreference(final XmlPullParser parser, final long bitMask)
	                                        throws IOException, XmlPullParserException {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        // These keys are handed to the helper as its exclude set.
        final Set<String> excludeList = new HashSet<>(3);
        excludeList.add("key_settings_index_install_locations");
        excludeList.add("key_splash_screen_shown_time");
        excludeList.add("keyCalendarLastSyncTime");
        excludeList.add("acra.lastVersionNr"); /* ACRA's last used version of the App */
        excludeList.add("keyChannelLastSyncTime");
        sharedPreferenceHelper.restoreSharedPreference(  parser,
                bitMask,
                excludeList);
	}

	/**
	 * Skips the sub Tree
	 *
	 * @param parser
	 *
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException{
	    // Precondition: the parser is on a START_TAG. Depth counts open elements, so for
	    // <a><b/></a> it goes 1, 2, 1, 0. The parser is left on the END_TAG matching the starting
	    // tag.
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

	/**
	 * Holds one parsed col element. datatype is null when the XML carries no data_type attribute.
	 */
	private static class ColumnData {
        /**
         * Creates a new instance of ColumnData.
         *
         * @param name
         * @param value
         * @param datatype
         */
        public ColumnData(String name, String value, DataType datatype) {
            this.name = name;
            this.value = value;
            this.datatype = datatype;
        }

        String name;

        String value;

        DataType datatype;

    }

    /**
     * Every flag is false until readMeta or getMeta finds the matching entry.
     */
    public static class RestoreMeta {
        public String mAppVersion = null;
        public List<Pair<String, String>> mMetaDatabaseList = null;
        //Below Flags will be set by getMeta() & tell whether the
        //respective Database is present for being Restored
        public boolean isFavoritesDbAvailable = false;
        public boolean isPothiDbAvailable = false;
        public boolean isSunderGutkaDbAvailable = false;
        public boolean isLineBookmarkDbAvailable = false;
        public boolean isSehajPaathDbAvailable = false;
        public boolean isBaniOrderAndVisibilityDataAvailable = false;
        public boolean isThemeDataAvailable = false;
        public boolean isSharedPrefAvailable = false;

        /**
         * Creates a new instance of RestoreMeta.
         */
        public RestoreMeta() {
            super();
        }
    }

    /**
     *
     *
     * This is class which can be implemented by Databases which required to make use
     * of DataRestoreFromXML to process entries in defined tables & also check for
     * Db VERSION Upgrades if Any.
     *
     *
     * If a Database want to use DatabaseRestorerAgent than it needs to implement this
     * interface by providing DDL mapping etc.
     *
     */
    public interface TableMetaProvider {

        /**
         * Gets the {@link DataType}
         *
         * @param dbVersion
         * @param columnName
         *
         * @return {@link DataType} of Requested Column
         */
        DataType getColumnDataType(final int dbVersion, final String columnName);


        /**
         * Gets the SQL for given DB Version
         *
         * @param dbVersion
         *
         * @return DDL for given DB Version
         */
        String getDDL(final int dbVersion);


        /**
         * Gets the Indices for given DB Version if None, Empty list should be returned
         *
         * @param dbVersion
         *
         * @return Indices for given DB Version
         */
        default List<String> getIndices(final int dbVersion) {
            // A new empty list on each call: no indices.
            return new ArrayList<>();
        }
    }


    /**
     *
     *
     * This is the interface which is used by a database to do any other job
     * around restoring the temp_{tableName} tables data to the original tables
     */
    public interface onDataRestoreListener {

        /**
         * This method will be invoked before adding the temp tables data to original Tables
         *
         * @param db
         */
        void onPreTempTablesRestore(final GurbaniSearcherSQLiteDatabase db);


        /**
         * This method will be invoked after restoring the
         * Temp Tables data to original Tables
         *
         * @param db
         */
        void onDataRestore(final GurbaniSearcherSQLiteDatabase db);

    }



    /**
     *
     *
     * This class provides the API to restore the data of a database
     * with tables defined via TableMetaProvider
     *
     *
     */
    public static class DatabaseRestorerAgent{

        /**
         * Destination tables are renamed with this prefix before import. restoreTempTablesDataToDb
         * receives the same prefix, so the two must stay in step.
         */
        private final String mPrefix = "temp_";

        /**
         * The destination tables on which after renaming the tables sql statements will be executed
         */
        private final List<String> _destinationTables = new ArrayList<>();

        /**
         * The table names to their MetaTable Provider Map
         */
        private Map<String, TableMetaProvider> _tableMetaProviderMap;

        /**
         * The DatabaseHelper instance using which this Restore was called
         */
        private final DataBackupRestoreConstants.DatabaseBackupRestoreHelper mDbHelper;

        /**
         * Register every table with addTableMetaProvider before onRestore; restoreTable looks
         * tables up in that map.
         */
        public DatabaseRestorerAgent(final DataBackupRestoreConstants.DatabaseBackupRestoreHelper dbHelper) {
            mDbHelper = dbHelper;
        }


        /**
         * Adds a database table metadata provider
         *
         * @param tableName the table name
         * @param provider the database table metadata provider
         * @param isDestinationTable if the table is destination table for original data & needs to preserved
         */
        public void addTableMetaProvider(final String tableName
                                        , final TableMetaProvider provider
                                        , final boolean isDestinationTable){
            // The map is created on first use. Adding a table name again replaces its provider.
            if( _tableMetaProviderMap == null ){
                _tableMetaProviderMap = new HashMap<>();
            }
            _tableMetaProviderMap.put(tableName, provider);

            if( isDestinationTable )
                _destinationTables.add(tableName);
        }


        /**
         * Inserts data from parsed XML to ContentValues depending on the type of data
         *
         * @param values the ContentValues to which data needs to be put
         * @param key the column name
         * @param value the column value
         */
        public void bindObjectToContentValues(final ContentValues values
                                            , final String key
                                            , final Object value){
            // Double and Float are checked before the generic Number. Otherwise they would fall
            // into the long branch and lose their fraction: 2.5 would be stored as 2.
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Double) {
                values.put(key, ((Number)value).doubleValue());
            } else if (value instanceof Float) {
                values.put(key, ((Number)value).floatValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number)value).longValue());
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean)value);
            } else if (value instanceof byte[]) {
                values.put(key, (byte[])value);
            } else {
                values.put(key, value.toString());
            }
        }


        /**
         * Processes the current Xml Tag
         *
         * @param db the database being operated on
         * @param dbVersion the db version for which restore was requested
         * @param parser XmlPullParser the parser currently working on
         */
        public void onRestore(final GurbaniSearcherSQLiteDatabase db
                            , final int dbVersion
                            , final XmlPullParser parser)
                                throws IOException, XmlPullParserException{
            /*
            1. If the backup is of a higher version than the current database, throw an exception
            2. Rename tables in that current backed up database, to temp_<tableName>
            */
            if (db.getVersion() < dbVersion) {
                throw new IllegalArgumentException("DatabaseRestorer" + ".onRestore(): Error In Processing");
            }
            // Live tables move aside first, so that the CREATE statements from the backup do not
            // collide with them. For example, favorites becomes temp_favorites.
            for (final String tableName : _destinationTables) {

                final String tempTableName = mPrefix + tableName;
                db.execSQL("ALTER table " +  tableName + " RENAME TO '" + tempTableName + "'");
            }


            parser.require(XmlPullParser.START_TAG, "", "export-database");

            while (parser.next() != XmlPullParser.END_TAG) {
                final int eventType = parser.getEventType();
                if( eventType != XmlPullParser.START_TAG ){
                    continue;
                }

                // Every child element of export-database must be a table element.
                parser.require(XmlPullParser.START_TAG, "", "table");
                restoreTable(db, dbVersion, parser);
            }
        }


        /**
         * Restores the current Db & Table depending on the parsed contents from Xml
         *
         * @param db the database being operated on
         * @param dbVersion the db version for which restore was requested
         * @param parser XmlPullParser the parser currently working on
         */
        private void restoreTable(final GurbaniSearcherSQLiteDatabase db
                                , final int dbVersion
                                , final XmlPullParser parser)
                                            throws IOException, XmlPullParserException{
            parser.require(XmlPullParser.START_TAG, "", "table");
            final int numAttributes = parser.getAttributeCount();

            String tableName = null, tableSchema = null;
            for (int i = 0; i < numAttributes; i++){
                final String attrName = parser.getAttributeName(i);
                switch (attrName) {
                    case "name":
                        tableName = parser.getAttributeValue(i);
                        break;
                    case "schema":
                        tableSchema = parser.getAttributeValue(i);
                        break;
                }
            }
            // No provider is registered for this table, so it is skipped even if the XML carries a
            // schema.
            final TableMetaProvider tableMetaProvider = _tableMetaProviderMap.get(tableName);

            boolean isIndexDefined = false;
            try {
                //Take the table creation statement for current dbVersion if none is given in Xml
                if( tableSchema == null  && tableMetaProvider != null ) {
                    tableSchema = tableMetaProvider.getDDL(dbVersion);
                }
                if( tableMetaProvider == null ){
                    //This table is unknown to this database. So, skip it
                    DataRestoreFromXML.skip(parser);
                    return;
                }
                db.execSQL(tableSchema);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }

            while (parser.next() != XmlPullParser.END_TAG) {
                final int eventType = parser.getEventType();
                if( eventType != XmlPullParser.START_TAG ){
                    //Only start tags are of interest
                    continue;
                }

                parser.require(XmlPullParser.START_TAG, null, null);
                // Children are either index or row. An index with a non-empty schema is created at
                // once.
                if( "index".equalsIgnoreCase(parser.getName()) ) {
                    final IndexData indexData = this.getIndexData(parser);
                    if( indexData.getCreateSql() != null && indexData.getCreateSql().length() > 0) {
                        //First Create Index
                        db.execSQL(indexData.getCreateSql());
                        isIndexDefined = true;
                    }
                } else {
                    parser.require(XmlPullParser.START_TAG, "", "row");
                    this.restoreRow(db, dbVersion, parser, tableName);
                }
            }
            // Provider indices for dbVersion are added only when the XML created none. A single
            // index in the XML suppresses all of them.
            if( !isIndexDefined && tableMetaProvider != null ){

                //No Index defined in Xml, so create the Indices for Current dbVersion if any
                final List<String> tableSQLStatements = tableMetaProvider.getIndices(dbVersion);
                if( tableSQLStatements != null ) {
                    for (final String statement : tableSQLStatements) {
                        db.execSQL(statement);
                    }
                }
            }
        }


        /**
         * Gets the Index Data object from Xml
         *
         * @param parser XmlPullParser the parser currently working on
         * @return IndexData object
         * @throws IOException
         * @throws XmlPullParserException
         */
        private IndexData getIndexData(final XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, "", "index");
            String indexName = null, indexSchema = null;
            final int numAttributes = parser.getAttributeCount();
            for (int i = 0; i < numAttributes; i++){
                final String attrName = parser.getAttributeName(i);
                switch (attrName) {
                    case "name":
                        indexName = parser.getAttributeValue(i);
                        break;
                    case "schema":
                        indexSchema = parser.getAttributeValue(i);
                        break;
                }
            }
            // nextText returns the text content. Only "true", in any letter case, makes the index
            // unique. The check below makes sure the parser ends on the END_TAG.
            boolean isUnique = Boolean.parseBoolean(parser.nextText());
            if( parser.getEventType() != XmlPullParser.END_TAG )
                parser.next();
            return new IndexData(indexName, indexSchema, isUnique);
        }


        /**
         * Restores the current Db & Table depending on the parsed contents from Xml
         *
         * @param db the database being operated on
         * @param dbVersion the db version for which restore was requested
         * @param parser XmlPullParser the parser currently working on
         * @param tableName name of the table currently working on
         */
        private void restoreRow(final GurbaniSearcherSQLiteDatabase db
                                , final int dbVersion
                                , final XmlPullParser parser
                                , final String tableName)
                                    throws IOException, XmlPullParserException{

            final List<ColumnData> valuesData = new ArrayList<>();
            parser.require(XmlPullParser.START_TAG, "", "row");

            while (parser.next() != XmlPullParser.END_TAG) {
                final int eventType = parser.getEventType();
                if( eventType != XmlPullParser.START_TAG ){
                    //Only start tags are of interest
                    continue;
                }
                parser.require(XmlPullParser.START_TAG, "", "col");

                final ColumnData columnDetail = restoreColumn(parser);
                valuesData.add(columnDetail);
            }

            final ContentValues values = new ContentValues();
            for (final ColumnData columnData : valuesData) {

                // Type lookup order: the XML data_type first, then the provider's type for this
                // column at dbVersion, then null. Null keeps the value as a string. For example,
                // col "_id" with text "42" and a provider type of INTEGER is stored as Long 42.
                final DataType columnDataType = Optional.ofNullable(columnData.datatype)
                        .orElse( Optional.ofNullable( _tableMetaProviderMap.get(tableName) )
                                .map(tableMetaProvider -> tableMetaProvider.getColumnDataType(dbVersion, columnData.name))
                                .orElse( null )
                        );
                final Object value = this.convertColumnValueAsType(columnDataType, columnData.value);
                bindObjectToContentValues(values, columnData.name, value);
            }
            // One insert is made per row element, with every column collected above.
            db.insert(tableName, values);
        }


        /**
         * Converts the String type Value to specified DataType
         *
         * @param datatype the DataType of current column
         * @param value the value to be converted
         * @return The converted object
         */
        private Object convertColumnValueAsType(final DataType datatype
                                                , final String value){
            // Only the exact text "NULL" becomes SQL null. An empty or non-numeric text with an
            // INTEGER, LONG or REAL type throws NumberFormatException.
            if( DataType.INTEGER == datatype || DataType.LONG == datatype) {
                return (value != null && !"NULL".equals(value)) ? Long.parseLong(value.trim()) : null;
            } else if( datatype == DataType.REAL ) {
                return (value != null && !"NULL".equals(value)) ? Double.parseDouble(value.trim()) : null;
            } else if( value == null || "NULL".equals(value) ){
                return null;
            }
            return value;
        }


        /**
         * Gets the ColumnData object from Xml
         *
         * @param parser XmlPullParser the parser currently working on
         * @return ColumnData object
         * @throws IOException
         * @throws XmlPullParserException
         */
        private ColumnData restoreColumn(final XmlPullParser parser)
                throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, "", "col");
            final int numAttributes = parser.getAttributeCount();
            String columnName = null;
            DataType datatype = null;
            for (int i = 0; i < numAttributes; i++){
                final String attrName = parser.getAttributeName(i);
                switch (attrName) {
                    case "name":
                        columnName = parser.getAttributeValue(i);
                        break;
                    case "data_type":
                        final String dataTypeStr = parser.getAttributeValue(i);
                        datatype = DataType.getDataType(dataTypeStr);
                        break;
                }
            }
            final String columnValue = parser.nextText();
            if( parser.getEventType() != XmlPullParser.END_TAG )
                parser.next();
            // The value is trimmed, so " NULL " also becomes null later. Text that is meant to
            // keep leading or trailing spaces loses them.
            return new ColumnData(columnName, columnValue.trim(), datatype);
        }


        /**
         * Method to migrate the Db to specified Vesion as well as
         * Create the table Listed in Table Creators & add data from backup to new Table
         *
         * Note : Ensure All the required TableMetaProviders are added via {@link #addTableMetaProvider(String, TableMetaProvider, boolean)}
         *
         * @param db the database being operated on
         * @param dbVersion the current database version
         * @param dbRestoreListener the DataRestoreFromXML.onDataRestoreListener to be triggered twice during
         *                         the restore i.e before & after Data transfer from backed up Db
         */
        public void onPostRestore(final GurbaniSearcherSQLiteDatabase db,
                                  final int dbVersion,
                                  final DataRestoreFromXML.onDataRestoreListener dbRestoreListener) {
            // Order matters. The backed-up schema is upgraded to the current version first, then
            // the pre-listener runs, then the temp data is copied back, then the post-listener
            // runs. Equal versions skip the upgrade.
            final int newVersion = db.getVersion();
            if (dbVersion < newVersion) {
                mDbHelper.onUpgradeWithoutTransactions(db, dbVersion, newVersion);
            }

            if (dbRestoreListener != null) {
                dbRestoreListener.onPreTempTablesRestore(db);
            }

            //Add the data from Backed Up Db to Tables & delete the temp tables
            mDbHelper.restoreTempTablesDataToDb(db
                    , mPrefix
                    , _destinationTables);

            if (dbRestoreListener != null) {
                //Do any other required Restore-Operations
                dbRestoreListener.onDataRestore(db);
            }

        }

    }

}
