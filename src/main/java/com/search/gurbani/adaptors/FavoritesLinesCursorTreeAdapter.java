/*
 * Shows saved favorite lines from the favorites SQLite database as an expandable list, with one
 * query per group. The superclass walks the group cursor and calls getChildrenCursor for each
 * group. That method queries view_favorites by whichever grouping the application has switched on:
 * raag, author or shabad, with tag as the fallback. The ViewBinder set up in the constructor draws
 * every mapped TextView. Child rows are recognised by having a dataSource column and get a yellow
 * header, the Gurmukhi text and an icon for their source. Group rows have no such column, so only
 * the first group column is shown and the other mapped views are hidden.
 */
package com.search.gurbani.adaptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.Font;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.FavoritesDatabaseHelper;
import com.search.gurbani.database.FavoritesDatabaseHelper.LineColumns;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

/**
 * Draws each favorite line with a source-specific header and icon instead of the plain column text
 * that SimpleCursorTreeAdapter would set.
 */
public class FavoritesLinesCursorTreeAdapter extends SimpleCursorTreeAdapter
{

    /**
     * Used to load fonts and string resources and to reach GurbaniSearchApplication for the
     * grouping settings and the favorites database.
     */
    private final Context                   mContext;
    /**
     * Only element 0 is read: the binder compares it against the column being bound to decide
     * which group view gets the text.
     */
    private final String[]                  mGroupFrom;

    /**
     * Passes the same layout for collapsed and expanded groups, and the same layout for every
     * child including the last.
     */
    public FavoritesLinesCursorTreeAdapter(final Context context, final Cursor favoriteGroupCursor, final int groupLayout, final String[] groupFrom, final int[] groupTo,
            final int childLayout, final String[] childFrom, final int[] childTo)
    {
        this(context, favoriteGroupCursor, groupLayout, groupLayout, groupFrom, groupTo, childLayout, childLayout, childFrom, childTo);
    }

