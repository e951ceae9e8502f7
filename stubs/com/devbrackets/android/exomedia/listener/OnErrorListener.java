// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.OnErrorListener (library not served).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /**
     * @return true when the error was handled
     */
    boolean onError(Exception e);
}
