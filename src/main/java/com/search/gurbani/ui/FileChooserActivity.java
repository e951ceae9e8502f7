package com.search.gurbani.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.search.gurbani.ui.fragments.FileListFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user browse the file system from START_PATH and pick a file (SELECTION_MODE 1) or name a
 * new one (SELECTION_MODE 0). The chosen path goes back to the caller under "RESULT_PATH".
 * FORMAT_FILTER names the extensions shown, START_FILENAME a name to start with.
 */
public class FileChooserActivity extends AppCompatActivity implements FileListFragment.OnFileListFragmentListener {

	private ArrayList<FileExtFilter> mFormatFilter;
	private String mStartFileName;
	private int mSelectionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser_layout);

		Intent intent = getIntent();
		// A missing START_PATH starts at the file system root "/".
		String startPath = intent.getStringExtra("START_PATH");
		mStartFileName = intent.getStringExtra("START_FILENAME");
		mSelectionMode = intent.getIntExtra("SELECTION_MODE", 0);
		// Passed on to the list fragment as is, including null when the extra is absent.
		mFormatFilter = intent.getParcelableArrayListExtra("FORMAT_FILTER");

		// Until a file is chosen the caller is told nothing was.
		setResult(RESULT_CANCELED);

		// On a restart the fragment manager restores the shown directory and its back stack;
		// showing it again would stack a second list.
		if (savedInstanceState == null) {
			showDirectory(startPath == null ? "/" : startPath, false);
		}
	}

	private void showDirectory(String path, boolean addToBackStack) {
		FileListFragment fragment = FileListFragment.newInstance(path, mStartFileName, mFormatFilter,
				android.R.drawable.ic_menu_save, mSelectionMode, false, true);
		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.file_chooser_container, fragment);
		// The first directory is kept off the back stack, so Back from it leaves the screen with
		// RESULT_CANCELED.
		if (addToBackStack) {
			transaction.addToBackStack(path);
		}
		transaction.commit();
	}

	@Override
	public void onFileSelected(File file, int selectMode) {
		// A directory opens as a new list on the back stack, so Back returns to the parent list.
		if (file.isDirectory()) {
			showDirectory(file.getAbsolutePath(), true);
		} else {
			finishWithPath(file.getAbsolutePath());
		}
	}

	@Override
	public void onCreateFile(String filePath) {
		finishWithPath(filePath);
	}

	private void finishWithPath(String path) {
		Intent result = new Intent();
		result.putExtra("RESULT_PATH", path);
		setResult(RESULT_OK, result);
		finish();
	}
}
