// Written by hand as Android's Gradle plugin would generate it from res/layout/youtube_fragment_layout.xml
// (the viewbinding library is not on the class path, so it does not implement androidx.viewbinding.ViewBinding).
package com.search.gurbani.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.search.gurbani.ui.R;

/**
 * Holds the views of youtube_fragment_layout by id. The root view must be a FrameLayout.
 */
public final class YoutubeFragmentLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fullScreenViewContainer;

  @NonNull
  public final YouTubePlayerView youtubePlayerView;

  @NonNull
  public final LinearLayout youtubePlayerViewContainer;

  @NonNull
  public final TextView youtubeVideoDescriptionView;

  private YoutubeFragmentLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fullScreenViewContainer, @NonNull YouTubePlayerView youtubePlayerView,
      @NonNull LinearLayout youtubePlayerViewContainer,
      @NonNull TextView youtubeVideoDescriptionView) {
    this.rootView = rootView;
    this.fullScreenViewContainer = fullScreenViewContainer;
    this.youtubePlayerView = youtubePlayerView;
    this.youtubePlayerViewContainer = youtubePlayerViewContainer;
    this.youtubeVideoDescriptionView = youtubeVideoDescriptionView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YoutubeFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YoutubeFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is this layout's root; passing parent still gives the root
    // its layout params.
    View root = inflater.inflate(R.layout.youtube_fragment_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YoutubeFragmentLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is assigned before its lookup so that a break carries the missing view's id out of
    // the block.
    missingId: {
      // findViewById also checks the root itself, so the root may carry this id.
      id = R.id.full_screen_view_container;
      FrameLayout fullScreenViewContainer = rootView.findViewById(id);
      if (fullScreenViewContainer == null) {
        break missingId;
      }

      id = R.id.youtube_player_view;
      YouTubePlayerView youtubePlayerView = rootView.findViewById(id);
      if (youtubePlayerView == null) {
        break missingId;
      }

      id = R.id.youtube_player_view_container;
      LinearLayout youtubePlayerViewContainer = rootView.findViewById(id);
      if (youtubePlayerViewContainer == null) {
        break missingId;
      }

      id = R.id.youtube_video_description_view;
      TextView youtubeVideoDescriptionView = rootView.findViewById(id);
      if (youtubeVideoDescriptionView == null) {
        break missingId;
      }

      // Runs only when all four views were found. The root cast throws ClassCastException unless
      // the root is a FrameLayout.
      return new YoutubeFragmentLayoutBinding((FrameLayout) rootView, fullScreenViewContainer,
          youtubePlayerView, youtubePlayerViewContainer, youtubeVideoDescriptionView);
    }
    // Only a break reaches this, with id naming the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
