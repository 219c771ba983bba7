/*
 * Lays out and draws the empty frame of a time-sharing chart, stacked top to bottom: optional
 * title strip, price area, time-axis strip, optional tab strip and volume area. Each height is
 * derived from the view height and the axis text size. Constructors call initBase to fix the pixel
 * sizes. onDraw recomputes the geometry on every frame, publishes the price area's bottom in
 * UPER_CHART_BOTTOM for subclasses, then draws borders, a dashed grid and the VOL label.
 */
package com.elnovo.bijie.kchart.chart.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elnovo.bijie.kchart.listener.OnKLineTouchDisableListener;

/**
 * 分时图的底座：上部价格图、中间时间条、下部成交量图的几何，边框与网格。
 * 上图从顶部（有顶部标题时在标题之下）到 UPER_CHART_BOTTOM；时间条高一行文字；
 * 下图在时间条之下（有指标切换按钮时再让出一行）直到底部。
 */
public class TimesBaseChart extends View {
    /**
     * One dp rounded to whole pixels, never less than 1, so thin lines still show on low-density
     * screens.
     */
    protected int _1dp;
    protected float borderWidth;
    /**
     * Axis text size in pixels, taken from 10 sp, so it follows the user's font scale as well as
     * the screen density.
     */
    protected float DEFAULT_AXIS_TITLE_SIZE;
    protected float textPaddingWithBorder;
    /** 上部价格图底边的 y 坐标 */
    protected float UPER_CHART_BOTTOM;

    protected int lineColor = Color.parseColor("#4a90e2");
    protected int avgLineColor = Color.parseColor("#f5a623");
    protected int crossLineColor = Color.parseColor("#4a4a4a");
    protected int colorGrow = Color.parseColor("#f24957");
    protected int colorLow = Color.parseColor("#1ebf61");
    protected int colorBlack = Color.parseColor("#333333");
    protected int borderColor = Color.parseColor("#d8d8d8");

    protected boolean touchEnable = false;
    protected OnKLineTouchDisableListener onKLineTouchDisableListener;

    private boolean showLowerChartTabs = true;
    private boolean showTopTitles = true;

    public TimesBaseChart(Context context) {
        super(context);
        initBase(context);
    }

    public TimesBaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase(context);
    }

    public TimesBaseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBase(context);
    }

    private void initBase(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        _1dp = Math.max(1, Math.round(density));
        borderWidth = density;
        DEFAULT_AXIS_TITLE_SIZE = 10 * context.getResources().getDisplayMetrics().scaledDensity;
        textPaddingWithBorder = 2 * density;
    }

    private float getTopTitleHeight() {
        return showTopTitles ? DEFAULT_AXIS_TITLE_SIZE + 2 * textPaddingWithBorder : 0;
    }

    private float getTabsHeight() {
        return showLowerChartTabs ? DEFAULT_AXIS_TITLE_SIZE + 4 * textPaddingWithBorder : 0;
    }

    /** 时间条高度 */
    private float getAxisHeight() {
        return DEFAULT_AXIS_TITLE_SIZE + 2 * textPaddingWithBorder;
    }

    private float getChartsHeight() {
        // Height left for the two charts after subtracting both borders and the title, axis and
        // tab strips. Example with density and scaledDensity both 2 and a 600 px view: text 20,
        // padding 4, title 28, axis 28, tabs 36. That leaves 600 - 4 - 28 - 28 - 36 = 504, so the
        // upper chart gets 352.8 and the lower 151.2.
        return getHeight() - 2 * borderWidth - getTopTitleHeight() - getAxisHeight() - getTabsHeight();
    }

    /** 上部价格图高度（可用高度的 70%） */
    public float getUperChartHeight() {
        return getChartsHeight() * 0.7f;
    }

    /** 下部成交量图高度（可用高度的 30%） */
    public float getLowerChartHeight() {
        return getChartsHeight() * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw, so the field is 0 until the first onDraw and afterwards
        // follows any flag or size change. With the numbers above it is 2 + 28 + 352.8 = 382.8.
        UPER_CHART_BOTTOM = borderWidth + getTopTitleHeight() + getUperChartHeight();
        // Half the stroke in from each side so the vertical border lines are drawn fully inside
        // the view.
        float left = borderWidth / 2;
        float right = getWidth() - borderWidth / 2;
        float upperTop = borderWidth + getTopTitleHeight();
        // Measured up from the bottom, so the gap between UPER_CHART_BOTTOM and lowerTop is
        // exactly the axis plus tab strips. Above, 446.8 - 382.8 = 64 = 28 + 36.
        float lowerTop = getHeight() - borderWidth - getLowerChartHeight();

        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
        border.setColor(borderColor);
        canvas.drawRect(left, upperTop, right, UPER_CHART_BOTTOM, border);
        canvas.drawRect(left, lowerTop, right, getHeight() - borderWidth / 2, border);

        // 上图四等分的横线（中间一条是参考价），上下图正中的竖线（午间休市）
        Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
        grid.setStyle(Paint.Style.STROKE);
        grid.setStrokeWidth(borderWidth);
        grid.setColor(borderColor);
        grid.setPathEffect(new DashPathEffect(new float[]{3 * borderWidth, 3 * borderWidth}, 0));
        Path path = new Path();
        // i runs from 1 to 3, giving lines at a quarter, half and three quarters of the price
        // area; the border already marks the top and bottom.
        for (int i = 1; i < 4; i++) {
            float y = upperTop + getUperChartHeight() * i / 4;
            path.moveTo(left, y);
            path.lineTo(right, y);
        }
        path.moveTo(getWidth() / 2f, upperTop);
        path.lineTo(getWidth() / 2f, UPER_CHART_BOTTOM);
        path.moveTo(getWidth() / 2f, lowerTop);
        path.lineTo(getWidth() / 2f, getHeight());
        path.moveTo(left, lowerTop + getLowerChartHeight() / 2);
        path.lineTo(right, lowerTop + getLowerChartHeight() / 2);
        canvas.drawPath(path, grid);

        if (showLowerChartTabs) {
            Paint tab = new Paint(Paint.ANTI_ALIAS_FLAG);
            tab.setColor(colorBlack);
            tab.setTextSize(DEFAULT_AXIS_TITLE_SIZE);
            // The baseline sits two paddings above the volume area's top, inside the strip that
            // getTabsHeight reserves only when tabs are shown.
            canvas.drawText("VOL", textPaddingWithBorder, lowerTop - 2 * textPaddingWithBorder, tab);
        }
    }

    /**
     * No invalidate call here; the new layout appears only when the view next redraws.
     */
    public void setShowLowerChartTabs(boolean showLowerChartTabs) {
        this.showLowerChartTabs = showLowerChartTabs;
    }

    public void setShowTopTitles(boolean showTopTitles) {
        this.showTopTitles = showTopTitles;
    }

    public void setOnKLineTouchDisableListener(OnKLineTouchDisableListener onKLineTouchDisableListener) {
        this.onKLineTouchDisableListener = onKLineTouchDisableListener;
    }
}
