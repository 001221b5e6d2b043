package com.oblavan.fesco.app;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，按 url 或固定 key 存取
 */
public class BitmapCache {

    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return cache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void removeImageCache(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public boolean clearAllCache() {
        cache.evictAll();
        return true;
    }
}
