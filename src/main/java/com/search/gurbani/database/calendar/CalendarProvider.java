/*
 * Serves the calendar tables through content URIs, with each URI pattern given an int code by
 * sUriMatcher, and tableOf and isIdUri turning that code into a table and a single-row flag.
 * Queries on instances/when/<begin>/<end> first expand events into the Instances table, then read
 * the instances view, all under one lock and transaction. Other queries read a table, or the
 * alerts view, narrowed to one row by withId and withIdArgs. Inserts, updates and deletes run
 * inside the base class's write transaction through mDb, and deleting events also removes their
 * dependent rows. Every returned cursor watches Calendar.CONTENT_URI, the URI that notifyChange
 * signals.
 */
package com.search.gurbani.database.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.search.gurbani.calendar.Calendar;

import java.util.List;

/**
 * Content provider of the calendar database ({@link Calendar#AUTHORITY}). Instances are queried
 * as instances/when/&lt;begin&gt;/&lt;end&gt;: the events are expanded for that range first, then
 * the instances are read joined with their event and calendar.
 */
public class CalendarProvider extends SQLiteContentProvider {
    /**
     * Each table has a collection code and an _ID code for one row; tableOf and isIdUri depend on
     * these pairs, so a new table needs both codes added there.
     */
    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int INSTANCES = 5;
    private static final int REMINDERS = 6;
    private static final int REMINDER_ID = 7;
    private static final int CALENDAR_ALERTS = 8;
    private static final int CALENDAR_ALERT_ID = 9;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(Calendar.AUTHORITY, "calendars", CALENDARS);
        sUriMatcher.addURI(Calendar.AUTHORITY, "calendars/#", CALENDAR_ID);
        sUriMatcher.addURI(Calendar.AUTHORITY, "events", EVENTS);
        sUriMatcher.addURI(Calendar.AUTHORITY, "events/#", EVENT_ID);
        // Segment 0 is "instances" and segment 1 is "when", so query reads begin and end from
        // segments 2 and 3; instances/when/1000/2000 gives begin 1000 and end 2000.
        sUriMatcher.addURI(Calendar.AUTHORITY, "instances/when/#/#", INSTANCES);
        sUriMatcher.addURI(Calendar.AUTHORITY, "reminders", REMINDERS);
        sUriMatcher.addURI(Calendar.AUTHORITY, "reminders/#", REMINDER_ID);
        sUriMatcher.addURI(Calendar.AUTHORITY, "calendar_alerts", CALENDAR_ALERTS);
        sUriMatcher.addURI(Calendar.AUTHORITY, "calendar_alerts/#", CALENDAR_ALERT_ID);
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        // The base class calls this once from onCreate and keeps the helper; later calls to
        // getDatabaseHelper() return that kept helper.
        return CalendarDatabaseHelper.getInstance(context);
    }

    /** The table a URI writes to, and whether it names one row. */
    private static String tableOf(int match) {
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID:
                return CalendarDatabaseHelper.TABLE_CALENDARS;
            case EVENTS:
            case EVENT_ID:
                return CalendarDatabaseHelper.TABLE_EVENTS;
            case REMINDERS:
            case REMINDER_ID:
                return CalendarDatabaseHelper.TABLE_REMINDERS;
            case CALENDAR_ALERTS:
            case CALENDAR_ALERT_ID:
                return CalendarDatabaseHelper.TABLE_CALENDAR_ALERTS;
            // INSTANCES and unmatched URIs land here; query handles INSTANCES before calling
            // tableOf, and every other caller treats null as a URI it cannot serve.
            default:
                return null;
        }
    }

    private static boolean isIdUri(int match) {
        return match == CALENDAR_ID || match == EVENT_ID || match == REMINDER_ID || match == CALENDAR_ALERT_ID;
    }

    /**
     * The caller's selection goes in parentheses so that an OR inside it cannot widen the id test;
     * on events/5, "a=1 OR b=2" becomes "_id=? AND (a=1 OR b=2)".
     */
    private static String withId(Uri uri, int match, String selection) {
        if (!isIdUri(match)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /** The selection arguments with the row id of an id URI put first, as withId's "_id=?" needs. */
    private static String[] withIdArgs(Uri uri, int match, String[] selectionArgs) {
        if (!isIdUri(match)) {
            return selectionArgs;
        }
        // Null arguments count as none; on events/5 with {"x"} the result is {"5", "x"}, and with
        // null it is {"5"}.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = Long.toString(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db;
        Cursor cursor;
        if (match == INSTANCES) {
            List<String> segments = uri.getPathSegments();
            long begin = Long.parseLong(segments.get(2));
            long end = Long.parseLong(segments.get(3));
            // A writable database is needed because expand writes rows into the Instances table
            // before the read.
            db = getDatabaseHelper().getWritableDatabase();
            // The Instances table holds one range at a time: expanding and reading (the cursor is
            // filled here) happen together so that another range's query cannot come between.
            synchronized (this) {
                db.beginTransaction();
                try {
                    CalendarInstances.expand(db, begin, end);
                    cursor = db.query(CalendarDatabaseHelper.VIEW_INSTANCES, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    cursor.getCount();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } else {
            String table = tableOf(match);
            if (table == null) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Reads of alerts use the alerts view, but updates and deletes still go to
            // TABLE_CALENDAR_ALERTS, so a column present only in the view can be selected but not
            // written.
            if (match == CALENDAR_ALERTS || match == CALENDAR_ALERT_ID) {
                table = CalendarDatabaseHelper.VIEW_ALERTS;
            }
            db = getDatabaseHelper().getReadableDatabase();
            cursor = db.query(table, projection, withId(uri, match, selection),
                    withIdArgs(uri, match, selectionArgs), null, null, sortOrder);
        }
        // Writes notify on this same URI, so every committed change lets observers of any cursor
        // from this provider reload.
        cursor.setNotificationUri(getContext().getContentResolver(), Calendar.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        // tableOf has no table for INSTANCES, so its name is set here; for example events/5 gives
        // "vnd.android.cursor.item/" plus the authority, a dot and the lower-cased events table
        // name.
        if (match == INSTANCES) {
            table = CalendarDatabaseHelper.TABLE_INSTANCES;
        }
        if (table == null) {
            return null;
        }
        return (isIdUri(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + Calendar.AUTHORITY + "." + table.toLowerCase();
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        // Only collection URIs take inserts; an id URI would give a row URI with a second id
        // appended.
        if (table == null || isIdUri(match)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mDb.insert(table, null, values);
        // A failed insert returns -1, which becomes null, and the base class then leaves the
        // change flag unset.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
                                      String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        return mDb.update(table, values, withId(uri, match, selection),
                withIdArgs(uri, match, selectionArgs));
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            throw new IllegalArgumentException("Cannot delete " + uri);
        }
        String where = withId(uri, match, selection);
        String[] args = withIdArgs(uri, match, selectionArgs);
        // The subquery reuses the same where and args, so its placeholders line up with the
        // caller's; it must run before the events themselves are deleted, or it would match no
        // rows.
        if (match == EVENTS || match == EVENT_ID) {
            // An event's reminders, alerts and instances go with it.
            String ids = "event_id IN (SELECT _id FROM Events" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")";
            mDb.delete(CalendarDatabaseHelper.TABLE_REMINDERS, ids, args);
            mDb.delete(CalendarDatabaseHelper.TABLE_CALENDAR_ALERTS, ids, args);
            mDb.delete(CalendarDatabaseHelper.TABLE_INSTANCES, ids, args);
        }
        return mDb.delete(table, where, args);
    }

    @Override
    protected void notifyChange() {
        // The third argument, false, only turns off requesting a network sync for this change.
        getContext().getContentResolver().notifyChange(Calendar.CONTENT_URI, null, false);
    }
}
