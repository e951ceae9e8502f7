/*
 * Maps LineLineage values to and from an Integer, passing null through unchanged in both
 * directions.
 */
package com.search.gurbani.database.room.converters;

import com.search.gurbani.lucene.LineLineage;

public class LineLineageConverter {

    public static LineLineage fromValue(Integer value) {
        return value == null ? null : LineLineage.getLineLineage(value);
    }

    public static Integer lineLineageToValue(LineLineage lineLineage) {
        return lineLineage == null ? null : lineLineage.getValue();
    }
}
