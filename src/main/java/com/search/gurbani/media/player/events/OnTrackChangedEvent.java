package com.search.gurbani.media.player.events;

import com.search.gurbani.media.player.MusicRetriever;

import java.util.ArrayList;

/**
 * Posted on the EventBus when the player moves to another track, with the current play-list.
 */
public class OnTrackChangedEvent {
	/**
	 * Both are held by reference. The item is expected to be one of the items in the list.
	 */
	private final MusicRetriever.Item mCurrentItem;
	private final ArrayList<MusicRetriever.Item> mItems;

	public OnTrackChangedEvent(MusicRetriever.Item currentItem, ArrayList<MusicRetriever.Item> items) {
		mCurrentItem = currentItem;
		mItems = items;
	}

	public MusicRetriever.Item getCurrentItem() {
		return mCurrentItem;
	}

	public ArrayList<MusicRetriever.Item> getItems() {
		return mItems;
	}
}
