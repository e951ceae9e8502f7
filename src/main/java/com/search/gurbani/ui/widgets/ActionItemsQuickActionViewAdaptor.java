/*
 * Adapts a list of ActionItem objects to QuickActionViewAdaptor. The count, the click listener and
 * a newly built view for each position come straight from the list, and getItemPosition finds an
 * item by the value inside its IEntity id. The pressed id is only stored and returned here. Each
 * getView call builds a new centred TextView with the icon above the title.
 */
package com.search.gurbani.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.search.gurbani.IEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of action items in a quick action window, each as its icon above its title; the
 * item whose id equals the pressed id is drawn pressed.
 */
public class ActionItemsQuickActionViewAdaptor<T extends ActionItem> implements QuickActionViewAdaptor {
  private final Context mContext;
  /**
   * The list is kept as given, not copied, so later changes to it show in later calls.
   */
  private final List<T> mItems;
  private IEntity mPressedItemId;

  public ActionItemsQuickActionViewAdaptor(final Context context) {
    this(context, new ArrayList<T>());
  }

  public ActionItemsQuickActionViewAdaptor(final Context context, final List<T> items) {
    mContext = context;
    mItems = items;
  }

  public void setPressedItemId(final IEntity pressedItemId) {
    mPressedItemId = pressedItemId;
  }

  @Override
  public IEntity getPressedItemId() {
    return mPressedItemId;
  }

  @Override
  public int getItemPosition(final IEntity id) {
    // Ids match by their getId() values, not by IEntity identity; a null id or value matches
    // nothing and gives -1.
    if (id == null || id.getId() == null) {
      return -1;
    }
    for (int i = 0; i < mItems.size(); i++) {
      final IEntity itemId = mItems.get(i).getId();
      // The first match wins when two items carry equal values.
      if (itemId != null && id.getId().equals(itemId.getId())) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public View.OnClickListener getOnClickListener(final int position) {
    // No bounds check is made: position must be from 0 to getCount() - 1.
    return mItems.get(position).getOnClickListener();
  }

  @Override
  public View getView(final int position, final ViewGroup parent) {
    final T item = mItems.get(position);
    // 8 dp turned into pixels for the screen density, for example 16 px at density 2.0.
    final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
        mContext.getResources().getDisplayMetrics());
    final TextView view = new TextView(mContext);
    view.setGravity(Gravity.CENTER);
    view.setPadding(padding, padding, padding, padding);
    view.setTextColor(Color.WHITE);
    view.setText(item.getTitle());
    view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
    final StateListDrawable background = new StateListDrawable();
    // StateListDrawable uses the first state set that matches, so the empty set must come last or
    // it would hide the pressed colour.
    background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF33B5E5));
    background.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
    view.setBackground(background);
    return view;
  }
}
