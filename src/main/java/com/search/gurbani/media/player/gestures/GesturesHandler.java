package com.search.gurbani.media.player.gestures;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import java.io.File;
import java.util.List;

/**
 * Recognises the gestures drawn on the player and gives the command saved under the best matching
 * gesture's name.
 */
public class GesturesHandler implements GestureOverlayView.OnGesturePerformedListener {

	/** Predictions scoring at or below this are not taken as the gesture. */
	private static final double MIN_SCORE = 1.0;

	private final Context mContext;
	private final PlayerGestureCommandRegiser mCommandRegister;
	private GestureLibrary mGestureLibrary;

	public GesturesHandler(Context context, PlayerGestureCommandRegiser commandRegister) {
		mContext = context;
		mCommandRegister = commandRegister;
		// Gestures saved before this handler was built are available at once.
		reloadGestureLibrary();
	}

	/**
	 * @return the file the player's gestures are saved in
	 */
	public static File getGesturesFile(Context context) {
		// The builder writes this file and the handler reads it. Renaming it leaves gestures saved
		// under the old name unfound.
		return new File(context.getFilesDir(), "player_gestures");
	}

	/**
	 * Loads the saved gestures again (after the gesture builder changed them).
	 */
	public void reloadGestureLibrary() {
		// A fresh library reads the file anew, picking up what the builder saved since.
		mGestureLibrary = GestureLibraries.fromFile(getGesturesFile(mContext));
		mGestureLibrary.load();
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		List<Prediction> predictions = mGestureLibrary.recognize(gesture);
		if (predictions != null && !predictions.isEmpty()) {
			// recognize sorts predictions by score, best first, so only the first one is checked.
			Prediction best = predictions.get(0);
			if (best.score > MIN_SCORE) {
				// A name with no command registered is ignored by execute.
				mCommandRegister.execute(best.name);
			}
		}
	}
}
