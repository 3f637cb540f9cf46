/*
 * Draws a bar chart with one rounded, gradient-filled bar for each entry of the name array from
 * setColumnName, a value label on top of each bar and the names along the bottom, and reports taps
 * on columns. setColumnName must be called before setList, which copies the values, works out a
 * rounded-up scale maximum and sets the column geometry; startAnimation then grows the drawn
 * values from zero to the targets and redraws on every frame. onLayout, onWindowVisibilityChanged,
 * setList and onDraw each recompute the shared geometry fields from the current width, and onDraw
 * moves two of them along in place while it draws. A tap selects a single column, which is then
 * drawn flat in the select colour instead of the gradient.
 */
package com.alreza.device.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alreza.device.R;

import java.util.ArrayList;
import java.util.List;

public class HistogramChartView extends View {
    private Paint barPaint;
    private Paint textPaint;
    private Rect textBounds;
    private String[] columnNames;
    private OnColumnClickListener listener;
    private int chartWidth;
    private int chartHeight;
    private int axisColor;
    private int leftColor;
    private int leftColorBottom;
    private int selectLeftColor;
    private int barWidth;
    /**
     * Left edge of the next bar to draw; onDraw moves it right by one column step per bar, so it
     * holds the first bar's x only at the start of a draw pass.
     */
    private int startX;
    /**
     * Top of the scale: the largest value rounded up to the next multiple of 50, so no bar reaches
     * full scale.
     */
    private float maxValue;
    private Paint labelPaint;
    private int pressedIndex = 1000; // 默认没有柱子被按下
    private int selectedIndex = -1;
    private int columnStep;
    /**
     * Holds at most one index after a tap; any bar whose index is in it is drawn in
     * selectLeftColor.
     */
    private List<Integer> selectedIndexes = new ArrayList<>(); // 用于存储选中索引的列表
    /**
     * onDraw indexes this by column, so setList must have supplied at least as many values as
     * there are names before the view draws.
     */
    private int[] animatedValues; // 保存动画中的值
    private int[] targetValues; // 目标数值，用于动画过渡

    public interface OnColumnClickListener {
        void onColumnClick(int index, int x, int y);
    }


    public void setListener(OnColumnClickListener listener) {
        this.listener = listener;
    }

    public void setColumnName(String[] name) {
        this.columnNames = name;
    }

