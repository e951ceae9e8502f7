/*
 * Runs BackupWorker's doWork directly, without WorkManager, under two storage setups. With legacy
 * external storage and the write permission granted it must succeed and leave an XML backup at a
 * fixed path under external storage; with scoped storage and no folder chosen it must report
 * failure.
 */
package com.search.gurbani.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.search.gurbani.ui.GurbaniSearchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

/**
 * BackupWorker writes the user's data backup on its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupWorkerTest {

    private static BackupWorker worker(GurbaniSearchApplication app) {
        // Builds parameters with a random id, empty input data, no tags, run attempt 0 and an
        // executor that runs inline, so the worker can be constructed outside WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        return new BackupWorker(app, params);
    }

    @Test
    public void backupIsWrittenToSharedStorage() throws Exception {
        GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Legacy storage is the case where the worker writes to the public external directory,
        // which needs the permission granted next.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertEquals(ListenableWorker.Result.success(), worker(app).doWork());

        // The fixed location the backup lands in; its contents are read as UTF-8 and checked for
        // the root and meta elements.
        File backup = new File(Environment.getExternalStorageDirectory(), "gurbanisearcher/backup/gs_data_backup.gs");
        String xml = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<root_data>"));
        assertTrue(xml, xml.contains("<meta_contents"));
    }

    @Test
    public void scopedStorageWithoutAChosenFolderFails() {
        GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Scoped storage with no folder chosen by the user gives the worker nowhere to write, and
        // it must return failure rather than success or retry.
        ShadowEnvironment.setIsExternalStorageLegacy(false);

        assertEquals(ListenableWorker.Result.failure(), worker(app).doWork());
    }
}
