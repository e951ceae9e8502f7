/*
 * Holds one database index definition read from a backup: its name, the SQL that creates it and a
 * unique flag. Equality and hashing use the name alone, so two definitions with the same name but
 * different SQL count as equal.
 */
package com.search.gurbani.database.exchange;

import java.util.Objects;

/**
 * Class for Storing a Database Index definition
 */

public class IndexData {

    private String name;
    private String createSql;
    private boolean isUnique;


    public IndexData(final String name, final String createSql, final boolean isUnique) {
        this.name = name;
        this.createSql = createSql;
        this.isUnique = isUnique;
    }


    public String getName() {
        return name;
    }


    public String getCreateSql() {
        return createSql;
    }


    public boolean isUnique() {
        return isUnique;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IndexData indexData = (IndexData) obj;
        // Only the name is compared, to match hashCode; a null name on this object makes this call
        // throw NullPointerException.
        return this.name.equals(indexData.name);
    }


    @Override
    public int hashCode() {
        // Objects.hash accepts a null name, so hashing never throws here.
        return Objects.hash(name);
    }

}
