package com.search.gurbani.database.room.converters;

import androidx.room.TypeConverter;

/**
 * Converts an array of int ids to the comma-separated text stored in a column ("3,7,12") and
 * back. A null array is stored as null; empty text reads back as an empty array.
 */
public class IntIdsTypeConverter {

    @TypeConverter
    public static String idsToString(int[] ids) {
        if (ids == null) {
            return null;
        }
        // {3,7,12} becomes "3,7,12". An empty array becomes "", which reads back as an empty
        // array, so null and empty stay distinct.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(ids[i]);
        }
        return builder.toString();
    }

    @TypeConverter
    public static int[] stringToIds(String value) {
        if (value == null) {
            return null;
        }
        if (value.isEmpty()) {
            return new int[0];
        }
        // Order and duplicates are kept. Parts are trimmed, so "3, 7" parses, but an empty part as
        // in "1,,2" throws NumberFormatException.
        String[] parts = value.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }
}
