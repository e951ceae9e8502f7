/*
 * Plays one YouTube video or playlist with a description below it, using an embedded player.
 * newInstance stores either a video ID or a playlist ID in the arguments; the video is loaded once
 * the player is ready, while the playlist goes into the player options. The host activity must
 * implement OnYoutubePlayerInitializedListener, which receives ready, error and state-change
 * events with the latest duration and position. Entering fullscreen hides the system bars,
 * switches to landscape and moves the player view into a separate container, and exiting reverses
 * each step.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.search.gurbani.media.player.YoutubePlayerActivity;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.databinding.YoutubeFragmentLayoutBinding;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YoutubeFragment extends Fragment {
    private OnYoutubePlayerInitializedListener mListener;
    private YouTubePlayer initializedYouTubePlayer;
    public YoutubeFragment() {}
    /**
     * Only one of the two IDs is stored, chosen by isPlayList; onCreateView treats a missing key
     * as null and acts on whichever is present.
     */
    public static YoutubeFragment newInstance(boolean isPlayList, String playId, String description) {
        YoutubeFragment youtubeFragment = new YoutubeFragment();
        Bundle bundle = new Bundle();
        if (!isPlayList) {
            bundle.putString("videoIDKey", playId);
        } else {
            bundle.putString("playListIDKey", playId);
        }
        bundle.putString("descriptionKey", description);
        youtubeFragment.setArguments(bundle);
        return youtubeFragment;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final FragmentActivity activity = requireActivity();
        // Attaching to any other activity fails at once, so mListener is set whenever the fragment
        // is attached.
        if (activity instanceof OnYoutubePlayerInitializedListener) {
            mListener = (OnYoutubePlayerInitializedListener) activity;
        } else {
            throw new RuntimeException("Incorrect Listener Attached");
        }
    }
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        final YoutubeFragmentLayoutBinding binding = YoutubeFragmentLayoutBinding.inflate(inflater, container, false);
        android.view.View rootView = binding.getRoot();
        LinearLayout youtubePlayerViewContainer = binding.youtubePlayerViewContainer;
        TextView youtubeVideoDescriptionView = binding.youtubeVideoDescriptionView;
        YouTubePlayerView youtubePlayerView = binding.youtubePlayerView;
        FrameLayout fullScreenViewContainer = binding.fullScreenViewContainer;
        // Lets the player view follow this fragment's lifecycle.
        getLifecycle().addObserver(youtubePlayerView);
        Bundle arguments = requireArguments();
        youtubeVideoDescriptionView.setText(arguments.getString("descriptionKey", ""));
        final AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {

            // One object per player listener; duration and position callbacks write into it, and
            // the same instance goes to each state change, so the host sees the latest values.
            private final YoutubeMetadata youtubeMetadata = new YoutubeMetadata();
            @Override
            public void onReady(@NonNull final YouTubePlayer youTubePlayer) {
                youTubePlayer.toggleFullscreen();
                Bundle arguments = requireArguments();
                String videoId = arguments.getString("videoIDKey");
                if (videoId != null) {
                    // The library helper uses the lifecycle to decide whether to load or only cue
                    // the video, starting at 0 s.
                    YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), videoId, 0f);
                }
                // Also runs in the playlist case, where no video ID was stored.
                youTubePlayer.play();
                // Kept so setMenuVisibility can pause playback later.
                initializedYouTubePlayer = youTubePlayer;
                if (mListener != null) {
                    mListener.onReady(youTubePlayer);
                }
            }

            @Override
            public void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                if (mListener != null) {
                    mListener.onError(youTubePlayer, error);
                }
                // The error value is formatted into the localised error string and shown as a long
                // toast.
                String errorMessage = String.format(getString(R.string.error_player), error);
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState state) {
                if (mListener != null) {
                    mListener.onStateChange(youTubePlayer, state, youtubeMetadata);
                }
            }

            @Override
            public void onVideoDuration(@NotNull YouTubePlayer youTubePlayer, float duration) {
                youtubeMetadata.videoDuration = duration;
            }

            @Override
            public void onCurrentSecond(@NotNull YouTubePlayer youTubePlayer, float second) {
                youtubeMetadata.currentSeconds = second;
            }
        };
        // Player controls and the fullscreen button are shown; rel is 0 and modest branding is
        // off.
        IFramePlayerOptions.Builder iFramePlayerOptionsBuilder = new IFramePlayerOptions.Builder()
                .controls(1)
                .rel(0)
                .fullscreen(1)
                .modestBranding(0);
        final String playListID = arguments.getString("playListIDKey");
        // A playlist is passed through the player options rather than loaded in onReady.
        if (playListID != null) {
            iFramePlayerOptionsBuilder.listType("playlist")
                    .list(playListID);
        }
        youtubePlayerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(@NotNull android.view.View fullscreenView, @NotNull Function0<Unit> exitFullscreen) {
                android.view.View decorView = requireActivity().getWindow().getDecorView();
                hideSystemUi(decorView);
                requireActivity().setRequestedOrientation(
                        YoutubePlayerActivity.LANDSCAPE_ORIENTATION
                );
                youtubePlayerViewContainer.setVisibility(View.GONE);
                fullScreenViewContainer.setVisibility(View.VISIBLE);
                // The library supplies the fullscreen view; the inline container is hidden while
                // it is shown.
                fullScreenViewContainer.addView(fullscreenView);
            }

            @Override
            public void onExitFullscreen() {
                android.view.View decorView = requireActivity().getWindow().getDecorView();
                showSystemUi(decorView);
                requireActivity().setRequestedOrientation(
                        YoutubePlayerActivity.PORTRAIT_ORIENTATION
                );
                youtubePlayerViewContainer.setVisibility(View.VISIBLE);
                fullScreenViewContainer.setVisibility(View.GONE);
                // Clearing the container lets the next fullscreen entry add the view again, since
                // a view can have only one parent.
                fullScreenViewContainer.removeAllViews();
            }
        });
        // Automatic setup is off because the player must start with the custom options built
        // above.
        youtubePlayerView.setEnableAutomaticInitialization(false);
        youtubePlayerView.initialize(listener, true, iFramePlayerOptionsBuilder.build());
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Pauses when the fragment's menu is hidden; before the player is ready there is nothing
        // to pause.
        if (!menuVisible && initializedYouTubePlayer != null) {
            initializedYouTubePlayer.pause();
        }
    }

    private void hideSystemUi(@NonNull android.view.View view) {
        // Hides the status and navigation bars; sticky immersive mode lets a swipe show them
        // briefly.
        view.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    private void showSystemUi(@NonNull android.view.View view) {
        // Leaving only LAYOUT_STABLE clears the hide and fullscreen flags, so both bars come back.
        view.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    @SuppressWarnings("unused")
    public interface OnYoutubePlayerInitializedListener {
        default void onReady(@NonNull YouTubePlayer youTubePlayer) {}
        default void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError error) {}
        default void onStateChange(@NotNull YouTubePlayer youTubePlayer,  @NotNull PlayerConstants.PlayerState state, @NonNull YoutubeMetadata youtubeMetadata) {}
    }
    /**
     * Read-only view of the player's progress; both values are 0 until the player reports them.
     */
    public static class YoutubeMetadata {
        private float videoDuration;
        private float currentSeconds;

        public YoutubeMetadata() {
            videoDuration = 0f;
        }
        public float getVideoDuration() {
            return videoDuration;
        }
        public float getCurrentSeconds() {
            return currentSeconds;
        }
    }
}
