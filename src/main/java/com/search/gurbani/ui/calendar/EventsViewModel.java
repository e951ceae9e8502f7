/*
 * Holds the event instances from now to seven days ahead in LiveData for the dashboard. They load
 * once at construction and again on any change under the calendar content URI. Each load runs on
 * one background thread and posts its result. onCleared stops observing and shuts the executor
 * down.
 */
package com.search.gurbani.ui.calendar;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.calendar.Calendar;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upcoming events (the next week) for the dashboard; reloaded whenever the calendar changes.
 */
public class EventsViewModel extends AndroidViewModel {
    /**
     * Length of the window after now; seven days of millis.
     */
    static final long UPCOMING_MILLIS = 7 * DateUtils.DAY_IN_MILLIS;

    private final MutableLiveData<List<Event>> mEvents = new MutableLiveData<>();
    /**
     * A single thread runs loads one at a time in queue order, so the last queued load posts last.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks arrive on the main looper; load only queues work, so the main thread does not
     * query the provider.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    };

    public EventsViewModel(@NonNull Application application) {
        super(application);
        application.getContentResolver().registerContentObserver(Calendar.CONTENT_URI, true, mObserver);
        load();
    }

    public LiveData<List<Event>> getEventsLiveData() {
        return mEvents;
    }

    private void load() {
        mExecutor.execute(() -> {
            long now = System.currentTimeMillis();
            // postValue is needed because this runs on the executor thread, not the main thread.
            mEvents.postValue(EventLoader.loadEvents(getApplication().getContentResolver(), now,
                    now + UPCOMING_MILLIS));
        });
    }

    @Override
    protected void onCleared() {
        getApplication().getContentResolver().unregisterContentObserver(mObserver);
        mExecutor.shutdown();
    }
}
