/*
 * Stores bitmaps on disk through DiskLruCache, keyed by the MD5 hex of the caller's key, with a 20
 * MB limit. The constructor opens the cache on a background thread; until initDiskCache finishes,
 * put, get and containsKey act as though the cache were empty. Every access runs under
 * mDiskCacheLock. put only opens an editor under the lock and leaves compression and commit to an
 * executor, so a get right after a put can miss until that write commits.
 */
package com.search.gurbani.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.search.gurbani.util.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiskLruImageCache {

    private static final String TAG = "DiskLruImageCache";

    private static final int MB = 1024 * 1024;
    
    private static final long DISK_CACHE_SIZE = MB * 20;
    private DiskLruCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * Stays true until initDiskCache finishes, whether or not the open succeeded; put, get and
     * containsKey treat that time as a miss.
     */
    private boolean mDiskCacheStarting = true;
    private File mDiskCacheDir = null;
    /**
     * Static, so every instance shares the format and quality; each constructor writes its
     * arguments back into these fields.
     */
    private static Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    private static int mCompressQuality = 70;
    private final ExecutorService executorService;

    public DiskLruImageCache(File diskCacheDir) {
        this(diskCacheDir, mCompressFormat, mCompressQuality);
    }
    
    private DiskLruImageCache(final File diskCacheDir,
                             Bitmap.CompressFormat compressFormat,
                             int compressQuality) {
        // The unbounded queue never refuses a task and the core size is zero, so the pool starts
        // only a single worker when none is alive. Writes therefore run one at a time in
        // submission order, and the worker ends after 60 idle seconds.
        executorService = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mDiskCacheDir = diskCacheDir;
        mCompressFormat = compressFormat;
        mCompressQuality = compressQuality;
        
        // Initialize disk cache on background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opening the journal does file I/O, so it runs off the constructing thread.
                initDiskCache(diskCacheDir);
            }
        }).start();
    }

    private void initDiskCache(File diskCacheDir) {
        // Set up disk cache
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                if (diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // With 20 MB or less of usable space the cache is not opened and stays null,
                    // so every later operation is a no-op or a miss.
                    if (FileUtils.getUsableSpace(diskCacheDir) > DISK_CACHE_SIZE) {
                        try {
                            // Opens with version 1 and one value per entry, which is why every
                            // stream below uses index 0.
                            mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
                        } catch (final IOException e) {
                            Log.e(TAG, "initDiskCache - " + e);
                        }
                    }
                }
            }
            // Cleared in every path, including failure, so the starting state always ends.
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * Returns null both when BitmapFactory cannot decode the stream and when decoding runs out of
     * memory.
     */
    public static Bitmap decodeStream(InputStream stream) {
        try {
            return BitmapFactory.decodeStream(stream);
        } catch (final OutOfMemoryError e) {
            Log.e(TAG, "Out of memory in decodeStream()", e);
            return null;
        }
    }

    public void put(final String key, final Bitmap bitmap) {
        synchronized (mDiskCacheLock) {
            // A null key or bitmap, a cache that is still starting, or one that failed to open
            // makes the put a silent no-op.
            if (key == null || bitmap == null || mDiskCacheStarting || mDiskLruCache == null) {
                return;
            }

            // DiskLruCache restricts which characters a key may use, so the caller's key is hashed
            // to lowercase hex first.
            final String asciiOnlyKey = hashKeyForDisk(key);
            DiskLruCache.Snapshot snapshot = null;
            DiskLruCache.Editor editor = null;
            try {
                snapshot = mDiskLruCache.get(asciiOnlyKey);

                if (snapshot == null) {
                    // edit returns null while another edit of the same key is open, for example an
                    // earlier put whose write is still queued, so the second bitmap is dropped.
                    final DiskLruCache.Editor newEditor = mDiskLruCache.edit(asciiOnlyKey);
                    if (newEditor != null) {
                        Callable<Void> callable = new Callable<Void>() {

                            @Override
                            public Void call() throws Exception {
                                OutputStream stream = null;
                                try {
                                    stream = new BufferedOutputStream(newEditor.newOutputStream(0), 8192);
                                    // Runs on the worker after the lock is released, so the bitmap
                                    // must still be usable then; PNG ignores the quality value.
                                    bitmap.compress(mCompressFormat, mCompressQuality, stream);
                                    // Closed before the commit, so the committed file and its
                                    // recorded size hold every buffered byte; the finally block
                                    // closes it again harmlessly.
                                    stream.close();
                                    newEditor.commit();
                                } catch (final Exception e) {
                                    Log.e(TAG, "ERROR on: image put on disk cache " + asciiOnlyKey + "Key: " + key, e);
                                    try {
                                        if (newEditor != null) {
                                            // Aborting releases the edit on the key and discards
                                            // the partial file, so a later put can try again.
                                            newEditor.abort();
                                        }
                                    } catch (final IOException | IllegalStateException ignored) {
                                    }
                                } finally {
                                    try {
                                        if (stream != null) {
                                            stream.close();
                                        }
                                    } catch (IOException ignored) {
                                    }
                                }
                                return null;
                            }

                        };

                        // abort this editor if the write can't be scheduled
                        editor = newEditor;
                        executorService.submit(callable);

                    }
                } else {
                    try {
                        // The entry already exists, so nothing is written; the get above has
                        // already marked it as recently used.
                        snapshot.getInputStream(0).close();
                    } catch (final Exception e) {
                        Log.e(TAG, "ERROR on: image put on disk cache " + asciiOnlyKey, e);
                    }
                }
            } catch (final Exception e) {
                Log.e(TAG, "ERROR on: image put on disk cache " + asciiOnlyKey, e);
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (final IOException | IllegalStateException ignored) {
                    }
                }
            } finally {
                if (snapshot != null) {
                    // Close snapshot
                    snapshot.close();
                }
            }
        }
    }

    public Bitmap get(String key) {

        // The key is hashed before the lock is taken; a null key throws NullPointerException here.
        String asciiOnlyKey = hashKeyForDisk(key);

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        synchronized (mDiskCacheLock) {
            if (mDiskCacheStarting || mDiskLruCache == null) {
                return null;
            }

            try {
                snapshot = mDiskLruCache.get(asciiOnlyKey);
                if (snapshot == null) {
                    return null;
                }
                final InputStream inputStream = snapshot.getInputStream(0);
                if (inputStream != null) {
                    final BufferedInputStream buffIn = new BufferedInputStream(inputStream, 8192);
                    // Decoding happens under the lock, so disk reads are serialised with puts and
                    // other reads; a failed decode returns null.
                    bitmap = decodeStream(buffIn);
                }
            } catch (IOException e) {
                Log.e(TAG, "getBitmapFromDiskCache - " + e);
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
            return bitmap;
        }

    }
    
    public boolean containsKey(String key) {

        // True only for committed entries, so a put whose write is still queued is not yet seen;
        // an IOException also yields false.
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;

        String asciiOnlyKey = hashKeyForDisk(key);

        synchronized (mDiskCacheLock) {
            if (!mDiskCacheStarting && mDiskLruCache != null) {
                try {
                    snapshot = mDiskLruCache.get(asciiOnlyKey);
                    contained = snapshot != null;
                } catch (final IOException e) {
                    Log.e(TAG, "", e);
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        }
        return contained;
    }

    public boolean remove(final String key) {
        boolean success = false;
        synchronized (mDiskCacheLock) {
            // Does not check mDiskCacheStarting, and before the cache opens the field is null, so
            // the result is false. DiskLruCache also returns false when the key is absent or being
            // edited.
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    success = mDiskLruCache.remove(hashKeyForDisk(key));
                } catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
            }
            return success;
        }
    }

    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal hashCode, which may start with '-'.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF maps each byte to 0..255 so negatives are not sign-extended, and
            // one-digit values get a leading zero. For example, byte -1 becomes "ff" and byte 10
            // becomes "a" then "0a", so MD5 yields 32 characters.
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
