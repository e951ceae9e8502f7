/*
 * Turns a list of Line objects into list rows, one row per line. getView builds a vertical
 * LinearLayout holding eleven TextViews, or reuses one through the LineViewHolder stored as its
 * tag. It hides every view, then shows only those allowed by the app settings, the
 * TranslationContext and the translations the line actually has. Each shown view is filled by the
 * static setContent, which picks its styling by the view's resource ID and builds a
 * SpannableString carrying heading sizes and colours, Larivaar assist colours, Vishraam colours,
 * the anchor highlight and red text for hidden lines. Bookmark state is set through
 * setBookMarkPosition and acted on when getView next binds that line: it draws an arrow and calls
 * OnBookmarkedListener, whose default methods write through LineBookmarkDatabaseManager.
 */
package com.search.gurbani.adaptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.Font;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.format.FormattedLine.ContentType;
import com.search.gurbani.format.FormattedLine.TagType;
import com.search.gurbani.format.PageFormatter;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.KoshLine.LineType;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.SunderGutkaLine;
import com.search.gurbani.lucene.TranslatableLine;
import com.search.gurbani.lucene.Vishraam;
import com.search.gurbani.lucene.Vishraam.VishraamType;
import com.search.gurbani.lucene.VishraamableLine;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.ui.fragments.SlidingMenuFragment;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;
import com.search.gurbani.util.ContextUtil;
import com.search.gurbani.util.StringUtils;
import com.search.gurbani.util.StringUtils.StringWithZLWP;
import com.search.gurbani.views.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Generic list adaptor for {@link com.search.gurbani.lucene.Line} entries.
 */
public class LineListViewAdaptor<T extends Line> extends BaseAdapter {

    /**
     * Used to create the row views and to reach the application object, which getView and
     * setContent cast to GurbaniSearchApplication to read display settings.
     */
    private final Context mContext;

    /**
     * Read in getView to decide which Punjabi, Faridkot, Hindi and English translation views are
     * shown for non-Kosh lines.
     */
    private final TranslationContext mTranslationContext;

    /**
     * Held by reference, not copied, so later changes the caller makes to this list show up here;
     * notifyDataSetChanged must follow such changes so the list view re-reads the count and items.
     */
    private final List<T> mObjects;

    /**
     * anchor line when searching a line in a search result should be set to the line to search (or could be same as searched line, before passing to the adaptor)
     */
    private T mAnchorLine;

    /**
     * The line that currently carries the bookmark arrow; getView matches each bound line against
     * it with compareTo, and it is set back to null when a clear is processed.
     */
    private T mBookMarkLine;

    /**
     * Never null after construction: the private constructor swaps a null argument for an
     * anonymous instance that keeps the interface's default methods, so getView can call it
     * without a check.
     */
    private final OnBookmarkedListener<T> onBookmarkedListener;

    /**
     * Passed unchanged to every listener call as the key under which the bookmark for this group
     * of lines is saved or removed.
     */
    private String mLineGroupUniqueId;

    /**
     * Gates the refresh in setBookMarkPosition and is set back to true after every
     * notifyDataSetChanged.
     */
    private boolean mNotifyOnChange = true;

    /**
     * Multiplier applied to every theme font size in setContent and setViewForKoshLine; for
     * example 1.5 turns an 18 dip size into 27 dip.
     */
    private float mFontScale = 1.0f;

    /**
     * When true, new rows are CheckableLinearLayout with a checked-state background; it is read
     * only when a row is first built, so rows built earlier keep their type.
     */
    private boolean mIsItemsCheckable;

    // flag to also show {@link #mObjects} that are not {@link Line#isVisible}
    private boolean mIsShowHiddenLines;

    /**
     * Set when setBookMarkPosition targets the line that is already bookmarked; the next getView
     * of that line then removes the bookmark instead of showing it.
     */
    private boolean mClearBookMark = false;

    /**
     * Gates both setBookMarkPosition and all arrow handling in getView; it starts false, so
     * nothing happens until enableBookmark(true) is called.
     */
    private boolean mIsBookMarkEnabled = false;

    // Cache
    private static class LineViewHolder {

        /**
         * The row stores this holder as its tag, so a recycled convertView hands back its eleven
         * TextViews without building or searching the layout again.
         */
        TextView gurmukhiView;

        TextView punjabiTeekaShabadArthView;

        TextView punjabiTeekaBhavArthView;

        TextView punjabiTransView;

        TextView faridkotTeekaView;

        TextView hindiView;

        TextView hindiTeekaShabadArthView;

        TextView hindiTeekaBhavArthView;

        TextView hindiTransView;

        TextView engView;

        TextView englishTransliterationView;
    }

    /**
     * No anchor line and the default listener, so bookmarks go to LineBookmarkDatabaseManager once
     * enableBookmark(true) is called.
     */
    public LineListViewAdaptor(final Context context, final TranslationContext translationContext, final List<T> lines, final String lineGroupUniqueId) {
        this(context, translationContext, null, lines, lineGroupUniqueId);
    }

    /**
     * Like the first constructor but with a caller-supplied listener; a null listener falls back
     * to the default one.
     */
    public LineListViewAdaptor(final Context context, final TranslationContext translationContext, final List<T> lines, final String lineGroupUniqueId,
            final OnBookmarkedListener<T> listener) {
        this(context, translationContext, null, lines, lineGroupUniqueId, false, false, listener);
    }

    /**
     * For checkable lists and for lists that also show lines whose isVisible is false; bookmarking
     * is switched off here explicitly.
     */
    public LineListViewAdaptor(final Context context, final TranslationContext translationContext, final List<T> lines, final String lineGroupUniqueId, final boolean isItemsCheckable,
            final boolean showHiddenLines) {
        this(context, translationContext, null, lines, lineGroupUniqueId, isItemsCheckable, showHiddenLines, null);
        enableBookmark(false);
    }

    /**
     * The anchor line's ID is matched against each row in getView, and the matching row's text is
     * highlighted with the theme highlight background.
     */
    public LineListViewAdaptor(final Context context, final TranslationContext translationContext, final T anchorLine, final List<T> lines, final String lineGroupUniqueId) {
        this(context, translationContext, anchorLine, lines, lineGroupUniqueId, false, false, null);
    }

    /**
     * All public constructors end here; rows are not built until getView, so no view work happens
     * at construction.
     */
    private LineListViewAdaptor(final Context context, final TranslationContext translationContext, final T anchorLine, final List<T> lines, final String lineGroupUniqueId,
            final boolean isItemsCheckable, final boolean showHiddenLines, final OnBookmarkedListener<T> listener) {
        mContext = context;
        mTranslationContext = translationContext;
        mObjects = lines;
        mAnchorLine = anchorLine;
        mLineGroupUniqueId = lineGroupUniqueId;
        mIsItemsCheckable = isItemsCheckable;
        mIsShowHiddenLines = showHiddenLines;
        // The empty anonymous body overrides nothing, so onSaveBookmark and onClearBookmark run
        // their interface defaults.
        this.onBookmarkedListener = listener != null ? listener : new OnBookmarkedListener<T>() {
        };

    }

    /**
     * Sets the font scale (multiplied with the font size) for the text views
     */
    public void setFontScale(final float currScale) {
        // Takes effect the next time rows are bound; this method does not itself trigger a
        // refresh.
        mFontScale = currScale;
    }

    public float getFontScale() {
        return mFontScale;
    }

    /**
     * The position comes from List.indexOf, which matches by equals; a line not in the list gives
     * -1, which the int overload then ignores.
     */
    public void setBookMarkPosition(final T bookMarkLine) {
        setBookMarkPosition(getPosition(bookMarkLine));
    }

