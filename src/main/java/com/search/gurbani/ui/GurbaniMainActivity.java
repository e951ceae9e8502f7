/*
 * Runs the app's main paged screen and drives its startup: it checks whether the search index or
 * the app's SQLite databases need installing or upgrading, starts those installs through view
 * models whose live data this activity observes, and calls onPostInstall only once they are
 * finished or not needed. onPostInstall then handles a shared backup file, regenerates pothi banis
 * after a version change, and imports calendar and radio channel data under a sync account. The
 * activity also schedules WorkManager jobs for subscription checks and daily backups, and offers
 * backup and restore through either the storage access framework or FileChooserActivity. Every
 * install, backup and restore shows its progress in one ProgressDialogFragment held in
 * mProgressDialogFrag, and each live data observer updates that fragment's text and dismisses it.
 */
package com.search.gurbani.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veltelin.BackupRestoreViewModel;
import com.veltelin.BackupRestoreViewModel.BackupRestoreLiveData;
import com.veltelin.DBInstallViewModel;
import com.veltelin.DBInstallViewModel.DBInstallViewModelFactory;
import com.veltelin.InstallSource;
import com.veltelin.LuceneIndexInstallViewModel;
import com.veltelin.LuceneIndexInstallViewModel.InstallLocation;
import com.veltelin.MediaNotMountedException;
import com.search.gurbani.Constants;
import com.search.gurbani.Version;
import com.search.gurbani.adaptors.FlowViewAdaptor;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.PothiDatabaseHelper;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.RegenerationManager;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.service.AlertReceiver;
import com.search.gurbani.service.AsyncExecutorServiceHelper;
import com.search.gurbani.service.BackupWorker;
import com.search.gurbani.service.SubscriptionCheckWorker;
import com.search.gurbani.service.events.UserSubscriptionChangedEvent;
import com.search.gurbani.ui.fragments.PauseHandler;
import com.search.gurbani.ui.fragments.ProgressDialogFragment;
import com.search.gurbani.ui.widgets.CircleFlowIndicator;
import com.search.gurbani.ui.widgets.ViewFlow;
import com.search.gurbani.util.FirebaseRemoteConfigUtil;
import com.search.gurbani.util.MutableLong;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GurbaniMainActivity extends BaseAppCompatActivity {

	/**
	 * Account type used by createSyncAccount and createAccount; it is set to a fixed value the
	 * first time createSyncAccount finds it null, and is public and static, so a value stored
	 * before that call is kept instead.
	 */
	public static String mAccountType;
	private static final String TAG = GurbaniMainActivity.class.getSimpleName();
	/**
	 * Tokens taken from AsyncExecutorServiceHelper.getNextToken in onPostInstall; onImportComplete
	 * compares the token it receives against these two to tell the calendar import from the radio
	 * channel import. Being static, they are replaced on every onPostInstall run.
	 */
	private static int mCalendarImportToken;
	private static int mChannelImportToken;
	/**
	 * Remote config keys: a boolean that turns the in-app update check on, and the number of days
	 * a client version may be stale before an immediate update is forced.
	 */
	public static String CHECK_UPDATE_KEY = "CHECK_UPDATE_KEY";
	public static String CHECK_UPDATE_STALENESS_DAYS_KEY = "CHECK_UPDATE_STALENESS_DAYS_KEY";
	/**
	 * Request code passed to startUpdateFlowForResult and matched again in onActivityResult to log
	 * how the update flow ended.
	 */
	final private int REQUEST_UPGRADE_APPLICATION = 3;
	private Version mVersion;


	/**
	 * Ids for showProgressDialog, which uses them only to choose the default message;
	 * dismissProgressDialog ignores the id and removes whatever progress dialog is shown.
	 */
	final private int DIALOG_PROGRESS_INSTALL = 0;
	final private int DIALOG_PROGRESS_EXPORT_FAVORITES = 1;
	final private int DIALOG_PROGRESS_IMPORT_FAVORITES = 2;

	/**
	 * The progress fragment now on screen, or null once dismissed; every observer checks for null
	 * before calling setMessage, because stage events can arrive after the dialog is gone.
	 */
	private ProgressDialogFragment mProgressDialogFrag = null;
	/**
	 * Paused in onPause, resumed in onResume and cleared in onDestroy, so it follows the
	 * activity's lifecycle.
	 */
	private final MyHandler mPrivateHandler = new MyHandler(this);

	/**
	 * Result of FileChooserActivity in save mode on legacy storage: the chosen path comes back in
	 * the RESULT_PATH extra and is turned into a file URI before the backup options dialog opens.
	 * A cancelled chooser, missing data or an empty path does nothing.
	 */
	private final ActivityResultLauncher<Intent> requestSaveThroughFilePath = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				int resultCode = result.getResultCode();
				if (RESULT_OK == resultCode) {
					Intent data = result.getData();
					if (data != null) {
						String resultPath = data.getStringExtra("RESULT_PATH");
						if (resultPath != null && resultPath.length() != 0) {
							Uri backupFileUri = DocumentFile.fromFile(new File(resultPath)).getUri();
							doBackupWithOptions(backupFileUri);
						}
					}
				}
			});

	/**
	 * Result of ACTION_CREATE_DOCUMENT on scoped storage; the URI of the created document goes
	 * straight to the backup options dialog.
	 */
	private final ActivityResultLauncher<Intent> requestSaveThroughUri = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				int resultCode = result.getResultCode();
				if (RESULT_OK == resultCode) {
					Intent resultData = result.getData();
					if (resultData != null) {
						Uri backupFileUri = resultData.getData();
						if (backupFileUri != null) {
							doBackupWithOptions(backupFileUri);
						}
					}
				}
			});

	/**
	 * Result of ACTION_OPEN_DOCUMENT on scoped storage; the picked document's URI starts the
	 * two-step restore, which reads the file's metadata first.
	 */
	private final ActivityResultLauncher<Intent> requestOpenThroughUri = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				int resultCode = result.getResultCode();
				if (RESULT_OK == resultCode) {
					Intent resultData = result.getData();
					if (resultData != null) {
						Uri restoreFileUri = resultData.getData();
						if (restoreFileUri != null) {
							doRestoreWithOptions(restoreFileUri);
						}
					}
				}
			});

	/**
	 * Result of FileChooserActivity in open mode on legacy storage; the returned path is wrapped
	 * as a file URI and handed to the same restore flow as the document picker.
	 */
	private final ActivityResultLauncher<Intent> requestOpenThroughFilePath = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				int resultCode = result.getResultCode();
				if (RESULT_OK == resultCode) {
					Intent data = result.getData();
					if (data != null) {
						String resultPath = data.getStringExtra("RESULT_PATH");
						if (resultPath != null && resultPath.length() != 0) {
							Uri restoreFileUri = DocumentFile.fromFile(new File(resultPath)).getUri();
							doRestoreWithOptions(restoreFileUri);
						}
					}
				}
			});

	/**
	 * Builds the export button listener from a date format, so the suggested file name is
	 * "export-" plus the time of the click, formatted then, plus ".gs". On Android Q and later
	 * with scoped storage it uses the system document picker; otherwise it uses
	 * FileChooserActivity, and it shows an error dialog when external storage is not mounted.
	 */
	private final Function<DateFormat, View.OnClickListener> exportDataOnClickListenerFunction = dateFormat -> view -> {
		if (BackwardsCompatibility.isQOrLater() && !Environment.isExternalStorageLegacy()) {
			Uri outputFilePathUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			// setting info on the underlying file to be created //
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "gurbanisearcher");
			// Inserting a row into MediaStore Downloads with a relative path yields a URI that is
			// passed as EXTRA_INITIAL_URI, so the picker opens near the gurbanisearcher folder
			// under Downloads.
			outputFilePathUri = getContentResolver().insert(outputFilePathUri, contentValues);
			Intent createFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			createFileIntent.setType("application/octet-stream");
			createFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
			createFileIntent.putExtra(Intent.EXTRA_TITLE, "export-" + dateFormat
					.format(new Date()) + ".gs");
			// flags = FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION | FLAG_GRANT_PERSISTABLE_URI_PERMISSION
			createFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			// optionally, specify a URI for the file that should appear in the system file picker when it loads. //
			createFileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, outputFilePathUri);
			// Only the URI chosen by the user reaches doBackupWithOptions through
			// requestSaveThroughUri; the inserted MediaStore URI serves only as the picker's
			// starting point.
			requestSaveThroughUri.launch(createFileIntent);
		} else {
			// The legacy path needs the storage state to be exactly MEDIA_MOUNTED; on that path
			// the gurbanisearcher folder is created first, so the chooser has an existing start
			// path to open.
			String exportState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(exportState)) {
				Intent backupFileChooserActivity = new Intent(this, FileChooserActivity.class);
				String startPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "gurbanisearcher";
				File file = new File(startPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				backupFileChooserActivity.putExtra("START_PATH", startPath);
				// 0 = save mode //
				backupFileChooserActivity.putExtra("SELECTION_MODE", 0);
				// The filter limits the chooser to .gs files and proposes the timestamped name as
				// the default for the file to save.
				FileExtFilter filter = new FileExtFilter(new String[]{".gs"}, "export-" + dateFormat
						.format(new Date()) + ".gs");
				ArrayList<Parcelable> filters = new ArrayList<>();
				filters.add(filter);
				backupFileChooserActivity.putParcelableArrayListExtra("FORMAT_FILTER", filters);
				requestSaveThroughFilePath.launch(backupFileChooserActivity);
			} else {
				// This dialog subclass overrides onSearchRequested to return true without calling
				// super, so a search key press starts no search UI while the dialog is up;
				// showAlert uses the same pattern.
				AlertDialog alertDialog = new AlertDialog(this) {
					@Override
					public boolean onSearchRequested() {
						return true;
					}
				};
				alertDialog.setTitle(getResources().getString(R.string.alert_title_confirmation));
				alertDialog.setMessage("Sd Card not installed");
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				// The OK listener is empty; the dialog closes on its own when the button is
				// pressed, and because it cannot be cancelled, this button is the only way to
				// close it.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), (dialog, which) -> {
				});
				alertDialog.show();
			}
		}
	};

	/**
	 * Import works like export but opens an existing document; its legacy branch also accepts
	 * non-removable external storage when the state is not MEDIA_MOUNTED, does not create the
	 * folder, and proposes "export.gs" as the default name.
	 */
	private final View.OnClickListener importDataOnClickListener = view -> {
		if (BackwardsCompatibility.isQOrLater() && !Environment.isExternalStorageLegacy()) {
			Uri outputFilePathUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			// setting info on the underlying file to be created //
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "gurbanisearcher");
			// As on export, a Downloads row is inserted only so its URI can serve as the picker's
			// initial location.
			outputFilePathUri = getContentResolver().insert(outputFilePathUri, contentValues);
			Intent createFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			createFileIntent.setType("application/octet-stream");
			createFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
			// flags = FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION | FLAG_GRANT_PERSISTABLE_URI_PERMISSION
			createFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			// optionally, specify a URI for the file that should appear in the system file picker when it loads. //
			createFileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, outputFilePathUri);
			// The picked document goes to requestOpenThroughUri, whose callback starts
			// doRestoreWithOptions.
			requestOpenThroughUri.launch(createFileIntent);
		} else {
			String exportState = Environment.getExternalStorageState();
			// Unlike export, this branch continues when the storage is reported NOT_REMOVABLE even
			// if the state is not MEDIA_MOUNTED, and shows the error dialog only when both checks
			// fail.
			if (Environment.MEDIA_MOUNTED.equals(exportState) || BackwardsCompatibility.ExternalStorageType.NOT_REMOVABLE == BackwardsCompatibility.isExternalStorageRemovable()) {
				Intent backupFileChooserActivity = new Intent(this, FileChooserActivity.class);
				String startPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "gurbanisearcher";
				backupFileChooserActivity.putExtra("START_PATH", startPath);
				// 1 = open mode //
				backupFileChooserActivity.putExtra("SELECTION_MODE", 1);
				FileExtFilter filter = new FileExtFilter(new String[]{".gs"}, "export.gs");
				ArrayList<Parcelable> filters = new ArrayList<>();
				filters.add(filter);
				backupFileChooserActivity.putParcelableArrayListExtra("FORMAT_FILTER", filters);
				requestOpenThroughFilePath.launch(backupFileChooserActivity);
			} else {
				AlertDialog alertDialog = new AlertDialog(this) {
					@Override
					public boolean onSearchRequested() {
						return true;
					}
				};
				alertDialog.setTitle(getResources().getString(R.string.alert_title_confirmation));
				alertDialog.setMessage("Sd Card not installed");
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), (dialog, which) -> {
				});
				alertDialog.show();
			}
		}
	};

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing instance of this activity
	 * rather than stacking a new screen over them.
	 */
	public static void launch(Context context) {
		Log.d("Perf Monitor", "Gurbani Main Launch Called @" + new Date(System.currentTimeMillis()));
		Intent intent = new Intent(context, GurbaniMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Despite its name, only checks exact-alarm permission on Android S and later: when exact
	 * alarms are denied and the application allows the notice,
	 * AlertReceiver.notifyPermissionDenied is called and the counter rises only when it reports
	 * true; once exact alarms are allowed, the counter is reset. A null AlarmManager skips both
	 * paths.
	 */
	private void askPostNotificationPermission(Activity activity) {
		GurbaniSearchApplication application = (GurbaniSearchApplication) getApplication();
		if (BackwardsCompatibility.isSOrLater()) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null && !alarmManager.canScheduleExactAlarms() && application.shallShowExactAlarmIsDisabledNotification()) {
				if (AlertReceiver.notifyPermissionDenied(activity)) {
					application.incrementExactAlarmNotificationCounter();
				}
			} else if (alarmManager != null && alarmManager.canScheduleExactAlarms()) {
				application.resetExactAlarmNotificationCounter();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering with EventBus comes before init, so subscription change events posted while
		// the screen is built already reach onUserSubscriptionChanged; onDestroy unregisters.
		super.onCreate(savedInstanceState);
		Log.d("Perf Monitor", "Gurbani Main onCreate Called @" + new Date(System.currentTimeMillis()));
		EventBus.getDefault().register(this);
		// fetching config //
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// activate applies the values fetched on an earlier run, so this launch works with the
		// last fetched config, while fetch downloads values for a later activation; any fetch
		// failure is swallowed so startup goes on.
		firebaseRemoteConfig.activate();
		try {
			firebaseRemoteConfig.fetch();
		} catch (Throwable ignored) {
		}
		// The layout must be set before init, because init looks up the viewflow and indicator
		// views by id.
		setContentView(R.layout.viewflow_layout);
		init(savedInstanceState);
		onAfterCreate(savedInstanceState);
		// notify the user if exact alarms are not permitted //
		askPostNotificationPermission(this);

		// schedule subscription check workflow //
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		// Subscription checks run every 4 hours, only with a network connection, and a failed run
		// is retried with exponential backoff starting at 30 seconds.
		PeriodicWorkRequest dataSubscriptionPeriodicWorker = new PeriodicWorkRequest.Builder(SubscriptionCheckWorker.class, 4, TimeUnit.HOURS)
				.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
				.setConstraints(constraints)
				.build();

		// A one-time check with the same constraints and backoff runs a subscription check soon
		// after launch instead of waiting for the first periodic run.
		OneTimeWorkRequest dataSubscriptionOneTimeWorker = new OneTimeWorkRequest.Builder(SubscriptionCheckWorker.class)
				.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
				.setConstraints(constraints)
				.build();

		// make sure that the worker does not get launched and killed at every call //
		WorkManager workManager = WorkManager.getInstance(this);
		// With KEEP, a request is dropped when unique work of the same name is still pending or
		// running, so recreating the activity does not restart these workers. The daily backup
		// worker enqueued below follows the same rule; it reuses the
		// dataSubscriptionPeriodicWorker variable and its constraints require an idle device but
		// no network.
		workManager.enqueueUniqueWork(
				"subscription_check-scheduler_one_time_at_startup",
				ExistingWorkPolicy.KEEP,
				dataSubscriptionOneTimeWorker);
		workManager.enqueueUniquePeriodicWork(
				"subscription_check-scheduler",
				ExistingPeriodicWorkPolicy.KEEP,
				dataSubscriptionPeriodicWorker);

		// schedule backup workflow //
		constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
				.setRequiresDeviceIdle(true)
				.build();

		// daily backup //
		dataSubscriptionPeriodicWorker = new PeriodicWorkRequest.Builder(BackupWorker.class, 1, TimeUnit.DAYS)
				.setConstraints(constraints)
				.build();

		// make sure that the worker does not get launched and killed at every call //
		workManager.enqueueUniquePeriodicWork(
				"backup-scheduler",
				ExistingPeriodicWorkPolicy.KEEP,
				dataSubscriptionPeriodicWorker);

		Log.d("Perf Monitor", "Gurbani Main onCreate Finished @" + new Date(System.currentTimeMillis()));
	}

	/**
	 * Delivered on the main thread; the lifecycle check makes sure the content view, and so the
	 * viewflow and its adapter, exist before the adapter is told to rebuild its pages.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserSubscriptionChanged(UserSubscriptionChangedEvent userSubscriptionChangedEvent) {
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
			ViewFlow viewFlow = findViewById(R.id.viewflow);
			((FlowViewAdaptor) viewFlow.getAdapter()).notifyDataSetChanged();
			viewFlow.invalidate();
		}
	}

	/**
	 * Chooses one of three startup paths. If the packaged index needs an upgrade, it checks free
	 * space and installs from the package. Otherwise, if a cloud index upgrade is needed and the
	 * user has a subscription and a connection, it either proceeds with the databases or asks the
	 * user. In every other case it installs the databases if needed. installDB returning true
	 * means dBInstallerObserver will call onPostInstall later, so onPostInstall is called here
	 * only when installDB returns false.
	 */
	private void init(Bundle savedInstanceState) {
		mVersion = new Version(this);
		GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) getApplication();
		ViewFlow viewFlow = findViewById(R.id.viewflow);
		// The ViewFlow must get its adapter before the indicator is attached; the adapter carries
		// the export and import listeners built in getViewFlowAdaptor.
		viewFlow.setAdapter(getViewFlowAdaptor(), 2);
		viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.viewflowindic));

		try {
			FirebaseRemoteConfigUtil firebaseRemoteConfigUtil = new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder()
					.setContext(this)
					.setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance())
					.build();

			// Read before any install writes the stored version, because checkMemoryConstrains
			// asks for more space on a first install than on an upgrade.
			boolean newInstallation = isNewInstallation(this);
			LuceneIndexInstallViewModel.InstallLocation indexInstallLocation = gurbaniSearchApplication.isIndexInMainMemory() ? InstallLocation.MAIN_MEMORY : InstallLocation.SDCARD;

			if (LuceneIndexInstallViewModel.isUpgradeIndexRequired(
					(GurbaniSearchApplication) getApplication(),
					mVersion, firebaseRemoteConfigUtil, indexInstallLocation, InstallSource.PACKAGE)) {
				// Packaged installs pass false for both ClientData flags: a failure is not retried
				// from another source, and cancelling the error dialog throws.
				Runnable proceedFrmPackageTask = () -> proceedWithInstallationIfReqd(indexInstallLocation, false, false, InstallSource.PACKAGE);
				// checkMemoryConstrains returns false after showing a space dialog whose "Take
				// Risk!" button runs this task itself, so the task runs here only when enough
				// space was found.
				if (checkMemoryConstrains(gurbaniSearchApplication, newInstallation, proceedFrmPackageTask)) {
					proceedFrmPackageTask.run();
				}
			} else if (LuceneIndexInstallViewModel.isUpgradeIndexRequired(
					(GurbaniSearchApplication) getApplication(),
					mVersion, firebaseRemoteConfigUtil, indexInstallLocation, InstallSource.CLOUD) &&
					gurbaniSearchApplication.hasSubscription() && ConnectivityReceiver.isConnected(this)) {
				SharedPreferences preferences = gurbaniSearchApplication.getSharedPreferences();
				long currentTime = System.currentTimeMillis();
				String cloudLuceneIndexVersion = LuceneIndexInstallViewModel.getCloudLuceneIndexVersion(firebaseRemoteConfigUtil);
				String skipForNow = preferences.getString("upgrade_skip", null);
				long lastCheckTime = preferences.getLong("last_check_time", 0L);
				// The prompt is skipped when the user already chose Skip for this exact cloud
				// index version, or when less than 435600000 milliseconds have passed since
				// last_check_time was stored; in that case only the database step runs.
				if (cloudLuceneIndexVersion.equals(skipForNow) ||
						(currentTime - lastCheckTime) < 435600000L) {
					if (!installDB(mVersion, firebaseRemoteConfigUtil)) {
						// this should be done only after DB installation is completed. //
						final int storedVersionCode = this.mVersion.getAppStoredVersionCode();
						// Passing the stored code twice makes onPostInstall treat the version as
						// unchanged, so it skips pothi bani regeneration and stale preference
						// cleanup.
						onPostInstall(storedVersionCode, storedVersionCode);
					}
				} else {
					Log.i(TAG, "Installing the Lucene DB via launching a dialog to seek user selection.");
					Resources resources = getResources();
					String title = resources.getString(R.string.alert_title_installation_new_index_available);
					String message = resources.getString(R.string.alert_message_installation_new_index_available);
					// showAlert maps its three pairs to the negative, positive and neutral
					// buttons, so Skip, Proceed and Mute land in those positions.
					showAlert(title,
							message,
							"Skip >>",
							(dialog, which) -> {
								// Storing the cloud version now on offer means the prompt returns
								// only when a different cloud version is published.
								preferences.edit().putString("upgrade_skip", LuceneIndexInstallViewModel.getCloudLuceneIndexVersion(firebaseRemoteConfigUtil)).apply();
								// this should be done only after DB installation is completed. //
								final int storedVersionCode = this.mVersion.getAppStoredVersionCode();
								onPostInstall(storedVersionCode, storedVersionCode);
							},
							"Proceed",
							(dialog, which) -> proceedWithInstallationIfReqd(gurbaniSearchApplication.isIndexInMainMemory() ? InstallLocation.MAIN_MEMORY : InstallLocation.SDCARD, false, true, InstallSource.CLOUD),
							"Mute for 4 days",
							(dialog, which) -> {
								// Stamping the current time starts the mute window tested above on
								// later launches.
								preferences.edit().putLong("last_check_time", System.currentTimeMillis()).apply();
								if (!installDB(mVersion, firebaseRemoteConfigUtil)) {
									// this should be done only after DB installation is completed. //
									final int storedVersionCode = this.mVersion.getAppStoredVersionCode();
									onPostInstall(storedVersionCode, storedVersionCode);
								}
							});
				}
			} else {
				if (!installDB(mVersion, firebaseRemoteConfigUtil)) {
					// this should be done only after DB installation is completed. //
					checkUpdateAvailable(firebaseRemoteConfigUtil);
					final int storedVersionCode = this.mVersion.getAppStoredVersionCode();
					onPostInstall(storedVersionCode, storedVersionCode);
				}
			}
		} catch (Throwable t) {
			// A SecurityException is rethrown unchanged; every other failure leads to the retry
			// dialog instead of ending startup.
			if (t instanceof SecurityException) {
				throw (SecurityException) t;
			}
			showInstallationErrorAlert(savedInstanceState, t);
		}
	}

	/**
	 * Offers three ways out of a failed startup: the report button finishes the activity and
	 * rethrows the cause wrapped in a RuntimeException, retry runs init again with the same saved
	 * state, and the last button stores main memory as the index location before running init
	 * again.
	 */
	private void showInstallationErrorAlert(Bundle savedInstanceState, Throwable t) {
		Resources resources = getResources();
		String title = resources.getString(R.string.alert_title_installation_error);
		String message = resources.getString(R.string.alert_message_media_not_mounted);
		String sendReport = resources.getString(R.string.send_report);
		String buttonRetry = resources.getString(R.string.button_retry);
		String buttonMovePhone = resources.getString(R.string.button_move_to_phone);
		showAlert(title,
				message,
				sendReport,
				(dialog, which) -> {
					finish();
					throw new RuntimeException(t);
				},
				buttonRetry,
				(dialog, which) -> {
					init(savedInstanceState);
				},
				buttonMovePhone,
				(dialog, which) -> {
					persistIndexLocation(true);
					init(savedInstanceState);
				});
	}

	/**
	 * A first install is recognised by the absence of a stored version string in the app's
	 * preference file; any stored value, even an empty one, counts as an existing install.
	 */
	private boolean isNewInstallation(Context context) {
		SharedPreferences preferences =
				context.getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), 0);
		String storedVersion = preferences.getString(Constants.VERSION.getValue(), null);
		return storedVersion == null;
	}

	/**
	 * Returns true when there is enough free space, possibly after writing the other index
	 * location to preferences, and returns false after showing a space dialog. Sizes depend on the
	 * case: a new install needs 15 external and 50 internal for a main-memory index, 50 external
	 * and 10 internal for an SD card index, and an upgrade needs 5 of each. For example, a new SD
	 * card install that lacks space but still has 50 free internally switches the preference to
	 * main memory and returns true.
	 */
	private boolean checkMemoryConstrains(
			GurbaniSearchApplication gurbaniSearchApplication,
			boolean newInstallation,
			Runnable riskTask) {
		boolean indexInMainMemory = gurbaniSearchApplication.isIndexInMainMemory();
		String cancel = getResources().getString(R.string.button_cancel);
		// Cancelling the space dialog closes the activity, so startup goes no further.
		DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
			finish();
			return;
		};
		// "Take Risk!" first moves an SD card index to main memory when the card is not mounted
		// and the storage is removable, then runs the install anyway; any failure is rethrown with
		// a message saying space was short.
		DialogInterface.OnClickListener takeRiskListener = (dialog, which) -> {
			try {
				if (!gurbaniSearchApplication.isIndexInMainMemory() &&
						!Environment.MEDIA_MOUNTED.contentEquals(Environment.getExternalStorageState()) &&
						BackwardsCompatibility.ExternalStorageType.REMOVABLE ==
								BackwardsCompatibility.isExternalStorageRemovable()) {
					persistIndexLocation(true);
				}
				riskTask.run();
			} catch (Throwable t1) {
				throw new RuntimeException("Took Risk and tried proceeding with insufficient memory " + t1.getMessage(), t1);
			}
		};
		// Units follow the messages shown to the user, which give these values in megabytes.
		long externalDeviceMemoryRequiredToInstallIndex = (newInstallation) ? (indexInMainMemory ? 15 : 50) : 5;
		long memoryDeviceMemoryRequiredToInstallIndex = (newInstallation) ? (indexInMainMemory ? 50 : 10) : 5;
		if (!indexInMainMemory) {
			if (!FileUtils.isMemorySizeAvailableAndroid(externalDeviceMemoryRequiredToInstallIndex, true) ||
					!FileUtils.isMemorySizeAvailableAndroid(memoryDeviceMemoryRequiredToInstallIndex, false)) {
				// When either SD card requirement fails, 50 free on internal storage is enough to
				// move the index there instead of warning.
				if (!FileUtils.isMemorySizeAvailableAndroid(50, false)) {
					String errorMessage;
					// Only internal space is named when external storage is neither mounted nor
					// reported non-removable; otherwise both amounts are listed.
					if (!Environment.MEDIA_MOUNTED.contentEquals(Environment.getExternalStorageState()) &&
							BackwardsCompatibility.ExternalStorageType.NOT_REMOVABLE !=
									BackwardsCompatibility.isExternalStorageRemovable()) {
						errorMessage = "Not enough space on device, Please free at least " + memoryDeviceMemoryRequiredToInstallIndex + "MB on device Main Memory";
					} else {
						errorMessage = "Not enough space on device, Please free at least " + externalDeviceMemoryRequiredToInstallIndex + "Mb on External Memory and " + memoryDeviceMemoryRequiredToInstallIndex + "MB on device Main Memory";
					}
					showAlert("Space Constrain on Device", errorMessage, cancel, cancelListener, "Take Risk!", takeRiskListener, null, null);
					return false;
				} else {
					// fallback from external memory to main memory //
					persistIndexLocation(/*useMainMemory = */true);
				}
			} // if we have enough memory on the device memory, just proceed as planned. //
		} else {
			// For a main-memory index, the fallback to the SD card needs 50 free externally and 10
			// internally, the same amounts a new SD card install would need.
			if (!FileUtils.isMemorySizeAvailableAndroid(memoryDeviceMemoryRequiredToInstallIndex, false)) {
				if (FileUtils.isMemorySizeAvailableAndroid(50, true) &&
						FileUtils.isMemorySizeAvailableAndroid(10, false)) {
					// fallback from main memory to external memory //
					persistIndexLocation(/*useMainMemory = */false);
				} else {
					String errorMessage = "Not enough space on device, Please free at least " + memoryDeviceMemoryRequiredToInstallIndex + "Mb on Main Memory.";
					showAlert("Space Constrain on Device", errorMessage, cancel, cancelListener, "Take Risk!", takeRiskListener, null, null);
					return false;
				}
			} // if we have enough memory on the device memory, just proceed as planned. //
		}
		// at this point we have sufficient memory to proceed with the task. //
		return true;
	}

	/**
	 * Reads the remote boolean that, when true, makes checkUpdateAvailable show the remote
	 * DISPLAY_MESSAGE instead of looking for an app update.
	 */
	private Boolean isDisplayMessage(FirebaseRemoteConfigUtil firebaseRemoteConfigUtil) {
		String displayMessageCond = "DISPLAY_MESSAGE_COND";
		return firebaseRemoteConfigUtil.getBoolean(displayMessageCond);
	}

	/**
	 * Open PlayStore from Android main app.
	 */
	public void openPlayStore(String packageName) {
		// A market: URI is tried first; among the activities that can open it, the one from the
		// com.android.vending package is chosen explicitly, so another store app is not picked.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		final PackageManager pm = getPackageManager();
		// Find list of PlayStore app packages
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {
				// If Play Store is installed, use it preferentially
				final ComponentName componentName = new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name);
				intent.setComponent(componentName);
				startActivity(intent);
				return;
			}
		}
		// If Play Store is not installed, you can open the page via HTTP
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ packageName)));
	}

	/**
	 * Either shows a remote message or starts an immediate update. The message is linkified and
	 * its only button finishes the activity. The update flow needs the remote flag, Lollipop or
	 * later, an available update that allows IMMEDIATE, and staleness that is unknown or above the
	 * configured days; with a limit of 3, staleness 5 starts the flow and 2 does not.
	 */
	private void checkUpdateAvailable(FirebaseRemoteConfigUtil firebaseRemoteConfigUtil) {
		if (isDisplayMessage(firebaseRemoteConfigUtil)) {
			String message = firebaseRemoteConfigUtil.getString("DISPLAY_MESSAGE");
			SpannableString s = new SpannableString(message);
			// Linkify.ALL turns URLs, emails and phone numbers in the message into spans, and
			// showAlert's LinkMovementMethod makes them clickable.
			Linkify.addLinks(s, Linkify.ALL);
			showAlert("Update Alert!", s, null, null,
					getResources().getString(R.string.button_ok), (dialog, which) -> finish(), null, null);
		} else {
			boolean updateCheck = firebaseRemoteConfigUtil.getBoolean(CHECK_UPDATE_KEY);
			long stalenessDays = firebaseRemoteConfigUtil.getLong(CHECK_UPDATE_STALENESS_DAYS_KEY);
			if (BackwardsCompatibility.isLollipopOrLater() && updateCheck) {
				// initiate the update workflow //
				// Creates instance of the manager.
				AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
				appUpdateManager
						.getAppUpdateInfo() // Returns an intent object that you use to check for an update.
						.addOnSuccessListener(appUpdateInfo -> {
							// Checks whether the platform allows the specified type of update,
							// and current version staleness.
							if (UpdateAvailability.UPDATE_AVAILABLE == appUpdateInfo.updateAvailability()
									&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
								Integer stalenessDaysInfo = appUpdateInfo.clientVersionStalenessDays() != null
										? appUpdateInfo.clientVersionStalenessDays() : null;
								if (stalenessDaysInfo == null || stalenessDaysInfo > stalenessDays) {
									// Request the update.
									try {
										appUpdateManager.startUpdateFlowForResult(
												// Pass the intent that is returned by 'getAppUpdateInfo()'.
												appUpdateInfo,
												AppUpdateType.IMMEDIATE,
												// The current activity making the update request.
												this,
												// Include a request code to later monitor this update request.
												REQUEST_UPGRADE_APPLICATION);
									} catch (IntentSender.SendIntentException sendIntentException) {
										// When the update intent cannot be sent, the alert's
										// button opens this app's store page through openPlayStore
										// and then closes the activity.
										showAlert("Upgrade!", "Failed to upgrade the application. Please retry manually from Play Store.", null, null,
												getResources().getString(R.string.button_ok), (dialog, which) -> {
													openPlayStore("com.search.gurbani.ui");
													finish();
												}, null, null);
									}
								}
							}
						});
			}
		}
	}

	private FlowViewAdaptor getViewFlowAdaptor() {
		// A new SimpleDateFormat is built for each adapter; the pattern puts year through second
		// in fixed two-digit fields, so the names of export files sort by time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.getDefault());
		return new FlowViewAdaptor(this,
				exportDataOnClickListenerFunction.apply(dateFormat),
				importDataOnClickListener);
	}

	/**
	 * Create the dummy account for the sync adapter
	 */
	@SuppressLint("MissingPermission")
	public static Account createSyncAccount(Context context) {
		// Returns the first account of the type if one exists, creates one otherwise, and returns
		// null only when no AccountManager is available.
		if (mAccountType == null) {
			mAccountType = "gurbani.search.com";
		}
		// Get an instance of the Android account manager
		AccountManager accountManager =
				(AccountManager) context.getSystemService(
						ACCOUNT_SERVICE);
		if (accountManager != null) {
			// check if account already exists or not
			Account[] existingAccounts =
					accountManager.getAccountsByType(mAccountType);
			return existingAccounts.length <= 0 ? createAccount(accountManager) : existingAccounts[0];
		} else {
			return null;
		}
	}

	/**
	 *
	 * @return a dummy account to be used by the provider
	 */
	@SuppressLint("MissingPermission")
	private static Account createAccount(AccountManager accountManager) {
		// The account name is fixed, so every install uses the same one. The Account object is
		// returned even when addAccountExplicitly fails, but the syncable and automatic sync
		// settings are applied only when adding succeeds.
		Account newAccount =
				new Account("GurbaniSearcher", mAccountType);
		/*
		 * Add the account and account type, no password or user data
		 */
		boolean accountCreationResponse = accountManager.addAccountExplicitly(newAccount, null, null);
		if (accountCreationResponse) {
			/*
			 * If you don't set android:syncable="true" in
			 * in your <provider> element in the manifest,
			 * then call context.setIsSyncable(account, AUTHORITY, 1)
			 * here.
			 */
			ContentResolver.setIsSyncable(newAccount, "com.search.gurbani.provider.calendar", 1);
			ContentResolver.setIsSyncable(newAccount, "com.search.gurbani.provider.channels", 1);
			/*
			 * Turn on periodic syncing
			 */
			ContentResolver.setSyncAutomatically(newAccount, "com.search.gurbani.provider.calendar", true);
			ContentResolver.setSyncAutomatically(newAccount, "com.search.gurbani.provider.channels", true);
			// Turns on the device-wide automatic sync setting, not only the setting for this
			// account.
			ContentResolver.setMasterSyncAutomatically(true);
		}
		return newAccount;
	}

	/**
	 * Returns true when a database install or upgrade has been started; in that case
	 * dBInstallerObserver calls onPostInstall when it succeeds, so callers must not call it too.
	 * Returns false when nothing needs installing and the caller goes on itself.
	 */
	private boolean installDB(Version version, FirebaseRemoteConfigUtil firebaseRemoteConfigUtil) {
		if (DBInstallViewModel.isUpgradeDBRequired((GurbaniSearchApplication) getApplication(),
				version, firebaseRemoteConfigUtil)) {
			Log.i(TAG, "Upgrading/Installing the Sunder Gutka DB.");
			// Upgrade/Installation of the DB required //
			DBInstallViewModel dbInstallViewModel = new ViewModelProvider(
					this, DBInstallViewModelFactory.of(getApplication(), version)
			).get(DBInstallViewModel.class);
			// The observer is attached before installDB starts, so it sees STARTED and each later
			// stage.
			dbInstallViewModel.getDbIndexLiveData().observe(this, dBInstallerObserver);
			dbInstallViewModel.installDB();
			return true;
		} else {
			Log.i(TAG, "Sunder Gutka DB upgrade not required.");
			return false;
		}
	}

	/**
	 * Uses the activity-scoped LuceneIndexInstallViewModel; the ClientData built here travels with
	 * every result, so luceneIndexInstallerObserver knows whether to retry from the package and
	 * whether cancelling should throw.
	 */
	private void proceedWithInstallationIfReqd(LuceneIndexInstallViewModel.InstallLocation installLocation,
											   boolean isIgnoreCurrentIfAvailableOnCloud,
											   boolean noOperationOnCancel,
											   InstallSource installSource) throws MediaNotMountedException {
		Version version = mVersion;
		LuceneIndexInstallViewModel luceneIndexInstallViewModel = new ViewModelProvider(
				this
		).get(LuceneIndexInstallViewModel.class);

		luceneIndexInstallViewModel.getLuceneIndexLiveData(version, installSource, installLocation,
				new ClientData(isIgnoreCurrentIfAvailableOnCloud, noOperationOnCancel)).observe(this, luceneIndexInstallerObserver);
		luceneIndexInstallViewModel.installLuceneIndex();
	}

	/**
	 * Cancel runs onPostInstall with unchanged versions, then throws the cause unless it is a
	 * FirebaseException; a Firebase failure instead stamps last_check_time, which starts the mute
	 * window that init checks. Retry runs installDB again with a freshly built config util.
	 */
	private void handleDbError(Version version, Throwable result, String errorMsg) {
		Resources resources = getResources();
		String title = resources.getString(R.string.alert_title_installation_error);
		String cancelText = resources.getString(R.string.button_cancel);
		DialogInterface.OnClickListener cancelClickListener = (dialog, which) -> {
			final int storedVersionCode = this.mVersion.getAppStoredVersionCode();
			onPostInstall(storedVersionCode, storedVersionCode);
			if (!(result instanceof FirebaseException)) {
				throw new RuntimeException(result);
			} else {
				((GurbaniSearchApplication) getApplication()).getSharedPreferences().edit().
						putLong("last_check_time", System.currentTimeMillis()).apply();
			}
		};
		FirebaseRemoteConfigUtil firebaseRemoteConfigUtil =
				new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder()
						.setContext(this)
						.setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance())
						.build();
		String retryText = resources.getString(R.string.button_retry);
		// Retry re-enters installDB, which attaches the same observer again and restarts the
		// install only if an upgrade is still required.
		DialogInterface.OnClickListener retryClickListener = (dialog, which) -> installDB(version, firebaseRemoteConfigUtil);

		showAlert(title, errorMsg,
				cancelText, cancelClickListener,
				retryText, retryClickListener,
				null, null);
	}

	/**
	 * Cancel runs onPostInstall with unchanged versions and throws the cause unless
	 * isCancelInstallation is set. Retry reinstalls at the location read from the application, and
	 * the last button stores main memory first. Both pass false for retry via another source, so a
	 * repeated failure ends up back in this dialog.
	 */
	private void handleError(Throwable result, boolean isCancelInstallation,
							 InstallSource installSource, String errorMsg) {
		GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) getApplication();
		Resources resources = getResources();
		showAlert(/*title = */resources.getString(R.string.alert_title_installation_error),
				/*message = */errorMsg,
				/*first button = */resources.getString(R.string.button_cancel),
				/*listener = */(dialog, which) -> {
					final int storedVersionCode = this.mVersion.getAppStoredVersionCode();
					onPostInstall(storedVersionCode, storedVersionCode);
					if (!isCancelInstallation) {
						throw new RuntimeException(result);
					}
				},
				/*second button*/resources.getString(R.string.button_retry),
				/*listener = */(dialog, which) -> {
					proceedWithInstallationIfReqd(
							gurbaniSearchApplication.isIndexInMainMemory() ?
									InstallLocation.MAIN_MEMORY :
									InstallLocation.SDCARD, false,
							isCancelInstallation,
							installSource);
				},
				/*third button*/resources.getString(R.string.button_move_to_phone),
				/*listener = */(dialog, which) -> {
					persistIndexLocation(true);
					proceedWithInstallationIfReqd(
							InstallLocation.MAIN_MEMORY, false,
							isCancelInstallation,
							installSource);
				});
	}

	/**
	 * Request the calendar sync adapter to run now.
	 */
	private void requestCalendarSync(Account account) {
		// SYNC_EXTRAS_MANUAL marks the request as user-initiated, so it runs now instead of
		// waiting for the adapter's schedule.
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, "com.search.gurbani.provider.calendar", extras);
	}

	/**
	 * Request the channel sync adapter to run now.
	 */
	private void requestChannelSync(Account account) {
		// Same manual sync request as for the calendar, for the channels authority.
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, "com.search.gurbani.provider.channels", extras);
	}

	/**
	 * Shows a dialog that cannot be cancelled. The first pair becomes the negative button, the
	 * second the positive and the third the neutral, and a button is added only when both its text
	 * and its listener are non-null. The message sits in a TextView with LinkMovementMethod, so
	 * linkified spans in it can be tapped.
	 */
	private void showAlert(String title, CharSequence message,
						   String cancelText, DialogInterface.OnClickListener cancelClickListener,
						   String okText, DialogInterface.OnClickListener okClickListener,
						   String neutralText, DialogInterface.OnClickListener sdCardClickListener) {
		AlertDialog alertDialog = new AlertDialog(this) {
			@Override
			public boolean onSearchRequested() {
				return true;
			}
		};
		alertDialog.setTitle(title);
		final TextView message_view = new TextView(this);
		message_view.setText(message);
		message_view.setMovementMethod(LinkMovementMethod.getInstance());
		alertDialog.setView(message_view,
				/*left */10,
				/*top*/5,
				/*right*/10,
				/*bottom*/5);

		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		if (cancelText != null && cancelClickListener != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, cancelClickListener);
		}
		if (okText != null && okClickListener != null) {
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, okClickListener);
		}
		if (neutralText != null && sdCardClickListener != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, sdCardClickListener);
		}
		alertDialog.show();
	}

	/**
	 * Writes the resource value for main memory or SD card under the install-location key in the
	 * default shared preferences; apply saves it on a background thread.
	 */
	private void persistIndexLocation(boolean isMainMemory) {
		SharedPreferences sharedPreference = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String indexInstallPref = getResources().getString(
				R.string.key_settings_index_install_locations);
		String indexInstallPrefValMainMemory = getResources().getString(
				R.string.value_index_install_location_main_memory);
		String indexInstallPrefValSdCard = getResources().getString(
				R.string.value_index_install_location_sdcard);
		String indexInstallLocation = isMainMemory ? indexInstallPrefValMainMemory : indexInstallPrefValSdCard;
		SharedPreferences.Editor preferencesEditor = sharedPreference.edit();
		preferencesEditor.putString(indexInstallPref, indexInstallLocation);
		preferencesEditor.apply();
	}

	private void showProgressDialog(int id) {
		showProgressDialog(id, null);
	}

	/**
	 * Despite its parameter name, the bundle comes from the install observers rather than from a
	 * saved state. The install case reads the "message_key" entry, and the backup and restore
	 * cases read "message". Those two are always called through the one-argument overload with
	 * null, so they show their default text. An unknown id shows nothing.
	 */
	private void showProgressDialog(int id, Bundle savedInstanceState) {
		switch (id) {
			case DIALOG_PROGRESS_INSTALL: {
				final CharSequence defaultMsg = getResources().getText(R.string.installing);
				if (savedInstanceState != null) {
					CharSequence progressDialogMsg = savedInstanceState.getCharSequence("message_key", defaultMsg);
					mProgressDialogFrag = ProgressDialogFragment.showProgressDialog(
							getSupportFragmentManager(), progressDialogMsg);
				} else {
					mProgressDialogFrag = ProgressDialogFragment.showProgressDialog(
							getSupportFragmentManager(), defaultMsg);
				}
				break;
			}
			case DIALOG_PROGRESS_EXPORT_FAVORITES: {
				final CharSequence defaultMsg = getResources().getText(R.string.backingup_data);
				if (savedInstanceState != null) {
					CharSequence progressDialogMsg = savedInstanceState.getCharSequence("message", defaultMsg);
					mProgressDialogFrag = ProgressDialogFragment.showProgressDialog(
							getSupportFragmentManager(), progressDialogMsg);
				} else {
					mProgressDialogFrag = ProgressDialogFragment.showProgressDialog(
							getSupportFragmentManager(), defaultMsg);
				}
				break;
			}
			case DIALOG_PROGRESS_IMPORT_FAVORITES: {
				final CharSequence defaultMsg = getResources().getText(R.string.restoring_data);
				if (savedInstanceState != null) {
					CharSequence progressDialogMsg = savedInstanceState.getCharSequence("message", defaultMsg);
					mProgressDialogFrag = ProgressDialogFragment.showProgressDialog(
							getSupportFragmentManager(), progressDialogMsg);
				} else {
					mProgressDialogFrag = ProgressDialogFragment.showProgressDialog(
							getSupportFragmentManager(), defaultMsg);
				}
				break;
			}
			default:
				break;
		}
	}

	private void dismissProgressDialog(int id) {
		// remove any dialogs held by us //
		ProgressDialogFragment.dismissProgressDialog(getSupportFragmentManager());
		// Clearing the field makes later stage events skip setMessage until a new dialog is shown.
		mProgressDialogFrag = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewFlow viewFlow = findViewById(R.id.viewflow);
		// The ViewFlow is told about the change directly so it can lay out its pages again for the
		// new configuration.
		viewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the handler together with the activity; onPause below pauses it again.
		mPrivateHandler.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPrivateHandler.pause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops EventBus from delivering events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Clearing the weak reference drops the handler's link to this activity.
		mPrivateHandler.resetContext();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			final String permissions[],
			final int[] grantResults) {
		// Permission results are only passed to the superclass; this activity takes no action on
		// them.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * STARTED shows the install dialog, and each *_INDEX_INSTALLED stage changes its text. FAILED
	 * dismisses it and, if the ClientData asks for it after a cloud failure, retries from the
	 * package at the same location; otherwise it opens handleError with a message chosen by
	 * source. SUCCEEDED and NOT_REQUIRED stop observing and go on to the database step.
	 */
	Observer<LuceneIndexInstallViewModel.InstallResult<ClientData>> luceneIndexInstallerObserver =
			result -> {
				switch (result.getState()) {
					case STARTED: {
						Bundle progressDialogArguments = new Bundle();
						progressDialogArguments.putCharSequence("message_key",
								GurbaniMainActivity.this.getResources().getText(R.string.installing));
						showProgressDialog(GurbaniMainActivity.this.DIALOG_PROGRESS_INSTALL, progressDialogArguments);
						break;
					}
					case FAILED:
						dismissProgressDialog(DIALOG_PROGRESS_INSTALL);
						if (result.getThrowable() != null) {
							Log.e("GurbaniMAinActivity", "error in Lucene Index Installation, Initiating retry sequence: ", result.getThrowable());
							// Only a cloud failure with the retry flag switches to the package;
							// the noOperationOnCancel flag is carried over, so the user keeps the
							// same cancel behaviour.
							if (result.getClientData().isRetryOnErrorViaOtherSource() && InstallSource.CLOUD == result.getInstallSource()) {
								proceedWithInstallationIfReqd(result.getInstallLocation(), false,
										result.getClientData().isNoOperationOnCancel(), InstallSource.PACKAGE);
							} else {
								handleError(result.getThrowable(), result.getClientData().isNoOperationOnCancel(),
										result.getInstallSource(),
										GurbaniMainActivity.this.getResources().getString(InstallSource.CLOUD == result.getInstallSource() ?
												R.string.alert_message_installation_error : R.string.alert_message_media_not_mounted));
							}
						}
						break;
					case SGGS_INDEX_INSTALLED:
						if (mProgressDialogFrag != null) {
							mProgressDialogFrag.setMessage(GurbaniMainActivity.this.getResources().getText(R.string.finished_sggs));
						}
						break;
					case DASAMGRANTH_INDEX_INSTALLED:
						if (mProgressDialogFrag != null) {
							mProgressDialogFrag.setMessage(GurbaniMainActivity.this.getResources().getText(R.string.finished_dasam_granth));
						}
						break;
					case VAAR_INDEX_INSTALLED:
						if (mProgressDialogFrag != null) {
							mProgressDialogFrag.setMessage(GurbaniMainActivity.this.getResources().getText(R.string.finished_varran));
						}
						break;
					case KABIT_BHAINANDLALJI_INDEX_INSTALLED:
						if (mProgressDialogFrag != null) {
							mProgressDialogFrag.setMessage(GurbaniMainActivity.this.getResources().getText(R.string.finished_kabit));
						}
						break;
					case PROSE_BHAINANDLALJI_INDEX_INSTALLED:
						if (mProgressDialogFrag != null) {
							mProgressDialogFrag.setMessage(GurbaniMainActivity.this.getResources().getText(R.string.finished_prose));
						}
						break;
					case KOSH_INDEX_INSTALLED:
						if (mProgressDialogFrag != null) {
							mProgressDialogFrag.setMessage(GurbaniMainActivity.this.getResources().getText(R.string.finished_kosh));
						}
						break;
					case SUCCEEDED:
						dismissProgressDialog(DIALOG_PROGRESS_INSTALL);
						// continues with the not-required handling //
					case NOT_REQUIRED:
						// The live data is looked up again with the same version, source, location
						// and client data so that all of its observers owned by this activity can
						// be removed.
						new ViewModelProvider(this).get(LuceneIndexInstallViewModel.class)
								.getLuceneIndexLiveData(result.getVersion(),
										result.getInstallSource(), result.getInstallLocation(),
										result.getClientData()).removeObservers(this);
						FirebaseRemoteConfigUtil firebaseRemoteConfigUtil =
								new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder()
										.setContext(this)
										.setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance())
										.build();
						// When installDB starts an install, onPostInstall is left to
						// dBInstallerObserver. Otherwise the stored code is read before the
						// packaged version is saved, so onPostInstall gets the old and new codes;
						// stored 40 and packaged 42 differ and start pothi bani regeneration.
						if (!installDB(result.getVersion(), firebaseRemoteConfigUtil)) {
							// this should be done only after DB installation is completed. //
							final int storedVersionCode = result.getVersion().getAppStoredVersionCode();
							result.getVersion().savePackagedVersionInApplicationPreference(
									Version.VersionInfoType.APP_VERSION
							);
							onPostInstall(storedVersionCode, result.getVersion().getAppPackageVersionCode());
						}
						break;
				}
			};

	/**
	 * STARTED shows the install dialog with database text and each *_INSTALLING stage changes it.
	 * SUCCEEDED saves the packaged app version, stops observing and calls onPostInstall with the
	 * old and new codes. FAILED dismisses the dialog and opens handleDbError when a cause is
	 * present.
	 */
	Observer<DBInstallViewModel.DBInstallResult> dBInstallerObserver = result -> {
		switch (result.getState()) {
			case STARTED:
				Bundle progressDialogArguments = new Bundle();
				progressDialogArguments.putCharSequence("message_key",
						GurbaniMainActivity.this.getResources().getText(R.string.installing_db));
				showProgressDialog(GurbaniMainActivity.this.DIALOG_PROGRESS_INSTALL, progressDialogArguments);
				break;
			case SUCCEEDED:
				dismissProgressDialog(DIALOG_PROGRESS_INSTALL);
				// Must be read before savePackagedVersionInApplicationPreference overwrites it, or
				// onPostInstall would see equal codes and skip regeneration.
				final int storedVersionCode = result.getVersion().getAppStoredVersionCode();
				result.getVersion().savePackagedVersionInApplicationPreference(
						Version.VersionInfoType.APP_VERSION
				);
				new ViewModelProvider(this, DBInstallViewModelFactory.of(
						this.getApplication(), result.getVersion())).get(DBInstallViewModel.class)
						.getDbIndexLiveData().removeObservers(this);
				onPostInstall(storedVersionCode, result.getVersion().getAppPackageVersionCode());
				break;
			case FAILED:
				dismissProgressDialog(DIALOG_PROGRESS_INSTALL);
				if (result.getThrowable() != null) {
					Log.e("GurbaniMAinActivity", "error in dbInstallation, Initiating retry sequence: ", result.getThrowable());
					handleDbError(result.getVersion(), result.getThrowable(),
							GurbaniMainActivity.this.getResources().getString(R.string.alert_message_db_installation_error));
				}
			case CHANNELS_DB_INSTALLING:
				if (mProgressDialogFrag != null) {
					mProgressDialogFrag.setMessage(getResources().getText(R.string.installing_upgrading_channels_db));
				}
				break;
			case FAVORITES_DB_INSTALLING:
				if (mProgressDialogFrag != null) {
					mProgressDialogFrag.setMessage(getResources().getText(R.string.installing_upgrading_favorites));
				}
				break;
			case THEMES_DB_INSTALLING:
				if (mProgressDialogFrag != null) {
					mProgressDialogFrag.setMessage(getResources().getText(R.string.installing_upgrading_themes_db));
				}
				break;
			case LINE_BOOKMARK_DB_INSTALLING:
			case SEARCH_HISTORY_DB_INSTALLING:
				if (mProgressDialogFrag != null) {
					mProgressDialogFrag.setMessage(getResources().getText(R.string.installing_upgrading_line_bookmarks));
				}
				break;
			case SUNDER_GUTKA_DB_INSTALLING:
				if (mProgressDialogFrag != null) {
					mProgressDialogFrag.setMessage(getResources().getText(R.string.installing_upgrading_sunder_gutka_db));
				}
				break;
			case POTHI_DB_INSTALLING:
				if (mProgressDialogFrag != null) {
					mProgressDialogFrag.setMessage(getResources().getText(R.string.installing_upgrading_pothi_db));
				}
				break;
		}
	};

	/**
	 * Immutable pair of install options handed to the index view model and returned with every
	 * result, so luceneIndexInstallerObserver can decide on retry and cancel.
	 */
	private static class ClientData {
		private final boolean retryOnErrorViaOtherSource;
		private final boolean noOperationOnCancel;

		ClientData(boolean retryOnErrorViaOtherSource,
				   boolean noOperationOnCancel) {
			this.retryOnErrorViaOtherSource = retryOnErrorViaOtherSource;
			this.noOperationOnCancel = noOperationOnCancel;
		}

		/**
		 * @return in case of error while installing index from the cloud, retry the operation via the package
		 */
		boolean isRetryOnErrorViaOtherSource() {
			return retryOnErrorViaOtherSource;
		}

		/**
		 * @return what to do on cancel of the installation operation
		 */
		boolean isNoOperationOnCancel() {
			return noOperationOnCancel;
		}
	}

	/**
	 * The context passed in must be the GurbaniSearchApplication, because it is cast to that
	 * class. It reads the pothi database, lists every custom compiled bani from
	 * pothi_shabads_view, and hands them to PothiBani.regenerateBanis; it is called from the
	 * background thread started in onPostInstall.
	 */
	final Consumer<Context> triggerRegeneration = applicationContext -> {
		GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) applicationContext;
		PothiDatabaseHelper pothiDBSQLiteHelper = gurbaniSearchApplication.getPothiDBSQLHelper();
		GurbaniSearcherSQLiteDatabase pothiListDatabase =
				pothiDBSQLiteHelper.getGurbaniSearcherSQLiteDatabase(pothiDBSQLiteHelper.getReadableDatabase());
		PothiBani.regenerateBanis(
				applicationContext,
				pothiListDatabase,
				new CompiledBaniDatabaseManager(applicationContext)
						.getPothiCompiledBaniList(pothiListDatabase,
								"pothi_shabads_view",
								CompiledBaniDatabaseManager.PothiCompiledBaniType.ALL_CUSTOM_BANIS));
	};

	private void updateStaleSharedPreferences(int storedVersionCode,
											  int appVersion) {
		// Runs only when the stored code is -1 and lower than the app version; it then removes the
		// entry stored under the theme settings key, so that setting falls back to its default.
		if (storedVersionCode < appVersion &&
				storedVersionCode == -1) {
			SharedPreferences preferences =
					getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), 0);
			String bhagatBaniOrderKey = getResources().getString(R.string.key_settings_appearance_theme);
			preferences.edit().remove(bhagatBaniOrderKey).apply();
		}
	}

	/**
	 * Restore is done in two steps: this overload loads the file's metadata through a view model
	 * keyed "fetch_restore_meta", and on success opens the options dialog built from it. Observers
	 * are removed after success or error, so a later restore does not trigger this one's callbacks
	 * again.
	 */
	private void doRestoreWithOptions(Uri restoreFileUri) {
		BackupRestoreLiveData fetchRestoreMetaLiveData = new ViewModelProvider(this).get("fetch_restore_meta", BackupRestoreViewModel.class).
				getBackupRestoreLiveData(restoreFileUri);
		fetchRestoreMetaLiveData.observe(this, result -> {
			switch (result.getState()) {
				case STARTED:
					// Returning here keeps the observer attached, so it still receives the later
					// SUCCEEDED or ERROR.
					showProgressDialog(DIALOG_PROGRESS_IMPORT_FAVORITES);
					return;
				case SUCCEEDED:
					dismissProgressDialog(DIALOG_PROGRESS_IMPORT_FAVORITES);
					// prepare a dialog to show the user what data can be read from the restore file. //
					// based on user selection restore the required data. //
					doRestoreWithOptions(restoreFileUri, result.getRestoreMeta());
					fetchRestoreMetaLiveData.removeObservers(this);
					break;
				case ERROR:
					dismissProgressDialog(DIALOG_PROGRESS_IMPORT_FAVORITES);
					Toast.makeText(this, "Import unsuccessful", Toast.LENGTH_LONG).show();
					fetchRestoreMetaLiveData.removeObservers(this);
					break;
			}
		});
	}

	/**
	 * Lists only the kinds of data the file contains, all checked, each paired with its flag bits;
	 * Preferences carries 80, which is 16 | 64, and appears when either preference kind is
	 * present. With favorites and themes only, the values are [1, 32], so the mask starts at 33
	 * and unchecking Themes leaves 1.
	 */
	private void doRestoreWithOptions(Uri restoreFileUri, DataRestoreFromXML.RestoreMeta restoreMeta) {
		List<CharSequence> entries = new ArrayList<>(6);
		List<Boolean> flags = new ArrayList<>(6);
		List<Long> flagValues = new ArrayList<>(6);
		if (restoreMeta.isFavoritesDbAvailable) {
			entries.add("Favorites");
			flags.add(true);
			flagValues.add(1L);
		}
		if (restoreMeta.isLineBookmarkDbAvailable) {
			entries.add("Bookmark");
			flags.add(true);
			flagValues.add(8L);
		}
		if (restoreMeta.isSehajPaathDbAvailable) {
			entries.add("Sehaj Paaths");
			flags.add(true);
			flagValues.add(128L);
		}
		if (restoreMeta.isPothiDbAvailable) {
			entries.add("Pothi Banis");
			flags.add(true);
			flagValues.add(2L);
		}
		if (restoreMeta.isThemeDataAvailable) {
			entries.add("Themes");
			flags.add(true);
			flagValues.add(32L);
		}
		if (restoreMeta.isSharedPrefAvailable || restoreMeta.isBaniOrderAndVisibilityDataAvailable) {
			entries.add("Preferences");
			flags.add(true);
			flagValues.add(80L);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_menu_import_favorites);
		builder.setTitle("Restore Data");
		boolean[] checkedItems = toPrimitiveBooleanArray(flags);
		long[] values = toPrimitiveLongArray(flagValues);
		// MutableLong lets the dialog lambdas change the mask, which a plain local long cannot be
		// in a lambda.
		MutableLong flagIndicator = new MutableLong(getFlagFromCheckedArray(checkedItems, values));
		builder.setMultiChoiceItems(
				/*items=*/entries.toArray(new CharSequence[0]),
				/*checkedItems=*/checkedItems,
				/*listener=*/(dialog, which, isChecked) -> {
					// Setting ORs in the item's bits and clearing ANDs with their complement, so
					// an item worth several bits turns all of them on or off together.
					if (isChecked) {
						// If the user checked the item, add it to the selected items
						flagIndicator.value |= values[which];
					} else {
						// Else, if the item is already in the array, remove it
						long flag = values[which];
						flagIndicator.value = flagIndicator.value & ~flag;
					}
				});
		builder.setCancelable(true);
		// A mask of 0, meaning every item is unchecked, closes the dialog without restoring
		// anything.
		builder.setPositiveButton(getResources().getString(R.string.button_ok), (dialog, which) -> {
			if (flagIndicator.value != 0) {
				doRestore(restoreFileUri, flagIndicator.value);
			}
		});
		// A file with no known data never shows the dialog; the user sees only a toast.
		if (entries.size() > 0) {
			AlertDialog notificationDlg = builder.create();
			notificationDlg.show();
		} else {
			com.search.gurbani.views.Toast.show(this, null, "No Data To Restore", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Unboxes element by element; every element must be non-null, which holds here because only
	 * literal true values are added.
	 */
	private boolean[] toPrimitiveBooleanArray(List<Boolean> list) {
		boolean[] flags = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			flags[i] = list.get(i);
		}
		return flags;
	}

	/**
	 * Unboxes element by element in the same way for the flag values.
	 */
	private long[] toPrimitiveLongArray(List<Long> list) {
		long[] flags = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			flags[i] = list.get(i);
		}
		return flags;
	}

	/**
	 * The view model key "Restore" differs from "Backup" and "fetch_restore_meta", so each
	 * operation gets its own BackupRestoreViewModel; false selects the restore direction, while
	 * doBackup passes true.
	 */
	private void doRestore(Uri restoreFileUri, long flags) {
		BackupRestoreLiveData backupRestoreLiveData =
				new ViewModelProvider(this).get("Restore", BackupRestoreViewModel.class).
						getBackupRestoreLiveData(false, restoreFileUri, flags);
		backupRestoreLiveData.observe(this, result -> {
			switch (result.getState()) {
				case STARTED:
					showProgressDialog(DIALOG_PROGRESS_IMPORT_FAVORITES);
					return;
				case SUCCEEDED:
					dismissProgressDialog(DIALOG_PROGRESS_IMPORT_FAVORITES);
					backupRestoreLiveData.removeObservers(this);
					break;
				case ERROR:
					dismissProgressDialog(DIALOG_PROGRESS_IMPORT_FAVORITES);
					Toast.makeText(this, "Import unsuccessful", Toast.LENGTH_LONG).show();
					Log.d(TAG, "Import unsuccessful", result.getThrowable());
					backupRestoreLiveData.removeObservers(this);
					break;
			}
		});
	}

	/**
	 * Offers five fixed items, the first four checked. Bookmark carries 8 | 128 and Preferences 16
	 * | 64, so the starting mask is 1 | 136 | 2 | 32 = 171. Checking Preferences adds 80, giving
	 * 251, the full set of bits that onPostInstall restores from a shared file.
	 */
	private void doBackupWithOptions(Uri backupFileNameUri) {
		CharSequence[] items = {
				"Favorites",
				"Bookmark",
				"Pothi Banis",
				"Themes",
				"Preferences"
		};
		boolean[] checkedItems = {true, true, true, true, false};
		long[] values = {1, 8 | 128, 2, 32, 16 | 64};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_menu_export_favorites);
		builder.setTitle("Backup Data");
		MutableLong flagIndicator = new MutableLong(getFlagFromCheckedArray(checkedItems, values));
		builder.setMultiChoiceItems(
				/*items=*/items,
				/*checkedItems=*/checkedItems,
				/*listener=*/(dialog, which, isChecked) -> {
					// Clearing Bookmark removes 136 at once, dropping bits 8 and 128 together.
					if (isChecked) {
						// If the user checked the item, add it to the selected items
						flagIndicator.value |= values[which];
					} else {
						// Else, if the item is already in the array, remove it
						long flag = values[which];
						flagIndicator.value = flagIndicator.value & ~flag;
					}
				});
		builder.setCancelable(true);
		// As in restore, a mask of 0 closes the dialog without starting a backup.
		builder.setPositiveButton(getResources().getString(R.string.button_ok), (dialog, which) -> {
			if (flagIndicator.value != 0) {
				doBackup(backupFileNameUri, flagIndicator.value);
			}
		});
		AlertDialog notificationDlg = builder.create();
		notificationDlg.show();

	}

	/**
	 * ORs together the values of the checked positions; values must be at least as long as
	 * checkedItems. For example {true, false, true} with {1, 8, 2} gives 3.
	 */
	private long getFlagFromCheckedArray(boolean[] checkedItems, long[] values) {
		long flagIndicator = 0;
		for (int i = 0; i < checkedItems.length; ++i) {
			if (checkedItems[i]) {
				flagIndicator |= values[i];
			}
		}
		return flagIndicator;
	}

	/**
	 * STARTED keeps the observer attached; SUCCEEDED and ERROR both dismiss the dialog and stop
	 * observing, and unlike restore, an error shows no toast.
	 */
	private void doBackup(Uri backupFileNameUri, long flags) {
		BackupRestoreLiveData backupRestoreLiveData =
				new ViewModelProvider(this).get("Backup", BackupRestoreViewModel.class).
						getBackupRestoreLiveData(true, backupFileNameUri, flags);
		backupRestoreLiveData.observe(this, result -> {
			switch (result.getState()) {
				case STARTED:
					showProgressDialog(DIALOG_PROGRESS_EXPORT_FAVORITES);
					return;
				case SUCCEEDED:
				case ERROR:
					dismissProgressDialog(DIALOG_PROGRESS_EXPORT_FAVORITES);
					backupRestoreLiveData.removeObservers(this);
					break;
			}
		});
	}

	/**
	 * Only the result of the update flow is handled, and only by logging; a failed or cancelled
	 * update is not retried here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles update flow failure. When a request to IMMEDIATE's update method returns the resulting
		// code Activity.RESULT_CANCELED this may mean that the user canceled the flow or that an error occurred
		// that prevented the successful completion of the flow.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_UPGRADE_APPLICATION:
					Log.i(TAG, "Update flow succeed! Result code: " + resultCode);
					break;
				default:
					break;
			}
		} else {
			if (REQUEST_UPGRADE_APPLICATION == requestCode) {
				Log.w(TAG, "Update flow failed! Result code: " + resultCode);
			}
		}
	}

	/**
	 * The predicate tests for a REGENERATING event; the first action defers the work to a listener
	 * that fires on FINISHED and then unregisters itself, and the second runs the work at once. In
	 * both, setRegenerating brackets the work in a finally block so the flag is cleared even when
	 * regeneration throws, and any error is swallowed.
	 */
	private void regenOutOfSyncPothiBanis() {
		final Context applicationContext = getApplicationContext();
		try {
			RegenerationManager regenerationManager = RegenerationManager.of(RegenerationManager.RegenerationSource.POTHI_BANI);
			regenerationManager.conditionalAtomicExecute(
					regenerationEvent -> RegenerationManager.RegenerationEvent.REGENERATING == regenerationEvent,
					() -> regenerationManager.registerRegenerationEventListener(new RegenerationManager.RegenerationEventListener() {
						@Override
						public void onRegenerationEvent(RegenerationManager.RegenerationEvent regenerationEvent) {
							try {
								regenerationManager.setRegenerating(true);
								triggerRegeneration.accept(applicationContext);
							} finally {
								regenerationManager.unregisterRegenerationEventListener(this);
								regenerationManager.setRegenerating(false);
							}
						}
					}, RegenerationManager.RegenerationEvent.FINISHED),
					() -> {
						try {
							regenerationManager.setRegenerating(true);
							triggerRegeneration.accept(applicationContext);
						} finally {
							regenerationManager.setRegenerating(false);
						}
					});
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Runs after all installs. It restores a shared backup file if the activity was opened with
	 * one, regenerates pothi banis and cleans old preferences when the version changed, and then
	 * starts imports of radio channel and calendar data that are newer in the package than on the
	 * device, requesting a sync when nothing needs importing.
	 */
	private void onPostInstall(int storedVersionCode, int appVersion) {
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			String type = intent.getType();
			Uri uri = intent.getData();
			if (uri != null) {
				// A shared file with the octet-stream type, or a file: URI converted to a
				// DocumentFile URI, is restored with 251, the OR of the bits 1, 2, 8, 16, 32, 64
				// and 128 that the backup and restore dialogs offer.
				if ("application/octet-stream".equals(type)) {
					// Handle cases where the intent is sent through share //
					doRestore(uri, 251L);
				} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
					// Handle cases where the intent is built by copying file link //
					String path = uri.getPath();
					if (path != null) {
						uri = DocumentFile.fromFile(new File(path)).getUri();
						doRestore(uri, 251L);
					}
				}
			}
		}
		// migrate all pothi banis if required //
		// only run the regeneration if version has actually changed. //
		if (storedVersionCode != appVersion) {
			// Regeneration runs on its own thread so the database work stays off the main thread.
			new Thread(
					this::regenOutOfSyncPothiBanis
			).start();
			// update stale shared preferences if any reqd //
			updateStaleSharedPreferences(storedVersionCode,
					appVersion);
		}
		// Create the dummy account
		final Account account = createSyncAccount(getApplicationContext());
		// When an import finishes, it saves the packaged version for each asset it imported, marks
		// the authority syncable again and requests a sync. Calendar assets update the Nanakshahi
		// or Sikhi calendar version and the channels asset updates the radio channels version.
		AsyncExecutorServiceHelper dbAsyncExecutorHelper = new AsyncExecutorServiceHelper(getApplicationContext()) {
			@Override
			protected void onImportComplete(int token, int res, Context appContext, String[] jantriAssetPaths, Throwable t) {
				super.onImportComplete(token, res, appContext, jantriAssetPaths, t);
				if (mCalendarImportToken == token) {
					for (String jantriAssetPath : jantriAssetPaths) {
						if (jantriAssetPath.contentEquals(Constants.SGPC_NANAKSHAI_JANTRI_ICS.getValue())) {
							mVersion.savePackagedVersionInApplicationPreference(
									Version.VersionInfoType.NANAKSHAI_CALENDAR
							);
						}
						if (jantriAssetPath.contentEquals(Constants.SIKHI_JANTRI_ICS.getValue())) {
							mVersion.savePackagedVersionInApplicationPreference(
									Version.VersionInfoType.SIKHI_CALENDAR
							);
						}
					}
					// re-enable syncing now that the import has finished //
					ContentResolver.setIsSyncable(account, "com.search.gurbani.provider.calendar", 1);
					requestCalendarSync(account);
				} else if (mChannelImportToken == token) {
					if (jantriAssetPaths != null) {
						for (String jantriAssetPath : jantriAssetPaths) {
							if (jantriAssetPath.contentEquals(Constants.RADIO_CHANNELS_XML.getValue())) {
								mVersion.savePackagedVersionInApplicationPreference(
										Version.VersionInfoType.RADIO_CHANNELS_DATA
								);
							}
						}
					}
					// re-enable syncing now that the import has finished //
					ContentResolver.setIsSyncable(account, "com.search.gurbani.provider.channels", 1);
					requestChannelSync(account);
				}
			}
		};
		// Tokens are taken before either import starts, so onImportComplete can compare against
		// them even if an import finishes right away.
		mChannelImportToken = dbAsyncExecutorHelper.getNextToken();
		if (mVersion.isPackagedVersionGreaterThanAppStoredVersion(
				Version.VersionInfoType.RADIO_CHANNELS_DATA
		)) {
			// setIsSyncable to false before starting syncing so that when one fiddles with theirs phones objects wont be created by the sync adapter triggered by the app.
			ContentResolver.setIsSyncable(account, "com.search.gurbani.provider.channels", 0);
			dbAsyncExecutorHelper.startRadioChannelImport(mChannelImportToken,
					Constants.RADIO_CHANNELS_XML.getValue());
		} else {
			requestChannelSync(account);
		}
		mCalendarImportToken = dbAsyncExecutorHelper.getNextToken();
		// These five lists are index-aligned: entry i of each describes the same calendar, and
		// they are turned into parallel arrays for startCalendarImport.
		ArrayList<String> jantriAssetPaths = new ArrayList<>(2);
		ArrayList<String> jantriNames = new ArrayList<>(2);
		ArrayList<String> zoneIds = new ArrayList<>(2);
		ArrayList<String> colors = new ArrayList<>(2);
		ArrayList<Boolean> reminders = new ArrayList<>(2);
		if (mVersion.isPackagedVersionGreaterThanAppStoredVersion(
				Version.VersionInfoType.NANAKSHAI_CALENDAR
		)) {
			jantriAssetPaths.add(Constants.SGPC_NANAKSHAI_JANTRI_ICS.getValue());
			jantriNames.add(Constants.SGPC_JANTRI_CAL_NAME.getValue());
			zoneIds.add("Asia/Calcutta");
			colors.add("#ab9176");
			reminders.add(true);
		}
		if (mVersion.isPackagedVersionGreaterThanAppStoredVersion(
				Version.VersionInfoType.SIKHI_CALENDAR
		)) {
			jantriAssetPaths.add(Constants.SIKHI_JANTRI_ICS.getValue());
			jantriNames.add(Constants.SIKH_JANTRI_CAL_NAME.getValue());
			zoneIds.add("America/New_York");
			colors.add("#9B5106");
			reminders.add(false);
		}
		// If neither calendar is newer in the package, no import runs and only a sync is
		// requested.
		if (jantriAssetPaths.size() > 0) {
			// setIsSyncable to false before starting syncing so that when one fiddles with theirs phones objects wont be created by the sync adapter triggered by the app.
			ContentResolver.setIsSyncable(account, "com.search.gurbani.provider.calendar", 0);
			dbAsyncExecutorHelper.startCalendarImport(mCalendarImportToken,
					jantriNames.toArray(new String[]{}),
					jantriAssetPaths.toArray(new String[]{}),
					zoneIds.toArray(new String[]{}),
					colors.toArray(new String[]{}),
					reminders.toArray(new Boolean[]{}));
		} else {
			requestCalendarSync(account);
		}
	}

	/**
	 * Holds the activity only through a WeakReference, which onDestroy clears; it answers true to
	 * storeMessage for every message and does nothing in processMessage.
	 */
	static class MyHandler extends PauseHandler {

		private final WeakReference<GurbaniMainActivity> mContext;

		MyHandler(GurbaniMainActivity bma) {
			mContext = new WeakReference<>(bma);
		}

		void resetContext() {
			mContext.clear();
		}

		@Override
		protected void processMessage(Message msg) {
		}

		@Override
		protected boolean storeMessage(Message message) {
			return true;
		}
	}
}
