/*
 * Holds one parsed table of a Room schema, with its columns also indexed by column name so
 * comparisons can match columns by name. createTable fills the stored statement's placeholder with
 * the table name, and isSchemaEqual compares name, fields and indices but not the stored SQL.
 */
package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of a Room schema file: its name, its CREATE TABLE statement (with the table name as a
 * placeholder), its fields (columns) and its indices.
 */
@Keep
public class EntityBundle implements SchemaEquality<EntityBundle> {

    private final String mTableName;
    private final String mCreateSql;
    private final List<FieldBundle> mFields;
    private final List<IndexBundle> mIndices;
    private final Map<String, FieldBundle> mFieldsByColumnName;

    public EntityBundle(String tableName, String createSql, List<FieldBundle> fields, List<IndexBundle> indices) {
        mTableName = tableName;
        mCreateSql = createSql;
        mFields = fields;
        mIndices = indices;
        // A repeated column name keeps only its last field in the map, while mFields keeps every
        // field.
        Map<String, FieldBundle> byColumnName = new LinkedHashMap<>();
        for (FieldBundle field : fields) {
            byColumnName.put(field.getColumnName(), field);
        }
        mFieldsByColumnName = Collections.unmodifiableMap(byColumnName);
    }

    /**
     * The fields and indices arrays are optional and default to empty lists; tableName and
     * createSql are required, and getString throws JSONException if either is missing.
     */
    static EntityBundle fromJson(JSONObject json) throws JSONException {
        List<FieldBundle> fields = new ArrayList<>();
        JSONArray fieldArray = json.optJSONArray("fields");
        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                fields.add(FieldBundle.fromJson(fieldArray.getJSONObject(i)));
            }
        }
        List<IndexBundle> indices = new ArrayList<>();
        JSONArray indexArray = json.optJSONArray("indices");
        if (indexArray != null) {
            for (int i = 0; i < indexArray.length(); i++) {
                indices.add(IndexBundle.fromJson(indexArray.getJSONObject(i)));
            }
        }
        return new EntityBundle(json.getString("tableName"), json.getString("createSql"), fields, indices);
    }

    public String getTableName() {
        return mTableName;
    }

    public List<FieldBundle> getFields() {
        return mFields;
    }

    public Map<String, FieldBundle> getFieldsByColumnName() {
        return mFieldsByColumnName;
    }

    public List<IndexBundle> getIndices() {
        return mIndices;
    }

    /**
     * The CREATE TABLE statement for this entity's own table name.
     */
    public String createTable() {
        // The placeholder in mCreateSql is replaced with mTableName, so the statement always
        // creates this entity's own table.
        return BundleUtil.replaceTableName(mCreateSql, mTableName);
    }

    @Override
    public boolean isSchemaEqual(EntityBundle other) {
        // Fields are matched by column name, while indices go to SchemaEqualityUtil as a list; two
        // entities that differ only in createSql still compare as equal.
        return mTableName.equals(other.mTableName)
                && SchemaEqualityUtil.checkSchemaEquality(mFieldsByColumnName, other.mFieldsByColumnName)
                && SchemaEqualityUtil.checkSchemaEquality(mIndices, other.mIndices);
    }
}
