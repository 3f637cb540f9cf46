package com.alreza.common.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text: its own colour, no underline, and a listener for the tap. */
public class ColorClickableSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onClick(View view);
    }

    private final int color;
    private final OnSpanClickListener listener;

    public ColorClickableSpan(String color, OnSpanClickListener listener) {
        this.color = Color.parseColor(color);
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
