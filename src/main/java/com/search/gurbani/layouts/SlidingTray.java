package com.search.gurbani.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * A drawer (here the search history panel) that slides its content out from behind a handle.
 * The handle and content views are named in the layout by android:handle and android:content.
 */
@SuppressWarnings("deprecation")
public class SlidingTray extends SlidingDrawer {

	/**
	 * Layout inflation calls this two-argument constructor. Both constructors only pass through to
	 * SlidingDrawer.
	 */
	public SlidingTray(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingTray(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
