/*
 * Serves as the process-wide Android Application: at start-up it sets up crash reporting, ical4j
 * properties, Firebase and remote-config defaults, theme broadcasts and the saved search history,
 * and other code reaches it through getApplication(). Settings are read lazily from
 * SharedPreferences into nullable fields, and onSharedPreferenceChanged nulls those fields so the
 * next getter rereads them. Lucene index directories, SQLite helpers and cache pools open on first
 * request and stay in fields, and onTerminate closes the directories and helpers. Search history
 * is a bounded in-memory queue that background tasks sharing one lock mirror to SQLite. A separate
 * preference file holds free-subscription data and the exact-alarm notification backoff.
 */
package com.search.gurbani.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.core.os.HandlerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.veltelin.MediaNotMountedException;
import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.IEntity;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.SearchMode;
import com.search.gurbani.Version;
import com.search.gurbani.cache.BitmapCachePool;
import com.search.gurbani.cache.CachePool;
import com.search.gurbani.cache.DisplayableCacheableCachePool;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.compatibility.BackwardsCompatibility.ExternalStorageType;
import com.search.gurbani.database.ChannelDatabaseHelper;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.LineBookmarkDatabaseHelper;
import com.search.gurbani.database.PothiDatabaseHelper;
import com.search.gurbani.database.SearchHistoryDatabaseHelper;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.database.ThemeDatabaseHelper;
import com.search.gurbani.database.calendar.CalendarDatabaseHelper;
import com.search.gurbani.drawable.RecyclingBitmapDrawable;
import com.search.gurbani.format.FormattedLine.LineMeta;
import com.search.gurbani.format.FormattedPage;
import com.search.gurbani.license.api.Feature;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.KoshWord;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.Page;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.search.GurbaniSearchUtil.QueryFormat;
import com.search.gurbani.lucene.search.LuceneSearch.CompositeDirectory;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.service.AlertReceiver;
import com.search.gurbani.ui.fragments.subscription.FreeSubscriptionDetails;
import com.search.gurbani.ui.fragments.subscription.FreeSubscriptionRequestDetails;
import com.search.gurbani.util.AndroidUUID;
import com.search.gurbani.util.Diagnostics;
import com.search.gurbani.util.FirebaseRemoteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import net.fortuna.ical4j.util.ResourceLoader;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfiguration;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.config.MailSenderConfiguration;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.NativeFSLockFactory;
import org.apache.lucene.store.RAMDirectory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSharedPreferenceChangeListener so that one callback can drop cached setting values
 * when their keys change. onCreate registers it on both the default preference file and the
 * secured one.
 */
public class GurbaniSearchApplication extends MultiDexApplication implements OnSharedPreferenceChangeListener{

	/**
	 * Set as the last step of onCreate. It is volatile so that a thread other than the one that
	 * ran onCreate sees the finished instance rather than a stale null.
	 */
	private static volatile 
    GurbaniSearchApplication mApplication;

