/*
 * Callback for a fling on a view, with velocities and two x positions.
 */
package com.search.gurbani.views;

import android.view.View;

public interface OnHorizontalFlingListener {
    boolean onFling(View view, float velocityX, float velocityY, float leftMidX, float midX);
}
