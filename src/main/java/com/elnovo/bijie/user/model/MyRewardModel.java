/*
 * Holds a reward name and its quota as strings; MyRewardAdapter shows both exactly as given.
 */
package com.elnovo.bijie.user.model;

/**
 * 我的配额
 */
public class MyRewardModel {
    private String name;
    private String quota;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }
}
