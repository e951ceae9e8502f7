/*
 * A CoordinatorLayout behavior for the scrolling content under an AppBarLayout. It accepts only
 * touch-driven nested scrolls. On layout it lifts the auto-scroll and zoom control groups out of
 * the child and re-adds them directly to the CoordinatorLayout, pinned to the bottom-start and
 * bottom-end corners so they float over the scrolling content.
 */
package com.search.gurbani.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.search.gurbani.ui.R;

public class AutoScrollTitleBehavior extends AppBarLayout.ScrollingViewBehavior {

    public AutoScrollTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes, int type) {
        // Type 0 is a touch scroll and axes 2 is vertical. Fling-driven (non-touch) scrolls are
        // always refused, and vertical touch scrolls are accepted without asking super.
        return (type == 0) && ((nestedScrollAxes == 2) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type));
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        ViewGroup autoScrollControls = child.findViewById(R.id.auto_scroll_controls_view_id);
        if (autoScrollControls != null) {
            // The view must be detached from its current parent first, because addView throws if
            // the view already has one. Once moved, it is no longer a descendant of child, so
            // later layout passes find null and skip this block.
            if (autoScrollControls.getParent() != null) {
                ((ViewGroup) autoScrollControls.getParent()).removeView(autoScrollControls);
            }
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
            // Margins are raw pixels, not density-scaled.
            layoutParams.bottomMargin = 10;
            layoutParams.leftMargin = 10;
            parent.addView(autoScrollControls, layoutParams);
        }
        ViewGroup zoomControls = child.findViewById(R.id.zoomControls);
        if (zoomControls != null) {
            if (zoomControls.getParent() != null) {
                ((ViewGroup) zoomControls.getParent()).removeView(zoomControls);
            }

            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.bottomMargin = 10;
            layoutParams.leftMargin = 10;
            parent.addView(zoomControls, layoutParams);
        }
        // Super still positions the child below the app bar. Returning true tells
        // CoordinatorLayout the child has been laid out.
        super.onLayoutChild(parent, child, layoutDirection);
        return true;
    }

}
