// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.OnCompletionListener (library not served).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
