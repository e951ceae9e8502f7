/*
 * Builds the player's gesture set: the user picks a command name in the spinner, draws on the
 * overlay, and Save writes the drawing under that name into the same file GesturesHandler loads. A
 * save needs a drawing first, and every save attempt, successful or not, clears the drawing so the
 * next save needs a new stroke.
 */
package com.search.gurbani.media.player.gestures;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.search.gurbani.ui.R;

/**
 * Lets the user draw a gesture for a player command (play, pause, stop ...) and saves it; the
 * player is told to load its gestures again.
 */
public class GestureBuilderActivity extends AppCompatActivity {

	private GestureLibrary mGestureLibrary;
	private Gesture mGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_builder_layout);

		// The library is read from the file GesturesHandler uses, so entries already saved are
		// kept when new ones are added.
		mGestureLibrary = GestureLibraries.fromFile(GesturesHandler.getGesturesFile(this));
		mGestureLibrary.load();

		final Spinner commandSpinner = findViewById(R.id.gesture_command);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				PlayerGestureCommandRegiser.COMMAND_NAMES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		commandSpinner.setAdapter(adapter);

		GestureOverlayView overlay = findViewById(R.id.gestures_overlay);
		// Only the latest drawing is held; a new stroke overwrites the one before it.
		overlay.addOnGesturePerformedListener((view, gesture) -> mGesture = gesture);

		Button saveButton = findViewById(R.id.gesture_save);
		saveButton.setOnClickListener(v -> {
			if (mGesture == null) {
				Toast.makeText(this, R.string.gesture_draw_first, Toast.LENGTH_SHORT).show();
				return;
			}
			// The spinner's items are COMMAND_NAMES, so the entry name is one that
			// PlayerGestureCommandRegiser.execute knows.
			String command = (String) commandSpinner.getSelectedItem();
			// A command has one gesture: a new one replaces the old.
			mGestureLibrary.removeEntry(command);
			mGestureLibrary.addGesture(command, mGesture);
			if (mGestureLibrary.save()) {
				Intent changed = new Intent("com.search.gurbani.media.player.gestures.action");
				// setPackage keeps the broadcast inside this app.
				changed.setPackage(getPackageName());
				sendBroadcast(changed);
				Toast.makeText(this, getString(R.string.gesture_saved, command), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.gesture_save_failed, Toast.LENGTH_SHORT).show();
			}
			mGesture = null;
			// clear(false) wipes the overlay at once, without the fade-out animation.
			overlay.clear(false);
		});

		Button doneButton = findViewById(R.id.gesture_done);
		doneButton.setOnClickListener(v -> finish());
	}
}
