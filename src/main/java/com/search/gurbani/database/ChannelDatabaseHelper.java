/*
 * Owns the SQLite file holding the Channels table, shared as one lazily created instance. The
 * schema is at version 3, and creating a fresh database builds the version-3 table. Any upgrade or
 * downgrade drops the table and rebuilds it empty, so stored channels are lost on a version
 * change. onOpen sets up the InsertHelper that channelInsert needs, so a database must have been
 * opened before inserting; the bulk insert method opens it itself.
 */
package com.search.gurbani.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.search.gurbani.Constants;
import com.search.gurbani.media.player.MusicRetriever;

import java.util.List;

public class ChannelDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = Constants.CHANNELS_DB_NAME.getValue();
	
    /**
     * Every table that dropTables removes; a new table must be listed here to be dropped on a
     * version change.
     */
    private static final String[] table_list = new String[] { "Channels" };
    
    private static ChannelDatabaseHelper sSingleton = null;
    
    private DatabaseUtils.InsertHelper mChannelInserter;
    
    private Context mContext;

    /**
     * Get the singleton instance of this class */
    public synchronized static ChannelDatabaseHelper getInstance(Context context) {
        // The context from the first call is kept for the life of the process; contexts passed
        // later are ignored.
        if (sSingleton == null) {
            sSingleton = new ChannelDatabaseHelper(context);
        }
        
        return sSingleton;
    }
    
	/**
	 * Schema per version: 2 replaces the (name, url) key with (channel_uid, url, flavour) and adds
	 * bitrate and flavour. Version 3 adds recording_permitted, defaulting to 1. Unknown versions
	 * return null.
	 */
	private String getCreateTableDDL(int version, String tableName) {
        switch (version) {
            case 1:
                return "CREATE TABLE " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "url TEXT NOT NULL, " +
                        "description TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "stream_type TEXT NOT NULL DEFAULT 'audio', " +
                        "UNIQUE (name, url)" +
                        ");";
            case 2:
            	return "CREATE TABLE " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "channel_uid INTEGER NOT NULL, " +
                        "url TEXT NOT NULL, " +
                        "flavour INTEGER DEFAULT 1, " +
                        "description TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "bitrate TEXT NOT NULL, " +
                        "stream_type TEXT NOT NULL DEFAULT 'audio', " +
                        "UNIQUE (channel_uid, url, flavour)" +
                        ");";
            case 3:
            	return "CREATE TABLE " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "channel_uid INTEGER NOT NULL, " +
                        "url TEXT NOT NULL, " +
                        "flavour INTEGER DEFAULT 1, " +
                        "description TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "bitrate TEXT NOT NULL, " +
                        "recording_permitted INTEGER DEFAULT 1, " +
                        "stream_type TEXT NOT NULL DEFAULT 'audio', " +
                        "UNIQUE (channel_uid, url, flavour)" +
                        ");";
            default:
                return null;
        }
    }

    private ChannelDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 3);
        mContext = context;
    }
    
    /**
     * Inserts a row into the channels table. */
    public long channelInsert(ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, for instance on a duplicate
        // (channel_uid, url, flavour) triple. mChannelInserter is null until onOpen has run.
        return mChannelInserter.insert(values);
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }
    
    /** Drops all the tables in the database.
     *  NOTE: make always sure that cross tables references should be dropped properly. */
    public void dropTables(SQLiteDatabase db) {
        for (String table : table_list) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
    	// Rebuilt on every open so the insert helper is bound to the current database object.
    	mChannelInserter = new DatabaseUtils.InsertHelper(db, "Channels");
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(getCreateTableDDL(3, "Channels"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Any version change discards all rows; onCreate then builds the version-3 table
    	// regardless of the target version.
    	dropTables(db);
    	onCreate(db);
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	dropTables(db);
    	onCreate(db);
    }
    
    public int deleteAllChannelsInTransaction() {
    	int deletedRows = 0;
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	// The where clause "1" matches every row, and passing a where clause makes delete return
    	// the number of rows removed.
    	deletedRows = db.delete("Channels", "1", new String[]{});
    	
    	return deletedRows;
    }
    
    public long insertChannelsInTransaction(List<MusicRetriever.Item> items) {
    	long insertedRows = 0L;
    	
    	// getWritableDatabase opens the database if needed, which runs onOpen and sets
    	// mChannelInserter before channelInsert is used.
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	db.isOpen();
    	// One ContentValues is reused and cleared per item, so no value carries over from the
    	// previous row.
    	ContentValues contentValues = new ContentValues();
    	
    	for (MusicRetriever.Item item : items) {
    		contentValues.clear();
    		contentValues.put("channel_uid", item.getChannelUid());
    		contentValues.put("name", item.getAlbum());
    		contentValues.put("url", item.getURI().toString());
    		contentValues.put("flavour", item.getFlavourId());
    		contentValues.put("bitrate", item.getBitrate());
            contentValues.put("recording_permitted", item.isRecordingPermitted() ? 1 : 0);
            contentValues.put("description", item.getInfo());
            // Only URL_AUDIO_STREAM items are stored as "audio"; every other content type becomes
            // "video".
            contentValues.put("stream_type", (MusicRetriever.MusicType.URL_AUDIO_STREAM == item.getItemContentType()) ? "audio" : "video");
            
            long rowId = channelInsert(contentValues);
            // Rows rejected by the insert helper (-1) are not counted, so the result can be lower
            // than items.size().
            if (rowId > -1) {
            	insertedRows += 1;
            }
    	}
    	
    	return insertedRows;
    }
}
