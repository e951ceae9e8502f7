/*
 * Assembles a plain-text diagnostic report about the app, device and settings, and exposes
 * API-level flags computed once at class load. ANDROID_API_LEVEL is resolved first by
 * getAndroidApiLevel, and each SUPPORTS_* flag is then a threshold test on it, so the static
 * fields depend on their declaration order. createDiagnosis appends sections to one StringBuilder
 * in a fixed order and uses getApplicationVersionString for the header. Its boolean parameters
 * gate the optional sections, while the database, application settings and search history sections
 * are attempted on every call. Failures in single lookups are caught, so a partial report is still
 * returned.
 */
package com.search.gurbani.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.search.gurbani.Constants;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.util.Locale;

public class Diagnostics
{
    /*
     * Public constants
     */
    public static final int ANDROID_API_LEVEL = getAndroidApiLevel();
    /**
     * Each flag is true when the level is at least its threshold; for example, a level of 10 makes
     * the Gingerbread (9) and lower flags true and the Honeycomb (11) and ICS (14) flags false.
     */
    public static final boolean SUPPORTS_ICS = ANDROID_API_LEVEL >= 14;
    public static final boolean SUPPORTS_HONEYCOMB = ANDROID_API_LEVEL >= 11;
    public static final boolean SUPPORTS_GINGERBREAD = ANDROID_API_LEVEL >= 9;
    public static final boolean SUPPORTS_FROYO = ANDROID_API_LEVEL >= 8;
    public static final boolean SUPPORTS_ECLAIR = ANDROID_API_LEVEL >= 7;
    public static final boolean SUPPORTS_DONUT = ANDROID_API_LEVEL >= 4;
    public static final boolean SUPPORTS_CUPCAKE = ANDROID_API_LEVEL >= 3;

    /**
     * If looking up or reading SDK_INT throws, the exception is swallowed and the level is parsed
     * from the string Build.VERSION.SDK instead, which throws NumberFormatException if that string
     * is not numeric.
     */
    private static int getAndroidApiLevel()
    {
        /* Prefer the Build.VERSION.SDK_INT field, looked up reflectively */
        try
        {
            return Build.VERSION.class.getField("SDK_INT").getInt(null);
        }
        catch (Exception e)
        {
        }

        /* get the API level as an integer */
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * Returns "v" followed by the package's versionName, for example "v2.3". If the package lookup
     * throws, the stack trace is printed and null is returned, which StringBuilder.append later
     * writes as the text "null".
     */
    public static String getApplicationVersionString(Context context)
    {
        String packageName = context.getPackageName();
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return "v" + packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * device_phone, device_platform and device_display add hardware sections, settings adds
     * network settings, and optional_text appends notes at the end.
     * context.getApplicationContext() must be a GurbaniSearchApplication, or the cast throws
     * ClassCastException before anything is built.
     */
    public static String createDiagnosis(Context context, String notes, boolean device_display, boolean device_phone, boolean device_platform, boolean settings, boolean optional_text)
    {
        GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) context.getApplicationContext();
        StringBuilder b = new StringBuilder();

		/* Information */
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), Context.MODE_PRIVATE);
        // An empty string is reported when no index version was stored in the preference file.
        String indexVersion = sharedPreferences.getString(Constants.VERSION.getValue(), "");

        b.append("Application version: ").append(getApplicationVersionString(context)).append("\n");
        b.append("Device locale: ").append(Locale.getDefault()).append("\n\n");
        if (device_phone)
        {
            b.append("PHONE SPECS\n");
            b.append("model: ").append(android.os.Build.MODEL).append("\n");
            b.append("brand: ").append(android.os.Build.BRAND).append("\n");
            b.append("product: ").append(android.os.Build.PRODUCT).append("\n");
            b.append("device: ").append(android.os.Build.DEVICE).append("\n\n");
        }

        if (device_platform)
        {
            b.append("PLATFORM INFO\n");
            b.append("Android ").append(android.os.Build.VERSION.RELEASE).append(" ");
            b.append(android.os.Build.ID).append(" ");
            b.append("(build ").append(android.os.Build.VERSION.INCREMENTAL).append(")\n");
            b.append("build tags: ").append(android.os.Build.TAGS).append("\n");
            b.append("build type: ").append(android.os.Build.TYPE).append("\n\n");
        }

        if (device_display)
        {
            b.append("DISPLAY\n");
            b.append("Display Density:").append(context.getResources().getDisplayMetrics().density).append("\n");
            b.append("Display Height:").append(context.getResources().getDisplayMetrics().heightPixels).append("\n");
            b.append("Display Width:").append(context.getResources().getDisplayMetrics().widthPixels).append("\n\n");
        }

        b.append("DATABASE INFO\n");
        b.append("Index Version: ").append(indexVersion).append("\n");

