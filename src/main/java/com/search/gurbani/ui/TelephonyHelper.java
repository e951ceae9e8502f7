/*
 * Starts and stops automatic call rejection. Enabling it registers a call-state listener, starts
 * the auto-reject service and, when auto mode is on, posts an ongoing notification. Disabling it
 * removes the listener, cancels that notification and stops the service. Both methods share one
 * listener, so the same instance that was registered is the one removed.
 */
package com.search.gurbani.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.search.gurbani.Constants;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.service.AutoRejectIntentService;

public class TelephonyHelper {
	/**
	 * Extra key under which the ringing number is passed to the auto-reject service.
	 */
	public static String PHONE_LAST_INCOMING_CALL_KEY = "phone_last_incoming_call_key";

	/**
	 * Reacts only to ringing: it starts the auto-reject service with the incoming number, unless
	 * auto mode is off or the phone is already in a call.
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (isAutoAirPlaneModeEnabled()) {
					AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					// A null audio manager does not block the service, so rejection still goes
					// ahead when the call mode cannot be read.
					if (audioManager == null || audioManager.getMode() != AudioManager.MODE_IN_CALL) {
						Intent i = new Intent(mContext, AutoRejectIntentService.class);
						i.putExtra(PHONE_LAST_INCOMING_CALL_KEY, incomingNumber);
						// From Oreo on, the service must be started as a foreground service.
						if (BackwardsCompatibility.isOreoOrLater()) {
							mContext.startForegroundService(i);
						} else {
							mContext.startService(i);
						}
					}
				}
				break;
			default:
				// no op
				break;
			}
		}
	};
	private Context mContext;

	public TelephonyHelper(Context context) {
		mContext = context;
	}

	public static boolean isAutoAirPlaneModeEnabled() {
		return false;
	}

	void disableAutoRejectCall() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Listening for nothing unregisters the listener given to listen in
			// enableAutoRejectCall.
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
		// Uses the same ID that enableAutoRejectCall posts with, so the ongoing notification goes
		// away.
		notificationManagerCompat.cancel(Constants.CALL_REJECT_NOTIFICATION_ID);

		mContext.stopService(new Intent(mContext, AutoRejectIntentService.class));
	}

	void enableAutoRejectCall() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		Intent i = new Intent(mContext, AutoRejectIntentService.class);
		mContext.startService(i);

		if (isAutoAirPlaneModeEnabled()) {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
			String id = "ON_GOING_NOTIFICATIONS";
			// From Oreo on, a notification must belong to a channel, so the channel is created
			// before it is posted.
			if (BackwardsCompatibility.isOreoOrLater()) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(id, "On Going Notifications", importance);
				mChannel.setDescription("The on going notifications.");
				notificationManager.createNotificationChannel(mChannel);
			}

			Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
			int requestCode = 0;
			int flags = 0;
			// From Android S on, a pending intent must declare whether it can be changed, so it is
			// marked immutable.
			if (BackwardsCompatibility.isSOrLater()) {
				flags = PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent rejectIntent = PendingIntent.getActivity(mContext, requestCode, settingsIntent, flags);

			Notification notification =
					new NotificationCompat.Builder(mContext, id)
							.setAutoCancel(true)
							.setContentTitle("Missed Call")
							.setContentTitle(mContext.getString(R.string.notification_title_auto_reject_enabled))
							.setContentText(mContext.getString(R.string.notification_title_auto_reject_text))
							.setContentIntent(rejectIntent)
							.setSmallIcon(R.drawable.phone_call_reject)
							.setCategory(Notification.CATEGORY_REMINDER)
							.setColor(ContextCompat.getColor(mContext, R.color.holo_red_light))
							.build();

			// Ongoing and no-clear flags keep the notification from being swiped away while
			// auto-reject is on.
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			// From Tiramisu on, posting needs the runtime notification permission, so the
			// notification is skipped if it has not been granted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
					ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.POST_NOTIFICATIONS) ==
							PackageManager.PERMISSION_GRANTED) {
				notificationManager.notify(Constants.CALL_REJECT_NOTIFICATION_ID, notification);
			}
		}
	}
}
