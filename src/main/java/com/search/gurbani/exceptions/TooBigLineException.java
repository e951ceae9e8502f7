/*
 * Unchecked exception holding only a message, so throws clauses need not list it.
 */
package com.search.gurbani.exceptions;

public class TooBigLineException extends RuntimeException {

    private static final long serialVersionUID = 4097006514374384793L;

    public TooBigLineException(String string) {
        super(string);
    }
}
