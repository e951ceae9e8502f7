/*
 * Supplies a quick-action popup's item views, click listeners, and the item shown pressed.
 */
package com.search.gurbani.ui.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.search.gurbani.IEntity;

public interface QuickActionViewAdaptor {
  
  View getView(final int position, ViewGroup parent);
  
  int getCount();
  
  View.OnClickListener getOnClickListener(final int position);
  
  IEntity getPressedItemId();
  
  /**
   * Return -1 to leave every item unpressed.
   */
  int getItemPosition(IEntity searchType);
  
}
