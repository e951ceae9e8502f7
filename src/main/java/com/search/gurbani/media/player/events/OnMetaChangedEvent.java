package com.search.gurbani.media.player.events;

import java.util.Map;

/**
 * Posted on the EventBus when the metadata of the playing stream changed. The keys are
 * MediaMetadataRetriever metadata keys.
 */
public class OnMetaChangedEvent {
	/**
	 * Held as given, not copied; later changes to the map show through the getter.
	 */
	private final Map<Integer, String> mMetaData;

	public OnMetaChangedEvent(Map<Integer, String> metaData) {
		mMetaData = metaData;
	}

	public Map<Integer, String> getMetaData() {
		return mMetaData;
	}
}
