/*
 * Base for drawing waveform or FFT frames. Each final render method grows its point array to four
 * floats per data sample, reallocating only when the array is too small, and then calls the
 * matching abstract onRender with the same canvas, data and rect.
 */
package com.search.gurbani.media.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class Renderer {

    protected float[] mPoints;
    protected float[] mFFTPoints;

    public final void render(Canvas canvas, AudioData data, Rect rect) {
        if (mPoints == null || mPoints.length < data.data.length * 4) {
            mPoints = new float[data.data.length * 4];
        }

        onRender(canvas, data, rect);
    }

    public final void render(Canvas canvas, FFTData data, Rect rect) {
        if (mFFTPoints == null || mFFTPoints.length < data.data.length * 4) {
            mFFTPoints = new float[data.data.length * 4];
        }

        onRender(canvas, data, rect);
    }

    public abstract void onRender(Canvas canvas, AudioData data, Rect rect);

    public abstract void onRender(Canvas canvas, FFTData data, Rect rect);

}
