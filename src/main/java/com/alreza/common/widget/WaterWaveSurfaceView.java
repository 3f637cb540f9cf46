/*
 * Draws a round liquid-level gauge on a SurfaceView from a background thread. surfaceCreated
 * starts a loop in run() that calls drawFrame about every 50 ms; drawFrame locks the canvas,
 * clears it, draws the ring and fills the part of the circle set by the water level, and run then
 * posts the canvas. setmWaterLevel sets the level and wave height, startWave and stopWave switch
 * the moving sine wave on or off, and the layout callbacks supply the size. These fields are
 * written by UI callers and read by the drawing thread.
 */
package com.alreza.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class WaterWaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Context context;
    private int width;
    private int height;
    /**
     * Set by drawFrame's lockCanvas and posted by run, so the two must run in that order on the
     * same thread.
     */
    private Canvas canvas;
    private SurfaceHolder holder;
    /**
     * Set true when the surface is created and false when it is destroyed; the drawing loop checks
     * it before each frame.
     */
    private boolean running;
    /**
     * 圆环的宽度
     */
    private int strokeWidth = 2;
    /**
     * 波的画笔
     */
    private Paint wavePaint;
    /**
     * 背景圆画笔
     */
    private Paint ringPaint;
    /**
     * 左移
     */
    private volatile float waveOffset = 0;
    /**
     * 峰宽
     */
    private final float waveFactor = 0.033f;
    /**
     * 圆环颜色
     */
    private int ringColor = Color.WHITE;
    /**
     * 波的颜色
     */
    private int waveColor = Color.WHITE;
    /**
     * 透明度
     */
    private int alpha = 255;
    /**
     * 振幅
     */
    private volatile float amplitude = 20;
    /**
     * 波的Path
     */
    private Path wavePath;
    /**
     * 时间
     */
    private volatile long tick = 0;
    /**
     * 液面高度
     */
    private float waterLevel = 0.0f;

    /**
     * 动画开始标识
     */
    private boolean animating = false;
    /**
     * Its transfer mode is set to CLEAR in drawFrame, so painting with it wipes the whole surface
     * to transparent.
     */
    private Paint clearPaint;

    public WaterWaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(this.context);
    }

    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5
     * + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Takes level as a filled fraction in [0, 1] and stores 1 - level, so drawFrame works with the
     * unfilled fraction. Amplitude is largest at half full: level 0.5 gives 10, level 0.8 gives 10
     * - 0.3 / 0.05 = 4, and levels 0 and 1 give 0.
     */
    public void setmWaterLevel(float level) {
        waterLevel = 1 - level;
        amplitude = 10 - Math.abs(level - 0.5f) / 0.05f;
        // The screen width is read only when the view's context is an Activity.
        if (getContext() instanceof Activity) {
            getScreenWidth((Activity) getContext());
        }
        // waveOffset moves the line yL in drawFrame by one pixel when more than half full.
        if (level > 0.5f) {
            waveOffset = -1;
        } else {
            waveOffset = 0;
        }
    }

    private void initPaints(Context context) {
        //圆环颜色
        ringColor = Color.parseColor("#ff28cc6f");
        strokeWidth = dpToPx(context, 3);
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setAlpha(255);
        ringPaint.setStrokeWidth(strokeWidth);

        wavePaint = new Paint();
        wavePaint.setStrokeWidth(1.0F);
        wavePaint.setColor(waveColor);
        wavePaint.setAlpha(alpha);
        // XOR compositing makes wave pixels invert what is already drawn where they overlap.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        wavePath = new Path();

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        clearPaint.setStrokeWidth(10);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.STROKE);
        holder = getHolder();
        holder.addCallback(this);
        // Keeps the surface above the window, and the translucent format lets the cleared pixels
        // show what lies behind.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    @Override
    public void run() {
        // Each pass draws, posts and sleeps 50 ms, about 20 frames a second at most. Exceptions
        // are logged and the loop goes on until running turns false.
        while (running) {
            try {
                drawFrame();
                holder.unlockCanvasAndPost(canvas);
                Thread.sleep(50);
            } catch (Exception e) {
                Log.e("E", e.toString());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec, true);
        int heightSize = measureSize(heightMeasureSpec, false);
        // Uses the smaller measured side for both sides, so the view is always square and the
        // circle fits it.
        if (widthSize < heightSize) {
            setMeasuredDimension(widthSize, widthSize);
        } else {
            setMeasuredDimension(heightSize, heightSize);
        }
    }

    /**
     * EXACTLY returns the given size. Otherwise it starts from padding plus the suggested minimum.
     * Under AT_MOST, width grows to at least the offered size, while height is capped at it.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for the drawing thread, which uses them for every coordinate in drawFrame.
        width = w;
        height = h;
    }

    protected void drawFrame() {
        canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(clearPaint);
        // Ring radius is reduced by half the stroke so the whole stroke stays inside the view.
        canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth / 2, ringPaint);
        canvas.save();
        // Everything after this is drawn in a frame turned 180 degrees about the center.
        canvas.rotate(180, width / 2, height / 2);
        int waveWidth = getWidth();
        // wh is the distance from the center to the water line, and sweepAngle becomes its angle
        // in degrees. For width 200 and waterLevel 0.2: wh = |40 - 100| = 60 and asin(60 / 100) ≈
        // 36.87°.
        float wh = Math.abs(width * waterLevel - width / 2);
        float sweepAngle = (float) (Math.asin(wh / (width / 2)) * 180 / Math.PI);
        float startAngle = sweepAngle;
        if (waterLevel == 1) {
            RectF oval = new RectF(0, 0, width, height);
            canvas.drawArc(oval, 0, 360, false, wavePaint);
            return;
        }
        if (waterLevel == 0) {
            return;
        }
        // Turns that angle into the arc of the chord segment drawn by drawArc. With 36.87°, below
        // half gives a sweep of 180 - 73.74 = 106.26° starting at 36.87°; above half gives 180 +
        // 73.74° starting at 360 - 36.87°.
        if (waterLevel > 0.5f) {
            sweepAngle = 180 + 2 * sweepAngle;
            startAngle = 360 - startAngle;
        } else {
            sweepAngle = 180 - 2 * sweepAngle;
        }
        // Without animation, or before a size is known, only the flat chord segment is drawn.
        if (!animating || width == 0 || height == 0) {
            RectF oval = new RectF(0, 0, width, height);
            canvas.drawArc(oval, startAngle, sweepAngle, false, wavePaint);
            return;
        }
        RectF oval = new RectF(0, 0, width, height);
        if (waterLevel >= 0.5f) {
            canvas.drawArc(oval, startAngle, sweepAngle, false, wavePaint);
        }
        // Resets tick once it reaches 8388607 so it stays small enough for the int cast in
        // onSaveInstanceState.
        if (tick >= 8388607L) {
            tick = 0;
        }
        tick++;
        float waterTop = height * (1 - waterLevel) - amplitude;
        // X1 is half the chord length at the water line: sqrt(100² - 60²) = 80 for the example, so
        // startXC = 20.
        float X1 = (float) Math.sqrt(width * width / 4 - wh * wh);
        float startXC = width / 2 - X1;
        int startX;
        int endX;

        float yL = waterTop + amplitude - waveOffset;
        wavePath.reset();
        //根据液面高度算出矩形左右边界
        if (waterLevel > 0.5f) {
            startX = (int) startXC;
            endX = (int) (width - startXC);

        } else {
            // At or below half full the column range is widened by the amplitude on both sides: 20
            // - a to 180 + a.
            startX = (int) (startXC - amplitude);
            endX = (int) (width - startXC + amplitude);
        }
        for (int x = startX; x < endX; x++) {
            //请自行查看正弦余弦函数,这里用到公式
            int y = (int) (waterTop - amplitude * Math.sin((tick * waveWidth * waveFactor + x) * 2 * Math.PI / waveWidth));
            // YA and YB are the top and bottom of the circle in column x.
            float YA = (float) (width / 2) - (float) Math.sqrt(width * width / 4 - (width / 2 - x) * (width / 2 - x));
            float YB = (float) (width / 2) + (float) Math.sqrt(width * width / 4 - (width / 2 - x) * (width / 2 - x));
            // Above half, columns whose wave point lies above the circle start at the circle's
            // edge instead. Below half each column runs from the wave down to the circle's bottom.
            // At exactly half, columns are shifted right by the amplitude.
            if ((waterLevel > 0.5f && y < YA)) {
                canvas.drawLine(x, YA, x, yL, wavePaint);
            } else if (waterLevel < 0.5f) {
                if (y <= YB) {
                    canvas.drawLine(x, y, x, YB, wavePaint);
                }
            } else if (waterLevel == 0.5f) {
                if ((x + amplitude * 2) < endX) {
                    canvas.drawLine(x + amplitude, y, x + amplitude, yL, wavePaint);
                }
            } else {
                canvas.drawLine(x, y, x, yL, wavePaint);
            }
        }
        // The ring is drawn again over the wave, and restore undoes the rotation.
        canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth / 2, ringPaint);
        canvas.restore();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the wave phase is kept; tick fits in an int because it wraps first.
        ss.progress = (int) tick;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        tick = ss.progress;
    }

    static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces software rendering on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Resets tick only when the state changes, so repeated calls have no effect.
     */
    public void startWave() {
        if (!animating) {
            this.tick = 0;
            animating = true;
        }
    }

    public void stopWave() {
        if (animating) {
            this.tick = 0;
            animating = false;
        }
    }
}
