package com.search.gurbani.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.search.gurbani.IEntity;
import com.search.gurbani.ui.R;

public class QuickActionWindow extends AnchoredPopupWindow {
  
  /**
   * Quick action window layout inflater
   */
  private final LayoutInflater mInflater;
  
  /**
   * The track containing the action items.
   */
  private ViewGroup mTrack;
  
  /**
   * Animate the track.
   */
  private boolean mAnimateTrack;
  
  /**
   * Animation played when the track is shown.
   */
  private final Animation mTrackAnim;
  
  /**
   * Context for this popup
   */
  private final Context mContext;
  
  /**
   * UP arrow
   */
  private final ImageView mArrowUp;
  
  /**
   * DOWN arrow
   */
  private final ImageView mArrowDown;
  
  /**
   * Adaptor supplying the action views.
   */
  private QuickActionViewAdaptor mAdaptor;
  
  /**
   * Constructor for opening menu.
   * 
   * @param anchor Anchor view
   */
  public QuickActionWindow(final View anchor) {
    this(anchor, anchor);
  }
  
  /**
   * Constructor for opening menu.
   * 
   * @param anchor Anchor view
   * @param parent the parent for anchor's window.
   */
  public QuickActionWindow(final View anchor, final View parent) {
    super(anchor, parent);
    mContext = anchor.getContext();
    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View root = mInflater.inflate(R.layout.quickaction, null);
    
    mArrowDown = (ImageView)root.findViewById(R.id.arrow_down);
    mArrowUp = (ImageView)root.findViewById(R.id.arrow_up);
    
    setContentView(root);
    
    mTrackAnim =
        AnimationUtils.loadAnimation(anchor.getContext(),
            R.anim.rail);
    
    mTrackAnim.setInterpolator(new Interpolator() {
      public float getInterpolation(final float t) {
        // Pushes past the target area, then snaps back into place.
        // Equation for graphing: 1.2-((x*1.55)-1.1)^2
        final float inner = (t * 1.55f) - 1.1f;
        
        // At t = 0 this gives about -0.01, and it peaks at 1.2 near t = 0.71, then settles to 1.2
        // - 0.45^2 = 0.9975 at t = 1, producing the overshoot.
        return 1.2f - inner * inner;
      }
    });
    
    mTrack = (ViewGroup)root.findViewById(R.id.tracks);
    
    // automatic animation style, chosen from the anchor position
    mAnimStyle = 4;
    
    mAnimateTrack = true;
    
    /** Initialize with default concrete adaptor. */
    mAdaptor = new ActionItemsQuickActionViewAdaptor<ActionItem>(mContext);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * com.search.gurbani.ui.widgets.AnchoredPopupWindow#getPopUpWindow(android
   * .content.Context)
   */
  @Override
  protected PopupWindow getPopUpWindow(final Context context) {
    return new PopupWindow(context);
  }
  
  /**
   * Set Quick action view adaptor for this window.
   * 
   * @param adaptor quick action view adaptor.
   */
  public void setQuickActionViewAdaptor(final QuickActionViewAdaptor adaptor) {
    // Replacing the adaptor rebuilds the track at once; the default adaptor set in the constructor
    // is never added to the track until this is called.
    mAdaptor = adaptor;
    createActionList();
  }
  
  /*
   * (non-Javadoc)
   * @see com.search.gurbani.ui.widgets.AnchoredPopupWindow#onPostShow()
   */
  @Override
  protected void onPostShow() {
    if (mAnimateTrack) {
      mTrack.startAnimation(mTrackAnim);
    }
  }
  
  /**
   * Apply pressed state to one of the quick action views. Basically find index
   * of the item to be made pressed. Find corresponding child view of mTrack at
   * particular index and set its pressed state to 'true'.
   */
  public void applyPressedState() {
    final IEntity type = mAdaptor.getPressedItemId();
    final int itemPos = mAdaptor.getItemPosition(type);
    
    final int childCount = mTrack.getChildCount();
    // subtract 2. view[0] is left arrow and last view is right arrow. 1 to
    // childCount-2 are actual views.
    for (int i = 1; i <= childCount - 2; i++) {
      mTrack.getChildAt(i).setPressed(false);
    }
    // A position of -1 means no item is pressed, so the reset above leaves all views unpressed.
    if (-1 != itemPos) {
      // Track children are offset by one because index 0 is the left arrow, so adaptor position p
      // maps to child p + 1.
      mTrack.getChildAt(itemPos + 1).setPressed(true);
    }
  }
  
  /**
   * Apply the pressed state and show the window like a quick action.
   */
  public void show() {
    // Pressed state is refreshed before showing so the highlight matches the adaptor's current
    // pressed item.
    applyPressedState();
    showLikeQuickAction(0, 0);
  }
  
