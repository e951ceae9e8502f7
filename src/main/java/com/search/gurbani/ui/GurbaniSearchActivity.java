/*
 * Runs the search screen: the user types into an autocomplete field, picks a data source from a
 * long-press popup and a search mode from a tap popup, and starts an offline search whose hits
 * fill a list, while a sliding history panel shows lines kept in the application's history queue.
 * initUI builds the views and adapters and applies the stored data source; initListeners then
 * wires every callback. toggleDataSource rebuilds the search-mode popup for the chosen source and
 * ends by calling toggleSearchMode, which resets the query field's input type, hint and suggestion
 * adapter. Data source, search mode, query format and history live in the application object and
 * default shared preferences, and preference changes flow back through onSharedPreferenceChanged.
 * SearchAsyncTask runs the query off the UI thread, holds the activity and result list only
 * weakly, and installs a fresh adapter when it finishes.
 */
package com.search.gurbani.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.IEntity;
import com.search.gurbani.SearchMode;
import com.search.gurbani.ShabadSourceMeta;
import com.search.gurbani.VaarSourceMeta;
import com.search.gurbani.adaptors.SuggestAdapter;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.layouts.SlidingTray;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.search.GurbaniSearchUtil;
import com.search.gurbani.lucene.search.GurbaniSearchUtil.QueryFormat;
import com.search.gurbani.lucene.search.GurbaniSearchUtil.ResultHolder;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;
import com.search.gurbani.ui.widgets.ActionItem;
import com.search.gurbani.ui.widgets.ActionItemsQuickActionViewAdaptor;
import com.search.gurbani.ui.widgets.QuickActionWindow;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.Toast;
import com.search.gurbani.views.keyboard.CustomKeyboard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Also listens to default shared preferences, so a data source, search mode, hit count or language
 * changed on the settings screen is applied here while the activity lives.
 */
