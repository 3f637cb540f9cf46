package com.alreza.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/** Bitmap helpers. */
public class BitmapUtils {

    /**
     * Draws front into a copy of back, scaled into the part of back between the given fractions of its width
     * (left, right) and height (top, bottom).
     */
    public static Bitmap mergeBitmap(Bitmap front, Bitmap back, float left, float right, float top, float bottom) {
        Bitmap merged = back.copy(Bitmap.Config.ARGB_8888, true);
        int width = merged.getWidth();
        int height = merged.getHeight();
        new Canvas(merged).drawBitmap(front, new Rect(0, 0, front.getWidth(), front.getHeight()),
                new RectF(left * width, top * height, right * width, bottom * height), null);
        return merged;
    }

    /** The picture at most 400 pixels on its longer side (an avatar's size), kept in its proportions. */
    public static Bitmap scale(Bitmap source) {
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (longer <= 400) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, source.getWidth() * 400 / longer, source.getHeight() * 400 / longer, true);
    }

    /** The picture made small enough to upload: as {@link #scale}. */
    public static Bitmap compress(Bitmap source) {
        return scale(source);
    }
}
