package com.veltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Version;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.veltelin.LuceneIndexInstallViewModel.InstallLocation;
import com.veltelin.LuceneIndexInstallViewModel.InstallResult;
import com.veltelin.LuceneIndexInstallViewModel.OverallInstallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.StorageException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The install of the Lucene indexes from cloud storage, as the main screen starts it: each index
 * the remote config names is downloaded from the storage the app ships (assets/cloud-storage) into
 * the index directory, with progress; a device without a subscription is not served.
 */
@RunWith(RobolectricTestRunner.class)
public class LuceneIndexCloudInstallTest {

	private GurbaniSearchApplication app;
	private final List<InstallResult<Object>> posted = new ArrayList<>();

	@Before
	public void setUp() {
		app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
	}

	private InstallResult<Object> install(InstallLocation location) throws InterruptedException {
		LuceneIndexInstallViewModel<Object> viewModel = new LuceneIndexInstallViewModel<>(app);
		viewModel.getLuceneIndexLiveData(new Version(app), InstallSource.CLOUD, location, null)
				.observeForever(posted::add);
		viewModel.installLuceneIndex();
		// the downloads report on the main thread, so it is run while the install works
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!posted.isEmpty()) {
				InstallResult<Object> last = posted.get(posted.size() - 1);
				OverallInstallState state = last.getState();
				if (state == OverallInstallState.SUCCEEDED || state == OverallInstallState.FAILED
						|| state == OverallInstallState.NOT_QUALIFIED || state == OverallInstallState.NOT_REQUIRED) {
					return last;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("install did not end");
	}

	@Test
	public void cloudInstallDownloadsEveryIndexFromStorage() throws Exception {
		app.changeAdsDisplayLocalState(false);

		InstallResult<Object> result = install(InstallLocation.MAIN_MEMORY);

		assertEquals(OverallInstallState.SUCCEEDED, result.getState());
		for (DataSource source : new DataSource[] {DataSource.SGGS, DataSource.DASAM_GRANTH, DataSource.VAAR,
				DataSource.KABIT_BHAIGURDASJI, DataSource.PROSE_BHAINANDLALJI, DataSource.KOSH, DataSource.AMRIT_KIRTAN}) {
			File indexDir = app.getIndexDir(true, source);
			assertTrue(source + " index", new File(indexDir, Constants.cfs.getValue()).length() > 0);
			assertTrue(new File(indexDir, Constants.SEGMENTS_1.getValue()).exists());
		}
		// the download showed progress before it ended
		assertTrue(posted.size() > 2);
	}

	@Test
	public void withoutSubscriptionNothingIsDownloaded() throws Exception {
		InstallResult<Object> result = install(InstallLocation.MAIN_MEMORY);

		assertEquals(OverallInstallState.NOT_QUALIFIED, result.getState());
		assertFalse(new File(app.getIndexDir(true, DataSource.SGGS), Constants.cfs.getValue()).exists());
	}

	@Test
	public void aSunderGutkaVersionMissingFromStorageEndsInTheDbInstallError() throws Exception {
		app.changeAdsDisplayLocalState(false);
		Version version = new Version(app);
		// the packaged Sunder Gutka is installed already
		version.savePackagedVersionInApplicationPreference(Version.VersionInfoType.SUNDER_GUTKA_BANIS);
		// the server announces a newer Sunder Gutka, but the storage holds no such object
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		Map<String, Object> served = new HashMap<>();
		for (String key : remoteConfig.getKeysByPrefix("")) {
			served.put(key, remoteConfig.getValue(key).asString());
		}
		served.put(Version.SUNDER_GUTKA_BANIS_VERSION_KEY, 99.0);
		remoteConfig.setDefaultsAsync(served);

		List<DBInstallViewModel.DBInstallResult> results = new ArrayList<>();
		DBInstallViewModel viewModel = new DBInstallViewModel(app, version);
		viewModel.getDbIndexLiveData().observeForever(results::add);
		viewModel.installDB();
		for (int i = 0; i < 3000 && (results.isEmpty() || results.get(results.size() - 1).getState() != DBInstallViewModel.OverallInstallState.FAILED); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		DBInstallViewModel.DBInstallResult last = results.get(results.size() - 1);
		assertEquals(DBInstallViewModel.OverallInstallState.FAILED, last.getState());
		assertTrue(last.getThrowable() instanceof FirebaseException);
		assertTrue(last.getThrowable().getCause() instanceof StorageException);
	}
}
