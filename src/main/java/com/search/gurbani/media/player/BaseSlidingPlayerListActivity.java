/*
 * Base screen for the audio player, built around a left sliding menu whose behind view hosts the
 * dashboard and playlist fragments. onCreate requests the action bar overlay before the activity
 * is set up, shows the dashboard on a fresh start, configures the menu, inflates the subclass
 * layout, and tints the system bars and action bar once window insets arrive. Opening and closing
 * the menu shows or hides the action bar and calls the subclass to unlink or relink its
 * visualizer. The fragment listener callbacks swap the behind view's fragment under the back stack
 * tags "radio" and "local_audio", and onKeyUp uses those tags to send Back to the back stack while
 * the menu is open.
 */
package com.search.gurbani.media.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.search.gurbani.ui.BaseSlidingFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.ui.fragments.SlidingLocalAudioPlayListFragment;
import com.search.gurbani.ui.fragments.SlidingPlayDashboardFragment;
import com.search.gurbani.ui.fragments.SlidingRadioAudioPlayListFragment;
import com.search.gurbani.ui.systembartint.SystemBarTintManager;

/**
 * Base Activity for sliding menu-based audio player UI. This implements the listener for
 * {@link SlidingRadioAudioPlayListFragment.OnSlidingRadioPlayListFragmentListener}
 * {@link SlidingLocalAudioPlayListFragment.OnSlidingLocalAudioPlayListFragmentListener} and
 * {@link SlidingPlayDashboardFragment.OnSlidingPlayDashboardFragmentListener}
 */
