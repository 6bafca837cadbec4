package com.briroza.augmentedrealityviewer.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Image pixels waiting for upload as a GL texture. Textures are built on loader threads without a
 * GL context, so they only hold a bitmap; the Model uploads it on the GL thread. A texture whose
 * image could not be read has no bitmap and is drawn untextured.
 */
public class Texture {

    private final Bitmap mBitmap;

    private Texture(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * A missing or unreadable file gives a texture without bitmap rather than an exception.
     */
    public static Texture loadTextureFromSdCard(String absoluteFilePath) {
        return new Texture(BitmapFactory.decodeFile(absoluteFilePath));
    }

    /**
     * Pixels are packed ARGB ints, row by row.
     */
    public static Texture loadTextureFromIntBuffer(int[] pixels, int width, int height) {
        return new Texture(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Draws the drawable at its intrinsic size (at least 1x1) into a new bitmap.
     */
    public static Texture loadTextureFromDrawable(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new Texture(bitmap);
    }

    /**
     * The pixels, or null when the image could not be read.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
