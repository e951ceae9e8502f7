package com.search.gurbani.id3.audio.exceptions;

/**
 * Thrown when the audio data of a file holds no valid audio frame (e.g. an empty or broken recording).
 */
public class InvalidAudioFrameException extends Exception {
    /**
     * Checked, so callers of AudioFileIO.read must handle it alongside IOException.
     */
    public InvalidAudioFrameException(String message, Throwable cause) {
        super(message, cause);
    }
}
