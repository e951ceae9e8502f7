// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase is not served by
// the registry): the installation id is a random id kept in the app's own preferences, made once.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {
	private static final String PREFS = "com.google.firebase.installations";
	private static final String KEY_FID = "fid";

	private static FirebaseInstallations sInstance;

	private final FirebaseApp app;

	private FirebaseInstallations(FirebaseApp app) {
		this.app = app;
	}

	public static synchronized FirebaseInstallations getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (sInstance == null || sInstance.app != app) {
			sInstance = new FirebaseInstallations(app);
		}
		return sInstance;
	}

	public synchronized Task<String> getId() {
		SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String fid = prefs.getString(KEY_FID, null);
		if (fid == null) {
			// A random UUID string, unlike the 22-character ids Firebase Installations makes.
			fid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_FID, fid).apply();
		}
		return Tasks.forResult(fid);
	}
}
