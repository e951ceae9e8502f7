/*
 * Runs the screen that creates a new display theme or edits a saved one, collecting every choice
 * in a single ThemeData that is handed to the host listener when OK is pressed. On attach, an edit
 * shows a progress dialog. Once the host activity is at least CREATED, the fragment registers a
 * local broadcast receiver, builds a default Theme and, for an edit, starts loader 0 for the saved
 * row; onLoadFinished keeps that row as mCursor and broadcasts so the dialog is removed. Each of
 * the five settings buttons gathers its current values, usually preferring unsaved edits, then the
 * saved row during an edit, then a default, and opens a sub-screen as target fragment with request
 * code 1 to 5. onActivityResult copies what those sub-screens return into mData, and on a create
 * the OK press first fills every still-unset value from the row or the default theme.
 */
package com.search.gurbani.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.util.TextWatcherAdapter;
import android.graphics.Color;
import com.search.gurbani.util.ColorUtils;
import android.app.Activity;

/**
 * Screen for creating a theme or updating an existing one. The host gets the result through
 * OnThemeCreateOrUpdateFragmentListener. On an update, loader 0 reads the stored row so that
 * unchanged settings keep their saved values.
 * Fragment that creates a new theme or edits an existing one.
 * Edits a theme with data from a Cursor delivered through the loader callbacks. Pending edits are
 * held in mData until they are saved.
 * Screen for creating a theme or editing an existing one. Unsaved edits are kept in mData, the
 * stored row comes through the loader as mCursor, and mTheme supplies the values used when neither
 * of those applies.
 * Screen for creating a new theme or editing a saved one, loading the saved row through a Cursor
 * loader. Values the user has already changed live in mData and take priority over anything loaded
 * later.
 * Handles the results returned by other screens and copies the chosen colours,
 * sizes and font indexes into the theme data.
 * Fragment that loads its data through a Cursor loader and reports the edited theme to its host
 * through OnThemeCreateOrUpdateFragmentListener.
 */
