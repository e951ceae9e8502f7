package com.search.gurbani.views.autoresizetextview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text, down to a minimum size, until the text fits inside the view's
 * bounds; it can also tell the largest text size that would still fit.
 */
public class AutoResizeTextView extends AppCompatTextView {

    // Minimum text size for this text view, in scaled pixels
    public static final float MIN_TEXT_SIZE_SP = 12;
    // Upper limit of the search for the largest size that fits, in pixels
    private static final float MAX_TEXT_SIZE_SEARCH_LIMIT = 1000;

    private float mMinTextSize;
    private boolean mNeedsResize = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    /**
     * @return the smallest size, in pixels, the text is shrunk to
     */
    public float getMinTextSize() {
        return mMinTextSize;
    }

    /**
     * @return the largest text size, in pixels, at which the current text still fits the view;
     * the current size while the view has no size yet
     */
    public float getMaxTextSizePossible() {
        final int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int height = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        // With no room or no text, nothing can be measured, so the current size is returned.
        if (width <= 0 || height <= 0 || getText() == null || getText().length() == 0) {
            return getTextSize();
        }
        float low = mMinTextSize;
        float high = MAX_TEXT_SIZE_SEARCH_LIMIT;
        // If even the minimum does not fit, the minimum is the answer.
        if (!fits(low, width, height)) {
            return low;
        }
        // Binary search to a precision of half a pixel
        while (high - low > 0.5f) {
            // Throughout the search, low always fits. At density 3, low starts at 36 px, so the
            // 964 px gap halves 11 times before it drops under 0.5.
            final float mid = (low + high) / 2;
            if (fits(mid, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private boolean fits(float textSize, int width, int height) {
        // This is a copy, so trying sizes leaves the view's own paint unchanged.
        final TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        final StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // Only the height is checked, because lines wrap at the given width.
        return layout.getHeight() <= height;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // The resize waits until onLayout, when the bounds are known.
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize) {
            final int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            final int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
            // This is the room left for text inside the compound padding.
            resizeText(width, height);
        }
    }

    /**
     * Shrinks the text size until the text fits in the given bounds, or the minimum size is reached.
     */
    private void resizeText(int width, int height) {
        mNeedsResize = false;
        if (width <= 0 || height <= 0 || getText() == null || getText().length() == 0) {
            return;
        }
        // The text only ever shrinks from its current size; text that gets shorter does not grow
        // back.
        float targetTextSize = getTextSize();
        while (targetTextSize > mMinTextSize && !fits(targetTextSize, width, height)) {
            // Steps are 2 px, clamped to end exactly at the minimum: 17 px with a minimum of 12
            // goes 15, 13, 12.
            targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
        }
        if (targetTextSize != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            mNeedsResize = false;
        }
    }
}
