/*
 * Shows a compiled Sunder Gutka bani through PothiPageViewActivity and lets the user switch
 * between flavours: the primary bani and its alternates. getBaniFlavours builds the selector list
 * together with the index of the open bani. onBaniFlavourChanged stores the choice as the bani to
 * open for its primary, loads it into the page fragment, and broadcasts it locally.
 */
package com.search.gurbani.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.DataSource;
import com.search.gurbani.Pair;
import com.search.gurbani.adaptors.ArrayWheelAdapter;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.database.SunderGutkaDatabaseHelper;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.ui.fragments.SlidingMenuFragment;
import com.search.gurbani.views.AbstractWheel;

import java.util.ArrayList;

public class SunderGutkaHymnsViewActivity extends PothiPageViewActivity implements SlidingMenuFragment.OnBaniFlavourChangedListener {
    /**
     * Static and built from the application context, so it is created once and holds no activity.
     */
    private static LocalBroadcastManager mBroadcastManager;

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        if (mBroadcastManager == null) {
            mBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
    }

    @Override
    public boolean isCurlViewEnabled() {
        return ((GurbaniSearchApplication) getApplication()).isCurlViewEnabledForBani();
    }

    @Override
    public void onBaniFlavourChanged(final AbstractWheel wheel) {
        final CompiledBaniDatabaseManager mgr = new CompiledBaniDatabaseManager(this);
        @SuppressWarnings("unchecked")
        final BaniFlavour selectedFlavour = ((ArrayWheelAdapter<BaniFlavour>) wheel.getViewAdapter()).getItem(wheel.getCurrentItem());
        final SunderGutkaDatabaseHelper sunderGutkaDBSQLHelper = ((GurbaniSearchApplication) getApplication()).getSunderGutkaDBSQLHelper();
        final GurbaniSearcherSQLiteDatabase db = sunderGutkaDBSQLHelper.getGurbaniSearcherSQLiteDatabase(sunderGutkaDBSQLHelper.getReadableDatabase());
        // Records the chosen id against its primary bani; SunderGutkaHymnsListActivity.onOpenBani
        // reads that mapping back through getBaniToOpen.
        mgr.setOrUpdateBaniToOpen(db, mgr.getPrimaryBaniId(db, selectedFlavour.mId), selectedFlavour.mId);
        final PothiBani baniToOpen = mgr.getPothiCompiledBani(db, selectedFlavour.mId, true);
        mPageViewFragment.setBaniToOpen(baniToOpen);
        // The action and extra key strings must match the receiver registered for this filter.
        Intent intent = new Intent("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter");
        intent.putExtra("com.search.gurbani.ui.fragments.pothiBaniListChangedFilter.baniKey", baniToOpen);
        mBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public Pair<Integer, ArrayList<BaniFlavour>> getBaniFlavours() {
        final CompiledBaniDatabaseManager mgr = new CompiledBaniDatabaseManager(this);
        final SunderGutkaDatabaseHelper sunderGutkaDBSQLHelper = ((GurbaniSearchApplication) getApplication()).getSunderGutkaDBSQLHelper();
        final GurbaniSearcherSQLiteDatabase db = sunderGutkaDBSQLHelper.getGurbaniSearcherSQLiteDatabase(sunderGutkaDBSQLHelper.getReadableDatabase());
        final PothiLightWeightBani primaryBani = mgr.getPrimaryBani(db, mBaniToOpen.getId());
        ArrayList<BaniFlavour> flavours = null;
        // With no alternates, flavours stays null and the method returns null.
        final ArrayList<PothiLightWeightBani> alternateBanis = mgr.getAlternateBanis(db, primaryBani.getId());
        int selected = 0;
        if (alternateBanis != null && alternateBanis.size() > 0) {
            flavours = new ArrayList<>(alternateBanis.size());
            // The primary bani is always at index 0, and the alternates follow in the order
            // returned. selected becomes the index of whichever entry matches the open bani; for
            // example, if the open id equals the second alternate, selected is 2.
            selected = mBaniToOpen.getId().contentEquals(primaryBani.getId()) ? flavours.size() : 0;
            flavours.add(new BaniFlavour(primaryBani.getId(), primaryBani.getDisplayName(), primaryBani.getBaniFormat()));
            for (PothiLightWeightBani variantBani : alternateBanis) {
                if (mBaniToOpen.getId().contentEquals(variantBani.getId())) {
                    selected = flavours.size();
                }
                flavours.add(new BaniFlavour(variantBani.getId(), variantBani.getDisplayName(), variantBani.getBaniFormat()));
            }
        }
        if (flavours != null) {
            return new Pair<>(selected, flavours);
        } else {
            return null;
        }
    }

    @Override
    protected DataSource getDataSource() {
        return DataSource.SUNDERGUTKA_PRECOMPILED_POTHI_BANI;
    }

    /**
     * A fixed key of 500 is returned for the showcase view.
     */
    @Override
    protected long getShowcaseViewKey() {
        return 500L;
    }
}
