/*
 * Plain holder for one bar or one indicator point. Every numeric field defaults to 0, which
 * KParseUtils relies on: a point it builds sets only normValue, and a MACD bar sets only high or
 * low.
 */
package com.elnovo.bijie.kchart.entity;

/**
 * 一根K线，也用作指标线上的一个点（normValue 为 0 表示该点无值）。
 * MACD 柱：正值放在 high，否则 high 为 0、值放在 low。
 */
public class KCandleObj {
    private double open;
    private double high;
    private double low;
    private double close;
    private double vol;
    private double turnover;
    private double zuoJie;
    /**
     * Because 0 marks an empty slot, a computed indicator value of exactly 0 also reads as
     * missing.
     */
    private double normValue;
    private double avg;
    private int color;
    /**
     * time and timeLong are set through separate setters; nothing in this class keeps the two
     * consistent.
     */
    private String time;
    private long timeLong;

    public double getOpen() { return open; }
    public void setOpen(double open) { this.open = open; }
    public double getHigh() { return high; }
    public void setHigh(double high) { this.high = high; }
    public double getLow() { return low; }
    public void setLow(double low) { this.low = low; }
    public double getClose() { return close; }
    public void setClose(double close) { this.close = close; }
    public double getVol() { return vol; }
    public void setVol(double vol) { this.vol = vol; }
    public double getTurnover() { return turnover; }
    public void setTurnover(double turnover) { this.turnover = turnover; }
    public void setZuoJie(double zuoJie) { this.zuoJie = zuoJie; }
    public double getNormValue() { return normValue; }
    public void setNormValue(double normValue) { this.normValue = normValue; }
    public double getAvg() { return avg; }
    public void setAvg(double avg) { this.avg = avg; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public long getTimeLong() { return timeLong; }
    public void setTimeLong(long timeLong) { this.timeLong = timeLong; }
}
