/*
 * Hosts a left sliding settings menu beside the main content, runs full-screen immersive mode with
 * an action bar that appears and hides on its own, and turns menu choices into saved preferences
 * followed by a delayed reload of the current shabad. onCreate chooses immersive or translucent
 * system bars, installs the menu and title fragments, configures the SlidingMenu and tints the
 * bars whenever window insets arrive. The menu open and close callbacks, plus two runnables posted
 * on a private handler, keep the action bar's visibility in step with the immersive flags: showing
 * the bar drops immersive mode and schedules a hide, and hiding restores immersive mode. The
 * settings callbacks write SharedPreferences where they have a value to save, capture the current
 * position as a SearchMeta and ask the subclass to reload. onResume runs a chained onboarding
 * guide and enables call auto-reject when permissions allow, and onPause disables it.
 */
package com.search.gurbani.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Supplier;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.showcase.GuideView;
import com.search.gurbani.showcase.ShowcaseViewKeys;
import com.search.gurbani.showcase.config.DismissType;
import com.search.gurbani.showcase.config.Gravity;
import com.search.gurbani.showcase.config.PointerType;
import com.search.gurbani.ui.fragments.SlidingMenuFragment;
import com.search.gurbani.ui.fragments.TitleFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;
import com.search.gurbani.ui.systembartint.SystemBarTintManager;
import com.search.gurbani.views.tabviewmenu.ResourcesCompat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Subclasses provide translation permission, reload, current position, showcase key and feature
 * switches through the abstract methods, and can enable or disable title, history, animation and
 * presentation features by overriding the boolean hooks.
 */
