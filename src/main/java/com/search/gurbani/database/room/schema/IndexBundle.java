package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An index of a table in a Room schema file: name, uniqueness, columns and its CREATE INDEX
 * statement (with the table name as a placeholder).
 */
@Keep
public class IndexBundle implements SchemaEquality<IndexBundle> {

    private final String mName;
    private final boolean mUnique;
    private final List<String> mColumnNames;
    private final String mCreateSql;

    public IndexBundle(String name, boolean unique, List<String> columnNames, String createSql) {
        mName = name;
        mUnique = unique;
        mColumnNames = columnNames;
        mCreateSql = createSql;
    }

    /**
     * Builds an index from one entry of the schema JSON. A missing name or createSql gives an
     * empty string, a missing unique gives false, and a missing columnNames array gives an empty
     * column list.
     */
    static IndexBundle fromJson(JSONObject json) {
        List<String> columns = new ArrayList<>();
        JSONArray array = json.optJSONArray("columnNames");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                columns.add(array.optString(i));
            }
        }
        return new IndexBundle(json.optString("name"), json.optBoolean("unique"), columns, json.optString("createSql"));
    }

    public String getName() {
        return mName;
    }

    public boolean isUnique() {
        return mUnique;
    }

    /**
     * The CREATE INDEX statement for the given table.
     */
    public String create(String tableName) {
        return BundleUtil.replaceTableName(mCreateSql, tableName);
    }

    /**
     * createSql is not compared. Two indexes with the same name, uniqueness and columns in the
     * same order count as equal.
     */
    @Override
    public boolean isSchemaEqual(IndexBundle other) {
        return mUnique == other.mUnique && mName.equals(other.mName) && mColumnNames.equals(other.mColumnNames);
    }
}
