package com.search.gurbani.database.room.converters;

import java.util.Date;

/**
 * This class has methods to convert between {@link Long} (data type in terms of the timestamp of
 * the {@link androidx.room.Entity}'s) and {@link Date} as well as vice-versa.
 */
public class DateTypeConverter {

    /**
     * A stored timestamp of 0 reads back as null, the same as a missing value.
     */
    public static Date fromTimestamp(Long value) {
        return value == null || value == 0 ? null : new Date(value);
    }

    /**
     * An epoch-zero date is written as null, so it never round-trips as a real date.
     */
    public static Long dateToTimestamp(Date date) {
        return date != null && date.getTime() != 0 ? date.getTime() : null;
    }
}
