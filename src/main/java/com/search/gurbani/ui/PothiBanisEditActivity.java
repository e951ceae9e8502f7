/*
 * Edits one compiled bani (a pothi) in an activity that holds an edit fragment in the left frame
 * and, when the layout has a right frame, a live preview fragment beside it. The edit fragment
 * reports every change through callbacks here, which decide whether OK is enabled and, when the
 * bani differs, clear the application's bani, page-list and bitmap caches before handing the new
 * bani to the preview. A search popup over the main front frame finds lines; picking one opens the
 * shabad-entry editor on the back stack, and mRegenShabadEntry decides whether that entry replaces
 * an existing one or is appended. OK writes the bani to a database chosen by the intent's data
 * source, updating an existing id or adding a new one, broadcasts a list-changed intent and
 * finishes.
 */
package com.search.gurbani.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.DataSource;
import com.search.gurbani.Pair;
import com.search.gurbani.SearchMode;
import com.search.gurbani.database.AbstractPothiDatabaseHelper;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.ui.fragments.PothiBaniEditFragment;
import com.search.gurbani.ui.fragments.PothiBaniEditShabadEntryFragment;
import com.search.gurbani.ui.fragments.PothiBaniViewFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of all three fragments and the search widget host, so every
 * user action in those parts is routed through this activity.
 */
