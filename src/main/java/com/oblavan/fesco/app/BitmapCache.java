/*
 * Wraps an Android LruCache keyed by string and sizes each entry by its bitmap's byte count. Once
 * the total passes an eighth of the heap limit, the least recently used images are dropped.
 */
package com.oblavan.fesco.app;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，按 url 或固定 key 存取
 */
public class BitmapCache {

    /**
     * maxMemory and getByteCount are both in bytes, so the units match. For example, a 256 MB heap
     * limit gives a 32 MB budget.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public Bitmap getBitmapFromMemCache(String key) {
        return cache.get(key);
    }

    /**
     * bitmap 为 null 时不存：裁剪界面没有图片时 getCroppedBitmap 给的是 null
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void removeImageCache(String key) {
        cache.remove(key);
    }

    public boolean clearAllCache() {
        cache.evictAll();
        // Always reports true.
        return true;
    }
}
