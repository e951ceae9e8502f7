/*
 * Shows favorite lines as an expandable list built from in-memory maps, not cursors. Group maps
 * hold Pair<String, String> values (display text plus a language marker) and child maps hold
 * FavoritesLine objects. getGroupView and getChildView reuse or inflate a row and then call the
 * private bindView instead of the superclass binding. For groups, bindView styles the key
 * according to the application's language and tag-grouping settings. For children, it builds a
 * header from the line's lineage and passes it to setupChildTextView, which assembles the
 * spannable text and icon. The settings are read from GurbaniSearchApplication on every bind, so
 * changes show up on the next redraw.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.Font;
import com.search.gurbani.Pair;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.FavoritesLine;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;

import java.util.List;
import java.util.Map;

/**
 * Extends SimpleExpandableListAdapter for its view inflation and data plumbing, but does all text
 * binding itself.
 */
public class FavoritesLinesExpandableListAdaptor extends SimpleExpandableListAdapter
{

    private Context                                       mContext;

    /**
     * The data and key/id arrays are kept here so getGroupView and getChildView can look rows up
     * by position and pass them to bindView.
     */
    private List<? extends Map<String, ?>>                mGroupData;
    private String[]                                      mGroupFrom;
    private int[]                                         mGroupTo;
    private List<? extends List<? extends Map<String, ?>>> mChildData;
    private String[]                                      mChildFrom;
    private int[]                                         mChildTo;

    public FavoritesLinesExpandableListAdaptor(final Context context, final List<? extends Map<String, ?>> groupData, final int groupLayout, final String[] groupFrom,
            final int[] groupTo, final List<? extends List<? extends Map<String, ?>>> childData, final int childLayout, final String[] childFrom, final int[] childTo)
    {
        // Uses one layout for expanded and collapsed groups, and one layout for every child
        // including the last.
        this(context, groupData, groupLayout, groupLayout, groupFrom, groupTo, childData, childLayout, childLayout, childFrom, childTo);
    }

    public FavoritesLinesExpandableListAdaptor(final Context context, final List<? extends Map<String, ?>> groupData, final int groupLayout, final int collapsedGroupLayout,
            final String[] groupFrom, final int[] groupTo, final List<? extends List<? extends Map<String, ?>>> childData, final int childLayout, final int lastChildLayout,
            final String[] childFrom, final int[] childTo)
    {
        super(context, groupData, groupLayout, collapsedGroupLayout, groupFrom, groupTo, childData, childLayout, lastChildLayout, childFrom, childTo);

        mGroupData = groupData;
        mGroupFrom = groupFrom;
        mGroupTo = groupTo;
        mChildData = childData;
        mChildFrom = childFrom;
        mChildTo = childTo;
        mContext = context;
    }

