/*
 * Creates the app's local databases on a background thread and reports progress through LiveData.
 * installDB publishes a started result, then opens each database helper in a fixed order. Each
 * step updates one shared DBInstallResult, whose weighted per-database progress drives its overall
 * state. The last step, Sunder Gutka, may also re-import its banis, either from a bundled asset
 * or, for subscribers once a two-day check interval has passed, from a file downloaded from
 * Firebase Storage. DbInstallLiveData queues deep copies of results while nothing observes and
 * replays them when an observer becomes active. The factory builds the view model from an
 * Application and a Version.
 */
package com.veltelin;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.search.gurbani.Constants;
import com.search.gurbani.Version;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.FirebaseRemoteConfigUtil;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

import org.xmlpull.v1.XmlPullParserException;

@Keep
public class DBInstallViewModel extends AndroidViewModel {
    private static final String TAG = "DBInstallViewModel";

    /**
     * The one LiveData that receives every result from installDB: setValue on the main thread at
     * the start, postValue from the installer thread afterwards.
     */
    private final DbInstallLiveData dbIndexLiveData;
    /**
     * Compared against the stored, packaged and cloud Sunder Gutka versions, and written back
     * after a successful import.
     */
    private final Version version;

    /**
     * Identifies the database whose progress progress(DB, long) records; installDB handles them in
     * this declaration order.
     */
    public enum DB {
        FAVORITES_DB,
        LINE_BOOKMARK_DB,
        POTHI_DB,
        CHANNELS_DB,
        THEMES_DB,
        SEARCH_HISTORY_DB,
        SUNDER_GUTKA_DB
    }

    /**
     * Overall phase of an install: progress(DB, long) sets the INSTALLING/INSTALLED pair for each
     * database, SUCCEEDED is set once overall progress reaches 100, and FAILED comes only from
     * failed().
     */
    public enum OverallInstallState {
        NOT_STARTED,
        STARTED,
        FAVORITES_DB_INSTALLING,
        FAVORITES_DB_INSTALLED,
        LINE_BOOKMARK_DB_INSTALLING,
        LINE_BOOKMARK_DB_INSTALLED,
        POTHI_DB_INSTALLING,
        POTHI_DB_INSTALLED,
        CHANNELS_DB_INSTALLING,
        CHANNELS_DB_INSTALLED,
        THEMES_DB_INSTALLING,
        THEMES_DB_INSTALLED,
        SEARCH_HISTORY_DB_INSTALLING,
        SEARCH_HISTORY_DB_INSTALLED,
        SUNDER_GUTKA_DB_INSTALLING,
        SUNDER_GUTKA_DB_INSTALLED,
        SUCCEEDED,
        FAILED
    }

    /**
     * Per-database state; progress(DB, long) sets STARTED for values below 100 and SUCCEEDED for
     * 100 or more.
     */
    public enum InstallState {
        NOT_REQUIRED,
        NOT_STARTED,
        STARTED,
        SUCCEEDED,
        FAILED
    }

    /**
     * A mutable result shared between the main thread and the installer thread. installDB mutates
     * a single instance and hands it to LiveData by reference, so an observer reading it later
     * sees the newest fields unless it received a deepCopy.
     */
    public static class DBInstallResult {
        private OverallInstallState state;
        private final Version version;
        private Throwable throwable;
        /**
         * Overall percentage, either recomputed by aggregateProgress or set directly by
         * progress(long).
         */
        private long progress;
        private long favoritesDbProgress;
        private long lineBookmarkDbProgress;
        private long pothiDbProgress;
        private long channelsDbProgress;
        private long themeDbProgress;
        private long searchHistoryDbProgress;
        private long sunderGutkaDbProgress;
        private InstallState favoritesDb = InstallState.NOT_STARTED;
        private InstallState lineBookmarkDb = InstallState.NOT_STARTED;
        private InstallState pothiDb = InstallState.NOT_STARTED;
        private InstallState channelsDb = InstallState.NOT_STARTED;
        private InstallState themeDb = InstallState.NOT_STARTED;
        private InstallState searchHistoryDb = InstallState.NOT_STARTED;
        private InstallState sunderGutkaDb = InstallState.NOT_STARTED;
        /**
         * Optional text for observers; installDB sets it only when the cloud download fails.
         */
        private String message = null;

