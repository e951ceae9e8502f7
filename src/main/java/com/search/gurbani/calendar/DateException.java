package com.search.gurbani.calendar;

/**
 * Thrown when a date or duration text (RFC 2445) cannot be parsed.
 */
public class DateException extends Exception {
    /**
     * Duration.parse puts the input text and the failing index in the message.
     */
    public DateException(String message) {
        super(message);
    }
}
