/*
 * Feeds theme names from a cursor into a spinner, showing each row's "name" column in a TextView.
 * The closed spinner and its dropdown use the same layout. The adapter holds one cursor at a time
 * and closes the old one when changeCursor supplies a different one. getItem returns that same
 * cursor after moving it, so each lookup moves the shared cursor.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class ThemesAdapter extends BaseAdapter
                           implements SpinnerAdapter {

  private Cursor mCursor;
  private LayoutInflater mInflater;
  private int mFieldId = 0;
  private int mDropDownResource;
  private int mLayout;

  public ThemesAdapter(Context context, int layout, int textViewResourceId, Cursor cursor) {
    // The dropdown and the closed spinner both use the one layout passed in.
    mDropDownResource = layout;
    mLayout = layout;
    mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    initData(cursor);
    mFieldId = textViewResourceId;
  }

  private void initData(Cursor c) {
    // Closes the previous cursor only when it is a different object, so passing the current cursor
    // again leaves it open.
    if (mCursor != null && c != mCursor) {
      mCursor.close();
    }
    mCursor = c;
  }

  public void changeCursor(Cursor c) {
    initData(c);
    notifyDataSetChanged();
  }

  /**
   * A missing cursor means zero rows, so the spinner shows nothing.
   */
  public int getCount() {
    if (mCursor != null) {
      return mCursor.getCount();
    } else {
      return 0;
    }
  }

  /**
   * Returns the shared cursor after moving it, not a copy; the caller must read from it before the
   * next move.
   */
  public Object getItem(int pos) {
    mCursor.moveToPosition(pos);
    return mCursor;
  }

  public long getItemId(int pos) {
    // A position past the end returns 0 instead of trying to move the cursor there.
    if (pos >= mCursor.getCount()) {
      return 0;
    }
    mCursor.moveToPosition(pos);
    return mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
  }

  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return createViewFromResource(position, convertView, parent, mDropDownResource);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    return createViewFromResource(position, convertView, parent, mLayout);
  }

  private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
    View view;
    TextView text;

    // A position past the end gets no view.
    if (position >= getCount()) {
      return null;
    }

    Cursor cursor = (Cursor)getItem(position);
    int clmIndex = cursor.getColumnIndexOrThrow("name");
    String name = cursor.getString(clmIndex);

    if (convertView == null) {
      view = mInflater.inflate(resource, parent, false);
    } else {
      view = convertView;
    }

    try {
      // A field id of 0 means the inflated layout itself is the TextView.
      if (mFieldId == 0) {
        text = (TextView) view;
      } else {
        text = (TextView) view.findViewById(mFieldId);
      }
    } catch (ClassCastException e) {
      Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
      throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
    }
    text.setText(name);
    view.invalidate();
    return view;
  }
}