        private DBInstallResult(final OverallInstallState state, final Throwable throwable, final Version version) {
            this.state = state;
            this.throwable = throwable;
            this.version = version;
        }

        /**
         * Makes a snapshot so that a queued value stops changing while the installer keeps
         * mutating the original. A failed result copies only the version, FAILED and the
         * throwable; its progress, per-database states and message are not carried over.
         */
        DBInstallResult deepCopy() {
            final DBInstallResult installResult = DBInstallResult.of(version);
            if (throwable != null) {
                return installResult.failed(throwable);
            }

            installResult.state = this.state;
            installResult.progress = this.progress;
            installResult.favoritesDbProgress = this.favoritesDbProgress;
            installResult.lineBookmarkDbProgress = this.lineBookmarkDbProgress;
            installResult.pothiDbProgress = this.pothiDbProgress;
            installResult.channelsDbProgress = this.channelsDbProgress;
            installResult.themeDbProgress = this.themeDbProgress;
            installResult.searchHistoryDbProgress = this.searchHistoryDbProgress;
            installResult.sunderGutkaDbProgress = this.sunderGutkaDbProgress;
            installResult.favoritesDb = this.favoritesDb;
            installResult.lineBookmarkDb = this.lineBookmarkDb;
            installResult.pothiDb = this.pothiDb;
            installResult.channelsDb = this.channelsDb;
            installResult.themeDb = this.themeDb;
            installResult.searchHistoryDb = this.searchHistoryDb;
            installResult.sunderGutkaDb = this.sunderGutkaDb;
            installResult.message = this.message;
            return installResult;
        }

        /**
         * A fresh result in NOT_STARTED with no throwable and zero progress everywhere.
         */
        public static DBInstallResult of(Version version) {
            return new DBInstallResult(OverallInstallState.NOT_STARTED, null, version);
        }

        /**
         * Returns this so a message can be chained. A later progress call would overwrite FAILED,
         * which is why installDB checks the state before finishing.
         */
        public DBInstallResult failed(final Throwable e) {
            this.state = OverallInstallState.FAILED;
            this.throwable = e;
            return this;
        }

        public DBInstallResult message(final String message) {
            this.message = message;
            return this;
        }

        public Version getVersion() {
            return this.version;
        }

        public OverallInstallState getState() {
            return this.state;
        }

        public Throwable getThrowable() {
            return this.throwable;
        }

        /**
         * Resets only the overall progress; per-database fields keep their values.
         */
        public DBInstallResult start()
        {
            this.progress = 0;
            this.state = OverallInstallState.STARTED;
            return this;
        }

        /**
         * Any value of 100 or more marks SUCCEEDED; a lower value leaves the current state
         * unchanged rather than reverting it.
         */
        public synchronized DBInstallResult progress(final long progress) {
            this.progress = progress;
            if (progress >= 100) {
                this.state = OverallInstallState.SUCCEEDED;
            }
            return this;
        }

