package com.CalraDor.collab8;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache holding at most the given number of bitmaps; the least recently used one
 * is dropped first. Safe to use from several threads.
 */
public class BasicBitmapCache {
    private final LruCache<String, Bitmap> cache;

    public BasicBitmapCache(int size) {
        cache = new LruCache<String, Bitmap>(size);
    }

    public Bitmap loadData(String key) {
        return cache.get(key);
    }

    public void storeData(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
