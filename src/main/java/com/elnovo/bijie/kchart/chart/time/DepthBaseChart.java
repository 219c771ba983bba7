/*
 * Draws the frame shared by depth charts: a border around the whole view and a dashed vertical
 * line splitting it into two halves. Subclasses inherit the touch flag and tap listener as
 * protected fields. getLowerChartHeight reads the current view height on every call, so its result
 * only means something after layout.
 */
package com.elnovo.bijie.kchart.chart.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnovo.bijie.kchart.listener.OnKLineTouchDisableListener;

/**
 * 深度图的底座：边框和中线（买卖分界），触摸状态与轻点回调。
 */
public class DepthBaseChart extends View {
    protected boolean touchEnable = false;
    protected OnKLineTouchDisableListener onKLineTouchDisableListener;

    private boolean showLowerChartTabs = true;
    private boolean showTopTitles = true;
    /**
     * Pixels per dp, read once in each constructor; it serves as the stroke width and as the dash
     * unit.
     */
    private float density;

    public DepthBaseChart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public DepthBaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public DepthBaseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** 下部图高度：显示指标按钮时为高度的 30%，否则没有下部图 */
    public float getLowerChartHeight() {
        // Example: a 400 px tall view gives 120 px with tabs shown and 0 when they are hidden;
        // before layout getHeight is 0, so the result is 0 either way.
        return showLowerChartTabs ? getHeight() * 0.3f : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.parseColor("#d8d8d8"));
        // Inset by half the stroke width on every side so the whole line falls inside the view
        // instead of being clipped at its edges.
        canvas.drawRect(density / 2, density / 2, getWidth() - density / 2, getHeight() - density / 2, paint);
        // Dash and gap are both 3 dp. The effect is applied only after the border is drawn, so
        // only the centre line comes out dashed.
        paint.setPathEffect(new DashPathEffect(new float[]{3 * density, 3 * density}, 0));
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }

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
