/*
 * Tracks which version of each bundled data set (calendars, radio channel list, search indexes,
 * Sunder Gutka banis) and of the app itself was last recorded in the app's shared preferences, and
 * compares those against versions fixed in this class or passed in. The constructor loads every
 * stored value into volatile fields once. The comparison and save methods are synchronized and
 * switch on VersionInfoType; the save methods write through GurbaniSearchApplication (or the
 * preferences editor, for APP_VERSION) and then update the cached field. A typical flow asks
 * isPackagedVersionGreaterThanAppStoredVersion first and calls
 * savePackagedVersionInApplicationPreference after installing the data.
 */
package com.search.gurbani;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.search.gurbani.ui.GurbaniSearchApplication;

public class Version {

    /**
     * Log tag for the comparison messages, taken from the class's simple name.
     */
    private static final String TAG = Version.class.getSimpleName();

    // APP RESOURCES KEYS
    public static final String SIKHI_CALENDAR_VERSION_KEY = Constants.SIKHI_CALENDAR_VERSION.getValue();
    /**
     * Each key string comes from Constants and is used both when reading in the constructor and
     * when writing through application.saveVersion, so changing one makes the previously stored
     * value read back as the 0.0f default.
     */
    public static final String NANAKSHAI_CALENDAR_VERSION_KEY = Constants.NANAKSHAI_CALENDAR_VERSION.getValue();
    public static final String RADIO_CHANNELS_DATA_VERSION_KEY = Constants.RADIO_CHANNELS_DATA_VERSION.getValue();
    public static final String SGGS_INDEX_VERSION_KEY = Constants.SGGS_INDEX_VERSION.getValue();
    public static final String VAAR_INDEX_VERSION_KEY = Constants.VAAR_INDEX_VERSION.getValue();
    public static final String DASAM_GRANTH_INDEX_VERSION_KEY = Constants.DASAM_GRANTH_INDEX_VERSION.getValue();
    public static final String KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY = Constants.KABIT_BHAI_GURDAS_JI_INDEX_VERSION.getValue();
    public static final String PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY = Constants.PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION.getValue();
    public static final String KOSH_INDEX_VERSION_KEY = Constants.KOSH_INDEX_VERSION.getValue();
    public static final String SUNDER_GUTKA_BANIS_VERSION_KEY = Constants.SUNDER_GUTKA_BANIS_VERSION.getValue();
    public static final String AMRIT_KIRTAN_INDEX_VERSION_KEY = Constants.AMRIT_KIRTAN_INDEX_VERSION.getValue();

    /**
     * LUCENE_DB_INDEX groups the seven index types and is accepted only by the packaged check and
     * the packaged save; APP_VERSION is compared on the int version code rather than a float.
     */
    public enum VersionInfoType {
        NANAKSHAI_CALENDAR, SIKHI_CALENDAR, RADIO_CHANNELS_DATA, LUCENE_DB_INDEX, SGGS_INDEX, VAAR_INDEX,
        DASAM_GRANTH_INDEX, KABIT_BHAI_GURDAS_JI_INDEX, PROSE_BHAI_NAND_LAL_JI_INDEX,  KOSH_INDEX, AMRIT_KIRTAN_INDEX, SUNDER_GUTKA_BANIS, APP_VERSION;

        VersionInfoType() {
        }
    }

    /**
     * Kept only so the APP_VERSION branch of the packaged save can reopen the preferences file.
     */
    private final Context mContext;
    /**
     * The cast throws ClassCastException if the application context is not a
     * GurbaniSearchApplication.
     */
    private final GurbaniSearchApplication application;
    // Local Data Versions with values in apk assets directory
    // APK VERSION
    private volatile int mAppStoredVersionCode;
    /**
     * Default of "" for the name and -1 for the code mean no app version was ever saved, so any
     * real package version code of 0 or more compares as greater.
     */
    private volatile String mAppStoredVersionName;

    /**
     * Package values are final and read once in the constructor; the stored values beside them
     * change when a save method runs.
     */
    private final String mAppPackageVersionName;
    private final int mAppPackageVersionCode;
    private final long mFirstInstallTime;
    private final long mLastUpdateTime;

    // RADIO STATION FILE
    private volatile float mRadioChannelDataVersion;

