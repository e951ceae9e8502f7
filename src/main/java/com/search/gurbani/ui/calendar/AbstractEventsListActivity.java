/*
 * Keeps a list screen in step with the calendar provider: onResume registers a content observer
 * and queries at once, each change notification queries again, and onPause unregisters and
 * cancels. Queries run through an AsyncQueryHandler, always with token 0, so each new query first
 * cancels the last one. The subclass supplies the query parts and builds its adapter from the
 * cursor in onQueryComplete, through setListAdapter and setOnItemClickListener.
 */
package com.search.gurbani.ui.calendar;

import android.content.AsyncQueryHandler;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.ui.BaseAppCompatActivity;
import com.search.gurbani.ui.R;

/**
 * A screen listing calendar rows: the subclass names the URI, projection, selection and order;
 * the query runs in the background when the screen resumes and whenever the calendar changes,
 * and its cursor is handed to {@link #onQueryComplete}.
 */
public abstract class AbstractEventsListActivity extends BaseAppCompatActivity {
    private ListView mListView;
    private QueryHandler mQueryHandler;
    /**
     * The handler on the main looper makes onChange, and so the new query, run on the UI thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            startQuery();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);
        mListView = findViewById(R.id.events_list);
        mQueryHandler = new QueryHandler();
        onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With notifyForDescendants true, a change to any URI under the calendar content URI also
        // triggers a requery.
        getContentResolver().registerContentObserver(Calendar.CONTENT_URI, true, mObserver);
        startQuery();
    }

    @Override
    protected void onPause() {
        getContentResolver().unregisterContentObserver(mObserver);
        // A query still waiting to start is dropped here.
        mQueryHandler.cancelOperation(0);
        super.onPause();
    }

    private void startQuery() {
        // Cancelling first keeps a burst of change notifications from piling up queries under
        // token 0.
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, getUri(), getProjection(), getSelection(),
                getSelectionArg(), getOrderBy());
    }

    protected void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /** Instances by start, longer ones first, then by title. */
    protected String constructOrderByString() {
        // Example: two instances that start together are ordered with the later end first, and
        // instances with equal times are ordered by title.
        return "begin ASC, end DESC, title ASC";
    }

    /** Receives the cursor of the query; it is closed once this returns. */
    protected abstract void onQueryComplete(int token, Object cookie, Cursor c);

    protected abstract Uri getUri();

    protected abstract String getSelection();

    protected abstract String[] getProjection();

    protected abstract String getOrderBy();

    protected abstract String[] getSelectionArg();

    private class QueryHandler extends AsyncQueryHandler {
        QueryHandler() {
            super(getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor is ignored, so the list keeps its previous contents.
            if (cursor == null) {
                return;
            }
            // The cursor is closed in every case, even if the subclass throws, so subclasses must
            // copy out what they keep instead of holding on to the cursor.
            try {
                if (!isFinishing()) {
                    AbstractEventsListActivity.this.onQueryComplete(token, cookie, cursor);
                }
            } finally {
                cursor.close();
            }
        }
    }
}
