// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase is not served by the
// registry). The "bucket" is the app's own assets folder cloud-storage/: the object at path
// a/b is the asset cloud-storage/a/b, read through the AssetManager of the app context; the
// system property gurbani.storage.dir names another folder to serve instead.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
	static final String ASSET_ROOT = "cloud-storage";

	private static FirebaseStorage sInstance;

	private final FirebaseApp app;
	static final ExecutorService executor = Executors.newCachedThreadPool();

	private FirebaseStorage(FirebaseApp app) {
		this.app = app;
	}

	public static synchronized FirebaseStorage getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (sInstance == null || sInstance.app != app) {
			sInstance = new FirebaseStorage(app);
		}
		return sInstance;
	}

	public StorageReference getReference() {
		return new StorageReference(this, "");
	}

	/** Opens the object at the given path; a missing object fails like the real "object not found". */
	InputStream openObject(String path) throws StorageException {
		try {
			String folder = System.getProperty("gurbani.storage.dir");
			if (folder != null) {
				return new FileInputStream(new File(folder, path));
			}
			return app.getApplicationContext().getAssets().open(ASSET_ROOT + "/" + path);
		} catch (IOException e) {
			throw new StorageException("Object does not exist at location: /" + path, e);
		}
	}
}
