// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase is not served by the registry):
// there is no auth server, so an anonymous sign-in completes at once on this device.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
	private static final FirebaseAuth sInstance = new FirebaseAuth();

	public static FirebaseAuth getInstance() {
		return sInstance;
	}

	/**
	 * Resolves to null, not an AuthResult.
	 */
	public Task<Void> signInAnonymously() {
		return Tasks.forResult(null);
	}
}
