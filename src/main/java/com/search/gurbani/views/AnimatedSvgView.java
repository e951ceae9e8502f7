/*
 * Animates a set of glyphs given as SVG path data: each glyph's outline is traced from its start,
 * and then the glyphs fade in as filled shapes. start() runs an integer animator that advances
 * mTime; each tick moves mState forward, tells the listener and redraws. onDraw derives everything
 * from mTime alone, so the picture at any moment depends only on the elapsed time. The paths are
 * parsed once to find their joint bounds, then parsed again in view coordinates whenever the size
 * changes. Stroke paints are built lazily at the first draw after the colours or glyphs change.
 */
package com.search.gurbani.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.PathParser;

/**
 * Draws a logo given as SVG path strings (one per glyph): first each glyph's outline is traced,
 * leaving a faint residue, then the glyphs are filled in. A listener hears each change of state.
 */
public class AnimatedSvgView extends View {
	/**
	 * The states are ordered, because the update listener in start() compares them with < to move
	 * only forward.
	 */
	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_TRACE_STARTED = 1;
	public static final int STATE_TRACE_FINISHED = 2;
	public static final int STATE_FILL_STARTED = 3;
	public static final int STATE_FINISHED = 4;

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

	/**
	 * With these values a run lasts max(2000, 1200 + 1000) = 2200 ms. The fill begins at 1200 ms,
	 * while the later glyphs are still being traced.
	 */
	private static final int TRACE_TIME = 2000;
	private static final int TRACE_TIME_PER_GLYPH = 1000;
	private static final int FILL_START = 1200;
	private static final int FILL_TIME = 1000;
	private static final float MARKER_LENGTH_DIP = 16;

	private final Interpolator mInterpolator = new DecelerateInterpolator();
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMarkerLength;

	/**
	 * The source strings are kept so that rebuildGlyphData can parse fresh paths on each size
	 * change.
	 */
	private String[] mGlyphStrings;
	private Path[] mGlyphPaths;
	private PathMeasure[] mPathMeasures;
	private Paint[] mTracePaints;
	private Paint[] mTraceResiduePaints;
	private int[] mTraceColors;
	private int[] mTraceResidueColors;
	/**
	 * These are indexed by glyph. When mFillAlphas is set, each of the four arrays needs at least
	 * one entry per glyph.
	 */
	private int[] mFillAlphas;
	private int[] mFillReds;
	private int[] mFillGreens;
	private int[] mFillBlues;
	private final RectF mViewport = new RectF();

	private ValueAnimator mAnimator;
	private long mTime;
	private int mState = STATE_NOT_STARTED;
	private OnStateChangeListener mOnStateChangeListener;

	public AnimatedSvgView(Context context) {
		this(context, null);
	}

	public AnimatedSvgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkerLength = MARKER_LENGTH_DIP * context.getResources().getDisplayMetrics().density;
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * mViewport becomes the union of the raw bounds of every glyph. The paths here stay in SVG
	 * coordinates until the view has a size.
	 */
	public void setGlyphStrings(String... glyphStrings) {
		mGlyphStrings = glyphStrings;
		mGlyphPaths = new Path[glyphStrings.length];
		mPathMeasures = new PathMeasure[glyphStrings.length];
		mViewport.setEmpty();
		final RectF bounds = new RectF();
		for (int i = 0; i < glyphStrings.length; i++) {
			mGlyphPaths[i] = PathParser.createPathFromPathData(glyphStrings[i]);
			mGlyphPaths[i].computeBounds(bounds, true);
			mViewport.union(bounds);
		}
		// The glyph count may have changed, so the per-glyph stroke paints are rebuilt at the next
		// draw.
		mTracePaints = null;
		rebuildGlyphData();
	}

	/**
	 * If alphas is null, onDraw fades the glyphs in as white instead.
	 */
	public void setFillPaints(int[] alphas, int[] reds, int[] greens, int[] blues) {
		mFillAlphas = alphas;
		mFillReds = reds;
		mFillGreens = greens;
		mFillBlues = blues;
	}

	/**
	 * If this is null, the trace marker is white. Residue colours default to white at alpha 50.
	 */
	public void setTraceColors(int[] traceColors) {
		mTraceColors = traceColors;
		mTracePaints = null;
	}

	public void setTraceResidueColors(int[] traceResidueColors) {
		mTraceResidueColors = traceResidueColors;
		mTracePaints = null;
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		mOnStateChangeListener = onStateChangeListener;
	}

	public int getState() {
		return mState;
	}

