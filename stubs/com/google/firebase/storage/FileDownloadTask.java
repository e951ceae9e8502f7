// Stand-in for com.google.firebase.storage.FileDownloadTask (Firebase is not served by the
// registry): copies one object of the FirebaseStorage stand-in into a local file on a background
// thread; progress and completion listeners run on the main thread as with the real task.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Offers no pause or resume, unlike the library's download task, which can be paused and resumed.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
	private final FirebaseStorage storage;
	private final String path;
	private final File destinationFile;
	private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
	private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean canceled;
	private volatile long bytesTransferred;
	private volatile long totalByteCount = -1;

	FileDownloadTask(FirebaseStorage storage, String path, File destinationFile) {
		this.storage = storage;
		this.path = path;
		this.destinationFile = destinationFile;
	}

	void run() {
		try (InputStream in = storage.openObject(path); OutputStream out = new FileOutputStream(destinationFile)) {
			totalByteCount = in.available();
			byte[] buffer = new byte[64 * 1024];
			int read;
			while (!canceled && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				bytesTransferred += read;
				TaskSnapshot snapshot = new TaskSnapshot(bytesTransferred, totalByteCount);
				mainHandler.post(() -> {
					for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
						listener.onProgress(snapshot);
					}
				});
			}
			if (!canceled) {
				source.trySetResult(new TaskSnapshot(bytesTransferred, totalByteCount));
			}
		} catch (StorageException e) {
			source.trySetException(e);
		} catch (Exception e) {
			source.trySetException(new StorageException("An unknown error occurred while downloading /" + path, e));
		}
	}

	public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
		progressListeners.add(listener);
		return this;
	}

	public boolean isInProgress() {
		return !source.getTask().isComplete();
	}

	public boolean cancel() {
		if (source.getTask().isComplete()) {
			return false;
		}
		canceled = true;
		return source.trySetException(new StorageException("The operation was cancelled.", null));
	}

	@Override
	public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
		// The listener gets this task, so it reads this task's state (cancelled included).
		source.getTask().addOnCompleteListener(task -> listener.onComplete(this));
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
		source.getTask().addOnCompleteListener(executor, task -> listener.onComplete(this));
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
		source.getTask().addOnFailureListener(executor, e -> {
			if (canceled) {
				listener.onCanceled();
			}
		});
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
		source.getTask().addOnFailureListener(listener);
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
		source.getTask().addOnFailureListener(activity, listener);
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
		source.getTask().addOnFailureListener(executor, listener);
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		source.getTask().addOnSuccessListener(listener);
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
		source.getTask().addOnSuccessListener(activity, listener);
		return this;
	}

	@Override
	public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
		source.getTask().addOnSuccessListener(executor, listener);
		return this;
	}

	@Override
	public Exception getException() {
		return source.getTask().getException();
	}

	@Override
	public TaskSnapshot getResult() {
		return source.getTask().getResult();
	}

	@Override
	public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
		return source.getTask().getResult(exceptionType);
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public boolean isComplete() {
		return source.getTask().isComplete();
	}

	@Override
	public boolean isSuccessful() {
		return source.getTask().isSuccessful();
	}

	/**
	 * Holds only the two byte counts, unlike the library's snapshot, which also gives its storage
	 * reference, task and error.
	 */
	public class TaskSnapshot {
		private final long bytesTransferred;
		private final long totalByteCount;

		TaskSnapshot(long bytesTransferred, long totalByteCount) {
			this.bytesTransferred = bytesTransferred;
			this.totalByteCount = totalByteCount;
		}

		public long getBytesTransferred() {
			return bytesTransferred;
		}

		public long getTotalByteCount() {
			return totalByteCount;
		}
	}
}
