/*
 * Builds translucent gradient overlays whose alpha follows a cubic curve. Up to ten of them are
 * cached in an LruCache keyed by a hash of the arguments, so repeated calls with the same
 * arguments return the same shared Drawable instance.
 */
package com.search.gurbani.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

/**
 * Utilities for applying scrims to UI elements.
 * <p>
 * A scrim is a translucent layer that sits atop other content.
 *
 */
public abstract class ScrimUtil
{
    private static final LruCache<Integer, Drawable> cubicGradientScrimCache = new LruCache<>(10);

    /**
     * Creates a cubic gradient scrim with the specified base color, number of gradient
     * stops, and gradient orientation given as gravity bits (horizontal and/or vertical).
     */
    public static Drawable makeCubicGradientScrimDrawable(int argb, int numStops, int orientation)
    {
        // Cache key derived from the arguments.
        final int hash = ((argb * 31 + numStops) * 31 + orientation);

        // Dig around the cache for a Drawable
        Drawable result = cubicGradientScrimCache.get(hash);

        if (result != null)
        {
            return result;
        }
        // The minimum of two stops is applied after the cache lookup, so the key uses the caller's
        // value; a request for one stop builds two.
        numStops = Math.max(numStops, 2);
        result = new PaintDrawable();
        ((PaintDrawable) result).setShape(new RectShape());
        final int[] stopColors = new int[numStops];

        int red = Color.red(argb);
        int green = Color.green(argb);
        int blue = Color.blue(argb);
        int alpha = Color.alpha(argb);
        for (int i = 0; i < numStops; i++)
        {
            // Stop i sits at x = i/(n-1), and x is cubed before it scales the alpha, so the alpha
            // rises slowly and then sharply. With 3 stops and alpha 255, the stop alphas are 0, 31
            // and 255, because 0.5 cubed is 0.125.
            float x = i * 1f / (numStops - 1);
            x = (float) Math.pow(x, 3);
            int stopAlpha = (int) (alpha * MathUtil.constrain(0, 1, x));
            stopColors[i] = Color.argb(stopAlpha, red, green, blue);
        }

        final float startX, startY, endX, endY;
        // Coordinates are fractions of the bounds. LEFT starts the transparent end at the right
        // edge and ends fully opaque at the left, and RIGHT does the reverse. With neither bit
        // set, start and end are equal on that axis, so the color does not change along it.
        switch (orientation & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
            case Gravity.LEFT:
                startX = 1;
                endX = 0;
                break;
            case Gravity.RIGHT:
                startX = 0;
                endX = 1;
                break;
            default:
                startX = 0;
                endX = 0;
                break;
        }
        // TOP and BOTTOM work the same way vertically, so the scrim is darkest toward the
        // requested edge.
        switch (orientation & Gravity.VERTICAL_GRAVITY_MASK)
        {
            case Gravity.TOP:
                startY = 1;
                endY = 0;
                break;
            case Gravity.BOTTOM:
                startY = 0;
                endY = 1;
                break;
            default:
                startY = 0;
                endY = 0;
                break;
        }

        ((PaintDrawable) result).setShaderFactory(new ShapeDrawable.ShaderFactory()
        {
            @Override
            public Shader resize(int width, int height)
            {
                // The shader is rebuilt for each size the drawable is given, scaling the
                // fractional endpoints to pixels; CLAMP holds the end colors beyond the gradient
                // line.
                return new LinearGradient(startX * width, startY * height, endX * width, endY * height, stopColors, null, Shader.TileMode.CLAMP);
            }
        });

        cubicGradientScrimCache.put(hash, result);

        return result;
    }

}
