package com.search.gurbani.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.search.gurbani.Pair;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SharedPreferenceHelper {

	private final SharedPreferences mPrefs;
	private final Context mContext;

	public SharedPreferenceHelper(Context context) {
		mContext = context;
		GurbaniSearchApplication myApp = (GurbaniSearchApplication) mContext.getApplicationContext();
		mPrefs = myApp.getSharedPreferences();
	}

	/* Backup */
	public void backupSharedPreference(XmlSerializer xmlSerializer, String backupVersion) throws IOException {
		xmlSerializer.startTag(null, "sharedpreference");
		xmlSerializer.attribute(null, "name", "defaultpreference.file");
		xmlSerializer.attribute(null, "version", backupVersion != null ? backupVersion : "");
		// getAll returns a Map<String, ?>; the cast only narrows the generic type, and every
		// branch below checks the runtime class itself.
		@SuppressWarnings("unchecked")
		Map<String, Object> allPref = (Map<String, Object>) mPrefs.getAll();
		Set<Map.Entry<String, Object>> entrySet = allPref.entrySet();
		for(Map.Entry<String, Object> entry : entrySet) {
			Object value = entry.getValue();
			if(value instanceof Boolean) {
				Boolean booleanValue = (Boolean) value;
				// The schema attribute is the ClassType constant name, which stringToObject and
				// ClassType.valueOf read back, so renaming an enum constant breaks older backups.
				addPreference(xmlSerializer, classToString(Boolean.class).name(),
						entry.getKey(), Boolean.toString(booleanValue));
			} else if(value instanceof Float) {
				Float floatValue = (Float) value;
				addPreference(xmlSerializer, classToString(Float.class).name(),
						entry.getKey(), Float.toString(floatValue));
			} else if(value instanceof Integer) {
				Integer integerValue = (Integer) value;
				addPreference(xmlSerializer, classToString(Integer.class).name(),
						entry.getKey(), Integer.toString(integerValue));
			} else if(value instanceof Long) {
				Long longValue = (Long) value;
				addPreference(xmlSerializer, classToString(Long.class).name(),
						entry.getKey(), Long.toString(longValue));
			} else if(value instanceof String) {
				String stringValue = (String) value;
				addPreference(xmlSerializer, classToString(String.class).name(),
						entry.getKey(), stringValue);
			} else if(value instanceof Set<?>) {
				@SuppressWarnings("unchecked")
				Set<String> stringSetValue = (Set<String>) value;
				addPreference(xmlSerializer, classToString(Set.class).name(),
						entry.getKey(), stringSetValue);
			}
			else if(value == null) {
				addPreference(xmlSerializer, classToString(String.class).name(),
						entry.getKey(), "");
			}
		}
		xmlSerializer.endTag(null, "sharedpreference");
	}
	
	private void addPreference(XmlSerializer xmlSerializer, String schema, String name, Set<String> valueSet) throws IOException {
		xmlSerializer.startTag(null, "preference");
		xmlSerializer.attribute(null, "name", name);
		xmlSerializer.attribute(null, "schema", schema);
		for(String value : valueSet) {
			addPrefValue(xmlSerializer, value);
		}
		xmlSerializer.endTag(null, "preference");
	}
	
	private void addPreference(XmlSerializer xmlSerializer, String schema, String name, String value) throws IOException {
		xmlSerializer.startTag(null, "preference");
		xmlSerializer.attribute(null, "name", name);
		xmlSerializer.attribute(null, "schema", schema);
		addPrefValue(xmlSerializer, value);
		xmlSerializer.endTag(null, "preference");
	}
	
	private void addPrefValue(XmlSerializer xmlSerializer, String value) throws IOException {
		xmlSerializer.startTag(null, "value");
		xmlSerializer.text(value);
		xmlSerializer.endTag(null, "value");
	}

	/* Restore */
	public void restoreSharedPreference(XmlPullParser xmlPullParser, long backupVersion,
			Set<String> excludePreference) throws IOException, XmlPullParserException {
		Map<String, Pair<String, Object>> sharedPreference = new HashMap<String, Pair<String,Object>>(20);
		// The parser has to be positioned on the <sharedpreference> start tag with an empty
		// namespace, the form written by backupSharedPreference.
		xmlPullParser.require(XmlPullParser.START_TAG, "", "sharedpreference");
		int attributeCount = xmlPullParser.getAttributeCount();
		String backupVersionStr = null;
		for(int i = 0; i < attributeCount; i++) {
			String attributeName = xmlPullParser.getAttributeName(i);
			switch (attributeName) {
				case "name": {
					String backupDBName = xmlPullParser.getAttributeValue(i);
					break;
				}
				case "version": {
					backupVersionStr = xmlPullParser.getAttributeValue(i);
					break;
				}
			}
		}
		// Text and whitespace events between elements are passed over; the loop ends at the
		// END_TAG of <sharedpreference>, since each child is consumed through its own end tag.
		while(xmlPullParser.next() != XmlPullParser.END_TAG) {
			if(xmlPullParser.getEventType() != XmlPullParser.START_TAG)
				continue;

			PreferenceData preferenceData = restorePreference(xmlPullParser, backupVersion, excludePreference);
			if(preferenceData != null) {
				// A preference with no value elements gives a null value, and a STRING_SET with
				// one value gives a one-element HashSet; duplicate value elements collapse in the
				// set.
				Object value = stringToObject(preferenceData.mType, preferenceData.mValues);
				// A later preference with the same name replaces an earlier one, so only the last
				// occurrence in the XML is restored.
				sharedPreference.put(preferenceData.mKey, new Pair<>(preferenceData.mType, value));
			}
		}
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		int versionCode = packageInfo.versionCode;
		// The restore path needs the backup's "version" attribute to hold a base-10 int:
		// Integer.parseInt throws NumberFormatException on null or empty, so a backup with no
		// version attribute, or one written with a null backupVersion (stored as ""), fails here
		// after all entries were parsed and before any preference is written.
		restoreSharedPreferences(sharedPreference, Integer.parseInt(backupVersionStr), versionCode);
	}

	@SuppressWarnings("unchecked")
	private void restoreSharedPreferences(Map<String, Pair<String, Object>> sharedPreference, int oldVersion, int newVersion) {
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		for (Map.Entry<String, Pair<String, Object>> preference : sharedPreference.entrySet()) {
			String prefKey = preference.getKey();
			Pair<String, Object> pref = preference.getValue();
			//Don't overwrite position of Gurbani types
			if(((oldVersion == 89) &&
					(prefKey.contentEquals("key_bookmark_type_japji_sahib")
					|| prefKey.contentEquals("key_bookmark_type_jaap_sahib")
					|| prefKey.contentEquals("key_bookmark_type_tav_prasad_svayeae")
					|| prefKey.contentEquals("key_bookmark_type_kabyo_bach_baynti")
					|| prefKey.contentEquals("key_bookmark_type_anand_sahib")
					|| prefKey.contentEquals("key_bookmark_type_rehras_sahib")
					|| prefKey.contentEquals("key_bookmark_type_ardas")
					|| prefKey.contentEquals("key_bookmark_type_sohila_sahib")
					|| prefKey.contentEquals("key_bookmark_type_sukhmani_sahib")
					|| prefKey.contentEquals("key_bookmark_type_asa_di_vaar")
					|| prefKey.contentEquals("key_bookmark_type_shabad_hazare")
					|| prefKey.contentEquals("key_bookmark_type_dukh_bhanjani_sahib")
					|| prefKey.contentEquals("key_bookmark_type_aartee")
					|| prefKey.contentEquals("key_bookmark_type_baavan_akhree")
					|| prefKey.contentEquals("key_bookmark_type_baraah_maah")
					|| prefKey.contentEquals("key_bookmark_type_dhakanee_oankaar")
					|| prefKey.contentEquals("key_bookmark_type_ramkali_sadh")
					|| prefKey.contentEquals("key_bookmark_type_salok_fareed_jee")
					|| prefKey.contentEquals("key_bookmark_type_salok_kabeer_jee")
					|| prefKey.contentEquals("key_bookmark_type_salok_mehalla_nauva")
					|| prefKey.contentEquals("key_bookmark_type_salok_sehskrithee")
					|| prefKey.contentEquals("key_bookmark_type_sidh_gosht")
					|| prefKey.contentEquals("key_bookmark_type_sukhmana_sahib")
					|| prefKey.contentEquals("key_bookmark_type_tav_prasad_svayeae_deenan")
					|| prefKey.contentEquals("key_bookmark_type_lavaa")
					|| prefKey.contentEquals("key_bookmark_type_shabad_hazare_pathshai_10")
					|| prefKey.contentEquals("key_bookmark_type_ramkali_ki_vaar_rai_balwand_and_satte")
					|| prefKey.contentEquals("key_gurmukhi_font_size_preference")))
					|| prefKey.contentEquals("key_settings_bani_show_disclaimer")
					|| prefKey.contentEquals(mContext.getResources().getString(R.string.key_ads_display_local_state))
					|| prefKey.contentEquals("KEY_ENABLE_ADS"))
				continue;
			// ClassType.valueOf throws IllegalArgumentException on a schema that isn't an enum
			// constant name, and NullPointerException when the schema attribute was absent.
			switch (ClassType.valueOf(pref.first)) {
			case BOOLEAN:
				// Unboxing a null value throws NullPointerException for BOOLEAN, FLOAT, INTEGER
				// and LONG.
				prefEditor.putBoolean(prefKey, (Boolean) pref.second);
				break;
			case FLOAT:
				prefEditor.putFloat(prefKey, (Float) pref.second);
				break;
			case INTEGER:
				prefEditor.putInt(prefKey, (Integer) pref.second);
				break;
			case LONG:
				prefEditor.putLong(prefKey, (Long) pref.second);
				break;
			case STRING:
				prefEditor.putString(prefKey, (String) pref.second);
				break;
			case STRING_SET:
				saveStringSet(prefEditor, prefKey, (Set<String>) pref.second);
				break;
			default:
				// Only OBJECT reaches here, and a null value throws on toString.
				prefEditor.putString(prefKey, pref.second.toString());
				break;
			}
		}
		// apply() writes asynchronously and reports no error, and only entries reached before an
		// exception get committed, since an exception skips this call entirely.
		prefEditor.apply();
	}

	private void saveStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
		// putStringSet exists only from Honeycomb, so on older platforms string sets are dropped
		// rather than restored.
		if(BackwardsCompatibility.isHoneycombOrLater()) {
			editor.putStringSet(key, values);
		}
	}

	private PreferenceData restorePreference(XmlPullParser xmlPullParser,
			long version, Set<String> excludePreference) throws XmlPullParserException, IOException {
		xmlPullParser.require(XmlPullParser.START_TAG, "", "preference");
		PreferenceData preferenceData = null;
		int attributeCount = xmlPullParser.getAttributeCount();
		preferenceData = new PreferenceData();
		preferenceData.mValues = new ArrayList<>();
		for(int i = 0; i < attributeCount; i++) {
			String attributeName = xmlPullParser.getAttributeName(i);
			switch (attributeName) {
				case "schema":
					preferenceData.mType = xmlPullParser.getAttributeValue(i);
					break;
				case "name":
					preferenceData.mKey = xmlPullParser.getAttributeValue(i);
					break;
			}
		}
		// A missing name attribute leaves mKey null; the set's contains then decides, and a
		// HashSet accepts null.
		if(!excludePreference.contains(preferenceData.mKey)) {
			while(xmlPullParser.next() != XmlPullParser.END_TAG) {
				if(xmlPullParser.getEventType() != XmlPullParser.START_TAG)
					continue;
				// Any child other than <value> throws XmlPullParserException, so a preference
				// element may contain only value elements.
				xmlPullParser.require(XmlPullParser.START_TAG, "", "value");
				preferenceData.mValues.add(xmlPullParser.nextText());
				// nextText leaves the parser on the END_TAG of <value>; stepping past it only when
				// it didn't keeps the loop's next() from reading the closing </preference> too
				// early.
				if(xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
					xmlPullParser.next();
				}
			}
		} else {
			// Skipping consumes the whole subtree so the caller's loop resumes at the next sibling
			// element.
			DataRestoreFromXML.skip(xmlPullParser);
			preferenceData = null;
		}
		return preferenceData;
	}

	/**
	 * Holds one parsed <preference> element; mType and mKey stay null when their attributes are
	 * absent.
	 */
	private static class PreferenceData {
		String mKey = null;
		String mType = null;
		List<String> mValues = null;
	}

	/**
	 * Maps a boxed preference class to its schema tag; any class not listed falls back to OBJECT.
	 */
	private ClassType classToString(Class<?> cls) {
		ClassType classType = ClassType.OBJECT;
		if(cls.equals(Boolean.class)) {
			classType = ClassType.BOOLEAN;
		} else if(cls.equals(Float.class)) {
			classType = ClassType.FLOAT;
		} else if(cls.equals(Integer.class)) {
			classType = ClassType.INTEGER;
		} else if(cls.equals(Long.class)) {
			classType = ClassType.LONG;
		} else if(cls.equals(String.class)) {
			classType = ClassType.STRING;
		} else if(cls.equals(Set.class)) {
			classType = ClassType.STRING_SET;
		}
		return classType;
	}

	/**
	 * Only the first value is used for scalar types; an empty list yields null for every type.
	 */
	private Object stringToObject(String type, List<String> values) {
		Object value = null;
		if(values.size() > 0) {
			switch (ClassType.valueOf(type)) {
				case BOOLEAN:
					value = Boolean.valueOf(values.get(0));
					break;
				case FLOAT:
					value = Float.valueOf(values.get(0));
					break;
				case INTEGER:
					value = Integer.valueOf(values.get(0));
					break;
				case LONG:
					value = Long.valueOf(values.get(0));
					break;
				case STRING:
					value = values.get(0);
					break;
				case STRING_SET:
					value = new HashSet<>(values);
					break;
			}
		}
		return value;
	}

	/**
	 * Constant names are persisted in backup XML, so they must stay stable.
	 */
	public enum ClassType {
		BOOLEAN,
		FLOAT,
		INTEGER,
		LONG,
		STRING,
		STRING_SET,
		OBJECT
	}
}
