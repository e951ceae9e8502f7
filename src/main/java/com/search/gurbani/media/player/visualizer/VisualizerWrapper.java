/*
 * Picks a visualizer implementation for an audio session and forwards calls to it. The
 * audio-effect class is looked up once and its presence cached statically. If the class exists and
 * VisualizerNew constructs without throwing, that implementation is used; otherwise VisualizerOld
 * is used.
 */
package com.search.gurbani.media.player.visualizer;

public class VisualizerWrapper {
    private static Boolean isAudioFxSupported;
    private final int audioSessionId;
    private IVisualizer mVisualizer;

    /**
     * A failed lookup caches false, and the cached answer is never rechecked afterwards.
     */
    private static boolean isAudioFXSupported() {
        try {
            if (isAudioFxSupported == null) {
                Class.forName("android.media.audiofx.Visualizer");
                isAudioFxSupported = true;
            }
        } catch (Exception e) {
            isAudioFxSupported = false;
        }
        return isAudioFxSupported;
    }

    public VisualizerWrapper(int audioSessionId) {
        this.audioSessionId = audioSessionId;
        if (isAudioFXSupported()) {
            try {
                mVisualizer = new VisualizerNew(audioSessionId);
            } catch (Exception e) {
                mVisualizer = new VisualizerOld();
            }
        } else {
            mVisualizer = new VisualizerOld();
        }
    }

    public void setEnabled(boolean enabled) throws IllegalStateException {
        //avoid calling enable with same value twice
        if (mVisualizer != null && enabled != mVisualizer.getEnabled()) {
            mVisualizer.setEnabled(enabled);
        }
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();

        }
    }

    public void setDataCaptureListener(OnDataCaptureListener listener, boolean wave, boolean fft) {
        if (mVisualizer != null) {
            mVisualizer.setDataCaptureListener(listener, wave, fft);

        }
    }
}
