package com.search.gurbani.id3.audio;

import com.search.gurbani.id3.tag.Tag;

import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotWriteException;

import java.io.IOException;

/**
 * An audio file with its header and tag, as read by {@link AudioFileIO}.
 */
public class AudioFile {
    private final org.jaudiotagger.audio.AudioFile audioFile;

    AudioFile(org.jaudiotagger.audio.AudioFile audioFile) {
        this.audioFile = audioFile;
    }

    public AudioHeader getAudioHeader() {
        return audioFile.getAudioHeader();
    }

    /**
     * @return the file's tag, or null when it has none
     */
    public Tag getTag() {
        org.jaudiotagger.tag.Tag tag = audioFile.getTag();
        // Null is passed through unwrapped, so callers must check for it.
        return tag == null ? null : new Tag(tag);
    }

    /**
     * @return the file's tag; a file without one gets a new default tag
     */
    public Tag getTagOrCreateAndSetDefault() {
        // A new default tag reaches the file only when commit() is called.
        return new Tag(audioFile.getTagOrCreateAndSetDefault());
    }

    /**
     * Writes the tag changes to the file.
     */
    public void commit() throws IOException {
        try {
            // Only CannotWriteException is rewrapped, as an IOException that keeps the message and
            // the cause.
            audioFile.commit();
        } catch (CannotWriteException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
