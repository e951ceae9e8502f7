package com.search.gurbani.media.player.events;

import com.search.gurbani.media.player.MusicRetriever;

/**
 * Posted on the EventBus when the state (online/offline ...) of a play-list item changed.
 */
public class OnMusicItemsStateChangedEvent {
	/**
	 * Held as given; later state changes of the item show through the getter.
	 */
	private final MusicRetriever.Item mItem;

	public OnMusicItemsStateChangedEvent(MusicRetriever.Item item) {
		mItem = item;
	}

	public MusicRetriever.Item getItem() {
		return mItem;
	}
}
