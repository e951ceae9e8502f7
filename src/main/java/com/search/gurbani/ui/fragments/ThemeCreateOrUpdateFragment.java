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

/**
 * Screen for creating a theme or updating an existing one. The host gets the result through
 * OnThemeCreateOrUpdateFragmentListener. On an update, loader 0 reads the stored row so that
 * unchanged settings keep their saved values.
 */
public class ThemeCreateOrUpdateFragment
		extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	private View mView = null;
	private final ThemeData mData = new ThemeData();
	private OnThemeCreateOrUpdateFragmentListener mListener;
	private BroadcastReceiver mDataLoadedReceiver;
	private static LocalBroadcastManager mBroadcastManager;
	private Theme mTheme = null;
	private Cursor mCursor;
	private AppCompatCheckedTextView mPresentationModeCheckedTextView;

	public interface
	        OnThemeCreateOrUpdateFragmentListener {
		void onSaveCurrentTheme(@NonNull ThemeData data, boolean isUpdate);
	}

	/**
	 * The self argument is stored as "isUpdate". When it is true, themeId picks the row that the
	 * loader queries and that is passed on to the sub screens.
	 */
	public static
	        ThemeCreateOrUpdateFragment newInstance(boolean self,
	                                                long themeId,
									                String themeName,
									                boolean isCustomTheme) {
		
		ThemeCreateOrUpdateFragment fragment = new ThemeCreateOrUpdateFragment();
		
		Bundle args = new Bundle();
		args.putString("themeName", themeName);
		args.putBoolean("isCustomTheme",
				isCustomTheme);
		args.putBoolean("isUpdate", self);
		args.putLong("themeIdForUpdate", themeId);
		
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Save this fragment whilst it does work on UI side behind the scenes
		setRetainInstance(true);
	}
	
	/**
	 * Runs when the themeLoadedFilter broadcast arrives. It removes the "PROGRESS" dialog that
	 * onAttach added, and does nothing once this fragment is detached.
	 */
	private void removeProgressBar() {
		if (this.isAdded()) {
			FragmentManager manager = this.getParentFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			
			Fragment previousFragment = manager.findFragmentByTag("PROGRESS");
			if (null != previousFragment) {
				ft.remove(previousFragment).commit();
			}
		}
	}
	
	/**
	 * Called once the host activity is at least CREATED. The receiver has to be registered before
	 * initLoader, because onLoadFinished sends the broadcast that dismisses the progress dialog.
	 */
	private void onHostActivityCreated() {
		mBroadcastManager =
				LocalBroadcastManager.getInstance(this.requireActivity());
		
		mDataLoadedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (
						action != null &&
						"com.search.gurbani.ui.fragments.themeLoadedFilter"
								.contentEquals(action)
				) {
					ThemeCreateOrUpdateFragment.this.removeProgressBar();
				}
			}
		};
		
		IntentFilter filter = new IntentFilter("com.search.gurbani.ui.fragments" +
				".themeLoadedFilter");
		// mBroadcastManager is static, so every instance shares it. onDetach unregisters this
		// instance's receiver through it.
		mBroadcastManager.registerReceiver(mDataLoadedReceiver, filter);

		mTheme = Theme.createTheme(this.requireActivity(),
				1);
		
		boolean isUpdate;
		Bundle args = this.getArguments();
		if (null == args) {
			isUpdate = false;
		} else {
			isUpdate = args.getBoolean
					("isUpdate");
		}
		
		// Only an update loads a stored row. On a create, mCursor stays null and every setting
		// falls back to its default.
		if (isUpdate) {
			LoaderManager manager =
					LoaderManager.getInstance(ThemeCreateOrUpdateFragment.this);
			manager.initLoader(0,
											  this.requireArguments(),
											  ThemeCreateOrUpdateFragment.this);
		}
	}
	
	@Override
	public void onDetach() {
		// A null check is needed because the observer in onAttach may not have fired before
		// detach, which would leave nothing registered.
		if (null != mBroadcastManager) {
			mBroadcastManager.unregisterReceiver(mDataLoadedReceiver);
		}
		super.onDetach();
	}

	@Override
	@NonNull
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With no arguments the id becomes -1, which builds a ".../themes/-1" URI.
		long themeId =
				(null != args) ? args.getLong("themeIdForUpdate"): -1L;
		
		Uri themeIdUri = Uri.parse("content://" +
				"com.search.gurbani.provider" +
				".themes" +
				"/themes/" + themeId);
		
		return new CursorLoader(this.requireActivity(),
									   themeIdUri,
									   null,
									   null,
									   null,
									   null);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		// The broadcast is sent before the cursor is read, so the progress dialog is dismissed
		// even when loader 0 is ignored because no listener is set.
		Intent intent = new Intent("com.search.gurbani" +
				".ui.fragments.themeLoadedFilter");

		mBroadcastManager.sendBroadcast(intent);
		data.moveToFirst();
		
		// The cursor is kept only for loader 0 with a listener present. The font and presentation
		// defaults read later depend on mCursor being set here.
		if ((0 == loader.getId())
				&&
				(this.mListener != null)
		) {
			mCursor = data;
			// Any stored value above 0 counts as presentation mode on, for example 1 gives true
			// and 0 gives false.
			this.mData.mIsPresentationMode = this.mCursor.getInt
							(this.mCursor.getColumnIndexOrThrow
									("is_presentataion_mode")) > 0;
			this.mPresentationModeCheckedTextView.setChecked
					(this.mData.mIsPresentationMode);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		try {
			// Host must either implement the listener or supply an explicit one
			if (this.mListener == null) {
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
		Bundle args = getArguments();
		if (null == args) {
			isUpdate = false;
		} else {
			isUpdate = getArguments().getBoolean
					("isUpdate");
		}
		
		// The progress dialog is shown only on an update. It waits for the loaded broadcast to
		// remove it.
		if (isUpdate) {
			ProgressDialogFragment progressFragment =
					ProgressDialogFragment.newInstance("Loading Themes...");
			
			if (this.isAdded()) {
				this.getParentFragmentManager().beginTransaction().add(progressFragment,
						"PROGRESS").show(progressFragment).commit();
			}
		}
			
		
		// The loader and receiver setup is deferred until the activity reaches CREATED. The
		// observer removes itself first, so onHostActivityCreated runs only once per attach.
		Lifecycle lifecycle = this.requireActivity().getLifecycle();
		final LifecycleEventObserver lifecycleObserver =
				new LifecycleEventObserver() {
					@Override
					public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
						Lifecycle.State currentState = source.getLifecycle()
								.getCurrentState();
						if (currentState.isAtLeast(Lifecycle.State.CREATED)) {
							ThemeCreateOrUpdateFragment.this.requireActivity().getLifecycle()
									.removeObserver(this);
							ThemeCreateOrUpdateFragment.this.onHostActivityCreated();
						}
					}
				};
		
		lifecycle.addObserver(lifecycleObserver);
	}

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
		
		long themeIdForUpdate = -1L;
		if (null != args) {
			themeIdForUpdate =
					args.getLong("themeIdForUpdate");
		}
			
			
		mView = inflater.inflate(R.layout.theme_create,
				container, false);
		
		final Button okButton = mView.findViewById(R.id.okButton);
		
		// OK stays disabled until the name field has text. A name supplied in the arguments
		// enables it straight away.
		okButton.setEnabled(false);
		okButton.setClickable(false);
		
		final EditText text = mView.findViewById(R.id.create_theme_name);
		text.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(final Editable s) {
				if (s.length() > 0) {
					okButton.setEnabled(true);
					okButton.setClickable(true);
				} else {
					okButton.setEnabled(false);
					okButton.setClickable(false);
				}
			}
		});
		
		// Copies are made so the click lambda can capture these values.
		final boolean self = isUpdate;
		final boolean customTheme = isCustomTheme;
		final long themeId = themeIdForUpdate;
		okButton.setOnClickListener(v -> {
			if (ThemeCreateOrUpdateFragment.this.mListener != null) {
				ThemeCreateOrUpdateFragment.this.mData.mThemeName = text.getText().toString();
				ThemeCreateOrUpdateFragment.this.mData.mThemeId = themeId;
				ThemeCreateOrUpdateFragment.this.mData.mIsCustomTheme = customTheme;
				// Only fill in the initial values on a create
				if (!self) {
					ThemeCreateOrUpdateFragment.this.updateDataToReflectInitValue();
				}
				ThemeCreateOrUpdateFragment.this.mListener.onSaveCurrentTheme
						(ThemeCreateOrUpdateFragment.this.mData, self);
			}
		});
		
		final Button cancelButton = mView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(v -> ThemeCreateOrUpdateFragment.this.requireActivity().finish());
		
		// getArguments() is used here without a null check, unlike above, so this line assumes the
		// fragment was built with newInstance.
		String fistTheme = this.getArguments().getString("themeName");
		if (null != fistTheme) {
			text.setText(fistTheme);
			okButton.setEnabled(true);
			okButton.setClickable(true);
		}
		
		// Built-in themes cannot be renamed, and their font, colour and header sections are
		// hidden.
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
		
		this.mPresentationModeCheckedTextView =
				mView.findViewById(R.id.presetataion_mode_checkbox);
		// The click toggles the check state by hand, and mData follows the widget's new state.
		this.mPresentationModeCheckedTextView.setOnClickListener(view -> {
			CheckedTextView checkBox = (CheckedTextView) view;
			checkBox.toggle();
			this.mData.mIsPresentationMode = checkBox.isChecked();
		});
		//Default is no presentation mode
		this.mData.mIsPresentationMode = Boolean.FALSE;
		// If the cursor has already loaded, for example when the view is recreated on a retained
		// instance, the stored flag replaces the default.
		if (null != mCursor && isUpdate) {
			this.mData.mIsPresentationMode =
					this.mCursor.getInt(
							this.mCursor.getColumnIndexOrThrow
									("is_presentataion_mode")) > 0;
		}
		this.mPresentationModeCheckedTextView.setChecked
				(this.mData.mIsPresentationMode);

		this.setFontTypeSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setFontsColorSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setWindowColorSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setHeaderColorSettingsCallback(themeId, isUpdate, isCustomTheme);
		this.setTextSizeSettingsCallback(themeId, isUpdate, isCustomTheme);
		
		return mView;
	}

	/**
	 * Opens ThemeFontFragment with one position for each font.
	 */
	private void setFontTypeSettingsCallback(long themeId,
											 boolean isUpdate,
											 boolean isCustomTheme) {
		ImageView launchFontsImageView =
				this.mView.findViewById(R.id.launchFontsSettingsImageView);
		launchFontsImageView.setOnClickListener(v -> {
			if (ThemeCreateOrUpdateFragment.this.mListener != null) {
				// Each font uses the chosen value, else the stored one on an update, else 0
				int gurmukhiFontsPos;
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
				if (this.isAdded()) {
					FragmentTransaction transaction =
							ThemeCreateOrUpdateFragment.this.
									getParentFragmentManager().beginTransaction();
					// Added to the back stack so that Back returns to this screen. The target
					// fragment with request code 1 lets the font screen hand its result back to
					// this fragment.
					transaction.addToBackStack(null);
					themeFontFragment.setTargetFragment(ThemeCreateOrUpdateFragment.this, 1);
					transaction.replace(R.id.main_frame, themeFontFragment);
					transaction.show(themeFontFragment).commit();
				}
			}
		});
	}
}
