package com.search.gurbani.media.player;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric does not pass a media session's metadata on to its controllers as the system does;
 * these shadows do, so the player's notifications can read the metadata the session was given. A
 * media key sent through a controller reaches the session's callback as the system hands it on.
 */
final class SessionMetadataShadows {
	/**
	 * One slot shared by every session and controller; the last setMetadata wins. Volatile,
	 * because the player may set it from another thread.
	 */
	private static volatile MediaMetadata sLastMetadata;
	private static volatile MediaSession sLastSession;

	private SessionMetadataShadows() {
	}

	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		@RealObject
		private MediaSession session;

		@Implementation
		protected void setMetadata(MediaMetadata metadata) {
			// Only records the metadata and the session; nothing else is done with them.
			sLastMetadata = metadata;
			sLastSession = session;
		}
	}

	@Implements(MediaController.class)
	public static class Controller extends ShadowMediaController {
		@Implementation
		@Override
		protected MediaMetadata getMetadata() {
			// Whatever a session set last, whichever session it was; null before any setMetadata.
			return sLastMetadata;
		}

		@Implementation
		protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
			// Wraps the key in an ACTION_MEDIA_BUTTON intent, the form the session's callback
			// receives it in.
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			// The caller the session sees: package "com.search.gurbani.ui" with this process's pid
			// and uid.
			MediaSessionManager.RemoteUserInfo caller = new MediaSessionManager.RemoteUserInfo(
					"com.search.gurbani.ui", Process.myPid(), Process.myUid());
			// Requires an earlier setMetadata, since sLastSession is the target; the method is
			// reached by reflection.
			ReflectionHelpers.callInstanceMethod(sLastSession, "dispatchMediaButton",
					ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, caller),
					ClassParameter.from(Intent.class, intent));
			// Always reports the key as handled.
			return true;
		}
	}
}
