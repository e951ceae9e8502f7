/*
 * Broadcast receiver whose onReceive returns at once, doing nothing with any intent.
 */
package com.search.gurbani.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OmniReceiver extends BroadcastReceiver {
    public OmniReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
