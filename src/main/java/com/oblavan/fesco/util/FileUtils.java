/*
 * Static helpers that compress a Bitmap to JPEG bytes and decode bytes back into a Bitmap,
 * optionally downsampled.
 */
package com.oblavan.fesco.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 与字节数组互转
 */
public class FileUtils {

    public static byte[] getByteFromBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality runs from 0 to 100. JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmapByBytes(byte[] bytes, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A value of 2 halves width and height, leaving one quarter of the pixels. Values of 1 or
        // less decode at full size. decodeByteArray returns null for bytes it cannot decode.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
