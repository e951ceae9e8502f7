package com.search.gurbani.id3.tag;

import org.jaudiotagger.tag.FieldDataInvalidException;

/**
 * The metadata tag of an audio file, read and written by jaudiotagger.
 */
public class Tag {
    private final org.jaudiotagger.tag.Tag tag;

    public Tag(org.jaudiotagger.tag.Tag tag) {
        this.tag = tag;
    }

    /**
     * @return the first value of the field, or "" when the tag has none
     */
    public String getFirst(FieldKey key) {
        // The key maps by name onto jaudiotagger's field.
        return tag.getFirst(key.toJAudioTagger());
    }

    /**
     * Adds a value to the field, keeping the values it already has.
     */
    public void addField(FieldKey key, String value) throws FieldDataInvalidException {
        // Throws FieldDataInvalidException when jaudiotagger refuses the value for this field. A
        // second call for the same key gives the field two values.
        tag.addField(key.toJAudioTagger(), value);
    }
}
