/*
 * Runs an XML backup, a restore, or a read of restore metadata on a background thread and reports
 * the outcome through LiveData. The view model keeps a single BackupRestoreLiveData and
 * reconfigures it on each getter call. Work begins only when that LiveData gets an active
 * observer. onActive then publishes STARTED and spawns a thread that holds a lock while it runs
 * the operation for the current mode. That thread posts a SUCCEEDED or ERROR result.
 */
package com.veltelin;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.database.exchange.DataRestoreFromXML;

import java.util.concurrent.locks.ReentrantLock;

public class BackupRestoreViewModel extends AndroidViewModel {

    public BackupRestoreViewModel (@NonNull Application application) {
        super(application);
    }

    private BackupRestoreLiveData backupRestoreLiveData;

    /**
     * Reuses the same instance so existing observers stay attached, switching it to metadata mode
     * and clearing any previous flag.
     */
    public BackupRestoreLiveData getBackupRestoreLiveData (Uri filePath) {
        if (backupRestoreLiveData == null) {
            backupRestoreLiveData = new BackupRestoreLiveData(Mode.FETCH_RESTORE_META, getApplication(), filePath, null);
        }
        else {
            backupRestoreLiveData.mode = Mode.FETCH_RESTORE_META;
            backupRestoreLiveData.application = getApplication();
            backupRestoreLiveData.filePath = filePath;
            backupRestoreLiveData.flag = null;
        }
        return backupRestoreLiveData;
    }

    /**
     * The flag is passed unchanged to doBackup or doRestore.
     */
    public BackupRestoreLiveData getBackupRestoreLiveData (boolean doBackup, Uri filePath, Long flag) {
        if (backupRestoreLiveData == null) {
            backupRestoreLiveData = new BackupRestoreLiveData(doBackup ? Mode.BACKUP : Mode.RESTORE, getApplication(), filePath, flag);
        }
        else {
            backupRestoreLiveData.mode = doBackup ? Mode.BACKUP : Mode.RESTORE;
            backupRestoreLiveData.application = getApplication();
            backupRestoreLiveData.filePath = filePath;
            backupRestoreLiveData.flag = flag;
        }
        return backupRestoreLiveData;
    }

    /**
     * The worker thread reads mode, application, filePath and flag when it runs, so they must be
     * set through a getter before observation starts.
     */
    public static class BackupRestoreLiveData extends MutableLiveData<OperationResult> {

        private Mode mode;
        private Application application;
        private Uri filePath;
        private Long flag;

        BackupRestoreLiveData (@NonNull Mode mode, Application application, Uri filePath, Long flag) {
            super();
            this.mode = mode;
            this.application = application;
            this.filePath = filePath;
            this.flag = flag;
        }

        /**
         * Held by the worker thread for the whole operation; onActive checks it to avoid starting
         * a second run.
         */
        private final ReentrantLock lock = new ReentrantLock();

        @Override
        protected void onActive() {
            // onActive fires each time the observer count goes from zero to one, so re-observing
            // reruns the operation unless a worker still holds the lock.
            if (! lock.isLocked()) {
                // setValue runs on the calling main thread so observers see STARTED at once; the
                // worker must use postValue instead.
                setValue(OperationResult.of().started());
                BackupRestoreLiveData data = this;
                new Thread(() -> {
                    try {
                        data.lock.lock();
                        // A fresh result object per run, mutated into its final state and then
                        // posted.
                        OperationResult opResult = OperationResult.of().started();
                        switch (data.mode) {
                            case BACKUP:
                                try {
                                    new DataBackupAsXML(data.application,  data.filePath).doBackup(data.flag);
                                    data.postValue(opResult.succeeded());
                                }
                                catch (Throwable error) {
                                    data.postValue(opResult.failed(error));
                                }
                                break;
                            case RESTORE:
                                try {
                                    new DataRestoreFromXML(data.application).doRestore(data.filePath, data.flag, true);
                                    data.postValue(opResult.succeeded());
                                }
                                catch (Throwable error) {
                                    data.postValue(opResult.failed(error));
                                    Log.d("BackupRestoreViewModel", "Error in Restore: ", error);
                                }
                                break;
                            case FETCH_RESTORE_META:
                                try {
                                    DataRestoreFromXML.RestoreMeta meta = new DataRestoreFromXML(data.application).getMeta(data.filePath);
                                    data.postValue(opResult.restoreMeta(meta));
                                }
                                catch (Throwable error) {
                                    data.postValue(opResult.failed(error));
                                }
                                break;
                        }
                    }
                    finally {
                        // Runs in finally so the lock is released however the switch exits,
                        // letting a later onActive start a new run.
                        if (data.lock.isLocked()) {
                            data.lock.unlock();
                        }
                    }
                }).start();
            }
        }
    }

    public enum Mode {
        BACKUP,
        RESTORE,
        FETCH_RESTORE_META
    }

    public enum OperationState {
        NOT_STARTED,
        STARTED,
        SUCCEEDED,
        ERROR
    }

    /**
     * Mutable result whose state methods overwrite fields and return this for chaining. For
     * example, of().started().failed(e) yields state ERROR with throwable e and no metadata.
     */
    public static class OperationResult {
        private OperationState state;
        private Throwable throwable;
        private DataRestoreFromXML.RestoreMeta restoreMeta;

        OperationResult (OperationState state, Throwable throwable) {
            this.state = state;
            this.throwable = throwable;
        }

        public DataRestoreFromXML.RestoreMeta getRestoreMeta() {
            return restoreMeta;
        }

        public OperationState getState() {
            return state;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Starting point for every result: NOT_STARTED, with no throwable and no metadata.
         */
        public static OperationResult of() {
            return new OperationResult(OperationState.NOT_STARTED, null);
        }

        public OperationResult started() {
            this.state = OperationState.STARTED;
            throwable = null;
            return this;
        }

        /**
         * The only setter of restoreMeta; it also marks the result SUCCEEDED, since a metadata
         * read has no separate success step.
         */
        OperationResult restoreMeta(DataRestoreFromXML.RestoreMeta restoreMeta) {
            this.restoreMeta = restoreMeta;
            state = OperationState.SUCCEEDED;
            throwable = null;
            return this;
        }

        OperationResult succeeded() {
            state = OperationState.SUCCEEDED;
            throwable = null;
            return this;
        }

        /**
         * Leaves restoreMeta untouched, so only state and throwable describe the failure.
         */
        public OperationResult failed(Throwable error) {
            state = OperationState.ERROR;
            throwable = error;
            return this;
        }
    }
}
