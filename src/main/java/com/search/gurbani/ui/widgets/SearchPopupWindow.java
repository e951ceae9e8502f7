/*
 * Shows a floating Gurmukhi search box anchored to a view, whose search behaviour comes from
 * pluggable search modes, optionally grouped under data-source categories chosen from a long-press
 * menu on the query icon. Construction inflates the layout and wires the text field, key and IME
 * hooks in init; it then sorts the plugins by placement position and activates the stored or
 * lowest-positioned one, which swaps the font, hint, input type and suggestion adapter. Typing
 * runs the adapter's filter and shows results in a separate drop-down list. Pressing search hands
 * the query to the active plugin, and runs an offline filter when the plugin declines. The chosen
 * category and mode are kept in default shared preferences, and a self-rescheduling runnable hides
 * the widget once it is idle.
 */
package com.search.gurbani.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.Font;
import com.search.gurbani.IEntity;
import com.search.gurbani.SearchMode;
import com.search.gurbani.adaptors.SuggestAdapter;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.systembartint.SystemBarTintManager;
import com.search.gurbani.util.TextWatcherAdapter;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

@SuppressWarnings({ "deprecation", "rawtypes" })
public class SearchPopupWindow extends AnchoredPopupWindow {
	// Passed as the category to a plugin's search callback when no data-source category is active,
	// so in list mode plugins receive null.
	public static final CustomEntity NO_TOP_LEVEL_PLUGIN_ID = null;
	public static final Integer TRUE = -1;

	// Marker for an unset positioning rule: every slot of mRules starts as this Integer, and show
	// skips slots still equal to it.
	public static final Integer FALSE = 0;
	
	// Script choice for fonts and hints; getResourceBundle only yields HINDI or PUNJABI, and the
	// hint helpers treat ENGLISH like PUNJABI.
	public enum ResourceBundle {
		HINDI,
		PUNJABI,
		ENGLISH
	};
	
	// Maps a script choice to a string resource id used as the query field hint.
	public static interface OnHintResource {
		int getHintResourceId(ResourceBundle bundle);
	}
	
	// Called with the active category id or null, the trimmed query, the popup's anchor and the
	// text field; returning false makes onSearchRequested run the offline filter and show the
	// drop-down instead.
	public static interface OnSearchRequested {
		public boolean onSearchClicked(CustomEntity id, String query, View anchor, GurmukhiIndexedAutoCompleteTextView queryTextView);
	}
	
	// Shared identity for both menu levels. The placement position decides sort order and also the
	// index at which the plugin's item is inserted into its quick action list. Positions within
	// one level must therefore run 0, 1, 2 and so on, and two plugins sharing a position count as
	// one element in the sorted sets.
	public static interface CustomPlugin {
		/**
		 * This method should return a {@link CustomEntity} that represents the identity of the {@link CustomPlugin} to an external application
		 * @return
		 */
		CustomEntity getCustomSearchIdentifier();
		/**
		* This method should return a {@link R.string} resource id to be placed at position #getPlacementPosition() in auxiliary drop down list
		* @return
		*/
		int getTextResourceId();
		
		/**
		 * This method should return a {@link R.drawable} resource id to be placed as icon in auxiliary drop down list and on search icon
		 * @return @DrawableRes
		 */
		int getIconResourceID();
		/**
		 * This method returns the position on main and auxiliary menu this plugin is to be placed onto
		 * @return
		 */
		int getPlacementPosition();
		
		/**
		 * Text shown in the toast after the user picks this plugin from a quick action menu, when
		 * toasts are enabled.
		 */
		String getToastMessage();
	}
	
	// Builds a search mode plugin that returns the given arguments; hint lookups and searches are
	// delegated to the supplied listeners, so those must be non-null whenever hints or searches
	// are requested. Each call of getCustomSearchIdentifier creates a fresh entity, so this class
	// matches plugins by comparing getId strings rather than entities.
	public static CustomSearchPlugin getCustomSearchPlugin(
			final String id,
			final int textResId, 
			final int iconResId, 
			final int position,
			final String toastMsg,
			final int inputType,
			final boolean isEnableDropdown,
			final OnHintResource hintResourceListener,
			final OnSearchRequested onSearchListener, 
			final SuggestAdapter.OnPerformFilter filterListener,
			final AdapterView.OnItemClickListener dropDownOnItemClickListener) {
		return new CustomSearchPlugin() {
			@Override
			public int getTextResourceId() {
				return textResId;
			}

			@Override
			public int getIconResourceID() {
				return iconResId;
			}

			@Override
			public CustomEntity getCustomSearchIdentifier() {
				return new CustomEntity() {
					@Override
					public String getId() {
						return id;
					}
				};
			}

			@Override
			public int getPlacementPosition() {
				return position;
			}

			@Override
			public int getHintResourceId(ResourceBundle bundle) {
				return hintResourceListener.getHintResourceId(bundle);
			}

			@Override
			public String getToastMessage() {
				return toastMsg;
			}

			@Override
			public int getInputType() {
				return inputType;
			}

			@Override
			public SuggestAdapter.OnPerformFilter getOnFilterListener() {
				return filterListener;
			}

			@Override
			public AdapterView.OnItemClickListener getDropDownListItemListener(View anchor) {
				return dropDownOnItemClickListener;
			}

			@Override
			public boolean enableDropDownView() {				
				return isEnableDropdown;
			}

			@Override
			public boolean onSearchRequested(CustomEntity customEntity, String query, View anchor, GurmukhiIndexedAutoCompleteTextView queryTextView) {
				return onSearchListener.onSearchClicked(customEntity, query, anchor, queryTextView);
			}
		};
	}

	// A search mode: supplies the keyboard input type, the hint, an optional suggestion drop-down
	// with its filter and item listener, and the action run on search.
	public static interface CustomSearchPlugin extends CustomPlugin {

		public abstract boolean enableDropDownView();

		public abstract int getHintResourceId(ResourceBundle bundle);

		public abstract int getInputType();

		public abstract SuggestAdapter.OnPerformFilter getOnFilterListener();

		public abstract AdapterView.OnItemClickListener getDropDownListItemListener(View anchor);

		public abstract boolean onSearchRequested(CustomEntity customEntity, String query, View anchor, GurmukhiIndexedAutoCompleteTextView queryTextView);
	}
	// A data-source category that groups search modes; its saved key is the preferences key under
	// which the mode last chosen inside it is stored.
	public static interface CustomSearchContextPlugin extends CustomPlugin {
		public String getSavedSearchModeKey();
	}
	
