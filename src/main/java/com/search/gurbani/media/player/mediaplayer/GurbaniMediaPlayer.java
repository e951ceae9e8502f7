package com.search.gurbani.media.player.mediaplayer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.media3.common.AudioAttributes;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;

import java.io.IOException;

/**
 * Adapter for AudioPlayer class with
 * android.media.MediaPlayer-like method signatures.
 */
public class GurbaniMediaPlayer extends AudioPlayer {

    /**
     * Only the context is passed to AudioPlayer; media is set later through setDataSource.
     */
    public GurbaniMediaPlayer(@NonNull Context context) {
        super(context);
    }

    /**
     * Wrapper method according to the GurbaniMediaPlayer class method
     * signature
     * @param context Context from caller
     * @param uri Media URI to setup dataSource
     */
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        //Example android.media.MediaPlayer.setDataSource(String path) can throw any of this exceptions
        super.setMedia(uri);
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
    }

    /**
     * Wrapper method according to the GurbaniMediaPlayer class method signature
     * @param context Context from caller
     * @param manage Wake level to manage storing in super class via #setWakeLevel()
     */
    public void setWakeMode(Context context, int manage) {
        // The context is ignored; only the wake level is handed to the parent player.
        super.setWakeLevel(manage);
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    /**
     * The int position is widened to long for the parent seekTo, so the full millisecond range of
     * an int is accepted.
     */
    public void seekTo(int seekTo) throws IllegalStateException {
        super.seekTo(seekTo);
    }

    @Override
    public long getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return super.getDuration();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void setAudioAttributes(@NonNull AudioAttributes audioAttributes) {
        super.setAudioAttributes(audioAttributes);
    }

    /**
     * Wrapper method according to the GurbaniMediaPlayer class method signature
     * @param left Left stream volume
     * @param right Right stream volume
     */
    public void setVolume(float left, float right) {
        // The player has a single volume, so the two channels are averaged and balance is lost:
        // left 1.0 and right 0.5 give 0.75.
        super.setVolume((left+right)/2);
    }

    @Override
    public int getAudioSessionId() {
        return super.getAudioSessionId();
    }

    /**
     * Set listener additionaly to the real AudioPlayer object
     * @param l Buffer update listener
     */
    public void setOnBufferingUpdateListener(OnBufferUpdateListener l) {
        super.setOnBufferUpdateListener(l);
    }

    /**
     * Left empty because setDataSource already hands the URI to the player through setMedia, so
     * MediaPlayer-style callers can keep calling this without any effect.
     */
    public void prepareAsync() throws IllegalStateException {
        //Do nothing
    }

    /**
     * Wrapper method according to the GurbaniMediaPlayer class method signature
     * @param path Parameter with url/path to media file
     */
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        //Example android.media.MediaPlayer.setDataSource(String path) can throw any of this exceptions
        setMedia(Uri.parse(path));
    }

}
