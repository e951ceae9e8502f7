// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase is not served by
// the registry). There is no config server: a fetch completes with no new values, so activate has
// nothing to apply and every read answers the defaults that the app set (setDefaultsAsync).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_DEFAULT = 1;
	public static final int VALUE_SOURCE_REMOTE = 2;

	static final String DEFAULT_VALUE_FOR_STRING = "";
	static final long DEFAULT_VALUE_FOR_LONG = 0L;
	static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
	static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

	private static FirebaseRemoteConfig sInstance;

	private final Map<String, String> defaults = new HashMap<>();
	private FirebaseRemoteConfigSettings settings;

	/**
	 * Needs no FirebaseApp here; Firebase throws when the default app is not initialized.
	 */
	public static synchronized FirebaseRemoteConfig getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseRemoteConfig();
		}
		return sInstance;
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		// Kept but never read; Firebase uses the minimum fetch interval to throttle fetches.
		this.settings = settings;
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
		defaults.clear();
		for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
			Object value = entry.getValue();
			// Like the real client, defaults are kept as strings and converted when read.
			defaults.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
		}
		return Tasks.forResult(null);
	}

	/** No server answers, so a fetch succeeds without values. */
	public Task<Void> fetch() {
		return Tasks.forResult(null);
	}

	/** True only when fetched values were activated; a fetch brings none here. */
	public Task<Boolean> activate() {
		return Tasks.forResult(false);
	}

	/** The fetch brings no values, so there is nothing new to activate. */
	public Task<Boolean> fetchAndActivate() {
		return Tasks.forResult(false);
	}

	public synchronized Set<String> getKeysByPrefix(String prefix) {
		if (prefix == null) {
			prefix = "";
		}
		Set<String> keys = new TreeSet<>();
		for (String key : defaults.keySet()) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		return keys;
	}

	public synchronized FirebaseRemoteConfigValue getValue(String key) {
		if (defaults.containsKey(key)) {
			return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
		}
		return new FirebaseRemoteConfigValue(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC);
	}
}