public class ThemeCreateOrUpdateFragment
		extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Root view inflated by onCreateView. Each of the five set...SettingsCallback methods looks
	 * its button up through this field, so those calls have to stay after the inflate, where
	 * onCreateView places them; with mView still null the lookup would throw NullPointerException.
	 */
	private View mView = null;
	/**
	 * Create update fragment UI data
	 * mData keeps user edits across the header color round trip. A null field means "not edited",
	 * and the click handler then falls back to the cursor or theme value.
	 * Holds the user's unsaved edits. A null string or Float, or -1 in an int field, means that
	 * value has not been changed, so -1 can never be kept as a real font index or size.
	 * Holds every value shown on screen and is never replaced, only filled in and edited. A field
	 * left null, or -1 for integer fields, means nothing has set it yet.
	 */
	private final ThemeData mData = new ThemeData();
	/**
	 * Listeners
	 */
	private OnThemeCreateOrUpdateFragmentListener mListener;
	/**
	 * Reacts only to the themeLoadedFilter action, by calling removeProgressBar. It is created and
	 * registered in onHostActivityCreated and unregistered in onDetach, so one receiver covers one
	 * attach.
	 */
	private BroadcastReceiver mDataLoadedReceiver;
	/**
	 * Static, so one reference is shared by every instance of this fragment; each run of
	 * onHostActivityCreated reassigns it from the current activity. onLoadFinished sends the
	 * loaded broadcast through it and onDetach uses it to unregister.
	 */
	private static LocalBroadcastManager mBroadcastManager;
	/**
	 * Default theme built in onHostActivityCreated by Theme.createTheme. Every settings click
	 * reads its getters first, so the clicks rely on that step having run, and
	 * updateDataToReflectInitValue falls back to it when no row has been loaded.
	 */
	private Theme mTheme = null;
	/**
	 * mCursor is set by the loader and may be null before loading finishes. In that case even the
	 * quick-tools path falls back to theme values merged with mData.
	 * Set from the loader. While it is null, the click handler ignores the stored row and uses
	 * only mTheme and mData.
	 * The saved theme row, present only when an existing theme is being edited. While it is set,
	 * mTheme is not consulted at all.
	 */
	private Cursor mCursor;
	/**
	 * Looked up in onCreateView and also written by onLoadFinished, so a load that completes
	 * relies on the view having been created first. Both places set it from
	 * mData.mIsPresentationMode, keeping the box and the data in step.
	 */
	private AppCompatCheckedTextView mPresentationModeCheckedTextView;

	/**
	 * Listener interface for this fragment
	 */
	public interface
	        OnThemeCreateOrUpdateFragmentListener {
		/**
		 * Called only from the OK button. data is this fragment's own mData object passed by
		 * reference, and isUpdate carries the "isUpdate" argument, false for a new theme.
		 */
		void onSaveCurrentTheme(@NonNull ThemeData data, boolean isUpdate);
	}

	/**
	 * Builds the fragment and stores its inputs under "themeName", "isCustomTheme", "isUpdate" and
	 * "themeIdForUpdate", the keys that onAttach, onHostActivityCreated, onCreateView and
	 * onCreateLoader read back. For example, newInstance(true, 7, "Night", true) opens an edit of
	 * row 7 with the name pre-filled and every section visible, while newInstance(false, -1, null,
	 * true) opens an empty custom theme whose OK button stays disabled until a name is typed.
	 */
	public static
	        ThemeCreateOrUpdateFragment newInstance(boolean self,
	                                                long themeId,
									                String themeName,
									                boolean isCustomTheme) {
		
		ThemeCreateOrUpdateFragment fragment = new ThemeCreateOrUpdateFragment();
		
		// Arguments survive fragment recreation, so all later reads go through this bundle rather
		// than through fields.
		Bundle args = new Bundle();
		args.putString("themeName", themeName);
		args.putBoolean("isCustomTheme",
				isCustomTheme);
		// self is stored as "isUpdate"; when it is false no loader is started, no progress dialog
		// is shown, and the id is only copied into mData.mThemeId on save.
		args.putBoolean("isUpdate", self);
		// Read by onCreateLoader to build the row URI and by onCreateView, which hands it to every
		// sub-screen and to mData.mThemeId.
		args.putLong("themeIdForUpdate", themeId);
		
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Because the instance is retained across configuration changes, mData, mCursor and mTheme
	 * outlive a rotation, which is why onCreateView checks mData before applying its
	 * presentation-mode default instead of resetting it.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Save this fragment whilst it does work on UI side behind the scenes
		setRetainInstance(true);
	}
	
	/**
	 * Undoes the progress dialog that onAttach adds under the tag "PROGRESS". It does nothing when
	 * the fragment is not added or when no fragment with that tag is found, so a repeated loaded
	 * broadcast is harmless.
	 */
	private void removeProgressBar() {
		// getParentFragmentManager would throw IllegalStateException on a fragment that is no
		// longer associated, so the guard comes first.
		if (this.isAdded()) {
			FragmentManager manager = this.getParentFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			
			Fragment previousFragment = manager.findFragmentByTag("PROGRESS");
			// The transaction is opened before the lookup but committed only when a dialog is
			// found; otherwise it is left uncommitted and has no effect.
			if (null != previousFragment) {
				ft.remove(previousFragment).commit();
			}
		}
	}
	
	/**
	 * Runs from the lifecycle observer in onAttach once the activity has reached CREATED. The
	 * receiver is registered before the loader is started, so the broadcast that onLoadFinished
	 * sends has a listener; mTheme is built here too, before any view click can read it.
	 */
	private void onHostActivityCreated() {
		mBroadcastManager =
				LocalBroadcastManager.getInstance(this.requireActivity());
		
		mDataLoadedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A null action, or any action other than the loaded filter, is ignored.
				String action = intent.getAction();
				if (
						action != null &&
						"com.search.gurbani.ui.fragments.themeLoadedFilter"
								.contentEquals(action)
				) {
					// The outer-class call runs on the receiver's thread, the main thread for
					// LocalBroadcastManager, so the fragment transaction inside is made there.
					ThemeCreateOrUpdateFragment.this.removeProgressBar();
				}
			}
		};
		
		// Must match the action onLoadFinished builds; both are split into concatenated pieces but
		// spell the same string.
		IntentFilter filter = new IntentFilter("com.search.gurbani.ui.fragments" +
				".themeLoadedFilter");
		// Local broadcasts stay inside this app's process, and only this fragment class both sends
		// and receives this action here.
		mBroadcastManager.registerReceiver(mDataLoadedReceiver, filter);

		// Built on every run of this method. Its getters give the defaults for creates and the
		// starting values that the click handlers override.
		mTheme = Theme.createTheme(this.requireActivity(),
				1);
		
		boolean isUpdate;
		// Missing arguments are treated as a create, so no loader runs and no row is ever read.
		Bundle args = this.getArguments();
		if (null == args) {
			isUpdate = false;
		} else {
			isUpdate = args.getBoolean
					("isUpdate");
		}
		
		if (isUpdate) {
			// initLoader uses id 0 and the fragment's own arguments, from which onCreateLoader
			// reads themeIdForUpdate. LoaderManager reuses an existing loader with the same id and
			// redelivers its data, so a retained fragment that attaches again gets the same row
			// back instead of a second query.
			LoaderManager manager =
					LoaderManager.getInstance(ThemeCreateOrUpdateFragment.this);
			manager.initLoader(0,
											  this.requireArguments(),
											  ThemeCreateOrUpdateFragment.this);
		}
	}
	
	@Override
	public void onDetach() {
		// mBroadcastManager stays null until onHostActivityCreated has run in some instance, so a
		// detach before that skips the unregister.
		if (null != mBroadcastManager) {
			mBroadcastManager.unregisterReceiver(mDataLoadedReceiver);
		}
		// Every click handler and onLoadFinished test mListener first, so after this they do
		// nothing until the next onAttach sets it again.
		this.mListener = null;
		super.onDetach();
	}

	/**
	 * Only loader 0 exists here, started from onHostActivityCreated with the fragment's arguments.
	 */
	@Override
	@NonNull
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Without arguments the id falls back to -1, the same fallback onCreateView uses for
		// themeIdForUpdate.
		long themeId =
				(null != args) ? args.getLong("themeIdForUpdate"): -1L;
		
		// The id is appended as the last path segment; for themeId 7 the URI ends in /themes/7.
		Uri themeIdUri = Uri.parse("content://" +
				"com.search.gurbani.provider" +
				".themes" +
				"/themes/" + themeId);
		
		// Null projection, selection, selection arguments and sort order ask the provider for all
		// columns of that URI. Every later read looks a column up by name with
		// getColumnIndexOrThrow, which throws IllegalArgumentException when a column is absent, so
		// the names used in this class must match the row exactly.
		return new CursorLoader(this.requireActivity(),
									   themeIdUri,
									   null,
									   null,
									   null,
									   null);
	}

	/**
	 * The broadcast goes out first, so the progress dialog is removed whether or not the cursor is
	 * then kept.
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		Intent intent = new Intent("com.search.gurbani" +
				".ui.fragments.themeLoadedFilter");

		mBroadcastManager.sendBroadcast(intent);
		// Positions the cursor on its first row; every later getString, getInt and getFloat on
		// mCursor reads from this position, and nothing in this class moves it again.
		data.moveToFirst();
		
		// The cursor is kept only for loader 0 and only while a listener is attached; otherwise
		// the click handlers keep using mTheme and mData.
		if ((0 == loader.getId())
				&&
				(this.mListener != null)
		) {
			// From here on the click handlers whose update flag is true read unchanged values from
			// this row instead of from the mTheme getters.
			mCursor = data;
			// Replaces any toggle made before the row arrived. The stored integer counts as true
			// when greater than 0, so 1 gives true and 0 gives false; the column name must match
			// exactly, spelling included.
			this.mData.mIsPresentationMode = this.mCursor.getInt
							(this.mCursor.getColumnIndexOrThrow
									("is_presentataion_mode")) > 0;
			// Keeps the visible box in step with the value just loaded.
			this.mPresentationModeCheckedTextView.setChecked
					(this.mData.mIsPresentationMode);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		// Resolves the listener, then shows the progress dialog for an edit, then defers the
		// remaining setup to onHostActivityCreated until the host activity reaches CREATED.
		super.onAttach(context);

		try {
			// Host must either implement the listener or supply an explicit one
			if (this.mListener == null) {
				// setDialogFragmentListener is called only here, so in this class the listener is
				// the host activity itself; a listener still set from before is kept.
				this.setDialogFragmentListener(
						(OnThemeCreateOrUpdateFragmentListener) this.requireActivity()
				);
			}
		} catch (ClassCastException e) {
			// The host does not implement the listener, which was
			// not supplied either
			throw new ClassCastException(context.toString()
					+ " must implement " +
					"OnThemeCreateOrUpdateFragmentListener or an Explicit " +
					"Listener" +
					" needs to be supplied");
		}
		
		boolean isUpdate;
		// Same rule as in onHostActivityCreated and onCreateView: no arguments means a create.
		Bundle args = getArguments();
		if (null == args) {
			isUpdate = false;
		} else {
			isUpdate = getArguments().getBoolean
					("isUpdate");
		}
		
		// Only an edit shows the dialog, because only an edit starts the loader whose completion
		// broadcast removes it; on a create nothing would dismiss it.
		if (isUpdate) {
			ProgressDialogFragment progressFragment =
					ProgressDialogFragment.newInstance("Loading Themes...");
			
			if (this.isAdded()) {
				// The "PROGRESS" tag is the one removeProgressBar looks for.
				this.getParentFragmentManager().beginTransaction().add(progressFragment,
						"PROGRESS").show(progressFragment).commit();
			}
		}
			
		
		// This is the host activity's lifecycle, not the fragment's own.
		Lifecycle lifecycle = this.requireActivity().getLifecycle();
		final LifecycleEventObserver lifecycleObserver =
				new LifecycleEventObserver() {
					@Override
					public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
						Lifecycle.State currentState = source.getLifecycle()
								.getCurrentState();
						// addObserver replays lifecycle events synchronously up to the current
						// state, so when the activity is already created this runs during the
						// addObserver call itself.
						if (currentState.isAtLeast(Lifecycle.State.CREATED)) {
							// Removing the observer before the setup call keeps
							// onHostActivityCreated to one run per onAttach, even as later events
							// arrive.
							ThemeCreateOrUpdateFragment.this.requireActivity().getLifecycle()
									.removeObserver(this);
							ThemeCreateOrUpdateFragment.this.onHostActivityCreated();
						}
					}
				};
		
		// Registration is the last step, after the listener and dialog are in place.
		lifecycle.addObserver(lifecycleObserver);
	}

	/**
	 * Reads the three arguments, inflates the layout, wires the name field, OK, Cancel and the
	 * presentation-mode box, hides the custom-only sections for other themes and binds the five
	 * settings buttons. Since the instance is retained and the screen can be replaced by
	 * sub-screens, this can run again on a kept fragment, and what it shows then comes from mData
	 * rather than from the old views.
	 */
	@NonNull
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		boolean isUpdate;
		Bundle args = getArguments();
		if (null == args) {
			isUpdate = false;
		} else {
			isUpdate = args.getBoolean
					("isUpdate");
		}
		
		boolean isCustomTheme;
		args = getArguments();
		if (null == args) {
			isCustomTheme = false;
		} else {
			isCustomTheme = args.getBoolean
					("isCustomTheme");
		}
		
		// Stays -1 when there are no arguments.
		long themeIdForUpdate = -1L;
		if (null != args) {
			themeIdForUpdate =
					args.getLong("themeIdForUpdate");
		}
			
			
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		mView = inflater.inflate(R.layout.theme_create,
				container, false);
		
		// okButton and text are final so the watcher and click lambdas can capture them.
		final Button okButton = mView.findViewById(R.id.okButton);
		
		// OK starts disabled; the name watcher or the pre-fill below turns it on.
		okButton.setEnabled(false);
		okButton.setClickable(false);
		
		final EditText text = mView.findViewById(R.id.create_theme_name);
		text.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(final Editable s) {
				// Runs after every change, so OK is enabled while the name has at least one
				// character and disabled when it is cleared. Example: typing "A" enables it, and
				// deleting it disables it again.
				if (s.length() > 0) {
					okButton.setEnabled(true);
					okButton.setClickable(true);
				} else {
					okButton.setEnabled(false);
					okButton.setClickable(false);
				}
			}
		});
		
		// The lambdas need effectively final copies; these capture the values read when this view
		// was created.
		final boolean self = isUpdate;
		final boolean customTheme = isCustomTheme;
		final long themeId = themeIdForUpdate;
		// The body runs only while a listener is attached, so a press after onDetach does nothing.
		okButton.setOnClickListener(v -> {
			if (ThemeCreateOrUpdateFragment.this.mListener != null) {
				// The name, id and custom flag are copied on every press, so pressing OK twice
				// sends the same mData object with the latest name.
				ThemeCreateOrUpdateFragment.this.mData.mThemeName = text.getText().toString();
				ThemeCreateOrUpdateFragment.this.mData.mThemeId = themeId;
				// Must be set before updateDataToReflectInitValue, which unboxes mIsCustomTheme in
				// its ternaries; with the field still null that unboxing would throw
				// NullPointerException.
				ThemeCreateOrUpdateFragment.this.mData.mIsCustomTheme = customTheme;
				// Only fill in the initial values on a create
				if (!self) {
					ThemeCreateOrUpdateFragment.this.updateDataToReflectInitValue();
				}
				// For an edit no fill-in happens, so fields never touched are still null or -1
				// when mData is sent.
				ThemeCreateOrUpdateFragment.this.mListener.onSaveCurrentTheme
						(ThemeCreateOrUpdateFragment.this.mData, self);
			}
		});
		
		final Button cancelButton = mView.findViewById(R.id.cancelButton);
		// Cancel finishes the whole activity without calling the listener, so pending edits in
		// mData go with it.
		cancelButton.setOnClickListener(v -> ThemeCreateOrUpdateFragment.this.requireActivity().finish());
		
		// A non-null themeName fills the field, and OK is then enabled explicitly after setText,
		// so even an empty but non-null name leaves OK enabled.
		String fistTheme = this.getArguments().getString("themeName");
		if (null != fistTheme) {
			text.setText(fistTheme);
			okButton.setEnabled(true);
			okButton.setClickable(true);
		}
		
		// Non-custom themes keep a fixed name and lose the font, font color, window color and
		// header color sections; the text size button and the presentation-mode box stay
		// available.
		if (!isCustomTheme) {
			text.setEnabled(false);
			text.setClickable(false);
			LinearLayout fontsItem = mView.findViewById(R.id.manageFontsLayout);
			fontsItem.setVisibility(View.GONE);
			LinearLayout fontsColorItem = mView.findViewById(R.id.manageFontsColorLayout);
			fontsColorItem.setVisibility(View.GONE);
			LinearLayout windowColorItem = mView.findViewById(R.id.manageWindowColorLayout);
			windowColorItem.setVisibility(View.GONE);
			LinearLayout headerColorItem = mView.findViewById(R.id.manageTextHeaderColorsLayout);
			headerColorItem.setVisibility(View.GONE);
		}
		
		// Held in a field because onLoadFinished also needs it.
		this.mPresentationModeCheckedTextView =
				mView.findViewById(R.id.presetataion_mode_checkbox);
		// CheckedTextView does not toggle itself on click, so the listener toggles it and copies
		// the new state into mData.
		this.mPresentationModeCheckedTextView.setOnClickListener(view -> {
			CheckedTextView checkBox = (CheckedTextView) view;
			checkBox.toggle();
			this.mData.mIsPresentationMode = checkBox.isChecked();
		});
		//Default is no presentation mode
		if (null == this.mData.mIsPresentationMode) {
			// Reached only while the flag is still null, that is on the first view creation; a
			// retained instance keeps the earlier value. The false default is replaced from the
			// row when editing and the row is already loaded; if the row arrives later,
			// onLoadFinished sets both the data and the box.
			this.mData.mIsPresentationMode = Boolean.FALSE;
			if (null != mCursor && isUpdate) {
				this.mData.mIsPresentationMode =
						this.mCursor.getInt(
								this.mCursor.getColumnIndexOrThrow
										("is_presentataion_mode")) > 0;
			}
		}
		// Shows whatever mData now holds, including a value kept from an earlier view of the same
		// retained instance.
		this.mPresentationModeCheckedTextView.setChecked
				(this.mData.mIsPresentationMode);

		// The update flag and custom flag are passed to the five methods below under different
		// parameter names, but they carry the same two values.
		this.setFontTypeSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setFontsColorSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setWindowColorSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setHeaderColorSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setTextSizeSettingsCallback(themeId, isUpdate, isCustomTheme);
		
		return mView;
	}

	/**
	 * Opens the font picker. Each position prefers an index already picked in mData, then the row
	 * during an edit, then 0. Example: with mData.mHindiFontIndx still -1 and a loaded row whose
	 * hindi_font is 2, the picker opens at 2; on a create, or before the row arrives, it opens at
	 * 0.
	 */
	private void setFontTypeSettingsCallback(long themeId,
											 boolean isUpdate,
											 boolean isCustomTheme) {
		// Lookup through mView, so this method must be called after the inflate.
		ImageView launchFontsImageView =
				this.mView.findViewById(R.id.launchFontsSettingsImageView);
		launchFontsImageView.setOnClickListener(v -> {
			// Does nothing once onDetach has cleared the listener.
			if (ThemeCreateOrUpdateFragment.this.mListener != null) {
				// Each font uses the chosen value, else the stored one on an update, else 0
				int gurmukhiFontsPos;
				// Both branches test mData first; they differ only in the fallback, the row column
				// here and 0 in the else branch.
				if ((null != this.mCursor) && isUpdate) {
					if (-1 != this.mData.mGurmukhiFontIndx) {
						gurmukhiFontsPos = this.mData.mGurmukhiFontIndx;
					} else {
						gurmukhiFontsPos = this.mCursor.getInt
								(this.mCursor.getColumnIndexOrThrow
										("gurmukhi_font"));
					}
				} else {
					if (-1 != this.mData.mGurmukhiFontIndx) {
						gurmukhiFontsPos = this.mData.mGurmukhiFontIndx;
					} else {
						gurmukhiFontsPos = 0;
					}
				}
				int punjabiFontsPos;
				// Same rule for the Punjabi transliteration font; a picked index of 0 counts as
				// set, since only -1 marks an unset value.
				if ((null != this.mCursor) && isUpdate) {
					if (-1 != this.mData.mPunjabiTransFontIndx) {
						punjabiFontsPos = this.mData.mPunjabiTransFontIndx;
					} else {
						punjabiFontsPos = this.mCursor.getInt
								(this.mCursor.getColumnIndexOrThrow
										("punjabi_trans_font"));
					}
				} else {
					if (-1 != this.mData.mPunjabiTransFontIndx) {
						punjabiFontsPos = this.mData.mPunjabiTransFontIndx;
					} else {
						punjabiFontsPos = 0;
					}
				}
				int punjabiTeekaFontsPos;
				// Same rule for the Punjabi teeka font, read from punjabi_teeka_font on an edit.
				if ((null != this.mCursor) && isUpdate) {
					if (-1 != this.mData.mPunjabiTeekaFontIndx) {
						punjabiTeekaFontsPos = this.mData.mPunjabiTeekaFontIndx;
					} else {
						punjabiTeekaFontsPos = this.mCursor.getInt
								(this.mCursor.getColumnIndexOrThrow
										("punjabi_teeka_font"));
					}
				} else {
					if (-1 != this.mData.mPunjabiTeekaFontIndx) {
						punjabiTeekaFontsPos = this.mData.mPunjabiTeekaFontIndx;
					} else {
						punjabiTeekaFontsPos = 0;
					}
				}
				int faridkotTeekaFontsPos;
				// The Faridkot teeka index returns from the picker under key "5", not in field
				// order.
				if ((null != this.mCursor) && isUpdate) {
					if (-1 != this.mData.mFaridkotTeekaFontIndx) {
						faridkotTeekaFontsPos = this.mData.mFaridkotTeekaFontIndx;
					} else {
						faridkotTeekaFontsPos = this.mCursor.getInt
								(this.mCursor.getColumnIndexOrThrow
										("faridkot_teeka_font"));
					}
				} else {
					if (-1 != this.mData.mFaridkotTeekaFontIndx) {
						faridkotTeekaFontsPos = this.mData.mFaridkotTeekaFontIndx;
					} else {
						faridkotTeekaFontsPos = 0;
					}
				}
				int wordIllustrationFontsPos;
				// The kosh illustration font also falls back to 0 here, while
				// updateDataToReflectInitValue fills it with 3 on a create save.
				if ((null != this.mCursor) && isUpdate) {
					if (-1 != this.mData.mKoshWordIllustrationFontIndx) {
						wordIllustrationFontsPos = this.mData.mKoshWordIllustrationFontIndx;
					} else {
						wordIllustrationFontsPos = this.mCursor.getInt
								(this.mCursor.getColumnIndexOrThrow
										("kosh_word_illustration_font"));
					}
				} else {
					if (-1 != this.mData.mKoshWordIllustrationFontIndx) {
						wordIllustrationFontsPos = this.mData.mKoshWordIllustrationFontIndx;
					} else {
						wordIllustrationFontsPos = 0;
					}
				}
				int hindiFontsPos;
				// Same rule for the Hindi font; the loops above share no code, so a change to the
				// rule must be made in each block.
				if ((null != this.mCursor) && isUpdate) {
					if (-1 != this.mData.mHindiFontIndx) {
						hindiFontsPos = this.mData.mHindiFontIndx;
					} else {
						hindiFontsPos = this.mCursor.getInt
								(this.mCursor.getColumnIndexOrThrow
										("hindi_font"));
					}
				} else {
					if (-1 != this.mData.mHindiFontIndx) {
						hindiFontsPos = this.mData.mHindiFontIndx;
					} else {
						hindiFontsPos = 0;
					}
				}
				// Passes the six positions plus the update flag, id and custom flag; the picker's
				// answer comes back through onActivityResult under request code 1.
				Fragment themeFontFragment =
						ThemeFontFragment.newInstance(gurmukhiFontsPos,
						                              punjabiFontsPos,
						                              punjabiTeekaFontsPos,
						                              faridkotTeekaFontsPos,
						                              wordIllustrationFontsPos,
						                              hindiFontsPos,
						                              isUpdate,
						                              themeId,
						                              isCustomTheme);
				// Skips the transition once the fragment is no longer added, since
				// getParentFragmentManager would throw then.
				if (this.isAdded()) {
					FragmentTransaction transaction =
							ThemeCreateOrUpdateFragment.this.
									getParentFragmentManager().beginTransaction();
					// Back returns to this screen because of the back-stack entry. replace swaps
					// out whatever fragment occupies R.id.main_frame; if that is this fragment,
					// its view is destroyed and rebuilt by onCreateView on return, which is why
					// state lives in mData.
					transaction.addToBackStack(null);
					// Request code 1 routes the result to the index branch of onActivityResult.
					themeFontFragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 1);
					transaction.replace(R.id.main_frame, themeFontFragment);
					transaction.show(themeFontFragment).commit();
				}
			}
		});
	}

    /**
     * Opens the font color screen, with isForTheme as the update flag. Each color starts from the
     * mTheme getter; during an edit with the row loaded it is replaced by the mData value or,
     * failing that, the row column, and otherwise only a non-null mData value replaces it.
     */
    private void setFontsColorSettingsCallback(final long themeId, final boolean isForTheme, final boolean isCustomTheme) {
        ImageView launchColorSettingsImageView = mView.findViewById(R.id.launchColorSettingsImageView);
        launchColorSettingsImageView.setOnClickListener((view) -> {
            if (mListener != null) {
                // Example: editing a theme whose row is loaded, with no color picked yet, sends
                // the value of gurmukhi_font_color; after a pick, mData.mGurmukhiFontColor wins;
                // on a create with no pick, the theme getter's value is sent.
                String gurmukhiFontColor = mTheme.getGurmukhiFontColor();
                if (mCursor != null && isForTheme) {
                    String tempGurmukhiFontColor = mData.mGurmukhiFontColor;
                    if (tempGurmukhiFontColor == null) {
                        // The row value is taken as stored; a null column value would pass through
                        // as null.
                        tempGurmukhiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_font_color"));
                    }
                    gurmukhiFontColor = tempGurmukhiFontColor;
                } else if (mData.mGurmukhiFontColor != null) {
                    gurmukhiFontColor = mData.mGurmukhiFontColor;
                }

                // The two vishraam marker colors follow the same rule; the color screen returns
                // them under keys "13" and "14".
                String longVishraamMarkerColor = mTheme.getLongVishraamColor();
                if (mCursor != null && isForTheme) {
                    String tempLongVishraamMarkerColor = mData.mLongVishraamMarkerColor;
                    if (tempLongVishraamMarkerColor == null) {
                        tempLongVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("long_vishraam_marker_color"));
                    }
                    longVishraamMarkerColor = tempLongVishraamMarkerColor;
                } else if (mData.mLongVishraamMarkerColor != null) {
                    longVishraamMarkerColor = mData.mLongVishraamMarkerColor;
                }

                String shortVishraamMarkerColor = mTheme.getShortVishraamColor();
                if (mCursor != null && isForTheme) {
                    String tempShortVishraamMarkerColor = mData.mShortVishraamMarkerColor;
                    if (tempShortVishraamMarkerColor == null) {
                        tempShortVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("short_vishraam_marker_color"));
                    }
                    shortVishraamMarkerColor = tempShortVishraamMarkerColor;
                } else if (mData.mShortVishraamMarkerColor != null) {
                    shortVishraamMarkerColor = mData.mShortVishraamMarkerColor;
                }

                // Each language and text kind reads its own column, so one color can come from the
                // row while its neighbour comes from mData.
                String punjabiTransFontColor = mTheme.getPunjabiTransFontColor();
                if (mCursor != null && isForTheme) {
                    String tempPunjabiTransFontColor = mData.mPunjabiTransFontColor;
                    if (tempPunjabiTransFontColor == null) {
                        tempPunjabiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_font_color"));
                    }
                    punjabiTransFontColor = tempPunjabiTransFontColor;
                } else if (mData.mPunjabiTransFontColor != null) {
                    punjabiTransFontColor = mData.mPunjabiTransFontColor;
                }

                // Bhav arth and shabad arth colors are separate values with separate columns, even
                // within one language.
                String punjabiTeekaBhavArthFontColor = mTheme.getPunjabiTeekaBhavArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempPunjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                    if (tempPunjabiTeekaBhavArthFontColor == null) {
                        tempPunjabiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"));
                    }
                    punjabiTeekaBhavArthFontColor = tempPunjabiTeekaBhavArthFontColor;
                } else if (mData.mPunjabiTeekaBhavArthFontColor != null) {
                    punjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                }

                String punjabiTeekaShabadArthFontColor = mTheme.getPunjabiTeekaShabadArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempPunjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                    if (tempPunjabiTeekaShabadArthFontColor == null) {
                        tempPunjabiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"));
                    }
                    punjabiTeekaShabadArthFontColor = tempPunjabiTeekaShabadArthFontColor;
                } else if (mData.mPunjabiTeekaShabadArthFontColor != null) {
                    punjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                }

                String faridkotTeekaFontColor = mTheme.getFaridkotTeekaFontColor();
                if (mCursor != null && isForTheme) {
                    String tempFaridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                    if (tempFaridkotTeekaFontColor == null) {
                        tempFaridkotTeekaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_color"));
                    }
                    faridkotTeekaFontColor = tempFaridkotTeekaFontColor;
                } else if (mData.mFaridkotTeekaFontColor != null) {
                    faridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                }

                // The kosh colors have no header or size counterparts; only their body colors and
                // the illustration font are edited in this class.
                String koshWordTitleFontColor = mTheme.getKoshWordTitleFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordTitleFontColor = mData.mKoshWordTitleFontColor;
                    if (tempKoshWordTitleFontColor == null) {
                        tempKoshWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_title_font_color"));
                    }
                    koshWordTitleFontColor = tempKoshWordTitleFontColor;
                } else if (mData.mKoshWordTitleFontColor != null) {
                    koshWordTitleFontColor = mData.mKoshWordTitleFontColor;
                }

                String koshAlternateWordTitleFontColor = mTheme.getKoshAlternateWordTitleFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshAlternateWordTitleFontColor = mData.mKoshAlternateWordTitleFontColor;
                    if (tempKoshAlternateWordTitleFontColor == null) {
                        tempKoshAlternateWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_alternate_word_title_font_color"));
                    }
                    koshAlternateWordTitleFontColor = tempKoshAlternateWordTitleFontColor;
                } else if (mData.mKoshAlternateWordTitleFontColor != null) {
                    koshAlternateWordTitleFontColor = mData.mKoshAlternateWordTitleFontColor;
                }

                String koshWordDetailFontColor = mTheme.getKoshWordDetailFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordDetailFontColor = mData.mKoshWordDetailFontColor;
                    if (tempKoshWordDetailFontColor == null) {
                        tempKoshWordDetailFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_detail_font_color"));
                    }
                    koshWordDetailFontColor = tempKoshWordDetailFontColor;
                } else if (mData.mKoshWordDetailFontColor != null) {
                    koshWordDetailFontColor = mData.mKoshWordDetailFontColor;
                }

                // Illustration and illustration meta colors read separate columns and can be set
                // independently.
                String koshWordIllustrationFontColor = mTheme.getKoshWordIllustrationFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordIllustrationFontColor = mData.mKoshWordIllustrationFontColor;
                    if (tempKoshWordIllustrationFontColor == null) {
                        tempKoshWordIllustrationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_font_color"));
                    }
                    koshWordIllustrationFontColor = tempKoshWordIllustrationFontColor;
                } else if (mData.mKoshWordIllustrationFontColor != null) {
                    koshWordIllustrationFontColor = mData.mKoshWordIllustrationFontColor;
                }

                String koshWordIllustrationMetaFontColor = mTheme.getKoshWordIllustrationMetaFontColor();
                if (mCursor != null && isForTheme) {
                    String tempKoshWordIllustrationMetaFontColor = mData.mKoshWordIllustrationMetaFontColor;
                    if (tempKoshWordIllustrationMetaFontColor == null) {
                        tempKoshWordIllustrationMetaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_meta_font_color"));
                    }
                    koshWordIllustrationMetaFontColor = tempKoshWordIllustrationMetaFontColor;
                } else if (mData.mKoshWordIllustrationMetaFontColor != null) {
                    koshWordIllustrationMetaFontColor = mData.mKoshWordIllustrationMetaFontColor;
                }

                // Hindi body colors also go to the font size screen, which resolves them again
                // with its own copy of this rule.
                String hindiFontColor = mTheme.getHindiFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiFontColor = mData.mHindiFontColor;
                    if (tempHindiFontColor == null) {
                        tempHindiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_font_color"));
                    }
                    hindiFontColor = tempHindiFontColor;
                } else if (mData.mHindiFontColor != null) {
                    hindiFontColor = mData.mHindiFontColor;
                }

                String hindiTransFontColor = mTheme.getHindiTransFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiTransFontColor = mData.mHindiTransFontColor;
                    if (tempHindiTransFontColor == null) {
                        tempHindiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_font_color"));
                    }
                    hindiTransFontColor = tempHindiTransFontColor;
                } else if (mData.mHindiTransFontColor != null) {
                    hindiTransFontColor = mData.mHindiTransFontColor;
                }

                String hindiTeekaBhavArthFontColor = mTheme.getHindiTeekaBhavArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                    if (tempHindiTeekaBhavArthFontColor == null) {
                        tempHindiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"));
                    }
                    hindiTeekaBhavArthFontColor = tempHindiTeekaBhavArthFontColor;
                } else if (mData.mHindiTeekaBhavArthFontColor != null) {
                    hindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                }

                String hindiTeekaShabadArthFontColor = mTheme.getHindiTeekaShabadArthFontColor();
                if (mCursor != null && isForTheme) {
                    String tempHindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                    if (tempHindiTeekaShabadArthFontColor == null) {
                        tempHindiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"));
                    }
                    hindiTeekaShabadArthFontColor = tempHindiTeekaShabadArthFontColor;
                } else if (mData.mHindiTeekaShabadArthFontColor != null) {
                    hindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                }

                // English colors follow the same rule; the translitration column spelling below
                // must stay as written to match the row.
                String englishTransFontColor = mTheme.getEnglishTransFontColor();
                if (mCursor != null && isForTheme) {
                    String tempEnglishTransFontColor = mData.mEnglishTransFontColor;
                    if (tempEnglishTransFontColor == null) {
                        tempEnglishTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_trans_font_color"));
                    }
                    englishTransFontColor = tempEnglishTransFontColor;
                } else if (mData.mEnglishTransFontColor != null) {
                    englishTransFontColor = mData.mEnglishTransFontColor;
                }

                String englishTransliterationFontColor = mTheme.getEnglishTransliterationFontColor();
                if (mCursor != null && isForTheme) {
                    String tempEnglishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                    if (tempEnglishTransliterationFontColor == null) {
                        tempEnglishTransliterationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_font_color"));
                    }
                    englishTransliterationFontColor = tempEnglishTransliterationFontColor;
                } else if (mData.mEnglishTransliterationFontColor != null) {
                    englishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                }

                // The factory takes the update flag, id and custom flag and then the colors in its
                // own order, with the two vishraam marker colors last, which differs from the
                // order they are resolved above.
                Fragment themeFontColorFragment =
                    ThemeFontColorFragment.newInstance(
                        isForTheme,
                        themeId,
                        isCustomTheme,
                        gurmukhiFontColor,
                        punjabiTransFontColor,
                        punjabiTeekaBhavArthFontColor,
                        punjabiTeekaShabadArthFontColor,
                        faridkotTeekaFontColor,
                        koshWordTitleFontColor,
                        koshAlternateWordTitleFontColor,
                        koshWordDetailFontColor,
                        koshWordIllustrationFontColor,
                        koshWordIllustrationMetaFontColor,
                        hindiFontColor,
                        hindiTransFontColor,
                        hindiTeekaBhavArthFontColor,
                        hindiTeekaShabadArthFontColor,
                        englishTransFontColor,
                        englishTransliterationFontColor,
                        longVishraamMarkerColor,
                        shortVishraamMarkerColor
                    );

                // Same added guard as the font picker: no transaction once the fragment is not
                // added.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                    // Request code 2 sends the answer to the font color branch of
                    // onActivityResult, which maps string keys back into mData.
                    themeFontColorFragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 2);
                    transaction.replace(R.id.main_frame, themeFontColorFragment);
                    transaction.show(themeFontColorFragment).commit();
                }
            }

        });
    }

    /**
     * Opens the window color screen. Unlike the font colors, on a create or before the row loads
     * an mData color is used only when its explicitly-changed flag is set, and several defaults
     * are derived from the chosen background; changedFlags tells the screen which colors were set
     * by hand.
     */
    private void setWindowColorSettingsCallback(final long themeId, final boolean isForTheme, final boolean isCustomTheme) {
        ImageView launchColorSettingsImageView = mView.findViewById(R.id.launchWindowColorSettingsImageView);
        launchColorSettingsImageView.setOnClickListener((view) -> {
            if (mListener != null) {
                // Bit set of the window colors the user has changed explicitly
                long changedFlags = 0;
                // Example: after the user picked only a new background and a new highlight
                // background, changedFlags is 2 | 8 = 10, whichever branch supplied the colors.
                String backgroundColor = mTheme.getBackgroundColor();
                if (mCursor != null && isForTheme) {
                    String tempBackgroundColor = mData.mBackgroundColor;
                    if (tempBackgroundColor == null) {
                        tempBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("background_color"));
                    }
                    backgroundColor = tempBackgroundColor;
                } else if (mData.mBackgroundColor != null && mData.mIsBackgroundColorExplicitlyChanged) {
                    backgroundColor = mData.mBackgroundColor;
                }
                // The flag bit is set from mData alone, also on an edit where the color itself
                // came from the row.
                if (mData.mIsBackgroundColorExplicitlyChanged) {
                    changedFlags |= 2L;
                }

                // Computed from whichever background was chosen above, so on a create the
                // highlight default follows a hand-picked background. Color.parseColor throws
                // IllegalArgumentException on an unparseable string, so backgroundColor has to
                // hold a color string it accepts.
                String highlightedBackgroundColor = ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(backgroundColor)));
                // During an edit the derived value is replaced by mData or the row column, so the
                // derivation only shows on a create or before the row loads.
                if (mCursor != null && isForTheme) {
                    String tempHightlightedBackgroundColor = mData.mHighlightBackgroundColor;
                    if (tempHightlightedBackgroundColor == null) {
                        tempHightlightedBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_background_color"));
                    }
                    highlightedBackgroundColor = tempHightlightedBackgroundColor;
                } else if (mData.mHighlightBackgroundColor != null && mData.mIsHighlightBackgroundColorExplicitlyChanged) {
                    highlightedBackgroundColor = mData.mHighlightBackgroundColor;
                }
                if (mData.mIsHighlightBackgroundColorExplicitlyChanged) {
                    changedFlags |= 8L;
                }

                // The highlight foreground has no derived default; it starts from the theme
                // getter.
                String highlightedForegroundColor = mTheme.getHighlightForegroundColor();
                if (mCursor != null && isForTheme) {
                    String tempHightlightedForegroundColor = mData.mHighlightForegroundColor;
                    if (tempHightlightedForegroundColor == null) {
                        tempHightlightedForegroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_foreground_color"));
                    }
                    highlightedForegroundColor = tempHightlightedForegroundColor;
                } else if (mData.mHighlightForegroundColor != null && mData.mIsHighlightForegroundColorExplicitlyChanged) {
                    highlightedForegroundColor = mData.mHighlightForegroundColor;
                }
                if (mData.mIsHighlightForegroundColorExplicitlyChanged) {
                    changedFlags |= 32L;
                }

                // The border default uses the same helper with 0.25f as a second argument, while
                // the highlight and selector defaults use the one-argument form.
                String borderColor = ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(backgroundColor), 0.25f));
                if (mCursor != null && isForTheme) {
                    String tempBorderColor = mData.mGranthViewBorderColor;
                    if (tempBorderColor == null) {
                        tempBorderColor = mCursor.getString(mCursor.getColumnIndexOrThrow("granth_view_border_color"));
                    }
                    borderColor = tempBorderColor;
                } else if (mData.mGranthViewBorderColor != null && mData.mIsGranthViewBorderColorExplicitlyChanged) {
                    borderColor = mData.mGranthViewBorderColor;
                }
                if (mData.mIsGranthViewBorderColorExplicitlyChanged) {
                    changedFlags |= 8192L;
                }

                // Same derivation as the highlight background default, so without explicit picks
                // both start equal on a create.
                String selectorColor = ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(Color.parseColor(backgroundColor)));
                if (mCursor != null && isForTheme) {
                    String tempSelectorColor = mData.mSelectorColor;
                    if (tempSelectorColor == null) {
                        tempSelectorColor = mCursor.getString(mCursor.getColumnIndexOrThrow("selector_color"));
                    }
                    selectorColor = tempSelectorColor;
                } else if (mData.mSelectorColor != null && mData.mIsSelectorColorExplicitlyChanged) {
                    selectorColor = mData.mSelectorColor;
                }
                if (mData.mIsSelectorColorExplicitlyChanged) {
                    changedFlags |= 2048L;
                }

                // Nav bar and status bar tints start from the theme getters, not from the
                // background.
                String navbarTintColor = mTheme.getNavBarTintColor();
                if (mCursor != null && isForTheme) {
                    String tempNavbarColor = mData.mNavBarTintColor;
                    if (tempNavbarColor == null) {
                        tempNavbarColor = mCursor.getString(mCursor.getColumnIndexOrThrow("nav_bar_tint_color"));
                    }
                    navbarTintColor = tempNavbarColor;
                } else if (mData.mNavBarTintColor != null && mData.mIsNavBarTintColorExplicitlyChanged) {
                    navbarTintColor = mData.mNavBarTintColor;
                }
                if (mData.mIsNavBarTintColorExplicitlyChanged) {
                    changedFlags |= 128L;
                }

                // Bit 512 marks the status bar tint; each of the seven colors has its own bit, so
                // no two colors share a value in changedFlags.
                String statusBarTintColor = mTheme.getStatusBarTintColor();
                if (mCursor != null && isForTheme) {
                    String tempStatusbarColor = mData.mStatusBarTintColor;
                    if (tempStatusbarColor == null) {
                        tempStatusbarColor = mCursor.getString(mCursor.getColumnIndexOrThrow("status_bar_tint_color"));
                    }
                    statusBarTintColor = tempStatusbarColor;
                } else if (mData.mStatusBarTintColor != null && mData.mIsStatusBarTintColorExplicitlyChanged) {
                    statusBarTintColor = mData.mStatusBarTintColor;
                }
                if (mData.mIsStatusBarTintColorExplicitlyChanged) {
                    changedFlags |= 512L;
                }

                // The flags travel with the colors so the screen can tell hand-picked values from
                // defaults; its answer, colors and flags together, returns under request code 3.
                Fragment windowColorFragment =
                    ThemeWindowColorFragment.newInstance(
                        isForTheme,
                        themeId,
                        isCustomTheme,
                        changedFlags,
                        backgroundColor,
                        highlightedBackgroundColor,
                        highlightedForegroundColor,
                        navbarTintColor,
                        statusBarTintColor,
                        selectorColor,
                        borderColor
                    );

                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                    // Request code 3 is the branch of onActivityResult that reads string and
                    // boolean extras in pairs.
                    windowColorFragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 3);
                    transaction.replace(R.id.main_frame, windowColorFragment);
                    transaction.show(windowColorFragment).commit();
                }
            }

        });
    }

    /*
     * Wires the header color settings button: on click, each header font color is taken from the
     * edited data, else from the cursor (when editing from quick tools), else from the theme, and
     * the header color screen is opened with them.
     */
    private void setHeaderColorSettingsCallback(final long id, final boolean fromQuickTools, final boolean launchRequestFromThemeList) {
        // Here id, fromQuickTools and launchRequestFromThemeList receive the theme id, the update
        // flag and the custom-theme flag from onCreateView.
        ImageView launchHeaderColorSettingsImageView = mView.findViewById(R.id.launchHeaderColorSettingsImageView);
        launchHeaderColorSettingsImageView.setOnClickListener(v -> {
            if (mListener != null) {
                // Example: on an edit with the row loaded and no header color picked yet, the
                // theme getter's value is discarded and gurmukhi_h1_font_color is used; once the
                // header screen has returned a value, mData wins on the next visit.
                String gurmukhiH1FontColor = mTheme.getGurmukhiH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    gurmukhiH1FontColor = mData.mGurmukhiH1FontColor;
                    if (gurmukhiH1FontColor == null) {
                        gurmukhiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h1_font_color"));
                    }
                } else {
                    if (mData.mGurmukhiH1FontColor != null) {
                        gurmukhiH1FontColor = mData.mGurmukhiH1FontColor;
                    }
                }
                String gurmukhiH2FontColor = mTheme.getGurmukhiH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    gurmukhiH2FontColor = mData.mGurmukhiH2FontColor;
                    if (gurmukhiH2FontColor == null) {
                        gurmukhiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h2_font_color"));
                    }
                } else {
                    if (mData.mGurmukhiH2FontColor != null) {
                        gurmukhiH2FontColor = mData.mGurmukhiH2FontColor;
                    }
                }
                String gurmukhiH3FontColor = mTheme.getGurmukhiH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    gurmukhiH3FontColor = mData.mGurmukhiH3FontColor;
                    if (gurmukhiH3FontColor == null) {
                        gurmukhiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h3_font_color"));
                    }
                } else {
                    if (mData.mGurmukhiH3FontColor != null) {
                        gurmukhiH3FontColor = mData.mGurmukhiH3FontColor;
                    }
                }
                String punjabiTransH1FontColor = mTheme.getPunjabiTransH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTransH1FontColor = mData.mPunjabiTransH1FontColor;
                    if (punjabiTransH1FontColor == null) {
                        punjabiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h1_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTransH1FontColor != null) {
                        punjabiTransH1FontColor = mData.mPunjabiTransH1FontColor;
                    }
                }
                String punjabiTransH2FontColor = mTheme.getPunjabiTransH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTransH2FontColor = mData.mPunjabiTransH2FontColor;
                    if (punjabiTransH2FontColor == null) {
                        punjabiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h2_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTransH2FontColor != null) {
                        punjabiTransH2FontColor = mData.mPunjabiTransH2FontColor;
                    }
                }
                String punjabiTransH3FontColor = mTheme.getPunjabiTransH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTransH3FontColor = mData.mPunjabiTransH3FontColor;
                    if (punjabiTransH3FontColor == null) {
                        punjabiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h3_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTransH3FontColor != null) {
                        punjabiTransH3FontColor = mData.mPunjabiTransH3FontColor;
                    }
                }
                // Bhav arth headers for Punjabi follow the same rule, level by level, each with
                // its own column.
                String punjabiTeekaBhavArthH1FontColor = mTheme.getPunjabiTeekaBhavArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaBhavArthH1FontColor = mData.mPunjabiTeekaBhavArthH1FontColor;
                    if (punjabiTeekaBhavArthH1FontColor == null) {
                        punjabiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaBhavArthH1FontColor != null) {
                        punjabiTeekaBhavArthH1FontColor = mData.mPunjabiTeekaBhavArthH1FontColor;
                    }
                }
                String punjabiTeekaBhavArthH2FontColor = mTheme.getPunjabiTeekaBhavArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaBhavArthH2FontColor = mData.mPunjabiTeekaBhavArthH2FontColor;
                    if (punjabiTeekaBhavArthH2FontColor == null) {
                        punjabiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaBhavArthH2FontColor != null) {
                        punjabiTeekaBhavArthH2FontColor = mData.mPunjabiTeekaBhavArthH2FontColor;
                    }
                }
                String punjabiTeekaBhavArthH3FontColor = mTheme.getPunjabiTeekaBhavArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaBhavArthH3FontColor = mData.mPunjabiTeekaBhavArthH3FontColor;
                    if (punjabiTeekaBhavArthH3FontColor == null) {
                        punjabiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaBhavArthH3FontColor != null) {
                        punjabiTeekaBhavArthH3FontColor = mData.mPunjabiTeekaBhavArthH3FontColor;
                    }
                }
                String punjabiTeekaShabadArthH1FontColor = mTheme.getPunjabiTeekaShabadArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaShabadArthH1FontColor = mData.mPunjabiTeekaShabadArthH1FontColor;
                    if (punjabiTeekaShabadArthH1FontColor == null) {
                        punjabiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaShabadArthH1FontColor != null) {
                        punjabiTeekaShabadArthH1FontColor = mData.mPunjabiTeekaShabadArthH1FontColor;
                    }
                }
                String punjabiTeekaShabadArthH2FontColor = mTheme.getPunjabiTeekaShabadArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaShabadArthH2FontColor = mData.mPunjabiTeekaShabadArthH2FontColor;
                    if (punjabiTeekaShabadArthH2FontColor == null) {
                        punjabiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaShabadArthH2FontColor != null) {
                        punjabiTeekaShabadArthH2FontColor = mData.mPunjabiTeekaShabadArthH2FontColor;
                    }
                }
                String punjabiTeekaShabadArthH3FontColor = mTheme.getPunjabiTeekaShabadArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    punjabiTeekaShabadArthH3FontColor = mData.mPunjabiTeekaShabadArthH3FontColor;
                    if (punjabiTeekaShabadArthH3FontColor == null) {
                        punjabiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mPunjabiTeekaShabadArthH3FontColor != null) {
                        punjabiTeekaShabadArthH3FontColor = mData.mPunjabiTeekaShabadArthH3FontColor;
                    }
                }
                // The Faridkot teeka header colors are resolved here between the Punjabi and Hindi
                // groups, but they return under keys "30" to "32", after every other header key.
                String faridkotTeekaH1FontColor = mTheme.getFaridkotTeekaH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    faridkotTeekaH1FontColor = mData.mFaridkotTeekaH1FontColor;
                    if (faridkotTeekaH1FontColor == null) {
                        faridkotTeekaH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h1_font_color"));
                    }
                } else {
                    if (mData.mFaridkotTeekaH1FontColor != null) {
                        faridkotTeekaH1FontColor = mData.mFaridkotTeekaH1FontColor;
                    }
                }
                String faridkotTeekaH2FontColor = mTheme.getFaridkotTeekaH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    faridkotTeekaH2FontColor = mData.mFaridkotTeekaH2FontColor;
                    if (faridkotTeekaH2FontColor == null) {
                        faridkotTeekaH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h2_font_color"));
                    }
                } else {
                    if (mData.mFaridkotTeekaH2FontColor != null) {
                        faridkotTeekaH2FontColor = mData.mFaridkotTeekaH2FontColor;
                    }
                }
                String faridkotTeekaH3FontColor = mTheme.getFaridkotTeekaH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    faridkotTeekaH3FontColor = mData.mFaridkotTeekaH3FontColor;
                    if (faridkotTeekaH3FontColor == null) {
                        faridkotTeekaH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h3_font_color"));
                    }
                } else {
                    if (mData.mFaridkotTeekaH3FontColor != null) {
                        faridkotTeekaH3FontColor = mData.mFaridkotTeekaH3FontColor;
                    }
                }
                // Hindi headers use the same rule as the Gurmukhi ones; an H2 can come from the
                // row while H1 comes from mData.
                String hindiH1FontColor = mTheme.getHindiH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiH1FontColor = mData.mHindiH1FontColor;
                    if (hindiH1FontColor == null) {
                        hindiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiH1FontColor != null) {
                        hindiH1FontColor = mData.mHindiH1FontColor;
                    }
                }
                String hindiH2FontColor = mTheme.getHindiH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiH2FontColor = mData.mHindiH2FontColor;
                    if (hindiH2FontColor == null) {
                        hindiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiH2FontColor != null) {
                        hindiH2FontColor = mData.mHindiH2FontColor;
                    }
                }
                String hindiH3FontColor = mTheme.getHindiH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiH3FontColor = mData.mHindiH3FontColor;
                    if (hindiH3FontColor == null) {
                        hindiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiH3FontColor != null) {
                        hindiH3FontColor = mData.mHindiH3FontColor;
                    }
                }
                String hindiTransH1FontColor = mTheme.getHindiTransH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTransH1FontColor = mData.mHindiTransH1FontColor;
                    if (hindiTransH1FontColor == null) {
                        hindiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiTransH1FontColor != null) {
                        hindiTransH1FontColor = mData.mHindiTransH1FontColor;
                    }
                }
                String hindiTransH2FontColor = mTheme.getHindiTransH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTransH2FontColor = mData.mHindiTransH2FontColor;
                    if (hindiTransH2FontColor == null) {
                        hindiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiTransH2FontColor != null) {
                        hindiTransH2FontColor = mData.mHindiTransH2FontColor;
                    }
                }
                String hindiTransH3FontColor = mTheme.getHindiTransH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTransH3FontColor = mData.mHindiTransH3FontColor;
                    if (hindiTransH3FontColor == null) {
                        hindiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiTransH3FontColor != null) {
                        hindiTransH3FontColor = mData.mHindiTransH3FontColor;
                    }
                }
                String hindiTeekaBhavArthH1FontColor = mTheme.getHindiTeekaBhavArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaBhavArthH1FontColor = mData.mHindiTeekaBhavArthH1FontColor;
                    if (hindiTeekaBhavArthH1FontColor == null) {
                        hindiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaBhavArthH1FontColor != null) {
                        hindiTeekaBhavArthH1FontColor = mData.mHindiTeekaBhavArthH1FontColor;
                    }
                }
                String hindiTeekaBhavArthH2FontColor = mTheme.getHindiTeekaBhavArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaBhavArthH2FontColor = mData.mHindiTeekaBhavArthH2FontColor;
                    if (hindiTeekaBhavArthH2FontColor == null) {
                        hindiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaBhavArthH2FontColor != null) {
                        hindiTeekaBhavArthH2FontColor = mData.mHindiTeekaBhavArthH2FontColor;
                    }
                }
                String hindiTeekaBhavArthH3FontColor = mTheme.getHindiTeekaBhavArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaBhavArthH3FontColor = mData.mHindiTeekaBhavArthH3FontColor;
                    if (hindiTeekaBhavArthH3FontColor == null) {
                        hindiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaBhavArthH3FontColor != null) {
                        hindiTeekaBhavArthH3FontColor = mData.mHindiTeekaBhavArthH3FontColor;
                    }
                }
                String hindiTeekaShabadArthH1FontColor = mTheme.getHindiTeekaShabadArthH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaShabadArthH1FontColor = mData.mHindiTeekaShabadArthH1FontColor;
                    if (hindiTeekaShabadArthH1FontColor == null) {
                        hindiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h1_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaShabadArthH1FontColor != null) {
                        hindiTeekaShabadArthH1FontColor = mData.mHindiTeekaShabadArthH1FontColor;
                    }
                }
                String hindiTeekaShabadArthH2FontColor = mTheme.getHindiTeekaShabadArthH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaShabadArthH2FontColor = mData.mHindiTeekaShabadArthH2FontColor;
                    if (hindiTeekaShabadArthH2FontColor == null) {
                        hindiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h2_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaShabadArthH2FontColor != null) {
                        hindiTeekaShabadArthH2FontColor = mData.mHindiTeekaShabadArthH2FontColor;
                    }
                }
                String hindiTeekaShabadArthH3FontColor = mTheme.getHindiTeekaShabadArthH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    hindiTeekaShabadArthH3FontColor = mData.mHindiTeekaShabadArthH3FontColor;
                    if (hindiTeekaShabadArthH3FontColor == null) {
                        hindiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h3_font_color"));
                    }
                } else {
                    if (mData.mHindiTeekaShabadArthH3FontColor != null) {
                        hindiTeekaShabadArthH3FontColor = mData.mHindiTeekaShabadArthH3FontColor;
                    }
                }
                // English header columns follow the same naming with h1 to h3 in the column name.
                String englishH1FontColor = mTheme.getEnglishH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishH1FontColor = mData.mEnglishH1FontColor;
                    if (englishH1FontColor == null) {
                        englishH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h1_font_color"));
                    }
                } else {
                    if (mData.mEnglishH1FontColor != null) {
                        englishH1FontColor = mData.mEnglishH1FontColor;
                    }
                }
                String englishH2FontColor = mTheme.getEnglishH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishH2FontColor = mData.mEnglishH2FontColor;
                    if (englishH2FontColor == null) {
                        englishH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h2_font_color"));
                    }
                } else {
                    if (mData.mEnglishH2FontColor != null) {
                        englishH2FontColor = mData.mEnglishH2FontColor;
                    }
                }
                String englishH3FontColor = mTheme.getEnglishH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishH3FontColor = mData.mEnglishH3FontColor;
                    if (englishH3FontColor == null) {
                        englishH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h3_font_color"));
                    }
                } else {
                    if (mData.mEnglishH3FontColor != null) {
                        englishH3FontColor = mData.mEnglishH3FontColor;
                    }
                }
                String englishTransliterationH1FontColor = mTheme.getEnglishTransliterationH1FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishTransliterationH1FontColor = mData.mEnglishTransliterationH1FontColor;
                    if (englishTransliterationH1FontColor == null) {
                        englishTransliterationH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h1_font_color"));
                    }
                } else {
                    if (mData.mEnglishTransliterationH1FontColor != null) {
                        englishTransliterationH1FontColor = mData.mEnglishTransliterationH1FontColor;
                    }
                }
                String englishTransliterationH2FontColor = mTheme.getEnglishTransliterationH2FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishTransliterationH2FontColor = mData.mEnglishTransliterationH2FontColor;
                    if (englishTransliterationH2FontColor == null) {
                        englishTransliterationH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h2_font_color"));
                    }
                } else {
                    if (mData.mEnglishTransliterationH2FontColor != null) {
                        englishTransliterationH2FontColor = mData.mEnglishTransliterationH2FontColor;
                    }
                }
                String englishTransliterationH3FontColor = mTheme.getEnglishTransliterationH3FontColor();
                if (mCursor != null && fromQuickTools) {
                    englishTransliterationH3FontColor = mData.mEnglishTransliterationH3FontColor;
                    if (englishTransliterationH3FontColor == null) {
                        englishTransliterationH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h3_font_color"));
                    }
                } else {
                    if (mData.mEnglishTransliterationH3FontColor != null) {
                        englishTransliterationH3FontColor = mData.mEnglishTransliterationH3FontColor;
                    }
                }
                // The colors are passed by position, in the order resolved above, each group as
                // H1, H2, H3.
                Fragment fragment = ThemeHeaderColorFragment.newInstance(fromQuickTools, id, launchRequestFromThemeList,
                        gurmukhiH1FontColor, gurmukhiH2FontColor, gurmukhiH3FontColor, punjabiTransH1FontColor,
                        punjabiTransH2FontColor, punjabiTransH3FontColor, punjabiTeekaBhavArthH1FontColor,
                        punjabiTeekaBhavArthH2FontColor, punjabiTeekaBhavArthH3FontColor,
                        punjabiTeekaShabadArthH1FontColor, punjabiTeekaShabadArthH2FontColor,
                        punjabiTeekaShabadArthH3FontColor, faridkotTeekaH1FontColor, faridkotTeekaH2FontColor,
                        faridkotTeekaH3FontColor, hindiH1FontColor, hindiH2FontColor, hindiH3FontColor,
                        hindiTransH1FontColor, hindiTransH2FontColor, hindiTransH3FontColor, hindiTeekaBhavArthH1FontColor,
                        hindiTeekaBhavArthH2FontColor, hindiTeekaBhavArthH3FontColor, hindiTeekaShabadArthH1FontColor,
                        hindiTeekaShabadArthH2FontColor, hindiTeekaShabadArthH3FontColor, englishH1FontColor,
                        englishH2FontColor, englishH3FontColor, englishTransliterationH1FontColor,
                        englishTransliterationH2FontColor, englishTransliterationH3FontColor);
                // Same added guard as the other screens before touching the parent fragment
                // manager.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                    // Request code 4 routes the answer to the header branch of onActivityResult,
                    // which reads keys "0" to "32".
                    fragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 4);
                    transaction.replace(R.id.main_frame, fragment);
                    transaction.show(fragment).commit();
                }
            }
        });
    }

    /**
     * Opens the font size screen when the text size settings button is clicked. Each value starts
     * from the current theme; when a loaded theme is being modified, the user's unsaved change is
     * used, falling back to the stored row, otherwise only an unsaved change overrides the theme.
     */
    private void setTextSizeSettingsCallback(long themeId, boolean modifyDefault, boolean previewTheme) {
        // Opens the font size screen with the sizes and what it needs to preview them: background,
        // body font colors, font indexes, font scale and selector color. modifyDefault is the
        // update flag and previewTheme the custom-theme flag from onCreateView.
        ImageView textSizeSettingsImageView = mView.findViewById(R.id.launchTextSizeSettingsImageView);
        textSizeSettingsImageView.setOnClickListener(view -> {
            if (mListener != null) {
                // Unlike the window color screen, an mData background is used here whether or not
                // its explicit flag is set.
                String backgroundColor = mTheme.getBackgroundColor();
                if (mCursor != null && modifyDefault) {
                    backgroundColor = mData.mBackgroundColor;
                    if (backgroundColor == null)
                        backgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("background_color"));
                } else {
                    if (mData.mBackgroundColor != null)
                        backgroundColor = mData.mBackgroundColor;
                }
                // Body colors are resolved again here with the same rule as the font color screen,
                // so both screens see the same values.
                String gurmukhiFontColor = mTheme.getGurmukhiFontColor();
                if (mCursor != null && modifyDefault) {
                    gurmukhiFontColor = mData.mGurmukhiFontColor;
                    if (gurmukhiFontColor == null)
                        gurmukhiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_font_color"));
                } else {
                    if (mData.mGurmukhiFontColor != null)
                        gurmukhiFontColor = mData.mGurmukhiFontColor;
                }
                String punjabiTransFontColor = mTheme.getPunjabiTransFontColor();
                if (mCursor != null && modifyDefault) {
                    punjabiTransFontColor = mData.mPunjabiTransFontColor;
                    if (punjabiTransFontColor == null)
                        punjabiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_font_color"));
                } else {
                    if (mData.mPunjabiTransFontColor != null)
                        punjabiTransFontColor = mData.mPunjabiTransFontColor;
                }
                String punjabiTeekaBhavArthFontColor = mTheme.getPunjabiTeekaBhavArthFontColor();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                    if (punjabiTeekaBhavArthFontColor == null)
                        punjabiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"));
                } else {
                    if (mData.mPunjabiTeekaBhavArthFontColor != null)
                        punjabiTeekaBhavArthFontColor = mData.mPunjabiTeekaBhavArthFontColor;
                }
                String punjabiTeekaShabadArthFontColor = mTheme.getPunjabiTeekaShabadArthFontColor();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                    if (punjabiTeekaShabadArthFontColor == null)
                        punjabiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"));
                } else {
                    if (mData.mPunjabiTeekaShabadArthFontColor != null)
                        punjabiTeekaShabadArthFontColor = mData.mPunjabiTeekaShabadArthFontColor;
                }
                String faridkotTeekaFontColor = mTheme.getFaridkotTeekaFontColor();
                if (mCursor != null && modifyDefault) {
                    faridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                    if (faridkotTeekaFontColor == null)
                        faridkotTeekaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_color"));
                } else {
                    if (mData.mFaridkotTeekaFontColor != null)
                        faridkotTeekaFontColor = mData.mFaridkotTeekaFontColor;
                }
                String hindiFontColor = mTheme.getHindiFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiFontColor = mData.mHindiFontColor;
                    if (hindiFontColor == null)
                        hindiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_font_color"));
                } else {
                    if (mData.mHindiFontColor != null)
                        hindiFontColor = mData.mHindiFontColor;
                }
                String hindiTransFontColor = mTheme.getHindiTransFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiTransFontColor = mData.mHindiTransFontColor;
                    if (hindiTransFontColor == null)
                        hindiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_font_color"));
                } else {
                    if (mData.mHindiTransFontColor != null)
                        hindiTransFontColor = mData.mHindiTransFontColor;
                }
                String hindiTeekaBhavArthFontColor = mTheme.getHindiTeekaBhavArthFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                    if (hindiTeekaBhavArthFontColor == null)
                        hindiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"));
                } else {
                    if (mData.mHindiTeekaBhavArthFontColor != null)
                        hindiTeekaBhavArthFontColor = mData.mHindiTeekaBhavArthFontColor;
                }
                String hindiTeekaShabadArthFontColor = mTheme.getHindiTeekaShabadArthFontColor();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                    if (hindiTeekaShabadArthFontColor == null)
                        hindiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"));
                } else {
                    if (mData.mHindiTeekaShabadArthFontColor != null)
                        hindiTeekaShabadArthFontColor = mData.mHindiTeekaShabadArthFontColor;
                }
                // English colors sent for preview follow the same rule; none of them are read back
                // from this screen's result.
                String englishTransFontColor = mTheme.getEnglishTransFontColor();
                if (mCursor != null && modifyDefault) {
                    englishTransFontColor = mData.mEnglishTransFontColor;
                    if (englishTransFontColor == null)
                        englishTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_trans_font_color"));
                } else {
                    if (mData.mEnglishTransFontColor != null)
                        englishTransFontColor = mData.mEnglishTransFontColor;
                }
                String englishTransliterationFontColor = mTheme.getEnglishTransliterationFontColor();
                if (mCursor != null && modifyDefault) {
                    englishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                    if (englishTransliterationFontColor == null)
                        englishTransliterationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_font_color"));
                } else {
                    if (mData.mEnglishTransliterationFontColor != null)
                        englishTransliterationFontColor = mData.mEnglishTransliterationFontColor;
                }
                // The index default here is the theme's own font index, whereas the font picker
                // falls back to 0 when nothing is known.
                int gurmukhiFontIndx = mTheme.getGurmukhiFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    gurmukhiFontIndx = mData.mGurmukhiFontIndx;
                    if (-1 == gurmukhiFontIndx)
                        gurmukhiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font"));
                } else {
                    if (-1 != mData.mGurmukhiFontIndx)
                        gurmukhiFontIndx = mData.mGurmukhiFontIndx;
                }
                // Only five indexes are sent; the kosh illustration font plays no part in the size
                // preview.
                int punjabiTransFontIndx = mTheme.getPunjabiTransFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    punjabiTransFontIndx = mData.mPunjabiTransFontIndx;
                    if (-1 == punjabiTransFontIndx)
                        punjabiTransFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font"));
                } else {
                    if (-1 != mData.mPunjabiTransFontIndx)
                        punjabiTransFontIndx = mData.mPunjabiTransFontIndx;
                }
                int punjabiTeekaFontIndx = mTheme.getPunjabiTeekaFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaFontIndx = mData.mPunjabiTeekaFontIndx;
                    if (-1 == punjabiTeekaFontIndx)
                        punjabiTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_font"));
                } else {
                    if (-1 != mData.mPunjabiTeekaFontIndx)
                        punjabiTeekaFontIndx = mData.mPunjabiTeekaFontIndx;
                }
                // The Faridkot teeka index reads faridkot_teeka_font on an edit, the same column
                // the font picker uses.
                int faridkotTeekaFontIndx = mTheme.getFaridkotTeekaFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    faridkotTeekaFontIndx = mData.mFaridkotTeekaFontIndx;
                    if (-1 == faridkotTeekaFontIndx)
                        faridkotTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font"));
                } else {
                    if (-1 != mData.mFaridkotTeekaFontIndx)
                        faridkotTeekaFontIndx = mData.mFaridkotTeekaFontIndx;
                }
                int hindiFontIndx = mTheme.getHindiFont().getFontIndx();
                if (mCursor != null && modifyDefault) {
                    hindiFontIndx = mData.mHindiFontIndx;
                    if (-1 == hindiFontIndx)
                        hindiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font"));
                } else {
                    if (-1 != mData.mHindiFontIndx)
                        hindiFontIndx = mData.mHindiFontIndx;
                }
                // Sizes use -1 as the unset mark, so a size in mData replaces the others only when
                // it is not -1. Example: mData.mGurmukhiFontSize 28 beats a row value of 24; at
                // -1, the row's 24 is used on an edit and the theme's size on a create.
                int gurmukhiFontSize = mTheme.getGurmukhiFontSize();
                if (mCursor != null && modifyDefault) {
                    gurmukhiFontSize = mData.mGurmukhiFontSize;
                    if (-1 == gurmukhiFontSize)
                        gurmukhiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font_size"));
                } else {
                    if (-1 != mData.mGurmukhiFontSize)
                        gurmukhiFontSize = mData.mGurmukhiFontSize;
                }
                int punjabiTransFontSize = mTheme.getPunjabiTransFontSize();
                if (mCursor != null && modifyDefault) {
                    punjabiTransFontSize = mData.mPunjabiTransFontSize;
                    if (-1 == punjabiTransFontSize)
                        punjabiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font_size"));
                } else {
                    if (-1 != mData.mPunjabiTransFontSize)
                        punjabiTransFontSize = mData.mPunjabiTransFontSize;
                }
                int punjabiTeekaBhavArthFontSize = mTheme.getPunjabiTeekaBhavArthFontSize();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaBhavArthFontSize = mData.mPunjabiTeekaBhavArthFontSize;
                    if (-1 == punjabiTeekaBhavArthFontSize)
                        punjabiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_size"));
                } else {
                    if (-1 != mData.mPunjabiTeekaBhavArthFontSize)
                        punjabiTeekaBhavArthFontSize = mData.mPunjabiTeekaBhavArthFontSize;
                }
                int punjabiTeekaShabadArthFontSize = mTheme.getPunjabiTeekaShabadArthFontSize();
                if (mCursor != null && modifyDefault) {
                    punjabiTeekaShabadArthFontSize = mData.mPunjabiTeekaShabadArthFontSize;
                    if (-1 == punjabiTeekaShabadArthFontSize)
                        punjabiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_size"));
                } else {
                    if (-1 != mData.mPunjabiTeekaShabadArthFontSize)
                        punjabiTeekaShabadArthFontSize = mData.mPunjabiTeekaShabadArthFontSize;
                }
                int faridkotTeekaFontSize = mTheme.getFaridkotTeekaFontSize();
                if (mCursor != null && modifyDefault) {
                    faridkotTeekaFontSize = mData.mFaridkotTeekaFontSize;
                    if (-1 == faridkotTeekaFontSize)
                        faridkotTeekaFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_size"));
                } else {
                    if (-1 != mData.mFaridkotTeekaFontSize)
                        faridkotTeekaFontSize = mData.mFaridkotTeekaFontSize;
                }
                // Hindi sizes come back from the screen under keys "4" to "7".
                int hindiFontSize = mTheme.getHindiFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiFontSize = mData.mHindiFontSize;
                    if (-1 == hindiFontSize)
                        hindiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font_size"));
                } else {
                    if (-1 != mData.mHindiFontSize)
                        hindiFontSize = mData.mHindiFontSize;
                }
                int hindiTransFontSize = mTheme.getHindiTransFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiTransFontSize = mData.mHindiTransFontSize;
                    if (-1 == hindiTransFontSize)
                        hindiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_trans_font_size"));
                } else {
                    if (-1 != mData.mHindiTransFontSize)
                        hindiTransFontSize = mData.mHindiTransFontSize;
                }
                int hindiTeekaBhavArthFontSize = mTheme.getHindiTeekaBhavArthFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaBhavArthFontSize = mData.mHindiTeekaBhavArthFontSize;
                    if (-1 == hindiTeekaBhavArthFontSize)
                        hindiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_size"));
                } else {
                    if (-1 != mData.mHindiTeekaBhavArthFontSize)
                        hindiTeekaBhavArthFontSize = mData.mHindiTeekaBhavArthFontSize;
                }
                int hindiTeekaShabadArthFontSize = mTheme.getHindiTeekaShabadArthFontSize();
                if (mCursor != null && modifyDefault) {
                    hindiTeekaShabadArthFontSize = mData.mHindiTeekaShabadArthFontSize;
                    if (-1 == hindiTeekaShabadArthFontSize)
                        hindiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_size"));
                } else {
                    if (-1 != mData.mHindiTeekaShabadArthFontSize)
                        hindiTeekaShabadArthFontSize = mData.mHindiTeekaShabadArthFontSize;
                }
                // English sizes come back under "8" and "9".
                int englishTransFontSize = mTheme.getEnglishTransFontSize();
                if (mCursor != null && modifyDefault) {
                    englishTransFontSize = mData.mEnglishTransFontSize;
                    if (-1 == englishTransFontSize)
                        englishTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_trans_font_size"));
                } else {
                    if (-1 != mData.mEnglishTransFontSize)
                        englishTransFontSize = mData.mEnglishTransFontSize;
                }
                int englishTransliterationFontSize = mTheme.getEnglishTransliterationFontSize();
                if (mCursor != null && modifyDefault) {
                    englishTransliterationFontSize = mData.mEnglishTransliterationFontSize;
                    if (-1 == englishTransliterationFontSize)
                        englishTransliterationFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_translitration_font_size"));
                } else {
                    if (-1 != mData.mEnglishTransliterationFontSize)
                        englishTransliterationFontSize = mData.mEnglishTransliterationFontSize;
                }
                // ThemeData starts mFontScale at 1f rather than null, so the row's font_scale is
                // read here only if the field has been set to null; otherwise the data value, 1f
                // unless changed, is sent.
                float fontScale = mTheme.getFontScale();
                if (mCursor != null && modifyDefault) {
                    Float fontScaleData = mData.mFontScale;
                    if (fontScaleData == null)
                        fontScale = mCursor.getFloat(mCursor.getColumnIndexOrThrow("font_scale"));
                    else
                        fontScale = fontScaleData;
                } else {
                    Float fontScaleData = mData.mFontScale;
                    if (fontScaleData != null)
                        fontScale = fontScaleData;
                }

                // The selector color always comes from the default theme here. Only font sizes are
                // read back from this screen's result; the colors, indexes and scale sent along
                // are preview input.
                Fragment nextFragment = ThemeFontSizeFragment.newInstance(
                        modifyDefault,
                        themeId,
                        previewTheme,
                        gurmukhiFontSize,
                        punjabiTransFontSize,
                        punjabiTeekaBhavArthFontSize,
                        punjabiTeekaShabadArthFontSize,
                        faridkotTeekaFontSize,
                        hindiFontSize,
                        hindiTransFontSize,
                        hindiTeekaBhavArthFontSize,
                        hindiTeekaShabadArthFontSize,
                        englishTransFontSize,
                        englishTransliterationFontSize,
                        gurmukhiFontColor,
                        punjabiTransFontColor,
                        punjabiTeekaBhavArthFontColor,
                        punjabiTeekaShabadArthFontColor,
                        faridkotTeekaFontColor,
                        hindiFontColor,
                        hindiTransFontColor,
                        hindiTeekaBhavArthFontColor,
                        hindiTeekaShabadArthFontColor,
                        englishTransFontColor,
                        englishTransliterationFontColor,
                        backgroundColor,
                        gurmukhiFontIndx,
                        punjabiTransFontIndx,
                        punjabiTeekaFontIndx,
                        faridkotTeekaFontIndx,
                        hindiFontIndx,
                        fontScale,
                        mTheme.getIntSelectorColor());
                // Same added guard as the other settings screens.
                if (isAdded()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                    // Request code 5 routes the answer to the size branch of onActivityResult.
                    nextFragment.setTargetFragment(this, 5);
                    transaction.replace(R.id.main_frame, nextFragment);
                    transaction.show(nextFragment)
                            .commit();
                }
            }
        });
    }

    /*
     * Fills every theme value that is still unset in the data holder, taking it from the
     * loaded cursor when there is one, or from the current theme otherwise.
     */
    private void updateDataToReflectInitValue() {
        // Called only from the OK press on a create, after the name, id and custom flag are
        // copied. Nothing already set is overwritten, so the saved theme mixes hand-picked values
        // with row or theme defaults.
        if(mCursor != null) {
            // mThemeName is normally already set by the OK press, so this name-column fallback
            // applies only while it is null.
            if(mData.mThemeName == null) mData.mThemeName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
            if(mData.mIsPresentationMode == null) mData.mIsPresentationMode = mCursor.getInt(mCursor.getColumnIndexOrThrow("is_presentataion_mode")) > 0;
            // Strings test for null, ints for -1 and the Float for null, the same unset marks the
            // click handlers use.
            if(mData.mBackgroundColor == null) mData.mBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("background_color"));
            if(mData.mEnglishTransFontColor == null) mData.mEnglishTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_trans_font_color"));
            if(mData.mEnglishTransliterationFontColor == null) mData.mEnglishTransliterationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_font_color"));
            if(mData.mGurmukhiFontColor == null) mData.mGurmukhiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_font_color"));
            if(mData.mPunjabiTransFontColor == null) mData.mPunjabiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_font_color"));
            if(mData.mPunjabiTeekaBhavArthFontColor == null) mData.mPunjabiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"));
            if(mData.mPunjabiTeekaShabadArthFontColor == null) mData.mPunjabiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"));
            if(mData.mFaridkotTeekaFontColor == null) mData.mFaridkotTeekaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_color"));
            if(mData.mKoshWordTitleFontColor == null) mData.mKoshWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_title_font_color"));
            if(mData.mKoshAlternateWordTitleFontColor == null) mData.mKoshAlternateWordTitleFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_alternate_word_title_font_color"));
            if(mData.mKoshWordDetailFontColor == null) mData.mKoshWordDetailFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_detail_font_color"));
            if(mData.mKoshWordIllustrationFontColor == null) mData.mKoshWordIllustrationFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_font_color"));
            if(mData.mKoshWordIllustrationMetaFontColor == null) mData.mKoshWordIllustrationMetaFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("kosh_word_illustration_meta_font_color"));
            if(mData.mHindiFontColor == null) mData.mHindiFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_font_color"));
            if(mData.mHindiTransFontColor == null) mData.mHindiTransFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_font_color"));
            if(mData.mHindiTeekaBhavArthFontColor == null) mData.mHindiTeekaBhavArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"));
            if(mData.mHindiTeekaShabadArthFontColor == null) mData.mHindiTeekaShabadArthFontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"));
            // With a row, highlight colors come straight from their columns with no background
            // derivation.
            if(mData.mHighlightBackgroundColor == null) mData.mHighlightBackgroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_background_color"));
            if(mData.mHighlightForegroundColor == null) mData.mHighlightForegroundColor = mCursor.getString(mCursor.getColumnIndexOrThrow("highlight_foreground_color"));
            if(mData.mGurmukhiH1FontColor == null) mData.mGurmukhiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h1_font_color"));
            if(mData.mGurmukhiH2FontColor == null) mData.mGurmukhiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h2_font_color"));
            if(mData.mGurmukhiH3FontColor == null) mData.mGurmukhiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("gurmukhi_h3_font_color"));
            if(mData.mPunjabiTransH1FontColor == null) mData.mPunjabiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h1_font_color"));
            if(mData.mPunjabiTransH2FontColor == null) mData.mPunjabiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h2_font_color"));
            if(mData.mPunjabiTransH3FontColor == null) mData.mPunjabiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_trans_h3_font_color"));
            if(mData.mPunjabiTeekaBhavArthH1FontColor == null) mData.mPunjabiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h1_font_color"));
            if(mData.mPunjabiTeekaBhavArthH2FontColor == null) mData.mPunjabiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h2_font_color"));
            if(mData.mPunjabiTeekaBhavArthH3FontColor == null) mData.mPunjabiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h3_font_color"));
            if(mData.mPunjabiTeekaShabadArthH1FontColor == null) mData.mPunjabiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h1_font_color"));
            if(mData.mPunjabiTeekaShabadArthH2FontColor == null) mData.mPunjabiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h2_font_color"));
            if(mData.mPunjabiTeekaShabadArthH3FontColor == null) mData.mPunjabiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h3_font_color"));
            if(mData.mFaridkotTeekaH1FontColor == null) mData.mFaridkotTeekaH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h1_font_color"));
            if(mData.mFaridkotTeekaH2FontColor == null) mData.mFaridkotTeekaH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h2_font_color"));
            if(mData.mFaridkotTeekaH3FontColor == null) mData.mFaridkotTeekaH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("faridkot_teeka_h3_font_color"));
            if(mData.mHindiH1FontColor == null) mData.mHindiH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h1_font_color"));
            if(mData.mHindiH2FontColor == null) mData.mHindiH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h2_font_color"));
            if(mData.mHindiH3FontColor == null) mData.mHindiH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_h3_font_color"));
            if(mData.mHindiTransH1FontColor == null) mData.mHindiTransH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h1_font_color"));
            if(mData.mHindiTransH2FontColor == null) mData.mHindiTransH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h2_font_color"));
            if(mData.mHindiTransH3FontColor == null) mData.mHindiTransH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_trans_h3_font_color"));
            if(mData.mHindiTeekaBhavArthH1FontColor == null) mData.mHindiTeekaBhavArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h1_font_color"));
            if(mData.mHindiTeekaBhavArthH2FontColor == null) mData.mHindiTeekaBhavArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h2_font_color"));
            if(mData.mHindiTeekaBhavArthH3FontColor == null) mData.mHindiTeekaBhavArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h3_font_color"));
            if(mData.mHindiTeekaShabadArthH1FontColor == null) mData.mHindiTeekaShabadArthH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h1_font_color"));
            if(mData.mHindiTeekaShabadArthH2FontColor == null) mData.mHindiTeekaShabadArthH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h2_font_color"));
            if(mData.mHindiTeekaShabadArthH3FontColor == null) mData.mHindiTeekaShabadArthH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h3_font_color"));
            if(mData.mEnglishH1FontColor == null) mData.mEnglishH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h1_font_color"));
            if(mData.mEnglishH2FontColor == null) mData.mEnglishH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h2_font_color"));
            if(mData.mEnglishH3FontColor == null) mData.mEnglishH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_h3_font_color"));
            if(mData.mEnglishTransliterationH1FontColor == null) mData.mEnglishTransliterationH1FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h1_font_color"));
            if(mData.mEnglishTransliterationH2FontColor == null) mData.mEnglishTransliterationH2FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h2_font_color"));
            if(mData.mEnglishTransliterationH3FontColor == null) mData.mEnglishTransliterationH3FontColor = mCursor.getString(mCursor.getColumnIndexOrThrow("english_translitration_h3_font_color"));
            // Border and selector colors are also copied unchanged from the row.
            if(mData.mGranthViewBorderColor == null) mData.mGranthViewBorderColor = mCursor.getString(mCursor.getColumnIndexOrThrow("granth_view_border_color"));
            if(mData.mSelectorColor == null) mData.mSelectorColor = mCursor.getString(mCursor.getColumnIndexOrThrow("selector_color"));
            if(mData.mNavBarTintColor == null) mData.mNavBarTintColor = mCursor.getString(mCursor.getColumnIndexOrThrow("nav_bar_tint_color"));
            if(mData.mStatusBarTintColor == null) mData.mStatusBarTintColor = mCursor.getString(mCursor.getColumnIndexOrThrow("status_bar_tint_color"));
            // The vishraam marker colors close the string columns; the int columns follow.
            if(mData.mLongVishraamMarkerColor == null) mData.mLongVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("long_vishraam_marker_color"));
            if(mData.mShortVishraamMarkerColor == null) mData.mShortVishraamMarkerColor = mCursor.getString(mCursor.getColumnIndexOrThrow("short_vishraam_marker_color"));
            // Index columns fill only fields still at -1.
            if(-1 == mData.mGurmukhiFontIndx) mData.mGurmukhiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font"));
            if(-1 == mData.mPunjabiTransFontIndx) mData.mPunjabiTransFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font"));
            if(-1 == mData.mPunjabiTeekaFontIndx) mData.mPunjabiTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_font"));
            if(-1 == mData.mFaridkotTeekaFontIndx) mData.mFaridkotTeekaFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font"));
            if(-1 == mData.mKoshWordIllustrationFontIndx) mData.mKoshWordIllustrationFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("kosh_word_illustration_font"));
            if(-1 == mData.mHindiFontIndx) mData.mHindiFontIndx = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font"));
            // Size columns follow the same -1 rule.
            if(-1 == mData.mGurmukhiFontSize) mData.mGurmukhiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("gurmukhi_font_size"));
            if(-1 == mData.mPunjabiTransFontSize) mData.mPunjabiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_trans_font_size"));
            if(-1 == mData.mPunjabiTeekaBhavArthFontSize) mData.mPunjabiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_size"));
            if(-1 == mData.mPunjabiTeekaShabadArthFontSize) mData.mPunjabiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_size"));
            if(-1 == mData.mFaridkotTeekaFontSize) mData.mFaridkotTeekaFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("faridkot_teeka_font_size"));
            if(-1 == mData.mEnglishTransFontSize) mData.mEnglishTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_trans_font_size"));
            if(-1 == mData.mEnglishTransliterationFontSize) mData.mEnglishTransliterationFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("english_translitration_font_size"));
            if(-1 == mData.mHindiFontSize) mData.mHindiFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_font_size"));
            if(-1 == mData.mHindiTransFontSize) mData.mHindiTransFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_trans_font_size"));
            if(-1 == mData.mHindiTeekaBhavArthFontSize) mData.mHindiTeekaBhavArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_size"));
            if(-1 == mData.mHindiTeekaShabadArthFontSize) mData.mHindiTeekaShabadArthFontSize = mCursor.getInt(mCursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_size"));
            // Read only when mFontScale is null.
            if(mData.mFontScale == null) mData.mFontScale = mCursor.getFloat(mCursor.getColumnIndexOrThrow("font_scale"));
        } else if (mTheme != null) {
            // No row: defaults come from mTheme, and mThemeName, which the OK press already set,
            // is left alone.
            if(mData.mBackgroundColor == null) mData.mBackgroundColor = mTheme.getBackgroundColor();
            if(mData.mIsPresentationMode == null) mData.mIsPresentationMode = mTheme.isPresentationMode();
            if(mData.mEnglishTransFontColor == null) mData.mEnglishTransFontColor = mTheme.getEnglishTransFontColor();
            if(mData.mEnglishTransliterationFontColor == null) mData.mEnglishTransliterationFontColor = mTheme.getEnglishTransliterationFontColor();
            if(mData.mGurmukhiFontColor == null) mData.mGurmukhiFontColor = mTheme.getGurmukhiFontColor();

            // Punjabi body colors come straight from the theme getters.
            if(mData.mPunjabiTransFontColor == null) mData.mPunjabiTransFontColor = mTheme.getPunjabiTransFontColor();
            if(mData.mPunjabiTeekaBhavArthFontColor == null) mData.mPunjabiTeekaBhavArthFontColor = mTheme.getPunjabiTeekaBhavArthFontColor();
            if(mData.mPunjabiTeekaShabadArthFontColor == null) mData.mPunjabiTeekaShabadArthFontColor = mTheme.getPunjabiTeekaShabadArthFontColor();
            if(mData.mFaridkotTeekaFontColor == null) mData.mFaridkotTeekaFontColor = mTheme.getFaridkotTeekaFontColor();
            if(mData.mKoshWordTitleFontColor == null) mData.mKoshWordTitleFontColor = mTheme.getKoshWordTitleFontColor();
            if(mData.mKoshAlternateWordTitleFontColor == null) mData.mKoshAlternateWordTitleFontColor = mTheme.getKoshAlternateWordTitleFontColor();
            if(mData.mKoshWordDetailFontColor == null) mData.mKoshWordDetailFontColor = mTheme.getKoshWordDetailFontColor();
            if(mData.mKoshWordIllustrationFontColor == null) mData.mKoshWordIllustrationFontColor = mTheme.getKoshWordIllustrationFontColor();
            if(mData.mKoshWordIllustrationMetaFontColor == null) mData.mKoshWordIllustrationMetaFontColor = mTheme.getKoshWordIllustrationMetaFontColor();
            if(mData.mHindiFontColor == null) mData.mHindiFontColor = mTheme.getHindiFontColor();
            if(mData.mHindiTransFontColor == null) mData.mHindiTransFontColor = mTheme.getHindiTransFontColor();
            if(mData.mHindiTeekaBhavArthFontColor == null) mData.mHindiTeekaBhavArthFontColor = mTheme.getHindiTeekaBhavArthFontColor();
            if(mData.mHindiTeekaShabadArthFontColor == null) mData.mHindiTeekaShabadArthFontColor = mTheme.getHindiTeekaShabadArthFontColor();

            // custom themes derive this color from their background
            if(mData.mHighlightBackgroundColor == null) mData.mHighlightBackgroundColor = mData.mIsCustomTheme ? ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(mTheme.getIntBackgroundColor())) : mTheme.getHighlightBackgroundColor();
            // The highlight foreground is copied from the theme even for custom themes, unlike the
            // highlight background above.
            if(mData.mHighlightForegroundColor == null) mData.mHighlightForegroundColor = mTheme.getHighlightForegroundColor();

            // Header colors take the theme's values one by one where unset.
            if(mData.mGurmukhiH1FontColor == null) mData.mGurmukhiH1FontColor = mTheme.getGurmukhiH1FontColor();
            if(mData.mGurmukhiH2FontColor == null) mData.mGurmukhiH2FontColor = mTheme.getGurmukhiH2FontColor();
            if(mData.mGurmukhiH3FontColor == null) mData.mGurmukhiH3FontColor = mTheme.getGurmukhiH3FontColor();

            if(mData.mPunjabiTransH1FontColor == null) mData.mPunjabiTransH1FontColor = mTheme.getPunjabiTransH1FontColor();
            if(mData.mPunjabiTransH2FontColor == null) mData.mPunjabiTransH2FontColor = mTheme.getPunjabiTransH2FontColor();
            if(mData.mPunjabiTransH3FontColor == null) mData.mPunjabiTransH3FontColor = mTheme.getPunjabiTransH3FontColor();

            if(mData.mPunjabiTeekaBhavArthH1FontColor == null) mData.mPunjabiTeekaBhavArthH1FontColor = mTheme.getPunjabiTeekaBhavArthH1FontColor();
            if(mData.mPunjabiTeekaBhavArthH2FontColor == null) mData.mPunjabiTeekaBhavArthH2FontColor = mTheme.getPunjabiTeekaBhavArthH2FontColor();
            if(mData.mPunjabiTeekaBhavArthH3FontColor == null) mData.mPunjabiTeekaBhavArthH3FontColor = mTheme.getPunjabiTeekaBhavArthH3FontColor();

            if(mData.mPunjabiTeekaShabadArthH1FontColor == null) mData.mPunjabiTeekaShabadArthH1FontColor = mTheme.getPunjabiTeekaShabadArthH1FontColor();
            if(mData.mPunjabiTeekaShabadArthH2FontColor == null) mData.mPunjabiTeekaShabadArthH2FontColor = mTheme.getPunjabiTeekaShabadArthH2FontColor();
            if(mData.mPunjabiTeekaShabadArthH3FontColor == null) mData.mPunjabiTeekaShabadArthH3FontColor = mTheme.getPunjabiTeekaShabadArthH3FontColor();

            if(mData.mFaridkotTeekaH1FontColor == null) mData.mFaridkotTeekaH1FontColor = mTheme.getFaridkotTeekaH1FontColor();
            if(mData.mFaridkotTeekaH2FontColor == null) mData.mFaridkotTeekaH2FontColor = mTheme.getFaridkotTeekaH2FontColor();
            if(mData.mFaridkotTeekaH3FontColor == null) mData.mFaridkotTeekaH3FontColor = mTheme.getFaridkotTeekaH3FontColor();

            // Hindi header colors follow the same rule as the Gurmukhi ones.
            if(mData.mHindiH1FontColor == null) mData.mHindiH1FontColor = mTheme.getHindiH1FontColor();
            if(mData.mHindiH2FontColor == null) mData.mHindiH2FontColor = mTheme.getHindiH2FontColor();
            if(mData.mHindiH3FontColor == null) mData.mHindiH3FontColor = mTheme.getHindiH3FontColor();

            if(mData.mHindiTransH1FontColor == null) mData.mHindiTransH1FontColor = mTheme.getHindiTransH1FontColor();
            if(mData.mHindiTransH2FontColor == null) mData.mHindiTransH2FontColor = mTheme.getHindiTransH2FontColor();
            if(mData.mHindiTransH3FontColor == null) mData.mHindiTransH3FontColor = mTheme.getHindiTransH3FontColor();

            if(mData.mHindiTeekaBhavArthH1FontColor == null) mData.mHindiTeekaBhavArthH1FontColor = mTheme.getHindiTeekaBhavArthH1FontColor();
            if(mData.mHindiTeekaBhavArthH2FontColor == null) mData.mHindiTeekaBhavArthH2FontColor = mTheme.getHindiTeekaBhavArthH2FontColor();
            if(mData.mHindiTeekaBhavArthH3FontColor == null) mData.mHindiTeekaBhavArthH3FontColor = mTheme.getHindiTeekaBhavArthH3FontColor();

            if(mData.mHindiTeekaShabadArthH1FontColor == null) mData.mHindiTeekaShabadArthH1FontColor = mTheme.getHindiTeekaShabadArthH1FontColor();
            if(mData.mHindiTeekaShabadArthH2FontColor == null) mData.mHindiTeekaShabadArthH2FontColor = mTheme.getHindiTeekaShabadArthH2FontColor();
            if(mData.mHindiTeekaShabadArthH3FontColor == null) mData.mHindiTeekaShabadArthH3FontColor = mTheme.getHindiTeekaShabadArthH3FontColor();

            // English header colors are copied where still null.
            if(mData.mEnglishH1FontColor == null) mData.mEnglishH1FontColor = mTheme.getEnglishH1FontColor();
            if(mData.mEnglishH2FontColor == null) mData.mEnglishH2FontColor = mTheme.getEnglishH2FontColor();
            if(mData.mEnglishH3FontColor == null) mData.mEnglishH3FontColor = mTheme.getEnglishH3FontColor();

            if(mData.mEnglishTransliterationH1FontColor == null) mData.mEnglishTransliterationH1FontColor = mTheme.getEnglishTransliterationH1FontColor();
            if(mData.mEnglishTransliterationH2FontColor == null) mData.mEnglishTransliterationH2FontColor = mTheme.getEnglishTransliterationH2FontColor();
            if(mData.mEnglishTransliterationH3FontColor == null) mData.mEnglishTransliterationH3FontColor = mTheme.getEnglishTransliterationH3FontColor();

            // For custom themes the border default is computed exactly like the highlight
            // background default, from the theme's integer background, while the window screen
            // previews a 0.25f variant.
            if(mData.mGranthViewBorderColor == null) mData.mGranthViewBorderColor = mData.mIsCustomTheme ? ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(mTheme.getIntBackgroundColor())) : mTheme.getGranthViewBorderColor();
            // Selector and nav bar tint come straight from the theme, even for custom themes.
            if(mData.mSelectorColor == null) mData.mSelectorColor = mTheme.getSelectorColor();
            if(mData.mNavBarTintColor == null) mData.mNavBarTintColor = mTheme.getNavBarTintColor();
            // The status bar tint for a custom theme is also background-derived, so a custom theme
            // saved without window edits has highlight background, border and status bar all
            // equal.
            if(mData.mStatusBarTintColor == null) mData.mStatusBarTintColor = mData.mIsCustomTheme ? ColorUtils.getColor(ColorUtils.lightenOrDarkenColor(mTheme.getIntBackgroundColor())) : mTheme.getStatusBarTintColor();
            // Vishraam marker colors come from the theme's vishraam getters.
            if(mData.mLongVishraamMarkerColor == null) mData.mLongVishraamMarkerColor = mTheme.getLongVishraamColor();
            if(mData.mShortVishraamMarkerColor == null) mData.mShortVishraamMarkerColor = mTheme.getShortVishraamColor();

            // New themes get font index 0 for each script except the kosh illustration font, which
            // gets 3; the font picker itself would show 0 for that one.
            if(-1 == mData.mGurmukhiFontIndx) mData.mGurmukhiFontIndx = 0;
            if(-1 == mData.mPunjabiTransFontIndx) mData.mPunjabiTransFontIndx = 0;
            if(-1 == mData.mPunjabiTeekaFontIndx) mData.mPunjabiTeekaFontIndx = 0;
            if(-1 == mData.mFaridkotTeekaFontIndx) mData.mFaridkotTeekaFontIndx = 0;
            if(-1 == mData.mKoshWordIllustrationFontIndx) mData.mKoshWordIllustrationFontIndx = 3;
            if(-1 == mData.mHindiFontIndx) mData.mHindiFontIndx = 0;
            // Sizes copy the theme's sizes only where still -1.
            if(-1 == mData.mGurmukhiFontSize) mData.mGurmukhiFontSize = mTheme.getGurmukhiFontSize();
            if(-1 == mData.mPunjabiTransFontSize) mData.mPunjabiTransFontSize = mTheme.getPunjabiTransFontSize();
            if(-1 == mData.mPunjabiTeekaBhavArthFontSize) mData.mPunjabiTeekaBhavArthFontSize = mTheme.getPunjabiTeekaBhavArthFontSize();
            if(-1 == mData.mPunjabiTeekaShabadArthFontSize) mData.mPunjabiTeekaShabadArthFontSize = mTheme.getPunjabiTeekaShabadArthFontSize();
            if(-1 == mData.mFaridkotTeekaFontSize) mData.mFaridkotTeekaFontSize = mTheme.getFaridkotTeekaFontSize();
            if(-1 == mData.mEnglishTransFontSize) mData.mEnglishTransFontSize = mTheme.getEnglishTransFontSize();
            if(-1 == mData.mEnglishTransliterationFontSize) mData.mEnglishTransliterationFontSize = mTheme.getEnglishTransliterationFontSize();
            if(-1 == mData.mHindiFontSize) mData.mHindiFontSize = mTheme.getHindiFontSize();
            if(-1 == mData.mHindiTransFontSize) mData.mHindiTransFontSize = mTheme.getHindiTransFontSize();
            if(-1 == mData.mHindiTeekaBhavArthFontSize) mData.mHindiTeekaBhavArthFontSize = mTheme.getHindiTeekaBhavArthFontSize();
            if(-1 == mData.mHindiTeekaShabadArthFontSize) mData.mHindiTeekaShabadArthFontSize = mTheme.getHindiTeekaShabadArthFontSize();
            // Reached only when mFontScale is null, since ThemeData starts it at 1f.
            if(mData.mFontScale == null) mData.mFontScale = mTheme.getFontScale();
        }
    }

    /*
     * Request codes: 1 font indexes, 2 font colors, 3 background colors,
     * 4 header font colors, 5 font sizes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Named local for the font color request code; the other branches compare against
        // literals.
        final int color_request_code = 2;
        // Any result other than RESULT_OK, a back press for instance, leaves mData untouched.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (1 == requestCode) {
            int gurbaniFontIndxKey = -1;
            // -1 is both the fallback for a missing extra and ThemeData's unset mark, so an
            // omitted key, or an explicit -1, cannot clear an earlier pick.
            gurbaniFontIndxKey = data.getIntExtra("0", gurbaniFontIndxKey);
            if (-1 != gurbaniFontIndxKey) {
                mData.mGurmukhiFontIndx = gurbaniFontIndxKey;
            }

            // Key "1" is the Punjabi transliteration index, matching the second position passed to
            // the picker.
            gurbaniFontIndxKey = data.getIntExtra("1", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mPunjabiTransFontIndx = gurbaniFontIndxKey;
            }

            gurbaniFontIndxKey = data.getIntExtra("2", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mPunjabiTeekaFontIndx = gurbaniFontIndxKey;
            }

            gurbaniFontIndxKey = data.getIntExtra("5", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mFaridkotTeekaFontIndx = gurbaniFontIndxKey;
            }

            // Keys do not follow field order: "5" is the Faridkot teeka index, "3" the kosh
            // illustration index and "4" the Hindi index.
            gurbaniFontIndxKey = data.getIntExtra("3", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mKoshWordIllustrationFontIndx = gurbaniFontIndxKey;
            }
            gurbaniFontIndxKey = data.getIntExtra("4", -1);
            if (-1 != gurbaniFontIndxKey) {
                mData.mHindiFontIndx = gurbaniFontIndxKey;
            }

        } else if (color_request_code == requestCode) {
            String colorKey = null;
            // A null extra, from a missing key or a null value, keeps the current mData value; any
            // non-null string replaces it, the empty string included.
            colorKey = data.getStringExtra("0");
            if (null != colorKey) {
                mData.mGurmukhiFontColor = colorKey;
            }

            // "13" and "14" carry the long and short vishraam marker colors and "12" the Faridkot
            // teeka color, out of numeric sequence with the others.
            colorKey = data.getStringExtra("13");
            if (null != colorKey) {
                mData.mLongVishraamMarkerColor = colorKey;
            }

            colorKey = data.getStringExtra("14");
            if (null != colorKey) {
                mData.mShortVishraamMarkerColor = colorKey;
            }

            // Keys "1" to "3" are the Punjabi body colors.
            colorKey = data.getStringExtra("1");
            if (null != colorKey) {
                mData.mPunjabiTransFontColor = colorKey;
            }

            colorKey = data.getStringExtra("2");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("3");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("12");
            if (null != colorKey) {
                mData.mFaridkotTeekaFontColor = colorKey;
            }

            // Keys "4" to "8" are the five kosh colors, title, alternate title, detail,
            // illustration and illustration meta.
            colorKey = data.getStringExtra("4");
            if (null != colorKey) {
                mData.mKoshWordTitleFontColor = colorKey;
            }

            colorKey = data.getStringExtra("5");
            if (null != colorKey) {
                mData.mKoshAlternateWordTitleFontColor = colorKey;
            }

            colorKey = data.getStringExtra("6");
            if (null != colorKey) {
                mData.mKoshWordDetailFontColor = colorKey;
            }

            colorKey = data.getStringExtra("7");
            if (null != colorKey) {
                mData.mKoshWordIllustrationFontColor = colorKey;
            }

            colorKey = data.getStringExtra("8");
            if (null != colorKey) {
                mData.mKoshWordIllustrationMetaFontColor = colorKey;
            }

            colorKey = data.getStringExtra("9");
            if (null != colorKey) {
                mData.mHindiFontColor = colorKey;
            }

            // Hindi transliteration and teeka colors use "15" to "17", after the English keys "10"
            // and "11".
            colorKey = data.getStringExtra("15");
            if (null != colorKey) {
                mData.mHindiTransFontColor = colorKey;
            }

            colorKey = data.getStringExtra("16");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("17");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthFontColor = colorKey;
            }

            colorKey = data.getStringExtra("10");
            if (null != colorKey) {
                mData.mEnglishTransFontColor = colorKey;
            }

            colorKey = data.getStringExtra("11");
            if (null != colorKey) {
                mData.mEnglishTransliterationFontColor = colorKey;
            }

        } else if (3 == requestCode) {
            // Each window color arrives as a string extra with a boolean beside it: "0"/"1"
            // background, "2"/"3" highlight background, "4"/"5" highlight foreground, "12"/"13"
            // border, "10"/"11" selector, "6"/"7" nav bar and "8"/"9" status bar.
            String colorKey = null;
            colorKey = data.getStringExtra("0");
            if (null != colorKey) {
                mData.mBackgroundColor = colorKey;
            }
            // The boolean extras default to the current flag, so a result missing the key keeps
            // the earlier state rather than resetting it to false. colorKey is reused to hold the
            // key name, not a color.
            colorKey = "1";
            boolean isBackgroundColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsBackgroundColorExplicitlyChanged);
            mData.mIsBackgroundColorExplicitlyChanged = isBackgroundColorExplicitlyChanged;

            // The highlight background and its flag update independently; a color without a true
            // flag is ignored by the window screen's create path next time.
            colorKey = data.getStringExtra("2");
            if (null != colorKey) {
                mData.mHighlightBackgroundColor = colorKey;
            }
            colorKey = "3";
            boolean highlightBackgroundColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsHighlightBackgroundColorExplicitlyChanged);
            mData.mIsHighlightBackgroundColorExplicitlyChanged = highlightBackgroundColorExplicitlyChanged;

            colorKey = data.getStringExtra("4");
            if (null != colorKey) {
                mData.mHighlightForegroundColor = colorKey;
            }
            colorKey = "5";
            boolean highlightForegroundColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsHighlightForegroundColorExplicitlyChanged);
            mData.mIsHighlightForegroundColorExplicitlyChanged = highlightForegroundColorExplicitlyChanged;

            // The border color and flag use keys "12" and "13", after the selector pair.
            colorKey = data.getStringExtra("12");
            if (null != colorKey) {
                mData.mGranthViewBorderColor = colorKey;
            }
            colorKey = "13";
            boolean granthViewBorderColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsGranthViewBorderColorExplicitlyChanged);
            mData.mIsGranthViewBorderColorExplicitlyChanged = granthViewBorderColorExplicitlyChanged;

            // Selector pair "10"/"11"; nav bar and status bar pairs follow.
            colorKey = data.getStringExtra("10");
            if (null != colorKey) {
                mData.mSelectorColor = colorKey;
            }
            colorKey = "11";
            boolean selectorColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsSelectorColorExplicitlyChanged);
            mData.mIsSelectorColorExplicitlyChanged = selectorColorExplicitlyChanged;

            colorKey = data.getStringExtra("6");
            if (null != colorKey) {
                mData.mNavBarTintColor = colorKey;
            }
            colorKey = "7";
            boolean navBarTintColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsNavBarTintColorExplicitlyChanged);
            mData.mIsNavBarTintColorExplicitlyChanged = navBarTintColorExplicitlyChanged;

            colorKey = data.getStringExtra("8");
            if (null != colorKey) {
                mData.mStatusBarTintColor = colorKey;
            }
            colorKey = "9";
            boolean statusBarTintColorExplicitlyChanged = data.getBooleanExtra(colorKey,
                    mData.mIsStatusBarTintColorExplicitlyChanged);
            mData.mIsStatusBarTintColorExplicitlyChanged = statusBarTintColorExplicitlyChanged;

        } else if (4 == requestCode) {
            // Header colors map "0" to "2" to Gurmukhi H1–H3, then three keys per group for
            // Punjabi transliteration, bhav arth and shabad arth, Hindi, its transliteration, bhav
            // arth and shabad arth, English and English transliteration up to "29", and "30" to
            // "32" for Faridkot teeka.
            String colorKey = null;
            colorKey = data.getStringExtra("0");
            if (null != colorKey) {
                mData.mGurmukhiH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("1");
            if (null != colorKey) {
                mData.mGurmukhiH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("2");
            if (null != colorKey) {
                mData.mGurmukhiH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("3");
            if (null != colorKey) {
                mData.mPunjabiTransH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("4");
            if (null != colorKey) {
                mData.mPunjabiTransH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("5");
            if (null != colorKey) {
                mData.mPunjabiTransH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("6");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("7");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("8");
            if (null != colorKey) {
                mData.mPunjabiTeekaBhavArthH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("9");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("10");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("11");
            if (null != colorKey) {
                mData.mPunjabiTeekaShabadArthH3FontColor = colorKey;
            }

            // Faridkot teeka headers sit at the end of the key range although they are read here
            // in the middle.
            colorKey = data.getStringExtra("30");
            if (null != colorKey) {
                mData.mFaridkotTeekaH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("31");
            if (null != colorKey) {
                mData.mFaridkotTeekaH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("32");
            if (null != colorKey) {
                mData.mFaridkotTeekaH3FontColor = colorKey;
            }

            // Keys "12" to "14" are the Hindi header levels.
            colorKey = data.getStringExtra("12");
            if (null != colorKey) {
                mData.mHindiH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("13");
            if (null != colorKey) {
                mData.mHindiH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("14");
            if (null != colorKey) {
                mData.mHindiH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("15");
            if (null != colorKey) {
                mData.mHindiTransH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("16");
            if (null != colorKey) {
                mData.mHindiTransH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("17");
            if (null != colorKey) {
                mData.mHindiTransH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("18");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("19");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("20");
            if (null != colorKey) {
                mData.mHindiTeekaBhavArthH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("21");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("22");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("23");
            if (null != colorKey) {
                mData.mHindiTeekaShabadArthH3FontColor = colorKey;
            }

            // Keys "24" to "29" are the English and English transliteration header levels.
            colorKey = data.getStringExtra("24");
            if (null != colorKey) {
                mData.mEnglishH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("25");
            if (null != colorKey) {
                mData.mEnglishH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("26");
            if (null != colorKey) {
                mData.mEnglishH3FontColor = colorKey;
            }

            colorKey = data.getStringExtra("27");
            if (null != colorKey) {
                mData.mEnglishTransliterationH1FontColor = colorKey;
            }

            colorKey = data.getStringExtra("28");
            if (null != colorKey) {
                mData.mEnglishTransliterationH2FontColor = colorKey;
            }

            colorKey = data.getStringExtra("29");
            if (null != colorKey) {
                mData.mEnglishTransliterationH3FontColor = colorKey;
            }

        } else if (5 == requestCode) {
            // Sizes use -1 the same way as indexes: "0" Gurmukhi, "1" to "3" Punjabi, "4" to "7"
            // Hindi, "8" and "9" English, and "10" the Faridkot teeka size; font scale is not read
            // back.
            int fontSizeKey = -1;
            fontSizeKey = data.getIntExtra("0", -1);
            if (-1 != fontSizeKey) {
                mData.mGurmukhiFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("1", -1);
            if (-1 != fontSizeKey) {
                mData.mPunjabiTransFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("2", -1);
            if (-1 != fontSizeKey) {
                mData.mPunjabiTeekaBhavArthFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("3", -1);
            if (-1 != fontSizeKey) {
                mData.mPunjabiTeekaShabadArthFontSize = fontSizeKey;
            }

            // "10" is read here among the Punjabi keys but maps to the Faridkot teeka size.
            fontSizeKey = data.getIntExtra("10", -1);
            if (-1 != fontSizeKey) {
                mData.mFaridkotTeekaFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("4", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("5", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiTransFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("6", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiTeekaBhavArthFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("7", -1);
            if (-1 != fontSizeKey) {
                mData.mHindiTeekaShabadArthFontSize = fontSizeKey;
            }

            // English sizes close the branch; a result with none of these keys changes nothing.
            fontSizeKey = data.getIntExtra("8", -1);
            if (-1 != fontSizeKey) {
                mData.mEnglishTransFontSize = fontSizeKey;
            }

            fontSizeKey = data.getIntExtra("9", -1);
            if (-1 != fontSizeKey) {
                mData.mEnglishTransliterationFontSize = fontSizeKey;
            }
        }
    }

    /**
     * The only caller is onAttach, which passes the host activity.
     */
    private void setDialogFragmentListener(OnThemeCreateOrUpdateFragmentListener listener) {
        mListener = listener;
    }


    /**
     * Does nothing, so mCursor keeps referring to the last delivered cursor after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Public, mutable holder that the OK press sends to the listener. Each value has an unset
     * mark, null for strings and Booleans and -1 for int sizes and indexes, which the click
     * handlers and updateDataToReflectInitValue test before choosing a row or theme value; the
     * explicit-change Booleans are separate and start false.
     */
    public static class ThemeData {
        /**
         * Field initializers run before this body, so the nulls and falses here repeat them; the
         * values that matter are the -1 marks, mFontScale 1f and mThemeId -1.
         */
        public ThemeData() {
            mGurmukhiFontColor = null; // null means the value was not modified
            mEnglishTransFontColor = null;
            mEnglishTransliterationFontColor = null;
            mPunjabiTransFontColor = null;
            mPunjabiTeekaBhavArthFontColor = null;
            mPunjabiTeekaShabadArthFontColor = null;
            mFaridkotTeekaFontColor = null;
            mKoshWordTitleFontColor = null;
            mKoshAlternateWordTitleFontColor = null;
            mKoshWordDetailFontColor = null;
            mKoshWordIllustrationFontColor = null;
            mKoshWordIllustrationMetaFontColor = null;
            mHindiFontColor = null;
            mHindiTransFontColor = null;
            mHindiTeekaBhavArthFontColor = null;
            mHindiTeekaShabadArthFontColor = null;
            mHighlightBackgroundColor = null;
            mIsHighlightBackgroundColorExplicitlyChanged = false;
            mHighlightForegroundColor = null;
            mIsHighlightForegroundColorExplicitlyChanged = false;
            mNavBarTintColor = null;
            mIsNavBarTintColorExplicitlyChanged = false;
            mStatusBarTintColor = null;
            mIsStatusBarTintColorExplicitlyChanged = false;
            mSelectorColor = null;
            mIsSelectorColorExplicitlyChanged = false;
            mGranthViewBorderColor = null;
            mIsGranthViewBorderColorExplicitlyChanged = false;
            mLongVishraamMarkerColor = null;
            mShortVishraamMarkerColor = null;

            // -1 means the font-size was not set explicitly
            mGurmukhiFontSize = -1;
            // Every size gets the same -1 mark; the checks test equality with -1, so any other
            // negative value would count as set.
            mPunjabiTransFontSize = -1;
            mPunjabiTeekaBhavArthFontSize = -1;
            mPunjabiTeekaShabadArthFontSize = -1;
            mFaridkotTeekaFontSize = -1;
            mHindiFontSize = -1;
            mHindiTransFontSize = -1;
            mHindiTeekaBhavArthFontSize = -1;
            mHindiTeekaShabadArthFontSize = -1;
            mEnglishTransFontSize = -1;
            mEnglishTransliterationFontSize = -1;
            // -1 means the font-Index was not set explicitly
            mGurmukhiFontIndx = -1;
            // Index marks follow the same -1 rule.
            mPunjabiTransFontIndx = -1;
            mPunjabiTeekaFontIndx = -1;
            mFaridkotTeekaFontIndx = -1;
            mKoshWordIllustrationFontIndx = -1;
            mHindiFontIndx = -1;

            // Header colors start null and are filled only by request code 4 or by the create
            // fill-in.
            mGurmukhiH1FontColor = null;
            mGurmukhiH2FontColor = null;
            mGurmukhiH3FontColor = null;
            mPunjabiTransH1FontColor = null;
            mPunjabiTransH2FontColor = null;
            mPunjabiTransH3FontColor = null;
            mPunjabiTeekaBhavArthH1FontColor = null;
            mPunjabiTeekaBhavArthH2FontColor = null;
            mPunjabiTeekaBhavArthH3FontColor = null;
            mPunjabiTeekaShabadArthH1FontColor = null;
            mPunjabiTeekaShabadArthH2FontColor = null;
            mPunjabiTeekaShabadArthH3FontColor = null;
            mFaridkotTeekaH1FontColor = null;
            mFaridkotTeekaH2FontColor = null;
            mFaridkotTeekaH3FontColor = null;
            mHindiH1FontColor = null;
            mHindiH2FontColor = null;
            mHindiH3FontColor = null;
            mHindiTransH1FontColor = null;
            mHindiTransH2FontColor = null;
            mHindiTransH3FontColor = null;
            mHindiTeekaBhavArthH1FontColor = null;
            mHindiTeekaBhavArthH2FontColor = null;
            mHindiTeekaBhavArthH3FontColor = null;
            mHindiTeekaShabadArthH1FontColor = null;
            mHindiTeekaShabadArthH2FontColor = null;
            mHindiTeekaShabadArthH3FontColor = null;
            mEnglishH1FontColor = null;
            mEnglishH2FontColor = null;
            mEnglishH3FontColor = null;
            mEnglishTransliterationH1FontColor = null;
            mEnglishTransliterationH2FontColor = null;
            mEnglishTransliterationH3FontColor = null;

            // default scale is 1, instead of null
            mFontScale = 1f;
            // Stays -1 until the OK press copies in the themeIdForUpdate argument, which is itself
            // -1 without arguments.
            mThemeId = -1;
        }

        /**
         * Copied from the name field on every OK press.
         */
        public String mThemeName = null;
        /**
         * Null until the OK press, which sets it before updateDataToReflectInitValue unboxes it.
         */
        public Boolean mIsCustomTheme = null;
        /**
         * Set by onCreateView, the checkbox, onLoadFinished or the create fill-in.
         */
        public Boolean mIsPresentationMode = null;

        /**
         * Read by both the window color and font size screens; onActivityResult sets it only for
         * request code 3.
         */
        public String mBackgroundColor = null;
        // whether mBackgroundColor was explicitly changed
        public Boolean mIsBackgroundColorExplicitlyChanged = false;

        /**
         * Color strings as returned by the sub-screens; this class stores them unparsed, and only
         * the background goes through Color.parseColor, in the window color handler.
         */
        public String mGurmukhiFontColor;
        public String mEnglishTransFontColor;
        public String mEnglishTransliterationFontColor;
        public String mPunjabiTransFontColor;
        public String mPunjabiTeekaBhavArthFontColor;
        public String mPunjabiTeekaShabadArthFontColor;
        public String mFaridkotTeekaFontColor;
        public String mKoshWordTitleFontColor;
        public String mKoshAlternateWordTitleFontColor;
        public String mKoshWordDetailFontColor;
        public String mKoshWordIllustrationFontColor;
        public String mKoshWordIllustrationMetaFontColor;
        public String mHindiFontColor;
        public String mHindiTransFontColor;
        public String mHindiTeekaBhavArthFontColor;
        public String mHindiTeekaShabadArthFontColor;

        /**
         * Filled from key "2" of a window color result or, on a create, from the row, the theme or
         * the background derivation.
         */
        public String mHighlightBackgroundColor;
        // whether mHighlightBackgroundColor was explicitly changed
        public Boolean mIsHighlightBackgroundColorExplicitlyChanged = false;

        /**
         * Has an explicit flag like the others, but no background-derived default.
         */
        public String mHighlightForegroundColor;
        // whether mHighlightForegroundColor was explicitly changed
        public Boolean mIsHighlightForegroundColorExplicitlyChanged = false;

        /**
         * Set by window color pair "6"/"7".
         */
        public String mNavBarTintColor;
        // whether mNavBarTintColor was explicitly changed
        public Boolean mIsNavBarTintColorExplicitlyChanged = false;

        public String mStatusBarTintColor;
        // whether mStatusBarTintColor was explicitly changed
        public Boolean mIsStatusBarTintColorExplicitlyChanged = false;

        /**
         * Set by window color pair "10"/"11".
         */
        public String mSelectorColor;
        // whether mSelectorColor was explicitly changed
        public Boolean mIsSelectorColorExplicitlyChanged = false;

        /**
         * For custom themes the create fill-in derives it from the background when still null.
         */
        public String mGranthViewBorderColor;
        // whether mGranthViewBorderColor was explicitly changed
        public Boolean mIsGranthViewBorderColorExplicitlyChanged = false;

        /**
         * The vishraam marker colors have no explicit-change flags; a non-null value is enough for
         * it to count.
         */
        public String mLongVishraamMarkerColor;
        public String mShortVishraamMarkerColor;

        /**
         * Sizes, set from request code 5 or the create fill-in.
         */
        public int mGurmukhiFontSize;
        public int mPunjabiTransFontSize;
        public int mPunjabiTeekaBhavArthFontSize;
        public int mPunjabiTeekaShabadArthFontSize;
        public int mFaridkotTeekaFontSize;
        public int mHindiFontSize;
        public int mHindiTransFontSize;
        public int mHindiTeekaBhavArthFontSize;
        public int mHindiTeekaShabadArthFontSize;
        public int mEnglishTransFontSize;
        public int mEnglishTransliterationFontSize;
        /**
         * Indexes, set from request code 1. The font size screen reads five of them; the kosh
         * illustration index goes only to the font picker and the save.
         */
        public int mGurmukhiFontIndx;
        public int mPunjabiTransFontIndx;
        public int mPunjabiTeekaFontIndx;
        public int mFaridkotTeekaFontIndx;
        public int mKoshWordIllustrationFontIndx;
        public int mHindiFontIndx;

        /**
         * Header colors, set from request code 4.
         */
        public String mGurmukhiH1FontColor;
        public String mGurmukhiH2FontColor;
        public String mGurmukhiH3FontColor;
        public String mPunjabiTransH1FontColor;
        public String mPunjabiTransH2FontColor;
        public String mPunjabiTransH3FontColor;
        public String mPunjabiTeekaBhavArthH1FontColor;
        public String mPunjabiTeekaBhavArthH2FontColor;
        public String mPunjabiTeekaBhavArthH3FontColor;
        public String mPunjabiTeekaShabadArthH1FontColor;
        public String mPunjabiTeekaShabadArthH2FontColor;
        public String mPunjabiTeekaShabadArthH3FontColor;
        public String mFaridkotTeekaH1FontColor;
        public String mFaridkotTeekaH2FontColor;
        public String mFaridkotTeekaH3FontColor;
        public String mHindiH1FontColor;
        public String mHindiH2FontColor;
        public String mHindiH3FontColor;
        public String mHindiTransH1FontColor;
        public String mHindiTransH2FontColor;
        public String mHindiTransH3FontColor;
        public String mHindiTeekaBhavArthH1FontColor;
        public String mHindiTeekaBhavArthH2FontColor;
        public String mHindiTeekaBhavArthH3FontColor;
        public String mHindiTeekaShabadArthH1FontColor;
        public String mHindiTeekaShabadArthH2FontColor;
        public String mHindiTeekaShabadArthH3FontColor;
        public String mEnglishH1FontColor;
        public String mEnglishH2FontColor;
        public String mEnglishH3FontColor;
        public String mEnglishTransliterationH1FontColor;
        public String mEnglishTransliterationH2FontColor;
        public String mEnglishTransliterationH3FontColor;

        /**
         * A Float so null could mark it unset, but the constructor gives it 1f; in this class it
         * changes afterwards only through the create fill-in when null.
         */
        public Float mFontScale;
        /**
         * The theme row id for an edit, or -1; the OK press sets it on every press.
         */
        public long mThemeId;
    }
}
