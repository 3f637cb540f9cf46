/*
 * Draws a circular dial whose clockwise arc, from startAngle to a draggable pointer, shows a value
 * from 0 to maxValue. Positions are kept both as degrees clockwise from the top of the ring
 * (startAngle, endAngle, currentValueAngle) and as screen radians from atan2 (angle), converted by
 * valueToRadian and angleToValue. Attributes are read at construction, and onMeasure sizes the
 * square view and places the pointer. onTouchEvent turns drags into a new position while pinning
 * it at either end, and onDraw renders the ring, arc, pointer and text. Only angle is saved;
 * restoring recomputes the rest from it.
 */
package com.alreza.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreza.common.R;
import com.alreza.common.utils.AppUtils;

public class CircleSeekBar extends View {
    private float[] pointerPosition;
    /**
     * Degrees clockwise from the top where the range ends; the value reaches maxValue there.
     */
    private int endAngle;
    private OnValueChangedListener valueListener;
    private Paint wheelPaint;
    private Paint haloPaint;
    private Paint pointerPaint;
    private Paint pointerHaloPaint;

    private int wheelSize;
    /**
     * Half the stroke width after integer division; it insets the ring radius and sizes the
     * pointer.
     */
    private float wheelHalfSize;

    private float centerOffset;
    private float radius;
    /**
     * Pointer position in screen radians as atan2 gives them, with y growing downward, so -PI/2 is
     * the top.
     */
    private float angle;

    private Paint textPaint;
    private String valueText;

    private SweepGradient sweepGradient;
    private Paint arcPaint;

    private int activeColor, unactiveColor, pointerColor, pointerHaloColor, textColor, textSize;

    /**
     * Centre-relative x of the previous event; whether x grew gives the drag direction at the top
     * seam.
     */
    private float lastX;
    private RectF arcRect = new RectF();
    private boolean touching = false;
    private int maxValue = 240;
    private int initPosition = -1;
    /**
     * While set, the pointer stays pinned at the end and the text shows maxValue.
     */
    private boolean overMax = false;
    /**
     * Raw degree reading of the previous MOVE; it starts at endAngle and is not reset on DOWN.
     */
    private int lastValue = 0;
    /**
     * While set, the pointer stays at startAngle and the text shows 0.
     */
    private boolean underMin = false;
    private int currentValueAngle = 360;
    private int startAngle = 270;
    private RectF pointerRect = new RectF();

    private boolean showText = true;
    private Rect textBounds = new Rect();

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        Bundle state = new Bundle();
        //保存状态
        //将父类的视图状态信息保存到Bundle中
        state.putParcelable("parent", superParcelable);
        //保存该视图独有的属性
        state.putFloat("angle", angle);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to be the Bundle built by onSaveInstanceState.
        Bundle savedState = (Bundle) state;
        //获取父类的视图状态信息
        Parcelable superParcelable = savedState.getParcelable("parent");
        //将父类信息交由父类进行恢复
        super.onRestoreInstanceState(superParcelable);
        //恢复该视图的独有属性
        angle = savedState.getFloat("angle");
        currentValueAngle = angleToValue(angle);
        valueText = String.valueOf(valueFromAngle(currentValueAngle));
        pointerPosition = pointFromAngle(angle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleSeekBar, defStyle, 0);
        readAttributes(a);
        a.recycle();
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setShader(sweepGradient);
        wheelPaint.setColor(getResources().getColor(R.color.circle_center_wheel));
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeWidth(wheelSize);
        haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setColor(getResources().getColor(R.color.circle_center_halo));
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(wheelSize + 2);
        haloPaint.setAlpha(180);
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // pointerPaint takes the halo colour and pointerHaloPaint the pointer colour; onDraw uses
        // the first for the outer disc and the second for the inner one.
        pointerPaint.setColor(pointerHaloColor);
        pointerPaint.setStrokeWidth(wheelHalfSize);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerHaloPaint.setStrokeWidth(wheelHalfSize);
        pointerHaloPaint.setColor(pointerColor);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(activeColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(wheelSize);
        Paint textInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textInnerPaint.setColor(Color.WHITE);
        textInnerPaint.setStyle(Paint.Style.FILL);
        // valueToAngle minus 90 is 360 * initPosition / maxValue degrees: with maxValue 240,
        // initPosition 60 gives 90, which is three o'clock. A result past endAngle is clamped.
        currentValueAngle = (int) valueToAngle(initPosition) - 90;
        if (currentValueAngle > endAngle)
            currentValueAngle = endAngle;
        angle = valueToRadian(currentValueAngle > endAngle ? endAngle : currentValueAngle);
        valueText = String.valueOf(valueFromAngle(currentValueAngle));
        invalidate();
    }

