package com.search.gurbani.util;

import android.graphics.BlurMaskFilter;
import android.view.View;
import android.widget.TextView;

/**
 * Text view effects.
 */
public final class TextViewUtils
{
    private TextViewUtils()
    {
    }

    /**
     * Blurs the text of the view (e.g. content that needs a subscription), with a radius of a
     * quarter of the text size. A mask filter is drawn only in software, so the view's layer is
     * made a software one.
     */
    public static void applyBlurMaskFilter(TextView textView, BlurMaskFilter.Blur style)
    {
        // Example: text 40px high gets a blur radius of 10px.
        final float radius = textView.getTextSize() / 4;
        // The view stays on a software layer after this call.
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(new BlurMaskFilter(radius, style));
        // Changing the paint alone schedules no redraw.
        textView.invalidate();
    }
}