    /**
     * newGroupView is called only when there is no view to recycle; a recycled view is fully
     * rebound, so bindView must reset every property it depends on.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent)
    {
        View v;
        if (convertView==null)
        {
            v = newGroupView(isExpanded, parent);
        }
        else
        {
            v = convertView;
        }
        bindView(v, mGroupData.get(groupPosition), mGroupFrom, mGroupTo, true);
        return v;
    }

    /**
     * Looks up the child map by group then child position; both indexes must be within mChildData.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent)
    {
        View v;
        if (convertView==null)
        {
            v = newChildView(isLastChild, parent);
        }
        else
        {
            v = convertView;
        }
        bindView(v, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo, false);
        return v;
    }

    /**
     * tagId is the header prefix and gurmukhi already begins with it, because callers pass tagId +
     * line text. Highlights therefore start at index 0 and run for the header's length. The Font
     * arrives in the parameter amrlipiFont; bindView passes the theme's Hindi font here.
     */
    private void setupChildTextView(Font amrlipiFont, TextView lineView, final String tagId, final String gurmukhi, final int drawableId)
    {
        SpannableString spannableString = null;
        final int DEFAULT_CHANGED_FONT_SIZE = 14;
        // Converts 14sp to whole pixels, rounding up. With a scaled density of 2.0 this gives 28
        // px, the height given to the converted second line.
        final int heightInPixels = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_CHANGED_FONT_SIZE, mContext.getResources().getDisplayMetrics()));
        final GurbaniSearchApplication app = (GurbaniSearchApplication)mContext.getApplicationContext();
        // Both-languages mode shows two lines: the original text, a newline, then the converted
        // text. Characters from gurmukhi.length() onward (the newline and the conversion) get the
        // passed font at the 14sp pixel height.
        if (app.isBothLanguagesEnabled())
        {
            // Only the length of the converted header is used, to size the highlight on the second
            // line.
            String hindi = GurmukhiToHindiFontMapper.convert(tagId);
            final String fullText = gurmukhi + "\n" + GurmukhiToHindiFontMapper.convert(gurmukhi);
            spannableString = new SpannableString(fullText);
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, tagId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!BackwardsCompatibility.isKitKatOrLater())
            {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, tagId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tagId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), gurmukhi.length(), gurmukhi.length() + hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), gurmukhi.length(), gurmukhi.length() + hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableString.setSpan(new CustomTypefaceSpan(amrlipiFont.getTypeface(), amrlipiFont.getFontFullPath(), -1, heightInPixels, null, null), gurmukhi.length(),
                    fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This yellow span starts at gurmukhi.length(), which is the index of the newline, and
            // runs for the converted header's length. For example, with a 30-character first line
            // it begins at index 30.
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), gurmukhi.length(), gurmukhi.length() + hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (app.isOnlyHindiTextEnabled())
        {
            String hindi = GurmukhiToHindiFontMapper.convert(tagId);
            spannableString = new SpannableString(GurmukhiToHindiFontMapper.convert(gurmukhi));
            amrlipiFont.setFont(lineView);
            amrlipiFont.setFontSize(lineView, TypedValue.COMPLEX_UNIT_SP, 20);
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!BackwardsCompatibility.isKitKatOrLater())
            {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else
        {
            spannableString = new SpannableString(gurmukhi);
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, tagId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!BackwardsCompatibility.isKitKatOrLater())
            {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, tagId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tagId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // All three modes end here: the icon sits on the left with 4 px padding.
        lineView.setText(spannableString, BufferType.SPANNABLE);
        lineView.setCompoundDrawablePadding(4);
        lineView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    /**
     * Group rows need exactly two target ids and child rows exactly one; anything else throws
     * RuntimeException. The casts assume group values are Pair<String, String> and child values
     * are FavoritesLine, and a ClassCastException follows otherwise.
     */
    @SuppressWarnings("unchecked")
    private void bindView(final View view, final Map<String, ?> data, final String[] from, final int[] to, final boolean isGroup)
    {
        
        final int DEFAULT_CHANGED_FONT_SIZE = 14;
        // Two pixel heights: 14sp for the smaller converted line under Gurmukhi, and 20sp for the
        // main text in every mode.
        final int heightInPixels1 = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_CHANGED_FONT_SIZE, mContext.getResources().getDisplayMetrics()));
        final int DEFAULT_CHANGED_FONT_SIZE_ALL_LANGUAGES = 20;
        final int heightInPixels = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_CHANGED_FONT_SIZE_ALL_LANGUAGES, mContext.getResources().getDisplayMetrics()));
        final Font amrlipiFont = new Font(mContext, "fonts/amrlipi_.ttf");
        final GurbaniSearchApplication app = (GurbaniSearchApplication)mContext.getApplicationContext();
        if (isGroup)
        {
            if (to.length!=2)
            {
                throw new RuntimeException("Please ensure that Favorites Group View has two keys");
            }
            final TextView text = (TextView) view.findViewById(to[0]);
            final TextView text1 = (TextView) view.findViewById(to[1]);
            // In each Pair, first is the text to show and second marks its language; "default" or
            // null means it is not Gurmukhi.
            final Pair<String, String> dataX = (Pair<String, String>) data.get(from[0]);
            final Pair<String, String> dataY = (Pair<String, String>) data.get(from[1]);
            text.setTypeface(Typeface.DEFAULT);
            // Starts from the system typeface at 20sp, so the spans below decide the script's font
            // and any text without a span keeps this default.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            SpannableString spannableString = null;
            // A missing first value becomes an empty key, which gives an empty label and
            // zero-length spans rather than an exception.
            final String key = null!=dataX ? dataX.first : "";
            // Tag grouping overrides the language modes: each of the first three branches applies
            // only when tag grouping is off.
            if (app.isBothLanguagesEnabled() && !app.isTagASGroupFieldEnabled())
            {
                // The Gurmukhi font at the 20sp height covers the key, and the Hindi font at 14sp
                // covers the newline and the conversion. Each part takes its theme color at index
                // 1.
                final String fullText = key + "\n" + GurmukhiToHindiFontMapper.convert(key);
                spannableString = new SpannableString(fullText);
                spannableString.setSpan(new CustomTypefaceSpan(amrlipiFont.getTypeface(), amrlipiFont.getFontFullPath(), -1, heightInPixels, null, null), 0, key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final Font hindiFont = Theme.getDefaultHindiFont(app, 1);
                spannableString.setSpan(new CustomTypefaceSpan(hindiFont.getTypeface(), hindiFont.getFontFullPath(), -1, heightInPixels1, null, null), key.length(), fullText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Theme.getDefaultIntGurmukhiFontColor(1)), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Theme.getDefaultIntHindiFontColor(1)), key.length(), fullText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if (app.isOnlyHindiTextEnabled() && !app.isTagASGroupFieldEnabled())
            {
                // Hindi-only mode shows just the converted key in the Hindi font at 20sp.
                final String hindi = GurmukhiToHindiFontMapper.convert(key);
                spannableString = new SpannableString(hindi);
                final Font hindiFont = Theme.getDefaultHindiFont(app, 1);
                spannableString.setSpan(new CustomTypefaceSpan(hindiFont.getTypeface(), hindiFont.getFontFullPath(), -1, heightInPixels, null, null), 0, hindi.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Theme.getDefaultIntHindiFontColor(1)), 0, hindi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if (!app.isTagASGroupFieldEnabled())
            {
                // Gurmukhi-only mode shows the key in the Gurmukhi font at 20sp with the theme's
                // Gurmukhi color.
                spannableString = new SpannableString(key);
                spannableString.setSpan(new CustomTypefaceSpan(amrlipiFont.getTypeface(), amrlipiFont.getFontFullPath(), -1, heightInPixels, null, null), 0, key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Theme.getDefaultIntGurmukhiFontColor(1)), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                // we reach here when applying Tag filter
                spannableString = new SpannableString(key);
                if (null!=dataX)
                {
                    final String groupFieldTranslit = dataX.second;
                    if (null!=groupFieldTranslit && !groupFieldTranslit.equals("default")) // DO NOT apply the Gurmukhi font when the Default field name is shown.
                    {
                        spannableString.setSpan(new CustomTypefaceSpan(amrlipiFont.getTypeface(), amrlipiFont.getFontFullPath(), -1, heightInPixels, null, null), 0, key.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            text.setText(spannableString, BufferType.SPANNABLE);
            // The second view is always hidden, but is still given dataY's text and size; its
            // typeface is reset only when dataY's marker is null or "default".
            if (text1!=null)
            {
                text1.setVisibility(View.GONE);
                if (null==dataY.second || dataY.second.equals("default"))
                {
                    text1.setTypeface(Typeface.DEFAULT);
                }
                text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                text1.setText(dataY.first);
            }
        }
        else
        {
            if (to.length!=1)
            {
                throw new RuntimeException("Please ensure that Favorites Child View has one key");
            }
            final TextView text = (TextView) view.findViewById(to[0]);

            // The child view starts in the Gurmukhi font at 18sp; setupChildTextView may change
            // the size in Hindi-only mode.
            amrlipiFont.setFont(text);
            amrlipiFont.setFontSize(text, TypedValue.COMPLEX_UNIT_SP, 18);

            // A null line leaves the recycled view's old text and icon in place, with only the
            // font reset.
            final FavoritesLine line = (FavoritesLine) data.get(from[0]);
            if (line!=null)
            {
                final LineLineage lineage = line.getLineLineage();
                // The theme's Hindi font is what setupChildTextView applies to the converted text.
                final Font hindiFont = Theme.getDefaultHindiFont(app, 1);
                // The lineage selects the header and icon, and each branch builds the header the
                // same way as the cursor adapter does for the same source. AMRIT_KIRTAN uses a
                // page-number header like SGGS but its own icon. A lineage not listed here sets no
                // text.
                if (LineLineage.SGGS == lineage)
                {
                    final String tagId = "AMg: " + line.mPageNumber + " ";
                    setupChildTextView(hindiFont, text, tagId, tagId + line.mGurmukhi, R.drawable.sggs_icon);
                }
                else if (LineLineage.DASAM_GRANTH == lineage)
                {
                    final String tagId = "bwnI: " + line.mBani + " ";
                    setupChildTextView(hindiFont, text, tagId, tagId + line.mGurmukhi, R.drawable.dasamgranth_icon);
                }
                else if (LineLineage.VAAR == lineage)
                {
                    final String tagId = "vwr: " + line.mVaarIndex + ", pauVI: " + line.mPauriIndex + " ";
                    setupChildTextView(hindiFont, text, tagId, tagId + line.mGurmukhi, R.drawable.vaar_icon);
                }
                else if (LineLineage.KABIT_BHAI_GURDASJI == lineage)
                {
                    final String tagId = "kibq: " + line.mKabitIndex + " ";
                    setupChildTextView(hindiFont, text, tagId, tagId + line.mGurmukhi, R.drawable.kabit_bhaigurdasji_icon);
                }
                else if (LineLineage.PROSE_BHAI_NAND_LALJI == lineage)
                {
                    final String proseIndex = line.mProseIndex;
                    // The prose header label is looked up from the line's shabad id, then joined
                    // with ": " and the prose index.
                    final String proseTitleId= Shabad.getProseTitleGurmukhi(line.mShabadId, false);
                    final String tagId = proseTitleId + ": " + proseIndex + " ";
                    setupChildTextView(hindiFont, text, tagId, tagId + line.mGurmukhi, R.drawable.prose_bhai_nand_lalji_icon);
                }
                else if (LineLineage.AMRIT_KIRTAN == lineage)
                {
                    final String tagId = "AMg: " + line.mPageNumber + " ";
                    setupChildTextView(hindiFont, text, tagId, tagId + line.mGurmukhi, R.drawable.amrit_kirtan_icon);
                }
            }
        }
    }
}