    private void readAttributes(TypedArray a) {
        wheelSize = a.getInteger(R.styleable.CircleSeekBar_wheel_size, 24);
        // wheel_size is read as a number, 24 by default, and passed to AppUtils.dp2px.
        wheelSize = AppUtils.dp2px(getContext(), wheelSize);
        wheelHalfSize = wheelSize / 2;
        maxValue = a.getInteger(R.styleable.CircleSeekBar_max, 240);
        String activeColorStr = a.getString(R.styleable.CircleSeekBar_wheel_active_color);
        String unactiveColorStr = a.getString(R.styleable.CircleSeekBar_wheel_unactive_color);
        String pointerColorStr = a.getString(R.styleable.CircleSeekBar_pointer_color);
        String pointerHaloColorStr = a.getString(R.styleable.CircleSeekBar_pointer_halo_color);
        String textColorStr = a.getString(R.styleable.CircleSeekBar_text_color);
        textSize = a.getDimensionPixelSize(R.styleable.CircleSeekBar_text_size, 25);
        initPosition = a.getInteger(R.styleable.CircleSeekBar_init_position, 0);
        startAngle = a.getInteger(R.styleable.CircleSeekBar_start_angle, 0);
        endAngle = a.getInteger(R.styleable.CircleSeekBar_end_angle, 360);
        showText = a.getBoolean(R.styleable.CircleSeekBar_show_text, true);
        lastValue = endAngle;
        // When lower than startAngle, initPosition is replaced by the value at startAngle. Start
        // 90, end 360 and max 240 give 60.
        if (initPosition < startAngle)
            initPosition = angleToStartValue(startAngle);
        // Each colour attribute is a string for Color.parseColor; a missing or unparsable string
        // falls back to a colour resource.
        if (activeColorStr != null) {
            try {
                activeColor = Color.parseColor(activeColorStr);
            } catch (IllegalArgumentException iae) {
                activeColor = getResources().getColor(R.color.blue);
            }
        } else {
            activeColor = getResources().getColor(R.color.blue);
        }
        if (unactiveColorStr != null) {
            try {
                unactiveColor = Color.parseColor(unactiveColorStr);
            } catch (IllegalArgumentException iae) {
                unactiveColor = getResources().getColor(R.color.circle_center_wheel);
            }
        } else {
            unactiveColor = getResources().getColor(R.color.circle_center_wheel);
        }
        if (pointerColorStr != null) {
            try {
                pointerColor = Color.parseColor(pointerColorStr);
            } catch (IllegalArgumentException iae) {
                pointerColor = getResources().getColor(R.color.blue);
            }
        } else {
            pointerColor = getResources().getColor(R.color.blue);
        }
        if (pointerHaloColorStr != null) {
            try {
                pointerHaloColor = Color.parseColor(pointerHaloColorStr);
            } catch (IllegalArgumentException iae) {
                pointerHaloColor = getResources().getColor(R.color.blue);
            }
        } else {
            pointerHaloColor = getResources().getColor(R.color.blue);
        }
        if (textColorStr != null) {
            try {
                textColor = Color.parseColor(textColorStr);
            } catch (IllegalArgumentException iae) {
                textColor = getResources().getColor(R.color.blue);
            }
        } else {
            textColor = getResources().getColor(R.color.blue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(centerOffset, centerOffset);
        // Canvas arcs start at three o'clock, so 270 + startAngle puts degree 0 at the top,
        // matching valueToRadian. The halo, wheel and active arc are drawn in that order.
        canvas.drawArc(arcRect, 270 + startAngle, endAngle - startAngle, false, haloPaint);
        canvas.drawArc(arcRect, 270 + startAngle, endAngle - startAngle, false, wheelPaint);
        // The active arc sweeps from startAngle to the pointer, capped at the full range.
        canvas.drawArc(arcRect, 270 + startAngle, currentValueAngle > endAngle ? endAngle - startAngle : currentValueAngle - startAngle, false,
                arcPaint);
        // A fixed dot at degree 0, the top of the ring, whatever startAngle is.
        canvas.drawCircle(0, -radius, wheelHalfSize , pointerPaint);
        // pointerPosition is first set by onMeasure or onRestoreInstanceState, so drawing needs
        // one of them to have run.
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], wheelHalfSize , pointerPaint);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], (float) (wheelHalfSize / 1.2), pointerHaloPaint);
        textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        if (showText)
            canvas.drawText(valueText, arcRect.centerX() - textPaint.measureText(valueText) / 2, arcRect.centerY() + textBounds.height() / 2, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int d = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view is made square using the smaller proposed size.
        d = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), d);
        setMeasuredDimension(d, d);
        centerOffset = 0.5f * d;
        // The stroke straddles the radius, so the radius is inset by half the stroke: a 300 px
        // side with a 24 px stroke gives centre 150 and radius 138.
        radius = centerOffset - wheelHalfSize;
        arcRect.set(-radius, -radius, radius, radius);
        pointerRect.set(-radius / 2, -radius / 2, radius / 2, radius / 2);
        // Recomputed because the radius may have changed.
        pointerPosition = pointFromAngle(angle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Centre-relative, matching the translated canvas.
        float x = event.getX() - centerOffset;
        float y = event.getY() - centerOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                angle = (float) Math.atan2(y, x);
                overMax = false;
                underMin = false;
                touching = true;
                currentValueAngle = angleToValue(angle);
                // A press before startAngle snaps to it; a press past endAngle sets overMax and
                // leaves the pointer and text as they were.
                if (currentValueAngle < startAngle) {
                    currentValueAngle = startAngle;
                    angle = valueToRadian(currentValueAngle);
                }
                if (currentValueAngle > endAngle) {
                    currentValueAngle = endAngle;
                    overMax = true;
                }
                if (!overMax) {
                    valueText = String.valueOf(valueFromAngle(currentValueAngle));
                    pointerPosition = pointFromAngle(angle);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    angle = (float) Math.atan2(y, x);
                    int value = angleToValue(angle);
                    // Readings wrap between 359 and 0 at the top. Moving right, a drop from above
                    // 60 to below 60 means the finger passed the top clockwise, so overMax is set.
                    // Moving left from startAngle..90 into 270..359 means it passed
                    // counter-clockwise, so underMin is set. The later branches set a flag on
                    // reaching endAngle or going below startAngle, and clear it when the reading
                    // comes back inside.
                    if (lastValue > value && value < 60 && x > lastX && lastValue > 60) {
                        if (!overMax && !underMin)
                            overMax = true;
                    } else if (lastValue >= startAngle && lastValue <= 90 && value <= 359 && value >= 270 && x < lastX) {
                        if (!underMin && !overMax)
                            underMin = true;
                    } else if (value >= endAngle && !underMin && lastValue < value) {
                        overMax = true;
                    } else if (value < endAngle && overMax && lastValue > endAngle) {
                        overMax = false;
                    } else if (value < startAngle && lastValue > value && !overMax) {
                        underMin = true;
                    } else if (underMin && lastValue < value && value > startAngle && value < endAngle) {
                        underMin = false;
                    }
                    if (overMax) {
                        // Pinned one degree before endAngle, with the text forced to maxValue.
                        currentValueAngle = endAngle - 1;
                        valueText = String.valueOf(maxValue);
                        angle = valueToRadian(currentValueAngle);
                        pointerPosition = pointFromAngle(angle);
                        // With endAngle 360 the pinned angle is 359, so this moves the value to
                        // endAngle and keeps it at max.
                        if (currentValueAngle == 359) {
                            currentValueAngle = endAngle;
                            angle = valueToRadian(currentValueAngle);
                            valueText = String.valueOf(maxValue);
                            pointerPosition = pointFromAngle(angle);
                        }
                    } else if (underMin) {
                        currentValueAngle = startAngle;
                        angle = valueToRadian(currentValueAngle);
                        valueText = String.valueOf(0);
                        pointerPosition = pointFromAngle(angle);
                    } else {
                        currentValueAngle = angleToValue(angle);
                        valueText = String.valueOf(valueFromAngle(currentValueAngle));
                        pointerPosition = pointFromAngle(angle);
                    }
                    invalidate();
                    if (valueListener != null) {
                        // The listener gets the displayed number, so pinned positions report
                        // maxValue or 0.
                        valueListener.onValueChanged(this, Integer.parseInt(valueText), true);
                    }
                    // Keeps the unclamped reading so the next seam test compares raw consecutive
                    // positions.
                    lastValue = value;
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        lastX = x;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public int getValue() {
        // Parses the displayed text, so it returns whatever the last touch, restore or
        // setInitPosition wrote there.
        return Integer.valueOf(valueText);
    }

    /**
     * pos is shown unchanged and also used as degrees clockwise from the top for the pointer: pos
     * 90 shows 90 with the pointer at three o'clock.
     */
    public void setInitPosition(int pos) {
        initPosition = pos;
        valueText = String.valueOf(initPosition);
        angle = valueToRadian(initPosition);
        currentValueAngle = angleToValue(angle);
        pointerPosition = pointFromAngle(angle);
        invalidate();
    }

    private float[] pointFromAngle(float angle) {
        return new float[]{(float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle))};
    }

    /**
     * Inverse of valueToRadian, truncated to int. atan2 0 (three o'clock) gives relative 0, then
     * -270 + 360 = 90; -PI/2 (the top) gives relative 0.75 and value 0.
     */
    private int angleToValue(float angle) {
        float relative = (float) (angle / (Math.PI * 2d));
        if (relative < 0) {
            relative += 1.0f;
        }
        int value = (int) (360 * relative - 270);
        if (value < 0) {
            value = 360 + value;
        }
        return value;
    }

    private int valueFromAngle(float angle) {
        // Float division, so the value grows linearly from 0 at startAngle to maxValue at
        // endAngle: start 0, end 360, max 240 and degree 90 give relation 4 and value 60. At
        // startAngle the ratio is infinite and the value is 0.
        float relation = (endAngle - startAngle) / (angle - startAngle);
        return (int) (maxValue / relation);
    }

    private double valueToAngle(int value) {
        // Returns 90 for 0; otherwise 360 * value / max + 90.
        if (value == 0) return 90;
        return 360d / (maxValue / (double) value) + 90;
    }

    private int angleToStartValue(float angle) {
        // Converts degrees on the full 360 scale to a value, rounded up: 100 with maxValue 240
        // gives 240 / 3.6 = 66.7, so 67.
        float relation = 360f / angle;
        return (int) Math.ceil(maxValue / relation);
    }

    private float valueToRadian(int value) {
        // Converts degrees clockwise from the top to screen radians: 0 gives 3*PI/2 (the top), and
        // 90 gives 2*PI (three o'clock).
        return (float) ((value + 270) * (Math.PI * 2d) / 360d);
    }

    public void setOnSeekBarChangeListener(OnValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(CircleSeekBar seekBar, int value, boolean fromUser);
    }
}
