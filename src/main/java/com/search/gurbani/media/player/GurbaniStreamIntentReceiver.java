/*
 * A broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package com.search.gurbani.media.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GurbaniStreamIntentReceiver extends BroadcastReceiver {

    /**
     * Neither the context nor the intent is read here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally does nothing.
    }
}
