/*
 * Shows menu item icons in a popup menu by drawing each icon into the start of the item's title as
 * an image span, sized 24 dp square.
 */
package com.search.gurbani.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/**
 * Menu helpers.
 */
public final class MenuUtils
{
    private MenuUtils()
    {
    }

    /**
     * A popup menu shows no icons: each item that has one gets it drawn at the start of its title
     * instead.
     */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu)
    {
        final Menu menu = popupMenu.getMenu();
        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        // Items without an icon keep their plain title.
        for (int i = 0; i < menu.size(); i++)
        {
            final MenuItem item = menu.getItem(i);
            final Drawable icon = item.getIcon();
            if (icon == null)
            {
                continue;
            }
            // Mutating first keeps the new bounds off any drawable state shared with other uses of
            // the same resource.
            final Drawable drawable = icon.mutate();
            drawable.setBounds(0, 0, iconSize, iconSize);
            // Of the four spaces, the first is drawn as the icon through the span over 0..1, and
            // the other three separate the icon from the title text.
            final SpannableStringBuilder title = new SpannableStringBuilder("    ");
            title.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.append(item.getTitle());
            item.setTitle(title);
        }
    }
}
