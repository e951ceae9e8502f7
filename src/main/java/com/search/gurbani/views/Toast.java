/*
 * Builds a toast's view in code and shows it through the platform toast: a horizontal layout on a
 * rounded, coloured background holding an optional icon and the message in white text. The public
 * overloads turn an icon resource id into a drawable through ContextCompat or use dark grey as the
 * background, and all of them end in the one private method that builds and shows the view.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A toast that shows an icon beside its message on a coloured, rounded background.
 */
public final class Toast
{
    private static final int DEFAULT_BACKGROUND_COLOR = Color.DKGRAY;

    private Toast()
    {
    }

    public static void show(Context context, int iconResId, String message, int duration)
    {
        show(context, ContextCompat.getDrawable(context, iconResId), DEFAULT_BACKGROUND_COLOR, message, duration);
    }

    public static void show(Context context, int iconResId, int backgroundColor, String message, int duration)
    {
        show(context, ContextCompat.getDrawable(context, iconResId), backgroundColor, message, duration);
    }

    /**
     * Shows the message with the icon (none when null).
     */
    public static void show(Context context, Drawable icon, String message, int duration)
    {
        show(context, icon, DEFAULT_BACKGROUND_COLOR, message, duration);
    }

    private static void show(Context context, Drawable icon, int backgroundColor, String message, int duration)
    {
        // Falls back to the given context when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Ten density-independent pixels in pixels; this one value also sets the corner radius,
        // the icon's right margin and, times four, the icon's square size.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                appContext.getResources().getDisplayMetrics());

        final LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(padding);
        layout.setBackground(background);

        // With no icon, the text alone fills the layout.
        if (icon != null)
        {
            final ImageView iconView = new ImageView(appContext);
            iconView.setImageDrawable(icon);
            final int size = padding * 4;
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = padding;
            layout.addView(iconView, lp);
        }

        final TextView textView = new TextView(appContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        layout.addView(textView);

        // Setting a view makes this a custom toast; duration goes straight to setDuration.
        final android.widget.Toast toast = new android.widget.Toast(appContext);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
