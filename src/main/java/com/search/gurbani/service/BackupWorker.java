/*
 * Runs as a WorkManager job that writes the app's data backup through DataBackupAsXML when the
 * application reports backup as enabled. On Android Q or later without legacy external storage, it
 * writes a temporary file under app-specific storage, copies it into a document named by a stored
 * authority and document id, then deletes the temporary file. Otherwise, if write permission is
 * granted, it writes "__gs_data_backup.gs" in a shared-storage folder and moves it over
 * "gs_data_backup.gs". Any Throwable ends in failure, some outcomes ask WorkManager to retry, and
 * a disabled backup counts as success.
 */
package com.search.gurbani.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class BackupWorker extends Worker {
    public BackupWorker(Context context, WorkerParameters workerParams){
        super(context, workerParams);
    }

    /**
     * Builds the folder "gurbanisearcher" under the root of shared external storage and returns a
     * File for the child name, which is not itself created. mkdirs returns false when the folder
     * already exists, so the isDirectory check keeps an existing folder from raising the
     * RuntimeException.
     */
    public static File getFile(String backupDirName) {
        File dir = new File(
                Environment.getExternalStorageDirectory().getPath() + File.separator +
                        "gurbanisearcher");
        if(!dir.mkdirs() && !dir.isDirectory()){
            throw new RuntimeException("Couldn't create file");
        }

        return new File(dir, backupDirName);
    }

    @NonNull
    public static File getInternalFile(Context context, String backupDirName){
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // storage is used instead. Either way the result is an app-specific "gurbanisearcher"
        // folder, and the returned child File is not created.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        if(dir == null){
            dir = context.getFilesDir();
        }

        dir = new File(dir.getPath() + File.separator + "gurbanisearcher");
        if(!dir.mkdirs() && !dir.isDirectory()){
            throw new RuntimeException("Couldn't create file");
        }

        return new File(dir, backupDirName);
    }

    @NonNull
    @Override
    public Result doWork() {
        try{
            Context context = getApplicationContext();

            GurbaniSearchApplication application = (GurbaniSearchApplication) context.
                    getApplicationContext();
            // A disabled backup returns success rather than failure, so the job is not reported as
            // failed.
            if(!application.isBackupEnabled()){
                return Result.success();
            }else if(BackwardsCompatibility.isQOrLater() && !Environment.isExternalStorageLegacy()){
                String documentId = application.getBackupDocumentId();
                String documentAuthority = application.getBackupDocumentAuthority();

                // Without a document chosen earlier there is nowhere to copy to, so this returns
                // failure rather than retry, since retrying would not help.
                if(TextUtils.isEmpty(documentId) || TextUtils.isEmpty(documentAuthority)){
                    return Result.failure();
                }

                Uri treeUri = DocumentsContract.buildDocumentUri(documentAuthority, documentId);

                // The temporary file keeps the "__" prefix so it differs from the final backup
                // name, and it goes in app-specific storage, which needs no storage permission.
                File backupDir = getInternalFile(context, "backup");
                if (backupDir.mkdirs() || backupDir.isDirectory()) {
                    File backupFile = new File(backupDir, "__" + "gs_data_backup.gs");
                    new DataBackupAsXML(context, DocumentFile.fromFile(backupFile).getUri()).doBackup(251L);

                    try {
                        copyFile(context, backupFile, treeUri);
                        // Success requires both the copy and the removal of the temporary file. If
                        // the temporary file stays, the copied document is deleted and a retry is
                        // requested.
                        if (FileUtils.deleteFile(backupFile)) {
                            return Result.success();
                        } else {
                            try {
                                deleteFile(context, treeUri);
                            } catch (FileNotFoundException e) {
                                Log.e("BackupWorker", "Failed to delete the backup file " + treeUri);
                            }
                            Log.e("BackupWorker", "Failed to delete the temp backup file " + backupFile);
                            return Result.retry();
                        }
                    } catch (IOException e) {
                        Log.e("BackupWorker", "Failed to create the backup file in " + treeUri);
                    }
                }
                // Reached when the copy throws IOException or the temporary folder cannot be made.
                return Result.retry();
            }else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                File backupDir = BackupWorker.getFile("backup");

                if(backupDir.mkdirs() || backupDir.isDirectory()){
                    File backupFile = new File(backupDir, "__" + "gs_data_backup.gs");
                    new DataBackupAsXML(context, DocumentFile.fromFile(backupFile).getUri()).doBackup(251L);

                    File backupFileOld = new File(backupDir, "gs_data_backup.gs");
                    // The old backup is deleted before the move. If that delete fails, the new
                    // data stays under the "__" name and a retry is requested.
                    if (!backupFileOld.exists() || backupFileOld.delete()) {
                        FileUtils.move(backupFile, backupFileOld);
                        return Result.success();
                    }
                }
                return Result.retry();
            }
        }catch (Throwable ignore){}
        return Result.failure();
    }

    private void copyFile(Context context, File source, Uri targetFileUri) throws IOException {
        // Mode "w" opens the target document for writing. Try-with-resources closes both streams
        // even when FileUtils.copy throws.
        try (OutputStream out = context.getContentResolver().openOutputStream(targetFileUri, "w");
             FileInputStream in = new FileInputStream(source)) {
            FileUtils.copy(in, out);
        }
    }

    /**
     * Deletes the specified file
     *
     * @param fileUri the target document
     * @throws FileNotFoundException If the specified document doesn't exist
     */
    private void deleteFile(Context context, Uri fileUri) throws FileNotFoundException {
        // Reads the document's row to check its flags before deleting. A null cursor or an empty
        // result leaves the document in place.
        try (Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int flagsIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS);
                    int flags = cursor.isNull(flagsIndex) ? 0 : cursor.getInt(flagsIndex);
                    Log.i("", "Delete Flags  " + flags);
                    // Deletes only when the provider sets FLAG_SUPPORTS_DELETE for this document.
                    // For example, flags with that bit clear skip the delete silently.
                    if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) ==
                            DocumentsContract.Document.FLAG_SUPPORTS_DELETE) {
                        DocumentsContract.deleteDocument(context.getContentResolver(), fileUri);
                    }
                }
            }
        }
    }

}
