/*
 * Shows the Sunder Gutka banis in one of two modes, chosen when the activity is created. In the
 * plain mode the list is clickable and each tap opens a page view. In the reorder mode the list
 * supports drag and drop, and entries can be moved or hidden. The mode comes from the saved state
 * or the launching intent, is kept in mIsSettingReorder and is written back on save, so a
 * recreated activity shows the same list. Both lists use the same adapter class, and a change to
 * the shabad-language preference refreshes whichever list is showing.
 */
package com.search.gurbani.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.adaptors.SunderGutkaLineArrayAdapter;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.views.TouchListView;

import java.util.List;
import java.util.Objects;

public class SunderGutkaBaniListActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListView mBaniListView = null;
    private TouchListView mBaniOrderListView = null;
    private boolean mIsSettingReorder = false;

    /**
     * Moves the dragged entry by removing it at from and inserting it at to, then persists the
     * move through saveOrder with both indices; for example [A,B,C] with from 0 and to 2 becomes
     * [B,C,A].
     */
    private final TouchListView.DropListener onDrop = (from, to) -> {
        final SunderGutkaLineArrayAdapter adapter = (SunderGutkaLineArrayAdapter) mBaniOrderListView.getAdapter();
        final SunderGutkaBani item = adapter.getItem(from);
        adapter.remove(item);
        adapter.insert(item, to);
        adapter.saveOrder(from, to);
    };

    /**
     * The entry stays in the adapter; only its visibility is saved as false.
     */
    private final TouchListView.RemoveListener onRemove = which -> {
        final SunderGutkaLineArrayAdapter adapter = (SunderGutkaLineArrayAdapter) mBaniOrderListView.getAdapter();
        adapter.saveVisibility(which, false);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunder_gutka_main_list_layout);
        mBaniListView = findViewById(R.id.sunder_gutks_listView);
        mBaniOrderListView = findViewById(R.id.sunder_gutks_order_listView);
        // The assignment stores the mode so that onSharedPreferenceChanged and onSaveInstanceState
        // can later pick the list that matches it.
        if (mIsSettingReorder = isSettingReorder(savedInstanceState)) {
            final List<SunderGutkaBani> banis = SunderGutkaBani.getBaniList(this, true);
            mBaniListView.setVisibility(View.GONE);
            mBaniOrderListView.setVisibility(View.VISIBLE);
            mBaniOrderListView.setDropListener(onDrop);
            mBaniOrderListView.setRemoveListener(onRemove);
            // The only differences from the plain-mode adapter are the boolean flag, passed as
            // true here, and the list, which getBaniList loads with true.
            final SunderGutkaLineArrayAdapter<SunderGutkaBani> adapter = new SunderGutkaLineArrayAdapter(this, R.layout.sunder_gutka_item_list_layout, R.id.sunder_gutka_line_item_view1, R.id.sunder_gutka_line_item_view2, R.id.override_bookmark_view, true, R.id.drag_grabber_view, R.id.item_visibility_view, R.id.vertical_separator1, banis, 1, 22f, 18f);
            mBaniOrderListView.setAdapter(adapter);
        } else {
            final List<SunderGutkaBani> banis = SunderGutkaBani.getBaniList(this, false);
            mBaniOrderListView.setVisibility(View.GONE);
            mBaniListView.setVisibility(View.VISIBLE);
            mBaniListView.setAdapter(new SunderGutkaLineArrayAdapter(this, R.layout.sunder_gutka_item_list_layout, R.id.sunder_gutka_line_item_view1, R.id.sunder_gutka_line_item_view2, R.id.override_bookmark_view, false, R.id.drag_grabber_view, R.id.item_visibility_view, R.id.vertical_separator1, banis, 1, 22f, 18f));
            // The bookmark database may name a different bani to open for the tapped one; when it
            // returns null, the tapped bani's own id is used.
            mBaniListView.setOnItemClickListener((parent, clickedView, position, id) -> {
                final SunderGutkaBani bani = (SunderGutkaBani) parent.getItemAtPosition(position);
                final LineBookmarkDatabaseManager dbMgr = new LineBookmarkDatabaseManager(SunderGutkaBaniListActivity.this);
                final String actualBaniSelected = dbMgr.getBaniToOpen(((GurbaniSearchApplication) getApplication()).getLineBookmarkDBSQLHelper().getReadableDatabase(), bani.getId());
                final SunderGutkaBani actualBaniToOpen = SunderGutkaBani.getBani(SunderGutkaBaniListActivity.this, actualBaniSelected == null ? bani.getId() : actualBaniSelected);
                final Intent intent = new Intent(SunderGutkaBaniListActivity.this, SunderGutkaPageViewActivity.class);
                intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), actualBaniToOpen);
                SunderGutkaBaniListActivity.this.startActivity(intent);
            });
        }
        // Every preference change reaches onSharedPreferenceChanged, which acts only on the
        // language key.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Objects.equals tolerates a null key, so a null key is simply ignored.
        if (Objects.equals(key, getResources().getString(R.string.key_settings_shabad_language))) {
            SunderGutkaLineArrayAdapter<SunderGutkaBani> adapter;
            AbsListView targetListView;
            if (mIsSettingReorder) {
                adapter = (SunderGutkaLineArrayAdapter) mBaniOrderListView.getAdapter();
                targetListView = mBaniOrderListView;
            } else {
                adapter = (SunderGutkaLineArrayAdapter) mBaniListView.getAdapter();
                targetListView = mBaniListView;
            }
            adapter.notifyDataSetChanged();
            targetListView.invalidateViews();
        }
    }

    /**
     * When a saved state exists, getBoolean returns a non-null value (false if the key is absent),
     * so that value decides. The intent extras are read only when there is no saved state, and
     * false is the default when neither source has the flag.
     */
    private boolean isSettingReorder(Bundle state) {
        Boolean isSettingReorderInternal = null;
        if (Objects.nonNull(state)) {
            isSettingReorderInternal = state.getBoolean(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue());
        }
        if (isSettingReorderInternal == null) {
            final Bundle b = getIntent().getExtras();
            isSettingReorderInternal = Objects.isNull(b) ? null : b.getBoolean(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue());
            if (isSettingReorderInternal == null) {
                isSettingReorderInternal = false;
            }
        }
        return isSettingReorderInternal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity reopens in the same mode.
        outState.putBoolean(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue(), mIsSettingReorder);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate and sets the same value that onCreate already read from the
        // bundle.
        mIsSettingReorder = savedInstanceState.getBoolean(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue());
        super.onRestoreInstanceState(savedInstanceState);
    }
}
