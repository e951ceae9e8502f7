/*
 * Holds one cached scripture line as a row of the lines table: its ids, Gurmukhi text,
 * translations, commentaries, page and source data. Sehaj paath entries refer to these rows by _id
 * inside their lines_read_list text.
 */
package com.search.gurbani.database.room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.search.gurbani.DataSource;
import com.search.gurbani.lucene.LineLineage;

import java.util.Date;

// Caches a line in the database.
@Entity(tableName = "lines")
public class Line {
    /**
     * Zero means unsaved: the insert binds it through nullif(?, 0), so SQLite assigns a fresh id,
     * e.g. the first insert into an empty table gets 1.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;

    @ColumnInfo(name = "line_id")
    public long lineId;

    /**
     * Set when the object is built, not when it is stored; the histogram takes each session's
     * earliest time as that session's start.
     */
    @ColumnInfo(name = "time")
    public Date time = new Date();

    @ColumnInfo(name = "line_group_id")
    public String lineGroupId;

    @ColumnInfo(name = "prev_shabad_id")
    public String prevShabadId = "";

    @ColumnInfo(name = "next_shabad_id")
    public String nextShabadId = "";

    @ColumnInfo(name = "shabad_index")
    public String shabadIndex = "";

    @ColumnInfo(name = "first_chars")
    public String firstCharacters;

    @ColumnInfo(name = "gurmukhi_content")
    public String gurmukhiContent;

    @ColumnInfo(name = "punjabi_teeka_bhav_arth")
    public String punjabiTeekaBhavArth = "";

    @ColumnInfo(name = "punjabi_teeka_shabad_arth")
    public String punjabiTeekaShabadArth = "";

    @ColumnInfo(name = "punjabi_translation")
    public String punjabiTranslation = "";

    @ColumnInfo(name = "faridkot_teeka")
    public String faridkotTeeka = "";

    @ColumnInfo(name = "hindi_teeka_bhav_arth")
    public String hindiTeekaBhavArth = "";

    @ColumnInfo(name = "hindi_teeka_shabad_arth")
    public String hindiTeekaShabadArth = "";

    @ColumnInfo(name = "hindi_translation")
    public String hindiTranslation = "";

    @ColumnInfo(name = "formatted_line_content")
    public String formattedLineContent = "";

    @ColumnInfo(name = "english_content")
    public String englishContent;

    @ColumnInfo(name = "english_transliteration")
    public String englishTransliteration = "";

    @ColumnInfo(name = "raag")
    public String raag = "";

    @ColumnInfo(name = "bani_title")
    public String baniTitle = "";

    @ColumnInfo(name = "author")
    public String author = "";

    @ColumnInfo(name = "line_number")
    public String lineNumber;

    /**
     * Kept as text; paath queries cast it to INTEGER before MIN or MAX, so page 10 ranks above
     * page 9.
     */
    @ColumnInfo(name = "page_number")
    public String pageNumber = "";

    /**
     * Stored as an integer through DataSourceConverter, as lineLineage is through its own
     * converter.
     */
    @ColumnInfo(name = "data_source")
    public DataSource dataSource;

    @ColumnInfo(name = "line_lineage")
    public LineLineage lineLineage;

    /**
     * Sets only these eight fields; every other column keeps its field default, mostly empty text,
     * until assigned.
     */
    public Line(long lineId, String lineGroupId, String firstCharacters, String gurmukhiContent, String englishContent, String lineNumber, DataSource dataSource, LineLineage lineLineage) {
        this.lineId = lineId;
        this.lineGroupId = lineGroupId;
        this.firstCharacters = firstCharacters;
        this.gurmukhiContent = gurmukhiContent;
        this.englishContent = englishContent;
        this.lineNumber = lineNumber;
        this.dataSource = dataSource;
        this.lineLineage = lineLineage;
    }
}
