/*
 * Lists the radio channels and passes the one the user taps to the hosting activity. All service
 * binding and list updating happen in the base class. This subclass picks the URL_AUDIO_STREAM
 * type that filters the list, the empty-list text and the listener that receives a choice.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.search.gurbani.media.player.MusicRetriever;
import com.search.gurbani.ui.R;

/**
 * The radio channels in the player's sliding menu; a tapped channel is played.
 */
public class SlidingRadioAudioPlayListFragment extends BaseSlidingAudioPlayListFragment {

	/**
	 * Implemented by the activity that shows this list.
	 */
	public interface OnSlidingRadioPlayListFragmentListener {
		/**
		 * Gets the adapter item of the tapped channel.
		 */
		void onPlayRadioChannel(MusicRetriever.Item mediaTrack);
	}

	/**
	 * Valid only between onAttach and onDetach.
	 */
	private OnSlidingRadioPlayListFragmentListener mListener;

	public static SlidingRadioAudioPlayListFragment newInstance() {
		return new SlidingRadioAudioPlayListFragment();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// A host without the interface fails here, before any item can be tapped.
		if (!(context instanceof OnSlidingRadioPlayListFragmentListener)) {
			throw new ClassCastException(context + " must implement OnSlidingRadioPlayListFragmentListener");
		}
		mListener = (OnSlidingRadioPlayListFragmentListener) context;
	}

	@Override
	public void onDetach() {
		// Cleared so the fragment holds no reference to the detached activity.
		mListener = null;
		super.onDetach();
	}

	@Override
	protected MusicRetriever.MusicType getMusicType() {
		// Items of any other type in the service's lists are filtered out by the base class.
		return MusicRetriever.MusicType.URL_AUDIO_STREAM;
	}

	@Override
	protected CharSequence getEmptyText() {
		return getString(R.string.radio_channels_empty);
	}

	@Override
	protected void onItemPicked(MusicRetriever.Item item) {
		// Taps that arrive with no listener are ignored.
		if (mListener != null) {
			mListener.onPlayRadioChannel(item);
		}
	}
}
