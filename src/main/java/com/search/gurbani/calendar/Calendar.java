package com.search.gurbani.calendar;

import android.net.Uri;

/**
 * Contract of the app's own calendar provider: the URIs and the extras that the calendar screens,
 * the importer and the alarm code share.
 */
public final class Calendar {
    /**
     * This must match the authority the provider declares. Every URI below is built from it.
     */
    public static final String AUTHORITY = "com.search.gurbani.calendar";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Extra telling the event editor how a change to a recurring event applies (1 = this instance).
     */
    public static final String INTENT_EVENT_MODIFICATION_TYPE = "event_modification_type";

    /**
     * Holds constants only and is never instantiated.
     */
    private Calendar() {
    }

    public static final class Calendars {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calendars");
    }

    public static final class Events {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");
    }

    public static final class Instances {
        /** Append the range begin and end (epoch millis) as two path segments. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/instances/when");
    }

    public static final class Reminders {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/reminders");
    }

    public static final class CalendarAlerts {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calendar_alerts");
        /** Alert states: scheduled, fired (notification shown), dismissed. */
        public static final int SCHEDULED = 0;
        public static final int FIRED = 1;
        public static final int DISMISSED = 2;
    }
}
