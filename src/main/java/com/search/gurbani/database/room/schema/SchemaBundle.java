/*
 * Holds one exported Room schema, a format version plus the database description. deserialize
 * builds it from a JSON stream. isSchemaEqual compares it with another schema by the database part
 * alone, so two files that differ only in format version count as equal.
 */
package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A Room schema file (the JSON that Room exports per database version): its format version and
 * the database it describes.
 */
@Keep
public class SchemaBundle implements SchemaEquality<SchemaBundle> {

    private final int mFormatVersion;
    private final DatabaseBundle mDatabase;

    public SchemaBundle(int formatVersion, DatabaseBundle database) {
        mFormatVersion = formatVersion;
        mDatabase = database;
    }

    public int getFormatVersion() {
        return mFormatVersion;
    }

    public DatabaseBundle getDatabase() {
        return mDatabase;
    }

    /**
     * Reads a schema file and closes the stream.
     */
    public static SchemaBundle deserialize(InputStream inputStream) throws IOException {
        // The try-with-resources closes the caller's stream on every exit, including a JSON error.
        // The whole file is buffered first because JSONObject parses text, not a stream.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // getInt and getJSONObject throw JSONException when a key is missing or has the wrong
            // type, and the catch below turns that into an IOException.
            return new SchemaBundle(json.getInt("formatVersion"), DatabaseBundle.fromJson(json.getJSONObject("database")));
        } catch (JSONException e) {
            throw new IOException("Invalid schema file", e);
        }
    }

    @Override
    public boolean isSchemaEqual(SchemaBundle other) {
        return SchemaEqualityUtil.checkSchemaEquality(mDatabase, other.mDatabase);
    }
}
