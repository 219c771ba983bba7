/*
 * Derives every size the chart subclasses draw with from the screen density, and derives the
 * drawing areas from the view's size. getDataWidth gives the width between the axis strips,
 * getDataHeightMian the main chart area and getDataHeightSub the area below it. Subclasses fill
 * the index and value ranges and draw with the paint helpers and drawText. This class itself
 * paints only the background. The areas depend on getWidth and getHeight, so they hold only after
 * layout.
 */
package com.elnovo.bijie.kchart.chart.candle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnovo.bijie.kchart.chart.cross.KCrossLineView;
import com.elnovo.bijie.kchart.listener.OnKLineTouchDisableListener;

import java.util.ArrayList;
import java.util.List;

/**
 * K线图的底座：尺寸、颜色、字号、可见范围与数值范围等状态，以及区域的几何。
 * 主图占高度的 mainF（顶部留 axisYtopHeight，底部留 axisYmiddleHeight 的日期条），
 * 副图在其下方直到底部留白 axisYbottomHeight；左右留出坐标文字的宽度。
 * 网格、坐标、K线和十字线由子类按这些数值绘制，这里只画背景。
 */
public class KLineBaseView extends View {
    protected int _1dp;
    protected float DEFAULT_CANDLE_WIDTH;
    /** 拖动、缩放的最小距离（px） */
    protected float MINDIS;

    /** 左侧价格坐标的宽度（横屏时画在图外，随最长的价格加宽） */
    protected float axisXleftWidth;
    /**
     * Stays 0 unless a subclass sets it, so the data width is the view width minus the left strip.
     */
    protected float axisXrightWidth = 0;
    protected float axisYtopHeight;
    protected float axisYmiddleHeight;
    protected float axisYbottomHeight;
    protected List<String> axisYleftTitles = new ArrayList<String>();
    protected List<String> axisYrightTitles = new ArrayList<String>();

    /** 主图（含日期条）占整个高度的比例 */
    protected float mainF = 0.72f;
    protected float candleWidth;
    protected int drawCount;
    protected int drawIndexStart;
    protected int drawIndexEnd;
    protected double maxValue;
    protected double minValue;
    protected double subMaxValue;
    protected double subMinValue;
    protected double startYdouble;
    protected double stopYdouble;

    protected float touchX;
    protected float touchY;
    protected boolean showCross = false;
    protected boolean showTips = false;
    protected boolean touchEnable = false;
    /** 坐标文字画在图内（竖屏） */
    protected boolean isAsixTitlein = false;

    protected float strokeWidth;
    protected float lineStrokeWidth;
    protected float crossStrokeWidth;
    protected float latitudeFontSize;
    protected float longitudeFontSize;
    protected float crossLatitudeFontSize;
    protected float tipsFontSize;

    protected int backgroundColor = Color.WHITE;
    protected int candlePostColor = Color.parseColor("#f24957");
    protected int candleNegaColor = Color.parseColor("#1ebf61");
    protected int candleCrossColor = Color.parseColor("#9c9ea2");
    protected int crossLineColor = Color.parseColor("#4a4a4a");
    protected int longitudeColor = Color.parseColor("#d8d8d8");
    protected int latitudeColor = Color.parseColor("#d8d8d8");
    protected int effectColor = Color.parseColor("#e3e3e3");
    protected int latitudeFontColor = Color.parseColor("#8e8e8e");
    protected int latitudeFontColorBottom = Color.parseColor("#8e8e8e");
    protected int longitudeFontColor = Color.parseColor("#8e8e8e");
    protected PathEffect pathEffect;

    /** 纬线（水平线）条数：主图、副图 */
    protected int latitudeLineNumber = 5;
    protected int subLatitudeLineNumber = 3;
    /** 经线（竖线）条数 */
    protected int longitudeLineNumber = 4;

    protected KCrossLineView crossLineView;
    protected OnKLineTouchDisableListener onKLineTouchDisableListener;

    public KLineBaseView(Context context) {
        super(context);
        initBase(context);
    }

    public KLineBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase(context);
    }

    public KLineBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase(context);
    }

    private void initBase(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds the density and keeps at least 1 pixel: density 1.5 gives 2, density 0.75 gives
        // 1.
        _1dp = Math.max(1, Math.round(density));
        // 8 dp, which is 24 px at density 3. candleWidth starts from this value.
        DEFAULT_CANDLE_WIDTH = 8 * density;
        candleWidth = DEFAULT_CANDLE_WIDTH;
        MINDIS = 5 * density;
        axisXleftWidth = 40 * density;
        axisYtopHeight = 2 * density;
        axisYmiddleHeight = 16 * density;
        axisYbottomHeight = 2 * density;
        strokeWidth = density;
        lineStrokeWidth = density;
        crossStrokeWidth = density;
        // Font sizes use scaledDensity, so they follow the system font-size setting.
        latitudeFontSize = 10 * scaled;
        longitudeFontSize = 10 * scaled;
        crossLatitudeFontSize = 10 * scaled;
        tipsFontSize = 10 * scaled;
        // A dash pattern of 3 dp drawn, then 3 dp gap.
        pathEffect = new DashPathEffect(new float[]{3 * density, 3 * density}, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
    }

    /** 日期等横轴文字的画笔 */
    protected Paint getTextPaintX() {
        // Returns a new Paint on each call, so a caller's changes do not reach other uses.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(longitudeFontColor);
        paint.setTextSize(longitudeFontSize);
        return paint;
    }

    /** 价格等纵轴文字的画笔 */
    protected Paint getTextPaintY() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(latitudeFontColor);
        paint.setTextSize(latitudeFontSize);
        return paint;
    }

    /** 左右坐标之间的宽度 */
    protected float getDataWidth() {
        // Example: a width of 1080 at density 3 gives 1080 - 120 - 0 = 960.
        return getWidth() - axisXleftWidth - axisXrightWidth;
    }

    /** 主图绘图区高度：顶部留白到日期条之上 */
    protected float getDataHeightMian() {
        // Example: a height of 1000 at density 3 gives 720 - 48 - 6 = 666.
        return getHeight() * mainF - axisYmiddleHeight - axisYtopHeight;
    }

    /** 副图绘图区高度：主图之下到底部留白 */
    protected float getDataHeightSub() {
        // Example: a height of 1000 at density 3 gives 280 - 6 = 274. The main chart and the sub
        // chart together fill the view's full height.
        return getHeight() * (1 - mainF) - axisYbottomHeight;
    }

    /** 在矩形内居中绘制文字 */
    protected void drawText(Canvas canvas, String text, RectF rect, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Splits the space the text does not use equally on the left and right.
        float x = rect.left + (rect.width() - paint.measureText(text)) / 2;
        // Ascent is negative, so this centres the glyphs vertically. Example: ascent -30 and
        // descent 8 give a baseline at centerY + 11.
        float y = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, x, y, paint);
    }

    public void setAsixTitlein(boolean asixTitlein) {
        // The setters only store the value; nothing is invalidated, so the change shows at the
        // next draw.
        this.isAsixTitlein = asixTitlein;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public void setOnKLineTouchDisableListener(OnKLineTouchDisableListener onKLineTouchDisableListener) {
        this.onKLineTouchDisableListener = onKLineTouchDisableListener;
    }
}
