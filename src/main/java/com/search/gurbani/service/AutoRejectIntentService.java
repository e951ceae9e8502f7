package com.search.gurbani.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.search.gurbani.Constants;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.TelephonyHelper;

/**
 * Rejects the ringing call that TelephonyHelper hands over (the intent carries the caller's
 * number) and remembers that number as the last rejected incoming call. Started without a number
 * it only keeps the service up while reading.
 */
public class AutoRejectIntentService extends IntentService {
	private static final String TAG = "AutoRejectIntentService";
	private static final String CHANNEL_ID = "ON_GOING_NOTIFICATIONS";

	public AutoRejectIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without the caller's number nothing is done, not even going to the foreground.
		if (intent == null || !intent.hasExtra(TelephonyHelper.PHONE_LAST_INCOMING_CALL_KEY)) {
			return;
		}

		// a service started with startForegroundService must go to the foreground at once
		if (BackwardsCompatibility.isOreoOrLater()) {
			startForeground(Constants.CALL_REJECT_NOTIFICATION_ID, buildNotification());
		}

		final String incomingNumber = intent.getStringExtra(TelephonyHelper.PHONE_LAST_INCOMING_CALL_KEY);
		// The number is stored only when the call was actually ended.
		if (rejectCall()) {
			((GurbaniSearchApplication) getApplication()).getSharedPreferences().edit()
					.putString(TelephonyHelper.PHONE_LAST_INCOMING_CALL_KEY, incomingNumber).apply();
		}

		if (BackwardsCompatibility.isOreoOrLater()) {
			// Passing false leaves the notification showing after leaving the foreground.
			stopForeground(false);
		}
	}

	/**
	 * Ends the ringing call through the telecom service (Pie on, with the answer-calls permission).
	 */
	@SuppressWarnings("deprecation")
	private boolean rejectCall() {
		// TelecomManager.endCall exists only from Pie.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		// endCall needs ANSWER_PHONE_CALLS, which the user can revoke at any time.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
			Log.w(TAG, "ANSWER_PHONE_CALLS not granted, call not rejected.");
			return false;
		}
		final TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		// A missing telecom service counts as not rejected.
		return telecomManager != null && telecomManager.endCall();
	}

	private Notification buildNotification() {
		if (BackwardsCompatibility.isOreoOrLater()) {
			final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// A channel that already exists is left as it is, so this is repeated on each start.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "On Going Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		}
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle(getString(R.string.notification_title_auto_reject_enabled))
				.setContentText(getString(R.string.notification_title_auto_reject_text))
				.setSmallIcon(R.drawable.phone_call_reject)
				.setCategory(Notification.CATEGORY_CALL)
				.build();
	}
}
