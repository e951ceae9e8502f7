/*
 * Brings local Lucene search indexes for seven data sources up to date, either by copying them out
 * of the app's assets, by downloading them from Firebase Storage, or by moving an existing index
 * tree between main memory and the SD card. The caller first obtains the LiveData through
 * getLuceneIndexLiveData, which records version, source, location and client data, and then calls
 * installLuceneIndex. That method does a quick check on the calling thread, then runs the real
 * work on the shared executor under an instance lock. Per-source installer tasks report through
 * their own InstallResult objects. These are folded into one accumulated result with weighted
 * overall progress, which is posted to the LiveData as the work advances.
 */
package com.veltelin;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.search.gurbani.DataSource;
import com.search.gurbani.Pair;
import com.search.gurbani.Version;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.FirebaseRemoteConfigUtil;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import static com.search.gurbani.Constants.INDEX;
import static com.search.gurbani.Constants.LUCENE_AMRIT_KIRTAN_INDEX_PATH;
import static com.search.gurbani.Constants.LUCENE_DASAMGRANTH_INDEX_PATH;
import static com.search.gurbani.Constants.LUCENE_KABITBHAIGURDASJI_INDEX_PATH;
import static com.search.gurbani.Constants.LUCENE_KOSH_INDEX_PATH;
import static com.search.gurbani.Constants.LUCENE_PROSEBHAINANDLALJI_INDEX_PATH;
import static com.search.gurbani.Constants.LUCENE_SGGS_INDEX_PATH;
import static com.search.gurbani.Constants.LUCENE_VAAR_INDEX_PATH;
import static com.search.gurbani.Constants.SEGMENTS_1;
import static com.search.gurbani.Constants.SEGMENTS_GEN;
import static com.search.gurbani.Constants.cfe;
import static com.search.gurbani.Constants.cfs;
import static com.search.gurbani.Constants.si;
import static com.search.gurbani.DataSource.AMRIT_KIRTAN;
import static com.search.gurbani.DataSource.DASAM_GRANTH;
import static com.search.gurbani.DataSource.KABIT_BHAIGURDASJI;
import static com.search.gurbani.DataSource.KOSH;
import static com.search.gurbani.DataSource.PROSE_BHAINANDLALJI;
import static com.search.gurbani.DataSource.SGGS;
import static com.search.gurbani.DataSource.VAAR;
import static com.search.gurbani.Version.AMRIT_KIRTAN_INDEX_VERSION_KEY;
import static com.search.gurbani.Version.DASAM_GRANTH_INDEX_VERSION_KEY;
import static com.search.gurbani.Version.KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY;
import static com.search.gurbani.Version.KOSH_INDEX_VERSION_KEY;
import static com.search.gurbani.Version.PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY;
import static com.search.gurbani.Version.SGGS_INDEX_VERSION_KEY;
import static com.search.gurbani.Version.VAAR_INDEX_VERSION_KEY;

/**
 * The type parameter T is opaque client data that is carried unchanged from the request into every
 * posted InstallResult.
 */
public class LuceneIndexInstallViewModel<T> extends AndroidViewModel {
    private static final String TAG = LuceneIndexInstallViewModel.class.getSimpleName();

    /**
     * The five Lucene file kinds of one installed index. Its length of 5 is the minimum entry
     * count an index directory must have before it counts as present in the upgrade checks.
     */
    private static final String[] indexFilesList = new String[]{cfs.getValue(), cfe.getValue(),
            si.getValue(), SEGMENTS_GEN.getValue(), SEGMENTS_1.getValue()};;

    /**
     * The overall state of a whole run. The per-source INSTALLING/INSTALLED values hold whichever
     * source last reported progress, and SUCCEEDED replaces them once weighted progress reaches
     * 100.
     */
    public enum OverallInstallState {
        NOT_QUALIFIED,
        NOT_REQUIRED,
        NOT_STARTED,
        STARTED,
        SGGS_INDEX_INSTALLING,
        SGGS_INDEX_INSTALLED,
        DASAMGRANTH_INDEX_INSTALLING,
        DASAMGRANTH_INDEX_INSTALLED,
        VAAR_INDEX_INSTALLING,
        VAAR_INDEX_INSTALLED,
        KABIT_BHAINANDLALJI_INDEX_INSTALLING,
        KABIT_BHAINANDLALJI_INDEX_INSTALLED,
        PROSE_BHAINANDLALJI_INDEX_INSTALLING,
        PROSE_BHAINANDLALJI_INDEX_INSTALLED,
        KOSH_INDEX_INSTALLING,
        KOSH_INDEX_INSTALLED,
        AMRIT_KIRTAN_INDEX_INSTALLING,
        AMRIT_KIRTAN_INDEX_INSTALLED,
        SUCCEEDED,
        FAILED,
    }

    /**
     * The per-source state, derived purely from that source's progress value in
     * progress(DataSource, long).
     */
    public enum InstallState {
        NOT_QUALIFIED,
        NOT_REQUIRED,
        NOT_STARTED,
        STARTED,
        SUCCESS,
        FAILED
    }

    /**
     * The storage that an index is installed into. MAIN_MEMORY maps to getRootIndexDir(true) and
     * getIndexDir(true, ...) throughout this class, and SDCARD maps to the false variants.
     */
    public enum InstallLocation {
        SDCARD,
        MAIN_MEMORY,
    }

    /**
     * Mutable progress record shared between the worker threads and the observers. The mutators
     * are synchronized so that callbacks from several download or copy tasks can update the same
     * instance. The same instance is posted repeatedly, so observers see later changes to the
     * object they already hold.
     */
    public static class InstallResult<T> {
        // General Lucene Index install state
        private OverallInstallState state;
        // SGGS index install state
        private InstallState sggsIndexState = InstallState.NOT_STARTED;
        // DASAMGRANTH index install state
        private InstallState dasamgranthIndexState = InstallState.NOT_STARTED;
        // VAAR index install state
        private InstallState vaarIndexState = InstallState.NOT_STARTED;
        // KABIT index install state
        private InstallState kabitIndexState = InstallState.NOT_STARTED;
        // PROSE index install state
        private InstallState proseIndexState = InstallState.NOT_STARTED;
        // KOSH index install state
        private InstallState koshIndexState = InstallState.NOT_STARTED;
        // AMRIT KIRTAN index install state
        private InstallState amritKirtanIndexState = InstallState.NOT_STARTED;
        // In case installation failed.
        private Throwable throwable;

        /**
         * Per-source progress in percent, from 0 to 100. These are written only by
         * progress(DataSource, long) and combined by aggregateProgress.
         */
        private long sggsProgress = 0;
        private long dasamgranthProgress = 0;
        private long vaarProgress = 0;
        private long kabitProgress = 0;
        private long proseProgress = 0;
        private long koshProgress = 0;
        private long amritKirtanProgress = 0;
        /**
         * Overall percent. It is either the weighted sum of the per-source values or a value
         * forced directly by progress(long).
         */
        private long progress = 0;

        private final T clientData;
        private final Version version;
        private final InstallSource installSource;
        private final InstallLocation installLocation;


        private InstallResult(OverallInstallState state, Throwable throwable, Version version,
                              InstallSource installSource, InstallLocation installLocation, T clientData) {
            this.state = state;
            this.throwable = throwable;
            this.version = version;
            this.installSource = installSource;
            this.installLocation = installLocation;
            this.clientData = clientData;
        }

        /**
         * Starting point of every install attempt, in state STARTED with no throwable and all
         * sources NOT_STARTED.
         */
        static <T> InstallResult<T> of(Version version, InstallSource installSource, InstallLocation installLocation, T clientData) {
            return new InstallResult<>(OverallInstallState.STARTED, null, version, installSource, installLocation, clientData);
        }

        /**
         * Posted when the upgrade checks find nothing to install.
         */
        static <T> InstallResult<T> notRequired(Version version, InstallSource installSource, InstallLocation installLocation, T clientData) {
            return new InstallResult<>(OverallInstallState.NOT_REQUIRED, null, version, installSource, installLocation, clientData);
        }

