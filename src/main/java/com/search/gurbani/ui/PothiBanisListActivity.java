/*
 * Shows the compiled-bani list in a single frame and turns the list fragment's callbacks into
 * actions. Opening, editing and adding a bani start other activities. Deleting runs straight away
 * on the calling thread, and regenerating runs in a background task. While that task runs, the
 * activity shows a progress dialog that it owns. When the task ends, the activity dismisses the
 * dialog, refreshes the fragment and reports any failures. The fragment reference is reset on
 * every back-stack change, so callbacks reach whichever list is visible.
 */
package com.search.gurbani.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Font;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.PothiDatabaseHelper;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.lucene.RegenerationManager;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.fragments.PothiBaniListFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;
import com.search.gurbani.views.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;

/**
 * Lists compiled banis and routes the list's open, edit, add, delete and regenerate callbacks to
 * activities, the database or a background task.
 */
public class PothiBanisListActivity extends AbstractBaseSlidingMenuFragmentActivity
		implements PothiBaniListFragment.OnPothiBaniListSelectedListener {
	
	/**
	 * Always points to the fragment currently in main_front_frame. It is set on creation, when
	 * manage mode opens and on each back-stack change.
	 */
	private PothiBaniListFragment mFragment = null;

	/**
	 * Non-null only while a regeneration task is running. It is cleared both when the task
	 * finishes and when the activity is destroyed.
	 */
	private ProgressDialog mDialogSrcInProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a first launch, so the fragment is added here. After recreation the
		// fragment manager has already restored it, so it is only looked up, to avoid adding a
		// duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.main_front_frame, mFragment = PothiBaniListFragment.newInstance(false, false));
			tx.commit();
		} else {
			mFragment = ((PothiBaniListFragment) getSupportFragmentManager().findFragmentById(R.id.main_front_frame));
		}
		// Without this listener, pressing Back out of manage mode would leave mFragment pointing
		// at the popped fragment.
		getSupportFragmentManager().addOnBackStackChangedListener(() ->
				mFragment = ((PothiBaniListFragment) getSupportFragmentManager().findFragmentById(R.id.main_front_frame)));
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window when the activity dies
		// mid-regeneration.
		if (null != mDialogSrcInProgress) {
			mDialogSrcInProgress.dismiss();
			mDialogSrcInProgress = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pothi_options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.manage_banis) {
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			// The manage-mode list goes on the back stack, so Back returns to the plain list.
			// mFragment is updated to the visible list whenever the back stack changes.
			tx.replace(R.id.main_front_frame, mFragment = PothiBaniListFragment.newInstance(true, false)).
			setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Appends newLine to spanLine and records the start and end offsets of the new text as a pair
	 * in every list passed in. For example, spanLine "" plus a 17-character line adds 0 and 17 to
	 * each list. The next call then starts its pair at 17.
	 */
	@SafeVarargs
	private final String updateSpan(final String spanLine, final String newLine, final ArrayList<Integer>... list) {
		final int index = spanLine.length();
		final String sLine	= spanLine + newLine;
		for (ArrayList<Integer> mlist : list) {
			mlist.add(index);
			mlist.add(sLine.length());
		}
		return sLine;
	}
	
	@Override
	protected SpannableString getInfoText() {
		// Each list holds flat start/end pairs, as produced by updateSpan, for one kind of
		// styling.
		final ArrayList<Integer> hindiSpans = new ArrayList<Integer>(6);
		final ArrayList<Integer> poonchiSpans = new ArrayList<Integer>(6);
		final ArrayList<Integer> heavyBoldSpans = new ArrayList<Integer>(6);
		final ArrayList<Integer> italicSpans = new ArrayList<Integer>(6);
		final ArrayList<Integer> centreSpans = new ArrayList<Integer>(6);

		final GurbaniSearchApplication gApp = (GurbaniSearchApplication) getApplication();
		final DataSource dSource = gApp.getDataSource();
		
		//Compile String
		String info = updateSpan("", "Data Source:- " + dSource.toEnglishString(this), heavyBoldSpans, centreSpans);
		info = updateSpan(info, "\nPlease search and compile banis of your choice in given sequence. " +
				"Use Manage Bani icon in the title bar to add new compiled banis.", italicSpans);
		
		final Theme theme = gApp.getAppearanceTheme();
		// This font is used only by the spans built from hindiSpans.
		final Font font = (gApp.isOnlyHindiTextEnabled() ? theme.getHindiFont() : theme.getGurmukhiFont());
		// TextAppearanceSpan takes a size in pixels, so 16sp and 18sp are converted for the
		// current display and rounded up.
		final int font_size_hint = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		final int font_heading = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));

		final SpannableString spannable = new SpannableString(info);
		int index = 0;
		// Each loop steps by two to read one start/end pair at a time.
		for (index = 0; index < centreSpans.size(); index += 2) {
			spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), centreSpans.get(index), centreSpans.get(index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (index = 0; index < heavyBoldSpans.size(); index += 2) {
			spannable.setSpan(new TextAppearanceSpan("serif", Typeface.BOLD, font_heading, null, null),
					heavyBoldSpans.get(index), heavyBoldSpans.get(index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (index = 0; index < italicSpans.size(); index += 2) {
			spannable.setSpan(new TextAppearanceSpan("sans", Typeface.ITALIC, font_size_hint, null, null),
					italicSpans.get(index), italicSpans.get(index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		for (index = 0; index < poonchiSpans.size(); index += 2) {
			spannable.setSpan(new TextAppearanceSpan("serif", Typeface.NORMAL, font_size_hint, null, null),
					poonchiSpans.get(index), poonchiSpans.get(index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		for (index = 0; index < hindiSpans.size(); index += 2) {
			spannable.setSpan(new CustomTypefaceSpan(font.getTypeface(), font.getFontFullPath(), -1, font_size_hint, null, null),
					hindiSpans.get(index), hindiSpans.get(index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// Before KitKat, the whole text also gets italic and bold StyleSpans on top of the spans
		// above.
		if (!BackwardsCompatibility.isKitKatOrLater()) {
			spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return spannable;
	}
	
	@Override
	protected int getContentLayoutResourceId() {
		return R.layout.simple_frame_front_layout;
	}

	@Override
	protected TranslatableContentHandler getTranslatableContentHandler() {
		// No translatable content is supplied for this screen.
		return null;
	}

	@Override
	protected boolean isTransAvailable(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation trans) {
		// No translation is reported as available here.
		return false;
	}
	
	@Override
	protected boolean isLanguageSelectionEnabled() {
		return true;
	}

	@Override
	public void onLangCheckedChanged(RadioGroup group, int checkedId) {
		super.onLangCheckedChanged(group, checkedId);
		// The list is invalidated so it redraws in the newly chosen language. The null check
		// covers a change that arrives before any fragment is attached.
		if (null != mFragment) {
			mFragment.invalidateList();
		}
	}
	
	@Override
	protected boolean isSettingsEnabled() {
		return true;
	}

	@Override
	protected boolean isLarivaarTextSelectionEnabled() {
		return true;
	}
	
	@Override
	public void onOpenBani(PothiLightWeightBani pothi) {
		final Intent intent = new Intent(this, PothiPageViewActivity.class);
		// The whole bani object goes into the intent, unlike editing, which passes only the id.
		intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), pothi);
		startActivity(intent);
	}

	@Override
	public boolean onEditBani(PothiLightWeightBani pothi) {
		final Intent intent = new Intent(this, PothiBanisEditActivity.class);
		// An existing bani is edited by its id. onAddBani sends "-1" through the same extra
		// instead.
		intent.putExtra("intentDataBaniId", pothi.getId());
		intent.putExtra("intentDataSource", DataSource.POTHI_COMPILED_BANI.getDataSource());
		startActivity(intent);
		return true;
	}

	@Override
	public void onDeleteBanis(final List<PothiLightWeightBani> pothiLightBanis) {
		final GurbaniSearchApplication app = (GurbaniSearchApplication) getApplication();
		final PothiDatabaseHelper pothiDatabase = app.getPothiDBSQLHelper();
		// The deletion runs synchronously on the calling thread against the writable database, and
		// no refresh of the list follows here.
		new CompiledBaniDatabaseManager(app).deletePothiBani(pothiDatabase.getGurbaniSearcherSQLiteDatabase(pothiDatabase.getWritableDatabase()), pothiLightBanis, true);
	}

	private void executeTask(AsyncTask<Void, ?, ?> task) {
		// On Honeycomb and later, the thread pool executor is chosen explicitly. On older
		// releases, plain execute is used.
		if (BackwardsCompatibility.isHoneycombOrLater()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
        	task.execute((Void[]) null);
        }	
	}

	@Override
	public void onRegenBanis(final List<PothiLightWeightBani> pothiLightBanis) {
		executeTask(new RegenerateBanis(this, pothiLightBanis));
	}
	
	@Override
	public void onAddBani() {
		final Intent intent = new Intent(this, PothiBanisEditActivity.class);
		// Sending "-1" as the id marks this as a new bani rather than an edit of a listed one.
		intent.putExtra("intentDataBaniId", "-1");
		intent.putExtra("intentDataSource", DataSource.POTHI_COMPILED_BANI.getDataSource());
		startActivity(intent);
	}

	private void onPreExecuteRegenTask() {
		// The dialog is indeterminate and cannot be cancelled, so it stays up until
		// onPostExecuteRegenTask or onDestroy dismisses it.
		this.mDialogSrcInProgress = ProgressDialog.show(this, null, getResources().getText(R.string.regeneration), true, false);
	}

	/**
	 * outOfSyncBanis is null when the activity was already gone in the background step or the wait
	 * was interrupted. In that case, no failure toast is shown.
	 */
	private void onPostExecuteRegenTask(final Map<String, Map<Long, Throwable>> outOfSyncBanis, final List<PothiLightWeightBani> pothiBanis) {
		if (null != mDialogSrcInProgress) {
			mDialogSrcInProgress.dismiss();
			mDialogSrcInProgress = null;
		}
		// The list is refreshed only when there was at least one bani to regenerate.
		if (pothiBanis.size() > 0 && null != mFragment) {
			mFragment.onDataChanged();
		}
		if (null != outOfSyncBanis && outOfSyncBanis.size() > 0) {
			Toast.show(this, android.R.drawable.ic_menu_rotate, Color.RED,
					"Regeneration of Compiled Bani failed!! Please do it manually.", 1);
		}
	}

	/**
	 * The task is static and holds only a weak reference, so a running regeneration does not keep
	 * a destroyed activity alive.
	 */
	static class RegenerateBanis extends AsyncTask<Void, Void, Map<String, Map<Long, Throwable>>> {

		/**
		 * Returns null without touching the database if the activity has been collected by the
		 * time the background work starts.
		 */
		private final BiFunction<WeakReference<PothiBanisListActivity>, List<PothiLightWeightBani>, Map<String, Map<Long, Throwable>>> triggerRegeneration = (pothiBanisListActivityWeakReference, outOfSyncBanis) -> {
			final PothiBanisListActivity pothiBanisListActivity = pothiBanisListActivityWeakReference.get();
			if (null != pothiBanisListActivity) {
				final GurbaniSearchApplication app = (GurbaniSearchApplication) pothiBanisListActivity.getApplication();
				final PothiDatabaseHelper pothiDatabase = app.getPothiDBSQLHelper();
				return PothiBani.regenerateBanis(pothiBanisListActivity, pothiDatabase.getGurbaniSearcherSQLiteDatabase(pothiDatabase.getWritableDatabase()), outOfSyncBanis);
			}
			return null;
		};

		private final WeakReference<PothiBanisListActivity> pothiBanisListActivityWeakReference;
		private final List<PothiLightWeightBani> banis;
		/**
		 * The latch is released once, either at once or when a running regeneration reports
		 * FINISHED.
		 */
		final CountDownLatch latch = new CountDownLatch(1);

		public RegenerateBanis(final PothiBanisListActivity pothiBanisListActivity, final List<PothiLightWeightBani> outOfSyncBanis) {
			this.pothiBanisListActivityWeakReference = new WeakReference<>(pothiBanisListActivity);
			this.banis = outOfSyncBanis;
		}

		@Override
		protected void onPreExecute() {
			final PothiBanisListActivity pothiBanisListActivity = pothiBanisListActivityWeakReference.get();
			if (null != pothiBanisListActivity) {
				pothiBanisListActivity.onPreExecuteRegenTask();
			}
		}

		/**
		 * conditionalAtomicExecute receives a test for REGENERATING, a listener registration and
		 * latch::countDown. The listener path counts down when FINISHED arrives, and
		 * latch::countDown counts down directly. Either way, await then returns.
		 */
		private Map<String, Map<Long, Throwable>> regenOutOfSyncPothiBanis() throws InterruptedException {
			final RegenerationManager regenerationManager = RegenerationManager.of(RegenerationManager.RegenerationSource.POTHI_BANI);
			// Wait for a running regeneration to finish before starting our own
			regenerationManager.conditionalAtomicExecute(event -> RegenerationManager.RegenerationEvent.REGENERATING == event, () ->
					regenerationManager.registerRegenerationEventListener(new RegenerationManager.RegenerationEventListener() {
						@Override
						public void onRegenerationEvent(RegenerationManager.RegenerationEvent newEvent) {
							// The listener removes itself on its first event, so it counts the
							// latch down only once.
							regenerationManager.unregisterRegenerationEventListener(this);
							latch.countDown();
						}
					}, RegenerationManager.RegenerationEvent.FINISHED), latch::countDown);
			// This blocks the background thread, not the UI thread, until any earlier regeneration
			// is done.
			latch.await();
			// Marking regeneration as running makes other tasks wait. The finally block clears the
			// flag even if regeneration throws.
			regenerationManager.setRegenerating(true);
			try {
				return triggerRegeneration.apply(pothiBanisListActivityWeakReference, this.banis);
			} finally {
				regenerationManager.setRegenerating(false);
			}
		}
		@Override
		protected final Map<String, Map<Long, Throwable>> doInBackground(final Void... params) {
			Map<String, Map<Long, Throwable>> outOfSync = null;
			// If the wait is interrupted, outOfSync stays null. onPostExecute still runs, so the
			// dialog is dismissed, but no failure toast is shown.
			try {
				outOfSync = regenOutOfSyncPothiBanis();
			} catch (InterruptedException e) {}
			return outOfSync;
		}

		@Override
		protected void onPostExecute(final Map<String, Map<Long, Throwable>> outOfSyncBanis) {
			// If the activity is gone, the result is dropped and no UI is touched.
			final PothiBanisListActivity pothiBanisListActivity = pothiBanisListActivityWeakReference.get();
			if (null != pothiBanisListActivity) {
				pothiBanisListActivity.onPostExecuteRegenTask(outOfSyncBanis, banis);
			}
		}
	}
}
