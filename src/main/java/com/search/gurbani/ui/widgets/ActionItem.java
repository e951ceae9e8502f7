package com.search.gurbani.ui.widgets;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.search.gurbani.IEntity;

/**
 * One entry of a quick action window: an id, a title, an icon and what a click does.
 */
public class ActionItem {
  /**
   * Fixed at construction. The adaptor matches items by id.getId(), so of two items with equal ids
   * only the first is ever found.
   */
  private final IEntity mId;
  private String mTitle;
  private Drawable mIcon;
  /**
   * May be null; the adaptor passes it on as it is.
   */
  private View.OnClickListener mOnClickListener;

  public ActionItem(final IEntity id) {
    mId = id;
  }

  public IEntity getId() {
    return mId;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(final String title) {
    mTitle = title;
  }

  public Drawable getIcon() {
    return mIcon;
  }

  public void setIcon(final Drawable icon) {
    mIcon = icon;
  }

  public View.OnClickListener getOnClickListener() {
    return mOnClickListener;
  }

  public void setOnClickListener(final View.OnClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }
}
