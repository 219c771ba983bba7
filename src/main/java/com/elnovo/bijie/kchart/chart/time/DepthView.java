/*
 * Draws a market depth chart from a StockNewData whose bids and asks lists hold string rows: price
 * at index 0 and volume at index 1. Each onDraw works out a price range and a volume scale from at
 * most 20 levels per side. It then draws each side as a stepped cumulative line over a translucent
 * fill, adds axis labels, and draws a cross line when showDetails is set. In the default mode a
 * press held still for one second posts a Handler message that turns on cross-line mode. After
 * that, touches move the cross line until release hides it. setDepthData stores new data and asks
 * for a redraw.
 */
package com.elnovo.bijie.kchart.chart.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.kchart.entity.StockNewData;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 深度图：买盘与卖盘的累计挂单量.
 */
public class DepthView extends DepthBaseChart {

    public static final String TAG = "DepthView";

    /**
     * Hex strings that Color.parseColor reads in onDraw's line calls: red for the bid side, green
     * for the ask side.
     */
    private String RED_COLOR;
    private String GREEN_COLOR;
    private String BLACK_COLOR;
    // 深度数据
    private StockNewData stockData;

    /**
     * Half of this, 20, is the number of levels per side used for the price range, the volume sums
     * and the lines, while dataSpacing divides the width by the full 40.
     */
    private int DATA_MAX_COUNT = 4 * 10;

    /**
     * Set in onDraw to the view height minus 29, leaving room for the 22-px price labels drawn
     * below it; e.g. height 400 gives a volume baseline of 371 with labels at 396.
     */
    private float uperBottom;
    private float uperHeight;

    /**
     * lowerHeight is only turned into lowerRate when lowerHigh is above zero.
     */
    private float lowerBottom;
    private float lowerHeight;

    /**
     * Width minus 4 px split over 40 slots; e.g. width 404 gives 10 px.
     */
    private float dataSpacing;

    /**
     * Compared with the low, middle and high price labels in drawTitles: red when the price is at
     * or above it, green when below; 0 until setClosed is called.
     */
    private double closed;
    private double lowerHigh;

    private double uperRate;
    private float lowerRate;

    /**
     * Alpha (0–255) given to the fill paint under each stepped line.
     */
    private int areaAlph = 70;

    /**
     * When true, onTouchEvent skips the long-press step and moves the cross line on any touch.
     */
    private boolean isLandScape = false;

    // 价格
    private float lowerPrice = 0;
    /**
     * highPrice and lowerPrice bound the x axis; highVol, the larger of the two side sums, maps
     * cumulative volume to height; all are recomputed on each onDraw.
     */
    private float highPrice = 0;
    private float highVol = 0;
    private float bidsHighVol = 0;
    private float asksHighVol = 0;

    /**
     * Turned on by the long-press Handler or by a touch in active mode; drawDetails draws nothing
     * while it is false.
     */
    private boolean showDetails;
    private float touchX, touchY;

    /**
     * Time of the last ACTION_DOWN in the default mode, used on ACTION_UP to tell a tap of at most
     * 200 ms.
     */
    private long lastTouchTime = 0;

    public DepthView(Context context) {
        super(context);
        init();
    }

    public DepthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DepthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the view starts with no data and draws nothing from its own
     * code until setDepthData; it also turns off the base chart's lower tabs and top titles.
     */
    private void init() {
        super.setShowLowerChartTabs(false);
        super.setShowTopTitles(false);
        RED_COLOR = "#f16161";
        GREEN_COLOR = "#54c745";
        BLACK_COLOR = "#333333";
        stockData = null;

        uperBottom = 0;
        uperHeight = 0;
        lowerBottom = 0;
        lowerHeight = 0;

        dataSpacing = 0;
        lowerHigh = 0;
        uperRate = 0;
        lowerRate = 0;
        showDetails = false;
        touchX = 0;
        lowerPrice = 0;
        highPrice = 0;
    }

