/*
 * Holds placeholder tokens and substitutes a concrete table or view name for every occurrence of
 * them in a template string.
 */
package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

@Keep
public class BundleUtil {

    private BundleUtil() {}

    public static final String TABLE_NAME_PLACEHOLDER = "${TABLE_NAME}";

    public static final String VIEW_NAME_PLACEHOLDER = "${VIEW_NAME}";

    /**
     * A null src or tableName throws NullPointerException.
     */
    static String replaceTableName(String src, String tableName) {
        return src.replace(TABLE_NAME_PLACEHOLDER, tableName);
    }

    static String replaceViewName(String src, String tableName) {
        return src.replace(VIEW_NAME_PLACEHOLDER, tableName);
    }
}
