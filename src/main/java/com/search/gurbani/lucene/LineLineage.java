/*
 * Enumerates the sources a line can come from, each with a fixed integer code, and maps them both
 * ways to DataSource. PothiLine writes the code into JSON and Line.fromJSON turns it back with
 * getLineLineage(int). The codes differ from LineType's, e.g. KOSH is 6 here but 5 there, so the
 * two must not be mixed.
 */
package com.search.gurbani.lucene;

import com.search.gurbani.DataSource;

public enum LineLineage {

    SGGS(0), DASAM_GRANTH(1), VAAR(2),
    KABIT_BHAI_GURDASJI(3), PROSE_BHAI_NAND_LALJI(4), ASSET_FILE_BASED_BANI(5), KOSH(6), AMRIT_KIRTAN(7);

    /**
     * Integer code used in JSON; it must stay unique because getLineLineage(int) returns the first
     * match.
     */
    int value;

    LineLineage(int value) {
        this.value = value;
    }

    /**
     * Linear scan over the constants; a code outside 0 to 7, such as -1, throws RuntimeException.
     */
    public static LineLineage getLineLineage(int value) {
        for (LineLineage ll : LineLineage.values()) {
            if (ll.value == value) {
                return ll;
            }
        }

        throw new RuntimeException("LineLineage for value : " + value + " not fount!");
    }

    public int getValue() {
        return value;
    }

    public DataSource getDataSource() {
        switch (this) {
            case SGGS:
                return DataSource.SGGS;
            case DASAM_GRANTH:
                return DataSource.DASAM_GRANTH;
            case VAAR:
                return DataSource.VAAR;
            case KABIT_BHAI_GURDASJI:
                return DataSource.KABIT_BHAIGURDASJI;
            case PROSE_BHAI_NAND_LALJI:
                return DataSource.PROSE_BHAINANDLALJI;
            case KOSH:
                return DataSource.KOSH;
            case AMRIT_KIRTAN:
                return DataSource.AMRIT_KIRTAN;
            case ASSET_FILE_BASED_BANI:
                return DataSource.ASSET_FILE_BASED_BANI;
            default:
                break;
        }

        throw new RuntimeException("Datasource is ambiguous and not deducible or not defined for the LineLineage " + this.name());
    }

    /**
     * Inverse of getDataSource; any DataSource without a case here reaches the default and throws.
     */
    public static LineLineage getLineLineage(DataSource ds) {
        switch (ds) {
            case SGGS:
                return SGGS;
            case DASAM_GRANTH:
                return DASAM_GRANTH;
            case VAAR:
                return VAAR;
            case KABIT_BHAIGURDASJI:
                return KABIT_BHAI_GURDASJI;
            case PROSE_BHAINANDLALJI:
                return PROSE_BHAI_NAND_LALJI;
            case KOSH:
                return KOSH;
            case AMRIT_KIRTAN:
                return AMRIT_KIRTAN;
            case ASSET_FILE_BASED_BANI:
                return ASSET_FILE_BASED_BANI;
            default:
                break;
        }

        throw new RuntimeException("LineLineage is ambiguous and not deducible or not defined for the data source " + ds.name());
    }
}
