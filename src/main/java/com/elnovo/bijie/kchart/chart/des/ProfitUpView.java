/*
 * Custom view that draws a pair of bars for each DesProfit around a grey centre line: the income
 * rate first, then the profit rate. onDraw first finds the largest absolute rate, then draws the
 * line, then the bars, so bar heights are scaled against that maximum. Bars always grow upward
 * from the line, and the sign only picks red or green. Each item gets an equal slot with value
 * text above its bars, vertical labels below, and an eight-character title split over two lines.
 * Nothing is drawn while the list is null or empty.
 */
package com.elnovo.bijie.kchart.chart.des;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnovo.bijie.kchart.util.NumberUtil;

import java.util.List;

/**
 * 环比增长图形构建
 *
 */
public class ProfitUpView extends View {
    private List<DesProfit> desProfitList; //数据
    /**
     * Recomputed by onDraw before use, so a value passed to setMaxValue is overwritten at the next
     * draw.
     */
    private double maxValue;//最大值
    private int tempWidth = 5;//间隔
    private int colorUp =  Color.RED;//涨的颜色
    private int colorDown =  Color.GREEN;//跌的颜色
    private int rectWidth = 20;//矩形宽度
    private float textSize = 12f;//字体大小
    private float textSizeTime = 14f;//时间字体大小


    public ProfitUpView(Context context) {
        super(context);
    }