    /**
     * Steps run in a fixed order: price range, volume sums, layout, the two stepped lines, labels,
     * then the cross line. The range and scale must be in place before any drawing maps a price or
     * volume to a pixel.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (stockData != null) {
            // 根据现有数据，获取最高和最低价格
            if (stockData.getBidsList().size() >= DATA_MAX_COUNT / 2) {

                // The low edge is the 20th bid (index 19), or the last bid when there are fewer,
                // or the first ask when there are no bids. The high edge below mirrors this with
                // asks. drawDetails treats bids as falling in price and asks as rising.
                lowerPrice = Float.parseFloat(stockData.getBidsList().get(DATA_MAX_COUNT / 2 - 1).get(0));
            } else if (stockData.getBidsList().size() > 0) {
                lowerPrice = Float.parseFloat(stockData.getBidsList().get(stockData.getBidsList().size() - 1).get(0));
            } else if (stockData.getAsksList().size() > 0) {
                lowerPrice = Float.parseFloat(stockData.getAsksList().get(0).get(0));
            } else {
                lowerPrice = 0;
            }
            if (stockData.getAsksList().size() >= DATA_MAX_COUNT / 2) {
                highPrice = Float.parseFloat(stockData.getAsksList().get(DATA_MAX_COUNT / 2 - 1).get(0));
            } else if (stockData.getAsksList().size() > 0) {
                highPrice = Float.parseFloat(stockData.getAsksList().get(stockData.getAsksList().size() - 1).get(0));
            } else if (stockData.getBidsList().size() > 0) {
                highPrice = Float.parseFloat(stockData.getBidsList().get(0).get(0));
            } else {
                highPrice = 0;
            }

            // With one side empty the range is widened by its own width on that side. Example: no
            // bids, asks from 10 to 12 gives low 10, high 12, then low becomes 8. No asks, bids
            // from 10 down to 9 gives high 10, low 9, then high becomes 11.
            if (stockData.getBidsList().size() == 0) {
                // 没有买盘
                lowerPrice -= (highPrice - lowerPrice);
            } else if (stockData.getAsksList().size() == 0) {
                highPrice += (highPrice - lowerPrice);
            }
            highVol = 0;
            bidsHighVol=0;
            asksHighVol=0;
            // 累计买卖盘的总量
            for (int i = 0; i < stockData.getBidsList().size() && i < DATA_MAX_COUNT / 2; i++) {
                bidsHighVol += Float.parseFloat(stockData.getBidsList().get(i).get(1));
            }
            for (int i = 0; i < stockData.getAsksList().size() && i < DATA_MAX_COUNT / 2; i++) {
                asksHighVol += Float.parseFloat(stockData.getAsksList().get(i).get(1));
            }
            highVol=bidsHighVol>=asksHighVol?bidsHighVol:asksHighVol;
            // 7 plus 22 px under the volume area hold the price labels, whose text size is 22.
            uperBottom = getHeight() - 7 - 22;
            uperHeight = getHeight() - 7 - 22;
            lowerBottom = getHeight() - 3;
            lowerHeight = getLowerChartHeight() - 2;

            // Works out to (width − 4) / 40; e.g. width 404 gives 10.
            dataSpacing = (getWidth() - 4) * 10 / (float) 10 / (float) DATA_MAX_COUNT;

            if (lowerHigh > 0) {
                lowerRate = lowerHeight / (float) lowerHigh;
            }

            // Lines come before the labels and the cross line so those are drawn on top of the
            // fills.
            if (stockData.getBidsList().size() > 0) {
                drawLinesBids(canvas, stockData.getBidsList(), RED_COLOR);
            }
            if (stockData.getAsksList().size() > 0) {
                drawLines(canvas, stockData.getAsksList(), GREEN_COLOR);
            }

            drawTitles(canvas);
            if (stockData.getBidsList().size() > 0) {
                drawDetails(canvas);
            }
            if (stockData.getAsksList().size() > 0) {
                drawDetails(canvas);
            }
        }
    }

    /**
     * Maps touchX linearly onto the price range, clamps it, picks the nearest level on the
     * matching side and draws a cross at that level's price and cumulative volume. Example: width
     * 402, touchX 201, range 9 to 11 gives (200 / 400) · 2 + 9 = 10.
     */
    private void drawDetails(Canvas canvas) {

        if (showDetails) {
            try {
                Paint crossPaint = new Paint();
                crossPaint.setStrokeWidth(3);
                crossPaint.setColor(Color.BLACK);
                crossPaint.setStyle(Paint.Style.FILL);
                float volData = 0;
                float price = ((touchX - 1) / (float) (getWidth() - 2)) * (highPrice - lowerPrice) + lowerPrice;
                if (price > highPrice) {
                    price = highPrice;
                } else if (price < lowerPrice) {
                    price = lowerPrice;
                }
                ArrayList<String> data = null;
                // 计算当前价格所在的档位
                ArrayList<String> bidsFirstData = null;
                if (stockData.getBidsList().size() > 0) {
                    bidsFirstData = stockData.getBidsList().get(0);
                }
                // A price at or below the first bid is on the bid side; anything else, including
                // the case with no bids, searches the asks.
                if (bidsFirstData != null && price <= Float.parseFloat(bidsFirstData.get(0))) {
                    // 当前为买盘
                    ArrayList<ArrayList<String>> dataList = stockData.getBidsList();
                    int aboveIndex = 0;
                    // Finds the first bid, within 20 levels, priced at or below the touch price.
                    // If none matches, aboveIndex stays 0. Example: bids 10 (vol 2), 9.8 (vol 3),
                    // 9.5 (vol 1) and price 9.7 gives index 2. Then 9.8 is 0.1 away and 9.5 is 0.2
                    // away, so 9.8 wins with volData 2 + 3 = 5.
                    for (int i = 0; i < dataList.size() && i < DATA_MAX_COUNT / 2; i++) {
                        if (price >= Float.parseFloat(dataList.get(i).get(0))) {
                            aboveIndex = i;
                            break;
                        }
                    }
                    if (aboveIndex == 0) {
                        data = dataList.get(0);
                        volData = Float.parseFloat(data.get(1));
                    } else if (aboveIndex > 0) {
                        ArrayList<String> preData = dataList.get(aboveIndex - 1);
                        ArrayList<String> afData = dataList.get(aboveIndex);
                        float preDValue = Float.parseFloat(preData.get(0)) - price;
                        float afDValue = price - Float.parseFloat(afData.get(0));
                        // On a tie the level nearer the spread wins. volData sums volumes through
                        // the chosen level, matching the height that level's step reaches in the
                        // bid line.
                        if (preDValue <= afDValue) {
                            data = preData;
                            for (int i = 0; i <= aboveIndex - 1; i++) {
                                volData += Float.parseFloat(dataList.get(i).get(1));
                            }
                        } else {
                            data = afData;
                            for (int i = 0; i <= aboveIndex; i++) {
                                volData += Float.parseFloat(dataList.get(i).get(1));
                            }
                        }
                    }
                } else {
                    // 当前为卖盘
                    ArrayList<ArrayList<String>> dataList = stockData.getAsksList();
                    int aboveIndex = 0;
                    // Mirror of the bid search for rising ask prices. Example: asks 10.2 (vol 1),
                    // 10.4 (vol 4) and price 10.35 gives index 1. 10.2 is 0.15 away and 10.4 is
                    // 0.05 away, so 10.4 wins with volData 1 + 4 = 5.
                    for (int i = 0; i < dataList.size() && i < DATA_MAX_COUNT / 2; i++) {
                        if (price <= Float.parseFloat(dataList.get(i).get(0))) {
                            aboveIndex = i;
                            break;
                        }
                    }
                    if (aboveIndex == 0) {
                        data = dataList.get(0);
                        volData = Float.parseFloat(data.get(1));
                        Logger.e("volData000000", volData + "");
                    } else if (aboveIndex > 0) {
                        ArrayList<String> preData = dataList.get(aboveIndex - 1);
                        ArrayList<String> afData = dataList.get(aboveIndex);
                        float preDValue = price - Float.parseFloat(preData.get(0));
                        float afDValue = Float.parseFloat(afData.get(0)) - price;
                        if (preDValue <= afDValue) {
                            data = preData;
                            for (int i = 0; i <= aboveIndex - 1; i++) {
                                volData += Float.parseFloat(dataList.get(i).get(1));
                            }
                            Logger.e("volData", volData + "");
                        } else {
                            data = afData;
                            for (int i = 0; i <= aboveIndex; i++) {
                                volData += Float.parseFloat(dataList.get(i).get(1));
                            }
                            Logger.e("volData", volData + "");
                        }
                    }
                }
                // The listener gets the chosen row itself, price then volume. The vertical line's
                // x comes from that row's price, and the horizontal line's y uses the same volData
                // / highVol scale as the stepped lines.
                if (data != null) {
                    if (onMoveListener != null) {
                        onMoveListener.onCrossLineShow(data);
                    }
                    // 绘画竖线
                    canvas.drawLine(1 + ((Float.parseFloat(data.get(0)) - lowerPrice) / (highPrice - lowerPrice)) * (getWidth() - 2),
                            2,
                            1 + ((Float.parseFloat(data.get(0)) - lowerPrice) / (highPrice - lowerPrice)) * (getWidth() - 2),
                            getHeight() - 7 - 22,
                            crossPaint);
                    // 绘画横线
                    canvas.drawLine(
                            2,
                            uperBottom - (volData / highVol) * uperHeight,
                            getWidth() - 2,
                            uperBottom - (volData / highVol) * uperHeight,
                            crossPaint
                    );
                }
            } catch (Exception e) {
                // A parse or index error is logged, and the cross line is skipped for this frame
                // instead of ending onDraw.
                e.printStackTrace();
                Logger.e("doDrawCrossLine--- Exception");
            }
        }

    }

