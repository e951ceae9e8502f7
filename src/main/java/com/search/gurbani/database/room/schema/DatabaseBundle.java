/*
 * Holds a parsed Room schema's database part and indexes its entities by table name, so that two
 * schemas can be compared table by table. fromJson builds the entities through
 * EntityBundle.fromJson, and the constructor builds the read-only map from them.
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
 * The database part of a Room schema file: version, identity hash and entities (tables).
 */
@Keep
public class DatabaseBundle implements SchemaEquality<DatabaseBundle> {

    private final int mVersion;
    private final String mIdentityHash;
    private final List<EntityBundle> mEntities;
    private final Map<String, EntityBundle> mEntitiesByTableName;

    public DatabaseBundle(int version, String identityHash, List<EntityBundle> entities) {
        mVersion = version;
        mIdentityHash = identityHash;
        mEntities = entities;
        // The map keeps the entities' order; if two entities share a table name, the later one
        // wins in the map, while the list keeps both.
        Map<String, EntityBundle> byTableName = new LinkedHashMap<>();
        for (EntityBundle entity : entities) {
            byTableName.put(entity.getTableName(), entity);
        }
        mEntitiesByTableName = Collections.unmodifiableMap(byTableName);
    }

    static DatabaseBundle fromJson(JSONObject json) throws JSONException {
        List<EntityBundle> entities = new ArrayList<>();
        JSONArray array = json.optJSONArray("entities");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                entities.add(EntityBundle.fromJson(array.getJSONObject(i)));
            }
        }
        // A missing "version" makes getInt throw JSONException; a missing identityHash becomes
        // null and a missing entities array gives an empty list.
        return new DatabaseBundle(json.getInt("version"), json.optString("identityHash", null), entities);
    }

    public int getVersion() {
        return mVersion;
    }

    public String getIdentityHash() {
        return mIdentityHash;
    }

    public List<EntityBundle> getEntities() {
        return mEntities;
    }

    public Map<String, EntityBundle> getEntitiesByTableName() {
        return mEntitiesByTableName;
    }

    @Override
    public boolean isSchemaEqual(DatabaseBundle other) {
        // Only the entities keyed by table name are compared; version and identity hash play no
        // part.
        return SchemaEqualityUtil.checkSchemaEquality(mEntitiesByTableName, other.mEntitiesByTableName);
    }
}
