/*
 * Draws one dashed line through the middle of the view, horizontal or vertical, with gap, dash
 * length, thickness, colour and orientation taken from XML attributes.
 */
package com.alreza.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alreza.common.R;

public class DividerView extends View {

    private Paint dividerPaint;
    private int orientation;
    public static int ORIENTATION_HORIZONTAL = 0, ORIENTATION_VERTICAL = 1;

    public DividerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.DividerView,
                0, 0
        );
        int dashGap, dashLength, dashThickness, dashColor;

        try {
            // Sizes are pixel dimensions with defaults of 5, 5 and 3 px; recycle in finally
            // returns the TypedArray even if a read throws.
            dashGap = attributes.getDimensionPixelSize(R.styleable.DividerView_dashGap, 5);
            dashLength = attributes.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5);
            dashThickness = attributes.getDimensionPixelSize(R.styleable.DividerView_dashThickness, 3);
            dashColor = attributes.getColor(R.styleable.DividerView_color, Color.BLACK);
            orientation = attributes.getInt(R.styleable.DividerView_orientation, ORIENTATION_HORIZONTAL);
        } finally {
            attributes.recycle();
        }

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dashColor);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dashThickness);
        // The pattern alternates dashLength drawn and dashGap empty, starting at phase 0.
        dividerPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation other than ORIENTATION_HORIZONTAL draws vertically. The line sits at
        // half the height or width, so the stroke stays centred whatever the view's size.
        if (orientation == ORIENTATION_HORIZONTAL)
            canvas.drawLine(0, getHeight() * 0.5f, getWidth(), getHeight() * 0.5f, dividerPaint);
        else
            canvas.drawLine(getWidth() * 0.5f, 0, getWidth() * 0.5f, getHeight(), dividerPaint);
    }
}
