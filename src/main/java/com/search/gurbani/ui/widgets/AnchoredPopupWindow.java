package com.search.gurbani.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * A popup window tied to an anchor view: shown next to the anchor like a quick action (above it
 * when there is room, otherwise below) or at a position worked out by the subclass, and dismissed
 * by a touch outside it. Subclasses supply the PopupWindow, the content view and the decoration
 * (arrows, animations) for the side the window opens on.
 */
public abstract class AnchoredPopupWindow {

  /**
   * Where the window opens relative to its anchor.
   */
  public enum PopUpLocation {
    TOP, BOTTOM
  }

  /** The view the window points at. */
  protected final View anchor;

  /** The view whose window the popup is shown over. */
  protected final WeakReference<View> mParent;

  protected final PopupWindow mWindow;

  protected final WindowManager mWindowManager;

  /** The content view. */
  protected View mRoot;

  /** 1 grow from left, 2 from right, 3 from center, 4 chosen from the anchor position. */
  protected int mAnimStyle = 4;

  public AnchoredPopupWindow(final View anchor) {
    this(anchor, anchor);
  }

  public AnchoredPopupWindow(final View anchor, final View parent) {
    this.anchor = anchor;
    // Held weakly so the popup does not keep the parent view alive. A null parent falls back to
    // the anchor, and getWindowTokenView does the same once the parent is collected.
    this.mParent = new WeakReference<View>(parent != null ? parent : anchor);
    final Context context = anchor.getContext();
    // Called from this constructor, so a subclass's version runs before that subclass's own fields
    // are set.
    mWindow = getPopUpWindow(context);
    mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // A touch outside the window closes it.
    mWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        // Outside touches arrive only because preShow turns on outside touchability.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
          dismiss();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * The window that holds the content; called once from the constructor.
   */
  protected abstract PopupWindow getPopUpWindow(final Context context);

  /**
   * Called right after the window is shown.
   */
  protected void onPostShow() {
  }

  /**
   * Called before the window is shown next to its anchor, with the side it opens on, to set
   * arrows and animations.
   */
  protected void setDecoration(final int screenWidth, final PopUpLocation location) {
  }

  public void setContentView(final View root) {
    mRoot = root;
    mWindow.setContentView(root);
  }

  public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
    mWindow.setOnDismissListener(listener);
  }

  public void setAnimStyle(final int animStyle) {
    mAnimStyle = animStyle;
  }

  protected void setAnimationStyle(final int animationStyle) {
    mWindow.setAnimationStyle(animationStyle);
  }

  public boolean isShowing() {
    return mWindow.isShowing();
  }

  public void dismiss() {
    mWindow.dismiss();
  }

  /**
   * The anchor's bounds on the screen.
   */
  protected Rect getAnchorRect() {
    final int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    return new Rect(location[0], location[1], location[0] + anchor.getWidth(),
        location[1] + anchor.getHeight());
  }

  private void preShow() {
    if (null == mRoot) {
      throw new IllegalStateException("setContentView must be called before the window is shown");
    }
    // A background is needed for touches outside the window to reach the interceptor.
    mWindow.setBackgroundDrawable(new ColorDrawable(0));
    mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    mWindow.setTouchable(true);
    mWindow.setFocusable(true);
    mWindow.setOutsideTouchable(true);
  }

  private View getWindowTokenView() {
    final View parent = mParent.get();
    return parent != null ? parent : anchor;
  }

  /**
   * Shows the window centred on the anchor, above it when it fits there and below it otherwise,
   * moved by the given offsets.
   */
  public void showLikeQuickAction(final int xOffset, final int yOffset) {
    preShow();
    final Rect anchorRect = getAnchorRect();
    mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // Measured with no limits, so the content's full wanted size decides the placement.
    mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    final int rootWidth = mRoot.getMeasuredWidth();
    final int rootHeight = mRoot.getMeasuredHeight();
    final int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

    int x = anchorRect.centerX() - rootWidth / 2 + xOffset;
    // Keeps the window inside the screen width. Anchor centre 100, width 300 and offset 0 give x =
    // -50, clamped to 0. A window wider than the screen also ends at 0.
    x = Math.max(0, Math.min(x, screenWidth - rootWidth));

    final PopUpLocation location;
    int y;
    // Anchor top 400 with height 250 opens above, at y 150; anchor top 200 opens below, at the
    // anchor's bottom. yOffset plays no part in this fit check.
    if (anchorRect.top - rootHeight >= 0) {
      location = PopUpLocation.TOP;
      y = anchorRect.top - rootHeight + yOffset;
    } else {
      location = PopUpLocation.BOTTOM;
      y = anchorRect.bottom + yOffset;
    }
    // Called before showing, so subclasses set arrows and animation for the side just chosen.
    setDecoration(screenWidth, location);
    mWindow.showAtLocation(getWindowTokenView(), Gravity.NO_GRAVITY, x, y);
    onPostShow();
  }

  /**
   * Shows the window with its top left corner at the given screen position.
   */
  protected void showAtRelativeLocation(final int x, final int y) {
    preShow();
    mWindow.showAtLocation(getWindowTokenView(), Gravity.NO_GRAVITY, x, y);
    onPostShow();
  }
}