        /**
         * Records one database's progress and sets both its own state and the overall state by the
         * 100 threshold, then recomputes the overall percentage. For example, (FAVORITES_DB, 0)
         * gives favoritesDb STARTED and overall FAVORITES_DB_INSTALLING.
         */
        public synchronized DBInstallResult progress(final DB database, final long progress) {
            switch (database) {
                case FAVORITES_DB:
                    this.favoritesDbProgress = progress;
                    if (progress < 100) {
                        this.favoritesDb = InstallState.STARTED;
                        this.state = OverallInstallState.FAVORITES_DB_INSTALLING;
                    } else {
                        this.favoritesDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.FAVORITES_DB_INSTALLED;
                    }
                    break;
                case LINE_BOOKMARK_DB:
                    this.lineBookmarkDbProgress = progress;
                    if (progress < 100) {
                        this.lineBookmarkDb = InstallState.STARTED;
                        this.state = OverallInstallState.LINE_BOOKMARK_DB_INSTALLING;
                    } else {
                        this.lineBookmarkDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.LINE_BOOKMARK_DB_INSTALLED;
                    }
                    break;
                case POTHI_DB:
                    this.pothiDbProgress = progress;
                    if (progress < 100) {
                        this.pothiDb = InstallState.STARTED;
                        this.state = OverallInstallState.POTHI_DB_INSTALLING;
                    } else {
                        this.pothiDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.POTHI_DB_INSTALLED;
                    }
                    break;
                case CHANNELS_DB:
                    this.channelsDbProgress = progress;
                    if (progress < 100) {
                        this.channelsDb = InstallState.STARTED;
                        this.state = OverallInstallState.CHANNELS_DB_INSTALLING;
                    } else {
                        this.channelsDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.CHANNELS_DB_INSTALLED;
                    }
                    break;
                case THEMES_DB:
                    this.themeDbProgress = progress;
                    if (progress < 100) {
                        this.themeDb = InstallState.STARTED;
                        this.state = OverallInstallState.THEMES_DB_INSTALLING;
                    } else {
                        this.themeDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.THEMES_DB_INSTALLED;
                    }
                    break;
                case SEARCH_HISTORY_DB:
                    this.searchHistoryDbProgress = progress;
                    if (progress < 100) {
                        this.searchHistoryDb = InstallState.STARTED;
                        this.state = OverallInstallState.SEARCH_HISTORY_DB_INSTALLING;
                    } else {
                        this.searchHistoryDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.SEARCH_HISTORY_DB_INSTALLED;
                    }
                    break;
                case SUNDER_GUTKA_DB:
                    this.sunderGutkaDbProgress = progress;
                    if (progress < 100) {
                        this.sunderGutkaDb = InstallState.STARTED;
                        this.state = OverallInstallState.SUNDER_GUTKA_DB_INSTALLING;
                    } else {
                        this.sunderGutkaDb = InstallState.SUCCEEDED;
                        this.state = OverallInstallState.SUNDER_GUTKA_DB_INSTALLED;
                    }
                    break;
                // No current DB constant reaches this branch; it is thrown only if a constant is
                // added without a matching case.
                default:
                    throw new RuntimeException("Please file a defect with developer. Database '"
                            + database.name() + "' is not supported");
            }
            aggregateProgress();
            return this;
        }

        // Weighted sum of the per-database progress; the weights add up to 1.
        private synchronized void aggregateProgress() {
            // Sunder Gutka carries 80% of the weight. Once the first six databases reach 100 and
            // Sunder Gutka is at 0, the sum is roughly 20. The cast truncates any fraction, so
            // installDB calls progress(100) at the end rather than relying on this sum to reach
            // exactly 100.
            this.progress = (long) (this.favoritesDbProgress * 0.03
                    + this.lineBookmarkDbProgress * 0.01
                    + this.pothiDbProgress * 0.09
                    + this.channelsDbProgress * 0.03
                    + this.themeDbProgress * 0.02
                    + this.searchHistoryDbProgress * 0.02
                    + this.sunderGutkaDbProgress * 0.8
            );

            // Reaching 100 replaces the per-database INSTALLED state that the caller has just set.
            if (this.progress >= 100) {
                this.state = OverallInstallState.SUCCEEDED;
            }
        }
    }

    /**
     * The factory calls this constructor reflectively by its (Application, Version) signature, so
     * the constructor must stay public with these parameters.
     */
    public DBInstallViewModel(
            final Application application,
            final Version version) {
        super(application);
        this.version = version;
        dbIndexLiveData = new DbInstallLiveData();
    }

