/*
 * Renders an intraday time-share chart on top of TimesBaseChart: a price line with a filled area
 * beneath it, a running average-price line, volume bars in the lower chart, price, percentage and
 * time labels, and a crosshair under the finger. setTimesList must run first. It stores the list,
 * fixes the reference price and the vertical scale (the half-range and the maximum volume), then
 * requests a redraw. Each onDraw pass turns that scale into pixel rates, shifts the series right
 * by the minutes between 09:30 and its first entry, and calls drawLines, drawTitles and
 * drawDetails in that order. onTouchEvent and a delayed Handler message decide when the crosshair
 * shows, and OnMoveListener is told when it shows and hides.
 */
package com.elnovo.bijie.kchart.chart.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.utils.DensityUtils;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.util.KDisplayUtil;
import com.elnovo.bijie.kchart.util.KNumberUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimesView extends TimesBaseChart {
    public static final String TAG = "TimesView";
    /**
     * Number of one-minute slots spread across the chart width; drawing, the crosshair average and
     * the scale loop use at most this many entries.
     */
    private final float DATA_MAX_COUNT = 240; // 周期内最大数据条数
    /**
     * 动态数据的起始位置
     */
    private float offsetCount;

    /**
     * Reference price the vertical scale is centered on: the setClosed value when nonzero, else
     * the first entry's open.
     */
    private double initialWeightedIndex;//前收盘
    /**
     * Largest distance of any high or low from the reference, floored at 0.07; the upper chart
     * spans reference ± this value.
     */
    private double uperHalfHigh;
    /**
     * Sets lowerRate so that a bar of this volume fills the whole lower chart height.
     */
    private double lowerHigh;//成交量，最大值

    private float uperBottom; //牛熊曲线X标起始Y坐标
    private float uperHeight; //牛熊 分时曲线的高度
    private float lowerBottom;
    private float lowerHeight;
    private float dataSpacing; //间距宽
    /**
     * Pixels per price unit, uperHeight / (2 × uperHalfHigh).
     */
    private double uperRate; // 牛熊曲线分时曲线的比率
    /**
     * Pixels per volume unit.
     */
    private float lowerRate;
    /**
     * Finger x; drawDetails snaps it onto the slot of the selected entry.
     */
    private float touchX;
    private float touchY;
    /**
     * When true, drawDetails draws the crosshair; set by a touch in crosshair mode or by the
     * long-press message, cleared on release.
     */
    private boolean showDetails;

    private List<KCandleObj> timesList;

    //画面积图的颜色
    private int areaColor = Color.parseColor("#E3F0FF");
    //画面积图的透明度
    private int areaAlph = 100;
    /**
     * 判断横竖屏类型
     */
    private boolean isLandScape = false;

    /**
     * 判断是否为指数
     */
    private boolean isIndex = false;


    /**
     * Time of the last ACTION_DOWN outside crosshair mode, used on release to detect a quick tap.
     */
    private long lastTouchTime = 0;
    OnMoveListener onMoveListener;

    /**
     * 分时图价格/均价轴线的字体
     */
    private Typeface typeface;

    /**
     * Optional reference price, 0 meaning unset; only setTimesList reads it, so it must be set
     * before the list.
     */
    private double closed;

    public TimesView(Context context) {
        super(context);
        init();
    }

    public TimesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Hides the base chart's indicator tabs and top titles and zeroes the scale state, so onDraw
     * draws only the base until setTimesList supplies data.
     */
    private void init() {
        super.setShowLowerChartTabs(false);//分时图显示成交量但没有指标切换按钮
        super.setShowTopTitles(false);
        timesList = null;

        uperBottom = 0;
        uperHeight = 0;
        lowerBottom = 0;
        lowerHeight = 0;

        dataSpacing = 0;
        initialWeightedIndex = 0;
        uperHalfHigh = 0;
        lowerHigh = 0;
        uperRate = 0;
        lowerRate = 0;
        showDetails = false;
        touchX = 0;
    }


    // 长按后开启十字线
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs 200 ms after ACTION_DOWN unless a release or a large move removed the message;
            // from then on touchEnable sends the same gesture's move events to the crosshair
            // branch of onTouchEvent.
            touchEnable = true;
            showDetails = true;
            postInvalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (timesList != null) {
            // Recomputed on every pass; stays 0 for an empty list.
            offsetCount = 0;

            if (timesList.size() > 0) {
                KCandleObj firstData = timesList.get(0);
                // Precondition: getTime() starts with a yyyy-MM-dd date followed by a space,
                // otherwise the parsing here throws out of onDraw.
                String[] dateArr = firstData.getTime().split(" ")[0].split("-");

                Calendar c = Calendar.getInstance();
                // 09:30 is built in GMT+8 on the first entry's date, whatever the device's time
                // zone.
                c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                c.set(Calendar.YEAR, Integer.parseInt(dateArr[0]));
                c.set(Calendar.MONTH, Integer.parseInt(dateArr[1]) - 1);
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[2]));
                c.set(Calendar.HOUR_OF_DAY, 9);
                c.set(Calendar.MINUTE, 30);
                c.set(Calendar.SECOND, 0);
                String str930 = "" + c.getTimeInMillis();
                // Calendar.getInstance() keeps the current milliseconds, so the last three digits
                // are cut and multiplied back to land on a whole second, e.g. a value ending in
                // 9123 becomes one ending in 9000.
                long time930 = Long.parseLong(str930.substring(0, str930.length() - 3)) * 1000;

                long firstTime = firstData.getTimeLong();

                // Long division gives whole minutes: a first entry at 09:45:40 gives 15, so entry
                // i is drawn in slot i + 15; earlier timestamps clamp to 0.
                offsetCount = (firstTime - time930) / 60000;
                if (offsetCount < 0) {
                    offsetCount = 0;
                }
            }
            uperBottom = UPER_CHART_BOTTOM;
            uperHeight = getUperChartHeight();
            lowerBottom = getHeight();
            lowerHeight = getLowerChartHeight();

            // Divides by 239 so slot 0 lands on the left border and slot 239 on the right, e.g.
            // width 1000 and border 20 give 960 / 239 ≈ 4.02 px per slot.
            dataSpacing = (getWidth() - borderWidth * 2) / (DATA_MAX_COUNT - 1);

            if (uperHalfHigh > 0) {
                // Maps reference ± uperHalfHigh onto the full upper height: with height 200,
                // bottom 220, reference 10 and half-range 0.5 the rate is 200, so price 10.5 plots
                // at y 20, 10 at 120 and 9.5 at 220. A non-positive range keeps the previous rate.
                uperRate = (uperHeight / uperHalfHigh) / 2;
            }
            if (lowerHigh > 0) {
                // The largest volume fills lowerHeight; bars grow up from the view's bottom edge.
                lowerRate = lowerHeight / (float) lowerHigh;
            }
            // Titles are drawn even for an empty list; the lines and the crosshair need at least
            // one entry.
            if (timesList.size() > 0) {
                drawLines(canvas);
            }
            drawTitles(canvas);

            if (timesList.size() > 0) {
                drawDetails(canvas);
            }

        }
    }


    /**
     * 获取手指触摸区域所指向点的数据
     * 绘制均价数值
     * 手指触摸区域绘制十字线
     *
     * @param canvas
     */
    private void drawDetails(Canvas canvas) {
        if (showDetails) {

            try {

                // Points sit at slot * dataSpacing + borderWidth, so the nearest slot to the finger
                // is taken after removing the border; the snapped touchX below then gives the same
                // slot again on the next redraw.
                float index = Math.round((touchX - borderWidth) / dataSpacing);

                // Converts the slot into a list index, then clamps it so a finger left of the
                // first point or right of the last still selects an end entry.
                index -= offsetCount;
                if (index >= timesList.size()) {
                    index = timesList.size() - 1;
                }
                if (index < 0) {
                    index = 0;
                }
                // Moves touchX onto the chosen entry's slot so the vertical line passes exactly
                // through a data point.
                touchX = (offsetCount + index) * dataSpacing + borderWidth;
                if (index == 0) {
                    touchX = (offsetCount + index) * dataSpacing + borderWidth;
                }
                if (index == timesList.size() - 1) {
                    touchX = (offsetCount + index) * dataSpacing + borderWidth; //最后一点在右边框内侧，十字线不超出右边框
                }
                KCandleObj fenshiData = timesList.get(KNumberUtil.roundUp(index));

                if (fenshiData != null) {
                    float turnNover = 0;
                    float volume = 0;
                    // Cumulative turnover over cumulative volume for entries 0..index gives the
                    // average price up to the selected minute; unlike drawLines this uses turnover
                    // even when isIndex is set, and a zero volume sum gives NaN or infinity rather
                    // than an exception.
                    for (int i = 0; i < timesList.size() && i <= index && i < DATA_MAX_COUNT; i++) {
                        KCandleObj data = timesList.get(i);
                        turnNover += data.getTurnover();//成交额
                        volume += data.getVol();//成交量
                    }
                    float avl = turnNover / volume;

                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextSize(DEFAULT_AXIS_TITLE_SIZE);

                    paint.setColor(avgLineColor);
                    if (typeface != null) {
                        paint.setTypeface(typeface);
                    }
                    //繪制均線的數值
                    canvas.drawText("AVL " + new DecimalFormat("0.00").format(avl), 2, DEFAULT_AXIS_TITLE_SIZE * 2.5f, paint);
                    // The listener is called on every redraw while the crosshair shows, not only
                    // when the selected entry changes.
                    if (onMoveListener != null) {
                        onMoveListener.onCrossLineShow(fenshiData);
                    }

                    Paint crossPaint = new Paint();
                    crossPaint.setStrokeWidth(KDisplayUtil.dip2px(getContext(), 1));
                    crossPaint.setColor(crossLineColor);
                    crossPaint.setStyle(Paint.Style.FILL);

                    //绘制竖着的十字,分割线
                    canvas.drawLine(touchX, borderWidth, touchX, lowerBottom - borderWidth, crossPaint);
                    //绘制横着的十字
                    float endWhiteY = (float) (uperBottom - (fenshiData.getClose() + uperHalfHigh - initialWeightedIndex) * uperRate);
                    canvas.drawLine(borderWidth, endWhiteY, getWidth() - borderWidth, endWhiteY, crossPaint);
                }
            } catch (Exception e) {
                // Any exception here is printed and the crosshair is skipped for this frame.
                e.printStackTrace();
            }
        }
    }

    /**
     * 绘制坐标轴刻度文字
     *
     * @param canvas
     */
    private void drawTitles(Canvas canvas) {
        float viewWidth = getWidth();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DEFAULT_AXIS_TITLE_SIZE);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        // Bottom row of the upper chart: reference − half-range and its percentage of the
        // reference, e.g. reference 10 and half-range 0.5 give 9.50 and -5.00%.
        paint.setColor(colorLow);
        String text = new DecimalFormat("0.00").format(initialWeightedIndex - uperHalfHigh);
        canvas.drawText(text, textPaddingWithBorder, uperBottom - textPaddingWithBorder, paint);
        text = new DecimalFormat("0.00%").format(-uperHalfHigh / initialWeightedIndex);
        canvas.drawText(text, viewWidth - paint.measureText(text) - textPaddingWithBorder, uperBottom - textPaddingWithBorder, paint);

        // Middle row: the reference itself and a fixed 0.00%, since the reference always sits at
        // half the upper height.
        paint.setColor(colorBlack);
        text = new DecimalFormat("0.00").format(initialWeightedIndex);
        canvas.drawText(text, textPaddingWithBorder, uperBottom - getUperChartHeight() / 2.0f - textPaddingWithBorder, paint);
        text = "0.00%";
        canvas.drawText(text, viewWidth - paint.measureText(text) - textPaddingWithBorder, uperBottom - getUperChartHeight() / 2.0f - textPaddingWithBorder, paint);

        // Top row mirrors the bottom one: reference + half-range and +half-range / reference.
        paint.setColor(colorGrow);
        text = new DecimalFormat("0.00").format(uperHalfHigh + initialWeightedIndex);
        canvas.drawText(text, textPaddingWithBorder, DEFAULT_AXIS_TITLE_SIZE + textPaddingWithBorder, paint);
        text = new DecimalFormat("0.00%").format(uperHalfHigh / initialWeightedIndex);
        canvas.drawText(text, viewWidth - paint.measureText(text) - textPaddingWithBorder, DEFAULT_AXIS_TITLE_SIZE + textPaddingWithBorder, paint);

        paint.setColor(colorBlack);
        // Maximum volume divided by 10000 to two decimals with a fixed suffix character, at the
        // top of the lower chart.
        text = new DecimalFormat("0.00").format(lowerHigh / 10000.0) + "\u4e07";
        canvas.drawText(text, textPaddingWithBorder, lowerBottom - lowerHeight + DEFAULT_AXIS_TITLE_SIZE - textPaddingWithBorder, paint);

        paint.setColor(getContext().getResources().getColor(R.color.kline_text_black));
        // The time labels are fixed text at the left, center and right; they do not depend on the
        // data or on offsetCount.
        canvas.drawText("09:30", 1, uperBottom + DEFAULT_AXIS_TITLE_SIZE - _1dp * 0.75f, paint);
        canvas.drawText("11:30/13:00", viewWidth / 2 - DEFAULT_AXIS_TITLE_SIZE * 2.5f, uperBottom + DEFAULT_AXIS_TITLE_SIZE - _1dp * 0.75f, paint);
        canvas.drawText("15:00", viewWidth - paint.measureText("15:00") - 1, uperBottom + DEFAULT_AXIS_TITLE_SIZE - _1dp * 0.75f, paint);

    }


    /**
     * 绘制牛熊分时图、价格分时图、成交量
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        canvas.setDensity(1);
        //画牛熊曲线的路径， 画面积图
        Path path = new Path();
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(areaColor);
        pathPaint.setAlpha(areaAlph);

        float x = borderWidth;
        float uperWhiteY = 0;
        float uperYellowY = 0;

        float totalPrice = 0;
        float totalVolume = 0;
        Paint paint = new Paint();
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(),1));
        paint.setAntiAlias(true);

        //成交量数据
        Paint p = new Paint();
        p.setAntiAlias(true);
        // Bars take 70% of a slot so that neighbouring bars keep a gap.
        float strokeW = dataSpacing * 0.7f;
        p.setStrokeWidth(strokeW);

        for (int i = 0; i < timesList.size() && i < DATA_MAX_COUNT; i++) {
            KCandleObj fenshiData = timesList.get(i);//获取一条分时信息
            // The average is cumulative: for stocks the turnover sum over the volume sum, for an
            // index each minute's OHLC mean weighted by its volume; e.g. minutes (turnover 1000,
            // vol 100) then (2200, 200) give 10.00 then 3200 / 300 ≈ 10.67.
            if (!isIndex) { //非指数 ： 成交均价 = 成交额 / 成交量
                totalPrice += fenshiData.getTurnover();//成交额
            } else { //是指数
                totalPrice += (fenshiData.getHigh() + fenshiData.getOpen() + fenshiData.getLow() + fenshiData.getClose()) / 4 * fenshiData.getVol();
            }

            totalVolume += fenshiData.getVol();
            // Written back into the caller's entries on every draw; float division, so a zero
            // volume sum gives NaN or infinity rather than an exception.
            fenshiData.setAvg(totalPrice / totalVolume);//设置均价  均价 = 成交额 / 成交量


            /**
             * 把牛熊，均价转换到画布上
             * endWhiteY,endYelloY
             */
            float endWhiteY = (float) (uperBottom - (fenshiData.getClose() + uperHalfHigh - initialWeightedIndex) * uperRate);
            float endYelloY = (float) (uperBottom - ((totalPrice / totalVolume) + uperHalfHigh - initialWeightedIndex) * uperRate);

            // Each point after the first draws a segment from the previous point, so the first
            // entry contributes no line.
            if (i > 0) {
                //绘制牛熊曲线
                paint.setColor(lineColor);
                float pointX = dataSpacing * (i + offsetCount);
                canvas.drawLine(x, uperWhiteY, borderWidth + pointX, endWhiteY, paint);
                //均线
                paint.setColor(avgLineColor);
                canvas.drawLine(x, uperYellowY, dataSpacing * (i + offsetCount) + borderWidth, endYelloY, paint);
            }


            // x, uperWhiteY and uperYellowY carry this point into the next iteration as the start
            // of its segments.
            x = (dataSpacing * (i + offsetCount) + borderWidth);
            uperWhiteY = endWhiteY;
            uperYellowY = endYelloY;

            //画面积图
            if (i == 0) {
                path.moveTo(x, uperBottom);
                path.lineTo(x, uperWhiteY);
            } else if (i == timesList.size() - 1 || i == DATA_MAX_COUNT - 1) {
                path.lineTo(x, uperWhiteY);
                path.lineTo(x, uperBottom);
                path.close();
                //画填充区域
                canvas.drawPath(path, pathPaint);
            } else {
                path.lineTo(x, uperWhiteY);
            }

            double volume = fenshiData.getVol();//每一个分时的成交量

            // Bar colour comes from the entry's own colour flag: positive gives colorGrow,
            // anything else colorLow.
            if (fenshiData.getColor() > 0) {
                p.setColor(colorGrow); // 红色开盘为红
            } else {
                p.setColor(colorLow);// 绿色开盘为绿
            }

            //绘制成交量图
            canvas.drawLine(x, lowerBottom, x, lowerBottom - (float) volume * lowerRate, p);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Crosshair mode, reached after a long press or always in landscape: the finger drives
        // touchX and the crosshair until release.
        if (touchEnable || isLandScape) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    // Touches within 2 px of either side are declined by returning false.
                    if (touchX < 2 || touchX > getWidth() - 2) {
                        return false;
                    }
                    showDetails = true;
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Release hides the crosshair, notifies the listener and leaves crosshair
                    // mode, so outside landscape the next gesture needs another long press.
                    showDetails = false;
                    if (onMoveListener != null) {
                        onMoveListener.onCrossLineHide();
                    }
                    touchEnable = false;
                    postInvalidate();
                    break;
            }
        } else {
            // Normal mode: ACTION_DOWN arms the 200 ms long-press message; a release or a large
            // move before then removes it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchTime = System.currentTimeMillis();
                    touchX = event.getX();
                    touchY = event.getY();
                    if (touchX < 2 || touchX > getWidth() - 2) {
                        return false;
                    }
                    mHandler.sendEmptyMessageDelayed(0, 200);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 100 ms of the down counts as a quick tap and is passed to
                    // the base class's onKLineTouchDisableListener.
                    if (onKLineTouchDisableListener != null && System.currentTimeMillis() - 100 <= lastTouchTime) {
                        onKLineTouchDisableListener.event();
                    }
                    mHandler.removeMessages(0);
                    touchEnable = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving more than 30 px sideways or more than 10 px vertically before the
                    // message runs cancels the long press.
                    if (Math.abs(touchX - event.getX()) > 30) {
                        mHandler.removeMessages(0);
                    }
                    if (Math.abs(touchY - event.getY()) > 10) {
                        mHandler.removeMessages(0);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 初始数据，添加均价
     *
     * @param timesList
     */
    public void setTimesList(List<KCandleObj> timesList) {
        // A null list is ignored and the previous data stays.
        if (timesList != null) {
            this.timesList = timesList;

            double sumVolPrice = 0;
            // The norm value of entry i is the mean of the opens of entries 0..i, e.g. opens 10,
            // 12, 11 give 10, 11, 11; this pass covers the whole list, not only the first 240.
            for (int i = 0; i < timesList.size(); i++) {
                KCandleObj entity = timesList.get(i);

                sumVolPrice += entity.getOpen();
                entity.setNormValue(sumVolPrice / (i + 1));//设置均价
            }

            double weightedIndex = 0;
            if (timesList.size() > 0) {
                KCandleObj fenshiData = timesList.get(0);
                weightedIndex = fenshiData.getOpen();
            }

            // A nonzero setClosed value overrides the first open as the reference.
            if (closed != 0) {
                weightedIndex = closed;
            }

            //设置收盘价格，作为固定不变的“中轴”参照值
            this.initialWeightedIndex = weightedIndex;

            if (timesList.size() > 0) {
                KCandleObj fenshiData = timesList.get(0);
                double volume = fenshiData.getVol();
                this.lowerHigh = volume;
                double highDistance = 0;
                double lowDistance = 0;
                // Keeps the largest |high − reference| and |low − reference| and takes the larger
                // of the two, e.g. reference 10 with highs up to 10.3 and lows down to 9.6 gives a
                // half-range of 0.4; lowerHigh starts at the first volume and keeps the maximum.
                for (int i = 0; i < timesList.size() && i < DATA_MAX_COUNT; i++) {
                    KCandleObj minuteData = timesList.get(i);
                    double high = minuteData.getHigh();
                    double low = minuteData.getLow();
                    volume = minuteData.getVol();
                    highDistance = highDistance > Math.abs(high - weightedIndex) ? highDistance : Math.abs(high - weightedIndex);
                    highDistance = (float) highDistance;
                    lowDistance = lowDistance > Math.abs(low - weightedIndex) ? lowDistance : Math.abs(low - weightedIndex);
                    lowDistance = (float) lowDistance;
                    this.uperHalfHigh = highDistance > lowDistance ? highDistance : lowDistance; // 设置分时图上部分最大值
                    this.lowerHigh = lowerHigh > volume ? lowerHigh : volume;// 设置分时图下部分最大值

                }
            } else {
                lowerHigh = 0;

                uperHalfHigh = 0;
            }

            /**
             * 防止出现“幅度为0的折线”
             */
            if (uperHalfHigh == 0) {
                // A flat or empty series gets 0.4% of the reference, then the floor below applies,
                // e.g. reference 10 gives 0.04, raised to 0.07.
                uperHalfHigh = initialWeightedIndex * 0.004;

            }
            if (uperHalfHigh < 0.07) {
                uperHalfHigh = 0.07;
            }

            // An empty list still gets a redraw, delayed by 100 ms.
            if (timesList.size() > 0) {
                postInvalidate();
            } else {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        postInvalidate();
                    }
                }, 100);
            }

        }
    }


    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Paints are built on each draw, so the typeface shows at the next redraw; this setter
     * requests none.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public double getClosed() {
        return closed;
    }

    /**
     * Read only by setTimesList; call it before that for the value to take effect.
     */
    public void setClosed(double closed) {
        this.closed = closed;
    }

    public int getAreaAlph() {
        return areaAlph;
    }

    /**
     * Used for the area fill from the next draw on; no redraw is requested here.
     */
    public void setAreaAlph(int areaAlph) {
        this.areaAlph = areaAlph;
    }

    public int getAreaColor() {
        return areaColor;
    }

    public void setAreaColor(int areaColor) {
        this.areaColor = areaColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * Colour of the price line, used from the next draw on.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    /**
     * In landscape onTouchEvent skips the long press and goes straight to crosshair mode.
     */
    public void setIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    public boolean isIndex() {
        return isIndex;
    }

    /**
     * Switches the average line in drawLines to volume-weighted OHLC means; the crosshair's AVL
     * text still uses turnover.
     */
    public void setIsIndex(boolean isIndex) {
        this.isIndex = isIndex;
    }

    /**
     * Returns the stored list itself, whose entries carry the norm values from setTimesList and
     * the averages written by drawLines.
     */
    public List<KCandleObj> getTimeList() {
        return this.timesList;
    }

    public OnMoveListener getOnMoveListener() {
        return onMoveListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * onCrossLineShow receives the selected entry on each crosshair redraw; onCrossLineHide is
     * called on release in crosshair mode.
     */
    public static interface OnMoveListener {
        public void onCrossLineShow(KCandleObj obj);

        public void onCrossLineHide();
    }
}
