/*
 * Wraps an androidx LruCache behind synchronized methods, takes each entry's size from the
 * overridable sizeOf, and passes every removed entry to an optional listener. With the default
 * size of 1 per entry, cacheSize counts entries; a subclass that returns bytes makes it a byte
 * limit.
 */
package com.search.gurbani.cache;

import androidx.collection.LruCache;

import java.io.File;

public class CachePool<K,V> {

    protected LruCache<K, V> mLuCache;
    protected OnEvictListener<K,V> mEvictListener;

    public CachePool(File cacheDir,
                     String diskCacheDirectoryName,
                     int cacheSize) {
        this(cacheDir, diskCacheDirectoryName, cacheSize, null);
    }

    public CachePool(File cacheDir,
                     String diskCacheDirectoryName,
                     int cacheSize,
                     OnEvictListener<K,V> onEvictListener) {

        mEvictListener = onEvictListener;

        mLuCache = new LruCache<K, V>(cacheSize){
            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                // LruCache calls this for evictions, explicit removals, replacements by put and
                // evictAll alike. The evicted flag is not checked, so the listener sees all of
                // these with the old value.
                super.entryRemoved(evicted, key, oldValue, newValue);
                if(mEvictListener != null) {
                    mEvictListener.onEvict(key, oldValue);
                }
            }

            @Override
            protected int sizeOf(K key, V value) {
                return CachePool.this.sizeOf(key, value);
            }
        };
    }

    protected void setOnEvictListener(OnEvictListener<K,V> onEvictListener) {
        mEvictListener = onEvictListener;
    }

    public interface OnEvictListener<K,V> {
        void onEvict(K key, V value);
    }

    public synchronized V get(K key) {
        return mLuCache.get(key);
    }

    protected synchronized V put(K k, V v) {
        return mLuCache.put(k, v);
    }

    /**
     * Delegates to put, so an existing value under k is replaced and returned, and the listener
     * receives that old value.
     */
    public synchronized V putIfAbsent(K k, V v) {
        return put(k, v);
    }

    public synchronized void evictAll() {
        mLuCache.evictAll();
    }

    protected int sizeOf(Object key, V value) {
        return 1;
    }

}
