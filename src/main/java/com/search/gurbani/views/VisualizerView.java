package com.search.gurbani.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.search.gurbani.media.player.visualizer.AudioData;
import com.search.gurbani.media.player.visualizer.FFTData;
import com.search.gurbani.media.player.visualizer.IVisualizer;
import com.search.gurbani.media.player.visualizer.OnDataCaptureListener;
import com.search.gurbani.media.player.visualizer.Renderer;
import com.search.gurbani.media.player.visualizer.VisualizerWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws the audio of a player's audio session with the added {@link Renderer}s. {@link #link(int)}
 * starts capturing the session's waveform and FFT, {@link #unlink()} stops it. Old frames fade out;
 * {@link #flash()} lights the view up once.
 */
public class VisualizerView extends View {
	/**
	 * The capture callbacks set these two arrays and onDraw reads them; null means nothing to
	 * render.
	 */
	private byte[] mBytes;
	private byte[] mFFTBytes;
	private final Rect mRect = new Rect();
	private VisualizerWrapper mVisualizer;

	private final Set<Renderer> mRenderers = new HashSet<>();

	private final Paint mFlashPaint = new Paint();
	private final Paint mFadePaint = new Paint();
	private boolean mFlash = false;

	private Bitmap mCanvasBitmap;
	private Canvas mCanvas;

	public VisualizerView(Context context) {
		this(context, null);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFlashPaint.setColor(Color.argb(122, 255, 255, 255));
		// Multiplying by white at alpha 238 scales each pixel by about 0.93 per frame, so a trace
		// is about half as bright after ten frames.
		mFadePaint.setColor(Color.argb(238, 255, 255, 255)); // Adjust alpha to change how quickly the image fades
		mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	/**
	 * Starts drawing the audio of the given audio session.
	 */
	public void link(int audioSessionId) {
		// Any earlier session is released first, so at most one capture runs; a negative id only
		// unlinks.
		unlink();
		if (audioSessionId < 0) {
			return;
		}
		try {
			mVisualizer = new VisualizerWrapper(audioSessionId);
			mVisualizer.setDataCaptureListener(new OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(IVisualizer visualizer, byte[] waveform, int samplingRate) {
					updateVisualizer(waveform);
				}

				@Override
				public void onFftDataCapture(IVisualizer visualizer, byte[] fft, int samplingRate) {
					updateVisualizerFFT(fft);
				}
			}, true, true);
			mVisualizer.setEnabled(true);
		} catch (RuntimeException e) {
			// The session may be gone, or capture not allowed: nothing is drawn then.
			mVisualizer = null;
		}
	}

	/**
	 * Stops drawing and lets the audio session go.
	 */
	public void unlink() {
		if (mVisualizer != null) {
			try {
				// An IllegalStateException here is ignored so that release still runs.
				mVisualizer.setEnabled(false);
			} catch (IllegalStateException ignored) {
			}
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	public void addRenderer(Renderer renderer) {
		if (renderer != null) {
			mRenderers.add(renderer);
		}
	}

	/**
	 * Clears what is drawn.
	 */
	public void clearView() {
		mBytes = null;
		mFFTBytes = null;
		if (mCanvas != null) {
			// The offscreen bitmap keeps old frames, so it has to be wiped as well as the data.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		postInvalidate();
	}

	/**
	 * Lights the view up on the next frame.
	 */
	public void flash() {
		mFlash = true;
		postInvalidate();
	}

	private void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		// postInvalidate can be called from any thread, unlike invalidate.
		postInvalidate();
	}

	private void updateVisualizerFFT(byte[] bytes) {
		mFFTBytes = bytes;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bitmap.createBitmap throws on a zero size.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}

		mRect.set(0, 0, getWidth(), getHeight());

		// The bitmap lives across frames so old drawings can fade. A new size makes a fresh, empty
		// one.
		if (mCanvasBitmap == null || mCanvasBitmap.getWidth() != getWidth() || mCanvasBitmap.getHeight() != getHeight()) {
			mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mCanvasBitmap);
		}

		if (mBytes != null) {
			AudioData audioData = new AudioData(mBytes);
			for (Renderer r : mRenderers) {
				r.render(mCanvas, audioData, mRect);
			}
		}

		if (mFFTBytes != null) {
			FFTData fftData = new FFTData(mFFTBytes);
			for (Renderer r : mRenderers) {
				r.render(mCanvas, fftData, mRect);
			}
		}

		// Fade out old contents
		mCanvas.drawPaint(mFadePaint);

		if (mFlash) {
			mFlash = false;
			// The flash goes onto the kept bitmap, so it fades over the following frames like
			// everything else.
			mCanvas.drawPaint(mFlashPaint);
		}

		canvas.drawBitmap(mCanvasBitmap, new Matrix(), null);
	}
}
