/*
 * Wrapper matching the reply's data array; data stays null when the reply carries no such field.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

/**
 * 认购记录列表
 */
public class UserRaiseRoot {
    private List<UserRaise> data;

    public List<UserRaise> getData() {
        return data;
    }

    public void setData(List<UserRaise> data) {
        this.data = data;
    }
}
