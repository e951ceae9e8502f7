/*
 * Forwards SEARCH_SHABAD broadcasts to GurbaniHukumnamaService by retargeting the same intent, so
 * its action and extras bundle reach the service unchanged. All other actions are ignored.
 */
package com.search.gurbani.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.search.gurbani.compatibility.BackwardsCompatibility;

public class GurbaniHukumnanaBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.search.gurbani.api.search.SEARCH_SHABAD".equals(intent.getAction())) {
            intent.setComponent(new ComponentName(context, GurbaniHukumnamaService.class));

            // From Oreo on, a foreground start is used. The service meets its startForeground
            // requirement in onCreate and onStartCommand.
            if (BackwardsCompatibility.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }
}
