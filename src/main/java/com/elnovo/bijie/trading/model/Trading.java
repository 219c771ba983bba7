/*
 * Holds one row of the order book as three strings; the no-argument constructor leaves all three
 * null, while the other sets them in market, price, number order.
 */
package com.elnovo.bijie.trading.model;

/**
 * 五档行情的一行：档位名称（买1…卖5）、价格、数量；没有档位时价格和数量为 "--"
 */
public class Trading {

    private String market;// 档位名称

    private String price;// 价格

    private String number;// 数量

    public Trading() {
    }

    /**
     * All three arguments are strings, so swapping price and number still compiles and only shows
     * up on screen.
     */
    public Trading(String market, String price, String number) {
        this.market = market;
        this.price = price;
        this.number = number;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
