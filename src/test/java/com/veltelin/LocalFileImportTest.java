package com.veltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.veltelin.BackupRestoreViewModel.OperationResult;
import com.veltelin.BackupRestoreViewModel.OperationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Installing from a local file, as the main screen does with the file the chooser returns: a file
 * that is not there ends in the error state, with its cause, rather than a hang or a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileImportTest {

	@Test
	public void missingLocalFileEndsInTheErrorState() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This path under the files directory is never created, so the import cannot open it.
		Uri missing = Uri.fromFile(new File(app.getFilesDir(), "gurbanisearcher/export.gs"));
		List<OperationResult> posted = new ArrayList<>();

		new BackupRestoreViewModel(app).getBackupRestoreLiveData(missing).observeForever(posted::add);
		// The loop waits up to 1000 rounds of 10 ms, about 10 s, while nothing is posted or the
		// last state is still STARTED. The sleep gives the background work time, and the idle
		// delivers what it posted.
		for (int i = 0; i < 1000 && (posted.isEmpty() || posted.get(posted.size() - 1).getState() == OperationState.STARTED); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// If nothing was posted in time, this get throws instead of the asserts failing.
		OperationResult last = posted.get(posted.size() - 1);
		assertEquals(OperationState.ERROR, last.getState());
		assertNotNull(last.getThrowable());
	}
}
