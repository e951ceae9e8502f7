/*
 * Exposes the Channels table through a content provider keyed by two URI shapes: the channels
 * collection, and a single channel addressed by its numeric id. Writes go through the base class's
 * transaction hooks. Inserts are delegated to the database helper, while updates and deletes run
 * through mDb with selections built by the private helpers. Queries use a SQLiteQueryBuilder over
 * the same table. Both queries and notifyChange use Channel.CONTENT_URI, so returned cursors are
 * told about writes. onCreate must run before any other entry point, since it sets the context,
 * resolver and helper fields.
 */
package com.search.gurbani.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.search.gurbani.database.calendar.SQLiteContentProvider;

import java.util.Arrays;
import java.util.HashMap;

public class ChannelContentProvider extends SQLiteContentProvider {

	private static final String TAG = "ChannelContentProvider";

	private ContentResolver mContentResolver;
	
	private Context mContext;

	private ChannelDatabaseHelper mDbHelper;
	
	/**
	 * Code 1 is the whole channels collection and code 2 a single row, where # accepts only a
	 * numeric last segment. Unmatched URIs give NO_MATCH (-1).
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		sUriMatcher.addURI("com.search.gurbani.provider.channels", "channels", 1);
		
		sUriMatcher.addURI("com.search.gurbani.provider.channels", "channels/#", 2);
	}
	
	/**
	 * Identity map of the nine columns a query may request; with a null projection the builder
	 * selects these columns.
	 */
	private static final HashMap<String, String> sChannelProjectionMap;
    static {
    	sChannelProjectionMap = new HashMap<String, String>();
    	
    	sChannelProjectionMap.put("_id", "_id");
        sChannelProjectionMap.put("channel_uid", "channel_uid");
        sChannelProjectionMap.put("description", "description");
        sChannelProjectionMap.put("name", "name");
        sChannelProjectionMap.put("stream_type", "stream_type");
        sChannelProjectionMap.put("url", "url");
        sChannelProjectionMap.put("flavour", "flavour");
        sChannelProjectionMap.put("bitrate", "bitrate");
        sChannelProjectionMap.put("recording_permitted", "recording_permitted");
    }
	
	@Override
	public boolean onCreate() {
        boolean result = super.onCreate();
        
        mContext = getContext();
        mContentResolver = mContext.getContentResolver();
		// The cast expects the helper to be the ChannelDatabaseHelper singleton returned by
		// getDatabaseHelper(Context) below.
		mDbHelper = (ChannelDatabaseHelper) getDatabaseHelper();
        
		return result;
	}
	
