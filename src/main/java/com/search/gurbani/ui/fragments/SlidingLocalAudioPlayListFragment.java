/*
 * Shows the audio files stored on the device and hands the one the user taps to the hosting
 * activity. The base class handles binding to the player service, loading the list and refreshing
 * it. This subclass supplies the LOCAL_CONTENT type that filters the list, the empty-list text and
 * where a picked item goes.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.search.gurbani.media.player.MusicRetriever;
import com.search.gurbani.ui.R;

/**
 * The audio files on the device in the player's sliding menu; a tapped file is played.
 */
public class SlidingLocalAudioPlayListFragment extends BaseSlidingAudioPlayListFragment {

	/**
	 * Implemented by the activity that shows this list.
	 */
	public interface OnSlidingLocalAudioPlayListFragmentListener {
		/**
		 * Receives the tapped item as the adapter holds it.
		 */
		void onPlayLocalAudioItem(MusicRetriever.Item mediaTrack);
	}

	/**
	 * Held only between onAttach and onDetach; null at other times.
	 */
	private OnSlidingLocalAudioPlayListFragmentListener mListener;

	public static SlidingLocalAudioPlayListFragment newInstance() {
		return new SlidingLocalAudioPlayListFragment();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Checked before the cast, so a host without the interface fails at attach time with a
		// clear message, not at the first tap.
		if (!(context instanceof OnSlidingLocalAudioPlayListFragmentListener)) {
			throw new ClassCastException(context + " must implement OnSlidingLocalAudioPlayListFragmentListener");
		}
		mListener = (OnSlidingLocalAudioPlayListFragmentListener) context;
	}

	@Override
	public void onDetach() {
		// Cleared so the detached fragment keeps no reference to the old activity.
		mListener = null;
		super.onDetach();
	}

	@Override
	protected MusicRetriever.MusicType getMusicType() {
		// The base class keeps only items of this type from the service's lists and ignores events
		// posted for other types.
		return MusicRetriever.MusicType.LOCAL_CONTENT;
	}

	@Override
	protected CharSequence getEmptyText() {
		return getString(R.string.local_audio_empty);
	}

	@Override
	protected void onItemPicked(MusicRetriever.Item item) {
		// A tap arriving after detach is dropped.
		if (mListener != null) {
			mListener.onPlayLocalAudioItem(item);
		}
	}
}
