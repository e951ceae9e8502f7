package com.search.gurbani.database.room.converters;

import androidx.room.TypeConverter;

import java.util.Set;
import java.util.TreeSet;

/**
 * Converts a set of ints to comma-separated text in ascending order ("1,4,9") and back. A null set
 * is stored as null; empty text reads back as an empty set.
 */
public class SetOfIntTypeConverter {

    @TypeConverter
    public static String setToString(Set<Integer> values) {
        if (values == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeSet sorts the values, so equal sets always give the same text:
        // {9,1,4} gives "1,4,9".
        for (Integer value : new TreeSet<>(values)) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    @TypeConverter
    public static Set<Integer> stringToSet(String value) {
        if (value == null) {
            return null;
        }
        Set<Integer> values = new TreeSet<>();
        // Blank parts are skipped and duplicates collapse: "" gives {} and "4,1,,4" gives {1,4}.
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                values.add(Integer.parseInt(part.trim()));
            }
        }
        return values;
    }
}
