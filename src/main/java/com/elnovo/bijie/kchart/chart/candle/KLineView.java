/*
 * Draws a candlestick chart with a main price pane and a lower indicator pane, and handles touch
 * for dragging, pinch zoom and a long-press cross line. Each onDraw first runs initWidth, which
 * sets the axis margins and calls initDrawCount; that picks the visible window
 * drawIndexStart..drawIndexEnd and offsetCount, then calls initMaxMinValue to set the price and
 * sub-pane ranges. The draw routines turn values into Y positions with getYbyPrice and getSubY,
 * both of which read those ranges. Touch handlers change only drawIndexEnd, candleWidth, touchX
 * and showCross and then request a redraw, so the window and ranges are rebuilt on the next frame.
 * mainNormal and subNormal choose which routine draws each pane, and every indicator list is read
 * with the same index as the candle list.
 */
package com.elnovo.bijie.kchart.chart.candle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.elnovo.bijie.kchart.chart.cross.KCrossLineView;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.KLineObj;
import com.elnovo.bijie.kchart.listener.OnKCrossLineMoveListener;
import com.elnovo.bijie.kchart.util.KNumberUtil;

import java.util.List;

/**
 * Implements KCrossLineView.IDrawCrossLine, so a linked cross-line view can call drawCrossLine on
 * this view once setCrossLineView has registered it.
 */
public class KLineView extends KLineBaseView implements KCrossLineView.IDrawCrossLine {
    String TAG = "KLineView";
    String formartSource = "yyyyMMdd";
    String formart = "yyyy-MM-dd";
    /**
     * Candle data in drawing order: index 0 is the leftmost candle and the last element sits at
     * the right edge when the window is at its end. drawMianChart and drawSubVol compare element i
     * with element i-1 as the previous candle.
     */
    protected List<KCandleObj> kCandleObjList;
    /**
     * Overlay lines for the main pane. Each line's getLineData() is read with candle indices from
     * the visible window, so it must be at least as long as the candle list. A normValue of 0 is
     * treated as "no point" by both the range scan and the line drawing.
     */
    protected List<KLineObj<KCandleObj>> mainLineData;
    /**
     * Indicator lines for the lower pane, indexed like the candle list. initMaxMinValue,
     * drawSubLine and drawTips read them in every mode except volume (103).
     */
    protected List<KLineObj<KCandleObj>> subLineData;
    /**
     * MACD histogram values, indexed like the candle list. getHigh holds the bar value, and when
     * it is 0 getLow is used instead; drawMacdStick colours the bar by whether getHigh is
     * positive.
     */
    protected List<KCandleObj> subList;
    /**
     * Number of empty candle slots at the right edge when the list holds fewer candles than
     * drawCount. Every draw routine moves its first slot left by candleWidth * offsetCount, and
     * getTouchIndex maps slots differently while it is non-zero.
     */
    int offsetCount = 0;
    // 1:SMA 2:EMA 3:BOLL
    int mainNormal = 1;
    // 100:RSI 101:KDJ 102:MACD 103:VOL
    int subNormal = 103;
    /**
     * Gesture state set in onTouchEvent: 0 idle, 1 two-finger zoom, 3 one-finger drag.
     */
    int touchMode = 0;
    /**
     * Counts zoom steps. drawIndexEnd is shifted only on even steps, and the count wraps to 0 past
     * 10000 so it cannot overflow.
     */
    int zoomCount = 0;
    /**
     * Distance between the two fingers at the previous zoom step. It is reset after each step, so
     * each scale factor is relative to the last step and not to the start of the pinch.
     */
    float mStartDis;
    /**
     * Time of the last ACTION_DOWN seen by the portrait long-press detector. ACTION_UP uses it to
     * tell a quick tap from a hold.
     */
    private long lastTouchTime = 0;

