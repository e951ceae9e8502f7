/*
 * Null-tolerant schema comparisons for single values, maps and lists, all ending in
 * SchemaEquality.isSchemaEqual. Two nulls are equal and one null is unequal at every level; maps
 * match by key, lists without regard to order.
 */
package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
class SchemaEqualityUtil {

    private SchemaEqualityUtil() {}

    static <T, K extends SchemaEquality<K>> boolean checkSchemaEquality(Map<T, K> one, Map<T, K> two) {
        if (one == null) {
            return two == null;
        }

        if (two == null)
            return false;

        if (one.size() != two.size())
            return false;

        // A key missing from two makes get return null, which fails unless one's value is itself
        // null.
        for (Map.Entry<T, K> entry : one.entrySet()) {
            if (!SchemaEqualityUtil.checkSchemaEquality(entry.getValue(), two.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    static <K extends SchemaEquality<K>> boolean checkSchemaEquality(List<K> one, List<K> two) {
        if (one == null) {
            return two == null;
        }

        if (two == null)
            return false;

        if (one.size() != two.size())
            return false;

        // every element of the first list must have a schema-equal element in the second list
        for (K t1 : one) {
            boolean found = false;
            for (K t2 : two) {
                if (SchemaEqualityUtil.checkSchemaEquality(t1, t2)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return true;
    }

    static <K extends SchemaEquality<K>> boolean checkSchemaEquality(K one, K two) {
        if (one == null) {
            return two == null;
        }

        if (two == null)
            return false;

        return one.isSchemaEqual(two);
    }
}