    public ProfitUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfitUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (desProfitList != null && desProfitList.size() != 0) {
            //找最大值
            calValue();
            //画中心线
            drawLineOnCenter(canvas);
            //画矩形
            drawRect(canvas);
        }
    }


    /**
     * Checks both rates of every item, and the first item seeds the maximum so a value from an
     * earlier draw cannot remain. For example, rates (3, -8) and (5, 2) give 8.
     */
    void calValue(){
        for (int i = 0; i < desProfitList.size(); i++){
            DesProfit desProfit = desProfitList.get(i);
            if (i == 0){
                maxValue = Math.abs(desProfit.getIncomeRate());
                if (maxValue < Math.abs(desProfit.getProfitRate())) {
                    maxValue = Math.abs(desProfit.getProfitRate());
                }
            }else{
                if (maxValue < Math.abs(desProfit.getIncomeRate())) {
                    maxValue = Math.abs(desProfit.getIncomeRate());
                }
                if (maxValue < Math.abs(desProfit.getProfitRate())) {
                    maxValue = Math.abs(desProfit.getProfitRate());
                }
            }
        }
    }


    /**
     * 绘制中心线
     * @param canvas
     */
    void drawLineOnCenter(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1f);
        canvas.drawLine(0f, getBaseLineY(), getWidth(), getBaseLineY(), paint);
    }

    void drawRect(Canvas canvas){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2f);

        Paint timePanit = new Paint();
        timePanit.setStyle(Paint.Style.FILL);
        timePanit.setColor(Color.BLACK);
        timePanit.setTextSize(textSizeTime);
        timePanit.setFlags(Paint.ANTI_ALIAS_FLAG);
        timePanit.setStrokeWidth(2f);

        // getWidth() is divided as an int before widening, so a width of 1000 with 3 items gives
        // 333.
        float itemW =  getWidth()  / desProfitList.size();
        //放不下时缩小矩形宽度
        if (itemW < getItemRectW()){
            // Fits two bars and three gaps into the slot: itemW 50 with tempWidth 5 gives (50 -
            // 15) / 2 = 17. The smaller width stays in the field for later draws.
            rectWidth = (int)(itemW - 3 * tempWidth)/2;
        }
        for (int i = 0 ; i < desProfitList.size(); i++){
            DesProfit desProfit = desProfitList.get(i);
            //营业收入
            float left = itemW * i + itemW / 2f - getItemRectW() / 2;
            float itemCenter = itemW * i + itemW / 2f;
            // Bar height is getViewHeight scaled by |rate| / maxValue. For example, with a view
            // height of 400 and textSize 12, the maximum rate gets 200 - 24 + 10 = 186px.
            float top = getBaseLineY() -  (getViewHeight() * (float)Math.abs(desProfit.getIncomeRate()) / (float)maxValue);

            // A zero rate counts as down and takes colorDown.
            if (desProfit.getIncomeRate() > 0){
                paint.setColor(colorUp);
            }else{
                paint.setColor(colorDown);
            }
            //绘制矩形
            canvas.drawRect(left, top, left + rectWidth,  getBaseLineY(), paint);
            // This label is right-aligned to the income bar's right edge, while the profit label
            // is left-aligned to its own bar, so the two spread apart.
            String value = NumberUtil.beautifulDouble(desProfit.getIncomeRate(),2) + "%";
            //绘制文字
            canvas.drawText(value, left + rectWidth - paint.measureText(value), top - textSize / 2f, paint);
            String title = "营业收入";
            Paint.FontMetrics fm = paint.getFontMetrics();
            float fontTotalHeight = fm.bottom - fm.top;
            // Writes the label one character per row below the centre line, each row one font
            // height lower.
            for (int j = 0; j < title.length(); j ++){
                canvas.drawText(title.substring(j, j + 1), rectWidth/2 + left - textSize / 2f, getBaseLineY() + (j + 1) * fontTotalHeight, paint);
            }

            // Only an eight-character title is drawn, as two four-character rows placed after the
            // income label's four rows. Titles of any other length show nothing.
            if(desProfit.getTitle().length() == 8){
                String titleTop = desProfit.getTitle().substring(0, 4);
                String titleBottom = desProfit.getTitle().substring(4, 8);
                canvas.drawText(titleTop, itemCenter - timePanit.measureText(titleTop) / 2f, getBaseLineY() + ((title.length() + 1) * fontTotalHeight) + textSizeTime, timePanit);
                canvas.drawText(titleBottom, itemCenter - timePanit.measureText(titleBottom) / 2f, getBaseLineY() + ((title.length() + 2) * fontTotalHeight) + textSizeTime, timePanit);
            }
            //净利润
            left = left + rectWidth + tempWidth;
            top = getBaseLineY() - (getViewHeight()* (float)Math.abs(desProfit.getProfitRate()) / (float)maxValue);
            if (desProfit.getProfitRate() > 0){
                paint.setColor(colorUp);
            }else{
                paint.setColor(colorDown);
            }

            //绘制矩形
            canvas.drawRect(left, top, left + rectWidth,  getBaseLineY(), paint);
            value = NumberUtil.beautifulDouble(desProfit.getProfitRate(),2) + "%";
            //绘制文字
            canvas.drawText(value, left, top - textSize / 2f, paint);

            title = "净利润";
            // Same vertical lettering as the income label, reusing the font height measured above.
            for (int j = 0; j < title.length(); j ++){
                canvas.drawText(title.substring(j, j + 1), rectWidth/2 + left - textSize / 2f, getBaseLineY() + (j + 1) * fontTotalHeight, paint);
            }
        }
    }

    float getViewHeight(){
        // Room for the tallest bar: half the height, minus space for the value text above it, plus
        // 10px.
        return getHeight() / 2 - textSize * 2f + 10;
    }

    float getBaseLineY(){
        // Half the height, divided as an int before widening to float.
        return getHeight() / 2;
    }

    int getItemRectW(){
        // Width of one bar pair, two bars and one gap; the defaults give 5 + 2*20 = 45.
        return tempWidth + rectWidth * 2;
    }

    /**
     * Getter and setter methods
     */
    public List<DesProfit> getDesProfitList() {
        return desProfitList;
    }

    public void setDesProfitList(List<DesProfit> desProfitList) {
        this.desProfitList = desProfitList;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public int getTempWidth() {
        return tempWidth;
    }

    public void setTempWidth(int tempWidth) {
        this.tempWidth = tempWidth;
    }

    public int getColorUp() {
        return colorUp;
    }

    public void setColorUp(int colorUp) {
        this.colorUp = colorUp;
    }

    public int getColorDown() {
        return colorDown;
    }

    public void setColorDown(int colorDown) {
        this.colorDown = colorDown;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSizeTime() {
        return textSizeTime;
    }

    public void setTextSizeTime(float textSizeTime) {
        this.textSizeTime = textSizeTime;
    }
}
