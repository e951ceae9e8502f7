/*
 * Lists favorite tags from a cursor as checkable rows. Each row shows the tag's text, or the
 * localized Default string when the tag is empty. Rows whose language column is "gurmukhi" use the
 * Gurmukhi font, and other rows use the default typeface. A row is checked when the shabad and
 * lineage set through setShabadId are already saved under that tag's _id. The adapter starts
 * without a cursor, so the caller must supply one through swapCursor.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.search.gurbani.Font;
import com.search.gurbani.Pair;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.ui.R;

public class TagsListAdapter extends ResourceCursorAdapter {
  protected Context mContext;
  protected String mShabadId;
  protected LineLineage mLineLineage;
  protected int mCheckedTextViewId;

  public TagsListAdapter(Context context, int layout, int checkTextViewId) {
    // With no cursor yet, the list is empty until swapCursor is called.
    super(context, layout, null);
    mContext = context;
    mCheckedTextViewId = checkTextViewId;
  }

  /**
   * Should be called before rows are bound; until then mShabadId is null and no row is checked.
   */
  public void setShabadId(String shabadId, LineLineage lineLineage) {
    mShabadId = shabadId;
    mLineLineage = lineLineage;
  }

  @Override
  public Cursor swapCursor(Cursor c){
    return super.swapCursor(c);
  }

  /**
   * getItem moves the shared cursor to index and returns it, so the tag and language are read from
   * that row and paired as (tag, language).
   */
  public Pair<String, String> getItemRow(int index) {
    Cursor c = (Cursor) getItem(index);
    int tagColumnIndex = c.getColumnIndex(FavoritesDatabaseHelper.TagsColumns.TAG);
    int languageColumnIndex = c.getColumnIndex("language");
    String tag = c.getString(tagColumnIndex);
    String language = c.getString(languageColumnIndex);
    return new Pair<String, String>(tag, language);
  }

  @Override
  public void bindView(View view, Context context, Cursor c) {
    CheckedTextView checkTextView = (CheckedTextView) view.findViewById(mCheckedTextViewId);
    int tagColumnIndex = c.getColumnIndex(FavoritesDatabaseHelper.TagsColumns.TAG);
    int languageColumnIndex = c.getColumnIndex("language");
    int idColumnIndex = c.getColumnIndex("_id");
    String tag = c.getString(tagColumnIndex);
    String language = c.getString(languageColumnIndex);
    long id = c.getLong(idColumnIndex);
    checkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
    if (language.equals("gurmukhi")) {
      // A new Font object is created on every Gurmukhi bind; Font's own code decides how the
      // typeface file is loaded.
      new Font(mContext, "fonts/amrlipi_.ttf").setFont(checkTextView);
    } else {
      checkTextView.setTypeface(Typeface.DEFAULT);
    }
    // With no shabad set, the row is unchecked without querying favorites.
    boolean checked = (mShabadId != null) ? FavoritesManager.checkIfInFavorites(context, mShabadId, mLineLineage, id) : false;
    checkTextView.setChecked(checked);
    // An empty tag is shown as the localized Default label.
    if (tag.equals("")) {
      checkTextView.setText(mContext.getResources().getString(R.string.Default));
    } else {
      checkTextView.setText(tag);
    }
  }
}
