/*
 * Draws a heart-data chart on a custom View: a time axis of 13 minute-of-day ticks, nine value
 * labels on the vertical axis, a polyline through the samples, and red dashed limit lines. Callers
 * pass the samples, a window length in hours, a today flag and a mode through setData, then call
 * refresh. refresh derives the time window, axis geometry and pixel points in initData and then
 * requests a redraw. onDraw paints axes, line and labels from these shared fields; sizes come only
 * from onSizeChanged, so refresh must run after layout.
 */
package com.alreza.device.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.alreza.common.utils.LogUtils;
import com.alreza.device.R;
import com.alreza.device.model.HeartModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartLineChartView extends View {

    private Context context;
    private Paint axisPaint;
    private Paint dashPaint;
    private Paint xLabelPaint;
    private Paint yLabelPaint;
    private Paint brokenLinePaint;

    private float viewWidth;
    private float viewHeight;
    private float originX;
    private float originY;
    /**
     * Vertical room between the 28dp bottom and top margins; yGridSpacing is one-eighth of it.
     */
    private float plotHeight;
    private int yGridSpacing;

    private float xStep;

    private float strokeWidth = 1.0f;
    private int lineColor = 0xff02bbb7;
    private int dashColor = 0xffe2e2e2;
    private int labelColor = 0xff7e7e7e;
    private int alertColor = 0xffff0000;

    private List<HeartModel> models;
    /**
     * 横轴的13个时间刻度（分钟）
     */
    private int[] timeTicks = new int[13];
    /**
     * Minutes between adjacent ticks, truncated by integer division.
     */
    private int timeSpan;
    private int valueStep;
    /**
     * Value drawn at the first gridline above the x axis; set by setData and zero before it.
     */
    private int baseValue;

    private int startTime;
    private int durationHours;
    private boolean isToday;
    private int endTime;
    /**
     * Starts at 15dp, then each drawLabels call replaces it with the x-label text size; field
     * initializers run after View's constructor, so getContext() inside dpToPx is usable here.
     */
    private int labelOffset = dpToPx(15f);
    /**
     * 0：心率，刻度从50起，步长10
     * 其他：刻度从32起，步长1
     */
    private int mode;

    /**
     * Null until the first initData call, which drawBrokenLine checks for.
     */
    private List<Point> points;

    private Path linePath;

    public HeartLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        linePath = new Path();
        brokenLinePaint = new Paint();
        brokenLinePaint.setAntiAlias(true);
        brokenLinePaint.setStyle(Paint.Style.STROKE);
        brokenLinePaint.setStrokeWidth(dpToPx(strokeWidth));
        brokenLinePaint.setStrokeCap(Paint.Cap.ROUND);

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(strokeWidth);
        axisPaint.setColor(dashColor);
        axisPaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(dashColor);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);

        xLabelPaint = new Paint();
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        xLabelPaint.setStyle(Paint.Style.FILL);
        xLabelPaint.setColor(labelColor);
        xLabelPaint.setTextSize(dpToPx(15f));

        yLabelPaint = new Paint();
        yLabelPaint.setAntiAlias(true);
        yLabelPaint.setTextAlign(Paint.Align.LEFT);
        yLabelPaint.setStyle(Paint.Style.FILL);
        yLabelPaint.setColor(labelColor);
        yLabelPaint.setTextSize(dpToPx(15f));
    }

    /**
     * Builds the time window ending now (today) or at midnight (1440), spreads 13 ticks across it,
     * lays out the axes from the current view size and maps each sample to a pixel point.
     */
    private void initData() {
        if (isToday) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String date = sdf.format(new Date());
            endTime = parseTime(date);
        } else
            endTime = 1440;

        // Rounds up to a multiple of five minutes: 10:03 is 603, which becomes 605.
        if (endTime % 5 != 0)
            endTime = (endTime / 5 + 1) * 5;
        startTime = endTime - durationHours * 60;
        if (endTime % 5 != 0)
            endTime = (endTime / 5 - 1) * 5;
        // Windows longer than the elapsed day start at 00:00; for example, at 03:03 with 12 hours
        // the start is clamped to 0.
        if (startTime < 0)
            startTime = 0;

        timeTicks[0] = startTime;
        timeTicks[12] = endTime;
        // With start 0 and end 185 the span is 15, so ticks 1 to 11 run 15 to 165 while tick 12
        // stays at 185.
        timeSpan = (timeTicks[12] - timeTicks[0]) / 12;
        for (int i = 1; i < 12; i++)
            timeTicks[i] = startTime + timeSpan * i;

        points = new ArrayList<Point>();
        originX = dpToPx(15f);
        originY = viewHeight - dpToPx(28f);
        plotHeight = viewHeight - dpToPx(28f) * 2;
        // plotHeight is cast to int before the division, so the spacing is a whole pixel count.
        yGridSpacing = (int) plotHeight / 8;
        // Dividing by 13 rather than 12 leaves one step of empty space to the right of the last
        // tick.
        xStep = (viewWidth - originX * 2) / timeTicks.length;
        if (models == null || models.size() == 0)
            return;
        for (HeartModel model : models) {
            LogUtils.log("ScoreTrend", "initData: " + model.toString());
            // Stops at the first sample earlier than the window; samples after it in the list are
            // not examined.
            if (model.getIntTime() < startTime)
                break;
            Point p = new Point();
            p.x = timeToX(model.getIntTime());
            p.y = valueToY(model.getViewH());
            points.add(p);
        }
    }

    /**
     * Linear in minutes, with one tick step per timeSpan: with start 485 and span 10, minute 500
     * lands at originX + 1.5 * xStep.
     */
    private int timeToX(int time) {
        return (int) (originX + xStep * ((time - startTime) / (float) timeSpan));
    }

    /**
     * At or above baseValue, each valueStep rises one gridline, with baseValue itself on gridline
     * 1; below it, values scale linearly from the axis up to gridline 1.
     */
    private int valueToY(float value) {
        float steps;
        if (value < baseValue)
            return (int) (originY - value / baseValue * yGridSpacing);
        // In mode 0, value 80 gives 1 + 30/10 = 4 gridlines up; in the other mode, 36.5 gives 1 +
        // 4.5 = 5.5.
        steps = 1 + (value - baseValue) / valueStep;
        return (int) (originY - steps * yGridSpacing);
    }

    /**
     * Call after setData and after the view has a size, since initData reads baseValue, viewWidth
     * and viewHeight.
     */
    public void refresh() {
        initData();
        invalidate();
    }

    /**
     * Only stores the size; points and origin keep the old geometry until the next refresh.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Labels are painted last, so they sit on top of the polyline.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxes(canvas);
        drawBrokenLine(canvas);
        drawLabels(canvas);
    }

    private void drawAxes(Canvas canvas) {
        axisPaint.setStrokeWidth(dpToPx(1f));
        canvas.drawLine(originX, originY, viewWidth - dpToPx(5f), originY, axisPaint);
        // These two strokes form the arrowhead at the right end of the x axis; the next group does
        // the same at the top of the y axis.
        canvas.drawLine(viewWidth - dpToPx(8f), originY - dpToPx(2f), viewWidth - dpToPx(5f), originY, axisPaint);
        canvas.drawLine(viewWidth - dpToPx(8f), originY + dpToPx(2f), viewWidth - dpToPx(5f), originY, axisPaint);

        canvas.drawLine(originX, originY, originX, dpToPx(5f), axisPaint);
        canvas.drawLine(originX - dpToPx(2f), dpToPx(8f), originX, dpToPx(5f), axisPaint);
        canvas.drawLine(originX + dpToPx(2f), dpToPx(8f), originX, dpToPx(5f), axisPaint);

        for (int i = 0; i < timeTicks.length; i++) {
            canvas.drawLine(xStep * i + originX, originY, xStep * i + originX, originY + dpToPx(4f), axisPaint);
            // Tick 0 lies on the y axis, so it gets no dashed gridline.
            if (i == 0)
                continue;
            drawDashedLine(canvas, xStep * i + originX, originY, xStep * i + originX, dpToPx(15f), false);
        }
    }

    private void drawBrokenLine(Canvas canvas) {
        linePath.reset();
        brokenLinePaint.setColor(lineColor);
        brokenLinePaint.setStyle(Paint.Style.STROKE);
        if (models == null || models.size() == 0)
            return;
        if (points == null || points.size() == 0)
            return;
        LogUtils.log("ScoreTrend", "drawBrokenLine: " + points.get(0));
        linePath.moveTo(points.get(0).x, points.get(0).y);
        // Starting at index 0 adds a zero-length first segment to the point already moved to.
        for (int i = 0; i < points.size(); i++)
            linePath.lineTo(points.get(i).x, points.get(i).y);
        canvas.drawPath(linePath, brokenLinePaint);
    }

    private void drawLabels(Canvas canvas) {
        yLabelPaint.setTextSize(dpToPx(10f));
        yLabelPaint.setColor(labelColor);
        // Label k sits on gridline k + 1, matching valueToY; the quarter-offset nudges the text
        // down toward the line.
        canvas.drawText(String.valueOf(baseValue), dpToPx(3f), originY - yGridSpacing * 1 + labelOffset * 0.25f, yLabelPaint);
        canvas.drawText(String.valueOf(baseValue + valueStep * 1), dpToPx(3f), originY - yGridSpacing * 2 + labelOffset * 0.25f, yLabelPaint);
        canvas.drawText(String.valueOf(baseValue + valueStep * 2), dpToPx(3f), originY - yGridSpacing * 3 + labelOffset * 0.25f, yLabelPaint);
        // In mode 1, this is the value 35 label, which is drawn in the alert colour.
        if (mode == 1)
            yLabelPaint.setColor(alertColor);
        canvas.drawText(String.valueOf(baseValue + valueStep * 3), dpToPx(3f), originY - yGridSpacing * 4 + labelOffset * 0.25f, yLabelPaint);
        yLabelPaint.setColor(labelColor);
        canvas.drawText(String.valueOf(baseValue + valueStep * 4), dpToPx(3f), originY - yGridSpacing * 5 + labelOffset * 0.25f, yLabelPaint);
        canvas.drawText(String.valueOf(baseValue + valueStep * 5), dpToPx(3f), originY - yGridSpacing * 6 + labelOffset * 0.25f, yLabelPaint);
        canvas.drawText(String.valueOf(baseValue + valueStep * 6), dpToPx(3f), originY - yGridSpacing * 7 + labelOffset * 0.25f, yLabelPaint);
        canvas.drawText(String.valueOf(baseValue + valueStep * 7), dpToPx(3f), originY - yGridSpacing * 8 + labelOffset * 0.25f, yLabelPaint);
        canvas.drawText(String.valueOf(baseValue + valueStep * 8), dpToPx(3f), originY - yGridSpacing * 9 + labelOffset * 0.25f, yLabelPaint);

        xLabelPaint.setColor(0xff7c7c7c);
        xLabelPaint.setTextSize(dpToPx(12f));
        xLabelPaint.setStyle(Paint.Style.FILL);
        xLabelPaint.setColor(labelColor);
        // Changes the y-label offset used on later draws from 15dp to the 12dp text size.
        labelOffset = (int) xLabelPaint.getTextSize();
        for (int i = 0; i < timeTicks.length; i++) {
            // Draws labels only at even tick indices 0, 2, …, 12, so seven times are shown.
            if (i % 2 != 1 || i == timeTicks.length - 1) {
                canvas.drawText(formatTime(timeTicks[i]), xStep * i + originX, originY + dpToPx(4f) + labelOffset + dpToPx(5f), xLabelPaint);
                xLabelPaint.setColor(labelColor);
            }
        }

        // The limit texts below use the alert colour; the next drawLabels call resets it at its
        // start.
        yLabelPaint.setColor(alertColor);
        if (mode == 0) {
            // In mode 0, gridline 2 is 60 and gridline 6 is 100.
            drawDashedLine(canvas, originX, originY - yGridSpacing * 2, viewWidth - dpToPx(35f), originY - yGridSpacing * 2, true);
            drawDashedLine(canvas, originX, originY - yGridSpacing * 6, viewWidth - dpToPx(35f), originY - yGridSpacing * 6, true);
            canvas.drawText(context.getString(R.string.ctrl_watch_heart_rate_lower_limit), viewWidth - dpToPx(35f), originY - yGridSpacing * 2, yLabelPaint);
            canvas.drawText(context.getString(R.string.ctrl_watch_heart_rate_upper_limit), viewWidth - dpToPx(35f), originY - yGridSpacing * 6, yLabelPaint);
        } else {
            // Any non-zero mode uses base 32 and step 1, so gridline 6 is 37 and gridline 4 is 35.
            drawDashedLine(canvas, originX, originY - yGridSpacing * 6, viewWidth - dpToPx(35f), originY - yGridSpacing * 6, true);
            drawDashedLine(canvas, originX, originY - yGridSpacing * 4, viewWidth - dpToPx(35f), originY - yGridSpacing * 4, true);
            canvas.drawText(context.getString(R.string.ctrl_watch_heart_rate_upper_limit), viewWidth - dpToPx(35f), originY - yGridSpacing * 6, yLabelPaint);
            canvas.drawText(context.getString(R.string.ctrl_watch_heart_rate_lower_limit), viewWidth - dpToPx(35f), originY - yGridSpacing * 4, yLabelPaint);
            // Redraws the 37 label in the alert colour over the grey one drawn earlier.
            canvas.drawText("37", dpToPx(3f), originY - yGridSpacing * 6 + labelOffset * 0.25f, yLabelPaint);
        }
    }

    private void drawDashedLine(Canvas canvas, float startX, float startY, float endX, float endY, boolean isAlert) {
        // Dashes of 20 px on and 10 px off with phase 4; the stroke width below is 1 px, not dp.
        PathEffect effect = new DashPathEffect(new float[]{20, 10}, 4);
        dashPaint.setPathEffect(effect);
        dashPaint.setStrokeWidth(1f);
        Path path = new Path();
        path.reset();
        if (isAlert)
            dashPaint.setColor(alertColor);
        else
            dashPaint.setColor(dashColor);
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, dashPaint);
    }

    /**
     * Only stores the inputs and picks the value scale; nothing is recomputed or redrawn until
     * refresh.
     */
    public void setData(List<HeartModel> models, int durationHours, boolean isToday, int mode) {
        this.models = models;
        this.durationHours = durationHours;
        this.isToday = isToday;
        this.mode = mode;
        if (mode == 0) {
            baseValue = 50;
            valueStep = 10;
        } else {
            baseValue = 32;
            valueStep = 1;
        }
    }

    /**
     * Rounds half away from zero: 15dp at density 3.0 is 45.5, which becomes 45.
     */
    private int dpToPx(float dp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * Expects "HH:mm": "09:30" gives 570, and non-numeric parts throw NumberFormatException.
     */
    private int parseTime(String time) {
        String hs[] = time.split(":");
        int h = Integer.valueOf(hs[0]);
        int m = Integer.valueOf(hs[1]);
        return h * 60 + m;
    }

    /**
     * Zero-pads hours and minutes: 485 gives "08:05" and 1440 gives "24:00".
     */
    private String formatTime(int time) {
        StringBuffer sb = new StringBuffer();
        int hour = time / 60;
        int mins = time % 60;
        if (hour < 10)
            sb.append("0");
        sb.append(hour);
        sb.append(":");
        if (mins < 10)
            sb.append("0");
        sb.append(mins);
        return sb.toString();
    }
}
