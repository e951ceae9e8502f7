/*
 * Adapts the platform audio-effect Visualizer for one audio session to IVisualizer, forwarding its
 * waveform and FFT captures to this package's listener with this adapter as the source.
 */
package com.search.gurbani.media.player.visualizer;

import android.media.audiofx.Visualizer;

public class VisualizerNew implements IVisualizer {
    private final Visualizer mVisualizer;
    /**
     * Set by release(); the capture callbacks check it so that nothing reaches the listener
     * afterwards.
     */
    private boolean isReleased;

    public VisualizerNew(int audioSessionId) {
        mVisualizer = new Visualizer(audioSessionId);
        // Capture size may only be changed while the effect is disabled, so the largest supported
        // size is set only in that case.
        if (!mVisualizer.getEnabled()) {
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        }
        isReleased = false;
    }

    @Override
    public void release() {
        mVisualizer.release();
        isReleased = true;
    }

    @Override
    public int setEnabled(boolean enabled) throws IllegalStateException {
        int success = 0;
        // Maps the platform status code to 0 on success and to -1 for any other code.
        if (mVisualizer.setEnabled(enabled) == success) {
            //returned non-zero is as failure
            return success;
        } else {
            return -1;
        }
    }

    @Override
    public boolean getEnabled() {

        return mVisualizer.getEnabled();
    }

    @Override
    public void setDataCaptureListener(OnDataCaptureListener nullableListener, boolean waveform, boolean fft) {
        // The capture rate is truncated to an int: a maximum of 20000 gives 15000.
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (!isReleased && nullableListener != null) {
                    nullableListener.onWaveFormDataCapture(VisualizerNew.this, bytes, samplingRate);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (!isReleased && nullableListener != null) {
                    nullableListener.onFftDataCapture(VisualizerNew.this, bytes, samplingRate);
                }
            }
        }, (int) (Visualizer.getMaxCaptureRate() * .75), waveform, fft);
    }

}
