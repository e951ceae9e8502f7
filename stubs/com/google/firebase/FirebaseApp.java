// Stand-in for com.google.firebase.FirebaseApp (Firebase is not served by the registry): the
// default app only keeps the application context that the other Firebase stand-ins work with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp sDefaultApp;

	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * One default app per application object: a call from the same application returns the app
	 * made before.
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Another application context replaces it; Firebase keeps the first default app.
		if (sDefaultApp == null || sDefaultApp.applicationContext != appContext) {
			sDefaultApp = new FirebaseApp(appContext);
		}
		return sDefaultApp;
	}

	public static synchronized FirebaseApp getInstance() {
		if (sDefaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
					+ "Make sure to call FirebaseApp.initializeApp(Context) first.");
		}
		return sDefaultApp;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
