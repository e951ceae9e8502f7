/*
 * Reports YouTube player state back to the activity that started this one through the activity
 * result. Each state maps to a fixed result code: 1 ended, 2 error, 3 buffering, 4 cued, 5
 * playing, 6 paused, 7 unstarted. Paused and ended attach the duration and position in an Intent,
 * and playing attaches only the duration. mResultCode mirrors the last code set, so onPause can
 * tell whether any result was reported.
 */
package com.search.gurbani.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.search.gurbani.media.player.YoutubePlayerActivity;
import com.search.gurbani.ui.fragments.YoutubeFragment;

public class YoutubePromotionalActivity extends YoutubePlayerActivity {
    private int mResultCode = 0;
    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState, @NonNull YoutubeFragment.YoutubeMetadata metadata) {
        // States with no case here leave the previous result in place.
        switch (playerState) {
            case BUFFERING:
                mResultCode = 3;
                setResult(3);
                break;
            case PAUSED:
                // The duration is scaled by 60 * 1000 and the position by 1000, so a duration of
                // 2.5 gives 150000 and a position of 12.5 gives 12500. Both are cast to long after
                // multiplying, which drops any fraction.
                long videoDuration = (long) (metadata.getVideoDuration() * 60 * 1000);
                long position = (long) (metadata.getCurrentSeconds() * 1000);
                Intent data = new Intent();
                data.putExtra("duration", videoDuration);
                data.putExtra("current_position", position);
                mResultCode = 6;
                setResult(6, data);
                break;
            case ENDED:
                videoDuration = (long) (metadata.getVideoDuration() * 60 * 1000);
                position = (long) (metadata.getCurrentSeconds() * 1000);
                data = new Intent();
                data.putExtra("duration", videoDuration);
                data.putExtra("current_position", position);
                mResultCode = 1;
                setResult(1, data);
                break;
            case PLAYING:
                videoDuration = (long) (metadata.getVideoDuration() * 60 * 1000);
                data = new Intent();
                data.putExtra("duration", videoDuration);
                mResultCode = 5;
                setResult(5, data);
                break;
            case VIDEO_CUED:
                mResultCode = 4;
                setResult(4);
                break;
            case UNSTARTED:
                data = new Intent();
                mResultCode = 7;
                setResult(7, data);
        }
    }

    @Override
    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {
        Intent data = new Intent();
        mResultCode = 2;
        setResult(2, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the result to 0 only when no state or error callback has run yet; otherwise the
        // last reported code is kept.
        if(mResultCode == 0) {
            setResult(0);
        }
    }
}