	// Builds a category plugin that returns the given values; searchModeKey becomes the
	// preferences key for this category's last chosen mode.
	public static CustomSearchContextPlugin getCustomSearchContextPlugin(
			final String id, 
			final String searchModeKey, 
			final int textResId, 
			final int iconResId, 
			final int position, 
			final String toastMsg) {
		return new CustomSearchContextPlugin() {
			@Override
			public int getTextResourceId() {
				return textResId;
			}

			@Override
			public int getIconResourceID() {
				return iconResId;
			}

			@Override
			public CustomEntity getCustomSearchIdentifier() {
				return new CustomEntity() {
					@Override
					public String getId() {
						return id;
					}
				};
			}

			@Override
			public int getPlacementPosition() {
				return position;
			}
			
			@Override
			public String getSavedSearchModeKey() {
				return searchModeKey;
			}

			@Override
			public String getToastMessage() {			
				return toastMsg;
			}
		};
	}
	// Base idle delay for auto-hide; clicks in a quick action menu wait 1.5 times this, so a 3000
	// ms value would give 4500 ms.
	private static final long SEARCH_WIDGET_CONTROL_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();
	private final Context context;
	private final LayoutInflater inflater;
	// Preferences key for the chosen category in map mode, and the base of the default mode key in
	// list mode.
	private final String mKey;
	private SystemBarTintManager.SystemBarConfig mBarConfig;
	// Positioning rules indexed 0 to 10 and read by show; a slot holds FALSE when unused or the
	// value given to addConstrain.
	private Object[] mRules = new Object[11];
	private GurmukhiIndexedAutoCompleteTextView mQueryTextView = null;
	private ListPopupWindow mPopup = null;
	private ImageButton mSearchBtn = null;
	private ImageView mQueryIcon = null;
	private ViewGroup mSearchWidget = null;
	private Runnable mAutoHideControlRunnable = null;
	
	// The quick action menu most recently shown or created, checked by the auto-hide runnable; it
	// is read and written only through the synchronized accessors.
	private QuickActionWindow mQuickActionWindow = null;
	
	// Search modes in list mode; null in map mode. After construction exactly one of this and
	// mCustomPluginMap is non-null, which toggleSearchMode and initUIAction use to tell the two
	// modes apart.
	private SortedSet<CustomSearchPlugin> mCustomPlugin = null;
	// Active search mode; stays null until a quick action activation runs, and onSearchRequested
	// calls it once a non-empty query is searched.
	private CustomSearchPlugin mCurrentActivePlugin = null;
	// Active category, or null in list mode; it feeds the suggestion adapter and is passed to
	// plugins and to the mode listener.
	private CustomSearchContextPlugin mCurrentActiveDataSourcePlugin = null;

	private SortedMap<CustomSearchContextPlugin, SortedSet<CustomSearchPlugin>> mCustomPluginMap;
	// Language list last reported by the IME through the private command, consulted to decide
	// whether Hindi may be requested.
	private String mIMELanguagesSuported = null;
	// Orders plugins by placement position. TreeSet and TreeMap treat equal positions as the same
	// element, so a second plugin with a taken position is not added to a set, and a map put with
	// a taken position replaces the value under the first key.
	private Comparator<CustomPlugin> mTreeSetComparator = new Comparator<CustomPlugin>() {

		@Override
		public int compare(CustomPlugin lhs, CustomPlugin rhs) {
			return lhs.getPlacementPosition() - rhs.getPlacementPosition();
		}
	};
	// Filter of the current suggestion adapter; null when the active mode has no drop-down, which
	// turns filtering off.
	private Filter mFilter;
	private PopupDataSetObserver mObserver;
	
	private AdapterView.OnItemClickListener mItemClickListener;
	private OnSearchModeChanged mSearchModeToggleListener = null;
	
	public static interface OnSearchModeChanged {
		void onSearchModeToggle(CustomSearchContextPlugin dataCategoryPlugin, CustomSearchPlugin searchModePlugin);
	}

	private boolean mIsShowToast = true;

	public void setShowToast(boolean isShowToast) {
		this.mIsShowToast = isShowToast;
	}

