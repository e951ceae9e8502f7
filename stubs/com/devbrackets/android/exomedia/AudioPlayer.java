// Stand-in for ExoMedia's com.devbrackets.android.exomedia.AudioPlayer (library not served): only the
// members the app calls, handing the work on to the served media3 ExoPlayer. Like ExoMedia, setting a
// media item prepares it at once; listeners hear of ready (prepared), ended (completion), errors and
// the buffered percentage.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class AudioPlayer {
    private static final long BUFFER_REPEAT_MS = 1000;

    private final Context context;
    private final Handler handler;
    private ExoPlayer player;
    private boolean prepared = false;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferUpdateListener onBufferUpdateListener;

    private final Runnable bufferRepeater = new Runnable() {
        @Override
        public void run() {
            if (player != null && onBufferUpdateListener != null) {
                onBufferUpdateListener.onBufferingUpdate(player.getBufferedPercentage());
            }
            handler.postDelayed(this, BUFFER_REPEAT_MS);
        }
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !prepared) {
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared();
            } else if (state == Player.STATE_ENDED) {
                handler.removeCallbacks(bufferRepeater);
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            handler.removeCallbacks(bufferRepeater);
            if (onErrorListener != null) onErrorListener.onError(error);
        }
    };

    public AudioPlayer(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.player = new ExoPlayer.Builder(this.context).setLooper(looper).build();
        this.player.addListener(playerListener);
    }

    private ExoPlayer player() {
        if (player == null) {
            throw new IllegalStateException("The player has been released");
        }
        return player;
    }

    /** Sets the media to play and starts preparing it; null clears it. */
    public void setMedia(@Nullable Uri uri) {
        ExoPlayer p = player();
        prepared = false;
        p.stop();
        p.clearMediaItems();
        if (uri != null) {
            p.setMediaItem(MediaItem.fromUri(uri));
            p.prepare();
            handler.removeCallbacks(bufferRepeater);
            handler.post(bufferRepeater);
        }
    }

    public void start() {
        player().setPlayWhenReady(true);
    }

    public void pause() {
        player().setPlayWhenReady(false);
    }

    public void stop() {
        handler.removeCallbacks(bufferRepeater);
        player().stop();
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED;
    }

    public void seekTo(long milliseconds) {
        player().seekTo(milliseconds);
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        if (player == null) return 0;
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    /** Stops playback and drops the media, keeping the player for new media. */
    public void reset() {
        if (player == null) return;
        handler.removeCallbacks(bufferRepeater);
        prepared = false;
        player.stop();
        player.clearMediaItems();
    }

    public void release() {
        handler.removeCallbacks(bufferRepeater);
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    public void setAudioAttributes(@NonNull AudioAttributes audioAttributes) {
        player().setAudioAttributes(audioAttributes, false);
    }

    /** @param volume 0 (silent) to 1 (full) */
    public void setVolume(float volume) {
        player().setVolume(volume);
    }

    /** Keeps the device awake while playing when a wake level is given (0 turns it off). */
    public void setWakeLevel(int levelAndFlags) {
        // Any non-zero level only turns on ExoPlayer's local wake mode; ExoMedia instead takes a
        // wake lock with the given level and flags.
        player().setWakeMode(levelAndFlags == 0 ? C.WAKE_MODE_NONE : C.WAKE_MODE_LOCAL);
    }

    public int getAudioSessionId() {
        return player == null ? C.AUDIO_SESSION_ID_UNSET : player.getAudioSessionId();
    }

    public void setOnPreparedListener(@Nullable OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(@Nullable OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferUpdateListener(@Nullable OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }
}
