package com.search.gurbani.media.player.visualizer;

/**
 * A visualizer that can be toggled and released and that delivers waveform and/or FFT captures to
 * a listener.
 */
public interface IVisualizer {
  boolean getEnabled();

  void setDataCaptureListener(OnDataCaptureListener listener, boolean waveform, boolean fft);

  int setEnabled(boolean enabled) throws IllegalStateException;

  void release();
}
