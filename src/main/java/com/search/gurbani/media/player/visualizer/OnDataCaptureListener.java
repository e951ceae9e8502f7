package com.search.gurbani.media.player.visualizer;

/**
 * Receives raw capture bytes from a visualizer along with a rate value passed through unchanged.
 */
public interface OnDataCaptureListener {

    /**
     * Method called on getting a waveform representation
     * of the currently playing audio stream.
     * Note: this method can be called from a stream capture thread.
     */
    void onWaveFormDataCapture(IVisualizer visualizer, byte[] waveform, int samplingRate);

    /**
     * Method called on getting a fast Fourier transformation (FFT)
     * representation of the currently playing audio stream.
     * Note: this method can be called from a stream capture thread.
     */
    void onFftDataCapture(IVisualizer visualizer, byte[] fft, int samplingRate);
}