public abstract class AbstractBaseSlidingMenuFullScreenFragmentActivity extends AbstractBaseSlidingTranslatableMenuFragmentActivity
		implements SlidingMenuFragment.OnSlidingMenuFragmentListener, TitleFragment.OnExpandMenuClickListener, SlidingMenu.OnOpenListener, SlidingMenu.OnClosedListener {

	/**
	 * Passed to reloadShabad to tell it where to return after a reload; every instance built in
	 * this class has an empty onApply and returns a SearchMeta captured when the instance was
	 * constructed.
	 */
	public interface OnSearchMetaApplyListener {
		void onApply();

		SearchMeta getSearchMetaToApply();
	}

	/**
	 * Either created fresh in onCreate or recovered from the fragment manager after recreation, so
	 * it refers to the fragment actually attached to R.id.main_frame.
	 */
	protected SlidingMenuFragment mFrag;
	protected TitleFragment mTitleFrag = null;
	/**
	 * Decided once in onCreate; every later change to system UI flags (focus, menu open/close,
	 * action bar runnables) checks it first.
	 */
	private boolean isFullScreenImmersiveMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before the content is set, so this runs before
		// super.onCreate; the field initializer below has already run at construction, so this
		// assignment is not overwritten.
		mHasActionBarOverlay = supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);;

		final GurbaniSearchApplication app = (GurbaniSearchApplication) getApplication();
		// Immersive mode is used when either the app-wide setting or a subclass presentation mode
		// asks for it.
		isFullScreenImmersiveMode = app.isFullScreenEnabled() || isPresentationModeEnabled();

		final boolean isTranslucentSystemBarEnabled;
		// Translucent bars are only tried outside immersive mode; the result is captured by the
		// insets listener further down to decide whether to paint the action bar gradient.
		if(isFullScreenImmersiveMode) {
			startFullScreenImmersiveMode();
			isTranslucentSystemBarEnabled = false;
		} else {
			isTranslucentSystemBarEnabled = setTranslucentNavAndStatusBar();
		}

		// Sets the view that sits behind the content and is revealed when the menu slides open;
		// the menu fragment is placed into R.id.main_frame below.
		setBehindContentView(R.layout.simple_frame_layout);

		// Only a fresh start builds a new fragment; after recreation the fragment manager has
		// restored the old one, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			final FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			// Each argument comes from translation availability or a subclass hook, so the menu
			// only offers controls this screen supports.
			mFrag = SlidingMenuFragment.newInstance(
					isTransAvailable(Translation.ENGLISH),
					isTransAvailable(Translation.ENGLISH_TRANSLITERATION),
					isTransAvailable(Translation.PUNJABI_TRANSLATION),
					isTransAvailable(Translation.PUNJABI_TEEKA),
					isTransAvailable(Translation.FARIDKOT_TEEKA),
					isTransAvailable(Translation.HINDI_TRANSLATION),
					isTransAvailable(Translation.HINDI_TEEKA),
					isLanguageSelectionEnabled(),
					isSettingsEnabled(), isLarivaarTextSelectionEnabled(),
					isCurlViewEnabled(),
					isVishraamsEnabled(),
					app.isTitleBarInLandscapeEnabled(),
					isTitleBarControlEnabled()
			);
			t.replace(R.id.main_frame, mFrag);
			t.commit();
		} else {
			mFrag = (SlidingMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		}

		// customize the SlidingMenu
		setSlidingActionBarEnabled(true);

		// Maps percentOpen 0..1 onto a scale of 0.75..1.0 around the canvas centre: closed gives
		// 0.75, half open gives 0.875, fully open gives 1.0, so the menu seems to grow as it
		// slides in.
		SlidingMenu.CanvasTransformer mTransformer = (canvas, percentOpen) -> {
			final float scale = (float) (percentOpen*0.25 + 0.75);
			canvas.scale(scale, scale, canvas.getWidth()/2f, canvas.getHeight()/2f);
		};
		final SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// With margin touch mode, a drag opens the menu only if it starts within the touch margin
		// set just below.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		sm.setOnOpenListener(this);
		sm.setOnClosedListener(this);
		sm.setBehindCanvasTransformer(mTransformer);
		// 24dp converted to pixels for the current screen, for example 72 pixels at a density of
		// 3.
		sm.setTouchMarginThreshold((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));
		sm.setExclusionHandleAttributes(R.drawable.sliding_handle_indicator, 200);

		// Calls the overload defined below, which inflates the content layout and installs or
		// removes the title fragment.
		setContentView(savedInstanceState);

        ActionBar ab = this.getSupportActionBar();

		// Lets the home icon act as a button; onOptionsItemSelected turns its clicks into a menu
		// toggle.
		ab.setHomeButtonEnabled(true);

		// With the title bar disabled the bar stays hidden; with an overlay it starts visible and
		// mHideActionBarRunnable hides it after the zoom-controls timeout.
		if(!app.isShowTitleBarEnabled()) {
			ab.hide();
		} else if(mHasActionBarOverlay) {
			mPrivateHandler.postDelayed(mHideActionBarRunnable, ViewConfiguration.getZoomControlsTimeout());
		}

		// Runs on every insets dispatch and builds a new tint manager each time, so tint colors
		// follow the current theme and insets.
		ViewCompat.setOnApplyWindowInsetsListener(sm, (v, insets) -> {
			AbstractBaseSlidingMenuFullScreenFragmentActivity activity = AbstractBaseSlidingMenuFullScreenFragmentActivity.this;

			sm.setSelectedView(v);
			sm.setSelectorEnabled(true);

			SystemBarTintManager tintManager = new SystemBarTintManager(activity, insets);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setNavigationBarTintColor(app.getAppearanceTheme().getIntNavBarTintColor());
			tintManager.setStatusBarTintColor(app.getAppearanceTheme().getIntStatusBarTintColor());

			// The gradient is painted only when translucent bars were enabled in onCreate and
			// status bar tinting took effect.
			if(isTranslucentSystemBarEnabled && tintManager.isStatusBarTintEnabled()) {
				Theme theme = app.getAppearanceTheme();
				// derive a second color from the status bar tint to create a gradient effect
				int topColor = ColorUtils.setAlphaComponent(theme.getIntStatusBarTintColor(), 255);
				// Contrast ratios are at least 1.0 and equal 1.0 only for equal luminance, so the
				// tint is darkened by half unless it matches the background's luminance, in which
				// case it is lightened.
				double diff = ColorUtils.calculateContrast(topColor, ColorUtils.setAlphaComponent(theme.getIntBackgroundColor(), 255));
				int bottomColor;
				if(diff > 1.0) {
					bottomColor = ColorUtils.setAlphaComponent(com.search.gurbani.util.ColorUtils.darkenColor(topColor, 0.5f), 255);
				} else {
					bottomColor = ColorUtils.setAlphaComponent(com.search.gurbani.util.ColorUtils.lightenColor(topColor, 0.5f), 255);
				}

				int[] colors = {topColor, bottomColor};
				// With BOTTOM_TOP the first color is drawn at the bottom edge and the second at
				// the top, so the opaque tint fades into the derived shade upward.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				gd.setCornerRadius(0f);
				ab.setBackgroundDrawable(gd);
			}

			// let the view apply the insets itself
			return ViewCompat.onApplyWindowInsets(v, insets);
		});

		// Auto-reject needs runtime permissions only from Marshmallow on, so the request runs only
		// there and only when the subclass supports it and the helper setting is on; the outcome
		// lands in mIsAllPermissionsGranted, which onResume reads.
		if(BackwardsCompatibility.isMarshMellowOrLater() && isAutoRejectSupported() && TelephonyHelper.isAutoAirPlaneModeEnabled()) {
			Dexter.withContext(this)
					.withPermissions(
							Manifest.permission.CALL_PHONE,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.READ_CALL_LOG,
							Manifest.permission.WRITE_CALL_LOG)
					.withListener(mMultiplePermissionsListener)
					.onSameThread()
					.withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
					.check();
		}
	}

	/**
	 * Sets the window full-screen; on versions where the immersive flags are unavailable (flags is
	 * -1) only the window flags apply and no system UI flags are set.
	 */
	private void startFullScreenImmersiveMode() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		final int flags = getImmersiveModeFullScreenSysUIFlags();
		// -1 is the marker both flag helpers return when the platform level is too low.
		if(-1 != flags) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			getWindow().setAttributes(attrs);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			);

			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	@SuppressLint("InlinedApi")
	private int getNonImmersiveModeWithFullScreenSysUIFlags() {
		return BackwardsCompatibility.isJellybeanOrLater() ?
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : -1;
	}

	@SuppressLint("InlinedApi")
	private int getImmersiveModeFullScreenSysUIFlags() {
		return BackwardsCompatibility.isKitKatOrLater() ?
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(!isFullScreenImmersiveMode) {
			return;
		}

		if(hasFocus) {
			setImmersiveFullScreen(getWindow().getDecorView(), true);
		}
	}

	/**
	 * Does nothing before KitKat or with a null view; false swaps to the layout-only flags so the
	 * bars become visible while the layout stays full-screen.
	 */
	protected void setImmersiveFullScreen(View rootView, boolean isFullScreen) {
		if(BackwardsCompatibility.isKitKatOrLater() && (null != rootView)) {
			int nonImmersiveModeFlags = getNonImmersiveModeWithFullScreenSysUIFlags();
			rootView.setSystemUiVisibility(isFullScreen ?
					getImmersiveModeFullScreenSysUIFlags() : nonImmersiveModeFlags
			);
		}
	}

	@Override
	protected int getContentLayoutResourceId() {
		return R.layout.content_with_non_overlapping_title_layout;
	}

	/**
	 * Inflates the content layout and then either installs the title fragment in
	 * R.id.title_main_frame or removes that container when the subclass disables the title.
	 */
	protected void setContentView(Bundle savedInstanceState) {
		super.setContentView(getContentLayoutResourceId());

        boolean hasOverlay = mHasActionBarOverlay;
		FrameLayout relativeLayout = findViewById(R.id.title_main_frame);
		if(isTitleEnabled()) {
			// Same rule as the menu fragment: a new fragment only on a fresh start, otherwise the
			// restored one is looked up.
			if (savedInstanceState == null) {
				final FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
				mTitleFrag = TitleFragment.newInstance(hasOverlay, isTitleHistoryButtonEnabled(), isWaheguruAnimationButtonEnabled());
				t.replace(R.id.title_main_frame, mTitleFrag);
				t.commit();
			} else {
				mTitleFrag = (TitleFragment) this.getSupportFragmentManager().findFragmentById(R.id.title_main_frame);
			}
		} else {
			// cleanup
			if(null != relativeLayout) {
				// Hidden first, then detached from its parent so it takes no layout space; if the
				// parent is not a ViewGroup it stays only hidden.
				relativeLayout.setVisibility(View.GONE);
				ViewParent parentLayout = relativeLayout.getParent();
				if(parentLayout instanceof ViewGroup) {
					ViewGroup parentRL = (ViewGroup) parentLayout;
					parentRL.removeView(relativeLayout);
				}
			}
		}
	}

	protected boolean isTitleEnabled() {
		return true;
	}

	protected boolean isTitleHistoryButtonEnabled() {
		return false;
	}

	protected boolean isWaheguruAnimationButtonEnabled() {
		return false;
	}

	public SlidingMenuFragment getSlidingMenuFragment() {
		return mFrag;
	}

	public TitleFragment getTitleFragment() {
		return mTitleFrag;
	}

	/**
	 * Receives messages relayed by MyHandler; only what == 5 is handled and every other code is
	 * ignored.
	 */
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			// request to show the "media not mounted" alert
			case 5:
				showAlert(this.getResources().getString(R.string.alert_message_media_not_mounted));
				break;
			default:
		}
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch, and its OK button finishes the
	 * activity, so dismissing the alert always closes this screen.
	 */
	public void showAlert(String message) {
		androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
		alertDialog.setTitle(this.getResources().getString(R.string.alert_title_incorrect_input));
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.button_ok), (dialog, which) -> AbstractBaseSlidingMenuFullScreenFragmentActivity.this.finish());
		alertDialog.show();
	}

	/**
	 * Field initializers run at construction, before onCreate assigns the real value.
	 */
	private boolean mHasActionBarOverlay = false;
	/**
	 * Posted with a delay on mPrivateHandler; when the title bar setting is on it first restores
	 * immersive flags, if in use, and then hides the bar, undoing mShowActionBarRunnable.
	 */
	protected final Runnable mHideActionBarRunnable = new Runnable() {
		@Override
		public void run() {
			final GurbaniSearchApplication app = (GurbaniSearchApplication) AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getApplication();
			if(app.isShowTitleBarEnabled()) {
				if(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.isFullScreenImmersiveMode) {
					final View decorView = AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getWindow().getDecorView();
					AbstractBaseSlidingMenuFullScreenFragmentActivity.this.setImmersiveFullScreen(decorView, true);
				}

				AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getSupportActionBar().hide();;
			}
		}
	};

	@Override
	public void onExpandMenu() {
		// A factor of 1.5 keeps the bar up longer after an explicit expand; posting at the front
		// of the queue lets it run before other pending messages.
		mDelayFactor = 1.5f;
		mPrivateHandler.postAtFrontOfQueue(mShowActionBarRunnable);
	}

	/**
	 * Multiplier for the hide delay in mShowActionBarRunnable; reset to 1.0 after every run so
	 * only the next show after onExpandMenu is lengthened.
	 */
	public float mDelayFactor = 1.0f;
	/**
	 * Shows the bar and drops immersive flags, then schedules one hide: for example a timeout of
	 * 3000 ms with a factor of 1.5 gives 4500 ms.
	 */
	protected final Runnable mShowActionBarRunnable = new Runnable() {
		@Override
		public void run() {
			final GurbaniSearchApplication app = (GurbaniSearchApplication) AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getApplication();
			if(app.isShowTitleBarEnabled()) {
				if(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.isFullScreenImmersiveMode) {
					final View decorView = AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getWindow().getDecorView();
					AbstractBaseSlidingMenuFullScreenFragmentActivity.this.setImmersiveFullScreen(decorView, false);
				}

                AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getSupportActionBar().show();;

                // Hide the action bar again after a delay
                mPrivateHandler.removeCallbacks(mHideActionBarRunnable);
				// Removing the earlier pending hide first leaves at most one scheduled hide, so
				// repeated shows extend the visible time instead of hiding early.
				mPrivateHandler.postDelayed(mHideActionBarRunnable, (long) (mDelayFactor * ViewConfiguration.getZoomControlsTimeout()));
			}

			// Reset even when the title bar is disabled and nothing was shown.
			mDelayFactor = 1.0f;
		}
	};

	/**
	 * Holds the activity weakly so delayed messages do not keep a destroyed activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<AbstractBaseSlidingMenuFullScreenFragmentActivity> mActivity;

		private MyHandler(AbstractBaseSlidingMenuFullScreenFragmentActivity activity) {
			// Bound to the looper of the constructing thread; requireNonNull throws if that thread
			// has none, and since it is a field initializer this is the thread creating the
			// activity.
			super(Objects.requireNonNull(Looper.myLooper()), null);
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AbstractBaseSlidingMenuFullScreenFragmentActivity activity = mActivity.get();
			if(activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Both action bar runnables are posted and removed through this handler, so removeCallbacks on
	 * it cancels pending hides.
	 */
	protected final Handler mPrivateHandler = new MyHandler(this);

	/**
	 * Toggles, so the same request opens a closed menu and closes an open one.
	 */
	@Override
	public void onOpenContextualMenu() {
		getSlidingMenu().toggle();
	}

	@Override
	public void onOpen() {
		// Since we need to show Title Bar, disable full Screen mode.
		if(this.isFullScreenImmersiveMode) {
			// show the status bar
			final View decorView = getWindow().getDecorView();
			setImmersiveFullScreen(decorView, false);
		}

		final ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		// Refreshed on every open so the label shows the current info text.
		this.getSlidingMenuFragment().setInfoLabel(this.getInfoText());

		// Keep the action bar visible while the menu is open
		mPrivateHandler.removeCallbacks(mHideActionBarRunnable);
	}

	@Override
	public void onClosed() {
		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();
		final ActionBar actionBar = this.getSupportActionBar();
		if(mHasActionBarOverlay || !app.isShowTitleBarEnabled()) {
			actionBar.hide();
		}
		actionBar.setDisplayHomeAsUpEnabled(false);

		if(this.isFullScreenImmersiveMode) {
			// hide the status bar.
			final View decorView = getWindow().getDecorView();
			setImmersiveFullScreen(decorView, true);
		}
	}

	/**
	 * Writes all given preferences in one asynchronous apply, then reloads the shabad after 500
	 * ms, returning to the position captured when the listener was constructed.
	 */
	protected void onTranslationCheckedChanged(Map<String, Boolean> prefsToSave) {
		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();
		SharedPreferences.Editor ed = app.getSharedPreferences().edit();
		for(Map.Entry<String, Boolean> entry : prefsToSave.entrySet()) {
			ed.putBoolean(entry.getKey(), entry.getValue());
		}
		ed.apply();

		final OnSearchMetaApplyListener onSearchMetaApplyListener = new OnSearchMetaApplyListener() {
			// Initialized when the anonymous object is constructed, before the drawing cache is
			// invalidated and the reload starts, so the reload returns to where the reader was.
			final SearchMeta sMeta = getSearchMetaForCurrentPosition(null);

			@Override
			public void onApply() {
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return sMeta;
			}
		};

		invalidateDrawingCache();
		AbstractBaseSlidingMenuFullScreenFragmentActivity.this.reloadShabad(onSearchMetaApplyListener, 500);
	}

	@Override
	public void onEngTransliterationCheckedChanged(boolean isChecked) {
		final TranslatableContentHandler contentHandler = this.getTranslatableContentHandler();
		if(null == contentHandler) {
			throw new RuntimeException("Method not supported");
		}

		this.getTranslationContext().onChanged(Translation.ENGLISH_TRANSLITERATION, isChecked);

		final Map<String, Boolean> prefsToSave = new LinkedHashMap<>();
		prefsToSave.put(contentHandler.getKey(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getResources(), Translation.ENGLISH_TRANSLITERATION), isChecked);
		onTranslationCheckedChanged(prefsToSave);
	}

	@Override
	public Set<Translation> onTranslationStateChanged(Map<Translation, Boolean> translationState) {
		final TranslatableContentHandler contentHandler = this.getTranslatableContentHandler();
		if(null == contentHandler) {
			throw new RuntimeException("Method not supported");
		}

		/*
		 * Save the state
		 */
		boolean isPunjabiTranslation = false;
		final Set<Translation> transliterationSet = new HashSet<>();
		if(translationState.size() > 0) {
			final Map<String, Boolean> prefsToSave = new LinkedHashMap<>();
			for (final Map.Entry<Translation, Boolean> mapEntry : translationState.entrySet()) {
				if(mapEntry.getKey().equals(Translation.PUNJABI_TRANSLATION)
						&& isTransAvailable(Translation.PUNJABI_TRANSLATION)
						&& !isTranslationPermitted(Translation.PUNJABI_TRANSLATION)) {
                    /*
                    If punjabi translation is not permitted, ie. if the user has not subscribed to it,
                    then its state change is skipped and a subscription prompt is shown.
                    */
					isPunjabiTranslation = true;
					continue;
				}

				this.getTranslationContext().onChanged(mapEntry.getKey(), mapEntry.getValue());
				prefsToSave.put(contentHandler.getKey(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getResources(), mapEntry.getKey()), mapEntry.getValue());

				// get the selected translations, so that they can be shown.
				transliterationSet.add(mapEntry.getKey());
			}

			// Skips the save and reload when every entry was blocked, for example a map holding
			// only the blocked Punjabi entry.
			if(prefsToSave.size() > 0) {
				onTranslationCheckedChanged(prefsToSave);
			}

			if(isPunjabiTranslation) {
				Intent i = new Intent(AbstractBaseSlidingMenuFullScreenFragmentActivity.this, BuySubscriptionActivity.class);
				Bundle b = new Bundle();
				b.putString("subscription_message", "Please buy an appropriate subscription to get access to punjabi translation of Sri Dasam Granth. Subscription will enable the following features:-");
				i.putExtras(b);
				startActivity(i);
			}
		}

		return transliterationSet;
	}

	protected abstract boolean isTranslationPermitted(Translation trans);

	@Override
	public void onLangCheckedChanged(RadioGroup group, int checkedId) {
		final OnSearchMetaApplyListener onSearchMetaApplyListener = new OnSearchMetaApplyListener() {
			final SearchMeta sMeta = getSearchMetaForCurrentPosition(null);

			@Override
			public void onApply() {
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return sMeta;
			}
		};

		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();
		final SharedPreferences.Editor ed = app.getSharedPreferences().edit();
		final String key = getResources().getString(R.string.key_settings_shabad_language);
		final String defVal = getResources().getString(R.string.default_value_settings_shabad_language);

		final String newvalue;
		if(R.id.language_rgroup_gurmukhi_view == checkedId) {
			newvalue = getResources().getString(R.string.value_enable_gurmukhi);
		} else if(R.id.language_rgroup_hindi_view == checkedId) {
			newvalue = getResources().getString(R.string.value_enable_hindi);
		} else {
			newvalue = getResources().getString(R.string.value_enable_both);
		}

		ed.putString(key, newvalue);
		ed.apply();

		invalidateDrawingCache();
		AbstractBaseSlidingMenuFullScreenFragmentActivity.this.reloadShabad(onSearchMetaApplyListener, 500);
	}

	@Override
	public void onLarrivarTextCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();
		final SharedPreferences sharedPrefs = app.getSharedPreferences();

		final OnSearchMetaApplyListener onSearchMetaApplyListener = new OnSearchMetaApplyListener() {
			final SearchMeta sMeta = getSearchMetaForCurrentPosition(null);

			@Override
			public void onApply() {
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return sMeta;
			}
		};

		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean(this.getResources().getString(R.string.key_settings_larivaar_text), isChecked);
		ed.apply();

		invalidateDrawingCache();
		AbstractBaseSlidingMenuFullScreenFragmentActivity.this.reloadShabad(onSearchMetaApplyListener, 200);
	}

	@Override
	public void onAssistModeChanged() {
		final OnSearchMetaApplyListener onSearchMetaApplyListener = new OnSearchMetaApplyListener() {
			final SearchMeta sMeta = getSearchMetaForCurrentPosition(null);

			@Override
			public void onApply() {
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return sMeta;
			}
		};

		AbstractBaseSlidingMenuFullScreenFragmentActivity.this.reloadShabad(onSearchMetaApplyListener, 200);
	}

	@Override
	public void onGranthViewBorderCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final OnSearchMetaApplyListener onSearchMetaApplyListener = new OnSearchMetaApplyListener() {
			final SearchMeta sMeta = getSearchMetaForCurrentPosition(null);

			@Override
			public void onApply() {
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return sMeta;
			}
		};

		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();

		invalidateDrawingCache();
		final SharedPreferences.Editor ed = app.getSharedPreferences().edit();
		ed.putBoolean(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getResources().getString(R.string.key_settings_shabad_granth_view_border), isChecked);
		ed.apply();

		requestGranthViewContentLayout(isChecked);
		AbstractBaseSlidingMenuFullScreenFragmentActivity.this.reloadShabad(onSearchMetaApplyListener, 500);
	}

	@Override
	public void onVishraamsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final OnSearchMetaApplyListener onSearchMetaApplyListener = new OnSearchMetaApplyListener() {
			final SearchMeta sMeta = getSearchMetaForCurrentPosition(null);

			@Override
			public void onApply() {
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return sMeta;
			}
		};

		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();

		AbstractBaseSlidingMenuFullScreenFragmentActivity.this.invalidateDrawingCache();
		final SharedPreferences.Editor ed = app.getSharedPreferences().edit();
		ed.putBoolean(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getResources().getString(R.string.key_settings_bani_vishraams), isChecked);
		ed.apply();
		reloadShabad(onSearchMetaApplyListener, 500);
	}

	@Override
	public void onTitleInLandscapeEnabled(CompoundButton buttonView, boolean isChecked) {
		final GurbaniSearchApplication app = (GurbaniSearchApplication) this.getApplication();

		final SharedPreferences.Editor ed = app.getSharedPreferences().edit();
		ed.putBoolean(AbstractBaseSlidingMenuFullScreenFragmentActivity.this.getResources().getString(R.string.key_settings_enable_titlebar_in_landscape), isChecked);
		ed.apply();

		setTitleFragVisibility(this.getTitleFragment(), isChecked);
	}

	/**
	 * Hides the title view only in landscape with the option off; in portrait, or with the option
	 * on, it is made visible. A null fragment or a fragment without a view leaves everything
	 * unchanged.
	 */
	protected void setTitleFragVisibility(TitleFragment titleFragment, boolean isChecked) {
		View fragView = null;
		if(titleFragment != null) {
			fragView = titleFragment.getView();
		}

		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isChecked) {
			if(fragView != null) {
				fragView.setVisibility(View.GONE);
			}
		} else {
			if (fragView != null) {
				fragView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected abstract boolean isVishraamsEnabled();

	protected abstract boolean isCurlViewEnabled();

	protected boolean isTitleBarControlEnabled() {
		return false;
	}

	@Override
	protected abstract TranslatableContentHandler getTranslatableContentHandler();

	protected abstract void requestGranthViewContentLayout(boolean enableBorder);
	protected abstract void reloadShabad(OnSearchMetaApplyListener onSearchMetaApplyListener, long delayToReloadInMilliSec);
	protected abstract SearchMeta getSearchMetaForCurrentPosition(Line line);
	protected abstract boolean isAutoRejectSupported();

	/**
	 * Subclasses return true to force immersive mode even when the app-wide full-screen setting is
	 * off.
	 */
	protected boolean isPresentationModeEnabled() {
		return false;
	}

	/**
	 * Depth-first: children are visited before their parent is emptied, and each background
	 * drawable loses its callback to the view. AdapterView is excluded because it rejects
	 * removeAllViews, while its children are left alone.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				toggle();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		final TitleFragment titleFragment = getTitleFragment();

		if(titleFragment != null && titleFragment.getExpandMenu() != null) {
            /*Simulate a view to show*/
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			int margin = ((Float) (12 * getResources().getDisplayMetrics().density)).intValue();
			layoutParams.setMargins(margin, margin, margin, margin);

			final AbstractBaseSlidingMenuFullScreenFragmentActivity activity = this;
			GuideView.Builder builder = new GuideView.Builder(this)
					.setTitle("Overflow Menu!")
					.setContentText("Click vertical bar to open Overflow Menu.")
					.setGravity(Gravity.center)
					.setDismissType(DismissType.anywhere)
					.setPointerType(PointerType.arrow)
					.singleShot(getShowcaseViewKey())
					.setStyle(R.style.GridViewTheme)
					.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getExpandMenu(), ShowcaseViewKeys.ShowcaseType.OVER_FLOW_MENU.ordinal()),
							new GuideView.RectTargetGuideRenderer());

			// Each dismissal reports the ordinal of the target just shown, and the same builder is
			// retargeted and shown again: overflow menu, animation, history push, search, history
			// pop, scroll to anchor, contextual settings, left-edge drag, and finally hide.
			builder.setGuideListener(which -> {
				if(which == ShowcaseViewKeys.ShowcaseType.OVER_FLOW_MENU.ordinal()) {
					builder.setTitle("WaheGuru Animation!")
							.setContentText("Click here to start Animation of WaheGuru Naam!.");
					builder.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getWaheguruAnimationView(),
									ShowcaseViewKeys.ShowcaseType.WAHEGURU_ANIMATION.ordinal()),
							new GuideView.RectTargetGuideRenderer())
							.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.WAHEGURU_ANIMATION.ordinal()) {
					builder.setTitle("Past Search Redo Stack!")
							.setContentText("Click here to last search in forward direction in redo stack.");
					builder.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getHistoryPushView(),
									ShowcaseViewKeys.ShowcaseType.HISTORY_PUSH_SEARCH.ordinal()),
							new GuideView.RectTargetGuideRenderer())
							.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.HISTORY_PUSH_SEARCH.ordinal()) {
					builder.setTitle("In Context Search!")
							.setContentText("Click here to perform search.");
					builder.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getSearchView(),
									ShowcaseViewKeys.ShowcaseType.SEARCH.ordinal()),
							new GuideView.RectTargetGuideRenderer())
							.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.SEARCH.ordinal()) {
					builder.setTitle("Past Search Undo Stack!")
							.setContentText("Click here to last search in reverse direction in undo stack.");
					builder.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getHistoryPopView(),
									ShowcaseViewKeys.ShowcaseType.HISTORY_POP_SEARCH.ordinal()),
							new GuideView.RectTargetGuideRenderer())
							.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.HISTORY_POP_SEARCH.ordinal()) {
					builder.setTitle("Toggle to Current Position and Anchor")
							.setContentText("Click to toggle scrolled position between anchor line to current line.");
					builder.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getScrollToAnchorView(),
									ShowcaseViewKeys.ShowcaseType.SCROLL_TO_ANCHOR.ordinal()),
							new GuideView.RectTargetGuideRenderer())
							.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.SCROLL_TO_ANCHOR.ordinal()) {
					builder.setTitle("Contextual Settings!")
							.setContentText("Click horizontal bars to open Contextual Settings.");
					builder.setTargetView(new GuideView.ViewTarget(() -> titleFragment.getContextualView(),
									ShowcaseViewKeys.ShowcaseType.CONTEXTUAL_SETTINGS.ordinal()),
							new GuideView.RectTargetGuideRenderer())
							.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.CONTEXTUAL_SETTINGS.ordinal()) {
					builder.setTitle("Contextual Settings!")
							.setContentText("Drag from left edge to right to open Contextual Settings viz translations, vishraams etc.");

					// The last visible step points at the screen edge instead of a view, with a
					// hand image showing the drag gesture.
					Drawable drawable = ResourcesCompat.getDrawable(activity, R.drawable.hand);
					// target a rect centered vertically on the left edge, where the drag starts
					final float height = activity.getResources().getDisplayMetrics().heightPixels / 2.0f;
					final float rectX = activity.getResources().getDimension(R.dimen.showcase_rect_x);
					final float rectY = activity.getResources().getDimension(R.dimen.showcase_rect_y);
					// The rect is centred on x = 0 and on half the screen height: with 1920 pixels
					// and a rectY of 50 it spans y 910 to 1010, and x from -rectX to rectX.
					builder.setTargetView(new GuideView.ViewTarget(v -> new RectF(0f - rectX, height - rectY, 0f + rectX, height + rectY),
									ShowcaseViewKeys.ShowcaseType.HIDE.ordinal()).setDrawable(drawable),
							new GuideView.RectTargetGuideRenderer());
					builder.build().show();
				} else if(which == ShowcaseViewKeys.ShowcaseType.HIDE.ordinal()) {
					// last step: clear the target and hide the guide.
					builder.setTargetView(new GuideView.ViewTarget((Supplier) null, -1), null);
					// The HIDE step clears the target and hides the guide, which ends the chain.
					builder.build().hide();
				}
			});
			builder.build().show();
		}

		// On Lollipop MR1 or lower permissions are granted at install time, so auto-reject is
		// enabled there without the runtime result; on later versions it waits for every
		// permission to be granted.
		if(isAutoRejectSupported()) {
			if(BackwardsCompatibility.isLollipopMR1OrLesser() || mIsAllPermissionsGranted) {
				TelephonyHelper helper = new TelephonyHelper(getApplicationContext());
				helper.enableAutoRejectCall();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(isAutoRejectSupported()) {
			TelephonyHelper helper = new TelephonyHelper(getApplicationContext());
			helper.disableAutoRejectCall();
		}
	}

	protected abstract long getShowcaseViewKey();

	/**
	 * Default title-bar callbacks do nothing, and those returning a boolean return false;
	 * subclasses override the ones their title fragment uses.
	 */
	@Override
	public boolean onHistoryPopClicked(ImageView view, ImageView otherView) {
		return false;
	}

	@Override
	public boolean onHistoryPushClicked(ImageView view, ImageView otherView) {
		return false;
	}

	@Override
	public void onLeftIconClicked(ImageView view) {
	}

	@Override
	public boolean onLeftIconLongClicked(ImageView view) {
		return false;
	}

	@Override
	public void onSearchSelected(ImageView view) {
	}

	@Override
	public void onShowWaheguruAnimationClicked(TitleFragment titleFragment, ImageView view) {
	}

	/**
	 * Written only by the Dexter listener below; stays false until a check reports every
	 * permission granted.
	 */
	private boolean mIsAllPermissionsGranted = false;
	/**
	 * Records whether every requested phone permission was granted and otherwise explains why they
	 * are needed in a non-cancelable dialog.
	 */
	private final MultiplePermissionsListener mMultiplePermissionsListener = new MultiplePermissionsListener() {
		@Override
		public void onPermissionsChecked(MultiplePermissionsReport report) {
			final Activity activity = AbstractBaseSlidingMenuFullScreenFragmentActivity.this;
			if (report.areAllPermissionsGranted()) {
				mIsAllPermissionsGranted = true;
			} else {
				mIsAllPermissionsGranted = false;

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
						.setTitle("PHONE STATE Permissions")
						.setMessage("READ_PHONE_STATE, CALL_PHONE, READ_CALL_LOG, WRITE_CALL_LOG permissions are required for 'Auto Reject Call' functionality to work.")
						.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
						.setIcon(R.drawable.app_icon)
						.setCancelable(false);

				// When a permission is permanently denied the request cannot be shown again, so
				// the message changes and OK opens this app's details page in system settings;
				// otherwise OK only dismisses.
				if(report.isAnyPermissionPermanentlyDenied()) {
					dialogBuilder.setMessage("Please enable 'Phone permission group' from device settings, else the functionality won't work.");
					dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The package URI tells the settings screen which app to open.
						intent.setData(Uri.parse("package:" + activity.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						activity.startActivity(intent);
						dialog.dismiss();
					});
				}

				dialogBuilder.show();
			}
		}

		@Override
		public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
			// Continues straight to the system prompt without showing a custom rationale first.
			token.continuePermissionRequest();
		}
	};
}