	public void reset() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mTime = 0;
		changeState(STATE_NOT_STARTED);
		invalidate();
	}

	/**
	 * Runs the trace and then the fill; the states change as the time passes, drawn or not.
	 */
	public void start() {
		reset();
		// The animated value is the elapsed time in milliseconds, because the range and the
		// duration are equal and the interpolator is linear.
		final int total = Math.max(TRACE_TIME, FILL_START + FILL_TIME);
		mAnimator = ValueAnimator.ofInt(0, total);
		mAnimator.setDuration(total);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(animation -> {
			mTime = (Integer) animation.getAnimatedValue();
			// A transition is made only when mState is still below the target. changeState also
			// ignores repeats, so each listener call happens at most once per run.
			if (mTime > FILL_START && mState < STATE_FILL_STARTED) {
				changeState(STATE_FILL_STARTED);
			} else if (mTime > TRACE_TIME && mState < STATE_TRACE_FINISHED) {
				changeState(STATE_TRACE_FINISHED);
			}
			if (mTime >= total) {
				changeState(STATE_FINISHED);
			}
			invalidate();
		});
		// This is announced after reset() has set STATE_NOT_STARTED, so the listener hears both
		// changes.
		changeState(STATE_TRACE_STARTED);
		mAnimator.start();
	}

	private void changeState(int state) {
		if (mState == state) {
			return;
		}
		mState = state;
		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.onStateChange(state);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rebuildGlyphData();
	}

	/** Scales the glyphs to fit the view, keeping their proportions, centred. */
	private void rebuildGlyphData() {
		// Without a size or glyph bounds there is nothing to fit, and mPathMeasures stays null.
		// onDraw checks for this.
		if (mGlyphStrings == null || getWidth() == 0 || getHeight() == 0 || mViewport.isEmpty()) {
			return;
		}
		final float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The scale is the smaller of the two ratios, so the glyphs fit both ways. For example, a
		// 100×50 viewport in 300×300 gives scale 3, a 300×150 drawing and a vertical margin of 75.
		final float scale = Math.min(availableWidth / mViewport.width(), availableHeight / mViewport.height());
		final Matrix matrix = new Matrix();
		matrix.setTranslate(-mViewport.left, -mViewport.top);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (availableWidth - mViewport.width() * scale) / 2,
				getPaddingTop() + (availableHeight - mViewport.height() * scale) / 2);
		// Path.transform changes the path in place. Parsing again keeps a second resize from
		// scaling an already scaled path.
		for (int i = 0; i < mGlyphStrings.length; i++) {
			mGlyphPaths[i] = PathParser.createPathFromPathData(mGlyphStrings[i]);
			mGlyphPaths[i].transform(matrix);
			mPathMeasures[i] = new PathMeasure(mGlyphPaths[i], true);
		}
	}

	private void buildTracePaints() {
		final int count = mGlyphStrings.length;
		mTracePaints = new Paint[count];
		mTraceResiduePaints = new Paint[count];
		for (int i = 0; i < count; i++) {
			mTracePaints[i] = strokePaint(mTraceColors != null ? mTraceColors[i] : Color.WHITE);
			mTraceResiduePaints[i] = strokePaint(mTraceResidueColors != null ? mTraceResidueColors[i] : Color.argb(50, 255, 255, 255));
		}
	}

	private Paint strokePaint(int color) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		paint.setColor(color);
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This skips drawing until the paths have been measured in view coordinates.
		if (mState == STATE_NOT_STARTED || mGlyphPaths == null || mPathMeasures[0] == null) {
			return;
		}
		if (mTracePaints == null) {
			buildTracePaints();
		}

		final long t = mTime;
		final int count = mGlyphPaths.length;

		// the outlines, each glyph starting a little after the one before
		for (int i = 0; i < count; i++) {
			// The delays are spread evenly so that the last glyph finishes at TRACE_TIME. For
			// three glyphs they are 0, 500 and 1000 ms, each glyph taking 1000 ms.
			final float delay = count > 1 ? (TRACE_TIME - TRACE_TIME_PER_GLYPH) * i / (float) (count - 1) : 0;
			final float phase = mInterpolator.getInterpolation(constrain((t - delay) / TRACE_TIME_PER_GLYPH));
			final float length = mPathMeasures[i].getLength();
			final float distance = phase * length;
			final Path segment = new Path();
			mPathMeasures[i].getSegment(0, distance, segment, true);
			canvas.drawPath(segment, mTraceResiduePaints[i]);
			if (phase < 1) {
				final Path marker = new Path();
				// The bright marker is the last 16 dp of the traced part, drawn only while that
				// glyph is still tracing.
				mPathMeasures[i].getSegment(Math.max(0, distance - mMarkerLength), distance, marker, true);
				canvas.drawPath(marker, mTracePaints[i]);
			}
		}

		// then the fill fades in
		if (t > FILL_START) {
			// The fill alpha rises linearly from 0 at 1200 ms to full at 2200 ms.
			final float phase = constrain((t - FILL_START) / (float) FILL_TIME);
			for (int i = 0; i < count; i++) {
				if (mFillAlphas != null) {
					mFillPaint.setARGB((int) (phase * mFillAlphas[i]), mFillReds[i], mFillGreens[i], mFillBlues[i]);
				} else {
					mFillPaint.setColor(Color.argb((int) (phase * 255), 255, 255, 255));
				}
				canvas.drawPath(mGlyphPaths[i], mFillPaint);
			}
		}
	}

	/**
	 * Clamps to [0, 1], so a glyph whose delay has not yet passed shows nothing, and a finished
	 * one stays complete.
	 */
	private static float constrain(float value) {
		return Math.max(0, Math.min(1, value));
	}
}
