package com.search.gurbani.id3.audio;

import com.search.gurbani.id3.audio.exceptions.InvalidAudioFrameException;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;

/**
 * Reads audio files (mp3, m4a, ogg, flac, wav ...) with jaudiotagger.
 */
public class AudioFileIO {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private AudioFileIO() {
    }

    /**
     * @throws InvalidAudioFrameException when the file holds no valid audio frame
     * @throws IOException when the file cannot be read or its format is not known
     */
    public static AudioFile read(File file) throws IOException, InvalidAudioFrameException {
        try {
            return new AudioFile(org.jaudiotagger.audio.AudioFileIO.read(file));
        } catch (org.jaudiotagger.audio.exceptions.InvalidAudioFrameException e) {
            throw new InvalidAudioFrameException(e.getMessage(), e);
        } catch (CannotReadException | TagException | ReadOnlyFileException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
