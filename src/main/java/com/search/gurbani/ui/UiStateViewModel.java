/*
 * Keeps a MutableLiveData of SearchMeta.SerializableJSON in an AndroidViewModel, so the value
 * outlives configuration changes and is shared by every holder of the same ViewModel instance.
 */
package com.search.gurbani.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.SearchMeta;

public class UiStateViewModel extends AndroidViewModel {
    private MutableLiveData<SearchMeta.SerializableJSON> liveData;

    public UiStateViewModel(Application application) {
        super(application);
        liveData = new MutableLiveData<>();
    }

    MutableLiveData<SearchMeta.SerializableJSON> getLiveData() {
        return liveData;
    }
}
