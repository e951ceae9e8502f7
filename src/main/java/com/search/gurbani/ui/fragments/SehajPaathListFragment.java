/*
 * Lists Sehaj Paath records with their last entries, as returned by the Room DAO, and offers menu
 * actions to start a new one or filter the list. The adaptor starts empty and is replaced with a
 * fresh SehajPaathAdaptor on each LiveData emission, passing the listener along so rows can report
 * clicks and trend requests. Starting a new paath needs a subscription or the free Sehaj Paath
 * feature; without either, the subscription purchase screen opens.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.LiveData;

import com.search.gurbani.adaptors.SehajPaathAdaptor;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.license.api.Feature;
import com.search.gurbani.ui.BuySubscriptionActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SehajPaathListFragment extends ListFragment {

    public interface OnSehajPaathVisitedListener {
        void onClick(SehajPaathWithLastEntry sehajPaathWithLastEntry);
        void onShowTrend(SehajPaathWithLastEntry sehajPaathWithLastEntry);
    }

    /**
     * Passed into each adaptor; taken from the host activity in onAttach unless it was set
     * explicitly first.
     */
    private OnSehajPaathVisitedListener sehajPaathVisitedListener;

    public SehajPaathListFragment() {
        // Required empty public constructor
    }

    public static SehajPaathListFragment newInstance() {
        return new SehajPaathListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            if (sehajPaathVisitedListener == null) {
                setFragmentListener((OnSehajPaathVisitedListener) context);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    "OnSehajPaathCreatedListener or an Explicit Listener needs to be supplied");
        }

    }

    @Override
    public void onDetach() {
        // A listener taken from the host activity is dropped so the next host supplies its own.
        if (sehajPaathVisitedListener == getActivity()) {
            sehajPaathVisitedListener = null;
        }
        super.onDetach();
    }

    public void setFragmentListener(OnSehajPaathVisitedListener listener) {
        this.sehajPaathVisitedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Enables this fragment's options menu, and retains the instance so the fragment object
        // and its listener persist across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty adaptor is set first, so the list has an adapter before the first database
        // result arrives.
        SehajPaathAdaptor adaptor = new SehajPaathAdaptor(requireContext(), sehajPaathVisitedListener, new ArrayList<>());
        setListAdapter(adaptor);

        SehajPaathListFragment self = this;
        SehajPaathDatabase db = SehajPaathDatabase.getInstance(requireContext());
        LiveData<List<SehajPaathWithLastEntry>> entry = db.getSehajPaathDao().getAllSehajPaathsWithLastEntry();
        // Observing with the view lifecycle owner stops updates when the view is destroyed;
        // because the instance is retained, this method runs again with the new view and observes
        // afresh.
        entry.observe(getViewLifecycleOwner(),
                list -> {
                    // Each emission installs a new adaptor built from the emitted list, and
                    // invalidateViews redraws the visible rows.
                    self.setListAdapter(new SehajPaathAdaptor(self.requireContext(), self.sehajPaathVisitedListener, list));
                    self.getListView().invalidateViews();
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.sehaj_paath_list_layout, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sehaj_paath_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true from the superclass means the item is already handled, so the method returns true
        // without checking the item.
        if (!super.onOptionsItemSelected(item)) {
            int id = item.getItemId();

            if (id == R.id.new_paath) {
                final Activity activity = requireActivity();
                // Either an active subscription or a free grant for the SEHAJ_PAATH feature
                // unlocks creation.
                if (((GurbaniSearchApplication) activity.getApplication()).hasSubscription() ||
                        GurbaniSearchApplication.hasFreeSubscription(Feature.SEHAJ_PAATH)) {

                    final DialogFragment sehajPaathDialogFragment =
                            SehajPaathDialogFragment.newInstance();
                    // The dialog is shown through the child fragment manager with a back-stack
                    // entry, so Back pops it like any other transaction.
                    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                    transaction.addToBackStack(null);
                    sehajPaathDialogFragment.show(transaction, null);
                } else {
                    // We need a valid License here, so we launch Buy Subscription Activity
                    Intent buySubscriptionIntent = new Intent(activity, BuySubscriptionActivity.class);
                    activity.startActivity(buySubscriptionIntent);
                }
                return true;
            } else if (id == R.id.show_in_progress) {
                ((SehajPaathAdaptor) getListView().getAdapter()).showInProgress();
            } else if (id == R.id.show_completed) {
                ((SehajPaathAdaptor) getListView().getAdapter()).showCompleted();
            } else if (id == R.id.clear_filter) {
                ((SehajPaathAdaptor) getListView().getAdapter()).clearFilter();
            }

        } else {
            return true;
        }

        // The filter items run their adaptor calls and then reach this false, as do unrecognised
        // items.
        return false;
    }
}
