package com.search.gurbani.media.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.adaptors.YouTubeVideoPlayListAdapter;
import com.search.gurbani.ui.BaseAppCompatActivity;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.PlayListVideosListFragment;
import com.search.gurbani.ui.fragments.PlaylistListingFragment;

public class GurbaniYouTubeActivity extends BaseAppCompatActivity implements PlayListVideosListFragment.OnVideoSelectedListener,
PlaylistListingFragment.OnPlaylistSelectedListener {
    // Our fragment manager for interacting with fragments.
    private FragmentManager mFragmentManager;

    /**
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to supply R.id.main_frame, which both fragment transactions use.
        setContentView(R.layout.simple_frame_layout);

        // Get our FragmentManager instance.
        mFragmentManager = getSupportFragmentManager();

        // Only add the base fragment on a fresh start; on restore it already exists.
        if (null == savedInstanceState) {
            // Adding again on restore would stack a second listing fragment on top of the one the
            // FragmentManager restored.
            addFragment();
        }

        // Runs after the fragment is added, so base-class setup sees the initial fragment
        // transaction already committed.
        onAfterCreate(savedInstanceState);
    }

    /**
     * Adds the base playlist listing fragment.
     */
    private void addFragment() {
        PlaylistListingFragment fragment = PlaylistListingFragment.newInstance("hhbrriGGuuntaaS");
        mFragmentManager.beginTransaction()
                .add(R.id.main_frame, fragment)
                .commit();
    }

    /**
     * Masks the concrete business logic related to replacing an existing fragment by doing the
     *      FragmentTransaction.
     *
     * @param fragment The fragment to replace.
     */
    private void replaceFragment(Fragment fragment) {
        // Added to the back stack so Back returns from a playlist's videos to the listing.
        mFragmentManager.beginTransaction()
                .replace(R.id.main_frame, fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                .commit();
    }

    /**
     * @param video The video object that this view represents.
     */
    @Override
    public void onListItemSelected(YouTubeVideoPlayListAdapter.YouTubeVideo video) {
        // The content type tells YoutubePlayerActivity which id key to read; a video selection
        // sets only the video id.
        Intent intent = new Intent(getApplicationContext(), YoutubePlayerActivity.class);
        intent.putExtra(YoutubePlayerActivity.INTENT_DATA_CONTENT_TYPE_KEY, YoutubePlayerActivity.VIDEO);
        intent.putExtra(YoutubePlayerActivity.INTENT_DATA_VIDEO_ID_KEY, video.videoId);
        intent.putExtra(YoutubePlayerActivity.INTENT_DATA_DESCRIPTION_KEY, video.description);
        startActivity(intent);
    }

    /**
     * Used for playlists only.
     *
     * @param title The title of the playlist.
     * @param id The playlist ID.
     */
    @Override
    public void onListItemSelected(String title, String id) {
        // The last two arguments are passed as null for a plain playlist open.
        replaceFragment(PlayListVideosListFragment.newInstance(title, id, null, null));
    }

    /**
     * Used for playing the playlist.
     *
     * @param title The title of the playlist.
     * @param id The id of the playlist.
     * @param description The description of the playlist.
     */
    @Override
    public void onPlayPlaylist(String title, String id, String description) {
        Intent intent = new Intent(getApplicationContext(), YoutubePlayerActivity.class);
        // PLAYLIST makes the player read INTENT_DATA_PLAYLIST_ID_KEY and ignore the video id key.
        intent.putExtra(YoutubePlayerActivity.INTENT_DATA_CONTENT_TYPE_KEY, YoutubePlayerActivity.PLAYLIST);
        intent.putExtra(YoutubePlayerActivity.INTENT_DATA_PLAYLIST_ID_KEY, id);
        intent.putExtra(YoutubePlayerActivity.INTENT_DATA_DESCRIPTION_KEY, description);
        startActivity(intent);
    }
}
