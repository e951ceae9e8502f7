package com.search.gurbani.media.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.YoutubeFragment;

public class YoutubePlayerActivity extends AppCompatActivity implements YoutubeFragment.OnYoutubePlayerInitializedListener{
    /* These are for intent sent from the caller. */
    public static String INTENT_DATA_CONTENT_TYPE_KEY = "IntentDataContentType";
    public static String INTENT_DATA_VIDEO_ID_KEY = "IntentDataVideoId";
    public static String INTENT_DATA_PLAYLIST_ID_KEY = "IntentDataPlaylistId";
    public static String INTENT_DATA_DESCRIPTION_KEY = "IntentDataDescription";

    /**
     * These values must match what GurbaniYouTubeActivity puts under INTENT_DATA_CONTENT_TYPE_KEY.
     */
    public static int VIDEO = 0;
    public static int PLAYLIST = 1;

    public static final int PORTRAIT_ORIENTATION = 7;
    public static final int LANDSCAPE_ORIENTATION =  6;

    /**
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_activity_layout);

        String videoOrPlaylistId = null;
        int contentType = -1;
        String description = null;

        Intent intent = getIntent();

        /* Handle the different intent types and extract relevant data */
        if (intent != null) {
            description = intent.getStringExtra(INTENT_DATA_DESCRIPTION_KEY);

            // A missing content type is read as -1, which matches neither VIDEO nor PLAYLIST.
            contentType = intent.getIntExtra(INTENT_DATA_CONTENT_TYPE_KEY, -1);
            if (contentType == VIDEO) {
                videoOrPlaylistId = intent.getStringExtra(INTENT_DATA_VIDEO_ID_KEY);
            } else if (contentType == PLAYLIST) {
                videoOrPlaylistId = intent.getStringExtra(INTENT_DATA_PLAYLIST_ID_KEY);
            } else {
                // finish() does not return early, so the fragment below is still created, here
                // with a null id.
                finish();
            }
        } else {
            /* Invalid call. */
            finish();
        }

        // Only add the fragment on a fresh start; on restore it already exists.
        if (savedInstanceState == null) {
            // Any type other than PLAYLIST, including -1, creates the fragment in single-video
            // mode.
            YoutubeFragment fragment = YoutubeFragment.newInstance(PLAYLIST == contentType,
                    videoOrPlaylistId, description);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
