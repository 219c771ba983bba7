/*
 * Holds one historical order as plain strings: time, side, limit price, average fill price,
 * product name, ordered and executed quantity, and status. Nothing is parsed or validated, so
 * numbers and times keep the exact text of the reply, and fields the reply lacks stay null.
 */
package com.elnovo.bijie.trading.model;

/**
 * 历史委托
 */
public class HistoryDealModel {
    private String time;
    private String side;
    private String price;
    /**
     * avgPrice and price are separate strings and nothing here keeps any relation between them.
     */
    private String avgPrice;
    private String productName;
    private String origQty;
    /**
     * executedQty and origQty are never compared here, so any ratio or remainder must be computed
     * by callers after parsing.
     */
    private String executedQty;
    private String status;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrigQty() {
        return origQty;
    }

    public void setOrigQty(String origQty) {
        this.origQty = origQty;
    }

    public String getExecutedQty() {
        return executedQty;
    }

    public void setExecutedQty(String executedQty) {
        this.executedQty = executedQty;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
