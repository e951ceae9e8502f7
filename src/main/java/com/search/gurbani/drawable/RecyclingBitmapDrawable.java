package com.search.gurbani.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts how many caches and displays hold it. Once it has been displayed
 * and neither a cache nor a display holds it any more, its bitmap is recycled (when recyclable).
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mCacheRefCount = 0;
    private int mDisplayRefCount = 0;
    /**
     * Stops a bitmap from being recycled when a cache drops it before any view has shown it.
     */
    private boolean mHasBeenDisplayed;
    private final boolean mRecyclable;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap, boolean recyclable) {
        super(res, bitmap);
        mRecyclable = recyclable;
    }

    public synchronized void incrementCachedReference() {
        mCacheRefCount++;
    }

    /**
     * Drops one cache reference.
     */
    public void recycleCached() {
        synchronized (this) {
            mCacheRefCount--;
        }
        checkState();
    }

    public synchronized void incrementDisplayedReference() {
        mDisplayRefCount++;
        mHasBeenDisplayed = true;
    }

    /**
     * Size of the bitmap in bytes, as counted by the memory cache.
     */
    public int sizeOf() {
        Bitmap bitmap = getBitmap();
        return (bitmap == null) ? 0 : bitmap.getByteCount();
    }

    /**
     * Counts that fall below zero count as unheld. The bitmap is recycled at most once, because
     * hasValidBitmap skips a bitmap that is already recycled.
     */
    private synchronized void checkState() {
        if (mRecyclable && mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