	@Override
	protected SQLiteOpenHelper getDatabaseHelper(Context context) {
		// Returns the process-wide singleton, so every caller of getInstance shares this same
		// helper and its InsertHelper.
		return ChannelDatabaseHelper.getInstance(context);
	}
	
	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "updateInTransaction: " + uri);
        }
		
		long rowId = 0;
		
		// Only the collection URI inserts. For any other match, rowId stays 0 and the URI is
		// returned with /0 appended. A failed insert yields -1 from the helper and a null result.
		// For example, a new row 7 inserted at .../channels returns .../channels/7.
		int match = sUriMatcher.match(uri);
        switch (match) {
            case 1: {
                rowId = mDbHelper.channelInsert(values);
                break;
            }
            default: {
                rowId = 0;
                break;
            }
        }
      
        if (rowId < 0) {
            return null;
        }
        
        return ContentUris.withAppendedId(uri, rowId);
	}
	
	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "updateInTransaction: " + uri);
        }
		
		int count = 0;
		
		// Collection updates use the selection "1 AND (selection)". Single-row updates use "_id=?
		// AND (selection)", with the id from the URI as the first argument so that it lines up
		// with its placeholder. Unmatched URIs update nothing and return 0.
		int match = sUriMatcher.match(uri);
        switch (match) {
            case 1: {
                count = mDb.update("Channels", values, buildSimpleSelection(selection),
                        buildSimpleSelectionArgs(selection, selectionArgs));
                break;
            }
            
            case 2: {
            	long rowId = ContentUris.parseId(uri);
                count = mDb.update("Channels", values,
                        buildSingleRowSelection(selection), buildSingleRowSelectionArgs(rowId, selection, selectionArgs));
                
                break;
            }
            default: {
                break;
            }
        }
        return count;
	}
	
	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "deleteInTransaction: " + uri);
        }
        
        int count = 0;
        
        // Same URI handling as updateInTransaction: code 1 deletes by the caller's selection only,
        // code 2 adds the id, and anything else deletes nothing.
        int match = sUriMatcher.match(uri);
        switch (match) {
            case 1: {
                count = mDb.delete("Channels", buildSimpleSelection(selection),
                        buildSimpleSelectionArgs(selection, selectionArgs));
                break;
            }
            case 2: {
            	long rowId = ContentUris.parseId(uri);
            	count = mDb.delete("Channels",
            			buildSingleRowSelection(selection), buildSingleRowSelectionArgs(rowId, selection, selectionArgs));
            	break;
            }
            default: {
                break;
            }
        }
        
        return count;
	}

	/** Selection matching every row, narrowed by the caller's selection if present. */
	private static String buildSimpleSelection(String selection) {
		if (selection == null) {
			return "1";
		}
		StringBuilder sb = new StringBuilder("1");
		if (!TextUtils.isEmpty(selection)) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}
		return sb.toString();
	}

	/** The caller's arguments are only used when a selection was given. */
	private static String[] buildSimpleSelectionArgs(String selection, String[] selectionArgs) {
		if (selection == null || selectionArgs == null) {
			return new String[0];
		}
		return Arrays.copyOf(selectionArgs, selectionArgs.length);
	}

	/** Selection matching a single row by id, narrowed by the caller's selection if present. */
	private static String buildSingleRowSelection(String selection) {
		if (selection == null) {
			return "_id=?";
		}
		StringBuilder sb = new StringBuilder("_id=?");
		if (!TextUtils.isEmpty(selection)) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}
		return sb.toString();
	}

	/** The row id comes first, followed by the caller's arguments when a selection was given. */
	private static String[] buildSingleRowSelectionArgs(long rowId, String selection, String[] selectionArgs) {
		if (selection == null) {
			return new String[] {String.valueOf(rowId)};
		}
		String[] args = new String[selectionArgs != null ? selectionArgs.length + 1 : 1];
		args[0] = String.valueOf(rowId);
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}
	
	@Override
	protected void notifyChange() {
		mContentResolver.notifyChange(Channel.CONTENT_URI, null, true);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "query uri - " + uri);
        }
        
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        String groupBy = null;
        String limit = null;
        
        int match = sUriMatcher.match(uri);
        switch (match) {
            case 1: {
                qb.setTables("Channels");
                qb.setProjectionMap(sChannelProjectionMap);
                break;
            }
            case 2: {
            	qb.setTables("Channels");
                qb.setProjectionMap(sChannelProjectionMap);
                // The id segment (index 1, e.g. "5" in channels/5) is prepended to the arguments.
                // The builder places the appendWhere clause ahead of the caller's selection, so
                // its placeholder is bound first.
                selectionArgs = insertSelectionArg(selectionArgs, uri.getPathSegments().get(1));
                qb.appendWhere("_id=?");
                
                break;
            }
            default: {
                break;
            }
        }
        
        // groupBy and limit are always null on this path.
        return query(db, qb, projection, selection, selectionArgs, sortOrder, groupBy, limit);
	}
	
	private Cursor query(SQLiteDatabase db, SQLiteQueryBuilder qb, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String groupBy, String limit) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "query sql - projection: " + Arrays.toString(projection) + " selection: " + selection +
                    " selectionArgs: " + Arrays.toString(selectionArgs) + " sortOrder: " + sortOrder +
                    " groupBy: " + groupBy + " limit: " + limit);
        }

        // No having clause is used. A non-null cursor is tied to CONTENT_URI, so writes announced
        // through notifyChange are signalled to it.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        if (c != null) {
            c.setNotificationUri(mContentResolver, Channel.CONTENT_URI);
        }

        return c;
    }

	@Override
	public String getType(Uri uri) {
		// Returns the directory type for the collection and the item type for a single row; any
		// other URI is rejected with IllegalArgumentException.
		int match = sUriMatcher.match(uri);
        switch (match) {
            case 1: {
                return "vnd.android.cursor.dir/channel";
            }
            case 2: {
                return "vnd.android.cursor.item/channel";
            }
            default: {
            	throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
	}
	
	/**
	 * Puts arg in front of any existing arguments, e.g. ("5", ["x"]) gives ["5", "x"]; null
	 * arguments give just [arg].
	 */
	private String[] insertSelectionArg(String[] selectionArgs, String arg) {
        if (selectionArgs == null) {
            return new String[] {arg};
        } else {
            int newLength = selectionArgs.length + 1;
            String[] newSelectionArgs = new String[newLength];
            newSelectionArgs[0] = arg;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
            return newSelectionArgs;
        }
    }

}
