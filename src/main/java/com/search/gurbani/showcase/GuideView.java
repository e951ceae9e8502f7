/*
 * Shows a one-time guide overlay over an activity's content view: it dims the screen, places a
 * message box above or below a target, and draws an animated pointer from the box to the target.
 * When the overlay is first laid out, the layout listener measures the target and places the
 * message. It then chooses which pointer legs to draw: horizontal, vertical, both in some order,
 * or one angled line. The choice is packed into drawSequence, and startAnimationSize chains one
 * animator per leg, then the circle, then the looping shading and pointer-bitmap animations.
 * onDraw reads the shared geometry fields each frame, and touches dismiss the overlay according to
 * the DismissType.
 */
package com.search.gurbani.showcase;

import android.animation.Animator;
import android.animation.FloatArrayEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.showcase.config.DismissType;
import com.search.gurbani.showcase.config.Gravity;
import com.search.gurbani.showcase.config.PointerType;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.ColorUtils;

@SuppressLint("ViewConstructor")
public class GuideView extends RelativeLayout {
  /**
   * Supplies the target's rectangle and optional pointer bitmap; queried again on each layout,
   * draw and touch rather than cached.
   */
  private final ViewTarget viewTarget;
  /**
   * May be null; when set, it is handed a copy of the target rectangle after the pointer is drawn
   * each frame.
   */
  private final GuideRenderer guideRenderer;
  private final Style style;
  private final ViewGroup parent;
  /**
   * Decides whether show does anything at all, and records a shot when hide is called.
   */
  private final ShowShotStateStore showShotStateStore;
  private final GuideMessageView mMessageView;
  private boolean mIsShowing;

  /**
   * Pointer geometry in this view's coordinates, written by the layout listener and read by
   * onDraw; a leg that the chosen layout doesn't use has its fields reset to zero.
   */
  private float horizontalIndicatorLineY;
  private float startVerticalLineY;
  private float endVerticalLineY;
  private float circleIndicatorX;
  private float circleIndicatorY;
  private float verticalIndicatorLineX;
  private float circleIndicatorSize;
  private float circleInnerIndicatorSize;

  private RectF targetRect;
  private float startAngularIndicatorLineY;
  private float startAngularIndicatorLineX;
  private float endAngularIndicatorLineX;
  private float endAngularIndicatorLineY;
  private float startHorizontalIndicatorLineX;
  private float endHorizontalIndicatorLineX;
  /**
   * Current animated ends of the three legs; each starts at its leg's start point so the line
   * grows from zero length as its animator runs.
   */
  private float endHorizontalIndicatorLineAnimatedX;
  private float endVerticalLineAnimateY;
  private float endAngularIndicatorLineAnimateX;
  private float endAngularIndicatorLineAnimateY;
  private boolean isTargetAboveMessageBox;
  /**
   * Stays false until the circle animation ends, so the pointer bitmap appears only after the
   * lines and circle are in place.
   */
  private boolean startRenderingPointerBitmap;
  /**
   * Alpha fed into the middle colour of the renderer's gradient; the shading animator sweeps it
   * between 20 and 153.
   */
  private int midAlphaGradient;

  private ValueAnimator shadingAnimator;
  private ValueAnimator horizontalLinePositionAnimator;
  private ValueAnimator vertLinePositionAnimator;
  private ValueAnimator angularLinePositionAnimator;
  private ValueAnimator circleSizeAnimator;

  private Gravity mGravity;
  private DismissType dismissType;
  private PointerType pointerType;

  private final Paint selfPaint = new Paint();
  private final Paint paintLine = new Paint();
  private final Paint paintCircle = new Paint();
  private final Paint paintCircleInner = new Paint();

  private GuideListener mGuideListener;
  private final Paint paintPointerBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ValueAnimator pointerXPositionValueAnimator;

  /**
   * Draws the pointer bitmap only where this view already has pixels, so it shows over the dim
   * layer and not in the cleared target hole.
   */
  PorterDuffXfermode porterDufferXfermodeAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
  /**
   * Holds only a translation; it places the pointer bitmap's top-left corner at the target centre,
   * then at the moving x of the pointer animator.
   */
  Matrix matrix = new Matrix();
  private final Path arrowPath = new Path();
  /**
   * Kept in a field so onConfigurationChanged can register the same listener again after it has
   * removed itself.
   */
  private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  private final Rect backgroundRect = new Rect();

  // low nibble holds the first draw direction, high nibble the second
  private int drawSequence = 2;

  /**
   * Replaces the low nibble and keeps the high one; returns this so a second-direction call can be
   * chained. Direction codes are 1 horizontal, 2 vertical, 3 angular, 0 none, so first 1 and
   * second 2 give 0x21.
   */
  private GuideView setFirstDirection(byte direction) {
    drawSequence = (direction & 0x0f | drawSequence & 0xf0);
    return this;
  }

  /**
   * Shifts the code into the high nibble and keeps the low nibble untouched.
   */
  private void setSecondDirection(byte direction) {
    drawSequence = (direction << 4 | drawSequence & 0x0f);
  }

  private int getFirstDirection() {
    return (0x0f & drawSequence);
  }

  private int getSecondDirection() {
    return (0xf0 & drawSequence) >> 4;
  }

  /**
   * Reused each frame so the renderer can change the rectangle it receives without touching
   * targetRect.
   */
  private final RectF rendererBoundingBox = new RectF();

