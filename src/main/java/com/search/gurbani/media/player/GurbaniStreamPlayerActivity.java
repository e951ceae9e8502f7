/*
 * Drives the audio player screen, which talks to GurbaniStreamPlayerService in two directions:
 * commands go out as intents sent with startService and named action strings, and results come
 * back as broadcasts handled by a receiver that is registered only while the service is bound and
 * the activity is resumed. Some UI state is read straight from the bound service's fields (track,
 * state, retriever, metadata), and the rest is corrected later by asynchronous replies such as
 * PLAYER_STATE_DATA_RETRIEVED. The play position is polled: each request is answered by a
 * broadcast that updates the seek bar and schedules the next request 500 ms later. The control
 * panel slides away 6 seconds after an interaction unless the pin view is selected. A finished
 * recording is offered in a save dialog whose callbacks send either SAVE_RECORDING or
 * CLEAR_RECORDING_SESSION.
 */
package com.search.gurbani.media.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.id3.audio.AudioFile;
import com.search.gurbani.id3.audio.AudioFileIO;
import com.search.gurbani.id3.tag.FieldKey;
import com.search.gurbani.id3.tag.Tag;
import com.search.gurbani.media.player.events.OnMetaChangedEvent;
import com.search.gurbani.media.player.gestures.GestureBuilderActivity;
import com.search.gurbani.media.player.gestures.GesturesHandler;
import com.search.gurbani.media.player.gestures.PlayerGestureCommandRegiser;
import com.search.gurbani.media.player.mediaplayer.GurbaniMediaPlayer;
import com.search.gurbani.media.player.visualizer.CircleRenderer;
import com.search.gurbani.media.player.visualizer.LineRenderer;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.SaveRecordedFileDialogFragment;
import com.search.gurbani.util.io.FileUtils;
import com.search.gurbani.views.VisualizerView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that a single onClick method dispatches every button. It also
 * receives the save dialog's onOk and onCancel results. It relies on inherited helpers such as
 * showMenu, showContent, setTitleBarTitle and isMenuShowing.
 */