    /**
     * Scroller used only by actionCancle to run a fling.
     */
    Scroller scroller;
    public KLineView(Context context) {
        super(context);
        init(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context){
        scroller = new Scroller(context);
    }


    public KCrossLineView getCrossLineView() {
        return crossLineView;
    }

    /**
     * Also registers this view as the drawer of the given cross-line view, so the argument must
     * not be null.
     */
    public void setCrossLineView(KCrossLineView crossLineView) {
        this.crossLineView = crossLineView;
        crossLineView.setiDrawCrossLine(this);
    }

    /**
     * initWidth must run first because it fixes the margins, candleWidth, the visible window and
     * the value ranges that every later step reads. The cross line, the tips and the axis titles
     * are drawn after both panes so they sit on top. Any exception is printed and the rest of the
     * frame is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(kCandleObjList==null||kCandleObjList.size()==0){
            return;
        }
        try {
            initWidth();
            drawLatitudeLine(canvas);
            drawLongitudeLineTitle(canvas);
            // Values 1, 2 and 3 all draw candles plus main lines. Any other value leaves the main
            // pane without candles.
            if(mainNormal == 1){
                drawSMA(canvas);
            }else if(mainNormal == 2){
                drawEMA(canvas);
            }else if(mainNormal == 3){
                drawBOLL(canvas);
            }
            // Only 100 to 103 draw anything in the lower pane; any other value leaves it empty.
            if(subNormal == 102){
                drawMACD(canvas);
            }else if(subNormal == 101){
                drawKDJ(canvas);
            }else if(subNormal == 100){
                drawRSI(canvas);
            }else if(subNormal == 103){
                drawSubVol(canvas);
            }
            drawCrossLine(canvas);
            drawTips(canvas);
            drawLatitudeTitle(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sizes the left margin to fit the widest price label. The label is the highest close of the
     * whole list, not just the visible part, formatted by KNumberUtil.beautifulDouble. The margin
     * only grows: if the label measures 40px and the margin is 30px, it becomes 40 + 4dp; a
     * narrower label leaves it as it is. The right margin grows to the first right-axis title.
     * When titles are drawn inside the chart (isAsixTitlein), both margins are forced to 0.
     */
    void initWidth(){
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        Paint textPaint = getTextPaintX();
        if(typeface!=null){
            textPaint.setTypeface(typeface);
        }
        // The search starts at 0, so a list with only negative closes measures the text for 0.
        double close = 0;
        for(KCandleObj kCandleObj:kCandleObjList){
            if(kCandleObj.getClose()>close){
                close = kCandleObj.getClose();
            }
        }
        String text = KNumberUtil.beautifulDouble(close);
        if(this.isAsixTitlein==false) {
            float lw = textPaint.measureText(text);
            if (axisXleftWidth < lw) {
                axisXleftWidth = lw + _1dp * 4;
            }
            if (axisYrightTitles != null && axisYrightTitles.size() > 0) {
                float lr = textPaint.measureText(axisYrightTitles.get(0));
                if (axisXrightWidth < lr) {
                    axisXrightWidth = lr;
                }
            }
        }else{
            axisXleftWidth = 0;
            axisXrightWidth = 0;
        }

        initDrawCount();
    }

    /**
     * 当滑动或者改变数据集的时候计算绘制个数
     */
    void initDrawCount(){
        // Computes drawCount = KNumberUtil.roundUp(dataWidth / candleWidth), then resizes
        // candleWidth so exactly drawCount slots fill the data width. With a data width of 1000
        // and a candleWidth of 30, 33.3 becomes 34 if roundUp rounds upward, and candleWidth
        // becomes about 29.4. The end index is then clamped and the start derived from it; this
        // runs on every frame, so scrolling and zooming can leave drawIndexEnd out of range until
        // here.
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        drawCount = KNumberUtil.roundUp(getDataWidth()/candleWidth);
        candleWidth = getDataWidth()/drawCount;
        // setkCandleObjList resets drawIndexEnd to 0, which puts the newest candle at the right
        // edge.
        if(drawIndexEnd==0) {
            drawIndexEnd = kCandleObjList.size() - 1;
        }
        // Undoes a drag past the newest candle.
        if(drawIndexEnd>kCandleObjList.size()-1){
            drawIndexEnd = kCandleObjList.size() - 1;
        }
        // Undoes a drag past the oldest candle, so that a full window still fits to the left of
        // the end index.
        if(drawIndexEnd<(drawCount-1)){
            drawIndexEnd = drawCount-1;
        }

        // The loops run from end down to start inclusive, so drawCount + 1 indices are visited.
        // The extra, oldest one falls at the left margin, where its body is clamped to the margin
        // and its wick is skipped. Example: 100 candles with drawCount 34 and end 99 give start
        // 65.
        drawIndexStart = drawIndexEnd - drawCount;

        if(drawCount>=kCandleObjList.size()){
            drawIndexEnd = kCandleObjList.size() - 1;
        }

        if(drawIndexStart<0){
            drawIndexStart = 0;
        }

        // For the 20-candle, drawCount 34 example, offsetCount = 14, so the candles occupy the 20
        // slots to the left of 14 empty ones.
        if(kCandleObjList.size()<drawCount){
            offsetCount = drawCount - kCandleObjList.size();
        }else{
            offsetCount = 0;
        }
        initMaxMinValue();
    }


    /**
     * 初始化取值范围
     */
    void initMaxMinValue(){
        // Scans the window from drawIndexEnd down to drawIndexStart. The first visible candle
        // seeds the ranges and later ones only widen them. The main range covers each candle's
        // high and low plus every main-line value; zero line values never lower the minimum. The
        // sub range depends on subNormal: volume runs from 0 to the highest volume, MACD takes
        // subList high/low plus the line values, and the other modes take the line values only.
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        for(int i = drawIndexEnd;i>=drawIndexStart;i--){
            // Guards against a start of -1 or an end past the list when the window was just
            // clamped.
            if(i<0||i>kCandleObjList.size()-1){
                continue;
            }
            KCandleObj kCandleObj = kCandleObjList.get(i);
            // Seeding from the newest visible candle drops the previous frame's range; otherwise
            // values from an old window would linger.
            if(i==drawIndexEnd){
                maxValue = kCandleObj.getHigh();
                minValue = kCandleObj.getLow();
                // Volume bars always grow from zero, so the sub minimum is fixed at 0.
                if (subNormal == 103) {
                    subMaxValue = kCandleObj.getVol();
                    subMinValue = 0;
                } else if (subNormal == 102) {
                    if(subList!=null&&subList.size()>0) {
                        subMaxValue = subList.get(i).getHigh();
                        subMinValue = subList.get(i).getLow();
                    }
                    if(subLineData!=null&&subLineData.size()>0) {
                        for (int j = 0; j < subLineData.size(); j++) {
                            KLineObj<KCandleObj> kCandleObjKLineObj = subLineData.get(j);
                            if (subMaxValue < kCandleObjKLineObj.getLineData().get(i).getNormValue()) {
                                subMaxValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                            if (subMinValue > kCandleObjKLineObj.getLineData().get(i).getNormValue()
                                    &&kCandleObjKLineObj.getLineData().get(i).getNormValue()!=0) {
                                subMinValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                        }
                    }
                } else {
                    if(subLineData!=null&&subLineData.size()>0) {
                        for (int j = 0; j < subLineData.size(); j++) {
                            KLineObj<KCandleObj> kCandleObjKLineObj = subLineData.get(j);
                            if(j==0){
                                subMaxValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                                subMinValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                            if (subMaxValue < kCandleObjKLineObj.getLineData().get(i).getNormValue()) {
                                subMaxValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                            if (subMinValue > kCandleObjKLineObj.getLineData().get(i).getNormValue()
                                    &&kCandleObjKLineObj.getLineData().get(i).getNormValue()!=0) {
                                subMinValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                        }
                    }
                }

                // Main overlay lines can push the price range past the candle high/low, so a
                // moving average above every high still stays inside the pane.
                if(mainLineData!=null&&mainLineData.size()>0) {
                    for (KLineObj<KCandleObj> lineObj : mainLineData) {
                        if (maxValue < lineObj.getLineData().get(i).getNormValue()) {
                            maxValue = lineObj.getLineData().get(i).getNormValue();
                        }
                        if (minValue > lineObj.getLineData().get(i).getNormValue()
                                &&lineObj.getLineData().get(i).getNormValue()!=0) {
                            minValue = lineObj.getLineData().get(i).getNormValue();
                        }
                    }
                }

            }else {
                if (maxValue < kCandleObj.getHigh()) {
                    maxValue = kCandleObj.getHigh();
                }
                if (minValue > kCandleObj.getLow()) {
                    minValue = kCandleObj.getLow();
                }
                if (subNormal == 103) {
                    if (subMaxValue < kCandleObj.getVol()) {
                        subMaxValue = kCandleObj.getVol();
                    }
                    // Kept at 0 for every candle so the volume axis always starts at zero.
                    subMinValue = 0;
                } else if (subNormal == 102) {
                    if(subList!=null&&subList.size()>0) {
                        if (subMaxValue < subList.get(i).getHigh()) {
                            subMaxValue = subList.get(i).getHigh();
                        }
                        if (subMinValue > subList.get(i).getLow()) {
                            subMinValue = subList.get(i).getLow();
                        }
                    }
                    if(subLineData!=null&&subLineData.size()>0) {
                        for (int j = 0; j < subLineData.size(); j++) {
                            KLineObj<KCandleObj> kCandleObjKLineObj = subLineData.get(j);
                            if (subMaxValue < kCandleObjKLineObj.getLineData().get(i).getNormValue()) {
                                subMaxValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                            if (subMinValue > kCandleObjKLineObj.getLineData().get(i).getNormValue()
                                    &&kCandleObjKLineObj.getLineData().get(i).getNormValue()!=0) {
                                subMinValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                        }
                    }
                } else {
                    if(subLineData!=null&&subLineData.size()>0) {
                        for (KLineObj<KCandleObj> kCandleObjKLineObj : subLineData) {
                            if (subMaxValue < kCandleObjKLineObj.getLineData().get(i).getNormValue()) {
                                subMaxValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                            if (subMinValue > kCandleObjKLineObj.getLineData().get(i).getNormValue()
                                    &&kCandleObjKLineObj.getLineData().get(i).getNormValue()!=0) {
                                subMinValue = kCandleObjKLineObj.getLineData().get(i).getNormValue();
                            }
                        }
                    }
                }

                if(mainLineData!=null&&mainLineData.size()>0) {
                    for (KLineObj<KCandleObj> lineObj : mainLineData) {
                        if (maxValue < lineObj.getLineData().get(i).getNormValue()) {
                            maxValue = lineObj.getLineData().get(i).getNormValue();
                        }
                        if (minValue > lineObj.getLineData().get(i).getNormValue()
                                &&lineObj.getLineData().get(i).getNormValue()>0) {
                            minValue = lineObj.getLineData().get(i).getNormValue();
                        }
                    }
                }
            }
        }
        //最大值和最小值的边界处理
        maxValue = maxValue * 1.04;
        // Pads the range by 4% at each end so the extremes do not touch the pane borders. Example:
        // a range of 100..110 becomes about 96.15..114.4.
        minValue = minValue / 1.04;
        // getYbyPrice maps prices through this padded pair.
        startYdouble = minValue;
        stopYdouble = maxValue;
    }

    /**
     * 获取十字线的下标
     * @return
     */
    public int getTouchIndex(){
        // Counts candle slots from the right edge of the data area to touchX, with slot 1 the
        // rightmost, clamped to 1..drawCount. Example: width 1080, no right margin, candleWidth 30
        // and touchX 1000 give 80 / 30 = 2.67, slot 3 if roundUp rounds upward, so the index is
        // drawIndexEnd - 2. While offsetCount > 0 the index is drawCount - slot, so touches over
        // the empty right-hand slots give an index past the data, which the final clamp pulls back
        // to the last candle.
        int currentIndex = KNumberUtil.roundUp((getWidth() - axisXrightWidth - touchX) / candleWidth);
        if (currentIndex <= 0) {
            currentIndex = 1;
        }
        if (currentIndex >= drawCount) {
            currentIndex = drawCount;
        }
        float lineX = getWidth() - axisXrightWidth - currentIndex * candleWidth;
        lineX = lineX + candleWidth * 0.2f + candleWidth * 0.8f / 2;
        int index ;
        if(offsetCount>0){
            index = drawCount - currentIndex;
        }else{
            index = drawIndexEnd-currentIndex+1;
        }
        if(index<=0){
            index = 0;
        }
        if(index>kCandleObjList.size()-1){
            index = kCandleObjList.size()-1;
        }
        return index;
    }

    /**
     * 绘制十字线
     * @param canvas
     */
    @Override
    public void drawCrossLine(Canvas canvas) {
        // Uses the same slot-to-index mapping as getTouchIndex, then draws a vertical line through
        // that candle and a horizontal line at its close, with a price label at the left edge of
        // the data area. It also reports the candle and index to the listener on every frame in
        // which the cross is shown.
        if(showCross) {
            try {
                int currentIndex = KNumberUtil.roundUp((getWidth() - axisXrightWidth - touchX) / candleWidth);
                if (currentIndex <= 0) {
                    currentIndex = 1;
                }
                if (currentIndex >= drawCount) {
                    currentIndex = drawCount;
                }
                // The left edge of the slot, plus the 0.2-width gap, plus half of the 0.8-width
                // body, equals the body centre used by drawMianChart, so the line runs through the
                // candle's wick.
                float lineX = getWidth() - axisXrightWidth - currentIndex * candleWidth;
                lineX = lineX + candleWidth * 0.2f + candleWidth * 0.8f / 2;
                int index ;
                if (offsetCount > 0) {
                    index = drawCount - currentIndex;
                } else {
                    index = drawIndexEnd - currentIndex + 1;
                }
                if (index <= 0) {
                    index = 0;
                }
                if (index > kCandleObjList.size() - 1) {
                    index = kCandleObjList.size() - 1;
                }
                KCandleObj currentCandelObj = kCandleObjList.get(index);
                if(currentCandelObj==null){
                    return;
                }
                if(onKCrossLineMoveListener!=null){
                    // Called on every redraw while the cross is visible, including redraws that
                    // come only from finger moves.
                    onKCrossLineMoveListener.onCrossLineMove(currentCandelObj,index);
                }
                Paint paint = new Paint();
                paint.clearShadowLayer();
                paint.reset();
                paint.setStrokeWidth(crossStrokeWidth);
                paint.setColor(crossLineColor);
                paint.setStyle(Paint.Style.FILL);


                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                if(typeface!=null){
                    textPaint.setTypeface(typeface);
                }
                textPaint.setColor(crossLineColor);
                textPaint.setTextSize(crossLatitudeFontSize);
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawLine(lineX, axisYtopHeight, lineX, getHeight() - axisYbottomHeight, paint);
                double price = currentCandelObj.getClose();
                // The horizontal line follows the close of the chosen candle, not the finger's Y
                // position.
                float lineY = getYbyPrice(price);
                canvas.drawLine(axisXleftWidth, lineY, getWidth() - axisXrightWidth, lineY, paint);
                float w = textPaint.measureText(KNumberUtil.beautifulDouble(price));
                RectF r ;
                RectF backgroudReckF;
                // In landscape the price label sits just left of the data area, inside the left
                // margin. Otherwise it sits just inside the data area. The background rect adds
                // 2dp above and below the text.
                if (isLandScape) {
                    r = new RectF(axisXleftWidth - w - _1dp * 2, lineY - latitudeFontSize / 2,
                            axisXleftWidth - _1dp * 2, lineY + latitudeFontSize / 2);
                    backgroudReckF = new RectF(axisXleftWidth - w - _1dp * 4, lineY - latitudeFontSize / 2 - _1dp * 2,
                            axisXleftWidth, lineY + latitudeFontSize / 2 + _1dp * 2);
                } else {
                    r = new RectF(axisXleftWidth + _1dp * 2, lineY - latitudeFontSize / 2 - 0,
                            axisXleftWidth + w + _1dp * 2, lineY + latitudeFontSize / 2 + 0);
                    backgroudReckF = new RectF(axisXleftWidth, lineY - latitudeFontSize / 2 - _1dp * 2,
                            axisXleftWidth + w + _1dp * 4, lineY + latitudeFontSize / 2 + _1dp * 2);
                }
                // The background is filled with the cross colour first, then the text is drawn in
                // white over it.
                canvas.drawRect(backgroudReckF, textPaint);
                textPaint.setColor(Color.WHITE);
                drawText(canvas, KNumberUtil.beautifulDouble(price), r, textPaint);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives the touched candle on each cross-line redraw, and a hide call when the cross goes
     * away.
     */
    protected OnKCrossLineMoveListener onKCrossLineMoveListener;

    public OnKCrossLineMoveListener getOnKCrossLineMoveListener() {
        return onKCrossLineMoveListener;
    }

    public void setOnKCrossLineMoveListener(OnKCrossLineMoveListener onKCrossLineMoveListener) {
        this.onKCrossLineMoveListener = onKCrossLineMoveListener;
    }

    /**
     * Delay in milliseconds before a held finger shows the cross line. The gesture branch uses it
     * for the posted runnable and the portrait detector uses it for the handler message.
     */
    public static final long LONG_PRESS_TIME = 200;
    /**
     * Created lazily by whichever path first needs it. When run it turns the cross line on and
     * requests a redraw.
     */
    Runnable mLongPressRunnable;
    /**
     * Runs in two modes. When touchEnable is set, or in landscape, it handles the full gesture:
     * drag, pinch zoom and long-press cross. Otherwise it only watches for a long press, which
     * enables the full mode, and for a tap released within 100 ms, which goes to
     * onKLineTouchDisableListener. It always returns true, so the view keeps receiving the rest of
     * the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnable||isLandScape) {
            if(velocityTracker==null) {
                // obtain is a static method, so calling it through the null field is legal and
                // yields a new tracker.
                velocityTracker = velocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()&event.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a one-finger drag and arms the long press. If the cross was already
                    // showing, this touch hides it and tells the listener.
                    touchMode = 3;
                    touchX = event.getX();
                    lastX = event.getX();
                    if(mLongPressRunnable==null){
                        mLongPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showCross = true;
                                postInvalidate();
                            }
                        };
                    }
                    // Removing before posting keeps at most one pending long-press callback.
                    if(mLongPressRunnable!=null){
                        KLineView.this.removeCallbacks(mLongPressRunnable);
                    }
                    KLineView.this.postDelayed(mLongPressRunnable,LONG_PRESS_TIME);
                    if(showCross){
                        showCross = false;
                        if(onKCrossLineMoveListener!=null){
                            onKCrossLineMoveListener.onCrossLineHide();
                        }
                        postInvalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Measured from lastX, which only moves after a drag step is applied, so small
                    // moves add up until they cover a candle.
                    float disx = event.getX()-lastX;
                    if (Math.abs(disx) > MINDIS) {
                        if(mLongPressRunnable!=null){
                            KLineView.this.removeCallbacks(mLongPressRunnable);
                        }
                    }
                    touchX = event.getX();
                    // While the cross is visible, moves only update touchX so the cross follows
                    // the finger; no drag or zoom happens.
                    if(showCross){
                        showCross = true;
                        postInvalidate();
                        return true;
                    }
                    // Zoom step. The ratio of the current finger distance to the previous one
                    // decides whether candles get wider or narrower.
                    if(touchMode==1){ //缩放
                        boolean test = false;
                        // Skips the step when the starting finger distance is too small to give a
                        // stable ratio.
                        if(test||mStartDis<MINDIS){
                            return true;
                        }
                        float dis = distance(event);
                        // Example: a previous distance of 200 and a current distance of 240 give a
                        // scale of 1.2.
                        float scale = dis / mStartDis;
                        float distance = Math.abs(dis - mStartDis);
                        if(distance<MINDIS){
                            return true;
                        }
                        // Zoom in. The candidate width is candleWidth * scale, and candleCount is
                        // how many such candles fit. leftCount is half of the drop in visible
                        // candles, at least 1; when it is 1, one more candle is removed. Example:
                        // data width 1000, candleWidth 30, drawCount 34, scale 1.2 give a width of
                        // 36, 27 candles, leftCount 3 and a new candleWidth of about 37.04. Only
                        // widths up to three times the default are accepted.
                        if(scale>1){  //放大
                            float newCandleWidth = candleWidth * scale;
                            int candleCount = (int) (getDataWidth() / newCandleWidth);
                            int leftCount = (drawCount-candleCount)/2;
                            if(leftCount<=0){
                                leftCount = 1;
                            }
                            if(leftCount==1){
                                candleCount--;
                            }
                            zoomCount++;
                            if(zoomCount>10000){
                                zoomCount = 0;
                            }
                            if(newCandleWidth<=DEFAULT_CANDLE_WIDTH*3) {
                                candleWidth = getDataWidth() / candleCount;
                                if(zoomCount%2==0){
                                    // Moving the end left by half the removed candles, on every
                                    // other step, keeps the view near its centre as candles widen.
                                    drawIndexEnd = drawIndexEnd - leftCount;
                                }
                            }else{
                                return true;
                            }
                        }else if(scale<1){ //缩小
                            float newCandleWidth = candleWidth * scale;
                            int candleCount = (int) (getDataWidth() / newCandleWidth);
                            int leftCount = (candleCount-drawCount)/2;
                            if(leftCount<=0){
                                leftCount = 1;
                            }
                            if(leftCount==1){
                                candleCount++;
                            }
                            zoomCount++;
                            if(zoomCount>10000){
                                zoomCount = 0;
                            }
                            if(newCandleWidth<DEFAULT_CANDLE_WIDTH*0.2f){
                                candleWidth = DEFAULT_CANDLE_WIDTH * 0.2f;
                            }else {
                                candleWidth = getDataWidth() / candleCount;
                                if(zoomCount%2==0){
                                    drawIndexEnd = drawIndexEnd + leftCount;
                                }
                            }
                        }
                        // Resets the reference distance, so the next step scales relative to this
                        // one.
                        mStartDis = distance(event);
                        postInvalidate();
                    }else if(touchMode==3) {
                            // Drags need one finger and more than MINDIS of movement since the
                            // last applied step.
                            if (event.getPointerCount()>1||Math.abs(disx) < MINDIS) {
                                return true;
                            }
                            // Candles to move = KNumberUtil.roundUp(|disx| / candleWidth). A
                            // finger moving left (negative disx) raises drawIndexEnd and reveals
                            // newer candles; for example, disx of -45 with candleWidth 30 gives
                            // 1.5, and 2 if it rounds upward. initDrawCount clamps the result on
                            // the next draw.
                            float dcount = disx / candleWidth;
                            int dcounti= KNumberUtil.roundUp(Math.abs(dcount));
                            if (dcounti > 0) {
                                if (disx < 0) {// 右滑
                                    kLineMoveRight(dcounti);
                                } else if (disx > 0) {//左滑
                                    kLineMoveLeft(dcounti);
                                }
                                lastX = event.getX();
                            }
                        }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Ends the gesture and clears touchEnable, so in portrait the next touch goes
                    // back to the long-press detector. A visible cross is hidden and the listener
                    // is told.
                    touchMode = 0;
                    touchEnable = false;
                    if(mLongPressRunnable!=null){
                        KLineView.this.removeCallbacks(mLongPressRunnable);
                    }
                    if(showCross){
                        if(onKCrossLineMoveListener!=null){
                            onKCrossLineMoveListener.onCrossLineHide();
                        }
                        postInvalidate();
                    }
                    showCross = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to zoom, cancels the pending long press and records
                    // the starting finger distance.
                    touchMode = 1;
                    if(mLongPressRunnable!=null){
                        KLineView.this.removeCallbacks(mLongPressRunnable);
                    }
                    mStartDis = distance(event);
                    if(mStartDis>MINDIS){
                        touchMode = 1;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After a finger lifts, the remaining finger neither zooms nor drags until a
                    // new ACTION_DOWN.
                    touchMode = 0;
                    break;
            }
        }else{
            // Uses the raw action without ACTION_MASK, so pointer-down and pointer-up events match
            // no case here.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastTouchTime = System.currentTimeMillis();
                    // Message 0 reaches mHandler after LONG_PRESS_TIME unless a move or the
                    // release removes it first.
                    mHandler.sendEmptyMessageDelayed(0,LONG_PRESS_TIME);
                    touchMode = 3;
                    touchX = event.getX();
                    touchY = event.getY();
                    lastX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Horizontal drift over 30px or vertical drift over 10px cancels the pending
                    // long press, so scrolling a parent does not open the cross.
                    if(Math.abs(touchX-event.getX())>30){
                        mHandler.removeMessages(0);
                    }
                    if(Math.abs(touchY-event.getY())>10){
                        mHandler.removeMessages(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(onKLineTouchDisableListener!=null){
                        // The listener fires only when the finger was released within 100 ms of
                        // touching down.
                        if(System.currentTimeMillis()-100<=lastTouchTime) {
                            onKLineTouchDisableListener.event();
                        }
                    }
                    mHandler.removeMessages(0);
                    touchEnable = false;
                    break;
            }
        }
        return true;
    }

    /**
     * 取触点两指间距离
     * @param event
     * @return
     */
    protected float distance(MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two pointers; it is called on
        // ACTION_POINTER_DOWN and during zoom moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * k线左移
     * @param num
     */
    void kLineMoveLeft(int num){
        // Moves the window toward older candles by num. Negative counts are ignored, and range
        // limits are left to initDrawCount.
        if(num>=0) {
            drawIndexEnd = drawIndexEnd - num;
            postInvalidate();
        }
    }

    /**
     * k线右移
     * @param num
     */
    void kLineMoveRight(int num){
        // Moves the window toward newer candles by num, with the same rules as kLineMoveLeft.
        if(num>=0) {
            drawIndexEnd = drawIndexEnd + num;
            postInvalidate();
        }
    }

    /**
     * Obtained on the first event in the gesture branch and fed every event there. actionCancle
     * recycles it and sets it to null so the next touch obtains a fresh one.
     */
    VelocityTracker velocityTracker;
    /**
     * Stops any running scroll and starts a fling from the current velocity
     * @param event
     */
    void actionCancle(MotionEvent event){
        // Stops any running fling, then reads the velocity in pixels per second. A fling starts
        // from the current scrollX only when the speed exceeds the platform's minimum fling
        // velocity, and it is limited to X positions from -getWidth() to 0.
        if(!scroller.isFinished()){
            scroller.abortAnimation();
        }
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        int maxX = 0;
        if(Math.abs(velocityX)>ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()){
            scroller.fling(getScrollX(),0,(int) -velocityX, 0,-(getWidth()+maxX),0,0,0);
        }
        postInvalidate();
        velocityTracker.recycle();
        velocityTracker = null;
    }



    /**
     * Draws candles from drawIndexEnd leftward, one slot of candleWidth each, starting at the
     * right edge moved left by offsetCount empty slots. Each body fills the right 80% of its slot,
     * leaving a 20% gap on the left, and the wick runs through the body centre. Some candles also
     * get a vertical grid line and a date label under the main pane.
     */
    protected void drawMianChart(Canvas canvas){
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(candlePostColor);
        mPaint.setStrokeWidth(lineStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint linePaint = new Paint();
        linePaint.setColor(longitudeColor);
        linePaint.setStrokeWidth(strokeWidth);
        RectF rectCandle = new RectF();
        rectCandle.right = getWidth()-axisXrightWidth-candleWidth*offsetCount;
        for (int i= drawIndexEnd;i>=drawIndexStart;i--) {
            KCandleObj kCandleObj = kCandleObjList.get(i);
            // Date lines are skipped for the seven oldest visible slots and the two newest, which
            // keeps labels away from both edges, and for lists of three candles or fewer.
            if ((i-drawIndexStart)>6&&i>=drawIndexStart&&i<drawIndexEnd-1) {
                if (kCandleObjList.size()>3) {
                    String current = kCandleObj.getTime();
                    float lineX = rectCandle.right - candleWidth * 0.8f / 2;
                    int count = 3;
                    // Spreads about three labels over the window: itemSize = ceil(drawCount / 3)
                    // and offest = drawCount % 3. Example: drawCount 34 gives itemSize 12 and
                    // offest 1, so only absolute indices with (i - 2) divisible by 12 get a line:
                    // 2, 14, 26 and so on.
                    int itemSize = (int) Math.ceil((double) drawCount / count);
                    int offest = drawCount % count;
                    if (i < drawIndexEnd && i >= drawIndexStart&& ((i - 1 - offest) % itemSize == 0)) {
                        canvas.drawLine(lineX, axisYtopHeight, lineX, axisYtopHeight + getDataHeightMian(), linePaint);
                        Paint timePanit = getTextPaintX();
                        if (typeface != null) {
                            timePanit.setTypeface(typeface);
                        }
                        float textW = timePanit.measureText(current);
                        // Centres the text on the line, then pushes it back inside the data area
                        // when it would cross either margin.
                        lineX = lineX - textW / 2;
                        if (lineX < axisXleftWidth) {
                            lineX = axisXleftWidth;
                        }
                        if (lineX + textW > getWidth() - axisXrightWidth) {
                            lineX = getWidth() - axisXrightWidth - textW;
                        }
                        // The date baseline sits in the middle band between the two panes.
                        canvas.drawText(current, lineX, axisYtopHeight + getDataHeightMian() + axisYmiddleHeight / 2 + (longitudeFontSize / 2) - _1dp, timePanit);
                    }
                }
            }

            // A close above the open uses the rising colour and a close below uses the falling
            // colour.
            if(kCandleObj.getClose()>kCandleObj.getOpen()){ //up
                mPaint.setColor(candlePostColor);
                rectCandle.top = getYbyPrice(kCandleObj.getClose());
                rectCandle.bottom = getYbyPrice(kCandleObj.getOpen());
            }else if(kCandleObj.getClose()<kCandleObj.getOpen()){ //down
                mPaint.setColor(candleNegaColor);
                rectCandle.top = getYbyPrice(kCandleObj.getOpen());
                rectCandle.bottom = getYbyPrice(kCandleObj.getClose());
            }else if(kCandleObj.getClose()==kCandleObj.getOpen()){
                if(i==0){
                    mPaint.setColor(candlePostColor);
                }else if(i>0){
                    KCandleObj lastCandleObj = kCandleObjList.get(i-1);
                    if(kCandleObj.getClose()>=lastCandleObj.getClose()){
                        mPaint.setColor(candlePostColor);
                    }else{
                        mPaint.setColor(candleNegaColor);
                    }
                }
                rectCandle.top = getYbyPrice(kCandleObj.getOpen());
                rectCandle.bottom = getYbyPrice(kCandleObj.getClose());
            }else {
                mPaint.setColor(candleCrossColor);
                rectCandle.top = getYbyPrice(kCandleObj.getOpen());
                rectCandle.bottom = getYbyPrice(kCandleObj.getClose());
            }
            rectCandle.left = rectCandle.right-candleWidth*0.8f;
            float x = rectCandle.right - candleWidth * 0.8f / 2;
            int outCount = 0;
            // A body that reaches past the left margin is cut off at the margin.
            if(rectCandle.left<axisXleftWidth){ //plot out of screen
                outCount++;
                rectCandle.left = axisXleftWidth;
            }
            if(outCount<=1) {
                // A body under 1px tall, as with an equal open and close, is drawn 3px tall so it
                // stays visible.
                if(rectCandle.bottom-rectCandle.top<1){
                    rectCandle.bottom = rectCandle.top+3;
                }
                canvas.drawRect(rectCandle, mPaint);
                // The wick is skipped when its centre lies at or left of the margin, which hides
                // the extra candle at drawIndexStart.
                if(x>axisXleftWidth) {
                    canvas.drawLine(x, getYbyPrice(kCandleObj.getLow()), x, getYbyPrice(kCandleObj.getHigh()), mPaint);
                }
                rectCandle.right = rectCandle.right - candleWidth;
            }
        }
    }

    /**
     * Draws each displayed main line as segments joining consecutive visible points, from right to
     * left, using the same slot layout as the candles. Each line starts again at the right edge
     * shifted by offsetCount. Points with a value of 0 are skipped.
     */
    protected void drawMianLine(Canvas canvas){
        if(mainLineData == null || mainLineData.size() == 0){
            return;
        }
        Paint linePaint = new Paint();
        linePaint.setColor(longitudeColor);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        RectF rectCandle = new RectF();
        PointF viewPointF = new PointF();
        for(int j = 0;j<mainLineData.size();j++) {
            rectCandle.right = getWidth()-axisXrightWidth-candleWidth*offsetCount;
            KLineObj<KCandleObj> kCandleObjKLineObj = mainLineData.get(j);
            linePaint.setColor(kCandleObjKLineObj.getLineColor());
            if(!kCandleObjKLineObj.isDisplay()) {
                continue;
            }
            for (int i = drawIndexEnd; i >= drawIndexStart; i--) {
                KCandleObj kCandleObj = kCandleObjKLineObj.getLineData().get(i);
                if(kCandleObj.getNormValue()==0){
                    continue;
                }
                rectCandle.left = rectCandle.right - candleWidth * 0.8f;
                float x = rectCandle.right - candleWidth * 0.8f / 2;
                PointF currentF = new PointF();
                currentF.set(x, getYbyPrice(kCandleObj.getNormValue()));
                int outCount = 0;
                if (rectCandle.left < axisXleftWidth) { //plot out of screen
                    outCount++;
                    rectCandle.left = axisXleftWidth;
                }
                if (outCount <= 1) {
                    if (x > axisXleftWidth) {
                        // No segment is drawn for the first point, because viewPointF does not
                        // hold a real point yet.
                        if(i<drawIndexEnd) {
                            canvas.drawLine(viewPointF.x, viewPointF.y, currentF.x, currentF.y, linePaint);
                        }
                    }
                    rectCandle.right = rectCandle.right - candleWidth;
                }
                viewPointF = currentF;
            }
        }
    }

    /**
     * All three main modes draw the same way; they differ only in the line data passed to
     * setMainLineData.
     */
    protected void drawSMA(Canvas canvas){
        drawMianChart(canvas);
        drawMianLine(canvas);
    }
    protected void drawEMA(Canvas canvas){
        drawMianChart(canvas);
        drawMianLine(canvas);
    }
    protected void drawBOLL(Canvas canvas){
        drawMianChart(canvas);
        drawMianLine(canvas);
    }
    /**
     * RSI and KDJ draw only their lines in the lower pane.
     */
    protected void drawRSI(Canvas canvas){
        drawSubLine(canvas);
    }
    protected void drawKDJ(Canvas canvas){
        drawSubLine(canvas);
    }
    /**
     * The histogram is drawn before the lines so the lines stay visible over the bars.
     */
    protected void drawMACD(Canvas canvas){
        drawMacdStick(canvas);
        drawSubLine(canvas);
    }
    /**
     * Draws each displayed lower-pane line like drawMianLine, but maps values with getSubY.
     */
    protected void drawSubLine(Canvas canvas){
        if(subLineData == null || subLineData.size() == 0){
            return;
        }
        Paint linePaint = new Paint();
        linePaint.setColor(longitudeColor);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        RectF rectCandle = new RectF();
        PointF viewPointF = new PointF();
        for(int j = 0;j<subLineData.size();j++) {
            rectCandle.right = getWidth()-axisXrightWidth-candleWidth*offsetCount;
            KLineObj<KCandleObj> kCandleObjKLineObj = subLineData.get(j);
            linePaint.setColor(kCandleObjKLineObj.getLineColor());
            if(!kCandleObjKLineObj.isDisplay()) {
                continue;
            }
            for (int i = drawIndexEnd; i >= drawIndexStart; i--) {
                KCandleObj kCandleObj = kCandleObjKLineObj.getLineData().get(i);
                if(kCandleObj.getNormValue()==0){
                    // No point here, but the candle keeps its slot, and the line starts again
                    // after it instead of joining an earlier point.
                    rectCandle.right = rectCandle.right - candleWidth;
                    viewPointF = null;
                    continue;
                }
                rectCandle.left = rectCandle.right - candleWidth * 0.8f;
                float x = rectCandle.right - candleWidth * 0.8f / 2;
                PointF currentF = new PointF();
                float lineY = getSubY(kCandleObj.getNormValue());
                currentF.set(x, lineY);
                int outCount = 0;
                if (rectCandle.left < axisXleftWidth) { //plot out of screen
                    outCount++;
                    rectCandle.left = axisXleftWidth;
                }
                if (outCount <= 1) {
                    if (x > axisXleftWidth) {
                        // The null check covers the gap left by a zero value, so the line restarts
                        // after it instead of joining across.
                        if(i<drawIndexEnd && viewPointF != null) {
                            canvas.drawLine(viewPointF.x, viewPointF.y, currentF.x, currentF.y, linePaint);
                        }
                    }
                    rectCandle.right = rectCandle.right - candleWidth;
                }
                viewPointF = currentF;
            }
        }
    }
    /**
     * Draws a volume bar for each visible candle, from the bottom of the lower pane up to
     * getSubY(volume). Bars share the candle slots and take the same rising or falling colour as
     * their candles, including the previous-close rule for an equal open and close.
     */
    protected void drawSubVol(Canvas canvas){
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(candlePostColor);
        mPaint.setStrokeWidth(lineStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint linePaint = new Paint();
        linePaint.setColor(longitudeColor);
        linePaint.setStrokeWidth(strokeWidth);
        float subBottom = getHeight() - axisYbottomHeight;
        RectF rectCandle = new RectF();
        rectCandle.right = getWidth()-axisXrightWidth-candleWidth*offsetCount;
        for (int i= drawIndexEnd;i>=drawIndexStart;i--) {
            KCandleObj kCandleObj = kCandleObjList.get(i);
            rectCandle.left = rectCandle.right - candleWidth * 0.8f;
            float x = rectCandle.right - candleWidth * 0.8f / 2;
            int outCount = 0;
            if(rectCandle.left<axisXleftWidth){ //plot out of screen
                outCount++;
                rectCandle.left = axisXleftWidth;
            }
            if(outCount<=1) {
                float volTop = getSubY(kCandleObj.getVol());
                RectF rectVol = new RectF();
                rectVol.left = rectCandle.left;
                rectVol.right = rectCandle.right;
                rectVol.top = volTop;
                rectVol.bottom = subBottom;
                if(kCandleObj.getClose()>kCandleObj.getOpen()){ //up
                    mPaint.setColor(candlePostColor);
                }else if(kCandleObj.getClose()<kCandleObj.getOpen()){ //down
                    mPaint.setColor(candleNegaColor);
                }else if(kCandleObj.getClose()==kCandleObj.getOpen()){
                    if(i==0){
                        mPaint.setColor(candlePostColor);
                    }else if(i>0){
                        KCandleObj lastCandleObj = kCandleObjList.get(i-1);
                        if(kCandleObj.getClose()>=lastCandleObj.getClose()){
                            mPaint.setColor(candlePostColor);
                        }else{
                            mPaint.setColor(candleNegaColor);
                        }
                    }
                }
                // A non-zero volume that maps to under 1px gets its top raised by 1px, so small
                // volumes still show.
                if(rectVol.bottom-rectVol.top<1){ //min value is 1
                    if(kCandleObj.getVol()>0) {
                        rectVol.top = rectVol.top - 1;
                    }
                }
                canvas.drawRect(rectVol, mPaint);
                rectCandle.right = rectCandle.right - candleWidth;
            }
        }
    }
    /**
     * Draws MACD bars from the zero line, getSubY(0), up for positive values and down for negative
     * ones. Each value is subList's getHigh, or getLow when getHigh is 0.
     */
    protected void drawMacdStick(Canvas canvas){
        if(subList== null|| subList.size()==0){
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(candlePostColor);
        mPaint.setStrokeWidth(lineStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint linePaint = new Paint();
        linePaint.setColor(longitudeColor);
        linePaint.setStrokeWidth(strokeWidth);
        float subBottom = getSubY(0);
        RectF rectCandle = new RectF();
        rectCandle.right = getWidth()-axisXrightWidth-candleWidth*offsetCount;
        for (int i= drawIndexEnd;i>=drawIndexStart;i--) {
            KCandleObj kCandleObj = subList.get(i);
            rectCandle.left = rectCandle.right - candleWidth * 0.8f;
            float x = rectCandle.right - candleWidth * 0.8f / 2;
            int outCount = 0;
            if(rectCandle.left<axisXleftWidth){ //plot out of screen
                outCount++;
                rectCandle.left = axisXleftWidth;
            }
            if(outCount<=1) {
                double value = kCandleObj.getHigh();
                if(value==0){
                    value = kCandleObj.getLow();
                }
                float volTop = getSubY(value);
                RectF rectVol = new RectF();
                rectVol.left = rectCandle.left;
                rectVol.right = rectCandle.right;
                rectVol.top = volTop;
                rectVol.bottom = subBottom;
                // A negative value maps below the zero line, so top and bottom are swapped to keep
                // the rect ordered.
                if(volTop>subBottom){
                    rectVol.top = subBottom;
                    rectVol.bottom = volTop;
                }
                // Only a positive getHigh counts as rising; bars taken from getLow use the falling
                // colour.
                if(kCandleObj.getHigh()>0){ //up
                    mPaint.setColor(candlePostColor);
                }else {//down
                    mPaint.setColor(candleNegaColor);
                }
                canvas.drawRect(rectVol, mPaint);
                rectCandle.right = rectCandle.right - candleWidth;
            }
        }
    }

    /**
     * 价格转换为主图Y坐标
     * @param price
     * @return
     */
    public float getYbyPrice(double price) {
        // Maps a price linearly so startYdouble lands at getHeight() * mainF - axisYmiddleHeight
        // and stopYdouble lands getDataHeightMian() above it. Example: a range of 96..114, a data
        // height of 600 and a bottom of 700 put the price 105 at 700 - 600 * 9 / 18 = 400.
        double dspan = price - startYdouble;
        float y = getHeight()*mainF - axisYmiddleHeight
                - (float)(getDataHeightMian() * (dspan) / (stopYdouble - startYdouble));
        return y;
    }

    /**
     * 数值转换为副图Y坐标
     * @param value
     * @return
     */
    public float getSubY(double value) {
        // Maps a value so subMinValue lands at the pane bottom (getHeight() - axisYbottomHeight)
        // and subMaxValue lands getDataHeightSub() above it, in float arithmetic. Example: a range
        // of 0..5000, a height of 200 and a bottom of 1000 put 2500 at y = 900.
        float dspan = (float) subMaxValue - (float) subMinValue;
        float dy = getDataHeightSub() * ((float)value - (float)subMinValue)
                / dspan;
        float y = getHeight() - axisYbottomHeight - dy;
        return y;
    }

    /**
     * Rebuilds axisYleftTitles as evenly spaced prices from minValue up to maxValue, with index 0
     * at the bottom; for example, 96..114 with five lines gives 96, 100.5, 105, 109.5 and 114. It
     * then draws the grid: solid horizontal lines across the lower pane from mainF * getHeight()
     * downward, and main-pane lines from the bottom up. The outer two main lines are solid and the
     * inner ones dashed with pathEffect. The text itself is drawn later by drawLatitudeTitle.
     */
    protected void drawLatitudeLine(Canvas canvas) {
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        //draw latitude title on Y of Left
        axisYleftTitles.clear();
        double spanLeft = (maxValue - minValue) / (latitudeLineNumber - 1);
        int i;
        for( i = 0; i< latitudeLineNumber; i++){
            double vm = minValue + i *spanLeft;
            String text = "" + KNumberUtil.beautifulDouble(vm);
            axisYleftTitles.add(text);
        }


        int linesCounts = latitudeLineNumber;
        float dateHeight = getDataHeightMian();

        Paint paint = new Paint();
        paint.setColor(latitudeColor);
        paint.setStrokeWidth(strokeWidth);
        Paint textPaint = getTextPaintX();
        float startX = axisXleftWidth;
        float stopX = getWidth() - axisXrightWidth;
        float startY = axisYtopHeight + getDataHeightMian();
        float subOffect = getDataHeightSub()/(subLatitudeLineNumber-1);
        float subY = 0;
        for( i = 0; i< subLatitudeLineNumber; i++){
            subY = mainF*getHeight() + i * subOffect;
            canvas.drawLine(startX,subY,stopX,subY,paint);
            String maxv = KNumberUtil.formartBigNumber(subMaxValue);
            String minStr = KNumberUtil.formartBigNumber(subMinValue);
            if(subNormal == 103){
                minStr = "";
            }
            float w = textPaint.measureText(maxv);
            float wMin = textPaint.measureText(minStr);
            textPaint.setColor(latitudeFontColorBottom);
            float leftXTop = axisXleftWidth-w-10;
            float leftXBottom = axisXleftWidth-wMin-10;
        }


        float offsetY = 0;
        // With a single line the spacing stays 0, so every line lands on the pane bottom.
        if(linesCounts>1){
            offsetY = dateHeight/(linesCounts-1);
        }

        Paint paintEffect = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintEffect.setStyle(Paint.Style.STROKE);
        paintEffect.setColor(effectColor);
        paintEffect.setStrokeWidth(strokeWidth);
        paintEffect.setPathEffect(pathEffect);

        float y = 0;
        for( i = 0; i< linesCounts; i++){
            y = startY - i*offsetY;
            // The first and last lines frame the pane solid, and the lines between them use the
            // dashed paint.
            if(i==0||i==(linesCounts-1)){
                canvas.drawLine(startX,y,stopX,y,paint);
            }else {
                Path p = new Path();
                p.moveTo(startX, y);
                p.lineTo(stopX, y);
                canvas.drawPath(p, paintEffect);
            }
            textPaint.setColor(latitudeFontColor);
            String textLeft = axisYleftTitles.get(i);
            float textW = textPaint.measureText(textLeft);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            Rect targetRectLeft = new Rect((int)(startX-textW), (int) (y- (fontMetrics.bottom-fontMetrics.top)/2),
                    (int) (startX), (int) ((fontMetrics.bottom-fontMetrics.top)/2+y) );
            if(this.isAsixTitlein){
                Rect targetRectRight = new Rect((int)(startX), (int) (y- (fontMetrics.bottom-fontMetrics.top)/2),
                        (int) (startX+textW), (int) ((fontMetrics.bottom-fontMetrics.top)/2+y) );
            }
        }
    }

    /**
     * Runs last in onDraw, so the axis labels sit above everything else. It rebuilds the same
     * price titles as drawLatitudeLine. The lower pane gets only a maximum label at its top and a
     * minimum label at its bottom, and the minimum is blank in volume mode. Main-pane labels are
     * centred on a rect either left of the data area or just inside it, depending on
     * isAsixTitlein.
     */
    protected void drawLatitudeTitle(Canvas canvas) {
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        //draw latitude title on Y of Left
        axisYleftTitles.clear();
        double spanLeft = (maxValue - minValue) / (latitudeLineNumber - 1);
        int i;
        for( i = 0; i< latitudeLineNumber; i++){
            double vm = minValue + i *spanLeft;
            String text = "" + KNumberUtil.beautifulDouble(vm);
            axisYleftTitles.add(text);
        }


        int linesCounts = latitudeLineNumber;
        float dateHeight = getDataHeightMian();

        Paint paint = new Paint();
        paint.setColor(latitudeColor);
        paint.setStrokeWidth(strokeWidth);
        Paint textPaint = getTextPaintY();
        if(typeface!=null){
            textPaint.setTypeface(typeface);
        }
        float startX = axisXleftWidth;
        float stopX = getWidth() - axisXrightWidth;
        float startY = axisYtopHeight + getDataHeightMian();
        float subOffect = getDataHeightSub()/(subLatitudeLineNumber-1);
        float subY = 0;
        for( i = 0; i< subLatitudeLineNumber; i++){
            subY = mainF*getHeight() + i * subOffect;
            String maxv = KNumberUtil.formartBigNumber(subMaxValue);
            String minStr = KNumberUtil.formartBigNumber(subMinValue);
            if(subNormal == 103){
                minStr = "";
            }
            float w = textPaint.measureText(maxv);
            float wMin = textPaint.measureText(minStr);
            textPaint.setColor(latitudeFontColorBottom);
            float leftXTop = axisXleftWidth-w-10;
            float leftXBottom = axisXleftWidth-wMin-10;
            // Outside labels wider than the margin are pinned to x = 0 instead of running off the
            // view.
            if(leftXTop<0){
                leftXTop = 0;
            }
            if(leftXBottom<0){
                leftXBottom = 0;
            }
            if(i==0){
                if(this.isAsixTitlein){
                    canvas.drawText(maxv, axisXleftWidth+ _1dp*3, mainF*getHeight() + latitudeFontSize, textPaint);
                }else {
                     canvas.drawText(maxv, leftXTop, mainF*getHeight() + latitudeFontSize, textPaint);
                    }
            }else if(i==(subLatitudeLineNumber-1)){
                if(this.isAsixTitlein){
                    canvas.drawText(minStr, axisXleftWidth+ _1dp*3, getHeight() - axisYbottomHeight - latitudeFontSize/2, textPaint);
                }else{
                     canvas.drawText(minStr, leftXBottom, getHeight() - axisYbottomHeight - latitudeFontSize/2, textPaint);
                    }
            }

        }


        float offsetY = 0;
        if(linesCounts>1){
            offsetY = dateHeight/(linesCounts-1);
        }

        float y = 0;
        // Keeps a 2dp gap from the left edge of the data area: labels inside move right and labels
        // outside move left.
        int textOffsetX = 0;
        if(this.isAsixTitlein){
            textOffsetX = _1dp*2;
        }else{
            textOffsetX = -1*_1dp*2;
        }
        for( i = 0; i< linesCounts; i++){
            y = startY - i*offsetY;
            textPaint.setColor(latitudeFontColor);
            String textLeft = axisYleftTitles.get(i);
            float textW = textPaint.measureText(textLeft);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            Rect targetRectLeft = new Rect((int)(startX-textW), (int) (y- (fontMetrics.bottom-fontMetrics.top)/2),
                    (int) (startX), (int) ((fontMetrics.bottom-fontMetrics.top)/2+y) );
            if(this.isAsixTitlein){
                targetRectLeft = new Rect((int)(startX), (int) (y- (fontMetrics.bottom-fontMetrics.top)/2),
                        (int) (startX+textW), (int) ((fontMetrics.bottom-fontMetrics.top)/2+y) );
            }
            // Baseline that centres the font's full height in the label rect: rect top, plus half
            // the spare height, minus fontMetrics.top, which is negative.
            int baseline = targetRectLeft.top + (targetRectLeft.bottom - targetRectLeft.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            textPaint.setTextAlign(Paint.Align.CENTER);
                // The bottom label sits on its line, the top label is pushed down by its text
                // height plus 5dp to stay inside the pane, and the others are centred on their
                // lines.
                if (i == 0) {
                    canvas.drawText(textLeft, targetRectLeft.centerX() + textOffsetX, y, textPaint);
                } else if (i == axisYleftTitles.size() - 1) {
                    canvas.drawText(textLeft, targetRectLeft.centerX() + textOffsetX, y + (fontMetrics.bottom - fontMetrics.top) / 2 + _1dp * 5, textPaint);
                } else {
                    canvas.drawText(textLeft, targetRectLeft.centerX() + textOffsetX, baseline, textPaint);
                }
        }

    }

    /**
     * Draws only the vertical borders of the data area in both panes: one at the left margin and
     * one at the right end of the data width, inset by half a dp.
     */
    protected void drawLongitudeLineTitle(Canvas canvas) {
        if(kCandleObjList== null|| kCandleObjList.size()==0){
            return;
        }
        int longitudeLineNumber = this.longitudeLineNumber;
        float dateHeight = getDataHeightMian();

        Paint paint = new Paint();
        paint.setColor(longitudeColor);
        paint.setStrokeWidth(strokeWidth);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(longitudeFontColor);
        textPaint.setTextSize(longitudeFontSize);
        float startX = axisXleftWidth;
        float stopX = axisXleftWidth + getDataWidth() - _1dp/2;
        float startY = axisYtopHeight;
        float substartY = axisYtopHeight + getDataHeightMian() + axisYmiddleHeight;
        float substopY = getHeight() - axisYbottomHeight;
        canvas.drawLine(startX,startY,startX,startY+dateHeight,paint);
        canvas.drawLine(startX,substartY,startX,substopY,paint);

        canvas.drawLine(stopX,startY,stopX,startY+dateHeight,paint);
        canvas.drawLine(stopX,substartY,stopX,substopY,paint);
    }


    /**
     * Writes a "title:value" legend at the top of each pane. Values come from the newest visible
     * candle, or from the touched candle while the cross is shown. When the cross is over the left
     * half, the whole row is moved to the right edge. For that, the concatenated entries are
     * measured, and margins for every entry plus one are added. Entries follow one another with a
     * 5dp margin.
     */
    public void drawTips(Canvas canvas){
        if(!showTips){
            return;
        }
        if(mainLineData == null || mainLineData.size() == 0){
            return;
        }
        int index = drawIndexEnd;
        if(showCross){
            index = getTouchIndex();
        }
        Paint paint = new Paint();
        if(typeface!=null){
            paint.setTypeface(typeface);
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(tipsFontSize);
        float left = 0;
        int margin = _1dp*5;
        for(int i = 0;i<mainLineData.size();i++) {
            // Lines shorter than the index are left out of the legend.
            if(mainLineData.get(i).getLineData()!=null&&mainLineData.get(i).getLineData().size()>=index) {
                KLineObj<KCandleObj> kCandleObjKLineObj = mainLineData.get(i);
                paint.setColor(kCandleObjKLineObj.getLineColor());
                String s = kCandleObjKLineObj.getTitle() + ":" + KNumberUtil.beautifulDouble(kCandleObjKLineObj.getLineData().get(index).getNormValue());
                float startX ;
                if(showCross&&touchX<getDataWidth()/2){
                    String countStr = "";
                    for(int j = 0;j<mainLineData.size();j++) {
                        countStr = countStr+mainLineData.get(j).getTitle() + ":" + KNumberUtil.beautifulDouble(mainLineData.get(j).getLineData().get(index).getNormValue());
                    }
                    startX = getWidth()-axisXrightWidth-paint.measureText(countStr)-(mainLineData.size()+1)*margin;
                }else{
                    startX = axisXleftWidth;
                }
                // Only the first entry sets the start position; later entries continue from where
                // the previous one ended.
                if(left==0){
                    left = startX + margin;
                }
                canvas.drawText(s,left,axisYtopHeight+tipsFontSize,paint);
                left = left+paint.measureText(s)+margin;
            }
        }

        // Volume mode has no lower-pane legend.
        if(subLineData == null ||subLineData.size() == 0||subNormal==103){
            return;
        }
        left = 0;
        for(int i = 0;i<subLineData.size();i++) {
            if(subLineData.get(i).getLineData()!=null&&subLineData.get(i).getLineData().size()>=index) {
                KLineObj<KCandleObj> kCandleObjKLineObj = subLineData.get(i);
                paint.setColor(kCandleObjKLineObj.getLineColor());
                String s = kCandleObjKLineObj.getTitle() + ":" + KNumberUtil.beautifulDouble(kCandleObjKLineObj.getLineData().get(index).getNormValue());
                float startX ;
                if(showCross&&touchX<getDataWidth()/2){
                    String countStr = "";
                    for(int j = 0;j<subLineData.size();j++) {
                        countStr = countStr+subLineData.get(j).getTitle() + ":" + KNumberUtil.beautifulDouble(subLineData.get(j).getLineData().get(index).getNormValue());
                    }
                    // In MACD mode the histogram entry is included in the measured width, so the
                    // right-aligned row leaves room for it.
                    if(subNormal == 102){
                        double value = subList.get(index).getHigh();
                        if(value==0){
                            value = subList.get(index).getLow();
                        }
                        countStr = countStr+"MACD:" + KNumberUtil.beautifulDouble(value);
                    }
                    startX = getWidth()-axisXrightWidth-paint.measureText(countStr)-(subLineData.size()+1)*margin;
                }else{
                    startX = axisXleftWidth;
                }
                if(left==0){
                    left = startX + margin;
                }
                canvas.drawText(s,left,getDataHeightMian()+axisYtopHeight+axisYmiddleHeight+tipsFontSize,paint);
                left = left+paint.measureText(s)+margin;
                // After the last MACD line, the histogram value is appended: getHigh in the rising
                // colour, or getLow in the falling colour when getHigh is 0.
                if(subNormal == 102){
                    if(i==(subLineData.size()-1)) {
                        paint.setColor(candlePostColor);
                        double value = subList.get(index).getHigh();
                        if (value == 0) {
                            value = subList.get(index).getLow();
                            paint.setColor(candleNegaColor);
                        }
                        s = "MACD:" + KNumberUtil.beautifulDouble(value);
                        canvas.drawText(s, left, getDataHeightMian() + axisYtopHeight + axisYmiddleHeight + tipsFontSize, paint);
                    }
                }
            }
        }
    }


    public List<KCandleObj> getkCandleObjList() {
        return kCandleObjList;
    }

    /**
     * Stores the list reference and resets drawIndexEnd to 0, so the next draw shows the newest
     * candles at the right edge.
     */
    public void setkCandleObjList(List<KCandleObj> kCandleObjList) {
        this.kCandleObjList = kCandleObjList;
        drawIndexEnd = 0;
        postInvalidate();
    }

    public List<KLineObj<KCandleObj>> getMainLineData() {
        return mainLineData;
    }

    /**
     * A null argument keeps the previous lines. No redraw is posted, and the lines must match the
     * candle list's indices before the next draw.
     */
    public void setMainLineData(List<KLineObj<KCandleObj>> mainLineData) {
        if(mainLineData!=null) {
            this.mainLineData = mainLineData;
        }
    }

    public int getSubNormal() {
        return subNormal;
    }

    /**
     * 100 RSI, 101 KDJ, 102 MACD, 103 volume; the new mode also changes how initMaxMinValue builds
     * the sub range.
     */
    public void setSubNormal(int subNormal) {
        this.subNormal = subNormal;
        postInvalidate();
    }

    public int getMainNormal() {
        return mainNormal;
    }

    public void setMainNormal(int mainNormal) {
        this.mainNormal = mainNormal;
        postInvalidate();
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    /**
     * Landscape always takes the full gesture branch of onTouchEvent and places the cross price
     * label outside the data area. No redraw is posted.
     */
    public void setIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    public List<KLineObj<KCandleObj>> getSubLineData() {
        return subLineData;
    }

    public void setSubLineData(List<KLineObj<KCandleObj>> subLineData) {
        if(subLineData!=null) {
            this.subLineData = subLineData;
        }
    }

    public List<KCandleObj> getSubList() {
        return subList;
    }

    public void setSubList(List<KCandleObj> subList) {
        if(subList!=null) {
            this.subList = subList;
        }
    }

    /**
     * X position at which the last drag step was applied, not the last event's position.
     */
    float lastX;
    private boolean isLandScape;


    /**
     * Applied to the axis, cross and legend text when not null. Setting it does not request a
     * redraw.
     */
    private Typeface typeface;

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Handles the portrait long press. It sets touchEnable, so later events of the same gesture
     * take the full branch, and posts the runnable that shows the cross. If a cross was already
     * showing, it is hidden and the listener is told, and the posted runnable then shows it again.
     * The handler is bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            touchEnable = true;
            if(mLongPressRunnable==null){
                mLongPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showCross = true;
                        postInvalidate();
                    }
                };
            }
            if(mLongPressRunnable!=null){
                removeCallbacks(mLongPressRunnable);
            }
            post(mLongPressRunnable);
            if(showCross){
                showCross = false;
                if(onKCrossLineMoveListener!=null){
                    onKCrossLineMoveListener.onCrossLineHide();
                }
                postInvalidate();
            }
        }
    };



}