    // INDEX FILE
    private volatile float mSGGSLuceneIndexVersion;
    /**
     * Every index field defaults to 0.0f when its key is absent, so on a first run every packaged
     * version, all at least 1.0, compares as greater.
     */
    private volatile float mVaarLuceneIndexVersion;
    private volatile float mDasamGranthLuceneIndexVersion;
    private volatile float mKabitBhaiGurdasJiLuceneIndexVersion;
    private volatile float mProseBhaiNandLalJiLuceneIndexVersion;
    private volatile float mKoshLuceneIndexVersion;
    private volatile float mAmritKirtanLuceneIndexVersion;

    // SUNDER GUTKA BANIS
    private volatile float mSunderGutkaBanisVersion;


    // CALENDAR VERSION
    private volatile float mSGPCCalVersion;
    /**
     * mSGPCCalVersion above is read and written under the NANAKSHAI_CALENDAR key and type; this
     * field pairs with SIKHI_CALENDAR.
     */
    private volatile float mSikhiCalVersion;

    /**
     * Precondition: the context's application context must be a GurbaniSearchApplication and its
     * package must be known to the PackageManager, or construction throws.
     */
    public Version(Context context) {
        mContext = context;
        application = (GurbaniSearchApplication) context.getApplicationContext();


        // Same preferences file that the APP_VERSION save writes to, so a fresh Version instance
        // sees values saved by an earlier one.
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), Context.MODE_PRIVATE);

        // INITIALIZE DATA VERSIONS
        mSGPCCalVersion = preferences.getFloat(NANAKSHAI_CALENDAR_VERSION_KEY, 0.0f);
        mSikhiCalVersion = preferences.getFloat(SIKHI_CALENDAR_VERSION_KEY, 0.0f);
        mRadioChannelDataVersion = preferences.getFloat(RADIO_CHANNELS_DATA_VERSION_KEY, 0.0f);
        mSGGSLuceneIndexVersion = preferences.getFloat(SGGS_INDEX_VERSION_KEY, 0.0f);
        mVaarLuceneIndexVersion = preferences.getFloat(VAAR_INDEX_VERSION_KEY, 0.0f);
        mDasamGranthLuceneIndexVersion = preferences.getFloat(DASAM_GRANTH_INDEX_VERSION_KEY, 0.0f);
        mKabitBhaiGurdasJiLuceneIndexVersion = preferences.getFloat(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY, 0.0f);
        mProseBhaiNandLalJiLuceneIndexVersion = preferences.getFloat(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY, 0.0f);
        mKoshLuceneIndexVersion = preferences.getFloat(KOSH_INDEX_VERSION_KEY, 0.0f);
        mSunderGutkaBanisVersion = preferences.getFloat(SUNDER_GUTKA_BANIS_VERSION_KEY, 0.0f);
        mAmritKirtanLuceneIndexVersion = preferences.getFloat(AMRIT_KIRTAN_INDEX_VERSION_KEY, 0.0f);
        mAppStoredVersionName = preferences.getString(Constants.VERSION.getValue(), "");
        mAppStoredVersionCode = preferences.getInt(Constants.VERSION_CODE.getValue(), -1);


        // INITIALIZE PACKAGE VERSIONS
        String packageName = context.getPackageName();
        // The final package fields must be assigned on every path that completes, which is why the
        // catch rethrows instead of falling through with defaults.
        try { // throws an exception if packageName is not found
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            mAppPackageVersionName = info.versionName;
            mAppPackageVersionCode = info.versionCode;
            mFirstInstallTime = info.firstInstallTime;
            mLastUpdateTime = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping the checked exception makes construction fail outright rather than leave an
            // object with unset package versions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Determine if the new version is greater than the existing version in the app stored preference.
     * If there is an upgrade return true.
     *
     * @param versionInfoType Type of Data version within the bundle
     * @return true or false If there is an upgrade return true.
     */
    public synchronized boolean isPackagedVersionGreaterThanAppStoredVersion(final VersionInfoType versionInfoType) {

        boolean status = false;
        // Each data case compares a float literal, the version that the log line labels as
        // packaged, with the cached stored value; strictly greater means an upgrade, so equal
        // values return false.
        switch (versionInfoType) {
            case APP_VERSION:
                // Example: stored code -1 (never saved) and package code 5 give 5 > -1, true;
                // after saving APP_VERSION the stored code is 5 and the check returns false.
                status = mAppPackageVersionCode > mAppStoredVersionCode;
                Log.i(TAG, "APP_VERSION [Packaged Version = " + mAppPackageVersionCode + ", StoredVersion = " + mAppStoredVersionCode + "]");
                break;
            case RADIO_CHANNELS_DATA:
                // Example: stored 0.0f gives true; stored 2.27f gives false because the comparison
                // is strict; stored 2.3f also gives false.
                status = 2.27f > mRadioChannelDataVersion;
                Log.i(TAG, "RADIO_CHANNELS_DATA [Packaged Version = 2.27, StoredVersion = " + mRadioChannelDataVersion + "]");
                break;
            case LUCENE_DB_INDEX:
                // Aggregates the seven index types; the calls recurse into this synchronized
                // method, which works because Java monitors are reentrant. The || stops at the
                // first true, so later index types are neither checked nor logged once an earlier
                // one needs an upgrade.
                status = isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.SGGS_INDEX) ||
                        isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.VAAR_INDEX) ||
                        isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.DASAM_GRANTH_INDEX) ||
                        isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.KABIT_BHAI_GURDAS_JI_INDEX) ||
                        isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.PROSE_BHAI_NAND_LAL_JI_INDEX) ||
                        isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.KOSH_INDEX) ||
                        isPackagedVersionGreaterThanAppStoredVersion(VersionInfoType.AMRIT_KIRTAN_INDEX);
                break;
            case SIKHI_CALENDAR:
                // The literal here must match the one written by
                // savePackagedVersionInApplicationPreference, otherwise the check keeps returning
                // true after a save.
                status = 1.1f > mSikhiCalVersion;
                Log.i(TAG, "SIKHI_CALENDAR [Packaged Version = 1.1, StoredVersion = " + mSikhiCalVersion + "]");
                break;
            case NANAKSHAI_CALENDAR:
                status = 1.94f > mSGPCCalVersion;
                Log.i(TAG, "NANAKSHAI_CALENDAR [Packaged Version = 1.94, StoredVersion = " + mSGPCCalVersion + "]");
                break;
            case SGGS_INDEX:
                status = 2.46f > mSGGSLuceneIndexVersion;
                Log.i(TAG, "SGGS_INDEX [Packaged Version = 2.46, StoredVersion = " + mSGGSLuceneIndexVersion + "]");
                break;
            case VAAR_INDEX:
                status = 1.8f > mVaarLuceneIndexVersion;
                Log.i(TAG, "VAAR_INDEX [Packaged Version = 1.8, StoredVersion = " + mVaarLuceneIndexVersion + "]");
                break;
            case DASAM_GRANTH_INDEX:
                status = 2.56f > mDasamGranthLuceneIndexVersion;
                Log.i(TAG, "DASAM_GRANTH_INDEX [Packaged Version = 2.56, StoredVersion = " + mDasamGranthLuceneIndexVersion + "]");
                break;
            case KABIT_BHAI_GURDAS_JI_INDEX:
                status = 1.2f > mKabitBhaiGurdasJiLuceneIndexVersion;
                Log.i(TAG, "KABIT_BHAI_GURDAS_JI_INDEX [Packaged Version = 1.2, StoredVersion = " + mKabitBhaiGurdasJiLuceneIndexVersion + "]");
                break;
            case PROSE_BHAI_NAND_LAL_JI_INDEX:
                status = 1.4f > mProseBhaiNandLalJiLuceneIndexVersion;
                Log.i(TAG, "PROSE_BHAI_NAND_LAL_JI_INDEX [Packaged Version = 1.4, StoredVersion = " + mProseBhaiNandLalJiLuceneIndexVersion + "]");
                break;
            case KOSH_INDEX:
                status = 1.0f > mKoshLuceneIndexVersion;
                Log.i(TAG, "KOSH_INDEX [Packaged Version = 1.0, StoredVersion = " + mKoshLuceneIndexVersion + "]");
                break;
            case AMRIT_KIRTAN_INDEX:
                status = 1.0f > mAmritKirtanLuceneIndexVersion;
                Log.i(TAG, "AMRIT_KIRTAN_INDEX [Packaged Version = 1.0, StoredVersion = " + mAmritKirtanLuceneIndexVersion + "]");
                break;
            case SUNDER_GUTKA_BANIS:
                status = 1.7f > mSunderGutkaBanisVersion;
                Log.i(TAG, "SUNDER_GUTKA_BANIS [Packaged Version = 1.7, StoredVersion = " + mSunderGutkaBanisVersion + "]");
                break;
            default:
                // Every current enum constant has a case here, so this is reached only if new
                // constants are added without a case; a null argument throws NullPointerException
                // at the switch instead.
                throw new RuntimeException("Not Supported Version type " + versionInfoType);
        }

        return status;
    }



    /**
     * Check if there is an update with new version greater than the existing version in the app stored preference.
     * If it is ahead return true.
     *
     * @param versionInfoType Type of Data version within the bundle
     * @return true or false true  if there is an update with new version greater than the existing version in the app stored preference
     */
    public synchronized boolean isVersionGreaterThanAppStoredVersion(final float newVersion, final VersionInfoType versionInfoType) {
        // Unlike the packaged check, the candidate version comes from the caller, for example a
        // version number read from downloaded data.
        boolean status = false;

        // LUCENE_DB_INDEX has no case here, so passing it falls to the default and throws; callers
        // must ask about each index type separately.
        switch (versionInfoType) {
            case APP_VERSION:
                // The int stored code is widened to float for the comparison, so a newVersion of
                // 5.0f against a stored code of 4 returns true, and against -1 (never saved) any
                // non-negative value returns true.
                status = newVersion > mAppStoredVersionCode;
                break;
            case RADIO_CHANNELS_DATA:
                // Strict comparison: newVersion 2.27f against a stored 2.27f returns false, so
                // re-offering the same version is not reported as an update.
                status = newVersion > mRadioChannelDataVersion;
                break;

            case SIKHI_CALENDAR:
                status = newVersion > mSikhiCalVersion;
                break;

            case NANAKSHAI_CALENDAR:
                status = newVersion > mSGPCCalVersion;
                break;


            case SGGS_INDEX:
                status = newVersion > mSGGSLuceneIndexVersion;
                break;
            case VAAR_INDEX:
                status = newVersion > mVaarLuceneIndexVersion;
                break;
            case DASAM_GRANTH_INDEX:
                status = newVersion > mDasamGranthLuceneIndexVersion;
                break;
            case KABIT_BHAI_GURDAS_JI_INDEX:
                status = newVersion > mKabitBhaiGurdasJiLuceneIndexVersion;
                break;
            case PROSE_BHAI_NAND_LAL_JI_INDEX:
                status = newVersion > mProseBhaiNandLalJiLuceneIndexVersion;
                break;
            case KOSH_INDEX:
                status = newVersion > mKoshLuceneIndexVersion;
                break;
            case AMRIT_KIRTAN_INDEX:
                status = newVersion > mAmritKirtanLuceneIndexVersion;
                break;
            case SUNDER_GUTKA_BANIS:
                status = newVersion > mSunderGutkaBanisVersion;
                break;

            default:
                throw new RuntimeException("Not Supported Version type " + versionInfoType);
        }

        return status;
    }

    /**
     * Save the version for a type in the application preference.
     * STORE THE VERSION IN PREFERENCE
     *
     * @param versionInfoType Type of Data version within the bundle
     */

    public synchronized void saveVersionInApplicationPreference(final float newVersion, final VersionInfoType versionInfoType) {
        // Only the float data types are accepted; APP_VERSION and LUCENE_DB_INDEX reach the
        // default and throw, since the app version is saved from package info and the aggregate
        // has no single key.
        switch (versionInfoType) {
            case RADIO_CHANNELS_DATA:
                // Writes through the application first and then updates the cached field, so later
                // comparisons on this instance use the new value without rereading preferences; if
                // the write throws, the field keeps its old value.
                application.saveVersion(RADIO_CHANNELS_DATA_VERSION_KEY, newVersion);
                mRadioChannelDataVersion = newVersion;
                break;
            case SIKHI_CALENDAR:
                application.saveVersion(SIKHI_CALENDAR_VERSION_KEY, newVersion);
                mSikhiCalVersion = newVersion;
                break;
            case NANAKSHAI_CALENDAR:
                application.saveVersion(NANAKSHAI_CALENDAR_VERSION_KEY, newVersion);
                mSGPCCalVersion = newVersion;
                break;
            case SGGS_INDEX:
                application.saveVersion(SGGS_INDEX_VERSION_KEY, newVersion);
                mSGGSLuceneIndexVersion = newVersion;
                break;
            case VAAR_INDEX:
                application.saveVersion(VAAR_INDEX_VERSION_KEY, newVersion);
                mVaarLuceneIndexVersion = newVersion;
                break;
            case DASAM_GRANTH_INDEX:
                application.saveVersion(DASAM_GRANTH_INDEX_VERSION_KEY, newVersion);
                mDasamGranthLuceneIndexVersion = newVersion;
                break;
            case KABIT_BHAI_GURDAS_JI_INDEX:
                application.saveVersion(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY, newVersion);
                mKabitBhaiGurdasJiLuceneIndexVersion = newVersion;
                break;
            case PROSE_BHAI_NAND_LAL_JI_INDEX:
                application.saveVersion(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY, newVersion);
                mProseBhaiNandLalJiLuceneIndexVersion = newVersion;
                break;
            case KOSH_INDEX:
                application.saveVersion(KOSH_INDEX_VERSION_KEY, newVersion);
                mKoshLuceneIndexVersion = newVersion;
                break;
            case AMRIT_KIRTAN_INDEX:
                application.saveVersion(AMRIT_KIRTAN_INDEX_VERSION_KEY, newVersion);
                mAmritKirtanLuceneIndexVersion = newVersion;
                break;
            case SUNDER_GUTKA_BANIS:
                application.saveVersion(SUNDER_GUTKA_BANIS_VERSION_KEY, newVersion);
                mSunderGutkaBanisVersion = newVersion;
                break;
            default:
                throw new RuntimeException("Not Supported Version type " + versionInfoType.name());
        }

    }

    /**
     * Save the packaged version for a type in the application preference.
     * STORE THE VERSION IN PREFERENCE
     *
     * @param versionInfoType Type of Data version within the bundle
     */

    public synchronized void savePackagedVersionInApplicationPreference(final VersionInfoType versionInfoType) {
        // Writes the same literals used by isPackagedVersionGreaterThanAppStoredVersion, so right
        // after a save that check returns false for the type; keep each pair of numbers equal when
        // bumping a bundled version.
        switch (versionInfoType) {
            case RADIO_CHANNELS_DATA:
                application.saveVersion(RADIO_CHANNELS_DATA_VERSION_KEY, 2.27f);
                mRadioChannelDataVersion = 2.27f;
                break;
            case SIKHI_CALENDAR:
                application.saveVersion(SIKHI_CALENDAR_VERSION_KEY, 1.1f);
                mSikhiCalVersion = 1.1f;
                break;
            case NANAKSHAI_CALENDAR:
                application.saveVersion(NANAKSHAI_CALENDAR_VERSION_KEY, 1.94f);
                mSGPCCalVersion = 1.94f;
                break;
            case SGGS_INDEX:
                application.saveVersion(SGGS_INDEX_VERSION_KEY, 2.46f);
                mSGGSLuceneIndexVersion = 2.46f;
                break;
            case VAAR_INDEX:
                application.saveVersion(VAAR_INDEX_VERSION_KEY, 1.8f);
                mVaarLuceneIndexVersion = 1.8f;
                break;
            case DASAM_GRANTH_INDEX:
                application.saveVersion(DASAM_GRANTH_INDEX_VERSION_KEY, 2.56f);
                mDasamGranthLuceneIndexVersion = 2.56f;
                break;
            case KABIT_BHAI_GURDAS_JI_INDEX:
                application.saveVersion(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY, 1.2f);
                mKabitBhaiGurdasJiLuceneIndexVersion = 1.2f;
                break;
            case PROSE_BHAI_NAND_LAL_JI_INDEX:
                application.saveVersion(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY, 1.4f);
                mProseBhaiNandLalJiLuceneIndexVersion = 1.4f;
                break;
            case KOSH_INDEX:
                application.saveVersion(KOSH_INDEX_VERSION_KEY, 1.0f);
                mKoshLuceneIndexVersion = 1.0f;
                break;
            case AMRIT_KIRTAN_INDEX:
                application.saveVersion(AMRIT_KIRTAN_INDEX_VERSION_KEY, 1.0f);
                mAmritKirtanLuceneIndexVersion = 1.0f;
                break;
            case SUNDER_GUTKA_BANIS:
                application.saveVersion(SUNDER_GUTKA_BANIS_VERSION_KEY, 1.7f);
                mSunderGutkaBanisVersion = 1.7f;
                break;
            case LUCENE_DB_INDEX:
                // Saves each of the seven index types through the reentrant synchronized call,
                // matching the set that the packaged check aggregates.
                savePackagedVersionInApplicationPreference(VersionInfoType.SGGS_INDEX);
                savePackagedVersionInApplicationPreference(VersionInfoType.VAAR_INDEX);
                savePackagedVersionInApplicationPreference(VersionInfoType.DASAM_GRANTH_INDEX);
                savePackagedVersionInApplicationPreference(VersionInfoType.KABIT_BHAI_GURDAS_JI_INDEX);
                savePackagedVersionInApplicationPreference(VersionInfoType.PROSE_BHAI_NAND_LAL_JI_INDEX);
                savePackagedVersionInApplicationPreference(VersionInfoType.KOSH_INDEX);
                savePackagedVersionInApplicationPreference(VersionInfoType.AMRIT_KIRTAN_INDEX);
                break;
            case APP_VERSION:
                // APP_VERSION bypasses application.saveVersion because it stores a String name and
                // an int code rather than one float.
                SharedPreferences.Editor editor = mContext.getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), Context.MODE_PRIVATE).edit();
                editor.putString(Constants.VERSION.getValue(), mAppPackageVersionName);
                editor.putInt(Constants.VERSION_CODE.getValue(), mAppPackageVersionCode);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a new Version built right after sees the new values.
                editor.apply();
                // Updates the cache after the editor call so getAppStoredVersionCode and the next
                // APP_VERSION check agree with what was just written.
                mAppStoredVersionName = mAppPackageVersionName;
                mAppStoredVersionCode = mAppPackageVersionCode;
                break;
            default:
                throw new RuntimeException("Not Supported Version type " + versionInfoType.name());
        }
    }


    /**
     * Not synchronized; the volatile field makes the latest saved code visible to any thread that
     * reads it.
     */
    public int getAppStoredVersionCode() {
        return mAppStoredVersionCode;
    }

    /**
     * Fixed for the life of the instance, since it is read from PackageInfo only in the
     * constructor.
     */
    public int getAppPackageVersionCode() {
        return mAppPackageVersionCode;
    }


    /**
     * Static lookup that needs no Version instance and reads the saved value through the
     * application instead of the cached fields, so it reflects whatever was last written by any
     * instance; the DataSource value selects the same index keys used above.
     */
    public static Float getApplicationPreferenceIndexVersion(Context context, DataSource dataSource) {
        GurbaniSearchApplication application = (GurbaniSearchApplication) context.getApplicationContext();
        switch (dataSource) {
            case SGGS:
                return application.getSavedVersion(SGGS_INDEX_VERSION_KEY);
            case VAAR:
                return application.getSavedVersion(VAAR_INDEX_VERSION_KEY);
            case DASAM_GRANTH:
                return application.getSavedVersion(DASAM_GRANTH_INDEX_VERSION_KEY);
            case KABIT_BHAIGURDASJI:
                return application.getSavedVersion(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY);
            case PROSE_BHAINANDLALJI:
                return application.getSavedVersion(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY);
            case KOSH:
                return application.getSavedVersion(KOSH_INDEX_VERSION_KEY);
            case AMRIT_KIRTAN:
                return application.getSavedVersion(AMRIT_KIRTAN_INDEX_VERSION_KEY);
            case ASSET_FILE_BASED_BANI:
                // Asset-file banis have no stored index version, so a fixed 0.0f is returned,
                // autoboxed to Float.
                return 0.0f;
            default:
                // Any other DataSource value has no index key and throws here, naming the value
                // via name().
                throw new RuntimeException("Not Supported Data Source type " + dataSource.name());
        }
    }


}