	/**
	 * Main-thread handler used by runOnUiThread. The static block tries an asynchronous handler
	 * from HandlerCompat first and falls back to a plain Handler on the main looper if creating it
	 * throws.
	 */
	private static Handler mHandler = null;
	static {
		try {
			mHandler =  HandlerCompat.createAsync(Looper.getMainLooper());
		}catch(Exception e) {
			mHandler = new Handler(Looper.getMainLooper());
		}
	}
    /**
     * On the main thread the task runs inline and is finished before this returns. From any other
     * thread the task is only posted, so it runs later on the main thread and the caller does not
     * wait for it.
     */
    public static void runOnUiThread(Runnable runnable) {
	        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	            runnable.run();
	        } else {
	            mHandler.post(runnable);
	        }
    }
    
    /**
     * ACRA is configured here, before onCreate runs, so a crash during onCreate is already
     * captured. Reports are mailed as a file after a dialog asks the user for a comment, and they
     * are not also passed to the Android framework's own crash handling.
     */
    @Override
    protected void attachBaseContext(Context base){
    super.attachBaseContext(base);
    
    MailSenderConfigurationBuilder mailSenderConfigBuild = new MailSenderConfigurationBuilder();
    
	MailSenderConfiguration mailSender = mailSenderConfigBuild.withMailTo("crash.reports@support.example")
			.withReportAsFile(true)
			.withSubject("Gurbani Searcher " + Diagnostics.getApplicationVersionString(base) + " - Crash Report!")
			.build();
    
    // The dialog title, text and comment prompt come from string resources. The comment the user
    // types is carried by the USER_COMMENT report field listed below.
    DialogConfiguration dialog = new DialogConfigurationBuilder()
    										.withText(getResources().getString(R.string.crash_dialog_text))
			                                .withTitle(getResources().getString(R.string.crash_dialog_title))
			                                .withCommentPrompt(getResources().getString(R.string.crash_dialog_comment_prompt))
			                             .build();
    
    // Reports use the key-value text format and hold only the listed fields: the user comment,
    // memory sizes, installation id, device and display details, thread details, stack trace and
    // logcat. BuildConfig supplies the build information.
    ACRA.init(this, new CoreConfigurationBuilder()
    									.withAlsoReportToAndroidFramework(false)
    									.withBuildConfigClass(BuildConfig.class)
    									.withReportFormat(StringFormat.KEY_VALUE_LIST)
    									.withReportContent(ReportField.USER_COMMENT, ReportField.AVAILABLE_MEM_SIZE, ReportField.TOTAL_MEM_SIZE, ReportField.INSTALLATION_ID, ReportField.ANDROID_VERSION, ReportField.APP_VERSION_NAME, ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.SETTINGS_SYSTEM, ReportField.DISPLAY, ReportField.THREAD_DETAILS, ReportField.STACK_TRACE, ReportField.LOGCAT)
                    					.withReportSendSuccessToast(getResources().getString(R.string.crash_dialog_ok_toast))
                                        .withPluginConfigurations(mailSender, dialog)
                             .build());
    }
    

    @Override
    public void onCreate() {
		// ACRA sends reports from a separate process that also creates this Application. Returning
		// here skips all the start-up work below, including setting mApplication, so
		// getApplication() would throw in that process.
		if(ACRA.isACRASenderServiceProcess()) {
			return;
		}
		
		// Load the ical4j settings as system properties
		try {
			// Copies every entry of the ical4j properties resource into system properties before
			// any other ical4j use. Any Throwable, such as a missing resource making load fail,
			// switches to the relaxed settings in the catch block instead.
			InputStream input = ResourceLoader.getResourceAsStream(Constants.ICAL4J_PROPERTIES_FILE.getValue());
			Properties icalProps = new Properties();
			icalProps.load(input);
			Enumeration<?> propnames = icalProps.propertyNames();
			while(propnames.hasMoreElements()) {
				String name = (String)propnames.nextElement();
				System.setProperty(name, icalProps.getProperty(name));
			}
		}catch(Throwable ex) {
			// Fall back to relaxed ical4j defaults
			System.setProperty("ical4j.validation.relaxed", "true");
			System.setProperty("ical4j.parsing.relaxed", "true");
			System.setProperty("ical4j.unfolding.relaxed", "true");
			System.setProperty("net.fortuna.ical4j.timezone.cache.impl", "net.fortuna.ical4j.util.MapTimeZoneCache");
		}
		
        // The system properties above are already set when the base Application start-up runs.
        super.onCreate();
        
        // The connectivity network monitor is registered only from API 24 (Nougat) on. Older
        // releases get no registration here.
        if(BackwardsCompatibility.isNougatOrLater()) {
        	ConnectivityReceiver.registerConnectivityNetworkMonitorForAPI24AndUp(this);
        }
        
		// Forces the alert receiver component into the enabled state on every start, without
		// killing the app, so it is enabled even if it was disabled earlier.
		ComponentName receiver = new ComponentName(this, AlertReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        
		// Both preference files report changes to this object's onSharedPreferenceChanged. The
		// secured file holds the free-subscription keys that the callback watches.
		mPrefs = getSharedPreferences();
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		
		mSecuredSharedPreferences = getSharedPreferences("gurbani_searcher_secured_prefs", Context.MODE_PRIVATE);
		mSecuredSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
		// Theme database changes arrive as local broadcasts that carry the theme id. A missing id
		// extra reads as -1. The receiver below keeps the cached Theme and the stored theme
		// preference in step with these changes.
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				long themeId = intent.getLongExtra("com.search.gurbani.database.themeIdKey", -1);
				
				if(action != null) {
					// An update to the theme currently in use drops the cached Theme and every
					// cache pool, so the next getAppearanceTheme() rebuilds the theme from the
					// database. Updates to any other theme are ignored.
					if("com.search.gurbani.database.themeUpdatedFilter".contentEquals(action)) {
						if(mCurrentTheme != null && mCurrentTheme.mThemeId == themeId) {
							mCurrentTheme = null;
							clearCache();
						} 
					}else if("com.search.gurbani.database.themeDeletedFilter".contentEquals(action)) {
						// When the deleted theme is the one in use, the stored theme preference is
						// reset to the default. Writing that preference also fires
						// onSharedPreferenceChanged, which nulls the theme and clears the drawing
						// caches once more.
						if(mCurrentTheme != null && mCurrentTheme.mThemeId == themeId) {
							mCurrentTheme = null;
							
							String keyAppearanceTheme = getResources().getString(R.string.key_settings_appearance_theme);
							String defVal = getResources().getString(R.string.default_value_settings_theme);
							mPrefs.edit().putString(keyAppearanceTheme, defVal).apply();
							clearCache();
						}else {
							// When a different theme is deleted, the preference is still reset if
							// it names that theme, so it does not keep pointing at a removed id.
							// For example, stored "7" with deleted id 7 is reset. parseInt throws
							// if the stored value is not a number.
							String keyAppearanceTheme = getResources().getString(R.string.key_settings_appearance_theme);
							String defVal = getResources().getString(R.string.default_value_settings_theme);
							if(Integer.parseInt(mPrefs.getString(keyAppearanceTheme, defVal)) == themeId) {
								mPrefs.edit().putString(keyAppearanceTheme, defVal).apply();
							}
						}
					}
				}
			}
		};
		// The same receiver is registered twice, once for each action, each time with its own
		// single-action filter.
		IntentFilter intentFilter = new IntentFilter("com.search.gurbani.database.themeUpdatedFilter");
		mBroadcastManager.registerReceiver(themeChangeReceiver, intentFilter);
		
		intentFilter = new IntentFilter("com.search.gurbani.database.themeDeletedFilter");
		mBroadcastManager.registerReceiver(themeChangeReceiver, intentFilter);
		
		// Replays the stored history rows into the in-memory queue. Passing false stops add() from
		// writing each entry back to the table it was just read from. Each add appends at the
		// newest end, so the last row in the list ends up newest, and only the last 20 stay in
		// memory.
		SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager dbManager = new SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager();
		SQLiteDatabase db = getSearchHistoryDatabaseHelper().getReadableDatabase();
		List<String> searchHistorylist = dbManager.getSearchHistory(db);
		for(String historyEntry: searchHistorylist) {
			QueueEntityData<AbstractSearchableTranslatableLine> entry = mSearchHistory.getQueueEntryFromJSONString(historyEntry);
			mSearchHistory.add(entry.e, entry.meta, false);
		}
		
		// From Android 9, WebView data directories must differ between processes of one app. Each
		// process therefore uses its own name as the suffix, with ':' changed to '-', so a process
		// named app:remote gets the suffix app-remote.
		if(BackwardsCompatibility.isPieOrLater()) {
			String processName = GurbaniSearchApplication.getProcessName(this);
			if(processName != null) {
				WebView.setDataDirectorySuffix(processName.replace(':', '-'));
			}
		}

		// Firebase is initialised explicitly. An anonymous sign-in is then started, and the code
		// does not wait for its result.
		FirebaseApp.initializeApp(this);
		FirebaseAuth.getInstance().signInAnonymously();

		// Cached remote values younger than 60 * 60 * 12 = 43200 seconds are reused instead of
		// being fetched again. Both the settings and the defaults below are applied
		// asynchronously.
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings firebaseRemoteConfigSettings =
				new FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(60 * 60 * 12) // fetch every 12 hours
						.build();
		firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
		Map<String, Object> defaults = new HashMap<>();
		// Per-device keys are built from the app's generated device id. '<id>_ads' defaults to
		// true and '<id>_subscription' defaults to false, and hasSubscription() later reads the
		// second one.
		String deviceId = new AndroidUUID().getAndGenerateIfRequiredUUID(this);
		defaults.put(deviceId + "_ads", true);
		defaults.put(deviceId + "_subscription", false);
		// These version defaults hold until a remote-config fetch supplies values for the same
		// keys.
		defaults.put(Version.NANAKSHAI_CALENDAR_VERSION_KEY, 1.94f);
		defaults.put(Version.SIKHI_CALENDAR_VERSION_KEY, 1.1f);
		defaults.put(Version.RADIO_CHANNELS_DATA_VERSION_KEY, 2.27f);
		defaults.put(Version.SGGS_INDEX_VERSION_KEY, 2.46f);
		defaults.put(Version.VAAR_INDEX_VERSION_KEY, 1.8f);
		defaults.put(Version.DASAM_GRANTH_INDEX_VERSION_KEY, 2.56f);
		defaults.put(Version.KABIT_BHAI_GURDAS_JI_INDEX_VERSION_KEY, 1.2f);
		defaults.put(Version.PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION_KEY, 1.4f);
		defaults.put(Version.KOSH_INDEX_VERSION_KEY, 1.0f);
		defaults.put(Version.SUNDER_GUTKA_BANIS_VERSION_KEY, 1.7f);
		defaults.put(Version.AMRIT_KIRTAN_INDEX_VERSION_KEY, 1.0f);
		// The two update-check keys read by the main activity default to true and 150L.
		defaults.put(GurbaniMainActivity.CHECK_UPDATE_KEY, true);
		defaults.put(GurbaniMainActivity.CHECK_UPDATE_STALENESS_DAYS_KEY, 150L);
		firebaseRemoteConfig.setDefaultsAsync(defaults);
		
		// Published only after all the set-up above, so getApplication() keeps throwing until
		// onCreate has finished.
		mApplication = this;
	}

    /**
     * Fails fast with a RuntimeException instead of returning null. This happens before onCreate
     * completes, and in the ACRA sender process, where mApplication is never set.
     */
    public static
    GurbaniSearchApplication getApplication() {
    	if(mApplication == null) {
    		throw new RuntimeException("Application not yet initialised.");
    	}
    	return mApplication;
    }

	public LocalBroadcastManager getLocalBroadcastManager() {
		return mBroadcastManager;
	}

	/**
	 * Opens each index on its first request through setIndex as a file-system directory, never the
	 * RAM copy, at the location the current install-location setting selects, and reuses it
	 * afterwards. A later change to that setting does not reopen an index that is already open.
	 * IOException is rethrown unchecked. CONTEXTUAL and any other source without its own field end
	 * in IllegalArgumentException.
	 */
	private Directory getDirectory(DataSource source) {
		try {
			if(DataSource.SGGS == source) {
		    	if(mSggsIndex == null) {
		    		setIndex(false, isIndexInMainMemory(), source);
		    	}
		    	return mSggsIndex;
		    }
			
			if(DataSource.VAAR == source) {
				if(mVaarIndex == null) {
					setIndex(false, isIndexInMainMemory(), source);
				}
				return mVaarIndex;
			}
			
			if(DataSource.KABIT_BHAIGURDASJI == source) {
		    	if(mKabitBhaiGurdasJiIndex == null) {
		    		setIndex(false, isIndexInMainMemory(), source);
		    	}
		    	return mKabitBhaiGurdasJiIndex;
		    }
			
			if(DataSource.DASAM_GRANTH == source) {
		    	if(mDasamgranthIndex == null) {
		    		setIndex(false, isIndexInMainMemory(), source);
		    	}
		    	return mDasamgranthIndex;
		    }
			
			if(DataSource.PROSE_BHAINANDLALJI == source) {
		    	if(mProseNandLalJiIndex == null) {
		    		setIndex(false, isIndexInMainMemory(), source);
		    	}
		    	return mProseNandLalJiIndex;
		    }
			
			if(DataSource.KOSH == source) {
		    	if(mKoshIndex == null) {
		    		setIndex(false, isIndexInMainMemory(), source);
		    	}
		    	return mKoshIndex;
		    }
			
			if(DataSource.AMRIT_KIRTAN == source) {
		    	if(mAmritKirtanIndex == null) {
		    		setIndex(false, isIndexInMainMemory(), source);
		    	}
		    	return mAmritKirtanIndex;
		    }
		} catch(IOException ex) {
			throw new RuntimeException(ex);
		}
		
		throw new IllegalArgumentException("DataSource " + source.name() + " not supported");
	}
	
	/**
	 * A single source is wrapped in a CompositeDirectory with one entry. CONTEXTUAL combines six
	 * sources, leaving out KOSH, in a LinkedHashMap so they keep the order SGGS, VAAR, Kabit,
	 * Prose, Dasam Granth, Amrit Kirtan. Each getDirectory call may open an index on its first
	 * use.
	 */
	public final CompositeDirectory getCompositeDirectory(DataSource source) {
		CompositeDirectory compDir = null;
		if(DataSource.SGGS == source || DataSource.VAAR == source || DataSource.DASAM_GRANTH == source || DataSource.KABIT_BHAIGURDASJI == source || DataSource.PROSE_BHAINANDLALJI == source || DataSource.KOSH == source || DataSource.AMRIT_KIRTAN == source) {
			Directory horizDirectory = getDirectory(source);
			Map<DataSource, Directory> pairs = new HashMap<DataSource, Directory>(1);
			pairs.put(source, horizDirectory);
			compDir = new CompositeDirectory(pairs, source);
			return compDir;
		}
		
		if(DataSource.CONTEXTUAL == source) {
			Map<DataSource, Directory> pairs = new LinkedHashMap<DataSource, Directory>(5);
			DataSource _datasouce = DataSource.SGGS;
			Directory horizDirectory = getDirectory(_datasouce);
			pairs.put(_datasouce, horizDirectory);
			
			_datasouce = DataSource.VAAR;
			horizDirectory = getDirectory(_datasouce);
			pairs.put(_datasouce, horizDirectory);
			
			_datasouce = DataSource.KABIT_BHAIGURDASJI;
			horizDirectory = getDirectory(_datasouce);
			pairs.put(_datasouce, horizDirectory);
			
			_datasouce = DataSource.PROSE_BHAINANDLALJI;
			horizDirectory = getDirectory(_datasouce);
			pairs.put(_datasouce, horizDirectory);
			
			_datasouce = DataSource.DASAM_GRANTH;
			horizDirectory = getDirectory(_datasouce);
			pairs.put(_datasouce, horizDirectory);

			_datasouce = DataSource.AMRIT_KIRTAN;
			horizDirectory = getDirectory(_datasouce);
			pairs.put(_datasouce, horizDirectory);
			compDir = new CompositeDirectory(pairs, source);
			return compDir;
		}

		throw new IllegalArgumentException("DataSource " + source.name() + " not supported");
	}
	
	/**
	 * Opens the source's folder from getIndexDir, which also rejects sources it has no path for,
	 * with native file locks. With setRamDirIfTrue the whole index is copied into a RAMDirectory
	 * that gets its own native lock factory, and the file directory is closed. Otherwise the file
	 * directory itself is stored in the source's field.
	 */
	@SuppressWarnings("resource")
	private void setIndex(boolean setRamDirIfTrue, boolean inMainMemory, DataSource source) throws IOException, MediaNotMountedException {
		FSDirectory baseDir = FSDirectory.open(getIndexDir(inMainMemory, source), new NativeFSLockFactory());
		if(DataSource.SGGS == source) {
			if(setRamDirIfTrue) {
				mSggsIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mSggsIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mSggsIndex = baseDir;
			}
			
			return;
		}
		
		if(DataSource.VAAR == source) {
			if(setRamDirIfTrue) {
				mVaarIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mVaarIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mVaarIndex = baseDir;
			}
			
			return;
		}
		
		if(DataSource.KABIT_BHAIGURDASJI == source) {
			if(setRamDirIfTrue) {
				mKabitBhaiGurdasJiIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mKabitBhaiGurdasJiIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mKabitBhaiGurdasJiIndex = baseDir;
			}
			
			return;
		}
		
		if(DataSource.DASAM_GRANTH == source) {
			if(setRamDirIfTrue) {
				mDasamgranthIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mDasamgranthIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mDasamgranthIndex = baseDir;
			}
			
			return;
		}

		if(DataSource.PROSE_BHAINANDLALJI == source) {
			if(setRamDirIfTrue) {
				mProseNandLalJiIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mProseNandLalJiIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mProseNandLalJiIndex = baseDir;
			}
			
			return;
		}
		
		if(DataSource.KOSH == source) {
			if(setRamDirIfTrue) {
				mKoshIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mKoshIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mKoshIndex = baseDir;
			}

			return;
		}

		if(DataSource.AMRIT_KIRTAN == source) {
			if(setRamDirIfTrue) {
				mAmritKirtanIndex = new RAMDirectory(baseDir, IOContext.DEFAULT);
				mAmritKirtanIndex.setLockFactory(new NativeFSLockFactory());
				baseDir.close();
			} else {
				mAmritKirtanIndex = baseDir;
			}

			return;
		}

		if(DataSource.CONTEXTUAL == source) {
			setIndex(setRamDirIfTrue, inMainMemory, DataSource.SGGS);
			setIndex(setRamDirIfTrue, inMainMemory, DataSource.VAAR);
			setIndex(setRamDirIfTrue, inMainMemory, DataSource.KABIT_BHAIGURDASJI);
			setIndex(setRamDirIfTrue, inMainMemory, DataSource.DASAM_GRANTH);
			setIndex(setRamDirIfTrue, inMainMemory, DataSource.PROSE_BHAINANDLALJI);
			setIndex(setRamDirIfTrue, inMainMemory, DataSource.AMRIT_KIRTAN);
			return;
		}

		throw new IllegalArgumentException("DataSource " + source.name() + " not supported");
	}
	
	/**
	 * mMemoryClass caches the ActivityManager memory class, in megabytes, after the first
	 * successful lookup. The two screen-timeout fields feed restoreScreenOffTimeout.
	 */
	private Integer mMemoryClass = null;
	private int mDefaultScreenTimeOut = 0;
	private boolean mDisableScreenOffTimeoutCalled = false;
	/**
	 * Converts a fraction of the per-app memory class into bytes. For example, 0.15 of a 64 MB
	 * class gives round(0.15 * 64 * 1024 * 1024) = 10066330. Fractions outside 0.05 to 0.8
	 * inclusive throw. Without an ActivityManager, a 16 MB class is assumed for that call only and
	 * is not cached.
	 */
	public int getMemCacheSize(float percent) {
		if(percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
		}
		
		if(mMemoryClass == null) {
			ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
			if(am == null) {
				return Math.round(percent * 16 * 1024 * 1024);
			}
			
			mMemoryClass = am.getMemoryClass();
		}

		return Math.round(percent * mMemoryClass.intValue() * 1024 * 1024);
	}

	/**
	 * Evicts only the pools that hold rendered output: bitmaps, formatted page lists and
	 * thumbnails. Parsed bani, shabad and page data are kept. The preference listener uses this
	 * when display-related keys change.
	 */
	private void clearDrawingCache() {
		getBitmapCache().evictAll();
		getFPageListCache().evictAll();
		getThumbnailDrawableCache().evictAll();
	}
	
	/**
	 * Evicts the drawing pools plus the bani, shabad and page data pools. The kosh word pool is
	 * left as it is. Each getter creates its pool first if it does not exist yet, so a pool may be
	 * created only to be emptied.
	 */
	public void clearCache() {
		getBitmapCache().evictAll();
		getBaniCache().evictAll();
		getShabadCache().evictAll();
		getFPageListCache().evictAll();
		getPageCache().evictAll();
		getThumbnailDrawableCache().evictAll();
	}
	
	/**
	 * On the system's low-memory signal, every pool that clearCache covers is emptied.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		clearCache();
	}	
	
	/**
	 * Closes the SQLite helpers and index directories that were opened and skips those that never
	 * were. All the closes share one try, so the first IOException ends the sequence and is only
	 * printed. The screen-off timeout is restored in finally in either case.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		try {
			if(mFavDBHelper != null) {
				mFavDBHelper.close();
			}
			
			if(mLineBookmarkDBHelper != null) {
				mLineBookmarkDBHelper.close();
			}
			
			if(mCalendarEventDBHelper != null) {
				mCalendarEventDBHelper.close();
			}
			
			if(mChannelDBHelper != null) {
				mChannelDBHelper.close();
			}
			
			if(mThemeDBHelper != null) {
				mThemeDBHelper.close();
			}
			
			if(mPothiDBHelper != null) {
				mPothiDBHelper.close();
			}
			
			if(mSunderGutkaDBHelper != null) {
				mSunderGutkaDBHelper.close();
			}
			
			if(mSearchHistoryDatabaseHelper != null) {
				mSearchHistoryDatabaseHelper.close();
			}
			
			if(mSggsIndex != null) {
				mSggsIndex.close();
			}
			
			if(mVaarIndex != null) {
				mVaarIndex.close();
			}
			
			if(mDasamgranthIndex != null) {
				mDasamgranthIndex.close();
			}
			
			if(mKabitBhaiGurdasJiIndex != null) {
				mKabitBhaiGurdasJiIndex.close();
			}
			
			if(mProseNandLalJiIndex != null) {
				mProseNandLalJiIndex.close();
			}
			
			if(mKoshIndex != null) {
				mKoshIndex.close();
			}
			
			if(mAmritKirtanIndex != null) {
				mAmritKirtanIndex.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			restoreScreenOffTimeout();
		}
	}
	
	/**
	 * Every key string is looked up from resources on each call. Theme and text-display keys first
	 * drop the cached Theme and the drawing caches. After that, each matching key nulls its own
	 * cached value, so the next getter reads the preference again.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		String keyShabadLanguage = getResources().getString(R.string.key_settings_shabad_language);
		String keyDisplayPunjabiTranslation = getResources().getString(R.string.key_settings_eng_translation);
		String keyDisplayPunjabiTransliteration = getResources().getString(R.string.key_settings_eng_transliteration);
		String keyDisplayPunjabiRegularTranslation = getResources().getString(R.string.key_settings_punjabi_regular_translation);
		String keyDisplayPunjabiTeeka = getResources().getString(R.string.key_settings_punjabi_teeka);
		String keyDisplayHindiRegularTranslation = getResources().getString(R.string.key_settings_hindi_regular_translation);
		String keyDisplayHindiTeeka = getResources().getString(R.string.key_settings_hindi_teeka);
		String keyLarivaar = getResources().getString(R.string.key_settings_larivaar_text);
		String keyAssistModeColorIndex = getResources().getString(R.string.key_settings_larivaar_assist_mode_color_index);
		String keyVishraams = getResources().getString(R.string.key_settings_bani_vishraams);
        String keyShowTitleBar =   getResources().getString(R.string.key_settings_enable_titlebar_in_landscape);
        String keyDisplayFaridkotTeeka = getResources().getString(R.string.key_settings_faridkot_teeka);
		String keyFullScreen = getResources().getString(R.string.key_settings_full_screen_view);
        String keyAdsDisplayLocalState = getResources().getString(R.string.key_ads_display_local_state);

		// Any of these keys can change how pages are rendered, so the theme is rebuilt and
		// rendered bitmaps and page lists are thrown away.
		if(checkIfThemeKey(key) || 
	            Objects.equals(key, keyShabadLanguage) ||
	            Objects.equals(key, keyFullScreen) ||
				Objects.equals(key, keyDisplayPunjabiTranslation) ||
				Objects.equals(key, keyLarivaar) ||
				Objects.equals(key, keyDisplayPunjabiTransliteration) ||
				Objects.equals(key, keyDisplayPunjabiRegularTranslation) ||
				Objects.equals(key, keyDisplayPunjabiTeeka) ||
				Objects.equals(key, keyVishraams) ||
				Objects.equals(key, keyDisplayFaridkotTeeka) ) {
    		mCurrentTheme = null;
    		clearDrawingCache();
    	}

		if(Objects.equals(key, keyShabadLanguage)) {
			mShabadLanguage = null;
		}

		if(Objects.equals(key, keyLarivaar)) {
			mIsLarivaarTextEnabled = null;
		}
		
		if(Objects.equals(key, keyVishraams)) {
			mIsBaniVishraamsEnabled = null;
		}		
		
		if(Objects.equals(key, keyShowTitleBar)) {
			mIsTitleBarInLandscapeEnabled = null;
		}
    	
		if(Objects.equals(key, keyAssistModeColorIndex)) {
			mAssistedModeColorIndex = null;
		}
		
		if(Objects.equals(key, keyDisplayPunjabiRegularTranslation)) {
			mIsPunjabiRegularTranslationEnabled = null;
		}
    	
		if(Objects.equals(key, keyDisplayPunjabiTeeka)) {
			mIsPunjabiTeekaEnabled = null;
		}
    	
		if(Objects.equals(key, keyDisplayHindiRegularTranslation)) {
			mIsHindiRegularTranslationEnabled = null;
		}
    	
		if(Objects.equals(key, keyDisplayHindiTeeka)) {
			mIsHindiTeekaEnabled = null;
		}
    	
    	if(Objects.equals(key, keyFullScreen)) {
    		mIsFullScreenEnabled = null;
    	}

        if(Objects.equals(key, keyAdsDisplayLocalState)) {
            mAdsDisplayLocalState = null;
        }

    	if(Objects.equals(key, keyDisplayPunjabiTranslation)) {
			mIsEnglishTranslationEnabled = null;
		}
		
    	if(Objects.equals(key, keyDisplayPunjabiTransliteration)) {
			mIsEnglishTransliterationEnabled = null;
		}
    	
    	if(Objects.equals(key, keyDisplayFaridkotTeeka)) {
			mIsFaridkotTeekaEnabled = null;
		}	
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_auto_query_format))) {
			mIsAutoQuery = null;
		}
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_query_string))) {
			mQueryFormatString = null;
		}
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_auto_scroll_view_option))) {
			mIsAutoScrollControlEnabled = null;
		}
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_view_options_bani))) {
			mIsCurlViewEnabledForBani = null;
		}

    	if(Objects.equals(key, getResources().getString(R.string.key_settings_view_options_pothi_compiled_bani))) {
			mIsCurlViewEnabledForPothiCompiledBani = null;
		}
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_online_radio_gestures_option))) {
			mIsKirtanPlayGesturesEnabled = null;
		}
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_enable_data_backup))) {
			mIsBackupEnabled = null;
		}
    	
    	if(Objects.equals(key, getResources().getString(R.string.key_settings_enable_builtin_keyboard))) {
    		mIsBuiltInKeyboardEnabled = null;
    	}

		// These three keys live in the secured preference file. A change to any of them makes
		// getFreeSubscriptionDetails() rebuild its cached object on the next call.
		if (Objects.equals(key, "isFreeSubscription") || Objects.equals(key, "freeSubscriptionValidThrough") || Objects.equals(key, "freeSubscriptionFeatures")) {
			mFreeSubscriptionDetails = null;
		}
	}
	
	/**
	 * Static shortcut that goes through getApplication(), so it throws in the same way if called
	 * before onCreate finishes.
	 */
	public static boolean hasFreeSubscription(Feature feature) {
		return getApplication().getFreeSubscriptionDetails().isEntitled(feature);
	}

	/**
	 * Counts as subscribed when ads were turned off locally or when remote config marks
	 * '<deviceId>_subscription' true. The local check comes first, so the remote value is not read
	 * when that check already decides. Without fetched config, the false default set in onCreate
	 * applies.
	 */
	public boolean hasSubscription() {
        FirebaseRemoteConfigUtil rcUtil =  new FirebaseRemoteConfigUtil.FirebaseRemoteConfigUtilBuilder()
				.setContext(this)
				.setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance())
				.build();
        String deviceKey = new AndroidUUID().getAndGenerateIfRequiredUUID(this);
        return !isAdsLocallyEnabled() || rcUtil.getBoolean(deviceKey + "_subscription");
	}
	
	/**
	 * Like the other setting getters, reads the preference once into a nullable Boolean and reuses
	 * it until onSharedPreferenceChanged nulls it. This one defaults to true.
	 */
	public boolean isEnglishTranslationEnabled() {
		if(mIsEnglishTranslationEnabled == null) {
			String keyDisplayPunjabiTranslation = getResources().getString(R.string.key_settings_eng_translation);
			mIsEnglishTranslationEnabled = mPrefs.getBoolean(keyDisplayPunjabiTranslation, true);
		}
		return mIsEnglishTranslationEnabled.booleanValue();
	}
	
	/**
	 * Defaults to false when the preference has never been written.
	 */
	public boolean isEnglishTransliterationEnabled() {
		if(mIsEnglishTransliterationEnabled == null) {
			String keyDisplayPunjabiTransliteration = getResources().getString(R.string.key_settings_eng_transliteration);
			mIsEnglishTransliterationEnabled = mPrefs.getBoolean(keyDisplayPunjabiTransliteration, false);
		}
		return mIsEnglishTransliterationEnabled.booleanValue();
	}
	
	public boolean isPunjabiRegularTranslationEnabled() {
		if(mIsPunjabiRegularTranslationEnabled == null) {
			String keyDisplayPunjabiRegularTranslation = getResources().getString(R.string.key_settings_punjabi_regular_translation);
			mIsPunjabiRegularTranslationEnabled = mPrefs.getBoolean(keyDisplayPunjabiRegularTranslation, true);
		}
		return mIsPunjabiRegularTranslationEnabled.booleanValue();
	}
	
	public boolean isPunjabiTeekaEnabled() {
		if(mIsPunjabiTeekaEnabled == null) {
			String keyDisplayPunjabiTeeka = getResources().getString(R.string.key_settings_punjabi_teeka);
			mIsPunjabiTeekaEnabled = mPrefs.getBoolean(keyDisplayPunjabiTeeka, false);
		}
		return mIsPunjabiTeekaEnabled.booleanValue();
	}
	
	public boolean isFaridkotTeekaEnabled() {
		if(mIsFaridkotTeekaEnabled == null) {
			String keyDisplayFaridkotTeeka = getResources().getString(R.string.key_settings_faridkot_teeka);
			mIsFaridkotTeekaEnabled = mPrefs.getBoolean(keyDisplayFaridkotTeeka, false);
		}
		return mIsFaridkotTeekaEnabled.booleanValue();
	}
	
	public boolean isHindiRegularTranslationEnabled() {
		if(mIsHindiRegularTranslationEnabled == null) {
			String keyDisplayHindiRegularTranslation = getResources().getString(R.string.key_settings_hindi_regular_translation);
			mIsHindiRegularTranslationEnabled = mPrefs.getBoolean(keyDisplayHindiRegularTranslation, true);
		}
		return mIsHindiRegularTranslationEnabled.booleanValue();
	}
	
	public boolean isHindiTeekaEnabled() {
		if(mIsHindiTeekaEnabled == null) {
			String keyDisplayHindiTeeka = getResources().getString(R.string.key_settings_hindi_teeka);
			mIsHindiTeekaEnabled = mPrefs.getBoolean(keyDisplayHindiTeeka, false);
		}
		return mIsHindiTeekaEnabled.booleanValue();
	}
	
	public boolean isFullScreenEnabled() {
		if(mIsFullScreenEnabled == null) {
			String keyFullScreen = getResources().getString(R.string.key_settings_full_screen_view);
			mIsFullScreenEnabled = mPrefs.getBoolean(keyFullScreen, false);
		}

		return mIsFullScreenEnabled.booleanValue();
	}

	/**
	 * Ads are shown by default. The key string is resolved once and kept in
	 * mKeyAdsDisplayLocalState, which changeAdsDisplayLocalState also uses.
	 */
	public boolean isAdsLocallyEnabled() {
		if(mAdsDisplayLocalState == null) {
			if(mKeyAdsDisplayLocalState == null) {
				mKeyAdsDisplayLocalState = getResources().getString(R.string.key_ads_display_local_state);
			}
			mAdsDisplayLocalState = mPrefs.getBoolean(mKeyAdsDisplayLocalState, true);
		}
		return mAdsDisplayLocalState;
	}

	/**
	 * Updates the cached flag at once, so readers see the new state before the asynchronous
	 * apply() has saved it. The preference listener then nulls the flag, and the next read reloads
	 * the same stored value. mPrefs is created here if onCreate has not set it yet.
	 */
	public void changeAdsDisplayLocalState(boolean toShowAds) {
		if(mKeyAdsDisplayLocalState == null) {
			mKeyAdsDisplayLocalState = getResources().getString(R.string.key_ads_display_local_state);
		}
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
		mAdsDisplayLocalState = Boolean.valueOf(toShowAds);
		mPrefs.edit().putBoolean(mKeyAdsDisplayLocalState, toShowAds).apply();
	}

	public boolean isLarivaarTextEnabled() {
		if(mIsLarivaarTextEnabled == null) {
			String keyLarivaarText = getResources().getString(R.string.key_settings_larivaar_text);
			mIsLarivaarTextEnabled = mPrefs.getBoolean(keyLarivaarText, false);
		}

		return mIsLarivaarTextEnabled.booleanValue();
	}

	/**
	 * Index 0 is the default and means assist mode is off, which isAssistModeEnabled relies on.
	 */
	public int getAssistModeColorIndex() {
		if(mAssistedModeColorIndex == null) {
			String keyLarivaarAssistModeColor = getResources().getString(R.string.key_settings_larivaar_assist_mode_color_index);
			mAssistedModeColorIndex = mPrefs.getInt(keyLarivaarAssistModeColor, 0);
		}

		return mAssistedModeColorIndex.intValue();
	}
	
	public boolean isAssistModeEnabled() {
		return !(getAssistModeColorIndex() == 0);
	}

	/**
	 * Raw query-format preference, cached until the query-string key changes.
	 */
	private String getQueryFormatStr() {
		if(mQueryFormatString == null) {
			String key = getResources().getString(R.string.key_settings_query_string);
	        String defVal = getResources().getString(R.string.default_value_settings_query_format);
	        mQueryFormatString = mPrefs.getString(key, defVal);
		}
		
		return mQueryFormatString;
	}
	
	/**
	 * Maps the stored string onto a QueryFormat by comparing it with the trimmed resource values
	 * for the two wildcard options. Any other stored value yields EXACT. The stored string itself
	 * is not trimmed before the comparison.
	 */
	public QueryFormat getQueryFormat() {
		if(mAssumeTrailingWildcard == null) {
			mAssumeTrailingWildcard = getResources().getString(R.string.value_assume_trailing_wildcard).trim();
		}
		
		if(mAssumeLeadingTrailingWildcard == null) {
			mAssumeLeadingTrailingWildcard = getResources().getString(R.string.value_assume_leading_trailing_wildcard).trim();
		}
		
		String queryStr = getQueryFormatStr();
		if(queryStr.equals(mAssumeTrailingWildcard)) {
			return QueryFormat.TRAILING_WILDCARD;
		} else if(queryStr.equals(mAssumeLeadingTrailingWildcard)) {
			return QueryFormat.LEADING_TRAILING_WILDCARD;
		}
		
		return QueryFormat.EXACT;
	}
	
	public boolean isAutoQueryFormat() {
		if(mIsAutoQuery == null) {
			String key = getResources().getString(R.string.key_settings_auto_query_format);
	        mIsAutoQuery = mPrefs.getBoolean(key, true);
		}
		
		return mIsAutoQuery.booleanValue();
	}

	/**
	 * True only when the language preference equals the Gurmukhi value. The value that enables
	 * both languages does not count here.
	 */
	public boolean isOnlyGurmukhiTextEnabled() {
		if(mShabadInGurmukhiFont == null) {
			mShabadInGurmukhiFont = getResources().getString(R.string.value_enable_gurmukhi);
		}
        
        return this.getShabadLanguage().equals(mShabadInGurmukhiFont.trim());
	}
	
	/**
	 * True when the given preference equals either the Gurmukhi value or the both-languages value,
	 * each trimmed. The resource strings are fetched once and then kept in fields.
	 */
	public boolean isGurmukhiTextEnabled(String pref) {
		if(mShabadInGurmukhiFont == null) {
			mShabadInGurmukhiFont = getResources().getString(R.string.value_enable_gurmukhi);
		}
		
		if(mShabadInBothLangFont == null) {
			mShabadInBothLangFont = getResources().getString(R.string.value_enable_both);
		}

        return pref.equals(mShabadInGurmukhiFont.trim()) || pref.equals(mShabadInBothLangFont.trim());
	}
	
	public boolean isGurmukhiTextEnabled() {
		return isGurmukhiTextEnabled(this.getShabadLanguage());
	}
	
	/**
	 * True only for the Hindi value, not for the both-languages value.
	 */
	public boolean isOnlyHindiTextEnabled() {
		if(mShabadInHindiFont == null) {
			mShabadInHindiFont = getResources().getString(R.string.value_enable_hindi);
		}
        
        return this.getShabadLanguage().equals(mShabadInHindiFont.trim());
	}

	/**
	 * True for either the Hindi value or the both-languages value.
	 */
	public boolean isHindiTextEnabled() {
		if(mShabadInHindiFont == null) {
			mShabadInHindiFont = getResources().getString(R.string.value_enable_hindi);
		}
		
		if(mShabadInBothLangFont == null) {
			mShabadInBothLangFont = getResources().getString(R.string.value_enable_both);
		}

		String pref = this.getShabadLanguage();
        return pref.equals(mShabadInHindiFont.trim()) || pref.equals(mShabadInBothLangFont.trim());
	}	
	
	public boolean isBothLanguagesEnabled() {
		if(mShabadInBothLangFont == null) {
			mShabadInBothLangFont = getResources().getString(R.string.value_enable_both);
		}
        
        return this.getShabadLanguage().equals(mShabadInBothLangFont.trim());
	}
	
	/**
	 * Cached language preference, which falls back to the resource default when unset. Every
	 * language check compares against this string, and changing the language key nulls it.
	 */
	private String getShabadLanguage() {
		if(mShabadLanguage == null) {
			String key = getResources().getString(R.string.key_settings_shabad_language);
	        String defVal = getResources().getString(R.string.default_value_settings_shabad_language);
	        mShabadLanguage = mPrefs.getString(key, defVal);
		}
		
		return mShabadLanguage;
	}
	
	/**
	 * Each helper comes from its class's getInstance on first request and is kept here so
	 * onTerminate can close it.
	 */
	public FavoritesDatabaseHelper getFavoritesDBSQLHelper() {
		if(mFavDBHelper == null) {
			mFavDBHelper = FavoritesDatabaseHelper.getInstance(this);
		}
		
		return mFavDBHelper;
	}
	
	public LineBookmarkDatabaseHelper getLineBookmarkDBSQLHelper() {
		if(mLineBookmarkDBHelper == null) {
			mLineBookmarkDBHelper = LineBookmarkDatabaseHelper.getInstance(this);
		}
		
		return mLineBookmarkDBHelper;
	}
	
	public CalendarDatabaseHelper getCalendarEventDBSQLHelper() {
		if(mCalendarEventDBHelper == null) {
			mCalendarEventDBHelper = CalendarDatabaseHelper.getInstance(this);
		}
		
		return mCalendarEventDBHelper;
	}
	
	public ChannelDatabaseHelper getChannelDBSQLHelper() {
		if(mChannelDBHelper == null) {
			mChannelDBHelper = ChannelDatabaseHelper.getInstance(this);
		}
		
		return mChannelDBHelper;
	}
	
	public ThemeDatabaseHelper getThemeDBSQLHelper() {
		if(mThemeDBHelper == null) {
			mThemeDBHelper = ThemeDatabaseHelper.getInstance(this);
		}
		
		return mThemeDBHelper;
	}
	
	public PothiDatabaseHelper getPothiDBSQLHelper() {
		if(mPothiDBHelper == null) {
			mPothiDBHelper = PothiDatabaseHelper.getInstance(this);
		}
		
		return mPothiDBHelper;
	}
	
	public SunderGutkaDatabaseHelper getSunderGutkaDBSQLHelper() {
		if(mSunderGutkaDBHelper == null) {
			mSunderGutkaDBHelper = SunderGutkaDatabaseHelper.getInstance(this);
		}
		
		return mSunderGutkaDBHelper;
	}
	
	/**
	 * Unlike the other helpers, this one is built with its constructor rather than getInstance.
	 * onCreate reaches it first, when it loads the stored history.
	 */
	public SearchHistoryDatabaseHelper getSearchHistoryDatabaseHelper() {
		if(mSearchHistoryDatabaseHelper == null) {
			mSearchHistoryDatabaseHelper = new SearchHistoryDatabaseHelper(this);
		}

		return mSearchHistoryDatabaseHelper;
	}
	
	/**
	 * The group-field checks read the preference on every call and compare the trimmed stored
	 * string with the trimmed resource value, so stray spaces on either side still match.
	 */
	public boolean isRaagASGroupFieldEnabled() {
		String val = getResources().getString(R.string.value_group_field1_raag);
		return getGroupFieldPreference().trim().equals(val.trim());
	}
	
	public boolean isAuthorASGroupFieldEnabled() {
		String val = getResources().getString(R.string.value_group_field1_author);
		return getGroupFieldPreference().trim().equals(val.trim());
	}
	
	public boolean isTagASGroupFieldEnabled() {
		String val = getResources().getString(R.string.value_group_field1_custom);
		return getGroupFieldPreference().trim().equals(val.trim());
	}
	
	public boolean isShabadASGroupFieldEnabled() {
		String val = getResources().getString(R.string.value_group_field1_shabad);
		return getGroupFieldPreference().trim().equals(val.trim());
	}
	
	/**
	 * Stored as given, without trimming. The group-field checks trim when they compare.
	 */
	public void setGroupFieldPreference(String field) {
		String key = getResources().getString(R.string.key_settings_group_field1);
		mPrefs.edit().putString(key, field).apply();
	}
	
	private String getGroupFieldPreference() {
		String key = getResources().getString(R.string.key_settings_group_field1);
        String defVal = getResources().getString(R.string.default_value_settings_group_field1_options);
        return mPrefs.getString(key, defVal);
	}
	
	/**
	 * The hit limits are stored as strings, and Integer.parseInt throws NumberFormatException on a
	 * non-numeric value. This one is reread on every call.
	 */
	public int getMaxHitsInlineSearch() {
		String key = getResources().getString(R.string.key_settings_inline_search_max_hits);
        String defVal = getResources().getString(R.string.inline_search_max_hits_default_value);
        String _maxHits = mPrefs.getString(key, defVal);
		return Integer.parseInt(_maxHits);
	}
	
	/**
	 * Parses in the same way as the inline limit. The key and default strings are cached after the
	 * first call, but the value itself is read each time.
	 */
	public int getMaxHitsOfflineSearch() {
		if(mKeySettingsQueryMaxHits == null) {
			mKeySettingsQueryMaxHits = getResources().getString(R.string.key_settings_query_max_hits);
		}
		
		if(mDefValueOfflineSearchMaxHits == null) {
			mDefValueOfflineSearchMaxHits = getResources().getString(R.string.offline_search_max_hits_default_value);
		}
		
        String _maxHits = mPrefs.getString(mKeySettingsQueryMaxHits, mDefValueOfflineSearchMaxHits);

		return Integer.parseInt(_maxHits);
	}
	
	public int getInLineSearchThreshold() {
		String key = getResources().getString(R.string.key_settings_query_inline_threshold);
        String defVal = getResources().getString(R.string.inline_search_threshold_default_value);
        String _threshold = mPrefs.getString(key, defVal);
		return Integer.parseInt(_threshold);
	}
	
	/**
	 * Chooses the preference key and default for the current data source, then turns the stored
	 * string into a SearchMode. KOSH, AMRIT_KIRTAN and any other source without a branch throw
	 * IllegalArgumentException.
	 */
	public SearchMode getSearchMode() {
		final DataSource dataSource = getDataSource();
		String keySearchMode = null;
        String defVal = null;
        if(DataSource.SGGS == dataSource) {
        	if(mKeySettingsSGGSSearchMode == null) {
    			mKeySettingsSGGSSearchMode = getResources().getString(R.string.key_settings_sggs_search_mode);
    		}
        	
        	if(mDefValueSGGSSearchMode == null) {
    			mDefValueSGGSSearchMode = getResources().getString(R.string.default_value_settings_sggs_search_mode);
    		}
        	
            keySearchMode = mKeySettingsSGGSSearchMode;
            defVal = mDefValueSGGSSearchMode;
        }
        else if(DataSource.VAAR == dataSource) {
        	if(mKeySettingsVaarSearchMode == null) {
        		mKeySettingsVaarSearchMode = getResources().getString(R.string.key_settings_vaar_search_mode);
    		}
        	
        	if(mDefValueVaarSearchMode == null) {
        		mDefValueVaarSearchMode = getResources().getString(R.string.default_value_settings_vaar_search_mode);
    		}
        	
        	keySearchMode = mKeySettingsVaarSearchMode;
            defVal = mDefValueVaarSearchMode;
        }
        else if(DataSource.KABIT_BHAIGURDASJI == dataSource) {
        	if(mKeySettingsKabitBhaiGurdasJiSearchMode == null) {
        		mKeySettingsKabitBhaiGurdasJiSearchMode = getResources().getString(R.string.key_settings_kabitbhaigurdasji_search_mode);
    		}
        	
        	if(mDefValueKabitBhaiGurdasJiSearchMode == null) {
        		mDefValueKabitBhaiGurdasJiSearchMode = getResources().getString(R.string.default_value_settings_kabitbhaigurdasji_search_mode);
    		}
        	
        	keySearchMode = mKeySettingsKabitBhaiGurdasJiSearchMode;
            defVal = mDefValueKabitBhaiGurdasJiSearchMode;
        }
        else if(DataSource.DASAM_GRANTH == dataSource) {
        	if(mKeySettingsDasamGranthSearchMode == null) {
        		mKeySettingsDasamGranthSearchMode = getResources().getString(R.string.key_settings_dasamgranth_search_mode);
    		}
        	
        	if(mDefValueDasamGranthSearchMode == null) {
        		mDefValueDasamGranthSearchMode = getResources().getString(R.string.default_value_settings_dasamgranth_search_mode);
    		}
        	
        	keySearchMode = mKeySettingsDasamGranthSearchMode;
            defVal = mDefValueDasamGranthSearchMode;
        }
        else if(DataSource.CONTEXTUAL == dataSource) {
        	if(mKeySettingsContextualSearchMode == null) {
        		mKeySettingsContextualSearchMode = getResources().getString(R.string.key_settings_contextual_search_mode);
    		}
        	
        	if(mDefValueContextualSearchMode == null) {
        		mDefValueContextualSearchMode = getResources().getString(R.string.default_value_settings_contextual_search_mode);
    		}
        	
        	keySearchMode = mKeySettingsContextualSearchMode;
            defVal = mDefValueContextualSearchMode;
        }
        else if(DataSource.PROSE_BHAINANDLALJI == dataSource) {
        	if(mKeySettingsProseBhaiNandLalJiSearchMode == null) {
        		mKeySettingsProseBhaiNandLalJiSearchMode = getResources().getString(R.string.key_settings_prosebhainandlalji_search_mode);
    		}
        	
        	if(mDefValueProseBhaiNandLalJiSearchMode == null) {
        		mDefValueProseBhaiNandLalJiSearchMode = getResources().getString(R.string.default_value_settings_prosebhainandlalji_search_mode);
    		}
        	
        	keySearchMode = getResources().getString(R.string.key_settings_prosebhainandlalji_search_mode);
            defVal = getResources().getString(R.string.default_value_settings_prosebhainandlalji_search_mode);
        }
        else {
        	throw new IllegalArgumentException("Data Source " + dataSource.name() + " not supported");
        }

        String _searchMode = mPrefs.getString(keySearchMode, defVal);
        return SearchMode.getSearchMode(_searchMode);
	}

	/**
	 * Root folder for all indexes. In main memory it is the app's private index directory.
	 * Otherwise it is a folder under the external files dir. Mounted but unwritable external
	 * storage throws MediaNotMountedException, and unmounted storage leaves the result null.
	 */
	public File getRootIndexDir(boolean mainMemory) {
	   	File indexesDir = null;
    	if(mainMemory) {
    		indexesDir = getDir(Constants.INDEX.getValue(), Context.MODE_PRIVATE);
    	} else { 
    		String indexPath = Constants.INDEX.getValue();
    		String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
            	File rootDir = BackwardsCompatibility.getExternalFilesDir(this, null);
            	if(rootDir != null && rootDir.canWrite()) {
            		indexesDir = new File(rootDir, indexPath);
            	} else {
            		throw new MediaNotMountedException(new RuntimeException("Root file System not accessible or null"));
            	}
            }
    	}
    	return indexesDir;
    }

	/**
	 * Resolves one source's index folder under the same root as getRootIndexDir and creates it if
	 * it is missing. Unlike that method, unmounted external storage throws
	 * MediaNotMountedException here instead of returning null. CONTEXTUAL has no folder of its own
	 * and is rejected with IllegalArgumentException.
	 */
	public File getIndexDir(boolean inMainMemory, DataSource dataSource) throws MediaNotMountedException {
    	File indexesDir = null;
    	String sourceIndexPath = null;
    	if(DataSource.SGGS == dataSource) {
    		sourceIndexPath = Constants.LUCENE_SGGS_INDEX_PATH.getValue();
    	}
    	else if(DataSource.VAAR == dataSource) {
    		sourceIndexPath =Constants.LUCENE_VAAR_INDEX_PATH.getValue();
    	}
    	else if(DataSource.KABIT_BHAIGURDASJI == dataSource) {
    		sourceIndexPath = Constants.LUCENE_KABITBHAIGURDASJI_INDEX_PATH.getValue();
    	}
    	else if(DataSource.DASAM_GRANTH == dataSource) {
    		sourceIndexPath = Constants.LUCENE_DASAMGRANTH_INDEX_PATH.getValue();
    	} else if(DataSource.PROSE_BHAINANDLALJI == dataSource) {
    		sourceIndexPath = Constants.LUCENE_PROSEBHAINANDLALJI_INDEX_PATH.getValue();
    	} else if(DataSource.KOSH == dataSource) {
    		sourceIndexPath = Constants.LUCENE_KOSH_INDEX_PATH.getValue();
    	} else if(DataSource.AMRIT_KIRTAN == dataSource) {
    		sourceIndexPath = Constants.LUCENE_AMRIT_KIRTAN_INDEX_PATH.getValue();
    	} else {
    		throw new IllegalArgumentException("Data Source " + dataSource.name() + " not supported");
    	}
    	
    	if(inMainMemory) {
    		File rootDir = getDir(Constants.INDEX.getValue(), Context.MODE_PRIVATE);
    		indexesDir = new File(rootDir, sourceIndexPath);
            if(!indexesDir.exists()) {
            	indexesDir.mkdirs();
            }
    	} else {
    		String indexPath = Constants.INDEX.getValue() + "/" + sourceIndexPath;
    		String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
            	File rootDir = BackwardsCompatibility.getExternalFilesDir(this, null);
            	if(rootDir != null && rootDir.canWrite()) {
            		indexesDir = new File(rootDir, indexPath);
                    if(!indexesDir.exists()) {
                    	indexesDir.mkdirs();
                    }
            	} else {
            		throw new MediaNotMountedException(new RuntimeException("Root file System not accessible or null"));
            	}
            }else {
            	throw new MediaNotMountedException();
            }
    	}
    	
    	return indexesDir;
    }
	
	/**
	 * Read on every call. It only decides where indexes are opened next, so indexes already held
	 * in fields stay where they were opened.
	 */
	public boolean isIndexInMainMemory() {
		String key = getResources().getString(R.string.key_settings_index_install_locations);
    	String defVal = getResources().getString(R.string.default_value_settings_index_install_locations);
    	String installLocation = getResources().getString(R.string.value_index_install_location_main_memory);
		return installLocation.equals(mPrefs.getString(key, defVal));
	}
	
	private String mKeySettingsDataSource = null;
	private String mDefValueSettingsDataSource = null;
	/**
	 * Reads the selected source on every call. Only the key and default strings are cached.
	 */
	public DataSource getDataSource() {
		if(mKeySettingsDataSource == null) {
			mKeySettingsDataSource = getResources().getString(R.string.key_settings_data_source);
		}
		
		if(mDefValueSettingsDataSource == null) {
			mDefValueSettingsDataSource = getResources().getString(R.string.default_value_settings_data_source);
		}
		
		String val = mPrefs.getString(mKeySettingsDataSource, mDefValueSettingsDataSource);
		
		return DataSource.getDataSource(val);
	}

	/**
	 * Cached Theme, nulled by theme preference changes and by update or delete broadcasts for the
	 * theme id in use.
	 */
	private Theme mCurrentTheme = null;
    /**
     * Builds the Theme from the stored id on first use. The id is stored as a string, so parseInt
     * throws on a non-numeric value.
     */
    public Theme getAppearanceTheme() {
    	if(mCurrentTheme == null) {
    		if(mPrefs == null) {
    			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		}
    		
    		String keySettingsAppearanceTheme = getResources().getString(R.string.key_settings_appearance_theme);
            String defValSettingsAppearanceTheme = getResources().getString(R.string.default_value_settings_theme);
            mCurrentTheme = Theme.createTheme(this, Integer.parseInt(mPrefs.getString(keySettingsAppearanceTheme, defValSettingsAppearanceTheme)));
    	}
    	
    	return mCurrentTheme;
    }
	
	public boolean checkIfThemeKey(String key) {
		return Objects.equals(key, getResources().getString(R.string.key_settings_appearance_theme));
	}
	
	/**
	 * Compares the installed versionName with the version saved in the app's own preference file.
	 * A package that cannot be found throws a RuntimeException.
	 */
	public boolean isPackagedAppVersionEqualsStoredAppVersion() {
		try {
			String name = getPackageName();
			PackageManager packageManager = getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(name, 0);
			String packagedVersion = info.versionName;
			String savedVersion = this.getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(),
															Context.MODE_PRIVATE).getString(Constants.VERSION.getValue(), "");
			if(packagedVersion.equals(savedVersion)) {
				return true;
			}
		} catch (NameNotFoundException ex) {
			throw new RuntimeException(ex);
		}
		
		return false;
	}

	/**
	 * A version key that was never saved reads as 0.0f.
	 */
	public Float getSavedVersion(String versionKey) {
		return getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(), Context.MODE_PRIVATE).getFloat(versionKey, 0.0f);
	}
	
	/**
	 * Written with apply(), so getSavedVersion sees the new value at once while the disk write
	 * happens later.
	 */
	public void saveVersion(String versionKey, float version) {
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFERENCE_FILE_NAME.getValue(),
        															 Context.MODE_PRIVATE).edit();
		editor.putFloat(versionKey, version);
		editor.apply();
	}
	
	/**
	 * Returns the default preference file and creates the reference on the first call. onCreate
	 * uses this to register the change listener.
	 */
	public SharedPreferences getSharedPreferences() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
		return mPrefs;
	}
	
	/**
	 * Unlike the bani view options, the search view option is read on every call and has no cached
	 * copy.
	 */
	public boolean isCurlViewEnabledForSearch() {
		String keySettingsViewOptionsForSearch = getResources().getString(R.string.key_settings_view_options_search);
		String defValSettingsViewOptionsForSearch = getResources().getString(R.string.default_value_settings_view_options_search);
		String viewOption = getResources().getString(R.string.value_view_options_search_book);
		
		return viewOption.equals(mPrefs.getString(keySettingsViewOptionsForSearch, defValSettingsViewOptionsForSearch));
	}
	
	private Boolean mIsCurlViewEnabledForBani = null;
	/**
	 * Starts from FALSE and becomes TRUE only when the stored option equals the book value, so any
	 * other stored value gives false.
	 */
	public boolean isCurlViewEnabledForBani() {
		if(mIsCurlViewEnabledForBani == null) {
			mIsCurlViewEnabledForBani = Boolean.FALSE;
			String keySettingsViewOptionsForBani = getResources().getString(R.string.key_settings_view_options_bani);
			String defValSettingsViewOptionsForBani = getResources().getString(R.string.default_value_settings_view_options_bani);
			String viewOption = getResources().getString(R.string.value_view_options_bani_book);
			if(viewOption.equals(mPrefs.getString(keySettingsViewOptionsForBani, defValSettingsViewOptionsForBani))) {
				mIsCurlViewEnabledForBani = Boolean.TRUE;
			}
		}
		
		return mIsCurlViewEnabledForBani.booleanValue();
	}
	
	private Boolean mIsCurlViewEnabledForPothiCompiledBani = null;
	public boolean isCurlViewEnabledForPothiCompiledBani() {
		if(mIsCurlViewEnabledForPothiCompiledBani == null) {
			mIsCurlViewEnabledForPothiCompiledBani = Boolean.FALSE;
			String keySettingsViewOptionsForBani = getResources().getString(R.string.key_settings_view_options_pothi_compiled_bani);
			String defValSettingsViewOptionsForBani = getResources().getString(R.string.default_value_settings_view_options_pothi_compiled_bani);
			String viewOption = getResources().getString(R.string.value_view_options_pothi_compiled_bani_book);
			if(viewOption.equals(mPrefs.getString(keySettingsViewOptionsForBani, defValSettingsViewOptionsForBani))) {
				mIsCurlViewEnabledForPothiCompiledBani = Boolean.TRUE;
			}
		}
		
		return mIsCurlViewEnabledForPothiCompiledBani.booleanValue();
	}	

	public boolean isAutoScrollControlEnabled() {
		if(mIsAutoScrollControlEnabled == null) {
			String key = getResources().getString(R.string.key_settings_auto_scroll_view_option);
			mIsAutoScrollControlEnabled = mPrefs.getBoolean(key, true);
		}
        return mIsAutoScrollControlEnabled.booleanValue();
	}
	
	public boolean isKirtanPlayGesturesEnabled() {
		if(mIsKirtanPlayGesturesEnabled == null) {
			String key = getResources().getString(R.string.key_settings_online_radio_gestures_option);
			mIsKirtanPlayGesturesEnabled = mPrefs.getBoolean(key, false);
		}
		
		return mIsKirtanPlayGesturesEnabled.booleanValue();
	}
	
	/**
	 * Writes the saved timeout back to system settings only when the disable flag is set. It then
	 * clears the flag, so a second call writes nothing.
	 */
	public void restoreScreenOffTimeout() {
		if(mDisableScreenOffTimeoutCalled) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, mDefaultScreenTimeOut);
		}
		
		mDisableScreenOffTimeoutCalled = false;
	}
	
	/**
	 * Prefers the external cache dir when external storage is mounted or not removable, and uses
	 * the internal cache dir otherwise. It creates the named subfolder there, and a null name uses
	 * the default cache-file name. It returns null when the chosen dir is null or not writable,
	 * and the pools below receive that null as their folder.
	 */
	private File getApplicationCacheDir(String appCacheDirName) {
	    File cacheDir = null;
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	            || BackwardsCompatibility.isExternalStorageRemovable() == ExternalStorageType.NOT_REMOVABLE) {
	    	cacheDir = BackwardsCompatibility.getExternalCacheDir(this);
	    } else {
	        cacheDir = getCacheDir();
	    }
	    
	    if(appCacheDirName == null) {
	    	appCacheDirName = Constants.CACHE_FILE.getValue();
	    }
	    
	    File appCacheDir = null;
	    if(cacheDir != null && cacheDir.canWrite()) {
	    	appCacheDir = new File(cacheDir, appCacheDirName);
	    	if(!appCacheDir.exists()) {
	        	appCacheDir.mkdirs();
	        }
	    }
	    
	    return appCacheDir;
	}
	
	/**
	 * The bitmap and thumbnail pools each get 15% of the memory class in bytes, sized once when
	 * the pool is first created.
	 */
	private DisplayableCacheableCachePool<String, RecyclingBitmapDrawable> mBitMapCache = null;
	public DisplayableCacheableCachePool<String, RecyclingBitmapDrawable> getBitmapCache() {
		if(mBitMapCache == null) {
			mBitMapCache =  new DisplayableCacheableCachePool<String, RecyclingBitmapDrawable>(this,
					 																		   getApplicationCacheDir("RecyclingBitmapDrawable"),
					 																		   "RecyclingBitmapDrawable",
					 																		   getMemCacheSize(0.15f));
		}
		
		return mBitMapCache;
	}
    
	private CachePool<String, List<FormattedPage<LineMeta<Line>>>>  mFPageListCache = null;
	public CachePool<String, List<FormattedPage<LineMeta<Line>>>> getFPageListCache() {
		if(mFPageListCache == null) {
			mFPageListCache = new CachePool<String, List<FormattedPage<LineMeta<Line>>>>(getApplicationCacheDir("FormattedPageListCache"),
					"FormattedPageListCache",
					2);
		}
		
		return mFPageListCache;
	}
	
	/**
	 * The page, bani, shabad and kosh pools are static fields, so they belong to the class rather
	 * than the instance. Like the others, each is created on first request in its own cache
	 * subfolder.
	 */
	private static
	CachePool<String, Page> mPageCache = null;
	public CachePool<String, Page> getPageCache() {
		if(mPageCache == null) {
			mPageCache = new CachePool<String, Page>(getApplicationCacheDir("PageCache"),
																 "PageCache",
																 6);
		}
		
		return mPageCache;
	}
	
	private static
	CachePool<String, LineGroup<? extends Line>> mBaniCache = null;
	public CachePool<String, LineGroup<? extends Line>> getBaniCache() {
		if(mBaniCache == null) {
			mBaniCache = new CachePool<String, LineGroup<? extends Line>>(getApplicationCacheDir("BaniCache"),
															 						 "BaniCache",
															 						 1);
		}
		
		return mBaniCache;
	}
	
	private static
	CachePool<String, Shabad> mShabadCache = null;
	public CachePool<String, Shabad> getShabadCache() {
		if(mShabadCache == null) {
			mShabadCache = new CachePool<String, Shabad>(getApplicationCacheDir("ShabadCache"),
															 "ShabadCache",
															 6);
		}
		
		return mShabadCache;
	}
	
	private static
	CachePool<String, KoshWord> mKoshWordCache = null;
	public CachePool<String, KoshWord> getKoshWordCache() {
		if(mKoshWordCache == null) {
			mKoshWordCache = new CachePool<String, KoshWord>(getApplicationCacheDir("KoshWordCache"),
					 "KoshWordCache",
					 6);
		}

		return mKoshWordCache;
	}
	
	private BitmapCachePool<String> mThumbnailDrawableCache = null;
	public BitmapCachePool<String> getThumbnailDrawableCache() {
		if(mThumbnailDrawableCache == null) {
			mThumbnailDrawableCache =  new BitmapCachePool<String>(getApplicationCacheDir("ThumbnailDrawableCache"),
					"ThumbnailDrawableCache",
					getMemCacheSize(0.15f));
		}
		
		return mThumbnailDrawableCache;
	}
	
	private String mKeySettingsShabadShareFormat = null;
	private String mDefValueShabadShareFormat = null;
	private String mShabadShareFormatJPEG = null;
	private String mShabadShareFormatHTML = null;
	/**
	 * Compares the share-format preference, read fresh, with the trimmed JPEG value.
	 * isHTMLShareEnabled does the same against the HTML value.
	 */
	public boolean isJPEGShareEnabled() {
		if(mShabadShareFormatJPEG == null) {
			mShabadShareFormatJPEG = getResources().getString(R.string.value_enable_jpeg_format);
		}
        
        return this.getShabadShareFormat().equals(mShabadShareFormatJPEG.trim());
	}
	
	public boolean isHTMLShareEnabled() {
		if(mShabadShareFormatHTML == null) {
			mShabadShareFormatHTML = getResources().getString(R.string.value_enable_html_format);
		}
        
        return this.getShabadShareFormat().equals(mShabadShareFormatHTML.trim());
	}
	
	private String mKeySettingsEnableGranthViewBorder = null;
	/**
	 * Read on every call and defaults to true. Only the key string is cached.
	 */
	public boolean isGranthViewBorderEnabled() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
		
		if(mKeySettingsEnableGranthViewBorder == null) {
			mKeySettingsEnableGranthViewBorder = getResources().getString(R.string.key_settings_shabad_granth_view_border);
		}

		return mPrefs.getBoolean(mKeySettingsEnableGranthViewBorder, true);
	}
	
	private Boolean mIsBaniVishraamsEnabled = null;
	/**
	 * Cached until the vishraam key changes. Defaults to false.
	 */
	public boolean isVishraamsEnabled() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}

		if(mIsBaniVishraamsEnabled == null) {
			String keySettingsBaniVishraams = getResources().getString(R.string.key_settings_bani_vishraams);
			mIsBaniVishraamsEnabled = mPrefs.getBoolean(keySettingsBaniVishraams, false);
		}
        
        return mIsBaniVishraamsEnabled.booleanValue();
	}
	
	/**
	 * These disclaimer and promotion flags use fixed key strings rather than resource keys. They
	 * have no cached copy to clear, so each call reads the file.
	 */
	public boolean isShowDisclaimerEnabled() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        return mPrefs.getBoolean("key_settings_bani_show_disclaimer", true);
	}
	
	public void setShowDisclaimerEnabled(boolean bEnableDisclaimerDisplay) {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        mPrefs.edit().putBoolean("key_settings_bani_show_disclaimer", bEnableDisclaimerDisplay).apply();
	}
	
	private Boolean mIsTitleBarInLandscapeEnabled = null;
	public boolean isTitleBarInLandscapeEnabled() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
		
		if(mIsTitleBarInLandscapeEnabled == null) {
			String keySettingsTitleBarInLandscape = getResources().getString(R.string.key_settings_enable_titlebar_in_landscape);
			mIsTitleBarInLandscapeEnabled = mPrefs.getBoolean(keySettingsTitleBarInLandscape, false);
		}
        
        return mIsTitleBarInLandscapeEnabled.booleanValue();
	}
	
	public boolean isShowPromotionalVideoLocallyEnabled() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        return mPrefs.getBoolean("key_settings_show_promotional_video", true);
	}
	
	public void setShowPromotionalVideoLocalEnabled(boolean show) {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        mPrefs.edit().putBoolean("key_settings_show_promotional_video", show).apply();
	}
	
	/**
	 * Reads the cloud-controlled flag from the default preference file and gives false when it is
	 * unset.
	 */
	public boolean isShowPromoVideoEnabledInCloud() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        return mPrefs.getBoolean(Constants.ENABLE_PROMOTIONAL_VIDEO.getValue(), false);
	}
	
	public boolean isShowPromotionalMessageEnabled() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        return mPrefs.getBoolean("key_settings_show_promotional_message_v104", true);
	}
	
	public void setShowPromotionalMessageEnabled(boolean show) {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
        
        mPrefs.edit().putBoolean("key_settings_show_promotional_message_v104", show).apply();
	}
	
	/**
	 * Reads the share format on every call. The key and default strings are cached after the first
	 * call.
	 */
	private String getShabadShareFormat() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
       
		if(mKeySettingsShabadShareFormat == null) {
			mKeySettingsShabadShareFormat = getResources().getString(R.string.key_settings_shabad_share_format);
		}
		
		if(mDefValueShabadShareFormat == null) {
			mDefValueShabadShareFormat = getResources().getString(R.string.default_value_settings_shabad_share_format);
		}
		
        return mPrefs.getString(mKeySettingsShabadShareFormat, mDefValueShabadShareFormat);
	}
	
	private Boolean mIsBackupEnabled = null;
	private String mKeyBackupEnabled = null;
	private String mBackupDocumentId = null;
	private String mBackupDocumentAuthority = null;
	/**
	 * Backup is on by default, and onSharedPreferenceChanged clears the cached flag.
	 */
	public boolean isBackupEnabled() {
		if(mIsBackupEnabled == null) {
			if(mKeyBackupEnabled == null) {
				mKeyBackupEnabled = getResources().getString(R.string.key_settings_enable_data_backup);
			}
			
			mIsBackupEnabled = mPrefs.getBoolean(mKeyBackupEnabled, true);
		}
		return mIsBackupEnabled;
	}

	/**
	 * The document id and authority are cached on first read, and their setters update them
	 * directly. A null result means nothing has been stored yet.
	 */
	public String getBackupDocumentId() {
		if(mBackupDocumentId == null) {
			mBackupDocumentId = mPrefs.getString("key_backup_document_id", null);
		}
		
		return mBackupDocumentId;
	}

	/**
	 * Writes the preference and the cache together, so getBackupDocumentId returns the new id
	 * immediately.
	 */
	public void setBackupDocumentId(String documentId) {
		mPrefs.edit().putString("key_backup_document_id", documentId).apply();
		mBackupDocumentId = documentId;
	}

	public String getBackupDocumentAuthority() {
		if(mBackupDocumentAuthority == null) {
			mBackupDocumentAuthority = mPrefs.getString("key_backup_document_authority", null);
		}
		
		return mBackupDocumentAuthority;
	}

	public void setBackupDocumentAuthority(String backupDocumentAuthority) {
		mPrefs.edit().putString("key_backup_document_authority", backupDocumentAuthority).apply();
		mBackupDocumentAuthority = backupDocumentAuthority;
	}
	
	private Boolean mIsBuiltInKeyboardEnabled = null;
	private String mKeyBuiltInKeyboardEnabled = null;
	public boolean isBuiltInKeyboardEnabled() {
		if(mIsBuiltInKeyboardEnabled == null) {
			if(mKeyBuiltInKeyboardEnabled == null) {
				mKeyBuiltInKeyboardEnabled = getResources().getString(R.string.key_settings_enable_builtin_keyboard);
			}
			
			mIsBuiltInKeyboardEnabled = mPrefs.getBoolean(mKeyBuiltInKeyboardEnabled, true);
		}
		return mIsBuiltInKeyboardEnabled;
	}
	
	/**
	 * These capability checks and the font scale return fixed values without reading any setting.
	 */
	public boolean isFaridkotTeekaSupported() {
		return true;
	}
	
	public boolean isHindiTranslationSupported() {
		return true;
	}
	
	public boolean isHindiTeekaSupported() {
		return true;
	}
	
	public boolean isShowTitleBarEnabled() {
		return true;
	}
	
	public float getFontScale() {
		return 1.0f;
	}
	
	/**
	 * Read on every call from the default preference file, and defaults to true.
	 */
	public boolean isSunderGutkaFromCompiledHymns() {
		String keyShowSunderGutkaFromCompiledBanis = getResources().getString(R.string.key_settings_sunder_gutka_enable_translations);
		return mPrefs.getBoolean(keyShowSunderGutkaFromCompiledBanis, true);
	}
	
	public void setSunderGutkaFromCompiledHymns(boolean enable) {
		String keyShowSunderGutkaFromCompiledBanis = getResources().getString(R.string.key_settings_sunder_gutka_enable_translations);
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		}
		mPrefs.edit().putBoolean(keyShowSunderGutkaFromCompiledBanis, enable).apply();
	}
	
	/**
	 * Looks up, by id, the metadata recorded with the entity's latest search. It is null when that
	 * id is not in the current history.
	 */
	public SearchMeta getSearchMeta(IEntity entity) {
		return mSearchHistory.getSearchMeta(entity.getId());
	}
	
	/**
	 * Open index directories, one per source. setIndex fills them and onTerminate closes them.
	 */
	private Directory mSggsIndex = null;
	private Directory mVaarIndex = null;
	private Directory mKabitBhaiGurdasJiIndex = null;
	private Directory mDasamgranthIndex = null;
	private Directory mProseNandLalJiIndex = null;
	private Directory mKoshIndex = null;
	private Directory mAmritKirtanIndex = null;
	private FavoritesDatabaseHelper mFavDBHelper = null;
	private LineBookmarkDatabaseHelper mLineBookmarkDBHelper = null;
	private CalendarDatabaseHelper mCalendarEventDBHelper = null;
	private ChannelDatabaseHelper mChannelDBHelper = null;
	private ThemeDatabaseHelper mThemeDBHelper = null;
	private PothiDatabaseHelper mPothiDBHelper = null;
	private SunderGutkaDatabaseHelper mSunderGutkaDBHelper = null;
	private SearchHistoryDatabaseHelper mSearchHistoryDatabaseHelper = null;
	private SharedPreferences mPrefs = null;
	private String mKeySettingsQueryMaxHits = null;
	private String mDefValueOfflineSearchMaxHits = null;
	private String mAssumeTrailingWildcard = null;
	private String mAssumeLeadingTrailingWildcard = null;
	private String mShabadInGurmukhiFont = null;
	private String mShabadInBothLangFont = null;
	private String mShabadInHindiFont = null;
	private LocalBroadcastManager mBroadcastManager = null;
	/**
	 * Holds at most 20 recent searches. It is created with the instance, so it already exists when
	 * onCreate loads the stored history into it.
	 */
	private final MyQueue<AbstractSearchableTranslatableLine> mSearchHistory = new MyQueue<AbstractSearchableTranslatableLine>(20);
	private Boolean mIsEnglishTranslationEnabled = null;
	private Boolean mIsEnglishTransliterationEnabled = null;
	private Boolean mIsPunjabiRegularTranslationEnabled = null;
	private Boolean mIsPunjabiTeekaEnabled = null;
	private Boolean mIsFaridkotTeekaEnabled = null;
	private Boolean mIsHindiRegularTranslationEnabled = null;
	private Boolean mIsHindiTeekaEnabled = null;
	private Boolean mIsFullScreenEnabled = null;
	private Boolean mAdsDisplayLocalState = null;
	private String mKeyAdsDisplayLocalState = null;
	private Boolean mIsLarivaarTextEnabled = null;
	private Integer mAssistedModeColorIndex = null;
	private String mQueryFormatString = null;
	private Boolean mIsAutoQuery = null;
	private String mShabadLanguage = null;
	
	private String mKeySettingsSGGSSearchMode = null;
	private String mKeySettingsVaarSearchMode = null;
	private String mKeySettingsKabitBhaiGurdasJiSearchMode = null;
	private String mKeySettingsDasamGranthSearchMode = null;
	private String mKeySettingsContextualSearchMode = null;
	private String mKeySettingsProseBhaiNandLalJiSearchMode = null;

	private String mDefValueSGGSSearchMode = null;
	private String mDefValueVaarSearchMode = null;
	private String mDefValueKabitBhaiGurdasJiSearchMode = null;
	private String mDefValueDasamGranthSearchMode = null;
	private String mDefValueContextualSearchMode = null;
	private String mDefValueProseBhaiNandLalJiSearchMode = null;

	private Boolean mIsAutoScrollControlEnabled = null;
	private Boolean mIsKirtanPlayGesturesEnabled = null;
	
	/**
	 * Bounded search history. The deque keeps entities with the oldest at the head and the newest
	 * at the tail, and the map holds each entity's SearchMeta by id. Mutating methods synchronize
	 * on the queue and hand database work to SearchHistoryDBTask, whose writes are serialised by
	 * asyncExecLock.
	 */
	public class MyQueue<E extends IEntity> {
		
		/**
		 * Each id in the deque has an entry here, which is added and removed together with the
		 * entity. The entry's value may be null.
		 */
		private final LinkedHashMap<String, SearchMeta> mSearchHistoryMeta = new LinkedHashMap<String, SearchMeta>(20, 0.75f, true);
		private final ReentrantLock asyncExecLock = new ReentrantLock();
		
		LinkedBlockingDeque<E> mQueue = null;
		
		/**
		 * The capacity is the history bound: offer fails once the deque holds maxSize entities.
		 */
		MyQueue(int maxSize) {
			mQueue = new LinkedBlockingDeque<>(maxSize);
		}
		
		/**
		 * Appends one line per entity, oldest first.
		 */
		public synchronized void dumpQueue(StringBuilder buffer) {
			for(E sugg: mQueue) {
				buffer.append(sugg.toString());
				buffer.append("\n");
			}
		}
		
		public boolean isEmpty() {
			return mQueue.isEmpty();
		}
		
		synchronized SearchMeta getSearchMeta(String id){
			return mSearchHistoryMeta.get(id);
		}
		
		/**
		 * Adds the entity and also records the change in the database.
		 */
		public synchronized void add(E element, SearchMeta searchMeta) {
			add(element, searchMeta, true);
		}
		
		/**
		 * Any entity with the same id is removed first, so a repeated search moves to the newest
		 * end instead of appearing twice. When the deque is full, the oldest entities are polled
		 * until offer succeeds, and their ids are collected so the database drops them too. For
		 * example, with 20 entries and a new id, one entity is evicted and 20 entries remain. With
		 * addNupdateDB false, nothing is written.
		 */
		public synchronized void add(E element, SearchMeta searchMeta, boolean addNupdateDB) {
			List<String> elementsAbsentInQueue = new ArrayList<>();
			if(BackwardsCompatibility.isNougatOrLater()) {
				mQueue.removeIf(x -> {
					return element.getId().equals(x.getId());
				});
			} else {
				List<E> match = mQueue.stream()
										.filter(x -> {
											return element.getId().equals(x.getId());
										})
								.collect(Collectors.toList());
				mQueue.removeAll(match);
			}
			// The metadata of the removed duplicate goes with it, and the new metadata is stored
			// after the offer.
			mSearchHistoryMeta.remove(element.getId());
			// Evict the oldest entries until the new one fits
			while(!mQueue.offer(element)) {
				E removedElement = mQueue.poll();
				if(removedElement != null) {
					mSearchHistoryMeta.remove(removedElement.getId());
					elementsAbsentInQueue.add(removedElement.getId());
				}
			}

			mSearchHistoryMeta.put(element.getId(), searchMeta);
			// Each task takes asyncExecLock, so database changes from different pool threads do
			// not overlap. The lock does not fix the order in which the tasks run.
			if(addNupdateDB) {
				AsyncTask<Void, Void, Void> asyncTask = new SearchHistoryDBTask(GurbaniSearchApplication.this,
						asyncExecLock,
						new SearchDBTaskDataBuilder<IEntity>(SearchDBOperation.ADD_AND_REMOVE)
							.entityToAdd(element, searchMeta)
							.entitiesToRemove(elementsAbsentInQueue)
						.build());
				if(BackwardsCompatibility.isHoneycombOrLater()) {
					//noinspection unchecked,RedundantCast
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				} else {
					asyncTask.execute((Void[])null);
				}
			}
		}
	
		/**
		 * Returns a new list ordered newest first by inserting each entity at index 0. For
		 * example, a deque A, B, C with A oldest gives C, B, A.
		 */
		public synchronized List<E> getAll() {
			ArrayList<E> objList = new ArrayList<E>(mQueue.size());
			for(E sugg: mQueue) {
				objList.add(0, sugg);
			}
			
			return objList;
		}
		
		public synchronized int size() {
			return mQueue.size();
		}
		
		/**
		 * Removes the newest entity from the tail, together with its metadata, and deletes its row
		 * in the background. When the history is empty it returns null and starts no task.
		 */
		synchronized QueueEntityData<E> removeTop() {
			E obj = mQueue.pollLast();
			if(obj != null) {
				QueueEntityData<E> data = new QueueEntityData<>();
				data.meta = mSearchHistoryMeta.remove(obj.getId());
				data.e = obj;

				List<String> elementsToRemove = new ArrayList<>();
				elementsToRemove.add(obj.getId());
				
				AsyncTask<Void, Void, Void> asyncTask = new SearchHistoryDBTask(GurbaniSearchApplication.this,
																				asyncExecLock,
																				new SearchDBTaskDataBuilder<IEntity>(SearchDBOperation.REMOVE)
																					.entitiesToRemove(elementsToRemove).build());
				
				if(BackwardsCompatibility.isHoneycombOrLater()) {
					//noinspection unchecked,RedundantCast
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				} else {
					asyncTask.execute((Void[])null);
				}
		
				return data;
			}
			
			return null;
		}
		
		/**
		 * Empties the deque and the metadata at once, and wipes the table in the background.
		 */
		public synchronized void clear() {
			mQueue.clear();
			mSearchHistoryMeta.clear();
			
			AsyncTask<Void, Void, Void> asyncTask = new SearchHistoryDBTask(GurbaniSearchApplication.this,
																			asyncExecLock,
																			new SearchDBTaskDataBuilder<IEntity>(SearchDBOperation.REMOVE_ALL).build());
			
			if(BackwardsCompatibility.isHoneycombOrLater()) {
				//noinspection unchecked,RedundantCast
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			} else {
				asyncTask.execute((Void[])null);
			}
		}
	
		/**
		 * Goes through the deque's contains, which uses the element's own equals rather than the
		 * id comparison that add uses.
		 */
		public synchronized boolean contains(E element) {
			return mQueue.contains(element);
		}
		
		/**
		 * Parses one stored row. 'entity' is required, and without it the whole result is null.
		 * 'searchMeta' is optional.
		 */
		QueueEntityData<AbstractSearchableTranslatableLine> getQueueEntryFromJSONString(String jsonString) {
			QueueEntityData<AbstractSearchableTranslatableLine> entry;
    		try{
	    		entry = new QueueEntityData<>();
	    		JSONObject jsonObj = new JSONObject(jsonString);
				String entryStr = jsonObj.getString("entity");
				entry.e = AbstractSearchableTranslatableLine.fromJSON(entryStr);
				entryStr = jsonObj.optString("searchMeta", "");
				entry.meta = SearchMeta.fromJSON(entryStr);
    		}catch(JSONException ex) {
    			entry = null;
    		}
    		
    		return entry;
		}
	}
	
	/**
	 * Pairs a history entity with its SearchMeta. Equality, hashing and ordering all go by the
	 * entity id.
	 */
	static class QueueEntityData<E extends IEntity>  implements Comparable<QueueEntityData<? extends IEntity>>{
		E e;
		SearchMeta meta;
		
		/**
		 * Two entries are equal when they are the same object, or when they are of the same class
		 * and hold entities with equal ids. An entry without an entity equals only itself.
		 */
		@Override
    	public boolean equals(Object other) {
    		if(other == null) {
				return false;
    		}
    		
			if(super.equals(other)) {
				return true;
			}
			
			if(!other.getClass().equals(getClass())) {
				return false;
			}
			
    		if(e == null && ((QueueEntityData<?>)other).e != null)
    			return false;
    		
    		if(e != null && ((QueueEntityData<?>)other).e == null)
    			return false;
    			
			return (e != null && e.getId().equals(((QueueEntityData<?>)other).e.getId()));
    	}
    	
    	/**
    	 * Hashes the entity id so that equal entries share a hash. Without an entity it falls back
    	 * to identity hashing.
    	 */
    	@Override
    	public int hashCode() {
    		if(e != null) {
				return e.getId().hashCode();
    		}
    		
    		return super.hashCode();
    	}
    	
    	/**
    	 * Against an entry of another class this reports -1. An entry without an entity sorts
    	 * before one with an entity, and otherwise the id strings are compared.
    	 */
    	@Override
    	public int compareTo(QueueEntityData<? extends IEntity> o) {
    		
    		if(!o.getClass().equals(getClass())) {
				return -1;
			}
    		
    		if(e == null && o.e != null)
    			return -1;
    		
    		if(e != null && o.e == null)
    			return 1;
    		
    		if(e != null && !e.getId().equals(o.e.getId())) {
				return e.getId().compareTo(o.e.getId());
			}
    		
    		return 0;
    	}
	}

	/**
	 * Carries out one history database change off the main thread. The operation and its data come
	 * from a SearchDBTaskData made by SearchDBTaskDataBuilder.
	 */
	private static class SearchHistoryDBTask extends AsyncTask<Void, Void, Void> {
		private final GurbaniSearchApplication app;
		private final ReentrantLock asyncExecLock;
		private final SearchDBTaskData<IEntity> dbTaskData;

		public SearchHistoryDBTask(GurbaniSearchApplication app,
								   ReentrantLock asyncExecLock,
								   SearchDBTaskData<IEntity> dbTaskData) {
			this.app = app;
			this.asyncExecLock = asyncExecLock;
			this.dbTaskData = dbTaskData;
		}


		/**
		 * Serialises only AbstractSearchableTranslatableLine entities, as an 'entity' field plus
		 * an optional 'searchMeta', which is the layout getQueueEntryFromJSONString reads. Any
		 * other type, or a JSONException, yields null, and doInBackground then skips the insert.
		 */
		String toJSONString(IEntity entity, SearchMeta searchMeta) {
			try {
				if (entity instanceof AbstractSearchableTranslatableLine) {
					JSONObject obj = new JSONObject();
					obj.put("entity", ((AbstractSearchableTranslatableLine) entity).toJSONString());
					if (searchMeta != null) {
						obj.put("searchMeta", searchMeta.toJSONString());
					}
					return obj.toString();
				}
			} catch (JSONException ex) {
			}

			return null;
		}

		/**
		 * Each branch holds asyncExecLock for its whole database change. ADD_AND_REMOVE deletes
		 * the evicted ids before inserting the new row and calls size() on entitiesToRemove, so
		 * that list must be set. add() always sets it.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			SQLiteOpenHelper openHelper = app.getSearchHistoryDatabaseHelper();
			final SQLiteDatabase db = openHelper.getWritableDatabase();

			final SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager dbManager = new SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager();

			if (SearchDBOperation.REMOVE_ALL == dbTaskData.operation) {
				asyncExecLock.lock();
				try {
					dbManager.removeAllSearchHistory(db);
				} finally {
					asyncExecLock.unlock();
				}

				return null;
			} else if (SearchDBOperation.REMOVE == dbTaskData.operation) {
				final List<String> elementsAbsentInQueue = dbTaskData.entitiesToRemove;
				asyncExecLock.lock();
				try {
					dbManager.removeSearchHistory(db, elementsAbsentInQueue);
				} finally {
					asyncExecLock.unlock();
				}

				return null;
			} else if (SearchDBOperation.ADD_AND_REMOVE == dbTaskData.operation) {
				asyncExecLock.lock();
				try {
					if (dbTaskData.entitiesToRemove.size() > 0) {
						dbManager.removeSearchHistory(db, dbTaskData.entitiesToRemove);
					}

					String json = toJSONString(dbTaskData.entityToAdd, dbTaskData.meta);
					if (json != null) {
						dbManager.addSearchHistory(db, dbTaskData.entityToAdd.getId(), json);
					}

					return null;
				} finally {
					asyncExecLock.unlock();
				}
			}

			return null;
		}
	}

	/**
	 * Plain holder read by SearchHistoryDBTask. Fields the builder was not given stay null.
	 */
	private static class SearchDBTaskData<E extends IEntity> {
		private final SearchDBOperation operation;
		private E entityToAdd;
		private SearchMeta meta;
		private List<String> entitiesToRemove;

		public SearchDBTaskData(SearchDBOperation operation) {
			this.operation = operation;
		}
	}

	/**
	 * Enforces which parts each operation may carry. entityToAdd is allowed only for
	 * ADD_AND_REMOVE, and entitiesToRemove for any operation except REMOVE_ALL. A wrong call
	 * throws a RuntimeException at once.
	 */
	private static class SearchDBTaskDataBuilder<E extends IEntity> {
		private final SearchDBOperation operation;
		private E entityToAdd;
		private SearchMeta meta;
		private List<String> entitiesToRemove;

		public SearchDBTaskDataBuilder(SearchDBOperation operation) {
			this.operation = operation;
		}

		public SearchDBTaskDataBuilder<E> entityToAdd(E entityToAdd, SearchMeta meta) {
			if (SearchDBOperation.ADD_AND_REMOVE != operation) {
				throw new RuntimeException("The operation " + operation.name() + " doesn't support entityToAdd(..) callback.");
			}

			this.entityToAdd = entityToAdd;
			this.meta = meta;
			return this;
		}

		public SearchDBTaskDataBuilder<E> entitiesToRemove(List<String> entitiesToRemove) {
			if (SearchDBOperation.REMOVE_ALL == operation) {
				throw new RuntimeException("The operation " + operation.name() + " doesn't support entitiesToRemove(..) callback.");
			}

			this.entitiesToRemove = entitiesToRemove;
			return this;
		}

		/**
		 * Copies the collected values into a new data object, so later builder calls do not change
		 * one that is already built.
		 */
		public SearchDBTaskData<E> build() {
			SearchDBTaskData<E> dbTaskData = new SearchDBTaskData<>(operation);
			dbTaskData.entityToAdd = this.entityToAdd;
			dbTaskData.meta = this.meta;
			dbTaskData.entitiesToRemove = this.entitiesToRemove;

			return dbTaskData;
		}
	}

	/**
	 * REMOVE_ALL clears the table. REMOVE deletes the listed ids. ADD_AND_REMOVE deletes the
	 * listed ids and then inserts one row.
	 */
	private enum SearchDBOperation {
		REMOVE_ALL,
		REMOVE,
		ADD_AND_REMOVE
	}
		
	/**
	 * Exposes the shared history queue. Callers change it through its synchronized methods.
	 */
	public MyQueue<AbstractSearchableTranslatableLine> getSearchHistoryQueue(){
			return mSearchHistory;
	}
    
    /**
     * Finds this process's name by matching its pid among the running app processes. It returns
     * null when there is no ActivityManager, no process list or no matching entry.
     */
    public static String getProcessName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = null;
		if (activityManager != null) {
			procInfos = activityManager.getRunningAppProcesses();
		}
		if (procInfos != null) {
			for (RunningAppProcessInfo appProcess : procInfos) {
				if (appProcess.pid == android.os.Process.myPid()) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}
    
    /**
     * Cached free-subscription state, rebuilt from the secured file after
     * onSharedPreferenceChanged nulls it.
     */
    private FreeSubscriptionDetails mFreeSubscriptionDetails = null;
    private SharedPreferences mSecuredSharedPreferences = null;
    /**
     * Builds the details from three secured keys. The enabled flag is false when unset. A
     * valid-through time of 0 or below becomes null. Each feature name is mapped with
     * Feature.getFeature, and an empty set becomes a null array. For example, a stored time of -1
     * and one stored feature name give null validity and a one-element array.
     */
    public FreeSubscriptionDetails getFreeSubscriptionDetails() {
    	if(mFreeSubscriptionDetails == null) {
    		boolean freeSubscriptionEnabled = mSecuredSharedPreferences.getBoolean("isFreeSubscription", false);
    		long validThrough = mSecuredSharedPreferences.getLong("freeSubscriptionValidThrough", -1);
    		// A missing key gives the new empty set passed as the default.
    		Set<String> featureNames = mSecuredSharedPreferences.getStringSet("freeSubscriptionFeatures", new HashSet<>());
    		mFreeSubscriptionDetails = new FreeSubscriptionDetails(
    				freeSubscriptionEnabled, 
    				featureNames.size() > 0 ? featureNames.stream()
								.map(featureName -> {
    								return Feature.getFeature(featureName);
								})
								.toArray(x -> new Feature[x]) : null,
					validThrough > 0 ? Long.valueOf(validThrough) : null);
    	}
    	
    	return mFreeSubscriptionDetails;
    }
    
    /**
     * Mirrors the details into the secured file. Null validity, or a null or empty feature list,
     * removes the stored key instead of writing it, so getFreeSubscriptionDetails reads them back
     * as null. apply() sits in finally, so edits already staged are still saved if a getter throws
     * partway through.
     */
    public void entitleFreeSubscription(FreeSubscriptionDetails freeSubscriptionDetails) {
    	Editor editor = mSecuredSharedPreferences.edit();
    	try {
    		editor.putBoolean("isFreeSubscription", freeSubscriptionDetails.isEntitlementGranted());
    		if(freeSubscriptionDetails.getValidThrough() != null) {
    			editor.putLong("freeSubscriptionValidThrough", freeSubscriptionDetails.getValidThrough());
    		} else {
    			editor.remove("freeSubscriptionValidThrough");
    		}

    		if(freeSubscriptionDetails.getFeaturesEntitled() != null && freeSubscriptionDetails.getFeaturesEntitled().length > 0) {
    			editor.putStringSet("freeSubscriptionFeatures", 
    									Arrays.stream(freeSubscriptionDetails.getFeaturesEntitled())
    												.map(Feature::getName)
												.collect(Collectors.toSet()));
    		} else {
    			editor.remove("freeSubscriptionFeatures");
    		}
    	} 
    	finally {
    		editor.apply();
    	}
    }
    
    /**
     * Rebuilds the last saved request. Numbers default to 0, the timestamp to -1 and strings to
     * null. Attachments are stored as a JSON array string, and an array that cannot be parsed or
     * has no items gives null attachments rather than an empty array.
     */
    public FreeSubscriptionRequestDetails getFreeSubscriptionRequestDetails() {
    	FreeSubscriptionRequestDetails.Builder builder = new FreeSubscriptionRequestDetails.Builder();
    	builder.setRequestStatus(mSecuredSharedPreferences.getInt("freeSubscriptionRequestStatus", 0));
    	builder.setRequestNumber(mSecuredSharedPreferences.getInt("freeSubscriptionRequestNumber", 0));
    	builder.setRequestTimeStamp(mSecuredSharedPreferences.getLong("freeSubscriptionRequestTimestamp", -1));
    	builder.setRequester(mSecuredSharedPreferences.getString("freeSubscriptionRequestRequester", null));
    	builder.setRequesterEmail(mSecuredSharedPreferences.getString("freeSubscriptionRequestEmail", null));
    	builder.setRequesterAddress(mSecuredSharedPreferences.getString("freeSubscriptionRequestAddress", null));
    	builder.setRequesterPhoneNumber(mSecuredSharedPreferences.getString("freeSubscriptionRequestPhoneNumber", null));
    	builder.setCountry(mSecuredSharedPreferences.getString("freeSubscriptionRequestCountry", null));
    	builder.setCity(mSecuredSharedPreferences.getString("freeSubscriptionRequestCity", null));
    	builder.setState(mSecuredSharedPreferences.getString("freeSubscriptionRequestState", null));
    	builder.setPinCode(mSecuredSharedPreferences.getString("freeSubscriptionRequestPinCode", null));
    	String attachmentJSONArrayString = mSecuredSharedPreferences.getString("freeSubscriptionRequestAttachments", null);
    	List<String> attachmentsList = new ArrayList<String>();
    	if(attachmentJSONArrayString != null) {
    		try {
    			final JSONArray jsonArray = new JSONArray(attachmentJSONArrayString);
    			for(int i = 0; i < jsonArray.length(); i++) {
    				attachmentsList.add(jsonArray.optString(i));
    			}
    		} catch(JSONException ex) {
    			//No-op...
    		}
    	}
    	builder.setAttachments(attachmentsList.size() > 0 ? attachmentsList.toArray(new String[] {}) : null);

    	return builder.build();
    }

    /**
     * Replaces the saved request as a whole: every request key except the number is removed and
     * then written again from the given details. A positive request number is kept, and otherwise
     * the saved number plus one is used, so a saved 3 and a given 0 store 4. Attachments are
     * written only when at least one is given, so the earlier removal otherwise leaves none
     * stored.
     */
    public void freeSubscriptionRequest(FreeSubscriptionRequestDetails freeSubscriptionRequestDetails) {
    	Editor editor = mSecuredSharedPreferences.edit();
    	try {
    		//First Remove all values before saving!
    		editor.remove("freeSubscriptionRequestStatus");
    		editor.remove("freeSubscriptionRequestTimestamp");
    		editor.remove("freeSubscriptionRequestRequester");
    		editor.remove("freeSubscriptionRequestEmail");
    		editor.remove("freeSubscriptionRequestAddress");
    		editor.remove("freeSubscriptionRequestPhoneNumber");
    		editor.remove("freeSubscriptionRequestCity");
    		editor.remove("freeSubscriptionRequestPinCode");
    		editor.remove("freeSubscriptionRequestState");
    		editor.remove("freeSubscriptionRequestCountry");
    		editor.remove("freeSubscriptionRequestAttachments");
    		
    		//Now put all values
    		editor.putInt("freeSubscriptionRequestStatus", freeSubscriptionRequestDetails.getRequestStatus());
    		
    		int requestNumber = 0;
    		if(freeSubscriptionRequestDetails.getRequestNumber() > 0) {
    			requestNumber = freeSubscriptionRequestDetails.getRequestNumber();
    		}
    		else { 
    			requestNumber = 
    					mSecuredSharedPreferences.getInt("freeSubscriptionRequestNumber", 0) + 1;
    		}
    		
    		editor.putInt("freeSubscriptionRequestNumber", requestNumber);
    		editor.putLong("freeSubscriptionRequestTimestamp", freeSubscriptionRequestDetails.getRequestTimeStamp());
    		editor.putString("freeSubscriptionRequestRequester", freeSubscriptionRequestDetails.getRequester());
    		editor.putString("freeSubscriptionRequestEmail", freeSubscriptionRequestDetails.getRequesterEmail());
    		editor.putString("freeSubscriptionRequestAddress", freeSubscriptionRequestDetails.getRequesterAddress());
    		editor.putString("freeSubscriptionRequestPhoneNumber", freeSubscriptionRequestDetails.getRequesterPhoneNumber());
    		editor.putString("freeSubscriptionRequestCity", freeSubscriptionRequestDetails.getCity());
    		editor.putString("freeSubscriptionRequestPinCode", freeSubscriptionRequestDetails.getPinCode());
    		editor.putString("freeSubscriptionRequestState", freeSubscriptionRequestDetails.getState());
    		editor.putString("freeSubscriptionRequestCountry", freeSubscriptionRequestDetails.getCountry());
    		
    		//Store Array of attachments via JSONArray
    		JSONArray jsonArray = new JSONArray();
    		String[] attachments = freeSubscriptionRequestDetails.getAttachments();
    		for(int i = 0; attachments != null && i < attachments.length; i++) {
    			jsonArray.put(attachments[i]);
    		}
    		
    		if(attachments != null && attachments.length > 0) {
    			editor.putString("freeSubscriptionRequestAttachments", jsonArray.toString());
    		}
    	} 
    	finally {
    		editor.apply();
    	}
    }
    
    /**
     * Changes only the status and leaves the rest of the saved request as it is.
     */
    public void changeFreeSubscriptionRequestStatus(int requestStatus) {
    	Editor editor = mSecuredSharedPreferences.edit();
    	try {
    		editor.putInt("freeSubscriptionRequestStatus", requestStatus);
    	} 
    	finally {
    		editor.apply();
    	}
    }
    
    /**
     * Allows the notification while fewer than five have been recorded. After the first, each one
     * needs 2^counter days to pass since the last recorded time. For example, counter 2 recorded
     * at time T allows the next one from T + 4 days, and counter 5 blocks it until reset. With no
     * stored time the current time is used, so the first check passes.
     */
    public boolean shallShowExactAlarmIsDisabledNotification() {
    	int exactAlarmIsDisabledNotificationCounter = mSecuredSharedPreferences.getInt("exactAlarmIsDisabledNotificationCounter", 0);
    	long timeNow = System.currentTimeMillis();
    	long exactAlarmIsDisabledNotificationTime = mSecuredSharedPreferences.getLong("exactAlarmIsDisabledNotificationTime", 
    															timeNow);
    	
    	//No delay before the first occurrence, then the wait doubles (in days) with each one
    	exactAlarmIsDisabledNotificationTime +=  
    			(exactAlarmIsDisabledNotificationCounter > 0 ? 
    					(long)((Math.pow((double)2, (double)exactAlarmIsDisabledNotificationCounter)) * (24 * 60 * 60 * 1000)) : 0);
    	
    	boolean bCounterCheckEnabled =  exactAlarmIsDisabledNotificationCounter < 5;
    	boolean bTimeCheckEnabled = exactAlarmIsDisabledNotificationTime <= timeNow;

    	return (bCounterCheckEnabled && bTimeCheckEnabled);
    }
    
    /**
     * Records a shown notification only when one is currently allowed. It stores the raised
     * counter and the current time together, so the next wait is measured from now. For example,
     * counter 1 becomes 2, and the next notification is allowed 4 days later.
     */
    public void incrementExactAlarmNotificationCounter() {
    	if(shallShowExactAlarmIsDisabledNotification()) {
        	int exactAlarmIsDisabledNotificationCounter = mSecuredSharedPreferences.getInt("exactAlarmIsDisabledNotificationCounter", 0);
        	Editor editor = mSecuredSharedPreferences.edit();
        	try {
        		//This increases the time to wait exponentially with each iteration
        		//Hence we must update the time along with the counter!
        		editor.putInt("exactAlarmIsDisabledNotificationCounter", ++exactAlarmIsDisabledNotificationCounter);
        		editor.putLong("exactAlarmIsDisabledNotificationTime", System.currentTimeMillis());
        	} 
        	finally {
        		editor.apply();
        	}
    	}
    }
    
    /**
     * Clears only the counter and leaves the stored time. With counter 0 no wait is added, so the
     * next check passes as long as that time is not in the future.
     */
    public void resetExactAlarmNotificationCounter() {
    	Editor editor = mSecuredSharedPreferences.edit();
    	try {
    		editor.remove("exactAlarmIsDisabledNotificationCounter");
    	} 
    	finally {
    		editor.apply();
    	}
    }
}
