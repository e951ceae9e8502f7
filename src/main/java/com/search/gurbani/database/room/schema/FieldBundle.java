package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

import org.json.JSONObject;

import java.util.Objects;

/**
 * A column of a table in a Room schema file: the column name, its SQLite affinity ("INTEGER",
 * "TEXT", ...), whether it is NOT NULL, and its default value.
 */
@Keep
public class FieldBundle implements SchemaEquality<FieldBundle> {

    private final String mColumnName;
    private final String mAffinity;
    private final boolean mNonNull;
    private final String mDefaultValue;

    public FieldBundle(String columnName, String affinity, boolean nonNull, String defaultValue) {
        mColumnName = columnName;
        mAffinity = affinity;
        mNonNull = nonNull;
        mDefaultValue = defaultValue;
    }

    static FieldBundle fromJson(JSONObject json) {
        // A missing columnName gives "", and a missing notNull gives false. Affinity, and
        // defaultValue when its key is absent, give null, so an absent default and an empty
        // default are not equal.
        return new FieldBundle(json.optString("columnName"), json.optString("affinity", null),
                json.optBoolean("notNull"), json.has("defaultValue") ? json.optString("defaultValue") : null);
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getAffinity() {
        return mAffinity;
    }

    @Override
    public boolean isSchemaEqual(FieldBundle other) {
        // All four properties are compared, and Objects.equals lets null affinity or default match
        // null.
        return mNonNull == other.mNonNull && Objects.equals(mColumnName, other.mColumnName)
                && Objects.equals(mDefaultValue, other.mDefaultValue) && Objects.equals(mAffinity, other.mAffinity);
    }
}