    /**
     * The left axis gets volume labels at 0, ¼, ½, ¾ and all of highVol, placed at the same
     * fractions of uperBottom − 1. Example: highVol 1000 and uperBottom 371 puts "250" at y 278.5.
     * Price labels go below the baseline: low on the left, midpoint centred, high on the right.
     */
    private void drawTitles(Canvas canvas) {
        float viewWidth = getWidth();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        // 画积量纵轴数字
        canvas.drawText(new DecimalFormat("0").format(0),
                2, uperBottom, paint);
        // The (int) cast binds before the division, so the quarter labels use integer division:
        // highVol 1001.7 gives 1001 / 4 = 250, and the ¾ label gives 250 · 3 = 750, not 751.
        canvas.drawText(new DecimalFormat("0").format((int) highVol / 4),
                2, uperBottom - (uperBottom - 1) / 4, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(new DecimalFormat("0").format(
                        (int) highVol / 2),
                2, uperBottom - (uperBottom - 1) / 2,
                paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(new DecimalFormat("0").format(
                        (int) highVol / 4 * 3),
                2, uperBottom - ((uperBottom - 1) / 4) * 3,
                paint);

        canvas.drawText(new DecimalFormat("0").format(highVol), 2, 22,
                paint);
        // 左侧最低价格
        if (lowerPrice >= closed) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        canvas.drawText(new DecimalFormat("0.00").format(lowerPrice), 2, uperBottom + 3 + 22, paint);

        // 中间价格
        if ((lowerPrice + highPrice) / (float) 2.0 >= closed) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        // Text alignment stays set on the paint, so it is switched to CENTER here and to RIGHT for
        // the last label.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(
                new DecimalFormat("0.00").format((lowerPrice + highPrice) / (float) 2.0),
                viewWidth / 2,
                uperBottom + 3 + 22, paint);

        // 右侧最高价格
        if (highPrice >= closed) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(new DecimalFormat("0.00").format(highPrice), viewWidth - 2, uperBottom + 3 + 22, paint);

    }

    /**
     * Each step draws a horizontal segment at the cumulative volume through level i to the next
     * price, then a vertical segment up by the next level's volume. Prices map across width − 6
     * with a 3-px margin; e.g. range 9 to 11, width 406, price 10 gives x 203.
     */
    private void drawLines(Canvas canvas, ArrayList<ArrayList<String>> dataList, String color) {
        Path path = new Path();
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(Color.parseColor(color));
        pathPaint.setAlpha(areaAlph);
        float curVol = 0;
        Paint paint = new Paint();
        // Each step draws from level i to level i + 1, so the loop stops one short of the list
        // end, or of the 20th level, the last one on the price axis. A side with a single level
        // draws nothing. curVol holds the cumulative volume through level i.
        for (int i = 0; i < dataList.size() - 1 && i < DATA_MAX_COUNT / 2 - 1; i++) {
            float price, vol, nextPrice, nextVol;
            ArrayList<String> depthData = dataList.get(i);
            price = Float.parseFloat(depthData.get(0));
            vol = Float.parseFloat(depthData.get(1));
            curVol += vol;
            ArrayList<String> nextData = dataList.get(i + 1);
            nextPrice = Float.parseFloat(nextData.get(0));
            nextVol = Float.parseFloat(nextData.get(1));
            paint.setStrokeWidth(3);
            float x1 = (price - lowerPrice) / (highPrice - lowerPrice) * (getWidth() - 6) + 3;
            float y1 = uperBottom - (curVol / highVol) * uperHeight;
            float x2 = (nextPrice - lowerPrice) / (highPrice - lowerPrice) * (getWidth() - 6) + 3;
            float y2 = uperBottom - ((curVol + nextVol) / highVol) * uperHeight;
            paint.setColor(Color.parseColor(color));
            canvas.drawLine(x1, y1, x2, y1, paint);
            canvas.drawLine(x2, y1, x2, y2, paint);
            // The fill path starts on the baseline under the first level and follows every step.
            // On the step that ends the loop it drops to the baseline, closes and is filled with
            // areaAlph.
            if (i == 0) {
                path.moveTo(x1, uperBottom + 1);
                path.lineTo(x1, y1);
                path.lineTo(x2, y1);
                path.lineTo(x2, y2);
            } else if (i == dataList.size() - 2 || i == DATA_MAX_COUNT / 2 - 2) {
                path.lineTo(x2, y1);
                path.lineTo(x2, y2);
                path.lineTo(x2, uperBottom + 1);
                path.lineTo(x1, uperBottom + 1);
                path.close();
                canvas.drawPath(path, pathPaint);
            } else {
                path.lineTo(x2, y1);
                path.lineTo(x2, y2);
            }

        }
    }

    /**
     * Same geometry and fill as drawLines. With bids in falling price order, as drawDetails
     * expects, the steps run leftward from the best bid while volume builds up.
     */
    private void drawLinesBids(Canvas canvas, ArrayList<ArrayList<String>> dataList, String color) {
        Path path = new Path();
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(Color.parseColor(color));
        pathPaint.setAlpha(areaAlph);
        float curVol = 0;
        Paint paint = new Paint();
        for (int i = 0; i < dataList.size() - 1 && i < DATA_MAX_COUNT / 2 - 1; i++) {
            float price, vol, nextPrice, nextVol;
            ArrayList<String> depthData = dataList.get(i);
            price = Float.parseFloat(depthData.get(0));
            vol = Float.parseFloat(depthData.get(1));
            curVol += vol;
            ArrayList<String> nextData = dataList.get(i + 1);
            nextPrice = Float.parseFloat(nextData.get(0));
            nextVol = Float.parseFloat(nextData.get(1));
            paint.setStrokeWidth(3);
            float x1 = (price - lowerPrice) / (highPrice - lowerPrice) * (getWidth() - 6) + 3;
            float y1 = uperBottom - (curVol / highVol) * uperHeight;
            float x2 = (nextPrice - lowerPrice) / (highPrice - lowerPrice) * (getWidth() - 6) + 3;
            float y2 = uperBottom - ((curVol + nextVol) / highVol) * uperHeight;
            paint.setColor(Color.parseColor(color));
            canvas.drawLine(x1, y1, x2, y1, paint);
            canvas.drawLine(x2, y1, x2, y2, paint);
            if (i == 0) {
                path.moveTo(x1, uperBottom + 1);
                path.lineTo(x1, y1);
                path.lineTo(x2, y1);
                path.lineTo(x2, y2);
            } else if (i == dataList.size() - 2 || i == DATA_MAX_COUNT / 2 - 2) {
                path.lineTo(x2, y1);
                path.lineTo(x2, y2);
                path.lineTo(x2, uperBottom + 1);
                path.lineTo(x1, uperBottom + 1);
                path.close();
                canvas.drawPath(path, pathPaint);
            } else {
                path.lineTo(x2, y1);
                path.lineTo(x2, y2);
            }

        }
    }

    /**
     * Gets message 0 one second after an ACTION_DOWN in the default mode. The message is removed
     * by movement or release, so it only arrives after a still press. It then turns on cross-line
     * mode and redraws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 长按后进入响应状态，显示十字线
            touchEnable = true;
            showDetails = true;
            DepthView.this.postInvalidate();
        }
    };

    /**
     * Two modes. In the default one the view waits for a long press or reports a short tap; in the
     * active or landscape one it moves or hides the cross line. Returning false on ACTION_DOWN
     * near either edge means Android sends the rest of that gesture elsewhere.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume = true;
        if (!touchEnable && !isLandScape) {
            // 不处于响应状态及不处于全屏状态
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchTime = System.currentTimeMillis();
                    touchX = event.getX();
                    touchY = event.getY();
                    // Touches within 2 px of either side edge are not consumed and start no long
                    // press.
                    if (touchX < 2 || touchX > getWidth() - 2) {
                        isConsume = false;
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving more than 30 px sideways or 10 px vertically from the down point
                    // cancels the pending long press.
                    if (Math.abs(touchX - event.getX()) > 30) {
                        // 滑动过多，取消长按事件
                        mHandler.removeMessages(0);
                    }
                    if (Math.abs(touchY - event.getY()) > 10) {
                        // 滑动过多，取消长按事件
                        mHandler.removeMessages(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 短按时通知监听者
                    if (onKLineTouchDisableListener != null) {
                        // A release within 200 ms of the press counts as a tap; e.g. down at t and
                        // up at t + 150 ms calls event().
                        if (System.currentTimeMillis() - 200 <= lastTouchTime) {
                            onKLineTouchDisableListener.event();
                        }
                    }
                    mHandler.removeMessages(0);
                    touchEnable = false;
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    if (touchX < 2 || touchX > getWidth() - 2) {
                        isConsume = false;
                    } else {
                        showDetails = true;
                        postInvalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    // Any end of the gesture hides the cross line, tells the listener and returns
                    // the view to the default mode.
                    showDetails = false;
                    if (onMoveListener != null) {
                        onMoveListener.onCrossLineHide();
                    }
                    touchEnable = false;
                    postInvalidate();
                    break;
            }
        }
        return isConsume;
    }

    /**
     * 设置深度数据
     */
    public void setDepthData(StockNewData stockData) {
        // A null argument is ignored and the previous data stays. Empty data is still stored, but
        // its redraw is delayed by 100 ms through the view's own post queue.
        if (stockData != null) {
            this.stockData = stockData;
            if (this.stockData.getBidsList().size() > 0 || this.stockData.getAsksList().size() > 0) {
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

    public double getClosed() {
        return closed;
    }

    /**
     * Takes effect on the next onDraw; this setter does not request a redraw itself.
     */
    public void setClosed(double closed) {
        this.closed = closed;
    }

    public int getAreaAlph() {
        return areaAlph;
    }

    /**
     * Applied when the fill paints are created in the next onDraw; no redraw is requested here.
     */
    public void setAreaAlph(int areaAlph) {
        this.areaAlph = areaAlph;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    public void setIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    public StockNewData getStockData() {
        return stockData;
    }

    /**
     * onCrossLineShow is called from drawDetails, so it fires on each redraw that finds a level
     * while the cross line shows. onCrossLineHide fires when an active-mode gesture ends.
     */
    public interface OnMoveListener {
        public void onCrossLineShow(ArrayList<String> data);

        public void onCrossLineHide();
    }

    OnMoveListener onMoveListener;

    public OnMoveListener getOnMoveListener() {
        return onMoveListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }
}
