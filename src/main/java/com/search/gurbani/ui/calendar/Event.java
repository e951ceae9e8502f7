package com.search.gurbani.ui.calendar;

import android.text.TextUtils;

/**
 * One instance of a calendar event, as the month and week views and the dashboard show it.
 */
public class Event {
    public long id;
    public int mColor;
    public String title;
    public String location;
    public boolean isAllDay;
    public int startDay;
    public int endDay;
    public long startMillis;
    public long endMillis;
    /** Zone the instance is shown in: UTC for all-day events, the device's zone otherwise. */
    public String mTimezone;

    /**
     * This gives the title, plus ", location" only when a location is set; a null title counts as
     * "". For example, "Kirtan" at "Hall" gives "Kirtan, Hall".
     */
    public String getTitleAndLocation() {
        String text = title == null ? "" : title;
        if (!TextUtils.isEmpty(location)) {
            text = text + ", " + location;
        }
        return text;
    }

    public long getStartMillis() {
        return startMillis;
    }
}
