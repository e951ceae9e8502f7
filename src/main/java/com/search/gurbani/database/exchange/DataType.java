package com.search.gurbani.database.exchange;

import java.util.Locale;

/**
 * The column data types a backup records in the data_type attribute of a column, so that a
 * restore can bind each value with its type.
 */
public enum DataType {
    INTEGER("INTEGER"),
    LONG("LONG"),
    REAL("REAL"),
    TEXT("TEXT"),
    BLOB("BLOB");

    private final String value;

    DataType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The DataType written as the given text (an attribute value, a declared SQLite column type or
     * a Room affinity), ignoring case; null when the text is null or no DataType fits it.
     */
    public static DataType getDataType(String value) {
        if (value == null) {
            return null;
        }
        // Locale.ROOT keeps upper-casing independent of the device locale.
        String text = value.trim().toUpperCase(Locale.ROOT);
        // The exact names come first; LONG is matched only this way.
        for (DataType dataType : values()) {
            if (dataType.value.equals(text)) {
                return dataType;
            }
        }
        // Any other declared column type maps by SQLite's type affinity rules.
        if (text.contains("INT")) {
            return INTEGER;
        } else if (text.contains("CHAR") || text.contains("CLOB") || text.contains("TEXT")) {
            return TEXT;
        } else if (text.contains("BLOB")) {
            return BLOB;
        } else if (text.contains("REAL") || text.contains("FLOA") || text.contains("DOUB")) {
            return REAL;
        }
        return null;
    }
}
