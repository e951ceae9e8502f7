package com.search.gurbani.media.player;

import android.content.Context;
import android.media.AudioManager;

import androidx.core.util.Supplier;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

/**
 * Convenience class to deal with audio focus. This class deals with everything related to audio
 * focus: it can request and abandon focus, and will intercept focus change events and deliver them
 * to a MusicFocusable interface.
 *
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final MusicFocusable focusable;
    /**
     * Builds a new focus request on every call; abandon therefore gets an instance other than the
     * one passed to request, and both share only this listener and the attributes.
     */
    private final Supplier<AudioFocusRequestCompat> audioFocusRequestFunc;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        audioFocusRequestFunc = () ->
                new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(AudioFocusHelper.this)
                        .setAudioAttributes(new AudioAttributesCompat.Builder()
                                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                                .build())
                        .build();

        // A null focusable is allowed; focus changes are then ignored.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    /**
     * Requests audio focus.
     * @return true if focus was granted, false otherwise
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequestFunc.get());
    }

    /**
     * Abandons audio focus. Call this when the use of audio ends.
     */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequestFunc.get());
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our
     * MusicFocusable appropriately to relay the message.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusable == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            // Transient gains are handled like a full gain.
            case AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                focusable.onGainedAudioFocus();
                break;
            // Transient and permanent loss are both reported as loss that cannot duck; only
            // CAN_DUCK passes true.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                focusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusable.onLostAudioFocus(true);
                break;
        }
    }
}
