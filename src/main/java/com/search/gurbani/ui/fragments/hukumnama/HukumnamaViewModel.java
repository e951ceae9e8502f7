/*
 * Owns one HukumnamaLiveData per ViewModel instance, so the fetch its constructor starts runs once
 * per instance rather than on every view rebuild.
 */
package com.search.gurbani.ui.fragments.hukumnama;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class HukumnamaViewModel extends AndroidViewModel {
    private HukumnamaLiveData liveData;

    public HukumnamaViewModel(@NonNull Application application) {
        super(application);
        liveData = new HukumnamaLiveData();
    }

    public HukumnamaLiveData getHukumnamaLiveData() {
        return liveData;
    }
}
