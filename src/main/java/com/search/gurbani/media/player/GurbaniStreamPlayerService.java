package com.search.gurbani.media.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.search.gurbani.Constants;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.id3.audio.AudioFile;
import com.search.gurbani.id3.audio.AudioFileIO;
import com.search.gurbani.id3.audio.exceptions.InvalidAudioFrameException;
import com.search.gurbani.id3.tag.FieldKey;
import com.search.gurbani.id3.tag.Tag;
import com.search.gurbani.media.player.events.OnMetaChangedEvent;
import com.search.gurbani.media.player.events.OnMusicItemsPreparedEvent;
import com.search.gurbani.media.player.events.OnMusicItemsStateChangedEvent;
import com.search.gurbani.media.player.events.OnTrackChangedEvent;
import com.search.gurbani.media.player.mediaplayer.GurbaniMediaPlayer;
import com.search.gurbani.media.player.proxy.StreamProxy;
import com.search.gurbani.media.player.visualizer.MediaMetadataRetrieverWrapper;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Service that handles media playback. Upon creation, this service sets up a {@link MusicRetriever}
 * to load the playable items, and then listens for Intents requesting playback actions.
 *
 * <p>The methods that go with a request intent (e.g., {@link #processPlayRequest()},
 * {@link #processPauseRequest()}, etc) handle the respective action.
 *
 * <p>All the communication with the user interface is handled via broadcast Intents and events.
 *
 * <p>For the song playback, it makes use of the {@link GurbaniMediaPlayer} and registers itself as
 * the listener that is notified when interesting events happen (e.g. preparation is done,
 * playback error, etc).
 */
public class GurbaniStreamPlayerService extends MediaBrowserServiceCompat implements
        OnCompletionListener,
		OnPreparedListener,
		OnErrorListener,
        MusicFocusable,
        OnBufferUpdateListener {
	private static final String TAG = "GurbaniStreamPlayerSvc";

    private static final String TMP_AUDIO_FILENAME = "123456";

    private static final String TMP_AUDIO_FILE_EXTENSION = ".mp3";

    private static final String TMP_AUDIO_DIRECTORY = ".temp";

    AudioManager mAudioManager;

    MusicRetriever mRetriever;

	State mState;

	private int mStartId;

	// do we have audio focus?
	private enum AudioFocus {
	    NoFocusNoDuck,    // we don't have audio focus, and can't duck
	    NoFocusCanDuck,   // we don't have focus, but can play at a low volume
	    // ("ducking")

	    Focused           // we have full audio focus
	}

	/**
	 *  Indicates the state our service:
	 *
	 */
	public enum State {
	    Stopped,    // media player is stopped and not prepared to play
	    Preparing,	// media player is preparing...
	    Playing,    // playback active (media player ready!). (but the media player
        // may actually be
	    // paused in this state if we don't have audio focus. But we stay in this
        // state
	    // so that we know we have to resume playback once we get focus back)
	    Paused,     // playback de-activated
	}

    enum RecordingState {
        RECORDING,    // Service is in process of recording the current stream playback.
        PAUSED,		  // Service is in a paused state from recording station current stream.
        SAVED,        // Service has thrown or encountered no errors and the file was saved successfully.
        STOPPED,      // Service has stopped recording the current stream either by no more playItems left, or by explicit user request.
        ABORTED,      // Service has aborted the recording (e.g. the played item changed or playback failed).
        ERROR   	  // An error has occurred while writing data to file
    }

    // MediaMetadataRetriever helper class:
	MediaMetadataRetrieverWrapper mMediaMetaDataRetriever;

	Bitmap mDummyAlbumArt;

    MediaSessionCompat mMediaSessionCompat;

	// Keeps the Wi-Fi radio awake while a stream is being played.
	WifiManager.WifiLock mWifiLock;

    // Our media player objects:
	GurbaniMediaPlayer mPlayer = null;

    StreamProxy mProxy = null;

	AudioFocusHelper mAudioFocusHelper = null;

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	String mChannelName = "",
			mTitle = "",
			mArtist = "",
    		mBitrate = "",
            mGenre = "";

	boolean mIsStreaming = false;

    // The ID we use for the notification (the onscreen alert that appears at the top of
    // the screen while the Service is running).
    final int NOTIFICATION_ID = Constants.PLAYER_NOTIFICATION_ID;

	public synchronized State getPlayerState() {
        return mState;
    }

    public MusicRetriever.Item getMediaTrack() {
        return mRetriever != null ? mRetriever.getCurrentlyLoadedItem() : null;
    }

    public MusicRetriever.Item peekNextMediaTrack() {
        return mRetriever != null ? mRetriever.peekNextItem(true) : null;
    }

    private StreamPlayerServiceHandler mStreamPlayerServiceHandler;

	private final class StreamPlayerServiceHandler extends Handler {
		StreamPlayerServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
		}
	}

	public GurbaniStreamPlayerService() {
        super();
		mState = State.Stopped;
		mStreamPlayerServiceHandler = null;
	}

	protected void onHandleIntent(final Intent intent) {

        if (intent == null || intent.getAction() == null) {
            Log.d(TAG, "Null intent received");
            return;
        }

		final String action = intent.getAction();
		if ("com.search.gurbani.media.player.action.TOGGLE_PLAYBACK".equals(action)) {
			processTogglePlaybackRequest();
		} else if ("com.search.gurbani.media.player.action.PLAY".equals(action)) {
			processPlayRequest();
		} else if ("com.search.gurbani.media.player.action.PAUSE".equals(action)) {
			processPauseRequest();
		} else if ("com.search.gurbani.media.player.action.SKIP".equals(action)) {
			processNextRequest();
		} else if ("com.search.gurbani.media.player.action.STOP".equals(action)) {
			processStopRequest();
		} else if ("com.search.gurbani.media.player.action.REWIND".equals(action)) {
			processRewindRequest();
		} else if ("com.search.gurbani.media.player.action.SEEK".equals(action)) {
			processSeekRequest(intent);
		} else if ("com.search.gurbani.media.player.action.SEEK_RELATIVE".equals(action)) {
			processSeekRelativeRequest(intent);
		} else if ("com.search.gurbani.media.player.action.URL".equals(action)) {
			processAddRequest(intent);
		} else if ("com.search.gurbani.media.player.action.META_START".equals(action)) {
			processMetaRetrieverStart();
		} else if ("com.search.gurbani.media.player.action.START_RECORDING".equals(action)) {
			processStartRecording();
		} else if ("com.search.gurbani.media.player.action.STOP_RECORDING".equals(action)) {
			processStopRecording();
		} else if ("com.search.gurbani.media.player.action.SAVE_RECORDING".equals(action)) {
			processSaveRecording(intent);
		} else if ("com.search.gurbani.media.player.action.CLEAR_RECORDING_SESSION".equals(action)) {
			processClearRecordingSession(intent);
		} else if ("com.search.gurbani.media.player.action.REQUEST_AUDIO_SESSION_ID".equals(action)) {
			processRequestAudioSessionId(intent);
		} else if ("com.search.gurbani.media.player.action.REQUEST_PLAYER_CURRENT_POSITION".equals(action)) {
			processRequestPlayerCurrentPosition();
		} else if ("com.search.gurbani.media.player.action.REQUEST_PLAYER_STATE_DATA".equals(action)) {
			processRequestPlayerStateData(intent);
		}
	}

	/**
	 * Makes sure the media player exists. This will create and configure the media player if
	 * needed.
	 */
	void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
			mPlayer = new GurbaniMediaPlayer(this);

			// Make sure the media player will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to sleep while the
			// song is playing, causing playback to stop.
			mPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(C.USAGE_MEDIA)
					.setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
					.build();
			mPlayer.setAudioAttributes(audioAttributes);
						
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
		}
    }

	@Override /** From Service */
	public void onCreate() {
		Log.i(TAG, "debug: Creating service");

        super.onCreate();

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

		// The service becomes a foreground service at once with a generic notification. From Q on
		// it declares the media playback type.
		Notification notification = from(this).build();
		// Send the notification.
		// This will cause the GurbaniStreamPlayerService to run as a foreground service.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		if (BackwardsCompatibility.isQOrLater()) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		registerExternalStorageListener();

		mRetriever = new MusicRetriever(getApplicationContext(), getContentResolver(), mPrivateHandler);

        mMediaMetaDataRetriever = new MediaMetadataRetrieverWrapper(0L, 5000L);

        // The map keys are MediaMetadataRetriever metadata keys: 1 album, 2 artist, 6 genre, 7
        // title, 20 bitrate. The album is shown as the channel name.
        mMediaMetaDataRetriever.setOnDataChangedListener(metaDataMap -> {
			mChannelName = metaDataMap.get(1);
			mTitle = metaDataMap.get(7);
			mBitrate = metaDataMap.get(20);
			mArtist = metaDataMap.get(2);
			mGenre = metaDataMap.get(6);
			if (mMediaSessionCompat != null) {
				initMediaSessionMetadata(mChannelName, mArtist, mTitle, mBitrate, mGenre);
			}
			showPlayingNotification();
			sendOnMetaChanged(metaDataMap);
		});

		// Android version compatibility to create AudioFocusHelper proxy object
		if (BackwardsCompatibility.isFroyoOrLater()) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		} else {
			mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
		}

		mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.gurbani_stream_player_background_1);

		initMediaSession();
		initNoisyReceiver();

        Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		if (BackwardsCompatibility.isQOrLater()) {
			queryUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
		}
		// Any change in the audio MediaStore reloads the play-list on the worker thread.
		mMediaStoreObserver = new ContentObserver(mPrivateHandler) {
			@Override
			public void onChange(boolean selfChange) {
				retrievePlayListOffline(true);
				super.onChange(selfChange);
			}
		};
		getContentResolver().registerContentObserver(queryUri, false, mMediaStoreObserver);

		// IntentFilter Pair the filters with an intent receiver
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.gurbani.database.channel.intent.action.RADIO_CHANNELS_IMPORTED");
        LocalBroadcastManager.getInstance(this)
				.registerReceiver(mIntentReceiver, filter);

        // Intents are handled one at a time on the main looper, in the order they arrive.
        mStreamPlayerServiceHandler = new StreamPlayerServiceHandler(Looper.getMainLooper());
	}

	private void initMediaSession() {
		ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
		mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), GurbaniStreamPlayerService.class.getSimpleName(), mediaButtonReceiver, null);

		mMediaSessionCompat.setCallback(mMediaSessionCallback);
		mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS |
				MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
				MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		mState = State.Stopped;
		setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

		// Register the MediaButtonReceiver
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
		PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, BackwardsCompatibility.isSOrLater() ? PendingIntent.FLAG_IMMUTABLE : 0);
		mMediaSessionCompat.setMediaButtonReceiver(mediaButtonPendingIntent);

		setSessionToken(mMediaSessionCompat.getSessionToken());

		mMediaSessionCompat.setActive(true);
	}

	private void initNoisyReceiver() {
		//Handles headphones coming unplugged. cannot be done through a manifest receiver
		IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(mNoisyReceiver, filter);
	}

	// Handle incoming phone calls (only used before Froyo, later the audio focus covers calls)
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// From Froyo on, audio focus covers calls, so this listener does nothing there.
			if (BackwardsCompatibility.isFroyoOrLater()) return;

			switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					Log.v(TAG, "PhoneState: received " + (state == TelephonyManager.CALL_STATE_RINGING ? "CALL_STATE_RINGING" : "CALL_STATE_OFFHOOK"));
					if (State.Playing == mState) {
						processPauseRequest();
						isPausedDueToLostAudioFocus = true;
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if (State.Playing != mState && isPausedDueToLostAudioFocus) {
						processPlayRequest();
						isPausedDueToLostAudioFocus = false;
					}
					break;
				default:
					break;
			}
		}
	};

	private void initMediaSessionMetadata(String channel, String artist, String title, String duration, String genre) {
		MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

		//Notification icon in card
		metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));

		//lock screen icon for pre lollipop
		metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mDummyAlbumArt);
		metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mDummyAlbumArt);

		metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, channel);

		if (!TextUtils.isEmpty(artist)) {
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist);
		}

		if (!TextUtils.isEmpty(title)) {
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
		}

		if (!TextUtils.isEmpty(duration))
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "@" + duration);

		if (!TextUtils.isEmpty(genre))
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre);

		mMediaSessionCompat.setMetadata(metadataBuilder.build());
	}

	@SuppressLint("Range")
	private void setMediaPlaybackState(int state) {
		PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
		// While playing or buffering, controllers are offered pause, skip and stop. While
		// connecting or skipping they get pause and stop. In every other state they can only start
		// playback.
		if( state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING ) {
			playbackStateBuilder.setActions(
					PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
					PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP);
		} else if( state == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT || state == PlaybackStateCompat.STATE_CONNECTING) {
			playbackStateBuilder.setActions(
					PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE |
					PlaybackStateCompat.ACTION_STOP);
		} else {
			playbackStateBuilder.setActions(
					PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
		}

		// The position is -1 unless a local file is playing or buffering. For live streams a
		// position means nothing, so none is reported.
		long pos = -1;
		if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            if (!mIsStreaming && mPlayer != null) {
				pos = mPlayer.getCurrentPosition();
			}
		}

		playbackStateBuilder.setState(state, pos, 0.0F);
		mMediaSessionCompat.setPlaybackState(playbackStateBuilder.build());
	}

	private synchronized void seekRelative(int msec) {
        if ( (mPlayer != null) && (
                State.Paused == mState || State.Playing == mState) ) {
			final long curPosition = mPlayer.getCurrentPosition();
			final long seekDestination = curPosition + msec;
			mPlayer.seekTo(seekDestination);
		}
	}

	private void processIntent(Intent intent) {

		// Send the Intent to the GurbaniStreamPlayerService
		Message msg = mStreamPlayerServiceHandler.obtainMessage();
		msg.obj = intent;
		mStreamPlayerServiceHandler.sendMessage(msg);

		// The same intent is also given to the session, so media-button intents reach the session
		// callback as well as the action handling.
		MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
	}

	@Override /** From Service */
	public int onStartCommand(final Intent intent, int flags, int startId) {
        mStartId = startId;
		int asd = super.onStartCommand(intent, flags, startId);
		processIntent(intent);
		return asd;
	}

	/**
	 * Encapsulating method for decoupling the playback request from the notification action change
	 */
	@SuppressLint("InlinedApi")
    synchronized void processTogglePlaybackRequest() {
		if (State.Paused == mState || State.Stopped == mState) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

    @SuppressLint("InlinedApi")
    synchronized void processPlayRequest() {
		Log.i(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Process Play Request Called");

        //Attempt to get playable media-item focus from the Android OS (We will not be able
        // to get audio focus at times (e.g. when we've received a call).
        tryToGetAudioFocus();

		MusicRetriever.Item audio = getMediaTrack();

        // In the Playing or Preparing state a play request does nothing.
        if (State.Stopped == mState) {
            // Grab & start playing the next playable-media-item
			playNextSong(audio);
        } else if (State.Paused == mState) {
			mState = State.Playing;
			setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

			// Resuming takes the names from the current item again, because pausing cleared the
			// metadata fields.
			mChannelName = audio == null ? "" : audio.getAlbum() == null ? "" : audio.getAlbum();
			mTitle = audio == null ? "" : audio.getTitle() == null ? "" : audio.getTitle();

			showPlayingNotification();
			// A recording that was paused together with playback is picked up again on resume, and
			// it writes to the same temp file.
			if (isRecordingPaused())
				processStartRecording();

			configAndStartMediaPlayer();

			Log.d(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Player Resumed");

			try {
				if (mMediaMetaDataRetriever != null) {
					Log.d(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Starting MediaMetaDataRetriever");
					mMediaMetaDataRetriever.start(getMediaTrack());
					Log.d(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Started MediaMetaDataRetriever Done");
				}
			} catch (Exception e) {
				Log.e(TAG, "Error in MediaMetaData Retriever", e);
			}

			sendOnResume(audio);
        }
    }

    @SuppressLint("InlinedApi")
    synchronized void processPauseRequest() {
		Log.d(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Process Pause Request Called");

        if (mState == State.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            mState = State.Paused;
			setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

			showPausedNotification();

            mPlayer.pause();

            if (isRecording())
			    pauseOngoingRecording();

            //  Forcefully release the wifilock but not the player
            relaxResources(MediaPlayerOnRelaxResources.DO_NOT_RELEASE, false);
			// The position is read after the pause, so the value sent is the point where playback
			// stopped.
			sendOnPause((int)mPlayer.getCurrentPosition());
        }        
    }

	synchronized void processRewindRequest() {
		if (mState == State.Playing || mState == State.Paused) {
			int secondsUnit = 2;
			// The value is a position in milliseconds, so the unit is converted and this moves
			// back 2 seconds. The result is clamped at 0.
			int seconds = (int) (mPlayer.getCurrentPosition());
			int offset = seconds - secondsUnit * 1000;
			if (offset <= 0)
				offset = 0;

            mPlayer.seekTo(offset);
		}
	}

	/**
	 * Process the request from the UI (or broadcast) to move the player to a specific
	 * position in the current track.
	 * @param intent The intent containing the seek position in its extra.
	 */
	synchronized void processSeekRequest(final Intent intent) {
		// A value of -1 means "no position given". An intent without the extra is therefore
		// ignored, and a real seek to -1 cannot be asked for.
		final int seek = intent.getIntExtra("com.search.gurbani.media.player.SEEK", -1);
		if (-1 != seek && null != mPlayer) {
			mPlayer.seekTo(seek);
		}
	}

	synchronized void processSeekRelativeRequest(final Intent intent) {
		// This reads the same extra key as an absolute seek. The value is a signed offset in
		// milliseconds added to the current position, with no clamping.
		final int seekRelative = intent.getIntExtra("com.search.gurbani.media.player.SEEK", -1);
		if (-1 != seekRelative && null != mPlayer) {
            seekRelative(seekRelative);
		}
	}

	/**
	 * Handles the request from the UI (broadcast) to skip to the next track.
	 */
	synchronized void processNextRequest() {
        if (isRecording() || isRecordingPaused())
		    stopRecording(true);

		if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
			sendOnSkip(getMediaTrack());
			tryToGetAudioFocus();
            playNextSong(null);
		}
	}

	/**
	 * Handles the request from the UI (or broadcast) to stop.
	 */
	synchronized void processStopRequest() {
        stopPlayer(false);
	}

    synchronized void stopPlayer(boolean recordingAborted) {
        // The player is stopped first and the recording is closed after it. Whether the recording
        // counts as aborted depends on the caller.
        processStopRequest(true, true, getMediaTrack());

        // UX Friendly: Pause/stop the recording and create the recording file...
        if (isRecording() || isRecordingPaused())
            stopRecording(recordingAborted);
    }

	@SuppressLint("InlinedApi")
    synchronized void processStopRequest(boolean force, boolean giveUpAudioFocus, MusicRetriever.Item item) {
		// When force is true, stop runs even from Stopped, so the stop event, the resource release
		// and stopSelfResult happen every time.
		if (mState == State.Playing || mState == State.Paused || mState == State.Preparing || force) {
			sendOnStop(item);

			Log.i(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stop sent to all registered clients");

			mState = State.Stopped;
			setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

			// let go of all resources...
			relaxResources(MediaPlayerOnRelaxResources.RELEASE, true);

			Log.i(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Releived all the player resources");
			if (giveUpAudioFocus) {
				giveUpAudioFocus();
			}

			cancelNotification();
			// stopSelfResult only stops the service if mStartId is still the newest start request.
			// A start command that arrives later keeps the service alive.
			stopSelfResult(mStartId);
        }
	}

    private enum MediaPlayerOnRelaxResources {
        RELEASE,
        RESET,
        DO_NOT_RELEASE,
    }

	/**
	 * Releases resources (e.g. the wi-fi lock, the connection to the Internet to play a stream etc). If the respective flag
	 * within {@link com.search.gurbani.media.player.GurbaniStreamPlayerService.MediaPlayerOnRelaxResources} is set then the MediaPlayer
	 * resource is released as well.
     *
	 * @param releaseMediaPlayer value indicating whether to release the MediaPlayer resource or not?
	 * @param keepChannelName whether the current channel name is kept.
	 */
	synchronized void relaxResources(MediaPlayerOnRelaxResources releaseMediaPlayer, boolean keepChannelName) {
		try {
			if (mMediaMetaDataRetriever != null) {
				mMediaMetaDataRetriever.stop();
				mArtist = "";
				mBitrate = "";
				mGenre = "";
				// On a stop the channel name is kept so the notification still shows it. The other
				// tags are always cleared.
				mChannelName = keepChannelName ? mChannelName : "";
				mTitle = "";
			}
        } catch (Exception ignored) {
			// the retriever is stopped on a best effort basis
        } finally {
			Log.i(TAG, DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stopped MediaMetaDataRetriver.");
        }

        try {
        	// RELEASE also leaves the foreground and drops the player, so
        	// createMediaPlayerIfNeeded must build a new one before the next playback. RESET keeps
        	// the player object and only resets it.
        	if (MediaPlayerOnRelaxResources.RELEASE == releaseMediaPlayer) {
        		// service is not needed anymore, leave the foreground.
				stopForeground(true);
				if (null != mProxy) {
					mProxy.release();
					Log.i("GurbaniStreamPlayerSvc", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stopped Proxy.");
				}
				if (null != mPlayer) {
					mPlayer.reset();
					mPlayer.release();
					Log.i("GurbaniStreamPlayerSvc", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Released Player resources.");
				}
            } else if (MediaPlayerOnRelaxResources.RESET == releaseMediaPlayer) {
				if (null != mProxy) {
					mProxy.release();
					Log.i("GurbaniStreamPlayerSvc", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stopped Proxy.");
				}
				if (null != mPlayer) {
					mPlayer.reset();
				}
        	}
        } finally {
        	if (MediaPlayerOnRelaxResources.RELEASE == releaseMediaPlayer) {
				mProxy = null;
				mPlayer = null;
        	} else if (MediaPlayerOnRelaxResources.RESET == releaseMediaPlayer) {
				mProxy = null;
        	}
			if (mWifiLock.isHeld())
            	mWifiLock.release();

        }

	}

	/**
	 * Abandon the audio focus.
	 */
	private synchronized void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && null != mAudioFocusHelper && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

	/**
	 * Reconfigures MediaPlayer according to audio focus settings and
     * starts/resumes playback.
	 */
	synchronized void configAndStartMediaPlayer() {
        if (null == mPlayer) {
            // if we don't have a player, our focus don't matter
            return;
        }

		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // We Don't have audio focus and can't duck. We will pause
            if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
            return;
        }

        if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
            //  We have no audio focus, but we may duck.
			//  We will duck (Lower Volume)
			mPlayer.setVolume(0.1f, 0.1f);
        }
        else {
            mPlayer.setVolume(1.0f, 1.0f); // we can be loud
		}

        if (!mPlayer.isPlaying()) {
			mPlayer.start();
		}
    }

	synchronized void processAddRequest(Intent intent) {
        // Any open recording is closed as ABORTED before the new item is loaded, because a
        // recording belongs to a single stream.
        if (isRecording() || isRecordingPaused())
		    stopRecording(true);

        final MusicRetriever.Item playableItem = intent.getParcelableExtra("com.search.gurbani.media.player.PLAYABLE_ITEM");
        // A request for the track that is already playing is ignored, so playback is not
        // restarted. The same item in Paused or Stopped is loaded again from the start.
        boolean currentStreamPlaying = mRetriever.isCurrentlyLoadedTrack(playableItem) && mState == State.Playing;

        if (!currentStreamPlaying && (mState == State.Playing || mState == State.Paused || mState == State.Stopped)) {
			if (null == playableItem) {
				Log.i(TAG, "Playing from null URL/path: ");
			} else {
				Log.i(TAG, "Playing from URL/path: " + playableItem.getURI());
            }
			tryToGetAudioFocus();
			playNextSong(playableItem);
		}
	}

    synchronized void processMetaRetrieverStart() {
        try {
            if (null != mMediaMetaDataRetriever) {
				mMediaMetaDataRetriever.start(getMediaTrack());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to start metaDataRetriever ", e);
        }
    }

    // Try to get the system audio focus.
    private void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && null != mAudioFocusHelper && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Recording is active when a temp file stream is open and the proxy is writing into it. If
     * that stream is open but the proxy is not writing, the recording counts as paused. Without a
     * proxy, an open stream always counts as recording.
     */
    public boolean isRecording() {
        return null != mRecordOutputStream && !isRecordingPaused();
    }

    public boolean isRecordingPaused() {
        return null != mProxy && !mProxy.isWritingToOutputStream() && null != mRecordOutputStream;
    }

    public static boolean isTempFileFromLastSessionActive(Context context) {
        boolean isActive = false;
        final File recordingStorageDirectory = getTempStorageDirectory(context);
        final File recordingSubDirectory = new File(recordingStorageDirectory, TMP_AUDIO_DIRECTORY);
        if (recordingSubDirectory.exists()) {
            File recordingTempFile = new File(recordingSubDirectory, TMP_AUDIO_FILENAME + TMP_AUDIO_FILE_EXTENSION);
            isActive = recordingTempFile.exists();
        }

        return isActive;
    }

    private static File getTempStorageDirectory(Context context) {
        // Use the convenience method from BackwardsCompatibility to determine if external
        // storage is a removable device.
        final BackwardsCompatibility.ExternalStorageType type = BackwardsCompatibility.isExternalStorageRemovable();

        // Determine whether external storage media can be read and written to
        File baseRecordingStorageDirectory;
        final String extDir = Environment.getExternalStorageState();
        // When external storage is mounted or not removable, the music directory for app files is
        // used. In every other case a private internal directory is used, so the temp file may
        // move between the two if the storage state changes.
        if (Environment.MEDIA_MOUNTED.equals(extDir)
                || BackwardsCompatibility.ExternalStorageType.NOT_REMOVABLE == type) {
            baseRecordingStorageDirectory = BackwardsCompatibility.getExternalFilesDir(context, BackwardsCompatibility.BackCompatibleEnvironmentFlags.DIRECTORY_MUSIC);
        } else {
            baseRecordingStorageDirectory = context.getDir(
                    BackwardsCompatibility.BackCompatibleEnvironmentFlags.DIRECTORY_MUSIC, Context.MODE_PRIVATE);
        }

        return baseRecordingStorageDirectory;
    }

    private FileOutputStream mRecordOutputStream = null;
	private File mRecordDir = null;

	synchronized void processStartRecording() {
		// Starting a recording from Paused or Stopped first starts playback. A proxy only exists
		// for a stream that may be recorded, and without one nothing is recorded.
		if (State.Paused == mState || State.Stopped == mState)
			// It will change the app state as intended (2-way state change)...
			processTogglePlaybackRequest();

		if (null == mProxy) {
			return;
		}

        try {
            // A paused recording keeps its open stream and carries on appending. Otherwise the
            // fixed temp file is opened again and truncated, which drops any earlier recording
            // that was not saved.
            if ( !isRecordingPaused() ) {
                final File recordingStorageDirectory = getTempStorageDirectory(this);
                mRecordDir = new File(recordingStorageDirectory, TMP_AUDIO_DIRECTORY);

                //  Fail safe to not have our temp audio file from an earlier process to be scanned in
                // by Android into the MediaStore and being returned as a temporary audio instance...
                if (!mRecordDir.exists() && mRecordDir.mkdirs()) {
                    final File noMedia = new File(mRecordDir, ".nomedia");
                    if (!noMedia.exists() && !noMedia.createNewFile()) {
						Log.d(TAG, "Unable to exclude the tmp directory <" + noMedia.getName() + "> from media scan.");
					}
				}

                final File recordFile = new File(mRecordDir, TMP_AUDIO_FILENAME + TMP_AUDIO_FILE_EXTENSION);
                mRecordOutputStream = new FileOutputStream(recordFile);
            }

            mProxy.setFileOutputStream(mRecordOutputStream);
            sendOnRecordingStateChanged(getMediaTrack(), RecordingState.RECORDING);
        } catch (IOException e) {
            // A failure to open the temp file is dropped without a notice, and no RECORDING state
            // is sent.
            return;
        }
	}

    private void pauseOngoingRecording() {
        if (null != mRecordOutputStream) {
			if (null != mProxy) {
				mProxy.setFileOutputStream(null);
				sendOnRecordingStateChanged(getMediaTrack(), RecordingState.PAUSED);
			}
        }
    }

	private void stopRecording(boolean aborted) {
        if (null != mRecordOutputStream) {
			if (null != mProxy) {
				mProxy.setFileOutputStream(null);
			}
            // When close fails, the stream and directory references are still cleared and a state
            // change is still sent, because the finally block always runs. The return only skips
            // code that comes after it.
            try {
                mRecordOutputStream.close();
            } catch (IOException e) {
                return;
            } finally {
                mRecordOutputStream = null;
                mRecordDir = null;

                sendOnRecordingStateChanged(getMediaTrack(), aborted ? RecordingState.ABORTED : RecordingState.STOPPED);
            }
        }
	}

    synchronized void processClearRecordingSession(Intent intent) {
        if (isTempFileFromLastSessionActive(this)) {
            final File recordingStorageDirectory = getTempStorageDirectory(this);
            final File recordingSubDirectory = new File(recordingStorageDirectory, TMP_AUDIO_DIRECTORY);
            if (recordingSubDirectory.exists()) {
                final File tempFile = new File(recordingSubDirectory, TMP_AUDIO_FILENAME + TMP_AUDIO_FILE_EXTENSION);
                FileUtils.deleteFile(tempFile);
            }
        }
    }

    @SuppressLint("NewApi")
    synchronized void processSaveRecording(final Intent intent) {
        final File recordingStorageDirectory = getTempStorageDirectory(this);
        final File recordingSubDirectory = new File(recordingStorageDirectory, TMP_AUDIO_DIRECTORY);
        final File tempFile = new File(recordingSubDirectory.getAbsolutePath(), TMP_AUDIO_FILENAME + TMP_AUDIO_FILE_EXTENSION);

        try {
            // Parse audio file for metadata
            final String title = intent.getStringExtra("RECORDING_TITLE_INTENT_DATA");
            final String album = intent.getStringExtra("RECORDING_ALBUM_INTENT_DATA");
            final String artist = intent.getStringExtra("RECORDING_ARTIST_INTENT_DATA");
            final String genre = intent.getStringExtra("RECORDING_GENRE_INTENT_DATA");

            // Tagging is best effort. Any failure is logged or ignored, and the untagged temp file
            // is copied or moved as it is.
            final AudioFile audioFile = AudioFileIO.read(tempFile);

            final Tag audioFileTag = audioFile.getTagOrCreateAndSetDefault();
            // The title is always added, even when it is null or empty. The other tags are only
            // added when they are present.
            audioFileTag.addField(FieldKey.TITLE, title);

            if (!TextUtils.isEmpty(album)) {
                audioFileTag.addField(FieldKey.ALBUM, album);
            }

            if (!TextUtils.isEmpty(artist)) {
                audioFileTag.addField(FieldKey.ARTIST, artist);
            }

            if (!TextUtils.isEmpty(genre)) {
                audioFileTag.addField(FieldKey.GENRE, genre);
            }

            audioFile.commit();
        } catch (InvalidAudioFrameException e) {
            Log.e(TAG, "processSaveRecording: " ,e );
        } catch (Throwable ignored) { }

        Uri recordingFile = intent.getParcelableExtra("RECORDING_FILENAME_URI_INTENT_DATA");
        String recordingFilePathString = intent.getStringExtra("RECORDING_FILENAME_INTENT_DATA");

        // A content URI takes priority over a file path. With a URI, the temp file is copied and
        // then deleted. If deleting the temp file fails, the copy is removed as well and ERROR is
        // reported, while the temp file keeps the recording.
        if (null != recordingFile) {
            IOException error = null;
            try {
                copyFile(tempFile, recordingFile);
                if (!FileUtils.deleteFile(tempFile)) {
                    try {
                        deleteFile(recordingFile);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Failed to delete the recording file " + recordingFile);
                    }
                    Log.e(TAG, "Failed to delete the temp recording file " + tempFile);
                    error = new IOException("Failed to delete the temp recording file " + tempFile);
                }

                mIsRefreshPending = true;
            } catch (IOException e) {
                error = e;
                Log.e(TAG, "Failed to create the recording in destination dir " + recordingFile + " : ", e);
            }

            sendOnRecordingStateChanged(getMediaTrack(), error == null ? RecordingState.SAVED : RecordingState.ERROR);
        } else if (null != recordingFilePathString) {
            final File recordingFilePath = new File(recordingFilePathString);

            IOException error = null;
            try {
                final File destinationDirectory = FileUtils.getEnclosingDirectory(recordingFilePath);
                if (!destinationDirectory.exists() && !destinationDirectory.mkdirs()) {
                    throw new IOException("Unable to create directories " + destinationDirectory.getPath());
                }

                FileUtils.move(tempFile, recordingFilePath);
            } catch (IOException e) {
                error = e;
                Log.e(TAG, "Failed to create the recording in destination dir " + recordingFilePath + " : ", e);
            }

            sendOnRecordingStateChanged(getMediaTrack(), error == null ? RecordingState.SAVED : RecordingState.ERROR);

            // The play-list is marked for reload even when the move failed.
            mIsRefreshPending = true;

            if (BackwardsCompatibility.isFroyoOrLater()) {
                MediaScannerConnection.scanFile(
                        this,
                        new String[]  {recordingFilePathString},
                        null,
                        (path, uri) -> {
                            Log.i("ExternalStorage", "Scanned "+path+":");
                            Log.i("ExternalStorage", "-> uri="+uri);
                        });

            } else {
                sendBroadcast( new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(recordingFilePathString))));
            }
        }
    }

    private void copyFile(File sourceFile, Uri destinationFile) throws IOException {
        try (OutputStream output = getContentResolver().openOutputStream(destinationFile, "w");
			 final FileInputStream input = new FileInputStream(sourceFile)) {

            FileUtils.copy(input, output);
        }
    }

    private void deleteFile(Uri destinationFile) throws FileNotFoundException {
        try (Cursor c = getContentResolver().query(destinationFile, null, null, null, null)) {
            if (null != c && c.moveToFirst()) {
                //  Get the delete flag of the file
                int columnFlagsId = c.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS);
                // A flags column that is null is read as 0, so documents that report no flags are
                // never deleted.
                int flags = c.isNull(columnFlagsId) ? 0 : c.getInt(columnFlagsId);
                Log.i("", "Delete Flags  " + flags);

                if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) == DocumentsContract.Document.FLAG_SUPPORTS_DELETE) {
                    DocumentsContract.deleteDocument(getContentResolver(), destinationFile);
                }
            }
        }
    }

    synchronized void processStopRecording() {
        if (isRecording() || isRecordingPaused())
			stopRecording(false);
	}

    synchronized void processRequestAudioSessionId(Intent intent) {
        sendOnAudioSessionId(null != mPlayer ? mPlayer.getAudioSessionId() : -1, intent.getExtras());
    }

    private void sendOnAudioSessionId(int audioSessionId, Bundle args) {
        final Intent intent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_AUDIO_SESSION_ID_RETRIEVED");
        intent.setPackage(getBaseContext().getPackageName());
        intent.putExtra("AUDIO_SESSION_ID_INTENT_DATA", audioSessionId);
        // The caller's extras are copied onto the reply so the requester can match it to its
        // request. A request with no extras adds none.
        if (null != args)
            intent.putExtras(args);
        sendBroadcast(intent);
    }

    synchronized void processRequestPlayerCurrentPosition() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            sendOnCurrentPositionRetrieved((int)mPlayer.getCurrentPosition());
        }
    }

    private void sendOnCurrentPositionRetrieved(int currentPosition) {
        final Intent intent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_CURRENT_POSITION_RETRIEVED");
        intent.setPackage(getBaseContext().getPackageName());
        intent.putExtra("CURRENT_POSITION_INTENT_DATA", currentPosition);
        sendBroadcast(intent);
    }

    synchronized void processRequestPlayerStateData(Intent intent) {
        // Integer.MIN_VALUE and a duration of 0 are sent when the player is not playing, and this
        // includes when it is paused.
        int currentPosition = Integer.MIN_VALUE;
        long duration = 0;
        if (mPlayer != null && mPlayer.isPlaying()) {
            currentPosition = (int)mPlayer.getCurrentPosition();
            duration = mPlayer.getDuration();
        }
        sendOnPlayerStateDataRetrieved((MusicRetriever.Item) intent.getParcelableExtra("ITEM_INTENT_DATA"), currentPosition, duration);
    }

    private void sendOnPlayerStateDataRetrieved(MusicRetriever.Item item, int currentPosition, long duration) {
        final Intent intent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_STATE_DATA_RETRIEVED");
        intent.setPackage(getBaseContext().getPackageName());
        intent.putExtra("ITEM_INTENT_DATA", item);
        intent.putExtra("CURRENT_POSITION_INTENT_DATA", currentPosition);
        intent.putExtra("ITEM_DURATION_INTENT_DATA", duration);
        sendBroadcast(intent);
    }

	/**
	 * Makes sure we are playing the next song in the playlist.
	 * 
	 */

	@SuppressLint("InlinedApi")
    synchronized void playNextSong(MusicRetriever.Item item) {
		// Listen for incoming sms and call states
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Before Android S, starting playback is skipped while a call is off-hook. Nothing is
		// played and the state is left unchanged.
		if (!BackwardsCompatibility.isSOrLater() && tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			// Don't start the playback during an ongoing call.
		} else {
			if (!BackwardsCompatibility.isFroyoOrLater())
				tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

			MusicRetriever.Item oldItem = getMediaTrack(); //Save a reference to the current item

			// With no item given, the retriever moves to its next item. A given item is made the
			// current track instead, so that getMediaTrack() returns it afterwards.
			if (item == null) {
				item = mRetriever.getNextItem(true);
				String playUrl = item != null ? item.getURI().toString() : null;
				// Only http: and https: URIs count as streams. Every other scheme is played as
				// local content through setDataSource(Context, Uri).
				mIsStreaming = playUrl != null && (playUrl.startsWith("http:") || playUrl.startsWith("https:"));
			} else {
				String playUrl = item.getURI().toString();
				mIsStreaming = playUrl.startsWith("http:") || playUrl.startsWith("https:");
				mRetriever.setCurrentlyLoadedTrackIndex(item);
			}

			sendOnTrackChanged(item, getPlayList());
			sendOnInitializePlayerStart(item);

			// The state is forced to Stopped before the reset. If the reset or the data source
			// fails, the service is therefore left Stopped and not in the previous Playing state.
			mState = State.Stopped;
			setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

			// RESET clears the proxy reference and resets the player, but keeps the player object
			// so it can be reused below. For that reason the proxy is always rebuilt for each new
			// proxied stream.
			relaxResources(MediaPlayerOnRelaxResources.RESET, false); // release everything except MediaPlayer

			try {
				if (item == null) {
					// No available music to play, so we tell the user
					// about this issue and stop playing.

					Toast.makeText(this, "No available music to play. " +
									"Place some music on your external storage " +
					"device (e.g. your SD card) and try again.", Toast.LENGTH_LONG).show();
					// The stop event carries the previous item, because the retriever had no next
					// one.
					processStopRequest(true, true, oldItem);
					return;
				} else {
					// set the source of the media player a a content URI
					createMediaPlayerIfNeeded();
					mPlayer.setOnErrorListener(this);
					AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setUsage(C.USAGE_MEDIA)
							.setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
							.build();
					mPlayer.setAudioAttributes(audioAttributes);
					if (!mIsStreaming)
						mPlayer.setDataSource(getApplicationContext(), item.getURI());
					else {
						String playUrl = item.getURI().toString();
						if (item.isRecordingPermitted()) {
							// Play through the local proxy so that the stream can be recorded
							if (null == mProxy) {
								mProxy = new StreamProxy(this, StreamProxy.ProxyStrategy.DEFAULT);
								mProxy.start();
							}

							String proxyUrlString = mProxy.getListeningLocalUrl(playUrl);
							final MusicRetriever.Item playItem = item;
							final String directUrl = playUrl;
							// For a proxied stream, the first error switches the item to its
							// direct URL and turns off recording permission for it. A second error
							// puts back the normal error handler, marks the channel offline and
							// tries the first flavour that is probably live. It returns true in
							// both cases, so this listener never hands the error on.
							mPlayer.setOnErrorListener(error -> {
								if (playItem.isRecordingPermitted()) {
									// The connection through the {@link StreamProxy} object may have
									// failed, so retry with the stream's own URL.
									playItem.setRecordingPermitted(false);
									try {
										mPlayer.setDataSource(directUrl);
									} catch (IOException ex) {
										Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
										onError(ex);
									}
								} else {
									mPlayer.setOnErrorListener(this);

									playItem.setState(MusicRetriever.Item.ChannelStatus.OFFLINE, MusicRetriever.Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE, System.currentTimeMillis());
									if (playItem.mFlavourList != null) {
										for (MusicRetriever.Item nextItem : playItem.mFlavourList) {
											if (nextItem.isChannelProbablyLive()) {
												// This loop stops after the first flavour that is
												// probably live, so only one replacement stream is
												// started.
												playNextSong(nextItem);
												break;
											}
										}
									}

									sendOnMusicRetrieverItemsStateChanged(playItem);
								}

								return true;
							});

							playUrl = proxyUrlString;
						}

						mPlayer.setDataSource(playUrl);
					}
				}

				setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
				mState = State.Preparing;

				mBitrate = "";
				mArtist = "";
				mChannelName = "";
				mTitle = "";
				mGenre = "";
                // For streams, the display title and the subtitle " (loading)" are shown until the
                // metadata retriever sends the real tags. For local files, the stored duration,
                // bitrate and album are shown straight away.
                if (mIsStreaming) {
					mChannelName = item.getAlbum();
					mTitle = item.getTitle() == null ? "" : item.getTitle();
					initMediaSessionMetadata(mChannelName, " (loading)", mTitle, mBitrate, mGenre);
				} else {
					mChannelName = item.getAlbum() == null ? "" : item.getAlbum();
					mTitle = item.getTitle() == null ? "" : item.getTitle();
					initMediaSessionMetadata(mChannelName, mTitle, getDuration(item.getDuration()), item.getBitrate(), item.getAlbum());
				}

				showBufferingNotification();

				// starts preparing the media player in the background. When
				// it's done, it will call our OnPreparedListener.
				mPlayer.prepareAsync();

				// The Wi-Fi lock is held only while a stream is playing. A local file lets go of
				// any lock that is still held from an earlier stream.
				if (mIsStreaming) {
					mWifiLock.acquire();
				} else if (mWifiLock.isHeld()){
					mWifiLock.release();
				}
			}
			catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				onError(ex);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private String getDuration(long millis) {
		if(millis > 0) {
			// The duration is formatted as minutes.seconds, with the seconds padded to two digits.
			// For example, 125000 ms gives "2.05". Zero or a negative value gives "-:--".
			return String.format(Locale.US, "%d.%02d", (int)(millis / 60000), (int)((millis - (millis / 60000) * 60000)/1000));
		} else{
			return  "-:--";
		}
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onCompletion() {
        // Any recording is closed as ABORTED when a track ends. It is never kept as a normal stop.
        stopRecording(true);

        // The media player finished playing the current song, so we go ahead and start the next.
        sendOnCompletion(getMediaTrack());

		tryToGetAudioFocus();
		// A stream is restarted, a local file is followed by the next one.
		if (mIsStreaming) {
			// When a stream ends, the same item is played again, which reconnects to it. When a
			// local file ends, the player moves on to the next item in the play-list.
			playNextSong(getMediaTrack());
		} else {
			playNextSong(null);
		}
	}

	/** Called when media player is done preparing. */
    @Override
	public synchronized void onPrepared() {
		// The state is set to Playing before the null-item check. If the item is missing, the
		// service stays in Playing without the player having been started.
		mState = State.Playing;

		setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

		MusicRetriever.Item item = getMediaTrack();

		if (null == item) {
			RuntimeException thrown = new RuntimeException("The Currently Loaded Item is Null.");
			Log.e(TAG, "Retriever is " + ((this.mRetriever == null) ? "" : "not") + " null", thrown);
			return;
		}

		if (null != mPlayer) {
			// The real duration is only known once the player is prepared, so it is copied into
			// the item here.
			item.duration = mPlayer.getDuration();
		}

		initMediaSessionMetadata(mChannelName, item.getArtist(), mTitle, mBitrate, mGenre);

		showPlayingNotification();

		configAndStartMediaPlayer();
		try {
			if (null != mMediaMetaDataRetriever) {
				mMediaMetaDataRetriever.start(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in MediaMetaData Retriever", e);
		}

		sendOnInitializePlayerSuccess(item);
	}

	private void showBufferingNotification() {
		NotificationCompat.Builder builder = from(this, mMediaSessionCompat);
		//Add the close action
		builder.addAction(new NotificationCompat.Action(R.drawable.ic_stop, "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)));

		androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
				.setShowActionsInCompactView(0)
				.setMediaSession(mMediaSessionCompat.getSessionToken());

		builder.setStyle(style);

		//Add your small icon
		builder.setSmallIcon(R.mipmap.app_stat_icon);

		//show it!
		Notification notification = builder.build();
		if (BackwardsCompatibility.isQOrLater()) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	private void showPlayingNotification() {
		NotificationCompat.Builder builder = from(this, mMediaSessionCompat);

		//Add pause action
		builder.addAction(
				new NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause",
						MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE))
							  );

		//Add skip action
		builder.addAction(
				new NotificationCompat.Action(android.R.drawable.ic_media_next, "Skip",
						MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
				);

		//Add the close action
		builder.addAction(new NotificationCompat.Action(R.drawable.ic_stop, "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)));

		androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
				.setShowActionsInCompactView(0, 1)
				.setMediaSession(mMediaSessionCompat.getSessionToken());

		builder.setStyle(style);

		//Add your small icon
		builder.setSmallIcon(R.mipmap.app_stat_icon);

		//show it!
		Notification notification = builder.build();
		if (BackwardsCompatibility.isQOrLater()) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	private void showPausedNotification() {
		NotificationCompat.Builder builder = from(this, mMediaSessionCompat);

		//Add play action
		builder.addAction(
				new NotificationCompat.Action(android.R.drawable.ic_media_play, "Play",
						MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE))
				);

		//Add skip action
		builder.addAction(
				new NotificationCompat.Action(android.R.drawable.ic_media_next, "Skip",
						MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
				);

		//Add the close action
		builder.addAction(new NotificationCompat.Action(R.drawable.ic_stop, "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)));

		androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
				.setShowActionsInCompactView(0)
				.setMediaSession(mMediaSessionCompat.getSessionToken());

		builder.setStyle(style);

		//Add your small icon
		builder.setSmallIcon(R.mipmap.app_stat_icon);

		//show it!
		Notification notification = builder.build();
		if (BackwardsCompatibility.isQOrLater()) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	private void cancelNotification() {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.cancel(NOTIFICATION_ID);
		stopForeground(true);
	}

	/**
	 * Called when there's an error playing media. When this happens, the media player goes to
	 * the Error state. We warn the user about the error and release the media player.
	 */
    @Override
	public synchronized boolean onError(Exception ex) {
		Toast.makeText(getApplicationContext(), "Media player error! Resetting.",
				Toast.LENGTH_LONG).show();

		stopRecording(true);

		MusicRetriever.Item item = getMediaTrack();

		mState = State.Stopped;
		setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

		relaxResources(MediaPlayerOnRelaxResources.RELEASE, true); // release everything including the MediaPlayer
		giveUpAudioFocus();

		sendOnError(item);

		return true; // true indicates we handled the error
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;
        if (null != mPlayer) {
			// restart media player with new focus settings
			mPlayer.setVolume(1.0f, 1.0f);
        }

        //  If we were playing when we lost focus, we need to continue playing. (If we were paused/stopped
		//	just after losing focus, we don't get focus back, so would not go into this branch.
		if (mState == State.Paused && null != mPlayer && isPausedDueToLostAudioFocus) {
			final Intent intent = new Intent("com.search.gurbani.media.player.action.PLAY");
			intent.setClass(this, GurbaniStreamPlayerService.class);
			// Resume and pause are posted through processIntent to the main-looper handler instead
			// of being called directly, so they run after this focus callback has returned.
			processIntent(intent);

			isPausedDueToLostAudioFocus = false;
		}
	}

	private volatile boolean isPausedDueToLostAudioFocus = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onLostAudioFocus(boolean canDuck) {
        // On a duck-only loss the volume drops to 10% and playback goes on. A full loss pauses
        // playback and records the reason, so that gaining focus again can resume it.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // Pause or duck (lower the volume of) our player if it is currently playing.
        if (null != mPlayer && mPlayer.isPlaying()) {
			if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
				final Intent intent = new Intent("com.search.gurbani.media.player.action.PAUSE");
				intent.setClass(this, GurbaniStreamPlayerService.class);
				processIntent(intent);

				isPausedDueToLostAudioFocus = true;
			} else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
				//	We have no audio focus, but we Don't have pause the player!
				//	We just need to duck,
				mPlayer.setVolume(0.1f, 0.1f);
			}
		}
	}

	/**
	 * Receiver that pauses music playback when an intent is broadcast notifying
	 * that the audio is becoming noisy (e.g. a headset is disconnected from the device).
	 */
	private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			processPauseRequest();
		}
	};

	/**
	 * This handler holds only a weak reference, so messages still queued cannot keep a destroyed
	 * service in memory. Messages that arrive after the service is collected are dropped.
	 */
	static class MyHandler extends Handler {
        private final WeakReference<GurbaniStreamPlayerService> mContext;

        MyHandler(GurbaniStreamPlayerService context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            GurbaniStreamPlayerService service = mContext.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 10 carries the new play-list from the retriever, and 11 carries a single item whose
            // state changed.
            case 10:
                // the play-list of the music retriever has changed
                //noinspection unchecked
                handleMusicRetrieverDBChanged((List<MusicRetriever.Item>) msg.obj);
                break;

            case 11:
                // the state of an item of the music retriever has changed
                handleMusicRetrieverItemsStateChanged((MusicRetriever.Item) msg.obj);
                break;

            default:
                break;
        }
    }

	private final Handler mPrivateHandler = new MyHandler(this);
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            tryToGetAudioFocus();
            // Play from the media session is refused while focus cannot be had. This is unlike
            // processPlayRequest, which plays without focus.
            if (mAudioFocus != AudioFocus.Focused) {
				return;
			}
			processPlayRequest();
		}

		@Override
		public void onPause() {
			processPauseRequest();
		}

		@Override
		public void onSkipToNext() {
			// The skipping state is published first so controllers show it while the next item
			// loads.
			setMediaPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
			processNextRequest();
		}

		@Override
		public void onStop() {
			processStopRequest();
		}
	};

	private synchronized void handleMusicRetrieverDBChanged(List<MusicRetriever.Item> items) {
		sendOnMusicRetrieverPrepared(items);

		MusicRetriever.Item currentItem = getMediaTrack();
		if (null != currentItem && (null != mPlayer && mPlayer.isPlaying())) {
			// If the track that is playing has been removed from the new play-list, playback stops
			// and any recording is closed as aborted.
			if (!items.contains(currentItem)) {
				stopPlayer(true);
			}		
		}
	}

	public void scheduleFetchChannelsAvailability() {
		if (null != mRetriever) {
			mRetriever.scheduleFetchChannelsAvailability();
		}
	}

	public void cancelChannelsAvailabilityTask() {
		if (null != mRetriever) {
			mRetriever.cancelChannelsAvailabilityTask();
		}
	}

	private synchronized void handleMusicRetrieverItemsStateChanged(MusicRetriever.Item item) {
		sendOnMusicRetrieverItemsStateChanged(item);
	}

	/**
	 * Called when the service is to exit the background operations and terminate from memory.
	 */
	@Override
	public synchronized void onDestroy() {
		// Service is being killed, so make sure we release our resources.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mIntentReceiver);

		if (null != mUnmountReceiver) {
			this.unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}
		if (null != mMediaStoreObserver) {
			getContentResolver().unregisterContentObserver(mMediaStoreObserver);
			mMediaStoreObserver = null;
		}
		MusicRetriever.Item item = getMediaTrack();

		mState = State.Stopped;
		setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

		relaxResources(MediaPlayerOnRelaxResources.RELEASE, false); // release everything including the MediaPlayer
		giveUpAudioFocus();

		// The current item is marked offline and an error is broadcast, even when the service is
		// destroyed in the normal way.
		sendOnError(item);

		if( !BackwardsCompatibility.isFroyoOrLater() )
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen( mPhoneStateListener , PhoneStateListener.LISTEN_NONE );
		unregisterReceiver(mNoisyReceiver);

		mMediaSessionCompat.release();

		cancelNotification();

		// If the worker thread is alive, the scheduler stop is queued as the next task. It then
		// runs after any retrieval in progress instead of at the same time. Without a thread, it
		// runs right away on this thread.
		if (mRetrieveThreadStarted.get()) {
			mLock.lock();
			try {
				mRetrieveRunnable.set(() -> mRetriever.stopItemsAvailabilityScheduler());
			} finally {
				mLock.unlock();
			}
		} else {
			mRetriever.stopItemsAvailabilityScheduler();
		}

		// The temp recording is closed without sending any recording state.
		if (null != mRecordOutputStream) {
			try {
				mRecordOutputStream.close();
			} catch (IOException e) {
				// NOP
			} finally {
				mRecordOutputStream = null;
				mRecordDir = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Reloads the play-list once the radio channels have been imported.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

            if ("com.search.gurbani.database.channel.intent.action.RADIO_CHANNELS_IMPORTED".equals(action)) {
				retrievePlayListOffline(true);
			}
		}
	};

	private BroadcastReceiver mUnmountReceiver = null;

	private ContentObserver mMediaStoreObserver = null;

    @Override
	public IBinder onBind(Intent intent) {
        String action = intent.getAction();
		// Media browser clients get the session binder. Every other bind gets the local binder,
		// which hands out this service instance directly.
		if ("android.media.browse.MediaBrowserService".equals(action)) {
			return super.onBind(intent);
		}

		return mBinder;
	}

	public class GurbaniStreamPlayerServiceBinder extends Binder {

		//Called by the UI to get a reference to this (the) GurbaniStreamPlayerService.
		//
		//@return the GurbaniStreamPlayerService instance.
		public GurbaniStreamPlayerService getService() {
			return GurbaniStreamPlayerService.this;
		}
	}

	//Binder given to clients
	private final Binder mBinder = new GurbaniStreamPlayerServiceBinder();

	private void sendOnRecordingStateChanged(MusicRetriever.Item item, RecordingState state) {
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.RECORDING_STATE_CHANGED");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		retrieverIntent.putExtra("RECORDING_STATE_INTENT_DATA", state.name());
		sendBroadcast(retrieverIntent);
	}
		
	private void sendOnMusicRetrieverItemsStateChanged(MusicRetriever.Item item) {
		EventBus.getDefault().post(new OnMusicItemsStateChangedEvent(item));
	}

	private void sendOnMusicRetrieverPrepared(List<MusicRetriever.Item> items) {
		EventBus.getDefault().post(new OnMusicItemsPreparedEvent(new ArrayList<>(items)));
	}

	private void sendOnTrackChanged(MusicRetriever.Item currentItem, List<MusicRetriever.Item> items) {
		EventBus.getDefault().post(new OnTrackChangedEvent(currentItem, new ArrayList<>(items)));
	}

	private void sendOnInitializePlayerStart(MusicRetriever.Item item) {
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.INITIALIZE_PLAYER_START");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		sendBroadcast(retrieverIntent);
	}

	private void sendOnInitializePlayerSuccess(MusicRetriever.Item item) {
		final Intent intent = new Intent("com.search.gurbani.media.player.intent.action.INITIALIZE_PLAYER_SUCCESS");
		intent.setPackage(getBaseContext().getPackageName());
		intent.putExtra("ITEM_INTENT_DATA", item);
		intent.putExtra("AUDIO_SESSION_ID_INTENT_DATA", null != mPlayer ? mPlayer.getAudioSessionId() : -1);
		sendBroadcast(intent);
	}

	private void sendOnError(MusicRetriever.Item item) {
		if (null != item) {
			item.setState(MusicRetriever.Item.ChannelStatus.OFFLINE, MusicRetriever.Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE, System.currentTimeMillis());
		}

		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_ERROR");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		sendBroadcast(retrieverIntent);

		sendOnMusicRetrieverItemsStateChanged(item);
	}

	private void sendOnCompletion(MusicRetriever.Item item) {
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_COMPLETION");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		sendBroadcast(retrieverIntent);
	}

	private void sendOnResume(MusicRetriever.Item item) {					
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_RESUME_PLAY");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		retrieverIntent.putExtra("AUDIO_SESSION_ID_INTENT_DATA", null != mPlayer ? mPlayer.getAudioSessionId() : -1);
		sendBroadcast(retrieverIntent);				
	}

	private void sendOnPause(int position) {
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_PAUSE_PLAY");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("CURRENT_POSITION_INTENT_DATA", position);
		sendBroadcast(retrieverIntent);
	}

	private void sendOnStop(MusicRetriever.Item item) {
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_STOP_PLAY");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		sendBroadcast(retrieverIntent);
	}

	private void sendOnSkip(MusicRetriever.Item item) {
		final Intent retrieverIntent = new Intent("com.search.gurbani.media.player.intent.action.PLAYER_SKIP_PLAY");
		retrieverIntent.setPackage(getBaseContext().getPackageName());
		retrieverIntent.putExtra("ITEM_INTENT_DATA", item);
		sendBroadcast(retrieverIntent);
	}

	private void sendOnMetaChanged(Map<Integer, String> map) {
		EventBus.getDefault().post(new OnMetaChangedEvent(map));
	}
	
	private final ReentrantLock mLock = new ReentrantLock(true);
	private final AtomicBoolean mRetrieveThreadStarted = new AtomicBoolean(false);
	private final AtomicReference<Runnable> mRetrieveRunnable = new AtomicReference<>(null);

	/**
	 * Starts retrieving the playLists on the retrieving thread if it already exists or creates it if it doesn't.
	 * 
	 * @param forceRefresh if set, the play-list is retrieved even if one is already loaded.
	 */
    public void retrievePlayListOffline(final boolean forceRefresh) {
		mLock.lock();
		try {
			// Only the latest request is kept. Requests that pile up while a retrieval runs
			// collapse into one, so the worker thread runs at most one more retrieval after the
			// current one.
			mRetrieveRunnable.set(() -> { retrievePlayList(forceRefresh); });

            if (!mRetrieveThreadStarted.get()) {
				mRetrieveThreadStarted.set(true);

                // This single worker thread loops until no request is pending, then clears
                // mRetrieveThreadStarted and exits. The next call to this method starts a fresh
                // thread.
                new Thread(() -> {
                    while (true) {
                    	mLock.lock();
                        Runnable r;
						try {
							// The pending request is taken and cleared while holding the same lock
							// that retrievePlayListOffline uses to post one. Because of this, a
							// request is either seen here or it restarts a new thread; it is never
							// lost between the null check and the thread exiting.
							r = mRetrieveRunnable.getAndSet(null);
                            if (r == null) {
								// No pending Retrieve request, therefore the retrieveThread will die
                                mRetrieveThreadStarted.set(false);
								return;
							}
						} finally {
							mLock.unlock();
						}

                        r.run();
                    }
                }).start();
			}
		} finally {
			mLock.unlock();
		}		
	}

    public boolean mIsRefreshPending = false;

	/**
	 * Retrieve the play-list of <code>playableItems</code>.
	 * <p> Called from the thread that fetches play items (Media files, URLs etc.).
	 * </p>
	 * @param forceRefresh if set, the play-list is retrieved even if one is already loaded
	 * and no refresh is pending.
	 * @return whether the play-list was retrieved.
	 */
    private boolean retrievePlayList(final boolean forceRefresh) {
       // The play-list is only reloaded when it is empty, when the caller forces it, or when a
       // saved recording has set mIsRefreshPending. Loading clears that flag, so one save causes
       // exactly one extra reload.
       if (mRetriever.getPlayListSize() > 0 && !forceRefresh && !mIsRefreshPending) {
            return false;
        } else {
			mRetriever.prepare(getMediaTrack());
			mIsRefreshPending = false;
			return true;
        }
    }

    /**
	 * Checks if the service is running.
	 * @param context The context that this request is coming from
	 * @return Is the service running?
	 */
	public static boolean GurbaniStreamPlayerServiceRunning(Context context) {
		// The service is matched by its full class name. If this class is renamed or moved, that
		// string must be updated too.
		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE))
			if ("com.search.gurbani.media.player.GurbaniStreamPlayerService".equals(service.service.getClassName()))
				return true;

		return false;
	}

    /**
     * Unknown keys return an empty string and never null.
     */
    public String getPlayerMetadata(int flagId) {
        switch (flagId) {
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                return mArtist;
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return mBitrate;
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                return mChannelName;
            case MediaMetadataRetriever.METADATA_KEY_GENRE:
                return mGenre;
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                return mTitle ;
            default:
                return "";
        }
    }

    private void clearLocalPlayList() {
		if (null != mRetriever)
			mRetriever.clear(MusicRetriever.MusicType.LOCAL_CONTENT.bitSetValue(null));
    }

	/**
	 * Listens for the external storage being ejected or mounted.
	 */
	public void registerExternalStorageListener() {
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					final String action = intent.getAction();
					if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
						clearLocalPlayList();
					} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
						retrievePlayListOffline(true);
					}
				}
			};
			final IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Storage broadcasts carry a file: data URI, and without this scheme the filter would
			// not match them.
			iFilter.addDataScheme("file");

			this.registerReceiver(mUnmountReceiver, iFilter);
		} 
	}

	@Override
	public synchronized void onBufferingUpdate(int percent) {
        // A buffer level strictly between 0 and 100 shows buffering, and 100 or more shows
        // playing. At 0 the state is left as it was.
        if (percent > 0 && percent < 100) {
            setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
        } else if (percent >= 100) {
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
		}
	}

	/**
     * Public method to return the playlist from the {@link MusicRetriever}.
	 * @return the {@link com.search.gurbani.media.player.MusicRetriever.Item} list, or an empty list if there is no retriever.
	 */
    public List<MusicRetriever.Item> getPlayList() {
		return mRetriever != null ? mRetriever.getPlayList() : new ArrayList<>();
	}

	/**
     * Public method to switch to the playlist of the given music type.
	 *
	 * @param musicType  Music (data) type.
	 * @return The {@link com.search.gurbani.media.player.MusicRetriever.Item} list of that type, or an empty list if there is no retriever.
	 */
	public List<MusicRetriever.Item> switchPlayList(MusicRetriever.MusicType musicType) {
		return mRetriever != null ? mRetriever.switchPlayList(musicType) : new ArrayList<>();
	}

	@Nullable
	@Override
	public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
		// Only this app's own package may browse. Other callers get null and cannot connect.
		if (TextUtils.equals(clientPackageName, getPackageName())) {
			return new BrowserRoot(getString(R.string.app_name), null);
		}
		return null;
	}

	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		// There are no browsable children, so every parent gets a null result.
		result.sendResult(null);
	}

	public static NotificationCompat.Builder from(Context context) {
		String NOTIFICATION_CHANNEL_ID = "Radio";

		// On Oreo and later, every call registers the "Radio" channel again. Creating a channel
		// that already exists has no effect.
		if (BackwardsCompatibility.isOreoOrLater()) {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Gurbani Radio", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("The notification from Gurbani Radio");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.MAGENTA);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setContentTitle("Gurbani Stream Service")
				.setContentText("Service To Play Gurbani Radio Channels")
				.setSmallIcon(R.mipmap.app_icon)
				.setCategory(Notification.CATEGORY_PROGRESS)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	}

	/**
	 * Creates a notification builder showing the metadata of the given media session.
	 *
	 * @param context The context to create the builder.
	 * @param mediaSession the mediaSession to control the notification.
	 * @return The builder for creating a notification
	 */
	public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
		MediaControllerCompat controller = mediaSession.getController();
		// This expects the session to already have metadata. It is first set by playNextSong
		// before any of these notifications are shown.
		MediaDescriptionCompat description = controller.getMetadata().getDescription();

		String NOTIFICATION_CHANNEL_ID = "Radio";

		if (BackwardsCompatibility.isOreoOrLater()) {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Gurbani Radio", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("The notification from Gurbani Radio");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.MAGENTA);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
				.setLargeIcon(description.getIconBitmap())
				.setContentIntent(controller.getSessionActivity())
				.setCategory(Notification.CATEGORY_PROGRESS)
				.setDeleteIntent(MediaButtonReceiver
                        .buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_STOP))
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	}
}