    public HistogramChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HistogramChartView, defStyleAttr, 0);
        // getIndexCount returns only the attributes given a value, so a colour not set in XML
        // keeps the field default 0, fully transparent, and not the BLACK fallback.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.HistogramChartView_xyColor) {
                axisColor = a.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.HistogramChartView_leftColor) {
                leftColor = a.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.HistogramChartView_leftColorBottom) {
                leftColorBottom = a.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.HistogramChartView_selectLeftColor) {
                selectLeftColor = a.getColor(attr, Color.BLACK);
            } else {
                // Any other attribute of the styleable calls bringToFront() on this view.
                bringToFront();
            }

        }
        a.recycle();
        initPaints();
    }

    /**
     * @param widthMeasureSpec  ：控件父容器对于该容器的大小要求
     * @param heightMeasureSpec ：控件父容器对于该容器的大小要求
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Under AT_MOST or UNSPECIFIED the offered size is halved, so wrap_content in a 1080 px
        // wide parent measures 540 px.
        if (modeWidth != MeasureSpec.EXACTLY)//非固定大小时取一半的大小
        {
            sizeWidth = sizeWidth * 1 / 2;
        }
        if (modeHeight != MeasureSpec.EXACTLY)//非固定大小时取一半的大小
        {
            sizeHeight = sizeHeight * 1 / 2;
        }
        setMeasuredDimension(sizeWidth, sizeHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, final int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (columnNames == null) {
            return;
        }
        this.chartWidth = getWidth();
        this.chartHeight = getHeight();
        // Example: a width of 700 with 3 names gives a step of 175, a bar width of 700 / 7 = 100
        // and a first left edge of 175 - 50 = 125, so the bars are centred at 175, 350 and 525.
        columnStep = getWidth() / (columnNames.length + 1);
        // 计算柱形图的宽度
        barWidth = chartWidth / (columnNames.length * 2 + 1);
        // 计算初始X坐标
        startX = getWidth() / (columnNames.length + 1) - barWidth / 2;
    }

    // 初始化画笔
    private void initPaints() {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textBounds = new Rect();


        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);  // 设置文本居中对齐
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#FFFFFF"));
        labelPaint.setTextSize(dpToPx(12));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (columnNames == null) {
            return;
        }
        if (visibility == VISIBLE) {
            // Recomputes the same geometry as setList from the current width whenever the window
            // becomes visible.
            barWidth = getWidth() / (columnNames.length * 2 + 1);
            columnStep = getWidth() / (columnNames.length + 1);
            startX = getWidth() / (columnNames.length + 1) - barWidth / 2;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (columnNames == null) {
            return;
        }
        super.onDraw(canvas);
        // Both fields are reset to the first column because the loops below advance them in place;
        // without the reset each redraw would start past the right edge.
        columnStep = getWidth() / (columnNames.length + 1);
        startX = getWidth() / (columnNames.length + 1) - barWidth / 2;
        textPaint.setColor(axisColor);
        for (int i = 0; i < columnNames.length; i++) {

            textPaint.setTextSize(dpToPx(11));
            // 设置文字对齐为居中
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.getTextBounds((i + 1) + "", 0, String.valueOf(i).length(), textBounds);
            // The name's baseline sits 20 dp above the bottom of the view, lowered by half of the
            // measured text height.
            canvas.drawText(columnNames[i], columnStep - textBounds.width() * 1 / 2, chartHeight - dpToPx(20) + textBounds.height() * 1 / 2, textPaint);
            columnStep += getWidth() / (columnNames.length + 1);
        }

        // 绘制柱形图
        for (int i = 0; i < columnNames.length; i++) {

            // Integer height factor, so a view shorter than 120 px gives 0 and every bar gets zero
            // height.
            int y = chartHeight / 120;

            barPaint.setStyle(Paint.Style.FILL);
            if (columnNames.length > 0) {
                if (selectedIndexes.contains(i)) {
                    // The shader is cleared because a set shader would override the plain select
                    // colour.
                    barPaint.setShader(null);
                    barPaint.setColor(selectLeftColor);
                } else {
                    // The gradient spans exactly the bar's height, running from leftColorBottom at
                    // the baseline to leftColor at the top.
                    LinearGradient linearGradient = new LinearGradient(startX, chartHeight - dpToPx(33), startX, chartHeight - dpToPx(33) - animatedValues[i] * 1 / maxValue * dpToPx(33) * y, leftColorBottom, leftColor, Shader.TileMode.MIRROR);
                    barPaint.setShader(linearGradient);  //实现渐变对象
                }

                RectF rectF = new RectF();

                rectF.left = startX;
                rectF.right = startX + barWidth;
                rectF.bottom = (chartHeight - dpToPx(33));
                // Height is value / maxValue * 33 dp * y; with a height of 600 px (y = 5), density
                // 2 (33 dp = 66 px), value 75 and maxValue 150 this gives 0.5 * 66 * 5 = 165 px
                // above a baseline 33 dp from the bottom.
                rectF.top = chartHeight - dpToPx(33) - animatedValues[i] * 1 / maxValue * dpToPx(33) * y;

                canvas.drawRoundRect(rectF, dpToPx(6.6f), dpToPx(6.6f), barPaint);

                // The label that follows is centred on the bar with its baseline at the bar's top
                // edge.
                labelPaint.getTextBounds(String.valueOf(animatedValues[i]), 0, String.valueOf(animatedValues[i]).length(), textBounds);


                // 在柱子顶部绘制标签
                canvas.drawText(String.valueOf(animatedValues[i]), startX + barWidth / 2, rectF.top, labelPaint);

                startX += getWidth() / (columnNames.length + 1);
            }



        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (columnNames == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Hit areas are n equal strips of width chartWidth / n, running from the top down to the
        // bar baseline, not the bar rectangles; a width of 700 with 3 names gives strips 0-233,
        // 233-466 and 466-699.
        int viewWidth = chartWidth / columnNames.length;
        int viewHeight = chartHeight - dpToPx(33);
        // Only ACTION_DOWN is handled, and returning true for every event keeps the rest of the
        // gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int left = 0;
            int right = viewWidth;

            for (int i = 0; i < columnNames.length; i++) {
                Rect rect = new Rect(left, 0, right, viewHeight);
                left += chartWidth / columnNames.length;
                right += chartWidth / columnNames.length;
                if (rect.contains(x, y)) {
                    if (listener != null) {
                        // The listener runs before the selection changes and before the redraw is
                        // requested.
                        listener.onColumnClick(i, x, y);
                    }
                    pressedIndex = i;

                    // 更新选中的索引
                    selectedIndex = i;
                    // Clearing first leaves exactly one selected bar.
                    selectedIndexes.clear();
                    selectedIndexes.add(selectedIndex);
                    invalidate();
                }
            }
        }

        return true;
    }

    public void setList(int[] list) {
        if (columnNames == null || columnNames.length == 0) {
            // 提前处理未设置 columnNames 的情况
            Log.e("SingleView", "you should setColumnName first");
            return;
        }

        // 对于动画，复制传入的列表数据到内部变量
        animatedValues = list.clone();
        this.targetValues = list;

        // 计算最大值

        maxValue = ((findMax(list) / 50) + 1) * 50;

        // 计算尺寸值
        barWidth = getWidth() / (columnNames.length * 2 + 1);
        columnStep = getWidth() / (columnNames.length + 1);
        startX = getWidth() / (columnNames.length + 1) - barWidth / 2;

    }

    // 开始动画
    public void startAnimation() {
        // setList must have run first, because each frame reads targetValues and writes
        // animatedValues.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000); // 动画持续时间
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = (float) animation.getAnimatedValue();
                // 根据 animatedFraction 调整 animatedValues
                for (int i = 0; i < targetValues.length; i++) {

                    // The cast truncates, so a target of 75 at fraction 0.5 draws 37.
                    animatedValues[i] = (int) (animatedFraction * targetValues[i]);
                }
                invalidate(); // 重绘视图
            }
        });
        animator.start();
    }


    // 寻找数组中的最大值
    private int findMax(int[] values) {
        // An empty array throws ArrayIndexOutOfBoundsException here, so setList cannot take an
        // empty list.
        int max = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }
    private int dpToPx(float f) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero; 6.6 dp at density 3 is 19.8 + 0.5, which gives 20 px.
        return (int) (f * scale + (f >= 0 ? 0.5f : -0.5f));

    }
}
