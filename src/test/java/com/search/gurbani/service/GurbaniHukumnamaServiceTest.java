/*
 * Drives the shabad search service with the index location set to the SD card while external
 * storage reports unmounted. The test passes as long as the service's creation and its handling of
 * one search intent do not throw.
 */
package com.search.gurbani.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Hukumnama's shabad search service looks up the shabad of the lines it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class GurbaniHukumnamaServiceTest {

    @Test
    public void aSearchWithTheSdCardIndexUnmountedEndsWithoutACrash() {
        GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the SD card location is stored before the
        // service reads it.
        app.getSharedPreferences().edit().putString(app.getString(R.string.key_settings_index_install_locations),
                app.getString(R.string.value_index_install_location_sdcard)).commit();
        // With the card unmounted, the index that the preference points to cannot be reached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Bundle extras = new Bundle();
        extras.putStringArray("com.search.gurbani.api.search.extra.LINES_TO_SEARCH", new String[] {"guru pUrw ByitE vfBwgI mnih BieAw prgwsw "});
        Intent search = new Intent("com.search.gurbani.api.search.SEARCH_SHABAD")
                .putExtra("com.search.gurbani.api.extra.SEARCH_EXTRA_BUNDLE", extras);

        // No assertion follows, so only an exception from create or onHandleIntent fails the test.
        Robolectric.buildService(GurbaniHukumnamaService.class).create().get().onHandleIntent(search);
    }
}
