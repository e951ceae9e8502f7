package com.search.gurbani.format;

import android.graphics.Paint;

import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.Vishraam;

import java.util.ArrayList;

/**
 * This class is used as a flat-data structure to display lines on the Canvas.
 */
public class FormattedLine<T> {

    // The line's text
    private CharSequence mContent;
    /**
     * Origin is the text baseline. The top and bottom are offsets from it taken from the font
     * metrics.
     */
    private float mOriginX = 0;
    private float mOriginY = 0;

    // Dimension of the line to be used to move to next line
    private float fmTop = 0, fmBottom = 0;

    // Attributes of the Paint object that generated this text line
    private PaintAttributes mPaintAttributes;

    // Whether this line is the anchor line
    private boolean mIsAnchor = false;

    // Metadata specific on how to format this line
    private T mMetaData;

    // List of vishraams on this line
    private ArrayList<Vishraam> mVishraams;

    /**
     * The font metrics and paint attributes are read once here, so later changes to the paint do
     * not affect this line.
     */
    public FormattedLine(T metaData, Paint paint, CharSequence content, ArrayList<Vishraam> vishraams,
                         boolean isAnchor, float originX, float originY) {

        init(metaData, paint, content, vishraams, isAnchor, originX, originY);
    }

    /**
     * Initialize base class fields
     */
    private void init(T metaData, Paint paint, CharSequence content, ArrayList<Vishraam> vishraams,
                      boolean isAnchor, float originX, Float originY) {

        // Initialize paint attributes
        initPaintFlags(paint);

        // Initialize all other relevant fields
        mMetaData = metaData;
        // Content and vishraams are stored by reference.
        mContent = content;
        mVishraams = vishraams;
        mIsAnchor = isAnchor;
        mOriginX = originX;
        mOriginY = originY;

        // Initialize the font metrics
        Paint.FontMetrics fm = paint.getFontMetrics();
        // In Android font metrics, top is negative (above the baseline) and bottom is positive.
        fmTop = fm.top;
        fmBottom = fm.bottom;
    }

    /**
     * Initialize the paint attributes object instance field
     * @param paint The Paint object from which to initialize the paint attributes
     */
    private void initPaintFlags(Paint paint) {
        // Flags used by the paint object to generate the text
        mPaintAttributes = new PaintAttributes(paint.getTextAlign(), paint.getFlags(),
                paint.getTextSize(), paint.getTextSkewX());
    }

    public final CharSequence getContent() {
        return mContent;
    }

    public final boolean isAnchor() {
        return mIsAnchor;
    }

    public float getOriginX() {
        return mOriginX;
    }

    public float getOriginY() {
        return mOriginY;
    }

    /**
     * Truncated to an int. For example, top -30.5 and bottom 8.2 give 38.
     */
    public int getLineHeight() {
        // fmBottom - fmTop will give the height of the line
        return (int) (fmBottom - fmTop);
    }

    /**
     * Adding the negative top moves up from the baseline. For example, origin 100 with top -30
     * gives 70.
     */
    public float getLineTopY() {
        return mOriginY + fmTop;
    }

    public float getLineBottomY() {
        return mOriginY + fmBottom;
    }

    public final PaintAttributes getPaintAttributes() {
        return mPaintAttributes;
    }

    /**
     * Only valid for lines built with LineMeta metadata. A null mMetaData throws
     * NullPointerException.
     */
    public static final <T> TagType getTagType(FormattedLine<LineMeta<T>> line) {
        return line.mMetaData.mTagType;
    }

    public static final <T> ContentType getContentType(FormattedLine<LineMeta<T>> line) {
        return line.mMetaData.mContentType;
    }

    /**
     * Returns the metadata's parent line, not this line's own content.
     */
    public static Line getParentLine(FormattedLine<LineMeta<Line>> line) {
        return line.mMetaData.mParentLine;
    }

    /**
     * This list is the one passed to the constructor, not the list in LineMeta, which is always
     * null when created.
     */
    public ArrayList<Vishraam> getVishraams() {
        return mVishraams;
    }

    /**
     * Wrapper class to store paint attributes
     */
    public static class PaintAttributes {
        public Paint.Align mAlign;
        public int mPaintFlags;
        public float mPaintTextSize;
        public float mPaintTextSkew;

        public PaintAttributes(Paint.Align align, int paintFlags, float textSize, float textSkew) {
            mAlign = align;
            mPaintFlags = paintFlags;
            mPaintTextSize = textSize;
            mPaintTextSkew = textSkew;
        }
    }

    /**
     * Stores metadata information for this class
     */
    public static class LineMeta<T> {
        public T mParentLine;
        public ContentType mContentType;
        public TagType mTagType;
        public ArrayList<Vishraam> mVishraams;

        public LineMeta(T line, ContentType contentType, TagType tagType) {
            mParentLine = line;
            mContentType = contentType;
            mTagType = tagType;
            // Vishraams start as null here. The line's own list is held by FormattedLine.
            mVishraams = null;
        }
    }

    public enum ContentType {
        GURMUKHI,
        PUNJABI_TRANSLATION,
        PUNJABI_TEEKA_BHAV_ARTH,
        PUNJABI_TEEKA_SHABAD_ARTH,
        FARIDKOT_TEEKA,
        HINDI,
        HINDI_TRANSLATION,
        HINDI_TEEKA_BHAV_ARTH,
        HINDI_TEEKA_SHABAD_ARTH,
        ENGLISH,
        ENGLISH_TRANSLITERATION,
        KOSH_WORD_TITLE,
        KOSH_WORD_DETAIL,
        KOSH_WORD_ILLUSTRATION,
        KOSH_WORD_ILLUSTRATION_META
    }

    public enum TagType {
        H1,
        H2,
        H3,
        NONE
    }
}
