/*
 * Turns each waveform capture into line segments round a circle and draws them with one drawLines
 * call. mModulation advances after each drawn frame and scales the radius, and cycleColor advances
 * the paint's colour before each frame, so both change frame by frame. The FFT path draws nothing.
 */
package com.search.gurbani.media.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform bent round a circle in the middle of the view; the circle grows and shrinks a
 * little with time. With cycleColor the paint's colour slowly runs through the hues.
 */
public class CircleRenderer extends Renderer {
    private final Paint mPaint;
    private final boolean mCycleColor;
    private float mModulation = 0;
    private float mAggresive = 0.33f;
    private float mColorCounter = 0;

    public CircleRenderer(Paint paint, boolean cycleColor) {
        super();
        mPaint = paint;
        mCycleColor = cycleColor;
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {
        if (mCycleColor) {
            cycleColor();
        }
        // n samples give n-1 segments of 4 floats each; with fewer than 2 samples nothing is
        // drawn.
        int count = data.data.length - 1;
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // The x fraction i/count becomes the angle. Adding 128 and casting back to byte flips
            // the sign bit: a byte of -128 gives 0, 0 gives -128, 127 gives -1; for height 200
            // these give y of 100, 0 and about 99.
            float[] cartPoint = {
                    (float) i / count,
                    rect.height() / 2f + ((byte) (data.data[i] + 128)) * (rect.height() / 2f) / 128
            };
            float[] polarPoint = toPolar(cartPoint, rect);
            mPoints[i * 4] = polarPoint[0];
            mPoints[i * 4 + 1] = polarPoint[1];

            float[] cartPoint2 = {
                    (float) (i + 1) / count,
                    rect.height() / 2f + ((byte) (data.data[i + 1] + 128)) * (rect.height() / 2f) / 128
            };
            float[] polarPoint2 = toPolar(cartPoint2, rect);
            mPoints[i * 4 + 2] = polarPoint2[0];
            mPoints[i * 4 + 3] = polarPoint2[1];
        }
        canvas.drawLines(mPoints, 0, count * 4, mPaint);

        // The circle slowly breathes.
        mModulation += 0.04f;
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        // Only the waveform is drawn.
    }

    private float[] toPolar(float[] cartesian, Rect rect) {
        double cX = rect.width() / 2.0;
        double cY = rect.height() / 2.0;
        // Fraction 0 lies straight below the centre, since x uses sin and y uses cos.
        double angle = cartesian[0] * 2 * Math.PI;
        // The radius mixes a fixed 67% of half the width with 33% of half of y, scaled by
        // (1.2+sin)/2.2, between about 0.09 and 1. Width 400, y 100 and modulation 0 give
        // (134+16.5)*1.2/2.2, about 82.
        double radius = ((rect.width() / 2.0) * (1 - mAggresive) + mAggresive * cartesian[1] / 2)
                * (1.2 + Math.sin(mModulation)) / 2.2;
        return new float[]{
                (float) (cX + radius * Math.sin(angle)),
                (float) (cY + radius * Math.cos(angle))
        };
    }

    private void cycleColor() {
        // sin+1 lies in 0..2, so each channel lies in 0..256 and is clamped to 255; phase offsets
        // of 2 and 4 radians keep the channels apart, and the paint's alpha is kept.
        int r = (int) Math.floor(128 * (Math.sin(mColorCounter) + 1));
        int g = (int) Math.floor(128 * (Math.sin(mColorCounter + 2) + 1));
        int b = (int) Math.floor(128 * (Math.sin(mColorCounter + 4) + 1));
        mPaint.setColor(Color.argb(Color.alpha(mPaint.getColor()), Math.min(r, 255), Math.min(g, 255), Math.min(b, 255)));
        mColorCounter += 0.03f;
    }
}
