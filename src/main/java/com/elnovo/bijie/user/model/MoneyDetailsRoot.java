/*
 * Wraps the data list of deposit and withdrawal entries; data stays null until setData runs.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

/**
 * 出入金明细(/user/getMoneyLog.html)的返回
 */
public class MoneyDetailsRoot {

    private List<MoneyDetailsModel> data;

    public List<MoneyDetailsModel> getData() {
        return data;
    }

    public void setData(List<MoneyDetailsModel> data) {
        this.data = data;
    }
}