public class GurbaniSearchActivity extends AbstractBaseSlidingMenuFragmentActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Shows the hits of the last offline search; toggleSearchMode and SearchAsyncTask each swap in
	 * a new adapter instead of editing the old one.
	 */
	private ListView mResultListView = null;
	/**
	 * Backed by a SuggestAdapter over the application's history queue; onResume and the clear
	 * button reload it by clearing and re-adding the queue's contents.
	 */
	private ListView mHistoryListView = null;
	private GurmukhiIndexedAutoCompleteTextView mQueryTextView = null;

	/**
	 * Delay before the history panel fades out after the last touch or drawer close: the
	 * platform's zoom-controls timeout plus 500 ms, so if that timeout were 3000 ms the panel
	 * would stay up for 3500 ms.
	 */
	private static final long HISTORY_PANEL_VISIBILITY_TIMEOUT = ViewConfiguration.getZoomControlsTimeout()+500;
	private ImageButton mSearchBtn = null;
	/**
	 * Tapping this icon opens the search-mode popup (its click listener is replaced on each
	 * toggleDataSource), and a long press opens the data-source popup set up in initListeners.
	 */
	private ImageView mDataSourceChanger = null;
	/**
	 * Created once in initUI and shared by every mode; toggleSearchMode attaches it to the query
	 * field, except for author search where suggestions are switched off with a null adapter.
	 */
	private SuggestAdapter<AbstractSearchableTranslatableLine> mSuggestAdaptor = null;
	/**
	 * Latest offline search, or null when no search ran, the query was empty, or
	 * cancelAllPendingTasks dropped it; onResume and onSaveInstanceState reach into its progress
	 * dialog.
	 */
	private SearchAsyncTask mGurbaniSearchTask = null;
	/**
	 * Hidden until the query field is touched with a non-empty history; its open and close
	 * callbacks swap the result list's visibility.
	 */
	private SlidingTray mHistoryPanel = null;

	/**
	 * Null when the built-in keyboard is disabled in the application, so every use below checks
	 * for null first.
	 */
	private CustomKeyboard mCustomKeyboard;

	/**
	 * Redraws both lists when favorites change elsewhere, so the favorite markers in each row
	 * match the database without rebuilding the adapters.
	 */
	private final BroadcastReceiver mFavoritesChangedReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the action string itself, so only the favorites broadcast matches even if
			// more actions are later added to the filter.
			if ("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED".equals(intent.getAction())) {
				// Invalidate the views.
				mResultListView.invalidateViews();
				mHistoryListView.invalidateViews();
			}
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must run after the superclass has finished creating the activity, because initUI
		// looks views up with findViewById and those lookups need the content layout in place.
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made at the end of initListeners; without it the local
		// broadcast manager would keep a reference to this finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFavoritesChangedReceiver);
	}	

	private void init() {
		// Order matters: initUI assigns mDataSourceChanger, mSearchBtn, mHistoryPanel and the list
		// views that initListeners dereferences, so swapping the two calls would throw a
		// NullPointerException.
		initUI();
		initListeners();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListeners() {
		// Captured once so the anonymous listeners can start activities and reach the application
		// without qualifying this.
		final AppCompatActivity thisActivity = this;
		mQueryTextView
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME's search key starts a search; onSearchRequested always returns
				// true, so that key is reported as handled while every other editor action returns
				// false and keeps its default handling.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					if (onSearchRequested()) {
						return true;
					}
				}
				return false;
			}
		});

		// Search Autocomplete Filter Complete/Start listener
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.filterProgressBar);
		mQueryTextView.setFilterListener(new GurmukhiIndexedAutoCompleteTextView.FilterListener(){

			@Override
			public void onFilterStart(CharSequence constraint, int length) {	
				// Filter callbacks come back asynchronously and may arrive after the activity
				// stopped, so the progress bar is only touched while the lifecycle is at least
				// STARTED.
				if (GurbaniSearchActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFilterComplete(int count) {
				if (GurbaniSearchActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
					progressBar.setVisibility(View.GONE);
				}
			}

		});		

		// Tapping a suggestion opens it in ShabadViewActivity, passing the line itself and whether
		// it is already in the history queue.
		mQueryTextView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Object item = null;
				// A negative position means the click did not come with a row index, so the
				// adapter's selected item is used instead.
				if (position < 0) {
					item = adapterView.getSelectedItem();
				} else {
					item = adapterView.getItemAtPosition(position);
				}

				// With neither a row nor a selection there is nothing to open; the click is logged
				// and ignored rather than failing on the cast below.
				if (null == item) {
					Log.w("GurbaniSearchActivity", "setOnItemClickListener:onItemClick no selected item");
					return;
				}

				final AbstractSearchableTranslatableLine line = (AbstractSearchableTranslatableLine) item;

				GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> queue = 
						((GurbaniSearchApplication)thisActivity.getApplication()).getSearchHistoryQueue(); 

				Intent shabadViewIntent = new Intent(thisActivity, ShabadViewActivity.class);
				shabadViewIntent.putExtra(Constants.INTENT_DATA_LINE.getValue(), line);
				// The resume flag is true only when the tapped line is already in the history
				// queue, letting the viewer tell a revisited line from a new one.
				shabadViewIntent.putExtra(Constants.INTENT_RESUME_FROM_META.getValue(), queue.contains(line));			
				startActivity(shabadViewIntent);
			}
		});

		// One popup instance, anchored to the data-source icon, is built here and reused; every
		// item's click handler dismisses it after switching.
		final QuickActionWindow dataSourceQuickAction = new QuickActionWindow(mDataSourceChanger);

		// Each data-source item passes true to toggleDataSource so the choice is persisted, then
		// marks itself pressed using its trimmed title, which is the same string createActionItem
		// used as the item's id.
		final ActionItem contextualDataSourceActionItem = createActionItem(R.string.entry_data_source_contextual, R.drawable.datasource,
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleDataSource(DataSource.CONTEXTUAL, true);
				((ActionItemsQuickActionViewAdaptor)dataSourceQuickAction.getAdaptor()).setPressedItemId(
						() -> getResources().getString(R.string.entry_data_source_contextual).trim());

				dataSourceQuickAction.dismiss();
			}
		});

		final ActionItem sggsDataSourceActionItem = createActionItem(R.string.entry_data_source_sggs, R.drawable.datasource,
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleDataSource(DataSource.SGGS, true);
				((ActionItemsQuickActionViewAdaptor)dataSourceQuickAction.getAdaptor()).setPressedItemId(
						() -> getResources().getString(R.string.entry_data_source_sggs).trim());

				dataSourceQuickAction.dismiss();
			}
		});

		final ActionItem vaarDataSourceActionItem = createActionItem(R.string.entry_data_source_vaar, R.drawable.datasource,
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleDataSource(DataSource.VAAR, true);
				((ActionItemsQuickActionViewAdaptor)dataSourceQuickAction.getAdaptor()).setPressedItemId(
						() -> getResources().getString(R.string.entry_data_source_vaar).trim());
				dataSourceQuickAction.dismiss();
			}
		});	

		final ActionItem kabitBhaiGurdasjiDataSourceActionItem = createActionItem(R.string.entry_data_source_kabitbhaigurdasji, R.drawable.datasource,
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleDataSource(DataSource.KABIT_BHAIGURDASJI, true);
				((ActionItemsQuickActionViewAdaptor)dataSourceQuickAction.getAdaptor()).setPressedItemId(
						() -> getResources().getString(R.string.entry_data_source_kabitbhaigurdasji).trim());
				dataSourceQuickAction.dismiss();
			}
		});

		final ActionItem dasamGranthDataSourceActionItem = createActionItem(R.string.entry_data_source_dasamgranth, R.drawable.datasource,
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleDataSource(DataSource.DASAM_GRANTH, true);
				((ActionItemsQuickActionViewAdaptor)dataSourceQuickAction.getAdaptor()).setPressedItemId(
						() -> getResources().getString(R.string.entry_data_source_dasamgranth).trim());
				dataSourceQuickAction.dismiss();
			}
		});

		final ActionItem proseBhaiNandLalDataSourceActionItem = createActionItem(R.string.entry_data_source_prosebhainandlalji, R.drawable.datasource,
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleDataSource(DataSource.PROSE_BHAINANDLALJI, true);
				((ActionItemsQuickActionViewAdaptor)dataSourceQuickAction.getAdaptor()).setPressedItemId(
						() -> getResources().getString(R.string.entry_data_source_prosebhainandlalji).trim());
				dataSourceQuickAction.dismiss();
			}
		});

		// The same six sources handled in the pre-selection switch below; adding a source means
		// adding both an item here and a case there.
		List<ActionItem> actionItems = new ArrayList<>();
		actionItems.add(contextualDataSourceActionItem);
		actionItems.add(sggsDataSourceActionItem);
		actionItems.add(vaarDataSourceActionItem);
		actionItems.add(kabitBhaiGurdasjiDataSourceActionItem);
		actionItems.add(dasamGranthDataSourceActionItem);
		actionItems.add(proseBhaiNandLalDataSourceActionItem);

		ActionItemsQuickActionViewAdaptor viewAdaptor = 
				new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

		// Marks the currently stored source as pressed; any other source, such as KOSH or the
		// compiled bani sources, throws, so this screen expects the application to hold one of
		// these six when it opens.
		DataSource dataSource = ((GurbaniSearchApplication)this.getApplication()).getDataSource();
		switch (dataSource) {
		case SGGS:
			viewAdaptor.setPressedItemId(sggsDataSourceActionItem.getId());
			break;
		case VAAR: 
			viewAdaptor.setPressedItemId(vaarDataSourceActionItem.getId());
			break;
		case KABIT_BHAIGURDASJI: 
			viewAdaptor.setPressedItemId(kabitBhaiGurdasjiDataSourceActionItem.getId());
			break;
		case DASAM_GRANTH: 
			viewAdaptor.setPressedItemId(dasamGranthDataSourceActionItem.getId());
			break;
		case PROSE_BHAINANDLALJI: 
			viewAdaptor.setPressedItemId(proseBhaiNandLalDataSourceActionItem.getId());
			break;
		case CONTEXTUAL: 
			viewAdaptor.setPressedItemId(contextualDataSourceActionItem.getId());
			break;
		default: throw new RuntimeException("Data Source: "+dataSource.name()+" not handled");
		}

		dataSourceQuickAction.setQuickActionViewAdaptor(viewAdaptor);
		dataSourceQuickAction.setAnimStyle(4);

		// Returning true consumes the long press, so the short-click listener that opens the
		// search-mode popup does not also fire.
		mDataSourceChanger.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				dataSourceQuickAction.show();
				return true;
			}
		});

		// From here on, preference edits, including the ones this activity makes in
		// persistDataSource and persistSearchMode, are delivered to onSharedPreferenceChanged.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View thisBtn) {
				// The return value is ignored; an empty field simply starts no search.
				onSearchRequested();
			}
		});

		// Result rows open the same viewer as suggestions, with the resume flag again taken from
		// the history queue.
		mResultListView.setOnItemClickListener(new ListView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int listClickedPosition, long id) {

				// Send the intent to view the shabad.
				AbstractSearchableTranslatableLine shabad = null;				
				shabad = (AbstractSearchableTranslatableLine) adapterView.getItemAtPosition(listClickedPosition);

				GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> queue = 
						((GurbaniSearchApplication)thisActivity.getApplication()).getSearchHistoryQueue(); 

				Intent shabadViewIntent = new Intent(thisActivity, ShabadViewActivity.class);
				shabadViewIntent.putExtra(Constants.INTENT_DATA_LINE.getValue(), shabad);
				shabadViewIntent.putExtra(Constants.INTENT_RESUME_FROM_META.getValue(), queue.contains(shabad));			
				startActivity(shabadViewIntent);	
			}
		});		
		

		// Shared by every timer below; at fire time it hides the panel only if the user has not
		// opened the drawer in the meantime.
		final Runnable closeHistoryPanelRunnable = new Runnable() {

			@Override
			public void run() {
				if (!mHistoryPanel.isOpened()) {
					fade(mHistoryPanel, View.GONE, 1f, 0f);
				}			
			}

		};		

		// Update the onTouch Listener to enable history panel visibility
		mQueryTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// The panel only appears when there is history to show; removing the pending close
				// before posting a new one restarts the timeout on each touch instead of stacking
				// several closes.
				if (mHistoryListView.getAdapter().getCount() > 0) {
					fade(mHistoryPanel, View.VISIBLE, 0f, 1f);
					v.removeCallbacks(closeHistoryPanelRunnable);
					v.postDelayed(closeHistoryPanelRunnable, HISTORY_PANEL_VISIBILITY_TIMEOUT);
				}
				// Returning false leaves the touch to the text field itself, so focus, cursor
				// placement and the keyboard still work.
				return false;
			}

		});

		// The handle image follows the drawer state: scrolling, opened or closed; the close timer
		// is restarted only when a scroll ends with the drawer closed.
		mHistoryPanel.setOnDrawerScrollListener(new SlidingTray.OnDrawerScrollListener() {

			@Override
			public void onScrollEnded() {
				if (!mHistoryPanel.isOpened()) {	
					mResultListView.removeCallbacks(closeHistoryPanelRunnable);
					mResultListView.postDelayed(closeHistoryPanelRunnable, HISTORY_PANEL_VISIBILITY_TIMEOUT);					
					View handle = mHistoryPanel.getHandle();
					if (handle instanceof ImageView) {
						((ImageView) (handle)).setImageResource(R.drawable.sliding_drawer_handle_bottom_closed);
					}
				} else {
					View handle = mHistoryPanel.getHandle();
					if (handle instanceof ImageView) {
						((ImageView) (handle)).setImageResource(R.drawable.sliding_drawer_handle_bottom_opened);
					}
				}		
			}

			@Override
			public void onScrollStarted() {
				// Cancels any pending fade-out as soon as a drag begins so the panel cannot vanish
				// under the user's finger.
				mResultListView.removeCallbacks(closeHistoryPanelRunnable);
				View handle = mHistoryPanel.getHandle();
				if (handle instanceof ImageView) {
					((ImageView) (handle)).setImageResource(R.drawable.sliding_drawer_handle_bottom_scrolling);
				}				
			}
		});

		mHistoryPanel.setOnDrawerOpenListener(new SlidingTray.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// The open drawer takes the result list's place; the close callback restores the
				// list and starts the fade-out timer again.
				mResultListView.setVisibility(View.GONE);
				View handle = mHistoryPanel.getHandle();
				if (handle instanceof ImageView) {
					((ImageView) (handle)).setImageResource(R.drawable.sliding_drawer_handle_bottom_opened);
				}
			}
		});

		mHistoryPanel.setOnDrawerCloseListener(new SlidingTray.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				mResultListView.setVisibility(View.VISIBLE);
				mResultListView.removeCallbacks(closeHistoryPanelRunnable);
				mResultListView.postDelayed(closeHistoryPanelRunnable, HISTORY_PANEL_VISIBILITY_TIMEOUT);
				View handle = mHistoryPanel.getHandle();
				if (handle instanceof ImageView) {
					((ImageView) (handle)).setImageResource(R.drawable.sliding_drawer_handle_bottom_closed);
				}
			}
		});
		
		mHistoryListView.setOnItemClickListener(new ListView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int listClickedPosition, long id) {

				// Send the intent to view the shabad.
				AbstractSearchableTranslatableLine shabad = null;				
				shabad = (AbstractSearchableTranslatableLine) adapterView.getItemAtPosition(listClickedPosition);
				Intent shabadViewIntent = new Intent(thisActivity, ShabadViewActivity.class);
				shabadViewIntent.putExtra(Constants.INTENT_DATA_LINE.getValue(), shabad);
				// Items here come straight from the history queue, so the resume flag is always
				// true without checking the queue.
				shabadViewIntent.putExtra(Constants.INTENT_RESUME_FROM_META.getValue(), true);			
				startActivity(shabadViewIntent);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
		// Registered last, after all views are wired, so a broadcast arriving now finds both list
		// views assigned.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFavoritesChangedReceiver, filter);		
	}

	/**
	 * Runs a 500 ms alpha animation from fromAlpha to toAlpha and sets the final visibility at
	 * once; for example fade(panel, GONE, 1f, 0f) fades the panel out while it is already marked
	 * GONE.
	 */
	private void fade(View v, int initialVisibility, float fromAlpha, float toAlpha) { 
		Animation anim = new AlphaAnimation(fromAlpha, toAlpha); 
		anim.setDuration(500); 
		v.startAnimation(anim); 
		v.setVisibility(initialVisibility);
	}

	/**
	 * Chooses the language reported to the IME: Hindi only when Gurmukhi text is off and the IME's
	 * supported-languages string contains the Hindi value; a null string, or Gurmukhi text being
	 * on, gives Punjabi.
	 */
	private Constants getIMELanguage(boolean isGurmukhiTextEnabled, String imeSupportedLanguages) {

		if (!isGurmukhiTextEnabled) {
			if (imeSupportedLanguages != null &&
					imeSupportedLanguages.contains(Constants.IME_HINDI_LANGUAGE.getValue())) {
				return Constants.IME_HINDI_LANGUAGE;
			} 
		}

		return Constants.IME_PUNJABI_LANGUAGE;
	}

	private boolean isHindiFontSetInIME(boolean isGurmukhiTextEnabled) {	
		// Reads mIMELanguagesSupported, which stays null until the IME sends its private language
		// command, so before that handshake this always answers false.
		return Constants.IME_HINDI_LANGUAGE 
				== getIMELanguage(isGurmukhiTextEnabled, mIMELanguagesSupported);
	}

	private boolean isHindiFontSetInIME() {
		// Convenience form that takes the Gurmukhi setting from the application;
		// onSharedPreferenceChanged uses the other form to test a language value that was just
		// changed.
		boolean isGurmukhiTextEnabled = ((GurbaniSearchApplication)getApplication()).isGurmukhiTextEnabled();

		return isHindiFontSetInIME(isGurmukhiTextEnabled);
	}

	/**
	 * Builds the in-app keyboard inside the keyboard container and binds it to the query field's
	 * id; when disabled, mCustomKeyboard is reset to null so the null checks elsewhere skip it.
	 */
	private void setUpCustomKeyboard() {
		boolean isAppKeyboardEnabled = ((GurbaniSearchApplication)getApplication()).isBuiltInKeyboardEnabled();
		if (!isAppKeyboardEnabled) {
			mCustomKeyboard = null;
			return;
		} else {
			ViewGroup keyboardContainer = (ViewGroup) findViewById(R.id.keyboard_container_frame);
			mCustomKeyboard  = new CustomKeyboard(this, keyboardContainer, R.id.keyboardview, R.xml.kbd_qwerty, false);	
			mCustomKeyboard.registerEditText(R.id.query_text);
		}
	}

	@Override
	public void onBackPressed() {
		// If custom keyboard is visible, close the custom keyboard.
		if (mCustomKeyboard != null && mCustomKeyboard.isCustomKeyboardVisible()) {
			mCustomKeyboard.onBackPressed();		
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mCustomKeyboard != null) {
			// Passes configuration changes on to the in-app keyboard when there is one.
			mCustomKeyboard.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Supported-language list sent by the IME; written by the private-command listener and read by
	 * isHindiFontSetInIME.
	 */
	private String mIMELanguagesSupported = null;
	private void initUI() {
		// Set up first so that toggleDataSource, called further down in this method, can already
		// invalidate the keyboard.
		setUpCustomKeyboard();

		final GurbaniSearchApplication baniApp = ((GurbaniSearchApplication)this.getApplication());		
		mResultListView = (ListView) findViewById(R.id.search_results);
		mQueryTextView = (GurmukhiIndexedAutoCompleteTextView) findViewById(R.id.query_text);

		final AppCompatActivity thisActivity = this;
		mQueryTextView
		.setOnPrivateIMECommandListener(new GurmukhiIndexedAutoCompleteTextView.OnPrivateIMECommandListener() {

			@Override
			public boolean onPrivateIMECommand(String action, Bundle data) {
				// The IME asks for the current language: the supported languages it sent are
				// stored, the chosen language is sent back, IME options are reset to search, and
				// font and hint are switched on the UI thread.
				if (action.equals(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue())) {
					boolean isGurmukhiTextEnabled = baniApp.isGurmukhiTextEnabled();

					mIMELanguagesSupported = data.getString(Constants.IME_SUPORTED_LANGUAGES.getValue());
					InputMethodManager imeManager = (InputMethodManager) thisActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imeManager != null) {
						Bundle language = new Bundle();
						language.putString(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue(),
								getIMELanguage(isGurmukhiTextEnabled, mIMELanguagesSupported).getValue());

						// Replies through the same action string the IME used, with the chosen
						// language under that action's key.
						imeManager.sendAppPrivateCommand(mQueryTextView, action, language);
					}

					// Re-applied so the IME's action key stays a search key after the language
					// exchange.
					mQueryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

					runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							if (isHindiFontSetInIME()) {
								new Font(thisActivity, "fonts/gurhindi.ttf").setFont(mQueryTextView); 
								// Only first-char, raag and vaar modes have Hindi-specific hints;
								// every other mode keeps the hint toggleSearchMode gave it.
								switch (baniApp.getSearchMode()) {
								case SEARCH_SGGS_BY_FIRST_CHAR: 
								case SEARCH_VAAR_BY_FIRST_CHAR:
								case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
								case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
								case SEARCH_CONTEXT_BY_FIRST_CHAR:
								case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR: 
									mQueryTextView.setHint(R.string.search_mode_first_char_hindi_hint);
									break;
								case SEARCH_SGGS_BY_RAAG: 
								case SEARCH_DASAMGRANTH_BY_RAAG: 
									mQueryTextView.setHint(R.string.search_mode_raag_hindi_hint);
									break;
								case SEARCH_VAAR_BY_VAAR: 
									mQueryTextView.setHint(R.string.search_mode_vaar_paudi_hindi_hint);
									break;
								case SEARCH_SGGS_BY_WORD: case SEARCH_SGGS_BY_ANG: case SEARCH_SGGS_BY_AUTHOR:
								case SEARCH_VAAR_BY_WORD: case SEARCH_KABITBHAIGURDASJI_BY_WORD:
								case SEARCH_DASAMGRANTH_BY_WORD: case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
								case SEARCH_DASAMGRANTH_BY_BANI: case SEARCH_CONTEXT_BY_WORD:
								case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
									break;
								default:
									break;

								}
							} else {
								// Without the Hindi IME language the field gets the Gurmukhi font,
								// but the hint is left as it was.
								new Font(thisActivity, "fonts/amrlipi_.ttf").setFont(mQueryTextView);
							}
						}
					});
				}

				// Every private command is reported as handled, including actions other than the
				// language query.
				return true;
			}

		});
		mQueryTextView.setFocusable(true);				
		mQueryTextView.requestFocus();

		// Gurmukhi font by default; the IME handshake may switch it to the Hindi font later.
		new Font(this, "fonts/amrlipi_.ttf").setFont(mQueryTextView);

		// Announces the Gurmukhi font to the IME through private IME options.
		mQueryTextView.setPrivateImeOptions(Constants.IME_GURMUKHI_FONT.getValue());
		mQueryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Suggestion rows ask for their font on each decoration, so they follow the IME language
		// without the adapter being rebuilt.
		mSuggestAdaptor = new SuggestAdapter<>(this, R.layout.search_result_item_layout,
				R.id.search_result_item_view, R.id.favorites_view,
				new SuggestAdapter.OnDecorateListener() {

					@Override
					public Font useFont() {
						Font font = null;
						if (isHindiFontSetInIME()) {
							font = new Font(thisActivity, "fonts/gurhindi.ttf");
						} else {
							font = new Font(thisActivity, "fonts/amrlipi_.ttf");
						}

						return font;
					}

				}, null, new ArrayList<AbstractSearchableTranslatableLine>());

		// Hit count and autocomplete threshold come from application settings and are refreshed in
		// onSharedPreferenceChanged when their keys change.
		mSuggestAdaptor.setHitsPerPage(((GurbaniSearchApplication)this.getApplication()).getMaxHitsInlineSearch());
		mQueryTextView.setThreshold(((GurbaniSearchApplication)this.getApplication()).getInLineSearchThreshold());
		// Get the metrics of the screen where the app is running.
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen width in pixels, used below to size the query field.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mSearchBtn = (ImageButton) findViewById(R.id.search_button);
		mDataSourceChanger = (ImageView) findViewById(R.id.query_icon);

		DataSource currentDataSource = ((GurbaniSearchApplication)this.getApplication()).getDataSource();
		// Applies the stored source without persisting it; this must come after the query field,
		// result list, suggestion adapter and data-source icon are assigned, since
		// toggleDataSource and toggleSearchMode use all four.
		toggleDataSource(currentDataSource, false);

		// Leaves room for the two icons; for example 1080 px screen minus 96 and 96 px icons minus
		// four paddings of 12 px gives 1080 − 192 − 48 = 840 px.
		int width = metrics.widthPixels- mSearchBtn.getDrawable().getIntrinsicWidth() - mDataSourceChanger.getDrawable().getIntrinsicWidth()
				- mSearchBtn.getPaddingLeft() - mQueryTextView.getPaddingRight() - mDataSourceChanger.getPaddingLeft()
				- mDataSourceChanger.getPaddingRight();

		mQueryTextView.setWidth(width);

		TypedArray styledAttributes = null;
		try {
			// Check for style in the theme.
			TypedValue typedValue = new TypedValue();
			// Follows the theme's listPopupWindowStyle; when it is a style reference, that style's
			// popupBackground is used, falling back to the material popup background if the
			// attribute is absent.
			getTheme().resolveAttribute(R.attr.listPopupWindowStyle, typedValue, true);
			if (TypedValue.TYPE_REFERENCE == typedValue.type) {
				int[] attrs = new int[] {
						android.R.attr.popupBackground,
				};

				// Obtained inside try so the finally block can recycle the TypedArray even if
				// setting the background throws.
				styledAttributes = obtainStyledAttributes(typedValue.data, attrs);
				int backgroundResource = styledAttributes
						.getResourceId(0, R.drawable.popup_background_material);

				mQueryTextView.setDropDownBackgroundResource(backgroundResource);
			} else {
				// Themes without a popup style reference get the fixed holo-dark drop-down panel.
				mQueryTextView.setDropDownBackgroundResource(R.drawable.menu_dropdown_panel_holo_dark);
			}

			if (BackwardsCompatibility.isNougatOrLater()) {
				// On Nougat and later the drop-down height is set to Integer.MAX_VALUE.
				mQueryTextView.setDropDownHeight(Integer.MAX_VALUE);
			}
		} finally {
			if (styledAttributes != null) {
				styledAttributes.recycle();
			}
		}
		mHistoryListView = (ListView) findViewById(R.id.search_history_list);
		GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> searchHistoryQueue = baniApp.getSearchHistoryQueue();
		// History rows use the same layout and font choice as suggestions, starting from the queue
		// contents at this moment.
		ListAdapter mHistoryListAdapter = new SuggestAdapter<>(this, R.layout.search_result_item_layout, R.id.search_result_item_view,
				R.id.favorites_view, 
				new SuggestAdapter.OnDecorateListener() {

			@Override
			public Font useFont() {
				Font font = null;
				if (isHindiFontSetInIME()) {
					font = new Font(thisActivity, "fonts/gurhindi.ttf");
				} else {
					font = new Font(thisActivity, "fonts/amrlipi_.ttf");
				}

				return font;
			}

		}, null, searchHistoryQueue.getAll());			
		mHistoryListView.setAdapter(mHistoryListAdapter);

		mHistoryPanel = (SlidingTray) findViewById(R.id.historyPanel);
		// Hidden at start; the query field's touch listener fades it in when history exists.
		mHistoryPanel.setVisibility(View.GONE);
		Button clearHistoryButton = (Button)mHistoryPanel.findViewById(R.id.clearHistoryButton);
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Empties the application queue first, then reloads the adapter from it, so the
				// list shows the now-empty queue.
				searchHistoryQueue.clear();
				SuggestAdapter<AbstractSearchableTranslatableLine> adaptor = (SuggestAdapter<AbstractSearchableTranslatableLine>) mHistoryListView.getAdapter(); 
				adaptor.clear();			
				adaptor.add(searchHistoryQueue.getAll());
			}
		});

	}

	/**
	 * Switches the screen to a data source: persists it when the user picked it, updates title and
	 * keyboard, builds a fresh search-mode popup for that source and applies its stored search
	 * mode.
	 */
	private void toggleDataSource(DataSource currentDataSource, boolean isChangeTriggeredByUser) {
		// Only user picks are written; calls from init and onSharedPreferenceChanged pass false,
		// since writing there would fire the preference listener again and loop.
		if (isChangeTriggeredByUser) {
			persistDataSource(currentDataSource);
		}

		GurbaniSearchApplication satsangApp = (GurbaniSearchApplication)this.getApplication();
		// Adjust activity title
		final ActionBar ab = getSupportActionBar();

		// With an action bar the subtitle reads source tag, then the mode tag in parentheses;
		// without one the same text is appended to the window title after the app name.
		if (null != ab) {
			ab.setTitle(getResources().getString(R.string.app_name));
			ab.setSubtitle(getResources().getString(currentDataSource.getDataSourceTagResId()) 
					+ "("
					+ getResources().getString(satsangApp.getSearchMode().getSearchModeTagResId())
					+ ")");			
		} else {
			this.setTitle(getResources().getString(R.string.app_name) 
					+ " -" 
					+ getResources().getString(currentDataSource.getDataSourceTagResId())
					+ "("
					+ getResources().getString(satsangApp.getSearchMode().getSearchModeTagResId())
					+ ")");
		}

		if (mCustomKeyboard != null) {
			// The keyboard is invalidated because a new source can bring a different input mode.
			mCustomKeyboard.invalidate();
		}

		final AppCompatActivity thisActivity = this;

		// Each case builds a new popup and replaces the icon's click listener, so the previous
		// source's popup is no longer reachable.
		switch (currentDataSource) {
		case SGGS: {
			// Set up the menu
			final QuickActionWindow searchModeQuickAction = new QuickActionWindow(mDataSourceChanger);


			final ActionItem contextualSearchModeActionItem = createActionItem(R.string.entry_sggs_search_mode_first_char,
					R.drawable.search_by_first_char,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// User choice: persisted, then marked pressed via the trimmed title that
					// createActionItem used as the item's id.
					toggleSearchMode(SearchMode.SEARCH_SGGS_BY_FIRST_CHAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_sggs_search_mode_first_char).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem sggsSearchModeByWordActionItem = createActionItem(R.string.entry_sggs_search_mode_word, R.drawable.search_by_word,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_SGGS_BY_WORD, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_sggs_search_mode_word).trim());

					searchModeQuickAction.dismiss();				
				}				
			});	

			final ActionItem sggsSearchModeByRaagActionItem = createActionItem(R.string.entry_sggs_search_mode_raag, R.drawable.search_by_raag,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_SGGS_BY_RAAG, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_sggs_search_mode_raag)
									.trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem sggsSearchModeByAngActionItem = createActionItem(R.string.entry_sggs_search_mode_ang, R.drawable.search_by_ang,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_SGGS_BY_ANG, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_sggs_search_mode_ang).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			List<ActionItem> actionItems = new ArrayList<>();
			actionItems.add(contextualSearchModeActionItem);
			actionItems.add(sggsSearchModeByWordActionItem);
			actionItems.add(sggsSearchModeByRaagActionItem);
			actionItems.add(sggsSearchModeByAngActionItem);

			ActionItemsQuickActionViewAdaptor searchModeViewAdaptor = 
					new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

			SearchMode currentSearchMode = satsangApp.getSearchMode();
			// Marks the stored mode as pressed; the stored mode must be one of these four,
			// otherwise a RuntimeException is thrown.
			switch (currentSearchMode) {
			case SEARCH_SGGS_BY_FIRST_CHAR:
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeActionItem.getId());
				break;
			case SEARCH_SGGS_BY_WORD: 
				searchModeViewAdaptor.setPressedItemId(sggsSearchModeByWordActionItem.getId());
				break;
			case SEARCH_SGGS_BY_ANG : 
				searchModeViewAdaptor.setPressedItemId(sggsSearchModeByAngActionItem.getId());
				break;
			case SEARCH_SGGS_BY_RAAG: 
				searchModeViewAdaptor.setPressedItemId(sggsSearchModeByRaagActionItem.getId());
				break;
			default: throw new RuntimeException("Search Mode: "+currentSearchMode.name()+" not handled");
			}

			searchModeQuickAction.setQuickActionViewAdaptor(searchModeViewAdaptor);

			searchModeQuickAction.setAnimStyle(4);

			mDataSourceChanger.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					searchModeQuickAction.show();
				}
			});

			// Toggle the search mode. 
			toggleSearchMode(satsangApp.getSearchMode(), false);	
		}break;
		case VAAR: {
			// Set up the menu
			final QuickActionWindow searchModeQuickAction = new QuickActionWindow(mDataSourceChanger);


			// Vaar offers three modes: first character, word, and vaar number.
			final ActionItem contextualSearchModeActionItem = createActionItem(R.string.entry_vaar_search_mode_first_char,
					R.drawable.search_by_first_char,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_VAAR_BY_FIRST_CHAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_vaar_search_mode_first_char).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem vaarSearchModeByWordActionItem = createActionItem(R.string.entry_vaar_search_mode_word, R.drawable.search_by_word,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_VAAR_BY_WORD, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_vaar_search_mode_word).trim());

					searchModeQuickAction.dismiss();				
				}				
			});	

			final ActionItem vaarSearchModeByVaarActionItem = createActionItem(R.string.entry_vaar_search_mode_vaar, R.drawable.search_by_varran,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_VAAR_BY_VAAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_vaar_search_mode_vaar).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			List<ActionItem> actionItems = new ArrayList<>();
			actionItems.add(contextualSearchModeActionItem);
			actionItems.add(vaarSearchModeByWordActionItem);
			actionItems.add(vaarSearchModeByVaarActionItem);

			ActionItemsQuickActionViewAdaptor searchModeViewAdaptor = 
					new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

			SearchMode currentSearchMode = satsangApp.getSearchMode();
			// Stored mode must be one of the three vaar modes, otherwise a RuntimeException is
			// thrown.
			switch (currentSearchMode) {
			case SEARCH_VAAR_BY_FIRST_CHAR: 
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeActionItem.getId());
				break;
			case SEARCH_VAAR_BY_WORD: 
				searchModeViewAdaptor.setPressedItemId(vaarSearchModeByWordActionItem.getId());
				break;
			case SEARCH_VAAR_BY_VAAR : 
				searchModeViewAdaptor.setPressedItemId(vaarSearchModeByVaarActionItem.getId());
				break;
			default: throw new RuntimeException("Search Mode: "+currentSearchMode.name()+" not handled");
			}

			searchModeQuickAction.setQuickActionViewAdaptor(searchModeViewAdaptor);

			searchModeQuickAction.setAnimStyle(4);

			mDataSourceChanger.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					searchModeQuickAction.show();
				}
			});

			// Toggle the search mode. 
			toggleSearchMode(satsangApp.getSearchMode(), false);	
		}break;
		case KABIT_BHAIGURDASJI: {
			// Set up the menu
			final QuickActionWindow searchModeQuickAction = new QuickActionWindow(mDataSourceChanger);


			// Three modes for this source: first character, word and kabit number.
			final ActionItem contextualSearchModeActionItem = createActionItem(R.string.entry_kabitbhaigurdasji_search_mode_first_char,
					R.drawable.search_by_first_char,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_kabitbhaigurdasji_search_mode_first_char).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem kabitbhaigurdasjiSearchModeByWordActionItem = createActionItem(R.string.entry_kabitbhaigurdasji_search_mode_word, R.drawable.search_by_word,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_KABITBHAIGURDASJI_BY_WORD, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_kabitbhaigurdasji_search_mode_word).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			final ActionItem kabitbhaigurdasjiSearchModeByRaagActionItem = createActionItem(R.string.entry_kabitbhaigurdasji_search_mode_kabit, R.drawable.search_by_kabit,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_KABITBHAIGURDASJI_BY_KABIT, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_kabitbhaigurdasji_search_mode_kabit).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			List<ActionItem> actionItems = new ArrayList<>();
			actionItems.add(contextualSearchModeActionItem);
			actionItems.add(kabitbhaigurdasjiSearchModeByWordActionItem);
			actionItems.add(kabitbhaigurdasjiSearchModeByRaagActionItem);

			ActionItemsQuickActionViewAdaptor searchModeViewAdaptor = 
					new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

			SearchMode currentSearchMode = satsangApp.getSearchMode();
			// Stored mode must be one of the three listed here, otherwise a RuntimeException is
			// thrown.
			switch (currentSearchMode) {
			case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR: 
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeActionItem.getId());
				break;
			case SEARCH_KABITBHAIGURDASJI_BY_WORD: 
				searchModeViewAdaptor.setPressedItemId(kabitbhaigurdasjiSearchModeByWordActionItem.getId());
				break;
			case SEARCH_KABITBHAIGURDASJI_BY_KABIT : 
				searchModeViewAdaptor.setPressedItemId(kabitbhaigurdasjiSearchModeByRaagActionItem.getId());
				break;
			default: throw new RuntimeException("Search Mode: "+currentSearchMode.name()+" not handled");
			}

			searchModeQuickAction.setQuickActionViewAdaptor(searchModeViewAdaptor);

			searchModeQuickAction.setAnimStyle(4);

			mDataSourceChanger.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					searchModeQuickAction.show();
				}
			});

			// Toggle the search mode. 
			toggleSearchMode(satsangApp.getSearchMode(), false);	
		}break;
		case DASAM_GRANTH: {
			// Set up the menu
			final QuickActionWindow searchModeQuickAction = new QuickActionWindow(mDataSourceChanger);


			// Dasam Granth offers four modes: first character, word, raag and bani.
			final ActionItem contextualSearchModeActionItem = createActionItem(R.string.entry_dasamgranth_search_mode_first_char,
					R.drawable.search_by_first_char,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_DASAMGRANTH_BY_FIRST_CHAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_dasamgranth_search_mode_first_char).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem dasamgranthSearchModeByWordActionItem = createActionItem(R.string.entry_dasamgranth_search_mode_word, R.drawable.search_by_word,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_DASAMGRANTH_BY_WORD, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_dasamgranth_search_mode_word).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			final ActionItem dasamgranthSearchModeByRaagActionItem = createActionItem(R.string.entry_dasamgranth_search_mode_raag, R.drawable.search_by_raag,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_DASAMGRANTH_BY_RAAG, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_dasamgranth_search_mode_raag).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			final ActionItem dasamgranthSearchModeByBaniActionItem = createActionItem(R.string.entry_dasamgranth_search_mode_bani, R.drawable.search_by_bani,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_DASAMGRANTH_BY_BANI, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_dasamgranth_search_mode_bani).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			List<ActionItem> actionItems = new ArrayList<>();
			actionItems.add(contextualSearchModeActionItem);
			actionItems.add(dasamgranthSearchModeByWordActionItem);
			actionItems.add(dasamgranthSearchModeByRaagActionItem);
			actionItems.add(dasamgranthSearchModeByBaniActionItem);

			ActionItemsQuickActionViewAdaptor searchModeViewAdaptor = 
					new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

			SearchMode currentSearchMode = satsangApp.getSearchMode();
			// Stored mode must be one of the four Dasam Granth modes, otherwise a RuntimeException
			// is thrown.
			switch (currentSearchMode) {
			case SEARCH_DASAMGRANTH_BY_FIRST_CHAR: 
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeActionItem.getId());
				break;

			case SEARCH_DASAMGRANTH_BY_WORD : 
				searchModeViewAdaptor.setPressedItemId(dasamgranthSearchModeByWordActionItem.getId());
				break;
			case SEARCH_DASAMGRANTH_BY_RAAG: 
				searchModeViewAdaptor.setPressedItemId(dasamgranthSearchModeByRaagActionItem.getId());
				break;
			case SEARCH_DASAMGRANTH_BY_BANI: 
				searchModeViewAdaptor.setPressedItemId(dasamgranthSearchModeByBaniActionItem.getId());
				break;

			default: throw new RuntimeException("Search Mode: "+currentSearchMode.name()+" not handled");
			}

			searchModeQuickAction.setQuickActionViewAdaptor(searchModeViewAdaptor);

			searchModeQuickAction.setAnimStyle(4);

			mDataSourceChanger.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					searchModeQuickAction.show();
				}
			});

			// Toggle the search mode. 
			toggleSearchMode(satsangApp.getSearchMode(), false);	
		}break;
		case CONTEXTUAL: {
			// Set up the menu
			final QuickActionWindow searchModeQuickAction = new QuickActionWindow(mDataSourceChanger);


			// The contextual source offers only first-character and word search.
			final ActionItem contextualSearchModeActionItem = createActionItem(R.string.entry_contextual_search_mode_first_char,
					R.drawable.search_by_first_char,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_contextual_search_mode_first_char).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem contextualSearchModeByWordActionItem = createActionItem(R.string.entry_contextual_search_mode_word, R.drawable.search_by_word,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_CONTEXT_BY_WORD, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_contextual_search_mode_word).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			List<ActionItem> actionItems = new ArrayList<>();
			actionItems.add(contextualSearchModeActionItem);
			actionItems.add(contextualSearchModeByWordActionItem);

			ActionItemsQuickActionViewAdaptor searchModeViewAdaptor = 
					new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

			SearchMode currentSearchMode = satsangApp.getSearchMode();
			// Stored mode must be one of the two contextual modes, otherwise a RuntimeException is
			// thrown.
			switch (currentSearchMode) {
			case SEARCH_CONTEXT_BY_FIRST_CHAR: 
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeActionItem.getId());
				break;
			case SEARCH_CONTEXT_BY_WORD : 
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeByWordActionItem.getId());
				break;
			default: throw new RuntimeException("Search Mode: "+currentSearchMode.name()+" not handled");
			}

			searchModeQuickAction.setQuickActionViewAdaptor(searchModeViewAdaptor);

			searchModeQuickAction.setAnimStyle(4);

			mDataSourceChanger.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					searchModeQuickAction.show();
				}
			});

			// Toggle the search mode. 
			toggleSearchMode(satsangApp.getSearchMode(), false);	
		}break;
		case PROSE_BHAINANDLALJI: {
			// Set up the menu
			final QuickActionWindow searchModeQuickAction = new QuickActionWindow(mDataSourceChanger);


			// Two modes for this source, first character and word, as for the contextual source.
			final ActionItem contextualSearchModeActionItem = createActionItem(R.string.entry_prosebhainandlalji_search_mode_first_char,
					R.drawable.search_by_first_char,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_prosebhainandlalji_search_mode_first_char).trim());

					searchModeQuickAction.dismiss();				
				}
			});

			final ActionItem prosebhainandlaljiSearchModeByWordActionItem = createActionItem(R.string.entry_prosebhainandlalji_search_mode_word, R.drawable.search_by_word,
					new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					toggleSearchMode(SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_WORD, true);
					((ActionItemsQuickActionViewAdaptor)searchModeQuickAction.getAdaptor()).setPressedItemId(
							() -> thisActivity.getResources().getString(R.string.entry_prosebhainandlalji_search_mode_word).trim());

					searchModeQuickAction.dismiss();				
				}
			});	

			List<ActionItem> actionItems = new ArrayList<>();
			actionItems.add(contextualSearchModeActionItem);
			actionItems.add(prosebhainandlaljiSearchModeByWordActionItem);

			ActionItemsQuickActionViewAdaptor searchModeViewAdaptor = 
					new ActionItemsQuickActionViewAdaptor<>(this, actionItems);

			SearchMode currentSearchMode = satsangApp.getSearchMode();
			// Stored mode must be one of the two listed here, otherwise a RuntimeException is
			// thrown.
			switch (currentSearchMode) {
			case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR: 
				searchModeViewAdaptor.setPressedItemId(contextualSearchModeActionItem.getId());
				break;
			case SEARCH_PROSEBHAINANDLALJI_BY_WORD : 
				searchModeViewAdaptor.setPressedItemId(prosebhainandlaljiSearchModeByWordActionItem.getId());
				break;
			default: throw new RuntimeException("Search Mode: "+currentSearchMode.name()+" not handled");
			}

			searchModeQuickAction.setQuickActionViewAdaptor(searchModeViewAdaptor);

			searchModeQuickAction.setAnimStyle(4);

			mDataSourceChanger.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					searchModeQuickAction.show();
				}
			});

			// Toggle the search mode. 
			toggleSearchMode(satsangApp.getSearchMode(), false);	
		}break;
		// These sources still get the title and keyboard update above, but no search-mode popup is
		// built and toggleSearchMode is not called.
		case POTHI_COMPILED_BANI: 
		case ASSET_FILE_BASED_BANI: 
		case KOSH:
		case SUNDERGUTKA_PRECOMPILED_BANI:
		case SUNDERGUTKA_PRECOMPILED_POTHI_BANI:
			break;
		// Any data source not named above stops the switch with IllegalArgumentException.
		default: throw new IllegalArgumentException("DataSource "+currentDataSource.name()+" not supported");
		}

	}

	/**
	 * Applies a search mode: persists it when user-triggered, updates the title, then sets input
	 * type, hint and suggestion adapter for the mode and gives the result list a new empty
	 * adapter.
	 */
	private void toggleSearchMode(SearchMode currentSearchMode, boolean isChangeTriggeredByUser) {
		if (isChangeTriggeredByUser) {
			// Same rule as persistDataSource: only user choices are written, which keeps the
			// preference listener from calling back into this method over and over.
			persistSearchMode(currentSearchMode);
		}

		GurbaniSearchApplication satsangApp = (GurbaniSearchApplication)this.getApplication();

		// Adjust activity title
		final ActionBar ab = getSupportActionBar();

		if (null != ab) { 
			ab.setTitle(getResources().getString(R.string.app_name));
			// Subtitle combines the application's current source with the mode passed in, which
			// may not yet be stored when called with false.
			ab.setSubtitle(getResources().getString(satsangApp.getDataSource().getDataSourceTagResId()) 
					+ "("
					+ getResources().getString(currentSearchMode.getSearchModeTagResId())
					+ ")");
		} else {
			this.setTitle(getResources().getString(R.string.app_name) 
					+ " -" 
					+ getResources().getString(satsangApp.getDataSource().getDataSourceTagResId())
					+ "("
					+ getResources().getString(currentSearchMode.getSearchModeTagResId())
					+ ")");			
		}

		if (mCustomKeyboard != null) {
			mCustomKeyboard.invalidate();
		}

		// Clears the field first so text typed under the old mode is not filtered under the new
		// input type and hint.
		mQueryTextView.setText(null);
		switch (currentSearchMode) {
		case SEARCH_SGGS_BY_ANG:
			// Ang search accepts digits only.
			mQueryTextView.setInputType(InputType.TYPE_CLASS_NUMBER); 		
			mQueryTextView.setHint(R.string.search_mode_ang_hint);
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_SGGS_BY_FIRST_CHAR: case SEARCH_VAAR_BY_FIRST_CHAR:
		case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR: case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
		case SEARCH_CONTEXT_BY_FIRST_CHAR: case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR: 	
			// First-character queries turn off IME suggestions; the hint follows the Hindi or
			// Gurmukhi IME language.
			mQueryTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if (isHindiFontSetInIME()) {
				mQueryTextView.setHint(R.string.search_mode_first_char_hindi_hint);
			} else {
				mQueryTextView.setHint(R.string.search_mode_first_char_hint);
			}
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_SGGS_BY_WORD:
		case SEARCH_VAAR_BY_WORD: case SEARCH_KABITBHAIGURDASJI_BY_WORD: case SEARCH_DASAMGRANTH_BY_WORD:
		case SEARCH_CONTEXT_BY_WORD: case SEARCH_PROSEBHAINANDLALJI_BY_WORD: 
			// Word searches allow auto-correct and share one hint across all sources.
			mQueryTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			mQueryTextView.setHint(R.string.search_mode_word_hint);
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_SGGS_BY_RAAG: case SEARCH_DASAMGRANTH_BY_RAAG:
			mQueryTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			if (isHindiFontSetInIME()) {
				mQueryTextView.setHint(R.string.search_mode_raag_hindi_hint);
			} else {
				mQueryTextView.setHint(R.string.search_mode_raag_hint);
			}
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_VAAR_BY_VAAR:
			// Vaar search takes numbers with a decimal point.
			mQueryTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			if (isHindiFontSetInIME()) {
				mQueryTextView.setHint(R.string.search_mode_vaar_paudi_hindi_hint);
			} else {
				mQueryTextView.setHint(R.string.search_mode_vaar_paudi_hint);
			}
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
			// Kabit search accepts digits only.
			mQueryTextView.setInputType(InputType.TYPE_CLASS_NUMBER); 		
			mQueryTextView.setHint(R.string.search_mode_kabit_hint);
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_DASAMGRANTH_BY_BANI:
			mQueryTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			mQueryTextView.setHint(R.string.search_mode_bani_hint);
			mQueryTextView.setAdapter(mSuggestAdaptor);
			break;
		case SEARCH_SGGS_BY_AUTHOR: 
			mQueryTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT); 		
			mQueryTextView.setHint(R.string.search_mode_author_hint);
			// Switch off search suggestions.	
			mQueryTextView.setAdapter(null);
			break;
		default:
			// Any other mode is treated like first-character search.
			mQueryTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if (isHindiFontSetInIME()) {
				mQueryTextView.setHint(R.string.search_mode_first_char_hindi_hint);
			} else {
				mQueryTextView.setHint(R.string.search_mode_first_char_hint);
			}
			mQueryTextView.setAdapter(mSuggestAdaptor);		
		}

		final AppCompatActivity thisActivity = this;
		// A new empty adapter clears old hits, so results from the previous mode never stay on
		// screen.
		ListAdapter mListAdapter = new SuggestAdapter<>(this, R.layout.search_result_item_layout, R.id.search_result_item_view,
				R.id.favorites_view, 
				new SuggestAdapter.OnDecorateListener() {

			@Override
			public Font useFont() {
				Font font = null;
				if (isHindiFontSetInIME()) {
					font = new Font(thisActivity, "fonts/gurhindi.ttf");
				} else {
					font = new Font(thisActivity, "fonts/amrlipi_.ttf");
				}

				return font;
			}

		}, null, new ArrayList<AbstractSearchableTranslatableLine>());		
		mResultListView.setAdapter(mListAdapter);			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates the search options menu; its items are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.search_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Settings, favorites, help and about are handled here; any other item goes to the
		// superclass.
		if (R.id.settings == itemId) {
			launchSettingsActivity(this);
			return true;
		} else if (R.id.favorites == itemId) {
			launchFavoritesActivity(this);
			return true;
		} else if (R.id.help == itemId) {
			launchHelpActivity(this);
			return true;
		} else if (R.id.about == itemId) {
			launchAboutDialog(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves a mode under the preference key of the data source it belongs to, so each source keeps
	 * its own last mode; the value written is the mode's search-mode value.
	 */
	private void persistSearchMode(SearchMode currentSearchMode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();

		String key = null;
		switch (currentSearchMode) {
		case SEARCH_SGGS_BY_FIRST_CHAR: case SEARCH_SGGS_BY_WORD:
			case SEARCH_SGGS_BY_ANG: case SEARCH_SGGS_BY_RAAG: case SEARCH_SGGS_BY_AUTHOR:
			key = getResources().getString(R.string.key_settings_sggs_search_mode);
			break;
		case SEARCH_VAAR_BY_FIRST_CHAR: case SEARCH_VAAR_BY_WORD:
			case SEARCH_VAAR_BY_VAAR:
				key = getResources().getString(R.string.key_settings_vaar_search_mode);
				break;
		case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR: case SEARCH_KABITBHAIGURDASJI_BY_WORD:
			case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
				key = getResources().getString(R.string.key_settings_kabitbhaigurdasji_search_mode);
				break;
		case SEARCH_DASAMGRANTH_BY_FIRST_CHAR: case SEARCH_DASAMGRANTH_BY_WORD:
			case SEARCH_DASAMGRANTH_BY_RAAG: case SEARCH_DASAMGRANTH_BY_BANI:
				key = getResources().getString(R.string.key_settings_dasamgranth_search_mode);
				break;
		case SEARCH_CONTEXT_BY_FIRST_CHAR: case SEARCH_CONTEXT_BY_WORD:
			key = getResources().getString(R.string.key_settings_contextual_search_mode);
			break;
		case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR: case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
			key = getResources().getString(R.string.key_settings_prosebhainandlalji_search_mode);
			break;
		// A mode without a source group stops here with IllegalArgumentException before anything
		// is written.
		default: throw new IllegalArgumentException("Search Mode "+currentSearchMode.name()+" not supported");
		}

		editor.putString(key, currentSearchMode.getSearchModeValue());

		// apply writes asynchronously, and the write reaches onSharedPreferenceChanged for the key
		// it changed.
		editor.apply();
	}

	private void persistDataSource(DataSource currentDataSource) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		// The source is stored as the decimal string of its integer code, the form the data-source
		// preference key holds.
		editor.putString(getResources().getString(R.string.key_settings_data_source), Integer.toString(currentDataSource.getDataSource()));
		editor.apply();
	}	

	private void launchHelpActivity(Context context) {
		startActivity(new Intent(context, HelpWebViewActivity.class));
	}

	/**
	 * Shows an about dialog with the package version name; if the package lookup fails, the
	 * version stays empty rather than failing.
	 */
	private void launchAboutDialog(final Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String title = String.format("About %s", context.getString(R.string.app_name));
		String message = String.format("Version: %s", version);

		TextView tv = new TextView(context);
		SpannableString s = new SpannableString(message
				+ "\n\nPlease contact developer@mail.example for requesting new features."
				+"\nRegards,\nJane Doe");		
		tv.setPadding(5, 5, 5, 5);
		tv.setText(s);
		// Linkify turns any link-like text in the message into clickable links.
		Linkify.addLinks(tv, Linkify.ALL);	

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog alert = builder.setTitle(title).setCancelable(true)
				.setIcon(R.drawable.app_icon).setPositiveButton(context.getString(android.R.string.ok), null)
				.setView(tv).create();

		Window window = alert.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// No dimming behind the dialog; a blur flag is added to the window instead.
			lp.dimAmount = 0.0f;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}

		alert.show();
	}

	private void launchSettingsActivity(Context context) {
		startActivity(new Intent(context, SettingsActivity.class));
	}

	private void launchFavoritesActivity(Context context) {
		startActivity(new Intent(context, FavoritesExpandableListActivity.class));
	}

	/**
	 * Cancels an unfinished search on a separate short-lived thread, so the UI thread never waits
	 * on cancel(true); the field is cleared whether or not a task was running.
	 */
	private void cancelAllPendingTasks() {
		if (mGurbaniSearchTask != null 
				&& AsyncTask.Status.FINISHED != mGurbaniSearchTask.getStatus()) {
			// Copied into a final local so the thread cancels this task even though the field is
			// nulled right after.
			final AsyncTask<String, Integer, ResultHolder> searchTask = mGurbaniSearchTask;
			(new Thread(new Runnable() {
				@Override
				public void run() {
					searchTask.cancel(true);
				}
			})).start();

		}

		mGurbaniSearchTask = null;
	}

	/**
	 * Cancels any running search, then starts a new one for a non-empty query; returns the task,
	 * or null for a null or empty query, and the caller stores that in mGurbaniSearchTask.
	 */
	private SearchAsyncTask performRequestedSearch(String query, int maxHits) {
		// Cancel any pending search(Offline) which is in progress.
		cancelAllPendingTasks();

		if (query != null && !"".equals(query)) {
			// Schedule the task for searching the data.
			SearchAsyncTask task = 
					new SearchAsyncTask(true, maxHits, 
							this, mResultListView, mPrivateHandler, isHindiFontSetInIME());

			// From Honeycomb on, the thread pool is requested explicitly so the search does not
			// queue behind other tasks on the serial default executor.
			if (BackwardsCompatibility.isHoneycombOrLater()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query});
			} else {
				task.execute(query);
			}

			return  task;
		}

		return  null;
	}	

	@Override
	protected void onResume() {
		super.onResume();

		// A search can finish while another activity is in front; its progress dialog is then
		// dismissed here if its window is still visible.
		if (mGurbaniSearchTask != null
				&& AsyncTask.Status.FINISHED == mGurbaniSearchTask.getStatus()) {
			if (mGurbaniSearchTask.mDialogSrcInProgress != null) {
				// Dismiss only if the dialog's window is still visible.
				Window window = mGurbaniSearchTask.mDialogSrcInProgress.getWindow();
				if (window != null && window.getDecorView().getWindowVisibility() == View.VISIBLE) {
					mGurbaniSearchTask.mDialogSrcInProgress.dismiss();
				}
			}
		}

		GurbaniSearchApplication baniApp = ((GurbaniSearchApplication)getApplication());
		GurbaniSearchApplication.MyQueue<AbstractSearchableTranslatableLine> searchHistoryQueue = baniApp.getSearchHistoryQueue();
		// Reloads history from the application queue each time the screen returns, so the panel
		// shows the queue as it now stands.
		SuggestAdapter<AbstractSearchableTranslatableLine> mHistoryListAdapter = (SuggestAdapter<AbstractSearchableTranslatableLine>) mHistoryListView.getAdapter();
		mHistoryListAdapter.clear();
		mHistoryListAdapter.add(searchHistoryQueue.getAll());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {   	
		super.onRestoreInstanceState(savedInstanceState);
	}	

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Dismiss dialog if still in progress.
		if (mGurbaniSearchTask != null && mGurbaniSearchTask.mDialogSrcInProgress != null) {
			mGurbaniSearchTask.mDialogSrcInProgress.dismiss();
			mGurbaniSearchTask.mDialogSrcInProgress = null;
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onSearchRequested() {
		GurbaniSearchApplication baniApp = ((GurbaniSearchApplication)getApplication());
		String enteredQuery = mQueryTextView.getText().toString().trim();

		if (enteredQuery != null && !"".equals(enteredQuery)) {
			mGurbaniSearchTask = performRequestedSearch(enteredQuery, baniApp.getMaxHitsOfflineSearch());
		}

		return true;
	}

	/**
	 * Static with weak references, so a long search does not keep a finished activity or its list
	 * view alive.
	 */
	private static final class SearchAsyncTask
	extends AsyncTask<String, Integer, ResultHolder> {

		/**
		 * Created in onPreExecute only when progress is shown; may be set to null by the activity
		 * in onSaveInstanceState.
		 */
		private ProgressDialog mDialogSrcInProgress = null;
		private final boolean showProgress;
		private final int hitsPerPage;

		private final WeakReference<Activity> activity;
		private final WeakReference<ListView> mListView;

		private final Handler mHandler;

		private final boolean mIsHindiFontSetInIME;

		/**
		 * Builds an indeterminate, non-cancellable dialog that swallows the search key so no
		 * second search can start from it.
		 */
		private ProgressDialog createProgressDialog(Activity activity,
				CharSequence content) {
			ProgressDialog dialog = new ProgressDialog(activity) {				
				@Override
				public boolean onSearchRequested() {
					return true;
				}				
			};
			dialog.setTitle(null);
			dialog.setMessage(content);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setOnCancelListener(null);
			return dialog;
		}		

		private SearchAsyncTask( boolean showProgress,
				int hitsPerPage, Activity activity,
				ListView list, Handler handler, boolean isHindiFontSetInIME) {

			this.showProgress = showProgress;
			this.hitsPerPage = hitsPerPage;

			this.activity = new WeakReference<>(activity);
			this.mListView = new WeakReference<>(list);
			this.mHandler = handler;
			this.mIsHindiFontSetInIME = isHindiFontSetInIME;
		}

		/**
		 * Shows the progress dialog only when asked to and while the activity still exists.
		 */
		protected void onPreExecute() {
			if (!showProgress) {
				return; /* Do NOT show progress */
			} else {
				Activity originatingActivity = activity.get();
				if (originatingActivity != null) {
					mDialogSrcInProgress = 
							createProgressDialog(originatingActivity, originatingActivity.getResources().getText(R.string.searching));
					mDialogSrcInProgress.show();
				}
			}
		}

		/**
		 * Expects exactly one query string, else IllegalArgumentException; returns an empty result
		 * if the activity is gone.
		 */
		protected ResultHolder doInBackground(String... params) {
			if (params.length != 1) {
				throw new IllegalArgumentException();
			}

			Activity originatingActivity = activity.get();
			if (null == originatingActivity) {
				ResultHolder resultHolder = new ResultHolder();
				resultHolder.list = new ArrayList<>();
				return resultHolder;
			}

			try {
				GurbaniSearchApplication baniApp = ((GurbaniSearchApplication)originatingActivity.getApplicationContext());
				QueryFormat currentQueryFormat = baniApp.getQueryFormat();
				SearchMode searchMode = baniApp.getSearchMode();
				// Query text is built from the raw input using the application's current query
				// format and search mode.
				String query = GurbaniSearchUtil.buildQuery(originatingActivity, params[0], currentQueryFormat, searchMode);
				ResultHolder result = GurbaniSearchUtil.getResults(originatingActivity, mHandler, query, searchMode, hitsPerPage);

				// Retry rule: with no error, zero hits, a TRAILING_WILDCARD or EXACT format and
				// auto format on, the same input is searched again with LEADING_TRAILING_WILDCARD;
				// otherwise the first result stands.
				if (result.consumedException == null && result.list.size() <=0 
						&& (QueryFormat.TRAILING_WILDCARD == currentQueryFormat
						|| QueryFormat.EXACT == currentQueryFormat)					
						&& baniApp.isAutoQueryFormat()) {
					query = GurbaniSearchUtil.buildQuery(originatingActivity, params[0], QueryFormat.LEADING_TRAILING_WILDCARD, searchMode);
					result = GurbaniSearchUtil.getResults(originatingActivity, mHandler, query, searchMode, hitsPerPage);
				}

				return result;
			} catch (Throwable consumedException) {
				ResultHolder resultHolder = new ResultHolder();
				resultHolder.list = new ArrayList<>();
				resultHolder.consumedException = consumedException;
				return resultHolder;				
			}
		}

		@Override
		protected void onPostExecute(ResultHolder result) {
			// Installs a new adapter even for an empty list, which clears the previous hits; the
			// font choice was fixed when the task was created.
			List<AbstractSearchableTranslatableLine> list = result.list;
			Activity originatingActivity = activity.get();
			ListView listView = mListView.get();
			if (originatingActivity != null && listView != null) {
				final Activity thisAtivity = originatingActivity;
				ListAdapter mListAdapter = new SuggestAdapter<>(originatingActivity,
						R.layout.search_result_item_layout, R.id.search_result_item_view,
						R.id.favorites_view, 
						new SuggestAdapter.OnDecorateListener() {

					@Override
					public Font useFont() {
						Font font = null;
						if (mIsHindiFontSetInIME) {
							font = new Font(thisAtivity, "fonts/gurhindi.ttf");
						} else {
							font = new Font(thisAtivity, "fonts/amrlipi_.ttf");
						}

						return font;
					}

				},null, list);

				listView.setAdapter(mListAdapter);

				// A stored exception means the search failed, so a short toast asks the user to
				// check the query.
				if (result.consumedException != null) {
					Toast.show(originatingActivity, R.drawable.app_icon, "Can't parse the input query! Please Verify!",
							1);
				}
			}

			// The dialog is dismissed only when its window is still visible; it may already be
			// gone if the activity saved state meanwhile.
			if (mDialogSrcInProgress != null) {
				// Dismiss only if the dialog's window is still visible.
				Window window = mDialogSrcInProgress.getWindow();

				if (window != null && window.getDecorView().getWindowVisibility() == View.VISIBLE) {
					mDialogSrcInProgress.dismiss();
				}
			}
		}
	}

	@Override
	protected boolean isLanguageSelectionEnabled() {
		// These overrides tell the superclass which options this screen supports.
		return true;
	}

	@Override
	protected boolean isLarivaarTextSelectionEnabled() {
		return true;
	}

	@Override
	protected boolean isSettingsEnabled() {
		return true;
	}

	@Override
	protected int getContentLayoutResourceId() {
		return R.layout.search_layout;
	}

	@Override
	protected boolean isTransAvailable(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation trans) {
		// No translation is available on this screen and no translatable content handler is
		// supplied.
		return false;
	}

	@Override
	protected TranslatableContentHandler getTranslatableContentHandler() {
		return null;
	}

	@Override
	protected SpannableString getInfoText() {
		// Builds the info text from the data source and search mode currently held by the
		// application.
		final GurbaniSearchApplication satsangApp = (GurbaniSearchApplication)getApplicationContext();    			

		DataSource currentDataSource = satsangApp.getDataSource();
		SearchMode currentSearchMode = satsangApp.getSearchMode();
		return getInfoText(currentDataSource, currentSearchMode);
	}

	/**
	 * Appends newContent and records its start and end index in every list given; for example ""
	 * plus "Data Source:- " adds the pair 0, 14, and a following five-character name adds 14, 19.
	 */
	@SafeVarargs
	private final String updateSpan(final String message, final String newContent, final ArrayList<Integer>... lists) {
		int startIndex = message.length();
		String newMessage = message + newContent;
		for (ArrayList<Integer> list : lists) {
			list.add(startIndex);
			list.add(newMessage.length());
		}

		return newMessage;
	}

	/**
	 * Builds the message piece by piece while collecting index pairs per style, then turns each
	 * pair into a span; a null data source yields an empty string.
	 */
	private SpannableString getInfoText(DataSource dataSource, SearchMode searchMode) {
		ArrayList<Integer> hindiFont = new ArrayList<>(6);
		ArrayList<Integer> serifFont = new ArrayList<>(6);
		ArrayList<Integer> boldSerifFont = new ArrayList<>(6);
		ArrayList<Integer> sansFont = new ArrayList<>(6);
		ArrayList<Integer> textAlignmentCenter = new ArrayList<>(6);
		String message = "";
		if (dataSource != null) {
			if (DataSource.CONTEXTUAL == dataSource) {
				// The compound source gets a centered bold header, an italic explanation, a
				// centered mode header and that mode's help text.
				message = updateSpan(message, "Data Source:- Compound", boldSerifFont, textAlignmentCenter);
				message = updateSpan(message, "\nThe search will be performed against all the available data sources.", sansFont);
				message = updateSpan(message, "\nSearchMode:- " + getResources().getString(searchMode.getSearchModeTagResId()), boldSerifFont, textAlignmentCenter);
				message = updateSpan(message, "\n"+searchMode.getSearchModeHelpText(), sansFont);
			} else if (DataSource.SGGS == dataSource) {
				ShabadSourceMeta sourceMeta = (ShabadSourceMeta) dataSource.getStaticSourceMeta();
				// Named sources show their display name in the Hindi/Gurmukhi font span and their
				// page or ang counts in plain serif.
				message = updateSpan(message, "Data Source:- ", serifFont);
				message = updateSpan(message, dataSource.getDisplayName(this), hindiFont);

				message = updateSpan(message, "\nAng Count:- ", serifFont);
				message = updateSpan(message, sourceMeta.mNumberOfPages+"", serifFont);			
			} else if (DataSource.DASAM_GRANTH == dataSource) {
				ShabadSourceMeta sourceMeta = (ShabadSourceMeta) dataSource.getStaticSourceMeta();
				message = updateSpan(message, "Data Source:- ", serifFont);
				message = updateSpan(message, dataSource.getDisplayName(this), hindiFont);

				message = updateSpan(message, "\nAng Count:- ", serifFont);				
				message = updateSpan(message, sourceMeta.mNumberOfPages+"", serifFont);				
			} else if (DataSource.VAAR == dataSource) {
				VaarSourceMeta sourceMeta = (VaarSourceMeta) dataSource.getStaticSourceMeta();
				message = updateSpan(message, "Data Source:- ", serifFont);
				message = updateSpan(message, dataSource.getDisplayName(this), hindiFont);

				message = updateSpan(message, "\nPage Count:- ", serifFont);				
				message = updateSpan(message, sourceMeta.mNumberOfPages+"", serifFont);					

				message = updateSpan(message, "\nVaar Count:- ", serifFont);				
				message = updateSpan(message, sourceMeta.mNumberOfVaars+"", serifFont);					
			} else if (DataSource.KABIT_BHAIGURDASJI == dataSource) {
				ShabadSourceMeta sourceMeta = (ShabadSourceMeta) dataSource.getStaticSourceMeta();
				message = updateSpan(message, "Data Source:- ", serifFont);
				message = updateSpan(message, dataSource.getDisplayName(this), hindiFont);

				message = updateSpan(message, "\nPage Count:- ", serifFont);				
				message = updateSpan(message, sourceMeta.mNumberOfPages+"", serifFont);				
			} else if (DataSource.PROSE_BHAINANDLALJI == dataSource) {
				ShabadSourceMeta sourceMeta = (ShabadSourceMeta) dataSource.getStaticSourceMeta();
				message = updateSpan(message, "Data Source:- ", serifFont);
				message = updateSpan(message, dataSource.getDisplayName(this), hindiFont);

				message = updateSpan(message, "\nPage Count:- ", serifFont);				
				message = updateSpan(message, sourceMeta.mNumberOfPages+"", serifFont);				
			} else if (DataSource.AMRIT_KIRTAN == dataSource) {
				ShabadSourceMeta sourceMeta = (ShabadSourceMeta) dataSource.getStaticSourceMeta();
				message = updateSpan(message, "Data Source:- ", serifFont);
				message = updateSpan(message, dataSource.getDisplayName(this), hindiFont);

				message = updateSpan(message, "\nPage Count:- ", serifFont);				
				message = updateSpan(message, sourceMeta.mNumberOfPages+"", serifFont);				
			}

			GurbaniSearchApplication satsangApp = ((GurbaniSearchApplication)getApplication());
			Theme theme = satsangApp.getAppearanceTheme();
			// The font for the name spans is the theme's Hindi font when only Hindi text is
			// enabled, else its Gurmukhi font.
			Font font = satsangApp.isOnlyHindiTextEnabled() ? theme.getHindiFont() : theme.getGurmukhiFont();	

			// 16 sp and 18 sp are converted to pixels and rounded up; at a 2.0 scaled density
			// these give 32 px and 36 px.
			int textSize = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
					this.getResources().getDisplayMetrics()));

			int headerTextSize = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
					this.getResources().getDisplayMetrics()));			

			SpannableString sString = new SpannableString(message);

			// Each list holds start and end pairs, so the loops step by two and read i and i+1.
			for (int i =0; i < textAlignmentCenter.size(); i = i + 2) {
				AlignmentSpan alignSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				sString.setSpan(alignSpan, textAlignmentCenter.get(i), textAlignmentCenter.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			 
			}		

			for (int i =0; i < boldSerifFont.size(); i = i + 2) {
				TextAppearanceSpan fontSpan = 
						new TextAppearanceSpan("serif", Typeface.BOLD, headerTextSize, null, null);
				sString.setSpan(fontSpan, boldSerifFont.get(i), boldSerifFont.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			 
			}		

			for (int i =0; i < sansFont.size(); i = i + 2) {
				TextAppearanceSpan fontSpan = 
						new TextAppearanceSpan("sans", Typeface.ITALIC, textSize, null, null);
				sString.setSpan(fontSpan, sansFont.get(i), sansFont.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			 
			}		

			for (int i =0; i < serifFont.size(); i = i + 2) {
				TextAppearanceSpan fontSpan = 
						new TextAppearanceSpan("serif", Typeface.NORMAL, textSize, null, null);
				sString.setSpan(fontSpan, serifFont.get(i), serifFont.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			 
			}		

			for (int i =0; i < hindiFont.size(); i = i + 2) {
				CustomTypefaceSpan fontSpan = 
						new CustomTypefaceSpan(font.getTypeface(), font.getFontFullPath(), -1, textSize, null, null);
				sString.setSpan(fontSpan, hindiFont.get(i), hindiFont.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			 
			}		

			// Before KitKat the whole message also gets bold and italic style spans on top of the
			// others.
			if (!BackwardsCompatibility.isKitKatOrLater()) {
				sString.setSpan(new StyleSpan(Typeface.ITALIC), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sString.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return sString;
		}

		return new SpannableString("");
	}	

	/**
	 * Uses the trimmed title as both id and title; the click handlers rely on this by looking
	 * items up with the same trimmed string.
	 */
	private ActionItem createActionItem(int titleResourceId, int iconResourceId, View.OnClickListener listener) {
		String title = getResources().getString(titleResourceId).trim();		
		return createActionItem(title, title, ResourcesCompat.getDrawable(getResources(), iconResourceId, null), listener);
	}	
	private ActionItem createActionItem(String id, String title, Drawable icon, View.OnClickListener listener) {
		// Id-only entity used to identify the item when marking it pressed.
		IEntity entity = new IEntity(){			
			@Override
			public String getId() {
				return id;
			}
		};

		ActionItem actionItem = new ActionItem(entity);
		actionItem.setTitle(title);
		actionItem.setIcon(icon);
		actionItem.setOnClickListener(listener);
		return actionItem;
	}	

	/**
	 * Applies one changed preference: the first matching key wins, and keys not listed here are
	 * ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String prefKeyInlineSearchMaxHits = 
				getResources().getString(R.string.key_settings_inline_search_max_hits);
		String prefKeyInlineSearchInputLength = 
				getResources().getString(R.string.key_settings_query_inline_threshold);
		String prefKeySearchMode = getResources().getString(R.string.key_settings_sggs_search_mode);
		String prefKeyVaarSearchMode = getResources().getString(R.string.key_settings_vaar_search_mode);
		String prefKeyDataSource = getResources().getString(R.string.key_settings_data_source);
		String prefShabadLanguage = getResources().getString(R.string.key_settings_shabad_language);

		GurbaniSearchApplication baniApp = ((GurbaniSearchApplication)getApplication());
		if (mSuggestAdaptor != null
				&& Objects.equals(key, prefKeyInlineSearchMaxHits)) {
			mSuggestAdaptor.setHitsPerPage(baniApp.getMaxHitsInlineSearch());
		} else if (mQueryTextView != null
				&& Objects.equals(key, prefKeyInlineSearchInputLength)) {
			mQueryTextView.setThreshold(baniApp.getInLineSearchThreshold());
		} else if (Objects.equals(key, prefKeyDataSource)){
			// Switches source without persisting it again, so the preference write that triggered
			// this call is not repeated.
			toggleDataSource(DataSource.getDataSource(prefs.getString(key, "")), false);
		} else if (Objects.equals(key, prefKeySearchMode) 
				|| Objects.equals(key, prefKeyVaarSearchMode)){
			// Applies the new mode without persisting it again.
			toggleSearchMode(SearchMode.getSearchMode(prefs.getString(key, "")), false);
		} else if (Objects.equals(key, prefShabadLanguage)) {
			// Language change: the Gurmukhi setting is worked out from the new language value,
			// since the application may not have re-read it yet, and font and hint are switched
			// for first-char, raag and vaar modes.
			String shabadLanguage = prefs.getString(key, getResources().getString(R.string.default_value_settings_shabad_language));
			// Trimmed so stray whitespace around the stored value does not change the language
			// test.
			shabadLanguage = Objects.requireNonNull(shabadLanguage).trim();
			SearchMode searchMode = baniApp.getSearchMode();
			switch (searchMode) {
			case SEARCH_SGGS_BY_FIRST_CHAR: case SEARCH_VAAR_BY_FIRST_CHAR:
				case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR: case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
				case SEARCH_CONTEXT_BY_FIRST_CHAR: case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR: 
					/*
					 * No fall through as the UI changes need to happen.
					 */

				boolean isGurmukhiTextEnabled = baniApp.isGurmukhiTextEnabled(shabadLanguage);
				if (isHindiFontSetInIME(isGurmukhiTextEnabled)) {
					new Font(this, "fonts/gurhindi.ttf").setFont(mQueryTextView); 
					mQueryTextView.setHint(R.string.search_mode_first_char_hindi_hint);
				} else {
					new Font(this, "fonts/amrlipi_.ttf").setFont(mQueryTextView);
					mQueryTextView.setHint(R.string.search_mode_first_char_hint);
				}				
				break;	

			case SEARCH_SGGS_BY_RAAG: case SEARCH_DASAMGRANTH_BY_RAAG:
				isGurmukhiTextEnabled = baniApp.isGurmukhiTextEnabled(shabadLanguage);
				if (isHindiFontSetInIME(isGurmukhiTextEnabled)) {
					new Font(this, "fonts/gurhindi.ttf").setFont(mQueryTextView); 
					mQueryTextView.setHint(R.string.search_mode_raag_hindi_hint);
				} else {
					new Font(this, "fonts/amrlipi_.ttf").setFont(mQueryTextView);
					mQueryTextView.setHint(R.string.search_mode_raag_hint);
				}
				break;
			case SEARCH_VAAR_BY_VAAR:
				isGurmukhiTextEnabled = baniApp.isGurmukhiTextEnabled(shabadLanguage);
				if (isHindiFontSetInIME(isGurmukhiTextEnabled)) {
					new Font(this, "fonts/gurhindi.ttf").setFont(mQueryTextView); 
					mQueryTextView.setHint(R.string.search_mode_vaar_paudi_hindi_hint);
				} else {
					new Font(this, "fonts/amrlipi_.ttf").setFont(mQueryTextView);
					mQueryTextView.setHint(R.string.search_mode_vaar_paudi_hint);
				}
				break;
		// These modes have no language-dependent font or hint, so nothing changes for them.
		case SEARCH_SGGS_BY_WORD: case SEARCH_SGGS_BY_ANG: case SEARCH_SGGS_BY_AUTHOR:
			case SEARCH_VAAR_BY_WORD: case SEARCH_KABITBHAIGURDASJI_BY_WORD:
			case SEARCH_DASAMGRANTH_BY_WORD: case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
			case SEARCH_DASAMGRANTH_BY_BANI: case SEARCH_CONTEXT_BY_WORD:
			case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
				break;
		default:
			break;
		}
	}
	}
}
