package com.search.gurbani.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.Constants;
import com.search.gurbani.database.room.HistogramEntry;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.ui.fragments.SehajPaathDialogFragment;
import com.search.gurbani.ui.fragments.SehajPaathListFragment;

import androidx.lifecycle.LiveData;

import java.text.DateFormat;
import java.util.List;

/**
 * Sehaj Paath (a reading of the whole Granth over several sittings): lists the readings with their
 * progress, starts a new one, and opens a reading in the Granth reader, which goes on from the
 * reading's last entry and records where each sitting ends. With the extra "show_list" false (no
 * reading yet) the dialog to start one opens at once.
 */
public class SehajPaathActivity extends BaseAppCompatActivity implements
		SehajPaathListFragment.OnSehajPaathVisitedListener, SehajPaathDialogFragment.OnSehajPaathCreatedListener {

	/**
	 * The reader is started with the reading's id under this key.
	 */
	static final String EXTRA_SEHAJ_PAATH_ID = "com.search.gurbani.ui.GurbaniReaderActivity.INTENT_DATA_SEHAJ_PAATH.ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Sehaj Paath");
		// Only on first creation: after a restart the fragment manager brings back the list and
		// any open dialog itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SehajPaathListFragment.newInstance())
					.commit();
			// The extra defaults to true, so without it only the list is shown.
			if (!getIntent().getBooleanExtra("show_list", true)) {
				final DialogFragment dialog = SehajPaathDialogFragment.newInstance();
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Putting the dialog on the back stack lets Back dismiss it like any other back
				// stack entry.
				transaction.addToBackStack(null);
				dialog.show(transaction, null);
			}
		}
	}

	/**
	 * Opens the reading in the Granth reader.
	 */
	@Override
	public void onClick(SehajPaathWithLastEntry sehajPaathWithLastEntry) {
		final Intent intent = new Intent(this, GurbaniReaderActivity.class);
		intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SGGS);
		intent.putExtra(EXTRA_SEHAJ_PAATH_ID, sehajPaathWithLastEntry.sehajPaath.id);
		startActivity(intent);
	}

	/**
	 * Shows how many lines were read in each sitting of the reading.
	 */
	@Override
	public void onShowTrend(SehajPaathWithLastEntry sehajPaathWithLastEntry) {
		final LiveData<List<HistogramEntry>> histogram =
				SehajPaathDatabase.getInstance(this).getSehajPaathDao().linesReadHistogram(sehajPaathWithLastEntry.sehajPaath.id);
		histogram.observe(this, entries -> {
					// Stops observing after the first value, so later database changes do not pop
					// up the dialog again.
					histogram.removeObservers(this);
					final StringBuilder message = new StringBuilder();
					final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
					if (entries != null) {
						for (HistogramEntry entry : entries) {
							// A sitting with no time is listed as "-". Example line: "<date>: 42
							// lines, up to page 17".
							message.append(entry.getTime() != null ? dateFormat.format(entry.getTime()) : "-")
									.append(": ").append(entry.getFrequency()).append(" lines, up to page ")
									.append(entry.getEndPageNumber()).append('\n');
						}
					}
					new AlertDialog.Builder(this)
							.setTitle(sehajPaathWithLastEntry.sehajPaath.title)
							.setMessage(message.length() > 0 ? message.toString() : "Nothing read yet.")
							.setPositiveButton("OK", null)
							.show();
				});
	}

	/**
	 * A new reading starts at once in the reader.
	 */
	@Override
	public void onCreate(SehajPaathWithLastEntry sehajPaathWithLastEntry) {
		// The dialog is closed before the reader opens, so it is not still showing on return.
		dismissCreateDialog();
		onClick(sehajPaathWithLastEntry);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismissCreateDialog();
	}

	/**
	 * The dialog is shown either by this activity or by the list fragment (in its child fragment
	 * manager).
	 */
	private void dismissCreateDialog() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SehajPaathDialogFragment) {
				((SehajPaathDialogFragment) fragment).dismiss();
			}
			// Only one level of child fragments is searched.
			for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
				if (child instanceof SehajPaathDialogFragment) {
					((SehajPaathDialogFragment) child).dismiss();
				}
			}
		}
	}
}
