// Stand-in for com.google.firebase.storage.StorageException (Firebase is not served by the
// registry): the error a storage task fails with.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
	StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
