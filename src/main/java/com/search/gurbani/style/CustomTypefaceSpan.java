/*
 * A text-appearance span that also applies a given Typeface when text is measured. If that
 * typeface lacks the requested bold or italic, the span fakes them on the paint. When parcelled,
 * it keeps only the font file path and style, and it rebuilds the typeface from that file on
 * unparcelling.
 */
package com.search.gurbani.style;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

public class CustomTypefaceSpan extends TextAppearanceSpan {
    private final int mStyle;
    private final String mFilePath;
    private final Typeface mTypeFace;

    public CustomTypefaceSpan(Typeface typeface, String filePath,
                              int style,
                              int textSize,
                              ColorStateList textColor,
                              ColorStateList linkColor) {
        // Passes no family and a zero style to the parent, leaving the typeface and style to
        // applyCustomTypeFace.
        super(null, 0 /*style*/, textSize, textColor, linkColor);
        mFilePath = filePath;
        mTypeFace = typeface;
        mStyle = style;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        applyCustomTypeFace(paint, mTypeFace, mStyle);

    }

    /**
     * A flags value of -1 keeps the paint's current style; any other value is OR-ed with it.
     * Example: flags BOLD (1) on an italic paint (2) gives 3. With a BOLD typeface, deltaFlags is
     * then 2, so only the skew is added.
     */
    private static void applyCustomTypeFace(Paint paint, Typeface tf, int flags) {
        Typeface existing = paint.getTypeface();
        int oldStyle = existing == null ? 0 : existing.getStyle();
        if (-1 != flags) {
            flags |= oldStyle;
        } else {
            flags = oldStyle;
        }
        // Styles the typeface itself lacks are emulated on the paint
        int deltaFlags = flags & ~tf.getStyle();

        if ((deltaFlags & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((deltaFlags & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    /**
     * Reads the path and the style in the same order that writeToParcel writes them after the
     * parent's fields. The Typeface itself is never parcelled, so it is recreated from the file.
     */
    public CustomTypefaceSpan(Parcel src) {
        super(src);
        mFilePath = src.readString();
        mStyle = src.readInt();
        mTypeFace = Typeface.createFromFile(mFilePath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFilePath);
        dest.writeInt(mStyle);
    }
}
