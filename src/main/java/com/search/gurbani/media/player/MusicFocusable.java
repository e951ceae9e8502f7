package com.search.gurbani.media.player;

/**
 *  This is an interface that will be used by an Activity to ask us to mute (lower volume)
 *    in respect to audio focus changes.
 */
public interface MusicFocusable {
    /** Signal to the object that we have audio focus. */
    public void onGainedAudioFocus();

    /**
     * Signal to the object that we don't have audio focus.
     * @param canDuck If true, audio will be ducked (volume lowered) instead of stopped.
     */
    public void onLostAudioFocus(boolean canDuck);
}
