package com.search.gurbani.media.player.events;

import com.search.gurbani.media.player.MusicRetriever;

import java.util.ArrayList;

/**
 * Posted on the EventBus when the music retriever has (re)loaded its play-list.
 */
public class OnMusicItemsPreparedEvent {
	/**
	 * Held as given; later changes to the list show through the getter.
	 */
	private final ArrayList<MusicRetriever.Item> mItems;

	public OnMusicItemsPreparedEvent(ArrayList<MusicRetriever.Item> items) {
		mItems = items;
	}

	public ArrayList<MusicRetriever.Item> getItems() {
		return mItems;
	}
}
