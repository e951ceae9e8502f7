// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigValue (Firebase is not served
// by the registry): a value held as a string and converted on read, as the real one does.
package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

/**
 * Has no byte-array reader, unlike the library's value, which also offers asByteArray.
 */
public class FirebaseRemoteConfigValue {
	private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

	private final String value;
	private final int source;

	FirebaseRemoteConfigValue(String value, int source) {
		this.value = value;
		this.source = source;
	}

	public long asLong() {
		if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
			return FirebaseRemoteConfig.DEFAULT_VALUE_FOR_LONG;
		}
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
		}
	}

	public double asDouble() {
		if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
			return FirebaseRemoteConfig.DEFAULT_VALUE_FOR_DOUBLE;
		}
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
		}
	}

	public boolean asBoolean() {
		if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
			return FirebaseRemoteConfig.DEFAULT_VALUE_FOR_BOOLEAN;
		}
		String trimmed = value.trim();
		if (TRUE_REGEX.matcher(trimmed).matches()) {
			return true;
		} else if (FALSE_REGEX.matcher(trimmed).matches()) {
			return false;
		}
		throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
	}

	public String asString() {
		if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
			return FirebaseRemoteConfig.DEFAULT_VALUE_FOR_STRING;
		}
		return value;
	}

	public int getSource() {
		return source;
	}
}