  private void setAnimationStyle(final int screenWidth, final int requestedX,
      final PopUpLocation location) {
    // A window placed above the anchor points down at it, so the down arrow's width is used.
    final ImageView arrow = (PopUpLocation.TOP == location) ? mArrowDown : mArrowUp;
    final int arrowWidth = arrow.getMeasuredWidth();
    // The arrow's left edge, not the anchor centre, decides the animation side.
    final int arrowPos = requestedX - arrowWidth / 2;
    
    /*
     * Setting the proper animation on the screen touches base and note that
     * up/down arrows correspond to down/up menus. If it is coming from top
     * side, it is using arrow down.
     */
    switch (mAnimStyle) {
      case 1: // grow from left
        setAnimationStyle((PopUpLocation.TOP == location) ? R.style.Animations_PopUpMenu_Left
            : R.style.Animations_PopDownMenu_Left);
        break;
      
      case 2: // grow from right
        setAnimationStyle((PopUpLocation.TOP == location) ? R.style.Animations_PopUpMenu_Right
            : R.style.Animations_PopDownMenu_Right);
        break;
      
      case 3: // grow from center
        setAnimationStyle((PopUpLocation.TOP == location) ? R.style.Animations_PopUpMenu_Center
            : R.style.Animations_PopDownMenu_Center);
        break;
      
      case 4: // auto
        // Auto style splits the screen into quarters: an arrow in the left quarter grows from the
        // left, in the middle half from the center, otherwise from the right. For width 1080,
        // arrowPos 270 or less is left and 810 or more is right.
        if (arrowPos <= screenWidth / 4) {
          setAnimationStyle((PopUpLocation.TOP == location) ? R.style.Animations_PopUpMenu_Left
              : R.style.Animations_PopDownMenu_Left);
        } else if (arrowPos > screenWidth / 4
            && arrowPos < 3 * (screenWidth / 4)) {
          setAnimationStyle((PopUpLocation.TOP == location) ? R.style.Animations_PopUpMenu_Center
              : R.style.Animations_PopDownMenu_Center);
        } else {
          setAnimationStyle((PopUpLocation.TOP == location) ? R.style.Animations_PopUpMenu_Right
              : R.style.Animations_PopDownMenu_Right);
        }
        break;
      
    }
  }
  
  /**
   * Create action list view and add those to the track.
   */
  private void createActionList() {
    
    // remove all child views except the left and right arrow.
    final int childCount = mTrack.getChildCount() - 2; // Skip the pointers
    if (childCount > 0) {
      mTrack.removeViews(1, childCount);
    }
    
    for (int i = 0; i < mAdaptor.getCount(); i++) {
      final View view = mAdaptor.getView(i, mTrack);
      view.setFocusable(true);
      view.setClickable(true);
      view.setHapticFeedbackEnabled(true);
      view.setSoundEffectsEnabled(true);
      
      final View.OnClickListener listener = mAdaptor.getOnClickListener(i);
      // A null listener leaves the view's click handling unchanged.
      if (listener != null) {
        view.setOnClickListener(listener);
      }
      /* i+1 because first ImageView in mTrack is left up arrow.*/
      mTrack.addView(view, i + 1);
    }
  }
  
  private void showArrow(final int whichArrow, final int requestedX) {
    final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
    final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;
    
    // The up arrow's width is used for either arrow, which assumes both arrows are the same width.
    final int arrowWidth = mArrowUp.getMeasuredWidth();
    
    showArrow.setVisibility(View.VISIBLE);
    
    final ViewGroup.MarginLayoutParams param =
        (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
    
    // Centres the visible arrow on the requested x by shifting its left margin by half its width.
    param.leftMargin = requestedX - arrowWidth / 2;
    
    // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
    hideArrow.setVisibility(View.INVISIBLE);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * com.search.gurbani.ui.widgets.AnchoredPopupWindow#setDecoration(int,
   * PopUpLocation)
   */
  @Override
  protected void setDecoration(final int screenWidth, final PopUpLocation location) {
    final Rect anchorRect = getAnchorRect();
    // A window above the anchor shows the down arrow and one below shows the up arrow, both
    // centred on the anchor.
    showArrow((PopUpLocation.TOP == location) ? R.id.arrow_down : R.id.arrow_up,
        anchorRect.centerX());
    setAnimationStyle(screenWidth, anchorRect.centerX(), location);
  }
  
  /**
   * 
   * @return Return adaptor associated with this quick action window.
   */
  public QuickActionViewAdaptor getAdaptor() {
    return mAdaptor;
  }
}
