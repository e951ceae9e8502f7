package com.search.gurbani.cache;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Holds one object across configuration changes, since a retained fragment is not recreated with
 * its activity.
 */
public class RetainFragment extends Fragment {

    // data object to manage
    private Object mObject;

    // this method is only called once for this fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
