/*
 * Holds one past fill as strings: time, side, product name, price, quantity and fee. Side and time
 * are kept unparsed here, so callers decide how to label a side or format a time, and the fee
 * keeps the exact text of the reply.
 */
package com.elnovo.bijie.user.model;

/**
 * 历史成交
 */
public class Trades {
    private String time;
    private String side;
    private String productName;
    private String price;
    private String qty;
    private String fee;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