  private GuideView(Activity activity, ViewTarget viewTarget, int theme, GuideRenderer guideRenderer) {
    super(activity);
    // A ViewGroup skips onDraw by default; this turns drawing back on so the overlay and pointer
    // are painted.
    setWillNotDraw(false);

    // Renders into its own layer, so the CLEAR and SRC_ATOP modes used by the renderer and the
    // pointer bitmap act on this overlay's pixels and not on the activity beneath.
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    this.viewTarget = viewTarget;
    this.guideRenderer = guideRenderer;
    this.style = new Style(activity, theme);

    // The overlay is added to and removed from the activity's content frame, and its window
    // position is used to convert target coordinates.
    parent = activity.findViewById(android.R.id.content);
    showShotStateStore = new ShowShotStateStore(getContext());

    // A 5dp padding; at density 2 this is 10 pixels on each side of the message box.
    int padding = (int) (style.density * 5);

    mMessageView = new GuideMessageView(getContext());
    mMessageView.setPadding(padding, padding, padding, padding);
    mMessageView.setColor(style.messageBackgroundColor);
    addView(mMessageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Unregisters itself at once so the geometry is computed only once per registration, even
        // though global layout fires many times.
        if (BackwardsCompatibility.isJellybeanMR1OrLater()) {
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          //noinspection deprecation
          getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        int[] location = {0, 0};
        parent.getLocationInWindow(location);
        // The negative offset turns window coordinates into the parent's: a parent at window y 80
        // and a target view at window y 300 give a top of 220. A rectangle supplier's result is
        // used as given.
        targetRect = viewTarget.boundingRect(-location[0], -location[1]);
        backgroundRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        // Decides whether the message goes below the target. With height 2000, a 40dp line height
        // at density 2 (80) and a target top of 900, 980 <= 1000 holds, so the message sits under
        // the target.
        isTargetAboveMessageBox = (targetRect.top + style.lineIndicatorHeight) <= (getHeight() / 2.0f);
        // Must run before messageBoundsRect is read below, because getX and getY already reflect
        // the new position.
        setMessageLocation(resolveMessageViewLocation(isTargetAboveMessageBox));

        // Parks the pointer bitmap at the target centre until its animator starts moving it.
        matrix.reset();
        matrix.postTranslate(targetRect.centerX(), targetRect.centerY());
        startRenderingPointerBitmap = false;
        // Matches the first value of the shading animator so the gradient doesn't jump when
        // shading starts.
        midAlphaGradient = 20;
        circleIndicatorSize = 0;
        circleInnerIndicatorSize = 0;
        circleIndicatorX = circleIndicatorY = 0;
        RectF messageBoundsRect = new RectF(mMessageView.getX(), mMessageView.getY(), mMessageView.getX() + mMessageView.getWidth(), mMessageView.getY() + mMessageView.getHeight());
        float startX = mMessageView.getX();
        float endX = startX + mMessageView.getWidth();
        startAngularIndicatorLineX = endAngularIndicatorLineX = startAngularIndicatorLineY = endAngularIndicatorLineY = 0;
        verticalIndicatorLineX = 0;
        float linePadding = style.density * 15;
        // The target straddles the message's left edge, so one vertical line drops midway through
        // the overlap. For a message left of 200 and a target spanning 100 to 260, the line sits
        // at x 230.
        if (targetRect.right >= startX && targetRect.left <= startX) {
          setFirstDirection((byte) 2).setSecondDirection((byte) 0);
          endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX = endHorizontalIndicatorLineX = (startX + targetRect.right) * .5f;
          endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY = messageBoundsRect.top + (15 * style.density);
          endVerticalLineY = isTargetAboveMessageBox ? targetRect.bottom + linePadding : targetRect.top - linePadding;
          circleIndicatorX = verticalIndicatorLineX;
          circleIndicatorY = endVerticalLineY;
          // Falls back to a single angled line when the vertical run is shorter than the circle
          // plus padding, or when the line would come within 15dp of the left edge. The angled
          // line goes from the message's centre to just right of the target.
          if (Math.abs(endVerticalLineY - startVerticalLineY) < (style.circleIndicatorSize + linePadding) || (verticalIndicatorLineX - (15 * style.density)) < backgroundRect.left) {
            setFirstDirection((byte) 3).setSecondDirection((byte) 0);
            endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX = endHorizontalIndicatorLineX = 0;
            endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY = 0;
            endVerticalLineY = 0;
            startAngularIndicatorLineX = messageBoundsRect.centerX();
            startAngularIndicatorLineY = isTargetAboveMessageBox ? (messageBoundsRect.top + (15 * style.density)) : (messageBoundsRect.bottom - (15 * style.density));
            endAngularIndicatorLineX = targetRect.right + linePadding;
            endAngularIndicatorLineY = targetRect.centerY();
            circleIndicatorX = endAngularIndicatorLineX;
            circleIndicatorY = endAngularIndicatorLineY;
          }
        } else if (endX >= targetRect.left && endX <= targetRect.right) {// the right edge of the message box lies within the target
          setFirstDirection((byte) 2).setSecondDirection((byte) 0);
          endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX = endHorizontalIndicatorLineX = (endX + targetRect.left) * .5f;
          endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY = messageBoundsRect.top + (15 * style.density);
          endVerticalLineY = isTargetAboveMessageBox ? targetRect.bottom + linePadding : targetRect.top - linePadding;
          circleIndicatorX = verticalIndicatorLineX;
          circleIndicatorY = endVerticalLineY;
          // Mirror of the left-edge case: falls back to an angled line ending left of the target
          // when the run is too short or the line is too close to the right edge.
          if (Math.abs(endVerticalLineY - startVerticalLineY) < (style.circleIndicatorSize + linePadding) || (verticalIndicatorLineX + (15 * style.density)) > backgroundRect.right) {
            setFirstDirection((byte) 3).setSecondDirection((byte) 0);
            endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX = endHorizontalIndicatorLineX = 0;
            endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY = 0;
            endVerticalLineY = 0;
            startAngularIndicatorLineX = messageBoundsRect.centerX();
            startAngularIndicatorLineY = isTargetAboveMessageBox ? (messageBoundsRect.top + (15 * style.density)) : (messageBoundsRect.bottom - (15 * style.density));
            endAngularIndicatorLineX = targetRect.left - linePadding;
            endAngularIndicatorLineY = targetRect.centerY();
            circleIndicatorX = endAngularIndicatorLineX;
            circleIndicatorY = endAngularIndicatorLineY;
          }
        } else if (targetRect.right < startX) {// the target is horizontally left of the message box

          // Horizontal first along the message's middle, from 15dp inside its left edge to the
          // target's centre x, then vertical up or down to just past the target's edge.
          setFirstDirection((byte) 1).setSecondDirection((byte) 2);
          horizontalIndicatorLineY = messageBoundsRect.centerY();
          endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = startX + (15 * style.density);
          endHorizontalIndicatorLineX = targetRect.centerX();
          verticalIndicatorLineX = endHorizontalIndicatorLineX;
          endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY;
          endVerticalLineY = isTargetAboveMessageBox ? targetRect.bottom + linePadding : targetRect.top - linePadding;
          circleIndicatorX = verticalIndicatorLineX;
          circleIndicatorY = endVerticalLineY;
          // If that corner lands within 15dp of the parent's window x, the order flips: vertical
          // from the message centre to the target's middle height, then horizontal to just right
          // of the target.
          if (verticalIndicatorLineX - (15 * style.density) < location[0]) {
            setFirstDirection((byte) 2).setSecondDirection((byte) 1);
            verticalIndicatorLineX = messageBoundsRect.centerX();
            endVerticalLineAnimateY = startVerticalLineY = isTargetAboveMessageBox ? messageBoundsRect.top + (15 * style.density) : messageBoundsRect.bottom - (15 * style.density);
            endVerticalLineY = targetRect.centerY();
            endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX;
            endHorizontalIndicatorLineX = targetRect.right + linePadding;
            horizontalIndicatorLineY = endVerticalLineY;
            circleIndicatorX = endHorizontalIndicatorLineX;
            circleIndicatorY = horizontalIndicatorLineY;
          }
          // Either leg being no longer than circle plus padding (12 + 30 = 42 pixels at density 2)
          // replaces both legs with one angled line. For example, a horizontal run from 430 to 200
          // is 230 and passes this check.
          if ((Math.abs(startHorizontalIndicatorLineX - endHorizontalIndicatorLineX) <= style.circleIndicatorSize + linePadding) ||
            Math.abs(startVerticalLineY - endVerticalLineY) <= (style.circleIndicatorSize + linePadding)) {
            setFirstDirection((byte) 3).setSecondDirection((byte) 0);
            endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX = endHorizontalIndicatorLineX = 0;
            endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY = 0;
            endVerticalLineY = 0;
            startAngularIndicatorLineX = messageBoundsRect.centerX();
            startAngularIndicatorLineY = isTargetAboveMessageBox ? (messageBoundsRect.top + (15 * style.density)) : (messageBoundsRect.bottom - (15 * style.density));
            endAngularIndicatorLineX = targetRect.right + linePadding;
            endAngularIndicatorLineY = targetRect.centerY();
            circleIndicatorX = endAngularIndicatorLineX;
            circleIndicatorY = endAngularIndicatorLineY;
          }
        } else if (targetRect.left > endX) { // the target is horizontally right of the message box

          // Mirror of the left case: the horizontal leg starts 15dp inside the message's right
          // edge and runs right to the target's centre x.
          setFirstDirection((byte) 1).setSecondDirection((byte) 2);
          horizontalIndicatorLineY = messageBoundsRect.centerY();
          endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = endX - (15 * style.density);
          endHorizontalIndicatorLineX = targetRect.centerX();
          verticalIndicatorLineX = endHorizontalIndicatorLineX;
          endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY;
          endVerticalLineY = isTargetAboveMessageBox ? targetRect.bottom + linePadding : targetRect.top - linePadding;
          circleIndicatorX = verticalIndicatorLineX;
          circleIndicatorY = endVerticalLineY;
          // Flips to vertical-then-horizontal when the corner would come within 15dp of the right
          // edge; the horizontal leg then ends just left of the target.
          if ((verticalIndicatorLineX + (15 * style.density)) > backgroundRect.right) {
            setFirstDirection((byte) 2).setSecondDirection((byte) 1);
            verticalIndicatorLineX = messageBoundsRect.centerX();
            endVerticalLineAnimateY = startVerticalLineY = isTargetAboveMessageBox ? messageBoundsRect.top + (15 * style.density) : messageBoundsRect.bottom - (15 * style.density);
            endVerticalLineY = targetRect.centerY();
            endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX;
            endHorizontalIndicatorLineX = targetRect.left - linePadding;
            horizontalIndicatorLineY = endVerticalLineY;
            circleIndicatorX = endHorizontalIndicatorLineX;
            circleIndicatorY = horizontalIndicatorLineY;
          }

          // Same length test as the left case, ending the angled line on the target's left side.
          if ((Math.abs(startHorizontalIndicatorLineX - endHorizontalIndicatorLineX) <= style.circleIndicatorSize + linePadding) ||
            Math.abs(startVerticalLineY - endVerticalLineY) <= (style.circleIndicatorSize + linePadding)) {
            setFirstDirection((byte) 3).setSecondDirection((byte) 0);
            endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = verticalIndicatorLineX = endHorizontalIndicatorLineX = 0;
            endVerticalLineAnimateY = startVerticalLineY = horizontalIndicatorLineY = 0;
            endVerticalLineY = 0;
            startAngularIndicatorLineX = messageBoundsRect.centerX();
            startAngularIndicatorLineY = isTargetAboveMessageBox ? (messageBoundsRect.top + (15 * style.density)) : (messageBoundsRect.bottom - (15 * style.density));
            endAngularIndicatorLineX = targetRect.left - linePadding;
            endAngularIndicatorLineY = targetRect.centerY();
            circleIndicatorX = endAngularIndicatorLineX;
            circleIndicatorY = endAngularIndicatorLineY;
          }
        } else {
          // Reached only when the target lies wholly between the message's left and right edges,
          // so one vertical line at the target's centre x is enough. The horizontal fields are set
          // to that x, so no visible horizontal segment results.
          setFirstDirection((byte) 2).setSecondDirection((byte) 0);
          verticalIndicatorLineX = targetRect.centerX();
          startVerticalLineY = endVerticalLineAnimateY = isTargetAboveMessageBox ? messageBoundsRect.top + (15 * style.density) : messageBoundsRect.bottom - (15 * style.density);
          endVerticalLineY = isTargetAboveMessageBox ? targetRect.bottom + linePadding : targetRect.top - linePadding;
          horizontalIndicatorLineY = messageBoundsRect.centerY();
          endHorizontalIndicatorLineAnimatedX = startHorizontalIndicatorLineX = endHorizontalIndicatorLineX = verticalIndicatorLineX;
          circleIndicatorX = verticalIndicatorLineX;
          circleIndicatorY = endVerticalLineY;
        }

        // Must come after all geometry is set, since the animators capture the start and end
        // values at creation.
        startAnimationSize();
      }
    };
    // Fires on the first layout after show adds this view to the parent, when the target and
    // message sizes are known.
    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Stops the old chains before the listener rebuilds the geometry; the next layout creates a
    // fresh set of animators that replace these.
    cancelAllAnimations();
    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  private void cancelAllAnimations() {
    if (pointerXPositionValueAnimator != null) {
      pointerXPositionValueAnimator.cancel();
    }
    if (shadingAnimator != null) {
      shadingAnimator.cancel();
    }
    if (circleSizeAnimator != null) {
      circleSizeAnimator.cancel();
    }
    if (horizontalLinePositionAnimator != null) {
      horizontalLinePositionAnimator.cancel();
    }
    if (vertLinePositionAnimator != null) {
      vertLinePositionAnimator.cancel();
    }
    if (angularLinePositionAnimator != null) {
      angularLinePositionAnimator.cancel();
    }
  }

  /**
   * Builds all animators from the current geometry and starts the first leg. Each leg's end
   * listener starts the next leg or the circle, and the circle's end starts the looping shading
   * and pointer animations. So a horizontal-then-vertical layout runs horizontal, vertical,
   * circle, then both loops, with each leg taking 700 ms.
   */
  private void startAnimationSize() {
    // Slides the bitmap from the target centre to 80% of the inner width, for example up to x 864
    // on a 1080-pixel view with no padding, restarting every 4.2 seconds.
    pointerXPositionValueAnimator = ValueAnimator.ofFloat(
      targetRect.centerX(), (getWidth() - getPaddingRight()) * .8f);
    pointerXPositionValueAnimator.setDuration(4200);
    pointerXPositionValueAnimator.setRepeatMode(ValueAnimator.RESTART);
    pointerXPositionValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pointerXPositionValueAnimator.setInterpolator(new DecelerateInterpolator());

    pointerXPositionValueAnimator.addUpdateListener(valueAnimator -> {
      float animatedXValue = (float) valueAnimator.getAnimatedValue();
      matrix.reset();
      matrix.postTranslate(
        animatedXValue, targetRect.centerY());
      postInvalidate();
    });

    // Pulses the gradient's middle alpha from 20 up to 153 and back every 2.1 seconds, forever.
    shadingAnimator = ValueAnimator.ofInt(0x14, 0x99);
    shadingAnimator.setDuration(2100);
    shadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
    shadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
    shadingAnimator.setInterpolator(new DecelerateInterpolator());
    shadingAnimator.addUpdateListener(valueAnimator -> {
      midAlphaGradient = (int) valueAnimator.getAnimatedValue();
      postInvalidate();
    });

    // Reset so the circle and arrowhead, both sized by this value, stay invisible while the lines
    // grow.
    circleIndicatorSize = 0f;
    circleSizeAnimator = ValueAnimator.ofFloat(0, style.circleIndicatorSize);
    circleSizeAnimator.setDuration(0x2BC);
    circleSizeAnimator.addUpdateListener(animation -> {
      circleIndicatorSize = (float) circleSizeAnimator.getAnimatedValue();
      // The inner disc is one density unit smaller, leaving a thin ring of the outer colour around
      // it.
      circleInnerIndicatorSize = ((float) circleSizeAnimator.getAnimatedValue()) - style.density;
      postInvalidate();
    });

    // Bitmap rendering and the two looping animators begin only once the pointer is complete.
    circleSizeAnimator.addListener(new AnimationEndListener(animation -> {
      startRenderingPointerBitmap = true;
      shadingAnimator.start();
      pointerXPositionValueAnimator.start();
    }));

    horizontalLinePositionAnimator = ValueAnimator.ofFloat(startHorizontalIndicatorLineX, endHorizontalIndicatorLineX);

    vertLinePositionAnimator = ValueAnimator.ofFloat(startVerticalLineY, endVerticalLineY);

    vertLinePositionAnimator.addUpdateListener(animation -> {
      endVerticalLineAnimateY = (float) vertLinePositionAnimator.getAnimatedValue();
      postInvalidate();
    });

    vertLinePositionAnimator.setDuration(0x2BC);

    vertLinePositionAnimator.addListener(new AnimationEndListener(animation -> {
      // Ends the chain with the circle when vertical was the last leg (second, or first with no
      // second); starts the horizontal leg when horizontal comes second.
      if ((2 == getSecondDirection()) || (2 == getFirstDirection() && 0 == getSecondDirection())) {
        circleSizeAnimator.start();
      } else if (1 == getSecondDirection()) {
        horizontalLinePositionAnimator.start();
      }
    }));

    horizontalLinePositionAnimator.setDuration(0x2BC);

    horizontalLinePositionAnimator.addUpdateListener(animation -> {
      endHorizontalIndicatorLineAnimatedX = (float) horizontalLinePositionAnimator.getAnimatedValue();
      postInvalidate();
    });

    horizontalLinePositionAnimator.addListener(new AnimationEndListener(animation -> {
      // Mirror rule: the circle follows when horizontal was the last leg, and the vertical leg
      // follows when it comes second.
      if ((1 == getSecondDirection()) || (1 == getFirstDirection() && 0 == getSecondDirection())) {
        circleSizeAnimator.start();
      } else if (2 == getSecondDirection()) {
        vertLinePositionAnimator.start();
      }
    }));

    // Interpolates x and y together so the angled line grows straight from the message towards the
    // target.
    angularLinePositionAnimator =
      ValueAnimator.ofObject(new FloatArrayEvaluator(), new float[]{startAngularIndicatorLineX, startAngularIndicatorLineY}, new float[]{endAngularIndicatorLineX, endAngularIndicatorLineY});
    angularLinePositionAnimator.setDuration(0x2BC);
    angularLinePositionAnimator.addUpdateListener(animation -> {
      float[] animatedValue = (float[]) angularLinePositionAnimator.getAnimatedValue();
      endAngularIndicatorLineAnimateX = animatedValue[0];
      endAngularIndicatorLineAnimateY = animatedValue[1];
      postInvalidate();
    });

    angularLinePositionAnimator.addListener(new AnimationEndListener(animation -> circleSizeAnimator.start()));
    // Only the angled layout starts here; its end listener goes straight to the circle.
    if ((3 == getFirstDirection() && 0 == getSecondDirection()) || (3 == getSecondDirection() && 0 == getFirstDirection())) {
      angularLinePositionAnimator.start();
    }

    // Starts the chain's first straight leg; for the angled layout neither branch applies.
    if (1 == getFirstDirection()) {
      horizontalLinePositionAnimator.start();
    } else if (2 == getFirstDirection()) {
      vertLinePositionAnimator.start();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draws nothing unless the target still resolves, so the overlay becomes transparent if the
    // target disappears.
    if (viewTarget.isValidViewTarget()) {
      selfPaint.setColor(style.backgroundColor);
      selfPaint.setStyle(Paint.Style.FILL);
      selfPaint.setAntiAlias(true);

      // Dims the padded area of the overlay; the renderer may later clear a hole in it.
      canvas.drawRect(backgroundRect, selfPaint);

      // The paints are configured from style every frame and need nothing set up beforehand.
      paintLine.setStyle(Paint.Style.FILL);
      paintLine.setColor(style.lineIndicatorColor);
      paintLine.setStrokeWidth(style.lineIndicatorWidthSize);
      paintLine.setAntiAlias(true);

      paintCircle.setStyle(Paint.Style.FILL);
      paintCircle.setColor(style.circleIndicatorColor);
      paintCircle.setStrokeCap(Paint.Cap.ROUND);
      paintCircle.setStrokeWidth(style.strokeCircleWidth);
      paintCircle.setAntiAlias(true);

      paintCircleInner.setStyle(Paint.Style.FILL);
      paintCircleInner.setColor(style.circleInnerIndicatorColor);
      paintCircleInner.setAntiAlias(true);

      int[] location = {0, 0};
      parent.getLocationInWindow(location);
      int firstDirection = getFirstDirection();
      int secondDirection = getSecondDirection();

      // pointerType is set by the builder; a GuideView with no pointer type would fail here.
      switch (pointerType) {
        case circle:
          if (1 == firstDirection || 1 == secondDirection) {
            // Each active leg is drawn only as far as its animator has moved its end point.
            canvas.drawLine(startHorizontalIndicatorLineX, horizontalIndicatorLineY, endHorizontalIndicatorLineAnimatedX, horizontalIndicatorLineY, paintLine);
          }

          if (2 == firstDirection || 2 == secondDirection) {
            canvas.drawLine(verticalIndicatorLineX, startVerticalLineY, verticalIndicatorLineX, endVerticalLineAnimateY, paintLine);
          }

          if (3 == firstDirection || 3 == secondDirection) {
            canvas.drawLine(startAngularIndicatorLineX, startAngularIndicatorLineY, endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY, paintLine);
          }
          // Both radii are zero until the circle animator runs, so these draw nothing during the
          // line phase.
          canvas.drawCircle(circleIndicatorX, circleIndicatorY, circleIndicatorSize, paintCircle);
          canvas.drawCircle(circleIndicatorX, circleIndicatorY, circleInnerIndicatorSize, paintCircleInner);
          break;
        case arrow:
          if (1 == firstDirection || 1 == secondDirection) {
            canvas.drawLine(startHorizontalIndicatorLineX, horizontalIndicatorLineY, endHorizontalIndicatorLineAnimatedX, horizontalIndicatorLineY, paintLine);
            // The arrowhead is drawn only on the last leg, which is the first leg when there is no
            // second, otherwise the second one.
            if (((1 == firstDirection && 0 == secondDirection) || 1 == secondDirection)) {
              arrowPath.reset();
              if (endHorizontalIndicatorLineX > startHorizontalIndicatorLineX) {
                // Arrowhead with its tip 1.8 sizes past the line end, wings one size to each side
                // pulled back 0.2 sizes, and a notch at the end point. With size 12 at end (500,
                // 400): tip (521.6, 400), wings at x 497.6.
                arrowPath.moveTo(endHorizontalIndicatorLineAnimatedX + (1.8f * circleIndicatorSize), horizontalIndicatorLineY);
                arrowPath.lineTo(endHorizontalIndicatorLineAnimatedX - (circleIndicatorSize * .2f), horizontalIndicatorLineY + (circleIndicatorSize));
                arrowPath.lineTo(endHorizontalIndicatorLineAnimatedX, horizontalIndicatorLineY);
                arrowPath.lineTo(endHorizontalIndicatorLineAnimatedX - (circleIndicatorSize * .2f), horizontalIndicatorLineY - (circleIndicatorSize));
              } else {
                arrowPath.moveTo(endHorizontalIndicatorLineAnimatedX - (1.8f * circleIndicatorSize), horizontalIndicatorLineY);
                arrowPath.lineTo(endHorizontalIndicatorLineAnimatedX + (circleIndicatorSize * .2f), horizontalIndicatorLineY + (circleIndicatorSize));
                arrowPath.lineTo(endHorizontalIndicatorLineAnimatedX, horizontalIndicatorLineY);
                arrowPath.lineTo(endHorizontalIndicatorLineAnimatedX + (circleIndicatorSize * .2f), horizontalIndicatorLineY - (circleIndicatorSize));
              }
              arrowPath.close();
              canvas.drawPath(arrowPath, paintCircle);
            }
          }

          if (2 == firstDirection || 2 == secondDirection) {
            canvas.drawLine(verticalIndicatorLineX, startVerticalLineY,
              verticalIndicatorLineX, endVerticalLineAnimateY, paintLine);
            if (((2 == firstDirection && 0 == secondDirection) || (2 == secondDirection))) {
              arrowPath.reset();
              // A start below the end means the line runs upwards, so the tip points up; otherwise
              // it points down.
              if (startVerticalLineY > endVerticalLineY) {
                arrowPath.moveTo(verticalIndicatorLineX, endVerticalLineAnimateY - (circleIndicatorSize * 1.8f));
                arrowPath.lineTo(verticalIndicatorLineX + this.circleIndicatorSize, endVerticalLineAnimateY + (this.circleIndicatorSize * .2f));
                arrowPath.lineTo(verticalIndicatorLineX, endVerticalLineAnimateY);
                arrowPath.lineTo(verticalIndicatorLineX - circleIndicatorSize, endVerticalLineAnimateY + (circleIndicatorSize * .2f));
              } else {
                arrowPath.moveTo(verticalIndicatorLineX, endVerticalLineAnimateY + (circleIndicatorSize * 1.8f));
                arrowPath.lineTo(verticalIndicatorLineX + this.circleIndicatorSize, endVerticalLineAnimateY - (this.circleIndicatorSize * .2f));
                arrowPath.lineTo(verticalIndicatorLineX, endVerticalLineAnimateY);
                arrowPath.lineTo(verticalIndicatorLineX - circleIndicatorSize, endVerticalLineAnimateY - (circleIndicatorSize * .2f));
              }
              arrowPath.close();
              canvas.drawPath(arrowPath, this.paintCircle);
            }
          }

          if (3 == firstDirection || 3 == secondDirection) {
            canvas.drawLine(startAngularIndicatorLineX, startAngularIndicatorLineY, endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY, paintLine);
            float differenceY = endAngularIndicatorLineY - startAngularIndicatorLineY;
            float differenceX = endAngularIndicatorLineX - startAngularIndicatorLineX;

            // The int casts treat sub-pixel differences as zero, so a near-vertical or
            // near-horizontal angled line gets an axis-aligned arrowhead and avoids a division by
            // zero.
            if ((int) differenceX == 0 || (int) differenceY == 0) {
              if ((int) differenceX == 0 && (int) differenceY != 0) {
                arrowPath.reset();
                if (startAngularIndicatorLineY > endAngularIndicatorLineY) {
                  arrowPath.moveTo(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY - (circleIndicatorSize * 1.8f));
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX + circleIndicatorSize, endAngularIndicatorLineAnimateY + (circleIndicatorSize * .2f));
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY);
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX - circleIndicatorSize, endAngularIndicatorLineAnimateY + (circleIndicatorSize * .2f));
                } else {
                  arrowPath.moveTo(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY + (circleIndicatorSize * 1.8f));
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX + circleIndicatorSize, endAngularIndicatorLineAnimateY - (circleIndicatorSize * .2f));
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY);
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX - circleIndicatorSize, endAngularIndicatorLineAnimateY - (circleIndicatorSize * .2f));
                }
                arrowPath.close();
                canvas.drawPath(arrowPath, paintCircle);
              } else if ((int) differenceY == 0 && (int) differenceX != 0) {
                arrowPath.reset();
                if (endAngularIndicatorLineX > startAngularIndicatorLineX) {
                  arrowPath.moveTo(endAngularIndicatorLineAnimateX + (1.8f * circleIndicatorSize), endAngularIndicatorLineAnimateY);
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX - (circleIndicatorSize * .2f), endAngularIndicatorLineAnimateY + (circleIndicatorSize));
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY);
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX - (.2f * circleIndicatorSize), endAngularIndicatorLineAnimateY - circleIndicatorSize);
                } else {
                  arrowPath.moveTo(endAngularIndicatorLineAnimateX - (1.8f * circleIndicatorSize), endAngularIndicatorLineAnimateY);
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX + (circleIndicatorSize * .2f), endAngularIndicatorLineAnimateY + (circleIndicatorSize));
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY);
                  arrowPath.lineTo(endAngularIndicatorLineAnimateX + (.2f * circleIndicatorSize), endAngularIndicatorLineAnimateY - circleIndicatorSize);
                }
                arrowPath.close();
                canvas.drawPath(arrowPath, paintCircle);
              }
            } else {
              // atan gives -90 to 90 degrees, so leftward lines use the mirrored path. Differences
              // of (100, 100) and of (-100, -100) both rotate by 45 degrees, with the tip at +1.8
              // sizes in the first case and -1.8 sizes in the second.
              double toDegrees = Math.atan(differenceY / differenceX);
              toDegrees = Math.toDegrees(toDegrees);
              // The rotation is done about the animated end point and undone by restore, so later
              // drawing is not rotated.
              canvas.save();
              canvas.translate(endAngularIndicatorLineAnimateX, endAngularIndicatorLineAnimateY);
              canvas.rotate((float) toDegrees);
              if (endAngularIndicatorLineX > startAngularIndicatorLineX) {
                arrowPath.reset();
                arrowPath.moveTo(1.8f * circleIndicatorSize, 0);
                arrowPath.lineTo(-.2f * circleIndicatorSize, circleIndicatorSize);
                arrowPath.lineTo(0, 0);
                arrowPath.lineTo(-.2f * circleIndicatorSize, -circleIndicatorSize);
              } else {
                arrowPath.reset();
                arrowPath.moveTo(-1.8f * circleIndicatorSize, 0);
                arrowPath.lineTo(.2f * circleIndicatorSize, -circleIndicatorSize);
                arrowPath.lineTo(0, 0);
                arrowPath.lineTo(.2f * circleIndicatorSize, circleIndicatorSize);
              }
              arrowPath.close();
              canvas.drawPath(arrowPath, paintCircle);
              canvas.restore();
            }
          }
          break;
      }

      if (this.guideRenderer != null) {
        // Three gradient stops: the line colour, then the line colour passed through
        // ColorUtils.modifyTransparencyOnColor with the pulsing value, and again with zero.
        int[] colors = {style.lineIndicatorColor,
          ColorUtils.modifyTransparencyOnColor(style.lineIndicatorColor, midAlphaGradient),
          ColorUtils.modifyTransparencyOnColor(style.lineIndicatorColor, 0)};
        // The renderer may resize the box, as RectTargetGuideRenderer does, so it gets a copy and
        // targetRect keeps the target's bounds for touch tests.
        this.rendererBoundingBox.set(targetRect);
        this.guideRenderer.render(canvas, this.rendererBoundingBox, style, colors);
      }
      if (viewTarget.pointerBitmap != null && startRenderingPointerBitmap) {
        // Drawn last and through the matrix, so the bitmap moves with the pointer animator over
        // everything drawn before it.
        paintPointerBitmap.setXfermode(porterDufferXfermodeAtop);
        canvas.drawBitmap(viewTarget.pointerBitmap, matrix, paintPointerBitmap);
      }
    }
  }

  public void hide() {
    // Records the shot before removing the overlay, so a later show on the same store sees hasShot
    // and returns early.
    showShotStateStore.storeShot();
    dismiss();
  }


  private void dismissInternal() {
    // Animators are cancelled before removal so their update listeners stop invalidating a
    // detached view.
    cancelAllAnimations();
    parent.removeView(this);
    mIsShowing = false;
  }

  private void dismiss() {
    dismissInternal();

    if (mGuideListener != null) {
      // Reports the target's identifier, letting one listener tell several guides apart.
      mGuideListener.onDismiss(viewTarget.getViewTargetId());
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent motionEvent) {
    float x = motionEvent.getX();
    float y = motionEvent.getY();
    // Only ACTION_DOWN decides dismissal. Returning true for every down, whatever the type, keeps
    // the gesture in this overlay so the views beneath don't receive it.
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      switch (dismissType) {
        case outside:
          if (!isViewContains(mMessageView, x, y)) {
            dismiss();
          }
          break;
        case anywhere:
          dismiss();
          break;
        case targetView:
          // The target's own click is forwarded before the overlay closes; a touch elsewhere does
          // nothing.
          if (this.viewTarget.isValidViewTarget() && targetRect.contains(x, y)) {
            viewTarget.performClick();
            dismiss();
          }
          break;
        case selfView:
          if (isViewContains(mMessageView, x, y)) {
            dismiss();
          }
          break;
        case outsideTargetAndMessage:
          // Touches on the target or on the message keep the overlay; any other touch closes it.
          if ((this.viewTarget.isValidViewTarget() && targetRect.contains(x, y)) ||
            isViewContains(mMessageView, x, y)) {
            break;
          }
          dismiss();
          break;
        default:
          break;
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Tests against the view's rectangle in this view's coordinates, with the edges inclusive.
   */
  private boolean isViewContains(View view, float rx, float ry) {
    // The view's position is truncated to whole pixels while the touch point isn't.
    int x = (int) view.getX();
    int y = (int) view.getY();
    int w = view.getWidth();
    int h = view.getHeight();
    return !(rx < x || rx > x + w || ry < y || ry > y + h);
  }

  private void setMessageLocation(Point point) {
    mMessageView.setX(point.x);
    mMessageView.setY(point.y);
    postInvalidate();
  }

  /**
   * Aligns the message's right edge with the target's right edge, or centres it over the target
   * for center gravity, then clamps it inside the background. It goes below the target when the
   * flag is true and above it otherwise, one line-height away. With a target right of 1000, a
   * width of 400 and a background right of 900, x becomes 600 and then 500.
   */
  private Point resolveMessageViewLocation(boolean isTargetAboveMessageBox) {
    int x, y;
    int[] location = {0, 0};
    parent.getLocationInWindow(location);
    if (this.targetRect != null) {
      if (mGravity == Gravity.center) {
        // Integer division halves the message width while the target width is halved in float, so
        // odd widths round down before the cast.
        x = (int) (targetRect.left - mMessageView.getWidth() / 2 + targetRect.width() / 2);
      } else {
        x = (int) targetRect.right - mMessageView.getWidth(); //default align to right
      }
    } else {
      x = location[0];
    }

    if (x + mMessageView.getWidth() > backgroundRect.right) {
      x = backgroundRect.right - mMessageView.getWidth();
    }

    // Keeps the box from starting left of the parent's window x after the right-edge clamp, so the
    // left edge wins when the box is wider than the room.
    x = x < location[0] ? location[0] : x;
    if (this.targetRect != null) {
      // Above the target means the box's bottom sits a line-height over the target's top; below
      // means its top sits a line-height under the target's bottom.
      y = !isTargetAboveMessageBox ? (int) (targetRect.top - mMessageView.getHeight() - style.lineIndicatorHeight) :
        (int) (targetRect.bottom + style.lineIndicatorHeight);
    } else {
      y = (int) (style.lineIndicatorHeight);
    }
    // Only a lower bound is applied, so a box placed below a target near the bottom can extend
    // past the view.
    y = y < location[1] ? location[1] : y;

    return new Point(x, y);
  }

  public void show() {
    // An existing shot makes show a no-op: nothing is added and the listener isn't called.
    if (showShotStateStore.hasShot()) {
      mIsShowing = false;
      return;
    }
    if (this.viewTarget.isValidViewTarget()) {
      // -1 is MATCH_PARENT in both directions, so the overlay covers the whole content frame and
      // receives touches anywhere.
      setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
      setClickable(false);

      // Adding the view triggers the layout that runs the listener registered in the constructor.
      parent.addView(this);

      Animation animation = new AlphaAnimation(0.0f, 1.0f);
      animation.setDuration(400);
      // Fill-after keeps the overlay fully opaque once the 400 ms fade ends.
      animation.setFillAfter(true);
      this.startAnimation(animation);

      mIsShowing = true;
    } else {
      // An unresolvable target never shows; the listener is told at once, as if the guide had been
      // dismissed.
      dismiss();
    }
  }

  public void setTitle(String title) {
    // A span exists only when a theme was given; the whole title then gets that text appearance,
    // otherwise it is set as plain text.
    if (title != null && null != style.titleSpan) {
      SpannableString spannableString = new SpannableString(title);
      spannableString.setSpan(style.titleSpan, 0, spannableString.length(), 0);
      mMessageView.setTitle(spannableString);
    } else {
      mMessageView.setTitle(title);
    }
  }

  public void setContentText(String text) {
    // Styled content goes through setContentSpan, plain content through setContentText.
    if (text != null && null != style.textSpan) {
      SpannableString spannableString = new SpannableString(text);
      spannableString.setSpan(style.textSpan, 0, spannableString.length(), 0);
      mMessageView.setContentSpan(spannableString);
    } else {
      mMessageView.setContentText(text);
    }
  }

  public void setContentSpan(Spannable text) {
    mMessageView.setContentSpan(text);
  }

  public void setTitleTypeFace(Typeface typeface) {
    mMessageView.setTitleTypeFace(typeface);
  }

  public void setContentTypeFace(Typeface typeface) {
    mMessageView.setContentTypeFace(typeface);
  }

  public void setTitleTextSize(int sizeSp) {
    mMessageView.setTitleTextSize(sizeSp);
  }

  public void setContentTextSize(int sizeSp) {
    mMessageView.setContentTextSize(sizeSp);
  }

  /**
   * Collects options and applies defaults in build; a missing gravity, dismiss type or pointer
   * type is filled in there.
   */
  public static class Builder {
    private final Activity activity;
    private ViewTarget viewTarget;
    private String title;
    private String contentText;
    private Gravity gravity;
    private DismissType dismissType;
    /**
     * Long.MIN_VALUE marks no single-shot key, so the store is configured only when singleShot was
     * called.
     */
    private long showcaseViewKey = Long.MIN_VALUE;
    private int gridViewTheme;
    private GuideListener guideListener;
    private GuideRenderer guideRenderer;
    private PointerType pointerType;
    private Typeface titleTypeFace;
    private Typeface contentTypeFace;
    private int titleTextSize;
    private int contentTextSize;
    private Spannable contentSpan;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder setTargetView(ViewTarget viewTarget, GuideRenderer guideRenderer) {
      this.viewTarget = viewTarget;
      this.guideRenderer = guideRenderer;
      return this;
    }

    public Builder setGravity(Gravity gravity) {
      this.gravity = gravity;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setContentText(String text) {
      this.contentText = text;
      return this;
    }

    /**
     * Returns nothing, so this call can't take part in a setter chain and has to be made on its
     * own.
     */
    public void setGuideListener(GuideListener guideListener) {
      this.guideListener = guideListener;
    }

    public Builder setDismissType(DismissType dismissType) {
      this.dismissType = dismissType;
      return this;
    }

    public Builder setPointerType(PointerType pointerType) {
      this.pointerType = pointerType;
      return this;
    }

    public Builder singleShot(long shotId) {
      this.showcaseViewKey = shotId;
      return this;
    }

    public Builder setStyle(int theme) {
      this.gridViewTheme = theme;
      return this;
    }


    public GuideView build() {
      // A theme of 0 makes Style use built-in colours and sizes with no text spans.
      final GuideView guideView = new GuideView(activity, viewTarget, gridViewTheme, guideRenderer);
      guideView.mGravity = gravity == null ? Gravity.auto : gravity;
      guideView.dismissType = (dismissType == null) ? DismissType.targetView : dismissType;
      guideView.pointerType = (pointerType == null) ? PointerType.circle : pointerType;
      // The title is always passed on, even when null; content text is passed only when set.
      guideView.setTitle(this.title);

      if (this.contentText != null) {
        guideView.setContentText(this.contentText);
      }

      if (this.titleTextSize != 0) {
        guideView.setTitleTextSize(this.titleTextSize);
      }

      if (this.contentTextSize != 0) {
        guideView.setContentTextSize(this.contentTextSize);
      }

      if (this.contentSpan != null) {
        guideView.setContentSpan(this.contentSpan);
      }

      if (this.titleTypeFace != null) {
        guideView.setTitleTypeFace(this.titleTypeFace);
      }

      if (this.contentTypeFace != null) {
        guideView.setContentTypeFace(this.contentTypeFace);
      }

      if (guideListener != null) {
        guideView.mGuideListener = guideListener;
      }

      if (Long.MIN_VALUE != showcaseViewKey) {
        // Ties this guide's shown state to the given id in the store.
        guideView.showShotStateStore.setSingleShot(showcaseViewKey);
      }

      return guideView;
    }
  }

  /**
   * Wraps either a view supplier or a rectangle supplier, exactly one of them non-null. Both are
   * called lazily, so the target can appear, move or vanish between layouts.
   */
  public static class ViewTarget {
    private final Supplier<View> viewSupplier;
    private final Supplier<RectF> boundingBoxSupplier;
    private final int viewTargetIdentifier;

    private Bitmap pointerBitmap;

    public ViewTarget(final Supplier<View> viewSupplier, int identifier) {
      this.viewSupplier = viewSupplier;
      this.boundingBoxSupplier = null;
      this.viewTargetIdentifier = identifier;
    }

    /**
     * The function is always called with null, so it must produce the rectangle without using its
     * argument.
     */
    public ViewTarget(final Function<Void, RectF> rectSupplier, int identifier) {
      this.viewSupplier = null;
      this.boundingBoxSupplier = () -> rectSupplier.apply(null);
      this.viewTargetIdentifier = identifier;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly. Other drawables are drawn into a new
     * ARGB_8888 bitmap of their intrinsic size, where a size of zero or less becomes 1, so a
     * drawable with no intrinsic size yields a 1 by 1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
      if (drawable instanceof BitmapDrawable) {
        return ((BitmapDrawable) drawable).getBitmap();
      }

      final int intrinsicWidth = drawable.getIntrinsicWidth();
      int width = intrinsicWidth <= 0 ? 1 : intrinsicWidth;

      // Handle the case where the drawable's width or height is 0 or less.
      final int intrinsicHeight = drawable.getIntrinsicHeight();
      int height = intrinsicHeight <= 0 ? 1 : intrinsicHeight;

      Bitmap bitmap = Bitmap.createBitmap(
        width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      return bitmap;
    }

    /**
     * The result becomes the bitmap that onDraw slides across the screen once the pointer is
     * complete.
     */
    public ViewTarget setDrawable(Drawable drawable) {
      this.pointerBitmap = drawableToBitmap(drawable);
      return this;
    }

    /**
     * Valid means the active supplier returns non-null right now; a target with neither supplier
     * is never valid.
     */
    public boolean isValidViewTarget() {
      if (viewSupplier != null) {
        View view = viewSupplier.get();
        return view != null;
      } else if (boundingBoxSupplier != null) {
        RectF rect = boundingBoxSupplier.get();
        return rect != null;
      } else {
        return false;
      }
    }

    /**
     * For a view, builds its window rectangle and shifts it by the offsets. A rectangle supplier's
     * result is returned unshifted, so it must already be in the overlay's coordinates. Null when
     * the view is gone.
     */
    public RectF boundingRect(int transX, int transY) {
      View view = viewSupplier != null ? viewSupplier.get() : null;
      RectF rect = null;
      if (view != null) {
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        rect.offset(transX, transY);
      } else if (boundingBoxSupplier != null) {
        rect = boundingBoxSupplier.get();
      }

      return rect;
    }

    public boolean performClick() {
      if (viewSupplier != null) {
        View view = viewSupplier.get();
        if (view != null)
          return view.performClick();
      } else if (boundingBoxSupplier != null) {
        // A rectangle target has no view to click; this only reports whether its rectangle still
        // resolves.
        return boundingBoxSupplier.get() != null;
      }

      return false;
    }

    public int getViewTargetId() {
      return this.viewTargetIdentifier;
    }
  }

  /**
   * Called once per frame with the canvas, the target's box, the style and three gradient colours
   * from strong to transparent.
   */
  public interface GuideRenderer {
    void render(Canvas canvas, RectF boundingBox, Style style, int[] colors);
  }

  /**
   * Clears a rounded hole over the target, then shades a large area around it with a radial
   * gradient centred on the target.
   */
  public static class RectTargetGuideRenderer implements GuideRenderer {
    private final Paint targetPaint;
    private final Xfermode X_FER_MODE_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public RectTargetGuideRenderer() {
      this.targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void render(Canvas canvas, RectF boundingBox, Style style, int[] colors) {
      if (boundingBox != null) {
        // CLEAR wipes the dim layer and any lines under the rounded rectangle, with 15 pixel
        // corner radii, so the target shows through.
        targetPaint.setXfermode(X_FER_MODE_CLEAR);
        targetPaint.setAntiAlias(true);
        Path selectionPath = new Path();
        selectionPath.addRoundRect(boundingBox, 15, 15, Path.Direction.CW);
        canvas.drawPath(selectionPath, targetPaint);
        targetPaint.setStyle(Paint.Style.FILL);
        // SRC_ATOP paints only where the layer still has pixels, so the gradient tints the dim
        // area and leaves the cleared hole empty.
        targetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        targetPaint.setColor(style.lineIndicatorColor);
        // Twice the target's diagonal: a 300 by 400 target gives a 500 diagonal and an expansion
        // of 1000, which is both the gradient radius and the outward growth.
        double expansion = (Math.hypot(boundingBox.width(), boundingBox.height()) * 2.0);
        Shader lastRadial = new RadialGradient(boundingBox.centerX(), boundingBox.centerY(), (float) expansion, colors,
          null, Shader.TileMode.CLAMP);
        targetPaint.setShader(lastRadial);
        // Changes the box passed in, which is why GuideView hands over a copy.
        boundingBox.inset((float) -expansion, (float) -expansion);
        // Even-odd filling of the inner clockwise rectangle and the outer counter-clockwise one
        // fills only the ring between them, leaving the target area untouched.
        selectionPath.setFillType(Path.FillType.EVEN_ODD);
        selectionPath.addRoundRect(boundingBox, 15 + ((float) expansion), 15 + ((float) expansion), Path.Direction.CCW);
        canvas.drawPath(selectionPath, targetPaint);
      }
    }
  }

  /**
   * Adapts a lambda to an animator listener that reacts to the end only. Animator.cancel also
   * reports the end, so the consumer runs after a cancel too.
   */
  private static class AnimationEndListener implements Animator.AnimatorListener {
    private final Consumer<Animator> onAnimationEndConsumer;

    public AnimationEndListener(Consumer<Animator> onAnimationEnd) {
      this.onAnimationEndConsumer = onAnimationEnd;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
      this.onAnimationEndConsumer.accept(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
  }

  /**
   * Resolves colours and sizes once from the theme attributes, or from built-in defaults when the
   * theme is 0; sizes are in pixels, scaled by density.
   */
  public static class Style {
    private final float density;

    private final int backgroundColor;

    private final int messageBackgroundColor;

    private final int lineIndicatorColor;

    private final float lineIndicatorHeight;

    private final float lineIndicatorWidthSize;

    private final int circleIndicatorColor;

    private final int circleInnerIndicatorColor;

    private final float circleIndicatorSize;

    private final float strokeCircleWidth;

    private final TextAppearanceSpan titleSpan;

    private final TextAppearanceSpan textSpan;

    public Style(Context context, int theme) {

      //Resolve the DisplayMetrics
      density = context.getResources().getDisplayMetrics().density;

      // With a theme, any missing attribute falls back to the same defaults as the no-theme
      // branch, except that text spans are always created here.
      if (theme != 0) {
        //Resolve attributes
        TypedArray a = null;
        try {
          a = context.obtainStyledAttributes(theme, R.styleable.GuideView);
          backgroundColor = a.getColor(R.styleable.GuideView_gv_background, Color.argb(0x99, 0, 0, 0));
          messageBackgroundColor = a.getColor(R.styleable.GuideView_gv_message_background, Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
          lineIndicatorColor = a.getColor(R.styleable.GuideView_gv_line_indicator_color, Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
          circleIndicatorColor = a.getColor(R.styleable.GuideView_gv_circle_indicator_color, Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
          circleInnerIndicatorColor = a.getColor(R.styleable.GuideView_gv_circle_inner_indicator_color, Color.argb(0xFF, 0xCC, 0xCC, 0xCC));
          lineIndicatorHeight = a.getDimension(R.styleable.GuideView_gv_line_indicator_height, 40 * density);
          lineIndicatorWidthSize = a.getDimension(R.styleable.GuideView_gv_line_indicator_width_size, 3 * density);
          circleIndicatorSize = a.getDimension(R.styleable.GuideView_gv_circle_indicator_size, 6 * density);
          strokeCircleWidth = a.getDimension(R.styleable.GuideView_gv_stroke_circle_width, 3 * density);
          // Unset style references fall back to the library's title and detail text appearances,
          // so themed guides always get styled text.
          int titleStyle = a.getResourceId(R.styleable.GuideView_gv_title_style, R.style.TextAppearance_GridViewTheme_Title);
          int textStyle = a.getResourceId(R.styleable.GuideView_gv_content_style, R.style.TextAppearance_GridViewTheme_Detail);
          titleSpan = new TextAppearanceSpan(context, titleStyle);
          textSpan = new TextAppearanceSpan(context, textStyle);
        } finally {
          // Recycling in finally returns the TypedArray even if reading an attribute throws.
          if (a != null) {
            //noinspection ThrowFromFinallyBlock
            a.recycle();
          }
        }
      } else {
        // Without a theme the spans stay null, and setTitle and setContentText then set plain
        // text.
        backgroundColor = Color.argb(0x99, 0, 0, 0);
        messageBackgroundColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        lineIndicatorColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        circleIndicatorColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        circleInnerIndicatorColor = Color.argb(0xFF, 0xCC, 0xCC, 0xCC);
        lineIndicatorHeight = 40 * density;
        lineIndicatorWidthSize = 3 * density;
        circleIndicatorSize = 6 * density;
        strokeCircleWidth = 3 * density;
        titleSpan = null;
        textSpan = null;
      }
    }
  }
}
