/*
 * Checks that a VisualizerView linked to an audio session paints its waveform. The view gets a red
 * LineRenderer and a fixed 200x100 layout, then is linked to session 5. The main looper is
 * advanced 200 ms so that captures run. Finally the view is drawn into a transparent bitmap of the
 * same size, which is searched for any painted pixel.
 */
package com.search.gurbani.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.search.gurbani.media.player.visualizer.LineRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;


/**
 * The visualizer draws the waveform of the audio session it is linked to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerViewTest {

	@Test
	public void linkedViewDrawsThePlayingAudio() {
		VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication());
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3f);
		view.addRenderer(new LineRenderer(paint, paint, false));
		// Measure and layout fix the view at 200x100, matching the bitmap below, so every point
		// drawn lands inside it.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);

		view.link(5);

		// Without the platform visualizer (as here) the software one captures the audio every 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		boolean drawn = false;
		// Any non-zero alpha counts as drawn, since a new ARGB_8888 bitmap starts fully
		// transparent; both loops stop at the first hit.
		for (int x = 0; x < 200 && !drawn; x++) {
			for (int y = 0; y < 100 && !drawn; y++) {
				drawn = Color.alpha(bitmap.getPixel(x, y)) != 0;
			}
		}
		assertTrue("the waveform is drawn", drawn);
		view.unlink();
	}
}