        // Each database is opened in its own try block, so a Throwable from one still lets the
        // other and the rest of the report be written, with a "failed to load" line in its place.
        try
        {
            int favoritesDbVersion = gurbaniSearchApplication.getFavoritesDBSQLHelper().getReadableDatabase().getVersion();
            b.append("Favorites db version: ").append(favoritesDbVersion).append("\n");
        }
        catch (Throwable ignored)
        {
            b.append("Favorites db failed to load\n");
        }

        try
        {
            int lineBookmarkDbVersion = gurbaniSearchApplication.getLineBookmarkDBSQLHelper().getReadableDatabase().getVersion();
            b.append("Line Bookmark db version: ").append(lineBookmarkDbVersion).append("\n\n");
        }
        catch (Throwable t)
        {
            b.append("Line Bookmark db failed to load\n\n");
        }
		/* Media Settings */
        b.append("APPLICATION SETTINGS\n");
        // Reports the external storage state string from Environment, such as "mounted".
        b.append("Media ").append(Environment.getExternalStorageState()).append("\n");
        // All the setting reads share this one try block. If any getter throws, the lines already
        // appended stay, and the remaining settings lines, including the trailing blank line, are
        // silently skipped.
        try
        {
            gurbaniSearchApplication.getSharedPreferences();

            b.append("DataSource: ").append(gurbaniSearchApplication.getDataSource().name()).append("\n");
            boolean indexInMainMemory = gurbaniSearchApplication.isIndexInMainMemory();
            b.append("Index Location: ").append(indexInMainMemory ? "Main Memory" : "SD Card").append("\n");
            boolean curlViewEnabledForBani = gurbaniSearchApplication.isCurlViewEnabledForBani();
            b.append("View Option for Bani: ").append(curlViewEnabledForBani ? "Granth View" : "Auto Scroll View").append("\n");
            boolean curlViewEnabledForSearch = gurbaniSearchApplication.isCurlViewEnabledForSearch();
            b.append("View Option for Search: ").append(curlViewEnabledForSearch ? "Granth View" : "Auto Scroll View").append("\n");
            boolean autoScrollControlEnabled = gurbaniSearchApplication.isAutoScrollControlEnabled();
            b.append("Is AutoScroll Enabled: ").append(autoScrollControlEnabled ? "Yes" : "No").append("\n");
            boolean autoQueryFormat = gurbaniSearchApplication.isAutoQueryFormat();
            b.append("Is AutoQueryFormat Enabled: ").append(autoQueryFormat ? "Yes" : "No").append("\n");
            boolean larivaarTextEnabled = gurbaniSearchApplication.isLarivaarTextEnabled();
            b.append("Is Laarivaar Text Enabled: ").append(larivaarTextEnabled ? "Yes" : "No").append("\n");
            boolean englishTranslationEnabled = gurbaniSearchApplication.isEnglishTranslationEnabled();
            b.append("Is English Translation Enabled: ").append(englishTranslationEnabled ? "Yes" : "No").append("\n");
            boolean hindiTextEnabled = gurbaniSearchApplication.isHindiTextEnabled();
            b.append("Is Hindi Text Enabled: ").append(hindiTextEnabled ? "Yes" : "No").append("\n");
            // The theme object writes its own lines into the same builder.
            gurbaniSearchApplication.getAppearanceTheme().dump(b);
            b.append("Query Format: ").append(gurbaniSearchApplication.getQueryFormat().name()).append("\n");
            b.append("Search Mode: ").append(gurbaniSearchApplication.getSearchMode().name()).append("\n\n");
        }
        catch (Throwable ignored)
        {

        }
        // This section appears only when the queue holds entries, and the queue writes them itself
        // through dumpQueue.
        GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> searchHistoryQueue = gurbaniSearchApplication.getSearchHistoryQueue();
        if (!searchHistoryQueue.isEmpty())
        {
            b.append("SEARCH HISTORY\n");
            searchHistoryQueue.dumpQueue(b);
            b.append("\n");
        }

        if (settings)
        {
			/* System Settings */
            b.append("SYSTEM SETTINGS\n");
            ContentResolver cr = context.getContentResolver();
            // A WIFI_ON value of 0 is reported as DATA and any other value as WIFI. If the setting
            // is missing, SettingNotFoundException is thrown before either line is appended, so
            // the network mode and proxy lines are both left out and only the header remains.
            try
            {
                String networkMode = (Settings.Secure.getInt(cr, Settings.Secure.WIFI_ON) == 0) ? "DATA" : "WIFI";
                b.append("Network mode: ").append(networkMode).append("\n");
                b.append("HTTP proxy: ").append(Settings.Secure.getString(cr, Settings.Secure.HTTP_PROXY)).append("\n\n");
            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        if (optional_text)
        {
            // notes is appended as it is, with no separator or trailing newline; a null notes
            // appends "null".
            b.append(notes);
        }
        return b.toString();
    }
}
