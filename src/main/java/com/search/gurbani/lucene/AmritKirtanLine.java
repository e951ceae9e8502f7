/*
 * Holds an Amrit Kirtan line: the common searchable line plus a chapter (section and page), a
 * shabad name and the line's number within its shabad, all set through chainable setters.
 * toJSONObject adds those values to the parent's JSON, leaving out any key whose value is null.
 * equals and hashCode use the same seven values: raag, raw content, transliteration, author, page
 * number, English translation and chapter.
 */
package com.search.gurbani.lucene;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AmritKirtanLine extends AbstractSearchableTranslatableLine implements Serializable {
    /**
     * Stays null until setChapter is called; while null, toJSONObject writes neither the section
     * key nor the section page number key.
     */
    private Chapter chapter = null;
    /**
     * Defaults to an empty string, so toJSONObject writes an empty value rather than leaving the
     * key out; only an explicit null from the setter removes the key.
     */
    private String lineNumberInShabad = "";
    private String shabadName = "";

    /**
     * JSON keys written by toJSONObject, in addition to those the parent writes.
     */
    public static final String SHABAD_LINE_NUMBER = "shabadLineNumber";
    public static final String SHABAD_NAME = "shabadName";
    public static final String SECTION_PAGE_NUMBER = "sectionPageNumber";
    public static final String SECTION = "section";

    public AmritKirtanLine(long lineId, String lineContent, String translation) {
        super(lineId, lineContent, translation);
    }

    public Chapter getChapter() {
        return chapter;
    }

    public String getLineNumberInShabad() {
        return lineNumberInShabad;
    }

    /**
     * Returns this so setters chain, for example new AmritKirtanLine(id, text,
     * eng).setChapter(c).setShabadName(name).
     */
    public AmritKirtanLine setChapter(Chapter chapter) {
        this.chapter = chapter;
        return this;
    }

    public AmritKirtanLine setLineNumberInShabad(String lineNumberInShabad) {
        this.lineNumberInShabad = lineNumberInShabad;
        return this;
    }

    public String getShabadName() {
        return shabadName;
    }

    public AmritKirtanLine setShabadName(String shabadName) {
        this.shabadName = shabadName;
        return this;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = super.toJSONObject();
        put(object, SHABAD_NAME, shabadName);
        put(object, SHABAD_LINE_NUMBER, lineNumberInShabad);
        // With no chapter, null is passed and the helper skips the key, so the output has no
        // section entry at all rather than a null one.
        put(object, SECTION, chapter != null ? chapter.getSection() : null);
        put(object, SECTION_PAGE_NUMBER, chapter != null ? chapter.getPageNo() : null);
        return object;
    }


    /**
     * Writes a key only when the value is non-null.
     */
    private void put(JSONObject object, String key, String value) throws JSONException {
        if (value != null) {
            object.put(key, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AmritKirtanLine that = (AmritKirtanLine) o;
        // The shabad name and the line number in the shabad are not compared, so two lines that
        // differ only in those two values are equal.
        return Objects.equals(getRaag(),that.getRaag()) &&
                Objects.equals(getRawContent(), that.getRawContent()) &&
                Objects.equals(getEngTransliteration(), that.getEngTransliteration())
                && Objects.equals(getAuthor(), that.getAuthor()) &&
                Objects.equals(getPageNumber(), that.getPageNumber()) &&
                Objects.equals(getEngTranslation(), that.getEngTranslation()) &&
                Objects.equals(chapter, that.chapter);
    }

    @Override
    public int hashCode() {
        // Hashes the same values that equals compares, so equal lines give equal hashes.
        return Objects.hash(getRaag(), getRawContent(), getEngTransliteration(), getAuthor(), getPageNumber(), getEngTranslation(), chapter);
    }

    @Override
    public String toString() {
        return "AmritKirtanShabad{" +
                "raag='" + getRaag() + '\'' +
                ", punjabi='" + getRawContent() + '\'' +
                ", transliteration='" + getEngTransliteration() + '\'' +
                ", author='" + getAuthor() + '\'' +
                ", amritKirtanPageNo='" + getPageNumber() + '\'' +
                ", english='" + getEngTranslation() + '\'' +
                ", chapter=" + chapter +
                '}';
    }
}