public class GurbaniStreamPlayerActivity extends BaseSlidingPlayerListActivity
		implements View.OnClickListener,
		SaveRecordedFileDialogFragment.OnSaveRecordedFileDialogFragmentListener {

	/**
	 * Set in onServiceConnected and cleared on disconnect and in onDestroy. Most readers check it
	 * together with mBound, but handleOnStop, onSkipClicked and onError read it directly, so they
	 * expect a live binding.
	 */
	private GurbaniStreamPlayerService mService;
	/**
	 * True only between onServiceConnected and either onServiceDisconnected or onDestroy. It
	 * decides whether onResume re-initialises the UI or binds first.
	 */
	private boolean mBound;

	private VisualizerView mVisualizationView;

	private ToggleButton mRecordButton;
	private ToggleButton mPlayPauseButton;

	private Button mSkipButton;
	private Button mStopButton;
	private Button mRewindButton;
	private Button mEjectButton;

	private LinearLayout mLoadingProgressPanel;
	private LinearLayout mPlayControlPanel;
	private RelativeLayout mPlayPositionRelativeView;

	private TextView mCurrentPositionText;
	private TextView mDurationText;
	private SeekBar mPlayPositionSeekBar;

	private Animation mAlpha;
	private Animation mSlideUp;
	private Animation mSlideDown;

	/**
	 * Created during activity construction, so it runs on the main thread. It carries both the
	 * position polling runnable and the delayed panel-hide runnable.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Posted with a 6000 ms delay by showPlayControlPanel(true), and removed at the start of every
	 * showPlayControlPanel call, so each new interaction restarts the countdown.
	 */
	private Runnable mPlayControllerVisibilityRunnable;

	private GestureOverlayView mGesturesOverlayView;
	private GesturesHandler mGestureHandler;
	private MediaBrowserCompat mMediaBrowserCompat;

	private ImageView mPinnedView;

	/**
	 * Only forwards to the superclass. It is registered on the media controller, but playback
	 * state reaches the UI through broadcasts instead.
	 */
	private final MediaControllerCompat.Callback mMediaControllerCompatCallback =
		new MediaControllerCompat.Callback() {
			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state) {
				super.onPlaybackStateChanged(state);
			}
		};

	private final MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback =
		new MediaBrowserCompat.ConnectionCallback() {
			@Override
			public void onConnected() {
				super.onConnected();
				// Builds a controller from the browser's session token and attaches it to this
				// activity. Any exception in these steps is caught and ignored, so the activity
				// then simply has no media controller.
				try {
					MediaControllerCompat mediaController = new MediaControllerCompat(GurbaniStreamPlayerActivity.this,
						mMediaBrowserCompat.getSessionToken());
					mediaController.registerCallback(mMediaControllerCompatCallback);

					MediaControllerCompat.setMediaController(GurbaniStreamPlayerActivity.this, mediaController);
				} catch ( Exception e ) {
				}
			}
		};

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		// The order of steps matters. The events receiver is registered and mBound is set before
		// initUI runs, because initUI reads the service only when mBound is true. initUI also
		// sends a state request whose reply broadcast must find the receiver already registered.
		@Override
		public void onServiceConnected(ComponentName className,
			IBinder service) {

			Log.d("GurbaniStreamPlayerAct", "service connected");

			// Cast the IBinder and get the service instance
			GurbaniStreamPlayerService.GurbaniStreamPlayerServiceBinder binder =
				(GurbaniStreamPlayerService.GurbaniStreamPlayerServiceBinder) service;

			mService = binder.getService();
			registerPlayerEventsListener();
			mBound = true;

			// Called here because the first onResume ran before the binding existed. The method
			// clears the intent's data, so a later onResume does not start the same item again.
			MusicRetriever.Item incomingMedia = handleIncomingIntent();
			initUI(incomingMedia);

			if ( incomingMedia != null ) {
				onPlayItemSelected(incomingMedia);
				mService.mIsRefreshPending = true;
			}
		}

		// Runs when the service connection is lost. It puts the screen back into an idle state:
		// the visualizer is unlinked, the position polling stops, and the duration and position
		// return to zero.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			unregisterPlayerEventsListener();
			mVisualizationView.unlink();
			mBound = false;
			mService = null;

			// The controls are only disabled here when the loading panel was showing, which means
			// the connection dropped while the player was still preparing.
			if ( mLoadingProgressPanel.getVisibility() == View.VISIBLE ) {
				mLoadingProgressPanel.setVisibility(View.GONE);
				mRecordButton.setEnabled(false);
				mPlayPauseButton.setEnabled(false);
				mSkipButton.setEnabled(false);
				mStopButton.setEnabled(false);
			}
			mVisualizationView.clearView();
			if ( mPlayPauseButton.isChecked() ) {
				mPlayPauseButton.setChecked(false);
			}
			if ( mRecordButton.isChecked() ) {
				setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.STOPPED);
			}
			mHandler.removeCallbacks(updatePlayProgress);
			// A zero duration makes setDuration show "-:--" and leaves the seek bar's maximum as
			// it was.
			setDuration(0);
			setPlayerCurrentPosition(0);
			mPlayPositionRelativeView.setVisibility(View.VISIBLE);
			// Passing false shows the panel with no auto-hide, so the idle controls stay visible.
			showPlayControlPanel(false);
		}
	};

	/**
	 * Performs one polling step only. The next step is scheduled by
	 * setPlayerCurrentPositionAndScheduleNextUpdate when the service's reply arrives, so removing
	 * this callback, unregistering the receiver, or getting a reply without a position all end the
	 * loop.
	 */
	Runnable updatePlayProgress = new Runnable() {
		@Override
		public void run() {
			if ( mBound ) {
				requestPlayerCurrentPosition();
			}
		}
	};

	private String mBuffering = null;
	private TextView mBufferingProgressView = null;

	/**
	 * Reloads the gesture library whenever the gestures action is broadcast. It is registered in
	 * onCreate through registerGestureChangedListener and unregistered in onDestroy.
	 */
	private BroadcastReceiver mGestureChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String intentAction = intent.getAction();
			if ( "com.search.gurbani.media.player.gestures.action".equals(intentAction)) {

				mGestureHandler.reloadGestureLibrary();
			}
		}
	};

	/**
	 * A null value means the receiver is not registered. registerPlayerEventsListener and
	 * unregisterPlayerEventsListener use this to make repeated calls harmless.
	 */
	private BroadcastReceiver mPlayerEventsReceiver = null;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Views are looked up right after this call, so the content layout must already be in
		// place when super.onCreate returns.
		super.onCreate(savedInstanceState);

		// Paired with the unregister call in onDestroy. It delivers OnMetaChangedEvent to
		// onOnMetaChanged.
		EventBus.getDefault().register(this);

		mPinnedView = findViewById(R.id.pin_control_view);
		mPlayPauseButton = findViewById(R.id.playPauseButton);
		mSkipButton = findViewById(R.id.skipbutton);
		mRewindButton = findViewById(R.id.rewindbutton);
		mStopButton = findViewById(R.id.stopbutton);
		mEjectButton = findViewById(R.id.ejectbutton);
		mLoadingProgressPanel = findViewById(R.id.loading_progress_panel);
		mPlayControlPanel = findViewById(R.id.play_control_panel);
		mPlayPositionRelativeView = findViewById(R.id.play_position_view);
		mVisualizationView = findViewById(R.id.visualizer_view);

		mCurrentPositionText = findViewById(R.id.cur_pos_text_view);
		mDurationText = findViewById(R.id.duration_text_view);
		mPlayPositionSeekBar = findViewById(R.id.play_position_seek_bar);
		ViewGroup container = findViewById(R.id.gurbani_stream_player_container);
		mRecordButton = findViewById(R.id.togglerecordbutton);

		// The screen starts pinned, so the control panel does not auto-hide until the user unpins
		// it.
		mPinnedView.setSelected(true);

		// The rewind button is kept hidden
		mRewindButton.setVisibility(View.GONE);
		// Every control starts disabled, and enabled states are only set once the service reports
		// a track and its state.
		mRecordButton.setEnabled(false);
		mPlayPauseButton.setEnabled(false);
		mSkipButton.setEnabled(false);
		mStopButton.setEnabled(false);
		mLoadingProgressPanel.setVisibility(View.GONE);

		setPlayerCurrentPosition(0);
		setDuration(0);

		addCircleRenderer();

		addLineRenderer();

		mPinnedView.setOnClickListener(this);
		mRecordButton.setOnClickListener(this);

		mPlayPauseButton.setOnClickListener(this);

		mSkipButton.setOnClickListener(this);
		mRewindButton.setOnClickListener(this);

		mStopButton.setOnClickListener(this);
		mEjectButton.setOnClickListener(this);

		// When the slide-down animation ends, the panel and its buttons are hidden, so they stop
		// taking touches.
		mSlideDown = AnimationUtils.loadAnimation(this,
			R.anim.slide_down);
		mSlideDown
			.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					setPlayControlPanelVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationStart(Animation arg0) {

				}
			});

		mSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		mSlideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// The panel is brought to the front and made visible as the animation starts,
				// because otherwise the slide-up would animate a hidden view.
				mPlayControlPanel.bringToFront();
				setPlayControlPanelVisibility(View.VISIBLE);

			}
		});

		// A full fade out and back in takes 2 seconds: 1000 ms from opaque to transparent, then
		// 1000 ms in reverse, repeated forever. The record button uses it while recording.
		mAlpha = new AlphaAnimation(1.0f, 0.0f);
		mAlpha.setDuration(1000);
		mAlpha.setInterpolator(new LinearInterpolator());
		mAlpha.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
		mAlpha.setRepeatMode(Animation.REVERSE);

		// Does nothing while pinned. Otherwise it slides the panel down if it is visible and hides
		// the action bar in either case.
		mPlayControllerVisibilityRunnable = () -> {
			if ( !mPinnedView.isSelected() ) {

				if ( mPlayControlPanel.getVisibility() == View.VISIBLE ) {
					mPlayControlPanel.startAnimation(mSlideDown);
				}

				hideActionBar();
			}
		};

		// Action 1 is MotionEvent.ACTION_UP. On release the panel is shown with the 6 s auto-hide.
		// Down and move events show it and cancel any pending hide. Returning true consumes the
		// whole gesture, so the up event is delivered too.
		container.setOnTouchListener((v, motionEvent) -> {

			showPlayControlPanel(1 == motionEvent.getAction());
			return true;
		});

		mPlayPositionSeekBar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {

				// Polling restarts after the drag and the auto-hide timer is armed again.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// On release the position updates are resumed

					showPlayControlPanel(true);
					mHandler.post(updatePlayProgress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

					// Polling is paused during a drag so that incoming position replies do not
					// pull the thumb away from the user's finger.
					showPlayControlPanel(false);
					mHandler.removeCallbacks(updatePlayProgress);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

					// The fromUser check stops the programmatic setProgress calls made by polling
					// from being sent back to the service as seeks. Each user step sends a SEEK
					// intent with the progress in milliseconds, because setDuration sets the seek
					// bar maximum to the track length in milliseconds.
					if ( fromUser && mBound ) {

						// Only change the current_position if user changed the progress
						// This will be when user is dragging the seek bar to its new
						// position
						Intent seekIntent = new Intent(
							"com.search.gurbani.media.player.action.SEEK");
						seekIntent.setClass(GurbaniStreamPlayerActivity.this,
							GurbaniStreamPlayerService.class);
						seekIntent
							.putExtra(
								"com.search.gurbani.media.player.SEEK",
								progress);

						startService(seekIntent);
					}
				}
			});

		// Connects to the same service through the media browser API and passes this activity's
		// intent extras as root hints. The connection completes asynchronously in
		// mMediaBrowserCompatConnectionCallback.
		mMediaBrowserCompat = new MediaBrowserCompat(this, new ComponentName(this, GurbaniStreamPlayerService.class),
			mMediaBrowserCompatConnectionCallback, getIntent().getExtras());

		mMediaBrowserCompat.connect();

		mGesturesOverlayView = findViewById( R.id.gestures );

		// Gestures drawn on the overlay are matched by the handler and turned into player
		// commands. Whether the overlay takes input is decided in onResume from the application
		// setting.
		mGestureHandler = new GesturesHandler(this, new PlayerGestureCommandRegiser(this));
		mGesturesOverlayView.addOnGesturePerformedListener(mGestureHandler);

		registerGestureChangedListener();
	}

	/**
	 * While paused, the receiver is unregistered, so any broadcasts sent in that time are lost.
	 * The polling loop also stops, because its replies are no longer received. onResume registers
	 * the receiver again and rebuilds the UI.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if (mBound) {
			mVisualizationView.unlink();
			unregisterPlayerEventsListener();
		}
	}

	/**
	 * Applies the service's reply to REQUEST_PLAYER_STATE_DATA on top of what initUI set.
	 * isLocalContent is true only for a non-null track whose type is other than LOCAL_CONTENT, and
	 * only then can isPlaying enable the record button.
	 */
	private void initUIFromPlayerService(MusicRetriever.Item mediaTrack,
		boolean isPlaying, long duration, int current_position) {

		GurbaniMediaPlayer mPlayer = (mService !=null && mBound) ? mService.mPlayer : null;
		boolean isLocalContent = (mediaTrack != null)
			&& (MusicRetriever.MusicType.LOCAL_CONTENT != mediaTrack.type);
		boolean isRecordingAllowed = (mediaTrack == null) || mediaTrack.isRecordingPermitted();

		MusicRetriever mRetriever = (mService !=null && mBound) ? mService.mRetriever : null;

		GurbaniStreamPlayerService.State mState = (mService !=null && mBound) ?
			mService.getPlayerState() : GurbaniStreamPlayerService.State.Stopped;

		// When unbound, every input is ignored and the values of a stopped player with no track
		// are used instead.
		if ( mService == null || !mBound ) {
			mState = GurbaniStreamPlayerService.State.Stopped;
			duration = 0;
			isPlaying = false;
			isLocalContent = false;
			isRecordingAllowed = true;
			current_position = 0;
			mRetriever = null;
		}

		// While preparing, the play toggle and the enabled states are left as initUI or
		// onInitializePlayerStart set them.
		if ( GurbaniStreamPlayerService.State.Preparing != mState ) {
			mPlayPauseButton.setChecked(isPlaying);

			if ( isPlaying ) {
				if ( isLocalContent ) {
					mRecordButton.setEnabled( isRecordingAllowed);
				}
				else {
					mRecordButton.setEnabled(false);
				}

				mPlayPauseButton.setEnabled(true);

				// With a retriever present, the skip state comes from its hasMore answer in
				// initUI. Only without a retriever is skip forced on here.
				if ( mRetriever == null) {
					mSkipButton.setEnabled(true);
				}
				mStopButton.setEnabled(true);
			}
		}

		// When the duration extra is missing, Long.MIN_VALUE arrives, and its int cast is 0.
		// setDuration then shows "-:--".
		setDuration((int) (duration));

		// A position is only shown for a paused or playing state that has an actual player object.
		if ( ( GurbaniStreamPlayerService.State.Paused == mState ) || ( GurbaniStreamPlayerService.State.Playing == mState ) ) {
			if ( mPlayer != null ) {
				setPlayerCurrentPosition(current_position);
			}
		}
	}

	/**
	 * The answer comes back asynchronously as PLAYER_STATE_DATA_RETRIEVED and is handled by
	 * initUIFromPlayerService. It only arrives if the events receiver is registered. The track
	 * passed in may be null.
	 */
	private void requestPlayerStateDataToInitUi(MusicRetriever.Item mediaTrack) {

		Intent serviceIntent = new Intent(
			"com.search.gurbani.media.player.action.REQUEST_PLAYER_STATE_DATA");
		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
		serviceIntent.putExtra("ITEM_INTENT_DATA", mediaTrack);

		startService(serviceIntent);
	}

	/**
	 * Builds the screen from a track taken from the incoming intent or, failing that, from the
	 * service's current track, using whatever the bound service can answer right away. Playing
	 * state and position arrive later through the state request sent below.
	 */
	private void initUI(MusicRetriever.Item mediaTrackFromNotification) {

		int current_position = 0;
		long duration = 0;
		String album = "Not Playing";
		String title = "";
		String artist = "";
		String bitrate = "";
		String genre ="";
		boolean localContent;
		boolean isRecordingEnabled = false;
		boolean hasMoreMusic = false;
		GurbaniStreamPlayerService.State mState = GurbaniStreamPlayerService.State.Stopped;

		MusicRetriever.Item mediaTrack = (mediaTrackFromNotification == null) ?
			((mService !=null && mBound) ?
				mService.getMediaTrack() : null) : mediaTrackFromNotification;

		// The request goes out first, but its reply is delivered on the main thread. It can
		// therefore only be handled after this method returns, and it overrides the defaults set
		// below.
		requestPlayerStateDataToInitUi(mediaTrack);

		MusicRetriever.MusicType musicType = (mediaTrack != null) ? mediaTrack.getItemContentType() :
			MusicRetriever.MusicType.LOCAL_CONTENT;

		localContent = (mediaTrack != null) && ( MusicRetriever.MusicType.LOCAL_CONTENT
			!= mediaTrack.type);

		boolean isRecording = false;

		if ( mService !=null && mBound ) {
			isRecording = mService.isRecording();
			mState = mService.getPlayerState();
		}

		MusicRetriever mRetriever = (mService !=null && mBound) ? mService.mRetriever : null;

		if ( mRetriever != null ) {
			// Skip starts enabled only when the retriever reports more items.
			hasMoreMusic =  mRetriever.hasMore(false, true);
		}

		duration = (mediaTrack != null) ? mediaTrack.getDuration() : 0;

		isRecordingEnabled = (mediaTrack == null) || mediaTrack.isRecordingPermitted();

		// MediaStore's "<unknown>" placeholder is replaced by an empty string so that it never
		// reaches the title bar.
		album = ( (mediaTrack != null) && (mediaTrack.album != null) ) ? mediaTrack.album : "Not Playing";
		title = ( (mediaTrack != null) && (mediaTrack.title.get() != null) &&
			(!"<unknown>".contentEquals(mediaTrack.title.get()) ) ) ?
			mediaTrack.title.get() : "";
		artist = ((mediaTrack != null) && (mediaTrack.artist.get() != null) &&
			(!"<unknown>".contentEquals(mediaTrack.artist.get())) ) ?
			mediaTrack.artist.get() : "";

		// For anything other than local content, the labels come from the player's stream metadata
		// instead of the track's own fields.
		if ( MusicRetriever.MusicType.LOCAL_CONTENT != musicType ) {
			album = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) : "";
			title = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) : "";
			artist = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : "";
			genre = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) : "";
			bitrate = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) : "";
		}

		// Without a binding, every derived value is reset, so the screen shows "Not Playing" with
		// all controls off.
		if ( mService == null || !mBound ) {
			album = "Not Playing";
			title = "";
			artist = "";
			genre ="";
			bitrate = "";
			duration = 0;
			isRecording = false;
			isRecordingEnabled = true;
			mediaTrack = null;
			localContent = false;
			mState = GurbaniStreamPlayerService.State.Stopped;
			musicType = MusicRetriever.MusicType.LOCAL_CONTENT;
			hasMoreMusic = false;
			mRetriever = null;
		}

		mSkipButton.setEnabled(hasMoreMusic);

		// While preparing, the loading panel covers the controls, only stop stays enabled, and the
		// play toggle is shown checked as the intended state.
		if ( GurbaniStreamPlayerService.State.Preparing == mState ) {
			mLoadingProgressPanel.bringToFront();
			mLoadingProgressPanel.setVisibility(View.VISIBLE);

			mRecordButton.setEnabled(false);
			mPlayPauseButton.setEnabled(false);
			mSkipButton.setEnabled(false);
			mStopButton.setEnabled(true);

			mPlayPauseButton.setChecked(true);

			setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.STOPPED);
		}
		else {
			setRecordingButtonState(isRecording ? GurbaniStreamPlayerService.RecordingState.RECORDING : GurbaniStreamPlayerService.RecordingState.STOPPED);

			// Left unchecked here. The state reply checks it again when the service reports a
			// position.
			mPlayPauseButton.setChecked(false);

			if ( mediaTrack != null ) {

				mPlayPauseButton.setEnabled(true);

				if ( mRetriever == null) {
					mSkipButton.setEnabled(true);
				}

				// In any state other than Paused, stop and record are disabled here. For a playing
				// track, initUIFromPlayerService enables them again once the state reply arrives.
				if ( mState != GurbaniStreamPlayerService.State.Paused ) {
					mStopButton.setEnabled(false);
					mRecordButton.setEnabled(false);
				}
				else {
					mStopButton.setEnabled(true);

					if ( localContent ) {
						mRecordButton.setEnabled(isRecordingEnabled);
					} else {
						mRecordButton.setEnabled(false);
					}
				}
			}
			else {

				mRecordButton.setEnabled(false);
				mPlayPauseButton.setEnabled(false);
				mSkipButton.setEnabled(false);
				mStopButton.setEnabled(false);
			}

			mLoadingProgressPanel.setVisibility(View.GONE);
		}

		setDuration((int) (duration));
		setPlayerCurrentPosition(current_position);

		// When stopped, a temporary file left by an earlier recording session triggers the save
		// dialog. The "clearRecordSession" tag lookup stops repeated initUI calls from stacking a
		// second dialog. Otherwise the menu opens, unless the track came from outside the app.
		if ( GurbaniStreamPlayerService.State.Stopped == mState ) {
			DialogFragment saveRecordedFileDialogFragment = null;

			Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("clearRecordSession");

			if ((GurbaniStreamPlayerService.isTempFileFromLastSessionActive(this)) &&
				(fragment == null)) {
				saveRecordedFileDialogFragment = SaveRecordedFileDialogFragment
					.newInstance("Save Last Recording Session", null, null, null,
						null);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

				fragmentTransaction.addToBackStack(null);

				saveRecordedFileDialogFragment.show(fragmentTransaction,
					"clearRecordSession");
			}
			else if ( !isPlayerLaunchedFromOutsideApplication(mediaTrack) ) {
				showMenu(true);
			}
		}

		// The position row is only shown for local content. Streams hide it here.
		mPlayPositionRelativeView
			.setVisibility((MusicRetriever.MusicType.LOCAL_CONTENT == musicType) ?
				View.VISIBLE : View.GONE);

		populateMetadataInUI(album, title, artist, genre, bitrate);

		// The visualizer is linked only when the menu is hidden. Linking goes through an
		// asynchronous audio session id request.
		if ( !isMenuShowing() && mBound ) {
			linkVisualizer();
		}

		mHandler.post(updatePlayProgress);
	}

	@Override
	protected void unlinkVisualizer() {

		if ( mVisualizationView != null ) {
			mVisualizationView.unlink();
		}
	}

	/**
	 * Called with the session id from the service's reply. The mBound check ignores replies that
	 * arrive after the binding has ended.
	 */
	private void linkVisualizer(int audioSessionId) {

		if ( mVisualizationView != null && mBound ) {
			mVisualizationView.link(audioSessionId);
		}
	}

	/**
	 * Asks the service for its audio session id. The receiver only links when the reply's extras
	 * carry LINK_VISUALIZER set to true, so that flag has to come back with the id.
	 */
	@Override
	protected void linkVisualizer() {

		Intent serviceIntent = new Intent(
			"com.search.gurbani.media.player.action.REQUEST_AUDIO_SESSION_ID");
		Bundle bundle = new Bundle();
		bundle.putBoolean("LINK_VISUALIZER", true);
		serviceIntent.putExtras(bundle);

		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);

		startService(serviceIntent);
	}

	/**
	 * Channel availability fetching is scheduled here and cancelled in onClosed, and only while
	 * bound.
	 */
	@Override
	public void onOpen() {

		super.onOpen();

		if ( mBound ) {
			mService.scheduleFetchChannelsAvailability();
		}
	}

	@Override
	public void onClosed() {
		super.onClosed();

		if ( mBound ) {
			mService.cancelChannelsAvailabilityTask();
		}
	}

	/**
	 * Looks up a file path first in the external MediaStore audio table, then in the internal one,
	 * and builds a LOCAL_CONTENT item from the first matching row. It returns null when neither
	 * table matches.
	 */
	private MusicRetriever.Item getAudioItemFromFilePath(String filePath, ContentResolver theContentResolver) {

		MusicRetriever.Item item  = null;

		Cursor cursor = null;

		try {
			// From Android Q on, the external volume is addressed by name. Older versions use the
			// fixed external content URI.
			final Uri mediaStoreUri = BackwardsCompatibility.isQOrLater() ?
				MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			String[] columns =
				{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DATA};

			cursor =
				theContentResolver.query(mediaStoreUri, columns, MediaStore.Audio.Media.DATA + " LIKE ?",
					new String[]{filePath},
					null);

			if ( (cursor != null) && cursor.moveToFirst() ) {
				int id_iCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int artist_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int title_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int album_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int duration_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int disp_name_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

				long thisId = cursor.getLong(id_iCol);
				String thisArtist = cursor.getString(artist_iCol);
				String thisTitle = cursor.getString(title_iCol);
				String thisAlbum = cursor.getString(album_iCol);
				long thisDuration = cursor.getLong(duration_iCol);
				String displayName = "File: " + cursor.getString(disp_name_iCol);

				// The second id is the MediaStore id negated, so row 42 gives -42.
				item = new MusicRetriever.Item(thisId, -thisId, thisArtist, thisTitle, thisAlbum,
						displayName, thisDuration, MusicRetriever.MusicType.LOCAL_CONTENT,
						null, 1, null);
			}
			else {
				final Uri internalStoreUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

				// The first cursor is closed before the variable is reused for the
				// internal-storage query.
				if ( cursor != null ) {
					cursor.close();
				}

				cursor =
					theContentResolver.query(internalStoreUri, columns, MediaStore.Audio.Media.DATA + " LIKE ?",
						new String[]{filePath}, null);

				if ( (cursor != null) && cursor.moveToFirst() ) {
					int id_iCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
					int artist_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
					int title_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					int album_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
					int duration_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
					int disp_name_iCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

					long thisId = cursor.getLong(id_iCol);
					String thisArtist = cursor.getString(artist_iCol);
					String thisTitle = cursor.getString(title_iCol);
					String thisAlbum = cursor.getString(album_iCol);
					long thisDuration = cursor.getLong(duration_iCol);
					String displayName = "File: " + cursor.getString(disp_name_iCol);

					item = new MusicRetriever.Item(thisId, -thisId, thisArtist, thisTitle, thisAlbum,
							displayName, thisDuration, MusicRetriever.MusicType.LOCAL_CONTENT,
							null, 1, null);
				}
			}

			// The cursor is set to null after closing so the finally block does not close it a
			// second time. The finally block still closes it on any exception.
			if ( cursor != null && !cursor.isClosed() ) {
				cursor.close();
				cursor = null;
			}
		} catch ( SecurityException sex ) {
			// From Marshmallow on, a missing storage permission yields null, and the caller then
			// falls back to reading tags from the file. On older versions the exception is
			// rethrown.
			if (BackwardsCompatibility.isMarshMellowOrLater()) {
				return null;
			}

			throw sex;
		} finally {
			if ( cursor != null && !cursor.isClosed() ) {
				cursor.close();
			}
		}

		return item;
	}

	/**
	 * True only for a non-null track that is not a managed item. initUI uses this to avoid opening
	 * the menu.
	 */
	private boolean isPlayerLaunchedFromOutsideApplication(MusicRetriever.Item theIncomindMediaTrack) {

		return (theIncomindMediaTrack != null) && !theIncomindMediaTrack.isManagedItem();
	}

	/**
	 * Turns an ACTION_VIEW intent into a playable item. An audio MIME type becomes a stream item.
	 * A file URI is looked up in MediaStore, then read from its tags if needed. Other inputs give
	 * null. Exceptions are logged and return null. When one is thrown before the data is cleared,
	 * the intent keeps its data and the next onResume tries again.
	 */
	private MusicRetriever.Item handleIncomingIntent() {

		Intent theIntent = getIntent();

		MusicRetriever.Item item = null;

		try {
			if ( theIntent != null && Intent.ACTION_VIEW.equals(theIntent.getAction()) ) {
				Uri data = theIntent.getData();
				String mimeType = theIntent.getType();

				if ( data != null ) {
					if ( mimeType != null && mimeType.startsWith("audio/") ) {
						// A negative id based on the current time, different for each launch.
						long thisId = -System.currentTimeMillis();

						String thisStreamUrlSegment = data.getLastPathSegment();

						// Traced examples: segment "song.mp3" has no slash, so -1 becomes 0, the
						// dot is at 4, and the name is "song". Segment "song" gives "song" through
						// the second branch. An empty segment keeps -1 on both sides and stays "".
						int lastSlashIndex = (thisStreamUrlSegment != null) ? thisStreamUrlSegment.lastIndexOf('/')
							: -1;
						if ( thisStreamUrlSegment != null && lastSlashIndex < thisStreamUrlSegment.length() - 1 ) {
							lastSlashIndex += 1;
						}

						int lastDotIndex = (thisStreamUrlSegment != null) ? thisStreamUrlSegment.lastIndexOf('.') : -1;
						String displayName = thisStreamUrlSegment;

						if ( (-1 != lastSlashIndex) && (-1 != lastDotIndex) ) {
							displayName = thisStreamUrlSegment.substring(lastSlashIndex, lastDotIndex);
						} else if ( -1 != lastSlashIndex ) {
							displayName = thisStreamUrlSegment.substring(lastSlashIndex);
						}

						String scheme = data.getScheme();
						// Only http and https URIs are flagged as streams. Other schemes, such as
						// content, are still typed URL_AUDIO_STREAM.
						boolean isStream = "http".equals(scheme) || "https".equals(scheme);

						item = new MusicRetriever.Item(0, thisId, null, null, displayName, null, -1,
								MusicRetriever.MusicType.URL_AUDIO_STREAM,
								data.toString(), 1, null, isStream, false);
					} else {
						String scheme = data.getScheme();
						if ( "file".equals(scheme) ) {
							String path = data.getPath();

							if ( path != null ) {
								File file = new File(path);
								item = getAudioItemFromFilePath(file.getAbsolutePath(), getContentResolver());

								if ( item == null ) {
									// Used when MediaStore has no row for the file. The defaults
									// are the file name and the name of its folder, and a present
									// tag overwrites them.
									final AudioFile af = AudioFileIO.read(file);

									Tag tag = af.getTag();

									String thisArtist = "";
									String thisTitle = file.getName();
									String thisAlbum = FileUtils.getEnclosingDirectory(file).getName();
									String displayName = "";
									int rating = 1;
									String bpm = null;

									if ( tag != null ) {
										thisArtist = af.getTag().getFirst(FieldKey.ARTIST);
										thisTitle = af.getTag().getFirst(FieldKey.TITLE);
										thisAlbum = af.getTag().getFirst(FieldKey.ALBUM);
										displayName = af.getTag().getFirst(FieldKey.COMMENT);
										bpm = af.getTag().getFirst(FieldKey.BPM);
									}

									// The track length is multiplied by 1000 to match the
									// millisecond durations used elsewhere, so 245 becomes 245000.
									long thisDuration = af.getAudioHeader().getTrackLength() * 1000L;
									MusicRetriever.MusicType musicType =
										MusicRetriever.MusicType.LOCAL_CONTENT;
									String mediaUrlSegment = data.toString();
									// The id is the title's hash forced to be non-positive. A hash
									// of 123 gives -123, negative hashes stay as they are, and a
									// null title gives -1.
									long thisId = (thisTitle != null) ? thisTitle.hashCode() : -1;
									if ( thisId > 0 ) {
										thisId = -thisId;
									}

									item = new MusicRetriever.Item(0, thisId, thisArtist, thisTitle, thisAlbum,
											displayName,
										thisDuration, musicType, mediaUrlSegment, rating,
										bpm, false, false);
								}
							}
						}
					}

					// Clearing the data makes the same intent produce null on the next call.
					theIntent.setData(null);
				}
			}
		} catch ( Exception ex ) {
			Log.e("GurbaniStreamPlayerAct", "Exception in Handling incoming Intent", ex);
		}

		return item;
	}

	/**
	 * When already bound, this undoes onPause by registering the receiver again and rebuilding the
	 * UI. On first start it binds, and onServiceConnected does that work instead.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if ( mBound ) {
			registerPlayerEventsListener();

			MusicRetriever.Item incomingItem = handleIncomingIntent();
			initUI(incomingItem);

			if ( incomingItem != null ) {
				onPlayItemSelected(incomingItem);
				mService.mIsRefreshPending = true;
			}
		} else {
			bindToService();
		}

		showPlayControlPanel(false);

		GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) getApplication();
		mGesturesOverlayView.setEnabled( gurbaniSearchApplication.isKirtanPlayGesturesEnabled() );

		// The visualizer view is hidden on Marshmallow and later when the record-audio permission
		// has been denied.
		if ( BackwardsCompatibility.isMarshMellowOrLater()
			&& ( ContextCompat.checkSelfPermission(this,
			Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED ) ) {
			mVisualizationView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opaque pink circle renderer drawn with a 3 px anti-aliased stroke.
	 */
	private void addCircleRenderer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleRenderer circleRenderer = new CircleRenderer(paint, true);
		mVisualizationView.addRenderer(circleRenderer);
	}

	/**
	 * Renderer with two paints: a thin translucent blue line and a thicker pink flash paint.
	 */
	private void addLineRenderer() {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(3f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 222, 92, 143));
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
		mVisualizationView.addRenderer(lineRenderer);
	}

	/**
	 * Every call cancels a pending hide, slides the panel up only if it is not already visible,
	 * and shows the action bar. With delayed true, the hide runs 6000 ms later. With false, the
	 * panel stays until a later call arms the timer.
	 */
	private void showPlayControlPanel(boolean delayed) {

		mHandler.removeCallbacks(mPlayControllerVisibilityRunnable);

		if ( mPlayControlPanel.getVisibility() != View.VISIBLE ) {
			mPlayControlPanel.startAnimation(mSlideUp);
		}

		showActionBar();

		if ( delayed ) {
			mHandler.postDelayed(mPlayControllerVisibilityRunnable, 6000);
		}
	}

	/**
	 * The skip button is not changed here, so it keeps its own visibility.
	 */
	private void setPlayControlPanelVisibility(int visibility) {

		mRecordButton.setVisibility(visibility);
		mPlayPauseButton.setVisibility(visibility);
		mStopButton.setVisibility(visibility);
		mEjectButton.setVisibility(visibility);

		mPlayControlPanel.setVisibility(visibility);
	}

	/**
	 * The toggle has already flipped when onClick runs, so checked means the user asked to play.
	 * Resuming a paused recording shows the record toggle as recording, and pausing during a
	 * recording shows it as stopped.
	 */
	public void onPlayPauseClicked() {

		Intent serviceIntent = null;

		if ( mPlayPauseButton.isEnabled() ) {
			if ( mPlayPauseButton.isChecked() ) {
				if ( mBound && mService.isRecordingPaused() ) {
					setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.RECORDING);
				}
				showPlayControlPanel(true);

				serviceIntent = new Intent(
					"com.search.gurbani.media.player.action.PLAY");
				serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
				startService(serviceIntent);

			} else {
				if ( mBound && mService.isRecording() ) {
					setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.STOPPED);
				}
				showPlayControlPanel(false);

				serviceIntent = new Intent(
					"com.search.gurbani.media.player.action.PAUSE");
				serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
				startService(serviceIntent);
			}
		}
	}

	private void processStartRecording() {

		showPlayControlPanel(true);

		Intent serviceIntent = new Intent(
			"com.search.gurbani.media.player.action.START_RECORDING");
		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);

		startService(serviceIntent);
	}

	/**
	 * The toggle's new checked state decides the action: checked starts pulsing and recording.
	 * Unchecked sends STOP_RECORDING and opens the save dialog at once, filled with the player's
	 * metadata, or nulls when unbound. The outcome returns through onOk or onCancel.
	 */
	public void onRecordClicked() {

		if (mRecordButton.isEnabled()) {
			if (mRecordButton.isChecked()) {
				mRecordButton.startAnimation(mAlpha);

				processStartRecording();
			} else {
				mRecordButton.clearAnimation();
				showPlayControlPanel(false);

				Intent serviceIntent = new Intent(
					"com.search.gurbani.media.player.action.STOP_RECORDING");
				serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
				startService(serviceIntent);

				String album = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) : null;
				String title = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) : null;
				String artist = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : null;
				String genre = (mService !=null && mBound) ? mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) : null;

				DialogFragment saveRecordedFileDialogFragment = SaveRecordedFileDialogFragment
					.newInstance("Save Recording", album, title, artist,
						genre);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

				fragmentTransaction.addToBackStack(null);

				saveRecordedFileDialogFragment.show(fragmentTransaction, null);

			}
		}
	}

	/**
	 * Acts only when the toggle is currently unchecked and sets it itself, so repeated calls send
	 * PLAY only once.
	 */
	public void onPlayClicked() {

		if ( mPlayPauseButton.isEnabled() && !mPlayPauseButton.isChecked() ) {
			mPlayPauseButton.setChecked(true);

			showPlayControlPanel(true);

			Intent serviceIntent = new Intent(
				"com.search.gurbani.media.player.action.PLAY");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			startService(serviceIntent);
		}
	}

	/**
	 * Acts only when the toggle is checked, so a second pause call sends nothing.
	 */
	public void onPauseClicked() {

		if ( mPlayPauseButton.isEnabled() && mPlayPauseButton.isChecked() ) {
			mPlayPauseButton.setChecked(false);

			showPlayControlPanel(false);

			Intent serviceIntent = new Intent(
				"com.search.gurbani.media.player.action.PAUSE");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			startService(serviceIntent);
		}
	}

	/**
	 * Reads the service's track directly, so it expects mService to be set. Play stays enabled
	 * only when there is no track or the track is managed. A managed track with album "Asa" shows
	 * "Asa, " in yellow followed by "Not Playing" in red.
	 */
	private void handleOnStop() {

		mHandler.removeCallbacks(updatePlayProgress);
		mLoadingProgressPanel.setVisibility(View.GONE);

		showPlayControlPanel(false);

		MusicRetriever.Item item = mService.getMediaTrack();

		mPlayPauseButton.setEnabled((item == null) || item.isManagedItem());

		String album = ( (item != null) && (item.album != null) &&
			(item.isManagedItem()) ) ? item.album + ", " : null;
		String title = "Not Playing";

		populateMetadataInUI(album, title, "", "", "", "");

		setPlayerCurrentPosition(0);

		mPlayPauseButton.setChecked(false);
	}

	/**
	 * The UI is reset before STOP is sent. The service's PLAYER_STOP_PLAY broadcast later runs
	 * handleOnStop again through onPlayerStop.
	 */
	public void onStopClicked() {

		Log.i( "GurbaniStreamPlayerAct", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stop button clicked from UI" );

		if (mStopButton.isEnabled()) {

			handleOnStop();

			Intent serviceIntent = new Intent(
				"com.search.gurbani.media.player.action.STOP");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			startService(serviceIntent);
		}

		Log.i( "GurbaniStreamPlayerAct", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stop button ended on UI" );
	}

	/**
	 * The screen is cleared before SKIP is sent. The record button is judged by the next track: it
	 * is enabled only when that track is not LOCAL_CONTENT and allows recording. mService is read
	 * without a binding check.
	 */
	public void onSkipClicked() {

		if (mSkipButton.isEnabled()) {

			mHandler.removeCallbacks(updatePlayProgress);
			setPlayerCurrentPosition(0);

			MusicRetriever.Item item = mService.getMediaTrack();

			String album = ( (item != null) &&
				(item.album != null) ) ? item.album + ", " : null;
			String title = "Not Playing";

			populateMetadataInUI(album, title, "", "", "", "");

			item = mService.peekNextMediaTrack();

			if ( (item != null) && (MusicRetriever.MusicType.LOCAL_CONTENT
				!= item.getItemContentType()) ) {
				mRecordButton.setEnabled(item.isRecordingPermitted());
			} else {
				mRecordButton.setEnabled(false);
			}

			showPlayControlPanel(true);

			Intent serviceIntent = new Intent(
				"com.search.gurbani.media.player.action.SKIP");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			startService(serviceIntent);
		}
	}

	@Override
	public void onClick(View view) {

		// Pinning shows the panel with no auto-hide. Unpinning starts the 6 s countdown and
		// switches the icon to the unpinned image.
		if (view == mPinnedView) {

			int iconResourceId = R.drawable.pinned;

			if ( !mPinnedView.isSelected() ) {
				mPinnedView.setSelected(true);
				showPlayControlPanel(false);
			} else {
				mPinnedView.setSelected(false);
				showPlayControlPanel(true);
				iconResourceId = R.drawable.unpinned;
			}

			mPinnedView.setImageResource(iconResourceId);

			return;
		}

		if (view == mPlayPauseButton) {
			onPlayPauseClicked();
			return;
		}

		if (view == mSkipButton) {
			onSkipClicked();
			return;
		}

		// Still handled even though onCreate hides this button.
		if (view == mRewindButton) {

			setPlayerCurrentPosition(0);

			showPlayControlPanel(true);

			Intent serviceIntent = new Intent(
				"com.search.gurbani.media.player.action.REWIND");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			startService(serviceIntent);

			return;
		}

		if (view == mStopButton) {
			onStopClicked();
			return;
		}

		if (view == mRecordButton) {
			onRecordClicked();
			return;
		}

		// Stops playback like the stop button but without handleOnStop: it disables stop, resets
		// the position and title, sends STOP, and then calls showMenu(false).
		if (view == mEjectButton) {
			mHandler.removeCallbacks(updatePlayProgress);
			mLoadingProgressPanel.setVisibility(View.GONE);

			mStopButton.setEnabled(false);

			setPlayerCurrentPosition(0);

			MusicRetriever.Item item = (mService != null && mBound) ? mService.getMediaTrack() : null;

			String album = ( (item != null) &&
				(item.album != null) ) ? item.album + ", " : null;
			String title = "Not Playing";

			populateMetadataInUI(album, title, "", "", "", "");

			showPlayControlPanel(false);

			Intent serviceIntent = new Intent(
				"com.search.gurbani.media.player.action.STOP");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			startService(serviceIntent);

			mPlayPauseButton.setChecked(false);

			showMenu(false);
			return;
		}
	}

	/**
	 * The headset hook and media play/pause keys both become TOGGLE_PLAYBACK and are consumed.
	 * Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

				Intent serviceIntent = new Intent(
					"com.search.gurbani.media.player.action.TOGGLE_PLAYBACK");
				serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
				startService(serviceIntent);

				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void bindToService() {

		Intent serviceIntent = new Intent(this, GurbaniStreamPlayerService.class);

		// Starting the service before binding keeps it running after this activity unbinds, since
		// a started service outlives its bindings.
		if (!GurbaniStreamPlayerService.GurbaniStreamPlayerServiceRunning(this)) {
			startService(serviceIntent);
		}

		bindService(serviceIntent, mConnection,
			Context.BIND_AUTO_CREATE);
	}

	/**
	 * Converts milliseconds to "m.ss": 125000 gives 2 minutes and (125000 − 120000) / 1000 = 5
	 * seconds, so "2.05".
	 */
	private void setPlayerCurrentPosition(int progress) {

		int minutes = progress / 60000;
		int seconds = (progress - (minutes * 60000)) / 1000;

		mCurrentPositionText.setText(String.format(Locale.US, "%d.%02d",
			minutes, seconds));

		mPlayPositionSeekBar.setProgress(progress);
	}

	/**
	 * Only a positive duration updates the seek bar maximum. For example, 3599999 ms shows
	 * "59.59". Zero or a negative value shows "-:--" and keeps the previous maximum.
	 */
	private void setDuration(int duration) {

		if ( duration > 0 ) {
			mPlayPositionSeekBar.setMax(duration);

			int minutes = duration / 60000;
			int seconds = (duration - (minutes * 60000)) / 1000;

			mDurationText.setText(String.format(Locale.US, "%d.%02d",
				minutes, seconds));
		} else {
			mDurationText.setText("-:--");
		}

	}

	/**
	 * Puts the screen into the preparing state when the service starts loading. Streams hide the
	 * position row, and local items show their known duration with the position at zero.
	 */
	public void onInitializePlayerStart(MusicRetriever.Item mediaTrack) {

		setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.STOPPED);

		mPlayPauseButton.setChecked(true);

		mLoadingProgressPanel.bringToFront();
		mLoadingProgressPanel.setVisibility(View.VISIBLE);

		mPlayPauseButton.setEnabled(false);
		mSkipButton.setEnabled(false);
		mRecordButton.setEnabled(false);

		if ( (mediaTrack != null) && (mediaTrack.type != MusicRetriever.MusicType.LOCAL_CONTENT) ) {
			mPlayPositionRelativeView.setVisibility(View.GONE);
		} else {
			if ( mediaTrack != null ) {
				setDuration((int) (mediaTrack.getDuration()));
			}
			else {
				setDuration(0);
			}
			setPlayerCurrentPosition(0);
			mPlayPositionRelativeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Integer.MIN_VALUE marks a reply without a position. No next poll is scheduled then, which
	 * ends the loop.
	 */
	private void setPlayerCurrentPositionAndScheduleNextUpdate(int position) {

		if (Integer.MIN_VALUE != position) {
			setPlayerCurrentPosition(position);
			mHandler.postDelayed(updatePlayProgress, 500);
		}
	}

	/**
	 * The service answers with PLAYER_CURRENT_POSITION_RETRIEVED.
	 */
	private void requestPlayerCurrentPosition() {

		Intent serviceIntent = new Intent(
			"com.search.gurbani.media.player.action.REQUEST_PLAYER_CURRENT_POSITION");
		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);

		startService(serviceIntent);
	}

	/**
	 * Leaves the loading state once the player is ready. Items that are not LOCAL_CONTENT may
	 * record when permitted and take their labels from the service's metadata. Among those,
	 * unmanaged items show a position row while managed ones hide it. Local items use their own
	 * fields and never record. The session id is -1 when the extra is missing.
	 */
	public void onInitializePlayerSuccess(MusicRetriever.Item mediaTrack,
		int audioSessionId) {

		mLoadingProgressPanel.setVisibility(View.GONE);
		mPlayPauseButton.setEnabled(true);
		mStopButton.setEnabled(true);

		MusicRetriever mRetriever = mBound ? mService.mRetriever : null;
		boolean hasMoreMusic =  (mRetriever != null) ? mRetriever.hasMore(false, true) : false;
		mSkipButton.setEnabled(hasMoreMusic);
		boolean isRecordingEnabled = (mediaTrack == null) || mediaTrack.isRecordingPermitted();

		String album = null;
		String title = null;
		String artist = null;
		String genre = null;
		String bitrate = null;

		// This branch reads mService without a binding check.
		if ( (mediaTrack != null) &&
			(mediaTrack.type != MusicRetriever.MusicType.LOCAL_CONTENT) ) {
			mRecordButton.setEnabled(isRecordingEnabled);

			if ( !mediaTrack.isManagedItem() ) {
				setDuration((int) (mediaTrack
					.getDuration()));
				mPlayPositionRelativeView
					.setVisibility(View.VISIBLE);
				mHandler.post(updatePlayProgress);
			} else {
				mPlayPositionRelativeView
					.setVisibility(View.GONE);
			}

			album = mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			title = mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			artist = mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			genre = mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			bitrate = mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		} else {
			album = (mediaTrack != null) ? mediaTrack.album : "Not Playing";
			title = ( (mediaTrack != null) && (mediaTrack.title.get() != null) &&
				(!"<unknown>".contentEquals(mediaTrack.title.get()) ) ) ?
				mediaTrack.title.get() : "";
			artist =( (mediaTrack != null) && (mediaTrack.artist.get() != null) &&
				(!"<unknown>".contentEquals(mediaTrack.artist.get())) ) ?
				mediaTrack.artist.get() : "";
			genre = "";
			bitrate = "";

			mPlayPositionRelativeView.setVisibility(View.VISIBLE);

			mHandler.post(updatePlayProgress);

			mRecordButton.setEnabled(false);
		}

		populateMetadataInUI(album, title, artist, genre, bitrate);

		showPlayControlPanel(true);

		mVisualizationView.link(audioSessionId);
		mVisualizationView.flash();
	}

	/**
	 * Reads mService.mRetriever directly, so it expects a live binding. Play stays enabled so the
	 * user can retry, and skip depends on whether more items exist.
	 */
	public void onError(MusicRetriever.Item mediaTrack) {

		if (mLoadingProgressPanel.getVisibility() == View.VISIBLE) {
			mLoadingProgressPanel.setVisibility(View.GONE);
		}

		mVisualizationView.clearView();
		mVisualizationView.unlink();

		MusicRetriever mRetriever = mService.mRetriever;
		boolean hasMoreMusic =  (mRetriever != null) ? mRetriever.hasMore(false, true) : false;
		mSkipButton.setEnabled(hasMoreMusic);

		mPlayPauseButton.setEnabled(true);

		if ( mPlayPauseButton.isChecked() ) {
			mPlayPauseButton.setChecked(false);
		}

		if ( mediaTrack != null ) {
			if ( mediaTrack.type == MusicRetriever.MusicType.LOCAL_CONTENT ) {
				mPlayPositionRelativeView
					.setVisibility(View.VISIBLE);
			}
			else {
				mPlayPositionRelativeView
					.setVisibility(View.GONE);
			}
		}

		String album = ( (mediaTrack != null) &&
			(mediaTrack.album != null) ) ? mediaTrack.album + ", " : null;
		String title = "Not Playing";

		populateMetadataInUI(album, title, "", "", "", "");

		showPlayControlPanel(false);
	}

	/**
	 * Stops polling and shows "<album>, Not Playing". Enabled states are left unchanged.
	 */
	public void onCompletion(MusicRetriever.Item mediaTrack) {

		mHandler.removeCallbacks(updatePlayProgress);
		mVisualizationView.clearView();

		mPlayPauseButton.setChecked(false);

		String album = ( (mediaTrack != null) &&
			(mediaTrack.album != null) ) ? mediaTrack.album + ", " : null;
		String title = "Not Playing";

		populateMetadataInUI(album, title, "", "", "", "");
	}

	/**
	 * The visualizer is flashed before it is unlinked. The position comes from the broadcast, or 0
	 * when that extra is missing.
	 */
	public void onPlayerPause(int position) {

		mVisualizationView.flash();
		mVisualizationView.unlink();

		mHandler.removeCallbacks(updatePlayProgress);

		mPlayPauseButton.setEnabled(true);
		mStopButton.setEnabled(true);

		mPlayPauseButton.setChecked(false);

		setPlayerCurrentPosition(position);
	}

	/**
	 * The visualizer is linked again with the session id from the broadcast, and polling restarts.
	 */
	public void onPlayerResume(MusicRetriever.Item mediaTrack,
		int audioSessionId) {

		mVisualizationView.link(audioSessionId);

		mHandler.post(updatePlayProgress);

		mPlayPauseButton.setEnabled(true);
		mStopButton.setEnabled(true);

		mPlayPauseButton.setChecked(true);
	}

	public void onPlayerSkip(MusicRetriever.Item mediaTrack) {

		mVisualizationView.clearView();
	}

	/**
	 * Runs when the service reports a stop. If the service is still recording or has a paused
	 * recording, the save dialog opens with the player's metadata.
	 */
	public void onPlayerStop(MusicRetriever.Item mediaTrack) {

		Log.i( "GurbaniStreamPlayerAct", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stop button on callback called from Player" );

		mVisualizationView.unlink();

		handleOnStop();

		setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.STOPPED);
		mVisualizationView.clearView();

		if ( (mService !=null && mBound) && ( (mService.isRecording()) ||
			(mService.isRecordingPaused()) ) ) {

			DialogFragment saveRecordedFileDialogFragment = SaveRecordedFileDialogFragment
				.newInstance("Save Recording", mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
					mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					mService.getPlayerMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

			fragmentTransaction.addToBackStack(null);

			saveRecordedFileDialogFragment.show(fragmentTransaction, null);
		}

		Log.i( "GurbaniStreamPlayerAct", DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())) + ": Stop button on callback ended from Player" );
	}

	/**
	 * ERROR shows a toast and then falls through into default, so it also unchecks the toggle and
	 * stops the pulse. Every state other than RECORDING leaves the toggle unchecked.
	 */
	private void setRecordingButtonState(GurbaniStreamPlayerService.RecordingState state) {

		switch ( state ) {
			case ERROR:
				Toast.makeText(this, "Couldn't save recording due to I/O error! Please make sure you have given storage permission.", Toast.LENGTH_SHORT).show();
			default:
				mRecordButton.setChecked(false);
				mRecordButton.clearAnimation();
				break;
			case RECORDING:
				mRecordButton.setChecked(true);
				mRecordButton.setAnimation(mAlpha);
				break;
		}
	}

	public void onRecordingStateChanged(GurbaniStreamPlayerService.RecordingState state) {

		setRecordingButtonState(state);
	}

	@Override
	protected int getContentLayoutResourceId() {
		return R.layout.gurbani_stream_player_layout;
	}

	/**
	 * Tears down in this order: EventBus, the gesture receiver, the media browser, and finally the
	 * service binding if it still exists.
	 */
	@Override
	public void onDestroy() {

		EventBus.getDefault().unregister(this);

		super.onDestroy();

		if ( mGestureChangedReceiver != null ) {
			unregisterReceiver(mGestureChangedReceiver);
			mGestureChangedReceiver = null;
		}

		mMediaBrowserCompat.disconnect();

		if (mBound) {
			unbindService(mConnection);
			mBound = false;
			mService = null;
		}
	}

	private void populateMetadataInUI(String prependText, String albumText,
		String title, String artist, String genre, String bitrate) {

		String playerMetadata = "";
		if (!TextUtils.isEmpty(title)) {
			playerMetadata += title;
		}

		if (!TextUtils.isEmpty(artist) && !"unknown".equalsIgnoreCase(artist)) {

			if (playerMetadata.length() > 0) {
				playerMetadata += ", " + artist;
			} else {
				playerMetadata += artist;
			}
		}

		if (!TextUtils.isEmpty(bitrate) && !"unknown".equalsIgnoreCase(bitrate)) {

			if (playerMetadata.length() > 0) {
				playerMetadata += ", " + "@" + bitrate + "kbps";
			} else {
				playerMetadata += "@" + bitrate + "kbps";
			}
		}

		// 16 sp and 12 sp are converted to pixels and rounded up. At a scaled density of 2.0 they
		// become 32 px and 24 px.
		int mainTitleBarFontSizeInSp = (int) Math.ceil(TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

		int subTitleBarFontSizeInSp = (int) Math.ceil(TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

		// The main title changes only when albumText is non-empty. With a prefix, the prefix is
		// upright yellow and the rest italic red. Without one, the whole text is upright yellow.
		if (albumText != null && !"".equals(albumText)) {
			if (prependText != null) {
				albumText = prependText + albumText;
			}

			SpannableString coloredTileBarText;

			if (prependText != null) {
				coloredTileBarText = new SpannableString(albumText);

				coloredTileBarText.setSpan(new TextAppearanceSpan("serif",
						Typeface.NORMAL, mainTitleBarFontSizeInSp, null, null),
					0, prependText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				coloredTileBarText.setSpan(new TextAppearanceSpan("serif",
						Typeface.ITALIC, mainTitleBarFontSizeInSp, null, null),
					prependText.length(), albumText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				coloredTileBarText.setSpan(new ForegroundColorSpan(Color.YELLOW),
					0, prependText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				coloredTileBarText.setSpan(new ForegroundColorSpan(Color.RED),
					prependText.length(), albumText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				coloredTileBarText = new SpannableString(albumText);

				coloredTileBarText.setSpan(new TextAppearanceSpan("serif",
						Typeface.NORMAL, mainTitleBarFontSizeInSp, null, null),
					0, albumText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				coloredTileBarText.setSpan(new ForegroundColorSpan(Color.YELLOW),
					0, albumText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			setTitleBarTitle(R.id.title_main_text_view, coloredTileBarText);
		}

		// An empty subtitle clears the sub text view instead of leaving stale text in it.
		if ( !"".contentEquals(playerMetadata) ) {

			SpannableString coloredTileBarSubText = new SpannableString(
				playerMetadata);

			coloredTileBarSubText.setSpan(new TextAppearanceSpan("serif",
					Typeface.NORMAL,
					subTitleBarFontSizeInSp, null, null), 0,
				playerMetadata.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coloredTileBarSubText.setSpan(new ForegroundColorSpan(Color.YELLOW),
					0, playerMetadata.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setTitleBarTitle(R.id.title_sub_text_view, coloredTileBarSubText);
		} else {
			setTitleBarTitle(R.id.title_sub_text_view, new SpannableString(""));
		}
	}

	private void populateMetadataInUI(String album, String title,
		String artist, String genre, String bitrate) {

		populateMetadataInUI(null, album, title, artist, genre, bitrate);
	}

	/**
	 * Keys missing from the map arrive as null and are skipped, the same way as empty values.
	 */
	public void onMetaRetrieverMetaChanged(Map<Integer, String> metaData) {

		populateMetadataInUI( metaData.get(MediaMetadataRetriever.METADATA_KEY_ALBUM),
			metaData.get(MediaMetadataRetriever.METADATA_KEY_TITLE),
			metaData.get(MediaMetadataRetriever.METADATA_KEY_ARTIST),
			metaData.get(MediaMetadataRetriever.METADATA_KEY_GENRE),
			metaData.get(MediaMetadataRetriever.METADATA_KEY_BITRATE));
	}

	/**
	 * Acts only on URL_AUDIO_STREAM items.
	 */
	@Override
	public void onPlayRadioChannel(MusicRetriever.Item mediaTrack) {

		if ( MusicRetriever.MusicType.URL_AUDIO_STREAM == mediaTrack.getItemContentType() ) {
			onPlayItemSelected(mediaTrack);
		}
	}

	/**
	 * Acts only on LOCAL_CONTENT items.
	 */
	@Override
	public void onPlayLocalAudioItem(MusicRetriever.Item mediaTrack) {

		if ( MusicRetriever.MusicType.LOCAL_CONTENT == mediaTrack.getItemContentType() ) {
			onPlayItemSelected(mediaTrack);
		}
	}

	/**
	 * Sends the item to the service and updates the UI right away, without waiting for the
	 * service: the toggle is checked, stop is enabled and the titles are filled. A null item does
	 * nothing.
	 */
	private void onPlayItemSelected(MusicRetriever.Item mediaTrack) {

		if ( mediaTrack != null ) {
			Intent serviceIntent = new Intent("com.search.gurbani.media.player.action.URL");
			serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
			serviceIntent.putExtra(
					"com.search.gurbani.media.player.PLAYABLE_ITEM", mediaTrack);

			startService(serviceIntent);

			showPlayControlPanel(false);

			setRecordingButtonState(GurbaniStreamPlayerService.RecordingState.STOPPED);

			mPlayPauseButton.setChecked(true);

			mStopButton.setEnabled(true);

			populateMetadataInUI(
				(mediaTrack.album != null) ? mediaTrack.album : "Not Playing",
				( (mediaTrack.title.get() != null) &&
					(!"<unknown>".contentEquals(mediaTrack.title.get()) ) ) ?
					mediaTrack.title.get() : "",
				( (mediaTrack.artist.get() != null) &&
					(!"<unknown>".contentEquals(mediaTrack.artist.get())) ) ?
					mediaTrack.artist.get() : "", "", "");

			showContent(true);
		}
	}

	@Override
	protected boolean isControlPanelPinned() {
		return mPinnedView.isSelected();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.player_options_menu, menu);

		return true;
	}

	/**
	 * The create-gestures item is only visible when gestures are enabled in the application.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) getApplication();
		menu.findItem(R.id.create_gestures).
			setVisible( gurbaniSearchApplication.isKirtanPlayGesturesEnabled() );

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only create_gestures is handled. Any other item returns false without going to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = false;

		if (R.id.create_gestures == item.getItemId() ) {

			Intent intent = new Intent();
			intent.setClass(this, GestureBuilderActivity.class);
			startActivity(intent);

			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Registered as not exported, so only broadcasts from this app reach it.
	 */
	public void registerGestureChangedListener() {

		IntentFilter theIntentFilter = new IntentFilter();
		theIntentFilter.addAction("com.search.gurbani.media.player.gestures.action");

		ContextCompat.registerReceiver(this, mGestureChangedReceiver, theIntentFilter,
			ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Created and registered once. The null check makes extra calls from onServiceConnected and
	 * onResume harmless. Each action is dispatched to the matching handler on the main thread.
	 */
	private void registerPlayerEventsListener() {

		if ( mPlayerEventsReceiver == null ) {
			mPlayerEventsReceiver = new BroadcastReceiver() {
				@SuppressLint("UseSparseArrays")
				@Override
				public void onReceive(Context context, Intent intent) {

					String intentAction = intent.getAction();

					if ( intentAction != null ) {
						switch (intentAction) {
							case "com.search.gurbani.media.player.intent.action.INITIALIZE_PLAYER_SUCCESS": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");
								int audioSessionId = intent.getIntExtra("AUDIO_SESSION_ID_INTENT_DATA", -1);

								onInitializePlayerSuccess(mediaTrack, audioSessionId);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.INITIALIZE_PLAYER_START": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");

								onInitializePlayerStart(mediaTrack);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_ERROR": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");

								onError(mediaTrack);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_COMPLETION": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");

								onCompletion(mediaTrack);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_RESUME_PLAY": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");
								int audioSessionId = intent.getIntExtra("AUDIO_SESSION_ID_INTENT_DATA", -1);

								onPlayerResume(mediaTrack, audioSessionId);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_PAUSE_PLAY": {
								int position = intent.getIntExtra("CURRENT_POSITION_INTENT_DATA", 0);

								onPlayerPause(position);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_STOP_PLAY": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");

								onPlayerStop(mediaTrack);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_SKIP_PLAY": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");

								onPlayerSkip(mediaTrack);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.RECORDING_STATE_CHANGED": {
								// Enum.valueOf throws if the state extra is missing or names no
								// RecordingState.
								GurbaniStreamPlayerService.RecordingState state = GurbaniStreamPlayerService.RecordingState.valueOf(
									intent.getStringExtra("RECORDING_STATE_INTENT_DATA"));

								onRecordingStateChanged(state);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_AUDIO_SESSION_ID_RETRIEVED": {
								Bundle bundle = intent.getExtras();
								if ( bundle != null ) {
									if ( bundle.getBoolean("LINK_VISUALIZER") ) {
										int audioSessionId = intent.getIntExtra("AUDIO_SESSION_ID_INTENT_DATA", -1);
										linkVisualizer(audioSessionId);
									}
								}
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_CURRENT_POSITION_RETRIEVED": {
								int position = intent.getIntExtra("CURRENT_POSITION_INTENT_DATA", Integer.MIN_VALUE);

								setPlayerCurrentPositionAndScheduleNextUpdate(position);
							}
							break;
							case "com.search.gurbani.media.player.intent.action.PLAYER_STATE_DATA_RETRIEVED": {
								MusicRetriever.Item mediaTrack = intent.getParcelableExtra("ITEM_INTENT_DATA");
								int position = intent.getIntExtra("CURRENT_POSITION_INTENT_DATA", Integer.MIN_VALUE);
								long duration = intent.getLongExtra("ITEM_DURATION_INTENT_DATA", Long.MIN_VALUE);

								// A position in the reply is taken to mean playing. Without one,
								// isPlaying is false and the position is 0.
								initUIFromPlayerService(mediaTrack, (position != Integer.MIN_VALUE), duration, (position == Integer.MIN_VALUE) ? 0 : position);
							}
							break;
						}
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.INITIALIZE_PLAYER_START");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.INITIALIZE_PLAYER_SUCCESS");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_ERROR");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_COMPLETION");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_RESUME_PLAY");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_PAUSE_PLAY");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_STOP_PLAY");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_SKIP_PLAY");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.RECORDING_STATE_CHANGED");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_AUDIO_SESSION_ID_RETRIEVED");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_CURRENT_POSITION_RETRIEVED");
			intentFilter.addAction("com.search.gurbani.media.player.intent.action.PLAYER_STATE_DATA_RETRIEVED");

			ContextCompat.registerReceiver(this, mPlayerEventsReceiver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	private void unregisterPlayerEventsListener() {

		if ( mPlayerEventsReceiver != null ) {

			// Set to null after unregistering so that the next registration creates a fresh
			// receiver.
			unregisterReceiver(mPlayerEventsReceiver);
			mPlayerEventsReceiver = null;
		}
	}

	/**
	 * Delivered on the main thread, so the title bar can be updated directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOnMetaChanged(OnMetaChangedEvent event) {
		onMetaRetrieverMetaChanged(event.getMetaData());
	}

	/**
	 * Cancelling the save dialog tells the service to discard the recording session.
	 */
	@Override
	public void onCancel() {

		Intent serviceIntent = new Intent("com.search.gurbani.media.player.action.CLEAR_RECORDING_SESSION");
		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
		startService(serviceIntent);
	}

	/**
	 * Sends the chosen metadata and a plain file name to the service to save the recording.
	 */
	@Override
	public void onOk(String title, String album, String artist,
		String genre, String desiredFileName) {

		Intent serviceIntent = new Intent(
			"com.search.gurbani.media.player.action.SAVE_RECORDING");
		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
		serviceIntent.putExtra(
			"RECORDING_TITLE_INTENT_DATA", title);
		serviceIntent.putExtra(
			"RECORDING_ALBUM_INTENT_DATA", album);
		serviceIntent.putExtra(
			"RECORDING_ARTIST_INTENT_DATA", artist);
		serviceIntent.putExtra("RECORDING_GENRE_INTENT_DATA",
			genre);
		serviceIntent
			.putExtra("RECORDING_FILENAME_INTENT_DATA",
				desiredFileName);

		startService(serviceIntent);
	}

	/**
	 * Same request, but it sends the destination as a Uri under its own key instead of a file
	 * name.
	 */
	@Override
	public void onOk(String title, String album, String artist,
		String genre, Uri desiredFileNameUri) {

		Intent serviceIntent = new Intent(
			"com.search.gurbani.media.player.action.SAVE_RECORDING");
		serviceIntent.setClass(this, GurbaniStreamPlayerService.class);
		serviceIntent.putExtra(
			"RECORDING_TITLE_INTENT_DATA", title);
		serviceIntent.putExtra(
			"RECORDING_ALBUM_INTENT_DATA", album);
		serviceIntent.putExtra(
			"RECORDING_ARTIST_INTENT_DATA", artist);
		serviceIntent.putExtra(
			"RECORDING_GENRE_INTENT_DATA", genre);
		serviceIntent
			.putExtra("RECORDING_FILENAME_URI_INTENT_DATA",
				desiredFileNameUri);

		startService(serviceIntent);
	}
}