public class PothiBanisEditActivity extends BaseAppCompatActivity implements
		PothiBaniEditFragment.OnPothiBaniEditListener,
		PothiBaniViewFragment.OnPothiBaniViewListener,
		PothiBaniEditShabadEntryFragment.OnPothiBaniEditShabadEntryListener,
		SearchPopUpWidget.SearchWidgetHost {

	/**
	 * Found or created in onCreate in both layouts; the OK handler still checks it for null.
	 */
	private PothiBaniEditFragment mEditBaniFragment = null;
	/**
	 * Stays null in a single-pane layout, so every preview refresh below first checks it.
	 */
	private PothiBaniViewFragment mBaniPreviewFragment = null;
	/**
	 * Read from the "intentDataBaniId" extra; null, empty or "-1" means a new bani, so OK adds
	 * instead of updating.
	 */
	private String mBaniId = null;
	/**
	 * Starts disabled and is only enabled by the change callbacks when the bani differs, has a
	 * name and has at least one shabad entry.
	 */
	private Button mOkButton;
	private SearchPopUpWidget mSearchPopupWidget = null;
 	/**
 	 * Non-null only while the search popup was opened to regenerate an existing entry; the
 	 * dropdown listener uses it to place the new entry at that entry's order rather than at the
 	 * end. It is saved and restored across instance state.
 	 */
 	private PothiBani.PothiShabadEntry mRegenShabadEntry = null;
	/**
	 * Static and shared by all instances; it is fetched once, on the first onCreate that finds it
	 * null.
	 */
	private static LocalBroadcastManager mBroadcastManager;
    /**
     * Holds the activity only weakly, so a queued message cannot keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
    	private final WeakReference<PothiBanisEditActivity> mActivity; 

    	MyHandler(PothiBanisEditActivity activity) {
    		mActivity = new WeakReference<PothiBanisEditActivity>(activity);
    	}
    	
		@Override
		public void handleMessage(Message msg) {
			PothiBanisEditActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
    }

    /**
     * Its only handled message code is 5, which shows an alert.
     */
    protected final Handler mPrivateHandler = new MyHandler(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The chosen layout decides the mode: dual pane exactly when it contains a right_frame.
		this.setContentView(R.layout.pothi_bani_edit_skelton_layout);
		
		mSearchPopupWidget = new SearchPopUpWidget(this, (ViewGroup)findViewById(R.id.main_front_frame), this);
		// Passes null, so only the intent extras are consulted here.
		mBaniId = getBaniIdFromIntent(null);
		
		final boolean dualPane = findViewById(R.id.right_frame) != null;

		if (dualPane) {
			mEditBaniFragment = (PothiBaniEditFragment)getSupportFragmentManager()
					.findFragmentById(R.id.left_frame);

			mBaniPreviewFragment = (PothiBaniViewFragment)getSupportFragmentManager()
					.findFragmentById(R.id.right_frame);
		} else {
			mEditBaniFragment = (PothiBaniEditFragment)getSupportFragmentManager()
					.findFragmentById(R.id.left_frame);
		}

		// After a configuration change the fragment manager has already restored the fragments, so
		// only the missing ones are created and a single commit adds them.
		if (dualPane && (mEditBaniFragment == null || mBaniPreviewFragment == null)) {
			// We need to do initialization if either of them haven't been created
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			if (mEditBaniFragment == null) {
				fragmentTransaction.replace(R.id.left_frame,
						mEditBaniFragment = PothiBaniEditFragment.newInstance(mBaniId, isPreCannedBani()));
			}
			
			if (mBaniPreviewFragment == null) {
				fragmentTransaction.replace(R.id.right_frame,
						mBaniPreviewFragment = PothiBaniViewFragment.newInstance(mBaniId, true, getDataSourceFromIntent(),
																				"_pothi_bani"));
			}

			fragmentTransaction.commit();

		} else if (mEditBaniFragment == null) {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			fragmentTransaction.replace(R.id.left_frame,
					mEditBaniFragment = PothiBaniEditFragment.newInstance(mBaniId, isPreCannedBani()));

			fragmentTransaction.commit();
		}
		
		// The caches are cleared only when a preview is shown, so its rendering starts from empty
		// bani, page-list and bitmap caches.
		if (mBaniPreviewFragment != null) {
			GurbaniSearchApplication application = (GurbaniSearchApplication)getApplication();
			application.getBaniCache().evictAll();
	    	application.getFPageListCache().evictAll();
	    	application.getBitmapCache().evictAll();
		}
		
		if (mBroadcastManager == null) {
			mBroadcastManager = LocalBroadcastManager.getInstance(this);
		}

		mOkButton = (Button) findViewById(R.id.okButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
    	mOkButton.setEnabled(false);
		mOkButton.setOnClickListener((v) -> {
            boolean changed;
            if (mEditBaniFragment != null) {
                GurbaniSearchApplication application = (GurbaniSearchApplication) getApplication();
                GurbaniSearcherSQLiteDatabase db = getWritableDatabase(application, getDataSourceFromIntent());
                CompiledBaniDatabaseManager baniMgr = new CompiledBaniDatabaseManager(application);
                Pair<PothiBani, PothiBani> result = mEditBaniFragment.getBani();
                // The pair's second bani is the one that is saved; it counts as changed when
                // compareTo against the first is non-zero.
                changed = result.second.compareTo(result.first) != 0;
                // A bani with no display name or no entries is never written, yet the activity
                // still finishes below.
                if (!TextUtils.isEmpty(result.second.getDisplayName()) && result.second.getShabadEntries().size() > 0) {
                    // An id that is set and not "-1" updates the existing row; anything else adds
                    // a new bani.
                    if (!TextUtils.isEmpty(mBaniId)
                            && !"-1".contentEquals(mBaniId)) {
                        if (changed) {
                            baniMgr.updatePothiCompiledBani(db, result.second);
                            Intent intent = new Intent("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter");
                            intent.putExtra("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter.baniKey",
                                    (Serializable) result.second);
                            // After an update the caches are cleared and removeBookmarks is called
                            // with a one-element list holding the saved bani; the broadcast goes
                            // out only after these steps and the database write.
                            application.getBaniCache().evictAll();
                            application.getFPageListCache().evictAll();
                            application.getBitmapCache().evictAll();
                            SQLiteDatabase bookDb = application.getLineBookmarkDBSQLHelper()
                                    .getWritableDatabase();
                            LineBookmarkDatabaseManager bookmarkMgr =
                                    new LineBookmarkDatabaseManager(this);
                            List<PothiBani> banis = new ArrayList<>(1);
                            banis.add(result.second);
                            bookmarkMgr.removeBookmarks(bookDb, banis);
                            mBroadcastManager.sendBroadcast(intent);
                        }
                    } else {
                        if (changed) {
                            baniMgr.addPothiCompiledBani(db, result.second);
                            Intent intent = new Intent("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter");
                            intent.putExtra("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter.baniKey",
                                    (Serializable) result.second);
                            mBroadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            }
            // Reached on every path, including no change or an invalid bani, so OK always closes
            // the editor.
            this.finish();
        });
		
		cancelButton.setOnClickListener((v) -> this.finish());
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The widget and field are only restored when saved state exists; this runs after onCreate
		// has built the widget.
		if(savedInstanceState != null) {
    		mSearchPopupWidget.onPostCreate(savedInstanceState);
    		mRegenShabadEntry = (PothiBani.PothiShabadEntry)savedInstanceState.getSerializable(
    				"saveStateRegenShabadEntry");
    	}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        mSearchPopupWidget.onSaveInstanceState(outState);
        outState.putSerializable("saveStateRegenShabadEntry", mRegenShabadEntry);
    }
	
	/**
	 * Looks in the saved state first and falls back to the intent extras only when that gives
	 * null; both use the same key.
	 */
	private String getBaniIdFromIntent(Bundle savedInstanceState) {
		String result = null;
		
		if (savedInstanceState != null) {
			result = savedInstanceState.getString("intentDataBaniId");
		}
		
		if (result == null) {
			Bundle bundle = this.getIntent().getExtras();

			if (bundle != null) {
				result = bundle.getString("intentDataBaniId");
			}
		}
		
		return result;
	}
	
	/**
	 * Any data source other than POTHI_COMPILED_BANI is treated as pre-canned.
	 */
	private boolean isPreCannedBani() {
        DataSource dataSource = getDataSourceFromIntent();
        return (DataSource.POTHI_COMPILED_BANI != dataSource);
	}
	
	/**
	 * A missing extra or the -1 default yields POTHI_COMPILED_BANI; for example, no
	 * "intentDataSource" extra gives source -1 and so POTHI_COMPILED_BANI.
	 */
	private DataSource getDataSourceFromIntent() {
		final Bundle bundle = getIntent().getExtras();
    	int source = -1;
    	
    	if (bundle != null) {
    		source = bundle.getInt("intentDataSource", -1);
    	}
    	
    	return ((-1 != source) ? DataSource.getDataSource(source) : DataSource.POTHI_COMPILED_BANI);
	}

	/**
	 * POTHI_COMPILED_BANI uses the pothi helper; every other source uses the SunderGutka helper,
	 * wrapped as a GurbaniSearcherSQLiteDatabase over its writable database.
	 */
	private GurbaniSearcherSQLiteDatabase getWritableDatabase(GurbaniSearchApplication application, DataSource dataSource) {
		AbstractPothiDatabaseHelper dbHelper = null;
		
		if (DataSource.POTHI_COMPILED_BANI == dataSource) {
			dbHelper = application.getPothiDBSQLHelper();
		} else {
			dbHelper = application.getSunderGutkaDBSQLHelper();
		}
		
		return dbHelper.getGurbaniSearcherSQLiteDatabase(dbHelper.getWritableDatabase());
	}
	
	@Override
	public boolean isRetainBaniViewFragment() {
		return false;
	}

	/**
	 * The chosen entry, operation and target index go straight to the edit fragment, which owns
	 * the entry list.
	 */
	@Override
	public void onOkSESelection(PothiBani.PothiShabadEntry shabadEntry, PothiBaniEditShabadEntryFragment.Operation op,
								int targetIndex) {
		//This to be passed on to add shabad fragment
		mEditBaniFragment.mutateShabadEntry(shabadEntry, op, targetIndex);
	}

	@Override
	public void onCancelSESelection() {
		//Don't pass this on to the add shabad fragment
	}

	/**
	 * A plain search is not a regeneration, so the field is cleared and the picked line is
	 * appended as a new entry.
	 */
	@Override
	public void onShabadEntrySearched() {
		mRegenShabadEntry = null;
		mSearchPopupWidget.showSearch();
		
		ActionBar actionBar = this.getSupportActionBar();
		SearchMode searchMode = mSearchPopupWidget.getCurrentSearchMode();
		
		if (actionBar != null && searchMode != null) {
			actionBar.setTitle(getResources().getString(R.string.app_name));
			// The subtitle reads "<data source tag>(<search mode tag>)", the data source being
			// derived from the current search mode.
			actionBar.setSubtitle(getResources().getString((getDataSource(searchMode).getDataSourceTagResId())) + 
									"(" + getResources().getString(searchMode.getSearchModeTagResId()) + ")");
		}
	}

	@Override
	public void onRegenerateShabadEntry(PothiBani.PothiShabadEntry shabadEntry, int shabadIndex) {
		mRegenShabadEntry = shabadEntry;
		// The entry's stored first characters seed the search. Only the first three are used when
		// there are at least three, so "abcde" searches "abc" and "ab" searches "ab".
		final String transliterationString = shabadEntry.mPothiLightWeightShabadEntry.mFirstCharacters;
		final int length = transliterationString.length();
		final Pair<String, String> dataSourceAndSearchModePluginId =
				getDataSourceAndSearchModePluginId(shabadEntry);
		
		if (3 <= length) {
			mSearchPopupWidget.showSearch(dataSourceAndSearchModePluginId.first,
											dataSourceAndSearchModePluginId.second,
											transliterationString.substring(0, 3));
		} else {
			mSearchPopupWidget.showSearch(dataSourceAndSearchModePluginId.first,
										  dataSourceAndSearchModePluginId.second,
										  transliterationString);
		}

		ActionBar actionBar = this.getSupportActionBar();
		SearchMode searchMode = mSearchPopupWidget.getCurrentSearchMode();
		
		if (actionBar != null && searchMode != null) {
			actionBar.setTitle(getResources().getString(R.string.app_name));
			actionBar.setSubtitle(getResources().getString((getDataSource(searchMode).getDataSourceTagResId())) + 
									"(" + getResources().getString(searchMode.getSearchModeTagResId()) + ")");
		}
	}
	
	/**
	 * Maps each listed search mode to its data source; any mode not listed in the switch keeps the
	 * CONTEXTUAL default.
	 */
	private DataSource getDataSource(SearchMode searchMode) {
		DataSource result = DataSource.CONTEXTUAL;
		
		switch (searchMode) {
    		case SEARCH_SGGS_BY_FIRST_CHAR:
    		case SEARCH_SGGS_BY_WORD:
    		case SEARCH_SGGS_BY_ANG:
    		case SEARCH_SGGS_BY_RAAG:
    		case SEARCH_SGGS_BY_AUTHOR:
    			result = DataSource.SGGS;
    		break;
    		
    		case SEARCH_VAAR_BY_FIRST_CHAR:
    		case SEARCH_VAAR_BY_WORD:
    		case SEARCH_VAAR_BY_VAAR:
    			result = DataSource.VAAR;
    		break;
    		
    		case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
    		case SEARCH_DASAMGRANTH_BY_WORD:
    		case SEARCH_DASAMGRANTH_BY_RAAG:
    		case SEARCH_DASAMGRANTH_BY_BANI:
    			result = DataSource.DASAM_GRANTH;
    		break;
    		
    		case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
    		case SEARCH_KABITBHAIGURDASJI_BY_WORD:
    		case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
    			result = DataSource.KABIT_BHAIGURDASJI;
    		break;
    		
    		case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
    		case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
    			result = DataSource.PROSE_BHAINANDLALJI;
    		break;

		}

		return result;
	}

	/**
	 * Builds the (data source, search mode) resource values the popup needs; every listed case
	 * chooses that source's first-character search mode, and an unlisted source keeps the
	 * contextual default.
	 */
	private Pair<String, String> getDataSourceAndSearchModePluginId(PothiBani.PothiShabadEntry shabadEntry) {
		final Resources resources = getResources();
		Pair<String, String> result =
				new Pair<>(resources.getString(R.string.value_data_source_contextual),
						resources.getString(R.string.value_contextual_search_mode_first_char));
		
    	switch (shabadEntry.mPothiLightWeightShabadEntry.mDataSource) {
			case CONTEXTUAL: {
                result = new Pair<>(resources.getString(R.string.value_data_source_contextual),
                        resources.getString(R.string.value_contextual_search_mode_first_char));
            }
			break;

			case SGGS: {
                result = new Pair<>(resources.getString(R.string.value_data_source_sggs),
                        resources.getString(R.string.value_sggs_search_mode_first_char));
            }
			break;

			case DASAM_GRANTH: {
                result = new Pair<>(resources.getString(R.string.value_data_source_dasamgranth),
                        resources.getString(R.string.value_dasamgranth_search_mode_first_char));
			}
			break;

			case VAAR: {
                result = new Pair<>(resources.getString(R.string.value_data_source_vaar),
                        resources.getString(R.string.value_vaar_search_mode_first_char));
			}
			break;

			case KABIT_BHAIGURDASJI: {
                result = new Pair<>(resources.getString(R.string.value_data_source_kabitbhaigurdasji),
                        resources.getString(R.string.value_kabitbhaigurdasji_search_mode_first_char));
			}
			break;

			case PROSE_BHAINANDLALJI: {
                result = new Pair<>(resources.getString(R.string.value_data_source_prosebhainandlalji),
                        resources.getString(R.string.value_prosebhainandlalji_search_mode_first_char));
			}
			break;
		}

		return result;
	}

	@Override
	public void onPothiBaniChanged(PothiBani bani) {
		
	}

	@Override
	public void onShabadEntryMutated(PothiBani oldBani, PothiBani bani, PothiBani.PothiShabadEntry op,
									 PothiBaniEditShabadEntryFragment.Operation type) {
		// Two tests are kept apart. OK needs a difference, a non-empty name and at least one
		// entry, while clearing the caches depends only on the difference.
		final boolean differs = bani.compareTo(oldBani) != 0;
		final boolean changed =
				differs && !TextUtils.isEmpty(bani.getDisplayName()) &&
						bani.getShabadEntries().size() > 0;
		mOkButton.setEnabled(changed);
		if (null != mBaniPreviewFragment) {
			if (differs) {
				GurbaniSearchApplication application = (GurbaniSearchApplication)getApplication();
				application.getBaniCache().evictAll();
		    	application.getFPageListCache().evictAll();
		    	application.getBitmapCache().evictAll();
			}
			// The preview is handed the bani even when nothing differs, so it always shows the
			// current edit state.
			mBaniPreviewFragment.setBaniToOpen(bani);
		}
	}

	@Override
	public void onShabadEntryDeleted(PothiBani oldBani, PothiBani bani, List<PothiBani.PothiShabadEntry> op) {
		final boolean differs = bani.compareTo(oldBani) != 0;
		final boolean changed =
				differs && !TextUtils.isEmpty(bani.getDisplayName()) &&
						bani.getShabadEntries().size() > 0;
		mOkButton.setEnabled(changed);
		if (null != mBaniPreviewFragment) {
			if (differs) {
				GurbaniSearchApplication application = (GurbaniSearchApplication)getApplication();
				application.getBaniCache().evictAll();
		    	application.getFPageListCache().evictAll();
		    	application.getBitmapCache().evictAll();
			}
			mBaniPreviewFragment.setBaniToOpen(bani);
		}
	}
	
	@Override
	public void onEditShabadEntry(PothiBani.PothiShabadEntry shabadEntry, int shabadIndex) {
		// The entry editor covers the main front frame and is put on the back stack, so Back
		// returns to the bani editor.
		final FragmentTransaction fragmentTransaction =
				getSupportFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.main_front_frame,
				PothiBaniEditShabadEntryFragment.newInstance(shabadEntry, shabadIndex));
		fragmentTransaction.commit();
		
		// The regeneration state is dropped only when dismiss reports true.
		if (mSearchPopupWidget.dismiss(true)) {
			mRegenShabadEntry = null;
		}
	}

	@Override
	public void onShabadEntryClicked(PothiBani.PothiShabadEntry shabadEntry) {
		if (null != mBaniPreviewFragment) {
			mBaniPreviewFragment.bringShabadEntryToFront(shabadEntry);
		}
	}

	@Override
	public void onShabadEntryOrderChanged(PothiBani oldBani, PothiBani bani, PothiBani.PothiShabadEntry op, int from, int to) {
		final boolean differs = bani.compareTo(oldBani) != 0;
		final boolean changed =
				differs && !TextUtils.isEmpty(bani.getDisplayName()) &&
						bani.getShabadEntries().size() > 0;
		mOkButton.setEnabled(changed);
		if (null != mBaniPreviewFragment) {
			if (differs) {
				GurbaniSearchApplication application = (GurbaniSearchApplication)getApplication();
				application.getBaniCache().evictAll();
		    	application.getFPageListCache().evictAll();
		    	application.getBitmapCache().evictAll();
			}
			mBaniPreviewFragment.setBaniToOpen(bani);
		}
	}

	@Override
	public void onBaniDisplayNameChanged(PothiBani oldBani, PothiBani bani) {
		// Unlike the entry callbacks, a rename only re-evaluates OK; it neither clears caches nor
		// refreshes the preview.
		final boolean changed =
				bani.compareTo(oldBani) != 0 && !TextUtils.isEmpty(bani.getDisplayName()) &&
						bani.getShabadEntries().size() > 0;
		mOkButton.setEnabled(changed);
	}

	@Override
	public boolean isCurlViewEnabled() {
        final GurbaniSearchApplication application = (GurbaniSearchApplication)getApplicationContext();
        return application.isCurlViewEnabledForPothiCompiledBani();
	}

	@Override
	public void setSoftwareLayerType() {
	}

	@Override
	public AdapterView.OnItemClickListener getDropdownItemClickListener() {
		// A negative position falls back to the adapter view's selected item; a null item ends the
		// click without any action.
		return (parent, view1, position, id) -> {
            Object obj = null;
            if (position < 0) {
                obj = parent.getSelectedItem();
            } else {
                obj = parent.getItemAtPosition(position);
            }

            if (obj == null) {
                return; //nothing selected
            }

            // The cast relies on the dropdown adapter holding AbstractSearchableTranslatableLine
            // items.
            AbstractSearchableTranslatableLine line = (AbstractSearchableTranslatableLine) obj;

            final FragmentTransaction fragmentTransaction =
                    PothiBanisEditActivity.this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            // In regeneration mode the new entry gets the regenerated entry's shabad order as its
            // index. Otherwise it gets the current entry count, so with four entries it lands at
            // index 4, the end. Both pass the edit fragment's next line id.
            if (null != mRegenShabadEntry) {
                fragmentTransaction.replace(R.id.main_front_frame,
                        PothiBaniEditShabadEntryFragment.newInstance(line, true,
                                mEditBaniFragment.getNextLineId(),
                                mRegenShabadEntry.mPothiLightWeightShabadEntry.mShabadOrder));

            } else {
                fragmentTransaction.replace(R.id.main_front_frame,
                        PothiBaniEditShabadEntryFragment.newInstance(line, false,
                                mEditBaniFragment.getNextLineId(),
                                mEditBaniFragment.getShabadEntriesSize()));
            }

            fragmentTransaction.commit();

            // Clearing the field after every pick means the next search appends unless
            // regeneration is started again.
            mSearchPopupWidget.dismiss(false);
            mRegenShabadEntry = null;
        };
	}
	
	protected void handleMessage(Message msg) {
		switch(msg.what) {
        	// Code 5 is the media-not-mounted case; its alert ends the activity when dismissed.
        	case 5: { //media not mounted
        		showAlert(this.getResources().getString(R.string.alert_message_media_not_mounted));
        	}
        	break;
		}
	}
	
	/**
	 * The dialog cannot be cancelled by Back or an outside touch, so its OK button, which finishes
	 * the activity, is the only way out.
	 */
	protected void showAlert(String msg) {
		AlertDialog.Builder builder;
        AlertDialog alertDialog;

		builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();

		alertDialog.setTitle(getResources().getString(R.string.alert_title_incorrect_input));
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
        					getResources().getString(R.string.button_ok),
        					(dialog, which) -> PothiBanisEditActivity.this.finish());
        alertDialog.show();
	}
}
