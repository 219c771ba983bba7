/*
 * Wraps the data list of past fills; data is null until setData is called.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

/**
 * 历史成交列表
 */
public class TradesRoot {
    private List<Trades> data;

    public List<Trades> getData() {
        return data;
    }

    public void setData(List<Trades> data) {
        this.data = data;
    }
}
