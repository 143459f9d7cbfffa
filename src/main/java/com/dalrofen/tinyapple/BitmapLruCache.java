/*
 * An in-memory Bitmap cache for Volley's ImageLoader, measured in bytes. sizeOf counts each
 * bitmap's pixel bytes, and getScreenCacheSize gives a byte budget to pass to the constructor.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public static int getScreenCacheSize(Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Four bytes per pixel for three screens. For example, 1080 x 1920 gives 1080 * 1920 * 4 *
        // 3 = 24,883,200 bytes.
        int screenSize = displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;

        return screenSize;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Returns bytes, so the constructor's maxSize must also be in bytes, or eviction happens
        // at the wrong size.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
