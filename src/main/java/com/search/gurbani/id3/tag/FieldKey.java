package com.search.gurbani.id3.tag;

/**
 * The tag fields the app reads and writes; each names the jaudiotagger field of the same name.
 */
public enum FieldKey {
    TITLE,
    ALBUM,
    ARTIST,
    GENRE,
    COMMENT,
    BPM;

    org.jaudiotagger.tag.FieldKey toJAudioTagger() {
        // Maps by constant name. Renaming a constant throws IllegalArgumentException unless
        // jaudiotagger has a field with the new name.
        return org.jaudiotagger.tag.FieldKey.valueOf(name());
    }
}
