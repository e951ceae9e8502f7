package com.search.gurbani.media.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the device has a network connection, and tells the registered listeners when that
 * changes: from the connectivity broadcast before Android N, from a default network callback from
 * Android N on.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Hears of connectivity changes, on the main thread.
	 */
	public interface OnConnectivityChangeListener {
		void onConnectivityChanged(boolean isConnected);

		/**
		 * @return a tag naming the listener; a listener set with the tag of one already set
		 * replaces it. Null tags never replace.
		 */
		String getConnectivityListenerTag();
	}

	/**
	 * A copy-on-write list: loops run over a snapshot, so listeners can be removed while the tag
	 * loop below or a notification is still walking the list.
	 */
	private static final List<OnConnectivityChangeListener> sListeners = new CopyOnWriteArrayList<>();

	/**
	 * Null until the first notification, so the first reported state always reaches the listeners.
	 * Only read and written inside the runnable posted to the main thread.
	 */
	private static Boolean sLastConnected = null;

	public ConnectivityReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		notifyListeners(isConnected(context));
	}

	/**
	 * @return whether the active network is connected
	 */
	@SuppressLint("MissingPermission")
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		// The application context's service is asked, so the result does not depend on which
		// context the caller passed.
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static void setOnConnectivityChangedListener(OnConnectivityChangeListener listener) {
		// Adding the same listener twice is a no-op, so it is never notified twice.
		if (listener == null || sListeners.contains(listener)) {
			return;
		}
		String tag = listener.getConnectivityListenerTag();
		if (tag != null) {
			// Removing inside this loop is allowed because the loop walks a snapshot.
			for (OnConnectivityChangeListener l : sListeners) {
				if (tag.equals(l.getConnectivityListenerTag())) {
					sListeners.remove(l);
				}
			}
		}
		sListeners.add(listener);
	}

	public static void removeOnConnectivityChangedListener(OnConnectivityChangeListener listener) {
		sListeners.remove(listener);
	}

	/**
	 * From Android N on, the connectivity broadcast no longer reaches receivers declared in the
	 * manifest, so a default network callback tells the listeners instead.
	 */
	@SuppressLint("MissingPermission")
	@RequiresApi(api = Build.VERSION_CODES.N)
	public static void registerConnectivityNetworkMonitorForAPI24AndUp(Context context) {
		// The callback holds this context for as long as it stays registered, so the application
		// context is held rather than the caller's.
		final Context appContext = context.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return;
		}
		cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(@NonNull Network network) {
				notifyListeners(true);
			}

			@Override
			public void onLost(@NonNull Network network) {
				// Losing one network does not mean being offline, because another may already be
				// the default. So the state is asked again rather than reported as disconnected.
				notifyListeners(isConnected(appContext));
			}
		});
	}

	private static void notifyListeners(final boolean isConnected) {
		// Posted to the main thread, so the listeners and sLastConnected are only touched there,
		// in the order the changes were reported.
		new Handler(Looper.getMainLooper()).post(() -> {
			// Only a real change is passed on: the callback and the broadcast may both report
			// the same state.
			if (sLastConnected != null && sLastConnected == isConnected) {
				return;
			}
			sLastConnected = isConnected;
			for (OnConnectivityChangeListener listener : sListeners) {
				listener.onConnectivityChanged(isConnected);
			}
		});
	}
}
