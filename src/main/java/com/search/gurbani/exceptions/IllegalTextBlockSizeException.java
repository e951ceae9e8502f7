/*
 * Unchecked exception carrying only a caller-supplied message; callers need not declare or catch
 * it.
 */
package com.search.gurbani.exceptions;

public class IllegalTextBlockSizeException extends RuntimeException {

    private static final long serialVersionUID = 231840246822507326L;

    public IllegalTextBlockSizeException(String string) {
        super(string);
    }

}
