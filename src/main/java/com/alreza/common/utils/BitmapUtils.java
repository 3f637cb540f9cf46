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
}
