/*
 * Shows a list of bani entries, one row per entry, and can switch the rows into an edit mode. Each
 * row shows the entry's display name in a Gurmukhi font, in Hindi script, or both, depending on
 * the application's text settings. When edit mode is on, each row also shows a grabber, a
 * separator and a tick/deleted toggle, and the toggle writes the entry's visibility flag straight
 * to the line-bookmark database. insert and remove change the list that was passed in and refresh
 * the view. saveOrder and saveVisibility store changes through LineBookmarkDatabaseManager, using
 * the application's line-bookmark SQL helper. Rows are recycled through LineViewHolder, which is
 * stored as the row view's tag.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.Font;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;

import java.util.List;

/**
 * The type bound lets getView call getId and getDisplayName on every element without a cast.
 */
public class SunderGutkaLineArrayAdapter<T extends SunderGutkaBani> extends BaseAdapter {
  private final Context mContext;
  private final int mResource;
  private final LayoutInflater mInflater;
  /**
   * This is the caller's list, held by reference, so insert and remove change it directly and
   * saveOrder passes it whole to the database manager.
   */
  private final List<T> mObjects;
  /**
   * When true, insert and remove redraw the list right away; notifyDataSetChanged sets it back to
   * true after each refresh.
   */
  private boolean mNotifyOnChange = true;
  /**
   * View ids looked up inside each inflated row: mFieldId1 is the main text line and mFieldId2 is
   * the optional second Hindi line.
   */
  protected int mFieldId1 = 0;
  protected int mFieldId2 = 0;
  protected int mOverrideBookmarkId = 0;
  /**
   * The TypedValue unit used with mFontSize1 and mFontSize2 when setting text sizes; the
   * constructor always overwrites this default.
   */
  protected int mUnit = TypedValue.COMPLEX_UNIT_DIP;
  protected int mGrabberId = 0;
  protected int mVisibilityControllerId = 0;
  protected int mSeparatorId = 0;
  /**
   * Base size of the main line; 4 is added when that line is the only one shown, so 18 becomes 22.
   */
  protected final float mFontSize1;
  protected final float mFontSize2;
  /**
   * Loaded the first time a Gurmukhi row is bound, then reused for every later row of this
   * adapter.
   */
  private Font mFont = null;
  /**
   * Chooses the edit-mode row layout: grabber, separator and visibility toggle shown and filled in
   * from the database.
   */
  protected boolean mEnableGrabber;

  public SunderGutkaLineArrayAdapter(Context context, int resource,
                                     int textViewResourceId1, int textViewResourceId2,
                                     int overrideBookmarksId, boolean enableGrabber,
                                     int grabberId, int grabberControllerId,
                                     int seperatorId,
                                     List<T> objects, int fontUnits,
                                     float fontSize1, float fontSize2) {
    mContext = context;
    mObjects = objects;
    mResource = resource;
    mEnableGrabber = enableGrabber;
    // The inflater is fetched once here so getView does not have to look it up for every new row.
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mFieldId1 = textViewResourceId1;
    mFieldId2 = textViewResourceId2;
    mOverrideBookmarkId = overrideBookmarksId;
    mGrabberId = grabberId;
    mVisibilityControllerId = grabberControllerId;
    mSeparatorId = seperatorId;
    mUnit = fontUnits;
    mFontSize1 = fontSize1;
    mFontSize2 = fontSize2;
  }

  /**
   * Adds the specified object at the specified index in the array.
   *
   * @param object The object to insert into the array.
   * @param index The index at which the object must be inserted.
   */
  public void insert(T object, int index) {
    mObjects.add(index, object);
    if (mNotifyOnChange) notifyDataSetChanged();
  }

  /**
   * List.remove removes only the first element equal to object, and the list is refreshed even
   * when nothing matched.
   */
  public void remove(T object) {
    mObjects.remove(object);
    if (mNotifyOnChange) notifyDataSetChanged();
  }

  /**
   * Does not reorder mObjects or refresh the view; it only hands the current list and both
   * positions to the manager with a writable database.
   */
  public void saveOrder(int oldposition, int newposition) {
    GurbaniSearchApplication app = (GurbaniSearchApplication) mContext.getApplicationContext();
    LineBookmarkDatabaseManager manager = new LineBookmarkDatabaseManager(mContext);
    manager.saveOrder(app.getLineBookmarkDBSQLHelper().getWritableDatabase(), mObjects, oldposition, newposition);
  }

