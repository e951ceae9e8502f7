package com.search.gurbani.media.player;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Robolectric does not pass a media session's metadata on to its controllers as the system does;
 * these shadows do, so the player's notifications can read the metadata the session was given.
 */
final class SessionMetadataShadows {
	private static volatile MediaMetadata sLastMetadata;

	private SessionMetadataShadows() {
	}

	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		@Implementation
		protected void setMetadata(MediaMetadata metadata) {
			sLastMetadata = metadata;
		}
	}

	@Implements(MediaController.class)
	public static class Controller extends ShadowMediaController {
		@Implementation
		@Override
		protected MediaMetadata getMetadata() {
			return sLastMetadata;
		}
	}
}