	// List-mode constructor: the plugins form one menu on the query icon's short click. init must
	// run before appendPlugin, because appendPlugin uses the icon and the sets that init creates.
	// The wrapped dismiss listener closes the suggestion list before forwarding. The mode listener
	// is stored last, so activations made during construction are not reported to it.
	public SearchPopupWindow(ViewGroup root, View anchor, TextView.OnEditorActionListener l, Collection<CustomSearchPlugin> customPlugin,
							 final String key, OnSearchModeChanged searchModeToggleListener, final PopupWindow.OnDismissListener onDismissListener) {
		super(anchor);
		Arrays.fill(mRules, FALSE);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.find_text_widget_layout, root, false));
		mKey = key;
		init(l);
		appendPlugin(customPlugin);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissDropDown();
				if(onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});
		mSearchModeToggleListener = searchModeToggleListener;
	}
	
	// Map-mode constructor: the keys are categories shown on a long press of the query icon, and
	// the values are the search modes each category offers on a short press. It keeps the same
	// init ordering and deferred listener as the list constructor.
	public SearchPopupWindow(ViewGroup root, View anchor, TextView.OnEditorActionListener l,
                             Map<CustomSearchContextPlugin, Collection<CustomSearchPlugin>> customPlugin,
                             final String key, SearchPopupWindow.OnSearchModeChanged searchModeToggleListener, final PopupWindow.OnDismissListener onDismissListener) {
		super(anchor);
		Arrays.fill(mRules, FALSE);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.find_text_widget_layout, root, false));
		mKey = key;
		init(l);
		appendPlugin(customPlugin);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissDropDown();
				if(onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});
		mSearchModeToggleListener = searchModeToggleListener;
	}

	@SuppressWarnings("ResourceType")
	private void init(TextView.OnEditorActionListener l) {
		Activity activity = (Activity) context;
		Window w = activity.getWindow();
		ViewGroup viewGroup = (ViewGroup) w.getDecorView();
		boolean tintSystemBar = false;
		boolean tintNavigationBar = false;
		if (BackwardsCompatibility.isKitKatOrLater()) {
			int windowTranslucentStatus = android.R.attr.windowTranslucentStatus;
			int windowTranslucentNavigation = android.R.attr.windowTranslucentNavigation;
			int [] attrs = {windowTranslucentStatus, windowTranslucentNavigation};
			TypedArray typedArray = context.obtainStyledAttributes(attrs);
			try {
				tintSystemBar = typedArray.getBoolean(0, false);
				tintNavigationBar = typedArray.getBoolean(1, false);
			} finally {
				typedArray.recycle();
			}
			WindowManager.LayoutParams attributes = w.getAttributes();
			int bits = attributes.flags;
			if ((bits & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
				tintSystemBar = true;
			}
			if ((bits & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
				tintNavigationBar = true;
			}
		}
		WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(viewGroup);
		mBarConfig = new SystemBarTintManager.SystemBarConfig((Activity) context, rootWindowInsets,
				tintSystemBar, tintNavigationBar);
		Font fontUtil = new Font(context, "fonts/amrlipi_.ttf");
		mQueryTextView = (GurmukhiIndexedAutoCompleteTextView) mRoot.findViewById(R.id.query_text);
		fontUtil.setFont(mQueryTextView);
		// The private IME options string is handed to the input method; its replies come back
		// through the private command listener below.
		mQueryTextView.setPrivateImeOptions(Constants.IME_GURMUKHI_FONT.getValue());
		mQueryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		if (l != null) {
			mQueryTextView.setOnEditorActionListener(l);			
		}
		// Answers the IME's current-language query. It stores the supported languages and replies
		// with Hindi only when Gurmukhi text is off and the list contains the Hindi value,
		// otherwise with Punjabi. It then posts a font and hint refresh. Any other action is
		// ignored but still reported as handled.
		mQueryTextView.setOnPrivateIMECommandListener(new GurmukhiIndexedAutoCompleteTextView.OnPrivateIMECommandListener() {
			@Override
			public boolean onPrivateIMECommand(String action, Bundle data) {
				GurmukhiIndexedAutoCompleteTextView queryTextView = mQueryTextView;
				if (action.equals(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue())) {
					Context context = SearchPopupWindow.this.context;
					boolean isGurmukhiTextEnabled = ((GurbaniSearchApplication) context.getApplicationContext()).isGurmukhiTextEnabled();
					mIMELanguagesSuported = data.getString(Constants.IME_SUPORTED_LANGUAGES.getValue());
					InputMethodManager imm = (InputMethodManager) SearchPopupWindow.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm != null) {
						Bundle languageChangeAction = new Bundle();
						languageChangeAction.putString(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue(), getIMELanguage(isGurmukhiTextEnabled, mIMELanguagesSuported).getValue());
						imm.sendAppPrivateCommand(mQueryTextView, action, languageChangeAction);
					}
					mQueryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					queryTextView.post(new Runnable() {
						// The bundle is read when the runnable is built, at post time, not when it
						// runs.
						final ResourceBundle bundle = getResourceBundle();
						
						@Override
						public void run() {
							Font font;
							if(bundle == ResourceBundle.HINDI) {
								font = new Font(context, "fonts/gurhindi.ttf");
							} else {
								font = new Font(context, "fonts/amrlipi_.ttf");
							}
							font.setFont(mQueryTextView);
							if(mCurrentActivePlugin != null) {
								mQueryTextView.setHint(mCurrentActivePlugin.getHintResourceId(bundle));
							}
						} 
					});
				}
				return true;
			}
		});
		mQueryTextView.setFocusable(true);
		mQueryTextView.requestFocus();
		
		// A synthetic tap at the view's origin, dispatched down then up, makes the field react as
		// if touched; both events are recycled after dispatch because obtain takes them from a
		// shared pool.
		long uptime = SystemClock.uptimeMillis();
		MotionEvent downEvent = MotionEvent.obtain(uptime, uptime,
				MotionEvent.ACTION_DOWN, 0, 0, 0);
		MotionEvent upEvent = MotionEvent.obtain(uptime, uptime,
				MotionEvent.ACTION_UP, 0, 0, 0);
		mQueryTextView.dispatchTouchEvent(downEvent);
		mQueryTextView.dispatchTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
		
		mSearchBtn = (ImageButton) mRoot.findViewById(R.id.search_button);
		mQueryIcon = (ImageView) mRoot.findViewById(R.id.query_icon);
		
		// The field is at least the icon height plus 20 pixels tall, or the search button's height
		// if that is larger; a 48 px icon and a 72 px button give max(68, 72) = 72.
		int calc = mQueryIcon.getDrawable().getIntrinsicHeight() + 20; 
		int maxheight = Math.max(calc, mSearchBtn.getDrawable().getIntrinsicHeight());
		
		mQueryTextView.setHeight(maxheight);
		// The width is the full screen width less both drawables' intrinsic widths and several
		// paddings, so the field fills the row beside them.
		mQueryTextView.setWidth(outMetrics.widthPixels - mSearchBtn.getDrawable().getIntrinsicWidth() - mQueryIcon.getDrawable().getIntrinsicWidth() - mSearchBtn.getPaddingLeft() - mQueryTextView.getPaddingRight() - mQueryIcon.getPaddingLeft() - mQueryIcon.getPaddingRight());
		
		// Search button: searches with auto-hide, then moves focus to the button and hides the
		// soft keyboard.
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested(true);
				v.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mQueryTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mSearchWidget = (ViewGroup) mRoot.findViewById(R.id.search_widget_view);
		mSearchWidget.setVisibility(View.VISIBLE);
		mSearchWidget.bringToFront();
		// Both collections are created here; the appendPlugin overload chosen by the constructor
		// later sets the other one to null.
		mCustomPlugin = new TreeSet<CustomSearchPlugin>(mTreeSetComparator);
		mCustomPluginMap = new TreeMap<CustomSearchContextPlugin, SortedSet<CustomSearchPlugin>>(mTreeSetComparator);
		mSearchWidget.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.window_popup_border, null));
		// The suggestion list is a separate popup sized from the text field's drop-down settings;
		// its item clicks are routed through performCompletion.
		mPopup = new ListPopupWindow(context);
		mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopup.setPromptPosition(1);
		mPopup.setHorizontalOffset(mQueryTextView.getDropDownHorizontalOffset());
		mPopup.setVerticalOffset(mQueryTextView.getDropDownVerticalOffset());
		mPopup.setWidth(mQueryTextView.getDropDownWidth());
		mPopup.setHeight(mQueryTextView.getDropDownHeight());
		mPopup.setOnItemClickListener(null);
		mPopup.setDropDownAlwaysVisible(false);
		// The text field's own adapter and item listener stay null, so only mPopup shows
		// suggestions, driven by MyWatcher.
		mQueryTextView.addTextChangedListener(new MyWatcher());
		mQueryTextView.setOnItemClickListener(null);
		mQueryTextView.setAdapter((SuggestAdapter) null);
		mPopup.setOnItemClickListener(new DropDownItemClickListener());
		mQueryTextView.setOnKeyImeListener(new GurmukhiIndexedAutoCompleteTextView.OnKeyIMEListener() {
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return SearchPopupWindow.this.onKeyUp(keyCode, event);
			}

			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				return SearchPopupWindow.this.onKeyPreIme(keyCode, event);
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return SearchPopupWindow.this.onKeyDown(keyCode, event);
			}
		});
	}
	// Gives the suggestion list first use of the key: if the list consumed Enter, DPad center or
	// Tab, the selection is completed. Tab also completes whenever the list is showing. Other keys
	// return false, so the field handles them.
	private boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the drop down list is shown, Enter, DPad center and Tab complete the selected item.
		if (mPopup.onKeyUp(keyCode, event)) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_TAB:
					performCompletion();
					return true;
			}
		}
		if (mPopup.isShowing()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_TAB:
					performCompletion();
					return true;
			}
		}
		return false;
	}
	// Catches Back before the IME so it closes only the suggestion list. The first down press
	// starts tracking and is consumed, and the matching up press, if still tracked and not
	// canceled, dismisses the list. Repeated presses and a list set always visible fall through.
	private boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			// the back key dismisses the drop down list while it is showing
			if (mPopup.isShowing() && !mPopup.isDropDownAlwaysVisible()) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					KeyEvent.DispatcherState state = mQueryTextView.getKeyDispatcherState();
					if (state != null) {
						state.startTracking(event, this);
					}
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					KeyEvent.DispatcherState state = mQueryTextView.getKeyDispatcherState();
					if (state != null) {
						state.handleUpEvent(event);
					}
					if (event.isTracking() && !event.isCanceled()) {
						dismissDropDown();
						return true;
					}
				}
			}
		}
		return false;
	}
	// The list gets the key first; Tab is also consumed while the list shows, matching onKeyUp,
	// where Tab completes.
	private boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the completion view is showing pass the key event to the list
		// view to handle it.
		return mPopup.onKeyDown(keyCode, event) ||
				(mPopup.isShowing() && keyCode == KeyEvent.KEYCODE_TAB);
	}

	@Override
	protected PopupWindow getPopUpWindow(Context context) {
		return new PopupWindow(context);
	}
	// Punjabi is the default; Hindi is returned only if Gurmukhi text is disabled and the IME's
	// language list contains the Hindi value. A null list gives Punjabi.
	private Constants getIMELanguage(boolean isGurmukhiTextEnabled, String languages) {
		Constants language = Constants.IME_PUNJABI_LANGUAGE;
		if(!isGurmukhiTextEnabled && languages != null && languages.contains(Constants.IME_HINDI_LANGUAGE.getValue())) {
			language = Constants.IME_HINDI_LANGUAGE;
		}
		return language;
	}
	
	// HINDI when the application has only Hindi text enabled, otherwise PUNJABI; ENGLISH is never
	// returned.
	private ResourceBundle getResourceBundle() {
		ResourceBundle bundle = ResourceBundle.PUNJABI;
		if(((GurbaniSearchApplication) context.getApplicationContext()).isOnlyHindiTextEnabled()) {
			bundle = ResourceBundle.HINDI;
		}
		return bundle;
	}
	
	// Resolves the resources into an action item. A null id is replaced by an entity whose id is
	// the item's localized title; that entity is not a CustomEntity, so it fails the instanceof
	// checks that gate initial activation.
	private ActionItem createActionItem(IEntity id, int textResourceId, int drawableResource, View.OnClickListener onClickListener) {
		return createActionItem(id == null? new IEntity() {
			
			@Override
			public String getId() {
				return context.getResources().getString(textResourceId);
			}
		} : id, context.getResources().getString(textResourceId), ResourcesCompat.getDrawable(context.getResources(), drawableResource, context.getTheme()), onClickListener);
	}
	
	private ActionItem createActionItem(IEntity id, String title, Drawable drawable, View.OnClickListener onClickListener) {
		ActionItem actionItem = new ActionItem(id);
		actionItem.setTitle(title);
		actionItem.setIcon(drawable);
		actionItem.setOnClickListener(onClickListener);
		return actionItem;
	}
	// Switches the active search mode: it sets the font for the script, clears the text, and
	// applies the plugin's input type with suggestions disabled, its hint, its drop-down listener
	// and a new suggestion adapter. The active plugin is recorded only after the adapter is set,
	// and the mode listener is told last.
	private void toggleSearchPlugin(CustomSearchPlugin searchPlugin, ResourceBundle resourceBundle) {
		if(resourceBundle == ResourceBundle.HINDI) {
			new Font(context, "fonts/gurhindi.ttf").setFont(mQueryTextView);
		} else {
			new Font(context, "fonts/amrlipi_.ttf").setFont(mQueryTextView);
		}
		mQueryTextView.setText(null);
		mQueryTextView.setInputType(searchPlugin.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mQueryTextView.setHint(searchPlugin.getHintResourceId(resourceBundle));
		mItemClickListener = searchPlugin.getDropDownListItemListener(anchor);
		setUpSuggestAdapter(searchPlugin);
		this.mCurrentActivePlugin = searchPlugin;
		if(mSearchModeToggleListener != null) {
			mSearchModeToggleListener.onSearchModeToggle(mCurrentActiveDataSourcePlugin, this.mCurrentActivePlugin);
		}
	}
	
	// A category supplies its own key; without a category the key is the base plus "$Default", so
	// "find" becomes "find$Default".
	private String getSavedSearchModeKey(String key, CustomSearchContextPlugin dataSourcePlugin) {
		String generatedKey = null;
		if(dataSourcePlugin != null) {
			generatedKey = dataSourcePlugin.getSavedSearchModeKey();
		} else {
			generatedKey = key+"$Default";
		}
		return generatedKey;
	}
	
	// Activates a search mode chosen by ids from outside. It finds the category by id (map mode),
	// finds the mode by id within it, and then rebuilds the mode menu with that mode forced
	// active; unknown ids change nothing. With isRestore, the choice is stored under the mode key
	// and the category under mKey, and in list mode mKey is removed. Without isRestore, the null
	// key makes every persist in the rebuilt menu a no-op, later menu clicks included.
	public void toggleSearchMode(String srcDataId, String plugInId, boolean isRestore) {
		if(mCustomPluginMap != null) {
			CustomSearchContextPlugin contextPlugin = null;
			CustomSearchPlugin searchModePlugin = null;
			SortedSet<CustomSearchPlugin> searchModes = null;
			for(CustomSearchContextPlugin categoryPlugin: mCustomPluginMap.keySet()) {
				// Matching is by id text, since each call to getCustomSearchIdentifier returns a
				// new entity.
				if(categoryPlugin.getCustomSearchIdentifier().getId().contentEquals(srcDataId)) {
					contextPlugin = categoryPlugin;
					break;
				}
			}
			if(contextPlugin != null) {
				searchModes = mCustomPluginMap.get(contextPlugin);
				Iterator<CustomSearchPlugin> iterator = searchModes.iterator();
				while (iterator.hasNext()) {
					CustomSearchPlugin plugin = iterator.next();
					if(plugin.getCustomSearchIdentifier().getId().contentEquals(plugInId)) {
						searchModePlugin = plugin;
						break;
					}
				}
				View anchor = mParent.get();
				if(contextPlugin != null && searchModePlugin != null && searchModes != null) {
					toggleDataSourcePluggin(contextPlugin, searchModes.iterator(), searchModePlugin,
                            anchor, isRestore? getSavedSearchModeKey(mKey, contextPlugin) : null);
					if(isRestore){
						persist(mKey, contextPlugin.getCustomSearchIdentifier());
					}
				}
			}
		} else if(mCustomPlugin != null) {					
			Iterator<CustomSearchPlugin> iterator = mCustomPlugin.iterator();
			CustomSearchPlugin searchModePlugin = null;
			
			while (iterator.hasNext()) {
				CustomSearchPlugin plugin = iterator.next();
				if(plugin.getCustomSearchIdentifier().getId().contentEquals(plugInId)) {
					searchModePlugin = plugin;
					break;
				}
			}
			View anchor = this.mParent.get();
			if(searchModePlugin != null) {
				toggleDataSourcePluggin(null, mCustomPlugin.iterator(),
                        searchModePlugin, anchor, isRestore? getSavedSearchModeKey(mKey, null) : null);
				if(isRestore){
					persist(mKey, null);
				}
			}
		}
	}
	// Builds the short-click menu of search modes for one category (null in list mode) and
	// activates one mode. That mode is the first in position order unless the id stored under key
	// matches a later plugin, and the restore argument overrides both. The chosen mode is
	// persisted under key; a null key skips storage. The category becomes current before any
	// activation, so the new adapter and the listener see it.
	private void toggleDataSourcePluggin(CustomSearchContextPlugin categoryPlugin, 
										 Iterator<CustomSearchPlugin> iterator, 
										 CustomSearchPlugin restoreSearchModePlugin,
										 View anchor,
										 final String key) {
		final QuickActionWindow quickActionWindow = new QuickActionWindow(mQueryIcon, anchor);
		mCurrentActiveDataSourcePlugin = categoryPlugin;
		final List<ActionItem> actionItems = new ArrayList<ActionItem>();
		CustomSearchPlugin firstActionItem = null; 
		IEntity idFromPersistenceStore = key != null ? getValueFromPresistanceStore(key) : null;
		while (iterator.hasNext()) {
			final CustomSearchPlugin plugin = iterator.next();
			// With modes at positions 0, 1 and 2 and a stored id equal to the id at position 1,
			// that plugin is picked; with nothing stored, position 0 stays.
			if(firstActionItem == null || (idFromPersistenceStore != null  && idFromPersistenceStore.getId().equals(plugin.getCustomSearchIdentifier().getId()))) {
				firstActionItem = plugin;
			}
			// Each item is inserted at its placement position. Positions 0, 1, 2 arrive in sorted
			// order, so each index equals the list's current size; a gap such as 0, 2 would be out
			// of range.
			actionItems.add(plugin.getPlacementPosition(), createActionItem(plugin.getCustomSearchIdentifier(), plugin.getTextResourceId(), plugin.getIconResourceID(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click restarts the auto-hide timer with the longer delay, then switches
					// mode, saves it, shows the toast and closes the menu.
					mRoot.removeCallbacks(mAutoHideControlRunnable);
					mRoot.postDelayed(mAutoHideControlRunnable, (long) (SEARCH_WIDGET_CONTROL_TIMEOUT * 1.5));
					toggleSearchPlugin(plugin, getResourceBundle());
					persist(key, plugin.getCustomSearchIdentifier());
					if(mIsShowToast) {
						Toast.show(context, plugin.getIconResourceID(), plugin.getToastMessage(), 1);
					}
					quickActionWindow.dismiss();
				}
			}));
		}
		if(restoreSearchModePlugin != null) {
			firstActionItem = restoreSearchModePlugin;
		}
		quickActionWindow.setQuickActionViewAdaptor(new ActionItemsQuickActionViewAdaptor<ActionItem>(context, actionItems));
		quickActionWindow.setAnimStyle(4);
		mQueryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQuickActionWindow(quickActionWindow);
				quickActionWindow.show();
			}
		});
		// Activation happens only when the first menu item carries a CustomEntity id, which holds
		// when the lowest-positioned plugin's identifier is non-null; get(0) requires at least one
		// mode.
		if(firstActionItem != null && actionItems.get(0).getId() instanceof CustomEntity) {
			toggleSearchPlugin(firstActionItem, getResourceBundle());
			persist(key, firstActionItem.getCustomSearchIdentifier());
		}
	}
	// Same as the five-argument form with no forced mode, so the stored or first mode wins.
	private void toggleDataSourcePluggin(CustomSearchContextPlugin searchContextPlugin, Iterator<CustomSearchPlugin> iterator, View anchor, String key) {
		toggleDataSourcePluggin(searchContextPlugin, iterator, null, anchor, key);
	}
	// Records which menu the auto-hide check inspects; it is synchronized together with
	// isQuickActionShowing.
	private synchronized void setQuickActionWindow(QuickActionWindow quickActionWindow) {
		this.mQuickActionWindow = quickActionWindow;
	}
	private synchronized boolean isQuickActionShowing() {
		boolean showing = false;
		if(this.mQuickActionWindow != null && this.mQuickActionWindow.isShowing()) {
			showing = true;
		}
		return showing;
	}
	// In map mode, builds the long-press category menu and activates the stored or first category,
	// which in turn builds and activates its mode menu; each category switch stores the category
	// under key. In list mode there is no category menu: the modes load under the default key, and
	// key is removed from preferences.
	private void initUIAction(final View anchor, final String key) {
		final QuickActionWindow quickActionWindow = new QuickActionWindow(mQueryIcon, anchor);
		setQuickActionWindow(quickActionWindow);
		if(mCustomPluginMap != null) {
			Iterator<CustomSearchContextPlugin> iterator = mCustomPluginMap.keySet().iterator();
			CustomSearchContextPlugin firstPlugin = null;
			List<ActionItem> actionItems = new ArrayList<ActionItem>();
			IEntity idFromPersistenceStore = getValueFromPresistanceStore(key);
			while (iterator.hasNext()) {
				final CustomSearchContextPlugin plugin = iterator.next();
				if(firstPlugin == null || (idFromPersistenceStore != null  && idFromPersistenceStore.getId().equals(plugin.getCustomSearchIdentifier().getId()))) {
					firstPlugin = plugin;
				}
				actionItems.add(plugin.getPlacementPosition(), createActionItem(plugin.getCustomSearchIdentifier(), plugin.getTextResourceId(), plugin.getIconResourceID(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRoot.removeCallbacks(mAutoHideControlRunnable);
						mRoot.postDelayed(mAutoHideControlRunnable, (long) (SEARCH_WIDGET_CONTROL_TIMEOUT * 1.5));
						// Picking a category rebuilds the short-click mode menu and restores the
						// mode last saved for that category.
						toggleDataSourcePluggin(plugin, mCustomPluginMap.get(plugin).iterator(), anchor, getSavedSearchModeKey(key, plugin));
						persist(key, plugin.getCustomSearchIdentifier());
						if(mIsShowToast) {
							Toast.show(context, plugin.getIconResourceID(), plugin.getToastMessage(), 1);
						}
						quickActionWindow.dismiss();
					}
				}));
			}
			quickActionWindow.setQuickActionViewAdaptor(new ActionItemsQuickActionViewAdaptor<ActionItem>(context, actionItems));
			quickActionWindow.setAnimStyle(4);
			mQueryIcon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					setQuickActionWindow(quickActionWindow);
					quickActionWindow.show();
					return true;
				}
			});
			// Same gating as the mode menu: the first item must carry a CustomEntity id.
			if(firstPlugin != null && actionItems.get(0).getId() instanceof CustomEntity) {
				toggleDataSourcePluggin(firstPlugin, mCustomPluginMap.get(firstPlugin).iterator(), anchor, getSavedSearchModeKey(key, firstPlugin));
				persist(key, firstPlugin.getCustomSearchIdentifier());
			}
		} else if(mCustomPlugin != null) {
			toggleDataSourcePluggin(null,
                    mCustomPlugin.iterator(), anchor, getSavedSearchModeKey(key, null));
			persist(key, null);
		} 
	}
	// Writes id under key, or removes key when id is null; a null key does nothing. apply writes
	// asynchronously.
	private void persist(String key, CustomEntity id) {
		if(key != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(id != null) {
				editor.putString(key, id.getId());
			} else {
				editor.remove(key);
			}
			editor.apply();
		}
	}
	// Wraps the stored id for key in a new CustomEntity, or returns null when nothing is stored.
	// Its class differs from the plugins' entity classes, so it never equals them, and callers
	// compare getId strings instead.
	private CustomEntity getValueFromPresistanceStore(final String key) {
		CustomEntity value = null;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String id = sharedPreferences.getString(key, null);
		if(id != null) {
			value = new CustomEntity() {
				@Override
				public String getId() {
					return id;
				}
			};
		}
		return value;	
	}
	// Map mode: clears list mode and the icon listeners, copies each category's modes into a
	// position-sorted set stored under that category, then builds the menus using the base class
	// anchor.
	private void appendPlugin(Map<CustomSearchContextPlugin, Collection<CustomSearchPlugin>> entrySet) {
		mCustomPlugin = null;
		mQueryIcon.setOnClickListener(null);
		mQueryIcon.setOnLongClickListener(null);
		Iterator<CustomSearchContextPlugin> iterator = entrySet.keySet().iterator();
		while (iterator.hasNext()) {
			CustomSearchContextPlugin src = iterator.next();
			SortedSet<CustomSearchPlugin> plugins = new TreeSet<SearchPopupWindow.CustomSearchPlugin>(mTreeSetComparator);
			plugins.addAll(entrySet.get(src));
			mCustomPluginMap.put(src, plugins);
		}
		initUIAction(anchor, mKey);
	}
	
	// Creates a suggestion adapter only when the plugin enables the drop-down; otherwise a null
	// adapter clears mFilter, so typing never filters. The adapter's font follows the Hindi-only
	// setting at decoration time, and its page size starts at the inline hit limit.
	private void setUpSuggestAdapter(final CustomSearchPlugin searchPlugin) {
		final GurbaniSearchApplication application = (GurbaniSearchApplication) this.context.getApplicationContext();
		SuggestAdapter adapter = null;
		SuggestAdapter.OnPerformFilter onPerformFilter = searchPlugin != null? searchPlugin.getOnFilterListener() : null;
		boolean enableDropDownView = searchPlugin != null? searchPlugin.enableDropDownView() : false;
		CustomEntity category = mCurrentActiveDataSourcePlugin != null? mCurrentActiveDataSourcePlugin.getCustomSearchIdentifier() : null;

		if(enableDropDownView) {
				adapter = new SuggestAdapter(application, R.layout.search_result_item_layout, R.id.search_result_item_view,
					R.id.favorites_view, false, category, onPerformFilter, new SuggestAdapter.OnDecorateListener() {

				@Override
				public Font useFont() {
					if(application.isOnlyHindiTextEnabled()) {
						return new Font(context, "fonts/gurhindi.ttf");
					} else {
						return new Font(context, "fonts/amrlipi_.ttf");
					}
				}
			}, null, new ArrayList());
		}
		if(adapter != null) {
			adapter.setHitsPerPage(application.getMaxHitsInlineSearch());
		}
		setAdapter(adapter);
	}
	// List mode: clears map mode and the icon listeners, adds the modes to the position-sorted
	// set, and builds the menu only if the anchor is still referenced.
	private void appendPlugin(Collection<CustomSearchPlugin> customPlugin) {
		mCustomPluginMap = null;
		mQueryIcon.setOnClickListener(null);
		mQueryIcon.setOnLongClickListener(null);
		mCustomPlugin.addAll(customPlugin);
		View anchor = mParent.get();
		if(anchor != null) {
			initUIAction(anchor, mKey);
		}
	}
	// Sets a positioning rule for show; ruleType must be 0 to 10. The value is stored boxed as a
	// Double, which never equals the Integer FALSE, so even 0.0 enables a rule.
	public void addConstrain(int ruleType, double distanceRatio){
		mRules[ruleType] = distanceRatio;
	}

	// Measures the widget, starts from the anchor's top-left corner, then applies each set rule in
	// index order; later rules override earlier ones on the same axis. Rules 0 to 3 align edges to
	// the anchor, 4 centres within the anchor's size, 5 and 6 centre on the screen, 7 and 8 offset
	// by the stored amount truncated to int, and 9 and 10 place the widget at a fraction of the
	// free screen space.
	private void show(){
		Rect anchorRect = getAnchorRect();
		mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int popupWidth = mRoot.getMeasuredWidth();
		int popupHeight = mRoot.getMeasuredHeight();
		int x = anchorRect.left;
		int y = anchorRect.top;
		int width = mWindowManager.getDefaultDisplay().getWidth();
		int height = mWindowManager.getDefaultDisplay().getHeight();
		for(int i = 0; i < mRules.length; i++){
			Object value = mRules[i];
			if(!FALSE.equals(value)){
				switch(i){
				case 0:
					x = anchorRect.left;
					break;
				case 1:
					y = anchorRect.top;
					break;
				case 2:
					x = anchorRect.right - popupWidth;
					break;
				case 3:
					y = anchorRect.bottom - popupHeight;
					break;
				case 4:
					x = (anchorRect.width() - popupWidth)/2;
					y = (anchorRect.height() - popupHeight)/2;
					break;
				case 5:
					x = (width - popupWidth)/2;
					break;
				case 6:
					y = (height - popupHeight)/2;
					break;
				case 7:
					y = anchorRect.top + ((Number) value).intValue();
					break;
				case 8:
					x = anchorRect.left + ((Number) value).intValue();
					break;
				case 9:
					// With screen height 1920, widget height 200, ratio 0.085 and anchor top 100:
					// (int)(1720 * 0.085) + 100 = 146 + 100 = 246.
					y = (int)((height - popupHeight) * ((Double) value)) + anchorRect.top;
					break;
				case 10:
					// Unlike rule 9, the horizontal fraction is not offset by the anchor.
					x = (int)((width - popupWidth) * ((Double) value));
					break;
				}
			}
		}
		super.showAtRelativeLocation(x, y);
	}
	
	// Created once and reused. When run, it hides the widget if the field lacks focus and neither
	// the quick action menu nor the suggestion list is showing; otherwise it reposts itself after
	// the base timeout and keeps checking until the widget is idle.
	private Runnable getSearchWidgetHideRunnable() {
		if(mAutoHideControlRunnable == null) {
			mAutoHideControlRunnable = new Runnable() {
				@Override
				public void run() {
					if(!mQueryTextView.hasFocus() && !isQuickActionShowing() && !mPopup.isShowing()){
						hideSearch();
					} else {
						mRoot.removeCallbacks(this);
						mRoot.postDelayed(this, SEARCH_WIDGET_CONTROL_TIMEOUT);
					}
				}
			};
		}
		return mAutoHideControlRunnable;
	}
	
	public String getQueryString() {
		return mQueryTextView.getText().toString();
	}
	
	public void setQueryString(String queryString) {
		mQueryTextView.setText(queryString);
	}
	
	// Opens the widget if it is hidden. The query goes to the active mode only when the widget was
	// already showing, so the first press just reveals it. If the mode returns false and an
	// adapter exists, an offline-sized filter runs without the minimum-length check and the list
	// is shown. Any pending auto-hide is cancelled and rearmed only with autoHide. Focus and the
	// soft keyboard are always requested, and the result is always true.
	public boolean onSearchRequested(boolean autoHide) {
		boolean showing = mWindow.isShowing();
		if(!showing) {
			showSearch();
			mAutoHideControlRunnable = getSearchWidgetHideRunnable();
		}
		if(mSearchModeToggleListener != null) {
			mSearchModeToggleListener.onSearchModeToggle(mCurrentActiveDataSourcePlugin, mCurrentActivePlugin);
		}
		mRoot.removeCallbacks(mAutoHideControlRunnable);
		String query = mQueryTextView.getText().toString().trim();
		if(query != null && !"".equals(query) && showing){
			if(!mCurrentActivePlugin.onSearchRequested(mCurrentActiveDataSourcePlugin != null ? mCurrentActiveDataSourcePlugin.getCustomSearchIdentifier() : NO_TOP_LEVEL_PLUGIN_ID, query, anchor, mQueryTextView)) {
				GurbaniSearchApplication application = (GurbaniSearchApplication)context.getApplicationContext();
				SuggestAdapter adapter = (SuggestAdapter) mPopup.getAdapter();
				if(adapter != null) {
					adapter.setHitsPerPage(application.getMaxHitsOfflineSearch());
					performFilter(true);
					showDropDown();
				}
			}
		}
		if(autoHide){
			mRoot.postDelayed(mAutoHideControlRunnable, SEARCH_WIDGET_CONTROL_TIMEOUT);
		}
		mQueryTextView.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mQueryTextView, InputMethodManager.SHOW_IMPLICIT);
		return true;
	}
	// Sets the shrink animation before dismissing, and closes the suggestion list first.
	protected void hideSearch() {
		mWindow.setAnimationStyle(R.anim.shrink_from_bottom);
		if(mPopup.isShowing()) {
			dismissDropDown();
		}
		dismiss();
	}
	// Sets the grow animation and rule 9 before positioning, so a 0.085 ratio puts the widget 8.5
	// percent of the free height below the anchor top.
	protected void showSearch() {
		mWindow.setAnimationStyle(R.anim.grow_from_top);
		// place the widget at a fraction of the free screen height below the anchor top
		addConstrain(9, 0.085);
		show();
	}

	// Delegates to the field's threshold check, which decides whether typed text triggers
	// filtering.
	public boolean enoughToFilter() {
		return mQueryTextView.enoughToFilter();
	}
	
	// mBlockCompletion is set while performCompletion writes the chosen text, so the watcher
	// ignores that edit; mOpenBefore records whether the list was showing before an edit.
	private boolean mBlockCompletion;
	private boolean mOpenBefore;
	private class MyWatcher extends TextWatcherAdapter {
		@Override
		public void afterTextChanged(Editable s) {
			SearchPopupWindow.this.doAfterTextChanged();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
			SearchPopupWindow.this.doBeforeTextChanged();
		}
	}
	void doBeforeTextChanged() {
		if (mBlockCompletion) return;
		mOpenBefore = mPopup.isShowing();
	}
	// If the list was open before the edit but is closed now, it is left closed. Enough text
	// refilters at the inline page size. Too little dismisses the list unless it is always
	// visible, and clears the filter with a null query.
	void doAfterTextChanged() {
		if (mBlockCompletion) return;
		if (mOpenBefore && !mPopup.isShowing()) {
			return;
		}
		if (enoughToFilter()) {
			GurbaniSearchApplication application = (GurbaniSearchApplication)context.getApplicationContext();
			SuggestAdapter adapter = (SuggestAdapter) mPopup.getAdapter();
			if(adapter != null) {
				adapter.setHitsPerPage(application.getMaxHitsInlineSearch());
			}
			performFilter(false);
		} else {
			if (!mPopup.isDropDownAlwaysVisible()) {
				dismissDropDown();
			}
			if (mFilter != null) {
				mFilter.filter(null);
			}
		}
	}
	private ProgressBar progressBar;
	
	// specifies whether to use or ignore the query view's enoughToFilter()
	private boolean     mIgnoreEnoughToFilter;
	// Cleared by dismissDropDown so that late filter results do not reopen a dismissed list;
	// performFilter sets it again.
	private boolean     mPopupCanBeUpdated = true;
	// Runs the adapter's filter on the current text. The progress bar shows until the asynchronous
	// result arrives, and then the drop-down is updated for the count. ignoreEnoughToFilter lets a
	// short query still show results. When no filter is set, nothing happens, not even the
	// progress bar.
	public void performFilter(boolean ignoreEnoughToFilter) {
		if (mFilter != null) {
			progressBar = (ProgressBar) mRoot.findViewById(R.id.filterProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			mPopupCanBeUpdated = true;
			mIgnoreEnoughToFilter = ignoreEnoughToFilter;
			mFilter.filter(mQueryTextView.getText(), new Filter.FilterListener() {
				public void onFilterComplete(int count) {
					progressBar.setVisibility(View.GONE);
					updateDropDownForFilter(count);
				}
			});
		}
	}
	// Clears the IME completions, closes the list and blocks updates from pending filters.
	public void dismissDropDown() {

		Context appContext = context.getApplicationContext();
		InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.displayCompletions(mQueryTextView, null);
		}
		mPopup.dismiss();
		mPopupCanBeUpdated = false;
	}
	// Swaps adapters: the observer moves from the old adapter to the new one, and the filter is
	// taken from the new adapter or cleared for null. The type bound requires a list adapter that
	// is also Filterable.
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		if (mObserver == null) {
			mObserver = new PopupDataSetObserver();
		} else if (mPopup.getAdapter() != null) {
			mPopup.getAdapter().unregisterDataSetObserver(mObserver);
		}
		if (adapter != null) {
			mFilter = ((Filterable) adapter).getFilter();
			adapter.registerDataSetObserver(mObserver);
		} else {
			mFilter = null;
		}
		mPopup.setAdapter(adapter);
	}
	// When adapter data changes, posts a refresh to the field's message queue and reads the
	// adapter again when that runs, since it may have been replaced in between.
	private class PopupDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (mPopup.getAdapter() != null) {
				mQueryTextView.post(new Runnable() {
					public void run() {
						final ListAdapter adapter = mPopup.getAdapter();
						if (adapter != null) {
							updateDropDownForFilter(adapter.getCount());
						}
					}
				});
			}
		}
	}
	// Shows the list when there are results, or it is always visible, and the text is long enough
	// or the check is ignored; this happens only if the field and its window have focus and
	// updates are allowed. Otherwise a showing list is dismissed and updates are re-enabled, so
	// the next non-empty result can reopen it. A count of 0 with a showing list closes it.
	private void updateDropDownForFilter(int count) {
		// Not attached to window, don't update drop-down
		if (mQueryTextView.getWindowVisibility() == View.GONE) return;
		boolean dropDownAlwaysVisible = mPopup.isDropDownAlwaysVisible();
		boolean enoughToFilter = enoughToFilter();
		if ((count > 0 || dropDownAlwaysVisible) && (enoughToFilter || mIgnoreEnoughToFilter)) {
			if (mQueryTextView.hasFocus() && mQueryTextView.hasWindowFocus() && mPopupCanBeUpdated) {
				showDropDown();
			}
		} else if (!dropDownAlwaysVisible && mPopup.isShowing()) {
			dismissDropDown();			
			mPopupCanBeUpdated = true;
		}
	}
	// Sends up to 20 enabled suggestions to the IME as completions, numbered by their position
	// among the enabled items. Five items with the third disabled yield four completions numbered
	// 0 to 3, and the array is trimmed to that length. mFilter turns items into text; setAdapter
	// sets it together with the adapter.
	private void buildImeCompletions() {
		final ListAdapter adapter = mPopup.getAdapter();
		if (adapter != null) {
			final InputMethodManager imm =
					(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				final int count = Math.min(adapter.getCount(), 20);
				final CompletionInfo[] completions = new CompletionInfo[count];
				int realCount = 0;
				for (int i = 0; i < count; i++) {
					if (adapter.isEnabled(i)) {
						Object item = adapter.getItem(i);
						long id = adapter.getItemId(i);
						completions[realCount] = new CompletionInfo(id, realCount,
								mFilter.convertResultToString(item));
						realCount++;
					}
				}
				if (realCount != count) {
					CompletionInfo[] tmp = new CompletionInfo[realCount];
					System.arraycopy(completions, 0, tmp, 0, realCount);
					imm.displayCompletions(mQueryTextView, tmp);
				} else {
					imm.displayCompletions(mQueryTextView, completions);
				}
			}
		}
	}


	// Pushes completions to the IME, then shows the list only while the base class anchor is still
	// referenced. The list's anchor defaults to the field's drop-down anchor id, looked up within
	// the field, or else to the field itself, and its parent defaults to the base anchor. Input
	// method mode and the expand limit are set only when the list opens.
	public void showDropDown() {
		buildImeCompletions();
		View anchor = mParent.get();
		if(anchor != null) {
			if (mPopup.getAnchorView() == null) {
				final int anchorId = mQueryTextView.getDropDownAnchor();
				if (anchorId != View.NO_ID) {
					mPopup.setAnchorView(mQueryTextView.findViewById(anchorId));
				} else {
					mPopup.setAnchorView(mQueryTextView);
				}
			}
			if (mPopup.getParentView() == null) {
				mPopup.setParentView(anchor);
			}
			if (!mPopup.isShowing()) {
				mPopup.setInputMethodMode(1);
				mPopup.setListItemExpandMax(3);
			}
			mPopup.show();
		}
	}

	/**
	 * <p>Performs the text completion by converting the selected item from
	 * the drop down list into a string, replacing the text box's content with
	 * this string and finally dismissing the drop down list.</p>
	 */
	public void performCompletion() {
		// Completes from the list's current selection; -1 marks that no position or id was given.
		performCompletion(null, -1, -1);
	}
	// Completes from a clicked or selected item; with no selected item nothing changes and the
	// list stays open. The text is replaced with the watcher blocked, so no refilter runs. The
	// item listener gets the list's own selection when no view or position was passed. The list
	// then closes unless it is always visible, even when it was not showing.
	private void performCompletion(View selectedView, int position, long id) {
		if (mPopup.isShowing()) {
			Object selectedItem;
			if (position < 0) {
				selectedItem = mPopup.getSelectedItem();
			} else {
				selectedItem = mPopup.getAdapter().getItem(position);
			}
			if (selectedItem == null) {
				return;
			}
			mBlockCompletion = true;
			mQueryTextView.replaceText(mFilter.convertResultToString(selectedItem));
			mBlockCompletion = false;
			if (mItemClickListener != null) {
				final ListPopupWindow list = mPopup;
				if (selectedView == null || position < 0) {
					selectedView = list.getSelectedView();
					position = list.getSelectedItemPosition();
					id = list.getSelectedItemId();
				}
				mItemClickListener.onItemClick(list.getListView(), selectedView, position, id);
			}
		}
		if (!mPopup.isDropDownAlwaysVisible()) {
			dismissDropDown();
		}
	}
	// Routes list clicks, with the clicked view, position and id, to performCompletion.
	private class DropDownItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			SearchPopupWindow.this.performCompletion(v, position, id);
		}
	}
	
	// Hint chooser that returns the Hindi resource for HINDI and the Punjabi one for every other
	// bundle, ENGLISH included.
	public static OnHintResource getHintResourceListener(final int hindiHintResource, final int punjabiHintResource) {
		return new OnHintResource() {
			
			@Override
			public int getHintResourceId(ResourceBundle resourceBundle) {
				int hintResourceId = punjabiHintResource;
				if(ResourceBundle.HINDI == resourceBundle) {
					hintResourceId = hindiHintResource;
				}			
				return hintResourceId;
			}
		};
	}
	// Hint chooser per search mode. Word, author, ang, kabit and bani modes use one hint for every
	// script, while vaar, raag and all other modes pick a Hindi or a non-Hindi hint. Modes not
	// listed get the first-character hint.
	public static OnHintResource getHintResourceListener(SearchMode searchMode) {
		OnHintResource onHintResource = null;
		switch (searchMode) {
		case SEARCH_CONTEXT_BY_WORD: 
		case SEARCH_SGGS_BY_WORD:
		case SEARCH_VAAR_BY_WORD:
		case SEARCH_DASAMGRANTH_BY_WORD:
		case SEARCH_KABITBHAIGURDASJI_BY_WORD:
		case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					return R.string.search_mode_word_hint;
				}
			}; 
			break;
		case SEARCH_VAAR_BY_VAAR: 
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					int hintResourceId = R.string.search_mode_vaar_paudi_hindi_hint;
					if(resourceBundle != ResourceBundle.HINDI) {
						hintResourceId = R.string.search_mode_vaar_paudi_hint;
					}
					return hintResourceId;
				}
			}; 
			break;
		case SEARCH_SGGS_BY_AUTHOR: 
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					return R.string.search_mode_author_hint;
				}
			}; 
			break;
		case SEARCH_SGGS_BY_ANG: 
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					return R.string.search_mode_ang_hint;
				}
			}; 
			break;
		case SEARCH_SGGS_BY_RAAG: 
		case SEARCH_DASAMGRANTH_BY_RAAG: 
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					int hintResourceId = R.string.search_mode_raag_hindi_hint;
					if(resourceBundle != ResourceBundle.HINDI) {
						hintResourceId = R.string.search_mode_raag_hint;
					}
					return hintResourceId;
				}
			};
			break;
        case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
            onHintResource = new OnHintResource() {
                @Override
                public int getHintResourceId(ResourceBundle resourceBundle) {
                    return R.string.search_mode_kabit_hint;
                }
            }; 
            break;
		case SEARCH_DASAMGRANTH_BY_BANI: 
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					return R.string.search_mode_bani_hint;
				}
			};
			break;
		default:
			onHintResource = new OnHintResource() {
				@Override
				public int getHintResourceId(ResourceBundle resourceBundle) {
					int hintResourceId = R.string.search_mode_first_char_hindi_hint;
					if(resourceBundle != ResourceBundle.HINDI) {
						hintResourceId = R.string.search_mode_first_char_hint;
					}
					return hintResourceId;
				}
			}; 
			break;
		}
		return onHintResource;
	}
	// Identity by id. equals also requires the exact same runtime class, so entities from
	// different anonymous subclasses with the same id are unequal even though their hashCode
	// matches; this is why the class compares ids as strings. compareTo returns -1 for null and
	// otherwise orders by id.
	public static abstract class CustomEntity implements IEntity, Comparable<CustomEntity> {
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 31 times 1 plus the id's hash, so a null id hashes to 31.
			result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
			return result;
		}
		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object == null) {
				return false;
			}
			if (getClass() != object.getClass()) {
				return false;
			}			
			CustomEntity other = (CustomEntity) object;
			if (getId() == null) {
				if (other.getId() != null) {
					return false;
				}
			} else if (!getId().equals(other.getId())) {
				return false;
			}
			return true;
		}
		@Override
		public int compareTo(CustomEntity another) {
			int value = -1;
			if(another != null) {
				value = getId().compareTo(another.getId());
			}
			return value;
		}
	}
}
