/*
 * Caches RecyclingBitmapDrawables in memory, sized by each drawable's sizeOf, with a disk cache as
 * a second tier. Putting a drawable adds a cached reference. When memory drops it, the listener
 * sends its bitmap to disk if disk lacks the key and then releases that reference. Each get that
 * returns a drawable also adds a displayed reference, whether it came from memory or was rebuilt
 * from a disk bitmap.
 */
package com.search.gurbani.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.search.gurbani.drawable.RecyclingBitmapDrawable;

import java.io.File;

public class DisplayableCacheableCachePool<K extends String, V extends RecyclingBitmapDrawable> extends CachePool<K,V> {

    private DiskLruImageCache mDiskLruImageCache;
    private Context mContext;

    public DisplayableCacheableCachePool(Context context,
                                         File cacheDir,
                                         String diskCacheDirectoryName,
                                         int cacheSize) {

        super(cacheDir, diskCacheDirectoryName, cacheSize);

        mContext = context;

        mDiskLruImageCache = new DiskLruImageCache(cacheDir);

        setOnEvictListener((key, value) -> {
            if(value != null) {
                // Writes the bitmap to disk before releasing the cache's reference, so the
                // bitmap is still valid while the disk write reads it.
                if(!mDiskLruImageCache.containsKey(key)) {
                    mDiskLruImageCache.put(key, value.getBitmap());
                }
                value.recycleCached();
            }
        });


    }

    @Override
    protected int sizeOf(Object key, V drawable) {
        return drawable.sizeOf();
    }

    @Override
    public synchronized V putIfAbsent(K k, V drawable) {
        // Counted before inserting, so when a drawable replaces itself under the same key, the
        // listener's recycleCached on the old value cancels this increment.
        drawable.incrementCachedReference();
        return super.putIfAbsent(k, drawable);
    }

    @Override
    public synchronized V get(K k) {
        V drawable = super.get(k);
        if(drawable == null) {
            Bitmap bitmap = mDiskLruImageCache.get(k);
            if(bitmap != null) {
                drawable = (V) new RecyclingBitmapDrawable(mContext.getResources(),
                        bitmap,
                        true);
                putIfAbsent(k, drawable);
                drawable.incrementDisplayedReference();
                // The disk copy is removed only after the drawable is in memory, so the bitmap
                // ends up in one tier.
                mDiskLruImageCache.remove(k);
            }
        } else {
            // Memory hits count as displayed here; drawables rebuilt from disk are counted
            // as displayed above.
            drawable.incrementDisplayedReference();
        }
        return drawable;
    }

}
