// Stand-in for com.google.firebase.storage.StorageReference (Firebase is not served by the
// registry): a path in the FirebaseStorage stand-in, whose downloads copy the object it names.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class StorageReference {
	private final FirebaseStorage storage;
	private final String path;

	StorageReference(FirebaseStorage storage, String path) {
		this.storage = storage;
		this.path = path;
	}

	public StorageReference child(String pathString) {
		String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
		if (child.isEmpty()) {
			return this;
		}
		return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
	}

	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getPath() {
		return "/" + path;
	}

	public FileDownloadTask getFile(File destinationFile) {
		FileDownloadTask task = new FileDownloadTask(storage, path, destinationFile);
		storage.executor.execute(task::run);
		return task;
	}

	public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
		TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
		storage.executor.execute(() -> {
			try (InputStream in = storage.openObject(path)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					if (out.size() > maxDownloadSizeBytes) {
						throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded.");
					}
				}
				source.setResult(out.toByteArray());
			} catch (StorageException e) {
				source.setException(e);
			} catch (Exception e) {
				source.setException(new StorageException("An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
			}
		});
		return source.getTask();
	}
}