        /**
         * Posted for a cloud install when the application reports no subscription.
         */
        static <T> InstallResult<T> notQualified(Version version, InstallSource installSource, InstallLocation installLocation, T clientData) {
            return new InstallResult<>(OverallInstallState.NOT_QUALIFIED, null, version, installSource, installLocation, clientData);
        }

        /**
         * Marks the whole result as failed and keeps the cause. accumulateResult and
         * postIfNotFailed check both the state and the throwable, so either one alone stops
         * further accumulation and posting.
         */
        public synchronized InstallResult<T> failed(Throwable throwable) {
            this.state = OverallInstallState.FAILED;
            this.throwable = throwable;
            return this;
        }

        public OverallInstallState getState() {
            return state;
        }

        /**
         * Unsynchronized read of one source's state. The download worker reads it after its latch
         * has released, to decide whether to move the temporary files into place.
         */
        InstallState getState(DataSource dataSource) {
            InstallState state = null;
            switch (dataSource) {
                case SGGS:
                    state = sggsIndexState;
                    break;
                case DASAM_GRANTH:
                    state = dasamgranthIndexState;
                    break;
                case VAAR:
                    state = vaarIndexState;
                    break;
                case KABIT_BHAIGURDASJI:
                    state = kabitIndexState;
                    break;
                case PROSE_BHAINANDLALJI:
                    state = proseIndexState;
                    break;
                case KOSH:
                    state = koshIndexState;
                    break;
                case AMRIT_KIRTAN:
                    state = amritKirtanIndexState;
                    break;
                default:
                    throw new RuntimeException("Data source " + dataSource + " not implemented.");
            }

            return state;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Synchronized so that a reader in accumulateResult sees a consistent value while listener
         * threads may still be writing.
         */
        synchronized long getProgress(DataSource dataSource) {
            long progress = 0;
            switch (dataSource) {
                case SGGS:
                    progress = sggsProgress;
                    break;
                case DASAM_GRANTH:
                    progress = dasamgranthProgress;
                    break;
                case VAAR:
                    progress = vaarProgress;
                    break;
                case KABIT_BHAIGURDASJI:
                    progress = kabitProgress;
                    break;
                case PROSE_BHAINANDLALJI:
                    progress = proseProgress;
                    break;
                case KOSH:
                    progress = koshProgress;
                    break;
                case AMRIT_KIRTAN:
                    progress = amritKirtanProgress;
                    break;
                default:
                    throw new RuntimeException("Data source " + dataSource + " not implemented.");
            }
            return progress;
        }

        public Version getVersion() {
            return version;
        }

        public T getClientData() {
            return clientData;
        }

        public InstallSource getInstallSource() {
            return installSource;
        }

        public InstallLocation getInstallLocation() {
            return installLocation;
        }

        /**
         * The weights are 0.47, 0.31, 0.05, 0.03, 0.02, 0.1 and 0.02, which add up to 1. Example:
         * SGGS at 50 with every other source at 0 gives (long) 23.5 = 23.
         */
        private synchronized void aggregateProgress() {
            this.progress = (long)((sggsProgress * 0.47) +  (dasamgranthProgress * 0.31) +
                    (vaarProgress * 0.05) + (kabitProgress * 0.03) +
                    (proseProgress * 0.02) + (koshProgress * 0.1) +
                    (amritKirtanProgress * 0.02));

            // Reaching 100 here overrides whatever per-source INSTALLING/INSTALLED state
            // progress() has just set.
            if (progress >= 100) {
                state = OverallInstallState.SUCCEEDED;
            }
        }

        /**
         * Records one source's percent and derives that source's state from it, then sets the
         * overall state to that source's INSTALLING or INSTALLED value and recomputes the weighted
         * total.
         */
        public synchronized InstallResult<T> progress(DataSource dataSource, long progress) {
            switch (dataSource) {
                case SGGS:
                    this.sggsProgress = progress;
                    // Resetting first means a value of 0 or below leaves the source NOT_STARTED
                    // and keeps the previous overall state. Values in 1..99 give STARTED, and 100
                    // or more gives SUCCESS.
                    this.sggsIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        sggsIndexState = InstallState.STARTED;
                        state = OverallInstallState.SGGS_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        sggsIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.SGGS_INDEX_INSTALLED;
                    }
                    break;
                case DASAM_GRANTH:
                    this.dasamgranthProgress = progress;
                    this.dasamgranthIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        dasamgranthIndexState = InstallState.STARTED;
                        state = OverallInstallState.DASAMGRANTH_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        dasamgranthIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.DASAMGRANTH_INDEX_INSTALLED;
                    }
                    break;
                case VAAR:
                    this.vaarProgress = progress;
                    this.vaarIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        vaarIndexState = InstallState.STARTED;
                        state = OverallInstallState.VAAR_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        vaarIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.VAAR_INDEX_INSTALLED;
                    }
                    break;
                case KABIT_BHAIGURDASJI:
                    this.kabitProgress = progress;
                    this.kabitIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        kabitIndexState = InstallState.STARTED;
                        state = OverallInstallState.KABIT_BHAINANDLALJI_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        kabitIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.KABIT_BHAINANDLALJI_INDEX_INSTALLED;
                    }
                    break;
                case PROSE_BHAINANDLALJI:
                    this.proseProgress = progress;
                    this.proseIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        proseIndexState = InstallState.STARTED;
                        state = OverallInstallState.PROSE_BHAINANDLALJI_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        proseIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.PROSE_BHAINANDLALJI_INDEX_INSTALLED;
                    }
                    break;
                case KOSH:
                    this.koshProgress = progress;
                    this.koshIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        koshIndexState = InstallState.STARTED;
                        state = OverallInstallState.KOSH_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        koshIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.KOSH_INDEX_INSTALLED;
                    }
                    break;
                case AMRIT_KIRTAN:
                    this.amritKirtanProgress = progress;
                    this.amritKirtanIndexState = InstallState.NOT_STARTED;
                    if (progress > 0 && progress < 100) {
                        amritKirtanIndexState = InstallState.STARTED;
                        state = OverallInstallState.AMRIT_KIRTAN_INDEX_INSTALLING;
                    } else if (progress >= 100) {
                        amritKirtanIndexState = InstallState.SUCCESS;
                        state = OverallInstallState.AMRIT_KIRTAN_INDEX_INSTALLED;
                    }
                    break;
                default:
                    throw new RuntimeException("Please file a defect with developer. DataSource '" + dataSource.name() + "' is not supported");
            }
            // Must run after the per-source fields change, so that the weighted total and a
            // possible SUCCEEDED state reflect this update.
            aggregateProgress();
            return this;
        }

        /**
         * Sets the overall percent directly without touching any per-source field. The installers
         * call progress(100) to force SUCCEEDED after all sources have finished or were not
         * needed.
         */
        public synchronized InstallResult<T> progress(long progress) {
            this.progress = progress;
            if (progress >= 100) {
                state = OverallInstallState.SUCCEEDED;
            }
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "InstallResult{" +
                    "state=" + state +
                    ", sggsIndexState=" + sggsIndexState +
                    ", dasamgranthIndexState=" + dasamgranthIndexState +
                    ", vaarIndexState=" + vaarIndexState +
                    ", kabitIndexState=" + kabitIndexState +
                    ", proseIndexState=" + proseIndexState +
                    ", koshIndexState=" + koshIndexState +
                    ", amritKirtanIndexState=" + amritKirtanIndexState +
                    ", throwable=" + throwable +
                    ", progress=" + progress +
                    '}';
        }
    }

    /**
     * Bounded at 256 tasks. A ThreadPoolExecutor only creates threads beyond its core size once
     * this queue is full, so in practice at most 6 tasks run at once and the rest wait here.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<>(256);

    /**
     * Gives each pool thread a numbered name such as "LuceneIndexInstallerTask #1", which makes
     * the installer threads identifiable in thread dumps.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "LuceneIndexInstallerTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Shared by the outer install run, the seven package copy tasks and the cloud download tasks.
     * The outer run occupies one of the six core threads while it waits on the futures of the
     * inner tasks.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(6, 128, 10,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    /**
     * LiveData that also stores the parameters of the current request. Every InstallResult is
     * built from these parameters, so the fields must be set before installLuceneIndex runs.
     */
    public static class LuceneIndexLiveData<T> extends MutableLiveData<InstallResult<T>> {
        private T clientData;
        private Version version;
        private InstallSource installSource;
        private InstallLocation installLocation;

        LuceneIndexLiveData(Version version, InstallSource installSource, InstallLocation installLocation,
                            T clientData) {
            this.version = version;
            this.installSource = installSource;
            this.installLocation = installLocation;
            this.clientData = clientData;
        }

        public Version getVersion() {
            return version;
        }

        InstallSource getInstallSource() {
            return installSource;
        }

        InstallLocation getInstallLocation() {
            return installLocation;
        }

        T getClientData() {
            return clientData;
        }
    }

    /**
     * Created lazily by getLuceneIndexLiveData. installLuceneIndex dereferences it immediately, so
     * getLuceneIndexLiveData has to be called first.
     */
    private LuceneIndexLiveData<T> luceneIndexLiveData;
    /**
     * Per-instance monitor that serializes install runs. Two installLuceneIndex calls on the same
     * ViewModel execute one after the other on the executor.
     */
    private final Object lock = new Object();

    public LuceneIndexInstallViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the same LiveData for the lifetime of the ViewModel so that observers stay attached.
     * The version is always replaced. Source, location and client data are replaced only when the
     * source or the location changes, so a call that changes only clientData keeps the old
     * clientData.
     */
    public LuceneIndexLiveData<T> getLuceneIndexLiveData(Version version,
                                                         InstallSource installSource,
                                                         InstallLocation installLocation,
                                                         T clientData) {
        if (luceneIndexLiveData == null) {
            luceneIndexLiveData = new LuceneIndexLiveData<>(version, installSource, installLocation,
                    clientData);
        } else {
            // The new version is taken unconditionally because the upgrade checks compare against
            // it.
            luceneIndexLiveData.version = version;
            if (luceneIndexLiveData.installSource != installSource ||
                luceneIndexLiveData.installLocation != installLocation) {

                luceneIndexLiveData.installSource = installSource;
                luceneIndexLiveData.installLocation = installLocation;
                luceneIndexLiveData.clientData = clientData;
            }
        }

        return luceneIndexLiveData;
    }

    /**
     * Entry point. Uses setValue for the first check, so it must be called on the main thread. The
     * remaining work is posted back from the executor through postValue.
     */
    public void installLuceneIndex() {
        GurbaniSearchApplication context = (GurbaniSearchApplication) getApplication();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigUtil firebaseRemoteConfigUtil =
                new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder()
                        .setContext(context)
                        .setFirebaseRemoteConfig(firebaseRemoteConfig)
                        .build();

        // This first check runs before Remote Config has been fetched, so it uses the values that
        // are already activated. A positive answer is published at once as STARTED, giving
        // observers immediate feedback.
        if (isUpgradeIndexRequired(context, luceneIndexLiveData.version, firebaseRemoteConfigUtil,
                luceneIndexLiveData.installLocation, luceneIndexLiveData.installSource)) {
            InstallResult<T> result = InstallResult.of(luceneIndexLiveData.getVersion(),
                    luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                    luceneIndexLiveData.getClientData());
            Log.i(TAG, "Upgrade Required, Posting: " + result);
            setValue(result);
        }

        // The actual work runs on the shared pool. The outcome is always posted as exactly one
        // final result from this block: success, NOT_REQUIRED, NOT_QUALIFIED or FAILED.
        sExecutor.submit(() -> {
            // Only one install run at a time.
            synchronized (lock) {
                // This fresh STARTED result is the object that the catch block below marks as
                // failed if anything throws before a branch replaces it.
                InstallResult<T> result = InstallResult.of(luceneIndexLiveData.getVersion(),
                        luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                        luceneIndexLiveData.getClientData());

                try {
                    // Awaits the installation ID before the config fetch, so Remote Config can run
                    // with an identifier. Any failure is swallowed because the run can go on with
                    // the cached values.
                    Task<String> task = FirebaseInstallations.getInstance().getId();
                    Tasks.await(task);
                } catch (Throwable throwable) {
                    // Continue with what is already available.
                }

                try {
                    // Blocks this worker thread until the newest Remote Config values are active,
                    // so the second upgrade check and the cloud version numbers use them.
                    Task<Boolean> task = firebaseRemoteConfig.fetchAndActivate();
                    Tasks.await(task);
                } catch (Throwable throwable) {
                    // Continue with the values already activated.
                }

                try {
                    // Re-evaluated after the fetch, because the newly activated remote versions
                    // may change the answer given by the first check.
                    if (isUpgradeIndexRequired(context, luceneIndexLiveData.version,
                            firebaseRemoteConfigUtil, luceneIndexLiveData.installLocation, luceneIndexLiveData.installSource)) {
                        // True exactly when the target is MAIN_MEMORY. This flag is what selects
                        // the directory family in getRootIndexDir and getIndexDir below.
                        boolean isIndexInMainMemory = InstallLocation.MAIN_MEMORY == luceneIndexLiveData.installLocation ? true : false;

                        // A source of MAIN_MEMORY or SDCARD together with the other location as
                        // target means relocating the existing index rather than installing a new
                        // one. The destination is deleted first and then replaced by the whole
                        // source tree.
                        if (InstallLocation.SDCARD == luceneIndexLiveData.installLocation &&
                                InstallSource.MAIN_MEMORY == luceneIndexLiveData.installSource) {
                            File idxDirSrc = context.getRootIndexDir(true);

                            if (idxDirSrc != null) {
                                File idxDirDst = context.getRootIndexDir(false);
                                // Clearing the destination first keeps files from an older index
                                // from surviving alongside the moved one.
                                FileUtils.deleteFile(idxDirDst);
                                FileUtils.move(idxDirSrc, idxDirDst);
                                result.progress(100);
                                postValue(result);
                            } else {
                                result.failed(new IOException("Index at Main Memory doesn't exists."));
                                postValue(result);
                            }
                        } else if (InstallLocation.MAIN_MEMORY == luceneIndexLiveData.installLocation &&
                                InstallSource.SDCARD == luceneIndexLiveData.installSource) {
                            // Mirror image of the branch above, moving the SD card tree into main
                            // memory.
                            File idxDirSrc = context.getRootIndexDir(false);

                            if (idxDirSrc != null) {
                                File idxDirDst = context.getRootIndexDir(true);
                                FileUtils.deleteFile(idxDirDst);
                                FileUtils.move(idxDirSrc, idxDirDst);
                                result.progress(100);
                                postValue(result);
                            } else {
                                result.failed(new IOException("Index at SD CARD doesn't exists."));
                                postValue(result);
                            }
                        } else {
                            // Prepare destination location for new Install.
                            prepareDestinationLocation(luceneIndexLiveData.installLocation);
                            if (InstallSource.CLOUD == luceneIndexLiveData.installSource) {
                                // Downloads happen only when the application reports a
                                // subscription. Otherwise NOT_QUALIFIED is posted and nothing is
                                // fetched, although the destination has already been cleared by
                                // prepareDestinationLocation.
                                result = context.hasSubscription() ? installFromCloud(firebaseRemoteConfigUtil, isIndexInMainMemory) :
                                        InstallResult.notQualified(luceneIndexLiveData.getVersion(),
                                                luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                                                luceneIndexLiveData.getClientData());

                                postValue(result);
                                Log.i(TAG, "installFromCloud() -> Posting: " + result);
                            } else if (InstallSource.PACKAGE == luceneIndexLiveData.installSource) {
                                // Remove the existing Index.
                                FileUtils.deleteFile(context.getRootIndexDir(isIndexInMainMemory));

                                // installFromPackage blocks until all seven copy tasks finish, so
                                // the result posted next is final.
                                result = installFromPackage(isIndexInMainMemory);
                                postValue(result);
                                Log.i(TAG, "installFromPackage() -> Posting: " + result);
                            } else {
                                // TODO: Update for new Install Source.
                                throw new RuntimeException("Please file a defect with developer.");
                            }
                        }
                    } else {
                        // Nothing needs installing once the fresh config is considered, so
                        // observers get NOT_REQUIRED rather than the STARTED value that may have
                        // been set earlier.
                        result = InstallResult.notRequired(luceneIndexLiveData.getVersion(),
                                luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                                luceneIndexLiveData.getClientData());
                        Log.i(TAG, "Upgrade Not Required, Posting: " + result);
                        postValue(result);
                    }
                } catch(Throwable throwable) {
                    // Any exception, including ExecutionException from a future or the
                    // RuntimeException for an unknown source, ends the run as FAILED with its
                    // cause attached.
                    result.failed(throwable);
                    postValue(result);
                    Log.e(TAG, "Upgrade Failed, Posting: " + result);
                }
            }
        });
    }

    /**
     * Folds one per-source task result into the running total. Only strictly positive per-source
     * values are copied, so a task that reported only SGGS leaves the other six fields untouched.
     * Once the total is failed, later results are ignored, which keeps progress() from overwriting
     * the FAILED state.
     */
    private void accumulateResult(InstallResult<T> readResults, InstallResult<T> accumulatedResults) {
        if (OverallInstallState.FAILED != accumulatedResults.getState()) {
            if (accumulatedResults.getThrowable() == null) {
                // The first failing task decides the cause. Failures reported later are dropped.
                if (readResults.getThrowable() != null) {
                    accumulatedResults.failed(readResults.getThrowable());
                } else {
                    if (readResults.getProgress(SGGS) > 0) {
                        accumulatedResults.progress(SGGS, readResults.getProgress(SGGS));
                    }

                    if (readResults.getProgress(DASAM_GRANTH) > 0) {
                        accumulatedResults.progress(DASAM_GRANTH, readResults.getProgress(DASAM_GRANTH));
                    }

                    if (readResults.getProgress(VAAR) > 0) {
                        accumulatedResults.progress(VAAR, readResults.getProgress(VAAR));
                    }

                    if (readResults.getProgress(KABIT_BHAIGURDASJI) > 0) {
                        accumulatedResults.progress(KABIT_BHAIGURDASJI, readResults.getProgress(KABIT_BHAIGURDASJI));
                    }

                    if (readResults.getProgress(PROSE_BHAINANDLALJI) > 0) {
                        accumulatedResults.progress(PROSE_BHAINANDLALJI, readResults.getProgress(PROSE_BHAINANDLALJI));
                    }

                    if (readResults.getProgress(KOSH) > 0) {
                        accumulatedResults.progress(KOSH, readResults.getProgress(KOSH));
                    }

                    if (readResults.getProgress(AMRIT_KIRTAN) > 0) {
                        accumulatedResults.progress(AMRIT_KIRTAN, readResults.getProgress(AMRIT_KIRTAN));
                    }
                }
            }
        }

    }

    /**
     * Copies one data source's index from the app assets into its index directory. It is a
     * Callable run on the shared pool, and its progress stays in its own InstallResult until the
     * caller accumulates it.
     */
    private static class LuceneIndexFromPackageInstaller<T> implements Callable<InstallResult<T>> {
        private final Context cxt;
        private final DataSource dataSource;
        private final String indxDirPath;
        private final LuceneIndexLiveData<T> luceneIndexLiveData;

        /**
         * Remembers the first submission, so repeated calls to submit() return the same future
         * instead of queueing the copy again.
         */
        private Future<InstallResult<T>> future;

        LuceneIndexFromPackageInstaller(Context cxt,
                                        DataSource dataSource, String indxDirPath, LuceneIndexLiveData<T> luceneIndexLiveData) {
            this.cxt =cxt;
            this.dataSource = dataSource;
            this.indxDirPath = indxDirPath;
            this.luceneIndexLiveData = luceneIndexLiveData;
        }

        Future<InstallResult<T>> submit() {
            if (future == null) {
                future = sExecutor.submit(this);
            }

            return future;
        }

        /**
         * Asset folder of a source: the INDEX constant, a slash, then that source's index path
         * constant.
         */
        private String getPath(DataSource dataSource) {
            String path = null;

            switch(dataSource) {
                case SGGS:
                    path = INDEX.getValue() + "/" + LUCENE_SGGS_INDEX_PATH.getValue();
                    break;
                case DASAM_GRANTH:
                    path = INDEX.getValue() + "/" + LUCENE_DASAMGRANTH_INDEX_PATH.getValue();
                    break;
                case VAAR:
                    path = INDEX.getValue() + "/" + LUCENE_VAAR_INDEX_PATH.getValue();
                    break;
                case KABIT_BHAIGURDASJI:
                    path = INDEX.getValue() + "/" + LUCENE_KABITBHAIGURDASJI_INDEX_PATH.getValue();
                    break;
                case PROSE_BHAINANDLALJI:
                    path = INDEX.getValue() + "/" + LUCENE_PROSEBHAINANDLALJI_INDEX_PATH.getValue();
                    break;
                case KOSH:
                    path = INDEX.getValue() + "/" + LUCENE_KOSH_INDEX_PATH.getValue();
                    break;
                case AMRIT_KIRTAN:
                    path = INDEX.getValue() + "/" + LUCENE_AMRIT_KIRTAN_INDEX_PATH.getValue();
                    break;
                default:
                    throw new RuntimeException("DataSource " + dataSource.name() + " not supported");
            }

            return path;
        }

        /**
         * Splits the asset folder listing into two groups. The first group is the compound file
         * chunks, in sequence order, which are concatenated later. The second group is the
         * remaining index files, each copied to its own output.
         */
        private Pair<LuceneIndexFiles.IndexFileData[], LuceneIndexFiles.IndexFileData[]>
            getFiles(DataSource dataSource) throws IOException {
            List<LuceneIndexFiles.IndexFileData> chunkFiles = new ArrayList<>();
            List<LuceneIndexFiles.IndexFileData> otherFiles = new ArrayList<>(4);
            String path = getPath(dataSource);

            // AssetManager.list may return null. That case, like an empty folder, yields two empty
            // arrays, and call() then treats the source as having nothing to copy.
            String[] files = cxt.getAssets().list(path);
            if (files != null) {
                for (String file : files) {
                    // Names are matched by substring in the order cfs, cfe, si, SEGMENTS_GEN,
                    // SEGMENTS_1. A name containing several of these goes to the first match, and
                    // names matching none are skipped.
                    if (file.contains(cfs.getValue())) {
                        if (file.contains("chunk")) {
                            chunkFiles.add(LuceneIndexFiles.IndexFileData.of(
                                    path + "/" + file, cfs.getValue()));
                        } else {
                            otherFiles.add(LuceneIndexFiles.IndexFileData.of(
                                    path + "/" + file, cfs.getValue()));
                        }
                    } else if (file.contains(cfe.getValue())) {
                        otherFiles.add(LuceneIndexFiles.IndexFileData.of(
                                path + "/" + file, cfe.getValue()));
                    } else if (file.contains(si.getValue())) {
                        otherFiles.add(LuceneIndexFiles.IndexFileData.of(
                                path + "/" + file, si.getValue()));
                    } else if (file.contains(SEGMENTS_GEN.getValue())) {
                        otherFiles.add(LuceneIndexFiles.IndexFileData.of(
                                path + "/" + file, SEGMENTS_GEN.getValue()));
                    } else if (file.contains(SEGMENTS_1.getValue())) {
                        otherFiles.add(LuceneIndexFiles.IndexFileData.of(
                                path + "/" + file, SEGMENTS_1.getValue()));
                    }
                }

                // Chunks must be written in numeric order, for example a name ending "002" before
                // one ending "010". A chunk name whose last three characters are not digits throws
                // NumberFormatException, which fails this source's task.
                Collections.sort(chunkFiles, (file1, file2) -> {
                    // Chunk file names are expected to end with a three-digit sequence number.
                    int length = file1.sourcePath.length();
                    int token1 = Integer.parseInt(file1.sourcePath.substring(length - 3));

                    length = file2.sourcePath.length();
                    int token2 = Integer.parseInt(file2.sourcePath.substring(length - 3));

                    // The subtraction cannot overflow because both tokens lie within 0..999.
                    return (token1 - token2);

                });
            }

            return new Pair<>(chunkFiles.toArray(new LuceneIndexFiles.IndexFileData[0]),
                    otherFiles.toArray(new LuceneIndexFiles.IndexFileData[0]));
        }

        /**
         * Copies the chunks first and then the other files, raising this source's progress after
         * each file. Exceptions propagate, so the caller's future.get() throws and the whole
         * package install is marked failed.
         */
        @Override
        public InstallResult<T> call() throws Exception {
            InstallResult<T> result = InstallResult.of(luceneIndexLiveData.getVersion(),
                    luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                    luceneIndexLiveData.getClientData());

            InputStream inputStream = null;
            FileOutputStream stream = null;

            try {
                Pair<LuceneIndexFiles.IndexFileData[], LuceneIndexFiles.IndexFileData[]> files =
                        getFiles(dataSource);

                LuceneIndexFiles.IndexFileData[] chunkFiles = files.first;
                LuceneIndexFiles.IndexFileData[] otherFiles = files.second;

                int numOfChunkFiles = chunkFiles != null ? chunkFiles.length : 0;
                int numOfOtherFiles = otherFiles != null ? otherFiles.length : 0;

                int cnt = numOfChunkFiles + numOfOtherFiles;
                // A null target path or an empty asset folder returns the untouched STARTED
                // result. Its progress stays 0, so accumulateResult adds nothing for this source.
                if (indxDirPath == null || cnt == 0) {
                    Log.i(TAG, "installFromPackage() -> DataSource: " + dataSource.name() +
                            " count is zero or indxDirPath is null" +
                            " Evaluating: " + result);
                    return result; // looks like we don't have anything to do.
                }

                // Fixed 10 KB copy buffer reused for every file of this source.
                byte[] buffer = new byte[10240];
                for (int reading = 0; reading < cnt; reading++) {
                    LuceneIndexFiles.IndexFileData indexFileData;
                    // Chunk files come first in the combined index, so one shared output stream
                    // stays open across every chunk, opened at the first chunk's output path, and
                    // each chunk is appended to it.
                    if (reading < numOfChunkFiles) {
                        indexFileData = chunkFiles[reading];
                        if (stream == null) {
                            // All chunks are written into a single output file.
                            stream = new FileOutputStream(indxDirPath + "/" + indexFileData.getOutPath());
                        }
                    } else {
                        // Each non-chunk file closes whatever stream is open, including the
                        // combined chunk stream, and starts its own output file.
                        indexFileData = otherFiles[reading - numOfChunkFiles];
                        if (stream != null) {
                            stream.close();
                        }
                        stream = new FileOutputStream(indxDirPath + "/" + indexFileData.getOutPath());
                    }

                    inputStream = cxt.getAssets().open(indexFileData.getSourcePath(), AssetManager.ACCESS_BUFFER);

                    int len;
                    while ((len = inputStream.read(buffer)) >= 0) {
                        stream.write(buffer, 0, len);
                    }

                    inputStream.close();
                    inputStream = null;

                    // Progress is the share of files copied so far. Example: with 8 files, after
                    // the third file it is (long)(3 / 8 * 100) = 37, and after the last it is 100,
                    // which marks the source SUCCESS.
                    result.progress(dataSource, (long) (((reading + 1.0) / cnt) * 100.0));

                    Log.i(TAG, "installFromPackage() -> DataSource: " + dataSource.name() +
                            " count: " + cnt +
                            ", progress Index: " + (reading + 1) +
                            ", Progress: " + (long) (((reading + 1.0) / cnt) * 100.0));
                }

                Log.i(TAG, "installFromPackage() -> DataSource: " + dataSource.name() +
                        " Evaluating: " + result);

            } finally {
                // Closes whichever streams are still open when the loop ends or throws, so a
                // failed copy does not leave file handles behind.
                if (stream != null) {
                    stream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            }

            return result;
        }
    }

    /**
     * Copies all seven sources from the assets in parallel and returns one accumulated result. The
     * boolean comes from the caller's isIndexInMainMemory flag and is passed straight to
     * getIndexDir.
     */
    private InstallResult<T> installFromPackage(boolean isIndexOnSdCard) {
        InstallResult<T> accumulatedResults = InstallResult.of(luceneIndexLiveData.getVersion(),
                luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                luceneIndexLiveData.getClientData());
        try {
            GurbaniSearchApplication context = (GurbaniSearchApplication) getApplication();
            File sggsIdxDir = context.getIndexDir(isIndexOnSdCard, SGGS);
            File dasamgranthIdxDir = context.getIndexDir(isIndexOnSdCard, DASAM_GRANTH);
            File vaarIdxDir = context.getIndexDir(isIndexOnSdCard, VAAR);
            File kabitIdxDir = context.getIndexDir(isIndexOnSdCard, KABIT_BHAIGURDASJI);
            File proseIdxDir = context.getIndexDir(isIndexOnSdCard, PROSE_BHAINANDLALJI);
            File koshIdxDir = context.getIndexDir(isIndexOnSdCard, KOSH);
            File amritKirtanIdxDir = context.getIndexDir(isIndexOnSdCard, AMRIT_KIRTAN);

            // The seven tasks are submitted in the order SGGS, DASAM_GRANTH, KOSH, VAAR,
            // KABIT_BHAIGURDASJI, PROSE_BHAINANDLALJI, AMRIT_KIRTAN. Results are awaited in the
            // same order.
            List<Future<InstallResult<T>>> futuresList = new ArrayList<>();
            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, SGGS, sggsIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, DASAM_GRANTH, dasamgranthIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, KOSH, koshIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, VAAR, vaarIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, KABIT_BHAIGURDASJI, kabitIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, PROSE_BHAINANDLALJI, proseIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            futuresList.add(new LuceneIndexFromPackageInstaller<T>(context, AMRIT_KIRTAN, amritKirtanIdxDir.getAbsolutePath(),
                    luceneIndexLiveData).submit());

            try {
                // Each get() blocks until that task finishes. A task that finishes early is
                // therefore reported only when its turn in the list comes.
                for (int cnt = 0; cnt < futuresList.size(); cnt++) {
                    Future<InstallResult<T>> futuresLst = futuresList.get(cnt);
                    accumulateResult(futuresLst.get(), accumulatedResults);

                    // Every intermediate total is posted except after the last task. The caller
                    // posts the final result once progress(100) has set SUCCEEDED, so the final
                    // state is not published twice.
                    if (cnt < (futuresList.size() - 1)) {
                        postIfNotFailed(accumulatedResults);
                        Log.i(TAG, "installFromPackage() -> Posting: " + accumulatedResults);
                    }
                }

                // A total that is not failed is forced to 100 and SUCCEEDED even if some source
                // had nothing to copy.
                if (OverallInstallState.FAILED != accumulatedResults.getState()) {
                    accumulatedResults.progress(100);
                    // The packaged version is recorded only after every copy succeeded, so an
                    // interrupted install is attempted again by the package checks on the next
                    // run.
                    luceneIndexLiveData.version.savePackagedVersionInApplicationPreference(Version.VersionInfoType.LUCENE_DB_INDEX);
                }
            } catch (Throwable throwable) {
                // The first failing future aborts the run. Unfinished copies are cancelled with
                // interruption so that they stop writing.
                for (Future<InstallResult<T>> future : futuresList) {
                    if (!future.isDone()) {
                        future.cancel(true); // interrupt the running task.
                    }
                }

                accumulatedResults.failed(throwable);
            }
        } catch (Throwable throwable) {
            accumulatedResults.failed(throwable);
        }

        return accumulatedResults;
    }

    /**
     * Downloads only those sources whose local index is missing, incomplete or older than the
     * Remote Config version, then waits for each in turn. If no source needs a download, the
     * result goes straight to 100 and SUCCEEDED.
     */
    private InstallResult<T> installFromCloud(FirebaseRemoteConfigUtil firebaseRemoteConfigUtil, boolean isIndxOnSdCard) {
        InstallResult<T> accumulatedResults = null;
        GurbaniSearchApplication context = (GurbaniSearchApplication) getApplication();

        accumulatedResults = InstallResult.of(luceneIndexLiveData.getVersion(), luceneIndexLiveData.getInstallSource(),
                luceneIndexLiveData.getInstallLocation(), luceneIndexLiveData.getClientData());

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            storageRef = storageRef.child("index");

            StorageReference sggsLuceneDbRef = storageRef.child(LUCENE_SGGS_INDEX_PATH.getValue());
            StorageReference dasamgranthLuceneDbRef = storageRef.child(LUCENE_DASAMGRANTH_INDEX_PATH.getValue());
            StorageReference vaarLuceneDbRef = storageRef.child(LUCENE_VAAR_INDEX_PATH.getValue());
            StorageReference kabitLuceneDbRef = storageRef.child(LUCENE_KABITBHAIGURDASJI_INDEX_PATH.getValue());
            StorageReference proseLuceneDbRef = storageRef.child(LUCENE_PROSEBHAINANDLALJI_INDEX_PATH.getValue());
            StorageReference koshLuceneDbRef = storageRef.child(LUCENE_KOSH_INDEX_PATH.getValue());
            StorageReference amritKirtanLuceneDbRef = storageRef.child(LUCENE_AMRIT_KIRTAN_INDEX_PATH.getValue());

            File sggsIdxDir = context.getIndexDir(isIndxOnSdCard, SGGS);
            File dasamgranthIdxDir = context.getIndexDir(isIndxOnSdCard, DASAM_GRANTH);
            File vaarIdxDir = context.getIndexDir(isIndxOnSdCard, VAAR);
            File kabitIdxDir = context.getIndexDir(isIndxOnSdCard, KABIT_BHAIGURDASJI);
            File proseIdxDir = context.getIndexDir(isIndxOnSdCard, PROSE_BHAINANDLALJI);
            File koshIdxDir = context.getIndexDir(isIndxOnSdCard, KOSH);
            File amritKirtanIdxDir = context.getIndexDir(isIndxOnSdCard, AMRIT_KIRTAN);

            // Holds only the sources that need a download, so its size ranges from 0 to 7.
            List<Future<InstallResult<T>>> futuresList = new ArrayList<>();

            // The remote version is captured here and passed to the download, which stores it only
            // if that source finished successfully.
            if (isSggsIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, sggsIdxDir)) {
                float versionToUpgrade = (float) firebaseRemoteConfigUtil.getDouble(SGGS_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(SGGS, sggsLuceneDbRef, sggsIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            if (isDasamgranthIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, dasamgranthIdxDir)) {
                float versionToUpgrade = (float) firebaseRemoteConfigUtil.getDouble(DASAM_GRANTH_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(DASAM_GRANTH, dasamgranthLuceneDbRef, dasamgranthIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            if (isVaarIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, vaarIdxDir)) {
                float versionToUpgrade = (float) firebaseRemoteConfigUtil.getDouble(VAAR_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(VAAR, vaarLuceneDbRef, vaarIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            if (isKabitIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, kabitIdxDir)) {
                float versionToUpgrade = (float) firebaseRemoteConfigUtil.getDouble(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(KABIT_BHAIGURDASJI, kabitLuceneDbRef, kabitIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            if (isProseBhaiNandLalJiIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, proseIdxDir)) {
                float versionToUpgrade = (float)  firebaseRemoteConfigUtil.getDouble(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(PROSE_BHAINANDLALJI, proseLuceneDbRef, proseIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            if (isKoshIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, koshIdxDir)) {
                float versionToUpgrade = (float) firebaseRemoteConfigUtil.getDouble(KOSH_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(KOSH, koshLuceneDbRef, koshIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            if (isAmritKirtanIndexUpgradeRequiredWithRefToCloud(luceneIndexLiveData.version, firebaseRemoteConfigUtil, amritKirtanIdxDir)) {
                float versionToUpgrade = (float) firebaseRemoteConfigUtil.getDouble(AMRIT_KIRTAN_INDEX_VERSION_KEY);
                Future<InstallResult<T>> futureResult = downloadFile(AMRIT_KIRTAN, amritKirtanLuceneDbRef, amritKirtanIdxDir, versionToUpgrade);
                futuresList.add(futureResult);
            }

            // TODO POTENTIAL : use CountDown Latch to avoid future.get() serial wait after download started.
            for (int cnt = 0; cnt < futuresList.size(); cnt++) {
                // A download future throws ExecutionException if its task failed, because
                // downloadFile rethrows. That exception lands in the catch below and marks the
                // whole result failed.
                Future<InstallResult<T>> futureResult = futuresList.get(cnt);
                InstallResult<T> readResults = futureResult.get();
                accumulateResult(readResults, accumulatedResults);

                // Intermediate totals are posted except after the last download. The caller posts
                // the final result.
                if (cnt < (futuresList.size() - 1)) {
                    postIfNotFailed(accumulatedResults);
                }

                Log.i(TAG, "installFromCloud() -> Posting: " + accumulatedResults);
            }

            // Handle corner cases where there's failures in installation or no subscription to install
            if ((OverallInstallState.FAILED != accumulatedResults.getState() &&
                    OverallInstallState.NOT_QUALIFIED != accumulatedResults.getState())) {
                // Forces SUCCEEDED when nothing failed, including the case where no source needed
                // a download.
                accumulatedResults.progress(100);
            }
        } catch (Throwable throwable) {
            // The accumulated result is returned rather than thrown, so the caller still posts a
            // FAILED result.
            accumulatedResults.failed(throwable);
        }

        return accumulatedResults;
    }

    /**
     * LiveData.setValue must be called on the main thread. Only installLuceneIndex uses it, before
     * handing work to the pool.
     */
    private void setValue(InstallResult<T> result) {
        luceneIndexLiveData.setValue(result);
    }

    /**
     * Safe to call from pool and listener threads. LiveData delivers only the latest value posted
     * before the main thread runs, so intermediate progress values can be skipped.
     */
    private void postValue(InstallResult<T> result) {
        luceneIndexLiveData.postValue(result);
    }

    /**
     * Keeps progress posts from replacing a FAILED value that observers have already seen.
     */
    private void postIfNotFailed(InstallResult<T> result) {
        if (OverallInstallState.FAILED != result.getState() &&
                result.getThrowable() == null) {
            luceneIndexLiveData.postValue(result);
        }
    }

    /**
     * Cancels the sibling downloads of one source after one of them fails, so that the latch still
     * reaches zero through their completion callbacks.
     */
    private void cancelDownloadTasks(List<FileDownloadTask> dataSourceTasks) {
        for(FileDownloadTask task : dataSourceTasks) {
            if(task.isInProgress()) {
                task.cancel();
            }
        }
    }

    /**
     * Maps a data source to the version key under which its downloaded version is saved.
     */
    private Version.VersionInfoType getVersionInfoType(DataSource dataSource) {
        Version.VersionInfoType infoType;

        switch(dataSource) {
            case SGGS:
                infoType = Version.VersionInfoType.SGGS_INDEX;
                break;
            case DASAM_GRANTH:
                infoType = Version.VersionInfoType.DASAM_GRANTH_INDEX;
                break;
            case VAAR:
                infoType = Version.VersionInfoType.VAAR_INDEX;
                break;
            case KABIT_BHAIGURDASJI:
                infoType = Version.VersionInfoType.KABIT_BHAI_GURDAS_JI_INDEX;
                break;
            case PROSE_BHAINANDLALJI:
                infoType = Version.VersionInfoType.PROSE_BHAI_NAND_LAL_JI_INDEX;
                break;
            case KOSH:
                infoType = Version.VersionInfoType.KOSH_INDEX;
                break;
            case AMRIT_KIRTAN:
                infoType = Version.VersionInfoType.AMRIT_KIRTAN_INDEX;
                break;
            default:
                throw new RuntimeException("Datasource : " + dataSource.name() + " is not yet supported.");
        }
        return infoType;
    }

    /**
     * Sums the per-file progress of one source. Each entry is already scaled by its file's weight,
     * so the sum stays within 0..100.
     */
    private long accumulatedProgress(List<AtomicLong> progresses) {
        long accumulated = 0;
        for(AtomicLong progress : progresses) {
            accumulated += progress.get();
        }

        return accumulated;
    }

    /**
     * Downloads the five files of one source into a sibling "_temp" directory, then swaps them
     * into outDir only if all five succeeded. The worker thread blocks on a latch while the
     * Firebase task listeners, which run on the main thread by default, report progress and
     * completion.
     */
    private Future<InstallResult<T>> downloadFile(DataSource dataSource, StorageReference storageRef, File outDir, float versionToUpgrade) {
        return sExecutor.submit(() -> {
            final InstallResult<T> result = InstallResult.of(luceneIndexLiveData.getVersion(),
                    luceneIndexLiveData.getInstallSource(), luceneIndexLiveData.getInstallLocation(),
                    luceneIndexLiveData.getClientData());

            // Each file carries its share of the source's progress: 0.92 for the cfs file and 0.02
            // for each of the other four, adding up to 1.
            List<Pair<String, Double>> dataSourceFiles = new ArrayList<Pair<String,Double>>();
            dataSourceFiles.add(Pair.<String, Double>of(cfs.getValue(), 0.92));
            dataSourceFiles.add(Pair.<String, Double>of(cfe.getValue(), 0.02));
            dataSourceFiles.add(Pair.<String, Double>of(si.getValue(), 0.02));
            dataSourceFiles.add(Pair.<String, Double>of(SEGMENTS_1.getValue(), 0.02));
            dataSourceFiles.add(Pair.<String, Double>of(SEGMENTS_GEN.getValue(), 0.02));

            // TODO POTENTIAL :  We can do this with StatusCode() check from StatusException()
            /*
            to continue with jobs in case a particular job is cancelled because of network failures.
             */
            int totalJobs = 5;
            // One count per file. The latch is counted down on success and on failure alike, so
            // await() returns once all five tasks have ended.
            CountDownLatch countDownLatch = new CountDownLatch(totalJobs);

            try {
                // The temporary directory sits next to outDir. Example: ".../sggs" downloads into
                // ".../sggs_temp", so a half-finished download never mixes with the installed
                // index.
                File tmpDir = new File(outDir.getParent(), outDir.getName() + "_temp");
                // Clears leftovers from an earlier interrupted download before the new files
                // arrive.
                FileUtils.deleteFilesInDir(tmpDir);

                if (!tmpDir.exists()) {
                    if (!tmpDir.mkdir()) {
                        throw new IOException("Can't create dir " + tmpDir);
                    }
                }

                List<AtomicLong> progress = new ArrayList<>(dataSourceFiles.size());
                List<FileDownloadTask> dataSourceTasks = new ArrayList<>();

                for (int indx = 0; indx < dataSourceFiles.size(); indx++) {
                    Pair<String, Double> strPair = dataSourceFiles.get(indx);
                    String file = strPair.first;
                    StorageReference sggsFileRef = storageRef.child(file);
                    File idxFile = new File(tmpDir, sggsFileRef.getName());

                    progress.add(new AtomicLong(0));
                    int progressIndx = indx;

                    // Starts the download at once. The listeners attached next still receive the
                    // progress and completion events of the running task.
                    FileDownloadTask task = sggsFileRef.getFile(idxFile);
                    dataSourceTasks.add(task);

                    // Listener runs on the main thread. Example: the cfs file half transferred
                    // gives 0.5 × 0.92 × 100 = 46 for that slot, and the slots are summed to give
                    // this source's progress.
                    task.addOnProgressListener(taskSnapshot1 -> {
                        double localProgress = (taskSnapshot1.getBytesTransferred() / ((double)
                                taskSnapshot1.getTotalByteCount()));

                        localProgress *= strPair.second;

                        // Each file writes only its own slot, and the AtomicLong values let the
                        // sum be read while other slots change.
                        progress.get(progressIndx).set((long) (localProgress * 100L));
                        long accumulatedProgress;

                        // A sum of 100 marks the source SUCCESS through result.progress, which is
                        // what the check after await() relies on.
                        accumulatedProgress = accumulatedProgress(progress);
                        result.progress(dataSource, accumulatedProgress);

                        if (accumulatedProgress > 0) {
                            postIfNotFailed(result);
                        }

                        Log.i(TAG, "installFromCloud() -> Posting: " + result);

                    }).addOnCompleteListener(taskSnapshot -> {
                        // On success the slot is pinned to its full weight times 100, that is 92
                        // or 2. With all five done the slots add up to 100.
                        if (taskSnapshot.isSuccessful()) {
                            progress.get(progressIndx).set((long) (strPair.second * 100));
                            long accumulatedProgress = accumulatedProgress(progress);
                            result.progress(dataSource, accumulatedProgress);
                            postIfNotFailed(result);
                            Log.i(TAG, "installFromCloud() -> Posting: " + result);
                        } else {
                            // A failed file marks the whole source failed. The check after await()
                            // then discards the temporary directory instead of installing it.
                            result.failed(taskSnapshot.getException());
                            Log.e(TAG, "installFromCloud() -> Posting: " + result, taskSnapshot.getException());
                            cancelDownloadTasks(dataSourceTasks);
                        }

                        // Must run on both paths. Otherwise await() below would block this pool
                        // thread forever.
                        countDownLatch.countDown();
                    });
                }

                // Blocks this pool thread, not the main thread, until all five completion
                // callbacks have run.
                countDownLatch.await();

                // The old index is replaced only when every file arrived. outDir is emptied,
                // created if needed, and then receives the temporary tree.
                if (InstallState.SUCCESS == result.getState(dataSource) &&
                        result.getThrowable() == null) {
                    // Move the files to original location delete original files first.
                    if (!FileUtils.deleteFilesInDir(outDir)) {
                        throw new IOException("Unable to delete files in Dir " + outDir);
                    }

                    if (!outDir.exists()) {
                        if (!outDir.mkdirs()) {
                            throw new IOException("Unable to create Dir " + outDir);
                        }
                    }

                    FileUtils.move(tmpDir, outDir);
                } else {
                    // Failed or incomplete downloads are thrown away, which leaves the existing
                    // index in outDir untouched.
                    FileUtils.deleteFile(tmpDir);
                }
            } catch(Throwable throwable) {
                // Records the failure and rethrows it, so the future fails and installFromCloud
                // marks the whole run failed.
                result.failed(throwable);
                throw throwable;
            } finally {
                // Runs on every exit. The success bookkeeping below is skipped when the source
                // failed or the move threw.
                if (InstallState.SUCCESS == result.getState(dataSource) &&
                        result.getThrowable() == null) {
                    result.progress(dataSource, 100); // ensure data sources are all marked successful.
                    postIfNotFailed(result);

                    // Only save for success case
                    luceneIndexLiveData.version.saveVersionInApplicationPreference(versionToUpgrade,
                            getVersionInfoType(dataSource));
                }

            }
            return result;
        });
    }

    /**
     * Number of entries in an index directory, or 0 when the directory is null or cannot be
     * listed.
     */
    private static int length(File indexDir) {
        int len = 0;

        if (indexDir != null) {
            String[] files = indexDir.list();
            if (files != null) {
                len = files.length;
            }
        }

        return len;
    }

    /**
     * A source needs a cloud download if its directory is missing, holds fewer than 5 entries, or
     * the Remote Config version is newer than the stored one. The checks short-circuit, so the
     * version is consulted only when the directory looks complete.
     */
    private static boolean isSggsIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                     FirebaseRemoteConfigUtil
                                                                             firebaseRemoteConfigUtil,
                                                                     File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                // TODO : MIGHT WANT TO MAKE THIS AS KEY AND VALUE PAIR
                version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(SGGS_INDEX_VERSION_KEY),
                        Version.VersionInfoType.SGGS_INDEX);
    }

    private static boolean isDasamgranthIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                           FirebaseRemoteConfigUtil
                                                                                   firebaseRemoteConfigUtil,
                                                                           File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length || version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(DASAM_GRANTH_INDEX_VERSION_KEY),
                Version.VersionInfoType.DASAM_GRANTH_INDEX);
    }

    private static boolean isVaarIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                    FirebaseRemoteConfigUtil
                                                                            firebaseRemoteConfigUtil,
                                                                    File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(VAAR_INDEX_VERSION_KEY),
                Version.VersionInfoType.VAAR_INDEX);
    }

    private static boolean isKabitIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                     FirebaseRemoteConfigUtil
                                                                             firebaseRemoteConfigUtil,
                                                                     File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY),
                Version.VersionInfoType.KABIT_BHAI_GURDAS_JI_INDEX);
    }

    private static boolean isProseBhaiNandLalJiIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                                  FirebaseRemoteConfigUtil
                                                                                          firebaseRemoteConfigUtil,
                                                                                  File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY),
                Version.VersionInfoType.PROSE_BHAI_NAND_LAL_JI_INDEX);
    }

    private static boolean isKoshIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                    FirebaseRemoteConfigUtil
                                                                            firebaseRemoteConfigUtil,
                                                                    File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(KOSH_INDEX_VERSION_KEY),
                Version.VersionInfoType.KOSH_INDEX);
    }

    private static boolean isAmritKirtanIndexUpgradeRequiredWithRefToCloud(Version version,
                                                                           FirebaseRemoteConfigUtil
                                                                                   firebaseRemoteConfigUtil,
                                                                           File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isVersionGreaterThanAppStoredVersion((float) firebaseRemoteConfigUtil.getDouble(AMRIT_KIRTAN_INDEX_VERSION_KEY),
                Version.VersionInfoType.AMRIT_KIRTAN_INDEX);
    }

    /**
     * Same directory checks as the cloud variants, but compares the version packaged with the app
     * against the stored one.
     */
    private static boolean isSggsIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.SGGS_INDEX);
    }

    private static boolean isDasamgranthIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.DASAM_GRANTH_INDEX);
    }

    private static boolean isVaarIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.VAAR_INDEX);
    }

    private static boolean isKabitIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.KABIT_BHAI_GURDAS_JI_INDEX);
    }

    private static boolean isProseBhaiNandLalJiIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.PROSE_BHAI_NAND_LAL_JI_INDEX);
    }

    private static boolean isKoshIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.KOSH_INDEX);
    }

    private static boolean isAmritKirtanIndexUpgradeRequiredWithRefToPackage(Version version, File idxDir) {
        // TODO: To support In App Update Lucene DB index, then we need to check the DB files
        return !idxDir.isDirectory() || length(idxDir) < indexFilesList.length ||
                version.isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.AMRIT_KIRTAN_INDEX);
    }

    /**
     * Joins the seven remote index versions with "-" in the fixed order SGGS, DASAM_GRANTH, VAAR,
     * KABIT, PROSE, KOSH, AMRIT_KIRTAN.
     */
    public static String getCloudLuceneIndexVersion(FirebaseRemoteConfigUtil firebaseRemoteConfigUtil) {
        StringBuilder idxVersion = new StringBuilder()
                .append(firebaseRemoteConfigUtil.getDouble(SGGS_INDEX_VERSION_KEY))
                .append("-")
                .append(firebaseRemoteConfigUtil.getDouble(DASAM_GRANTH_INDEX_VERSION_KEY))
                .append("-")
                .append(firebaseRemoteConfigUtil.getDouble(VAAR_INDEX_VERSION_KEY))
                .append("-")
                .append(firebaseRemoteConfigUtil.getDouble(KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY))
                .append("-")
                .append(firebaseRemoteConfigUtil.getDouble(PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY))
                .append("-")
                .append(firebaseRemoteConfigUtil.getDouble(KOSH_INDEX_VERSION_KEY))
                .append("-")
                .append(firebaseRemoteConfigUtil.getDouble(AMRIT_KIRTAN_INDEX_VERSION_KEY));

        return idxVersion.toString();
    }

    /**
     * Decides whether installLuceneIndex has anything to do. For PACKAGE or CLOUD it asks whether
     * any of the seven sources needs an update. A MAIN_MEMORY or SDCARD source paired with the
     * opposite location always needs a move. Any other pairing returns false. It may throw
     * MediaNotMountedException while resolving directories.
     */
    public static boolean isUpgradeIndexRequired(GurbaniSearchApplication context,
                                                 Version version,
                                                 FirebaseRemoteConfigUtil firebaseRemoteConfigUtil,
                                                 InstallLocation installLocation,
                                                 InstallSource installSource) throws MediaNotMountedException {

        // True when the target is MAIN_MEMORY. It selects the directory family passed to
        // getIndexDir, matching the flag used by the installers.
        boolean isIndexOnSdCardMem = InstallLocation.MAIN_MEMORY == installLocation ? true : false;
        File sggsIdxDir = null;
        File vaarIdxDir = null;
        File dasamgranthIdxDir = null;
        File kabitIdxDir = null;
        File proseIdxDir = null;
        File koshIdxDir = null;
        File amritKirtanIdxDir = null;

            sggsIdxDir = context.getIndexDir(isIndexOnSdCardMem, SGGS);
            vaarIdxDir = context.getIndexDir(isIndexOnSdCardMem, VAAR);

            dasamgranthIdxDir = context.getIndexDir(isIndexOnSdCardMem, DASAM_GRANTH);
            kabitIdxDir = context.getIndexDir(isIndexOnSdCardMem, KABIT_BHAIGURDASJI);
            proseIdxDir = context.getIndexDir(isIndexOnSdCardMem, PROSE_BHAINANDLALJI);
            koshIdxDir = context.getIndexDir(isIndexOnSdCardMem, KOSH);
            amritKirtanIdxDir = context.getIndexDir(isIndexOnSdCardMem, AMRIT_KIRTAN);

        // Any one of the seven package checks is enough, and the remaining checks are skipped once
        // one returns true.
        if ((InstallSource.PACKAGE == installSource) &&
            (isSggsIndexUpgradeRequiredWithRefToPackage(version, sggsIdxDir) ||
             isDasamgranthIndexUpgradeRequiredWithRefToPackage(version, dasamgranthIdxDir) ||
             isVaarIndexUpgradeRequiredWithRefToPackage(version, vaarIdxDir) ||
             isKabitIndexUpgradeRequiredWithRefToPackage(version, kabitIdxDir) ||
             isProseBhaiNandLalJiIndexUpgradeRequiredWithRefToPackage(version, proseIdxDir) ||
             isKoshIndexUpgradeRequiredWithRefToPackage(version, koshIdxDir) ||
                isAmritKirtanIndexUpgradeRequiredWithRefToPackage(version, amritKirtanIdxDir))) {

            return true;
        }

        // Since && binds tighter than ||, this reads as: cloud with any source needing an upgrade,
        // or a main-memory-to-SD-card move, or an SD-card-to-main-memory move.
        return (InstallSource.CLOUD == installSource) &&
                (isSggsIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, sggsIdxDir) ||
                isDasamgranthIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, dasamgranthIdxDir) ||
                isVaarIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, vaarIdxDir) ||
                isKabitIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, kabitIdxDir) ||
                isProseBhaiNandLalJiIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, proseIdxDir) ||
                isKoshIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, koshIdxDir) ||
                isAmritKirtanIndexUpgradeRequiredWithRefToCloud(version, firebaseRemoteConfigUtil, amritKirtanIdxDir)) ||
                (InstallSource.MAIN_MEMORY == installSource) &&
                (InstallLocation.SDCARD == installLocation) ||
                (InstallSource.SDCARD == installSource) &&
                (InstallLocation.MAIN_MEMORY == installLocation);
    }

    /**
     * Prepare the installation destination for start of installation.
     * Remove the old index if already exists.
     */
    private void prepareDestinationLocation(InstallLocation installLocation) {
        GurbaniSearchApplication context = (GurbaniSearchApplication) getApplication();

        // Removes the whole root index tree for the target, so a new package or cloud install
        // starts from an empty location. A missing SD card is ignored and does not abort the run.
        try {
            File indexDir;
            switch(installLocation) {
                case SDCARD:
                    indexDir = context.getRootIndexDir(false);
                    if (indexDir != null) {
                        FileUtils.deleteFile(indexDir);
                    }

                    break;
                case MAIN_MEMORY:
                    indexDir = context.getRootIndexDir(true);
                    if (indexDir != null) {
                        FileUtils.deleteFile(indexDir);
                    }

                    break;
            }
        } catch (MediaNotMountedException ex) {
            // Ignore, we don't need external media, if we can't read it.
        }
    }
}