  /**
   * position must be a valid index into mObjects, because the bani id is read from that element
   * before the flag is written.
   */
  public void saveVisibility(int position, boolean visibility) {
    GurbaniSearchApplication app = (GurbaniSearchApplication) mContext.getApplicationContext();
    LineBookmarkDatabaseManager manager = new LineBookmarkDatabaseManager(mContext);
    manager.setVisibilityFlagForBani(
            app.getLineBookmarkDBSQLHelper().getWritableDatabase(),
            mObjects.get(position).getId(),
            visibility);
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    mNotifyOnChange = true;
  }

  public Context getContext() {
    return mContext;
  }

  public int getCount() {
    return mObjects.size();
  }

  public T getItem(int position) {
    return mObjects.get(position);
  }

  public long getItemId(int position) {
    // The id is just the row position, so an item's id changes when rows are inserted or removed
    // above it.
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    final GurbaniSearchApplication app = (GurbaniSearchApplication) getContext().getApplicationContext();
    View view;
    final LineViewHolder holder;

    // A new row is inflated and its child views are looked up once and cached in the tag; a
    // recycled row reuses that cached holder.
    if (convertView == null) {
      view = mInflater.inflate(mResource, parent, false);
      holder = new LineViewHolder();
      holder.gurmukhiView = (TextView) view.findViewById(mFieldId1);
      holder.hindiView = (TextView) view.findViewById(mFieldId2);
      holder.overriderBookmarkView = (ImageView) view.findViewById(mOverrideBookmarkId);
      holder.grabberView = (ImageView) view.findViewById(mGrabberId);
      holder.visibilityControllerView = (ImageView) view.findViewById(mVisibilityControllerId);
      holder.separatorView = (ImageView) view.findViewById(mSeparatorId);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (LineViewHolder) view.getTag();
    }

    final TextView gurmukhiView = holder.gurmukhiView;
    final TextView hindiView = holder.hindiView;
    final ImageView overriderBookmarkView = holder.overriderBookmarkView;
    final ImageView grabberView = holder.grabberView;
    final ImageView visibilityControllerView = holder.visibilityControllerView;
    final ImageView separatorView = holder.separatorView;

    // Converts 2dp to pixels and rounds up, so on a 1.5 density screen 2dp becomes 3 pixels, and
    // on a 1.33 density screen 2.66 rounds up to 3.
    final int padding_both = (int) Math.ceil(TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 2.0f,
                                        getContext().getResources().getDisplayMetrics()));
    final SunderGutkaBani item = getItem(position);
    // A new listener is attached on every bind because a recycled row must act on the current
    // item. Its fields create a manager and open a writable database when the row is bound, not
    // when it is clicked.
    visibilityControllerView.setOnClickListener(new ImageView.OnClickListener() {
      final LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(getContext());
      final SQLiteDatabase db = app.getLineBookmarkDBSQLHelper().getWritableDatabase();

      @Override
      public void onClick(View v) {
        final ImageView selectedCheckBox = (ImageView) v;
        // The selected state acts as the checkbox value: tapping flips it, stores the new flag for
        // this bani, and swaps the icon to match.
        if (!selectedCheckBox.isSelected()) {
          selectedCheckBox.setSelected(true);
          dbManager.setVisibilityFlagForBani(db, item.getId(), true);
          selectedCheckBox.setImageResource(R.drawable.tick);
        } else {
          selectedCheckBox.setSelected(false);
          dbManager.setVisibilityFlagForBani(db, item.getId(), false);
          selectedCheckBox.setImageResource(R.drawable.deleted);
        }
      }
    });