public abstract class BaseSlidingPlayerListActivity extends BaseSlidingFragmentActivity
    implements SlidingMenu.OnOpenListener, SlidingMenu.OnClosedListener,
        SlidingRadioAudioPlayListFragment.OnSlidingRadioPlayListFragmentListener,
        SlidingLocalAudioPlayListFragment.OnSlidingLocalAudioPlayListFragmentListener,
        SlidingPlayDashboardFragment.OnSlidingPlayDashboardFragmentListener{

  /**
   * True only when the overlay window feature was granted; the action bar is hidden on menu close
   * only in that case.
   */
  private boolean mHasActioBarOverlayed = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Requested before super.onCreate and before any content is set, because window features
    // cannot be requested once content has been added.
    mHasActioBarOverlayed = supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

    super.onCreate(savedInstanceState);
    GurbaniSearchApplication application = (GurbaniSearchApplication) getApplication();
    // Kept for the insets listener below, which builds the gradient action bar only when this
    // returned true.
    boolean isNavAndStatusBarTranslucent = setTranslucentNavAndStatusBar();

    setBehindContentView(R.layout.simple_frame_layout);
    // On recreation the FragmentManager restores the previous fragment, so the dashboard is put in
    // place only on a fresh start.
    if (savedInstanceState == null) {
      FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
      t.replace(R.id.main_frame, SlidingPlayDashboardFragment.newInstance());
      t.commit();
    }

    // customize the SlidingMenu
    setSlidingActionBarEnabled(true);

    // scale the behind view while the menu opens
    SlidingMenu.CanvasTransformer ct = new SlidingMenu.CanvasTransformer() {
      @Override
      public void transformCanvas(Canvas canvas, float percentOpen) {
        // The behind view grows from 75% to full size as the menu opens: percentOpen 0 gives 0.75,
        // 0.5 gives 0.875 and 1 gives 1.0, scaled about the canvas centre.
        float scale = (float) (percentOpen * 0.25 + 0.75);
        canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
      }
    };

    SlidingMenu slidingMenu = getSlidingMenu();
    slidingMenu.setMode(SlidingMenu.LEFT);

    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
    slidingMenu.setShadowDrawable(R.drawable.shadow);
    slidingMenu.setBehindOffsetRes(R.dimen.playListMenuMusicPlayer_offset);
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    slidingMenu.setOnOpenListener(this);
    slidingMenu.setOnClosedListener(this);
    slidingMenu.setBehindCanvasTransformer(ct);
    // Converts 24 dp to pixels for the touch margin threshold; at a density of 3 this is 72 px.
    int edgeSize = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
    slidingMenu.setTouchMarginThreshold(edgeSize);
    slidingMenu.setExclusionHandleAttributes(R.drawable.sliding_handle_indicator, 200);

    // Goes through the overridable setContentView(Bundle), so a subclass can change how its
    // content is set; the default inflates getContentLayoutResourceId().
    setContentView(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    // show the left navigation as menu
    actionBar.setDisplayHomeAsUpEnabled(true);

    // Tint the system bars and the action bar once the window insets are available
    ViewCompat.setOnApplyWindowInsetsListener(slidingMenu, (v, insets) -> {
      slidingMenu.setSelectedView(v);
      slidingMenu.setSelectorEnabled(true);

        SystemBarTintManager tintManager = new SystemBarTintManager(this, insets);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintColor(application.getAppearanceTheme().getIntNavBarTintColor());
        tintManager.setStatusBarTintColor(application.getAppearanceTheme().getIntStatusBarTintColor());

      if(isNavAndStatusBarTranslucent && tintManager.isStatusBarTintEnabled()) {

        Theme appTheme = application.getAppearanceTheme();
        // Alpha is forced to 255 because androidx calculateContrast rejects a translucent
        // background colour.
        int colorPrimary = ColorUtils.setAlphaComponent(appTheme.getIntStatusBarTintColor(), 255);
        int colorCompact = ColorUtils.setAlphaComponent(appTheme.getIntBackgroundColor(), 255);
        double contrast = ColorUtils.calculateContrast(colorPrimary, colorCompact);

        // The contrast ratio is 1 only when both colours have the same luminance; in that case the
        // top colour is lightened from the primary colour, otherwise it is darkened.
        int colorButtom = contrast > 1 ?
            ColorUtils.setAlphaComponent(com.search.gurbani.util.ColorUtils.darkenColor(colorPrimary, 0.5f), 255) :
            ColorUtils.setAlphaComponent(com.search.gurbani.util.ColorUtils.lightenColor(colorPrimary, 0.5f), 255);

        // With BOTTOM_TOP the first colour sits at the bottom, so the primary colour runs up into
        // the derived colour at the top.
        int[] colors = {colorPrimary, colorButtom};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(0f);

        actionBar.setBackgroundDrawable(gradientDrawable);
      }

      // Then apply the next set of insets
      return ViewCompat.onApplyWindowInsets(v, insets);
    });

    // Initial title with no subtitle, so the subtitle view is hidden.
    initCustomTitleBar("Not Playing", null);
  }

  protected void setContentView(Bundle savedInstanceState) {

    super.setContentView(getContentLayoutResourceId());
  }

  protected abstract int getContentLayoutResourceId();
  /*
    This activity is abstract. This method should return the layout resource ID
    (e.g. R.layout.activity_xyz) for its contents.
   */

  protected void showContent(boolean animate) {
    getSlidingMenu().showContent(animate);
  }

  protected void showMenu(boolean animate) {
    getSlidingMenu().showMenu(animate);
  }

  protected boolean isMenuShowing() {
    return getSlidingMenu().isMenuShowing();
  }

  /**
   * title must not be null, since its length is read. The full text of both the title and the
   * subtitle is coloured yellow, and passing 10000 hides the progress bar.
   */
  protected void initCustomTitleBar(String title, String subTitle) {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setCustomView(R.layout.custom_title_layout);
    actionBar.setDisplayShowCustomEnabled(true);

    SpannableString styledString = new SpannableString(title);
    styledString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.setTitleBarTitle(R.id.title_main_text_view, styledString);

    if(subTitle != null) {
      styledString = new SpannableString(subTitle);
      styledString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      this.setTitleBarTitle(R.id.title_sub_text_view, styledString);
    } else {
      this.setTitleBarTitle(R.id.title_sub_text_view, null);
    }

    this.setTitleProgressBarProgress(10000);

    actionBar.setHomeButtonEnabled(true);
  }

  /**
   * Looks up views inside the custom title layout, so initCustomTitleBar must have set that custom
   * view first. setSelected(true) lets marquee scrolling run if the layout enables it.
   */
  protected void setTitleBarTitle(int viewId, SpannableString spannableString) {

    LinearLayout playTitleLayout = (LinearLayout) this.findViewById(R.id.custom_title_linearLayout);
    TextView textView = (TextView) playTitleLayout.findViewById(viewId);
    if(spannableString != null) {
      textView.setVisibility(View.VISIBLE);
      textView.setSelected(true);
      textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
      textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  /**
   * Only the bar's visibility changes here: for example, 5000 shows the bar, while 10000 or more
   * hides it.
   */
  protected void setTitleProgressBarProgress(int progress) {
    ProgressBar progressBar = this.findViewById(R.id.title_progress_bar);
    if (progressBar != null) {
      if (progress < 10000) {
        progressBar.setVisibility(View.VISIBLE);
      } else {
        progressBar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.show();
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The home button, enabled in onCreate as the menu affordance, calls the inherited toggle()
    // and consumes the event.
    if (id == android.R.id.home) {
      toggle();

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onOpen() {
    // Opening the menu shows the action bar and asks the subclass to detach its visualizer;
    // onClosed undoes both.
    showActionBar();

    unlinkVisualizer();
  }

  @Override
  public void onClosed() {
    // The bar is hidden only with the overlay granted and an unpinned control panel; the up
    // indicator is always turned off and the visualizer relinked.
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      if(mHasActioBarOverlayed && !isControlPanelPinned()) {
        actionBar.hide();
      }
      actionBar.setDisplayHomeAsUpEnabled(false);
    }

    linkVisualizer();
  }

  protected abstract boolean isControlPanelPinned();

  @Override
  public void onRadioStationSelected() {
    // Replaces the behind view's fragment and records the tag "radio" in the back stack, which
    // onKeyUp looks up.
    FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
    t.replace(R.id.main_frame, SlidingRadioAudioPlayListFragment.newInstance(), "radio");
    t.addToBackStack("radio");
    t.commit();
  }

  @Override
  public void onLocalAudioSelected() {
    FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
    t.replace(R.id.main_frame, SlidingLocalAudioPlayListFragment.newInstance(), "local_audio");
    t.addToBackStack("local_audio");
    t.commit();
  }

  protected abstract void linkVisualizer();

  protected abstract void unlinkVisualizer();

  /**
   * Hides only with the overlay granted, the menu closed and the control panel unpinned; otherwise
   * the bar and the up indicator are left as they are.
   */
  protected void hideActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      if(mHasActioBarOverlayed && !this.getSlidingMenu().isMenuShowing() && !isControlPanelPinned()) {
        if(actionBar.isShowing()) {
          actionBar.hide();
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
      }
    }
  }

  protected void showActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      // The up indicator is turned on only while the menu is open; the bar itself is always shown.
      if(isMenuShowing()) {
        // show the left navigation as menu
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
      actionBar.show();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    FragmentManager fm = this.getSupportFragmentManager();
    // A completed, uncancelled Back release with the menu open and a playlist fragment present
    // goes to onBackPressed to return to the dashboard and is consumed; every other key goes to
    // the default handling.
    if (this.getSlidingMenu().isMenuShowing() && (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())) {
      if(fm.findFragmentByTag("radio") != null ||
          fm.findFragmentByTag("local_audio") != null) {
        this.onBackPressed();
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

}