    /**
     * The returned object is the queueing DbInstallLiveData, so values set through it while
     * unobserved are buffered.
     */
    public MutableLiveData<DBInstallResult> getDbIndexLiveData() {
        return dbIndexLiveData;
    }

    /**
     * Must be called on the main thread, because the first publish uses LiveData.setValue. Each
     * call starts a new thread with a new result, and nothing prevents two installs from running
     * at once.
     */
    public void installDB() {
        final FirebaseRemoteConfigUtil firebaseRemoteConfigUtil = new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder()
                                                                    .setContext(getApplication())
                                                                    .setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance())
                                                                    .build();
        final GurbaniSearchApplication application =
                (GurbaniSearchApplication) getApplication();
        final DBInstallResult dbInstallResult = DBInstallResult.of(version);
        // Publishes STARTED synchronously, before the worker thread exists.
        setValue(dbInstallResult.start());

        final ThreadGroup dbInstallerTG = new ThreadGroup("DataBaseInstaller");
        // Each step posts progress 0 before opening a helper and records 100 without posting; the
        // next postValue carries that change. LiveData.postValue delivers only the latest pending
        // value, so fast steps may never be seen individually. The 2000000-byte stack size is a
        // hint that the platform may ignore.
        new Thread(dbInstallerTG, () -> {
            try {
                postValue(dbInstallResult.progress(DB.FAVORITES_DB, 0));
                // Opening the writable database is the whole install step for this helper. Any
                // exception skips all remaining databases and lands in the outer catch, failing
                // the install.
                application.getFavoritesDBSQLHelper().getWritableDatabase();
                dbInstallResult.progress(DB.FAVORITES_DB, 100);

                postValue(dbInstallResult.progress(DB.LINE_BOOKMARK_DB, 0));
                application.getLineBookmarkDBSQLHelper().getWritableDatabase();
                dbInstallResult.progress(DB.LINE_BOOKMARK_DB, 100);

                postValue(dbInstallResult.progress(DB.POTHI_DB, 0));
                application.getPothiDBSQLHelper().getWritableDatabase();
                dbInstallResult.progress(DB.POTHI_DB, 100);

                postValue(dbInstallResult.progress(DB.CHANNELS_DB, 0));
                application.getChannelDBSQLHelper().getWritableDatabase();
                dbInstallResult.progress(DB.CHANNELS_DB, 100);

                postValue(dbInstallResult.progress(DB.THEMES_DB, 0));
                application.getThemeDBSQLHelper().getWritableDatabase();
                dbInstallResult.progress(DB.THEMES_DB, 100);

                postValue(dbInstallResult.progress(DB.SEARCH_HISTORY_DB, 0));
                application.getSearchHistoryDatabaseHelper().getWritableDatabase();
                dbInstallResult.progress(DB.SEARCH_HISTORY_DB, 100);

                postValue(dbInstallResult.progress(DB.SUNDER_GUTKA_DB, 0));
                // The Sunder Gutka database is opened before deciding whether its banis need a
                // re-import.
                application.getSunderGutkaDBSQLHelper().getWritableDatabase();

                // True when the remote-config version is greater than the version stored for
                // SUNDER_GUTKA_BANIS.
                final boolean isCloudInstallRequired = isSunderGutkaUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil);
                // True when the bundled version is newer than the stored one; this path needs no
                // network or subscription.
                final boolean isThisUpgrade = version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.SUNDER_GUTKA_BANIS);
                final SharedPreferences sharedPreferences = application.getSharedPreferences();

                // A cloud version equal to this stored upgrade_skip value suppresses the cloud
                // path. A missing last_check_time defaults to 0, so the delay test below passes.
                final String neverSkipVersion = sharedPreferences.getString("upgrade_skip", null);
                final long lastCheckTime = sharedPreferences.getLong("last_check_time", 0);
                final long upgradeCheckDelay = System.currentTimeMillis() - lastCheckTime;
                final String cloudVersion = LuceneIndexInstallViewModel.getCloudLuceneIndexVersion(firebaseRemoteConfigUtil);
                // Check again only after two days since the last check.
                final boolean shouldCheckUpgrade = !cloudVersion.equals(neverSkipVersion) && upgradeCheckDelay >= 172800000L;

                // Because && binds tighter than ||, a package upgrade runs regardless of
                // subscription or check delay. The cloud path needs a newer cloud version, a
                // passed check, and a subscription.
                if (isCloudInstallRequired && shouldCheckUpgrade && application.hasSubscription() || isThisUpgrade) {
                    try {
                        // The package path is preferred when both upgrades apply. The packaged
                        // version is saved only after the import returns, so a failed import is
                        // retried on the next run.
                        if (isThisUpgrade) {
                            Log.i(TAG, "Installing Sunder Gutka DB from Package.");
                            installSunderGutkaFromPackage(application);
                            version.savePackagedVersionInApplicationPreference(Version.VersionInfoType.SUNDER_GUTKA_BANIS);
                        } else if (!application.hasSubscription()) {
                            // Without a subscription nothing is fetched from the cloud.
                        } else if (ConnectivityReceiver.isConnected(application)) {
                            try {
                                Log.i(TAG, "Installing Sunder Gutka DB from Cloud.");
                                installSunderGutkaFromCloud(application);
                                // The remote-config version is saved only after a successful cloud
                                // import, narrowed from double to float.
                                final double sunderGutkaBanisVersion = firebaseRemoteConfigUtil.getDouble(Version.SUNDER_GUTKA_BANIS_VERSION_KEY);
                                version.saveVersionInApplicationPreference((float) sunderGutkaBanisVersion, Version.VersionInfoType.SUNDER_GUTKA_BANIS);
                            } catch (final Throwable t) {
                                Log.e(TAG, t.getMessage(), t);
                                if (t instanceof FirebaseException) {
                                    throw t;
                                } else {
                                    throw new FirebaseException("Failed to install from cloud.", t);
                                }
                            }
                        }
                    } catch (final Throwable t) {
                        // A FirebaseException fails the result with a download message. Any other
                        // error comes from the package import: the result fails only if the
                        // application still reports compiled hymns after that flag is cleared,
                        // otherwise the install goes on to be marked successful.
                        Log.e(TAG, t.getMessage(), t);
                        if (!(t instanceof FirebaseException)) {
                            application.setSunderGutkaFromCompiledHymns(false);
                            /*
                             * If shri sunder gutka is not available then error out if the application didn't
                             * gracefully failed and used pothi hymns installation instead.
                             */
                            if (application.isSunderGutkaFromCompiledHymns()) {
                                dbInstallResult.failed(t);
                            }
                        } else {
                            dbInstallResult.failed(t)
                                    .message("Failed to download the db file from cloud!");
                        }
                    }
                }

                // Needed because progress(SUNDER_GUTKA_DB, 100) would overwrite FAILED.
                // progress(100) forces SUCCEEDED even if the truncated weighted sum ends below
                // 100.
                if (OverallInstallState.FAILED != dbInstallResult.getState()) {
                    postValue(dbInstallResult.progress(DB.SUNDER_GUTKA_DB, 100));
                    dbInstallResult.progress(100);
                }
            } catch (final Throwable t) {
                // This catches any throwable from the earlier steps, including a failure to open
                // any helper.
                dbInstallResult.failed(t);
            } finally {
                // Runs on every path, so observers always receive the final state, failed or
                // succeeded.
                postValue(dbInstallResult);
            }
        }, "DB-Installer-Thread", 2000000L).start();
    }

    /**
     * Goes through DbInstallLiveData.setValue, which queues a copy when nothing is observing.
     */
    private void setValue(final DBInstallResult dbInstallResult) {
        dbIndexLiveData.setValue(dbInstallResult);
    }

    /**
     * Safe to call from the installer thread; queued as a copy when nothing is observing.
     */
    private void postValue(final DBInstallResult dbInstallResult) {
        dbIndexLiveData.postValue(dbInstallResult);
    }

    /**
     * Removes every existing pre-canned bani from the Sunder Gutka database, then imports the XML
     * stream into that same database. The caller owns the stream and closes it.
     */
    private void installSunderGutkaFromStream(GurbaniSearchApplication application, InputStream inputStream) throws IOException, XmlPullParserException {
        final CompiledBaniDatabaseManager compiledBaniDatabaseManager = new CompiledBaniDatabaseManager(application);
        final SunderGutkaDatabaseHelper sunderGutkaDbHelper = application.getSunderGutkaDBSQLHelper();
        final GurbaniSearcherSQLiteDatabase database = sunderGutkaDbHelper.getGurbaniSearcherSQLiteDatabase(sunderGutkaDbHelper.getWritableDatabase());

        final List<PothiLightWeightBani> preCannedBanis = compiledBaniDatabaseManager.getPothiCompiledBaniList(
                database, CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL_PRE_CANNED_BANIS
        );
        // The delete call is skipped when no pre-canned banis exist, for example on a fresh
        // database.
        if (preCannedBanis.size() > 0) {
            compiledBaniDatabaseManager.deletePothiBani(database, preCannedBanis, false);
        }
        sunderGutkaDbHelper.importFromXML(inputStream, database);
    }

    private void installSunderGutkaFromPackage(GurbaniSearchApplication application) throws IOException, XmlPullParserException {

        Log.i(TAG, "Start installing Sunder Gutka DB from package.");
        Log.i(TAG, "Starting import of Sunder Gutka DB Via XML.");
        // Reads the bundled asset at GUTKA_DATA/PRE_CANNED_BANIS; try-with-resources closes the
        // stream even if the import throws.
        try (InputStream is = application.getAssets().open(Constants.GUTKA_DATA.getValue()
                + "/" + Constants.PRE_CANNED_BANIS.getValue(), AssetManager.ACCESS_BUFFER)) {
            installSunderGutkaFromStream(application, is);
        }
        Log.i(TAG, "Finished import of Sunder Gutka DB Via XML.");
    }

    /**
     * Downloads the banis file into a private app directory, imports it, and deletes the directory
     * in the finally block whether the import succeeds or fails. No downloaded file is left
     * behind.
     */
    private void installSunderGutkaFromCloud(GurbaniSearchApplication application) throws Throwable {
        Log.i(TAG, "Start installing Sunder Gutka DB from cloud.");
        File gurbaniDir = null;
        try {
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            StorageReference sourceRef = firebaseStorage.getReference().child("sundergutka")
                                                        .child(Constants.PRE_CANNED_BANIS.getValue());
            // Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory when absent. An
            // existing directory is emptied so that stale files cannot mix with the new download.
            gurbaniDir = application.getDir(Constants.GUTKA_DATA.getValue(), 0);

            if (!gurbaniDir.exists()) {
                if (!gurbaniDir.mkdir()) {
                    throw new IOException("Can't create dir " + gurbaniDir.getAbsolutePath());
                }
            } else {
                FileUtils.deleteFilesInDir(gurbaniDir);
            }

            File dbFile = new File(gurbaniDir, Constants.PRE_CANNED_BANIS.getValue());
            FileDownloadTask downloadTask = sourceRef.getFile(dbFile);
            try {
                // Blocks the installer thread until the download finishes; Tasks.await must not
                // run on the main thread. An ExecutionException is unwrapped to its cause. Any
                // other throwable, such as an interrupt, is wrapped as is. Both become a
                // FirebaseException, which installDB reports as a download failure.
                Tasks.await(downloadTask);
            } catch(ExecutionException e) {
                throw new FirebaseException("Error in downloading file: " + sourceRef.getPath(), e.getCause());
            } catch(Throwable t) {
                throw new FirebaseException("Error in downloading file: " + sourceRef.getPath(), t);
            }

            // The file opened here is the one the download task wrote.
            try(InputStream is = new FileInputStream(dbFile)) {
                installSunderGutkaFromStream(application, is);
            }
        }
        finally {
            if (gurbaniDir != null) {
                FileUtils.deleteFile(gurbaniDir);
            }
        }
        Log.i(TAG, "Finished Sunder Gutka DB Via XML.");
    }

    /**
     * Reads the cloud version from remote config, narrows it to float, and compares it with the
     * stored SUNDER_GUTKA_BANIS version.
     */
    private static boolean isSunderGutkaUpgradeRequiredWithRefToCloud(final Version version,
                                                                      final FirebaseRemoteConfigUtil firebaseRemoteConfigUtil) {
        return version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(Version.SUNDER_GUTKA_BANIS_VERSION_KEY),
                                                            Version.VersionInfoType.SUNDER_GUTKA_BANIS);
    }

    /**
     * True if the bundled banis are newer, the cloud banis are newer, or the stored app version
     * differs from the packaged one. Unlike installDB, it ignores subscription, connectivity, the
     * skip value and the two-day delay.
     */
    public static boolean isUpgradeDBRequired(final GurbaniSearchApplication application, final Version version,
                                              final FirebaseRemoteConfigUtil firebaseRemoteConfigUtil) {
        return version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.SUNDER_GUTKA_BANIS)
                || isSunderGutkaUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil)
                || !application.isPackagedAppVersionEqualsStoredAppVersion();
    }

    /**
     * While no observer is active, each value is deep-copied into a FIFO queue instead of becoming
     * the LiveData value. onActive replays the queue so a late observer still sees every step.
     */
    public static class DbInstallLiveData extends MutableLiveData<DBInstallResult> {
        /**
         * LinkedBlockingQueue is thread-safe, so the installer thread can add to it while the main
         * thread polls.
         */
        BlockingQueue<DBInstallResult> resultsQueue;

        public DbInstallLiveData() {
            super();
            resultsQueue = new LinkedBlockingQueue<>();
        }

        @Override
        public void setValue(final DBInstallResult value) {
            if (hasActiveObservers()) {
                super.setValue(value);
            } else {
                // Queues a copy because the installer keeps mutating the same object after this
                // call.
                resultsQueue.add(value.deepCopy());
            }
        }

        @Override
        public void postValue(final DBInstallResult value) {
            if (hasActiveObservers()) {
                super.postValue(value);
            } else {
                resultsQueue.add(value.deepCopy());
            }
        }

        @Override
        protected void onActive() {
            // Runs on the main thread when the first observer becomes active. It drains in arrival
            // order, and each super.setValue dispatches one snapshot to the now-active observers.
            while (!resultsQueue.isEmpty()) {
                super.setValue(resultsQueue.poll());
            }
        }
    }

    /**
     * Builds DBInstallViewModel with the Application and Version held here, which the default
     * factory cannot supply.
     */
    public static class DBInstallViewModelFactory implements ViewModelProvider.Factory {
        private final Application application;
        private final Version version;

        DBInstallViewModelFactory(final Application application, final Version version) {
            this.application = application;
            this.version = version;
        }

        public static DBInstallViewModelFactory of(final Application application, final Version version) {
            return new DBInstallViewModelFactory(application, version);
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (DBInstallViewModel.class.isAssignableFrom(modelClass)) {
                try {
                    // getConstructor finds only public constructors, so any requested subclass
                    // must declare a public (Application, Version) constructor.
                    return modelClass.getConstructor(Application.class, Version.class)
                            .newInstance(application, version);
                } catch (final NoSuchMethodException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (final InstantiationException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (final InvocationTargetException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            }
            // Reached for any class that is not DBInstallViewModel or a subclass of it.
            throw new RuntimeException("Cannot create an instance of " + modelClass);
        }
    }
}
