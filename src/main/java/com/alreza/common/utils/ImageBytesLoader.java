package com.alreza.common.utils;

import android.graphics.BitmapFactory;

import java.io.IOException;

/** Loads a picture file for sending: scaled down to at most MAX_SIDE pixels a side and compressed as JPEG. */
public class ImageBytesLoader {
    static final int MAX_SIDE = 1280;
    private final String path;
    private final BitmapFactory.Options options;

    public ImageBytesLoader(String path, BitmapFactory.Options options) {
        this.path = path;
        this.options = options != null ? options : new BitmapFactory.Options();
    }

    public byte[] compress() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        return ImageUtils.compressToBytes(path, options);
    }
}
