/*
 * Serves read-only queries over the favorites tag tables. query matches the URI against the
 * patterns registered below and configures an SQLiteQueryBuilder with the tables, projection map
 * and any extra WHERE clause for that URI. It then hands off to a private query that runs the
 * statement and attaches a change-notification URI to the cursor. getType maps the same match
 * codes to MIME types. The insert, update and delete hooks and notifyChange change nothing. The
 * database helper is fetched once in onCreate and reused by every query.
 */
package com.search.gurbani.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.search.gurbani.database.calendar.SQLiteContentProvider;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Provider for Favorites data
 */
public class FavoritesContentProvider extends SQLiteContentProvider {
    /**
     * Cached in onCreate and used only to register notification URIs on returned cursors.
     */
    private ContentResolver mContentResolver;

    /**
     * Convenience definitions for sUriMatcher.match
     */
    private static final int LINEIDS = 4;
    private static final int LINES = 5;
    private static final int TAGS = 0;
    private static final int TAGS_ALL_WITH_SELECTION = 1;
    private static final int TAGS_ID = 2;
    private static final int TAGS_TAG_AND_LANGUAGE = 3;
    /**
     * Built with NO_MATCH, so an unrecognised URI yields -1: query then falls to its default
     * branch and getType throws.
     */
    private static final UriMatcher sUriMatcher;

    /**
     * Translates caller column names into SQL expressions; a null projection selects every value
     * in the map.
     */
    private static final HashMap<String, String> sTagsProjectionMap;
    private static final HashMap<String, String> sTagsWithSelectionProjectionMap;

    private FavoritesDatabaseHelper mDbHelper;

    /**
     * Construct the URI matcher
     */
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // add tags content uris
        sUriMatcher.addURI("com.search.gurbani.provider.favorites", "tag/all", TAGS);
        // The literal "all" child is added before the "*" wildcard, so tag/all/selection resolves
        // to code 1 rather than to code 3.
        sUriMatcher.addURI("com.search.gurbani.provider.favorites", "tag/all/selection", TAGS_ALL_WITH_SELECTION);
        // add tags id content uris
        sUriMatcher.addURI("com.search.gurbani.provider.favorites", "tag/#", TAGS_ID);
        // add tags tag and language content uris
        sUriMatcher.addURI("com.search.gurbani.provider.favorites", "tag/*/*", TAGS_TAG_AND_LANGUAGE);
        // add tagged line content uris
        sUriMatcher.addURI("com.search.gurbani.provider.favorites", "tag_line/*/*/*", LINEIDS);
        // add line content uris
        sUriMatcher.addURI("com.search.gurbani.provider.favorites", "line/*", LINES);

        //Create projection maps
        sTagsProjectionMap = new HashMap<>();
        sTagsWithSelectionProjectionMap = new HashMap<>();

        // _id is qualified with the table name because the joined query also has
        // FavoritesLines._id in scope, and a bare _id would be ambiguous.
        sTagsProjectionMap.put("_id", "FavoritesTags._id");
        sTagsProjectionMap.put(FavoritesDatabaseHelper.TagsColumns.TAG, FavoritesDatabaseHelper.TagsColumns.TAG);
        sTagsProjectionMap.put("language", "language");

