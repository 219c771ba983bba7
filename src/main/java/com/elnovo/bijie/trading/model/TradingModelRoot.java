/*
 * Wraps the data list of products parsed from the product list reply; data is null until set.
 */
package com.elnovo.bijie.trading.model;

import java.util.List;

public class TradingModelRoot {

    private List<TradingModel> data;

    public List<TradingModel> getData() {
        return data;
    }

    public void setData(List<TradingModel> data) {
        this.data = data;
    }
}
