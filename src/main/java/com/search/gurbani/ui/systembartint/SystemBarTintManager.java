package com.search.gurbani.ui.systembartint;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Colours the area behind translucent system bars: a view the height of the status bar (and one
 * the size of the navigation bar), taken from the window insets, is put on the window's decor view
 * and given the tint colour. Tinting is only possible for a bar that the window made translucent.
 */
public class SystemBarTintManager {
	private final boolean mStatusBarAvailable;
	private final boolean mNavBarAvailable;
	private final View mStatusBarTintView;
	private final View mNavBarTintView;
	private boolean mStatusBarTintEnabled;
	private boolean mNavBarTintEnabled;

	public SystemBarTintManager(Activity activity, WindowInsetsCompat insets) {
		final Window win = activity.getWindow();
		final ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
		final int flags = win.getAttributes().flags;
		// A bar can be tinted only if its translucent flag is set; otherwise its tint view is
		// never created and stays null.
		mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		mNavBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;

		final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

		mStatusBarTintView = setupTintView(activity, decorViewGroup, "system_bar_tint_status", mStatusBarAvailable,
				ViewGroup.LayoutParams.MATCH_PARENT, bars.top, Gravity.TOP);
		// The navigation bar counts as at the bottom if the bottom inset is non-zero, or if there
		// is no side inset either. For example, bottom 0 and right 48 gives a 48 px wide,
		// full-height view at the right.
		final boolean navAtBottom = bars.bottom > 0 || (bars.left == 0 && bars.right == 0);
		mNavBarTintView = setupTintView(activity, decorViewGroup, "system_bar_tint_navigation", mNavBarAvailable,
				navAtBottom ? ViewGroup.LayoutParams.MATCH_PARENT : Math.max(bars.left, bars.right),
				navAtBottom ? bars.bottom : ViewGroup.LayoutParams.MATCH_PARENT,
				navAtBottom ? Gravity.BOTTOM : (bars.left > 0 ? Gravity.LEFT : Gravity.RIGHT));
	}

	/** A later manager on the same window takes over the views of an earlier one. */
	private static View setupTintView(Activity activity, ViewGroup decor, String tag, boolean available,
									  int width, int height, int gravity) {
		if (!available) {
			return null;
		}
		// Found by tag, so a second manager on the same window reuses the view instead of adding
		// another.
		View view = decor.findViewWithTag(tag);
		if (view == null) {
			view = new View(activity);
			view.setTag(tag);
			// Hidden until the matching set...TintEnabled(true) call.
			view.setVisibility(View.GONE);
			decor.addView(view);
		}
		// FrameLayout parameters, since the decor view is a FrameLayout.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = gravity;
		view.setLayoutParams(params);
		return view;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// Enabling is ignored for a bar the window does not draw behind.
		mStatusBarTintEnabled = enabled && mStatusBarAvailable;
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(mStatusBarTintEnabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintEnabled = enabled && mNavBarAvailable;
		if (mNavBarTintView != null) {
			mNavBarTintView.setVisibility(mNavBarTintEnabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintColor(int color) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundColor(color);
		}
	}

	public void setNavigationBarTintColor(int color) {
		if (mNavBarTintView != null) {
			mNavBarTintView.setBackgroundColor(color);
		}
	}

	public boolean isStatusBarTintEnabled() {
		return mStatusBarTintEnabled;
	}

	/**
	 * The sizes of the system bars of an activity's window, from its insets, and which of them the
	 * window draws behind (translucent).
	 */
	public static class SystemBarConfig {
		private final boolean mTranslucentStatusBar;
		private final boolean mTranslucentNavBar;
		private final int mStatusBarHeight;
		private final int mNavigationBarHeight;

		public SystemBarConfig(Activity activity, WindowInsetsCompat insets, boolean translucentStatusBar,
							   boolean translucentNavBar) {
			mTranslucentStatusBar = translucentStatusBar;
			mTranslucentNavBar = translucentNavBar;
			// With null insets, both sizes are 0.
			final Insets bars = insets != null ? insets.getInsets(WindowInsetsCompat.Type.systemBars()) : Insets.NONE;
			mStatusBarHeight = bars.top;
			mNavigationBarHeight = bars.bottom;
		}
	}
}
