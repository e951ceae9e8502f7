package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.startup.InitializationProvider;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.search.gurbani.Constants;
import com.search.gurbani.Version;
import com.search.gurbani.database.loaderframework.acl.FileLoader;
import com.search.gurbani.ui.widgets.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/**
 * The app's start and shell: the Application sets itself up, the launcher shows its branding and
 * its message and goes on to the main screen, the main screen's dashboard opens the screens its buttons name, and a
 * sliding-menu screen opens its menu from the home button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	@Test
	public void startSetsUpTheAppAndTheLauncherGoesOnToTheMainScreen() {
		GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
		assertSame(app, GurbaniSearchApplication.getApplication());
		// the remote-config defaults that onCreate sets are what the app reads before any fetch
		assertEquals(2.46, FirebaseRemoteConfig.getInstance().getValue(Version.SGGS_INDEX_VERSION_KEY).asDouble(), 1e-6);
		assertTrue(FirebaseRemoteConfig.getInstance().getValue(GurbaniMainActivity.CHECK_UPDATE_KEY).asBoolean());

		BrandingScreenActivity branding = Robolectric.buildActivity(BrandingScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		// a fresh install shows the "Read Me!" message after the branding; skipping it goes on
		AlertDialog readMe = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(readMe);
		readMe.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(branding).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(GurbaniMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(branding.isFinishing());
	}

	@Test
	public void mainScreenDashboardOpensTheScreensItsButtonsName() {
		// Android starts the manifest's startup provider with the process; it sets up WorkManager,
		// which the main screen schedules its workers with
		Robolectric.setupContentProvider(InitializationProvider.class, "com.search.gurbani.ui.androidx-startup");
		GurbaniMainActivity main = Robolectric.buildActivity(GurbaniMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		ViewFlow viewFlow = main.findViewById(R.id.viewflow);
		assertEquals(viewFlow.getAdapter().getCount(), viewFlow.getChildCount());

		View settings = viewFlow.findViewById(R.id.settings_button);
		settings.performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		View help = viewFlow.findViewById(R.id.help_button);
		help.performClick();
		assertEquals(HelpWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		View verify = viewFlow.findViewById(R.id.verify_installation_button);
		verify.performClick();
		Intent verifyIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(VerifyInstallActivity.class.getName(), verifyIntent.getComponent().getClassName());
		// the install check lists the permissions the app depends on
		VerifyInstallActivity verifyScreen = Robolectric.buildActivity(VerifyInstallActivity.class, verifyIntent).setup().get();
		assertTrue(((TextView) verifyScreen.findViewById(R.id.summary_view)).getText().toString().endsWith("Done!\n"));
	}

	@Test
	public void slidingMenuOpensFromHomeAndShowsTheScreensInfo() {
		ActivityController<PothiBanisListActivity> controller = Robolectric.buildActivity(PothiBanisListActivity.class).setup();
		PothiBanisListActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!activity.getSlidingMenu().isMenuShowing());

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getSlidingMenu().isMenuShowing());
		TextView info = activity.findViewById(R.id.info_content_view);
		assertTrue(!TextUtils.isEmpty(info.getText()));

		// back closes the menu before it leaves the screen
		activity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!activity.getSlidingMenu().isMenuShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The last name the file chooser lists, once it is the one awaited or a few seconds have passed. */
	private static String waitForLastListedName(ListFragment list, String name) throws InterruptedException {
		String last = null;
		for (int i = 0; i < 100 && !name.equals(last); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = list.getListAdapter();
			last = adapter == null ? null : ((FileLoader.FileMetaHolder) ((Map<?, ?>) adapter.getItem(adapter.getCount() - 1)).get("key")).mName;
		}
		return last;
	}

	/** The file chooser keeps following its folder: each file saved there while it is open shows up. */
	@Test
	public void fileChooserListShowsEachFileSavedInItsFolder() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gurbanisearcher");
		assertTrue(dir.mkdirs());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class)
				.putExtra("START_PATH", dir.getPath()).putExtra("SELECTION_MODE", 1);
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
		ListFragment list = (ListFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.file_chooser_container);
		assertEquals("../", waitForLastListedName(list, "../"));

		for (String name : new String[] {"export-1.gs", "export-2.gs"}) {
			assertTrue(new File(dir, name).createNewFile());
			assertEquals(name, waitForLastListedName(list, name));
		}
	}

	/** Play's update service is not on a Robolectric device: the factory hands out the library's own fake. */
	@Implements(AppUpdateManagerFactory.class)
	public static class ShadowAppUpdateManagerFactory {
		static FakeAppUpdateManager manager;

		@Implementation
		protected static AppUpdateManager create(Context context) {
			return manager = new FakeAppUpdateManager(context);
		}
	}

	@Test
	@Config(shadows = ShadowAppUpdateManagerFactory.class)
	public void mainScreenWithEverythingInstalledChecksForAnUpdateAndFindsNone() throws InterruptedException {
		Robolectric.setupContentProvider(InitializationProvider.class, "com.search.gurbani.ui.androidx-startup");
		GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
		ShadowAppUpdateManagerFactory.manager = null;
		// a device with free space
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 22, 1 << 20, 1 << 20);

		// the first start installs the packaged indexes and the databases, then stores the app's version
		Robolectric.buildActivity(GurbaniMainActivity.class).setup();
		SharedPreferences versions = app.getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), 0);
		for (int i = 0; i < 3000 && !versions.contains(Constants.VERSION.getValue()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(ShadowAppUpdateManagerFactory.manager);

		// the next start finds everything installed and asks Play for an update, which has none
		GurbaniMainActivity main = Robolectric.buildActivity(GurbaniMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAppUpdateManagerFactory.manager);
		assertFalse(ShadowAppUpdateManagerFactory.manager.isImmediateFlowVisible());
		assertFalse(main.isFinishing());
	}
}
