package com.privaza.ld.pink.m.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.net.URL;

/**
 * Downloads and decodes images, scaled down by powers of two toward the required size.
 */
public class GnuImageLoader {
    /**
     * 0 means no subsampling.
     */
    private int mRequiredSize = 0;

    public GnuImageLoader(Context context) {
    }

    /** The smallest side to keep when scaling down; 0 keeps the full size. */
    public void setRequiredSize(int requiredSize) {
        mRequiredSize = requiredSize;
    }

    /** Returns the decoded image at url, or null when it can't be fetched or decoded. */
    public Bitmap getBitmap(String url) {
        try {
            // readAll closes the stream.
            byte[] bytes = GnuHttpClient.readAll(new URL(url).openStream());
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (mRequiredSize > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int scale = 1;
                // Doubles the sample size while both sides still reach the required size. Example:
                // 1000x600 with 200 stops at scale 2 (250x150 would be too small), decoding about
                // 500x300.
                while (options.outWidth / (scale * 2) >= mRequiredSize
                        && options.outHeight / (scale * 2) >= mRequiredSize) {
                    scale *= 2;
                }
                // Fresh options, so inJustDecodeBounds is off for the real decode.
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
            }
            // Bytes that aren't an image give null here rather than an exception.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap; filter true smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
