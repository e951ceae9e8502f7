/*
 * Creates calendar.db in one step, with five tables and two views. It upgrades by dropping
 * everything and calling onCreate again, so no data survives a version change. Events point at
 * Calendars through calendar_id, and Reminders, Instances and CalendarAlerts point at Events
 * through event_id; the views resolve these links with inner joins for readers. The unique keys on
 * Instances and CalendarAlerts are what let the instance expansion and the alert scheduling run
 * again over the same range without duplicating rows.
 */
package com.search.gurbani.database.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The calendar database: calendars (the imported jantris and the user's own), their events,
 * event reminders, the expanded event instances of the last queried range, and the alerts
 * scheduled from the reminders.
 */
public class CalendarDatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "calendar.db";
    /**
     * Raising this number runs onUpgrade, which deletes every calendar, event, reminder, instance
     * and alert.
     */
    static final int DATABASE_VERSION = 1;

    public static final String TABLE_CALENDARS = "Calendars";
    public static final String TABLE_EVENTS = "Events";
    public static final String TABLE_REMINDERS = "Reminders";
    public static final String TABLE_INSTANCES = "Instances";
    public static final String TABLE_CALENDAR_ALERTS = "CalendarAlerts";

    /** Instances joined with their event and calendar, as the instances and alert queries read them. */
    public static final String VIEW_INSTANCES = "view_instances";
    /** Alerts joined with their event's title and place, as the alert notification reads them. */
    public static final String VIEW_ALERTS = "view_calendar_alerts";

    /**
     * Shared helper created lazily in getInstance; the constructor is private, so this is the only
     * instance.
     */
    private static CalendarDatabaseHelper sInstance;

    /**
     * Synchronized so concurrent first calls build one helper; the application context keeps the
     * singleton from holding a shorter-lived context.
     */
    public static synchronized CalendarDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CalendarDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private CalendarDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // visible defaults to 1, so a new calendar's instances are shown and picked up by the
        // alert scheduler, which selects visible=1.
        db.execSQL("CREATE TABLE " + TABLE_CALENDARS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "displayName TEXT,"
                + "color INTEGER,"
                + "timezone TEXT,"
                + "visible INTEGER NOT NULL DEFAULT 1"
                + ");");
        // dtstart and dtend are INTEGER times that CalendarInstances reads as epoch milliseconds;
        // allDay and hasAlarm are 0 or 1 flags that default to 0.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "calendar_id INTEGER NOT NULL,"
                + "uid TEXT,"
                + "title TEXT,"
                + "eventLocation TEXT,"
                + "description TEXT,"
                + "dtstart INTEGER,"
                + "dtend INTEGER,"
                + "duration TEXT,"
                + "rrule TEXT,"
                + "allDay INTEGER NOT NULL DEFAULT 0,"
                + "eventTimezone TEXT,"
                + "hasAlarm INTEGER NOT NULL DEFAULT 0"
                + ");");
        // minutes is how long before an instance's begin its alert fires; the alert scheduler
        // subtracts it from begin.
        db.execSQL("CREATE TABLE " + TABLE_REMINDERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id INTEGER NOT NULL,"
                + "minutes INTEGER NOT NULL,"
                + "method INTEGER NOT NULL DEFAULT 1"
                + ");");
        // UNIQUE (event_id, begin) lets CalendarInstances insert with CONFLICT_IGNORE, so an
        // occurrence generated twice is stored once. startDay and endDay are Julian day numbers
        // from CalendarInstances.julianDay.
        db.execSQL("CREATE TABLE " + TABLE_INSTANCES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id INTEGER NOT NULL,"
                + "begin INTEGER NOT NULL,"
                + "end INTEGER NOT NULL,"
                + "startDay INTEGER NOT NULL,"
                + "endDay INTEGER NOT NULL,"
                + "UNIQUE (event_id, begin)"
                + ");");
        // UNIQUE (event_id, begin, alarmTime) allows one alert per reminder time of each instance;
        // state is 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE " + TABLE_CALENDAR_ALERTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id INTEGER NOT NULL,"
                + "begin INTEGER NOT NULL,"
                + "end INTEGER NOT NULL,"
                + "alarmTime INTEGER NOT NULL,"
                + "minutes INTEGER NOT NULL,"
                + "state INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE (event_id, begin, alarmTime)"
                + ");");
        // Instances._id and Instances.event_id are qualified because Events also has an _id
        // column; the inner joins drop any instance whose event or calendar row no longer exists.
        db.execSQL("CREATE VIEW " + VIEW_INSTANCES + " AS SELECT "
                + "Instances._id AS _id, Instances.event_id AS event_id, begin, end, startDay, endDay,"
                + "calendar_id, title, eventLocation, description, dtstart, dtend, duration, rrule, allDay,"
                + "eventTimezone, hasAlarm, color, visible, displayName"
                + " FROM " + TABLE_INSTANCES
                + " JOIN " + TABLE_EVENTS + " ON (Instances.event_id = Events._id)"
                + " JOIN " + TABLE_CALENDARS + " ON (Events.calendar_id = Calendars._id);");
        // The join with Events adds the title, place and all-day flag; an alert whose event row is
        // gone gives no row.
        db.execSQL("CREATE VIEW " + VIEW_ALERTS + " AS SELECT "
                + "CalendarAlerts._id AS _id, event_id, begin, end, alarmTime, minutes, state,"
                + "title, eventLocation, allDay"
                + " FROM " + TABLE_CALENDAR_ALERTS
                + " JOIN " + TABLE_EVENTS + " ON (CalendarAlerts.event_id = Events._id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Views are dropped before the tables they read, then onCreate rebuilds all seven objects
        // from scratch; the old and new version numbers are not consulted.
        db.execSQL("DROP VIEW IF EXISTS " + VIEW_ALERTS);
        db.execSQL("DROP VIEW IF EXISTS " + VIEW_INSTANCES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALENDAR_ALERTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTANCES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALENDARS);
        onCreate(db);
    }
}