    // In edit mode the toggle starts from the stored flag, so a recycled row does not show the
    // previous item's state.
    if (mEnableGrabber){
      LineBookmarkDatabaseManager manager = new LineBookmarkDatabaseManager(getContext());
      boolean visibility = manager.getVisibilityFlagForBani(
              app.getLineBookmarkDBSQLHelper().getReadableDatabase(), item.getId());
      if (visibility) {
         visibilityControllerView.setImageResource(R.drawable.tick);
         visibilityControllerView.setSelected(true);
      } else {
        visibilityControllerView.setImageResource(R.drawable.deleted);
        visibilityControllerView.setSelected(false);
      }

      grabberView.setVisibility(View.VISIBLE);
      visibilityControllerView.setVisibility(View.VISIBLE);
      separatorView.setVisibility(View.VISIBLE);

    } else {
      grabberView.setVisibility(View.GONE);
      visibilityControllerView.setVisibility(View.GONE);
      separatorView.setVisibility(View.GONE);
    }
    // The bookmark override icon is hidden in every mode.
    overriderBookmarkView.setVisibility(View.GONE);

    final CharSequence displayName = item.getDisplayName();
    // There are three cases: Gurmukhi enabled, with an optional Hindi line below it; Hindi only,
    // where the Hindi text goes into the main view; and neither, where the text views are not
    // touched.
    if (app.isGurmukhiTextEnabled()) {
      final boolean hindi_enabled = app.isHindiTextEnabled();
      float gurmukhiFontSize = mFontSize1;
      // Ensure there is a padding of 2dp to separate out the lines
      if (hindi_enabled) {
        gurmukhiView.setPadding(0, padding_both, 0, 0);
      } else {
        gurmukhiView.setPadding(0, padding_both, 0, padding_both);
        gurmukhiFontSize += 4f;
      }
      if (mFont == null) {
        mFont = new Font(getContext(), "fonts/amrlipi_.ttf");
      }
      mFont.setFont(gurmukhiView);
      mFont.setFontSize(gurmukhiView, mUnit, gurmukhiFontSize);
      CharSequence line = displayName;
      SpannableString spannable = new SpannableString(line);
      if (!BackwardsCompatibility.isKitKatOrLater()) {
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, line.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, line.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, line.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      gurmukhiView.setText(displayName, BufferType.SPANNABLE);
      gurmukhiView.setIncludeFontPadding(true);
      // Text color white
      gurmukhiView.setTextColor(Color.parseColor("#FFFFFF"));

      if (hindi_enabled) {
        hindiView.setVisibility(View.VISIBLE);
        hindiView.setPadding(0, 0, 0, padding_both);
        Font hindiFont = Theme.getDefaultHindiFont(app, 1);
        hindiFont.setFont(hindiView);
        hindiFont.setFontSize(hindiView, mUnit, mFontSize2);
        hindiView.setTextColor(Theme.getDefaultIntHindiFontColor(1));
        // GurmukhiToHindiFontMapper converts the display name into Hindi text for the second line.
        line = GurmukhiToHindiFontMapper.convert(displayName);
        spannable = new SpannableString(line);
        if (!BackwardsCompatibility.isKitKatOrLater()) {
          spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, line.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, line.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
          spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, line.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        hindiView.setText(line, BufferType.SPANNABLE);
        hindiView.setIncludeFontPadding(true);
      } else {
        hindiView.setVisibility(View.GONE);
      }
    } else if (app.isHindiTextEnabled()) {
      // In Hindi-only mode the Hindi text takes the main view, so it uses the main size plus 4,
      // not mFontSize2.
      float hindiFontSize = mFontSize1 + 4f;
      gurmukhiView.setPadding(0, padding_both, 0, padding_both);
      hindiView.setVisibility(View.GONE);
      Font hindiFont = Theme.getDefaultHindiFont(app, 1);
      hindiFont.setFont(gurmukhiView);
      hindiFont.setFontSize(gurmukhiView, mUnit, hindiFontSize);
      gurmukhiView.setTextColor(Theme.getDefaultIntHindiFontColor(1));
      CharSequence line = GurmukhiToHindiFontMapper.convert(displayName);
      SpannableString spannable = new SpannableString(line);
      if (!BackwardsCompatibility.isKitKatOrLater()) {
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, line.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, line.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, line.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      gurmukhiView.setText(line, BufferType.SPANNABLE);
      gurmukhiView.setIncludeFontPadding(true);
    }
    return view;
  }

  /**
   * Caches a row's child views so that recycled rows skip findViewById. Any view whose id is not
   * in the layout is stored as null.
   */
  static class LineViewHolder {
    TextView gurmukhiView;
    TextView hindiView;
    ImageView overriderBookmarkView;
    ImageView grabberView;
    ImageView visibilityControllerView;
    ImageView separatorView;
  }
}
