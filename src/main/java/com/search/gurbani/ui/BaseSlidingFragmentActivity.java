package com.search.gurbani.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.search.gurbani.compatibility.BackwardsCompatibility;

/**
 * A screen with a SlidingMenu: the view set with setBehindContentView is the menu behind the
 * content, and the menu is put around the window (or only the content) once onCreate is done.
 */
public abstract class BaseSlidingFragmentActivity extends BaseAppCompatActivity {
	/**
	 * Key in the saved state; changing it loses the open menu on the first restore after the
	 * change.
	 */
	private static final String KEY_MENU_OPEN = "SlidingActivityHelper.open";

	private SlidingMenu mSlidingMenu;
	private View mViewBehind;
	private boolean mSlidingActionBarEnabled = true;
	private boolean mOnPostCreateCalled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so subclasses must call super.onCreate before setBehindContentView or
		// findViewById, which use it.
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Fails the screen at creation rather than attaching a menu with no content.
		if (mViewBehind == null) {
			throw new IllegalStateException("setBehindContentView must be called in onCreate in addition to setContentView.");
		}
		// Set before attaching, so any later setSlidingActionBarEnabled call throws.
		mOnPostCreateCalled = true;
		// SLIDING_WINDOW moves the whole window including the action bar; SLIDING_CONTENT leaves
		// the action bar fixed.
		mSlidingMenu.attachToActivity(this, mSlidingActionBarEnabled ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);

		// a menu that was open before a restart is opened again
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_OPEN)) {
			// Opened without animation, so the restored screen appears with the menu already open.
			mSlidingMenu.showMenu(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_MENU_OPEN, mSlidingMenu.isMenuShowing());
	}

	public void setBehindContentView(int layoutResID) {
		// Inflated without a parent, so the root's layout_ attributes are not applied.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		mViewBehind = view;
		mSlidingMenu.setMenu(mViewBehind);
	}

	/**
	 * Also finds the views of the menu, which is part of the window only from onPostCreate on
	 * (fragments put into it in onCreate need it earlier).
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		// mSlidingMenu is still null if this is called before onCreate; then only the window is
		// searched.
		if (view == null && mSlidingMenu != null) {
			view = mSlidingMenu.findViewById(id);
		}
		return view;
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * With true (the default) the action bar slides with the content; it must be called before
	 * onPostCreate.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		// The menu mode is fixed once attachToActivity has run in onPostCreate.
		if (mOnPostCreateCalled) {
			throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
		}
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	/**
	 * Makes the status and navigation bars translucent where the platform has it (KitKat on), and
	 * tells whether it did.
	 */
	protected boolean setTranslucentNavAndStatusBar() {
		if (!BackwardsCompatibility.isKitKatOrLater()) {
			return false;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		return true;
	}

	/**
	 * Sets the layer type of the content (the part above the menu).
	 */
	protected void setLayerTypeForContent(int layerType) {
		final View content = mSlidingMenu.getContent();
		// The content is null until the menu is attached, and then the call does nothing.
		if (content != null) {
			content.setLayerType(layerType, null);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open menu first
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
