/*
 * Wraps the data list of historical orders; data stays null until setData is called.
 */
package com.elnovo.bijie.trading.model;

import java.util.List;

/**
 * 历史委托列表
 */
public class HistoryDealRoot {
    private List<HistoryDealModel> data;

    public List<HistoryDealModel> getData() {
        return data;
    }

    public void setData(List<HistoryDealModel> data) {
        this.data = data;
    }
}