    /**
     * Calling with the position of a new line moves the bookmark there; calling again with the
     * same line marks it for clearing. For example, bookmark row 3, then call with 3 again:
     * mClearBookMark becomes true and the next bind of row 3 removes the arrow and calls
     * onClearBookmark. Out-of-range positions and a disabled bookmark feature do nothing.
     */
    public void setBookMarkPosition(final int bookMarkPosition) {
        if (mIsBookMarkEnabled) {
            if (bookMarkPosition < getCount() && bookMarkPosition > -1) {
                final T target = getItem(bookMarkPosition);
                if (target.compareTo(mBookMarkLine) != 0) {
                    mBookMarkLine = target;
                    mClearBookMark = false;
                } else {
                    mClearBookMark = true;
                }
                // The data is unchanged, but re-binding the rows lets getView draw the arrow on
                // the new line and clear the old one.
                if (mNotifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Must be called with true for bookmarks to be drawn or saved; the checkable-list constructor
     * forces it off.
     */
    public void enableBookmark(final boolean enableBookmark) {
        mIsBookMarkEnabled = enableBookmark;
    }

    /**
     * Return a copy of objects
     */
    public ArrayList<T> getItems() {
        // Returns a new list so callers cannot add or remove items in the adaptor's list through
        // the result; the Line objects themselves are shared.
        return new ArrayList<>(mObjects);
    }

    @Override
    public void notifyDataSetChanged() {
        // Once a refresh has happened, later setBookMarkPosition calls refresh again.
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(final int position) {
        // Delegates to List.get, so a position outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return mObjects.get(position);
    }

    public int getPosition(final T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public long getItemId(final int position) {
        // Unlike getItem, this returns -1 for an out-of-range position instead of throwing.
        return mObjects.size() > position && position >= 0 ? mObjects.get(position).getLineId() : -1L;
    }

    @Override
    public boolean hasStableIds() {
        // Declaring stable IDs tells the list view that getItemId, the line ID, identifies the
        // same line across data changes, so line IDs must be unique within the list.
        return true;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The application object must be GurbaniSearchApplication, otherwise this cast fails; it
        // supplies the theme and every display flag read below.
        final GurbaniSearchApplication app = (GurbaniSearchApplication) mContext.getApplicationContext();
        final Theme theme = app.getAppearanceTheme();

        // Boxed so that null can mean there is no anchor line and no row gets highlighted.
        Long lineIdToMatch = null;

        boolean matched = false;

        if (mAnchorLine != null) {
            lineIdToMatch = mAnchorLine.getLineId();
        }

        final T line = getItem(position);

        final boolean isKoshLine = line instanceof KoshLine;

        // Unboxes the anchor ID for a numeric comparison; only the row whose line ID equals the
        // anchor's gets matched set to true, which setContent turns into a highlight.
        if (lineIdToMatch != null && line.getLineId() == lineIdToMatch) {
            matched = true;
        }

        final View itemView;
        LineViewHolder viewHolder;

        // A fresh row is built only when the list view has no recycled one; the views are created
        // once here and later restyled on every bind.
        if (convertView == null) {
            LinearLayout listItemLayout;

            if (mIsItemsCheckable) {
                listItemLayout = new CheckableLinearLayout(mContext);
            } else {
                listItemLayout = new LinearLayout(mContext);
            }

            listItemLayout.setOrientation(LinearLayout.VERTICAL);

            // One LayoutParams instance is shared by all eleven children: full width, height
            // wrapped to the text.
            final LinearLayout.LayoutParams layoutParamsMatchParent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            layoutParamsMatchParent.gravity = Gravity.START;

            final TextView gurmukhiView = new TextView(mContext);
            final TextView punjabiTransView = new TextView(mContext);
            final TextView punjabiTeekaShabadArthView = new TextView(mContext);
            final TextView punjabiTeekaBhavArthView = new TextView(mContext);
            final TextView faridkotTeekaView = new TextView(mContext);
            final TextView hindiView = new TextView(mContext);
            final TextView hindiTransView = new TextView(mContext);
            final TextView hindiTeekaShabadArthView = new TextView(mContext);
            final TextView hindiTeekaBhavArthView = new TextView(mContext);
            final TextView engView = new TextView(mContext);
            final TextView englishTransliterationView = new TextView(mContext);

            // These IDs are what setContent switches on to decide what text and styling each view
            // gets, so a view without one of these IDs ends up with null text.
            listItemLayout.setId(R.id.list_item_container_view_id);
            gurmukhiView.setId(R.id.gurmukhi_text_view_id);
            punjabiTransView.setId(R.id.punjabi_trans_text_view_id);
            punjabiTeekaShabadArthView.setId(R.id.punjabi_teeka_shabad_arth_text_view_id);
            punjabiTeekaBhavArthView.setId(R.id.punjabi_teeka_bhav_arth_text_view_id);
            faridkotTeekaView.setId(R.id.faridkot_teeka_text_view_id);
            hindiView.setId(R.id.hindi_text_view_id);
            hindiTransView.setId(R.id.hindi_trans_text_view_id);
            hindiTeekaShabadArthView.setId(R.id.hindi_teeka_shabad_arth_text_view_id);
            hindiTeekaBhavArthView.setId(R.id.hindi_teeka_bhav_arth_text_view_id);
            engView.setId(R.id.english_text_view_id);
            englishTransliterationView.setId(R.id.english_translitration_text_view_id);

            gurmukhiView.setGravity(Gravity.CENTER);
            punjabiTransView.setGravity(Gravity.CENTER);
            punjabiTeekaShabadArthView.setGravity(Gravity.CENTER);
            punjabiTeekaBhavArthView.setGravity(Gravity.CENTER);
            faridkotTeekaView.setGravity(Gravity.CENTER);
            hindiView.setGravity(Gravity.CENTER);
            hindiTransView.setGravity(Gravity.CENTER);
            hindiTeekaShabadArthView.setGravity(Gravity.CENTER);
            hindiTeekaBhavArthView.setGravity(Gravity.CENTER);
            engView.setGravity(Gravity.CENTER);
            englishTransliterationView.setGravity(Gravity.CENTER);

            // Duplicating the parent state lets each child see the row's checked state; the
            // StateListDrawable lists the checked state before the wildcard because it uses the
            // first state that matches, so the wildcard must come last.
            if (mIsItemsCheckable) {
                gurmukhiView.setDuplicateParentStateEnabled(true);
                punjabiTransView.setDuplicateParentStateEnabled(true);
                punjabiTeekaShabadArthView.setDuplicateParentStateEnabled(true);
                punjabiTeekaBhavArthView.setDuplicateParentStateEnabled(true);
                faridkotTeekaView.setDuplicateParentStateEnabled(true);
                hindiView.setDuplicateParentStateEnabled(true);
                hindiTransView.setDuplicateParentStateEnabled(true);
                hindiTeekaShabadArthView.setDuplicateParentStateEnabled(true);
                hindiTeekaBhavArthView.setDuplicateParentStateEnabled(true);
                engView.setDuplicateParentStateEnabled(true);
                englishTransliterationView.setDuplicateParentStateEnabled(true);

                final StateListDrawable stateListDrawable = new StateListDrawable();

                stateListDrawable.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(theme.getIntSelectorColor()));
                stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(theme.getIntBackgroundColor()));

                listItemLayout.setBackgroundDrawable(stateListDrawable);
            }
            // The addView order fixes the vertical order of the row: Gurmukhi, Hindi,
            // transliteration, the Punjabi teekas and translation, Faridkot, the Hindi teekas and
            // translation, and English last.
            listItemLayout.addView(gurmukhiView, layoutParamsMatchParent);
            listItemLayout.addView(hindiView, layoutParamsMatchParent);
            listItemLayout.addView(englishTransliterationView, layoutParamsMatchParent);
            listItemLayout.addView(punjabiTeekaShabadArthView, layoutParamsMatchParent);
            listItemLayout.addView(punjabiTeekaBhavArthView, layoutParamsMatchParent);
            listItemLayout.addView(punjabiTransView, layoutParamsMatchParent);
            listItemLayout.addView(faridkotTeekaView, layoutParamsMatchParent);
            listItemLayout.addView(hindiTeekaShabadArthView, layoutParamsMatchParent);
            listItemLayout.addView(hindiTeekaBhavArthView, layoutParamsMatchParent);
            listItemLayout.addView(hindiTransView, layoutParamsMatchParent);
            listItemLayout.addView(engView, layoutParamsMatchParent);

            viewHolder = new LineViewHolder();
            viewHolder.gurmukhiView = gurmukhiView;
            viewHolder.punjabiTeekaShabadArthView = punjabiTeekaShabadArthView;
            viewHolder.punjabiTeekaBhavArthView = punjabiTeekaBhavArthView;
            viewHolder.punjabiTransView = punjabiTransView;
            viewHolder.faridkotTeekaView = faridkotTeekaView;
            viewHolder.hindiView = hindiView;
            viewHolder.hindiTeekaShabadArthView = hindiTeekaShabadArthView;
            viewHolder.hindiTeekaBhavArthView = hindiTeekaBhavArthView;
            viewHolder.hindiTransView = hindiTransView;
            viewHolder.engView = engView;
            viewHolder.englishTransliterationView = englishTransliterationView;

            listItemLayout.setTag(viewHolder);
            itemView = listItemLayout;
        } else {
            itemView = convertView;
            // Assumes every convertView came from this adaptor, since only rows built above carry
            // a LineViewHolder tag.
            viewHolder = (LineViewHolder) itemView.getTag();
        }

        final TextView gurmukhiView = viewHolder.gurmukhiView;
        final TextView punjabiTransView = viewHolder.punjabiTransView;
        final TextView punjabiTeekaShabadArthView = viewHolder.punjabiTeekaShabadArthView;
        final TextView punjabiTeekaBhavArthView = viewHolder.punjabiTeekaBhavArthView;
        final TextView faridkotTeekaView = viewHolder.faridkotTeekaView;
        final TextView hindiView = viewHolder.hindiView;
        final TextView hindiTransView = viewHolder.hindiTransView;
        final TextView hindiTeekaShabadArthView = viewHolder.hindiTeekaShabadArthView;
        final TextView hindiTeekaBhavArthView = viewHolder.hindiTeekaBhavArthView;
        final TextView engView = viewHolder.engView;
        final TextView englishTransliterationView = viewHolder.englishTransliterationView;
        // Hide by default all, and only show needed ones
        gurmukhiView.setVisibility(View.GONE);
        // A recycled row keeps the visibility it had for its previous line, so every view is
        // hidden first and only the views this line needs are shown again below.
        punjabiTransView.setVisibility(View.GONE);
        punjabiTeekaShabadArthView.setVisibility(View.GONE);
        punjabiTeekaBhavArthView.setVisibility(View.GONE);
        faridkotTeekaView.setVisibility(View.GONE);
        hindiView.setVisibility(View.GONE);
        hindiTransView.setVisibility(View.GONE);
        hindiTeekaShabadArthView.setVisibility(View.GONE);
        hindiTeekaBhavArthView.setVisibility(View.GONE);
        engView.setVisibility(View.GONE);
        englishTransliterationView.setVisibility(View.GONE);

        // Process visibility first, then other things
        if (mIsShowHiddenLines) {
            // With hidden lines shown, every row is made visible; setContent later colours the
            // text of hidden lines red so they stand out.
            itemView.setVisibility(View.VISIBLE);
        } else {
            if (!line.isVisible()) {
                // The row is collapsed and returned early without binding text or bookmark state,
                // so it keeps whatever content it last showed; being GONE, none of it is seen.
                itemView.setVisibility(View.GONE);
                // for hidden lines, no need to process for anything, return quickly
                return itemView;
            }

            itemView.setVisibility(View.VISIBLE);
        }

        // A Kosh line fills exactly one view: the English meaning types go to engView and every
        // other type goes to gurmukhiView, where setViewForKoshLine styles it.
        if (isKoshLine) {
            final LineType lineType = ((KoshLine) line).mLineType;

            if (lineType == KoshLine.LineType.WORD_ENGLISH_MEANING || lineType == KoshLine.LineType.ALTERNATE_WORD_ENGLISH_MEANING) {

                setContent(mContext, engView, line, theme, matched, mFontScale);
                engView.setVisibility(View.VISIBLE);
            } else {
                setContent(mContext, gurmukhiView, line, theme, matched, mFontScale);
                gurmukhiView.setVisibility(View.VISIBLE);

            }
        } else { // other lines
            // These app-wide flags decide both the main text views and which translation groups
            // below may appear.
            final boolean isGurmukhiTextEnabled = app.isGurmukhiTextEnabled();
            final boolean isHindiTextEnabled = app.isHindiTextEnabled();

            if (isGurmukhiTextEnabled) {
                gurmukhiView.setVisibility(View.VISIBLE);
                setContent(mContext, gurmukhiView, line, theme, matched, mFontScale);
            }
            if (isHindiTextEnabled) {
                hindiView.setVisibility(View.VISIBLE);
                setContent(mContext, hindiView, line, theme, matched, mFontScale);
            }

            // Every translation view below requires the line to be a TranslatableLine, which
            // guards the casts that follow.
            final boolean isTransaltebleLine = line instanceof TranslatableLine;
            // Punjabi teeka, Punjabi translation and Faridkot views appear only when Gurmukhi text
            // is on; each needs its TranslationContext switch and the line actually having that
            // text.
            if (isGurmukhiTextEnabled) {
                if (mTranslationContext.isPunjabiTeekaEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasPunjabiTeekaShabadArth()) {
                    punjabiTeekaShabadArthView.setVisibility(View.VISIBLE);
                    setContent(mContext, punjabiTeekaShabadArthView, line, theme, matched, mFontScale);
                }
                if (mTranslationContext.isPunjabiTeekaEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasPunjabiTeekaBhavArth()) {
                    punjabiTeekaBhavArthView.setVisibility(View.VISIBLE);
                    setContent(mContext, punjabiTeekaBhavArthView, line, theme, matched, mFontScale);
                }
                if (mTranslationContext.isPunjabiRegularTranslationEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasPunjabiTranslation()) {
                    punjabiTransView.setVisibility(View.VISIBLE);
                    setContent(mContext, punjabiTransView, line, theme, matched, mFontScale);
                }

                // Faridkot text also needs the app to report support for it, in addition to the
                // settings and the line's data.
                if (mTranslationContext.isFaridkotTeekaEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasFaridkotTeeka() && app.isFaridkotTeekaSupported()) {
                    faridkotTeekaView.setVisibility(View.VISIBLE);
                    setContent(mContext, faridkotTeekaView, line, theme, matched, mFontScale);
                }
            }

            // The Hindi teekas and translation appear only when Hindi text is on, and each also
            // needs the app to report support for it.
            if (isHindiTextEnabled) {
                if (mTranslationContext.isHindiTeekaEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasHindiTeekaShabadArth() && app.isHindiTeekaSupported()) {
                    hindiTeekaShabadArthView.setVisibility(View.VISIBLE);
                    setContent(mContext, hindiTeekaShabadArthView, line, theme, matched, mFontScale);
                }

                if (mTranslationContext.isHindiTeekaEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasHindiTeekaBhavArth() && app.isHindiTeekaSupported()) {
                    hindiTeekaBhavArthView.setVisibility(View.VISIBLE);
                    setContent(mContext, hindiTeekaBhavArthView, line, theme, matched, mFontScale);
                }

                if (mTranslationContext.isHindiRegularTranslationEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasHindiTranslation() && app.isHindiTranslationSupported()) {
                    hindiTransView.setVisibility(View.VISIBLE);
                    setContent(mContext, hindiTransView, line, theme, matched, mFontScale);
                }

            }

            // The English transliteration and translation are not tied to either script flag, so
            // they can show even when both Gurmukhi and Hindi text are off.
            if (mTranslationContext.isEnglishTransliterationEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasEngTransliteration()) {
                englishTransliterationView.setVisibility(View.VISIBLE);
                setContent(mContext, englishTransliterationView, line, theme, matched, mFontScale);
            }

            if (mTranslationContext.isEnglishTranslationEnabled() && isTransaltebleLine && ((TranslatableLine) line).hasEngTranslation()) {
                engView.setVisibility(View.VISIBLE);
                setContent(mContext, engView, line, theme, matched, mFontScale);
            }
        }

        if (mIsBookMarkEnabled) {
            // The arrow is shown only when this line compares equal to the bookmarked line and no
            // clear is pending.
            if (line.compareTo(mBookMarkLine) == 0 && !mClearBookMark) {
                // BOOKMARK
                if (app.isOnlyHindiTextEnabled()) {
                    // place arrow on hindi text itemView
                    hindiView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_side_float, 0, 0, 0);
                    // The arrow goes on the Hindi view only when Hindi is the only script enabled;
                    // the other view's drawable is removed because a recycled row may still carry
                    // an arrow from earlier.
                    gurmukhiView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // remove any previous arrow
                } else {
                    // place arrow on gurmukhi text itemView
                    gurmukhiView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_side_float, 0, 0, 0);
                    hindiView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // remove any previous arrow
                }
                // The bookmark is saved every time this row is bound, not just when it is set, and
                // the last argument tells the listener whether the bookmarked line is the final
                // item in the list.
                onBookmarkedListener.onSaveBookmark(getContext(), mLineGroupUniqueId, line, position == getCount() - 1);

            } else {
                // A pending clear is handled only when the bookmarked line itself is bound; other
                // rows just drop any arrow.
                if (line.compareTo(mBookMarkLine) == 0 && mClearBookMark) {
                    // Nulling the line means later binds no longer match it, so onClearBookmark
                    // runs once per clear request.
                    mBookMarkLine = null;
                    onBookmarkedListener.onClearBookmark(getContext(), mLineGroupUniqueId);
                }
                // remove any previous arrow
                gurmukhiView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Rows that are not bookmarked lose any arrow left over from recycling.
                hindiView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        return itemView;

    }

    /**
     * Styles a TextView for one KoshLine type, setting colour, size, typeface and gravity but not
     * the text; setContent sets the text right after this call.
     */
    @SuppressLint("RtlHardcoded")
    private static void setViewForKoshLine(final TextView textView, final KoshLine koshLine, final Theme theme, final float fontScale) {

        switch (koshLine.mLineType) {
            case ALTERNATE_WORD:
            case WORD:
                // WORD and ALTERNATE_WORD share size, font and gravity and differ only in title
                // colour.
                if (LineType.ALTERNATE_WORD == koshLine.mLineType) {
                    textView.setTextColor(theme.getIntKoshAlternateWordTitleFontColor());
                } else {
                    textView.setTextColor(theme.getIntKoshWordTitleFontColor());
                }

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getKoshWordTitleFontSize() * fontScale);
                textView.setTypeface(theme.getKoshWordTitleFont().getTypeface());
                textView.setGravity(Gravity.CENTER);
                break;
            case WORD_MEANING:
            case ALTERNATE_WORD_MEANING:
                textView.setTextColor(theme.getIntKoshWordDetailFontColor());
                textView.setTypeface(theme.getKoshWordDetailFont().getTypeface());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getKoshWordDetailFontSize() * fontScale);
                textView.setGravity(Gravity.CENTER);
                break;
            case WORD_HOR_RUP:
                textView.setTextColor(theme.getIntKoshWordDetailFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getKoshHorRoopFontSize() * fontScale);
                textView.setGravity(Gravity.CENTER);
                // On KitKat or later the font is used at NORMAL style; on earlier versions the
                // same font is given BOLD style.
                if (BackwardsCompatibility.isKitKatOrLater()) {
                    textView.setTypeface(theme.getKoshWordDetailFont().getTypeface(), Typeface.NORMAL);
                } else {
                    textView.setTypeface(theme.getKoshWordDetailFont().getTypeface(), Typeface.BOLD);
                }
                break;
            case WORD_MEANING_ADDITIONAL_INFO:
            case WORD_ADDITIONAL_INFO:
            case WORD_ALSO_SEE:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
            case ALTERNATE_WORD_ADDITIONAL_INFO:
            case ALTERNATE_WORD_ALSO_SEE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case ALTERNATE_WORD_MEANING_ADDITIONAL_INFO:
            case ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
                textView.setTextColor(theme.getIntKoshWordDetailFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getKoshWordDetailFontSize() * fontScale);
                textView.setGravity(Gravity.CENTER);
                // Same version split as above, but older versions get ITALIC instead of BOLD for
                // these info, see-also and illustration-info types.
                if (BackwardsCompatibility.isKitKatOrLater()) {
                    textView.setTypeface(theme.getKoshWordDetailFont().getTypeface(), Typeface.NORMAL);
                } else {
                    textView.setTypeface(theme.getKoshWordDetailFont().getTypeface(), Typeface.ITALIC);
                }
                break;
            // English meanings use the theme's English translation colour, size and font in
            // italic, the same styling as the English view of other lines.
            case WORD_ENGLISH_MEANING:
            case ALTERNATE_WORD_ENGLISH_MEANING:
                textView.setTextColor(theme.getIntEnglishTransFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getEnglishTransFontSize() * fontScale);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(theme.getEnglishFont().getTypeface(), Typeface.ITALIC);
                break;
            case WORD_ILLUSTRATION:
            case ALTERNATE_WORD_ILLUSTRATION:
                textView.setTextColor(theme.getIntKoshWordIllustrationFontColor());
                textView.setTypeface(theme.getKoshWordIllustrationFont().getTypeface());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getKoshWordIllustrationFontSize() * fontScale);
                textView.setGravity(Gravity.CENTER);
                break;
            case WORD_ILLUSTRATION_META:
            case ALTERNATE_WORD_ILLUSTRATION_META:
                textView.setTextColor(theme.getIntKoshWordIllustrationMetaFontColor());
                textView.setTypeface(theme.getKoshWordIllustrationMetaFont().getTypeface());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getKoshWordIllustrationMetaFontSize() * fontScale);
                // Meta lines are the only Kosh type aligned to the end of the line rather than
                // centred.
                textView.setGravity(Gravity.END);
                break;
            // Unlisted types keep whatever styling the view already had, which on a recycled row
            // may be the previous line's.
            default:
                break;
        }

        // Resets line spacing to no extra space and a multiplier of 1, whatever case ran above.
        textView.setLineSpacing(0, 1.0f);

    }

