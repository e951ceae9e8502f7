package com.veltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Version;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.veltelin.LuceneIndexInstallViewModel.InstallLocation;
import com.veltelin.LuceneIndexInstallViewModel.InstallResult;
import com.veltelin.LuceneIndexInstallViewModel.OverallInstallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
 * the index directory, with progress; a device without a subscription is not served. The database
 * install imports the Sunder Gutka pre-canned banis from the package, then a newer one from storage.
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
	public void cloudInstallToMainMemoryLeavesTheIndexOnTheSdCard() throws Exception {
		app.changeAdsDisplayLocalState(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File onSdCard = new File(app.getIndexDir(false, DataSource.SGGS), Constants.cfs.getValue());
		assertTrue(onSdCard.createNewFile());

		assertEquals(OverallInstallState.SUCCEEDED, install(InstallLocation.MAIN_MEMORY).getState());
		assertTrue(onSdCard.exists());
	}

	@Test
	public void withoutSubscriptionNothingIsDownloaded() throws Exception {
		InstallResult<Object> result = install(InstallLocation.MAIN_MEMORY);

		assertEquals(OverallInstallState.NOT_QUALIFIED, result.getState());
		assertFalse(new File(app.getIndexDir(true, DataSource.SGGS), Constants.cfs.getValue()).exists());
	}

	/** Runs the database install as VerifyInstallActivity does, until it ends. */
	private DBInstallViewModel.DBInstallResult installDb(Version version) throws InterruptedException {
		List<DBInstallViewModel.DBInstallResult> results = new ArrayList<>();
		DBInstallViewModel viewModel = new DBInstallViewModel(app, version);
		viewModel.getDbIndexLiveData().observeForever(results::add);
		viewModel.installDB();
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			DBInstallViewModel.OverallInstallState state = results.get(results.size() - 1).getState();
			if (state == DBInstallViewModel.OverallInstallState.SUCCEEDED || state == DBInstallViewModel.OverallInstallState.FAILED) {
				return results.get(results.size() - 1);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("db install did not end");
	}

	/** The server announces a newer Sunder Gutka (99) than the package holds (1.7). */
	private static void serveNewerSunderGutka() {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		Map<String, Object> served = new HashMap<>();
		for (String key : remoteConfig.getKeysByPrefix("")) {
			served.put(key, remoteConfig.getValue(key).asString());
		}
		served.put(Version.SUNDER_GUTKA_BANIS_VERSION_KEY, 99.0);
		remoteConfig.setDefaultsAsync(served);
	}

	@Test
	public void sunderGutkaIsImportedFromThePackageThenFromTheCloudAndListed() throws Exception {
		app.changeAdsDisplayLocalState(false);
		serveNewerSunderGutka();

		// a fresh start imports the packaged pre-canned banis first
		assertEquals(DBInstallViewModel.OverallInstallState.SUCCEEDED, installDb(new Version(app)).getState());
		assertFalse(new Version(app).isPackagedVersionGreaterThanAppStoredVersion(Version.VersionInfoType.SUNDER_GUTKA_BANIS));
		// the next start downloads the newer one that the server announces
		assertEquals(DBInstallViewModel.OverallInstallState.SUCCEEDED, installDb(new Version(app)).getState());
		assertFalse(new Version(app).isVersionGreaterThanAppStoredVersion(99f, Version.VersionInfoType.SUNDER_GUTKA_BANIS));

		// listed once (the import replaces the pre-canned banis), where the Sunder Gutka list reads them
		SunderGutkaDatabaseHelper helper = app.getSunderGutkaDBSQLHelper();
		List<PothiLightWeightBani> banis = new CompiledBaniDatabaseManager(app).getPothiCompiledBaniList(
				helper.getGurbaniSearcherSQLiteDatabase(helper.getReadableDatabase()),
				CompiledBaniDatabaseManager.PothiCompiledBaniType.VISIBLE_PRE_CANNED_ACTIVE_FORMAT_BANIS);
		assertEquals(1, banis.size());
		assertEquals("jpujI swihb", banis.get(0).getDisplayName());
		assertTrue(app.isSunderGutkaFromCompiledHymns());
	}

	@Test
	public void aSunderGutkaMissingFromStorageEndsInTheDbInstallError() throws Exception {
		app.changeAdsDisplayLocalState(false);
		Version version = new Version(app);
		// installed from the package on an earlier start
		version.savePackagedVersionInApplicationPreference(Version.VersionInfoType.SUNDER_GUTKA_BANIS);
		serveNewerSunderGutka();
		// a storage server that holds no objects
		File emptyStorage = new File(app.getCacheDir(), "empty-storage");
		emptyStorage.mkdirs();
		System.setProperty("gurbani.storage.dir", emptyStorage.getPath());
		DBInstallViewModel.DBInstallResult last;
		try {
			last = installDb(version);
		} finally {
			System.clearProperty("gurbani.storage.dir");
		}

		assertEquals(DBInstallViewModel.OverallInstallState.FAILED, last.getState());
		assertTrue(last.getThrowable() instanceof FirebaseException);
		assertTrue(last.getThrowable().getCause() instanceof StorageException);
	}
}
