/*
 * Inflates the player menu's first page, which has two buttons, and forwards each button's click
 * to the hosting activity through the listener interface. The activity decides what to show next.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.search.gurbani.ui.R;

/**
 * The first page of the player's sliding menu: choose the radio channels or the audio files on the
 * device.
 */
public class SlidingPlayDashboardFragment extends Fragment {

	/**
	 * Implemented by the activity that shows the dashboard.
	 */
	public interface OnSlidingPlayDashboardFragmentListener {
		/**
		 * Called when the radio stations button is clicked.
		 */
		void onRadioStationSelected();

		/**
		 * Called when the local audio button is clicked.
		 */
		void onLocalAudioSelected();
	}

	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private OnSlidingPlayDashboardFragmentListener mListener;

	public static SlidingPlayDashboardFragment newInstance() {
		return new SlidingPlayDashboardFragment();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Fails at attach time if the host cannot receive the button events.
		if (!(context instanceof OnSlidingPlayDashboardFragmentListener)) {
			throw new ClassCastException(context + " must implement OnSlidingPlayDashboardFragmentListener");
		}
		mListener = (OnSlidingPlayDashboardFragmentListener) context;
	}

	@Override
	public void onDetach() {
		// Cleared so the click handlers stop reaching an activity that has gone.
		mListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.sliding_play_dashboard, container, false);
		root.findViewById(R.id.radio_stations_button).setOnClickListener(v -> {
			// Checked on each click, since the view can still get clicks after detach.
			if (mListener != null) mListener.onRadioStationSelected();
		});
		root.findViewById(R.id.local_audio_button).setOnClickListener(v -> {
			if (mListener != null) mListener.onLocalAudioSelected();
		});
		return root;
	}
}