    @SuppressLint("Range")
    public FavoritesLinesCursorTreeAdapter(final Context context, final Cursor favoriteGroupCursor, final int groupLayout, final int expandedGroupLayout, final String[] groupFrom,
            final int[] groupTo, final int childLayout, final int lastChildLayout, final String[] childFrom, final int[] childTo)
    {
        // The superclass owns the group cursor and asks getChildrenCursor for each group's child
        // cursor.
        super(context, favoriteGroupCursor, groupLayout, expandedGroupLayout, groupFrom, groupTo, childLayout, lastChildLayout, childFrom, childTo);
        mGroupFrom = groupFrom;
        mContext = context;

        // The binder handles every mapped view, group and child alike, and tells the two apart by
        // the cursor's columns rather than by the view.
        setViewBinder(new SimpleCursorTreeAdapter.ViewBinder()
        {

            @Override
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex)
            {
                TextView lineView = (TextView) view;

                // getColumnIndex returns -1 when the column is absent, which is how group cursors
                // (no dataSource) are told apart from child cursors from view_favorites.
                final int dataSourceIndex = cursor.getColumnIndex("dataSource");
                if (-1!=dataSourceIndex)
                {
                    String dataSource = cursor.getString(dataSourceIndex);
                
                    // A new Font is built on every bind and sets the view to 18sp. A dataSource
                    // value that matches none of the branches below keeps this font, but its text
                    // and icon stay as they were.
                    Font amrlipiFont = new Font(mContext, "fonts/amrlipi_.ttf");
                    amrlipiFont.setFont(lineView);
                    amrlipiFont.setFontSize(lineView, TypedValue.COMPLEX_UNIT_SP, 18);
                    if ("sggs".equals(dataSource))
                    {
                        String gurmukhi = cursor.getString(cursor.getColumnIndex(LineColumns.GURMUKHI_CONTENT));
                        String pageNumber = cursor.getString(cursor.getColumnIndex(LineColumns.PAGE_NUMBER));
                        lineView.setCompoundDrawablePadding(4);

                        // The header is a fixed prefix, the page number and a trailing space. The
                        // spans below cover exactly titleText.length() characters, so only the
                        // header is styled and the Gurmukhi after it keeps the view's default
                        // style. For example, a 5-character prefix plus "123 " gives a 9-character
                        // span.
                        final String titleText = "AMg: " + pageNumber + " ";
                        lineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sggs_icon, 0, 0, 0);
                        SpannableString spannableString = new SpannableString(titleText + gurmukhi);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                        // colored range.
                        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Italic and bold are added only when BackwardsCompatibility reports a
                        // release before KitKat; on later releases the header is only colored
                        // yellow.
                        if (!BackwardsCompatibility.isKitKatOrLater())
                        {
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        lineView.setText(spannableString, BufferType.SPANNABLE);
                    }
                    else if ("dasamgranth".equals(dataSource))
                    {
                        String gurmukhi = cursor.getString(cursor.getColumnIndex(LineColumns.GURMUKHI_CONTENT));
                        String bani = cursor.getString(cursor.getColumnIndex(LineColumns.BANI));
                        lineView.setCompoundDrawablePadding(4);

                        // Same layout as the previous branch, but the header is built from the
                        // bani column instead of the page number.
                        final String titleText = "bwnI: " + bani + " ";
                        lineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dasamgranth_icon, 0, 0, 0);
                        SpannableString spannableString = new SpannableString(titleText + gurmukhi);
                        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!BackwardsCompatibility.isKitKatOrLater())
                        {
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        lineView.setText(spannableString, BufferType.SPANNABLE);
                    }
                    else if ("vaar".equals(dataSource))
                    {
                        String vaarIndex = cursor.getString(cursor.getColumnIndex(LineColumns.VAAR_INDEX));
                        String pauriIndex = cursor.getString(cursor.getColumnIndex(LineColumns.PAURI_INDEX));
                        String gurmukhi = cursor.getString(cursor.getColumnIndex(LineColumns.GURMUKHI_CONTENT));

                        // The header carries two indexes separated by a comma. Here the text is
                        // set before the icon, which does not change the result because the two
                        // calls touch separate properties.
                        final String titleText = "vwr: " + vaarIndex + ", pauVI: " + pauriIndex + " ";
                        SpannableString spannableString = new SpannableString(titleText + gurmukhi);
                        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!BackwardsCompatibility.isKitKatOrLater())
                        {
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        lineView.setText(spannableString, BufferType.SPANNABLE);

                        lineView.setCompoundDrawablePadding(4);
                        lineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vaar_icon, 0, 0, 0);
                    }
                    else if ("kabitBhaiGurdasJi".equals(dataSource))
                    {
                        String kabitIndex = cursor.getString(cursor.getColumnIndex(LineColumns.KABIT_INDEX));
                        String gurmukhi = cursor.getString(cursor.getColumnIndex(LineColumns.GURMUKHI_CONTENT));

                        // The header is built from the kabit index column, with the same yellow
                        // and pre-KitKat styling as the other sources.
                        final String titleText = "kibq: " + kabitIndex + " ";
                        SpannableString spannableString = new SpannableString(titleText + gurmukhi);
                        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!BackwardsCompatibility.isKitKatOrLater())
                        {
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        lineView.setText(spannableString, BufferType.SPANNABLE);

                        lineView.setCompoundDrawablePadding(4);
                        lineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kabit_bhaigurdasji_icon, 0, 0, 0);
                    }
                    else if ("proseBhaiNandLalJi".equals(dataSource))
                    {
                        String proseIndex = cursor.getString(cursor.getColumnIndex(LineColumns.PROSE_INDEX));
                        String shabadId = cursor.getString(cursor.getColumnIndex(LineColumns.SHABAD_ID));
                        String gurmukhi = cursor.getString(cursor.getColumnIndex(LineColumns.GURMUKHI_CONTENT));
                        
                        // The header label is not a fixed prefix: it comes from
                        // Shabad.getProseTitleGurmukhi for this row's shabad id, followed by ": "
                        // and the prose index.
                        final String proseTitleId = Shabad.getProseTitleGurmukhi(shabadId, false);
                        final String titleText = proseTitleId + ": " + proseIndex + " ";
                        SpannableString spannableString = new SpannableString(titleText + gurmukhi);
                        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!BackwardsCompatibility.isKitKatOrLater())
                        {
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        lineView.setText(spannableString, BufferType.SPANNABLE);

                        lineView.setCompoundDrawablePadding(4);
                        lineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prose_bhai_nand_lalji_icon, 0, 0, 0);
                    }
                }
                else
                {
                    // this is for Group View which does not have a dataSource column
                    final int columnIndex2 = cursor.getColumnIndex(mGroupFrom[0]);
                    // Only the view mapped to the first group column receives text; any other
                    // group view falls to the else branch and is hidden.
                    if (columnIndex==columnIndex2)
                    {
                        GurbaniSearchApplication app = (GurbaniSearchApplication) mContext.getApplicationContext();
                        // The language column decides the typeface: "gurmukhi" values get the
                        // Gurmukhi font, and anything else in tag mode gets the system default.
                        String groupFieldTranslit = cursor.getString(cursor.getColumnIndex("language"));
                        String groupFieldValue = cursor.getString(columnIndex2);
                        // An empty group value is replaced with the Default string resource, and
                        // its language is forced to "default" so tag mode shows it in the system
                        // typeface.
                        if ("".equals(groupFieldValue))
                        {
                            groupFieldValue = mContext.getResources().getString(R.string.Default);
                            groupFieldTranslit = "default";
                        }
                        // The system typeface is used only when tag grouping is on and the value
                        // is not Gurmukhi; every other case uses the Gurmukhi font. Both paths use
                        // 20sp.
                        if (app.isTagASGroupFieldEnabled() && !"gurmukhi".equals(groupFieldTranslit))
                        {
                            lineView.setTypeface(Typeface.DEFAULT); // Switch to English for Tag Field
                            lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        }
                        else
                        {
                            final Font amrlipiFont2 = new Font(mContext, "fonts/amrlipi_.ttf");
                            amrlipiFont2.setFont(lineView);
                            amrlipiFont2.setFontSize(lineView, TypedValue.COMPLEX_UNIT_SP, 20);
                        }
                        lineView.setText(groupFieldValue);
                    }
                    else
                    {
                        if (null!=lineView)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning true tells SimpleCursorTreeAdapter the view is already handled, so it
                // skips its default setText, including for views that were just hidden.
                return true; // set the values in the row
            }
        });
    }

    /**
     * Reads all four keys from the current group row whatever the mode, so the group cursor must
     * carry TagId, author, raag and shabad id columns. The settings are checked in a fixed order,
     * raag then author then shabad, and only the first enabled one applies.
     */
    @Override
    @SuppressLint("Range")
    protected Cursor getChildrenCursor(final Cursor groupCursor)
    {
        final String tagId =  groupCursor.getString(groupCursor.getColumnIndex("TagId"));
        final String authorId = groupCursor.getString(groupCursor.getColumnIndex(LineColumns.AUTHOR));
        final String raagId =  groupCursor.getString(groupCursor.getColumnIndex(LineColumns.RAAG));
        final String shabadId =  groupCursor.getString(groupCursor.getColumnIndex(LineColumns.SHABAD_ID));

        GurbaniSearchApplication app = (GurbaniSearchApplication)mContext.getApplicationContext();
        // Opened from the application's helper on each call; the superclass manages the returned
        // cursor.
        final SQLiteDatabase db = app.getFavoritesDBSQLHelper().getReadableDatabase();
        final String[] selectionArgs;
        final String selection;
        // Children are listed oldest first by the favorites TIME column.
        final String orderBy = FavoritesDatabaseHelper.TIME + " ASC";
        if (app.isRaagASGroupFieldEnabled())
        {
            selection = LineColumns.RAAG + "=?";
            selectionArgs = new String[] {raagId};
            // distinct=true with groupBy SHABAD_ID collapses the rows to one per shabad. A raag
            // holding five saved lines from two shabads therefore yields two children.
            return db.query(true, "view_favorites", null, selection, selectionArgs, LineColumns.SHABAD_ID, null, orderBy, null);
        }
        else if (app.isAuthorASGroupFieldEnabled())
        {
            selection = LineColumns.AUTHOR + "=?";
            selectionArgs = new String[] {authorId};
            return db.query(true, "view_favorites", null, selection, selectionArgs, LineColumns.SHABAD_ID, null, orderBy, null);
        }
        else if (app.isShabadASGroupFieldEnabled())
        {
            selection = LineColumns.SHABAD_ID + "=?";
            selectionArgs = new String[] {shabadId};
            return db.query(true, "view_favorites", null, selection, selectionArgs, LineColumns.SHABAD_ID, null, orderBy, null);
        }
        else
        {
            selection = "TagId=?";
            selectionArgs = new String[] {tagId};
            // Tag mode has no distinct or groupBy, so every favorite row carrying this TagId is
            // returned, several per shabad if saved that way.
            return db.query(false, "view_favorites", null, selection, selectionArgs, null, null, orderBy, null);
        }
    }
}
