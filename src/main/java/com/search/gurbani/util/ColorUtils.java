package com.search.gurbani.util;

import android.graphics.Color;

/**
 * Colour helpers for themes: text forms of colours, lighter/darker shades, contrast and
 * complementary colours.
 */
public final class ColorUtils
{
    /** How far a colour is moved when only its direction (lighter or darker) is chosen. */
    private static final float DEFAULT_LIGHTEN_OR_DARKEN_FRACTION = 0.15f;

    private ColorUtils()
    {
    }

    /**
     * The colour as text that {@link Color#parseColor(String)} reads: #RRGGBB for an opaque
     * colour, #AARRGGBB otherwise.
     */
    public static String getColor(int color)
    {
        if (Color.alpha(color) == 0xFF)
        {
            // Alpha is dropped for opaque colours, so 0xFF336699 gives "#336699"; any other alpha
            // keeps all eight digits, so 0x80336699 gives "#80336699".
            return String.format("#%06X", color & 0xFFFFFF);
        }
        return String.format("#%08X", color);
    }

    /**
     * Moves every channel the given fraction of the way to white.
     */
    public static int lightenColor(int color, float fraction)
    {
        // At fraction 0.15 a channel of 100 becomes 100 + round(155*0.15) = 123.
        final int r = Color.red(color) + Math.round((255 - Color.red(color)) * fraction);
        final int g = Color.green(color) + Math.round((255 - Color.green(color)) * fraction);
        final int b = Color.blue(color) + Math.round((255 - Color.blue(color)) * fraction);
        return Color.argb(Color.alpha(color), Math.min(255, r), Math.min(255, g), Math.min(255, b));
    }

    /**
     * Scales every channel by factor (0.9 a little darker, 0.5 half as bright).
     */
    public static int darkenColor(int color, float factor)
    {
        // A factor above 1 brightens the colour; every channel is clamped to 0..255.
        final int r = Math.round(Color.red(color) * factor);
        final int g = Math.round(Color.green(color) * factor);
        final int b = Math.round(Color.blue(color) * factor);
        return Color.argb(Color.alpha(color), Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)),
                Math.max(0, Math.min(255, b)));
    }

    /**
     * A dark colour is lightened and a light one darkened, so that the result stands out on the
     * original (e.g. a highlight background).
     */
    public static int lightenOrDarkenColor(int color)
    {
        return lightenOrDarkenColor(color, DEFAULT_LIGHTEN_OR_DARKEN_FRACTION);
    }

    public static int lightenOrDarkenColor(int color, float fraction)
    {
        if (isDark(color))
        {
            return lightenColor(color, fraction);
        }
        // The darkening factor is 1 - fraction, so the default 0.15 gives 0.85 and a channel of
        // 200 becomes 170.
        return darkenColor(color, 1f - fraction);
    }

    /**
     * Black for a light colour, white for a dark one.
     */
    public static int getContrastColor(int color)
    {
        return isDark(color) ? Color.WHITE : Color.BLACK;
    }

    /**
     * The colour with its hue turned half way round the colour wheel.
     */
    public static int getComplementaryColor(int color)
    {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A hue of 200 becomes 20; the modulo keeps the hue within 0..360.
        hsv[0] = (hsv[0] + 180f) % 360f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Each channel inverted, alpha kept.
     */
    public static int getInvertedColor(int color)
    {
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    /**
     * The colour with its alpha set to the given value (0 transparent to 255 opaque).
     */
    public static int modifyTransparencyOnColor(int color, int alpha)
    {
        // Only the low eight bits of alpha are used, so 256 becomes 0 and 300 becomes 44.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    private static boolean isDark(int color)
    {
        // Perceived brightness (ITU-R BT.601 weights).
        final double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Mid grey 128 gives 0.502 and counts as light; pure red gives 0.299 and counts as dark.
        return brightness < 0.5;
    }
}
