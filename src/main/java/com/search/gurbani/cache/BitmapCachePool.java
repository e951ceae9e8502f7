/*
 * Keeps bitmaps in a memory LRU cache whose limit is counted in bytes, with a disk cache as a
 * second tier. When the memory cache drops a bitmap, the listener hands it to the disk cache
 * unless disk already holds its key. A memory miss in get reads from disk, puts the bitmap back in
 * memory and deletes the disk copy, so a promoted key stays in one tier.
 */
package com.search.gurbani.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.search.gurbani.compatibility.BackwardsCompatibility;

import java.io.File;

public class BitmapCachePool<K extends String> extends CachePool<K,Bitmap> {

    private DiskLruImageCache mDiskLruImageCache;

    public BitmapCachePool(File cacheDir,
                           String diskCacheDirectoryName,
                           int cacheSize) {

        super(cacheDir, diskCacheDirectoryName, cacheSize);

        // The disk cache opens on its own thread, so until then its put drops bitmaps and its get
        // misses.
        mDiskLruImageCache = new DiskLruImageCache(cacheDir);

        setOnEvictListener(new OnEvictListener<K, Bitmap>() {
            @Override
            public void onEvict(K key, Bitmap bitmap) {
                if(bitmap != null && !mDiskLruImageCache.containsKey(key)) {
                    mDiskLruImageCache.put(key, bitmap);
                }
            }
        });
    }

    /**
     * Reports the size in bytes: getByteCount on API 12 to 18, getAllocationByteCount from KitKat
     * on, and rowBytes times height before that. For example, a 100x100 ARGB_8888 bitmap gives 400
     * × 100 = 40,000.
     */
    @SuppressLint("NewApi")
    public int sizeOf(Bitmap bitmap) {
        // The cache size is measured in bytes rather than
        // number of items.
        if (BackwardsCompatibility.isHoneycombMR1OrLater() && !BackwardsCompatibility.isKitKatOrLater()) {
            return bitmap.getByteCount();
        }
        if (BackwardsCompatibility.isKitKatOrLater()) {
            return bitmap.getAllocationByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected int sizeOf(Object key, Bitmap bitmap) {
        return sizeOf(bitmap);
    }

    @Override
    public synchronized Bitmap putIfAbsent(K k, Bitmap bitmap) {
        return super.putIfAbsent(k, bitmap);
    }

    @Override
    public synchronized Bitmap get(K k) {
        Bitmap bitmap = super.get(k);
        if(bitmap == null) {
            bitmap = mDiskLruImageCache.get(k);
            if(bitmap != null) {
                // move from disk cache into memory cache
                putIfAbsent(k, bitmap);
                mDiskLruImageCache.remove(k);
            }
        }
        return bitmap;
    }
}