    /**
     * For a SunderGutkaLine, adds a size span and a colour span over the whole string chosen by
     * its H1, H2 or H3 tag; any other tag adds no spans. For other line types it only sets the
     * typeface. The caller owns the SpannableString and sets it on the view afterwards.
     */
    private static <T extends Line> void applySpansAndSetupTextView(final Context context, final TextView textView, final T line, final SpannableString spannableString, final Typeface typeface,
            final int lineHeaderColor1, final int lineHeaderColor2, final int lineHeaderColor3, final int h1Size, final int h2Size, final int h3Size, final float fontScale) {

        if (line instanceof SunderGutkaLine) {
            textView.setTypeface(typeface);
            final SunderGutkaLine sggsLine = (SunderGutkaLine) line;
            // TextAppearanceSpan takes its size in pixels, so each dip size is scaled and
            // converted for this screen and rounded up. For example 20 dip with fontScale 1.1 at
            // density 2.625 gives 57.75 px, stored as 58.
            final DisplayMetrics m = context.getResources().getDisplayMetrics();
            final int scaledFontSizeInPx1 = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h1Size * fontScale, m)));
            final int scaledFontSizeInPx2 = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h2Size * fontScale, m)));
            final int scaledFontSizeInPx3 = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h3Size * fontScale, m)));
            final TagType tagType = sggsLine.getTagType();

            // Headings use NORMAL style on KitKat or later and BOLD before; the colour span then
            // overrides the view's base text colour for the heading.
            if (TagType.H1 == tagType) {
                if (BackwardsCompatibility.isKitKatOrLater()) {
                    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, scaledFontSizeInPx1, null, null), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, scaledFontSizeInPx1, null, null), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(lineHeaderColor1), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (TagType.H2 == tagType) {
                if (BackwardsCompatibility.isKitKatOrLater()) {
                    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, scaledFontSizeInPx2, null, null), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, scaledFontSizeInPx2, null, null), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(lineHeaderColor2), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (TagType.H3 == tagType) {
                if (BackwardsCompatibility.isKitKatOrLater()) {
                    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, scaledFontSizeInPx3, null, null), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, scaledFontSizeInPx3, null, null), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(lineHeaderColor3), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Non-SunderGutka lines get the typeface at NORMAL style on KitKat or later and ITALIC
            // before.
            if (BackwardsCompatibility.isKitKatOrLater()) {
                textView.setTypeface(typeface, Typeface.NORMAL);
            } else {
                textView.setTypeface(typeface, Typeface.ITALIC);
            }
        }

    }

    /**
     * Fills one TextView for one line, choosing what to show by the view's ID. Each case sets base
     * colour, size and spacing, builds a SpannableString and adds spans; then the shared tail
     * clears the background, adds the highlight when highLight is true, recolours hidden lines and
     * sets the text. Views whose ID matches no case get null text.
     */
    public static <T extends Line> void setContent(final Context context, final TextView textView, final T line, final Theme theme, final boolean highLight, final float fontScale) {
        final SpannableString decoratedSpannableString;

        final GurbaniSearchApplication app = (GurbaniSearchApplication) context.getApplicationContext();

        final boolean isLarivaarTextEnabled = app.isLarivaarTextEnabled();
        // Assist colouring is possible only in Larivaar mode; with Larivaar off this stays false
        // whatever the assist setting.
        final boolean isAssistColorModeEnabled = isLarivaarTextEnabled && app.isAssistModeEnabled();
        final boolean isVisraamEnabled = app.isVishraamsEnabled();

        // SunderGutkaLine lines carry an H1, H2 or H3 tag that drives heading sizes and colours in
        // every case below.
        final boolean isSunderGutkaLine = line instanceof SunderGutkaLine;

        switch (textView.getId()) {
            case R.id.gurmukhi_text_view_id: {

                // Kosh lines skip Vishraams, Larivaar and heading spans; they only get their type
                // styling and the '>' removal when the font family needs it.
                if (line instanceof KoshLine) {
                    final KoshLine koshLine = (KoshLine) line;
                    setViewForKoshLine(textView, koshLine, theme, fontScale);

                    String str = line.getContent();

                    // The font family is the one PageFormatter assigns to this Kosh line, so the
                    // '>' removal follows the font actually used for it.
                    final String fontFamily = PageFormatter.getFontFamilyForKoshLine(theme, koshLine);

                    if (Font.isFontNeedsCorrectionForIkOnkar(context, fontFamily)) {
                        str = str.replace(">", "");
                    }

                    decoratedSpannableString = new SpannableString(str);

                } else {
                    // Pixel heading sizes are worked out up front because both the assist path and
                    // the plain SunderGutka path need them.
                    final DisplayMetrics m = context.getResources().getDisplayMetrics();
                    final int scaledFontSizeInPx1 = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, theme
                            .getTagFontSize(ContentType.GURMUKHI, TagType.H1) * fontScale, m)));
                    final int scaledFontSizeInPx2 = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, theme.getTagFontSize(ContentType.GURMUKHI, TagType.H2) * fontScale,
                            m)));
                    final int scaledFontSizeInPx3 = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, theme.getTagFontSize(ContentType.GURMUKHI, TagType.H3) * fontScale,
                            m)));

                    textView.setTextColor(theme.getIntGurmukhiFontColor());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getGurmukhiFontSize() * fontScale);
                    textView.setLineSpacing(0, 1.0f);
                    final Matcher matcher;
                    // The shared thread-local matcher is used only when the Gurmukhi font needs
                    // '>' removed; a null matcher means nothing is removed.
                    if (Font.isFontNeedsCorrectionForIkOnkar(context, theme.getGurmukhiFont().getFontFamily())) {
                        // Replace > with nothing
                        matcher = StringUtils.GREATER_THAN_MATCHER_THREADLOCAL.get();
                    } else {
                        matcher = null; // Avoid looking up to threadmatcher
                    }

                    // Vishraams are used only when enabled, present on the line, and Larivaar is
                    // off, so Larivaar text never gets Vishraam colouring.
                    boolean haveVishraams = (isVisraamEnabled && line.haveVishraams() && !isLarivaarTextEnabled);
                    String lineContent = haveVishraams ? ((VishraamableLine) line).getVishraamDecoratedLine() : line.getContent();

                    final StringWithZLWP replacedStringWithZLWP;

                    if (isLarivaarTextEnabled) {
                        // In Larivaar mode the helper applies the matcher, if any, and strips the
                        // white space; it returns the joined text plus the separate tokens that
                        // the assist colouring below walks through.
                        replacedStringWithZLWP = StringUtils.replaceAllAndStripWhiteSpaceWithZLWP(matcher, lineContent, "");
                    } else {
                        if (matcher != null) {
                            // The thread-local matcher keeps its state between uses, so it is
                            // reset to this line's text before replaceAll.
                            matcher.reset(lineContent);
                            lineContent = matcher.replaceAll("");
                        }

                        replacedStringWithZLWP = null;
                    }

                    if (isLarivaarTextEnabled && replacedStringWithZLWP != null) {
                        lineContent = replacedStringWithZLWP.mContent;
                    }
                    // The Vishraam positions are read from the text before trimVishraams removes
                    // the marks; with colour mode off the list is empty and applyVishraamSpans
                    // adds nothing.
                    final ArrayList<Vishraam> vishraams = (haveVishraams && ContextUtil.isVishraamsAsColorEnabled()) ? Vishraam.getSortedVishraams(lineContent) : new ArrayList<Vishraam>();

                    if (haveVishraams && ContextUtil.isVishraamsAsColorEnabled()) {
                        lineContent = Vishraam.trimVishraams(lineContent);
                    }

                    decoratedSpannableString = new SpannableString(lineContent);

                    // The same version split as elsewhere: NORMAL on KitKat or later, BOLD before,
                    // used both for the view's typeface and for the heading spans.
                    final int textStyle = BackwardsCompatibility.isKitKatOrLater() ? Typeface.NORMAL : Typeface.BOLD;
                    textView.setTypeface(theme.getGurmukhiFont().getTypeface(), textStyle);

                    if (isAssistColorModeEnabled) {
                        // Assist mode implies Larivaar is on, so replacedStringWithZLWP was set by
                        // the Larivaar branch above and its tokens are in text order.
                        final CharSequence[] charSequences = replacedStringWithZLWP.mTokens.toArray(new CharSequence[replacedStringWithZLWP.mTokens.size()]);

                        boolean applyAssistColor = false;

                        int selectedColor = theme.getIntGurmukhiFontColor();

                        // In assist mode a heading line keeps its size span, but its heading
                        // colour becomes the base colour that alternates with the assist colour
                        // instead of covering the whole line.
                        if (isSunderGutkaLine) {
                            final SunderGutkaLine sggsLine = (SunderGutkaLine) line;
                            final TagType tagType = sggsLine.getTagType();
                            if (TagType.H1 == tagType) {
                                selectedColor = theme.getIntGurmukhiH1FontColor();

                                decoratedSpannableString.setSpan(new TextAppearanceSpan(null, textStyle, scaledFontSizeInPx1, null, null), 0, decoratedSpannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            } else if (TagType.H2 == tagType) {
                                selectedColor = theme.getIntGurmukhiH2FontColor();

                                decoratedSpannableString.setSpan(new TextAppearanceSpan(null, textStyle, scaledFontSizeInPx2, null, null), 0, decoratedSpannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            } else if (TagType.H3 == tagType) {
                                selectedColor = theme.getIntGurmukhiH3FontColor();

                                decoratedSpannableString.setSpan(new TextAppearanceSpan(null, textStyle, scaledFontSizeInPx3, null, null), 0, decoratedSpannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }
                        }

                        // The assist colour is worked out against the background it will be drawn
                        // on, which is the highlight background for the anchor row.
                        int backgroundColor = highLight ? theme.getIntHighlightBackgroundColor() : theme.getIntBackgroundColor();
                        int assistColor = SlidingMenuFragment.getAssistColor(selectedColor, backgroundColor, app.getAssistModeColorIndex());

                        int index = 0;

                        // Tokens alternate between the base colour and the assist colour, starting
                        // with the base colour. The loop assumes each token in the joined text is
                        // followed by exactly one separator character: for tokens "ab" and "cde"
                        // the spans cover 0 to 2 and 3 to 6.
                        for (CharSequence charSequence : charSequences) {
                            int currColor;

                            if (applyAssistColor) {
                                currColor = assistColor;
                            } else {
                                currColor = selectedColor;
                            }

                            applyAssistColor = !applyAssistColor;

                            final int len = charSequence.length();
                            decoratedSpannableString.setSpan(new ForegroundColorSpan(currColor), index, index + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index += (len + 1);
                        }

                    } else if (isSunderGutkaLine) {
                        // Without assist mode, a heading line gets its pixel size and heading
                        // colour over the whole string; other tags get no span and keep the view's
                        // base colour.
                        final SunderGutkaLine sggsLine = (SunderGutkaLine) line;
                        final TagType tagType = sggsLine.getTagType();
                        if (TagType.H1 == tagType) {
                            decoratedSpannableString.setSpan(new TextAppearanceSpan(null, textStyle, scaledFontSizeInPx1, null, null), 0, decoratedSpannableString.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            decoratedSpannableString.setSpan(new ForegroundColorSpan(theme.getIntGurmukhiH1FontColor()), 0, decoratedSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (TagType.H2 == tagType) {
                            decoratedSpannableString.setSpan(new TextAppearanceSpan(null, textStyle, scaledFontSizeInPx2, null, null), 0, decoratedSpannableString.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            decoratedSpannableString.setSpan(new ForegroundColorSpan(theme.getIntGurmukhiH2FontColor()), 0, decoratedSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (TagType.H3 == tagType) {
                            decoratedSpannableString.setSpan(new TextAppearanceSpan(null, textStyle, scaledFontSizeInPx3, null, null), 0, decoratedSpannableString.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            decoratedSpannableString.setSpan(new ForegroundColorSpan(theme.getIntGurmukhiH3FontColor()), 0, decoratedSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }

                    // Vishraam colours are added after the heading and assist spans; with an empty
                    // list nothing changes.
                    applyVishraamSpans(decoratedSpannableString, vishraams, theme.getIntLongVishraamColor(), theme.getIntShortVishraamColor());

                }

                break;
            }
            // The Punjabi translation and each case after it cast the line to TranslatableLine;
            // getView shows these views only for TranslatableLine lines that have the text.
            case R.id.punjabi_trans_text_view_id: {
                textView.setTextColor(theme.getIntPunjabiTransFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getPunjabiTransFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                String str = ((TranslatableLine) line).getPunjabiTranslation();
                final String fontFamily = theme.getPunjabiTransFont().getFontFamily();
                if (Font.isFontNeedsCorrectionForIkOnkar(context, fontFamily)) {
                    str = str.replace(">", "");
                }

                decoratedSpannableString = new SpannableString(str);
                final Typeface typeface = theme.getPunjabiTransFont().getTypeface();

                final int h1TagColor = theme.getIntPunjabiTransH1FontColor();
                final int h2TagColor = theme.getIntPunjabiTransH2FontColor();
                final int h3TagColor = theme.getIntPunjabiTransH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, typeface, h1TagColor, h2TagColor, h3TagColor,
                        theme.getTagFontSize(ContentType.PUNJABI_TRANSLATION, TagType.H1), theme.getTagFontSize(ContentType.PUNJABI_TRANSLATION, TagType.H2),
                        theme.getTagFontSize(ContentType.PUNJABI_TRANSLATION, TagType.H3), fontScale);

                // This replaces whatever typeface applySpansAndSetupTextView set on the view with
                // the italic form; the size and colour spans it added to the string stay.
                textView.setTypeface(theme.getPunjabiTransFont().getTypeface(), Typeface.ITALIC);

                break;
            }

            // This case and the ones after it have no braces, so their locals share one scope with
            // every other such case; that is why the names differ, as in str, str2 and str3.
            case R.id.punjabi_teeka_shabad_arth_text_view_id:

                textView.setTextColor(theme.getIntPunjabiTeekaShabadArthFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getPunjabiTeekaShabadArthFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                String str = ((TranslatableLine) line).getPunjabiTeekaShabadArth();
                final String fontFamily = theme.getPunjabiTeekaFont().getFontFamily();
                if (Font.isFontNeedsCorrectionForIkOnkar(context, fontFamily)) {
                    str = str.replace(">", "");
                }

                decoratedSpannableString = new SpannableString(str);
                final Typeface punTeekaShabTypeface = theme.getPunjabiTeekaFont().getTypeface();

                final int ptsh1TagColor = theme.getIntPunjabiTeekaShabadArthH1FontColor();
                final int pth2TagColor = theme.getIntPunjabiTeekaShabadArthH2FontColor();
                final int pth3TagColor = theme.getIntPunjabiTeekaShabadArthH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, punTeekaShabTypeface, ptsh1TagColor, pth2TagColor, pth3TagColor,
                        theme.getTagFontSize(ContentType.PUNJABI_TEEKA_SHABAD_ARTH, TagType.H1), theme.getTagFontSize(ContentType.PUNJABI_TEEKA_SHABAD_ARTH, TagType.H2),
                        theme.getTagFontSize(ContentType.PUNJABI_TEEKA_SHABAD_ARTH, TagType.H3), fontScale);

                textView.setTypeface(theme.getPunjabiTeekaFont().getTypeface(), Typeface.ITALIC);

                break;

            case R.id.punjabi_teeka_bhav_arth_text_view_id:

                textView.setTextColor(theme.getIntPunjabiTeekaBhavArthFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getPunjabiTeekaBhavArthFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                String str2 = ((TranslatableLine) line).getPunjabiTeekaBhavArth();
                final String fontFamily2 = theme.getPunjabiTeekaFont().getFontFamily();
                if (Font.isFontNeedsCorrectionForIkOnkar(context, fontFamily2)) {
                    str2 = str2.replace(">", "");
                }

                decoratedSpannableString = new SpannableString(str2);
                final Typeface punTeekaBhavTypeface = theme.getPunjabiTeekaFont().getTypeface();

                final int ptbh1TagColor = theme.getIntPunjabiTeekaBhavArthH1FontColor();
                final int ptbh2TagColor = theme.getIntPunjabiTeekaBhavArthH2FontColor();
                final int ptbh3TagColor = theme.getIntPunjabiTeekaBhavArthH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, punTeekaBhavTypeface, ptbh1TagColor, ptbh2TagColor, ptbh3TagColor,
                        theme.getTagFontSize(ContentType.PUNJABI_TEEKA_BHAV_ARTH, TagType.H1), theme.getTagFontSize(ContentType.PUNJABI_TEEKA_BHAV_ARTH, TagType.H2),
                        theme.getTagFontSize(ContentType.PUNJABI_TEEKA_BHAV_ARTH, TagType.H3), fontScale);

                textView.setTypeface(theme.getPunjabiTeekaFont().getTypeface(), Typeface.ITALIC);

                break;

            case R.id.faridkot_teeka_text_view_id:

                textView.setTextColor(theme.getIntFaridkotTeekaFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getFaridkotTeekaFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                String str3 = ((TranslatableLine) line).getFaridkotTeeka();
                final String fontFamily3 = theme.getFaridkotTeekaFont().getFontFamily();
                if (Font.isFontNeedsCorrectionForIkOnkar(context, fontFamily3)) {
                    str3 = str3.replace(">", "");
                }

                decoratedSpannableString = new SpannableString(str3);
                final Typeface faridkotTeekaTypeface = theme.getFaridkotTeekaFont().getTypeface();

                final int faridkotTeekaH1TagColor = theme.getIntFaridkotTeekaH1FontColor();
                final int faridkotTeekaH2TagColor = theme.getIntFaridkotTeekaH2FontColor();
                final int faridkotTeekaH3TagColor = theme.getIntFaridkotTeekaH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, faridkotTeekaTypeface, faridkotTeekaH1TagColor, faridkotTeekaH2TagColor, faridkotTeekaH3TagColor,
                        theme.getTagFontSize(ContentType.FARIDKOT_TEEKA, TagType.H1), theme.getTagFontSize(ContentType.FARIDKOT_TEEKA, TagType.H2),
                        theme.getTagFontSize(ContentType.FARIDKOT_TEEKA, TagType.H3), fontScale);

                textView.setTypeface(theme.getFaridkotTeekaFont().getTypeface(), Typeface.ITALIC);

                break;

            // The Hindi teeka, Hindi translation and transliteration cases skip the '>' removal
            // that the Punjabi and Faridkot cases apply.
            case R.id.hindi_teeka_shabad_arth_text_view_id:

                textView.setTextColor(theme.getIntHindiTeekaShabadArthFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getHindiTeekaShabadArthFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                final String translatedString = ((TranslatableLine) line).getHindiTeekaShabadArth();

                decoratedSpannableString = new SpannableString(translatedString);
                final Typeface hindiTeeka = theme.getHindiTeekaFont().getTypeface();

                final int hth1Color = theme.getIntHindiTeekaShabadArthH1FontColor();
                final int hth2Color = theme.getIntHindiTeekaShabadArthH2FontColor();
                final int hth3Color = theme.getIntHindiTeekaShabadArthH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, hindiTeeka, hth1Color, hth2Color, hth3Color,
                        theme.getTagFontSize(ContentType.HINDI_TEEKA_SHABAD_ARTH, TagType.H1), theme.getTagFontSize(ContentType.HINDI_TEEKA_SHABAD_ARTH, TagType.H2),
                        theme.getTagFontSize(ContentType.HINDI_TEEKA_SHABAD_ARTH, TagType.H3), fontScale);

                textView.setTypeface(theme.getHindiTeekaFont().getTypeface(), Typeface.ITALIC);

                break;

            case R.id.hindi_teeka_bhav_arth_text_view_id:

                textView.setTextColor(theme.getIntHindiTeekaBhavArthFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getHindiTeekaBhavArthFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                final String translatedString2 = ((TranslatableLine) line).getHindiTeekaBhavArth();

                decoratedSpannableString = new SpannableString(translatedString2);
                final Typeface hindiBhavArthTeeka = theme.getHindiTeekaFont().getTypeface();

                final int hbh1Color = theme.getIntHindiTeekaBhavArthH1FontColor();
                final int hbh2Color = theme.getIntHindiTeekaBhavArthH2FontColor();
                final int hbh3Color = theme.getIntHindiTeekaBhavArthH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, hindiBhavArthTeeka, hbh1Color, hbh2Color, hbh3Color,
                        theme.getTagFontSize(ContentType.HINDI_TEEKA_BHAV_ARTH, TagType.H1), theme.getTagFontSize(ContentType.HINDI_TEEKA_BHAV_ARTH, TagType.H2),
                        theme.getTagFontSize(ContentType.HINDI_TEEKA_BHAV_ARTH, TagType.H3), fontScale);

                textView.setTypeface(theme.getHindiTeekaFont().getTypeface(), Typeface.ITALIC);
                break;
            case R.id.hindi_trans_text_view_id:
                textView.setTextColor(theme.getIntHindiTransFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getHindiTransFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                final String translatedString3 = ((TranslatableLine) line).getHindiTranslation();

                decoratedSpannableString = new SpannableString(translatedString3);
                final Typeface hindiTranslation = theme.getHindiTransFont().getTypeface();

                final int htH1Color = theme.getIntHindiTransH1FontColor();
                final int htH2Color = theme.getIntHindiTransH2FontColor();
                final int htH3Color = theme.getIntHindiTransH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, hindiTranslation, htH1Color, htH2Color, htH3Color,
                        theme.getTagFontSize(ContentType.HINDI_TRANSLATION, TagType.H1), theme.getTagFontSize(ContentType.HINDI_TRANSLATION, TagType.H2),
                        theme.getTagFontSize(ContentType.HINDI_TRANSLATION, TagType.H3), fontScale);

                textView.setTypeface(theme.getHindiTransFont().getTypeface(), Typeface.ITALIC);

                break;
            // Hindi text is made from the line's Gurmukhi content, or its Vishraam-decorated form,
            // through GurmukhiToHindiFontMapper; it follows the same Vishraam rules as Gurmukhi,
            // including none in Larivaar mode.
            case R.id.hindi_text_view_id:
                textView.setTextColor(theme.getIntHindiFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getHindiFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);

                final boolean haveVishraams = (isVisraamEnabled && line.haveVishraams() && !isLarivaarTextEnabled);

                // Converting Gurmukhi text to Hindi
                final String hindustring = GurmukhiToHindiFontMapper.convert(haveVishraams ? ((VishraamableLine) line).getVishraamDecoratedLine() : line.getContent());
                // Positions are read from the converted Hindi string, so they refer to the text
                // that is actually displayed after trimming.
                final ArrayList<Vishraam> vishraams = (haveVishraams && ContextUtil.isVishraamsAsColorEnabled()) ? Vishraam.getSortedVishraams(hindustring) : new ArrayList<Vishraam>();

                decoratedSpannableString = new SpannableString(haveVishraams && ContextUtil.isVishraamsAsColorEnabled() ? Vishraam.trimVishraams(hindustring) : hindustring);
                final Typeface hindiTypeface = theme.getHindiFont().getTypeface();

                final int hH1Color = theme.getIntHindiH1FontColor();
                final int hH2Color = theme.getIntHindiH2FontColor();
                final int hH3Color = theme.getIntHindiH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, hindiTypeface, hH1Color, hH2Color, hH3Color, theme.getTagFontSize(ContentType.HINDI, TagType.H1),
                        theme.getTagFontSize(ContentType.HINDI, TagType.H2), theme.getTagFontSize(ContentType.HINDI, TagType.H3), fontScale);

                // Vishraam colours go on last, after any heading spans from
                // applySpansAndSetupTextView.
                applyVishraamSpans(decoratedSpannableString, vishraams, theme.getIntLongVishraamColor(), theme.getIntShortVishraamColor());

                break;
            case R.id.english_translitration_text_view_id:
                textView.setTextColor(theme.getIntEnglishTransliterationFontColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getEnglishTransliterationFontSize() * fontScale);
                textView.setLineSpacing(0, 1.0f);
                final String str4 = ((TranslatableLine) line).getEngTransliteration();

                decoratedSpannableString = new SpannableString(str4);
                final Typeface typeface3 = theme.getEnglishTransliterationFont().getTypeface();

                final int eTh1Color = theme.getIntEnglishTransliterationH1FontColor();
                final int eTh2Color = theme.getIntEnglishTransliterationH2FontColor();
                final int eTh3Color = theme.getIntEnglishTransliterationH3FontColor();

                applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, typeface3, eTh1Color, eTh2Color, eTh3Color,
                        theme.getTagFontSize(ContentType.ENGLISH_TRANSLITERATION, TagType.H1), theme.getTagFontSize(ContentType.ENGLISH_TRANSLITERATION, TagType.H2),
                        theme.getTagFontSize(ContentType.ENGLISH_TRANSLITERATION, TagType.H3), fontScale);

                textView.setTypeface(theme.getEnglishTransliterationFont().getTypeface(), Typeface.ITALIC);

                break;

            // Kosh English meanings are plain text styled directly; other lines read the English
            // translation and get heading spans.
            case R.id.english_text_view_id: {
                if (line instanceof KoshLine) {
                    textView.setTextColor(theme.getIntEnglishTransFontColor());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getEnglishTransFontSize() * fontScale);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(theme.getEnglishFont().getTypeface(), Typeface.ITALIC);
                    textView.setLineSpacing(0, 1.0f);

                    decoratedSpannableString = new SpannableString(line.getContent());

                } else {

                    textView.setTextColor(theme.getIntEnglishTransFontColor());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.getEnglishTransFontSize() * fontScale);
                    textView.setLineSpacing(0, 1.0f);
                    final String str5 = ((TranslatableLine) line).getEngTranslation();

                    decoratedSpannableString = new SpannableString(str5);
                    final Typeface typeface4 = theme.getEnglishFont().getTypeface();

                    final int etH1Color = theme.getIntEnglishH1FontColor();
                    final int etH2Color = theme.getIntEnglishH2FontColor();
                    final int etH3Color = theme.getIntEnglishH3FontColor();

                    applySpansAndSetupTextView(context, textView, line, decoratedSpannableString, typeface4, etH1Color, etH2Color, etH3Color,
                            theme.getTagFontSize(ContentType.ENGLISH, TagType.H1), theme.getTagFontSize(ContentType.ENGLISH, TagType.H2),
                            theme.getTagFontSize(ContentType.ENGLISH, TagType.H3), fontScale);

                    textView.setTypeface(theme.getEnglishFont().getTypeface(), Typeface.ITALIC);
                }

                break;
            }

            default:
                // A null string makes the highlight and hidden-line steps below skip, and the view
                // ends up with no text.
                decoratedSpannableString = null;
                break;

        }
        // A recycled view may carry an old background, and the highlight is drawn as a span rather
        // than as the view background.
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setHorizontallyScrolling(false); // Text should be wrapped

        BackgroundColorSpan highLightBackgroundSpan = null;

        // The highlight span covers the whole string and is kept in a local so the hidden-line
        // step can remove it.
        if (highLight && decoratedSpannableString != null) {
            highLightBackgroundSpan = new BackgroundColorSpan(theme.getIntHighlightBackgroundColor());
            decoratedSpannableString.setSpan(highLightBackgroundSpan, 0, decoratedSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Hidden lines, which reach here only when the adaptor shows them, lose the highlight and
        // get a red colour over the whole string.
        if (!line.isVisible() && decoratedSpannableString != null) {
            if (highLightBackgroundSpan != null) {
                decoratedSpannableString.removeSpan(highLightBackgroundSpan);
            }
            decoratedSpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.holo_red_dark)), 0, decoratedSpannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // SPANNABLE keeps the spans applied, so the coloured and sized runs built above are drawn.
        textView.setText(decoratedSpannableString, BufferType.SPANNABLE);
    }

    /**
     * Adds one colour span per Vishraam, using the long colour for LONG types and the short colour
     * for every other type.
     */
    private static SpannableString applyVishraamSpans(final SpannableString decoratedSpannableString, final ArrayList<Vishraam> vishraams, final int longVisraamColor, final int shortVisraamColor) {
        for (final Vishraam vishraam : vishraams) {
            int visraamColor;

            if (VishraamType.LONG == vishraam.mType) {
                visraamColor = longVisraamColor;
            } else {
                visraamColor = shortVisraamColor;
            }

            // mEndIndex is treated as inclusive, so one is added for the exclusive span end: a
            // Vishraam from 4 to 5 colours characters 4 and 5.
            decoratedSpannableString.setSpan(new ForegroundColorSpan(visraamColor), vishraam.mStartIndex, vishraam.mEndIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Returns the same object it was given; the callers here do not use the return value.
        return decoratedSpannableString;
    }

    public boolean isShowHiddenLines() {
        return mIsShowHiddenLines;
    }

    /**
     * Both methods have defaults that write to LineBookmarkDatabaseManager, so an implementer
     * overrides only the behaviour it wants to change.
     */
    public interface OnBookmarkedListener<T extends Line> {
        default void onClearBookmark(final Context context, final String lineGroupUniqueId) {
            // A new manager is created on each call; the stored bookmark for this line group is
            // removed.
            final LineBookmarkDatabaseManager manager = new LineBookmarkDatabaseManager(context);
            manager.removeLastOpenedLineBookmark(lineGroupUniqueId);
        }

        /**
         * isLastBookMarkedLine is true when the bookmarked line is the final item of the adaptor;
         * the default ignores it.
         */
        default void onSaveBookmark(final Context context, final String lineGroupUniqueId, final T line, final boolean isLastBookMarkedLine) {
            final LineBookmarkDatabaseManager manager = new LineBookmarkDatabaseManager(context);

            final BookmarkedLine bookmarkedLine = new BookmarkedLine(line, "");

            // Adds a new bookmark for the group the first time; after that the existing one is
            // updated with this line, so each group keeps a single saved line.
            if (!manager.checkIfBaniBookmarkedOfTypeLastOpenedPage(lineGroupUniqueId)) {
                manager.addBookmark(lineGroupUniqueId, bookmarkedLine);
            } else {
                manager.updateLastBookmarkedLine(lineGroupUniqueId, bookmarkedLine);
            }
        }
    }

}
