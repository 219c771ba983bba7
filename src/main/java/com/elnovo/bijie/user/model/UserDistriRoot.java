/*
 * Wraps the data list of allotment records; data is null until setData is called.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

/**
 * 申购配号列表
 */
public class UserDistriRoot {
    private List<UserDistri> data;

    public List<UserDistri> getData() {
        return data;
    }

    public void setData(List<UserDistri> data) {
        this.data = data;
    }
}
