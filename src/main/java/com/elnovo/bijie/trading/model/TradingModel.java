/*
 * Describes one tradable product by symbol, name, upper and lower price limits and previous close,
 * all kept as unparsed strings. It is Serializable so an instance can ride in an Intent extra, as
 * ProductDialog does, and since every field is a String the whole object serializes without extra
 * work.
 */
package com.elnovo.bijie.trading.model;

import java.io.Serializable;

/**
 * 交易的产品（/exchange/public/product 的一项），选择产品时随广播传递
 */
public class TradingModel implements Serializable {

    private String symbol;// 产品代码

    private String name;// 产品名称

    private String maxPrice;// 涨停价格

    private String minPrice;// 跌停价格

    private String prevClose;// 昨收价格

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }
}
