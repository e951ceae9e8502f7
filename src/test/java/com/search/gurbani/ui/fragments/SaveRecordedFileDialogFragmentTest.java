/*
 * Checks the save-recording dialog under Robolectric. setUp shows the fragment in a plain activity
 * and installs a listener that copies what onOk receives into the saved fields. pickFile presses
 * OK, catches the document-create picker the dialog starts, and answers it with a chosen intent.
 * The tests then check the OK button's enabled state against the title text. They also check that
 * only a pick carrying a Uri reaches onOk with the typed title, the album passed at creation and
 * that Uri.
 */
package com.search.gurbani.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.search.gurbani.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Record: the save dialog takes a title and a file; a recording without a title or without a file
 * name is refused, and a complete one is handed on with its tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveRecordedFileDialogFragmentTest {

	private AppCompatActivity activity;
	private SaveRecordedFileDialogFragment dialogFragment;
	/**
	 * Set only by the listener's onOk callbacks, so a null savedTitle shows the dialog never
	 * confirmed.
	 */
	private String savedTitle;
	private String savedAlbum;
	private Uri savedUri;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// With these arguments the title field starts empty (asserted in emptyTitleIsRefused). The
		// album reported on OK is "Channel 0", as
		// recordingWithoutFileNameIsRefusedAndWithOneIsSaved checks.
		dialogFragment = SaveRecordedFileDialogFragment.newInstance("Save Recording", "Channel 0",
				"", "Ragi", "Kirtan");
		// Both onOk overloads are implemented, but only the Uri one records album and file; the
		// tests expect that overload after a document pick.
		dialogFragment.setDialogFragmentListener(new SaveRecordedFileDialogFragment.OnSaveRecordedFileDialogFragmentListener() {
			@Override
			public void onOk(String title, String album, String artist, String genre, String file) {
				savedTitle = title;
			}

			@Override
			public void onOk(String title, String album, String artist, String genre, Uri file) {
				savedTitle = title;
				savedAlbum = album;
				savedUri = file;
			}

			@Override
			public void onCancel() {
			}
		});
		// show() commits the fragment transaction asynchronously, so the looper must be idled
		// before requireDialog() can return the created dialog.
		dialogFragment.show(activity.getSupportFragmentManager(), "save");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button okButton() {
		// Views are looked up in the dialog rather than the activity, because the dialog holds the
		// content view.
		return dialogFragment.requireDialog().findViewById(R.id.ok);
	}

	private EditText titleField() {
		return dialogFragment.requireDialog().findViewById(R.id.rec_title);
	}

	/** Picks the file the recording goes to; returns the picker's answer to the dialog. */
	private void pickFile(Intent answer) {
		// With a title set, OK starts the document picker instead of calling onOk straight away.
		okButton().performClick();
		ShadowActivity shadowActivity = shadowOf(activity);
		// getNextStartedActivityForResult removes the recorded launch, so each pickFile call sees
		// the picker started by its own click.
		Intent picker = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
		// Delivers RESULT_OK with the answer to the requester; the idle that follows runs the
		// posted work, such as the toast or the callback.
		shadowActivity.receiveResult(picker, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emptyTitleIsRefused() {
		// The stream had no title: the dialog cannot be confirmed until one is typed.
		assertEquals("", titleField().getText().toString());
		assertFalse(okButton().isEnabled());

		titleField().setText("Asa di Vaar");
		assertTrue(okButton().isEnabled());

		titleField().setText("");
		assertFalse(okButton().isEnabled());
	}

	@Test
	public void recordingWithoutFileNameIsRefusedAndWithOneIsSaved() {
		titleField().setText("Asa di Vaar");

		// An answer with no data carries no file Uri, so the dialog shows a toast and stays open
		// without calling onOk.
		pickFile(new Intent());
		assertNull(savedTitle);
		assertEquals("Please fill in mandatory fields viz filename.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialogFragment.requireDialog().isShowing());

		Uri file = Uri.parse("content://com.example.documents/kirtan.mp3");
		pickFile(new Intent().setData(file));
		assertEquals("Asa di Vaar", savedTitle);
		assertEquals("Channel 0", savedAlbum);
		assertEquals(file, savedUri);
		assertNotNull(savedUri);
	}
}