        sTagsWithSelectionProjectionMap.putAll(sTagsProjectionMap);
        // Yields 1 when the left join found a line with a SHABAD_ID for the tag and 0 when it
        // found none.
        sTagsWithSelectionProjectionMap.put(FavoritesManager.IS_TAGGED, FavoritesDatabaseHelper.LineColumns.SHABAD_ID
                + " NOT NULL AS " + FavoritesManager.IS_TAGGED);
    }

    @Override
    public boolean onCreate() {
        boolean createdDatabaseHelper = super.onCreate();
        mContentResolver = getContext().getContentResolver();

        // The override below returns a FavoritesDatabaseHelper, which this cast depends on.
        mDbHelper = (FavoritesDatabaseHelper) getDatabaseHelper();

        return createdDatabaseHelper;
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper(final Context context) {
        // Returns the helper's shared instance rather than creating a new one per provider.
        return FavoritesDatabaseHelper.getInstance(context);
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Both stay null unless a branch sets them; a null notification URI means the cursor gets
        // no change notifications.
        String groupBy = null;
        Uri notificationUri = null;

        // select.... where ...
        switch (sUriMatcher.match(uri)) {
            // All tags
            case TAGS:
                qb.setTables("FavoritesTags");
                qb.setProjectionMap(sTagsProjectionMap);
                notificationUri = FavoritesDatabaseHelper.TagsColumns.CONTENT_URI;
                break;

            // All tags, each flagged whether it is tagged on a line
            case TAGS_ALL_WITH_SELECTION:
                // DISTINCT plus GROUP BY the tag id collapse the joined rows, so a tag attached to
                // two lines gives two join rows but comes back once.
                qb.setDistinct(true);
                qb.setTables("FavoritesTags LEFT OUTER JOIN FavoritesTaggedLines ON ( FavoritesTags._id = FavoritesTaggedLines.TagId ) LEFT OUTER JOIN FavoritesLines ON ( FavoritesTaggedLines.LineId = FavoritesLines._id )");
                qb.setProjectionMap(sTagsWithSelectionProjectionMap);
                notificationUri = FavoritesDatabaseHelper.TagsColumns.CONTENT_ALL_WITH_SELECTION_URI;
                groupBy = "FavoritesTags._id";
                break;

            // Tag with Id
            case TAGS_ID:
                qb.setTables("FavoritesTags");
                qb.setProjectionMap(sTagsProjectionMap);
                notificationUri = FavoritesDatabaseHelper.TagsColumns.CONTENT_TAGID_URI;
                // For tag/12 the segments are ["tag","12"]. The id is prepended because the
                // appended WHERE comes before the caller's selection in the built SQL, so its
                // placeholder is bound first.
                selectionArgs = insertSelectionArg(selectionArgs, new String[]{uri.getPathSegments().get(1)});
                qb.appendWhere("_id=?");
                break;

            // Tag object with tag string and language
            case TAGS_TAG_AND_LANGUAGE:
                qb.setTables("FavoritesTags");
                qb.setProjectionMap(sTagsProjectionMap);
                notificationUri = FavoritesDatabaseHelper.TagsColumns.CONTENT_TAGID_URI;
                // For tag/<tag>/<language>, segments 1 and 2 must stay in this order to line up
                // with the two placeholders appended below.
                selectionArgs = insertSelectionArg(selectionArgs, new String[]{uri.getPathSegments().get(1),
                        uri.getPathSegments().get(2)});
                qb.appendWhere(FavoritesDatabaseHelper.TagsColumns.TAG + "=? AND language=?");
                break;


            // Unmatched URIs reach here, and so do LINEIDS and LINES, since no branch handles
            // them; no table or notification URI is set for them.
            default:
                break;
        }

        return query(notificationUri, db, qb, projection, selection, selectionArgs, sortOrder, groupBy, null);
    }


    private Cursor query(Uri notificationUri, SQLiteDatabase db, SQLiteQueryBuilder qb, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy
            , String limit) {

        // HAVING is always null here; groupBy and limit come from the caller.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        // A notification URI is registered only when both the cursor and the URI are non-null.
        if (c != null && notificationUri != null) {
            c.setNotificationUri(mContentResolver, notificationUri);
        }
        return c;
    }

    /**
     * Prepend the given args to the selection args of the query and return the updated array.
     */
    private String[] insertSelectionArg(String[] selectionArgs, String[] args) {
        // With no caller args, a copy of the URI args alone is returned.
        if (selectionArgs == null) {
            return Arrays.copyOf(args, args.length);
        }
        else {
            // copyOf pads with nulls up to the combined length, then arraycopy fills the tail:
            // {"12"} plus {"en"} gives {"12","en"}.
            String[] newArgs = Arrays.copyOf(args, args.length + selectionArgs.length);
            System.arraycopy(selectionArgs, 0, newArgs, args.length, selectionArgs.length);
            return newArgs;
        }
    }

    @Override
    public String getType(final Uri uri) {
        // Any code other than the six listed throws instead of returning null.
        switch (sUriMatcher.match(uri)) {
            case TAGS:
                return "vnd.android.cursor.dir/tags";

            case TAGS_ALL_WITH_SELECTION:
                return "vnd.android.cursor.dir/selection";

            case TAGS_ID:
                return "vnd.android.cursor.item/tag";

            case TAGS_TAG_AND_LANGUAGE:
                return "vnd.android.cursor.item/tag";

            case LINEIDS:
                return "vnd.android.cursor.item/tagedline";

            case LINES:
                return "vnd.android.cursor.item/line";

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    protected void notifyChange() {
    }

    @Override
    protected int deleteInTransaction(final Uri uri,
                                      final String selection,
                                      final String[] selectionArgs) {
        // Reports zero rows without touching the database; insert and update below likewise return
        // null and 0.
        return 0;
    }

    @Override
    protected Uri insertInTransaction(final Uri uri,
                                      final ContentValues values) {
        return null;
    }

    @Override
    protected int updateInTransaction(final Uri uri,
                                      final ContentValues values,
                                      final String selection,
                                      final String[] selectionArgs) {
        return 0;
    }
}
