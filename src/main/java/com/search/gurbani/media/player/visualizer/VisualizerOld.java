/*
 * Emulates a visualizer without the audio-effect API by polling on a CountDownTimer. On every 50
 * ms tick, while enabled and started, it fills a 1024-byte buffer with waveform data, FFT data or
 * both, read through a MediaPlayer snoop method looked up by reflection, and passes each buffer to
 * the listener. When that call fails, random data is used instead. The timer runs for a minute and
 * restarts itself on finish, so ticks continue until stop(). setEnabled() starts or stops it, and
 * a ReentrantLock keeps start, stop and a tick from overlapping.
 */
package com.search.gurbani.media.player.visualizer;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class VisualizerOld implements IVisualizer {

    private OnDataCaptureListener listener;

    private boolean mEnabled = false;

    private final Random randomGen = new Random();

    /**
     * True until start() runs; each tick reads it together with mEnabled.
     */
    private boolean mIsStopped = true;

    private final ReentrantLock mLock = new ReentrantLock();

    private boolean wave = false;
    private boolean fft = false;
    private boolean isReleased = false;
    /**
     * A 60 s countdown with 50 ms ticks whose onFinish restarts it, giving continuous polling.
     */
    private final CountDownTimer mCountDownTimer = new CountDownTimer(60000L, 50) {

        @Override
        public void onTick(long millisUntilFinished) {
            // tryLock makes a tick skip its work while start() or stop() holds the lock, instead
            // of blocking the timer's thread.
            if (mLock.tryLock()) {
                try {
                    if (!mIsStopped && getEnabled()) {
                        if (wave) {
                            final byte[] audioBytes = new byte[getCaptureSize()];
                            int status = getWaveForm(audioBytes);

                            if (status == 0 && VisualizerOld.this.listener != null && !isReleased) {
                                // The rate argument is ticks per second: 1000 ms / 50 ms = 20.
                                VisualizerOld.this.listener.onWaveFormDataCapture(VisualizerOld.this,
                                        audioBytes, 1000 / 50);
                            }
                        }

                        if (fft) {
                            final byte[] ffts = new byte[getCaptureSize()];
                            int status = getFft(ffts);
                            if (status == 0 &&
                                    VisualizerOld.this.listener != null && !isReleased) {
                                VisualizerOld.this.listener.onFftDataCapture(VisualizerOld.this,
                                        ffts, 1000 / 50);
                            }
                        }

                    }
                } finally {
                    mLock.unlock();
                }
            }
        }

        @Override
        public void onFinish() {
            start();
        }

    };

    /**
     * Scales each signed 16-bit sample into 0..255, so -32768 / 256 + 128 = 0 and 32767 / 256 +
     * 128 = 255. It returns 0 only when snoop reported a positive count; when disabled, the buffer
     * stays zero and -1 is returned.
     */
    private int getWaveForm(short[] buffer) {
        int status = 0;
        if (mEnabled) {
            status = snoop(buffer, 0);
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (short) (buffer[i] / 256 + 128);
            }
        }
        return status > 0 ? 0 : -1;
    }

    // Get the latest waveform data
    public int getWaveForm(byte[] waveformBuffer) {
        // Allocates half as many shorts as bytes. Each short is written as two bytes, high byte
        // first, so 1024 bytes carry 512 samples and a value of 200 becomes 0x00 0xC8.
        short[] shortWaveformBuffer = new short[waveformBuffer.length / 2];
        int status = getWaveForm(shortWaveformBuffer);
        ByteBuffer byteBuffer = ByteBuffer.wrap(waveformBuffer).order(
                ByteOrder.BIG_ENDIAN);
        byteBuffer.asShortBuffer().put(shortWaveformBuffer);
        byteBuffer.get(waveformBuffer);
        return status;
    }

    /**
     * Resolved on first use and shared by all instances.
     */
    private static Method mSnoopMethod;

    /**
     * Uses the same scaling as the waveform path but passes technique 1.
     */
    private int getFft(short[] buffer) {
        int status = 0;
        if (mEnabled) {
            status = snoop(buffer, 1);
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (short) (buffer[i] / 256 + 128);
            }
        }
        return status > 0 ? 0 : -1;
    }

    public int getFft(byte[] fftBuffer) {
        short[] shortFftBuffer = new short[fftBuffer.length / 2];
        int status = getFft(shortFftBuffer);
        ByteBuffer byteBuffer = ByteBuffer.wrap(fftBuffer).order(
                ByteOrder.BIG_ENDIAN);
        byteBuffer.asShortBuffer().put(shortFftBuffer);
        byteBuffer.get(fftBuffer);
        return status;
    }

    @Override
    public void release() {
        // Set before stopping so that a tick still in progress delivers nothing.
        isReleased = true;
        stop();
    }

    @Override
    public int setEnabled(boolean enabled) {
        // Always reports success. The flag is stored before starting, so the first tick already
        // sees the visualizer as enabled.
        mEnabled = enabled;
        if (enabled) {
            start();
        } else {
            stop();
        }
        return 0;
    }

    @Override
    public boolean getEnabled() {
        return mEnabled;
    }

    public int getCaptureSize() {
        return 1024;
    }

    /**
     * Calls MediaPlayer's snoop(short[], int) by reflection with the class object as receiver, and
     * parses the text of the returned value as the sample count. Any exception, including a null
     * result or an empty string during parsing, fills the buffer with random data and returns its
     * length, so callers see success.
     */
    private int snoop(short[] buffer, int technique) {
        try {
            if (mSnoopMethod == null) {
                Class[] tt = new Class[2];
                tt[0] = buffer.getClass();
                tt[1] = Integer.TYPE;
                mSnoopMethod = MediaPlayer.class.getMethod("snoop", tt);
                mSnoopMethod.setAccessible(true);
            }
            Object[] ss = new Object[2];
            ss[0] = buffer;
            ss[1] = technique;
            final Object snoop = mSnoopMethod.invoke(MediaPlayer.class, ss);
            Objects.requireNonNull(snoop);
            return customParseInt(snoop.toString());
        } catch (Exception e) {
            fakeData(buffer);
            return buffer.length;
        }
    }

    /**
     * Random bytes times 256 give shorts that the later /256 + 128 step maps back into 0..255; for
     * example, a byte of -5 becomes -1280 and then 123.
     */
    private void fakeData(short[] buffer) {

        byte[] bytes = new byte[buffer.length];
        randomGen.nextBytes(bytes);
        for (int i = 0; i <

                buffer.length; i++) {
            buffer[i] = (short) (bytes[i] * 256);
        }

    }

    /**
     * Parses an optional leading minus followed by decimal digits, accumulating as a negative
     * number. Example: "34" gives -3, then -34, and returns 34; "-12" gives -1, then -12, and
     * returns -12.
     */
    private static int customParseInt(String s) {
        boolean negative = false;
        int i = 0, len = s.length();
        int result = 0;
        int digit;

        char firstChar = s.charAt(0);
        if (firstChar == '-') {
            negative = true;
        } else {
            result = '0' - firstChar;
        }
        i++;

        while (i < len) {
            // Accumulating negatively avoids surprises near MAX_VALUE
            digit = s.charAt(i++) - '0';
            result *= 10;
            result -= digit;

        }

        return negative ? result : -result;
    }

    @Override
    public void setDataCaptureListener(OnDataCaptureListener listener, boolean wave, boolean fft) {
        this.listener = listener;
        this.wave = wave;
        this.fft = fft;
    }

    /**
     * Setting the flag and restarting the timer while holding the lock means no tick runs halfway
     * through the change.
     */
    private void start() throws IllegalStateException {
        mLock.lock();
        try {
            mIsStopped = false;
            if (null != mCountDownTimer) {
                mCountDownTimer.start();
            }
        } finally {
            mLock.unlock();
        }
    }

    private void stop() throws IllegalStateException {
        mLock.lock();
        try {
            mIsStopped = true;
            if (null != mCountDownTimer) {
                // Cancelling the countdown also keeps onFinish from restarting it.
                mCountDownTimer.cancel();
            }
        } finally {
            mLock.unlock();
        }
    }

}
