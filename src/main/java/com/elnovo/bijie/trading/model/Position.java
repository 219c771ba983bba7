/*
 * Holds one holding as strings: product symbol and name, price, and the free, locked, freeze,
 * withdrawing and cost amounts. No arithmetic happens here, so any total such as free plus locked
 * must be worked out by callers after parsing, and fields absent from the reply stay null.
 */
package com.elnovo.bijie.trading.model;

/**
 * 用户持仓（/exchange/private/userAsset 的一项）
 */
public class Position {
    private String productSymbol;
    private String productName;
    private String price;
    /**
     * free, locked, freeze and withdrawing are independent fields; nothing here enforces a
     * relation between them.
     */
    private String free;
    private String locked;
    private String freeze;
    private String withdrawing;
    private String cost;

    public String getProductSymbol() {
        return productSymbol;
    }

    public void setProductSymbol(String productSymbol) {
        this.productSymbol = productSymbol;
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

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getWithdrawing() {
        return withdrawing;
    }

    public void setWithdrawing(String withdrawing) {
        this.withdrawing = withdrawing;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
