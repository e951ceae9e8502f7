/*
 * Tags each concrete line class with an integer that Line.toJSONObject stores under classType and
 * Line.fromJSON uses to choose a factory. NONE (-1) is the reader's default when the tag is
 * absent.
 */
package com.search.gurbani.lucene;

public enum LineType {

    NONE(-1), SGGS(0), DASAM_GRANTH(1), VAAR(2),
    KABIT_BHAI_GURDASJI(3), PROSE_BHAI_NAND_LALJI(4), KOSH(5), AMRIT_KIRTAN(6),
    POTHI_LINE(7), SUNDER_GUTKA_LINE(8);

    int value;

    LineType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes throw RuntimeException rather than returning NONE.
     */
    public static LineType getLineType(int value) {
        for (LineType lt : LineType.values()) {
            if (lt.value == value) {
                return lt;
            }
        }

        throw new RuntimeException("LineType for value : " + value + " not fount!");
    }

    public int getValue() {
        return value;
    }

    /**
     * Order matters: DasamGranthLine is checked inside SGGSLine, and PothiLine before
     * SunderGutkaLine because a PothiLine is also a SunderGutkaLine.
     */
    public static LineType getLineType(Line l) {
        if (l instanceof SGGSLine) {
            if (l instanceof DasamGranthLine) {
                return DASAM_GRANTH;
            }
            return SGGS;
        } else if (l instanceof VaarLine) {
            return VAAR;
        } else if (l instanceof KabitBhaiGurdasJiLine) {
            return KABIT_BHAI_GURDASJI;
        } else if (l instanceof ProseVersesBhaiNandLalJiLine) {
            return PROSE_BHAI_NAND_LALJI;
        } else if (l instanceof KoshLine) {
            return KOSH;
        } else if (l instanceof AmritKirtanLine) {
            return AMRIT_KIRTAN;
        } else if (l instanceof PothiLine) {
            return LineType.POTHI_LINE;
        } else if (l instanceof SunderGutkaLine) {
            return LineType.SUNDER_GUTKA_LINE;
        } else {
            throw new RuntimeException(l.getClass().getName() + " Not Supported.");
        }
    }

}
