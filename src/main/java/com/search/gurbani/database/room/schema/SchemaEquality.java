/*
 * Declares a check of whether another object's schema matches this one.
 */
package com.search.gurbani.database.room.schema;

import androidx.annotation.Keep;

@Keep
interface SchemaEquality<T> {

    boolean isSchemaEqual(T other);
}
