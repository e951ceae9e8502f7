/*
 * Registers ThemeContentProvider under its authority and opens SettingsActivity, taking
 * SettingsPreferenceFragment from the main frame. Tests look up preferences by their
 * string-resource keys. The max-hits text is tried through its change listener and read back from
 * the application. The theme list is set and the status bar colour of a new screen is compared
 * with the provider's row. The data source preference opens its dialog fragment. The privacy
 * policy entry starts PrivacyPolicyActivity, whose WebView loads a bundled asset.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.search.gurbani.database.ThemeContentProvider;
import com.search.gurbani.ui.fragments.SettingsPreferenceFragment;
import com.search.gurbani.ui.preference.RadioGroupListPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/**
 * Settings: SettingsActivity shows SettingsPreferenceFragment; its preferences are stored where
 * the application reads them, and the theme picked there is the one the screens are drawn with.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private GurbaniSearchApplication app;

    @Before
    public void setUp() {
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Robolectric serves this authority only once the provider is set up here; the theme list
        // and the cursor query below both read through it.
        Robolectric.setupContentProvider(ThemeContentProvider.class, "com.search.gurbani.provider.themes");
    }

    private SettingsPreferenceFragment openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Drains the looper so pending fragment transactions have run before the main frame is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        return (SettingsPreferenceFragment) fragment;
    }

    @Test
    public void searchResultsSettingIsStoredAndReadByTheSearch() {
        SettingsPreferenceFragment settings = openSettings();
        EditTextPreference maxHits = settings.findPreference(app.getString(R.string.key_settings_query_max_hits));

        // The dialog stores the text only when the change listener accepts it.
        assertTrue(maxHits.callChangeListener("100"));
        maxHits.setText("100");
        assertEquals(100, app.getMaxHitsOfflineSearch());

        // Outside the allowed range (50 to 600) the value is refused and the old one stays.
        assertFalse(maxHits.callChangeListener("1000"));
        assertEquals(100, app.getMaxHitsOfflineSearch());
    }

    @Test
    public void pickedThemeColoursTheScreens() {
        SettingsPreferenceFragment settings = openSettings();
        ListPreference themes = settings.findPreference(app.getString(R.string.key_settings_appearance_theme));
        // The list is filled from the themes database.
        assertEquals("Dark", themes.getEntries()[themes.findIndexOfValue("1")].toString());
        themes.setValue("1");

        int darkStatusBar;
        // Reads theme 1's status bar tint string from the provider; Color.parseColor turns a form
        // such as "#RRGGBB" into the int the window reports.
        try (Cursor c = app.getContentResolver().query(
                android.net.Uri.parse("content://com.search.gurbani.provider.themes/themes/1"),
                new String[]{"status_bar_tint_color"}, null, null, null)) {
            c.moveToFirst();
            darkStatusBar = Color.parseColor(c.getString(0));
        }
        assertEquals(1, app.getAppearanceTheme().mThemeId);
        // A newly built activity is checked because the colour is applied when a window is set up,
        // not to screens already open.
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(darkStatusBar, next.getWindow().getStatusBarColor());
    }

    @Test
    public void dataSourcePreferenceOpensItsRadioGroupDialog() {
        SettingsPreferenceFragment settings = openSettings();
        Preference dataSource = settings.findPreference(app.getString(R.string.key_settings_data_source));
        // Calls the dialog hook directly instead of clicking, then looks for the dialog fragment
        // under its tag.
        settings.onDisplayPreferenceDialog(dataSource);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getParentFragmentManager().findFragmentByTag(
                "com.gurbani.preference.RadioGroupListPreference.DIALOG") instanceof RadioGroupListPreferenceFragment);
    }

    @Test
    public void privacyPolicyOpensTheBundledPage() throws Exception {
        SettingsPreferenceFragment settings = openSettings();
        settings.findPreference(app.getString(R.string.key_about_preference_privacy_policy)).performClick();
        Intent started = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        // The WebView is expected to be the first child of the activity's content frame.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy-policy-for-gurbani-searcher.html", url);
        // Strips the asset URL prefix to open the same file through AssetManager; a positive first
        // byte shows the file exists and has content.
        try (InputStream html = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(html.read() > 0);
        }
    }
}
