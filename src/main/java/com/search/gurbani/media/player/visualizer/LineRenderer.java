package com.search.gurbani.media.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a line across the middle of the view. Loud passages (a large spread of
 * the samples) are drawn with the flash paint, the rest with the normal paint. With cycleColor
 * the normal paint's colour slowly runs through the hues.
 */
public class LineRenderer extends Renderer {
    private final Paint mPaint;
    private final Paint mFlashPaint;
    private final boolean mCycleColor;
    private float mAmplitude = 0;
    private float mColorCounter = 0;

    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        super();
        mPaint = paint;
        mFlashPaint = flashPaint;
        mCycleColor = cycleColor;
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {
        if (mCycleColor) {
            cycleColor();
        }
        int count = data.data.length - 1;
        if (count <= 0) {
            return;
        }

        // The spread of the samples measures how loud this capture is.
        float amplitude = 0;
        for (int i = 0; i < count; i++) {
            float x = rect.width() * i / (float) count;
            // Scaled by a third of the height: for height 300, y runs from 50 to about 250.
            float y = rect.height() / 2f + ((byte) (data.data[i] + 128)) * (rect.height() / 3f) / 128;
            float x2 = rect.width() * (i + 1) / (float) count;
            float y2 = rect.height() / 2f + ((byte) (data.data[i + 1] + 128)) * (rect.height() / 3f) / 128;
            mPoints[i * 4] = x;
            mPoints[i * 4 + 1] = y;
            mPoints[i * 4 + 2] = x2;
            mPoints[i * 4 + 3] = y2;
            // The sum of the vertical steps. Divided by count, it gives the mean step per line.
            amplitude += Math.abs(y2 - y);
        }
        amplitude /= count;

        // A capture clearly louder than the last ones flashes.
        if (amplitude > mAmplitude * 1.2f && amplitude > 0) {
            // Reached only when this capture is over 20% above the held level and not flat. The
            // flat check keeps silence from flashing once the level has decayed to 0. This capture
            // becomes the level to beat.
            mAmplitude = amplitude;
            canvas.drawLines(mPoints, 0, count * 4, mFlashPaint);
        } else {
            // The held level decays 1% per frame and halves in about 69 frames, so later loud
            // parts can flash again.
            mAmplitude = mAmplitude * 0.99f;
            canvas.drawLines(mPoints, 0, count * 4, mPaint);
        }
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        // Only the waveform is drawn.
    }

    private void cycleColor() {
        int r = (int) Math.floor(128 * (Math.sin(mColorCounter) + 1));
        // Phase offsets of 1 and 7 rad here give a different colour path than CircleRenderer's.
        int g = (int) Math.floor(128 * (Math.sin(mColorCounter + 1) + 1));
        int b = (int) Math.floor(128 * (Math.sin(mColorCounter + 7) + 1));
        mPaint.setColor(Color.argb(Color.alpha(mPaint.getColor()), Math.min(r, 255), Math.min(g, 255), Math.min(b, 255)));
        mColorCounter += 0.03f;
    }
}
