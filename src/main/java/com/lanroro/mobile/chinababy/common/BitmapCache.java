/*
 * Volley ImageLoader cache that keeps decoded bitmaps in an LruCache. The cache is sized in bytes,
 * so eviction follows memory use rather than entry count.
 */
package com.lanroro.mobile.chinababy.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of bitmaps keyed by URL, an eighth of the app's memory class.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Falls back to 16 when the service is missing. That gives 16*1024*1024/8, which is 2 MB
        // of cache.
        int memoryClass = am != null ? am.getMemoryClass() : 16;
        int maxSize = memoryClass * 1024 * 1024 / 8;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts the pixel bytes, matching the byte budget passed to the constructor.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    // null means not cached
    @Override
    public Bitmap getBitmap(String url) {
        if (url == null) {
            return null;
        }
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Null keys and values are ignored, because LruCache throws on them.
        if (url == null || bitmap == null) {
            return;
        }
        cache.put(url, bitmap);
    }
}
