package com.search.gurbani.views.tabviewmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A small bar that opens to show its child views (menu items) and closes to hide them again; a
 * tap on the bar toggles it through the click listener its owner sets.
 */
public class TapBarMenu extends LinearLayout {

	private boolean mIsOpened = false;

	public TapBarMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Closed, the bar has no visible children; this keeps it large enough to tap.
		int minSize = (int) (48 * context.getResources().getDisplayMetrics().density);
		// 48 dp in pixels: for example, 96 px at density 2.0.
		setMinimumWidth(minSize);
		setMinimumHeight(minSize);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Applies the initial closed state to the inflated children, which would otherwise all
		// show.
		showItems(mIsOpened);
	}

	public boolean isOpened() {
		return mIsOpened;
	}

	public void open() {
		mIsOpened = true;
		showItems(true);
	}

	public void close() {
		mIsOpened = false;
		showItems(false);
	}

	public void toggle() {
		if (mIsOpened) {
			close();
		} else {
			open();
		}
	}

	private void showItems(boolean show) {
		for (int i = 0; i < getChildCount(); i++) {
			// GONE rather than INVISIBLE, so a closed bar keeps no room for its items and shrinks
			// to its minimum size. Every child counts as an item.
			getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
