/*
 * Converts epoch-millisecond Long timestamps to and from ZonedDateTime in the system default zone.
 */
package com.search.gurbani.database.room.converters;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class ZonedDateTimeTypeConverter {

    /* a timestamp of 0 is treated as no value */
    public static ZonedDateTime fromTimestamp(Long value) {
        return value == null || value == 0 ? null :
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault());
    }

    public static Long toTimestamp(ZonedDateTime date) {
        if (date == null)
            return null;
        // The epoch instant is stored as null, mirroring fromTimestamp's reading of 0 as no value.
        return date.toInstant().toEpochMilli() == 0 ? null : date.toInstant().toEpochMilli();
    }
}
