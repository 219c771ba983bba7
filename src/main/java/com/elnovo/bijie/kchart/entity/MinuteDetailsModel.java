/*
 * Mutable record of one trade, filled through setters. Price and prevClose are numbers, while time
 * and quantity stay text.
 */
package com.elnovo.bijie.kchart.entity;

/**
 * 成交明细的一笔成交。
 */
public class MinuteDetailsModel {
    private double price;
    private String time;
    /**
     * Kept as the text received, so parse it before adding or comparing quantities.
     */
    private String qty;
    private boolean isBuyerMaker;
    private double prevClose;

    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getQty() { return qty; }
    public void setQty(String qty) { this.qty = qty; }
    public boolean isBuyerMaker() { return isBuyerMaker; }
    public void setIsBuyerMaker(boolean isBuyerMaker) { this.isBuyerMaker = isBuyerMaker; }
    public double getPrevClose() { return prevClose; }
    public void setPrevClose(double prevClose) { this.prevClose = prevClose; }
}
