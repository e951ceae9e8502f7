/*
 * Lists precompiled Sunder Gutka banis in a PothiBaniListFragment, hosted inside the sliding-menu
 * base activity. A selected bani opens in SunderGutkaHymnsViewActivity, and a regeneration request
 * runs in a background AsyncTask. That task waits on the shared RegenerationManager before
 * starting, shows a progress dialog, and afterwards refreshes the fragment and reports any
 * failures in a toast. mFragment always points at the fragment currently in the main frame,
 * because the options menu can push a manage-banis fragment onto the back stack. The add, delete
 * and edit callbacks throw, because these banis cannot be changed by hand.
 */
package com.search.gurbani.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.Constants;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.lucene.RegenerationManager;
import com.search.gurbani.ui.fragments.PothiBaniListFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;
import com.search.gurbani.views.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;

public class SunderGutkaHymnsListActivity extends AbstractBaseSlidingMenuFragmentActivity implements PothiBaniListFragment.OnPothiBaniListSelectedListener {
    private PothiBaniListFragment mFragment = null;
    private ProgressDialog mDialogSrcInProgress = null;

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // A null state means this is the first creation. On recreation the fragment manager has
        // already restored the fragment, so it is looked up instead of being replaced.
        if (state == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mFragment = PothiBaniListFragment.newInstance(isSettingReorder(), true);
            ft.replace(R.id.main_front_frame, mFragment);
            ft.commit();
        } else {
            mFragment = (PothiBaniListFragment) getSupportFragmentManager().findFragmentById(R.id.main_front_frame);
        }
        // After a back-stack pop this re-points mFragment at the fragment now shown, so that
        // invalidateList and onDataChanged reach the visible list.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                mFragment = (PothiBaniListFragment) getSupportFragmentManager().findFragmentById(R.id.main_front_frame));
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing on a destroyed activity leaks its window, so it is dismissed
        // first.
        if (mDialogSrcInProgress != null) {
            mDialogSrcInProgress.dismiss();
            mDialogSrcInProgress = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pothi_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int menuItemId = item.getItemId();
        if (menuItemId == R.id.manage_banis) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is added to the back stack, so Back returns to the plain list.
            mFragment = PothiBaniListFragment.newInstance(true, true, false);
            ft.replace(R.id.main_front_frame, mFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Appends tailTxt and records the start and end of the appended part as a pair in each marker
     * list. For example, with text "ab" and tail "cd", each marker list gains 2 and 4 and the
     * method returns "abcd".
     */
    @SuppressWarnings("SameParameterValue")
    @SafeVarargs
    private final String updateSpan(final String text, final String tailTxt, final ArrayList<Integer>... markers) {
        int start = text.length();
        final String newText = text + tailTxt;
        for (final ArrayList<Integer> marker : markers) {
            marker.add(start);
            marker.add(newText.length());
        }
        return newText;
    }

    @Override
    protected SpannableString getInfoText() {
        final String initText = "";
        // The capacity leaves room for three start/end pairs; only one pair is added here.
        final ArrayList<Integer> myBanisMarkers = new ArrayList<>(6);
        String text;
        text = initText;
        text = updateSpan(text, "These banis are compiled from underlying Data Sources. If you prefer pre-packaged banis, please do it from application settings.", myBanisMarkers);
        // TextAppearanceSpan takes its size in pixels as an int, so 16sp is converted to pixels
        // and rounded up.
        final float scaledDensity = (float) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        final SpannableString ss1 = new SpannableString(text);
        // The markers are read two at a time as start and end offsets.
        for (int i = 0; i < myBanisMarkers.size(); i += 2) {
            ss1.setSpan(new TextAppearanceSpan("sans", Typeface.ITALIC, (int) scaledDensity, null, null), myBanisMarkers.get(i), myBanisMarkers.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Before KitKat, italic and bold StyleSpans are also applied over the whole text.
        if (!BackwardsCompatibility.isKitKatOrLater()) {
            ss1.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss1;
    }

    @Override
    public void onLangCheckedChanged(final RadioGroup rg, final int newLangId) {
        super.onLangCheckedChanged(rg, newLangId);
        if (mFragment != null) {
            mFragment.invalidateList();
        }
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.simple_frame_front_layout;
    }

    @Override
    protected TranslatableContentHandler getTranslatableContentHandler() {
        return null;
    }

    /**
     * The primary bani id is mapped to the flavour the user last chose for it. That flavour is
     * loaded in light-weight form and passed to the view activity as an extra.
     */
    @Override
    public void onOpenBani(final PothiLightWeightBani bani) {
        final Intent pothiViewIntent = new Intent(SunderGutkaHymnsListActivity.this, SunderGutkaHymnsViewActivity.class);
        final SunderGutkaDatabaseHelper sunderGutkaDBSQLHelper = ((GurbaniSearchApplication) getApplication()).getSunderGutkaDBSQLHelper();
        final GurbaniSearcherSQLiteDatabase db = sunderGutkaDBSQLHelper.getGurbaniSearcherSQLiteDatabase(sunderGutkaDBSQLHelper.getReadableDatabase());
        final CompiledBaniDatabaseManager dbMgr = new CompiledBaniDatabaseManager(SunderGutkaHymnsListActivity.this);
        final String actualBaniSelected = dbMgr.getBaniToOpen(db, bani.getPrimaryBaniId());
        final PothiLightWeightBani baniToOpen = dbMgr.getPothiCompiledLightWeightBani(db, actualBaniSelected);
        pothiViewIntent.putExtra(Constants.INTENT_DATA_BANI.getValue(), baniToOpen);
        SunderGutkaHymnsListActivity.this.startActivity(pothiViewIntent);
    }

    @SuppressLint("NewApi")
    private void executeTask(final AsyncTask<Void, ?, ?> asyncTask) {
        if (BackwardsCompatibility.isHoneycombOrLater()) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            //noinspection unchecked,RedundantCast
            asyncTask.execute((Void[]) null);
        }
    }

    @Override
    public void onRegenBanis(final List<PothiLightWeightBani> banis) {
        // The task holds only a weak reference to this activity, so it does not keep the activity
        // alive.
        executeTask(new RegenerateBanisAsyncTask(this, banis));
    }

    @Override
    public void onAddBani() {
        throw new RuntimeException("The Pre-canned Banis can't be Added manually. Please report an issue.");
    }

    @Override
    public void onDeleteBanis(List<PothiLightWeightBani> selectedBanis) {
        throw new RuntimeException("The Pre-canned Banis can't be deleted. Please report an issue.");
    }

    @Override
    public boolean onEditBani(PothiLightWeightBani bani) {
        throw new RuntimeException("The Pre-canned Banis can't be edited. Please report an issue.");
    }

    private boolean isSettingReorder() {
        final Bundle b = getIntent().getExtras();
        // Missing extras or a missing key both give false.
        return Objects.isNull(b) ? false : b.getBoolean(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue(), false);
    }

    /**
     * The dialog is indeterminate and cannot be cancelled; it stays up until onPostExecuteRegen or
     * onDestroy dismisses it.
     */
    private void onPreExecuteRegen() {
        //prepare for regeneration
        mDialogSrcInProgress = ProgressDialog.show(SunderGutkaHymnsListActivity.this, null, getResources().getText(R.string.regeneration), true, false);
    }

    /**
     * regeneratedBanis is the list that was requested, not only the banis that succeeded.
     * errorBaniIdMap is null when the task was interrupted or the activity was gone at start.
     */
    private void onPostExecuteRegen(Map<String, Map<Long, Throwable>> errorBaniIdMap, final List<PothiLightWeightBani> regeneratedBanis) {
        // The dialog is dismissed unless the activity is destroyed. The fragment is touched only
        // while the activity is resumed and not finishing; otherwise the results are dropped.
        if (mDialogSrcInProgress != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mDialogSrcInProgress.dismiss();
            mDialogSrcInProgress = null;
        }
        if (!isFinishing() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {

            // A non-empty request refreshes the list even if some of the banis failed.
            if (regeneratedBanis.size() > 0) {
                if (mFragment != null) {
                    mFragment.onDataChanged();
                }
            }

            if (errorBaniIdMap != null && errorBaniIdMap.size() > 0) {
                Toast.show(SunderGutkaHymnsListActivity.this,
                        android.R.drawable.ic_menu_rotate,
                        Color.RED,
                        "Regeneration of Compiled Bani failed!! Please do it manually.",
                        1);
            }
        }
    }

    @Override
    protected boolean isTransAvailable(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation) {
        return false;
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
    protected boolean isLanguageSelectionEnabled() {
        return true;
    }

    /**
     * The task is a static nested class with a WeakReference, so a pending regeneration does not
     * hold the activity.
     */
    static class RegenerateBanisAsyncTask extends AsyncTask<Void, Void, Map<String, Map<Long, Throwable>>> {
        private final List<PothiLightWeightBani> banis;
        private final WeakReference<SunderGutkaHymnsListActivity> activityWeakReference;
        /**
         * Opens the Sunder Gutka database for writing, hands the banis to
         * PothiBani.regenerateBanis, and returns that call's error map.
         */
        private final BiFunction<Activity, List<PothiLightWeightBani>, Map<String, Map<Long, Throwable>>> execRegen = (a, bs) -> {
            final SunderGutkaDatabaseHelper sunderGutkaDBSQLHelper = ((GurbaniSearchApplication) a.getApplication()).getSunderGutkaDBSQLHelper();
            final GurbaniSearcherSQLiteDatabase db = sunderGutkaDBSQLHelper.getGurbaniSearcherSQLiteDatabase(sunderGutkaDBSQLHelper.getWritableDatabase());
            final Map<String, Map<Long, Throwable>> errorBanis = PothiBani.regenerateBanis(a, db, bs);
            return errorBanis;
        };
        /**
         * Each task has its own single-count latch. It is released either by the direct countDown
         * or by the FINISHED listener, and it is awaited once.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        private RegenerateBanisAsyncTask(final SunderGutkaHymnsListActivity activity, final List<PothiLightWeightBani> banis) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.banis = banis;
        }

        @Override
        protected void onPreExecute() {
            SunderGutkaHymnsListActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPreExecuteRegen();
            }
        }

        private Map<String, Map<Long, Throwable>> regenBanisSync(final Activity a, final List<PothiLightWeightBani> bs) throws InterruptedException {
            final RegenerationManager dataSrcListener = RegenerationManager.of(RegenerationManager.RegenerationSource.SUNDER_GUTKA_BANI);
            // wait for a running regeneration to finish before starting our own
            dataSrcListener.conditionalAtomicExecute(RegenerationManager.RegenerationEvent.REGENERATING::equals, () -> {
                dataSrcListener.registerRegenerationEventListener(new RegenerationManager.RegenerationEventListener() {
                    @Override
                    public void onRegenerationEvent(RegenerationManager.RegenerationEvent regenerationEvent) {
                        dataSrcListener.unregisterRegenerationEventListener(this);
                        latch.countDown();
                    }
                }, RegenerationManager.RegenerationEvent.FINISHED);
            }, latch::countDown);
            // Blocks only the background thread; an interruption here surfaces as a null result
            // from doInBackground.
            latch.await();
            // The flag is cleared in finally, so an exception from regenerateBanis cannot leave it
            // set.
            dataSrcListener.setRegenerating(true);
            try {
                return execRegen.apply(a, bs);
            } finally {
                dataSrcListener.setRegenerating(false);
            }
        }

        @Override
        protected final Map<String, Map<Long, Throwable>> doInBackground(Void... params) {
            try {
                SunderGutkaHymnsListActivity activity = activityWeakReference.get();
                if (activity != null) {
                    return regenBanisSync(activity, banis);
                } else {
                    return null;
                }
            } catch (InterruptedException ie) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Map<String, Map<Long, Throwable>> errorBaniIdMap) {
            // Runs on the main thread; nothing is reported if the activity has been collected.
            SunderGutkaHymnsListActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPostExecuteRegen(errorBaniIdMap, banis);
            }
        }
    }
}
