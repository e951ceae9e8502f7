package com.search.gurbani.database.room.converters;

import com.search.gurbani.DataSource;

/**
 * This class has methods to convert between the {@link Integer} (data type of data source column in
 * the {@link androidx.room.Entity}'s) and the {@link DataSource}.
 */
public class DataSourceConverter {

    /**
     * A null column value maps to a null source without calling DataSource.getDataSource.
     */
    public static DataSource fromValue(Integer value) {
        return value == null ? null : DataSource.getDataSource(value);
    }

    /**
     * A null source is stored as a null column value.
     */
    public static Integer dataSourceToValue(DataSource source) {
        return source == null ? null : source.getDataSource();
    }
}
